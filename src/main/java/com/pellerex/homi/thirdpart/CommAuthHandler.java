/*
 * Checks whether a stored Sina or QQ token still works and, after a login, follows the platform's
 * official account and posts official content. checkThirdPart records the result as expiry flags
 * on CurrentUserInfo. followThirdPart first asks the backend for the official account data, then
 * calls the platform APIs with the token held in ThirdPartAccountInfo, and reports each successful
 * step back through RequestBeanThirdPart.doFollowOfficial. Type 1 selects Sina and type 2 selects
 * QQ; any other type does nothing, and all work finishes in asynchronous callbacks, so both
 * methods return before any flag or report is set.
 */
package com.pellerex.homi.thirdpart;

import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.http.RequestBeanThirdPart;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.tencent.tauth.http.Callback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class CommAuthHandler
{
    /**
     * This only starts the platform call; the expiry flag is set later in a callback, so a caller
     * reading CurrentUserInfo right after this returns still sees the previous value.
     */
    public static void checkThirdPart(ThirdPartAccount accountInfo)
    {
        if(1 == accountInfo.getType()) //sina   
        {
            // The token gets an expiry string of the current time in milliseconds plus 86,400,000
            // (24 × 3600 × 1000), so a clock of 1,000,000 gives "87400000"; getUid then tests
            // whether the token is still accepted.
            AccountAPI accountApi = new AccountAPI(new Oauth2AccessToken(accountInfo.getAccessToken(), String.valueOf(System.currentTimeMillis() + (24 * 3600) * 1000)));
            accountApi.getUid(new RequestListener()
            {
                @Override
                public void onComplete(String response)  //获取uid
                {
                    // A successful uid lookup means the token is accepted, so the Sina flag is
                    // cleared.
                    CurrentUserInfo.getInstance().setSinaExpired(false);
                }

                @Override
                public void onError(WeiboException e)
                {
                    // Only the status codes listed here mark the Sina token expired; any other
                    // error code clears the flag instead.
                    if(403 == e.getStatusCode() ||
                            21314 == e.getStatusCode() ||
                            21315 == e.getStatusCode() ||
                            21316 == e.getStatusCode() ||
                            21317 == e.getStatusCode() ||
                            21327 == e.getStatusCode())
                    {
                        CurrentUserInfo.getInstance().setSinaExpired(true);
                    }
                    else
                    {
                        CurrentUserInfo.getInstance().setSinaExpired(false);
                    }
                }

                // An I/O failure leaves the Sina flag at its previous value.
                @Override
                public void onIOException(IOException e)
                {
                   
                }
            });
        }
        else if(2 == accountInfo.getType()) //qq
        {
            // The QQ check fetches the user's profile with the stored token, the app id and the
            // account id; the callback decides the flag.
            QQOpenAPIExtend.userInfoFromZone(accountInfo.getAccessToken(),
                    QQAuthInfo.APP_ID,
                    accountInfo.getAccountId(), new Callback()
                    {
                        @Override
                        public void onSuccess(Object arg0)
                        {
                            CurrentUserInfo.getInstance().setQQExpired(false);
                        }

                        @Override
                        public void onFail(int code, String msg)
                        {
                            // Only these result codes mark the QQ token expired; any other failure
                            // code clears the flag, just as success does.
                            if(-21 == code ||
                                    -22 == code ||
                                    -23 == code ||
                                    -24 == code ||
                                    9016 == code ||
                                    9017 == code ||
                                    9018 == code ||
                                    9094 == code)
                            {
                                CurrentUserInfo.getInstance().setQQExpired(true);
                            }
                            else
                            {
                                CurrentUserInfo.getInstance().setQQExpired(false);
                            }
                        }

                        // Cancelling leaves the QQ flag untouched.
                        @Override
                        public void onCancel(int arg0)
                        {

                        }
                    });
        }
    }
    
    /**
     * nType picks the platform (1 Sina, 2 QQ), and strAccountId is the user's account sent to the
     * backend with each follow report; both are final so the anonymous listeners can capture them.
     * The platform calls use the token in ThirdPartAccountInfo rather than a passed account, so
     * that singleton must already hold the session's token.
     */
    public static void followThirdPart(final int nType, final String strAccountId)
    {
        RequestBeanThirdPart.doGetOfficialAccount(nType, true, new ResponseCallBack()
        {
            @Override
            public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra)
            {
                // Each value stays null when its key is absent or JSON null, and a null account or
                // tweet skips the matching step below.
                String strOfficialAccount = null;      //官方帐号
                String strOfficialContent = null;      //关注完成发表的微博
                String strOfficialTitle = null;        //标题
                String strOfficialLink = null;         //链接
                String strOfficialWebSiteName = null;  //网站名
                String strOfficialWebSiteLink = null;  //网站地址
                
                // If parsing throws, the stack trace is printed and the values read so far are
                // kept; an unparseable result leaves every value null, so nothing is followed or
                // posted.
                try
                {
                    JSONObject jsonObject = new JSONObject(responseInfo.getResult());
                    
                    if(!jsonObject.isNull("accountId"))
                    {
                        strOfficialAccount = jsonObject.getString("accountId");
                    }
                    
                    if(!jsonObject.isNull("tweet"))
                    {
                        strOfficialContent = jsonObject.getString("tweet");
                    }
                    
                    if(!jsonObject.isNull("title"))
                    {
                        strOfficialTitle = jsonObject.getString("title");
                    }
                    
                    if(!jsonObject.isNull("link"))
                    {
                        strOfficialLink = jsonObject.getString("link");
                    }
                    
                    if(!jsonObject.isNull("websiteName"))
                    {
                        strOfficialWebSiteName = jsonObject.getString("websiteName");
                    }
                    
                    if(!jsonObject.isNull("websiteLink"))
                    {
                        strOfficialWebSiteLink = jsonObject.getString("websiteLink");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
                //发表微博
                if(1 == nType)
                {
                    if(null != strOfficialAccount)//先关注官方
                    {
                        // The expiry passed with the token is whatever ThirdPartAccountInfo stored
                        // at login.
                        FriendshipsAPI friendshipsAPI = new FriendshipsAPI(new Oauth2AccessToken(ThirdPartAccountInfo.getInstance().getAccessToken(), ThirdPartAccountInfo.getInstance().getExpiresIn()));
                        friendshipsAPI.create(strOfficialAccount, new RequestListener()
                        {

                            @Override
                            public void onComplete(String responseInfo)
                            {
                                RequestBeanThirdPart.doFollowOfficial(nType, strAccountId, false, null);
                            }

                            // A Weibo API error while following is neither logged nor reported.
                            @Override
                            public void onError(WeiboException e)
                            {
                            }

                            @Override
                            public void onIOException(IOException e)
                            {
                                UtilComm.log("关注Sina官方号失败" + e.getMessage());
                            }
                        });
                    }
                    
                    if(null != strOfficialContent)    //官方微博
                    {
                        //发微博
                        StatusesAPI statusApi = new StatusesAPI(new Oauth2AccessToken(ThirdPartAccountInfo.getInstance().getAccessToken(), ThirdPartAccountInfo.getInstance().getExpiresIn()));
                        // The status is posted with the official text and empty strings for the
                        // two other arguments; only onComplete reports to the backend, while
                        // errors just log.
                        statusApi.update(strOfficialContent, "", "", new RequestListener()
                        {
                            @Override
                            public void onError(WeiboException e)
                            {
                                UtilComm.log("发微到Sina失败，原因："+e.getMessage());
                            }

                            @Override
                            public void onComplete(String responseInfo)
                            {
                                UtilComm.log("发微到Sina成功");
                                
                                //接下去处理
                                RequestBeanThirdPart.doFollowOfficial(nType, strAccountId, false, null);
                            }
                            
                            @Override
                            public void onIOException(IOException e)
                            {
                                UtilComm.log("发微到Sina失败，原因："+e.getMessage());
                            }
                        });
                    }

                }
                else if(2 == nType)
                {
                    // For QQ, the official account is added as an idol through a Bundle whose
                    // "name" key carries the account; success logs and reports to the backend.
                    if(null != strOfficialAccount)//先关注官方
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", strOfficialAccount);//需要关注的官方帐号
                        QQOpenAPIExtend.addIdol(ThirdPartAccountInfo.getInstance().getAccessToken(), QQAuthInfo.APP_ID, ThirdPartAccountInfo.getInstance().getUid(), bundle, new Callback()
                        {
                            @Override
                            public void onSuccess(Object msg)
                            {
                                UtilComm.log("关注QQ官方号成功");
                                
                                //发给后台
                                RequestBeanThirdPart.doFollowOfficial(nType, strAccountId, false, null);
                            }

                            @Override
                            public void onFail(int errorCode, String detailReason)
                            {
                                UtilComm.log("关注QQ官方号失败," + "原因:"+detailReason);
                            }

                            @Override
                            public void onCancel(int arg0)
                            {

                            }
                        });
                    }
                    
                    // The share Bundle copies the title, content, link, site name and site link
                    // read above; only the content was checked, so any of the others may still be
                    // null here.
                    if(null != strOfficialContent)    //分享到QQ内容
                    {
                        Bundle bundleShare = new Bundle();
                        bundleShare.putString("title", strOfficialTitle);//标题
                        bundleShare.putString("summary", strOfficialContent);//描述信息                          
                        bundleShare.putString("url", strOfficialLink);
                        bundleShare.putString("site", strOfficialWebSiteName);
                        bundleShare.putString("fromurl", strOfficialWebSiteLink);
                        bundleShare.putString("nswb", "1");
                        
                        //发表微博
                        Bundle bundleWb = new Bundle();
                        // The same content is also posted as a QQ microblog through addT, but its
                        // callbacks only log and never report, so in this branch only a successful
                        // share triggers doFollowOfficial.
                        bundleWb.putString("content", strOfficialContent);
                        QQOpenAPIExtend.addT(ThirdPartAccountInfo.getInstance().getAccessToken(), QQAuthInfo.APP_ID, ThirdPartAccountInfo.getInstance().getUid(), bundleWb, new Callback(){
                            @Override
                            public void onSuccess(Object msg)
                            {
                                UtilComm.log("发分享到QQ失败，原因："+msg);
                            }

                            @Override
                            public void onFail(int errorCode, String detailReason)
                            {
                                UtilComm.log("发分享到QQ失败，原因："+detailReason);
                            }

                            @Override
                            public void onCancel(int arg0)
                            {
                                UtilComm.log("发分享到QQ失败，原因："+arg0);
                            }
                        });
                        
                        //分享
                        QQOpenAPIExtend.addShare(ThirdPartAccountInfo.getInstance().getAccessToken(), QQAuthInfo.APP_ID, ThirdPartAccountInfo.getInstance().getUid(), bundleShare, new Callback()
                        {
                            // A successful share reports the follow to the backend.
                            @Override
                            public void onSuccess(Object msg)
                            {
                                UtilComm.log("发分享到QQ成功");
                                
                                //发给后台
                                RequestBeanThirdPart.doFollowOfficial(nType, strAccountId, false, null);
                            }

                            @Override
                            public void onFail(int errorCode, String detailReason)
                            {
                                UtilComm.log("发分享到QQ失败，原因："+detailReason);
                            }

                            @Override
                            public void onCancel(int arg0)
                            {
                            }
                        });
                    }
                }
            }

            // Without the backend's official account data nothing is followed or posted; only a
            // log line is written.
            @Override
            public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra)
            {
                UtilComm.log("获取官方列表失败");
            }

            // Cancellation does nothing.
            @Override
            public void onCanceled(int nTaskId)
            {
            }
        });
    }
}
