/*
 * Shows and edits the signed-in user's profile: nickname, gender, area, age and star sign worked
 * out from the birthday, email state, and whether Sina and QQ accounts are bound. On creation it
 * registers a refresh receiver, wires the views, then calls getUserInfo, whose result is copied
 * into CurrentUserInfo and drawn by setUserData. Birthday edits go through a date dialog and then
 * modifyUserInfo; other edits open child screens. Binding runs through qqAuthLogin or
 * sinaAuthLogin, then getUserBindInfoCallBack, and bindInner when the account is not yet bound.
 * Unbinding runs through UnBindDialog and UnBind. The flows share one progress dialog slot, pd,
 * and the bQQAuthing/bSinaAuthing flags that tell shared callbacks which flow is running.
 */
package com.pellerex.homi.view.world;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanThirdPart;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseThirdPart;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.BindUserInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.req.ReqUpdateUserInfo;
import com.pellerex.homi.thirdpart.AuthCallback;
import com.pellerex.homi.thirdpart.CommAuthHandler;
import com.pellerex.homi.thirdpart.QQAuthHandler;
import com.pellerex.homi.thirdpart.SinaAuthHandler;
import com.pellerex.homi.thirdpart.ThirdPartAccountInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.space.ChooseAreaActivity;
import com.pellerex.homi.view.space.ModifyEmailActivity;
import com.pellerex.homi.view.space.ModifyNickNameActivity;
import com.pellerex.homi.view.space.ModifyPassWordActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PersonalDataOfMyselfActivity extends BaseActivity implements OnClickListener{
	
	private Context mContext;
	private Button SinabindBtn,QQbindBtn,identityAuthBtn,reloadBtn;
	private TitleBarView titleBar;
	private TextView tv_nick_name,tv_user_gender,tv_user_area,tv_user_id,tv_integral,tv_grade,tv_age,tv_user_email,tv_auth_email,tv_constellation;
	private RelativeLayout[] relativeLayouts;
	private int[] rl_id;
	public static boolean isBroadCast = true;
	/**
	 * True once the server lists a Sina account or a Sina bind succeeds, and false after a Sina
	 * unbind; it picks the button label and whether a tap starts sign-in or the unbind dialog.
	 */
	private boolean bIsAuthSina = false;
	private boolean bIsAuthQQ = false;
	private RefreshReceiver refreshReceiver;
	private SharedPreferencesHelper helper;
	private CommonInfoDao commonDatabase;
	private ImageView loadImageView;
	private AnimationDrawable animationDrawable;
	/**
	 * One slot shared by every flow; each new progress dialog replaces the last, so a dismiss here
	 * runs the dismiss listener of whichever flow created it most recently.
	 */
	private CustomProgressdialog pd;
	private static final int DATE_DIALOG = 1;
	/**
	 * Holds "yyyy-MM-dd" text, either from the server or built in the date dialog's listener, and
	 * is read by position in setUserData.
	 */
	private String brithDayStr = "";
	private String province,city;
	/**
	 * Null until getUserInfo succeeds; click handlers that need profile data check it first.
	 */
	private UserInfo userInfo;
	private int userGender;
	/**
	 * The request codes for child screens; onActivityResult handles only MODIFY_AREA itself and
	 * passes every other code to the auth handlers.
	 */
	private final int MODIFY_NICKNAME = 1314;
	private final int MODIFY_AREA = 1414;
	private final int MODIFY_EMAIL = 1514;
	/**
	 * Written by both getUserInfo and modifyUserInfo, so the dismiss listener set in getUserInfo
	 * cancels whichever request id was stored last.
	 */
	private int nRequestId = -1;
	/**
	 * Raised when a QQ bind or unbind starts and lowered when its progress dialog is dismissed or
	 * a Sina flow starts; callbacks that find it down do nothing.
	 */
	private boolean bQQAuthing = false;
	private boolean bSinaAuthing = false;
	private QQAuthHandler mQQAuthHandler;
	private SinaAuthHandler mSinaAuthHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The receiver is registered before initPresonalView because that method starts the
		// profile request, and its results also produce broadcasts.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presonal_data_of_myself);
		mContext = this;
		helper = SharedPreferencesHelper.getInstance(this);
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter  =  new IntentFilter();
		filter.addAction("com.ho.in.mi.refresh.bg");
		filter.addAction("com.ho.in.mi.refresh.bg.main");
		filter.addAction("com.ho.in.mi.refresh.personal");
		filter.addAction("com.ho.in.mi.refresh.email");
		// Of the four actions, only the personal and email ones change anything in
		// RefreshReceiver.
		registerReceiver(refreshReceiver, filter, ConstantsApp.BROADCAST_PERMISSION, null);
		initPresonalView();
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		
	}
	
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// modifyUserInfo sends this action after a save; the nickname is read from
			// CurrentUserInfo, not from the local userInfo.
			if (intent.getAction().equals("com.ho.in.mi.refresh.personal")) 
			{
				tv_nick_name.setText(CurrentUserInfo.getInstance().getUserInfo().getNickName());
			}
			else if (intent.getAction().equals("com.ho.in.mi.refresh.email")) 
			{
				// The label resets to unverified before the new email is checked, so an empty
				// email still leaves the label showing unverified.
				tv_auth_email.setText("未验证");
				String email = CurrentUserInfo.getInstance().getUserInfo().getEmail();
				if(!TextUtils.isEmpty(email)){
					// The local userInfo is assumed to be loaded by the time this broadcast
					// arrives.
					userInfo.setEmail(CurrentUserInfo.getInstance().getUserInfo().getEmail());
					tv_user_email.setText(userInfo.getEmail());
				}
			}
		}

	}
	
	@Override
	public void onDestroy() {
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver); 
		}
		super.onDestroy();
	}
	
	/**
	 * Only sets the two binding flags to true, never false, so a later call cannot clear a binding
	 * that an earlier call or a bind set. Birthday text is read by position: "1990-05-17" has
	 * length 10, greater than 9, so the year is substring(0,4)=1990, the month substring(5,7)="05"
	 * and the day substring(8,10)="17". Shorter or empty text keeps the default age and star sign.
	 */
	public void setUserData(UserInfo userInfo){
		if(userInfo != null){
			
			List<ThirdPartAccount> thirdPartAccounts = userInfo.getThirdPartAccounts();
			UtilComm.log("thirdPartAccounts ="+thirdPartAccounts);
			if(thirdPartAccounts != null){
				UtilComm.log("thirdPartAccounts.size() ="+thirdPartAccounts.size());
				// Walks every account in the list; only types 1 and 2 raise a flag and any other
				// type is ignored.
				for(int i=0;i<thirdPartAccounts.size();i++){
					ThirdPartAccount tempAccount = userInfo.getThirdPartAccounts().get(i);
					UtilComm.log("thirdPartAccounts.tempAccount() ="+tempAccount.getType());
					// account type 1: Sina
					if(tempAccount.getType() == 1){
						UtilComm.log("QQ thirdPartAccounts.getAccountName() ="+tempAccount.getAccountName());
						bIsAuthSina = true;
					}
					
					// account type 2: QQ
					if(tempAccount.getType() == 2){
						UtilComm.log("thirdPartAccounts.getAccountName() ="+tempAccount.getAccountName());
						bIsAuthQQ = true;
					}
					
				}
			}
			// Only an email state of "0" makes the email label clickable. It asks the user to bind
			// when no email is on file and shows unverified otherwise; any other state blanks the
			// label.
			if(userInfo.getEmailVerified().equals("0"))
			{
				if(TextUtils.isEmpty(userInfo.getEmail())){
					tv_auth_email.setText("点击绑定");
				}else{
					tv_auth_email.setText("未验证");
				}
				tv_auth_email.setOnClickListener(this);
			}
			else
			{
				tv_auth_email.setText(""); 
			}
			tv_user_email.setText(TextUtils.isEmpty(userInfo.getEmail()) ? "" : userInfo.getEmail());
			tv_nick_name.setText(userInfo.getNickName());
			userGender = userInfo.getGender();
			// The button label mirrors the flag: the unbind label when bound, the bind label
			// otherwise.
			SinabindBtn.setText(bIsAuthSina?"解绑":"绑定");
			QQbindBtn.setText(bIsAuthQQ?"解绑":"绑定");
			if(userInfo.isAuthentic() && identityAuthBtn != null)
			{
				identityAuthBtn.setVisibility(View.GONE);
			}
			// Any gender value other than 1 shows the female label.
			if(userGender == 1)
			{
				tv_user_gender.setText("男");
			}
			else
			{
				tv_user_gender.setText("女");
			}
			
			brithDayStr = userInfo.getBirthday();
			String age = "0岁";
			String constellation = "魔羯座";
			if(!TextUtils.isEmpty(brithDayStr) && brithDayStr.length() > 9){
				age = UtilComm.getAge(Integer.parseInt(brithDayStr.substring(0, 4)),Integer.parseInt(brithDayStr.substring(5, 7)) );
				constellation = UtilComm.getConstellation(brithDayStr.substring(5, 7), brithDayStr.substring(8, 10));
			}
			tv_age.setText(age);
			tv_constellation.setText(constellation);
			UtilComm.log("了userInfo.getUserId()   ="+userInfo.getUserId());
			tv_user_id.setText(""+userInfo.getUserId());
			// An empty province blanks the area; otherwise province and city are joined by one
			// space.
			province = userInfo.getProvince();
			city = userInfo.getCity();
			if(province.equals("")){
				tv_user_area.setText("");
			}else{
				tv_user_area.setText(province + " " + city);
			}
			
		}
	}
			
	
	/**
	 * Every view must be found and wired before getUserInfo runs at the end, because its success
	 * callback writes into these views.
	 */
	public void initPresonalView()
	{
		
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("我的账号", "", false, "");
		titleBar.iconShow(true,true);
		titleBar.setHamiIcon(false);
		titleBar.setLeftViewListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				PersonalDataOfMyselfActivity.this.finish();
			}
		});
		loadImageView   = (ImageView)findViewById(R.id.user_photo_iv_load);
		// The loading image's background must be an AnimationDrawable; the reload button only
		// restarts that animation and sends no request.
		animationDrawable = (AnimationDrawable) loadImageView.getBackground(); 
		reloadBtn = (Button)findViewById(R.id.no_photo_reload);
		reloadBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The start is posted to the view's queue and not called inside the click handler.
				loadImageView.post(new Runnable() {
					@Override
					public void run() {
						animationDrawable.start();
					}
				});
			}
		});
		// The three rows in rl_id share the activity's onClick, which switches on the row id.
		relativeLayouts = new RelativeLayout[3];
		rl_id = new int[]{R.id.rl_nick_name,R.id.rl_user_area,R.id.rl_age};
		for(int i=0;i<rl_id.length;i++){
			relativeLayouts[i] = (RelativeLayout)findViewById(rl_id[i]);
			relativeLayouts[i].setOnClickListener(this);
		}
		
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_user_gender = (TextView) findViewById(R.id.tv_user_gender);
		tv_user_area = (TextView) findViewById(R.id.tv_user_area);
		tv_user_id = (TextView) findViewById(R.id.tv_user_id);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		
		//个人资料
		tv_age = (TextView)findViewById(R.id.tv_age);
		tv_user_email   = (TextView)findViewById(R.id.tv_user_email);
		tv_auth_email = (TextView)findViewById(R.id.tv_auth_email);
		tv_constellation  = (TextView)findViewById(R.id.tv_constellation);
		
		
		//通信证
		SinabindBtn = (Button)findViewById(R.id.sina_bind_btn);
		SinabindBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A tap either starts Sina sign-in or, once bound, opens the confirm-unbind
				// dialog.
				if(!bIsAuthSina){
					sinaAuthLogin();
				}else{
					UnBindDialog(false);
				}
			}
		});
		
		QQbindBtn = (Button)findViewById(R.id.qq_bind_btn);
		QQbindBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!bIsAuthQQ){
					qqAuthLogin();
				}else{
					UnBindDialog(true);
				}
				
			}
		});
		
		RelativeLayout rlQQStatus = (RelativeLayout)findViewById(R.id.rl_qq_status);
		// The QQ status row only starts sign-in while QQ is unbound; unlike the QQ button it never
		// offers an unbind.
		rlQQStatus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!bIsAuthQQ){
					Log.d("Auth", "QQ");
					qqAuthLogin();
				}
			}
		});
		
		getUserInfo();
		
	}
	
	@Override
	public void onClick(View v) 
	{
		Intent intent; 
		switch (v.getId()) 
		{
		// The nickname screen is seeded from CurrentUserInfo, not from the local userInfo, which
		// only gates the tap.
		case R.id.rl_nick_name:
			if(userInfo != null){
				intent = new Intent();
				intent.setClass(mContext, ModifyNickNameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("nickname", CurrentUserInfo.getInstance().getUserInfo().getNickName());
				intent.putExtras(bundle);
				startActivityForResult(intent, MODIFY_NICKNAME);
			}
			break;
		// This id only reaches onClick after setUserData has attached the listener, which happens
		// when the email state is "0".
		case R.id.tv_auth_email:
			if(userInfo != null){
				intent = new Intent();
				intent.setClass(mContext, ModifyEmailActivity.class);
				Bundle infoBundle = new Bundle();
				infoBundle.putString("Email",userInfo.getEmail());
				intent.putExtras(infoBundle);
				startActivityForResult(intent, MODIFY_EMAIL);
			}
			
			break;
		case R.id.rl_age:
			if(userInfo == null){
				UtilComm.showToast(mContext, "用户资料加载失败，请稍后重试！", false);
				return;
			}
			// A new dialog is built on each tap by calling onCreateDialog directly; nothing is
			// cached between taps.
			onCreateDialog(DATE_DIALOG, this, tv_age, tv_constellation).show();
			break;
		// Unlike the other rows, this one opens the area picker without checking that userInfo is
		// loaded.
		case R.id.rl_user_area:
			intent = new Intent();
			intent.setClass(mContext, ChooseAreaActivity.class);
			startActivityForResult(intent, MODIFY_AREA);
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only the area result is shown here; its "area" extra is written to the label as is.
		if(requestCode == MODIFY_AREA){
			if(data != null && data.getStringExtra("area") != null){
				tv_user_area.setText(data.getStringExtra("area"));
			}
		}else{
			// Any other request code goes to both auth handlers that exist, so each handler gets
			// the result whichever flow started the child screen.
			if(mSinaAuthHandler != null){
				mSinaAuthHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			if(mQQAuthHandler != null){
				mQQAuthHandler.onActivityResult(requestCode, resultCode, data);
			}
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds the birthday picker. The picker starts at the stored birthday when there is one,
	 * otherwise at today. Only DATE_DIALOG yields a dialog; any other id returns null.
	 */
	public Dialog onCreateDialog(int id, final Activity activity, final TextView tv_age, final TextView constellation) 
	{
		final Calendar calendar = Calendar.getInstance();
		
		String  birthDay = CurrentUserInfo.getInstance().getUserInfo().getBirthday();
		if (!TextUtils.isEmpty(birthDay)) 
		{
			int year = Integer.parseInt( birthDay.substring(0, 4));
			// Calendar months run 0 to 11, so "1990-05-17" becomes set(1990, 4, 17).
			int month = Integer.parseInt(birthDay.substring(5, 7)) - 1;
			int day = Integer.parseInt(birthDay.substring(8, 10));
			calendar.set(year, month, day);
		}
		Dialog dialog = null;
		switch (id) 
		{
			case DATE_DIALOG:
				/** 监听事件
				 ** year:        年
				 ** monthOfYear: 月 0~11
				 ** dayOfMonth:  日
				 */
				DatePickerDialog.OnDateSetListener dateListener =  new DatePickerDialog.OnDateSetListener() 
				{
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) 
					{
						// Today is formatted as yyyyMMdd and cut by position into year, month and
						// day to compare with the picked date.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());//设置日期格式
						String strDate = sdf.format(new Date());
						int yearnow = Integer.parseInt(strDate.substring(0, 4));
						int monthnow = Integer.parseInt(strDate.substring(4, 6));
						int daynow = Integer.parseInt(strDate.substring(6, 8));
						// Rejects any date after today. If today is the 10th of month 6, picking
						// the 11th of month 6 or any day of month 7 in this year is refused, while
						// any day of an earlier year passes. monthOfYear is 0-based, hence the +1.
						if(yearnow >= year && !(yearnow == year && monthOfYear + 1 > monthnow) && !(yearnow == year && monthOfYear + 1 == monthnow && dayOfMonth > daynow))
						{
							// Month and day are zero-padded to two digits: monthOfYear 4 becomes
							// "05" and day 7 becomes "07", giving "Y-05-07" for year Y.
							String str1 = monthOfYear + 1+ "";
							String str2 = dayOfMonth+ "";
							if(str1.length() < 2) 
							{
								str1 = "0"+str1;
							}
							if(str2.length() < 2) 
							{
								str2 = "0"+str2;
							}
							brithDayStr =  year + "-" + str1 + "-" + str2;
							String strConstellation = UtilComm.getConstellation(str1, str2);
							constellation.setText(strConstellation);
							// Age is computed from year and 1-based month only; the day is not
							// passed.
							String age = UtilComm.getAge(year,monthOfYear+1);
							tv_age.setText(age);
							ReqUpdateUserInfo reqUpdateUserInfo = new ReqUpdateUserInfo();
							reqUpdateUserInfo.setBrithDay(brithDayStr);
							// A null head path makes modifyUserInfo's callbacks dismiss pd and
							// show a toast.
							modifyUserInfo(reqUpdateUserInfo, null);
						}else{
							UtilComm.showToast(activity, "不能选择未来的日期,请重新选择", false);
						}
					}
				};
				dialog = new DatePickerDialog(activity, dateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dialog.setTitle("输入您的生日\n自动计算年龄和星座");
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends a profile update and marks the result as this activity's current request. When
	 * strHeadPath is null the callbacks dismiss pd and show a toast; when it is non-null they stay
	 * silent. No progress dialog is created here, so the pd that gets dismissed is whichever one
	 * was stored last.
	 */
	private void modifyUserInfo(final ReqUpdateUserInfo reqUpdateUserInfo,final String strHeadPath){
		nRequestId = RequestBeanUser.doUpdateUserInfo(reqUpdateUserInfo,
				true, new ResponseCallBack() {
					
					@Override
					public void onSuccess(int nTaskId, ResponseInfo responseInfo,
							Object objExtra) {
						// objExtra is cast to the request that was sent, and its birthday is
						// copied into CurrentUserInfo so the date dialog opens at the new date
						// next time.
						if(objExtra != null){
							ReqUpdateUserInfo tempModifyInfo = (ReqUpdateUserInfo)objExtra;
							UserInfo userInfo = CurrentUserInfo.getInstance().getUserInfo();
							userInfo.setBirthday(tempModifyInfo.getBrithDay());
						}
						// The broadcast goes out before the UI feedback runs, and it reaches this
						// activity's own receiver.
						Intent intent = new Intent();
						intent.setAction("com.ho.in.mi.refresh.personal");
						sendBroadcast(intent);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(strHeadPath == null){
									if(pd != null){
										pd.dismiss();	
									}
									// Set after every successful save with no head path, and also
									// after any successful bind.
									CurrentUserInfo.ModifyFlag = true;
									UtilComm.showToast(mContext, "保存个人资料成功", false);
								}
							}
						});
					}
					
					@Override
					public void onFailed(int arg0, final ResponseInfo responseInfo,
							Object arg2) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(strHeadPath == null){
									if(pd != null){
										pd.dismiss();
									}
									
									// 310000: no network
									if(responseInfo.getStatus() == 310000)
									{
										UtilDialog.showNoNetWorkDialog(PersonalDataOfMyselfActivity.this);
									}
									// 400004: nickname already exists
									else if(responseInfo.getStatus() == 400004){
										UtilComm.showToast(mContext, "保存失败,昵称已经存在", false);
									}else{
										Toast.makeText(getApplicationContext(), "保存个人资料失败",Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					}

					// A cancelled update does nothing, so pd stays up until something else
					// dismisses it.
					@Override
					public void onCanceled(int nTaskId) {
						
					}
				});
	}
	
	/**
	 * A new QQ handler is made for each attempt. onProcess shows the progress dialog, onSuccess
	 * asks the server who holds this third-party uid, and onFail shows the message. Closing the
	 * progress dialog lowers bQQAuthing, so every later callback of that attempt is ignored.
	 */
	private void qqAuthLogin(){
		bQQAuthing = true;
		// A cancelled sign-in is not reported and leaves its flag up, so starting one flow lowers
		// the other's; otherwise this flow's result would be taken for the other one's.
		bSinaAuthing = false;
		mQQAuthHandler = new QQAuthHandler(this);
		mQQAuthHandler.startAuth(new AuthCallback() {
			
			@Override
			public void onSuccess(String strSuccessInfo) {
				if(bQQAuthing){
					// The auth type and uid come from the ThirdPartAccountInfo singleton, which
					// the handler is expected to have filled before reporting success.
					RequestBeanThirdPart.doGetThirdPartBindInfo(ThirdPartAccountInfo.getInstance().getAuthType(),
							ThirdPartAccountInfo.getInstance().getUid(), true, getUserBindInfoCallBack);
				}
			}
			
			@Override
			public void onProcess(String strProcessInfo) {
				if(bQQAuthing){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!isFinishing()){
								// The isFinishing check stops a dialog from opening over an
								// activity that is closing.
								pd = new CustomProgressdialog(PersonalDataOfMyselfActivity.this, "绑定账号...", true, true,true);
								pd.setOnDismissListener(new OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface arg0) {
										bQQAuthing = false;
									}
								});
							}
						}
					});
					
				}
			}
			
			@Override
			public void onFail(final String strFailInfo) {
				if(bQQAuthing){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!isFinishing()){
								if(pd != null){
									pd.dismiss();
								}
								Toast.makeText(PersonalDataOfMyselfActivity.this, strFailInfo, Toast.LENGTH_SHORT).show();
							}
						}
					});
					
				}
			}
		});
	}
	
	/**
	 * Works like qqAuthLogin but keeps one Sina handler for the activity's life, creating it on
	 * first use. It also passes its own flag to the shared bind-info callback.
	 */
	private void sinaAuthLogin(){
		bSinaAuthing = true;
		bQQAuthing = false;
		if(mSinaAuthHandler == null){
			mSinaAuthHandler = new SinaAuthHandler(this);
		}
		mSinaAuthHandler.startAuth(new AuthCallback() {
			
			@Override
			public void onSuccess(String strSuccessInfo) {
				if(bSinaAuthing){
					RequestBeanThirdPart.doGetThirdPartBindInfo(ThirdPartAccountInfo.getInstance().getAuthType(),
							ThirdPartAccountInfo.getInstance().getUid(), true, getUserBindInfoCallBack);
				}
			}
			
			@Override
			public void onProcess(String strProcessInfo) {
				if(bSinaAuthing){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!isFinishing()){
								pd = new CustomProgressdialog(PersonalDataOfMyselfActivity.this, "绑定账号...", true, true,true);
								pd.setOnDismissListener(new OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface arg0) {
										bSinaAuthing = false;
									}
								});
							}
						}
					});
				}
			}
			
			@Override
			public void onFail(final String strFailInfo) {
				if(bSinaAuthing){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!isFinishing()){
								if(pd != null){
									pd.dismiss();
								}
								UtilComm.log(strFailInfo);
								Toast.makeText(PersonalDataOfMyselfActivity.this, strFailInfo, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Shared by both sign-in flows, and it acts only while one of the two flags is up. A parsed
	 * reply with a nickname and a password means the uid is already bound to someone. A reply that
	 * fails to parse, or lacks either field, is reported as an error. Status 401009 on failure
	 * leads to bindInner.
	 */
	private ResponseCallBack getUserBindInfoCallBack = new ResponseCallBack() {
		
		@Override
		public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
				Object objExtra) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(bSinaAuthing || bQQAuthing){
						if(!isFinishing() && pd != null)
						{
							pd.dismiss();
						}
						BindUserInfo bindUserInfo= DataParseThirdPart.parseBindInfo(responseInfo.getResult());
						if(bindUserInfo != null
								&& !TextUtils.isEmpty(bindUserInfo.getNickName())
								&& !TextUtils.isEmpty(bindUserInfo.getPasswd())){
							// The third-party account counts as this user's binding only when the
							// nickname it reports matches the current user's nickname, ignoring case. Any
							// other nickname means a different account already holds it.
							if(bindUserInfo.getNickName().equalsIgnoreCase(CurrentUserInfo.getInstance().getUserInfo().getNickName())){
								// The fresh name and token are sent with a null callback, so
								// neither the outcome of this update nor its failure is reported.
								RequestBeanThirdPart.doUpdateAccountInfo(ThirdPartAccountInfo.getInstance().getAuthType(),
										ThirdPartAccountInfo.getInstance().getUid(), ThirdPartAccountInfo.getInstance().getName(),
										ThirdPartAccountInfo.getInstance().getAccessToken(),true,null);
								// Following is requested only when the server says the account is
								// not yet followed; bindInner always requests it.
								if(!bindUserInfo.isFollowed()){
									CommAuthHandler.followThirdPart(ThirdPartAccountInfo.getInstance().getAuthType(),
											ThirdPartAccountInfo.getInstance().getUid());
								}
								// Sina is tested first, so whichever flag is not Sina's is treated
								// as QQ.
								if(bSinaAuthing){
									bIsAuthSina = true;
									CurrentUserInfo.getInstance().setSinaExpired(false);
									SinabindBtn.setText(bIsAuthSina?"解绑":"绑定");
								}else{
									bIsAuthQQ = true;
									CurrentUserInfo.getInstance().setQQExpired(false);
									QQbindBtn.setText(bIsAuthQQ?"解绑":"绑定");
								}
								Toast.makeText(PersonalDataOfMyselfActivity.this, "已经绑定", Toast.LENGTH_SHORT).show();
								CurrentUserInfo.ModifyFlag = true;
							}else{
								Toast.makeText(PersonalDataOfMyselfActivity.this, "绑定失败,其他账户已经绑定了此第三方账号", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(PersonalDataOfMyselfActivity.this, "绑定失败,获取信息出错", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			
		}
		
		@Override
		public void onFailed(int nTaskId, final ResponseInfo responseInfo,
				Object objExtra) {
			// Failures are ignored when neither flow is active, for example after the user closed
			// the progress dialog.
			if(bSinaAuthing || bQQAuthing){
				// 401009: third-party account not bound yet, bind it to this user
				if(responseInfo.getStatus() == 401009){
					bindInner();
				}else{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(pd != null){
								pd.dismiss();
							}
							Toast.makeText(PersonalDataOfMyselfActivity.this, "绑定失败,获取信息出错", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
		
		@Override
		public void onCanceled(int nTaskId) {
			
		}
	};
	
	/**
	 * Binds the third-party account from ThirdPartAccountInfo to the current user. On success it
	 * requests a follow, flips the flag of the active flow and relabels that button. On failure it
	 * shows the common error dialog, whose retry action calls bindInner again with the same
	 * singleton data.
	 */
	private void bindInner(){
		RequestBeanThirdPart.doInnerBind(ThirdPartAccountInfo.getInstance().getAuthType(),
				ThirdPartAccountInfo.getInstance().getUid(), ThirdPartAccountInfo.getInstance().getName(),
				ThirdPartAccountInfo.getInstance().getAccessToken(), true, new ResponseCallBack() {
					
					@Override
					public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
							Object objExtra) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								CommAuthHandler.followThirdPart(ThirdPartAccountInfo.getInstance().getAuthType(),
										ThirdPartAccountInfo.getInstance().getUid());
								if(pd != null){
									pd.dismiss();
								}
								// As in the bind-info callback, a lowered Sina flag means the
								// result is taken as QQ.
								if(bSinaAuthing){
									bIsAuthSina = true;
									CurrentUserInfo.getInstance().setSinaExpired(false);
									SinabindBtn.setText(bIsAuthSina?"解绑":"绑定");
								}else{
									bIsAuthQQ = true;
									CurrentUserInfo.getInstance().setQQExpired(false);
									QQbindBtn.setText(bIsAuthQQ?"解绑":"绑定");
								}
								Toast.makeText(PersonalDataOfMyselfActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
								CurrentUserInfo.ModifyFlag = true;
							}
						});
					}
					
					@Override
					public void onFailed(int nTaskId, final ResponseInfo responseInfo,
							Object objExtra) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								pd.dismiss();
								UtilDialog.showCommonErrorDialog(PersonalDataOfMyselfActivity.this, responseInfo, 
										new Runnable() {
											
											@Override
											public void run() {
												bindInner();
											}
										}, null);
							}
						});
						
					}
					
					@Override
					public void onCanceled(int nTaskId) {
						
					}
				});
	}

	/**
	 * The same stored-value test runs twice: once for the wording and again when the user
	 * confirms. The value is read from preferences under the user id as key and compared with the
	 * base64 of the MD5 of a fixed literal. A value that is non-empty and differs from that lets
	 * the confirm button unbind. An empty value, or one equal to the constant, sends the user to
	 * the password screen.
	 */
	private void  UnBindDialog(final boolean isQQ)
	{
		final CustomDialog dialog = new CustomDialog(mContext);
		View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);	
		TextView tv_content = (TextView)view.findViewById(R.id.dialog_mood_user_layout_tv_description);
		// The first read defaults to "" and the second to "0", so a missing key makes the first
		// test fail and the whole condition false.
		if(!TextUtils.isEmpty(helper.getString(""+userInfo.getUserId(), "")) && 
				!UtilComm.base64encode(UtilComm.MD5("**哈米**"), "UTF-8").equals(helper.getString(""+userInfo.getUserId(), "0")))
		{
			if(isQQ)
			{
				tv_content.setText("解除绑定后，您将不能通过QQ微博账号登录或分享内容到您的QQ微博。确定要解除绑定吗？");
			}
			else
			{
				tv_content.setText("解除绑定后，您将不能通过新浪微博账号登录或分享内容到您的新浪微博。确定要解除绑定吗？");
			}
			
		}
		else
		{
			if(isQQ)
			{
				tv_content.setText("解除绑定后，如果您再次授权同一个QQ微博登录，将会注册为新的哈号。为保证您当前哈号下的数据安全，请您先设置登录密码");
			}
			else
			{
				tv_content.setText("解除绑定后，如果您再次授权同一个新浪微博登录，将会注册为新的哈号。为保证您当前哈号下的数据安全，请您先设置登录密码");
			}
		}
		
		Button b_cancel = (Button)view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setVisibility(View.VISIBLE);
		b_cancel.setText("取消");
		b_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dialog.cancel();
			}
		});
		Button b_space = (Button)view.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText("确定");
		b_space.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dialog.cancel();
				if(!TextUtils.isEmpty(helper.getString(""+userInfo.getUserId(), "")) && 
						!UtilComm.base64encode(UtilComm.MD5("**哈米**"), "UTF-8").equals(helper.getString(""+userInfo.getUserId(), "0")))
				{
					UnBind(isQQ);
				}
				else
				{
					Intent modifyPwIntent = new Intent();
					// Only the user id is passed; the unbind is not resumed after the password
					// screen closes.
					modifyPwIntent.putExtra("userId", userInfo.getUserId());
					modifyPwIntent.setClass(mContext, ModifyPassWordActivity.class);
					startActivity(modifyPwIntent);
				}
			}
		});
		dialog.setView(view);
		dialog.show();
	}
	
	/**
	 * Raises only the flag for the chosen account so the success callback knows which button to
	 * reset, and lowers the other one. Dismissing the progress dialog lowers the chosen flag
	 * again.
	 */
	private void UnBind(final boolean isQQ)
	{
		if(isQQ){
			bQQAuthing = true;
			bSinaAuthing = false;
		}else{
			bSinaAuthing = true;
			bQQAuthing = false;
		}
		pd = new CustomProgressdialog(this, "正在解除绑定...", true, true,true);
		pd.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(isQQ){
					bQQAuthing = false;
				}else{
					bSinaAuthing = false;
				}
			}
		});
		// account type: 2 = QQ, 1 = Sina
		RequestBeanThirdPart.doGetThirdpartUnbind(userInfo.getUserId(), 
				isQQ?2:1,
						true, new ResponseCallBack() {
							
							@Override
							public void onSuccess(int nTaskId, ResponseInfo responseInfo,
									Object objExtra) {
								UtilComm.log("解绑成功------");
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(pd != null){
											pd.dismiss();
										}
										// Each flag still raised resets its own binding; success
										// with both flags down only shows the toast.
										if(bSinaAuthing){
											bIsAuthSina = false;
											SinabindBtn.setText("绑定");
										}
										if(bQQAuthing){
											bIsAuthQQ = false;
											QQbindBtn.setText("绑定");
										}
										UtilComm.showToast(mContext, "解除成功", false);
									}
								});
							}
							
							@Override
							public void onFailed(int nTaskId, ResponseInfo responseInfo,
									Object objExtra) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(pd != null){
											pd.dismiss();
										}
										UtilComm.showToast(mContext, "解除失败,请稍后重试", false);
									}
								});
							}
							
							@Override
							public void onCanceled(int nTaskId) {
								
					}

		});
	}
	/**
	 * Fetches the full profile with a cancellable progress dialog; dismissing that dialog cancels
	 * the request stored in nRequestId, including the normal dismiss after success. On success
	 * every field is copied into CurrentUserInfo.userInfo, setUserData redraws the screen, and the
	 * photo URL is broadcast. On failure a retry dialog calls getUserInfo again, which builds a
	 * fresh progress dialog.
	 */
	public void getUserInfo()
	{		
		pd = new CustomProgressdialog(mContext,"正在获取用户信息", true, true, true);
		pd.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanUser.doGetUserInformation(mContext, CurrentUserInfo.getInstance().getUserInfo().getUserId(), true,
					new ResponseCallBack() {
				@Override
				public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) 
				{
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							// userInfo is replaced before setUserData, so the click handlers that
							// check userInfo see loaded data from here on.
							userInfo = DataParseWorld.getUserData(responseInfo.getResult());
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
							setUserData(userInfo);
							if(pd != null)
							{
								pd.dismiss();
							}
							// The bg.main action with the photo URL is one of the actions this
							// activity registered for, but its receiver does nothing with it.
							Intent intent = new Intent();
							intent.setAction("com.ho.in.mi.refresh.bg.main");
							intent.putExtra("howorld_default_bg", userInfo.getUserPotoUrl());
							sendBroadcast(intent);
						}
					}); 
				}

				@Override
				public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) 
				{
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							// Unlike the success path, this dismiss has no null check and relies
							// on pd being the dialog set at the start of this call.
							pd.dismiss();
							final CustomDialog dialog = new CustomDialog(mContext);
							View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);	
							TextView tv_content = (TextView)view.findViewById(R.id.dialog_mood_user_layout_tv_description);
							tv_content.setText("获取用户信息失败,是否重试?");
							Button b_cancel = (Button)view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
							b_cancel.setVisibility(View.VISIBLE);
							b_cancel.setText("取消");
							b_cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) 
								{
									dialog.cancel();
								}
							});
							Button b_space = (Button)view.findViewById(R.id.dialog_mood_user_layout_b_space);
							b_space.setText("重试");
							b_space.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) 
								{
									dialog.cancel();
									// The retry starts a brand-new request and progress dialog
									// rather than reusing the failed one.
									getUserInfo();
								}
							});
							dialog.setView(view);
							dialog.show();
						}
					});
				}

				@Override
				public void onCanceled(int nTaskId) {

				}
					}, false);
	}
	
}
