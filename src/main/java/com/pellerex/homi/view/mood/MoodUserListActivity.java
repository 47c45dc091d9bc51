/*
 * Shows a paged list of users in one of two modes: a matching mode (isGoSee true, fetched by
 * getDataByMacthMood) and a browsing mode (fetched by getDataByMood). On creation it fills the
 * list from two local caches and goes to the network only when both are empty. Pull-to-refresh,
 * load-more, the gender dialog and the retry button all call the current mode's fetch with a head
 * or foot flag. The fetches share userInfoList (the adapter's backing list), the static
 * moodSamoffset page counter, one cursor per mode and the ismyLoad gate. Matching results travel
 * through the handler; browsing results are applied directly on the UI thread.
 */
package com.pellerex.homi.view.mood;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ActivityManager;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.MacthMoodInfoDao;
import com.pellerex.homi.common.db.MoodLookInfoDao;
import com.pellerex.homi.common.db.UpdataTimeInfoDao;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseMood;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.mood.MoodUserList;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.HelpActivity;
import com.pellerex.homi.view.WebViewActivity;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.dialog.DialogItem;
import com.pellerex.homi.view.world.OpinionActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MoodUserListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Gender filter values, kept in Gender and passed unchanged to both request calls; the dialog
	 * in selectUserType picks one of them.
	 */
	private final static int ALL_USER = 0;
	private final static int MAEL_USER = 1;
	private final static int FEMAEL_USER = 2;

	/**
	 * Last parsed response page. Each success callback overwrites it before reading it.
	 */
	MoodUserList userList;
	private RefreshData refreshData;
	private ScollListView mListview;
	private MoodUserListAdapter moodUserListAdapter;
	/**
	 * Static so the static getScreenWidth can reach resources; it is set in onCreate, so that
	 * method must not be called before an instance is created.
	 */
	private static Context mContext;
	private TextView mNoContentTextView;
	private TextView mMoodUpdatedTextView;

	private RelativeLayout mLoadingLayout;
	private RelativeLayout mNoDataLayout;
	private Button mShowOtherButton;
	private List<UserInfo> userInfoList = new ArrayList<UserInfo>();
	private LinearLayout select;
	private LinearLayout release;
	private static boolean isGoSee; // 是否处于同频用户列表模式
	/**
	 * False while a head refresh started from the UI is in flight and set back to true by
	 * RefreshRun; the refresh button in onClick does nothing while it is false.
	 */
	public static boolean ismyLoad = true; // 是否可以刷新
	private int Gender;
	/**
	 * Page counter shared by both modes: a head success resets it to 1 and each non-empty foot
	 * page adds 1, so a load-more asks for offset PageCount times this value (0 is treated as 1).
	 */
	public static int moodSamoffset;
	private ProgressBar pb;
	SharedPreferencesHelper helper;
	private ArrayList<UserInfo> SameUserInfos = new ArrayList<UserInfo>();
	private ArrayList<UserInfo> LookUserInfos = new ArrayList<UserInfo>();

	/**
	 * Paging cursor for matching mode, taken from the first listed user's point-in-time on each
	 * successful page; pointInTime plays the same role for browsing mode.
	 */
	private String idxf = "0";
	private String pointInTime = "";
	private int PageCount = 20;
	/**
	 * Stays true only if both cache reads in initDataBases come back empty, which is what triggers
	 * the first network fetch.
	 */
	private boolean isCache = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_user_layout);
		mContext = this;
		helper = SharedPreferencesHelper.getInstance(mContext);
		refreshData = new RefreshData();
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction("com.ho.in.mi.refresh.mood");
		// Registered with the app's broadcast permission, so only senders holding it reach
		// RefreshData; onDestroy must unregister it.
		registerReceiver(refreshData, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
		isGoSee = true;
		initControl();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver in onCreate; leaving it out would leak the receiver
		// after the activity is gone.
		unregisterReceiver(refreshData);
		ActivityManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public static int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	/**
	 * @Description: 初始化控件
	 */
	private void initControl() {
		select = (LinearLayout) findViewById(R.id.mood_same_select_bg);
		release = (LinearLayout) findViewById(R.id.mood_user_release_all_bg);
		pb = (ProgressBar) findViewById(R.id.mood_user_layout_progressBar);
		select.setOnClickListener(this);
		release.setOnClickListener(this);

		mNoContentTextView = (TextView) findViewById(R.id.no_user_message);
		mLoadingLayout = (RelativeLayout) findViewById(R.id.mood_user_reloading);
		mNoDataLayout = (RelativeLayout) findViewById(R.id.head_first_loading);
		mMoodUpdatedTextView = (TextView) findViewById(R.id.mood_refresh_updated);
		mListview = (ScollListView) findViewById(R.id.mood_user_layout_listview);

		// The list's loading caption; the ScollListView reads this public field directly.
		mListview.loadingStr = "努力寻找中";
		
		initDataBases();
		mListview.setonRefreshListener(new ScollListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh and load-more follow whichever mode isGoSee currently records, so
				// switching modes also switches what later pages are appended.
				if (isGoSee) {
					getDataByMacthMood(Gender, true, false);
				} else {
					getDataByMood(Gender, true, false);
				}
			}
		});
		
		mListview.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {
			@Override
			public void onLoading() {
				if (isGoSee) {
					getDataByMacthMood(Gender, false, false);
				} else {
					getDataByMood(Gender, false, false);
				}
			}
		});
		
		mShowOtherButton = (Button) findViewById(R.id.mood_layout_button_see);
		mShowOtherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListview.setFootShow(false);
				mLoadingLayout.setVisibility(View.GONE);
				mListview.setVisibility(View.VISIBLE);
				mListview.setEnabled(true) ;
				ismyLoad = false;

				// With an empty list there is nothing to pull down, so the empty-state header with
				// the current time is shown instead of the list's own refreshing animation.
				if(mListview.getCount() ==0){	
					mNoDataLayout.setVisibility(View.VISIBLE);
					mMoodUpdatedTextView.setText(ConstantsDate.DF_NORMAL.format(new Date()));
				}else{
					mListview.onRefreshing();
				}

				// The button label selects the mode. It reads "先去看看" only after an empty first
				// matching result, and then the click switches to browsing mode. Any other label,
				// such as the retry text set on failure, re-runs the matching fetch.
				if (!mShowOtherButton.getText().toString().equals("先去看看")) {
					isGoSee = true;
					getDataByMacthMood(Gender, true, true);
				} else {
					isGoSee = false;
					getDataByMood(Gender, true, true);
				}
			}
		});

	}
	
	private void initDataBases(){
		mLoadingLayout.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
		
		// 同频看过的人
		SameUserInfos = MacthMoodInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), 0, PageCount);
		// The matching DAO is closed right after its single read.
		MacthMoodInfoDao.getInstance().closeDatabases();
		
		if (SameUserInfos != null && SameUserInfos.size() > 0){
			userInfoList.clear();
			isCache = false;
			isGoSee = true;
			userInfoList.addAll(SameUserInfos);
			if(userInfoList.size() != PageCount){
				mListview.stopLoadMore(false, "当前共有"+ userInfoList.size() + "个人可能会是你的知音哦");
			}else{
				mListview.stopLoadMore(true,"");
			}
			moodUserListAdapter = new MoodUserListAdapter(mContext, 0, userInfoList, handler,false);

			mListview.setAdapter(moodUserListAdapter);
			moodUserListAdapter.notifyDataSetChanged();
		}
		
		// 浏览缓存
		LookUserInfos = MoodLookInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), 0, PageCount);

		// The browsing cache is read second, so when both caches hold users the browsing list
		// replaces the matching list and isGoSee ends up false.
		if (LookUserInfos != null && LookUserInfos.size() > 0){
			userInfoList.clear();
			isCache = false;
			isGoSee = false;
			userInfoList.addAll(LookUserInfos);
			// A full page of exactly PageCount users is the only case that passes true to
			// stopLoadMore; for example, 7 cached users give false and the caption
			// "当前共有7个人可能会是你的知音哦".
			if(userInfoList.size() != PageCount){
				mListview.stopLoadMore(false, "当前共有"+ userInfoList.size() + "个人可能会是你的知音哦");
			}
			else{
				mListview.stopLoadMore(true,"");
			}
			moodUserListAdapter = new MoodUserListAdapter(mContext, 0, userInfoList, handler,true);

			mListview.setAdapter(moodUserListAdapter);
			moodUserListAdapter.notifyDataSetChanged();
		}

		if (isCache) { // 没有缓存
			ismyLoad = false;
			if (mListview.getCount() > 0){
				mListview.onRefreshing();
			}else{
				mNoDataLayout.setVisibility(View.VISIBLE);
				mMoodUpdatedTextView.setText(ConstantsDate.DF_NORMAL.format(new Date()));
			}
			
			// With no cache at all, the first load is always a matching-mode head fetch with
			// Gofirst true, so an empty answer shows the "先去看看" panel.
			getDataByMacthMood(Gender, true, true);
		}
	}

	/**
	 * @Description: 普通刷新操作
	 * @param isFaile
	 */
	private void RefreshRun(boolean isFaile) {

		ismyLoad = true;
		// Records the current time for the signed-in user under type "2" on every completed
		// refresh, whether it succeeded or failed.
		UpdataTimeInfoDao.getInstance().save(CurrentUserInfo.userInfo.getUserId(), ConstantsDate.DF_NORMAL.format(new Date()), "2");

		// The flag only chooses the completion caption: true gives the found message, false the
		// none-found message.
		if (isFaile) {
			mListview.onRefreshComplete("找到知音啦");
		} else {
			mListview.onRefreshComplete("没有找到新的知音耶");
		}
	}

	/**
	 * @Description: 用户刷新数据
	 * @param GenderType
	 *            用户性别类型 0全部，1男，2女
	 * @param HeadorFoot
	 *            是不是头部刷新数据 true 头部刷新，false尾部刷新
	 */
	private void getDataByMood(final int GenderType, final boolean HeadorFoot, final boolean Gofirst) {
		// A head request sends an empty cursor and offset 0. A foot request sends pointInTime and
		// PageCount times the counter: after a head refresh the counter is 1, so the first
		// load-more asks for offset 20, the counter becomes 2, and the next asks for 40.
		RequestBeanUser.doGetSamUserByAllUser(
				HeadorFoot ? "" : pointInTime,
				HeadorFoot ? 0 : PageCount * ((moodSamoffset==0 ? 1 : moodSamoffset)),
				PageCount,
				GenderType,
				HeadorFoot,
				true,
				
				new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mListview.setFootShow(true);
								userList = DataParseMood.parseMoodSameNowUserList(responseInfo.getResult(),HeadorFoot);
								// Any successful browsing response puts the activity in browsing
								// mode, including an empty one.
								isGoSee = false;
								if (HeadorFoot) {
									if (userList.getUserInfoList().size() > 0) {
										moodSamoffset = 1 ;
										userInfoList.clear();
										// The cursor is taken from the first user of the fresh
										// page before that page becomes the backing list.
										pointInTime = userList.getUserInfoList().get(0).getPointInTime();									
										userInfoList.addAll(userList.getUserInfoList());
										ismyLoad = true;

										// A new adapter is built for every head refresh; its last
										// argument is true in browsing mode and false in matching
										// mode.
										moodUserListAdapter = new MoodUserListAdapter(mContext, 0, userInfoList, handler, true);
										
										if(userList.getUserInfoList().size() != PageCount){
											mListview.stopLoadMore(false, "");
										}
										else{
											mListview.stopLoadMore(true,"");
										}
										mListview.setAdapter(moodUserListAdapter);
										moodUserListAdapter.notifyDataSetChanged();
										mNoDataLayout.setVisibility(View.GONE);
										RefreshRun(true);										
									} else {
										UtilComm.showToast(mContext, "没有这个分类的人哦！", false);
										moodSamoffset = 1;
										RefreshRun(true);
									}

								} else {
									if (userList.getUserInfoList().size() > 0) {
										// The cursor is read from the first entry already in the
										// list before the new page is appended.
										pointInTime = userInfoList.get(0).getPointInTime();
										userInfoList.addAll(userList.getUserInfoList());
										moodSamoffset += 1;
										if(userList.getUserInfoList().size() != PageCount){
											mListview.stopLoadMore(false, "");
										}
										else{
											mListview.stopLoadMore(true,"");
										}
										
									} else {
										mListview.stopLoadMore(false, "");
									}

								}
							}
						});				
					}

					@Override
					public void onFailed(int errorCode, final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mListview.setFootShow(true);
								mNoDataLayout.setVisibility(View.GONE);
								release.setVisibility(View.VISIBLE);
								pb.setVisibility(View.INVISIBLE);
								RefreshRun(false);
								
								// A failed refresh keeps any rows already shown; the retry panel
								// appears only when the list is empty.
								if (mListview.getCount() > 0){
									mListview.stopLoadMore(true,"");
								}	
								else {
									mLoadingLayout.setVisibility(View.VISIBLE);
									mShowOtherButton.setText("重新加载");
									mNoContentTextView.setText("网络不给力，点击重新加载");
								}
								
								// Status 310000 additionally raises the no-network dialog on top
								// of the retry UI.
								if (responseInfo.getStatus() == 310000) {
									UtilDialog.showNoNetWorkDialog(MoodUserListActivity.this);
								}
							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {

					}
				});
	}
	

	/**
	 * @Description: 同频互动刷新数据
	 * @param GenderType
	 *            用户性别类型 0全部，1男，2女
	 * @param HeadorFoot
	 *            是不是头部刷新数据 true 头部刷新，false尾部刷新
	 */
	private void getDataByMacthMood(final int GenderType, final boolean HeadorFoot, final boolean Gofirst) {

		RequestBeanUser.doGetMacthUserByAllUser(
				HeadorFoot ? "" : idxf,
				HeadorFoot ? 0 : PageCount * ((moodSamoffset==0 ? 1 : moodSamoffset)),
				PageCount,
				GenderType,
				HeadorFoot,
				true,
				new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
						// Parsing and list updates are handed to the handler, which was created on
						// the activity's thread, so the callback itself touches no list state.
						// HeadorFoot and Gofirst ride in the bundle and the raw result in obj.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("HeadorFoot", HeadorFoot);
						bundle.putBoolean("Gofirst", Gofirst);
						msg.setData(bundle);
						msg.obj = responseInfo.getResult() ;
						msg.what = 1;
						
						handler.sendMessage(msg);
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mListview.setFootShow(true);
							}
						});
					}
					
					@Override
					public void onFailed(int errorCode, final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mNoDataLayout.setVisibility(View.GONE);
								RefreshRun(false);
								
								release.setVisibility(View.VISIBLE);
								pb.setVisibility(View.INVISIBLE);
								
								if (mListview.getCount() > 0) {											
									UtilComm.showToast(mContext, "加载失败，请稍后重试", false);
									mListview.stopLoadMore(true,"");
								} else {
									mLoadingLayout.setVisibility(View.VISIBLE);
									mShowOtherButton.setText("重新加载");
									mNoContentTextView.setText("网络不给力，点击重新加载");
								}
								
								if (responseInfo.getStatus() == 310000){
									UtilDialog.showNoNetWorkDialog(MoodUserListActivity.this);
								}
							}
						});
					}
		
					@Override
					public void onCanceled(int nTaskId) {
		
					}
				});
	}
	
	/**
	 * what 0 fetches the next page in the current mode. what 1 applies a matching-mode response.
	 * Any exception in either is printed and the message is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					if (isGoSee) {
						getDataByMacthMood(Gender, false, false);
					} else {
						getDataByMood(Gender, false, false);
					}
					break;
				case 1:
					final boolean HeadorFoot = msg.getData().getBoolean("HeadorFoot");
					final boolean Gofirst = msg.getData().getBoolean("Gofirst");
					userList = DataParseMood.parseMacthNowUserList((String) msg.obj, HeadorFoot);
					if (HeadorFoot) {
						release.setVisibility(View.VISIBLE);
						pb.setVisibility(View.INVISIBLE);

						// A null parse result is treated the same way as an empty page.
						if (userList != null && userList.getUserInfoList().size() > 0) {
							isGoSee = true;
							moodSamoffset = 1 ;
							userInfoList.clear();
							idxf = userList.getUserInfoList().get(0).getPointInTime();

							userInfoList.addAll(userList.getUserInfoList());				
							ismyLoad = true;
							moodUserListAdapter = new MoodUserListAdapter(mContext, 0, userInfoList, handler,false);
							mListview.setAdapter(moodUserListAdapter);
							moodUserListAdapter.notifyDataSetChanged();
							
							if(userList.getUserInfoList().size() != PageCount){
								mListview.stopLoadMore(false, "当前共有"+ userInfoList.size() + "个人可能会是你的知音哦");
							}
							else{
								mListview.stopLoadMore(true,"");
							}
							mNoDataLayout.setVisibility(View.GONE);
							RefreshRun(true);

						} else {
							// Only the very first automatic fetch and the retry button pass
							// Gofirst true. They replace the list with a panel whose button leads
							// to browsing mode, and RefreshRun is not called here, so ismyLoad is
							// left as it was.
							if (Gofirst) {
								mLoadingLayout.setVisibility(View.VISIBLE);
								mNoContentTextView.setText("没有找到与你现在心情境遇相似的人哦，是不是没有更新心事或者心事描述不够详细呀？");
								mShowOtherButton.setText("先去看看");
								mListview.setVisibility(View.GONE);
								mListview.setEnabled(false) ;
								mNoDataLayout.setVisibility(View.GONE);

							}else {
								// An empty result reports success only under the all-users filter.
								// A male-only or female-only filter with no match reports that
								// none were found.
								if (Gender == ALL_USER) {
									RefreshRun(true);
								} else {
									RefreshRun(false);
								}
								moodSamoffset = 1 ;
							}	
							
						}

					} else {
						if (userList != null && userList.getUserInfoList().size() > 0) {
							isGoSee = true;
							// On a foot page the cursor comes from the current first entry, as in
							// browsing mode, and the counter advances only when the page is
							// non-empty.
							idxf = userInfoList.get(0).getPointInTime();
							userInfoList.addAll(userList.getUserInfoList());
							moodSamoffset += 1;
							if(userList.getUserInfoList().size() != PageCount){
								mListview.stopLoadMore(false, "当前共有"+ userInfoList.size() + "个人可能会是你的知音哦");
							}
							else{
								mListview.stopLoadMore(true,"");
							}
						} else {
							UtilComm.showToast(mContext, "抱歉，没有找到新的知音耶", false);
							mListview.stopLoadMore(false, "当前共有"+ userInfoList.size()+ "个人可能会是你的知音哦");
						}
					}
					break;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	
	public class RefreshData extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast only undoes the loading panel and shows the list; it starts no fetch.
			if (intent.getAction().equals("com.ho.in.mi.refresh.mood")) {
				mLoadingLayout.setVisibility(View.GONE);
				mListview.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * @Description: 按返回键监听
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean isOk ;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing this activity, and
			// the key is reported as not consumed.
			moveTaskToBack(true);
			isOk =  false ;
		} else {
			isOk =  super.onKeyDown(keyCode, event);
		}
		
		return isOk;
	}
	
	/**
	 * @Description: 选择显示用户的类型
	 */
	private void selectUserType() {

		ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();

		mItems.add(new DialogItem(R.string.all_user, R.layout.custom_bottom_dialog_normal) {

			@Override
			public void onClick() {
				loadData(ALL_USER);
			}
		});

		mItems.add(new DialogItem(R.string.male_user, R.layout.custom_bottom_dialog_normal) {

			@Override
			public void onClick() {
				loadData(MAEL_USER);
			}
		});

		mItems.add(new DialogItem(R.string.female_user, R.layout.custom_bottom_dialog_normal) {

			@Override
			public void onClick() {
				loadData(FEMAEL_USER);
			}
		});

		mItems.add(new DialogItem(R.string.cancel, R.layout.custom_bottom_dialog_cancel));
		UtilDialog.createBottomDialog(mContext, mItems, R.style.CustomDialog);
	}
	
	/**
	 * @Description: 按所选性别重新加载数据
	 */
	private void loadData(int userGender) {
		// The new filter is stored before fetching, so later refreshes and load-more keep using
		// it.
		Gender = userGender;
		ismyLoad = false;
		
		mListview.onRefreshing();
		
		if (isGoSee) {
			getDataByMacthMood(Gender, true, false);
		} else {
			getDataByMood(Gender, true, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mood_same_select_bg:
			selectUserType();
			break;
		case R.id.mood_user_release_all_bg:
			// The refresh button always starts a matching-mode head fetch, whatever mode is
			// current. The button is replaced by the progress bar until a failure callback or the
			// matching-mode handler path restores it.
			if (ismyLoad) {
				
				if(mListview.getCount() ==0){	
					mNoDataLayout.setVisibility(View.VISIBLE);
					mMoodUpdatedTextView.setText(ConstantsDate.DF_NORMAL.format(new Date()));
				}else{
					mListview.onRefreshing();
				}
				
				release.setVisibility(View.INVISIBLE);
				pb.setVisibility(View.VISIBLE);
				getDataByMacthMood(Gender, true, false);
				
			}
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item's id (0 to 3) is the value onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "关于哈米");
		menu.add(1, 1, 0, "意见反馈");
		menu.add(2, 2, 0, "用户协议");
		menu.add(3, 3, 0, "退出");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent intent = new Intent() ;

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
			// The agreement page is opened by a fresh intent carrying its address under the
			// "WebViewUrl" key, replacing the empty intent built above.
			intent = new Intent(this,WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("WebViewUrl", "http://www.company.example/protocol.html");
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case 3:
			UtilComm.exitDialog(this);
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
