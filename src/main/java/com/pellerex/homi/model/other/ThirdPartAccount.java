/*
 * Holds one bound third-party account as a serializable bean: an int type, the account id and name
 * as strings, and an access token string. Values are stored with no checks.
 */
package com.pellerex.homi.model.other;

import java.io.Serializable;

/**
 * 绑定的第三方账号 (type 1 = Sina Weibo, 2 = QQ).
 * Serializable because UserInfo holds a list of them.
 */
public class ThirdPartAccount implements Serializable {

	/**
	 * Pins the serialization stream version so accounts written earlier stay readable after
	 * compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private int type;
	private String accountId;
	private String accountName;
	/**
	 * Stored and serialized as a plain String, exactly as passed to the setter.
	 */
	private String accessToken;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
