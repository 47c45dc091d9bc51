// Stand-in for the Sina Weibo SDK's account API: getUid answers {"uid"} of the signed-in account (homi.sina.uid).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI extends WeiboAPI {
	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void getUid(RequestListener listener) {
		answer(listener, json("uid", System.getProperty("homi.sina.uid")));
	}
}
