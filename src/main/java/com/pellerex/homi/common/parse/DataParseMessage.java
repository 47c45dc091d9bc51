/*
 * Parses server JSON into local records and user-facing signals. getPassWordResult turns a
 * verification-code response into one of three recognized code strings. getChatMessageList turns a
 * batch of offline chat entries into TalkInfo and ChatFriendInfo rows, starts voice downloads,
 * raises one notification and broadcast, and sends the received ids back over the socket on a new
 * thread. getMessageList routes each offline notice by its type to a per-type table plus a
 * MessageCenterInfo row, asks the server to delete each notice, and notifies once after the loop.
 * Both list methods read the current user's id from CurrentUserInfo for each entry they store.
 */
package com.pellerex.homi.common.parse;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ApplyForMoodInfoDao;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.CommentReplyMessageInfoDao;
import com.pellerex.homi.common.db.FriendInfoDao;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.common.db.MyselfMoodsCacheInfoDao;
import com.pellerex.homi.common.db.NewTopicInfoDao;
import com.pellerex.homi.common.db.ReportFeedBackInfoDao;
import com.pellerex.homi.common.db.ResponseMessageInfoDao;
import com.pellerex.homi.common.db.SystemMessageInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.db.TopicAuditInfoDao;
import com.pellerex.homi.common.db.TopicViewInfoDao;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.util.DownLoadVoice;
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
import com.pellerex.homi.model.other.ResponseMessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static and the class keeps no fields, so every call works only through the DAO
 * singletons, CurrentUserInfo, ApplicationData and the passed Context.
 */
public class DataParseMessage {

