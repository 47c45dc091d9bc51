package com.pellerex.homi.model.mood;

import java.io.Serializable;

/**
 * 参与用户 (a user who commented on (joinType 1) or responded to (joinType 2) a mood or photo).
 * Serializable because the moods and photos that hold it are passed in Intents.
 */
public class JoinUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	private String nickName;
	private String headPortrait;
	private int gender;
	private int joinType;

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

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getJoinType() {
		return joinType;
	}

	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}
}
