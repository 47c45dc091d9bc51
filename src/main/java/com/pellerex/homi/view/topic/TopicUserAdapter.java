/*
 * Binds a list of UserInfo records to rows that show an avatar, nickname, last-login time, a mood
 * description, a mood tag and a gender icon. Rows are recycled through a ViewHolder stored as the
 * view's tag. Avatars with a URL are loaded through the shared ImageLoader with the configured
 * options. Each URL fades in only on its first successful load, which is tracked in a static list
 * shared by every adapter instance.
 */
package com.pellerex.homi.view.topic;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TopicUserAdapter extends ArrayAdapter<UserInfo> {
	private List<UserInfo> userInfoList;
	private Context mContext;
	public boolean isLoad = false;
	private LayoutInflater mInflater;
	/**
	 * Image loads show the same placeholder while loading, when the URI is empty and when loading
	 * fails. They are cached in memory and on disc, and they decode as RGB_565.
	 */
	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;
	private ImageLoader imageLoader;

	public TopicUserAdapter(Context context, int textViewResourceId,
			List<UserInfo> objects, int _pageCount) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_default_bg)
				.showImageForEmptyUri(R.drawable.image_loading_default_bg)
				.showImageOnFail(R.drawable.image_loading_default_bg)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		mContext = context;
		// getCount and getItem read from this reference, so the rows reflect whatever the caller's
		// list holds when the list view asks for them.
		userInfoList = objects;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its child views are cached once. A recycled row reuses the
		// holder from its tag instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.topic_user_list_adapter, null);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.topic_user_list_adapter_image);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.consensus_list_nickname_tv);
			holder.iv_sex = (ImageView) convertView
					.findViewById(R.id.consensus_user_list_sex);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.consensus_mood_list_login_time);
			holder.tv_describe = (TextView) convertView
					.findViewById(R.id.consensus_list_describe_tv);
			holder.tv_mood = (TextView) convertView
					.findViewById(R.id.consensus_list_mood_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With no icon URL, the row gets a default head image chosen from the gender. Otherwise
		// the loader fetches the URL and calls the fade-in listener when it finishes.
		if (TextUtils.isEmpty(getItem(position).getUserIconUrl())) {
			UtilComm.setUserDefuleHead(mContext, holder.iv_icon,
					getItem(position).getGender(), 70);
		} else {
			imageLoader.displayImage(getItem(position).getUserIconUrl(),
					holder.iv_icon, options, listener);
		}
		// The string concatenation always passes a String, so a null nickname shows as the text
		// null.
		holder.tv_name.setText("" + getItem(position).getNickName());
		holder.tv_time.setText(UtilComm.sessionTimeFormat(getItem(position)
				.getLastLoginTime()));
		// A protected mood replaces the description with a fixed notice. An empty mood text falls
		// back to a sentence built from the mood name for the record's mood id.
		if (getItem(position).getMoodProtected()) {
			holder.tv_describe.setText("心情做了隐私保护，看不到啦！");
		} else {
			if (TextUtils.isEmpty(getItem(position).getMoodContent())) {
				holder.tv_describe.setText("不知道因为什么事情而"
						+ UtilComm.getMoodText(getItem(position).getMoodId())
						+ "哦！");
			} else {
				holder.tv_describe.setText(getItem(position).getMoodContent());
			}
		}
		holder.tv_mood.setText("["
				+ UtilComm.getMoodText(getItem(position).getMoodId()) + "]");
		// A gender of 1 selects the male icon, and every other value, 0 included, selects the
		// female icon.
		holder.iv_sex
				.setBackgroundResource(getItem(position).getGender() == 1 ? R.drawable.same_mood_man
						: R.drawable.same_mood_women);

		return convertView;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the record of displayed URIs is shared by all adapters and
		 * every loader callback thread for as long as the process lives.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a given URI plays the 500 ms fade. Later loads
				// of that URI, such as redisplays from the cache, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_describe;
		TextView tv_mood;
		ImageView iv_icon;
		ImageView iv_sex;
	}
}
