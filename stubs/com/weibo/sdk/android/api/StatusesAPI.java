// Stand-in for the Sina Weibo SDK's statuses API: update answers the posted status (new id, text, position if given,
// author homi.sina.uid).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class StatusesAPI extends WeiboAPI {
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		Object geo = lat.length() == 0 || lon.length() == 0 ? JSONObject.NULL : json("lat", lat, "long", lon);
		answer(listener, json("id", nextId.incrementAndGet(), "text", content, "geo", geo,
				"user", json("id", System.getProperty("homi.sina.uid"))));
	}
}
