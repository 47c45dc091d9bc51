/*
 * Shows a list of topics for one category, with pull to refresh and load more; rows are drawn by
 * TopicListAdapter. initPage reads the type, category id and name from the launching intent and
 * makes the first request. The refresh listener, the load-more listener and the reload button all
 * call getTopic, whose what argument either replaces the list (0) or appends a page (1). Callbacks
 * post their work to the UI thread, where they update the shared topicInfos list, the page counter
 * offset and the paging values pointInTime and idxf, then tell ScollListView to end its refresh or
 * load state. Leaving through the title bar, the back key or onDestroy cancels the request held in
 * nRequestId.
 */
package com.pellerex.homi.view.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.UpdataTimeInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.TopicInfo;
import com.pellerex.homi.model.topic.TopicInfoList;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
* @Description:  话题列表
* @FileName: TopicListActivity.java 
* @Packahge com.pellerex.homi.view.topic 
 */
public class TopicListActivity extends BaseActivity{
	
	private Context mContext;
	private TitleBarView titleBar;
	private ScollListView mListview;
	/**
	 * animaPrompt is the waiting panel shown during the first load; No_message is the failure
	 * panel that ReconnectTopic shows and the reload button hides again.
	 */
	private LinearLayout animaPrompt,No_message;
	private ImageView iv_load;
	
	private Button reload;//加载失败，重新加载
	private AnimationDrawable animationDrawable;

    private TopicListAdapter topicListAdapter;
	
	/**
	 * These are defaults that initPage replaces with intent extras. getTopic sends a request only
	 * when the id is "6" (topics by type) or "7" (search by the category name).
	 */
	private String topicCategoryId = "7";
	private String topicCategoryName = "匹配问题";
	
	/**
	 * This same list instance is given to every TopicListAdapter built here, so clearing or adding
	 * to it changes what the adapter shows once notifyDataSetChanged runs.
	 */
	private List<TopicInfo> topicInfos = new ArrayList<TopicInfo>();
	
	/**
	 * Counts the pages loaded so far; a load-more request starts at offset * countItems. For
	 * example, a refresh sets offset to 1, so the next page starts at item 10; offset then becomes
	 * 2 and the page after that starts at 20.
	 */
	private int offset = 0;
	
	/**
	 * Page size; a response with exactly this many items counts as a full page when stopLoadMore
	 * is called.
	 */
	private int countItems = 10;
	private CustomProgressdialog pd;
	/**
	 * Sent only with category "6" requests.
	 */
	private int topicType;
	
	/**
	 * Id of the latest request, -1 before any is made; this is the id that gets cancelled when the
	 * screen is left.
	 */
	private int nRequestId = -1;
    /**
     * 时间点
     */
    private Long pointInTime;
    /**
     * 加载更多的时候翻页
     */
    private String idxf = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The context and layout are set before super.onCreate, so the layout already exists when
		// the base class runs.
		mContext = TopicListActivity.this;
		setContentView(R.layout.topic_list_layout);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.iconShow(true, true);

		mListview = (ScollListView) findViewById(R.id.topic_list_layout_listView);
        //等待
		animaPrompt = (LinearLayout) findViewById(R.id.topic_list_head_yuan);
        //无数据
        No_message = (LinearLayout) findViewById(R.id.topic_list_no_result);

