/*
 * Holds a bound account's user id, nickname, password string and a followed flag as a mutable bean
 * with no checks.
 */
package com.pellerex.homi.model.other;

/**
 * 第三方绑定的用户 (the user a third-party account is bound to).
 */
public class BindUserInfo {

	private int userId;
	private String nickName;
	private String passwd;
	/**
	 * Defaults to false until setFollowed runs.
	 */
	private boolean followed;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}
}
