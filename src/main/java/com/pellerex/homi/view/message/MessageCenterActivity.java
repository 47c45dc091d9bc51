/*
 * Shows the current user's stored message-center entries in pages of 50 and keeps them in step
 * with push broadcasts. onCreate registers RefreshListReceiver, loads the first page and then
 * wires the listeners. Scrolling to the end appends the next page, and a pull notification puts
 * the newest row on top. Leaving by the back key, the title back button or a pause runs
 * dispatchMessage, which marks everything read locally and reports the collected unread ids to the
 * server. The clear button wipes all message tables for the user.
 */
package com.pellerex.homi.view.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ApplyForMoodInfoDao;
import com.pellerex.homi.common.db.CommentReplyMessageInfoDao;
import com.pellerex.homi.common.db.FriendInfoDao;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.common.db.NewTopicInfoDao;
import com.pellerex.homi.common.db.ReportFeedBackInfoDao;
import com.pellerex.homi.common.db.SystemMessageInfoDao;
import com.pellerex.homi.common.db.TopicAuditInfoDao;
import com.pellerex.homi.common.db.TopicViewInfoDao;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.message.MessageCenterInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomDialog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 消息中心
 *
 */
public class MessageCenterActivity extends BaseActivity{


	private ListView mListView;
	private TitleBarView titleBar;
	/**
	 * Backing list of the adapter; page loads, the receiver and clear-all change it in place so
	 * the adapter sees each change.
	 */
	private List<MessageCenterInfo> list = null;
	private List<MessageCenterInfo> tempList = null;
	private MessageCenterAdapter adapter;
	private Context mContext;
	/**
	 * Row offset of the last loaded page: it grows by size on each scroll load and by one for each
	 * prepended push record, so later pages don't repeat rows.
	 */
	private int offset = 0;
	private int limit = 50;

