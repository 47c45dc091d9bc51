/*
 * Holds one comment as a serializable bean that is filled only through setters. No field has a
 * getter here. Values are stored as given, with ids numeric and names, content and time kept as
 * strings.
 */
package com.pellerex.homi.model.other;

import java.io.Serializable;

/**
 * 评论 (a comment as parsed by DataParseSpace / DataParseTopic).
 * Not the same shape as model.mood.CommentInfo.
 */
public class CommentInfo implements Serializable {

	/**
	 * Pins the serialization stream version so comments written earlier can still be read after
	 * compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * commentId and targetId are longs, and userId is an int. All three are independent numbers.
	 */
	private long commentId;
	private long targetId;
	private int userId;
	private String nickname;
	/**
	 * The receiver is a String while userId is an int, so the two identifiers are not the same
	 * type and cannot be compared directly.
	 */
	private String receiver;
	private String receiveNickname;
	private String commentContent;
	/**
	 * Stored as the text given. No date parsing happens here.
	 */
	private String commentTime;
	private String administrator;

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setReceiveNickname(String receiveNickname) {
		this.receiveNickname = receiveNickname;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public void setAdministrator(String administrator) {
		this.administrator = administrator;
	}
}
