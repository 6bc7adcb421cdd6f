/*
 * Background service that owns the Cmdcn connection object and links it to the screens through
 * broadcasts. Intents with the service action reach the command receiver, which connects, sends
 * commands, checks the connection or starts a heartbeat. Connection results go back through
 * connectstate, which rebroadcasts them with cmdid 10 on the activity action. Once the connection
 * opens, one thread loops on readcmd and another polls the send queue every 200 ms. The heartbeat
 * sends a probe every 4 s, and a watcher thread rebuilds the connection if readJudge is still
 * empty 3.5 s later.
 */
package com.smart.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.selrelio.l.Cmdcn;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.smart.standard.R;

import java.util.Timer;
import java.util.TimerTask;

public class NetService extends Service implements Cmdcn.connback {
	private Cmdcn mcmdcn;
	connectth mc;
	private ReadNetTh rth;
	/**
	 * Keeps netcheck to one readJudgeThread at a time: it is cleared when a watcher starts and set
	 * back after that watcher's wait.
	 */
	boolean judgeThreadIdle = true;
	private Timer timer;
	private TimerTask checktask;
	private String Tag = "NetService";
	public static final String tag_activity = "com.smart.yidiantong.activity";
	public static final String tag_service = "com.smart.yidiantong.service";
	private DelayedSendMessage sendMsg;
	private CommandReceiver cr;

	boolean numberOne = true;
	int numberTimesdata = 4;
	boolean securityBoolean = true;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		cr = new CommandReceiver();
		registerBroadcastReceiver();

