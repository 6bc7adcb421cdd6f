/*
 * Holds the column names used in logip.db as constants.
 */
package com.selrelio.tool;

/**
 * logip.db 的字段名
 */
public class logIpUtil {
	public static final String intentIP = "intentIP";
	public static final String lanIP = "lanIP";
	public static final String imei = "imei";
	public static final String userName = "userName";
	public static final String userPws = "userPws";
	public static final String userissaved = "userissaved";
}
