/*
 * An ImageView that plays named frame arrays from ApplicationData.animationData, either in itself
 * or as the background of another view. A DrawThread steps through the frames, stores each bitmap
 * in currentImage and posts a message to redrawHandler, which applies the bitmap on the thread
 * that created the view. figFramsArr, currentImage, isRun, pause and dt are shared between the two
 * threads. showCover pauses playback and shows a static drawable; showAnimation resumes it.
 */
package com.pellerex.homi.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.util.GifHelper;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 
 * @类说明：播放GIF图片，或者作为背景显示
 */
public class GifView extends ImageView {

	public enum GifImageType {

		// 同步解码
		WAIT_FINISH(0),

		// 异步解码
		SYNC_DECODER(1),

		// 只是显示第一帧
		COVER(2);

		GifImageType(int i) {
			nativeInt = i;
		}

		final int nativeInt;
	}

	private GifHelper.GifFrame[] figFramsArr;

	private Bitmap currentImage = null;

	private boolean isRun = true;

	private boolean pause = false;

	
	private DrawThread dt = null;

	private int coverId;

	private View backView = null;

	public GifView(Context context) {

		super(context);

		setScaleType(ScaleType.FIT_XY);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_XY);

	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		/**
		 * GIF 的播放应该是线程中做，不应该在主线程中做 自定义的Handler使用
		 */
	}

	@Override
	protected void onDetachedFromWindow() {
		// Setting dt to null makes the running thread's dt == this check fail, so it exits, and
		// the next setGifImage starts a fresh thread.
		isRun = false;
		dt = null;

		super.onDetachedFromWindow();
	}

	/**
	 * A Handler built without a Looper binds to the creating thread's looper, so the frames are
	 * applied on the UI thread.
	 */
	private Handler redrawHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (backView != null) {
					// The background gets a new drawable built from whatever currentImage holds
					// when the message is handled.
					backView.setBackgroundDrawable(new BitmapDrawable(
							currentImage));
				} else {
					drawImage();
				}
			} catch (Exception e) {
				Log.e("GifView", e.toString());
			}
		}
	};

	/**
	 * One DrawThread runs while the view is attached. Later calls just swap figFramsArr, which the
	 * running thread reads on every pass; after a detach the next call starts a new thread.
	 */
	private void setGifDecoderImage(String id, int cover) {

		/**
		 * 首先确定线程是否在运行，如果运行 只做id的切换即可
		 */
		if (dt == null) {

			figFramsArr = getFrame(id);
			if (figFramsArr != null) {
				// Shows frame 0 right away, before the thread's first delay; this assumes getFrame
				// never returns an empty array.
				setImageBitmap(figFramsArr[0].image);
				invalidate();
				isRun = true;
				dt = new DrawThread(id);
				
				dt.start();
			}
		} else {
			figFramsArr = getFrame(id);
			if (figFramsArr != null) {
				setImageBitmap(figFramsArr[0].image);
			}

		}
	}

	/**
	 * 给一个View作为本地背景
	 */
	public void setAsBackground(View v) {

		backView = v;

	}

	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();
		// No view state is returned, so nothing is restored when the view is recreated.
		return null;
	}

	public void setGifImage(String resId, int cover) {
		setGifDecoderImage(resId, cover);
	}

	/**
	 * 以图片的形式显示
	 */
	public void showCover(String cover) {
		//取消背景动画
		pause = true;
		
		try {
			// Finds the drawable by the name cover + "_cover" through reflection; if the name is
			// missing, the trace is printed, the image stays as it was, and playback stays paused.
			Field f = R.drawable.class.getDeclaredField(cover + "_cover");
			int id = f.getInt(R.drawable.class);
			setImageResource(id);
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		invalidate();

	}

	/**
	 * 恢复动画
	 */
	public void showAnimation() {
		if(pause == true){
			// The DrawThread resumes from the frame index where it stopped.
			pause = false;
		}
	}

	public void setGifImageType(GifImageType type) {
	}


	private void reDraw() {
		if (redrawHandler != null) {
			Message msg = redrawHandler.obtainMessage();
			// The message carries no data; the handler reads currentImage when it runs.
			redrawHandler.sendMessage(msg);
		}
	}

	private void drawImage() {
		setImageBitmap(currentImage);
		invalidate();
	}

	private class DrawThread extends Thread {

		private String id;

		int i = 0;

		public DrawThread(String id) {
			this.id = id;
			i = 0;
		}

		public void run() {

			// Reloads the frames by id on startup; later calls to setGifDecoderImage swap
			// figFramsArr while this loop runs.
			figFramsArr = getFrame(id);
			while (isRun && dt == this && figFramsArr != null) {
				if (pause) {
					SystemClock.sleep(50);
					continue;
				}
				// A local copy keeps the bounds check and the indexing on one array even if
				// figFramsArr is swapped, for example an index of 5 resets to 0 when a 3-frame
				// array arrives.
				GifHelper.GifFrame[] frames = figFramsArr;
				if (i >= frames.length) {
					i = 0;
				}
				GifHelper.GifFrame frame = frames[i];
				
				// A null frame is retried at the same index every 50 ms.
				if (frame == null) {
					SystemClock.sleep(50);
					continue;
				}
				
				if (frame.image != null) {
					currentImage = frame.image;
				}
				// The frame delay is used directly as milliseconds for SystemClock.sleep.
				long sp = frame.delay;
				if (redrawHandler == null) {
					break;
				}
				reDraw();
				SystemClock.sleep(sp);
				i++;
				if (i >= frames.length) {
					i = 0;
				}
			}
		}
	}

	/**
	 * Scans the list of maps in order, returns the first array stored under name, and returns null
	 * if no map has it.
	 */
	public GifHelper.GifFrame[] getFrame(String name) {
		int size = ApplicationData.animationData.size();
		GifHelper.GifFrame[] frames = null;
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> map = ApplicationData.animationData.get(i);
			if (map.containsKey(name)) {
				frames = (GifHelper.GifFrame[]) map.get(name);
				return frames;
			}

		}
		return null;
	}
}
