/*
 * Shows the current user's profile screen: a header with background, avatar, gender, mood and
 * location, and three tabs for moods, topics and photos whose lists come from the server. onCreate
 * calls initView, which builds the view tree, registers a broadcast receiver, paints the header
 * from the cached user and starts the first mood fetch. Each fetch thread's callback hops to the
 * UI thread, appends the parsed items to moodList, topicList or photoList, and posts a code to the
 * handler. The handler attaches or refreshes the adapter and toggles the empty-state views.
 * Per-tab offsets and "no more data" flags are shared by the scroll callbacks, fetch threads,
 * receiver and onRestart.
 */
package com.pellerex.homi.view.world;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.db.MacthMoodInfoDao;
import com.pellerex.homi.common.db.MoodContentInfoDao;
import com.pellerex.homi.common.db.TopicClassifyInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.parse.DataParseWorldMood;
import com.pellerex.homi.common.parse.DataParseWorldPhoto;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.mood.WorldMoodInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.space.HoWorldPhotoInfo;
import com.pellerex.homi.model.space.UserPhotoInfo;
import com.pellerex.homi.model.topic.WorldTopicInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.adapter.HoWorldMoodAdapter;
import com.pellerex.homi.view.adapter.HoWorldPhotoAdapter;
import com.pellerex.homi.view.adapter.HoWorldTopicAdapter;
import com.pellerex.homi.view.custom.ElasticScrollView;
import com.pellerex.homi.view.custom.InnerScrollView;
import com.pellerex.homi.view.custom.LinearLayoutForListView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomListViewDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.mood.ChooseMoodActivity;
import com.pellerex.homi.view.space.PersonalDataActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every header and tab click is routed to onClick, because the activity registers itself as the
 * listener in setListener. Picked, captured and cropped images come back through onActivityResult.
 */
