/*
 * Lists the current user's asked topics page by page, with pull-to-refresh, load-more and a reload
 * button. loadTopicList tracks the paging offset, requests one page, and on the UI thread either
 * replaces or appends the shared topicInfos list. It then switches between the loading, list,
 * no-result and no-data layouts. A broadcast receiver, registered for the fragment's lifetime,
 * inserts, updates or removes entries in the same list and refreshes MyAskTopicAdapter. Views are
 * bound in onViewCreated before initData runs in onActivityCreated.
 */
package com.pellerex.homi.view.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsUrl;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.WorldTopicInfo;
import com.pellerex.homi.view.custom.ScollListView;

import java.util.ArrayList;
import java.util.List;

public class MyselfAskTopicFragment extends Fragment {

	private ScollListView mListView;
	private Button mReloadBtn;
	private LinearLayout mNoResultLayout;
	private LinearLayout mLoadingLayout;
	private LinearLayout mNoDataLayout;
	private TextView NoResultePrompt;
	private ImageView mLoadAnimationImageView;
	private AnimationDrawable mAnimationDrawable;
	/**
	 * Offset of the page last requested; mOffsetTemp keeps its previous value so a failed
	 * load-more can roll it back.
	 */
	private int mOffset = 0;
	private int mOffsetTemp = 0;
	/**
	 * Page size sent with each request, also used to decide whether more pages may exist.
	 */
	private int mCountItems = 10;
	private int mUserId;
	private List<WorldTopicInfo> topicInfos = new ArrayList<WorldTopicInfo>();
	private MyAskTopicAdapter MyAskTopicAdapter;
	private Receiver mReceiver;

	static MyselfAskTopicFragment newInstance() {
		MyselfAskTopicFragment newFragment = new MyselfAskTopicFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy. Only senders holding
		// ConstantsApp.BROADCAST_PERMISSION can deliver these four actions.
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ho.mi.refresh_my_topic");
		intentFilter.addAction("com.ho.mi.refresh_anonymous");
		intentFilter.addAction("com.ho.in.mi.topic.experienced");
		intentFilter.addAction("com.ho.in.mi.refresh_timeline");
		getActivity().registerReceiver(mReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.topic_square_list_layout, container,
				false);
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData needs the views bound in onViewCreated, which the fragment lifecycle calls
		// before onActivityCreated.
		initData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViwe(view);
	}

	/**
	 * 初始化控件
	 */
	private void initViwe(View view) {
		mListView = (ScollListView) view.findViewById(R.id.list_view);
		mReloadBtn = (Button) view.findViewById(R.id.reload);
		mNoResultLayout = (LinearLayout) view
				.findViewById(R.id.no_result_layout);
		mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		mNoDataLayout = (LinearLayout) view.findViewById(R.id.no_data_layout);
		mLoadAnimationImageView = (ImageView) view.findViewById(R.id.load);
		NoResultePrompt = (TextView) view.findViewById(R.id.no_data_prompt);
		mAnimationDrawable = (AnimationDrawable) mLoadAnimationImageView
				.getBackground();
		// Deferred with post so the animation starts once the image view is attached.
		mLoadAnimationImageView.post(new Runnable() {
			@Override
			public void run() {
				mAnimationDrawable.start();
			}
		});
		setListener();
	}

