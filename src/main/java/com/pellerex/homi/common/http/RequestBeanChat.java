/*
 * Builds chat-related HTTP requests through HttpRequestBuilder and submits each one to
 * HttpRequestManager with a 20000 ms timeout, returning the int that submitRequest returns. The
 * two list requests wrap the caller's callback: they handle the parsed data first, then forward
 * every event to the caller's callback when it is not null.
 */
package com.pellerex.homi.common.http;

import android.content.Context;
import android.content.Intent;

import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.constants.ConstantsUrl;
import com.pellerex.homi.common.parse.DataParseChat;
import com.pellerex.homi.common.parse.DataParseMessage;
import com.pellerex.homi.model.other.ResponseInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 
 * 会话模块的HTTP请求
 * 
 */
public class RequestBeanChat {

	/**
	 * 会话语音
	 * */
	public static int doPostChatVoice(String[] filePath, boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.CHAT_UPLOAD_VOICE;
		Map<String, String> mapDesc = new HashMap<String, String>();
		// Uploads the given files with an empty description map. It differs from doPostChatPhoto
		// only in the last builder flag, which the photo upload sets to true.
		return HttpRequestManager.submitRequest(HttpRequestBuilder.buildUploadSubmitRequest(url, mapDesc, filePath,
				HttpRequestBuilder.getHeaders(), false, false), 20000, bAsync,
				callback);
	}

	/**
	 * 会话图片
	 * */
	public static int doPostChatPhoto(String[] filePath, boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.CHAT_UPLOAD_IMAGE;
		Map<String, String> mapDesc = new HashMap<String, String>();
		return HttpRequestManager.submitRequest(HttpRequestBuilder.buildUploadSubmitRequest(url, mapDesc, filePath,
				HttpRequestBuilder.getHeaders(), false, true), 20000, bAsync,
				callback);
	}

	/**
	 * 获取会话消息列表
	 * */
	public static int doGetChatMessageList(final Context context, boolean bAsync, final ResponseCallBack callback) {
		String url = ConstantsUrl.GET_MESSAGE_LIST;
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, "", HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20000, bAsync,
				new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId, ResponseInfo res, Object objExtra) {
						// Parsing with the given context runs before the caller's onSuccess, so
						// the caller is notified only after DataParseMessage has handled the
						// result.
						DataParseMessage.getChatMessageList(res.getResult(), context);
						if (null != callback) {
							callback.onSuccess(nTaskId, res, objExtra);
						}
					}

					@Override
					public void onFailed(int nTaskId, ResponseInfo res, Object objExtra) {
						// Failures and cancellations are passed through unchanged.
						if (null != callback) {
							callback.onFailed(nTaskId, res, objExtra);
						}
					}

					@Override
					public void onCanceled(int nTaskId) {
						if (null != callback) {
							callback.onCanceled(nTaskId);
						}
					}
				});
	}

	/**
	 * 搜索好友
	 * */
	public static int doGetSearchFriend(String idxf, String keyword, int offset, int limit, boolean bAsync,
			ResponseCallBack callback) {
		String url = ConstantsUrl.USER_SEARCH;
		// Builds the query string appended to the URL; for example, keyword a, offset 0 and limit
		// 20 give ?keyword=a&offset=0&limit=20.
		String params = "?keyword=" + keyword + "&offset=" + offset + "&limit=" + limit;
		return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
				HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
	}

	/**
	 * 好友列表
	 * */
	public static int doGetFriendList(boolean bAsync, final ResponseCallBack callback) {
		String url = ConstantsUrl.GET_FRIEND_LIST;
		String params = "";
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20000, bAsync,
				new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId, ResponseInfo res, Object objExtra) {
						// The friend list is parsed first, then a broadcast asks listeners to
						// refresh the friend count, and only then does the caller's onSuccess run.
						DataParseChat.getGoodFriendList(res.getResult());
						// 通知刷新好友数
						Intent intent = new Intent();
						intent.setAction("com.ho.in.mi.refresh_friend_number");
						ApplicationData.getInstance().sendBroadcast(intent);
						if (null != callback) {
							callback.onSuccess(nTaskId, res, objExtra);
						}
					}

					@Override
					public void onFailed(int nTaskId, ResponseInfo res, Object objExtra) {
						// Failure and cancellation just forward the event; no broadcast is sent
						// for them.
						if (null != callback) {
							callback.onFailed(nTaskId, res, objExtra);
						}
					}

					@Override
					public void onCanceled(int nTaskId) {
						if (null != callback) {
							callback.onCanceled(nTaskId);
						}
					}
				});
	}

}
