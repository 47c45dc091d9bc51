/*
 * Lets the signed-in user set a new account password, either by proving the old one or, when no
 * usable stored digest exists for the user, by entering only a new one. init wires the title bar
 * and picks which fields to show from the value SharedPreferencesHelper holds under the user id.
 * Its submit listener validates input with checkPassWord or checkNewPassWord and then calls
 * modifyUserInfo. modifyUserInfo sends the Base64-encoded MD5 digest to the server behind a
 * progress dialog. On success, menuLoginActivity writes the same digest back under the user id,
 * and that value is what later old-password checks compare against.
 */
package com.pellerex.homi.view.space;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.UserInfoDao;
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

public class ModifyPassWordActivity extends BaseActivity {
	private TitleBarView titleBar;
	private EditText mNewPasswordEditText;
	private EditText mNewPasswordConfirmEditText;
	private EditText mOldPasswordEditText;
	/**
	 * Digest read from preferences by each check method; checkPassWord compares the typed old
	 * password against it.
	 */
	private String oldPassWd;
	private Activity activity;
	private CustomProgressdialog pd;
	/**
	 * Id returned by RequestBeanUser.doUpdateUserInfo, kept so that dismissing the progress dialog
	 * can cancel that request; -1 until a request is started.
	 */
	private int nRequestId = -1;
	private SharedPreferencesHelper helper;
	private UserInfoDao userInfoDatabase;
	private TextView tip;
	/**
	 * Taken from the "userId" intent extra, defaulting to 0, and used as the preferences key for
	 * the stored password digest.
	 */
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modify_password_layout);
		init();
	}

	/**
	 * 初始化所有控件
	 */
	public void init() {
		helper = SharedPreferencesHelper.getInstance(this);
		activity = this;
		userId = getIntent().getIntExtra("userId", 0);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("修改密码", "", false, "提交");
		titleBar.iconShow(true, true);
		userInfoDatabase = UserInfoDao.getInstance();
		mNewPasswordEditText = (EditText) findViewById(R.id.et_new_pw);
		mNewPasswordConfirmEditText = (EditText) findViewById(R.id.et_confirm_new_pw);
		mOldPasswordEditText = (EditText) findViewById(R.id.et_old_pw);
		mOldPasswordEditText.requestFocus();
		tip = (TextView) findViewById(R.id.modify_tip_text);
		// Old-password mode applies only when a digest is stored for this user and it differs from
		// the Base64 MD5 of the fixed literal; otherwise only the new-password field and the tip
		// are shown. 8 and 0 are View.GONE and View.VISIBLE.
		if (TextUtils.isEmpty(helper.getString("" + userId, ""))
				|| UtilComm.base64encode(UtilComm.MD5("**哈米**"), "UTF-8").equals(
						helper.getString("" + userId, "0"))) {
			mNewPasswordConfirmEditText.setVisibility(8);
			mOldPasswordEditText.setVisibility(8);
			tip.setVisibility(0);
		} else {
			mNewPasswordConfirmEditText.setVisibility(0);
			mOldPasswordEditText.setVisibility(0);
			tip.setVisibility(8);
		}
		titleBar.setLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		titleBar.setRightViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This repeats the test from init, so the check that runs always matches the
				// fields that were shown.
				String strPwd;
				if (!TextUtils.isEmpty(helper.getString("" + userId, ""))
						&& !helper.getString("" + userId, "").equals(UtilComm.base64encode(UtilComm.MD5("**哈米**"), "UTF-8"))) {
					if (checkPassWord()) {
						// The server only receives Base64(MD5(new password)), never the typed
						// text.
						strPwd = UtilComm.base64encode(
								(UtilComm.MD5(mNewPasswordEditText.getText().toString()))
								, "UTF-8");
						ReqUpdateUserInfo reqUpdateUserInfo = new ReqUpdateUserInfo();
						reqUpdateUserInfo.setPasswd(strPwd);
						modifyUserInfo(reqUpdateUserInfo);
					}
				} else {
					if (checkNewPassWord()) {
						strPwd = UtilComm.base64encode(
								(UtilComm.MD5(mNewPasswordEditText.getText().toString()))
								, "UTF-8");
						ReqUpdateUserInfo reqUpdateUserInfo = new ReqUpdateUserInfo();
						reqUpdateUserInfo.setPasswd(strPwd);
						modifyUserInfo(reqUpdateUserInfo);
					}
				}

			}
		});
	}

	/**
	 * Shows a progress dialog and sends the update. The callbacks are posted with runOnUiThread
	 * before they touch the dialog, toasts or finish().
	 */
	private void modifyUserInfo(ReqUpdateUserInfo reqUpdateUserInfo) {
		pd = new CustomProgressdialog(activity,
				"提交中,请稍等...", true, true,
				true);
		// Any dismissal, whether by the user or by the success and failure handlers below, cancels
		// the request by the id saved in nRequestId.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});

		nRequestId = RequestBeanUser.doUpdateUserInfo(reqUpdateUserInfo, true,
				new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (pd != null) {
									pd.dismiss();
								}
								Toast.makeText(getApplicationContext(),
										"密码修改成功", Toast.LENGTH_SHORT).show();
								// The in-memory user record gets the plain new password, while the
								// preferences entry written by menuLoginActivity holds its digest.
								CurrentUserInfo.getInstance()
										.getUserInfo()
										.setPassword(
												mNewPasswordEditText.getText()
														.toString());
								menuLoginActivity("" + userId,
										mNewPasswordEditText.getText()
												.toString());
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
								// A status of 310000 gets the no-network dialog; any other failure
								// only shows a toast.
								if (responseInfo.getStatus() == 310000) {
									UtilDialog
											.showNoNetWorkDialog(ModifyPassWordActivity.this);
								} else {
									Toast.makeText(getApplicationContext(),
											"密码修改失败", Toast.LENGTH_SHORT).show();
								}
							}
						});

					}

					@Override
					public void onCanceled(int nTaskId) {
					}
				});
	}

	// 保存新密码后关闭界面
	private void menuLoginActivity(String userId, String newPassword) {
		// Storing the digest under the user id makes the next visit to this screen open in
		// old-password mode, where checkPassWord compares against this value.
		helper.saveString(userId, UtilComm.base64encode(
				(UtilComm.MD5(newPassword)), "UTF-8"));
		finish();
	}

	/**
	 * 修改密码时判断密码
	 * 
	 * @return boolean
	 */
	public boolean checkNewPassWord() {
		// Accepts a new password only if it has at least six characters and both
		// UtilComm.isHaveChina and UtilComm.checkBlank return false. For example, "abc12" (5
		// characters) fails on length, while "abcdef" passes the length test.
		boolean isClick = false;
		UserInfoDao.getInstance();
		int id = CurrentUserInfo.getInstance().getUserInfo().getUserId();
		oldPassWd = helper.getString("" + id, "");
		String new_password = mNewPasswordEditText.getText().toString();
		if (new_password.length() < 6) {
			Toast.makeText(getApplicationContext(), "密码必须大于6位",
					Toast.LENGTH_SHORT).show();
		} else {
			if (UtilComm.isHaveChina(new_password)
					|| UtilComm.checkBlank(new_password)) {
				UtilComm.showToast(getApplicationContext(), "密码不能包含空格或者汉字",
						false);
			} else {
				isClick = true;
			}
		}
		return isClick;
	}

	/**
	 * 点击确定后判断密码
	 * 
	 * @return boolean
	 */
	public boolean checkPassWord() {
		// Checks run in a fixed order and stop at the first failure with a single toast: empty
		// old, new or confirm field; new or confirm under six characters; old digest not matching
		// the stored one; confirm mismatch; new equal to old; then the
		// UtilComm.isHaveChina/checkBlank test.
		boolean isClick = false;
		UserInfoDao.getInstance();
		int id = CurrentUserInfo.getInstance().getUserInfo().getUserId();
		oldPassWd = helper.getString(""+id, "");
		String new_password = mNewPasswordEditText.getText().toString();
		String old_password = mOldPasswordEditText.getText().toString();
		String new_password_confirm = mNewPasswordConfirmEditText.getText()
				.toString();
		if (old_password.length() == 0) {
			Toast.makeText(getApplicationContext(), "原始密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (new_password.length() == 0) {
			Toast.makeText(getApplicationContext(), "新密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (new_password_confirm.length() == 0) {
			Toast.makeText(getApplicationContext(), "确认密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (new_password.length() < 6
				|| new_password_confirm.length() < 6) {
			Toast.makeText(getApplicationContext(), "密码必须大于6位",
					Toast.LENGTH_SHORT).show();
		} else {
			// The typed old password is hashed the same way as at submit, Base64(MD5(...)), so it
			// can be compared with the stored digest.
			if (!UtilComm.base64encode(UtilComm.MD5(old_password), "UTF-8")
					.equals(oldPassWd)) {
				Toast.makeText(getApplicationContext(), "原始密码填写错误",
						Toast.LENGTH_SHORT).show();
			} else {
				if (!new_password.equals(new_password_confirm)) {
					Toast.makeText(getApplicationContext(), "两次密码的输入不相同",
							Toast.LENGTH_SHORT).show();
				} else {
					if (new_password.equals(old_password)) {
						Toast.makeText(getApplicationContext(),
								"新密码不能和原始密码一样", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (UtilComm.isHaveChina(new_password)
								|| UtilComm.checkBlank(new_password)) {
							UtilComm.showToast(getApplicationContext(),
									"密码不能包含空格或者汉字", false);
						} else {
							isClick = true;
						}
					}
				}
			}
		}
		return isClick;
	}
}
