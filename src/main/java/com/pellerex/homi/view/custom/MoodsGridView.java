/*
 * Lets the grid show all its rows when the parent sets no height limit, so an outer scroller
 * scrolls it as one block.
 */
package com.pellerex.homi.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 心情格子：放在 ScrollView 等不限高度的容器中时，高度随全部行展开，由外层滚动。
 */
public class MoodsGridView extends GridView {

    public MoodsGridView(Context context) {
        super(context);
    }

    public MoodsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under an UNSPECIFIED height GridView measures a single row; an AT_MOST bound makes it
        // add up every row instead.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Shifting by two keeps the size within the bits a MeasureSpec holds below its two
            // mode bits.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
