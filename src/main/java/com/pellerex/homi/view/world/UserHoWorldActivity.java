/*
 * Shows another user's profile space: a header with background, avatar, gender, mood and location,
 * and three tabs for moods, topics and photos. getUserInfo uses the locally cached profile when
 * one exists, otherwise it fetches it, and then asks for the first page of moods. Later pages come
 * from the worker threads GetMoodDataThread, GetTopicDataThread and GetPhotoDataThread, started by
 * tab clicks or by an InnerScrollView's LoadCallBack. Results land in the shared lists, and every
 * list or visibility change goes through the what-codes of handler. The shared fields pd,
 * nRequestId, the offsets and the flags are overwritten by each new request, so only the latest
 * request can be cancelled. A RefreshReceiver raises comment, support and like counts in the
 * loaded lists in place when other screens broadcast a change.
 */
package com.pellerex.homi.view.world;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.db.UserInformationInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.parse.DataParseWorldMood;
import com.pellerex.homi.common.parse.DataParseWorldPhoto;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.model.mood.WorldMoodInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.space.HoWorldPhotoInfo;
import com.pellerex.homi.model.space.UserPhotoInfo;
import com.pellerex.homi.model.topic.WorldTopicInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.adapter.HoWorldMoodAdapter;
import com.pellerex.homi.view.adapter.HoWorldPhotoAdapter;
import com.pellerex.homi.view.adapter.HoWorldTopicAdapter;
import com.pellerex.homi.view.chat.ChatMsgActivity;
import com.pellerex.homi.view.custom.ElasticScrollView;
import com.pellerex.homi.view.custom.ElasticScrollView.OnRefreshListener;
import com.pellerex.homi.view.custom.InnerScrollView;
import com.pellerex.homi.view.custom.InnerScrollView.LoadCallBack;
import com.pellerex.homi.view.custom.LinearLayoutForListView;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.space.FriendDataActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives its own clicks: setListener registers this class for the three tabs, the header, the
 * apply panel and the title-bar buttons, and onClick switches on the view id.
 */
public class UserHoWorldActivity extends BaseActivity implements OnClickListener{
	private Context mContext;
	private TitleBar titleBar;
	private ElasticScrollView scrollView;
	private ImageView iv_head_bg, iv_user_head, iv_mood_face,iv_user_gender, iv_topic_no_data, iv_photo_no_data, iv_no_application;
	private TextView tv_user_name, tv_user_mood, tv_user_gender, tv_user_location;
	private TextView tv_mood_count, tv_mood_text, tv_topic_count, tv_topic_text, tv_photo_count, tv_photo_text;
	/**
	 * Row containers for the three tabs; they are filled through adapters that the handler
	 * creates.
	 */
	LinearLayoutForListView lv_mood, lv_topic, lv_photo;
	private LinearLayout ll_mood, rl_no_application, ll_photo;
	private RelativeLayout rl_topic, rl_ho_world_head_bottom, rl_user_ho_world_top;
	private CustomProgressdialog pd;
	private View view;
	private Bitmap bitmap_bg;
	private RefreshReceiver refreshReceiver;
	private DisplayMetrics dm;
	private CommonInfoDao commonDatabase;
	/**
	 * One inner scroller per tab; each is linked to scrollView and gets a headHeight, a height and
	 * a load callback.
	 */
	InnerScrollView innerScrollViewMood, innerScrollViewTopic, innerScrollViewPhoto;
	private ImageLoader imageLoader;

	/**
	 * Holds the id of whichever request was started last: the uncached profile fetch, a paging
	 * thread or application(). Dismissing a progress dialog or leaving the screen cancels only
	 * this latest id.
	 */
	private int nRequestId = -1; //获取用户信息地址请求ID
	/**
	 * Set only by the first mood page request in getUserInfo; the back paths cancel it together
	 * with nRequestId.
	 */
	private int moodRequestId = -1; //获取心情列表请求ID
	private int userId = 0; //当前显示用户ID
	/**
	 * Before each page request the current offset is copied here, and failures, cancels and empty
	 * results roll the offset back to it. For example, a failed fetch at 20 puts moodOffset back
	 * to 10.
	 */
	private int moodOldOffset =0; //加载失败保存上一次心情偏移量值
	private int moodOffset = 0; //心情偏移量
	private int topicOldOffset =0; //加载失败保存上一次话题偏移量值
	private int topicOffset = 0; //话题偏移量
	/**
	 * Page size for both moods and topics. The checks that ask whether a page was full compare
	 * against the literal 10, so those checks assume this stays 10.
	 */
	private int moodlLimit = 10; 
	/**
	 * Read only by the photo retry button, which passes it as an offset that
	 * GetPhotoDataThread.run ignores.
	 */
	private int photoLimit =500;
	private List<WorldMoodInfo> moodList = new ArrayList<WorldMoodInfo>(); //心情列表
	/**
	 * Last page that was parsed. The handler reads it later to decide whether to set isLast, so it
	 * must be assigned before the message is sent.
	 */
	private List<WorldMoodInfo> moodTempList;
	private List<WorldTopicInfo> topicList = new ArrayList<WorldTopicInfo>(); //话题列表
	private List<WorldTopicInfo> topicTempList;
	private List<HoWorldPhotoInfo> photoList = new ArrayList<HoWorldPhotoInfo>(); //相片列表
	private List<HoWorldPhotoInfo> photoTempList;
	private UserInfo userInfo; //当前显示用户详细基本信息
	private HoWorldMoodAdapter moodAdapter = null;
	private HoWorldTopicAdapter topicAdapter = null;
	private HoWorldPhotoAdapter photoAdapter = null;
	private String userName, userHeadUrl;
	
	/**
	 * isLoadX turns true once a tab's data has loaded, and changeItemBg then skips the reload.
	 * xNotData stops further paging after a short or empty page.
	 */
	private boolean isLoadTopic, topicNotData;
	private boolean isLoadPhoto, photoNotData;
	private boolean isLoadMood, moodNotData;
	
	/**
	 * Set by the handler when mood access is refused with 403002. changeItemBg then shows the
	 * apply panel in place of the mood list.
	 */
	private boolean noApplication;
	
	/**
	 * Set when the user leaves through either back path, so late failure callbacks show no retry
	 * dialog on a closing screen.
	 */
	private boolean activityIsClose;
	
	/**
	 * 别人的心情空间的初始化心情数据状态标志
	 */
	private static final int INIT_MOOD_DATA = 1;          

	/**
	 * 别人的心情空间的初始化话题数据状态标志
	 */
	private static final int INIT_TOPIC_DATA = 2;        

	/**
	 * 别人的心情空间的初始化照片数据状态标志
	 */
	private static final int INIT_PHOTO_DATA = 3;      
	
	/**
	 * 别人的心情空间的异步刷新心情数据状态标志
	 */
	private static final int REFRESH_MOOD_DATA = 4;
	
	/**
	 *  别人的心情空间的异步刷新话题数据状态标志
	 */
	private static final int REFRESH_TOPIC_DATA = 5;     
	
