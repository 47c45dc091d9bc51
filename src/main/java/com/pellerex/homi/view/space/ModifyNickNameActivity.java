/*
 * Edits the current user's nickname. The old value arrives in the intent's "nickname" extra and
 * goes into the field with the cursor at its end. The title bar's save action checks the new text
 * before it sends an update request. On success the name is saved in preferences and in the cached
 * user record, returned to the caller with result code 1314, and broadcast before the screen
 * closes. The progress dialog and nRequestId tie dismissal to cancelling the request.
 */
package com.pellerex.homi.view.space;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.req.ReqUpdateUserInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

/**
 * @descptions 修改名字
 */
public class ModifyNickNameActivity extends BaseActivity {
	private EditText mNickNameEditText;
	private Context mContext;
	private CustomProgressdialog pd;
	private int nRequestId = -1;
	private String nickname = "";
	/**
	 * Last nickname saved from this screen; text equal to it counts as unchanged and just closes
	 * the screen.
	 */
	private String strTemp = "";
	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nickname_layout);
		mContext = this;
		getParams_2();
		initview();
	}

	private void getParams_2() {
		nickname = getIntent().getExtras().getString("nickname");
	}

	private void initview() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("更改昵称", "", false, "保存");
		titleBar.iconShow(true, true);
		mNickNameEditText = (EditText) findViewById(R.id.et_nick_name);
		mNickNameEditText.setText(nickname);
		mNickNameEditText.requestFocus();
		// Puts the cursor after the last character, e.g. at index 4 for a four-letter name.
		mNickNameEditText.setSelection(nickname.length());

		titleBar.setLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleBar.setRightViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mNickNameEditText.getText().toString())) {
					UtilComm.showToast(mContext, "昵称不能为空", false);
				} else if (nickname.equals(mNickNameEditText.getText().toString()) || strTemp.equals(mNickNameEditText.getText().toString())) {
					finish();
				} else {
					checkName(mNickNameEditText.getText().toString());
				}
			}
		});

	}

	private void checkName(String name) {
		// Accepted length is 2 to 15 characters: "a" fails this test and a 16-character name fails
		// the next. A name of valid length must also not be all digits (UtilComm.isNum) and must
		// pass UtilComm.isNotOnlyLineFeeds. Only then is a ReqUpdateUserInfo with just the
		// nickname sent.
		if (name.length() > 1) {
			if (name.length() < 16) {
				// 检查是否全为数字
				if (UtilComm.isNum(name)) {
					UtilComm.showToast(mContext, "昵称不能全部为数字", false);
					// 检查是否为纯空格或纯换行
				} else if (!UtilComm.isNotOnlyLineFeeds(name)) {
					UtilComm.showToast(mContext, "昵称不能为纯空格或者纯换行", true);
				} else {
					ReqUpdateUserInfo reqUpdateUserInfo = new ReqUpdateUserInfo();
					reqUpdateUserInfo.setNickName(name);
					saveNickname(reqUpdateUserInfo);
				}

			} else {
				UtilComm.showToast(mContext, "昵称的长度不能超过15个字符", false);
			}

		} else {
			UtilComm.showToast(mContext, "昵称必须不少于2个字符", false);
		}
	}

	private void saveNickname(final ReqUpdateUserInfo reqUpdateUserInfo) {
		pd = new CustomProgressdialog(mContext, "保存中,请稍等...", true, true,true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		// The request id is stored so that the dialog's dismiss listener can cancel this request.
		nRequestId = RequestBeanUser.doUpdateUserInfo(reqUpdateUserInfo, true, new ResponseCallBack() {

			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						// Saves the name, updates the cached record, then returns it to the caller
						// under "nickname" with result code 1314; setResult must run before finish
						// to reach the caller.
						updateUserNickname(CurrentUserInfo.getInstance().getUserInfo().getUserId(), reqUpdateUserInfo.getNickName());
						CurrentUserInfo.getInstance().getUserInfo().setNickName(reqUpdateUserInfo.getNickName());

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("nickname", reqUpdateUserInfo.getNickName());
						intent.putExtras(bundle);
						setResult(1314, intent);

						strTemp = reqUpdateUserInfo.getNickName();
						CurrentUserInfo.getInstance().getUserInfo().setNickName(strTemp);

						Intent updateNicknameIntent = new Intent();
						updateNicknameIntent.setAction("com.ho.in.mi.refresh.personal");
						sendBroadcast(updateNicknameIntent);

						UtilComm.showToast(mContext, "保存成功", false);
						finish();

					}
				});

			}

			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						// Status 310000 opens the no-network dialog, 400004 has its own toast, and
						// any other status gets a generic one.
						if (responseInfo.getStatus() == 310000) {
							UtilDialog.showNoNetWorkDialog(ModifyNickNameActivity.this);
						} else if (responseInfo.getStatus() == 400004) {
							UtilComm.showToast(mContext, "保存失败,昵称已经存在", false);
						}else {
							Toast.makeText(getApplicationContext(), "保存昵称失败", Toast.LENGTH_SHORT).show();
						}
					}
				});

			}

			@Override
			public void onCanceled(int nTaskId) {

			}
		});
	}

	/**
	 * Saves under a key made of the user id followed by "a", e.g. user 42 gives "42a"; an empty
	 * name is not saved.
	 */
	private void updateUserNickname(int userId, String newNickname) {
		if (!TextUtils.isEmpty(newNickname)) {
			SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(this);
			helper.saveString(userId + "a", newNickname);
		}
	}

}
