/*
 * Models one controllable device shown as a row in a list: its ids, area, name, description, icon
 * file name, enabled flag, position and numeric state, plus the row layout that displays it. State
 * is set from outside, for example by SysUtil.setItemstate. ItemUpdate then turns it into a status
 * string through Dbclass.Cmd2Stats and redraws the row's image, and for type 2 also a seek bar and
 * a level label. Itemll must point at the row view before ItemUpdate is called.
 */
package com.selrelio.l;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smart.standard.R;

public class DeviceBean {
	int DeviceID;
	int DeviceTypeID;
	int AreaID;
	String DeviceName;
	private String areaName;
	String DeviceDes;
	private String imgIco;
	int Enabled;
	int Index;
	/**
	 * Raw state number; it is shown only after Dbclass.Cmd2Stats has turned it into a status
	 * string.
	 */
	int State;
	/**
	 * Row view that ItemUpdate searches for its child views; if it is still null, ItemUpdate
	 * throws.
	 */
	public LinearLayout Itemll;

	public int getAreaID() {
		return AreaID;
	}

	public void setAreaID(int areaID) {
		AreaID = areaID;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public int getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(int DeviceID) {
		this.DeviceID = DeviceID;
	}

	public void setDeviceName(String DeviceName) {
		this.DeviceName = DeviceName;
	}

	public int getDeviceTypeID() {
		return DeviceTypeID;
	}

	public void setDeviceTypeID(int DeviceTypeID) {
		this.DeviceTypeID = DeviceTypeID;

	}

	public String getDeviceDes() {
		return DeviceDes;
	}

	public void setDeviceDes(String DeviceDes) {
		this.DeviceDes = DeviceDes;
	}

	public int getEnabled() {
		return Enabled;
	}

	public void setEnabled(int Enabled) {
		this.Enabled = Enabled;
	}

	public int getIndex() {
		return Index;
	}

	public void setIndex(int Index) {
		this.Index = Index;
	}

	public int getState() {
		return State;
	}

	public void setState(int State) {
		this.State = State;
	}

	public void ItemUpdate() {
		Dbclass mdb = new Dbclass();

		// Every branch compares this string with equalsIgnoreCase, so a null result throws
		// NullPointerException.
		String sts = mdb.Cmd2Stats(DeviceID, State);
		ImageView iv = (ImageView) Itemll.findViewById(R.id.dt_imgview);
		// Types 1 to 4 are handled; any other type leaves the row as it is.
		switch (DeviceTypeID) {
		case 1:
			// Any status other than the open one, including an unknown one, shows the off image.
			if (sts.equalsIgnoreCase("Light_Open")) {
				iv.setImageResource(R.drawable.lamplight_on);
			} else {
				iv.setImageResource(R.drawable.lamplight_off);
			}
			break;
		case 2:
			TextView tv = (TextView) Itemll.findViewById(R.id.dt2_txtview2);
			// the seek bar's view id is built from the device type and device id
			byte[] ncmd = new byte[4];
			byte[] t1 = SysUtil.intToByteArray(DeviceTypeID);
			byte[] t2 = SysUtil.intToByteArray(DeviceID);
			ncmd[0] = 0;
			ncmd[1] = t1[3];
			ncmd[2] = t2[3];
			ncmd[3] = 1;
			// Example: DeviceTypeID 2 and DeviceID 5 give bytes 0,2,5,1, which read big-endian as
			// 0x00020501 = 132353. Only the low byte of each id is kept, so ids 5 and 261 give the
			// same view id.
			int tmp = SysUtil.byteToInt2(ncmd);
			SeekBar sb = (SeekBar) Itemll.findViewById(tmp);
			// Levels run from 0 for Dimmer_Min, which alone shows the off image, through Dimmer_1
			// to Dimmer_15, up to 16 for Dimmer_Max.
			sb.setMax(16);
			// The ifs are independent and at most one matches; a status matching none leaves
			// progress, image and label unchanged.
			if (sts.equalsIgnoreCase("Dimmer_1")) {
				sb.setProgress(1);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("1");
			}
			if (sts.equalsIgnoreCase("Dimmer_2")) {
				sb.setProgress(2);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("2");
			}
			if (sts.equalsIgnoreCase("Dimmer_3")) {
				sb.setProgress(3);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("3");
			}
			if (sts.equalsIgnoreCase("Dimmer_4")) {
				sb.setProgress(4);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("4");
			}
			if (sts.equalsIgnoreCase("Dimmer_5")) {
				sb.setProgress(5);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("5");
			}
			if (sts.equalsIgnoreCase("Dimmer_6")) {
				sb.setProgress(6);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("6");
			}
			if (sts.equalsIgnoreCase("Dimmer_7")) {
				sb.setProgress(7);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("7");
			}
			if (sts.equalsIgnoreCase("Dimmer_8")) {
				sb.setProgress(8);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("8");
			}
			if (sts.equalsIgnoreCase("Dimmer_9")) {
				sb.setProgress(9);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("9");
			}
			if (sts.equalsIgnoreCase("Dimmer_10")) {
				sb.setProgress(10);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("10");
			}
			if (sts.equalsIgnoreCase("Dimmer_11")) {
				sb.setProgress(11);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("11");
			}
			if (sts.equalsIgnoreCase("Dimmer_12")) {
				sb.setProgress(12);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("12");
			}
			if (sts.equalsIgnoreCase("Dimmer_13")) {
				sb.setProgress(13);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("13");
			}
			if (sts.equalsIgnoreCase("Dimmer_14")) {
				sb.setProgress(14);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("14");
			}
			if (sts.equalsIgnoreCase("Dimmer_15")) {
				sb.setProgress(15);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("15");
			}
			if (sts.equalsIgnoreCase("Dimmer_Min")) {
				sb.setProgress(0);
				iv.setImageResource(R.drawable.lamplight_off);
				tv.setText("0");
			}
			if (sts.equalsIgnoreCase("Dimmer_Max")) {
				sb.setProgress(16);
				iv.setImageResource(R.drawable.lamplight_on);
				tv.setText("16");
			}
			break;
		case 3:
			// An unrecognised curtain status keeps the previous image.
			if (sts.equalsIgnoreCase("Curtain_Open")) {
				iv.setImageResource(R.drawable.curtain_open);
			}
			if (sts.equalsIgnoreCase("Curtain_Close")) {
				iv.setImageResource(R.drawable.curtain_close);
			}
			if (sts.equalsIgnoreCase("Curtain_Stop")) {
				iv.setImageResource(R.drawable.curtain_stop);
			}
			break;
		case 4:
			if (sts.equalsIgnoreCase("Socket_Open")) {
				iv.setImageResource(R.drawable.socket_on);
			} else {
				iv.setImageResource(R.drawable.socket_off);
			}

			break;
		}
	}
	
	public String getImgIco() {
		return imgIco;
	}

	public void setImgIco(String imgIco) {
		// A null icon is stored as an empty string. Only the part after the last slash is kept, so
		// "icons/lamp.png" becomes "lamp.png" and "lamp.png" stays as is. Because split drops
		// trailing empty parts, "icons/" splits to one element and is stored unchanged.
		if(imgIco == null){
			imgIco = "";
		}
		String [] arrImgIco = imgIco.split("/");
		if(arrImgIco.length > 1){
			this.imgIco = arrImgIco[arrImgIco.length-1];
		}else{
			this.imgIco = imgIco;
		}
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
