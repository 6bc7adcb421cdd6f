/*
 * Downloads a URL into a file under the external storage root unless that file already exists.
 */
package com.selrelio.l;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	private URL url = null;
	FileUtils fileUtils = new FileUtils();
	
	public int downFile(String urlStr,String path,String fileName) {
		/**功能：从网络下载数据到sd卡**/
		InputStream inputStream = null;
		
		// Returns 1 when the file is already there and -1 when writeSDFromInput gives back no
		// file. Otherwise it returns 0, including after a bad URL or an I/O error, which are only
		// logged.
		if(fileUtils.isFileExist(fileUtils.getSDPATH() + path + fileName)){
			return 1;
		}
		else{
			try{
				url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection(); 
				inputStream = urlConn.getInputStream();
				File resultFile = fileUtils.writeSDFromInput(path, fileName, inputStream);
				if(resultFile == null){
					return -1;
				}
			}catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}finally{
				try{
					if(inputStream != null){
						inputStream.close();
					}
				}catch (IOException e) {
		           e.printStackTrace();
				}			
			}		
		}
		return 0;
	}
	
	public int downSD(String urlStr,String path){
		return 0;
	}	
}
