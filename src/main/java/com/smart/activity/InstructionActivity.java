/*
 * Builds a control screen for the device chosen in InstructionUtil (dtid, did) and sends its
 * commands. onCreate reads the device name and command data from the local database, then walks
 * InstructionUtil.listCommandsBeans. Depending on dtid and the command's type ID, each command is
 * either bound to one of the fixed keypad views or given a new button in a four-column grid. Every
 * command's view gets ID 20000 plus its list index, which onClick maps back to build and broadcast
 * the command string. A broadcast receiver passes network replies to mhdl, which shows a send
 * toast or a one-time security dialog.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelio.l.AreaBean;
import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackageTransformationPXORDP;
import com.selrelio.tool.BackageUtil;
import com.selrelio.tool.DensityUtil;
import com.selrelio.tool.FileAssets;
import com.selrelio.tool.InstructionUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.selrelio.tool.Utils;
import com.smart.standard.R;

import java.io.IOException;
import java.io.InputStream;

public class InstructionActivity extends Activity implements View.OnClickListener {
	TableLayout tableLayout_instruction = null;
	TableRow tableRowInstruction = null;
	Button buttonInstruction = null;
	/**
	 * Next view ID to hand out. It is raised once per command, whether the command is bound to the
	 * keypad or not, so the view for list index i carries ID 20000 + i, which onClick relies on.
	 */
	int setButtonInstructionID = 20000;// 第一个按钮id
	int setMumberCirculation = 0;
	LinearLayout linearLayout = null;
	TextView instructionlayot_text = null;// 标题栏文字
	Button btn_center, btn_up, btn_down, btn_left, btn_right, btn_Standby;
	ImageView img_Mute, img_Close;

	// 瞬间变温
	SeekBar sb_Temp;
	TextView tvTemp;
	AreaBean areaBean = null;
	Dbclass dbclass = null;
	Button insertReturn = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructionlayout);
		// SocketConnectUtil.display is set true here and in onRestart, onStart and onResume, and
		// false in onPause, onStop and onDestroy.
		SocketConnectUtil.display = true;
		// Registered here and unregistered in onDestroy; both calls use the same bcr instance and
		// must stay paired.
		registerReceiver(bcr, new IntentFilter(NetService.tag_activity));
		dbclass = new Dbclass();
		// The database is opened only around the two reads below and is closed before any view is
		// built.
		dbclass.openDatabase();// 打开本地数据库
		String instructionName = dbclass.getCommandsDeviceName(InstructionUtil.did); // 得到设备名称
		dbclass.selectCommandsAllData(InstructionUtil.dtid, InstructionUtil.did);
		dbclass.closeDatabase();
		tableLayout_instruction = (TableLayout) findViewById(R.id.tableLayout_instruction);
		// 获取标题区域
		instructionlayot_text = (TextView) findViewById(R.id.instructionlayot_text);
		// 设置标题文字
		instructionlayot_text.setText(instructionName);
		// 页面按钮
		btn_center = (Button) findViewById(R.id.btn_center);
		btn_up = (Button) findViewById(R.id.btn_up);
		btn_down = (Button) findViewById(R.id.btn_down);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		img_Mute = (ImageView) findViewById(R.id.img_Mute);
		btn_Standby = (Button) findViewById(R.id.btn_Standby);
		img_Close = (ImageView) findViewById(R.id.img_Close);
		// 生成指令按钮
		try {
			Log.e("intruction", "InstructionUtil.listCommandsBeans.size():"
					+ InstructionUtil.listCommandsBeans.size());
			String appPackageName = "";
			PackageManager pmManager = getPackageManager();
			PackageInfo packageInfo = pmManager
					.getPackageInfo(getPackageName(), 0);
			appPackageName = packageInfo.packageName;

			// When the package name contains "smart.gaovison", some arrow keys use fixed asset
			// icons such as btn_up.png instead of the command's own icon.
			boolean isGV = false;
			if (appPackageName.indexOf("smart.gaovison") > -1)
				isGV = true;

			// n counts grid buttons only, so commands bound to the keypad take no grid column; m =
			// n % 4 is the column the next grid button would fill.
			int n = 0;
			int numberWidth = 70;
			int deleteWidth = BackageTransformationPXORDP.dip2px(26);
			// Minimum width of each grid cell: a quarter of the interface width after removing a
			// 26 dp margin. For example, (720 - 52) / 4 = 167 px if the margin converts to 52 px.
			int layoutWidth = (BackageUtil.interfaceWidth - deleteWidth) / 4;
			for (int i = 0; i < InstructionUtil.listCommandsBeans.size(); i++) {
				int m = n % 4;
				// a row left empty by a keypad command takes the next grid button
				if (m == 0 && (tableRowInstruction == null || tableRowInstruction.getChildCount() > 0)) {
					// Example: four grid buttons fill a row. A fifth command bound to the keypad
					// opens a new row at m == 0 that stays empty, and the next grid command reuses
					// that row instead of adding another.
					tableRowInstruction = new TableRow(this);
					// The first row is created at i == 0 because the row is still null then, so
					// only that row lacks the 10 px top gap.
					if (i != 0) {
						tableRowInstruction.setPadding(0, 10, 0, 0);
					}
					tableLayout_instruction.addView(tableRowInstruction);
				}
				// Becomes true once the command is bound to a fixed keypad view; such commands
				// skip the grid and do not advance n.
				Boolean isHeader = false;
				int commandTypeId = InstructionUtil.listCommandsBeans.get(i)
						.getCommandTypeID();
				String strIcon = InstructionUtil.listCommandsBeans.get(i)
						.getImgIco();
				// Only device types 41, 43 and 42 map command type IDs onto keypad views. Any
				// other device type, or an unmatched type ID, falls through to a grid button.
				if (InstructionUtil.dtid == 41) {
					if (commandTypeId == 30) {
						isHeader = true;
						if (isGV)
							setCommandButton(btn_up, "btn_up.png",
									setButtonInstructionID);
						else
							setCommandButton(btn_up, strIcon,
									setButtonInstructionID);
					} else if (commandTypeId == 31) {
						isHeader = true;
						if (isGV)
							setCommandButton(btn_down, "btn_down.png",
									setButtonInstructionID);
						else
							setCommandButton(btn_down, strIcon,
									setButtonInstructionID);
					} else if (commandTypeId == 32) {
						isHeader = true;
						setCommandButton(btn_right, strIcon,
								setButtonInstructionID);

					} else if (commandTypeId == 33) {
						isHeader = true;
						setCommandButton(btn_left, strIcon,
								setButtonInstructionID);

					} else if (commandTypeId == 34) {
						isHeader = true;
						setCommandButton(btn_center, strIcon,
								setButtonInstructionID);

					} else if (commandTypeId == 37) {
						isHeader = true;
						setCommandImage(img_Mute, strIcon,
								setButtonInstructionID);
						// The mute image and standby button are made visible only on the paths
						// that bind a command to them; the other keypad views keep the visibility
						// set in the layout.
						img_Mute.setVisibility(View.VISIBLE);

					} else if (commandTypeId == 38) {
						isHeader = true;
						setCommandButton(btn_Standby, strIcon,
								setButtonInstructionID);
						btn_Standby.setVisibility(View.VISIBLE);

					}
				} else if (InstructionUtil.dtid == 43) {
					if (commandTypeId == 71) {
						isHeader = true;
						setCommandButton(btn_center, strIcon,
								setButtonInstructionID);
					} else if (commandTypeId == 72) {
						isHeader = true;
						setCommandImage(img_Mute, strIcon,
								setButtonInstructionID);
						img_Mute.setVisibility(View.VISIBLE);
					} else if (commandTypeId == 73) {
						isHeader = true;
						setCommandButton(btn_Standby, strIcon,
								setButtonInstructionID);
						btn_Standby.setVisibility(View.VISIBLE);
					} else if (commandTypeId == 74) {
						isHeader = true;
						if (isGV)
							setCommandButton(btn_left, "btn_left.png",
									setButtonInstructionID);
						else
							setCommandButton(btn_left, strIcon,
									setButtonInstructionID);
					} else if (commandTypeId == 75) {
						isHeader = true;
						if (isGV)
							setCommandButton(btn_right, "btn_right.png",
									setButtonInstructionID);
						else
							setCommandButton(btn_right, strIcon,
									setButtonInstructionID);
					} else if (commandTypeId == 76) {
						isHeader = true;
						if (isGV)
							setCommandButton(btn_up, "btn_up.png",
									setButtonInstructionID);
						else
							setCommandButton(btn_up, strIcon,
									setButtonInstructionID);
					} else if (commandTypeId == 77) {
						isHeader = true;
						if (isGV)
							setCommandButton(btn_down, "btn_down.png",
									setButtonInstructionID);
						else
							setCommandButton(btn_down, strIcon,
									setButtonInstructionID);
					}

				} else if (InstructionUtil.dtid == 42) {
					if (commandTypeId == 50) {
						isHeader = true;
						setCommandImage(img_Mute, strIcon,
								setButtonInstructionID);
						img_Mute.setVisibility(View.VISIBLE);

					} else if (commandTypeId == 51) {
						isHeader = true;
						setCommandImage(img_Close, strIcon,
								setButtonInstructionID);
						img_Close.setVisibility(View.VISIBLE);
					} else if (commandTypeId == 54) {
						isHeader = true;
						setCommandButton(btn_down, strIcon,
								setButtonInstructionID);
					} else if (commandTypeId == 55) {
						isHeader = true;
						setCommandButton(btn_up, strIcon,
								setButtonInstructionID);
					} else if (commandTypeId == 56) {
						isHeader = true;
						setCommandButton(btn_left, strIcon,
								setButtonInstructionID);
					} else if (commandTypeId == 57) {
						isHeader = true;
						setCommandButton(btn_right, strIcon,
								setButtonInstructionID);
					} else if (commandTypeId == 58) {
						isHeader = true;
						setCommandButton(btn_center, strIcon,
								setButtonInstructionID);
					}
				}

				if (!isHeader) {
					// Grid button: white 12 sp single-line text, the shared key background, a
					// fixed 70 x 36 dp size, centred in a wrapper at least layoutWidth wide.
					linearLayout = new LinearLayout(this);
					linearLayout.setMinimumWidth(layoutWidth);
					linearLayout.setGravity(Gravity.CENTER);
					buttonInstruction = new Button(this);

					buttonInstruction.setTextColor(Color.WHITE);
					buttonInstruction.setTextSize(12);
					// 指令按钮背景
					Utils.setNewSelector(buttonInstruction, getResources()
							.getDrawable(R.drawable.btn_controller_key_bg));
					// 设置按钮id
					buttonInstruction.setId(setButtonInstructionID);
					// 为按钮设置名字
					buttonInstruction.setText(InstructionUtil.listCommandsBeans
							.get(i).getCommandDisplayName());
					buttonInstruction.setSingleLine();
					// 添加按钮监听
					buttonInstruction.setOnClickListener(this);
					linearLayout.addView(buttonInstruction);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							DensityUtil.dip2px(this, numberWidth),
							DensityUtil.dip2px(this, 36));

					buttonInstruction.setLayoutParams(param);
					// tableRowInstruction is non-null here, since the first pass of the loop (i ==
					// 0, m == 0) created it.
					tableRowInstruction.addView(linearLayout);
					n++;// 游标+1
				}
				// Raised for every command, so keypad and grid views alike follow the 20000 + i
				// scheme.
				setButtonInstructionID++;// 按钮依序+1
				Log.e("instructionActivity_id", "isHeader:" + isHeader
						+ " InstructionUtil.dtid:" + InstructionUtil.dtid
						+ " CommandTypeID:"
						+ commandTypeId
						+ " Name:"
						+ InstructionUtil.listCommandsBeans.get(i)
								.getCommandDisplayName());
			}
		} catch (Exception e) {
		}
		// The catch above is empty, so an exception in the loop leaves the remaining commands
		// without views, but the slider and return button below are still set up.
		tvTemp = (TextView) findViewById(R.id.tvTemp);
		sb_Temp = (SeekBar) findViewById(R.id.sb_Temp);

		sb_Temp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// The label and the sent command change only when a drag ends; onProgressChanged does
			// nothing.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.e("InstructionActivity", "seekBar");
				// The command value is progress + 10 and the label shows that value + 6. For
				// example, progress 8 sends 18 and displays 24℃.
				int np = seekBar.getProgress() + 10;
				String cmdstr = "*SELRELIO*COMMAND*" + InstructionUtil.dtid
						+ "*" + InstructionUtil.did + "*" + np + "*CRC#";
				SysUtil.sendBC(11, cmdstr);
				np += 6;
				tvTemp.setText(np + "℃");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		// The slider and temperature label stay visible only for device type 42.
		if (InstructionUtil.dtid != 42) {
			tvTemp.setVisibility(View.GONE);
			sb_Temp.setVisibility(View.GONE);
		}
		insertReturn = (Button) findViewById(R.id.insertReturn);
		insertReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InstructionActivity.this.finish();
			}
		});
	}

	// 发送按钮对应的指令
	@Override
	public void onClick(View v) {
		// Linear scan in which the clicked view's ID minus 20000 gives the command index. If two
		// commands were bound to the same keypad view, the later binding overwrote its ID. For
		// example, with type 30 at index 2 and again at index 5, btn_up carries 20005 and sends
		// the command at index 5. An ID outside 20000 to 20000 + size - 1 sends nothing.
		for (int i = 0; i < InstructionUtil.listCommandsBeans.size(); i++) {
			if (v.getId() == i + 20000) {
				// Command format: *SELRELIO*COMMAND*type*device*value*CRC#.
				String cmdstr = "*SELRELIO*COMMAND*" + InstructionUtil.dtid
						+ "*" + InstructionUtil.did + "*"
						+ InstructionUtil.listCommandsBeans.get(i).getCommandValue()
						+ "*CRC#";
				// Broadcast with code 11, the same code the slider uses.
				SysUtil.sendBC(11, cmdstr);
				break;
			}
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
		// The flag is false from pause until the next resume.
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
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(bcr);
	}

	// 当点击返回键时
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finish() the event is still passed to super, and super's result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InstructionActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created during field initialisation, so it runs its messages on the looper of the thread
	 * that constructs the activity. Message 0 handles a received reply; message 1 handles
	 * connection changes.
	 */
	Handler mhdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Replies are handled only while SocketConnectUtil.socketSingle is true.
				if (SocketConnectUtil.socketSingle) {
					// A case-insensitive match of the acknowledgement string shows the
					// send-success toast.
					if (Commdata.netbackstr.equalsIgnoreCase("*JOYRILL*OK#")) {
						Toast.makeText(Commdata.AppContext,
								getString(R.string.sendsuccess), Commdata.ToastTime).show();
					}
					for (int i = 0; i < SelrelioUtil
							.allDetectorNames.size(); i++) {
						// A reply equal to securityString + a detector name + "#" triggers the
						// warning. This match uses equals, so case matters here, unlike the
						// acknowledgement check.
						if (Commdata.netbackstr.equals(SocketConnectUtil.securityString
								+ SelrelioUtil.allDetectorNames.get(i)
								+ "#")) {
							// webboolean is cleared before the dialog is built and is never set
							// back, so each instance shows the dialog at most once; later matching
							// replies do nothing.
							if (webboolean) {
								webboolean = false;
								// 弹出提示框
								new AlertDialog.Builder(InstructionActivity.this)
										.setTitle(
												getString(R.string.securitywarning))
										.setPositiveButton(
												getString(R.string.securityonweb),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 点击确定按钮时
														Intent intent = new Intent(
																InstructionActivity.this,
																WebActivity.class);
														// The positive button opens WebActivity and closes
														// this screen; the negative button has no listener
														// and only dismisses the dialog.
														startActivity(intent);
														InstructionActivity.this
																.finish();
													}
												})
										.setNegativeButton(
												getString(R.string.securityoff),
												null).create().show();
								// Leaves the detector loop after the dialog is shown.
								break;
							}
						}
					}
				}
				break;
			// Connection changes post 1, which does nothing here; the receiver has already updated
			// Commdata.netconned_flag.
			case 1:
				break;
			default:
				break;
			}
		}
	};
	boolean webboolean = true;
	BCReceiver bcr = new BCReceiver();

	// 广播接收对象
	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only cmdid 10 is handled. Its netstate values 1 and -1 set
				// Commdata.netconned_flag, and 3 carries the reply text in cmdbackstr.
				int cmdid = intent.getIntExtra("cmdid", 0);
				if (cmdid == 10) {
					int flag = intent.getIntExtra("netstate", 0);
					switch (flag) {
					case 1:
						// 连接成功
						Commdata.netconned_flag = true;
						mhdl.sendEmptyMessage(1);
						break;
					case -1:
						// 连接断开
						Commdata.netconned_flag = false;
						mhdl.sendEmptyMessage(1);
						break;
					case 3:
						// 网络数据收到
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
	 * Opens the named asset and decodes it as a Drawable; an IOException is printed and null is
	 * returned.
	 */
	public Drawable getDrawableFromAssets(Context context, String imageFileName) {
		Drawable result = null;
		AssetManager assets = context.getAssets();
		try {
			InputStream is = assets.open(imageFileName);
			result = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null icon name returns null without touching the assets; otherwise the name is resolved
	 * under FileAssets.path.
	 */
	private Drawable getIconDrawable(String iconCommand) {
		Log.e("getIconDrawable", "iconCommand:" + iconCommand);
		Drawable draw = null;
		if (iconCommand != null) {
			draw = getDrawableFromAssets(this, FileAssets.path + iconCommand);
		}

		return draw;
	}

	/**
	 * Binds a command to a keypad button: its icon becomes the selector background, and the button
	 * takes the command's ID and this activity as its click listener.
	 */
	@SuppressLint("NewApi")
	private void setCommandButton(Button btn, String icon, int id) {
		Utils.setNewSelector(btn, getIconDrawable(icon));
		btn.setId(id);
		btn.setOnClickListener(this);
	}

	/**
	 * Keypad image variant: the icon is the image content and the shared key background is the
	 * selector, with the same ID and listener binding as setCommandButton.
	 */
	public void setCommandImage(ImageView imgV, String icon, int id) {
		imgV.setImageDrawable(getIconDrawable(icon));
		Utils.setNewSelector(imgV, getResources().getDrawable(
				R.drawable.btn_controller_key_bg));
		imgV.setId(id);
		imgV.setOnClickListener(this);
	}
}
