/*
 * Carries one mood share post: the mood type with a weekday text and a count, the post's id, text,
 * address, time, picture URL and comment count, and the posting user's id, icon, username and
 * nickname. Every field has a default, so a fresh instance already reads as a post with no
 * content. The setters store whatever they are given without checks, so a null passed in replaces
 * the empty-string default.
 */
package com.pellerex.homi.model.mood;

/**
 * 心情分享贴 信息
 * 
 * 
 */
public class MoodInfo {

	/**
	 * Starts at 7 rather than 0, so an instance whose mood was never set reports mood 7.
	 */
	private int moodId = 7;
	private String week = "";// 星期一-日
	/**
	 * Only setChooseNum changes this count; nothing in the class increments it.
	 */
	private int chooseNum = 0;

	/**
	 * The id and time of the share are plain strings, so no format or order is checked here. An
	 * unset value reads as the empty string.
	 */
	private String moodShareId = "";
	private String moodShareContent = "";
	private String moodShareAddress = "";
	private String moodShareTime = "";
	private String moodSharePicUrl = "";
	/**
	 * Stored as given and never derived from other fields; it is not tied to any list of comments.
	 */
	private int moodShareCommentNum = 0;

	/**
	 * The user id is a String here, while PhotoInfo and UserSttingInfo hold user ids as int, so
	 * values passed between them need converting.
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
