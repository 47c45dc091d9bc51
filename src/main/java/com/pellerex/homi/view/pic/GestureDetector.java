/*
 * Wraps the platform detector behind its own listener type. The constructor forwards scroll,
 * confirmed single tap and double tap to that listener. onTouchEvent passes each event to the
 * platform detector and then adds an up callback on ACTION_UP.
 */
package com.pellerex.homi.view.pic;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 图片浏览的手势识别：平移、单击、双击，另外报告手指抬起（onUp）。
 * Built on the platform GestureDetector, which has no up callback.
 */
public class GestureDetector {

    /**
     * Every callback returns false, meaning not handled, so a caller overrides only the ones it
     * needs.
     */
    public static class SimpleOnGestureListener {

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public boolean onUp(MotionEvent e) {
            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    }

    private android.view.GestureDetector mDetector;
    private SimpleOnGestureListener mListener;

    public GestureDetector(Context context, final SimpleOnGestureListener listener) {
        mListener = listener;
        mDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes onTouchEvent return true for ACTION_DOWN, which a view
                // needs in order to receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return listener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleTap(e);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = mDetector.onTouchEvent(ev);
        // onUp runs after the platform detector has seen the same event. Its result is ORed in, so
        // the event counts as handled if either side handled it.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            handled |= mListener.onUp(ev);
        }
        return handled;
    }
}
