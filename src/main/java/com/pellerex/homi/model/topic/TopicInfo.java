/*
 * A plain holder for one topic: its ids, title, author details, an anonymity flag, counts of
 * participants, opinions and confused users, option text, the current user's choice, and the
 * topic's option list. It has only getters and setters, so every rule about these values lives in
 * the code that fills and reads them.
 */
package com.pellerex.homi.model.topic;

/**
 * 话题 (a topic of the topic lists, stored by TopicMacthInfoDao / TopicUserInfoDao).
 */
public class TopicInfo {

	/**
	 * The topic id is a long while the event and author ids are ints. Code that parses or stores
	 * these values must keep the same widths.
	 */
	private long topicId;
	private int eventId;
	private String idxf;
	private String topicTitle;
	private int authorId;
	private String authorNickName;
	private String authorAvatar;
	private int authorGender;
	/**
	 * The flag is stored as an int. No method here acts on it, for example by clearing the author
	 * fields.
	 */
	private int anonymous;
	private int numOfparticipate;
	private int numOfOpinion;
	private int numOfConfused;
	private String option;
	/**
	 * The option text has a setter but no getter. optionIdOfMineChoice is set separately, and
	 * nothing here keeps the two in step.
	 */
	private String optionOfMine;
	private int optionIdOfMineChoice;
	/**
	 * The setter stores the given wrapper itself, so the holder and the caller share the same
	 * options object.
	 */
	private TopicOptionInfoList topicOptionInfoList;

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getIdxf() {
		return idxf;
	}

	public void setIdxf(String idxf) {
		this.idxf = idxf;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getAuthorNickName() {
		return authorNickName;
	}

	public void setAuthorNickName(String authorNickName) {
		this.authorNickName = authorNickName;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public void setAuthorAvatar(String authorAvatar) {
		this.authorAvatar = authorAvatar;
	}

	public int getAuthorGender() {
		return authorGender;
	}

	public void setAuthorGender(int authorGender) {
		this.authorGender = authorGender;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public int getNumOfparticipate() {
		return numOfparticipate;
	}

	public void setNumOfparticipate(int numOfparticipate) {
		this.numOfparticipate = numOfparticipate;
	}

	public int getNumOfOpinion() {
		return numOfOpinion;
	}

	public void setNumOfOpinion(int numOfOpinion) {
		this.numOfOpinion = numOfOpinion;
	}

	public int getNumOfConfused() {
		return numOfConfused;
	}

	public void setNumOfConfused(int numOfConfused) {
		this.numOfConfused = numOfConfused;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public void setOptionOfMine(String optionOfMine) {
		this.optionOfMine = optionOfMine;
	}

	public int getOptionIdOfMineChoice() {
		return optionIdOfMineChoice;
	}

	public void setOptionIdOfMineChoice(int optionIdOfMineChoice) {
		this.optionIdOfMineChoice = optionIdOfMineChoice;
	}

	public TopicOptionInfoList getTopicOptionInfoList() {
		return topicOptionInfoList;
	}

	public void setTopicOptionInfoList(TopicOptionInfoList topicOptionInfoList) {
		this.topicOptionInfoList = topicOptionInfoList;
	}
}
