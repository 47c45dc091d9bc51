/*
 * Hosts a four-page ViewPager of ListenMindFragment pages, with a matching row of four tab labels
 * that each have an underline image. A swipe reaches onPageSelected, which repaints the tabs
 * through resetTab and records the page in currIndex. A tab tap calls resetTab and moves the
 * pager, which then fires onPageSelected. The title bar's right icon reads currIndex to broadcast
 * a refresh action for the visible page, and the activity stays registered with ActivityManager
 * for its whole lifetime.
 */
package com.pellerex.homi.view.mood;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ActivityManager;
import com.pellerex.homi.view.custom.TitleBarView;

import java.util.ArrayList;

public class ListenMindSquareActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager mViewPager;

	/** 倾听他们心声的标题栏 **/
	private TitleBarView mTitleBarView;

	private ArrayList<Fragment> fragmentsLists;
	/** 倾听他们心声的标题栏--我的心念(自己) **/
	private TextView mMyselfMindTv;
	/** 倾听他们心声的标题栏--我的心念(朋友) **/
	private TextView mFriendMindTv;
	/** 倾听他们心声的标题栏--我的心念(热门) **/
	private TextView mHotMindTv;
	/** 倾听他们心声的标题栏--我的心念(所有) **/
	private TextView mAllMindTv;

	/** 倾听他们心声的标题栏--我的心念(自己)下的线 **/
	private ImageView mMySelfMindLineIv;
	/** 倾听他们心声的标题栏--我的心念(朋友)下的线 **/
	private ImageView mMyFriendMindLineIv;
	/** 倾听他们心声的标题栏--我的心念(热门)下的线 **/
	private ImageView mHotMindLineIv;
	/** 倾听他们心声的标题栏--我的心念(所有)下的线 **/
	private ImageView mAllMindLineIv;

	private Fragment allMindFragment;
	private Fragment hotMindFragment;
	private Fragment MyFriendMindFragment;
	private Fragment MySelfMindFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered right after super.onCreate and removed in onDestroy, so the manager holds
		// this activity only while it is alive.
		ActivityManager.getInstance().pushActivity(this);
		setContentView(R.layout.listen_mind_square_layout);
		// initView must run first, because initData uses mViewPager and the tab views that
		// initView looks up.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}

	/** 初始化页面View **/
	private void initView() {
		mMyselfMindTv = (TextView) findViewById(R.id.myself_mind);
		mFriendMindTv = (TextView) findViewById(R.id.myfriend_mind);
		mHotMindTv = (TextView) findViewById(R.id.hot_mind);
		mAllMindTv = (TextView) findViewById(R.id.all_mind);

		mMySelfMindLineIv = (ImageView) findViewById(R.id.myself_mind_line);
		mMyFriendMindLineIv = (ImageView) findViewById(R.id.myfriend_mind_line);
		mHotMindLineIv = (ImageView) findViewById(R.id.hot_mind_line);
		mAllMindLineIv = (ImageView) findViewById(R.id.all_mind_line);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		// The title bar gets only a center title. The left view finishes the activity and the
		// right view shows the reload drawable as a refresh button.
		mTitleBarView.setTitle("听，他们的心声",
				"", false, "");
		mTitleBarView.iconShow(true, false);
		mTitleBarView.setRightIcon(false, "", true, R.drawable.top_upreload);
		setListener();
	}
	
	private void setListener() {
		mTitleBarView.setLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTitleBarView.setRightViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Indexes follow the order in which initData adds the pages: 0 all, 1 hot, 2
				// friend, 3 myself. Any other value leaves the Intent without an action.
				if (currIndex == 0) {
					intent.setAction("com.ho.in.mi.mood.refresh_all_listen_mind");
				} else if (currIndex == 1) {
					intent.setAction("com.ho.in.mi.mood.refresh_hot_listen_mind");
				} else if (currIndex == 2) {
					intent.setAction("com.ho.in.mi.mood.refresh_myfriend_listen_mind");
				} else if (currIndex == 3) {
					intent.setAction("com.ho.in.mi.mood.refresh_myself_listen_mind");
				}
				sendBroadcast(intent);
			}
		});
	}	

	/** 初始化视图相应的数据 **/
	private void initData() {
		fragmentsLists = new ArrayList<Fragment>();
		// Each page is the same fragment class built with a distinct argument, one higher than its
		// pager position (position 0 gets 1, position 3 gets 4).
		allMindFragment = ListenMindFragment.newInstance(1);
		hotMindFragment = ListenMindFragment.newInstance(2);
		MyFriendMindFragment = ListenMindFragment.newInstance(3);
		MySelfMindFragment = ListenMindFragment.newInstance(4);

		fragmentsLists.add(allMindFragment);
		fragmentsLists.add(hotMindFragment);
		fragmentsLists.add(MyFriendMindFragment);
		fragmentsLists.add(MySelfMindFragment);

		ListenMindFragmentPagerAdapter myPagerAdapter = new ListenMindFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsLists);

		mViewPager.setAdapter(myPagerAdapter);
		// The page is set and its tab painted before the change listener is attached, so this
		// first selection does not go through onPageSelected. currIndex already starts at 0 to
		// match.
		mViewPager.setCurrentItem(0);
		resetTab(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mMyselfMindTv.setOnClickListener(this);
		mFriendMindTv.setOnClickListener(this);
		mHotMindTv.setOnClickListener(this);
		mAllMindTv.setOnClickListener(this);
	}

	/**
	 * Clears every tab to the normal color with a hidden underline, then highlights only the tab
	 * for currpage. A value outside 0 to 3 leaves all four cleared.
	 */
	private void resetTab(int currpage) {
		mMyselfMindTv.setTextColor(this.getResources().getColor(
				R.color.home_tab_normal_color));
		mFriendMindTv.setTextColor(this.getResources().getColor(
				R.color.home_tab_normal_color));
		mHotMindTv.setTextColor(this.getResources().getColor(
				R.color.home_tab_normal_color));
		mAllMindTv.setTextColor(this.getResources().getColor(
				R.color.home_tab_normal_color));

		mMySelfMindLineIv.setVisibility(View.INVISIBLE);
		mHotMindLineIv.setVisibility(View.INVISIBLE);
		mAllMindLineIv.setVisibility(View.INVISIBLE);
		mMyFriendMindLineIv.setVisibility(View.INVISIBLE);
		
		switch (currpage) {
		case 0:
			mAllMindTv.setTextColor(this.getResources().getColor(
					R.color.home_tab_selected_color));
			mAllMindLineIv.setVisibility(View.VISIBLE);
			break;
		case 1:
			mHotMindTv.setTextColor(this.getResources().getColor(
					R.color.home_tab_selected_color));
			mHotMindLineIv.setVisibility(View.VISIBLE);
			break;
		case 2:
			mFriendMindTv.setTextColor(this.getResources().getColor(
					R.color.home_tab_selected_color));
			mMyFriendMindLineIv.setVisibility(View.VISIBLE);
			break;
		case 3:
			mMyselfMindTv.setTextColor(this.getResources().getColor(
					R.color.home_tab_selected_color));
			mMySelfMindLineIv.setVisibility(View.VISIBLE);
			break;

		}
	}

	/**
	 * Written only in onPageSelected. It is read by the refresh broadcast and by onClick, which
	 * skips taps on the tab already showing.
	 */
	private int currIndex = 0;// 当前页卡编号

	public class MyOnPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Repaints here as well, so swipes move the highlight and not only tab taps.
			resetTab(position);
			currIndex = position;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_mind:
			// For example, tapping the hot tab while on page 0 highlights tab 1 at once and
			// smooth-scrolls. currIndex becomes 1 only when the pager reports the new page.
			if (currIndex != 0) {
				resetTab(0);
				mViewPager.setCurrentItem(0,true);
			}
			break;
		case R.id.hot_mind:
			if (currIndex != 1) {
				resetTab(1);
				mViewPager.setCurrentItem(1,true);
			}
			break;
		case R.id.myfriend_mind:
			if (currIndex != 2) {
				resetTab(2);
				mViewPager.setCurrentItem(2,true);
			}
			break;
		case R.id.myself_mind:
			if (currIndex != 3) {
				resetTab(3);
				mViewPager.setCurrentItem(3,true);
			}
			break;
		default:
			break;
		}
	}

}
