/*
 * Lets the user choose who can see their mood (public, friends or private) and set a privacy-apply
 * flag, by editing a UserMoodSettingInfo passed in the launching Intent under "MoodSettingInfo".
 * initData sets the check boxes from that object. Every click handled in onClick changes the
 * object, stamps it with the current user's id and a first-setting flag of 1, and saves it through
 * UserMoodSettingInfoDao. Leaving by the title bar's left view or the back key returns the object
 * to the caller under "info" with result code 1011. The right view does the same only when info is
 * set.
 */
package com.pellerex.homi.view.mood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.UserMoodSettingInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.UserMoodSettingInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;

public class MoodSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleBarView titleBar;
	private Context mContext;
	/** 隐私设置的父节点 **/
	private RelativeLayout mPrivacySettingLayout;
	/** 隐私设置的开启 **/
	private CheckBox mPrivacyChkBox;
	/** 心情权限设置为公开 **/
	private CheckBox mMoodPublicChkBox;
	/** 心情权限设置为好友可见 **/
	private CheckBox mMoodFriendVisiableChkBox;
	/** 心情权限设置为私密 **/
	private CheckBox mMoodPrivateChkBox;
	private UserMoodSettingInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_setting);
		mContext = this;
		// Order matters: views must exist before listeners are set, and info must be read from the
		// Intent before initData uses it.
		initView();
		getParams_2();
		setListener();
		initData();
	}

	private void initView() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.iconShow(true, false);
		titleBar.setTitle("返回", "", false, "");
		mPrivacySettingLayout = (RelativeLayout) findViewById(R.id.rl_privacy_settings);
		mPrivacyChkBox = (CheckBox) findViewById(R.id.cb_privacy);

		mMoodPublicChkBox = (CheckBox) findViewById(R.id.cb_mood_public);
		mMoodFriendVisiableChkBox = (CheckBox) findViewById(R.id.cb_mood_friend_visiable);
		mMoodPrivateChkBox = (CheckBox) findViewById(R.id.cb_mood_private);
	}

	private void getParams_2() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// When there are no extras, info stays null. The right title-bar button is the only
			// handler that tests for null.
			info = (UserMoodSettingInfo) bundle.getSerializable("MoodSettingInfo");
		}
	}

	private void setListener() {
		mPrivacySettingLayout.setOnClickListener(this);
		mMoodPublicChkBox.setOnClickListener(this);
		mMoodFriendVisiableChkBox.setOnClickListener(this);
		mMoodPrivateChkBox.setOnClickListener(this);
		mPrivacyChkBox.setOnClickListener(this);
		titleBar.setLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 创建Intent
				Intent data = new Intent();
				// 创建Bundle
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				// 将Bundle放到Intent中
				data.putExtras(bundle);
				// 设置返回结果
				MoodSettingActivity.this.setResult(
						1011,
						data);
				finish();
			}
		});

		titleBar.setRightViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the left view and the back key, this path returns a result and shows the
				// saved toast only when info is set.
				if (info != null) {
					// 创建Intent
					Intent data = new Intent();
					// 创建Bundle
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", info);
					// 将Bundle放到Intent中
					data.putExtras(bundle);
					// 设置返回结果
					MoodSettingActivity.this
							.setResult(
									1011,
									data);
					UtilComm.showToast(mContext,
							"保存成功", false);
					finish();
				}

			}
		});
	}

	private void initData() {

		// Visibility 1 forces the privacy box off and unclickable. Visibilities 2 and 3 mirror the
		// apply flag, where 1 means checked. Other values leave the boxes as the layout defines
		// them.
		switch (info.getVisibility()) {
		case 1://公开
			mMoodPublicChkBox.setChecked(true);
			mMoodFriendVisiableChkBox.setChecked(false);
			mMoodPrivateChkBox.setChecked(false);
			mPrivacyChkBox.setChecked(false);
			mPrivacyChkBox.setClickable(false);
			break;

		case 2://好友可见
			mMoodPublicChkBox.setChecked(false);
			mMoodFriendVisiableChkBox.setChecked(true);
			mMoodPrivateChkBox.setChecked(false);
			if (info.getApply()==1) {
				mPrivacyChkBox.setChecked(true);	
			} else {
				mPrivacyChkBox.setChecked(false);
			}			
			break;

		case 3://私密
			mMoodPublicChkBox.setChecked(false);
			mMoodFriendVisiableChkBox.setChecked(false);
			mMoodPrivateChkBox.setChecked(true);
			if (info.getApply()==1) {
				mPrivacyChkBox.setChecked(true);	
			} else {
				mPrivacyChkBox.setChecked(false);
			}					
			break;

		default:
			break;
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_privacy_settings:
			// The privacy flag can toggle only when visibility is not public. For example,
			// visibility 2 with apply 1 becomes apply 0 with the box cleared, while visibility 1
			// just keeps the box unclickable.
			if (info.getVisibility() != 1) {
				mPrivacyChkBox.setClickable(true);
				if (info.getApply()==1) {
					info.setApply(0);
					mPrivacyChkBox.setChecked(false);
				} else {
					mPrivacyChkBox.setChecked(true);
					info.setApply(1);
				}				
			} else {
				mPrivacyChkBox.setClickable(false);
			}

			break;

		// Same toggle as the layout row, so tapping either the box or its parent row flips the
		// flag once.
		case R.id.cb_privacy:
			UtilComm.log("info.getVisibility()   ="+info.getVisibility());
			if (info.getVisibility() != 1) {
				mPrivacyChkBox.setClickable(true);
				if (info.getApply()==1) {
					info.setApply(0);
					mPrivacyChkBox.setChecked(false);
				} else {
					mPrivacyChkBox.setChecked(true);
					info.setApply(1);
				}				
			} else {
				mPrivacyChkBox.setClickable(false);
			}

			break;
		case R.id.cb_mood_public:

			// Choosing public also resets apply to 0, so a public mood never keeps the privacy
			// flag.
			info.setVisibility(1);
			mPrivacyChkBox.setChecked(false);
			info.setApply(0);
			mPrivacyChkBox.setClickable(false);
			mMoodPublicChkBox.setChecked(true);
			mMoodFriendVisiableChkBox.setChecked(false);
			mMoodPrivateChkBox.setChecked(false);
			break;

		case R.id.cb_mood_friend_visiable:

			info.setVisibility(2);
			// Friends-only, like private below, re-enables the privacy box but keeps the current
			// apply value.
			mPrivacyChkBox.setClickable(true);
			mMoodPublicChkBox.setChecked(false);
			mMoodFriendVisiableChkBox.setChecked(true);
			mMoodPrivateChkBox.setChecked(false);
			break;
		case R.id.cb_mood_private:
			info.setVisibility(3);
			mPrivacyChkBox.setClickable(true);
			mMoodPublicChkBox.setChecked(false);
			mMoodFriendVisiableChkBox.setChecked(false);
			mMoodPrivateChkBox.setChecked(true);
			break;
		default:
			break;
		}
		// Runs after every click that reaches this method, including the default branch, so each
		// tap writes the whole object to storage.
		info.setIsFirstSetting(1);
		info.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
		UserMoodSettingInfoDao.getInstance().save(info);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns info to the caller the same way as the left title-bar view before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 创建Intent
			Intent data = new Intent();
			// 创建Bundle
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", info);
			// 将Bundle放到Intent中
			data.putExtras(bundle);
			// 设置返回结果
			setResult(
					1011, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
