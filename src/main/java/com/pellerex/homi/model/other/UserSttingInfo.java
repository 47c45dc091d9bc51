/*
 * Holds one user's notification and privacy settings, each kept as an int. Most are on/off
 * switches where the field comments give 1 for on and 0 for off, and two settings for nearby moods
 * use their own numbering. The defaults turn every push switch on and hide moods from strangers,
 * so a new instance already carries a full default setting set. Setters store any int unchanged,
 * so range rules live with the callers.
 */
package com.pellerex.homi.model.other;

import java.io.Serializable;

/**
 * If UserSettingInfo is not itself Serializable, its fields are not written, and it needs an
 * accessible no-argument constructor for an instance to be read back.
 */
public class UserSttingInfo extends UserSettingInfo implements Serializable {

	/**
	 * Fixed at 1L, so Java still reads older serialized copies after fields are added or removed,
	 * but not after a field's type changes.
	 */
	private static final long serialVersionUID = 1L;

	// 用户ID
	private int userId = 0;

	// 提示音开关：1表示开启，0表示关闭
	private int toneAlert = 1;

	// 震动开关：1表示开启，0表示关闭
	private int vibratingAlert = 1;

	// 聊天记录保留周期
	private int chatRecordLifeCycle = -1;

	// 通知推送开关：1表示开启，0表示关闭
	private int noticePush = 1;

	// 私信推送开关：1表示开启，0表示关闭
	private int sessionPush = 1;

	// 隐私通知推送
	private int privacyPush = 1;

	// 添加好友推送开关：1表示开启，0表示关闭
	private int addFriendPush = 1;

	// 好友发帖推送开关：1表示开启，0表示关闭
	private int friendPublihTopicPush = 1;

	// 被举报推送开关：1表示开启，0表示关闭
	private int reportPush = 1;

	// 评论回复推送开关：1表示开启，0表示关闭
	private int CommentPush = 1;

	// 好友可见心情开关：1表示开启，0表示关闭
	private int moodPrivacyForFriend = 1;

	// 陌生人可见心情开关：1表示开启，0表示关闭
	private int moodPrivacyForStrange = 0;

	// 发布的帖子被审核开关：1表示开启，0表示关闭
	private int topicAuditPush = 1;

	// 发布的帖子被查看开关：1表示开启，0表示关闭
	private int topicViewPush = 1;

	// 接收附近的心情开关：1表示开启，0表示关闭
	private int receiveNearbyMood = 1;

	// 过滤消息： 对附近心情进行过滤 0：不过滤。1：隐藏头像,2：只显示文字小于30个字，3：隐藏整个心情消息。
	private int receiverNearbyMoodFilter = 0;

	// 限制消息： 对附近心情进行限制 1：限制接收消息,2：取消限制
	private int receiveNearbyMoodLimit = 2;

	/**
	 * userId is an int that starts at 0, so an unset id reads as 0.
	 */
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getToneAlert() {
		return toneAlert;
	}

	/**
	 * Like every setter here, this accepts any int; nothing limits a switch to 0 or 1.
	 */
	public void setToneAlert(int toneAlert) {
		this.toneAlert = toneAlert;
	}

	public int getVibratingAlert() {
		return vibratingAlert;
	}

	public void setVibratingAlert(int vibratingAlert) {
		this.vibratingAlert = vibratingAlert;
	}

	/**
	 * Defaults to -1, unlike the switches. The class gives negative values no meaning of its own
	 * and only returns what was stored.
	 */
	public int getChatRecordLifeCycle() {
		return chatRecordLifeCycle;
	}

	public void setChatRecordLifeCycle(int chatRecordLifeCycle) {
		this.chatRecordLifeCycle = chatRecordLifeCycle;
	}

	public int getNoticePush() {
		return noticePush;
	}

	public void setNoticePush(int noticePush) {
		this.noticePush = noticePush;
	}

	public int getSessionPush() {
		return sessionPush;
	}

	public void setSessionPush(int sessionPush) {
		this.sessionPush = sessionPush;
	}

	public int getPrivacyPush() {
		return privacyPush;
	}

	public void setPrivacyPush(int privacyPush) {
		this.privacyPush = privacyPush;
	}

	public int getAddFriendPush() {
		return addFriendPush;
	}

	public void setAddFriendPush(int addFriendPush) {
		this.addFriendPush = addFriendPush;
	}

	public int getFriendPublihTopicPush() {
		return friendPublihTopicPush;
	}

	public void setFriendPublihTopicPush(int friendPublihTopicPush) {
		this.friendPublihTopicPush = friendPublihTopicPush;
	}

	public int getReportPush() {
		return reportPush;
	}

	public void setReportPush(int reportPush) {
		this.reportPush = reportPush;
	}

	/**
	 * Reads the field CommentPush, whose name starts with a capital letter.
	 */
	public int getCommentPush() {
		return CommentPush;
	}

	/**
	 * No this. is needed because the parameter commentPush differs in case from the field
	 * CommentPush.
	 */
	public void setCommentPush(int commentPush) {
		CommentPush = commentPush;
	}

	public int getMoodPrivacyForFriend() {
		return moodPrivacyForFriend;
	}

	public void setMoodPrivacyForFriend(int moodPrivacyForFriend) {
		this.moodPrivacyForFriend = moodPrivacyForFriend;
	}

	/**
	 * Defaults to 0, the only 1/0 switch in this class that starts off.
	 */
	public int getMoodPrivacyForStrange() {
		return moodPrivacyForStrange;
	}

	public void setMoodPrivacyForStrange(int moodPrivacyForStrange) {
		this.moodPrivacyForStrange = moodPrivacyForStrange;
	}

	public int getTopicAuditPush() {
		return topicAuditPush;
	}

	public void setTopicAuditPush(int topicAuditPush) {
		this.topicAuditPush = topicAuditPush;
	}

	public int getTopicViewPush() {
		return topicViewPush;
	}

	public void setTopicViewPush(int topicViewPush) {
		this.topicViewPush = topicViewPush;
	}

	public int getReceiveNearbyMood() {
		return receiveNearbyMood;
	}

	public void setReceiveNearbyMood(int receiveNearbyMood) {
		this.receiveNearbyMood = receiveNearbyMood;
	}

	/**
	 * The field comment lists 0 for no filtering, 1 to hide the avatar, 2 to show only text under
	 * 30 characters and 3 to hide the whole mood. The default is 0, and values outside 0 to 3 are
	 * stored without error.
	 */
	public int getReceiverNearbyMoodFilter() {
		return receiverNearbyMoodFilter;
	}

	public void setReceiverNearbyMoodFilter(int receiverNearbyMoodFilter) {
		this.receiverNearbyMoodFilter = receiverNearbyMoodFilter;
	}

	/**
	 * Uses 1 for limited and 2 for not limited rather than the 1/0 scheme of the switches. The
	 * default of 2 means no limit.
	 */
	public int getReceiveNearbyMoodLimit() {
		return receiveNearbyMoodLimit;
	}

	public void setReceiveNearbyMoodLimit(int receiveNearbyMoodLimit) {
		this.receiveNearbyMoodLimit = receiveNearbyMoodLimit;
	}

}
