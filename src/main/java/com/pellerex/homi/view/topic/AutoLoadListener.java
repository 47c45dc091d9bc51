/*
 * Scroll listener that calls back with the text "加载下一页" when a long list comes to rest with its
 * last item visible.
 */
package com.pellerex.homi.view.topic;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.pellerex.homi.common.util.UtilComm;

public class AutoLoadListener implements AbsListView.OnScrollListener {
    private AutoLoadCallBack mCallback;

    public AutoLoadListener(AutoLoadCallBack callback) {
        mCallback = callback;
    }

    private int getLastVisiblePosition = 0;
    private int lastVisiblePositionY = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        	UtilComm.log("view.getLastVisiblePosition()   ="
					+ view.getLastVisiblePosition());
			UtilComm.log("view.getCount()   =" + view.getCount());
            // Applies only when scrolling stops with the final item visible and more than 16 items
            // in the list; for example, 17 items with last visible position 16 qualifies.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)&&view.getCount()>16) {
            	// The screen y of the last child view is compared with the stored value, so the
            	// callback needs both a position and a y that differ from the stored ones.
            	View v = view.getChildAt(view.getChildCount() - 1);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int y = location[1];
                Log.e("x" + location[0], "y" + location[1]);
                if(view.getLastVisiblePosition()!=getLastVisiblePosition&&lastVisiblePositionY!=y){
                    mCallback.execute("加载下一页");
                    return;
                }
            }
            // Any idle stop that does not trigger the callback resets both stored values to 0.
            getLastVisiblePosition=0;
            lastVisiblePositionY=0;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    public interface AutoLoadCallBack {
        void execute(String param);
    }
}
