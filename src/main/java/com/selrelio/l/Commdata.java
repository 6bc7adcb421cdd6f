/*
 * Holds app-wide state as static fields: server endpoints and ports, login and network flags, file
 * paths, the shared Cmdcn connection and the area, device type, function and scene bean lists. It
 * has no methods, so callers read and write the values directly.
 */
package com.selrelio.l;

import android.content.Context;

import java.util.List;

public class Commdata 
{
	
	public static Context AppContext  = null;
	public static String dbpath  = "/data/data/com.smart.standard/databases/";
	public static String dbname  = "zjdata20131209004";
	public static String username  = "";
	public static String userpws  = "";
    public static boolean public_host_flag = true;
    public static String public_host_addrs = "home-server.example";
    public static int public_host_port = 8000;
	public static String private_host_addrs = "203.0.113.10";
    public static int private_host_port = 8000;
    public static String cur_addr = "";
    public static String FtpServer ="";
    public static final String FtpUserName = "ftpuser";
    public static final String FtpPassword = "FTP_PASSWORD_PLACEHOLDER";
    public static final int FtpServicePort = 21;
    public static boolean loginflag = false;
    /**
     * These are copied from the public values when the class loads. Later changes to
     * public_host_addrs or public_host_port do not reach these fields.
     */
    public static String hostaddrs = public_host_addrs;
	public static int hostport  = public_host_port;
	public static int n_area = 0;
	public static int n_devicetype = 0;
	public static int n_fun = 0;
	public static int n_scene = 0;
	/**
	 * Holds 0 until it is set.
	 */
	public static long DBVersion;
	public static int LayoutId = 10000;
	
	//userinformation
	public static boolean Rememberpsw = false;
	public static boolean logonAutomatic = false;
	
	//netinformation
	public static boolean netconned_flag = false;
	public static String netbackstr = null;
	
	public static String Cam1ip;
	public static int Camip1port; 
	public static String deviceid="";
	public static final int ToastTime =3000;
	
	//download path
	public static final String downloadPath="/data/data/com.smart.standard/download/";
	public static final String initPath="/data/data/com.smart.standard/download/init/";
	
	public static String down_protocol = "FTP";
	 
	/**
	 * Stays null until assigned, because nothing here creates the connection.
	 */
	public static Cmdcn cmdcn = null;
	
	public static String host_version = "2.0.0";
	/**
	 * These lists start as null, not empty.
	 */
	public static List<AreaBean> areabeans ;		
    public static List<DevicetypeBean> devicetypebeans ;
    public static List<FunBean> funbeans ;
    public static List<SceneBean> scenebeans ;
	
}
