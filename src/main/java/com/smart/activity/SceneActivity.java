/*
 * Screen that lists scenes from Commdata.scenebeans; tapping a row sends a scene command through
 * SysUtil.sendBC with id 11. Replies come back as cmdid 10 broadcasts from NetService. The
 * receiver stores the connection state or the reply text in Commdata and posts to the handler. The
 * handler shows a success toast or, for a reply naming a detector, a one-time security dialog that
 * can open WebActivity. The lifecycle methods keep SocketConnectUtil.display true while the screen
 * is visible, so the service's reconnect toast can appear then.
 */
package com.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.FileUtils;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.FileAssets;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.smart.standard.R;

public class SceneActivity extends Activity {

	Button butSeceneReturn;
	ListView scenelist_view;
	sceneAdapter sa;
	BCReceiver bcr = new BCReceiver();
	/**
	 * Lets the security dialog show at most once per instance of this screen; it is cleared on the
	 * first showing and never set back.
	 */
	boolean webboolean = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenelayout);
		LinearLayout linearLayout = (LinearLayout) this
				.findViewById(R.id.linearLayout_bg_scene);
		FileUtils fileUtils = new FileUtils();
		Bitmap bitmap;
		// Uses a custom background when skin.jpg exists under Commdata.initPath; otherwise the
		// layout's own background stays.
		if (fileUtils
				.isFileExist(Commdata.initPath + "skin.jpg")) {
			bitmap = fileUtils.loadImage("skin.jpg");
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			linearLayout.setBackgroundDrawable(bd);
		}
		// Publishes this instance through a static field; onDestroy clears it only if it still
		// points here, so a newer instance is not erased.
		FileAssets.sceneActivity = this;
		registerBroadcastReceiver();
		SocketConnectUtil.display = true;
		butSeceneReturn = (Button) findViewById(R.id.butSeceneReturn);
		butSeceneReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
 				finish();
 			}
		});
		scenelist_view = (ListView) findViewById(R.id.scenelist_view);
		// 0 makes the cache hint transparent, so the background image shows through while the list
		// scrolls.
		scenelist_view.setCacheColorHint(0);

		scenelist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes straight into Commdata.scenebeans, so the adapter must
				// show the list in the same order; tapping row 2 sends the scene ID of
				// scenebeans.get(2).
				String cmdstr = "*JOYRILL*SCENE*"
						+ Commdata.scenebeans.get(arg2).getSceneID() + "**CRC#";
				SysUtil.sendBC(11, cmdstr);
			}

		});
		setAdapter();
	}

	void setAdapter() {
		sa = new sceneAdapter();
		scenelist_view.setAdapter(sa);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocketConnectUtil.display = false;
		unregisterReceiver(bcr);
		if (FileAssets.sceneActivity == this)
			FileAssets.sceneActivity = null;
	}

	void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(NetService.tag_activity);
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcr, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcr, myIntentFilter);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SocketConnectUtil.display = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		SocketConnectUtil.display = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SocketConnectUtil.display = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SocketConnectUtil.display = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		SocketConnectUtil.display = false;
	}

	Handler mhdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The success toast shows only when the whole reply matches the OK string,
				// ignoring case.
				if (Commdata.netbackstr.equalsIgnoreCase("*JOYRILL*OK#"))
					Toast.makeText(Commdata.AppContext,
							getString(R.string.msg_scene_succeed), Toast.LENGTH_LONG)
							.show();
				// Compares the reply against securityString plus each detector name plus a closing
				// #; a match raises the warning dialog, but only the first time, since webboolean
				// then stays false.
				for (int i = 0; i < SelrelioUtil.allDetectorNames
						.size(); i++) {
					if ((Commdata.netbackstr
							.equals(SocketConnectUtil.securityString
									+ SelrelioUtil.allDetectorNames.get(i)
									+ "#")) && (webboolean)) {
						webboolean = false;
						new AlertDialog.Builder(SceneActivity.this)
								.setTitle(
										getString(R.string.securitywarning))
								.setPositiveButton(
										getString(R.string.securityonweb),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The positive button opens WebActivity and closes
												// this screen; the negative button just dismisses
												// the dialog.
												Intent intent = new Intent(
														SceneActivity.this,
														WebActivity.class);
												startActivity(intent);
												finish();
											}
										})
								.setNegativeButton(
										getString(R.string.securityoff), null)
								.create().show();
					}

				}

				break;
			}
		}
	};

	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int cmdid = intent.getIntExtra("cmdid", 0);
				if (cmdid == 10) // cmdid=10为来自sercice的广播
				{
					int flag = intent.getIntExtra("netstate", 0);
					switch (flag) {
					case -1:
						// 连接失败显示未连接
						Commdata.netconned_flag = false;
						// The handler acts only on what 0, so for -1 and 1 the visible effect is
						// the updated Commdata.netconned_flag.
						mhdl.sendEmptyMessage(1);
						break;
					case 1:
						Commdata.netconned_flag = true;// 连接ok
						mhdl.sendEmptyMessage(1);
						break;
					case 3:
						// 回传数据
						Commdata.netbackstr = intent.getStringExtra("cmdbackstr");
						mhdl.sendEmptyMessage(0);
						break;
					}
				}
			}
		}
	}
}