	private void setListener() {
		// Pull-to-refresh reloads from offset 0; scrolling to the end appends the next page.
		mListView.setonRefreshListener(new ScollListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadTopicList(true);
			}
		});
		mListView.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {

			@Override
			public void onLoading() {
				loadTopicList(false);
			}
		});
		mReloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Show the loading state again before refetching the first page.
				mLoadingLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mNoResultLayout.setVisibility(View.GONE);
				mAnimationDrawable.start();
				loadTopicList(true);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The user id must be set before loadTopicList, which sends it with every request.
		mUserId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mNoResultLayout.setVisibility(View.GONE);
		MyAskTopicAdapter = new MyAskTopicAdapter(getActivity(), topicInfos);
		mListView.setAdapter(MyAskTopicAdapter);
		loadTopicList(true);
	}

	/***
	 * 获取关于我的话题
	 */
	private void loadTopicList(final boolean isRefresh) {
		// A refresh restarts at 0. Load-more saves the current offset and advances by one page:
		// from 20 it saves 20 and requests 30.
		if (isRefresh) {
			mOffset = 0;
		} else {
			mOffsetTemp = mOffset;
			mOffset += mCountItems;
		}
		RequestBeanTopic.doGetAboutMyTopics(ConstantsUrl.ABOUT_ASK_TOPIC,
				mUserId, mOffset, mCountItems, true, new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
							Object objExtra) {
						// The fragment may have been detached while the request ran, and then
						// there is no activity to post to.
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final List<WorldTopicInfo> tempLists = DataParseWorld
										.getAboutMyTopics(responseInfo.getResult());
								if(tempLists!=null&&tempLists.size()>0){
									// A refresh replaces the whole list and hides every state
									// layout except the list.
									if (isRefresh) {
										topicInfos.clear();
										topicInfos.addAll(tempLists);
										mNoDataLayout.setVisibility(View.GONE);
										mAnimationDrawable.stop();
										mLoadingLayout.setVisibility(View.GONE);
										mListView.setVisibility(View.VISIBLE);
										mNoResultLayout.setVisibility(View.GONE);
										MyAskTopicAdapter.notifyDataSetChanged();
										mListView.isRefreshable = true;
										mListView.onRefreshComplete("刷新完成");
										// A first page shorter than mCountItems means there is
										// nothing more to load.
										if(tempLists.size()< mCountItems){
											mListView.stopLoadMore(false, "");
										}
									} else {
										topicInfos.addAll(tempLists);
										MyAskTopicAdapter
												.notifyDataSetChanged();
										// Only a full page of 10 leaves load-more enabled, since a
										// shorter one is the last.
										if (tempLists.size() == mCountItems) {
											mListView.stopLoadMore(true, "");
										} else {
											mListView
													.stopLoadMore(false, "");
										}
									}
								}else{
									// An empty result on refresh empties the list. What remains
									// decides between showing the list with load-more disabled and
									// showing the no-data prompt.
									if (isRefresh) {
										topicInfos.clear();
									}
									if(topicInfos.size()>0){
										mListView.setVisibility(View.VISIBLE);
										mAnimationDrawable.stop();
										mLoadingLayout.setVisibility(View.GONE);
										mNoResultLayout.setVisibility(View.GONE);
										MyAskTopicAdapter.notifyDataSetChanged();
										mListView.stopLoadMore(false, "");
										mListView.isRefreshable = true;
										mListView.onRefreshComplete("刷新完成");
									}else{
										mListView.setVisibility(View.GONE);
										mAnimationDrawable.stop();
										mLoadingLayout.setVisibility(View.GONE);
										MyAskTopicAdapter.notifyDataSetChanged();
										mListView.isRefreshable = true;
										mListView.onRefreshComplete("刷新完成");
										mNoDataLayout.setVisibility(View.VISIBLE);
										NoResultePrompt.setText("你还没有发布过问题哦");
									}
									
								}
							}
						});

					}

					@Override
					public void onFailed(int nTaskId, final ResponseInfo responseInfo,
							Object objExtra) {
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A failed load-more restores the saved offset, so the next
								// attempt asks for the same page: 30 goes back to 20.
								if (!isRefresh) {
									mOffset = mOffsetTemp;
									MyAskTopicAdapter.notifyDataSetChanged();
									mListView.stopLoadMore(true, "");
								} else {
									// A failed refresh keeps existing rows and only ends the
									// refresh. With no rows, it shows the no-result layout, whose
									// reload button retries.
									if (topicInfos.size() > 0) {
										mListView.isRefreshable = true;
										mListView.onRefreshComplete("刷新失败");
									} else {
										mNoDataLayout.setVisibility(View.GONE);
										mLoadingLayout.setVisibility(View.GONE);
										mListView.setVisibility(View.GONE);
										mNoResultLayout
												.setVisibility(View.VISIBLE);
									}
								}
								// 310000: no network
								if(responseInfo.getStatus() == 310000){
									 UtilDialog.showNoNetWorkDialog(getActivity());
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
	 * 广播接收器
	 */
	class Receiver extends BroadcastReceiver {
		/**
		 * Dispatches on the broadcast action. Each branch edits topicInfos on the UI thread,
		 * because the adapter reads it while binding rows.
		 */
		@Override
		public void onReceive(Context context, final Intent intent) {
			if ("com.ho.mi.refresh_my_topic".equals(intent.getAction())) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						WorldTopicInfo mWorldTopicInfo = (WorldTopicInfo) intent
								.getSerializableExtra("topicInfo");
						// A newly published topic goes to the top of the list, and the empty-state
						// layouts are hidden.
						topicInfos.add(0, mWorldTopicInfo);
						MyAskTopicAdapter.notifyDataSetChanged();
						mNoDataLayout.setVisibility(View.GONE);
						mLoadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mNoResultLayout.setVisibility(View.GONE);
					}
				});
			} else if ("com.ho.mi.refresh_anonymous".equals(intent
					.getAction())) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Every entry whose event id matches gets the broadcast's anonymous flag,
						// which defaults to 0 if the extra is absent.
						long EventId = intent.getLongExtra("eventId", 0);
						for (int i = 0; i < topicInfos.size(); i++) {
							WorldTopicInfo info = topicInfos.get(i);
							if (info.getEventId() == EventId) {
								info.setAnonymous(intent
										.getIntExtra("anonymous", 0));
								topicInfos.set(i, info);
								MyAskTopicAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			} else if ("com.ho.in.mi.topic.experienced"
					.equals(intent.getAction())) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						long EventId = intent.getLongExtra("eventId", 0L);
						for (int i = 0; i < topicInfos.size(); i++) {
							WorldTopicInfo info = topicInfos.get(i);
							if (info.getEventId() == EventId) {
								// Adds one to the confused count of each entry with the matching
								// event id.
								info.setNumOfConfused(info.getNumOfConfused() + 1);
								topicInfos.set(i, info);
								MyAskTopicAdapter.notifyDataSetChanged();
							}
						}
					}
				});

			} else if (intent.getAction().equals(
					"com.ho.in.mi.refresh_timeline")) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						long tipoicID = intent.getExtras().getLong("TOPIC_ID");
						boolean topic_pass = intent.getExtras().getBoolean(
								"TOPIC_PASS");
						// If TOPIC_PASS is true, the first topic with that id becomes visible.
						// Otherwise the first match is removed, and the loop stops right away
						// because removing shifts later entries below the cached length.
						if (topic_pass) {
							final int size = topicInfos.size();
							for (int i = 0; i < size; i++) {
								WorldTopicInfo info = topicInfos.get(i);
								if (info.getId() == tipoicID) {
									info.setIsVisiable(1);
									topicInfos.set(i, info);
									MyAskTopicAdapter.notifyDataSetChanged();
									return;
								}
							}
						} else {
							final int listLenght = topicInfos.size();
							for (int j = 0; j < listLenght; j++) {
								WorldTopicInfo info = topicInfos.get(j);
								if (info.getId() == tipoicID) {
									topicInfos.remove(j);
									MyAskTopicAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				});

			}
		}
	}
}