	/**
	 * 别人的心情空间的异步加载相片数据状态标志
	 */
	private static final int REFRESH_PHOTO_DATA = 6;
	
	/**
	 * Handler code for the state after an application was submitted: the apply panel stays
	 * visible, but its tap targets are removed.
	 */
	private static final int NOTTHTROUGH = 7;

	/**
	 * Handler code for the state where mood access was refused and no application is recorded
	 * locally; the apply panel is shown with its tap targets active.
	 */
	private static final int APPLYFORAVISIT = 8;
	
	/**
	 * Handler code that hides the list and shows the "no data" image for the tab in startIndex
	 * when that tab has nothing to show.
	 */
	private static final int NO_DATA = 9;
	
	/**
	 * Index of the current tab: 0 is moods, 1 is topics, 2 is photos. NO_DATA reads it so that
	 * only the visible tab is switched to its empty state.
	 */
	int startIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_ho_world_layout);
		
		imageLoader = new ImageLoader();
		mContext = this;
		// The receiver is registered before any data loads. It checks for empty lists before
		// touching them, so an early broadcast does nothing.
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ho.in.mi.refresh.data");
		intentFilter.addAction("com.ho.in.mi.refresh.supportdata");
		// The broadcast permission limits delivery to senders that hold
		// ConstantsApp.BROADCAST_PERMISSION. onDestroy must unregister the receiver.
		registerReceiver(refreshReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
		// Views must exist before getData, because its callbacks write into them. setListener
		// comes last and needs the inner scrollers found here.
		initView();
		getData();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		// Screen size in pixels. It drives the width tiers used for head heights, avatar sizes and
		// background scaling.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		scrollView  = (ElasticScrollView) findViewById(R.id.scrollview);
		view = LayoutInflater.from(this).inflate(R.layout.user_ho_world_main_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The negative top margin of 120 px pulls the inflated content up inside the elastic
		// scroller.
		params.setMargins(0, -120, 0, 0);
		view.setLayoutParams(params);
		scrollView.addChild(view);

		// Pull-to-refresh ends at once and reloads nothing.
		scrollView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				scrollView.onRefreshComplete();
			}
		});
		iv_head_bg =  (ImageView) view.findViewById(R.id.iv_ho_world_bg);
		iv_user_head = (ImageView) view.findViewById(R.id.iv_ho_world_user_head);
		iv_mood_face = (ImageView) view.findViewById(R.id.iv_user_mood);
		iv_user_gender = (ImageView) view.findViewById(R.id.iv_ho_world_head_gender_icon);
		tv_user_name = (TextView) view.findViewById(R.id.tv_ho_world_user_name);
		tv_user_mood = (TextView) view.findViewById(R.id.tv_user_mood);
		tv_user_gender = (TextView) view.findViewById(R.id.tv_ho_world_head_gender_text);
		tv_user_location = (TextView) view.findViewById(R.id.tv_ho_world_head_location);
		rl_ho_world_head_bottom = (RelativeLayout) view.findViewById(R.id.rl_ho_world_head_bottom);
		ll_mood = (LinearLayout) view.findViewById(R.id.ll_mood);
		rl_topic = (RelativeLayout) view.findViewById(R.id.rl_topic);
		ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
		tv_mood_count = (TextView) view.findViewById(R.id.tv_mood_count);
		tv_mood_text = (TextView) view.findViewById(R.id.tv_mood_text);
		tv_topic_count = (TextView) view.findViewById(R.id.tv_topic_count);
		tv_topic_text = (TextView) view.findViewById(R.id.tv_topic_text);
		tv_photo_count = (TextView) view.findViewById(R.id.tv_photo_count);
		tv_photo_text = (TextView) view.findViewById(R.id.tv_photo_text);
		iv_topic_no_data  = (ImageView) view.findViewById(R.id.iv_topic_no_data);
		iv_photo_no_data  = (ImageView) view.findViewById(R.id.iv_photo_no_data);
		rl_no_application  = (LinearLayout) view.findViewById(R.id.rl_no_application);
		iv_no_application  = (ImageView) view.findViewById(R.id.iv_no_application);
		titleBar  = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBtnBg(R.drawable.top_back, R.drawable.top_say_hello);
		rl_user_ho_world_top = (RelativeLayout) findViewById(R.id.rl_user_ho_world_top);
		innerScrollViewMood = (InnerScrollView) view.findViewById(R.id.scroll_mood);
		// Each inner scroller keeps a reference to the outer scroller so the two can share touch
		// handling.
		innerScrollViewMood.parentScrollView = scrollView;
		innerScrollViewTopic = (InnerScrollView) view.findViewById(R.id.scroll_topic);
		innerScrollViewTopic.parentScrollView = scrollView;
		innerScrollViewPhoto = (InnerScrollView) view.findViewById(R.id.scroll_photo);
		innerScrollViewPhoto.parentScrollView = scrollView;
		ViewTreeObserver vto = rl_user_ho_world_top.getViewTreeObserver();     
		// Heights are zero until layout, so they are read in a pre-draw callback. hasMeasured
		// makes the body run only on the first draw, while the listener stays attached.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {    
		    public boolean onPreDraw() {     
		    	
		    	   if (!hasMeasured) {
		    		        topHeight = rl_user_ho_world_top.getHeight();
		    		        moodLayoutHeight = ll_mood.getHeight();
		    		    	iv_head_bg.getHeight();
		    		    	int randu = 0;
		    		    	// Width tiers set headHeight and a pixel correction randu: below 480
		    		    	// gives 90 and +40; 480 to 719 gives 204 and 0; 720 to 999 gives 320
		    		    	// and -10; 1000 and above gives 480 and -35.
		    		    	innerScrollViewMood.headHeight = 204;
		    		    	innerScrollViewTopic.headHeight = 204;
		    		    	innerScrollViewPhoto.headHeight = 204;
		    		    	if (dm.widthPixels<480) {
		    		    		innerScrollViewMood.headHeight = 90;
		    		    		innerScrollViewTopic.headHeight = 90;
		    		    		innerScrollViewPhoto.headHeight = 90;
		    		    		randu = 40;
							}else if(dm.widthPixels>=720){
								if (dm.widthPixels<1000) {
									innerScrollViewMood.headHeight = 320;
									innerScrollViewTopic.headHeight = 320;
									innerScrollViewPhoto.headHeight = 320;
									randu = -10;
								}else{
									innerScrollViewMood.headHeight = 480;
									innerScrollViewTopic.headHeight = 480;
									innerScrollViewPhoto.headHeight = 480;
									randu = -35;
								}
							}
		    		    	// Tab content height is the screen height minus the top bar, minus the
		    		    	// tab row, minus 39, plus randu. For example, 1280 - 100 - 150 - 39 -
		    		    	// 10 = 981 on a 720-wide screen. The same LayoutParams object is given
		    		    	// to all six views below.
		    		    	LayoutParams rl_no_application_params = new LayoutParams(LayoutParams.WRAP_CONTENT, dm.heightPixels - topHeight - moodLayoutHeight - 39 + randu);
		    		    	rl_no_application.setLayoutParams(rl_no_application_params);
		    		    	iv_topic_no_data.setLayoutParams(rl_no_application_params);
		    		    	iv_photo_no_data.setLayoutParams(rl_no_application_params);
		    		    	innerScrollViewMood.setLayoutParams(rl_no_application_params);
		    		    	innerScrollViewTopic.setLayoutParams(rl_no_application_params);
		    		    	innerScrollViewPhoto.setLayoutParams(rl_no_application_params);
			     hasMeasured = true;
		    	   }
		         // Returning true lets the current frame draw.
		         return true;  
		         }  
		});  
		
		// These are looked up on the whole window rather than on view, so they depend on addChild
		// having attached view above.
		lv_mood = (LinearLayoutForListView) findViewById(R.id.lv_mood);
		lv_photo = (LinearLayoutForListView) findViewById(R.id.lv_photo);
		lv_topic = (LinearLayoutForListView) findViewById(R.id.lv_topic);
	}
	
	/**
	 * Filled by the one-time pre-draw measurement in initView.
	 */
	private int topHeight;
	private int moodLayoutHeight;
	private boolean hasMeasured;
	/**
	 * 获取数据
	 */
	public void getData() {
		// userId defaults to 0 when the "otherUserId" extra is missing. The chat button refuses to
		// open for id 0.
		Intent intent = getIntent();
		if (intent != null) {
			userId = intent.getIntExtra("otherUserId", 0);
			getUserInfo(userId);
			
		}
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo(final int userId) {
		//从本地数据库获取数据
		userInfo = UserInformationInfoDao.getInstance().find(userId+"");
		// With a cached profile, the page is drawn from the cache at once, and the first mood page
		// and a fresh profile are requested in parallel. Without one, the profile is fetched first
		// and the mood page is requested only after it arrives.
		if (userInfo != null) {
			initData(userInfo);
			// Dismissing this dialog also cancels the mood request. Since the success and failure
			// paths call dismiss too, the cancel fires after they complete as well.
			pd = new CustomProgressdialog(mContext, "获取数据中...", true, true);
			pd.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					HttpRequestManager.cancelRequest(moodRequestId);
				}
			});
			// First mood page, offset 0 and up to 10 items. Its id is kept separately so the back
			// paths can cancel it.
			moodRequestId = RequestBeanMood.doGetUserMoodShareList(userId, 0, moodlLimit, true, new ResponseCallBack() {

				@Override
				public void onSuccess(int nTaskId,
						ResponseInfo responseInfo, Object objExtra) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							isLoadMood = true;
							moodTempList =  DataParseWorldMood.getUserMoodList(responseInfo.getResult());
							if (moodTempList != null) {
								// Items are added only while the list is empty, so a repeated
								// first load does not duplicate rows.
								if (moodList.size()==0) {
									moodList.addAll(moodTempList);
									handler.sendEmptyMessage(INIT_MOOD_DATA); // 去初始化心情数据
								}
							}else{
								// A null parse result counts as "no moods": paging stops and the
								// offset is rolled back before NO_DATA runs.
								moodNotData =true;
								moodOffset = moodOldOffset;
								handler.sendEmptyMessage(NO_DATA); //去尾部提示没有更多的心情
							}
							// A page of any size other than 10 ends paging. A full page, or a null
							// result, sets isLast on the mood scroller instead.
							if (moodTempList != null && moodTempList.size()!=10) {
								moodNotData =true;
							}else{
								innerScrollViewMood.isLast = true;
							}
							
						}
					});
				}
				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isLoadMood = false;
							moodOffset = moodOldOffset;
							pd.dismiss();
							// 310000 shows the no-network dialog. 403002 means mood access was
							// refused, and the local record saved by application() then decides
							// between the submitted state and the apply state. Other statuses only
							// close the dialog.
							if (responseInfo.getStatus() == 310000) {
								UtilDialog.showNoNetWorkDialog(UserHoWorldActivity.this);
							}else if(responseInfo.getStatus()==403002){ //HTTP 错误码   403002
								commonDatabase = CommonInfoDao.getInstance();
								// The lookup keys on the viewed user's id, "yes", "mood" and the
								// signed-in user's id, the same values application() saves on
								// success.
								if (commonDatabase.find(userId+"", "yes", "mood", CurrentUserInfo.getInstance().getUserInfo().getUserId())) {
									handler.sendEmptyMessage(NOTTHTROUGH); //去尾部提示没有申请到
								}else{
									handler.sendEmptyMessage(APPLYFORAVISIT); //去尾部提示申请访问
								}
							}
						}
					});
				}

				@Override
				public void onCanceled(int nTaskId) {

				}
			});
			// Refreshes the cached profile in the background. A failure is ignored, because the
			// cached copy is already on screen.
			RequestBeanUser.doGetUserInformation(mContext, userId, true, new ResponseCallBack() {
				@Override
				public void onSuccess(int nTaskId, ResponseInfo responseInfo,
						Object objExtra) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							userInfo = DataParseWorld.getUserData(responseInfo.getResult());
							initData(userInfo);
							// Sets a bind flag for each linked account: type 1 calls
							// setSinaBind(1) and type 2 calls setQqBind(1). Other types are
							// ignored. The result is then written back to the local cache.
							List<ThirdPartAccount> thirdPartAccounts = userInfo.getThirdPartAccounts();
							if (thirdPartAccounts != null) {
								Log.d("thirdPartAccounts.size()",thirdPartAccounts.size()+"");
								for (int i = 0; i < thirdPartAccounts.size(); i++) {
									ThirdPartAccount tempAccount = userInfo.getThirdPartAccounts().get(i);
									if (tempAccount.getType()==1) {
										userInfo.setSinaBind(1);
									}
									if (tempAccount.getType()==2) {
										userInfo.setQqBind(1);
									}
								}
							}
							UserInformationInfoDao.getInstance().save(userInfo);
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
			},false);
			
		}else{
			pd = new CustomProgressdialog(mContext, "获取数据中...", true, true);
			pd.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					HttpRequestManager.cancelRequest(nRequestId);
				}
			});
			// Uncached path. The profile fetch uses nRequestId, so dismissing the dialog cancels
			// it.
			nRequestId = RequestBeanUser.doGetUserInformation(mContext, userId, true, new ResponseCallBack() {
				@Override
				public void onSuccess(int nTaskId, ResponseInfo responseInfo,
						Object objExtra) {
					// Parsed on the callback's thread. Only the view updates are posted to the
					// main thread.
					userInfo = DataParseWorld.getUserData(responseInfo.getResult());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initData(userInfo);
							List<ThirdPartAccount> thirdPartAccounts = userInfo.getThirdPartAccounts();
							if (thirdPartAccounts != null) {
								Log.d("thirdPartAccounts.size()",thirdPartAccounts.size()+"");
								for (int i = 0; i < thirdPartAccounts.size(); i++) {
									ThirdPartAccount tempAccount = userInfo.getThirdPartAccounts().get(i);
									if (tempAccount.getType()==1) {
										userInfo.setSinaBind(1);
									}
									if (tempAccount.getType()==2) {
										userInfo.setQqBind(1);
									}
								}
							}
							UserInformationInfoDao.getInstance().save(userInfo);
							// Chained after the profile is saved, so the mood list is asked for
							// only once the header and cache hold valid data.
							moodRequestId = RequestBeanMood.doGetUserMoodShareList(userId, 0, moodlLimit, true, new ResponseCallBack() {

								@Override
								public void onSuccess(int nTaskId,
										ResponseInfo responseInfo, Object objExtra) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											pd.dismiss();
											isLoadMood = true;
											moodTempList =  DataParseWorldMood.getUserMoodList(responseInfo.getResult());
											if (moodTempList != null) {
												if (moodList.size()==0) {
													moodList.addAll(moodTempList);
													handler.sendEmptyMessage(INIT_MOOD_DATA); // 去初始化心情数据
												}
											}else{
												moodNotData =true;
												moodOffset = moodOldOffset;
												handler.sendEmptyMessage(NO_DATA); //去尾部提示没有更多的心情
											}
											if (moodTempList != null && moodTempList.size()!=10) {
												moodNotData =true;
											}else{
												innerScrollViewMood.isLast = true;
											}
											
										}
									});
								}
								@Override
								public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											isLoadMood = false;
											moodOffset = moodOldOffset;
											pd.dismiss();
											if (responseInfo.getStatus() == 310000) {
												UtilDialog.showNoNetWorkDialog(UserHoWorldActivity.this);
											}else if(responseInfo.getStatus()==403002){ //HTTP 错误码   403002
												commonDatabase = CommonInfoDao.getInstance();
												if (commonDatabase.find(userId+"", "yes", "mood", CurrentUserInfo.getInstance().getUserInfo().getUserId())) {
													handler.sendEmptyMessage(NOTTHTROUGH); //去尾部提示没有申请到
												}else{
													handler.sendEmptyMessage(APPLYFORAVISIT); //去尾部提示申请访问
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
					});
					
				}

				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo,
						Object objExtra) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd!=null) {
								pd.dismiss();
							}
							// On failure, the no-network dialog is shown for 310000. For any other
							// status, a retry dialog appears only while this screen is still
							// listed as online and is not closing.
							if (responseInfo.getStatus() == 310000) {
								UtilDialog.showNoNetWorkDialog(UserHoWorldActivity.this);
							}else{
								//判断当前界面是否还显示在顶层
								if(UtilComm.getOnlineActivity(mContext).contains(getLocalClassName())&&!activityIsClose){
									final CustomDialog dialog = new CustomDialog(mContext);
									View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
									TextView tv_content = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
									TextView tv_desribe = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_tip);
									tv_desribe.setVisibility(View.GONE);
									tv_content.setText("获取用户资料失败,重试?");
									Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
									b_cancel.setVisibility(View.VISIBLE);
									b_cancel.setText("取消");
									b_cancel.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.cancel();
										}
									});
									Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
									b_space.setText("重试");
									b_space.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.cancel();
											// Retry reruns the whole lookup, so a profile cached
											// since then takes the cached path.
											getUserInfo(userId);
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
			},false);

		}
	}
	
	    /**
		 * 初始化数据
		 */
		public void initData(UserInfo userInfo) {
			// With an empty background URL the header background is left as it was.
			if (!TextUtils.isEmpty(userInfo.getUserPotoUrl())) {
				boolean isDefaultBg;
				// A URL containing "recommend" names a built-in background chosen by its last
				// character. For example, a URL ending in "3" loads bg3. A non-digit last
				// character makes parseInt throw, and digits outside 1 to 4 leave bitmap_bg as it
				// was.
				if (userInfo.getUserPotoUrl().indexOf("recommend")!=-1) {
					isDefaultBg = true;
					}else{
						isDefaultBg =false;
					}
			if (isDefaultBg) {
				int id = Integer.parseInt(userInfo.getUserPotoUrl().substring(userInfo.getUserPotoUrl().length()-1, userInfo.getUserPotoUrl().length()));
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

				default:
					break;
				}
				// The chosen built-in background is scaled down to the screen width before it is
				// shown.
				bitmap_bg = UtilImage.lessenWidthBitmap(bitmap_bg, dm.widthPixels);
				iv_head_bg.setImageBitmap(bitmap_bg);
			}else{
				// For a custom URL, the built-in bg1 is decoded only to get a target height.
				// Density picks the scale factors: 1.0 gives height 0.5 and width 0.75, 2.0 gives
				// height 1.5, 3.0 gives height 2, and any other density gives 1 and 1. For
				// example, density 2 with a 300 px bitmap asks for 450 by widthPixels.
				bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
				float scalH = 1;
				float scalW = 1;
				if (dm.density==(float)1) {
					scalH = 0.5f;
					scalW = 0.75f;
				}else if (dm.density==(float)2) {
					scalH = 1.5f;
				}else if (dm.density==(float)1.5) {
				}else if (dm.density==(float)3) {
					scalH = 2;
				}
				imageLoader.displayImage(userInfo.getUserPotoUrl(), mContext, iv_head_bg, (int)(bitmap_bg.getHeight()*scalH),(int)(dm.widthPixels*scalW), true);
			}
			
			}
				userName = userInfo.getNickName();
				userHeadUrl = userInfo.getUserIconUrl();
				bitmap_bg = null;
				// The avatar frame bitmap is decoded only to size the avatar. The width tiers
				// adjust its width by -55, -12, +30, or double it minus 20. For example, a 150 px
				// frame on an 800-wide screen gives 180.
				bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.ho_world_user_head);
				//displayHeadImage
				if (dm.widthPixels < 480) {
					new ImageLoader().displayImage(userInfo.getUserIconUrl(), this,
							iv_user_head, R.drawable.chat_msg_loading_img, true,
							bitmap_bg.getWidth() - 55, bitmap_bg.getWidth() - 55);
				}else if (dm.widthPixels < 720) {
					new ImageLoader().displayImage(userInfo.getUserIconUrl(), this,
							iv_user_head, R.drawable.chat_msg_loading_img, true,
							bitmap_bg.getWidth() - 12, bitmap_bg.getWidth() - 12);
				}else if (dm.widthPixels < 1000) {
					new ImageLoader().displayImage(userInfo.getUserIconUrl(), this,
							iv_user_head, R.drawable.chat_msg_loading_img, true,
							bitmap_bg.getWidth() + 30, bitmap_bg.getWidth() + 30);
				}else {
					new ImageLoader().displayImage(userInfo.getUserIconUrl(), this,
							iv_user_head, R.drawable.chat_msg_loading_img, true,
							bitmap_bg.getWidth() * 2 -20, bitmap_bg.getWidth() * 2 -20);
				}
				tv_user_name.setText(userInfo.getNickName());
				titleBar.setTitle(userInfo.getNickName(),"");

			// Gender 1 gets the male label and icon; every other value gets the female ones.
			if (userInfo.getGender() == 1) {
				tv_user_gender.setText("男");
				iv_user_gender
						.setImageResource(R.drawable.chat_man);
			} else {
				tv_user_gender.setText("女");
				iv_user_gender.setImageResource(R.drawable.chat_women);
			}
			tv_user_mood.setText(UtilComm.getMoodText(userInfo.getMoodId()));
			// An empty province shows a placeholder place name instead of "province city".
			if (userInfo.getProvince().equals("")) {
				tv_user_location.setText("火星");
			}else{
				tv_user_location.setText(userInfo.getProvince()+" "+userInfo.getCity());
			}
			
			tv_mood_count.setText(userInfo.getNumOfMood());
			tv_topic_count.setText(userInfo.getNumOfTopic());
			tv_photo_count.setText(userInfo.getNumOfPhoto());
			iv_mood_face.setImageResource(UtilComm.getMoodFace(userInfo.getMoodId()));
	}
		

		/**
		 * 事件监听
		 */
		public void setListener() {
			// The title bar reports its buttons to onClick as btn_top_left and btn_top_right.
			titleBar.setListener(this);
			ll_mood.setOnClickListener(this);
			rl_topic.setOnClickListener(this);
			ll_photo.setOnClickListener(this);
			iv_user_head.setOnClickListener(this);
			rl_ho_world_head_bottom.setOnClickListener(this);
			rl_no_application.setOnClickListener(this);
			iv_no_application.setOnClickListener(this);
			// The next mood page is fetched only while more may exist. For example, at offset 0
			// the old offset is saved as 0, moodOffset becomes 10 and the thread fetches from 10.
			// A failure puts it back to 0.
			innerScrollViewMood.callBack = new LoadCallBack() {
				@Override
				public void loadData() {
					if (!moodNotData) {
						moodOldOffset = moodOffset;
						moodOffset += moodlLimit;
						int offset = moodOffset;
						new GetMoodDataThread(offset).start();
					}
				}
			};
			
			// Topic paging steps by moodlLimit as well, which is the same page size of 10.
			innerScrollViewTopic.callBack = new LoadCallBack() {
				@Override
				public void loadData() {
					if (!topicNotData) {
						topicOldOffset = topicOffset;
						topicOffset += moodlLimit;
						int offset = topicOffset;
						new GetTopicDataThread(offset).start();
					}
				}
			};
			
			// Photos are not paged: GetPhotoDataThread fetches up to 500 in one request.
			innerScrollViewPhoto.callBack = new LoadCallBack() {
				@Override
				public void loadData() {
				}
			};
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.ll_mood:
				// Tab switches wait for userInfo, because the topic and photo adapters that the
				// handler builds read it.
				if (userInfo != null) {
					changeItemBg(0);
				}
				break;
			case R.id.rl_topic:
				if (userInfo != null) {
					changeItemBg(1);
				}
				break;
			case R.id.ll_photo:
				if (userInfo != null) {
					changeItemBg(2);
				}
				break;
			// The header strip and the avatar both open the detail screen with the whole profile
			// as an extra.
			case R.id.rl_ho_world_head_bottom:
				if (userInfo != null) {
					intent.putExtra("userInfo", userInfo);
					intent.setClass(mContext, FriendDataActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.iv_ho_world_user_head:
				if (userInfo != null) {
					intent.putExtra("userInfo", userInfo);
					intent.setClass(mContext, FriendDataActivity.class);
					startActivity(intent);
				}
				break;
			// Cancels both tracked requests and marks the screen as closing before finishing, the
			// same steps onKeyDown takes for the hardware back key.
			case R.id.btn_top_left:
				activityIsClose=true;
				HttpRequestManager.cancelRequest(nRequestId);
				HttpRequestManager.cancelRequest(moodRequestId);
				finish();
				break;
			case R.id.btn_top_right:
				// Chat opens only once the profile has loaded and a real user id was passed in.
				if (userInfo == null || userId==0) {
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("mark", "1");
					bundle.putInt("gender", userInfo.getGender());
					bundle.putString("nickName", userInfo.getNickName());
					bundle.putString("UserIcon", userInfo.getUserIconUrl());
					bundle.putInt("userId", userInfo.getUserId());
					bundle.putInt("moodId", userInfo.getMoodId());
					intent.setClass(mContext, ChatMsgActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
				break;
			// Both tap targets submit an access application. The NOTTHTROUGH state removes these
			// listeners, so they cannot resubmit.
			case R.id.rl_no_application:
				application();
				break;
			case R.id.iv_no_application:
				application();
				break;
			default:
				break;
			}
		}

		/**
		 * 改变做各个显示模块的RadioButton
		 * 
		 * @param index
		 *            RadioButton  0 心情 1 话题 2 相片
		 */
		public void changeItemBg(int index) {
			// startIndex is set before NO_DATA is queued. The handler runs after this method
			// returns, so for a tab known to be empty its hiding overrides the VISIBLE set below.
			startIndex =index;
			switch (index) {
			case 0:
				
				// When mood access was refused, returning to this tab brings the apply panel back,
				// and the mood scroller is kept hidden.
				if (noApplication) {
					rl_no_application.setVisibility(View.VISIBLE);
				}
				handler.sendEmptyMessage(NO_DATA);
				ll_mood.setBackgroundResource(R.drawable.ho_world_item_click_bg);
				rl_topic.setBackgroundResource(R.drawable.ho_world_item_bg);
				ll_photo.setBackgroundResource(R.drawable.ho_world_item_bg);
		
				tv_mood_count.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_color));
				tv_mood_text.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_color));
				tv_topic_count.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				tv_topic_text.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				tv_photo_count.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				tv_photo_text.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				if (!noApplication) {
					innerScrollViewMood.setVisibility(View.VISIBLE);
				}else{
					innerScrollViewMood.setVisibility(View.GONE);
				}
				// Each tab switch resets the tab's inner scroller to the top. Touch interception
				// is disallowed only around that scroll call.
				scrollView.requestDisallowInterceptTouchEvent(true);
				innerScrollViewMood.scrollTo(0, 0);
				scrollView.requestDisallowInterceptTouchEvent(false);
				innerScrollViewTopic.setVisibility(View.GONE);
				innerScrollViewPhoto.setVisibility(View.GONE);
				// The fetch runs only until a page has loaded. After a failure isLoadMood is false
				// again, so coming back to the tab retries at the current moodOffset.
				if (!isLoadMood) {
					new GetMoodDataThread(moodOffset).start();
				}
				break;
				
			case 1:
				handler.sendEmptyMessage(NO_DATA);
				rl_no_application.setVisibility(View.GONE);
				ll_mood.setBackgroundResource(R.drawable.ho_world_item_bg);
				rl_topic.setBackgroundResource(R.drawable.ho_world_item_click_bg);
				ll_photo.setBackgroundResource(R.drawable.ho_world_item_bg);
				tv_mood_count.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				tv_mood_text.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				tv_topic_count.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_color));
				tv_topic_text.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_color));
				tv_photo_count.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				tv_photo_text.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				scrollView.requestDisallowInterceptTouchEvent(true);
				innerScrollViewTopic.scrollTo(0, 0);
				scrollView.requestDisallowInterceptTouchEvent(false);
				innerScrollViewMood.setVisibility(View.GONE);
				innerScrollViewTopic.setVisibility(View.VISIBLE);
				innerScrollViewPhoto.setVisibility(View.GONE);
				if (!isLoadTopic) {
					new GetTopicDataThread(topicOffset).start();
				}
				break;
				
			case 2:
				handler.sendEmptyMessage(NO_DATA);
				rl_no_application.setVisibility(View.GONE);
				ll_mood.setBackgroundResource(R.drawable.ho_world_item_bg);
				rl_topic.setBackgroundResource(R.drawable.ho_world_item_bg);
				ll_photo.setBackgroundResource(R.drawable.ho_world_item_click_bg);
				tv_mood_count.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				tv_mood_text.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				
				tv_topic_count.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				tv_topic_text.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_click_color));
				tv_photo_count.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_color));
				tv_photo_text.setTextColor(getResources().getColor(
						R.color.ho_world_title_text_color));
				scrollView.requestDisallowInterceptTouchEvent(true);
				innerScrollViewPhoto.scrollTo(0, 0);
				scrollView.requestDisallowInterceptTouchEvent(false);
				innerScrollViewMood.setVisibility(View.GONE);
				innerScrollViewTopic.setVisibility(View.GONE);
				innerScrollViewPhoto.setVisibility(View.VISIBLE);
				if (!isLoadPhoto) {
					// The arguments are stored but not used: run always asks for offset 0 and 500
					// photos.
					new GetPhotoDataThread(moodlLimit, 0).start();
				}
				break;
				
			default:
				break;
			}
		}
		
		/**
		 * The constructor runs on the caller's thread and replaces the shared pd, so any earlier
		 * dialog is no longer reachable through pd. run only issues the request, and every later
		 * state change happens in its callbacks.
		 */
		public class GetMoodDataThread extends Thread{
			int offset;
			public GetMoodDataThread(int offset) {
				this.offset = offset;
				pd = new CustomProgressdialog(mContext, "获取数据中...", true, true);
				pd.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						HttpRequestManager.cancelRequest(nRequestId);
					}
				});
			}
			@Override
			public void run() {
				// Overwrites nRequestId, so this fetch becomes the one that dismissing a dialog or
				// leaving the screen cancels.
				nRequestId = RequestBeanMood.doGetUserMoodShareList(userId, offset, moodlLimit, true, new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isLoadMood = true;
								moodTempList =  DataParseWorldMood.getUserMoodList(responseInfo.getResult());
								if (pd!=null) {
									pd.dismiss();
								}
								if (moodTempList != null) {
									// The first page builds the adapter (INIT); later pages are
									// appended to the same list and only refresh it (REFRESH).
									if (moodList.size()==0) {
										moodList.addAll(moodTempList);
										handler.sendEmptyMessage(INIT_MOOD_DATA); // 去初始化心情数据
									}else{
										moodList.addAll(moodTempList);
										handler.sendEmptyMessage(REFRESH_MOOD_DATA);
									}
									// A page with fewer or more than 10 items ends mood paging.
									if (moodTempList.size() != 10) {
										moodNotData = true;
									}
								}else{
									// A null parse result ends paging and rolls back the offset,
									// so a later attempt starts from the last good page.
									moodNotData = true;
									moodOffset = moodOldOffset;
									handler.sendEmptyMessage(NO_DATA); //去尾部提示没有更多的心情
								}
							}
						});
					}
					@Override
					public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isLoadMood = false;
								// A failure puts the offset back to the last good value and sets
								// isLast on the scroller. The status then selects the no-network
								// dialog, the access-refused states, or a retry dialog.
								innerScrollViewMood.isLast = true;
								moodOffset = moodOldOffset;
								pd.dismiss();
								if (responseInfo.getStatus() == 310000) {
									UtilDialog.showNoNetWorkDialog(UserHoWorldActivity.this);
								}else if(responseInfo.getStatus()==403002){ //HTTP 错误码   403002
									commonDatabase = CommonInfoDao.getInstance();
									if (commonDatabase.find(userId+"", "yes", "mood", CurrentUserInfo.getInstance().getUserInfo().getUserId())) {
										handler.sendEmptyMessage(NOTTHTROUGH); //去尾部提示没有申请到
									}else{
										handler.sendEmptyMessage(APPLYFORAVISIT); //去尾部提示申请访问
									}
								}else{
									if(UtilComm.getOnlineActivity(mContext).contains(getLocalClassName())&&!activityIsClose){
										final CustomDialog dialog = new CustomDialog(mContext);
										View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
										TextView tv_content = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
										TextView tv_desribe = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_tip);
										tv_desribe.setVisibility(View.GONE);
										tv_content.setText("获取心情列表轴失败,重试?");
										Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
										b_cancel.setVisibility(View.VISIBLE);
										b_cancel.setText("取消");
										b_cancel.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.cancel();
											}
										});
										Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
										b_space.setText("重试");
										b_space.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.cancel();
												// The failure handler already rolled moodOffset
												// back, so retry sets it forward again to the failed
												// offset. For example, offset 20 fails, moodOffset
												// goes to 10, and retry sets 20 and fetches 20.
												moodOffset = offset;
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

					// Cancellation leaves the same state as a failure but shows nothing. This
					// callback is not posted to the main thread.
					@Override
					public void onCanceled(int nTaskId) {
						isLoadMood = false;
						innerScrollViewMood.isLast = true;
						moodOffset = moodOldOffset;
					}
				});
			}
			
		}



