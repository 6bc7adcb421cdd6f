/*
 * Holds the screen size in pixels, set from display metrics in SelrelioActivity.onCreate.
 */
package com.selrelio.tool;

/**
 * 屏幕宽高（像素），启动时设置
 */
public class BackageUtil {
	public static int interfaceWidth;
	public static int interfaceHeight;
}
