/*
 * Shows a full-screen splash, then after one second either opens the guide screen or sends an
 * automatic login with the user id and password saved in shared preferences. The login result
 * comes back as broadcasts to an inner receiver. On status 200001 it records the user as logged
 * in, checks linked third-party accounts, and opens the mood chooser or the main page. It then
 * fetches the full profile, copies it into the current user and saves it. A socket-failure
 * broadcast or any other status sends the user to the login screen. onCreate also submits an
 * activation statistic and logs the signing certificate details.
 */
package com.pellerex.homi.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.StatisticalInfoDao;
import com.pellerex.homi.common.db.UserInfoDao;
import com.pellerex.homi.common.http.RequestBeanStatistical;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.thirdpart.CommAuthHandler;
import com.pellerex.homi.view.mood.ChooseTheMoodActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 启动画面
 */
public class StartActivity extends BaseActivity {

	private Context mContext;
	public Handler mHandler = new Handler();
	private int userId = 0;		//用户ID
	/**
	 * True from onResume onward and false after Back; while false, a login broadcast just finishes
	 * the activity instead of navigating.
	 */
	private boolean isCancel;	//是否点击回退
	private SMSReceiver receiver;					//服务器广播
	SharedPreferencesHelper helper;
	private String Password;						//密码
	ProgressBar progress;

