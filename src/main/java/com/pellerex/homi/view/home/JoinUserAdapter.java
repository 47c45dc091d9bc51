/*
 * An adapter for the users who joined an event. Each cell loads the user's avatar asynchronously
 * through Universal Image Loader, shows an icon for how that user joined, and opens that user's
 * timeline when tapped, unless it is the current user. The icon depends on the event and mood
 * types fixed at construction together with each entry's join type. The caller's list is stored,
 * not copied, so changes to it appear after the adapter is notified.
 */
package com.pellerex.homi.view.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.JoinUserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class JoinUserAdapter extends BaseAdapter{

	private Context mContext;
	private List<JoinUserInfo> mJoinUserInfos;
    DisplayImageOptions options;
    AnimateFirstDisplayListener listener;
    private int mHeadPortraitSize;
    private ImageLoader imageLoader;
    private int mEventType;
    private int mMoodType;
	public JoinUserAdapter(Context context, List<JoinUserInfo> joinUserInfo, int eventType, int moodType){
		this.mContext = context;
		this.mJoinUserInfos = joinUserInfo;
		this.mEventType = eventType;
		this.mMoodType = moodType;
		// The same placeholder is used while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, and RGB_565 stores 2 bytes per pixel instead of the 4 that
		// ARGB_8888 uses.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_default_bg)
				.showImageForEmptyUri(R.drawable.image_loading_default_bg)
				.showImageOnFail(R.drawable.image_loading_default_bg).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// One listener is shared by every cell, so the fade-in bookkeeping is per image URI, not
		// per cell.
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		mHeadPortraitSize = UtilComm.dip2px(mContext, 20);
	}
	
	@Override
	public int getCount() {
		return mJoinUserInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// View-holder pattern: a recycled view already carries its holder as a tag, so the
		// findViewById lookups run only once per inflated cell.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.time_line_grid_view_item_layout, null);
			holder.headPortraitIv = (ImageView) convertView.findViewById(R.id.head_portrait);
			holder.typeOfJoinIv = (ImageView) convertView.findViewById(R.id.type_of_join);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		JoinUserInfo info = mJoinUserInfos.get(position);
		UtilComm.log("----mEventType ="+ mEventType );
		// Icon choice: for event type 2, join type 2 gives the vote icon and anything else the
		// comment icon. For other events, join type 2 gives the praise icon when the mood type is
		// 10 and otherwise the category icon for the mood type; any other join type gives the
		// comment icon. For example, event 1, join type 2, mood 3 shows getMoodCategoryIcon(3).
		if(mEventType == 2){
			if(info.getJoinType() == 2){
				holder.typeOfJoinIv.setImageResource(R.drawable.time_line_vote_pressed_icon);
			}else{
				holder.typeOfJoinIv.setImageResource(R.drawable.time_line_comment_pressed_icon);
			}
		}else{
			UtilComm.log("----info.getJoinType() ="+ info.getJoinType() );
			if(info.getJoinType() == 2){
				if(mMoodType == 10){
					holder.typeOfJoinIv.setImageResource(R.drawable.time_line_praise_pressed_icon);
				}else{
					holder.typeOfJoinIv.setImageResource(UtilComm.getMoodCategoryIcon(mMoodType));
				}
			}else{
				holder.typeOfJoinIv.setImageResource(R.drawable.time_line_comment_pressed_icon);
			}
		}
		imageLoader.displayImage(info.getHeadPortrait(), holder.headPortraitIv, options, listener);
		
		// A fresh listener is set on each bind so a recycled view captures its current position.
		// The list is read again at click time, so that index must still exist then.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoUserSpace(mJoinUserInfos.get(position));
			}
		});
		return convertView;
	}

	private class Holder{
		ImageView headPortraitIv;
		ImageView typeOfJoinIv;
	}
	
	/**
	 * The URI list is static, so it is shared by every adapter instance. An image fades in over
	 * 500 ms only the first time its URI finishes loading; later loads, such as when scrolling
	 * back, appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
	
	private void gotoUserSpace(JoinUserInfo joinUSerInfo){
		// Tapping the current user's own avatar does nothing.
		if(joinUSerInfo.getUserId() != CurrentUserInfo.getInstance().getUserInfo().getUserId()){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// These four extras keys match the ones ApplyForMoodDetailActivity sends when it opens
			// the same activity.
			bundle.putInt("UserId", joinUSerInfo.getUserId());
			bundle.putString("NickName", joinUSerInfo.getNickName());
			bundle.putString("HeadPortraitUrl", joinUSerInfo.getHeadPortrait());
			bundle.putInt("Gender", joinUSerInfo.getGender());
			intent.putExtras(bundle);
			intent.setClass(mContext, TimeLineOfOthersActivity.class);
			mContext.startActivity(intent);
		}
	}


}
