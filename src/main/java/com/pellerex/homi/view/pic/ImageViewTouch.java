package com.pellerex.homi.view.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 可缩放、平移的图片视图。
 * The base matrix fits the bitmap into the view (mBaseZoom is its scale); the user's zoom and pan
 * sit on top of it, so getScale() is 1 when the bitmap just fits. Zoom is meant to stay between
 * mMinZoom and mMaxZoom; the caller clamps and animates back.
 */
public class ImageViewTouch extends ImageView {

    /** Length of the spring-back animation after a pinch past a zoom limit. */
    private static final int ZOOM_ANIMATION_MS = 300;

    public RotateBitmap mBitmapDisplayed = new RotateBitmap(null);
    public float mBaseZoom = 1f;
    public float mMinZoom = 1f;
    public float mMaxZoom = 3f;

    private Matrix mBaseMatrix = new Matrix();
    private Matrix mSuppMatrix = new Matrix();
    private Matrix mDisplayMatrix = new Matrix();
    private float[] mValues = new float[9];

    public ImageViewTouch(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmapResetBase(bitmap, true);
    }

    /** Shows bitmap fitted to the view; resetSupp also drops the user's zoom and pan. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        super.setImageBitmap(bitmap);
        mBitmapDisplayed = new RotateBitmap(bitmap);
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setBaseMatrix();
        setImageMatrix(getImageViewMatrix());
    }

    /** Removes the image, e.g. after its bitmap was recycled. */
    public void clear() {
        setImageDrawable(null);
        mBitmapDisplayed = new RotateBitmap(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            setBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void setBaseMatrix() {
        mBaseMatrix.reset();
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        mBaseZoom = Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
        mBaseMatrix.postTranslate((viewWidth - bitmap.getWidth() * mBaseZoom) / 2f,
                (viewHeight - bitmap.getHeight() * mBaseZoom) / 2f);
    }

    /** The matrix from bitmap to view coordinates. */
    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /** The user's zoom; 1 is the fitted size. */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    public void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Moves the image back so that it is centred where it is smaller than the view and leaves no
     * gap at the edges where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
        panBy(dx, dy);
    }

    private static float centerDelta(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    /** Zooms about the view centre and centres the image. */
    public void zoomTo(float scale) {
        zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /** Zooms about the point (x, y) and centres the image. */
    public void zoomToPoint(float scale, float x, float y) {
        zoomToNoCenterValue(scale, x, y);
        center(true, true);
    }

    /** Zooms about (centerX, centerY) and shows it, without centring. */
    public void zoomToNoCenter(float scale, float centerX, float centerY) {
        zoomToNoCenterValue(scale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
    }

    /** Sets the zoom about (centerX, centerY) without showing it yet (center shows it). */
    public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
    }

    /** Animates the view from fromScale to toScale of its shown size about (centerX, centerY). */
    public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
        ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, centerX, centerY);
        animation.setDuration(ZOOM_ANIMATION_MS);
        startAnimation(animation);
    }
}
