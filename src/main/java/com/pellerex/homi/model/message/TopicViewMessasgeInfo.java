/*
 * Carries one notification of an opinion on a topic, holding the author's id, nickname, avatar,
 * gender and mood, the opinion text and the topic id. It is a Serializable bean whose private
 * fields each have one getter and one setter that only read or write the field. Unset String
 * fields read null and unset numeric fields read 0.
 */
package com.pellerex.homi.model.message;

import java.io.Serializable;

/**
 * 文章意见信息消息
 * 
 *
 */
public class TopicViewMessasgeInfo implements Serializable{
	
	/**
	 * 默认序列化id
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * notify_id
	 */
	private String notifyId;
	
	
	/**
	 * created_at
	 */
	private long createAt;
	
	
	/**
	 * author_nickname
	 */
	private String authorNickName;
	
	
	/**
	 * author_avatar
	 */
	private String authorAvatar;
	
	
	/**
	 * author_mood_update_at
	 */
	private String authorMoodUpdateAt;
	
	
	/**
	 * opinion
	 */
	private String opinion;
	
	
	/**
	 * author_gender
	 */
	private int  authorGender;
	
	
	/**
	 * 消息接受用户id
	 */
	private int ownUserId;
	
	
	/**
	 * author_mood
	 */
	private int authorMood;
	
	/**
	 * topic_id
	 */
	private int topicId;
	
	
	/**
	 * author
	 */
	private int author;
	

	public int getOwnUserId() {
		return ownUserId;
	}

	public void setOwnUserId(int ownUserId) {
		this.ownUserId = ownUserId;
	}

	/**
	 * author is an int id stored apart from the author's nickname and avatar, and setting one does
	 * not update the others.
	 */
	public int getAuthor() {
		return author;
	}

	public void setAuthor(int author) {
		this.author = author;
	}

	public String getNotifyId() {
		return notifyId;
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

	public String getAuthorNickName() {
		return authorNickName;
	}

	public void setAuthorNickName(String authorNickName) {
		this.authorNickName = authorNickName;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public void setAuthorAvatar(String authorAvatar) {
		this.authorAvatar = authorAvatar;
	}

	/**
	 * authorMoodUpdateAt is a String, while createAt is a long.
	 */
	public String getAuthorMoodUpdateAt() {
		return authorMoodUpdateAt;
	}

	public void setAuthorMoodUpdateAt(String authorMoodUpdateAt) {
		this.authorMoodUpdateAt = authorMoodUpdateAt;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public int getAuthorGender() {
		return authorGender;
	}

	public void setAuthorGender(int authorGender) {
		this.authorGender = authorGender;
	}

	 
	public int getAuthorMood() {
		return authorMood;
	}

	public void setAuthorMood(int authorMood) {
		this.authorMood = authorMood;
	}

	/**
	 * topicId is an int here, while TopicAuditMessageInfo holds it as a long.
	 */
	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}
	 
	
}
