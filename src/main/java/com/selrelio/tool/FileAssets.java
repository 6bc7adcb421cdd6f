/*
 * Holds the assets folder for icons and a shared reference to the scene screen.
 */
package com.selrelio.tool;

import android.app.Activity;

public class FileAssets {
	// assets中图标的目录
	public static String path = "image/";
	public static Activity sceneActivity;
}
