/*
 * Holds one report-feedback notice as a mutable bean: a string notice id, the owner's user id, an
 * int category code, text content and a long creation time. Plain getters and setters only.
 */
package com.pellerex.homi.model.message;

/**
 * 举报反馈消息 (report feedback notice, stored by ReportFeedBackInfoDao).
 */
public class ReportFeedbackMessageInfo {

	private String notifyId;
	private int ownUserId;
	/**
	 * Stored as a raw int code. No range is enforced, so any int the source supplies is kept.
	 */
	private int category;
	private String content;
	private long createAt;

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public int getOwnUserId() {
		return ownUserId;
	}

	public void setOwnUserId(int ownUserId) {
		this.ownUserId = ownUserId;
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

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}
}
