/*
 * Converts between dp and px using the app context in Commdata.AppContext, so it works only after
 * that context has been set.
 */
package com.selrelio.tool;

import com.selrelio.l.Commdata;

/**
 * 按应用的屏幕密度换算dp和px
 */
public class BackageTransformationPXORDP {
	public static int dip2px(float dpValue) {
		return DensityUtil.dip2px(Commdata.AppContext, dpValue);
	}

	public static int px2dip(float pxValue) {
		float scale = Commdata.AppContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest dp: 301 px at density 2.0 gives 150.5
		// + 0.5, which is 151.
		return (int) (pxValue / scale + 0.5f);
	}
}
