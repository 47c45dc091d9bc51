/*
 * Binds a list of menu strings, one row per entry and in list order, to one-line platform rows.
 * getItem returns the row's string and getItemId its position, which is what an item click
 * listener receives.
 */
package com.pellerex.homi.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 弹出菜单的行，每行一个菜单文字；点击由列表的 OnItemClickListener 处理。
 */
public class MenuAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mItems;

    /** type names the menu (e.g. "chat"); all menus look the same. */
    public MenuAdapter(Context context, List<String> items, String type) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of the inflated layout is a TextView, so both new and recycled views can be
            // cast directly when the text is set.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mItems.get(position));
        return convertView;
    }
}
