/*
 * Static helpers that turn topic, opinion, comment, reply and mood-listing actions into HTTP
 * requests and hand them to HttpRequestManager.submitRequest, returning whatever int that call
 * yields. Every method follows the same path: choose an endpoint, build either a query string for
 * HttpRequestBuilder.buildDoGetRequest or a JSONObject for
 * HttpRequestBuilder.buildDoPostToJosnRequest, attach HttpRequestBuilder.getHeaders(), and submit
 * with the fixed value 20000 plus the caller's bAsync flag and ResponseCallBack. Endpoints come
 * either from ConstantsUrl as complete values or from ConstantsApp.HTTP_HOST joined to a path
 * given by the caller. The class keeps no state, so calls may be made in any order and share
 * nothing but the constants.
 */
package com.pellerex.homi.common.http;

import android.text.TextUtils;

import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.constants.ConstantsUrl;
import com.pellerex.homi.common.util.UtilComm;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容类接口
 */
public class RequestBeanTopic {
    /**
     * 发布话题（不匿名）
     */
    public static int doPostTopic(String title,String tag,String Choice,String[] strChiose,boolean bAsync,ResponseCallBack callback) {
        // Forwards to the full overload with anonymous fixed at 0, so the other five arguments
        // reach the request body unchanged.
        return doPostTopic(title, tag, Choice, strChiose, 0, bAsync, callback);
    }

