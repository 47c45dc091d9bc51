// Stand-in for the legacy QQ TencentOpenAPI 1.x result callback.
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object response);

	void onFail(int code, String msg);

	void onCancel(int code);
}
