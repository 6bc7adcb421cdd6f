/*
 * Exercises the app's link to the host in two ways. The first is InitActivity started with the
 * extra init=http, where its result code and the files it leaves show whether the init package
 * arrived. The second is NetService, driven by broadcasts on NetService.tag_service and read back
 * from the broadcasts it sends on NetService.tag_activity. Every test that calls runInit calls
 * startMain first. The last test drives Cmdcn directly, setting its static host address and port
 * before connect.
 */
package com.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selrelio.l.Cmdcn;
import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.smart.standard.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The init package over HTTP, and NetService's link to the host. */
@RunWith(RobolectricTestRunner.class)
public class HostLinkTest extends AppTestBase {

	/**
	 * Builds InitActivity with init=http and waits for it to finish before reading the result code
	 * it set. The tests here expect 1 when the package was fetched and unpacked, and 0 when the
	 * download failed or the archive was refused.
	 */
	static InitActivity runInit(int result) {
		new File(Commdata.downloadPath).mkdir(); // as LoginActivity does before it starts InitActivity
		InitActivity init = Robolectric.buildActivity(InitActivity.class, new Intent().putExtra("init", "http"))
				.setup().get();
		waitFor("init", init::isFinishing);
		assertEquals(result, shadowOf(init).getResultCode());
		return init;
	}

	@Test
	public void initPackageIsDownloadedAndUnpacked() throws Exception {
		startMain();
		startHost();
		// The host from startHost serves the package, so all four listed files must then exist
		// under Commdata.initPath.
		runInit(1);
		for (String name : new String[] { "init.cfg", "skin.jpg", "logo.png", "title.png" })
			assertTrue(name, new File(Commdata.initPath + name).exists());
	}

