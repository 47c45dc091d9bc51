/*
 * Plain data holder for one friend-list row: the owner's userId and the friendId, profile fields,
 * shield state, last chat time, and the friend's latest mood with its time, text and visibility.
 * Every field has a getter and setter, and nothing is checked or derived.
 */
package com.pellerex.homi.model.chat;

/**
 * 好友 (one row of the friend list, stored by GoodFriendInfoDao).
 */
public class GoodFriendInfo {

	private int userId;
	private int friendId;
	private String nickName;
	private String iconUrl;
	private int gender;
	private int chatMood;
	/**
	 * An int here, while ChatFriendInfo keeps isShield as a String.
	 */
	private int isShield;
	/**
	 * A long number, unlike the String times in ChatFriendInfo.
	 */
	private long lastChatTime;
	private int latestMood;
	private long latestMoodTime;
	private String moodContent;
	private int moodVisibility;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getFriendId() {
		return friendId;
	}

	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getChatMood() {
		return chatMood;
	}

	public void setChatMood(int chatMood) {
		this.chatMood = chatMood;
	}

	public int getIsShield() {
		return isShield;
	}

	public void setIsShield(int isShield) {
		this.isShield = isShield;
	}

	public long getLastChatTime() {
		return lastChatTime;
	}

	public void setLastChatTime(long lastChatTime) {
		this.lastChatTime = lastChatTime;
	}

	public int getLatestMood() {
		return latestMood;
	}

	public void setLatestMood(int latestMood) {
		this.latestMood = latestMood;
	}

	public long getLatestMoodTime() {
		return latestMoodTime;
	}

	public void setLatestMoodTime(long latestMoodTime) {
		this.latestMoodTime = latestMoodTime;
	}

	public String getMoodContent() {
		return moodContent;
	}

	public void setMoodContent(String moodContent) {
		this.moodContent = moodContent;
	}

	public int getMoodVisibility() {
		return moodVisibility;
	}

	public void setMoodVisibility(int moodVisibility) {
		this.moodVisibility = moodVisibility;
	}
}
