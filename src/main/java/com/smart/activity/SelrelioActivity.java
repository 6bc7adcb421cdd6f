/*
 * Builds the main screen in code: two rows of menu buttons, one button per room and a scrolling
 * list of device rows. On creation it loads the database into Commdata, starts NetService and
 * opens LoginActivity for a result. When that result comes back, the first room is shown. setArea
 * builds each device's row by device type, and commands go out through SysUtil.sendBC. State
 * replies arrive in BCReceiver, which refreshes the current room's rows through
 * DeviceBean.ItemUpdate. A Timer asks for the current room's state every 30 seconds once the user
 * is logged in.
 */
package com.smart.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrelio.l.AreaBean;
import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.DeviceBean;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackageUtil;
import com.selrelio.tool.InstructionUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.smart.standard.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面：房间按钮、当前房间的设备行、各功能界面的按钮
 */
public class SelrelioActivity extends Activity {
	public static Timer timer;
	Uiclick uiclick = new Uiclick();
	BCReceiver bcr = new BCReceiver();
	LinearLayout areaLayout;
	LinearLayout deviceLayout;
	/**
	 * Index in Commdata.areabeans of the room on screen, read by askState and by the receiver.
	 */
	int curArea = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the other setup steps, so later code that reads Commdata.AppContext finds it.
		Commdata.AppContext = getApplicationContext();
		SysUtil sysUtil = new SysUtil();
		sysUtil.readSP();
		sysUtil.copydbfile();
		SocketConnectUtil.interAddrs = Commdata.public_host_addrs;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		BackageUtil.interfaceWidth = dm.widthPixels;
		BackageUtil.interfaceHeight = dm.heightPixels;
		// Example: a width of 1080 px gives 180.
		SelrelioUtil.mainImageHeightWidth = dm.widthPixels / 6;
		startService(new Intent(this, NetService.class));
		// Must run before the room-button loop below, which reads Commdata.areabeans.
		new Dbclass().selectAllData();
		uiclick.mainActivity = this;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(getResources().getColor(R.color.page_bg));
		LinearLayout menu = new LinearLayout(this);
		addMenuButton(menu, R.string.main_scene, SceneActivity.class);
		addMenuButton(menu, R.string.main_security, SecurityActivity.class);
		addMenuButton(menu, R.string.main_times, TimesActivity.class);
		addMenuButton(menu, R.string.main_setting, SettingActivity.class);
		HorizontalScrollView menuScroll = new HorizontalScrollView(this);
		menuScroll.addView(menu);
		root.addView(menuScroll);
		LinearLayout menu2 = new LinearLayout(this);
		addMenuButton(menu2, R.string.main_talkback, TalkBackActivity.class);
		addMenuButton(menu2, R.string.main_web, WebActivity.class);
		addMenuButton(menu2, R.string.main_water, WaterPurifier.class);
		root.addView(menu2);
		areaLayout = new LinearLayout(this);
		for (int i = 0; i < Commdata.areabeans.size(); i++) {
			Button b = new Button(this);
			// Each room button's id is 100 plus its index, so the third room's button has id 102.
			// Clicks go to the shared uiclick.
			b.setId(100 + i);
			b.setText(Commdata.areabeans.get(i).getAreaName());
			b.setOnClickListener(uiclick);
			areaLayout.addView(b);
		}
		HorizontalScrollView areaScroll = new HorizontalScrollView(this);
		areaScroll.addView(areaLayout);
		root.addView(areaScroll);
		deviceLayout = new LinearLayout(this);
		deviceLayout.setOrientation(LinearLayout.VERTICAL);
		ScrollView deviceScroll = new ScrollView(this);
		deviceScroll.addView(deviceLayout);
		root.addView(deviceScroll);
		setContentView(root);

		IntentFilter filter = new IntentFilter();
		filter.addAction(NetService.tag_activity);
		// Receives NetService.tag_activity broadcasts until onDestroy unregisters the receiver.
		registerReceiver(bcr, filter);

