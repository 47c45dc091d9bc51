/*
 * Shows another user's profile, read-only, from the serializable "UserInfo" extra: nickname,
 * gender, id, area, and the age and star sign worked out from the birthday. If the extra is
 * missing, the views keep their layout text.
 */
package com.pellerex.homi.view.world;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;

public class PersonalDataOfOthersActivity extends BaseActivity {

	private TitleBarView mTitleBatView;
	private TextView mNickNameTv;
	private TextView mGenderTv;
	private TextView mHamiIdTv;
	private TextView mAreaTv;
	private TextView mAgeTv;
	private TextView mConstellationTv;
	private UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data_of_others_layout);
		// getParams_2 must run before setUserData so that mUserInfo is set, and initView must too
		// so that the text views exist.
		getParams_2();
		initView();
		setUserData();
		setListener();
	}

	private void getParams_2() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mUserInfo = (UserInfo) bundle.getSerializable("UserInfo");
		}
	}

	private void initView() {
		mTitleBatView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBatView.iconShow(true, false);
		mTitleBatView.setTitle("个人资料", "", false, "");
		mNickNameTv = (TextView) findViewById(R.id.tv_nick_name);
		mGenderTv = (TextView) findViewById(R.id.tv_user_gender);
		mAreaTv = (TextView) findViewById(R.id.tv_user_area);
		mHamiIdTv = (TextView) findViewById(R.id.tv_user_id);
		mAgeTv = (TextView) findViewById(R.id.tv_age);
		mConstellationTv = (TextView) findViewById(R.id.tv_constellation);
	}

	private void setListener() {
		mTitleBatView.setLeftViewListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setUserData() {
		String mAge = "0岁";
		String mConstellation = "魔羯座";
		if (mUserInfo != null) {
			mNickNameTv.setText(mUserInfo.getNickName());
			// Gender 1 shows as male; any other value shows as female.
			if (mUserInfo.getGender() == 1) {
				mGenderTv.setText("男");
			} else {
				mGenderTv.setText("女");
			}
			String brithDayStr = mUserInfo.getBirthday();
			// Needs at least 10 characters and reads fixed positions: for "1990-05-21" the year is
			// chars 0-4 (1990), the month 5-7 ("05") and the day 8-10 ("21"). An empty or shorter
			// birthday keeps the defaults set above.
			if (!TextUtils.isEmpty(brithDayStr) && brithDayStr.length() > 9) {
				mAge = UtilComm.getAge(Integer.parseInt(brithDayStr.substring(0, 4)),
						Integer.parseInt(brithDayStr.substring(5, 7)));
				mConstellation = UtilComm.getConstellation(brithDayStr.substring(5, 7), brithDayStr.substring(8, 10));
			}
			mAgeTv.setText(mAge);
			mConstellationTv.setText(mConstellation);
			mHamiIdTv.setText("" + mUserInfo.getUserId());
			String area_1 = mUserInfo.getProvince();// 省
			String area_2 = mUserInfo.getCity();// 市，县
			// An empty province shows the unknown label; otherwise province and city are joined by
			// a single space.
			if (area_1.equals("")) {
				mAreaTv.setText("未知");
			} else {
				mAreaTv.setText(area_1 + " " + area_2);
			}
		}
	}
}
