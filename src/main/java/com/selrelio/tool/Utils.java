/*
 * Sets screen backgrounds: a page colour from resources, or a selector that darkens an image while
 * the view is pressed.
 */
package com.selrelio.tool;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.smart.standard.R;

public class Utils {
	// 按主题设置页面背景
	public static void setActivityBackgroundColor(Activity activity, View view) {
		view.setBackgroundColor(activity.getResources().getColor(R.color.page_bg));
	}

	// 用图片做按下/正常两种状态的背景，按下时加一层暗色
	public static void setNewSelector(View view, Drawable drawable) {
		StateListDrawable sld = new StateListDrawable();
		// With a null drawable no states are added, and the view gets an empty selector with no
		// image.
		if (drawable != null) {
			Drawable pressed = new LayerDrawable(new Drawable[] {
					drawable.getConstantState().newDrawable(), new ColorDrawable(0x66000000) });
			// The pressed state is added before the empty default state, because a
			// StateListDrawable uses the first state that matches and the empty set matches every
			// state.
			sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
			sld.addState(new int[] {}, drawable);
		}
		view.setBackgroundDrawable(sld);
	}
}
