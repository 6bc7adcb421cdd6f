/*
 * Shows a camera's web page in a WebView and turns swipes into pan-tilt HTTP requests to the same
 * camera. onCreate reads the camera host, port and login from the configuration database, builds
 * the base address and four direction URLs, and prepares one HttpGet for each. The gesture
 * callbacks start short worker threads that send these requests; onScroll is throttled by a flag
 * that a helper thread clears after 350 ms. A broadcast receiver records network state and reply
 * strings in Commdata and passes them to a Handler, which may show a one-time security warning.
 * The lifecycle methods keep SocketConnectUtil.display true only while the activity is active.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.smart.standard.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebActivity extends Activity implements	View.OnClickListener, GestureDetector.OnGestureListener
{

    LinearLayout webViewLinearlayout = null;
    int layoutnumber = 0;
    /**
     * Web显示控件
     */
    WebView webView = null;

    /**
     * 跳转
     */
    Intent intent = null;

    Dbclass db = null;
    private Handler mHandler = new Handler();

    String name = null;
    String pwd = null;
    /**
     * Gate for onScroll: set false when a scroll sends commands, and set true again by
     * myThreadScroll after 350 ms.
     */
    boolean scrollReady = true;

    // 刷新
    Button butRefresh;
    Button butOn;
    Button butOff;
    Button but001;
    Button but002;
    Button but003;
    Button but004;
    Button but005;

    // 手势
    GestureDetector gestureDetector = null;
    HttpGet httpGetRight = null;
    HttpGet httpGetLeft = null;
    HttpGet httpGetUp = null;
    HttpGet httpGetDown = null;
    HttpResponse httpResponse = null;

    String urlRight = null;
    String urlLeft = null;
    String urlUp = null;
    String urlDown = null;

    String myWebUri;
    Button butUp;
    Button butLeft;
    Button butRight;
    Button butDown;

    // 返回
    Button buttonWebReturn = null;

    /**
     * Lets the security warning dialog appear at most once per activity instance.
     */
    boolean webboolean = true;

    /**
     * 广播接收器
     */
    BCReceiver bcr = new BCReceiver();

    /**
     * 接收信使
     */
    Handler mhdl = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 0 means a reply string was stored in Commdata.netbackstr; what 1 and 2 are sent
            // on connect and disconnect but do nothing here.
            switch (msg.what) {
                case 0:
                    try {
                        for (int i = 0; i < SelrelioUtil.allDetectorNames.size(); i++) {
                            // A reply matches when it equals the security prefix, then a detector
                            // name, then "#", for example prefix + name + "#" for any name in the
                            // list.
                            if (Commdata.netbackstr.equals(SocketConnectUtil.securityString + SelrelioUtil.allDetectorNames.get(i)
                                    + "#")
                                    && webboolean) {
                                webboolean = false;
                                new AlertDialog.Builder(WebActivity.this).setTitle(
                                                getString(R.string.securitywarning))
                                        .setNegativeButton(
                                                getString(R.string.securityoff),
                                                null).create().show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 1:

                    break;
                case 2:

                    break;
            }
        }

    };

    private void init() {
        // Marks the display as active; the lifecycle methods below set this flag again on start
        // and resume and clear it on pause, stop and destroy.
        SocketConnectUtil.display = true;
        this.webView = (WebView) this.findViewById(R.id.webView);

        butDown = (Button) findViewById(R.id.butDown);
        butUp = (Button) findViewById(R.id.butUp);
        butLeft = (Button) findViewById(R.id.butLeft);
        butRight = (Button) findViewById(R.id.butRight);
        butRefresh = (Button) findViewById(R.id.butRefresh);
        butOn = (Button) findViewById(R.id.butOn);
        butOff = (Button) findViewById(R.id.butOff);
        but001 = (Button) findViewById(R.id.but001);
        but002 = (Button) findViewById(R.id.but002);
        but003 = (Button) findViewById(R.id.but003);
        but004 = (Button) findViewById(R.id.but004);
        but005 = (Button) findViewById(R.id.but005);

        butDown.setOnClickListener(this);
        butUp.setOnClickListener(this);
        butLeft.setOnClickListener(this);
        butRight.setOnClickListener(this);
        butRefresh.setOnClickListener(this);
        butOn.setOnClickListener(this);
        butOff.setOnClickListener(this);
        but001.setOnClickListener(this);
        but002.setOnClickListener(this);
        but003.setOnClickListener(this);
        but004.setOnClickListener(this);
        but005.setOnClickListener(this);

        // Needs to exist before any touch arrives, because dispatchTouchEvent passes every event
        // to it.
        gestureDetector = new GestureDetector(this);

        buttonWebReturn = (Button) this.findViewById(R.id.buttonWebReturn);
        buttonWebReturn.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v) {
                finish();
            }
        });
    }

    // 十六进制编码
    String enc(String str) {
        // Each char becomes its hex value with no padding, so "ab" gives "6162" but a char below
        // 0x10 gives one digit only, and the output width varies.
        String strHex = "";
        for (int x = 0; x < str.length(); x++) {
            strHex += Integer.toHexString(str.charAt(x));// 十六进制编码
        }

        return strHex;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weblayout);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(bcr, new IntentFilter(NetService.tag_activity));
        init();
        try {
            // When this flag is false nothing below runs, the HttpGet fields stay null, and
            // onFling and onScroll send no commands.
            if (SocketConnectUtil.socketSingle) {
                if (Commdata.public_host_flag) {
                    Log.e("web", "public");
                    List<String> cameraParams = readParametersPublic();
                    myWebUri = "http://"
                            + SocketConnectUtil.interAddrs
                            + ":"
                            + cameraParams.get(0).toString() + "/";

                } else {
                    // Private mode gets host then port from the database, in that order, for
                    // indexes 0 and 1.
                    List<String> cameraParams = readParametersPrivate("Cam1ip");
                    myWebUri = "http://" + cameraParams.get(0).toString()
                            + ":" + cameraParams.get(1).toString() + "/";

                }
                Log.e("web", myWebUri);

                // Must come after the parameter read above, because that read is what sets name
                // and pwd; before it they are still null.
                String url = "user=" + name + "&pwd=" + pwd
                        + "&res=255";

                String urlHex = enc(url);

                WebSettings webSettings = webView.getSettings();
                webView.setInitialScale(186);

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setJavaScriptEnabled(true);

                webView.loadUrl(myWebUri);

                webView.setWebViewClient(new WebViewClient()
                {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }
                });

                HttpGet http = new HttpGet(myWebUri + "pda.htm?a=" + urlHex);
                http.addHeader("Cookie", "simple_chinese");

                urlRight = myWebUri
                        + "cgi-bin/decoder_control.cgi?onestep=0&command=6&user="
                        + name + "&pwd=" + pwd
                        + "&res=0&1357281836896";

                urlLeft = myWebUri
                        + "cgi-bin/decoder_control.cgi?onestep=0&command=3&user="
                        + name + "&pwd=" + pwd
                        + "&res=0&1357281836896";

                urlUp = myWebUri
                        + "cgi-bin/decoder_control.cgi?onestep=0&command=1&user="
                        + name + "&pwd=" + pwd
                        + "&res=0&1357281836896";

                urlDown = myWebUri
                        + "cgi-bin/decoder_control.cgi?onestep=0&command=2&user="
                        + name + "&pwd=" + pwd
                        + "&res=0&1357281836896";

                // Built once here and reused by every gesture; if anything above throws, the catch
                // below leaves them null.
                httpGetRight = new HttpGet(urlRight);
                httpGetLeft = new HttpGet(urlLeft);
                httpGetUp = new HttpGet(urlUp);
                httpGetDown = new HttpGet(urlDown);

            }
        } catch (Exception e) {

        }

    }

    /**
     * 读配置文件
     *
     * @param paraType
     * @return
     */
    List<String> readParametersPrivate(String paraType) {
        // Returns a list of the host stored under paraType followed by the port, and sets name and
        // pwd as a side effect.
        List<String> paraValues = new ArrayList<>();
        // The database helper is created on first use only and then kept for later calls.
        if (db == null) {
            db = new Dbclass();
        }
        db.openDatabase();
        paraValues.add(db.selectConfigureParameters(paraType));
        paraValues.add(db.selectConfigureParameters("Camip1port"));

        name = db.selectConfigureParameters("Cam1username");
        pwd = db.selectConfigureParameters("Cam1userpasswd");

        db.closeDatabase();
        return paraValues;
    }

    List<String> readParametersPublic() {
        // Returns a list holding only the port; like the private variant it also sets name and
        // pwd.
        List<String> paraValues = new ArrayList<>();
        if (db == null) {
            db = new Dbclass();
        }
        db.openDatabase();
        paraValues.add(db.selectConfigureParameters("Camip1port"));

        name = db.selectConfigureParameters("Cam1username");
        pwd = db.selectConfigureParameters("Cam1userpasswd");

        db.closeDatabase();
        return paraValues;
    }

    /**
     * Finishes the activity when the view id is the return button; any other id, such as the
     * direction buttons, does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonWebReturn:
                finish();
                break;

            default:
                break;
        }

        return;
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        // 摄像头参数读取失败时没有云台请求
        if (SocketConnectUtil.socketSingle && httpGetDown != null) {

            try {
                // Start minus end x above 50 means the finger moved left by more than 50 pixels,
                // for example from 300 to 200, which sends the right command.
                if ((e1.getX() - e2.getX()) > 50) {
                     new myThreadScrollRight().start();
                }
                if ((e1.getX() - e2.getX()) < -50) {
                     new myThreadScrollLeft().start();

                }
                // Start minus end y below -50 means the finger moved down, which sends the up
                // command; a diagonal swipe can start two threads.
                if ((e1.getY() - e2.getY()) < -50) {
                    new myThreadScrollUp().start();

                }
                if ((e1.getY() - e2.getY()) > 50) {
                    new myThreadScrollDown().start();

                }
            }

            catch (Exception e) {
            }

        }

        // Returning false leaves the fling unconsumed.
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the detector first and is then dispatched as usual, so the WebView
        // still gets the touches it would get without gestures.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {

        if (SocketConnectUtil.socketSingle && httpGetDown != null) {
            if (scrollReady) {
                // Cleared before the checks, so even a scroll too small to send a command blocks
                // further scrolls until the timer thread sets the flag again.
                scrollReady = false;
                try {
                    if ((e1.getX() - e2.getX()) > 50) {
                        new myThreadScrollRight().start();

                    }
                    if ((e1.getX() - e2.getX()) < -50) {
                        new myThreadScrollLeft().start();
                    }
                    if ((e1.getY() - e2.getY()) < -50) {
                        new myThreadScrollUp().start();
                    }
                    if ((e1.getY() - e2.getY()) > 50) {
                        new myThreadScrollDown().start();
                    }

                    // 350ms后才允许再次发送云台命令
                    new myThreadScroll().start();

                } catch (Exception e) {
                }

            }
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    class myThreadScrollRight extends Thread
    {
        public void run() {
            try {
                // Each request uses a new client; all four threads write the shared httpResponse
                // field, so it holds whichever response arrived last.
                httpResponse = new DefaultHttpClient().execute(httpGetRight);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    class myThreadScrollLeft extends Thread
    {
        public void run() {
            try {
                httpResponse = new DefaultHttpClient().execute(httpGetLeft);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    class myThreadScrollUp extends Thread
    {
        public void run() {
            try {
                httpResponse = new DefaultHttpClient().execute(httpGetUp);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    class myThreadScrollDown extends Thread
    {
        public void run() {
            try {
                httpResponse = new DefaultHttpClient().execute(httpGetDown);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    class myThreadScroll extends Thread
    {
        public void run() {
            try {
                // Waits 350 ms and then allows onScroll to send again; if interrupted, the flag
                // stays false.
                Thread.sleep(350);
                scrollReady = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SocketConnectUtil.display = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        SocketConnectUtil.display = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SocketConnectUtil.display = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so the flag is false whenever the activity is not in front.
        SocketConnectUtil.display = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        SocketConnectUtil.display = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocketConnectUtil.display = false;
        // Undoes the registration made in onCreate.
        unregisterReceiver(bcr);
    }

    /**
     * 广播接收器
     */
    class BCReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                // Only broadcasts with cmdid 10 are handled; any other value, including a missing
                // extra that reads as 0, is ignored.
                if (intent.getIntExtra("cmdid", 0) == 10) // 推送接口
                // 回来的数据
                {
                    switch (intent.getIntExtra("netstate", 0)) {
                        case 1: // 联网成功
                            Commdata.netconned_flag = true;
                            mhdl.sendEmptyMessage(1);
                            break;
                        case 3:
                            // The reply is stored before the message is sent, because the Handler
                            // reads it from Commdata rather than from the message.
                            Commdata.netbackstr = intent
                                    .getStringExtra("cmdbackstr");
                            mhdl.sendEmptyMessage(0);
                            break;
                        // A netstate of -1 clears the connected flag; states 0 and any other value
                        // change nothing.
                        case -1: // 断线
                            Commdata.netconned_flag = false;
                            mhdl.sendEmptyMessage(1);
                            break;
                        case 0:
                            break;
                    }

                }
            }
        }

    }

}
