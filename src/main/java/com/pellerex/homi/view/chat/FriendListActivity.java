/*
 * Shows the signed-in user's friends in a paged list read from a local friend DAO, and opens a
 * chat or a friend's timeline when a row or avatar is tapped. initView registers a broadcast
 * receiver and finds views, initData loads the first page and the friend total, and setListener
 * adds more pages as the user scrolls to the bottom. The shared lists field backs the adapter, the
 * scroll pager appends to it, and the receiver replaces it with the full friend list on update
 * broadcasts. The receiver is unregistered in onDestroy.
 */
package com.pellerex.homi.view.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Paging state (mLimit, mOffset, mFriendCount) and the adapter's backing list must stay
 * consistent, because the scroll listener compares adapter size with the total to decide whether
 * another page exists.
 */
public class FriendListActivity extends BaseActivity {
	private Context mContext;
	private FriendAdapter mAdapter;
	private int mUserId;
	private List<GoodFriendInfo> lists = new ArrayList<GoodFriendInfo>();
	private List<GoodFriendInfo> tempLists = new ArrayList<GoodFriendInfo>();
	private GoodFriendInfoDao mGoodFriendInfoDao;

	private LinearLayout mAddFriendLayout;
	private LinearLayout mGoBackLayout;
	private RelativeLayout mNoFriendLayout;

	private RefreshListReceiver mReceiver;
	private ListView mListView;

	/**
	 * 滑动监听
	 */
	private int listSelectPostion;
	/**
	 * Index just past the last visible row, written by onScroll and read by onScrollStateChanged.
	 */
	private int lastItem;
	private int mLimit = 20;
	private int mOffset = 0;
	/**
	 * The total comes from the database in initData and is reset on each full reload, and the
	 * paging check compares against it.
	 */
	private int mFriendCount = 0;

