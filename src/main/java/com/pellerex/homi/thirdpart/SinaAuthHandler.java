/*
 * Signs a user in with Sina Weibo in three chained steps, where each step's listener starts the
 * next. SSO authorization yields an access token, the token is used to fetch the user's uid, and
 * the uid is used to fetch the profile. Every step writes into the shared ThirdPartAccountInfo
 * singleton and reports to the AuthCallback given to startAuth. Build it with an Activity, call
 * startAuth, then pass the activity's result to authorizeCallBack so the SSO step can finish.
 */
package com.pellerex.homi.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pellerex.homi.common.util.UtilComm;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

import org.json.JSONObject;

public class SinaAuthHandler
{

	private Context mContext;

	private Weibo weibo;

	private SsoHandler mSsoHandler;

	/**
	 * Set by startAuth; the listeners call it without a null check, so startAuth must run before
	 * any step completes.
	 */
	private AuthCallback mResultCallBack;

	/** 微博授权监听 */
	class AuthDialogListener implements WeiboAuthListener
	{
		/**
		 * Saves the token and expiry in the singleton before asking for the uid, because the uid
		 * listener reads them back from there rather than from this bundle.
		 */
		public void onComplete(Bundle values)
		{
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");

			ThirdPartAccountInfo.getInstance().setAccessToken(token);
			ThirdPartAccountInfo.getInstance().setExpiresIn(expires_in);
			UtilComm.log("新浪账号开始 验证 成功 =");
			// Progress is signalled here with an empty message, before the uid request is made.
			mResultCallBack.onProcess("");

			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			AccountAPI accountAPI = new AccountAPI(accessToken);

			accountAPI.getUid(receiveUidListener);
		}

		public void onError(WeiboDialogError e)
		{
			mResultCallBack.onFail("微博登录错误:\n错误信息: " + e.getMessage());
		}

		/**
		 * On cancel the step is only logged, and the callback is not called.
		 */
		public void onCancel()
		{
			UtilComm.log("新浪账号开始 验证 取消 =");
		}

		public void onWeiboException(WeiboException e)
		{
			mResultCallBack.onFail("微博登录异常:\n错误信息: " + e.getMessage());
		}
	}
	
	RequestListener receiveUidListener = new RequestListener()
	{
		
		@Override
		public void onComplete(String response)
		{
			// Stays false when the body is not JSON or has no "uid" key, and either case ends in
			// the onFail call below.
			boolean bIsOk = false;
			try
			{
				JSONObject jsonObj = new JSONObject(response);

				UtilComm.log(jsonObj.toString());
				if (jsonObj.has("uid"))
				{
					bIsOk = true;
					String strUid = jsonObj.getString("uid");
					ThirdPartAccountInfo.getInstance().setUid(strUid);

					// The token is rebuilt from the values that AuthDialogListener stored, so the
					// profile request uses the same credentials.
					Oauth2AccessToken accessToken = new Oauth2AccessToken(
							ThirdPartAccountInfo.getInstance().getAccessToken(),
							ThirdPartAccountInfo.getInstance().getExpiresIn());
					UsersAPI usersAPI = new UsersAPI(accessToken);

					// The uid arrives as a string and is parsed to a long for the profile call.
					usersAPI.show(Long.parseLong(strUid),
							receiveInfoListener);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (bIsOk == false)
				mResultCallBack.onFail("微博登录错误:获取uid失败\n错误信息: 返回为空");
		}

		@Override
		public void onError(WeiboException e)
		{
			mResultCallBack.onFail("微博登录错误:获取uid失败\n错误信息: " + e.getMessage());
		}

		@Override
		public void onIOException(IOException e)
		{
			mResultCallBack.onFail("微博登录错误:获取uid失败\n错误信息: " + e.getMessage());
		}

	};

	RequestListener receiveInfoListener = new RequestListener()
	{

		@Override
		public void onComplete(String response)
		{
			boolean bIsOk = false;
			try
			{
				ThirdPartAccountInfo accountInfo = ThirdPartAccountInfo.getInstance();
				// reset clears only the profile fields and the auth type, so the token, expiry and
				// uid from the earlier steps survive it.
				accountInfo.reset();
				
				accountInfo.setAuthType(ThirdPartAccountInfo.AUTHTYPE_SINA);

				JSONObject jsonObj = new JSONObject(response);
				if (jsonObj != null)
				{
					String strName = "", strNickName = "", strAvatarUrl = "", strGender = "", strSignature = "";
					if (jsonObj.has("name")) {
						strName = jsonObj.getString("name");
					}
					// 记录登录用户的昵称
					if (jsonObj.has("screen_name")) {
						strNickName = jsonObj.getString("screen_name");
					}
					if (jsonObj.has("avatar_large")) {
						strAvatarUrl = jsonObj.getString("avatar_large");
					}
					if (jsonObj.has("gender")) {
						strGender = jsonObj.getString("gender");
					}
					if (jsonObj.has("description")) {
						strSignature = jsonObj.getString("description");
					}

					// Empty values are skipped, so the defaults left by reset stay in place.
					if (strName.length() > 0) {
						accountInfo.setName(strName);
					}
					if (strNickName.length() > 0) {
						accountInfo.setNickName(strNickName);
						// If there is no real name, the screen name is used as the name too, so a
						// profile with only a screen name of "abc" gets name "abc".
						if (strName.length() == 0) {
							accountInfo.setName(strNickName);
						}
					}
					if (strAvatarUrl.length() > 0) {
						accountInfo.setAvatarUrl(strAvatarUrl);
					}
					if (strSignature.length() > 0) {
						accountInfo.setSignature(strSignature);
					}

					// 1 = male, 2 = female
					if (strGender.indexOf("m") >= 0) {
						accountInfo.setSex(1);
					}
					else
					{
						accountInfo.setSex(2);
					}
					bIsOk = true;
					// Success is reported only after every field has been copied into the
					// singleton.
					mResultCallBack.onSuccess("登录成功");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (bIsOk == false)
				mResultCallBack.onFail("微博登录错误:获取info失败\n错误信息: 返回为空");
		}

		@Override
		public void onError(WeiboException e)
		{
			mResultCallBack.onFail("微博登录错误:获取info失败\n错误信息: " + e.getMessage());
		}

		@Override
		public void onIOException(IOException e)
		{
			mResultCallBack.onFail("微博登录错误:获取info失败\n错误信息: " + e.getMessage());
		}

	};

	public SinaAuthHandler(Context context)
	{
		mContext = context;

		weibo = Weibo.getInstance(SinaAuthInfo.APP_ID,
				SinaAuthInfo.CALLBACK_URL);
		// The context is cast to Activity, so a non-Activity context throws a ClassCastException
		// here.
		mSsoHandler = new SsoHandler((Activity) mContext, weibo);
	}

	public void startAuth(AuthCallback callBack)
	{
		UtilComm.log("新浪账号开始 验证 =");
		mResultCallBack = callBack;

		mSsoHandler.authorize(new AuthDialogListener());
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data)
	{

		// Forwards the activity result so the SSO handler can finish the authorization and call
		// AuthDialogListener.
		if (mSsoHandler != null)
		{
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
