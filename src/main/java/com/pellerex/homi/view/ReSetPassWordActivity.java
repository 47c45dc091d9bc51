package com.pellerex.homi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.http.RequestBeanSys;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomDialog;

public class ReSetPassWordActivity extends Activity {
	private Button send_reset;
    /** 忘记密码界面上的邮箱 */
    private EditText resetEmail;
   
    /** 忘记 密码界面的上的标题Bar */
    private TitleBarView titleBar;
    private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_layout);
		mContext=this;
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("找回密码","", false,"");
        titleBar.iconShow(true, true);
        init();
	}

	private void init() {

        titleBar.setLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resetEmail = (EditText) findViewById(R.id.reset_pw_edittext_email);
        send_reset = (Button)findViewById(R.id.send_reset_password_b);

        // 发送重置密码的请求，服务器把新密码发到该邮箱
        send_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送请求发送包含重置密码的邮件给邮箱地址
            	resetPwd(resetEmail.getText().toString());
                
            }
        });
    }
	
	/**
     * 发送重置密码请求的邮件
     */
    private void resetPwd(String strEmail) {
        if(TextUtils.isEmpty(strEmail)){
            UtilComm.showToast(this, "请输入注册邮箱！", false);
        }else{
            // 开启发送

            send_reset.setText(R.string.EmailSending);
            RequestBeanSys.doResetPassword(strEmail, true, new ResponseCallBack() {

                @Override
                public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
             
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 成功后的一些操作
                            send_reset.setText(R.string.emailSended);
                            send_reset.setEnabled(false);
                        }
                    });
                }

                @Override
                public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
               runOnUiThread(new Runnable() {
  @Override
  public void run() {
                     // 失败后的操作
      send_reset.setText(R.string.email_send_fail);
      if (!isFinishing()) {
          showErrorDialog();
      }
  }
                 });

                }

                @Override
                public void onCanceled(int nTaskId) {
                }
            });
        }
    }
    /**
     * 
     * 邮箱错误的弹层
     * 
     */
    public void showErrorDialog() {
        final CustomDialog dialog = new CustomDialog(mContext);
        View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);

        Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
        TextView neiron_message = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
        neiron_message.setText(R.string.email_error_prompt);
        b_space.setText(R.string.reEnter);
        b_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
        b_cancel.setText(R.string.Registration);
        b_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuOpenEnterActivity();
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * 跳转到注册界面
     * 
     */
    private void menuOpenEnterActivity() {
        Intent intent = new Intent();
        Bundle info = new Bundle();
        intent.putExtra(ReSetPassWordActivity.class.getName(), info);
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

}
