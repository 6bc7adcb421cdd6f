/*
 * Shows ten status icons for a water purifier and fills them from the device's reply. onCreate
 * registers BCReceiver, binds the icons and broadcasts a "*JOYRILL*YANGZI*#" query. The receiver
 * copies a reply into Commdata.netbackstr and posts message 0. The handler then parses a state
 * number from the reply, and refreshDevice sets each icon's drawable level to 1 or 0 from one bit
 * of it.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.smart.standard.R;

public class WaterPurifier extends Activity {


	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image4;
	private ImageView image5;
	private ImageView image6;
	private ImageView image7;
	private ImageView image8;
	private ImageView image9;
	private ImageView image10;
	BCReceiver bcr = new BCReceiver();
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_purifier_layout);
		registerBroadcastReceiver();
		init();
		
		String strCmd = "*JOYRILL*YANGZI*#";
		SysUtil.sendBC(11, strCmd);

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A reply shaped like "*YANGZI*a:n;#" splits on '*' into three fields, the first
				// empty; the ";#" tail is stripped and n is parsed, while replies of any other
				// shape are ignored.
				String strContent = Commdata.netbackstr;
				String[] arrContent = strContent.split("\\*");
				if (arrContent.length == 3) {

					if (arrContent[1].equals("YANGZI")) {

						arrContent[2] = arrContent[2].replace(";#", "");
						String[] arrState = arrContent[2].split(":");

						if (arrState.length == 2 && arrState[0].length() > 0) {
							// Only the low 16 bits of the number are used: for 960 (0x03C0) data1
							// is 0x03 and data2 is 0xC0.
							int state = Integer.parseInt(arrState[1]);
							byte data1 = (byte) ((state >> 8) & 0xFF);
							byte data2 = (byte) (state & 0xFF);

							refreshDevice(data1, data2);
						}
					
					}
				}
			}
		}
	};
	
	void init() {

		image1 = (ImageView) findViewById(R.id.img_jsq1);
		image2 = (ImageView) findViewById(R.id.img_jsq2);
		image3 = (ImageView) findViewById(R.id.img_jsq3);
		image4 = (ImageView) findViewById(R.id.img_jsq4);
		image5 = (ImageView) findViewById(R.id.img_jsq5);
		image6 = (ImageView) findViewById(R.id.img_jsq6);
		image7 = (ImageView) findViewById(R.id.img_jsq7);
		image8 = (ImageView) findViewById(R.id.img_jsq8);
		image9 = (ImageView) findViewById(R.id.img_jsq9);
		image10 = (ImageView) findViewById(R.id.img_jsq10);
		Button btnReturn = (Button)findViewById(R.id.butReturn);
		
		btnReturn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				WaterPurifier.this.finish();
			}
			
		});

	}
	
	// 按位刷新十个状态图标：data1的8位和data2的高2位
	public void refreshDevice(byte data1, byte data2) {
		// Shifting left by i moves bit 7-i into bit 7, so d[0] is data1's top bit and d[7] its
		// lowest, while d[8] and d[9] are data2's top two bits. Sign extension only adds bits
		// above bit 7, which the & 0x80 drops. For data1 0x03 and data2 0xC0, icons 7, 8, 9 and 10
		// get level 1 and the rest level 0.
		int[] d = new int[10];
		
		for(int i = 0; i < 8; i++) {
			d[i] = ( data1 << i ) & 0x80;
		}

		d[8] = data2 & 0x80;
		d[9] = (data2 << 1) & 0x80;
		
		if(d[0] != 0) {
			image1.getDrawable().setLevel(1);
		} else {
			image1.getDrawable().setLevel(0);
		}
		
		if(d[1] != 0) {
			image2.getDrawable().setLevel(1);
		} else {
			image2.getDrawable().setLevel(0);
		}
		
		if(d[2] != 0) {
			image3.getDrawable().setLevel(1);
		} else {
			image3.getDrawable().setLevel(0);
		}
		
		
		if(d[3] != 0) {
			image4.getDrawable().setLevel(1);
		} else {
			image4.getDrawable().setLevel(0);
		}
		
		
		if (d[4] != 0) {
			image5.getDrawable().setLevel(1);
		} else {
			image5.getDrawable().setLevel(0);
		}
		
		
		if (d[5] != 0) {
			image6.getDrawable().setLevel(1);
		} else {
			image6.getDrawable().setLevel(0);
		}
		

		if (d[6] != 0) {
			image7.getDrawable().setLevel(1);
		} else {
			image7.getDrawable().setLevel(0);
		}
		
		if (d[7] != 0) {
			image8.getDrawable().setLevel(1);
		} else {
			image8.getDrawable().setLevel(0);
		}
		
		

		if (d[8] != 0) {
			image9.getDrawable().setLevel(1);
		} else {
			image9.getDrawable().setLevel(0);
		}
		
		
		if(d[9] != 0 ) {
			image10.getDrawable().setLevel(1);
		} else {
			image10.getDrawable().setLevel(0);
		}
		
	}

	public void registerBroadcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();

		// Listens on NetService.tag_activity; the receiver is removed again in onDestroy.
		myIntentFilter.addAction(NetService.tag_activity);

		// 注册广播
		registerReceiver(bcr, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcr);
	}

	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only cmdid 10 is handled. State 3 stores the reply in the shared
				// Commdata.netbackstr before posting message 0, and message 1 from states 1 and -1
				// matches no case in handler.
				if (intent.getIntExtra("cmdid", 0) == 10) {
					switch (intent.getIntExtra("netstate", 0)) {
					case 0:
						break;
					case 1:
						Commdata.netconned_flag = true;
						handler.sendEmptyMessage(1);

						break;
					case -1:
						Commdata.netconned_flag = false;

						handler.sendEmptyMessage(1);
						break;
					case 2:
						break;
					case 3:
						Commdata.netbackstr = intent.getStringExtra("cmdbackstr");
						handler.sendEmptyMessage(0);
						break;

					}
				}
			}
		}
	}

}
