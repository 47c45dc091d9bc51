/*
 * Lets the user choose whose nearby moods to receive, all users or one of two groups, and submits
 * the choice to the server. onCreate wires the three rows and the back button, then reads the
 * UserSettingInfo passed in the starting Intent. A row click stores a filter value in that
 * settingInfo and calls saveSetting, which posts it behind a progress dialog. On success it
 * returns the object with result code 2324; on failure it only shows a toast.
 */
package com.pellerex.homi.view.world;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserSettingInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

public class ReceivingTheMoodSetReceiverActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout mReciverAllLayout, mReciverGirlLayout,
			mReciverBoyLayout;
	private TitleBarView titleBar;

	private int nRequestId = -1;
	/**
	 * Mutated in place by onClick before the request is sent, so the new filter remains here even
	 * when the save fails.
	 */
	private UserSettingInfo settingInfo;
	private CustomProgressdialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiving_the_mood_set_receiver_layout);
		initView();
		// Requires a serializable "settingInfo" extra in the starting Intent; without it onClick
		// would dereference null.
		getParams_2();
	}

	private void initView() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("设置接收对象", "", false, "");
		titleBar.iconShow(true, false);
		mReciverAllLayout = (RelativeLayout) findViewById(R.id.rl_all);
		mReciverGirlLayout = (RelativeLayout) findViewById(R.id.rl_girl);
		mReciverBoyLayout = (RelativeLayout) findViewById(R.id.rl_boy);

		mReciverAllLayout.setOnClickListener(this);
		mReciverGirlLayout.setOnClickListener(this);
		mReciverBoyLayout.setOnClickListener(this);

		titleBar.setLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	private void getParams_2() {
		settingInfo = (UserSettingInfo) getIntent().getExtras().getSerializable("settingInfo");
	}

	@Override
	public void onClick(View v) {
		// rl_all stores 0, rl_girl stores 2 and rl_boy stores 1, and each click saves immediately.
		switch (v.getId()) {
		case R.id.rl_all:
			settingInfo.setReceiverNearbyMoodFilter(0);
			saveSetting(settingInfo);
			break;
		case R.id.rl_girl:
			settingInfo.setReceiverNearbyMoodFilter(2);
			saveSetting(settingInfo);
			break;
		case R.id.rl_boy:
			settingInfo.setReceiverNearbyMoodFilter(1);
			saveSetting(settingInfo);
			break;
		default:
			break;
		}
	}

	public void saveSetting(final UserSettingInfo userSettingInfo) {
		// Each save builds a new dialog and overwrites pd, which the callbacks later dismiss.
		pd = new CustomProgressdialog(this, "请稍候,提交中", true, true, true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Runs on every dismissal, including those triggered by the success and failure
				// handlers.
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanUser.doPostPreferences(userSettingInfo, false,
				true, new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId, ResponseInfo paramJson,
							Object objExtra) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();

								Intent data = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("userSettingInfo",
										userSettingInfo);
								data.putExtras(bundle);
								// The caller reads the updated object under "userSettingInfo" and
								// must match result code 2324.
								setResult(2324, data);
								finish();
							}
						});
					}

					@Override
					public void onFailed(int nTaskId, ResponseInfo paramJson,
							Object objExtra) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Failure keeps the activity open so another choice can be
								// submitted.
								pd.dismiss();

								UtilComm.showToast(
										ReceivingTheMoodSetReceiverActivity.this,
										"提交失败", false);

							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {
					}
				});
	}

}
