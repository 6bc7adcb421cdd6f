/*
 * Runs a four-tab settings screen whose options are read from and saved to Dbclass parameters such
 * as IsSavePassword, IsAutoLogin and FTP. Queries to the host are '*'-delimited command strings
 * sent through SysUtil.sendBC. Replies come back as broadcasts with the action
 * NetService.tag_activity. BCReceiver stores each reply in Commdata.netbackstr and signals mhdl,
 * which parses it on the handler's thread to fill the date, time and user id fields, the host
 * version or the binding icon. Switching tabs with goBoard resends the query for the tab being
 * shown.
 */
package com.smart.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.FileUtils;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.selrelio.tool.Utils;
import com.selrelio.view.MyButton;
import com.smart.standard.R;

public class SettingActivity extends Activity {
	Button btnSettingTab_1,btnSettingTab_2,btnSettingTab_3,btnSettingTab_4,btn_remember_pwd,btn_autologin_pwd;
	LinearLayout llSettingBoard_1,llSettingBoard_2,llSettingBoard_3,llSettingBoard_4;
	EditText etFtpServer,etDate,etTime,etUserId;
	MyButton btnSave,btnBinding,btnUnBinding,btnCopySdcard;
	TextView tv_about_me,txtDeviceId;
	/**
	 * Read once in onCreate from the "baidu" preferences, then spliced into the push commands
	 * built by checkToken, binding and unbinding.
	 */
	String channel_id,user_id;
	/**
	 * Starts empty; init appends the formatted init.cfg lines, and showAboutme prints them below
	 * the version lines.
	 */
	private String  aboutInfo = "";
	/**
	 * Built with the activity so the same instance is registered here and unregistered in
	 * onDestroy.
	 */
	BCReceiver bcr = new BCReceiver();

