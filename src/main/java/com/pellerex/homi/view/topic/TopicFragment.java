/*
 * Shows one paged topic feed, chosen by the "Type" argument, which is used as a 1-based index into
 * URL_ARRAY. onViewCreated binds the views before onActivityCreated starts the first load, and
 * that order is required because initData uses those views. loadTopicList fills the shared
 * topicInfos list and posts a result code to mHandler, which switches between the loading, list
 * and no-result views and updates the list's refresh and load-more states. Receiver edits items of
 * the same list in place when broadcasts arrive.
 */
package com.pellerex.homi.view.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.TopicInfo;
import com.pellerex.homi.model.topic.TopicInfoList;
import com.pellerex.homi.view.custom.ScollListView;

import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends Fragment {
	
	/**
	 * Indexed by mTopicType - 1, so Type values 1 to 4 select the new, active, top and hot
	 * endpoints.
	 */
	private static final String[] URL_ARRAY = new String[] { "/topic/list/new.json", "/topic/list/active.json", "/topic/list/top.json", "/topic/list/hot.json" };
	
	/**
	 * Result codes the network callback posts to mHandler; each code maps to one change of view
	 * state.
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAIL = 2;
	private static final int NO_RESULT = 3;
	private static final int REFRESH_FAIL = 4;
	private static final int REFRESH_LIST_SUCCESS = 5;
	private static final int LOAD_SUCCESS_NO_MORE = 6;
	private static final int REFRESH_LIST_SUCCESS_NO_MORE = 7;

	private int mTopicType;
	/**
	 * Offset of the page last requested; a refresh resets it to 0 and each load-more adds
	 * mCountItems.
	 */
	private int mOffset = 0;
	/**
	 * Offset before the latest load-more, so a failed load-more can roll back; at offset 10,
	 * load-more saves 10 and asks for 20, and a failure restores 10.
	 */
	private int mOffsetTemp = 0;
	/**
	 * Page size; a page shorter than this means there are no more items.
	 */
	private int mCountItems = 10;
	/**
	 * Sent with every request, then replaced by the idxf of the first item of each non-empty
	 * response.
	 */
	private String mIdxf = "";
	/**
	 * Same list instance the adapter displays: a refresh replaces its contents, a load-more
	 * appends and Receiver edits items in place.
	 */
	private List<TopicInfo> topicInfos = new ArrayList<TopicInfo>();
	
	private LinearLayout mLoadingLayout;
	private ImageView mLoadAnimationImageView;
	private AnimationDrawable mAnimationDrawable;

	private LinearLayout mNoResultLayout;
	private Button mReloadBtn;
	
	private ScollListView mListView;
	private TopicListAdapter mTopicListAdapter;
	
	private Receiver mReceiver;

	/**
	 * Storing the type in the arguments Bundle lets it survive the fragment being re-created by
	 * the framework.
	 */
	static TopicFragment newInstance(int type){
		TopicFragment newFragment = new TopicFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("Type", type);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			mTopicType = mBundle.getInt("Type");
		}
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ho.mi.refresh_anonymous");
		intentFilter.addAction("com.ho.in.mi.topic.experienced");
		intentFilter.addAction("com.ho.in.mi.request.timeline");
		// With a broadcast permission, only senders holding ConstantsApp.BROADCAST_PERMISSION
		// reach this receiver; onDestroy unregisters it from the same activity.
		getActivity().registerReceiver(mReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.topic_square_list_layout, container, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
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
		mNoResultLayout = (LinearLayout) view.findViewById(R.id.no_result_layout);

		mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		mLoadAnimationImageView = (ImageView) view.findViewById(R.id.load);
		// The ImageView background must be an AnimationDrawable. Starting it in a posted Runnable
		// delays the start until the view has been attached.
		mAnimationDrawable = (AnimationDrawable) mLoadAnimationImageView.getBackground();
		mLoadAnimationImageView.post(new Runnable() {
			@Override
			public void run() {
				mAnimationDrawable.start();
			}
		});

		setListener();
	}

	private void setListener() {
		// 下拉刷新
		mListView.setonRefreshListener(new ScollListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads from offset 0 and replaces the whole list.
				loadTopicList(URL_ARRAY[mTopicType - 1], true);
			}
		});
		// 上拉加载
		mListView.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {
			@Override
			public void onLoading() {
				// Load-more asks for the next page and appends it.
				loadTopicList(URL_ARRAY[mTopicType - 1], false);
			}
		});
		mReloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload on the no-result screen puts the loading view back before refreshing
				// again.
				mLoadingLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mNoResultLayout.setVisibility(View.GONE);
				mAnimationDrawable.start();
				loadTopicList(URL_ARRAY[mTopicType - 1], true);
			}
		});
	}

	private void initData() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mNoResultLayout.setVisibility(View.GONE);
		
		// The adapter wraps topicInfos directly, so edits to the list show after
		// notifyDataSetChanged.
		mTopicListAdapter = new TopicListAdapter(getActivity(), 0, topicInfos);
		mListView.setAdapter(mTopicListAdapter);
		
		loadTopicList(URL_ARRAY[mTopicType - 1], true);
	}

	private void loadTopicList(String url, final boolean isRefresh) {
		if (isRefresh) {
			mOffset = 0;
		} else {
			mOffsetTemp = mOffset;
			mOffset = mOffset + mCountItems;
		}

		// The callbacks change topicInfos and the offsets, then hand all view work to mHandler
		// through the result codes.
		RequestBeanTopic.doGetTopic(url, mOffset, mCountItems, mIdxf, true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				TopicInfoList topicInfoList = DataParseTopic.parseTopicList(responseInfo.getResult());
				// A null or empty parse sends NO_RESULT for both a refresh and a load-more.
				if (topicInfoList != null && topicInfoList.getTopicInfoList().size() > 0) {
					mIdxf = topicInfoList.getTopicInfoList().get(0).getIdxf();
					if (isRefresh) {
						topicInfos.clear();
						topicInfos.addAll(topicInfoList.getTopicInfoList());
						mHandler.sendEmptyMessage(REFRESH_LIST_SUCCESS);
						// A short first page sends a second message to turn load-more off; 7 items
						// give REFRESH_LIST_SUCCESS, then REFRESH_LIST_SUCCESS_NO_MORE.
						if (topicInfoList.getTopicInfoList().size() < mCountItems) {
							//没有更多了
							mHandler.sendEmptyMessage(REFRESH_LIST_SUCCESS_NO_MORE);
						}
					} else {
						topicInfos.addAll(topicInfoList.getTopicInfoList());
						// Only a full page of exactly mCountItems keeps load-more on.
						if (topicInfoList.getTopicInfoList().size() == mCountItems) {
							mHandler.sendEmptyMessage(LOAD_SUCCESS);
						} else {
							//没有更多了
							mHandler.sendEmptyMessage(LOAD_SUCCESS_NO_MORE);
						}
					}
				} else {
					mHandler.sendEmptyMessage(NO_RESULT);
				}
			}

			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				// Rolling the offset back makes the next load-more request the same page again.
				if (!isRefresh) {
					mOffset = mOffsetTemp;
					mHandler.sendEmptyMessage(LOAD_FAIL);
				} else {
					mHandler.sendEmptyMessage(REFRESH_FAIL);
				}
				//断网错
				if(responseInfo.getStatus() == 310000){
					// A status of 310000 also opens the no-network dialog, in addition to the
					// failure message.
					UtilDialog.showNoNetWorkDialog(getActivity());
				}
			}

			@Override
			public void onCanceled(int nTaskId) {}
		});
	}
	
	/**
	 * dispatchMessage is overridden, so each result code is handled here and mapped to view
	 * visibility and list state.
	 */
	Handler mHandler = new android.os.Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				mTopicListAdapter.notifyDataSetChanged();
				mListView.stopLoadMore(true, "");
				break;
			case LOAD_FAIL:
				mTopicListAdapter.notifyDataSetChanged();
				mListView.stopLoadMore(true, "");
				break;
			// Shows the list even if it is empty, stops the loading animation, turns off load-more
			// and ends any pull-to-refresh.
			case NO_RESULT:
				mAnimationDrawable.stop();
				mLoadingLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mNoResultLayout.setVisibility(View.GONE);
				
				mTopicListAdapter.notifyDataSetChanged();
				mListView.stopLoadMore(false, "");
				mListView.isRefreshable = true;
				mListView.onRefreshComplete("刷新完成");
				break;
			case REFRESH_FAIL:
				// If items are already shown they stay visible and only the refresh header ends;
				// with no items the no-result layout and its reload button appear.
				if (topicInfos.size() > 0) {
					mListView.isRefreshable = true;
					mListView.onRefreshComplete("刷新失败");
				} else {
					mLoadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mNoResultLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Shows the list, ends the refresh header and turns load-more back on after a full
			// refresh.
			case REFRESH_LIST_SUCCESS:
				mAnimationDrawable.stop();
				mLoadingLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mNoResultLayout.setVisibility(View.GONE);
				
				mTopicListAdapter.notifyDataSetChanged();
				mListView.isRefreshable = true;
				mListView.onRefreshComplete("刷新完成");
				mListView.stopLoadMore(true, "");
				break;
			case LOAD_SUCCESS_NO_MORE:
				mTopicListAdapter.notifyDataSetChanged();
				mListView.stopLoadMore(false, "");
				break;
			// The adapter is not notified here because REFRESH_LIST_SUCCESS, posted just before,
			// already did that.
			case REFRESH_LIST_SUCCESS_NO_MORE:
				mListView.stopLoadMore(false, "");
				break;
			}
		};
	};
	
	/**
	 * Counters are patched on the matching item in place. The adapter is then notified so the list
	 * redraws.
	 */
	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			long EventId;
			// Each branch scans every item, so all items with a matching event id are updated.
			// Missing extras default to 0, which matches only items whose event id is 0.
			if("com.ho.mi.refresh_anonymous".equals(intent.getAction())){
				EventId = intent.getLongExtra("eventId", 0);
				for (int i = 0; i < topicInfos.size(); i++) {
					if(topicInfos.get(i).getEventId() == EventId){
						// Copies the broadcast's anonymous value onto the item, defaulting to 0.
						topicInfos.get(i).setAnonymous(intent.getIntExtra("anonymous", 0));
						mTopicListAdapter.notifyDataSetChanged();
					}
				}
			} 
			// These are separate ifs rather than else-ifs, but an intent has one action, so at
			// most one branch runs.
			if("com.ho.in.mi.topic.experienced".equals(intent.getAction())){
				EventId = intent.getLongExtra("eventId", 0);
				for (int i = 0; i < topicInfos.size(); i++) {
					if(topicInfos.get(i).getEventId() == EventId){
						int numberOfConfused = topicInfos.get(i).getNumOfConfused();
						// Each broadcast adds one to the confused count of the matching item.
						topicInfos.get(i).setNumOfConfused(numberOfConfused+1);
						mTopicListAdapter.notifyDataSetChanged();
					}
				}
			}
			if("com.ho.in.mi.request.timeline".equals(intent.getAction())){
				// This action reads the key "EventID", while the other two actions read "eventId".
				long eventId = intent.getLongExtra("EventID", 0);
				boolean IsComments = intent.getBooleanExtra("IsComments", false);
				boolean IsAdd = intent.getBooleanExtra("IsAdd", true);
				for (int i = 0; i < topicInfos.size(); i++) {
					if(topicInfos.get(i).getEventId() == eventId){
						// If IsComments is true, the opinion count moves by one up or down
						// depending on IsAdd, which defaults to true. Otherwise the participate
						// count goes up by one.
						if(IsComments){
							if(IsAdd){
								topicInfos.get(i).setNumOfOpinion(topicInfos.get(i).getNumOfOpinion() + 1);
							}else{
								topicInfos.get(i).setNumOfOpinion(topicInfos.get(i).getNumOfOpinion() - 1);
							}
						}else{
							topicInfos.get(i).setNumOfparticipate(topicInfos.get(i).getNumOfparticipate() + 1);
						}
						mTopicListAdapter.notifyDataSetChanged();
					}
				}
			} 
		}
	}

}
