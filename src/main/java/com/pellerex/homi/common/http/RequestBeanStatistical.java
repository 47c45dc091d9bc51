/*
 * Reports one event per method with a parameterless GET that is always submitted asynchronously,
 * whatever the caller wants. Each method has its own static counter. A failure increments that
 * counter and reissues the same request while the counter stays below 3. A success resets the
 * counter to 0 and records a fixed event code through StatisticalInfoDao. The counters persist
 * across calls and only a success clears them, and a cancel is ignored.
 */
package com.pellerex.homi.common.http;

import com.pellerex.homi.common.constants.ConstantsUrl;
import com.pellerex.homi.common.db.StatisticalInfoDao;
import com.pellerex.homi.model.other.ResponseInfo;

import org.apache.http.client.methods.HttpUriRequest;

public class RequestBeanStatistical {
	/**
	 * These are the failure counters, one per report method; each is changed only inside its own
	 * method's callback.
	 */
	private static int submitActivate = 0;
	private static int submitLogin = 0;
	private static int submitLoginSuccess = 0;
	private static int submitRegister = 0;
	private static int submitRegisterForSina = 0;
	private static int submitRegisterForQQ = 0;

	
	public static int doGetSubmitActivate() {
		String url = ConstantsUrl.APP_ACTIVE;
		String params = "";
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
		// The caller receives the value from this first submission only, and the values returned
		// by retries started in onFailed are discarded.
		return HttpRequestManager.submitRequest(request, 20000, true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitActivate = 0;
				// The saved codes are 1 here, 2 in doGetSubmitLogin, 3 in doGetSubmitLoginSuccess,
				// 4 in doGetSubmitRegister, 5 in doGetSubmitRegisterFromSian and 6 in
				// doGetSubmitRegisterFromQQ.
				StatisticalInfoDao.getInstance().save(1);
			}
			
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitActivate++;
				// Starting from 0, the first failure makes 1 and retries, the second makes 2 and
				// retries, and the third makes 3 and stops, for at most three attempts. If an
				// earlier run left the counter at 3, the next failure makes 4 and no retry follows
				// until a success resets it.
				if (submitActivate < 3) {
					doGetSubmitActivate();
				}
				
			}
			
			// A cancel neither retries nor changes the counter, so the count from before the
			// cancel carries forward.
			@Override
			public void onCanceled(int nTaskId) {
				
			}
		});
	}
	
	public static int doGetSubmitRegister() {
		String url = ConstantsUrl.REGISTER_ACTIVE;
		String params = "";
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20000, true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitRegister = 0;
				StatisticalInfoDao.getInstance().save(4);
			}
			
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitRegister++;
				// This is the same bounded retry as doGetSubmitActivate, using submitRegister as
				// its counter.
				if (submitRegister < 3) {
					doGetSubmitRegister();
				}
				
			}
			
			@Override
			public void onCanceled(int nTaskId) {
				
			}
		});
	}
	
	public static int doGetSubmitRegisterFromSian() {
		String url = ConstantsUrl.SINA_REGISTER_ACTIVE;
		String params = "";
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20000, true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitRegisterForSina = 0;
				StatisticalInfoDao.getInstance().save(5);
			}
			
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitRegisterForSina++;
				// The same three-attempt limit applies, counted in submitRegisterForSina.
				if (submitRegisterForSina < 3) {
					doGetSubmitRegisterFromSian();
				}
				
			}
			
			@Override
			public void onCanceled(int nTaskId) {
				
			}
		});
	}
	
	public static int doGetSubmitRegisterFromQQ() {
		String url = ConstantsUrl.QQ_REGISTER_ACTIVE;
		String params = "";
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20000, true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitRegisterForQQ = 0;
				StatisticalInfoDao.getInstance().save(6);
			}
			
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitRegisterForQQ++;
				// The same three-attempt limit applies, counted in submitRegisterForQQ.
				if (submitRegisterForQQ < 3) {
					doGetSubmitRegisterFromQQ();
				}
				
			}
			
			@Override
			public void onCanceled(int nTaskId) {
				
			}
		});
	}
	
	public static int doGetSubmitLoginSuccess() {
		String url = ConstantsUrl.LOGIN_SUCCESS;
		String params = "";
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20000, true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitLoginSuccess = 0;
				StatisticalInfoDao.getInstance().save(3);
			}
			
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitLoginSuccess++;
				// The same three-attempt limit applies, counted in submitLoginSuccess.
				if (submitLoginSuccess < 3) {
					doGetSubmitLoginSuccess();
				}
				
			}
			
			@Override
			public void onCanceled(int nTaskId) {
				
			}
		});
	}
	
	public static int doGetSubmitLogin() {
		String url = ConstantsUrl.LOGIN_UI;
		String params = "";
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20000, true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitLogin = 0;
				StatisticalInfoDao.getInstance().save(2);
			}
			
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				submitLogin++;
				// The same three-attempt limit applies, counted in submitLogin; a success stores
				// code 2.
				if (submitLogin < 3) {
					doGetSubmitLogin();
				}
				
			}
			
			@Override
			public void onCanceled(int nTaskId) {
				
			}
		});
	}
}
