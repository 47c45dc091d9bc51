/*
 * Shows a remote image in an ImageView through several displayImage variants. Each variant first
 * looks up ImageCatchManager under a key made from the url by getMD5Str. On a miss it shows a
 * placeholder, tags the view with the url and starts a MyAsyncTask. The task reads the file from
 * local storage or downloads it, caches the raw bitmap, reshapes it and posts it only if the
 * view's tag still matches. The instance fields hold the shaping mode of the latest call:
 * resetMode clears them at the start of each variant and the task copies them in its constructor.
 */
package com.pellerex.homi.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.concurrent.RejectedExecutionException;

/**
 * 图片下载
 */

public class ImageLoader {

	private int size = 70;// 生成图片的大小
	private boolean isCircle;// 是否为圆形
	private int radius;// 边角弧度
	private int ImageWidth;// 传过来的宽度
	/**
	 * -1 means not set; the task crops to a square only when both width and height differ from -1.
	 */
	private int width = -1;
	private int height = -1;
	private int imageHeight;// 图片高度
	private boolean ishoWorldBg;// 是否为背景图

	/**
	 * 显示圆角头像
	 * 
	 * @param url
	 * @param mContext
	 * @param imageView
	 * @param defaultIcon
	 * @param Circlewidth
	 */
	public void displayImage(String url, Context mContext, ImageView imageView,
			int defaultIcon, boolean isCircle, int Imageradius, int Circlewidth) {
		// Clears the mode left by an earlier call. Then radius takes Circlewidth, while ImageWidth
		// and size both take Imageradius, in the order the parameters are passed.
		resetMode();
		radius = Circlewidth;
		this.isCircle = isCircle;
		ImageWidth = Imageradius;
		size = Imageradius;
		imageView.setImageBitmap(null);
		if (TextUtils.isEmpty(url)) {
			// With no url, the placeholder is shrunk to an ImageWidth square and rounded with
			// radius, matching the shape a loaded image would get.
			Bitmap bitmap = UtilImage.decodeRawBitmap(mContext, defaultIcon);
			bitmap = UtilImage.lessenBitmap(bitmap, ImageWidth, ImageWidth);
			bitmap = UtilImage.toRoundCorner(bitmap, radius);
			imageView.setImageBitmap(bitmap);
		} else {
			String hashimg = UtilComm.getMD5Str(url);
			// 1.判断内存中是否存在
			Bitmap bitmap = ImageCatchManager.getBitmap(hashimg);
			UtilComm.log("T bitmap  =" + bitmap);
			// A cached bitmap is used directly only when isCircle is true; otherwise this variant
			// shows the placeholder and starts a new load.
			if (bitmap != null && isCircle) {
				bitmap = UtilImage.lessenBitmap(bitmap, ImageWidth, ImageWidth);
				bitmap = UtilImage.toRoundCorner(bitmap, radius);
				imageView.setTag(url);
				imageView.setImageBitmap(bitmap);
			} else {
				bitmap = UtilImage.decodeRawBitmap(mContext, defaultIcon);
				bitmap = UtilImage.lessenBitmap(bitmap, ImageWidth, ImageWidth);
				bitmap = UtilImage.toRoundCorner(bitmap, radius);
				imageView.setImageBitmap(bitmap);
				imageView.setTag(url);
				new MyAsyncTask(imageView, mContext).execute(url);
			}
		}
	}

