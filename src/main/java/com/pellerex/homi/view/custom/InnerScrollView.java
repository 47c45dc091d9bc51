package com.pellerex.homi.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 嵌在 ElasticScrollView 里的列表滚动区。
 * The outer view scrolls first until the head above this view (headHeight pixels) is gone; then
 * drags move this view. At its top a downward drag, and at its end an upward drag, go back to the
 * outer view. Reaching the end while isLast is set asks callBack for the next page once.
 */
public class InnerScrollView extends ScrollView {

    public interface LoadCallBack {
        void loadData();
    }

    public ElasticScrollView parentScrollView;
    public LoadCallBack callBack;
    /** How far the outer view scrolls before this view takes the drags. */
    public int headHeight;
    /** Set when another page may follow; cleared when reaching the end asks for it. */
    public boolean isLast;

    private float mLastY;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean giveBack = false;
        if (parentScrollView != null) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                parentScrollView.requestDisallowInterceptTouchEvent(parentScrollView.getScrollY() >= headHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                giveBack = (dy > 0 && getScrollY() == 0) || (dy < 0 && parentScrollView.canScroll);
                break;
            }
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // After super, because this view claims the drag again when it starts scrolling.
        if (giveBack) {
            parentScrollView.requestDisallowInterceptTouchEvent(false);
        }
        return handled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean atEnd = getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight();
        if (parentScrollView != null) {
            parentScrollView.canScroll = atEnd;
        }
        if (atEnd && t > oldt && isLast && callBack != null) {
            isLast = false;
            callBack.loadData();
        }
    }
}