    /**
     * 发布话题
     * @param bAsync
     * @param callback
     */
    public static int doPostTopic(String title,String tag,String Choice,String[] strChiose,int anonymous,boolean bAsync,ResponseCallBack callback) {
        // The endpoint is taken from ConstantsUrl as a complete value, with no host prefix added
        // here.
        String url = ConstantsUrl.RELEASE_TOPIC;
        // The body is built as JSON and sent by POST, unlike the list methods below, which send
        // their arguments in a GET query string.
        JSONObject json = new JSONObject();
        try {
            // Options go out as a JSON array that keeps the order of strChiose; for example
            // {"A","B"} becomes "options":["A","B"].
            JSONArray jsonArray = new JSONArray();
            json.put("title", title);
            json.put("tag", tag);
            json.put("choice", Choice);
            // anonymous is stored as a number; the four-argument overload above always sends 0
            // here.
            json.put("anonymous", anonymous);
            
            // strChiose must be non-null, because its length is read here; an empty array still
            // yields an "options" key holding an empty array.
            for(int i = 0;i < strChiose.length;i++){
                jsonArray.put(strChiose[i]);
            }
            json.put("options", jsonArray);
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        
        // The request is built and submitted in one expression; the int returned is whatever
        // HttpRequestManager.submitRequest yields for this request.
        return HttpRequestManager.submitRequest(
                
                HttpRequestBuilder.buildDoPostToJosnRequest(url, json,
                        HttpRequestBuilder.getHeaders()),
                20000, bAsync, callback);
    }
    
    /**
     * 获取话题列表
     * @param url
     * @param page
     * @param count
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetTopic(String url,int page,int count,String idxf,boolean bAsync,ResponseCallBack callback){
        // Unlike most methods here, the caller gives only a path, which is joined directly onto
        // ConstantsApp.HTTP_HOST with no separator added.
        String purl =ConstantsApp.HTTP_HOST+url;
        // Values are concatenated with no encoding; for page 0, count 20 and idxf "x" this gives
        // "?offset=0&limit=20&idxf=x", and a null idxf is written as the text "null".
        String params = "?offset="+page+"&limit="+count+"&idxf="+idxf;
        
        return HttpRequestManager.submitRequest(HttpRequestBuilder
                .buildDoGetRequest(purl,params,
                        HttpRequestBuilder.getHeaders()), 20000,
                        bAsync, callback);
    }
    
    /**
     * 获取全部话题标签
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetTopicLabel(boolean bAsync, ResponseCallBack callback) {
        // The tag list takes no arguments, so the endpoint alone identifies the request.
        String url = ConstantsUrl.TOPIC_TAG ;

        // An empty params string asks buildDoGetRequest for the bare URL with no query part.
        String params = "";
        HttpUriRequest doGetRequest = HttpRequestBuilder
                .buildDoGetRequest(url, params,
                        HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(doGetRequest,
                20000, bAsync, callback);
    }
    
    /**
     * 获取热门话题
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetHotTopic( int page,int count,String idxf,boolean bAsync, ResponseCallBack callback) {
        // The hot, newest, recommended and active lists below share one query layout and differ
        // only in the ConstantsUrl endpoint they read.
        String url = ConstantsUrl.HOT_TOPIC ;
      // page is sent as offset and count as limit; idxf is appended as given, so it should already
      // be in a form fit for a query string.
      String params = "?offset="+page+"&limit="+count+"&idxf="+idxf;
      HttpUriRequest doPostRequest = HttpRequestBuilder
              .buildDoGetRequest(url, params,
                      HttpRequestBuilder.getHeaders());
      return HttpRequestManager.submitRequest(doPostRequest,
              20000, bAsync, callback);
    }
    
    /**
     * 获取最新话题
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetNewTopic( int page,int count,String idxf, boolean bAsync, ResponseCallBack callback) {
        // Same query layout as the hot list, aimed at the newest-topic endpoint.
        String url = ConstantsUrl.NEWEST_TOPIC ;
      String params = "?offset="+page+"&limit="+count+"&idxf="+idxf;
      HttpUriRequest doPostRequest = HttpRequestBuilder
              .buildDoGetRequest(url, params,
                      HttpRequestBuilder.getHeaders());
      return HttpRequestManager.submitRequest(doPostRequest,
              20000, bAsync, callback);
    }
    
    /**
     * 获取推荐话题
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetRecommendTopic( int page,int count,String idxf,boolean bAsync, ResponseCallBack callback) {
        // Same query layout as the hot list, aimed at the recommended-topic endpoint.
        String url = ConstantsUrl.RECOMMENDED_TOPIC ;
      String params = "?offset="+page+"&limit="+count+"&idxf="+idxf;
      HttpUriRequest doPostRequest = HttpRequestBuilder
              .buildDoGetRequest(url, params,
                      HttpRequestBuilder.getHeaders());
      return HttpRequestManager.submitRequest(doPostRequest,
              20000, bAsync, callback);
    }
    
    /**
     * 获取活跃话题
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetActiveTopic( int page,int count,String idxf,boolean bAsync, ResponseCallBack callback) {
        // Same query layout as the hot list, aimed at the active-topic endpoint.
        String url = ConstantsUrl.ACTIVE_TOPIC ;
      String params = "?offset="+page+"&limit="+count+"&idxf="+idxf;
      HttpUriRequest doPostRequest = HttpRequestBuilder
              .buildDoGetRequest(url, params,
                      HttpRequestBuilder.getHeaders());
      return HttpRequestManager.submitRequest(doPostRequest,
              20000, bAsync, callback);
    }
    
    /**
     * 获取搜索话题
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetSearchTopic( int page,int count,String key,String idxf,boolean bAsync, ResponseCallBack callback) {
        // This six-argument search differs from the later keyword-first overload both in endpoint
        // source and in passing the keyword through a helper.
        String url = ConstantsUrl.ASEARCH_TOPIC ;
      // Only the keyword goes through UtilComm.changeCharater before being appended; offset, limit
      // and idxf are concatenated as given.
      String params = "?offset="+page+"&limit="+count+"&keyword="+UtilComm.changeCharater(key)+"&idxf="+idxf;
      HttpUriRequest doPostRequest = HttpRequestBuilder
              .buildDoGetRequest(url, params,
                      HttpRequestBuilder.getHeaders());
      return HttpRequestManager.submitRequest(doPostRequest,
              20000, bAsync, callback);
    }
    
    /**
     * 获取人心代表
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetListenMood( String Mindurl,int page,int count,String idxf, boolean bAsync, ResponseCallBack callback) {
        // The path comes from the caller and is prefixed with ConstantsApp.HTTP_HOST, so one
        // method serves any listing that takes this query shape.
        String url = ConstantsApp.HTTP_HOST+Mindurl ;
      // The parameter names differ from the method's arguments: page goes out as id and idxf as
      // type, so callers must pass those values in these slots.
      String params = "?id="+page+"&limit="+count+"&type="+idxf;
      HttpUriRequest doPostRequest = HttpRequestBuilder
              .buildDoGetRequest(url, params,
                      HttpRequestBuilder.getHeaders());
      return HttpRequestManager.submitRequest(doPostRequest,
              20000, bAsync, callback);
    }
    /**
     * 获取好友的人心代表
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetListenMoodByFriend( String Mindurl,int page,int count, boolean bAsync, ResponseCallBack callback) {
        // Same host-plus-path construction as doGetListenMood, but the query has no type
        // parameter.
        String url = ConstantsApp.HTTP_HOST+Mindurl ;
      // As in doGetListenMood, page is sent under the name id rather than offset.
      String params = "?id="+page+"&limit="+count;
      HttpUriRequest doPostRequest = HttpRequestBuilder
              .buildDoGetRequest(url, params,
                      HttpRequestBuilder.getHeaders());
      return HttpRequestManager.submitRequest(doPostRequest,
              20000, bAsync, callback);
    }
    /**
     * 获取热门的人心代表
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetListenMoodByHot( String Mindurl,int page,int count, boolean bAsync, ResponseCallBack callback) {
        // Same host-plus-path construction, but this listing pages with offset instead of id.
        String url = ConstantsApp.HTTP_HOST+Mindurl ;
      // For page 10 and count 20 the query is "?offset=10&limit=20".
      String params = "?offset="+page+"&limit="+count;
      HttpUriRequest doPostRequest = HttpRequestBuilder
              .buildDoGetRequest(url, params,
                      HttpRequestBuilder.getHeaders());
      return HttpRequestManager.submitRequest(doPostRequest,
              20000, bAsync, callback);
    }
    
    /**
     * 获取全部话题
     * @param page
     * @param count
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetAllTopic(int page,int count,String idxf,boolean bAsync,ResponseCallBack callback){
        // This overload reads a fixed ConstantsUrl endpoint, while the doGetTopic overload above
        // takes its path from the caller.
        String purl =ConstantsUrl.TOPIC_LIST;
        String params = "?offset="+page+"&limit="+count+"&idxf="+idxf;
        
        return HttpRequestManager.submitRequest(HttpRequestBuilder
                .buildDoGetRequest(purl,params,
                        HttpRequestBuilder.getHeaders()), 20000,
                        bAsync, callback);
    }
    
    /**
     * 获取话题详情
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetTopic( String id, boolean bAsync, ResponseCallBack callback) {
          // Shares its name with the list overload but takes a single id, so the compiler picks
          // between them by argument list.
          String url =ConstantsUrl.TOPIC_DETAIL;
          // The id string is appended exactly as passed, with no encoding.
          String params = "?id="+id;
          return HttpRequestManager.submitRequest(HttpRequestBuilder
                  .buildDoGetRequest(url,params,
                          HttpRequestBuilder.getHeaders()), 20000,
                          bAsync, callback);
    }
    
    
    /**
     * 删除评论
     * 
     */
    public static int doGetDeleteTopicComment(long id,long parentId,int WhoDelete, boolean bAsync, ResponseCallBack callback) {
        // url starts as null and is set only by the branch below that matches WhoDelete.
        String url = null;
        
        // WhoDelete chooses the endpoint: 0 selects TOPIC_COMMENT_DELETE and 1 selects
        // TOPIC_COMMENT_DELETE_OF_MY.
        if (WhoDelete == 0) {
            url =ConstantsUrl.TOPIC_COMMENT_DELETE;
        }else if (WhoDelete == 1) {
            url =ConstantsUrl.TOPIC_COMMENT_DELETE_OF_MY;
        }
        
        // Both ids are longs, so they print as plain decimal numbers; for id 7 and parentId 3 the
        // query is "?id=7&parentId=3".
        String params = "?id="+id+"&parentId="+parentId;
        return HttpRequestManager.submitRequest(HttpRequestBuilder
                .buildDoGetRequest(url,params,
                        HttpRequestBuilder.getHeaders()), 20000,
                        bAsync, callback);
    }
    
    /**
     * 删除回复
     * 
     */
    public static int doGetDeleteTopicCommentReplay(long id,long parentId,int WhoDelete, boolean bAsync, ResponseCallBack callback) {
        // Mirrors the comment deletion above, but for replies and their own pair of endpoints.
        String url = null;
        
        // WhoDelete 0 selects TOPIC_COMMENT_REPLY_DELETE and 1 selects
        // TOPIC_COMMENT_REPLY_DELETE_OF_MY.
        if (WhoDelete == 0) {
            url =ConstantsUrl.TOPIC_COMMENT_REPLY_DELETE;
        }else if (WhoDelete == 1) {
            url =ConstantsUrl.TOPIC_COMMENT_REPLY_DELETE_OF_MY;
        }
        String params = "?id="+id+"&parentId="+parentId;
        return HttpRequestManager.submitRequest(HttpRequestBuilder
                .buildDoGetRequest(url,params,
                        HttpRequestBuilder.getHeaders()), 20000,
                        bAsync, callback);
    }
    
    /**
     * 获取心情话题
     * @param page
     * @param pagesize
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetTopicByMood(int page, int pagesize,
            boolean bAsync, ResponseCallBack callback) {
        // The URL is ConstantsApp.HTTP_HOST followed by the literal text shown, not by a
        // ConstantsUrl value.
        String url = ConstantsApp.HTTP_HOST+"待定";
        // pagesize is sent under the name limit.
        String params = "?offset="+page+"&limit="+pagesize;
        HttpUriRequest doGetRequest = HttpRequestBuilder
                .buildDoGetRequest(url, params,
                        HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(doGetRequest,
                20000, bAsync, callback);
    }
    
    /**
     * 获取搜索话题
     * @param page
     * @param pagesize
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetSearchTopic(String keyword,int page, int pagesize,
            boolean bAsync, ResponseCallBack callback) {
        // Built the same way as doGetTopicByMood: host plus literal text, not a ConstantsUrl
        // endpoint.
        String url = ConstantsApp.HTTP_HOST+"待定";
        // Unlike the six-argument search, the keyword here is appended raw, with no call to
        // UtilComm.changeCharater.
        String params = "?keyword="+keyword+"&offset="+page+"&limit="+pagesize;
        HttpUriRequest doGetRequest = HttpRequestBuilder
                .buildDoGetRequest(url, params,
                        HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(doGetRequest,
                20000, bAsync, callback);
    }
    
    /**
     * 已参与话题提交选择
     * @param topicId
     * @param optionId
     * @param limit
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doPostTopicOptions(String topicId ,String optionId,String limit,
            boolean bAsync, ResponseCallBack callback) {
        // Sends the chosen option for a topic as a JSON POST body.
        String url = ConstantsUrl.SUBMIT_TOPIC_ChOICE;
        JSONObject json = new JSONObject();
        try {
            // topicId and optionId arrive as strings and are stored as JSON strings, not numbers.
            json.put("topicId", topicId);
            json.put("optionId", optionId);
            // limit is a String here, so it is stored as a JSON string rather than as the number
            // the GET methods send.
            json.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, json,
                HttpRequestBuilder.getHeaders()), 20000 , bAsync, callback);
    }
    
    /**
     * 根据用户选择的答案查询都有谁和你相同
     * @param topicId
     * @param optionId
     * @param page
     * @param pagesize
     * @param gender
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetConsensusOption(String topicId,String optionId,int page, int pagesize,int gender,
            boolean bAsync, ResponseCallBack callback) {
        // Asks for users who chose the same option, paged and filtered by gender.
        String url = ConstantsUrl.SAME_TOPIC_ChOICE_USER;
        // gender is an int and is printed as a plain number; for optionId "2", topicId "5", page
        // 0, pagesize 10 and gender 1 this gives
        // "?optionId=2&topicId=5&offset=0&limit=10&gender=1".
        String params = "?optionId="+optionId+"&topicId="+topicId+"&offset="+page+"&limit="+pagesize+"&gender="+gender;
        HttpUriRequest doPostRequest = HttpRequestBuilder.buildDoGetRequest(url,params, HttpRequestBuilder.getHeaders());
        
        return HttpRequestManager.submitRequest(doPostRequest, 20000,  bAsync, callback);
    }
    
    /**
     * 提交观点
     * @param topicId
     * @param content
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doPostTopicView(String topicId,String content,boolean bAsync, ResponseCallBack callback) {
        // Posts a new opinion; content is stored as a JSON string, so the JSON library handles
        // escaping of its characters.
        String url = ConstantsUrl.RELEASE_TOPIC_VIEW;
        JSONObject json = new JSONObject();
        try {
            json.put("topicId", topicId);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, json,
                HttpRequestBuilder.getHeaders()), 20000 , bAsync, callback);
    }
    
    /**
     * 观点列表
     * @param topicId
     * @param idx
     * @param limit
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetRealityTopicList(String topicId,String idx,int limit,boolean bAsync, ResponseCallBack callback) {
        // Opinion lists page with an idx cursor string instead of an offset.
        String url = ConstantsUrl.TOPIC_VIEW_LIST;
        // idx is appended as given; a null idx appears in the query as the text "null".
        String params = "?topicId="+topicId+"&idx="+idx+"&limit="+limit;
        HttpUriRequest doPostRequest = HttpRequestBuilder.buildDoGetRequest(url,params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(doPostRequest, 20000,  bAsync, callback);
    }
    
    /**
     * 话题观点详情
     * @param id
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetTopicViewInfo( long id, boolean bAsync, ResponseCallBack callback) {
        // The long id is printed in decimal as the single query parameter.
        String url = ConstantsUrl.TOPIC_VIEW_DETAIL;
        String params = "?id="+id;
        HttpUriRequest doPostRequest = HttpRequestBuilder.buildDoGetRequest(url,params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(doPostRequest, 20000,  bAsync, callback);
    }
    
    
    /**
     * 评论话题观点
     * @param topicId
     * @param targetId
     * @param receiver
     * @param content
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doPostTopicViewComment(int topicId,String targetId,int receiver,String content,boolean bAsync, ResponseCallBack callback) {
        // Posts a comment on an opinion as JSON.
        String url = ConstantsUrl.RELEASE_TOPIC_VIEW_COMMENT_LIST;
        JSONObject json = new JSONObject();
        try {
            // topicId and receiver are ints and go in as JSON numbers, while targetId stays a JSON
            // string.
            json.put("topicId", topicId);
            json.put("targetId", targetId);
            json.put("receiver", receiver);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, json,
                HttpRequestBuilder.getHeaders()), 20000 , bAsync, callback);
    }
    
    /**
     * 观点评论列表
     * @param targetId
     * @param idx
     * @param limit
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetRealityTopicCommentList(String targetId,String idx,int limit, boolean bAsync, ResponseCallBack callback) {
        // Lists comments under one opinion, paged with an idx cursor and a limit.
        String url = ConstantsUrl.TOPIC_VIEW_COMMENT_LIST;
        // targetId is a String here, whereas the reply list below takes a long for the same
        // parameter name.
        String params = "?targetId="+targetId+"&idx="+idx+"&limit="+limit;
        HttpUriRequest doPostRequest = HttpRequestBuilder.buildDoGetRequest(url,params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(doPostRequest, 20000,  bAsync, callback);
    }
    
    /**
     *  评论话题观点回复
     * @param parentId
     * @param targetId
     * @param receiver
     * @param content
     * @param administrator
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doPostTopicViewReplay(long parentId,long targetId ,int receiver,String content,int administrator,boolean bAsync, ResponseCallBack callback) {
        // Posts a reply to a comment as JSON.
        String url = ConstantsUrl.RELEASE_TOPIC_VIEW_COMMENT_REPLY;
        JSONObject json = new JSONObject();
        try {
            // parentId and targetId are longs and go in as JSON numbers; administrator is an int
            // flag stored alongside them.
            json.put("parentId", parentId);
            json.put("targetId", targetId);
            json.put("receiver", receiver);
            json.put("administrator", administrator);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, json,
                HttpRequestBuilder.getHeaders()), 20000 , bAsync, callback);
    }
    
    /**
     * 观点评论回复列表
     * @param targetId
     * @param idx
     * @param limit
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetRealityTopicCommentReplayList(long targetId, String idx, int limit, boolean bAsync, ResponseCallBack callback) {
        // Same query shape as the comment list, but the long targetId is printed in decimal.
        String url = ConstantsUrl.TOPIC_VIEW_COMMENT_REPLY_LIST;
        String params = "?targetId="+targetId+"&idx="+idx+"&limit="+limit;
        HttpUriRequest doPostRequest = HttpRequestBuilder.buildDoGetRequest(url,params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(doPostRequest, 20000,  bAsync, callback);
    }
    
    /**
     * 个人主页的话题：用户提的话题
     */
    public static int doGetAboutMyTopics(int userId, int page, int pagesize, boolean bAsync, ResponseCallBack callback) {
        // Supplies ABOUT_ASK_TOPIC as the endpoint, so the user's own topics come from the general
        // overload below.
        return doGetAboutMyTopics(ConstantsUrl.ABOUT_ASK_TOPIC, userId, page, pagesize, bAsync, callback);
    }

    /**
     * 获取与我相关的话题（已参与话题）
     * 
     */
    public static int doGetAboutMyTopics(String url,int userId ,
            int page,int pagesize,boolean bAsync, ResponseCallBack callback) {
        // The query carries only offset and limit; userId is not written into it.
        String params = "?offset="+page+"&limit="+pagesize;
        HttpUriRequest doPostRequest = HttpRequestBuilder.buildDoGetRequest(url,params, HttpRequestBuilder.getHeaders());

        return HttpRequestManager.submitRequest(doPostRequest, 20000,  bAsync, callback);
    }
    
    
    /**
     * 观点点赞
     * @param topicId
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doPostOpinionLike(Long topicId ,boolean bAsync, ResponseCallBack callback) {
        // The Long argument is boxed, so a null reference is accepted by the compiler and passed
        // on to put.
        String url = ConstantsUrl.LIKE_TOPIC_VIEW;
        JSONObject json = new JSONObject();
        try {
            // The opinion id is sent under the key "id" even though the parameter is named
            // topicId.
            json.put("id", topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, json,
                HttpRequestBuilder.getHeaders()), 20000 , bAsync, callback);
    }
    
    /**
     * 观点感到困惑
     * @param topicId
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doPostOpinionConfused(String topicId ,boolean bAsync, ResponseCallBack callback) {
        // Takes the id as a String, so it is stored as a JSON string, unlike the long used by the
        // cancel method below.
        String url = ConstantsUrl.TOPIC_VIEW_LIVE_THROUGH;
        JSONObject json = new JSONObject();
        try {
            json.put("id", topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, json,
                HttpRequestBuilder.getHeaders()), 20000 , bAsync, callback);
    }
    
    /**
     * 观点不感到困惑
     * @param topicId
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doPostCancelOpinionConfused(long topicId ,boolean bAsync, ResponseCallBack callback) {
        // The long id is stored as a JSON number under "id".
        String url = ConstantsUrl.CANCEL_TOPIC_VIEW_LIVE_THROUGH;
        JSONObject json = new JSONObject();
        try {
            json.put("id", topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, json,
                HttpRequestBuilder.getHeaders()), 20000 , bAsync, callback);
    }
    
    /**
     * 获取话题观点列表
     * 
     */
    public static int doGetTopicViewCommentList(long eventId,int offset,int limit, boolean bAsync, ResponseCallBack callback) {
        // This list pages with offset and limit, unlike doGetRealityTopicList, which uses an idx
        // cursor.
        String url = ConstantsUrl.TOPIC_VIEW_LIST_1;
        
        // eventId is a long printed in decimal; for eventId 9, offset 0 and limit 20 the query is
        // "?eventId=9&offset=0&limit=20".
        String params = "?eventId="+eventId+"&offset="+offset+"&limit="+limit;
        HttpUriRequest doPostRequest = HttpRequestBuilder.buildDoGetRequest(url,params, HttpRequestBuilder.getHeaders());

        return HttpRequestManager.submitRequest(doPostRequest, 20000,  bAsync, callback);
    }
    
    /**
     * 根据观点id获取话题
     * 
     */
    public static int doGetWorldByTopic(long TopicId,boolean bAsync, ResponseCallBack callback) {
        // The long TopicId is sent as the id of the opinion whose topic is wanted.
        String url = ConstantsUrl.GET_TOPIC_OF_VIEW_ID;

        
        String params = "?id="+TopicId;
        HttpUriRequest doPostRequest = HttpRequestBuilder.buildDoGetRequest(url,params, HttpRequestBuilder.getHeaders());

        return HttpRequestManager.submitRequest(doPostRequest, 20000,  bAsync, callback);
    }
    
    /**
     * 获取指定分类的话题列表
     * @param typeId	话题类型 
     * @param idx		未使用
     * @param offset	起始位置
     * @param limit		返回结果集长度
     * @param bAsync	是否异步执行
     * @param callback	请求回调接口
     * @return			代表请求的Integer数字
     */
    public static int doGetTopicByType(int typeId,Long idx,int offset,int limit,boolean bAsync,ResponseCallBack callback){
    	String url = ConstantsUrl.SPECIFIED_CATEGORY_TOPIC_LIST;
		// Only typeId, offset and limit reach the query; for typeId 2, offset 0 and limit 10 this
		// gives "?type=2&offset=0&limit=10".
		String params = "?type="+typeId+"&offset="+offset+"&limit="+limit;
		HttpUriRequest doPostRequest = HttpRequestBuilder.buildDoGetRequest(url,params, HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(doPostRequest, 20000,  bAsync, callback);
    }
    
    /**
     * 获取话题种类
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetTopicCategory( boolean bAsync, ResponseCallBack callback) {
        // Fetches the category list with an empty query string, like doGetTopicLabel.
        String url = ConstantsUrl.TOPIC_LIST_OF_CATEGORY ;

        String params = "";
        HttpUriRequest doGetRequest = HttpRequestBuilder
                .buildDoGetRequest(url, params,
                        HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(doGetRequest,
                20000, bAsync, callback);
    }
    
    /**
     * 获取匹配话题
     * @param idxf
     * @param offset
     * @param limit
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetTopicMacthCategory( String idxf, int offset,int limit, boolean bAsync, ResponseCallBack callback) {
        String url = ConstantsUrl.MATCH_TOPIC_LIST ;
        // The idxf value is logged before use, so a null or empty value shows in the log output.
        UtilComm.log("匹配话题的idxf  ="+idxf);

        String params;
        // TextUtils.isEmpty treats both null and "" as empty; in that case idxf is left out of the
        // query entirely.
        if (TextUtils.isEmpty(idxf)) {
        	 params = "?offset="+offset+"&limit="+limit;
		}else {
			  // With idxf "k", offset 0 and limit 10 this branch yields
			  // "?idxf=k&offset=0&limit=10"; idxf comes first here, while the list methods above
			  // append it last.
			  params = "?idxf="+idxf+"&offset="+offset+"&limit="+limit;
		}
      
        HttpUriRequest doGetRequest = HttpRequestBuilder
                .buildDoGetRequest(url, params,
                        HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(doGetRequest,
                20000, bAsync, callback);
    }
    
    /**
     * 获取更多话题头像
     * @param limit
     * @param topicId
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doGetTopicSupportUsers(int limit,long topicId,boolean bAsync, ResponseCallBack callback) {
       
       // Asks for up to limit users tied to the topic whose id is given.
       String url = ConstantsUrl.CONFUSED_USER_OF_TIPOC ;
       // The long topicId goes out as id; for topicId 4 and limit 6 the query is "?id=4&limit=6".
       String params = "?id="+topicId+"&limit="+limit;
       HttpUriRequest doPostRequest = HttpRequestBuilder
               .buildDoGetRequest(url, params,
                       HttpRequestBuilder.getHeaders());
       return HttpRequestManager.submitRequest(doPostRequest,
               20000, bAsync, callback);
    }
    
    /**
     * 话题点击匿名
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doPostTopicAnnoymous(long id ,boolean bAsync, ResponseCallBack callback) {
        // Marks the topic with this id as anonymous by posting its id as JSON.
        String url = ConstantsUrl.TOPIC_SET_ANONYMOUS;
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, json,
                HttpRequestBuilder.getHeaders()), 20000 , bAsync, callback);
    }
    
    /**
     * 话题取消匿名
     * @param bAsync
     * @param callback
     * @return
     */
    public static int doPostCancelTopicAnnoymous(long id ,boolean bAsync, ResponseCallBack callback) {
        // The reverse of doPostTopicAnnoymous: same body shape, aimed at the cancel endpoint.
        String url = ConstantsUrl.CANCEL_TOPIC_SET_ANONYMOUS;
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return HttpRequestManager.submitRequest(HttpRequestBuilder.buildDoPostToJosnRequest(url, json,
                HttpRequestBuilder.getHeaders()), 20000 , bAsync, callback);
    }
    
    
}
