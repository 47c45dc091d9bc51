// Stand-in for the Sina Weibo SDK's sign-in dialog error (the stand-in never reports one).
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
