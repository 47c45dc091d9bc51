/*
 * An Android screen for one mood post. It shows the post in a list header, pages its comments
 * below it, and lets the viewer like, comment or reply. The owner can also delete the post, change
 * its privacy or share it to Sina Weibo or QQ. onCreate reads the "mark" extra, builds the views
 * and calls getData. getData registers a broadcast receiver and fetches the mood through
 * getMoodData, whose success calls initData to fill the header and request the first page of ten
 * comments. The fields mWorldMoodInfo, commentList, offset and JoinUserInfo are shared by the
 * click handlers, the Handler and the receiver, and broadcasts keep them in step with other
 * screens.
 */
package com.pellerex.homi.view.world;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.app.LocationManager;
import com.pellerex.homi.common.db.ClickInfoDao;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.db.MoodConfigInfoDao;
import com.pellerex.homi.common.db.MoodContentInfoDao;
import com.pellerex.homi.common.db.MyselfMoodsCacheInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.RequestBeanThirdPart;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseThirdPart;
import com.pellerex.homi.common.parse.DataParseWorldMood;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.mood.CommentInfo;
import com.pellerex.homi.model.mood.JoinUserInfo;
import com.pellerex.homi.model.mood.TimeLineInfo;
import com.pellerex.homi.model.mood.WorldMoodInfo;
import com.pellerex.homi.model.other.BindUserInfo;
import com.pellerex.homi.model.other.EmojiInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.thirdpart.AuthCallback;
import com.pellerex.homi.thirdpart.CommAuthHandler;
import com.pellerex.homi.thirdpart.QQAuthHandler;
import com.pellerex.homi.thirdpart.QQOpenAPIExtend;
import com.pellerex.homi.thirdpart.SinaAuthHandler;
import com.pellerex.homi.thirdpart.ThirdPartAccountInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.EmojiView;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.dialog.DialogItem;
import com.pellerex.homi.view.home.JoinUserAdapter;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.tauth.http.Callback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnClickListener for the header and footer widgets, and EmojiView.CallBack so the
 * emoji panel can append faces (getEmojiContext) or delete characters (deleteFuntion) in the
 * comment box.
 */
