/*
 * Android service that owns one MINA TCP connection to the server and sends the request carried by
 * each start intent. Every intent runs on a new thread locked on the service: type 1 saves the
 * login and reconnects, other types reconnect and resend the saved login when no session is
 * connected, then the requested frame is written. The connect future is static so SocketHandler
 * can tell the live session from ones closed here. A single-thread scheduler sends type-19 frames
 * after each connect.
 */
package com.pellerex.homi.common.socket;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.pellerex.homi.common.app.GlobalBroadcastReceiver;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class SocketServer extends Service {

    /**
     * Null before any connect and after closeSocket; it is kept even when the connect attempt
     * failed.
     */
    private static ConnectFuture future;

    private static String TAG = "Mini";
    /**
     * Restored from preferences in onCreate so a recreated service can still log in again.
     */
    private  String strLoginContent;
    private SharedPreferencesHelper helper;
    private ScheduledExecutorService scheduler = null;
    private IoConnector connector = null;
    private int nIntervalSecond = 60;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getShort returns 0 when the key is missing, so an intent without a type
                // takes the non-login path.
                final short wType = bundle.getShort("type");
                final String strContent = bundle.getString("content");
                // 在这里开启线程
                new Thread(){
                    public void run() {
                        // Locking on the service keeps requests from interleaving closeSocket,
                        // connectToSocket and sendMessage on the shared connector, future and
                        // scheduler.
                        synchronized (SocketServer.this) {
                            // 类型1为登录
                            if (1 == wType) {
                                strLoginContent = strContent;
                                helper.saveString("str_login_content", strContent);
                                // 关闭一下连接
                                closeSocket();
                                // The old session is closed before reconnecting, and its close
                                // does not count as a lost connection because closeSocket clears
                                // the future first.
                                connectToSocket();
                            } else {
                                Log.d(TAG, "wType  isSocketConnected()= " + wType+":"+isSocketConnected());
                                if (!isSocketConnected()){
                                    // After a reconnect the saved login is written before the
                                    // requested frame; with no saved login that type-1 frame has
                                    // no content.
                                    connectToSocket();
                                    //确认链接
                                    sendMessage((short) 1,strLoginContent);
                                }
                            }
                            // Runs for type 1 too, so the login content is sent here right after
                            // the new connection.
                            sendMessage(wType,strContent);
                        }
                    };
                   }.start();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        helper = SharedPreferencesHelper.getInstance(this);
        strLoginContent = helper.getString("str_login_content", null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //重新开始本Serivcea
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SocketServer.class);
        startService(intent);

        GlobalBroadcastReceiver mGlobalBroadcastReceiver = new GlobalBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        // 开机启动开关广播
        mIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        // 时间改变
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        // 网络改变
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mGlobalBroadcastReceiver, mIntentFilter);
    }

    /**
     * 连接socket
     */
    private void connectToSocket() {

        try {
            Log.d(TAG, "连接服务器Socket");
            //1.创建Socket Connector对象
            if (connector != null) {
                // Disposing the previous connector releases its I/O resources before a new one
                // replaces it.
                connector.dispose();
            }
            connector = new NioSocketConnector();
            //设置超时时间
            connector.setConnectTimeoutMillis(10000);
            //2.注册一个用于提取消息的过滤器(编解码),否则接收到消息后,无法按照我们想要的格式解析消息,数据就无法自动解析了.
            ProtocolCodecFilter filter = new ProtocolCodecFilter(new HomiProtocolCodecFactory(Charset.forName("UTF-8")));

            //3.配置编解码过滤器
            connector.getFilterChain().addLast("codec",filter);

            //4.定义消息处理对象
            IoHandler handler = new SocketHandler(this);
            connector.setHandler(handler);

            //    5.连接到服务器
            future = connector.connect(new InetSocketAddress(ConstantsApp.SERVER_HOST, ConstantsApp.SOCKET_PORT)).awaitUninterruptibly();

            //心跳
            startTimer(nIntervalSecond);

        } catch (Exception e) {
            Log.d(TAG, "连接服务器Socket失败  ＝" + e.getMessage());
        }
    }

    public void closeSocket() {
        try {
            //结束连接
            shutdownTimer();
            if (null != future) {
                IoSession ioSession = future.getSession();
                future = null; // 先置空,自己关闭的连接不当作断线
                if (ioSession != null) {
                    ioSession.close(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        future = null;
    }

    /**
     * Returns false for a null future, a missing session or any exception while reading it.
     */
    public static boolean isSocketConnected() {
        boolean bIsOpen = false;
        try {
            Log.d(TAG, "future= " + future);
            if (future != null) {
                IoSession ioSession = future.getSession();
                Log.d(TAG, "ioSession= " + ioSession);
                if (ioSession != null) {
                    bIsOpen = ioSession.isConnected();
                    Log.d(TAG, "bIsOpen= " + bIsOpen);
                }
            }
        } catch (Exception e) {
            bIsOpen = false;
        }
        return bIsOpen;
    }

    /** 是否为当前连接(不是已被本服务关闭的旧连接) */
    static boolean isCurrentSession(IoSession session) {
        // Compares session identity, so any older session gives false, as does any session while
        // the future is null.
        return future != null && future.isConnected() && future.getSession() == session;
    }

    /**
     * Text is encoded with the platform default charset; null content sends a frame with no
     * content, and nothing is sent while the future is null.
     */
    private void sendMessage(short wType, String strContent) {
        try {
            if (future != null) {
                Log.d(TAG, "wType= " + wType);
                Log.d(TAG, "getMsgBody() = " + strContent);
                HomiProtocol notify = new HomiProtocol(wType);
                if (strContent != null) {
                    notify.setContent(strContent.getBytes());
                }
                future.getSession().write(notify);
            }
        } catch (Exception e) {
            UtilComm.log(SocketServer.TAG,"Socket连接失败返回参数。。。。="+wType+"Error"+e.getMessage());
            // Only a failed login frame tells the app that the connection is lost; other failures
            // are just logged.
            if (wType==1){
                Intent intent = new Intent("com.ho.in.mi.socket.no_connect");
                this.sendBroadcast(intent);
            }
        }
    }

    private void startTimer(long initialDelay){
        try{
            if(scheduler != null){
                shutdownTimer();
            }
            Log.d(TAG, "启动心跳 startTimer:");
            scheduler = Executors.newScheduledThreadPool(1);
            // With a fixed delay, each heartbeat waits 60 seconds after the previous one finishes:
            // the first at 60 s, then about every 60 s.
            scheduler.scheduleWithFixedDelay(new HeartBeatThread(), initialDelay, nIntervalSecond, TimeUnit.SECONDS);
        }catch(Exception e){
            Log.d(TAG, "startTimer:" + e.getMessage());
        }
    }

    private void shutdownTimer(){
        try{
            if(scheduler != null){
                Log.d(TAG, "关闭心跳 startTimer:");
                scheduler.shutdownNow();
                scheduler = null;
            }
        }catch(Exception e){
            Log.d(TAG, "shutdownTimer:" + e.getMessage());
        }
    }

    /**
     * Run by the scheduler as a task, not started as its own thread; each run writes a type-19
     * frame with empty content.
     */
    class HeartBeatThread extends Thread{
        public void run(){
            UtilComm.log(SocketServer.TAG,"发送心跳时候是否连接网络。= " + isSocketConnected());
            // 类型19为心跳
            sendMessage((short) 19, "");
        }
    }
}
