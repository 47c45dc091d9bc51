/*
 * Holds a photo's id with its normal and large image URLs and an album count, serializable with
 * version 1L. The album count accessors are named getablmCount and setablmCount, with a lowercase
 * letter after get and set.
 */
package com.pellerex.homi.model.space;

import java.io.Serializable;

public class PhotoUrl implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 相册件数 */
	private int ablmCount;
	/** 图片URL */
	private String photoUrl = "";
	/** 图片Id */
	private long photoId;
	/** 大图URL */
	private String LargePhotoUrl = "";

	public int getablmCount() {
		return ablmCount;
	}

	public void setablmCount(int _ablmCount) {
		this.ablmCount = _ablmCount;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getLargePhotoUrl() {
		return LargePhotoUrl;
	}

	/**
	 * Assigns the capitalized field LargePhotoUrl directly; the lowercase parameter name keeps the
	 * two apart without this.
	 */
	public void setLargePhotoUrl(String largePhotoUrl) {
		LargePhotoUrl = largePhotoUrl;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

}
