/*
 * Describes one user's mood and a shared post: the mood id, week and a choice count; the share's
 * id, text, address, time, picture address and comment count; and the user's id, icon, username
 * and nickname. Unlike the other model classes, every String field here starts as an empty string
 * and each number has an explicit start value. A fresh instance therefore returns "" rather than
 * null from its String getters until a setter passes in something else. It does not implement
 * Serializable.
 */
package com.pellerex.homi.model.mood;

public class UserMoodInfo {

	/**
	 * moodId starts at 7 rather than 0, so an instance whose mood was never set reports 7.
	 */
	private int moodId = 7;
	private String week = "";
	private int chooseNum = 0;
	private String moodShareId = "";
	private String moodShareContent = "";
	private String moodShareAddress = "";
	private String moodShareTime = "";
	private int moodShareCommentNum = 0;
	private String moodSharePicUrl = "";
	/**
	 * userId is a String here, while ListenMindInfo keeps user ids as int, so moving an id between
	 * them needs a conversion.
	 */
	private String userId = "";
	private String userIconUrl = "";
	private String username = "";
	private String nickname = "";

	public int getMoodId() {
		return moodId;
	}

	public void setMoodId(int moodId) {
		this.moodId = moodId;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public int getChooseNum() {
		return chooseNum;
	}

	public void setChooseNum(int chooseNum) {
		this.chooseNum = chooseNum;
	}

	public String getMoodShareId() {
		return moodShareId;
	}

	public void setMoodShareId(String moodShareId) {
		this.moodShareId = moodShareId;
	}

	public String getMoodShareContent() {
		return moodShareContent;
	}

	public void setMoodShareContent(String moodShareContent) {
		this.moodShareContent = moodShareContent;
	}

	public String getMoodShareAddress() {
		return moodShareAddress;
	}

	public void setMoodShareAddress(String moodShareAddress) {
		this.moodShareAddress = moodShareAddress;
	}

	public String getMoodShareTime() {
		return moodShareTime;
	}

	public void setMoodShareTime(String moodShareTime) {
		this.moodShareTime = moodShareTime;
	}

	public int getMoodShareCommentNum() {
		return moodShareCommentNum;
	}

	public void setMoodShareCommentNum(int moodShareCommentNum) {
		this.moodShareCommentNum = moodShareCommentNum;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMoodSharePicUrl() {
		return moodSharePicUrl;
	}

	public void setMoodSharePicUrl(String moodSharePicUrl) {
		this.moodSharePicUrl = moodSharePicUrl;
	}
}
