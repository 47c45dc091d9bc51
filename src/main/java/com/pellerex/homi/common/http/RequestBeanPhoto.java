/*
 * Submits photo requests in the same way as the mood calls. Each static method fills either a
 * query string for a GET or a one-key JSON body for a POST, then attaches
 * HttpRequestBuilder.getHeaders. It returns whatever HttpRequestManager.submitRequest returns and
 * passes the caller's bAsync flag and callback through unchanged. No state is kept between calls.
 */
package com.pellerex.homi.common.http;

import com.pellerex.homi.common.constants.ConstantsUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBeanPhoto {

    /**获取相片的评论列表*/
    public static int doGetMoodCommentList(long targetId, int offset, int limit, boolean bAsync,
            ResponseCallBack callback) {
        String url = ConstantsUrl.PHOTO_COMMENT_LIST;
        // Despite the method name, the endpoint is the photo comment list. targetId is sent as
        // eventId, so targetId 6, offset 0 and limit 10 give "?eventId=6&offset=0&limit=10".
        String params = "?eventId=" + targetId + "&offset=" + offset + "&limit=" + limit;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync,
                callback);
    }
    
    /**相片点赞*/
    public static int doPostLikePhoto(long id, boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.PHOTO_LIKE;
        JSONObject dataJsonObject = new JSONObject();
        try {
            // Like and cancel-like send the same {"id": id} body and differ only in endpoint. A
            // JSONException is printed, and the request still goes out.
            dataJsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    /**相片取消点赞*/
    public static int doPostCancelLikePhoto(long id, boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.CANCEL_PHOTO_LIKE;
        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, dataJsonObject,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    /**相片详情*/
    public static int doGetPhotoInfo(long id, boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.PHOTO_DETAIL;
        String params = "?id="+id;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    /**获取时间轴相片*/
    public static int doGetPhotosOfTimeLine(int userId, int size, boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.PHOTO_LIST;
        // size is sent under the key limit, so userId 2 and size 12 give "?userId=2&limit=12".
        String params = "?userId="+userId+"&limit="+size;
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoGetRequest(url, params,
                HttpRequestBuilder.getHeaders()), 20000, bAsync, callback);
    }
    
    
}
