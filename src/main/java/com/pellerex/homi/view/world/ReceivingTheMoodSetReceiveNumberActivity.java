/*
 * Lets the user pick how many nearby moods to receive each day from six fixed choices, and submits
 * that choice to the server. onCreate inflates the layout, wires the six rows and the back button,
 * then reads the UserSettingInfo passed in the starting Intent. A row click writes its number into
 * that shared settingInfo and calls saveSetting. saveSetting shows a progress dialog and posts the
 * settings. On success it returns the updated object to the caller and finishes; on failure it
 * shows a toast and stays open.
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

public class ReceivingTheMoodSetReceiveNumberActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mReciverTwoLayout, mReciverFiveLayout,
			mReciverTenLayut, mReciverFifteenLayout, mReciverTwentyLayout,
			mReciverThirtyLayout;

	private TitleBarView titleBar;

	/**
	 * Id of the in-flight preferences request, -1 until saveSetting first assigns it; the dialog's
	 * dismiss listener reads it to cancel that request.
	 */
	private int nRequestId = -1;
	/**
	 * Set by getParams_2 from the starting Intent and mutated in place by onClick, so a failed
	 * save still leaves the new limit in this object.
	 */
	private UserSettingInfo settingInfo;
	private CustomProgressdialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiving_the_mood_set_receiver_number_layout);
		initview();
		// The starting Intent must carry a serializable "settingInfo" extra, otherwise settingInfo
		// stays null and any row click would dereference it.
		getParams_2();
	}

	private void initview() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("设置每天接收条数", "", false, "");
		titleBar.iconShow(true, false);
		mReciverTwoLayout = (RelativeLayout) findViewById(R.id.rl_number_two);
		mReciverFiveLayout = (RelativeLayout) findViewById(R.id.rl_number_five);
		mReciverTenLayut = (RelativeLayout) findViewById(R.id.rl_number_ten);
		mReciverFifteenLayout = (RelativeLayout) findViewById(R.id.rl_number_fifteen);
		mReciverTwentyLayout = (RelativeLayout) findViewById(R.id.rl_number_twenty);
		mReciverThirtyLayout = (RelativeLayout) findViewById(R.id.rl_number_thirty);

		mReciverTwoLayout.setOnClickListener(this);
		mReciverFiveLayout.setOnClickListener(this);
		mReciverTenLayut.setOnClickListener(this);
		mReciverFifteenLayout.setOnClickListener(this);
		mReciverTwentyLayout.setOnClickListener(this);
		mReciverThirtyLayout.setOnClickListener(this);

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
		// Each row maps to a fixed limit, for example rl_number_fifteen sets 15, and every row
		// saves at once; clicks from any other view fall to default and do nothing.
		switch (v.getId()) {
		case R.id.rl_number_two:
			settingInfo.setReceiveNearbyMoodLimit(2);
			saveSetting(settingInfo);
			break;
		case R.id.rl_number_five:
			settingInfo.setReceiveNearbyMoodLimit(5);
			saveSetting(settingInfo);
			break;
		case R.id.rl_number_ten:
			settingInfo.setReceiveNearbyMoodLimit(10);
			saveSetting(settingInfo);
			break;
		case R.id.rl_number_fifteen:
			settingInfo.setReceiveNearbyMoodLimit(15);
			saveSetting(settingInfo);
			break;
		case R.id.rl_number_twenty:
			settingInfo.setReceiveNearbyMoodLimit(20);
			saveSetting(settingInfo);
			break;
		case R.id.rl_number_thirty:
			settingInfo.setReceiveNearbyMoodLimit(30);
			saveSetting(settingInfo);
			break;
		default:
			break;
		}
	}

	public void saveSetting(final UserSettingInfo userSettingInfo) {
		// pd is replaced on every call, so the callbacks below dismiss whichever dialog the latest
		// save created.
		pd = new CustomProgressdialog(this, "请稍候...", true, true, true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Dismissal cancels the stored request id, whether the user closes the dialog or
				// the success and failure handlers dismiss it below.
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanUser.doPostPreferences(userSettingInfo, false,
				true, new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId, ResponseInfo paramJson,
							Object objExtra) {

						// Posting to the UI thread keeps the dialog and activity calls there,
						// whatever thread delivers the callback.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();

								Intent data = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("userSettingInfo",
										userSettingInfo);
								data.putExtras(bundle);
								// The caller gets the updated settings under the key
								// "userSettingInfo", not the "settingInfo" key it passed in, with
								// result code 2424.
								setResult(2424, data);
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
								pd.dismiss();

								// The activity stays open after a failure so the user can pick
								// again.
								UtilComm.showToast(
										ReceivingTheMoodSetReceiveNumberActivity.this,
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
