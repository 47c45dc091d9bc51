/*
 * Builds the registration request body. Setters fill private fields, and toJson writes them under
 * fixed keys into a new JSONObject on each call. Only the nickname, password and gender have
 * getters.
 */
package com.pellerex.homi.model.req;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求 (body of /user/register.json).
 */
public class ReqRegister {

	private String nickName;
	private String passwd;
	private String email;
	/**
	 * An int that is always written to the body, so 0 is sent when it was never set.
	 */
	private int gender;
	/**
	 * latitude and longitude are doubles that are always written, so 0.0 is sent for each when it
	 * was never set.
	 */
	private double latitude;
	private double longitude;
	private String deviceId;
	private String deviceName;
	private String os;
	private String osVer;
	private String cracked;
	private String operators;
	private String mac;
	private String appVer;
	private String phoneModel;
	private String screenSize;
	private String terminalId;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public void setCracked(String cracked) {
		this.cracked = cracked;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	/**
	 * The request body; a field never set (null) is left out.
	 */
	public JSONObject toJson() {
		// A fresh object on every call, so changing a field afterwards does not alter an earlier
		// result.
		JSONObject json = new JSONObject();
		try {
			json.put("nickName", nickName);
			json.put("passwd", passwd);
			json.put("email", email);
			// Primitive fields cannot be null, so their keys are always present, unlike the
			// strings.
			json.put("gender", gender);
			// JSONObject.put refuses NaN or infinite doubles with a JSONException. For example, a
			// NaN latitude stops the block here, so longitude and every key after it are missing
			// from the result.
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			json.put("deviceId", deviceId);
			json.put("deviceName", deviceName);
			json.put("os", os);
			json.put("osVer", osVer);
			json.put("cracked", cracked);
			json.put("operators", operators);
			json.put("mac", mac);
			json.put("appVer", appVer);
			json.put("phoneModel", phoneModel);
			json.put("screenSize", screenSize);
			json.put("terminalId", terminalId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
