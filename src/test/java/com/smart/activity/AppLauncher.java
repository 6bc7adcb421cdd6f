package com.smart.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selrelio.l.AreaBean;
import com.selrelio.l.Commdata;
import com.selrelio.l.DeviceBean;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app against the host stand-in that stubs/start.sh started, doing only the host's part:
 * creates the start screen and NetService, follows the screens the app opens, logs in with the
 * stand-in's admin account, then prints the main screen and saves target/main-screen.png.
 * Run by name only (stubs/start.sh), not by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

	@Override
	public void freshApp() {
		// keep the home database that stubs/start.sh made
	}

	@Test
	public void run() throws Exception {
		SelrelioActivity main = startMain();
		service = org.robolectric.Robolectric.buildService(NetService.class).create().get();
		LoginActivity login = follow(LoginActivity.class);
		pressLogin(login, "admin", "admin123");
		InitActivity init = follow(InitActivity.class);
		waitFor("init package", init::isFinishing);
		returnResult(login, init);
		returnResult(main, login);
		long asked = System.currentTimeMillis() + 1500; // LoginActivity asks the first room's state after 1 s
		waitFor("state reply", () -> System.currentTimeMillis() > asked);

		StringBuilder rooms = new StringBuilder("rooms:");
		for (AreaBean a : Commdata.areabeans)
			rooms.append(' ').append(a.getAreaName());
		System.out.println(rooms);
		for (DeviceBean d : Commdata.areabeans.get(0).devicebeans) {
			StringBuilder row = new StringBuilder("  ");
			ViewGroup ll = d.Itemll;
			for (int i = 0; i < ll.getChildCount(); i++) {
				View v = ll.getChildAt(i);
				if (v instanceof TextView && ((TextView) v).getText().length() > 0)
					row.append(v instanceof Button ? "[" + ((TextView) v).getText() + "] " : ((TextView) v).getText() + " ");
			}
			System.out.println(row.append("state ").append(d.getState()));
		}
		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/main-screen.png");
	}
}
