/*
 * Handles new-account sign-up: it validates the form, sends a registration request over HTTP, then
 * logs the new account in through the socket layer and opens the mood screen. The register button
 * builds a ReqRegister and passes it to executeRegister. A success response reaches
 * handleRegister, which keeps the returned UserInfo and calls loadLoding. The login reply arrives
 * as a broadcast caught by SMSReceiver, which updates the shared CurrentUserInfo, saves login
 * history through saveHistoryTosp and opens ChooseTheMoodActivity. The static progress dialog pd
 * and the isSecondClick flag tie these steps together: dismissing pd clears the flag and cancels
 * the pending registration request.
 */
package com.pellerex.homi.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.app.LocationManager;
import com.pellerex.homi.common.db.StatisticalInfoDao;
import com.pellerex.homi.common.db.UserInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanStatistical;
import com.pellerex.homi.common.http.RequestBeanSys;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseComm;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.req.ReqRegister;
import com.pellerex.homi.thirdpart.CommAuthHandler;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.mood.ChooseTheMoodActivity;
import com.pellerex.homi.view.world.OpinionActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnTouchListener only so that onCreate can attach this activity to viewSnsLayout2;
 * onTouch returns false, so touches go on to the normal view handling.
 */
public class RegisterActivity extends BaseActivity implements View.OnTouchListener {

