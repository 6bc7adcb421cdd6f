/*
 * Opens each secondary screen and drives it with host replies fed by hostSays. It checks the
 * commands read through sent(), along with the screen's views, toasts and dialogs. Several tests
 * seed state before opening a screen: loadHome for scenes, timers and the IR remote, an init.cfg
 * file for the settings about text, Dbclass parameters for the camera, and InstructionUtil.dtid
 * and did for the IR screen. The camera test runs a local HTTP server that records the pan and
 * tilt requests a swipe sends.
 */
package com.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.tool.InstructionUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.smart.standard.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Every screen opens with its views, and each screen does its work. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

	/**
	 * Creates, starts and resumes the screen with no intent extras.
	 */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	@Test
	public void everyScreenOpensWithItsViews() {
		startMain();
		List<Class<? extends Activity>> screens = Arrays.asList(SceneActivity.class, SecurityActivity.class,
				TimesActivity.class, SettingActivity.class, TalkBackActivity.class, WaterPurifier.class,
				WebActivity.class, InstructionActivity.class, GuideActivity.class, LoginActivity.class);
		for (Class<? extends Activity> c : screens)
			assertNotNull(c.getName(), open(c).getWindow().getDecorView());
		// InitActivity is given the init extra as none, unlike the http of the download tests.
		Robolectric.buildActivity(InitActivity.class, new Intent().putExtra("init", "none")).setup();
	}

	@Test
	public void scenesListWithNamesAndIconsAndTapRunsScene() throws Exception {
		loadHome();
		startMain();
		SceneActivity scene = open(SceneActivity.class);
		ListView list = scene.scenelist_view;
		// The loaded home has two scenes, and row 1 has a name and an icon.
		assertEquals(2, list.getAdapter().getCount());
		View item = list.getAdapter().getView(1, null, list);
		assertEquals("离家", ((TextView) item.findViewById(R.id.scenelist_tv)).getText().toString());
		assertNotNull(((ImageView) item.findViewById(R.id.scenelist_img)).getDrawable());
		// Tapping position 1 sends scene 2, and the OK reply then shows msg_scene_succeed.
		list.performItemClick(item, 1, 1);
		assertTrue(sent().contains("*JOYRILL*SCENE*2**CRC#"));
		hostSays("*JOYRILL*OK#");
		assertEquals(scene.getString(R.string.msg_scene_succeed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void securityStatusMarksButtonsAndArmsNowOrAfterChosenMinutes() {
		startMain();
		SecurityActivity s = open(SecurityActivity.class);
		// Opening the screen asks the security state. The reply INDOOR:1;OUTDOOR:2 selects the
		// indoor alarm button and the outdoor disarm button.
		assertTrue(sent().contains("*SELRELIO*SECURITY*CHECK*CRC#"));
		hostSays("*SELRELIO*SECURITY*CHECK*INDOOR:1;OUTDOOR:2#");
		assertTrue(s.btn_indoor_alarm.isSelected() && !s.btn_indoor_disalarm.isSelected());
		assertTrue(s.btn_outdoor_disalarm.isSelected() && !s.btn_outdoor_alarm.isSelected());
		s.btn_outdoor_alarm.performClick();
		assertTrue(s.btn_outdoor_alarm.isSelected());
		// The delay radio button shows the minutes gallery, and position 5 is then chosen.
		s.security_delay1_rbtn.performClick();
		assertEquals(View.VISIBLE, s.linearLayout_yanshi.getVisibility());
		s.securityGalleryMM.getOnItemSelectedListener().onItemSelected(s.securityGalleryMM, null, 5, 5);
		s.btn_indoor_disalarm.performClick();
		List<String> cmds = sent();
		// Arming outdoor went out before the delay was chosen, with 0 and an empty field.
		// Disarming indoor afterwards carries 1 and the chosen 5.
		assertEquals(Arrays.asList("*JOYRILL*SECURITY*OUTDOOR*1*0**CRC#", "*JOYRILL*SECURITY*INDOOR*2*1*5*CRC#"),
				cmds.subList(cmds.size() - 2, cmds.size()));
	}

	@Test
	public void alarmOpensWarningOnSecuritySceneTimersIrAndCameraScreens() throws Exception {
		loadHome();
		startMain();
		// Both values are set before the five screens open, and InstructionActivity is among them.
		InstructionUtil.dtid = 41;
		InstructionUtil.did = 5;
		for (Class<? extends Activity> c : Arrays.asList(SceneActivity.class, TimesActivity.class,
				InstructionActivity.class, WebActivity.class, SecurityActivity.class)) {
			open(c);
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			hostSays(SocketConnectUtil.securityString + "窗户#"); // no such detector
			assertTrue(c.getName(), before == ShadowAlertDialog.getLatestAlertDialog());
			// A detector the home knows raises a new, showing warning dialog on each of the five
			// screens.
			hostSays(SocketConnectUtil.securityString + "门磁#");
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(c.getName(), before, warning);
			assertTrue(warning.isShowing());
		}
		// Called once before the click, so the check after it can expect only the WebActivity that
		// the warning's positive button starts.
		startedScreens();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList(WebActivity.class.getName()), startedScreens());
	}

	@Test
	public void timersListStatesToggleAndErrors() throws Exception {
		loadHome();
		startMain();
		TimesActivity t = open(TimesActivity.class);
		// The loaded home has two timers. Opening the screen asks their states, and the reply
		// 1:1;2:0 labels them on and off.
		assertEquals(2, t.timesButtonsList.size());
		assertTrue(sent().contains("*JOYRILL*TIMER*CHECK*CRC#"));
		hostSays("*SELRELIO*TIMER*1:1;2:0;#");
		assertEquals(t.getString(R.string.times_on), t.timesButtonsList.get(0).buttonTime.getText().toString());
		assertEquals(t.getString(R.string.times_off), t.timesButtonsList.get(1).buttonTime.getText().toString());
		// Each press flips its label and sends TIMER with the timer number and the new state:
		// timer 1 going from on sends 1*0, and timer 2 going from off sends 2*1.
		t.timesButtonsList.get(0).buttonTime.performClick();
		t.timesButtonsList.get(1).buttonTime.performClick();
		assertEquals(t.getString(R.string.times_off), t.timesButtonsList.get(0).buttonTime.getText().toString());
		assertEquals(t.getString(R.string.times_on), t.timesButtonsList.get(1).buttonTime.getText().toString());
		List<String> cmds = sent();
		assertEquals(Arrays.asList("*SELRELIO*TIMER*1*0*CRC#", "*SELRELIO*TIMER*2*1*CRC#"),
				cmds.subList(cmds.size() - 2, cmds.size()));
		// OK makes the screen ask for all timers again, and ERROR2 shows times_error.
		hostSays("*JOYRILL*OK#");
		assertEquals("*JOYRILL*TIMER*CHECK*CRC#", sent().get(sent().size() - 1));
		hostSays("*SELRELIO*ERROR2#");
		assertEquals(t.getString(R.string.times_error), ShadowToast.getTextOfLatestToast());
		// a reply naming more timers than the list holds: the data is new
		hostSays("*SELRELIO*TIMER*1:1;2:0;3:1;#");
		assertEquals(t.getString(R.string.app_newdata), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsTabsAskTheHostAndShowReplies() throws Exception {
		// The about text is built from the TEL line and the COMPANY: line of this init.cfg.
		new File(Commdata.initPath).mkdirs();
		try (FileOutputStream out = new FileOutputStream(Commdata.initPath + "init.cfg")) {
			out.write("TEL400-000\nCOMPANY:示例\n".getBytes("UTF-8"));
		}
		startMain();
		SettingActivity s = open(SettingActivity.class);
		assertTrue(s.tv_about_me.getText().toString().contains("电话：400-000"));
		assertTrue(s.tv_about_me.getText().toString().contains("公司：示例"));
		// The settings screen asks for the host time first. The part of the reply before the colon
		// goes to etDate and the part after it to etTime, and only then is the user id asked.
		assertTrue(sent().contains("*JOYRILL*CONFIG*TIME*GET**#"));
		hostSays("*TIME*2026/12/16/23/20:15#");
		assertEquals("2026/12/16/23/20", s.etDate.getText().toString());
		assertEquals("15", s.etTime.getText().toString());
		assertTrue(sent().contains("*JOYRILL*USERID*GET**#"));
		hostSays("*SELRELIO*USERID*u1#");
		assertEquals("u1", s.etUserId.getText().toString());
		// Tab 3 shows the about board and asks the version, whose reply is added to the about
		// text. Tab 4 asks the push binding state.
		s.btnSettingTab_3.performClick();
		assertEquals(View.VISIBLE, s.llSettingBoard_3.getVisibility());
		assertTrue(sent().contains("*SELRELIO*VERSION*CRC#"));
		hostSays("*SELRELIO*VERSION*2.1.0#");
		assertTrue(s.tv_about_me.getText().toString().contains("2.1.0"));
		s.btnSettingTab_4.performClick();
		assertTrue(sent().contains("*SELRELIO*PUSH*ANDROID*CHECK**CRC#"));
		hostSays("*SELRELIO*PUSH*ANDROID*TOKEN*YES*CRC#");
		// TOKEN YES draws status_binding. The unbind button followed by the UNBINID YES reply
		// draws status_unbinding, and the bind button then sends BINDING.
		assertEquals(R.drawable.status_binding, shadowOf(s.ivLock.getDrawable()).getCreatedFromResId());
		s.btnUnBinding.performClick();
		hostSays("*SELRELIO*PUSH*ANDROID*UNBINID*YES*CRC#");
		assertEquals(R.drawable.status_unbinding, shadowOf(s.ivLock.getDrawable()).getCreatedFromResId());
		s.btnBinding.performClick();
		assertTrue(sent().containsAll(Arrays.asList("*SELRELIO*PUSH*ANDROID*UNBIND**CRC#",
				"*SELRELIO*PUSH*ANDROID*BINDING***CRC#")));
	}

	@Test
	public void settingsSavesFtpServerAndCopiesDatabaseFromSdCard() throws Exception {
		startMain();
		SettingActivity s = open(SettingActivity.class);
		s.etFtpServer.setText("127.0.0.5");
		// Save writes the FTP field into the FTP parameter.
		s.btnSave.performClick();
		assertEquals("127.0.0.5", new Dbclass().getParaValue("FTP"));
		// The copy reads /mnt/sdcard/zjdata. Without that file it shows the nofile toast; with it,
		// the file replaces the database, here with the 4 bytes of "home".
		File sd = new File("/mnt/sdcard/zjdata");
		sd.delete();
		s.btnCopySdcard.performClick();
		assertEquals(s.getString(R.string.sdcard_copy_nofile), ShadowToast.getTextOfLatestToast());
		sd.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(sd)) {
			out.write("home".getBytes());
		}
		try {
			s.btnCopySdcard.performClick();
			assertEquals(s.getString(R.string.sdcard_copy_success), ShadowToast.getTextOfLatestToast());
			assertEquals(4, new File(Commdata.dbpath + Commdata.dbname).length());
		} finally {
			sd.delete();
		}
	}

	@Test
	public void timeReplyNeedsFiveDatePartsAndOneColon() {
		startMain();
		SettingActivity s = open(SettingActivity.class);
		// These three replies fail the shape check: four date parts, no colon, and two colons.
		// None of them fills etDate or leads to the user id query.
		for (String reply : new String[] { "*TIME*2026/12/16/23:20#", "*TIME*2026/12/16/23/20#",
				"*TIME*2026/12/16/23/20:15:00#" })
			hostSays(reply);
		assertEquals("", s.etDate.getText().toString());
		assertFalse(sent().contains("*JOYRILL*USERID*GET**#"));
	}

	@Test
	public void intercomAnswersAndUnlocks() {
		startMain();
		TalkBackActivity t = open(TalkBackActivity.class);
		t.findViewById(R.id.img_talkBack).performClick();
		t.findViewById(R.id.img_unlock).performClick();
		// The answer button sends CMD 1 and the unlock button sends CMD 2, and opening the screen
		// sends nothing.
		assertEquals(Arrays.asList("*JOYRILL*INTERCOM*CMD*1#", "*JOYRILL*INTERCOM*CMD*2#"), sent());
	}

	@Test
	public void waterPurifierLightsIndicatorsByBits() {
		startMain();
		WaterPurifier w = open(WaterPurifier.class);
		// Opening the screen sends only the YANGZI query.
		assertEquals(Arrays.asList("*JOYRILL*YANGZI*#"), sent());
		int[] ids = { R.id.img_jsq1, R.id.img_jsq2, R.id.img_jsq3, R.id.img_jsq4, R.id.img_jsq5, R.id.img_jsq6,
				R.id.img_jsq7, R.id.img_jsq8, R.id.img_jsq9, R.id.img_jsq10 };
		// bits 15 and 6 light the first and the tenth; bits 14 and 7 the second and the ninth
		int[][] cases = { { 0x8040, 0, 9 }, { 0x4080, 1, 8 } };
		for (int[] c : cases) {
			// The value is sent in decimal after 1:, so 0x8040 goes as 32832. A lit indicator's
			// drawable has level 1 and an unlit one has level 0.
			hostSays("*YANGZI*1:" + c[0] + ";#");
			for (int i = 0; i < 10; i++) {
				Drawable d = ((ImageView) w.findViewById(ids[i])).getDrawable();
				assertEquals("indicator " + (i + 1), i == c[1] || i == c[2] ? 1 : 0, d.getLevel());
			}
		}
	}

	@Test
	public void cameraSwipesSendPanTiltRequests() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port, which the test then stores as Camip1port.
		HttpServer camera = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		camera.createContext("/", ex -> {
			requests.add(ex.getRequestURI().toString());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		camera.start();
		try {
			startMain();
			Dbclass db = new Dbclass();
			db.setParaValue("Camip1port", "" + camera.getAddress().getPort());
			db.setParaValue("Cam1username", "cam");
			db.setParaValue("Cam1userpasswd", "pw");
			WebActivity web = open(WebActivity.class);
			String page = "http://127.0.0.1:" + camera.getAddress().getPort() + "/";
			// The screen loads the camera's root page, and a finished load of another URL does not
			// load it again.
			assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());
			shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, page + "next");
			assertEquals(page, shadowOf(web.webView).getLastLoadedUrl()); // no reload
			// The swipe from x 200 to 100 is expected to send command 6, and the one from y 100 to
			// 200 command 1, each with the stored user and password.
			web.onFling(touch(200, 100), touch(100, 100), 0, 0);
			web.onFling(touch(100, 100), touch(100, 200), 0, 0);
			waitFor("pan and tilt", () -> requests.size() == 2);
			assertTrue(requests.contains("/cgi-bin/decoder_control.cgi?onestep=0&command=6&user=cam&pwd=pw&res=0&1357281836896"));
			assertTrue(requests.contains("/cgi-bin/decoder_control.cgi?onestep=0&command=1&user=cam&pwd=pw&res=0&1357281836896"));
			// a camera port that makes no address: no requests, and a swipe breaks nothing
			db.setParaValue("Camip1port", "80 ");
			List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			// While the next steps run, this handler catches any exception from a thread with no
			// handler of its own. The old handler is put back afterwards.
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
			try {
				open(WebActivity.class).onFling(touch(200, 100), touch(100, 100), 0, 0);
				Thread.sleep(200);
			} finally {
				Thread.setDefaultUncaughtExceptionHandler(handler);
			}
			// With the bad port, no exception may reach the handler within the 200 ms.
			assertEquals(Arrays.asList(), crashes);
		} finally {
			camera.stop(0);
		}
	}

	/**
	 * Both velocities passed to onFling are 0, so only these positions differ between the swipes.
	 */
	static MotionEvent touch(float x, float y) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0);
	}

	@Test
	public void irRemoteFromTheMainScreen() throws Exception {
		loadHome();
		SelrelioActivity main = startMain();
		// Room 100 draws its rows, and the third child of the third device's row opens
		// InstructionActivity.
		main.findViewById(100).performClick();
		ViewGroup tv = Commdata.areabeans.get(0).devicebeans.get(2).Itemll;
		startedScreens();
		tv.getChildAt(2).performClick();
		assertEquals(Arrays.asList(InstructionActivity.class.getName()), startedScreens());
		InstructionActivity ir = open(InstructionActivity.class);
		assertEquals("电视", ir.instructionlayot_text.getText().toString());
		assertEquals(20000, ir.btn_up.getId()); // keypad binding of command type 30
		assertEquals(20002, ir.btn_center.getId());
		// The custom buttons take ids from 20003 on and show the names stored in the home.
		assertEquals("频道1", ((Button) ir.findViewById(20003)).getText().toString());
		assertEquals("频道2", ((Button) ir.findViewById(20004)).getText().toString());
		ir.findViewById(20003).performClick();
		ir.btn_up.performClick();
		// For dtid 41 the temperature slider is hidden.
		assertEquals(View.GONE, ir.sb_Temp.getVisibility());
		InstructionUtil.dtid = 42;
		ir = open(InstructionActivity.class);
		ir.sb_Temp.setProgress(10);
		shadowOf(ir.sb_Temp).getOnSeekBarChangeListener().onStopTrackingTouch(ir.sb_Temp);
		assertEquals("26℃", ir.tvTemp.getText().toString());
		List<String> cmds = sent();
		// Channel 20003 sends 104 and up sends 101 for 41*5. With dtid 42, the slider at 10 shows
		// 26℃ and sends 20.
		assertEquals(Arrays.asList("*SELRELIO*COMMAND*41*5*104*CRC#", "*SELRELIO*COMMAND*41*5*101*CRC#",
				"*SELRELIO*COMMAND*42*5*20*CRC#"), cmds.subList(cmds.size() - 3, cmds.size()));
	}
}
