/*
 * Drives the login screen: it prefills the account from stored preferences and launch extras,
 * hashes and sends the credentials over the socket layer, and reacts to login outcomes delivered
 * as broadcasts. onCreate reads the launch bundle, then setListeners fills the name and password
 * fields and may start an automatic login for a switched user. menuLogin records the attempt in
 * userName and Password, shows a progress dialog and sends the request. SMSReceiver then either
 * opens the mood chooser or the main page and refreshes the profile, or shows an error or a retry
 * dialog. saveHistoryTosp keeps the preference keys for stored hashes, names and the
 * comma-separated login history.
 */
package com.pellerex.homi.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ApplicationData;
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
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.thirdpart.CommAuthHandler;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.mood.ChooseTheMoodActivity;
import com.pellerex.homi.view.world.OpinionActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity{
	private TitleBarView titleBar;

	public static Context mContext;
	private EditText passwordEdit;
	private EditText nameEdit;
	private ImageView deletePasswordIV;
	private ImageView deleteNameIV;
	private Button loginBtn;
	private TextView goRegistTextView;
	private TextView ForgetPwTV;
	private SharedPreferencesHelper helper;
	private String[] presidents;
	private String HistoryName;
	/**
	 * Key under which the password hash is stored in preferences (its decimal text); 0 means no
	 * known user and is overridden by "tempuserId" when that is set.
	 */
	private int userId;
	private String password;
	String userName;
	/**
	 * Credential of the latest login attempt, reused by the retry button and copied into the user
	 * info on success; saveHistoryTosp sets it to null when passwords are not remembered.
	 */
	String Password;
	/**
	 * Gate for the login and no-connection broadcasts: menuLogin sets it to true and dismissing
	 * the progress dialog sets it to false, so a result that arrives after the user cancels is
	 * ignored.
	 */
	private boolean isAuotCancel = true; 
	private boolean isSwitchUser = false;
	private boolean isComeFormMain = false;
	private SMSReceiver receiver;
	private boolean isThirdPartyLogin = false;
	/** 是否记住密码 **/
	private boolean isRememberPassword = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before the layout is set; it only sends a statistics request and does not touch
		// views.
		submitLogin();
		setContentView(R.layout.login_layout);
		mContext = this;
		// helper must be assigned before receiveMessage, whose fallback branch reads the temp keys
		// from it.
		helper = SharedPreferencesHelper.getInstance(this);
		// 接受消息 ，判断是否执行何种方法 
		receiveMessage();
		// Must follow receiveMessage, because it reads isComeFormMain, which that method sets.
		AlertActivity();
		// 注册广播
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.ho.in.mi.disconnected");
		intentFilter.addAction("com.ho.in.mi.login");
		intentFilter.addAction("com.ho.in.mi.socket.no_connect");
		intentFilter.addAction("com.ho.in.mi.thirdpart.login");
		receiver=new SMSReceiver();
		// Only senders holding the app's broadcast permission reach the receiver; onDestroy
		// unregisters it.
		registerReceiver(receiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 得到要求传递的数据
	 */
	@SuppressWarnings("deprecation")
	private void receiveMessage(){
		try {
			Intent intent=getIntent();
			if (intent!=null) {			
				Bundle infod=intent.getBundleExtra(LoginActivity.class.getName());
				// Callers pass their data as a bundle stored under this class's name; other extras
				// are not read here.
				if (infod!=null) {
					isSwitchUser=infod.getBoolean("isSwitchUser");
					HistoryName=infod.getString("HistoryName");
					userId=infod.getInt("userId");
					password=infod.getString("password");
					isComeFormMain = infod.getBoolean("isComeFormMainT");
					// 判断是否自动登录失败
					if (infod.getBoolean("isFail") && userId != 0) {
						UtilComm.showToast(mContext, "自动登录失败", false);
					}
				}else {
					// Without the bundle, the screen acts as a user switch and restores the last
					// id, name and password from the temp keys.
					isSwitchUser = true;
					userId = helper.getInteger("tempuserId",0);
					HistoryName = helper.getString("tempName");
					password = helper.getString("tempPassword");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	@Override
	protected void findViews() {
		titleBar = (TitleBarView)findViewById(R.id.login_title_bar);
		titleBar.setTitle("", "", false, "");
		titleBar.iconShow(true, true);
		titleBar.setHamiIcon(true);
		
		passwordEdit = (EditText) findViewById(R.id.login_layout_edittext_password);
		passwordEdit.setClickable(true);
		nameEdit = (EditText) findViewById(R.id.login_layout_edittext_nickname);
		goRegistTextView = (TextView) findViewById(R.id.login_layout_button_register);
		ForgetPwTV = (TextView) findViewById(R.id.search_password);
		loginBtn = (Button) findViewById(R.id.login_layout_button_login);
		deletePasswordIV = (ImageView) findViewById(R.id.login_delete_password);
		deleteNameIV = (ImageView) findViewById(R.id.login_delete_nickname);

		super.findViews();
	}

	@Override
	protected void setListeners() {
		ForgetPwTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuReSetPassWordActivity();
			}
		});
		goRegistTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menuOpenEnterActivity(HistoryName, password);
			}
		});
		// 设置历史登陆 
		presidents = split(helper.getString("history"),
				",");
		// The history preference holds user ids, so split maps each id to its saved name before
		// the names feed the dropdown of the name field.
		ArrayAdapter<String> av = new ArrayAdapter<String>(this,
				R.layout.auto_login_list, presidents);
		AutoCompleteTextView auto = (AutoCompleteTextView) findViewById(R.id.login_layout_edittext_nickname);
		auto.setAdapter(av);
		// Puts the cursor after any existing text in the name field.
		CharSequence text = nameEdit.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().equals("**示例*")) {
					passwordEdit.setText("");
				}				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {


			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only for two or more characters, and never for the
				// placeholder that stands for a stored hash.
				if (s.toString().length()>1 && !s.toString().equals("**示例**")) {
					deletePasswordIV.setVisibility(View.VISIBLE);
				}else {
					deletePasswordIV.setVisibility(View.GONE);
				}

			}
		});
		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change to the name wipes the password, so a stored hash or placeholder is
				// never sent with a different name.
				passwordEdit.setText("");
				if (s.toString().length()>1) {
					deleteNameIV.setVisibility(View.VISIBLE);
				}else {
					deleteNameIV.setVisibility(View.GONE);
				}

			}
		});

		deleteNameIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteNameIV.setVisibility(View.GONE);
				nameEdit.setText("");
			}
		});

		deletePasswordIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deletePasswordIV.setVisibility(View.GONE);
				passwordEdit.setText("");
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilComm.hideSoftInput(LoginActivity.this);
				// An empty password is passed through unchanged, so menuLogin shows the
				// empty-field toast.
				if(TextUtils.isEmpty(passwordEdit.getText().toString())){
					menuLogin(nameEdit.getText().toString(), passwordEdit.getText().toString(),true);
				}else{
					// The placeholder means "use the stored hash", which is read under the userId
					// key; typed text is MD5-hashed and then Base64-encoded in UTF-8, the same
					// form that is stored.
					menuLogin(nameEdit.getText().toString(), passwordEdit.getText().toString().equals("**示例**")?helper.getString(""+userId):UtilComm.base64encode(UtilComm.MD5(passwordEdit.getText().toString()), "UTF-8"),true);
				}
			}
		});
		titleBar.setLeftViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuOpenGuideActivity();
			}
		});
		// Falls back to the hash saved for the current userId when the launch data had no
		// password.
		if (TextUtils.isEmpty(password)) {
			password = helper.getString(""+userId);
		}
		// A saved temp id wins over the id from the launch bundle.
		if (helper.getInteger("tempuserId",0)!=0) {
			userId = helper.getInteger("tempuserId",0);
		}
		// Shows the saved email when there is one, otherwise the id as text, for example userId 42
		// gives "42" and 0 gives an empty field.
		if (TextUtils.isEmpty(helper.getString("Email"))) {
			HistoryName = userId==0?"":""+userId;
		} else {
			HistoryName = helper.getString("Email");	
		}
		nameEdit.requestFocus();
		// The name is set before the password because the name watcher clears the password field.
		if (null != HistoryName) {
			nameEdit.setText(HistoryName);
		}		
		// With a stored hash the placeholder is shown. Otherwise a passed password is shown unless
		// the stored value equals the hash of the fixed string. In every other case the field is
		// left empty.
		if (!TextUtils.isEmpty(HistoryName) && !TextUtils.isEmpty(helper.getString(userId+""))) 	{
			passwordEdit.setText("**示例**");
		} else if (!TextUtils.isEmpty(HistoryName) && null != password && !helper.getString(userId+"", "").equals(UtilComm.base64encode(UtilComm.MD5("**哈米**"), "UTF-8"))) {
			passwordEdit.setText(password);
		} else {
			passwordEdit.setText("");
		}
		// 切换用户进行的操作
		if (isSwitchUser && HistoryName !=null && password!=null) {
			if (TextUtils.isEmpty(helper.getString(""+userId))) {
				return;
			}
			menuLogin(HistoryName, helper.getString(""+userId),true);
		}
		super.setListeners();
	}

	/**
	 * Passes the current account to the guide screen as plain extras and closes this screen; the
	 * back key also comes here.
	 */
	private void menuOpenGuideActivity(){
		Intent intent = new Intent();
		Bundle info=new Bundle();
		info.putBoolean("isSwitchUser",false);
		info.putString("HistoryName",HistoryName);
		info.putInt("userId",userId);
		info.putString("password", password);
		intent.putExtras(info);
		intent.setClass(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Records a successful login in preferences: "tempuserId" gets the id, the id key gets the
	 * hash, id+"a" the name, "Email" the email, and the id is added to the front of "history".
	 * Histype is only read; the result is always written to "history".
	 */
	public void saveHistoryTosp(String Histype, int id,String passwd,String userName,String Email) {

		String userId = id+"";
		helper.saveInteger("tempuserId", id);
		// When passwords are not remembered, the hash moves to the id+"b" key and the id key is
		// removed, so the write below stores null.
		if(isRememberPassword == true){
			Password = passwd;
		}else{
			Password = null;
			helper.saveString(String.valueOf(userId)+"b",passwd);
			helper.remove(userId);
		}
		// Writes only when the key is empty or holds a different hash, which avoids rewriting an
		// unchanged value.
		if (TextUtils.isEmpty(helper.getString(userId))||!helper.getString(userId).equals(passwd)) {
			helper.saveString(userId, Password);
		}
		helper.saveString(String.valueOf(userId) + "a",userName);

		helper.saveString("Email", Email);

		String longhistory = helper.getString(Histype);

		// Prepends the id only if it is not already listed, for example id 42 with history "7,"
		// gives "42,7,"; an empty history gives "42,".
		if (longhistory.length() != 0) {
			String tempStr[] = longhistory.split(",");
			if (ischange(tempStr, userId)) {
				StringBuilder sb = new StringBuilder(longhistory);
				sb.insert(0, String.valueOf(userId));
				sb.insert(userId.length(), ",");
				helper.saveString("history", sb.toString());

				split(helper.getString("history"), ",");
			}
		} else {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0,String.valueOf(userId));
			sb.insert(userId.length(), ",");
			helper.saveString("history", sb.toString());

			split(helper.getString("history"), ",");
		}
	}

	/**
	 * Returns true when User is absent from entries, and also for an empty array, since the loop
	 * then never runs.
	 */
	private boolean ischange(String[] entries, String User) {

		boolean result = true;
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].equals(User)) {
				result = false;
				break;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Splits the id list and looks up each name under id+"a", for example "42,7," gives the names
	 * for "42" and "7". String.split drops the trailing empty piece, but an empty original still
	 * yields one lookup, under "a".
	 */
	public String[] split(String original, String separator) {
		// separator 是单个字符就好办了，"."也要分割的话，就只能从长计议

		String[] result = original.split(separator);
		String[] tempName = new String[result.length];
		for (int i = 0; i < result.length; i++) {
			tempName[i] = helper.getString(result[i]+"a");
		}
		return tempName;
	}

	/**
	 * Validates, remembers the attempt for a retry, shows a cancellable progress dialog and sends
	 * a type-1 socket request; _isThird is not read here.
	 */
	private void menuLogin(String et_name, String et_password, boolean _isThird) {
		String nickname = et_name;
		String password = et_password;
		isAuotCancel = true;
		if(TextUtils.isEmpty(nickname)||TextUtils.isEmpty(password)){
			UtilComm.showToast(this, "用户名或密码不能为空！", true);
		}else{
			userName = nickname;
			Password = password;
			// The dismiss listener clears isAuotCancel, so closing the dialog makes the receiver
			// ignore a later result.
			pd = new CustomProgressdialog(mContext, "登录中...", true, true, true);
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isAuotCancel = false;
				}
			});
			// 将用户名和密码存入
			Map<String, String> map = new HashMap<String, String>();
			map.put("nickName", nickname);
			map.put("passwd", password);
			map.put("os", "android");
			map.put("appVer", UtilDevice.getVersionCode(mContext)+"");
			// Without a network the dialog is closed at once and the no-network dialog is shown
			// instead of sending.
			if (UtilComm.getNetworkInfo().isConnectToNetwork()) {
				SocketRequestBean.doSocketRequest(mContext,
						UtilComm.createJSONObject(map),
						(short) 1);
			} else {
				if (pd != null) {
					pd.dismiss();
				}
				UtilDialog.showNoNetWorkDialog(this);
			}
		}
	}

	/**
	 * Opens registration with the prefilled account and closes this screen.
	 */
	private void menuOpenEnterActivity(String HistoryName, String PassWord) {
		Intent intent=new Intent();
		Bundle info=new Bundle();
		info.putBoolean("isSwitchUser",false);
		info.putString("HistoryName", HistoryName);
		info.putInt("userId",userId);
		info.putString("password",PassWord);
		intent.putExtras(info);
		intent.setClass(this,RegisterActivity.class);
		startActivity(intent);
		finish();
	}

	/*
	 * 重设密码
	 * */
	private void menuReSetPassWordActivity() {
		// Sends an empty bundle under the class-name key and keeps this screen open, so it stays
		// on the back stack.
		Intent intent=new Intent();
		Bundle info=new Bundle();
		intent.putExtra(LoginActivity.class.getName(), info);
		intent.setClass(this,ReSetPassWordActivity.class);
		startActivity(intent);
	}

	private AlertDialog.Builder builder1;

	/**
	 * Only when the launch bundle set isComeFormMainT is the "logged in elsewhere" notice shown;
	 * exit_normal is set to true first.
	 */
	private void AlertActivity(){
		if(isComeFormMain)
		{
			helper.saveBoolean("exit_normal", true);
			builder1=new AlertDialog.Builder(this);
			builder1.setIcon(R.drawable.icon);
			builder1.setTitle("温馨提示");
			builder1.setMessage("您的账号已在他处登录，请重新登录！");

			builder1.setCancelable(true);
			builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					builder1.create().dismiss();
				}
			});

			builder1.create().show();

		}
	}

	/**
	 * Saves the history from the logged-in user info (its password was set to Password just
	 * before) and marks the app as loading in before opening the main page.
	 */
	private void menuOpenMainTabActivity() {			
		saveHistoryTosp("history", CurrentUserInfo.userInfo.getUserId(), CurrentUserInfo.userInfo.getPassword(), CurrentUserInfo.userInfo.getNickName(), CurrentUserInfo.userInfo.getEmail());		 
		CurrentUserInfo.isLoadingIn = true;		
		Intent intent=new Intent(this,MainPageActivity.class);	
		startActivity(intent);
		finish();
	}
	
	private void menuOpenMoodChangeActivity() {
		saveHistoryTosp("history", CurrentUserInfo.userInfo.getUserId(), CurrentUserInfo.userInfo.getPassword(), CurrentUserInfo.userInfo.getNickName(), CurrentUserInfo.userInfo.getEmail());
		CurrentUserInfo.isLoadingIn = true;
		Intent intent = new Intent(this, ChooseTheMoodActivity.class);
		startActivity(intent);
		finish();
	}

	CustomProgressdialog pd;

	// 登陆完成返回的状态 
	private class SMSReceiver extends BroadcastReceiver{
		/**
		 * Keys for the bundle inside the disconnected broadcast; the toast appears only when its
		 * "hello" entry equals "hello".
		 */
		static final  String BUNDLE="bundle";
		static final String HELLO="hello";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ho.in.mi.disconnected")) {
				Bundle bundle=intent.getBundleExtra(BUNDLE);
				if (bundle!=null) {
					String hello=bundle.getString(HELLO);
					if (hello!=null) {
						if (hello.equals(HELLO)) {
							Toast.makeText(context,"接收到链接断开的广播", Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if (intent.getAction().equals("com.ho.in.mi.login")) {
				// Acts only when a response is present and the attempt was not cancelled through
				// the progress dialog.
				if(CurrentUserInfo.userInfo!=null
						&& CurrentUserInfo.userInfo.getResponseInfo()!=null
						&& isAuotCancel){
					// Only status 200001 takes the success path; any other status shows the
					// server's message in the account error dialog.
					if (CurrentUserInfo.userInfo.getResponseInfo().getStatus() == 200001) {
						// The server data is given the credential of this attempt, so
						// saveHistoryTosp stores the same hash that was sent.
						CurrentUserInfo.userInfo.setPassword(Password);
						CurrentUserInfo.userInfo.setTime(UtilComm.getCurrentDateTime());
						CurrentUserInfo.currentUserId = CurrentUserInfo.userInfo.getUserId();
						if(CurrentUserInfo.userInfo.getThirdPartAccounts() != null){
							for(ThirdPartAccount thirdPartAccount : CurrentUserInfo.userInfo.getThirdPartAccounts()){
								CommAuthHandler.checkThirdPart(thirdPartAccount);
							}
						}
						// This local helper comes from the application context and hides the
						// activity field; exit_normal false marks a live session.
						SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(ApplicationData.getInstance());
						helper.saveBoolean("exit_normal",false);
						// A last mood id of 0 sends the user to the mood chooser first; otherwise
						// the main page opens.
						if(CurrentUserInfo.userInfo.getLastMoodId() == 0){
							menuOpenMoodChangeActivity();
						} else {
							menuOpenMainTabActivity();
						}
						// Fetches the full profile after navigation has started; on success the
						// fields are copied into the shared user info on the UI thread and saved
						// to the database, and a failure leaves the user info unchanged.
						RequestBeanUser.doGetUserInformation(mContext, CurrentUserInfo.getInstance().getUserInfo().getUserId(), true,new ResponseCallBack() {

							@Override
							public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
								runOnUiThread(new Runnable() {										
									@Override
									public void run() {
										// 解析出登陆成功后的用户信息存入单列和数据库
										UserInfo userInfo=DataParseWorld.getUserData(responseInfo.getResult());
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
										UserInfoDao userInfoDatabase=UserInfoDao.getInstance();
										userInfoDatabase.save(CurrentUserInfo.userInfo);
									}
								});

							}

							@Override
							public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
								runOnUiThread(new Runnable() {										
									@Override
									public void run() {
									}
								});

							}

							@Override
							public void onCanceled(int nTaskId) {

							}
						},false);
						// The flag is set to true again right before the dialog is dismissed; the
						// dismiss listener then clears it.
						isAuotCancel = true;
						CurrentUserInfo.getInstance().setLogin(true);
						// The login-success statistic is sent only for logins that did not come
						// through the third-party broadcast.
						if (!isThirdPartyLogin) {
							submotLoginSuccess();
						}
						if (pd != null) {
							pd.dismiss();
						}

						RequestBeanUser.postUserMessage(context);

					}else{
						if (pd != null) {
							pd.dismiss();
						}
						UtilDialog.showAccountWorngDialog(LoginActivity.this, CurrentUserInfo.userInfo.getResponseInfo().getMessage());
					}
				}
			} else if (intent.getAction().equals("com.ho.in.mi.socket.no_connect")) {
				// The retry dialog appears only for an attempt that is still active; retrying
				// resends the last userName and Password.
				if(isAuotCancel){
					if (pd != null) {
						pd.dismiss();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setIcon(R.drawable.icon);
					builder.setTitle("温馨提示");
					builder.setMessage("服务器连接失败");


					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {


								}
							});
					builder.setPositiveButton("重新登录",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									menuLogin(userName, Password,true);
								}
							});			
					builder.create().show();
				}

			}else if(intent.getAction().equals("com.ho.in.mi.thirdpart.login")){
				// The third-party broadcast supplies the id as the name and a ready credential, so
				// it is sent without hashing.
				String userName = intent.getExtras().getString("userId");
				String password = intent.getExtras().getString("password");
				isThirdPartyLogin = intent.getExtras().getBoolean("isThirdPartyLogin");
				menuLogin(userName, password, false);
			}
		}
	}

	/**
	 * Fixed fling thresholds: 50 for the minimum distance and 0 for the minimum velocity.
	 */
	public static class SnsConstant {

		private static final int FLING_MIN_DISTANCE = 50;

		private static final int FLING_MIN_VELOCITY = 0;

		/**
		 * 定义手势滑动操作的最小距离
		 */
		public static int getFlingMinDistance() {
			return FLING_MIN_DISTANCE;
		}

		/**
		 * 定义手势滑动操作的速度
		 */
		public static int getFlingMinVelocity() {
			return FLING_MIN_VELOCITY;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered here because it was registered in onCreate.
		if(receiver!=null)
			unregisterReceiver(receiver);
		// The static context is cleared only if it still points to this instance, so a newer login
		// screen keeps its own.
		if (mContext == this)
			mContext = null;
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back opens the guide screen and consumes the key; other keys return false without
		// calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			menuOpenGuideActivity();
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		menu.add(0, 0, 0, "关于哈米");
		menu.add(1, 1, 0, "意见反馈");
		menu.add(2, 2, 0, "用户协议");
		menu.add(3, 3, 0, "退出");
		UtilComm.log("响应菜单键");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		// Item ids match the ones added in onCreateOptionsMenu: 0 help, 1 feedback, 2 user
		// agreement page, 3 exit dialog.
		switch(item.getItemId()){
		case 0:
        {
            intent.setClass(this.getApplicationContext(), HelpActivity.class);
            startActivity(intent);
        }
			break;
		case 1:
		{

			intent.setClass(this.getApplicationContext(), OpinionActivity.class);
			startActivity(intent);
		}  
			break;
		case 2:
			Intent intent1 = new Intent(this,WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("WebViewUrl", "http://www.app.example/protocol.html");			
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;
		case 3:
			UtilComm.exitDialog(this);
			break;
		default:
		}		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		return super.onTouchEvent(event);
	}

	/**
	 * Sends the login-screen statistic only when the statistics DAO's find returns true for 2.
	 */
	private void submitLogin(){
		if (StatisticalInfoDao.getInstance().find(2)) {
			RequestBeanStatistical.doGetSubmitLogin();
		}
	}

	/**
	 * Same check as submitLogin, using 3 for the success statistic.
	 */
	private void submotLoginSuccess(){
		if (StatisticalInfoDao.getInstance().find(3)) {
			RequestBeanStatistical.doGetSubmitLoginSuccess();
		}
	}
}
