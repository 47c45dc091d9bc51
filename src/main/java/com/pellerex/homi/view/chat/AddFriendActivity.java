/*
 * Searches users by keyword to add as friends and pages through the results in a load-more list. A
 * search click strips spaces and calls getFriendList, which resets the offset, shows a cancellable
 * progress dialog and replaces lists with the first page; initControlData then drops the current
 * user and binds a new adapter to that list. Reaching the list foot calls getUserList, which
 * advances mOffset by mLimit and appends the next page to the same list. Editing the search text
 * clears lists and refreshes the adapter through handler. Every network callback moves to the UI
 * thread before touching lists or views.
 */
package com.pellerex.homi.view.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ActivityManager;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanChat;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseChat;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.adapter.AddFriendAdapter;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：  添加好友界面 
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener{

	private Context mContext;

	/**
	 * Backing list for mAdapter; getFriendList replaces the reference, so initControlData must
	 * build a new adapter after each fresh search, while getUserList and the text watcher change
	 * this list in place.
	 */
	private List<UserInfo> lists = new ArrayList<UserInfo>();

	private String mIdxf ="";

	private String mSearchKey = "";//当前搜索关键字

	private int mOffset = 0;//偏移量
	
	/**
	 * Offset before the last load-more advance, put back on failure so a retry asks for the same
	 * page.
	 */
	private int mOldOffset;
	
	private int mLimit = 10;//取数量

	private CustomProgressdialog mProgoressDialog;

	private TitleBarView mTitleBar;

	private Button mSearchButton;

	private EditText mSearchEditText;

	private AddFriendAdapter mAdapter;

	private ScollListView mSearchListView;//listview
	
	private RelativeLayout mLoadFailLayout;//失败Layout
	private static final int REFRESH_ADAPTER = 1;
	private int nRequestId = -1;
	
	/**Handler 消息处理*/
	Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case REFRESH_ADAPTER:
				// Hides the list footer and redraws after the text watcher emptied lists.
				mSearchListView.setFootShow(false);
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_layout);
		mContext = this;
		ActivityManager.getInstance().pushActivity(this);
		initControl();
		setListener();
	}
	
	/**activity销毁时调用*/
	@Override
	public void onDestroy() {
		ActivityManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	/**初始化控件*/
	private void initControl() {
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setTitle("添加好友", "", false, "");
		mTitleBar.iconShow(true, false);
		mSearchButton = (Button) findViewById(R.id.bt_search);
		mSearchEditText = (EditText) findViewById(R.id.et_search);
		
		mSearchListView=(ScollListView)findViewById(R.id.lv_sreach_friend_list);
		mLoadFailLayout = (RelativeLayout) findViewById(R.id.ll_load_fail);

	}
	
	/**设置监听*/
	private void setListener() {
		mSearchButton.setOnClickListener(this);
		mSearchEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				//edittext改变时清空数据
				if(lists != null && lists.size() > 0){
					// Runs only when results exist; clearing empties the adapter's own list, so
					// stale results vanish as soon as the key is edited, and the paging values go
					// back to their starting point.
					lists.clear();
					mOffset = 0;
					mLimit = 10;
					handler.sendEmptyMessage(REFRESH_ADAPTER);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		// Pull-to-refresh is off; only the load-more footer is used.
		mSearchListView.isRefreshable = false;
		mSearchListView.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {
		
			@Override
			public void onLoading() {
				//加载更多时调用的方法
				getUserList();
			}
		});
		mTitleBar.setLeftViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				UtilComm.hideSoftInput(AddFriendActivity.this);
				finish();
			}
		});
	}
	
	/**  加载更多时调用的方法 */
	private void getUserList() {
		
		mOldOffset = mOffset;
		// The offset advances before the request: with mLimit 10, the first load-more after a
		// search asks for offset 10, the next for 20.
		mOffset = mOffset+mLimit;
		nRequestId = RequestBeanChat.doGetSearchFriend("",mSearchKey,mOffset, mLimit, true, new ResponseCallBack() {
			
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						List<UserInfo> new_list = DataParseChat.getSearchFriend(responseInfo.getResult());
						if(new_list != null && new_list.size()> 0){
							//删除自己
							int size = new_list.size();
							// At most one entry, the current user, is removed; size keeps the
							// count from before removal, so a page of 10 that held the user still
							// counts as full and keeps load-more on.
							for(int i=0;i<size;i++){
								UserInfo mUserInfo = new_list.get(i);
								if(mUserInfo.getUserId()==(CurrentUserInfo.getInstance().getUserInfo().getUserId())){
									new_list.remove(i);
									break;
								}
							}
							lists.addAll(new_list);
							//如果数量为mLimit则可加载更多
							if(size == mLimit){
								// Passing true keeps load-more available; a page shorter than
								// mLimit turns it off.
								mSearchListView.stopLoadMore(true,"");
							}else{
								mSearchListView.stopLoadMore(false,"");
							}
							mAdapter.notifyDataSetChanged();
						}else{
							//没有新数据设为false
							mSearchListView.stopLoadMore(false,"");
						}
					}
				});
				
			}

			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Rolls back the advance so the next load-more asks for the same offset
						// again, and the footer shows retry text.
						mOffset = mOldOffset;
						mSearchListView.stopLoadMore(true, "加载失败,点击重试");
						// Status 310000 opens the no-network dialog; any other failure shows a
						// short toast.
						if(responseInfo.getStatus() == 310000){
							UtilDialog.showNoNetWorkDialog(AddFriendActivity.this);
						}else{
							Toast.makeText(
									getApplicationContext(), "网络不给力耶", 0).show();
						}
					}
				});
			}

			@Override
			public void onCanceled(int nTaskId) {
				
			}
		});
	}

	
	/**搜索结果列表数据及显示*/
	private void initControlData() {
		mSearchListView.setFootShow(true);
		int size = lists.size();
		// Same self-removal as in getUserList; size is read before removal, so the load-more
		// choice below uses the page count as returned.
		for(int i=0;i<size;i++){
			UserInfo mUserInfo = lists.get(i);
			if(mUserInfo.getUserId() == (CurrentUserInfo.getInstance().getUserInfo().getUserId())){
				lists.remove(i);
				break;
			}
		}
		mAdapter = new AddFriendAdapter(mContext,lists);
		//列表是否可加载更多的控制
		if(size != mLimit){
			mSearchListView.stopLoadMore(false,"");
		}else{
			mSearchListView.stopLoadMore(true,"");
		}
		//listview填充数据
		mSearchListView.setAdapter(mAdapter);
	}

	/**  监听事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.bt_search://搜索
				// All spaces are removed, so a key made only of spaces counts as empty; otherwise
				// the key goes through UtilComm.changeCharater before searching.
				String mSearchBtText = mSearchEditText.getText().toString().replace(" ", "");
				try {
					if(mSearchBtText.length()>0){
						getFriendList(UtilComm.changeCharater(mSearchBtText));
					}else{
						UtilComm.showToast(mContext, "关键字不能为空", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/** 按关键字搜索好友 */
	private void getFriendList(String key) {
		mOffset = 0;//重新搜索，偏移量为0
		mSearchKey = key;
		mProgoressDialog = new CustomProgressdialog(mContext, "提交中,请稍等", true, true, true);
		// Dismissing the dialog, by the user or on completion, cancels whatever request id
		// nRequestId holds at that moment.
		mProgoressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanChat.doGetSearchFriend(mIdxf,key,mOffset,mLimit, true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgoressDialog.dismiss();
						// The old list is emptied and the old adapter refreshed before lists is
						// replaced by the parsed page, so nothing stale stays on screen while
						// initControlData builds the new adapter.
						lists.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						lists = DataParseChat.getSearchFriend(responseInfo.getResult());
						mLoadFailLayout.setVisibility(View.GONE);//失败Layout
						// A null or empty result skips initControlData and shows a no-match toast
						// quoting the typed text.
						if (null != lists && lists.size() > 0){
							initControlData();
						} else {
							UtilComm.showToast(mContext, "没有叫“"+mSearchEditText.getText().toString()+"”的小伙伴耶，换个关键字试试吧", false);
						}
					}
				});
			}

			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgoressDialog.dismiss();
						if(responseInfo.getStatus() == 310000){
							UtilDialog.showNoNetWorkDialog(AddFriendActivity.this);
						}else{
							// Only non-310000 failures show the fail layout; a later successful
							// search hides it again.
							mLoadFailLayout.setVisibility(View.VISIBLE);//失败Layout
						}
					}
				});
			}

			@Override
			public void onCanceled(int nTaskId) {
				
			}
		});
	}

	
}
