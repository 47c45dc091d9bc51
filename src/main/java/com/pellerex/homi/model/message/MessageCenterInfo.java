/*
 * Holds one message-centre index row as a mutable bean: a string id, the owning user id, an int
 * type code, a long creation time and three int flags. Values pass straight through the setters
 * with no validation.
 */
package com.pellerex.homi.model.message;

/**
 * 消息中心 (one index row of the message centre, stored by MessageCenterInfoDao).
 */
public class MessageCenterInfo {

	private String id;
	private int userId;
	private int type;
	private long createAt;
	/**
	 * isRead, isDeal and isDelete are ints, not booleans, so each keeps whatever int the source
	 * gives. Each stays 0 until its setter runs.
	 */
	private int isRead;
	private int isDeal;
	private int isDelete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsDeal() {
		return isDeal;
	}

	public void setIsDeal(int isDeal) {
		this.isDeal = isDeal;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
}
