/*
 * Settings screen for receiving nearby moods: an on/off switch, a receiver filter, a count limit
 * and clearing of received records. getData first renders the locally stored settings through
 * initData. It then asks the server and, on success, copies three fields into the same object,
 * stores it and redraws. The field settingInfo is the shared state. It goes to two child screens
 * through startActivityForResult and is replaced by their returned copy in onActivityResult. The
 * switch buttons also change it, and saveSetting posts it, reverting the flag if the post fails or
 * is cancelled.
 */
package com.pellerex.homi.view.world;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ReceivingTheMoodInfoDao;
import com.pellerex.homi.common.db.UserSettingInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserSettingInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

public class ReceivingTheMoodSetActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout mCleanRecordLayout;
	private RelativeLayout mSetReceiverLayout;
	private RelativeLayout mSetNumberLayout;
	private Button mCloseFunctionBtn;
	private Button mOpenFunctionBtn;
	private TextView mSwitchTextView;
	private TextView mReceiverTextView;
	private TextView mReciverNumberTextView;
	private LinearLayout mSetLayout;

	private Context mContext;
	private TitleBarView titleBar;

	/**
	 * Settings shown on screen. Server data, child-screen results and the switch buttons all
	 * update or replace this one object.
	 */
	private UserSettingInfo settingInfo;
	private CustomProgressdialog pd;

	/**
	 * Stays -1 until saveSetting runs; the progress dialog's dismiss listener cancels the request
	 * with this id.
	 */
	private int nRequestId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiving_the_mood_layout);
		mContext = this;
		initView();
		setListener();
	}

	private void initView() {
		mCleanRecordLayout = (RelativeLayout) findViewById(R.id.rl_clean_record);
		mSetReceiverLayout = (RelativeLayout) findViewById(R.id.rl_set_receiver);
		mSetNumberLayout = (RelativeLayout) findViewById(R.id.rl_set_number);
		mCloseFunctionBtn = (Button) findViewById(R.id.btn_close_function);
		mOpenFunctionBtn = (Button) findViewById(R.id.btn_open_function);
		mSwitchTextView = (TextView) findViewById(R.id.tv_is_open);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);

		mReceiverTextView = (TextView) findViewById(R.id.tv_receiver);

		mReciverNumberTextView = (TextView) findViewById(R.id.tv_number);

		mSetLayout = (LinearLayout) findViewById(R.id.ll_set);

		titleBar.setTitle(getResources().getString(R.string.drift_bottle), "",
				false, "");
		titleBar.iconShow(true, true);
		// getData runs inside initView, so every view is bound before initData uses it and before
		// setListener attaches handlers.
		getData();

	}

	private void initData(UserSettingInfo _settingInfo) {
		// 1 means the feature is on: the settings block is shown and the open button hidden. Any
		// other value counts as off.
		if (_settingInfo.getReceiveNearbyMood() == 1) {
			mSetLayout.setVisibility(View.VISIBLE);
			mOpenFunctionBtn.setVisibility(View.GONE);
			mSwitchTextView.setText(R.string.opened);

			// 0, 1 and 2 select all, male and female users; any other value leaves the previous
			// text.
			switch (_settingInfo.getReceiverNearbyMoodFilter()) {
			case 0:
				mReceiverTextView.setText(R.string.all_user);
				break;

			case 1:
				mReceiverTextView.setText(R.string.male_user);
				break;
			case 2:
				mReceiverTextView.setText(R.string.female_user);
				break;
			}

			// The limit is shown with a suffix; for example, 20 becomes "20条".
			mReciverNumberTextView.setText(_settingInfo
					.getReceiveNearbyMoodLimit() + "条");

		} else {
			// When off, the receiver and count texts keep whatever they showed, but their block is
			// hidden.
			mSwitchTextView.setText(R.string.closed);
			mSetLayout.setVisibility(View.GONE);
			mOpenFunctionBtn.setVisibility(View.VISIBLE);
		}
	}

	private void getData() {
		// The stored settings are shown at once, so the screen is filled before the network reply
		// arrives.
		settingInfo = UserSettingInfoDao.getInstance().findUserStting(
				CurrentUserInfo.getInstance().getUserInfo().getUserId());
		initData(settingInfo);

		RequestBeanUser.doUserSetting(true, new ResponseCallBack() {

			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				ReceivingTheMoodSetActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the three receive fields are copied from the parsed reply, so the
						// cached object's other fields keep their local values. The object is then
						// stored and redrawn.
						UserSettingInfo tempSettingInfo = DataParseWorld
								.prasePushSettingData(responseInfo.getResult());
						settingInfo.setReceiveNearbyMood(tempSettingInfo
								.getReceiveNearbyMood());
						settingInfo.setReceiverNearbyMoodFilter(tempSettingInfo
								.getReceiverNearbyMoodFilter());
						settingInfo.setReceiveNearbyMoodLimit(tempSettingInfo
								.getReceiveNearbyMoodLimit());

						UserSettingInfoDao.getInstance().upDateSetting(
								settingInfo);
						initData(settingInfo);
					}
				});
			}

			// On failure the stored values stay on screen.
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo,
					Object objExtra) {
			}

			@Override
			public void onCanceled(int nTaskId) {

			}
		});
	}

	private void setListener() {
		mCleanRecordLayout.setOnClickListener(this);
		mSetReceiverLayout.setOnClickListener(this);
		mSetNumberLayout.setOnClickListener(this);
		mCloseFunctionBtn.setOnClickListener(this);
		mOpenFunctionBtn.setOnClickListener(this);
		mSwitchTextView.setOnClickListener(this);
		titleBar.setLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(final View v) {

		// One Intent is built for every click, but only the two child-screen cases use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_clean_record:
			// Clearing records asks for confirmation, and only the confirm button calls
			// deleteAllRecord.
			final CustomDialog dialog = new CustomDialog(mContext);
			View view = View.inflate(mContext, R.layout.dialog_mood_user_layout,
					null);
			((TextView) view
					.findViewById(R.id.dialog_mood_user_layout_tv_description))
					.setText(R.string.clear_record);
			Button b_cancel = (Button) view
					.findViewById(R.id.dialog_mood_user_layout_b_cancel);
			b_cancel.setVisibility(View.VISIBLE);
			b_cancel.setText(R.string.cancel);
			b_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			Button b_space = (Button) view
					.findViewById(R.id.dialog_mood_user_layout_b_space);
			b_space.setText(R.string.certain);
			b_space.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					deleteAllRecord();
				}
			});
			dialog.setView(view);
			dialog.show();
			break;
		case R.id.rl_set_receiver:
			Bundle bundle = new Bundle();
			// The current settings go to the child under "settingInfo". The child returns an
			// edited copy under "userSettingInfo", which onActivityResult handles for request code
			// 2324.
			bundle.putSerializable("settingInfo", settingInfo);
			intent.putExtras(bundle);
			intent.setClass(mContext, ReceivingTheMoodSetReceiverActivity.class);
			startActivityForResult(intent, 2324);
			break;
		case R.id.rl_set_number:
			Bundle b = new Bundle();
			b.putSerializable("settingInfo", settingInfo);
			intent.putExtras(b);
			intent.setClass(mContext,
					ReceivingTheMoodSetReceiveNumberActivity.class);
			startActivityForResult(intent, 2424);
			break;
		case R.id.btn_close_function:
			// Turning the feature off needs confirmation. The flag is set to 0 only when the close
			// button in the dialog is pressed, and the change is then saved.
			final CustomDialog dialog_close_function = new CustomDialog(mContext);
			View view_close_function = View.inflate(mContext, R.layout.dialog_mood_user_layout,
					null);
			((TextView) view_close_function
					.findViewById(R.id.dialog_mood_user_layout_tv_description))
					.setText(R.string.drift_bottle_instructions);
			Button b_cancel_close_function = (Button) view_close_function
					.findViewById(R.id.dialog_mood_user_layout_b_cancel);
			b_cancel_close_function.setVisibility(View.VISIBLE);
			b_cancel_close_function.setText(R.string.cancel);
			b_cancel_close_function.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_close_function.cancel();
				}
			});
			Button b_space_close_function = (Button) view_close_function
					.findViewById(R.id.dialog_mood_user_layout_b_space);
			b_space_close_function.setText(R.string.close);
			b_space_close_function.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_close_function.cancel();
					settingInfo.setReceiveNearbyMood(0);
					saveSetting(settingInfo);

				}
			});
			dialog_close_function.setView(view_close_function);
			dialog_close_function.show();
			break;
		case R.id.btn_open_function:
			// Turning the feature on saves at once, without a dialog.
			settingInfo.setReceiveNearbyMood(1);
			saveSetting(settingInfo);
			break;

		}
	}

	/**
	 * Called from the confirm button of the clear-record dialog.
	 */
	public void deleteAllRecord() {
		// Deletion runs off the UI thread, and the refresh broadcast follows it. The toast and the
		// chat-session broadcast follow it on the UI thread.
		new Thread() {
			@Override
			public void run() {
				ReceivingTheMoodInfoDao.getInstance().delelteAllForUser(
						CurrentUserInfo.getInstance().getUserInfo().getUserId());
				Intent intent = new Intent();
				intent.setAction("com.ho.in.mi.topic.refresh.receiving_the_mood");
				sendBroadcast(intent);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UtilComm.showToast(mContext, "清除完毕", false);
						Intent intentAddSession = new Intent("com.ho.in.mi.add_chat_session");
						mContext.sendBroadcast(intentAddSession);
					}
				});
			};
		}.start();
	}

	public void saveSetting(UserSettingInfo userSettingInfo) {
		// The requested value is captured so the failure and cancel callbacks can flip the flag
		// back: a request for 0 restores 1, and a request for 1 restores 0.
		final int nRequested = userSettingInfo.getReceiveNearbyMood();
		pd = new CustomProgressdialog(this, "请稍候,提交中", true, true, true);
		// Dismissing the dialog, including the dismiss in the callbacks below, cancels the request
		// with nRequestId.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanUser.doPostPreferences(userSettingInfo, false,
				true, new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
						ReceivingTheMoodSetActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The progress dialog closes first, before the records are
										// cleared and the broadcasts go out.
										pd.dismiss();
										// When the feature was switched off, records are cleared
										// here on the UI thread. The thread below clears them again
										// only in that case and broadcasts the refresh.
										if (settingInfo
												.getReceiveNearbyMood() == 0) {
											ReceivingTheMoodInfoDao
													.getInstance()
													.delelteAllForUser(
															CurrentUserInfo
																	.getInstance()
																	.getUserInfo()
																	.getUserId());
										}

										new Thread() {
											@Override
											public void run() {
												if (settingInfo.getReceiveNearbyMood() == 0)
												ReceivingTheMoodInfoDao
														.getInstance()
														.delelteAllForUser(
																CurrentUserInfo
																		.getInstance()
																		.getUserInfo()
																		.getUserId());
												Intent intent = new Intent();
												intent.setAction("com.ho.in.mi.topic.refresh.receiving_the_mood");
												sendBroadcast(intent);
											};
										}.start();

										// After the record clearing starts, a chat-session
										// broadcast goes out and the screen is redrawn from
										// settingInfo. The redraw happens only on success.
										Intent intentAddSession = new Intent(
												"com.ho.in.mi.add_chat_session");
										mContext.sendBroadcast(intentAddSession);
										initData(settingInfo);
									}
								});
					}

					@Override
					public void onFailed(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
						ReceivingTheMoodSetActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// No redraw happens on failure, so reverting the flag
										// keeps settingInfo matching what the screen still shows.
										settingInfo.setReceiveNearbyMood(nRequested == 0 ? 1 : 0);
										pd.dismiss();
										UtilComm.showToast(
												ReceivingTheMoodSetActivity.this,
												"提交失败", false);
									}
								});
					}

					@Override
					public void onCanceled(int nTaskId) {
						// Cancellation, which dismissing the dialog can cause, reverts the flag
						// the same way but shows no toast.
						settingInfo.setReceiveNearbyMood(nRequested == 0 ? 1 : 0);

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: returned data with a matching request code replaces
		// settingInfo, is stored in the database and is redrawn. A child that finishes without
		// data leaves the settings unchanged.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2324
				&& data != null) {
			settingInfo = (UserSettingInfo) data.getExtras().getSerializable(
					"userSettingInfo");
			UserSettingInfoDao.getInstance().upDateSetting(settingInfo);
			initData(settingInfo);
		}
		if (requestCode == 2424
				&& data != null) {
			settingInfo = (UserSettingInfo) data.getExtras().getSerializable(
					"userSettingInfo");
			UserSettingInfoDao.getInstance().upDateSetting(settingInfo);
			initData(settingInfo);
		}
	}

}
