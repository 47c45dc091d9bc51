/*
 * Shows one paged feed of moods, chosen by the integer type passed to newInstance: 1 is all moods,
 * 2 the hot list, 3 friends' moods, and any other value the user's own. Views are bound in
 * onViewCreated and the first load starts in onActivityCreated; pull-to-refresh, load-more, the
 * reload button and broadcasts all call the same three request methods. Each request callback
 * stores the parsed page in listenList, moves the paging cursor, and posts a message number to
 * handler, which is the only code that switches layouts or touches the adapter. listenInfoList
 * backs the adapter: head loads replace its contents, foot loads append to it, and the broadcast
 * receiver edits counts inside it in place.
 */
package com.pellerex.homi.view.mood;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseMood;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.ListenMindInfo;
import com.pellerex.homi.model.mood.ListenMindList;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.custom.ScollListView;

import java.util.ArrayList;
import java.util.List;

public class ListenMindFragment extends Fragment implements View.OnClickListener {

	/**
	 * Stores index under the POSITION key so onCreate can read it back into mType; for example
	 * newInstance(2) yields the hot feed.
	 */
	static ListenMindFragment newInstance(int index) {
		ListenMindFragment newFragment = new ListenMindFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(POSITION, index);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	private static final String POSITION = "Type";
	/**
	 * Indexes 0 and 3 share one path and are told apart only by the type string "All" or "SELF"
	 * that getListenMindUser sends with the request.
	 */
	private static final String[] URL_ARRAY = { "/mood/ground.json",// 全部
			"/mood/pop.json",// 热门
			"/mood/moodOfFriend.json",// 好友
			"/mood/ground.json"// 我的圈子
	};
	private static final int PROMPT = 0;
	// 第一次加载数据失败
	private static final int FIRST_LOAD_FAIL = 1;
	// 第一次加载数据成功但是返回的数据为0条
	private static final int FIRST_HEAD_SUCCESS_NO_DATA = 6;
	private static final int NO_FIRST_LOAD_FAIL = 2;
	private static final int NO_RESULT = 3;
	/**
	 * The request callbacks post the literal numbers 4, 5 and 6 rather than these names, so
	 * renumbering these constants would break the match in handler.
	 */
	private static final int HEAD_REFRESH_SUCCESS = 4;
	private static final int FOOT_REFRESH_SUCCESS = 5;

	private DisplayMetrics dm; // 存储屏幕参数
	private View mIntrouseLayout;
	private View mIntrouseLayout1;

	@SuppressWarnings("rawtypes")
	private ListenMindAdapter listenMindListAdapter;
	private List<ListenMindInfo> listenInfoList = new ArrayList<ListenMindInfo>();
	private ScollListView mListView;
	/**
	 * Paging cursor for the all, self and friend feeds: the moodId of the last item in the latest
	 * page, reset to 0 when a page comes back empty.
	 */
	private int MoodId = 0;
	/**
	 * Paging cursor for the hot feed, taken from the first item's getOffset value instead of a
	 * mood id.
	 */
	private int offset = 0;
	private ListenMindList listenList;
	/**
	 * Page size sent as the limit; a page of exactly this many items keeps load-more enabled,
	 * while a shorter page turns it off.
	 */
	private int countItems = 20;
	private int SCREEN_W;
	/**
	 * Stays 0 when no arguments were set, which falls through to the else branches and selects the
	 * user's own feed.
	 */
	private int mType;
	private SharedPreferencesHelper helper;
	// 加载数据的控件
	private LinearLayout mLoadingLayout;
	private ImageView mLoadAnimationImageView;
	private Button mReloadBtn;
	private LinearLayout LoadFailLayout;
	private LinearLayout mNoResultLayout;
	private AnimationDrawable mAnimationDrawable;
	private ReFreshDataReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			mType = mBundle.getInt(POSITION);
		}
		UtilComm.log("-----mType  =" + mType);
		// Guard so a fragment instance creates and registers at most one receiver.
		if (refreshReceiver == null) {
			// 刷新广播接受者
			refreshReceiver = new ReFreshDataReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.ho.in.mi.refresh.data");
			intentFilter.addAction("com.ho.in.mi.mood.refresh.supportdata");
			UtilComm.log("-----mType  =" + mType);
			// Each fragment subscribes to its own refresh action plus the two shared count-update
			// actions, so a broadcast for one feed does not reload the others.
			if (mType == 1) {
				intentFilter
						.addAction("com.ho.in.mi.mood.refresh_all_listen_mind");
			} else if (mType == 2) {
				intentFilter
						.addAction("com.ho.in.mi.mood.refresh_hot_listen_mind");
			} else if (mType == 3) {
				intentFilter
						.addAction("com.ho.in.mi.mood.refresh_myfriend_listen_mind");
			} else {
				intentFilter
						.addAction("com.ho.in.mi.mood.refresh_myself_listen_mind");
			}
			// With a broadcast permission, only senders holding ConstantsApp.BROADCAST_PERMISSION
			// reach this receiver; the null scheduler runs onReceive on the main thread.
			getActivity().registerReceiver(refreshReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listen_mind_square_list_layout,
				container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; it uses the same activity the receiver was
		// registered on.
		getActivity().unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData touches the views found in initViwe; the support Fragment calls onViewCreated
		// before onActivityCreated, so they are bound by now.
		initData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViwe(view);
	}

	private void initViwe(View view) {
		mListView = (ScollListView) view
				.findViewById(R.id.listen_mind_list_view);
		mReloadBtn = (Button) view.findViewById(R.id.reload);
		LoadFailLayout = (LinearLayout) view
				.findViewById(R.id.listen_mind_load_fail);
		mNoResultLayout = (LinearLayout) view
				.findViewById(R.id.no_data_layout);
		mLoadingLayout = (LinearLayout) view
				.findViewById(R.id.loading_layout);
		mLoadAnimationImageView = (ImageView) view
				.findViewById(R.id.load);
		// The load image's background must be an AnimationDrawable, otherwise this cast throws.
		mAnimationDrawable = (AnimationDrawable) mLoadAnimationImageView.getBackground();
		// Starting is posted to the view's queue so it runs once the view is attached, since an
		// AnimationDrawable started earlier may not play.
		mLoadAnimationImageView.post(new Runnable() {
	        public void run() {
	        	mAnimationDrawable.start();
	        }
		});
		setListener();
	}

	private void setListener() {
		// Pull-to-refresh passes true for both flags: the cursor is sent as 0, the result replaces
		// the list, and a failure shows the full failure layout.
		mListView
				.setonRefreshListener(new ScollListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (mType == 1) {
							getListenMindUser(URL_ARRAY[0], countItems, true,
									true, "All");
						} else if (mType == 2) {
							getListenMindUserByHot(URL_ARRAY[1], countItems,
									true, true);
						} else if (mType == 3) {
							getListenMindUserByFriend(URL_ARRAY[2], countItems,
									true, true);
						} else {
							getListenMindUser(URL_ARRAY[3], countItems, true, true, "SELF");
						}

					}
				});

