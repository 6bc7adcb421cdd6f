package com.selrelio.tool;

/**
 * 网络连接的公共状态
 */
public class SocketConnectUtil {
	// 最近一次读到的主机数据
	public static String securityService = "";
	// 有界面显示时为true，重连提示才显示
	public static boolean display = false;
	// 读网络线程继续运行
	public static boolean readNetThRunning = true;
	// true: 心跳还未启动
	public static boolean heartbeatNotStarted = true;
	// false: 离线登录，没有主机
	public static boolean socketSingle = true;
	// 主机报警信息前缀，报警信息 = 前缀 + 探测器名称 + "#"
	public static String securityString = "*SELRELIO*ALARM*";
	// 主机外网地址
	public static String interAddrs = "";
	// 端口必须小于此值
	public static final int interPortMax = 65536;
	public static String userName = "";
	public static String userPws = "";
}
