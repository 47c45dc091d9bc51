package com.pellerex.homi.model.world;

/**
 * 账号列表的一行 (one row of the account list: name, head URL and state).
 */
public class AccountInfoList {

	private String name;
	private String heanUrl;
	private int state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeanUrl() {
		return heanUrl;
	}

	public void setHeanUrl(String heanUrl) {
		this.heanUrl = heanUrl;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
