/*
 * Wraps file work on external storage: creating files and folders under the storage root, copying
 * a stream into a file, fetching a URL into a file, and reading an image or UTF-8 text from the
 * folder in Commdata.initPath. Names given to the create and write methods are relative to SDPATH,
 * while isFileExist takes a full path.
 */
package com.selrelio.l;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	/**
	 * Storage root with a trailing slash, so relative names are appended directly.
	 */
	private String SDPATH;
	
	public String getSDPATH(){
			return SDPATH;
	}
	
	public FileUtils(){
		//得到当前外部存储设备的目录
		SDPATH = Environment.getExternalStorageDirectory()+"/";
	}
	
	/**
	 * 在SD卡上创建文件
	 * @throws java.io.IOException
	 */
	
	public File createSDFile(String fileName) throws IOException{
		File file = new File(SDPATH + fileName);
		
		// createNewFile leaves an existing file in place, and the method returns the file either
		// way; a missing parent folder makes it throw IOException.
		file.createNewFile();
		return file;
	}
	
	/**
	 * 在SD卡上创建目录
	 */
	
	public File createSDDir(String dirName){
		File dir = new File(SDPATH + dirName);
		dir.mkdir();
		return dir;
	}
	
	/**
	 * 判断文件是否存在
	 */
	
	public boolean isFileExist(String fileName){
		File file = new File(fileName);
		return file.exists();
	}
	
	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	
	public File writeSDFromInput(String path,String fileName,InputStream input){
		File file = null;
		OutputStream output = null;
		try{
			// path is joined to fileName without a separator, so it must end with one: "dl/" and
			// "a.bin" give SDPATH + "dl/a.bin".
			createSDDir(path);
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int temp;
			while((temp = input.read(buffer)) != -1){
				output.write(buffer, 0, temp);
			}
			output.flush();
		}
		catch(Exception e){
			// Errors are only logged. The returned file is null when creation failed and may hold
			// partial data when copying failed.
			e.printStackTrace();
		}
		finally{
			try{
				output.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return file;
	}
	public Bitmap loadImage(String filename){
		String path=Commdata.initPath+filename;
		Bitmap bm=BitmapFactory.decodeFile(path);
		return bm;	
	}
	/**
	 * Copies the body of the URL sname into SDPATH + path2. Returns 1 when done and 0 after any
	 * exception.
	 */
	public int SD(String sname,String path2,String path3) {
		try {
		      URL u = new URL(sname);
		      URLConnection con = u.openConnection();
		      con.getContentLength();
		      InputStream is = con.getInputStream();
		      byte[] buffer = new byte[1024];
		      OutputStream os = new FileOutputStream(SDPATH+path2);
		      for (int i = 1; ((i = is.read(buffer)) != -1); ){

		         os.write(buffer, 0, i);
		      }
		      os.close();
		      is.close();
		      return 1;
		   } catch (Exception e1) {
		      e1.printStackTrace();
		   }
		return 0;
	}
	public String readSDFile(String fileName) throws IOException {
		            File file = new File(Commdata.initPath + fileName);
		           FileInputStream fileInputStream = new FileInputStream(file);
		           // The buffer is sized from available() and filled by one read before it is
		           // decoded as UTF-8.
		           int length = fileInputStream.available();
		           byte[] buf = new byte[length];
		 
		           fileInputStream.read(buf);
		           String res = EncodingUtils.getString(buf, "UTF-8");// 处理乱码问题
		           fileInputStream.close();
		  
		             return res;
		       }
	
}
