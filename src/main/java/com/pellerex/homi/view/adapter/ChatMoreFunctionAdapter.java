/*
 * A grid adapter over a list of maps. getView binds each map's "iconId" drawable and "name" label
 * onto a recycled item view. The list is held by reference, so changes made by the owner show
 * after notifyDataSetChanged.
 */
package com.pellerex.homi.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 聊天“更多”功能格子：每项的 "iconId"（图标）与 "name"（名称）。
 */
public class ChatMoreFunctionAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, Object>> mFunctions;

    public ChatMoreFunctionAdapter(Context context, ArrayList<HashMap<String, Object>> functions) {
        mContext = context;
        mFunctions = functions;
    }

    @Override
    public int getCount() {
        return mFunctions.size();
    }

    @Override
    public Object getItem(int position) {
        return mFunctions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; the icon and name are set on every call, so nothing
        // from an earlier item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_more_function_item, parent, false);
        }
        // Each map must hold an Integer under "iconId". A missing key unboxes null and throws
        // NullPointerException, and another type throws ClassCastException. A missing "name" just
        // shows empty text.
        HashMap<String, Object> function = mFunctions.get(position);
        ((ImageView) convertView.findViewById(R.id.function_icon)).setImageResource((Integer) function.get("iconId"));
        ((TextView) convertView.findViewById(R.id.function_name)).setText((String) function.get("name"));
        return convertView;
    }
}
