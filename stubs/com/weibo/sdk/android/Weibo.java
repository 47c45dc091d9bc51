// Stand-in for the Sina Weibo SDK's app registration (sign-in service, not rebuilt): holds the app key and redirect URL.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo instance;

	private final String mAppKey;
	private final String mRedirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null || !instance.mAppKey.equals(appKey) || !instance.mRedirectUrl.equals(redirectUrl)) {
			instance = new Weibo(appKey, redirectUrl);
		}
		return instance;
	}
}
