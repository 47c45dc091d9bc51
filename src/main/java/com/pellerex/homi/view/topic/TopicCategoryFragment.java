/*
 * Loads topic categories from the server into a grid, with a loading animation while the request
 * runs and a no-result view with a reload button when it fails. initViwe binds the views from
 * onViewCreated, starts the animation and calls initData, which connects a TopicCategoryAdapter to
 * mTopicCategoryLists and sends the first request. The request callback appends the parsed
 * categories to that shared list and posts LOAD_SUCCESS or LOAD_FAIL to mHandler. mHandler then
 * switches the visible view and refreshes the adapter.
 */
package com.pellerex.homi.view.topic;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.TopicCategoryInfo;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************
 * Shows the topic categories in a grid
 */
public class TopicCategoryFragment extends Fragment{
	private GridView mTopicCategoryGridView;
	private LinearLayout mLoadingLayout;
	private LinearLayout mNoResultLayout;
	private Button mReloadBtn;
	private ImageView mLoadAnimationImageView;
	private AnimationDrawable mAnimationDrawable;
	private TopicCategoryAdapter mAdapter;
	/**
	 * Shared by reference with the adapter; filling this list and then calling
	 * notifyDataSetChanged is how the grid gets updated.
	 */
	private List<TopicCategoryInfo> mTopicCategoryLists = new ArrayList<TopicCategoryInfo>();
	private static final int LOAD_SUCCESS = 0;
	private static final int LOAD_FAIL = 1;
	private int mWidth;
	
	/**
	 * Creates the fragment with no arguments; all of its data comes from the request.
	 */
	static TopicCategoryFragment newInstance() {
		TopicCategoryFragment newFragment = new TopicCategoryFragment();
        return newFragment;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_category_layout, container, false);
        return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are looked up here because this is the first callback that receives the inflated
		// view.
		initViwe(view);
	}
	/*
	 * Init controls and set visulity for different loading status*/
	private void initViwe(View view){
		mTopicCategoryGridView = (GridView)view.findViewById(R.id.topic_category);
		mLoadAnimationImageView = (ImageView)view.findViewById(R.id.load);
		mNoResultLayout = (LinearLayout)view.findViewById(R.id.no_result_layout);
		mLoadingLayout = (LinearLayout)view.findViewById(R.id.loading_layout);
		mReloadBtn = (Button)view.findViewById(R.id.reload);
		// The full screen width in pixels; the adapter halves it for each cell's image.
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mAnimationDrawable = (AnimationDrawable) mLoadAnimationImageView.getBackground();  
		// Started from a posted Runnable so the frame animation runs after the view is attached.
		mLoadAnimationImageView.post(new Runnable() {    
			public void run() {  
				mAnimationDrawable.start();  
			}  
		});
		mLoadingLayout.setVisibility(View.VISIBLE);
		mTopicCategoryGridView.setVisibility(View.GONE);
		mNoResultLayout.setVisibility(View.GONE);
		// initData runs before setListener, so the first request is sent before the reload button
		// is wired.
		initData();
		setListener();
	}
	private void setListener(){
		mReloadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reload shows the loading state again and repeats the same request.
				mLoadingLayout.setVisibility(View.VISIBLE);
				mTopicCategoryGridView.setVisibility(View.GONE);
				mNoResultLayout.setVisibility(View.GONE);
				mAnimationDrawable.start();
				getTopicCategory();
			}
		});
	}
	private void initData(){
		// The list field lives as long as the fragment, so it is emptied before a new adapter is
		// built for a new view.
		mTopicCategoryLists.clear();
		mAdapter = new TopicCategoryAdapter(getActivity(), mTopicCategoryLists, mWidth);
		mTopicCategoryGridView.setAdapter(mAdapter);
		getTopicCategory();
	}
	/*
	 * Get topic category*/
	private void getTopicCategory(){
		RequestBeanTopic.doGetTopicCategory(true, new ResponseCallBack() {		
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				List<TopicCategoryInfo> tempLists = DataParseTopic.parseTopicCategoryInfoList(responseInfo.getResult());
				// Results are appended; initData clears the list for each new view, and a reload
				// only follows a request that did not add anything.
				mTopicCategoryLists.addAll(tempLists);
				// The view changes are posted to mHandler rather than made here, so they run on
				// the handler's looper.
				mHandler.sendEmptyMessage(LOAD_SUCCESS);
			}
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				mHandler.sendEmptyMessage(LOAD_FAIL);
			}
			@Override
			public void onCanceled(int nTaskId) {}
		});
	}
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment; overriding dispatchMessage handles every message directly.
	 */
	Handler mHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				// Success shows the grid even when the parsed list was empty.
				mLoadingLayout.setVisibility(View.GONE);
				mTopicCategoryGridView.setVisibility(View.VISIBLE);
				mNoResultLayout.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			case LOAD_FAIL:
				// On failure the grid is hidden and only the no-result view stays visible.
				mAdapter.notifyDataSetChanged();
				mLoadingLayout.setVisibility(View.GONE);
				mTopicCategoryGridView.setVisibility(View.GONE);
				mNoResultLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
}
