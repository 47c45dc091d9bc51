/*
 * Holds one friend notice as a mutable bean: a string notice id, two separate user ids, a category
 * code, the other user's nickname, avatar, gender, mood, province and city, and two long
 * timestamps. Each field is private and has a plain getter and setter with no checks. Strings stay
 * null and numbers stay 0 until they are set.
 */
package com.pellerex.homi.model.message;

import java.io.Serializable;

/**
 * 好友消息 (friend request / friend added notice, stored by FriendInfoDao).
 */
public class FriendMessageInfo implements Serializable {

	/**
	 * Pins the serialization stream version. Copies written earlier can still be read after
	 * compatible field changes. Changing this value makes those copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text, unlike the int user ids, so it is compared with equals rather than ==.
	 */
	private String notifyId;
	/**
	 * ownUserId and userId are separate ids that are never derived from each other, so a copy from
	 * a stored row must set both.
	 */
	private int ownUserId;
	private int category;
	private int userId;
	private String nickName;
	private String avatar;
	private int gender;
	private int mood;
	/**
	 * moodUpdateAt and createAt are raw long values with no unit conversion in this class.
	 */
	private long moodUpdateAt;
	private String province;
	private String city;
	private long createAt;

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public int getOwnUserId() {
		return ownUserId;
	}

	public void setOwnUserId(int ownUserId) {
		this.ownUserId = ownUserId;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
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

	public long getMoodUpdateAt() {
		return moodUpdateAt;
	}

	public void setMoodUpdateAt(long moodUpdateAt) {
		this.moodUpdateAt = moodUpdateAt;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}
}
