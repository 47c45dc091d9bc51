package com.pellerex.homi.model.mood;

import java.util.List;
import com.pellerex.homi.model.other.UserInfo;

/**
 * 同心情/互补心情的用户列表 (users of the same or matching mood).
 */
public class MoodUserList {

	private List<UserInfo> userInfoList;

	public List<UserInfo> getUserInfoList() {
		return userInfoList;
	}

	public void setUserInfoList(List<UserInfo> userInfoList) {
		this.userInfoList = userInfoList;
	}
}
