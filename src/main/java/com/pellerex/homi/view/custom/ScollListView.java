package com.pellerex.homi.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.homi.R;

/**
 * 下拉刷新、点击加载更多的 ListView。
 * Position 0 is the pull-to-refresh header, so the caller's rows start at position 1. The footer
 * is a ListViewFoot: tapping it while more can be loaded calls the load-more listener.
 */
public class ScollListView extends ListView {

    /** ListViewFoot states. */
    private static final int FOOT_NORMAL = 1;
    private static final int FOOT_LOADING = 2;
    private static final int FOOT_NO_DATA = 3;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadingListener {
        void onLoading();
    }

    /** Pull-to-refresh works only while this is true and a refresh listener is set. */
    public boolean isRefreshable = true;
    /** Text the header shows while refreshing. */
    public String loadingStr = "正在刷新...";

    private RefreshHeader mHeader;
    private ListViewFoot mFoot;
    private OnRefreshListener mRefreshListener;
    private OnLoadingListener mLoadingListener;
    private boolean mHasMore = true;
    private boolean mLoading;

    public ScollListView(Context context) {
        this(context, null);
    }

    public ScollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new RefreshHeader(context);
        addHeaderView(mHeader, null, false);
        // The foot sits in a wrapper so that hiding it leaves no empty row behind.
        LinearLayout footLayout = new LinearLayout(context);
        mFoot = new ListViewFoot(context);
        footLayout.addView(mFoot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footLayout, null, false);
        mFoot.setState(FOOT_NORMAL, null);
        mFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadingListener listener) {
        mLoadingListener = listener;
    }

    /** Shows the header refreshing, for a refresh the caller starts itself. */
    public void onRefreshing() {
        mHeader.refreshing(loadingStr);
        setSelection(0);
    }

    /** Closes the header; the result text shows beside the time on the next pull. */
    public void onRefreshComplete(String result) {
        mHeader.done(result);
    }

    /**
     * Ends a load. With hasMore the foot offers the next page (text, if given, replaces the
     * default prompt, e.g. a retry hint); without, it shows text or the default no-more text.
     */
    public void stopLoadMore(boolean hasMore, String text) {
        mLoading = false;
        mHasMore = hasMore;
        if (hasMore) {
            mFoot.setState(FOOT_NORMAL, null);
            if (!TextUtils.isEmpty(text)) {
                ((TextView) mFoot.findViewById(R.id.tv_state)).setText(text);
            }
        } else {
            mFoot.setState(FOOT_NO_DATA, text);
        }
    }

    public void setFootShow(boolean show) {
        mFoot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void loadMore() {
        if (mHasMore && !mLoading && mLoadingListener != null && mFoot.getVisibility() == View.VISIBLE) {
            mLoading = true;
            mFoot.setState(FOOT_LOADING, null);
            mLoadingListener.onLoading();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isRefreshable && mRefreshListener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (mHeader.release(loadingStr)) {
                    mRefreshListener.onRefresh();
                }
            } else if (mHeader.pull(ev, getFirstVisiblePosition() == 0)) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
