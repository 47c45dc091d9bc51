/*
 * Holds one response notice as a mutable bean: a string notice id, the responder's id, nickname
 * and avatar, the event's long id and int type, a mood code, the mood and opinion texts, small and
 * large photo references, and a long creation time. Each field has a plain getter and setter with
 * no checks.
 */
package com.pellerex.homi.model.other;

/**
 * 回应消息 (a comment / response notice, stored by ResponseMessageInfoDao).
 */
public class ResponseMessageInfo {

	/**
	 * Kept as text, so it is compared with equals rather than ==.
	 */
	private String notifyId;
	private int userId;
	private String nickName;
	private String avatar;
	/**
	 * eventId is a long and eventType an int code. Neither is checked against the other.
	 */
	private long eventId;
	private int eventType;
	/**
	 * An int mood code, held apart from the moodContent text.
	 */
	private int moodType;
	private String moodContent;
	private String opinionContent;
	/**
	 * photoSmall and photoLarge are independent strings. Either may be null.
	 */
	private String photoSmall;
	private String photoLarge;
	/**
	 * A raw long with no unit conversion here.
	 */
	private long createAt;

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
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

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public int getMoodType() {
		return moodType;
	}

	public void setMoodType(int moodType) {
		this.moodType = moodType;
	}

	public String getMoodContent() {
		return moodContent;
	}

	public void setMoodContent(String moodContent) {
		this.moodContent = moodContent;
	}

	public String getOpinionContent() {
		return opinionContent;
	}

	public void setOpinionContent(String opinionContent) {
		this.opinionContent = opinionContent;
	}

	public String getPhotoSmall() {
		return photoSmall;
	}

	public void setPhotoSmall(String photoSmall) {
		this.photoSmall = photoSmall;
	}

	public String getPhotoLarge() {
		return photoLarge;
	}

	public void setPhotoLarge(String photoLarge) {
		this.photoLarge = photoLarge;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}
}
