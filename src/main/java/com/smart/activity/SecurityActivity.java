/*
 * Runs the screen that arms and disarms the indoor and outdoor zones through broadcasts to a
 * network service. onCreate builds the views and registers BCReceiver. It then broadcasts a status
 * query. BCReceiver stores each server reply in Commdata.netbackstr and posts to mhdl. mhdl turns
 * CHECK replies into button states through dealCheckInfo and showSecurity, and shows a dialog when
 * the reply names a detector. Zone button clicks build a command string, which includes the chosen
 * minute in delay mode, send it with SysUtil.sendBC(11, ...) and mark the buttons at once. The
 * lifecycle callbacks set the shared static SocketConnectUtil.display flag.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrelio.l.Commdata;
import com.selrelio.l.FileUtils;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackageTransformationPXORDP;
import com.selrelio.tool.BackageUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.selrelio.tool.TimeAdapter01;
import com.selrelio.tool.TimeAdapter02;
import com.selrelio.tool.TimersUtil;
import com.smart.standard.R;

//防盗设置界面
public class SecurityActivity extends Activity implements View.OnClickListener {

	/**
	 * Created with the activity. This same instance is registered in onCreate and unregistered in
	 * onDestroy, so it must not be replaced in between.
	 */
	BCReceiver bcr = new BCReceiver();

	/**
	 * Cleared when the detector dialog is shown and never set back, so each activity instance
	 * shows that dialog at most once.
	 */
	boolean webboolean = true;// 是否跳转到网页界面

	Button btn_indoor_alarm, btn_indoor_disalarm, btn_outdoor_alarm, btn_outdoor_disalarm;

	// 分钟，秒钟显示
	TextView timesTextViewMM, timesTextViewSS;

	/**
	 * Each array holds 0..59 at the matching index, so a gallery position is also the minute or
	 * second value it shows.
	 */
	int[] textmm, textss;

	/**
	 * Set by the gallery listeners; only timeMM goes into the delay field of the sent commands.
	 */
	int timeMM, timeSS;

	String cmdstr;

	Gallery securityGallerySeconds, securityGalleryMM;// 滚动框

	Button butSecurityReturn;// 返回键

	boolean temp;
	boolean buttonONOFF;

	LinearLayout linearLayout_yanshi;
	RadioButton security_rightnow_rbtn, security_delay1_rbtn;// 即刻，延时单选按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.securitylayout);
		// Registered before the status query at the end of onCreate, so the reply to that query
		// can be received.
		registerBroadcastReceiver();// 注册广播
		SocketConnectUtil.display = true;
		LinearLayout linearSecurity = (LinearLayout) findViewById(R.id.linearLayout_bk_security);
		FileUtils fileUtils = new FileUtils();
		// The layout keeps its own background unless a skin image exists under Commdata.initPath.
		if (fileUtils.isFileExist(Commdata.initPath + "skin.jpg")) {
			Bitmap bitmap = fileUtils.loadImage("skin.jpg");
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			linearSecurity.setBackgroundDrawable(bd);
		}

		// 适应不同屏幕大小
		int heightdp = BackageTransformationPXORDP.px2dip(BackageUtil.interfaceHeight);// 屏幕高转换为dp
		BackageTransformationPXORDP.dip2px(50);
		// Text sizes scale with the screen height in dp; for example, a heightdp of 800 gives
		// 800/22 = 36, 800/25 = 32 and, below, 800/15 = 53.
		TimersUtil.galleryTextSize01 = heightdp / 22;// char尺寸
		TimersUtil.galleryTextSize02 = heightdp / 25;
		TimersUtil.galleryTextWidth = BackageUtil.interfaceWidth / 7;// 宽度/滚动数
		int widthHHMMSize = heightdp / 15;

		timesTextViewMM = (TextView) findViewById(R.id.timesTextViewMM);// 分钟文本框
		timesTextViewSS = (TextView) findViewById(R.id.timesTextViewSS);// 秒钟文本框

		timesTextViewMM.setTextSize(widthHHMMSize);
		timesTextViewSS.setTextSize(widthHHMMSize);

		btn_indoor_alarm = (Button) findViewById(R.id.btn_indoor_alarm);
		btn_indoor_disalarm = (Button) findViewById(R.id.btn_indoor_disalarm);
		btn_outdoor_alarm = (Button) findViewById(R.id.btn_outdoor_alarm);
		btn_outdoor_disalarm = (Button) findViewById(R.id.btn_outdoor_disalarm);

		btn_indoor_alarm.setOnClickListener(this);
		btn_indoor_disalarm.setOnClickListener(this);
		btn_outdoor_alarm.setOnClickListener(this);
		btn_outdoor_disalarm.setOnClickListener(this);

		textmm = new int[60];
		textss = new int[60];
		for (int i = 0; i < 60; i++) {
			textss[i] = i;
		}
		for (int i = 0; i < 60; i++) {
			textmm[i] = i;
		}

		securityGallerySeconds = (Gallery) this.findViewById(R.id.securityGallerySeconds);
		securityGallerySeconds.setMinimumWidth(BackageUtil.interfaceWidth * 2 / 5);// 设置滚动框宽度
		securityGallerySeconds.setMinimumHeight(BackageUtil.interfaceHeight / 8);// 设置滚动框高度

		// 秒钟给Gallery设置适配器
		final TimeAdapter01 timeAdapterSS = new TimeAdapter01(this, textss);
		securityGallerySeconds.setAdapter(timeAdapterSS);

		// 初始化序列
		int initSS = 30;
		// Because textss[i] == i, position 30 stands for 30 seconds.
		securityGallerySeconds.setSelection(initSS);
		securityGallerySeconds.setFocusableInTouchMode(true);

		// 选择当选中Item或者焦点发生变化的时候
		securityGallerySeconds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the adapter position (0..59), so it indexes textss directly.
				timeSS = textss[arg2];
				timesTextViewSS.setText("" + timeSS);
				timeAdapterSS.setSelectItem(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 分钟
		securityGalleryMM = (Gallery) this.findViewById(R.id.securityGalleryMM);
		securityGalleryMM.setMinimumWidth(BackageUtil.interfaceWidth * 2 / 5);// 设置滚动框宽度
		securityGalleryMM.setMinimumHeight(BackageUtil.interfaceHeight / 8);// 设置滚动框高度

		// 分钟给Gallery设置适配器
		final TimeAdapter02 timeAdapterMM = new TimeAdapter02(this, textmm);
		securityGalleryMM.setAdapter(timeAdapterMM);

		// 初始化序列
		int initMM = 1;
		// Position 1 makes the default delay one minute.
		securityGalleryMM.setSelection(initMM);

		// 选择当选中Item或者焦点发生变化的时候
		securityGalleryMM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				timeMM = textmm[arg2];
				timesTextViewMM.setText("" + timeMM);
				timeAdapterMM.setSelectItem(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		linearLayout_yanshi = (LinearLayout) this.findViewById(R.id.linearLayout_yanshi);
		security_rightnow_rbtn = (RadioButton) this.findViewById(R.id.security_rightnow_rbtn);
		security_delay1_rbtn = (RadioButton) this.findViewById(R.id.security_delay1_rbtn);
		security_rightnow_rbtn.setOnClickListener(new muiclick());
		security_delay1_rbtn.setOnClickListener(new muiclick());

		butSecurityReturn = (Button) findViewById(R.id.butSecurityReturn);

		butSecurityReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SecurityActivity.this.finish();// 退出
			}
		});

		// Status query; the server's reply arrives through BCReceiver and is parsed in mhdl case
		// 0.
		SysUtil.sendBC(11, "*SELRELIO*SECURITY*CHECK*CRC#");

	}

	/**
	 * Expects one zone entry split into {name, state}, e.g. {"INDOOR","1"}. Arrays of any other
	 * length are ignored, every name other than INDOOR is treated as outdoor, and a state that
	 * does not parse falls back to 1 (alarm).
	 */
	private void dealCheckInfo(String[] arrInfo) {
		if (arrInfo != null && arrInfo.length == 2) {
			int type;
			int value;
			if (arrInfo[0].equals("INDOOR")) {
				type = 1;
			} else {
				type = 2;
			}
			try {
				value = Integer.parseInt(arrInfo[1]);
			} catch (Exception ex) {
				ex.printStackTrace();
				value = 1;
			}
			showSecurity(type, value);
		}
	}

	// type-->1:indoor 2:outdoor
	// value -->1:alarm 2:disalarm
	private void showSecurity(int type, int value) {
		// Any value other than 1 shows the zone as disarmed, so the alarm and disarm buttons of a
		// zone are never both selected.
		if (type == 1) {
			if (value == 1) {
				btn_indoor_alarm.setSelected(true);
				btn_indoor_disalarm.setSelected(false);
			} else {
				btn_indoor_alarm.setSelected(false);
				btn_indoor_disalarm.setSelected(true);
			}
		} else {
			if (value == 1) {
				btn_outdoor_alarm.setSelected(true);
				btn_outdoor_disalarm.setSelected(false);
			} else {
				btn_outdoor_alarm.setSelected(false);
				btn_outdoor_disalarm.setSelected(true);
			}
		}
	}

	/**
	 * Only broadcasts with the NetService.tag_activity action reach bcr.
	 */
	void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(NetService.tag_activity);
		// 注册广播
		registerReceiver(bcr, myIntentFilter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is true while this screen is started or visible and false after onPause, onStop
		// and onDestroy.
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
		unregisterReceiver(bcr);
	}

	// 广播接收器
	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null) {
				return;
			}
			// Only command id 10 is handled; an intent without the extra reads as 0 and is
			// dropped.
			int cmdid = intent.getIntExtra("cmdid", 0);
			if (cmdid != 10) {
				return;
			}
			int state = intent.getIntExtra("netstate", 0);// 获取网络连接状态
			// States -1 and 1 update the connection flag and post message 1, which mhdl's default
			// branch ignores. State 3 stores the reply text and posts 0. All other states do
			// nothing.
			switch (state) {
			// 服务器连接失败
			case -1:
				Commdata.netconned_flag = false;
				mhdl.sendEmptyMessage(1);
				break;
			case 1:
				Commdata.netconned_flag = true;
				mhdl.sendEmptyMessage(1);
				break;
			// 收到服务器数据
			case 3:
				Commdata.netbackstr = intent.getStringExtra("cmdbackstr");
				mhdl.sendEmptyMessage(0);
				break;
			}
		}
	}

	/**
	 * Built while the activity is constructed, so handleMessage runs on the thread that created
	 * the activity and can change the views.
	 */
	Handler mhdl = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 服务器数据接收
			case 0:
				Log.e("security", "Commdata.netbackstr:" + Commdata.netbackstr);
				if (Commdata.netbackstr.equals("*SELRELIO*SECURITY*CHECK*255#")) { // 发送布防命令，当前状态
					buttonONOFF = true;
				} else if (Commdata.netbackstr.equals("*SELRELIO*SECURITY*CHECK*0#")) { // 发送撒防命令，当前状态
					buttonONOFF = false;
				} else if (Commdata.netbackstr.equals("*JOYRILL*OK#")) { // 如果是OK
					if (temp) {

					}
				}

				// Example: "*SELRELIO*SECURITY*CHECK*INDOOR:1;OUTDOOR:2#" splits into ["",
				// "SELRELIO", "SECURITY", "CHECK", "INDOOR:1;OUTDOOR:2#"]. The leading "*" gives
				// the empty first element, so the length is 5. Removing "#" and splitting on ";"
				// and ":" gives {"INDOOR","1"} and {"OUTDOOR","2"}. A reply ending in "*255#" also
				// passes this test, but its single "255" entry is ignored by dealCheckInfo.
				String[] arrContent = Commdata.netbackstr.split("\\*");
				try { 
					if (arrContent.length == 5 && arrContent[2].equals("SECURITY") && arrContent[3].equals("CHECK")) {
						String[] arrInfo = arrContent[4].replace("#", "").split(";");
						for (int i = 0; i < arrInfo.length; i++) {
							String[] arrDoorInfo = arrInfo[i].split(":");
							dealCheckInfo(arrDoorInfo);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// The whole reply must equal securityString plus a detector name plus "#". The
					// first match shows the dialog and clears webboolean, so later names in the
					// list cannot show another.
					for (int i = 0; i < SelrelioUtil.allDetectorNames.size(); i++) {
						if (Commdata.netbackstr.equals(SocketConnectUtil.securityString + SelrelioUtil.allDetectorNames.get(i) + "#") && webboolean) {
							webboolean = false;
							new AlertDialog.Builder(SecurityActivity.this).setTitle(getString(R.string.securitywarning))// 窗口名字
									.setPositiveButton(getString(R.string.securityonweb), new DialogInterface.OnClickListener() {// 定义按钮
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The positive button opens WebActivity and closes
											// this screen; the negative button only closes the
											// dialog.
											Intent intent = new Intent(SecurityActivity.this, WebActivity.class);
											SecurityActivity.this.startActivity(intent);
											SecurityActivity.this.finish();
										}
									}).setNegativeButton(getString(R.string.securityoff), null).create().show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};

	class muiclick implements android.view.View.OnClickListener {
		// 延时按钮，延时时间显示
		@Override
		public void onClick(View v) {
			// The delay picker is hidden with INVISIBLE, so it keeps its space in the layout while
			// hidden.
			switch (v.getId()) {

			case R.id.security_rightnow_rbtn:
				linearLayout_yanshi.setVisibility(View.INVISIBLE);
				break;

			case R.id.security_delay1_rbtn:
				linearLayout_yanshi.setVisibility(View.VISIBLE);
				break;

			default:
				break;

			}
		}
	}

	// 点击时发送命令
	// type-->1:indoor 2:outdoor
	// value -->1:alarm 2:disalarm
	@Override
	public void onClick(View v) {
		// With immediate mode checked, the delay field is left empty ("*1*0**"). Otherwise it
		// carries timeMM; for example, minute 5 gives "*JOYRILL*SECURITY*INDOOR*1*1*5*CRC#".
		// showSecurity marks the buttons before any reply, and a later CHECK reply sets them
		// again.
		switch (v.getId()) {
		case R.id.btn_indoor_alarm:
			// Declared in the first case, but in scope for the whole switch block, so the later
			// cases assign the same variable.
			String strCom;
			if (security_rightnow_rbtn.isChecked()) {
				strCom = "*JOYRILL*SECURITY*INDOOR*1*0**CRC#";
			} else {
				strCom = "*JOYRILL*SECURITY*INDOOR*1*1*" + timeMM + "*CRC#";
			}

			SysUtil.sendBC(11, strCom);
			showSecurity(1, 1);
			break;
		case R.id.btn_indoor_disalarm:
			if (security_rightnow_rbtn.isChecked()) {
				strCom = "*JOYRILL*SECURITY*INDOOR*2*0**CRC#";
			} else {
				strCom = "*JOYRILL*SECURITY*INDOOR*2*1*" + timeMM + "*CRC#";
			}

			SysUtil.sendBC(11, strCom);
			showSecurity(1, 2);
			break;
		case R.id.btn_outdoor_alarm:
			if (security_rightnow_rbtn.isChecked()) {
				strCom = "*JOYRILL*SECURITY*OUTDOOR*1*0**CRC#";
			} else {
				strCom = "*JOYRILL*SECURITY*OUTDOOR*1*1*" + timeMM + "*CRC#";
			}

			SysUtil.sendBC(11, strCom);
			showSecurity(2, 1);
			break;
		case R.id.btn_outdoor_disalarm:
			if (security_rightnow_rbtn.isChecked()) {
				strCom = "*JOYRILL*SECURITY*OUTDOOR*2*0**CRC#";
			} else {
				strCom = "*JOYRILL*SECURITY*OUTDOOR*2*1*" + timeMM + "*CRC#";
			}

			SysUtil.sendBC(11, strCom);
			showSecurity(2, 2);
			break;
		}

	}
}
