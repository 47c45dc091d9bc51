/*
 * Holds three user counts, for same mood, matching mood and same experience. Each is an int that
 * starts at 0, with a plain getter and setter and no check against negative values.
 */
package com.pellerex.homi.model.other;

public class MoodUserNumInfo {
	private int numOfSameMoodUser;
	private int numOfMatchMoodUser;
	private int numOfSameExperienceUser;
	
	public int getNumOfSameMoodUser() {
		return numOfSameMoodUser;
	}
	public void setNumOfSameMoodUser(int numOfSameMoodUser) {
		this.numOfSameMoodUser = numOfSameMoodUser;
	}
	public void setNumOfMatchMoodUser(int NumOfMatchMoodUser) {
		this.numOfMatchMoodUser = NumOfMatchMoodUser;
	}
	public int getNumOfMatchMoodUser() {
		return numOfMatchMoodUser;
	}
	public void setNumOfSameExperienceUser(int numOfSameExperienceUser) {
		this.numOfSameExperienceUser = numOfSameExperienceUser;
	}
	public int getNumOfSameExperienceUser() {
		return numOfSameExperienceUser;
	}

}
