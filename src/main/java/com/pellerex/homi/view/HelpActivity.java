/*
 * Builds the about/help screen: one click handler routes taps on four rows to an app update check,
 * a user agreement web page, a Sina Weibo authorization followed by a follow request, and a WeChat
 * account link. The Weibo path is a chain of callbacks: sinaAuthLogin starts authorization,
 * onActivityResult feeds the returned result back into the handler, and on success a bind-info
 * request is sent whose response lands in getUserBindInfoCallBack. The progress dialog pd is
 * shared across these callbacks, and every UI change is posted through runOnUiThread.
 */
package com.pellerex.homi.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.http.RequestBeanThirdPart;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseThirdPart;
import com.pellerex.homi.common.util.UpdateAppThread;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.thirdpart.AuthCallback;
import com.pellerex.homi.thirdpart.CommAuthHandler;
import com.pellerex.homi.thirdpart.SinaAuthHandler;
import com.pellerex.homi.thirdpart.ThirdPartAccountInfo;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

/**
 * 
 * 关于我们,帮助页面
 * 
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_user_agreement;// 用户使用协议
	private RelativeLayout rl_software_update;// 软件更新
	private RelativeLayout rl_focus_web;// 关注新浪官网
	private RelativeLayout rl_focus_on_wechat;// 关注微信公众平台
	private TitleBarView titleBar;
	/**
	 * Activity context kept for the toasts shown from the click handler.
	 */
	private Context mContent;
	private SinaAuthHandler mSinaAuthHandler;
	/**
	 * Legacy android.text clipboard service, used only to copy the WeChat ID when the app cannot
	 * be opened.
	 */
	private ClipboardManager cm;
	private TextView tv_update_prompt; // 软件升级提示
	/**
	 * Set by init to the current user's account of type 1; if several match, the loop keeps the
	 * last one.
	 */
	private ThirdPartAccount accountSina = null;
	/**
	 * Null until the first onProcess callback creates it, so every dismiss checks for null first.
	 */
	private CustomProgressdialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		mContent = this;
		init();

	}

	/**
	 * Reads the clipboard service, wires the title bar and the four row listeners, sets the update
	 * prompt and scans the user's bound accounts.
	 */
	private void init() {

		cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.iconShow(true, true);
		titleBar.setTitle("关于我们", "", false, "");

		rl_user_agreement = (RelativeLayout) findViewById(R.id.rl_user_agreement);
		rl_user_agreement.setOnClickListener(this);
		rl_software_update = (RelativeLayout) findViewById(R.id.rl_software_update);
		rl_software_update.setOnClickListener(this);
		rl_focus_web = (RelativeLayout) findViewById(R.id.rl_focus_on_sina_web);
		rl_focus_web.setOnClickListener(this);
		// 关注微信公众号
		rl_focus_on_wechat = (RelativeLayout) findViewById(R.id.rl_focus_on_wechat);
		rl_focus_on_wechat.setOnClickListener(this);

		titleBar.setLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_update_prompt = (TextView) findViewById(R.id.tv_update_prompt);
		// The update prompt shows only when a non-empty upgrade source is stored, the same test
		// the update row uses on click.
		if (TextUtils.isEmpty(ApplicationData.getInstance()
				.getUserUpgradeSource())) {
			tv_update_prompt.setVisibility(View.GONE);
		} else {
			tv_update_prompt.setVisibility(View.VISIBLE);
		}

		// Returning early here skips only the account scan, because all views and listeners are
		// already wired above.
		if (CurrentUserInfo.getInstance().getUserInfo() == null
				|| CurrentUserInfo.getInstance().getUserInfo()
						.getThirdPartAccounts() == null) {
			return;
		}
		for (ThirdPartAccount tempAccount : CurrentUserInfo.getInstance()
				.getUserInfo().getThirdPartAccounts()) {
			// 已绑定的新浪微博账号
			if (tempAccount.getType() == 1) {
				accountSina = tempAccount;

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 软件更新
		case R.id.rl_software_update:

			// With an empty upgrade source this shows the up-to-date toast. Otherwise the static
			// isDownLoadApp flag is set before the download thread starts, so a second tap shows
			// the in-progress toast instead of starting another thread; nothing here resets the
			// flag.
			if (TextUtils.isEmpty(ApplicationData.getInstance()
					.getUserUpgradeSource())) {
				UtilComm.showToast(mContent, "当前版本已是最新版本", false);
			} else {
				if (!CurrentUserInfo.isDownLoadApp) {

					CurrentUserInfo.isDownLoadApp = true;
					new UpdateAppThread(HelpActivity.this,
							ApplicationData.getInstance().getUserUpgradeSource())
							.start();
				} else {
					UtilComm.showToast(mContent, "正在更新中", false);
				}
			}

			break;

		// 用户使用协议
		case R.id.rl_user_agreement:
			// WebViewActivity reads the page address from the bundle key "WebViewUrl".
			Intent intent = new Intent(this, WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("WebViewUrl",
					"http://www.homepage.example/protocol.html");

			intent.putExtras(bundle);
			startActivity(intent);
			break;

		// 关注新浪官网
		case R.id.rl_focus_on_sina_web:
			sinaAuthLogin();
			break;

		// 关注微信公众账号
		case R.id.rl_focus_on_wechat:

			// The view intent is restricted to one package. If no activity can handle it,
			// startActivity throws, and the catch block offers to copy the account ID instead.
			try {
				Intent localIntent = new Intent(Intent.ACTION_VIEW);
				// 此处填公众号的二维码解析后的地址
				localIntent
						.setData(Uri
								.parse("http://weixin.qq.com/r/EXAMPLE_ACCOUNT_CODE"));
				localIntent.setPackage("com.tencent.mm");
				this.startActivity(localIntent);
			} catch (Exception e) {
				e.printStackTrace();

				final CustomDialog dialog = new CustomDialog(this);
				View view = View.inflate(this,
						R.layout.dialog_mood_user_layout, null);
				TextView tv_description = (TextView) view
						.findViewById(R.id.dialog_mood_user_layout_tv_description);
				tv_description.setText("微信号:demo_wechat_id\n是否复制到剪切板？");
				Button b_cancel = (Button) view
						.findViewById(R.id.dialog_mood_user_layout_b_cancel);
				b_cancel.setVisibility(View.VISIBLE);
				b_cancel.setText("取消");
				b_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				Button b_space = (Button) view
						.findViewById(R.id.dialog_mood_user_layout_b_space);
				b_space.setText("确定");
				// Confirm closes the dialog and puts the ID on the clipboard; cancel only closes
				// it.
				b_space.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						cm.setText("demo_wechat_id");
					}
				});
				dialog.setView(view);
				dialog.show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result to the auth handler so a pending authorization can finish;
		// the handler exists only once sinaAuthLogin has run.
		if (mSinaAuthHandler != null) {
			mSinaAuthHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 关注账号回调
	 */
	private ResponseCallBack getUserBindInfoCallBack = new ResponseCallBack() {

		// The bind-info response may arrive off the main thread, so the UI work is posted to it
		// and skipped if the activity is finishing.
		@Override
		public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
				Object objExtra) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						if (pd != null) {
							pd.dismiss();
						}
						// The parsed bind info fills ThirdPartAccountInfo, whose auth type and uid
						// are then used for the follow call before the success toast.
						DataParseThirdPart.parseBindInfo(responseInfo
								.getResult());
						CommAuthHandler.followThirdPart(ThirdPartAccountInfo
								.getInstance().getAuthType(),
								ThirdPartAccountInfo.getInstance().getUid());
						Toast.makeText(HelpActivity.this, "关注成功!", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}

		@Override
		public void onFailed(int nTaskId, final ResponseInfo responseInfo,
				Object objExtra) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (pd != null) {
						pd.dismiss();
					}
					// Status 401009 selects the account-mismatch message; any other failure status
					// gets the generic message.
					if (responseInfo.getStatus() == 401009) {
						Toast.makeText(HelpActivity.this, "关注失败,当前登录的账号与先前绑定的账号不符!",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(HelpActivity.this, "关注失败,获取信息出错!",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void onCanceled(int nTaskId) {
		}
	};

	/**
	 * 点击新浪图标执行的代码
	 */
	private void sinaAuthLogin() {
		// Created once and reused, so onActivityResult reaches the same handler that started the
		// authorization.
		if (mSinaAuthHandler == null) {
			mSinaAuthHandler = new SinaAuthHandler(this);
		}
		mSinaAuthHandler.startAuth(new AuthCallback() {

			@Override
			public void onSuccess(String strSuccessInfo) {
				// After authorization succeeds, the auth type and uid are sent with the flag true,
				// and the reply goes to getUserBindInfoCallBack.
				RequestBeanThirdPart.doGetThirdPartBindInfo(
						ThirdPartAccountInfo.getInstance().getAuthType(),
						ThirdPartAccountInfo.getInstance().getUid(), true,
						getUserBindInfoCallBack);
			}

			@Override
			public void onProcess(String strProcessInfo) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							// Each onProcess call creates a new dialog and replaces the pd
							// reference, so later callbacks dismiss only the newest one.
							pd = new CustomProgressdialog(HelpActivity.this,
									"关注中...", true, true, true);
							pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
						}
					}
				});
			}

			@Override
			public void onFail(final String strFailInfo) {
				// An authorization failure dismisses any progress dialog and shows the handler's
				// failure text as a toast.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							if (pd != null) {
								pd.dismiss();
							}
							Toast.makeText(HelpActivity.this, strFailInfo,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
}