	// 加载图片
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list_layout);
		mContext = this;
		initView();
		initData();
		setListener();
	}

	private void initView() {
		mReceiver = new RefreshListReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.ho.in.mi.update.friendlist");
		mIntentFilter.addAction("com.ho.in.mi.add_friend_agreed");
		// Registering with ConstantsApp.BROADCAST_PERMISSION means only senders holding that
		// permission can deliver these two actions to this receiver.
		registerReceiver(mReceiver, mIntentFilter, ConstantsApp.BROADCAST_PERMISSION, null);

		mListView = (ListView) findViewById(R.id.lv_friends_list);
		mAddFriendLayout = (LinearLayout) findViewById(R.id.titlebar_right);
		mGoBackLayout = (LinearLayout) findViewById(R.id.titlebar_left);
		mNoFriendLayout = (RelativeLayout) findViewById(R.id.rl_no_friends);
	}

	private void initData() {
		@SuppressWarnings("deprecation")
		DisplayImageOptions.Builder build = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_default_bg)
				.showImageForEmptyUri(R.drawable.image_loading_default_bg)
				.showImageOnFail(R.drawable.image_loading_default_bg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		// RGB_565 stores no alpha and uses two bytes per pixel instead of four, which suits opaque
		// avatars in a scrolling list.
		options = build.build();
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		mUserId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
		mGoodFriendInfoDao = GoodFriendInfoDao.getInstance();
		// 获取好友列表
		tempLists = mGoodFriendInfoDao.findFriendInfos(mUserId, mLimit, mOffset);
		mFriendCount = mGoodFriendInfoDao.getCount(mUserId);
		lists.addAll(tempLists);
		mAdapter = new FriendAdapter();
		mListView.setAdapter(mAdapter);
		// With an empty first page the placeholder layout is shown instead of an empty list.
		if (lists.size() <= 0) {
			mNoFriendLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		// listview 的滚动
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				listSelectPostion = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// Loads more only when the list is scrolled off the top, the last adapter row
					// is visible and the database holds more friends than are shown. Example: 20
					// rows shown, total 45, bottom reached, so mOffset becomes 20 and the next 20
					// rows are appended; at 40 shown, mOffset becomes 40 and the last 5 arrive.
					if (listSelectPostion != 0
							&& lastItem == mAdapter.getCount()
							&& mFriendCount > mAdapter.getCount()) {
						mOffset += mLimit;
						// Keeps the offset from passing the total, so the DAO is never asked to
						// start past the last row.
						if (mOffset > mFriendCount) {
							mOffset = mFriendCount;
						}
						tempLists = mGoodFriendInfoDao.findFriendInfos(mUserId,
								mLimit, mOffset);
						lists.addAll(tempLists);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mGoBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title bar's right button opens the add-friend screen.
		mAddFriendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, AddFriendActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 好友列表
	 */
	public class FriendAdapter extends BaseAdapter {
		/**
		 * Row data is read directly from lists by position, so getItem is not used by this screen.
		 */
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Row views are recycled: a new row is inflated and its child views cached in a Holder
			// tag only when no convertView is offered.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.friends_adapter_item, null);
				holder.iv_user_head = (ImageView) convertView
						.findViewById(R.id.user_haed_iv);
				holder.iv_user_gender = (ImageView) convertView
						.findViewById(R.id.user_gender_iv);
				holder.tv_user_name = (TextView) convertView
						.findViewById(R.id.user_name_tv);
				holder.tv_mood_name = (TextView) convertView
						.findViewById(R.id.mood_name_tv);
				holder.tv_mood_content = (TextView) convertView
						.findViewById(R.id.mood_content_tv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final GoodFriendInfo info = lists.get(position);

			// The avatar loads asynchronously with the shared options; the listener fades it in
			// only the first time its URI loads.
			imageLoader.displayImage(info.getIconUrl(), holder.iv_user_head,
					options, listener);
			// Gender value 1 shows the male icon; every other value, including unset ones, shows
			// the female icon.
			if (info.getGender() == 1) {
				holder.iv_user_gender.setImageResource(R.drawable.same_mood_man);
			} else {
				holder.iv_user_gender
						.setImageResource(R.drawable.same_mood_women);
			}

			holder.tv_user_name.setText(info.getNickName());
			holder.tv_mood_name.setText("["
					+ UtilComm.getMoodText(info.getLatestMood()) + "]");

			// Visibility 3 hides the mood text behind a fixed privacy notice; otherwise an empty
			// mood text falls back to a default description for the mood.
			if (info.getMoodVisibility() == 3) {
				holder.tv_mood_content.setText("心情设置了隐私喔");
			} else if (TextUtils.isEmpty(info.getMoodContent())) {
				holder.tv_mood_content.setText(UtilComm
						.getDefaultDescribeForComment(info.getLatestMood()));
			} else {
				holder.tv_mood_content.setText(info.getMoodContent());
			}

			// Listeners are reattached on every bind so a recycled row captures its current
			// position rather than the one it was first built for.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// First broadcasts a notification-cancel action, then opens the chat screen
					// with the friend's details; the extras are looked up by exact key string, so
					// the key spellings here must stay as they are.
					Intent cancaelIntent = new Intent(
							"com.ho.in.mi.cancel.notification");
					mContext.sendBroadcast(cancaelIntent);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("mark", "1");
					bundle.putInt("gender", lists.get(position).getGender());
					bundle.putString("nickName", lists.get(position)
							.getNickName());
					bundle.putString("UserIcon", lists.get(position)
							.getIconUrl());

					bundle.putInt("userId", lists.get(position).getFriendId());
					bundle.putInt("moodId", lists.get(position).getChatMood());
					intent.setClass(mContext, ChatMsgActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});

			holder.iv_user_head.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// This intent uses different key spellings (UserId, NickName, Gender) from the
					// chat intent above, matched to the timeline screen.
					bundle.putInt("UserId", lists.get(position).getFriendId());
					bundle.putString("NickName", lists.get(position)
							.getNickName());
					bundle.putString("HeadPortraitUrl", lists.get(position)
							.getIconUrl());
					bundle.putInt("Gender", lists.get(position).getGender());
					intent.putExtras(bundle);
					intent.setClass(mContext,TimeLineOfOthersActivity.class);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

		public class Holder {
			ImageView iv_user_head;
			ImageView iv_user_gender;
			TextView tv_user_name;
			TextView tv_mood_name;
			TextView tv_mood_content;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of already shown URIs is shared by every listener
		 * instance and outlives this activity for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was decoded, so no animation is attempted.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public class RefreshListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions replace the paged list with every friend from the DAO. Because
			// mFriendCount then equals lists.size(), the scroll pager's condition stays false for
			// this full list.
			if (intent.getAction().equals("com.ho.in.mi.update.friendlist")) {
				lists.clear();
				lists = mGoodFriendInfoDao.getAllFriends(mUserId);
				mFriendCount = lists.size();
				mAdapter.notifyDataSetChanged();
				if (lists.size() > 0) {
					// The placeholder is toggled both ways here, since a reload can go from empty
					// to filled or back.
					mNoFriendLayout.setVisibility(View.GONE);
				} else {
					mNoFriendLayout.setVisibility(View.VISIBLE);
				}
			}
			if (intent.getAction().equals("com.ho.in.mi.add_friend_agreed")) {
				lists.clear();
				lists = mGoodFriendInfoDao.getAllFriends(mUserId);
				mFriendCount = lists.size();
				mAdapter.notifyDataSetChanged();
				if (lists.size() > 0) {
					mNoFriendLayout.setVisibility(View.GONE);
				} else {
					mNoFriendLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs the registration done in initView; skipping it would leak the receiver past this
		// activity.
		unregisterReceiver(mReceiver);
	}

}