		// Request code 0. The login result is handled in onActivityResult.
		startActivityForResult(new Intent(this, LoginActivity.class), 0);
		// The guide shows when isFirstIn is true or not yet stored, since true is the default.
		if (getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isFirstIn", true)) {
			startActivity(new Intent(this, GuideActivity.class));
		}
		timer = new Timer();
		// The first run is after 30 s and then every 30 s. It runs on the Timer's own thread and
		// sends only while Commdata.loginflag is set.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (Commdata.loginflag) {
					askState();
				}
			}
		}, 30000, 30000);
	}

	/**
	 * screen is final so the click listener can open that activity.
	 */
	void addMenuButton(LinearLayout menu, int text, final Class<?> screen) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SelrelioActivity.this, screen));
			}
		});
		menu.addView(b);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 closes the main screen. Any other result shows the first room without
		// asking the host for its state.
		if (resultCode == 1) {
			finish();
		} else {
			setArea(0, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcr);
	}

	// 控件id：0、设备类型、设备号、动作，与Uiclick的解码一致
	static int controlId(int type, int device, int action) {
		return SysUtil.byteToInt2(new byte[] { 0, (byte) type, (byte) device, (byte) action });
	}

	void addControl(LinearLayout row, DeviceBean d, int action, int text) {
		Button b = new Button(this);
		// The type, device number and action are packed into the button id so the shared click
		// handler can tell the buttons apart.
		b.setId(controlId(d.getDeviceTypeID(), d.getDeviceID(), action));
		b.setText(text);
		b.setOnClickListener(uiclick);
		row.addView(b);
	}

	void askState() {
		// The bounds check skips the query when no rooms exist. Example: AreaID 3 sends
		// "*JOYRILL*STATE*2*3*CRC#" with code 11.
		if (curArea < Commdata.areabeans.size()) {
			SysUtil.sendBC(11, "*JOYRILL*STATE*2*" + Commdata.areabeans.get(curArea).getAreaID() + "*CRC#");
		}
	}

	/**
	 * 显示第index个房间的设备，flag为true时向主机查询该房间的状态
	 */
	public void setArea(int index, boolean flag) {
		// curArea is set before the bounds check, so an index past the end leaves an empty list
		// and makes askState send nothing.
		curArea = index;
		deviceLayout.removeAllViews();
		if (index >= Commdata.areabeans.size()) {
			return;
		}
		AreaBean area = Commdata.areabeans.get(index);
		for (final DeviceBean d : area.devicebeans) {
			LinearLayout row = new LinearLayout(this);
			// Links the device to its current row so ItemUpdate and the receiver can refresh it.
			// Devices of rooms not on screen keep the rows built last time.
			d.Itemll = row;
			ImageView iv = new ImageView(this);
			iv.setId(R.id.dt_imgview);
			iv.setImageResource(R.drawable.lamplight_off);
			row.addView(iv);
			TextView name = new TextView(this);
			name.setText(d.getDeviceName());
			name.setTextColor(0xFFFFFFFF);
			row.addView(name);
			// Device types not listed here get only the icon and the name.
			switch (d.getDeviceTypeID()) {
			case 1:
			case 4:
			case 7:
			case 10:
				addControl(row, d, 1, R.string.dev_on);
				addControl(row, d, 2, R.string.dev_off);
				break;
			case 3:
			case 9:
				addControl(row, d, 1, R.string.dev_open);
				addControl(row, d, 2, R.string.dev_close);
				addControl(row, d, 3, R.string.dev_stop);
				break;
			case 2:
				TextView level = new TextView(this);
				level.setId(R.id.dt2_txtview2);
				level.setTextColor(0xFFFFFFFF);
				row.addView(level);
				SeekBar sb = new SeekBar(this);
				sb.setId(controlId(2, d.getDeviceID(), 1));
				// Gives 17 positions, 0 to 16.
				sb.setMax(16);
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						int p = seekBar.getProgress();
						// 0 maps to "Dimmer_Min", 16 to "Dimmer_Max", and for example 8 to
						// "Dimmer_8".
						String fun = p == 0 ? "Dimmer_Min" : p == 16 ? "Dimmer_Max" : "Dimmer_" + p;
						String cmdstr = new Dbclass().BuildCmd(2, d.getDeviceID(), fun);
						// Skips sending when BuildCmd returned "" because the fun table has no
						// such name.
						if (cmdstr.length() > 1)
							SysUtil.sendBC(11, cmdstr);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}
				});
				row.addView(sb, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				break;
			case 6:
			case 41:
			case 42:
			case 43:
				Button ir = new Button(this);
				ir.setText(R.string.dev_remote);
				ir.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Stores the device in InstructionUtil before the remote screen opens.
						InstructionUtil.dtid = d.getDeviceTypeID();
						InstructionUtil.did = d.getDeviceID();
						startActivity(new Intent(SelrelioActivity.this, InstructionActivity.class));
					}
				});
				row.addView(ir);
				break;
			}
			deviceLayout.addView(row);
			// Called after the row is built and added, so the row's views exist when it runs.
			d.ItemUpdate();
		}
		if (flag) {
			askState();
		}
	}

	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only code 10 with netstate 3 is handled. Other broadcasts are ignored.
			if (intent.getIntExtra("cmdid", 0) == 10 && intent.getIntExtra("netstate", 0) == 3) {
				String str = intent.getStringExtra("cmdbackstr");
				if (str.startsWith("*SELRELIO*STATE*")) {
					// Rows are refreshed only when getItemstate returns true, only for the room on
					// screen, and only for devices that have a row.
					if (SysUtil.getItemstate(str) && curArea < Commdata.areabeans.size()) {
						for (DeviceBean d : Commdata.areabeans.get(curArea).devicebeans) {
							if (d.Itemll != null)
								d.ItemUpdate();
						}
					}
				} else if (str.equalsIgnoreCase("*JOYRILL*OK#")) {
					// An OK reply from the host triggers a fresh state query for the current room.
					askState();
				}
			}
		}
	}
}
