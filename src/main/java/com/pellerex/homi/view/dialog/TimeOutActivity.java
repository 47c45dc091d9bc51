/*
 * Prompts for a new login after a session timeout and logs back in over the socket. onCreate
 * registers a receiver for login-result and no-connection broadcasts, sets
 * ApplicationData.isTimeOut and shows the alert. Confirming the alert creates a progress dialog
 * and starts loadLoding on a background thread, which reads the current user's saved name and
 * password from shared preferences and sends a socket login request. The login broadcast dismisses
 * the progress dialog, whose dismiss listener finishes the activity; the no-connection broadcast
 * offers a retry through the same path. The receiver stays registered from onCreate until
 * onDestroy.
 */
package com.pellerex.homi.view.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ActivityManager;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.view.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/*
 * 登录超时提示界面
 */
public class TimeOutActivity extends BaseActivity{
	private Button mButton;

	private SMSReceiver receiver;
	SharedPreferencesHelper helper;
	/**
	 * Public and static, so it can be reached from outside the activity; showDialog replaces it on
	 * every login attempt and the receiver dismisses it.
	 */
	public static CustomProgressdialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_timeout);
		helper = SharedPreferencesHelper.getInstance(this);
		// 注册广播
					receiver = new SMSReceiver();
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("com.ho.in.mi.login");
					intentFilter.addAction("com.ho.in.mi.socket.no_connect");
					// Only broadcasts from senders holding ConstantsApp.BROADCAST_PERMISSION are
					// delivered; the receiver is unregistered in onDestroy.
					this.registerReceiver(receiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
					// 标记为超时状态
					ApplicationData.isTimeOut = true;
		   AlertActivity();

	}
	
   private void AlertActivity(){
	   AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setIcon(R.drawable.dialog_icon);
		builder1.setTitle("温馨提示");
		builder1.setMessage("你停留时间太久没操作，请重新登陆！");
		builder1.setCancelable(true);
		builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog is created before the login thread starts, so the receiver
				// has a dialog to dismiss when the login broadcast arrives.
				showDialog("登录中...");
				loadLoding(CurrentUserInfo.getInstance().getUserInfo().getUserId());
				ApplicationData.isTimeOut = false;
				builder1.create().dismiss();
			}
		});
		builder1.create().show();
   }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back clears the timeout flag and closes the screen without logging in; other keys
			// get the default handling.
			ApplicationData.isTimeOut = false;
			TimeOutActivity.this.finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
	}
	
	@Override
	protected void onStop(){	
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}
		private void loadLoding(final int userId){
		new Thread(){
			public void run(){
				Map<String,String> map = new HashMap<String,String>();
				// Saves the id under "tempuserId" before the request is sent.
				helper.saveInteger("tempuserId", userId);
				//获取登陆名和密码
				String userName = helper.getString(userId + "a");
				String Password = helper.getString(userId + "");
				if(Password == null){
					Password = helper.getString(userId + "b");
				}
				
				map.put("nickName", userName);
				map.put("passwd", Password);
				map.put("os", "android");
				// The version code is read through ActivityManager.activity, not through this
				// activity.
				map.put("appVer", "" + UtilDevice.getVersionCode(ActivityManager.activity));
				// Without a network connection no request is sent and a no-network dialog is shown
				// instead.
				if (UtilComm.getNetworkInfo().isConnectToNetwork()){
					// The result is not returned here; this activity reacts only to the broadcasts
					// its receiver handles.
					SocketRequestBean.doSocketRequest(TimeOutActivity.this, UtilComm.createJSONObject(map), (short)1);
				}else{
					UtilDialog.showNoNetWorkDialog(TimeOutActivity.this);
				}
			}
		}.start();
	}
		public void showDialog(String info) {
			pd = new CustomProgressdialog(this, info, true, true);
			// Any dismissal, including a cancel by the user, finishes the activity.
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					TimeOutActivity.this.finish();
				}
			});
		}
	
		private class SMSReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				UtilComm.log("timeout超时 接收聊天信息的广播------------------=" + intent.getAction());
				// An exception while handling a broadcast, such as one with a null action, is
				// caught and printed.
				try {
					if (intent.getAction().equals(
							"com.ho.in.mi.login")) {
						// Dismissing pd also finishes the activity through its listener.
						if (pd != null) {
							pd.dismiss();
						}
						// The login flag is set only when userInfo exists and its response status
						// equals 200001.
						if (CurrentUserInfo.userInfo != null&& CurrentUserInfo.userInfo.getResponseInfo().getStatus() == 200001) {
							CurrentUserInfo.getInstance().setLogin(true);
						}
					} else if (intent.getAction().equals("com.ho.in.mi.socket.no_connect")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(TimeOutActivity.this);
						builder.setIcon(R.drawable.dialog_icon);
						builder.setTitle("温馨提示");
						builder.setMessage("服务器连接失败");
						builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
							}
						});

						builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								TimeOutActivity.this.showDialog("登陆中....");
								// The retry reads the user id straight from
								// CurrentUserInfo.userInfo.
								TimeOutActivity.this.loadLoding(CurrentUserInfo.userInfo.getUserId());

							}
						});

						builder.create().show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
}
