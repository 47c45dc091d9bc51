/*
 * Fills a list with users' current moods. getView binds each UserInfo to a recycled row through a
 * ViewHolder, loads the avatar with Universal Image Loader, and opens TimeLineOfOthersActivity for
 * that user when the row's content area is tapped. The adapter keeps its own reference to the list
 * given to the constructor, and getCount and getItem read from it. A listener shared by all
 * adapter instances fades each avatar URI in only on its first successful load.
 */
package com.pellerex.homi.view.mood;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 说明：心情广场的适配器
 */
public class MoodUserListAdapter extends ArrayAdapter<UserInfo> {

	private List<UserInfo> userInfoList;
	private Context mContext;
	private LayoutInflater mInflater;
	private UserInfo userInfo;
	/**
	 * When true, rows show the similarity as unknown instead of the user's match percentage.
	 */
	private boolean isComeSee;

	public MoodUserListAdapter(Context context, int textViewResourceId,
			List<UserInfo> objects, Handler mHandler, boolean see) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		// One image option set serves all rows: a single placeholder for loading, empty URI and
		// failure, caching in memory and on disc, and RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_default_bg)
				.showImageForEmptyUri(R.drawable.image_loading_default_bg)
				.showImageOnFail(R.drawable.image_loading_default_bg)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();

		mContext = context;
		userInfoList = objects;
		isComeSee=see;
	}

	@Override
	public int getCount() {
		return userInfoList.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return userInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when the ListView has none to recycle. A reused row carries its
		// holder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mood_user_list_adapter,
					null);
			holder = new ViewHolder();
			holder.userName = (TextView) convertView
					.findViewById(R.id.mood_list_nickname_tv);
			holder.MyDescribeTv = (TextView) convertView
					.findViewById(R.id.mood_list_describe_my_tv);
			holder.describeTv = (TextView) convertView
					.findViewById(R.id.mood_list_describe_tv);
			holder.faceIconIv = (ImageView) convertView
					.findViewById(R.id.mood_list_faceIcon_iv);

			holder.mood = (TextView) convertView
					.findViewById(R.id.mood_list_mood_tv);
			holder.moodContent = (RelativeLayout) convertView
					.findViewById(R.id.rl_content);
			holder.userSex = (ImageView) convertView
					.findViewById(R.id.mood_list_sex);
			holder.Time = (TextView) convertView
					.findViewById(R.id.mood_list_login_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Overwritten on every getView call, so it holds only the row currently being bound.
		userInfo = getItem(position);
		String imageUrl = getItem(position).getUserIconUrl();

		holder.userName.setText(userInfo.getNickName());
		// A protected mood hides its text behind a request prompt. Otherwise an empty content
		// string falls back to a sentence built from the mood id's text.
		if (userInfo.getMoodProtected() ) {
			holder.MyDescribeTv.setText("心情做了隐私保护，点击申请查看！");
		} else {
			if (TextUtils.isEmpty(userInfo.getMoodContent())) {
				holder.MyDescribeTv.setText("不知道因为什么事情而"
						+ UtilComm.getMoodText(userInfo.getMoodId()) + "哦！");
			} else {
				holder.MyDescribeTv.setText(userInfo.getMoodContent());
			}
		}

		if (isComeSee) {
			holder.describeTv.setText("和TA心情境遇类似度:"+"未知");
		} else {
			holder.describeTv.setText("和TA心情境遇类似度:"+userInfo.getMatch()+"%");
		}
		
		holder.mood.setText("["
				+ UtilComm.getMoodText(userInfo.getMoodId()) + "]");
		// Gender 1 picks the male icon, and every other value gets the female one.
		holder.userSex.setBackgroundResource(userInfo.getGender()==1?R.drawable.same_mood_man:R.drawable.same_mood_women);

		imageLoader.displayImage(imageUrl, holder.faceIconIv, options, listener);
		
		holder.Time.setText(UtilComm.sessionTimeFormat(userInfo
				.getLastLoginTime()));
		// A new listener is set on every bind, so a recycled row opens the user at its current
		// position rather than the one it was first built for.
		holder.moodContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The extras carry the user id, nickname, avatar URL and gender of the tapped
				// row's item.
				bundle.putInt("UserId", getItem(position).getUserId());
				bundle.putString("NickName", getItem(position).getNickName());
				bundle.putString("HeadPortraitUrl", getItem(position).getUserIconUrl());
				bundle.putInt("Gender", getItem(position).getGender());
				intent.putExtras(bundle);
				intent.setClass(mContext, TimeLineOfOthersActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		TextView MyDescribeTv;
		TextView describeTv;
		TextView userName;
		ImageView faceIconIv;
		RelativeLayout moodContent;
		TextView mood;
		// 该征友用户的登录时间
		TextView Time;
		ImageView userSex;

	}

	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;
	private ImageLoader imageLoader;

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every adapter shares it. The synchronized wrapper guards access from the
		 * loader's callbacks, and entries are only ever added.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			// Null bitmaps are skipped. For example, the first completed load of a URI fades in
			// over 500 ms and records the URI, and later loads of the same URI display without
			// animation.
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

}
