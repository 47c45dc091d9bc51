// Stand-in for the Sina Weibo SDK's API error, with the API's status code.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private final int nStatusCode;

	public WeiboException(int statusCode, String message) {
		super(message);
		nStatusCode = statusCode;
	}

	public int getStatusCode() {
		return nStatusCode;
	}
}
