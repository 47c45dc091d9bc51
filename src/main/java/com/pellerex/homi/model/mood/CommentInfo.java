/*
 * Holds one comment record: who wrote it, who it is addressed to, its text, creation time, the
 * event it belongs to, and the display names and avatar shown with it. It has plain getters and
 * setters and no logic of its own. Being Serializable, a whole record can be written to and read
 * back from Java object streams.
 */
package com.pellerex.homi.model.mood;

import java.io.Serializable;

public class CommentInfo implements Serializable{
	/**
	 * 评论内容信息
	 */
	private static final long serialVersionUID = 1L;
	private int receiver;
	private int reviewer;
	/**
	 * block and deleted are plain ints with no range check; both start at 0 until a setter runs.
	 */
	private int block;
	private int deleted;
	private int id;
	private String content;
	/**
	 * createAt and eventId are longs, while every other id here is an int, so only these two can
	 * hold values beyond int range.
	 */
	private long createAt;
	private long eventId;
	private String receiverNickName;
	private String reviewerAvatar;
	private String reviewerNickName;
	private int referId;
	private int floor;
	public int getReceiver() {
		return receiver;
	}
	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}
	public int getBlock() {
		return block;
	}
	public void setBlock(int block) {
		this.block = block;
	}
	public int getDeleted() {
		return deleted;
	}
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getCreateAt() {
		return createAt;
	}
	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}
	public long getEventId() {
		return eventId;
	}
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
	public String getReceiverNickName() {
		return receiverNickName;
	}
	public void setReceiverNickName(String receiverNickName) {
		this.receiverNickName = receiverNickName;
	}
	public String getReviewerAvatar() {
		return reviewerAvatar;
	}
	public void setReviewerAvatar(String reviewerAvatar) {
		this.reviewerAvatar = reviewerAvatar;
	}
	public String getReviewerNickName() {
		return reviewerNickName;
	}
	public void setReviewerNickName(String reviewerNickName) {
		this.reviewerNickName = reviewerNickName;
	}
	public int getReviewer() {
		return reviewer;
	}
	public void setReviewer(int reviewer) {
		this.reviewer = reviewer;
	}
	public int getReferId() {
		return referId;
	}
	public void setReferId(int referId) {
		this.referId = referId;
	}
	public int getFloor() {
		return floor;
	}
	public void setFloor(int floor) {
		this.floor = floor;
	}

	
}
