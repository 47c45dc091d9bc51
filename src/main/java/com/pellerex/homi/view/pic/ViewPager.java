/*
 * Pages are children of one horizontally scrolled container, and scrollX picks what shows. mItems
 * maps positions to the adapter's key objects; populate() rebuilds that window around mCurItem and
 * requests layout. While dragging, touch moves scrollX directly. A release or setCurrentItem picks
 * a target, then either jumps there or starts the Scroller, which computeScroll advances each
 * frame. mScrollState is reported on every change and decides whether onLayout snaps to the
 * current page and whether scrolling is reported.
 */
package com.pellerex.homi.view.pic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 图片浏览的左右翻页容器。
 * Pages are laid side by side, each as wide as the pager plus the page margin. The current page
 * and its two neighbours are kept; a drag moves the pages and the release settles on the nearest
 * page, or the next one after a fling. onPageSelected also gives the page that was left.
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, int prePosition);

        void onPageScrollStateChanged(int state);
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;
    /**
     * Settle time in milliseconds for a full page width; shorter distances get proportionally
     * less.
     */
    private static final int MAX_SETTLE_DURATION = 600;

    private PagerAdapter mAdapter;
    /** Live pages: position to the adapter's key object. */
    private SparseArray<Object> mItems = new SparseArray<Object>();
    private int mCurItem;
    private int mPageMargin;
    private Drawable mMarginDrawable;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinimumVelocity;
    /** X of the last move, or NaN when no touch is going on. */
    private float mLastMotionX = Float.NaN;
    private boolean mIsBeingDragged;
    private int mScrollState = SCROLL_STATE_IDLE;
    private OnPageChangeListener mOnPageChangeListener;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        setWillNotDraw(false);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter is detached first, so its later notifyDataSetChanged calls no longer
            // reach this pager. Its live pages are then destroyed inside a single
            // startUpdate/finishUpdate pair.
            mAdapter.setViewPager(null);
            mAdapter.startUpdate(this);
            for (int i = 0; i < mItems.size(); i++) {
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        // A new adapter always starts at item 0, with the scroll reset and any settle stopped. No
        // onPageSelected is sent for this.
        mCurItem = 0;
        mScroller.abortAnimation();
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.setViewPager(this);
            populate();
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, 0);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setPageMargin(int marginPixels) {
        mPageMargin = marginPixels;
        requestLayout();
    }

    public void setPageMarginDrawable(Drawable drawable) {
        mMarginDrawable = drawable;
        invalidate();
    }

    void dataSetChanged() {
        int count = mAdapter.getCount();
        // If the count fell to or below the current item, the pager jumps to the last item; for
        // example, count 3 with mCurItem 5 goes to 2. With count 0, populate drops every page.
        if (count > 0 && mCurItem >= count) {
            setCurrentItemInternal(count - 1, false, 0);
        } else {
            populate();
        }
    }

    private int pageWidth() {
        // Width of one page slot. With a 720 pager and margin 20, page 2 starts at x = 1480.
        return getWidth() + mPageMargin;
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, int velocity) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // The target is clamped to 0..count-1, so a fling past the last page settles on the last
        // page.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        int prePosition = mCurItem;
        mCurItem = item;
        // populate runs before scrolling, so the target page and its neighbours already exist when
        // the scroll starts.
        populate();
        int destX = item * pageWidth();
        if (smoothScroll) {
            smoothScrollTo(destX, velocity);
        } else {
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            setScrollState(SCROLL_STATE_IDLE);
        }
        // onPageSelected fires only on a real change, after the scroll has begun, so the listener
        // sees mCurItem already updated.
        if (prePosition != item && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item, prePosition);
        }
    }

    /** Keeps the pages from mCurItem - 1 to mCurItem + 1 and drops the others. */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        mAdapter.startUpdate(this);
        // Walking backwards lets removeAt drop an entry without skipping the next one.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            // A page is dropped when it is more than one away from mCurItem or lies past the
            // current end of the data.
            if (position < mCurItem - 1 || position > mCurItem + 1 || position >= count) {
                mAdapter.destroyItem(this, position, mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        // The window is clipped to 0..count-1, so with count 0 the loop does not run.
        for (int position = Math.max(0, mCurItem - 1); position <= Math.min(count - 1, mCurItem + 1); position++) {
            if (mItems.indexOfKey(position) < 0) {
                mItems.put(position, mAdapter.instantiateItem(this, position));
            }
        }
        // With count 0 there is no current page to mark as primary.
        if (mItems.indexOfKey(mCurItem) >= 0) {
            mAdapter.setPrimaryItem(this, mCurItem, mItems.get(mCurItem));
        }
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    /**
     * Finds a child's position by asking the adapter which live key the view belongs to. A view
     * that matches no key gives -1 and is skipped in layout.
     */
    private int positionOf(View child) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
                return mItems.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each visible child is measured exactly to the pager's size minus padding, so every page
        // fills one slot.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidth, childHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (child.getVisibility() != GONE && position >= 0) {
                // Placement depends on the adapter position, not child order. Page 3 in a 720
                // pager with margin 20 and no left padding starts at 2220.
                int left = position * pageWidth() + getPaddingLeft();
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        // While idle, the scroll snaps back to the current page, which keeps it aligned after a
        // size or margin change. A running drag or settle is left alone.
        if (mScrollState == SCROLL_STATE_IDLE) {
            scrollTo(mCurItem * pageWidth(), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageMargin > 0 && mMarginDrawable != null && mAdapter != null && pageWidth() > 0) {
            // Margin i is drawn just left of page i, starting at i * pageWidth - margin, so page 0
            // has none. Only the slots in view, up to the last page, are drawn.
            int first = Math.max(1, getScrollX() / pageWidth());
            int last = Math.min(mAdapter.getCount() - 1, (getScrollX() + getWidth()) / pageWidth() + 1);
            for (int i = first; i <= last; i++) {
                int left = i * pageWidth() - mPageMargin;
                mMarginDrawable.setBounds(left, 0, left + mPageMargin, getHeight());
                mMarginDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages or no width there is nothing to drag, and returning false leaves the touch
        // to other views.
        if (mAdapter == null || mAdapter.getCount() == 0 || pageWidth() <= 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event, the down included, goes into the tracker, so the release velocity covers
        // the whole gesture.
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = ev.getX();
            // A touch during settling catches the pages where they are.
            mIsBeingDragged = !mScroller.isFinished();
            mScroller.abortAnimation();
            if (mIsBeingDragged) {
                setScrollState(SCROLL_STATE_DRAGGING);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float x = ev.getX();
            // A move that arrives with no recorded x starts tracking at its own position, giving
            // dx 0.
            if (Float.isNaN(mLastMotionX)) {
                mLastMotionX = x;
            }
            float dx = mLastMotionX - x;
            // Dragging begins only once the finger has moved beyond the touch slop from the last
            // recorded x; smaller moves leave the pages still.
            if (!mIsBeingDragged && Math.abs(dx) > mTouchSlop) {
                mIsBeingDragged = true;
                setScrollState(SCROLL_STATE_DRAGGING);
            }
            if (mIsBeingDragged) {
                // Only whole pixels of dx are scrolled, and the fraction carries into the next
                // move. For example, last x 100.0 and new x 97.4 give dx 2.6: the view scrolls 2
                // and the new last x is 98.0.
                mLastMotionX = x + (dx - (int) dx);
                int maxX = (mAdapter.getCount() - 1) * pageWidth();
                // The scroll is clamped between the first and last pages, so neither end can be
                // dragged past.
                scrollTo(Math.max(0, Math.min(maxX, getScrollX() + (int) dx)), 0);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged) {
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getXVelocity();
                // page is the slot at the left edge, and offset is how much of the next slot
                // shows. scrollX 1100 with pageWidth 740 gives page 1 and offset 0.49.
                int page = getScrollX() / pageWidth();
                float offset = (getScrollX() - page * pageWidth()) / (float) pageWidth();
                int next;
                if (Math.abs(velocity) > mMinimumVelocity) {
                    // A fling to the left (negative velocity) goes to the next page, and a fling
                    // to the right stays on the left-edge page. A slow release goes to whichever
                    // page is nearer, so an offset of 0.49 stays on page 1.
                    next = velocity < 0 ? page + 1 : page;
                } else {
                    next = offset > 0.5f ? page + 1 : page;
                }
                // The velocity is passed along so a fast fling settles sooner.
                setCurrentItemInternal(next, true, velocity);
            }
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                // A cancelled drag settles back on the current page instead of picking a new one.
                setCurrentItemInternal(mCurItem, true, 0);
            }
            endDrag();
            break;
        }
        return true;
    }

    private void endDrag() {
        mIsBeingDragged = false;
        mLastMotionX = Float.NaN;
        if (mVelocityTracker != null) {
            // The tracker is recycled after every gesture and obtained again on the next touch.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void smoothScrollTo(int destX, int velocity) {
        int dx = destX - getScrollX();
        // Already at the target, so the pager goes straight to idle with no animation.
        if (dx == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        // Duration grows with distance: half a page takes 300 of the 600 ms.
        int duration = (int) (Math.abs(dx) / (float) Math.max(1, pageWidth()) * MAX_SETTLE_DURATION);
        if (velocity != 0) {
            // A fast fling settles faster.
            duration = Math.min(duration, 4 * Math.round(1000 * Math.abs(dx / (float) velocity)));
        }
        // The result is clamped to 100..600 ms. For example, 370 px at 2000 px/s gives 4 * 185 =
        // 740 ms, so the distance-based 300 ms wins.
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.max(100, Math.min(duration, MAX_SETTLE_DURATION)));
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame the Scroller runs, it moves scrollX and requests another draw. The first
        // frame after it finishes ends the settle.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        } else if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only a drag or a settle reports scrolling; a jump by setCurrentItem does not.
        if (mScrollState != SCROLL_STATE_IDLE && mOnPageChangeListener != null && pageWidth() > 0) {
            // position is the page at the left edge, and the offset is how far the next page has
            // come in. scrollX 1850 with pageWidth 740 gives position 2 and 370 px, or 0.5.
            int position = l / pageWidth();
            int offsetPixels = l - position * pageWidth();
            mOnPageChangeListener.onPageScrolled(position, offsetPixels / (float) pageWidth(), offsetPixels);
        }
    }

    private void setScrollState(int state) {
        // Only real changes are reported, so setting the same state again stays silent.
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
