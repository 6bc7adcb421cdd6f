/*
 * Feeds a Gallery with one centred number per item and marks one selected item in a larger yellow
 * font. The font size comes from the textSize hook, which subclasses override, and the item width
 * comes from TimersUtil.galleryTextWidth. selectItem starts at 0, so the first item is highlighted
 * until setSelectItem is called.
 */
package com.selrelio.tool;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

/**
 * 秒钟滚动框的适配器：每项一个数字，选中的一项高亮
 */
public class TimeAdapter01 extends BaseAdapter {
	Context context;
	int[] numbers;
	int selectItem;

	public TimeAdapter01(Context context, int[] numbers) {
		this.context = context;
		this.numbers = numbers;
	}

	public void setSelectItem(int selectItem) {
		// Only a real change triggers notifyDataSetChanged, so repeated calls with the same
		// position do not redraw the views.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	int textSize() {
		return TimersUtil.galleryTextSize01;
	}

	@Override
	public int getCount() {
		return numbers.length;
	}

	@Override
	public Object getItem(int position) {
		return numbers[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call, so convertView is never reused.
		TextView tv = new TextView(context);
		tv.setText("" + numbers[position]);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new Gallery.LayoutParams(TimersUtil.galleryTextWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (position == selectItem) {
			// The selected item is drawn 4 units larger than the others.
			tv.setTextSize(textSize() + 4);
			tv.setTextColor(Color.YELLOW);
		} else {
			tv.setTextSize(textSize());
			tv.setTextColor(Color.WHITE);
		}
		return tv;
	}
}
