/*
 * Bundles two separately held user photos with a further list of photos. All three start null, and
 * the class sets no relation between the pair and the list.
 */
package com.pellerex.homi.model.space;

import java.util.List;

public class HoWorldPhotoInfo {

	private UserPhotoInfo photoOne;
	private UserPhotoInfo phototwo;
	private List<UserPhotoInfo> list;

	public List<UserPhotoInfo> getList() {
		return list;
	}

	public void setList(List<UserPhotoInfo> list) {
		this.list = list;
	}

	public UserPhotoInfo getPhotoOne() {
		return photoOne;
	}

	public void setPhotoOne(UserPhotoInfo photoOne) {
		this.photoOne = photoOne;
	}

	public UserPhotoInfo getPhototwo() {
		return phototwo;
	}

	public void setPhototwo(UserPhotoInfo phototwo) {
		this.phototwo = phototwo;
	}

}
