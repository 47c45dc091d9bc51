/*
 * Groups mood entries into four lists named for two weeks, one month, two months and all, along
 * with a long statAt value. Each setter keeps the list reference it receives without copying it,
 * so later changes to that list show through the getter. Every list is null until its setter runs.
 */
package com.pellerex.homi.model.mood;

import java.util.List;

public class MoodChartInfo {
	
	private List<MoodConfigureInfo> nearlyTwoWeeksMoodsList;
	private List<MoodConfigureInfo> nearlyOneMonthMoodsList;
	private List<MoodConfigureInfo> nearlyTwoMonthMoodsList;
	private List<MoodConfigureInfo> allMoodsList;
	/**
	 * statAt is a long and stays 0 until setStatAt is called.
	 */
	private long statAt;
	
	public long getStatAt() {
		return statAt;
	}
	
	public void setStatAt(long statAt) {
		this.statAt = statAt;
	}
	
	public List<MoodConfigureInfo> getNearlyTwoWeeksMoodsList() {
		return nearlyTwoWeeksMoodsList;
	}

	public void setNearlyTwoWeeksMoodsList(List<MoodConfigureInfo> nearlyTwoWeeksMoodsList) {
		this.nearlyTwoWeeksMoodsList = nearlyTwoWeeksMoodsList;
	}
	
	public List<MoodConfigureInfo> getNearlyOneMonthMoodsList() {
		return nearlyOneMonthMoodsList;
	}

	public void setNearlyOneMonthMoodsList(List<MoodConfigureInfo> nearlyOneMonthMoodsList) {
		this.nearlyOneMonthMoodsList = nearlyOneMonthMoodsList;
	}

	public List<MoodConfigureInfo> getNearlyTwoMonthMoodsList() {
		return nearlyTwoMonthMoodsList;
	}

	public void setNearlyTwoMonthMoodsList(List<MoodConfigureInfo> nearlyTwoMonthMoodsList) {
		this.nearlyTwoMonthMoodsList = nearlyTwoMonthMoodsList;
	}
	
	public List<MoodConfigureInfo> getAllMoodsList() {
		return allMoodsList;
	}

	public void setAllMoodsList(List<MoodConfigureInfo> allMoodsList) {
		this.allMoodsList = allMoodsList;
	}
	
}