		mcmdcn = new Cmdcn();
		mcmdcn.setcallback(this);
		rth = new ReadNetTh();
		sendMsg = new DelayedSendMessage();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cr);
		// Disconnects, then ends the whole app process, so the reader, sender and timer threads
		// end with it.
		mcmdcn.disconnect();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// connectstate连接返回：
	// -1连接错误，1连接已经打开，3网络回传数据返回
	public void connectstate(int flag) {
		Intent intent = new Intent();
		intent.setAction(tag_activity);
		intent.setPackage(getPackageName());
		// cmdid 10 marks the broadcast as coming from this service; receivers then switch on
		// netstate.
		intent.putExtra("cmdid", 10);
		intent.putExtra("netstate", flag);
		switch (flag) {
		case -1:
			sendBroadcast(intent);
			break;
		case 1:
			sendBroadcast(intent);

			Log.d("Net", "flag = " + flag);
			// 重新连接时线程已在运行，只启动一次
			if (rth.getState() == Thread.State.NEW)
				rth.start();
			// A Thread can be started only once, so the sender gets the same NEW-state guard as
			// the reader; a second start call would throw.
			if (sendMsg.getState() == Thread.State.NEW)
				sendMsg.start();
			break;
		case 3:

			// The reply text is read from the cmdbackstr field at broadcast time, so it carries
			// whatever the last read left there.
			intent.putExtra("cmdbackstr", mcmdcn.cmdbackstr);
			intent.putExtra("log", "NetServiece 1");
			Log.d("Net2014", "cmdbackstr = " + mcmdcn.cmdbackstr);
			sendBroadcast(intent);

			break;

		default:
			break;
		}

	}

	class ReadNetTh extends Thread {
		@Override
		public void run() {
			super.run();
			// Each pass calls readcmd on whatever mcmdcn currently points to, so a Cmdcn swapped
			// in by a reconnect is used on the next pass; the loop ends only when the shared
			// static flag turns false.
			while (SocketConnectUtil.readNetThRunning) {

				mcmdcn.readcmd();

			}
		}

	}

	class connectth extends Thread {
		@Override
		public void run() {
			super.run();
			Log.d("NetService2", "connectth");
			// Runs connect on its own thread so the broadcast receiver, which runs on the main
			// thread, does not block on it.
			mcmdcn.connect();
		}
	}

	class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String str = intent.getAction();
				if (str.equals(tag_service)) {
					int cmdId = intent.getIntExtra("cmdid", 0);
					switch (cmdId) {
					case 10:
						// 设置连接信息，并建立连接:
						Log.d("NetService", "cmdId = " + cmdId);
						String mhostaddrs = intent.getStringExtra("hostaddrs");
						// The port defaults to 8000 when the extra is missing.
						int mhostport = intent.getIntExtra("hostport", 8000);
						
						// Connects only when not already connected to this same host and port;
						// with reset false checkconnect broadcasts nothing, so a repeated request
						// for the current host is silently ignored. The static host and port are
						// written before the thread starts.
						if (!checkconnect(mhostaddrs, mhostport, false)) {
							Cmdcn.hostaddrs = mhostaddrs;
							Cmdcn.hostport = mhostport;
							Log.d("NetService1", "onReceive(10)");
							mc = new connectth();
							mc.start();
							
						}
						break;
					case 11:
						// 发送命令：
						String sendcmd = intent.getStringExtra("sendcmd");
						mcmdcn.sendcmd(sendcmd);
						break;
					case 12:
						// 检查与指定主机的连接，结果在connectstate回传：
						String mhostaddrs1 = intent.getStringExtra("hostaddrs");
						int mhostport1 = intent.getIntExtra("hostport", 8000);
						checkconnect(mhostaddrs1, mhostport1, true);
						break;
					case 99:
						// The static flag ensures only one heartbeat timer is created even if
						// command 99 arrives again; the first probe runs after 2 s, then every 4
						// s.
						if(SocketConnectUtil.heartbeatNotStarted){
							checktask = new TimerTask() {
								@Override
								public void run() {
									netcheck();
								}
							};
							timer = new Timer();
							timer.schedule(checktask, 2000, 4000);
							SocketConnectUtil.heartbeatNotStarted = false;
						}
						
						break;
					}
				}

			}
		}

	}

	void netcheck() {
		// Cleared before the probe goes out, so the watcher thread can tell whether anything was
		// written to it afterwards.
		mcmdcn.readJudge = "";
		SysUtil.sendBC(11, "*SELRELIO*CONNECT#");
		if (judgeThreadIdle) {
			judgeThreadIdle = false;
			new readJudgeThread().start();
		}
	}

	class readJudgeThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				// 3.5 s is shorter than the 4 s timer period, so the check ends before the next
				// probe clears readJudge again.
				Thread.sleep(3500);
				// Still empty means no reply was seen: the reconnect toast is posted to the main
				// looper, then the old Cmdcn is dropped and a new one is built, wired to this
				// service and connected on this thread.
				if (mcmdcn.readJudge == "") {
					// 需要重新启动
					reconnectHandler = new ReconnectHandler(getMainLooper());
					Message message = reconnectHandler.obtainMessage(1);
					reconnectHandler.sendMessage(message);
					mcmdcn.disconnect();
					mcmdcn = new Cmdcn();
					mcmdcn.setcallback(NetService.this);
					mcmdcn.connect();
					rth = new ReadNetTh();

				}
				judgeThreadIdle = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	class myThreadNumberSecurity extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(10000);
				securityBoolean = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	class DelayedSendMessage extends Thread {

		@Override
		public void run() {
			super.run();
			// Runs while the current Cmdcn's queueState is true, calling pollSocket every 200 ms.
			while (mcmdcn.queueState) {
				mcmdcn.pollSocket();
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(tag_service);
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cr, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cr, myIntentFilter);
		}
	}

	public void sendNotification(String sendText) {
	}

	class ReconnectHandler extends Handler {
		public ReconnectHandler(Looper myLooper) {
			super(myLooper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The toast appears only while a screen has set SocketConnectUtil.display, as
				// SceneActivity does in its visible states.
				if (SocketConnectUtil.display) {
					Toast.makeText(NetService.this,
							getString(R.string.login_reconnect),
							Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}

	}

	ReconnectHandler reconnectHandler = null;

	/**
	 * Returns true only when the current Cmdcn reports connected and the stored host and port
	 * match; with reset true it also broadcasts 1 or -1 through connectstate. Any exception, for
	 * instance when the stored host is still null, counts as not connected.
	 */
	boolean checkconnect(String hostaddrs, int hostport, boolean reset) {
		boolean state = false;
		try {
			if (mcmdcn.isconnect() && (Cmdcn.hostaddrs.equals(hostaddrs))
					&& Cmdcn.hostport == hostport) {
				if (reset)
					connectstate(1);
				state = true;
			} else {
				if (reset)
					connectstate(-1);
			}

		} catch (Exception e) {

			if (reset)
				connectstate(-1);
		}
		Log.d("NetServiceCCCC", "State = " + state);
		return state;
	}

}
