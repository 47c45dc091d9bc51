package com.pellerex.homi.view.pic;

import android.graphics.Bitmap;

/**
 * The bitmap an ImageViewTouch shows, or null.
 */
public class RotateBitmap {

    private Bitmap mBitmap;

    public RotateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Frees the bitmap; getBitmap returns null afterwards. */
    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
