/*
 * Shows another user's profile and mood timeline, with a square cover image, avatar, album strip
 * and actions to chat, add or remove them as a friend, report them or block them. onCreate reads
 * the target user from the intent extras and checks the local friend table, then builds the header
 * and starts three requests: profile, album thumbnails and the first timeline page. Timeline
 * paging runs through getTimeLingData, which the list's pull-to-refresh and load-more callbacks
 * both call, and a spinning loading icon runs until a page response sets isLoadend. A broadcast
 * receiver keeps the loaded entries' participant lists and counters in step with actions taken on
 * other screens.
 */
package com.pellerex.homi.view.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.RequestBeanPhoto;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseMood;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.parse.DataParseWorldPhoto;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.model.mood.JoinUserInfo;
import com.pellerex.homi.model.mood.TimeLineInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.space.PictureInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.adapter.ChatImageInfo;
import com.pellerex.homi.view.chat.ApplyChatActivity;
import com.pellerex.homi.view.chat.ChatMsgActivity;
import com.pellerex.homi.view.custom.XListView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.dialog.DialogItem;
import com.pellerex.homi.view.pic.PhototShowActivity;
import com.pellerex.homi.view.world.AlbumActivity;
import com.pellerex.homi.view.world.PersonalDataOfOthersActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity for viewing someone else's timeline; it is its own click, list-refresh and album-grid
 * item listener, so every header control and the album grid route into the methods below.
 */
