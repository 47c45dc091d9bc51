// Stand-in for the QQ Open SDK's HTTP status failure (the stand-in uses it for refused Open API calls).
package com.tencent.open;

public class HttpStatusException extends Exception {
	public HttpStatusException(String message) {
		super(message);
	}
}
