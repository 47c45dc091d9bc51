/*
 * Supplies a grid of square thumbnails from a list of PictureInfo. Each cell is a plain ImageView
 * created in code and reused through convertView. It is filled by the shared Universal Image
 * Loader instance unless the picture is blocked.
 */
package com.pellerex.homi.view.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellerex.homi.R;
import com.pellerex.homi.model.space.PictureInfo;

import java.util.List;

/**
 * 他人时间轴头部的相册缩略图，每格 itemWidth 见方；屏蔽的照片显示屏蔽图。点击由 GridView 处理。
 */
public class AlbumAdapter extends BaseAdapter {

    private Context mContext;
    private List<PictureInfo> mList;
    private int mItemWidth;
    private DisplayImageOptions options;

    public AlbumAdapter(Context context, List<PictureInfo> list, int itemWidth) {
        mContext = context;
        mList = list;
        mItemWidth = itemWidth;
        // A single option set is shared by all cells. The same default background shows while
        // loading, for an empty URL and on failure. Images are cached in memory and on disk, and
        // decoded as RGB_565, two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_default_bg)
                .showImageForEmptyUri(R.drawable.image_loading_default_bg)
                .showImageOnFail(R.drawable.image_loading_default_bg)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            // The size is set only when the view is created; a recycled view keeps its square
            // itemWidth size and crop scaling.
            imageView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemWidth));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        PictureInfo picture = mList.get(position);
        // A block value of 0 means the picture is shown; any other value shows the shield.
        if (picture.getBlock() == 0) {
            ImageLoader.getInstance().displayImage(picture.getSmallImageUrl(), imageView, options);
        } else {
            // Any load still pending for this recycled view is cancelled first. Otherwise a late
            // load for its previous picture could overwrite the shield.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.shield);
        }
        return imageView;
    }
}
