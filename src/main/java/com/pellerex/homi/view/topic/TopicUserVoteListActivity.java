/*
 * Shows the users who voted on one topic, either across all options or for one chosen option,
 * loaded page by page from the server into a scrolling list. initPage reads the topic from the
 * launching intent and starts the first load through setUiState and initUserListPage. The bottom
 * dialog built by selectUserType re-queries for one option, and each request's callback switches
 * between the loading panel, the list and a no-result or network panel on the UI thread.
 * userInfoList, offset and the adapter are shared state: a first-page result replaces the list and
 * adapter, while a later page appends to it and advances offset.
 */
package com.pellerex.homi.view.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.topic.TopicOptionUserInfoList;
import com.pellerex.homi.model.topic.TopicViewInfo;
import com.pellerex.homi.model.topic.WorldTopicInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.dialog.DialogItem;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicUserVoteListActivity extends BaseActivity {

	private LinearLayout ll_searchResult, ll_ib_back, ll_post;
	private ScollListView mListView;
	private List<UserInfo> userInfoList = new ArrayList<UserInfo>();
	private List<TopicViewInfo> topicViewInfos = new ArrayList<TopicViewInfo>();
	private TopicUserVoteAdapter mTopicUserVoteAdapter;
	/**
	 * Number of pages already loaded; a first page that has users sets it to 1, and each appended
	 * page adds one.
	 */
	public int offset = 0;
	private WorldTopicInfo TopicInfo;
	private Context mContext;
	/**
	 * Taken from the topic passed in the intent; it is sent as a string in every vote-list
	 * request.
	 */
	private long topicId;
	/**
	 * countItems is the page size sent to the server and comes from the device. limitNum is the
	 * count a returned page is compared with to decide whether more may follow. gander is sent
	 * unchanged with each request and stays 0 here.
	 */
	private int gander = 0, countItems, limitNum = 20;
	private TextView tv_no_message, VoteTopName;
	private ImageView iv_no_message;
	private ReFreshDataReceiver refreshReceiver;
	double latitude, longitude;
	private CustomProgressdialog pd;
	private RelativeLayout rl_first_nodata;
	private ImageView iv_load;
	private AnimationDrawable animationDrawable;
	private Button reloadBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and the page size are set before super.onCreate runs, so both already exist
		// when the base class does its own setup.
		setContentView(R.layout.topic_vote_list_layout);
		mContext = TopicUserVoteListActivity.this;
		countItems = UtilDevice.PageCount(mContext);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void findViews() {
		super.findViews();
		VoteTopName = (TextView) findViewById(R.id.topic_vote_list_layout_tv_username);
		ll_searchResult = (LinearLayout) findViewById(R.id.topic_vote_tip_no_result);
		ll_ib_back = (LinearLayout) findViewById(R.id.topic_vote_back_ll_bg);
		ll_post = (LinearLayout) findViewById(R.id.topic_vote_ll_sex);
		mListView = (ScollListView) findViewById(R.id.topic_vote_list_layout_gridview);
		rl_first_nodata = (RelativeLayout) findViewById(R.id.topic_vote_head_first_loading);
		iv_no_message = (ImageView) findViewById(R.id.topic_vote_no_message);
		tv_no_message = (TextView) findViewById(R.id.vote_no_result_message);
		reloadBtn = (Button) findViewById(R.id.topic_vote_b_reload);
		iv_load = (ImageView) findViewById(R.id.topic_vote_iv_load);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) iv_load.getBackground();
		// 加载进度条动画
		iv_load.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});
	}

	@Override
	protected void initPage() {
		super.initPage();
		// Any exception while reading the extras is printed and swallowed, which leaves the page
		// in its initial layout with no request sent.
		try {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle infod = intent.getExtras();
				if (infod != null) {
					// The topic arrives as a Serializable extra under "worldTopicInfo". Its id and
					// option list drive every later request and the option dialog.
					TopicInfo = (WorldTopicInfo) infod
							.getSerializable("worldTopicInfo");
					topicId = TopicInfo.getId();
					setUiState();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides from the in-memory list alone: an empty list shows the loader and fetches the first
	 * page, and a non-empty one hides the loader. On first launch the list is always empty, so a
	 * load always starts.
	 */
	private void setUiState() {
		if (userInfoList.size() < 1) {
			rl_first_nodata.setVisibility(View.VISIBLE);
			iv_load.post(new Runnable() {
				@Override
				public void run() {
					animationDrawable.start();
				}
			});
			initUserListPage();
		} else {
			rl_first_nodata.setVisibility(View.GONE);
			iv_load.post(new Runnable() {
				@Override
				public void run() {
					animationDrawable.stop();
				}
			});
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		ll_ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Reload hides the error panel and refetches the first page of all voters. Whatever option
		// filter was chosen before is dropped.
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ll_searchResult.setVisibility(View.GONE);
				rl_first_nodata.setVisibility(View.VISIBLE);
				iv_load.post(new Runnable() {
					@Override
					public void run() {
						animationDrawable.start();
					}
				});
				initUserListPage();
			}
		});

		ll_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is sized by the topic's option count, so the topic must have been
				// read in initPage before this tap.
				selectUserType(TopicInfo.getTopicOptionInfoList()
						.getTopicOptionInfoList().size());
			}
		});

		// 点击用户头像 跳转到用户主页
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Positions are shifted by one, so position 1 maps to the first user. The chosen
				// user's id, name, icon URL and gender are passed on to that user's timeline
				// screen.
				UserInfo userInfo = userInfoList.get(pos - 1);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("UserId", userInfo.getUserId());
				bundle.putString("NickName", userInfo.getNickName());
				bundle.putString("HeadPortraitUrl", userInfo.getUserIconUrl());
				bundle.putInt("Gender", userInfo.getGender());
				intent.putExtras(bundle);
				intent.setClass(mContext, TimeLineOfOthersActivity.class);
				mContext.startActivity(intent);
			}
		});

		mListView.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {

			@Override
			public void onLoading() {
			}
		});
	}

	// 选择类型
	private void selectUserType(int AnswerNum) {
		ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
		mItems.add(new DialogItem(R.string.AllVote,
				R.layout.custom_bottom_dialog_normal) {
			@Override
			public void onClick() {
				// Option id 0 requests voters across all options; getConsensusOption treats a
				// non-zero id as a filtered query.
				getConsensusOption(0, true, 0);
			}
		});
		mItems.add(new DialogItem(R.string.VoteA,
				R.layout.custom_bottom_dialog_normal) {
			@Override
			public void onClick() {
				getConsensusOption(1, true,
						TopicInfo.getTopicOptionInfoList()
								.getTopicOptionInfoList().get(0)
								.getChoiceOptionId());
			}
		});
		mItems.add(new DialogItem(R.string.VoteB,
				R.layout.custom_bottom_dialog_normal) {
			@Override
			public void onClick() {
				getConsensusOption(2, true,
						TopicInfo.getTopicOptionInfoList()
								.getTopicOptionInfoList().get(1)
								.getChoiceOptionId());
			}
		});

		if (AnswerNum == 3) {
			mItems.add(new DialogItem(R.string.VoteC,
					R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick() {
					getConsensusOption(3, true,
							TopicInfo.getTopicOptionInfoList()
									.getTopicOptionInfoList().get(2)
									.getChoiceOptionId());
				}
			});
		} else if (AnswerNum == 4) {
			mItems.add(new DialogItem(R.string.VoteC,
					R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick() {
					getConsensusOption(3, true,
							TopicInfo.getTopicOptionInfoList()
									.getTopicOptionInfoList().get(2)
									.getChoiceOptionId());
				}
			});
			mItems.add(new DialogItem(R.string.VoteD,
					R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick() {
					getConsensusOption(4, true,
							TopicInfo.getTopicOptionInfoList()
									.getTopicOptionInfoList().get(3)
									.getChoiceOptionId());
				}
			});
		} else if (AnswerNum == 5) {
			mItems.add(new DialogItem(R.string.VoteC,
					R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick() {
					getConsensusOption(3, true,
							TopicInfo.getTopicOptionInfoList()
									.getTopicOptionInfoList().get(2)
									.getChoiceOptionId());
				}
			});
			mItems.add(new DialogItem(R.string.VoteD,
					R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick() {
					getConsensusOption(4, true,
							TopicInfo.getTopicOptionInfoList()
									.getTopicOptionInfoList().get(3)
									.getChoiceOptionId());
				}
			});
			mItems.add(new DialogItem(R.string.VoteE,
					R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick() {
					getConsensusOption(5, true,
							TopicInfo.getTopicOptionInfoList()
									.getTopicOptionInfoList().get(4)
									.getChoiceOptionId());
				}
			});
		} else if (AnswerNum == 6) {
			mItems.add(new DialogItem(R.string.VoteC,
					R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick() {
					getConsensusOption(3, true,
							TopicInfo.getTopicOptionInfoList()
									.getTopicOptionInfoList().get(2)
									.getChoiceOptionId());
				}
			});
			mItems.add(new DialogItem(R.string.VoteD,
					R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick() {
					getConsensusOption(4, true,
							TopicInfo.getTopicOptionInfoList()
									.getTopicOptionInfoList().get(3)
									.getChoiceOptionId());
				}
			});
			mItems.add(new DialogItem(R.string.VoteE,
					R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick() {
					getConsensusOption(5, true,
							TopicInfo.getTopicOptionInfoList()
									.getTopicOptionInfoList().get(4)
									.getChoiceOptionId());
				}
			});
			mItems.add(new DialogItem(R.string.VoteF,
					R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick() {
					getConsensusOption(6, true,
							TopicInfo.getTopicOptionInfoList()
									.getTopicOptionInfoList().get(5)
									.getChoiceOptionId());
				}
			});
		}
		// The cancel entry has no onClick override, so it only closes the dialog.
		mItems.add(new DialogItem(R.string.cancel,
				R.layout.custom_bottom_dialog_cancel));
		UtilDialog.createBottomDialog(mContext, mItems, R.style.CustomDialog);
	}

	public void initUserListPage() {
		// The all-voters path shows the loader here because getConsensusOption only does so for a
		// non-zero option id.
		rl_first_nodata.setVisibility(View.VISIBLE);
		getConsensusOption(0, true, 0);
	}

	/**
	 * 获取达成共识参与列表
	 * 
	 * @param VoteType
	 * @param isFirst
	 */
	public void getConsensusOption(final int VoteType, final boolean isFirst,
			int optionId) {
		// A filtered query hides the current list and any error panel and shows the loader until
		// the callback replaces them.
		if (optionId != 0) {
			mListView.setVisibility(View.GONE);
			ll_searchResult.setVisibility(View.GONE);
			rl_first_nodata.setVisibility(View.VISIBLE);
			iv_load.post(new Runnable() {
				@Override
				public void run() {
					animationDrawable.start();
				}
			});
		}

		// The first page starts at 0. Later pages start at offset * countItems; for example,
		// offset 2 with countItems 20 starts at 40.
		RequestBeanTopic.doGetConsensusOption("" + topicId, "" + optionId,
				isFirst ? 0 : offset * countItems, countItems, gander,
				true, new ResponseCallBack() {
					@Override
					public void onFailed(int nTaskId, final ResponseInfo responseInfo,
							Object objExtra) {
						// Network callbacks are moved to the UI thread because each one changes
						// view visibility and text.
						TopicUserVoteListActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rl_first_nodata.setVisibility(View.GONE);
								iv_load.post(new Runnable() {
									@Override
									public void run() {
										animationDrawable.stop();
									}
								});
								// Status 310000 opens the shared no-network dialog. Any other
								// failure shows the inline error panel with its reload button.
								if (responseInfo.getStatus() == 310000) {
									UtilDialog.showNoNetWorkDialog(TopicUserVoteListActivity.this);
								} else {
									ll_searchResult.setVisibility(View.VISIBLE);
									iv_no_message.setImageResource(R.drawable.network_problems);
									tv_no_message.setText("网络不给力啊！");
									reloadBtn.setVisibility(View.VISIBLE);
								}
								
							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {

					}

					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						TopicUserVoteListActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								// Only status 200001 is handled. Any other successful-call status
								// changes no view, so the loader stays visible.
								if (responseInfo.getStatus() == 200001) {
									// The header label follows VoteType: 0 is All, and 1 to 6 are
									// options A to F.
									if (VoteType == 0) {
										VoteTopName
												.setText(R.string.AllVote);
									} else if (VoteType == 1) {
										VoteTopName.setText(R.string.VoteA);
									} else if (VoteType == 2) {
										VoteTopName.setText(R.string.VoteB);
									} else if (VoteType == 3) {
										VoteTopName.setText(R.string.VoteC);
									} else if (VoteType == 4) {
										VoteTopName.setText(R.string.VoteD);
									} else if (VoteType == 5) {
										VoteTopName.setText(R.string.VoteE);
									} else if (VoteType == 6) {
										VoteTopName.setText(R.string.VoteF);
									}
									mListView.setVisibility(View.VISIBLE);
									ll_searchResult.setVisibility(View.GONE);
									rl_first_nodata.setVisibility(View.GONE);
									iv_load.post(new Runnable() {
										@Override
										public void run() {
											animationDrawable.stop();
										}
									});
									TopicOptionUserInfoList viewInfo = DataParseTopic.parseTopicOptionUserInfoList(responseInfo
											.getResult());
									// A first-page result replaces the whole list. An empty result
									// shows a no-voters message that depends on whether an option
									// was chosen, and hides reload because retrying would return
									// the same thing.
									if (isFirst) {
										if (pd != null) {
											pd.dismiss();
										}
										if (viewInfo.getUserInfoList().size() > 0) {
											offset = 1;
											handleTopicOptionUserList(viewInfo);
											// Only a page of exactly limitNum (20) users keeps
											// load-more enabled. With 13 users, for example,
											// load-more is turned off as the last page.
											if (viewInfo.getUserInfoList()
													.size() != limitNum) {
												mListView.stopLoadMore(false,
														"");
											} else {
												mListView.stopLoadMore(true,
														"");
											}
										} else {
											mListView.setVisibility(View.GONE);
											ll_searchResult
													.setVisibility(View.VISIBLE);
											iv_no_message
													.setImageResource(R.drawable.match_topic_fail);
											if (VoteType != 0) {
												tv_no_message.setText(R.string.NoPeopleVoteOptions);
											} else {
												tv_no_message.setText(R.string.NoPeopleVote);
											}
											reloadBtn.setVisibility(View.GONE);
										}
									} else {
										// A later page appends to the list the adapter already
										// holds and then moves offset on by one. With offset 2 and
										// countItems 20, the next request starts at 40.
										if (viewInfo.getUserInfoList().size() != limitNum) {
											mListView.stopLoadMore(false, "");
										} else {								
											mListView.stopLoadMore(true, "");
										}
										userInfoList.addAll(viewInfo.getUserInfoList());
										if (mTopicUserVoteAdapter != null) {
											mTopicUserVoteAdapter.notifyDataSetChanged();
										}
										offset++;
									}
								
								}
							}
						});
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleTopicOptionUserList(
			TopicOptionUserInfoList topicOptionUserInfoList) {
		userInfoList.clear();
		userInfoList = topicOptionUserInfoList.getUserInfoList();
		mTopicUserVoteAdapter = new TopicUserVoteAdapter(TopicUserVoteListActivity.this, 0, userInfoList, countItems,TopicInfo);
		mListView.setAdapter(mTopicUserVoteAdapter);
	}

	// 收到刷新广播时插入新的话题
	public class ReFreshDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "com.ho.in.mi.topic.refresh.data" action is handled. Its TopicViewInfo
			// extra goes at the front of topicViewInfos, not into the voter list, and the adapter
			// is told to redraw.
			if (intent.getAction()
					.equals("com.ho.in.mi.topic.refresh.data")) {
				TopicViewInfo mTopicViewInfo = (TopicViewInfo) intent
						.getExtras().getSerializable("mTopicViewInfo");
				ll_searchResult.setVisibility(View.GONE);
				topicViewInfos.add(0, mTopicViewInfo);
				if (mTopicUserVoteAdapter != null) {
					mTopicUserVoteAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered only when the refreshReceiver field has been set; when it
		// is still null, unregisterReceiver is not called at all.
		if (refreshReceiver != null) {
			TopicUserVoteListActivity.this.unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}
}