/**
 * Topic version of the mood paging thread. It loads the user's topics in pages of 10, and its
 * failure path has no 403002 case.
 */
public class GetTopicDataThread extends Thread{
			int offset;
			public GetTopicDataThread(int offset) {
				this.offset = offset;
				pd = new CustomProgressdialog(mContext, "获取数据中...", true, true);
				pd.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						HttpRequestManager.cancelRequest(nRequestId);
					}
				});
			}
			@Override
			public void run() {
				nRequestId =  RequestBeanTopic.doGetAboutMyTopics(userId, offset,
						moodlLimit, false, new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pd!=null) {
									pd.dismiss();
								}
								isLoadTopic = true;

								// Unlike the mood path, this tests the result with size() and
								// never checks it for null. An empty list ends paging and rolls
								// back the offset.
								topicTempList =  DataParseWorld.getAboutMyTopics(responseInfo.getResult());
								if (topicTempList.size() > 0) {
									if (topicList.size()==0) {
										topicList.addAll(topicTempList);
										handler.sendEmptyMessage(INIT_TOPIC_DATA); // 去初始化话题数据
									}else{
										topicList.addAll(topicTempList);
										handler.sendEmptyMessage(REFRESH_TOPIC_DATA);
									}
									if (topicTempList.size() != 10) {
										topicNotData = true;
									}
								}else{
									topicNotData = true;
									topicOffset = topicOldOffset;
									handler.sendEmptyMessage(NO_DATA); //去尾部提示没有更多的话题
								}
							}
						});
					}
					@Override
					public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
						// Failure state is reset on the callback's thread before the UI work is
						// posted.
						innerScrollViewTopic.isLast = true;
						isLoadTopic = false;
						topicOffset = topicOldOffset;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pd!=null) {
									pd.dismiss();
								}
								if (responseInfo.getStatus() == 310000) {
									UtilDialog.showNoNetWorkDialog(UserHoWorldActivity.this);
								}else{
									if(UtilComm.getOnlineActivity(mContext).contains(getLocalClassName())&&!activityIsClose){
										final CustomDialog dialog = new CustomDialog(mContext);
										View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
										TextView tv_content = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
										TextView tv_desribe = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_tip);
										tv_desribe.setVisibility(View.GONE);
										tv_content.setText("获取问题列表失败,重试?");
										Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
										b_cancel.setVisibility(View.VISIBLE);
										b_cancel.setText("取消");
										b_cancel.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.cancel();
											}
										});
										Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
										b_space.setText("重试");
										b_space.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.cancel();
												// Moves topicOffset forward again to the failed
												// offset, for the same reason as the mood retry.
												topicOffset = offset;
												new GetTopicDataThread(offset).start();								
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
						isLoadTopic = false;
						topicOffset = topicOldOffset;
						innerScrollViewTopic.isLast = true;
					}
				});
			}
			
		}

