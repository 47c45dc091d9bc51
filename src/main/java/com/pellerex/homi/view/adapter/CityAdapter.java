/*
 * Supplies one list row per AreaInfo, showing the area's name and, when the whole adapter was
 * built for provinces, the arrow view. Rows are reused through convertView, so getView sets both
 * the text and the arrow on every call.
 */
package com.pellerex.homi.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.model.other.AreaInfo;

import java.util.List;

/**
 * 省或市的列表行；省行带箭头，表示点开后选市。getItem 返回该行的 AreaInfo。
 */
public class CityAdapter extends BaseAdapter {

    private Context mContext;
    private List<AreaInfo> mAreas;
    /**
     * Fixed for the adapter's life and applies to every row alike, not per item.
     */
    private boolean mIsProvince;

    public CityAdapter(Context context, List<AreaInfo> areas, boolean isProvince) {
        mContext = context;
        mAreas = areas;
        mIsProvince = isProvince;
    }

    @Override
    public int getCount() {
        return mAreas.size();
    }

    @Override
    public AreaInfo getItem(int position) {
        return mAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place in the list and not the area.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.city_adapter_item_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_area_name)).setText(mAreas.get(position).getName());
        // Set on every bind, because a reused row keeps whatever visibility it had before.
        convertView.findViewById(R.id.tv_arrow).setVisibility(mIsProvince ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
