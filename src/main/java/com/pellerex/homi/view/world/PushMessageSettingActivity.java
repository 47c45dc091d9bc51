/*
 * Shows nine checkboxes for push-notification preferences, loads them from the server when the
 * screen opens, and posts them back when the top-right button is pressed. getData parses the
 * response into a UserSttingInfo, stamps it with the current user id, updates or inserts the local
 * UserSettingInfoDao record, and then initData ticks the boxes. Toggling a box writes 1 or 0 into
 * that same settingInfo object, and saveSetting posts it and updates the local record on success.
 * If loading fails, a dialog offers a retry, and settingInfo stays null, which blocks both edits
 * and saving.
 */
package com.pellerex.homi.view.world;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.UserSettingInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserSttingInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

public class PushMessageSettingActivity extends BaseActivity implements
		OnCheckedChangeListener, OnClickListener {
	private CustomProgressdialog pd;
	private TitleBar titleBar;
	/**
	 * Position i here matches cb[i] and the field that initData reads for that index, so the order
	 * must stay the same in cb_id and initData.
	 */
	private int []cb_id={R.id.set_cb_system_push,R.id.set_cb_session_push,R.id.set_cb_comment_and_reply,R.id.set_cb_privacy_push,R.id.set_cb_add_friend_push,
			R.id.set_cb_new_topic_push,R.id.set_cb_topic_view_push,R.id.set_cb_report_push,R.id.set_cb_topic_audit_push};
	/**
	 * initView loops over cb.length and indexes cb_id with it, so this length must not be greater
	 * than cb_id's nine entries.
	 */
	private CheckBox[]cb=new CheckBox[9];
	/**
	 * Null until a load succeeds; onCheckedChanged and onClick both check for this.
	 */
	private UserSttingInfo settingInfo = null;
	private int nRequestId=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ho_world_push_set_layout);

		initView();
		// initView runs first so the checkboxes exist when initData is reached from the load
		// callback.
		getData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		int count=cb.length;
		for(int i=0;i<count;i++){
			cb[i]=(CheckBox) findViewById(cb_id[i]);
			// The listener is attached before the data loads. Boxes toggled before then only show
			// a toast, and the setChecked calls in initData also reach onCheckedChanged, where
			// they write back the values just loaded.
			cb[i].setOnCheckedChangeListener(this);
		}
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBtnBg(R.drawable.top_back, R.drawable.top_complete);
		titleBar.setTitle("推送消息通知","");
		setListener();
	}

	// 从服务器端获取用户的推送消息设置
	private void getData() {
		// Dismissing this dialog, including from the callbacks, cancels the request held in
		// nRequestId.
		pd = new CustomProgressdialog(this, "请稍等,获取数据中...", true,true);
		pd.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanUser.doUserSetting(true,
				new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								settingInfo = DataParseWorld
										.prasePushSettingData(responseInfo
												.getResult());
								// The user id is set before checkRecord because the local lookup
								// uses settingInfo's user id.
								settingInfo.setUserId(CurrentUserInfo
										.getInstance().getUserInfo().getUserId());
								// Updates the local record if one exists for this user, otherwise
								// inserts it.
								if (UserSettingInfoDao.getInstance()
										.checkRecord(settingInfo.getUserId())) {
									UserSettingInfoDao.getInstance()
											.upDateSettingPush(settingInfo);
								} else {
									UserSettingInfoDao.getInstance().save(
											settingInfo);
								}
								initData(settingInfo);
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								// The dialog shows a cancel button and a retry button. Retry
								// closes the dialog and calls getData again, which opens a new
								// progress dialog and starts a new request.
								final CustomDialog dialog = new CustomDialog(
										PushMessageSettingActivity.this);
								View view = View
										.inflate(
												PushMessageSettingActivity.this,
												R.layout.dialog_mood_user_layout,
												null);
								TextView tv_content = (TextView) view
										.findViewById(R.id.dialog_mood_user_layout_tv_description);
								TextView tv_tip = (TextView) view
										.findViewById(R.id.dialog_mood_user_layout_tv_tip);
								tv_tip.setVisibility(View.GONE);
								tv_content.setText("数据获取失败,是否重试");
								Button b_cancel = (Button) view
										.findViewById(R.id.dialog_mood_user_layout_b_cancel);
								b_cancel.setVisibility(View.VISIBLE);
								b_cancel.setText("取消");
								b_cancel.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.cancel();
									}
								});
								Button b_space = (Button) view
										.findViewById(R.id.dialog_mood_user_layout_b_space);
								b_space.setText("重试");
								b_space.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.cancel();
										getData();
									}
								});
								dialog.setView(view);
								dialog.show();
							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {
					}
				});
	}

	/**
	 * 根据服务器返回的数据设置相应的值
	 * 
	 * @param settingInfo
	 */
	public void initData(UserSttingInfo settingInfo) {
		// Only the value 1 ticks a box; any other value, such as 0 or 2, leaves it unticked.
		if (settingInfo.getNoticePush() == 1) {
			cb[0].setChecked(true);
		} else {
			cb[0].setChecked(false);
		}
		
		if (settingInfo.getSessionPush() == 1) {
			cb[1].setChecked(true);
		} else {
			cb[1].setChecked(false);
		}
		
		if (settingInfo.getCommentPush() == 1) {
			cb[2].setChecked(true);
		} else {
			cb[2].setChecked(false);
		}
		
		if (settingInfo.getPrivacyPush() == 1) {
			cb[3].setChecked(true);
		} else {
			cb[3].setChecked(false);
		}
		
		if (settingInfo.getAddFriendPush() == 1) {
			cb[4].setChecked(true);
		} else {
			cb[4].setChecked(false);
		}
		
		if (settingInfo.getFriendPublihTopicPush() == 1) {
			cb[5].setChecked(true);
		} else {
			cb[5].setChecked(false);
		}
		if (settingInfo.getTopicViewPush()==1) {
			cb[6].setChecked(true);
		} else {
			cb[6].setChecked(false);
		}
		
		if (settingInfo.getReportPush()==1) {
			cb[7].setChecked(true);
		} else {
			cb[7].setChecked(false);
		}
		if (settingInfo.getTopicAuditPush()==1) {
			cb[8].setChecked(true);
		} else {
			cb[8].setChecked(false);
		}
		
	}

	/**
	 * 设置监听
	 */
	public void setListener() {
		titleBar.setListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With no loaded settings, the checkbox still toggles on screen but nothing is recorded.
		if (settingInfo != null) {
			switch (buttonView.getId()) {
			case R.id.set_cb_system_push:
				if (isChecked) {
					settingInfo.setNoticePush(1);
				} else {
					settingInfo.setNoticePush(0);
				}
				break;
			case R.id.set_cb_session_push:
				if (isChecked) {
					settingInfo.setSessionPush(1);
				} else {
					settingInfo.setSessionPush(0);
				}
				break;
			case R.id.set_cb_comment_and_reply:
				if (isChecked) {
					settingInfo.setCommentPush(1);
				} else {
					settingInfo.setCommentPush(0);
				}

				break;
				
			case R.id.set_cb_privacy_push:
				if (isChecked) {
					settingInfo.setPrivacyPush(1);
				} else {
					settingInfo.setPrivacyPush(0);
				}
				break;
				
			case R.id.set_cb_add_friend_push:
				if (isChecked) {
					settingInfo.setAddFriendPush(1);
				} else {
					settingInfo.setAddFriendPush(0);
				}
				break;
				
			case R.id.set_cb_new_topic_push:
				if (isChecked) {
					settingInfo.setFriendPublihTopicPush(1);
				} else {
					settingInfo.setFriendPublihTopicPush(0);
				}
				break;
				
			case R.id.set_cb_topic_view_push:
				if (isChecked) {
					settingInfo.setTopicViewPush(1);
				} else {
					settingInfo.setTopicViewPush(0);
				}
				break;
			case R.id.set_cb_report_push:
				if (isChecked) {
					settingInfo.setReportPush(1);
				} else {
					settingInfo.setReportPush(0);
				}
				break;
			case R.id.set_cb_topic_audit_push:
				if (isChecked) {
					settingInfo.setTopicAuditPush(1);
				} else {
					settingInfo.setTopicAuditPush(0);
				}
				break;


			default:
				break;
			}
		} else {
			UtilComm.showToast(this, "设置数据获取失败,设置将无法保存", false);
		}
	}

	/**
	 * 向服务器提交设置值
	 */
	public void saveSetting(UserSttingInfo userSettingInfo) {
		pd = new CustomProgressdialog(this, "请稍候,提交中", true,true);
		pd.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		// When called from onClick, userSettingInfo is the same object as settingInfo, so it
		// carries every toggle made since loading.
		nRequestId = RequestBeanUser.doPostPreferences(userSettingInfo, true,
				true, new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Refreshes the user id and updates the local record, which
								// getData already created or updated.
								settingInfo.setUserId(CurrentUserInfo
										.getInstance().getUserInfo().getUserId());
								UserSettingInfoDao.getInstance()
										.upDateSettingPush(settingInfo);
								pd.dismiss();
								UtilComm.showToast(PushMessageSettingActivity.this, "提交成功", false);
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								UtilComm.showToast(PushMessageSettingActivity.this, "提交失败", false);
							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;

		case R.id.btn_top_right:
			// Saving needs settings loaded first; after a failed load it only shows a toast.
			if (settingInfo != null) {
				saveSetting(settingInfo);
			} else {
				UtilComm.showToast(this, "初始化数据获取失败,设置无法保存", false);
			}
			break;
		}
	}
}
