/*
 * Adapts the platform scale detector to a listener that receives this wrapper instead of the
 * platform detector. getScaleFactor and isInProgress read through to the platform detector, so a
 * listener can query them from inside a callback.
 */
package com.pellerex.homi.view.pic;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 图片浏览的双指缩放识别；onScale 同时给出双指的中心点。
 * Built on the platform ScaleGestureDetector.
 */
public class ScaleGestureDetector {

    public static class SimpleOnScaleGestureListener {

        /** mx, my: the focus point between the fingers. */
        public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
            return false;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The default true lets each scale gesture start. A listener that returns false here
            // gets no onScale calls for that gesture.
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private android.view.ScaleGestureDetector mDetector;

    public ScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
        mDetector = new android.view.ScaleGestureDetector(context,
                new android.view.ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(android.view.ScaleGestureDetector detector) {
                        // Passing ScaleGestureDetector.this hands the listener the wrapper, and
                        // the focus point is read from the platform detector for the same event.
                        return listener.onScale(ScaleGestureDetector.this, detector.getFocusX(), detector.getFocusY());
                    }

                    @Override
                    public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
                        return listener.onScaleBegin(ScaleGestureDetector.this);
                    }

                    @Override
                    public void onScaleEnd(android.view.ScaleGestureDetector detector) {
                        listener.onScaleEnd(ScaleGestureDetector.this);
                    }
                });
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // The result tells the caller whether the platform detector consumed the event.
        return mDetector.onTouchEvent(ev);
    }

    /** The scale change since the previous scale event. */
    public float getScaleFactor() {
        return mDetector.getScaleFactor();
    }

    public boolean isInProgress() {
        return mDetector.isInProgress();
    }
}
