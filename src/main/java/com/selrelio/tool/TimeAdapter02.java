/*
 * Same as TimeAdapter01, but takes its font size from TimersUtil.galleryTextSize02.
 */
package com.selrelio.tool;

import android.content.Context;

/**
 * 分钟滚动框的适配器
 */
public class TimeAdapter02 extends TimeAdapter01 {
	public TimeAdapter02(Context context, int[] numbers) {
		super(context, numbers);
	}

	@Override
	int textSize() {
		return TimersUtil.galleryTextSize02;
	}
}
