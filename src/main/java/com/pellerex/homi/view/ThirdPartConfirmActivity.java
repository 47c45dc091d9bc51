/*
 * Lets a user who signed in with an outside account confirm a nickname and gender, and finish
 * registration. onCreate builds the form, reads the login bundle from the starting Intent and
 * registers a receiver for socket broadcasts. The title bar's right button checks the form and
 * builds a ReqThirdPart for executeRegThirdPart. When that succeeds, handleRegister opens a login
 * dialog and sends a socket login on a background thread. The answer returns as the
 * "com.ho.in.mi.login" broadcast, whose handler refreshes CurrentUserInfo, saves login history and
 * opens ChooseTheMoodActivity; the back key and the left button return to GuideActivity instead.
 */
package com.pellerex.homi.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.pellerex.homi.common.http.RequestBeanThirdPart;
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
import com.pellerex.homi.model.req.ReqThirdPart;
import com.pellerex.homi.thirdpart.CommAuthHandler;
import com.pellerex.homi.thirdpart.ThirdPartAccountInfo;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.mood.ChooseTheMoodActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnTouchListener so the outer layout can take this activity as its touch listener;
 * onTouch returns false, so touches still reach the child views.
 */
public class ThirdPartConfirmActivity extends Activity implements OnTouchListener {

	private TitleBarView titleBar;

	private EditText editUserName = null;
	private CheckBox cbMale = null;
	private CheckBox cbFemale = null;

	private String strNickName;
	/**
	 * Set while a registration request is in flight, so repeated taps on the right button send
	 * only one request; the dismiss listener, success, failure and no-network paths each clear it.
	 */
	private boolean isSecondClick;

	/**
	 * Account returned by a successful registration; it stays null until then, and the broadcast
	 * handler uses that null to skip login results that arrive before registration succeeds.
	 */
	private UserInfo userInfo;
	private SharedPreferencesHelper helper;
	/**
	 * Filled from the login bundle in receiveMessage; nickname, id and password are handed back to
	 * GuideActivity when the user leaves, and the two flags pick the statistics call and the
	 * success branch.
	 */
	private String loginNickName;
	private int loginUserId;
	private String loginPassword;
	private boolean isSinaUser;
	private boolean isQQUser;
	/**
	 * Public and static, so one dialog reference is shared across instances; it holds the
	 * registering dialog first and then the login dialog made by showDialog.
	 */
	public static CustomProgressdialog pd;
	/**
	 * Id of the pending registration request, cancelled when the registering dialog is dismissed;
	 * -1 before any request is sent.
	 */
	private int nRequestId = -1;

