/*
 * Turns taps on the main screen's views into actions by decoding the view id. Ids from 100 to 199
 * switch mainActivity to area id % 100. Other ids up to 0x7f000000 are split into bytes naming a
 * device type, device number and action; Dbclass.BuildCmd turns these into a command, which
 * SysUtil.sendBC broadcasts. Two helpers read video settings from the configuration table.
 */
package com.smart.activity;

import android.view.View;

import com.selrelio.l.Dbclass;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.InstructionUtil;
import com.selrelio.tool.SelrelioUtil;

import java.util.ArrayList;
import java.util.List;

public class Uiclick implements View.OnClickListener
{
	Dbclass db;
	// 主UI句柄
	public SelrelioActivity mainActivity;

	@Override
	public void onClick(View v)
	{
		int vid = v.getId();

		Dbclass mdb = new Dbclass();
		String cmdstr = "";
		boolean cmdflg = false;

		// Ids above 0x7f000000 do nothing. For example, id 105 selects area 5 with the room-change
		// flag set.
		if (vid <= 0x7f000000)
		{
			// 100到199之间的都是房间Id
			if (vid >= 100 && vid < 200)
			{
				// 如果按钮是，切换房子
				SelrelioUtil.changingRoom = true;
				mainActivity.setArea(vid % 100, true);

			} else
			{
				// 字节1为设备类型，字节2为设备号，字节3为动作
				byte[] idbys = SysUtil.intToByteArray(vid);
				
				// Bytes 1, 2 and 3 of the array from SysUtil.intToByteArray give type, device and
				// action; Java bytes are signed, so a byte value of 128 or more arrives negative
				// and matches no case.
				int dtid = idbys[1];
				int did = idbys[2];
				int wid = idbys[3];
				switch (dtid)
				{
				// 所有的灯
				case 1:

					switch (wid)
					{
					case 1:
						cmdstr = mdb.BuildCmd(dtid, did, "Light_Open");
						cmdflg = true;
						break;
					case 2:
						cmdstr = mdb.BuildCmd(dtid, did, "Light_Close");
						cmdflg = true;
						break;
					}
					break;

				// 所有的插座
				case 4:
					switch (wid)
					{
					case 1:
						cmdstr = mdb.BuildCmd(dtid, did, "Socket_Open");
						cmdflg = true;
						break;
					case 2:
						cmdstr = mdb.BuildCmd(dtid, did, "Socket_Close");
						cmdflg = true;
						break;

					}
					break;
				// 所有的窗帘
				case 3:

					cmdstr += dtid + "*" + did + "*";
					switch (wid)
					{
					case 1:
						cmdstr = mdb.BuildCmd(dtid, did, "Curtain_Open");
						cmdflg = true;
						break;
					case 2:
						cmdstr = mdb.BuildCmd(dtid, did, "Curtain_Close");
						cmdflg = true;
						break;
					case 3:
						cmdstr = mdb.BuildCmd(dtid, did, "Curtain_Stop");
						cmdflg = true;
						break;

					}
					break;
				case 7:
					switch (wid)
					{
					case 1:
						cmdstr = mdb.BuildCmd(dtid, did, "light_open");
						cmdflg = true;
						break;
					case 2:
						cmdstr = mdb.BuildCmd(dtid, did, "light_close");
						cmdflg = true;
						break;
					}
					break;
				case 9:
					// 所有的窗帘
					
					cmdstr += dtid + "*" + did + "*";
					switch (wid)
					{
					case 1:
						cmdstr = mdb.BuildCmd(dtid, did, "Curtain_open");
						cmdflg = true;
						break;
					case 2:
						cmdstr = mdb.BuildCmd(dtid, did, "Curtain_close");
						cmdflg = true;
						break;
					case 3:
						cmdstr = mdb.BuildCmd(dtid, did, "Curtain_stop");
						cmdflg = true;
						break;
					}
					break;
				case 10:
					switch (wid)
					{
					case 1:
						cmdstr = mdb.BuildCmd(dtid, did, "Socket_open");
						cmdflg = true;
						break;
					case 2:
						cmdstr = mdb.BuildCmd(dtid, did, "Socket_off");
						cmdflg = true;
						break;
					}
					break;
				// 代码学习
				case 6:
					// Type 6 only records type and device for learning; cmdflg stays false, so
					// nothing is sent.
					InstructionUtil.dtid = dtid;
					InstructionUtil.did = did;
					break;
				}

				// A command is broadcast only when a known action matched and BuildCmd returned
				// more than one character.
				if (cmdflg)
				{
					if (cmdstr.length() > 1)
						SysUtil.sendBC(11, cmdstr);
				}

			}

		}
	}

	// 读取私有参数--视频
	List<String> readParametersPrivate(String ip)
	{

		// Returns two entries: the value stored under the given key, then the one under
		// "Camip1port". db is created on first use and opened only for these reads.
		List<String> paraValues = new ArrayList<String>();

		if (db == null)
		{
			db = new Dbclass();
		}

		// 把读出来的视频参数放入列表中
		db.openDatabase();
		paraValues.add(db.selectConfigureParameters(ip));

		paraValues.add(db.selectConfigureParameters("Camip1port"));
		db.closeDatabase();

		return paraValues;
	}

	// 读取公有数据库参数-视频
	List<String> readParametersPublic()
	{

		List<String> paraValues = new ArrayList<String>();
		if (db == null)
		{
			db = new Dbclass();
		}

		// 把读出来的视频参数放入列表中
		db.openDatabase();

		paraValues.add(db.selectConfigureParameters("Camip1port"));
		db.closeDatabase();
		return paraValues;

	}
}
