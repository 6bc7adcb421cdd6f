/*
 * Drives the app from SelrelioActivity through GuideActivity and LoginActivity. Each outcome is
 * judged by the screens started, by Commdata and SelrelioUtil flags, and by what Dbclass and
 * DBHelper store. Since Robolectric only records started screens, follow and returnResult pass
 * control and results between them by hand, so the order login, init, main matters. Tests that
 * need a host call startHost before pressing login; the offline and guest test uses none. The
 * history tests work through the popup list adapters, whose rows hold a pick view textIP and a
 * delete view butdelete.
 */
package com.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;

import com.selrelio.l.Commdata;
import com.selrelio.l.DBHelper;
import com.selrelio.l.Dbclass;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.smart.standard.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, the ways of logging in, and the login screen's histories. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	@Test
	public void startCopiesDatabaseStartsServiceShowsGuideThenLogin() {
		SelrelioActivity main = startMain();
		// The first start copies the database to Commdata.dbpath, starts NetService and asks for
		// the guide.
		assertTrue(new File(Commdata.dbpath + Commdata.dbname).exists());
		assertEquals(NetService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(startedScreens().contains(GuideActivity.class.getName()));
		// Robolectric does not launch a started activity, so the guide is built by hand. Building
		// it clears isFirstIn in first_pref, which is why the later start shows no guide.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertFalse(main.getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));
		// Tapping the guide image finishes it and leads on to LoginActivity.
		guide.findViewById(R.id.image_guide).performClick();
		assertTrue(guide.isFinishing());
		follow(LoginActivity.class);
		// a second start shows no guide
		Robolectric.buildActivity(SelrelioActivity.class).setup();
		assertFalse(startedScreens().contains(GuideActivity.class.getName()));
	}

	@Test
	public void adminLoginStartsHeartbeatSavesUserAsksStateAndFetchesInitPackage() throws Exception {
		loadHome();
		SelrelioActivity main = startMain();
		startHost();
		// The later check that the first room's first device reaches state 1 depends on the line
		// given to host.answer here.
		host.answer("*SELRELIO*COMMAND*1*1*1*CRC#");
		LoginActivity login = follow(LoginActivity.class);
		// An admin login goes on to InitActivity and sets selrelioAdminUser before the package is
		// fetched.
		pressLogin(login, "admin", "admin123");
		InitActivity init = follow(InitActivity.class);
		assertTrue(SelrelioUtil.selrelioAdminUser);
		waitFor("init package", init::isFinishing);
		assertTrue(new File(Commdata.initPath + "init.cfg").exists());
		// Results are handed back in order. Init's result goes to login, which then finishes, and
		// login's result goes to main, which is then expected to ask the state and start the
		// heartbeat.
		returnResult(login, init);
		assertTrue(login.isFinishing());
		returnResult(main, login);
		waitFor("state of the first room", () -> Commdata.areabeans.get(0).devicebeans.get(0).getState() == 1);
		assertFalse(SocketConnectUtil.heartbeatNotStarted);
		// The user name is saved in DBHelper's user table.
		assertTrue(new DBHelper(login).queryAllUserName().contains("admin"));
	}

	@Test
	public void limitedUserGoesToMainScreenWithoutInitDownload() throws Exception {
		startMain();
		startHost();
		LoginActivity login = follow(LoginActivity.class);
		// A guest login finishes without starting InitActivity and leaves the admin flag off.
		pressLogin(login, "guest", "guest123");
		waitFor("login", login::isFinishing);
		assertTrue(Commdata.loginflag);
		assertFalse(SelrelioUtil.selrelioAdminUser);
		assertFalse(startedScreens().contains(InitActivity.class.getName()));
		// the password is not remembered: it is kept nowhere
		assertEquals("", new Dbclass().getParaValue("LastPassword"));
		// Both the parameter table and the user row hold empty passwords.
		assertEquals("", new DBHelper(login).queryUserPws("guest").getPws());
	}

	@Test
	public void wrongPasswordShowsMessageAndEnablesFields() throws Exception {
		startMain();
		startHost();
		LoginActivity login = follow(LoginActivity.class);
		pressLogin(login, "admin", "wrong");
		// With a wrong password, the screen shows msg_login_err, enables the button and the
		// password field again, and stays open.
		String error = login.getString(R.string.msg_login_err);
		waitFor("error message", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.login_btn.isEnabled() && login.login_pws.isEnabled());
		assertFalse(login.isFinishing());
	}

	@Test
	public void unreachableLanAddressTriesPublicAddress() throws Exception {
		startMain();
		startHost();
		new Dbclass().setParaValue("IntranetIP", "127.0.0.2");
		System.setProperty("http.proxyPort", "1"); // no device lookup answer
		try {
			LoginActivity login = follow(LoginActivity.class);
			pressLogin(login, "guest", "guest123");
			waitFor("login through the public address", login::isFinishing);
			assertEquals("127.0.0.1", new Dbclass().getParaValue("OuterNetIP"));
			assertEquals(1, login.login_ip_type);
		} finally {
			// Sets the proxy port back to 8088 even when the test fails.
			System.setProperty("http.proxyPort", "8088");
		}
	}

	@Test
	public void deviceLookupFillsServerFields() throws Exception {
		startMain();
		startHost();
		LoginActivity login = follow(LoginActivity.class);
		login.server_port.setText("1");
		login.server_addrs_lan.setText("127.0.0.9");
		login.et_deviceid.setText("A1");
		pressLogin(login, "guest", "guest123");
		waitFor("server fields", () -> login.server_port.getText().toString().equals("" + host.tcpPort));
		assertEquals("127.0.0.1", login.server_addrs_lan.getText().toString());
		assertEquals("A1", new Dbclass().getParaValue("IMEI"));
	}

	@Test
	public void offlineAndGuestLoginNeedNoHost() {
		startMain();
		LoginActivity login = follow(LoginActivity.class);
		// These credentials finish the screen at once with no host. socketSingle stays false and
		// loginflag is set.
		pressLogin(login, "superman", "superwoman");
		assertTrue(login.isFinishing());
		assertFalse(SocketConnectUtil.socketSingle);
		assertTrue(Commdata.loginflag);
		// loginflag is cleared so the guest button's own effect can be seen.
		Commdata.loginflag = false;
		LoginActivity guest = Robolectric.buildActivity(LoginActivity.class).setup().get();
		guest.btn_login_guest.performClick();
		assertTrue(guest.isFinishing());
		assertTrue(Commdata.loginflag);
	}

	@Test
	public void rememberPasswordAndAutoLogin() throws Exception {
		startMain();
		startHost();
		LoginActivity login = follow(LoginActivity.class);
		// Ticking each box writes True to its parameter at once. The settings screen's button then
		// flips IsAutoLogin to False and back.
		login.checkBoxRememberPws.setChecked(true);
		login.checkBoxAutomaticlogon.setChecked(true);
		Dbclass db = new Dbclass();
		assertEquals("True", db.getParaValue("IsSavePassword"));
		assertEquals("True", db.getParaValue("IsAutoLogin"));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.btn_autologin_pwd.performClick();
		assertEquals("False", db.getParaValue("IsAutoLogin"));
		setting.btn_autologin_pwd.performClick();
		assertEquals("True", db.getParaValue("IsAutoLogin"));
		// With a remembered user and password and auto login on, a new login screen fills in the
		// password and logs in without a press.
		db.setParaValue("LastUserName", "guest");
		db.setParaValue("LastPassword", "guest123");
		LoginActivity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("guest123", auto.login_pws.getText().toString());
		waitFor("automatic login", auto::isFinishing);
	}

	@Test
	public void serverAddressHistoryPickDeleteAndNoRecords() {
		startMain();
		LoginActivity login = follow(LoginActivity.class);
		// The pull-down lists saved LAN addresses. Picking row 0 copies it into server_addrs, and
		// deleting it empties the table, so the third press finds nothing and shows
		// login_norecords.
		login.but_PullDown.performClick();
		assertTrue(login.ipPopupWindow.isShowing());
		ListView list = (ListView) login.ipPopupWindow.getContentView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.textIP).performClick();
		String saved = login.dbHelper.queryAllLanIP().get(0);
		assertEquals(saved, login.server_addrs.getText().toString());
		login.but_PullDown.performClick();
		list = (ListView) login.ipPopupWindow.getContentView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.butdelete).performClick();
		assertTrue(login.dbHelper.queryAllLanIP().isEmpty());
		login.but_PullDown.performClick();
		assertEquals(login.getString(R.string.login_norecords), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userHistoryPickFillsRememberedPasswordAndDelete() {
		startMain();
		LoginActivity login = follow(LoginActivity.class);
		// Adds guest with its password beside the stored user, so the list has two rows with guest
		// in row 1. Picking it fills both fields and ticks the remember box.
		login.dbHelper.insertUserName("", "guest", "guest123", 1);
		login.but_username.performClick();
		ListView list = (ListView) login.userNamePopupWindow.getContentView();
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.textIP).performClick();
		assertEquals("guest", login.login_username.getText().toString());
		assertEquals("guest123", login.login_pws.getText().toString());
		assertTrue(login.checkBoxRememberPws.isChecked());
		list.getAdapter().getView(1, null, list).findViewById(R.id.butdelete).performClick();
		assertFalse(login.dbHelper.queryAllUserName().contains("guest"));
	}

	@Test
	public void backKeyAsksThenExitsTheApp() {
		SelrelioActivity main = startMain();
		LoginActivity login = follow(LoginActivity.class);
		// Back raises a confirm dialog. Its positive button finishes login with result 1, and
		// passing that result to main finishes main too.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(login.isFinishing());
		assertEquals(1, shadowOf(login).getResultCode());
		returnResult(main, login);
		assertTrue(main.isFinishing());
	}
}
