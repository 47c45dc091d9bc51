/*
 * Wraps the platform Base64 encoder with the NO_WRAP flag, so the output is a single line.
 */
package com.pellerex.homi.common.util;

/**
 * Base64编码，结果不换行
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
