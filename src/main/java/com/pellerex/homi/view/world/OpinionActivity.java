/*
 * Lets the user type feedback of at most 280 characters and posts it together with the app version
 * name. A TextWatcher keeps a remaining-character counter and rolls back any edit that goes past
 * the limit. The title bar's right button checks the text and calls feedBack, which shows a
 * cancellable progress dialog while the request runs.
 */
package com.pellerex.homi.view.world;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanSys;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

public class OpinionActivity extends BaseActivity implements TextWatcher {
	private EditText mOpinionEditText;
	private TextView mTextLenghtTetxtView;
	private String mOpinitonStr = "";
	private TitleBarView titleBar;
	private Activity activity;
	private CustomProgressdialog pd;
	/**
	 * Id returned by doPostFeedBack, kept so that dismissing the progress dialog can cancel that
	 * request; it stays -1 until a request starts.
	 */
	private int nRequestId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ho_world_opinion_layout);
		init();
	}

	/**
	 * 初始化视图
	 */
	public void init() {
		activity = OpinionActivity.this;
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.iconShow(true, true);
		titleBar.setTitle("意见反馈", "", false, "提交");
		mTextLenghtTetxtView = (TextView) findViewById(R.id.tv_count);
		mTextLenghtTetxtView.setText("280");
		mOpinionEditText = (EditText) findViewById(R.id.et_opinion);
		mOpinionEditText.addTextChangedListener(OpinionActivity.this);
		mOpinionEditText.requestFocus();

		titleBar.setLeftViewListener(new OnClickListener() {
			public void onClick(View v) {
				UtilComm.hideSoftInput(activity);
				finish();
			}
		});

		titleBar.setRightViewListener(new OnClickListener() {
			public void onClick(View v) {
				// Empty text and text that UtilComm.isNotOnlyLineFeeds rejects get different toasts. Only
				// text that passes both checks is posted.
				if (checkContent()) {
					if (!UtilComm.isNotOnlyLineFeeds(mOpinionEditText.getText().toString())) {
						UtilComm.showToast(activity, "写点东西吧！",true);
					} else {
						String centent = mOpinionEditText.getText().toString();
						String edition = UtilComm.getVersionName(activity);
						feedBack(centent, edition);
					}

				} else {
					UtilComm.showToast(activity, "反馈意见内容不能为空",true);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the keyboard and finishes here, and the key is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UtilComm.hideSoftInput(activity);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检验内容
	 * 
	 * @return 是否可提交 true:可以提交 false:不可提交
	 */
	public boolean checkContent() {
		boolean result = true;
		if (TextUtils.isEmpty(mOpinionEditText.getText().toString())) {
			result = false;
		}

		return result;
	}

	public void afterTextChanged(Editable editable) {
	}

	/**
	 * Saves the text as it was before each edit so that onTextChanged can put it back.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		mOpinitonStr = s.toString();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An edit that goes past 280 characters is undone by restoring the saved text. That
		// setText runs the watcher again with the shorter text, which then refreshes the counter;
		// e.g. pasting 5 characters into 279 gives 284, the text returns to 279 and the counter
		// shows 1.
		if (s.length() > 280) {
			mOpinionEditText.setText(mOpinitonStr);
			Toast.makeText(getApplicationContext(), "最多只能输入280个字符", Toast.LENGTH_SHORT).show();
		} else {
			mTextLenghtTetxtView.setText(280 - s.length() + "");
		}
	}

	/**
	 * 提交意见反馈
	 * 
	 * @param centent
	 *            反馈内容
	 * @param edition
	 *            当前版本号
	 */
	private void feedBack(String centent, String edition) {
		pd = new CustomProgressdialog(OpinionActivity.this, "反馈中,请稍等...", true, true, true);
		// Any dismissal, including the ones in the callbacks below, calls cancelRequest with the
		// current nRequestId.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanSys.doPostFeedBack(centent, edition, true, new ResponseCallBack() {

			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				// The callback body goes through runOnUiThread because it touches the dialog,
				// shows toasts and calls finish.
				OpinionActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}

			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {

				OpinionActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// Status 310000 shows the no-network dialog; any other failure gets a
						// generic failure toast.
						if(responseInfo.getStatus()==310000){
							UtilDialog.showNoNetWorkDialog(OpinionActivity.this);
						}else{
							Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			public void onCanceled(int nTaskId) {

			}
		});
	}
}
