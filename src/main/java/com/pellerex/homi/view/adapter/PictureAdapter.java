/*
 * Fills a grid of square thumbnails for a user's pictures, each with its comment and like counts.
 * A blocked picture shows a shield image instead of its thumbnail. A tap opens PhototShowActivity
 * with the whole picture list, the tapped index and the owner's UserInfo. Images load through the
 * shared ImageLoader, with a fade-in only the first time each URI is shown.
 */
package com.pellerex.homi.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.space.PictureInfo;
import com.pellerex.homi.view.pic.PhototShowActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

	private List<PictureInfo> mList;
	private Context mContext;
	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;
	private ImageLoader imageLoader;
	/**
	 * Side length used for both width and height of every thumbnail.
	 */
	private int mItemWidth;
	/**
	 * Not used for binding; only forwarded to the viewer activity on click.
	 */
	private UserInfo mUserInfo;

	public PictureAdapter(Context context, List<PictureInfo> list,int itemWidth,UserInfo userInfo) {
		this.mList = list;
		this.mContext = context;
		mItemWidth=itemWidth;
		mUserInfo = userInfo;

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_default_bg) // 加载图片时的图片
				.showImageForEmptyUri(R.drawable.image_loading_default_bg) // 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.image_loading_default_bg) // 加载失败时的图片
				.cacheInMemory(true) // 启用内存缓存
				.cacheOnDisc(true) // 启用外部缓存
				.considerExifParams(true) // 启用EXIF和JPEG图像格式
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型//设置图片的解码类型
				.build(); // 创建配置过得DisplayImageOption对象
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.picture_tiem_layout, null);
			holder.photoBg = (ImageView) convertView.findViewById(R.id.picture);
			holder.commentNum = (TextView) convertView.findViewById(R.id.photo_list_adapter_comment_num);
			holder.supportNum = (TextView) convertView.findViewById(R.id.photo_list_adapter_love_num);
			// Makes the thumbnail square at mItemWidth when the row is first inflated.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mItemWidth, mItemWidth);
			holder.photoBg.setLayoutParams(layoutParams); 
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PictureInfo picInfo = mList.get(position);
		holder.commentNum.setText(String.valueOf(picInfo.getNumOfComments()));
		// A like count of zero or below shows as "0".
		holder.supportNum.setText(picInfo.getNumOfLike()<=0 ? "0" : String.valueOf(picInfo.getNumOfLike()));
		 String smallImgUrl = picInfo.getSmallImageUrl();
		 // When block is 0, the small image is loaded. Otherwise any load still tied to the
		 // recycled ImageView is cancelled, so it cannot overwrite the shield drawable when it
		 // completes.
		 if (picInfo.getBlock() == 0) {
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(mItemWidth, mItemWidth);
			holder.photoBg.setLayoutParams(lp1);
			imageLoader.displayImage(smallImgUrl, holder.photoBg, options, listener);
		} else {
			imageLoader.cancelDisplayTask(holder.photoBg);
			holder.photoBg.setImageResource(R.drawable.shield);
		}
		holder.photoBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The cast requires mList to be an ArrayList, or the click throws
				// ClassCastException. The bundle entries are merged with the userInfo extra, so
				// the viewer gets both and starts at index.
				bundle.putParcelableArrayList("list", (ArrayList<PictureInfo>) mList);
				intent.putExtra("userInfo", mUserInfo);
				bundle.putString("showType", "1");
				bundle.putString("photoGetType", "2");
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(mContext, PhototShowActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static per nested class, so this list is separate from the one in AddFriendAdapter's
		 * listener.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private class Holder {
		ImageView photoBg;
		TextView commentNum;
		TextView supportNum;
	}

}
