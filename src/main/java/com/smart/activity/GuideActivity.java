/*
 * Shows the guide screen: on creation it stores isFirstIn=false in the private "first_pref"
 * preferences, and tapping the guide image closes the activity.
 */
package com.smart.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.smart.standard.R;

public class GuideActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		SharedPreferences kSP = getSharedPreferences("first_pref",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = kSP.edit();
		editor.putBoolean("isFirstIn", false);
		// commit() writes synchronously, so the flag is stored before the guide is ever tapped.
		editor.commit();
		ImageView imageGuide = (ImageView) this
				.findViewById(R.id.image_guide);
		imageGuide.setOnClickListener(new View.OnClickListener() 
		{  
	        public void onClick(View paramView)   
	        {  
	        	GuideActivity.this.finish();
	        }  
	    });
	}
}
