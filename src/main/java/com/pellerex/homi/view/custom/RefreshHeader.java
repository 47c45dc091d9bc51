package com.pellerex.homi.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellerex.homi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的头部，ScollListView 与 ElasticScrollView 共用。
 * It sits above the content, hidden by a negative top padding of its own height. The finger pulls
 * it into view; past its full height a release starts the refresh, and it stays open until done.
 */
class RefreshHeader extends LinearLayout {

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /** The finger moves this many pixels for each pixel the header opens. */
    private static final int RATIO = 2;

    private ProgressBar mProgressBar;
    private TextView mTipTextView;
    private TextView mUpdatedTextView;
    private int mHeight;
    private int mState = STATE_DONE;
    /** Y of the touch where the pull began, or -1 while no pull can start. */
    private float mStartY = -1;

    RefreshHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mTipTextView = (TextView) findViewById(R.id.pull_to_refresh_text);
        mUpdatedTextView = (TextView) findViewById(R.id.pull_to_refresh_updated_at);
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeight = getMeasuredHeight();
        setState(STATE_DONE);
    }

    /**
     * Feeds a down or move of the owner. atTop tells whether the owner shows its very top. Returns
     * true while the move pulls the header, so the owner does not scroll with it.
     */
    boolean pull(MotionEvent ev, boolean atTop) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || mStartY < 0) {
            mStartY = atTop ? ev.getY() : -1;
            return false;
        }
        int distance = (int) (ev.getY() - mStartY) / RATIO;
        if (distance <= 0) {
            if (mState != STATE_DONE) {
                setState(STATE_DONE);
            }
            return false;
        }
        setPadding(0, distance - mHeight, 0, 0);
        setState(distance >= mHeight ? STATE_RELEASE : STATE_PULL);
        return true;
    }

    /**
     * Ends a pull on up or cancel. Returns true when the header was pulled far enough and now
     * refreshes, showing loadingText.
     */
    boolean release(String loadingText) {
        mStartY = -1;
        if (mState == STATE_RELEASE) {
            refreshing(loadingText);
            return true;
        }
        if (mState == STATE_PULL) {
            setState(STATE_DONE);
        }
        return false;
    }

    /** Opens the header in its refreshing state, with no pull needed. */
    void refreshing(String loadingText) {
        mTipTextView.setText(loadingText);
        setState(STATE_REFRESHING);
    }

    /** Hides the header. A non-empty result is kept with the time for the next pull to show. */
    void done(String result) {
        String time = new SimpleDateFormat("HH:mm").format(new Date());
        mUpdatedTextView.setText(TextUtils.isEmpty(result) ? "更新于 " + time : result + " " + time);
        mUpdatedTextView.setVisibility(View.VISIBLE);
        setState(STATE_DONE);
    }

    private void setState(int state) {
        mState = state;
        switch (state) {
        case STATE_DONE:
            setPadding(0, -mHeight, 0, 0);
            mProgressBar.setVisibility(View.GONE);
            break;
        case STATE_PULL:
            mTipTextView.setText("下拉刷新");
            break;
        case STATE_RELEASE:
            mTipTextView.setText("松开刷新");
            break;
        case STATE_REFRESHING:
            setPadding(0, 0, 0, 0);
            mProgressBar.setVisibility(View.VISIBLE);
            break;
        }
    }
}
