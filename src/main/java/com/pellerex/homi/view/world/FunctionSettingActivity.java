/*
 * Shows the general settings screen for the signed-in user: three check boxes backed by a per-user
 * settings record, plus rows for changing the password, clearing stored chat data and logging out.
 * onCreate finds the views, then loads or creates the settings record and ticks the boxes, and
 * only after that attaches the listeners, so ticking the boxes at start does not write back to the
 * database. Each box change edits the shared mUserSettingInfo and saves it through
 * UserSettingInfoDao. Logout takes two dialogs: logout asks for confirmation, then ConfirmLogout
 * asks a yes/no question whose answer decides whether the stored password is handed to
 * GuideActivity.
 */
package com.pellerex.homi.view.world;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ActivityManager;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ApplyForMoodInfoDao;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.CommentReplyMessageInfoDao;
import com.pellerex.homi.common.db.FriendInfoDao;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.common.db.NewTopicInfoDao;
import com.pellerex.homi.common.db.OthersMoodsCacheInfoDao;
import com.pellerex.homi.common.db.ReceivingTheMoodInfoDao;
import com.pellerex.homi.common.db.ReportFeedBackInfoDao;
import com.pellerex.homi.common.db.SystemMessageInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.db.TopicAuditInfoDao;
import com.pellerex.homi.common.db.TopicViewInfoDao;
import com.pellerex.homi.common.db.UserSettingInfoDao;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.socket.SocketServer;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.model.other.UserSettingInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.GuideActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.space.ModifyPassWordActivity;

/**
 * Acts as its own click and checked-change listener; onClick and onCheckedChanged both pick their
 * action by the view id.
 */
