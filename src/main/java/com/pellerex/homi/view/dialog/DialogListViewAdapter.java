/*
 * Supplies the rows of a list dialog from two parallel string arrays. Each row uses the platform
 * two-line layout: the title comes from items, and the subtitle comes from the entry at the same
 * index of subTitles. Only items sets the row count.
 */
package com.pellerex.homi.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 列表对话框的行：标题，及同位置的副标题（若有）。
 */
public class DialogListViewAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mItems;
    private String[] mSubTitles;

    /** subTitles may be null or shorter than items; rows without one show only the title. */
    public DialogListViewAdapter(Context context, String[] items, String[] subTitles) {
        mContext = context;
        mItems = items;
        mSubTitles = subTitles;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mItems[position]);
        TextView subTitle = (TextView) convertView.findViewById(android.R.id.text2);
        // A row has a subtitle only when the array exists, reaches this index and holds a non-null
        // entry there. For example, with 3 items and 2 subtitles, row 2 shows no subtitle.
        boolean hasSubTitle = mSubTitles != null && position < mSubTitles.length && mSubTitles[position] != null;
        subTitle.setText(hasSubTitle ? mSubTitles[position] : null);
        // A recycled row may still hold an earlier row's subtitle, so its text and visibility are
        // both reset on every bind. GONE lets the title fill the row on its own.
        subTitle.setVisibility(hasSubTitle ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
