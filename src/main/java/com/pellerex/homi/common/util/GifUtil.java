/*
 * Thin wrappers that build a fresh GifHelper on every call: getGif returns the frames only when
 * read reports 0 and null otherwise, and isGif returns the helper's own check.
 */
package com.pellerex.homi.common.util;

import java.io.InputStream;

/**
 * Gif文件操作
 */
public class GifUtil {
	public static GifHelper.GifFrame[] getGif(InputStream inputStream) {
		GifHelper.GifFrame[] gifFrames = null;
		GifHelper reader = new GifHelper();
		if (reader.read(inputStream) == 0) {
			gifFrames = reader.getFrames();
		}
		return gifFrames;
	}

	/**
	 * 判断是否是gif
	 */
	public static boolean isGif(InputStream inputStream) {
		GifHelper reader = new GifHelper();
		return reader.isGif(inputStream);
		
	}
}
