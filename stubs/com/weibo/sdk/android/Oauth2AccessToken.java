// Stand-in for the Sina Weibo SDK's access token, which the stand-in API calls check against homi.sina.token.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String mToken;

	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mToken = accessToken;
	}

	public String getToken() {
		return mToken;
	}
}