		// Load-more passes false for both flags, so the request continues from the stored cursor,
		// results are appended, and a failure only shows a toast.
		mListView.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {
			@Override
			public void onLoading() {
				if (mType == 1) {
					getListenMindUser(URL_ARRAY[0], countItems, false, false,
							"All");
				} else if (mType == 2) {
					getListenMindUserByHot(URL_ARRAY[1], countItems, false,
							false);
				} else if (mType == 3) {
					getListenMindUserByFriend(URL_ARRAY[2], countItems, false,
							false);
				} else {
					getListenMindUser(URL_ARRAY[3], countItems, false, false, "SELF");
				}
			}
		});

		// Restores the loading state before retrying, because FIRST_LOAD_FAIL left only the
		// failure layout visible.
		mReloadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLoadingLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				LoadFailLayout.setVisibility(View.GONE);
				mAnimationDrawable.start();
				if (mType == 1) {
					getListenMindUser(URL_ARRAY[0], countItems, true, true,
							"All");
				} else if (mType == 2) {
					getListenMindUserByHot(URL_ARRAY[1], countItems, true, true);
				} else if (mType == 3) {
					getListenMindUserByFriend(URL_ARRAY[2], countItems, true,
							true);
				} else {
					getListenMindUser(URL_ARRAY[3], countItems, true, true, "SELF");
				}
			}
		});
	}

	/**
	 * First load: the spinner stays visible until handler receives a success, failure or no-data
	 * message.
	 */
	private void initData() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		if (mType == 1) {
			getListenMindUser(URL_ARRAY[0], countItems, true, true, "All");
		} else if (mType == 2) {
			getListenMindUserByHot(URL_ARRAY[1], countItems, true, true);
		} else if (mType == 3) {
			getListenMindUserByFriend(URL_ARRAY[2], countItems, true, true);
		} else {
			getListenMindUser(URL_ARRAY[3], countItems, true, true, "SELF");
		}
	}

	/**
	 * HeadorFoot true sends cursor 0 to fetch the newest page; false sends MoodId to fetch the
	 * page after the last item shown.
	 */
	@SuppressWarnings("unchecked")
	private void getListenMindUser(String url, int limit,
			final boolean bIsFirstTime, final boolean HeadorFoot, String type) {
		RequestBeanTopic.doGetListenMood(url,
				HeadorFoot ? 0 : MoodId, limit, type, true,
				new ResponseCallBack() {
					public void onSuccess(int nTaskId, ResponseInfo responseInfo,
							Object objExtra) {
						// Only status 200001 is parsed; any other status posts no message, so the
						// loading or refreshing indicator stays as it is.
						if (responseInfo.getStatus() == 200001) {
							listenList = DataParseMood.parseListenMindList(responseInfo
									.getResult());
							if (listenList.getlistenMindList().size() == 0) {
								MoodId = 0;
							} else {
								// For example, a page whose ids run 90 down to 71 leaves MoodId at
								// 71, and the next load-more sends 71.
								MoodId = listenList
										.getlistenMindList()
										.get(listenList
												.getlistenMindList().size() - 1)
										.getMoodId();
							}
							// On a first-time load HeadorFoot is not consulted: an empty page
							// posts 6, which shows the no-data layout, and a non-empty one posts
							// 4, the head success.
							if (bIsFirstTime) {
								if (listenList.getlistenMindList().size() == 0) {
									handler.sendEmptyMessage(6);
								} else {
									handler.sendEmptyMessage(4);
								}
							} else {
								if (listenList != null) {
									// 区分下拉刷新和上拉加载更多
									if (HeadorFoot) {
										handler.sendEmptyMessage(4);
									} else {
										handler.sendEmptyMessage(5);
									}
								}
							}
						}
					}

					public void onFailed(int nTaskId, ResponseInfo responseInfo,
							Object objExtra) {
						// A first-time failure shows the failure layout with its reload button;
						// later failures reset the list indicators and show a toast instead.
						if (bIsFirstTime) {
							handler.sendEmptyMessage(FIRST_LOAD_FAIL);
						} else {
							handler.sendEmptyMessage(NO_FIRST_LOAD_FAIL);
						}
					}

					@Override
					public void onCanceled(int nTaskId) {

					}

				});
	}

	// 好友
	@SuppressWarnings("unchecked")
	private void getListenMindUserByFriend(String url, int limit,
			final boolean bIsFirstTime, final boolean HeadorFoot) {
		// Unlike the all/self request, success always posts 4 or 5 by HeadorFoot, so an empty
		// first page goes through the head-success path and its footer text rather than the
		// no-data layout.
		RequestBeanTopic.doGetListenMoodByFriend(url, HeadorFoot ? 0 : MoodId,
				limit, true, new ResponseCallBack() {
					public void onSuccess(int nTaskId, ResponseInfo responseInfo,
							Object objExtra) {
						if (responseInfo.getStatus() == 200001) {
							listenList = DataParseMood.parseListenMindList(responseInfo
									.getResult());
							if (listenList.getlistenMindList().size() == 0) {
								MoodId = 0;
							} else {
								MoodId = listenList.getlistenMindList()
										.get(listenList.getlistenMindList().size() - 1)
										.getMoodId();
							}
							if (listenList != null) {
								if (HeadorFoot) {
									handler.sendEmptyMessage(4);
								} else {
									handler.sendEmptyMessage(5);
								}
							}
						}
					}

					public void onFailed(int nTaskId, ResponseInfo responseInfo,
							Object objExtra) {
						if (bIsFirstTime) {
							handler.sendEmptyMessage(FIRST_LOAD_FAIL);
						} else {
							handler.sendEmptyMessage(NO_FIRST_LOAD_FAIL);
						}
					}

					@Override
					public void onCanceled(int nTaskId) {

					}

				});
	}

	// 热门
	@SuppressWarnings("unchecked")
	private void getListenMindUserByHot(String url, int limit,
			final boolean bIsFirstTime, final boolean HeadorFoot) {
		// The hot feed pages by offset instead of MoodId; HeadorFoot true still sends 0.
		RequestBeanTopic.doGetListenMoodByHot(url, HeadorFoot ? 0 : offset,
				limit, true, new ResponseCallBack() {
					public void onSuccess(int nTaskId, ResponseInfo responseInfo,
							Object objExtra) {
						if (responseInfo.getStatus() == 200001) {
							listenList = DataParseMood
									.parseHotListenMindList(responseInfo
											.getResult());
							if (listenList.getlistenMindList().size() == 0) {
								offset = 0;
							} else {
								// The cursor comes from the first item of the page, so every
								// item's offset field is not consulted, only index 0.
								offset = listenList
										.getlistenMindList()
										.get(0).getOffset();
							}
							if (listenList != null) {
								if (HeadorFoot) {
									handler.sendEmptyMessage(4);
								} else {
									handler.sendEmptyMessage(5);
								}
							}
						}
					}

					public void onFailed(int nTaskId, ResponseInfo responseInfo,
							Object objExtra) {
						if (bIsFirstTime) {
							handler.sendEmptyMessage(FIRST_LOAD_FAIL);
						} else {
							handler.sendEmptyMessage(NO_FIRST_LOAD_FAIL);
						}
					}

					@Override
					public void onCanceled(int nTaskId) {

					}

				});
	}

	/**
	 * All view changes happen here; the callbacks only post message numbers.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case FIRST_LOAD_FAIL:
					mLoadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					LoadFailLayout.setVisibility(View.VISIBLE);
					break;
				case NO_FIRST_LOAD_FAIL:
					// Both indicators are reset because this code is shared by refresh and
					// load-more failures and does not know which one started the request.
					mListView.stopLoadMore(true, "点击查看更多");
					mListView.onRefreshComplete("刷新失败");
					UtilComm.showToast(getActivity(), "网络出现异常！请重试", false);
					break;
				case HEAD_REFRESH_SUCCESS:
					mListView.setVisibility(View.VISIBLE);
					mLoadingLayout.setVisibility(View.GONE);
					LoadFailLayout.setVisibility(View.GONE);
					mAnimationDrawable.stop();
					mListView.onRefreshComplete("刷新成功");
					// Example: 20 items keeps load-more on; 13 items stops it with empty text; 0
					// items stops it with the "no moods lately" message.
					if (listenList.getlistenMindList().size() != countItems) {
						if (listenList.getlistenMindList().size() == 0) {
							mListView.stopLoadMore(false, "该分类下最近没有心事哦");
						} else {
							mListView.stopLoadMore(false, "");
						}
					} else {
						mListView.stopLoadMore(true, "");
					}
					// Each head load clears the backing list and builds a new adapter over it,
					// passing handler in as well.
					listenInfoList.clear();
					listenInfoList.addAll(listenList.getlistenMindList());
					listenMindListAdapter = new ListenMindAdapter(
							getActivity(), 0, listenInfoList, handler);
					mListView.setAdapter(listenMindListAdapter);
					listenMindListAdapter.notifyDataSetChanged();
					break;
				case FOOT_REFRESH_SUCCESS:
					// Appends the page to the list already held by the adapter, so this assumes a
					// head load has created listenMindListAdapter.
					listenInfoList.addAll(listenList.getlistenMindList());
					if (listenList.getlistenMindList().size() != countItems) {
						mListView.stopLoadMore(false, "");
					} else {
						mListView.stopLoadMore(true, "");
					}
					listenMindListAdapter.notifyDataSetChanged();
					break;
				case NO_RESULT:
					listenMindListAdapter.notifyDataSetChanged();
					break;
				case FIRST_HEAD_SUCCESS_NO_DATA:
					mLoadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mNoResultLayout.setVisibility(View.VISIBLE);
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listen_mind_introduce:
			if (mIntrouseLayout.getVisibility() == View.VISIBLE) {
				mIntrouseLayout.setVisibility(View.GONE);
				mIntrouseLayout1.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.listen_mind_introduce1:
			if (mIntrouseLayout1.getVisibility() == View.VISIBLE) {
				mIntrouseLayout.setVisibility(View.GONE);
				mIntrouseLayout1.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * Keeps counts in the shown list in step with actions taken elsewhere and reloads this feed on
	 * demand, without a new request for the count updates.
	 */
	public class ReFreshDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			UtilComm.log("-----mType  intent.getAction()=" + intent.getAction());
			// Count updates apply only when the extra "type" is 1; other types with the same
			// action are ignored.
			if (intent.getAction().equals("com.ho.in.mi.refresh.data")
					&& intent.getExtras().getInt("type") == 1) {
				long eventId = intent.getExtras().getLong("eventId");
				// Every item whose moodId matches is incremented, so duplicates of one mood in the
				// list all change.
				for (int i = 0; i < listenInfoList.size(); i++) {
					if (eventId == listenInfoList.get(i).getMoodId()) {
						listenInfoList.get(i).setNumOfComment(
								listenInfoList.get(i).getNumOfComment() + 1);
					}
				}
				if (listenMindListAdapter != null) {
					listenMindListAdapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals(
					"com.ho.in.mi.mood.refresh.supportdata")
					&& intent.getExtras().getInt("type") == 1) {
				long eventId = intent.getExtras().getLong("eventId");
				boolean isCancel = intent.getExtras().getBoolean("isRequest");
				for (int i = 0; i < listenInfoList.size(); i++) {
					if (eventId == listenInfoList.get(i).getMoodId()) {
						// isRequest true takes one away, floored at zero, so 3 becomes 2 and 0
						// stays 0; false adds one.
						if (isCancel) {
							listenInfoList
									.get(i)
									.setNumOfResponse(
											listenInfoList.get(i)
													.getNumOfResponse() == 0 ? 0
													: listenInfoList.get(i)
															.getNumOfResponse() - 1);
						} else {
							listenInfoList
									.get(i)
									.setNumOfResponse(
											listenInfoList.get(i)
													.getNumOfResponse() + 1);
						}
					}
				}
				if (listenMindListAdapter != null) {
					listenMindListAdapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals(
					"com.ho.in.mi.mood.refresh_all_listen_mind")) {
				// Shows the refresh header, then runs a head load with bIsFirstTime true, so an
				// empty result or a failure is handled like a first load.
				mListView.onRefreshing();
				getListenMindUser(URL_ARRAY[0], countItems, true, true, "All");
			} else if (intent.getAction().equals(
					"com.ho.in.mi.mood.refresh_hot_listen_mind")) {
				mListView.onRefreshing();
				getListenMindUserByHot(URL_ARRAY[1], countItems, true, true);
			} else if (intent.getAction().equals(
					"com.ho.in.mi.mood.refresh_myfriend_listen_mind")) {
				mListView.onRefreshing();
				getListenMindUserByFriend(URL_ARRAY[2], countItems, true, true);
			} else if (intent.getAction().equals(
					"com.ho.in.mi.mood.refresh_myself_listen_mind")) {
				mListView.onRefreshing();
				getListenMindUser(URL_ARRAY[3], countItems, true, true, "SELF");
			}
		}
	}
}
