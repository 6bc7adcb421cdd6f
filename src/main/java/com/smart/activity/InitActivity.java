package com.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.FileUtils;
import com.selrelio.l.SysUtil;
import com.selrelio.l.Zip;
import com.smart.standard.R;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class InitActivity extends Activity 
{

	Dbclass dbclass;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.linear_init);
		this.dbclass=new Dbclass();
		final String initType = getIntent().getStringExtra("init");
		// Only the "http" init type starts the download; any other value leaves the screen open
		// with nothing sent.
		if (initType.equals("http")) 
		{
			Message msg1 = new Message();
			msg1.what = 0;
			initHandler.sendMessage(msg1);
		}
	}

	private Handler initHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 0:// 下载Zip
				// The device address comes from the stored IntranetIP parameter; port 8088 is
				// fixed.
				String zipurl="http://"+InitActivity.this.dbclass.getParaValue("IntranetIP")+":8088/cgi-bin/main.cgi?cmd=appinit";
				SysUtil.downLoadDB(zipurl, "init.zip",Commdata.downloadPath);
				InitActivity.this.zipMsg(); 
				break;
			case 1:
				File zipFile = new File(Commdata.downloadPath + "init.zip");
				Zip docZip = new Zip();
				boolean unpacked = false;
				try {
					// Unpacking happens only when every entry lands inside the download folder;
					// a missing or unreadable archive fails that test too.
					if (InitActivity.this.entriesStayInside(zipFile, Commdata.downloadPath)) {
						docZip.upZipFile(zipFile,Commdata.downloadPath);
						unpacked = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Result 1 only once unpacked; otherwise the archive is removed, so the next login
				// fetches it again.
				if (unpacked) {
					InitActivity.this.setResult(1);
				} else {
					zipFile.delete();
				}
				InitActivity.this.finish();
				break;
			}
		}

	};
	
	/**
	 * Returns false on any I/O error. An archive with no entries returns true.
	 */
	private boolean entriesStayInside(File zipFile, String destDir) {
		ZipFile zf = null;
		try {
			zf = new ZipFile(zipFile);
			// The trailing separator keeps a sibling such as "download2/" from passing the prefix
			// test.
			String base = new File(destDir).getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Canonical form resolves "..", so an entry "../x" becomes
				// "/data/data/com.smart.standard/x" and fails.
				String path = new File(destDir, entry.getName()).getCanonicalPath();
				// The second test lets an entry that resolves to the folder itself pass.
				if (!path.startsWith(base) && !(path + File.separator).equals(base)) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Whatever the files' state, "what" ends as 1 on every path, so the unpack step always
	 * follows; after a failed download that step finds no archive and reports no success.
	 */
	public void zipMsg() 
	{// 判断下载Zip是否成功	
		Message sdMsg = new Message();
		FileUtils fileUtils = new FileUtils();
		if (!fileUtils.isFileExist(Commdata.downloadPath + "init.zip")) 
		{
			sdMsg.what = 0;
		}
		if (fileUtils.isFileExist(Commdata.initPath + "int.cfg")
				&& fileUtils.isFileExist(Commdata.initPath + "title.png")) 
		{
			sdMsg.what = 1;
		}
		else
		{
			sdMsg.what=1;
		}
		initHandler.sendMessage(sdMsg);
	}

}