	@Test
	public void archiveWhoseEntriesLeaveTheFolderIsNotUnpacked() throws Exception {
		// Builds an in-memory zip with two entries of one byte each: one inside the init/ folder,
		// and one whose ../ path climbs out of the unpack folder.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (String name : new String[] { "init/init.cfg", "../escaped.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(1);
				out.closeEntry();
			}
		}
		HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
		peer.createContext("/", ex -> {
			ex.sendResponseHeaders(200, zip.size());
			ex.getResponseBody().write(zip.toByteArray());
			ex.close();
		});
		peer.start();
		try {
			startMain();
			// Expects result 0 with nothing left behind. The downloaded init.zip is gone, the
			// allowed entry was not kept either, and the escaped entry is absent from the checked
			// path.
			runInit(0);
			assertFalse(new File(Commdata.downloadPath + "init.zip").exists());
			assertFalse(new File(Commdata.initPath + "init.cfg").exists());
			assertFalse(new File("/data/data/com.smart.standard/escaped.txt").exists());
		} finally {
			// stop(0) releases port 8088 at once, with no grace period.
			peer.stop(0);
		}
	}

	@Test
	public void failedDownloadIsNoSuccess() {
		startMain(); // no host answers on 8088
		runInit(0);
		// A failed download leaves no partial init.zip behind.
		assertFalse(new File(Commdata.downloadPath + "init.zip").exists());
	}

	/** The net states NetService has broadcast to the screens, and the replies among them. */
	static List<String> fromService() {
		List<String> events = new ArrayList<String>();
		// Only broadcasts with cmdid 10 count. netstate 3 marks a reply and is recorded as its
		// cmdbackstr text; any other state is recorded as its number, so 1 becomes "1" and -1
		// becomes "-1", and a missing netstate gives "0".
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (NetService.tag_activity.equals(i.getAction()) && i.getIntExtra("cmdid", 0) == 10)
				events.add(i.getIntExtra("netstate", 0) == 3 ? i.getStringExtra("cmdbackstr") : "" + i.getIntExtra("netstate", 0));
		return events;
	}

	static void connect(int port, int cmdid) {
		Intent intent = new Intent(NetService.tag_service);
		intent.putExtra("cmdid", cmdid);
		intent.putExtra("hostaddrs", "127.0.0.1");
		intent.putExtra("hostport", port);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	@Test
	public void serviceConnectsSendsReadsAndKeepsTheHeartbeat() throws Exception {
		startMain();
		startHost();
		connect(host.tcpPort, 10);
		// After the "1" event, a version query sent with SysUtil.sendBC and cmdid 11 comes back as
		// a netstate 3 event.
		waitFor("connected", () -> fromService().contains("1"));
		SysUtil.sendBC(11, "*SELRELIO*VERSION*CRC#");
		waitFor("reply", () -> fromService().contains("*SELRELIO*VERSION*2.1.0#"));
		connect(host.tcpPort, 12);
		// A "1" placed after the version reply shows that cmdid 12 reported the open link. The
		// positions are compared in the list rebuilt from all broadcasts so far.
		waitFor("connection checked", () -> fromService().lastIndexOf("1") > fromService().indexOf("*SELRELIO*VERSION*2.1.0#"));
		// Port 1 on loopback has no listener, so the latest event must be -1.
		connect(1, 12);
		waitFor("another host is not connected", () -> fromService().get(fromService().size() - 1).equals("-1"));
		// cmdid 99 with "1" must be followed by the host's ALIVE reply, which the test treats as
		// the heartbeat.
		SysUtil.sendBC(99, "1");
		waitFor("heartbeat", () -> fromService().contains("*SELRELIO*CONNECT*ALIVE#"));
	}

	@Test
	public void silentHostIsReconnectedWithAMessageOnScreen() throws Exception {
		// A listener that accepts connections and never writes. It keeps each accepted socket so
		// the test can count connections.
		List<Socket> accepted = new ArrayList<Socket>();
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread peer = new Thread(() -> {
			try {
				while (true)
					accepted.add(silent.accept());
			} catch (Exception e) {
				// closed
			}
		});
		peer.start();
		try {
			startMain();
			service = Robolectric.buildService(NetService.class).create().get();
			// display is set true before connecting, and the test then expects the login_reconnect
			// toast.
			SocketConnectUtil.display = true;
			connect(silent.getLocalPort(), 10);
			waitFor("connected", () -> fromService().contains("1"));
			SysUtil.sendBC(99, "1");
			String message = RuntimeEnvironment.getApplication().getString(R.string.login_reconnect);
			// Two accepted sockets mean the client dropped the silent link and dialled again after
			// the unanswered heartbeat.
			waitFor("reconnect", () -> accepted.size() == 2 && message.equals(ShadowToast.getTextOfLatestToast()));
			waitFor("connected again", () -> fromService().lastIndexOf("1") > fromService().indexOf("1"));
			// The pause lets any late event arrive, because the reconnect must never report -1.
			Thread.sleep(200);
			assertFalse(fromService().contains("-1"));
		} finally {
			silent.close();
		}
	}

	@Test
	public void closedOrDroppedLinkReportsTheSendAsFailed() throws Exception {
		try (ServerSocket peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Cmdcn reads its host from these static fields, and every state change goes to the
			// callback, which adds it to states.
			Cmdcn.hostaddrs = "127.0.0.1";
			Cmdcn.hostport = peer.getLocalPort();
			List<Integer> states = new CopyOnWriteArrayList<Integer>();
			Cmdcn cn = new Cmdcn();
			cn.setcallback(states::add);
			cn.connect();
			peer.accept().close(); // the host drops the link
			// The first send after the drop may still go out. After 200 ms, the second send must
			// leave -2 as the latest state.
			cn.sendcmd("*SELRELIO*CONNECT#");
			Thread.sleep(200);
			cn.sendcmd("*SELRELIO*CONNECT#");
			assertEquals(-2, (int) states.get(states.size() - 1));
			// The same Cmdcn connects again. After disconnect, a send once more ends in -2.
			cn.connect();
			assertTrue(cn.isconnect());
			cn.disconnect();
			assertFalse(cn.isconnect());
			cn.sendcmd("*SELRELIO*CONNECT#");
			assertEquals(-2, (int) states.get(states.size() - 1));
		}
	}
}
