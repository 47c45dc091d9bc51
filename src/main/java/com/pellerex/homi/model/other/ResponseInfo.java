package com.pellerex.homi.model.other;

import java.io.Serializable;

/**
 * 请求结果 (status code, message and raw result text of a server reply).
 * Serializable because UserInfo holds one.
 */
public class ResponseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;
	private String message;
	private String result;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
