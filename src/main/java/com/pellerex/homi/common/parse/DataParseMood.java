/*
 * Converts server JSON strings for the mood features into model objects, and for some responses
 * also writes the results into local storage through DAO singletons. The two user-list parsers
 * share one pattern: on a head page they first clear the current user's rows in MacthMoodInfoDao
 * and MoodLookInfoDao, then save each parsed UserInfo and close the DAO once the loop ends, so
 * CurrentUserInfo.userInfo must already be set. getMoodInfoList stores the mood categories that
 * parseNearlyMoods later reads back from MoodConfigInfoDao, so chart entries only appear for
 * categories saved beforehand. Error handling differs by method: some return null on any failure,
 * others return an object holding whatever was parsed before the error.
 */
package com.pellerex.homi.common.parse;

import android.text.TextUtils;

import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.MacthMoodInfoDao;
import com.pellerex.homi.common.db.MoodConfigInfoDao;
import com.pellerex.homi.common.db.MoodLookInfoDao;
import com.pellerex.homi.common.db.TopicUserInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.JoinUserInfo;
import com.pellerex.homi.model.mood.ListenMindInfo;
import com.pellerex.homi.model.mood.ListenMindList;
import com.pellerex.homi.model.mood.MoodChartInfo;
import com.pellerex.homi.model.mood.MoodConfigureInfo;
import com.pellerex.homi.model.mood.MoodFigureList;
import com.pellerex.homi.model.mood.MoodUserList;
import com.pellerex.homi.model.mood.SupportMoodsInfo;
import com.pellerex.homi.model.mood.TimeLineInfo;
import com.pellerex.homi.model.other.MoodUserNumInfo;
import com.pellerex.homi.model.other.MoodfigureInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.topic.TopicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************
 * -----------------@com.pellerex.homi.common.parse.DataParseMood-----------------
 * 
 * @description ：用于解析心情的json的
 *
 ********************************************************/
