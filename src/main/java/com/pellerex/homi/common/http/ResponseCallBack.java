package com.pellerex.homi.common.http;

import com.pellerex.homi.model.other.ResponseInfo;

/**
 * @ClassName ResponseCallBack
 * @Description 网络请求回调接口
 */
public interface ResponseCallBack {
	/**
	 * @param nTaskId
	 * @param responseInfo
	 * @param objExtra		请求时传入的参数
	 */
	public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra);

	/**
	 * @param nTaskId
	 * @param responseInfo
	 * @param objExtra		请求时传入的参数
	 */
	public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra);

	/**
	 * @param nTaskId
	 */
	public void onCanceled(int nTaskId);
}
