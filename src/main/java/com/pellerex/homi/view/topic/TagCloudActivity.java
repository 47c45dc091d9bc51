/*
 * Shows topic labels fetched from the server as a keyword cloud, a fixed number of tags per page,
 * with a search box that opens the search screen. getTopicLabel loads the full label list into
 * labelLists and copies the first page into lists. onFling then moves the window from mStartIndex
 * to mEndIndex across labelLists and refills the KeywordsFlow from lists through feedKeywordsFlow.
 * Touches on the cloud go through onTouch to the GestureDetector, which calls back into onFling,
 * while a tap on a tag reaches onClick and opens the topic list for that tag. The loading,
 * no-result and cloud views are switched so that at most one of them is visible at a time.
 */
package com.pellerex.homi.view.topic;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.pellerex.homi.R;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.KeywordsFlow;
import com.pellerex.homi.view.custom.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************************
 * Topic tag cloud with keyword search; fling left or right to page through the tags.*/
public class TagCloudActivity extends BaseActivity implements OnGestureListener,OnClickListener,OnTouchListener{
	private TitleBarView mTitleBarView;
	private KeywordsFlow mKeywordsFlow;
	private EditText mSearchEditText;
	private Button mSearchBtn;
	private LinearLayout mSearchBgLayout;
	private LinearLayout mLoadLayout,mNoResultLayout;
	private ImageView mLoadImageImageView;
	private Button mReloadBtn;
	private GestureDetector mGestureDetector;
	/**
	 * Every label returned by the server; it is replaced, not refilled, on each successful load,
	 * and set to null when parsing yields null.
	 */
	private List<String> labelLists = new ArrayList<String>();
	/**
	 * The labels of the current page, copied from labelLists between mStartIndex (inclusive) and
	 * mEndIndex (exclusive).
	 */
	private List<String> lists = new ArrayList<String>();
	private AnimationDrawable mAnimationDrawable;     //Loading animation
	private int mWidth;
	/**
	 * Tags per page, chosen in initView from the screen width.
	 */
	private int mTagCount;
	/**
	 * Page window into labelLists; mEndIndex is clamped to the list size, so the last page can
	 * hold fewer than mTagCount tags.
	 */
	private int mStartIndex = 0,mEndIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_tag_cloud_layout);
		initView();
		setListener();
		// Views are bound and listeners attached before the request starts, since the request
		// callbacks write to those views.
		getTopicLabel();
	}
	/*
	 * Init controls*/
	public void initView(){
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        // Narrow screens get fewer tags per page: a width of 480 pixels gives 14, while a width of
        // 720 or 1080 gives 18.
        if(mWidth < 500) mTagCount = 14;
        else mTagCount = 18;
		mKeywordsFlow = (KeywordsFlow)findViewById(R.id.keywordsflow);
		mGestureDetector = new GestureDetector(this);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.iconShow(true, true);
		mTitleBarView.setTitle("搜索问题", "", false, "");
		mSearchEditText = (EditText)findViewById(R.id.search_edit);
		mSearchBtn = (Button)findViewById(R.id.search_button);
		mSearchBgLayout = (LinearLayout)findViewById(R.id.search_bg);
		mLoadImageImageView = (ImageView)findViewById(R.id.load);
		mLoadLayout = (LinearLayout)findViewById(R.id.loading_layout);
		mReloadBtn = (Button) findViewById(R.id.reload);
		mNoResultLayout =(LinearLayout) findViewById(R.id.no_result_layout);
		// Start in the loading state; the callbacks in getTopicLabel switch to the cloud view or
		// the no-result view.
		mKeywordsFlow.setVisibility(View.GONE);
		mNoResultLayout.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.VISIBLE);
		mAnimationDrawable = (AnimationDrawable) mLoadImageImageView.getBackground();  
		// The frame animation is started from a posted Runnable so it runs once the view is
		// attached; starting it directly during onCreate may not animate.
		mLoadImageImageView.post(new Runnable() {    
			@Override  
			public void run() {  
				mAnimationDrawable.start();  
			}  
		});
	}
	/*
	 * Set listener for onclick and touch*/
	private void setListener(){
		// The activity is both the touch listener, which feeds flings to the GestureDetector, and
		// the item click listener for the tags.
		mKeywordsFlow.setOnTouchListener(this);
		mKeywordsFlow.setOnItemClickListener(this);
		mTitleBarView.setLeftViewListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mSearchBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				gotoSearch(mSearchEditText.getText().toString());
			}
		});
		// Tapping the search box shows the search overlay; tapping the overlay hides it again
		// together with the soft keyboard.
		mSearchEditText.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				mSearchBgLayout.setVisibility(View.VISIBLE);
			}
		});
		mSearchBgLayout.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				UtilComm.hideSoftInput(TagCloudActivity.this);
				mSearchBgLayout.setVisibility(View.GONE);
			}
		});
		mSearchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the IME action to its default handling after the search
				// has been started.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					gotoSearch(mSearchEditText.getText().toString());
				}
				return false;
			}
		});
		mReloadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload puts the screen back in the loading state and repeats the same request.
				mAnimationDrawable.start(); 
				mKeywordsFlow.setVisibility(View.GONE);
				mNoResultLayout.setVisibility(View.GONE);
				mLoadLayout.setVisibility(View.VISIBLE);
				getTopicLabel();
			}
		});
	}
	/*
	 * Jump to search activity,then get search result*/
	private void gotoSearch(String searchWord){
		// The search starts only when the text is non-empty and UtilComm.isNotOnlyLineFeeds
		// accepts it; otherwise a toast is shown and the typed text is kept.
		if(UtilComm.isNotOnlyLineFeeds(searchWord) && !TextUtils.isEmpty(searchWord)){
			mSearchBgLayout.setVisibility(View.GONE);
			// The box is cleared before leaving, so coming back to this screen shows an empty
			// search field.
			mSearchEditText.setText(null);
			Intent intent = new Intent();
			intent.putExtra("SearchWord", searchWord);
			intent.setClass(getApplicationContext(), TopicSearchActivity.class);
			startActivity(intent);
		}else{
			UtilComm.showToast(getApplicationContext(), "关键字不能为空", false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// While the search overlay is visible, Back only hides it; the event is not passed to
		// super.onKeyDown, so the activity does not handle this press.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSearchBgLayout.getVisibility() == View.VISIBLE){
			mSearchBgLayout.setVisibility(View.GONE);
			flag = false;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/*
	 * Get topic classify label*/
	private void getTopicLabel(){
		RequestBeanTopic.doGetTopicLabel(true, new ResponseCallBack(){
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				// Result handling is wrapped in runOnUiThread because it changes views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAnimationDrawable.stop();
						labelLists.clear();
						// The parsed list replaces labelLists, so the clear above only empties the
						// previous list object.
						labelLists = DataParseTopic.getTopicLabel(responseInfo.getResult());
						if(labelLists != null && labelLists.size() > 0){
							// First page: with 40 labels and mTagCount 14, mEndIndex becomes 14
							// and labels 0 to 13 are shown; with 9 labels it becomes 9.
							if(labelLists.size() >= mTagCount)
								mEndIndex = mTagCount;
							else
								mEndIndex = labelLists.size();
							for(int i = 0;i < mEndIndex;i++)
								lists.add(labelLists.get(i));
			                // The cloud is emptied, given a duration of 800, filled with the page
			                // and shown with go2Show(1), the same call that a left fling uses.
			                mKeywordsFlow.removeAllViews();
			                mKeywordsFlow.setDuration(800l);
			                feedKeywordsFlow(mKeywordsFlow, lists);
			                mKeywordsFlow.go2Show(1);
			                mKeywordsFlow.setVisibility(View.VISIBLE);
			                mNoResultLayout.setVisibility(View.GONE);
			                mLoadLayout.setVisibility(View.GONE);
						}else{
							// A null parse result hides all three views and nulls both lists, and
							// onFling checks for that null before paging; an empty list shows the
							// no-result view instead.
							if(labelLists == null){
								labelLists = null;
								lists = null;
								mKeywordsFlow.setVisibility(View.GONE);
					            mNoResultLayout.setVisibility(View.GONE);
					            mLoadLayout.setVisibility(View.GONE);
							}else{
								mKeywordsFlow.setVisibility(View.GONE);
					            mNoResultLayout.setVisibility(View.VISIBLE);
					            mLoadLayout.setVisibility(View.GONE);
							}
						}
					}
				});
			}
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAnimationDrawable.stop();
		                mKeywordsFlow.setVisibility(View.GONE);
		                mNoResultLayout.setVisibility(View.VISIBLE);
		                mLoadLayout.setVisibility(View.GONE);
		                // Every failure shows the no-result view; a status of 310000 also opens
		                // the no-network dialog.
		                if(responseInfo.getStatus() == 310000)
		                	UtilDialog.showNoNetWorkDialog(TagCloudActivity.this);
					}
				});
			}
			@Override
			public void onCanceled(int nTaskId) {}
		});
	}
	/**
	 * Resets MAX to the page size and empties listX, listY, listw and listh before feeding, so the
	 * flow starts from only the keywords in arr.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,List<String> arr) {
		keywordsFlow.MAX = arr.size();
		keywordsFlow.listX.clear();
		keywordsFlow.listY.clear();
		keywordsFlow.listw.clear();
		keywordsFlow.listh.clear();
        for (int i = 0;i < arr.size(); i++) {
            String tmp = arr.get(i);
            keywordsFlow.feedKeyword(tmp);
        }
    }
	
	@Override
	public void onClick(View v) {
		// Only TextView children of the cloud count as tags; the tag text becomes the category
		// name passed to TopicListActivity, along with the category id "7".
		if(v instanceof TextView){
			Intent intent = new Intent();
			String keyword = ((TextView) v).getText().toString();
			Bundle bundle = new Bundle();
			bundle.putString("topicCategoryId", "7");
			bundle.putString("topicCategoryName", keyword);
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(), TopicListActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// Paging happens only while the cloud is shown and labels exist; the direction comes from
		// the horizontal distance between the down event and the up event.
		if(mKeywordsFlow.getVisibility() == View.VISIBLE && labelLists != null && labelLists.size() > 0){
			if (e1.getX() - e2.getX() > 0) {  
	            //left Flip
	            mKeywordsFlow.rubKeywords();   
	            // A left fling moves forward one page. With 40 labels and 14 per page, 0-14
	            // becomes 14-28, then 28-42 is clamped to 28-40, and once the end is 40 the
	            // last-page toast is shown instead.
	            if(mEndIndex != labelLists.size()){   //if is not the last page
	            	mStartIndex += mTagCount;
					mEndIndex += mTagCount;
	            	lists.clear();
	            	if(mEndIndex > labelLists.size())
	            		mEndIndex = labelLists.size();
	            	for(int i = mStartIndex;i < mEndIndex;i++)
	            		lists.add(labelLists.get(i));
	            	feedKeywordsFlow(mKeywordsFlow, lists);
	            	mKeywordsFlow.go2Show(1);
	            }else
	            	UtilComm.showToast(getApplicationContext(), "已经是最后一页了", false);
	        }else if(e1.getX() - e2.getX() < 0) {
	            //right Flip
	            mKeywordsFlow.rubKeywords();  
	            // A right fling moves back one page: the old start becomes the end and the start
	            // drops by mTagCount, so 28-40 becomes 14-28. The start only ever moves in steps
	            // of mTagCount from 0, so it cannot go below 0.
	            if(mStartIndex != 0){   //if is not the first page
	            	mEndIndex = mStartIndex;
	            	mStartIndex -= mTagCount;
	            	lists.clear();
	            	for(int i = mStartIndex;i < mEndIndex;i++)
	            		lists.add(labelLists.get(i));
	            	feedKeywordsFlow(mKeywordsFlow, lists);
	            	mKeywordsFlow.go2Show(2);
	            }else
	            	UtilComm.showToast(getApplicationContext(), "已经是第一页了", false);
	        }
		}
		// The fling is reported as consumed whether or not the page changed.
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// All touches on the cloud go to the GestureDetector, and its result becomes this
		// listener's return value.
		return mGestureDetector.onTouchEvent(event);
	}
}
