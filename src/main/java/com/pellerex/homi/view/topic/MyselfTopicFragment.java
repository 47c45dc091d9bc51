/*
 * Shows a paged list of the topics the current user has answered, and switches between loading,
 * list, no-data and no-result layouts. onCreate registers the broadcast receiver, onViewCreated
 * binds the views and listeners, and onActivityCreated reads the user id, attaches the adapter and
 * starts the first refresh, so views exist before initData uses them. Pull-to-refresh, load-more
 * and the reload button all go through loadTopicList, whose callbacks merge each page into
 * topicInfos on the UI thread. Broadcasts patch that same list in place and notify the adapter.
 */
package com.pellerex.homi.view.topic;

import android.app.Activity;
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

public class MyselfTopicFragment extends Fragment {
	private Receiver mReceiver;
	private ScollListView mListView;
	private MyTopicAdapter mMyTopicAdapter;
	/**
	 * mOffset is the start index of the last requested page, and mOffsetTemp keeps the previous
	 * start index so a failed load-more can roll back. For example, a load-more sets mOffsetTemp
	 * to 10 and mOffset to 20, and a failure puts mOffset back to 10.
	 */
	private int mOffset = 0;
	private int mOffsetTemp = 0;
	private int mCountItems = 10;
	private int mUserId;
	private LinearLayout mLoadingLayout;
	private LinearLayout mNoDataLayout;
	private LinearLayout mNoResultLayout;
	/**
	 * The adapter is built over this list, and it is only changed in place, never reassigned, so
	 * notifyDataSetChanged is enough for the adapter to see changes.
	 */
	private List<WorldTopicInfo> topicInfos = new ArrayList<WorldTopicInfo>();

	private Button mReloadBtn;
	private ImageView mLoadAnimationImageView;
	private TextView NoResultePrompt;
	private AnimationDrawable mAnimationDrawable;

	static MyselfTopicFragment newInstance() {
		MyselfTopicFragment newFragment = new MyselfTopicFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ho.mi.refresh_my_answer_topic");
		intentFilter.addAction("com.ho.mi.refresh_anonymous");
		intentFilter.addAction("com.ho.in.mi.topic.experienced");
		intentFilter.addAction("com.ho.in.mi.refresh_timeline");
		// The permission limits which senders can reach the receiver. Registration is undone in
		// onDestroy.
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
			// Unregisters from the same activity the receiver was registered on in onCreate.
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViwe(view);
	}

	private void initViwe(View view) {
		mListView = (ScollListView) view.findViewById(R.id.list_view);
		mReloadBtn = (Button) view.findViewById(R.id.reload);
		mNoResultLayout = (LinearLayout) view
				.findViewById(R.id.no_result_layout);
		mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		mNoDataLayout = (LinearLayout) view.findViewById(R.id.no_data_layout);
		mLoadAnimationImageView = (ImageView) view.findViewById(R.id.load);
		NoResultePrompt = (TextView) view.findViewById(R.id.no_data_prompt);
		// The cast requires the load image's background to be an AnimationDrawable, or a
		// ClassCastException is thrown.
		mAnimationDrawable = (AnimationDrawable) mLoadAnimationImageView
				.getBackground();
		// Starting the animation is posted to the view's queue, so it runs after the view has been
		// attached rather than during inflation.
		mLoadAnimationImageView.post(new Runnable() {
			@Override
			public void run() {
				mAnimationDrawable.start();
			}
		});
		// 设置监听器
		setListener();
	}