	Dbclass dbclass = null;
	Button butReturn = null;
	ImageView ivLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settinglayout);

		LinearLayout setting_page = (LinearLayout)findViewById(R.id.setting_page);
		// 根据主题设置背景
		Utils.setActivityBackgroundColor(this, setting_page);
		// 根据用户自定义主题设置背景
		FileUtils fileUtils = new FileUtils();
		// The custom skin is applied after the theme colour, so when skin.jpg exists it replaces
		// that background.
		if(fileUtils.isFileExist(Commdata.initPath + "skin.jpg")){
			Bitmap bitmap = fileUtils.loadImage("skin.jpg");
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			setting_page.setBackgroundDrawable(bd);
		}

		// Registered before the queries sent at the end of onCreate, so their reply broadcasts
		// have a receiver to reach.
		registerBroadcastReceiver();
		// Must exist before showBtnRemember and the FTP field read parameters from it further
		// down.
		if(dbclass == null)
		{
			dbclass = new Dbclass();
		}

		// Missing ids default to empty strings, so push commands are still sent with empty fields,
		// e.g. "*SELRELIO*PUSH*ANDROID*UNBIND**CRC#".
		SharedPreferences settings = Commdata.AppContext.getSharedPreferences("baidu", MODE_PRIVATE);
		channel_id = settings.getString("channel_id", "");
		user_id = settings.getString("user_id", "");

		butReturn = (Button)findViewById(R.id.butReturn);
		butReturn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});

		btnSettingTab_1 = (Button) findViewById(R.id.btn_setting_tab_1);
		btnSettingTab_2 = (Button) findViewById(R.id.btn_setting_tab_2);
		btnSettingTab_3 = (Button) findViewById(R.id.btn_setting_tab_3);
		btnSettingTab_4 = (Button) findViewById(R.id.btn_setting_tab_4);
		llSettingBoard_1 = (LinearLayout) findViewById(R.id.llSettingBoard_1);
		llSettingBoard_2 = (LinearLayout) findViewById(R.id.llSettingBoard_2);
		llSettingBoard_3 = (LinearLayout) findViewById(R.id.llSettingBoard_3);
		llSettingBoard_4 = (LinearLayout) findViewById(R.id.llSettingBoard_4);

		etFtpServer = (EditText) findViewById(R.id.etFtpServer);
		btnSave = (MyButton) findViewById(R.id.btnSave);

		//头部的按钮点击事件，改变对应的选项卡状态
		btnSettingTab_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBoard(1);
			}
		});
		btnSettingTab_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBoard(2);
			}
		});
		btnSettingTab_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBoard(3);
			}
		});
		btnSettingTab_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBoard(4);
			}
		});
		//选项卡1
		btn_remember_pwd = (Button) findViewById(R.id.btn_remember_pwd);
		btn_autologin_pwd= (Button) findViewById(R.id.btn_autologin_pwd);
		// Draws both option buttons from the stored flags; showBtnRemember calls equals on what
		// getParaValue returns, so it expects a value for both keys.
		showBtnRemember();

		btn_remember_pwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button btn = (Button)v;
				// The new state is stored as "True" or "False". showBtnRemember then redraws both
				// buttons from the stored values, so the view matches what was saved.
				btn.setSelected(!btn.isSelected());
				if(btn.isSelected()){
					dbclass.setParaValue("IsSavePassword", "True");
				}else{
					dbclass.setParaValue("IsSavePassword", "False");
				}
				showBtnRemember();
			}
		});
		btn_autologin_pwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button btn = (Button)v;
				btn.setSelected(!btn.isSelected());
				if(btn.isSelected()){
					dbclass.setParaValue("IsAutoLogin", "True");
				}else{
					dbclass.setParaValue("IsAutoLogin", "False");
				}
				showBtnRemember();
			}
		});
		//选项卡2 FTP服务器 保存
		etDate = (EditText) findViewById(R.id.etDate);
		etTime = (EditText) findViewById(R.id.etTime);
		etUserId = (EditText) findViewById(R.id.etUserId);
		// The field starts with the stored FTP value, and edits are written back only when Save is
		// pressed.
		String FtpServer = dbclass.getParaValue("FTP");
		etFtpServer.setText(FtpServer);

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is stored as typed, with no format check; an empty field stores an
				// empty string.
				dbclass.setParaValue("FTP", etFtpServer.getText().toString());
				Toast.makeText(SettingActivity.this, getString(R.string.save_success),
						Toast.LENGTH_SHORT).show();
			}
		});
		//选项卡3 信息查看
		tv_about_me = (TextView) findViewById(R.id.tv_about_me);
		btnCopySdcard = (MyButton) findViewById(R.id.btnCopySdcard);
		btnCopySdcard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SysUtil sysutil = new SysUtil();
				// The result picks the message: 1 shows the copy-success text, 2 the no-file text,
				// and any other value the failure text.
				int ret = sysutil.copySdcarddb();//复制数据库
				if (ret == 1) {
					Toast.makeText(SettingActivity.this, getString(R.string.sdcard_copy_success),
							Toast.LENGTH_SHORT).show();
				} else if (ret == 2) {
					Toast.makeText(SettingActivity.this, getString(R.string.sdcard_copy_nofile),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SettingActivity.this, getString(R.string.sdcard_copy_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		//选项卡4 推送服务
		txtDeviceId = (TextView) findViewById(R.id.txtDeviceId);
		String imei = dbclass.getParaValue("IMEI");
		// Without a stored IMEI the label keeps its text from the layout.
		if (imei != null) {
			txtDeviceId.setText("ID:" + imei);
		}
		btnBinding = (MyButton) findViewById(R.id.btnBinding);
		btnBinding.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				binding();
			}
		});
		btnUnBinding = (MyButton) findViewById(R.id.btnUnBinding);
		btnUnBinding.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				unbinding();
			}
		});
		ivLock = (ImageView) findViewById(R.id.ivLock);

		// Order matters: init fills aboutInfo, which showAboutme appends, so init must run first.
		// sysInfo asks for the host time, and its reply in turn triggers the user id request.
		sysInfo();
		init();
		showAboutme();
	}
	/** 读取init.cfg文件内容，用于关于页面展示 */
	public void init() {
		// aboutInfo is only appended to and never reset, so calling init again would duplicate the
		// text. Each line has its tag cut by a fixed count from the start, and a label is added
		// unless the line already holds one; e.g. "TEL12345" becomes "电话：12345". COMPANY cuts 8
		// characters, the tag plus one separator. Any exception is logged and ends the loop,
		// keeping the lines added so far.
		try {
			FileUtils fileUtils = new FileUtils();
			// The whole file is read as one string and split on "\n", giving one about-page entry
			// per line.
			String strsave = fileUtils.readSDFile("init.cfg");
			String lines[] = strsave.split("\n");//保存在SD卡中的init.cfg内容
			for (int i = 0; i < lines.length; i++) {
				if (lines != null) {
					StringBuffer strBuffer = new StringBuffer(lines[i]);
					// All tag checks share one strBuffer and test the already rewritten line, so a
					// line matching two tags has the second cut taken from the already-cut text.
					if (lines[i].indexOf("MAIL") != -1) {
						strBuffer.delete(0, 4);
						if (lines[i].indexOf("邮箱") != -1) {
							lines[i] = "" + strBuffer;
						} else {
							lines[i] = "邮箱："+ strBuffer;
						}
					}
					if (lines[i].indexOf("TEL") != -1) {
						strBuffer.delete(0, 3);
						if (lines[i].indexOf("电话") != -1) {
							lines[i] = "" + strBuffer;
						} else {
							lines[i] = "电话：" + strBuffer;
						}
					}
					if (lines[i].indexOf("WEB") != -1) {
						strBuffer.delete(0, 3);
						// Either of two labels counts as already labelled for WEB lines.
						if (lines[i].indexOf("网址") != -1 || lines[i].indexOf("网站") != -1) {
							lines[i] = "" + strBuffer;
						} else {
							lines[i] = "网址：" + strBuffer;
						}
					}
					if (lines[i].indexOf("ADDR") != -1) {
						strBuffer.delete(0, 4);
						if (lines[i].indexOf("地址") != -1) {
							lines[i] = "" + strBuffer;
						} else {
							lines[i] = "地址：" + strBuffer;
						}
					}
					// COMPANY lines always get the label, with no check for one already present.
					if (lines[i].indexOf("COMPANY") != -1) {
						strBuffer.delete(0, 8);
						lines[i] = "公司：" + strBuffer;
					}
					// Every line, tagged or not, is appended followed by a blank line.
					aboutInfo += lines[i]+"\n\n";
				}
			}
			Log.d("output", "about = " + aboutInfo);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcr);
	}

	/** 注册广播接收者 */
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

	/** 广播接收者*/
	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only cmdid 10 is handled; a missing extra reads as 0 and the intent is ignored.
				int cmdid = intent.getIntExtra("cmdid", 0);
				if (cmdid == 10) {
					// A missing netstate reads as 0 and falls to the default case, changing
					// nothing.
					int flag = intent.getIntExtra("netstate", 0);
					switch (flag) {
					case -1: // 网络连接断开
						Commdata.netconned_flag = false;
						mhdl.sendEmptyMessage(1);
						break;
					case 1: // 网络已经连接
						Commdata.netconned_flag = true;
						mhdl.sendEmptyMessage(1);
						break;
					case 3: // 对收到交接板返回的信息处理，有数据
						// The reply text is handed to mhdl through the shared static
						// Commdata.netbackstr rather than inside the Message.
						Commdata.netbackstr = intent.getStringExtra("cmdbackstr");
						mhdl.sendEmptyMessage(0);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Created with the activity, so handleMessage runs on the thread that built it, where the view
	 * updates below are made.
	 */
	Handler mhdl = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 处理来自广播中的数据
				// Replies are parsed only while SocketConnectUtil.socketSingle is true; otherwise
				// they are dropped.
				if (SocketConnectUtil.socketSingle) {
					try {
						Log.e("SettingActivity0", "Commdata.netbackstr:" + Commdata.netbackstr);
						String[] arrContent = Commdata.netbackstr.split("\\*"); // *号是正则特殊字符，需要"\\"来转义
						Log.e("SettingActivity0", "arrContent.length:" + arrContent.length);
						// Replies start with '*', so splitting gives an empty first element; e.g.
						// "*SELRELIO*USERID*abc#" yields ["", "SELRELIO", "USERID", "abc#"]. A
						// 3-part reply is taken as the time. After removing '#', it must split
						// into 5 parts on '/' and 2 parts on ':'. For example, "1/2/3/4/5:6" puts
						// "1/2/3/4/5" in etDate and "6" in etTime.
						if (arrContent.length == 3) {
							String strDate = arrContent[2].replace("#", "");
							Log.e("SettingActivity", "strDate:" + strDate);
							String[] arrDate = strDate.split("/");// 按“/"分隔成数组，数组长度应该为5
							if (arrDate.length == 5) {
								arrDate = strDate.split(":");// 按“:"分隔成数组，数组长度应该为2
								if (arrDate.length == 2) {
									etDate.setText(arrDate[0]);
									etTime.setText(arrDate[1]);
									// The user id request is sent only from here, so a time reply
									// that fails either length check leaves etUserId unfilled.
									String strCmd = "*JOYRILL*USERID*GET**#";
									SysUtil.sendBC(11, strCmd);
								}
							}
						} else if (arrContent.length == 4 && arrContent[2].equals("USERID")) {
							etUserId.setText(arrContent[3].replace("#", ""));
						}else if(arrContent.length == 4 && arrContent[2].equals("VERSION")){
							// The version is kept in Commdata.host_version, and the about text is
							// rebuilt so the new value appears.
							Commdata.host_version = arrContent[3].replace("#", "");
							showAboutme();
						}else if (Commdata.netbackstr.equals("*SELRELIO*PUSH*ANDROID*UNBINID*YES*CRC#") || Commdata.netbackstr.equals("*JOYRILL*PUSH*ANDROID*TOKEN*NO*CRC#")) {
							ivLock.setImageResource(R.drawable.status_unbinding);
							System.out.println("unlock.......");
						} else if (Commdata.netbackstr.equals("*SELRELIO*PUSH*ANDROID*BINDING*YES*CRC#") || Commdata.netbackstr.equals("*SELRELIO*PUSH*ANDROID*TOKEN*YES*CRC#")) {
							ivLock.setImageResource(R.drawable.status_binding);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Hides all four boards and then shows the chosen one, so a tab outside 1 to 4 leaves every
	 * board hidden and sends no query.
	 */
	public void goBoard(int tab) {
		llSettingBoard_1.setVisibility(View.INVISIBLE);
		llSettingBoard_2.setVisibility(View.INVISIBLE);
		llSettingBoard_3.setVisibility(View.INVISIBLE);
		llSettingBoard_4.setVisibility(View.INVISIBLE);

		if (tab == 1) {
			llSettingBoard_1.setVisibility(View.VISIBLE);
			// Coming back to tab 1 queries the time again, which again leads to the user id
			// request.
			sysInfo();// 获取系统时间、用户名等信息
		} else if (tab == 2) {
			llSettingBoard_2.setVisibility(View.VISIBLE);
		} else if (tab == 3) {
			llSettingBoard_3.setVisibility(View.VISIBLE);
			sysVersion();// 获取软件版本
		} else if (tab == 4) {
			llSettingBoard_4.setVisibility(View.VISIBLE);
			checkToken();// 检查推送服务是否开启
		}
	}

	public void showBtnRemember(){
		// The background is fully shown (alpha 255) when the flag is exactly "True" and hidden
		// (alpha 0) for any other value.
		if(dbclass.getParaValue("IsSavePassword").equals("True")){
			Log.e("settingacitvity", "showBtnRemember 1");
			btn_remember_pwd.getBackground().setAlpha(255);
			btn_remember_pwd.setSelected(true);
		}else{
			Log.e("settingacitvity", "showBtnRemember 2");
			btn_remember_pwd.getBackground().setAlpha(0);
			btn_remember_pwd.setSelected(false);
		}
		if(dbclass.getParaValue("IsAutoLogin").equals("True")){
			Log.e("settingacitvity", "showBtnRemember 3");
			btn_autologin_pwd.getBackground().setAlpha(255);
			btn_autologin_pwd.setSelected(true);
		}else{
			Log.e("settingacitvity", "showBtnRemember 4");
			btn_autologin_pwd.getBackground().setAlpha(0);
			btn_autologin_pwd.setSelected(false);
		}
	}
	public void showAboutme(){
		// Rebuilt from scratch on each call, so a later version reply replaces the text instead of
		// adding to it.
		String strAbout = getString(R.string.firmware_revision)+Commdata.host_version+"\n\n"
				+getString(R.string.app_version)+"\n\n"+aboutInfo;
		tv_about_me.setText(strAbout);
	}

	/**
	 * The reply to this query is the 3-part time reply parsed in mhdl.
	 */
	public void sysInfo() {
		String strCmd = "*JOYRILL*CONFIG*TIME*GET**#";
		SysUtil.sendBC(11, strCmd);
	}

	public void checkToken()
	{
		// With an empty user id the command is "*SELRELIO*PUSH*ANDROID*CHECK**CRC#"; the reply
		// sets the lock icon in mhdl.
		String strCmd = "*SELRELIO*PUSH*ANDROID*CHECK*" + user_id + "*CRC#";
		SysUtil.sendBC(11, strCmd);
	}

	/**
	 * The reply carries VERSION as its third field and is stored as the host version in mhdl.
	 */
	public void sysVersion() {
		String strCmd = "*SELRELIO*VERSION*CRC#";
		SysUtil.sendBC(11, strCmd);
	}

	/**
	 * Fields are joined with '*'; e.g. ids "c1" and "u1" give
	 * "*SELRELIO*PUSH*ANDROID*BINDING*c1*u1*CRC#".
	 */
	public void binding() {
		String strCmd = "*SELRELIO*PUSH*ANDROID*BINDING*" + channel_id + "*"
				+ user_id + "*CRC#";
		SysUtil.sendBC(11, strCmd);
	}

	public void unbinding() {
		// Unlike binding, this command carries only the user id, not the channel id.
		String strCmd = "*SELRELIO*PUSH*ANDROID*UNBIND*" + user_id + "*CRC#";
		SysUtil.sendBC(11, strCmd);
	}

}
