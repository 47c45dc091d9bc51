/*
 * Groups a list of mood share posts with a group id and a total size. Nothing keeps totalSize
 * equal to the list's length.
 */
package com.pellerex.homi.model.mood;

import java.util.List;

/**
 * 心情分享贴 列表信息
 * 
 * 
 */
public class MoodShareList {
	private String qunId = "";
	private int totalSize = 0;
	/**
	 * Starts null, unlike the other two fields, so a reader must check it before iterating if
	 * setMoodInfoList was never called.
	 */
	private List<MoodInfo> moodInfoList;

	public List<MoodInfo> getMoodInfoList() {
		return moodInfoList;
	}

	public void setMoodInfoList(List<MoodInfo> moodInfoList) {
		this.moodInfoList = moodInfoList;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public String getQunId() {
		return qunId;
	}

	public void setQunId(String qunId) {
		this.qunId = qunId;
	}

}
