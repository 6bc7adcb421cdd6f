/*
 * Pairs a timer's button with its on/off state.
 */
package com.selrelio.tool;

import android.widget.Button;

/**
 * 定时任务的开关按钮，on为当前状态
 */
public class TimesButtons {
	public Button buttonTime;
	public boolean on;
}
