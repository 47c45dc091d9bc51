/*
 * Carries one notification that a friend acted on a topic, holding the friend's id, nickname,
 * avatar, gender and mood with the topic's id and title. It is a Serializable bean whose private
 * fields each have one getter and one setter that only read or write the field. Unset String
 * fields read null and unset numeric fields read 0.
 */
package com.pellerex.homi.model.message;

import java.io.Serializable;

/**
 * 文章有新意见
 * 
 *
 */
public class NewTopicMessageInfo implements Serializable{
	
	/**
	 * 默认序列化id
	 */
	private static final long serialVersionUID = 1L;

	/**
	 *  notify_id 
	 */
	private String notifyId;
	
	
	/**
	 * created_at
	 */
	private long createAt;
	
	
	/**
	 *  friend_nickname
	 */
	private String friendNickName;
	
	
	/**
	 * friend_avatar
	 */
	private String friendAvatar;
	
	
	/**
	 * friend_mood_update_at
	 */
	private String friendMoodUpdateAt;
	
	
	/**
	 *  topic_title
	 */
	private String topicTitle;
	
	
	/**
	 * friend_id
	 */
	private int friendId;
	
	
	/**
	 * friend_gender
	 */
	private int friendGender;
	
	
	/**
	 * friend_mood
	 */
	private int friendMood;
	
	
	/**
	 * topic_id
	 */
	private int  topicId;
	
	
	/**
	 * 消息接受用户id
	 */
	private int ownUserId;
	
	
	
	
	
	/**
	 * The accessors are not in field order, and the ownUserId pair sits between the notifyId
	 * getter and setter.
	 */
	public String getNotifyId() {
		return notifyId;
	}
	public int getOwnUserId() {
		return ownUserId;
	}
	public void setOwnUserId(int ownUserId) {
		this.ownUserId = ownUserId;
	}
	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}
	public long getCreateAt() {
		return createAt;
	}
	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}
	public String getFriendNickName() {
		return friendNickName;
	}
	public void setFriendNickName(String friendNickName) {
		this.friendNickName = friendNickName;
	}
	public String getFriendAvatar() {
		return friendAvatar;
	}
	public void setFriendAvatar(String friendAvatar) {
		this.friendAvatar = friendAvatar;
	}
	/**
	 * friendMoodUpdateAt is a String, while createAt is a long.
	 */
	public String getFriendMoodUpdateAt() {
		return friendMoodUpdateAt;
	}
	public void setFriendMoodUpdateAt(String friendMoodUpdateAt) {
		this.friendMoodUpdateAt = friendMoodUpdateAt;
	}
	public String getTopicTitle() {
		return topicTitle;
	}
	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
	public int getFriendId() {
		return friendId;
	}
	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}
	public int getFriendGender() {
		return friendGender;
	}
	public void setFriendGender(int friendGender) {
		this.friendGender = friendGender;
	}
	public int getFriendMood() {
		return friendMood;
	}
	public void setFriendMood(int friendMood) {
		this.friendMood = friendMood;
	}
	/**
	 * topicId is an int here, while TopicAuditMessageInfo holds it as a long, so copying from that
	 * class needs a cast.
	 */
	public int getTopicId() {
		return topicId;
	}
	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}
	
	
}
