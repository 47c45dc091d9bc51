/*
 * Lets the user describe a chosen mood, set how public it is, and post it to the server,
 * optionally copying the text to QQ and Sina Weibo. onCreate reads the mood passed in the
 * launching Intent, picks the user's linked QQ and Sina accounts, builds the UI and starts
 * location lookup through the shared LocationManager. Its listeners feed latitude, longitude and
 * the address text back into fields. Those fields, together with the visibility, floater and apply
 * flags, make up the ReqShareMood that the title bar's right button builds. On server success the
 * local caches are updated, the post is copied to the third-party platforms, and handleDeedShare
 * moves to MainTabActivity. Turning on sync for an unlinked or expired account runs an
 * auth-then-bind chain through getUserBindInfoCallBack and bindInner before the sync flag is set.
 */
package com.pellerex.homi.view.deed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.app.LocationManager;
import com.pellerex.homi.common.db.MacthMoodInfoDao;
import com.pellerex.homi.common.db.MoodContentInfoDao;
import com.pellerex.homi.common.db.TopicClassifyInfoDao;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.RequestBeanThirdPart;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseThirdPart;
import com.pellerex.homi.common.parse.DataParseWorldMood;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.other.BindUserInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.req.ReqShareMood;
import com.pellerex.homi.thirdpart.AuthCallback;
import com.pellerex.homi.thirdpart.CommAuthHandler;
import com.pellerex.homi.thirdpart.QQAuthHandler;
import com.pellerex.homi.thirdpart.QQOpenAPIExtend;
import com.pellerex.homi.thirdpart.SinaAuthHandler;
import com.pellerex.homi.thirdpart.ThirdPartAccountInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.MainTabActivity;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.mood.ChooseMoodActivity;
import com.tencent.tauth.http.Callback;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class DeedShareActivity extends BaseActivity implements OnClickListener {

	private TitleBar titleBar;
	private EditText et_content;
	private Button third_share;
	private Button b_address_delete;
	/**
	 * Last address string obtained in getLocation; shown in the location dialog when it is opened.
	 * It stays empty until a fix and an address are both cached.
	 */
	private String address = "";
	private TextView tv_address;
	private TextView remain_word;
	private Button share_deed_floater;// 大海
	private Button share_deed_secret;// 允许申请查看
	private SinaAuthHandler mSinaAuthHandler;

	/**
	 * Auth-in-progress flags. Callbacks from the auth handlers and the bind-info request act only
	 * while the matching flag is true. The progress dialog's dismiss listener clears it, so
	 * closing that dialog makes later results be ignored. After a result, these flags also decide
	 * whether a bind applies to Sina or to QQ.
	 */
	private boolean bQQAuthing = false;
	private boolean bSinaAuthing = false;

	/**
	 * Filled in onCreate from the user's account list (type 1 for Sina, type 2 for QQ), and
	 * replaced after a successful bind. When null, turning on sync starts authorization instead of
	 * just toggling.
	 */
	private ThirdPartAccount accountSina = null;
	private ThirdPartAccount accountQQ = null;
	private static ImageView iv_pic;

	/**
	 * Whether syncToWb copies the post to each platform. Toggled in the share dialog and forced
	 * true after a successful bind.
	 */
	private boolean is_sync_sina = false;
	private boolean is_sync_qq = false;

	/*
	 * 心情发布 关键字段
	 */
	private boolean isFolater = false;
	/**
	 * Snapshot of the text taken before each edit. afterTextChanged puts it back when an edit
	 * would pass 140 characters.
	 */
	private String titleStr = "";// 控制字数超过140 保留原数据用
	/**
	 * Static, so these values are shared by every instance of this activity. moodName is
	 * overwritten by receiveMessage and used as the hashtag in syncToWb. iconPath is set from the
	 * image picker result.
	 */
	public static String iconPath;
	public static String moodName;
	int moodId;
	private boolean isShowAdress = true;
	/**
	 * Sent as the broadcast flag. It is 1 only while the floater feature is on, and it is reset to
	 * 0 when the text drops below 5 characters or complete privacy is chosen.
	 */
	private int broadId = 0;// 是否广播
	/**
	 * Visibility level sent with the mood. 1 is set by full_disclosure, 2 by friends_visible and 3
	 * by complete_privacy. Levels 2 and 3 need non-empty text, and level 3 excludes the floater.
	 */
	private int visiId = 1;// 可见范围
	private int allowedToApply = 1;// 允许申请查看
	double latitude;
	double longitude;
	/**
	 * When true, the right button calls complementMood instead of executePostMood, and back/left
	 * simply finish instead of reopening ChooseMoodActivity.
	 */
	private boolean isModify;// 是否修改心情
	/**
	 * Passed through from the caller. It is copied into ApplicationData.isTwoSharpMood and, when
	 * true, triggers the refresh broadcast after posting.
	 */
	private boolean MoodByHoword;
	private boolean isFirstLogin;

	private Context mContext;

	private CustomProgressdialog pd;

	/**
	 * Id of the last mood request. It is handed to UtilComm.showDialog before being replaced by
	 * the id of the new request.
	 */
	private int nRequestId = -1;

	private ImageView share;

	/**
	 * Screen size bucket from PageCount (1, 2 or 3). It selects the pixel offsets of the popup
	 * dialogs and whether eleven_tv is shown.
	 */
	private int index;

	private TextView eleven_tv;

	private LinearLayout friends_visible;
	private ImageView friends_visible_b;
	private LinearLayout complete_privacy;
	private ImageView complete_privacy_b;
	private LinearLayout full_disclosure;
	private ImageView full_disclosure_b;
	private ImageView iv_qq;
	private ImageView iv_sina;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// receiveMessage must run before initControl, because initControl uses moodId to pick the
		// face image.
		super.onCreate(savedInstanceState);
		this.mContext = this;
		MobclickAgent.onEvent(this, "open_mood_content_page");
		MobclickAgent.onEventBegin(this, "stay_mood_content_page");// 页面停留时长
		setContentView(R.layout.deep_share_layout);
		receiveMessage();
		/**
		 * 用户信息
		 * QQ、Sina
		 */
		for (ThirdPartAccount tempAccount : CurrentUserInfo.getInstance()
				.getUserInfo().getThirdPartAccounts()) {
			// If several accounts share a type, the last one in the list wins.
			if (tempAccount.getType() == 1) {
				accountSina = tempAccount;
			}
			if (tempAccount.getType() == 2) {
				accountQQ = tempAccount;
			}
		}
		// index is computed after initControl because eleven_tv only exists once the views are
		// looked up there.
		initControl();
		index = PageCount(mContext);
		if (index > 1) {
			eleven_tv.setVisibility(View.VISIBLE);
		} else {
			eleven_tv.setVisibility(View.GONE);
		}
		// The listener fields are registered here and removed in onDestroy, so they must stay the
		// same object instances for removal to work.
		LocationManager.getInstance().addGeneralListener(mKGeneralListener);
		LocationManager.getInstance().addLocationListener(mLocationListener);
		LocationManager.getInstance().addSearchListener(mKSearchListener);
		// Runs after initControl so share_deed_floater exists when load_start_Animation starts its
		// animation.
		getLocation();
		load_start_Animation();
	}

	@Override
	protected void onDestroy() {
		MobclickAgent.onEventEnd(this, "stay_mood_content_page");// 页面停留时长
		// Unregisters the same listener instances added in onCreate, so the shared LocationManager
		// no longer calls back into a destroyed activity.
		LocationManager.getInstance().removeGeneralListener(mKGeneralListener);
		LocationManager.getInstance().removeLocationListener(mLocationListener);
		LocationManager.getInstance().removeSearchListener(mKSearchListener);
		super.onDestroy();
	}

	/**
	 * 接收页面传递的参数
	 */
	private void receiveMessage() {
		try {
			Intent intent = this.getIntent();
			if (null != intent) {
				Bundle infod = intent
						.getBundleExtra(DeedShareActivity.class.getName());
				if (null != infod) {
					moodName = infod.getString("moodName");
					moodId = infod.getInt("moodId");
					MoodByHoword = infod.getBoolean("MoodByHoword");
					isFirstLogin = infod.getBoolean("isFirstLogin");
					isModify = infod.getBoolean("isModify");
					UtilComm.log("是否发了第二次心情的呢  DeedShareActivity="
							+ MoodByHoword);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds and wires every control on the main layout. It ends with setVisibility, which wires
	 * the three privacy rows.
	 */
	private void initControl() {
		titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar.setBtnBg(R.drawable.top_back, R.drawable.top_complete);
		titleBar.setTitle("描述一下", "");
		titleBar.setListener(this);
		eleven_tv = (TextView) findViewById(R.id.eleven_tv);
		ImageView ib_mood = (ImageView) findViewById(R.id.deep_share_mood);
		ib_mood.setImageResource(UtilComm.getMoodFace(moodId));
		remain_word = (TextView) findViewById(R.id.deep_share_remain_word);
		Button share_deed_detailed = (Button) findViewById(R.id.share_deed_detailed);
		share_deed_detailed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showUpgradeDialog("真实心情事迹或感受仅仅是帮助HO米更好地呈现出符合您自身情况的客观事件和人物，并达到舒畅心情的良好体验。");
			}
		});
		// In modify mode the title bar starts with the button state used for empty text;
		// afterTextChanged then switches it as text is added or removed.
		if (isModify) {
			titleBar.setBtnVisible(false, true);
		}

		et_content = (EditText) findViewById(R.id.deep_share_layout_et_content);
		et_content.requestFocus();
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Below 5 characters the floater cannot stay on. Its icon and broadId are reset,
				// and if it was on, the pulsing animation that marks it as off is restarted.
				if (s.length() < 5) {
					share_deed_floater.setBackgroundResource(R.drawable.floater_off);
					broadId = 0;
					if (isFolater) {
						isFolater = false;
						load_start_Animation();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				titleStr = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: 140 characters plus a 5-character paste gives 145, so the text reverts
				// to the 140-character snapshot. That setText fires the watcher again with 140
				// characters, which shows 0 remaining.
				if (s.toString().length() > 140) {
					et_content.setText(titleStr);
					UtilComm.showToast(DeedShareActivity.this, "字数超过140字",
							false);
				} else {
					remain_word.setText((140 - s.toString().length()) + "");

				}

				if (TextUtils.isEmpty(s.toString())) {
					if (isModify)
						titleBar.setBtnVisible(false, true);
				} else {
					if (isModify)
						titleBar.setBtnVisible(false, false);
				}
			}
		});// 字数控制

		share_deed_floater = (Button) findViewById(R.id.share_deed_floater);// 大海
		share_deed_floater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The floater needs at least 5 characters and is refused at visibility level 3.
				// Otherwise each tap flips isFolater: on stops the animation and sets broadId 1,
				// off restarts it and sets broadId 0.
				if (et_content.getText().toString().length() < 5) {
					UtilComm.showToast(mContext, "心情描述不够5个中文字，无法使用心情漂向大海功能！",
							true);
				} else {
					if (visiId == 3) {
						UtilComm.showToast(mContext, "只有设置公开此条心情才能漂向大海", false);
					} else {
						isFolater = !isFolater;
						if (isFolater) {
							load_Stop_Animation();
							broadId = 1;
							share_deed_floater
									.setBackgroundResource(R.drawable.floater_on);
							UtilComm.showToast(mContext,
									"已开启心情漂向大海功能，有缘人将会接收到您的心情，再次点击关闭！",
									true);
						} else {
							load_start_Animation();
							broadId = 0;
							share_deed_floater
									.setBackgroundResource(R.drawable.floater_off);
							UtilComm.showToast(mContext, "已关闭心情漂向大海功能，再次点击开启！",
									true);
						}
					}
				}
			}
		});

		share_deed_secret = (Button) findViewById(R.id.share_deed_secret);// 允许申请查看
		share_deed_secret.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips allowedToApply between 1 and 0 and swaps the icon. Only the switch to 1
				// shows a toast.
				if (allowedToApply == 0) {
					allowedToApply = 1;
					share_deed_secret
							.setBackgroundResource(R.drawable.secret_on);
					UtilComm.showToast(mContext, "开启后允许别人申请查看这条心情",
							false);
				} else {
					allowedToApply = 0;
					share_deed_secret
							.setBackgroundResource(R.drawable.secret_off);
				}
			}
		});
		share = (ImageView) findViewById(R.id.share_deed_sharemood);// 分享
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addTagDialog(1);
			}
		});
		third_share = (Button) findViewById(R.id.share_deed_location);// 分享地址
		third_share.setBackgroundResource(R.drawable.share_location_on);
		third_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addTagDialog(0);
			}
		});

		setVisibility();
	}

	/**
	 * Shows a popup anchored at the top left of the screen. Type 0 is the location dialog, type 1
	 * the third-party share dialog, and any other value inflates the mood layout with no listeners
	 * wired. The x and y values are pixel offsets chosen by screen bucket and type. For example, a
	 * 400-pixel-wide screen gives index 2, so the share dialog (type 1) sits at x 55, y 450 with
	 * width 240.
	 */
	protected void addTagDialog(int type) {
		final CustomDialog dialog = new CustomDialog(this);
		View view;
		if (type == 0) {
			view = View.inflate(this, R.layout.dialog_deed_share_layout, null);
		} else if (type == 1) {
			view = View.inflate(this, R.layout.dialog_deed_share_thrid_layout,
					null);
		} else {
			view = View.inflate(this, R.layout.dialog_deed_share_mood_layout,
					null);
		}
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(android.view.Gravity.LEFT
				| android.view.Gravity.TOP);
		UtilComm.log("index  =" + index);
		if (index == 1) {
			lp.x = 35;
			if (type == 0) {
				lp.y = 230;
			} else if (type == 1) {
				lp.y = 290;
			} else {
				lp.y = 170;
			}
			lp.width = 240;
		} else if (index == 2) {
			lp.x = 55; // 新位置X坐标
			if (type == 0) {
				lp.y = 360;
			} else if (type == 1) {
				lp.y = 450;
			} else {
				lp.y = 270;
			}
			lp.width = 240;
		} else if (index == 3) {
			lp.x = 70; // 新位置X坐标
			if (type == 0) {
				lp.y = 470;
			} else if (type == 1) {
				lp.y = 590;
			} else {
				lp.y = 350;
			}
			lp.width = 260;
		} else {
			lp.x = 55; // 新位置X坐标
			if (type == 0) {
				lp.y = 360;
			} else if (type == 1) {
				lp.y = 450;
			} else {
				lp.y = 270;
			}
			lp.width = 240;
		}
		// tv_address and b_address_delete are fields, so reopening the dialog points them at the
		// new views. setLocationInfo writes to whichever one is current.
		if (type == 0) {
			b_address_delete = (Button) view
					.findViewById(R.id.deep_share_layout_b_address);
			tv_address = (TextView) view
					.findViewById(R.id.deep_share_layout_tv_address);
			tv_address.setText(address);
			b_address_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button text and the field flip together. Turning the address off only
					// changes the display, and the request then sends 0 coordinates. Turning it
					// back on calls getLocation again to refresh the address.
					if (isShowAdress) {
						tv_address.setText("尚未获取定位");
						b_address_delete.setText(" 获取 ");
						third_share
								.setBackgroundResource(R.drawable.share_location_close);
					} else {
						getLocation();
						third_share
								.setBackgroundResource(R.drawable.share_location_on);
						b_address_delete.setText(" 关闭 ");
					}
					isShowAdress = !isShowAdress;
				}
			});
			ImageView close_tag = (ImageView) view
					.findViewById(R.id.deed_share_close_dialog);
			close_tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		} else if (type == 1) {

			iv_sina = (ImageView) view
					.findViewById(R.id.deep_share_layout_iv_sina);
			iv_sina.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Turning sync on for a missing or expired account starts authorization
					// instead. The bind callbacks then set the flag and icon. Turning sync off
					// never needs auth.
					if (!is_sync_sina
							&& (accountSina == null || CurrentUserInfo
									.getInstance().isSinaExpired())) {
						sinaAuthLogin();
					} else {
						is_sync_sina = !is_sync_sina;
						if (is_sync_sina) {
							iv_sina.setImageResource(R.drawable.btn_sina_open);
						} else {
							iv_sina.setImageResource(R.drawable.btn_sina_close);
						}
						// The share icon shows "on" while either platform is selected.
						if (is_sync_qq || is_sync_sina) {
							share.setImageResource(R.drawable.share_deed_on);
						} else {
							share.setImageResource(R.drawable.share_deed_close);
						}
					}
				}
			});

			iv_qq = (ImageView) view.findViewById(R.id.deep_share_layout_iv_qq);
			iv_qq.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!is_sync_qq
							&& (accountQQ == null || CurrentUserInfo
									.getInstance().isQQExpired())) {
						qqAuthLogin();
					} else {
						is_sync_qq = !is_sync_qq;
						if (is_sync_qq) {
							iv_qq.setImageResource(R.drawable.btn_qq_open);
						} else {
							iv_qq.setImageResource(R.drawable.btn_qq_close);
						}
						if (is_sync_qq || is_sync_sina) {
							share.setImageResource(R.drawable.share_deed_on);
						} else {
							share.setImageResource(R.drawable.share_deed_close);
						}
					}
				}
			});
			ImageView close_tag = (ImageView) view
					.findViewById(R.id.deed_share_close_dialog);
			close_tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		}
		// The attributes are applied after the position is chosen and before show, so the dialog
		// opens at that spot.
		dialogWindow.setAttributes(lp);
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Wires the three mutually exclusive privacy rows. The selected row gets the
	 * full_disclosure_off drawable and the other two get full_disclosure_on.
	 */
	private void setVisibility() {
		full_disclosure_b = (ImageView) findViewById(R.id.deep_share_iv_full_disclosure);
		friends_visible_b = (ImageView) findViewById(R.id.deep_share_iv_friends_visible);
		complete_privacy_b = (ImageView) findViewById(R.id.deep_share_iv_complete_privacy);
		full_disclosure = (LinearLayout) findViewById(R.id.secret_full_disclosure);
		full_disclosure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				visiId = 1;
				full_disclosure_b
						.setBackgroundResource(R.drawable.full_disclosure_off);
				friends_visible_b
						.setBackgroundResource(R.drawable.full_disclosure_on);
				complete_privacy_b
						.setBackgroundResource(R.drawable.full_disclosure_on);
			}
		});
		friends_visible = (LinearLayout) findViewById(R.id.secret_friends_visible);
		friends_visible.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_content.getText().length() < 1) {
					UtilComm.showToast(mContext, "心情描述为空不能设置隐私", false);
				} else {
					visiId = 2;
					full_disclosure_b
							.setBackgroundResource(R.drawable.full_disclosure_on);
					friends_visible_b
							.setBackgroundResource(R.drawable.full_disclosure_off);
					complete_privacy_b
							.setBackgroundResource(R.drawable.full_disclosure_on);
				}
			}
		});
		complete_privacy = (LinearLayout) findViewById(R.id.secret_complete_privacy);
		complete_privacy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_content.getText().length() < 1) {
					UtilComm.showToast(mContext, "心情描述为空不能设置隐私", false);
				} else {
					visiId = 3;
					// Choosing complete privacy also switches the floater off if it was on,
					// because the floater is refused at level 3.
					if (broadId == 1) {
						isFolater = !isFolater;
						broadId = 0;
						share_deed_floater
								.setBackgroundResource(R.drawable.floater_off);
					}
					full_disclosure_b
							.setBackgroundResource(R.drawable.full_disclosure_on);
					friends_visible_b
							.setBackgroundResource(R.drawable.full_disclosure_on);
					complete_privacy_b
							.setBackgroundResource(R.drawable.full_disclosure_off);
				}
			}
		});
	}

	/**
	 * Buckets the screen width: above 480 gives 3, above 320 gives 2, otherwise 1. For example,
	 * 480 gives 2 and 320 gives 1.
	 */
	public static int PageCount(Context mContext) {
		int PageCount = 1;
		if (UtilDevice.getScreenWidth(mContext) > 480) {
			PageCount = 3;
		} else if (UtilDevice.getScreenWidth(mContext) > 320) {
			PageCount = 2;
		} else {
			PageCount = 1;
		}
		return PageCount;
	}

	/**
	 * 显示提示对话框
	 */
	public void showUpgradeDialog(String Message) {

		final CustomDialog dialog = new CustomDialog(this);
		View view = View.inflate(this, R.layout.dialog_mood_user_layout, null);

		TextView tv_content = (TextView) view
				.findViewById(R.id.dialog_mood_user_layout_tv_description);
		TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
		tv_title.setText("温馨提示");
		tv_content.setText(Message);

		Button b_space = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText("我知道了");
		b_space.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button b_cancel = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setVisibility(View.GONE);
		dialog.setView(view);
		dialog.show();

	}

	/**
	 * 同步到微博
	 */
	private void syncToWb() {
		String strSinaAccId = null;
		String strSinaAccToken = null;

		String strQQAccId = null;
		String strQQAccToken = null;

		if (accountSina != null) {
			strSinaAccId = accountSina.getAccountId();
			strSinaAccToken = accountSina.getAccessToken();
		}

		if (accountQQ != null) {
			strQQAccId = accountQQ.getAccountId();
			strQQAccToken = accountQQ.getAccessToken();
		}
		String strContent = "#" + moodName + "#"
				+ UtilComm.toHtml(et_content.getText());
		if (strContent.length() > 140) {
			strContent = strContent.substring(0, 139);
		}
		// QQ同步
		if (is_sync_qq && strQQAccId != null && strQQAccToken != null) {
			Bundle bundle = new Bundle();
			bundle.putString("content", strContent);
			final String strQQAccountId = strQQAccId;
			QQOpenAPIExtend.addT(strQQAccToken, "YOUR_QQ_APP_ID",
					strQQAccId, bundle, new Callback() {
						public void onCancel(int nRet) {

						}

						public void onSuccess(Object object) {
							UtilComm.log("同步到QQ成功");
							RequestBeanThirdPart.doShareToThirdPart(
									2, strQQAccountId,
									true, null);
						}

						public void onFail(int nRet, String strMsg) {
							UtilComm.log("同步到QQ失败，原因：" + strMsg);
						}
					});
		} else {
			UtilComm.log("不需要同步到QQ失败:" + is_sync_qq + " 1:" + strQQAccId + " 2:"
					+ (strQQAccToken != null));
		}

		// Sina同步

		if (is_sync_sina && strSinaAccId != null && strSinaAccToken != null) {
			final String strSinaAccountId = strSinaAccId;
			// The token is given an expiry of now plus 86400 × 1000 ms, which is one day.
			Oauth2AccessToken accessToken = new Oauth2AccessToken(
					strSinaAccToken, String.valueOf(System.currentTimeMillis()
							+ 86400 * 1000l));
			StatusesAPI statusesAPI = new StatusesAPI(accessToken);
			// Coordinates are sent only when the address is shown; otherwise empty strings are
			// passed.
			statusesAPI.update(strContent, isShowAdress ? String.valueOf(latitude) : "",
					isShowAdress ? String.valueOf(longitude) : "", new RequestListener() {
						@Override
						public void onComplete(String response) {
							UtilComm.log("同步到Sina成功");
							RequestBeanThirdPart.doShareToThirdPart(
									1,
									strSinaAccountId, true, null);
						}

						@Override
						public void onError(WeiboException e) {
							UtilComm.log("同步到Sina失败，原因："
									+ e.getMessage());
						}

						@Override
						public void onIOException(IOException e) {
							UtilComm.log("同步到Sina失败，原因："
									+ e.getMessage());
						}
					});
		} else {
			UtilComm.log("不需要同步到Sina失败" + is_sync_sina + " 1:" + strSinaAccId
					+ " 2:" + (strSinaAccToken != null));
		}
	}

	/**
	 * Posts a new mood if the network is up; otherwise it shows the no-network dialog. The success
	 * runnable takes the new mood id from the response, saves it with the content as the user's
	 * latest mood, clears topic id 0 and the user's matched moods, and updates the cached mood
	 * time. It then calls handleDeedShare.
	 */
	private void executePostMood(final ReqShareMood reqShareMood) {
		if (UtilComm.getNetworkInfo().isConnectToNetwork()) {
			pd = UtilComm.showDialog("心情分享中,请稍后...", this, nRequestId);
			nRequestId = RequestBeanMood.doPostShareMood(reqShareMood, true,
					new ResponseCallBack() {
						@Override
						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									int id = DataParseWorldMood
											.parseMoodId(responseInfo
													.getResult()).getId();// 最后一条心情
									if (pd != null)
										pd.dismiss();
									UserInfo userInfo = new UserInfo();
									userInfo.setUserId(CurrentUserInfo
											.getInstance().getUserInfo()
											.getUserId());
									userInfo.setMoodUpdateAt(System
											.currentTimeMillis() + "");
									userInfo.setMoodId(id);// 上传成功后提交服务器的最后一条心情
									MoodContentInfoDao.getInstance().save(
											userInfo, reqShareMood.getContent());
									TopicClassifyInfoDao.getInstance()
											.deleteById(0);
									// 修改缓存内容
									CurrentUserInfo.getInstance().getUserInfo()
											.setMoodUpdateAt(System.currentTimeMillis() + "");
									MacthMoodInfoDao.getInstance()
											.delelteAllById(CurrentUserInfo
													.getInstance().getUserInfo()
													.getUserId());
									handleDeedShare();
								}
							});
							// Runs on the callback's thread right after the UI work is queued, so
							// it does not wait for that work to finish.
							syncToWb();

						}

						@Override
						public void onFailed(int nTaskId, final ResponseInfo responseInfo,
								Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (pd != null)
										pd.dismiss();
									// 网络不给力
									if (responseInfo.getStatus() == 310000) {
										UtilDialog
												.showNoNetWorkDialog(DeedShareActivity.this);
									} else {
										UtilComm.showToast(
												DeedShareActivity.this,
												"发送心情失败,请重试", false);
									}
								}
							});
						}

						@Override
						public void onCanceled(int nTaskId) {
						}
					});
		} else {

			UtilDialog.showNoNetWorkDialog(this);

		}
	}

	/**
	 * Same flow as executePostMood, but for a modified mood. It sends doPostComplementMood and, on
	 * success, reuses the mood id already stored locally for the user instead of reading one from
	 * the response.
	 */
	private void complementMood(final ReqShareMood reqShareMood) {
		if (UtilComm.getNetworkInfo().isConnectToNetwork()) {
			pd = UtilComm.showDialog("心情分享中,请稍后...", this, nRequestId);
			nRequestId = RequestBeanMood.doPostComplementMood(reqShareMood,
					true, new ResponseCallBack() {
						@Override
						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (pd != null)
										pd.dismiss();

									UtilComm.log("补发心情 reqShareMood.getContent()  ="
											+ reqShareMood.getContent());

									// This local moodId shadows the field; it is the id from the
									// local record, not the chosen mood type.
									int moodId = (MoodContentInfoDao
											.getInstance().find(
													CurrentUserInfo
															.getInstance()
															.getUserInfo()
															.getUserId()))
											.getMoodId();
									UserInfo userInfo = new UserInfo();
									userInfo.setUserId(CurrentUserInfo
											.getInstance().getUserInfo()
											.getUserId());
									userInfo.setMoodUpdateAt(System
											.currentTimeMillis() + "");
									userInfo.setMoodId(moodId);// 上传成功后提交服务器的最后一条心情
									MoodContentInfoDao.getInstance().save(
											userInfo, reqShareMood.getContent());
									TopicClassifyInfoDao.getInstance()
											.deleteById(0);
									// 修改缓存内容
									CurrentUserInfo.getInstance().getUserInfo()
											.setMoodUpdateAt(System.currentTimeMillis() + "");
									MacthMoodInfoDao.getInstance()
											.delelteAllById(CurrentUserInfo
													.getInstance().getUserInfo()
													.getUserId());
									handleDeedShare();
								}
							});
							syncToWb();

						}

						@Override
						public void onFailed(int nTaskId, final ResponseInfo responseInfo,
								Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (pd != null)
										pd.dismiss();
									if (responseInfo.getStatus() == 310000) {
										UtilDialog
												.showNoNetWorkDialog(DeedShareActivity.this);
									} else {
										UtilComm.showToast(
												DeedShareActivity.this,
												"发送心情失败,请重试", false);
									}

								}
							});
						}

						@Override
						public void onCanceled(int nTaskId) {

						}
					});
		} else {

			UtilDialog.showNoNetWorkDialog(this);

		}
	}

	/**
	 * 加载重新选择心情页面
	 */
	private void menuOpenDeepShareActivity() {
		Intent intent = new Intent();
		Bundle info = new Bundle();
		info.putBoolean("MoodByHoword", MoodByHoword);
		info.putInt("moodId", moodId+1);
		intent.putExtra(ChooseMoodActivity.class.getName(), info);
		intent.setClass(this, ChooseMoodActivity.class);
		startActivityForResult(intent, 0);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back either finishes (modify mode) or reopens mood selection. The event is still passed
		// to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isModify) {
				finish();
			} else {
				menuOpenDeepShareActivity();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Runs after a successful post. It marks the user as loading, records the analytics event,
	 * opens MainTabActivity with isFirstLogin, and finishes this page. When MoodByHoword is set,
	 * it also sends the refresh-mood broadcast.
	 */
	public void handleDeedShare() {
		CurrentUserInfo.isLoadingIn = true;
		UtilComm.showToast(this, "发表成功！", false);
		MobclickAgent.onEvent(this, "send_mood_ok");
		UtilComm.log("是否发了第二次心情的呢  handleDeedShare=" + MoodByHoword);
		ApplicationData.isTwoSharpMood = MoodByHoword;
		Intent intent = new Intent();
		Bundle info = new Bundle();
		info.putBoolean("isFirstLogin", isFirstLogin);
		intent.putExtra(DeedShareActivity.class.getName(), info);
		intent.setClass(this, MainTabActivity.class);
		startActivity(intent);
		finish();
		if (MoodByHoword) {
			Intent reFreshIntent = new Intent();
			reFreshIntent.setAction("com.ho.in.mi.refresh.mood");
			sendBroadcast(reFreshIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the Sina handler first so its authorization flow can finish.
		if (null != mSinaAuthHandler) {
			mSinaAuthHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		try {
			// Request 101 handles a picked image. With no Uri, the bitmap in the "data" extra is
			// saved as tempPhoto.png and that path is used. Otherwise the file path is read from
			// the MediaStore DATA column. Any exception is only printed.
			if (requestCode == 101) {
				Uri uri = data.getData();
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.get("data");
						String path = UtilRes.getRootPath() + "/homi/image/";
						String name = "tempPhoto.png";
						iconPath = path + name;
						UtilImage.saveBitmapToSdcard(path, name, photo);
					}
				} else {
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, projection, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					iconPath = cursor.getString(column_index);
				}

				Bitmap bitmap = UtilImage.createBitmapFormSdcardOrData(this,
						iconPath);
				if (bitmap != null) {
					iv_pic.setImageBitmap(bitmap);
					iv_pic.setVisibility(View.VISIBLE);
				} else {
					UtilComm.showToast(this, "图片加载失败！", false);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * A network error shows an error text in the address view, if that view exists.
	 */
	MKGeneralListener mKGeneralListener = new MKGeneralListener() {
		@Override
		public void onGetNetworkState(int iError) {
			setLocationInfo("您的网络出错啦！");
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("GeneralListener", "onGetPermissionState:" + iError);
		}
	};

	@Override
	public void onClick(View v) {
		// Left button: same as Back. Right button: validates and sends the mood.
		switch (v.getId()) {
		case R.id.btn_top_left:
			if (isModify) {
				finish();
			} else {
				menuOpenDeepShareActivity();
			}
			break;
		case R.id.btn_top_right:
			String content = et_content.getText().toString();
			// Up to 140 characters is accepted. Text made only of blanks or newlines is refused,
			// while fully empty text passes this check.
			if (content.length() < 141) {
				if (!TextUtils.isEmpty(content)
						&& (UtilComm.isBlank(content) || UtilComm
								.isNewline(content))) {
					UtilComm.showToast(mContext, "心情不能为空白喔 ！", false);
					return;
				} else {
					UtilComm.hideSoftInput(this);
					if (!TextUtils.isEmpty(content)) {
						content = et_content.getText().toString();
					} else {
						content = "";
					}
					Log.d("TAG", "发布心情定位结果:" + latitude + "," + longitude);
					Log.d("TAG", "broadId ,visiId :" + "broadId = " + broadId
							+ ",visiId = " + visiId);
					final ReqShareMood reqShareMood = new ReqShareMood();
					reqShareMood.setMoodId(moodId);// 心情类型ID
					reqShareMood.setContent(content);
					reqShareMood.setBroadcasted(broadId);
					reqShareMood.setVisibility(visiId);
					reqShareMood.setAllowedToApply(allowedToApply);
					reqShareMood.setSuffix("png");
					// With the address hidden, 0 is sent for both coordinates.
					reqShareMood.setLatitude(isShowAdress ? latitude : 0);
					reqShareMood.setLongitude(isShowAdress ? longitude : 0);
					if (isModify) {
						complementMood(reqShareMood);
					} else {
						// An empty new mood may only be fully public. Otherwise visibility is
						// reset to 1 and nothing is sent, so the user must tap again to post.
						if (TextUtils.isEmpty(reqShareMood.getContent())
								&& visiId != 1) {
							UtilComm.showToast(mContext,
									"心情描述为空不能设置隐私保护", false);
							visiId = 1;
							full_disclosure_b
									.setBackgroundResource(R.drawable.full_disclosure_off);
							friends_visible_b
									.setBackgroundResource(R.drawable.full_disclosure_on);
							complete_privacy_b
									.setBackgroundResource(R.drawable.full_disclosure_on);
						} else {
							executePostMood(reqShareMood);
						}
					}
				}

			} else {
				Toast.makeText(this, "内容不能超过140个字符", Toast.LENGTH_SHORT).show();

			}
			break;
		default:
			break;
		}
	}

	MKSearchListener mKSearchListener = new MKSearchListener() {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int arg1) {
			if (result != null) {
				// Reverse-geocoding results only update the dialog text, not the address field.
				setLocationInfo(result.strAddr);
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}
	};

	/**
	 * Keeps the coordinates updated from location callbacks; they are read when the request is
	 * built and when syncing to Sina.
	 */
	LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				Log.d("TAG", "定位结果:" + latitude + "," + longitude);
			}
		}
	};

	/**
	 * Uses the LocationManager's cached fix and address if both exist. Otherwise it starts a new
	 * lookup, and the results arrive later through mLocationListener and mKSearchListener.
	 * Coordinates are taken from a cached fix even when no address is cached.
	 */
	private void getLocation() {
		Location location = LocationManager.getInstance().getLocation();
		MKAddrInfo addrInfo = LocationManager.getInstance().getAddrInfo();

		if (null != location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		if (null != location && null != addrInfo) {
			setLocationInfo(addrInfo.strAddr);
			address = addrInfo.strAddr;
			UtilComm.log("定位成功后的地址  =" + address);
		} else {
			LocationManager.getInstance().startLocation();
		}

	}

	private void setLocationInfo(String addr) {
		// tv_address exists only after the location dialog has been opened, so earlier results are
		// not shown.
		if (null != tv_address && null != addr) {
			tv_address.setText(addr);
		}
	}

	/**
	 * 执行QQ授权
	 */
	private void qqAuthLogin() {
		bQQAuthing = true;
		QQAuthHandler qqAuthHandler = new QQAuthHandler(
				DeedShareActivity.this);

		// 开始授权操作
		qqAuthHandler.startAuth(new AuthCallback() {
			@Override
			public void onSuccess(String strSuccessInfo) {
				if (bQQAuthing) {
					RequestBeanThirdPart.doGetThirdPartBindInfo(
							ThirdPartAccountInfo.getInstance().getAuthType(),
							ThirdPartAccountInfo.getInstance().getUid(), true,
							getUserBindInfoCallBack);
				}
			}

			@Override
			public void onFail(final String strFailInfo) {
				if (bQQAuthing) {
					DeedShareActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								if (pd != null) {
									pd.dismiss();
								}
								Toast.makeText(DeedShareActivity.this,
										strFailInfo, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}

			@Override
			public void onProcess(String strProcessInfo) {
				if (bQQAuthing) {
					DeedShareActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								// The message depends on whether a QQ account was already linked.
								// Dismissing this dialog clears bQQAuthing, which stops the
								// remaining steps.
								pd = new CustomProgressdialog(DeedShareActivity.this,
										accountQQ != null ? "二次绑定..." : "绑定账号...", true,
										true);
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
	 * 执行微博授权
	 */
	private void sinaAuthLogin() {
		bSinaAuthing = true;

		if (mSinaAuthHandler == null) {
			mSinaAuthHandler = new SinaAuthHandler(DeedShareActivity.this);
		}

		// 开始授权操作
		mSinaAuthHandler.startAuth(new AuthCallback() {
			@Override
			public void onSuccess(String strSuccessInfo) {
				if (bSinaAuthing) {
					RequestBeanThirdPart.doGetThirdPartBindInfo(
							ThirdPartAccountInfo.getInstance().getAuthType(),
							ThirdPartAccountInfo.getInstance().getUid(), true,
							getUserBindInfoCallBack);
				}
			}

			@Override
			public void onProcess(String strProcessInfo) {
				if (bSinaAuthing) {
					DeedShareActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								pd = new CustomProgressdialog(DeedShareActivity.this,
										accountSina != null ? "二次绑定..." : "绑定账号...", true,
										true);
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
				if (bSinaAuthing) {
					DeedShareActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								if (pd != null) {
									pd.dismiss();
								}
								UtilComm.log(strFailInfo);
								Toast.makeText(DeedShareActivity.this,
										strFailInfo, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Handles the bind lookup for whichever auth is running. If the account is already bound with
	 * a nickname and password, the token is refreshed and the account followed if needed. It is
	 * then linked here only when the bound nickname matches the current user, case-insensitively;
	 * otherwise binding is refused.
	 */
	private ResponseCallBack getUserBindInfoCallBack = new ResponseCallBack() {
		@Override
		public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bSinaAuthing || bQQAuthing) {
						if (!isFinishing()) {
							if (pd != null) {
								pd.dismiss();
							}
						}
						// 解析返回的数据
						BindUserInfo bindUserInfo = DataParseThirdPart
								.parseBindInfo(responseInfo.getResult());
						if (bindUserInfo != null
								&& !TextUtils.isEmpty(bindUserInfo.getNickName())
								&& !TextUtils.isEmpty(bindUserInfo.getPasswd())) {
							// 已经绑定，先帮其更新Token
							RequestBeanThirdPart.doUpdateAccountInfo(
									ThirdPartAccountInfo.getInstance().getAuthType(),
									ThirdPartAccountInfo.getInstance().getUid(),
									ThirdPartAccountInfo.getInstance().getName(),
									ThirdPartAccountInfo.getInstance().getAccessToken(),
									true, null);

							// 如果没关注则进行关注
							if (!bindUserInfo.isFollowed()) {
								CommAuthHandler.followThirdPart(ThirdPartAccountInfo
										.getInstance().getAuthType(),
										ThirdPartAccountInfo.getInstance().getUid());
							}

							UserInfo userInfo = CurrentUserInfo.getInstance().getUserInfo();
							if (bindUserInfo.getNickName().equalsIgnoreCase(userInfo.getNickName())) {
								ThirdPartAccount info = new ThirdPartAccount();
								info.setType(ThirdPartAccountInfo.getInstance().getAuthType());
								info.setAccountId(ThirdPartAccountInfo
										.getInstance().getUid());
								info.setAccessToken(ThirdPartAccountInfo
										.getInstance().getAccessToken());
								CurrentUserInfo.getInstance().getUserInfo()
										.getThirdPartAccounts().add(info);

								// A true bSinaAuthing means the link is for Sina; otherwise it is
								// treated as QQ.
								if (bSinaAuthing) {
									is_sync_sina = true;
									accountSina = info;
									CurrentUserInfo.getInstance().setSinaExpired(false);
									iv_sina.setImageResource(R.drawable.btn_sina_open);
								} else {
									is_sync_qq = true;
									accountQQ = info;
									CurrentUserInfo.getInstance().setQQExpired(false);
									iv_qq.setImageResource(R.drawable.btn_qq_open);
								}

								Toast.makeText(DeedShareActivity.this, "绑定成功!",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(DeedShareActivity.this,
										"绑定失败,其他账户已经绑定了此第三方账号!",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(DeedShareActivity.this,
									"绑定失败,获取信息出错!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		@Override
		public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bSinaAuthing || bQQAuthing) {
						// On status 401009, binding is refused if an account of this kind is
						// already linked with a different uid. In every other case bindInner binds
						// the new uid to this user. Any other failure status ends with an error
						// toast.
						if (responseInfo.getStatus() == 401009) {// 此账户未被绑定
							if ((bSinaAuthing && accountSina != null && !ThirdPartAccountInfo
									.getInstance().getUid()
									.equalsIgnoreCase(accountSina.getAccountId()))
									|| (bQQAuthing && accountQQ != null && !ThirdPartAccountInfo
									.getInstance().getUid()
									.equalsIgnoreCase(accountQQ.getAccountId()))) {
								if (pd != null) {
									pd.dismiss();
								}
								Toast.makeText(DeedShareActivity.this,
										"绑定失败,当前登录的账号与先前绑定的账号不符!",
										Toast.LENGTH_SHORT).show();
							} else {// 否则直接绑定自己账户
								bindInner();
							}
						} else {
							if (pd != null) {
								pd.dismiss();
							}
							Toast.makeText(DeedShareActivity.this,
									"绑定失败,获取信息出错!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		@Override
		public void onCanceled(int nTaskId) {
		}
	};

	/**
	 * Asks the server to bind the current third-party credentials to this user. On success it adds
	 * the account to the cached list, follows the platform, and turns on sync for Sina or QQ
	 * depending on which auth flag is set. On failure the error dialog offers a retry that calls
	 * bindInner again.
	 */
	private void bindInner() {
		RequestBeanThirdPart.doInnerBind(
				ThirdPartAccountInfo.getInstance().getAuthType(),
				ThirdPartAccountInfo.getInstance().getUid(),
				ThirdPartAccountInfo.getInstance().getName(),
				ThirdPartAccountInfo.getInstance().getAccessToken(), true,
				new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ThirdPartAccount info = new ThirdPartAccount();
								info.setType(ThirdPartAccountInfo.getInstance().getAuthType());
								info.setAccountId(ThirdPartAccountInfo.getInstance().getUid());
								info.setAccessToken(ThirdPartAccountInfo.getInstance().getAccessToken());
								CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts().add(info);
								// 关注第三方
								CommAuthHandler.followThirdPart(ThirdPartAccountInfo
										.getInstance().getAuthType(),
										ThirdPartAccountInfo.getInstance()
												.getUid());

								if (pd != null) {
									pd.dismiss();
								}

								if (bSinaAuthing) {
									is_sync_sina = true;
									accountSina = info;
									CurrentUserInfo.getInstance().setSinaExpired(false);
									iv_sina.setImageResource(R.drawable.btn_sina_open);
								} else {
									is_sync_qq = true;
									accountQQ = info;
									CurrentUserInfo.getInstance().setQQExpired(false);
									iv_qq.setImageResource(R.drawable.btn_qq_open);
								}

								Toast.makeText(DeedShareActivity.this, "绑定成功!",
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								UtilDialog.showCommonErrorDialog(
										DeedShareActivity.this, responseInfo,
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

	/** 加载动画打开时候的动画 */
	private void load_start_Animation() {
		// 加载动画
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.my_addtopic_alpha_action);
		// This pulsing animation marks the floater as off; load_Stop_Animation clears it when the
		// floater is turned on.
		share_deed_floater.startAnimation(animation);
	}

	/** 停止动画 */
	private void load_Stop_Animation() {
		share_deed_floater.clearAnimation();
	}
}
