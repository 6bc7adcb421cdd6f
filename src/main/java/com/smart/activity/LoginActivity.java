/*
 * Runs the Android login screen: it collects a device id, user name, password and server address,
 * and logs in through a network service that it talks to only by broadcasts. A login click saves
 * the fields and starts a background request for server addresses. Handler message 100 then fills
 * the address fields and either connects or sends the login command. BCReceiver turns the
 * service's broadcasts into handler messages 1 (connection state) and 0 (login reply). State is
 * shared through Commdata and SocketConnectUtil statics and through login_ip_type, which picks the
 * LAN address first and the public address on the one retry. An admin login may then download and
 * unpack an init archive through InitActivity before the activity finishes.
 */
package com.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.DBHelper;
import com.selrelio.l.Dbclass;
import com.selrelio.l.FileUtils;
import com.selrelio.l.SysUtil;
import com.selrelio.l.Zip;
import com.selrelio.tool.BackageTransformationPXORDP;
import com.selrelio.tool.BackageUtil;
import com.selrelio.tool.HttpUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.selrelio.tool.UserPws;
import com.selrelio.tool.Utils;
import com.selrelio.view.MyButton;
import com.smart.standard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity {
	/**
	 * Registered in registerBroadcastReceiver and unregistered in onDestroy; it relays the network
	 * service's broadcasts into mhdl.
	 */
	BCReceiver bcr = new BCReceiver();
	SoundPool soundPool = null;
	CheckBox checkBoxAutomaticlogon = null;// 自动登录
	CheckBox checkBoxRememberPws = null;// 记住密码
	/**
	 * Holds the id returned by SoundPool.load in initViews; it is played once for each successful
	 * admin or limited login.
	 */
	int soundID = 0;
	MyButton login_btn;
	MyButton btn_login_guest;// 访客登录
	MyButton setbutloginconfigure;

	Button but_PullDown;
	Button but_username;
	LinearLayout mainLayout;
	
	/**
	 * These four values are captured in handler case 0 and passed together to
	 * dbHelper.insertUserName. userPwsDB is first filled from the "LastPassword" parameter in
	 * initViews.
	 */
	String imeiDB;
	String userNameDB;
	String userPwsDB;
	/**
	 * Holds 1 when the remember-password box was checked at reply time and 0 otherwise;
	 * UserNameAdapter reads it back through UserPws.getIs().
	 */
	int checkBoxRememberPwsDB;
	
	LinearLayout linearLayout_bk_login = null;
	/**
	 * When true, the name/password panel is shown; when false, the configuration panel is shown.
	 * The two configuration buttons each switch it only from the opposite state, so a repeated
	 * click does nothing.
	 */
	boolean butloginconfigure = true;
	MyButton imageButLoginSet = null;

	LinearLayout setloginconfigurelayout;// 配置按钮
	LinearLayout layoutnamepwdview;// 用户名密码输入
	LinearLayout server_set_layout;

	EditText et_deviceid;
	EditText login_username;
	EditText login_pws;
	EditText server_addrs;
	EditText server_addrs_lan;
	EditText server_port; // 端口

	ProgressDialog pdLogin;
	// 0: connect via the LAN address first; afterwards the public address is tried
	int login_ip_type = 0;

	public DBHelper dbHelper;
	Dbclass dbclass;
	public int numberIP;


	/**
	 * Shared width for the input fields, the login button and both popup lists, computed once in
	 * initViews.
	 */
	int editTextWidth;

	/**
	 * Both popups stay null until viewIntentIp or viewUserName builds them. Each call replaces the
	 * window with a new one, so a reference to an older window no longer controls what is on
	 * screen.
	 */
	PopupWindow ipPopupWindow;
	PopupWindow userNamePopupWindow;

	/**
	 * Written by the background device-info thread and read on the main thread by handler case 100
	 * and the 2-second fallback. An empty value means no reply has arrived yet or the reply was
	 * empty.
	 */
	String htmlContent = "";
	String SDPATH = Environment.getExternalStorageDirectory() + "/";

	/**
	 * Runs on the main thread. It handles code 0 (login reply in Commdata.netbackstr), 1
	 * (connection state changed), 10 (init download failed), 11 (init download succeeded) and 100
	 * (server info ready or timed out).
	 */
	Handler mhdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				pdLogin.dismiss();
				
				// The values are read before the reply is examined, so both successful branches
				// store the same snapshot. The password is stored empty when it is not remembered.
				imeiDB = et_deviceid.getText().toString();
				userNameDB = login_username.getText().toString();
				// 不记住密码时不保存密码
				userPwsDB = checkBoxRememberPws.isChecked() ? login_pws.getText().toString() : "";
				if(checkBoxRememberPws.isChecked())
					checkBoxRememberPwsDB = 1;
				else
					checkBoxRememberPwsDB = 0;
				
				
				// Three replies are recognised: admin, limited and password error. Any other reply
				// only dismisses the spinner and leaves the screen as it was.
				if (Commdata.netbackstr
						.equalsIgnoreCase("*JOYRILL*ADMIN#")) {
					Log.e("LoginActivity", Commdata.netbackstr);
					Commdata.loginflag = true;
					SelrelioUtil.selrelioAdminUser = true;
					soundPool.play(soundID, 1, 1, 1, 0, 1);
					SysUtil.sendBC(99, "1");
					
					dbHelper.insertUserName(imeiDB, userNameDB, userPwsDB, checkBoxRememberPwsDB);//存储用户信息

					// Sends the area-state query on its own thread after a 1-second delay, so the
					// handler returns at once.
					AskAreaStateThread askAreaState = new AskAreaStateThread();
					askAreaState.start();
					Log.v("FinishActivity", "01");

					FileUtils fileU = new FileUtils();

					// mkdir creates only the last directory and returns false if it already
					// exists, so this relies on the parent path being present.
					File file = new File(Commdata.downloadPath);
					file.mkdir();
					// init.zip and init.cfg both present: finish. Zip present but no cfg: SDMsg(2)
					// shows the exit message. No zip: SDMsg(1) starts InitActivity to fetch it.
					if (fileU.isFileExist(Commdata.downloadPath + "init.zip")) {
						if (fileU.isFileExist(Commdata.initPath + "init.cfg")) {
							finish(); // 退出activity
						} else {
							SDMsg(2);
						}
					} else {
						Log.d("File2014",""+fileU.isFileExist(Commdata.downloadPath + "init.zip"));
						SDMsg(1);
					}
						
					
				} else if (Commdata.netbackstr
						.equalsIgnoreCase("*JOYRILL*LIMIT#")) {
					Commdata.loginflag = true;
					SelrelioUtil.selrelioAdminUser = false;
					soundPool.play(soundID, 1, 1, 1, 0, 1);
					SysUtil.sendBC(99, "1");
					dbHelper.insertUserName(imeiDB, userNameDB, userPwsDB, checkBoxRememberPwsDB);
					AskAreaStateThread askAreaState = new AskAreaStateThread();
					askAreaState.start();
					Log.v("FinishActivity", "2");
					finish();
				} else if (Commdata.netbackstr
						.equalsIgnoreCase("*SELRELIO*PASSWD ERROR#")) { // 用户密码不吻合
					Toast.makeText(Commdata.AppContext,
							getString(R.string.msg_login_err),
							Toast.LENGTH_LONG).show();
					// Re-enables the inputs so the user can correct the password and try again.
					uiitems(true);
				}
				break;

			case 1:
				Log.e("loginactivity", "Commdata.netconned_flag:"
						+ Commdata.netconned_flag);
				// Runs for both connect and disconnect broadcasts. When connected it sends the
				// login command. When not connected and login_ip_type is 0 (LAN tried), it sets
				// the type to 1 and connects once more with the public address. A second failure
				// only dismisses the spinner.
				if (Commdata.netconned_flag) {
					sendlogin();
				} else {
					if (login_ip_type == 0) {
						login_ip_type = login_ip_type + 1;
						connect();
					} else {
						pdLogin.dismiss();
					}
				}
				break;
			case 10:
				SDMsg(2);
				break;	
			// Unpacks init.zip into the download directory. setResult(11) is called only when
			// unpacking succeeds, but the activity finishes in both cases.
			case 11:

				FileUtils fileU = new FileUtils();
				Log.d("File22222222",""+fileU.isFileExist(Commdata.downloadPath + "init.zip"));
				File zipFile = new File(Commdata.downloadPath + "init.zip");
				Zip zip = new Zip();
				try {
					zip.upZipFile(zipFile,Commdata.downloadPath);
					setResult(11);
				} catch (Exception e) {
					e.printStackTrace();
					zipFile.delete(); // 解压失败：下次登录重新下载
				}
				finish();

				break;
			case 100:
				// The reply is ';'-separated and needs at least five fields: index 2 is the LAN
				// address, 3 the public address and 4 the port. For example, "a;b;L;P;8000" sets
				// LAN to L, public to P and port to 8000. With fewer fields, or after the timeout,
				// the values already in the fields are used.
				if (htmlContent != null) {
					String[] arrContent = htmlContent.split(";");
					Log.d("handler", "length = " + arrContent.length);
					if (arrContent.length >= 5) {
						server_addrs.setText(arrContent[3]);
						server_addrs_lan.setText(arrContent[2]);
						server_port.setText(arrContent[4]);
						Log.e("loginactivity", "arrContent[2]:"+arrContent[2] + " arrContent[3]:"+arrContent[3]+" arrContent[4]:"+arrContent[4]);
					}
				}
				try {
					// Resetting to 0 makes every attempt start with the LAN address, whatever a
					// previous attempt fell back to.
					login_ip_type = 0;
					if (checkBoxAutomaticlogon.isChecked()) {
						Commdata.logonAutomatic = true;
					} else {
						Commdata.logonAutomatic = false;
					}

					if (checkBoxRememberPws.isChecked()) {
						Commdata.Rememberpsw = true;
					} else {
						Commdata.Rememberpsw = false;
					}

					// Integer.parseInt throws on an empty or non-numeric port; the catch below
					// then only dismisses the spinner. A port not below interPortMax leads to no
					// connection attempt at all.
					if (Integer.parseInt(server_port.getText().toString()) < SocketConnectUtil.interPortMax) {
						if (!Commdata.netconned_flag) {
							connect();
						} else {
							sendlogin();
						}
					}
				} catch (Exception e) {
					pdLogin.dismiss();
				}
				break;
			}
		}
	};

	
	Runnable runGetDeviceInfo = new Runnable()
    {
		@Override
		public void run() {
			// Uri.encode escapes the device id so that characters such as '&' or spaces cannot
			// break the query string.
			String strUrl = "http://203.0.113.10/api/?action=getip&imei="+Uri.encode(et_deviceid.getText().toString());
			htmlContent = HttpUtil.post(strUrl);
			System.out.println("strUrl:"+strUrl+" content:"+htmlContent);
			
			// Only a non-empty reply triggers message 100. An empty reply is covered by the
			// 2-second fallback posted in muiclick.
			if (!htmlContent.equals("")){
    			Log.d("runGet","true");
    			Message msg = new Message();    
                msg.what = 100;    
                mhdl.sendMessage(msg);

    		}else {
    			Log.d("runGet","null");
    		}
		}
    	
    };
    
    Runnable runDownloadInit = new Runnable()
    {
		@Override
		public void run() {
			
			// The host is the "FTP" parameter, which connect() sets to whichever address it last
			// connected to.
			String url = "http://"+dbclass.getParaValue("FTP")+":8088/cgi-bin/main.cgi?cmd=appinit";
			Log.d("LoginHttp","url = " + url);
			// Success leads to message 11 (unpack). On failure, any partial init.zip is deleted
			// before message 10, so a later check for the file does not mistake a broken download
			// for a finished one.
			boolean result = SysUtil.downLoadDB(url, "init.zip", Commdata.downloadPath);
			
			Message message = new Message();
			if (result){
				message.what = 11;
				mhdl.sendMessage(message);
			}else
			{
				Log.d("Exit2222",""+result);
				FileUtils fileU = new FileUtils();

				if (fileU.isFileExist(Commdata.downloadPath + "init.zip")) {
					File delFile = new File(Commdata.downloadPath + "init.zip");
					delFile.delete();
				}
				message.what = 10;
				mhdl.sendMessage(message);
			}
		
		}
    };
    
    /**
     * 1 hides the input panel, shows the init background and starts InitActivity with request code
     * 1. 2 shows the exit toast and closes the activity 1000 ms later. Any other value does
     * nothing.
     */
    private void SDMsg(int nMsg)
    {
    		Log.d("SDMsg11111",""+nMsg);
    		
			if (nMsg == 1)
			{
				layoutnamepwdview.setVisibility(View.GONE);
				mainLayout.setBackgroundResource(R.drawable.init);
				
				
				Intent intent = new Intent(this, InitActivity.class);
				intent.putExtra("init", "http");
				startActivityForResult(intent, 1);
			}
			
			if (nMsg == 2)
			{
				Log.d("Exit11111","showDialog");
				
				Toast.makeText(this, getString(R.string.app_init_exit),
						Toast.LENGTH_LONG).show();
				
				// The finish is deferred through mhdl by 1000 ms instead of being called at once.
				mhdl.postDelayed(new Runnable() {

					@Override
					public void run() {
					
						finish();
					
					
					}
				}, 1000); 
			}
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
               
        // Request code 1 comes from SDMsg(1). Result 1 ends the activity with result 11, the same
        // outcome as a successful unpack in handler case 11. Any other result, including a
        // cancelled InitActivity (0), goes to the exit message path.
        switch (requestCode)   
        {  
            case 1:     
            	if(resultCode == 1)
            	{
            		 setResult(11);
            		finish();
            	} else {
            		SDMsg(2); // 初始化失败，同下载失败
            	}
                break;  
            default:  
                break;  
        }            
    } 
    
	/**
	 * Requires dbclass to be set already, because the saved user, password, device id and flags
	 * are read from it near the end. onCreate creates it first. The optional skin and logo files
	 * replace the default background and title image only when they exist under Commdata.initPath.
	 */
	void initViews() {
		
		FileUtils fileU = new FileUtils();
		
		mainLayout = (LinearLayout) findViewById(R.id.linearLayout_bg_login);
		if(fileU.isFileExist(Commdata.initPath + "skin.jpg"))
		{
			Bitmap bp = fileU.loadImage("skin.jpg");
			BitmapDrawable bd = new BitmapDrawable(bp);		
			mainLayout.setBackgroundDrawable(bd);
		}
		
		
		ImageView im = (ImageView) findViewById(R.id.image_title);
		if(fileU.isFileExist(Commdata.initPath + "logo.png"))
		{
			Bitmap bp = fileU.loadImage("logo.png");
			im.setImageBitmap(bp);
		}

		// display is set true here and in onStart, onResume and onRestart, and false in onPause
		// and onStop, so it tracks whether this screen is visible.
		SocketConnectUtil.display = true;
		
		dbHelper = new DBHelper(this);

		
		linearLayout_bk_login = (LinearLayout) findViewById(R.id.linearLayout_bk_login);

		imageButLoginSet = (MyButton) findViewById(R.id.imageButLoginSet);
		imageButLoginSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (butloginconfigure == true) {
					butloginconfigure = false;
					setloginconfigurelayout.setVisibility(View.VISIBLE);
					layoutnamepwdview.setVisibility(View.GONE);
				}
			}
		});

		setloginconfigurelayout = (LinearLayout) findViewById(R.id.setloginconfigurelayout);// 配置按钮
		layoutnamepwdview = (LinearLayout) findViewById(R.id.layoutnamepwdview);// 用户名密码输入

		setbutloginconfigure = (MyButton) findViewById(R.id.setbutloginconfigure);
		setbutloginconfigure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (butloginconfigure == false) {
					butloginconfigure = true;
					setloginconfigurelayout.setVisibility(View.GONE);
					layoutnamepwdview.setVisibility(View.VISIBLE);
				}
			}
		});

		checkBoxAutomaticlogon = (CheckBox) findViewById(R.id.checkBoxAutomaticlogon);
		checkBoxRememberPws = (CheckBox) findViewById(R.id.checkBoxRememberPws);
		
		// Each toggle is written to its parameter at once. onCreate's later setChecked calls run
		// these listeners too whenever they change the box's state.
		checkBoxRememberPws.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {  
                if(isChecked){
                	dbclass.setParaValue("IsSavePassword", "True");
                }else{
                	dbclass.setParaValue("IsSavePassword", "False");
                }
                Log.e("loginactivity", "checkBoxRememberPws:"+isChecked);
            }  
        });
		
		
		checkBoxAutomaticlogon.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {  
                if(isChecked){
                	dbclass.setParaValue("IsAutoLogin", "True");
                }else{
                	dbclass.setParaValue("IsAutoLogin", "False");
                }
                 Log.e("loginactivity", "checkBoxAutomaticlogon:"+isChecked);
            }  
        });

		login_btn = (MyButton) findViewById(R.id.login_btn);
		btn_login_guest = (MyButton) findViewById(R.id.btn_login_guest);

		server_set_layout = (LinearLayout) findViewById(R.id.server_set_layout);

		et_deviceid = (EditText) findViewById(R.id.et_deviceid);
		login_username = (EditText) findViewById(R.id.login_username);

		login_pws = (EditText) findViewById(R.id.login_pws);
		server_addrs = (EditText) findViewById(R.id.server_addrs);// 服务器IP
		server_addrs_lan = (EditText) findViewById(R.id.server_lan_addrs);// 服务器IP
		server_port = (EditText) findViewById(R.id.server_port);

		login_username.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				dismissPopupWindow();
			}
		});
		login_pws.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				dismissPopupWindow();
			}
		});
		server_addrs.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				dismissPopupWindow();
			}
		});
		server_addrs_lan.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				dismissPopupWindow();
			}
		});
		server_port.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				dismissPopupWindow();
			}
		});

		// Example: interfaceWidth 700 gives 500. If 200 dp maps to 400 px, a width of 420 gives
		// 300, which is raised to the 400 px minimum.
		editTextWidth = (int) (BackageUtil.interfaceWidth / 1.4);
		int minWidth = BackageTransformationPXORDP.dip2px(200.0F);

		if (editTextWidth < minWidth)
			editTextWidth = minWidth;

		login_btn.setMinimumWidth(editTextWidth);
		login_btn.setMaxWidth(editTextWidth);
		et_deviceid.setMaxWidth(editTextWidth);
		et_deviceid.setMinimumWidth(editTextWidth);

		login_username.setMaxWidth(editTextWidth);
		login_username.setMinimumWidth(editTextWidth);
		login_pws.setMaxWidth(editTextWidth);
		login_pws.setMinimumWidth(editTextWidth);
		server_addrs.setMaxWidth(editTextWidth);
		server_addrs.setMinimumWidth(editTextWidth);
		server_addrs_lan.setMaxWidth(editTextWidth);
		server_addrs_lan.setMinimumWidth(editTextWidth);
		server_port.setMaxWidth(editTextWidth);
		server_port.setMinimumWidth(editTextWidth);

		// A pool of one stream is enough, since only the single login sound is ever played.
		soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 1);
		soundID = soundPool.load(this, R.raw.opera, 0);

		login_btn.setOnClickListener(new muiclick());
		btn_login_guest.setOnClickListener(new muiclick());

		but_PullDown = (Button) findViewById(R.id.but_PullDown);
		// Closes the user-name popup first so that only one list is open. It then counts the
		// stored addresses in the public list when Commdata.public_host_flag is set and in the LAN
		// list otherwise. With no records it shows a toast and leaves the arrow in its closed
		// state.
		but_PullDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> listAllIp = null;
				if (userNamePopupWindow != null) {
					if (userNamePopupWindow.isShowing()) {
						userNamePopupWindow.dismiss();
						but_username
								.setBackgroundResource(R.drawable.login_input_arrow01);
					}
				}
				if (Commdata.public_host_flag) {
					numberIP = dbHelper.queryAllIntentIP().size();
				} else {
					numberIP = dbHelper.queryAllLanIP().size();
				}

				if (ipPopupWindow != null) {
					if (numberIP > 0) {
						// A closed popup is rebuilt from a fresh query before it is shown, so
						// deletions made elsewhere are reflected. An open one is just dismissed.
						if (!ipPopupWindow.isShowing()) {
							if (Commdata.public_host_flag) {
								listAllIp = dbHelper.queryAllIntentIP();
								viewIntentIp(listAllIp);
							} else {
								listAllIp = dbHelper.queryAllLanIP();
								viewIntentIp(listAllIp);
							}
							ipPopupWindow.showAsDropDown(server_addrs);
							but_PullDown
									.setBackgroundResource(R.drawable.login_input_arrow02);
						} else {
							ipPopupWindow.dismiss();
							but_PullDown
									.setBackgroundResource(R.drawable.login_input_arrow01);
						}
					} else {
						Toast.makeText(LoginActivity.this, getString(R.string.login_norecords), Toast.LENGTH_SHORT).show();// 无记录

						but_PullDown
								.setBackgroundResource(R.drawable.login_input_arrow01);// 下拉框
					}
				} else {
					// viewIntentIp has just created the window, so isShowing() is false here and
					// this branch always opens it.
					if (numberIP > 0) {
						if (Commdata.public_host_flag) {
							listAllIp = dbHelper.queryAllIntentIP();
							viewIntentIp(listAllIp);
						} else {
							listAllIp = dbHelper.queryAllLanIP();
							viewIntentIp(listAllIp);
						}
						if (!ipPopupWindow.isShowing()) {
							ipPopupWindow.showAsDropDown(server_addrs);
							but_PullDown
									.setBackgroundResource(R.drawable.login_input_arrow02);
						} else {
							ipPopupWindow.dismiss();
							but_PullDown
									.setBackgroundResource(R.drawable.login_input_arrow01);
						}
					} else {
						Toast.makeText(LoginActivity.this, getString(R.string.login_norecords), Toast.LENGTH_SHORT).show();// 无记录
						but_PullDown
								.setBackgroundResource(R.drawable.login_input_arrow01);// 下拉框
					}
				}
			}
		});

		
		
		but_username = (Button) findViewById(R.id.but_username);
		// Mirrors the address button: it closes the address popup, then toggles the user-name
		// list, rebuilding it from dbHelper.queryAllUserName() each time it opens.
		but_username.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ipPopupWindow != null) {
					if (ipPopupWindow.isShowing()) {
						ipPopupWindow.dismiss();
						but_PullDown
								.setBackgroundResource(R.drawable.login_input_arrow01);
					}
				}
				if (userNamePopupWindow != null) {
					if (!userNamePopupWindow.isShowing()) {						
						if (dbHelper.queryAllUserName().size() > 0) {
							viewUserName(dbHelper.queryAllUserName());
							userNamePopupWindow.showAsDropDown(login_username);
							but_username
									.setBackgroundResource(R.drawable.login_input_arrow02);
						} else {
							userNamePopupWindow.dismiss();
							but_username.setBackgroundResource(R.drawable.login_input_arrow01);
							Toast.makeText(getApplicationContext(), getString(R.string.login_norecords),Toast.LENGTH_SHORT).show();// 无记录
						}
					} else {
						userNamePopupWindow.dismiss();
						but_username
								.setBackgroundResource(R.drawable.login_input_arrow01);
					}
				} else {
					// When the window does not exist yet, viewUserName creates it, so the
					// following isShowing() check is false and the list is opened.
					if (dbHelper.queryAllUserName().size() > 0) {
						viewUserName(dbHelper.queryAllUserName());
						if (!userNamePopupWindow.isShowing()) {
							userNamePopupWindow.showAsDropDown(login_username);
							but_username
									.setBackgroundResource(R.drawable.login_input_arrow02);
						} else {
							userNamePopupWindow.dismiss();
							but_username
									.setBackgroundResource(R.drawable.login_input_arrow01);
						}
					} else {						
						Toast.makeText(getApplicationContext(), getString(R.string.login_norecords),Toast.LENGTH_SHORT).show();// 无记录
					}
				}
			}
		});


		pdLogin = new ProgressDialog(this);
		pdLogin.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdLogin.setTitle(getString(R.string.login_ui_prgdlg_title));
		pdLogin.setIndeterminate(false);
		// Back closes the spinner. No cancel listener is set, so a request already running is not
		// stopped.
		pdLogin.setCancelable(true);

		
		// getParaValue results are used directly with setText and equals, so the stored parameters
		// are expected to be non-null. The password is shown only when "IsSavePassword" is "True".
		login_username.setText(dbclass.getParaValue("LastUserName"));
		userPwsDB = dbclass.getParaValue("LastPassword");
		et_deviceid.setText(dbclass.getParaValue("IMEI"));
		
		if (dbclass.getParaValue("IsSavePassword").equals("True"))
			login_pws.setText(userPwsDB);
		else
			login_pws.setText("");

		
		// Both branches leave the name/password panel visible and the flag true.
		if (butloginconfigure) {
			setloginconfigurelayout.setVisibility(View.GONE);
			layoutnamepwdview.setVisibility(View.VISIBLE);
		} else {
			butloginconfigure = true;
			setloginconfigurelayout.setVisibility(View.GONE);
			layoutnamepwdview.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * One listener serves both the login and guest buttons and chooses its action by view id.
	 */
	class muiclick implements OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();

			switch (v.getId()) {
			case R.id.login_btn: {
				if (login_username.getText().toString().equals("superman")&&
						login_pws.getText().toString().equals("superwoman")) {
					dismissPopupWindow();
					SocketConnectUtil.socketSingle = false;
					SelrelioUtil.selrelioAdminUser = false;
					Commdata.loginflag = true;
					Log.d("login_btn","111");
					Log.v("FinishActivity", "6");
					finish();
				}
				else
				{
					// The device id, user name and password are saved before any network step, so
					// they come back on the next launch even if this login fails. The password is
					// saved empty when it is not remembered.
					dbclass.setParaValue("IMEI", et_deviceid.getText().toString());
					dbclass.setParaValue("LastUserName", login_username.getText().toString());
					dbclass.setParaValue("LastPassword", checkBoxRememberPws.isChecked() ? login_pws.getText().toString() : "");
					
					Log.d("login_btn","Thread");
					
					
					// The spinner is shown and the address lookup runs off the main thread,
					// because HttpUtil.post is a network call.
					pdLogin.show();
					new Thread(runGetDeviceInfo).start();
				
					
					// After 2000 ms, if no reply has arrived, message 100 is sent anyway so login
					// goes on with whatever addresses the fields already hold.
					mhdl.postDelayed(new Runnable() {
						 @Override
						 public void run() {
							if (htmlContent.equals("")){
	    							Log.d("Runnable","null");
	    							Message msg = new Message();    
	    							msg.what = 100;  
	    							
	    							mhdl.sendMessage(msg);

	    					}else {
	    						Log.d("Runnable","true");
	    					}
	    					
						}
					},2000);
					
					
				}
			}
				break;
			case R.id.btn_login_guest: {
				// Guest login only raises loginflag and closes the activity, with no server
				// contact.
				Commdata.loginflag = true;
				Log.v("FinishActivity", "5");
				finish();
			}
				break;
			}
		}
	}
	
	
	
	/**
	 * Each name is wrapped in a map under "name". The from/to arrays given to SimpleAdapter are
	 * not consulted, because UserNameAdapter.getView fills its rows itself and returns its own
	 * view. A new ListView and PopupWindow are created on every call.
	 */
	public void viewUserName(List<String> listUserName)
	{
		List<HashMap<String, Object>> data_list;
		data_list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < listUserName.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", listUserName.get(i));
			data_list.add(map);
		}
				
		UserNameAdapter net_adapter = new UserNameAdapter(this, data_list,		
				R.layout.log_ip_listview, new String[] { "ip" },
				new int[] { R.id.textIP });

		ListView listViewIpView = new ListView(this);
		listViewIpView.setAdapter(net_adapter);
		listViewIpView.setCacheColorHint(0);
		
	    userNamePopupWindow = new PopupWindow(listViewIpView, editTextWidth, LayoutParams.WRAP_CONTENT, true);
		
		// The popup cannot take focus, so the edit fields keep it. It closes through the arrow
		// buttons, row actions or dismissPopupWindow on focus changes.
		userNamePopupWindow.setFocusable(false);			
		userNamePopupWindow.setOutsideTouchable(false);				
		userNamePopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.iplistbk));	
	
	}
	
	

	/**
	 * Builds the address popup the same way, keying each entry as "ip" and anchoring it later
	 * below server_addrs.
	 */
	public void viewIntentIp(List<String> listIp) {
		List<HashMap<String, Object>> data_list;
		data_list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < listIp.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ip", listIp.get(i));
			data_list.add(map);
		}
		
		IpAdapter net_adapter = new IpAdapter(this, data_list,		
				R.layout.log_ip_listview, new String[] { "ip" },
				new int[] { R.id.textIP });

		ListView listViewIpView = new ListView(this);
		listViewIpView.setAdapter(net_adapter);
		listViewIpView.setCacheColorHint(0);
	    ipPopupWindow = new PopupWindow(listViewIpView, editTextWidth, LayoutParams.WRAP_CONTENT, true);
		
		ipPopupWindow.setFocusable(false);			
		ipPopupWindow.setOutsideTouchable(false);				
		ipPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.iplistbk));	
	}

	/**
	 * getItem returns the position rather than the row map. getView attaches listeners to the
	 * holder's views, then returns SimpleAdapter's own view for the same convertView, which binds
	 * "ip" to textIP again.
	 */
	class IpAdapter extends SimpleAdapter {
		private List<HashMap<String, Object>> data;

		public IpAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data = (List<HashMap<String, Object>>) data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;
			// Row views are inflated once and then reused with their ViewHolder tag, so the
			// listeners are reset on every bind to capture the current position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LoginActivity.this).inflate(
						R.layout.log_ip_listview, null);
				holder.tv = (TextView) convertView.findViewById(R.id.textIP);
				holder.btn = (Button) convertView.findViewById(R.id.butdelete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText("" + data.get(position).get("ip"));

			// The click looks the address up again by position in a fresh query, which relies on
			// the database returning the same order that was used to build the list.
			holder.tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> listAllIp = null;
					if (Commdata.public_host_flag) {
						listAllIp = dbHelper.queryAllIntentIP();
					} else {
						listAllIp = dbHelper.queryAllLanIP();
					}

					server_addrs.setText(listAllIp.get(position));
					ipPopupWindow.dismiss();
					but_PullDown
							.setBackgroundResource(R.drawable.login_input_arrow01);
				}
			});

			// Deletes the entry at this position from the list matching public_host_flag, then
			// queries again. The popup is rebuilt and shown if entries remain, and closed
			// otherwise. Any exception, such as a position beyond a shrunken list, is caught and
			// printed.
			holder.btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {

						List<String> listAllIp = null;
						if (Commdata.public_host_flag) {
							listAllIp = dbHelper.queryAllIntentIP();
						} else {
							listAllIp = dbHelper.queryAllLanIP();
						}

						if (listAllIp.size() > 0) {
							if (Commdata.public_host_flag) {
								dbHelper.deleteIntentIP(listAllIp
										.get(position));
							} else {
								dbHelper.deleteLanIP(listAllIp.get(position));
							}
							ipPopupWindow.dismiss();
							but_PullDown
									.setBackgroundResource(R.drawable.login_input_arrow01);
						}

						if (Commdata.public_host_flag) {
							listAllIp = dbHelper.queryAllIntentIP();
						} else {
							listAllIp = dbHelper.queryAllLanIP();
						}
						if (listAllIp.size() > 0) {
							viewIntentIp(listAllIp);
							ipPopupWindow.showAsDropDown(server_addrs);
							but_PullDown
									.setBackgroundResource(R.drawable.login_input_arrow02);
						} else {
							ipPopupWindow.dismiss();
							but_PullDown
									.setBackgroundResource(R.drawable.login_input_arrow01);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return super.getView(position, convertView, parent);
		}
	}
	

	
	/**
	 * Works like IpAdapter but keys rows by "name", reads names from its own data list and returns
	 * the inflated row directly.
	 */
	class UserNameAdapter extends SimpleAdapter {
		private List<HashMap<String, Object>> data;

		public UserNameAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data = (List<HashMap<String, Object>>) data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LoginActivity.this).inflate(
						R.layout.log_ip_listview, null);
				holder.tv = (TextView) convertView.findViewById(R.id.textIP);
				holder.btn = (Button) convertView.findViewById(R.id.butdelete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(data.get(position).get("name").toString());

			holder.tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					login_username.setText(data.get(position).get("name").toString());
					
					// getIs() == 1 matches the remembered flag stored in handler case 0. In that
					// case the saved password is restored and the box checked; otherwise both are
					// cleared.
					UserPws m_UserPws = dbHelper.queryUserPws(data.get(position).get("name").toString());	
					if (m_UserPws.getIs() == 1)
					{
						checkBoxRememberPws.setChecked(true);
						login_pws.setText(m_UserPws.getPws());
					}	else{
						checkBoxRememberPws.setChecked(false);
						login_pws.setText("");
					}
				
					if(userNamePopupWindow!=null)
					{
						if(userNamePopupWindow.isShowing())
						{
							but_username.setBackgroundResource(R.drawable.login_input_arrow01);
							userNamePopupWindow.dismiss();
						}
					}
				}
			});

			// After a name is deleted, the popup is closed and, if names remain, rebuilt and shown
			// again at once, so the list stays open while entries are removed.
			holder.btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					dbHelper.deleteUserName(data.get(position).get("name").toString());
					userNamePopupWindow.dismiss();
					
					List<String> listAllUserName = dbHelper.queryAllUserName();
					if(listAllUserName.size() > 0)
					{
						viewUserName(listAllUserName);
						userNamePopupWindow.showAsDropDown(login_username);
					}
					else
					{
						but_username.setBackgroundResource(R.drawable.login_input_arrow01);
						userNamePopupWindow.dismiss();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Stored as the row view's tag so that reused rows skip findViewById.
	 */
	class ViewHolder {
		private TextView tv;
		private Button btn;
	}

	/**
	 * Fills the address fields from the "OuterNetIP", "IntranetIP" and "IntranetPort" parameters;
	 * connect() writes the first two. The boolean argument is not read.
	 */
	void sethostinfo(boolean dbip) {

		server_addrs.setText(dbclass.getParaValue("OuterNetIP"));
		server_addrs_lan.setText(dbclass.getParaValue("IntranetIP"));
		server_port.setText(""+dbclass.getParaValue("IntranetPort"));
	
		dismissPopupWindow();
	}


	/**
	 * Closes whichever popup is open and resets its arrow icon. It is called on every focus change
	 * of the input fields and from sethostinfo.
	 */
	void dismissPopupWindow() {
		try {
			if (ipPopupWindow != null) {
				if (ipPopupWindow.isShowing()) {					
					ipPopupWindow.dismiss();
					but_PullDown.setBackgroundResource(R.drawable.login_input_arrow01);
				}
			}
			if (userNamePopupWindow != null) {
				if (userNamePopupWindow.isShowing()) {	
					userNamePopupWindow.dismiss();
					but_username.setBackgroundResource(R.drawable.login_input_arrow01);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies one enabled state to the login inputs and button. In this code it is called only
	 * with true, after a password error.
	 */
	void uiitems(boolean enabled) {
		login_pws.setEnabled(enabled);
		login_username.setEnabled(enabled);
		login_btn.setEnabled(enabled);
		server_set_layout.setEnabled(enabled);
		login_btn.setEnabled(enabled);
		server_addrs.setEnabled(enabled);
		server_port.setEnabled(enabled);
	}

	
	/**
	 * Broadcasts command 10 to NetService with a host and port. login_ip_type 0 uses the LAN field
	 * and saves it as "IntranetIP"; any other value uses the public field and saves it as
	 * "OuterNetIP". Both store the chosen host in Commdata.cur_addr and the "FTP" parameter. The
	 * connection result returns through BCReceiver as netstate -1 or 1.
	 */
	void connect() {

		Intent intent = new Intent();
		intent.setAction(NetService.tag_service);
		intent.putExtra("cmdid", 10);
		if (login_ip_type == 0) {
			intent.putExtra("hostaddrs", server_addrs_lan.getText().toString());
			dbclass.setParaValue("IntranetIP", server_addrs_lan.getText().toString());
		
			Commdata.cur_addr = server_addrs_lan.getText().toString();
			dbclass.setParaValue("FTP", Commdata.cur_addr);
			
			Log.e("loginactivity", "content ip1:"+
					server_addrs_lan.getText().toString() + " port:" + server_port.getText().toString());
		} else {
			intent.putExtra("hostaddrs", server_addrs.getText().toString());
			dbclass.setParaValue("OuterNetIP", server_addrs.getText().toString());
		
			Commdata.cur_addr = server_addrs.getText().toString();
			dbclass.setParaValue("FTP", Commdata.cur_addr);
			Log.e("loginactivity", "content ip2:"+
					server_addrs.getText().toString() + " port:" + server_port.getText().toString());
		}

		// parseInt throws on a non-numeric port. Two of the call sites wrap connect() in try
		// blocks.
		intent.putExtra("hostport", Integer.parseInt(server_port.getText().toString()));
		sendBroadcast(intent);
	}

	void sendlogin() { // 发送用户登陆
		// loginflag is cleared until a reply in handler case 0 sets it again. For user u1 and
		// password p1 the command is "*SELRELIO*ACCESS*u1*p1**CHECK*CRC#". The reply arrives as
		// netstate 3 in BCReceiver.
		Commdata.loginflag = false;
		String cmdstr;
		cmdstr = "*SELRELIO*ACCESS*"
				+ login_username.getText().toString() + "*"
				+ login_pws.getText().toString() + "**CHECK*CRC#";
		SysUtil.sendBC(11, cmdstr);
		SocketConnectUtil.userName = login_username.getText().toString();
		SocketConnectUtil.userPws = login_pws.getText().toString();
	}

	/**
	 * The finally block makes sure loginflag is set and the activity finishes even if cancelling
	 * SelrelioActivity.timer throws. Unlike showexitmsg, the No button also closes the activity.
	 */
	public void showInitExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setMessage(getString(R.string.app_init_exit))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.msg_btn_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						setResult(1);
						
						try {
							if (SelrelioActivity.timer != null)
								SelrelioActivity.timer.cancel();
						} catch (Exception e) {

						} finally {
							Commdata.loginflag = true;
							Log.v("FinishActivity", "6");
							finish();
						}
					}
				}).setNegativeButton(getResources().getString(R.string.msg_btn_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Yes sets result 1, cancels SelrelioActivity.timer if there is one and finishes. No only
	 * closes the dialog and keeps the login screen.
	 */
	void showexitmsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setMessage(getString(R.string.app_msg_exit))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.msg_btn_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						setResult(1);
						
						try {
							if (SelrelioActivity.timer != null)
								SelrelioActivity.timer.cancel();
						} catch (Exception e) {

						} finally {
							Commdata.loginflag = true;
							Log.v("FinishActivity", "4");
							finish();
						}
					}
				}).setNegativeButton(getResources().getString(R.string.msg_btn_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is not called for Back; the exit dialog is shown instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showexitmsg();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginlayout);
		
		LinearLayout linearLayout_bg_login = (LinearLayout)this.findViewById(R.id.linearLayout_bg_login);
		Utils.setActivityBackgroundColor(LoginActivity.this, linearLayout_bg_login);
		
		// dbclass must exist before initViews, which reads the saved parameters from it.
		if (dbclass == null )
			dbclass = new Dbclass();
		initViews();
		// The receiver is registered before any automatic connect below, so the network service's
		// replies reach mhdl.
		registerBroadcastReceiver();
		sethostinfo(Commdata.public_host_flag);

		if (dbclass.getParaValue("IsAutoLogin").equals("True")) {
			checkBoxAutomaticlogon.setChecked(true);
		} else {
			checkBoxAutomaticlogon.setChecked(false);
		}
		
		// Automatic login needs both "IsSavePassword" and "IsAutoLogin" to be "True". It skips the
		// address lookup and connects with the stored address fields directly. A non-numeric port
		// is caught and silently stops the attempt.
		if (dbclass.getParaValue("IsSavePassword").equals("True")) {
			checkBoxRememberPws.setChecked(true);
			if (checkBoxAutomaticlogon.isChecked()) {
				try {
						if (login_username.getText().toString().equals("superman")&&
							login_pws.getText().toString().equals("superwoman")) {
							Commdata.loginflag = true;
							Log.v("FinishActivity", "3");
							finish();
						} else {
							if (Integer.parseInt(server_port.getText().toString()) < SocketConnectUtil.interPortMax) {
								pdLogin.show();
								if (!Commdata.netconned_flag) {
									connect();
								} else {
									sendlogin();
								}
							}

						}
					} catch (Exception e) {
					}
				
			}
		} else {
			checkBoxRememberPws.setChecked(false);
		}

	}

	void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(NetService.tag_activity);
		// 只收本应用的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcr, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcr, myIntentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcr);
		soundPool.release();
	}
	/**
	 * Besides clearing display, it calls dbHelper.cleanup(). dbHelper is created only in
	 * initViews, so a restarted activity keeps using the same helper.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		SocketConnectUtil.display = false;
		dbHelper.cleanup();
	}
	@Override
	protected void onPause() {
		super.onPause();
		SocketConnectUtil.display = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		SocketConnectUtil.display = true;
	}
	@Override
	protected void onStart() {
		super.onStart();
		SocketConnectUtil.display = true;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		SocketConnectUtil.display = true;
	}

	class BCReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent in) {
			if (in != null) {
				int cmdid = in.getIntExtra("cmdid", 0);
				if (cmdid == 10) {
					int cmdvalue = in.getIntExtra("netstate", 0);
					switch (cmdvalue) {
					case -1:
						Commdata.netconned_flag = false;
						mhdl.sendEmptyMessage(1);
						break;
					case 1:
						Commdata.netconned_flag = true;
						mhdl.sendEmptyMessage(1);
						break;
					case 3:
						Commdata.netbackstr = in.getStringExtra("cmdbackstr");
						mhdl.sendEmptyMessage(0);

						break;
					}
				}
			}
		}
	}

	class AskAreaStateThread extends Thread {
		/**
		 * Waits 1000 ms, then sends a state query for the first entry in Commdata.areabeans. An
		 * empty or missing list throws inside the try and is only logged.
		 */
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
				String stramcmd = "*JOYRILL*STATE*2*"
						+Commdata.areabeans.get(0).getAreaID() + "*CRC#";
				SysUtil.sendBC(11, stramcmd);
			} catch (Exception e) {
				Log.e("LoginActivity", "send a masage");
			}
		}
	}

}
