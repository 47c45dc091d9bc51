/*
 * Builds the mood-posting request body. Setters fill private fields, and toJson writes them into a
 * new JSONObject on each call. Only moodId, content, visibility, broadcasted and allowedToApply
 * have getters.
 */
package com.pellerex.homi.model.req;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表心情请求 (body of /mood/post.json).
 */
public class ReqShareMood {

	/**
	 * An int code sent under the "mood" key. It defaults to 0 when never set.
	 */
	private int moodId;
	private String content;
	private int visibility;
	private int broadcasted;
	private int allowedToApply;
	private double latitude;
	private double longitude;
	private String suffix;

	public int getMoodId() {
		return moodId;
	}

	public void setMoodId(int moodId) {
		this.moodId = moodId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public int getBroadcasted() {
		return broadcasted;
	}

	public void setBroadcasted(int broadcasted) {
		this.broadcasted = broadcasted;
	}

	public int getAllowedToApply() {
		return allowedToApply;
	}

	public void setAllowedToApply(int allowedToApply) {
		this.allowedToApply = allowedToApply;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * The request body; the mood type goes under "mood". A field never set (null) is left out.
	 */
	public JSONObject toJson() {
		// A new object on every call, so later setter calls do not change an earlier result.
		JSONObject json = new JSONObject();
		try {
			json.put("mood", moodId);
			json.put("content", content);
			// visibility, broadcasted and allowedToApply are ints and are always sent, as 0 when
			// never set.
			json.put("visibility", visibility);
			json.put("broadcasted", broadcasted);
			json.put("allowedToApply", allowedToApply);
			// A NaN or infinite latitude or longitude makes put throw a JSONException. With a NaN
			// latitude, the longitude and suffix keys are then left out of the result.
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			// Written last, so an exception on any earlier key means suffix is never added.
			json.put("suffix", suffix);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns the object even after a caught JSONException, possibly with some keys missing.
		return json;
	}
}
