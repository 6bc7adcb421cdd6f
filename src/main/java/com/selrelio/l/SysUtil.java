/*
 * Gathers static helpers used across the app: loading settings from shared preferences into
 * Commdata, putting the SQLite database file in place from a raw resource or from external
 * storage, FTP and HTTP transfers, and packing ints into bytes. It also broadcasts commands to a
 * background service and parses database-version and device-state messages. Parsed states are
 * written into the device beans in Commdata.areabeans, which rows later show through
 * DeviceBean.ItemUpdate. readSP, the database copy methods and sendBC read Commdata.AppContext or
 * Commdata.dbpath, so those must be set first.
 */
package com.selrelio.l;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.smart.standard.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class SysUtil {
	/**
	 * Missing keys fall back to the defaults given here. The preference key names differ from the
	 * Commdata field names, so code that writes these settings must use the same keys.
	 */
	public void readSP()
	{
		SharedPreferences sp=Commdata.AppContext.getSharedPreferences("data", 0);
		Commdata.public_host_flag = sp.getBoolean("public_host_flag",false);
		Commdata.public_host_addrs = sp.getString("public_host_adds","host.example");
		Commdata.public_host_port = sp.getInt("public_host_port", 8000);
		Commdata.private_host_addrs = sp.getString("private_host_adds","192.168.1.66");
		Commdata.public_host_port = sp.getInt("public_host_port", 8000);
		Commdata.username=sp.getString("username", "superman");
		Commdata.userpws=sp.getString("login_pws", "PASSWORD_PLACEHOLDER");
		Commdata.logonAutomatic=sp.getBoolean("logon_Automatic", false);
		Commdata.Rememberpsw=sp.getBoolean("log_Rememberpsw", true);
	}
	
	/**
	 *     进入系统初始释放 Sqlite Database 函数
	 */
	public void copydbfile() {
		// The copy runs only when the database file is absent, so an existing database is never
		// replaced here; mkdir makes only the last folder level.
		String outFileName=Commdata.dbpath+Commdata.dbname;
		File   mfile=new File(outFileName);
		if(!mfile.exists())
		{
			File    file = new File(Commdata.dbpath);
			if (!file.exists())
			{
				file.mkdir();
			}
			 
			InputStream myInput = Commdata.AppContext.getResources().openRawResource(R.raw.zjdata);
			try {
				OutputStream myOutput=new FileOutputStream(outFileName);
	            byte[] buffer=new byte[2048];
	            int length;
	            while ((length = myInput.read(buffer))>0){
	                    myOutput.write(buffer, 0, length);    
	            }
	            myOutput.close();
	            myInput.close();
			} catch (Exception e) {
				mfile.delete(); // 不留下不完整的数据库，下次启动重新复制
			}
		}
	}
	
	public int copySdcarddb() {
		// Returns 2 when the source file is missing, 3 when copying fails and 1 once copied. Any
		// existing database is overwritten.
		int rint=1;
		String inFileName=  "/mnt/sdcard/zjdata"; 
		String outFileName=Commdata.dbpath+Commdata.dbname;
 
		File sdFile = new File(inFileName);
		if(sdFile.exists()){
			File  file = new File(Commdata.dbpath);
			if (!file.exists())
			{
				file.mkdir();
			}		
			File      localFile=new File(outFileName);			
			Boolean isSuccess=false;  
			try {
				InputStream myInput =new FileInputStream(sdFile);	  
				OutputStream myOutput = new FileOutputStream(outFileName);
			    byte[] buffer=new byte[2048];
		        int m_i_length;
		        while ((m_i_length = myInput.read(buffer))>0){
	                    myOutput.write(buffer, 0, m_i_length);    
		        }
		        myOutput.close();
		        myInput.close();
			} catch (Exception e) {
				e.printStackTrace();
				rint=3;
			}           
	        System.out.println("isSuccess:"+isSuccess+" sdFile exist:"+sdFile.exists()+" localFile exist:"+localFile.exists()+" localFile size:"+localFile.length()+ " outFileName:"+outFileName);
		}else
		{
			rint=2;
		}
		return rint;
	}
		

	/**
	 * 删除指定文件夹下所有文件
	 * @param path 文件夹完整绝对路径
	 */
	 private static void delAllFile(String path) {

	         // Deletes only the plain files directly inside path and leaves subfolders and their
	         // contents. A path that is missing or is not a folder is ignored.
	         File file = new File(path);
	         if (!file.exists()) {
	             return;
	         }
	         if (!file.isDirectory()) {
	             return;
	         }
	         String[] tempList = file.list();
	         File temp = null;
	         for (int i = 0; i < tempList.length; i++) {
	             // Adds a separator only when path lacks one: "/data/x" and "a.db" give
	             // "/data/x/a.db".
	             if (path.endsWith(File.separator)) {
	                 temp = new File(path + tempList[i]);
	             } else {
	                 temp = new File(path + File.separator + tempList[i]);
	             }
	          // The database file, compared without regard to case against dbpath + dbname, is
	          // kept.
	          if (temp.isFile()&&!temp.getPath().equalsIgnoreCase(Commdata.dbpath+Commdata.dbname))
	          {
	        	  temp.delete();
	          }
	 
	         }
	     }
	 
	/**
	 * Big-endian split, highest byte first: 258 gives {0, 0, 1, 2}.
	 */
	public static byte[] intToByteArray(int i) {     
	    byte[] result = new byte[4];     
	    result[0] = (byte)((i >> 24) & 0xFF);     
	    result[1] = (byte)((i >> 16) & 0xFF);     
	    result[2] = (byte)((i >> 8) & 0xFF);     
	    result[3] = (byte)(i & 0xFF);     
	    return result;
	} 
	/**
	 * Inverse of intToByteArray over the first four bytes. Masking with 0xFF stops negative bytes
	 * from sign-extending, so {0, 0, 1, (byte) 0x82} gives 0x182 = 386.
	 */
	public static int byteToInt2(byte[] b) {   
		 int n = 0;
         for(int i =0; i<4; i++){
             n = n<<8;
             int temp = b[i] & 0xFF;
             n = n | temp;
         }
         return n;

	}
	
	/**
	 * Hands a command to whatever listens for this action, through an intent with extras cmdid and
	 * sendcmd. Any exception is swallowed, so callers get no failure signal.
	 */
	public static void sendBC(int cmdid,String cmdstr) {
		Log.d("send", cmdstr);
		try {
			Intent nintent = new Intent();
			nintent.setAction("com.smart.yidiantong.service");
			nintent.putExtra("cmdid", cmdid);
			nintent.putExtra("sendcmd", cmdstr);
			Commdata.AppContext.sendBroadcast(nintent);
		} catch (Exception e) {

		}
	}
	/**
	 * Downloads into localPath/temp and then renames, so the final name appears only after the
	 * transfer. downLoadDB uses the same temp name, so two downloads into one localPath overwrite
	 * each other. Returns false when login is rejected, the transfer fails or anything throws.
	 */
	public static boolean downFile(String url, int port, String username, String password, 
		String remotePath, String fileLocalName, String fileRemoteName, String localPath) {  		
		boolean success = true;  
		FTPClient ftp = new FTPClient();  
		try {  
			int reply;  
			ftp.setControlEncoding("UTF-8"); 			
			
			// Both the connect and the data timeouts are 25 seconds.
			ftp.setConnectTimeout(25000);
			ftp.setDataTimeout(25000);
			Log.e("downfile", "url:"+url+" port:"+port);
			/**第一步：指定FTP服务器*/  
			ftp.connect(url, port);
			/**第二步：指定用户和密码*/  
			ftp.login(username, password);
			// Login success is judged from the last reply code, not from the return value of
			// login.
			reply = ftp.getReplyCode();		
			Log.e("downFile", "reply:"+reply);
			if (!FTPReply.isPositiveCompletion(reply)) {  
				ftp.disconnect();  
				return false;  
			}   
			/**第三步：设置被动模式,登录成功后，所有后续的命令，客户端都需要被动等待服务器的确认。*/ 
			Log.e("downFile", "reply:"+reply);
			// Passive mode must be set after login and before retrieveFile opens the data
			// connection.
			ftp.enterLocalPassiveMode();  
		
			
			/**第四步：先下载到临时文件，再改名为目标文件*/  
			File localTempFile = new File(localPath+"/temp");
			OutputStream is = new FileOutputStream(localTempFile);
			// remotePath and fileRemoteName are joined with a slash.
			success = ftp.retrieveFile(remotePath+"/"+fileRemoteName, is);
			
			System.out.println("localTempFile.length():"+localTempFile.length());
			is.close();
			ftp.logout();
			File localFile = new File(localPath+"/"+fileLocalName);
			// Only a completed transfer is renamed to the final name; after a failed one the data
			// stays in the temp file.
			if (success)
				localTempFile.renameTo(localFile);
		} catch (Exception e) {  
			e.printStackTrace();  
			success = false;  
		} finally {  
			// Runs on every path, including the early return after a rejected login, and closes
			// the control connection.
			if (ftp.isConnected()) {  
				try {  
					ftp.disconnect();  
				} catch (Exception e2) {  
				} 
			}  
			
		}  
		return success;  
	}
	
	public static  boolean uploadFile(String url,int port,String username, String password, String path,  
		String filename, InputStream input) {  
		// filename is stored relative to path. Returns true once the server has taken the file
		// and logout has run without throwing.
		boolean success = false;  
		FTPClient ftp = new FTPClient();  
		try {  
			int reply;  
			ftp.connect(url, port);  
	        
			ftp.login(username, password);//登录  
			reply = ftp.getReplyCode();  
			if (!FTPReply.isPositiveCompletion(reply)) {  
				ftp.disconnect();  
				return success;  
			}  
			// storeFile then writes filename relative to the working directory set here.
			ftp.changeWorkingDirectory(path);      
			boolean stored = ftp.storeFile(filename, input);  

			// On the success path input is closed here, so the caller must not reuse it.
			input.close();  
			ftp.logout();  
			success = stored;  
		} catch (Exception e) {  
			if (ftp.isConnected()) {  
				try {  
					ftp.disconnect();  
				} catch (Exception e2) {  
				}  
			}  
		}finally{
			if (ftp.isConnected()) {  
				try {  
					ftp.disconnect();  
				} catch (Exception e2) {  
				}  
			} 
		}
		return success;  
	}
	/** 
     * 下载数据库文件
     * @param httpUrl     下载路径 
     * @param fname     原始文件名 
     * @param localPath 下载到保存文件路径 
     */  
    public static  boolean downLoadDB(String httpUrl,String fname,String localPath) {  
    	// Fetches httpUrl with GET into localPath/temp and then renames that file to fname.
    	// Returns false for a malformed URL or any IOException.
    	System.out.println("downLoadDB....");
        // 临时文件  
        File tmpFile = new File(localPath + "/temp");  
        boolean success = true;  
        URL url = null;  
        try {  
            url = new URL(httpUrl);  
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
            success = false;  
            return success;  
        }   
        
        try {  
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
              
            if (conn == null){  
            	success = false;  
                return success;  
            }  
            conn.setRequestMethod("GET");                             
            conn.setDoInput(true);  
            conn.connect();  
            InputStream is = conn.getInputStream();  
            FileOutputStream fos = new FileOutputStream(tmpFile);  
            byte[] buf = new byte[1024];  
            int numRead;  
            double count = 0;  
            // The body is copied only when the status code is below 400.
            if (conn.getResponseCode() < 400) {  
                while (count <= 100 && is != null && (numRead = is.read(buf)) > 0) {  
                    fos.write(buf, 0, numRead);  
                }  
            }  
            conn.disconnect();   
            fos.flush();  
            fos.close();   
            is.close();  
            
            //更改文件名字  
            File localFile = new File(localPath+"/"+fname);  
            tmpFile.renameTo(localFile);  
        } catch (IOException e) {  
            e.printStackTrace();  
            success = false;  
        }  
        
        return success;  
    }  
	public static boolean checkdb(String cmdstr)
	{
		
		boolean flag=false;
		// Example: "*SELRELIO*DATABASE*12#" loses its prefix and "#", leaving "12". True means
		// that version differs from Commdata.DBVersion. Text that is not a number makes parseLong
		// throw to the caller.
		String tmpdbv=cmdstr.replace("*SELRELIO*DATABASE*","" );
		tmpdbv=tmpdbv.replace("#","" );
		//数据库检测
		Long dbv=Long.parseLong(tmpdbv);
		if(dbv!=Commdata.DBVersion)
		{
			flag=true;
		}
		return 	flag;	
	}
	public static boolean getItemstate(String cmdstr)
	{
		
		boolean flag=false;
		// Example: "*SELRELIO*STATE*5:1;7:0#" is reduced to "5:1;7:0", which sets device 5 to 1
		// and device 7 to 0.
		String tmpdbv=cmdstr.replace("*SELRELIO","" );
		tmpdbv=tmpdbv.replace("*STATE*","" );
		tmpdbv=tmpdbv.replace("#","" );
		if(tmpdbv.length()>1)
		{
		String[] vs=tmpdbv.split(";");
		for (String mvs: vs) {			
			// Entries of one character or less and entries that fail to parse are skipped
			// silently. True means at least one entry was applied.
			if(mvs.length()>1)
			{
				String[] ps=mvs.split(":");
			    int id=0;
				int v=0;
				try {
					id=Integer.parseInt(ps[0]);
					v=Integer.parseInt(ps[1]);
					setItemstate(id, v);
					flag=true;
				} catch (Exception e) {
				}
			}
		}
		}
	return 	flag;	
	}
    static void setItemstate(int id, int value)
    {
     // Searches every area's devices, updates only the first one with a matching id and then
     // stops; an unknown id changes nothing. The row is not redrawn until ItemUpdate runs.
     for(int i=0;i<Commdata.areabeans.size();i++)
     {
    	 for(int n=0;n<Commdata.areabeans.get(i).devicebeans.size();n++)
    	 {
    		 if(Commdata.areabeans.get(i).devicebeans.get(n).getDeviceID()==id)
    		 {
    			 Commdata.areabeans.get(i).devicebeans.get(n).setState(value);
    			 return;
    		 }
    	 }
     }
    }
	
}
