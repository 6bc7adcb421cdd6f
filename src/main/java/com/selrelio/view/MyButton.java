/*
 * A Button with only the constructor that takes an XML AttributeSet, so it can be inflated from
 * layouts.
 */
package com.selrelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 布局中使用的按钮
 */
public class MyButton extends Button {
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
