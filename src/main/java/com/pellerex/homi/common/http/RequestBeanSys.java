/*
 * Builds and submits the app's system-level requests: registration, email validation, password
 * reset, upgrade check, reporting and shielding content, device info, feedback, crash reports and
 * the user protocol. Each method takes a URL constant from ConstantsUrl. It builds either a GET
 * with a query string or a POST with a JSON body through HttpRequestBuilder, using its shared
 * headers. It passes the request to HttpRequestManager.submitRequest with 20000 and the caller's
 * bAsync flag, and returns the id that call gives back. Only registration wraps the caller's
 * callback, so it can turn the response into a UserInfo and rewrite some failure messages.
 */
package com.pellerex.homi.common.http;

import android.net.Uri;
import android.text.TextUtils;

import com.pellerex.homi.common.constants.ConstantsUrl;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.req.ReqRegister;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls do not depend on each other's order.
 */
public class RequestBeanSys {

	 /**
     * 注用户注册
	 * @param reqRegister 注册信息
	 * @param bAsync 是否异步
	 * @param callback 处理回调接口
     */
	public static int doPostRegister(final ReqRegister reqRegister,final boolean bAsync,final ResponseCallBack callback) {
		String url = ConstantsUrl.USER_REGISTER;
        HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, reqRegister.toJson(),
     		   HttpRequestBuilder.getHeaders());
		  // The caller's callback is not passed directly: this anonymous wrapper gets the outcome
		  // first. It forwards only when bAsync is true and callback is non-null, so in
		  // synchronous mode the caller gets just the returned id.
		  int id = HttpRequestManager.submitRequest(request, 20000,bAsync, 
				  new ResponseCallBack() {
				@Override
				public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
					
					// Stays 0 when the result has no "id", has a null "id", or is not valid JSON.
					// The JSONException is printed and the success path continues with user id 0.
					int nUserId = 0;
					try {
						JSONObject json = new JSONObject(responseInfo.getResult());
						if (!json.isNull("id")) {
							nUserId= json.getInt("id");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					 // The UserInfo is built from the request's own nickname, password and gender
					 // plus the current time, not from the response, and is handed to the caller
					 // as objExtra.
					 UserInfo userInfo = new UserInfo();
					 userInfo.setUserId(nUserId);
					 userInfo.setNickName(reqRegister.getNickName());
					 userInfo.setPassword(reqRegister.getPasswd());
					 userInfo.setTime(UtilComm.getCurrentDateTime());
					 userInfo.setGender(reqRegister.getGender());
					if(bAsync){
						if (callback != null) {
							callback.onSuccess(nTaskId, responseInfo, userInfo);
						}
					}
				}
				
				// Status 400004 or 400007 replaces the server message with a fixed prompt; any
				// other status keeps it. The same ResponseInfo object is then passed on.
				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
					//失败时按状态码设置提示信息
					if(responseInfo.getStatus() == 400004)
					{//被别人使用
						responseInfo.setMessage("昵称已经被注册");
					}
					else if(responseInfo.getStatus() == 400007)
					{
						responseInfo.setMessage("邮箱已经存在");
					}
					if(bAsync){
						if (callback != null) {
							callback.onFailed(nTaskId, responseInfo,objExtra);
						}
					}
				}
				
				// Cancellation is not forwarded here, unlike the third-party registration wrapper,
				// so the caller hears nothing on cancel.
				@Override
				public void onCanceled(int nTaskId) {
					
				}
			});
		  return id;
	}

	  /**
     * 获取输入邮箱接口
     * 
     * @param bAsync 是否异步
     * @param callback 处理回调接口
     */
    public static int doGetAuthEmail(boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.VALIDATION_EMAIL;
        HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, "", HttpRequestBuilder.getHeaders());
        // Passes the caller's callback straight through, as every method after registration does;
        // this GET carries no query string.
        int id = HttpRequestManager.submitRequest(request, 20000, bAsync, callback);
        return id;
    }
    
	/**
	 * 密码重置接口
     * 
     * @param Email 注册的邮箱
     * @param bAsync 是否异步
     * @param callback 处理回调接口
	 */
	public static int doResetPassword(String Email, boolean bAsync,ResponseCallBack callback) {
		String url = ConstantsUrl.RESET_PASSWORD;
		// The address is percent-encoded before it is appended.
		String urlParams = "?email=" + Uri.encode(Email);
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,
				HttpRequestBuilder.getHeaders());

		int id = HttpRequestManager.submitRequest(request,
				20000, bAsync, callback);
		return id;
	}

	public static int doGetUpdateInfo(final int nVersionCode, boolean bAsync,ResponseCallBack callback) {
		String url = ConstantsUrl.APP_UPGRADE_CHECK;
		
		// Example: nVersionCode 12 gives "?versionCode=12" appended to the upgrade URL.
		String urlParams = "?versionCode=" + nVersionCode;
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url,
				urlParams, HttpRequestBuilder.getHeaders());
			
		int id = HttpRequestManager.submitRequest(request,
				20000,bAsync, callback);
		return id;
		
	}
	
	/**
	 * 举报的文章、问题或者回答的接口
	 * @param Defendant  举报的用户Id
	 * @param Module   举报的模块
	 * @param TargetId   举报的内容的id 
	 * @param reason  原因
	 * @param bAsync
	 * @param callback
	 * @return
	 */
	public static int doGetReportResult(int Defendant, int Module, long TargetId,
		 String reason, boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.REPORT;
		JSONObject json = new JSONObject();

		// A JSONException here is only printed; the request is still sent with whatever fields
		// were put before it.
		try {
			json.put("defendant", Defendant);
			json.put("module", Module);
			json.put("targetId", TargetId);
			json.put("reason", reason);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(
				url, json, HttpRequestBuilder.getHeaders());

		int id = HttpRequestManager.submitRequest(request,
				20000, bAsync, callback);
		return id;
	}

	/**
	 * 屏蔽 社区页面的举报
	 * @param Defendant 被举报用户的id
	 * @param moodId 动态id
	 * @param bAsync
	 * @param callback
	 * @return
	 */
	public static int doGetShieldedResult(int Defendant, int moodId,
		    boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.REPORT_MOOD;
		// Example: moodId 5 and Defendant 9 give "?moodId=5&defendant=9".
		String urlParams = "?moodId=" + moodId + "&defendant=" + Defendant;
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(
				url, urlParams, HttpRequestBuilder.getHeaders());
		int id = HttpRequestManager.submitRequest(request,
				20000, bAsync, callback);
		return id;
	}

	public static int doPostUserMessage(String terminalId,String deviceId, String deviceName, String os, 
			String osVer, String cracked, String operators, String mac, String phoneModel, String screenSize, 
			String appVer, boolean bAsync, ResponseCallBack callback){
		String url = ConstantsUrl.SUBMIT_USER_INFO;
		JSONObject json = new JSONObject();

		// All eleven values are sent as strings in one JSON body under fixed key names; a
		// JSONException is only printed and the body goes out as built so far.
		try {
			json.put("terminalId", terminalId);
			json.put("deviceId", deviceId);
			json.put("deviceName", deviceName);
			json.put("os", os);
			json.put("osVer", osVer);
			json.put("cracked", cracked);
			json.put("operators", operators);
			json.put("mac", mac);
			json.put("phoneModel", phoneModel);
			json.put("screenSize", screenSize);
			json.put("appVer", appVer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(
				url, json, HttpRequestBuilder.getHeaders());

		int id = HttpRequestManager.submitRequest(request,
				20000, bAsync, callback);
		return id;
	};
	
	
	public static int doPostFeedBack(String centent, String edition, boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.FEEDBACK;
		JSONObject json = new JSONObject();
		
		// The parameter centent is sent under the key "content". Any exception is printed, and the
		// body is still posted as built so far.
		try {
			json.put("content", centent);
			json.put("edition", edition);
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(
				url, json, HttpRequestBuilder.getHeaders());

		int id = HttpRequestManager.submitRequest(request,
				20000, bAsync, callback);
		return id;
	}
	
	
	/**
	 * 反馈奔溃
	 * @param centent
	 * @param bAsync
	 * @param callback
	 * @return
	 */
	public static int doPostReportCrash(String centent, boolean bAsync, ResponseCallBack callback) {
		// Returns -1 without sending anything when centent is null or empty, or when centent is
		// not valid JSON (the JSONObject constructor throws and the catch swallows it); otherwise
		// returns the submit id.
		int id = -1;
		if(!TextUtils.isEmpty(centent)){
			String url = ConstantsUrl.CRASH_FEEDBACK;
			try {
				
				UtilComm.log("反馈举报内容   centent  ="+centent);
				// The content must already be JSON object text; it is parsed and re-sent as the
				// whole body rather than wrapped under a key.
				JSONObject json = new JSONObject(centent);
				
				
				HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(
						url, json, HttpRequestBuilder.getHeaders());
				
				id = HttpRequestManager.submitRequest(request,
						20000, bAsync, callback);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return id;
	}

	public static int doGetSysprotocol(boolean bAsync, ResponseCallBack callback) {

		int nId = -1;

			String url = ConstantsUrl.USER_PROTOCOL;

			// Empty query string: the protocol request carries no parameters.
			String urlParams = "";

			HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url,
					urlParams, HttpRequestBuilder.getHeaders());

			nId = HttpRequestManager.submitRequest(request,
					20000, bAsync, callback);

		return nId;
	}
}
