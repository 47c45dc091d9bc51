/*
 * The entry screen offers four buttons. Login and register open their screens and close this one,
 * while the QQ and Sina buttons start a third-party authorisation. accountInfo repacks this
 * screen's extras into a new Bundle for whichever screen comes next. onActivityResult forwards
 * authorisation results to the handlers, and ThirdPartCallback moves progress, success and failure
 * onto the UI thread.
 */
package com.pellerex.homi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.thirdpart.AuthCallback;
import com.pellerex.homi.thirdpart.QQAuthHandler;
import com.pellerex.homi.thirdpart.SinaAuthHandler;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

/**
 * 引导页：没有已保存账号时的第一个界面，可登录、注册，或用QQ、新浪微博账号登录。
 * It is started with the last account in its extras (HistoryName, userId, password) and hands them
 * on. A QQ or Sina sign-in authorises through the handler, which fills ThirdPartAccountInfo, and
 * then opens ThirdPartConfirmActivity to finish the registration.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /** The last account, as this screen was started with it. */
    private Bundle mAccount;
    private QQAuthHandler mQQAuthHandler;
    private SinaAuthHandler mSinaAuthHandler;
    private CustomProgressdialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_guide);
        // With no extras, an empty Bundle is used. accountInfo then reads null strings and 0 for
        // userId instead of throwing.
        mAccount = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // BaseActivity's hooks have already run inside super.onCreate, before the layout was set.
        // So the buttons are looked up here, after setContentView.
        findViewById(R.id.enter_login).setOnClickListener(this);
        findViewById(R.id.enter_register).setOnClickListener(this);
        findViewById(R.id.qq_layout_button_login).setOnClickListener(this);
        findViewById(R.id.sina_layout_button_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.enter_login:
            Intent login = new Intent(this, LoginActivity.class);
            // Login gets the account as one nested Bundle, keyed by LoginActivity's class name.
            // Register gets the same values as top-level extras. Each target reads its own form.
            login.putExtra(LoginActivity.class.getName(), accountInfo());
            startActivity(login);
            // finish takes the guide off the back stack, so pressing Back on login or register
            // does not return here.
            finish();
            break;
        case R.id.enter_register:
            Intent register = new Intent(this, RegisterActivity.class);
            register.putExtras(accountInfo());
            startActivity(register);
            finish();
            break;
        case R.id.qq_layout_button_login:
            // Each tap creates a new handler, which replaces any earlier one. Only the latest
            // handler of each kind gets results. The false flag marks a QQ sign-in for the
            // callback.
            mQQAuthHandler = new QQAuthHandler(this);
            mQQAuthHandler.startAuth(new ThirdPartCallback(false));
            break;
        case R.id.sina_layout_button_login:
            mSinaAuthHandler = new SinaAuthHandler(this);
            mSinaAuthHandler.startAuth(new ThirdPartCallback(true));
            break;
        }
    }

    private Bundle accountInfo() {
        Bundle info = new Bundle();
        // This screen always sends isSwitchUser as false.
        info.putBoolean("isSwitchUser", false);
        info.putString("HistoryName", mAccount.getString("HistoryName"));
        // getInt gives 0 when no userId extra exists.
        info.putInt("userId", mAccount.getInt("userId"));
        info.putString("password", mAccount.getString("password"));
        return info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to each handler that has been created, along with its request code.
        // This activity does no filtering of its own.
        if (mSinaAuthHandler != null) {
            mSinaAuthHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (mQQAuthHandler != null) {
            mQQAuthHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Shows the sign-in progress, then opens ThirdPartConfirmActivity or shows the failure. */
    private class ThirdPartCallback implements AuthCallback {

        private boolean mSina;

        ThirdPartCallback(boolean sina) {
            mSina = sina;
        }

        @Override
        public void onProcess(String strContent) {
            // All dialog work is posted to the UI thread. pd is read and written only inside these
            // posted runnables and in dismissProgress.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The pd == null check stops repeated onProcess calls from stacking dialogs.
                    // The isFinishing check avoids opening a dialog on a closing activity.
                    if (pd == null && !isFinishing()) {
                        pd = new CustomProgressdialog(GuideActivity.this, "登录中,请稍后...", true, true, true);
                    }
                }
            });
        }

        @Override
        public void onSuccess(String strHint) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is dismissed before finish, so it does not stay attached to the
                    // closing window.
                    dismissProgress();
                    Bundle info = accountInfo();
                    // The two flags are always opposites, both taken from the flag this callback
                    // was built with.
                    info.putBoolean("sinaUser", mSina);
                    info.putBoolean("QQUser", !mSina);
                    Intent intent = new Intent(GuideActivity.this, ThirdPartConfirmActivity.class);
                    // The confirm screen gets the account in the same nested form as the login
                    // screen, under LoginActivity's class name.
                    intent.putExtra(LoginActivity.class.getName(), info);
                    startActivity(intent);
                    finish();
                }
            });
        }

        @Override
        public void onFail(final String strHint) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    // After a failure the guide stays open, so the user can try another way in.
                    Toast.makeText(GuideActivity.this, strHint, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void dismissProgress() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }
}
