/*
 * Carries the details of an app update: an int code plus a summary, version name, version code,
 * time and an APK download address, with everything but the code held as strings.
 */
package com.pellerex.homi.model.other;

/**
 * 
 * 版本更新细节
 */
public class UpdateInfo {
	
	private int code;
	/**
	 * versionCode is a String, not a number, so comparing two versions means parsing it first.
	 */
	private String summarize,varsionName,versionCode,time,apkUrl;
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getSummarize() {
		return summarize;
	}
	public void setSummarize(String summarize) {
		this.summarize = summarize;
	}
	public String getVarsionName() {
		return varsionName;
	}
	public void setVarsionName(String varsionName) {
		this.varsionName = varsionName;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getApkUrl() {
		return apkUrl;
	}
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}
