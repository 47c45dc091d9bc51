/*
 * Lets the user submit an email address for verification. The address from the launching intent
 * fills the input field, and the title bar's right action checks the text. It then either asks for
 * verification of the unchanged address again or posts a new one. Both network paths share the
 * progress dialog pd and the request id nRequestId, so dismissing the dialog cancels the request
 * started last. Callbacks return to the UI thread before they touch views. A successful change
 * updates the in-memory user record, broadcasts the new address within the app, saves it in shared
 * preferences and closes the screen.
 */
package com.pellerex.homi.view.space;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanSys;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

public class ModifyEmailActivity extends Activity{
	
	private EditText mEmailEditText;
	/**
	 * Address taken from the launching intent's "Email" extra; the edited text is compared with it
	 * to choose between requestAuth and modifyEmailInfo.
	 */
	private String Email;
	private ImageView EmaiDeleteImageView;
	private TitleBarView titleBar;
	private Activity activity;
	private CustomProgressdialog pd;
	/**
	 * Id returned by the most recent request call, -1 until one is started; both dismiss listeners
	 * cancel by this id.
	 */
	private int nRequestId = -1;
	private SharedPreferencesHelper helper;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_email_layout);
		// receiveMessage must run before init, because init copies Email into the input field.
		receiveMessage();
		init();
	}

	public void receiveMessage(){
		Intent intent=this.getIntent();
		if(intent!=null){
			Email=intent.getExtras().getString("Email");
			UtilComm.log("Email   ===="+Email);
		}
	}
	
	public void init(){
		helper = SharedPreferencesHelper.getInstance(this);
		activity = this;
		EmaiDeleteImageView = (ImageView) findViewById(R.id.email_delete);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("填写验证邮箱", "", false, "提交");
		titleBar.iconShow(true, true);
		
		mEmailEditText = (EditText) findViewById(R.id.et_new_email);
		mEmailEditText.setText(Email);
		mEmailEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {		
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon shows only for text of two or more characters, so a single
				// character such as "a" leaves it hidden.
				if (s.toString().length() > 1) {
					EmaiDeleteImageView.setVisibility(View.VISIBLE);
				} else {
					EmaiDeleteImageView.setVisibility(View.GONE);
				}
			}
		});
		titleBar.setLeftViewListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightViewListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Checks run in order: empty text first, then the format check in
				 // UtilComm.EmailFormat, then comparison with the original address. Unchanged
				 // text, such as the prefilled address, only asks for verification again. Any
				 // other valid text is posted as the new address.
				 if (TextUtils.isEmpty(mEmailEditText.getText().toString())) {
					 UtilComm.showToast(ModifyEmailActivity.this, "邮箱不能为空！", true);
                }else if (!UtilComm.EmailFormat(mEmailEditText.getText().toString())) {
					UtilComm.showToast(ModifyEmailActivity.this, "邮箱格式不正确", true);
				}else if (mEmailEditText.getText().toString().equals(Email)) {
					 
	                   requestAuth();

				}else {
					modifyEmailInfo();
				}
			}
		});
		EmaiDeleteImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged, which hides the icon; the next
				// line hides it directly as well.
				mEmailEditText.setText("");
				EmaiDeleteImageView.setVisibility(View.GONE);
			}
		});
	}
	
	private void modifyEmailInfo() {
		pd = new CustomProgressdialog(activity, "提交中,请稍等...", true, true,true);
		// Every dismissal, whether by the user or by the callbacks below, cancels the request
		// whose id is stored in nRequestId.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanUser.doPostEmail(
				mEmailEditText.getText().toString(),
				 true, new ResponseCallBack() {
	            @Override
	            public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {

	                runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
							if(pd != null)
		                        pd.dismiss();						
	                        UtilComm.showToast(ModifyEmailActivity.this, "邮箱验证申请链接已发到您的邮箱"+mEmailEditText.getText().toString()+",请进入这个邮箱查收验证邮件,并点击验证链接即可", true);
	                        // Writes the submitted text into the cached user record before
	                        // menuLoginActivity broadcasts it, saves it and finishes.
	                        CurrentUserInfo.getInstance().getUserInfo().setEmail(mEmailEditText.getText().toString());
	                        menuLoginActivity(mEmailEditText.getText().toString());
	                        
	                    }
	                });
	            }

	            @Override
	            public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {

	                runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	pd.dismiss();
	                    	// Status 310000 opens the no-network dialog, 400007 gets its own
	                    	// toast, and any other status gets a generic failure toast.
	                    	if (responseInfo.getStatus() == 310000 ) {							
	                    		UtilDialog.showNoNetWorkDialog(ModifyEmailActivity.this);
	                    	}else if(responseInfo.getStatus() == 400007){								
	                    		Toast.makeText(getApplicationContext(), "邮箱已存在，请重新输入！", Toast.LENGTH_SHORT).show();
	                    	}else {								
	                    		Toast.makeText(getApplicationContext(), "邮箱修改失败", Toast.LENGTH_SHORT).show();
							}
	                    }
	                });
	            }

				@Override
				public void onCanceled(int nTaskId) {
					
				}
			});
		
		
	}
	
	private void requestAuth() {
		pd = new CustomProgressdialog(activity, "邮箱验证中...", true, true, true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		// No address is sent with this request, so it covers the account's current address; the
		// right action calls it only when the text equals the original.
		nRequestId = RequestBeanSys.doGetAuthEmail(true, new ResponseCallBack() {

			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						UtilComm.showToast(activity, "邮箱验证申请链接已发到您的邮箱"+mEmailEditText.getText().toString()+",请进入这个邮箱查收验证邮件,并点击验证链接即可", true);
					}
				});
			}

			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						// Status 310000 opens the no-network dialog; any other status shows a
						// retry toast.
						if (responseInfo.getStatus() == 310000) {
							UtilDialog.showNoNetWorkDialog(ModifyEmailActivity.this);
						}else {
							UtilComm.showToast(activity, "提交邮箱验证失败，请重试", false);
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
	 * Ends a successful change. The broadcast is limited to this app by setPackage and carries the
	 * address under "email", the address is saved under the preference key "Email", and the
	 * activity closes.
	 */
	private void menuLoginActivity(String Email) {
		//发广播
		Intent intent = new Intent();
		intent.setAction("com.ho.in.mi.refresh.email");
		intent.setPackage(getPackageName());

		intent.putExtra("email",Email);
		sendBroadcast(intent);
		helper.saveString("Email",Email);
		this.finish();
		
	}

}