	/**
	 * 全屏,等比
	 */
	public void displayImage(String url, Context mContext, ImageView imageView,
			int imageHeight, int size, boolean ishoWorldBg) {
		resetMode();
		this.size = size;
		imageView.setImageBitmap(null);
		this.imageHeight = imageHeight;
		this.ishoWorldBg = ishoWorldBg;
		// An empty url leaves the view blank; this variant sets no placeholder.
		if (!TextUtils.isEmpty(url)) {
			String hashimg = UtilComm.getMD5Str(url);
			// 1.判断内存中是否存在
			Bitmap bitmap = ImageCatchManager.getBitmap(hashimg);
			if (bitmap != null) {
				bitmap = UtilImage.lessenBitmap(bitmap, size, imageHeight);
				imageView.setTag(url);
				imageView.setImageBitmap(bitmap);
			} else {
				try {
					imageView.setTag(url);
					// If the task queue refuses the task, execute throws
					// RejectedExecutionException, which is printed, and the view stays blank.
					new MyAsyncTask(imageView, mContext).execute(url);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 无固定宽度的,头像
	 * 
	 * @param url
	 * @param mContext
	 * @param imageView
	 * @param defaultIcon
	 */
	public void displayImage(String url, Context mContext, ImageView imageView,
			int defaultIcon) {
		resetMode();
		imageView.setImageBitmap(null);
		if (TextUtils.isEmpty(url)) {
			// Nothing is resized here, so the view's own layout decides the image size.
			imageView.setImageResource(defaultIcon);
		} else {
			String hashimg = UtilComm.getMD5Str(url);
			// 1.判断内存中是否存在
			Bitmap bitmap = ImageCatchManager.getBitmap(hashimg);
			if (bitmap != null) {
				imageView.setTag(url);
				imageView.setImageBitmap(bitmap);
			} else {
				// 默认图片
				imageView.setImageResource(defaultIcon);
				try {
					// 添加iv tag
					imageView.setTag(url);
					new MyAsyncTask(imageView, mContext).execute(url);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			}// end if
		}// end if
	}

	/**
	 * 裁成方形,显示图片
	 * 
	 * @param url
	 * @param mContext
	 * @param imageView
	 * @param defaultIcon
	 * @param width
	 * @param height
	 */
	public void displayImage(String url, Context mContext, ImageView imageView,
			int defaultIcon, int width, int height) {
		resetMode();
		this.width = width;
		this.height = height;
		// size, taken from width, is the side of the square crop; height is only checked against
		// -1.
		size = width;
		imageView.setImageBitmap(null);
		if (TextUtils.isEmpty(url)) {
			Bitmap bitmap = UtilImage.decodeRawBitmap(mContext, defaultIcon);
			bitmap = UtilImage.lessenBitmap(bitmap, width);
			imageView.setImageBitmap(bitmap);
		} else {
			String hashimg = UtilComm.getMD5Str(url);
			// 1.判断内存中是否存在
			Bitmap bitmap = ImageCatchManager.getBitmap(hashimg);
			if (bitmap != null) {
				// Crops a square from the top-left corner: side size when the bitmap is larger in
				// both directions, else the shorter side. For example, with size 100, 300x200
				// gives 100x100, 80x200 gives 80x80, and 100x300 matches no strict branch and
				// gives 100x100. The crop is passed to lessenBitmap with size and rounded with 4.
				if (bitmap != null && width != -1 && height != -1) {
					if (bitmap.getHeight() > size && bitmap.getWidth() > size) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, size, size);
					} else if (bitmap.getHeight() > size
							&& bitmap.getWidth() < size) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getWidth());
					} else if (bitmap.getHeight() < size
							&& bitmap.getWidth() > size) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getHeight(), bitmap.getHeight());
					} else {
						if (bitmap.getHeight() >= bitmap.getWidth()) {
							bitmap = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getWidth());
						} else {
							bitmap = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getHeight(), bitmap.getHeight());
						}
					}
					bitmap = UtilImage.lessenBitmap(bitmap, size, size);
					bitmap = UtilImage.toRoundCorner(bitmap, 4);
				}

