/*
 * Extracts every entry of a zip archive under a target folder, keeping the entries' relative
 * paths. Directory entries only create folders. File entries are copied byte for byte.
 */
package com.selrelio.l;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Zip {
	/**
	 * 把zip中的每一项解压到folderPath下，需要的目录一并建立
	 */
	public void upZipFile(File zipFile, String folderPath) throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// The entry name is resolved against folderPath, so "a/b.png" is written to
				// folderPath/a/b.png.
				File out = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created first because entries for files can come before, or
				// without, their directory entries.
				out.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				// The data is copied in 4 KB chunks until read returns no more bytes.
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				os.close();
				in.close();
			}
		} finally {
			// Runs in finally, so the archive is closed even when an entry fails.
			zf.close();
		}
	}
}