	// /////////////////////////////////注册获取验证码 忘记密码 ///////////////////
	public static String getPassWordResult(String strJson) {
		try {
			// The result is the code as a string for the three recognized values, and an empty
			// string for any other code, a missing code, or text that is not valid JSON. For
			// example {"code":400008} yields "400008", while {"code":500} yields "". optInt also
			// converts a code sent as a numeric string such as "200001".
			JSONObject jsonObject = new JSONObject(strJson);
			Log.d("TAG", "jsonObject.optString(code)  ="
					+ jsonObject.optString("code"));
			if (jsonObject.optString("code") != null) {
				if (200001 == jsonObject.optInt("code")) {
					return "200001";// 电话号码格式正确，并且发送验证码成功
				} else if (400008 == jsonObject.optInt("code")) {
					return "400008";// 该电话号码已被注册
				} else if (401007 == jsonObject.optInt("code")) {
					return "401007";// 该电话号码未被注册
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached for every unrecognized code and after a JSONException, so callers must treat the
		// empty string as the failure case.
		return "";
	}

	// ///////////////////////// 好友聊天相关 //////////////////

	/* 离线聊天记录 */
	public static void getChatMessageList(String json, Context context) {
		UtilComm.log("拉取离线消息的  =" + json);
		try {
			// 已拉取的消息Id
			final ArrayList<String> megIdKList = new ArrayList<String>();

			// The ids gathered in megIdKList during the loop are read only by the acknowledgement
			// thread started after the loop, so that thread always sees the complete list for this
			// batch.
			ChatFriendInfoDao chatFriendInfoDatabase = ChatFriendInfoDao
					.getInstance();
			TalkInfoDao mTalkInfoDatabase = TalkInfoDao.getInstance();

			// A single DownLoadVoice is shared by the whole batch and is used only for entries
			// whose category is 5.
			DownLoadVoice downLoadVoice = new DownLoadVoice(context);

			// Any exception, such as a malformed array, an element that is not an object, or a
			// failing DAO call, ends the whole batch in the outer catch. Entries saved before it
			// stay saved, but no notification, broadcast or acknowledgement is sent.
			final JSONArray fromJSONArray = new JSONArray(json);
			for (int fromCount = 0; fromCount < fromJSONArray.length(); fromCount++) {
				JSONObject entity = (JSONObject) fromJSONArray.opt(fromCount);
				// 创建聊天数据
				final TalkInfo mTalkInfo = new TalkInfo();
				// 创建聊天好友
				final ChatFriendInfo mChatFriendInfo = new ChatFriendInfo();
				mTalkInfo.setMode("2");// 对方消息为2
				// Each TalkInfo is owned by the current user, whose id is read again from
				// CurrentUserInfo for every entry.
				mTalkInfo.setMySelfId(CurrentUserInfo.getInstance()
						.getUserInfo().getUserId());
				// 服务端返回消息Id
				if (entity.optString("id") != null) {
					// The server id has two uses: it goes into megIdKList for the acknowledgement
					// after the loop, and it becomes the chat id of the stored message.
					megIdKList.add(entity.optString("id"));
					mTalkInfo.setChatId(entity.optString("id"));
				}
				if (entity.optString("createAt") != null) {
					// One createAt value, formatted by UtilComm.formatDate with a millisecond
					// pattern, sets both the message time and the friend row's last-login time.
					// The friend row therefore carries the time of this message.
					mTalkInfo.setChatTime(UtilComm.formatDate(
							entity.optString("createAt"),
							"yyyy-MM-dd HH:mm:ss:SSS"));
					mChatFriendInfo.setLastLoginTime(UtilComm.formatDate(
							entity.optString("createAt"),
							"yyyy-MM-dd HH:mm:ss:SSS"));
				}
				// 取出content
				if (entity.optString("message") != null) {
					mTalkInfo.setContent(entity.optString("message"));
				}
				// 取出hint
				if (entity.opt("hint") != null) {
					// getString cannot throw here because opt has just shown the key is present.
					// The server's hint text gets a fixed suffix appended.
					mTalkInfo.setHint(entity.getString("hint")
							+ " 当前版本不支持该类型");
				}
				// 取出counter
				if (entity.optString("counter") != null) {
					mTalkInfo.setCounter(entity.optString("counter"));
				}
				// sender
				if (entity.optString("sender") != null) {
					// sender serves as the other party's id on the message and as the id of the
					// chat friend row, which links the two records.
					mTalkInfo.setYourSelfId(entity.optInt("sender"));
					mChatFriendInfo.setId(entity.optInt("sender"));
				}
				// 存入默认值0
				mTalkInfo.setIsRead("0");
				// 取出nickName
				if (entity.optString("nickName") != null) {
					mChatFriendInfo.setNickName(entity.optString("nickName"));
				}
				// 取出avatar
				if (entity.optString("avatar") != null) {
					mChatFriendInfo.setIconUrl(entity.optString("avatar"));
				}
				// 取出mood
				if (entity.optString("mood") != null) {
					mChatFriendInfo.setMoodID(entity.optString("mood"));
				}
				// 取出longitude
				if (entity.optString("longitude") != null) {
					mChatFriendInfo.setLastLoginLon(entity
							.optString("longitude"));
				}
				// 取出latitude
				if (entity.optString("latitude") != null) {
					mChatFriendInfo.setLastLoginLat(entity
							.optString("latitude"));
				}
				// 取出gender
				if (entity.optString("gender") != null) {
					mChatFriendInfo.setGender(entity.optInt("gender"));
				}
				// 取出category
				switch (entity.optInt("category")) {
				case 1:// 文字、位置或图片
					// Content starting with "[location]:" gives type "2" and other non-empty text
					// gives "1". Empty content is taken as an image: the small and large image
					// URLs are stored and the type is "3".
					if (!"".equals(mTalkInfo.getContent())) {
						if (mTalkInfo.getContent().startsWith("[location]:")) {
							mTalkInfo.setType("2");
						} else {
							mTalkInfo.setType("1");
						}
					} else {
						if (entity.optString("smallImage") != null) {
							mTalkInfo.setSmallImage(entity
									.optString("smallImage"));
						}
						if (entity.optString("largeImage") != null) {
							mTalkInfo.setLargeImage(entity
									.optString("largeImage"));
						}
						mTalkInfo.setType("3");
					}
					break;
				case 5:// 语音
					// For voice entries the length field is read with optInt, so a missing or
					// non-numeric length stores 0.
					mTalkInfo.setType("4");
					if (entity.optString("length") != null) {
						mTalkInfo.setLength(entity.optInt("length"));
					}
					// 异步下载语音
					downLoadVoice.downLoadIng(mTalkInfo.getContent(), null);
					break;
				case 6:
					mTalkInfo.setType("5");
					break;
				default:
					mTalkInfo.setType("0");
					break;
				}
				// 查看本地是否存在该好友
				GoodFriendInfo goodFriendInfo = new GoodFriendInfo();
				// Friend status is looked up by the pair of sender id and current user id. The
				// result of GoodFriendInfoDao.check becomes the friend flag on the chat friend
				// row.
				goodFriendInfo.setFriendId(mTalkInfo.getYourSelfId());
				goodFriendInfo.setUserId(CurrentUserInfo.getInstance()
						.getUserInfo().getUserId());
				boolean isFriend = GoodFriendInfoDao.getInstance().check(
						goodFriendInfo);
				if (isFriend) {
					mChatFriendInfo.setFriend(true);
				} else {
					mChatFriendInfo.setFriend(false);
				}
				// 设置ownerId
				mChatFriendInfo.setUserId(CurrentUserInfo.getInstance()
						.getUserInfo().getUserId());
				// 保存到数据库
				mTalkInfoDatabase.save(mTalkInfo);
				// Both rows are saved for every entry. A sender who appears several times in one
				// batch has its ChatFriendInfo saved once per entry, and the values from its last
				// entry are saved last.
				chatFriendInfoDatabase.save(mChatFriendInfo);
			}

			// The notification and broadcast happen once per non-empty batch, not once per entry.
			// An empty array skips them and sends no acknowledgement.
			if (fromJSONArray != null && fromJSONArray.length() > 0) {
				UtilComm.showNotification(context, 0);
				// This action string is the same one getMessageList broadcasts, so receivers get
				// the same Intent for either kind of batch.
				Intent chatIntent = new Intent("com.ho.in.mi.push.notification");
				context.sendBroadcast(chatIntent);

				// 告诉服务器消息已到达
				new Thread() {
					@Override
					public void run() {
						// The acknowledgement runs on its own thread, so the socket request does
						// not block the caller. It sends a map holding a category value and the
						// collected ids, converted by UtilComm.createJSONObject and sent with
						// request code 15.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("category", (short) 2);
						// The list becomes a JSON array of strings. With ids "a" and "b"
						// collected, the map carries ids ["a","b"].
						JSONArray jsonArray = new JSONArray(megIdKList);
						map.put("ids", jsonArray);
						SocketRequestBean.doSocketRequest(context,
								UtilComm.createJSONObject(map), (short) 15);
					}

				}.start();
			}

		} catch (Exception e) {
			// Failures of any kind are only printed here. The caller gets no signal that the batch
			// was partly or wholly lost.
			e.printStackTrace();
		}
	}

	// 离线信息列表
	public static void getMessageList(String json, Context context) {
		try {
			// The flag becomes true as soon as one entry of a known type is handled. A single
			// notification and broadcast are then raised after the loop, however many entries
			// there were.
			boolean showNotification = false;
			JSONArray jsonArray = new JSONArray(json);
			// The length is read once. Each entry is routed by its type field, and an entry with
			// no type gets optInt's 0, which falls to the final else branch.
			for (int ii = 0, count = jsonArray.length(); ii < count; ii++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(ii);
				int type = jsonObject.optInt("type");
				if (type == 13) {// 评论/回复自己心情的留言
					// Each handled type follows the same order: fill a type-specific record, tag
					// it with the current user, save it, save a MessageCenterInfo row that shares
					// its notifyId, createAt and type value, and then ask the server to delete the
					// notice by notifyId.
					showNotification = true;
					// 制作对象插入表格
					CommentReplyMessageInfo info = new CommentReplyMessageInfo();
					if (jsonObject.opt("createAt") != null) {
						info.setCreateAt(jsonObject.optLong("createAt"));
					}
					if (jsonObject.opt("notifyId") != null) {
						info.setNotifyId(jsonObject.optString("notifyId"));
					}
					// The content field carries a JSON string that is parsed a second time. An
					// empty string is skipped here, so it never reaches the JSONObject constructor
					// and the record keeps only its outer fields.
					if (jsonObject.opt("content") != null
							&& !TextUtils.isEmpty(jsonObject.optString("content"))) {
						JSONObject contentJson = new JSONObject(
								jsonObject.optString("content"));
						// isEventIdNull lets targetId stand in for eventId. With content
						// {"targetId":42} and no eventId the record gets eventId 42, while
						// {"eventId":7,"targetId":42} keeps 7.
						boolean isEventIdNull = false;
						if (contentJson.opt("eventId") != null) {
							info.setEventId(contentJson.optLong("eventId"));
						} else {
							isEventIdNull = true;
						}
						if (contentJson.opt("content") != null) {
							// These getString and getInt calls follow an opt check, so they throw
							// only when a value cannot be converted, such as a non-numeric
							// reviewer. That JSONException ends the whole loop.
							info.setContent(contentJson.getString("content"));
						}
						if (contentJson.opt("reviewer") != null) {
							info.setReviewer(contentJson.getInt("reviewer"));
						}
						if (contentJson.opt("category") != null) {
							info.setCategory(contentJson.getInt("category"));
						}
						if (contentJson.opt("targetId") != null
								&& isEventIdNull) {
							info.setEventId(contentJson.optLong("targetId"));
						}
						if (contentJson.opt("reviewerNickName") != null) {
							info.setReviewerNickName(contentJson
									.getString("reviewerNickName"));
						}
						if (contentJson.opt("reviewerAvatar") != null) {
							info.setReviewerAvatar(contentJson
									.getString("reviewerAvatar"));
						}
						if (contentJson.opt("reviewerMood") != null) {
							info.setReviewerMood(contentJson
									.getInt("reviewerMood"));
						}
						if (contentJson.opt("reviewerMoodUpdateAt") != null) {
							info.setReviewerMoodUpdateAt(contentJson
									.getString("reviewerMoodUpdateAt"));
						}
					}
					info.setOwnUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					CommentReplyMessageInfoDao.getInstance().save(info);
					// 制作通知
					MessageCenterInfo centerInfo = new MessageCenterInfo();
					// The message-center row copies createAt and uses the notifyId as its own id.
					// It starts unread, not dealt with and not deleted.
					centerInfo.setCreateAt(info.getCreateAt());
					centerInfo.setId(info.getNotifyId());
					centerInfo.setIsRead(0);
					centerInfo.setIsDeal(0);
					centerInfo.setIsDelete(0);
					centerInfo.setType(13);
					centerInfo.setUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					centerInfo.setUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					// The server delete request is issued only after both local saves. A
					// JSONException earlier in the entry skips the saves and the delete alike.
					MessageCenterInfoDao.getInstance().save(centerInfo);
					// 从服务端抹除该记录
					RequestBeanUser.deleteMessage(info.getNotifyId(), true,
							null);

				} else if (type == 14) {// 评论/回复某人心情的留言
					// Same steps as type 13, except that referId is also read, reviewer is read
					// with optInt instead of getInt, and the message-center row gets type 14.
					showNotification = true;
					// 制作对象插入表格
					CommentReplyMessageInfo info = new CommentReplyMessageInfo();
					if (jsonObject.opt("createAt") != null) {
						info.setCreateAt(jsonObject.optLong("createAt"));
					}
					if (jsonObject.opt("notifyId") != null) {
						info.setNotifyId(jsonObject.optString("notifyId"));
					}
					if (jsonObject.opt("content") != null
							&& !TextUtils.isEmpty(jsonObject.optString("content"))) {
						JSONObject contentJson = new JSONObject(
								jsonObject.optString("content"));
						boolean isEventIdNull = false;
						if (contentJson.opt("eventId") != null) {
							info.setEventId(contentJson.optLong("eventId"));
						} else {
							isEventIdNull = true;
						}
						if (contentJson.opt("content") != null) {
							info.setContent(contentJson.getString("content"));
						}
						if (contentJson.opt("category") != null) {
							info.setCategory(contentJson.getInt("category"));
						}
						if (contentJson.opt("targetId") != null
								&& isEventIdNull) {
							info.setEventId(contentJson.optLong("targetId"));
						}
						if (contentJson.opt("reviewer") != null) {
							info.setReviewer(contentJson.optInt("reviewer"));
						}
						if (contentJson.opt("referId") != null) {
							info.setReferId(contentJson.optInt("referId"));
						}
						if (contentJson.opt("reviewerNickName") != null) {
							info.setReviewerNickName(contentJson
									.getString("reviewerNickName"));
						}
						if (contentJson.opt("reviewerAvatar") != null) {
							info.setReviewerAvatar(contentJson
									.getString("reviewerAvatar"));
						}
						if (contentJson.opt("reviewerMood") != null) {
							info.setReviewerMood(contentJson
									.getInt("reviewerMood"));
						}
						if (contentJson.opt("reviewerMoodUpdateAt") != null) {
							info.setReviewerMoodUpdateAt(contentJson
									.getString("reviewerMoodUpdateAt"));
						}
					}
					info.setOwnUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					CommentReplyMessageInfoDao.getInstance().save(info);
					// 制作通知
					MessageCenterInfo centerInfo = new MessageCenterInfo();
					centerInfo.setCreateAt(info.getCreateAt());
					centerInfo.setId(info.getNotifyId());
					centerInfo.setIsRead(0);
					centerInfo.setIsDeal(0);
					centerInfo.setIsDelete(0);
					centerInfo.setType(14);
					centerInfo.setUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					MessageCenterInfoDao.getInstance().save(centerInfo);
					// 抹除
					RequestBeanUser.deleteMessage(info.getNotifyId(), true,
							null);
				} else if (type == 3) { // 系统消息
					showNotification = true;
					// 制作对象插入表格
					NewSystemMessageInfo info = new NewSystemMessageInfo();
					if (jsonObject.opt("notifyId") != null) {
						info.setNotifyId(jsonObject.getString("notifyId"));
					}
					if (jsonObject.opt("createAt") != null) {
						// getLong, unlike the optLong used in most branches, throws for a
						// non-numeric createAt, which ends the loop at this entry.
						info.setCreateAt(jsonObject.getLong("createAt"));
					}
					if (jsonObject.opt("content") != null) {
						// Unlike types 13 and 14, content is not checked for emptiness here. An
						// empty or non-JSON content string throws a JSONException that stops all
						// later entries and suppresses the final notification.
						JSONObject contentJson = new JSONObject(
								jsonObject.optString("content"));
						if (contentJson.opt("content") != null) {
							info.setContent(contentJson.getString("content"));
						}
						if (contentJson.opt("id") != null) {
							info.setId(contentJson.getInt("id"));
						}
						if (contentJson.opt("title") != null) {
							info.setTitle(contentJson.getString("title"));
						}
						if (contentJson.opt("link") != null) {
							info.setLink(contentJson.getString("link"));
						}
						if (contentJson.opt("linkName") != null) {
							info.setLinkName(contentJson.getString("linkName"));
						}
					}
					info.setOwnUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					SystemMessageInfoDao.getInstance().save(info);
					// 制作通知
					MessageCenterInfo centerInfo = new MessageCenterInfo();
					centerInfo.setCreateAt(info.getCreateAt());
					centerInfo.setId(info.getNotifyId());
					centerInfo.setIsRead(0);
					centerInfo.setIsDeal(0);
					centerInfo.setIsDelete(0);
					centerInfo.setType(3);
					centerInfo.setUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					MessageCenterInfoDao.getInstance().save(centerInfo);
					// 抹除
					RequestBeanUser.deleteMessage(info.getNotifyId(), true,
							null);
				} else if (type == 6) {// 举报给予相关反馈的时候
					// Report feedback keeps only content and category from the inner JSON. The
					// outer fields and the message-center row follow the common pattern.
					showNotification = true;
					// 制作对象插入表格
					ReportFeedbackMessageInfo info = new ReportFeedbackMessageInfo();
					if (jsonObject.opt("notifyId") != null) {
						info.setNotifyId(jsonObject.optString("notifyId"));
					}
					if (jsonObject.opt("createAt") != null) {
						info.setCreateAt(jsonObject.optLong("createAt"));
					}
					if (jsonObject.opt("content") != null) {
						JSONObject contentJson = new JSONObject(
								jsonObject.optString("content"));
						if (contentJson.opt("content") != null) {
							info.setContent(contentJson.optString("content"));
						}
						if (contentJson.opt("category") != null) {
							info.setCategory(contentJson.optInt("category"));
						}
					}
					info.setOwnUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					ReportFeedBackInfoDao.getInstance().save(info);
					// 制作通知
					MessageCenterInfo centerInfo = new MessageCenterInfo();
					centerInfo.setCreateAt(info.getCreateAt());
					centerInfo.setId(info.getNotifyId());
					centerInfo.setIsRead(0);
					centerInfo.setIsDeal(0);
					centerInfo.setIsDelete(0);
					centerInfo.setType(6);
					centerInfo.setUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					MessageCenterInfoDao.getInstance().save(centerInfo);
					// 抹除
					RequestBeanUser.deleteMessage(info.getNotifyId(), true,
							null);
				} else if (type == 10) {// 关注的好友发布新心情
					// A new-mood notice stores the friend's profile fields, mood and topic from
					// the inner JSON, all read with opt methods, so mistyped values fall back to
					// defaults instead of throwing.
					showNotification = true;
					// 制作对象插入表格
					NewTopicMessageInfo info = new NewTopicMessageInfo();
					if (jsonObject.opt("notifyId") != null) {
						info.setNotifyId(jsonObject.optString("notifyId"));
					}
					if (jsonObject.opt("createAt") != null) {
						info.setCreateAt(jsonObject.optLong("createAt"));
					}
					if (jsonObject.opt("content") != null) {
						JSONObject contentJson = new JSONObject(
								jsonObject.optString("content"));
						if (contentJson.opt("friendId") != null) {
							info.setFriendId(contentJson.optInt("friendId"));
						}
						if (contentJson.opt("friendNickName") != null) {
							info.setFriendNickName(contentJson
									.optString("friendNickName"));
						}
						if (contentJson.opt("friendAvatar") != null) {
							info.setFriendAvatar(contentJson
									.optString("friendAvatar"));
						}
						if (contentJson.opt("friendGender") != null) {
							info.setFriendGender(contentJson
									.optInt("friendGender"));
						}
						if (contentJson.opt("friendMood") != null) {
							info.setFriendMood(contentJson.optInt("friendMood"));
						}
						if (contentJson.opt("friendMoodUpdateAt") != null) {
							info.setFriendMoodUpdateAt(contentJson
									.optString("friendMoodUpdateAt"));
						}
						if (contentJson.opt("topicId") != null) {
							info.setTopicId(contentJson.optInt("topicId"));
						}
						if (contentJson.opt("topicTitle") != null) {
							info.setTopicTitle(contentJson
									.optString("topicTitle"));
						}
					}
					info.setOwnUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					NewTopicInfoDao.getInstance().save(info);
					// 制作通知
					MessageCenterInfo centerInfo = new MessageCenterInfo();
					centerInfo.setCreateAt(info.getCreateAt());
					centerInfo.setId(info.getNotifyId());
					centerInfo.setIsRead(0);
					centerInfo.setIsDeal(0);
					centerInfo.setIsDelete(0);
					centerInfo.setType(10);
					centerInfo.setUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					MessageCenterInfoDao.getInstance().save(centerInfo);
					// 抹除
					RequestBeanUser.deleteMessage(info.getNotifyId(), true,
							null);
				} else if (type == 5) {// 话题审核结果信息
					showNotification = true;
					// 制作对象插入表格
					TopicAuditMessageInfo info = new TopicAuditMessageInfo();
					if (jsonObject.opt("notifyId") != null) {
						info.setNotifyId(jsonObject.getString("notifyId"));
					}
					if (jsonObject.opt("createAt") != null) {
						info.setCreateAt(jsonObject.optLong("createAt"));
					}
					if (jsonObject.opt("content") != null) {
						JSONObject contentJson = new JSONObject(
								jsonObject.optString("content"));
						if (contentJson.opt("category") != null) {
							info.setCatetory(contentJson.getInt("category"));
						}
						if (contentJson.opt("topicTitle") != null) {
							info.setTopicTitle(contentJson
									.getString("topicTitle"));
						}
						if (contentJson.opt("topicId") != null) {
							info.setTopicId(contentJson.getLong("topicId"));
						}
						if (contentJson.opt("reason") != null) {
							info.setReason(contentJson.getString("reason"));
						}
						if (contentJson.opt("topicTag") != null) {
							info.setTopicTag(contentJson.optString("topicTag"));
						}
						if (contentJson.opt("topicOptions") != null) {
							info.setTopicOptions(contentJson
									.optString("topicOptions"));
						}
					}
					info.setOwnUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					TopicAuditInfoDao.getInstance().save(info);
					// 制作通知
					MessageCenterInfo centerInfo = new MessageCenterInfo();
					centerInfo.setCreateAt(info.getCreateAt());
					centerInfo.setId(info.getNotifyId());
					centerInfo.setIsRead(0);
					centerInfo.setIsDeal(0);
					centerInfo.setIsDelete(0);
					centerInfo.setType(5);
					centerInfo.setUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					MessageCenterInfoDao.getInstance().save(centerInfo);

					// 发送广播刷新心情Item
					Intent intent = new Intent("com.ho.in.mi.refresh_timeline");
					intent.putExtra("TOPIC_ID", info.getTopicId());
					// Category 1 is the only value reported as passed. Any other category is
					// broadcast as not passed and also removes that topic from the current user's
					// cached moods. For example, category 2 with topicId 9 deletes cache entry 9.
					if (info.getCatetory() == 1) {
						intent.putExtra("TOPIC_PASS", true);
					} else {
						intent.putExtra("TOPIC_PASS", false);
						// 清理本地心情缓存
						MyselfMoodsCacheInfoDao.getInstance().delete(
								CurrentUserInfo.getInstance().getUserInfo()
										.getUserId(), info.getTopicId());
					}
					// This broadcast goes through ApplicationData instead of the context argument.
					// It is sent before the server delete request for this notice.
					ApplicationData.getInstance().sendBroadcast(intent);
					// 抹除
					RequestBeanUser.deleteMessage(info.getNotifyId(), true,
							null);
				} else if (type == 11) {// 话题观点消息
					// Topic view notices read the author's fields with getString and getInt after
					// opt checks, so a present but mistyped value ends the loop.
					showNotification = true;
					// 制作对象插入表格
					TopicViewMessasgeInfo info = new TopicViewMessasgeInfo();
					if (jsonObject.opt("notifyId") != null) {
						info.setNotifyId(jsonObject.getString("notifyId"));
					}
					if (jsonObject.opt("createAt") != null) {
						info.setCreateAt(jsonObject.optLong("createAt"));
					}
					if (jsonObject.opt("content") != null) {
						JSONObject contentJson = new JSONObject(
								jsonObject.optString("content"));
						if (contentJson.opt("authorNickName") != null) {
							info.setAuthorNickName(contentJson
									.getString("authorNickName"));
						}
						if (contentJson.opt("authorAvatar") != null) {
							info.setAuthorAvatar(contentJson
									.getString("authorAvatar"));
						}
						if (contentJson.opt("authorGender") != null) {
							info.setAuthorGender(contentJson
									.getInt("authorGender"));
						}
						if (contentJson.opt("authorMood") != null) {
							info.setAuthorMood(contentJson.getInt("authorMood"));
						}
						if (contentJson.opt("author") != null) {
							info.setAuthor(contentJson.getInt("author"));
						}
						if (contentJson.opt("authorMoodUpdateAt") != null) {
							info.setAuthorMoodUpdateAt(contentJson
									.getString("authorMoodUpdateAt"));
						}
						if (contentJson.opt("topicId") != null) {
							info.setTopicId(contentJson.getInt("topicId"));
						}
						if (contentJson.opt("opinion") != null) {
							info.setOpinion(contentJson.getString("opinion"));
						}
					}
					info.setOwnUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					TopicViewInfoDao.getInstance().save(info);
					// 制作通知
					MessageCenterInfo centerInfo = new MessageCenterInfo();
					centerInfo.setCreateAt(info.getCreateAt());
					centerInfo.setId(info.getNotifyId());
					centerInfo.setIsRead(0);
					centerInfo.setIsDeal(0);
					centerInfo.setIsDelete(0);
					centerInfo.setType(11);
					centerInfo.setUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					MessageCenterInfoDao.getInstance().save(centerInfo);
					// 抹除
					RequestBeanUser.deleteMessage(info.getNotifyId(), true,
							null);
				} else if (type == 24) {// 心情相关的申请消息
					// An application notice stores both sides, applicant and master, along with
					// the mood it concerns. moodId, moodContent, category and applicant use the
					// throwing getters and the rest use opt getters.
					showNotification = true;
					// 制作对象插入表格
					ApplyForMoodInfo info = new ApplyForMoodInfo();
					if (jsonObject.opt("notifyId") != null) {
						info.setNotifyId(jsonObject.optString("notifyId"));
					}
					if (jsonObject.opt("createAt") != null) {
						info.setCreateAt(jsonObject.optLong("createAt"));
					}
					if (jsonObject.opt("content") != null) {
						// JSONObject stands for content
						JSONObject contentJson = new JSONObject(
								jsonObject.optString("content"));
						if (contentJson.opt("moodId") != null) {
							info.setMoodId(contentJson.getLong("moodId"));
						}
						if (contentJson.opt("moodContent") != null) {
							info.setMoodContent(contentJson
									.getString("moodContent"));
						}
						if (contentJson.opt("category") != null) {
							info.setCategory(contentJson.getInt("category"));
						}
						if (contentJson.opt("applicant") != null) {
							info.setApplicant(contentJson.getInt("applicant"));
						}
						if (contentJson.opt("applicantNickName") != null) {
							info.setApplicantNickName(contentJson
									.optString("applicantNickName"));
						}
						if (contentJson.opt("applicantAvatar") != null) {
							info.setApplicantAvatar(contentJson
									.optString("applicantAvatar"));
						}
						if (contentJson.opt("applicantGender") != null) {
							info.setApplicantGender(contentJson
									.optInt("applicantGender"));
						}
						if (contentJson.opt("applicantMood") != null) {
							info.setApplicantMood(contentJson
									.optInt("applicantMood"));
						}
						if (contentJson.opt("applicantMoodUpdateAt") != null) {
							info.setApplicantMoodUpdateAt(contentJson
									.optString("applicantMoodUpdateAt"));
						}
						if (contentJson.opt("master") != null) {
							info.setMaster(contentJson.optInt("master"));
						}
						if (contentJson.opt("masterAvatar") != null) {
							info.setMasterAvatar(contentJson
									.optString("masterAvatar"));
						}
						if (contentJson.opt("masterMood") != null) {
							info.setMasterMood(contentJson.optInt("masterMood"));
						}
						if (contentJson.opt("masterMoodUpdateAt") != null) {
							info.setMasterMoodUpdateAt(contentJson
									.optString("masterMoodUpdateAt"));
						}
						if (contentJson.opt("masterNickName") != null) {
							info.setMasterNickName(contentJson
									.optString("masterNickName"));
						}
					}
					info.setOwnUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					ApplyForMoodInfoDao.getInstance().save(info);
					// 制作通知
					MessageCenterInfo centerInfo = new MessageCenterInfo();
					centerInfo.setCreateAt(info.getCreateAt());
					centerInfo.setId(info.getNotifyId());
					centerInfo.setIsRead(0);
					centerInfo.setIsDeal(0);
					centerInfo.setIsDelete(0);
					centerInfo.setType(24);
					centerInfo.setUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					MessageCenterInfoDao.getInstance().save(centerInfo);
					// 抹除
					RequestBeanUser.deleteMessage(info.getNotifyId(), true,
							null);
				} else if (type == 22) {// 新的联系人信息
					showNotification = true;
					// 制作对象插入表格
					FriendMessageInfo info = new FriendMessageInfo();
					// Here content is parsed before notifyId and createAt, the reverse of the
					// other branches. Because the fields do not overlap, the stored values are the
					// same either way.
					if (jsonObject.opt("content") != null) {
						// JSONObject stands for content
						JSONObject contentJson = new JSONObject(
								jsonObject.optString("content"));
						if (contentJson.opt("category") != null) {
							info.setCategory(contentJson.optInt("category"));
						}
						if (contentJson.opt("userId") != null) {
							info.setUserId(contentJson.optInt("userId"));
						}
						if (contentJson.opt("nickName") != null) {
							info.setNickName(contentJson.optString("nickName"));
						}
						if (contentJson.opt("mood") != null) {
							info.setMood(contentJson.optInt("mood"));
						}
						if (contentJson.opt("moodUpdateAt") != null) {
							info.setMoodUpdateAt(contentJson
									.optLong("moodUpdateAt"));
						}
						if (contentJson.opt("province") != null) {
							info.setProvince(contentJson.optString("province"));
						}
						if (contentJson.opt("city") != null) {
							info.setCity(contentJson.optString("city"));
						}
						if (contentJson.opt("gender") != null) {
							info.setGender(contentJson.optInt("gender"));
						}
						if (contentJson.opt("avatar") != null) {
							info.setAvatar(contentJson.optString("avatar"));
						}
					}
					if (jsonObject.opt("notifyId") != null) {
						info.setNotifyId(jsonObject.optString("notifyId"));
					}
					if (jsonObject.opt("createAt") != null) {
						info.setCreateAt(jsonObject.optLong("createAt"));
					}
					info.setOwnUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					FriendInfoDao.getInstance().save(info);
					// 制作通知
					MessageCenterInfo centerInfo = new MessageCenterInfo();
					centerInfo.setCreateAt(info.getCreateAt());
					centerInfo.setId(info.getNotifyId());
					centerInfo.setIsRead(0);
					centerInfo.setIsDeal(0);
					centerInfo.setIsDelete(0);
					centerInfo.setType(22);
					centerInfo.setUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					MessageCenterInfoDao.getInstance().save(centerInfo);

					// 如果类别为新增联系人,则直接发广播过去修改数据
					if (info.getCategory() == 2) {
						GoodFriendInfo goodFriendInfo = new GoodFriendInfo();
						goodFriendInfo.setMoodContent("");
						goodFriendInfo.setChatMood(info.getMood());
						goodFriendInfo.setFriendId(info.getUserId());
						goodFriendInfo.setGender(info.getGender());
						goodFriendInfo.setIconUrl(info.getAvatar());
						goodFriendInfo.setIsShield(0);
						goodFriendInfo.setLastChatTime(info.getMoodUpdateAt());
						goodFriendInfo.setLatestMood(info.getMood());
						goodFriendInfo.setLatestMoodTime(info
								.getMoodUpdateAt());
						goodFriendInfo.setNickName(info.getNickName());
						goodFriendInfo.setUserId(CurrentUserInfo.getInstance()
								.getUserInfo().getUserId());
						GoodFriendInfoDao.getInstance().save(goodFriendInfo);

						Intent broadIntent = new Intent(
								"com.ho.in.mi.add_friend_agreed");
						// The two ApplicationData fields are set before the broadcast, so a
						// receiver handling add_friend_agreed can already read hasNewFriend and
						// newFriendId.
						ApplicationData.getInstance().hasNewFriend = true;
						ApplicationData.getInstance().newFriendId = goodFriendInfo
								.getFriendId();
						ApplicationData.getInstance().sendBroadcast(broadIntent);
					}
					// 抹除
					RequestBeanUser.deleteMessage(info.getNotifyId(), true,
							null);
				} else if (type == 26) {// 对应response类型消息处理
					showNotification = true;
					// 制作对象插入表格
					ResponseMessageInfo info = new ResponseMessageInfo();
					if (jsonObject.opt("notifyId") != null) {
						info.setNotifyId(jsonObject.optString("notifyId"));
					}
					if (jsonObject.opt("createAt") != null) {
						info.setCreateAt(jsonObject.optLong("createAt"));
					}
					if (jsonObject.opt("content") != null) {
						JSONObject contentJson = new JSONObject(
								jsonObject.optString("content"));
						// isNull is used here instead of opt, so keys that are present with a JSON
						// null are skipped too.
						if (!contentJson.isNull("createAt")) {
							// Inner values override outer ones. An outer createAt of 100 with an
							// inner createAt of 200 stores 200. The same holds for the inner
							// notifyId, which then becomes the message-center id and the id sent
							// for deletion.
							info.setCreateAt(contentJson.optLong("createAt"));
						}
						if (!contentJson.isNull("eventId")) {
							info.setEventId(contentJson.optLong("eventId"));
						}
						if (!contentJson.isNull("nickName")) {
							info.setNickName(contentJson.optString("nickName"));
						}
						if (!contentJson.isNull("userId")) {
							info.setUserId(contentJson.optInt("userId"));
						}
						if (!contentJson.isNull("eventType")) {
							info.setEventType(contentJson.optInt("eventType"));
						}
						if (!contentJson.isNull("avatar")) {
							info.setAvatar(contentJson.optString("avatar"));
						}
						if (!contentJson.isNull("notifyId")) {
							info.setNotifyId(contentJson.optString("notifyId"));
						}
						if (!contentJson.isNull("photoLarge")) {
							info.setPhotoLarge(contentJson
									.optString("photoLarge"));
						}
						if (!contentJson.isNull("photoSmall")) {
							info.setPhotoSmall(contentJson
									.optString("photoSmall"));
						}
						if (!contentJson.isNull("moodType")) {
							info.setMoodType(contentJson.optInt("moodType"));
						}
						if (!contentJson.isNull("moodContent")) {
							info.setMoodContent(contentJson
									.optString("moodContent"));
						}
						if (!contentJson.isNull("opinionContent")) {
							info.setOpinionContent(contentJson
									.optString("opinionContent"));
						}
					}
					ResponseMessageInfoDao.getInstance().save(info);
					// 制作通知
					MessageCenterInfo centerInfo = new MessageCenterInfo();
					centerInfo.setCreateAt(info.getCreateAt());
					centerInfo.setId(info.getNotifyId());
					centerInfo.setIsRead(0);
					centerInfo.setIsDeal(0);
					centerInfo.setIsDelete(0);
					centerInfo.setType(26);
					centerInfo.setUserId(CurrentUserInfo.getInstance()
							.getUserInfo().getUserId());
					MessageCenterInfoDao.getInstance().save(centerInfo);
					// 抹除
					RequestBeanUser.deleteMessage(info.getNotifyId(), true,
							null);
				} else {
					// 类型不存在,先进行抹除
					if (jsonObject.opt("notifyId") != null) {
						// Notices of an unknown type are deleted from the server without being
						// stored and do not raise the notification. A missing notifyId skips even
						// the delete.
						RequestBeanUser.deleteMessage(jsonObject
								.optString("notifyId"), true, null);
					}
				}
			}
			if (showNotification) {
				// Notification argument 1 here and 0 for chat batches keep the two calls distinct.
				// Both methods then broadcast the same action.
				UtilComm.showNotification(context, 1);
				Intent chatIntent = new Intent("com.ho.in.mi.push.notification");
				context.sendBroadcast(chatIntent);
			}
		} catch (JSONException e) {
			// A JSONException ends the loop at the failing entry. Entries before it stay saved and
			// their delete requests are already issued, but no notification is raised. Other
			// exceptions are not caught and reach the caller.
			e.printStackTrace();
		}
	}
}
