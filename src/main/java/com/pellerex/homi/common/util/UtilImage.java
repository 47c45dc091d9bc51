/*
 * Loads, resizes, crops, rounds and saves Android bitmaps through static helpers that share no
 * state. The three file loaders check that the path exists, read the stored size with a
 * bounds-only pass through decodeFile, then decode again; the first two decode with an
 * inSampleSize that shrinks the image by a power of two. The scaling helpers build a Matrix and
 * pass it to Bitmap.createBitmap, and cuttingScalingBitmap passes a top-left square crop to the
 * two-size lessenBitmap. Most helpers signal failure with a null result rather than an exception.
 */
package com.pellerex.homi.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类
 * 
 *
 */
public class UtilImage {

	/**
	 * 加载本地绝对路径的图片或sdcard的图片
	 *@param context
	 *@param bitmapPath
	 *@return Bitmap
	 */
	public static Bitmap createBitmapFormSdcardOrData(Context context,String bitmapPath){
		Bitmap bm = null;
		try {
			File file =new File(bitmapPath);
			// A missing file returns null before any decoding.
			if(!file.exists()){
				return bm;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile allocates no pixels but fills outWidth and
			// outHeight, which size the loop below.
			opts.inJustDecodeBounds = true;
			decodeFile(bitmapPath, opts);
			int w = opts.outWidth;
			int h = opts.outHeight;
			// scale doubles each time both sides can still halve to at least 480. Example:
			// 2000x1500 becomes 1000x750 with scale 2; 4000x4000 ends at 500x500 with scale 8.
			int scale = 1;
			int newSize = 480;
			while(w / 2 >= newSize && h / 2 >= newSize ){
				w /= 2;
				h /= 2;
				scale *= 2;
			}
			BitmapFactory.Options opts2 = new BitmapFactory.Options();
			// inSampleSize 8 keeps one pixel in eight on each axis, so the decoded bitmap holds 64
			// times fewer pixels.
			opts2.inSampleSize = scale;
			bm = decodeFile(bitmapPath, opts2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 加载sdcard的图片，宽或高超过1000时按newSize缩小
	 * @param context
	 * @param bitmapPath
	 * @param newSize 缩小后的最小边长
	 * @return 失败时返回null
	 */
	public static Bitmap createBitmapFormSdcard(Context context,String bitmapPath,int newSize){
		try {
			File file =new File(bitmapPath);
			if(!file.exists()){
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decodeFile(bitmapPath, opts);
			int w = opts.outWidth;
			int h = opts.outHeight;
			int scale = 1;
			// Images no larger than 1000 on either side keep scale 1 and decode at full size.
			// Example with newSize 300: 1200x900 halves once to 600x450, then 225 fails the test,
			// so scale is 2.
			if(w > 1000 || h > 1000){
				while(w / 2 >= newSize && h / 2 >= newSize ){
					w /= 2;
					h /= 2;
					scale *= 2;
				}
			}
			BitmapFactory.Options opts2 = new BitmapFactory.Options();
			opts2.inSampleSize = scale;
			return decodeFile(bitmapPath, opts2);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError error) {
			return null;
		}
	}

	/**
	 * 按原尺寸加载sdcard的图片
	 * @param context
	 * @param bitmapPath
	 * @return 失败时返回null
	 */
	public static Bitmap createBitmapFormSdcard(Context context,String bitmapPath){
		Bitmap bm = null;
		try {
			File file =new File(bitmapPath);
			if(!file.exists()){
				return bm;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decodeFile(bitmapPath, opts);
			// opts2 keeps default options, so the image decodes at its stored size.
			BitmapFactory.Options opts2 = new BitmapFactory.Options();
			bm = decodeFile(bitmapPath, opts2);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
		}
		return bm;
	}

	/**
	 * 圆角图片
	 * @param bitmap
	 * @param pixels  	圆角的度数，数值越大，圆角越大
	 * @return
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = null;
		try {
			// A null bitmap skips drawing and returns null.
			if(bitmap != null){
				// ARGB_8888 keeps an alpha channel, so the cut-off corners can stay transparent.
				output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);

				final int color = 0xff424242;
				final Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
						.getHeight());
				final RectF rectF = new RectF(rect);
				final float roundPx = pixels;

				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(color);
				// Draws an opaque rounded-rectangle mask; roundPx is both the x and the y corner
				// radius.
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				// SRC_IN keeps source pixels only where the mask has alpha, leaving the area
				// outside the rounded corners transparent.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
			}
		} catch (Exception e) {
			output = null;
		}
		return output;
	}



	/**
	 * 图片保存至SD卡的方法
	 * @param bitmapPath
	 * @param bitmapName
	 * @param mBitmap
	 */
	public static void saveBitmapToSdcard(String bitmapPath, String bitmapName, Bitmap mBitmap) {
		// An empty path or name, or a null bitmap, returns without writing anything.
		if (TextUtils.isEmpty(bitmapPath) || TextUtils.isEmpty(bitmapName) || mBitmap == null) {
			return;
		}
		File rootFile = new File(bitmapPath);
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		// The name is appended with no separator, so bitmapPath must end with one: "dir/" plus
		// "a.jpg" gives dir/a.jpg, while "dir" gives a file named dira.jpg.
		File f = new File(bitmapPath + bitmapName);
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fOut == null) {
			return;
		}
		// Writes JPEG at quality 80 whatever extension bitmapName has; JPEG stores no alpha.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 压缩
	 * @param src
	 * @param newWidth 压缩后的 宽度
	 * @param newHeigth 压缩后的 高度
	 * @return
	 */
	public static Bitmap lessenBitmap(Bitmap src, int newWidth ,int newHeigth) {
		if(src == null){
			return null;
		}
		Bitmap desBitmap = null;
		try{
			// 原文件宽度
			int w = src.getWidth();
			// 原文件高度
			int h = src.getHeight();
			// 计算宽度缩放率
			float scaleW = (float) newWidth / w;
			// 计算高度缩放率
			float scaleH = (float) newHeigth / h;
			Matrix mm = new Matrix();
			mm.postScale(scaleW, scaleH);

			desBitmap = Bitmap.createBitmap(src, 0, 0, w, h, mm, true);
		}catch(OutOfMemoryError error){
			desBitmap = null;
		}
		return desBitmap;
	}

	/**
	 * 压缩 （等比例压缩）
	 * @param src
	 * @param newHeight 要压缩成的高度（宽度等比例缩放）
	 * @return
	 */
	public static Bitmap lessenBitmap(Bitmap src,int newHeight) {
		Bitmap desBitmap = null;
		// A null src throws NullPointerException inside this try, and the catch turns it into a
		// null result.
		try{
			// 原文件宽度
			int w = src.getWidth();
			// 原文件高度
			int h = src.getHeight();
			// 计算高度缩放率
			float scaleH = (float) newHeight / h;
			Matrix mm = new Matrix();
			// One factor on both axes keeps the aspect ratio: 400x200 to height 100 gives 0.5 and
			// a 200x100 result.
			mm.postScale(scaleH, scaleH);

			desBitmap = Bitmap.createBitmap(src, 0, 0, w, h, mm, true);
		}catch(Exception error){
			desBitmap = null;
			error.printStackTrace();
		}
		return desBitmap;
	}
	/**
	 * 压缩 （等比例压缩）
	 * @param src
	 * @param newWidth 要压缩成的宽度
	 * @return
	 */
	public static Bitmap lessenWidthBitmap(Bitmap src,int newWidth) {
		Bitmap desBitmap = null;
		try{
			// 原文件宽度
			int w = src.getWidth();
			// 原文件高度
			int h = src.getHeight();
			// 计算宽度缩放率
			float scaleW = (float) newWidth / w;
			Matrix mm = new Matrix();
			// Example: 400x200 to width 100 gives 0.25 on both axes and a 100x50 result.
			mm.postScale(scaleW, scaleW);

			desBitmap = Bitmap.createBitmap(src, 0, 0, w, h, mm, true);
		}catch(Exception error){
			desBitmap = null;
			error.printStackTrace();
		}
		return desBitmap;
	}

	/**
	 * 图片裁剪 缩放
	 * @param src 原图片
	 * @param size 输出图片长宽
	 * @return
	 */
	public static Bitmap cuttingScalingBitmap(Bitmap src,int size){
		Bitmap desBitmap = null;
		if(src != null){
			// Each branch crops a square from the top-left corner. When both sides exceed size,
			// the square is size x size (800x600 with size 100 keeps the top-left 100x100);
			// otherwise its side is the shorter side, so width 300 and height 500 with size 400
			// give 300x300, later scaled up to 400x400.
			if(src.getHeight() > size && src.getWidth() > size){
				desBitmap = Bitmap.createBitmap(src, 0, 0, size, size);
			}else if(src.getHeight() > size && src.getWidth() < size){
				desBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getWidth());
			}else if(src.getHeight() < size && src.getWidth() > size){
				desBitmap = Bitmap.createBitmap(src, 0, 0, src.getHeight(), src.getHeight());
			}else if(src.getHeight() >= src.getWidth()){
				desBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getWidth());
			}else{
				desBitmap = Bitmap.createBitmap(src, 0, 0, src.getHeight(), src.getHeight());
			}
			// Also runs when the crop is already size x size, where both scale factors are 1.
			desBitmap = UtilImage.lessenBitmap(desBitmap, size,size);
		}
		return desBitmap;
	}

	/**
	 * Decodes a raw or drawable resource at its stored size (no density scaling, as
	 * BitmapFactory.decodeStream on openRawResource does) and closes its stream.
	 */
	public static Bitmap decodeRawBitmap(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the file with the given options and closes the stream in finally; a failure to open
	 * or close the file reaches the calling loader's catch as an IOException.
	 */
	private static Bitmap decodeFile(String bitmapPath, BitmapFactory.Options opts) throws IOException {
		FileInputStream in = new FileInputStream(bitmapPath);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

}
