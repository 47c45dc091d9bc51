/*
 * Builds the client's HTTP calls for activities, hollows and mobile messages as independent static
 * methods. Each method joins ConstantsApp.HTTP_HOST with a fixed path. It then either puts its
 * arguments into a JSONObject for a POST body or appends them as a query string for a GET. The
 * built HttpUriRequest goes to HttpRequestManager.submitRequest along with the caller's bAsync
 * flag and ResponseCallBack, and that call's int is returned unchanged. No state is shared between
 * methods, so they can be called in any order; related calls are tied together only by the ids the
 * caller passes in.
 */
package com.pellerex.homi.common.http;

import com.pellerex.homi.common.constants.ConstantsApp;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBeanGarden {
	/**
	 * 发布活动
	 * @param content
	 * @param visibility
	 * @param longitude
	 * @param latitude
	 * @param invalidAt
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doPostActivity(String content,int visibility,double longitude,double latitude,long invalidAt,boolean bAsync, ResponseCallBack ball)
	{
		// The body is filled inside one try block, so if a put throws JSONException the stack
		// trace is printed, the remaining keys are skipped, and the request is still built and
		// sent with the keys added so far.
		String url = ConstantsApp.HTTP_HOST+"/activity/post.json";
		JSONObject jsonObj=new JSONObject();
         try {
 			jsonObj.put("content", content);
 			jsonObj.put("visibility",visibility);
 			// org.json rejects NaN or infinite doubles with JSONException. A NaN longitude here
 			// therefore leaves longitude, latitude and invalidAt out of the body, while content
 			// and visibility are already in it.
 			jsonObj.put("longitude", longitude);
 			jsonObj.put("latitude", latitude);
 			jsonObj.put("invalidAt", invalidAt);
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
         // Headers are fetched from HttpRequestBuilder.getHeaders() on every call, so each request
         // carries whatever that method returns at the time of the call.
         HttpUriRequest req = HttpRequestBuilder.buildDoPostToJosnRequest(url, jsonObj, HttpRequestBuilder.getHeaders());
         // 20*1000 evaluates to 20000 and is passed as the timeout argument. bAsync and ball are
         // forwarded untouched, and the int returned is whatever submitRequest returns.
         return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 获取附近活动
	 * @param offset
	 * @param limit
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetNearbyActivity(int offset,int limit,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/activity/vicinal.json";
        // The query is plain concatenation, which works because both values are ints and need no
        // escaping. For example, offset 20 and limit 10 give "?offset=20&limit=10", already
        // carrying the leading '?'.
        String params = "?offset="+offset+"&limit="+limit;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 获取我的活动
	 * @param offset
	 * @param limit
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetMineActivity(int offset,int limit,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/activity/mine.json";
        // The query is identical to the nearby list; only the path differs, so paging arguments
        // behave the same way for both lists.
        String params = "?offset="+offset+"&limit="+limit;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	

	/**
	 * 获取活动详情
	 * @param id
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetActivityContent(int id,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/activity/get.json";
        // The single id becomes the whole query, for example id 42 gives "?id=42".
        String params = "?id="+id;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 提交活动评论
	 * @param targetId
	 * @param receiver
	 * @param Content
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doPostActivityContent(int targetId,int receiver,String Content,boolean bAsync, ResponseCallBack ball)
	{
		String url = ConstantsApp.HTTP_HOST+"/activity/comment/post.json";
		JSONObject jsonObj=new JSONObject();
         try {
 			// The three keys are put in order targetId, receiver, content. Int puts cannot fail
 			// here, so the catch only matters for the content value.
 			jsonObj.put("targetId", targetId);
 			jsonObj.put("receiver",receiver);
 			// With org.json, putting a null value removes the key, so a null Content sends a body
 			// holding only targetId and receiver.
 			jsonObj.put("content", Content);
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
         HttpUriRequest req = HttpRequestBuilder.buildDoPostToJosnRequest(url, jsonObj, HttpRequestBuilder.getHeaders());
         return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 获取活动评论列表
	 * @param targetId
	 * @param offset
	 * @param limit
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetActivityCommentList(int targetId,int offset,int limit,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/activity/comment/list.json";
        // For example, targetId 7, offset 0 and limit 20 produce "?targetId=7&offset=0&limit=20".
        String params = "?targetId="+targetId+"&offset="+offset+"&limit="+limit;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 提交活动评论回复
	 * @param targetId
	 * @param receiver
	 * @param Content
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doPostActivityContentReplay(int targetId,int receiver,String Content,boolean bAsync, ResponseCallBack ball)
	{
		// The body has the same shape as the comment post above; only the path differs. A reply is
		// told apart from a comment by the endpoint, not by any field in the body.
		String url = ConstantsApp.HTTP_HOST+"/activity/comment/reply/post.json";
		JSONObject jsonObj=new JSONObject();
         try {
 			jsonObj.put("targetId", targetId);
 			jsonObj.put("receiver",receiver);
 			jsonObj.put("content", Content);
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
         HttpUriRequest req = HttpRequestBuilder.buildDoPostToJosnRequest(url, jsonObj, HttpRequestBuilder.getHeaders());
         return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 获取活动评论回复列表
	 * @param targetId
	 * @param offset
	 * @param limit
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetActivityContentReplayList(int targetId,int offset,int limit,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/activity/comment/reply/list.json";
        // The query has the same three parameters as the comment list; it is sent to the reply
        // list path.
        String params = "?targetId="+targetId+"&offset="+offset+"&limit="+limit;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 对活动感兴趣
	 * @param id
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doPostInterestedActivity(int id,boolean bAsync, ResponseCallBack ball)
	{
		String url = ConstantsApp.HTTP_HOST+"/activity/interested.json";
		JSONObject jsonObj=new JSONObject();
         try {
 			// The body is just the id, for example id 5 gives {"id":5}.
 			jsonObj.put("id", id);
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
         HttpUriRequest req = HttpRequestBuilder.buildDoPostToJosnRequest(url, jsonObj, HttpRequestBuilder.getHeaders());
         return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	/**
	 * 参加活动
	 * @param id
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doPostParticipateActivity(int id,boolean bAsync, ResponseCallBack ball)
	{
		String url = ConstantsApp.HTTP_HOST+"/activity/participated.json";
		JSONObject jsonObj=new JSONObject();
         try {
 			// The body is the same as the interested call; the two requests differ only in the
 			// path they are sent to.
 			jsonObj.put("id", id);
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
         HttpUriRequest req = HttpRequestBuilder.buildDoPostToJosnRequest(url, jsonObj, HttpRequestBuilder.getHeaders());
         return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 发布Hollow
	 * @param content
	 * @param visibility
	 * @param longitude
	 * @param latitude
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doPostHollow(String content,int visibility,double longitude,double latitude,boolean bAsync, ResponseCallBack ball)
	{
		String url = ConstantsApp.HTTP_HOST+"/hollow/post.json";
		JSONObject jsonObj=new JSONObject();
         try {
 			// Keys are added in the order visibility, longitude, latitude, content. A NaN or
 			// infinite coordinate throws before content is added, so the hollow is posted without
 			// its content.
 			jsonObj.put("visibility",visibility);
 			jsonObj.put("longitude", longitude);
 			jsonObj.put("latitude", latitude);
 			jsonObj.put("content", content);
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
         HttpUriRequest req = HttpRequestBuilder.buildDoPostToJosnRequest(url, jsonObj, HttpRequestBuilder.getHeaders());
         return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
		
	}
	
	/**
	 * 获取附近Hollow列表
	 * @param offset
	 * @param limit
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetNearbyHollowList(int offset,int limit,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/hollow/vicinal.json";
        // The same offset and limit paging is used as in the activity lists, applied to the nearby
        // hollows path.
        String params = "?offset="+offset+"&limit="+limit;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	/**
	 * 获取我的Hollow列表
	 * @param offset
	 * @param limit
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetMyHollowList(int offset,int limit,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/hollow/mine.json";
        // The paging query is identical to the nearby hollow list; only the path selects the
        // caller's own hollows.
        String params = "?offset="+offset+"&limit="+limit;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	/**
	 * 获取Hollow详情
	 * @param id
	 * @param bAsync
	 * @param ball 
	 * @return
	 */
	public static int doGetMyHollowList(int id,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/hollow/get.json";
        // This overload shares its name with the paging method above and is chosen by argument
        // count. doGetMyHollowList(3, true, cb) goes to get.json with "?id=3", while
        // doGetMyHollowList(0, 10, true, cb) goes to mine.json.
        String params = "?id="+id;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	/**
	 * 对Hollow执行相应操作
	 * @param id
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doPostHollowAction(int id,boolean bAsync, ResponseCallBack ball)
	{
		String url = ConstantsApp.HTTP_HOST+"/hollow/actions.json";
		JSONObject jsonObj=new JSONObject();
         try {
 			// Only the id is sent, so the body carries no field saying which action to perform on
 			// the hollow.
 			jsonObj.put("id", id);
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
         HttpUriRequest req = HttpRequestBuilder.buildDoPostToJosnRequest(url, jsonObj, HttpRequestBuilder.getHeaders());
         return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 发布移动消息（image 参数未使用，提交的是空的 image 数组）
	 * @param content
	 * @param image
	 * @param visibility
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doPostMoveMessage(String content,byte[] image,int visibility,boolean bAsync, ResponseCallBack ball)
	{
		String url = ConstantsApp.HTTP_HOST+"/mobile_msg/post.json";
		JSONObject jsonObj=new JSONObject();
         try {
 			jsonObj.put("visibility", visibility);
 			JSONArray jsonArr = new JSONArray();
 			// The suffix is always the literal "png", whatever the caller intends.
 			jsonObj.put("suffix", "png");
 			jsonObj.put("image", jsonArr);
 			// Content is put last, so a null content drops the key while visibility, suffix and
 			// image are already present in the body.
 			jsonObj.put("content",content);
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
         HttpUriRequest req = HttpRequestBuilder.buildDoPostToJosnRequest(url, jsonObj, HttpRequestBuilder.getHeaders());
         return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 获取附近移动消息列表
	 * @param offset
	 * @param limit
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetMoveMessageList(int offset,int limit,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/mobile_msg/vicinal.json";
        // The paging query is the same shape as the other vicinal lists, sent to the mobile
        // message path.
        String params = "?offset="+offset+"&limit="+limit;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}

	/**
	 * 获取我的信息列表
	 * @param offset
	 * @param limit
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetMineMessage(int offset,int limit,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/mobile_msg/mine.json";
        // The caller's own messages are paged with the same offset and limit query.
        String params = "?offset="+offset+"&limit="+limit;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	/**
	 * 获取移动消息详情
	 * @param id
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetMessage(int id,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/mobile_msg/get.json";
        // The detail lookup takes only the id, for example id 9 gives "?id=9".
        String params = "?id="+id;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 提交移动消息评论
	 * @param targetId
	 * @param receiver
	 * @param content
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doPostMoveMessageComment(int targetId,int receiver,String content,boolean bAsync, ResponseCallBack ball)
	{
		String url = ConstantsApp.HTTP_HOST+"/mobile_msg/comment/post.json";
		JSONObject jsonObj=new JSONObject();
         try {
  			// The body has the same targetId, receiver and content layout as the activity comment
  			// post. A null content likewise drops the content key.
  			jsonObj.put("targetId", targetId);
  			jsonObj.put("receiver",receiver );
  			jsonObj.put("content", content);
  		} catch (JSONException e) {
  			e.printStackTrace();
  		}
         HttpUriRequest req = HttpRequestBuilder.buildDoPostToJosnRequest(url, jsonObj, HttpRequestBuilder.getHeaders());
         return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
	/**
	 * 获取移动消息评论列表
	 * @param targetId
	 * @param offset
	 * @param limit
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetMessageCommentList(int targetId,int offset,int limit,boolean bAsync, ResponseCallBack ball)
	{
        String url = ConstantsApp.HTTP_HOST+"/mobile_msg/comment/list.json";
        // The targetId picks which message's comments are listed; offset and limit page through
        // them.
        String params = "?targetId="+targetId+"&offset="+offset+"&limit="+limit;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	/**
	 * 提交回复消息评论
	 * @param targetId
	 * @param receiver
	 * @param content
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doPostMoveMessageCommentReplay(int targetId,int receiver,String content,boolean bAsync, ResponseCallBack ball)
	{
		String url = ConstantsApp.HTTP_HOST+"/mobile_msg/comment/reply/post.json";
		JSONObject jsonObj=new JSONObject();
         try {
  			// The body is the same as the comment post above; the reply path alone marks this as a
  			// reply.
  			jsonObj.put("targetId", targetId);
  			jsonObj.put("receiver",receiver );
  			jsonObj.put("content", content);
  		} catch (JSONException e) {
  			e.printStackTrace();
  		}
         HttpUriRequest req = HttpRequestBuilder.buildDoPostToJosnRequest(url, jsonObj, HttpRequestBuilder.getHeaders());
         return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	/**
	 * 获取移动消息回复评论列表
	 * @param targetId
	 * @param offset
	 * @param limit
	 * @param bAsync
	 * @param ball
	 * @return
	 */
	public static int doGetMessageCommentReplayList(int targetId,int offset,int limit,boolean bAsync, ResponseCallBack ball)
	{
        // The URL and query are built exactly as in doGetMessageCommentList, so the same arguments
        // produce the same request from both methods.
        String url = ConstantsApp.HTTP_HOST+"/mobile_msg/comment/list.json";
        String params = "?targetId="+targetId+"&offset="+offset+"&limit="+limit;
        HttpUriRequest req = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(req, 20*1000, bAsync, ball);
	}
	
}
