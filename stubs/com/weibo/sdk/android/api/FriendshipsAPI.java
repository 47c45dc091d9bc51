// Stand-in for the Sina Weibo SDK's friendships API: create answers the followed account.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {
	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void create(String screenName, RequestListener listener) {
		answer(listener, json("screen_name", screenName, "following", true));
	}
}
