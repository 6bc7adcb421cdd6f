/*
 * Shows one row per stored timer, each with an icon, a name and an on/off button, and keeps the
 * buttons in step with the device. onCreate reads the timers from the database, builds the rows
 * into the shared TimersUtil.timesLayout and broadcasts a timer check command. Replies arrive
 * through BCReceiver, which copies the reply text into Commdata.netbackstr and posts message 0 to
 * mhdl. The handler parses that text on the UI thread and sets each button's label, background and
 * on flag. Tapping a button flips its state and broadcasts the matching timer command, while the
 * lifecycle methods turn SocketConnectUtil.display on while the page is visible and off otherwise.
 */
package com.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.FileUtils;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackageTransformationPXORDP;
import com.selrelio.tool.BackageUtil;
import com.selrelio.tool.FileAssets;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.selrelio.tool.TimersUtil;
import com.selrelio.tool.TimesButtons;
import com.smart.standard.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * 定时任务页面
 */
public class TimesActivity extends Activity implements View.OnClickListener {

	LinearLayout lin_times;
	Dbclass db;
	int numberID = 1000;
	BCReceiver bcr = new BCReceiver();
	Button butTimesReturn;

	// 遍历布局次数

	int ii = 0;
	// 定时非时间list
	List<TimesButtons> timesButtonsList;
	/**
	 * Text column width in pixels, set in onCreate to a third of BackageUtil.interfaceWidth.
	 */
	int timesTextLong = 0;

	/**
	 * Guards the security dialog so it is shown at most once per instance of this page, however
	 * many matching replies arrive.
	 */
	boolean webboolean = true;

	// 处理相关
	Handler mhdl = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					// An OK acknowledgement triggers a fresh timer check, so the buttons are
					// redrawn from the states the device reports.
					if (Commdata.netbackstr.equalsIgnoreCase("*JOYRILL*OK#")) {
						SysUtil.sendBC(11, "*JOYRILL*TIMER*CHECK*CRC#");
					} else {

						if (Commdata.netbackstr
								.equalsIgnoreCase("*SELRELIO*ERROR2#")) {

							Toast.makeText(Commdata.AppContext,
									R.string.times_error, Toast.LENGTH_LONG).show();

						} else {
							// 取出串分割值

							String[] replyFields = Commdata.netbackstr
									.split("\\*");

							// 取出功能标志

							if (replyFields[2].equals("TIMER")) {
								// Because the reply starts with '*', split gives an empty first
								// field, so for "*SELRELIO*TIMER*..." index 2 is "TIMER"; the
								// states come from the last field, separated by ';'.
								String[] timerStates = replyFields[replyFields.length - 1]
										.split(";");

								// 取出回复到的数组
								for (int i = 0; i < timerStates.length - 1; i++) {
									// The loop stops one short of the end, so the piece after the
									// last ';' is skipped: for "1:1;2:0;#" it reads "1:1" and
									// "2:0". The i-th state drives the i-th button and the number
									// before ':' is not read; "1" means on, "0" off, and anything
									// else leaves the button as it is.
									String[] timerState = timerStates[i]
											.split(":");
									// 找到是第几个按键

									if (timerState[1].equals("1")) {

										timesButtonsList.get(i).buttonTime
												.setText(R.string.times_on);
										timesButtonsList.get(i).on = true;
										timesButtonsList
												.get(i).buttonTime
												.setBackgroundResource(R.drawable.blue_button_bg_press);

									} else if (timerState[1].equals("0")) {

										timesButtonsList.get(i).buttonTime
												.setText(R.string.times_off);
										timesButtonsList.get(i).on = false;
										timesButtonsList
												.get(i).buttonTime
												.setBackgroundResource(R.drawable.blue_button_bg_normal);

									}

								}

							}

						}

					}

