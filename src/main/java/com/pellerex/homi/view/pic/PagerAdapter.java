package com.pellerex.homi.view.pic;

import android.os.Parcelable;
import android.view.View;

/**
 * 图片浏览 ViewPager 的页面适配器。
 * instantiateItem adds a page view to the container and returns a key object for it;
 * isViewFromObject matches a view to its key.
 */
public abstract class PagerAdapter {

    private ViewPager mViewPager;

    public abstract int getCount();

    public void startUpdate(View container) {
    }

    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    /** Called with the page that is now the current one. */
    public void setPrimaryItem(View container, int position, Object object) {
    }

    public void finishUpdate(View container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /** Tells the pager the count changed: pages past the end go, missing neighbours are made. */
    public void notifyDataSetChanged() {
        if (mViewPager != null) {
            mViewPager.dataSetChanged();
        }
    }

    void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }
}
