package com.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

	@Test
	public void startAsksForLogin() {
		SelrelioActivity main = Robolectric.buildActivity(SelrelioActivity.class).create().get();
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		while (!login.intent.getComponent().getClassName().equals(LoginActivity.class.getName()))
			login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(0, login.requestCode);
	}

	@Test
	public void everyScreenOpensWithItsViews() {
		startMain();
		List<Class<? extends Activity>> screens = Arrays.asList(SceneActivity.class, SecurityActivity.class, TimesActivity.class,
				SettingActivity.class, TalkBackActivity.class, WaterPurifier.class, WebActivity.class,
				InstructionActivity.class, GuideActivity.class, LoginActivity.class);
		for (Class<? extends Activity> c : screens) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			assertNotNull(c.getName(), a.getWindow().getDecorView());
		}
		Intent init = new Intent().putExtra("init", "none");
		Robolectric.buildActivity(InitActivity.class, init).setup();
	}
}
