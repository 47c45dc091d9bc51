package com.pellerex.homi.model.mood;

import java.util.List;
import com.pellerex.homi.model.other.UserInfo;

/**
 * 心情的支持者 (users who supported a mood, and their count).
 */
public class SupportMoodsInfo {

	private int count;
	private List<UserInfo> list;

	public void setCount(int count) {
		this.count = count;
	}

	public void setList(List<UserInfo> list) {
		this.list = list;
	}
}
