/*
 * Stores remembered server addresses and user login records in the SQLite database logip.db, using
 * three tables: internet addresses, LAN addresses and users. The constructor opens a writable
 * handle at once, every other method works through that one handle, and cleanup closes it for
 * good. Insert methods first read the whole table to skip duplicates, and the user insert becomes
 * an update when the name already exists. Column names come from logIpUtil constants.
 */
package com.selrelio.l;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selrelio.tool.UserPws;
import com.selrelio.tool.logIpUtil;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {

	// 数据库名
	public static final String DB_NAME = "logip.db";
	// 智行者ip表名
	public static final String IP_INTENT_TABLE_NAME = "ip_intent_table";
	// 局域网ip表名
	public static final String IP_LAN_TABLE_NAME = "ip_lan_table";
	public static final String USER_TABLE_NAME = "user_name";//用户名表
	// 数据库版本
	public static final int DB_VERSION = 4;
	//智行者ip字段名
	public static final String ipName = logIpUtil.intentIP;
	
	/**
	 * Becomes null after cleanup, and the query methods then return empty results.
	 */
	private SQLiteDatabase db;
	private DBOpenHelper dbOpenHelper;

	public DBHelper(Context context) {
		// Opening the database runs onUpgrade if the stored schema version is below DB_VERSION, or
		// onCreate if no file exists yet.
		dbOpenHelper = new DBOpenHelper(context, DB_NAME, null, DB_VERSION);
		establishDB();
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs once, when the database file does not yet exist. Each table gets an integer _id
			// primary key, which SQLite fills in when an insert leaves it out.
			db.execSQL("create table " + IP_INTENT_TABLE_NAME + " ("
					+ "_id integer primary key," + logIpUtil.intentIP + " text)");
			db.execSQL("create table " + IP_LAN_TABLE_NAME + " ("
					+ "_id integer primary key," + logIpUtil.lanIP + " text)");
			//user表
			db.execSQL("create table " + USER_TABLE_NAME + " ("
					+ "_id integer primary key,"
					+ logIpUtil.imei+" text,"
					+ logIpUtil.userName + " text,"
					+ logIpUtil.userPws + " text,"
					+ logIpUtil.userissaved + " INTEGER)");
			
			// Each table starts with one seeded row whose _id is 1.
			db.execSQL("insert into "+ IP_INTENT_TABLE_NAME +" values(1,'home-server.example') ");
			db.execSQL("insert into "+ IP_LAN_TABLE_NAME +" values(1,'192.168.1.66') ");
			db.execSQL("insert into "+ USER_TABLE_NAME +" values(1,'13904'," +"'superman'," +"'',"
					+0
					+") "); // 不保存密码
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the internet address table is dropped and rebuilt. Its rows, including the
			// seeded one, are gone after an upgrade and are not seeded again, while the LAN and
			// user tables keep their data.
			db.execSQL("DROP TABLE IF EXISTS " + IP_INTENT_TABLE_NAME);
			db.execSQL("create table " + IP_INTENT_TABLE_NAME + " ("
					+ "_id integer primary key," + logIpUtil.intentIP + " text)");

		}
	}

	private void establishDB() {
		if (db == null) {
			// getWritableDatabase is where onCreate or onUpgrade actually run, on the calling
			// thread.
			db = dbOpenHelper.getWritableDatabase();
		}
	}

	/**
	 * 向智行者表中插入ip地址
	 * 
	 * @param ip
	 * @return	true:插入成功 false:已存在或插入失败
	 */
	public boolean insertIntentIP(String ip) {
		boolean isThereIP = false;
		boolean inserted = false;
		List<String> list = queryAllIntentIP();
		int number = list.size();
		if (number > 0) {
			for (int i = 0; i < number; i++) {
				// Stored values are trimmed but the argument is not. A stored value with trailing
				// spaces therefore still matches, while an argument with spaces never matches.
				if (list.get(i).trim().equals(ip)) {
					isThereIP = true;
					break;
				}
			}
		}

		if (isThereIP == false) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(logIpUtil.intentIP, ip);
			// insert returns the new row id, or -1 on failure, so only a positive id counts as
			// inserted.
			if ((db.insert(IP_INTENT_TABLE_NAME, null, contentValues))>0) {
				inserted = true;
			}
		}

		return inserted;
	}

	/**
	 * 向局域网ip表中插入ip
	 * @param ip
	 * @return true:插入成功 false:已存在或插入失败
	 */
	public boolean insertLanIP(String ip) {
		boolean isThereIP = false;
		boolean inserted = false;
		List<String> list = queryAllLanIP();
		int number = list.size();
		if (number > 0) {
			for (int i = 0; i < number; i++) {
				if (list.get(i).trim().equals(ip)) {
					isThereIP = true;
					break;
				}
			}
		}

		if (isThereIP == false) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(logIpUtil.lanIP, ip);
			if ((db.insert(IP_LAN_TABLE_NAME, null, contentValues))>0) {
				inserted = true;
			}
		}

		return inserted;
	}
	
	//向用户信息表中插入 数据
	public long  insertUserName(String imei , String username , String userpws,int issaved)
	{
		//判断 是否有此人 有此人则更新信息 无此人则插入信息
		boolean isWho = false;
		long j = -1;
		List<String> list = queryAllUserName();
		Log.e("db", "usernames="+list.toString());
		for(int i = 0 ;i<list.size();i++)
		{
			// Names are compared exactly and case-sensitively against every stored row.
			if(username.equals(list.get(i)))
			{
				isWho = true;
				break;
			}
		}
		Log.e("db", "11111 usernames="+list.toString());
		if(isWho)
		{
			Log.e("db", "nnnnnnnnnnnn");
			// On this path j is the count of rows updated rather than a row id, so a single
			// matching row gives 1.
			j = update(imei,username,userpws,issaved);
			if(j >0)
				Log.e("db", "okokokok111111111");
			else
				Log.e("db", "nononono11111111111");
			
		}
		else 
		{
			if(db!=null)
			{
				ContentValues values = new ContentValues();
				values.put(logIpUtil.imei, imei);
				values.put(logIpUtil.userName, username);
				values.put(logIpUtil.userPws, userpws);
				values.put(logIpUtil.userissaved, issaved);
				// Here j is the new row id, or -1 on failure. It also stays -1 when db is null.
				j = db.insert(USER_TABLE_NAME, null, values);
				if(j > 0)
					Log.e("db", "updateOK");
				else
					Log.e("db", "updateNO");
			}	
		}
		
		return j;
	}

	
	
	/**
	 * 
	 * 删除智行者ip表中的ip地址
	 * 
	 * @param ipName
	 *            需要删除的ip地址
	 * @return 被删除的数量
	 */
	public long deleteIntentIP(String ipName) {
		long id = 0;
		try {
			 // delete returns how many rows matched. If it throws, the exception is printed and 0
			 // is returned.
			 id = db.delete(IP_INTENT_TABLE_NAME, logIpUtil.intentIP
					+ " = ?", new String[] { ipName });
		} catch (Exception e) {
		e.printStackTrace();
	}
		
		return id;
	}
	
	/**
	 * 
	 * 删除局域网ip表中的ip地址
	 * 
	 * @param ipName
	 *            需要删除的ip地址
	 * @return 被删除的数量
	 */
	public long deleteLanIP(String ipName) {
		long id = 0;
		 try {
			 	id = db.delete(IP_LAN_TABLE_NAME, logIpUtil.lanIP + " = ?",
						new String[] { ipName });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return id;
	}
	//删除不存在的name
	public  long deleteUserName(String name)
	{
		long b = 0;
		try {
			// Removes every row whose name equals the argument and returns the count. An exception
			// yields 0.
			b=db.delete(USER_TABLE_NAME, logIpUtil.userName+"= ?", new String[] { name });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	//跟新user表密码字段
	public  long update(String imei , String username , String userpws,int issaved)
	{
		//注意where后面要空格
		ContentValues values = new ContentValues();
		values.put(logIpUtil.imei, imei);
		values.put(logIpUtil.userName, username);
		values.put(logIpUtil.userPws, userpws);
		values.put(logIpUtil.userissaved, issaved);
		// The WHERE clause selects by name, so every row with that name is overwritten, including
		// the name column with the same value. Returns the number of rows changed, or 0 when none
		// match.
		long id=db.update(USER_TABLE_NAME, values , logIpUtil.userName+" = ?", new String[] { username });
		return id;
	}

	/**
	 * 
	 * 查询智行者记录表中所有ip地址
	 * 
	 * @return List<String> 查询出的用户ip 地址
	 */
	public List<String> queryAllIntentIP() {
		List<String> list = new ArrayList<String>();
		// Any exception is swallowed, and the rows added before it are returned.
		try {
			if (db != null) {
				// Null arguments select every column of every row, with no filter or ordering.
				Cursor cursor = db.query(IP_INTENT_TABLE_NAME, null, null, null,
						null, null, null);
				int number = cursor.getCount();

				if (number > 0) {
					cursor.moveToFirst();

					for (int i = 0; i < number; i++) {
						// getColumnIndex finds the column by name, so the column order in the
						// table does not matter.
						list.add(cursor.getString(cursor.getColumnIndex(logIpUtil.intentIP)));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
			
		} catch (Exception e) {
		}
		

		return list;
	}
	/**
	 * 
	 * 查询局域网ip地址记录
	 * 
	 * @return List<String> 查询出的用户ip 地址
	 */
	public List<String> queryAllLanIP() {
		List<String> list = new ArrayList<String>();
		try {
			if (db != null) {
				Cursor cursor = db.query(IP_LAN_TABLE_NAME, null, null, null,
						null, null, null);
				int number = cursor.getCount();
	
				if (number > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < number; i++) {
						list.add(cursor.getString(cursor.getColumnIndex(logIpUtil.lanIP)));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		

		return list;
	}
	
	   /**
     * query all user names, return list
     * @return List<String>
     */
	public List<String> queryAllUserName()
	{
		List<String> listusername = new ArrayList<String>();
		if(db!=null)
		{
			// Unlike the address queries, this has no try/catch, so a query error reaches the
			// caller.
			Cursor cursor = db.query(USER_TABLE_NAME, null, null, null, null, null, null);
			int number = cursor.getCount();
			if(number > 0)
			{
				cursor.moveToFirst();
				for(int i=0;i<number;i++)
				{
					listusername.add(cursor.getString(cursor.getColumnIndex(logIpUtil.userName)));//获取对应列所在的位置
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listusername;
		
	}
	
	//list<user>
	public List<UserPws> queryAllUser()
	{
		List<UserPws> listUserPws = new ArrayList<UserPws>();
		if(db!=null)
		{
			Cursor cursor = db.query(USER_TABLE_NAME, null,null, null, null,null, null);
			int num = cursor.getCount();
			if(num > 0)
			{
				cursor.moveToFirst();
				for(int i=0;i<num;i++)
				{
					// Only imei, name and password are copied; the saved flag is not read here.
					UserPws userPws = new UserPws();
					userPws.setImei(cursor.getString(cursor.getColumnIndex(logIpUtil.imei)));
					userPws.setName(cursor.getString(cursor.getColumnIndex(logIpUtil.userName)));
					userPws.setPws(cursor.getString(cursor.getColumnIndex(logIpUtil.userPws)));
					listUserPws.add(userPws);
					cursor.moveToNext();
				}
				
			}
			cursor.close();
		}
		return listUserPws;
	}
	
	public UserPws queryUserPws(String userName)
	{
		// A blank UserPws is returned when no row matches or the database is closed, so the result
		// is never null.
		UserPws userPws = new UserPws();
		if(db!=null)
		{
			Cursor cursor = db.rawQuery("select * from "+USER_TABLE_NAME+" where "+logIpUtil.userName+"=?", new String[] { userName });
			int num = cursor.getCount();
			if(num > 0)
			{
				// When several rows share the name, only the first is read, and only the password
				// and saved flag are filled.
				cursor.moveToFirst();
				userPws.setPws(cursor.getString(cursor.getColumnIndex(logIpUtil.userPws)));
				userPws.setIs(cursor.getInt(cursor.getColumnIndex(logIpUtil.userissaved)));
			}
			cursor.close();
		}
		return userPws;
	}

	public void cleanup() {
		if (db != null) {
			// Nothing in the class reopens the handle, so a new DBHelper is needed after cleanup.
			db.close();
			db = null;
		}
	}
}
