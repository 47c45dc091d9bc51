/*
 * Adapts the Tencent IRequestListener so subclasses implement only two methods. A completed
 * request goes to onSuccess with its response and state, and each of the eight exception callbacks
 * goes to onFail with its exception and the same state. QQAuthHandler's profile listeners extend
 * it.
 */
package com.pellerex.homi.thirdpart;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class QQRequestListenerNew implements IRequestListener
{
    @Override
    public void onComplete(JSONObject response, Object state)
    {
        onSuccess(response, state);
    }

    @Override
    public void onConnectTimeoutException(ConnectTimeoutException e, Object state)
    {
        onFail(e, state);
    }

    @Override
    public void onHttpStatusException(HttpStatusException e, Object state)
    {
        onFail(e, state);
    }

    @Override
    public void onIOException(IOException e, Object state)
    {
        onFail(e, state);
    }

    @Override
    public void onJSONException(JSONException e, Object state)
    {
        onFail(e, state);
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state)
    {
        onFail(e, state);
    }

    @Override
    public void onNetworkUnavailableException(NetworkUnavailableException e, Object state)
    {
        onFail(e, state);
    }

    @Override
    public void onSocketTimeoutException(SocketTimeoutException e, Object state)
    {
        onFail(e, state);
    }

    @Override
    public void onUnknowException(Exception e, Object state)
    {
        onFail(e, state);
    }

    
    
    public abstract void onSuccess(final JSONObject json, final Object state);     //请求成功获取json对象
    
    /**
     * Every failure kind arrives as a plain Exception, so a subclass that needs the kind must test
     * it with instanceof.
     */
    public abstract void onFail(final Exception e, final Object state);   //获取失败
}