	private TitleBarView titleBar;
	private Button registerBtn;
	private String email;
	private String password;
	private String NickName;
	public Context mContext;
	/**
	 * Static and shared by every step: executeRegister and handleRegister each replace it with a
	 * new dialog, and the receiver, the request callbacks and loadLoding dismiss it; each use
	 * checks for null except the success and account-error branches of the receiver.
	 */
	public static CustomProgressdialog pd;
	private SharedPreferencesHelper helper;
	private SMSReceiver receiver;
	/**
	 * These three hold the login history read from the launching Intent in receiveMessage; they
	 * are never changed here and are handed back unchanged to GuideActivity by
	 * menuOpenGuideActivity.
	 */
	private int loginUserId;
	private String loginPassword;
	/** 历史登录名字 */
	private String loginNickName;
	/**
	 * Stays null until handleRegister stores the account returned by registration; the receiver
	 * treats a login broadcast as its own only when this is non-null.
	 */
	private UserInfo userInfo=null;
	/**
	 * True while a registration is in flight, so repeated taps on the register button do nothing;
	 * cleared when pd is dismissed, in both request callbacks and on the offline path.
	 */
	private boolean isSecondClick;
	/**
	 * Holds -1 until doPostRegister returns a task id; the dismiss listener of pd passes it to
	 * HttpRequestManager.cancelRequest.
	 */
	private int nRequestId = -1;
	/**
	 * Filled asynchronously by the protocol request in initControl; while it is null, the
	 * agreement link and the menu item fall back to the fixed address.
	 */
	private String SysUrl;
	/** 接受信息广播 */
	private class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the login and no_connect actions have branches here; any other action
			// registered in onCreate falls through with no effect.
			if (intent.getAction().equals("com.ho.in.mi.login")) {
				// Reads the login result from the shared CurrentUserInfo, not from the intent
				// extras; if this screen has no registered account yet, it only closes the dialog.
				if (CurrentUserInfo.userInfo != null
						&& CurrentUserInfo.userInfo.getResponseInfo() != null
						&& RegisterActivity.this.userInfo != null) {
					// 200001 is the status this file treats as success, the same value
					// executeRegister checks before calling handleRegister.
					if (CurrentUserInfo.userInfo.getResponseInfo().getStatus() == 200001) {
						// Copies the encoded password that loadLoding sent, taken from the
						// registered account.
						CurrentUserInfo.userInfo.setPassword(RegisterActivity.this.userInfo.getPassword());
						CurrentUserInfo.userInfo.setTime(UtilComm.getCurrentDateTime());
						// 更改在线状态
						CurrentUserInfo.getInstance().setLogin(true);
						// 上送用户的信息
						RequestBeanUser.postUserMessage(context);
						// 检测第三方账号信息
						for (ThirdPartAccount account : CurrentUserInfo.userInfo.getThirdPartAccounts()) {
							CommAuthHandler.checkThirdPart(account);
						}
						// Fetches the full profile asynchronously. The lines after this call do
						// not wait for it, so the mood screen opens and this activity finishes
						// before the callback copies the fields.
						RequestBeanUser.doGetUserInformation(mContext, CurrentUserInfo.getInstance().getUserInfo().getUserId(), true, new ResponseCallBack() {
							@Override
							public void onSuccess(int nTaskId, final ResponseInfo responseInfo, final Object objExtra) {
								RegisterActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Copies the parsed fields one by one into the existing
										// CurrentUserInfo.userInfo object instead of replacing it,
										// so code holding that instance sees the update, then
										// saves it with UserInfoDao.
										UserInfo userInfo = DataParseWorld.getUserData(responseInfo.getResult());
										CurrentUserInfo.userInfo.setUserId(userInfo.getUserId());
										CurrentUserInfo.userInfo.setNickName(userInfo.getNickName());
										CurrentUserInfo.userInfo.setMoodId(userInfo.getMoodId());
										CurrentUserInfo.userInfo.setGender(userInfo.getGender());
										CurrentUserInfo.userInfo.setProvince(userInfo.getProvince());
										CurrentUserInfo.userInfo.setCity(userInfo.getCity());
										CurrentUserInfo.userInfo.setDistance(userInfo.getDistance());
										CurrentUserInfo.userInfo.setUserIconUrl(userInfo.getUserIconUrl());
										CurrentUserInfo.userInfo.setUsername(userInfo.getUsername());
										CurrentUserInfo.userInfo.setPhonenum(userInfo.getPhonenum());
										CurrentUserInfo.userInfo.setPassword(userInfo.getPassword());
										CurrentUserInfo.userInfo.setScore(userInfo.getScore());
										CurrentUserInfo.userInfo.setLevel(userInfo.getLevel());
										CurrentUserInfo.userInfo.setBirthday(userInfo.getBirthday());
										CurrentUserInfo.userInfo.setNumOfMood(userInfo.getNumOfMood());
										CurrentUserInfo.userInfo.setNumOfTopic(userInfo.getNumOfTopic());
										CurrentUserInfo.userInfo.setNumOfPhoto(userInfo.getNumOfPhoto());
										CurrentUserInfo.userInfo.setEmail(userInfo.getEmail());
										CurrentUserInfo.userInfo.setEmailVerified(userInfo.getEmailVerified());
										CurrentUserInfo.userInfo.setUserPotoUrl(userInfo.getUserPotoUrl());
										CurrentUserInfo.userInfo.setThirdPartAccounts(userInfo.getThirdPartAccounts());
										UserInfoDao userInfoDatabase = UserInfoDao.getInstance();
										userInfoDatabase.save(CurrentUserInfo.userInfo);
									}
								});
							}
							@Override
							public void onFailed(int nTaskId, final ResponseInfo responseInfo, final Object objExtra) {
								// On failure the profile keeps whatever the login step filled in.
								RegisterActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {}
								});
							}
							@Override
							public void onCanceled(int nTaskId) {}
						}, false);
						// 保存登录信息
						saveHistoryTosp("history", userInfo.getUserId(), UtilComm.base64encode(UtilComm.MD5(password),"UTF-8"), userInfo.getNickName());
						// Opens the mood screen and finishes this activity before the progress
						// dialog is dismissed on the next line.
						menuOpenMoodChangeActivity();
						pd.dismiss();
					} else if (CurrentUserInfo.userInfo.getResponseInfo().getStatus() == 401005) {
						pd.dismiss();
						UtilDialog.showAccountWorngDialog(RegisterActivity.this, "密码错误,请重新输入");
					} else if (CurrentUserInfo.userInfo.getResponseInfo().getStatus() == 401007) {
						pd.dismiss();
						UtilDialog.showAccountWorngDialog(RegisterActivity.this, "账号不存在");
					}
				} else if (pd != null) {
					pd.dismiss();
				}
			} else if (intent.getAction().equals("com.ho.in.mi.socket.no_connect")) {
				// A failed socket connection always closes the progress dialog; the retry prompt
				// appears only once registration has succeeded and userInfo exists.
				if (pd != null) {
					pd.dismiss();
				}
				if(userInfo!=null){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setIcon(R.drawable.icon);
					builder.setTitle("温馨提示");
					builder.setMessage("服务器连接失败");
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							return;
						}
					});
					builder.setPositiveButton("重新登录", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The retry sends the same user id and encoded password that
							// handleRegister first passed to loadLoding.
							loadLoding("" + userInfo.getUserId(), userInfo.getPassword());
						}
					});
					builder.create().show();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends the registration statistics ping before the layout is set, since it touches no
		// views.
		submitRegister();
		// Must come before initControl, which looks up views in this layout.
		setContentView(R.layout.register_layout);
		mContext = this;
		helper = SharedPreferencesHelper.getInstance(this);
		initControl();
		receiveMessage();
		RelativeLayout viewSnsLayout = (RelativeLayout) this.findViewById(R.id.viewSnsLayout2);
		viewSnsLayout.setOnTouchListener(this);
		viewSnsLayout.setLongClickable(true);
		/** 注册消息接受广播 */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ho.in.mi.disconnected");
		intentFilter.addAction("com.ho.in.mi.login");
		intentFilter.addAction("com.ho.in.mi.socket.no_connect");
		receiver = new SMSReceiver();
		// Registered with ConstantsApp.BROADCAST_PERMISSION, so only senders holding that
		// permission reach the receiver; onDestroy unregisters it.
		registerReceiver(receiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
	}

	/** 接受信息 */
	private void receiveMessage() {
		// If the intent carries no extras, the login fields stay at 0 and null, and those defaults
		// are what GuideActivity gets back.
		try {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle infod = intent.getExtras();
				if (infod != null) {
					loginNickName = infod.getString("HistoryName");
					loginUserId = infod.getInt("userId");
					loginPassword = infod.getString("password");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initControl() {
		titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
		titleBar.setTitle("", "", false, "");
		titleBar.iconShow(true, true);
		titleBar.setHamiIcon(true);
		registerBtn = (Button) this.findViewById(R.id.reister_layout_button);
		// 初始化输入框
		final EditText et_email = (EditText) this.findViewById(R.id.register_layout_edittext_email);
		final EditText et_password = (EditText) this.findViewById(R.id.register_layout_edittext_password);
		final EditText et_userName = (EditText) this.findViewById(R.id.register_layout_edittext_username);
		TextView autolink =  (TextView) findViewById(R.id.autolink_text);
		
	       
		//设置超链接文本
		SpannableString sp = new SpannableString("注册后性别不能更改，确认注册表示您同意哈米用户协议");
		// Requests the agreement address in the background; the failure and cancel callbacks do
		// nothing, so SysUrl can stay null.
		RequestBeanSys.doGetSysprotocol(true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo,
					Object objExtra) {
				SysUrl = DataParseComm.parseSysProtocol(responseInfo.getResult());
			}			
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo,
					Object objExtra) {
			}			
			@Override
			public void onCanceled(int nTaskId) {
			}
		});
		
		// The text has 25 characters, and the range 19 to 25 covers its last six, the agreement
		// name, which is then coloured opaque blue. Taps are served by the TextView click listener
		// below.
		sp.setSpan(new URLSpan(""), 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(0xff0099cc), 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		autolink.setText(sp);
		
		autolink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				// Uses the fetched agreement address if it has arrived, otherwise the fixed
				// fallback, under the extra key that WebViewActivity reads.
				bundle.putSerializable("WebViewUrl", SysUrl==null?"http://www.app-site.example/protocol.html":SysUrl);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		
		// 邮箱
		email = et_email.getText().toString();
		if (email != null) {
			et_email.setText(email);
		}
		// 密码
		password = et_password.getText().toString();
		if (password != null) {
			et_password.setText(password);
		}
		// 昵称
		NickName = et_userName.getText().toString();
		if (NickName != null) {
			et_userName.setText(NickName);
		}
		final CheckBox cb_male = (CheckBox) this.findViewById(R.id.register_layout_cb_male);
		final CheckBox cb_female = (CheckBox) this.findViewById(R.id.register_layout_cb_female);
		cb_male.setChecked(false);
		cb_female.setChecked(false);
		// Keeps exactly one box checked once either is chosen. Example: checking male calls
		// setChecked(true) on male, which is unchanged, and setChecked(false) on female, whose
		// listener fires once and sets values that are already in place, so the chain stops.
		cb_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cb_male.setChecked(isChecked);
				cb_female.setChecked(!isChecked);
			}
		});
		cb_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cb_male.setChecked(!isChecked);
				cb_female.setChecked(isChecked);
			}
		});
		//左上角点击事件
		titleBar.setLeftViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuOpenGuideActivity();
			}
		});
		// 注册点击事件
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: email and password present, email format, password at
				// least 6 characters, nickname present, password without spaces or Chinese
				// characters, nickname length, gender chosen. The first failure shows a toast and
				// sends nothing.
				if(!isSecondClick){
					email = et_email.getText().toString();
					NickName = et_userName.getText().toString();
					password = et_password.getText().toString();
					if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
						if (!UtilComm.EmailFormat(email)) {
							UtilComm.showToast(RegisterActivity.this, "邮箱格式不正确", true);
						} else if (password.length() < 6) {
							UtilComm.showToast(RegisterActivity.this, "密码必须为6位以上", true);
						} else if (UtilComm.isNotOnlyLineFeeds(NickName) && !TextUtils.isEmpty(NickName)) {
							if (UtilComm.isHaveChina(password) || UtilComm.checkBlank(password)) {
								UtilComm.showToast(RegisterActivity.this, "密码不能包含空格或者汉字", true);
								return;
							}
							// Accepts nicknames of 2 to 15 characters: "a" (1) is too short, and a
							// 16-character name is too long.
							if (NickName.length() > 15) {
								UtilComm.showToast(RegisterActivity.this, "昵称不能超过15个字", true);
							} else if (NickName.length() < 2) {
								UtilComm.showToast(RegisterActivity.this, "昵称不能少于2个字", true);
							} else {
								if (cb_male.isChecked() || cb_female.isChecked()) {
									// Set before the request is built, so a second tap is ignored
									// until pd is dismissed or a callback clears the flag.
									isSecondClick = true;
									// 1男，2女
									int gender = 1;
									Location location;
									if (cb_female.isChecked()) {
										gender = 2;
									}
									String screenSize = UtilDevice.getScreenWidth(mContext) + "*" + UtilDevice.getScreenHeight(mContext);
									String phoneModel = UtilDevice.getPhoneModel();
									location = LocationManager.getInstance().getLocation();
									// Latitude and longitude are sent as 0,0 when LocationManager
									// has no location.
									double latitude = 0;
									double longitude = 0;
									if (location != null) {
										latitude = location.getLatitude();
										longitude = location.getLongitude();
									}
									// Lowercased so that the same mailbox typed with different
									// case is sent as the same address.
									email = email.toLowerCase();
									final ReqRegister reqRegister = new ReqRegister();
									reqRegister.setNickName(NickName);
									// The password is never sent in plain text: MD5 first, then
									// base64, the same encoding saveHistoryTosp stores.
									reqRegister.setPasswd(UtilComm.base64encode(UtilComm.MD5(password),"UTF-8"));
									reqRegister.setDeviceId("");
									reqRegister.setDeviceName("");
									reqRegister.setOs("android");
									reqRegister.setOsVer(UtilDevice.getSDK());
									reqRegister.setCracked(UtilDevice.isRoot(mContext) ? "1" : "0");
									reqRegister.setOperators(UtilDevice.getProvidersName(mContext));
									reqRegister.setMac(UtilDevice.getMac(mContext));
									reqRegister.setAppVer(UtilDevice.getVersionCode(mContext) + "");
									reqRegister.setPhoneModel(phoneModel);
									reqRegister.setScreenSize(screenSize);
									reqRegister.setGender(gender);
									reqRegister.setLatitude(latitude);
									reqRegister.setLongitude(longitude);
									reqRegister.setEmail(email);
									reqRegister.setTerminalId(UtilDevice.getIdentifyInfo(mContext));
									executeRegister(reqRegister);
								} else {
									UtilComm.showToast(RegisterActivity.this, "请选择性别", true);
								}
							}
						} else {
							UtilComm.showToast(RegisterActivity.this, "昵称不能为空！", true);
						}
					} else {
						UtilComm.showToast(RegisterActivity.this, "邮箱或密码不能为空！", true);
					}
				}
		   }
		});
	}

	private void executeRegister(final ReqRegister reqRegister) {
		// When offline, no request is made; the flag is cleared and the no-network dialog is
		// shown.
		if (UtilComm.getNetworkInfo().isConnectToNetwork()) {
			pd = new CustomProgressdialog(this, "注册中,请稍后...", true, true, true);
			// Any dismissal, including one by the user, clears the flag and cancels the request,
			// so a cancelled registration can be retried at once.
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isSecondClick = false;
					HttpRequestManager.cancelRequest(nRequestId);
				}
			});
			nRequestId = RequestBeanSys.doPostRegister(reqRegister, true, new ResponseCallBack() {
				@Override
				public void onSuccess(int nTaskId, final ResponseInfo responseInfo, final Object objExtra) {
					RegisterActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd != null) {
								pd.dismiss();
							}
							isSecondClick = false;
							// Only status 200001 goes on to login; any other status reaching
							// onSuccess just closes the dialog.
							if (responseInfo.getStatus() == 200001) {
								handleRegister((UserInfo) objExtra);
							}
						}
					});
				}
				@Override
				public void onFailed(int nTaskId, final ResponseInfo responseInfo, final Object objExtra) {
					RegisterActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd != null) {
								pd.dismiss();
							}
							isSecondClick = false;
							// Two statuses map to toasts; any other goes to the common error
							// dialog, whose first Runnable resends the same ReqRegister and whose
							// second does nothing.
							if (responseInfo.getStatus() == 400006) {
								UtilComm.showToast(RegisterActivity.this, "邮箱格式不正确", true);
								return;
							}
							if (responseInfo.getStatus() == 400003) {
								UtilComm.showToast(RegisterActivity.this, "昵称不能为纯数字", true);
								return;
							}
							UtilDialog.showCommonErrorDialog(RegisterActivity.this, responseInfo, new Runnable() {
								@Override
								public void run() {
									executeRegister(reqRegister);
								}
							}, new Runnable() {
								@Override
								public void run() {
								}
							});
						}
					});
				}
				@Override
				public void onCanceled(int nTaskId) {}
			});
		} else {
			if (pd != null) {
				pd.dismiss();
			}
			isSecondClick = false;
			UtilDialog.showNoNetWorkDialog(this);
		}
	}

	/**
	 * Stores the registered account for the receiver, then opens the login progress dialog and
	 * starts the socket login that the receiver later completes.
	 */
	public void handleRegister(UserInfo userInfo) {
		this.userInfo=userInfo;
		submitRegisterSuccess();
		// 请求返回,显示进度条
		pd = UtilComm.showDialog("登录中请稍后...", RegisterActivity.this, -1);
		loadLoding(userInfo.getUserId() + "", userInfo.getPassword());
	}

	/** 发送登录请求 */
	private void loadLoding(final String name, final String password) {
		// Runs on a new thread. The user id is sent under the nickName key along with the encoded
		// password and command 1; the reply returns only through the login broadcast.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("nickName", name);
				map.put("passwd", password);
				map.put("os", "android");
				map.put("appVer", "" + UtilDevice.getVersionCode(mContext));
				if (UtilComm.getNetworkInfo().isConnectToNetwork()) {
					SocketRequestBean.doSocketRequest(mContext, UtilComm.createJSONObject(map), (short) 1);
				} else {
					if (pd != null) {
						pd.dismiss();
					}
					UtilDialog.showNoNetWorkDialog(RegisterActivity.this);
				}
			}
		}.start();
	}

	/** 转到选择心情界面 */
	private void menuOpenMoodChangeActivity() {
		// Hands the registered UserInfo to the mood screen as a serializable extra and finishes
		// this activity.
		Intent intent = new Intent(RegisterActivity.this, ChooseTheMoodActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userInfo", userInfo);
		intent.putExtras(bundle);
		RegisterActivity.this.startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册广播
		unregisterReceiver(receiver);
	}

	/** 保存用户登录信息到本地 */
	public void saveHistoryTosp(String userhistory, int userId, String passwd, String userName) {
		// 登录成功获取保存用户名 密码到本地
		helper.saveInteger("tempuserId", userId);
		// Stores the password under the bare user id key only when it is absent or different, and
		// always stores the nickname under id+"a" and the password under id+"b".
		if (TextUtils.isEmpty(helper.getString(userId + "")) || !helper.getString(userId + "").equals(passwd)) {
			UtilComm.log("修改密码成功");
			helper.saveString(userId + "", passwd);
		}
		// 保存用户和密码的数据
		helper.saveString(userId + "a", userName);
		helper.saveString(userId + "b", passwd);
		String longhistory = helper.getString(userhistory);
		// The history is a comma-separated list of user ids, newest first. Example: history
		// "12,7," and user 9 becomes "9,12,7,"; user 12 leaves it unchanged, because ischange
		// finds it.
		if (longhistory.length() != 0) {
			String[] tempStr = split(longhistory, ",");
			// 保存的话就要先检查是否保存过
			if (ischange(tempStr, userId + "")) {
				StringBuilder sb = new StringBuilder(longhistory);
				sb.insert(0, userId + ",");
				helper.saveString("history", sb.toString());
				split(helper.getString("history"), ",");
			}
		} else {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, userId + ",");
			helper.saveString("history", sb.toString());
			split(helper.getString("history"), ",");
		}
	}

	/**
	 * Returns true when userName is not among the entries, meaning the id still has to be added to
	 * the history.
	 */
	private boolean ischange(String[] Str, String userName) {
		boolean ischange = true;
		for (int i = 0; i < Str.length; i++) {
			if (Str[i].equals(userName)) {
				ischange = false;
				break;
			}
		}
		return ischange;
	}

	/**
	 * String.split takes a regex and drops trailing empty strings, so "12,7," splits into
	 * {"12","7"}.
	 */
	public String[] split(String original, String separator) {
		String[] result = original.split(separator);
		return result;
	}

	/** 跳转到引导界面 */
	private void menuOpenGuideActivity() {
		// Returns the login history extras received at start, with isSwitchUser false, then
		// finishes this activity.
		Intent intent = new Intent();
		Bundle info = new Bundle();
		info.putBoolean("isSwitchUser", false);
		info.putString("HistoryName", this.loginNickName);
		info.putInt("userId", this.loginUserId);
		info.putString("password", this.loginPassword);
		intent.putExtras(info);
		intent.setClass(RegisterActivity.this, GuideActivity.class);
		RegisterActivity.this.startActivity(intent);
		RegisterActivity.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// The back key goes to the guide screen instead of the default back handling; other keys
		// return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.menuOpenGuideActivity();
			res = true;
		}
		return res;
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item ids 0 to 3 set here are the values matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "关于哈米");
		menu.add(1, 1, 0, "意见反馈");
		menu.add(2, 2, 0, "用户协议");
		menu.add(3, 3, 0, "退出");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:
			intent.setClass(getApplicationContext(), HelpActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(getApplicationContext(), OpinionActivity.class);
			startActivity(intent);
			break;
		case 2:
			// Opens the agreement in an external viewer through ACTION_VIEW, using the same
			// fallback as the in-app link.
			Uri uri = Uri.parse(SysUrl==null?"http://www.app-site.example/protocol.html":SysUrl);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case 3:
			UtilComm.exitDialog(this);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the layout's normal handling and
		// long-click still work.
		return false;
	}

		private void submitRegister() {
			// Sends the registration statistics request only when StatisticalInfoDao reports entry
			// 4 as set.
			boolean isSend =StatisticalInfoDao.getInstance().find(4);
			if(isSend){
				RequestBeanStatistical.doGetSubmitRegister();
			}
		}
		
		/**
		 * Called by handleRegister after a successful registration; its body is empty, so it has
		 * no effect.
		 */
		private void submitRegisterSuccess() {
		}
}
