/*
 * Runs a main screen that shows topic categories in a cover-flow gallery, or a paged cloud of
 * hot-topic labels in its place. onCreate registers a broadcast receiver, builds the views and may
 * show an upgrade prompt. It then starts three background threads that fetch categories, labels
 * and a matched topic, plus a scheduler that re-requests whatever is still missing. The network
 * callbacks write shared fields (TopicCategoryList, labelList, list, topicFiveCategoryInfo) and
 * either rebuild the gallery adapter or post messages to the handler, which draws the label cloud
 * or shows the empty view. Gallery item 0 is routed by the state of today's mood; the other items
 * and the buttons open topic lists or search.
 */
package com.pellerex.homi.view.mainpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ActivityManager;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.MoodContentInfoDao;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UpdateAppThread;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.TopicCategoryInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.KeywordsFlow;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.deed.DeedShareActivity;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.mood.ChooseMoodActivity;
import com.pellerex.homi.view.topic.TopicListActivity;
import com.pellerex.homi.view.topic.TopicSearchActivity;
import com.pellerex.homi.view.world.AddTopicActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements the gesture listener so that a horizontal fling pages the label cloud; touches reach
 * it through onTouchEvent and the detector built in init.
 */
public class NewMainActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * These are the message codes read by handler; FAILURE has no case there and falls into the
	 * default branch.
	 */
	private static final int SUCCESS_LOADING_END = 1;//加载成功
	private static final int FAILURE_LOADING_END = 2;//加载失败
	private static final int LOADING = 3;//加载中
	private static final int FAILURE = 4;//加载失败



	/**
	 * The ImageButtons of the four topic menus and search; onClick maps each id to a topic list or
	 * the search screen.
	 */
	private ImageButton ib_new_topic, ib_active_topic, ib_recommend_topic,
			ib_hot_topic, bt_search;
	private Button ib_add_topic, ib_add_lable;
	private GestureDetector detector;
	/**
	 * Null until GetTopicCategory succeeds; while it is null, the gallery click falls back to
	 * TopicNameList for names.
	 */
	private List<TopicCategoryInfo> TopicCategoryList;
	private GalleryAdapter adapter;
	/**
	 * Screen size in pixels, set in init and passed to every GalleryAdapter that is built.
	 */
	private int Width, Height;
	private KeywordsFlow keywordsFlow;
	private LinearLayout ll_no_data;//没有数据
	/**
	 * The full label set from the server; null after a null parse result, which the timer and the
	 * receiver treat as "fetch again".
	 */
	private List<String> labelList = new ArrayList<String>();
	/**
	 * The labels of the page now on screen, copied from labelList over the range startIndex
	 * (inclusive) to endIndex (exclusive).
	 */
	private List<String> list = new ArrayList<String>();
	private int startIndex = 0;
	private int endIndex;
	/**
	 * Page size of the label cloud; init always replaces this initial value with 16 or 20.
	 */
	private int tagCount = 12;//标签个数
	private TitleBar titleBar;
	/**
	 * Toggled by the left title button; true shows the label cloud and hides the gallery.
	 */
	private boolean isLable;
	private String TopicName;
	private CustomProgressdialog pd;
	private FancyCoverFlow fancyCoverFlow;
	/**
	 * Set by the mood broadcast and consumed, then reset, by the next onStart.
	 */
	private boolean isNew = false;
	private RefreshData refreshData;
	/**
	 * Twelve fallback category names, indexed by gallery position minus one.
	 */
	private String[] TopicNameList = { "恋爱男女", "婚姻家庭", "夫妻关系", "婆媳关系",
			"长辈代沟", "晚辈代沟", "职场烦恼","学习烦恼", "朋友关系", "事业前途", "自身烦恼", "社会现象", };
	private SharedPreferencesHelper helper;
	/**
	 * Parsed result of the matched-topic request; null until it succeeds, then read by the gallery
	 * adapter and by the item 0 click.
	 */
	private TopicCategoryInfo topicFiveCategoryInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_main_activity_layout);
		refreshData = new RefreshData();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ho.in.mi.refresh_mapping");
		intentFilter.addAction("com.ho.in.mi.refresh.mood");
		// Only senders holding ConstantsApp.BROADCAST_PERMISSION can deliver these actions, and
		// with a null scheduler handler onReceive runs on the main thread.
		registerReceiver(refreshData, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);

		// init must run before the fetch threads start, because their callbacks use
		// fancyCoverFlow, keywordsFlow, Width and Height.
		init();
		// helper has to be set here, before CheckUpgrade, which reads and writes "lastTime"
		// through it.
		helper = SharedPreferencesHelper.getInstance(NewMainActivity.this);
		CheckUpgrade();

		new GetTopicCategory().start();
		new GetTopicLabel().start();
		new GetTopicMacthCategory().start();
		// The first beat comes 2 seconds from now; after that each beat starts 30 seconds after
		// the previous one ends.
		startTimer(2);
		ActivityManager.getInstance().pushActivity(this);
		
	}

	@Override
	protected void onDestroy() {
		// The receiver and the scheduler both use this activity, so both are torn down before
		// super.onDestroy.
		unregisterReceiver(refreshData);
		shutdownTimer();
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityManager.getInstance().popActivity(this);
	}



	/**
	 * When a mood broadcast has set isNew, the rotation index is reset, the fetches restart, and
	 * the adapter is rebuilt from the fields as they are right now. The threads just started
	 * finish later, and GetTopicCategory's callback rebuilds the adapter again.
	 */
	@Override
	public void onStart() {
		UtilComm.log("是否重新发送心情藐视NewMainActivity  =" + isNew);
		if (isNew) {
			index=0;
			if (TopicCategoryList==null) {
				new GetTopicCategory().start();
				new GetTopicLabel().start();
			}
			new GetTopicMacthCategory().start();
			adapter = new GalleryAdapter(getApplicationContext(), Width,
					Height, TopicCategoryList, 0,topicFiveCategoryInfo);
			fancyCoverFlow.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			isNew = false;
		}
		super.onStart();
	}
	
	
	/**
	 * Prompts only when a user is loaded and has a non-empty upgrade source. "lastTime" holds a
	 * DF_NORMAL date string; with none stored, or with countDays from it to now at 1 or more, the
	 * stored date is replaced and the prompt is shown. For example, a value saved yesterday counts
	 * as 1 day, so the prompt shows and today's date is stored.
	 */
	public void CheckUpgrade(){
		if(CurrentUserInfo.getInstance().getUserInfo() != null && !TextUtils.isEmpty(CurrentUserInfo.getInstance().getUserInfo().getUserUpgradeSource())){
			UtilComm.log("lastTime.getUserUpgradeSource() helper= "+helper.getString("lastTime"));
			if(TextUtils.isEmpty(helper.getString("lastTime"))){
				helper.saveString("lastTime", ConstantsDate.DF_NORMAL.format(new Date()));
				//升级提示
				showUpgradeDialog();
			}else{
				if(UtilComm.countDays(helper.getString("lastTime"), ConstantsDate.DF_NORMAL.format(new Date()))>=1){
					helper.saveString("lastTime", ConstantsDate.DF_NORMAL.format(new Date()));
					//升级提示
					showUpgradeDialog();
				}
			}
			
		}
	}
	/**
	 * Reuses the mood dialog layout; the body text is the user's summarize text, and the two
	 * buttons become "update now" and "later".
	 */
	public void showUpgradeDialog() {
		final CustomDialog dialog = new CustomDialog(this);
		View view = View.inflate(this, R.layout.dialog_mood_user_layout, null);
		final TextView tv_content = (TextView) view
				.findViewById(R.id.dialog_mood_user_layout_tv_description);
		TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
		tv_title.setText("更新提示");
		tv_content.setText(CurrentUserInfo.getInstance().getUserInfo().getSummarize());
		final Button b_space = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText("立即更新");
		b_space.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isDownLoadApp keeps a second tap from starting another download thread.
				// "lastTime" is also refreshed when the prompt shows, so choosing "later"
				// keeps the prompt to once a day.
				if(!CurrentUserInfo.isDownLoadApp){
				CurrentUserInfo.isDownLoadApp=true;
				new UpdateAppThread(NewMainActivity.this, CurrentUserInfo.getInstance().getUserInfo().getUserUpgradeSource())
		    	.start();
		    	helper.saveString("lastTime", ConstantsDate.DF_NORMAL.format(new Date()));
				}
				dialog.cancel();
			}

		});

		final Button b_cancel = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setText("稍后更新");
		b_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});

		dialog.setView(view);
		dialog.show();
	}

	/**
	 * On a screen 480 px wide, tagCount becomes 16; at 720 px it becomes 20. This page size drives
	 * both the first label page and every fling.
	 */
	public void init() {
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsflow);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Width = dm.widthPixels;
		Height = dm.heightPixels;
		if (Width < 500) {
			tagCount = 16;
		} else {
			tagCount = 20;
		}
		// The activity itself is the cloud's item listener; clicked labels come into onClick as
		// TextViews.
		keywordsFlow.setOnItemClickListener(this);
		detector = new GestureDetector(this);

		ib_new_topic = (ImageButton) findViewById(R.id.ib_new);
		ib_active_topic = (ImageButton) findViewById(R.id.ib_active);
		ib_recommend_topic = (ImageButton) findViewById(R.id.ib_recommend);
		ib_hot_topic = (ImageButton) findViewById(R.id.ib_hot);
		bt_search = (ImageButton) findViewById(R.id.ib_serch);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle("现实映射", "");
		titleBar.setBtnBg(R.drawable.top_cloud_tabs, R.drawable.top_release);
		// Title bar clicks also land in onClick, as btn_top_left and btn_top_right.
		titleBar.setListener(this);

		ib_new_topic.setOnClickListener(this);
		ib_active_topic.setOnClickListener(this);
		ib_recommend_topic.setOnClickListener(this);
		ib_hot_topic.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		ll_no_data = (LinearLayout) findViewById(R.id.rl_no_data);
		initGallery();
	}

	/**
	 * When this runs from onCreate, TopicCategoryList and topicFiveCategoryInfo are still null, so
	 * the first adapter is built without server data. GetTopicCategory's callback replaces it
	 * later.
	 */
	private void initGallery() {
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.gallery_flow);
		adapter = new GalleryAdapter(this, Width, Height, TopicCategoryList, 0,topicFiveCategoryInfo);
		fancyCoverFlow.setAdapter(adapter);
		fancyCoverFlow.setUnselectedAlpha(0.6f);
		fancyCoverFlow.setUnselectedSaturation(1.0f);
		fancyCoverFlow.setSpacing(0);// 间距适配
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setUnselectedScale(0.9f);
		fancyCoverFlow.setScaleDownGravity(FancyCoverFlow.ScaleDownGravity.Bottom);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		fancyCoverFlow.setOnItemSelectedListener(this);
		fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// Debug output of the stored mood time and of characters 8 to 10 of each date,
				// which is the day of month in the "yyyy-MM-dd HH:mm:ss" layout.
				System.out.println("--------------"
						+ MoodContentInfoDao.getInstance()
								.find(CurrentUserInfo.getInstance()
										.getUserInfo().getUserId()).getMoodContentTime());
				System.out.println(ConstantsDate.DF_NORMAL.format(new Date())
						.subSequence(8, 10));
				System.out
						.println(UtilComm.formatDate(
								MoodContentInfoDao.getInstance()
										.find(CurrentUserInfo.getInstance()
												.getUserInfo().getUserId()).getMoodContentTime(),
								"yyyy-MM-dd HH:mm:ss").subSequence(8, 10));
				// Item 0 goes through four cases in order. No mood today opens ChooseMoodActivity.
				// A mood today with empty content opens DeedShareActivity. A matched topic whose
				// title is empty also opens DeedShareActivity. Anything else, including a null
				// topicFiveCategoryInfo, opens the topic list.
				if (pos == 0) {
					// The characters at offsets 0 to 10 are compared, which is the full date of a
					// "yyyy-MM-dd HH:mm:ss" string: year, month and day of month.
					if (!ConstantsDate.DF_NORMAL.format(new Date())
							.subSequence(0, 10)
							.equals(UtilComm.formatDate(
									MoodContentInfoDao.getInstance()
											.find(CurrentUserInfo.getInstance()
													.getUserInfo().getUserId()).getMoodContentTime(),
									"yyyy-MM-dd HH:mm:ss").subSequence(0, 10))) {// 假如系统当前时间跟系统心情时间不是同一天，说明今天心情未完成
						// 发送心情
						System.out.println("未发心情");
						Intent intent = new Intent();
						Bundle info = new Bundle();
						info.putBoolean("MoodByHoword", true);
						intent.putExtra(ChooseMoodActivity.class.getName(),
								info);
						intent.setClass(NewMainActivity.this,
								ChooseMoodActivity.class);
						startActivity(intent);
					} else if (UtilComm.countDays(
							UtilComm.formatDate(
									MoodContentInfoDao.getInstance()
											.find(CurrentUserInfo.getInstance()
													.getUserInfo().getUserId()).getMoodContentTime(),
									"yyyy-MM-dd HH:mm:ss"),
							ConstantsDate.DF_NORMAL.format(new Date()))== 0
							&& TextUtils.isEmpty(MoodContentInfoDao
									.getInstance()
									.find(CurrentUserInfo.getInstance()
											.getUserInfo().getUserId()).getMoodContent())) {// 发心情但没内容

						System.out.println("没填心情");
						Intent intent = new Intent();
						Bundle bundle = new Bundle();

						bundle.putString("moodName", "");

						// getLastMood must hold a decimal integer, or Integer.parseInt throws
						// NumberFormatException.
						bundle.putInt("moodId", Integer.parseInt(CurrentUserInfo
								.getInstance().getUserInfo().getLastMood()));

						bundle.putBoolean("MoodByHoword", true);
						bundle.putBoolean("isFirstLogin", false);
						bundle.putBoolean("isModify", true);// 有修改

						intent.putExtra(DeedShareActivity.class.getName(),
								bundle);

						intent.setClass(NewMainActivity.this,
								DeedShareActivity.class);
						startActivity(intent);
					}else if (topicFiveCategoryInfo!=null&&TextUtils.isEmpty(topicFiveCategoryInfo.getFiveTitle())) {
						System.out.println("没有相关话题");
						Intent intent = new Intent();
						Bundle bundle = new Bundle();

						bundle.putString("moodName", "");

						bundle.putInt("moodId", Integer.parseInt(CurrentUserInfo
								.getInstance().getUserInfo().getLastMood()));

						bundle.putBoolean("MoodByHoword", true);
						bundle.putBoolean("isFirstLogin", false);
						bundle.putBoolean("isModify", true);// 有修改

						intent.putExtra(DeedShareActivity.class.getName(),
								bundle);
						intent.setClass(NewMainActivity.this,
								DeedShareActivity.class);
						startActivity(intent);
					} else {
						System.out.println("有相关话题");
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Position 0 becomes topicType 1, and the request uses category id "7"
						// rather than the "6" used by every other item.
						bundle.putInt("topicType", pos + 1);
						bundle.putString("topicCategoryId", "7");
						bundle.putString("topicCategoryName", "现实映射");
						intent.putExtras(bundle);
						intent.setClass(NewMainActivity.this,
								TopicListActivity.class);
						startActivity(intent);
					}
					// 现实映射
				} else {
					// Other items use topicType equal to pos and category "6". For example, pos 3
					// gives TopicNameList[2] while the server list is null, and otherwise
					// TopicCategoryList.get(2).
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("topicType", pos);
					bundle.putString("topicCategoryId", "6");
					if(TopicCategoryList==null){
						bundle.putString("topicCategoryName",
								TopicNameList[pos - 1]);
					}else{
						bundle.putString("topicCategoryName",
								TopicCategoryList.get(pos - 1).getName());
					}
					
					intent.putExtras(bundle);
					intent.setClass(NewMainActivity.this,
							TopicListActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Built on the UI thread, so it dispatches on the main looper; GetTopicLabel posts to it from
	 * its network callback thread. A successful load shows the current page with go2Show(1), a
	 * failed load swaps the cloud for the empty view, and LOADING keeps its dialog in pd so later
	 * messages can dismiss it.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_LOADING_END:
				if (pd != null)
					pd.dismiss();
				keywordsFlow.removeAllViews();
				keywordsFlow.setDuration(800l);
				feedKeywordsFlow(keywordsFlow, list);
				keywordsFlow.go2Show(1);
				break;
			case FAILURE_LOADING_END:
				if (pd != null)
					pd.dismiss();
				ll_no_data.setVisibility(View.VISIBLE);
				keywordsFlow.setVisibility(View.GONE);
				break;
			case LOADING:
				pd = UtilComm.showDialog("加载中,请稍等", NewMainActivity.this, -1);
				break;
			default:
				break;
			}
		}
	};

	/** 分类话题接口 */
	public class GetTopicCategory extends Thread {
		
		@Override
		public void run() {
			RequestBeanTopic.doGetTopicCategory(true, new ResponseCallBack() {

				@Override
				public void onSuccess(int nTaskId,
						final ResponseInfo responseInfo, Object objExtra) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							TopicCategoryList = DataParseTopic
									.parseTopicCategoryInfoList(responseInfo
											.getResult());
							
							adapter = new GalleryAdapter(
									getApplicationContext(), Width, Height,
									TopicCategoryList, 0,topicFiveCategoryInfo);
							fancyCoverFlow.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							UtilComm.log("获取分类话题的标题和介绍  TopicCategoryList.size()="
									+ TopicCategoryList.get(0).getName());
						}
					});

				}

				@Override
				public void onFailed(int nTaskId,
						final ResponseInfo responseInfo, Object objExtra) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
						}
					});
				}

				@Override
				public void onCanceled(int nTaskId) {

				}

			});
		}
	}
	
	

	/** 热门标签接口 */
	public class GetTopicLabel extends Thread {

		@Override
		public void run() {
			RequestBeanTopic.doGetTopicLabel(true, new ResponseCallBack() {

				@Override
				public void onSuccess(int nTaskId,
						final ResponseInfo responseInfo, Object objExtra) {

					if (pd != null)
						pd.dismiss();
					if (labelList != null)
						labelList.clear();
					labelList = DataParseTopic.getTopicLabel(responseInfo
							.getResult());
					if (labelList != null && labelList.size() > 0) {
						if (labelList.size() >= tagCount) {
							endIndex = tagCount;
						} else {
							endIndex = labelList.size();
						}
						if (list == null)
							list = new ArrayList<String>();
						for (int i = 0; i < endIndex; i++) {
							list.add(labelList.get(i));
						}
						handler.sendEmptyMessage(SUCCESS_LOADING_END);
					} else if(labelList == null) {
						labelList = null;
						list = null;
						handler.sendEmptyMessage(FAILURE_LOADING_END);
					}
				}

				@Override
				public void onFailed(int nTaskId,
						final ResponseInfo responseInfo, Object objExtra) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (pd != null)
								pd.dismiss();
							// One specific status code opens UtilDialog's dialog; any other posts
							// FAILURE, which the handler does not act on.
							if (responseInfo.getStatus() == 310000) {
								UtilDialog.showNoNetWorkDialog(NewMainActivity.this);
							} else {
								handler.sendEmptyMessage(FAILURE);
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

	/**
	 * MAX is set to the list size and the position and size lists are emptied before feeding, so
	 * no layout data from the previous page carries over. Callers still have to call go2Show to
	 * display the result.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			List<String> arr) {
		keywordsFlow.MAX = arr.size();
		keywordsFlow.listX.clear();
		keywordsFlow.listY.clear();
		keywordsFlow.listw.clear();
		keywordsFlow.listh.clear();
		for (int i = 0; i < arr.size(); i++) {
			String tmp = arr.get(i);
			keywordsFlow.feedKeyword(tmp);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Works only while the cloud is visible and labels exist. A swipe toward the left moves to the
	 * next page: with 45 labels and 16 per page, the pages are [0,16), [16,32) and [32,45), and
	 * swiping again at endIndex 45 shows the "last page" toast. A swipe toward the right goes back
	 * one page by making the old start the new end, so [32,45) becomes [16,32). Equal x values do
	 * nothing.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (keywordsFlow.getVisibility() == View.VISIBLE) {
			if (labelList == null || labelList.size() <= 0) {
				return true;
			}
			if (e1.getX() - e2.getX() > 0) {
				// rubKeywords runs before the boundary check, so it also runs when the toast is
				// shown instead of a new page.
				keywordsFlow.rubKeywords();
				if (endIndex != labelList.size()) {
					startIndex = startIndex + tagCount;
					endIndex = endIndex + tagCount;
					list.clear();
					if (endIndex > labelList.size()) {
						// Caps the last page at the list size.
						endIndex = labelList.size();
					}
					for (int i = startIndex; i < endIndex; i++) {
						list.add(labelList.get(i));
					}
					feedKeywordsFlow(keywordsFlow, list);
					keywordsFlow.go2Show(1);
				} else {
					UtilComm.showToast(getApplicationContext(), "已经是最后一页了",
							false);
				}
			} else if (e1.getX() - e2.getX() < 0) {
				keywordsFlow.rubKeywords();
				if (startIndex != 0) {
					endIndex = startIndex;
					startIndex = startIndex - tagCount;
					list.clear();
					for (int i = startIndex; i < endIndex; i++) {
						list.add(labelList.get(i));
					}
					feedKeywordsFlow(keywordsFlow, list);
					keywordsFlow.go2Show(2);
				} else {
					UtilComm.showToast(getApplicationContext(), "已经是第一页了",
							false);
				}
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Touches that no child consumed go to the detector. Because onDown returns true, the down
	 * event is reported as handled, and onFling can then fire.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);

	}

	/**
	 * One handler for the menu buttons, the title bar and the cloud labels. A view whose id is
	 * btn_top_left or btn_top_right goes to the switch even if it is a TextView. Any other
	 * TextView is treated as a label, and its text becomes the search word.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.btn_top_left || v.getId() == R.id.btn_top_right
				|| !(v instanceof TextView)) {
			UtilComm.log("TAG", "v.getId()  =" + v.getId());
			switch (v.getId()) {
			case R.id.ib_new:

				// TopicName must be set before menuOpenTopicActivity, which reads it. The ids map
				// to category ids: new 3, active 2, hot 1, recommend 4.
				TopicName = "最新发布";
				menuOpenTopicActivity(3);
				break;
			case R.id.ib_active:

				TopicName = "最近活跃";
				menuOpenTopicActivity(2);
				break;
			case R.id.ib_hot:

				TopicName = "人气排行";
				menuOpenTopicActivity(1);
				break;
			case R.id.ib_recommend:

				TopicName = "编辑推荐";
				menuOpenTopicActivity(4);
				break;
			case R.id.ib_serch:
				intent.setClass(getApplicationContext(),
						TopicSearchActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_top_left:

				isLable = !isLable;
				UtilComm.log("标签的isLable  =" + isLable);
				// Opening the cloud with no labels yet shows the loading dialog and starts a
				// fetch; the cloud fills in once SUCCESS_LOADING_END arrives.
				if (isLable) {
					if (labelList == null) {
						handler.sendEmptyMessage(LOADING);
						new GetTopicLabel().start();
					}

					fancyCoverFlow.setVisibility(View.GONE);
					keywordsFlow.setVisibility(View.VISIBLE);
					titleBar.setBtnBg(R.drawable.top_category,
							R.drawable.top_release);
				} else {
					fancyCoverFlow.setVisibility(View.VISIBLE);
					keywordsFlow.setVisibility(View.GONE);
					titleBar.setBtnBg(R.drawable.top_cloud_tabs,
							R.drawable.top_release);
				}
				break;
			case R.id.btn_top_right:
				intent.setClass(this, AddTopicActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
		// 热门标签以TextView显示，点击后按标签搜索
		else if (v instanceof TextView) {
			String keyword = ((TextView) v).getText().toString();
			intent.putExtra("SearchWord", keyword);
			intent.setClass(getApplicationContext(), TopicSearchActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * The index is sent as a string id, so 3 becomes "3", together with the TopicName set just
	 * before the call.
	 */
	private void menuOpenTopicActivity(int index) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("topicCategoryId", index + "");
		bundle.putString("topicCategoryName", TopicName);
		intent.putExtras(bundle);
		intent.setClass(this, TopicListActivity.class);
		startActivity(intent);
	}

	/**
	 * For the back key it dismisses any loading dialog, calls UtilComm.hiadActivity and returns
	 * true. Other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pd != null)
				pd.dismiss();
			UtilComm.hiadActivity(this);
			return true;
		}
		return false;
	}

	/**
	 * Retry dialog: "retry" shows the loading dialog and restarts the label fetch, and "cancel"
	 * only closes the dialog.
	 */
	public void getDataFailure() {
		final CustomDialog dialog = new CustomDialog(this);
		View view = View.inflate(this, R.layout.dialog_mood_user_layout, null);
		final TextView tv_content = (TextView) view
				.findViewById(R.id.dialog_mood_user_layout_tv_description);
		TextView tv_title = (TextView) view
				.findViewById(R.id.dialog_mood_user_layout_tv_tip);
		tv_title.setVisibility(View.GONE);
		tv_content.setText("数据获取失败,是否重试");
		final Button b_cancel = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setVisibility(View.VISIBLE);
		b_cancel.setText("取消");
		b_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});
		final Button b_space = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText("重试");
		b_space.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				handler.sendEmptyMessage(LOADING);
				new GetTopicLabel().start();
			}

		});

		dialog.setView(view);
		dialog.show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Created by startTimer and set back to null by shutdownTimer; a non-null value means a
	 * schedule is running.
	 */
	private ScheduledExecutorService scheduler = null;
	private int nIntervalSecond = 30; // 每隔30秒钟轮询一次

	/**
	 * Any running schedule is shut down first, so only one schedule polls at a time.
	 * scheduleWithFixedDelay measures each 30-second delay from the end of one run to the start of
	 * the next. Any exception is only logged.
	 */
	private void startTimer(long initialDelay) {
		try {
			if (scheduler != null) {
				shutdownTimer();
			}

			Log.d("TAG", "启动 " + "startTimer:");
			scheduler = Executors.newScheduledThreadPool(2);
			scheduler.scheduleWithFixedDelay(new RotateBeatThread(),
					initialDelay, nIntervalSecond, TimeUnit.SECONDS);

		} catch (Exception e) {
			Log.d("TAG", "startTimer:" + e.getMessage());
		}
	}
	private void shutdownTimer() {
		try {
			if (scheduler != null) {
				Log.d("TAG", "关闭" + "startTimer:");
				// shutdownNow stops future beats and interrupts a running one; the null lets a
				// later startTimer create a fresh pool.
				scheduler.shutdownNow();
				scheduler = null;
			}
		} catch (Exception e) {
			Log.d("TAG", "shutdownTimer:" + e.getMessage());
		}
	}
	/**
	 * Static, so the value is shared by all instances. In this class it is only advanced, reset
	 * and logged.
	 */
	public static int index=0;

	/**
	 * The scheduler calls run on a pool thread; the work is posted to the UI thread so the shared
	 * fields are read where the callbacks write them. Each beat restarts the fetch for every
	 * missing piece: categories when null, the matched topic when null or titled empty, and labels
	 * when null. It then refreshes the current adapter.
	 */
	class RotateBeatThread extends Thread {
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// The value steps 1, 2, 3, 4, then 5 wraps to 0, so it cycles through five
					// values.
					index++;
					if (index > 4) {
						index = 0;
					}
					Log.d("TAG", "NewMainActivity 关闭" + "index :" + index);
					Log.d("TAG", "NewMainActivity 关闭" + "TopicCategoryList :"
							+ TopicCategoryList);
					Log.d("TAG", "NewMainActivity 关闭" + "labelList :"
							+ labelList);
					if (TopicCategoryList == null) {

						new GetTopicCategory().start();
					}
					if (topicFiveCategoryInfo==null) {
						Log.d("TAG", "NewMainActivity 匹配等于Null 关闭" + "topicFiveCategoryInfo :");
						new GetTopicMacthCategory().start();
					}else{
						Log.d("TAG", "NewMainActivity 关闭" + "topicFiveCategoryInfo :"+topicFiveCategoryInfo.getFiveTitle());
						if(TextUtils.isEmpty(topicFiveCategoryInfo.getFiveTitle())){
							new GetTopicMacthCategory().start();
						}
					}
					if (labelList == null) {

						new GetTopicLabel().start();
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/** 广播接收者：刷新热门标签，或标记心情已更新 */
	public class RefreshData extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			UtilComm.log("Mini", "NewMainActivity 刷新的广播  =" + intent.getAction());
			if (intent.getAction().equals("com.ho.in.mi.refresh_mapping")) {
				if (labelList == null) {
					new GetTopicLabel().start();
				}
			} else if (intent.getAction().equals("com.ho.in.mi.refresh.mood")) {
				
				isNew = true;
			}
		}
	}
	
	/** 匹配话题*/
	public class GetTopicMacthCategory extends Thread {

		@Override
		public void run() {
			RequestBeanTopic.doGetTopicMacthCategory("",0,5, true, new ResponseCallBack() {

				@Override
				public void onSuccess(int nTaskId,
						final ResponseInfo responseInfo, Object objExtra) {
					UtilComm.log("获取智能匹配话题  =" + responseInfo.getResult());
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							topicFiveCategoryInfo = DataParseTopic
									.parseFiveTopicCategoryInfo(responseInfo
											.getResult());
							UtilComm.log("获取匹配分类话题 topicFiveCategoryInfo="+topicFiveCategoryInfo);
						}
					});

				}

				@Override
				public void onFailed(int nTaskId,
						final ResponseInfo responseInfo, Object objExtra) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
						}
					});
				}

				@Override
				public void onCanceled(int nTaskId) {

				}

			});
		}
	}

}
