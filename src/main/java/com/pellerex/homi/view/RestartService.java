/*
 * Keeps a background service that, when started with an intent, reads the last saved user id and
 * the name and password stored under keys built from it, then sends a login request over the
 * socket layer on a worker thread. A receiver registered in onCreate and removed in onDestroy
 * handles login, socket-failure, chat and notification broadcasts. A login result with status
 * 200001 marks the user as logged in and sets ispush. A later chat, offline or notification
 * broadcast only logs and clears that flag.
 */
package com.pellerex.homi.view;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 重新启动服务
 */
public class RestartService extends Service {
	
	private String userName;						//记录被清空进程之前账号
	private String Password;						//记录被清空进程之前密码
	private SMSReceiver receiver;					//服务器广播
	/**
	 * Set only by a successful login broadcast; the msgreceive, offline and push.notification
	 * branches act only while it is true and reset it, so after each login only the first such
	 * broadcast is logged.
	 */
	private boolean ispush = false;					//离线后是否收到了聊天消息
	public Context mContext;						//上下文
	private SharedPreferencesHelper helper;			//SP库
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: returning null means no client can bind to it.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		helper = SharedPreferencesHelper.getInstance(mContext);
		//初始化广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ho.in.mi.login");
		filter.addAction("com.ho.in.mi.socket.no_connect");
		filter.addAction("com.ho.in.mi.chat.msgreceive");
		filter.addAction("com.ho.in.mi.offline");
		filter.addAction("com.ho.in.mi.push.notification");
		receiver = new SMSReceiver();
		// Registered with the app's broadcast permission so only senders holding it reach the
		// receiver; onDestroy unregisters it.
		registerReceiver(receiver, filter, ConstantsApp.BROADCAST_PERMISSION, null);
	}


	private class SMSReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ho.in.mi.login")) {			//接收到本地登录广播
				if (CurrentUserInfo.userInfo != null && CurrentUserInfo.userInfo.getResponseInfo() != null) {
					// Only status 200001 counts as success; any other status leaves the login
					// state and ispush unchanged.
					if (CurrentUserInfo.userInfo.getResponseInfo().getStatus() == 200001) {
						UtilComm.log("TAG", "8888 成功的离线登录了=");
						CurrentUserInfo.getInstance().setLogin(true);
						ispush = true;
						ApplicationData.isBroadcastConnent = true;
						CurrentUserInfo.initMessageInfo(mContext);
					}
				}
			} else if (intent.getAction().equals("com.ho.in.mi.socket.no_connect")) {
				//接收到没有连接上Socket广播
				ApplicationData.isBroadcastConnent = true;
			} else if (intent.getAction().equals("com.ho.in.mi.chat.msgreceive") && ispush) {
				//接收到了离线后的聊天消息广播
				UtilComm.log("TAG", "接收到了离线后的聊天消息。");
				ispush = false;
			} else if ((intent.getAction().equals("com.ho.in.mi.offline") || intent.getAction().equals("com.ho.in.mi.push.notification")) && ispush) {
				//接收到了离线后的聊天消息发送消息、、、
				UtilComm.log("TAG", "接收到了离线后的聊天消息发送消息、、、");
				ispush = false;
			}
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent skips the relogin entirely.
		if(intent != null) {
         new Thread() {
				@Override
				public void run() {
					// Locking on the service keeps two overlapping starts from interleaving their
					// writes to userName and Password.
					synchronized (RestartService.this) {
						int userId = helper.getInteger("tempuserId", 0);
						// The name is stored under the user id plus "a" and the password under the
						// bare id; with no saved id the default 0 gives keys "0a" and "0".
						userName = helper.getString("" + userId + "a");
						Password = helper.getString("" + userId);
						if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(Password)) {
							menuLogin(userName, Password);
						}
					}
				}
			}.start();
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	/**
	 * 登录
	 */
	private void menuLogin(String et_name, String et_password) {
		UtilComm.log("TAG", "8888 发起重启登陆的name="+et_name);
		if (!TextUtils.isEmpty(et_name) && !TextUtils.isEmpty(et_password)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("nickName", et_name);
			map.put("passwd", et_password);
			map.put("os", "android");
			// The JSON body carries nickName, passwd, os and appVer and goes out as request type
			// 1, the same type StartActivity sends for its login.
			map.put("appVer", "" + UtilDevice.getVersionCode(mContext));
			JSONObject requestBody = UtilComm.createJSONObject(map);
			SocketRequestBean.doSocketRequest(mContext,requestBody,(short) 1);
		}
	}
}
