/*
 * Carries one apply notification: the applicant's id, nickname, mood, avatar and gender, the
 * master's matching details, and the id and content of the mood involved. It is a Serializable
 * bean whose private fields each have one getter and one setter that only read or write the field,
 * so any checking is left to the code that fills it. The fixed serialVersionUID lets earlier
 * serialized copies still load as long as later field changes stay compatible.
 */
package com.pellerex.homi.model.message;

import java.io.Serializable;

/**
 * 申请意图
 * 
 *
 */
public class ApplyForMoodInfo implements Serializable{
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
	 * applicant
	 */
	private int applicant;
	
	
	/**
	 * applicant_nick_name
	 */
	private String applicantNickName;
	
	
	/**
	 *  applicant_mood
	 */
	private int applicantMood;
	
	
	/**
	 * applicant_mood_update_at
	 */
	private String applicantMoodUpdateAt;
	
	
	/**
	 * applicant_avatar
	 */
	private String applicantAvatar;
	
	
	/**
	 * 1-男 2-女
	 */
	private int applicantGender;
	
	
	/**
	 * category
	 */
	private int category;
	
	
	/**
	 * master
	 */
	private int master;
	
	
	/**
	 * master_nickname
	 */
	private String masterNickName;
	
	
	/**
	 *  master_mood
	 */
	private int masterMood;
	
	
	/**
	 * master_avatar
	 */
	private String masterAvatar;
	
	
	/**
	 * master_mood_update_at
	 */
	private String masterMoodUpdateAt;
	
	
	/**
	 * 消息接受用户id
	 */
	private int ownUserId;
	
	
	/**
	 * moodId is a long, whereas the applicant and master ids are ints, so a value copied between
	 * them needs a cast.
	 */
	private long  moodId;
	
	/**
	 * 文章内容
	 */
	private String moodContent = "";
	
	
	
	/**
	 * Every String field except moodContent starts as null, and every int or long starts at 0,
	 * until its setter runs.
	 */
	public String getNotifyId() {
		return notifyId;
	}
	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	/**
	 * createAt is held as a long, while applicantMoodUpdateAt and masterMoodUpdateAt are Strings,
	 * so comparing them needs a conversion.
	 */
	public long getCreateAt() {
		return createAt;
	}
	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}
	
	public int getApplicant() {
		return applicant;
	}
	public void setApplicant(int applicant) {
		this.applicant = applicant;
	}
	public String getApplicantNickName() {
		return applicantNickName;
	}
	public void setApplicantNickName(String applicantNickName) {
		this.applicantNickName = applicantNickName;
	}
	public int getApplicantMood() {
		return applicantMood;
	}
	public void setApplicantMood(int applicantMood) {
		this.applicantMood = applicantMood;
	}
	public String getApplicantMoodUpdateAt() {
		return applicantMoodUpdateAt;
	}
	public void setApplicantMoodUpdateAt(String applicantMoodUpdateAt) {
		this.applicantMoodUpdateAt = applicantMoodUpdateAt;
	}
	public String getApplicantAvatar() {
		return applicantAvatar;
	}
	public void setApplicantAvatar(String applicantAvatar) {
		this.applicantAvatar = applicantAvatar;
	}
	public int getApplicantGender() {
		return applicantGender;
	}
	public void setApplicantGender(int applicantGender) {
		this.applicantGender = applicantGender;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public int getMaster() {
		return master;
	}
	public void setMaster(int master) {
		this.master = master;
	}
	public String getMasterNickName() {
		return masterNickName;
	}
	public void setMasterNickName(String masterNickName) {
		this.masterNickName = masterNickName;
	}
	public int getMasterMood() {
		return masterMood;
	}
	public void setMasterMood(int masterMood) {
		this.masterMood = masterMood;
	}
	public String getMasterAvatar() {
		return masterAvatar;
	}
	public void setMasterAvatar(String masterAvatar) {
		this.masterAvatar = masterAvatar;
	}
	public String getMasterMoodUpdateAt() {
		return masterMoodUpdateAt;
	}
	public void setMasterMoodUpdateAt(String masterMoodUpdateAt) {
		this.masterMoodUpdateAt = masterMoodUpdateAt;
	}
	public int getOwnUserId() {
		return ownUserId;
	}
	public void setOwnUserId(int ownUserId) {
		this.ownUserId = ownUserId;
	}
	public long getMoodId() {
		return moodId;
	}
	public void setMoodId(long moodId) {
		this.moodId = moodId;
	}
	/**
	 * Returns an empty string, not null, until a setter replaces the default; setMoodContent(null)
	 * removes that guarantee.
	 */
	public String getMoodContent() {
		return moodContent;
	}
	public void setMoodContent(String moodContent) {
		this.moodContent = moodContent;
	}
	
	
}
