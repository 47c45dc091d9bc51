// Stand-in for the Sina Weibo SDK's users API: show answers the profile of the given uid, with name, gender ("m"/"f"/
// "n"), avatar URL and description from homi.sina.name (default "weibo<uid>"), homi.sina.gender (default "n"),
// homi.sina.avatar and homi.sina.description (default "").
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {
	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		String name = System.getProperty("homi.sina.name", "weibo" + uid);
		answer(listener, json("id", uid, "idstr", String.valueOf(uid), "name", name, "screen_name", name,
				"avatar_large", System.getProperty("homi.sina.avatar", ""),
				"gender", System.getProperty("homi.sina.gender", "n"),
				"description", System.getProperty("homi.sina.description", "")));
	}
}
