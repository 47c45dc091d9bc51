package com.pellerex.homi.model.other;

/**
 * 省/市 (a province or city row of the area table; pId is the parent province).
 */
public class AreaInfo {

	private String id;
	private String name;
	private String pId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}
}
