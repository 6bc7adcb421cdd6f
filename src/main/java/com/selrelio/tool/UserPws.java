/*
 * A plain value holder for one user row with getters and setters. is is an int flag, and the pws
 * field holds the password as given.
 */
package com.selrelio.tool;

/**
 * 用户表的一行：设备号、用户名、密码、是否记住密码
 */
public class UserPws {
	private String imei;
	private String name;
	private String pws;
	private int is;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPws() {
		return pws;
	}

	public void setPws(String pws) {
		this.pws = pws;
	}

	public int getIs() {
		return is;
	}

	public void setIs(int is) {
		this.is = is;
	}
}
