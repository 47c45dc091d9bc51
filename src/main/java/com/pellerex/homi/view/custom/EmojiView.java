/*
 * setEmojiData builds one tab icon per EmojiInfo, and a tab tap calls showTab, which makes that
 * EmojiInfo mCurrent. showTab marks the tab selected, shows the delete key for type 1 only, sizes
 * the grid from the tab's columns and lines, and installs a new adapter that reads mCurrent's
 * data. A grid tap looks up the same data list by position and passes its fields with the tab's
 * type to the CallBack. Grid taps depend on mCurrent, which showTab sets before installing any
 * adapter.
 */
package com.pellerex.homi.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.EmojiInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 表情面板：每个 EmojiInfo 一个标签页，格子显示该页的表情或动画。
 * Each entry of an EmojiInfo's data is a map (made by UtilRes) with "MsgContext" (the emoji text or
 * the animation hint), "sourceName" (the image or animation name) and "coverId" (the drawable
 * shown). A tap reports the entry to the CallBack; the delete key, shown for type 1 (text emoji)
 * only, asks the CallBack to delete one character.
 */
public class EmojiView extends LinearLayout {

    public interface CallBack {
        void deleteFuntion();

        void getEmojiContext(int MsgType, String MsgContext, String sourceName, int coverId);
    }

    /** Height of one grid row in dp; the grid shows the tab's number of lines. */
    private static final int ROW_HEIGHT_DP = 48;

    private GridView mGridView;
    private LinearLayout mTabLayout;
    private View mDeleteButton;
    /**
     * Replaced by the list handed to setEmojiData, not a copy; showTab indexes into it.
     */
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<EmojiInfo>();
    /**
     * Null until the first showTab; the grid adapter and click listener both read it at call time.
     */
    private EmojiInfo mCurrent;
    private CallBack mCallBack;

    public EmojiView(Context context) {
        super(context);
        init(context);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.emoji_view_layout, this);
        mGridView = (GridView) findViewById(R.id.emoji_choose_grid_view);
        mTabLayout = (LinearLayout) findViewById(R.id.emoji_choose_Layout);
        mDeleteButton = findViewById(R.id.emoji_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; taps before setListener do nothing.
                if (mCallBack != null) {
                    mCallBack.deleteFuntion();
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCallBack != null) {
                    // The grid has no extra cells, so position indexes the data directly. Every
                    // entry must hold an Integer "coverId", since unboxing a missing one to int
                    // throws.
                    HashMap<String, Object> item = mCurrent.getEmojiData().get(position);
                    mCallBack.getEmojiContext(mCurrent.getEmojiType(), (String) item.get("MsgContext"),
                            (String) item.get("sourceName"), (Integer) item.get("coverId"));
                }
            }
        });
    }

    public void setListener(CallBack callBack) {
        mCallBack = callBack;
    }

    /** One tab per EmojiInfo, with its tab icon; the first tab is shown. */
    public void setEmojiData(ArrayList<EmojiInfo> emojiInfos) {
        mEmojiInfos = emojiInfos;
        mTabLayout.removeAllViews();
        for (int i = 0; i < emojiInfos.size(); i++) {
            // A final copy per pass, so each tab's listener opens its own tab.
            final int index = i;
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(emojiInfos.get(i).getTabIconId());
            tab.setBackgroundResource(R.drawable.selector_emoji_tab_bg);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            // Zero width with weight 1 shares the row equally, e.g. four tabs each take a quarter.
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // With an empty list, mCurrent and the grid keep the previous tab's data while the tab row
        // is cleared.
        if (emojiInfos.size() > 0) {
            showTab(0);
        }
    }

    private void showTab(int index) {
        mCurrent = mEmojiInfos.get(index);
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            // The selected state drives the selector background, marking only the chosen tab.
            mTabLayout.getChildAt(i).setSelected(i == index);
        }
        mDeleteButton.setVisibility(mCurrent.getEmojiType() == 1 ? View.VISIBLE : View.GONE);
        final int rowHeight = UtilComm.dip2px(getContext(), ROW_HEIGHT_DP);
        mGridView.setNumColumns(mCurrent.getEmojiColumns());
        // The grid height is rows times row height, e.g. 3 lines of 96 px rows give 288 px.
        mGridView.getLayoutParams().height = rowHeight * mCurrent.getEmojiLines();
        // Changing the layout params in place does not relayout by itself.
        mGridView.requestLayout();
        // A fresh adapter per switch makes the grid rebuild its cells for the new tab's count and
        // columns.
        mGridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mCurrent.getEmojiData().size();
            }

            @Override
            public Object getItem(int position) {
                return mCurrent.getEmojiData().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = (ImageView) convertView;
                if (iv == null) {
                    iv = new ImageView(getContext());
                    // Each cell gets the same row height used for the grid, so the given lines
                    // fill it exactly.
                    iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                iv.setImageResource((Integer) mCurrent.getEmojiData().get(position).get("coverId"));
                return iv;
            }
        });
    }
}
