/*
 * Reads and writes the app's SQLite database through the single handle in db. Some methods open
 * and close the database around their own work, while others use the handle as it is and need
 * openDatabase called before and closeDatabase after. Query results are copied into static lists
 * in Commdata and the tool classes for the screens to use. Parameters are always bound through ?
 * placeholders, and numbers are passed as strings.
 */
package com.selrelio.l;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrelio.tool.InstructionUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.TimersUtil;

import java.util.ArrayList;

/**
 * 本地数据库 Commdata.dbpath + Commdata.dbname（由 raw/zjdata 释放）
 */
public class Dbclass {
	SQLiteDatabase db = null;

	/**
	 * Without a create flag, opening throws if the database file is not already at this path.
	 */
	public void openDatabase() {
		db = SQLiteDatabase.openDatabase(Commdata.dbpath + Commdata.dbname, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Resetting db to null makes a second close do nothing.
	 */
	public void closeDatabase() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	// 在已打开的数据库上查询，没有结果返回null
	String queryString(String sql, String... args) {
		Cursor cursor = db.rawQuery(sql, args);
		try {
			// Only the first column of the first row is read, and an empty result gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	// 打开数据库查询一次再关闭，没有结果返回""
	String queryOnce(String sql, String... args) {
		openDatabase();
		try {
			String value = queryString(sql, args);
			// Mapping no row to "" lets callers test the length instead of checking for null.
			return value == null ? "" : value;
		} finally {
			closeDatabase();
		}
	}

	public String selectConfigureParameters(String name) {
		// Needs an open database and returns null when no parameter has this name.
		return queryString("select Value from parameters where Name = ?", name);
	}

	public String getParaValue(String name) {
		openDatabase();
		try {
			return selectConfigureParameters(name);
		} finally {
			closeDatabase();
		}
	}

	public void setParaValue(String name, String value) {
		openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("Value", value);
			// update returns the number of rows it changed. If that is 0 the name is missing, so
			// Name is added and a new row is inserted. For example, setParaValue("IntranetPort",
			// "9000") on an empty table inserts (IntranetPort, 9000), and a second call only
			// updates that row.
			if (db.update("parameters", values, "Name = ?", new String[] { name }) == 0) {
				values.put("Name", name);
				db.insert("parameters", null, values);
			}
		} finally {
			closeDatabase();
		}
	}

	/**
	 * 设备状态值对应的功能名，如 "Light_Open"；没有对应返回""
	 */
	public String Cmd2Stats(int deviceId, int state) {
		// The device row is joined to fun on DeviceTypeID, so the name comes from the device's
		// type. For example, device 5 in state 1 gives the FunName whose FunValue is 1 for device
		// 5's type.
		return queryOnce("select f.FunName from fun f, device d where d.DeviceID = ?"
				+ " and f.DeviceTypeID = d.DeviceTypeID and f.FunValue = ?", "" + deviceId, "" + state);
	}

	/**
	 * 组成控制命令 *SELRELIO*COMMAND*类型*设备*值*CRC#；没有这个功能返回""
	 */
	public String BuildCmd(int typeId, int deviceId, String funName) {
		// Example: type 2, device 5 and a FunValue of 8 give "*SELRELIO*COMMAND*2*5*8*CRC#".
		String value = queryOnce("select FunValue from fun where DeviceTypeID = ? and FunName = ?",
				"" + typeId, funName);
		if (value.length() == 0) {
			return "";
		}
		return "*SELRELIO*COMMAND*" + typeId + "*" + deviceId + "*" + value + "*CRC#";
	}

	/**
	 * Needs an open database and returns null for an unknown device.
	 */
	public String getCommandsDeviceName(int deviceId) {
		return queryString("select DeviceName from device where DeviceID = ?", "" + deviceId);
	}

	public void selectCommandsAllData(int typeId, int deviceId) {
		// The list is replaced before filling, so the previous device's commands are dropped.
		InstructionUtil.listCommandsBeans = new ArrayList<CommandsBean>();
		// Needs an open database. Ordering by rowid keeps the commands in insertion order.
		Cursor c = db.rawQuery("select CommandTypeID, CommandDisplayName, CommandValue, ImgIco"
				+ " from commands where DeviceID = ? order by rowid", new String[] { "" + deviceId });
		while (c.moveToNext()) {
			CommandsBean cb = new CommandsBean();
			cb.CommandTypeID = c.getInt(0);
			cb.CommandDisplayName = c.getString(1);
			cb.CommandValue = c.getString(2);
			cb.ImgIco = c.getString(3);
			InstructionUtil.listCommandsBeans.add(cb);
		}
		c.close();
	}

	public void selectTimersAll() {
		// Needs an open database. Rows are appended to TimersUtil.timersBeansList without clearing
		// it first.
		Cursor c = db.rawQuery("select TimerID, TimerName, ImgIco from timers order by TimerID", null);
		while (c.moveToNext()) {
			TimersBean tb = new TimersBean();
			tb.Id = c.getInt(0);
			tb.Name = c.getString(1);
			tb.ImgIco = c.getString(2);
			TimersUtil.timersBeansList.add(tb);
		}
		c.close();
	}

	/**
	 * 启动时读入房间（含设备）、设备类型、功能、场景和探测器名称
	 */
	public void selectAllData() {
		// Every list below is created anew, so a second call replaces the data instead of adding
		// to it.
		openDatabase();
		Commdata.areabeans = new ArrayList<AreaBean>();
		Cursor c = db.rawQuery("select AreaID, AreaName from area order by AreaID", null);
		while (c.moveToNext()) {
			AreaBean ab = new AreaBean();
			ab.AreaID = c.getInt(0);
			ab.AreaName = c.getString(1);
			Commdata.areabeans.add(ab);
		}
		c.close();
		// One query per room. "Index" is quoted because INDEX is an SQL keyword.
		for (AreaBean ab : Commdata.areabeans) {
			c = db.rawQuery("select DeviceID, DeviceTypeID, DeviceName, DeviceDes, ImgIco, Enabled,"
					+ " \"Index\", State from device where AreaID = ? order by \"Index\"",
					new String[] { "" + ab.AreaID });
			while (c.moveToNext()) {
				DeviceBean d = new DeviceBean();
				d.DeviceID = c.getInt(0);
				d.DeviceTypeID = c.getInt(1);
				d.AreaID = ab.AreaID;
				d.DeviceName = c.getString(2);
				d.DeviceDes = c.getString(3);
				d.setImgIco(c.getString(4));
				d.Enabled = c.getInt(5);
				d.Index = c.getInt(6);
				d.State = c.getInt(7);
				d.setAreaName(ab.AreaName);
				ab.devicebeans.add(d);
			}
			c.close();
		}
		Commdata.devicetypebeans = new ArrayList<DevicetypeBean>();
		c = db.rawQuery("select DeviceTypeID, DeviceTypeName from devicetype", null);
		while (c.moveToNext()) {
			DevicetypeBean dt = new DevicetypeBean();
			dt.DeviceTypeID = c.getInt(0);
			dt.DeviceTypeName = c.getString(1);
			Commdata.devicetypebeans.add(dt);
		}
		c.close();
		Commdata.funbeans = new ArrayList<FunBean>();
		c = db.rawQuery("select DeviceTypeID, FunName, FunValue from fun", null);
		while (c.moveToNext()) {
			FunBean fb = new FunBean();
			fb.DeviceTypeID = c.getInt(0);
			fb.FunName = c.getString(1);
			// FunValue is read as an int here, while BuildCmd reads the same column as text.
			fb.FunValue = c.getInt(2);
			Commdata.funbeans.add(fb);
		}
		c.close();
		Commdata.scenebeans = new ArrayList<SceneBean>();
		c = db.rawQuery("select SceneID, SceneDisplayName, ImgIco from scene order by SceneID", null);
		while (c.moveToNext()) {
			SceneBean sb = new SceneBean();
			sb.SceneID = c.getInt(0);
			sb.Scenedisplayname = c.getString(1);
			sb.ImgIco = c.getString(2);
			Commdata.scenebeans.add(sb);
		}
		c.close();
		SelrelioUtil.allDetectorNames = new ArrayList<String>();
		c = db.rawQuery("select DetectorName from detector", null);
		while (c.moveToNext()) {
			SelrelioUtil.allDetectorNames.add(c.getString(0));
		}
		c.close();
		closeDatabase();
		// The counts are taken only after every list has been filled, so they match the list
		// sizes.
		Commdata.n_area = Commdata.areabeans.size();
		Commdata.n_devicetype = Commdata.devicetypebeans.size();
		Commdata.n_fun = Commdata.funbeans.size();
		Commdata.n_scene = Commdata.scenebeans.size();
	}
}
