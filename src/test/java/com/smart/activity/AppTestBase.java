package com.smart.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.selrelio.l.Cmdcn;
import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

import host.HostStub;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Runs the app as a fresh start would: its data folder emptied, its static state reset, and the
 * threads it started stopped after each test. Helpers join the screens as the app does.
 */
public abstract class AppTestBase {
	HostStub host;
	NetService service;

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	@Before
	public void freshApp() {
		new File(Commdata.dbpath).mkdirs();
		new File(Commdata.dbpath + Commdata.dbname).delete();
		delete(new File(Commdata.downloadPath));
		Commdata.loginflag = false;
		Commdata.netconned_flag = false;
		SocketConnectUtil.readNetThRunning = true;
		SocketConnectUtil.heartbeatNotStarted = true;
		SocketConnectUtil.socketSingle = true;
		SocketConnectUtil.display = false;
		SelrelioUtil.selrelioAdminUser = false;
		Cmdcn.queueState = true;
		Cmdcn.socketQueue.clear();
	}

	@After
	public void stopThreads() throws Exception {
		SocketConnectUtil.readNetThRunning = false;
		Cmdcn.queueState = false;
		if (SelrelioActivity.timer != null)
			SelrelioActivity.timer.cancel();
		if (service != null) {
			Field heartbeat = NetService.class.getDeclaredField("timer");
			heartbeat.setAccessible(true);
			if (heartbeat.get(service) != null)
				((Timer) heartbeat.get(service)).cancel();
		}
		if (host != null)
			host.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock going with real time, until cond holds; 15 s at most. */
	static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		fail("timed out: " + what);
	}

	/** The app's database made from zjdata.sql and the sample home of stubs/. */
	static void loadHome() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Commdata.dbpath + Commdata.dbname, null);
		for (String sql : new String[] { "src/main/db/zjdata.sql", "stubs/home.sql" })
			for (String statement : new String(Files.readAllBytes(Paths.get(sql)), "UTF-8").split(";\n"))
				if (statement.replaceAll("(?m)^--.*$", "").trim().length() > 0)
					db.execSQL(statement);
		db.close();
	}

	SelrelioActivity startMain() {
		return Robolectric.buildActivity(SelrelioActivity.class).setup().get();
	}

	/** The host stand-in on a free port (HTTP on 8088, where InitActivity looks), and NetService. */
	void startHost() throws Exception {
		host = new HostStub(0, 8088, new File("stubs/init"));
		host.start();
		new Dbclass().setParaValue("IntranetPort", "" + host.tcpPort);
		service = Robolectric.buildService(NetService.class).create().get();
	}

	/** The screen the app starts next for a result (others are passed over), created and shown. */
	static <T extends Activity> T follow(Class<T> screen) {
		IntentForResult[] next = new IntentForResult[1];
		waitFor(screen.getSimpleName(), () -> {
			for (IntentForResult i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null;)
				if (i.intent.getComponent().getClassName().equals(screen.getName())) {
					next[0] = i;
					return true;
				}
			return false;
		});
		return Robolectric.buildActivity(screen, next[0].intent).setup().get();
	}

	/** Hands the result of a finished screen back to the one that started it. */
	static void returnResult(Activity from, Activity finished) {
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the account on the login screen and presses login. */
	static void pressLogin(LoginActivity login, String user, String pws) {
		login.login_username.setText(user);
		login.login_pws.setText(pws);
		login.login_btn.performClick();
	}

	/** The commands the app handed to NetService to send (cmdid 11), oldest first. */
	static List<String> sent() {
		List<String> cmds = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (NetService.tag_service.equals(i.getAction()) && i.getIntExtra("cmdid", 0) == 11)
				cmds.add(i.getStringExtra("sendcmd"));
		return cmds;
	}

	/** A reply from the host, broadcast to the screens as NetService does. */
	static void hostSays(String reply) {
		Intent intent = new Intent(NetService.tag_activity);
		intent.putExtra("cmdid", 10);
		intent.putExtra("netstate", 3);
		intent.putExtra("cmdbackstr", reply);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The class names of the activities started so far and not yet followed. */
	static List<String> startedScreens() {
		List<String> names = new ArrayList<String>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			names.add(i.getComponent().getClassName());
		return names;
	}
}
