/*
 * Holds one timeline entry as a serializable bean: the event id and type, author fields, mood and
 * text, visibility and permission flags, engagement counters, the list of joining users and an
 * optional topic option list. Plain getters and setters store and return the exact references
 * passed in. Java serialization writes the joined users and the topic list along with the entry.
 */
package com.pellerex.homi.model.mood;

import java.io.Serializable;
import java.util.List;
import com.pellerex.homi.model.topic.TopicOptionInfoList;

/**
 * 时间轴事件 (a timeline event: eventType tells mood, topic or photo; eventId is that item's id).
 */
public class TimeLineInfo implements Serializable {

	/**
	 * Pins the serialization stream version so previously serialized entries still read after
	 * compatible changes. Changing it breaks existing copies.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int userId;
	/**
	 * A long, while id and userId are ints. The entry's own id and the event's id are separate
	 * values.
	 */
	private long eventId;
	/**
	 * A raw int code that no code here checks. Any reader that branches on it must handle codes it
	 * does not expect.
	 */
	private int eventType;
	private long createAt;
	private int mood;
	private String content;
	private String title;
	/**
	 * visibility and visible are two independent int fields. Setting one does not update the
	 * other.
	 */
	private int visibility;
	private int visible;
	/**
	 * allowedToApply, broadcasted, anonymous and block are int flags that accept any int and
	 * default to 0.
	 */
	private int allowedToApply;
	private int broadcasted;
	private int anonymous;
	private int block;
	/**
	 * The comment, response and confused counters are plain ints that are never kept in step with
	 * joinUsersInfos.
	 */
	private int numOfComment;
	private int numOfResponse;
	private int numOfConfused;
	private String publishingAddress;
	/**
	 * friend and viewPrivilege are real booleans and default to false, unlike the int flags above.
	 */
	private boolean friend;
	private boolean viewPrivilege;
	private String authorNickName;
	private String authorAvatar;
	/**
	 * The joined users are written along with the entry when it is serialized, so every element
	 * must be Serializable. The list itself may be null when it is never set.
	 */
	private List<JoinUserInfo> joinUsersInfos;
	/**
	 * Serializing the entry also serializes this object, so its type must be Serializable or
	 * writing fails with NotSerializableException. It stays null until set.
	 */
	private TopicOptionInfoList topicOptionInfoList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public int getMood() {
		return mood;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getAllowedToApply() {
		return allowedToApply;
	}

	public void setAllowedToApply(int allowedToApply) {
		this.allowedToApply = allowedToApply;
	}

	public int getBroadcasted() {
		return broadcasted;
	}

	public void setBroadcasted(int broadcasted) {
		this.broadcasted = broadcasted;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public int getNumOfComment() {
		return numOfComment;
	}

	public void setNumOfComment(int numOfComment) {
		this.numOfComment = numOfComment;
	}

	public int getNumOfResponse() {
		return numOfResponse;
	}

	public void setNumOfResponse(int numOfResponse) {
		this.numOfResponse = numOfResponse;
	}

	public int getNumOfConfused() {
		return numOfConfused;
	}

	public void setNumOfConfused(int numOfConfused) {
		this.numOfConfused = numOfConfused;
	}

	public String getPublishingAddress() {
		return publishingAddress;
	}

	public void setPublishingAddress(String publishingAddress) {
		this.publishingAddress = publishingAddress;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	/**
	 * Uses a get prefix instead of the is prefix used by isFriend, so callers must use
	 * getViewPrivilege().
	 */
	public boolean getViewPrivilege() {
		return viewPrivilege;
	}

	public void setViewPrivilege(boolean viewPrivilege) {
		this.viewPrivilege = viewPrivilege;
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

	public List<JoinUserInfo> getJoinUsersInfos() {
		return joinUsersInfos;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through this
	 * entry.
	 */
	public void setJoinUsersInfos(List<JoinUserInfo> joinUsersInfos) {
		this.joinUsersInfos = joinUsersInfos;
	}

	public TopicOptionInfoList getTopicOptionInfoList() {
		return topicOptionInfoList;
	}

	public void setTopicOptionInfoList(TopicOptionInfoList topicOptionInfoList) {
		this.topicOptionInfoList = topicOptionInfoList;
	}
}
