/*
 * Holds one system notice as a mutable bean: an int id and a separate string notice id, the
 * owner's user id, a title, body text, a link with its display name, and a long creation time. The
 * accessors copy values in and out with no checks.
 */
package com.pellerex.homi.model.message;

/**
 * 系统消息 (system notice, stored by SystemMessageInfoDao).
 */
public class NewSystemMessageInfo {

	/**
	 * The int id and the string notifyId are never derived from each other here, so both must be
	 * set explicitly.
	 */
	private int id;
	private String notifyId;
	private int ownUserId;
	private String title;
	private String content;
	/**
	 * link and linkName are independent strings. Either may be null when the other is set.
	 */
	private String link;
	private String linkName;
	private long createAt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}
}