public class MoodCommentListActivity extends BaseActivity implements
		OnClickListener, EmojiView.CallBack {

	/**
	 * Every comment loaded so far, in display order. The CommentAdapter is built over this list.
	 * getMoodCommentList treats an empty list as meaning the first page has not arrived yet. Own
	 * new comments are inserted at index 0 and deleted ones are removed by the Handler.
	 */
	private List<CommentInfo> commentList = new ArrayList<CommentInfo>();
	/**
	 * Progress dialog shared by comment posting, mood broadcasting, third-party auth and sharing.
	 * Each flow reassigns it, so only the most recently created dialog is reachable here.
	 */
	private CustomProgressdialog pd;
	/**
	 * Progress dialog used only while a mood deletion request is running; cancelling it cancels
	 * deleteMoodRequestId.
	 */
	private CustomProgressdialog mProgressDialog;
	private ImageLoader imageLoader;
	AnimateFirstDisplayListener listener;
	/**
	 * Set from the "mark" extra. 0 means the intent carries a "moodID" long; 1 and 2 mean it
	 * carries a serialized WorldMoodInfo under "timeMoodBean". The reply message in the Handler
	 * also overwrites it.
	 */
	private int type;
	/**
	 * Id of the request most recently started by getMoodCommentList, MoodBroadcast or
	 * publishComment. The dismiss listeners of the progress dialogs cancel whatever id is stored
	 * here, so a newer request replaces the one that would be cancelled.
	 */
	private int nRequestId = -1;
	/**
	 * Server offset of the next comment page. Load-more adds 10. Each own new comment received by
	 * the receiver adds 1, and each deleted comment subtracts 1, so pages stay aligned with rows
	 * already shown. A failed load restores oldOffset.
	 */
	private int offset = 0;
	/**
	 * Page size sent to the server. The load-more checks compare page sizes against the literal
	 * 10, so both must change together.
	 */
	private int limit = 10;
	private CommentAdapter adapter;

	DisplayImageOptions options;
	private WorldMoodInfo mWorldMoodInfo;
	private TitleBarView titleBar;
	private TextView tv_user_name, tv_publish_date, tv_mood_content,
			tv_location;
	private EmojiView mEmojiView;
	/**
	 * Participants shown as avatars in the header grid. releaseGridview keeps at most five entries
	 * when adding and puts the newest first. joinType 1 marks a commenter and 2 a liker.
	 */
	private List<JoinUserInfo> JoinUserInfo = new ArrayList<JoinUserInfo>();
	private ImageView iv_user_head, iv_support_icon, iv_comment_icon,
			iv_mood_open_level, iv_support_count_icon;
	private LinearLayout No_message, anima, ll_mood_comfort, ll_mood_love,
			ll_mood_comment;
	private ImageView iv_load;
	private Button reload;
	private ReFreshDataReceiver mReFreshDataReceiver;
	private ImageButton ib_emotion, ib_sendMessage;
	private EditText et_comment_content;
	private TextView tv_support_num, tv_comment_num, tv_mood_open_level,
			tv_mood_comment_tip;
	private GridView mGridView;
	private ScollListView lv_mood_comment;
	private Context mContext;
	private QQAuthHandler mQQAuthHandler;
	private SinaAuthHandler mSinaAuthHandler;
	/**
	 * True while a QQ or Sina authorization started here is in progress. Auth and bind callbacks
	 * do nothing once the flag is cleared, which happens when their progress dialog is dismissed.
	 */
	private boolean bQQAuthing = false;
	private boolean bSinaAuthing = false;
	/**
	 * Current user's bound third-party accounts, picked by type in getData (1 Sina, 2 QQ) and
	 * replaced after a successful bind.
	 */
	private ThirdPartAccount accountSina = null;
	private ThirdPartAccount accountQQ = null;
	private AnimationDrawable animationDrawable;
	/**
	 * Set to true only after this screen's own comment post succeeds. The receiver then inserts
	 * the broadcast comment into the list once and resets the flag, so comments broadcast by other
	 * screens do not add rows here.
	 */
	private boolean OnCurrentActivity = false;
	private boolean isShowPop = false;
	/**
	 * Reply target fields. The PHOTO_COMMENT_REPLY message fills them, and the send button uses
	 * them once when isReply is true.
	 */
	private int referId;
	private long eventId;
	private String receivedName;
	private int receivedId;
	private boolean isReply = false;
	/**
	 * Request id of the pending delete, kept so the progress dialog's cancel listener can cancel
	 * it.
	 */
	private int deleteMoodRequestId = -1;
	/**
	 * Message codes handled in handler. This file itself only sends DELETE_ID_FAIL; the others
	 * come from holders of the handler, such as the CommentAdapter it is passed to.
	 */
	private static final int PHOTO_COMMENT_REPLY = 0;
	private static final int DELETE_COMMENT = 1;
	private static final int CLICK_BLANK = 8;
	private static final int DELETE_ID_FAIL = 9;
	private View other_foot;
	private RelativeLayout Rl_mood_comment_head_bg;
	/**
	 * Offset value before the last load-more step, restored if that page fails to load.
	 */
	private int oldOffset;
	private DisplayMetrics dm;
	private View noDataView;
	private View headView;
	private List<CommentInfo> tempList;
	private JoinUserAdapter joinUserAdpter;
	/**
	 * Pulse animation played on the like icons whenever the like state is toggled.
	 */
	private ScaleAnimation mAnimation;
	private View comment_view;

	/**
	 * Order matters here. getParams_2 must run before getData, which reads bundle and type.
	 * initView must run before getData because the network callbacks started there write into the
	 * views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_comment_list_layout);
		mContext = this;
		getParams_2();
		initView();
		getData();
	}

	/**
	 * Pairs with the registerReceiver call in getData; the null check covers a destroy that
	 * happens before getData has registered it.
	 */
	protected void onDestroy() {

		if (mReFreshDataReceiver != null) {
			unregisterReceiver(mReFreshDataReceiver);
		}
		super.onDestroy();
	}

	@SuppressLint("InlinedApi")
	public void getParams_2() { // 获取上一个Activity传递过来的值
		bundle = getIntent().getExtras();
		type = bundle.getInt("mark");

	}

	private Bundle bundle;
	private long moodId;

	@SuppressLint("InflateParams")
	public void initView() {
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.mood_comment_listview_head, null);
		noDataView = LayoutInflater.from(mContext).inflate(
				R.layout.comment_no_data_layout, null);
		tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);
		tv_publish_date = (TextView) headView
				.findViewById(R.id.tv_mood_publish_date);
		tv_mood_content = (TextView) headView
				.findViewById(R.id.tv_mood_content);
		tv_location = (TextView) headView.findViewById(R.id.tv_location);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_default_bg)
				.showImageForEmptyUri(R.drawable.image_loading_default_bg)
				.showImageOnFail(R.drawable.image_loading_default_bg)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		iv_user_head = (ImageView) headView.findViewById(R.id.iv_user_head);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.iconShow(true, true);
		titleBar.setRightIcon(true, "", false, 0);
		Rl_mood_comment_head_bg = (RelativeLayout) headView
				.findViewById(R.id.mood_comment_head_bg);
		ll_mood_love = (LinearLayout) findViewById(R.id.ll_mood_love);
		ll_mood_comment = (LinearLayout) findViewById(R.id.ll_mood_comment);
		iv_support_count_icon = (ImageView) findViewById(R.id.iv_mood_comment_icon);
		tv_mood_comment_tip = (TextView) findViewById(R.id.tv_mood_comment_tip);
		ll_mood_comfort = (LinearLayout) headView
				.findViewById(R.id.mood_comment_ll_comfort);
		other_foot = findViewById(R.id.other_foot);
		comment_view = findViewById(R.id.mySelf_foot);
		ib_emotion = (ImageButton) findViewById(R.id.topic_comment_emotion);
		ib_sendMessage = (ImageButton) findViewById(R.id.topic_comment_top_sendbtn);
		et_comment_content = (EditText) findViewById(R.id.topic_comment_bottom_msget);
		mEmojiView = (EmojiView) findViewById(R.id.emoji_view);

		iv_support_icon = (ImageView) headView
				.findViewById(R.id.iv_mood_support_icon);
		tv_support_num = (TextView) headView
				.findViewById(R.id.tv_mood_support_num);
		iv_comment_icon = (ImageView) headView
				.findViewById(R.id.iv_mood_comment_icon);
		tv_comment_num = (TextView) headView
				.findViewById(R.id.tv_mood_comment_num);
		iv_mood_open_level = (ImageView) headView
				.findViewById(R.id.mood_comment_open_level_icon);
		tv_mood_open_level = (TextView) headView
				.findViewById(R.id.mood_comment_open_level);
		mGridView = (GridView) headView
				.findViewById(R.id.mood_comment_join_users);
		lv_mood_comment = (ScollListView) findViewById(R.id.lv_mood_comment);

		// The list starts with its footer hidden and no adapter. getMoodCommentList installs the
		// adapter when the first page arrives.
		lv_mood_comment.setFootShow(false);
		lv_mood_comment.addHeaderView(headView);

		lv_mood_comment.setAdapter(null);

		// 点赞图标的缩放动画
		mAnimation = new ScaleAnimation(1.0f, 1.6f, 1.0f, 1.6f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// With tension 1.8 the icon first dips below its size before growing to 1.6 times around
		// its centre over 500 ms. REVERSE with one repeat then shrinks it back, so a full pulse
		// lasts one second.
		AnticipateInterpolator mOvershootInterpolator = new AnticipateInterpolator(
				1.8f);
		mAnimation.setInterpolator(mOvershootInterpolator);
		mAnimation.setRepeatCount(1);
		mAnimation.setDuration(500);
		mAnimation.setRepeatMode(Animation.REVERSE);

		anima = (LinearLayout) findViewById(R.id.mood_comment_list_head_yuan);
		No_message = (LinearLayout) findViewById(R.id.mood_comment_no_result);
		iv_load = (ImageView) findViewById(R.id.mood_comment_iv_load);
		reload = (Button) findViewById(R.id.mood_comment_reload);

		// The frame animation is started through post, so it starts after the view is attached;
		// starting an AnimationDrawable directly during onCreate does not animate.
		animationDrawable = (AnimationDrawable) iv_load.getBackground();
		iv_load.post(new Runnable() {

			@Override
			public void run() {
				animationDrawable.start();
			}
		});
		setListener();
	}

	/**
	 * Sets up the emoji panel, registers the receiver, loads bound accounts, starts fetching the
	 * mood according to type, and reads the cached location for later sharing.
	 */
	public void getData() {

		ArrayList<EmojiInfo> list = new ArrayList<EmojiInfo>();
		EmojiInfo faceEmojiInfo = new EmojiInfo();
		// Face emoji page laid out as 7 columns by 3 lines; emoji type 1 is the only type
		// getEmojiContext accepts.
		faceEmojiInfo.setEmojiColumns(7);
		faceEmojiInfo.setEmojiData(ApplicationData.emojiData);
		faceEmojiInfo.setEmojiLines(3);
		faceEmojiInfo.setEmojiType(1);
		faceEmojiInfo.setTabIconId(R.drawable.emoji_icon);
		list.add(faceEmojiInfo);
		mEmojiView.setEmojiData(list);
		mEmojiView.setListener(this);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Three actions are handled. "refresh.data" is a new comment, "refresh_single_mood" is a
		// privacy change, and "request.timeline" is a like or comment change. Passing
		// BROADCAST_PERMISSION limits delivery to senders that hold that permission.
		mReFreshDataReceiver = new ReFreshDataReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ho.in.mi.refresh.data");
		intentFilter.addAction("com.ho.in.mi.mood.refresh_single_mood");
		intentFilter.addAction("com.ho.in.mi.request.timeline");
		registerReceiver(mReFreshDataReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);

		// If several accounts of one type are bound, the last one in the list wins.
		if (CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts() != null
				&& CurrentUserInfo.getInstance().getUserInfo()
						.getThirdPartAccounts().size() > 0) {
			for (ThirdPartAccount tempAccount : CurrentUserInfo.getInstance()
					.getUserInfo().getThirdPartAccounts()) {
				if (tempAccount.getType() == 1) {
					accountSina = tempAccount;
				}
				if (tempAccount.getType() == 2) {
					accountQQ = tempAccount;
				}
			}
		}
		// Types 1 and 2 take the same path: the passed WorldMoodInfo only supplies the event id,
		// and the full mood is fetched again. Any other type starts no request, so the loading
		// animation keeps running.
		if (type == 0) {
			moodId = bundle.getLong("moodID");
			getMoodData(moodId);
		} else if (type == 1) {
			mWorldMoodInfo = (WorldMoodInfo) getIntent().getSerializableExtra(
					"timeMoodBean");
			moodId = mWorldMoodInfo.getEventId();
			getMoodData(moodId);
		} else if (type == 2) {
			mWorldMoodInfo = (WorldMoodInfo) getIntent().getSerializableExtra(
					"timeMoodBean");
			moodId = mWorldMoodInfo.getEventId();
			getMoodData(moodId);

		}

		// Latitude and longitude are read here only for the Sina share, which sends them with the
		// status update.
		getLocation();
	}

	/**
	 * Fills the header from the fetched mood, then requests the first comment page at the current
	 * offset. For the owner the title button opens settings and the privacy row is shown. For
	 * anyone else it opens a report dialog and the privacy row is hidden.
	 */
	public void initData(final WorldMoodInfo worldMoodInfo,
			boolean isfirstLoad) {
		if (worldMoodInfo.getUserId() != CurrentUserInfo.getInstance()
				.getUserInfo().getUserId()) {
			titleBar.setTitle("心情评论", "", false, "举报");
			iv_mood_open_level.setVisibility(View.GONE);
			tv_mood_open_level.setVisibility(View.GONE);
		} else {
			titleBar.setTitle("心情评论", "", false, "设置");
			ll_mood_comfort.setVisibility(View.GONE);
			iv_mood_open_level.setVisibility(View.VISIBLE);
			tv_mood_open_level.setVisibility(View.VISIBLE);
			// Visibility 1 is shown as open to all, 2 as friends only, and any other value as
			// private.
			if (worldMoodInfo.getVisibility() == 1) {
				iv_mood_open_level
						.setImageResource(R.drawable.time_line_open_to_all_icon);
				tv_mood_open_level.setText(R.string.open_to_all);
			} else if (worldMoodInfo.getVisibility() == 2) {
				iv_mood_open_level
						.setImageResource(R.drawable.time_line_open_to_friends_icon);
				tv_mood_open_level.setText(R.string.open_to_friend);
			} else {
				iv_mood_open_level
						.setImageResource(R.drawable.time_line_open_to_myself_icon);
				tv_mood_open_level.setText(R.string.open_to_myself);
			}
		}
		// The tip text next to the like button depends on the category that
		// UtilComm.getMoodClassify returns for the mood id: 1, 2, or anything else.
		int tempId = UtilComm.getMoodClassify(0, worldMoodInfo.getMoodId());
		if (tempId == 1) {
			tv_mood_comment_tip.setText("要加油哦");
		} else if (tempId == 2) {
			tv_mood_comment_tip.setText("要开心哦");
		} else {
			tv_mood_comment_tip.setText("我也一样");
		}

		// The local click record selects the filled or the outlined like icon. In the filled
		// branch a server count of 0 is displayed as "1"; in the other branch it is displayed as
		// "0".
		if (ClickInfoDao.getInstance().findUserInfo(
				CurrentUserInfo.getInstance().getUserInfo().getUserId(),
				worldMoodInfo.getEventId()) != 10000) {
			iv_support_count_icon.setBackgroundResource(UtilComm
					.getMoodCategoryIcon(worldMoodInfo.getMoodId(), true));
			iv_support_icon.setBackgroundResource(UtilComm
					.getMoodCategoryIcon(worldMoodInfo.getMoodId(), true));
			tv_support_num.setText("" + (worldMoodInfo.getSupportCount() == 0 ? "1"
					: worldMoodInfo.getSupportCount()));
		} else {
			iv_support_count_icon.setBackgroundResource(UtilComm
					.getMoodCategoryIcon(worldMoodInfo.getMoodId(), false));
			iv_support_icon.setBackgroundResource(UtilComm
					.getMoodCategoryIcon(worldMoodInfo.getMoodId(), false));
			tv_support_num.setText("" + (worldMoodInfo.getSupportCount() == 0 ? "0"
					: worldMoodInfo.getSupportCount()));
		}
		tv_comment_num.setText(""
				+ String.valueOf(worldMoodInfo.getNumOfComment()));

		// A mood without participants gets an empty list, so the size, the grid width and the
		// adapter below still work.
		JoinUserInfo = worldMoodInfo.getJoinUser();
		if (JoinUserInfo == null) {
			JoinUserInfo = new ArrayList<JoinUserInfo>();
		}

		// Grid width is fixed from the item count, so it is recomputed whenever the participant
		// list changes.
		setGridViewParams(JoinUserInfo.size(), mGridView);
		joinUserAdpter = new JoinUserAdapter(mContext, JoinUserInfo, 1,
				worldMoodInfo.getMoodId());
		mGridView.setAdapter(joinUserAdpter);
		noDataView.findViewById(R.id.comment_no_data).setVisibility(
				View.VISIBLE);

		imageLoader.displayImage(worldMoodInfo.getUserHeadUrl(), iv_user_head,
				options, listener);
		if (worldMoodInfo.getUserId() == CurrentUserInfo.getInstance()
				.getUserInfo().getUserId()) {
			tv_user_name.setText("我");
		} else {
			tv_user_name.setText(worldMoodInfo.getUserName());
		}
		// Callers pass mWorldMoodInfo itself, so reading the date and mood id from the field or
		// from the parameter gives the same values.
		tv_publish_date.setText(UtilComm.formatDate(""
				+ String.valueOf(mWorldMoodInfo.getCreateAt()), "yyyy-MM-dd HH:mm"));
		if (TextUtils.isEmpty(worldMoodInfo.getContent())) {
			tv_mood_content.setTextColor(getResources().getColor(
					R.color.session_setting_line_color));
			tv_mood_content.setText(UtilComm
					.getDefaultDescribeForComment(mWorldMoodInfo.getMoodId()));
		} else {
			tv_mood_content.setTextColor(getResources().getColor(
					R.color.mood_content_color));
			// Non-empty content is prefixed with the configured mood name in brackets, for example
			// "[name]text". The plain default description, in a lighter colour, is used when the
			// content is empty.
			tv_mood_content.setText("["
					+ MoodConfigInfoDao.getInstance()
							.find(mWorldMoodInfo.getMoodId() + "").getName()
					+ "]" + worldMoodInfo.getContent());
		}

		// INVISIBLE rather than GONE keeps the header layout the same whether or not an address
		// exists.
		if (TextUtils.isEmpty(worldMoodInfo.getPublishingAddress())) {
			tv_location.setVisibility(View.INVISIBLE);
		} else {
			tv_location.setText(worldMoodInfo.getPublishingAddress());
		}
		getMoodCommentList(worldMoodInfo.getEventId(), offset, limit,
				isfirstLoad);
	}

	private void setListener() {
		ll_mood_love.setOnClickListener(this);
		ll_mood_comment.setOnClickListener(this);
		ll_mood_comfort.setOnClickListener(this);
		iv_user_head.setOnClickListener(this);
		iv_support_icon.setOnClickListener(this);
		iv_comment_icon.setOnClickListener(this);
		ib_emotion.setOnClickListener(this);
		ib_sendMessage.setOnClickListener(this);
		et_comment_content.setOnClickListener(this);
		et_comment_content.setFocusable(true);
		// Load-more advances one page. For example, offset 0 becomes 10 and the request returns
		// comments 10 to 19. The previous value is kept in oldOffset for the failure path.
		lv_mood_comment
				.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {

					@Override
					public void onLoading() {
						oldOffset = offset;
						offset = offset + 10;
						getMoodCommentList(mWorldMoodInfo.getEventId(), offset,
								limit, false);
					}
				});
		// Returning false leaves the normal touch handling, such as focus and cursor placement, to
		// the EditText.
		et_comment_content.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
		// A view holds one click listener, so this one replaces the activity listener set a few
		// lines above. Tapping the text box closes the emoji panel.
		et_comment_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mEmojiView.getVisibility() == View.VISIBLE) {
					mEmojiView.setVisibility(View.GONE);
				}
			}
		});
		// Enforces the 70-character limit by rolling back. beforeTextChanged saves the old text,
		// and if the new text is longer than 70 it is restored and a toast is shown. For example,
		// typing the 71st character puts the 70-character text back. Restoring text fires the
		// watcher again, but with at most 70 characters, so it does not loop.
		et_comment_content.addTextChangedListener(new TextWatcher() {
			private String comment_content = "";

			@Override
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (s.toString().length() > 70) {
							et_comment_content.setText(comment_content
									.toString());
							UtilComm.showToast(mContext, "单条评论字数最多为70个字符",
									false);
						}
					}
				});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				comment_content = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		titleBar.setLeftViewListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MoodCommentListActivity.this.finish();
				UtilComm.hideSoftInput(MoodCommentListActivity.this);

			}
		});
		// Owners get the settings sheet. Other users get the report dialog with report type 7,
		// unless CommonInfoDao already holds a report record for this event and user, in which
		// case a toast says the report was already made.
		titleBar.setRightViewListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWorldMoodInfo.getUserId() == CurrentUserInfo
						.getInstance().getUserInfo().getUserId()) {
					settingDialog();
				} else {
					boolean b = CommonInfoDao.getInstance().find(
							mWorldMoodInfo.getEventId() + "", "yes",
							"7",
							CurrentUserInfo.getInstance().getUserInfo()
									.getUserId());
					if (b) {
						UtilComm.showToast(mContext, "您已举报过了，管理员会即时认真审查的，请放心等待",
								false);
					} else {
						UtilDialog.showReportDialog(mContext, mWorldMoodInfo
								.getUserId(), 7,
								mWorldMoodInfo.getEventId());
					}

				}
			}
		});
		// Retry after a failed first load: it swaps the error panel for the loading animation and
		// asks again with isFirst true, so a second failure shows the error panel again.
		reload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				No_message.setVisibility(View.GONE);
				anima.setVisibility(View.VISIBLE);
				iv_load.post(new Runnable() {

					@Override
					public void run() {
						animationDrawable.start();
					}
				});
				getMoodCommentList(mWorldMoodInfo.getEventId(), offset, limit,
						true);
			}
		});
	}

	/**
	 * Bottom sheet for the owner with delete, privacy, share and cancel items. Privacy is refused
	 * when the mood has no text description.
	 */
	private void settingDialog() {
		ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
		mItems.add(new DialogItem(R.string.delete_the_mood,
				R.layout.custom_bottom_dialog_special) {

			@Override
			public void onClick() {
				deleteMood();
			}
		});
		mItems.add(new DialogItem(R.string.set_privacy,
				R.layout.custom_bottom_dialog_normal) {

			@Override
			public void onClick() {
				if (TextUtils.isEmpty(mWorldMoodInfo.getContent())) {
					UtilComm.showToast(mContext, "您该心情的描述为空，不能设置隐私", false);
				} else {
					setMoodOpenLevel();
				}
			}
		});

		mItems.add(new DialogItem(R.string.share,
				R.layout.custom_bottom_dialog_normal) {

			@Override
			public void onClick() {
				selectShareType();
			}
		});
		mItems.add(new DialogItem(R.string.cancel,
				R.layout.custom_bottom_dialog_cancel));
		UtilDialog.createBottomDialog(mContext, mItems, R.style.CustomDialog);

	}

	/**
	 * Each target shares at once when its account is bound and its token is not marked expired.
	 * Otherwise authorization runs first and, on success, the bind callbacks call syncToWb with
	 * bFromAuth true.
	 */
	private void selectShareType() {
		ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
		mItems.add(new DialogItem(R.string.share_title,
				R.layout.custom_bottom_dialog_title));
		mItems.add(new DialogItem(R.string.share_the_sina,
				R.layout.custom_bottom_dialog_normal) {

			@Override
			public void onClick() {
				if (accountSina != null
						&& !CurrentUserInfo.getInstance().isSinaExpired()) {
					syncToWb(false, 1);
				} else {
					sinaAuthLogin();
				}

			}
		});
		mItems.add(new DialogItem(R.string.share_the_tencent,
				R.layout.custom_bottom_dialog_normal) {

			@Override
			public void onClick() {
				if (accountQQ != null
						&& !CurrentUserInfo.getInstance().isQQExpired()) {
					syncToWb(false, 2);
				} else {
					qqAuthLogin();
				}
			}
		});

		mItems.add(new DialogItem(R.string.cancel,
				R.layout.custom_bottom_dialog_cancel));
		UtilDialog.createBottomDialog(mContext, mItems, R.style.CustomDialog);
	}

	/**
	 * Opens PrivacyActivity with the current visibility settings. When a "refresh_single_mood"
	 * broadcast arrives, the receiver updates the header.
	 */
	private void setMoodOpenLevel() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putLong("id", mWorldMoodInfo.getEventId());
		bundle.putInt("visibility", mWorldMoodInfo.getVisibility());
		bundle.putInt("allowedToApply", mWorldMoodInfo.getAllowedToApply());
		intent.putExtras(bundle);
		intent.setClass(mContext, PrivacyActivity.class);
		startActivity(intent);

	}

	/**
	 * Confirmation dialog for deleting the mood. Confirming shows a cancellable progress dialog
	 * and sends the delete request for the mood's timeline id.
	 */
	private void deleteMood() {
		final CustomDialog dialogdelete = new CustomDialog(mContext);
		View viewDelete = View.inflate(mContext,
				R.layout.dialog_mood_user_layout, null);
		TextView tv_description_dele = (TextView) viewDelete
				.findViewById(R.id.dialog_mood_user_layout_tv_description);
		tv_description_dele.setText(R.string.DeleteMoodPrompt);
		Button b_cancel_delete = (Button) viewDelete
				.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel_delete.setVisibility(View.VISIBLE);
		b_cancel_delete.setText(R.string.cancel);
		b_cancel_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogdelete.cancel();
			}
		});

		Button b_space_delete = (Button) viewDelete
				.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space_delete.setText(R.string.certain);
		b_space_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogdelete.cancel();
				mProgressDialog = new CustomProgressdialog(mContext,
						"提交中，请稍等...", true, true, true);
				mProgressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						HttpRequestManager.cancelRequest(deleteMoodRequestId);
					}
				});
				deleteMoodRequestId = RequestBeanMood.doPostDeleteTheMood(
						mWorldMoodInfo.getTimelineId(), true,
						new ResponseCallBack() {

							@Override
							public void onSuccess(int nTaskId,
									ResponseInfo responseInfo, Object objExtra) {
								mProgressDialog.dismiss();

								long lastModdId = SharedPreferencesHelper
										.getInstance(ApplicationData.getInstance()).getLong("lastModdId", 0L);
								// If the deleted mood was the one cached as the latest
								// ("lastModdId"), the response result is parsed as the new latest
								// mood. Its id and content then replace the cached values in
								// preferences, in the current user info and in MoodContentInfoDao.
								if (mWorldMoodInfo.getId().longValue() == lastModdId) {
									TimeLineInfo mMyselfMoodsInfo = DataParseWorldMood
											.parseMoodContent(responseInfo
													.getResult());
									SharedPreferencesHelper
											.getInstance(ApplicationData.getInstance())
											.saveLong("lastModdId",
													mMyselfMoodsInfo
															.getEventId());
									SharedPreferencesHelper
											.getInstance(ApplicationData.getInstance())
											.save("lastMoodContent",
													mMyselfMoodsInfo
															.getContent());
									UserInfo mUserInfo = new UserInfo();
									mUserInfo.setUserId(CurrentUserInfo
											.getInstance().getUserInfo()
											.getUserId());
									mUserInfo.setMoodId(0);
									CurrentUserInfo
											.getInstance()
											.getUserInfo()
											.setMoodContent(
													mMyselfMoodsInfo
															.getContent());
									MoodContentInfoDao.getInstance().save(
											mUserInfo,
											mMyselfMoodsInfo.getContent());
								}
								// The mood is also removed from the personal mood cache. Other
								// screens learn of the deletion from the broadcast, which carries
								// the timeline id under "MoodId". This screen then closes.
								MyselfMoodsCacheInfoDao.getInstance().delete(
										CurrentUserInfo.getInstance()
												.getUserInfo().getUserId(),
										mWorldMoodInfo.getId());
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putLong("MoodId",
										mWorldMoodInfo.getTimelineId());
								intent.putExtras(bundle);
								intent.setAction("com.ho.in.mi.mood.refresh_after_delete_mood");
								sendBroadcast(intent);
								MoodCommentListActivity.this.finish();
							}

							@Override
							public void onFailed(int nTaskId,
									ResponseInfo responseInfo, Object objExtra) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								Message msg = new Message();
								// Status 400021 gets its own message and every other failure gets
								// a generic retry message. The toast is shown through the Handler
								// rather than directly from the callback.
								if (responseInfo.getStatus() == 400021) {
									msg.obj = "最后一条不能够删除喔！";
								} else {
									msg.obj = "删除心情失败，请重试！";
								}

								msg.what = DELETE_ID_FAIL;
								handler.sendMessage(msg);
							}

							@Override
							public void onCanceled(int nTaskId) {

							}
						});
			}
		});
		dialogdelete.setView(viewDelete);
		dialogdelete.show();
	}

	/**
	 * Requests one page of comments. On success it appends the page to commentList and sets the
	 * load-more state. On failure the first load shows the error panel and later loads show a
	 * retry footer. The result is applied on the UI thread.
	 */
	public void getMoodCommentList(long eventId, int mOffset,
			int limit, final boolean isFirst) {
		nRequestId = RequestBeanMood.doGetMoodCommentList(
				eventId, mOffset, limit, true, new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The owner gets the input bar (other_foot) right away. Other
								// users see comment_view until they tap the comment button or
								// reply to a row.
								if (mWorldMoodInfo.getUserId() != CurrentUserInfo
										.getInstance().getUserInfo().getUserId()) {
									other_foot.setVisibility(View.GONE);
									comment_view.setVisibility(View.VISIBLE);
								} else {
									other_foot.setVisibility(View.VISIBLE);
									comment_view.setVisibility(View.GONE);
								}
								lv_mood_comment.setVisibility(View.VISIBLE);
								anima.setVisibility(View.GONE);
								No_message.setVisibility(View.GONE);
								tempList = DataParseWorldMood
										.getMoodCommentList(responseInfo
												.getResult());
								// An empty commentList marks the first page. If that page is
								// empty, the no-data footer is added. Otherwise the footer is
								// removed, load-more is shown, and the adapter is built once with
								// the Handler so rows can post reply and delete messages.
								if (commentList.size() == 0) {

									commentList.addAll(tempList);
									Rl_mood_comment_head_bg
											.setBackgroundResource(R.drawable.login_ed_bg);

									if (tempList.size() == 0) {
										lv_mood_comment.addFooterView(noDataView);

									} else {
										Rl_mood_comment_head_bg
												.setBackgroundResource(R.drawable.topic_comment_up_bg);
										lv_mood_comment.removeFooterView(noDataView);
										lv_mood_comment.setFootShow(true);
										// 显示更多，停止更多
										if (tempList.size() == 10) {
											// A full page of 10 suggests more may exist, so
											// load-more stays enabled. A shorter page, say 7,
											// turns it off.
											lv_mood_comment.stopLoadMore(true, "");
										} else {
											lv_mood_comment.stopLoadMore(false, "");
										}
									}
									adapter = new CommentAdapter(mContext,
											commentList, handler, 1,
											mWorldMoodInfo.getUserId());
									lv_mood_comment.setAdapter(adapter);
								} else {
									// Later pages are appended to the same list, and the existing
									// adapter is notified instead of being rebuilt.
									commentList.addAll(tempList);
									if (tempList.size() == 10) {
										lv_mood_comment.stopLoadMore(true, "");
									} else {
										lv_mood_comment.stopLoadMore(false, "");
									}
									adapter.notifyDataSetChanged();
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
								if (isFirst) {
									No_message.setVisibility(View.VISIBLE);
									anima.setVisibility(View.GONE);
									lv_mood_comment.setVisibility(View.GONE);
								} else {
									lv_mood_comment.stopLoadMore(true, "加载失败,点击重试");
								}
								// Both failure branches roll the offset back. For example, a
								// failed load at offset 20 returns offset to 10, so the next
								// attempt asks for the same page.
								offset = oldOffset;
							}
						});

					}

					@Override
					public void onCanceled(int nTaskId) {

					}

				});
	}

	/**
	 * Dispatches clicks from the header and footer widgets registered in setListener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mood_love:
		case R.id.iv_mood_support_icon:
			// 发送赞
			if (mWorldMoodInfo.getUserId() != CurrentUserInfo.getInstance()
					.getUserInfo().getUserId()) {
				// Likes are toggled only by non-owners. check returning true means a local like
				// record exists. In that case the record is removed and response gets isRequest
				// true (unlike); otherwise a record is saved and response gets false (like).
				boolean isRequest = ClickInfoDao.getInstance().check(
						mWorldMoodInfo.getEventId(),
						CurrentUserInfo.getInstance().getUserInfo()
								.getUserId());

				UtilComm.log("-------isRequest   =" + isRequest);
				UtilComm.log("-------isRequest mWorldMoodInfo.getEventId()   ="
						+ mWorldMoodInfo.getEventId());
				if (isRequest) {
					ClickInfoDao.getInstance()
							.delelteAllById(
									CurrentUserInfo.getInstance().getUserInfo()
											.getUserId(),
									mWorldMoodInfo.getEventId());

					response(mWorldMoodInfo.getId(), isRequest);
				} else {
					ClickInfoDao.getInstance()
							.save(CurrentUserInfo.getInstance().getUserInfo()
									.getUserId(),
									mWorldMoodInfo.getEventId(), 0);
					response(mWorldMoodInfo.getId(), isRequest);
				}
			}
			break;
		case R.id.iv_mood_comment_icon:
		case R.id.ll_mood_comment:
			// 回复
			et_comment_content.requestFocus();
			// Opens the input bar with the keyboard and hides the emoji panel, so the two never
			// show together.
			UtilComm.showSoftInput(MoodCommentListActivity.this);
			other_foot.setVisibility(View.VISIBLE);
			comment_view.setVisibility(View.GONE);
			mEmojiView.setVisibility(View.GONE);
			break;
		case R.id.topic_comment_emotion:
			// Showing the emoji panel hides the soft keyboard; a panel that is already visible
			// stays visible.
			if (mEmojiView.getVisibility() == View.GONE) {
				et_comment_content.requestFocus();
				mEmojiView.setVisibility(View.VISIBLE);
				UtilComm.hideSoftInput(MoodCommentListActivity.this);
			} else {
				mEmojiView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.topic_comment_top_sendbtn:
			// Sending a reply clears isReply first, so the next send falls back to a top-level
			// comment. A top-level comment uses referId 0 and names the mood owner as receiver.
			if (!TextUtils.isEmpty(et_comment_content.getText().toString())) {
				// The text must be non-empty and also pass UtilComm.isNotOnlyLineFeeds. Either failure
				// gives the same prompt.
				if (UtilComm.isNotOnlyLineFeeds(et_comment_content.getText()
						.toString())) {
					// 去向心情评论回复
					if (isReply) {
						isReply = false;
						publishComment(et_comment_content.getText().toString(),
								referId, eventId, receivedName, receivedId);
					} else {
						publishComment(et_comment_content.getText().toString(),
								0, mWorldMoodInfo.getEventId(),
								mWorldMoodInfo.getUserName(),
								mWorldMoodInfo.getUserId());
					}
				} else {
					UtilComm.showToast(mContext, "写点东西吧！", false);
				}
			} else {
				UtilComm.showToast(mContext, "写点东西吧！", false);
			}
			break;
		case R.id.iv_user_head: // 点击头像
			// Only another user's avatar opens their timeline; Gender is always passed as 0.
			if (mWorldMoodInfo.getUserId() != CurrentUserInfo.getInstance()
					.getUserInfo().getUserId()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("UserId", mWorldMoodInfo.getUserId());
				bundle.putString("NickName", mWorldMoodInfo.getUserName());
				bundle.putString("HeadPortraitUrl",
						mWorldMoodInfo.getUserHeadUrl());
				bundle.putInt("Gender", 0);
				intent.putExtras(bundle);
				intent.setClass(mContext, TimeLineOfOthersActivity.class);
				mContext.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back first closes an open emoji panel; only when the panel is hidden does it finish the
	 * screen. The key is consumed in both cases.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mEmojiView.getVisibility() == View.GONE) {
				MoodCommentListActivity.this.finish();
			} else {
				mEmojiView.setVisibility(View.GONE);
				mEmojiView.setVisibility(View.GONE);
			}
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	/**
	 * Posts the mood as a broadcast. On success a "mood" record is saved in CommonInfoDao. On
	 * failure, status 310000 shows the no-network dialog and any other status offers a retry
	 * dialog that calls this method again. Dismissing the progress dialog cancels nRequestId.
	 */
	public void MoodBroadcast(final long moodId) {
		pd = new CustomProgressdialog(mContext, "提交中，请稍等...", true, true, true);
		pd.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanMood.doPostBroadcastMood(moodId, true,
				new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								CommonInfoDao.getInstance().save(
										moodId + "",
										"yes",
										"mood",
										CurrentUserInfo.getInstance()
												.getUserInfo().getUserId());
								UtilComm.showToast(mContext, "心情已经漂向大海",
										false);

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
									UtilDialog
											.showNoNetWorkDialog(MoodCommentListActivity.this);
								} else {
									final CustomDialog dialog = new CustomDialog(
											mContext);
									View view = View
											.inflate(
													mContext,
													R.layout.dialog_mood_user_layout,
													null);
									TextView tv_description = (TextView) view
											.findViewById(R.id.dialog_mood_user_layout_tv_description);
									tv_description.setText("漂向大海失败了,重试?");
									final Button b_cancel = (Button) view
											.findViewById(R.id.dialog_mood_user_layout_b_cancel);
									b_cancel.setVisibility(View.VISIBLE);
									b_cancel.setText("取消");
									b_cancel.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.cancel();
										}
									});
									Button b_space = (Button) view
											.findViewById(R.id.dialog_mood_user_layout_b_space);
									b_space.setText("重试");
									b_space.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.cancel();
											MoodBroadcast(moodId);
										}
									});
									dialog.setView(view);
									dialog.show();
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
	 * Applies a like or unlike locally and tells other screens. isRequest true means unlike. The
	 * count moves by one, for example from 3 to 4 on a like. The icons are swapped and pulsed, and
	 * the user is added to or removed from the participant grid as a liker.
	 */
	public void response(long id, boolean isRequest) {
		Intent intent = new Intent("com.ho.in.mi.mood.refresh.supportdata");
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putLong("eventId", id);
		bundle.putBoolean("isRequest", isRequest);
		intent.putExtras(bundle);
		sendBroadcast(intent);

		// The same bundle and intent are reused, so the second broadcast also carries the
		// supportdata keys. IsAdd is the inverse of isRequest. This screen's receiver ignores it
		// because IsComments is false.
		bundle.putLong("EventID", mWorldMoodInfo.getEventId());
		bundle.putBoolean("IsComments", false);
		bundle.putBoolean("IsAdd", !isRequest);
		bundle.putInt("UserID", mWorldMoodInfo.getUserId());
		intent.putExtras(bundle);
		intent.setAction("com.ho.in.mi.request.timeline");
		sendBroadcast(intent);
		if (!isRequest) {
			mWorldMoodInfo
					.setSupportCount(mWorldMoodInfo.getSupportCount() + 1);
		} else {
			mWorldMoodInfo
					.setSupportCount(mWorldMoodInfo.getSupportCount() - 1);
		}

		releaseGridview(!isRequest, false);
		iv_support_count_icon.setBackgroundResource(UtilComm
				.getMoodCategoryIcon(mWorldMoodInfo.getMoodId(), !isRequest));
		iv_support_count_icon.startAnimation(mAnimation);
		iv_support_icon.setBackgroundResource(UtilComm.getMoodCategoryIcon(
				mWorldMoodInfo.getMoodId(), !isRequest ? true : false));
		iv_support_icon.startAnimation(mAnimation);
		tv_support_num.setText("" + (mWorldMoodInfo.getSupportCount() == 0 ? "0"
				: mWorldMoodInfo.getSupportCount()));

		// The server call runs on a plain thread with no callback. The local count and icons have
		// already changed, and nothing here reverts them if the call fails.
		new Thread() {
			@Override
			public void run() {
				if (!isRequest) {
					RequestBeanMood.doPostresponse(
							mWorldMoodInfo.getEventId(), true, null);
				} else {
					RequestBeanMood.doPostCancelresponse(
							mWorldMoodInfo.getEventId(), true, null);
				}
			}
		}.start();

	}

	/**
	 * Fetches the full mood and replaces mWorldMoodInfo with the server copy before initData runs.
	 * A blocked mood (block not 0) or a failed request shows a toast and closes the screen.
	 */
	public void getMoodData(long id) {
		RequestBeanMood.doGetMoodInfo(id, true, new ResponseCallBack() {

			@Override
			public void onSuccess(int nTaskId,
					final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mWorldMoodInfo = DataParseWorldMood
								.getMoodInfo(responseInfo.getResult());
						if (mWorldMoodInfo.getBlock() == 0) {
							initData(mWorldMoodInfo, true);
						} else {
							UtilComm.showToast(mContext, "此心情已经被屏蔽", false);
							finish();
						}
					}
				});
			}

			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo,
					Object objExtra) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						UtilComm.showToast(mContext, "加载失败,请稍后重试", false);
						finish();
					}
				});

			}

			@Override
			public void onCanceled(int nTaskId) {

			}
		});
	}

	/**
	 * Forwards auth results to whichever handler started an authorization, so the Sina and QQ SDKs
	 * can finish their login flow.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSinaAuthHandler != null) {
			mSinaAuthHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (mQQAuthHandler != null) {
			mQQAuthHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A new QQAuthHandler is made for each attempt. onProcess creates the progress dialog whose
	 * dismissal clears bQQAuthing. On success the server is asked who owns this QQ uid through
	 * getUserBindInfoCallBack.
	 */
	private void qqAuthLogin() {
		bQQAuthing = true;
		mQQAuthHandler = new QQAuthHandler(this);
		mQQAuthHandler.startAuth(new AuthCallback() {
			public void onSuccess(String strSuccessInfo) {
				if (bQQAuthing) {
					RequestBeanThirdPart.doGetThirdPartBindInfo(
							ThirdPartAccountInfo.getInstance().getAuthType(),
							ThirdPartAccountInfo.getInstance().getUid(), true,
							getUserBindInfoCallBack);
				}
			}

			public void onFail(final String strFailInfo) {
				if (bQQAuthing) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing()) {
								if (pd != null) {
									pd.dismiss();
								}
								Toast.makeText(MoodCommentListActivity.this,
										strFailInfo, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}

			public void onProcess(String strProcessInfo) {
				if (bQQAuthing) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing()) {
								pd = new CustomProgressdialog(
										MoodCommentListActivity.this,
										(accountQQ != null) ? "二次绑定..." : "绑定账号...",
										true, true, true);
								pd.setOnDismissListener(new OnDismissListener() {

									public void onDismiss(
											DialogInterface dialog) {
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

	private void sinaAuthLogin() {
		bSinaAuthing = true;
		// The Sina handler is created once and reused across attempts, unlike the QQ one.
		if (mSinaAuthHandler == null) {
			mSinaAuthHandler = new SinaAuthHandler(MoodCommentListActivity.this);
		}
		mSinaAuthHandler.startAuth(new AuthCallback() {
			public void onSuccess(String strSuccessInfo) {
				if (bSinaAuthing) {
					RequestBeanThirdPart.doGetThirdPartBindInfo(
							ThirdPartAccountInfo.getInstance().getAuthType(),
							ThirdPartAccountInfo.getInstance().getUid(), true,
							getUserBindInfoCallBack);
				}
			}

			public void onProcess(String strProcessInfo) {
				if (bSinaAuthing) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing()) {
								pd = new CustomProgressdialog(
										MoodCommentListActivity.this,
										(accountSina != null) ? "二次绑定..."
												: "绑定账号...", true, true, true);
								pd.setOnDismissListener(new OnDismissListener() {

									public void onDismiss(
											DialogInterface dialog) {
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
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing()) {
								if (pd != null) {
									pd.dismiss();
								}
								UtilComm.log(strFailInfo);
								Toast.makeText(MoodCommentListActivity.this,
										strFailInfo, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}

			}
		});
	}

	/**
	 * Handles the server's answer about the third-party account. If the answer has a nickname and
	 * password, the account is already registered, and it is bound here only when that nickname
	 * matches the current user's. A failed lookup falls through to bindInner or to an error toast.
	 */
	private ResponseCallBack getUserBindInfoCallBack = new ResponseCallBack() {

		public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
				Object objExtra) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (bSinaAuthing || bQQAuthing) {
						BindUserInfo bindUserInfo = DataParseThirdPart
								.parseBindInfo(responseInfo.getResult());
						// The server copy of the token is updated, and the third-party account is
						// followed if it is not yet followed.
						if (bindUserInfo != null
								&& !TextUtils.isEmpty(bindUserInfo
										.getNickName())
								&& !TextUtils.isEmpty(bindUserInfo.getPasswd())) {
							RequestBeanThirdPart.doUpdateAccountInfo(
									ThirdPartAccountInfo.getInstance()
											.getAuthType(),
									ThirdPartAccountInfo.getInstance().getUid(),
									ThirdPartAccountInfo.getInstance()
											.getName(),
									ThirdPartAccountInfo.getInstance()
											.getAccessToken(), true, null);
							if (!bindUserInfo.isFollowed()) {
								// 去关注第三方
								CommAuthHandler
										.followThirdPart(
												ThirdPartAccountInfo
														.getInstance()
														.getAuthType(),
												ThirdPartAccountInfo
														.getInstance()
														.getUid());
							}
							UserInfo userInfo = CurrentUserInfo.getInstance()
									.getUserInfo();
							// Nicknames are compared case-insensitively. A match adds the account
							// to the current user, clears the expired flag and shares at once,
							// with the progress dialog text changed to "sharing".
							if (bindUserInfo.getNickName().equalsIgnoreCase(
									userInfo.getNickName())) {
								ThirdPartAccount info = new ThirdPartAccount();
								info.setType(ThirdPartAccountInfo.getInstance()
										.getAuthType());
								info.setAccountId(ThirdPartAccountInfo
										.getInstance().getUid());
								info.setAccessToken(ThirdPartAccountInfo
										.getInstance().getAccessToken());
								CurrentUserInfo
										.getInstance()
										.getUserInfo()
										.getThirdPartAccounts()
										.add(info);
								if (!isFinishing() && pd != null) {
									pd.setMsg("分享中...");
								}
								// bSinaAuthing is checked first, so Sina wins if both flags happen
								// to be set.
								if (bSinaAuthing) {
									accountSina = info;
									CurrentUserInfo.getInstance().setSinaExpired(false);
									syncToWb(true, 1);
								} else {
									accountQQ = info;
									CurrentUserInfo.getInstance().setQQExpired(false);
									syncToWb(true, 2);
								}
								Toast.makeText(MoodCommentListActivity.this,
										"绑定成功!", Toast.LENGTH_SHORT).show();
							} else {
								if (!isFinishing() && pd != null) {
									pd.dismiss();
								}
								Toast.makeText(MoodCommentListActivity.this,
										"绑定失败,其他账户已经绑定了此第三方账号!",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (!isFinishing() && pd != null) {
								pd.dismiss();
							}
							Toast.makeText(MoodCommentListActivity.this,
									"绑定失败,获取信息出错!", Toast.LENGTH_SHORT).show();
						}
					}
				}

			});

		}

		public void onFailed(int nTaskId, final ResponseInfo responseInfo,
				Object objExtra) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (bSinaAuthing || bQQAuthing) {
						// For status 401009 the bind is refused when an account of that type is
						// already bound under a different uid. Otherwise bindInner binds the new
						// account to the current user.
						if (responseInfo.getStatus() == 401009) {
							if (bSinaAuthing
									&& accountSina != null
									&& !ThirdPartAccountInfo.getInstance()
											.getUid()
											.equalsIgnoreCase(
													accountSina.getAccountId())) {
								if (pd != null)
									pd.dismiss();
								Toast.makeText(MoodCommentListActivity.this,
										"绑定失败,当前登录的账号与先前绑定的账号不符!",
										Toast.LENGTH_SHORT).show();
							} else if (bQQAuthing
									&& accountQQ != null
									&& !ThirdPartAccountInfo.getInstance()
											.getUid()
											.equalsIgnoreCase(
													accountQQ.getAccountId())) {
								if (pd != null)
									pd.dismiss();
								Toast.makeText(MoodCommentListActivity.this,
										"绑定失败,当前登录的账号与先前绑定的账号不符!",
										Toast.LENGTH_SHORT).show();
							} else {
								bindInner();
							}

						} else {
							if (pd != null) {
								pd.dismiss();
							}
							Toast.makeText(MoodCommentListActivity.this,
									"绑定失败,获取信息出错!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		public void onCanceled(int nTaskId) {

		}
	};

	/**
	 * Shares the mood text to Sina (nAuthType 1) or QQ (2) using the matching bound account.
	 * Nothing is sent when that account is missing. Success reports the share to the server with
	 * the same type number.
	 */
	private void syncToWb(final boolean bFromAuth, int nAuthType) {

		String strQQAccId = null, strQQAccToken = null;
		String strSinaAccId = null, strSinaAccToken = null;
		if (accountSina != null && nAuthType == 1) {
			strSinaAccId = accountSina.getAccountId();
			strSinaAccToken = accountSina.getAccessToken();
		}
		if (accountQQ != null && nAuthType == 2) {
			strQQAccId = accountQQ.getAccountId();
			strQQAccToken = accountQQ.getAccessToken();
		}
		// The text is first shortened by countMoodContentLong, then the sharp_mood_right suffix is
		// appended. If the total exceeds 140, only the first 139 characters are kept.
		String strContent = countMoodContentLong(mWorldMoodInfo.getContent())
				+ getString(R.string.sharp_mood_right);
		if (strContent.length() > 140) {
			strContent = strContent.substring(0, 139);
		}
		if (nAuthType == 2 && strQQAccId != null && strQQAccToken != null) {
			// When called from an auth flow, the auth progress dialog already exists and now shows
			// the sharing text, so a new one is created only for direct shares.
			if (!bFromAuth)
				pd = new CustomProgressdialog(this, "分享中...", true, true, true);

			Bundle bundle = new Bundle();
			bundle.putString("content", strContent);
			final String strQQAccountId = strQQAccId;
			QQOpenAPIExtend.addT(strQQAccToken, "YOUR_QQ_APP_ID", strQQAccId,
					bundle, new Callback() {

						@Override
						public void onSuccess(Object response) {
							UtilComm.log("同步到QQ成功");
							runOnUiThread(new Runnable() {
								public void run() {
									if (!isFinishing()) {
										if (pd != null)
											pd.dismiss();
										Toast.makeText(
												MoodCommentListActivity.this,
												"分享成功!", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
							RequestBeanThirdPart.doShareToThirdPart(
									2,
									strQQAccountId, true, null);
						}

						@Override
						public void onFail(int errorCode, String msg) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (!isFinishing()) {
										if (pd != null)
											pd.dismiss();
										Toast.makeText(
												MoodCommentListActivity.this,
												"分享失败!", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
							UtilComm.log("同步到QQ失败，原因：" + msg);
						}

						@Override
						public void onCancel(int errorCode) {

						}
					});
		} else if (nAuthType == 1 && strSinaAccId != null
				&& strSinaAccToken != null) {

			if (!bFromAuth)
				pd = new CustomProgressdialog(this, "分享中...", true, true, true);

			final String strSinaAccountId = strSinaAccId;
			// 同步到新浪
			Oauth2AccessToken accessToken = new Oauth2AccessToken(
					strSinaAccToken, String.valueOf(System.currentTimeMillis()
							+ (86400 * 1000)));
			// The access token is given an expiry of now plus 86 400 000 ms, which is 24 hours. If
			// no location was ever obtained, latitude and longitude are sent as "0.0".
			StatusesAPI statuseAPI = new StatusesAPI(accessToken);
			statuseAPI.update(strContent, String.valueOf(latitude),
					String.valueOf(longitude), new RequestListener() {

						public void onComplete(String response) {
							UtilComm.log("同步到Sina成功");
							runOnUiThread(new Runnable() {
								public void run() {
									if (!isFinishing()) {
										if (pd != null)
											pd.dismiss();
										Toast.makeText(
												MoodCommentListActivity.this,
												"分享成功!", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
							RequestBeanThirdPart.doShareToThirdPart(
									1,
									strSinaAccountId, true, null);
						}

						@Override
						public void onError(final WeiboException e) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (pd != null)
										pd.dismiss();

									Toast.makeText(
											MoodCommentListActivity.this,
											"分享失败!", Toast.LENGTH_SHORT)
											.show();
								}
							});
							UtilComm.log("同步到Sina失败，原因：" + e.getMessage());
						}

						@Override
						public void onIOException(final IOException e) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (!isFinishing()) {
										if (pd != null)
											pd.dismiss();
										Toast.makeText(
												MoodCommentListActivity.this,
												"分享失败!", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
							UtilComm.log("同步到Sina失败，原因：" + e.getMessage());
						}
					});
		}
	}

	/**
	 * Binds the authorized account to the current user on the server. Success mirrors the match
	 * branch of getUserBindInfoCallBack and then shares. Failure shows the common error dialog,
	 * whose retry action calls this method again.
	 */
	private void bindInner() {
		RequestBeanThirdPart.doInnerBind(
				ThirdPartAccountInfo.getInstance().getAuthType(),
				ThirdPartAccountInfo.getInstance().getUid(),
				ThirdPartAccountInfo.getInstance().getName(),
				ThirdPartAccountInfo.getInstance().getAccessToken(),
				true, new ResponseCallBack() {

					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							public void run() {
								ThirdPartAccount info = new ThirdPartAccount();
								info.setType(ThirdPartAccountInfo.getInstance()
										.getAuthType());
								info.setAccountId(ThirdPartAccountInfo
										.getInstance().getUid());
								info.setAccessToken(ThirdPartAccountInfo
										.getInstance().getAccessToken());
								CurrentUserInfo
										.getInstance()
										.getUserInfo()
										.getThirdPartAccounts()
										.add(info);
								CommAuthHandler.followThirdPart(
										ThirdPartAccountInfo.getInstance()
												.getAuthType(),
										ThirdPartAccountInfo.getInstance()
												.getUid());
								if (pd != null) {
									pd.setMsg("分享中...");
								}
								if (bSinaAuthing) {
									accountSina = info;
									CurrentUserInfo.getInstance().setSinaExpired(false);
									syncToWb(true, 1);
								} else {
									accountQQ = info;
									CurrentUserInfo.getInstance().setQQExpired(false);
									syncToWb(true, 2);
								}
								Toast.makeText(MoodCommentListActivity.this,
										"绑定成功!", Toast.LENGTH_SHORT).show();
							}
						});
					}

					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								UtilDialog.showCommonErrorDialog(
										MoodCommentListActivity.this,
										responseInfo, new Runnable() {

											@Override
											public void run() {
												bindInner();
											}
										}, null);
							}
						});
					}

					public void onCanceled(int nTaskId) {

					}
				});
	}

	/**
	 * Coordinates for the Sina share, filled by getLocation or mLocationListener; they stay 0.0
	 * until a location is known.
	 */
	double latitude, longitude;

	/**
	 * Only the permission state is logged; network state callbacks are ignored.
	 */
	MKGeneralListener mKGeneralListener = new MKGeneralListener() {

		@Override
		public void onGetNetworkState(int iError) {

		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("GeneralListener", "onGetPermissionState:" + iError);
		}
	};

	/**
	 * Overwrites the coordinates on each non-null fix.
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

	MKSearchListener mKSearchListener = new MKSearchListener() {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result,
				int iError) {

		}

		@Override
		public void onGetRGCShareUrlResult(String url, int iError) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {

		}
	};

	/**
	 * Uses the LocationManager's cached fix if there is one. It starts a new location request when
	 * either the fix or the address is missing. That request does not wait, so the fields change
	 * only when a later fix arrives.
	 */
	private void getLocation() {
		Location location = LocationManager.getInstance().getLocation();
		MKAddrInfo tempAddrInfo = LocationManager.getInstance().getAddrInfo();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		if (location == null || tempAddrInfo == null) {
			LocationManager.getInstance().startLocation();
		}
	}

	/**
	 * Caps mood text at 110 characters for sharing. Longer text keeps its first 106 characters
	 * plus "...". For example, 150 characters become 109, while 110 or fewer are returned
	 * unchanged.
	 */
	private String countMoodContentLong(String moodContent) {
		final int MOOD_TEXT_LIMIT = 110;
		String TempStr = moodContent;

		if (moodContent.length() > MOOD_TEXT_LIMIT) {
			TempStr = moodContent.substring(0, MOOD_TEXT_LIMIT - 4);
			TempStr += "...";
		}
		return TempStr;
	}

	/**
	 * Posts a comment or reply (referId not 0). On success it builds a local CommentInfo and
	 * broadcasts it so the receiver can insert it at the top. It also updates the participant grid
	 * and comment count, then resets the input area.
	 */
	public void publishComment(String commentContent, final int referId,
			final long eventId, final String receivedName, final int receivedId) {
		pd = new CustomProgressdialog(mContext, "正在提交中...", true, true, true);
		// Dismissing the dialog, including the dismiss after success, calls cancelRequest on
		// nRequestId.
		pd.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		String url;
		url = "/mood/review/post.json";

		nRequestId = RequestBeanMood.doPostSendComment(eventId, referId,
				commentContent, url, true, new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (pd != null) {
									pd.dismiss();
								}
								UtilComm.showToast(mContext, "评论已经成功提交", false);
								// Must be set before the broadcast, so that this screen's receiver
								// inserts the comment exactly once.
								OnCurrentActivity = true;
								Intent intent = new Intent("com.ho.in.mi.refresh.data");
								CommentInfo moodCommentInfo = new CommentInfo();
								// The comment id comes from the "id" field of the response; other
								// fields are filled locally, including the creation time taken
								// from the device clock.
								int id = DataParseWorldMood.getResultId(
										responseInfo.getResult(), "id");
								moodCommentInfo.setId(id);
								moodCommentInfo.setEventId(eventId);
								moodCommentInfo.setReferId(referId);
								moodCommentInfo
										.setReviewer(CurrentUserInfo
												.getInstance().getUserInfo()
												.getUserId());
								moodCommentInfo.setCreateAt(System
										.currentTimeMillis());
								moodCommentInfo.setReceiver(receivedId);
								moodCommentInfo
										.setReceiverNickName(receivedName);
								moodCommentInfo
										.setReviewerNickName(CurrentUserInfo
												.getInstance().getUserInfo()
												.getNickName());
								moodCommentInfo
										.setReviewerAvatar(CurrentUserInfo
												.getInstance().getUserInfo()
												.getUserIconUrl());
								// The content is read from the text box here, before setText("")
								// further down clears it; moving the clear earlier would broadcast
								// an empty comment.
								moodCommentInfo.setContent(et_comment_content
										.getText().toString());
								Bundle bundle = new Bundle();
								bundle.putInt("type", 1);
								bundle.putLong("eventId", eventId);
								bundle.putSerializable("moodCommentInfo",
										moodCommentInfo);
								intent.putExtras(bundle);
								sendBroadcast(intent);

								// The user is added to the grid as a commenter only when neither
								// the reply target nor the mood owner is the current user.
								if (receivedId != CurrentUserInfo
										.getInstance().getUserInfo()
										.getUserId()
										&& mWorldMoodInfo.getUserId() != CurrentUserInfo
												.getInstance().getUserInfo()
												.getUserId()) {

									releaseGridview(true, true);
								}
								// The bundle is extended and resent as "request.timeline" with
								// IsAdd true. This screen's receiver acts only when IsAdd is
								// false, so it ignores this copy.
								bundle.putLong("EventID", eventId);
								bundle.putBoolean("IsComments", true);
								bundle.putBoolean("IsAdd", true);
								bundle.putInt("UserID",
										mWorldMoodInfo.getUserId());
								bundle.putInt("operateUserID",
										CurrentUserInfo.getInstance()
												.getUserInfo().getUserId());
								intent.putExtras(bundle);
								intent.setAction("com.ho.in.mi.request.timeline");
								sendBroadcast(intent);

								if (mEmojiView.getVisibility() == View.VISIBLE) {
									mEmojiView.setVisibility(View.GONE);
								}
								et_comment_content.setHint("说点什么吧");
								et_comment_content.setText("");
								// The comment count is bumped locally, for example from 5 to 6,
								// without asking the server.
								mWorldMoodInfo
										.setNumOfComment(mWorldMoodInfo
												.getNumOfComment() + 1);
								tv_comment_num
										.setText(""
												+ mWorldMoodInfo
														.getNumOfComment());

								// Non-owners go back to the collapsed comment_view bar after
								// posting; the owner keeps the input bar open.
								if (mWorldMoodInfo.getUserId() != CurrentUserInfo
										.getInstance().getUserInfo().getUserId()) {
									UtilComm.hideSoftInput(MoodCommentListActivity.this);
									other_foot.setVisibility(View.GONE);
									comment_view.setVisibility(View.VISIBLE);
									mEmojiView.setVisibility(View.GONE);
								}

							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (pd != null) {
									pd.dismiss();
								}
								UtilComm.showToast(mContext, "评论提交失败,请重试", false);

							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {

					}
				});

	}

	/**
	 * Registered in getData for the three actions. It updates the list, offset, header and
	 * counters from broadcasts sent by this screen or by others.
	 */
	public class ReFreshDataReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// 刷新数据
			if (intent.getAction().equals("com.ho.in.mi.refresh.data")) {
				// Only type 1 refresh broadcasts for this mood touch the list. The new comment
				// arrives serialized under "moodCommentInfo".
				if (intent.getExtras().getInt("type") == 1
						&& mWorldMoodInfo != null
						&& intent.getExtras().getLong("eventId") == mWorldMoodInfo
								.getEventId()) {
					// Each broadcast comment for this mood shifts the paging offset by one, for
					// example from 10 to 11, so the next page does not repeat a row. This happens
					// even when the row itself is not inserted because OnCurrentActivity is false.
					offset = offset + 1;
					lv_mood_comment.removeFooterView(noDataView);
					Rl_mood_comment_head_bg
							.setBackgroundResource(R.drawable.topic_comment_up_bg);
					CommentInfo moodCommentInfo = (CommentInfo) intent
							.getExtras().getSerializable("moodCommentInfo");
					if (commentList != null && adapter != null
							&& OnCurrentActivity) {
						commentList.add(0, moodCommentInfo);
						adapter.notifyDataSetChanged();
						OnCurrentActivity = false;
					}
				}
			}
			// Copies the new visibility and apply settings into mWorldMoodInfo and redraws the
			// privacy row with the same three-way mapping as initData.
			if (intent.getAction().equals("com.ho.in.mi.mood.refresh_single_mood")) {
				WorldMoodInfo info = (WorldMoodInfo) intent.getExtras()
						.getSerializable("info");
				mWorldMoodInfo.setVisibility(info.getVisibility());
				mWorldMoodInfo
						.setAllowedToApply(info.getAllowedToApply());
				if (mWorldMoodInfo.getVisibility() == 1) {
					iv_mood_open_level
							.setImageResource(R.drawable.time_line_open_to_all_icon);
					tv_mood_open_level.setText(R.string.open_to_all);
				} else if (mWorldMoodInfo.getVisibility() == 2) {
					iv_mood_open_level
							.setImageResource(R.drawable.time_line_open_to_friends_icon);
					tv_mood_open_level.setText(R.string.open_to_friend);
				} else {
					iv_mood_open_level
							.setImageResource(R.drawable.time_line_open_to_myself_icon);
					tv_mood_open_level.setText(R.string.open_to_myself);
				}
			}

			if (intent.getAction().equals("com.ho.in.mi.request.timeline")) {
				Bundle bundle = intent.getExtras();
				// Only removals of comments are handled. The count drops by one but never below 0,
				// and the current user's commenter entry leaves the grid when the broadcast's
				// UserID differs from the current user.
				if (!bundle.getBoolean("IsAdd")) {
					if (bundle.getBoolean("IsComments")) {
						mWorldMoodInfo
								.setNumOfComment(mWorldMoodInfo
										.getNumOfComment() > 0 ? mWorldMoodInfo
										.getNumOfComment() - 1 : 0);
						tv_comment_num
								.setText(""
										+ String.valueOf(mWorldMoodInfo.getNumOfComment()));
						if (bundle.getInt("UserID") != CurrentUserInfo
								.getInstance().getUserInfo().getUserId()) {
							releaseGridview(false, true);
						}

					}
				}
			}
		}
	}

	@Override
	public void deleteFuntion() {
		String mStringBuffer = et_comment_content.getText().toString();
		if (mStringBuffer.length() > 0) {
			mStringBuffer = mStringBuffer.substring(0,
					mStringBuffer.length() - 1);
			et_comment_content.setText(mStringBuffer);
			et_comment_content.setSelection(et_comment_content.getText()
					.toString().length());
		}

	}

	@Override
	public void getEmojiContext(int MsgType, String MsgContext,
			String sourceId, int coverId) {
		// Only type 1 (the face emoji page configured in getData) is appended, always at the end
		// of the text with the cursor moved after it.
		if (MsgType == 1) {
			et_comment_content.setText(et_comment_content.getText().toString()
					+ MsgContext);
			et_comment_content.setSelection(et_comment_content.getText()
					.toString().length());
		}

	}

	/**
	 * dispatchMessage is overridden, so messages are handled here directly instead of through
	 * handleMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case CLICK_BLANK:
				// Toggles isShowPop each time a blank area is reported.
				isShowPop = !isShowPop;
				break;
			case PHOTO_COMMENT_REPLY:
				// Stores the reply target from the message data, opens the input bar and keyboard,
				// and sets the hint to the receiver's name, so the next send becomes a reply.
				isReply = msg.getData().getBoolean("isReply");
				type = msg.getData().getInt("type");
				referId = msg.getData().getInt("referId");
				eventId = msg.getData().getLong("eventId");
				receivedName = msg.getData().getString("receivedName");
				receivedId = msg.getData().getInt("receivedId");
				UtilComm.showSoftInput(MoodCommentListActivity.this);
				if (mEmojiView.getVisibility() == View.VISIBLE) {
					mEmojiView.setVisibility(View.GONE);
				}

				other_foot.setVisibility(View.VISIBLE);
				comment_view.setVisibility(View.GONE);

				et_comment_content.setHint("回复：" + receivedName);
				et_comment_content.requestFocus();
				break;
			case DELETE_ID_FAIL:
				UtilComm.showToast(mContext, msg.obj.toString(), false);
				break;
			case DELETE_COMMENT:
				int count = commentList.size();
				// msg.obj holds the deleted comment's id as an Integer. Only the first matching
				// row is removed, along with one offset step and the current user's commenter
				// entry in the grid. When the list becomes empty, the no-data footer returns.
				int referId = (Integer) msg.obj;
				for (int i = 0; i < count; i++) {
					CommentInfo moodCommentInfo = commentList.get(i);
					if (moodCommentInfo.getId() == referId) {
						offset = offset - 1;
						releaseGridview(false, true);
						commentList.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}

				if (commentList.size() < 1) {
					lv_mood_comment.addFooterView(noDataView);
				}
				break;
			}
		}

	};

	/**
	 * Gives the participant grid a fixed width of 28 dp per item, aligned right with an 8 dp
	 * margin, and one column per item. For example, three users make it 84 dp wide with three
	 * columns, and zero users make it zero wide.
	 */
	private void setGridViewParams(int itemCount, GridView gridView) {

		int mItemWidth = UtilComm.dip2px(mContext, 28);
		// 设置MoodJoinGridview的宽度(固定死的)
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mItemWidth * itemCount, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = UtilComm.dip2px(mContext, 8);
		gridView.setLayoutParams(params);
		gridView.setNumColumns(itemCount);
	}

	/**
	 * Adds the current user to the participant grid (isAdd) or removes them. isComments selects
	 * joinType 1 (commenter) or 2 (liker). The grid is resized and its adapter rebuilt in every
	 * case.
	 */
	public void releaseGridview(boolean isAdd, boolean isComments) {
		if (isAdd) {
			JoinUserInfo joinUserInfo = new JoinUserInfo();
			UserInfo userInfo = CurrentUserInfo.getInstance().getUserInfo();
			// Adding happens only when the user is not in the list yet (index 0), so a user who
			// both likes and comments appears once, with the type of the first action.
			int type = getJoinUserIndex();
			if (type == 0) {
				joinUserInfo.setGender(userInfo.getGender());
				joinUserInfo.setJoinType(isComments ? 1 : 2);
				joinUserInfo.setHeadPortrait(userInfo.getUserIconUrl());
				joinUserInfo.setNickName(userInfo.getNickName());
				joinUserInfo.setUserId(userInfo.getUserId());
				// The list is capped at five. When full, the oldest entry at index 4 is dropped
				// and the user is put first, so the size stays 5.
				if (JoinUserInfo.size() == 5) {
					JoinUserInfo.remove(4);
					JoinUserInfo.add(0, joinUserInfo);
				} else {

					JoinUserInfo.add(0, joinUserInfo);
				}
				mWorldMoodInfo.setJoinUser(JoinUserInfo);
			}
		} else {
			for (int i = 0; i < JoinUserInfo.size(); i++) {
				UtilComm.log("000JoinUserInfo.get(i).getUserId() ="
						+ JoinUserInfo.get(i).getUserId());
				if (CurrentUserInfo.getInstance().getUserInfo().getUserId() == JoinUserInfo
						.get(i).getUserId()) {
					UtilComm.log("000JoinUserInfo.get(i).getJoinType() ="
							+ JoinUserInfo.get(i).getJoinType());
					// Only entries whose type matches the action are removed. For example,
					// unliking leaves a commenter entry in place. The i-- keeps the loop from
					// skipping the element that moved into the removed slot.
					if ((JoinUserInfo.get(i).getJoinType() == 1 && isComments)
							|| (JoinUserInfo.get(i).getJoinType() == 2 && !isComments)) {
						JoinUserInfo.remove(i);
						i--;
					}
					mWorldMoodInfo.setJoinUser(JoinUserInfo);
				}
			}
		}
		setGridViewParams(JoinUserInfo.size(), mGridView);
		joinUserAdpter = new JoinUserAdapter(mContext, JoinUserInfo, 1,
				mWorldMoodInfo.getMoodId());
		mGridView.setAdapter(joinUserAdpter);
	}

	/**
	 * 
	 * @return 当前用户的参与类型：0 未参与，1 评论，2 其他
	 */
	public int getJoinUserIndex() {
		// The size comes from JoinUserInfo while the entries are read through
		// mWorldMoodInfo.getJoinUser(); initData and releaseGridview set these to the same list
		// once it has entries.
		int joinType = 0;
		for (int index = 0; index < JoinUserInfo.size(); index++) {
			if ((CurrentUserInfo.getInstance().getUserInfo().getUserId() == mWorldMoodInfo
					.getJoinUser().get(index).getUserId())) {
				joinType = JoinUserInfo.get(index).getJoinType() == 1 ? 1 : 2;
				return joinType;
			}
		}
		return joinType;
	}

	/**
	 * Fades the image in on first display
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener instance in the process. Each
		 * URI fades in only the first time it is displayed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Cached or repeat loads of an already-seen URI skip the 500 ms fade and appear at
				// once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
