/*
 * Shows a paged list of the current user's chat sessions that the ChatFriendInfoDao returns for
 * the filter value isStranger, and keeps the list current from app broadcasts. onCreate registers
 * the receiver, builds the views, loads the first page and then wires the listeners. The scroll
 * listener appends the next page when the user reaches the end of the list. The receiver reloads
 * the first page whenever a chat broadcast arrives. Both paths write into staranferInfos, the same
 * list the adapter holds, so notifyDataSetChanged is enough to refresh the screen.
 */
package com.pellerex.homi.view.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.adapter.ChatSessionAdapter;
import com.pellerex.homi.view.custom.TitleBarView;

import java.util.ArrayList;

public class StrangerChatActivity extends BaseActivity{

	private ListView mSessionListView;

	private TitleBarView mTitleBarView;

	private Context mContext;

	private ChatSessionAdapter mSessionAdapter;

	private Receiver mReceiver;

	private ChatFriendInfoDao mFriendDatabase;

	/**
	 * Holds each page query's result only until it is merged into staranferInfos; after that it is
	 * cleared and set to null.
	 */
	private ArrayList<ChatFriendInfo> chatSessionInfosTemp = new ArrayList<ChatFriendInfo>();// 返回的临时数据

	private int mSelectPostion;

	/**
	 * Set in onScroll to firstVisibleItem + visibleItemCount, which equals the adapter count once
	 * the last row is on screen.
	 */
	private int mLastItem;// 记录最后item的位置

	/**
	 * With mEnd and mCount this forms the paging window: the first load uses 0 and 10, and one
	 * scroll to the end gives 10 and 20, or 10 and 15 if mSessionCount is 15.
	 */
	private int mStart = 0;// 操作的起始位置

	private int mEnd = 10;// 操作的结束位置

	private int mCount = 10; // 在 mStart 与 mEnd 的基础上 增加mcount的值

	private int mSessionCount;

	/**
	 * This is the list instance the adapter displays, so it is changed in place and never
	 * reassigned after initData.
	 */
	private ArrayList<ChatFriendInfo> staranferInfos;
	
	/**
	 * Passed as the last argument of every findChatFriendInfos call.
	 */
	private static final int isStranger = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homi_stranger_session_layout);
		registerReceiver();
		initView();
		// initData must follow initView because it attaches the adapter to mSessionListView.
		initData();
		setListener();
	}

	private void initView() {
		mContext = this;
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);// 顶部view（包括标题，按钮等）
		mTitleBarView.iconShow(true, false);
		mTitleBarView.setTitle("陌生人", "", false, "");
		mSessionListView = (ListView) findViewById(R.id.lv_session_list);
	}

	private void setListener() {
		
		mTitleBarView.setLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSessionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mLastItem = firstVisibleItem + visibleItemCount;
				mSelectPostion = firstVisibleItem;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// A first visible row of 0 means the list has not been scrolled, so a list
					// that fits on one screen never triggers a load.
					if (mSelectPostion != 0) {
						// Loads more only when the last row is visible and the database count
						// exceeds the rows already shown.
						if (mLastItem == mSessionAdapter.getCount() && mSessionCount > mSessionAdapter.getCount()) {// 当list滑动到底的时候执行
							mStart += mCount;
							mEnd += mCount;
							if (mEnd > mSessionCount)
								mEnd = mSessionCount;
							chatSessionInfosTemp = mFriendDatabase.findChatFriendInfos(CurrentUserInfo.getInstance().getUserInfo().getUserId(), mStart, mEnd, isStranger);// 返回的临时数据
							// A null or empty page leaves the list unchanged; otherwise the page
							// is appended to the adapter's own list.
							if (chatSessionInfosTemp != null && chatSessionInfosTemp.size() > 0) {
								staranferInfos.addAll(chatSessionInfosTemp);
								mSessionAdapter.notifyDataSetChanged();
								chatSessionInfosTemp.clear();
								chatSessionInfosTemp = null;
							}

						}
					}
				} catch (Exception e) {
					// Any failure, such as missing user info, is printed and swallowed, so
					// scrolling goes on without the new page.
					e.printStackTrace();
				}
			}
		});

	}

	private void initData() {
		mFriendDatabase = ChatFriendInfoDao.getInstance();
		// mSessionCount is read once here; the receiver below does not refresh it.
		mSessionCount = mFriendDatabase.getCount(CurrentUserInfo.getInstance().getUserInfo().getUserId());
		/** 初始化展示的列表内容 */
		staranferInfos = mFriendDatabase.findChatFriendInfos(
				CurrentUserInfo.getInstance().getUserInfo().getUserId(), mStart,
				mEnd,isStranger);
		// The adapter keeps this list, which is why later updates mutate it instead of building a
		// new adapter.
		mSessionAdapter = new ChatSessionAdapter(this, staranferInfos, false);

		mSessionListView.setAdapter(mSessionAdapter);
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 注册广播接收
	 */
	private void registerReceiver() {
		mReceiver = new Receiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.ho.in.mi.chat.msgreceive");
		mIntentFilter.addAction("com.ho.in.mi.chat.notice");
		mIntentFilter
				.addAction("com.ho.in.mi.pull.push.notification");
		mIntentFilter
				.addAction("com.ho.in.mi.pulCl.push.notification.receiving_the_mood");
		mIntentFilter.addAction("com.ho.in.mi.add_chat_session");
		mIntentFilter
				.addAction("com.ho.in.mi.returnsession");
		mIntentFilter.addAction("com.ho.in.mi.clean.message.count");
		mIntentFilter.addAction("com.ho.in.mi.push.notification");
		// Because of this permission, only senders that hold ConstantsApp.BROADCAST_PERMISSION can
		// deliver these actions.
		registerReceiver(mReceiver, mIntentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
	}

	/**
	 * 内部接收类
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Seven of the eight registered actions are matched here; the mood notification action
			// is registered but falls through without any effect.
			if (intent.getAction().equals("com.ho.in.mi.add_chat_session")
					|| intent.getAction().equals(
							"com.ho.in.mi.chat.msgreceive")
					|| intent.getAction().equals(
							"com.ho.in.mi.chat.notice")
					|| intent.getAction().equals(
							"com.ho.in.mi.pull.push.notification")
					|| intent.getAction().equals(
							"com.ho.in.mi.push.notification")
					|| intent.getAction().equals(
							"com.ho.in.mi.returnsession")
					|| intent.getAction()
							.equals("com.ho.in.mi.clean.message.count")) {
				// Resets the window to the first page, so pages loaded earlier by scrolling are
				// dropped on every matching broadcast.
				mStart = 0;
				mEnd = 10;
				chatSessionInfosTemp = mFriendDatabase
						.findChatFriendInfos(
								CurrentUserInfo.getInstance().getUserInfo().getUserId(), mStart,
								mEnd,isStranger);// 返回的临时数据
				// Clearing and refilling keeps the same list instance the adapter holds, instead
				// of replacing it.
				staranferInfos.clear();
				staranferInfos.addAll(chatSessionInfosTemp);
				mSessionAdapter.notifyDataSetChanged();

			}

		}

	}

}
