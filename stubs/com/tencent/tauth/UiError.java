// Stand-in for the QQ Open SDK's login error (the stand-in never reports one: no account set means cancel).
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
}
