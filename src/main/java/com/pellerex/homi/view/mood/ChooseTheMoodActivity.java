/*
 * Lets the user pick a mood from a grid loaded from the local mood configuration store, and hands
 * the choice on. onCreate runs receiveMessage, initView and getData in that order: the flags from
 * the launching intent must be read first, and getData needs the views and cell width that
 * initView sets. Tapping a cell either starts the mood-release screen and closes this one, or,
 * when the choice is being redone, returns the choice as a result. The back key and the title
 * bar's left button share one rule: show the exit dialog unless the screen was opened with
 * MoodByHoword, in which case it just finishes.
 */
package com.pellerex.homi.view.mood;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.db.MoodConfigInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.MoodConfigureInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.MoodsGridView;
import com.pellerex.homi.view.custom.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChooseTheMoodActivity extends BaseActivity {
	private TitleBarView mTitleBar;
	private TextView mWeekTextView;
	private TextView mDateTextView;
	private Context mContext;
	private List<MoodConfigureInfo> moodList;
	private MoodsGridView gv;

	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;
	private ImageLoader imageLoader;

	/**
	 * Width of one grid cell, a third of the screen width, set in initView and applied to every
	 * cell in getView.
	 */
	private int w = 0;

	boolean moodByHoword;// 选择完心情是否跳到HOword
	private boolean isChooseAgain = false;// 是否是重新选择心情

	/**
	 * Used as the result code in setResult, so the caller must compare resultCode, not
	 * requestCode, against it.
	 */
	private final static int CHOOSE_MOOD_CODE = 1010;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_the_mood_layout);

		mContext = this;

		receiveMessage();
		initView();
		getData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the system never closes the screen on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!moodByHoword) {// 选择完心情是否跳到HOword
				UtilComm.exitDialog(ChooseTheMoodActivity.this);
			} else {
				finish();
			}
			return true;
		}
		// Keys other than back go to default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void getData() {
		// ------------------------------布置图片------------------------------
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moods_expression_bg) // 设置图片在加载时显示的图片
				.showImageForEmptyUri(R.drawable.moods_expression_bg) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.moods_expression_bg) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 构建完成

		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();

		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.iconShow(true, true);
		mTitleBar.setTitle("选择心情", "", false, "");
		// Mirrors the back key rule so both exits behave the same.
		mTitleBar.setLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!moodByHoword) {// 选择完心情是否跳到HOword
					UtilComm.exitDialog(ChooseTheMoodActivity.this);
				} else {
					finish();
				}
			}
		});

		// The adapter maps position to moodId as position + 1, so this list's order must match
		// mood ids counted from 1.
		moodList = MoodConfigInfoDao.getInstance().getMoodList();
		mWeekTextView.setText(UtilComm.getWeek());
		mDateTextView.setText(UtilComm.formatDate(
				System.currentTimeMillis() + "", "yyyy-MM-dd"));

		// The adapter is attached only after moodList is loaded, since getCount reads it directly.
		gv.setAdapter(new MoodAdapter());
	}

	private void initView() {
		int screen_w = getResources().getDisplayMetrics().widthPixels;

		// Integer division drops remainders, e.g. 1080 px gives 360 per cell and 1081 px also
		// gives 360.
		w = screen_w / 3;

		gv = (MoodsGridView) findViewById(R.id.gv_moods);

		mWeekTextView = (TextView) findViewById(R.id.tv_week);
		mDateTextView = (TextView) findViewById(R.id.tv_date);
	}

	/**
	 * Missing extras or keys leave both flags false, since getBoolean returns false for absent
	 * keys; any exception is printed and the defaults stay.
	 */
	private void receiveMessage() {
		try {
			Intent intent = this.getIntent();
			if (intent != null) {
				Bundle infod = intent.getExtras();
				if (infod != null) {
					moodByHoword = infod.getBoolean("MoodByHoword");
					isChooseAgain = infod.getBoolean("isChooseAgain");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return moodList.size();
		}

		@Override
		public Object getItem(int position) {
			return moodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.choose_the_moods_adapter_item, null);

				holder.mMoodBgLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_holder);
				holder.mMoodIconImageView = (ImageView) convertView
						.findViewById(R.id.iv_mood_face);
				holder.mMoodContentTextView = (TextView) convertView
						.findViewById(R.id.tv_mood_text);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Clears a recycled cell first so the previous mood's icon, text and background do not
			// show while the new data loads.
			resetView(holder);

			// Layout params are set on every call so each cell, new or recycled, is exactly w
			// wide.
			holder.mMoodBgLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					w, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			// ---------------布局设置---------------
			if ((position + 1) % 3 == 0) {
				holder.mMoodBgLayout
						.setBackgroundResource(R.drawable.adapter_mood_right_bg);
			} else {
				holder.mMoodBgLayout
						.setBackgroundResource(R.drawable.adapter_mood_left_bg);
			}

			// ---------------数据设置---------------
			holder.mMoodContentTextView.setText(moodList.get(position)
					.getName());

			imageLoader.displayImage(moodList.get(position).getLargeIcon(),
					holder.mMoodIconImageView, options, listener);

			// The background and the icon carry identical handlers, so a tap on either selects the
			// mood.
			holder.mMoodBgLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isChooseAgain) {
						Intent intent = new Intent();
						// First cell sends moodId 1, second sends 2, and so on.
						intent.putExtra("moodId", position + 1);

						intent.putExtra("moodIconUrl", moodList.get(position)
								.getLargeIcon());
						intent.putExtra("MoodByHoword", moodByHoword);// 选择完心情是否跳到HOword
						intent.setClass(mContext, ReleaseTheMoodActivity.class);
						startActivity(intent);
						// Finishing after the start keeps this screen out of the back stack once a
						// mood is chosen.
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("moodId", position + 1);

						intent.putExtra("moodIconUrl", moodList.get(position)
								.getLargeIcon());
						intent.putExtra("MoodByHoword", moodByHoword);// 选择完心情是否跳到HOword

						// On a repeat choice no new screen opens; the same extras go back to the
						// caller under CHOOSE_MOOD_CODE.
						setResult(CHOOSE_MOOD_CODE, intent);
						finish();
					}
				}
			});

			holder.mMoodIconImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isChooseAgain) {
						Intent intent = new Intent();
						intent.putExtra("moodId", position + 1);

						intent.putExtra("moodIconUrl", moodList.get(position)
								.getLargeIcon());
						intent.putExtra("MoodByHoword", moodByHoword);// 选择完心情是否跳到HOword
						intent.setClass(mContext, ReleaseTheMoodActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("moodId", position + 1);

						intent.putExtra("moodIconUrl", moodList.get(position)
								.getLargeIcon());
						intent.putExtra("MoodByHoword", moodByHoword);// 选择完心情是否跳到HOword

						setResult(CHOOSE_MOOD_CODE, intent);
						finish();
					}
				}
			});

			return convertView;
		}

		class Holder {
			RelativeLayout mMoodBgLayout;
			ImageView mMoodIconImageView;
			TextView mMoodContentTextView;
		}

		public void resetView(Holder holder) {

			holder.mMoodIconImageView.setImageBitmap(null);
			holder.mMoodContentTextView.setText("");
			holder.mMoodBgLayout.setBackgroundDrawable(null);

		}
	}

	/**
	 * The static synchronized URI list makes each mood icon fade in only the first time it is
	 * shown in the process, across all instances.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
