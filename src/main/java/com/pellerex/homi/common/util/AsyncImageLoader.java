/*
 * Loads a bitmap for a list position off the UI thread: a worker thread first tries the local
 * image cache and otherwise downloads the URL, and the result is posted back through a Handler to
 * an ImageCallback. Messages with what 0 carry the final bitmap and messages with what 1 carry
 * download progress in a Bundle of position, count and size. A downloaded image is written to the
 * cache under the same name that UtilComm.getMD5Str derives from the URL for the lookup, so the
 * next request for that URL is served from storage.
 */
package com.pellerex.homi.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pellerex.homi.model.other.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncImageLoader {

	private Activity activity;

	public AsyncImageLoader(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Always returns null. The bitmap reaches the caller only through imageLoaded, which runs on
	 * the thread that called this method, because the no-argument Handler binds to that thread's
	 * Looper, which must therefore exist (normally the UI thread).
	 */
	public Bitmap loadDrawable(final int position, final String imageUrl,
			final ImageCallback imageCallback) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
				case 0:
					imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
					break;
				case 1:
					Bundle bundle = message.getData();
					imageCallback.imageLoading(bundle.getInt("position"),
							bundle.getInt("count"), bundle.getInt("size"), imageUrl);
					break;
				default:
					break;
				}

			}
		};
		try {
			new Thread() {

				public void run() {
					String fileName = UtilComm.getMD5Str(imageUrl);
					Bitmap b = UtilImage.createBitmapFormSdcard(activity, UtilRes.getFilePath("/homi/image/" + fileName), 480);
					if (b != null) {
						Message message = handler.obtainMessage(0, b);
						handler.sendMessage(message);
					} else {
						// If the download fails, b is null and imageLoaded still fires with a null
						// bitmap, so callbacks must cope with null.
						b = loadImageFromUrl(imageUrl, handler, position);// 加载图片
						Message message = handler.obtainMessage(0, b);// 主要发送图片的信息
						handler.sendMessage(message);// 发送图片信息到主线程
					}
				}
			}.start();
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * 从远端加载一张图片
	 * @param url 图片路径
	 * @param hd 接收下载进度的Handler
	 * @param pos 图片位置
	 * @return Bitmap
	 */
	public Bitmap loadImageFromUrl(String url, Handler hd, int pos) {
		InputStream in = null;
		ByteArrayOutputStream bos = null;
		int size = 0;
		int count = 0; // 文件已经下载的大小
		HttpClient hc = null;
		try {
			if (TextUtils.isEmpty(url)) {
				return null;
			}
			HttpResponse response;
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 25 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 25 * 1000);
			hc = new DefaultHttpClient(httpParams);
			NetworkInfo networkInfo = UtilComm.getNetworkInfo();
			if (networkInfo.isProxy()) {
				HttpHost httpHost = new HttpHost(networkInfo.getProxyHost(),
						networkInfo.getProxyPort());
				hc.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						httpHost);
			}
			HttpGet get = new HttpGet(url);
			response = hc.execute(get);
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode != HttpStatus.SC_OK) {
				return null;
			}
			// HttpEntity reports a negative length when the server sends none, so size in progress
			// messages can be -1 while count keeps growing.
			size = (int) response.getEntity().getContentLength();
			in = response.getEntity().getContent();
			bos = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int nLen = 0;
			// One progress message is sent per read of up to 1024 bytes: a 3000-byte body gives
			// counts 1024, 2048 and 3000 at the least, and more if reads return fewer bytes.
			while ((nLen = in.read(buffer)) != -1) {
				count = count + nLen;
				bos.write(buffer, 0, nLen);
				Message msg = new Message();
				msg.what = 1;
				Bundle b = new Bundle();
				b.putInt("count", count);
				b.putInt("size", size);
				b.putInt("position", pos);
				msg.setData(b);
				hd.sendMessage(msg);
			}
			byte[] data = bos.toByteArray();
			if (data != null) {
				String fileName = UtilComm.getMD5Str(url);
				// 把获取到的网络图片信息写进SD卡
				UtilRes.writeDataToSdcard(data, "/homi/image/", fileName, false);
				// 把图片的信息变为Bitmap的方式返回图片的信息
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (OutOfMemoryError ex) {

		} catch (Exception ex) {
		
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A new DefaultHttpClient is built on every download, so its connection manager is
			// shut down here to release that client's connections.
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
		public void imageLoading(int position, int count, int size,
				String imageUrl);
	}

}
