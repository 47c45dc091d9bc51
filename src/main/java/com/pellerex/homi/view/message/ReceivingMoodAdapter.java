/*
 * Shows a list of moods other users have sent to the current user, one row per list entry with
 * sender avatar, nickname, time and mood text. Rows are recycled through a view holder, and every
 * listener is rebound on each getView so it always acts on the row's current item. Tapping the
 * avatar opens that sender's timeline, and tapping the row opens the mood's comment list and then
 * marks the record as replied in the local store. A long press asks for confirmation, then deletes
 * the record and sends a refresh broadcast; the adapter's own list is left for whoever handles
 * that broadcast to reload. Avatars share one set of image options and a fade-in listener whose
 * URI memory is static across all instances.
 */
package com.pellerex.homi.view.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.db.ReceivingTheMoodInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.ReceiviingTheMoodInfo;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.pellerex.homi.view.world.MoodCommentListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ReceivingMoodAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list reference is kept as given and read directly by getCount and getView, so
	 * the caller decides when its contents change.
	 */
	private List<ReceiviingTheMoodInfo> mList;
	private int width; // 取出hosi单张图的宽高
	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;
	private ImageLoader imageLoader;

	public ReceivingMoodAdapter(Context context,
			List<ReceiviingTheMoodInfo> list) {
		this.mList = list;
		this.mContext = context;

		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.chat_msg_list_head_portrait_cover);
		width = bmp.getHeight();

	
		// One options object serves every row, so all avatars share the same placeholder, caches
		// and decoding.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_default_bg) // 设置图片在加载时显示的图片
				.showImageForEmptyUri(R.drawable.image_loading_default_bg) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_loading_default_bg) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 构建完成

		// A single listener instance is passed to every displayImage call in this adapter.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// New rows inflate the layout and look up their views once, then keep them in the tag;
		// recycled rows reuse that holder, so every field below must be set again or the previous
		// item's values would show.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_comment_msg_item_layout, null);

			holder.mUserHeadImageView = (ImageView) convertView
					.findViewById(R.id.iv_user_head);
			holder.mCommentTextView = (TextView) convertView
					.findViewById(R.id.tv_comments_type);
			holder.mTimeTextView = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.mNickNameTetxtview = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.mContentTextView = (TextView) convertView
					.findViewById(R.id.tv_content);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Final so the click closures below capture this row's item rather than whatever the
		// recycled view shows later.
		final ReceiviingTheMoodInfo info = mList.get(position);
		imageLoader.displayImage(info.getAvatar(),
				holder.mUserHeadImageView, options, listener);
		holder.mCommentTextView.setText("对你说出了TA的心事:");

		// The update time is passed to formatDate as a string by concatenation and shown as
		// month-day hour:minute.
		holder.mTimeTextView.setText(UtilComm.formatDate(
				info.getMoodUpdateAt() + "", "MM-dd HH:mm"));
		holder.mNickNameTetxtview.setText(info.getNickName());
		// Mood content must not be null. Entities are turned into plain spaces, e.g. "a&nbsp;b"
		// shows as "a b".
		holder.mContentTextView.setText(info.getMoodContent().replace("&nbsp;",
				" "));

		// Listeners are replaced on every call, so a recycled view never acts on the item it
		// showed before.
		holder.mUserHeadImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoUserHoWorld(info);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the comment list with mark 0 and this mood's id, then flags the local
				// record as replied by its own id.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("mark", 0);
				bundle.putLong("moodID", info.getMoodId());

				intent.putExtras(bundle);
				intent.setClass(mContext, MoodCommentListActivity.class);
				mContext.startActivity(intent);
				
				ReceivingTheMoodInfoDao.getInstance().upDateToIsRelpy(info.getId());
			}
		});

		// Returning true consumes the long press, so the row's click handler does not also fire.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				deleteRecord(info);
				return true;
			}
		});

		return convertView;
	}

	public class Holder {
		TextView mMoodContentTextView;
		ImageView mUserHeadImageView;
		TextView mCommentTextView;
		TextView mTimeTextView;
		TextView mNickNameTetxtview;
		TextView mContentTextView;
	}

	/**
	 * Passes the sender's id, nickname, avatar URL and gender under the keys UserId, NickName,
	 * HeadPortraitUrl and Gender.
	 */
	public void gotoUserHoWorld(ReceiviingTheMoodInfo info) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("UserId", info.getUserId());
		bundle.putString("NickName", info.getNickName());
		bundle.putString("HeadPortraitUrl", info.getAvatar());
		bundle.putInt("Gender", info.getGender());

		intent.putExtras(bundle);
		intent.setClass(mContext, TimeLineOfOthersActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * The URI list is static and synchronized, so each image URI fades in only the first time any
	 * instance shows it in the process; entries are added and never removed.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Failed or empty loads skip the animation; the cast holds because this adapter passes
			// only ImageViews to displayImage.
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

	/**
	 * Builds a confirmation dialog from a layout: cancel only closes it, while confirm closes it,
	 * deletes the record by its id and owner id, and broadcasts a refresh action.
	 */
	public void deleteRecord(final ReceiviingTheMoodInfo info) {
		final CustomDialog dialog = new CustomDialog(this.mContext);

		View v = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);

		TextView description = (TextView) v
				.findViewById(R.id.dialog_mood_user_layout_tv_description);
		description.setText("确定删除这条消息?");

		Button b_cancel = (Button) v
				.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setVisibility(View.VISIBLE);
		b_cancel.setText("取消");
		b_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		Button b_space = (Button) v
				.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText("确定");
		b_space.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

				// 删除接受到的心情
				ReceivingTheMoodInfoDao.getInstance().deleteRecord(
						info.getId() + "", info.getOwnId() + "");
				Intent intent = new Intent();
				intent.setAction("com.ho.in.mi.topic.refresh.receiving_the_mood");
				mContext.sendBroadcast(intent);
			}
		});

		dialog.setView(v);
		dialog.show();
	}

}
