// Stand-in for the Sina Weibo SDK's SSO sign-in (sign-in service, not rebuilt). authorize completes at once, on the
// main thread, with the account from the system properties homi.sina.token, homi.sina.uid (numeric) and
// homi.sina.expires (seconds, default 86400), or cancels when token or uid is unset.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		String token = System.getProperty("homi.sina.token");
		String uid = System.getProperty("homi.sina.uid");
		final Bundle values = new Bundle();
		if (token != null && uid != null) {
			values.putString("access_token", token);
			values.putString("expires_in", System.getProperty("homi.sina.expires", "86400"));
			values.putString("uid", uid);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (values.isEmpty()) {
					listener.onCancel();
				} else {
					listener.onComplete(values);
				}
			}
		});
	}

	/** The stand-in answers authorize at once, so no activity result carries it. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