					// 网络服务器布防信息
					for (int i = 0; i < SelrelioUtil.allDetectorNames
							.size(); i++) {

						// Runs for every reply, after the timer parsing: a reply equal to
						// SocketConnectUtil.securityString plus a detector name plus '#' raises
						// the dialog, whose positive button opens WebActivity and closes this
						// page.
						if (Commdata.netbackstr
								.equals(SocketConnectUtil.securityString
										+ SelrelioUtil.allDetectorNames.get(i)
										+ "#")) {

							if (webboolean) {

								webboolean = false;
								new AlertDialog.Builder(TimesActivity.this)
										.setTitle(
												getString(R.string.securitywarning))
										.setPositiveButton(
												getString(R.string.securityonweb),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														Intent intent = new Intent(
																TimesActivity.this,
																WebActivity.class);
														startActivity(intent);
														TimesActivity.this
																.finish();
													}
												})
										.setNegativeButton(
												getString(R.string.securityoff),
												null).create().show();

							}

						}

					}

					break;
				} catch (Exception e) {
					// Any parse failure, such as a reply with fewer fields than expected or more
					// states than buttons, is caught here and shown as a short toast instead of
					// ending the page.
					Toast.makeText(getApplicationContext(),
							R.string.app_newdata, Toast.LENGTH_SHORT).show();
				}

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeslayout);
		registerBroadcastReceiver();
		ScrollView scrollView = (ScrollView) findViewById(R.id.timesScrollView);
		FileUtils fileUtils = new FileUtils();
		// A skin.jpg under Commdata.initPath, when present, replaces the scroll view's background.
		if (fileUtils.isFileExist(Commdata.initPath + "skin.jpg")) {
			Bitmap bitmap = fileUtils.loadImage("skin.jpg");
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			scrollView.setBackgroundDrawable(bd);
		}
		//激活UI消息推送
		 SocketConnectUtil.display=true;
		// 规定Textview长度
		timesTextLong = BackageUtil.interfaceWidth / 3;
		// 实例化布局

		timesButtonsList = new ArrayList<TimesButtons>();

		// The shared timer list is reset before the database read, so the loop below sees only
		// what selectTimersAll leaves in it.
		TimersUtil.timersBeansList = new ArrayList<>();

		// 打开数据库
		if (db == null) {
			// db is only assigned here, so on a fresh instance this block always runs; the
			// database is opened just for the one query and closed again.
			db = new Dbclass();
			db.openDatabase();
			db.selectTimersAll();
			db.closeDatabase();
			
			// TimersUtil.timesLayout is static and outlives this page, so the old layout is
			// emptied before a new one tied to this activity replaces it.
			if (TimersUtil.timesLayout != null) {
				TimersUtil.timesLayout.removeAllViews();
				TimersUtil.timesLayout.removeAllViewsInLayout();
			}

			TimersUtil.timesLayout = new LinearLayout(TimesActivity.this);
			TimersUtil.timesLayout.setOrientation(LinearLayout.VERTICAL);
			TimersUtil.timesLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Log.v("timesActivity", TimersUtil.timersBeansList.size() + "");

			for (int i = 0; i < TimersUtil.timersBeansList.size(); i++) {

				TimesButtons timesButtons = new TimesButtons();
				LinearLayout il = (LinearLayout) LinearLayout.inflate(
						TimesActivity.this, R.layout.timeslist, null);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, BackageTransformationPXORDP
								.dip2px(85f));

				il.setLayoutParams(lp);

				LinearLayout layout = (LinearLayout) il
						.findViewById(R.id.lin_bk_timeslist);
				ImageView img_timeslist = (ImageView) il
						.findViewById(R.id.img_timeslist);
				TextView text_timeslist = (TextView) il
						.findViewById(R.id.text_timeslist);
				text_timeslist.setMaxWidth(timesTextLong);
				text_timeslist.setMinimumWidth(timesTextLong);
				// 初始化按钮

				timesButtons.buttonTime = (Button) il
						.findViewById(R.id.buttonTimes);
				// Buttons get a quarter of the interface width and the text a third: for a width
				// of 720 that is 180 and 240.
				int butWidth = BackageUtil.interfaceWidth / 4;
				timesButtons.buttonTime.setMaxWidth(butWidth);
				timesButtons.buttonTime.setMinimumWidth(butWidth);

				// 图片切割变量，标准的名称
				String imgShear = TimersUtil.timersBeansList.get(i).getImgIco();
				// Only the file name after the last '/' of the stored icon path is kept and looked
				// up under FileAssets.path, so "x/y/timer.png" becomes FileAssets.path +
				// "timer.png".
				String[] imagePathSegmentation = imgShear.split("/");
				String imagePathRead = imagePathSegmentation[imagePathSegmentation.length - 1];

				String path = FileAssets.path + imagePathRead;

				// An asset that cannot be read yields null, which leaves the icon empty.
				Bitmap timerBitmap = getImageFromAssetsFile(path);
				Log.v("timesActivity", path);
				img_timeslist.setImageBitmap(timerBitmap);
				text_timeslist.setText(TimersUtil.timersBeansList.get(i)
						.getName());
				timesButtons.buttonTime.setText(R.string.times_off);
				// The button id is its list index, which onClick uses to find both the timer bean
				// and its button.
				timesButtons.buttonTime.setId(i);
				timesButtons.buttonTime.setOnClickListener(this);
				timesButtons.on = false; // 与显示的“关”一致
				timesButtonsList.add(timesButtons);
				TimersUtil.timesLayout.addView(il);

			}

		}
		butTimesReturn = (Button) findViewById(R.id.butTimesReturn);

		butTimesReturn.setOnClickListener(new View.OnClickListener() {
			// 返回按钮
			public void onClick(View v) {
				TimesActivity.this.finish();
			}
		});
		// 加入旗下的布局显示

		lin_times = (LinearLayout) findViewById(R.id.lin_times);
		lin_times.addView(TimersUtil.timesLayout);
		// The check request is sent only after the rows exist, so the reply handled in mhdl has
		// buttons to update by index.
		String TimersCMD = "*JOYRILL*TIMER*CHECK*CRC#";
		SysUtil.sendBC(11, TimersCMD);

	}

	// 读取Assets中的图片
	public Bitmap getImageFromAssetsFile(String fileName) {
		// Returns null when the asset cannot be opened or decoded.
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	// 点击时切换按钮
	@Override
	public void onClick(View v) {

		// Each button's id equals its index, so this loop finds the tapped row. The state, label
		// and background change at once without waiting for a reply; with timer id 3 currently on,
		// the broadcast is "*SELRELIO*TIMER*3*0*CRC#".
		for (int i = 0; i < TimersUtil.timersBeansList.size(); i++) {

			if (v.getId() == i) {

				if (timesButtonsList.get(i).on == true) {
					// 发送关闭命令包

					String sendTimeCmd = "*SELRELIO*TIMER" + "*"
							+ TimersUtil.timersBeansList.get(i).getId() + "*"
							+ "0*CRC#";
					SysUtil.sendBC(11, sendTimeCmd);

					// 发送组合命令到服务,设定值关
					timesButtonsList.get(i).on = false;
					timesButtonsList.get(i).buttonTime
							.setBackgroundResource(R.drawable.blue_button_bg_normal);
					timesButtonsList.get(i).buttonTime
							.setText(R.string.times_off);

				} else {

					// 发送打开命令包
					String sendTimeCmd = "*SELRELIO*TIMER" + "*"
							+ TimersUtil.timersBeansList.get(i).getId() + "*"
							+ "1*CRC#";
					SysUtil.sendBC(11, sendTimeCmd);

					timesButtonsList.get(i).on = true;
					timesButtonsList.get(i).buttonTime
							.setBackgroundResource(R.drawable.blue_button_bg_press);
					timesButtonsList.get(i).buttonTime
							.setText(R.string.times_on);
				}

				break;

			}

		}

	}

	// 注册
	void registerBroadcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();

		// Listens on NetService.tag_activity; onDestroy unregisters this receiver.
		myIntentFilter.addAction(NetService.tag_activity);

		// 注册广播
		registerReceiver(bcr, myIntentFilter);

	}

	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only broadcasts with cmdid 10 are handled. State 3 carries a reply, stored in
				// the shared Commdata.netbackstr before message 0 is posted, so the handler reads
				// it on the UI thread. States 1 and -1 update the connection flag and post message
				// 1, which mhdl passes to its default branch.
				if (intent.getIntExtra("cmdid", 0) == 10) {
					switch (intent.getIntExtra("netstate", 0)) {
					case 0:
						break;
					case 1:
						Commdata.netconned_flag = true;
						mhdl.sendEmptyMessage(1);

						break;
					case -1:
						Commdata.netconned_flag = false;

						mhdl.sendEmptyMessage(1);
						break;
					case 2:
						break;
					case 3:
						Commdata.netbackstr = intent.getStringExtra("cmdbackstr");
						mhdl.sendEmptyMessage(0);
						break;

					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 激活UI消息推送函数
	 */

	@Override
	protected void onRestart() {
		super.onRestart();
		// display is set true by onStart, onRestart and onResume and false from onPause onward, so
		// it follows whether this page is on screen.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocketConnectUtil.display = false;
		// Pairs with the registration made in onCreate.
		unregisterReceiver(bcr);
	}

}
