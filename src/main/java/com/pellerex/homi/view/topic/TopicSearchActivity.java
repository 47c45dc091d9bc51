/*
 * Searches topics for a keyword passed in the SearchWord extra and lists the results ten per page.
 * initPage sends the first request only for a non-empty keyword. Pull-to-refresh and the reload
 * button ask again from item 0, and load-more asks from offset * countItems. getSearchTopic keeps
 * the request id so onDestroy can cancel it, and it sends idxf, taken from the first topic of the
 * last page received. Its callbacks on the UI thread either rebuild the list for a first page or
 * append to it; otherwise they show a toast, the empty-state panel or a failed-refresh label.
 */
package com.pellerex.homi.view.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.TopicInfo;
import com.pellerex.homi.model.topic.TopicInfoList;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.custom.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class TopicSearchActivity extends BaseActivity
{
	private Context mContext;
	private TitleBarView titleBar;
	private ScollListView mListview;
	private TopicListAdapter topicListAdapter;
	/**
	 * progress and anima are looked up from the same view id, so both name the loading panel.
	 */
	private LinearLayout progress;
	
	private String keyword = "";

	private List<TopicInfo> topicInfos = new ArrayList<TopicInfo>();
	
	/**
	 * Pages received so far. A first page sets it to 1 and each appended page raises it by one, so
	 * the third load-more asks from item 30.
	 */
	private int offset = 0;
	private int countItems = 10;
	/**
	 * Empty until a page arrives; after that it holds the idxf of the newest page's first topic
	 * and is sent with the next request.
	 */
	private String idxf = "";
	
	private int nRequestId = -1;
	private LinearLayout No_message;
	private LinearLayout anima;
	private Button reloadBtn;
	private ImageView iv_load;
	private AnimationDrawable animationDrawable;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mContext = this;
		setContentView(R.layout.topic_list_layout);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findViews()
	{
		super.findViews();
		titleBar = (TitleBarView)findViewById(R.id.title_bar);
		titleBar.iconShow(true, true);
		titleBar.setTitle("搜索问题", "", false, "");
		progress = (LinearLayout)findViewById(R.id.topic_list_head_yuan);
		mListview = (ScollListView)findViewById(R.id.topic_list_layout_listView);	
		anima=(LinearLayout) findViewById(R.id.topic_list_head_yuan);
		No_message=(LinearLayout) findViewById(R.id.topic_list_no_result);
		iv_load = (ImageView) this.findViewById(R.id.topic_list_iv_load);
		reloadBtn = (Button)findViewById(R.id.topic_list_reload);
		animationDrawable=(AnimationDrawable) iv_load.getBackground();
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
	protected void setListeners()
	{
		super.setListeners();
		titleBar.setLeftViewListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TopicSearchActivity.this.finish();
			}
		});
		
		// 刷新
		mListview.setonRefreshListener(new ScollListView.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Refresh starts again at item 0 with the stored keyword. On success it replaces
				// the list and resets offset.
				getSearchTopic(0, countItems, keyword, true,false);
			}
		});
		// 加载更多
		mListview.setOnLoadMoreListener(new ScollListView.OnLoadingListener()
		{
			@Override
			public void onLoading()
			{
				getSearchTopic(offset * countItems, countItems, keyword, false,false);
			}
		});

		reloadBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {	
				mListview.setVisibility(View.VISIBLE);
				No_message.setVisibility(View.GONE);
				anima.setVisibility(View.VISIBLE);
				iv_load.post(new Runnable()
				{					
					@Override
					public void run()
					{
						animationDrawable.start();
					}
				});
				// Shows the list and the loading panel again before retrying from item 0 as a
				// first load.
				getSearchTopic(0, countItems, keyword, true,true);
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
			if(intent != null)
			{				
				keyword = this.getIntent().getStringExtra("SearchWord");
				if(!TextUtils.isEmpty(keyword))
				{
					getSearchTopic(0, countItems, keyword, true,true);
				}
			} 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels only the most recent request, whose id was kept in nRequestId.
		HttpRequestManager.cancelRequest(nRequestId);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * 搜索问题
	 * 
	 */
	private void getSearchTopic(int offset, int limit, final String keyword,
			final boolean bIsFirstTime,final boolean isLoading)
	{

		// The request id is stored for onDestroy. The page size sent is countItems, not limit. The
		// offset parameter hides the field, so the callbacks reach the field as
		// TopicSearchActivity.this.offset.
		nRequestId = RequestBeanTopic.doGetSearchTopic(offset, countItems, keyword, idxf,
				true, new ResponseCallBack()
				{

					@Override
					public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (responseInfo.getStatus() == 200001)
								{
									anima .setVisibility(View.GONE); 
									No_message .setVisibility(View.GONE);
									TopicInfoList topicInfo = DataParseTopic
											.parseTopicList(responseInfo.getResult(),"1");
								
									// The title changes to the keyword on any status-200001 reply,
									// even one with no results.
									titleBar.setTitle("关于" + keyword, "", false, "");
								
									if(topicInfo != null && topicInfo.getTopicInfoList().size()> 0){
										mListview.setVisibility(View.VISIBLE);
										// A full page of 10 keeps load-more enabled; a shorter
										// page ends it.
										if (topicInfo.getTopicInfoList().size() == countItems)
										{
											mListview.stopLoadMore(true, "");
										}
										else
										{
											mListview.stopLoadMore(false, "");
										}	
										if (bIsFirstTime)
										{
											mListview.onRefreshComplete("刷新完成");
											progress.setVisibility(View.GONE);
											// The next load-more after a first page asks from item
											// 10.
											TopicSearchActivity.this.offset = 1;
											topicInfos.clear();
											topicInfos.addAll(topicInfo
													.getTopicInfoList());
											idxf = topicInfo.getTopicInfoList().get(0).getIdxf();
											
											topicListAdapter = new TopicListAdapter(mContext, 0,
													topicInfos);
											mListview.setAdapter(topicListAdapter);
											topicListAdapter.notifyDataSetChanged();
										}	
										else // 追加
										{
											progress.setVisibility(View.GONE);
											TopicSearchActivity.this.offset++;
											topicInfos.addAll(topicInfo
													.getTopicInfoList());
											topicListAdapter.notifyDataSetChanged();
											idxf = topicInfo.getTopicInfoList().get(0).getIdxf();
										}
									}else{
										// An empty or unparsable page leaves the current list as
										// it is, ends loading and shows a toast.
										mListview.stopLoadMore(false, "");
										mListview.onRefreshComplete("刷新完成");
										UtilComm.showToast(mContext, "没有和" + keyword +"有关的问题哦", false);
									}
								}else{
									// Any other status keeps load-more clickable with a retry
									// label and marks the refresh as failed; the list stays as it
									// is.
									progress.setVisibility(View.GONE);
									mListview.stopLoadMore(true, "点击查看更多");
									mListview.onRefreshComplete("刷新失败");
								}
							}
						});
					}

					@Override
					public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								mListview.stopLoadMore(true, "点击查看更多");
								mListview.onRefreshComplete("搜索失败");								
								// A failed first load hides the list and shows the no-result panel
								// with its reload button; a failed refresh or load-more after that
								// keeps the list and only shows a toast.
								if (bIsFirstTime)
								{
									anima.setVisibility(View.GONE);
									No_message.setVisibility(View.VISIBLE);
									mListview.setVisibility(View.GONE);
								}else{
									UtilComm.showToast(mContext, "网络出现异常！请重试", false);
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
}
