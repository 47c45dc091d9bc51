/*
 * Collects the user profile values to change and builds the update body from them in toJson. A
 * caller sets only what the user edited and then asks for the body.
 */
package com.pellerex.homi.model.req;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息请求 (body of /user/update.json).
 */
public class ReqUpdateUserInfo {

	private String nickName;
	private String passwd;
	private String province;
	private String city;
	private String district;
	/**
	 * Holds the birthday text exactly as the caller gave it; nothing here checks its format. The
	 * getter and setter keep this field's spelling.
	 */
	private String brithDay;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getBrithDay() {
		return brithDay;
	}

	public void setBrithDay(String brithDay) {
		this.brithDay = brithDay;
	}

	/**
	 * The request body: only the fields that were set, so the server changes only those.
	 * The birthday goes under "birthday".
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// If a put throws, the later keys are skipped and the partial object is returned without
		// any signal to the caller.
		try {
			json.put("nickName", nickName);
			json.put("passwd", passwd);
			json.put("province", province);
			json.put("city", city);
			json.put("district", district);
			json.put("birthday", brithDay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
