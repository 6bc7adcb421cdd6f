/*
 * Shows an intercom screen with two images that send fixed commands through SysUtil.sendBC: the
 * talk-back image sends command 1 and the unlock image command 2, each followed by a short toast.
 * The return button closes the screen.
 */
package com.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrelio.l.SysUtil;
import com.smart.standard.R;

/**
 * 对讲界面
 *
 */
public class TalkBackActivity extends Activity implements View.OnClickListener {

	private ImageView imgTalkBack,imgUnlock;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkback_layout);
		Button btnBack = (Button)findViewById(R.id.butReturn);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgTalkBack = (ImageView)findViewById(R.id.img_talkBack);
		imgTalkBack.setOnClickListener(this);
		imgUnlock = (ImageView)findViewById(R.id.img_unlock);
		imgUnlock.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The activity listens to both images, so the view id picks the command; any other id does
		// nothing.
		switch (v.getId()) {
			case R.id.img_talkBack:
				SysUtil.sendBC(11, "*JOYRILL*INTERCOM*CMD*1#");
				Toast.makeText(this, "接听中...", Toast.LENGTH_SHORT).show();
				break;

			case R.id.img_unlock:
				SysUtil.sendBC(11, "*JOYRILL*INTERCOM*CMD*2#");
				Toast.makeText(this, "开锁", Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
