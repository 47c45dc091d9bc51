/*
 * Shows one topic: a header with its title, author name and participation and comment counts, a
 * paged list of opinions, and a popup where the user votes on up to six options and sees their
 * percentages. Start-up either reads the topic from intent extras or fetches it by id. After that,
 * setUiState fills the header, registers the refresh receiver and reads the cached location, while
 * GetRealityTopic pages opinions using the idx cursor. The vote popup is redrawn by
 * handleTopicOptionList, setHolderView, setBackTip and setPercentColor. The local vote record in
 * TopicChooseInfoDao decides which popup mode applies and which option is highlighted. Sharing
 * either posts straight to Sina or QQ microblog, or first runs an authorize-and-bind chain that
 * ends in syncToWb.
 */
package com.pellerex.homi.view.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.app.LocationManager;
import com.pellerex.homi.common.db.ClickInfoDao;
import com.pellerex.homi.common.db.TopicChooseInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanThirdPart;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseThirdPart;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.BindUserInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.topic.TopicOptionInfo;
import com.pellerex.homi.model.topic.TopicOptionInfoList;
import com.pellerex.homi.model.topic.TopicViewInfo;
import com.pellerex.homi.model.topic.WorldTopicInfo;
import com.pellerex.homi.thirdpart.AuthCallback;
import com.pellerex.homi.thirdpart.CommAuthHandler;
import com.pellerex.homi.thirdpart.QQAuthHandler;
import com.pellerex.homi.thirdpart.QQOpenAPIExtend;
import com.pellerex.homi.thirdpart.SinaAuthHandler;
import com.pellerex.homi.thirdpart.ThirdPartAccountInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.dialog.DialogItem;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TopicUserListActivity extends BaseActivity
{
	private LinearLayout ll_back;
	private ImageButton	TitleRightBtn;
	private ScollListView mListview;
	private TopicViewListAdapter mTopicViewListAdapter;
	/**
	 * The code treats "0" as the user having no answer of their own. Otherwise it holds the server
	 * option id as a string, which is passed to the same-feel list and parsed with
	 * Integer.parseInt for broadcasts, so it must stay numeric.
	 */
	private String optionId="";
	private String topicId="";
	private String topicTitle="";
	private String topicName="";
	private TopicOptionInfoList topicOptionInfoList;
	private LinearLayout ll_sharp, ll_experience, ll_vote, ll_views,ll_topic_foot;
	private CustomProgressdialog pd;
	private ScaleAnimation mAnimation;
	private Context mContext;
	private TextView foot_confused_count, title, name, NumOfParticipate,commentNum;
	private ImageView confused_Expression, vote_icon,no_message;
	public View headView;
	private TextView tv_no_message;
	private Button topic_user_reload;
	
	/* 弹出对话框 */
	private PopupWindow popupWindow;
	private View popupWindowView;
	private Button confirmBtn, cancelBtn;
	private RelativeLayout choose_a, choose_b, choose_c, choose_d, choose_e,
			choose_f;
	private TextView topic_answer_first, topic_answer_second,
			topic_answer_three, topic_answer_four, topic_answer_five,
			topic_answer_six, percent_tv_first, percent_tv_second,
			percent_tv_three, percent_tv_four, percent_tv_five,
			percent_tv_six, choose_tv_a, choose_tv_b, choose_tv_c, choose_tv_d,
			choose_tv_e, choose_tv_f;
	/**进入本页后尚未在本页投票时为 true*/
	private boolean isFormList;
	/**
	 * Index i in this array matches option i of topicOptionInfoList and row i of the popup.
	 * initFolderView fills arg_cb from these ids in the same order.
	 */
	private int[] cb_id = { R.id.topic_cb_save_ad_first,
			R.id.topic_cb_save_ad_second, R.id.topic_cb_save_ad_three,
			R.id.topic_cb_save_ad_four, R.id.topic_cb_save_ad_five,
			R.id.topic_cb_save_ad_six };
	private ImageView[] arg_cb = new ImageView[6];
	private long eventId;
	private String[] content ;
	private  RelativeLayout first_nodata;
	private  String topicCommentNum;
	private int TopicAuthorId;
	private String topicSupportNum;
	/**
	 * Index (0 to 5) of the option the user tapped or has stored. setHolderView overwrites it with
	 * TopicChooseInfoDao.find, and the confirm handler treats 10 as nothing chosen.
	 */
	private int chooseId;
	// 保存 持续数据
	private int totil, numOfConfused;
	/**
	 * percentTemp is static, so every instance of this activity shares it. Each redraw rewrites
	 * the slots it shows before reading them.
	 */
	private static float[] percentTemp = new float[6];
	private RelativeLayout ll_mask;
	public static int offset = 0;
	public static boolean loadMorePeople = true;
	private LinearLayout search_listview_ll;
	private ImageView iv_load;
	private AnimationDrawable animationDrawable;
	private ReFreshDataReceiver refreshReceiver;
	
	/**
	 * Paging cursor sent with each list request. After each successful page it is replaced by the
	 * getPageIdx of the last loaded opinion.
	 */
	private String idx = "0";
	private List<TopicViewInfo> topicViewInfos = new ArrayList<TopicViewInfo>();
	/**
	 * Page size. A page with exactly this many items leaves load-more enabled; any shorter page
	 * ends paging.
	 */
	private int limitNum = 20;
	private int anonymous;
	private CustomProgressdialog mProgressDialog;
	double latitude;
	double longitude;
	/**
	 * Id of the pending anonymity request, kept so that cancelling the progress dialog can pass it
	 * to HttpRequestManager.cancelRequest.
	 */
	public int topicRequestId = -1;
	
	/**
	 * Message codes handled by handler. The anonymity request callbacks send SUCCESS,
	 * CANCEL_ANONYMOUS or DELETE_TOPIC_FAIL.
	 */
	private static final int DELETE_MOODS = 4;
	private static final int DELETE_MOODS_SUCCESS = 5;
	private static final int DELETE_MOODS_FAIL = 6;
	private static final int DELETE_TOPIC_FAIL = 7;
	private static final int CANCEL_ANONYMOUS = 8;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout is set, and both accounts are read, before super.onCreate runs at the end of
		// this method, so the views and accountSina and accountQQ are in place before the base
		// class starts.
		setContentView(R.layout.topic_view_list_layout);
		mContext = this;
		// Scales the experience icon up to 1.4 times around its centre, with an anticipating
		// overshoot of tension 1.8. One reversed repeat brings it back to full size, so a tap
		// lasts 500 ms out and 500 ms back.
		mAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		AnticipateInterpolator mOvershootInterpolator = new AnticipateInterpolator(
				1.8f);
		mAnimation.setInterpolator(mOvershootInterpolator);
		mAnimation.setRepeatCount(1);
		mAnimation.setDuration(500);
		mAnimation.setRepeatMode(Animation.REVERSE);
		
		// 取出已绑定的新浪微博和腾讯微博账户
		if(CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts()!=null&&
				CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts().size()>0)
		{
			// Type 1 accounts fill accountSina and type 2 accounts fill accountQQ. If the list
			// holds two of one type, the later one wins. With no accounts both stay null, and
			// sharing then starts authorization.
			for (ThirdPartAccount tempAccount : CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts()) 
			{
				if(tempAccount.getType() == 1)
				{
					accountSina = tempAccount;
				}
				if(tempAccount.getType() == 2)
				{
					accountQQ = tempAccount;
				}
			}
		}
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void findViews()
	{
		super.findViews();
		// The head layout is inflated on its own and attached as the list header below, so the
		// header text views are found through headView and not through findViewById.
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.topic_user_head_layout, null);
		popupWindowView = LayoutInflater
				.from(mContext).inflate(R.layout.topic_folder_list, null);
		// A full-screen, focusable popup, so it takes input while shown. The mask shown with it is
		// hidden again in onDismiss.
		popupWindow = new PopupWindow(popupWindowView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		// PopupWindow relies on a non-null background to react to outside touches and the back
		// key, so an empty BitmapDrawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.TopicPopupAnimation);
		search_listview_ll = (LinearLayout) findViewById(R.id.topic_view_tip_no_result);
		ll_back=(LinearLayout)findViewById(R.id.topic_view_back_ll_bg);
		mListview = (ScollListView) findViewById(R.id.topic_view_list_layout_listView);
		first_nodata = (RelativeLayout) findViewById(R.id.topic_view_head_first_loading);
		ll_topic_foot = (LinearLayout) findViewById(R.id.ll_topic_foot);
		ll_experience=(LinearLayout) findViewById(R.id.ll_replay_experience);
		ll_views=(LinearLayout) findViewById(R.id.ll_replay_topic_views);
		ll_vote=(LinearLayout) findViewById(R.id.ll_replay_topic_vote);
		ll_sharp =(LinearLayout) findViewById(R.id.topic_view_ll_share);
		ll_mask = (RelativeLayout) findViewById(R.id.ll_mask);
		vote_icon = (ImageView) findViewById(R.id.vote_icon);
		TitleRightBtn = (ImageButton) findViewById(R.id.topic_view_list_layout_ib_post);
		
		foot_confused_count = (TextView) headView
				.findViewById(R.id.topic_view_list_item_confused_tv);
		confused_Expression = (ImageView) findViewById(R.id.iv_replay_experience_icon);
		no_message=(ImageView)findViewById(R.id.topic_view_no_message);
		tv_no_message=(TextView)findViewById(R.id.view_no_result_message);
		topic_user_reload=(Button)findViewById(R.id.topic_view_b_reload);
		
		title = (TextView) headView
				.findViewById(R.id.topic_user_list_layout_tv_title);
		NumOfParticipate = (TextView) headView
				.findViewById(R.id.topic_list_item_participate_tv);
		commentNum = (TextView) headView
				.findViewById(R.id.topic_list_head_item_comment_tv);
		name = (TextView) findViewById(R.id.topic_view_list_layout_tv_username);
		mListview.addHeaderView(headView);
		
		// Looks up confirmBtn, cancelBtn, the six option rows and their text views. setListeners
		// dereferences all of these, so it needs findViews to have run first.
		initFolderView(popupWindowView);
		iv_load = (ImageView) findViewById(R.id.topic_view_iv_load);
		// The cast requires the loading image's background to be an AnimationDrawable; any other
		// drawable throws ClassCastException here.
		animationDrawable = (AnimationDrawable) iv_load.getBackground();

		// 使用post开启动画（防止开启动画与UI线程冲突）
		iv_load.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});
	}
	@Override
	protected void initPage()
	{
		super.initPage();
		 try
		  	{
			 	// Two entry paths. A topic list passes every field in the extras; the message
			 	// center passes only the topic id and name, and the rest is fetched.
			 	Intent intent=getIntent();
			 	if(intent!=null)
			 	{
			 		Bundle infod=intent.getExtras();
			 		if(infod!=null)
			 		{
			 			// A missing flag reads as false, so the list path is the default.
			 			boolean isComeMessageCenter=infod.getBoolean("isComeMessageCenter");
			 			if(!isComeMessageCenter)
			 			{
					 		topicId=infod.getString("topicId");
					 		topicTitle=infod.getString("topicTitle");
					 		numOfConfused=infod.getInt("numOfConfuse");
					 		optionId=infod.getString("optionId");
					 		TopicAuthorId=infod.getInt("AuthorId");
					 		topicCommentNum=infod.getString("topicCommentNum");
					 		topicName=infod.getString("topicName");
					 		topicSupportNum=infod.getString("topicSupportNum");
					 		eventId=infod.getLong("eventId");
					 		totil=infod.getInt("totil");
					 		anonymous=infod.getInt("anonymous");
					 		topicOptionInfoList=(TopicOptionInfoList) infod.getSerializable("TopicOptionInfoList");
					 		UtilComm.log("1111topicOptionInfoList  ="+topicOptionInfoList);
					 		// The stored option index for this topic and user. The option taps
					 		// only accept a choice while find returns 10, which the code treats as
					 		// no stored vote.
					 		int tempId=TopicChooseInfoDao.getInstance().find(topicId, CurrentUserInfo.getInstance().getUserInfo().getUserId());
					 		// When the caller passed "0" but the user has a stored vote, optionId
					 		// is replaced by that option's server id. For example, stored index 1
					 		// with option ids {17, 18} makes optionId "18" (ids illustrative).
					 		if(optionId.equals("0")&&tempId!=10)
					 		{
					 			optionId=topicOptionInfoList.getTopicOptionInfoList()
					 					.get(tempId).getChoiceOptionId()+"";
					 		}
					 		
					 		setUiState();
						 }
			 			else
			 			{
			 				//从消息中心进入，按话题id加载话题数据
			 				topicId=infod.getString("TopicId");
					 		topicName=infod.getString("topicName");
					 		// Runs asynchronously and calls setUiState only when the topic
					 		// arrives. The message-center branch reads the id under "TopicId", not
					 		// "topicId".
					 		getWorldByTopicId();
			 			}
					 		// Both branches start the first opinion page at once, so on the
					 		// message-center path the list request runs in parallel with the topic
					 		// fetch.
					 		initViewListPage();
			 		}
			 		
				 	// Set whenever an intent exists, even without extras. The popup then shows
				 	// stored counts without adding the user's vote on top.
				 	isFormList=true;
			 	}
		  	}
		 catch(Exception e)
		 {
			 // Any exception here, for instance a null optionId reaching equals or a missing
			 // option list, skips the rest of the method. setUiState, the list load and isFormList
			 // are then left unset.
			 UtilComm.log("接收数据出错  ="+e.getMessage());
			 e.printStackTrace();
		 }
		
	}
	/**
	 * Called from initPage or from the topic fetch once all topic fields are set. It reads
	 * TopicAuthorId, anonymous, eventId, numOfConfused, totil and topicCommentNum.
	 */
	private void setUiState() {
		mListview.setVisibility(View.VISIBLE);
		// The author's own view: the name shows "anonymous" or "me", the experience button is
		// hidden and the vote icon is always the active one.
		if (TopicAuthorId == CurrentUserInfo.getInstance()
				.getUserInfo().getUserId()) {
			name.setText(anonymous == 1 ? "匿名": "我");
			ll_experience.setVisibility(View.GONE);
			
			vote_icon.setImageResource(R.drawable.topic_vote_icon);
			
			TitleRightBtn.setBackgroundResource(R.drawable.same_mood_more);
		} else {
			TitleRightBtn.setBackgroundResource(R.drawable.topic_share);
			name.setText(anonymous == 1 ? "匿名": topicName);
			ll_experience.setVisibility(View.VISIBLE);
			
			// When the local record is not 10000 the user has already marked the experience. The
			// icon is then shown as active, and a count of 0 is shown as 1 so the user's own mark
			// appears. For example, numOfConfused 0 gives "1" and 5 gives "5".
			if (ClickInfoDao.getInstance()
					.findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), eventId) != 10000) {
				confused_Expression
						.setImageResource(R.drawable.experience_icon);
				if (numOfConfused == 0) {
					foot_confused_count.setText((numOfConfused + 1) + "");
				} else {
					foot_confused_count.setText(numOfConfused + "");
				}
				
			} else {
				foot_confused_count.setText(numOfConfused + "");
			}
			// The vote icon reflects whether a vote for this topic and user is stored locally.
			if (TopicChooseInfoDao.getInstance().check(topicId,
					CurrentUserInfo.getInstance().getUserInfo().getUserId())) {
				vote_icon.setImageResource(R.drawable.topic_vote_icon);
			} else {
				vote_icon.setImageResource(R.drawable.topic_vote_normal_icon);
			}
		}
		NumOfParticipate.setText(totil+ "");
		commentNum.setText(topicCommentNum);
		title.setText(topicTitle);
		// Registered only once, even if setUiState runs again. The broadcast permission restricts
		// delivery to senders holding it, and onDestroy unregisters it.
		if (refreshReceiver == null) {
			refreshReceiver = new ReFreshDataReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.ho.in.mi.refresh.data");
			intentFilter.addAction("com.ho.in.mi.topic.refresh.data");
			intentFilter.addAction("com.ho.in.mi.topic.refresh.supportdata");
			registerReceiver(refreshReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
		}
		
		// Fills latitude and longitude, which syncToWb later attaches to a Sina post.
		getLocation();
	}

	/**
	 * 投票后通知刷新我回答过的话题列表
	 */
	private void snedRefreshBroadcastToMyTopic() {
		// Builds the topic summary broadcast to the list of topics the user answered. Each count
		// field is parsed from its string, so topicId, topicSupportNum, topicCommentNum and
		// optionId must all be numeric or this throws NumberFormatException.
		WorldTopicInfo mWorldTopicInfo = new WorldTopicInfo();
		mWorldTopicInfo.setIsVisiable(1);
		mWorldTopicInfo.setEventId(eventId);
		mWorldTopicInfo.setId(Integer.parseInt(topicId));
		mWorldTopicInfo.setNickName(topicName);
		mWorldTopicInfo.setNumOfConfused(Integer
				.parseInt(topicSupportNum));
		mWorldTopicInfo.setNumOfOpinion(Integer.parseInt(topicCommentNum));
		mWorldTopicInfo.setNumOfParticipate(totil);
		mWorldTopicInfo.setOptionId(Integer.parseInt(optionId));
		mWorldTopicInfo.setAnonymous(anonymous);
		// chooseId must be a real option index here; the confirm handler guarantees this by
		// calling this method only when chooseId is not 10.
		mWorldTopicInfo.setOptionIdOfMineChoice(topicOptionInfoList.getTopicOptionInfoList()
				.get(chooseId).getChoiceOptionId());
		mWorldTopicInfo.setOptionOfMine(topicOptionInfoList.getTopicOptionInfoList()
				.get(chooseId)
				.getTopicOptionContent());
		// Own is 1 only when the current user wrote the topic.
		if (TopicAuthorId == CurrentUserInfo
				.getInstance().getUserInfo().getUserId()) {
			mWorldTopicInfo.setOwn(1);
		} else {
			mWorldTopicInfo.setOwn(0);
		}
		// This raises the chosen option's count on the object inside topicOptionInfoList itself
		// for the broadcast, and lowers it again once the broadcast is sent, so this page's list
		// keeps its count. The confirm handler calls this after the percentages were redrawn.
		topicOptionInfoList.getTopicOptionInfoList().get(chooseId)
				.setNumOfChoices(
						topicOptionInfoList.getTopicOptionInfoList().get(chooseId)
								.getNumOfChoices() + 1);
		mWorldTopicInfo.setOptions(topicOptionInfoList.getTopicOptionInfoList());
		mWorldTopicInfo.setTopicOptionInfoList(topicOptionInfoList);
		mWorldTopicInfo.setTopicTitle(topicTitle);
		mWorldTopicInfo.setUserAvatar(CurrentUserInfo
				.getInstance().getUserInfo().getUserIconUrl());
		mWorldTopicInfo.setUserId(TopicAuthorId);

		Intent mReFreshMyTopicIntent = new Intent();
		mReFreshMyTopicIntent.putExtra("topicInfo", mWorldTopicInfo);
		mReFreshMyTopicIntent
				.setAction("com.ho.mi.refresh_my_answer_topic");
		sendBroadcast(mReFreshMyTopicIntent);
		topicOptionInfoList.getTopicOptionInfoList().get(chooseId)
				.setNumOfChoices(
						topicOptionInfoList.getTopicOptionInfoList().get(chooseId)
								.getNumOfChoices() - 1);
	}
	@Override
	protected void setListeners()
	{
		super.setListeners();
		// Back closes the page the same way as the hardware back key in onKeyDown.
		ll_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topic_user_reload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the list and loading state hidden by a failed first load, then asks for
				// page 0 again with whatever idx currently holds.
				search_listview_ll.setVisibility(View.GONE);
				mListview.setVisibility(View.VISIBLE);
				first_nodata.setVisibility(View.VISIBLE);
				GetRealityTopic(0);
				iv_load.post(new Runnable() {
					@Override
					public void run() {
						animationDrawable.start();
					}
				});
			}
		});
		ll_experience.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//判断是否感同身受了
				if (ClickInfoDao.getInstance()
						.findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), eventId) == 10000) {
					// This whole body runs only while the local record returns 10000, so the
					// count, save, server post and broadcast happen once per user and event. The
					// count shown is the passed-in value plus one and is not stored back into
					// numOfConfused.
					foot_confused_count.setText((numOfConfused + 1) + "");
					confused_Expression
							.setImageResource(R.drawable.experience_icon);
					confused_Expression.startAnimation(mAnimation);

					// Saved locally first, so the displayed state does not depend on the server
					// post that follows.
					ClickInfoDao.getInstance()
							.save(CurrentUserInfo.getInstance().getUserInfo().getUserId(),
									eventId, 0);

					// Posted on a background thread and never checked; a failed post leaves the
					// local record in place.
					response(topicId);

					// 通知话题列表刷新感同身受的数据
					Intent mReFreshMyTopicIntent = new Intent();
					// Other topic lists listen for this action and update their experience count
					// for eventId.
					mReFreshMyTopicIntent.putExtra("eventId", eventId);
					mReFreshMyTopicIntent
							.setAction("com.ho.in.mi.topic.experienced");
					sendBroadcast(mReFreshMyTopicIntent);

				} 
			}
		});
		ll_views.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the opinions page. Its bundle is stored under this class's name as the
				// extra key, so the target must read it with the same key.
				Intent intent=new Intent();
				Bundle info=new Bundle();
		 		info.putString("topicId",topicId);
		 		info.putLong("eventId", eventId);
		 		info.putInt("TopicAuthorId",TopicAuthorId);
		 		intent.putExtra(TopicUserListActivity.class.getName(), info);
		 		intent.setClass(TopicUserListActivity.this, TopicViewActivity.class);
		 		startActivity(intent);
			}
		});
		
		ll_sharp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectShareType();
			}
		});
		
		// Picks one of three popup modes, and the confirm button's label records which one is
		// active: author sees voters, a user who already voted sees friends with the same answer,
		// and anyone else votes.
		ll_vote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_mask.setVisibility(View.VISIBLE);
				popupWindow.showAtLocation(ll_vote, Gravity.CENTER, 0, 0);
				if (TopicAuthorId == CurrentUserInfo.getInstance()
						.getUserInfo().getUserId()) {
					confirmBtn.setText("查看投票的人");
					confirmBtn
							.setBackgroundResource(R.drawable.topic_same_feel_btn_normal);
					cancelBtn.setText("       关闭        ");
					// isComfire is the inverse of isFormList. After voting on this page, the
					// stored option counts do not yet include this user's vote, so setPercentColor
					// adds one to the chosen option.
					handleTopicOptionList(topicOptionInfoList, true,
							isFormList ? false : true);
				} else {
					if (TopicChooseInfoDao.getInstance().check(topicId,
							CurrentUserInfo.getInstance().getUserInfo()
									.getUserId())) {

						confirmBtn.setText("同感朋友");
						confirmBtn
								.setBackgroundResource(R.drawable.topic_same_feel_btn_normal);
						cancelBtn.setText("    关闭    ");
						handleTopicOptionList(topicOptionInfoList, true,
								isFormList ? false : true);
					} else {
						confirmBtn.setText("确认");
						confirmBtn
								.setBackgroundResource(R.drawable.topic_same_feel_votes_btn_normal);
						cancelBtn.setText("取消");
						handleTopicOptionList(topicOptionInfoList, false,
								isFormList ? false : true);
					}
				}
			}
		});

		// The handler dispatches on the button's current text. The three labels set in ll_vote and
		// after a vote act as state, so changing one label in one place without the others breaks
		// the dispatch.
		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (confirmBtn.getText().equals("确认")) {
					// 10 means no option was tapped and none is stored. setHolderView sets it when
					// the popup opens.
					if (chooseId == 10) {
						UtilComm.showToast(mContext, "请选择一个你认可的答案！", false);
					} else {
						// The local save must come before handleTopicOptionList, because
						// setHolderView reloads chooseId from TopicChooseInfoDao.find. Without the
						// saved vote the user's tap would be replaced by the stored value.
						vote_icon.setImageResource(R.drawable.topic_vote_icon);
						// 设置数据库
						TopicChooseInfoDao.getInstance().save(topicId,
								chooseId,
								CurrentUserInfo.getInstance().getUserInfo()
										.getUserId());
						// 这个更新数据 只需要本地更新 不需要网络操作
						totil = totil + 1;
						// Both the total and the support count are raised locally only. For
						// example, totil 4 becomes 5, and that new total is the denominator for
						// the percentages drawn next.
						topicSupportNum = (Integer.parseInt(topicSupportNum) + 1)
								+ "";
						NumOfParticipate.setText(totil + "");
						
						// From here the popup adds this user's vote to the chosen option's count,
						// because topicOptionInfoList itself is not incremented.
						isFormList=false;
						// 设置ui和持续性
						handleTopicOptionList(topicOptionInfoList, true, true);
						// The button switches to the already-voted label, so the next tap on it
						// opens the same-feel list instead of voting again.
						confirmBtn.setText("同感朋友");
						confirmBtn
								.setBackgroundResource(R.drawable.topic_same_feel_btn_normal);
						// The request carries the option's server id from getChoiceOptionId, not
						// the row index chooseId.
						cancelBtn.setText("    关闭    ");
						// 提交投票
						RequestBeanTopic
								.doPostTopicOptions(
										topicId,
										topicOptionInfoList
												.getTopicOptionInfoList()
												.get(chooseId)
												.getChoiceOptionId()
												+ "", "1", true, null);
						
						//根据第一次回答将optionId 设置为 自己的选项id
		 			 	if(optionId.equals("0"))
		 			 	{
		 			 		optionId=topicOptionInfoList.getTopicOptionInfoList()
									.get(chooseId).getChoiceOptionId()+"";
		 			 	}
		 			 	//刷新我的 --回答的数据 
		 			 	snedRefreshBroadcastToMyTopic();
		 			 	//通知 消息中心进行更新 
					 	Intent intent = new Intent();
					 	// Tells the timeline that the current user acted on this event, giving the
					 	// author's id and the acting user's id.
					 	Bundle bundle = new Bundle();
				 		bundle.putLong("EventID", eventId);
				 		bundle.putBoolean("IsComments", false);
				 		bundle.putBoolean("IsAdd", true);
				 		bundle.putInt("UserID", TopicAuthorId);	
				 		bundle.putInt("operateUserID",CurrentUserInfo.getInstance().getUserInfo().getUserId());	
				 		intent.putExtras(bundle);
				 		intent.setAction("com.ho.in.mi.request.timeline");
				 		mContext.sendBroadcast(intent);	
					}

				} else if (confirmBtn.getText().equals("同感朋友")) {
					UtilComm.log("confirm.getText()  点击到同感朋友＝");
					
					// Lists users who chose the same option; optionId must already hold the user's
					// option id, which the vote branch ensures.
					Intent intent=new Intent();
					Bundle info = new Bundle();
			 		info.putString("topicId",topicId);
			 		info.putString("optionId",optionId);
			 		intent.putExtras(info);
			 		intent.setClass(mContext, TopicSameFeelListActivity.class);
			 		mContext.startActivity(intent);
			 		ll_mask.setVisibility(View.GONE);
					popupWindow.dismiss();
					
				} else {
					UtilComm.log("confirm.getText()  查看投票的人");
					
					// Passes a full WorldTopicInfo to the voters page. Integer.parseInt on
					// topicId, topicSupportNum, topicCommentNum and optionId requires them to be
					// numeric.
					Intent intent=new Intent();
					Bundle info = new Bundle();
					WorldTopicInfo worldInfo=new WorldTopicInfo();
					worldInfo.setEventId(eventId);
					worldInfo.setId(Integer.parseInt(topicId));
					worldInfo.setNickName(topicName);
					worldInfo.setNumOfConfused(Integer.parseInt(topicSupportNum));
					worldInfo.setNumOfOpinion(Integer.parseInt(topicCommentNum));
					worldInfo.setNumOfParticipate(totil);
					worldInfo.setOptionId(Integer.parseInt(optionId));
					worldInfo.setOptions(topicOptionInfoList.getTopicOptionInfoList());
					worldInfo.setTopicOptionInfoList(topicOptionInfoList);
					worldInfo.setTopicTitle(topicTitle);
					worldInfo.setUserId( TopicAuthorId);
					info.putSerializable("worldTopicInfo", worldInfo);
			 		intent.putExtras(info);
			 		intent.setClass(mContext, TopicUserVoteListActivity.class);
					mContext.startActivity(intent);
					ll_mask.setVisibility(View.GONE);
					popupWindow.dismiss();
				}
			}
		});
		// Runs for every dismissal, including outside touches and the back key, so the mask never
		// outlives the popup.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (ll_mask.getVisibility() == View.VISIBLE)
					ll_mask.setVisibility(View.GONE);
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears all six checkbox images. chooseId and the letter highlights are left as
				// they are.
				arg_cb[0]
						.setBackgroundResource(R.drawable.register_checkbox_unchecked);
				arg_cb[1]
						.setBackgroundResource(R.drawable.register_checkbox_unchecked);
				arg_cb[2]
						.setBackgroundResource(R.drawable.register_checkbox_unchecked);
				arg_cb[3]
						.setBackgroundResource(R.drawable.register_checkbox_unchecked);
				arg_cb[4]
						.setBackgroundResource(R.drawable.register_checkbox_unchecked);
				arg_cb[5]
						.setBackgroundResource(R.drawable.register_checkbox_unchecked);
				ll_mask.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		
		choose_a.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap counts only for a user who is not the author and has no stored vote;
				// otherwise the popup is read-only. The same guard repeats for the other five rows
				// with their own index.
				if (TopicAuthorId != CurrentUserInfo.getInstance().getUserInfo().getUserId()
						&& TopicChooseInfoDao.getInstance().find(topicId,
								CurrentUserInfo.getInstance().getUserInfo()
										.getUserId()) == 10) {
					chooseId = 0;
					arg_cb[0]
							.setBackgroundResource(R.drawable.register_checkbox_checked);
					arg_cb[1]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[2]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[3]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[4]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[5]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					choose_tv_a
							.setBackgroundResource(R.drawable.topic_choosed);
					// Clearing the other five letter backgrounds keeps exactly one row
					// highlighted.
					choose_tv_b.setBackgroundDrawable(null);
					choose_tv_c.setBackgroundDrawable(null);
					choose_tv_d.setBackgroundDrawable(null);
					choose_tv_e.setBackgroundDrawable(null);
					choose_tv_f.setBackgroundDrawable(null);
				}
			}
		});

		choose_b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TopicAuthorId != CurrentUserInfo.getInstance().getUserInfo().getUserId()
						&& TopicChooseInfoDao.getInstance().find(topicId,
								CurrentUserInfo.getInstance().getUserInfo().getUserId()) == 10) {
					chooseId = 1;
					arg_cb[1]
							.setBackgroundResource(R.drawable.register_checkbox_checked);
					arg_cb[0]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[2]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[3]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[4]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[5]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					choose_tv_b
							.setBackgroundResource(R.drawable.topic_choosed);
					choose_tv_a.setBackgroundDrawable(null);
					choose_tv_c.setBackgroundDrawable(null);
					choose_tv_d.setBackgroundDrawable(null);
					choose_tv_e.setBackgroundDrawable(null);
					choose_tv_f.setBackgroundDrawable(null);
				}

			}
		});

		choose_c.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (TopicAuthorId != CurrentUserInfo.getInstance().getUserInfo().getUserId()
						&& TopicChooseInfoDao.getInstance().find(topicId,
								CurrentUserInfo.getInstance().getUserInfo().getUserId()) == 10) {
					chooseId = 2;
					arg_cb[2]
							.setBackgroundResource(R.drawable.register_checkbox_checked);
					arg_cb[1]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[0]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[3]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[4]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[5]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					choose_tv_c
							.setBackgroundResource(R.drawable.topic_choosed);
					choose_tv_b.setBackgroundDrawable(null);
					choose_tv_a.setBackgroundDrawable(null);
					choose_tv_d.setBackgroundDrawable(null);
					choose_tv_e.setBackgroundDrawable(null);
					choose_tv_f.setBackgroundDrawable(null);
				}
			}
		});

		choose_d.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TopicAuthorId != CurrentUserInfo.getInstance().getUserInfo().getUserId()
						&& TopicChooseInfoDao.getInstance().find(topicId,
								CurrentUserInfo.getInstance().getUserInfo().getUserId()) == 10) {
					chooseId = 3;
					arg_cb[3]
							.setBackgroundResource(R.drawable.register_checkbox_checked);
					arg_cb[1]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[2]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[0]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[4]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[5]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					choose_tv_d
							.setBackgroundResource(R.drawable.topic_choosed);
					choose_tv_b.setBackgroundDrawable(null);
					choose_tv_c.setBackgroundDrawable(null);
					choose_tv_a.setBackgroundDrawable(null);
					choose_tv_e.setBackgroundDrawable(null);
					choose_tv_f.setBackgroundDrawable(null);
				}
			}
		});

		choose_e.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TopicAuthorId != CurrentUserInfo.getInstance().getUserInfo().getUserId()
						&& TopicChooseInfoDao.getInstance().find(topicId,
								CurrentUserInfo.getInstance().getUserInfo().getUserId()) == 10) {
					chooseId = 4;
					arg_cb[4]
							.setBackgroundResource(R.drawable.register_checkbox_checked);
					arg_cb[1]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[2]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[3]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[0]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[5]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					choose_tv_e
							.setBackgroundResource(R.drawable.topic_choosed);
					choose_tv_b.setBackgroundDrawable(null);
					choose_tv_c.setBackgroundDrawable(null);
					choose_tv_d.setBackgroundDrawable(null);
					choose_tv_a.setBackgroundDrawable(null);
					choose_tv_f.setBackgroundDrawable(null);
				}

			}
		});

		choose_f.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TopicAuthorId != CurrentUserInfo.getInstance().getUserInfo().getUserId()
						&& TopicChooseInfoDao.getInstance().find(topicId,
								CurrentUserInfo.getInstance().getUserInfo().getUserId()) == 10) {
					chooseId = 5;
					arg_cb[5]
							.setBackgroundResource(R.drawable.register_checkbox_checked);
					arg_cb[1]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[2]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[3]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[4]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					arg_cb[0]
							.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					choose_tv_f
							.setBackgroundResource(R.drawable.topic_choosed);
					choose_tv_b.setBackgroundDrawable(null);
					choose_tv_c.setBackgroundDrawable(null);
					choose_tv_d.setBackgroundDrawable(null);
					choose_tv_e.setBackgroundDrawable(null);
					choose_tv_a.setBackgroundDrawable(null);
				}

			}
		});
		
		// Pull-to-load-more asks for the next page from the current idx.
		mListview.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {
			@Override
			public void onLoading() {
				GetRealityTopic(1);
			}
		});

	}
	
	/**
	 * Sends the experience mark on a new thread, with no callback, so the UI does not wait for it.
	 */
	public void response(final String topicId) {
		new Thread() {
			public void run() {
				RequestBeanTopic.doPostOpinionConfused(topicId, true,  null);
			}
		}.start();
	}
	/**
	 * 弹出对话框 选择分享类型
	 */
	private void selectShareType() 
	{
		// Only the author gets the first item. It sets or cancels anonymity depending on the
		// current anonymous flag and leads to setTheAnonymous.
		ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
		if (TopicAuthorId == CurrentUserInfo.getInstance()
				.getUserInfo().getUserId()) 
		{
			mItems.add(new DialogItem(anonymous == 0 ? R.string.setAnonymous
					: R.string.cancelAnonymous,
					R.layout.custom_bottom_dialog_special) {
	
				@Override
				public void onClick() {
					setTheAnonymous(Integer.parseInt(topicId));
				}
			});
		}
		mItems.add(new DialogItem(R.string.share_the_sina,
				R.layout.custom_bottom_dialog_normal) {

			@Override
			public void onClick() 
			{
				// Without a stored Sina account, or when it is marked expired, the user is sent
				// through authorization and binding, which ends in syncToWb. Otherwise the topic
				// is shared at once.
				if(accountSina == null||CurrentUserInfo.getInstance().isSinaExpired())
				{
					sinaAuthLogin();
				}
				else
				{
					syncToWb(false, 1);
				}
			}
		});
		mItems.add(new DialogItem(R.string.share_the_tencent,
				R.layout.custom_bottom_dialog_normal) {

			@Override
			public void onClick() 
			{
				// Same rule for QQ, with accountQQ and the QQ expiry flag.
				if(accountQQ == null||CurrentUserInfo.getInstance().isQQExpired())
				{
					qqAuthLogin();
				}
				else
				{
					syncToWb(false, 2);
				}
				
			}
		});

		// The cancel item has no onClick override, so choosing it only closes the dialog.
		mItems.add(new DialogItem(R.string.cancel,
				R.layout.custom_bottom_dialog_cancel));
		UtilDialog.createBottomDialog(mContext, mItems,
				R.style.CustomDialog);
	}

	/**
	 * Shows the first-load placeholder until GetRealityTopic(0) hides it on success or on failure.
	 */
	public void initViewListPage()
	{
		first_nodata.setVisibility(View.VISIBLE);
		GetRealityTopic(0);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	/**
	 * Back always closes the page and consumes the key; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			bRet = true;
		} else
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		
		return bRet;
	}
	
	@Override
	protected void onDestroy()
	{
		// Only a receiver that setUiState registered is unregistered, so a page that never reached
		// setUiState skips this.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	/**
	 *获取 现实话题和跟新
	 * @param what 0 为首次加载，1 为加载更多
	 */
	private void GetRealityTopic(final int what)
	{
		// what 0 replaces the list and adapter; what 1 appends to them. Both paths move idx to the
		// last item's page index.
		RequestBeanTopic.doGetRealityTopicList(topicId, idx, limitNum, true, 
				new ResponseCallBack()
		{
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo,Object objExtra)
			{
				// Callbacks may arrive off the main thread, so every view change is posted to the
				// UI thread.
				runOnUiThread(new Runnable() {
				
				@Override
				public void run()
				{
					// Only status 200001 is handled. Any other status on a successful response
					// changes nothing, and the loading placeholder stays.
					if (responseInfo.getStatus() == 200001) 
				 	{
				 		// An empty result returns before the footer is shown or the placeholder is
				 		// hidden.
				 		if(TextUtils.isEmpty(responseInfo.getResult()))
				 		{
				 			return;
				 		}
				 		else
				 		{
				 			//之前设置隐藏 这里判断是否需要显示
				 			ll_topic_foot.setVisibility(View.VISIBLE);
				 			//更新表的数据
				 			List<TopicViewInfo> viewInfo=DataParseTopic.parseTopicViewInfoList(responseInfo.getResult());
							if(what==0)
							{
								first_nodata.setVisibility(View.GONE);
								topicViewInfos.clear();
								topicViewInfos.addAll(viewInfo);
								// A short page means no more pages. For example, 7 of 20 items
								// ends paging silently, while 0 items ends it with the "nobody has
								// posted a view yet" text. Exactly 20 keeps load-more on.
								if(viewInfo.size()!=limitNum)
								{
									if(viewInfo.size()>0)
									{
										mListview.stopLoadMore(false, "");
									}
									else
									{
										mListview.stopLoadMore(false, "还没有人发表看法！");
									}
								}
								else
								{
									mListview.stopLoadMore(true, "");
								}
								// A new adapter is built on every first load, over the same
								// topicViewInfos list that the receiver and load-more later change
								// in place.
								mTopicViewListAdapter = new TopicViewListAdapter(mContext,
									0,topicViewInfos,topicId);
								mListview.setAdapter(mTopicViewListAdapter);
								mTopicViewListAdapter.notifyDataSetChanged();
								
								//为了取有效的分页码
								if(topicViewInfos.size()>0)
								{
								// The next request continues after the last item loaded; on an
								// empty list idx keeps its previous value.
								idx=topicViewInfos.get(topicViewInfos.size()- 1).getPageIdx();
								}
							}
							else if(what==1)
							{
								// Assumes the adapter from the first load exists; load-more only
								// runs after the list has been shown.
								if(viewInfo.size()!=limitNum)
								{
									mListview.stopLoadMore(false, "");
								}
								else
								{
									mListview.stopLoadMore(true, "");
								}
								topicViewInfos.addAll(viewInfo);
								mTopicViewListAdapter.notifyDataSetChanged();
								//为了取有效的分页码
								if(topicViewInfos.size()>0)
								{
								idx=topicViewInfos.get(topicViewInfos.size()-1).getPageIdx();
								}
							}
				 		}
					}
				}
				});
			}
			
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo,Object objExtra) 
			{
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						// Any open progress dialog is closed, and the footer and placeholder are
						// hidden whatever the error.
						if(pd!=null)
						{
							pd.dismiss();
						}
						ll_topic_foot.setVisibility(View.GONE);
						first_nodata.setVisibility(View.GONE);
						// 310000 gets only the no-network dialog, with no reload panel and no
						// reset of the load-more footer.
						if (responseInfo.getStatus() == 310000)
						{
							UtilDialog.showNoNetWorkDialog(TopicUserListActivity.this);
						} 
						else 
						{
							// A failed first page swaps the list for the error panel with a reload
							// button, which the reload listener reverses.
							if(what==0)
							{
								mListview.setVisibility(View.GONE);
								search_listview_ll.setVisibility(View.VISIBLE);
								no_message.setImageResource(R.drawable.network_problems);
								tv_no_message.setText("网络不给力啊！");
								topic_user_reload.setVisibility(View.VISIBLE);
							}
							else
							{
								// A failed later page keeps what is loaded and leaves load-more on
								// with a "tap to see more" prompt, so the user can retry.
								mListview.stopLoadMore(true, "点击查看更多");
							}
						}
					}
				});
			}
			@Override
			public void onCanceled(int nTaskId) 
			{
			}
		});
	}

	private void initFolderView(View popupWindowView) {
		// arg_cb[i] gets the view for cb_id[i], so checkbox i belongs to option i.
		for(int i=0;i<cb_id.length;i++)
		{
			arg_cb[i]=(ImageView)popupWindowView.findViewById(cb_id[i]);
		}
		choose_a=(RelativeLayout)popupWindowView.findViewById(R.id.choose_ad_a);
		choose_b=(RelativeLayout)popupWindowView.findViewById(R.id.choose_ad_b);
		choose_c=(RelativeLayout)popupWindowView.findViewById(R.id.choose_ad_c);
		choose_d=(RelativeLayout)popupWindowView.findViewById(R.id.choose_ad_d);
		choose_e=(RelativeLayout)popupWindowView.findViewById(R.id.choose_ad_e);
		choose_f=(RelativeLayout)popupWindowView.findViewById(R.id.choose_ad_f);
		topic_answer_first=(TextView)popupWindowView.findViewById(R.id.topic_list_item_content_tv_ad_first);
		topic_answer_second=(TextView)popupWindowView.findViewById(R.id.topic_list_item_content_tv_ad_second);
		topic_answer_three=(TextView)popupWindowView.findViewById(R.id.topic_list_item_content_tv_ad_three);
		topic_answer_four=(TextView)popupWindowView.findViewById(R.id.topic_list_item_content_tv_ad_four);
		topic_answer_five=(TextView)popupWindowView.findViewById(R.id.topic_list_item_content_tv_ad_five);
		topic_answer_six=(TextView)popupWindowView.findViewById(R.id.topic_list_item_content_tv_ad_six);
		percent_tv_first=(TextView)popupWindowView.findViewById(R.id.percent_save_tv_ad_first);
		percent_tv_second=(TextView)popupWindowView.findViewById(R.id.percent_save_tv_ad_second);
		percent_tv_three=(TextView)popupWindowView.findViewById(R.id.percent_save_tv_ad_three);
		percent_tv_four=(TextView)popupWindowView.findViewById(R.id.percent_save_tv_ad_four);
		percent_tv_five=(TextView)popupWindowView.findViewById(R.id.percent_save_tv_ad_five);
		percent_tv_six=(TextView)popupWindowView.findViewById(R.id.percent_save_tv_ad_six);
		choose_tv_a=(TextView)popupWindowView.findViewById(R.id.topic_choose_ad_a);
		choose_tv_b=(TextView)popupWindowView.findViewById(R.id.topic_choose_ad_b);
		choose_tv_c=(TextView)popupWindowView.findViewById(R.id.topic_choose_ad_c);
		choose_tv_d=(TextView)popupWindowView.findViewById(R.id.topic_choose_ad_d);
		choose_tv_e=(TextView)popupWindowView.findViewById(R.id.topic_choose_ad_e);
		choose_tv_f=(TextView)popupWindowView.findViewById(R.id.topic_choose_ad_f);
		confirmBtn=(Button) popupWindowView.findViewById(R.id.confirm_ad_button);
		cancelBtn=(Button) popupWindowView.findViewById(R.id.cancel_ad_button);
	}
	
	/**
	 * Copies each option's text into content in list order. An empty list only shows a "no data"
	 * toast and leaves the popup as it was.
	 */
	private void handleTopicOptionList(
			TopicOptionInfoList topicOptionInfoList, boolean isRecord,
			boolean isComfire) {
		UtilComm.log("11112topicOptionInfoList  ="+topicOptionInfoList.getTopicOptionInfoList());
		int totilSize = topicOptionInfoList.getTopicOptionInfoList().size();
		if (totilSize > 0) {
			content = new String[totilSize];
			for (int i = 0; i < totilSize; i++) {
				content[i] = topicOptionInfoList.getTopicOptionInfoList().get(
						i).getTopicOptionContent();
			}
			setHolderView(totilSize, content, isRecord, isComfire);
		} else {
			UtilComm.showToast(mContext, "无数据！", false);
		}
		
	}
	/**
	 * isRecord true shows percentages and hides checkboxes (results mode); false shows checkboxes
	 * for voting. Only sizes 2 to 6 change the rows; any other size leaves them as drawn before.
	 */
	private void setHolderView(int totilSize, String[] content, boolean isRecord,
			boolean isComfire) {
		// Rereads the stored vote, which discards any earlier unconfirmed tap each time the popup
		// is redrawn.
		chooseId = TopicChooseInfoDao.getInstance().find(topicId,
				CurrentUserInfo.getInstance().getUserInfo().getUserId());
		setBackTip(chooseId);
		setPercentColor(topicOptionInfoList, totilSize, chooseId, isRecord,
				isComfire);
		// Rows a and b stay visible in every case; rows beyond the option count are hidden with
		// GONE.
		if(totilSize==2)
		{
			choose_c.setVisibility(View.GONE);
			choose_d.setVisibility(View.GONE);
			choose_e.setVisibility(View.GONE);
			choose_f.setVisibility(View.GONE);
			if(isRecord)
			{
				percent_tv_first.setVisibility(View.VISIBLE);
				percent_tv_second.setVisibility(View.VISIBLE);
				// Checkboxes use INVISIBLE so they keep their space and the text does not shift
				// when the popup switches modes.
				arg_cb[0].setVisibility(View.INVISIBLE);
				arg_cb[1].setVisibility(View.INVISIBLE);
			}
			else
			{
				percent_tv_first.setVisibility(View.GONE);
				percent_tv_second.setVisibility(View.GONE);
				arg_cb[0].setVisibility(View.VISIBLE);
				arg_cb[1].setVisibility(View.VISIBLE);
			}
			topic_answer_first.setText(content[0]);
			topic_answer_second.setText(content[1]);
		}
		else if(totilSize==3)
		{
			choose_c.setVisibility(View.VISIBLE);
			choose_d.setVisibility(View.GONE);
			choose_e.setVisibility(View.GONE);
			choose_f.setVisibility(View.GONE);
			if(isRecord)
			{
				percent_tv_first.setVisibility(View.VISIBLE);
				percent_tv_second.setVisibility(View.VISIBLE);
				percent_tv_three.setVisibility(View.VISIBLE);
				arg_cb[0].setVisibility(View.INVISIBLE);
				arg_cb[1].setVisibility(View.INVISIBLE);
				arg_cb[2].setVisibility(View.INVISIBLE);
			}
			else
			{
				percent_tv_first.setVisibility(View.GONE);
				percent_tv_second.setVisibility(View.GONE);
				percent_tv_three.setVisibility(View.GONE);
				arg_cb[0].setVisibility(View.VISIBLE);
				arg_cb[1].setVisibility(View.VISIBLE);
				arg_cb[2].setVisibility(View.VISIBLE);
			}
			
			topic_answer_first.setText(content[0]);
			topic_answer_second.setText(content[1]);
			topic_answer_three.setText(content[2]);
		}
		else if(totilSize==4)
		{
			choose_c.setVisibility(View.VISIBLE);
			choose_d.setVisibility(View.VISIBLE);
			choose_e.setVisibility(View.GONE);
			choose_f.setVisibility(View.GONE);
			if(isRecord)
			{
				percent_tv_first.setVisibility(View.VISIBLE);
				percent_tv_second.setVisibility(View.VISIBLE);
				percent_tv_three.setVisibility(View.VISIBLE);
				percent_tv_four.setVisibility(View.VISIBLE);
				arg_cb[0].setVisibility(View.INVISIBLE);
				arg_cb[1].setVisibility(View.INVISIBLE);
				arg_cb[2].setVisibility(View.INVISIBLE);
				arg_cb[3].setVisibility(View.INVISIBLE);
			}
			else
			{
				percent_tv_first.setVisibility(View.GONE);
				percent_tv_second.setVisibility(View.GONE);
				percent_tv_three.setVisibility(View.GONE);
				percent_tv_four.setVisibility(View.GONE);
				arg_cb[0].setVisibility(View.VISIBLE);
				arg_cb[1].setVisibility(View.VISIBLE);
				arg_cb[2].setVisibility(View.VISIBLE);
				arg_cb[3].setVisibility(View.VISIBLE);
			}
			
			topic_answer_first.setText(content[0]);
			topic_answer_second.setText(content[1]);
			topic_answer_three.setText(content[2]);
			topic_answer_four.setText(content[3]);
		}
		else if(totilSize==5)
		{
			choose_c.setVisibility(View.VISIBLE);
			choose_d.setVisibility(View.VISIBLE);
			choose_e.setVisibility(View.VISIBLE);
			choose_f.setVisibility(View.GONE);
			if(isRecord)
			{
				percent_tv_first.setVisibility(View.VISIBLE);
				percent_tv_second.setVisibility(View.VISIBLE);
				percent_tv_three.setVisibility(View.VISIBLE);
				percent_tv_four.setVisibility(View.VISIBLE);
				percent_tv_five.setVisibility(View.VISIBLE);
				arg_cb[0].setVisibility(View.INVISIBLE);
				arg_cb[1].setVisibility(View.INVISIBLE);
				arg_cb[2].setVisibility(View.INVISIBLE);
				arg_cb[3].setVisibility(View.INVISIBLE);
				arg_cb[4].setVisibility(View.INVISIBLE);
			}
			else
			{
				percent_tv_first.setVisibility(View.GONE);
				percent_tv_second.setVisibility(View.GONE);
				percent_tv_three.setVisibility(View.GONE);
				percent_tv_four.setVisibility(View.GONE);
				percent_tv_five.setVisibility(View.GONE);
				arg_cb[0].setVisibility(View.VISIBLE);
				arg_cb[1].setVisibility(View.VISIBLE);
				arg_cb[2].setVisibility(View.VISIBLE);
				arg_cb[3].setVisibility(View.VISIBLE);
				arg_cb[4].setVisibility(View.VISIBLE);
			}
			topic_answer_first.setText(content[0]);
			topic_answer_second.setText(content[1]);
			topic_answer_three.setText(content[2]);
			topic_answer_four.setText(content[3]);
			topic_answer_five.setText(content[4]);
		}
		else if(totilSize==6)
		{
			choose_c.setVisibility(View.VISIBLE);
			choose_d.setVisibility(View.VISIBLE);
			choose_e.setVisibility(View.VISIBLE);
			choose_f.setVisibility(View.VISIBLE);
			if(isRecord)
			{
				percent_tv_first.setVisibility(View.VISIBLE);
				percent_tv_second.setVisibility(View.VISIBLE);
				percent_tv_three.setVisibility(View.VISIBLE);
				percent_tv_four.setVisibility(View.VISIBLE);
				percent_tv_five.setVisibility(View.VISIBLE);
				percent_tv_six.setVisibility(View.VISIBLE);
				arg_cb[0].setVisibility(View.INVISIBLE);
				arg_cb[1].setVisibility(View.INVISIBLE);
				arg_cb[2].setVisibility(View.INVISIBLE);
				arg_cb[3].setVisibility(View.INVISIBLE);
				arg_cb[4].setVisibility(View.INVISIBLE);
				arg_cb[5].setVisibility(View.INVISIBLE);
			}
			else
			{
				percent_tv_first.setVisibility(View.GONE);
				percent_tv_second.setVisibility(View.GONE);
				percent_tv_three.setVisibility(View.GONE);
				percent_tv_four.setVisibility(View.GONE);
				percent_tv_five.setVisibility(View.GONE);
				percent_tv_six.setVisibility(View.GONE);
				arg_cb[0].setVisibility(View.VISIBLE);
				arg_cb[1].setVisibility(View.VISIBLE);
				arg_cb[2].setVisibility(View.VISIBLE);
				arg_cb[3].setVisibility(View.VISIBLE);
				arg_cb[4].setVisibility(View.VISIBLE);
				arg_cb[5].setVisibility(View.VISIBLE);
			}
			topic_answer_first.setText(content[0]);
			topic_answer_second.setText(content[1]);
			topic_answer_three.setText(content[2]);
			topic_answer_four.setText(content[3]);
			topic_answer_five.setText(content[4]);
			topic_answer_six.setText(content[5]);
		}
	}
	/**
	 * Each percentage is that option's count times 100, divided by totil and rounded. For example,
	 * counts {3, 1} with a new vote on option 1 and totil 5 give 300/5 = 60% and (1+1)·100/5 =
	 * 40%. All six labels are written, and slots beyond num use whatever percentTemp already
	 * holds.
	 */
	private void setPercentColor(TopicOptionInfoList topicOptionInfoList,
			int num, int chooseId, boolean isRecord,boolean isComfire) {

		for (int i = 0; i < num; i++) {
			UtilComm.log("分辨率   topicOptionInfoList.getTopicOptionInfoList().get(i).getNumOfChoices() ="+topicOptionInfoList.getTopicOptionInfoList().get(i).getNumOfChoices());
			UtilComm.log("分辨率   chooseId ="+chooseId);
			UtilComm.log("分辨率   isComfire ="+isComfire);
			// The +1 applies only when isComfire is set, which adds this page's vote that the
			// option counts do not yet include.
			if (i == chooseId&&isComfire) {

				percentTemp[i] = (topicOptionInfoList.getTopicOptionInfoList()
						.get(i).getNumOfChoices() + 1) * 100;
			} else {
				percentTemp[i] = topicOptionInfoList.getTopicOptionInfoList()
						.get(i).getNumOfChoices() * 100;
			}
			UtilComm.log("分辨率   percentTemp["+i+"] ="+percentTemp[i]);
			
		}
		UtilComm.log("分辨率   totil ="+totil);
		// Float division. If totil is 0, a zero count gives 0f/0f = NaN, which Math.round turns
		// into 0.
		float percent = percentTemp[0] / (float) totil;
		float percent1 = percentTemp[1] / (float) totil;
		float percent2 = percentTemp[2] / (float) totil;
		float percent3 = percentTemp[3] / (float) totil;
		float percent4 = percentTemp[4] / (float) totil;
		float percent5 = percentTemp[5] / (float) totil;

		// The rounded integer sets both the text and the colour from UtilComm.CalculationPercent;
		// rounding each option separately means the total can differ slightly from 100.
		percent_tv_first.setText(Math.round(percent) + "%");
		percent_tv_first.setBackgroundColor(UtilComm
				.CalculationPercent(Math.round(percent)));

		percent_tv_second.setText(Math.round(percent1) + "%");
		percent_tv_second.setBackgroundColor(UtilComm
				.CalculationPercent(Math.round(percent1)));
		percent_tv_three.setText(Math.round(percent2) + "%");
		percent_tv_three.setBackgroundColor(UtilComm
				.CalculationPercent(Math.round(percent2)));
		percent_tv_four.setText(Math.round(percent3) + "%");
		percent_tv_four.setBackgroundColor(UtilComm
				.CalculationPercent(Math.round(percent3)));
		percent_tv_five.setText(Math.round(percent4) + "%");
		percent_tv_five.setBackgroundColor(UtilComm
				.CalculationPercent(Math.round(percent4)));
		percent_tv_six.setText(Math.round(percent5) + "%");
		percent_tv_six.setBackgroundColor(UtilComm
				.CalculationPercent(Math.round(percent5)));
	}

	/**
	 * Highlights the letter of the given option index.
	 */
	private void setBackTip(int chooseId) {
		if (chooseId == 0) {
			choose_tv_a.setBackgroundResource(R.drawable.topic_choosed);
			choose_tv_b.setBackgroundDrawable(null);
			choose_tv_c.setBackgroundDrawable(null);
			choose_tv_d.setBackgroundDrawable(null);
			choose_tv_e.setBackgroundDrawable(null);
			choose_tv_f.setBackgroundDrawable(null);
		} else if (chooseId == 1) {

			choose_tv_a.setBackgroundDrawable(null);
			choose_tv_b.setBackgroundResource(R.drawable.topic_choosed);
			choose_tv_c.setBackgroundDrawable(null);
			choose_tv_d.setBackgroundDrawable(null);
			choose_tv_e.setBackgroundDrawable(null);
			choose_tv_f.setBackgroundDrawable(null);
		} else if (chooseId == 2) {
			choose_tv_a.setBackgroundDrawable(null);
			choose_tv_b.setBackgroundDrawable(null);
			choose_tv_c.setBackgroundResource(R.drawable.topic_choosed);
			choose_tv_d.setBackgroundDrawable(null);
			choose_tv_e.setBackgroundDrawable(null);
			choose_tv_f.setBackgroundDrawable(null);
		} else if (chooseId == 3) {
			choose_tv_a.setBackgroundDrawable(null);
			choose_tv_b.setBackgroundDrawable(null);
			choose_tv_c.setBackgroundDrawable(null);
			choose_tv_d.setBackgroundResource(R.drawable.topic_choosed);
			choose_tv_e.setBackgroundDrawable(null);
			choose_tv_f.setBackgroundDrawable(null);
		} else if (chooseId == 4) {
			choose_tv_a.setBackgroundDrawable(null);
			choose_tv_b.setBackgroundDrawable(null);
			choose_tv_c.setBackgroundDrawable(null);
			choose_tv_d.setBackgroundDrawable(null);
			choose_tv_e.setBackgroundResource(R.drawable.topic_choosed);
			choose_tv_f.setBackgroundDrawable(null);
		} else if (chooseId == 5) {
			choose_tv_a.setBackgroundDrawable(null);
			choose_tv_b.setBackgroundDrawable(null);
			choose_tv_c.setBackgroundDrawable(null);
			choose_tv_d.setBackgroundDrawable(null);
			choose_tv_e.setBackgroundDrawable(null);
			choose_tv_f.setBackgroundResource(R.drawable.topic_choosed);
		} else {
			// Any other value, including 10 for no vote, clears every highlight.
			choose_tv_a.setBackgroundDrawable(null);
			choose_tv_b.setBackgroundDrawable(null);
			choose_tv_c.setBackgroundDrawable(null);
			choose_tv_d.setBackgroundDrawable(null);
			choose_tv_e.setBackgroundDrawable(null);
			choose_tv_f.setBackgroundDrawable(null);
		}
	}
	
	// 接收新发表的看法、评论数和支持数的刷新广播
	public class ReFreshDataReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread and changes topicViewInfos directly. The second and third
		 * actions apply only when the extras carry type 2.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A new opinion goes to the top of the list. topicCommentNum is raised by one and shown
			// in the comment label.
			if (intent.getAction().equals(
					"com.ho.in.mi.topic.refresh.data")) {
				Bundle mReFreshData = intent.getExtras();
				TopicViewInfo topicViewInfo = (TopicViewInfo) mReFreshData
						.getSerializable("mTopicViewInfo");
				
				//刷新ui
				search_listview_ll.setVisibility(View.GONE);
				// Inserted at index 0 so the new opinion shows first, and the "no result" panel is
				// hidden because the list is no longer empty.
				topicViewInfos.add(0,topicViewInfo);

				// topicCommentNum must be a numeric string here, or parseInt throws.
				topicCommentNum = (Integer.parseInt(topicCommentNum) + 1) + "";
				commentNum.setText(topicCommentNum);
				if (mTopicViewListAdapter != null) {
					mTopicViewListAdapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals(
					"com.ho.in.mi.refresh.data")
					&& intent.getExtras().getInt("type") == 2) {
				Bundle mReFreshData = intent.getExtras();
				// Every opinion whose view id equals the broadcast eventId gets one more comment;
				// with no match nothing changes except the redraw.
				long eventId = mReFreshData.getLong("eventId");
				for (int i = 0; i < topicViewInfos.size(); i++) {
					if (eventId == topicViewInfos.get(i).getTopicViewId()) {
						topicViewInfos.get(i).setTopicViewCommentCount(
								topicViewInfos.get(i).getTopicViewCommentCount() + 1);
					}
				}
				if (mTopicViewListAdapter != null) {
					mTopicViewListAdapter.notifyDataSetChanged();
				}
			} 
			else if (intent.getAction().equals(
					"com.ho.in.mi.topic.refresh.supportdata")
					&& intent.getExtras().getInt("type") == 2) 
			{
				Bundle mReFreshData = intent.getExtras();
				long eventId = mReFreshData.getLong("eventId");
				for (int i = 0; i < topicViewInfos.size(); i++) {
					if (eventId == topicViewInfos.get(i).getTopicViewId()) {
						// Same matching as above, but raises the support count instead.
						topicViewInfos.get(i).setSupportCount(
								topicViewInfos.get(i).getSupportCount() + 1);
					}
				}
				if (mTopicViewListAdapter != null) {
					mTopicViewListAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Ignores network state and only logs permission state.
	 */
	MKGeneralListener mKGeneralListener = new MKGeneralListener()
	{
		@Override
		public void onGetNetworkState(int iError)
		{
		}

		@Override
		public void onGetPermissionState(int iError)
		{
			Log.d("GeneralListener", "onGetPermissionState:" + iError);
		}
	};
	
	/**
	 * Stores the newest fix and ignores null locations.
	 */
	LocationListener mLocationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				Log.d("TAG", "定位结果:" + latitude + "," + longitude);
			}
		}
	};
	
	/**
	 * Every search callback ignores its result.
	 */
	MKSearchListener mKSearchListener = new MKSearchListener()
	{
		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {}

		@Override
		public void onGetRGCShareUrlResult(String url, int error) {}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {}
	};
	
	//定位
	private void getLocation()
	{
		// Reuses the shared last location when there is one. A new location request starts if
		// either the location or the address is missing, even when the coordinates were just
		// copied.
		Location tempLocation = LocationManager.getInstance().getLocation();
		MKAddrInfo addrInfo = LocationManager.getInstance().getAddrInfo();
		if (tempLocation != null) {
			latitude = tempLocation.getLatitude();
			longitude = tempLocation.getLongitude();
		}
		if (tempLocation == null || addrInfo == null) {
			LocationManager.getInstance().startLocation();
		}
	}
	/**
	 * Titles longer than 60 characters are cut to 56 plus "...". For example, a 70-character title
	 * becomes 59 characters, and a 60-character one is returned unchanged.
	 */
	private String countTopicTitleLong(String topicTitle)
	{
		String TempStr = topicTitle;
		if(topicTitle.length()>60)
		{
			TempStr = topicTitle.substring(0,56);
			TempStr += "...";
			topicTitle = TempStr;
		}
		return topicTitle;
	}
	// 分享来源
	private ThirdPartAccount accountSina = null;
	/**
	 * Set from the user's accounts in onCreate, or after a successful bind. syncToWb shares only
	 * when the matching account is set.
	 */
	private ThirdPartAccount accountQQ = null;
	/**
	 * True only while that provider's authorization is running. Callbacks check these flags, and
	 * the progress dialog's dismiss clears them, so closing the dialog makes later callbacks do
	 * nothing.
	 */
	private boolean bQQAuthing = false;
	private boolean bSinaAuthing = false;
	private QQAuthHandler mQQAuthHandler;
	private SinaAuthHandler mSinaAuthHandler;
	
	/**
	 * Starts QQ authorization with a new handler each time; onActivityResult forwards results to
	 * the newest one.
	 */
	private void qqAuthLogin()
	{
		//设置QQ授权状态
		bQQAuthing = true;
		mQQAuthHandler = new QQAuthHandler(this);
		mQQAuthHandler.startAuth(
			new AuthCallback(){
				@Override
				public void onSuccess(String strSuccessInfo) 
				{
					// On success, asks the server whether this third-party account is already
					// bound; getUserBindInfoCallBack decides the next step.
					if(bQQAuthing)
					{
						RequestBeanThirdPart.doGetThirdPartBindInfo(
								ThirdPartAccountInfo.getInstance().getAuthType(),
								ThirdPartAccountInfo.getInstance().getUid(), 
								true, getUserBindInfoCallBack);
					}
					
				}
				@Override
				public void onFail(final String strFailInfo)
				{
					if(bQQAuthing)
					{
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								if(!isFinishing())
								{
									if(pd!=null)
									{
										pd.dismiss();
									}
									Toast.makeText(TopicUserListActivity.this, strFailInfo, Toast.LENGTH_SHORT).show();
								}
							}
						});		
					}
					
				}
	
				@Override
				public void onProcess(String strProcessInfo) 
				{
					if(bQQAuthing)
					{
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								if(!isFinishing())
								{
									// The progress dialog created here is later reused: the bind
									// steps change its text to "sharing..." and syncToWb skips
									// making a new one.
									pd = new CustomProgressdialog(TopicUserListActivity.this,(accountQQ != null)?"二次绑定...":"绑定账号...", true, true, true);
									pd.setOnDismissListener(new DialogInterface.OnDismissListener() 
									{
										@Override
										public void onDismiss(DialogInterface dialog)
										{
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
	 * Sina authorization keeps a single handler for the page's lifetime, created on first use.
	 */
	private void sinaAuthLogin()
	{
		bSinaAuthing = true;
		if(mSinaAuthHandler == null)
		{
			mSinaAuthHandler = new SinaAuthHandler(this);
		}
		mSinaAuthHandler.startAuth(
			new AuthCallback(){
				@Override
				public void onSuccess(String strSuccessInfo) 
				{
					if(bSinaAuthing)
					{
						RequestBeanThirdPart.doGetThirdPartBindInfo(
								ThirdPartAccountInfo.getInstance().getAuthType(),
								ThirdPartAccountInfo.getInstance().getUid(), 
								true, getUserBindInfoCallBack);
					}
					
				}

				@Override
				public void onProcess(String strProcessInfo) 
				{
					if(bSinaAuthing)
					{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() 
							{
								if(!isFinishing())
								{
									pd = new CustomProgressdialog(TopicUserListActivity.this,(accountSina != null)?"二次绑定...":"绑定账号...", true, true, true);
									pd.setOnDismissListener(new DialogInterface.OnDismissListener() 
									{
										
										@Override
										public void onDismiss(DialogInterface dialog) 
										{
											bSinaAuthing = false;
										}
									});
								}
							}
						});
					}
					
				}

				@Override
				public void onFail(final String strFailInfo) 
				{
					if(bSinaAuthing)
					{
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								if(!isFinishing())
								{
									if(pd!=null)
									{
										pd.dismiss();
									}
									UtilComm.log(strFailInfo);
									Toast.makeText(TopicUserListActivity.this, strFailInfo, Toast.LENGTH_SHORT).show();
								}
							}
						});		
					}
				}
				
	
			});
	}
	/**
	 * nAuthType 1 shares to Sina and 2 to QQ. bFromAuth is true when called from the bind flow,
	 * which already has a progress dialog in pd. If the matching account or its id or token is
	 * missing, neither branch runs and nothing happens.
	 */
	private void syncToWb(boolean bFromAuth, int nAuthType) 
	{
		String strQQAccId = null;
		String strQQAccToken = null;
		String strSinaAccId = null;
		String strSinaAccToken = null;
		if(accountSina != null && nAuthType == 1)
		{
			strSinaAccId = accountSina.getAccountId();
			strSinaAccToken = accountSina.getAccessToken();
		}
		if(accountQQ != null&& nAuthType == 2)
		{
			strQQAccId = accountQQ.getAccountId();
			strQQAccToken = accountQQ.getAccessToken();
		}
		
		// Post text is a resource prefix, the shortened title between "#" marks, an appeal to
		// help, and a topic link ending in topicId.
		String strContent = new StringBuilder().append(this.getString(R.string.sharpcontent)).append("#")
		.append(countTopicTitleLong(topicTitle)).append("#")
		.append("，您也来帮下他的忙吧！")
		.append("http://topics.example:8282/topic/topic.html?id=")
		.append(topicId).toString();
		// Over 140 characters, the text is cut to its first 139. For example, 150 characters
		// become 139; exactly 140 is kept.
		if(strContent.length()>140)
		{
			strContent = strContent.substring(0,139);
		}
		if((nAuthType == 2) && (strQQAccId != null && strQQAccToken != null))
		{
			// Shared directly from the dialog, so a new "sharing..." progress dialog is opened
			// here.
			if(!bFromAuth)
			{
				pd = new CustomProgressdialog(this, "分享中...", true, true,true);
			}
			
			Bundle bundleQQContent = new Bundle();
			bundleQQContent.putString("content", strContent);
			
			final String strQQAccountId = strQQAccId;
			QQOpenAPIExtend.addT(strQQAccToken, "YOUR_QQ_APP_ID", 
					strQQAccId, bundleQQContent, new com.tencent.tauth.http.Callback()
					{  
						public void onSuccess(Object obj) 
						{  
							UtilComm.log("同步到QQ成功");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(!isFinishing())
									{
										if(pd!=null)
										{
											pd.dismiss();
										}
										Toast.makeText(TopicUserListActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
									}
								}
							});
							// After a successful post, the share is also reported to the server
							// with type 2 and the account id; the result is not checked.
							RequestBeanThirdPart.doShareToThirdPart(
									2, 
									strQQAccountId, 
									true, null);  
						}
	  
						public void onFail(int ret, final String msg) 
						{  
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(!isFinishing())
									{
										if(pd!=null)
										{
											pd.dismiss();
										}
										Toast.makeText(TopicUserListActivity.this, "分享失败!", Toast.LENGTH_SHORT).show();
									}
								}
							});
							UtilComm.log("同步到QQ失败，原因：" + msg);
						}  
	    
						public void onCancel(int ret) 
						{  
						}  
					}); 
		}
		else if((nAuthType == 1) && (strSinaAccId != null && strSinaAccToken != null))
		{
			if(!bFromAuth)
			{
				pd = new CustomProgressdialog(this, "分享中...", true, true,true);
			}
			
			final String strSinaAccountId = strSinaAccId;
			// The stored token is wrapped with an expiry of now plus one day in milliseconds, so
			// the SDK treats it as valid for this call.
			StatusesAPI statusesAPI = new StatusesAPI(new Oauth2AccessToken(strSinaAccToken, 
					String.valueOf(System.currentTimeMillis() + 86400000L)));
			// Coordinates go as strings, and are 0.0 if no location has been received yet.
			statusesAPI.update(strContent, String.valueOf(latitude), String.valueOf(longitude), new RequestListener() 
			{
				@Override
				public void onComplete(String response) 
				{
					UtilComm.log("同步到Sina成功");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!isFinishing())
							{
								if(pd!=null)
								{
									pd.dismiss();
								}
								Toast.makeText(TopicUserListActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
							}
						}
					});
					RequestBeanThirdPart.doShareToThirdPart(
							1, 
							strSinaAccountId, 
							true, null); 
				}
	
				@Override
				public void onError(final WeiboException e) 
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(pd!=null)
							{
								pd.dismiss();
							}
							Toast.makeText(TopicUserListActivity.this, "分享失败!", Toast.LENGTH_SHORT).show();
						}
					});
					UtilComm.log("同步到Sina失败，原因：" + e.getMessage());
				}
	
				@Override
				public void onIOException(IOException e) 
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!isFinishing())
							{
								Toast.makeText(TopicUserListActivity.this, "分享失败!", Toast.LENGTH_SHORT).show();
							}
						}
					});
					UtilComm.log("同步到Sina失败，原因：" + e.getMessage());
				}
	
			});	
		}
	}
	/**
	 * Forwards each result to whichever authorization handlers exist, so both Sina and QQ login
	 * screens can report back through this page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Sina 授权
		if(mSinaAuthHandler!=null)
		{
			mSinaAuthHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// QQ授权
		if(mQQAuthHandler!=null)
		{
			mQQAuthHandler.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Binds the just-authorized account to the current user on the server. It is reached from
	 * getUserBindInfoCallBack when the lookup fails with 401009, or through the error dialog's
	 * retry.
	 */
	private void bindInner()
	{
		RequestBeanThirdPart.doInnerBind(
				ThirdPartAccountInfo.getInstance().getAuthType(),
				ThirdPartAccountInfo.getInstance().getUid(), 
				ThirdPartAccountInfo.getInstance().getName(),
				ThirdPartAccountInfo.getInstance().getAccessToken(), 
				true, 
				new ResponseCallBack()
		{
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo,Object objExtra) 
			{
				TopicUserListActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() 
					{
						ThirdPartAccount info = new ThirdPartAccount();
						info.setType(ThirdPartAccountInfo.getInstance().getAuthType());
						info.setAccountId(ThirdPartAccountInfo.getInstance().getUid());
						info.setAccessToken(ThirdPartAccountInfo.getInstance().getAccessToken());
						// The account is added to the user's list only when that list is not null,
						// but the local field and the share below proceed either way.
						if(CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts() != null)
						{
							CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts().add(info);
						}
						CommAuthHandler.followThirdPart(
								ThirdPartAccountInfo.getInstance().getAuthType(), 
								ThirdPartAccountInfo.getInstance().getUid());
						
						if(pd!=null)
						{
							pd.setMsg("分享中...");
						}
						// bSinaAuthing decides the provider; if it is false, QQ is assumed.
						if(bSinaAuthing)
						{
							accountSina = info;
							CurrentUserInfo.getInstance().setSinaExpired(false);
							syncToWb(true, 1);
						}
						else
						{
							accountQQ = info;
							CurrentUserInfo.getInstance().setQQExpired(false);
							syncToWb(true, 2);
						}
						Toast.makeText(TopicUserListActivity.this, "绑定成功!", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo,Object objExtra) 
			{
				TopicUserListActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						// The error dialog's retry runs bindInner again with the same
						// authorization data.
						pd.dismiss();
						UtilDialog.showCommonErrorDialog(TopicUserListActivity.this, 
								responseInfo, new Runnable() 
								{
									@Override
									public void run() 
									{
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
	 * Handles the server's answer about an existing binding for the newly authorized account. Both
	 * paths are ignored once the authorizing flags are cleared.
	 */
	private ResponseCallBack getUserBindInfoCallBack = new ResponseCallBack() 
	{
		@Override
		public void onSuccess(int nTaskId, final ResponseInfo responseInfo,Object objExtra) 
		{
			TopicUserListActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					if(bSinaAuthing||bQQAuthing)
					{
						BindUserInfo bindUserInfo = 
								DataParseThirdPart.parseBindInfo(responseInfo.getResult());
						// A result with both a nickname and a password means the account is
						// already bound to some user; anything else counts as a lookup error.
						if(bindUserInfo != null && !TextUtils.isEmpty(bindUserInfo.getNickName()) 
								&& !TextUtils.isEmpty(bindUserInfo.getPasswd())) 
						{
							RequestBeanThirdPart.doUpdateAccountInfo(
									ThirdPartAccountInfo.getInstance().getAuthType(),
									ThirdPartAccountInfo.getInstance().getUid(), 
									ThirdPartAccountInfo.getInstance().getName(),
									ThirdPartAccountInfo.getInstance().getAccessToken(), 
									true, null);
							// Follows the official account only when the binding info says it is
							// not followed yet.
							if(!bindUserInfo.isFollowed())
							{
								CommAuthHandler.followThirdPart(
										ThirdPartAccountInfo.getInstance().getAuthType(), 
										ThirdPartAccountInfo.getInstance().getUid());
							}
							
							UserInfo userInfo = CurrentUserInfo.getInstance().getUserInfo();
							// The binding is accepted only when it belongs to the current user,
							// compared by nickname ignoring case; otherwise the share stops with
							// "already bound to another account".
							if(bindUserInfo.getNickName().equalsIgnoreCase(userInfo.getNickName()))//可以直接绑定
							{
								ThirdPartAccount info = new ThirdPartAccount();
								info.setType(ThirdPartAccountInfo.getInstance().getAuthType());
								info.setAccountId(ThirdPartAccountInfo.getInstance().getUid());
								info.setAccessToken(ThirdPartAccountInfo.getInstance().getAccessToken());
								if(CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts() != null)
								{
									CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts().add(info);
								}
								if(!isFinishing()&&pd!=null)
				                { 
									pd.setMsg("分享中...");
				                }
								if(bSinaAuthing)
								{
									accountSina = info;
									CurrentUserInfo.getInstance().setSinaExpired(false);
									syncToWb(true, 1);
								}
								else
								{
									accountQQ = info;
									CurrentUserInfo.getInstance().setQQExpired(false);
									syncToWb(true, 2);
								}
								
								Toast.makeText(TopicUserListActivity.this, "绑定成功!", Toast.LENGTH_SHORT).show();
							}
							else
							{
								if(!isFinishing()&&pd!=null)
				                { 
									pd.dismiss();	
				                }
								Toast.makeText(TopicUserListActivity.this, 
										"绑定失败,其他账户已经绑定了此第三方账号!", Toast.LENGTH_SHORT).show();
							}
							
						}
						else
						{
							if(!isFinishing()&&pd!=null)
			                {
								pd.dismiss();
			                }
							Toast.makeText(TopicUserListActivity.this, 
									"绑定失败,获取信息出错!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
		
		@Override
		public void onFailed(int nTaskId, final ResponseInfo responseInfo,Object objExtra) 
		{
			TopicUserListActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					if(bSinaAuthing||bQQAuthing)
					{
						// 401009 leads to a new bind, unless a stored account of the same provider
						// has a different uid; in that case the user is told the accounts do not
						// match.
						if(responseInfo.getStatus() == 401009)
						{
							if(bSinaAuthing&&accountSina != null && 
									!ThirdPartAccountInfo.getInstance().getUid().equalsIgnoreCase(accountSina.getAccountId()))
							{
								if(pd!=null)
								{
									pd.dismiss();
								} 
								Toast.makeText(TopicUserListActivity.this, 
										"绑定失败,当前登录的账号与先前绑定的账号不符!", Toast.LENGTH_SHORT).show();
							}
							else
							if(bQQAuthing&&accountQQ!=null&&
									!ThirdPartAccountInfo.getInstance().getUid().equalsIgnoreCase(accountQQ.getAccountId()))
							{
								if(pd!=null)
								{
									pd.dismiss(); 
								}
								Toast.makeText(TopicUserListActivity.this, 
										"绑定失败,当前登录的账号与先前绑定的账号不符!", Toast.LENGTH_SHORT).show();
							}
							else
							{
								// Reached when there is no stored account for the provider being
								// authorized, or its uid matches the new one.
								bindInner();
							}
						}
						else
						{
							if(pd!=null)
							{
								pd.dismiss();
							} 
							Toast.makeText(TopicUserListActivity.this, 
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
	 * 根据话题获取 话题内容
	 */
	private void getWorldByTopicId()
	{
		// Loads the full topic for the message-center path. On failure the page closes, because it
		// has no data of its own to show.
		RequestBeanTopic.doGetTopic(topicId, true, new ResponseCallBack() 
		{
			@Override
			public void onSuccess(int taskID, final ResponseInfo responseInfo,Object extraObj) 
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{
						// Any status other than 200001 leaves every field and view unchanged.
						if (responseInfo.getStatus() == 200001)
						{
							WorldTopicInfo worldInfo=DataParseWorld.getTopics(responseInfo.getResult());
							topicTitle=worldInfo.getTopicTitle();
							// Both topicSupportNum and totil are set from the participant count.
							topicSupportNum=worldInfo.getNumOfParticipate()+"";
							topicCommentNum=worldInfo.getNumOfOpinion()+ "";
							numOfConfused=worldInfo.getNumOfConfused();
							totil=worldInfo.getNumOfParticipate();
							topicOptionInfoList=worldInfo.getTopicOptionInfoList();
							eventId=worldInfo.getId();
							// The user's own option id becomes optionId, so this path also fills
							// the value the same-feel list needs.
							optionId=worldInfo.getOptionIdOfMineChoice()+"";
							anonymous=worldInfo.getAnonymous();
							TopicAuthorId=worldInfo.getUserId();
							UtilComm.log("---消息中心的eventId  ="+eventId);
							// Only now are the header, receiver and location set up on this path.
							setUiState();
				        } 
					}
				});
			}

			@Override
			public void onFailed(int taskID, final ResponseInfo responseInfo,Object extraObj) 
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{
						UtilComm.showToast(mContext, "加载失败，请稍后重试", false);
						finish();
					}
				});
			}

			@Override
			public void onCanceled(int taskID) 
			{
				
			}
		});
	}
	
/**
 * Asks for confirmation before changing anonymity. The prompt depends on the current flag, and
 * confirming sends the request with a cancellable progress dialog.
 */
private void setTheAnonymous(final long id) 
{
		final CustomDialog dialog = new CustomDialog(mContext);
		View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
		TextView tv_content = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
		
		// anonymous 1 asks about cancelling anonymity; any other value asks about setting it.
		tv_content.setText(anonymous == 1
				? R.string.CancelAnonymousPrompt
				: R.string.AnonymousPrompt );
		Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setVisibility(View.VISIBLE);
		b_cancel.setText(R.string.cancel);
		b_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.cancel();
			}
		});
		Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText(R.string.certain);
		b_space.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				dialog.cancel();
				// Cancelling this dialog cancels the request through topicRequestId, so the
				// handler's messages for it do not arrive.
				mProgressDialog = new CustomProgressdialog(mContext,
						"提交中，请稍等...", true, true, true);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								HttpRequestManager.cancelRequest(topicRequestId);
							}
						});
				// setAnonymous assigns topicRequestId as well; the return value stores the same id
				// again.
				topicRequestId = setAnonymous(id, anonymous);
			}
		});
		dialog.setView(view);
		dialog.show();
	}
	
/**
 * anonymous 0 sends the set-anonymous request, and any other value sends the cancel request. Both
 * callbacks only post messages to handler, which does the UI work on its thread.
 */
public int setAnonymous(long id,int Anonymous)
{
	if(Anonymous == 0)
	{
		topicRequestId = RequestBeanTopic.doPostTopicAnnoymous(id, true, new ResponseCallBack() 
		{
			@Override
			public void onSuccess(int taskID,final ResponseInfo responseInfo,Object extraObj) 
			{
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.setData(bundle);
				msg.what = DELETE_MOODS_SUCCESS;
				// The empty bundle carries nothing; only msg.what matters to handler.
				handler.sendMessage(msg);
			}

			@Override
			public void onFailed(int taskID,final ResponseInfo responseInfo,Object extraObj)
			{
				handler.sendEmptyMessage(DELETE_TOPIC_FAIL);
			}

			@Override
			public void onCanceled(int taskID) 
			{
				
			}
		});
	}
	else
	{
		topicRequestId = RequestBeanTopic.doPostCancelTopicAnnoymous(id, true, new ResponseCallBack() 
		{
			@Override
			public void onSuccess(int taskID,final ResponseInfo responseInfo,Object extraObj) 
			{
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.setData(bundle);
				msg.what = CANCEL_ANONYMOUS;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailed(int taskID,final ResponseInfo responseInfo,Object extraObj)
			{
				handler.sendEmptyMessage(DELETE_TOPIC_FAIL);
			}

			@Override
			public void onCanceled(int taskID) 
			{
				
			}
		});
	}
	// Returns the id assigned by the request call, the one the progress dialog's cancel listener
	// passes on.
	return topicRequestId;
}
	
/**
 * Created while the activity is constructed, so it is bound to the main thread's looper.
 * Overriding dispatchMessage means every message is handled here, even one with its own callback.
 */
Handler handler = new Handler()
{
	@Override
	public void dispatchMessage(Message msg)
	{

		switch (msg.what)
		{

			// Expects a long "id" in the data bundle and opens the confirmation dialog for it.
			case DELETE_MOODS:
				long id = msg.getData().getLong("id");
				setTheAnonymous(id);
				break;
				
			// Updates the header and the local flag, so the share menu next offers
			// cancel-anonymity. The broadcast lets other lists update this event.
			case DELETE_MOODS_SUCCESS:
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}
				UtilComm.showToast(mContext, "设置匿名成功", false);
				name.setText("匿名");
				anonymous = 1;
				UtilComm.log("000info 设置匿名 eventId="+eventId);
				Intent mAnonymousIntent = new Intent();
				mAnonymousIntent.putExtra("eventId", eventId);
				mAnonymousIntent.putExtra("anonymous", 1);
				mAnonymousIntent.setAction("com.ho.mi.refresh_anonymous");
	 			sendBroadcast(mAnonymousIntent);
				break;

			// Expects msg.obj to hold a String; any other type fails the cast.
			case DELETE_MOODS_FAIL:
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}
				UtilComm.showToast(mContext, (String) msg.obj, false);
				break;
				
			// Mirror of the success case: the name shows "me" again and the flag returns to 0.
			case CANCEL_ANONYMOUS:
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}
				UtilComm.showToast(mContext, "取消匿名成功", false);
				name.setText("我");
				anonymous = 0;
				UtilComm.log("000info 取消匿名 eventId="+eventId);
				Intent mCancelAnonymousIntent = new Intent();
				mCancelAnonymousIntent.putExtra("eventId", eventId);
				mCancelAnonymousIntent.putExtra("anonymous", 0);
				mCancelAnonymousIntent.setAction("com.ho.mi.refresh_anonymous");
	 			sendBroadcast(mCancelAnonymousIntent);
				break;

			// Shared failure handler for both the set and the cancel request.
			case DELETE_TOPIC_FAIL:
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}
				UtilComm.showToast(mContext, "操作失败，请稍后重试", false);
				break;

			default:
				break;
		}
	}
};
	
	
}