public class DataParseMood {
	/**
	 * 解析 搜索的 同病相怜用户列表
	 * @param response
	 * @param HeadorFoot true为头，false为尾
	 * @return
	 */
	public static MoodUserList parseMacthNowUserList(String  response,boolean HeadorFoot) {
		// Stays null for an empty response, for one shorter than five characters (so "[]" gives
		// null, not an empty list), and for any parse error.
		MoodUserList moodUser = null;
		UtilComm.log("解析同病相怜的数据  ="+response);
		if(!TextUtils.isEmpty(response)&&response.length()>=5){
		try {
			moodUser = new MoodUserList();
			// The response here is a top-level JSON array of user objects.
			JSONArray  Object = new JSONArray(response);
			// A head page (true) wipes both the match cache and the look cache of the current
			// user, so the cache then holds only this page; false appends to what is already
			// stored.
			if(HeadorFoot==true){
				// If CurrentUserInfo.userInfo is null, this throws, and the catch below turns that
				// into a null result.
				MacthMoodInfoDao.getInstance().delelteAllById(CurrentUserInfo.userInfo.getUserId());
				MoodLookInfoDao.getInstance().delelteAllById(CurrentUserInfo.userInfo.getUserId());
			}
			List<UserInfo> userInfoL = new ArrayList<UserInfo>();
			for(int i = 0 ; i<Object.length();i++){
				 UserInfo userInfo = new UserInfo();
				 // optJSONObject gives null for an element that is not an object; the next opt
				 // call then throws, and the whole result becomes null.
				 JSONObject tempJson = Object.optJSONObject(i);
				   // opt returns null only for an absent key; a key holding JSON null passes this
				   // check, getInt then throws, and the method returns null.
				   if(tempJson.opt("userId")!=null){
					   userInfo.setUserId((tempJson.getInt("userId")));
						}
					if(tempJson.opt("avatar")!=null){
						userInfo.setUserIconUrl((tempJson.optString("avatar")));
						}
					if(tempJson.opt("gender")!=null){
						userInfo.setGender((tempJson.getInt("gender")));
						}
					if(tempJson.opt("nickName")!=null){
						userInfo.setNickName((tempJson.optString("nickName")));
						}
					if(tempJson.opt("moodContent")!=null){
						userInfo.setMoodContent((tempJson.optString("moodContent")));
						}
					if(tempJson.opt("moodProtected")!=null){
						userInfo.setMoodProtected((tempJson.getBoolean("moodProtected")));
						}
					if(tempJson.opt("match")!=null){
						userInfo.setMatch(tempJson.getInt("match"));
						}
					if(tempJson.opt("mood")!=null){
						userInfo.setMoodId(tempJson.getInt("mood"));
						// createAt is the local clock at parse time, not a server value, and it is
						// set only when the item carries a mood.
						userInfo.setCreateAt(System.currentTimeMillis());
						}
					if(tempJson.opt("idxf")!=null){
						userInfo.setPointInTime(tempJson.getString("idxf"));
						}
					if(tempJson.opt("lastLoginAt")!=null){
						userInfo.setLastLoginTime((tempJson.getLong("lastLoginAt")));
						}
					// Each user is saved as soon as it is parsed, so rows saved before a later
					// failure remain stored even though the method returns null.
					MacthMoodInfoDao.getInstance().save(CurrentUserInfo.userInfo.getUserId(),userInfo);
					userInfoL.add(userInfo);
			}
			// The DAO is closed once, after all saves in the loop.
			MacthMoodInfoDao.getInstance().closeDatabases();
			moodUser.setUserInfoList(userInfoL);
		} catch (Exception e) {
			UtilComm.log("解析同病相怜的结果 出错  ="+e.getMessage());
			moodUser = null;
			e.printStackTrace();
		}
		}else{
			moodUser = null;
		}
		return moodUser;
	}
	
	
	/**
	 * 解析 搜索的   **UI已改  同心情列表
	 * @param strJson
	 * @param HeadorFoot true为头，false为尾
	 * @return
	 */
	public static MoodUserList parseMoodSameNowUserList(String strJson,boolean HeadorFoot) {
	MoodUserList moodUser = null; 
	// Same guard as the match parser: an empty response or one shorter than five characters yields
	// null without touching the database.
	if(!TextUtils.isEmpty(strJson)&&strJson.length()>=5){
		try {
			UtilComm.log("New","同心情拉取的人  ="+strJson);
			moodUser = new MoodUserList();
			// Unlike the match parser, this response is an object holding a "list" array plus a
			// top-level "pointInTime".
			JSONObject outObject = new JSONObject(strJson);
			// Every key listed here is read with getString, so one missing key in any item throws
			// and makes the whole result null.
			String outstr[] = {"id","gender","nickName","mood","distance","avatar","moodContent","moodProtected","lastLoginAt"};
			JSONArray  Object = outObject.getJSONArray("list");
			// A head page clears the same two caches as parseMacthNowUserList before saving this
			// page.
			if(HeadorFoot==true){
				MacthMoodInfoDao.getInstance().delelteAllById(CurrentUserInfo.userInfo.getUserId());
				MoodLookInfoDao.getInstance().delelteAllById( CurrentUserInfo.userInfo.getUserId());
			}
			List<UserInfo> userInfoL = new ArrayList<UserInfo>();
			// result is a flat table of string values where item i, key j sits at index
			// outstr.length*i+j; with nine keys, item 2's "mood" (j=3) is at 9*2+3 = 21.
			String  result[] = new String[Object.length()*outstr.length];
			for(int i =0;i<Object.length();i++){
				UserInfo userInfo = new UserInfo();
				UtilComm.log("pointInTime  ="+outObject.getString("pointInTime"));
				// Every user on the page gets the same pointInTime value, taken from the outer
				// object.
				userInfo.setPointInTime(outObject.getString("pointInTime"));
				JSONObject tempJson = Object.optJSONObject(i);
					UtilComm.log("outstr.length  ="+outstr.length);
					 for(int j =0;j<outstr.length;j++){
						  // getString turns numbers into text, which is why "mood" is later read
						  // back with Integer.parseInt; a mood that is not an integer throws
						  // NumberFormatException, which the catch turns into null.
						  result[outstr.length*i+j] = tempJson.getString(outstr[j]);
						  if(outstr[j].equals("id")){
							  userInfo.setUserId(tempJson.getInt("id"));
						  }else if(outstr[j].equals("avatar")){
							  userInfo.setUserIconUrl(result[outstr.length*i+j]);
						  }else if(outstr[j].equals("gender")){
							  userInfo.setGender((tempJson.getInt("gender")));
						  }else if(outstr[j].equals("nickName")){
							  userInfo.setNickName(result[outstr.length*i+j]);
						  }else if(outstr[j].equals("signature")){
							  userInfo.setMoodTip(result[outstr.length*i+j]);
						  }else if(outstr[j].equals("verified")){
							  userInfo.setAuthentic(true);
						  }else if(outstr[j].equals("mood")){
							  userInfo.setMoodId((Integer.parseInt(result[outstr.length*i+j])));
						  }else if(outstr[j].equals("moodContent")){
							  userInfo.setMoodContent(result[outstr.length*i+j]);
						  }else if(outstr[j].equals("moodProtected")){
							  userInfo.setMoodProtected((tempJson.getBoolean("moodProtected")));
						  }else if(outstr[j].equals("distance")){
							  // createAt is stamped with the local clock when the distance key is
							  // handled.
							  userInfo.setDistance(result[outstr.length*i+j]);
							  userInfo.setCreateAt(System.currentTimeMillis());
						  }else if(outstr[j].equals("lastLoginAt")){
							  userInfo.setLastLoginTime((tempJson.getLong("lastLoginAt")));
						  }
					 }
					// Users from this list are stored in MoodLookInfoDao, while the match parser
					// stores into MacthMoodInfoDao.
					MoodLookInfoDao.getInstance().save(CurrentUserInfo.userInfo.getUserId(),userInfo);
					userInfoL.add(userInfo);
			}
				MoodLookInfoDao.getInstance().closeDatabases();
				moodUser.setUserInfoList(userInfoL);
			} catch (Exception e) {
				// Any failure, including a missing "list" or "pointInTime", ends here and the
				// method returns null.
				UtilComm.log("New","解析先去看看报错  ="+e.getMessage());
				moodUser = null;
				e.printStackTrace();
			}
		}
		return moodUser;
	}
	

