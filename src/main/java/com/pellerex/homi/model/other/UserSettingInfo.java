package com.pellerex.homi.model.other;

import java.io.Serializable;

/**
 * 个人设置项：消息提醒,隐私设置类
 * 
 *
 */
public class UserSettingInfo implements Serializable {

	/**
	 * Kept at 1L. Changing it makes earlier serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	//用户id
	private int userId = 0;
	//铃声  默认: 开
	private int toneAlert = 1;
	//振动    默认: 开
	private int vibratingAlert = 1;
	// 是否显示消息
	private int notify = 1;
	// 聊天记录保留时间
	private int chatRecordLifeCycle = 30;
	
	//是否接收附近人心情
	private int receiveNearbyMood = 1;
	//是否过滤附近人心情
	private int receiverNearbyMoodFilter = 0;
	//接收附近心情的限制
	private int receiveNearbyMoodLimit = 2;
	
	/**
	 * Defaults are toneAlert, vibratingAlert, notify and receiveNearbyMood at 1,
	 * receiverNearbyMoodFilter at 0, chatRecordLifeCycle at 30 and receiveNearbyMoodLimit at 2.
	 * Setters accept any int without a range check.
	 */
	public UserSettingInfo() {

	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the toneAlert
	 */
	public int getToneAlert() {
		return toneAlert;
	}

	/**
	 * @param toneAlert
	 *            the toneAlert to set
	 */
	public void setToneAlert(int toneAlert) {
		this.toneAlert = toneAlert;
	}

	/**
	 * @return the vibratingAlert
	 */
	public int getVibratingAlert() {
		return vibratingAlert;
	}

	/**
	 * @param vibratingAlert
	 *            the vibratingAlert to set
	 */
	public void setVibratingAlert(int vibratingAlert) {
		this.vibratingAlert = vibratingAlert;
	}

	/**
	 * @return the notify
	 */
	public int getNotify() {
		return notify;
	}

	/**
	 * @param notify
	 *            the notify to set
	 */
	public void setNotify(int notify) {
		this.notify = notify;
	}

	/**
	 * @return the chatRecordLifeCycle
	 */
	public int getChatRecordLifeCycle() {
		return chatRecordLifeCycle;
	}

	/**
	 * @param chatRecordLifeCycle
	 *            the chatRecordLifeCycle to set
	 */
	public void setChatRecordLifeCycle(int chatRecordLifeCycle) {
		this.chatRecordLifeCycle = chatRecordLifeCycle;
	}

	/**
	 * @return the receiveNearbyMood
	 */
	public int getReceiveNearbyMood() {
		return receiveNearbyMood;
	}

	/**
	 * @param receiveNearbyMood
	 *            the receiveNearbyMood to set
	 */
	public void setReceiveNearbyMood(int receiveNearbyMood) {
		this.receiveNearbyMood = receiveNearbyMood;
	}

	/**
	 * @return the receiverNearbyMoodFilter
	 */
	public int getReceiverNearbyMoodFilter() {
		return receiverNearbyMoodFilter;
	}

	/**
	 * @param receiverNearbyMoodFilter
	 *            the receiverNearbyMoodFilter to set
	 */
	public void setReceiverNearbyMoodFilter(int receiverNearbyMoodFilter) {
		// This field and its accessors use "receiver", while the neighbouring receiveNearbyMood
		// and receiveNearbyMoodLimit use "receive". Callers must match each name exactly.
		this.receiverNearbyMoodFilter = receiverNearbyMoodFilter;
	}

	/**
	 * @return the receiveNearbyMoodLimit
	 */
	public int getReceiveNearbyMoodLimit() {
		return receiveNearbyMoodLimit;
	}

	/**
	 * @param receiveNearbyMoodLimit
	 *            the receiveNearbyMoodLimit to set
	 */
	public void setReceiveNearbyMoodLimit(int receiveNearbyMoodLimit) {
		this.receiveNearbyMoodLimit = receiveNearbyMoodLimit;
	}

	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialversionuid() {
		// Static, so bean introspection does not report it as a property. It always returns 1L.
		return serialVersionUID;
	}

}
