/*
 * Builds and submits the app's user-related HTTP calls: lists of same-mood and match-mood users,
 * photo and avatar uploads, and profile, privacy, friend, block and message operations. Each
 * static method picks a URL from ConstantsUrl or ConstantsApp.HTTP_HOST. It then builds one of
 * three request types through HttpRequestBuilder with its default headers: a GET with a
 * hand-concatenated query string, a JSON POST, or a multipart upload. The request goes to
 * HttpRequestManager.submitRequest with 20*1000 as the second argument and the caller's bAsync
 * flag, and the int that submitRequest returns is passed back unchanged. A few methods wrap the
 * caller's ResponseCallBack to parse the response or update the shared CurrentUserInfo before
 * forwarding, and the two paged list calls read the local DAO caches when the caller gives no
 * paging anchor.
 */
package com.pellerex.homi.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.constants.ConstantsUrl;
import com.pellerex.homi.common.db.MacthMoodInfoDao;
import com.pellerex.homi.common.db.MoodLookInfoDao;
import com.pellerex.homi.common.parse.DataParseMessage;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.other.UserSettingInfo;
import com.pellerex.homi.model.req.ReqUpdateUserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName RequestBeanUser
 * @Description 关于用户场景的请求
 */
public class RequestBeanUser {

	/**
	 * 检测昵称是否重复
	 */
	public static int doGetCheckNickName(String strNickname,boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.CHECK_NICKNAME;

		// The nickname is placed inside single quotes and concatenated as is, so "tom" yields the
		// query ?nickName='tom'.
		String urlParams = "?nickName='"+strNickname+"'";

		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url,urlParams,HttpRequestBuilder.getHeaders());		
		// bAsync and callback pass straight through, and whatever submitRequest returns becomes
		// this method's result.
		return HttpRequestManager.submitRequest(request, 20*1000, bAsync, callback);	
	}

	//获取同频人列表
	public static int  doGetSameMoodList(int offset,int limit,boolean bAsync, ResponseCallBack callback){
		String url =   ConstantsUrl.SAME_MOOD_USER;
		// Pages by the cursor/limit pair; offset=20 and limit=10 yield ?cursor=20&limit=10.
		String urlParams = "?cursor="+offset+"&limit="+limit;
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,
				HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);	
	}
	//同频音按时间排序
	
		public static int  doGetSamUserByTalked(String cursor,int limit, int gender,boolean bAsync, ResponseCallBack callback){
			// Uses the same endpoint as doGetSameMoodList but adds a gender filter and takes the
			// cursor as a String appended verbatim, so a null cursor becomes the text "null" in
			// the query.
			String url =   ConstantsUrl.SAME_MOOD_USER;
			String urlParams = "?cursor="+cursor+
					        "&limit="+limit+
					        "&gender="+gender;
			HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,
					HttpRequestBuilder.getHeaders());
			return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);	
		}
		/**
		 * 异频人--按时间 排序
		 * @param cursor
		 * @param limit
		 * @param gender
		 * @param bAsync
		 * @param callback
		 * @return
		 */
		public static int doGetDifferentUserBdyTalked(long cursor, int limit, int gender, boolean bAsync,
				ResponseCallBack callback) {
			// Match-mood counterpart of doGetSamUserByTalked; the long cursor is appended as
			// digits, so cursor=1500, limit=10 and gender=0 give ?cursor=1500&limit=10&gender=0.
			String url = ConstantsUrl.MATCH_MOOD_USER;
			String urlParams = "?cursor="+cursor+
			        "&limit="+limit+
			        "&gender="+gender;
		    HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,HttpRequestBuilder.getHeaders());
		    return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
		}

	/**
	 * 获取同频音列表
	 * @param pointInTime( 最后一条用户的时间)
	 * @param offset（最后一条数据的id）
	 * @param limit（pageSize）
	 * @param gender（性别） 0->女，1->男
	 * @ HeadorFoot:上拉还是下拉（false是上拉，true是下拉）
	 */
	
	public static int  doGetSamUserByAllUser(String pointInTime,int offset,int limit,int gender,boolean HeadorFoot,boolean bAsync, ResponseCallBack callback){
		String url =   ConstantsApp.HTTP_HOST+ "/user/list/with/samemood.json";
		// Every branch below assigns urlParams before it is used.
		String urlParams = null;
		if(HeadorFoot==true){
			 // On pull-down (true), the pointInTime argument is ignored and sent empty; offset=0,
			 // limit=20 and gender=1 give ?offset=0&pointInTime=&limit=20&gender=1.
			 urlParams = "?offset="+offset+"&pointInTime="+""+"&limit="+limit+"&gender="+gender;
		}else{
			// With no pointInTime from the caller, it falls back to the first cached row for the
			// current user (offset 0, limit 1). With that cache empty, pointInTime is sent empty,
			// as on pull-down.
			if(TextUtils.isEmpty(pointInTime)){
				// Reads the static CurrentUserInfo.userInfo directly, so it must be set before
				// this call or getUserId throws NullPointerException.
				List<UserInfo> cachedUsers = MoodLookInfoDao.getInstance().findUserInfo(CurrentUserInfo.userInfo.getUserId(), 0, 1);
				if(cachedUsers.isEmpty()){
					urlParams = "?offset="+offset+"&pointInTime="+""+"&limit="+limit+"&gender="+gender;
				}else{
					UserInfo lastUser = cachedUsers.get(0); 
					// The anchor sent is the cached row's getPointInTime value, while offset still
					// comes from the caller.
					urlParams = "?offset="+offset+"&pointInTime="+lastUser.getPointInTime()+"&limit="+limit+"&gender="+gender;	
				}
			}else{
				 // A caller-supplied pointInTime always takes precedence over the cache.
				 urlParams = "?offset="+offset+"&pointInTime="+pointInTime+"&limit="+limit+"&gender="+gender;	
			}
		
		}
	
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,
				HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);	
	}
	
	/**
	 * 获取异频音列表
	 * @param idxf( 最后一条用户的时间)
	 * @param offset（最后一条数据的id）
	 * @param limit（pageSize）
	 * @param gender（性别） 0->女，1->男
	 * @ HeadorFoot:上拉还是下拉（false是上拉，true是下拉）
	 */
	public static int  doGetMacthUserByAllUser(String idxf,int offset,int limit,int gender,boolean HeadorFoot,boolean bAsync, ResponseCallBack callback){
		String url =   ConstantsApp.HTTP_HOST+"/user/list/match.json";
		String urlParams = null;
		if(HeadorFoot==true){
			// On pull-down the idxf parameter is left out of the query entirely, whereas the
			// same-mood call sends pointInTime empty.
			urlParams = "?offset="+offset+"&limit="+limit+"&gender="+gender;
		}else{  
			// When idxf is empty on pull-up, the anchor comes from the first cached match-mood row
			// for the current user (offset 0, limit 1).
			if(TextUtils.isEmpty(idxf)){
				// This line requires at least one cached row, because get(0) on an empty list
				// throws IndexOutOfBoundsException. The user is read through
				// CurrentUserInfo.getInstance().getUserInfo() rather than the static field used in
				// doGetSamUserByAllUser.
				UserInfo lastUser = MacthMoodInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), 0, 1).get(0); 
				// The cached row's pointInTime value is sent under the parameter name idxf.
				urlParams = "?offset="+offset+"&idxf="+lastUser.getPointInTime()+"&limit="+limit+"&gender="+gender;	
			}else{
				 urlParams = "?offset="+offset+"&idxf="+idxf+"&limit="+limit+"&gender="+gender;	
			}
		}
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,
				HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);	
	}

	//获取异频人列表
	public static int  doGetDiffentUserByAllUser(int offset,int limit,int gender,boolean bAsync, ResponseCallBack callback){
		 String url =  	 ConstantsApp.HTTP_HOST + "/user/list/with/matchmood.json";
		// Plain offset paging with a gender filter and no time anchor, for example
		// ?offset=40&limit=20&gender=0.
		String urlParams = "?offset="+offset+"&limit="+limit+"&gender="+gender;
		
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);	
	}
	/**
	 * 上传照片
	 * @param filePath
	 * @param describes
	 * @param bAsync
	 * @param callback
	 * @return
	 */
	public static int doPostCreatePhoto( String [] filePath,  String describes,boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.UPLOAD_PHOTO;
		
		// The single text field describes travels with the files in the upload request, and every
		// path in filePath is passed on as given.
		Map<String,String> mapDesc = new HashMap<String, String>();
		mapDesc.put("describes", describes);

		// Each upload call in this class passes false and true as the last two builder arguments.
		HttpUriRequest request = HttpRequestBuilder.buildUploadSubmitRequest(url, mapDesc, filePath, HttpRequestBuilder.getHeaders(),false,true);
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}
	
	
	public static int doPostAlbumCover( String strImgPath,boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.UPLOAD_PHOTO_COVER;
		UtilComm.log("strImgPath   ="+strImgPath);
		File [] file = new File[1];
		for(int i=0;i<1;i++){
			file[i]=new File(strImgPath);
		}
		
		
		// The one image path is wrapped in a one-element array because the builder takes an array
		// of paths; the null map means no extra form fields are sent.
		String [] filePaths = {strImgPath};

		HttpUriRequest request = HttpRequestBuilder.buildUploadSubmitRequest(url, null, filePaths, HttpRequestBuilder.getHeaders(),false,true);
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}
	
	public static int doPostSettingHoWorldBg( final String imageName,boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.SET_PHOTO_COVER;

		// The body is {"image": imageName}. If put throws JSONException, the trace is printed and
		// the request is still posted.
		JSONObject pObjDesc = new JSONObject();

		try {
			pObjDesc.put("image", imageName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, pObjDesc, HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}

	public static int doGetPhoto(final int userId,final long idx,final int size,boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.PHOTO_LIST;
		
		// idx and size become the idx and limit query parameters, so userId=7, idx=0 and size=12
		// give ?userId=7&idx=0&limit=12.
		String urlParams = "?userId="+userId+"&idx="+idx+"&limit="+size;

		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,
				HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}
	public static int doPostPreferences(final UserSettingInfo userSettingInfo,boolean isPushSet,boolean bAsync,ResponseCallBack callback){
		
		// Only the three nearby-mood settings read from userSettingInfo go into the JSON body, and
		// userSettingInfo must be non-null.
		String url = ConstantsApp.HTTP_HOST+"/user/setting/update.json";
		JSONObject jsonOne = new JSONObject();
		try {					
			jsonOne.put("receiveNearbyMood", userSettingInfo.getReceiveNearbyMood()); 			  
			jsonOne.put("receiverNearbyMoodFilter", userSettingInfo.getReceiverNearbyMoodFilter());		
			jsonOne.put("receiveNearbyMoodLimit",userSettingInfo.getReceiveNearbyMoodLimit());
					
		} catch (JSONException e){
			e.printStackTrace();
           }
		 // The request is sent even if a put failed, carrying only the keys added before the
		 // exception.
		 HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, jsonOne, HttpRequestBuilder.getHeaders());
		 return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}
	
	public static int doPostLocation(final double longitude, final double latitude, boolean bAsync,
			ResponseCallBack callback) {
		String url = ConstantsUrl.SUBMIT_USER_LOCATION;

		// JSONObject.put rejects NaN and infinite doubles with JSONException, which is caught
		// below. A NaN longitude therefore sends {}, and a NaN latitude sends only longitude.
		JSONObject pObjDesc = new JSONObject();
		try {
			pObjDesc.put("longitude", longitude);
			pObjDesc.put("latitude", latitude);

			UtilComm.log("doPostLocation:" + pObjDesc.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, pObjDesc,
				HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}
	
	//获取信息列表
	public static int getMessageList(final Context context, boolean bAsync, final ResponseCallBack callback){
		String url = ConstantsUrl.USER_NOTIFY_LIST;
		String urlParams = "";
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,HttpRequestBuilder.getHeaders());
		// The wrapper parses the message list from responseInfo.getResult() with the given context
		// before the caller hears of success. Failure and cancel are forwarded untouched, and a
		// null callback is allowed on every path.
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId,
					ResponseInfo responseInfo, Object objExtra) {
				// Runs even when callback is null, so the list is still parsed for a call that
				// passes no callback.
				DataParseMessage.getMessageList(responseInfo.getResult(), context);
				if(callback != null){
					callback.onSuccess(nTaskId, responseInfo, objExtra);
				}
			}

			@Override
			public void onFailed(int nTaskId,
					ResponseInfo responseInfo, Object objExtra) {
				if(callback != null){
					callback.onFailed(nTaskId, responseInfo, objExtra);
				}
			}

			@Override
			public void onCanceled(int nTaskId) {
				if(callback != null){
					callback.onCanceled(nTaskId);
				}
				
			}
			
		});
	}
	
	//删除信息列表
	public static int deleteMessage(final String id, boolean bAsync, ResponseCallBack callback){
		String url = ConstantsUrl.DELETE_NOTIFY_MESSAGE;
		// The String id is appended verbatim, as in ?id=abc.
		String urlParams = "?id="+id;
		
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}
	
	
	//同意好友请求
	public static int agrredFriend(final int targetId, boolean bAsync, ResponseCallBack callback){
		String url = ConstantsUrl.AGREE_FRIEND_APPLY;
		// Accepting a friend request is a GET that carries only targetId in the query.
		String urlParams = "?targetId="+targetId;
		
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}
	
	
	//拒绝好友请求
	public static int RefusedFriend(final int targetId, boolean bAsync, ResponseCallBack callback){
		String url = ConstantsUrl.REFUSED_FRIEND_APPLY;
		// Refusal builds the same query as agrredFriend and differs only in its endpoint.
		String urlParams = "?targetId="+targetId;
		
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}
	
	
	/**
	 * 获取用户信息
	 */
	public static int doGetUserInformation(final Context context, final int id, boolean bAsync, final ResponseCallBack callback,final boolean islogin) {
		String url = ConstantsUrl.USER_INFO;
		
		String urlParams = "?id="+id;


		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,HttpRequestBuilder.getHeaders());

		// Wraps the caller's callback. When islogin is false, the response leaves CurrentUserInfo
		// untouched and is only forwarded.
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId,
					ResponseInfo responseInfo, Object objExtra) {
				if(islogin){
					// These six values are captured from the current object before it is replaced;
					// read afterwards, they would come from the parsed response instead.
					// CurrentUserInfo.userInfo must be non-null here.
					String lastMood = CurrentUserInfo.userInfo.getLastMood();
					String UpgradeSource =CurrentUserInfo.userInfo.getUserUpgradeSource();
					String Summarize = CurrentUserInfo.userInfo.getSummarize();
					String isFirstLogin = CurrentUserInfo.userInfo.getIsFirstTimeLogin();
					String MoodContent =CurrentUserInfo.userInfo.getMoodContent();
					String moodUpdateAt =CurrentUserInfo.userInfo.getMoodUpdateAt();
					
					// Replaces the shared CurrentUserInfo.userInfo with a new object parsed from
					// the response result.
					CurrentUserInfo.userInfo = DataParseWorld.getUserData( responseInfo.getResult());
					
					UtilComm.log("0000000.getUserUpgradeSource()   ="+UpgradeSource);
					
					// Writes the six saved values back, so they keep their pre-call values
					// whatever the response held: a lastMood of "calm" before the call is still
					// "calm" after it.
					CurrentUserInfo.userInfo.setUserUpgradeSource(UpgradeSource);
					CurrentUserInfo.userInfo.setSummarize(Summarize);
					CurrentUserInfo.userInfo.setIsFirstTimeLogin(isFirstLogin);
					CurrentUserInfo.userInfo.setLastMood(lastMood);
					CurrentUserInfo.userInfo.setMoodContent(MoodContent);
					CurrentUserInfo.userInfo.setMoodUpdateAt(moodUpdateAt);
				}				
				// The caller hears of success only after the shared user object has been rebuilt.
				if(callback != null){
					callback.onSuccess(nTaskId, responseInfo, objExtra);
				}
			}

			@Override
			public void onFailed(int nTaskId,
					ResponseInfo responseInfo, Object objExtra) {
				if(callback != null){
					callback.onFailed(nTaskId, responseInfo, objExtra);
				}
			}

			@Override
			public void onCanceled(int nTaskId) {
				if(callback != null){
					callback.onCanceled(nTaskId);
				}
			}
		});
	}

	/**
	 * 获取用户设置
	 */
	public static int doUserSetting( boolean bAsync,ResponseCallBack callback) {
		String url = ConstantsUrl.USER_SETTING_INFO;		
		String urlParams = "";
		// Settings are fetched with an empty query string, and the raw response goes to the caller
		// unparsed.
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync,callback);		
	}

	/**
	 * 上传头像
	 */
	public static int doPostUploadHead(String strImgPath, boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.UPLOAD_USER_HEAD;
		UtilComm.log("strImgPath   ="+strImgPath);
		File [] file = new File[1];
		for(int i=0;i<1;i++){
			file[i]=new File(strImgPath);
		}
		
		
		// As in doPostAlbumCover, the one path becomes a one-element array with no form fields;
		// only the endpoint differs.
		String [] filePaths = {strImgPath};


		HttpUriRequest request = HttpRequestBuilder.buildUploadSubmitRequest(url, null, filePaths, HttpRequestBuilder.getHeaders(),false,true);
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}
	
	
	public static int doPostEmail( final String Email,boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.UPDATE_USER_EMAIL;
		JSONObject pObjDesc = new JSONObject();
		try {
			// Sent as {"email": Email}.
			pObjDesc.put("email", Email);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, pObjDesc, HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}
		
	    
	  //修改个人的信息	    
		public static int doUpdateUserInfo(final ReqUpdateUserInfo reqUpdateUserInfo,boolean bAsync, final ResponseCallBack callback){
			String url = ConstantsUrl.MODIFY_USER_INFO;		
			// reqUpdateUserInfo.toJson() supplies the body, so reqUpdateUserInfo must be non-null.
			HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, reqUpdateUserInfo.toJson(), HttpRequestBuilder.getHeaders());
			// Unlike the other wrappers, this one does not null-check callback, so callback must
			// be non-null. It also replaces objExtra with the request object, so the handler gets
			// back the values it asked to save.
			return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, new ResponseCallBack() {
				
				@Override
				public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {	
					callback.onSuccess(nTaskId, responseInfo, reqUpdateUserInfo);
				}
				
				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
					callback.onFailed(nTaskId, responseInfo, reqUpdateUserInfo);
				}
				
				@Override
				public void onCanceled(int nTaskId) {
					callback.onCanceled(nTaskId);
				}
			});			
		}
		
		public static int doPostAuth( boolean bAsync,ResponseCallBack callback) {
			String url = ConstantsUrl.USER_VALIDATION;	
			// The validation call posts an empty JSON object {}, and no fields are taken from the
			// caller.
			JSONObject pObjDesc = new JSONObject();
			HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, pObjDesc, HttpRequestBuilder.getHeaders());
			return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);	
		}
		
		/**
		 * 获取隐私设置
		 */
		public static int doGetPrivacySet( boolean bAsync,ResponseCallBack callback) {
			String url = ConstantsUrl.PRIVACY_SETTING_INFO;		
			String urlParams = "";
			// Fetches privacy settings with no query parameters and hands the raw response to the
			// caller.
			HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,HttpRequestBuilder.getHeaders());
			return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync,callback);		
		}
		
		/**
		 * 设置隐私
		 */
		public static int doPostPrivacySet(String leaveMsg,String moodLocusVisible,String ablumVisible,String nameVisible,String phoneVisible,boolean bAsync, ResponseCallBack callback) {
			String url = ConstantsUrl.MODIFY_PRIVACY_SETTING_INFO;
			
			JSONObject pObjDesc = new JSONObject();
			try {
				// The five values are posted as given; the ablumVisible argument goes out under
				// the key albumVisible.
				pObjDesc.put("leaveMsg", leaveMsg);
				pObjDesc.put("moodLocusVisible", moodLocusVisible);
				pObjDesc.put("albumVisible", ablumVisible);
				pObjDesc.put("nameVisible", nameVisible);
				pObjDesc.put("phoneVisible", phoneVisible);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, pObjDesc, HttpRequestBuilder.getHeaders());
			return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
		}
		
		/**
		 * 向好友请求隐私
		 */
		public static int doPostPrivacyApply(int master,String module,boolean bAsync, ResponseCallBack callback) {
			String url = ConstantsApp.HTTP_HOST+"/privacy/apply.json";
			JSONObject pObjDesc = new JSONObject();
			try {
				// Posts master as an int alongside the module name, for example
				// {"master":12,"module":"album"}.
				pObjDesc.put("master", master);
				pObjDesc.put("module", module);		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, pObjDesc, HttpRequestBuilder.getHeaders());
			return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
		}
		
		/**
		 * 接受隐私
		 */
		public static int doPostPrivacyApplyAccept(String master,String module,boolean bAsync, ResponseCallBack callback) {
			String url = ConstantsUrl.AGREE_PRIVACY_APPLY;			
			JSONObject pObjDesc = new JSONObject();
			try {
				// The master argument is sent under the key applicant.
				pObjDesc.put("applicant", master);
				pObjDesc.put("module", module);		
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, pObjDesc, HttpRequestBuilder.getHeaders());
			return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
		}
		
		/**
		 * 拒绝隐私
		 */
		public static int doPostPrivacyApplyReject(String master,String module,boolean bAsync, ResponseCallBack callback) {
			String url = ConstantsUrl.REFUSED_PRIVACY_APPLY;		
			JSONObject pObjDesc = new JSONObject();
			try {
				// Builds the same body as the accept call; only the endpoint differs.
				pObjDesc.put("applicant", master);
				pObjDesc.put("module", module);		
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, pObjDesc, HttpRequestBuilder.getHeaders());
			return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
		}
		
	public static int doPostDeletePhoto(final long id,boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.DELETE_PHOTO;
		
		// Deletion is sent as a GET with the photo id in the query, for example ?id=345.
		String urlParams = "?id="+id;

	
		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,
				HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);
	}
	
	/**
	 * 点击屏蔽
	 */
	public static int doGetShieldResult(final int TargetId, boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.BLOCK_USER;
		
		// Blocking is sent as a JSON POST with the body {"targetId": TargetId}.
		JSONObject pObjDesc = new JSONObject();
		try {
			pObjDesc.put("targetId", TargetId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, pObjDesc,
				HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);		
	}
	
	/**
	 * 点击解除屏蔽
	 * @param bAsync
	 * @param callback
	 * @return
	 */
	public static int doGetRemoveShieldResult(final int TargetId, boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.UNBLOCK_USER;
		// Mirrors doGetShieldResult, sending the same body to the unblock endpoint.
		JSONObject pObjDesc = new JSONObject();
		try {
			pObjDesc.put("targetId", TargetId);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		HttpUriRequest request = HttpRequestBuilder.buildDoPostToJosnRequest(url, pObjDesc,
				HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);		
	}

	/**
	 * 添加好友
	 * @param targetId 加该用户为好友
	 * @param bAsync
	 * @param callback
	 * @return
	 */
	public static int doGetRequestAddFriend(final int targetId, boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.FRIEND_APPLY;
		// A friend request is a GET with the target's id in the query, for example ?targetId=9.
		String urlParams = "?targetId="+targetId;		

		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);		
	}
	
	/**
	 * 删除好友
	 * @param friendId  id 为 user’s friend's id;
	 * @param bAsync
	 * @param callback
	 * @return
	 */
	public static int doGetRequestDeleteFriend(final int friendId, boolean bAsync, ResponseCallBack callback) {
		String url = ConstantsUrl.DELETE_FRIEND;		
		// Sends the friend's id under friendId, for example ?friendId=9.
		String urlParams = "?friendId="+friendId;

		HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(url, urlParams,HttpRequestBuilder.getHeaders());
		return HttpRequestManager.submitRequest(request, 20 * 1000, bAsync, callback);		
	}
	
	public static void postUserMessage(Context context) {
		// Built as width*height, for example 1080*1920.
		String resolution = UtilDevice.getScreenWidth(context) + "*" +UtilDevice.getScreenHeight(context);
		// user_imei holds the getPhoneModel value, so the phone model feeds two of the arguments
		// below.
		String user_imei = UtilDevice.getPhoneModel();
		
		// Sends device details through RequestBeanSys. The getIdentifyInfo value fills both of the
		// first two arguments and bAsync is fixed at true. Every callback is empty, so the outcome
		// is discarded and this method returns nothing.
		RequestBeanSys.doPostUserMessage(UtilDevice.getIdentifyInfo(context),
				UtilDevice.getIdentifyInfo(context), UtilDevice.getPhoneModel(),
				"android", UtilDevice.getSDK() +"", "0",
				UtilDevice.getProvidersName(context),
				UtilDevice.getMac(context),
				user_imei,resolution, UtilDevice.getVersionCode(context) +"",
				true, new ResponseCallBack() {
					
					@Override
					public void onSuccess(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
					}
					
					@Override
					public void onFailed(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
					}
					
					@Override
					public void onCanceled(int nTaskId) {
					}
				});
	}

}
