/*
 * Routes each pushed server message by its numeric type to a handler that parses the content,
 * updates local state where needed and announces the result as an in-app broadcast.
 * messagecCategory is the single entry point, and the handlers pass parsing to
 * DataParsePushMessage or DataParseComm. Most handlers then end in sentNotification, which limits
 * every intent to this app's package. Many types only parse and raise the generic pull
 * notification with messageType 1, while chat, friend updates, topic audits and login also touch
 * user state or databases. Everything is static, and one shared DownLoadVoice instance serves all
 * voice chat downloads.
 */
package com.pellerex.homi.view.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.db.MyselfMoodsCacheInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.parse.DataParseComm;
import com.pellerex.homi.common.parse.DataParsePushMessage;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.util.DownLoadVoice;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.model.chat.TalkInfo;
import com.pellerex.homi.model.message.TopicAuditMessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MessageCenter{

	/**
	 * Created when the class loads, with the application instance as its context, and reused for
	 * every voice message handled in sessionMessasge.
	 */
	public static DownLoadVoice mDownLoadVoice = new DownLoadVoice(ApplicationData.getInstance());

	/**
	 * Codes without a case, such as 7, 12 or 21, fall to default and are dropped with no
	 * broadcast. Type 20 goes to moodToUpdate, which rewrites a friend's stored data.
	 */
	public static void messagecCategory(int messageType, String mContent) {
		if (TextUtils.isEmpty(messageType + "")) {
			return;
		}else {
			switch (messageType) {
			case 1:		//登录
				login(mContent);
				break;
			case 2: 	//登出
				logout(mContent);
				break;
			case 3:		//系统消息
				systemMessasge(mContent);
				break;
			case 4:		//强制下线
				forcedToLogoff(mContent);
				break;
			case 5:		
				topicAuditMessage(mContent);
				break;
			case 6:
				reportMessage(mContent);
				break;
			case 10:	
				newTopicMessage(mContent);
				break;
			case 11:	
				topicView(mContent);
				break;
			case 13:	
				comments(mContent);
				break;
			case 14:	
				reply(mContent);
				break;
			case 15: 	//聊天
				sessionMessasge(mContent);
				break;
			case 20:	//添加好友
				moodToUpdate(mContent);
				break;
			case 22:
				applyForNew(mContent);
				break;
			case 23 :	//接受到心情申请
				receivingTheMood(mContent);
				break;
			case 24 : 	//有人申请动态隐私
				ApplyForMood(mContent);
				break;
			case 26 :
				responseMessage(mContent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Listeners of the pull notification, such as MessageCenterActivity, reread the newest stored
	 * message rather than reading the bundle; only messageType 1 travels with it.
	 */
	public static void responseMessage(String mContent) {
		DataParsePushMessage.parseResponseMessage(mContent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 1);
		sentNotification("com.ho.in.mi.pull.push.notification", mBundle);
	}

	public static void login(String mContent) {
		// The global user snapshot is replaced before the login broadcast goes out, so receivers
		// already see the new user.
		CurrentUserInfo.userInfo = DataParseComm.parseLoginInfo(mContent);
		sentNotification("com.ho.in.mi.login", null);
	}

	/**
	 * Type 2 messages reach here and are accepted with no effect.
	 */
	public static void logout(String mContent) {
	}

	public static void forcedToLogoff(String mContent) {
		// Clears any shown notification first, then broadcasts logout with no extras; mContent is
		// not read.
		UtilComm.closeNotification();
		sentNotification("com.ho.in.mi.logout", null);
	}

	public static void systemMessasge(String mContent) {
		DataParsePushMessage.parseSystemMessage(mContent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 1);
		sentNotification("com.ho.in.mi.pull.push.notification", mBundle);
	}

	public static void moodToUpdate(String mContent) {
		// Updates the chat-friend row (id, nickname, icon) before the friend table, then
		// broadcasts so the friend list can refresh.
		GoodFriendInfo goodFriendInfo = DataParsePushMessage.parseUpDateFriendData(mContent);
		GoodFriendInfoDao goodFriendInfoDao = GoodFriendInfoDao.getInstance();
		ChatFriendInfoDao.getInstance().updateIsFriend(goodFriendInfo.getFriendId(), goodFriendInfo.getNickName(), goodFriendInfo.getIconUrl());
		goodFriendInfoDao.update(goodFriendInfo);
		sentNotification("com.ho.in.mi.update.friendlist", null);
	}

	public static void sessionMessasge(String mContent) {
		TalkInfo talkInfo = DataParsePushMessage.parseChatMessage(mContent);
		Bundle mBundle = new Bundle();
		TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
		// Categories 1, 5, 6 and any unlisted value share the first branch, which stores,
		// acknowledges and broadcasts; 3 and 4 have their own branches.
		switch (talkInfo.getCategory()) {
		case 1: // 文本
		case 5: // 语音
		case 6: // 图片
		default:
			talkInfoDatabase.save(talkInfo);
			// Only voice (5) needs a download, and the message content is passed as its source.
			switch (talkInfo.getCategory()) {
			case 5:
				mDownLoadVoice.downLoadIng(talkInfo.getContent(), null);
				break;
			}
			mBundle.putSerializable("talkInfo", talkInfo);
			// A current user id that differs from the message's own-side id means an incoming
			// message (msgreceive); a match broadcasts notice instead.
			if (CurrentUserInfo.getInstance().getUserInfo()
					.getUserId() != talkInfo.getYourSelfId()) {
				sentNotification("com.ho.in.mi.chat.msgreceive", mBundle);
			} else {
				sentNotification("com.ho.in.mi.chat.notice", mBundle);
			}
			// Acknowledges receipt over the socket with request type 15 and a map holding category
			// 2 and an ids array with this one chat id.
			ArrayList<String> idList = new ArrayList<String>();
			idList.add(talkInfo.getChatId());
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("category", (short) 2);
			JSONArray jsonArray = new JSONArray(idList);
			map.put("ids", jsonArray);
			SocketRequestBean.doSocketRequest(ApplicationData.getInstance(), UtilComm.createJSONObject(map), (short) 15);
			break;
		// A receipt for a message this user sent: it is marked sent ("1") in storage, and its chat
		// id is broadcast as cid.
		case 3: // 新聊天记录,回执一条发送成功的回执
			Bundle newBundle = new Bundle();
			newBundle.putString("cid", talkInfo.getChatId());
			talkInfo.setIsSendSuccess("1");
			TalkInfoDao.getInstance().updateMySendMsg(talkInfo);
			sentNotification("com.ho.in.mi.chat.msg_receipt", newBundle);
			break;
		// Broadcasts only the chat id, under the key id, on the shield_receive action; nothing is
		// stored.
		case 4:
			Bundle b = new Bundle();
			b.putString("id", talkInfo.getChatId());
			sentNotification("com.ho.in.mi.chat.shield_receive", b);
			break;
		}
	}

	public static void topicAuditMessage(String mContent) {
		TopicAuditMessageInfo topicAuditMessageInfo = DataParsePushMessage.parseTopicAuditMessage(mContent);
		Intent intent = new Intent();
		intent.setAction("com.ho.in.mi.refresh_timeline");
		intent.setPackage(ApplicationData.getInstance().getPackageName());
		intent.putExtra("TOPIC_ID", topicAuditMessageInfo.getTopicId());
		// Category 1 means approved; any other value marks the topic rejected and removes it from
		// the current user's cached moods.
		if (topicAuditMessageInfo.getCatetory() == 1) {
			intent.putExtra("TOPIC_PASS", true);
		}else {
			intent.putExtra("TOPIC_PASS", false);
			MyselfMoodsCacheInfoDao.getInstance().delete(CurrentUserInfo.getInstance().getUserInfo().getUserId(), topicAuditMessageInfo.getTopicId());
		}
		// The timeline refresh is broadcast before the generic pull notification that follows.
		ApplicationData.getInstance().sendBroadcast(intent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 1);
		sentNotification("com.ho.in.mi.pull.push.notification", mBundle);
	}

	public static void reportMessage(String mContent) {
		DataParsePushMessage.parseReportMessage(mContent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 1);
		sentNotification("com.ho.in.mi.pull.push.notification", mBundle);
	}

	public static void newTopicMessage(String mContent) {
		DataParsePushMessage.parseNewTopicMessage(mContent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 1);
		sentNotification("com.ho.in.mi.pull.push.notification", mBundle);
	}

	public static void topicView(String mContent) {
		DataParsePushMessage.parseTopicViewMessage(mContent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 1);
		sentNotification("com.ho.in.mi.pull.push.notification", mBundle);
	}

	public static void applicationForPrivacy(String mContent) {
		DataParsePushMessage.parseApplyMessage(mContent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 1);
		sentNotification("com.ho.in.mi.pull.push.notification", mBundle);
	}

	public static void comments(String mContent) {
		DataParsePushMessage.parseCommentMessage(mContent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 1);
		sentNotification("com.ho.in.mi.pull.push.notification", mBundle);
	}

	public static void reply(String mContent) {
		DataParsePushMessage.parseReplyMessage(mContent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 1);
		sentNotification("com.ho.in.mi.pull.push.notification", mBundle);
	}

	public static void applyForNew(String mContent) {
		DataParsePushMessage.parseAddFriendMessge(mContent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 1);
		sentNotification("com.ho.in.mi.pull.push.notification", mBundle);
	}

	public static void receivingTheMood(String mContent) {
		// Uses messageType 2 and its own action, which MessageCenterActivity does not register
		// for.
		DataParsePushMessage.praseReceivingTheMoodData(mContent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 2);
		sentNotification("com.ho.in.mi.pulCl.push.notification.receiving_the_mood", mBundle);
	}

	public static void ApplyForMood(String mContent) {
		// Same parser as applicationForPrivacy, followed by the generic pull notification.
		DataParsePushMessage.parseApplyMessage(mContent);
		Bundle mBundle = new Bundle();
		mBundle.putInt("messageType", 1);
		sentNotification("com.ho.in.mi.pull.push.notification", mBundle);
	}

	/**
	 * Sets the package so that only components in this app receive the broadcast; a null bundle
	 * sends the action alone.
	 */
	public static void sentNotification(String notifyType, Bundle bundle){
		Intent intentPush = new Intent();
		intentPush.setAction(notifyType);
		intentPush.setPackage(ApplicationData.getInstance().getPackageName());
		if(bundle != null){
			intentPush.putExtras(bundle);
		}
		ApplicationData.getInstance().sendBroadcast(intentPush);
	}
}