public class FunctionSettingActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
	private Context mContext = null;
	private TitleBarView titleBarView;
	private RelativeLayout removeChatLayout;
	private RelativeLayout modifyPassWordLayout;
	private CheckBox voiceRemindChkBox;// 声音提醒
	private CheckBox vibrationRemindChkBox;// 震动提醒
	private CheckBox pushNotificationChkBox;// 推送通知
	private Button mLogoutButton;
	/**
	 * Id of the signed-in user, read once in initData; it is passed to the password screen and
	 * limits every delete in reMoveChats.
	 */
	private int mUserId;
	/**
	 * Settings row shared by initData and onCheckedChanged; each toggle changes one flag on this
	 * object and writes the whole object back, so the three flags live in one record.
	 */
	private UserSettingInfo mUserSettingInfo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_function_setting);

		// Order matters: initView must fill the view fields that initData ticks, and setListener
		// runs last so that restoring the stored values does not fire onCheckedChanged and rewrite
		// the record.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setTitle("通用设置", "", false, "");
		titleBarView.iconShow(true, false);
		removeChatLayout = (RelativeLayout) findViewById(R.id.remove_chats);
		modifyPassWordLayout = (RelativeLayout) findViewById(R.id.modify_password);

		voiceRemindChkBox = (CheckBox) findViewById(R.id.voice_remind);
		vibrationRemindChkBox = (CheckBox) findViewById(R.id.vibration_remind);
		pushNotificationChkBox = (CheckBox) findViewById(R.id.push_notificatin);

		mLogoutButton = (Button) findViewById(R.id.logout);
	}

	private void initData() {
		mContext = this;
		mUserId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
		// A user with no stored row gets a new one with all three alerts on (flag 1), saved at
		// once so that later upDateSetting calls have a row to update.
		if (UserSettingInfoDao.getInstance().checkRecord(CurrentUserInfo.getInstance().getUserInfo().getUserId())) {
			mUserSettingInfo = UserSettingInfoDao.getInstance().findUserStting(
					CurrentUserInfo.getInstance().getUserInfo().getUserId());
		} else {
			mUserSettingInfo = new UserSettingInfo();
			mUserSettingInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			mUserSettingInfo.setToneAlert(1);
			mUserSettingInfo.setVibratingAlert(1);
			mUserSettingInfo.setNotify(1);
			UserSettingInfoDao.getInstance().save(mUserSettingInfo);
		}
		// Boxes are only ever ticked here; a flag other than 1 leaves the box in whatever state
		// the layout gives it.
		if (mUserSettingInfo.getToneAlert() == 1) {
			voiceRemindChkBox.setChecked(true);
		}
		if (mUserSettingInfo.getVibratingAlert() == 1) {
			vibrationRemindChkBox.setChecked(true);
		}
		if (mUserSettingInfo.getNotify() == 1) {
			pushNotificationChkBox.setChecked(true);
		}

	}

	private void setListener() {
		removeChatLayout.setOnClickListener(this);
		modifyPassWordLayout.setOnClickListener(this);

		voiceRemindChkBox.setOnCheckedChangeListener(this);
		vibrationRemindChkBox.setOnCheckedChangeListener(this);
		pushNotificationChkBox.setOnCheckedChangeListener(this);

		mLogoutButton.setOnClickListener(this);
		titleBarView.setLeftViewListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_password:// 修改密码
			Intent modifyPwIntent = new Intent();
			// The id travels as the int extra "userId" for ModifyPassWordActivity to read.
			modifyPwIntent.putExtra("userId", mUserId);
			modifyPwIntent.setClass(mContext, ModifyPassWordActivity.class);
			startActivity(modifyPwIntent);
			break;

		case R.id.remove_chats:// 删除所有聊天
			reMoveChats();
			break;
		case R.id.logout:
			logout();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box maps checked to 1 and unchecked to 0 on its own flag, then saves the whole
		// record; for example, unticking vibration sets VibratingAlert to 0 while the tone and
		// notify flags keep their values.
		switch (buttonView.getId()) {
		case R.id.voice_remind:
			if (isChecked) {
				mUserSettingInfo.setToneAlert(1);
			} else {
				mUserSettingInfo.setToneAlert(0);
			}
			UserSettingInfoDao.getInstance().upDateSetting(mUserSettingInfo);
			break;

		case R.id.vibration_remind:
			if (isChecked) {
				mUserSettingInfo.setVibratingAlert(1);
			} else {
				mUserSettingInfo.setVibratingAlert(0);
			}
			UserSettingInfoDao.getInstance().upDateSetting(mUserSettingInfo);
			break;
		case R.id.push_notificatin:
			if (isChecked) {
				mUserSettingInfo.setNotify(1);
			} else {
				mUserSettingInfo.setNotify(0);
			}
			UserSettingInfoDao.getInstance().upDateSetting(mUserSettingInfo);
			break;
		default:
			break;
		}
	}

	private void reMoveChats() {
		// Builds a confirm dialog from the shared dialog_mood_user_layout: the cancel button only
		// closes it, while the confirm button closes it and then clears the user's stored data.
		final CustomDialog dialog = new CustomDialog(mContext);
		View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
		TextView tv_text = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
		tv_text.setText("确定删除所有聊天记录?");
		Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_space.setVisibility(View.VISIBLE);
		b_space.setText("取消");
		b_space.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// b_space is reused: from here on it points at the confirm button, and the cancel button
		// keeps the listener set above.
		b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText("确定");
		b_space.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				new Thread() {
					public void run() {

						// The worker thread posts all the work straight back with runOnUiThread,
						// so the DAO deletes, the toast and the broadcast run on the main thread,
						// in that order.
						runOnUiThread(new Runnable() {

							public void run() {
								// Every table is cleared only for mUserId.
								ChatFriendInfoDao.getInstance().deleteAll(mUserId);
								TalkInfoDao.getInstance().deleteAllTalkInfo(mUserId);
								MessageCenterInfoDao.getInstance().delelteAllForUser(mUserId);
								ApplyForMoodInfoDao.getInstance().delelteAllForUser(mUserId);
								CommentReplyMessageInfoDao.getInstance().delelteAllForUser(mUserId);
								FriendInfoDao.getInstance().delelteAllForUser(mUserId);
								NewTopicInfoDao.getInstance().delelteAllForUser(mUserId);
								ReportFeedBackInfoDao.getInstance().delelteAllForUser(mUserId);
								SystemMessageInfoDao.getInstance().delelteAllForUser(mUserId);
								TopicAuditInfoDao.getInstance().delelteAllForUser(mUserId);
								TopicViewInfoDao.getInstance().delelteAllForUser(mUserId);
								ReceivingTheMoodInfoDao.getInstance().delelteAllForUser(mUserId);
								Toast.makeText(FunctionSettingActivity.this.getApplicationContext(), "聊天记录清除完毕",
										Toast.LENGTH_SHORT).show();
								// The broadcast carries no extras; it only tells receivers
								// registered for this action that the data was cleared.
								Intent intent = new Intent();
								intent.setAction("com.ho.in.mi.clean.message.count");
								sendBroadcast(intent);
							}
						});
					}

				}.start();

			}
		});

		dialog.setView(view);
		dialog.show();

	}

	/**
	 * 注销 Dialog
	 */
	public void ConfirmLogout() {
		// Both buttons log the user out and return to GuideActivity; they differ only in what
		// happens to the password saved under the user id key.
		final CustomDialog dialog = new CustomDialog(this);
		View view = View.inflate(this, R.layout.dialog_mood_user_layout, null);
		TextView tv_text = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
		tv_text.setText(R.string.unsubscribe_prompt);
		Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText(R.string.yes);
		b_space.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				Bundle info = new Bundle();
				SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
				info.putBoolean("isSwitchUser", false);
				// HistoryName prefers the saved "Email" value; when that is empty it falls back to
				// the value stored under the user id followed by "a", e.g. key "1234a" for user
				// 1234.
				if (TextUtils.isEmpty(helper.getString("Email"))) {
					info.putString("HistoryName", helper.getString(CurrentUserInfo.getInstance().getUserInfo()
							.getUserId()
							+ "a"));
				} else {
					info.putString("HistoryName", helper.getString("Email"));
				}
				// Cached moods of other users are dropped as a whole, since delelteAll takes no
				// user id.
				OthersMoodsCacheInfoDao.getInstance().delelteAll();
				info.putInt("userId", CurrentUserInfo.getInstance().getUserInfo().getUserId());
				// The Yes path keeps the saved password: it is read from the preference keyed by
				// the bare user id and passed on to GuideActivity.
				info.putString(
						"password",
						helper.getString("" + CurrentUserInfo.getInstance().getUserInfo().getUserId()));
				intent.putExtras(info);
				intent.setClass(mContext, GuideActivity.class);
				// Teardown order: mark the exit as normal, send the socket request with code 2,
				// stop SocketServer, clear the activity stack except one entry, then open
				// GuideActivity and finish this screen.
				helper.saveBoolean("exit_normal", true);
				SocketRequestBean.doSocketRequest(mContext, null, (short) 2);
				Intent intent2 = new Intent(mContext, SocketServer.class);
				mContext.stopService(intent2);
				ActivityManager.getInstance().popAllActivityExceptOne();
				startActivity(intent);
				finish();
			}
		});
		Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setText(R.string.no);
		b_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent();
				Bundle info = new Bundle();
				SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
				info.putBoolean("isSwitchUser", false);
				if (TextUtils.isEmpty(helper.getString("Email"))) {
					info.putString("HistoryName", helper.getString(CurrentUserInfo.getInstance().getUserInfo()
							.getUserId()
							+ "a"));
				} else {
					info.putString("HistoryName", helper.getString("Email"));
				}
				OthersMoodsCacheInfoDao.getInstance().delelteAll();
				info.putInt("userId", CurrentUserInfo.getInstance().getUserInfo().getUserId());
				// Unlike the Yes path, the password stored under the user id key is removed before
				// the extras are built, so GuideActivity receives a null password.
				helper.remove("" + CurrentUserInfo.getInstance().getUserInfo().getUserId());
				info.putString("password", null);
				intent.putExtras(info);
				intent.setClass(mContext, GuideActivity.class);
				helper.saveBoolean("exit_normal", true);
				SocketRequestBean.doSocketRequest(mContext, null, (short) 2);
				Intent intent2 = new Intent(mContext, SocketServer.class);
				mContext.stopService(intent2);
				ActivityManager.getInstance().popAllActivityExceptOne();
				startActivity(intent);
				finish();
			}
		});
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * 点击注销，提示确定，取消
	 */
	public void logout() {
		// First of two steps: the confirm button opens the ConfirmLogout dialog and then closes
		// this one; cancel only closes it and leaves the user signed in.
		final CustomDialog dialog = new CustomDialog(this);
		View view = View.inflate(this, R.layout.dialog_mood_user_layout, null);
		TextView tv_text = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
		tv_text.setText(R.string.unsubscribe);
		Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText(R.string.certain);
		b_space.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ConfirmLogout();
				dialog.dismiss();
			}
		});
		Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setText(R.string.cancel);
		b_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setView(view);
		dialog.show();
	}

}
