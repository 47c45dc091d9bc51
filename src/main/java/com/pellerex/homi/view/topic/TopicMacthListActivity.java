/*
 * Shows a paged list of matched topics, fetched through RequestBeanTopic and shown by a
 * TopicListAdapter inside a pull-to-refresh ScollListView. Every load goes through getTopic. Its
 * callback switches to the UI thread, parses the result, and then either replaces the list
 * (refresh) or appends to it (load more). The fields offset, idxf and topicInfos carry paging
 * state between calls, and nRequestId holds the latest request so onDestroy can cancel it. A
 * loading animation and an empty/retry panel are toggled around each request, depending on the
 * outcome and on whether it was the initial load.
 */
package com.pellerex.homi.view.topic;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.TopicInfo;
import com.pellerex.homi.model.topic.TopicInfoList;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.custom.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class TopicMacthListActivity extends BaseActivity {

	/**
	 * The context and the layout are both assigned before super.onCreate runs.
	 */
	public void onCreate(Bundle savedInstanceState) {

		mContext = this;
		setContentView(R.layout.topic_macth_list_layout);
		super.onCreate(savedInstanceState);

	}

	private Button reload;
	private LinearLayout No_message;
	private ImageView iv_load;
	private TextView tv_MacthPrompt;
	private TextView tv_head_Prompt;
	private TitleBarView titleBar;

	private Context mContext;
	private ScollListView mListview;
	private LinearLayout progress;
	private TopicListAdapter topicListAdapter;
	/**
	 * The same list instance backs the adapter: a refresh clears and refills it, a load-more
	 * appends to it, and the adapter is then notified.
	 */
	private List<TopicInfo> topicInfos = new ArrayList<TopicInfo>();
	private int offset = 0;// 分页偏移量，从0开始
	private int countItems = 10;// 每页条目数

	private String idxf = "";// 第一条idxf（时间轴）

	/**
	 * Holds only the id of the most recent request, because each getTopic call overwrites it.
	 */
	private int nRequestId = -1;

	private AnimationDrawable animationDrawable;

	// 初始化视图
	protected void findViews() {

		super.findViews();
		reload = (Button) findViewById(R.id.topic_macth_reload);
		tv_head_Prompt = (TextView) findViewById(R.id.topic_macth_head_tip);
		tv_MacthPrompt = (TextView) findViewById(R.id.topic_macth_tip);
		No_message = (LinearLayout) findViewById(R.id.rlc_macth_search_no_result);

		progress = (LinearLayout) findViewById(R.id.topic_macth_list_head_yuan);
		mListview = (ScollListView) findViewById(R.id.topicc_macth_list_layout_listView);
		iv_load = (ImageView) findViewById(R.id.topic_macth_iv_load);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("匹配问题", "", false, "");
		titleBar.iconShow(true, false);

		// The cast requires the layout to give iv_load an AnimationDrawable background.
		animationDrawable = (AnimationDrawable) iv_load.getBackground();
		// Posting defers the start to the view's message queue instead of running it during view
		// lookup.
		iv_load.post(new Runnable() {

			public void run() {
				animationDrawable.start();
			}
		});

		No_message.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		// The initial load asks for the page at offset 0 with isFirst true, so a failure swaps the
		// list for the reload panel.
		getTopic(countItems, 0, true);

	}

	// 设置监听器
	protected void setListeners() {
		super.setListeners();

		titleBar.setLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListview.setonRefreshListener(new ScollListView.OnRefreshListener() {
			public void onRefresh() {// 下拉刷新

				// Refresh reloads the first page but passes isFirst false, so a failure keeps the
				// current list on screen.
				getTopic(countItems, 0, false);
			}
		});

		mListview.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {

			public void onLoading() {// 上拉加载更多
				// Load-more asks for items starting at offset * countItems; for example, after a
				// refresh offset is 1, so this requests items from 10.
				getTopic(countItems, 1, false);
			}

		});

		reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Restores the loading state that the failure or empty panel hid, then repeats the
				// initial load.
				mListview.setVisibility(View.VISIBLE);
				No_message.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);

				iv_load.post(new Runnable() {

					public void run() {
						animationDrawable.start();
					}
				});

				getTopic(countItems, 0, true);
			}
		});
	}

	protected void onDestroy() {
		// Cancels only the request recorded in nRequestId, before the activity is torn down.
		HttpRequestManager.cancelRequest(nRequestId);
		super.onDestroy();
	}

	/**
	 * 获取问题列表
	 * 
	 * @param count_items
	 *            每页返回个数
	 * @param what
	 *            =0:为刷新 =1:为下载更多
	 */
	private void getTopic(final int count_items, final int what,
			final boolean isFirst) {

		// 获取并解析问题列表
		nRequestId = RequestBeanTopic.doGetTopicMacthCategory(idxf, what == 0 ? 0
				: offset * countItems, count_items, true,
				new ResponseCallBack() {
					// A cancelled request leaves every view as it is.
					@Override
					public void onCanceled(final int nTaskId) {
					}

					@Override
					public void onSuccess(final int nTaskId, final ResponseInfo responseInfo,
							Object objExtra) {
						// All view changes in this callback are made on the UI thread through
						// runOnUiThread.
						runOnUiThread(new Runnable() {

							public void run() {
								// Any other status is handled as a failed request.
								if (responseInfo.getStatus() == 200001) { // 返回成功

									// A null result or an empty list falls through to the
									// empty-result branch below.
									TopicInfoList topicInfo = DataParseTopic
											.parseTopicList(
													responseInfo.getResult(),
													"0");
									if (topicInfo != null
											&& topicInfo.getTopicInfoList()
													.size() > 0) {

										No_message.setVisibility(View.GONE);
										progress.setVisibility(View.GONE);

										iv_load.post(new Runnable() {

											public void run() {
												animationDrawable.stop();
											}
										});
										mListview.setVisibility(View.VISIBLE);

										// A full page (10 of 10) keeps load-more enabled; a short
										// page such as 7 items ends paging.
										if (topicInfo.getTopicInfoList().size() == countItems) {
											mListview.stopLoadMore(true, ""); // 还有更多

										} else {
											mListview.stopLoadMore(false, ""); // 没有更多
										}

										if (what == 0) {
											// offset counts the pages already shown, so after a
											// refresh the next load-more starts at item 10.
											offset = 1;
											topicInfos.clear();
											topicInfos.addAll(topicInfo
													.getTopicInfoList());
											// 获得列表中第一个topic
											idxf = topicInfo.getTopicInfoList()
													.get(0).getIdxf();
											// A new adapter wrapping topicInfos is created on
											// every successful refresh.
											topicListAdapter = new TopicListAdapter(
													mContext, 0, topicInfos);
											mListview.setAdapter(topicListAdapter);
											topicListAdapter
													.notifyDataSetChanged();
											progress.setVisibility(View.GONE);
											mListview.isRefreshable = true;

											mListview
													.onRefreshComplete("刷新完成");

										} else if (what == 1) {
											// Each appended page advances offset, for example from
											// 1 to 2, so the next request starts at item 20.
											offset++;
											/*
											 * 上拉加载
											 */
											topicInfos.addAll(topicInfo
													.getTopicInfoList());
											// 获得列表中第一个topic
											idxf = topicInfo.getTopicInfoList()
													.get(0).getIdxf();
											topicListAdapter.notifyDataSetChanged();

										}
									} else {
										/*
										 * 没有搜索到可以匹配的问题信息 显示空白页面
										 */

										if (what == 0) {// 刷新
											// Only an empty refresh shows the no-match panel; an
											// empty load-more just ends paging below.
											reload.setVisibility(View.GONE);
											progress.setVisibility(View.GONE);

											iv_load.post(new Runnable() {
												public void run() {
													animationDrawable.stop();
												}
											});
											mListview.setVisibility(View.GONE);
											No_message
													.setVisibility(View.VISIBLE);
											tv_head_Prompt
													.setVisibility(View.VISIBLE);

											tv_MacthPrompt
													.setText("最新的心事没有描述或描述不够详细,重新发布一条试试吧");
											mListview.onRefreshComplete("刷新完成");
										}
										// Runs for both refresh and load-more, so the footer stops
										// offering more pages.
										mListview.stopLoadMore(false, ""); // 没有更多
									}
								} else {
									// A non-success status reuses the failure path; since this
									// code is already on the UI thread, runOnUiThread there runs
									// its block at once.
									onFailed(nTaskId, responseInfo, null);
								}

							}
						});

					}

					@Override
					public void onFailed(final int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {

						runOnUiThread(new Runnable() {
							public void run() {
								// A failure re-enables refresh and ends both the pull-to-refresh
								// and load-more indicators.
								mListview.isRefreshable = true;
								if (what != 0) {
									// A failed load-more keeps paging available with a
									// tap-to-retry label; offset is unchanged, so the retry asks
									// for the same page.
									mListview.stopLoadMore(true, "点击查看更多");
								}
								mListview.onRefreshComplete("刷新失败！");
								progress.setVisibility(View.GONE);

								iv_load.post(new Runnable() {

									public void run() {
										animationDrawable.stop();
									}
								});
								// Only the initial load or a reload (isFirst) replaces the list
								// with the retry panel; refresh and load-more failures keep the
								// items already shown.
								if (isFirst) {
									mListview.setVisibility(View.GONE);

									reload.setVisibility(View.VISIBLE);
									reload.setText(R.string.reloading);
									tv_head_Prompt.setVisibility(View.GONE);
									tv_MacthPrompt
											.setText(R.string.ungelivable);
									No_message.setVisibility(View.VISIBLE);
								}

							}
						});

					}

				});
	}

}
