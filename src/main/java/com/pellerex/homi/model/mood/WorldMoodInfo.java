/*
 * Holds one mood card as a serializable bean: several numeric ids, the author's id, name and
 * avatar, content, creation text, address, counters, permission flags and the list of joining
 * users. The accessors pass values straight through with no checks. Java serialization carries the
 * joined-user list along with the card.
 */
package com.pellerex.homi.model.mood;

import java.io.Serializable;
import java.util.List;

/**
 * 心情 (a mood card of the world / square and of the mood detail screen).
 * createAt is kept as the text the server sent.
 */
public class WorldMoodInfo implements Serializable {

	/**
	 * Pins the serialization stream version so copies written earlier stay readable after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id, eventId and timelineId are three independent long values. None of them is derived from
	 * another here.
	 */
	private long id;
	private long eventId;
	private long timelineId;
	/**
	 * An int mood code, unlike the long ids above.
	 */
	private int moodId;
	private int userId;
	private String userName;
	private String userHeadUrl;
	private String content;
	private String createAt;
	private String publishingAddress;
	private int numOfComment;
	/**
	 * supportCount and numOfComment are plain counters that are never kept in step with joinUser.
	 */
	private int supportCount;
	/**
	 * visibility, allowedToApply, broadcasted and block are int flags that accept any int and
	 * default to 0.
	 */
	private int visibility;
	private int allowedToApply;
	private int broadcasted;
	private int block;
	/**
	 * friend and viewPrivilege are booleans and default to false.
	 */
	private boolean friend;
	private boolean viewPrivilege;
	/**
	 * The joined users are serialized along with the card, so the list and its elements must be
	 * Serializable. The field stays null until set.
	 */
	private List<JoinUserInfo> joinUser;

	/**
	 * Returns the primitive id boxed as a Long, so the result is never null. Compare two results
	 * with equals, not ==.
	 */
	public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public long getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(long timelineId) {
		this.timelineId = timelineId;
	}

	public int getMoodId() {
		return moodId;
	}

	public void setMoodId(int moodId) {
		this.moodId = moodId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHeadUrl() {
		return userHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public String getPublishingAddress() {
		return publishingAddress;
	}

	public void setPublishingAddress(String publishingAddress) {
		this.publishingAddress = publishingAddress;
	}

	public int getNumOfComment() {
		return numOfComment;
	}

	public void setNumOfComment(int numOfComment) {
		this.numOfComment = numOfComment;
	}

	public int getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public int getAllowedToApply() {
		return allowedToApply;
	}

	public void setAllowedToApply(int allowedToApply) {
		this.allowedToApply = allowedToApply;
	}

	public void setBroadcasted(int broadcasted) {
		this.broadcasted = broadcasted;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public boolean isViewPrivilege() {
		return viewPrivilege;
	}

	public void setViewPrivilege(boolean viewPrivilege) {
		this.viewPrivilege = viewPrivilege;
	}

	public List<JoinUserInfo> getJoinUser() {
		return joinUser;
	}

	/**
	 * Keeps the caller's list reference itself. Changes made to that list later are seen through
	 * getJoinUser().
	 */
	public void setJoinUser(List<JoinUserInfo> joinUser) {
		this.joinUser = joinUser;
	}
}