/**
 * Loads the user's photos in one request. offset and idx are stored, but run does not use them.
 */
public class GetPhotoDataThread extends Thread{
	int offset;
	long idx;
	public GetPhotoDataThread(int offset, long idx) {
		this.offset = offset;
		this.idx = idx;
		pd = new CustomProgressdialog(mContext, "获取数据中...", true, true);
		pd.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
	}
	@Override
	public void run() {
		// Always asks for offset 0 with a limit of 500, so the photo tab holds a single response.
		nRequestId = RequestBeanUser.doGetPhoto(userId, 0, 500, true, new ResponseCallBack() {

			@Override
			public void onSuccess(int nTaskId,
					ResponseInfo responseInfo, Object objExtra) {
				// Unlike the other callbacks, this one is not wrapped in runOnUiThread. The dialog
				// dismissal and list changes run on the callback's thread, and only the handler
				// messages reach the main thread.
				if (pd!=null) {
					pd.dismiss();
				}
				isLoadPhoto = true;
				photoTempList =  DataParseWorldPhoto.getImageList(responseInfo.getResult());
				if (photoTempList != null) {
					// A fetch into an empty list builds the adapter. Later fetches append and end
					// paging unless exactly 10 came back. A null result ends paging and shows the
					// empty state.
					if (photoList.size()==0) {
						photoList.addAll(photoTempList);
						handler.sendEmptyMessage(INIT_PHOTO_DATA); // 去初始化相片数据
					}else{
						if (photoTempList.size() != 10) {
							photoNotData = true;
						}
						photoList.addAll(photoTempList);
						handler.sendEmptyMessage(REFRESH_PHOTO_DATA);
					}
				}else{
					photoNotData = true;
					handler.sendEmptyMessage(NO_DATA); //去尾部提示没有更多的相片
				}
			}
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLoadPhoto = false;
						pd.dismiss();
						if (responseInfo.getStatus() == 310000) {
							UtilDialog.showNoNetWorkDialog(UserHoWorldActivity.this);
						}else{
							if(UtilComm.getOnlineActivity(mContext).contains(getLocalClassName())&&!activityIsClose){
								final CustomDialog dialog = new CustomDialog(mContext);
								View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
								TextView tv_content = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
								TextView tv_desribe = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_tip);
								tv_desribe.setVisibility(View.GONE);
								tv_content.setText("获取相片列表失败,重试?");
								Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
								b_cancel.setVisibility(View.VISIBLE);
								b_cancel.setText("取消");
								b_cancel.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.cancel();
									}
								});
								Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
								b_space.setText("重试");
								b_space.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.cancel();
										// Retry passes photoLimit as the offset, which run
										// ignores.
										new GetPhotoDataThread(photoLimit, 0).start();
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
		 * Created in a field initializer on the main thread, so every branch runs on the main
		 * thread even when the message is sent from a network callback. It overrides
		 * dispatchMessage, so each message goes straight to this switch.
		 */
		Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case INIT_MOOD_DATA:
					innerScrollViewMood.setVisibility(View.VISIBLE);
					// The adapter takes moodList itself, so later addAll calls plus
					// notifyDataSetChanged are enough to show new pages.
					moodAdapter = new HoWorldMoodAdapter(mContext, moodList, userId,
							userName, userHeadUrl,false);
					lv_mood.setAdapter(moodAdapter);
					// A full first page of 10 sets isLast on the scroller. The value is read from
					// moodTempList at handling time, not at send time.
					if (moodTempList.size()==10) {
						innerScrollViewMood.isLast = true;
					}
					break;
				case REFRESH_MOOD_DATA:
					innerScrollViewMood.setVisibility(View.VISIBLE);
					moodAdapter.notifyDataSetChanged();
					lv_mood.setAdapter(moodAdapter);
					if (moodTempList.size()==10) {
						innerScrollViewMood.isLast = true;
					}
					break;
				case INIT_TOPIC_DATA:
					innerScrollViewTopic.setVisibility(View.VISIBLE);
					iv_topic_no_data.setVisibility(View.GONE);
					// The topic adapter needs the profile's gender, which is why tab clicks wait
					// for userInfo.
					topicAdapter = new HoWorldTopicAdapter(mContext, topicList,
							false, userInfo.getGender());
					lv_topic.setAdapter(topicAdapter);
					if (topicTempList.size()==10) {
						innerScrollViewTopic.isLast = true;
					}
					break;
				case REFRESH_TOPIC_DATA:
					innerScrollViewTopic.setVisibility(View.VISIBLE);
					topicAdapter.notifyDataSetChanged();
					lv_topic.setAdapter(topicAdapter);
					if (topicTempList.size()==10) {
						innerScrollViewTopic.isLast = true;
					}
					break;
				case INIT_PHOTO_DATA:
					innerScrollViewPhoto.setVisibility(View.VISIBLE);
					iv_photo_no_data.setVisibility(View.GONE);
					photoAdapter = new HoWorldPhotoAdapter(mContext, photoList,
							dm.widthPixels, userInfo);
					lv_photo.setAdapter(photoAdapter);
					break;

				case REFRESH_PHOTO_DATA:
					innerScrollViewPhoto.setVisibility(View.VISIBLE);
					photoAdapter.notifyDataSetChanged();
					lv_photo.setAdapter(photoAdapter);
					break;
				case APPLYFORAVISIT:
					// Marking moods as loaded stops changeItemBg from refetching a list the server
					// refused. The apply panel keeps its click listeners.
					isLoadMood = true;
					noApplication = true;
					innerScrollViewMood.setVisibility(View.GONE);
					rl_no_application.setVisibility(View.VISIBLE);
					break;
				case NOTTHTROUGH:
					// Same as APPLYFORAVISIT, except the tap listeners are removed and a different
					// image is shown, so no second application can be sent from here.
					isLoadMood = true;
					noApplication = true;
					innerScrollViewMood.setVisibility(View.GONE);
					rl_no_application.setVisibility(View.VISIBLE);
					rl_no_application.setOnClickListener(null);
					iv_no_application.setImageResource(R.drawable.application_not_pass);
					iv_no_application.setOnClickListener(null);
					break;
				case NO_DATA:
					// Moods have no separate empty image; the list is simply hidden when nothing
					// was loaded and the mood tab is current.
					if (moodNotData && moodList.size() == 0 && startIndex==0) {
						innerScrollViewMood.setVisibility(View.GONE);
					}
					// For topics and photos, the empty image is shown only when the tab is
					// current, data has run out and nothing was loaded; otherwise it is hidden.
					if (topicNotData && topicList.size() == 0 && startIndex==1) {
						innerScrollViewTopic.setVisibility(View.GONE);
						iv_topic_no_data.setVisibility(View.VISIBLE);
					}else{
						iv_topic_no_data.setVisibility(View.GONE);
					}
					if (photoNotData && photoList.size() == 0 && startIndex==2) {
						iv_photo_no_data.setVisibility(View.VISIBLE);
						innerScrollViewPhoto.setVisibility(View.GONE);
					}else{
						iv_photo_no_data.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		};

		/**
		 * 广播接收类
		 * 
		 */
		public class RefreshReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Adds one comment to the matching item. Type 1 scans moods by id, type 3 scans
				// only the photos inside the first photo group, and type 2 does nothing. For
				// example, eventId 42 matching a mood with 3 comments makes it 4.
				if (intent.getAction().equals("com.ho.in.mi.refresh.data")) {
					int type = intent.getExtras().getInt("type");
					long eventId = intent.getExtras().getLong("eventId");
					if (type == 1) { // MOOD心情
						if (moodList != null && moodList.size() > 0) {
							int count = moodList.size();
							for (int i = 0; i < count; i++) {
								if (moodList.get(i).getId() == eventId) {
									WorldMoodInfo worldMoodInfo = moodList.get(i);
									worldMoodInfo.setNumOfComment(worldMoodInfo
											.getNumOfComment() + 1);
									moodList.set(i, worldMoodInfo);
								}
							}
							moodAdapter.notifyDataSetChanged();
						}
					} else if (type == 2) { // TOPIC话题
						
					} else if (type == 3) { // photo相片
						if (photoList != null && photoList.size() > 0) {
							int count = photoList.get(0).getList().size();
							for (int i = 0; i < count; i++) {
								if (photoList.get(0).getList().get(i).getPhotoId() == eventId) {
									UserPhotoInfo mUserPhotoInfo = photoList
											.get(0).getList().get(i);
									mUserPhotoInfo.setNumOfComment(mUserPhotoInfo
											.getNumOfComment() + 1);
									photoList.get(0).getList()
											.set(i, mUserPhotoInfo);
								}
							}
							photoAdapter.notifyDataSetChanged();
						}
						
					}
				} else if (intent.getAction().equals("com.ho.in.mi.refresh.supportdata")) {
					int type = intent.getExtras().getInt("type");
					long eventId = intent.getExtras().getLong("eventId");
					if (type == 1) { // MOOD心情
						// No empty check is needed here: an empty list skips the loop, and the
						// adapter is null-checked.
						int count = moodList.size();
						for (int i = 0; i < count; i++) {
							if (moodList.get(i).getId() == eventId) {
								WorldMoodInfo worldMoodInfo = moodList.get(i);
								worldMoodInfo.setSupportCount(worldMoodInfo
										.getSupportCount() + 1);
								moodList.set(i, worldMoodInfo);
							}
						}
						if (moodAdapter != null) moodAdapter.notifyDataSetChanged();
					} else if (type == 2) { // TOPIC话题
					} else if (type == 3) { // photo相片
						if (photoList != null && photoList.size() > 0) {
							int count = photoList.get(0).getList().size();
							for (int i = 0; i < count; i++) {
								if (photoList.get(0).getList().get(i).getPhotoId() == eventId) {
									UserPhotoInfo mUserPhotoInfo = photoList.get(0)
											.getList().get(i);
									mUserPhotoInfo.setNumOfLike(mUserPhotoInfo
											.getNumOfLike() + 1);
									photoList.get(0).getList().set(i, mUserPhotoInfo);
								}
							}
							photoAdapter.notifyDataSetChanged();
						}
					}

				}
			}
		}
		
		/**
		 * Submits a "moodLocusVisible" access request to the viewed user. Retry from the failure
		 * dialog calls this method again.
		 */
		public void application(){
			pd = new CustomProgressdialog(mContext, "提交中，请稍等...", true, true);
			pd.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					HttpRequestManager.cancelRequest(nRequestId);
				}
			});
			nRequestId = RequestBeanUser.doPostPrivacyApply(userId, "moodLocusVisible", true, new ResponseCallBack() {
				@Override
				public void onSuccess(int nTaskId, ResponseInfo responseInfo,
						Object objExtra) {
					// Only status 200001 counts as accepted. The local record saved here is what
					// later 403002 responses look up to choose the submitted state.
					if (responseInfo.getStatus()==200001) {
						commonDatabase = CommonInfoDao.getInstance();
						commonDatabase.save(userId+"", "yes", "mood", CurrentUserInfo.getInstance().getUserInfo().getUserId());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								UtilComm.showToast(mContext, "申请已提交成功,", false);
								// Moves the apply panel into its submitted state.
								handler.sendEmptyMessage(NOTTHTROUGH); //申请成功
							}
						});
					}
				}
				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo,
						Object objExtra) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							if(UtilComm.getOnlineActivity(mContext).contains(getLocalClassName())&&!activityIsClose){
								final CustomDialog dialog = new CustomDialog(mContext);
								View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
								TextView tv_content = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
								TextView tv_desribe = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_tip);
								tv_desribe.setVisibility(View.GONE);
								tv_content.setText("提交隐私申请失败,重试?");
								Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
								b_cancel.setVisibility(View.VISIBLE);
								b_cancel.setText("取消");
								b_cancel.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.cancel();
									}
								});
								Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
								b_space.setText("重试");
								b_space.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.cancel();
										application();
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
		@Override
		protected void onDestroy() {
			// Undoes the registration made in onCreate.
			if (refreshReceiver != null) {
				unregisterReceiver(refreshReceiver);
			}
			super.onDestroy();
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The hardware back key performs the same cancels as the title-bar back button. super
			// still handles the key, so the activity closes as usual.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				activityIsClose=true;
				HttpRequestManager.cancelRequest(nRequestId);
				HttpRequestManager.cancelRequest(moodRequestId);
			}
			return super.onKeyDown(keyCode, event);
		}
}
