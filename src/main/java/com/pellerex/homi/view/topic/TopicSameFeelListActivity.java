/*
 * Shows the users who picked the same option of a topic, twenty per page, with a filter by gender.
 * initPage reads topicId and optionId from the intent extras, and setUiState starts the first
 * request. getConsensusOption fetches either the first page or the page at offset * countItems.
 * Its callbacks run on the UI thread and switch between the loading animation, the result list and
 * an error or empty panel. The first non-empty page builds a new TopicUserAdapter over the parsed
 * list, and later pages are added to that same list and counted in offset. The gender dialog and
 * the reload button both start again from the first page.
 */
package com.pellerex.homi.view.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.topic.TopicOptionUserInfoList;
import com.pellerex.homi.model.topic.TopicViewInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.dialog.DialogItem;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicSameFeelListActivity extends BaseActivity
{
	private Context mContext;
	private Button reloadBtn;
	/**
	 * 同感朋友列表
	 */
	private ScollListView SameListView;
	private LinearLayout ll_post;
	private LinearLayout ll_searchResult;
	
	private CustomProgressdialog pd;
	/**
	 * Filled only by ReFreshDataReceiver, which puts each received item at the front; SameListView
	 * shows userInfoList, not this list.
	 */
	private List<TopicViewInfo> topicViewInfos = new ArrayList<TopicViewInfo>();
	/**
	 * It counts the pages already shown, and the next load-more request starts at
	 * offset * countItems.
	 */
	public int offset = 0;
	private int countItems = 20;
	private String topicId;
	private String optionId;
	/**
	 * Users shown in SameListView. handleTopicOptionUserList swaps in the parsed first page and
	 * the load-more path appends to it, so this field and the adapter must keep pointing at the
	 * same list object.
	 */
	private List<UserInfo> userInfoList = new ArrayList<UserInfo>();
	private TopicViewListAdapter mTopicViewListAdapter;
	private TopicUserAdapter mTopicUserAdapter;
	private RelativeLayout rl_first_nodata;
	private TextView tv_no_message;
	private ImageView iv_no_message;
	private ImageView iv_load;
	private AnimationDrawable animationDrawable;
	private ImageButton ib_post;
	private LinearLayout ll_ib_back;
	private TextView Title;
	/**
	 * Static flag set after each appended page: true when that page had any users, false when it
	 * was empty. A first-page load does not touch it.
	 */
	public static boolean loadMorePeople = true;
	private ReFreshDataReceiver refreshReceiver;
	
	private static final int ALL_USER = 0;
	private static final int MAEL_USER = 1;
	private static final int FEMAEL_USER = 2;
	/**
	 * Holds ALL_USER, MAEL_USER or FEMAEL_USER as chosen in the gender dialog and is sent with
	 * every consensus request; it stays 0, all users, until the user changes it.
	 */
	private int gander = 0;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.topic_user_list_layout);
		mContext = this;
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
		ll_searchResult = (LinearLayout) this.findViewById(R.id.topic_tip_no_result);
		ll_ib_back = (LinearLayout) this.findViewById(R.id.topic_user_back_ll_bg);
		ll_post = (LinearLayout) this.findViewById(R.id.topic_user_ll_sex);
		SameListView = (ScollListView) this.findViewById(R.id.topic_user_list_layout_gridview);
		rl_first_nodata = (RelativeLayout) this.findViewById(R.id.topic_user_head_first_loading);
		iv_no_message = (ImageView) this.findViewById(R.id.topic_user_no_message);
		tv_no_message = (TextView) this.findViewById(R.id.no_result_message);
		reloadBtn = (Button) this.findViewById(R.id.topic_user_b_reload);
		iv_load = (ImageView) this.findViewById(R.id.topic_user_iv_load);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) iv_load.getBackground();
		ib_post = (ImageButton) this.findViewById(R.id.topic_user_list_layout_ib_post);
		Title = (TextView) this.findViewById(R.id.topic_user_list_layout_tv_username);
		// Starting the animation through post waits until the view is attached; started directly
		// during setup, an AnimationDrawable can stay on its first frame.
		iv_load.post(new Runnable()
		{
			
			@Override
			public void run()
			{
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
			Intent intent = this.getIntent();
			if (intent != null)
			{
				Bundle bundle = intent.getExtras();
				if (bundle != null)
				{
					topicId = bundle.getString("topicId");
					optionId = bundle.getString("optionId");
					// Without extras neither id is set and no request is sent.
					setUiState();
				}
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/** 
	 * 初始化设置界面UI状态 
	 */
	private void setUiState()
	{   
		// On a new page userInfoList is empty, so this branch shows the loading panel and asks for
		// the first page; the else branch only hides the panel and stops the animation.
		if (userInfoList.size() < 1)
		{			
			rl_first_nodata.setVisibility(View.VISIBLE);
			iv_load.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					animationDrawable.start();
				}
			});
			
			//选择性别翻转按钮
			ib_post.setBackgroundResource(R.drawable.same_mood_more);
			Title.setText("同感朋友");
			rl_first_nodata.setVisibility(View.VISIBLE);
			getConsensusOption(true);
		}
		else
		{ 
			rl_first_nodata.setVisibility(View.GONE);
			iv_load.post(new Runnable()
			{
				@Override
				public void run()
				{
					animationDrawable.stop();
				}
			});
		}
	}
	
	
	
	
	@Override
	protected void setListeners()
	{
		super.setListeners();
		ll_ib_back.setOnClickListener(new View.OnClickListener() // 返回
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
		// Hides the error panel and starts again from the first page, keeping the current gender
		// filter.
		reloadBtn.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{     
				//隐藏警告图片和文字
				ll_searchResult.setVisibility(View.GONE);
				//显示加载动画
				rl_first_nodata.setVisibility(View.VISIBLE);
				iv_load.post(new Runnable()
				{
					@Override
					public void run()
					{
						animationDrawable.start();
					}
				});
				getConsensusOption(true);
			}
		});
		
		ll_post.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectUserType();
			}
		});
		
		SameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				
				// The list position is one ahead of the data index, so a tap at position 1 opens
				// userInfoList.get(0). That user's id, nickname, icon URL and gender are passed to
				// TimeLineOfOthersActivity.
				UserInfo userInfo = userInfoList.get(pos-1);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();//传递选择项
				bundle.putInt("UserId", userInfo.getUserId());
				bundle.putString("NickName", userInfo.getNickName());
				bundle.putString("HeadPortraitUrl",userInfo.getUserIconUrl());
				bundle.putInt("Gender",userInfo.getGender());
				intent.putExtras(bundle);
				intent.setClass(mContext, TimeLineOfOthersActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		// 加载更多
		SameListView.setOnLoadMoreListener(new ScollListView.OnLoadingListener()
		{

			@Override
			public void onLoading()
			{
				// After a non-empty first page sets offset to 1, this first load-more asks from
				// item 20.
				getConsensusOption(false);
			}
		});

	}
	
	
	/**
	 * 选择用户性别
	 */
	private void selectUserType()
	{
		// Each gender item stores its value in gander and reloads from the first page, which
		// replaces the list; the cancel item changes nothing.
		ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
		//全部用户	
		mItems.add(new DialogItem(R.string.all_user, R.layout.custom_bottom_dialog_normal) {
			@Override public void onClick() {
				gander = ALL_USER;
				getConsensusOption(true);
			}});
		
		//男用户
		mItems.add(new DialogItem(R.string.male_user, R.layout.custom_bottom_dialog_normal) {
			@Override public void onClick() {
				gander = MAEL_USER;
				getConsensusOption(true);
			}});
		//女用户
		mItems.add(new DialogItem(R.string.female_user, R.layout.custom_bottom_dialog_normal) {
			@Override public void onClick() {
				gander = FEMAEL_USER;
				getConsensusOption(true);
			}});
		//取消
		mItems.add(new DialogItem(R.string.cancel, R.layout.custom_bottom_dialog_cancel));
		UtilDialog.createBottomDialog(mContext, mItems, R.style.CustomDialog);
	}
	
	
	
	/**
	 * 赞同选项的同感用户
	 */
	public void getConsensusOption(final boolean isFirst)
	{
		// The start index is 0 for a first page and offset * countItems otherwise, so offset 3
		// gives 60. countItems, which is 20, is the page size and gander is the filter.
		RequestBeanTopic.doGetConsensusOption(topicId, optionId,
				isFirst ? 0 : offset * countItems, countItems, gander, true, new ResponseCallBack()
				{

					@Override
					public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra)
					{
						// Every view change from the callback is posted to the UI thread, because
						// the callback is not bound to it.
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								// Only status 200001 is handled as a result. Any other status in
								// a first-page onSuccess shows the error panel with the reload button.
								if (responseInfo.getStatus() == 200001)
								{
									rl_first_nodata.setVisibility(View.GONE);
									ll_searchResult.setVisibility(View.GONE);
									iv_load.post(new Runnable()
									{
										@Override
										public void run()
										{
											animationDrawable.stop();										
										}
									});
									
									TopicOptionUserInfoList info = DataParseTopic.parseTopicOptionUserInfoList(responseInfo.getResult());
									if (isFirst)
									{
										if (pd != null)
										{
											pd.dismiss();
										}
										rl_first_nodata.setVisibility(View.GONE);
										if(info.getUserInfoList().size() > 0){
											// Two pages have now been counted from here: the next
											// load-more asks from item 20. The offset is also
											// reset when the first page is empty.
											offset = 1;											
											handleTopicOptionUserList(info);
										
										// A full page of 20 leaves load-more enabled; any shorter
										// page, such as 13, tells the list there is nothing more.
										if (info.getUserInfoList().size() != countItems)
										{
											SameListView.stopLoadMore(false, "");
										}
										else
										{
											SameListView.stopLoadMore(true, "");
										}
										}
										else
										{
											// An empty first page, for example after picking a
											// gender with no matches, clears the earlier results
											// and shows the no-match panel without the reload
											// button.
											userInfoList.clear();
											if (mTopicUserAdapter != null)
											{
												mTopicUserAdapter.notifyDataSetChanged();
											}
											offset = 0;
											SameListView.stopLoadMore(false, "");
											ll_searchResult.setVisibility(View.VISIBLE);
											iv_no_message.setImageResource(R.drawable.match_topic_fail);
											tv_no_message.setText("找不到和您选择相同的人哦");				
											reloadBtn.setVisibility(View.GONE);
										}
									}
									else // 追加
									{
										// The adapter is used here without a null check, so a
										// load-more can only follow a non-empty first page that
										// has built it.
										mTopicUserAdapter.isLoad = false;
										if (info.getUserInfoList().size() > 0)
										{
											loadMorePeople = true;
										}else{
											loadMorePeople = false;
										}
										if (info.getUserInfoList().size() != countItems)
										{
											SameListView.stopLoadMore(false, "");
										}
										else
										{
											SameListView.stopLoadMore(true, "");
										}
										userInfoList.addAll(info.getUserInfoList());
										if (mTopicUserAdapter != null)
										{
											mTopicUserAdapter.notifyDataSetChanged();											
										}
										// offset counts the pages added so far. After the first
										// page and two appends it is 3, and the next request
										// starts at item 60.
										offset++;								
									}
								}
								else if (isFirst)
								{
									// Any status other than 200001 on a first page hides the
									// animation and offers the reload button. The same status on a
									// load-more page changes nothing.
									rl_first_nodata.setVisibility(View.GONE);
									animationDrawable.stop();
									ll_searchResult.setVisibility(View.VISIBLE);
									iv_no_message.setImageResource(R.drawable.network_problems);
									tv_no_message.setText("网络不给力啊！");
									reloadBtn.setVisibility(View.VISIBLE);
								}
							}

						});
					}

					@Override
					public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra)
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								
								rl_first_nodata.setVisibility(View.GONE);
								iv_load.post(new Runnable()
								{
									@Override
									public void run()
									{
										animationDrawable.stop();									
									}
								});
								if (isFirst)
								{									
									// Status 310000 also opens the no-network dialog, on both
									// first-page and load-more failures.
									if (responseInfo.getStatus() == 310000)
									{
										UtilDialog.showNoNetWorkDialog(TopicSameFeelListActivity.this);
									}
									
								}
								else
								{
									mTopicUserAdapter.isLoad = false;
									if (responseInfo.getStatus() == 310000)
									{
										UtilDialog.showNoNetWorkDialog(TopicSameFeelListActivity.this);
									}
								}
								// Shown after every failure, including a failed load-more, so a
								// failed append also brings up the error panel and reload button.
								ll_searchResult.setVisibility(View.VISIBLE);
								iv_no_message.setImageResource(R.drawable.network_problems);
								tv_no_message.setText("网络不给力啊！");
								reloadBtn.setVisibility(View.VISIBLE);
							}

						});
					}

					// A cancelled request leaves the loading panel and the load-more state as they
					// are.
					@Override
					public void onCanceled(int nTaskId)
					{
					}
				});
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

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void handleTopicOptionUserList(TopicOptionUserInfoList info)
	{
		// The old list is emptied before the field points at the parsed list, and a new adapter is
		// set on each non-empty first page. The view drops earlier results, and later appends go
		// into the parsed list object.
		userInfoList.clear();	
		userInfoList = info.getUserInfoList();
		mTopicUserAdapter = new TopicUserAdapter(this, 0, userInfoList, countItems);
		SameListView.setAdapter(mTopicUserAdapter);		
	}
	
	
	@Override
	protected void onDestroy()
	{
		// The receiver is unregistered only if one was stored in refreshReceiver.
		if (refreshReceiver != null)
			unregisterReceiver(refreshReceiver);/* 取消广播 */
		super.onDestroy();
	}
	
		
	public class ReFreshDataReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only this action is handled. Its serialized TopicViewInfo goes to the front of
			// topicViewInfos, and the adapter is notified if it exists.
			if (intent.getAction().equals("com.ho.in.mi.topic.refresh.data"))
			{
				TopicViewInfo mTopicViewInfo = (TopicViewInfo) intent.getExtras().getSerializable("mTopicViewInfo");
				ll_searchResult.setVisibility(View.GONE);
				
				topicViewInfos.add(0, mTopicViewInfo);
				if(mTopicViewListAdapter !=null )
					mTopicViewListAdapter.notifyDataSetChanged();
			}
		}
	}
}
