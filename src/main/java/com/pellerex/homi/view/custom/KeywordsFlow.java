package com.pellerex.homi.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 关键字云：把喂入的关键字随机摆放、互不重叠地显示，并以动画进入。
 * listX/listY/listw/listh hold the boxes placed on the current page; the caller clears them, and
 * sets MAX, before feeding a new page.
 */
public class KeywordsFlow extends FrameLayout {

    /** go2Show type 1 enters from the right (next page), 2 from the left (previous page). */
    private static final int ANIMATION_IN_FROM_LEFT = 2;
    /** Random tries per keyword to find a free place; a keyword with none is left out. */
    private static final int PLACE_TRIES = 30;
    private static final int[] TEXT_COLORS = {0xff1e88e5, 0xff43a047, 0xffe53935, 0xfffb8c00, 0xff8e24aa};

    /** Keywords of one page at most. */
    public int MAX;
    public List<Integer> listX = new ArrayList<Integer>();
    public List<Integer> listY = new ArrayList<Integer>();
    public List<Integer> listw = new ArrayList<Integer>();
    public List<Integer> listh = new ArrayList<Integer>();

    private List<String> mKeywords = new ArrayList<String>();
    private long mDuration = 800;
    private OnClickListener mItemClickListener;
    /** A go2Show type waiting for the first layout, or 0. */
    private int mPendingType;
    private Random mRandom = new Random();

    public KeywordsFlow(Context context) {
        super(context);
    }

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    /** Receives each keyword's TextView when it is tapped. */
    public void setOnItemClickListener(OnClickListener listener) {
        mItemClickListener = listener;
    }

    public void feedKeyword(String keyword) {
        if (MAX <= 0 || mKeywords.size() < MAX) {
            mKeywords.add(keyword);
        }
    }

    /** Drops the fed keywords; the keywords on screen stay until the next go2Show. */
    public void rubKeywords() {
        mKeywords.clear();
    }

    /** Replaces the shown keywords by the fed ones, once the view has a size. */
    public void go2Show(int animationType) {
        if (getWidth() > 0 && getHeight() > 0) {
            show(animationType);
        } else {
            mPendingType = animationType;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPendingType != 0 && w > 0 && h > 0) {
            final int type = mPendingType;
            mPendingType = 0;
            post(new Runnable() {
                @Override
                public void run() {
                    show(type);
                }
            });
        }
    }

    private void show(int animationType) {
        removeAllViews();
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < mKeywords.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(mKeywords.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + mRandom.nextInt(10));
            tv.setTextColor(TEXT_COLORS[i % TEXT_COLORS.length]);
            tv.setSingleLine(true);
            tv.setPadding(8, 8, 8, 8);
            tv.setOnClickListener(mItemClickListener);
            tv.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = tv.getMeasuredWidth();
            int h = tv.getMeasuredHeight();
            for (int t = 0; t < PLACE_TRIES; t++) {
                int x = mRandom.nextInt(Math.max(1, width - w));
                int y = mRandom.nextInt(Math.max(1, height - h));
                if (isFree(x, y, w, h)) {
                    listX.add(x);
                    listY.add(y);
                    listw.add(w);
                    listh.add(h);
                    LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
                    lp.leftMargin = x;
                    lp.topMargin = y;
                    addView(tv, lp);
                    tv.startAnimation(enterAnimation(animationType, width));
                    break;
                }
            }
        }
    }

    private boolean isFree(int x, int y, int w, int h) {
        for (int i = 0; i < listX.size(); i++) {
            if (x < listX.get(i) + listw.get(i) && listX.get(i) < x + w
                    && y < listY.get(i) + listh.get(i) && listY.get(i) < y + h) {
                return false;
            }
        }
        return true;
    }

    private AnimationSet enterAnimation(int animationType, int width) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new TranslateAnimation(animationType == ANIMATION_IN_FROM_LEFT ? -width : width, 0, 0, 0));
        set.setDuration(mDuration);
        return set;
    }
}
