/*
 * Holds the signed-in user's session in a lazily created singleton with a login flag and QQ and
 * Sina expiry flags, next to static fields such as the user id, the cached UserInfo, voice
 * download state and UI flags. getUserInfo fills the cached user from the local UserInfoDao when
 * an id is set, and ends the process if it still has no user. initMessageInfo starts a background
 * thread that prunes local tables, fetches message, friend and chat lists from the server, deletes
 * old image and voice files and trims chat history. Meanwhile, on the caller's thread,
 * reportLocation sends the device position. sentNotification broadcasts a typed intent through the
 * application context.
 */
package com.pellerex.homi.common.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.LocationListener;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.db.ApplyForMoodInfoDao;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.CommentReplyMessageInfoDao;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.db.FriendInfoDao;
import com.pellerex.homi.common.db.MacthMoodInfoDao;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.common.db.NewTopicInfoDao;
import com.pellerex.homi.common.db.ReportFeedBackInfoDao;
import com.pellerex.homi.common.db.SystemMessageInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.db.TopicAuditInfoDao;
import com.pellerex.homi.common.db.TopicViewInfoDao;
import com.pellerex.homi.common.db.UserInfoDao;
import com.pellerex.homi.common.http.RequestBeanChat;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CurrentUserInfo {
	private static CurrentUserInfo instance;
	private boolean isLogin = false;
	/**
	 * Zero means no id is known, and getUserInfo then skips the local lookup.
	 */
	public static int currentUserId;
	public static UserInfo userInfo;
	public static ArrayList<String> voicePathList = new ArrayList<String>();
	public static Map<String, Boolean> voiceIsDownLoad = new LinkedHashMap<String, Boolean>();
	public static boolean isDownLoadApp = false;
	// 不在会话页时收到的消息数（主界面标签角标）
	public static int chat_msg_count = 0;
	/** 是否是正在登陆 */
	public static boolean isLoadingIn = false;
	/**从申请好友申请上拉进入上拉显示加微信等信息*/
	public static boolean MoodFlag = false;
	/**判断从最近联系人点击进入修個人修改资料*/
	public static boolean ModifyFlag = false;
	/**判断是否点了添加话题*/
    public static boolean addTopic=false;
	/** 用以判断是否是QQ登录过期
	 * 
	 */
    private boolean bQQIsExpired = false;
    private boolean bSinaIsExpired = false;

	private CurrentUserInfo() {
	}

	public static CurrentUserInfo getInstance() {
		if (instance == null) {
			instance = new CurrentUserInfo();
		}
		return instance;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public UserInfo getUserInfo() {
		if (currentUserId != 0)// 如果当前用户Id不为0 则从本地查询一次
		{
			try {
				// The lookup also runs when a cached user has an empty nickname. Example:
				// currentUserId 42 with an empty nickname calls find(42); a null result keeps the
				// old object.
				if (userInfo == null || TextUtils.isEmpty(userInfo.getNickName())) {
					UserInfoDao userInfoDb = UserInfoDao.getInstance();
					UserInfo found = userInfoDb.find(currentUserId);
					if (found != null) {
						userInfo = found;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (userInfo == null) {
			// 如果用户信息为空 则结束进程
			setLogin(false);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		return userInfo;
	}

	public boolean isQQExpired() {
		return bQQIsExpired;
	}

	public void setQQExpired(boolean bIsExpired) {
		this.bQQIsExpired = bIsExpired;

	}
	public void setSinaExpired(boolean bIsExpired) {
		this.bSinaIsExpired = bIsExpired;
	}

	public boolean isSinaExpired() {
		return bSinaIsExpired;
	}
	
	
	public static void initMessageInfo(final Context mContext) {
		try {
			// The surrounding try covers only starting this thread and reportLocation; exceptions
			// thrown inside run are not caught there.
			new Thread() {

				@Override
				public void run() {
					
					MacthMoodInfoDao matchMoodDatabase = MacthMoodInfoDao.getInstance();
					MessageCenterInfoDao messageCenterDatabase = MessageCenterInfoDao.getInstance();
					ApplyForMoodInfoDao applyForMoodDatabase = ApplyForMoodInfoDao.getInstance();
					CommentReplyMessageInfoDao commentReplyDatabase = CommentReplyMessageInfoDao.getInstance();
					FriendInfoDao friendDatabase = FriendInfoDao.getInstance();
					NewTopicInfoDao newTopicDatabase = NewTopicInfoDao.getInstance();
					ReportFeedBackInfoDao feedbackDatabase = ReportFeedBackInfoDao.getInstance();
					SystemMessageInfoDao systemDatabase = SystemMessageInfoDao.getInstance();
					TopicAuditInfoDao topicAuditDatabase = TopicAuditInfoDao.getInstance();
					TopicViewInfoDao topicViewDatabase = TopicViewInfoDao.getInstance();
					TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
					// Expired talk records are removed before new messages are fetched.
					talkInfoDatabase.deleteOverdueTalkInfo();
					
					/** 缓存消息删除***/
					CommonInfoDao commonInfoDatabase = CommonInfoDao.getInstance();
					// All cached common info is wiped on every call.
					commonInfoDatabase.delelteAll();
					/** 聊天消息删除***/
					ChatFriendInfoDao chatFriendDatabase = ChatFriendInfoDao.getInstance();
					chatFriendDatabase.deleteOverdueTalkInfo();
					RequestBeanUser.getMessageList(mContext,false,null);
					// friends first: a kept message is filed under a friend or a stranger by the local friend list
					RequestBeanChat.doGetFriendList(false, null);
					RequestBeanChat.doGetChatMessageList(mContext,false, null);
					

					/**************************** 清理过期的图片和语音文件 *******************************/
					UtilRes.deleteOverdueFile(ConstantsApp.SDCARD_ROOT_PATH + "/homi/image/", 30, false);
					UtilRes.deleteOverdueFile(ConstantsApp.SDCARD_ROOT_PATH + "/homi/voice/",30, false);
	 
					/** 每次登录的时候将聊天记录进行收缩(保留当前好友的100条信息，其余的全部删除) */
					ChatFriendInfoDao.getInstance().deleteReCord(getInstance().getUserInfo().getUserId(),100);
				}

			}.start();
			// Runs right after the worker thread starts, so the location report does not wait for
			// the cleanup.
			reportLocation(mContext);
		} catch (Exception e) {
			Log.d("TAG", "离线拉取消息的时候出错 =" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param notifyType 接收广播的类型
	 * @param bundle    数据
	 */
	public static void sentNotification(String notifyType, Bundle bundle) {
		// Receivers registered for this action get the bundle's extras; a null bundle sends the
		// bare action.
		Intent intentPush = new Intent();
		intentPush.setAction(notifyType);
		
		if (bundle != null) {
			intentPush.putExtras(bundle);
		}

		// Sent through the application singleton, so callers need no Context of their own.
		ApplicationData.getInstance().sendBroadcast(intentPush);
	}
	/**
	 * Uses the last fix LocationManager holds if there is one; otherwise it registers a one-shot
	 * listener and starts the location cycle.
	 */
	private static void reportLocation( Context context){
		Location location = LocationManager.getInstance().getLocation() ;
		if(location != null){
			// All three callbacks are empty, so the result of the post is not acted on.
			RequestBeanUser.doPostLocation(location.getLongitude(),
					location.getLatitude(), true, new ResponseCallBack()
					{
						// 成功
						@Override
						public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra)
						{
						}

						// 失败
						@Override
						public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra)
						{
						}
						
						// 取消
						@Override
						public void onCanceled(int nTaskId)
						{
						}
					});
			Log.d("reportLocation", "direct");
		}else{
			Log.d("reportLocation", "need fetch");
			LocationManager.getInstance().addLocationListener(new LocationListener() {
					
					@Override
					public void onLocationChanged(Location location) {
						Log.d("MapManager", "onLocationChanged");
						// The listener removes itself on its first call, so it posts at most once.
						// LocationManager dispatches over a copy of its list, which allows this
						// removal during the callback.
						LocationManager.getInstance().removeLocationListener(this);
						if (location != null) {
							RequestBeanUser.doPostLocation(location.getLongitude(),
									location.getLatitude(), true, new ResponseCallBack()
									{
										// 成功
										@Override
										public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra)
										{
										}
										
										// 失败
										@Override
										public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra)
										{
										}
										
										// 取消
										@Override
										public void onCanceled(int nTaskId)
										{
										}
									});
						}
					}
			});
			// Does nothing while the map screen is open; in that case the running SDK delivers
			// fixes to the listener directly.
			LocationManager.getInstance().startLocation() ;
		}
		
	}
}
