/*
 * Plain data holder for one chat session row, with a getter and setter per field and no logic. The
 * row is identified by id and userId. The other fields hold the other user's profile (name, icon,
 * gender), friend and shield flags, last login position and time, mood, and the session type.
 * Position, time and mood values are kept as text exactly as set, with no parsing or checks here.
 */
package com.pellerex.homi.model.chat;

/**
 * 聊天会话/联系人 (one chat session row, stored by ChatFriendInfoDao).
 */
public class ChatFriendInfo {

	private int id;
	private int userId;
	private String nickName;
	private String iconUrl;
	private int gender;
	/**
	 * A boolean read through getFriend rather than an is-prefixed getter.
	 */
	private boolean friend;
	/** 1: the session is listed; 0: not yet (a chat asked for and not answered). */
	private int visible = 1;
	/**
	 * Held as a String, unlike the int isShield in GoodFriendInfo.
	 */
	private String isShield;
	/**
	 * Latitude and longitude stay text, so callers parse them before doing any math.
	 */
	private String lastLoginLat;
	private String lastLoginLon;
	private String lastLoginTime;
	private String moodID;
	private String moodUpdateAt;
	private int sessionType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public boolean getFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public String getIsShield() {
		return isShield;
	}

	public void setIsShield(String isShield) {
		this.isShield = isShield;
	}

	public String getLastLoginLat() {
		return lastLoginLat;
	}

	public void setLastLoginLat(String lastLoginLat) {
		this.lastLoginLat = lastLoginLat;
	}

	public String getLastLoginLon() {
		return lastLoginLon;
	}

	public void setLastLoginLon(String lastLoginLon) {
		this.lastLoginLon = lastLoginLon;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getMoodID() {
		return moodID;
	}

	public void setMoodID(String moodID) {
		this.moodID = moodID;
	}

	public String getMoodUpdateAt() {
		return moodUpdateAt;
	}

	public void setMoodUpdateAt(String moodUpdateAt) {
		this.moodUpdateAt = moodUpdateAt;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}
}