	// 延迟一秒后执行
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
	    	// With no saved id the default 0 is used, and the guide opens only if no password is
	    	// stored under key "0" either; otherwise loadLoding attempts a login.
	    	userId = helper.getInteger("tempuserId", 0);
			if (userId == 0 && TextUtils.isEmpty(helper.getString("" + userId))) {
				menuOpenGuideActivity();
			} else {
				loadLoding(userId);	//进行登录
			}
		}
	};

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//统计
		submitAction();
		// 取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 取消状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.start_layout);
		mContext = this;
		helper = SharedPreferencesHelper.getInstance(this);
		//初始化广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ho.in.mi.disconnected");
		filter.addAction("com.ho.in.mi.login");
		filter.addAction("com.ho.in.mi.socket.no_connect");
		receiver = new SMSReceiver();
		// Only senders holding the app's broadcast permission reach the receiver; onDestroy
		// unregisters it.
		registerReceiver(receiver, filter, ConstantsApp.BROADCAST_PERMISSION, null);
		progress = (ProgressBar) findViewById(R.id.progressBar2);
		// 设置主界面显示时间，延迟一秒
		mHandler.postDelayed(runnableRef, 1000);
		// Runs right after the delayed runnable is queued, so the one-second timer is not held up;
		// any failure inside is caught and printed.
		getSingInfo();
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the screen active so login broadcasts lead to navigation.
		isCancel = true;
		MobclickAgent.onResume(this);
	}

	/**
	 * 点击回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing the flag before finishing makes a login broadcast still in flight finish
			// the activity rather than open another screen.
			isCancel = false;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the runnable stops the login or guide launch from firing if the activity is
		// closed within the first second.
		mHandler.removeCallbacks(runnableRef);
		unregisterReceiver(receiver);
	}

	/**
	 * 友盟
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	//获取包名和签名
	public void getSingInfo() {
		try {
			UtilComm.log(" 000 com.pellerex.homi:");
			 // Looks up this app's package with its signatures and parses only the first one; a
			 // missing entry throws and is caught below.
			 PackageInfo packageInfo = getPackageManager().getPackageInfo("com.pellerex.homi", PackageManager.GET_SIGNATURES);
			 Signature[] signatures = packageInfo.signatures;
			 Signature sign = signatures[0];
			 parseSignature(sign.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析签名
	 **/
	public void parseSignature(byte[] signature) {
		try {
		  CertificateFactory certFactory = CertificateFactory
		    .getInstance("X.509");
		  // The signature bytes are read as an X.509 certificate; its algorithm, public key,
		  // serial number and subject are only logged.
		  X509Certificate cert = (X509Certificate) certFactory
		    .generateCertificate(new ByteArrayInputStream(signature));
		  String pubKey = cert.getPublicKey().toString();
		  String signNumber = cert.getSerialNumber().toString();
		  UtilComm.log(" 000 signName:" + cert.getSigAlgName());
		  UtilComm.log(" 000 pubKey:" + pubKey);
		  UtilComm.log(" 000 signNumber:" + signNumber);
		  UtilComm.log(" 000 subjectDN:" + cert.getSubjectDN().toString());
		} catch (CertificateException e) {
		  e.printStackTrace();
		}
	}
	
	/**
	 * 启动广播
	 */
	private class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ho.in.mi.login")) {		//登录
				if (CurrentUserInfo.userInfo != null
						&& CurrentUserInfo.userInfo.getResponseInfo() != null && isCancel) {
					// Only status 200001 is a successful login; any other status goes to the
					// manual login screen.
					if (CurrentUserInfo.userInfo.getResponseInfo().getStatus() == 200001) {
						CurrentUserInfo.currentUserId = CurrentUserInfo.userInfo.getUserId();
						CurrentUserInfo.getInstance().setLogin(true);
						
						// Login state and current user id are set before the user message is
						// posted, so that request sees the logged-in user.
						RequestBeanUser.postUserMessage(context);
						// 连接成功，检查第三方账户
						if (CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts() != null
								&& CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts().size() > 0) {
							for (ThirdPartAccount third : CurrentUserInfo.userInfo.getThirdPartAccounts()) {
								CommAuthHandler.checkThirdPart(third);
							}
						}
						// Records exit_normal as false once a login has succeeded.
						helper.saveBoolean("exit_normal", false);
						
						// A lastMoodId of 0 sends the user to pick a mood first; any other value
						// opens the main page.
						if (CurrentUserInfo.userInfo.getLastMoodId() == 0) {
							menuOpenMoodChangeActivity();
						} else {
							menuOpenMainTabActivity();
						}
						// The profile fetch starts after navigation is already under way. On
						// success the parsed fields are copied onto CurrentUserInfo.userInfo on
						// the UI thread and then saved; failure and cancel leave the user info
						// unchanged.
						RequestBeanUser.doGetUserInformation(mContext,
						      CurrentUserInfo.getInstance().getUserInfo().getUserId(), true,
						      new ResponseCallBack() {
						       @Override
						       public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
						        runOnUiThread(new Runnable() {
						         @Override
						         public void run() {
						          UserInfo user = DataParseWorld.getUserData(responseInfo.getResult());
						          CurrentUserInfo.userInfo.setUserId(user.getUserId());// 用户Id
						          CurrentUserInfo.userInfo.setNickName(user.getNickName()); // 昵称
						          CurrentUserInfo.userInfo.setMoodId(user.getMoodId());// 情绪编号
						          CurrentUserInfo.userInfo.setGender(user.getGender());// 性別，1：男  2：女  3：未知
						          CurrentUserInfo.userInfo.setProvince(user.getProvince());// 省份
						          CurrentUserInfo.userInfo.setCity(user.getCity());// 城市
						          CurrentUserInfo.userInfo.setDistance(user.getDistance());// 距离
						          CurrentUserInfo.userInfo.setUserIconUrl(user.getUserIconUrl());// 头像URL
						          CurrentUserInfo.userInfo.setUsername(user.getUsername());// 用戶名（邮箱）
						          CurrentUserInfo.userInfo.setPhonenum(user.getPhonenum());// 手机号
						          CurrentUserInfo.userInfo.setPassword(user.getPassword());// 密碼
						          CurrentUserInfo.userInfo.setScore(user.getScore());// 用戶积分
						          CurrentUserInfo.userInfo.setLevel(user.getLevel());// 等级
						          CurrentUserInfo.userInfo.setBirthday(user.getBirthday());// 生日  "yyyy-MM-dd"
						          CurrentUserInfo.userInfo.setNumOfMood(user.getNumOfMood());// 用户情绪数量
						          CurrentUserInfo.userInfo.setNumOfTopic(user.getNumOfTopic());// 用户话题数量
						          CurrentUserInfo.userInfo.setNumOfPhoto(user.getNumOfPhoto());// 用户照片数量
						          CurrentUserInfo.userInfo.setEmail(user.getEmail());// 用户绑定邮箱 　默认is   null
						          CurrentUserInfo.userInfo.setEmailVerified(user.getEmailVerified());// 用户是否绑定邮箱 默认为0
						          CurrentUserInfo.userInfo.setUserPotoUrl(user.getUserPotoUrl());// 封面照片url
						          CurrentUserInfo.userInfo.setThirdPartAccounts(user.getThirdPartAccounts());// 第三方账号
						          UserInfoDao userInfoDatabase = UserInfoDao.getInstance();
						          userInfoDatabase.save(CurrentUserInfo.userInfo);
						         }
						        });
						       }
						       @Override
						       public void onFailed(int nTaskId, ResponseInfo responseInfo,
						         Object objExtra) {
						       }
						       @Override
						       public void onCanceled(int nTaskId) {
						       }
						      }, false);
					}else {
						menuOpenLoginActivity();
					}
				} else
					finish();
			} else if (intent.getAction().equals("com.ho.in.mi.socket.no_connect")) {
				//接收到没有连接上Socket广播
				menuOpenLoginActivity();
			}
		}
	}
	
	/**
	 * 登陆
	 */
	private void loadLoding(int id) {
		// nickName carries the numeric user id as text and passwd carries the password stored
		// under that id.
		Map<String, String> map = new HashMap<String, String>();
		Password = helper.getString("" + id);
		map.put("nickName", "" + id);
		map.put("passwd", Password);
		map.put("os", "android");
		map.put("appVer", "" + UtilDevice.getVersionCode(mContext));
		JSONObject requestBody = UtilComm.createJSONObject(map);
		// Without a network connection or a saved password the guide screen opens instead of a
		// login attempt.
		if (UtilComm.getNetworkInfo().isConnectToNetwork() && !TextUtils.isEmpty("" + id) && !TextUtils.isEmpty(Password)) {
			SocketRequestBean.doSocketRequest(mContext,requestBody,(short) 1);
		} else {
			menuOpenGuideActivity();
		}
	}
	
	/**
	 * 手动登录
	 */
	private void menuOpenLoginActivity() {
		Intent in = new Intent(this, LoginActivity.class);
		Bundle info = new Bundle();
		info.putBoolean("isSwitchUser", false);
		info.putBoolean("isFail", true);
		info.putInt("userId", userId);
		// The options bundle is stored as one extra keyed by LoginActivity's class name, not as
		// top-level extras.
		in.putExtra(LoginActivity.class.getName(), info);
		in.setClass(this, LoginActivity.class);
		startActivity(in);
		finish();
	}
	
	/**
	 * 进入引导界面
	 */
	private void menuOpenGuideActivity() {
		Intent intent = new Intent(this, GuideActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSwitchUser", false);
		// The guide gets the saved Email history name, the user id and the password stored under
		// that id as top-level extras.
		bundle.putString("HistoryName", helper.getString("Email"));
		bundle.putInt("userId", userId);
		bundle.putString("password", helper.getString("" + userId));
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * 进入主页
	 */
	private void menuOpenMainTabActivity() {
		// Flag set before leaving the splash for the main page; the mood-chooser path sets it the
		// same way.
		CurrentUserInfo.isLoadingIn = true;
		Intent intent = new Intent(this, MainPageActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 进入选择心情界面
	 */
	private void menuOpenMoodChangeActivity() {
		CurrentUserInfo.isLoadingIn = true;
		Intent intent = new Intent(this, ChooseTheMoodActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 提交激活事件到后台做统计
	 */
	private void submitAction() {
		// The activation request is sent only when the statistics store reports a record for key
		// 1.
		boolean havaData = StatisticalInfoDao.getInstance().find(1);
		if (havaData) {
			RequestBeanStatistical.doGetSubmitActivate();
		}
	}
}
