// Stand-in for the Sina Weibo SDK's API base: answers a call on the main thread with a reply built by the API class,
// or with error 21327 (expired token) when the call's token is not the signed-in one (system property homi.sina.token).
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

abstract class WeiboAPI {
	private final Oauth2AccessToken mAccessToken;

	WeiboAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	void answer(final RequestListener listener, JSONObject reply) {
		final boolean bValid = mAccessToken.getToken() != null
				&& mAccessToken.getToken().equals(System.getProperty("homi.sina.token"));
		final String response = reply.toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (bValid) {
					listener.onComplete(response);
				} else {
					listener.onError(new WeiboException(21327, "expired_token"));
				}
			}
		});
	}

	static JSONObject json(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}
}
