/*
 * Builds and submits the mood-related server calls. Each static method picks an endpoint and packs
 * its arguments either into a JSON body for a POST or into a hand-built query string for a GET. It
 * then adds the shared headers from HttpRequestBuilder.getHeaders and passes the request to
 * HttpRequestManager.submitRequest along with the caller's bAsync flag and callback. The int that
 * submitRequest returns goes straight back to the caller, and no state is kept between calls. Only
 * getMoodInfoList adds a step of its own, parsing the reply through DataParseMood after the caller
 * has been told of it.
 */
package com.pellerex.homi.common.http;

import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.constants.ConstantsUrl;
import com.pellerex.homi.common.parse.DataParseMood;
import com.pellerex.homi.model.mood.WorldMoodInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.req.ReqShareMood;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBeanMood {
    
    /**
     * Unlike the other POST methods here, the body comes whole from ReqShareMood.toJson, so which
     * fields are sent depends entirely on that method.
     */
    public static int doPostShareMood(ReqShareMood mShareMood,boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.RELEASE_MOOD;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, mShareMood.toJson(), 
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }

    public static int doPostComplementMood(ReqShareMood mShareMood, boolean bAsync,
            ResponseCallBack callback) {
        String url = ConstantsUrl.SUPPLEMENT_MOOD;
        // Only four fields of the ReqShareMood are copied into this hand-built body, and it goes
        // to the supplement endpoint rather than the release endpoint used by doPostShareMood.
        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.put("content", mShareMood.getContent());
            dataJsonObject.put("visibility", mShareMood.getVisibility());
            dataJsonObject.put("broadcasted", mShareMood.getBroadcasted());
            dataJsonObject.put("allowedToApply", mShareMood.getAllowedToApply());
        } catch (JSONException e) {
            // A failed put is only printed, and execution falls through, so the request is still
            // submitted with whatever keys were added before the exception.
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }

    public static int doPostBroadcastMood(long id, boolean bAsync,
            ResponseCallBack callback) {
         String url = ConstantsUrl.BROADCAST_MOOD;
         // The body is just {"id": id}. doPostresponse, doPostCancelresponse, doPostRequestToMood
         // and doPostDeleteTheMood send the same single-key shape and differ only in endpoint.
         JSONObject dataJsonObject = new JSONObject();
         try {
             dataJsonObject.put("id", id);
         } catch (JSONException e) {
             e.printStackTrace();
         }
         return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                 HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }

    public static int doPostSetVisibility(WorldMoodInfo mInfo, boolean bAsync,
            ResponseCallBack callback) {
        String url = ConstantsUrl.MOOD_PRIVACY_SETTING;
        // All three values are read from the WorldMoodInfo, so the object must already carry the
        // id of the mood being changed.
        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.put("id", mInfo.getId());
            dataJsonObject.put("visibility", mInfo.getVisibility());
            dataJsonObject.put("allowedToApply", mInfo.getAllowedToApply());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }

    /**发表心情评论*/
    public static int doPostSendMoodShareComment(long moodId, int receiver,
            String content, boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.RELEASE_MOOD_COMMENT;
        JSONObject dataJsonObject = new JSONObject();
        try {
            // The mood id travels under the key targetId, not under a mood-specific key.
            dataJsonObject.put("targetId", moodId);
            dataJsonObject.put("receiver", receiver);
            dataJsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }

    /**
     * 获取心情详情
     * @param id  心情Id
     */
    public static int doGetMoodInfo(long id,boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.MOOD_DETAIL;
        // The query is plain concatenation, so id 42 gives "?id=42"; it is handed to
        // buildDoGetRequest separately from the base URL.
        String params = "?id="+id;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    /**发表心情评论的回复*/
    public static int doPostSendMoodCommentReply(int administrator,long targetId, int receiver,
            long moodId, String content, boolean bAsync,
            ResponseCallBack callback) {
        String url = ConstantsUrl.MOOD_COMMENT_REPLY;
        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.put("administrator", administrator);
            // Note the key mapping here: targetId is sent as targetId, but the moodId argument is
            // sent as parentId. For example, targetId 5 and moodId 9 give
            // {"targetId":5,"parentId":9,...}.
            dataJsonObject.put("targetId", targetId);
            dataJsonObject.put("parentId", moodId);
            dataJsonObject.put("receiver", receiver);
            dataJsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }

    /**获取用户发表心情的列表*/
    public static int doGetUserMoodShareList(int userId, int offset, int limit, boolean bAsync,
            ResponseCallBack callback) {
        String url = ConstantsUrl.USER_MOOD_LIST;
        // For example, userId 3, offset 0 and limit 20 give "?userId=3&offset=0&limit=20".
        String params = "?userId=" + userId + "&offset=" + offset + "&limit=" + limit;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }

    /**获取心情评论回复列表*/
    public static int doGetMoodCommentReplyList(String targetId, String idx, int limit,
            boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.MOOD_COMMENT_REPLY_LIST;
        // targetId and idx are Strings and are concatenated exactly as given, without encoding; a
        // null argument becomes the text "null" in the query.
        String params = "?targetId=" + targetId + "&idx=" + idx + "&limit=" + limit;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }

    public static int doGetDeleteMoodComment(long commentId, long moodId, int WhoDelete, boolean bAsync,
            ResponseCallBack callback) {
        String url = null;
        // WhoDelete chooses the endpoint: 0 selects DELETE_MOOD_COMMENT and 1 selects
        // DELETE_MOOD_COMMENT_OF_MY. Any other value leaves url null, and that null is passed on
        // to the builder as is.
        if (0 == WhoDelete) {
            url = ConstantsUrl.DELETE_MOOD_COMMENT;
        } else if (1 == WhoDelete) {
            url = ConstantsUrl.DELETE_MOOD_COMMENT_OF_MY;
        }
        // The mood id is sent as parentId, so commentId 11 and moodId 4 give "?id=11&parentId=4".
        String params = "?id="+commentId+ "&parentId=" + moodId;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }

    public static int doGetDeleteMoodCommentReplay(long ReplyId, long commentId, int WhoDelete, boolean bAsync,
            ResponseCallBack callback) {
        String url = null;
        // This is the same 0/1 endpoint choice as doGetDeleteMoodComment, applied to replies; any
        // other value again leaves url null.
        if (0 == WhoDelete) {
            url = ConstantsUrl.DELETE_MOOD_COMMENT_REPLY;
        } else if (1 == WhoDelete) {
            url = ConstantsUrl.DELETE_MOOD_COMMENT_REPLY_OF_MY;
        }
        // Here the parent is the comment rather than the mood, so ReplyId 30 and commentId 11 give
        // "?id=30&parentId=11".
        String params = "?id="+ReplyId+ "&parentId=" + commentId;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }

    /**获取心情实体类*/
    public static int getMoodInfoList(boolean bAsync,
            final ResponseCallBack callback) {
        String url = ConstantsUrl.MOOD_CATAGORY_INFO;
         String params = "";
         HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders()); 
         // The caller's callback is wrapped instead of passed through, so that the reply can also
         // be parsed here.
         return HttpRequestManager.submitRequest(request, 20000, bAsync, new ResponseCallBack() {
             
            @Override
            public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                // callback may be null. In that case the caller is not notified, but the parse
                // below still runs.
                if (null != callback) {
                    callback.onSuccess(nTaskId, responseInfo, objExtra);
                }
                // This runs only after the caller's onSuccess has returned. The caller therefore
                // cannot count on DataParseMood having handled this result inside its own
                // onSuccess.
                DataParseMood.getMoodInfoList(responseInfo.getResult());
                
            }
            
            @Override
            public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                // Failures and cancellations are only forwarded, and nothing is parsed for them.
                if (null != callback) {
                    callback.onFailed(nTaskId, responseInfo, objExtra);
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
     * 获取心情的评论列表
     */
    public static int doGetMoodCommentList(long targetId,int offset, int limit, boolean bAsync,
            ResponseCallBack callback) {
        String url = ConstantsUrl.MOOD_COMMENT_LIST;
        // The targetId argument is sent as the eventId query parameter.
        String params = "?eventId=" + targetId + "&offset=" + offset + "&limit=" + limit;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    /** 对评论的评论 */
    public static int doPostSendComment(long eventId,int referId,String content, String mUrl,
            boolean bAsync, ResponseCallBack callback) {
        // mUrl is appended directly after HTTP_HOST with no separator inserted, so the caller
        // supplies the endpoint path in the exact form the host needs.
        String url = new StringBuilder().append(ConstantsApp.HTTP_HOST).append(mUrl).toString();
        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.put("eventId", eventId);
            // referId is an int while eventId is a long, and both are written to the body as
            // numbers.
            dataJsonObject.put("referId", referId);
            dataJsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    public static int doPostDeltetMoodComment(long eventId,int referId, String mUrl,
            boolean bAsync, ResponseCallBack callback) {
        String url = new StringBuilder().append(ConstantsApp.HTTP_HOST).append(mUrl).toString();
        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.put("eventId", eventId);
            // referId is sent under the key id here, not under referId as in doPostSendComment.
            dataJsonObject.put("id", referId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    public static int doPostresponse(long id, boolean bAsync,ResponseCallBack callback){
        String url = ConstantsUrl.RESPONSE_MOOD;
        JSONObject dataJsonObject = new JSONObject();
        try {
            // This sends the same {"id": id} body as doPostCancelresponse below; only the endpoint
            // differs.
            dataJsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    public static int doPostCancelresponse(long id, boolean bAsync,ResponseCallBack callback){
        String url = ConstantsUrl.CANCEL_RESPONSE_MOOD;
        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    
    
    
    //申请查看心情
    public static int doGetMoodApply(long id,boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.APPLY_VIEW_MOOD;
        // This request is a GET, so the mood id goes in the query as "?id=..." rather than in a
        // body.
        String params = "?id="+id;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    //同意有关心情查看的申请
    public static int doGetMoodAccept(long id,int viewerId,boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.AGREE_APPLY_VIEW_MOOD;
        // id 8 and viewerId 15 give "?id=8&viewer=15". doGetMoodReject builds the identical query
        // for its own endpoint.
        String params = "?id="+id+"&viewer="+viewerId;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    //拒绝有关心情的申请
    public static int doGetMoodReject(long id,int viewerId,boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.REFUSED_APPLY_VIEW_MOOD;
        String params = "?id="+id+"&viewer="+viewerId;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    
    /**HiMoo心情图表数据*/
    public static int doGetNearlyMoods(boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.MOOD_CHART_DATA;
        // With empty params, no query string is added to the URL.
        String params = "";
        HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(request, 20000, bAsync, callback);
    }
    
    /**心情气泡：与自己心情相同、相配、经历相似的人数*/
    public static int doGetMoodinfo(boolean bAsync, ResponseCallBack callback) {
        // The path is joined inline to HTTP_HOST instead of coming from ConstantsUrl, as is also
        // done in doGetMoodFigure below.
        String url = ConstantsApp.HTTP_HOST + "/mood/bubble/info.json";
        String params = "";
        HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(request, 20000, bAsync, callback);
    }

    /**心情气泡的背景图片和寄语*/
    public static int doGetMoodFigure(boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsApp.HTTP_HOST + "/mood/figure/list.json";
        String params = "";
        HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(request, 20000, bAsync, callback);
    }
    
    /**
     * 进入心情时间轴时候，获取自己以及朋友圈的心情
     * @param isLoad
     * @param count
     * @param userId
     * @param pageId
     * @return
     */
    public static int doGetMyselfMoods(boolean isLoad, int count, int userId, int pageId, boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.MOOD_TIME_LINE;
        String params = "";
        // isLoad only decides which key carries pageId: true sends it as maxId and false as
        // sinceId. For example, userId 7, count 20 and pageId 120 with isLoad true give
        // "?userId=7&maxId=120&count=20".
        if (isLoad) {
            params = "?userId="+userId+"&maxId="+pageId+"&count="+count;
        } else {
            params = "?userId="+userId+"&sinceId="+pageId+"&count="+count;
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    /**HiMoo心情单个支持人列表*/
    public static int doGetMoodSupportUsers(int count, long Id, boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.MOOD_TIME_LINE_RESPONSE_USERS;
        // count is sent as limit, so Id 55 and count 10 give "?id=55&limit=10".
        String params = "?id="+Id+"&limit="+count;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    /**HiMoo心情时间轴响应请求*/
    public static int doPostRequestToMood(long id, boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.MOOD_TIME_LINE_RESPONSE;
        JSONObject dataJsonObject = new JSONObject();
        try {
            // This is the same single-id body as the other id-only POSTs; only
            // MOOD_TIME_LINE_RESPONSE sets it apart.
            dataJsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    /**HiMoo心情删除请求*/
    public static int doPostDeleteTheMood(long id, boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.MOOD_TIME_LINE_DELETE;
        JSONObject dataJsonObject = new JSONObject();
        try {
            // The delete is a POST with the mood id in the body, not a GET with a query like the
            // comment deletes above.
            dataJsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
}
