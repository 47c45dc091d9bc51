/*
 * Binds a list of topic categories to grid cells, each showing the category name over an image
 * that the Universal Image Loader loads asynchronously, and opens TopicListActivity for the tapped
 * category. The list is held by reference, so the caller fills it and calls notifyDataSetChanged
 * to refresh the grid. Cells are recycled through Holder. AnimateFirstDisplayListener fades an
 * image in only the first time its URI is shown.
 */
package com.pellerex.homi.view.topic;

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
import com.pellerex.homi.model.topic.TopicCategoryInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/********************************************************************************************
 * Adapter for the topic category GridView
 */
public class TopicCategoryAdapter extends BaseAdapter{
	private Context mContext;
	private List<TopicCategoryInfo> mTopicCategoryLists;
	private int mImageWidth;
	
	public TopicCategoryAdapter(Context context,List<TopicCategoryInfo> topicCategoryLists,int imageWidth){
		mContext = context;
		mTopicCategoryLists = topicCategoryLists;
		// Cells use half the given width: with 1080 pixels the image is 540 wide and 232 high,
		// which is 540 × 0.43 truncated.
		mImageWidth = imageWidth / 2;
		// All three placeholder cases use the same drawable; images are cached in memory and on
		// disk, follow EXIF orientation, and are decoded as RGB_565, which takes half the memory
		// per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_default_bg) //图片加载过程中显示的图片 
		.showImageForEmptyUri(R.drawable.image_loading_default_bg) //如果地址为空的，显示的图片 
		.showImageOnFail(R.drawable.image_loading_default_bg) //加载失败显示的图片 
		.cacheInMemory(true)
		.cacheOnDisc(true)                                     //加载图片完成后缓存到SD卡
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return mTopicCategoryLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mTopicCategoryLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.topic_category_item_layout, null);
			holder.bgImageView = (ImageView)convertView.findViewById(R.id.topic_category_image);
			// The image size is set once, when the cell is inflated, and recycled cells keep it.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mImageWidth, (int)(mImageWidth * 0.43));
			holder.bgImageView.setLayoutParams(params);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.topic_category_name);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
			// A recycled cell is cleared first so the previous category's image and name are not
			// left in place while the new ones are bound.
			resetHolder(holder);
		}
		final TopicCategoryInfo info = mTopicCategoryLists.get(position);
		holder.nameTextView.setText(info.getName());
		holder.bgImageView.setBackgroundResource(R.drawable.topic_category_item_bg);
		imageLoader.displayImage(info.getCategoryImageUrl(), holder.bgImageView, options, listener);
		// The listener is replaced on every bind so that it captures the category now at this
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// topicType carries the category's own id, while topicCategoryId is the fixed
				// string "6".
				bundle.putInt("topicType", info.getCategoryId());
				bundle.putString("topicCategoryId", "6");
				bundle.putString("topicCategoryName", info.getName());
				intent.putExtras(bundle);
				intent.setClass(mContext, TopicListActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	/*
	 * Reset controls for recycle*/
	private void resetHolder(Holder holder){
		holder.bgImageView.setImageBitmap(null);
		holder.nameTextView.setText(null);
	}
	//View holder for recycled item views
	class Holder{
		ImageView bgImageView;
		TextView nameTextView;
	}
	/**********************************************************************************
	 * ImageLoader config
	 */
	private ImageLoader imageLoader;
	AnimateFirstDisplayListener listener;
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so the set of URIs already shown is shared by every adapter instance for the
		 * life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A URI fades in over 500 ms only on its first successful load; later displays of the
			// same URI appear without the animation.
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
	DisplayImageOptions options;
}
