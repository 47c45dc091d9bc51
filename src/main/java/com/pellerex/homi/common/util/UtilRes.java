/*
 * Groups file helpers rooted at external storage with loaders for the emotion and animation
 * tables. Paths are built by plain concatenation, so dir and fileName arguments carry their own
 * "/" as documented. initEmotionArr must run before initEmojiData, which copies the emotionMap
 * filled by initEmotionArr into ApplicationData.emojiData. initAnimationData fills
 * ApplicationData.animationData on its own. Streams are closed through close, which prints and
 * swallows close errors.
 */
package com.pellerex.homi.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SD卡文件读写、下载，以及从资源中读入的表情/动画表
 */
public class UtilRes {

	/**
	 * 动画表情消息的提示文字（对方版本不支持动画时显示）
	 */
	private static final String ANIMATION_HINT = "[动画]";

	/**
	 * 表情文字（如"[face1]"）到图片资源id，顺序同face_arr
	 */
	private static LinkedHashMap<String, Integer> emotionMap = new LinkedHashMap<String, Integer>();

	/**
	 * SD卡根目录，不带结尾的"/"
	 */
	public static String getRootPath() {
		return ConstantsApp.SDCARD_ROOT_PATH;
	}

	/**
	 * @param fileName 以"/"开头的相对路径，如"/homi/image/xxx"
	 * @return 该文件在SD卡上的完整路径
	 */
	public static String getFilePath(String fileName) {
		return getRootPath() + fileName;
	}

	/**
	 * 新图片文件名
	 */
	public static String buildFileName() {
		return System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 图片缓存目录
	 */
	public static File getCacheDirectory(Context context, boolean preferExternal) {
		// Delegates to StorageUtils from the image loader library.
		return StorageUtils.getCacheDirectory(context, preferExternal);
	}

	/**
	 * Reads the stream to its end without closing it, so the caller still owns the stream.
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * 读取文本文件（UTF-8），读不到时返回""
	 */
	public static String readFile(String path) {
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			// A missing file raises FileNotFoundException, which is an IOException, so it also
			// yields "".
			return new String(readBytes(is), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(is);
		}
	}

	/**
	 * 写文件到SD卡根目录下的dir目录
	 * 
	 * @param dir 以"/"开头和结尾的目录，如"/homi/image/"
	 * @param append true为追加，false为覆盖
	 */
	public static void writeDataToSdcard(byte[] data, String dir, String fileName, boolean append) {
		OutputStream os = null;
		try {
			File path = new File(getRootPath() + dir);
			// Creates missing folders first; write errors are printed and not rethrown, so the
			// caller gets no result.
			path.mkdirs();
			os = new FileOutputStream(new File(path, fileName), append);
			os.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(os);
		}
	}

	/**
	 * 下载文件到SD卡根目录下的dir目录
	 * 
	 * @return 0成功，-1失败（失败时不留下文件）
	 */
	public static int downLoadFileToSdcard(Context context, String url, String dir, String fileName) {
		File path = new File(getRootPath() + dir);
		path.mkdirs();
		File file = new File(path, fileName);
		boolean ok = false;
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			// Connecting waits up to 10 s and each read up to 20 s. A status other than 200 leaves
			// ok false without creating the file.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				os = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
				ok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(is);
			close(os);
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (!ok) {
			// os is non-null only once the file has been opened, so a failure after that deletes
			// the partial file.
			if (os != null) {
				// 删除下载了一半的文件
				file.delete();
			}
			return -1;
		}
		return 0;
	}

	public static void fileCopy(String src, String dest) {
		InputStream is = null;
		OutputStream os = null;
		try {
			File destFile = new File(dest);
			// Creates the destination folder first; errors are printed and not rethrown.
			if (destFile.getParentFile() != null) {
				destFile.getParentFile().mkdirs();
			}
			is = new FileInputStream(src);
			os = new FileOutputStream(destFile);
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(is);
			close(os);
		}
	}

	/**
	 * 删除目录中修改时间早于days天前的文件
	 * 
	 * @param includeSubDir 是否连子目录中的文件一起清理
	 */
	public static void deleteOverdueFile(String dir, int days, boolean includeSubDir) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null for a missing path or a non-directory, so nothing is done.
		if (files == null) {
			return;
		}
		// 24L keeps the product in long: 30 days is 2,592,000,000 ms, past the int range.
		long deadline = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
		for (File file : files) {
			// Subfolders are only searched, never removed themselves.
			if (file.isDirectory()) {
				if (includeSubDir) {
					deleteOverdueFile(file.getPath(), days, true);
				}
			} else if (file.lastModified() < deadline) {
				file.delete();
			}
		}
	}

	/**
	 * 读入表情表：R.array.face_arr 是表情图片（drawable）引用的数组，每个表情的文字为"[图片资源名]"
	 */
	public static void initEmotionArr(Context context) {
		emotionMap.clear();
		Resources res = context.getResources();
		TypedArray faces = res.obtainTypedArray(R.array.face_arr);
		for (int i = 0; i < faces.length(); i++) {
			int id = faces.getResourceId(i, 0);
			if (id != 0) {
				// The key is the resource entry name in brackets, so a drawable named face1
				// becomes "[face1]". Entries without a resource id are skipped.
				emotionMap.put("[" + res.getResourceEntryName(id) + "]", id);
			}
		}
		// The TypedArray has to be recycled once reading is done.
		faces.recycle();
	}

	/**
	 * 生成表情面板数据 ApplicationData.emojiData，每项：
	 * "MsgContext"=表情文字，"sourceName"=图片资源名，"coverId"=图片资源id
	 */
	public static void initEmojiData(ApplicationData app) {
		// Rebuilt from scratch in emotionMap's insertion order, which is face_arr order.
		ApplicationData.emojiData.clear();
		Resources res = app.getResources();
		for (Map.Entry<String, Integer> entry : emotionMap.entrySet()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("MsgContext", entry.getKey());
			map.put("sourceName", res.getResourceEntryName(entry.getValue()));
			map.put("coverId", entry.getValue());
			ApplicationData.emojiData.add(map);
		}
	}

	/**
	 * 读入动画表情：R.array.xian_mi_animation_arr 是GIF图片（drawable）引用的数组。
	 * ApplicationData.animationData 每项：动画名（图片资源名，如"xiao_mi_1"）=解码后的帧(GifHelper.GifFrame[])，
	 * "MsgContext"=提示文字，"sourceName"=动画名，"coverId"=封面图 R.drawable.动画名_cover
	 */
	public static void initAnimationData(Context context) {
		ApplicationData.animationData.clear();
		Resources res = context.getResources();
		TypedArray animations = res.obtainTypedArray(R.array.xian_mi_animation_arr);
		for (int i = 0; i < animations.length(); i++) {
			int id = animations.getResourceId(i, 0);
			if (id == 0) {
				continue;
			}
			String name = res.getResourceEntryName(id);
			InputStream is = res.openRawResource(id);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The stream is closed right after GifUtil.getGif returns.
			map.put(name, GifUtil.getGif(is));
			close(is);
			map.put("MsgContext", ANIMATION_HINT);
			map.put("sourceName", name);
			// getIdentifier returns 0 when no drawable named name + "_cover" exists.
			map.put("coverId", res.getIdentifier(name + "_cover", "drawable", context.getPackageName()));
			ApplicationData.animationData.add(map);
		}
		animations.recycle();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
