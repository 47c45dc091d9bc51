/*
 * Plain serializable data holder for one chat message between mySelfId and yourSelfId. It carries
 * the message kind (type, mode, category), its text or hint, image addresses, a length and
 * counter, and read and send flags. Every field has a getter and setter. Nothing keeps chatTime
 * and time in step, so callers must set both.
 */
package com.pellerex.homi.model.chat;

import java.io.Serializable;

/**
 * 聊天消息 (one chat message, stored by TalkInfoDao).
 * chatTime is "yyyy-MM-dd HH:mm:ss" text; time is the same moment in milliseconds.
 */
public class TalkInfo implements Serializable {

	/**
	 * Fixed at 1, so serialized messages keep the same stream id when fields change. Java
	 * serialization still needs compatible fields to read older data.
	 */
	private static final long serialVersionUID = 1L;

	private String chatId;
	private int mySelfId;
	private int yourSelfId;
	private String notename;
	private String type;
	private String mode;
	private int category;
	private String content;
	private String hint;
	private String smallImage;
	private String largeImage;
	private int length;
	private String counter;
	/**
	 * The read and send flags are Strings, so their values are compared as text.
	 */
	private String isRead;
	private String isSendSuccess;
	/**
	 * Uses the same pattern as ConstantsDate.DF_NORMAL and DF_FULL.
	 */
	private String chatTime;
	/**
	 * A long, so it can be compared and sorted without parsing chatTime.
	 */
	private long time;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public int getMySelfId() {
		return mySelfId;
	}

	public void setMySelfId(int mySelfId) {
		this.mySelfId = mySelfId;
	}

	public int getYourSelfId() {
		return yourSelfId;
	}

	public void setYourSelfId(int yourSelfId) {
		this.yourSelfId = yourSelfId;
	}

	public String getNotename() {
		return notename;
	}

	public void setNotename(String notename) {
		this.notename = notename;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getLargeImage() {
		return largeImage;
	}

	public void setLargeImage(String largeImage) {
		this.largeImage = largeImage;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getCounter() {
		return counter;
	}

	public void setCounter(String counter) {
		this.counter = counter;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsSendSuccess() {
		return isSendSuccess;
	}

	public void setIsSendSuccess(String isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
