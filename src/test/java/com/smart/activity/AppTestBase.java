package com.smart.activity;

import com.selrelio.l.Cmdcn;
import com.selrelio.l.Commdata;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Common state for the app's tests: a fresh database and download folder in the app's data
 * folder, and the app's static state reset, as on a fresh start.
 */
public abstract class AppTestBase {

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
		SocketConnectUtil.getReadNetTh = true;
		SocketConnectUtil.socketTempOnOff = true;
		SocketConnectUtil.socketSingle = true;
		SocketConnectUtil.display = false;
		SelrelioUtil.selrelioAdminUser = false;
		Cmdcn.queueState = true;
		Cmdcn.socketQueue.clear();
	}

	@After
	public void stopThreads() {
		SocketConnectUtil.getReadNetTh = false;
		Cmdcn.queueState = false;
		if (SelrelioActivity.timer != null)
			SelrelioActivity.timer.cancel();
	}

	SelrelioActivity startMain() {
		return Robolectric.buildActivity(SelrelioActivity.class).setup().get();
	}
}
