// Stand-in for the QQ Open SDK's Tencent (sign-in service, not rebuilt). login completes at once, on the main thread,
// with the account from the system properties homi.qq.token, homi.qq.openid and homi.qq.expires (default 7776000 s),
// or cancels when token or openid is unset. requestAsync is answered by the stand-in TencentOpenAPI for the signed-in
// account. One instance per app id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static Tencent instance;

	private final String mAppId;
	private String mAccessToken;
	private String mOpenId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		if (instance == null || !instance.mAppId.equals(appId)) {
			instance = new Tencent(appId);
		}
		return instance;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		String token = System.getProperty("homi.qq.token");
		String openId = System.getProperty("homi.qq.openid");
		final JSONObject values = new JSONObject();
		if (token != null && openId != null) {
			mAccessToken = token;
			mOpenId = openId;
			try {
				values.put("ret", 0);
				values.put("access_token", token);
				values.put("openid", openId);
				values.put("expires_in", System.getProperty("homi.qq.expires", "7776000"));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (values.length() > 0) {
					listener.onComplete(values);
				} else {
					listener.onCancel();
				}
			}
		});
	}

	/** The stand-in answers login at once, so no activity result carries it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener,
			final Object state) {
		final JSONObject reply = TencentOpenAPI.reply(graphPath, mAccessToken, mOpenId, params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (reply.optInt("ret") == 0) {
					listener.onComplete(reply, state);
				} else {
					listener.onHttpStatusException(new HttpStatusException(reply.optString("msg")), state);
				}
			}
		});
	}
}
