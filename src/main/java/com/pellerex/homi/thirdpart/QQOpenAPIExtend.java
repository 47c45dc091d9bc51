/*
 * Static wrappers over TencentOpenAPI.request. Each one fixes a single API path and passes the
 * caller's access token, appId, openId, parameters and callback through unchanged. None of them
 * keeps state, and results arrive only through the given Callback.
 */
package com.pellerex.homi.thirdpart;

import android.os.Bundle;

import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.http.Callback;

/**
 * QQ开放平台接口（读取QQ空间资料、发微博、收听、分享），以调用者给出的access token、appId和openid请求，
 * 结果交给Callback
 */
public class QQOpenAPIExtend
{
    /**
     * 获取QQ空间用户资料（昵称、头像、性别）
     */
    public static void userInfoFromZone(String accessToken, String appId, String openId, Callback callback)
    {
        // The profile read takes no extra parameters, so null is passed in place of a Bundle.
        TencentOpenAPI.request("user/get_simple_userinfo", accessToken, appId, openId, null, callback);
    }

    /**
     * 发表一条腾讯微博，参数content
     */
    public static void addT(String accessToken, String appId, String openId, Bundle params, Callback callback)
    {
        TencentOpenAPI.request("t/add_t", accessToken, appId, openId, params, callback);
    }

    /**
     * 收听腾讯微博帐号，参数name
     */
    public static void addIdol(String accessToken, String appId, String openId, Bundle params, Callback callback)
    {
        TencentOpenAPI.request("relation/add_idol", accessToken, appId, openId, params, callback);
    }

    /**
     * 分享到QQ空间，参数title、summary、url、site、fromurl、nswb
     */
    public static void addShare(String accessToken, String appId, String openId, Bundle params, Callback callback)
    {
        TencentOpenAPI.request("share/add_share", accessToken, appId, openId, params, callback);
    }
}
