package com.pellerex.homi.model.other;

import java.io.Serializable;

/**
 * 个人设置项：心情广播、位置、第三方分享设置类
 * 
 */
public class UserMoodSettingInfo implements Serializable {

	/**
	 * Kept at 1L. Changing it makes earlier serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	// 用户id
	private int userId;
	// 申请
	private int apply = 0;
	// 可见度
	private int visibility = 1;
	// 位置
	private int location = 0;
	// 心情广播
	private int moodBroadcast = 0;
	// Share to QQ
	private int shareToQQ = 0;
	// Share to Sina Weibo
	private int shareToSina = 0;
	// is First Setting
	private int isFirstSetting = 0;
	
	
	/**
	 * Starts with visibility at 1. apply, location, moodBroadcast, shareToQQ, shareToSina and
	 * isFirstSetting start at 0, and userId stays 0 until set.
	 */
	public UserMoodSettingInfo() {

	}

	/**
	 * @return the isFirstSetting
	 */
	public int getIsFirstSetting() {
		return isFirstSetting;
	}

	/**
	 * @param isFirstSetting
	 *            the isFirstSetting to set
	 */
	public void setIsFirstSetting(int isFirstSetting) {
		this.isFirstSetting = isFirstSetting;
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
	 * @return the apply
	 */
	public int getApply() {
		return apply;
	}

	/**
	 * @param apply
	 *            the apply to set
	 */
	public void setApply(int apply) {
		this.apply = apply;
	}

	/**
	 * @return the visibility
	 */
	public int getVisibility() {
		return visibility;
	}

	/**
	 * @param visibility
	 *            the visibility to set
	 */
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	/**
	 * @return the location
	 */
	public int getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(int location) {
		this.location = location;
	}

	/**
	 * @return the moodBroadcast
	 */
	public int getMoodBroadcast() {
		return moodBroadcast;
	}

	/**
	 * @param moodBroadcast
	 *            the moodBroadcast to set
	 */
	public void setMoodBroadcast(int moodBroadcast) {
		this.moodBroadcast = moodBroadcast;
	}

	/**
	 * The share flags, like every setter here, store any int as given. No range is checked.
	 */
	public int getShareToQQ() {
		return shareToQQ;
	}

	public void setShareToQQ(int shareToQQ) {
		this.shareToQQ = shareToQQ;
	}

	public int getShareToSina() {
		return shareToSina;
	}

	public void setShareToSina(int shareToSina) {
		this.shareToSina = shareToSina;
	}

}
