/*
 * Acts as a settings and profile hub. It lists tappable rows, shows the user's avatar, nickname,
 * id and friend count, and keeps those views current through broadcasts. onCreate registers the
 * inner receiver for five actions and runs init. init binds the rows to the click handler,
 * configures image loading and a pulsing fade, then calls getUserSetting. getUserSetting loads or
 * creates the stored notification settings and ends in getUserSet, which fills the views. The
 * activity and the receiver share info, friendCount, goodFriendInfo, anima, options, listener and
 * imageLoader, so every view refresh goes through those fields.
 */
package com.pellerex.homi.view.world;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.db.UserSettingInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.other.UserSettingInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.HelpActivity;
import com.pellerex.homi.view.WebViewActivity;
import com.pellerex.homi.view.chat.FriendListActivity;
import com.pellerex.homi.view.topic.TopicMacthListActivity;
import com.pellerex.homi.view.topic.TopicSquareActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	/**
	 * Sized to match mControlIds, because init reads both arrays with the same index; adding a row
	 * means extending both.
	 */
	private RelativeLayout[] mRelativeLayouts = new RelativeLayout[9];
	/**
	 * Order only pairs each id with its slot in mRelativeLayouts; onClick dispatches by view id,
	 * not by position.
	 */
	private int[] mControlIds = { R.id.rl_myself_data, R.id.rl_photo,
			R.id.rl_friend, R.id.rl_receiving_the_mood,
			R.id.rl_matching_problem, R.id.rl_function_setting,
			R.id.rl_about_us, R.id.rl_topic_gategory, R.id.rl_opinion };
	private ImageView mFriendHeadImageView, mUserHeadImageView;
	private TextView mFriendCountTextView, mUserNameTextView,
			mHomiIdTextView;
	private int friendCount;
	/**
	 * When empty or null, the personal-data row sends info's own icon URL instead.
	 */
	private String userHeadurl;

	private GoodFriendInfo goodFriendInfo;
	private TextView mVesionTextView;

	private UserInfo info;
	private UserSettingInfo settingInfo;

	/**
	 * A non-empty value makes getUserSet show the new-version label.
	 */
	private String appUpdateUrl = null;

	/**
	 * Registered in onCreate and released in onDestroy, so it only updates views while this
	 * activity exists.
	 */
	private RefreshFriendData receiver;
	/**
	 * Drives the new-friend pulse: started in onResume and on add_friend_agreed, cancelled when
	 * the friend row is tapped.
	 */
	private AlphaAnimation anima;

	/**
	 * One option set serves both avatars, with the same placeholder for loading, empty URI and
	 * failure.
	 */
	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ho_world_set_layout);
		receiver = new RefreshFriendData();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ho.in.mi.add_friend_agreed");
		filter.addAction("com.ho.in.mi.update.friendlist");
		filter.addAction("com.ho.in.mi.refresh.personal");
		filter.addAction("com.ho.in.mi.refresh_friend_number");
		filter.addAction("com.ho.in.mi.modify.user.head");
		// From API 33 a runtime receiver states whether it is exported. RECEIVER_NOT_EXPORTED
		// accepts only broadcasts sent from inside this app, and all five actions above are the
		// app's own. Older versions take only senders that hold the app's signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, ConstantsApp.BROADCAST_PERMISSION, null);
		}
		// Runs after registration; init itself ends by filling the views through getUserSetting.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; skipping it would leave the receiver registered
		// after the activity is gone.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		 // The global flag stays set until the friend row is tapped, so the friend avatar keeps
		 // pulsing on every resume until then.
		 if (ApplicationData.getInstance().hasNewFriend == true) {
		 mFriendHeadImageView.setVisibility(View.VISIBLE);
		 mFriendHeadImageView.clearAnimation();
		 mFriendHeadImageView.setAnimation(anima);
		 anima.startNow();
		 } else {
		 mFriendHeadImageView.setVisibility(View.INVISIBLE);
		 }
		// Views are refilled only when the cached user is missing or has no nickname; otherwise
		// the values set during onCreate stay.
		if (info == null || TextUtils.isEmpty(info.getNickName())) {
			getUserSet();
		}
		super.onResume();
	}

	public void init() {
		activity = this;
		mVesionTextView = (TextView) this.findViewById(R.id.tv_new_vesion);
		for (int i = 0; i < mRelativeLayouts.length; i++) {
			mRelativeLayouts[i] = (RelativeLayout) this
					.findViewById(mControlIds[i]);
			mRelativeLayouts[i].setOnClickListener(this);
		}
		mFriendHeadImageView = (ImageView) this
				.findViewById(R.id.iv_friend_head);
		mUserHeadImageView = (ImageView) this.findViewById(R.id.iv_user_head);
		mFriendCountTextView = (TextView) this
				.findViewById(R.id.tv_friend_count);
		mUserNameTextView = (TextView) this.findViewById(R.id.tv_user_name);
		mHomiIdTextView = (TextView) this.findViewById(R.id.tv_homi_id);

		// Initialization Universal-Image-Loader
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_default_bg)
				.showImageForEmptyUri(R.drawable.image_loading_default_bg)
				.showImageOnFail(R.drawable.image_loading_default_bg)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();

		// Fades from 0 to 1 over 800 ms, then REVERSE with a repeat count of Integer.MAX_VALUE
		// makes it swing back and forth with no practical end.
		this.anima = new AlphaAnimation(0, 1);
		this.anima.setDuration(800);
		this.anima.setRepeatMode(AlphaAnimation.REVERSE);
		this.anima.setRepeatCount(Integer.MAX_VALUE);

		// Must run after the findViewById calls above, because it ends in getUserSet, which writes
		// to those views.
		getUserSetting();
	}

	public void getUserSet() {

		info = CurrentUserInfo.getInstance().getUserInfo();
		appUpdateUrl = ApplicationData.getInstance()
				.getUserUpgradeSource();
		// The count is per current user, while the avatar comes from the record of
		// ApplicationData.newFriendId.
		friendCount = GoodFriendInfoDao.getInstance().getCount(
				info.getUserId());
		goodFriendInfo = GoodFriendInfoDao.getInstance().getFriendMessage(
				ApplicationData.getInstance().newFriendId);
		// The friend avatar is only loaded when at least one friend exists; with zero friends the
		// view keeps its current image.
		if (friendCount != 0) {
			imageLoader.displayImage(goodFriendInfo.getIconUrl(),
					mFriendHeadImageView, options, listener);
		}

		mUserNameTextView.setText(info.getNickName());
		// Shows the count in parentheses, e.g. three friends gives "(3)" after the label.
		mFriendCountTextView.setText("我的好友 (" + friendCount + ")");
		mHomiIdTextView.setText("哈号:" + info.getUserId());

		imageLoader.displayImage(info.getUserIconUrl(), mUserHeadImageView,
				options, listener);

		// A null or empty upgrade source hides the label with GONE, so it takes no layout space.
		if (TextUtils.isEmpty(appUpdateUrl)) {// 无新版本
			mVesionTextView.setVisibility(View.GONE);
		} else {
			mVesionTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// All nine row ids from mControlIds have a case; any other id builds the intent and bundle
		// and does nothing.
		switch (view.getId()) {
		case R.id.rl_myself_data:
			bundle.putString("NickName", info.getNickName());
			// Prefers userHeadurl when set, so a newer avatar URL would win over the one in info.
			bundle.putString("userIconUrl", TextUtils.isEmpty(userHeadurl) ? info.getUserIconUrl()
					: userHeadurl);
			intent.putExtras(bundle);
			intent.setClass(this, PersonalDataOfMyselfActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_photo:
			bundle.putSerializable("UserInfo", info);
			intent.putExtras(bundle);
			intent.setClass(this, AlbumActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_friend:
			 // Stops the pulse, clears the global flag and broadcasts close_setting_page_prompt
			 // before opening the list, so onResume no longer shows the indicator.
			 mFriendHeadImageView.clearAnimation();
			 anima.cancel();
			 ApplicationData.getInstance().hasNewFriend = false;
			 Intent receiverIntent = new Intent();
			 receiverIntent.setAction("com.ho.in.mi.close_setting_page_prompt");
			 sendBroadcast(receiverIntent);
			intent.setClass(activity, FriendListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_matching_problem:
			intent.setClass(activity, TopicMacthListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_topic_gategory:
			intent.setClass(activity, TopicSquareActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_receiving_the_mood:
			intent.setClass(activity, ReceivingTheMoodSetActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_function_setting:
			intent.setClass(activity, FunctionSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_opinion:
			intent.setClass(activity, OpinionActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_about_us:
			intent.setClass(activity, HelpActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void getUserSetting() {
		// Reuses the stored record if one exists for the current user id.
		if (UserSettingInfoDao.getInstance().checkRecord(
				CurrentUserInfo.getInstance().getUserInfo().getUserId())) {// 存在用户数据
			this.settingInfo = UserSettingInfoDao.getInstance()
					.findUserStting(
							CurrentUserInfo.getInstance().getUserInfo()
									.getUserId());
		} else {
			// Otherwise builds defaults with tone, vibration and notify each set to 1 and saves
			// them, so the next launch takes the first branch.
			this.settingInfo = new UserSettingInfo();
			this.settingInfo.setUserId(CurrentUserInfo.getInstance()
					.getUserInfo().getUserId());
			this.settingInfo.setToneAlert(1);
			this.settingInfo.setVibratingAlert(1);
			this.settingInfo.setNotify(1);
			UserSettingInfoDao.getInstance().save(settingInfo);
		}
		// Always called on both branches, so the profile views are filled on every run of this
		// method.
		getUserSet();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of letting super finish this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.moveTaskToBack(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 3 are the ids matched by the switch in onOptionsItemSelected; changing one
		// means changing its case.
		menu.add(0, 0, 0, "关于哈米");
		menu.add(1, 1, 0, "意见反馈");
		menu.add(2, 2, 0, "用户协议");
		menu.add(3, 3, 0, "退出");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:
			intent.setClass(activity, HelpActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(activity, OpinionActivity.class);
			startActivity(intent);
			break;
		case 2:
			Intent intent1 = new Intent(SettingActivity.this,
					WebViewActivity.class);
			Bundle bundle = new Bundle();
			// Passed under the key WebViewUrl as a Serializable extra, which WebViewActivity
			// reads.
			bundle.putSerializable("WebViewUrl",
					"http://www.appsite.example/protocol.html");
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;
		case 3:
			// Exit is delegated to UtilComm's dialog, so the choice to quit happens there.
			UtilComm.exitDialog(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by every listener and outlives this activity; it gains one entry
		 * per distinct URI that finishes loading.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades only the first time a URI loads in the process. If the same avatar URL
				// loads twice, the first load fades in over 500 ms and the second appears at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * @ClassName: RefreshFriendData
	 * @Description: 刷新好友数量和头像
	 * 
	 */
	public class RefreshFriendData extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// These two actions re-query the friend count and newest friend. Only
			// add_friend_agreed also restarts the pulse on the friend avatar.
			if (intent.getAction().equals("com.ho.in.mi.update.friendlist")
					|| intent.getAction().equals("com.ho.in.mi.add_friend_agreed")) {
				runOnUiThread(new Runnable() {
					public void run() {
						friendCount = GoodFriendInfoDao.getInstance().getCount(
								info.getUserId());
						goodFriendInfo = GoodFriendInfoDao.getInstance()
								.getFriendMessage(ApplicationData.getInstance().newFriendId);
						// With no friends left the avatar is cleared, rather than left showing a
						// previous friend.
						if (friendCount == 0) {
							mFriendHeadImageView.setImageBitmap(null);
						} else {
							imageLoader.displayImage(
									goodFriendInfo.getIconUrl(),
									mFriendHeadImageView, options, listener);
							if (intent.getAction().equals(
									"com.ho.in.mi.add_friend_agreed")) {
								mFriendHeadImageView.clearAnimation();
								mFriendHeadImageView.setAnimation(anima);
								anima.startNow();
							}
						}
						mFriendCountTextView.setText("我的好友 ("
								+ friendCount + ")");
					}
				});
			}
			// Updates only the label, not the avatar. Like the branches below, it touches views
			// directly because a receiver registered without a Handler runs on the main thread.
			if (intent.getAction().equals("com.ho.in.mi.refresh_friend_number")) {
				friendCount = GoodFriendInfoDao.getInstance().getCount(
						info.getUserId());
				mFriendCountTextView.setText("我的好友 (" + friendCount + ")");
			}
			if ("com.ho.in.mi.refresh.personal".equals(intent.getAction())) {
				// Reads the nickname again from CurrentUserInfo, since the broadcast itself
				// carries no name.
				UserInfo mUserInfo = CurrentUserInfo.getInstance()
						.getUserInfo();
				mUserNameTextView.setText(mUserInfo.getNickName());
			}

			if ("com.ho.in.mi.modify.user.head".equals(intent.getAction())) {
				// The new avatar comes from a local file path in the headImagePath extra. The
				// image is decoded, then rounded by UtilImage.toRoundCorner with 4, instead of
				// being loaded through imageLoader.
				String path = intent.getStringExtra("headImagePath");
				Bitmap bitmap = UtilImage.toRoundCorner(
						UtilImage.createBitmapFormSdcardOrData(activity, path),
						4);
				mUserHeadImageView.setImageBitmap(bitmap);
			}
		}
	}

}