	/**
	 * Shown after a failure with status 400004; the key listener puts HINT_NICKNAME_OK back on the
	 * next key press.
	 */
	private static final String HINT_NICKNAME_ERR = "必修改，原因:已跟哈米其他用户昵称有重复";
	private static final String HINT_NICKNAME_OK = "昵称:您在哈米的昵称";
	private SMSReceiver receiver;
	/**
	 * Protocol URL parsed from the asynchronous system-protocol request; null until that request
	 * succeeds, and both readers fall back to the fixed URL while it is null.
	 */
	private String SysUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_third_part_layout);
		helper = SharedPreferencesHelper.getInstance(this);
		final RelativeLayout viewSnsLayout = (RelativeLayout) findViewById(R.id.viewSnsLayout2);
		viewSnsLayout.setOnTouchListener(this);
		viewSnsLayout.setLongClickable(true);
		// initControl runs before receiveMessage, so the views exist first; receiveMessage only
		// fills fields and sends statistics.
		initControl();
		receiveMessage();
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.ho.in.mi.disconnected");
		intentFilter.addAction("com.ho.in.mi.login");
		intentFilter.addAction("com.ho.in.mi.socket.no_connect");
		receiver = new SMSReceiver();
		// Registered with ConstantsApp.BROADCAST_PERMISSION, so only senders holding that
		// permission reach SMSReceiver; onDestroy unregisters it to match this call.
		registerReceiver(receiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);

	}

	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Reads the Bundle stored under LoginActivity's class name, the same key
	 * menuByFailLoginActivity writes. Any exception is printed and swallowed, and fields not yet
	 * read keep their defaults (null, 0, false).
	 */
	private void receiveMessage() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle infod = intent
						.getBundleExtra(LoginActivity.class.getName());
				UtilComm.log("----logininfod  =" + infod);
				if (infod != null) {
					loginNickName = infod.getString("HistoryName");
					loginUserId = infod.getInt("userId");
					loginPassword = infod.getString("password");
					isSinaUser = infod.getBoolean("sinaUser");
					isQQUser = infod.getBoolean("QQUser");

					UtilComm.log("----loginHistoryName  =" + loginNickName);
					UtilComm.log("----loginuserId  =" + loginUserId);
					// The two flags are checked separately, so a bundle with both set sends both
					// statistics calls.
					if (isSinaUser) {
						submitRegisterForSina();
					}

					if (isQQUser) {
						submitRegisterForQQ();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initControl() {

		titleBar = (TitleBarView) findViewById(R.id.register_third_title_bar);
		titleBar.setTitle("", "", false, "完成注册");
		titleBar.iconShow(true, true);
		titleBar.setHamiIcon(true);

		cbMale = (CheckBox) findViewById(R.id.register_layout_cb_male);
		cbFemale = (CheckBox) findViewById(R.id.register_layout_cb_female);

		// Preselects from the outside account's sex: 1 checks the male box, and any other value
		// checks the female box.
		if (ThirdPartAccountInfo.getInstance().getSex() == 1) {
			cbMale.setChecked(true);
			cbFemale.setChecked(false);
		} else {
			cbMale.setChecked(false);
			cbFemale.setChecked(true);
		}

		// Keeps exactly one box checked. CompoundButton calls listeners only on a real change, so
		// the cross calls stop after one bounce. Tapping an unchecked male box gives
		// isChecked=true and female is set false. Female's listener then sets male true and female
		// false, both already so, and nothing more fires. Tapping a checked male box unchecks it
		// and checks female.
		cbMale.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				cbMale.setChecked(isChecked);
				cbFemale.setChecked(!isChecked);
			}
		});

		cbFemale.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				cbMale.setChecked(!isChecked);
				cbFemale.setChecked(isChecked);
			}
		});

		editUserName = (EditText) findViewById(R.id.register_edit_nickname);

		// Prefills the nickname from the outside account, so the user can submit it unchanged.
		editUserName.setText(ThirdPartAccountInfo.getInstance().getNickName());

		// Any key event undoes the hint and background that a status-400004 failure set; returning
		// false lets the EditText still handle the key.
		editUserName.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				editUserName.setHint(HINT_NICKNAME_OK);
				editUserName.setBackgroundResource(R.drawable.public_et_p);
				return false;
			}
		});

		TextView autolink = (TextView) findViewById(R.id.third_autolink_text);
		SpannableString sp = new SpannableString(
				"注册后性别不能更改，确认注册表示您同意哈米用户协议。如需使用哈号或邮箱登录，请在设置中添加邮箱并设置密码。");
		// Fetches the protocol URL asynchronously. Only success stores it; failure or cancel
		// leaves SysUrl null.
		RequestBeanSys.doGetSysprotocol(true, new ResponseCallBack() {

			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo,
					Object objExtra) {
				SysUrl = DataParseComm.parseSysProtocol(responseInfo
						.getResult());
			}

			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo,
					Object objExtra) {

			}

			@Override
			public void onCanceled(int nTaskId) {

			}
		});

		// Offsets 19 to 25 (end exclusive) cover the six characters naming the user agreement in
		// the text above, so changing that text means moving both spans. The span takes SysUrl as
		// it is now; the click listener below reads it again at click time, after the request may
		// have filled it.
		sp.setSpan(new URLSpan(SysUrl == null ? "http://www.app-site.example/protocol.html"
				: SysUrl), 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(0xff0099cc), 19, 25,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		autolink.setText(sp);
		autolink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ThirdPartConfirmActivity.this,
						WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("WebViewUrl", SysUrl == null ? "http://www.app-site.example/protocol.html"
						: SysUrl);
				
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		// The left button leaves for GuideActivity, the same as the back key.
		titleBar.setLeftViewListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuOpenGuideActivity();
			}
		});

		titleBar.setRightViewListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order and stop at the first failure with a toast: empty,
				// UtilComm.isNotOnlyLineFeeds false, all digits by UtilComm.isNum, more than 15,
				// fewer than 2. Length is String.length() in UTF-16 units, so "ab" passes and a
				// 16-character name fails.
				strNickName = editUserName.getText().toString();

				if (TextUtils.isEmpty(strNickName)) {
					UtilComm.showToast(ThirdPartConfirmActivity.this, "昵称不能为空！",
							true);
					return;
				}

				if (!UtilComm.isNotOnlyLineFeeds(strNickName)) {
					UtilComm.showToast(ThirdPartConfirmActivity.this,
							"昵称不能为纯空格或换行符", true);
					return;
				}

				if (UtilComm.isNum(strNickName)) {
					UtilComm.showToast(ThirdPartConfirmActivity.this,
							"昵称不能为纯数字！", true);
					return;
				}

				if (strNickName.length() > 15) {
					UtilComm.showToast(ThirdPartConfirmActivity.this,
							"昵称不能超过15个字", true);
					return;
				}

				if (strNickName.length() < 2) {
					UtilComm.showToast(ThirdPartConfirmActivity.this,
							"昵称不能少于2个字符", true);
					return;
				}

				// Gender is 1 unless the female box is checked, then 2, the same mapping used for
				// the preselection from getSex().
				int gender = 1;
				if (cbFemale.isChecked())
					gender = 2;

				// Sent as width*height, e.g. 1080*1920.
				String screenSize = UtilDevice
						.getScreenWidth(ThirdPartConfirmActivity.this)
						+ "*"
						+ UtilDevice
								.getScreenHeight(ThirdPartConfirmActivity.this);
				String phoneModel = UtilDevice.getPhoneModel();

				// If LocationManager has no location, 0.0 and 0.0 are sent.
				double latitude = 0.0;
				double longitude = 0.0;
				Location location = LocationManager.getInstance().getLocation();
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}

				// Account identity comes from the ThirdPartAccountInfo singleton; email, province,
				// city, device id and device name are sent empty.
				ReqThirdPart reqThirdPart = new ReqThirdPart();
				reqThirdPart.setType(ThirdPartAccountInfo.getInstance()
						.getAuthType());
				reqThirdPart
						.setAccountId(ThirdPartAccountInfo.getInstance()
								.getUid());
				reqThirdPart.setAccountName(ThirdPartAccountInfo.getInstance()
						.getName());
				reqThirdPart.setAccessToken(ThirdPartAccountInfo.getInstance()
						.getAccessToken());
				reqThirdPart.setNickName(strNickName);
				reqThirdPart.setEmail("");
				reqThirdPart.setProvince("");
				reqThirdPart.setCity("");
				reqThirdPart.setGender(gender);
				reqThirdPart.setPasswd(UtilComm.base64encode(UtilComm
						.MD5("DEFAULT_PASSWORD_PLACEHOLDER"), "UTF-8"));
				reqThirdPart.setPhoneModel(phoneModel);
				reqThirdPart.setScreenSize(screenSize);
				reqThirdPart.setLatitude(latitude);
				reqThirdPart.setLongitude(longitude);
				reqThirdPart.setTerminalId(UtilDevice
						.getIdentifyInfo(ThirdPartConfirmActivity.this));
				reqThirdPart.setAvatar(ThirdPartAccountInfo.getInstance()
						.getAvatarUrl());
				reqThirdPart.setSignature(ThirdPartAccountInfo.getInstance()
						.geSignature());
				reqThirdPart.setDeviceId("");
				reqThirdPart.setDeviceName("");
				reqThirdPart.setOs("android");
				reqThirdPart.setOsVer(UtilDevice.getSDK());
				// "1" when UtilDevice.isRoot returns true, otherwise "0".
				reqThirdPart.setCracked(UtilDevice
						.isRoot(ThirdPartConfirmActivity.this) ? "1" : "0");
				reqThirdPart.setOperators(UtilDevice
						.getProvidersName(ThirdPartConfirmActivity.this));
				reqThirdPart.setMac(UtilDevice
						.getMac(ThirdPartConfirmActivity.this));

				reqThirdPart.setAppVer(UtilDevice
						.getVersionCode(ThirdPartConfirmActivity.this) + "");

				executeRegThirdPart(reqThirdPart);
			}
		});
	}

	/**
	 * Does nothing while isSecondClick is set. Otherwise it creates the registering dialog, whose
	 * dismissal clears the flag and cancels nRequestId, then sends the request if connected.
	 * Callbacks move to the UI thread before touching views. The retry in the failure dialog calls
	 * this method again with the same request, and it gets past the guard because the flag was
	 * cleared first.
	 */
	private void executeRegThirdPart(final ReqThirdPart reqThirdPart) {
		if (!isSecondClick) {
			isSecondClick = true;

			// loading 对话框
			pd = new CustomProgressdialog(ThirdPartConfirmActivity.this,
					"注册中,请稍后...", true, true, false);
			pd.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isSecondClick = false;
					HttpRequestManager.cancelRequest(nRequestId);
				}
			});

			// Without a network the dialog is dismissed at once and the no-network dialog is shown
			// instead of a request.
			if (UtilComm.getNetworkInfo().isConnectToNetwork()) {
				nRequestId = RequestBeanThirdPart.doRegThirdPart(reqThirdPart,
						true, new ResponseCallBack() {
							@Override
							public void onSuccess(int nTaskId,
									ResponseInfo responseInfo, final Object objExtra) {
								runOnUiThread(new Runnable() {
									public void run() {
										if (pd != null)
											pd.dismiss();
										isSecondClick = false;
										// Any account not flagged as Sina takes the QQ branch.
										// objExtra is cast to UserInfo, so the request layer has
										// to deliver the parsed account there.
										if (isSinaUser) {
											submitReisterForSinaSuccess();
										} else {
											submitReisterForQQSuccess();
										}
										CommAuthHandler.followThirdPart(
												ThirdPartAccountInfo
														.getInstance()
														.getAuthType(),
												ThirdPartAccountInfo
														.getInstance().getUid());
										handleRegister((UserInfo) objExtra);
									}
								});
							}

							@Override
							public void onFailed(int nTaskId,
									final ResponseInfo responseInfo, Object objExtra) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (pd != null) {
											pd.dismiss();
										}
										isSecondClick = false;
										UtilDialog
												.showCommonErrorDialog(
														ThirdPartConfirmActivity.this,
														responseInfo,
														new Runnable() {
															@Override
															public void run() {
																executeRegThirdPart(reqThirdPart);
															}
														}, null);

										// Status 400004 clears the nickname, shows
										// HINT_NICKNAME_ERR and focuses the field so the user
										// types a new one.
										if (responseInfo.getStatus() == 400004) {
											editUserName.setText("");
											editUserName.setHint(HINT_NICKNAME_ERR);
											editUserName.requestFocus();
										} else if (responseInfo.getStatus() == 400002
												|| responseInfo.getStatus() == 400003) {
										}
									}
								});
							}

							@Override
							public void onCanceled(int nTaskId) {
							}
						});
				UtilComm.log("生成ID nRequestId＝" + nRequestId);
			} else {
				if (pd != null) {
					pd.dismiss();
				}
				isSecondClick = false;
				UtilDialog.showNoNetWorkDialog(this);
			}
		}
	}

	/**
	 * Stores the account before showDialog and loadLoding, because the login thread and the
	 * broadcast handler both read userInfo.
	 */
	public void handleRegister(UserInfo _userInfo) {

		userInfo = _userInfo;

		showDialog();
		CurrentUserInfo.getInstance().setLogin(true);
		loadLoding();
	}

	/**
	 * Builds the socket login map on a new thread. The account's user id goes under the nickName
	 * key and its password under passwd, along with phone model, os and app version. With a
	 * network the map is sent as JSON through SocketRequestBean with type 1. The answer comes back
	 * through the "com.ho.in.mi.login" broadcast, not through a callback.
	 */
	@SuppressWarnings("unchecked")
	private void loadLoding() {
		new Thread() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("nickName", userInfo.getUserId() + "");
				UtilComm.log("注册后的账号  =" + userInfo.getNickName());
				map.put("passwd", userInfo.getPassword() + "");
				map.put("phoneModel", UtilDevice.getPhoneModel());
				map.put("os", "android");
				map.put("appVer", UtilDevice
						.getVersionCode(ThirdPartConfirmActivity.this) + "");
				UtilComm.log("Tools.getNetworkInfo(context).isConnectToNetwork()  ="
						+ UtilComm.getNetworkInfo().isConnectToNetwork());
				if (UtilComm.getNetworkInfo().isConnectToNetwork()) {
					// socket 登录请求
					SocketRequestBean.doSocketRequest(
							ThirdPartConfirmActivity.this,
							UtilComm.createJSONObject(map),
							(short) 1);
				} else {
					UtilDialog
							.showNoNetWorkDialog(ThirdPartConfirmActivity.this);
				}
			}
		}.start();
	}

	/**
	 * Saves the account into the history preferences, passes userInfo to ChooseTheMoodActivity,
	 * and finishes so back does not return here. It needs userInfo set, which the login handler
	 * checks before calling.
	 */
	private void menuOpenMoodChangeActivity() {
		saveHistoryTosp("history", userInfo.getUserId(),
				userInfo.getPassword(), userInfo.getNickName(),
				userInfo.getEmail());
		Intent intent = new Intent(this, ChooseTheMoodActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userInfo", userInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Returns to GuideActivity with the login details from receiveMessage as flat extras, not
	 * under the LoginActivity key, and finishes this screen.
	 */
	private void menuOpenGuideActivity() {
		Intent intent = new Intent();
		Bundle info = new Bundle();
		info.putBoolean("isSwitchUser", false);
		info.putString("HistoryName", loginNickName);
		info.putInt("userId", loginUserId);
		info.putString("password", loginPassword);
		intent.putExtras(info);
		intent.setClass(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Stores per-account data: tempuserId holds the last id, the id itself keys the password
	 * (rewritten only when missing or different), and id+"a" keys the nickname. The "Email" key is
	 * removed. The history value is a comma-separated id list, newest first, and an id not yet in
	 * it is prepended: "12,7," with id 30 becomes "30,12,7,". An id already listed leaves the
	 * order as it is. Reads use field but writes use "history"; the only caller here passes
	 * "history".
	 */
	public void saveHistoryTosp(String field, int userIdNum, String passwd,
			String userName, String Email) {
		String userId = "" + userIdNum;
		helper.saveInteger("tempuserId", userIdNum);
		if (TextUtils.isEmpty(helper.getString(userId))
				|| !helper.getString(userId).equals(passwd)) {
			UtilComm.log("修改密码成功   =" + userId);
			helper.saveString(userId, passwd);
		}

		helper.saveString(userId + "a", userName);
		UtilComm.log(" 第三方确认界面的 Email =" + Email);
		helper.remove("Email");
		String longhistory = helper.getString(field);
		// 历史记录中没有该 id 时存入
		if (longhistory.length() != 0) {
			// String.split drops trailing empty strings, so "12,7," yields [12, 7] and the
			// trailing comma never counts as an id.
			String[] tempStr = longhistory.split(",");
			if (ischange(tempStr, userId)) {
				StringBuilder sb = new StringBuilder(longhistory);
				sb.insert(0, userId + ",");
				helper.saveString("history", sb.toString());

				// The returned names are not used here; the call only logs the ids and their
				// nicknames.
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
	 * Returns true when userName is absent from Str, comparing with exact, case-sensitive equals;
	 * an empty array gives true.
	 */
	private boolean ischange(String[] Str, String userName) {
		for (int i = 0; i < Str.length; i++) {
			if (Str[i].equals(userName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Splits on separator as a regex, logs each piece, and maps the ids to stored nicknames
	 * through getUserName.
	 */
	public String[] split(String original, String separator) {
		String[] result = original.split(separator);
		// 测试使用，打印切割的结果
		for (int i = 0; i < result.length; i++) {
			UtilComm.log("切割后的结果 result[" + i + "]   =" + result[i]);
		}
		return getUserName(result);
	}

	/**
	 * Returns nicknames parallel to the ids: index i holds the value under temp[i]+"a", as written
	 * by saveHistoryTosp.
	 */
	public String[] getUserName(String[] temp) {
		UtilComm.log("转换前的结果 result   =" + temp.length);
		String[] tempName = new String[temp.length];
		for (int i = 0; i < temp.length; i++) {
			tempName[i] = helper.getString(temp[i] + "a");
			UtilComm.log("转换后的结果 result[" + i + "]   =" + tempName[i]);
		}

		return tempName;
	}

	/**
	 * Passes the registered account to LoginActivity under the LoginActivity class-name key, the
	 * key receiveMessage reads, and finishes.
	 */
	private void menuByFailLoginActivity(UserInfo userInfo) {
		Intent intent = new Intent();
		Bundle info = new Bundle();
		info.putBoolean("isSwitchUser", false);
		info.putString("HistoryName", userInfo.getNickName());
		info.putInt("userId", userInfo.getUserId());
		info.putString("password", userInfo.getPassword());
		intent.putExtra(LoginActivity.class.getName(), info);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Dismisses and drops any dialog still in pd, then creates the login dialog; its empty dismiss
	 * listener means closing it cancels no request.
	 */
	public void showDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		pd = new CustomProgressdialog(ThirdPartConfirmActivity.this,
				"登录中,请稍后...", true, true, true);
		pd.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	/**
	 * For the login action it takes the status from CurrentUserInfo.userInfo. It closes the dialog
	 * and stops when that object or its response info is missing, or when registration has not set
	 * userInfo yet. Only status 200001 has a case, and any other status leaves the dialog up.
	 */
	private class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			Log.d("TAG", "第三方 接收自己的广播------------------ =" + intent.getAction());
			// 接收socket 登录
			if (intent.getAction().equals("com.ho.in.mi.login")) {
				if (CurrentUserInfo.userInfo == null
						|| CurrentUserInfo.userInfo.getResponseInfo() == null
						|| userInfo == null) {
					if (pd != null)
						pd.dismiss();
					return;
				}
				ResponseInfo info = CurrentUserInfo.userInfo.getResponseInfo();
				switch (info.getStatus()) {
				case 200001:
					if (pd != null)
						pd.dismiss();

					// Stamps the time, copies the user id into currentUserId and sets the login
					// flag before the requests below use them.
					CurrentUserInfo.userInfo.setTime(UtilComm
							.getCurrentDateTime());
					CurrentUserInfo.currentUserId = CurrentUserInfo.userInfo
							.getUserId();
					CurrentUserInfo.getInstance().setLogin(true);

					RequestBeanUser.postUserMessage(context);

					List<ThirdPartAccount> items = CurrentUserInfo.userInfo
							.getThirdPartAccounts();
					// Each linked account goes through CommAuthHandler.checkThirdPart; the list
					// from getThirdPartAccounts has to be non-null here, or the loop throws.
					for (ThirdPartAccount account : items) {
						CommAuthHandler.checkThirdPart(account);
					}

					// The profile refresh is asynchronous. Its callback copies parsed fields into
					// CurrentUserInfo.userInfo on the UI thread and saves the object through
					// UserInfoDao. menuOpenMoodChangeActivity below runs at once and does not wait
					// for it.
					RequestBeanUser.doGetUserInformation(
							ThirdPartConfirmActivity.this,
							CurrentUserInfo.getInstance().getUserInfo()
									.getUserId(), true, new ResponseCallBack() {
								@Override
								public void onSuccess(int nTaskId,
										final ResponseInfo responseInfo,
										Object objExtra) {
									runOnUiThread(new Runnable() {
										public void run() {
											// Only the listed fields are copied onto the existing
											// object, which is not replaced, so fields not listed
											// keep the values set by the socket login.
											UserInfo userInfo = DataParseWorld
													.getUserData(responseInfo
															.getResult());

											CurrentUserInfo.userInfo.setUserId(userInfo
													.getUserId());
											CurrentUserInfo.userInfo
													.setNickName(userInfo
															.getNickName());
											CurrentUserInfo.userInfo
													.setMoodId(userInfo
															.getMoodId());
											CurrentUserInfo.userInfo
													.setGender(userInfo
															.getGender());
											CurrentUserInfo.userInfo
													.setProvince(userInfo
															.getProvince());
											CurrentUserInfo.userInfo
													.setCity(userInfo.getCity());
											CurrentUserInfo.userInfo
													.setDistance(userInfo
															.getDistance());
											CurrentUserInfo.userInfo
													.setUserIconUrl(userInfo
															.getUserIconUrl());
											CurrentUserInfo.userInfo
													.setUsername(userInfo
															.getUsername());
											CurrentUserInfo.userInfo
													.setPhonenum(userInfo
															.getPhonenum());
											CurrentUserInfo.userInfo
													.setPassword(userInfo
															.getPassword());
											CurrentUserInfo.userInfo
													.setScore(userInfo
															.getScore());
											CurrentUserInfo.userInfo
													.setLevel(userInfo
															.getLevel());
											CurrentUserInfo.userInfo
													.setBirthday(userInfo
															.getBirthday());

											CurrentUserInfo.userInfo
													.setNumOfMood(userInfo
															.getNumOfMood());
											CurrentUserInfo.userInfo
													.setNumOfTopic(userInfo
															.getNumOfTopic());
											CurrentUserInfo.userInfo
													.setNumOfPhoto(userInfo
															.getNumOfPhoto());

											CurrentUserInfo.userInfo
													.setEmail(userInfo
															.getEmail());
											CurrentUserInfo.userInfo
													.setEmailVerified(userInfo
															.getEmailVerified());

											CurrentUserInfo.userInfo
													.setUserPotoUrl(userInfo
															.getUserPotoUrl());

											CurrentUserInfo.userInfo
													.setThirdPartAccounts(userInfo
															.getThirdPartAccounts());

											UserInfoDao userInfoDatabase = UserInfoDao
													.getInstance();
											userInfoDatabase
													.save(CurrentUserInfo.userInfo);
										}
									});
								}

								@Override
								public void onFailed(int nTaskId,
										ResponseInfo responseInfo,
										Object objExtra) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
										}
									});
								}

								@Override
								public void onCanceled(int nTaskId) {

								}
							}, false);

					/**
					 * 请求返回成功，进入心情页面
					 */
					menuOpenMoodChangeActivity();
					break;
				}
			} else if (intent.getAction().equals(
					"com.ho.in.mi.socket.no_connect")) {
				// On the no-connect broadcast the dialog closes and a toast shows. The move to
				// LoginActivity happens only once userInfo exists, because before that there is no
				// account to carry.
				if (pd != null)
					pd.dismiss();
				UtilComm.showToast(context, "网络异常,请充重试!", false);
				/**
				 * 错误时跳转到登录页面（注册完成之前没有账号可带过去）
				 */
				if (userInfo != null)
					menuByFailLoginActivity(userInfo);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens GuideActivity, which finishes this activity; every key returns false, so
		// default handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出第三方确认页面，跳转到引导页面
			menuOpenGuideActivity();
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touches on the layout are not consumed.
		return false;
	}

	/**
	 * 新浪微博注册用户
	 */
	private void submitRegisterForSina() {
		// The statistics request is sent only when StatisticalInfoDao.find(5) returns true; the QQ
		// path below checks find(6).
		if (StatisticalInfoDao.getInstance().find(5)) {
			RequestBeanStatistical.doGetSubmitRegisterFromSian();
		}
	}

	/**
	 * QQ注册用户
	 */
	private void submitRegisterForQQ() {
		if (StatisticalInfoDao.getInstance().find(6)) {
			RequestBeanStatistical.doGetSubmitRegisterFromQQ();
		}
	}

	private void submitReisterForSinaSuccess() {

	}

	private void submitReisterForQQSuccess() {

	}

}
