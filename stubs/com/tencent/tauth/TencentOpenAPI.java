// Stand-in for the QQ Open API service (legacy TencentOpenAPI 1.x entry, also answering Tencent.requestAsync). The
// signed-in QQ account is set by the system properties homi.qq.token and homi.qq.openid (profile: homi.qq.nickname,
// homi.qq.gender, homi.qq.avatar); a call with another token or openid fails with -23 (token invalid). Replies are
// built from the call's parameters and that account, and arrive on the main thread.
package com.tencent.tauth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.http.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class TencentOpenAPI {
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	/** Graph paths: user/get_simple_userinfo, user/get_info, relation/add_idol {name}, t/add_t {content},
	 *  share/add_share {title, summary, url, site, fromurl}. The reply goes to onSuccess, a failure to onFail. */
	public static void request(String graphPath, String accessToken, String appId, String openId, Bundle params,
			final Callback callback) {
		final JSONObject reply = reply(graphPath, accessToken, openId, params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				int ret = reply.optInt("ret");
				if (ret == 0) {
					callback.onSuccess(reply);
				} else {
					callback.onFail(ret, reply.optString("msg"));
				}
			}
		});
	}

	static JSONObject reply(String graphPath, String accessToken, String openId, Bundle params) {
		if (accessToken == null || !accessToken.equals(System.getProperty("homi.qq.token"))
				|| openId == null || !openId.equals(System.getProperty("homi.qq.openid"))) {
			return json("ret", -23, "msg", "access token invalid");
		}
		if ("user/get_simple_userinfo".equals(graphPath) || "user/get_info".equals(graphPath)) {
			return json("ret", 0, "msg", "", "openid", openId,
					"nickname", System.getProperty("homi.qq.nickname", "QQ" + openId),
					"figureurl_qq_2", System.getProperty("homi.qq.avatar", ""),
					"gender", System.getProperty("homi.qq.gender", "男"));
		}
		if ("relation/add_idol".equals(graphPath)) {
			return json("ret", 0, "msg", "ok", "name", param(params, "name"));
		}
		if ("t/add_t".equals(graphPath)) {
			return json("ret", 0, "msg", "ok", "id", String.valueOf(nextId.incrementAndGet()),
					"content", param(params, "content"));
		}
		if ("share/add_share".equals(graphPath)) {
			return json("ret", 0, "msg", "ok", "title", param(params, "title"), "summary", param(params, "summary"),
					"url", param(params, "url"), "site", param(params, "site"), "fromurl", param(params, "fromurl"));
		}
		return json("ret", 404, "msg", "unknown api " + graphPath);
	}

	private static String param(Bundle params, String key) {
		return params == null ? null : params.getString(key);
	}

	private static JSONObject json(Object... pairs) {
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
