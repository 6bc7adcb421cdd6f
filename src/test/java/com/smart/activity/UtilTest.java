/*
 * Tests the utility classes against real local servers and files under Robolectric. An embedded
 * FTP server and a JDK HTTP server, each bound to port 0, serve the transfer calls, and a JUnit
 * temporary folder holds what they write. Commdata's static fields carry the context, paths and
 * version numbers that the code under test reads, so tests set Commdata.AppContext before calling
 * that code, and the state and Dbclass tests call loadHome first. Each test checks the working
 * path and then the refused, missing or malformed case.
 */
package com.smart.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selrelio.l.Commdata;
import com.selrelio.l.DBHelper;
import com.selrelio.l.Dbclass;
import com.selrelio.l.FileUtils;
import com.selrelio.l.HttpDownloader;
import com.selrelio.l.SysUtil;
import com.selrelio.l.Zip;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The public calls of SysUtil, HttpDownloader, FileUtils and DBHelper, and Dbclass's rules. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest extends AppTestBase {
	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so downloaded files never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads the whole file and decodes it as UTF-8, so transferred bytes can be compared as text.
	 */
	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void ftpUploadAndDownloadAndRefusedLogin() throws Exception {
		File home = tmp.newFolder("ftp");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port; the real port is read back after the server
		// starts.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(Commdata.FtpUserName);
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// Without write permission the server would refuse the upload, and the first assertion
		// would fail.
		user.setAuthorities(Arrays.asList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			int port = factory.getListener("default").getPort();
			assertTrue(SysUtil.uploadFile("127.0.0.1", port, Commdata.FtpUserName, "secret", "/", "zjdata",
					new ByteArrayInputStream("db".getBytes())));
			assertEquals("db", read(new File(home, "zjdata")));
			File local = tmp.newFolder("local");
			assertTrue(SysUtil.downFile("127.0.0.1", port, Commdata.FtpUserName, "secret", "/", "copy", "zjdata",
					local.getPath()));
			assertEquals("db", read(new File(local, "copy")));
			// A remote file that does not exist must give false and leave no empty local file
			// behind.
			assertFalse(SysUtil.downFile("127.0.0.1", port, Commdata.FtpUserName, "secret", "/", "none", "missing",
					local.getPath()));
			assertFalse(new File(local, "none").exists());
			// A wrong password gives false for both download and upload, and no local file is
			// created.
			assertFalse(SysUtil.downFile("127.0.0.1", port, Commdata.FtpUserName, "wrong", "/", "other", "zjdata",
					local.getPath()));
			assertFalse(new File(local, "other").exists());
			assertFalse(SysUtil.uploadFile("127.0.0.1", port, Commdata.FtpUserName, "wrong", "/", "x",
					new ByteArrayInputStream("x".getBytes())));
		} finally {
			// Stopping in finally frees the listener even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void httpDownloadsAndFileUtils() throws Exception {
		HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The declared length of 2 matches the two bytes written; any other path has no context
		// and gets the server's 404.
		peer.createContext("/zjdata", ex -> {
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("db".getBytes());
			ex.close();
		});
		peer.start();
		try {
			String url = "http://127.0.0.1:" + peer.getAddress().getPort();
			File dir = tmp.newFolder();
			assertTrue(SysUtil.downLoadDB(url + "/zjdata", "zjdata", dir.getPath()));
			assertEquals("db", read(new File(dir, "zjdata")));
			assertFalse(SysUtil.downLoadDB(url + "/missing", "other", dir.getPath()));
			// A malformed URL gives false rather than an exception.
			assertFalse(SysUtil.downLoadDB("no url", "other", dir.getPath()));

			HttpDownloader downloader = new HttpDownloader();
			FileUtils files = new FileUtils();
			// HttpDownloader returns 0 when it writes the file under the SD path plus the given
			// folder.
			assertEquals(0, downloader.downFile(url + "/zjdata", "dl/", "zjdata"));
			assertEquals("db", read(new File(files.getSDPATH() + "dl/zjdata")));
			// The URL has no handler, yet the expected result is 1, because the file from the
			// previous call is still in place.
			assertEquals(1, downloader.downFile(url + "/missing", "dl/", "zjdata")); // there already
			assertTrue(files.isFileExist(files.getSDPATH() + "dl/zjdata"));
			assertFalse(files.isFileExist(files.getSDPATH() + "dl/none"));
		} finally {
			peer.stop(0);
		}
		FileUtils files = new FileUtils();
		new File(Commdata.initPath).mkdirs();
		// The text mixes ASCII and multi-byte UTF-8 characters, so readSDFile must decode UTF-8 to
		// return it unchanged.
		Files.write(new File(Commdata.initPath + "init.cfg").toPath(), "TEL电话".getBytes("UTF-8"));
		assertEquals("TEL电话", files.readSDFile("init.cfg"));
		// A real PNG is copied from stubs/init so that loadImage has decodable image data; the
		// path is relative to the working directory.
		Files.copy(new File("stubs/init/logo.png").toPath(), new File(Commdata.initPath + "logo.png").toPath());
		assertNotNull(files.loadImage("logo.png"));
	}

	@Test
	public void databaseCopyVersionCheckAndPacking() throws Exception {
		Commdata.AppContext = RuntimeEnvironment.getApplication();
		SysUtil sysUtil = new SysUtil();
		File db = new File(Commdata.dbpath + Commdata.dbname);
		sysUtil.copydbfile();
		// "SQLite format 3" is the header every SQLite file starts with, so the copied file is a
		// real database.
		assertTrue(read(db).startsWith("SQLite format 3"));
		Files.write(db.toPath(), "home".getBytes());
		// After the file is overwritten with "home", a second copy leaves it as it is, so
		// copydbfile does not replace an existing database.
		sysUtil.copydbfile();
		assertEquals("home", read(db));

		Commdata.DBVersion = 12;
		// With DBVersion 12, a reply of version 12 gives false and 13 gives true.
		assertFalse(SysUtil.checkdb("*SELRELIO*DATABASE*12#"));
		assertTrue(SysUtil.checkdb("*SELRELIO*DATABASE*13#"));
		try {
			// A non-numeric version escapes checkdb as a NumberFormatException.
			SysUtil.checkdb("*SELRELIO*DATABASE*1x#");
			throw new AssertionError("no NumberFormatException");
		} catch (NumberFormatException expected) {
		}

		// The bytes are big-endian: 258 = 0x0102 gives {0, 0, 1, 2}.
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, SysUtil.intToByteArray(258));
		// The 0xFF byte must be masked rather than sign-extended for the result to be 0x0002FF01.
		assertEquals(0x0002FF01, SysUtil.byteToInt2(new byte[] { 0, 2, (byte) 0xFF, 1 }));
		// The round trip of -2 shows the sign bit survives both conversions.
		assertEquals(-2, SysUtil.byteToInt2(SysUtil.intToByteArray(-2)));

		// commit writes synchronously, so readSP sees both values; the stored key is
		// private_host_adds.
		Commdata.AppContext.getSharedPreferences("data", 0).edit().putString("private_host_adds", "127.0.0.7")
				.putString("username", "guest").commit();
		sysUtil.readSP();
		assertEquals("127.0.0.7", Commdata.private_host_addrs);
		assertEquals("guest", Commdata.username);
		// public_host_flag stays false when the preferences hold no value for it.
		assertFalse(Commdata.public_host_flag);
	}

	@Test
	public void stateRepliesSkipBadEntries() throws Exception {
		loadHome();
		Commdata.AppContext = RuntimeEnvironment.getApplication();
		new Dbclass().selectAllData();
		// The reply mixes good entries with an unknown id (99:1), a non-numeric id (x:2), a
		// missing state (3), an empty entry and a non-numeric state (4:b). The call still returns
		// true and the well-formed entries set the states.
		assertTrue(SysUtil.getItemstate("*SELRELIO*STATE*1:1;x:2;3;;4:b;4:1;99:1#"));
		assertEquals(1, Commdata.areabeans.get(0).devicebeans.get(0).getState());
		assertEquals(1, Commdata.areabeans.get(1).devicebeans.get(1).getState());
		assertEquals(2, Commdata.areabeans.get(1).devicebeans.get(0).getState());
		// An empty list and a list with no usable entry both give false.
		assertFalse(SysUtil.getItemstate("*SELRELIO*STATE*#"));
		assertFalse(SysUtil.getItemstate("*SELRELIO*STATE*a:1;b#"));
	}

	@Test
	public void dbHelperKeepsAddressesOnceAndUpdatesUsers() {
		Context context = RuntimeEnvironment.getApplication();
		DBHelper helper = new DBHelper(context);
		assertTrue(helper.insertIntentIP("127.0.0.3"));
		// Inserting an address a second time gives false.
		assertFalse(helper.insertIntentIP("127.0.0.3"));
		assertTrue(helper.insertLanIP("127.0.0.4"));
		assertFalse(helper.insertLanIP("127.0.0.4"));
		assertEquals(2, helper.queryAllIntentIP().size());
		assertEquals(1, helper.deleteIntentIP("127.0.0.3"));
		assertEquals(1, helper.deleteLanIP("127.0.0.4"));
		assertEquals(1, helper.queryAllLanIP().size());

		// Inserting the same name twice keeps one row holding the later password and flag;
		// deleteUserName then removes exactly one row.
		helper.insertUserName("i1", "guest", "one", 0);
		helper.insertUserName("i2", "guest", "two", 1);
		assertEquals(2, helper.queryAllUser().size());
		assertEquals("two", helper.queryUserPws("guest").getPws());
		assertEquals(1, helper.queryUserPws("guest").getIs());
		assertEquals(1, helper.deleteUserName("guest"));
		// After the delete only the seeded superman account is left.
		assertEquals(Arrays.asList("superman"), helper.queryAllUserName());
		assertEquals("", helper.queryUserPws("superman").getPws()); // the seeded user keeps no password
		// The helper is closed before the file is reopened directly below.
		helper.cleanup();

		// an older database: the upgrade keeps the address table usable
		SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath(DBHelper.DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Lowering the stored version makes the next DBHelper find an older database and run its
		// upgrade.
		old.setVersion(DBHelper.DB_VERSION - 1);
		old.close();
		helper = new DBHelper(context);
		assertTrue(helper.insertIntentIP("127.0.0.3"));
		// After the upgrade the list holds only the new address; the earlier entries are gone.
		assertEquals(Arrays.asList("127.0.0.3"), helper.queryAllIntentIP());
		helper.cleanup();
	}

	@Test
	public void dbclassParametersAndCommandsGiveEmptyWhereNothingMatches() throws Exception {
		loadHome();
		Commdata.AppContext = RuntimeEnvironment.getApplication();
		Dbclass db = new Dbclass();
		assertNull(db.getParaValue("NoSuchParameter"));
		// The first call adds the parameter and the second replaces it, so the later value wins.
		db.setParaValue("NoSuchParameter", "1");
		db.setParaValue("NoSuchParameter", "2");
		assertEquals("2", db.getParaValue("NoSuchParameter"));
		assertEquals("Dimmer_Max", db.Cmd2Stats(2, 16));
		// An unknown command code or device type gives "" rather than null.
		assertEquals("", db.Cmd2Stats(2, 17));
		assertEquals("", db.Cmd2Stats(99, 1));
		assertEquals("*SELRELIO*COMMAND*3*3*2*CRC#", db.BuildCmd(3, 3, "Curtain_Close"));
		// Command names are matched case-sensitively, and device type 1 has no Curtain_Close.
		assertEquals("", db.BuildCmd(3, 3, "Curtain_close"));
		assertEquals("", db.BuildCmd(1, 1, "Curtain_Close"));
	}

	@Test
	public void zipUnpacksEveryEntryMakingItsFolders() throws Exception {
		File zip = tmp.newFile("init.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The directory entry has no data, and b.txt sits at the archive root, so both kinds
			// of path are covered.
			out.putNextEntry(new ZipEntry("init/"));
			out.putNextEntry(new ZipEntry("init/sub/a.txt"));
			out.write("a".getBytes());
			out.putNextEntry(new ZipEntry("b.txt"));
			out.write("b".getBytes());
		}
		File dir = tmp.newFolder();
		// upZipFile must create init/sub itself before writing a.txt.
		new Zip().upZipFile(zip, dir.getPath());
		assertEquals("a", read(new File(dir, "init/sub/a.txt")));
		assertEquals("b", read(new File(dir, "b.txt")));
	}
}
