/*
 * Reacts to system broadcasts to bring the app back online. After boot, or when the user unlocks
 * the device, it checks whether an automatic re-login is needed; connectivity changes are ignored
 * and time changes are only logged. A restart needs all of these: the user is not logged in, the
 * app is not in the foreground, a network is connected, shared preferences hold no normal-exit
 * flag, and no socket is open. Only then is RestartService started with offline set to true.
 */
package com.pellerex.homi.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pellerex.homi.common.socket.SocketServer;
import com.pellerex.homi.common.util.NetworkHelper;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.view.RestartService;

public class GlobalBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i("MVP", "login again action ="+action);
		if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
			Log.i("MVP", "action boot completed...");	
			checkAutoLogin(context);
			
		}else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			// 网络状态改变时不做处理
		}else if("android.intent.action.USER_PRESENT".equals(action)){
			
			checkAutoLogin(context);
			
		}else if(Intent.ACTION_TIME_CHANGED.equals(action) ){
 			
 			UtilComm.log("广播监听时候－－－－－－");
 			
 		}
	}
	
	/**
	 * 检测是否需要自动登录
	 * @param context
	 */
	private void checkAutoLogin(Context context) {

		Log.i("MVP", "login again isLogin()  ="+CurrentUserInfo.getInstance().isLogin());
		Log.i("MVP", "isTopActivity ="+UtilComm.isTopActivity(context));
		
		// Both conditions must hold before anything else is checked.
		if (!CurrentUserInfo.getInstance().isLogin()&&!UtilComm.isTopActivity(context)) {
			
			// Cleared to record that this login attempt comes from a broadcast rather than from a
			// network state change.
			ApplicationData.isBroadcastConnent = false;
			
			NetworkHelper netHelper = new NetworkHelper(context);
			if (netHelper.isConnectingToInternet()) {
				Log.i("MVP", "login again when network back...");
				// 是否正常退出
				SharedPreferencesHelper spHelper = SharedPreferencesHelper
						.getInstance(ApplicationData.getInstance());
				
				UtilComm.log( "TAG", "spHelper.getBoolean(GlobalKey.SP_EXIT_NORMAL, false)  ="+spHelper.getBoolean("exit_normal", Boolean.valueOf(false)));
				UtilComm.log( "TAG", "SocketServer.isSocketConnected()  ="+SocketServer.isSocketConnected());
				
				// "exit_normal" defaults to false, so a missing entry counts as an abnormal exit
				// and allows the restart.
				if ( !spHelper.getBoolean("exit_normal", false)&&!SocketServer.isSocketConnected()) {
					// 不是正常退出 自动登录
					
					Intent ootStartIntent = new Intent(context, RestartService.class);
					ootStartIntent.putExtra("offline", true);
					ootStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startService(ootStartIntent);
				}

			}
			
		}

	}

}
