package com.pellerex.homi.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView。
 * Its one child is a vertical LinearLayout holding the pull-to-refresh header; the page content
 * goes below it through addChild, so the layout declares this view without children.
 */
public class ElasticScrollView extends ScrollView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * true while an inner list (InnerScrollView) has reached its end, so upward drags move this
     * view instead. The inner list sets it; the page clears it after adding rows.
     */
    public boolean canScroll;

    private LinearLayout mContentLayout;
    private RefreshHeader mHeader;
    private OnRefreshListener mRefreshListener;

    public ElasticScrollView(Context context) {
        this(context, null);
    }

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mHeader = new RefreshHeader(context);
        mContentLayout.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mContentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Adds the page content below the header; LinearLayout.LayoutParams on it are kept. */
    public void addChild(View child) {
        mContentLayout.addView(child);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mHeader.done(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshListener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (mHeader.release("正在刷新...")) {
                    mRefreshListener.onRefresh();
                }
            } else if (mHeader.pull(ev, getScrollY() == 0)) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