	/**
	 * onScroll sets both to first visible plus visible count; firstItem stays 0 until the first
	 * scroll callback, which blocks a load before then.
	 */
	private int lastItem,firstItem = 0;
	private int size = 50;
	private RefreshListReceiver refreshListReceiver;
	/**
	 * Unread ids collected by dispatchMessage and emptied at its end.
	 */
	private Set<String> ids = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.message_center_layout);
		refreshListReceiver = new RefreshListReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ho.in.mi.topic.refresh.message.center");
		intentFilter.addAction("com.ho.in.mi.pull.push.notification");
		intentFilter.addAction("com.ho.in.mi.topic.refresh.message_center_single_record");
		// Only senders that hold BROADCAST_PERMISSION reach this receiver.
		registerReceiver(refreshListReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
		initview();
		initData();
		setListener();
	}

	/**
	 *  初始化控件
	 */
	public void initview(){
		titleBar=(TitleBarView) findViewById(R.id.title_bar);
		mListView=(ListView) findViewById(R.id.lv);
		titleBar.setTitle("哈米通知您", "", false, "清空");
		titleBar.iconShow(true, false);
	}

	/**
	 *  初始化数据
	 */
	public void initData(){
		// First page: offset 0, up to 50 rows, with the user id passed as a string.
		list = MessageCenterInfoDao.getInstance().getMessageList(CurrentUserInfo.getInstance().getUserInfo().getUserId()+""
	    		, offset, limit);
		adapter = new MessageCenterAdapter(this,list);
		mListView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		// Clears any shown system notification each time the screen comes forward.
		UtilComm.closeNotification();
		super.onResume();
	}
	
	/**
	 *  接监听
	 */
	public void setListener(){
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more when the visible window ends at the last adapter row. For example,
				// with 50 rows and rows 42–49 shown, lastItem is 50, which equals the count, so
				// offset moves from 0 to 50 and the next 50 rows are appended. Offset still
				// advances when that page comes back empty.
				if (adapter != null && firstItem != 0
						&& adapter.getCount() == lastItem) {
					offset = (offset + size);

					List<MessageCenterInfo> tempList = MessageCenterInfoDao.getInstance().getMessageList(CurrentUserInfo.getInstance().getUserInfo().getUserId()+""
				    		, offset, limit);
					if (tempList != null&& tempList.size() > 0) {
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				firstItem = lastItem;
			}
		});
		
		titleBar.setLeftViewListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports read messages before the screen closes.
				dispatchMessage();
				finish();
			}
		});
		
		titleBar.setRightViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation only when there is something to clear; an empty list gets
				// a toast instead.
				if(list != null && list.size() > 0){
					final CustomDialog dialog = new CustomDialog(mContext);
					View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
					((TextView)view.findViewById(R.id.dialog_mood_user_layout_tv_description)).setText("确定删除所有消息?");
					Button b_cancel=(Button)view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
					b_cancel.setVisibility(View.VISIBLE);
					b_cancel.setText("取消");
					b_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					Button b_space=(Button)view.findViewById(R.id.dialog_mood_user_layout_b_space);
					b_space.setText("确定");
					b_space.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
							// deleteAllRecord also calls finish on its own.
							deleteAllRecord();
							finish();
						}
					});
					dialog.setView(view);
					dialog.show();
				}else{
					UtilComm.showToast(MessageCenterActivity.this, "没有数据可以清除喔", false);
				}
			}
		});
	}
	
	/**
	 *  删除所有的记录
	 */
	public void deleteAllRecord(){
		// The deletes run on a background thread. The list is cleared on the UI thread right away,
		// without waiting for them. The unread ids are read first, as the deletes remove their rows.
		final List<String> idList = MessageCenterInfoDao.getInstance().getUnreadMessageList(
				CurrentUserInfo.getInstance().getUserInfo().getUserId());
		new Thread() {
			@Override
			public void run() {
				int userId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
				
				MessageCenterInfoDao.getInstance().delelteAllForUser(userId);
				ApplyForMoodInfoDao.getInstance().delelteAllForUser(userId);
				CommentReplyMessageInfoDao.getInstance().delelteAllForUser(userId);
				FriendInfoDao.getInstance().delelteAllForUser(userId);
				NewTopicInfoDao.getInstance().delelteAllForUser(userId);
				ReportFeedBackInfoDao.getInstance().delelteAllForUser(userId);
				SystemMessageInfoDao.getInstance().delelteAllForUser(userId);
				TopicAuditInfoDao.getInstance().delelteAllForUser(userId);
				TopicViewInfoDao.getInstance().delelteAllForUser(userId);
				
				// Joins ids with commas and drops the trailing one: ["a","b"] becomes "a,b," and
				// then "a,b". With no ids, no request is sent.
				int count = idList.size();
				String ids = "";
				for (int i = 0; i < count; i++) {
					ids += idList.get(i)+",";
				}
				if (!TextUtils.isEmpty(ids)) {
					RequestBeanUser.deleteMessage(ids.substring(0, ids.length()-1), true, null);
				}
			}
		}.start();
		
		list.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		UtilComm.showToast(MessageCenterActivity.this, "清除完毕", false);
		
		// Broadcasts add_chat_session within this package once the list is cleared.
		Intent intentAddSession = new Intent("com.ho.in.mi.add_chat_session");
		intentAddSession.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intentAddSession);
		
		finish();
	}
	
	@Override
	protected void onPause() {
		// Pausing reports reads too, so the server is told even when the user leaves by other
		// means.
		dispatchMessage();
		super.onPause();
	}
	
	/**
	 * 发送已经读过消息的已读标识到服务起上
	 */
	public void dispatchMessage(){
		//过滤出用户获取到的消息标识
		for (int i = 0; list != null && i < list.size(); i++) {
			// Walks from the top and treats leading rows as the unread ones: it stops at the first
			// read row or at an id already collected. For example, [unread a, unread b, read c]
			// yields {a, b}.
			if(ids.contains(list.get(i).getId())){
				break;
			}
			else{
				if(list.get(i).getIsRead() == 0){
					ids.add(list.get(i).getId());
				}
				else{
					break;
				}
			}
		}
		//更新数据库
		MessageCenterInfoDao.getInstance().upDateToRead(CurrentUserInfo.getInstance().getUserInfo().getUserId());
		
		// The database rows were just marked read; the in-memory rows are flipped too, so a second
		// call collects nothing and sends no request.
		for (int i = 0; list != null && i < list.size(); i++) {
			list.get(i).setIsRead(1);
		}
		
		//发送广播
		Intent intent=new Intent("com.ho.in.mi.clean.message.count");
		// Lets other screens in the app reset their unread count.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		
		String idstr = "";
		for (Iterator<String> iterator = ids.iterator(); iterator.hasNext();) {
			String id = iterator.next();
			idstr += id +",";
		}
		
		// Sends the ids as one comma list, so {a, b} becomes "a,b"; HashSet order is not defined,
		// so the order may differ.
		if(!TextUtils.isEmpty(idstr)){
			RequestBeanUser.deleteMessage(idstr.substring(0, idstr.length() - 1), true, null);
		}
		// Emptied so the next call starts fresh.
		ids.clear();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports reads before default handling closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			dispatchMessage();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate.
		unregisterReceiver(refreshListReceiver);
		super.onDestroy();
	}

	public class RefreshListReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Full reload: resets offset to 0 and replaces list with the first page.
			if(intent.getAction().equals("com.ho.in.mi.topic.refresh.message.center")){
				offset = (0);
				
				tempList = MessageCenterInfoDao.getInstance().getMessageList(CurrentUserInfo.getInstance().getUserInfo().getUserId()+""
			    		, offset, limit);
				list.clear();
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
			}
			if(intent.getAction().equals("com.ho.in.mi.pull.push.notification")){
				
				// Fetches only the newest row and puts it on top; offset grows by one because
				// every stored row has moved down one place, so the next scroll page still starts
				// at the right row.
				List<MessageCenterInfo> tempList = MessageCenterInfoDao.getInstance().getMessageList(CurrentUserInfo.getInstance().getUserInfo().getUserId()+""
			    		, 0, 1);
				if (tempList != null&& tempList.size() > 0) {
					list.addAll(0,tempList);
					offset += tempList.size();
					adapter.notifyDataSetChanged();
				}
			}
			
			// No data is reloaded; the adapter only redraws the current rows.
			if (intent.getAction().equals("com.ho.in.mi.topic.refresh.message_center_single_record")) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