	private void setListener() {
		mListView.setonRefreshListener(new ScollListView.OnRefreshListener() {
			public void onRefresh() {
				loadTopicList(true);
			}
		});
		// 加载更多
		mListView.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {
			@Override
			public void onLoading() {
				loadTopicList(false);
			}
		});
		// 重新加载
		mReloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Puts the screen back into its loading state before a full refresh from offset 0.
				mLoadingLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mNoResultLayout.setVisibility(View.GONE);
				mAnimationDrawable.start();
				loadTopicList(true);
			}
		});
	}

	private void initData() {
		// Relies on the views bound in initViwe, which is why this runs from onActivityCreated,
		// after onViewCreated.
		mUserId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mNoResultLayout.setVisibility(View.GONE);
		mMyTopicAdapter = new MyTopicAdapter(getActivity(), topicInfos);
		mListView.setAdapter(mMyTopicAdapter);
		loadTopicList(true);
	}

	/**
	 * 
	 * 功能:调用接口
	 */
	private void loadTopicList(final boolean isRefresh) {
		// A refresh restarts at 0, and a load-more moves ahead one page. For example, with mOffset
		// at 0 the next page starts at 10.
		if (isRefresh) {
			mOffset = 0;
		} else {
			mOffsetTemp = mOffset;
			mOffset += mCountItems;
		}
		RequestBeanTopic.doGetAboutMyTopics(
				ConstantsUrl.ABOUT_ANSWER_TOPIC, mUserId, mOffset,
				mCountItems, true, new ResponseCallBack() {
					@Override
					public void onSuccess(final int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						// The response can arrive after the fragment has left its activity, and
						// then there is nothing to update.
						Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								List<WorldTopicInfo> tempLists = DataParseWorld
										.getAboutMyTopics(responseInfo
												.getResult());
								if (tempLists != null && tempLists.size() > 0) {
									if (isRefresh) {
										topicInfos.clear();
										topicInfos.addAll(tempLists);
										mNoDataLayout.setVisibility(View.GONE);
										mAnimationDrawable.stop();
										mLoadingLayout
												.setVisibility(View.GONE);
										mListView.setVisibility(View.VISIBLE);
										mNoResultLayout
												.setVisibility(View.GONE);
										mMyTopicAdapter.notifyDataSetChanged();
										mListView.isRefreshable = true;
										mListView
												.onRefreshComplete("刷新完成");
										// A first page shorter than the page size, such as 7 of
										// 10, means nothing more exists, so load-more is turned
										// off.
										if (tempLists.size() < mCountItems) {
											mListView.stopLoadMore(false, "");
										}
									} else {
										topicInfos.addAll(tempLists);
										mMyTopicAdapter.notifyDataSetChanged();
										// A full page means more items may follow, so load-more
										// stays enabled.
										if (tempLists.size() == mCountItems) {
											mListView.stopLoadMore(true, "");
										} else {
											mListView.stopLoadMore(false, "");
										}
									}
								} else {
									// An empty refresh empties the list. An empty load-more keeps
									// what is already shown.
									if (isRefresh) {
										topicInfos.clear();
									}
									// Reached with items only after an empty load-more. The list
									// stays visible and load-more is switched off.
									if (topicInfos.size() > 0) {
										mListView.setVisibility(View.VISIBLE);
										mAnimationDrawable.stop();
										mLoadingLayout.setVisibility(View.GONE);
										mNoResultLayout.setVisibility(View.GONE);
										mMyTopicAdapter.notifyDataSetChanged();
										mListView.stopLoadMore(false, "");
										mListView.isRefreshable = true;
										mListView
												.onRefreshComplete("刷新完成");
									} else {
										// Nothing at all to show, so the no-data layout and its
										// prompt replace the list.
										mListView.setVisibility(View.GONE);
										mAnimationDrawable.stop();
										mLoadingLayout.setVisibility(View.GONE);
										mMyTopicAdapter.notifyDataSetChanged();
										mListView.isRefreshable = true;
										mListView
												.onRefreshComplete("刷新完成");
										mNoDataLayout.setVisibility(View.VISIBLE);
										NoResultePrompt.setText("你还没有回答过问题哦");
									}
								}
							}
						});
					}

					@Override
					public void onFailed(final int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Restoring the offset makes the next load-more ask for the same
								// page again, and stopLoadMore(true) leaves load-more enabled for
								// that retry.
								if (!isRefresh) {
									mOffset = mOffsetTemp;
									mMyTopicAdapter.notifyDataSetChanged();
									mListView.stopLoadMore(true, "");
								} else {
									// A failed refresh keeps showing the old items if there are
									// any. With an empty list it shows the no-result layout, whose
									// reload button starts a new refresh.
									if (topicInfos.size() > 0) {
										mListView.isRefreshable = true;
										mListView
												.onRefreshComplete("刷新失败");
									} else {
										mNoDataLayout.setVisibility(View.GONE);
										mLoadingLayout
												.setVisibility(View.GONE);
										mListView.setVisibility(View.GONE);
										mNoResultLayout
												.setVisibility(View.VISIBLE);
									}
								}

								if (responseInfo.getStatus() == 310000) {
									// 当前断网
									UtilDialog
											.showNoNetWorkDialog(getActivity());
								}
							}
						});
					}

					// A cancelled request leaves the views, the list and the offset as they are.
					@Override
					public void onCanceled(int nTaskId) {

					}
				});
	}

	// 接受广播列表
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// Every branch changes topicInfos inside runOnUiThread, the thread the load callbacks
			// also use, so list edits and adapter notifications are not interleaved.
			if ("com.ho.mi.refresh_my_answer_topic".equals(intent
					.getAction())) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WorldTopicInfo mWorldTopicInfo = (WorldTopicInfo) intent
								.getSerializableExtra("topicInfo");
						// The new answered topic goes to the top, and the list is made visible
						// even if the no-data layout was showing before.
						topicInfos.add(0, mWorldTopicInfo);
						mMyTopicAdapter.notifyDataSetChanged();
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
						// Every item whose event id matches is updated, not only the first. A
						// missing extra reads as 0.
						long EventId = intent.getLongExtra("eventId", 0L);
						for (int i = 0; i < topicInfos.size(); i++) {
							WorldTopicInfo info = topicInfos.get(i);
							if (info.getEventId() == EventId) {
								info.setAnonymous(intent.getIntExtra(
										"anonymous", 0));
								topicInfos.set(i, info);
								mMyTopicAdapter.notifyDataSetChanged();
							}
						}
					}
				});

			} else if ("com.ho.in.mi.topic.experienced".equals(intent
					.getAction())) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long EventId = intent.getLongExtra("eventId", 0L);
						for (int i = 0; i < topicInfos.size(); i++) {
							WorldTopicInfo info = topicInfos.get(i);
							if (info.getEventId() == EventId) {
								// Each broadcast raises the confused count of the matching items
								// by exactly one.
								info.setNumOfConfused(info.getNumOfConfused() + 1);
								topicInfos.set(i, info);
								mMyTopicAdapter.notifyDataSetChanged();
							}
						}
					}
				});

			} else if (intent.getAction().equals(
					"com.ho.in.mi.refresh_timeline")) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This branch matches on getId, not on the event id used by the two
						// branches above.
						long tipoicID = intent.getExtras().getLong("TOPIC_ID");
						boolean topic_pass = intent.getExtras().getBoolean(
								"TOPIC_PASS");
						// When passed, the first topic with that id is marked visible with 1.
						// Otherwise the first match is removed. The break after the change means
						// the loop never reads past the end after a removal shrinks the list below
						// the cached size.
						if (topic_pass) {
							// 讲该问题给显示出来
							int size = topicInfos.size();
							for (int i = 0; i < size; i++) {
								WorldTopicInfo info = topicInfos.get(i);
								if (info.getId() == tipoicID) {
									info.setIsVisiable(1);
									topicInfos.set(i, info);
									mMyTopicAdapter.notifyDataSetChanged();
									break;
								}
							}
						} else {
							// 从topicInfos中移除该问题
							int listLenght = topicInfos.size();
							for (int j = 0; j < listLenght; j++) {
								WorldTopicInfo info = topicInfos.get(j);
								if (info.getId() == tipoicID) {
									topicInfos.remove(j);
									mMyTopicAdapter.notifyDataSetChanged();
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
