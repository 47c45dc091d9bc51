/*
 * Holds a subscribed user's display data: a mood type number with the time it was last updated, a
 * nickname and a custom avatar. Every getter returns the field as last set, and nothing is checked
 * or derived.
 */
package com.pellerex.homi.model.chat;

/**
 * 订阅用户的信息
 * 
 * 
 */
public class SubscribeUserInfo {

	// “心情”的心情类型编号
	private int mood;
	// “心情”的更新时间
	private long moodUpdateAt;
	// 用户昵称
	private String nickName;
	// 用户自定义头像
	private String acatar;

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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAcatar() {
		return acatar;
	}

	public void setAcatar(String acatar) {
		this.acatar = acatar;
	}

}
