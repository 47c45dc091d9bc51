/*
 * Holds one received mood as a mutable bean: a row id, an owner id, the sender's id and profile
 * fields, the mood code, its long id, content and update time, and two int status flags. Every
 * field has a plain getter and setter with no checks.
 */
package com.pellerex.homi.model.mood;

/**
 * 收到的心情 (a mood received by this user, stored by ReceivingTheMoodInfoDao).
 */
public class ReceiviingTheMoodInfo {

	/**
	 * id, ownId and userId are three unrelated int values here. Setting one never fills in
	 * another.
	 */
	private int id;
	private int ownId;
	private int userId;
	private String nickName;
	private String avatar;
	private int gender;
	/**
	 * mood is an int code, while moodId is a separate long id of the mood item. The two are never
	 * derived from each other.
	 */
	private int mood;
	private long moodId;
	private String moodContent;
	private long moodUpdateAt;
	/**
	 * isRead and isReply are int flags that accept any int, and each starts at 0.
	 */
	private int isRead;
	private int isReply;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOwnId() {
		return ownId;
	}

	public void setOwnId(int ownId) {
		this.ownId = ownId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getMood() {
		return mood;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public long getMoodId() {
		return moodId;
	}

	public void setMoodId(long moodId) {
		this.moodId = moodId;
	}

	public String getMoodContent() {
		return moodContent;
	}

	public void setMoodContent(String moodContent) {
		this.moodContent = moodContent;
	}

	public long getMoodUpdateAt() {
		return moodUpdateAt;
	}

	public void setMoodUpdateAt(long moodUpdateAt) {
		this.moodUpdateAt = moodUpdateAt;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsReply() {
		return isReply;
	}

	public void setIsReply(int isReply) {
		this.isReply = isReply;
	}
}