	/**
	 * 解析心情分类的，并保存到数据库
	 * @param strJson
	 */
	public static void getMoodInfoList(String strJson) {
		UtilComm.log("解析心情分类的  strJson ="+strJson);
		// Returns nothing; categories are only written through this DAO, and those saved before an
		// error stay stored.
		MoodConfigInfoDao moodConfigureInfoDatabase = MoodConfigInfoDao.getInstance();
		try {
			JSONArray jsonArray = new JSONArray(strJson);	
			for(int i =0;i<jsonArray.length();i++){
				MoodConfigureInfo moodConfigureInfo = new MoodConfigureInfo();
				// The cast throws ClassCastException for an element that is not an object; the
				// broad catch below stops the loop there.
				JSONObject jsonObject2 =(JSONObject) jsonArray.opt(i);
				if(jsonObject2.optString("id")!=null){
					moodConfigureInfo.setId(jsonObject2.optString("id"));
				}
				if(jsonObject2.optString("name")!=null){
					moodConfigureInfo.setName(jsonObject2.optString("name"));
				}
				if(jsonObject2.optString("describes")!=null){
					moodConfigureInfo.setDescribes(jsonObject2.optString("describes"));
				}
				if(jsonObject2.optString("prompt")!=null){
					moodConfigureInfo.setPrompt(jsonObject2.optString("prompt"));
				}
				if(jsonObject2.optString("largeIcon")!=null){
					moodConfigureInfo.setLargeIcon(jsonObject2.optString("largeIcon"));
				}
				if(jsonObject2.optString("smallIcon")!=null){
					moodConfigureInfo.setSmallIcon(jsonObject2.optString("smallIcon"));
				}
				if(jsonObject2.optString("category")!=null){
					// optInt gives 0 when "category" is absent or not a number.
					moodConfigureInfo.setCategory(jsonObject2.optInt("category"));
				}
				// One save per category, in array order.
				moodConfigureInfoDatabase.save(moodConfigureInfo);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 解析各时间段内各种心情的使用次数
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static MoodChartInfo parseNearlyMoods(String jsonStr) {
		// Always returns a chart object; a period missing from the JSON leaves its list unset
		// rather than empty.
		MoodChartInfo moodChartInfo = new MoodChartInfo();
		// The stored category order sets the order of every period list, and each period list gets
		// exactly one entry per stored category.
		List<MoodConfigureInfo> moodList = MoodConfigInfoDao.getInstance().getMoodList(); // 取默认心情id
		int MoodTypeSum = moodList.size();

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			if (!jsonObject.isNull("nearly14Days")) {
				// 最近两个星期最常出现的心情
				List<MoodConfigureInfo> nearlyTwoWeeksMoodsList = new ArrayList<MoodConfigureInfo>();
				JSONObject itemtJo = jsonObject.optJSONObject("nearly14Days");
				for (int i = 0; i < MoodTypeSum; i++) {
					MoodConfigureInfo moodConfigureInfo = moodList.get(i);
					// Each category id is looked up as a key in the period object; an absent or
					// null count becomes 0. Example: stored moods a and b with "nearly14Days"
					// {"a":3} give [a 3.0, b 0].
					if (!itemtJo.isNull(moodConfigureInfo.getId())) {
						MoodConfigureInfo moodInfo = new MoodConfigureInfo();
						moodInfo.setName(moodConfigureInfo.getName());
						// optDouble yields NaN if the value is present but not numeric.
						moodInfo.setSum(itemtJo.optDouble(moodConfigureInfo.getId()));
						nearlyTwoWeeksMoodsList.add(moodInfo);
					} else {
						MoodConfigureInfo moodInfo = new MoodConfigureInfo();
						moodInfo.setName(moodConfigureInfo.getName());
						moodInfo.setSum(0);
						nearlyTwoWeeksMoodsList.add(moodInfo);
					}
				}
				moodChartInfo.setNearlyTwoWeeksMoodsList(nearlyTwoWeeksMoodsList);
			}
			// The 30-day block follows the same per-category mapping as the 14-day block.
			if (!jsonObject.isNull("nearly30Days")) {
				// 最近一个月的心情
				JSONObject itemtJo;
				List<MoodConfigureInfo> nearlyOneMonthMoodsList = new ArrayList<MoodConfigureInfo>();
				itemtJo = jsonObject.optJSONObject("nearly30Days");
				for (int i = 0; i < MoodTypeSum; i++) {
					MoodConfigureInfo moodConfigureInfo = moodList.get(i);
					if (!itemtJo.isNull(moodConfigureInfo.getId())) {
						MoodConfigureInfo moodInfo = new MoodConfigureInfo();
						moodInfo.setName(moodConfigureInfo.getName());
						moodInfo.setSum(itemtJo.optDouble(moodConfigureInfo.getId()));
						nearlyOneMonthMoodsList.add(moodInfo);
					} else {
						MoodConfigureInfo moodInfo = new MoodConfigureInfo();
						moodInfo.setName(moodConfigureInfo.getName());
						moodInfo.setSum(0);
						nearlyOneMonthMoodsList.add(moodInfo);
					}
				}
				moodChartInfo.setNearlyOneMonthMoodsList(nearlyOneMonthMoodsList);
			}
			// The 90-day counts are stored through setNearlyTwoMonthMoodsList with the same
			// mapping.
			if (!jsonObject.isNull("nearly90Days")) {
				// 最近九十天的心情
				JSONObject itemtJo;
				List<MoodConfigureInfo> nearlyTwoMonthMoodsList = new ArrayList<MoodConfigureInfo>();
				itemtJo = jsonObject.optJSONObject("nearly90Days");
				for (int i = 0; i < MoodTypeSum; i++) {
					MoodConfigureInfo moodConfigureInfo = moodList.get(i);
					if (!itemtJo.isNull(moodConfigureInfo.getId())) {
						MoodConfigureInfo moodInfo = new MoodConfigureInfo();
						moodInfo.setName(moodConfigureInfo.getName());
						moodInfo.setSum(itemtJo.optDouble(moodConfigureInfo.getId()));
						nearlyTwoMonthMoodsList.add(moodInfo);
					} else {
						MoodConfigureInfo moodInfo = new MoodConfigureInfo();
						moodInfo.setName(moodConfigureInfo.getName());
						moodInfo.setSum(0);
						nearlyTwoMonthMoodsList.add(moodInfo);
					}
				}
				moodChartInfo.setNearlyTwoMonthMoodsList(nearlyTwoMonthMoodsList);
			}

			// "overall" holds the all-time counts, mapped the same way.
			if (!jsonObject.isNull("overall")) {
				// 总的使用心情次数
				JSONObject itemtJo;
				List<MoodConfigureInfo> allMoodsList = new ArrayList<MoodConfigureInfo>();
				itemtJo = jsonObject.optJSONObject("overall");
				for (int i = 0; i < MoodTypeSum; i++) {
					MoodConfigureInfo moodConfigureInfo = moodList.get(i);
					if (!itemtJo.isNull(moodConfigureInfo.getId())) {
						MoodConfigureInfo moodInfo = new MoodConfigureInfo();
						moodInfo.setName(moodConfigureInfo.getName());
						moodInfo.setSum(itemtJo.optDouble(moodConfigureInfo.getId()));
						allMoodsList.add(moodInfo);
					} else {
						MoodConfigureInfo moodInfo = new MoodConfigureInfo();
						moodInfo.setName(moodConfigureInfo.getName());
						moodInfo.setSum(0);
						allMoodsList.add(moodInfo);
					}
				}
				moodChartInfo.setAllMoodsList(allMoodsList);
			}
			
			if (!jsonObject.isNull("statAt")) {// 上次同步心情的时间
				// optLong yields 0 if statAt is not a number.
				moodChartInfo.setStatAt(jsonObject.optLong("statAt"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return moodChartInfo;
	}

	/**
	 * 从JSON解析自己的时间线列表数据
	 * 
	 * @param jsonStr 列表数据的JSON
	 * @return List<TimeLineInfo>
	 */
	public static List<TimeLineInfo> praseMyselfMoods(String jsonStr, int userId) {
		UtilComm.log("自己列表的数据  =" + jsonStr);
		// A fresh TopicInfo is made for each item. eventId from every item, mood or topic, sets
		// its topic id. It is saved only for topic items.
		List<TimeLineInfo> itemList = new ArrayList<TimeLineInfo>();
		// Returns the items parsed before any error, never null; an unparseable string gives an
		// empty list.
		try {
			JSONArray ja = new JSONArray(jsonStr); // 转换JSON格式
			int size = ja.length();
			for (int i = 0; i < size; i++) {
				TimeLineInfo item = new TimeLineInfo();
				TopicInfo topicInfo = new TopicInfo();
				// getJSONObject throws for an element that is not an object, which ends the loop
				// with the earlier items kept.
				JSONObject jo = ja.getJSONObject(i);

				if (!jo.isNull("id")) {
					//时间线Id
					item.setId(jo.optInt("id"));
				}
				
				if (!jo.isNull("eventId")) {
					//帖子Id
					item.setEventId(jo.optLong("eventId"));
					topicInfo.setTopicId(jo.optLong("eventId"));
				}

				// Without eventType, no detail is parsed for the item; only id, eventId, createAt
				// and userId are filled.
				if (!jo.isNull("eventType")) {
					item.setEventType(jo.optInt("eventType"));
					
					// eventType 1 is read as a mood; every other value is read as a topic.
					if (jo.optInt("eventType") == 1) {
						//心情
						if (!jo.isNull("eventDetail")) {
							// Mood detail fields are copied only when present and non-null,
							// leaving the item defaults otherwise.
							JSONObject joDetail = jo.optJSONObject("eventDetail");

							if (!joDetail.isNull("block")) {
								item.setBlock(joDetail.optInt("block"));
							}
							if (!joDetail.isNull("content")) {
								item.setContent(joDetail.optString("content"));
							}
							if (!joDetail.isNull("visibility")) {
								item.setVisibility(joDetail.optInt("visibility"));
							}
							if (!joDetail.isNull("mood")) {
								item.setMood(joDetail.optInt("mood"));
							}
							if (!joDetail.isNull("numOfResponse")) {
								item.setNumOfResponse(joDetail.optInt("numOfResponse"));
							}
							if (!joDetail.isNull("allowedToApply")) {
								item.setAllowedToApply(joDetail.optInt("allowedToApply"));
							}
							if (!joDetail.isNull("numOfComment")) {
								item.setNumOfComment(joDetail.optInt("numOfComment"));
							}
							if (!joDetail.isNull("publishingAddress")) {
								item.setPublishingAddress(joDetail.optString("publishingAddress"));
							}
							if (!joDetail.isNull("isFriend")) {
								item.setFriend(joDetail.optBoolean("isFriend"));
							}
							if (!joDetail.isNull("viewPrivilege")) {
								item.setViewPrivilege(joDetail.optBoolean("viewPrivilege"));
							}
							if (!joDetail.isNull("authorNickName")) {
								item.setAuthorNickName(joDetail.optString("authorNickName"));
							}
							if (!joDetail.isNull("authorAvatar")) {
								item.setAuthorAvatar(joDetail.optString("authorAvatar"));
							}
							if (!joDetail.isNull("broadcasted")) {
								item.setBroadcasted(joDetail.optInt("broadcasted"));
							}
							
							// A non-null JoinUsersInfos list is set whenever eventDetail exists,
							// empty when interactUsers is missing or null.
							if (!joDetail.isNull("interactUsers")) {
								//参与或评论的人
								List<JoinUserInfo> joinLists = new ArrayList<JoinUserInfo>();
								JSONArray usersArray = joDetail.getJSONArray("interactUsers");
								int userArraySize = usersArray.length();
								for (int j = 0; j < userArraySize; j++) {
									JoinUserInfo joinUserInfo = new JoinUserInfo();
									JSONObject jsonObject = usersArray.getJSONObject(j);
									if (!jsonObject.isNull("gender")) {
										joinUserInfo.setGender(jsonObject.optInt("gender"));
									}
									if (!jsonObject.isNull("avatar")) {
										joinUserInfo.setHeadPortrait(jsonObject.optString("avatar"));
									}
									if (!jsonObject.isNull("type")) {
										joinUserInfo.setJoinType(jsonObject.optInt("type"));
									}
									if (!jsonObject.isNull("nickName")) {
										joinUserInfo.setNickName(jsonObject.optString("nickName"));
									}
									if (!jsonObject.isNull("userId")) {
										joinUserInfo.setUserId(jsonObject.optInt("userId"));
									}
									joinLists.add(joinUserInfo);
								}
								item.setJoinUsersInfos(joinLists);
							}else{
								List<JoinUserInfo> joinLists = new ArrayList<JoinUserInfo>();
								item.setJoinUsersInfos(joinLists);
							}
						}
					}else{
						//话题
						if (!jo.isNull("eventDetail")) {
							// A topic item fills both the timeline item and the TopicInfo, which
							// is persisted below.
							JSONObject joDetail = jo.optJSONObject("eventDetail");

							if (!joDetail.isNull("block")) {
								item.setBlock(joDetail.optInt("block"));
							}
							if (!joDetail.isNull("numOfConfused")) {
								//多少人怂恿我说
								item.setNumOfConfused(joDetail.optInt("numOfConfused"));
							}
							if (!joDetail.isNull("title")) {
								item.setTitle(joDetail.optString("title"));
								topicInfo.setTopicTitle(joDetail.optString("title"));
							}
							if (!joDetail.isNull("anonymous")) {
								item.setAnonymous(joDetail.optInt("anonymous"));
							}
							if (!joDetail.isNull("visible")) {
								item.setVisible(joDetail.optInt("visible"));
							}
							if (!joDetail.isNull("authorGender")) {
								topicInfo.setAuthorGender(joDetail.optInt("authorGender"));
							}
							if (!joDetail.isNull("authorNickName")) {
								topicInfo.setAuthorNickName(joDetail.optString("authorNickName"));
							}
							if (!joDetail.isNull("authorAvatar")) {
								topicInfo.setAuthorAvatar(joDetail.optString("authorAvatar"));
							}
							
							// The vote count also fills the item's response count, and the opinion
							// count below fills its comment count, so topics reuse the counters a
							// mood item shows.
							if (!joDetail.isNull("numOfParticipate")) {//几人参与投票
								topicInfo.setNumOfparticipate(joDetail.optInt("numOfParticipate"));
								item.setNumOfResponse(joDetail.optInt("numOfParticipate"));
							}
							if (!joDetail.isNull("numOfOpinion")) {//几人参与意见
								topicInfo.setNumOfOpinion(joDetail.optInt("numOfOpinion"));
								item.setNumOfComment(joDetail.optInt("numOfOpinion"));
							}
							
							if (!joDetail.isNull("options")) {
								// options is kept as the raw JSON text of that value.
								topicInfo.setOption(joDetail.optString("options"));
							}
							
							if (!joDetail.isNull("interactUsers")) {
								//参与投票或评论的人
								List<JoinUserInfo> joinLists = new ArrayList<JoinUserInfo>();
								JSONArray usersArray = joDetail.getJSONArray("interactUsers");
								int userArraySize = usersArray.length();
								for (int j = 0; j < userArraySize; j++) {
									JoinUserInfo joinUserInfo = new JoinUserInfo();
									JSONObject jsonObject = usersArray.getJSONObject(j);
									if (!jsonObject.isNull("gender")) {
										joinUserInfo.setGender(jsonObject.optInt("gender"));
									}
									if (!jsonObject.isNull("avatar")) {
										joinUserInfo.setHeadPortrait(jsonObject.optString("avatar"));
									}
									if (!jsonObject.isNull("type")) {
										joinUserInfo.setJoinType(jsonObject.optInt("type"));
									}
									if (!jsonObject.isNull("nickName")) {
										joinUserInfo.setNickName(jsonObject.optString("nickName"));
									}
									if (!jsonObject.isNull("userId")) {
										joinUserInfo.setUserId(jsonObject.optInt("userId"));
									}
									joinLists.add(joinUserInfo);
								}
								item.setJoinUsersInfos(joinLists);
							}else{
								List<JoinUserInfo> joinLists = new ArrayList<JoinUserInfo>();
								item.setJoinUsersInfos(joinLists);
							}
							
							// The author id comes from the userId argument, not from the JSON, and
							// the save is keyed by the topic id taken from eventId.
							topicInfo.setAuthorId(userId);
							// A topic is saved only when its eventDetail is present; topic items
							// without detail are listed but not stored.
							TopicUserInfoDao.getInstance().save(topicInfo,topicInfo.getTopicId());
						}
					}
				}

				if (!jo.isNull("createAt")) {
					item.setCreateAt(jo.optLong("createAt"));
				}
				
				// Every item is tagged with the caller's userId.
				item.setUserId(userId);
				
				itemList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return itemList;
	}
	
	
	/**
	 * 解析心情气泡的人数。Never returns null; missing keys leave 0.
	 */
	public static MoodUserNumInfo getMoodUserInfo(String jsonStr) {
		MoodUserNumInfo moodUserNumInfo = new MoodUserNumInfo();
		try {
			JSONObject jo = new JSONObject(jsonStr);
			// optInt gives 0 for an absent key or a non-numeric value, so a failed parse and zero
			// users look the same.
			moodUserNumInfo.setNumOfSameMoodUser(jo.optInt("numOfSameMoodUser"));
			moodUserNumInfo.setNumOfMatchMoodUser(jo.optInt("numOfMatchMoodUser"));
			moodUserNumInfo.setNumOfSameExperienceUser(jo.optInt("numOfSameExperienceUser"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return moodUserNumInfo;
	}

	/**
	 * 解析心情气泡的背景图片和寄语。Never returns null; the list keeps the items parsed before an
	 * error.
	 */
	public static MoodFigureList getMoodFigureList(String jsonStr) {
		MoodFigureList moodFigureList = new MoodFigureList();
		List<MoodfigureInfo> list = new ArrayList<MoodfigureInfo>();
		// The list is attached before parsing, so items added in the loop are already visible
		// through the returned object.
		moodFigureList.setUserInfoList(list);
		try {
			JSONArray ja = new JSONArray(jsonStr);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				MoodfigureInfo moodfigureInfo = new MoodfigureInfo();
				// Missing keys give 0 for the id and an empty string for the text fields.
				moodfigureInfo.setId(jo.optInt("id"));
				moodfigureInfo.setWhisper(jo.optString("whisper"));
				moodfigureInfo.setWhisperAuthor(jo.optString("whisperAuthor"));
				moodfigureInfo.setFigure(jo.optString("figure"));
				moodfigureInfo.setFigureAuthor(jo.optString("figureAuthor"));
				list.add(moodfigureInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return moodFigureList;
	}

	/**
	 * 解析支持心情的那些人
	 * @param jsonStr
	 * @return
	 */
	public static SupportMoodsInfo praseMoodsSupportUsers(String jsonStr){
		// Never null; count and the user list are filled independently of each other.
		SupportMoodsInfo  supportMoodsInfo = new SupportMoodsInfo();
		try {
			JSONObject jo = new JSONObject(jsonStr);
			if (!jo.isNull("count")) {
				supportMoodsInfo.setCount(jo.optInt("count"));
			}
			
			// The user list is set only after the whole loop, so an error inside it leaves the
			// list unset even though count may already be set.
			if (!jo.isNull("users")) {
				JSONArray ja = jo.getJSONArray("users");
				List<UserInfo> userList = new ArrayList<UserInfo>();
				int size = ja.length();
				for (int i = 0; i < size; i++) {
					UserInfo userInfo = new UserInfo();
					JSONObject joUser = ja.getJSONObject(i);
					// Only id, gender and avatar are read for each supporting user.
					if (!joUser.isNull("id")) {
						userInfo.setUserId(joUser.optInt("id"));
					}
					
					if (!joUser.isNull("gender")) {
						userInfo.setGender(joUser.optInt("gender"));
					}
					
					if (!joUser.isNull("avatar")) {
						userInfo.setUserIconUrl(joUser.optString("avatar"));
					}
					userList.add(userInfo);
				}
				supportMoodsInfo.setList(userList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return supportMoodsInfo;
	}
	
	
	
	/**
	 * 热门心情
	 * 
	 * @param response
	 * @return 解析出错时为null
	 */
	public static ListenMindList parseHotListenMindList(String response) {
		ListenMindList supportMoodsInfo;
		try {
			// The response is an object holding "list" and "offset"; a missing "list" throws and
			// the method returns null.
			JSONObject jo = new JSONObject(response);
			supportMoodsInfo = new ListenMindList();
			UtilComm.log("HOT 心情广场 response  ="+response);
			UtilComm.log("HOT 心情广场 jo.getString(list)  ="+jo.getString("list"));
					// getString returns the array as JSON text, which is parsed again here into a
					// JSONArray.
					JSONArray Object = new JSONArray(jo.getString("list"));
					List<ListenMindInfo> listenMindInfoL = new ArrayList<ListenMindInfo>();
					UtilComm.log("HOT 心情广场 Object.length()  ="+Object.length());
					for(int i = 0 ; i<Object.length();i++){
						 ListenMindInfo userInfo = new  ListenMindInfo();
						 JSONObject tempJson = Object.optJSONObject(i);
						 UtilComm.log("HOT 心情广场 jo.getInt(offset)  ="+jo.optInt("offset"));
						 // offset comes from the outer object, so every item on the page carries
						 // the same offset.
						 if(!jo.isNull("offset")){
							 userInfo.setOffset(jo.getInt("offset"));
						 }
						   // opt is null only for an absent key; a JSON null passes, the following
						   // get call throws, and the method returns null.
						   if(tempJson.opt("userId")!=null){
							   userInfo.setUserId((tempJson.getInt("userId")));
								}
						   if(tempJson.opt("id")!=null){
							   userInfo.setMoodId((tempJson.getInt("id")));
								}
						   if(tempJson.opt("timelineId")!=null){
							   // timelineId uses optInt, so a non-numeric value gives 0 here
							   // instead of failing the parse.
							   userInfo.setTimelineId((tempJson.optInt("timelineId")));
								}
						   if(tempJson.opt("createAt")!=null){
							   userInfo.setCreateAt((tempJson.getLong("createAt")));
								}
						   if(tempJson.opt("mood")!=null){
							   userInfo.setMoodType((tempJson.getInt("mood")));
								}
						   if(tempJson.opt("authorNickName")!=null){
							   userInfo.setAuthorNickName((tempJson.getString("authorNickName")));
								}
						   if(tempJson.opt("numOfComment")!=null){
							   userInfo.setNumOfComment((tempJson.getInt("numOfComment")));
								}
						   if(tempJson.opt("content")!=null){
							   userInfo.setContent((tempJson.getString("content")));
								}
						   if(tempJson.opt("numOfResponse")!=null){
							   userInfo.setNumOfResponse((tempJson.getInt("numOfResponse")));
								}
						   if(tempJson.opt("authorAvatar")!=null){
							   userInfo.setUserHeadUrl((tempJson.getString("authorAvatar")));
								}
						   if(tempJson.opt("publishingAddress")!=null){
							   userInfo.setArea((tempJson.getString("publishingAddress")));
								}
							listenMindInfoL.add(userInfo);
					}
					supportMoodsInfo.setListenMindInfoList(listenMindInfoL);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a non-object element in the list, gives null instead of a
			// partial list.
			supportMoodsInfo = null;
		}
		return supportMoodsInfo;
	}
	
	
	/**
	 * 心情广场列表  
	 * 
	 * @param response
	 * @return 解析出错时为null
	 */
	public static ListenMindList parseListenMindList(String response) {
		ListenMindList  supportMoodsInfo = null;
		try {
			supportMoodsInfo = new ListenMindList();
			UtilComm.log("心情广场 response  ="+response);
					// This variant expects a top-level JSON array and sets no offset; otherwise
					// the field mapping matches the hot list parser.
					JSONArray  Object = new JSONArray(response);
					List<ListenMindInfo> listenMindInfoL = new ArrayList<ListenMindInfo>();
					for(int i = 0 ; i<Object.length();i++){
						 ListenMindInfo userInfo = new  ListenMindInfo();
						 JSONObject tempJson = Object.optJSONObject(i);
						   // A key holding JSON null passes this check and makes the following get
						   // call throw, so the whole result is null.
						   if(tempJson.opt("userId")!=null){
							   userInfo.setUserId((tempJson.getInt("userId")));
								}
						   if(tempJson.opt("id")!=null){
							   userInfo.setMoodId((tempJson.getInt("id")));
								}
						   if(tempJson.opt("timelineId")!=null){
							   userInfo.setTimelineId((tempJson.optInt("timelineId")));
								}
						   if(tempJson.opt("createAt")!=null){
							   userInfo.setCreateAt((tempJson.getLong("createAt")));
								}
						   if(tempJson.opt("mood")!=null){
							   userInfo.setMoodType((tempJson.getInt("mood")));
								}
						   if(tempJson.opt("authorNickName")!=null){
							   userInfo.setAuthorNickName((tempJson.getString("authorNickName")));
								}
						   if(tempJson.opt("numOfComment")!=null){
							   userInfo.setNumOfComment((tempJson.getInt("numOfComment")));
								}
						   if(tempJson.opt("content")!=null){
							   userInfo.setContent((tempJson.getString("content")));
								}
						   if(tempJson.opt("numOfResponse")!=null){
							   userInfo.setNumOfResponse((tempJson.getInt("numOfResponse")));
								}
						   if(tempJson.opt("authorAvatar")!=null){
							   userInfo.setUserHeadUrl((tempJson.getString("authorAvatar")));
								}
						   if(tempJson.opt("publishingAddress")!=null){
							   userInfo.setArea((tempJson.getString("publishingAddress")));
								}
							listenMindInfoL.add(userInfo);
					}
					supportMoodsInfo.setListenMindInfoList(listenMindInfoL);
		} catch (Exception e) {
			e.printStackTrace();
			// As in the hot list parser, one bad item discards the whole page and the caller gets
			// null.
			supportMoodsInfo = null;
		}
		return supportMoodsInfo;
	}
	
	
}
