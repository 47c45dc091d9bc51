/*
 * Lists the current user's received mood records from ReceivingTheMoodInfoDao, 50 rows at a time,
 * loading the next 50 when scrolling settles at the end of the list. A broadcast receiver,
 * registered in initview and removed in onDestroy, reloads the first page on a refresh action or
 * puts the newest row at the top on a push action. Leaving through the title's back view or the
 * back key first broadcasts a message-count clear, and the right title view opens the settings
 * screen.
 */
package com.pellerex.homi.view.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ReceivingTheMoodInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.ReceiviingTheMoodInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.world.ReceivingTheMoodSetActivity;

import java.util.List;

/**
 * 接收到的漂流瓶
 *
 */
public class ReceivingMoodActivity extends BaseActivity {

	private Context mContext;
	private TitleBarView titleBar;
	private ListView lv;
	private ReceivingMoodAdapter adapter;
	private List<ReceiviingTheMoodInfo> list = null;
	/**
	 * Holds the rows from the last full refresh in the receiver.
	 */
	private List<ReceiviingTheMoodInfo> tempList = null;

	/**
	 * Start of the next page to read; each page step (size) equals limit, so pages do not overlap.
	 */
	private int offset = 0;
	private int limit = 50;
	/**
	 * Set in onScroll to one past the last visible position; firstItem always copies it.
	 */
	private int lastItem = 0;
	private int firstItem = 0;
	private int size = 50;
	private RefreshListReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.message_center_layout);
		initview();
		initData();
		setListener();

	}

	public void initview() {
		receiver = new RefreshListReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ho.in.mi.topic.refresh.receiving_the_mood");
		filter.addAction("com.ho.in.mi.pulCl.push.notification.receiving_the_mood");
		// Registered with the app's broadcast permission, so only senders holding it are delivered
		// here.
		registerReceiver(receiver, filter, ConstantsApp.BROADCAST_PERMISSION, null);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		lv = (ListView) findViewById(R.id.lv);
		titleBar.setTitle("漂流瓶", "", false, "设置");
		titleBar.iconShow(true, false);

	}
	
	@Override
	protected void onDestroy() {
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	public void initData() {
		list = ReceivingTheMoodInfoDao.getInstance().getMessageList(CurrentUserInfo.getInstance().getUserInfo().getUserId()+"", offset, limit);
		adapter = new ReceivingMoodAdapter(ReceivingMoodActivity.this, list);
		lv.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		UtilComm.closeNotification();
		// Redraws the list from the data it already holds when the screen comes back; no rows are
		// reloaded.
		adapter.notifyDataSetChanged();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	public void setListener() {
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// firstItem is 0 until onScroll has reported visible rows. Example: 50 rows with
				// positions 42 to 49 on screen gives lastItem 42 + 8 = 50, which equals the count,
				// so offset moves to 50 and rows 50 to 99 are appended.
				if(adapter==null||firstItem==0){}
				else if(adapter.getCount()==lastItem){
					 offset+=size;
					 List<ReceiviingTheMoodInfo> tempList = ReceivingTheMoodInfoDao.getInstance().getMessageList(CurrentUserInfo.getInstance().getUserInfo().getUserId()+"", offset, limit);
					 if (tempList!=null&&tempList.size()>0) {
						 list.addAll(tempList);
							adapter.notifyDataSetChanged();
					 }
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				// Only used above to tell whether any rows have been reported yet.
				firstItem = lastItem;

			}
		});
		titleBar.setLeftViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells other screens to clear the message count before this one closes.
				Intent intent = new Intent("com.ho.in.mi.clean.message.count");
				sendBroadcast(intent);
				finish();
			}
		});
		titleBar.setRightViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ReceivingTheMoodSetActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The broadcast is sent before the default back handling runs and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent("com.ho.in.mi.clean.message.count");
			sendBroadcast(intent);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	public class RefreshListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets paging to the first page and replaces the shown rows with it.
			if (intent.getAction().equals("com.ho.in.mi.topic.refresh.receiving_the_mood")) {
				offset = 0;
				tempList = ReceivingTheMoodInfoDao.getInstance().getMessageList(CurrentUserInfo.getInstance().getUserInfo().getUserId()+"", offset, limit);
				list.clear();
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
			}
			if (intent.getAction().equals("com.ho.in.mi.pulCl.push.notification.receiving_the_mood")) {
				// A push fetches only the newest row (offset 0, limit 1) and puts it at the top;
				// offset moves forward by the rows added so later pages stay aligned.
				List<ReceiviingTheMoodInfo> tempList = ReceivingTheMoodInfoDao.getInstance().getMessageList(CurrentUserInfo.getInstance().getUserInfo().getUserId()+"", 0, 1);
				if (tempList!=null&&tempList.size()>0) {
					list.addAll(0, tempList);
					offset += tempList.size();
					adapter.notifyDataSetChanged();
				}
			}
		}
  
	}
	
}
