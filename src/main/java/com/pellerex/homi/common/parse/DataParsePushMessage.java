/*
 * Turns JSON strings from the server and push channel into model objects and stores them in local
 * DAOs. Most notification parsers follow one path. They read optional keys into a message model,
 * stamp it with the current user's id and save it through its own DAO. They then save a
 * MessageCenterInfo row that shares its notifyId and createAt and carries a distinct numeric type,
 * and finally ask RequestBeanUser to delete that notifyId. The login, chat, friend-update and
 * received-mood parsers instead return what they built, and some of them write to ApplicationData
 * or a DAO along the way. All methods are static, and most of them read the logged-in user from
 * the CurrentUserInfo singleton, so that user must be loaded before they run.
 */
package com.pellerex.homi.common.parse;

import android.content.Intent;
import android.text.TextUtils;

import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ApplyForMoodInfoDao;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.CommentReplyMessageInfoDao;
import com.pellerex.homi.common.db.FriendInfoDao;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.common.db.NewTopicInfoDao;
import com.pellerex.homi.common.db.ReceivingTheMoodInfoDao;
import com.pellerex.homi.common.db.ReportFeedBackInfoDao;
import com.pellerex.homi.common.db.ResponseMessageInfoDao;
import com.pellerex.homi.common.db.SystemMessageInfoDao;
import com.pellerex.homi.common.db.TopicAuditInfoDao;
import com.pellerex.homi.common.db.TopicViewInfoDao;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.model.chat.TalkInfo;
import com.pellerex.homi.model.message.ApplyForMoodInfo;
import com.pellerex.homi.model.message.CommentReplyMessageInfo;
import com.pellerex.homi.model.message.FriendMessageInfo;
import com.pellerex.homi.model.message.MessageCenterInfo;
import com.pellerex.homi.model.message.NewSystemMessageInfo;
import com.pellerex.homi.model.message.NewTopicMessageInfo;
import com.pellerex.homi.model.message.ReportFeedbackMessageInfo;
import com.pellerex.homi.model.message.TopicAuditMessageInfo;
import com.pellerex.homi.model.message.TopicViewMessasgeInfo;
import com.pellerex.homi.model.mood.ReceiviingTheMoodInfo;
import com.pellerex.homi.model.other.ResponseMessageInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; the state these methods share lives in the ApplicationData, CurrentUserInfo and
 * DAO singletons they call.
 */
public class DataParsePushMessage {

	/**
	 * 解析登录返回的用户资料
	 * @param userInfoStr
	 * @return
	 */
	
