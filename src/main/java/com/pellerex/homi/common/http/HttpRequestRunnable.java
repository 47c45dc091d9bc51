/*
 * Runs one HTTP request on a worker thread and reports the outcome to a ResponseCallBack and, for
 * synchronous calls, to HttpResponseManager under the request id. run first checks connectivity.
 * doRequest then executes the request with a fresh client, returns the body bytes only for HTTP
 * 200 and unzips gzip bodies. run decodes those bytes as UTF-8 and parses them into a ResponseInfo
 * whose status decides success or failure. Thread interruption is checked before and after the
 * network call, so a cancelled task reports onCanceled instead of a result.
 */
package com.pellerex.homi.common.http;

import android.content.Context;
import android.content.Intent;

import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.parse.DataParseComm;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.other.NetworkInfo;
import com.pellerex.homi.model.other.ResponseInfo;

import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 执行HTTP请求
 */
public class HttpRequestRunnable implements Runnable {

    private final HttpUriRequest mRequest; // 请求接口
    /**
     * Used as both the connection and the socket timeout, in milliseconds.
     */
    private final int mTimeout;
    private final ResponseCallBack mCallBack;
    /**
     * Passed back to every callback and used as the key when a synchronous result is stored.
     */
    private final int mRequestId;
    /**
     * When false, each success or failure result is also stored in HttpResponseManager so a
     * waiting caller can fetch it by id.
     */
    private final boolean bAsync; //是否异步调用接口

    public HttpRequestRunnable(int nRequestId, HttpUriRequest request, int nTimeout, boolean bAsync,
            ResponseCallBack callback) {
        this.mRequest = request;
        this.mCallBack = callback;
        this.mTimeout = nTimeout;
        this.mRequestId = nRequestId;
        this.bAsync = bAsync;
    }

    @Override
    public void run() {
        try {
            NetworkInfo netInfo = UtilComm.getNetworkInfo();
            // With no connection, no request is sent. A ResponseInfo with status 310000 is built
            // locally and reported as a failure, following the same storing rule as a server
            // failure.
            if (!netInfo.isConnectToNetwork()) {
                ResponseInfo res = new ResponseInfo();
                res.setStatus(310000);
                res.setMessage("无网络");
                if (mCallBack != null) {
                    mCallBack.onFailed(mRequestId, res, null);
                }

                //同步调用接口
                if (!bAsync) {
                    //放到队列中，根据连发包的回执数目，每执行完request后，再根据取出相应位置
                    HttpResponseManager.getInstance().set(mRequestId, res);
                }
                return;
            }

            // Null when interrupted, on a non-200 status, on a lost connection or on any
            // exception, so all of these reach the parser as a null string.
            byte[] bte = doRequest(mRequest, mTimeout); // 连接网络或发送消息 进行网络请求
            String strResult = null;
            if (null != bte) {
                strResult = new String(bte, "UTF-8");
            }
            //若线程被中断-cancel(true)
            if (!Thread.currentThread().isInterrupted()) {
                // The parsed status, not the HTTP code, decides the outcome: only 200001 counts as
                // success. If the parser returns null, failure is reported with a null res.
                final ResponseInfo res = DataParseComm.parseResponseInfo(strResult);
                if (res != null && res.getStatus() == 200001) {
                    if (mCallBack != null) {
                        mCallBack.onSuccess(mRequestId, res, null);
                    }

                    if (!bAsync) {
                        //同步调用接口
                        HttpResponseManager.getInstance().set(mRequestId, res);
                    }
                } else {
                	// Logs the status and the isTimeOut flag that gates the broadcast below.
                	UtilComm.log("网络底层连接失败的状态码 ＝" + (res != null ? res.getStatus() : null));
                	UtilComm.log("网络底层连接失败的状态码 ApplicationData.isTimeOut ＝" + ApplicationData.isTimeOut);
                	// 登录凭证失效时通知自动登录
                	if(null != res && res.getStatus() == 403001&&!ApplicationData.isTimeOut){
                		// Sent from the application context only for status 403001 while isTimeOut
                		// is false, and always before the failure callback runs.
                		Intent intent = new Intent("come.ho.in.mi.autologin");
                		Context context  =  ApplicationData.getInstance().getApplicationContext();
                    	context.sendBroadcast(intent);
                	}
                	 
                    if (mCallBack != null) {
                        mCallBack.onFailed(mRequestId, res, null);
                    }

                    if (!bAsync) {
                        //同步调用接口
                        //放到队列中，根据连发包的回执数目，每执行完request后，再根据取出相应位置
                        HttpResponseManager.getInstance().set(mRequestId, res);
                    }
                }
            } else {
                // Interrupted tasks report only onCanceled and store nothing, so a synchronous
                // caller finds no entry for this id.
                if (mCallBack != null) {
                    mCallBack.onCanceled(mRequestId);
                }
            }
        } catch (Exception e) {
            // Any exception here, including one thrown by a callback, is only printed, and no
            // further callback runs.
            e.printStackTrace();
        }
    }

