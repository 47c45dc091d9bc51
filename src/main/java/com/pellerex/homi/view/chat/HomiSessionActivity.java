/*
 * Shows the signed-in user's chat sessions as a paged list read from ChatFriendInfoDao, with up to
 * three entries with no friend data (session types 1, 2 and 3) placed ahead of the friends. The
 * list is built in intiData, extended ten rows at a time by the scroll listener, and rebuilt by
 * SMSReceiver and returnSession, all sharing mStart, mEnd and chatSessionInfos. A search mode
 * swaps the title bar for a query box whose text drives a second list. An options menu opens help,
 * feedback, the user agreement or an exit dialog, and Back either leaves search mode or moves the
 * task to the background.
 */
package com.pellerex.homi.view.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.common.db.ReceivingTheMoodInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.HelpActivity;
import com.pellerex.homi.view.WebViewActivity;
import com.pellerex.homi.view.adapter.ChatSessionAdapter;
import com.pellerex.homi.view.world.OpinionActivity;

import java.util.ArrayList;

/**
 * 即时对话页面
 */
public class HomiSessionActivity extends BaseActivity {

	/**
	 * Values for the last argument of findChatFriendInfos, which selects stranger or friend
	 * sessions; the search code passes a literal 0, the same value as isStranger.
	 */
	private static final int isStranger = 0;
	private static final int isFriend = 1;

	private Context mContext;
	private ListView mSessionListView;
	private ListView mSearchListView;
	private EditText mSearchEditText;
	private RelativeLayout mNoFriendLayout;
	private LinearLayout mSearchFriendLayout;
	private RelativeLayout mSearchLayout;
	private ImageButton mSearchImageButton;
	private TextView mTitleTextView;
	private TextView mPromptTextView;

	private ChatFriendInfoDao mFriendDatabase;
	private SMSReceiver mReceiver;
	private ChatSessionAdapter mSessionAdapter;
	private ChatSessionAdapter mSearchAdapter;
	/**
	 * Rows backing mSessionAdapter; several paths replace this reference with a new list, so any
	 * adapter built on the old list stops following it.
	 */
	private ArrayList<ChatFriendInfo> chatSessionInfos = new ArrayList<ChatFriendInfo>();
	/**
	 * Holds only the most recently fetched page before it is appended to chatSessionInfos.
	 */
	private ArrayList<ChatFriendInfo> chatSessionInfosTemp = new ArrayList<ChatFriendInfo>();
	/**
	 * Replaced by each search result list, so a later clear() empties whichever list the last
	 * search returned.
	 */
	private ArrayList<ChatFriendInfo> SearchSessionInfos = new ArrayList<ChatFriendInfo>();