	public static UserInfo parseLoginMessage(String userInfoStr){
		// Returns null on any exception, whether from malformed JSON or from a third-party entry
		// that lacks a required key; otherwise it returns a UserInfo holding whichever optional
		// keys were present.
		UserInfo info = null;
		try {
			info = new UserInfo();
			// isNull is true both for an absent key and for an explicit JSON null, so in either
			// case the field keeps the UserInfo default.
			JSONObject data = new JSONObject(userInfoStr);
			if (!data.isNull("userId"))
				info.setUserId(data.optInt("userId"));
			// The token and the upgrade source go to the ApplicationData singleton rather than to
			// the returned object, and they stay set even if a later step throws and null is
			// returned.
			if (!data.isNull("token"))
				ApplicationData.getInstance().setToken(data.optString("token"));
			if (!data.isNull("lastMood"))
				info.setLastMood(data.optString("lastMood"));
			//是否是今天第一次登录（例如 “false” ）
			if (!data.isNull("isFirstTimeLoginOfToday"))
				info.setIsFirstTimeLogin(data.optString("isFirstTimeLoginOfToday"));
			if (!data.isNull("firstLoginToday"))
				info.setFirstLoginToday(data.optString("firstLoginToday"));
			if (!data.isNull("albumCover"))
				info.setUserIconUrl(data.optString("albumCover"));
			if (!data.isNull("upgradeSource"))
				ApplicationData.getInstance().setUserUpgradeSource(data.optString("upgradeSource"));
			if (!data.isNull("summarize"))
				info.setSummarize(data.optString("summarize"));
			if (!data.isNull("thirdPartAccounts")){
				JSONArray arrAccount = data.optJSONArray("thirdPartAccounts");
				// optJSONArray gives null when the value is not an array, and then the account
				// list is left unset; an empty array gives an empty list.
				if (arrAccount != null){
					List<ThirdPartAccount> thirdPartAccounts = new ArrayList<ThirdPartAccount>();
					for(int i=0;i < arrAccount.length();i++){
						// Each account entry must have accountId, accessToken and type, because
						// the get calls throw on a missing key and that throw discards the whole
						// login result.
						JSONObject objTempAcc = arrAccount.getJSONObject(i);
						ThirdPartAccount tempAccount = new ThirdPartAccount();
						tempAccount.setAccountId(objTempAcc.getString("accountId"));
						tempAccount.setAccessToken(objTempAcc.getString("accessToken"));
						tempAccount.setType(objTempAcc.getInt("type"));
						thirdPartAccounts.add(tempAccount);
					}
					info.setThirdPartAccounts(thirdPartAccounts);
				}
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * 解析话题观点通知
	 * @param userInfoStr
	 */
	public static void parseTopicViewMessage(String userInfoStr) {
		// Any failure here is printed and swallowed, so the caller gets no signal and the server
		// copy is not deleted.
		try {
			JSONObject obj=new JSONObject(userInfoStr);
			TopicViewMessasgeInfo info=new TopicViewMessasgeInfo();
			
			// opt returns null only for a missing key, so a key that is present with a JSON null
			// value passes this test and goes on to the get call, which may throw for numeric
			// fields and abort the whole message.
			if (obj.opt("notifyId")!=null) {
				info.setNotifyId(obj.getString("notifyId"));
			}
			if (obj.opt("createAt")!=null) {
				info.setCreateAt(obj.optLong("createAt"));
			}
			if (obj.opt("authorNickName")!=null) {
				info.setAuthorNickName(obj.getString("authorNickName"));
			}
			if (obj.opt("authorAvatar")!=null) {
				info.setAuthorAvatar(obj.getString("authorAvatar"));
			}
			if (obj.opt("authorGender")!=null) {
				info.setAuthorGender(obj.getInt("authorGender"));
			}
			if (obj.opt("authorMood")!=null) {
				info.setAuthorMood(obj.getInt("authorMood"));
			}
			if (obj.opt("authorMoodUpdateAt")!=null) {
				info.setAuthorMoodUpdateAt(obj.getString("authorMoodUpdateAt"));
			}
			if (obj.opt("author")!=null) {
				info.setAuthor(obj.getInt("author"));
			}
			if (obj.opt("topicId")!=null) {
				info.setTopicId(obj.getInt("topicId"));
			}
			if (obj.opt("opinion")!=null) {
				info.setOpinion(obj.getString("opinion"));
			}
			
			// This needs a loaded current user; if getUserInfo yields null, the dereference throws
			// and nothing below is saved.
			info.setOwnUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			TopicViewInfoDao.getInstance().save(info);
			// The message-centre row reuses the notification's id and time, starts with its read,
			// deal and delete flags at 0, and is set apart from the other parsers' rows only by
			// its type code, which is 11 here.
			MessageCenterInfo messageCenterInfo=new MessageCenterInfo();
			messageCenterInfo.setCreateAt(info.getCreateAt());
			messageCenterInfo.setId(info.getNotifyId());
			messageCenterInfo.setIsRead(0);
			messageCenterInfo.setIsDeal(0);
			messageCenterInfo.setIsDelete(0);
			messageCenterInfo.setType(11);
			messageCenterInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			MessageCenterInfoDao.getInstance().save(messageCenterInfo);
			// This runs last, so the notification is only deleted on the server after both local
			// saves have returned without throwing.
			RequestBeanUser.deleteMessage(info.getNotifyId(),true,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 解析添加好友
	 * @param userInfoStr
	 */
	public static void parseAddFriendMessge(String userInfoStr) {
		// Records a friend notification. When category is 2 it also stores the sender as a local
		// friend, updates any existing chat session and broadcasts the change, and it then files a
		// type 22 message-centre row whatever the category.
		try {
			JSONObject obj=new JSONObject(userInfoStr);
			FriendMessageInfo info=new FriendMessageInfo();
			// optInt returns 0 for a value it cannot convert, so a non-numeric category becomes 0
			// and skips the friend branch below.
			if (obj.opt("category")!=null) {
				info.setCategory(obj.optInt("category"));
			}
			if (obj.opt("userId")!=null) {
				info.setUserId(obj.optInt("userId"));
			}
			if (obj.opt("nickName")!=null) {
				info.setNickName(obj.optString("nickName"));
			}
			if (obj.opt("mood")!=null) {
				info.setMood(obj.optInt("mood"));
			}
			if (obj.opt("moodUpdateAt")!=null) {
				info.setMoodUpdateAt(obj.optLong("moodUpdateAt"));
			}
			if (obj.opt("province")!=null) {
				info.setProvince(obj.optString("province"));
			}
			if (obj.opt("city")!=null) {
				info.setCity(obj.optString("city"));
			}
			if (obj.opt("gender")!=null) {
				info.setGender(obj.optInt("gender"));
			}
			if (obj.opt("avatar")!=null) {
				info.setAvatar(obj.optString("avatar"));
			}
			if (obj.opt("notifyId")!=null) {
				info.setNotifyId(obj.optString("notifyId"));
			}
			if (obj.opt("createAt")!=null) {
				info.setCreateAt(obj.optLong("createAt"));
			}
			info.setOwnUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			FriendInfoDao.getInstance().save(info);
			
			// Only category 2 creates the GoodFriendInfo; every other category just records the
			// notification and its message-centre row.
			if (info.getCategory() == 2) {
				GoodFriendInfo goodFriend=new GoodFriendInfo();
				// The payload carries no mood text, so it starts empty and the fields are filled
				// from the notification just parsed.
				goodFriend.setMoodContent("");
	    		goodFriend.setChatMood(info.getMood());
	    	    	goodFriend.setFriendId(info.getUserId());
	    		goodFriend.setGender(info.getGender());
	    		goodFriend.setIconUrl(info.getAvatar());
	    		goodFriend.setIsShield(0);
	    		
	    		// moodUpdateAt is used both as the last chat time and as the latest mood time, and
	    		// it is 0 when that key was absent.
	    		goodFriend.setLastChatTime(info.getMoodUpdateAt());          
	    		goodFriend.setLatestMood(info.getMood());
	    		goodFriend.setLatestMoodTime(info.getMoodUpdateAt());          
	    		goodFriend.setNickName(info.getNickName());
	    		// userId is the current user and friendId is the new friend; the DAO checks below
	    		// are given this same pair.
	    		goodFriend.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
	    		GoodFriendInfoDao.getInstance().save(goodFriend);
	    		
	    		Intent intent=new Intent("com.ho.in.mi.add_friend_agreed");
	    		ApplicationData.getInstance().sendBroadcast(intent);
				// The new friend's id and a flag are left on the shared ApplicationData singleton
				// for code elsewhere to read.
				ApplicationData.getInstance().newFriendId=goodFriend.getFriendId();
				ApplicationData.getInstance().hasNewFriend=true;
				ApplicationData.getInstance().sendBroadcast(intent);
	    		
	    		
	    		/**加入到会话session中 **/
				boolean isFriend=GoodFriendInfoDao.getInstance().check(goodFriend);
				// An existing chat session is only updated here and never created, so a friend
				// with no prior session gets no session row from this method.
				if (isFriend) {
						ChatFriendInfo chatFriend=new ChatFriendInfo();
						chatFriend.setUserId(goodFriend.getUserId());
						chatFriend.setId(goodFriend.getFriendId());
						boolean isExist=ChatFriendInfoDao.getInstance().check(chatFriend);
						if (isExist) {//会话存在
							// The session is reloaded from the DAO so that its stored fields
							// survive and only the friend flag changes before it is saved back.
							chatFriend=ChatFriendInfoDao.getInstance().singleFriendInfos(goodFriend.getUserId(), goodFriend.getFriendId());
							chatFriend.setFriend(true);
							ChatFriendInfoDao.getInstance().save(chatFriend);		
							
							Intent intentAddSession=new Intent("com.ho.in.mi.add_chat_session");
							ApplicationData.getInstance().sendBroadcast(intentAddSession);
						}
						
				}						
			}
			
			// This runs for every category, after the optional friend branch, so a failure inside
			// that branch also skips this row and the server delete.
			MessageCenterInfo messageCenterInfo=new MessageCenterInfo();
			messageCenterInfo.setCreateAt(info.getCreateAt());
			messageCenterInfo.setId(info.getNotifyId());
			messageCenterInfo.setIsRead(0);
			messageCenterInfo.setIsDeal(0);
			messageCenterInfo.setIsDelete(0);
			messageCenterInfo.setType(22);
			messageCenterInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			MessageCenterInfoDao.getInstance().save(messageCenterInfo);
			RequestBeanUser.deleteMessage(info.getNotifyId(),true,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析报备审核完成反馈
	 * @param userInfoStr
	 */
	public static void parseReportMessage(String userInfoStr) {
		// Stores report-audit feedback (category and content) and files it under message-centre
		// type 6, following the shared notification path.
		try {
			JSONObject obj=new JSONObject(userInfoStr);
			ReportFeedbackMessageInfo info=new ReportFeedbackMessageInfo();
			if (obj.opt("notifyId")!=null) {
				info.setNotifyId(obj.optString("notifyId"));
			}
			if (obj.opt("createAt")!=null) {
				info.setCreateAt(obj.optLong("createAt"));
			}
			if (obj.opt("category")!=null) {
				info.setCategory(obj.optInt("category"));
			}
			if (obj.opt("content")!=null) {
				info.setContent(obj.optString("content"));
			}
			info.setOwnUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			
			ReportFeedBackInfoDao.getInstance().save(info);
			MessageCenterInfo messageCenterInfo=new MessageCenterInfo();
			messageCenterInfo.setCreateAt(info.getCreateAt());
			messageCenterInfo.setId(info.getNotifyId());
			messageCenterInfo.setIsRead(0);
			messageCenterInfo.setIsDeal(0);
			messageCenterInfo.setIsDelete(0);
			messageCenterInfo.setType(6);
			messageCenterInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			MessageCenterInfoDao.getInstance().save(messageCenterInfo);
			RequestBeanUser.deleteMessage(info.getNotifyId(),true,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析有新的话题
	 * @param userInfoStr
	 */
	public static void parseNewTopicMessage(String userInfoStr) {
		// Follows the shared notification path for a friend's new topic and files it under type
		// 10.
		try {
			// The raw payload is logged before parsing, so even malformed input shows up in the
			// log.
			UtilComm.log("话新话题通知消息Contents  ="+userInfoStr);
			JSONObject obj=new JSONObject(userInfoStr);
			NewTopicMessageInfo info=new NewTopicMessageInfo();
			if (obj.opt("notifyId")!=null) {
				info.setNotifyId(obj.optString("notifyId"));
			}
			if (obj.opt("createAt")!=null) {
				info.setCreateAt(obj.optLong("createAt"));
			}
			if (obj.opt("friendId")!=null) {
				info.setFriendId(obj.optInt("friendId"));
			}
			if (obj.opt("friendNickName")!=null) {
				info.setFriendNickName(obj.optString("friendNickName"));
			}
			if (obj.opt("friendAvatar")!=null) {
				info.setFriendAvatar(obj.optString("friendAvatar"));
			}
			if (obj.opt("friendGender")!=null) {
				info.setFriendGender(obj.optInt("friendGender"));
			}
			if (obj.opt("friendMood")!=null) {
				info.setFriendMood(obj.optInt("friendMood"));
			}
			if (obj.opt("friendMoodUpdateAt")!=null) {
				info.setFriendMoodUpdateAt(obj.optString("friendMoodUpdateAt"));
			}
			if (obj.opt("topicId")!=null) {
				info.setTopicId(obj.optInt("topicId"));
			}
			if (obj.opt("topicTitle")!=null) {
				info.setTopicTitle(obj.optString("topicTitle"));
			}
			info.setOwnUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			
			NewTopicInfoDao.getInstance().save(info);
			MessageCenterInfo messageCenterInfo=new MessageCenterInfo();
			messageCenterInfo.setCreateAt(info.getCreateAt());
			messageCenterInfo.setId(info.getNotifyId());
			messageCenterInfo.setIsRead(0);
			messageCenterInfo.setIsDeal(0);
			messageCenterInfo.setIsDelete(0);
			messageCenterInfo.setType(10);
			messageCenterInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			MessageCenterInfoDao.getInstance().save(messageCenterInfo);
			RequestBeanUser.deleteMessage(info.getNotifyId(),true,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析话题审核完成
	 * 
	 * @param userInfoStr
	 * @return
	 */
	public static TopicAuditMessageInfo parseTopicAuditMessage(String userInfoStr) {
		// Unlike the void parsers, this returns the model even when parsing or saving fails, so a
		// caller may receive an object that is only partly filled, with default fields. Its
		// message-centre type is 5.
		TopicAuditMessageInfo info = new TopicAuditMessageInfo();
		try {
			UtilComm.log("话题审核的Contents  ="+userInfoStr);
			JSONObject obj = new JSONObject(userInfoStr);
			if (obj.opt("notifyId") != null) {
				info.setNotifyId(obj.getString("notifyId"));
			}
			if (obj.opt("createAt") != null) {
				info.setCreateAt(obj.optLong("createAt"));
			}
			if (obj.opt("category") != null) {// 审核内容分类
				info.setCatetory(obj.getInt("category"));
			}
			if (obj.opt("topicTitle") != null) {
				info.setTopicTitle(obj.getString("topicTitle"));
			}
			if (obj.opt("topicId") != null) {
				// topicId is read as a long here, whereas the other parsers read it as an int.
				info.setTopicId(obj.getLong("topicId"));
			}
			if (obj.opt("reason") != null) {// 审核失败原因
				info.setReason(obj.getString("reason"));
			}
			// optString turns an array or object value into its JSON text, so topicTag and
			// topicOptions are stored as raw strings.
			if (obj.opt("topicTag") != null) {
				info.setTopicTag(obj.optString("topicTag"));
			}
			if (obj.opt("topicOptions") != null) {
				info.setTopicOptions(obj.optString("topicOptions"));
			}

			info.setOwnUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			TopicAuditInfoDao.getInstance().save(info);
			MessageCenterInfo messageCenterInfo = new MessageCenterInfo();
			messageCenterInfo.setCreateAt(info.getCreateAt());
			messageCenterInfo.setId(info.getNotifyId());
			messageCenterInfo.setIsRead(0);
			messageCenterInfo.setIsDeal(0);
			messageCenterInfo.setIsDelete(0);
			messageCenterInfo.setType(5);
			messageCenterInfo.setUserId(CurrentUserInfo.getInstance()
					.getUserInfo().getUserId());
			MessageCenterInfoDao.getInstance().save(messageCenterInfo);
			RequestBeanUser.deleteMessage(info.getNotifyId(), true, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * 解析其它用户回复我的评论
	 * @param userInfoStr
	 */
	public static void parseReplyMessage(String userInfoStr) {
		// Shares CommentReplyMessageInfoDao and its field handling with parseCommentMessage, but
		// also reads referId and files the row under type 14 instead of 13.
		try {
			JSONObject obj=new JSONObject(userInfoStr);
			CommentReplyMessageInfo info=new CommentReplyMessageInfo();
			if (obj.opt("createAt")!=null) {
				info.setCreateAt(obj.optLong("createAt"));
			}
			if (obj.opt("notifyId")!=null) {
				info.setNotifyId(obj.optString("notifyId"));
			}
			// present stays true only while eventId is absent, so targetId fills eventId only as a
			// fallback; for example {"eventId":5,"targetId":9} stores 5, while {"targetId":9}
			// stores 9.
			boolean present=true;
			if (obj.opt("eventId")!=null) {
				info.setEventId(obj.optLong("eventId"));
				present=false;
			}
			if (obj.opt("reviewer")!=null) {
				info.setReviewer(obj.getInt("reviewer"));
			}
			if (obj.opt("content")!=null) {
				info.setContent(obj.getString("content"));
			}
			if (obj.opt("category")!=null) {
				info.setCategory(obj.getInt("category"));
			}
			if (obj.opt("targetId")!=null&&present) {
				info.setEventId(obj.optLong("targetId"));
			}
			// referId is read only by this parser; comment notifications leave it at the model
			// default.
			if (obj.opt("referId") != null) {
				info.setReferId(obj.optInt("referId"));
			}
			if (obj.opt("reviewerNickName")!=null) {
				info.setReviewerNickName(obj.getString("reviewerNickName"));
			}
			if (obj.opt("reviewerAvatar")!=null) {
				info.setReviewerAvatar(obj.getString("reviewerAvatar"));
			}
			if (obj.opt("reviewerMood")!=null) {
				info.setReviewerMood(obj.getInt("reviewerMood"));
			}
			if (obj.opt("reviewerMoodUpdateAt")!=null) {
				info.setReviewerMoodUpdateAt(obj.getString("reviewerMoodUpdateAt"));
			}
			
			info.setOwnUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			CommentReplyMessageInfoDao.getInstance().save(info);
			MessageCenterInfo messageCenterInfo=new MessageCenterInfo();
			messageCenterInfo.setCreateAt(info.getCreateAt());
			messageCenterInfo.setId(info.getNotifyId());
			messageCenterInfo.setIsRead(0);
			messageCenterInfo.setIsDeal(0);
			messageCenterInfo.setIsDelete(0);
			messageCenterInfo.setType(14);
			messageCenterInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			MessageCenterInfoDao.getInstance().save(messageCenterInfo);
			RequestBeanUser.deleteMessage(info.getNotifyId(),true,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析其它用户评论我的消息
	 * @param userInfoStr
	 */
	public static void parseCommentMessage(String userInfoStr) {
		// Same fields and the same eventId-then-targetId fallback as parseReplyMessage, without
		// referId, and filed under message-centre type 13.
		try {
			JSONObject obj=new JSONObject(userInfoStr);
			CommentReplyMessageInfo info=new CommentReplyMessageInfo();
			if (obj.opt("createAt")!=null) {
				info.setCreateAt(obj.optLong("createAt"));
			}
			if (obj.opt("notifyId")!=null) {
				info.setNotifyId(obj.optString("notifyId"));
			}
			boolean present=true;
			if (obj.opt("eventId")!=null) {
				info.setEventId(obj.optLong("eventId"));
				present=false;
			}
			if (obj.opt("reviewer")!=null) {
				info.setReviewer(obj.getInt("reviewer"));
			}
			if (obj.opt("content")!=null) {
				info.setContent(obj.getString("content"));
			}
			if (obj.opt("category")!=null) {
				info.setCategory(obj.getInt("category"));
			}
			if (obj.opt("targetId")!=null&&present) {
				info.setEventId(obj.optLong("targetId"));
			}
			if (obj.opt("reviewerNickName")!=null) {
				info.setReviewerNickName(obj.getString("reviewerNickName"));
			}
			if (obj.opt("reviewerAvatar")!=null) {
				info.setReviewerAvatar(obj.getString("reviewerAvatar"));
			}
			if (obj.opt("reviewerMood")!=null) {
				info.setReviewerMood(obj.getInt("reviewerMood"));
			}
			if (obj.opt("reviewerMoodUpdateAt")!=null) {
				info.setReviewerMoodUpdateAt(obj.getString("reviewerMoodUpdateAt"));
			}
			
			info.setOwnUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			CommentReplyMessageInfoDao.getInstance().save(info);
			MessageCenterInfo messageCenterInfo=new MessageCenterInfo();
			messageCenterInfo.setCreateAt(info.getCreateAt());
			messageCenterInfo.setId(info.getNotifyId());
			messageCenterInfo.setIsRead(0);
			messageCenterInfo.setIsDeal(0);
			messageCenterInfo.setIsDelete(0);
			messageCenterInfo.setType(13);
			messageCenterInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			MessageCenterInfoDao.getInstance().save(messageCenterInfo);
			RequestBeanUser.deleteMessage(info.getNotifyId(),true,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析系统消息
	 * @param userInfoStr
	 */
	public static void parseSystemMessage(String userInfoStr) {
		// Exceptions here are logged and then swallowed, so a failed system message is dropped.
		try {
			JSONObject obj=new JSONObject(userInfoStr);
			NewSystemMessageInfo info=new NewSystemMessageInfo();
			if (obj.opt("notifyId")!=null) {
				info.setNotifyId(obj.getString("notifyId"));
			}
			if (obj.opt("content")!=null) {
				info.setContent(obj.getString("content"));
			}
			if (obj.opt("createAt")!=null) {
				info.setCreateAt(obj.optLong("createAt"));
			}
			// The payload's own id is stored apart from notifyId; only notifyId keys the
			// message-centre row and the server delete.
			if (obj.opt("id")!=null) {
				info.setId(obj.getInt("id"));
			}
			if (obj.opt("title")!=null) {
				info.setTitle(obj.getString("title"));
			}
			if (obj.opt("link")!=null) {
				info.setLink(obj.getString("link"));
			}
			if (obj.opt("linkName")!=null) {
				info.setLinkName(obj.getString("linkName"));
			}
			info.setOwnUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			SystemMessageInfoDao.getInstance().save(info);
			
			MessageCenterInfo messageCenterInfo=new MessageCenterInfo();
			messageCenterInfo.setCreateAt(info.getCreateAt());
			messageCenterInfo.setId(info.getNotifyId());
			messageCenterInfo.setIsRead(0);
			messageCenterInfo.setIsDeal(0);
			messageCenterInfo.setIsDelete(0);
			messageCenterInfo.setType(3);
			messageCenterInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			MessageCenterInfoDao.getInstance().save(messageCenterInfo);
		// As elsewhere, this delete is reached only after the SystemMessageInfoDao save and the
		// type 3 message-centre save have both completed.
		RequestBeanUser.deleteMessage(info.getNotifyId(),true,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 解析申请查看某人心情的消息
	 * 
	 * @param userInfoStr
	 */
	public static void parseApplyMessage(String userInfoStr) {
		// Stores an application to view a mood, keeping profile fields for both the applicant and
		// the master, then files a type 24 row and deletes the notification.
		try {
			JSONObject obj = new JSONObject(userInfoStr);
			ApplyForMoodInfo info = new ApplyForMoodInfo();
			if (obj.opt("moodId") != null) {
				// moodId is read with getLong, so a value that is not numeric throws and the whole
				// message is dropped.
				info.setMoodId(obj.getLong("moodId"));
			}
			if (obj.opt("moodContent") != null) {
				info.setMoodContent(obj.getString("moodContent"));
			}
			if (obj.opt("notifyId") != null) {
				info.setNotifyId(obj.optString("notifyId"));
			}
			if (obj.opt("createAt") != null) {
				info.setCreateAt(obj.optLong("createAt"));
			}
			if (obj.opt("category") != null) {
				info.setCategory(obj.getInt("category"));
			}
			if (obj.opt("applicant") != null) {
				info.setApplicant(obj.getInt("applicant"));
			}
			if (obj.opt("applicantNickName") != null) {
				info.setApplicantNickName(obj.optString("applicantNickName"));
			}
			if (obj.opt("applicantAvatar") != null) {
				info.setApplicantAvatar(obj.optString("applicantAvatar"));
			}
			if (obj.opt("applicantGender") != null) {
				info.setApplicantGender(obj.optInt("applicantGender"));
			}
			if (obj.opt("applicantMood") != null) {
				info.setApplicantMood(obj.optInt("applicantMood"));
			}
			if (obj.opt("applicantMoodUpdateAt") != null) {
				info.setApplicantMoodUpdateAt(obj.optString("applicantMoodUpdateAt"));
			}
			if (obj.opt("master") != null) {
				info.setMaster(obj.optInt("master"));
			}
			if (obj.opt("masterAvatar") != null) {
				info.setMasterAvatar(obj.optString("masterAvatar"));
			}
			if (obj.opt("masterMood") != null) {
				info.setMasterMood(obj.optInt("masterMood"));
			}
			if (obj.opt("masterMoodUpdateAt") != null) {
				info.setMasterMoodUpdateAt(obj.optString("masterMoodUpdateAt"));
			}
			if (obj.opt("masterNickName") != null) {
				info.setMasterNickName(obj.optString("masterNickName"));
			}

			info.setOwnUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			ApplyForMoodInfoDao.getInstance().save(info);
			MessageCenterInfo messageCenterInfo = new MessageCenterInfo();
			messageCenterInfo.setCreateAt(info.getCreateAt());
			messageCenterInfo.setId(info.getNotifyId());
			messageCenterInfo.setIsRead(0);
			messageCenterInfo.setIsDeal(0);
			messageCenterInfo.setIsDelete(0);
			messageCenterInfo.setType(24);
			messageCenterInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			MessageCenterInfoDao.getInstance().save(messageCenterInfo);
			RequestBeanUser.deleteMessage(info.getNotifyId(), true, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Discription接收的聊天消息
	 * </p>
	 * @param userInfoStr userInfoStr
	 * @return TalkInfo
	 */
	public static TalkInfo parseChatMessage(String userInfoStr) {
		// Builds the TalkInfo for an incoming chat message and, as a side effect, saves a
		// ChatFriendInfo for the sender. Any exception, a missing category included, makes it
		// return null without printing anything.
		TalkInfo talkInfo = null;
		try {
			talkInfo = new TalkInfo();
			ChatFriendInfo chatFriend = new ChatFriendInfo();
			JSONObject jsonObject = new JSONObject(userInfoStr);
			// Both objects are tied to the current user here and to the sender below, as userId/id
			// on the chat friend and mySelf/yourSelf on the TalkInfo.
			chatFriend.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			talkInfo.setMySelfId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			// Every incoming message gets isRead "0" and mode "2" before any payload field is
			// read.
			talkInfo.setIsRead("0");
			talkInfo.setMode("2");

			if (!jsonObject.isNull("sender")) {
				talkInfo.setYourSelfId(jsonObject.getInt("sender"));
				chatFriend.setId(jsonObject.getInt("sender"));
			}
			if (!jsonObject.isNull("id")) {
				talkInfo.setChatId(jsonObject.getString("id"));
			}
			// When both keys are present, cid overwrites id; for example {"id":"a","cid":"b"}
			// gives chat id "b".
			if (!jsonObject.isNull("cid")) {
				talkInfo.setChatId(jsonObject.getString("cid"));
			}

			// The payload's createAt only decides whether a time is set. The value stored is the
			// device's current time, in the form "yyyy-MM-dd HH:mm:ss:SSS".
			if (!jsonObject.isNull("createAt")) {
				talkInfo.setChatTime(UtilComm.formatDate(String.valueOf(System
						.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss:SSS"));
				chatFriend.setLastLoginTime(UtilComm.formatDate(String
						.valueOf(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss:SSS"));
			}

			if (!jsonObject.isNull("avatar")) {
				chatFriend.setIconUrl(jsonObject.getString("avatar"));
			}

			if (!jsonObject.isNull("category")) {
				talkInfo.setCategory(jsonObject.getInt("category"));
			}
			if (!jsonObject.isNull("gender")) {
				chatFriend.setGender(jsonObject.getInt("gender"));
			}
			
			if (!jsonObject.isNull("latitude")) {
				chatFriend.setLastLoginLat(jsonObject.getString("latitude"));
			}
			if (!jsonObject.isNull("longitude")) {
				chatFriend.setLastLoginLon(jsonObject.getString("longitude"));
			}
			if (!jsonObject.isNull("mood")) {
				chatFriend.setMoodID(jsonObject.getString("mood"));
			}
			if (!jsonObject.isNull("moodUpdateAt")) {
				// The sender's mood time is reformatted through UtilComm.formatDate into
				// "yyyy-MM-dd HH:mm:ss", and the result is stored as a string.
				chatFriend.setMoodUpdateAt(UtilComm.formatDate(jsonObject.getString("moodUpdateAt"), "yyyy-MM-dd HH:mm:ss"));
			}
			if (!jsonObject.isNull("nickName")) {
				chatFriend.setNickName(jsonObject.getString("nickName"));
			}
			if (!jsonObject.isNull("receiver")) {

			}
			if (!jsonObject.isNull("message")) {
				talkInfo.setContent(jsonObject.getString("message"));
			}
			if (!jsonObject.isNull("hint")) {
				// The server hint gets a fixed Chinese suffix saying the current version does not
				// support this message type.
				talkInfo.setHint(jsonObject.getString("hint") + " 当前版本不支持该类型");
			}
			// category is read again with getInt rather than through the guarded value above, so a
			// payload without it throws here and the method returns null before the sender is
			// saved. The mapping is: 1 becomes type 1, 2 or 3; 5 becomes 4 with a length; 6
			// becomes 5; anything else becomes 0.
			switch (jsonObject.getInt("category")) {
			case 1:
				// A category 1 message with text is type 2 when the text begins with "[location]:"
				// and type 1 otherwise; with no text it is type 3 and takes the small and large
				// image URLs.
				if (!TextUtils.isEmpty(talkInfo.getContent())) {
					if (jsonObject.getString("message").startsWith(
							"[location]:")) {
						talkInfo.setType("2");
					} else {
						talkInfo.setType("1");
					}
				} else {
					talkInfo.setType("3");
					if (!jsonObject.isNull("smallImage")) {
						talkInfo.setSmallImage(jsonObject
								.getString("smallImage"));
					}
					if (!jsonObject.isNull("largeImage")) {
						talkInfo.setLargeImage(jsonObject
								.getString("largeImage"));
					}
				}
				break;
			case 5:
				talkInfo.setType("4");
				if (!jsonObject.isNull("length")) {
					talkInfo.setLength(jsonObject.getInt("length"));
				}
				break;
			case 6:
				talkInfo.setType("5");
				break;
			default:
				talkInfo.setType("0");
				break;
			}
			
			
			// Categories 3 and 4 still yield a TalkInfo but never touch the chat friend table.
			if (talkInfo.getCategory()!=3&&talkInfo.getCategory()!=4) {
				
				GoodFriendInfo good=new GoodFriendInfo();
				good.setFriendId(talkInfo.getYourSelfId());
				good.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
				// The friend flag reflects whether GoodFriendInfoDao has the sender for the
				// current user at the moment the message arrives, and visible is set to 1 on every
				// save.
				boolean isFriend=GoodFriendInfoDao.getInstance().check(good);
				if (isFriend) {
					chatFriend.setFriend(true);
				}else {
					chatFriend.setFriend(false);
				}
				chatFriend.setVisible(1);
				ChatFriendInfoDao.getInstance().save(chatFriend);
			}
			
		} catch (Exception e) {
			talkInfo = null;
		}
		return talkInfo;
	}

	/**
	 * 接受到好友变化，更新本地好友数据库
	 * 
	 * @param userInfoStr
	 * @return
	 */
	public static GoodFriendInfo parseUpDateFriendData(String userInfoStr) {
		// Builds a GoodFriendInfo from a friend-change push without saving it or setting the owner
		// id, and returns null only when the JSON is malformed.
		GoodFriendInfo chatFriendInfo = new GoodFriendInfo();
		try {
			JSONObject jsonObject = new JSONObject(userInfoStr);

			// optString gives an empty string rather than null for a missing key, so every guard
			// here passes; absent text fields become "", and absent numbers become 0 through
			// optInt and optLong.
			if (jsonObject.optString("avatar") != null) {
				chatFriendInfo.setIconUrl(jsonObject.optString("avatar"));
			}
			if (jsonObject.optString("mood") != null) {
				chatFriendInfo.setLatestMood(jsonObject.optInt("mood"));
			}
			if (jsonObject.optString("friendId") != null) {
				chatFriendInfo.setFriendId(jsonObject.optInt("friendId"));
			}
			if (jsonObject.optString("moodUpdateAt") != null) {
				chatFriendInfo.setLatestMoodTime(jsonObject.optLong("moodUpdateAt"));
			}
			if (jsonObject.optString("nickName") != null) {
				chatFriendInfo.setNickName(jsonObject.optString("nickName"));
			}
			if (jsonObject.optString("moodContent") != null) {
				chatFriendInfo.setMoodContent(jsonObject.optString("moodContent"));
			}
			

			return chatFriendInfo;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 接受的的一个心情，存到本地数据库
	 * 
	 * @param userInfoStr
	 * @return
	 */
	public static ReceiviingTheMoodInfo praseReceivingTheMoodData(String userInfoStr) {
		// Saves a received mood for the current user and returns it, with no message-centre row
		// and no server delete. Malformed JSON returns null before anything is saved.
		ReceiviingTheMoodInfo mInfo = new ReceiviingTheMoodInfo();
		try {
			JSONObject jsonObject = new JSONObject(userInfoStr);

			// As in parseUpDateFriendData, these optString guards never fail, so a missing key
			// stores "" or 0.
			if (jsonObject.optString("userId") != null) {
				mInfo.setUserId(jsonObject.optInt("userId"));
			}
			if (jsonObject.optString("gender") != null) {
				mInfo.setGender(jsonObject.optInt("gender"));
			}
			if (jsonObject.optString("mood") != null) {
				mInfo.setMood(jsonObject.optInt("mood"));
			}
			if (jsonObject.optString("moodId") != null) {
				mInfo.setMoodId(jsonObject.optLong("moodId"));
			}
			if (jsonObject.optString("moodContent") != null) {
				mInfo.setMoodContent(jsonObject.optString("moodContent"));
			}
			if (jsonObject.optString("moodUpdateAt") != null) {
				mInfo.setMoodUpdateAt(jsonObject.optLong("moodUpdateAt"));
			}
			if (jsonObject.optString("nickName") != null) {
				mInfo.setNickName(jsonObject.optString("nickName"));
			}
			if (jsonObject.optString("avatar") != null) {
				mInfo.setAvatar(jsonObject.optString("avatar"));
			}
			// Only JSONException is caught, so an exception from the current user lookup or from
			// the DAO save reaches the caller.
			mInfo.setOwnId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			// 是否已阅读
			mInfo.setIsRead(0);
			// 是否已回复
			mInfo.setIsReply(0);
			
			// The new mood is saved with read and reply flags both 0, after the owner id is set.
			ReceivingTheMoodInfoDao.getInstance().save(mInfo);
			
			return mInfo;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * 解析响应消息
	 * @param responseMessage
	 */
	
	public static void parseResponseMessage(String responseMessage){
		// Null or empty input returns at once, so nothing is parsed, saved or deleted.
		if(TextUtils.isEmpty(responseMessage))
			return ;
		
		// Only JSONException is caught here, unlike the other void parsers, so runtime errors such
		// as a missing current user reach the caller.
		try {
			ResponseMessageInfo info = new ResponseMessageInfo();
			JSONObject jsonObject = new JSONObject(responseMessage);
			if(!jsonObject.isNull("createAt"))
				info.setCreateAt(jsonObject.optLong("createAt"));
			if(!jsonObject.isNull("eventId"))
				info.setEventId(jsonObject.optLong("eventId"));
			if(!jsonObject.isNull("nickName"))
				info.setNickName(jsonObject.optString("nickName"));
			if(!jsonObject.isNull("userId"))
				info.setUserId(jsonObject.optInt("userId"));
			if(!jsonObject.isNull("eventType"))
				info.setEventType(jsonObject.optInt("eventType"));
			if(!jsonObject.isNull("avatar"))
				info.setAvatar(jsonObject.optString("avatar"));
			if(!jsonObject.isNull("notifyId"))
				info.setNotifyId(jsonObject.optString("notifyId"));
			if(!jsonObject.isNull("photoLarge"))
				info.setPhotoLarge(jsonObject.optString("photoLarge"));
			if(!jsonObject.isNull("photoSmall"))
				info.setPhotoSmall(jsonObject.optString("photoSmall"));
			if(!jsonObject.isNull("moodType"))
				info.setMoodType(jsonObject.optInt("moodType"));
			if(!jsonObject.isNull("moodContent"))
				info.setMoodContent(jsonObject.optString("moodContent"));
			if(!jsonObject.isNull("opinionContent"))
				info.setOpinionContent(jsonObject.optString("opinionContent"));
			// The response is saved first and then filed under message-centre type 26 with the
			// same notifyId, which is then deleted on the server.
			ResponseMessageInfoDao.getInstance().save(info);
			MessageCenterInfo messageCenterInfo=new MessageCenterInfo();
			messageCenterInfo.setCreateAt(info.getCreateAt());
			messageCenterInfo.setId(info.getNotifyId());
			messageCenterInfo.setIsRead(0);
			messageCenterInfo.setIsDeal(0);
			messageCenterInfo.setIsDelete(0);
			messageCenterInfo.setType(26);
			messageCenterInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
			MessageCenterInfoDao.getInstance().save(messageCenterInfo);
			RequestBeanUser.deleteMessage(info.getNotifyId(),true,null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	

}