		iv_load = (ImageView) findViewById(R.id.topic_list_iv_load);
		reload = (Button) findViewById(R.id.topic_list_reload);
		
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) iv_load.getBackground();
		// The start is posted to the view's queue, so it runs after the current setup pass instead
		// of during activity creation.
		iv_load.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		
		titleBar.setLeftViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpRequestManager.cancelRequest(nRequestId);
				finish();
			}
		});
		//刷新
		mListview.setonRefreshListener(new com.pellerex.homi.view.custom.ScollListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads from item 0 with isLoading false, so a failed refresh never replaces the
				// screen with the failure panel.
				getTopic(countItems, 0,false);
			}
		});
		//加载更多
		mListview.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {
			@Override
			public void onLoading() {
				// Appends the next page, also with isLoading false.
				getTopic(countItems, 1,false);
			}
		});
		//重新加载
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes what ReconnectTopic hid: the list is shown and enabled, the failure panel
				// is hidden, and the waiting panel and animation return. The first page is then
				// loaded with isLoading true, so another failure shows the panel again.
				mListview.setVisibility(View.VISIBLE);
				mListview.setEnabled(true);
				No_message.setVisibility(View.GONE);
				animaPrompt.setVisibility(View.VISIBLE);
				iv_load.post(new Runnable() {
					@Override
					public void run() {
						animationDrawable.start();
					}
				});
				getTopic(countItems, 0,true);
			}
		});
		
	}
	@Override
	protected void initPage() {
		super.initPage();
		try {
			// Without extras no request is made and the title stays unset; any exception thrown
			// while reading the extras is only printed.
			Intent intent = getIntent();
			if (intent != null) {
				Bundle infod = intent.getExtras();
				if (infod != null) {
					topicType = infod.getInt("topicType");
					topicCategoryId = infod.getString("topicCategoryId");
					topicCategoryName = infod
							.getString("topicCategoryName");
					titleBar.setTitle("关于" + topicCategoryName, "", false, "");
					// The first load passes isLoading true.
					getTopic(countItems, 0,true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		HttpRequestManager.cancelRequest(nRequestId);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// Back is consumed (returns true) after the request is cancelled and the screen closed;
		// every other key gets the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			HttpRequestManager.cancelRequest(nRequestId);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	/**
	 * Requests one page for the current category. what 0 asks from item 0 and replaces the list;
	 * what 1 asks from offset * countItems and appends. isLoading is only read on failure, by
	 * ReconnectTopic. Example: with pageSize 10, what 1 and offset 3, the request starts at item
	 * 30.
	 */
	private void getTopic(final int pageSize, final int what,final boolean isLoading){
		if (topicCategoryId.equals("6")) {
			 // Fetches topics by type, anchored at pointInTime, which is null until a first-page
			 // response sets it.
			 nRequestId = RequestBeanTopic.doGetTopicByType(topicType,
					pointInTime, (what == 0) ? 0 : offset * countItems,
					pageSize, true, new ResponseCallBack() {
						@Override
						public void onSuccess(int nTaskId,final ResponseInfo responseInfo,
								Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Only status 200001 counts as success here; any other status
									// ends refresh and load-more with the failure texts.
									if(responseInfo.getStatus() == 200001){
										TopicInfoList topicInfo = DataParseTopic.parseTopicList(responseInfo.getResult(), topicCategoryId);
										// An empty page leaves the list as it was and ends loading.
										if (topicInfo.getTopicInfoList().size() > 0) {
                                            if (what == 0) {
                                                // A first page resets offset to 1, replaces the list
                                                // contents and attaches a new adapter each time.
                                                offset = 1;
                                                topicInfos.clear();
                                                topicInfos.addAll(topicInfo.getTopicInfoList());
                                                if (topicInfo.getTopicInfoList().size() == countItems) {
                                                    mListview.stopLoadMore(true, "");
                                                } else {
                                                    mListview.stopLoadMore(false, "");
                                                }
                                                // Keeps the response's time point so that later
                                                // requests in this branch send the same anchor.
                                                pointInTime = topicInfo.getPointInTime();

                                                topicListAdapter = new TopicListAdapter(mContext, 0, topicInfos);
                                                mListview.setAdapter(topicListAdapter);
                                                topicListAdapter.notifyDataSetChanged();
                                                animaPrompt.setVisibility(View.GONE);
                                                No_message.setVisibility(View.GONE);

                                                // The refresh time is saved only after a non-empty
                                                // first page in this branch.
                                                saveUaDateTime();
                                                mListview.isRefreshable = true;
                                                mListview.onRefreshComplete("刷新完成");
                                            } else if (what == 1) {
                                                offset++;
                                                topicInfos.addAll(topicInfo.getTopicInfoList());
                                                if (topicInfo.getTopicInfoList().size() == countItems) {
                                                    mListview.stopLoadMore(true, "");
                                                } else {
                                                    mListview.stopLoadMore(false, "");
                                                }
                                                topicListAdapter.notifyDataSetChanged();

                                                // Keeps idxf from the first item of the appended
                                                // page; this branch's request does not send idxf.
                                                idxf = topicInfo.getTopicInfoList().get(0).getIdxf();
                                            }
										} else {
											animaPrompt.setVisibility(View.GONE);
											mListview.isRefreshable = true;
											mListview.onRefreshComplete("刷新完成");
											mListview.stopLoadMore(false, "");
										}
									} else {
										animaPrompt.setVisibility(View.GONE);
										mListview.isRefreshable = true;
										mListview.onRefreshComplete("刷新失败");
										mListview.stopLoadMore(true, "点击查看更多");
									}
								}
							});
						}
						
						@Override
						public void onFailed(final int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mListview.isRefreshable = true;
									mListview.stopLoadMore(true, "点击查看更多");
									mListview.onRefreshComplete("刷新失败");
									// Status 310000 shows the no-network dialog and hides the
									// waiting panel; any other failure goes to ReconnectTopic.
									if(responseInfo.getStatus()==310000){
										UtilDialog.showNoNetWorkDialog(TopicListActivity.this);
										if(animaPrompt != null){
											animaPrompt.setVisibility(View.GONE);
										}
									}else{
										ReconnectTopic(isLoading, responseInfo.getStatus());
									}
								}
							});
						}
						
						@Override
						public void onCanceled(int nTaskId) {
						}
					});
		} else if (topicCategoryId.equals("7")) {
			// 搜索
			 nRequestId = RequestBeanTopic.doGetSearchTopic(
					((what == 0) ? 0 : offset * countItems), pageSize,
					topicCategoryName, idxf, true, new ResponseCallBack() {
						@Override
						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo,
								Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(responseInfo.getStatus() == 200001){
											if (pd != null)
												pd.dismiss();
											// The result is parsed with "1" as the category
											// argument, not with topicCategoryId.
											TopicInfoList topicInfo = DataParseTopic.parseTopicList(responseInfo.getResult(), "1");
									// No results shows a toast and ends loading; the list stays as
									// it was.
									if (topicInfo == null
											|| topicInfo.getTopicInfoList().size() <= 0) {
										animaPrompt.setVisibility(View.GONE);
										mListview.isRefreshable = true;
										mListview.onRefreshComplete("刷新完成");
										mListview.stopLoadMore(false, "");
										UtilComm.showToast(mContext, "没有找到你想要的话题！", false);
									} else {
										// The list is made visible again, in case ReconnectTopic
										// had hidden it.
										mListview.setVisibility(View.VISIBLE);
										if (topicInfo.getTopicInfoList()
												.size() == countItems) {
											mListview.stopLoadMore(true, "");
										} else {
											mListview.stopLoadMore(false, "");
										}
										if (what == 0) {
											animaPrompt
													.setVisibility(View.GONE);
											No_message.setVisibility(View.GONE);

											offset = 1;

											topicInfos.clear();
											topicInfos.addAll(topicInfo
													.getTopicInfoList());
											// The first item's idxf is saved after each non-empty
											// page, for the next search request.
											idxf = topicInfo
													.getTopicInfoList().get(0)
													.getIdxf();
											topicListAdapter = new TopicListAdapter(
													mContext, 0, topicInfos);
											mListview.setAdapter(topicListAdapter);
											topicListAdapter
													.notifyDataSetChanged();

											mListview.isRefreshable = true;
											mListview.onRefreshComplete("刷新完成");
										} else {
											animaPrompt
													.setVisibility(View.GONE);
											No_message.setVisibility(View.GONE);
											offset++;

											topicInfos
													.addAll(topicInfo
															.getTopicInfoList());
											topicListAdapter
													.notifyDataSetChanged();
											idxf = topicInfo
													.getTopicInfoList().get(0)
													.getIdxf();
										}
									}
								} else {
									// For a non-success status, both panels are hidden and the
									// list is left as it was.
									if (pd != null)
										pd.dismiss();
									animaPrompt.setVisibility(View.GONE);
									No_message.setVisibility(View.GONE);
									mListview.isRefreshable = true;
									mListview.onRefreshComplete("刷新失败");
									mListview.stopLoadMore(true, "点击查看更多");
								}
								}
							});
						}
						@Override
						public void onFailed(final int nTaskId,
								final ResponseInfo responseInfo,
								Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mListview.isRefreshable = true;
									mListview.onRefreshComplete("刷新失败");
									mListview.stopLoadMore(true, "点击查看更多");
									if(responseInfo.getStatus() ==  310000){
										UtilDialog.showNoNetWorkDialog(TopicListActivity.this);
										if(animaPrompt != null){
											animaPrompt.setVisibility(View.GONE);
										}
										// Unlike the type branch, this branch also hides the
										// failure panel.
										No_message.setVisibility(View.GONE);
									}else{
										ReconnectTopic(isLoading, responseInfo.getStatus());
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
	 * Shows the failure panel and hides and disables the list only when is is true and the list
	 * from getOnlineActivity contains this activity's local class name. Otherwise only the list
	 * updates done by the caller remain.
	 */
	public void ReconnectTopic(boolean is, int ResultCode){
		if(is){
			if(UtilComm.getOnlineActivity(mContext).contains(getLocalClassName())){
				animaPrompt.setVisibility(View.GONE);
				No_message.setVisibility(View.VISIBLE);
				mListview.setVisibility(View.GONE);
				mListview.setEnabled(false);
			}
		}
	}
	
	/**
	 * Saves the current user's id, the current time formatted with DF_NORMAL and the key "3"
	 * through UpdataTimeInfoDao. CurrentUserInfo.userInfo must already be set.
	 */
	public void saveUaDateTime(){
		UpdataTimeInfoDao.getInstance().save(CurrentUserInfo.userInfo.getUserId(), ConstantsDate.DF_NORMAL.format(new Date()), "3");
	}
	
}
