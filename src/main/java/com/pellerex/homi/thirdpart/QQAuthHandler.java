/*
 * Runs QQ login through the Tencent SDK, then collects the user's profile, storing token and
 * profile in the ThirdPartAccountInfo singleton. The chain is: startAuth opens login, authListener
 * checks the returned token, get_simple_userinfo fills nickname, avatar and sex, and get_info
 * fills them again where present before AuthCallback.onSuccess is called. The hosting Activity
 * must forward its results to onActivityResult so the SDK can finish login. A login failure or a
 * failed first profile request calls onFail, while a failed get_info still ends in onSuccess with
 * the open-microblog flag set to false.
 */
package com.pellerex.homi.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pellerex.homi.common.util.UtilComm;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAuthHandler
{
    /**
     * Shared by every instance: each startAuth returns the current value and then increments it,
     * so the first call returns 1 and the next returns 2.
     */
    private static int nAutoId = 1;
    
    /**
     * Static, so each new handler replaces the Tencent instance that every handler's listeners
     * use.
     */
    public static Tencent mTencent;
    
    private Context mContext;

    IUiListener authListener = null;
    
    /**
     * Set by startAuth and used by every listener below, so startAuth must run before any login
     * callback arrives.
     */
    private AuthCallback mResultCallBack;
    
    /**
     * The context must be an Activity, because startAuth casts it to one when starting login.
     */
    public  QQAuthHandler(Context context) 
    {
        mContext = context;
        
        mTencent = Tencent.createInstance(QQAuthInfo.APP_ID, mContext);
        
        authListener = new IUiListener()
        {

            @Override
            public void onCancel()
            {
                UtilComm.log("TX", "onCancel");
            }
            
            @Override
            public void onComplete(JSONObject values)
            {
                UtilComm.log("TX", "onComplete");
                
                // optString returns an empty string for a missing key, so the emptiness check
                // below also catches absent fields.
                String strExpiresIn = values.optString("expires_in");
                String strOpenId = values.optString("openid");
                String strAccessToken = values.optString("access_token");
                
                UtilComm.log("TX", "strExpiresIn ＝" + strExpiresIn);
                UtilComm.log("TX", "strOpenId ＝" + strOpenId);
                
                // All three values must be non-empty; otherwise the failure is reported with code
                // -1 and no profile request is made.
                if(!TextUtils.isEmpty(strExpiresIn) && !TextUtils.isEmpty(strOpenId) && !TextUtils.isEmpty(strAccessToken))
                {
                    ThirdPartAccountInfo.getInstance().setExpiresIn(strExpiresIn);
                    ThirdPartAccountInfo.getInstance().setUid(strOpenId);
                    ThirdPartAccountInfo.getInstance().setAccessToken(strAccessToken);
                    
                    // The token is stored before the profile request so later calls such as
                    // CommAuthHandler can read it; the request's reply goes to
                    // userInfoFromZoneListener.
                    mResultCallBack.onProcess("GetUserInfo");   //获取用户信息
                    
                    //先用简化版的获取昵称、头像
                    mTencent.requestAsync("user/get_simple_userinfo", null, "GET", userInfoFromZoneListener, null);
                }
                else
                {
                    mResultCallBack.onFail("获取access token失败\n错误码: " + -1 + "\n错误信息: " + "无法解析数据!");
                }
                
            }
            
            @Override
            public void onError(UiError error)
            {
                UtilComm.log("TX", "onError");
                // The SDK's error code and message are passed on in the failure text.
                mResultCallBack.onFail("获取access token失败\n错误码: " + error.errorCode + "\n错误信息: " + error.errorMessage);
            }
        };
    }
    
    public int startAuth(AuthCallback callBack)
    {
        // The callback is stored first because login results arrive later through authListener.
        mResultCallBack = callBack;    
        
        UtilComm.log("bindUserInfo.bSinaAuthing() 成QQAuthInfo.APP_PRIVILEGE =get_simple_userinfo,get_info,add_t,add_pic_t,add_idol,add_share");

        // 启动QQ授权验证
        mTencent.login((Activity)mContext, QQAuthInfo.APP_PRIVILEGE, authListener);
        
        // Post-increment: the value returned is the one from before this call's increment.
        return nAutoId++;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        mTencent.onActivityResult(requestCode, resultCode, data); 
    }
    
    /**
     * 获取腾讯空间信息回调 
     */
    IRequestListener userInfoFromZoneListener = new QQRequestListenerNew()
    {
        // Handles the get_simple_userinfo reply by resetting the account info, marking auth type
        // 2, and copying any non-empty nickname, avatar and gender. Any exception is logged and
        // the chain still continues with get_info.
        @Override
        public void onSuccess(final JSONObject json, final Object state) 
        {   
            try   
            {
                //这一步，拿到是腾讯空间的昵称、头像、性别
                ThirdPartAccountInfo accountInfo = ThirdPartAccountInfo.getInstance();
                
                accountInfo.reset();  //重新置零
                
                accountInfo.setAuthType(2);
                
                UtilComm.log("获取空间资料信息请求的回调" + json.toString());
                
                if(null != json)
                {
                    // Empty defaults mean a missing key leaves the matching stored field
                    // unchanged.
                    String strNickName = "";      //昵称
                    String strAvatarUrl = "";     //头像
                    String strGender = "";        //性别

                    if (!json.isNull("nickname")) 
                    {
                        strNickName = json.getString("nickname");
                    }
                    
                    if (!json.isNull("figureurl_qq_2")) 
                    {
                        strAvatarUrl = json.getString("figureurl_qq_2");
                    }
                    
                    if (!json.isNull("gender")) 
                    {
                        strGender = json.getString("gender");
                    }
                    
                    if(strNickName.length() > 0)
                    {
                        accountInfo.setNickName(strNickName);
                        accountInfo.setName(strNickName);
                    }
                    
                    if(strAvatarUrl.length() > 0)
                    {
                        accountInfo.setAvatarUrl(strAvatarUrl);
                    }
                    
                    // A gender containing 男 gives sex 1; any other value, including an empty or
                    // missing one, gives 2.
                    if(strGender.indexOf("男") >= 0)
                    {
                        accountInfo.setSex(1);
                    }
                    else
                    {
                        accountInfo.setSex(2);
                    }
                }

            }   
            catch(Exception e)   
            {   
                Log.d("TX", "strAccessToken QQ 登录＝" + e.getMessage());
            }   
            
            // Runs whether or not parsing succeeded; the reply goes to userInfoFromWbListener.
            mTencent.requestAsync("user/get_info", null, "GET", userInfoFromWbListener, null);
        }

        @Override
        public void onFail(Exception e, Object state)
        {
            // A failed first profile request ends login with onFail.
            mResultCallBack.onFail("获取用户信息失败\n错误信息: " + e.toString());
        }
    }; 
    
    // 微博信息返回后到这里处理
    IRequestListener userInfoFromWbListener = new QQRequestListenerNew()
    {
        // Handles the get_info reply with the same parsing: nickname and avatar are overwritten
        // only where this reply has non-empty values, sex is always rewritten when a reply is
        // present, and exceptions are swallowed without logging.
        @Override
        public void onSuccess(final JSONObject json, final Object state) 
        {   
            try   
            {
                ThirdPartAccountInfo accountInfo = ThirdPartAccountInfo.getInstance();
                
                if(null != json)
                {
                    JSONObject jsonObj = json;
                    
                    String strNickName = "";      //昵称
                    String strAvatarUrl = "";     //头像
                    String strGender = "";        //性别
                    
                    UtilComm.log("微博接口继续获取需要的信息" + jsonObj.toString());
                    
                    if (!jsonObj.isNull("nickname")) 
                    {
                        strNickName = jsonObj.getString("nickname");
                    }
                    
                    if (!jsonObj.isNull("figureurl_qq_2")) 
                    {
                        strAvatarUrl = jsonObj.getString("figureurl_qq_2");
                    }
                    
                    if (!jsonObj.isNull("gender")) 
                    {
                        strGender = jsonObj.getString("gender");
                    }
                    
                    if(strNickName.length() > 0)
                    {
                        accountInfo.setNickName(strNickName);
                        accountInfo.setName(strNickName);
                    }
                    
                    if(strAvatarUrl.length() > 0)
                    {
                        accountInfo.setAvatarUrl(strAvatarUrl);
                    }
                    
                    if(strGender.indexOf("男") >= 0)
                    {
                        accountInfo.setSex(1);
                    }
                    else
                    {
                        accountInfo.setSex(2);
                    }
                }
            }
            catch(Exception e)
            {
                
            }
            
            // Reaching here counts as success even if parsing threw, and marks the microblog
            // profile as available.
            ThirdPartAccountInfo.getInstance().setOpenWb(true);
            
            mResultCallBack.onSuccess("登录成功");
        }

        @Override
        public void onFail(Exception e, Object state)
        {
            // A failed get_info still completes login and only records that the microblog profile
            // is unavailable.
            ThirdPartAccountInfo.getInstance().setOpenWb(false);
            
            mResultCallBack.onSuccess("登录成功");
        }
    }; 
    
}