    /**
     * 执行网络请求
     * 
     * @param nTimeOut 网络超时时间
     */
    private byte[] doRequest(HttpUriRequest request, int nTimeOut) {

        // 若线程被中断-cancel(true)
        if (Thread.currentThread().isInterrupted()) {
            // Checked before any client is built, so a task cancelled while queued makes no
            // connection.
            return null;
        }

        HttpClient httpClient = null;
        byte[] bte = null;

        try {

            HttpParams httpParameters = new BasicHttpParams();
            // The same value bounds connecting and each wait for data; for example, 20000 allows
            // 20 seconds for each.
            HttpConnectionParams.setConnectionTimeout(httpParameters, nTimeOut);
            HttpConnectionParams.setSoTimeout(httpParameters, nTimeOut);

            // A new client per call. Its connection manager is shut down in finally, so
            // connections are not reused across requests.
            httpClient = new DefaultHttpClient(httpParameters);

            // HTTP请求
            NetworkInfo netInfo = UtilComm.getNetworkInfo(); 
            // Connectivity is read again here; if it was lost after run checked, nothing is sent
            // and null is returned.
            if (netInfo.isConnectToNetwork()) {
                // 使用代理上网

                if (netInfo.isProxy()) {
                    // Routes through the proxy host and port reported by NetworkInfo when one is
                    // set.
                    HttpHost proxy = new HttpHost(netInfo.getProxyHost(),
                            netInfo.getProxyPort());
                    httpClient.getParams().setParameter(
                            ConnRoutePNames.DEFAULT_PROXY, proxy);
                }

                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }

                UtilComm.log("request:"+request);
                HttpResponse response = httpClient.execute(request);

                // An interrupt during execute discards the response, and finally still shuts the
                // client down.
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                int statusCode = response.getStatusLine().getStatusCode();
                UtilComm.log("statusCode:" + statusCode);
                // Any other HTTP status leaves bte null, and the error body is not read.
                if (statusCode == 200) {
                    InputStream in = response.getEntity().getContent();
                    Header contentEncoding = response.getEntity().getContentEncoding();
                    UtilComm.log("statusCode: contentEncoding" + contentEncoding);
                    // Content-Encoding is matched case-insensitively by substring, so a value such
                    // as x-gzip also enables decompression.
                    if (contentEncoding != null
                            && contentEncoding.getValue().toLowerCase(
                                    Locale.CHINESE).indexOf("gzip") != -1) {
                        in = new GZIPInputStream(in);
                    }
                    bte = UtilRes.readBytes(in);
                }
            }
        } catch (Exception e) {
            // Timeouts and I/O errors are only printed and yield null.
            e.printStackTrace();
        } finally {

            UtilComm.log("statusCode: httpClient" + httpClient);
            if (httpClient != null) {
                // Runs on every path, including the early interrupted returns.
                httpClient.getConnectionManager().shutdown();
            }

        }

        return bte;

    }

}