public class TimeLineOfOthersActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private RelativeLayout mPictureLayout;
	private LinearLayout mBackLayout;
	private ImageView mMoodsChartIv;
	private ImageView mUserGenderIv;
	private ImageView mCoverIv;
	private ImageView mLoadIv;
	private Button mReleaseMoodBtn;
	private Button mListenHeartBtn;
	private TextView mNickNameTv;
	private ImageView mUserHeadIv;

	private GridView mAlbumGv;
	private XListView mListView;
	private TimeLineAdapter mAdapter;
	private Context mContext;
	private UserInfo mUserInfo;
	private View mHeadView;
	/**
	 * True while the shown user is blocked; set from the profile's block flag in initUserData and
	 * flipped by the block and unblock requests, it gates chat() and picks which menu entry
	 * FunctionSelect offers.
	 */
	private boolean isShield = false;
	/**
	 * Each request id holds -1 when no request of that kind is in flight; the load methods check
	 * or reset it so that a request is not started twice.
	 */
	private int nLoadUserInfoRequestId = -1;
	private int nAddFriendInfoRequestId = -1;
	private int nRemoveFriendInfoRequestId = -1;
	private int nLoadTimeLineDataRequestId = -1;

	/**
	 * Page size passed with every timeline request.
	 */
	private int mLimit = 20 ;
	private List<TimeLineInfo> mTimeLineInfos = new ArrayList<TimeLineInfo>();

	/**
	 * Read once from the local friend table in getParams_2 and cleared after a successful
	 * unfriend; it picks the friend button's label and whether chat opens directly.
	 */
	private boolean isFriend = false;
	private CustomProgressdialog pd;
	/**
	 * Width in dp kept free beside the nickname, so the name gets the screen width minus this.
	 */
	private static final int OCCUPIED_AREA = 170;
	private int mItemWidth;
	/**
	 * Album layout dimensions in dp; setAlbumParams converts them to pixels to decide how many
	 * thumbnails fit in one row.
	 */
	private static final int ALBUM_LAYOUT_MARGIN = 52;
	private static final int ALBUM_LAYOUT_LEFT_MARGIN = 8;
	private static final int ALBUM_LAYOUT_RIGHT_MARGIN = 28;
	private static final int ALBUM_ITEM_MARGIN = 8;
	private static final int ALBUM_ITEM_WIDTH = 40;
	/**
	 * A repeat count of -1 is Animation.INFINITE, so the spinner turns until its view's animation
	 * is replaced.
	 */
	private static final  int REPEAT_COUNT = -1 ;
	private static final long DURATION_MILLIS = 500 ;
	private static final float FROM_DEGREES = 0f ;
	private static final float TO_DEGREES = 359f ;
	private Receiver mReceiver ;
	/**
	 * Once true, getUserInfo makes no further profile requests, including on pull-to-refresh.
	 */
	private boolean userInfoLoadSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps must run in this order: getParams_2 fills mUserInfo and isFriend, which
		// initView and initData read, and setListener needs the views that initView finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_line_of_others_layout);
		registerReceiver();
		getParams_2();
		initView();
		initData();
		setListener();
	}

	private void registerReceiver() {
		mReceiver = new Receiver();
		IntentFilter mIntentFilter = new IntentFilter() ;
		// Two actions arrive here: participation changes on a mood event and the "experienced"
		// counter of a topic; the Receiver class handles both.
		mIntentFilter.addAction("com.ho.in.mi.request.timeline");
		mIntentFilter.addAction("com.ho.in.mi.topic.experienced");
		// Registering with the app's broadcast permission restricts which senders can reach this
		// receiver; onDestroy unregisters it.
		registerReceiver(mReceiver, mIntentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * Builds a partial UserInfo from the extras (id, nickname, avatar URL, gender; id and gender
	 * default to 0) so the header can be drawn before the profile request returns. Without extras
	 * the object stays empty and isFriend stays false.
	 */
	private void getParams_2() {
		mUserInfo = new UserInfo();
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			mUserInfo.setUserId(mBundle.getInt("UserId", 0));
			mUserInfo.setNickName(mBundle.getString("NickName"));
			mUserInfo.setUserIconUrl(mBundle.getString("HeadPortraitUrl"));
			mUserInfo.setGender(mBundle.getInt("Gender", 0));
			GoodFriendInfo goodFriendInfo = new GoodFriendInfo();
			goodFriendInfo.setFriendId(mUserInfo.getUserId());
			// The friend check pairs the logged-in user's id with the viewed user's id.
			goodFriendInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			this.isFriend = GoodFriendInfoDao.getInstance().check(goodFriendInfo);
		}
	}

	private void initView() {
		mContext = this;
		mHeadView = LayoutInflater.from(mContext).inflate(R.layout.time_line_header_view_layout, null);
		mUserGenderIv = (ImageView) mHeadView.findViewById(R.id.user_gender);
		mCoverIv = (ImageView) mHeadView.findViewById(R.id.cover);
		mUserHeadIv = (ImageView) mHeadView.findViewById(R.id.user_heard);
		mReleaseMoodBtn = (Button) mHeadView.findViewById(R.id.release_mood);
		// The header's release-mood button is reused as the chat button here, with its own text
		// and color.
		mReleaseMoodBtn.setTextColor(getResources().getColor(R.color.talk_btn_text));
		mReleaseMoodBtn.setText(R.string.time_line_chat);
		mListenHeartBtn = (Button) mHeadView.findViewById(R.id.listen_to_heart);
		// isFriend is already known because getParams_2 ran first.
		if(isFriend){
			mListenHeartBtn.setText(R.string.time_line_is_friend);
		} else {
			mListenHeartBtn.setText(R.string.time_line_add_friend);
		}
		mNickNameTv = (TextView) mHeadView.findViewById(R.id.user_name);
		mAlbumGv = (GridView) mHeadView.findViewById(R.id.album);
		mPictureLayout = (RelativeLayout) mHeadView.findViewById(R.id.picture_layout);
		mListView = (XListView) findViewById(R.id.list_view);
		// The cover is a square as wide as the screen; pulling the list up by a third of that
		// width makes it overlap the cover, e.g. a 1080-pixel screen gives a 1080×1080 cover and a
		// top margin of -360.
		int mCoverSize = getResources().getDisplayMetrics().widthPixels;
		RelativeLayout.LayoutParams ListviewParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		ListviewParams.topMargin = -mCoverSize/3;
		mListView.setLayoutParams(ListviewParams);
		mMoodsChartIv = (ImageView) findViewById(R.id.moods_chart);
		mBackLayout = (LinearLayout) findViewById(R.id.back_layout);
		mLoadIv = (ImageView) findViewById(R.id.load_icon);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCoverSize, mCoverSize);
		mCoverIv.setLayoutParams(params);		
		int[] locationOfTextView = new int[2] ;
		mNickNameTv.getLocationOnScreen(locationOfTextView);
		int wdith = this.getResources().getDisplayMetrics().widthPixels ;
		// Caps the nickname width so a long name stops before the controls around it.
		mNickNameTv.setMaxWidth(wdith - UtilComm.dip2px(mContext, OCCUPIED_AREA));
		mNickNameTv.getPaint().setFakeBoldText(true);
	}
	
	/**
	 * Number of thumbnails one album row can hold; setAlbumParams sets it and getAlbumData sends
	 * it as the number of photos to fetch, so it is 0 until setAlbumParams has run.
	 */
	private int pictureCount = 0 ;
	private void getAlbumData() {
		// The album section stays hidden unless the response parses to at least one picture;
		// failure and cancel leave it hidden.
		RequestBeanPhoto.doGetPhotosOfTimeLine(mUserInfo.getUserId(), pictureCount, true,new ResponseCallBack(){
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Parsing and adapter setup run on the UI thread because the callback may
						// arrive on another thread and the grid must be touched on the UI thread.
						final List<PictureInfo> list = DataParseWorldPhoto.getPictureList(responseInfo.getResult());
						if (list != null && list.size() > 0) {
							mPictureLayout.setVisibility(View.VISIBLE);
							mAlbumGv.setAdapter(new AlbumAdapter(mContext, list, mItemWidth));
						}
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
		});
	}

	/**
	 * Display options for the cover image; heaPictureOptions has the same settings and is used for
	 * the avatar. RGB_565 uses half the memory per pixel of ARGB_8888 and drops alpha.
	 */
	DisplayImageOptions options ;
	DisplayImageOptions heaPictureOptions ;
	AnimateFirstDisplayListener listener;
	private ImageLoader imageLoader ;
	private void initData() {
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_default_bg)
		.showImageForEmptyUri(R.drawable.image_loading_default_bg)
		.showImageOnFail(R.drawable.image_loading_default_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		heaPictureOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_default_bg)
		.showImageForEmptyUri(R.drawable.image_loading_default_bg)
		.showImageOnFail(R.drawable.image_loading_default_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
			listener = new AnimateFirstDisplayListener();
			imageLoader = ImageLoader.getInstance();
			// setAlbumParams must come before getAlbumData, since the album request uses
			// pictureCount and the adapter uses mItemWidth.
			setAlbumParams();
			mAdapter = new TimeLineAdapter(mContext,mTimeLineInfos , mUserInfo.getUserId());
			// Draws the header from the intent data at once; getUserInfo draws it again when the
			// full profile arrives.
			initUserData(mUserInfo);
			getUserInfo(mUserInfo.getUserId());
			getAlbumData();
			// The header is added before setAdapter, and load-more stays off until a first page
			// with entries arrives.
			mListView.addHeaderView(mHeadView);
			mListView.setPullLoadEnable(false);
			mListView.setAdapter(mAdapter);
			loadIconControl();
			// Integer.MAX_VALUE as the index asks for the newest page and tells the success
			// handler to replace the list instead of appending.
			getTimeLingData(true,Integer.MAX_VALUE);
	}
	
    /**
     * Fetches one page of the user's moods older than currentIndexId; a call made while another is
     * in flight is dropped. Both success and failure set isLoadend, which lets the spinner in
     * loadIconControl finish, and free the request id.
     */
    private void getTimeLingData(final boolean isLoad, final int currentIndexId) {
		if(nLoadTimeLineDataRequestId == -1){
			nLoadTimeLineDataRequestId = RequestBeanMood.doGetMyselfMoods(isLoad,mLimit, mUserInfo.getUserId(), currentIndexId, true,new ResponseCallBack() {
				@Override
				public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
						Object objExtra) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isLoadend = true ;
							nLoadTimeLineDataRequestId = -1;
							List<TimeLineInfo> tempInfos = DataParseMood.praseMyselfMoods(responseInfo.getResult(),mUserInfo.getUserId());
							// An empty page leaves the list and load-more state as they are, so a
							// refresh that returns nothing keeps the old entries.
							if (tempInfos.size() > 0) {
								// Integer.MAX_VALUE marks a reload from the top
								if (isLoad && currentIndexId == Integer.MAX_VALUE) {
									mTimeLineInfos.clear();
								}
								mTimeLineInfos.addAll(tempInfos);
								if (mTimeLineInfos.size() != 0) {
									mListView.setPullLoadEnable(true);
									mAdapter.notifyDataSetChanged();
								}
							}
							// A first or refreshed page with fewer than 10 entries makes the list
							// show its prompt; onRefresh clears the prompt again.
							if(tempInfos.size() < 10 && isLoad){
								mListView.setPrompt(true);
							}
							// Clearing the parsed list is safe because its entries were already
							// copied into mTimeLineInfos.
							tempInfos.clear();
							LoadDataEnd();
						}
					});
				}
	
				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo,
						Object objExtra) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isLoadend = true ;
							nLoadTimeLineDataRequestId = -1;
							// On failure the loaded entries stay as they are; only a network toast
							// is shown and load-more is stopped.
							UtilComm.showToast(mContext, "网络不给力耶", false);
							LoadDataEnd();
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
     * Fits as many thumbnails as possible into the screen width minus the layout margin. Example
     * with a 1080-pixel screen where dip2px gives 156 for the margin, 120 for an item and 24 for
     * the gap: (1080 - 156) / (120 + 24) = 6 columns, and the grid is 6 × 120 + 5 × 24 = 840
     * pixels wide.
     */
    private void setAlbumParams() {
		int gridViewWidth = getResources().getDisplayMetrics().widthPixels
				- UtilComm.dip2px(mContext, ALBUM_LAYOUT_MARGIN);
		mItemWidth = UtilComm.dip2px(mContext, ALBUM_ITEM_WIDTH);
		int itemMargin = UtilComm.dip2px(mContext, ALBUM_ITEM_MARGIN);
		// Integer division drops the partial column, and the grid width leaves no gap after the
		// last item.
		this.pictureCount = gridViewWidth / (mItemWidth + itemMargin);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mItemWidth * pictureCount + (pictureCount - 1) * itemMargin,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(UtilComm.dip2px(mContext, ALBUM_LAYOUT_LEFT_MARGIN),
				UtilComm.dip2px(mContext, ALBUM_ITEM_MARGIN),
				UtilComm.dip2px(mContext, ALBUM_LAYOUT_RIGHT_MARGIN),
				UtilComm.dip2px(mContext, ALBUM_ITEM_MARGIN));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mAlbumGv.setLayoutParams(params);
		mAlbumGv.setNumColumns(pictureCount);
	}

	private void setListener() {
		mMoodsChartIv.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		mReleaseMoodBtn.setOnClickListener(this);
		mListenHeartBtn.setOnClickListener(this);
		mPictureLayout.setOnClickListener(this);
		mListView.setXListViewListener(this);
		mAlbumGv.setOnItemClickListener(this);
		mUserHeadIv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each header control and the back area are dispatched by view id; a tap on the picture
		// layout opens the album like onItemClick does.
		switch (v.getId()) {
		case R.id.picture_layout:
			Intent intent = new Intent();
			intent.putExtra("UserInfo", mUserInfo);
			intent.setClass(mContext, AlbumActivity.class);
			startActivity(intent);
			break;

		case R.id.user_heard:
			// The avatar viewer opens only if the profile holds a large avatar URL, so nothing
			// happens before getUserInfo has succeeded or when the user has none.
			if (!TextUtils.isEmpty(mUserInfo.getAvatarLarge())) {
				Intent in = new Intent();
				Bundle bun = new Bundle();
				List<ChatImageInfo> list = new ArrayList<ChatImageInfo>();
				ChatImageInfo chatImageInfo = new ChatImageInfo();
				chatImageInfo.setSmallImage(mUserInfo.getUserIconUrl());
				chatImageInfo.setLargeImage(mUserInfo.getAvatarLarge());
				list.add(chatImageInfo);
				// The viewer receives a one-item list with the small and large URL, plus string
				// type flags it reads.
				bun.putParcelableArrayList("list", (ArrayList) list);
				bun.putString("showType", "2");
				bun.putString("photoGetType", "2");
				in.putExtras(bun);
				in.setClass(mContext, PhototShowActivity.class);
				mContext.startActivity(in);
			}
			break;

		case R.id.release_mood:
			chat();
			break;

		case R.id.listen_to_heart:
			friendsEvents();
			break;

		case R.id.moods_chart:
			// mUserInfo is set in getParams_2 and replaced by getUserInfo, so this check is about
			// a parse that returns null.
			if(mUserInfo != null){					
				FunctionSelect();
			}
			break;

		case R.id.back_layout:
			this.finish();
			break;
		}
	}
	/**
	 * Asks for confirmation before blocking; the text says a blocked user can still start a chat
	 * but their messages won't reach you. Only the confirm button calls shield().
	 */
	private void showShieldDialog() {
		final CustomDialog dialog = new CustomDialog(mContext);
		View v = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
		TextView tv_title = (TextView) v
				.findViewById(R.id.dialog_mood_user_layout_tv_description);
		tv_title.setText("被屏蔽的用户仍可以向您发起聊天,但您不会收到这条消息。确定要屏蔽该用户吗?");
		Button b_cancel = (Button) v
				.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setVisibility(View.VISIBLE);
		b_cancel.setText(R.string.cancel);
		b_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button b_space = (Button) v
				.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText(R.string.certain);
		b_space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				shield();
			}
		});
		dialog.setView(v);
		dialog.show();
	}

	/**
	 * Sends the block request and sets isShield only after success, so chat() and the menu change
	 * only once the server has agreed.
	 */
	private void shield(){
		RequestBeanUser.doGetShieldResult(mUserInfo.getUserId(), true,new ResponseCallBack() {					
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo,Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isShield = true ;
						Toast.makeText(mContext,getResources().getString(R.string.shielding_success),Toast.LENGTH_SHORT).show();
					}
				});
			}
								
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo,Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 310000: no network connection
						if (responseInfo.getStatus() == 310000) {
							UtilDialog.showNoNetWorkDialog(TimeLineOfOthersActivity.this);
						}else{
							Toast.makeText(mContext,getResources().getString(R.string.shielding_fail),Toast.LENGTH_SHORT).show();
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
	 * Sends the unblock request; on success isShield is cleared before the toast is posted, and
	 * status 310000 again gets the no-network dialog.
	 */
	private void removeShieldRelationship(){
		RequestBeanUser.doGetRemoveShieldResult(mUserInfo.getUserId(), true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo,Object objExtra) {
				isShield = false ;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext,getResources().getString(R.string.remove_shielding_ralationship_success),Toast.LENGTH_SHORT).show();
					}
				});
			}
						
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo,Object objExtra) {
				runOnUiThread(new Runnable() {
     			  @Override
				public void run() {
						if (responseInfo.getStatus() == 310000) {
							UtilDialog.showNoNetWorkDialog(TimeLineOfOthersActivity.this);
						}else{
							Toast.makeText(mContext,getResources().getString(R.string.remove_shielding_ralationship_fail),Toast.LENGTH_SHORT).show();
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
	 * Chat access is checked in order: blocked users get a toast, friends chat at once, and others
	 * depend on the local chat record. With no record the apply-to-chat screen opens, a record
	 * with visible == 1 opens the chat, and any other value means the request is pending.
	 */
	private void chat() {
		if(isShield){
			UtilComm.showToast(mContext, "已经被您屏蔽了喔！", false);
			return ;
		}
		if(isFriend){				
			gotoChat();
		}else{
			ChatFriendInfo info = ChatFriendInfoDao.getInstance().singleFriendInfos(CurrentUserInfo.getInstance().getUserInfo().getUserId(), mUserInfo.getUserId());
			if(info == null){				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserInfo", mUserInfo);
				intent.putExtras(bundle);
				intent.setClass(mContext, ApplyChatActivity.class);
				startActivity(intent);
			}else if(info.getVisible() == 1){
				gotoChat();
			}else{
				UtilComm.showToast(getApplicationContext(), getString(R.string.request_chat), false);
			}
		}
	}

	/**
	 * Opens the chat screen with the viewed user's data; the moodId comes from whatever the
	 * profile or intent put in mUserInfo.
	 */
	private void gotoChat() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("mark", "1");
		bundle.putInt("gender", mUserInfo.getGender());
		bundle.putString("nickName", mUserInfo.getNickName());
		bundle.putString("UserIcon", mUserInfo.getUserIconUrl());
		bundle.putInt("userId", mUserInfo.getUserId());
		bundle.putInt("moodId", mUserInfo.getMoodId());
		intent.setClass(mContext, ChatMsgActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	/**
	 * The same button adds a friend or, for an existing friend, asks to end the friendship.
	 */
	private void friendsEvents() {
		if(isFriend){
			removeBuddyRelationshipDialog();
		}else{
			addFriend();
		}
	}

	/**
	 * Builds the bottom menu: profile details, report, then block or unblock depending on
	 * isShield, then cancel. Gender 1 picks the "him" wording and any other value picks "she".
	 */
	private void FunctionSelect() {
		ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();

		mItems.add(new DialogItem(R.string.the_personal_data,R.layout.custom_bottom_dialog_normal) {
		
			@Override
			public void onClick() {
				Intent intent = new Intent() ;
				Bundle bundle = new Bundle() ;
				bundle.putSerializable("UserInfo", mUserInfo);
				intent.putExtras(bundle);
				intent.setClass(mContext, PersonalDataOfOthersActivity.class);
				startActivity(intent);
			}
		});
		mItems.add(new DialogItem(mUserInfo.getGender() == 1 ? R.string.to_report_him: R.string.to_report_she, R.layout.custom_bottom_dialog_normal) {
			@Override
			public void onClick() {
				// The viewed user's id is passed both as the target and as the last argument, with
				// report type 1.
				UtilDialog.showReportDialog(mContext, mUserInfo.getUserId() , 1 , mUserInfo.getUserId()) ;
			}
		});
		if(isShield){
			mItems.add(new DialogItem(R.string.remove_shielding_ralationship,R.layout.custom_bottom_dialog_normal){
						@Override
						public void onClick() {
							removeShieldRelationship();
						}
			});
		}else{
			mItems.add(new DialogItem(mUserInfo.getGender() == 1 ? R.string.shielding_him:R.string.shielding_she,R.layout.custom_bottom_dialog_normal){
				
				@Override
				public void onClick() {
					showShieldDialog();						
				}
			});
		}
		// The cancel item has no onClick override, so choosing it only closes the menu.
		mItems.add(new DialogItem(R.string.cancel,R.layout.custom_bottom_dialog_cancel));
		UtilDialog.createBottomDialog(mContext, mItems,R.style.CustomDialog);
	}

	/**
	 * Sends at most one pending friend request per pair: a local record stored under the
	 * "friendId" and "addFriend" keys marks a request as already sent, so a repeat tap only shows
	 * the waiting toast.
	 */
	private void addFriend() {
		boolean isAdd =CommonInfoDao.getInstance().find("friendId", mUserInfo.getUserId()+"", "addFriend", CurrentUserInfo.getInstance().getUserInfo().getUserId());
		if (isAdd) {
			UtilComm.showToast(mContext, getResources().getString(R.string.add_friend_waiting_agree),false);
		} else {
			pd = new CustomProgressdialog(mContext, getResources().getString(R.string.loading), true, true,true);
			// Dismissing the progress dialog, by the user or after a response, cancels the request
			// by its id.
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					HttpRequestManager.cancelRequest(nAddFriendInfoRequestId);
				}
			});
			nAddFriendInfoRequestId = RequestBeanUser.doGetRequestAddFriend(mUserInfo.getUserId(),true, new ResponseCallBack() {
						@Override
						public void onSuccess(int nTaskId,ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The pending record is saved only after the server accepts
									// the request, so a failed request can be retried.
									CommonInfoDao.getInstance().save("friendId", mUserInfo.getUserId()+"", "addFriend", CurrentUserInfo.getInstance().getUserInfo().getUserId());
									UtilComm.showToast(mContext,getResources().getString(R.string.add_friend_waiting_agree),false);
									pd.dismiss();
								}
							});
						}
						@Override
						public void onFailed(int nTaskId,ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UtilComm.showToast(mContext,getResources().getString(R.string.add_friend_fail),false);
									pd.dismiss();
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
	 * Asks for confirmation before unfriending; only the confirm button calls
	 * removeBuddyRelationship.
	 */
	private void removeBuddyRelationshipDialog() {
		final CustomDialog dialog = new CustomDialog(mContext);
		View v = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
		TextView tv_title = (TextView) v
				.findViewById(R.id.dialog_mood_user_layout_tv_description);
		tv_title.setText("确定解除好友关系?");
		Button b_cancel = (Button) v
				.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setVisibility(View.VISIBLE);
		b_cancel.setText("取消");
		b_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button b_space = (Button) v
				.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText("确定");
		b_space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				removeBuddyRelationship();
			}
		});
		dialog.setView(v);
		dialog.show();
	}

	/**
	 * On success, in order: broadcasts a friend-list update, deletes the local friend row, marks
	 * an existing chat record as not a friend and broadcasts a chat-session update, then resets
	 * the button and isFriend. On failure local state is left as it is.
	 */
	private void removeBuddyRelationship() {
		pd = new CustomProgressdialog(mContext, getResources().getString(R.string.loading), true, true,true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRemoveFriendInfoRequestId);
			}
		});
		nRemoveFriendInfoRequestId = RequestBeanUser.doGetRequestDeleteFriend(mUserInfo.getUserId(),true, new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId,ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
								@Override
								public void run() {
									sendBroadcast(new Intent("com.ho.in.mi.update.friendlist"));
									UtilComm.showToast(mContext,getResources().getString(R.string.remove_buddy_relationship_success),false);
									GoodFriendInfoDao.getInstance().delete(CurrentUserInfo.getInstance().getUserInfo().getUserId(),mUserInfo.getUserId());
									ChatFriendInfo info = ChatFriendInfoDao.getInstance().singleFriendInfos(CurrentUserInfo.getInstance().getUserInfo().getUserId(),mUserInfo.getUserId());
									if(info != null){
										info.setFriend(false);
										ChatFriendInfoDao.getInstance().save(info);
										Intent intentAddSession = new Intent("com.ho.in.mi.add_chat_session");
										mContext.sendBroadcast(intentAddSession);
									}
									mListenHeartBtn.setText(R.string.time_line_add_friend);
									isFriend = false ;
									pd.dismiss();
								}
							});							
					}
					@Override
					public void onFailed(int nTaskId,ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UtilComm.showToast(mContext,getResources().getString(R.string.remove_buddy_relationship_fail),false);
									pd.dismiss();
								}
							});
					}
					@Override
					public void onCanceled(int nTaskId) {
						
					}
				});
	}

	/**
	 * Loads the full profile once. The success handler replaces mUserInfo with the parsed object,
	 * so the values from the intent are lost, then redraws the header and shows the chat and
	 * friend buttons, which stay hidden until then.
	 */
	private void getUserInfo(int userId) {
		if (!userInfoLoadSuccess && nLoadUserInfoRequestId == -1) {
			nLoadUserInfoRequestId = RequestBeanUser.doGetUserInformation(mContext, userId,true, new ResponseCallBack() {
							@Override
							public void onSuccess(int nTaskId,final ResponseInfo responseInfo, Object objExtra) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										nLoadUserInfoRequestId = -1;
										userInfoLoadSuccess = true ;
										mReleaseMoodBtn.setVisibility(View.VISIBLE);
										mListenHeartBtn.setVisibility(View.VISIBLE);
										mUserInfo = DataParseWorld.getUserData(responseInfo.getResult());
										initUserData(mUserInfo);
									}
								});
							}
									
							@Override
							public void onFailed(int nTaskId,ResponseInfo responseInfo, Object objExtra) {
								// A failure only frees the request id, so the next pull-to-refresh
								// tries again.
								nLoadUserInfoRequestId = -1;
							}
							@Override
							public void onCanceled(int nTaskId) {
								
							}
						},false);
			}
	}

	/**
	 * Draws the header from the given profile and sets isShield from its block flag. A cover URL
	 * containing "recommend" picks a built-in background by its last character (e.g. a URL ending
	 * in 3 shows bg3); a last digit outside 1 to 4 leaves bitmap_bg null. An empty URL falls back
	 * to bg1, and any other URL is loaded through the image loader.
	 */
	private void initUserData(UserInfo mUserInfo) {
		isShield = mUserInfo.getBlock() == 1;
		mNickNameTv.setText(mUserInfo.getNickName());
		imageLoader.displayImage(mUserInfo.getUserIconUrl(), mUserHeadIv,heaPictureOptions, listener);	
		// Gender 1 shows the boy icon; every other value, including 0 when unknown, shows the girl
		// icon.
		if (mUserInfo.getGender() == 1) {
			mUserGenderIv.setImageResource(R.drawable.time_line_boy);
		} else {
			mUserGenderIv.setImageResource(R.drawable.time_line_girls);
		}
		Bitmap bitmap_bg = null;
		String url = mUserInfo.getUserPotoUrl();
		if(!TextUtils.isEmpty(url)){
			// built-in backgrounds are named "recommend..." and end with their number
			boolean isDefaultBg = url.indexOf("recommend") != -1 ;
			if(isDefaultBg){
				int id = Integer.parseInt(url.substring(url.length()-1, url.length()));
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
				mCoverIv.setImageBitmap(bitmap_bg);				
			}else{
				imageLoader.displayImage(url, mCoverIv,options, listener);						
			}
		}else{
			bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
			mCoverIv.setImageBitmap(bitmap_bg);							
		}
		
	}

	/**
	 * Pull-to-refresh restarts the spinner, reloads the album, retries the profile only if it
	 * never loaded, and asks for the newest timeline page, which replaces the list.
	 */
	@Override
	public void onRefresh() {
		mListView.setPrompt(false);
		loadIconControl();
		getAlbumData(); 
		getUserInfo(mUserInfo.getUserId());
		int fristItemEventId = Integer.MAX_VALUE;
		getTimeLingData(true, fristItemEventId);

	}

	/**
	 * Pages backwards using the id of the last loaded entry as the cursor; load-more is enabled
	 * only after a page with entries has arrived.
	 */
	@Override
	public void onLoadMore() {
		int lastItemEventId = mTimeLineInfos.get(mTimeLineInfos.size()-1).getId();
		getTimeLingData(true,lastItemEventId);
	}
	
	/**
	 * Only load-more is stopped here; the refresh state is not reset.
	 */
	private void LoadDataEnd() {
		mListView.stopLoadMore();
	}
	
	
	/**
	 * Fades an image in the first time its URI finishes loading. The URI list is static and
	 * synchronized, so it is shared by all instances and image-loader threads, and an image loaded
	 * again in this process shows without fading.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Any thumbnail tap opens the full album for the user; the position is not used.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("UserInfo", mUserInfo);
		intent.setClass(mContext, AlbumActivity.class);
		startActivity(intent);
	}
	
	private Animation  mRotateAnimatin = null ;
	private Animation  mUpTranslateAnimation = null ;
	private Animation  mDownTranslateAnimation = null;
	/**
	 * isLoading stops a second spinner sequence from starting while one runs; isLoadend is set by
	 * the timeline callbacks and read on each spin cycle.
	 */
	boolean isLoadend=false ;
	boolean isLoading=false ;
	// Slides the loading icon down, spins it until loading ends, then slides it back up
	private void loadIconControl() {
		if (!isLoading) {
			isLoading = true ;
			isLoadend = false ;
			mDownTranslateAnimation = getDownTranslateAnimation();
			mDownTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Fixes the icon at its lowered position so it stays there after the slide
					// ends and the rotation begins.
					params.topMargin = UtilComm.dip2px(mContext, 60);
					params.leftMargin = UtilComm.dip2px(mContext, 10);
					mLoadIv.setLayoutParams(params);
					mRotateAnimatin = getCyclicAnimation();
					mRotateAnimatin.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							if(isLoadend){
								mUpTranslateAnimation = getUpTranslateAnimation();
								mUpTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
										
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										params.topMargin = UtilComm.dip2px(mContext, -40);
										params.leftMargin = UtilComm.dip2px(mContext, 10);
										mLoadIv.setLayoutParams(params);
										// Only after the icon is back in its idle place can
										// loadIconControl start a new sequence.
										isLoading = false ;
									}
								});
								// Replacing the icon's animation with the up slide ends the
								// endlessly repeating rotation.
								mLoadIv.setAnimation(mUpTranslateAnimation);
								mUpTranslateAnimation.startNow();
							}
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							
						}
					});
					mLoadIv.setAnimation(mRotateAnimatin);
					mRotateAnimatin.startNow();
				}
			});
			mLoadIv.setAnimation(mDownTranslateAnimation);
			mDownTranslateAnimation.startNow();
		}
	}
	
	/**
	 * Shared layout params for the loading icon; both animation-end handlers change its margins
	 * and apply it.
	 */
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * The rotation is created once and then reused: a linear 0 to 359 degree turn about the icon's
	 * center, 500 ms per cycle.
	 */
	private Animation getCyclicAnimation() {
		if(mRotateAnimatin == null){
			mRotateAnimatin = new RotateAnimation(FROM_DEGREES, TO_DEGREES,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
			mRotateAnimatin.setInterpolator(new LinearInterpolator());
			mRotateAnimatin.setRepeatCount(REPEAT_COUNT);
			mRotateAnimatin.setDuration(DURATION_MILLIS);
		}
		return mRotateAnimatin;
	}
	/**
	 * The up and down slides are created once; each moves the icon 100 dp vertically in 500 ms
	 * without repeating.
	 */
	private Animation getUpTranslateAnimation() {
		if(mUpTranslateAnimation == null){
			mUpTranslateAnimation = new TranslateAnimation(UtilComm.dip2px(mContext, 0),
					UtilComm.dip2px(mContext, 0), UtilComm.dip2px(mContext, 0),
					UtilComm.dip2px(mContext, -100));  
			mUpTranslateAnimation.setInterpolator(new LinearInterpolator());
			mUpTranslateAnimation.setRepeatCount(0);
			mUpTranslateAnimation.setDuration(DURATION_MILLIS);
		}
		return mUpTranslateAnimation;
	}
	private Animation getDownTranslateAnimation() {
		if(mDownTranslateAnimation == null){
			mDownTranslateAnimation = new TranslateAnimation(UtilComm.dip2px(mContext, 0),
					UtilComm.dip2px(mContext, 0), UtilComm.dip2px(mContext, 0),
					UtilComm.dip2px(mContext, 100));  
			mDownTranslateAnimation.setInterpolator(new LinearInterpolator());
			mDownTranslateAnimation.setRepeatCount(0);
			mDownTranslateAnimation.setDuration(DURATION_MILLIS);
		}
		return mDownTranslateAnimation;
	}

	/**
	 * Keeps loaded timeline entries in step with actions taken elsewhere, changing only
	 * mTimeLineInfos and then notifying the adapter.
	 */
	private class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.ho.in.mi.request.timeline")){
				Bundle bundle = intent.getExtras();
				int MoodUserId = bundle.getInt("UserID");
				int operateUserId = bundle.getInt("operateUserID");
				long eventId = bundle.getLong("EventID");
				boolean isComments = bundle.getBoolean("IsComments");
				boolean isAdd = bundle.getBoolean("IsAdd");
				UtilComm.log("MoodUserId   ="+MoodUserId);
				UtilComm.log("mUserInfo.getUserId()    ="+mUserInfo.getUserId());
				UtilComm.log("operateUserId    ="+operateUserId);
				// Only events owned by the user shown here are handled; joinType 1 is a comment
				// and 2 is a response.
				if(mUserInfo.getUserId() == MoodUserId){
					int size = mTimeLineInfos.size();
					int joinType = isComments ? 1 : 2 ;
					if(isAdd){
						for (int i = 0; i < size; i++) {
							TimeLineInfo info = mTimeLineInfos.get(i);
							if(info.getEventId() == eventId){
								// A participant is added only if the actor is not the timeline's
								// owner, and then it is always the logged-in user. isExist is
								// cleared when that user is already listed, so no duplicate is
								// added.
								if(mUserInfo.getUserId() != operateUserId){
									boolean isExist = true ;
									int count = info.getJoinUsersInfos().size();
									int currentUserId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
									for (int j = 0; j < count; j++) {
										JoinUserInfo joinInfo = info.getJoinUsersInfos().get(j);
										if(joinInfo.getUserId() == currentUserId){
											isExist = false ;
										}
									}
									if(isExist){
										JoinUserInfo joinUserInfo = new JoinUserInfo();
										UserInfo userInfo = CurrentUserInfo.getInstance().getUserInfo();
										joinUserInfo.setGender(userInfo.getGender());
										joinUserInfo.setJoinType(joinType);
										joinUserInfo.setHeadPortrait(userInfo.getUserIconUrl());
										joinUserInfo.setNickName(userInfo.getNickName());
										joinUserInfo.setUserId(userInfo.getUserId());
										
									// at most five participants are kept, newest first
									if(info.getJoinUsersInfos().size() == 5){
										info.getJoinUsersInfos().remove(4);
										info.getJoinUsersInfos().add(0, joinUserInfo);
									}else{
										info.getJoinUsersInfos().add(0, joinUserInfo);
									}
								}
							}
							// The comment or response count goes up for every matching event,
							// including when the owner acted and no participant was added.
							if(isComments){									
								info.setNumOfComment(info.getNumOfComment()+1);
							}else{
								info.setNumOfResponse(info.getNumOfResponse()+1);
							}
							mTimeLineInfos.set(i, info);
						 }
						}
					}else{
						
					// The removal branch takes out the logged-in user's first participant entry,
					// if the owner did not act, and lowers the matching counter without going
					// below zero.
					int currentUserId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
						for (int i = 0; i < size; i++) {
							TimeLineInfo info = mTimeLineInfos.get(i);
							if(info.getEventId() == eventId){
								if(mUserInfo.getUserId() != operateUserId){
									List<JoinUserInfo> joinUserInfos = info.getJoinUsersInfos();							
									int joinUserInfoSize = joinUserInfos.size();	
									for (int j = 0; j < joinUserInfoSize; j++) {
										JoinUserInfo joinUserInfo = joinUserInfos.get(j);
										if(joinUserInfo.getUserId() == currentUserId){
											joinUserInfos.remove(j);
											break;
										}
									}
									info.setJoinUsersInfos(joinUserInfos);
								}
								if(isComments){									
									int num = info.getNumOfComment() ;
									if(num>0){
										num--;										
									}
									info.setNumOfComment(num);
								}else{
									int num = info.getNumOfResponse();
									if(num>0){										
										num--;
									}
									info.setNumOfResponse(num);
								}
								mTimeLineInfos.set(i, info);
							}
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			// A topic "experienced" broadcast adds one to the confused count of every loaded entry
			// with that event id; an extra with no id defaults to 0.
			if("com.ho.in.mi.topic.experienced".equals(intent.getAction())){
				int EventId= intent.getIntExtra("eventId", 0);
				for(int i = 0;i<mTimeLineInfos.size();i++){
					if(mTimeLineInfos.get(i).getEventId() == EventId){
						mTimeLineInfos.get(i).setNumOfConfused(mTimeLineInfos.get(i).getNumOfConfused()+1);
						mAdapter.notifyDataSetChanged();
					}
				}
				
				return;
			}

		}
  }

}
