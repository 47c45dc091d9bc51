package com.pellerex.homi.model.mood;

import com.pellerex.homi.model.other.MoodfigureInfo;

import java.util.List;

/**
 * Holds a list of MoodfigureInfo items, each pairing a whisper and a figure with their authors;
 * the list is stored by reference and is null until set.
 */
public class MoodFigureList{
	/**
	 * 图片以及梦呓
	 */
	private List<MoodfigureInfo> userInfoList; 

	public List<MoodfigureInfo> getUserInfoList() {
		return userInfoList;
	}

	public void setUserInfoList(List<MoodfigureInfo> userInfoL) {
		this.userInfoList = userInfoL;
	}
}
