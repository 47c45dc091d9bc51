/*
 * Receives progress, success and failure messages from an authorization flow as strings.
 */
package com.pellerex.homi.thirdpart;

public interface AuthCallback
{
    public void onProcess(String strContent);         //操作中
    
    public void onSuccess(String strHint);             //登录成功回调
    
    public void onFail(String strHint);                 //登录出错回调
}