				imageView.setTag(url);
				imageView.setImageBitmap(bitmap);
			} else {
				// On a miss, the placeholder is shrunk by width while the task loads the real
				// image.
				bitmap = UtilImage.decodeRawBitmap(mContext, defaultIcon);
				bitmap = UtilImage.lessenBitmap(bitmap, width);
				imageView.setImageBitmap(bitmap);
				
				try {
					imageView.setTag(url);
					new MyAsyncTask(imageView, mContext).execute(url);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			}// end if
		}// end if
	}

	/**
	 * @param url
	 *            url地址or图片id
	 * @param mContext
	 *            上下文
	 * @param imageView
	 * @param defaultIcon
	 *            ,默认图片id
	 * @param width
	 */
	public void displayImage(String url, Context mContext, ImageView imageView,
			int defaultIcon, int width) {
		resetMode();
		this.width = width;
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url)) {
			// An empty url shows the placeholder decoded without scaling, unlike the square
			// variant.
			bitmap = UtilImage.decodeRawBitmap(mContext, defaultIcon);
			imageView.setImageBitmap(bitmap);
		} else {
			String hashimg = UtilComm.getMD5Str(url);
			// 1.判断内存中是否存在
			bitmap = ImageCatchManager.getBitmap(hashimg);
			if (bitmap != null) {
				imageView.setTag(url);
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(defaultIcon);
				try {
					imageView.setTag(url);
					new MyAsyncTask(imageView, mContext).execute(url);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			}// end if
		}// end if
	}

	/**
	 * @param url
	 *            url地址
	 * @param mContext
	 *            上下文
	 * @param imageView
	 * @param defaultIcon
	 *            默认图片, 0 表示不设置
	 * @param isPhotoComment
	 * @param width
	 */
	public void displayImage(String url, Context mContext, ImageView imageView,
			int defaultIcon, boolean isPhotoComment, int width) {
		resetMode();
		size = width;
		imageView.setImageBitmap(null);
		if (TextUtils.isEmpty(url)) {
			// A defaultIcon of 0 means no placeholder, so the view stays cleared.
			if (defaultIcon != 0) {
				imageView.setImageResource(defaultIcon);
			}
		} else {
			String hashimg = UtilComm.getMD5Str(url);
			// 1.判断内存中是否存在
			Bitmap bitmap = ImageCatchManager.getBitmap(hashimg);
			if (bitmap != null) {
				imageView.setTag(url);
				imageView.setImageBitmap(bitmap);
			} else {
				if (defaultIcon != 0) {
					imageView.setImageResource(defaultIcon);
				}
				try {
					imageView.setTag(url);
					new MyAsyncTask(imageView, mContext).execute(url);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			}// end if
		}// end if
	}

	/**
	 * 回收Bitmap（不做任何回收）
	 * 
	 * @param bitmap
	 */
	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
		}
	}

	/**
	 * Puts the shaping flags back to their defaults. size, radius, ImageWidth and imageHeight keep
	 * their last values, so a variant that does not set size hands the previous call's size to the
	 * task.
	 */
	private void resetMode() {
		isCircle = false;
		ishoWorldBg = false;
		width = -1;
		height = -1;
	}

	/**
	 * 从本地或网络加载图片并按当前设置处理
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		/**
		 * Held so onPostExecute can compare its tag; set to null after a successful post.
		 */
		private ImageView imageView;
		private Context activity;
		/**
		 * Set in doInBackground and compared with the view's tag in onPostExecute.
		 */
		private String url;
		private final int size, radius, ImageWidth, width, height, imageHeight;
		private final boolean isCircle, ishoWorldBg;

		/**
		 * Copies the loader's mode fields at creation, on the calling thread, so later
		 * displayImage calls on the same loader cannot change how this image is processed.
		 */
		public MyAsyncTask(ImageView imageView, Context activity) {
			super();
			this.imageView = imageView;
			this.activity = activity;
			this.size = ImageLoader.this.size;
			this.radius = ImageLoader.this.radius;
			this.ImageWidth = ImageLoader.this.ImageWidth;
			this.width = ImageLoader.this.width;
			this.height = ImageLoader.this.height;
			this.imageHeight = ImageLoader.this.imageHeight;
			this.isCircle = ImageLoader.this.isCircle;
			this.ishoWorldBg = ImageLoader.this.ishoWorldBg;
			imageView.setDrawingCacheEnabled(false);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Only the first url passed to execute is used.
			url = params[0];
			if (url == null) {
				return null;
			}
			Bitmap bitmap = null;
			try {
				String hashfilename = UtilComm.getMD5Str(url);
				// First tries the local file named by the url's hash under /homi/image/, passing
				// size to the decoder.
				bitmap = UtilImage.createBitmapFormSdcard(activity, UtilRes.getFilePath("/homi/image/" + hashfilename), size);
				if (bitmap == null) {// 如果本地没有对应图片，则从网络上下载
					// On a local miss, the file is downloaded under the same name, and it is
					// decoded only when the result is 0.
					int downResult = UtilRes.downLoadFileToSdcard(activity, url, "/homi/image/", hashfilename);
					if (downResult == 0) {
						String pathTemp = UtilRes.getFilePath("/homi/image/" + hashfilename);
						if (pathTemp != null) {
							bitmap = UtilImage.createBitmapFormSdcard(activity, pathTemp, size);
						}
					}
				}// end if
				// The bitmap is cached before any shaping, so cache hits in displayImage do their
				// own reshaping; a null bitmap is skipped by putBitmap.
				ImageCatchManager.putBitmap(hashfilename, bitmap);

				// These three shaping steps are checked in turn against the copied flags;
				// resetMode and the variants turn on at most one of them per call.
				if (bitmap != null && ishoWorldBg) {
					bitmap = UtilImage.lessenBitmap(bitmap, size, imageHeight);
				}

				if (bitmap != null && isCircle) {
					bitmap = UtilImage.lessenBitmap(bitmap, ImageWidth, ImageWidth);
					bitmap = UtilImage.toRoundCorner(bitmap, radius);
				}

				// The same top-left square crop as the square displayImage variant, except the
				// corners are rounded with 7 instead of 4.
				if (bitmap != null && width != -1 && height != -1) {
					Bitmap listRectbitmap = null;
					if (bitmap.getHeight() > size && bitmap.getWidth() > size) {
						listRectbitmap = Bitmap.createBitmap(bitmap, 0, 0, size, size);
					} else if (bitmap.getHeight() > size	&& bitmap.getWidth() < size) {
						listRectbitmap = Bitmap.createBitmap(
								bitmap, 0, 0, bitmap.getWidth(), bitmap.getWidth());
					} else if (bitmap.getHeight() < size && bitmap.getWidth() > size) {
						listRectbitmap = Bitmap.createBitmap(	bitmap, 0, 0, bitmap.getHeight(), bitmap.getHeight());
					} else {
						if (bitmap.getHeight() >= bitmap.getWidth()) {
							listRectbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getWidth());
						} else {
							listRectbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getHeight(), bitmap.getHeight());
						}
					}
					listRectbitmap = UtilImage.lessenBitmap(listRectbitmap, size, size);
					bitmap = UtilImage.toRoundCorner(listRectbitmap, 7);
				}

				return bitmap;
			} catch (OutOfMemoryError e) {
				return null;
			}
		}

		/**
		 * The view may be reused for another url while the task runs. The result is shown only
		 * when the tag still equals this url, so a late download does not overwrite a newer image.
		 * A null result posts nothing.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			// 再次判断tag是否一致，一致才赋值显示，防止恶劣网络下 图片快速切换混乱
			if (imageView.getTag().equals(url) && result != null && imageView != null) {
				imageView.setImageBitmap(result);
				recycleBitmap(result);
				// Drops the view reference after posting, so the finished task no longer holds the
				// view.
				imageView = null;
			}
		}// end func
	}
	
	
}// end class
