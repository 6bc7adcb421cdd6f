/*
 * Holds UI flags and sizes shared across the app. mainImageHeightWidth is one sixth of the screen
 * width, and Dbclass.selectAllData replaces the detector names.
 */
package com.selrelio.tool;

import java.util.ArrayList;
import java.util.List;

public class SelrelioUtil {
	public static boolean changingRoom = false;
	public static boolean selrelioAdminUser = false;
	public static int mainImageHeightWidth;
	// 所有探测器名称
	public static List<String> allDetectorNames = new ArrayList<String>();
}
