/*
 * Hosts a seven-tab topic screen in which a horizontally scrolling strip of tab labels is kept in
 * step with a ViewPager of seven fragments. A tap on a label or a swipe of the pager both end in
 * resetTab, which recolours the labels, shows the selected underline and scrolls the strip. The
 * scroll step per tab comes from widths measured in a pre-draw callback, so it stays 0 until the
 * first layout pass. The title bar closes the screen or opens AddTopicActivity, and the search
 * button opens TagCloudActivity.
 */
package com.pellerex.homi.view.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ActivityManager;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.mood.ListenMindFragmentPagerAdapter;

import java.util.ArrayList;

public class TopicSquareActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * The pager list, the label views and the underline views all share one index order, 0 to 6:
	 * newest, active, recommend, hot, all, my asks, my answers. The switches in resetTab and
	 * onClick depend on that order.
	 */
	private Fragment newsetTopicFragment, activeTopicFragment,
			recommendTopicFragment, hotTopicFragment, allTopicFragment,
			myselfAskTopcFragment, myselfAnswerTopcFragment;
	private TextView mNewestTopicTv, mActiveTopicTv, mRecommendTopicTv,
			mHotTopicTv, mAllTopicTv, mMyselfAskTopicTv, mMyselfAnswerTopicTv;
	private ImageView mNewestTopicLineIv, mActiveTopicLineIv,
			mRecommendTopicLineIv, mHotTopicLineIv, mAllTopicLineIv,
			mMyselfAskTopicLineIv, mMyselfAnswerTopicLineIv;
	private HorizontalScrollView mHorizontalScrollView;
	private ViewPager mViewPager;
	private TitleBarView mTitleBarView;
	private ImageButton mSearchBtn;
	private ArrayList<Fragment> fragmentsLists;
	/**
	 * Index of the page the pager last reported as selected. Only onPageSelected writes it, and
	 * onClick reads it to skip taps on the tab that is already current.
	 */
	private int currIndex = 0;
	/**
	 * All three widths stay 0 until the first pre-draw pass has measured the views, and resetTab
	 * scrolls by mInterval times the tab index.
	 */
	private int mItemWidth = 0, mSearchWidth = 0, mInterval = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is pushed onto the app's ActivityManager here and popped in onDestroy, so
		// the two calls always come as a pair.
		ActivityManager.getInstance().pushActivity(this);
		setContentView(R.layout.topic_square_layout);
		// getWidth runs before initView, so it looks up the two views it needs by itself. initData
		// must come after initView because it uses the views that initView binds.
		getWidth();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}

	private void initView() {
		mSearchBtn = (ImageButton) findViewById(R.id.search_button);
		mNewestTopicTv = (TextView) findViewById(R.id.newest_topic);
		mActiveTopicTv = (TextView) findViewById(R.id.active_topic);
		mRecommendTopicTv = (TextView) findViewById(R.id.recommend_topic);
		mHotTopicTv = (TextView) findViewById(R.id.hot_topic);
		mAllTopicTv = (TextView) findViewById(R.id.all_topic);
		mMyselfAskTopicTv = (TextView) findViewById(R.id.myself_ask_topic);
		mMyselfAnswerTopicTv = (TextView) findViewById(R.id.myself_answer_topic);
		mNewestTopicLineIv = (ImageView) findViewById(R.id.newest_topic_line);
		mActiveTopicLineIv = (ImageView) findViewById(R.id.active_topic_line);
		mRecommendTopicLineIv = (ImageView) findViewById(R.id.recommend_topic_line);
		mHotTopicLineIv = (ImageView) findViewById(R.id.hot_topic_line);
		mAllTopicLineIv = (ImageView) findViewById(R.id.all_topic_line);
		mMyselfAskTopicLineIv = (ImageView) findViewById(R.id.myself_ask_topic_line);
		mMyselfAnswerTopicLineIv = (ImageView) findViewById(R.id.myself_answer_topic_line);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.iconShow(true, false);
		mTitleBarView.setTitle("问题广场", "", false, "发布问题");
		setListener();
	}

	private void setListener() {
		mTitleBarView.setLeftViewListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBarView.setRightViewListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TopicSquareActivity.this,
						AddTopicActivity.class);
				startActivity(intent);
			}
		});
		mSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(TopicSquareActivity.this,
						TagCloudActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Registers a pre-draw callback that derives mInterval. The strip is assumed to hold seven
	 * tabs, each as wide as the first one, and the callback spreads the strip's scrollable
	 * overflow over six steps.
	 */
	private void getWidth() {
		mNewestTopicTv = (TextView) findViewById(R.id.newest_topic);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
		ViewTreeObserver vto = mHorizontalScrollView.getViewTreeObserver();

		// Measure tab widths once laid out to derive the scroll step per tab
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The callback stays registered and runs before every frame, but it measures only
				// while mItemWidth is still 0. If the tab still measures 0 wide, it simply tries
				// again on the next frame.
				if (mItemWidth == 0) {
					mItemWidth = mNewestTopicTv.getWidth();
					mSearchWidth = mHorizontalScrollView.getWidth();
					// With integer division, a tab width of 200 and a strip width of 720 give
					// (1400 - 720) / 6 = 113. The last tab therefore scrolls to 6 * 113 = 678.
					mInterval = (mItemWidth * 7 - mSearchWidth) / 6;
				}
				// Returning true lets the current frame draw as normal.
				return true;
			}
		});
	}

	private void initData() {
		fragmentsLists = new ArrayList<Fragment>();
		newsetTopicFragment = TopicFragment.newInstance(1);
		activeTopicFragment = TopicFragment.newInstance(2);
		recommendTopicFragment = TopicFragment.newInstance(3);
		hotTopicFragment = TopicFragment.newInstance(4);
		allTopicFragment = TopicCategoryFragment.newInstance();
		myselfAskTopcFragment = MyselfAskTopicFragment.newInstance();
		myselfAnswerTopcFragment = MyselfTopicFragment.newInstance();
		// The order in which fragments are added fixes the page index of each tab and must match
		// the resetTab and onClick switches.
		fragmentsLists.add(newsetTopicFragment);
		fragmentsLists.add(activeTopicFragment);
		fragmentsLists.add(recommendTopicFragment);
		fragmentsLists.add(hotTopicFragment);
		fragmentsLists.add(allTopicFragment);
		fragmentsLists.add(myselfAskTopcFragment);
		fragmentsLists.add(myselfAnswerTopcFragment);
		mViewPager.setAdapter(new ListenMindFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsLists));
		// These two calls run before the page listener is attached, so they set the initial
		// highlight directly, and currIndex already holds its starting value of 0. Because no
		// layout has happened yet, mInterval is still 0 and the strip scrolls to 0.
		mViewPager.setCurrentItem(0);
		resetTab(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mNewestTopicTv.setOnClickListener(this);
		mActiveTopicTv.setOnClickListener(this);
		mRecommendTopicTv.setOnClickListener(this);
		mHotTopicTv.setOnClickListener(this);
		mAllTopicTv.setOnClickListener(this);
		mMyselfAskTopicTv.setOnClickListener(this);
		mMyselfAnswerTopicTv.setOnClickListener(this);
	}

	private void resetTab(int index) {
		// Scrolls the strip so that the chosen tab comes into view. The step is 0 until getWidth's
		// callback has measured the views.
		mHorizontalScrollView.smoothScrollTo(mInterval * index, 0);

		mNewestTopicTv.setTextColor(getResources().getColor(
				R.color.home_tab_normal_color));
		mActiveTopicTv.setTextColor(getResources().getColor(
				R.color.home_tab_normal_color));
		mRecommendTopicTv.setTextColor(getResources().getColor(
				R.color.home_tab_normal_color));
		mHotTopicTv.setTextColor(getResources().getColor(
				R.color.home_tab_normal_color));
		mAllTopicTv.setTextColor(getResources().getColor(
				R.color.home_tab_normal_color));
		mMyselfAskTopicTv.setTextColor(getResources().getColor(
				R.color.home_tab_normal_color));
		mMyselfAnswerTopicTv.setTextColor(getResources().getColor(
				R.color.home_tab_normal_color));
		mNewestTopicLineIv.setVisibility(View.INVISIBLE);
		mActiveTopicLineIv.setVisibility(View.INVISIBLE);
		mRecommendTopicLineIv.setVisibility(View.INVISIBLE);
		mHotTopicLineIv.setVisibility(View.INVISIBLE);
		mAllTopicLineIv.setVisibility(View.INVISIBLE);
		mMyselfAskTopicLineIv.setVisibility(View.INVISIBLE);
		mMyselfAnswerTopicLineIv.setVisibility(View.INVISIBLE);
		// Every label was first reset to the normal colour with its underline hidden, so only the
		// matching case highlights one tab. An index outside 0 to 6 leaves all tabs unhighlighted.
		switch (index) {
		case 0:
			mNewestTopicTv.setTextColor(getResources().getColor(
					R.color.home_tab_selected_color));
			mNewestTopicLineIv.setVisibility(View.VISIBLE);
			break;
		case 1:
			mActiveTopicTv.setTextColor(getResources().getColor(
					R.color.home_tab_selected_color));
			mActiveTopicLineIv.setVisibility(View.VISIBLE);
			break;
		case 2:
			mRecommendTopicTv.setTextColor(getResources().getColor(
					R.color.home_tab_selected_color));
			mRecommendTopicLineIv.setVisibility(View.VISIBLE);
			break;
		case 3:
			mHotTopicTv.setTextColor(getResources().getColor(
					R.color.home_tab_selected_color));
			mHotTopicLineIv.setVisibility(View.VISIBLE);
			break;
		case 4:
			mAllTopicTv.setTextColor(getResources().getColor(
					R.color.home_tab_selected_color));
			mAllTopicLineIv.setVisibility(View.VISIBLE);
			break;
		case 5:
			mMyselfAskTopicTv.setTextColor(getResources().getColor(
					R.color.home_tab_selected_color));
			mMyselfAskTopicLineIv.setVisibility(View.VISIBLE);
			break;
		case 6:
			mMyselfAnswerTopicTv.setTextColor(getResources().getColor(
					R.color.home_tab_selected_color));
			mMyselfAnswerTopicLineIv.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newest_topic:
			// A tap on the current tab does nothing. Otherwise the highlight changes at once, and
			// the pager's page-selected callback then runs resetTab again and stores the new
			// currIndex.
			if (currIndex != 0) {
				resetTab(0);
				mViewPager.setCurrentItem(0, true);
			}
			break;
		case R.id.active_topic:
			if (currIndex != 1) {
				resetTab(1);
				mViewPager.setCurrentItem(1, true);
			}
			break;
		case R.id.recommend_topic:
			if (currIndex != 2) {
				resetTab(2);
				mViewPager.setCurrentItem(2, true);
			}
			break;
		case R.id.hot_topic:
			if (currIndex != 3) {
				resetTab(3);
				mViewPager.setCurrentItem(3, true);
			}
			break;
		case R.id.all_topic:
			if (currIndex != 4) {
				resetTab(4);
				mViewPager.setCurrentItem(4, true);
			}
			break;
		case R.id.myself_ask_topic:
			if (currIndex != 5) {
				resetTab(5);
				mViewPager.setCurrentItem(5, true);
			}
			break;
		case R.id.myself_answer_topic:
			if (currIndex != 6) {
				resetTab(6);
				mViewPager.setCurrentItem(6, true);
			}
			break;
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// This is the single place where currIndex changes, so swipes and taps keep it in step
			// with the pager.
			resetTab(position);
			currIndex = position;
		}
	}
}
