/*
 * Builds and submits requests for third-party accounts: binding lookup, official accounts,
 * following, updating and binding account data, unbinding, registering and sharing. Each method
 * uses a URL constant from ConstantsUrl and builds a GET with a concatenated query string or a
 * POST with a JSON body through HttpRequestBuilder. It passes the request to
 * HttpRequestManager.submitRequest with 20000 and bAsync, and returns that call's id. Only
 * doRegThirdPart inserts its own callback. That callback derives a UserInfo after a successful
 * response and forwards success, failure and cancel to the caller when bAsync is true.
 */
package com.pellerex.homi.common.http;

import com.pellerex.homi.common.constants.ConstantsUrl;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.req.ReqThirdPart;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBeanThirdPart {

	
	/**
	 * 第三方 绑定跟登录的信息
	 * @param nType 服务类型
	 * @param  strAccountId  第三方的标识Id
	 * @param bAsync 是否异步
	 * @param callback
	 * @return
	 */
	public static int doGetThirdPartBindInfo(int nType,String strAccountId, boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.BINDING_INFO; 

		// Example: nType 2 and strAccountId "abc" give "?accountId=abc&type=2"; the account id is
		// concatenated as given.
		String urlParams = "?accountId="+strAccountId+"&type="+nType;
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url,
				urlParams, HttpRequestBuilder.getHeaders());
		  
		int id = HttpRequestManager.submitRequest(request,
				20000, bAsync, callback);
		return id;
	}

	/**
	 * 获取公众号信息
	 * @param nType
	 * @param bAsync
	 * @param callback
	 * @return
	 */
	public static int doGetOfficialAccount(int nType, boolean bAsync, ResponseCallBack callback) {

		String url = ConstantsUrl.GET_OFFICCIAL_ACCOUNT; 

		String urlParams = "?type="+nType;
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url,
				urlParams, HttpRequestBuilder.getHeaders());

		int id = HttpRequestManager.submitRequest(request,
				20000, bAsync, callback);
		return id;
	}
	
	/**
	 * 关注该公众号
	 * @param nType 服务类型等
	 * @param strAccountId 关注的帐号
	 * @param bAsync 是否异步
	 * @param callback 处理消息回调
	 * @return
	 */
	public static int doFollowOfficial(int nType,String  strAccountId, boolean bAsync, ResponseCallBack callback) {

		String url = ConstantsUrl.FOLLOSS; 

		// Same query layout as the binding lookup, sent to the follow URL.
		String urlParams = "?accountId="+strAccountId+"&type="+nType;
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url,
				urlParams, HttpRequestBuilder.getHeaders());

		int id = HttpRequestManager.submitRequest(request,
				20000, bAsync, callback);
		return id;
	}
	
	
	/**
	 * 更新第三方帐户信息
	 * @param nType 接口类型
	 * @param strAccountId 帐户标识
	 * @param strAccountName 帐户名称
	 * @param strAccessToken Token
	 * @param bAsync 是否异步
	 * @param callback 处理回调
	 * @return
	 */
	public static int doUpdateAccountInfo(int nType, String strAccountId,String strAccountName,String strAccessToken, boolean bAsync, ResponseCallBack callback) {
		String url =  ConstantsUrl.UPDATE_THIRDPART;
		JSONObject json = new JSONObject();
		// A JSONException is only printed, and the partly filled body is still posted.
		try {
			json.put("type", nType);
			json.put("accountName", strAccountName);
			json.put("accountId", strAccountId);
			json.put("accessToken", strAccessToken);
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
	 * 第三方帐号绑定
	 * @param nType
	 * @param strAccountId
	 * @param strAccountName
	 * @param strAccountToken
	 * @param bAsync
	 * @param callback
	 * @return
	 */
	public static int doInnerBind(int nType, String strAccountId,String strAccountName,String strAccountToken, boolean bAsync, ResponseCallBack callback) {
		String url =  ConstantsUrl.DINDING_THIRDPART_ACCOUNT;
		JSONObject json = new JSONObject();
		// Same four keys as doUpdateAccountInfo, with strAccountToken sent under "accessToken";
		// only the URL differs.
		try {
			json.put("type", nType);
			json.put("accountName", strAccountName);
			json.put("accountId", strAccountId);
			json.put("accessToken", strAccountToken);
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
	 * 第三方帐户解绑
	 * @param userId 用户Id
	 * @param nType 第三方类型
	 * @param bAsync 是否异步
	 * @param callback
	 * @return
	 */
	public static int doGetThirdpartUnbind(int userId,int nType, boolean bAsync,ResponseCallBack callback) {
		String url = ConstantsUrl.UNBIND_THIRDPART;
		// Example: userId 7 and nType 1 give "?userId=7&type=1".
		String urlParams = "?userId=" + userId + "&type=" + nType;
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url,
				urlParams, HttpRequestBuilder.getHeaders());

		int id = HttpRequestManager.submitRequest(request,
				20000, bAsync, callback);
		return id;
	}

	/**
	 * 注用户注册
	 * @param reqThirdPart 第三方注册信息
	 * @param bAsync 是否异步
	 * @param callback 处理回调接口
     */
	 public static int doRegThirdPart(final ReqThirdPart reqThirdPart,final boolean bAsync,final ResponseCallBack callback) {
		String url = ConstantsUrl.DINDING_THIRDPART_REGISTER_ACCOUNT;
        HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, reqThirdPart.toJson(),
     		   HttpRequestBuilder.getHeaders());
		  // The wrapper sits between the manager and the caller, so the caller sees the outcome
		  // only through it, and only when bAsync is true and callback is non-null.
		  int id = HttpRequestManager.submitRequest(request, 20000,bAsync, 
				  new ResponseCallBack() {
				@Override
				public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
					

					// Defaults to 0 when "id" is absent or null, or when the result is not valid
					// JSON. The error is printed and success still reaches the caller.
					int nUserId = 0;
					try {
						JSONObject json = new JSONObject(responseInfo.getResult());
						if (!json.isNull("id")) {
							nUserId= json.getInt("id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					 
					// Built from the registration request's fields and the current time, not from
					// the response, and passed to the caller as objExtra.
					UserInfo userInfo = new UserInfo();
					 userInfo.setUserId(nUserId);
					 userInfo.setNickName(reqThirdPart.getNickName());
					 userInfo.setPassword(reqThirdPart.getPasswd());
					 userInfo.setTime(UtilComm.getCurrentDateTime());
					 userInfo.setGender(reqThirdPart.getGender());
					if(bAsync){
						if (callback != null) {
							callback.onSuccess(nTaskId, responseInfo, userInfo);
						}
					}
				}
				
				// Statuses 400004 and 400007 get fixed prompts, and the nickname prompt differs
				// from the one in plain registration. The ResponseInfo is modified in place before
				// it is forwarded.
				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
					//失败时按状态码设置提示信息
					if(responseInfo.getStatus() == 400004)
					{//被别人使用
						responseInfo.setMessage("已跟哈米其他用户昵称有重复");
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
				
				// Cancellation is passed on to the caller's callback when bAsync is true.
				@Override
				public void onCanceled(int nTaskId) {
					if(bAsync){
						if (callback != null) {
							callback.onCanceled(nTaskId);
						}
					}
				}
			});
		  return id;
	}
	 
		  /**
		     * 通过第三方平台分享
		     * @param bAsync 
		     * @param callback 
			 */
	 public static int doShareToThirdPart(int nType,  	String strAccountId,final boolean bAsync,final ResponseCallBack callback) {
		 // Posts only type and accountId as a JSON body to
		 // ConstantsUrl.UPDATE_THIRDPART_ACCOUNT_INFO; bAsync and callback go straight to the
		 // manager.
		 String url = ConstantsUrl.UPDATE_THIRDPART_ACCOUNT_INFO;
		 JSONObject json = new JSONObject();
			try {
				json.put("type", nType);
				json.put("accountId", strAccountId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(
					url, json, HttpRequestBuilder.getHeaders());
			int id = HttpRequestManager.submitRequest(request,
					20000, bAsync, callback); 
			return id;
	 }

}
