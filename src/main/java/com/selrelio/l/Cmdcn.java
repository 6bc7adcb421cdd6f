/*
 * Keeps a single TCP connection in static fields, so every instance shares it. Each outcome goes
 * to the connback callback as an integer code: 1 connected, -1 connect failed, 2 sent, -2 send
 * failed, -3 read failed, 3 message ready. Callers set hostaddrs, hostport and the callback before
 * connect, then use sendcmd and readcmd. readcmd pushes each received chunk onto socketQueue, and
 * pollSocket moves one chunk per call into cmdbackstr before signalling 3.
 */
package com.selrelio.l;

import android.util.Log;

import com.selrelio.tool.SocketConnectUtil;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.Queue;

public class Cmdcn { 
	public static String hostaddrs  ;
	public static int hostport  ;

	private static Socket netsocket  = null;
	private static OutputStream net_out_stream = null;
	private static InputStream net_input_stream = null;
    private static PrintWriter net_output = null;//声明一个print对象输出
    public static String cmdbackstr;
    public static Boolean queueState = true;
    public static Queue<String> socketQueue = new LinkedList<String>();
    
    static boolean readTime = true;
    
    public String readJudge = null;//读取到的数据:字符串
    private connback callback;
    
    private int tempTime = 0;
    private int nowTime;
    
	public boolean isconnect() {
		boolean flag = false;
		// isConnected stays true after the socket is closed, so isClosed is also checked.
		if(netsocket != null) flag = netsocket.isConnected() && !netsocket.isClosed();
		return flag;
	}
	public interface connback {
		public void connectstate(int state);
    }
	public void setcallback(connback mcallback)
	{
		callback = mcallback;
	}
	
	public void disconnect()
	{
		if(netsocket != null && netsocket.isConnected())
		{
			try 
			{
				netsocket.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}	
		}		
	}
	
	public void connect() {
		Log.d("Cmdcn","connect");
		try 
		{
		InetAddress serverAddr = InetAddress.getByName(hostaddrs);
        SocketAddress as = new InetSocketAddress(serverAddr, hostport);
		netsocket = new Socket();
		// A read blocks for at most 4000 ms. On timeout it throws, and readcmd then reports -3.
		// The connect itself also waits up to 4000 ms.
		netsocket.setSoTimeout(4000);//设置读取超时
		netsocket.connect(as, 4000);
		net_out_stream = netsocket.getOutputStream();
		net_input_stream = netsocket.getInputStream();
		// Auto-flush sends each println from sendcmd out at once instead of leaving it in the
		// buffer.
		net_output = new PrintWriter(net_out_stream,true);
		
		Log.d("connect", "ssssssssssssssssssssss");

		callback.connectstate(1);
		} 
		catch (Exception e) 
		{
			Log.d("Cmdcn","false");
			callback.connectstate(-1);
		}			
	}  
	
	public void sendcmd(String cmd) {
		try {
			if(isconnect()) 
			{
				net_output.println(cmd);
				// PrintWriter 不抛出写错误，需查询
				callback.connectstate(net_output.checkError() ? -2 : 2);
			}else{
				callback.connectstate(-2);
			}
		} 
		catch (Exception e) 
		{
			
			callback.connectstate(-2);
		}		
	}
	public void readcmd() {
		try {
			if(netsocket.isConnected()) 
			{
				DataInputStream input =new DataInputStream(
						net_input_stream);
				byte[] sb = new byte[1024]; 
				// At most 1024 bytes are read per call, so a longer reply is queued as several
				// chunks. A return of -1 at end of stream, or 0, adds nothing.
				int backleng =input.read(sb);
				if(backleng >0)
				{
					String tempStr = new String (sb,0,backleng);
					readJudge = tempStr;
					SocketConnectUtil.securityService = tempStr;
					Log.d("readcmd",tempStr);
					socketQueue.offer(tempStr);
				}
			
			}

		} 
		catch (Exception e) {
			
			callback.connectstate(-3);
		}		
	}
	public void pollSocket(){
		//判断消息队列中是否有消息;如果有则处理
		if(socketQueue.size() >0)
		{
			// Only one chunk is taken per call, so draining the queue takes repeated calls.
			cmdbackstr = socketQueue.poll();
			Log.d("pollSocket","queue = "+cmdbackstr);
			callback.connectstate(3);
			
		}
		
		
	}
}
