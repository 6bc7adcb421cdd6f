/*
 * Holds timer screen state: Gallery font sizes and item width read by the time adapters, and the
 * timer rows from Dbclass.selectTimersAll.
 */
package com.selrelio.tool;

import android.widget.LinearLayout;

import com.selrelio.l.TimersBean;

import java.util.ArrayList;
import java.util.List;

public class TimersUtil {
	// 滚动框字体大小：01秒钟，02分钟
	public static int galleryTextSize01;
	public static int galleryTextSize02;
	public static int galleryTextWidth;
	public static List<TimersBean> timersBeansList = new ArrayList<TimersBean>();
	public static LinearLayout timesLayout;
}