public class HoWorldActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Outer elastic scroll view. The inflated main layout is added to it as its child, and each of
	 * the three inner scroll views receives it as parentScrollView.
	 */
	private ElasticScrollView scrollView;

	/**
	 * The inflated ho_world_main_layout. Header, tab and empty-state views are looked up inside
	 * it, while the publish buttons, top bar and list containers are looked up on the activity.
	 */
	private View view;

	/**
	 * Scroll container for the mood list. Its headHeight and layout height are set on the first
	 * pre-draw pass, and its callBack requests the next mood page.
	 */
	InnerScrollView innerScrollViewMood;

	InnerScrollView innerScrollViewTopic;

	InnerScrollView innerScrollViewPhoto;

	LinearLayoutForListView lv_mood;

	LinearLayoutForListView lv_topic;

	LinearLayoutForListView lv_photo;

	/**
	 * Set after the first pre-draw pass, so the measuring and layout-parameter work in that
	 * listener runs only once.
	 */
	private boolean hasMeasured;

	private RelativeLayout rl_ho_world_top;

	private ImageView iv_head_bg;// 用户背景

	private ImageView iv_user_head;// 用户头像

	private ImageView iv_mood_face;// 心情表情

	private ImageView iv_user_gender;// 用户性别

	private TextView tv_user_name;// 用户昵称

	private TextView tv_user_mood;// 用户心情

	private TextView tv_user_gender;// 用户性别

	private TextView tv_user_location;// 用户位置

	private RelativeLayout rl_ho_world_head_bottom;// 底部lable

	private LinearLayout ll_mood;// 心情

	private RelativeLayout rl_topic;// 问题

	private LinearLayout ll_photo;// 照片

	private TextView tv_mood_count;// 心情数量

	private TextView tv_mood_text;// 心情text

	private TextView tv_topic_count;// 问题数量

	private TextView tv_topic_text;// 问题text

	private TextView tv_photo_count;// 照片数量

	private TextView tv_photo_text;// 照片text

	private ImageView iv_topic_no_data;// 没有问题

	private ImageView iv_photo_no_data;// 没有照片

	private ImageButton ib_mood_publish;

	private ImageButton ib_topic_publish;

	private ImageButton ib_photo_publish;

	private ImageButton ib_user_setting;

	/**
	 * Decoded avatar frame drawable. Its width gives the target size when a cropped or refreshed
	 * avatar is scaled and rounded.
	 */
	private Bitmap photoFrame;

	private int topHeight; // 头部高度

	private int moodLayoutHeight; // 心情的高度

	private int tabHeight; // tab的高度

	/**
	 * Scratch bitmap. initData and the background broadcast put the header background in it, then
	 * initData reuses it for the avatar frame whose width sizes the avatar request.
	 */
	private Bitmap bitmap_bg;

	private RefreshReceiver refreshReceiver; // 刷新广播

	private DisplayMetrics dm; // 屏幕参数

	private Context mContext;

	/**
	 * Static, so the path of the last picked or captured image is held by the class rather than by
	 * one activity instance.
	 */
	private static String ArtworkiconPath; // 相册或者相机返回的地址

	private String userHeadUrl; // 头像

	/**
	 * Message codes for the handler. INIT_* is sent when a list is filled for the first time,
	 * REFRESH_* when items are appended or a refresh is in progress, and NO_DATA when a fetch
	 * returned nothing.
	 */
	private final static int INIT_MOOD_DATA = 1;

	private final static int INIT_TOPIC_DATA = 2;

	private final static int INIT_PHOTO_DATA = 3;

	/**
	 * changeItemBg posts the literal 7, which equals this code, so switching tabs re-evaluates the
	 * empty-state views for the newly chosen tab.
	 */
	private final static int NO_DATA = 7;

	private final static int REFRESH_MOOD_DATA = 4;

	private static final int REFRESH_TOPIC_DATA = 5;

	private static final int REFRESH_PHOTO_DATA = 6;

	/**
	 * Selected tab: 0 for moods, 1 for topics and 2 for photos. changeItemBg sets it; the NO_DATA
	 * handler and onRestart read it.
	 */
	int startIndex = 0;

	private boolean isLoadPhoto; // 是否加载相片

	/**
	 * Set true by a successful mood fetch. Cleared by the mood refresh broadcast, and by a failure
	 * while no mood is shown, so changeItemBg(0) fetches again only in those states.
	 */
	private boolean isLoadMood; // 是否加载心情
	
	private boolean isLoadTopic; // 是否加载问题

	/**
	 * Set in onClick before the picker dialog opens. onActivityResult reads it later to choose
	 * between cropping an avatar and uploading an ordinary photo.
	 */
	private boolean isHeadImage; // 上传的是否为头像图片

	/**
	 * Adapters are first built in initData over the shared lists. The INIT handler cases and the
	 * delete broadcast replace them with new instances over the same lists.
	 */
	private HoWorldMoodAdapter moodAdapter = null;

	private HoWorldTopicAdapter topicAdapter = null;

	private HoWorldPhotoAdapter photoAdapter = null;

	private ImageLoader imageLoader;

	private SharedPreferencesHelper helper;

	/**
	 * Id of the latest avatar upload or list fetch. Every fetch thread and upLoadHeadImage
	 * overwrites it, so a dismiss listener or onDestroy cancels whichever request was started
	 * last.
	 */
	private int nRequestId = -1;

	/**
	 * Id of the latest photo upload, cancelled when that upload's progress dialog is dismissed.
	 */
	private int upLoadRequestId = -1;

	/**
	 * One progress dialog field shared by all fetches and uploads. Each thread constructor and
	 * upload method replaces it, and callbacks dismiss whatever instance the field holds at that
	 * moment.
	 */
	private CustomProgressdialog pd;

	/**
	 * moodOffset is the start of the page last requested, and moodOldOffset is its previous value,
	 * restored on failure or an empty page. Example: after two pages, old=0 and offset=10;
	 * scrolling sets old=10 and offset=20; if that fetch fails, offset returns to 10, so the next
	 * scroll asks for 20 again.
	 */
	private int moodOldOffset = 0;
	
	private int moodOffset = 0;

	private int topicOldOffset = 0;
	
	private int topicOffset = 0;
	
	/**
	 * Page size of 10, used for both mood and topic paging. The handler compares page sizes with
	 * the literal 10, which equals this value.
	 */
	private int moodlLimit = 10;

	/**
	 * Upper bound of photos requested in one call. Photo fetches always start at 0L with this
	 * limit, so the photo tab has no paging.
	 */
	private int photoLimit = 500;

	/**
	 * Backing lists shared with the adapters. Fetch callbacks append to them, and refresh paths
	 * clear them.
	 */
	private List<WorldMoodInfo> moodList = new ArrayList<WorldMoodInfo>();

	private List<WorldTopicInfo> topicList = new ArrayList<WorldTopicInfo>();

	private List<HoWorldPhotoInfo> photoList = new ArrayList<HoWorldPhotoInfo>();

	/**
	 * Most recently parsed page. The handler reads its size to decide whether to set the inner
	 * scroll view's isLast.
	 */
	private List<WorldMoodInfo> moodTempList;

	private List<WorldTopicInfo> topicTempList;

	private List<HoWorldPhotoInfo> photoTempList;

	/**
	 * Cached user taken from CurrentUserInfo in getData. The topic and photo adapters use it, and
	 * the retry buttons check its mood count.
	 */
	private UserInfo userInfo;

	private int userId;

	private String userName;

	/**
	 * Set by the photo refresh broadcast. onRestart then refetches photos, and the success path
	 * takes the refresh branch. It is cleared by the INIT or REFRESH photo handler cases, or by an
	 * empty result.
	 */
	private boolean reFreshPhoto = false;

	/**
	 * Set by the mood refresh broadcast so that onRestart refetches from offset 0. It is cleared
	 * by REFRESH_MOOD_DATA, or by an empty result.
	 */
	private boolean reFreshMood = false; 
	
	/**
	 * The three NotData flags are set when a page is shorter than its limit or empty. The mood and
	 * topic flags stop the scroll callbacks from asking for more, and all three gate the
	 * empty-state views in NO_DATA.
	 */
	private boolean moodNotData ;
		
	private boolean topicNotData ;
		
	private boolean photoNotData ;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ho_world_layout);

		// helper, imageLoader and mContext must be set before initView, because initView calls
		// getData and then initData, which use imageLoader and mContext.
		helper = SharedPreferencesHelper.getInstance(this);

		imageLoader = new ImageLoader();

		mContext = this;

		initView();

	}

	public void initView() {

		// Screen metrics are read first, because the margin below and every size branch in the
		// pre-draw listener and initData depend on dm.
		dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		scrollView = (ElasticScrollView) findViewById(R.id.scrollview);

		view = LayoutInflater.from(this).inflate(R.layout.ho_world_main_layout,
				null);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// The main layout gets a negative top margin chosen by screen height: -120 px when the
		// screen is at least 800 px tall, otherwise -60 px.
		if (dm.heightPixels >= 800) {

			layoutParams.setMargins(0, -120, 0, 0);

		} else {

			layoutParams.setMargins(0, -60, 0, 0);

		}

		view.setLayoutParams(layoutParams);

		scrollView.addChild(view);

		// Pull-to-refresh completes at once; nothing is reloaded from this listener.
		scrollView.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				scrollView.onRefreshComplete();

			}

		});

		iv_head_bg = (ImageView) view.findViewById(R.id.iv_ho_world_bg);

		iv_user_head = (ImageView) view.findViewById(R.id.iv_ho_world_user_head);

		iv_mood_face = (ImageView) view.findViewById(R.id.iv_user_mood);

		iv_user_gender = (ImageView) view
				.findViewById(R.id.iv_ho_world_head_gender_icon);

		tv_user_name = (TextView) view.findViewById(R.id.tv_ho_world_user_name);

		tv_user_mood = (TextView) view.findViewById(R.id.tv_user_mood);

		tv_user_gender = (TextView) view
				.findViewById(R.id.tv_ho_world_head_gender_text);

		tv_user_location = (TextView) view
				.findViewById(R.id.tv_ho_world_head_location);

		rl_ho_world_head_bottom = (RelativeLayout) view
				.findViewById(R.id.rl_ho_world_head_bottom);

		ll_mood = (LinearLayout) view.findViewById(R.id.ll_mood);

		rl_topic = (RelativeLayout) view.findViewById(R.id.rl_topic);

		ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);

		tv_mood_count = (TextView) view.findViewById(R.id.tv_mood_count);

		tv_mood_text = (TextView) view.findViewById(R.id.tv_mood_text);

		tv_topic_count = (TextView) view.findViewById(R.id.tv_topic_count);

		tv_topic_text = (TextView) view.findViewById(R.id.tv_topic_text);

		tv_photo_count = (TextView) view.findViewById(R.id.tv_photo_count);

		tv_photo_text = (TextView) view.findViewById(R.id.tv_photo_text);

		iv_topic_no_data = (ImageView) view.findViewById(R.id.iv_topic_no_data);

		iv_photo_no_data = (ImageView) view.findViewById(R.id.iv_photo_no_data);

		// These views are looked up on the activity rather than inside view.
		ib_mood_publish = (ImageButton) findViewById(R.id.ib_mood_publish);

		ib_topic_publish = (ImageButton) findViewById(R.id.ib_topic_publish);

		ib_photo_publish = (ImageButton) findViewById(R.id.ib_photo_publish);

		ib_user_setting = (ImageButton) findViewById(R.id.ib_user_setting);

		rl_ho_world_top = (RelativeLayout) findViewById(R.id.rl_ho_world_top);

		innerScrollViewMood = (InnerScrollView) view
				.findViewById(R.id.scroll_mood);

		// Each inner scroll view receives the outer scroll view through its parentScrollView
		// field.
		innerScrollViewMood.parentScrollView = scrollView;

		innerScrollViewTopic = (InnerScrollView) view
				.findViewById(R.id.scroll_topic);

		innerScrollViewTopic.parentScrollView = scrollView;

		innerScrollViewPhoto = (InnerScrollView) view
				.findViewById(R.id.scroll_photo);

		innerScrollViewPhoto.parentScrollView = scrollView;

		lv_mood = (LinearLayoutForListView) findViewById(R.id.lv_mood);

		lv_photo = (LinearLayoutForListView) findViewById(R.id.lv_photo);

		lv_topic = (LinearLayoutForListView) findViewById(R.id.lv_topic);

		// Heights are still zero before layout, so measuring is deferred to a pre-draw listener.
		// It is called on every draw, but hasMeasured limits the work to the first call, and
		// returning true lets each draw proceed.
		ViewTreeObserver vto = rl_ho_world_top.getViewTreeObserver();

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()

		{
			public boolean onPreDraw() {

				if (hasMeasured == false) {

					topHeight = rl_ho_world_top.getHeight(); // 获取头部的高度

					moodLayoutHeight = ll_mood.getHeight(); // 获取心情layout的高度

					// headBg is read but not used in the computation below.
					int headBg = iv_head_bg.getHeight();

					Bitmap bitmap = UtilImage.decodeRawBitmap(HoWorldActivity.this, R.drawable.ho_world);

					tabHeight = bitmap.getHeight(); // tab 的高度

					// headHeight starts at 204 for widths 480–719 with errorValue 0. Below 480 it
					// is 90 with errorValue 40; for widths 720–999 it is 320 with errorValue -34;
					// from 1000 up it is 480 with errorValue -120.
					innerScrollViewMood.headHeight = 204;

					innerScrollViewTopic.headHeight = 204;

					innerScrollViewPhoto.headHeight = 204;

					int errorValue = 0;

					if (dm.widthPixels < 480) {

						innerScrollViewMood.headHeight = 90;

						innerScrollViewTopic.headHeight = 90;

						innerScrollViewPhoto.headHeight = 90;

						errorValue = 40;

					} else if (dm.widthPixels >= 720) {

						if (dm.widthPixels < 1000) {

							innerScrollViewMood.headHeight = 320;

							innerScrollViewTopic.headHeight = 320;

							innerScrollViewPhoto.headHeight = 320;

							errorValue = -34;

						} else {

							innerScrollViewMood.headHeight = 480;

							innerScrollViewTopic.headHeight = 480;

							innerScrollViewPhoto.headHeight = 480;

							errorValue = -120;

						}

					}

					// List height is the screen height minus the header, the tab row, 39 and the
					// tab bitmap height, plus errorValue. Example: 720x1280 with topHeight 100,
					// moodLayoutHeight 150 and tabHeight 80 gives 1280-100-150-39-34-80 = 877 px,
					// shared by all three lists and both no-data images.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, dm.heightPixels
									- topHeight - moodLayoutHeight
									- 39
									+ errorValue - tabHeight);

					iv_topic_no_data.setLayoutParams(params);

					iv_photo_no_data.setLayoutParams(params);

					innerScrollViewMood.setLayoutParams(params);

					innerScrollViewTopic.setLayoutParams(params);

					innerScrollViewPhoto.setLayoutParams(params);

					hasMeasured = true;

				}

				return true;

			}

		});

		// getData runs before setListener, so the first mood fetch is already started when the
		// click and paging listeners are attached.
		getData();

		setListener();

	}

	/**
	 * Registers the receiver for eight refresh actions. If a user is cached, it paints the header
	 * and asks the server for fresh profile data.
	 */
	public void getData() {

		refreshReceiver = new RefreshReceiver();

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.ho.in.mi.refresh.photo");

		intentFilter.addAction("com.ho.in.mi.refresh.userHead");

		intentFilter.addAction("com.ho.in.mi.refresh.bg");

		intentFilter.addAction("com.ho.in.mi.refresh.mood");

		intentFilter.addAction("com.ho.in.mi.refresh.data");

		intentFilter.addAction("com.ho.in.mi.refresh.nickname");
		
		intentFilter.addAction("come.ho.in.mi.mood.refresh_single_mood");
		
		intentFilter.addAction("come.ho.in.mi.mood.refresh_after_delete_mood");

		// On API 33 and up, RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver.
		// On older versions, senders must hold ConstantsApp.BROADCAST_PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

			registerReceiver(refreshReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);

		} else {

			registerReceiver(refreshReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);

		}

		// With no cached user nothing is painted and no fetch starts, though the receiver stays
		// registered for onDestroy to unregister.
		userInfo = CurrentUserInfo.getInstance().getUserInfo();

		if (userInfo != null) {

			userId = userInfo.getUserId();

			userName = userInfo.getNickName();

			userHeadUrl = userInfo.getUserIconUrl();

			// The header is painted from the cached copy first. getUserInfo then overwrites its
			// texts once the server answers.
			initData(userInfo);

			getUserInfo(); // 获取用户最新的数据

		}

	}

	/**
	 * Paints the header from userInfo, builds the three adapters and starts the first mood page.
	 */
	public void initData(UserInfo userInfo) {

		// A background URL containing "recommend" names a built-in background. Any other non-empty
		// URL is downloaded, and an empty one falls back to the first built-in background.
		if (!TextUtils.isEmpty(userInfo.getUserPotoUrl())) {

			boolean isDefaultBg = userInfo.getUserPotoUrl().indexOf("recommend") != -1;

			if (isDefaultBg) {

				// The last character of the URL picks the built-in drawable. For example, a URL
				// ending in "3" selects recommend_howorld_default_bg3, which is then scaled to the
				// screen width.
				int id = Integer.parseInt(userInfo.getUserPotoUrl().substring(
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

				iv_head_bg.setImageBitmap(bitmap_bg);

			} else {

				// The first built-in background is decoded only to size the download request. Its
				// height is scaled by a density factor (0.5 at density 1, 1.5 at 2, 1 at 1.5, 2 at
				// 3), and the width by 0.75 at density 1. Example: at density 2 with a 300 px
				// bitmap, the request height is 450 and the width is the full screen width.
				bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);

				float imageXY = 1.0f;

				float imageXY2 = 1.0f;

				if (dm.density == 1) {

					imageXY = (float) 0.5;

					imageXY2 = (float) 0.75;

				} else if (dm.density == 2) {

					imageXY = (float) 1.5;

				} else if (dm.density == 1.5) {

					imageXY = (float) 1;

				} else if (dm.density == 3) {

					imageXY = (float) 2;

				}

				imageLoader.displayImage(userInfo.getUserPotoUrl(), mContext,
						iv_head_bg, (int) (bitmap_bg.getHeight() * imageXY),
						(int) (dm.widthPixels * imageXY2), true);

			}

		} else {

			bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);

			bitmap_bg = UtilImage.lessenWidthBitmap(bitmap_bg, dm.widthPixels);

			iv_head_bg.setImageBitmap(bitmap_bg);

		}

		// bitmap_bg now holds the avatar frame, and its width sizes the avatar request per width
		// bucket. Below 480 it is width-55; below 720, width-12; below 1000, width+30; otherwise
		// width*2-20. Example: a 150 px frame on a 1080-wide screen gives 280.
		bitmap_bg = null;

		bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.ho_world_user_head);

		UtilComm.log("dm.widthPixels   =" + dm.widthPixels);

		if (dm.widthPixels < 480) {

			new ImageLoader().displayImage(userInfo.getUserIconUrl(), this,
					iv_user_head, R.drawable.chat_msg_loading_img, true,
					bitmap_bg.getWidth() - 55, bitmap_bg.getWidth() - 55);

		} else if (dm.widthPixels < 720) {

			new ImageLoader().displayImage(userInfo.getUserIconUrl(), this,
					iv_user_head, R.drawable.chat_msg_loading_img, true,
					bitmap_bg.getWidth() - 12, bitmap_bg.getWidth() - 12);

		} else if (dm.widthPixels < 1000) {

			new ImageLoader().displayImage(userInfo.getUserIconUrl(), this,
					iv_user_head, R.drawable.chat_msg_loading_img, true,
					bitmap_bg.getWidth() + 30, bitmap_bg.getWidth() + 30);

		} else {

			new ImageLoader().displayImage(userInfo.getUserIconUrl(), this,
					iv_user_head, R.drawable.chat_msg_loading_img, true,
					bitmap_bg.getWidth() * 2 - 20,
					bitmap_bg.getWidth() * 2 - 20);

		}

		// Gender 1 shows the male text and icon. Any other value shows the female ones.
		if (userInfo.getGender() == 1) {

			tv_user_gender.setText("男");

			iv_user_gender.setImageResource(R.drawable.chat_man);

		} else {

			tv_user_gender.setText("女");

			iv_user_gender.setImageResource(R.drawable.chat_women);

		}

		tv_user_mood.setText(UtilComm.getMoodText(userInfo.getMoodId()));

		// An empty province shows a fixed placeholder place name. Otherwise the text is province
		// and city separated by a space.
		if (TextUtils.isEmpty(userInfo.getProvince())) {

			tv_user_location.setText("火星");

		} else {

			tv_user_location.setText(userInfo.getProvince() + " "
					+ userInfo.getCity());

		}

		// The counts are CharSequences (the retry buttons pass getNumOfMood to TextUtils.isEmpty),
		// so they are shown as text rather than read as resource ids.
		tv_mood_count.setText(userInfo.getNumOfMood());

		tv_topic_count.setText(userInfo.getNumOfTopic() );

		tv_photo_count.setText(userInfo.getNumOfPhoto() );

		iv_mood_face.setImageResource(UtilComm.getMoodFace(userInfo
				.getMoodId()));

		moodAdapter = new HoWorldMoodAdapter(mContext, moodList, userId,
				userName, userHeadUrl, true);

		topicAdapter = new HoWorldTopicAdapter(mContext, topicList, true,
				userInfo.getGender());

		photoAdapter = new HoWorldPhotoAdapter(mContext, photoList,
				dm.widthPixels, userInfo);

		 // The first mood page starts at moodOffset, which is still 0 here.
		 new GetMoodDataThread(moodOffset).start();

	}

	public void setListener() {

		ll_mood.setOnClickListener(this);

		rl_topic.setOnClickListener(this);

		ll_photo.setOnClickListener(this);

		iv_user_head.setOnClickListener(this);

		ib_mood_publish.setOnClickListener(this);

		ib_topic_publish.setOnClickListener(this);

		ib_photo_publish.setOnClickListener(this);

		ib_user_setting.setOnClickListener(this);

		iv_head_bg.setOnClickListener(this);

		rl_ho_world_head_bottom.setOnClickListener(this);

		// When the mood list is scrolled to its end, and more data may exist, the current offset
		// is saved and the next page is requested. Example: moodOffset 10 becomes old=10 and
		// new=20, then the fetch asks for items 20–29.
		innerScrollViewMood.callBack = new InnerScrollView.LoadCallBack() {

			@Override
			public void loadData() {

				if(!moodNotData){

				moodOldOffset = moodOffset;

				moodOffset += moodlLimit;

				new GetMoodDataThread(moodOffset).start();

				}

			}

		};

		// Topic paging works like mood paging and also steps by moodlLimit.
		innerScrollViewTopic.callBack = new InnerScrollView.LoadCallBack() {

			@Override
			public void loadData() { 


				if(!topicNotData){
					
				topicOldOffset = topicOffset;
				
				topicOffset += moodlLimit;

				new GetTopicDataThread(topicOffset).start();

				}
			}

		};

		// The photo callback does nothing, because all photos come in one request bounded by
		// photoLimit.
		innerScrollViewPhoto.callBack = new InnerScrollView.LoadCallBack() {

			@Override
			public void loadData() {

			}

		};

	}

	@Override
	public void onClick(View v) {

		// One Intent serves every case; only the navigation cases fill it.
		Intent intent = new Intent();

		switch (v.getId()) {

		case R.id.ll_mood:

			changeItemBg(0);

			break;

		case R.id.rl_topic:

			changeItemBg(1);

			break;

		case R.id.ll_photo:

			changeItemBg(2);

			break;

		case R.id.iv_ho_world_bg:

			intent.setClass(mContext, HoWorldBgChooseActivity.class);

			startActivity(intent);

			break;

		case R.id.ib_mood_publish:

			Bundle info = new Bundle();

			// The flag is wrapped in a Bundle stored under ChooseMoodActivity's class name.
			info.putBoolean("MoodByHoword", true);

			intent.putExtra(ChooseMoodActivity.class.getName(), info);

			intent.setClass(mContext, ChooseMoodActivity.class);

			startActivity(intent);

			break;

		case R.id.ib_topic_publish:

			intent.setClass(mContext, AddTopicActivity.class);

			startActivity(intent);

			break;

		case R.id.ib_photo_publish:

			// The flag is set before the dialog opens, because onActivityResult needs it after the
			// picker or camera returns.
			isHeadImage = false;

			buplishPhoto(false);

			break;

		case R.id.ib_user_setting:

			intent.putExtra("userId", userId);

			intent.setClass(mContext, SettingActivity.class);

			startActivity(intent);

			break;

		case R.id.rl_ho_world_head_bottom:

			intent.setClass(mContext, PersonalDataActivity.class);

			startActivity(intent);

			break;

		case R.id.iv_ho_world_user_head:

			isHeadImage = true;

			buplishPhoto(true);

			break;

		}

	}

	/**
	 * Shows an option dialog. Gallery sends request code 101, and the camera sends 102, writing
	 * into a fixed temp file under SDCARD_ROOT_PATH. The avatar version adds a profile entry. The
	 * last entry matches no case and only closes the dialog.
	 */
	public void buplishPhoto(boolean isHeadImage) {

		if (isHeadImage) {

			String[] content = new String[] { "相册选图", "手机拍照", "个人资料", "取消" };

			final CustomListViewDialog customListViewDialog = new CustomListViewDialog(
					mContext, content);

			customListViewDialog.setTitleView("修改头像");

			customListViewDialog
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {

							switch (position) {

							case 0:

								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT, null);

								intent.addCategory(Intent.CATEGORY_OPENABLE);

								intent.setType("image/*");

								startActivityForResult(intent, 101);

								break;

							case 1:

								File fos = null;

								try {

									fos = new File(

									ConstantsApp.SDCARD_ROOT_PATH
											+ "/homi/" + "temp");

								} catch (Exception e) {

									e.printStackTrace();

								}

								// The same temp path is rebuilt in onActivityResult for code 102,
								// so the camera result is read from there rather than from the
								// returned Intent.
								Uri u = Uri.fromFile(fos);

								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);

								i.putExtra("orientation", 0);

								i.putExtra(MediaStore.EXTRA_OUTPUT, u);

								startActivityForResult(i, 102);

								break;

							case 2:
								Intent intentData = new Intent();
								intentData.setClass(mContext,PersonalDataActivity.class);
								startActivity(intentData);

								break;

							}

							// The dialog closes after any item, including cancel.
							customListViewDialog.cancel();

						}

					});

		} else {

			String[] content = new String[] { "相册选图", "手机拍照", "取消" };

			final CustomListViewDialog customListViewDialog = new CustomListViewDialog(
					mContext, content);

			customListViewDialog.setTitleView("上传图片");

			customListViewDialog
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {

							switch (position) {

							case 0:

								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT, null);

								intent.addCategory(Intent.CATEGORY_OPENABLE);

								intent.setType("image/*");

								startActivityForResult(intent, 101);

								break;

							case 1:

								File fos = null;

								try {

									fos = new File(

									ConstantsApp.SDCARD_ROOT_PATH
											+ "/homi/" + "temp");

								} catch (Exception e) {

									e.printStackTrace();

								}

								Uri u = Uri.fromFile(fos);

								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);

								i.putExtra("orientation", 0);

								i.putExtra(MediaStore.EXTRA_OUTPUT, u);

								startActivityForResult(i, 102);

								break;

							}

							customListViewDialog.cancel();

						}

					});

		}

	}

	/**
	 * Switches the visible tab. Each case shows only that tab's publish button, highlights its
	 * header, shows its scroll view reset to the top, and starts a fetch if the tab has not
	 * loaded.
	 */
	public void changeItemBg(int index) {

		// startIndex is set before the NO_DATA message is posted. The handler runs that message
		// later and must see the new tab.
		startIndex = index;

		switch (index) {

		case 0:

			// Re-evaluates empty-state views for the selected tab.
			handler.sendEmptyMessage(7);

			ib_mood_publish.setVisibility(View.VISIBLE);

			ib_topic_publish.setVisibility(View.GONE);

			ib_photo_publish.setVisibility(View.GONE);

			ll_mood.setBackgroundResource(R.drawable.ho_world_item_click_bg);

			rl_topic.setBackgroundResource(R.drawable.ho_world_item_bg);

			ll_photo.setBackgroundResource(R.drawable.ho_world_item_bg);

			tv_mood_count
					.setTextColor(getResources().getColor(

					R.color.ho_world_title_text_color));

			tv_mood_text.setTextColor(getResources().getColor(

			R.color.ho_world_title_text_color));

			tv_topic_count.setTextColor(getResources().getColor(

			R.color.ho_world_title_text_click_color));

			tv_topic_text.setTextColor(getResources().getColor(

			R.color.ho_world_title_text_click_color));

			tv_photo_count
					.setTextColor(getResources().getColor(

					R.color.ho_world_title_text_click_color));

			tv_photo_text.setTextColor(getResources().getColor(

			R.color.ho_world_title_text_click_color));

			innerScrollViewMood.setVisibility(View.VISIBLE);

			// Interception by the outer scroll view is disallowed while the inner view is scrolled
			// back to the top, then allowed again.
			scrollView.requestDisallowInterceptTouchEvent(true);

			innerScrollViewMood.scrollTo(0, 0);

			scrollView.requestDisallowInterceptTouchEvent(false);

			innerScrollViewTopic.setVisibility(View.GONE);

			innerScrollViewPhoto.setVisibility(View.GONE);

			// isLoadMood is false only before the first successful fetch, after the mood refresh
			// broadcast cleared the list, or after a failure with an empty list. In each of these
			// cases, fetching offset 0 without clearing the list does not duplicate items.
			if (!isLoadMood) {

				new GetMoodDataThread(0).start();

			}

			break;

		case 1:

			handler.sendEmptyMessage(7);

			ib_mood_publish.setVisibility(View.GONE);

			ib_topic_publish.setVisibility(View.VISIBLE);

			ib_photo_publish.setVisibility(View.GONE);

			ll_mood.setBackgroundResource(R.drawable.ho_world_item_bg);

			rl_topic.setBackgroundResource(R.drawable.ho_world_item_click_bg);

			ll_photo.setBackgroundResource(R.drawable.ho_world_item_bg);

			tv_mood_count
					.setTextColor(getResources().getColor(

					R.color.ho_world_title_text_click_color));

			tv_mood_text.setTextColor(getResources().getColor(

			R.color.ho_world_title_text_click_color));

			tv_topic_count
					.setTextColor(getResources().getColor(

					R.color.ho_world_title_text_color));

			tv_topic_text.setTextColor(getResources().getColor(

			R.color.ho_world_title_text_color));

			tv_photo_count
					.setTextColor(getResources().getColor(

					R.color.ho_world_title_text_click_color));

			tv_photo_text.setTextColor(getResources().getColor(

			R.color.ho_world_title_text_click_color));

			innerScrollViewMood.setVisibility(View.GONE);

			innerScrollViewTopic.setVisibility(View.VISIBLE);

			scrollView.requestDisallowInterceptTouchEvent(true);

			innerScrollViewTopic.scrollTo(0, 0);

			scrollView.requestDisallowInterceptTouchEvent(false);

			innerScrollViewPhoto.setVisibility(View.GONE);

			if (!isLoadTopic) {
				
				// The success path appends, so the list and its paging are reset first to avoid
				// duplicate or skipped topics.
				topicList.clear();

				topicOffset = 0;

				topicNotData = false;
				
				new GetTopicDataThread(0).start();

			}

			break;

		case 2:

			handler.sendEmptyMessage(7);

			ib_mood_publish.setVisibility(View.GONE);

			ib_topic_publish.setVisibility(View.GONE);

			ib_photo_publish.setVisibility(View.VISIBLE);

			ll_mood.setBackgroundResource(R.drawable.ho_world_item_bg);

			rl_topic.setBackgroundResource(R.drawable.ho_world_item_bg);

			ll_photo.setBackgroundResource(R.drawable.ho_world_item_click_bg);

			tv_mood_count
					.setTextColor(getResources().getColor(

					R.color.ho_world_title_text_click_color));

			tv_mood_text.setTextColor(getResources().getColor(

			R.color.ho_world_title_text_click_color));

			tv_topic_count
					.setTextColor(getResources().getColor(

					R.color.ho_world_title_text_click_color));

			tv_topic_text.setTextColor(getResources().getColor(

			R.color.ho_world_title_text_click_color));

			tv_photo_count
					.setTextColor(getResources().getColor(

					R.color.ho_world_title_text_color));

			tv_photo_text.setTextColor(getResources().getColor(

			R.color.ho_world_title_text_color));

			innerScrollViewMood.setVisibility(View.GONE);

			innerScrollViewTopic.setVisibility(View.GONE);

			innerScrollViewPhoto.setVisibility(View.VISIBLE);

			scrollView.requestDisallowInterceptTouchEvent(true);

			innerScrollViewPhoto.scrollTo(0, 0);

			scrollView.requestDisallowInterceptTouchEvent(false);

			// The first argument ends up in the thread's offset field, but the request always
			// starts at 0L with photoLimit.
			if (!isLoadPhoto) {

				new GetPhotoDataThread(moodlLimit, 0).start();

			}

			break;

		}

	}

	/**
	 * Handles three independent results: 101 for a gallery pick, 102 for a camera shot, and 2 for
	 * a cropped avatar. Each result is checked in turn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null && requestCode == 101) {

			Uri uri = data.getData();

			if (uri != null) {

				String[] projection = { MediaStore.Images.Media.DATA };

				// The picked content URI is turned into a file path through the MediaStore DATA
				// column. A null cursor, or one without that column or a row, is reported as a
				// wrong file type.
				Cursor cursor = managedQuery(uri, projection, null, null, null);

				if (cursor == null) {

					UtilComm.showToast(mContext, "选择文件格式错误", false);

					return;

				}

				int column_index = cursor
						.getColumnIndex(projection[0]);

				if (column_index < 0 || !cursor.moveToFirst()) {

					UtilComm.showToast(mContext, "选择文件格式错误", false);

					return;

				}

				ArtworkiconPath = cursor.getString(column_index);

				// For an avatar, the picked image goes to cropping with 2 and 200x200. The cropped
				// bitmap comes back under requestCode 2, handled below.
				if (isHeadImage) {

					UtilComm.startPhotoZoom((Activity) mContext, uri, 2, 200,
							200);

				} else { // 使用系统相册添加照片

					// For an ordinary photo, the image is decoded with a size argument of 200 and
					// saved as a new file under the app's image folder. That copy, not the picked
					// file, is uploaded.
					Bitmap photo = UtilImage.createBitmapFormSdcard(mContext,
							ArtworkiconPath, 200);

					String path = UtilRes.getRootPath() + "/homi/image/";

					String name = UtilRes.buildFileName();

					String strImg = path + name;

					UtilImage.saveBitmapToSdcard(path, name, photo);

					if (photo != null && !photo.isRecycled()) {

					}

					createPhoto(new String[] { strImg });

				}

			}

		}

		// The camera result needs no data Intent, because the camera was told to write into the
		// temp file. Any result other than cancelled is treated as a capture.
		if (requestCode == 102 && resultCode != Activity.RESULT_CANCELED) {

			ArtworkiconPath = ConstantsApp.SDCARD_ROOT_PATH
					+ "/homi/" + "temp";

			File picture = new File(ArtworkiconPath);

			if (isHeadImage) {

				UtilComm.startPhotoZoom((Activity) mContext, Uri
						.fromFile(picture), 2, 200, 200);

			} else {

				String filePath = ConstantsApp.SDCARD_ROOT_PATH
						+ "/homi/" + "temp";

				Bitmap photo = UtilImage.createBitmapFormSdcard(mContext,
						filePath, 200);

				String path = UtilRes.getRootPath() + "/homi/image/";

				String name = UtilRes.buildFileName();

				String strImg = path + name;

				UtilImage.saveBitmapToSdcard(path, name, photo);

				if (photo != null && !photo.isRecycled()) {

				}

				// The saved copy is uploaded only if it exists on disk. Otherwise a data error
				// toast is shown.
				if (new File(strImg).exists()) {

					createPhoto(new String[] { strImg });

				} else {

					UtilComm.showToast(mContext, "数据异常", false);

				}

			}

		}

		// Crop result. The bitmap in the "data" extra is saved to disk, scaled and rounded to fit
		// the frame with the same width buckets as initData, shown at once, then uploaded from the
		// saved path.
		if (data != null && requestCode == 2) {

			Bundle extras = data.getExtras();

			if (extras != null) {

				Bitmap bitmap = (Bitmap) extras.getParcelable("data");

				String path = UtilRes.getRootPath() + "/homi/image/";

				String name = UtilRes.buildFileName();

				UtilImage.saveBitmapToSdcard(path, name, bitmap);

				photoFrame = UtilImage.decodeRawBitmap(this, R.drawable.ho_world_user_head);

				if (bitmap != null) {

					// Example: on a 540-wide screen with a 150 px frame, the avatar is scaled to
					// 138x138 and rounded with 138.
					if (dm.widthPixels < 480) {

						bitmap = UtilImage.lessenBitmap(bitmap, photoFrame
								.getWidth() - 55, photoFrame.getWidth() - 55);

						bitmap = UtilImage.toRoundCorner(bitmap, photoFrame
								.getWidth() - 55);

					} else if (dm.widthPixels < 720) {

						bitmap = UtilImage.lessenBitmap(bitmap, photoFrame
								.getWidth() - 12, photoFrame.getWidth() - 12);

						bitmap = UtilImage.toRoundCorner(bitmap, photoFrame
								.getWidth() - 12);

					} else if (dm.widthPixels < 1000) {

						bitmap = UtilImage.lessenBitmap(bitmap, photoFrame
								.getWidth() + 30, photoFrame.getWidth() + 30);

						bitmap = UtilImage.toRoundCorner(bitmap, photoFrame
								.getWidth() + 30);

					} else {

						bitmap = UtilImage.lessenBitmap(bitmap, photoFrame
								.getWidth() * 2 - 20, photoFrame.getWidth() * 2
								- 20);

						bitmap = UtilImage.toRoundCorner(bitmap, photoFrame
								.getWidth() * 2 - 20);

					}

					iv_user_head.setBackgroundDrawable(null);

					iv_user_head.setImageBitmap(bitmap);

				}

				upLoadHeadImage(path + name);

			}

		}

	}

	/**
	 * Uploads the avatar file. Dismissing the progress dialog cancels the request. Success
	 * refetches the profile; failure shows either the no-network dialog or a retry dialog that
	 * calls this method again with the same path.
	 */
	private void upLoadHeadImage(final String headImagePath) {

		pd = new CustomProgressdialog(mContext, "上传头像中...", true, true);

		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				HttpRequestManager.cancelRequest(nRequestId);

			}

		});

		// This id is shared with the list fetch threads, so a fetch started afterwards replaces
		// it.
		nRequestId = RequestBeanUser.doPostUploadHead(headImagePath, true,
				new ResponseCallBack() {

					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								getUserInfo();

								pd.dismiss();

								CurrentUserInfo.ModifyFlag = true;

								UtilComm.showToast(mContext, "保存人头头像成功", false);

							}

						});

					}

					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								pd.dismiss();

								if (responseInfo.getStatus() == 310000) { // 网络不可用

									UtilDialog
											.showNoNetWorkDialog((Activity) mContext);

								} else {

									CustomDialog dialog = new CustomDialog(
											mContext);

									View view = View.inflate(mContext,
											R.layout.dialog_mood_user_layout,
											null);

									TextView tv_content = (TextView) view
											.findViewById(R.id.dialog_mood_user_layout_tv_description);

									TextView tv_tip = (TextView) view
											.findViewById(R.id.dialog_mood_user_layout_tv_tip);
									tv_tip.setVisibility(View.GONE);

									tv_content.setText("头像上传失败，是否重试");

									Button b_cancel = (Button) view
											.findViewById(R.id.dialog_mood_user_layout_b_cancel);
									b_cancel.setVisibility(View.VISIBLE);

									b_cancel.setText("取消");

									b_cancel.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											dialog.cancel();

										}

									});

									Button b_space = (Button) view
											.findViewById(R.id.dialog_mood_user_layout_b_space);

									b_space.setText("重试");

									b_space
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													// Retry starts a new upload, which creates a new
													// progress dialog, before this dialog closes.
													upLoadHeadImage(headImagePath);

													dialog.cancel();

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
	 * Uploads the given image files. Dismissing the progress dialog cancels the upload. Success
	 * reloads the whole photo list, and failure offers a retry with the same paths.
	 */
	private void createPhoto(final String[] filePath) {

		pd = new CustomProgressdialog(mContext, "上传图片中...", true, true);

		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				HttpRequestManager.cancelRequest(upLoadRequestId);

			}

		});

		upLoadRequestId = RequestBeanUser.doPostCreatePhoto(filePath, "", true,
				new ResponseCallBack() {

					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (pd != null) {

									pd.dismiss();

								}

								// The loaded flag and the list are reset, so the refetch fills an
								// empty list. It takes the INIT path unless a photo refresh
								// broadcast left reFreshPhoto set.
								isLoadPhoto = false;

								photoList.clear();

								new GetPhotoDataThread(photoLimit, 0).start();

								getUserInfo(); // 刷新界面上相片数量

							}

						});

					}

					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (pd != null) {

									pd.dismiss();

								}

								if (responseInfo.getStatus() == 310000) { // 网络不可用

									UtilDialog
											.showNoNetWorkDialog((Activity) mContext);

								} else {

									CustomDialog dialog = new CustomDialog(
											mContext);

									View view = View
											.inflate(
													mContext,
													R.layout.dialog_mood_user_layout,
													null);

									TextView tv_content = (TextView) view
											.findViewById(R.id.dialog_mood_user_layout_tv_description);

									TextView tv_tip = (TextView) view
											.findViewById(R.id.dialog_mood_user_layout_tv_tip);

									tv_tip.setVisibility(View.GONE);

									tv_content.setText("图片上传失败,重试?");

									Button b_cancel = (Button) view
											.findViewById(R.id.dialog_mood_user_layout_b_cancel);

									b_cancel.setVisibility(View.VISIBLE);

									b_cancel.setText("取消");

									b_cancel
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													dialog.cancel();

												}

											});

									Button b_space = (Button) view
											.findViewById(R.id.dialog_mood_user_layout_b_space);

									b_space.setText("重试");

									b_space
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													// Retry closes this dialog, then uploads the same
													// paths again.
													dialog.cancel();

													createPhoto(filePath);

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
	 * Fetches the current user's profile by the id held in CurrentUserInfo, which must hold a user
	 * here. On success, every field is copied into CurrentUserInfo.userInfo, then the header texts
	 * are updated. Failure and cancel leave the cached values and views unchanged.
	 */
	public void getUserInfo() {

		RequestBeanUser.doGetUserInformation(mContext,
				CurrentUserInfo.getInstance().getUserInfo().getUserId(), true,
				new ResponseCallBack() {

					public void onSuccess(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {

						UserInfo userInfo = DataParseWorld.getUserData(

						responseInfo.getResult());

						UtilComm.log("个人资料的返回结果  ＝"
								+ "userInfo.getNickName()"
								+ userInfo.getNickName());

						UtilComm.log("个人资料的返回结果  ＝"
								+ "userInfo.getEmail()" + userInfo.getEmail());

						// Fields are copied one by one into the existing CurrentUserInfo.userInfo
						// instead of replacing it. Any code holding that instance sees the new
						// values.
						CurrentUserInfo.userInfo.setUserId(userInfo.getUserId());

						CurrentUserInfo.userInfo.setNickName(userInfo
								.getNickName());

						CurrentUserInfo.userInfo.setMoodId(userInfo.getMoodId());

						CurrentUserInfo.userInfo.setGender(userInfo.getGender());

						CurrentUserInfo.userInfo.setProvince(userInfo

						.getProvince());

						CurrentUserInfo.userInfo.setCity(userInfo.getCity());

						CurrentUserInfo.userInfo.setDistance(userInfo

						.getDistance());

						CurrentUserInfo.userInfo.setUserIconUrl(userInfo

						.getUserIconUrl());

						CurrentUserInfo.userInfo.setUsername(userInfo

						.getUsername());

						CurrentUserInfo.userInfo.setPhonenum(userInfo

						.getPhonenum());

						CurrentUserInfo.userInfo.setPassword(userInfo

						.getPassword());

						CurrentUserInfo.userInfo.setScore(userInfo

						.getScore());

						CurrentUserInfo.userInfo.setLevel(userInfo

						.getLevel());

						CurrentUserInfo.userInfo.setBirthday(userInfo

						.getBirthday());

						CurrentUserInfo.userInfo.setNumOfMood(userInfo

						.getNumOfMood());

						CurrentUserInfo.userInfo.setNumOfTopic(userInfo

						.getNumOfTopic());

						CurrentUserInfo.userInfo.setNumOfPhoto(userInfo

						.getNumOfPhoto());

						CurrentUserInfo.userInfo.setEmail(userInfo

						.getEmail());

						CurrentUserInfo.userInfo.setEmailVerified(userInfo

						.getEmailVerified());

						CurrentUserInfo.userInfo.setUserPotoUrl(userInfo

						.getUserPotoUrl());

						CurrentUserInfo.userInfo

						.setThirdPartAccounts(userInfo

						.getThirdPartAccounts());

						// Only the mood face, name, mood text, location and the three counts are
						// repainted; gender, avatar and background are left as they are.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								iv_mood_face.setImageResource(UtilComm

								.getMoodFace(CurrentUserInfo.userInfo.getMoodId()));

								tv_user_name.setText(CurrentUserInfo.userInfo.getNickName());

								tv_user_mood.setText(UtilComm.getMoodText(CurrentUserInfo.userInfo.getMoodId()));

								if (TextUtils.isEmpty(CurrentUserInfo.userInfo.getProvince())) {

									tv_user_location.setText("火星");

								} else {

									tv_user_location.setText(CurrentUserInfo.userInfo
															.getProvince()+ " "+ CurrentUserInfo.userInfo.getCity());

								}

								tv_mood_count.setText(CurrentUserInfo.userInfo.getNumOfMood());

								tv_topic_count.setText(CurrentUserInfo.userInfo.getNumOfTopic());

								tv_photo_count.setText(CurrentUserInfo.userInfo.getNumOfPhoto());

							}

						});

					}

					public void onFailed(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {

					}

					@Override
					public void onCanceled(int nTaskId) {

					}

				}, false);

	}

	/**
	 * Registered without a Handler, so onReceive runs on the main thread. Each action updates one
	 * part of the screen or a list in place.
	 */
	public class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Photo changes are only recorded here. onRestart refetches when reFreshPhoto is set,
			// into the list cleared here.
			if (intent.getAction().equals(

			"com.ho.in.mi.refresh.photo")) {

				photoList.clear();

				getUserInfo();

				reFreshPhoto = true;
			

			} else if (intent.getAction().equals(

			"com.ho.in.mi.refresh.bg")) {
				

				// If isDefaule is true, the last character of imageName picks a built-in
				// background (for example, "…2" gives bg2). Otherwise imageName is a file path
				// loaded at screen width, and a null result leaves the old background.
				Bundle bundle = intent.getExtras();

				if (bundle.getBoolean("isDefaule")) {

					int id = Integer.parseInt(bundle.getString("imageName")
							.substring(

							bundle.getString("imageName").length() - 1,

							bundle.getString("imageName").length()));

					switch (id) {
					case 1:
						bitmap_bg = UtilImage.decodeRawBitmap(HoWorldActivity.this, R.drawable.recommend_howorld_default_bg1);
						break;
					case 2:
						bitmap_bg = UtilImage.decodeRawBitmap(HoWorldActivity.this, R.drawable.recommend_howorld_default_bg2);
						break;
					case 3:
						bitmap_bg = UtilImage.decodeRawBitmap(HoWorldActivity.this, R.drawable.recommend_howorld_default_bg3);
						break;
					case 4:
						bitmap_bg = UtilImage.decodeRawBitmap(HoWorldActivity.this, R.drawable.recommend_howorld_default_bg4);
						break;

					}

					bitmap_bg = UtilImage.lessenWidthBitmap(bitmap_bg, dm.widthPixels);

					iv_head_bg.setImageBitmap(bitmap_bg);

				} else {

					Bitmap bitmap = UtilImage.createBitmapFormSdcard(mContext,

					bundle.getString("imageName"), dm.widthPixels);

					if (bitmap != null) {

						bitmap = UtilImage.lessenWidthBitmap(bitmap,

						dm.widthPixels);

						iv_head_bg.setImageBitmap(bitmap);

					}

				}

			} else if (intent.getAction().equals(

			"com.ho.in.mi.refresh.mood")) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// isLoadMood is cleared and the list and its paging reset so the next
						// fetch rebuilds it. reFreshMood makes onRestart start that fetch from
						// offset 0.
						isLoadMood = false;

						moodList.clear();

						moodOffset = 0;

						moodNotData = false;

						getUserInfo();

						reFreshMood = true;

					}

				});

			} else if (intent.getAction().equals(

			"com.ho.in.mi.refresh.userHead")) {

				// The new avatar is read from headImagePath at frame width minus 8, then scaled
				// and rounded. Here only three width buckets are used, and every width of 720 and
				// up uses frame+30.
				getUserInfo(); // 更新界面上的资料数据

				Bundle bundle = intent.getExtras();

				photoFrame = UtilImage.decodeRawBitmap(HoWorldActivity.this, R.drawable.ho_world_user_head);

				Bitmap bitmap = UtilImage.createBitmapFormSdcard(mContext,

				bundle.getString("headImagePath"), photoFrame.getWidth() - 8);

				if (bitmap != null) {

					if (dm.widthPixels < 480) {

						bitmap = UtilImage.lessenBitmap(bitmap, photoFrame

						.getWidth()

						- 55, photoFrame.getWidth() - 55);

						bitmap = UtilImage.toRoundCorner(bitmap, photoFrame

						.getWidth()

						- 55);

					} else if (dm.widthPixels < 720) {

						bitmap = UtilImage.lessenBitmap(bitmap, photoFrame

						.getWidth()

						- 12, photoFrame.getWidth() - 12);

						bitmap = UtilImage.toRoundCorner(bitmap, photoFrame

						.getWidth()

						- 12);

					} else { // 720+

						bitmap = UtilImage.lessenBitmap(bitmap, photoFrame

						.getWidth()

						+ 30, photoFrame.getWidth() + 30);

						bitmap = UtilImage.toRoundCorner(bitmap, photoFrame

						.getWidth()

						+ 30);

					}

					iv_user_head.setBackgroundDrawable(null);

					iv_user_head.setImageBitmap(bitmap);

				}

			} else if (intent.getAction().equals(

			"com.ho.in.mi.refresh.data")) { // 添加评论后刷新

				// A comment was added somewhere else. Type 1 adds one to the matching mood's
				// comment count, type 3 adds one to the matching photo in the first photo group
				// only, and type 2 changes nothing.
				final int type = intent.getExtras().getInt("type");

				System.out.println("type=" + type);

				final long eventId = intent.getExtras().getLong("eventId");

				if (type == 1 && moodList != null && moodList.size() > 0) {

					int count = moodList.size();

					for (int i = 0; i < count; i++) {

						// getId returns a Long (its longValue is used below), and comparing it
						// with the long eventId unboxes it, so ids compare by value. The loop
						// continues after a match and updates every entry with that id.
						if (moodList.get(i).getId() == eventId) {

							WorldMoodInfo worldMoodInfo = moodList.get(i);

							worldMoodInfo.setNumOfComment(worldMoodInfo

							.getNumOfComment() + 1);

							moodList.set(i, worldMoodInfo);

						}

					}

					moodAdapter.notifyDataSetChanged();

				} else if (type == 2) { // 问题

				} else if (type == 3 && photoList != null && photoList.size() > 0) { // 照片

					int count = photoList.get(0).getList().size();

					for (int i = 0; i < count; i++) {

						if (photoList.get(0).getList().get(i).getPhotoId() == eventId) {

							UserPhotoInfo mUserPhotoInfo = photoList.get(0)

							.getList().get(i);

							mUserPhotoInfo.setNumOfComment(mUserPhotoInfo

							.getNumOfComment() + 1);

							photoList.get(0).getList().set(i, mUserPhotoInfo);

						}

					}

					photoAdapter.notifyDataSetChanged();

				}

			} else if (intent.getAction().equals("com.ho.in.mi.refresh.nickname")) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// The name is taken from the broadcast extra directly, without a server
						// fetch.
						tv_user_name.setText(intent.getExtras().getString("nickname"));

					}

				});

			} else if(intent.getAction().equals("come.ho.in.mi.mood.refresh_single_mood")){
				
				// Only allowedToApply and visibility are copied from the serialized mood into the
				// matching list entry. Its other fields stay as they were.
				WorldMoodInfo info = (WorldMoodInfo) intent.getExtras().getSerializable("info");
				
				int i = moodList.size();
				
				for (int j = 0; j < i; j++) {
					
					if (moodList.get(j).getId().longValue() == info.getId().longValue()) {

						WorldMoodInfo mWorldMoodInfo = moodList.get(j);

						mWorldMoodInfo.setAllowedToApply(info.getAllowedToApply());

						mWorldMoodInfo.setVisibility(info.getVisibility());

						moodList.set(j, mWorldMoodInfo);

					}
				}
				
				moodAdapter.notifyDataSetChanged();
				

			}else if(intent.getAction().equals("come.ho.in.mi.mood.refresh_after_delete_mood")){
				
				// A deleted mood stays in the list with empty content rather than being removed,
				// so positions and paging offsets do not shift. The adapter is then rebuilt and
				// reattached.
				long id = intent.getExtras().getLong("id");

				int i = moodList.size();

				for (int j = 0; j < i; j++) {

					if (moodList.get(j).getId() == id) {

						WorldMoodInfo mWorldMoodInfo = moodList.get(j);

						mWorldMoodInfo.setContent("");

						moodList.set(j, mWorldMoodInfo);

					}

				}

				moodAdapter = new HoWorldMoodAdapter(mContext, moodList,
						userId, userName, userHeadUrl, true);

				lv_mood.setAdapter(moodAdapter);

				// If the deleted mood is the one stored under "lastModdId", the pre-publish
				// records in the three DAOs are cleared as well.
				long deleId = SharedPreferencesHelper
						.getInstance(mContext).getLong("lastModdId",0L);

								// 清空预发布表

				if (deleId == id) {

					MoodContentInfoDao.getInstance().deleteById(userId); // 删除预发布表

					TopicClassifyInfoDao.getInstance().deleteById(0); // 删除预发布问题表

					MacthMoodInfoDao.getInstance().delelteAllById(
							CurrentUserInfo.getInstance().getUserInfo()
									.getUserId());

				}
			}

		}

	}

	/**
	 * Back is consumed and handed to UtilComm.hiadActivity instead of the default handling. Every
	 * other key returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)

	{

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			UtilComm.hiadActivity(this);

			return true;

		}

		return false;

	}

	@Override
	protected void onDestroy() {

		// Cancels only the request whose id is in nRequestId, then unregisters the receiver
		// registered in getData.
		HttpRequestManager.cancelRequest(nRequestId);

		unregisterReceiver(refreshReceiver);

		super.onDestroy();

	}

	/**
	 * Applies refreshes requested by broadcasts while the screen was hidden. Photos are refetched,
	 * moods refetched from 0 into the list the receiver cleared, and on the topic tab isLoadTopic
	 * is cleared so the next tab selection rebuilds topics.
	 */
	@Override
	protected void onRestart() {

		if (reFreshPhoto) {

			new GetPhotoDataThread(photoLimit, 0).start();

		}
		
		if(reFreshMood){
			
			 new GetMoodDataThread(0).start();
			
		}
		
		
		if (startIndex == 1) { // 针对所有的问题

			isLoadTopic = false;

			getUserInfo(); // 刷新界面的问题数量


		}

		super.onRestart();

	}

	/**
	 * Fetches one mood page. The constructor runs on the caller's thread and replaces the shared
	 * progress dialog. All list and flag changes happen in runOnUiThread blocks, so the handler
	 * and adapters are only touched from the main thread.
	 */
	public class GetMoodDataThread extends Thread {

		int offset = 0;

		public GetMoodDataThread(int offset) {

			this.offset = offset;
		
			pd = new CustomProgressdialog(mContext, "获取心情中...", true, true);

			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					HttpRequestManager.cancelRequest(nRequestId);

				}

			});
		}

		@Override
		public void run() {

			nRequestId = RequestBeanMood.doGetUserMoodShareList(userId, offset,
					moodlLimit, true, new ResponseCallBack() {

						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo,
								Object objExtra) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									if (pd != null) {

										pd.dismiss();

									}

									isLoadMood = true;

									moodTempList = DataParseWorldMood.getUserMoodList(responseInfo
											.getResult());

									if (moodTempList != null) {

										// A first fill, with an empty list and no refresh pending,
										// posts INIT so a new adapter is built. Otherwise items
										// are appended and REFRESH is posted. A page shorter than
										// 10 (for example 7) sets moodNotData, so the scroll
										// callback stops asking for more.
										if (moodList.size() == 0 && !reFreshMood) { // 第一次数据进入

											moodList.addAll(moodTempList);

											handler.sendEmptyMessage(INIT_MOOD_DATA);

										} else { // 刷新数据

											moodList.addAll(moodTempList);

											handler.sendEmptyMessage(REFRESH_MOOD_DATA);

										}

										if (moodTempList.size() != moodlLimit) {

											moodNotData = true;

										}

									} else { //数据为null

										// An unparsable or null result ends paging, undoes the
										// offset step and cancels any pending refresh before
										// posting NO_DATA.
										moodNotData = true; 	
																										
										reFreshMood = false;
										
										moodOffset = moodOldOffset ;

										handler.sendEmptyMessage(NO_DATA);

									}

								}

							});
						}

						public void onFailed(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// A failure puts the offset back. isLoadMood is cleared only
									// while no mood is shown, so opening the tab again fetches a
									// failed first page; a failed later page comes back by
									// scrolling or retry instead of offset 0 being appended.
									isLoadMood = moodList.size() != 0;
									
									// The offset goes back one page, so the next scroll requests
									// the same page again.
									innerScrollViewMood.isLast = true; 
								
									moodOffset = moodOldOffset ;

									if (pd != null) {

										pd.dismiss();

									}

									if (responseInfo.getStatus() == 310000) { 

										// 网络不可用

										UtilDialog

										.showNoNetWorkDialog(HoWorldActivity.this);

									} else {

										// The retry dialog is shown only while this activity's
										// class name is in the list returned by getOnlineActivity;
										// otherwise the failure is silent.
										if (UtilComm

										.getOnlineActivity(mContext)

										.contains(

										HoWorldActivity.this

										.getLocalClassName())) {

											CustomDialog dialog = new CustomDialog(

											mContext);

											View view = View

											.inflate(mContext,

											R.layout.dialog_mood_user_layout,

											null);

											TextView tv_content = (TextView) view

											.findViewById(R.id.dialog_mood_user_layout_tv_description);

											TextView tv_tip = (TextView) view

											.findViewById(R.id.dialog_mood_user_layout_tv_tip);

											tv_tip.setVisibility(View.GONE);

											tv_content.setText("获取心情列表轴失败,重试?");

											Button b_cancel = (Button) view

											.findViewById(R.id.dialog_mood_user_layout_b_cancel);

											b_cancel.setVisibility(View.VISIBLE);

											b_cancel.setText("取消");

											b_cancel

											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													dialog.cancel();

												}

											});

											Button b_space = (Button) view

											.findViewById(R.id.dialog_mood_user_layout_b_space);

											b_space.setText("重试");

											b_space

											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													dialog.cancel();

													// The retry refetches the profile if the cached mood
													// count is missing, then requests the same offset
													// that failed.
													if (userInfo == null
															|| TextUtils
																	.isEmpty(userInfo
																			.getNumOfMood())) {
														
														getUserInfo();
														
													}

													new GetMoodDataThread(offset).start();

												}

											});

											dialog.setView(view);

											dialog.show();

										}

									}

								}

							});

						}

						@Override
						public void onCanceled(int nTaskId) {

							innerScrollViewMood.isLast = true;
							
						}

					});

		}

	}

	/**
	 * Fetches the user's photos in one request from 0L up to photoLimit. The offset and idx fields
	 * are only carried into a retry. Success and failure mirror the mood thread, except that a
	 * null result also clears photoList.
	 */
	public class GetPhotoDataThread extends Thread {

		int offset = 0;

		long idx = 0;

		public GetPhotoDataThread(int offset, long idx) {

			this.offset = offset;

			this.idx = idx;

			pd = new CustomProgressdialog(mContext, "获取相片中...", true, true);

			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					HttpRequestManager.cancelRequest(nRequestId);

				}

			});
		}

		@Override
		public void run() {

			nRequestId = RequestBeanUser.doGetPhoto(CurrentUserInfo.getInstance().getUserInfo().getUserId(),
					0L, photoLimit, true, new ResponseCallBack() {

						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo,
								Object objExtra) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									if (pd != null) {

										pd.dismiss();

									}

									isLoadPhoto = true;

									photoTempList = DataParseWorldPhoto
											.getImageList(responseInfo
													.getResult());

									if (photoTempList != null) {

										if (photoList.size() == 0 && !reFreshPhoto) {

											photoList.addAll(photoTempList);

											handler
													.sendEmptyMessage(INIT_PHOTO_DATA);

										} else {
											
											// The short-page check runs only in the append branch;
											// a first fill never sets photoNotData.
											if(photoTempList.size()!=photoLimit){
												
												photoNotData = true;
												
											}

											photoList.addAll(photoTempList);

											handler
													.sendEmptyMessage(REFRESH_PHOTO_DATA);

										}

									} else {

										reFreshPhoto = false;
										
										photoNotData = true;
										
										photoList.clear();

										handler.sendEmptyMessage(NO_DATA);

									}

								}

							});
						}

						public void onFailed(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// Cleared, so selecting the photo tab again retries the fetch.
									isLoadPhoto = false;

									if (pd != null) {

										pd.dismiss();

									}

									if (responseInfo.getStatus() == 310000) { 
										// 网络不可用

										UtilDialog

										.showNoNetWorkDialog(HoWorldActivity.this);

									} else {

										if (UtilComm

										.getOnlineActivity(mContext)

										.contains(

										HoWorldActivity.this

										.getLocalClassName())) {

											CustomDialog dialog = new CustomDialog(

											mContext);

											View view = View

											.inflate(mContext,

											R.layout.dialog_mood_user_layout,

											null);

											TextView tv_content = (TextView) view

											.findViewById(R.id.dialog_mood_user_layout_tv_description);

											TextView tv_tip = (TextView) view

											.findViewById(R.id.dialog_mood_user_layout_tv_tip);

											tv_tip.setVisibility(View.GONE);

											tv_content.setText("获取相片列表失败,重试?");

											Button b_cancel = (Button) view

											.findViewById(R.id.dialog_mood_user_layout_b_cancel);

											b_cancel.setVisibility(View.VISIBLE);

											b_cancel.setText("取消");

											b_cancel

											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													dialog.cancel();

												}

											});

											Button b_space = (Button) view

											.findViewById(R.id.dialog_mood_user_layout_b_space);

											b_space.setText("重试");

											b_space

											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													dialog.cancel();

													if (userInfo == null
															|| TextUtils
																	.isEmpty(userInfo
																			.getNumOfMood())) {

														getUserInfo();

													}

													// The retry passes moodlLimit as the offset
													// argument, and the request still starts at 0L with
													// photoLimit.
													new GetPhotoDataThread(
															moodlLimit, idx)
															.start();

												}

											});

											dialog.setView(view);

											dialog.show();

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

	}

	/**
	 * Fetches one page of the user's topics at offset with moodlLimit. An empty page ends paging
	 * and undoes the offset step, and a failure undoes it too and offers a retry of the same
	 * offset.
	 */
	public class GetTopicDataThread extends Thread {

		int offset = 0;

		public GetTopicDataThread(int offset) {

			this.offset = offset; 
			
			pd = new CustomProgressdialog(mContext, "获取问题中...", true, true);

			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					HttpRequestManager.cancelRequest(nRequestId);

				}

			});

		}

		@Override
		public void run() {

			nRequestId = RequestBeanTopic.doGetAboutMyTopics(

			userId, offset, moodlLimit, false, new ResponseCallBack() {

				public void onSuccess(int nTaskId,

				final ResponseInfo responseInfo, Object objExtra) {

					// isLoadTopic is set on the callback's thread and again inside the UI
					// runnable.
					isLoadTopic = true;

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (pd != null) {

								pd.dismiss();

							}

							isLoadTopic = true;

							topicTempList = DataParseWorld

							.getAboutMyTopics(responseInfo.getResult());

							// Every non-empty page is appended. A page shorter than 10 also sets
							// topicNotData, so the scroll callback stops requesting more.
							if(topicTempList.size()>0){
							
								if (topicList.size() == 0) {

									topicList.addAll(topicTempList);

									handler.sendEmptyMessage(INIT_TOPIC_DATA);

								} else {

									topicList.addAll(topicTempList);

									handler.sendEmptyMessage(REFRESH_TOPIC_DATA);

								}
								
								if(topicTempList.size()!=moodlLimit){
									
									topicNotData  = true;
								
								}
								
							}else{
								
								topicNotData  = true;
								
								topicOffset = topicOldOffset ;

								handler.sendEmptyMessage(NO_DATA);
								
							}

						}

					});

				}

				public void onFailed(int nTaskId,
						final ResponseInfo responseInfo, Object objExtra) {

					// These fields are updated before the hop to the UI thread, unlike the mood
					// thread, which changes them inside its runnable.
					isLoadTopic = false;
					
					innerScrollViewTopic.isLast = true; 
					
					topicOffset = topicOldOffset ; 

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (pd != null) {

								pd.dismiss();

							}

							if (responseInfo.getStatus() 

							== 310000) { // 网络不可用

								UtilDialog

								.showNoNetWorkDialog(

								HoWorldActivity.this);

							} else {

								if (UtilComm

								.getOnlineActivity(mContext)

								.contains(

								HoWorldActivity.this

								.getLocalClassName())) {

									CustomDialog dialog = new CustomDialog(

									mContext);

									View view = View

									.inflate(mContext,

									R.layout.dialog_mood_user_layout,

									null);

									TextView tv_content = (TextView) view

									.findViewById(R.id.dialog_mood_user_layout_tv_description);

									TextView tv_tip = (TextView) view

									.findViewById(R.id.dialog_mood_user_layout_tv_tip);

									tv_tip.setVisibility(View.GONE);

									tv_content.setText("获取问题列表失败,重试?");

									Button b_cancel = (Button) view

									.findViewById(R.id.dialog_mood_user_layout_b_cancel);

									b_cancel.setVisibility(View.VISIBLE);

									b_cancel.setText("取消");

									b_cancel

									.setOnClickListener(

									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											dialog.cancel();

										}

									});

									Button b_space = (Button) view

									.findViewById(R.id.dialog_mood_user_layout_b_space);

									b_space.setText("重试");

									b_space

									.setOnClickListener(

									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											dialog.cancel();
											
											if (userInfo == null
													|| TextUtils
															.isEmpty(userInfo
																	.getNumOfMood())) {
												
												getUserInfo();
												
											}											

											// Retry requests the same offset that failed.
											new GetTopicDataThread(offset)

											.start();

										}

									});

									dialog.setView(view);

									dialog.show();

								}

							}

						}

					});

				}

				@Override
				public void onCanceled(int nTaskId) {

					innerScrollViewTopic.isLast = true;

				}

			});

		}

	}

	/**
	 * Created as an activity field, so it is bound to the main thread's looper. Overriding
	 * dispatchMessage means every message is handled here directly.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {

			// A new adapter is built over moodList and attached. isLast is set when the page held
			// exactly 10 items.
			case INIT_MOOD_DATA:

				innerScrollViewMood.setVisibility(View.VISIBLE);

				moodAdapter = new HoWorldMoodAdapter(mContext, moodList,
						userId, userName, userHeadUrl, true);

				lv_mood.setAdapter(moodAdapter);

				if (moodTempList. size() == 10) {

					innerScrollViewMood.isLast = true; 

				} 
				
				break;

			case INIT_TOPIC_DATA:

				innerScrollViewTopic.setVisibility(View.VISIBLE);

				iv_topic_no_data.setVisibility(View.GONE);

				// Topics exist, so the no-topic image is hidden before the new adapter is
				// attached.
				topicAdapter = new HoWorldTopicAdapter(mContext, topicList,
						true, userInfo.getGender());

				lv_topic.setAdapter(topicAdapter);

				if(topicTempList.size()==10){
					
					innerScrollViewTopic.isLast = true; 
					
				}
				
				
				break;

			case INIT_PHOTO_DATA:

				// The pending photo refresh is cleared, because the list has just been rebuilt
				// from scratch.
				reFreshPhoto  = false;
				
				innerScrollViewPhoto.setVisibility(View.VISIBLE);

				iv_photo_no_data.setVisibility(View.GONE);

				photoAdapter = new HoWorldPhotoAdapter(mContext, photoList,

				dm.widthPixels, userInfo);

				lv_photo.setAdapter(photoAdapter);

				break;

			case REFRESH_MOOD_DATA:
				
				// The outer scroll view's canScroll is switched off, the adapter is notified, and
				// the same adapter is attached again.
				scrollView.canScroll = false;

				innerScrollViewMood.setVisibility(View.VISIBLE);

				moodAdapter.notifyDataSetChanged();

				lv_mood.setAdapter(moodAdapter);

				// The mood refresh started by onRestart is done, so later pages take the normal
				// append path.
				reFreshMood = false;

				if (moodTempList.size() == 10) {

					innerScrollViewMood.isLast = true; 
					
				}

			
				break;

			case REFRESH_TOPIC_DATA:

				scrollView.canScroll = false;
				
				innerScrollViewTopic.setVisibility(View.VISIBLE);

				topicAdapter.notifyDataSetChanged();

				lv_topic.setAdapter(topicAdapter);

				if(topicTempList.size()==10){
					
					innerScrollViewTopic.isLast = true; 
					
				}
				
				break;

			case REFRESH_PHOTO_DATA:

				innerScrollViewPhoto.setVisibility(View.VISIBLE);

				photoAdapter.notifyDataSetChanged();

				lv_photo.setAdapter(photoAdapter);

				reFreshPhoto = false;

				break;

			// Each tab's empty state is shown only when its NotData flag is set, its list is
			// empty, and it is the selected tab. Example: on the photo tab with photoNotData true
			// and no photos, the image is shown and the list hidden; otherwise the image is
			// hidden. The mood tab has no image and only hides its list.
			case NO_DATA: // 数据为空
				
				if(moodNotData && 
						moodList.size() == 0 &&
						startIndex == 0){
					
					innerScrollViewMood.setVisibility(View.GONE);
				}
			
				
				if(topicNotData &&
						topicList.size()==0 && 
						startIndex==1){
				
					innerScrollViewTopic.setVisibility(View.GONE);
					iv_topic_no_data.setVisibility(View.VISIBLE);
					
				}else{
					
					iv_topic_no_data.setVisibility(View.GONE);
					
				}
				
				if(photoNotData &&
						photoList.size() == 0 && 
						startIndex==2){
					
					iv_photo_no_data.setVisibility(View.VISIBLE);	
					innerScrollViewPhoto.setVisibility(View.GONE);
					
				}else{
					
					iv_photo_no_data.setVisibility(View.GONE);	
										
				}
				
				
				break;

			}

		}

	};

}