	/**
	 * Paging window passed to findChatFriendInfos; mCount is the step. Every full rebuild resets
	 * the window to 0 and 10.
	 */
	private int mStart = 0;
	private int mEnd = 10;
	private int mCount = 10;
	/**
	 * Total session count for the user, refreshed in intiData and onResume; scrolling only fetches
	 * more while this is above mEnd.
	 */
	private int mSessionCount;
	/**
	 * Both are written by onScroll and read by onScrollStateChanged to detect that the list has
	 * reached its bottom.
	 */
	private int mSelectPostion;
	private int mLastItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homi_session_layout);
		mContext = this;
		// Views must be bound before intiData, which sets the empty layout and the list adapter,
		// and before setListener, which attaches listeners to them.
		initView();
		intiData();
		setListener();
	}

	private void initView() {
		mSessionListView = (ListView) findViewById(R.id.lv_session_list);
		mSearchListView = (ListView) findViewById(R.id.lv_sreach_list);
		mSearchEditText = (EditText) findViewById(R.id.et_search);
		mNoFriendLayout = (RelativeLayout) findViewById(R.id.ll_no_data);
		mSearchFriendLayout = (LinearLayout) findViewById(R.id.ll_sreach_friend);
		mSearchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		mSearchImageButton = (ImageButton) findViewById(R.id.ib_search);
		mTitleTextView = (TextView) findViewById(R.id.tv_title);
		mPromptTextView = (TextView) findViewById(R.id.tv_prompt);
	}

	private void intiData() {
		mFriendDatabase = ChatFriendInfoDao.getInstance();
		mReceiver = new SMSReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.ho.in.mi.chat.msgreceive");
		mIntentFilter.addAction("com.ho.in.mi.chat.notice");
		mIntentFilter.addAction("com.ho.in.mi.pull.push.notification");
		mIntentFilter.addAction("com.ho.in.mi.pulCl.push.notification.receiving_the_mood");
		mIntentFilter.addAction("com.ho.in.mi.add_chat_session");
		mIntentFilter.addAction("com.ho.in.mi.returnsession");
		mIntentFilter.addAction("com.ho.in.mi.clean.message.count");
		mIntentFilter.addAction("com.ho.in.mi.push.notification");
		// Only senders holding ConstantsApp.BROADCAST_PERMISSION can reach this receiver;
		// onDestroy unregisters it, so the two calls stay paired.
		registerReceiver(mReceiver, mIntentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
		mSessionCount = mFriendDatabase.getCount(CurrentUserInfo.getInstance().getUserInfo().getUserId());
		chatSessionInfos = mFriendDatabase.findChatFriendInfos(CurrentUserInfo.getInstance().getUserInfo().getUserId(),
				mStart, mEnd, isFriend);
		ArrayList<ChatFriendInfo> staranferInfos = mFriendDatabase.findChatFriendInfos(CurrentUserInfo.getInstance()
				.getUserInfo().getUserId(), mStart, mEnd, isStranger);
		// Each special entry is inserted at index 0 in the order 3, 2, 1, so the head ends up as
		// 1, 2, 3. For example, with all three conditions true and four friend rows the list is
		// [type 1, type 2, type 3, f1, f2, f3, f4], seven rows.
		if (staranferInfos.size() != 0) {
			ChatFriendInfo cfInfo = new ChatFriendInfo();
			cfInfo.setSessionType(3);
			chatSessionInfos.add(0, cfInfo);
		}

		if (ReceivingTheMoodInfoDao.getInstance().hasMessage(CurrentUserInfo.getInstance().getUserInfo().getUserId() + "")) {
			ChatFriendInfo cfInfo = new ChatFriendInfo();
			cfInfo.setSessionType(2);
			chatSessionInfos.add(0, cfInfo);
		}

		if (MessageCenterInfoDao.getInstance().hasMessage(CurrentUserInfo.getInstance().getUserInfo().getUserId() + "")) {
			ChatFriendInfo cfInfo = new ChatFriendInfo();
			cfInfo.setSessionType(1);
			chatSessionInfos.add(0, cfInfo);
		}
		// When nothing is found no adapter is created and mSessionAdapter stays null until a later
		// rebuild assigns one.
		if (chatSessionInfos.size() == 0) {
			mNoFriendLayout.setVisibility(View.VISIBLE);
		} else {
			mSessionAdapter = new ChatSessionAdapter(mContext, chatSessionInfos, true);
			mSessionListView.setAdapter(mSessionAdapter);
		}
	}

	private void setListener() {
		// 搜索响应事件
		mSearchImageButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering search mode sets the shared ApplicationData.searchFrined flag, hides
				// the title and button, shows the query box, and opens the keyboard on it.
				if (v.getVisibility() == View.VISIBLE) {
					ApplicationData.searchFrined = true;
					mSearchImageButton.setVisibility(View.GONE);
					mTitleTextView.setVisibility(View.GONE);
					mSearchFriendLayout.setVisibility(View.VISIBLE);
					mSearchLayout.setVisibility(View.VISIBLE);
					mSearchEditText.requestFocus();
					UtilComm.showSoftInput(HomiSessionActivity.this);
				}
			}
		});

		// 取消搜索
		mSearchFriendLayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplicationData.searchFrined = false;
				// Clearing the text fires onTextChanged with an empty string, which hides the
				// result list and the prompt and empties the results.
				mSearchEditText.setText(null);
				UtilComm.hideSoftInput(HomiSessionActivity.this);
				mSearchImageButton.setVisibility(View.VISIBLE);
				mTitleTextView.setVisibility(View.VISIBLE);
				mSearchFriendLayout.setVisibility(View.GONE);
				mSearchLayout.setVisibility(View.GONE);
			}
		});

		// 滚动加载
		mSessionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// mLastItem is one past the last visible row; when it equals the adapter count,
				// the final row is on screen.
				mLastItem = firstVisibleItem + visibleItemCount;
				mSelectPostion = firstVisibleItem;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				try {
					// More sessions load only when the first visible row is not row 0 and the last
					// visible row equals the adapter's count, meaning the list has been scrolled
					// to its bottom. The adapter count includes any type 1 to 3 pseudo entries, so
					// the stored total is compared with the end of the loaded window.
					if (mSelectPostion != 0 && mLastItem == mSessionAdapter.getCount()) {
						// Worked example with mSessionCount 25: the first bottom reach moves the
						// window to 10 and 20; the next moves it to 20 and 30, capped to 25; after
						// that 25 > 25 is false and no further page is fetched.
						if (mSessionCount > mEnd) {
							mStart = mStart + mCount;
							mEnd = mEnd + mCount;
							if (mEnd > mSessionCount) {
								mEnd = mSessionCount;
							}
							chatSessionInfosTemp = mFriendDatabase.findChatFriendInfos(CurrentUserInfo.getInstance()
									.getUserInfo().getUserId(), mStart, mEnd, isFriend);
							// Rows are appended to the same list the adapter holds, so
							// notifyDataSetChanged shows them without a new adapter.
							if (chatSessionInfosTemp != null) {
								if (chatSessionInfosTemp.size() > 0) {
									chatSessionInfos.addAll(chatSessionInfosTemp);
									mSessionAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// 搜索监听事件
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int starts, int before, int counts) {
				// Each keystroke runs a fresh database search and builds a new adapter; special
				// entries are added when the typed text occurs inside that entry's fixed label and
				// its condition holds, using the same 3, 2, 1 insertion order as the main list.
				if (s.toString().length() > 0) {
					SearchSessionInfos = mFriendDatabase.search(CurrentUserInfo.getInstance().getUserInfo().getUserId(),
							s.toString());
					ArrayList<ChatFriendInfo> staranferInfos = mFriendDatabase.findChatFriendInfos(CurrentUserInfo
							.getInstance().getUserInfo().getUserId(), mStart, mEnd, 0);
					// indexOf is called on the label with the query as argument, so the query must
					// be a substring of the label, not the other way round.
					if ("陌生人".indexOf(s.toString()) != -1) {
						if (staranferInfos.size() != 0) {
							ChatFriendInfo cfInfo = new ChatFriendInfo();
							cfInfo.setSessionType(3);
							SearchSessionInfos.add(0, cfInfo);
						}
					}
					if ("漂流瓶".indexOf(s.toString()) != -1) {
						if (ReceivingTheMoodInfoDao.getInstance().hasMessage(
								CurrentUserInfo.getInstance().getUserInfo().getUserId() + "")) {
							ChatFriendInfo cfInfo = new ChatFriendInfo();
							cfInfo.setSessionType(2);
							SearchSessionInfos.add(0, cfInfo);
						}
					}
					if ("哈米通知您".indexOf(s.toString()) != -1) {
						if (MessageCenterInfoDao.getInstance().hasMessage(
								CurrentUserInfo.getInstance().getUserInfo().getUserId() + "")) {
							ChatFriendInfo cfInfo = new ChatFriendInfo();
							cfInfo.setSessionType(1);
							SearchSessionInfos.add(0, cfInfo);
						}
					}
					// A non-empty query with no matches shows mPromptTextView in place of the
					// list.
					if (SearchSessionInfos.size() > 0) {
						mPromptTextView.setVisibility(View.GONE);
						mSearchListView.setVisibility(View.VISIBLE);
						mSearchAdapter = new ChatSessionAdapter(mContext, SearchSessionInfos, true);
						mSearchListView.setAdapter(mSearchAdapter);
					} else {
						mSearchListView.setVisibility(View.GONE);
						mPromptTextView.setVisibility(View.VISIBLE);
					}
				} else {
					// Empty text hides both the results and the prompt and installs an empty
					// adapter, so no stale rows show when the user starts typing again.
					mSearchListView.setVisibility(View.GONE);
					mPromptTextView.setVisibility(View.GONE);
					SearchSessionInfos.clear();
					mSearchAdapter = new ChatSessionAdapter(mContext, SearchSessionInfos, true);
					mSearchListView.setAdapter(mSearchAdapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onResume() {
		// Refreshes the total so paging accounts for sessions added while the activity was paused;
		// the window itself is not reset here.
		mSessionCount = mFriendDatabase.getCount(CurrentUserInfo.getInstance().getUserInfo().getUserId());
		// 恢复时退出搜索状态
		if (mSearchImageButton.getVisibility() == View.GONE) {
			ApplicationData.searchFrined = false;
			mSearchEditText.setText(null);
			UtilComm.hideSoftInput(HomiSessionActivity.this);
			mSearchImageButton.setVisibility(View.VISIBLE);
			mTitleTextView.setVisibility(View.VISIBLE);
			mSearchFriendLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.GONE);
		}
		super.onResume();
	}

	public void returnSession() {
		// Restarts paging at the first page, the same window intiData uses.
		mStart = 0;
		mEnd = 10;
		chatSessionInfos.clear();
		// clear plus addAll keeps the same list instance that mSessionAdapter was built on, so
		// notifyDataSetChanged is enough here once an adapter exists. The receiver paths instead
		// build a new list and a new adapter.
		chatSessionInfosTemp = mFriendDatabase.findChatFriendInfos(
				CurrentUserInfo.getInstance().getUserInfo().getUserId(), mStart, mEnd, isFriend);
		chatSessionInfos.addAll(chatSessionInfosTemp);
		ArrayList<ChatFriendInfo> staranferInfos = mFriendDatabase.findChatFriendInfos(CurrentUserInfo.getInstance()
				.getUserInfo().getUserId(), mStart, mEnd, isStranger);
		if (staranferInfos.size() != 0) {
			ChatFriendInfo cfInfo = new ChatFriendInfo();
			cfInfo.setSessionType(3);
			chatSessionInfos.add(0, cfInfo);
		}
		if (ReceivingTheMoodInfoDao.getInstance().hasMessage(CurrentUserInfo.getInstance().getUserInfo().getUserId() + "")) {
			ChatFriendInfo cfInfo = new ChatFriendInfo();
			cfInfo.setSessionType(2);
			chatSessionInfos.add(0, cfInfo);
		}

		if (MessageCenterInfoDao.getInstance().hasMessage(CurrentUserInfo.getInstance().getUserInfo().getUserId() + "")) {
			ChatFriendInfo cfInfo = new ChatFriendInfo();
			cfInfo.setSessionType(1);
			chatSessionInfos.add(0, cfInfo);
		}
		// Unlike intiData, this path also hides the empty-state layout when rows exist, so it can
		// recover from an earlier empty state.
		if (chatSessionInfos.size() == 0) {
			mNoFriendLayout.setVisibility(View.VISIBLE);
		} else {
			mNoFriendLayout.setVisibility(View.GONE);
		}
		if (mSessionAdapter != null) {
			mSessionAdapter.notifyDataSetChanged();
		} else {
			mSessionAdapter = new ChatSessionAdapter(mContext, chatSessionInfos, true);
			mSessionListView.setAdapter(mSessionAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in intiData.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item uses its own group and an id from 0 to 3; onOptionsItemSelected switches on
		// those ids, so the two must change together.
		menu.add(0, 0, 0, "关于哈米");
		menu.add(1, 1, 0, "意见反馈");
		menu.add(2, 2, 0, "用户协议");
		menu.add(3, 3, 0, "退出");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
			case 0:
				intent.setClass(mContext, HelpActivity.class);
				startActivity(intent);
				break;
			case 1:
				intent.setClass(mContext, OpinionActivity.class);
				startActivity(intent);
				break;
			case 2:
				intent.setClass(this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				// WebViewActivity reads the address from the bundle key "WebViewUrl", stored as a
				// Serializable String.
				bundle.putSerializable("WebViewUrl", "http://www.app.example/protocol.html");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 3:
				UtilComm.exitDialog(HomiSessionActivity.this);
				break;
		}
		// The super result is returned for every item, including ones handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A hidden search button means search mode is open, so Back restores the title bar
			// instead of leaving.
			if (mSearchImageButton.getVisibility() == View.GONE) {
				mSearchImageButton.setVisibility(View.VISIBLE);
				mTitleTextView.setVisibility(View.VISIBLE);
				mSearchFriendLayout.setVisibility(View.GONE);
				mSearchLayout.setVisibility(View.GONE);
			} else {
				// Outside search mode Back moves the whole task to the background rather than
				// finishing the activity, and the key is not passed to super.onKeyDown.
				moveTaskToBack(true);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Registered on the main thread's handler, so its rebuilds touch the views directly; the
	 * action groups below run independently, each checked against the same action string.
	 */
	private class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			UtilComm.log("好朋友的广播   =" + intent.getAction());
			// Message and session-change broadcasts rebuild the first page into a new list with a
			// new adapter, discarding rows loaded by scrolling.
			if (intent.getAction().equals("com.ho.in.mi.add_chat_session")
					|| intent.getAction().equals("com.ho.in.mi.chat.msgreceive")
					|| intent.getAction().equals("com.ho.in.mi.chat.notice")) {
				mStart = 0;
				mEnd = 10;
				chatSessionInfos = mFriendDatabase.findChatFriendInfos(CurrentUserInfo.getInstance().getUserInfo().getUserId(),
						mStart, mEnd, isFriend);
				ArrayList<ChatFriendInfo> staranferInfos = mFriendDatabase.findChatFriendInfos(CurrentUserInfo.getInstance()
						.getUserInfo().getUserId(), mStart, mEnd, isStranger);
				if (staranferInfos.size() != 0) {
					ChatFriendInfo cfInfo = new ChatFriendInfo();
					cfInfo.setSessionType(3);
					chatSessionInfos.add(0, cfInfo);
				}
				if (ReceivingTheMoodInfoDao.getInstance().hasMessage(CurrentUserInfo.getInstance().getUserInfo().getUserId() + "")) {
					ChatFriendInfo cfInfo = new ChatFriendInfo();
					cfInfo.setSessionType(2);
					chatSessionInfos.add(0, cfInfo);
				}
				if (MessageCenterInfoDao.getInstance().hasMessage(CurrentUserInfo.getInstance().getUserInfo().getUserId() + "")) {
					ChatFriendInfo cfInfo = new ChatFriendInfo();
					cfInfo.setSessionType(1);
					chatSessionInfos.add(0, cfInfo);
				}
				if (chatSessionInfos.size() == 0) {
					mNoFriendLayout.setVisibility(View.VISIBLE);
				} else {
					mNoFriendLayout.setVisibility(View.GONE);
				}
				// The new adapter is built with the receiver's context argument rather than
				// mContext.
				mSessionAdapter = new ChatSessionAdapter(context, chatSessionInfos, true);
				mSessionListView.setAdapter(mSessionAdapter);
			}
			// Push-notification broadcasts perform the same rebuild as the group above.
			if (intent.getAction().equals("com.ho.in.mi.pull.push.notification")
					|| intent.getAction().equals("com.ho.in.mi.push.notification")
					|| intent.getAction().equals("com.ho.in.mi.pulCl.push.notification.receiving_the_mood")) {
				mStart = 0;
				mEnd = 10;
				chatSessionInfos = mFriendDatabase.findChatFriendInfos(CurrentUserInfo.getInstance().getUserInfo().getUserId(),
						mStart, mEnd, isFriend);
				ArrayList<ChatFriendInfo> staranferInfos = mFriendDatabase.findChatFriendInfos(CurrentUserInfo.getInstance()
						.getUserInfo().getUserId(), mStart, mEnd, isStranger);
				if (staranferInfos.size() != 0) {
					ChatFriendInfo cfInfo = new ChatFriendInfo();
					cfInfo.setSessionType(3);
					chatSessionInfos.add(0, cfInfo);
				}

				if (ReceivingTheMoodInfoDao.getInstance().hasMessage(CurrentUserInfo.getInstance().getUserInfo().getUserId() + "")) {
					ChatFriendInfo cfInfo = new ChatFriendInfo();
					cfInfo.setSessionType(2);
					chatSessionInfos.add(0, cfInfo);
				}
				if (MessageCenterInfoDao.getInstance().hasMessage(CurrentUserInfo.getInstance().getUserInfo().getUserId() + "")) {
					ChatFriendInfo cfInfo = new ChatFriendInfo();
					cfInfo.setSessionType(1);
					chatSessionInfos.add(0, cfInfo);
				}
				if (chatSessionInfos.size() == 0) {
					mNoFriendLayout.setVisibility(View.VISIBLE);
				} else {
					mNoFriendLayout.setVisibility(View.GONE);
				}
				mSessionAdapter = new ChatSessionAdapter(context, chatSessionInfos, true);
				mSessionListView.setAdapter(mSessionAdapter);
			}
			// These two actions reuse returnSession, which refills the existing list in place
			// instead of replacing it.
			if (intent.getAction().equals("com.ho.in.mi.returnsession")
					|| intent.getAction().equals("com.ho.in.mi.clean.message.count")) {
				returnSession();
			}

		}

	}

}
