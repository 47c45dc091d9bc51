package com.pellerex.homi.view.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 时间轴的列表：下拉刷新，底部加载更多，最后一页时底部显示没有更多。
 * The refresh is shown by the caller's own load icon, so the header closes as soon as the
 * refresh is handed over.
 */
public class XListView extends ScollListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** true once the last page is shown; loading more is then off until setPrompt(false). */
    private boolean mPrompt;

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXListViewListener(final IXListViewListener listener) {
        setonRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshComplete(null);
                listener.onRefresh();
            }
        });
        setOnLoadMoreListener(new OnLoadingListener() {
            @Override
            public void onLoading() {
                listener.onLoadMore();
            }
        });
    }

    public void setPullLoadEnable(boolean enable) {
        setFootShow(enable);
    }

    /** Shows or clears the end-of-list prompt in the footer. */
    public void setPrompt(boolean prompt) {
        mPrompt = prompt;
        stopLoadMore(!prompt, "");
    }

    public void stopLoadMore() {
        stopLoadMore(!mPrompt, "");
    }
}
