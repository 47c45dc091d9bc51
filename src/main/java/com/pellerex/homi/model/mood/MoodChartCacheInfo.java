/*
 * Caches one user's chart as a mutable bean: a user id, a long date and the chart content as a
 * string.
 */
package com.pellerex.homi.model.mood;

/**
 * 心情图表缓存 (chart JSON cached per user, stored by MoodChartCacheInfoDao).
 */
public class MoodChartCacheInfo {

	private int userId;
	private long date;
	/**
	 * Stored as an opaque string. This class never parses or checks it.
	 */
	private String chartContent;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getChartContent() {
		return chartContent;
	}

	public void setChartContent(String chartContent) {
		this.chartContent = chartContent;
	}
}
