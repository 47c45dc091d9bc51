/*
 * Shows and edits the signed-in user's profile: nickname, area, birthday with derived age and
 * constellation, avatar, background, email verification and Sina/QQ account binding. onCreate
 * calls init, which builds the views, registers the background receiver and calls getUserInfo;
 * that method uses the cached CurrentUserInfo or fetches from the server, then calls setUserData
 * to fill the views. Edits come back through onActivityResult, the date dialog or the RefreshBg
 * broadcast, and some of them set changeFlag. The title bar's right button calls modifyUserInfo,
 * which may chain into modifyUserHead. All requests share the single progress dialog field pd and
 * the last request id nRequestId, and dismissing pd cancels that request.
 */
package com.pellerex.homi.view.space;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanSys;
import com.pellerex.homi.common.http.RequestBeanThirdPart;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseThirdPart;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.common.util.UtilRes;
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
import com.pellerex.homi.view.custom.ElasticScrollView;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomListViewDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.world.HoWorldBgChooseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PersonalDataActivity extends Activity implements View.OnClickListener {

	/**
	 * Always this activity; used as the context for progress and retry dialogs in getUserInfo.
	 */
	private Context mContext;

	/**
	 * Registered in init and unregistered in onDestroy; it swaps the background image when the
	 * chooser broadcasts a new choice.
	 */
	private RefreshBg refreshBg;

	/**
	 * Same object as this; used as the context for intents and toasts inside anonymous callbacks.
	 */
	private Activity activity;

	/**
	 * Holds the three clickable rows, in the same order as the ids in rl_id.
	 */
	private RelativeLayout[] rlItems;

	private int[] rl_id;

	/**
	 * Read once in init. widthPixels picks the avatar size bucket and the width that backgrounds
	 * are scaled to, and density picks the remote background ratios.
	 */
	private DisplayMetrics dm;

	private TitleBar titleBar;

	/**
	 * The only id onCreateDialog builds a dialog for; any other id returns null.
	 */
	private static final int DATE_DIALOG = 1;

	private TextView tv_age, tv_constellation, tv_nick_name, tv_user_name,
			tv_user_gender, tv_user_area, tv_user_id, tv_integral, tv_grade,
			tv_user_email, tv_auth_email;

	/**
	 * Scratch bitmap that is reused: it first holds the decoded avatar frame, used only as a size
	 * reference, and then the background that is shown.
	 */
	private Bitmap bitmap_bg;

	private TextView tvSinaStatus;

	private TextView tvQQStatus;

	private ImageView iv_head, iv_bg, ivSinaStatusArrow, ivQQStatusArrow;

	/**
	 * Path of the chosen avatar. It is set when a gallery pick returns (101), a camera shot
	 * returns (102) or a crop returns (2), and it is sent in the refresh broadcasts.
	 */
	private String headImagePath = "";

	/**
	 * Becomes true only after a cropped avatar has been saved. Saving passes headImagePath to
	 * modifyUserInfo only while this is true, so only then is the avatar uploaded.
	 */
	private boolean userHeadFlag = false;

	/**
	 * Birthday in yyyy-MM-dd form. setUserData loads it, the date picker overwrites it, and it is
	 * the only field the save request carries.
	 */
	private String brithDayStr = "";

	/**
	 * Gender code from the profile; 1 is shown as male and any other value as female.
	 */
	private int userGender;

	private String province;

	private String city;

	private String area;

	/**
	 * The single progress dialog shared by every request and auth flow. Each new operation
	 * replaces it, so callbacks dismiss whichever dialog is current.
	 */
	private CustomProgressdialog pd;

	/**
	 * The profile being shown. It stays null until getUserInfo has the data, which is why the
	 * nickname row checks it first.
	 */
	private UserInfo userInfo;

	/**
	 * Set when the birthday or the avatar has been changed and not saved. While it is true, the
	 * back button asks for confirmation before finishing.
	 */
	private boolean changeFlag = false;

	private View view;

	private ElasticScrollView scrollview;

	private CommonInfoDao commonDatabase;
	
	/**
	 * Kept as a field because onActivityResult must forward every result to this same handler.
	 */
	private SinaAuthHandler mSinaAuthHandler;
	 
	/**
	 * Bound state for Sina, set from the profile or after a successful bind. While it is true,
	 * taps on the Sina row do nothing.
	 */
	private boolean bIsAuthSina = false;

	private boolean bIsAuthQQ = false;

	/**
	 * Request code for the nickname editor; onActivityResult matches it against the result code.
	 */
	private final int MODIFY_NICKNAME = 1314;

	private final int MODIFY_AREA = 1414;

	/**
	 * Id of the latest request. Dismiss listeners cancel it, and modifyUserHead overwrites it, so
	 * dismissing pd during an upload cancels the upload.
	 */
	private int nRequestId = -1;

	/**
	 * True while a QQ bind is in progress. The dismiss listener of the auth progress dialog clears
	 * it, and callbacks that find it false drop their result.
	 */
	private boolean bQQAuthing = false;

	private boolean bSinaAuthing = false;

	/**
	 * Records that the profile update failed, so that a later successful avatar upload still
	 * reports failure.
	 */
	private boolean bProfileSaveFailed = false;
	
	private Button bt_return, bt_identity_auth, bt_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up rows and the title bar in it.
		setContentView(R.layout.user_personal_data_layout);
		init();
	}

	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before init has run.
		if (refreshBg != null) {
			unregisterReceiver(refreshBg);
		}
		super.onDestroy();

	}

	// 初始化
	public void init() {
		mContext = this;

		refreshBg = new RefreshBg();
		IntentFilter intentFilter = new IntentFilter();
		// Listens only for background-change broadcasts. The permission argument means only
		// senders holding ConstantsApp.BROADCAST_PERMISSION are delivered.
		intentFilter.addAction("com.ho.in.mi.refresh.bg");
		registerReceiver(refreshBg, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// ---------下拉加载
		scrollview = (ElasticScrollView) findViewById(R.id.scrollview);

		// ---------头部
		scrollview = (ElasticScrollView) findViewById(R.id.scrollview);
		// The profile content is inflated separately and added to the elastic scroll view. Its
		// views are looked up through view, while the rows and the title bar are looked up in the
		// activity layout.
		view = LayoutInflater.from(this).inflate(R.layout.myself_data_layout,
				null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, -100, 0, 0);
		view.setLayoutParams(layoutParams);
		scrollview.addChild(view);

		scrollview.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh finishes at once and reloads nothing.
				scrollview.onRefreshComplete();
			}
		});

		activity = this;
		rlItems = new RelativeLayout[3];
		rl_id = new int[] {R.id.rl_nick_name, R.id.rl_user_area, R.id.rl_age};
		// rl_id and rlItems both have three entries, and onClick tells the rows apart by view id.
		for (int i = 0; i < rl_id.length; i++) {
			rlItems[i] = (RelativeLayout) findViewById(rl_id[i]);
			rlItems[i].setOnClickListener(this);
		}

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBtnBg(R.drawable.top_back, R.drawable.top_complete);
		titleBar.setTitle("个人资料", "");
		// The title bar sends its button clicks to this activity's onClick as btn_top_left and
		// btn_top_right.
		titleBar.setBtnVisible(false, true);
		titleBar.setListener(this);

		tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_user_gender = (TextView) view.findViewById(R.id.tv_user_gender);
		tv_user_area = (TextView) view.findViewById(R.id.tv_user_area);

		iv_head = (ImageView) view.findViewById(R.id.iv_user_head);
		iv_head.setOnClickListener(this);
		iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
		iv_bg.setOnClickListener(this);
		tv_user_id = (TextView) view.findViewById(R.id.tv_user_id);
		tv_integral = (TextView) view.findViewById(R.id.tv_integral);
		tv_grade = (TextView) view.findViewById(R.id.tv_grade);

		tv_age = (TextView) view.findViewById(R.id.tv_age);
		tv_user_email = (TextView) view.findViewById(R.id.tv_user_email);
		tv_auth_email = (TextView) view.findViewById(R.id.tv_auth_email);

		tv_constellation = (TextView) view.findViewById(R.id.tv_constellation);
		tvSinaStatus = (TextView) findViewById(R.id.tv_sina_status);
		RelativeLayout rlSinaStatus = (RelativeLayout) findViewById(R.id.rl_sina_status);
		rlSinaStatus.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Auth starts only while Sina is unbound; once bound, the row ignores taps.
				if (!bIsAuthSina)
				{
					Log.d("Auth", "Sina");
					sinaAuthLogin();
				}
				
			}
			
		});
		tvQQStatus = (TextView) findViewById(R.id.tv_qq_status);
		RelativeLayout rlQQStatus = (RelativeLayout) findViewById(R.id.rl_qq_status);
		rlQQStatus.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Auth starts only while QQ is unbound; once bound, the row ignores taps.
				if (!bIsAuthQQ)
				{
					Log.d("Auth", "QQ");
					qqAuthLogin();
				}
			}
			
		});
		ivSinaStatusArrow = (ImageView) view.findViewById(R.id.iv_sina_status_arrow);
		ivQQStatusArrow = (ImageView) view.findViewById(R.id.iv_qq_status_arrow);
		// Runs last, so every view field is assigned before setUserData writes to it.
		getUserInfo();
	}

	/**
	 * 设置用户数据
	 * 
	 * @param userInfo
	 */
	public void setUserData(UserInfo userInfo) {

		// A null profile leaves every view as it was.
		if (userInfo != null) {
			List<ThirdPartAccount> thirdPartAccounts = userInfo.getThirdPartAccounts();
			if (thirdPartAccounts != null)
			{
				Log.d("thirdPartAccounts.size()", "" + thirdPartAccounts.size());
				// Type 1 marks Sina and type 2 marks QQ, and other types are ignored. The flags
				// are only ever set to true here, never cleared.
				for (int i = 0; i < thirdPartAccounts.size(); i ++)
				{
					ThirdPartAccount tempAccount = null;
					tempAccount = userInfo.getThirdPartAccounts().get(i);
					if( tempAccount.getType() == 1)
					{
						bIsAuthSina = true;
					}
					
					if( tempAccount.getType() == 2)
					{
						bIsAuthQQ = true;
					}
				}	
			}
			// Each bound account shows the bound label and hides its arrow; an unbound account
			// shows the arrow as a cue to tap.
			tvSinaStatus.setText(bIsAuthSina ? "已绑定" : "未绑定");
			tvQQStatus.setText(bIsAuthQQ ? "已绑定" : "未绑定");
			ivSinaStatusArrow.setVisibility(bIsAuthSina ? View.GONE : View.VISIBLE);
			ivQQStatusArrow.setVisibility(bIsAuthQQ ? View.GONE : View.VISIBLE);
			// 邮箱是否已验证
			if (userInfo.getEmailVerified().equals("0")) {
				tv_auth_email
						.setBackgroundResource(R.drawable.add_answer_editor_button);
				tv_auth_email.setText("未验证");
				tv_auth_email.setOnClickListener(this);
			} else {
				tv_auth_email.setBackgroundResource(R.drawable.add_answer);
				tv_auth_email.setText("已验证");
			}
			tv_user_email.setText(userInfo.getEmail());
			tv_nick_name.setText(userInfo.getNickName());
			tv_user_name.setText(userInfo.getNickName());
			userGender = userInfo.getGender();
			tv_integral.setText(userInfo.getScore() + "积分");
			tv_grade.setText(userInfo.getLevel() + "级");
			// The button is hidden only when the user is authentic and the field is non-null.
			if (userInfo.isAuthentic() && bt_identity_auth != null) {
				bt_identity_auth.setVisibility(View.GONE);
			}
			if (userGender == 1) {
				tv_user_gender.setText("男");
			} else {
				tv_user_gender.setText("女");
			}

			brithDayStr = userInfo.getBirthday();
			String age = "0岁";
			String constellation = "魔羯座";
			// Expects yyyy-MM-dd: the year is at 0-4, the month at 5-7 and the day at 8-10, and
			// the length check keeps substring(8,10) in range. For example "1990-07-15" gives
			// getAge(1990, 7) and getConstellation("07", "15"). A shorter or empty string keeps
			// the defaults of age 0 and a fixed constellation.
			if (!TextUtils.isEmpty(brithDayStr) && brithDayStr.length() > 9) {
				age = UtilComm.getAge(
						Integer.parseInt(brithDayStr.substring(0, 4)),
						Integer.parseInt(brithDayStr.substring(5, 7)));
				constellation = UtilComm.getConstellation(
						brithDayStr.substring(5, 7),
						brithDayStr.substring(8, 10));
			}
			tv_age.setText(age);
			tv_constellation.setText(constellation);

			UtilComm.log("了userInfo.getUserId()   =" + userInfo.getUserId());
			tv_user_id.setText(userInfo.getUserId() + "");
			province = userInfo.getProvince();
			city = userInfo.getCity();
			area = userInfo.getDistance();
			// An empty province shows a fixed placeholder instead of province, city and district.
			if (province.equals("")) {
				tv_user_area.setText("火星");
			} else {
				tv_user_area.setText(province + " " + city + " " + area);
			}
			bitmap_bg = null;
			// The avatar frame is decoded only for its width, which sets the avatar size per
			// screen-width bucket: under 480 gives w-55, under 720 gives w-12, under 1000 gives
			// w+30, and otherwise 2w-20. For example, a frame 100 wide on an 800 px screen loads
			// the avatar at 130x130.
			bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.ho_world_user_head);
			if (dm.widthPixels < 480) {
				new ImageLoader().displayImage(userInfo.getUserIconUrl(),
						PersonalDataActivity.this, iv_head,
						R.drawable.chat_msg_loading_img, true,
						bitmap_bg.getWidth() - 55, bitmap_bg.getWidth() - 55);
			} else if (dm.widthPixels < 720) {
				new ImageLoader().displayImage(userInfo.getUserIconUrl(),
						PersonalDataActivity.this, iv_head,
						R.drawable.chat_msg_loading_img, true,
						bitmap_bg.getWidth() - 12, bitmap_bg.getWidth() - 12);
			} else if (dm.widthPixels < 1000) {
				new ImageLoader().displayImage(userInfo.getUserIconUrl(),
						PersonalDataActivity.this, iv_head,
						R.drawable.chat_msg_loading_img, true,
						bitmap_bg.getWidth() + 30, bitmap_bg.getWidth() + 30);
			} else {
				new ImageLoader().displayImage(userInfo.getUserIconUrl(),
						PersonalDataActivity.this, iv_head,
						R.drawable.chat_msg_loading_img, true,
						bitmap_bg.getWidth() * 2 - 20,
						bitmap_bg.getWidth() * 2 - 20);
			}

			// A URL containing "recommend" names a built-in background. Its last character must be
			// a digit, and 1 to 4 choose the matching drawable, so "...recommend3" shows bg3
			// scaled to the screen width.
			if (!TextUtils.isEmpty(userInfo.getUserPotoUrl())) {
				boolean isDefaultBg = userInfo.getUserPotoUrl().indexOf(
						"recommend") != -1;
				if (isDefaultBg) {
					int id = Integer.parseInt(userInfo.getUserPotoUrl()
							.substring(
									userInfo.getUserPotoUrl().length() - 1,
									userInfo.getUserPotoUrl().length()));
					switch (id) {
					case 1:
						bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
						break;
					case 2:
						bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg2);
						break;
					case 3:
						bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg3);
						break;
					case 4:
						bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg4);
						break;
					}
					bitmap_bg = UtilImage.lessenWidthBitmap(bitmap_bg,
							dm.widthPixels);
					iv_bg.setImageBitmap(bitmap_bg);
				} else {
					// A remote background. bg1 is decoded only for its height, and the density
					// picks the ratios: density 1 gives a height ratio of 0.5 and a width ratio of
					// 0.75, density 2 gives a height ratio of 1.5, density 3 gives a height ratio
					// of 2, and 1.5 or any other density keeps both at 1. For example, at density
					// 2 with bg1 400 tall, the image is requested 600 tall and as wide as the
					// screen.
					bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
					float heightRatio = 1f;
					float widthRatio = 1f;
					if (dm.density == 1) {
						heightRatio = 0.5f;
						widthRatio = 0.75f;
					} else if (dm.density == 2) {
						heightRatio = 1.5f;
					} else if (dm.density == 1.5) {

					} else if (dm.density == 3) {
						heightRatio = 2.0f;
					}
					new ImageLoader().displayImage(userInfo.getUserPotoUrl(),
							PersonalDataActivity.this, iv_bg,
							(int) (bitmap_bg.getHeight() * heightRatio),
							(int) (dm.widthPixels * widthRatio), true);
				}
			} else {
				// With no background URL, the default bg1 is shown, scaled to the screen width.
				bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
				bitmap_bg = UtilImage
						.lessenWidthBitmap(bitmap_bg, dm.widthPixels);
				iv_bg.setImageBitmap(bitmap_bg);
			}
		}
	}

	/**
	 * 上传头像
	 */
	public void buplishPhoto() {
		// Position 0 opens the gallery (request 101) and position 1 opens the camera (request
		// 102). Position 2 only closes the dialog.
		String[] content = new String[] { "相册选图", "手机拍照", "取消" };
		final CustomListViewDialog customListViewDialog = new CustomListViewDialog(
				PersonalDataActivity.this, content);
		customListViewDialog.setTitleView("修改头像");

		customListViewDialog
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						switch (position) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, 101);
							break;
						case 1:
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
							startActivityForResult(cameraIntent, 102);
							break;
						}
						// Runs after any item, including the cancel item.
						customListViewDialog.cancel();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// One intent serves every case that starts an activity; the other cases leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_user_head:
			buplishPhoto();
			break;
		case R.id.iv_bg:
			// The chooser's result does not come back through onActivityResult; it arrives as the
			// broadcast handled by RefreshBg.
			intent.setClass(activity, HoWorldBgChooseActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_nick_name:
			if (userInfo != null) {
				intent.setClass(activity, ModifyNickNameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("nickname", userInfo.getNickName());
				intent.putExtras(bundle);
				startActivityForResult(intent, MODIFY_NICKNAME);
			}
			break;
		case R.id.tv_auth_email:
			// A local record, written in requestAuth on success, shows that a verification mail
			// was already sent. If it exists, the user is reminded instead of being sent a second
			// request.
			commonDatabase = CommonInfoDao.getInstance();
			boolean b = commonDatabase.find(userInfo.getUserId() + "", "yes",
					"email", userInfo.getUserId());
			if (b) {
				UtilComm.showToast(activity, "您的验证申请已发送到您的邮箱"
						+ userInfo.getEmail() + "，请到您的邮箱查看HO米的验证申请通知邮件，"
						+ "或是退出客户端后再次点击申请!", true);
			} else {
				requestAuth();
			}
			break;
		case R.id.rl_age:
			// The dialog starts from the stored birthday, and picking a date updates both labels,
			// changeFlag and brithDayStr.
			onCreateDialog(DATE_DIALOG, this, tv_age,
					tv_constellation).show();
			break;
		case R.id.rl_user_area:
			intent.setClass(activity, ChooseAreaActivity.class);
			startActivityForResult(intent, MODIFY_AREA);
			break;
		case R.id.btn_top_left:
			// With unsaved changes, finishing waits for the user's confirmation; the negative
			// button only closes the dialog.
			if (changeFlag) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.dialog_icon);
				builder.setTitle("温馨提示");
				builder.setMessage("确定放弃修改?");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								changeFlag = false;
								finish();
							}
						});
				builder.create().show();
			} else {
				finish();
			}
			break;
		case R.id.btn_top_right:
			// The request carries only the birthday. The avatar path is passed only after a crop
			// has been saved, and that makes modifyUserInfo chain into the upload.
			changeFlag = false;
			ReqUpdateUserInfo reqUpdateUserInfo = new ReqUpdateUserInfo();
			reqUpdateUserInfo.setBrithDay(brithDayStr);
			modifyUserInfo(reqUpdateUserInfo, userHeadFlag ? headImagePath : null);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		//sina处理
		if(mSinaAuthHandler != null)
			mSinaAuthHandler.authorizeCallBack(requestCode, resultCode, data);
		
		// Any exception below is caught and ignored, which also skips the branches after the one
		// that threw.
		try {
			
			// The child's result code is matched, not the request code. The nickname editor must
			// finish with result code MODIFY_NICKNAME and a "nickname" extra.
			if (data != null && resultCode ==  MODIFY_NICKNAME) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_nick_name.setText(data.getExtras().getString("nickname"));
						tv_user_name.setText(data.getExtras().getString("nickname"));
					}
				});
			}
			// Likewise, the area chooser must finish with result code MODIFY_AREA and an "area"
			// extra.
			if (data != null && resultCode ==  MODIFY_AREA) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_user_area.setText(data.getExtras().getString("area"));
					}
				});
			}
			// For a gallery pick, a 200x200 crop is started with request code 2, and the file path
			// is read from the MediaStore DATA column. Until the crop returns, headImagePath
			// points at the original file.
			if (data != null && requestCode == 101) {
				Uri uri = data.getData();
				if (uri != null) {
					// 裁剪图片
					UtilComm.startPhotoZoom(activity, uri, 2, 200, 200);

					String[] projection = { MediaStore.Images.ImageColumns.DATA };
					Cursor cursor = managedQuery(uri, projection, null, null, null);
					if (cursor == null) {
						UtilComm.showToast(this, "选择文件格式错误", false);
						return;
					}
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
					cursor.moveToFirst();
					headImagePath = cursor.getString(column_index);
				}
			}
			// Result code 0 is RESULT_CANCELED. The camera returns a thumbnail in the "data"
			// extra, which is written to temp.jpg on external storage and then cropped. The path
			// built here is replaced when the crop returns.
			if (requestCode == 102 && resultCode != 0) {
				Bundle extras = data.getExtras();
				Bitmap bm = extras.getParcelable("data");
				String fileDir = UtilRes.getRootPath() + "/homi/image/";
				String fileName = UtilRes.buildFileName();
				headImagePath = fileDir + fileName;
				UtilImage.saveBitmapToSdcard(Environment
						.getExternalStorageDirectory().getPath(), "/temp.jpg",
						bm);
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				UtilComm.startPhotoZoom(activity, Uri.fromFile(file), 2, 200,
						200);
			}
			// A crop result saves the cropped bitmap to a new file and sets userHeadFlag, so the
			// next save uploads it.
			if (requestCode == 2) {
				Bundle extras = data.getExtras();
				if (extras != null) {

					Bitmap photo = extras.getParcelable("data");
					String fileDir = UtilRes.getRootPath() + "/homi/image/";
					String fileName = UtilRes.buildFileName();
					headImagePath = fileDir + fileName;
					UtilImage.saveBitmapToSdcard(fileDir, fileName, photo);
					userHeadFlag = true;
					bitmap_bg = null;
					bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.ho_world_user_head);
					// The size buckets match setUserData except that all widths of 720 and up use
					// w+30. For example, a frame 100 wide on a 600 px screen gives an 88x88
					// rounded avatar.
					if (photo != null) {
						if (dm.widthPixels < 480) {
							photo = UtilImage.lessenBitmap(photo,
									bitmap_bg.getWidth() - 55,
									bitmap_bg.getWidth() - 55);
							photo = UtilImage.toRoundCorner(photo,
									bitmap_bg.getWidth() - 55);
						} else if (dm.widthPixels < 720) {
							photo = UtilImage.lessenBitmap(photo,
									bitmap_bg.getWidth() - 12,
									bitmap_bg.getWidth() - 12);
							photo = UtilImage.toRoundCorner(photo,
									bitmap_bg.getWidth() - 12);
						} else {
							photo = UtilImage.lessenBitmap(photo,
									bitmap_bg.getWidth() + 30,
									bitmap_bg.getWidth() + 30);
							photo = UtilImage.toRoundCorner(photo,
									bitmap_bg.getWidth() + 30);
						}
						iv_head.setBackgroundDrawable(null);
						iv_head.setImageBitmap(photo);
					}
					// Marks the avatar as an unsaved change, so the back button will ask for
					// confirmation.
					changeFlag = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							titleBar.setBtnVisible(false, false);
						}
					});
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 创建日期选择对话框
	 * 
	 * @param id
	 * @param activity
	 * @param tv_age
	 * @param constellation
	 * @return 对话框, id 未知时为 null
	 */
	public Dialog onCreateDialog(int id, final Activity activity,
			final TextView tv_age, final TextView constellation) {
		Calendar c = Calendar.getInstance();
		// The picker opens on the stored profile birthday, not on brithDayStr, so it falls back to
		// today when there is none.
		String birthDay = userInfo != null ? userInfo.getBirthday() : null;

		if (!TextUtils.isEmpty(birthDay)) {
			int year = Integer.parseInt(birthDay.substring(0, 4));
			// Calendar months start at 0, while the stored string starts at 1, so for example "07"
			// becomes 6.
			int month = Integer.parseInt(birthDay.substring(5, 7)) - 1;
			int day = Integer.parseInt(birthDay.substring(8, 10));
			c.set(year, month, day);
		}
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int monthOfYear,
						int dayOfMonth) {
					// Today's date is taken as a yyyyMMdd string and split, and any later pick is
					// refused. For example, with today being the 15th of month 3, picking
					// monthOfYear 2 and day 16 of the same year is rejected.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
					String dateStr = sdf.format(new Date());

					int newYear = Integer.parseInt(dateStr.substring(0, 4));
					int newMonth = Integer.parseInt(dateStr.substring(4, 6));
					int newDay = Integer.parseInt(dateStr.substring(6, 8));
					// monthOfYear 从 0 开始, newMonth 从 1 开始
					if (newYear < year
							|| (newYear == year && monthOfYear + 1 > newMonth)
							|| (newYear == year && monthOfYear + 1 == newMonth && dayOfMonth > newDay)) {
						UtilComm.showToast(activity, "不能选择未来的日期,请重新选择", false);
						return;
					}
					// Zero padding keeps brithDayStr in the layout setUserData parses; for
					// example, monthOfYear 6 and day 5 give "07" and "05".
					String m = monthOfYear + 1 + "";
					String d = dayOfMonth + "";

					if (m.length() < 2) {
						m = "0" + m;
					}

					if (d.length() < 2) {
						d = "0" + d;
					}
					brithDayStr = year + "-" + m + "-" + d;

					String strConstellation = UtilComm.getConstellation(m + "",
							d + "");
					constellation.setText(strConstellation);
					String age = UtilComm.getAge(year, monthOfYear + 1);
					tv_age.setText(age);
					changeFlag = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							titleBar.setBtnVisible(false, false);
						}
					});
				}
			};
			dialog = new DatePickerDialog(activity, dateListener, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle("选择时间\n自动计算年龄和星座");
			break;
		}
		// Null for any id other than DATE_DIALOG. onClick calls show() on the result directly, so
		// only DATE_DIALOG may be passed.
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 修改个人信息
	 * 
	 * @param reqUpdateUserInfo
	 * @param strHeadPath
	 */
	private void modifyUserInfo(ReqUpdateUserInfo reqUpdateUserInfo,
			final String strHeadPath) {
		// Cleared on every save, so a failure from an earlier save cannot affect this one.
		bProfileSaveFailed = false;
		pd = new CustomProgressdialog(activity, "保存中,请稍等...", true, true);
		// Cancels whichever request nRequestId holds when the dialog is dismissed, which is the
		// avatar upload once modifyUserHead has started.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanUser.doUpdateUserInfo(reqUpdateUserInfo, true,
				new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {

						// 发送广播获取头像信息
						Intent intent = new Intent();
						// The avatar refresh is broadcast as soon as the profile update succeeds,
						// before any upload, and modifyUserHead broadcasts it again.
						intent.putExtra("headImagePath", headImagePath);
						intent.setAction("com.ho.in.mi.refresh.userHead");
						PersonalDataActivity.this.sendBroadcast(intent);

						// The callback hands back the request, and its birthday is copied into the
						// shared CurrentUserInfo so that other screens see the new value.
						if (null != objExtra) {
							ReqUpdateUserInfo reqUpdateUserInfo = (ReqUpdateUserInfo) objExtra;
							UserInfo userInfo = CurrentUserInfo.getInstance()
									.getUserInfo();
							userInfo.setBirthday(reqUpdateUserInfo
									.getBrithDay());
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// With an avatar to send, pd stays open and the upload's callbacks
								// dismiss it and show the result toast.
								if (strHeadPath != null) {
									modifyUserHead(headImagePath);
								} else {
									titleBar.setBtnVisible(false, true);
									if (pd != null)
										pd.dismiss();
									CurrentUserInfo.ModifyFlag = true;
									UtilComm.showToast(activity, "保存个人资料成功", false);
								}
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A profile failure still goes on to upload the avatar. The flag
								// makes the upload's success toast report failure.
								if (strHeadPath != null) {
									bProfileSaveFailed = true;
									modifyUserHead(headImagePath);
								} else {
									titleBar.setBtnVisible(false, true);
									if (pd != null)
										pd.dismiss();
									// Status 310000 shows the no-network dialog and 400004 shows
									// the nickname-taken toast; any other status gets a generic
									// failure toast.
									if (responseInfo.getStatus() == 310000) {
										UtilDialog.showNoNetWorkDialog(PersonalDataActivity.this);
									} else if (responseInfo.getStatus() == 400004) {
										UtilComm.showToast(activity, "保存失败,昵称已经存在", false);
									} else {
										Toast.makeText(getApplicationContext(), "保存个人资料失败", 0).show();
									}
								}
							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {

					}
				});

	}

	/**
	 * 修改头像
	 * 
	 * @param strHeadPath
	 */
	private void modifyUserHead(String strHeadPath) {

		// The second step of a save that includes an avatar. It reuses the pd opened by
		// modifyUserInfo and stores its own request id, so dismissing pd cancels the upload.
		nRequestId = RequestBeanUser.doPostUploadHead(strHeadPath, true,
				new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								titleBar.setBtnVisible(false, true);
								pd.dismiss();
								CurrentUserInfo.ModifyFlag = true;

								// 发送广播获取头像信息
								Intent intent = new Intent();
								intent.putExtra("headImagePath", headImagePath);
								intent.setAction("com.ho.in.mi.refresh.userHead");
								PersonalDataActivity.this.sendBroadcast(intent);
								// The text depends on whether the earlier profile step failed,
								// even though the upload itself succeeded.
								UtilComm.showToast(activity, bProfileSaveFailed ? "保存个人资料失败" : "保存个人资料成功", false);
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								// Status 310000 shows the no-network dialog, and any other status
								// shows a failure toast.
								if (responseInfo.getStatus() == 310000) {
									UtilDialog.showNoNetWorkDialog(PersonalDataActivity.this);
								} else {
									UtilComm.showToast(activity, "保存个人资料失败", false);
								}
							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {

					}
				});
	}

	/**
	 * Asks the server to send a verification mail. On success it writes the local record that
	 * onClick checks, so later taps show a reminder instead of sending again.
	 */
	private void requestAuth() {
		pd = new CustomProgressdialog(activity, "邮箱验证中...", true, true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});

		nRequestId = RequestBeanSys.doGetAuthEmail(true,
				new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								commonDatabase = CommonInfoDao.getInstance();
								commonDatabase.save(userInfo.getUserId() + "",
										"yes", "email", userInfo.getUserId());
								pd.dismiss();
								UtilComm.showToast(activity, "邮箱验证申请链接已发到您的邮箱"
										+ userInfo.getEmail()
										+ ",请进入这个邮箱查收验证邮件,并点击验证链接即可", true);
							}
						});

					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								if (responseInfo.getStatus() == 310000) {
									UtilDialog.showNoNetWorkDialog(PersonalDataActivity.this);
								} else {
									UtilComm.showToast(activity, "提交邮箱验证失败，请重试", false);
								}
							}
						});

					}

					@Override
					public void onCanceled(int nTaskId) {
					}
				});

	}
	
	/**
	 * Shared by the Sina and QQ flows. bSinaAuthing decides which account is marked bound, and QQ
	 * is assumed otherwise.
	 */
	private ResponseCallBack getUserBindInfoCallBack = new ResponseCallBack() {

		@Override
		public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// If the user dismissed the auth dialog, both flags are false and the result
					// is dropped.
					if(bSinaAuthing || bQQAuthing) {
						if(!isFinishing()) {
							if(pd != null)
								pd.dismiss();
						}
						BindUserInfo bindUserInfo = DataParseThirdPart.parseBindInfo(responseInfo.getResult());
						// The parse must yield both a nickname and a password; otherwise binding
						// counts as failed.
						if(bindUserInfo != null && !TextUtils.isEmpty(bindUserInfo.getNickName()) && !TextUtils.isEmpty(bindUserInfo.getPasswd())) {
							// A case-insensitive nickname match means this user already owns the
							// binding: its token is refreshed and the account is followed if it
							// was not. A mismatch means another account holds it.
							if(bindUserInfo.getNickName().equalsIgnoreCase(userInfo.getNickName())) {
								// 更新账号信息
								RequestBeanThirdPart.doUpdateAccountInfo(ThirdPartAccountInfo.getInstance().getAuthType(), ThirdPartAccountInfo.getInstance().getUid(), ThirdPartAccountInfo.getInstance().getName(), ThirdPartAccountInfo.getInstance().getAccessToken(), true, null);
								if(!bindUserInfo.isFollowed()) {
									// 尚未关注时去关注
									CommAuthHandler.followThirdPart(ThirdPartAccountInfo.getInstance().getAuthType(), 
											ThirdPartAccountInfo.getInstance().getUid());
								}
								if(bSinaAuthing) {
									bIsAuthSina = true;
									CurrentUserInfo.getInstance().setSinaExpired(false);
								}
								else {
									bIsAuthQQ = true;
									CurrentUserInfo.getInstance().setQQExpired(false);
								}
								tvSinaStatus.setText(bIsAuthSina ? "已绑定" : "未绑定");
								tvQQStatus.setText(bIsAuthQQ ? "已绑定" : "未绑定");
								ivSinaStatusArrow.setVisibility(bIsAuthSina ? View.GONE : View.VISIBLE);
								ivQQStatusArrow.setVisibility(bIsAuthQQ ? View.GONE : View.VISIBLE);
								Toast.makeText(PersonalDataActivity.this, "已绑定!", Toast.LENGTH_SHORT).show();
								CurrentUserInfo.ModifyFlag = true;
							}
							else
								Toast.makeText(PersonalDataActivity.this, "绑定失败,其他账户已经绑定了此第三方账号!", Toast.LENGTH_SHORT).show();
						}
						else
							Toast.makeText(PersonalDataActivity.this, "绑定失败,获取信息出错!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
			if(bSinaAuthing || bQQAuthing) {
				// Status 401009 leads to bindInner, which creates the binding. Any other failure
				// shows an error toast.
				if(responseInfo.getStatus() == 401009) {
					bindInner();
				}
				else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(pd != null)
								pd.dismiss();
							
							Toast.makeText(PersonalDataActivity.this, "绑定失败,获取信息出错!", Toast.LENGTH_SHORT).show();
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
	 * A new handler is created for each attempt. onProcess opens pd, and its dismiss listener
	 * clears bQQAuthing, so the callbacks drop results once the user closes the dialog.
	 */
	private void qqAuthLogin() {
		bQQAuthing = true;
		QQAuthHandler qqAuthHandler = new QQAuthHandler(this);
		qqAuthHandler.startAuth(new AuthCallback() {
			@Override
			public void onSuccess(String strSuccessInfo) {
				if(bQQAuthing) {
					// A successful QQ auth leads on to the bind-info query handled by
					// getUserBindInfoCallBack.
					RequestBeanThirdPart.doGetThirdPartBindInfo(ThirdPartAccountInfo.getInstance().getAuthType(), 
							ThirdPartAccountInfo.getInstance().getUid(), true, getUserBindInfoCallBack);
				}
			}
			
			@Override
			public void onFail(final String strFailInfo) {
				if(bQQAuthing) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!isFinishing()) {
								if(pd != null)
									pd.dismiss();
								
								Toast.makeText(PersonalDataActivity.this, strFailInfo, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
			
			@Override
			public void onProcess(String strProcessInfo) {
				if(bQQAuthing) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!isFinishing()) {
								pd = new CustomProgressdialog(PersonalDataActivity.this, "绑定账号...", true, true);
								pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface dialog) {
										bQQAuthing = false;
									}
								});
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * The handler is created once and kept, because onActivityResult forwards results to it. The
	 * flag and dialog rules are the same as in qqAuthLogin.
	 */
	private void sinaAuthLogin() {
		bSinaAuthing = true;
		if(mSinaAuthHandler == null)
			mSinaAuthHandler = new SinaAuthHandler(this);
		mSinaAuthHandler.startAuth(new AuthCallback() {
			@Override
			public void onSuccess(String strSuccessInfo) {
				if(bSinaAuthing) {
					RequestBeanThirdPart.doGetThirdPartBindInfo(ThirdPartAccountInfo.getInstance().getAuthType(), 
							ThirdPartAccountInfo.getInstance().getUid(), true, getUserBindInfoCallBack);
				}
			}
			
			@Override
			public void onProcess(String strProcessInfo) {
				if(bSinaAuthing) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!isFinishing()) {
								pd = new CustomProgressdialog(PersonalDataActivity.this, "绑定账号...", true, true);
								pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface dialog) {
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
				if(bSinaAuthing) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!isFinishing()) {
								if(pd != null)
									pd.dismiss();
								
								UtilComm.log(strFailInfo);
								Toast.makeText(PersonalDataActivity.this, strFailInfo, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Creates the binding from the stored third-party credentials. On success it follows the
	 * account and marks Sina bound if bSinaAuthing is set, or QQ otherwise.
	 */
	private void bindInner() {
		RequestBeanThirdPart.doInnerBind(ThirdPartAccountInfo.getInstance().getAuthType(), 
				ThirdPartAccountInfo.getInstance().getUid(), ThirdPartAccountInfo.getInstance().getName(),
				ThirdPartAccountInfo.getInstance().getAccessToken(), true, new ResponseCallBack() {
			
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CommAuthHandler.followThirdPart(ThirdPartAccountInfo.getInstance().getAuthType(), ThirdPartAccountInfo.getInstance().getUid());
						
						if(pd != null)
							pd.dismiss();
						if(bSinaAuthing) {
							bIsAuthSina = true;
							CurrentUserInfo.getInstance().setSinaExpired(false);
						}
						else {
							bIsAuthQQ = true;
							CurrentUserInfo.getInstance().setQQExpired(false);
						}
						tvSinaStatus.setText(bIsAuthSina ? "已绑定" : "未绑定");
						tvQQStatus.setText(bIsAuthQQ ? "已绑定" : "未绑定");
						ivSinaStatusArrow.setVisibility(bIsAuthSina ? View.GONE : View.VISIBLE);
						ivQQStatusArrow.setVisibility(bIsAuthQQ ? View.GONE : View.VISIBLE);
						Toast.makeText(PersonalDataActivity.this, "绑定成功!", Toast.LENGTH_SHORT).show();
						CurrentUserInfo.ModifyFlag = true;
					}
				});
			}
			
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						pd.dismiss();
						// The error dialog's retry action runs bindInner again with the same
						// credentials.
						UtilDialog.showCommonErrorDialog(PersonalDataActivity.this, responseInfo, new Runnable() {
							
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
	 * 获取用户信息
	 */
	public void getUserInfo() {
		// The cache counts as complete only when the user exists, the mood count is non-empty and
		// the mood id is non-zero. Otherwise the profile is fetched by the cached user's id.
		if (CurrentUserInfo.userInfo != null	&& !TextUtils.isEmpty(CurrentUserInfo.userInfo.getNumOfMood())
				&& CurrentUserInfo.userInfo.getMoodId() != 0) {
			userInfo = CurrentUserInfo.userInfo;
			setUserData(userInfo);
		} else {
			pd = new CustomProgressdialog(mContext, "获取用户信息中,请稍候", true, true);
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					HttpRequestManager.cancelRequest(nRequestId);
				}
			});
			nRequestId = RequestBeanUser.doGetUserInformation(mContext,
					CurrentUserInfo.getInstance().getUserInfo().getUserId(),
					true, new ResponseCallBack() {

						@Override
						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									userInfo = DataParseWorld.getUserData(responseInfo.getResult());

									// Each parsed field is copied into the shared CurrentUserInfo,
									// so the next visit passes the cache check above and skips the
									// request.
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
									// Dismissed only after setUserData, so the progress dialog
									// covers the whole fill.
									pd.dismiss();
								}
							});
						}

						@Override
						public void onFailed(int nTaskId,
								ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									final CustomDialog dialog = new CustomDialog(mContext);
									View view = View.inflate(mContext, R.layout.dialog_mood_user_layout,null);

									TextView tv_content = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
									TextView tv_tip = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_tip);
									tv_tip.setVisibility(View.GONE);
									tv_content.setText("获取用户信息失败,请重试");

									Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
									b_cancel.setVisibility(View.VISIBLE);
									b_cancel.setText("取消");
									b_cancel.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.cancel();
										}
									});
									Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
									b_space.setText("重试");
									// The retry button closes the dialog and starts getUserInfo
									// again, which opens a new progress dialog and request.
									b_space.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.cancel();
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

	/**
	 * Handles the background-change broadcast that init registers for and onDestroy unregisters.
	 */
	private class RefreshBg extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ho.in.mi.refresh.bg")) {
				Bundle bundle = intent.getExtras();
				// "isDefaule" true means a built-in background: the last digit of imageName picks
				// bg1 to bg4, as in setUserData. Otherwise imageName is loaded from storage.
				if (bundle.getBoolean("isDefaule")) {
					int id = Integer.parseInt(bundle
							.getString("imageName")
							.substring(bundle.getString("imageName").length() - 1,
									bundle.getString("imageName").length()));
					switch (id) {
					case 1:
						bitmap_bg = UtilImage.decodeRawBitmap(PersonalDataActivity.this, R.drawable.recommend_howorld_default_bg1);
						break;
					case 2:
						bitmap_bg = UtilImage.decodeRawBitmap(PersonalDataActivity.this, R.drawable.recommend_howorld_default_bg2);
						break;
					case 3:
						bitmap_bg = UtilImage.decodeRawBitmap(PersonalDataActivity.this, R.drawable.recommend_howorld_default_bg3);
						break;
					case 4:
						bitmap_bg = UtilImage.decodeRawBitmap(PersonalDataActivity.this, R.drawable.recommend_howorld_default_bg4);
						break;
					}
					bitmap_bg = UtilImage.lessenWidthBitmap(bitmap_bg, dm.widthPixels);
					iv_bg.setImageBitmap(bitmap_bg);
				} else {
					Bitmap mImage = UtilImage.createBitmapFormSdcard(PersonalDataActivity.this.activity,
							bundle.getString("imageName"), dm.widthPixels);
					// If the stored image cannot be loaded, the current background is kept.
					if (mImage != null) {
						mImage = UtilImage.lessenWidthBitmap(mImage, dm.widthPixels);
						iv_bg.setImageBitmap(mImage);
					}
				}
			}
		}
	}
}
