/*
 * Renders a chat conversation in a ListView. Each row holds both a sent side and a received side,
 * and getView shows one of them based on the message mode. It then fills that side according to
 * the message type: 1 text, 2 location, 3 photo, 4 voice, 5 animation, or otherwise the hint text.
 * One MediaPlayer, isPlayIndex and isVoicePlayLists are shared by every row, and adapterHandler
 * swaps the speaker icon between its static frame and its animation. Failed sent messages are
 * removed from the list and the database and handed back to the caller's Handler to resend. A long
 * press opens the bottom dialog built in copyFunction.
 */
package com.pellerex.homi.view.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.util.DownLoadVoice;
import com.pellerex.homi.common.util.TextAutoLink;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.chat.TalkInfo;
import com.pellerex.homi.view.adapter.ChatImageInfo;
import com.pellerex.homi.view.custom.GifView;
import com.pellerex.homi.view.dialog.DialogItem;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.pellerex.homi.view.pic.PhototShowActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Position of the row whose voice clip is playing, or -1 when none is. getView compares each
	 * bound position to it, so the speaker animation is restarted on whichever recycled view now
	 * shows that row.
	 */
	public int isPlayIndex = -1;
	/**
	 * Gate checked by the location, photo and voice tap handlers; while it is false those taps do
	 * nothing. Nothing in this class changes it.
	 */
	public boolean isPlay = true;
	/**
	 * The what codes placed on mHandler by the resend listeners of failed sent messages; the
	 * owner's Handler must branch on these exact values (8, 9, 10, 16, 17).
	 */
	private static final int SEND_TEXT_MSG_AGAIN = 8;
	private static final int SEND_LOCATION_MSG_AGAIN = 9;
	private static final int SEND_IMAGE_MSG_AGAIN = 10;
	private static final int SEND_VOICE_MSG_AGAIN = 16;
	private static final int SEND_ANIMATION_MSG_AGAIN = 17;
	/**
	 * Pixel width and height requested for static map images; the constructor replaces the default
	 * 200 with the caller's value.
	 */
	private int mImageSize = 200;
	private List<TalkInfo> lists;
	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;
	private ImageLoader imageLoader;
	/**
	 * Starting any clip first stops and resets this player, so at most one clip plays at a time.
	 */
	public MediaPlayer mMediaPalyer; // 音乐播放器的一个对象
	private Handler mHandler;
	private ClipboardManager mClipboardManager;
	private String mUserHeanUrl;
	private String mFriendName;
	private int mGender;
	/**
	 * Side length given to both GifViews when it is non-zero; zero keeps the sizes from the
	 * layout.
	 */
	private int mSizeOfAnim;
	private Context mContext;
	private DownLoadVoice mDownLoadVoice;
	/**
	 * The index is the row position in lists. The click handlers clear every other entry before
	 * marking the tapped one.
	 */
	private List<Boolean> isVoicePlayLists; // 判断语音是否正在播放
	/**
	 * Chat ids whose animation should play; any other animation message shows only its cover
	 * frame.
	 */
	private ArrayList<String> playAnimationIdLists;

	/**
	 * Keeps the caller's list object itself, not a copy, so the resend listeners' removals act on
	 * the caller's list. The owner must call notifyDataSetChanged after changing it.
	 */
	public ChatMsgAdapter(Context context, int textViewResourceId,
			List<TalkInfo> objects, String userIcon, Handler aHandler,
			int gender, int imageSize, ArrayList<String> animationId,
			int sizeOfAnim, String friendName) {
		mClipboardManager = (ClipboardManager) context
				.getSystemService(context.CLIPBOARD_SERVICE);
		LayoutInflater.from(context);
		mContext = context;
		lists = objects;
		mFriendName = friendName;
		mGender = gender;
		mSizeOfAnim = sizeOfAnim;
		mUserHeanUrl = userIcon;
		mImageSize = imageSize;
		// The same default background serves as the loading, empty-URI and failure image. Images
		// are cached in memory and on disk, and RGB_565 stores 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_default_bg)
				.showImageForEmptyUri(R.drawable.image_loading_default_bg)
				.showImageOnFail(R.drawable.image_loading_default_bg)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		// A single player is created once and reused by every voice row for the adapter's
		// lifetime.
		mMediaPalyer = new MediaPlayer();
		mHandler = aHandler;
		mDownLoadVoice = new DownLoadVoice(context);
		isVoicePlayLists = new ArrayList<Boolean>();
		playAnimationIdLists = animationId;
		// Holds one "is playing" flag per message, sized to the list at construction time and
		// padded in getView as the list grows. The voice click handlers read and write it by row
		// position.
		for (int i = 0; i < lists.size(); i++) {
			isVoicePlayLists.add(i, false);
		}
	}

	/**
	 * Fades an image in only the first time its URI finishes loading. The URI list is static and
	 * synchronized, so it is shared by every adapter instance for the life of the class. Later
	 * loads of the same URI, for example after a row is recycled, appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A completed load with no bitmap leaves the view as it is.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 500 ms fade, after which the URI is recorded so it will not fade again.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public TalkInfo getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when messages are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated without a parent, and every child view is looked up once and
		// cached in the ViewHolder stored as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chat_msg_list_item, null);
			holder = new ViewHolder();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSizeOfAnim, mSizeOfAnim);

			holder.myChatLl = (LinearLayout) convertView
					.findViewById(R.id.ll_my_chat);
			holder.myChatMsgVoiceLl = (LinearLayout) convertView
					.findViewById(R.id.my_chat_msg_voice_ll);
			holder.myChatContentLl = (LinearLayout) convertView
					.findViewById(R.id.my_chat_content_ll);
			holder.myFaceIconIv = (ImageView) convertView
					.findViewById(R.id.my_chat_msg_faceIcon_iv);
			holder.myContentTv = (TextView) convertView
					.findViewById(R.id.my_chat_msg_content_tv);
			holder.myLocationIv = (ImageView) convertView
					.findViewById(R.id.my_chat_msg_location_iv);
			holder.myTimeTv = (TextView) convertView
					.findViewById(R.id.my_chat_msg_time_tv);
			holder.myStateTv = (TextView) convertView
					.findViewById(R.id.my_chat_msg_content_state_tv);
			holder.myMsgFailIv = (ImageView) convertView
					.findViewById(R.id.my_chat_msg_fail_iv);
			holder.myMsgVoiceIv = (ImageView) convertView
					.findViewById(R.id.my_chat_msg_voice_iv);
			holder.myContentLengthTv = (TextView) convertView
					.findViewById(R.id.my_chat_msg_content_length_tv);
			holder.myGifView = (GifView) convertView
					.findViewById(R.id.my_chat_msg_gif_view);

			holder.yourChatLl = (LinearLayout) convertView
					.findViewById(R.id.ll_your_chat);
			holder.yourChatMsgVoiceLl = (LinearLayout) convertView
					.findViewById(R.id.your_chat_msg_voice_ll);
			holder.yourChatContentLl = (LinearLayout) convertView
					.findViewById(R.id.your_chat_content_ll);
			holder.yourFaceIconIv = (ImageView) convertView
					.findViewById(R.id.your_chat_msg_faceIcon_iv);
			holder.yourContentTv = (TextView) convertView
					.findViewById(R.id.your_chat_msg_content_tv);
			holder.yourLocationIv = (ImageView) convertView
					.findViewById(R.id.your_chat_msg_location_iv);
			holder.yourTimeTv = (TextView) convertView
					.findViewById(R.id.your_chat_msg_time_tv);
			holder.yourVoiceIv = (ImageView) convertView
					.findViewById(R.id.your_chat_msg_voice_iv);
			holder.yourContentLengthTv = (TextView) convertView
					.findViewById(R.id.your_chat_msg_content_length_tv);
			holder.yourGifView = (GifView) convertView
					.findViewById(R.id.your_chat_msg_gif_view);
			// With mSizeOfAnim 0 the GifViews keep their layout sizes; otherwise both become
			// square, e.g. 120 x 120 for 120.
			if (mSizeOfAnim != 0) {
				holder.yourGifView.setLayoutParams(params);
				holder.myGifView.setLayoutParams(params);
			}
			convertView.setTag(holder);
		} else {
			// A recycled row is cleared by reSet so content from the message it last showed does
			// not carry over.
			holder = (ViewHolder) convertView.getTag();
			reSet(holder);
		}

		final TalkInfo mTalkInfo = lists.get(position);
		// Pads the play flags as messages are appended after construction, so the get(position)
		// and set(position) calls in the voice handlers stay in range. The list is never shortened
		// here.
		while (isVoicePlayLists.size() < lists.size()) {
			isVoicePlayLists.add(false);
		}
		// substring(0, 16) needs at least 16 characters, so shorter times skip the header logic
		// entirely. In that case the time views keep their visibility from earlier binds, and a
		// recycled row's text is empty because of reSet.
		if (mTalkInfo.getChatTime().length() > 15) {
			// The first row always shows a header, because there is no earlier message to compare
			// with.
			if (position == 0) {
				holder.myTimeTv.setVisibility(View.VISIBLE);
				holder.yourTimeTv.setVisibility(View.VISIBLE);
				// The header format is chosen in order. Today shows characters 11 to 15 of the
				// time. One day before now shows the same characters after the 昨天 prefix. The same
				// month shows characters 5 to 15. Anything else shows characters 0 to 15.
				if (UtilComm.InOneDay(mTalkInfo.getChatTime())) {
					holder.myTimeTv.setText(mTalkInfo.getChatTime().substring(
							11, 16));
					holder.yourTimeTv.setText(mTalkInfo.getChatTime()
							.substring(11, 16));
				} else if (UtilComm.countDays(mTalkInfo.getChatTime(),
						ConstantsDate.DF_NORMAL.format(new Date())) == 1) {
					holder.myTimeTv.setText("昨天"
							+ mTalkInfo.getChatTime().substring(11, 16));
					holder.yourTimeTv.setText("昨天"
							+ mTalkInfo.getChatTime().substring(11, 16));
				} else if (UtilComm.isSameMonth(mTalkInfo.getChatTime())) {
					holder.myTimeTv.setText(mTalkInfo.getChatTime().substring(
							5, 16));
					holder.yourTimeTv.setText(mTalkInfo.getChatTime()
							.substring(5, 16));
				} else {
					holder.myTimeTv.setText(mTalkInfo.getChatTime().substring(
							0, 16));
					holder.yourTimeTv.setText(mTalkInfo.getChatTime()
							.substring(0, 16));
				}
			} else {
				holder.myTimeTv.setVisibility(View.VISIBLE);
				holder.yourTimeTv.setVisibility(View.VISIBLE);
				// Later rows show a header only when getTimeInterval, given the previous message's
				// time and this one's, returns true. Otherwise both time views are hidden.
				if (UtilComm.getTimeInterval(lists.get(position - 1).getChatTime(),
						mTalkInfo.getChatTime())) {
					if (UtilComm.InOneDay(mTalkInfo.getChatTime())) {
						holder.myTimeTv.setText(mTalkInfo.getChatTime()
								.substring(11, 16));
						holder.yourTimeTv.setText(mTalkInfo.getChatTime()
								.substring(11, 16));
					} else if (UtilComm.countDays(mTalkInfo.getChatTime(),
							ConstantsDate.DF_NORMAL.format(new Date())) == 1) {
						holder.myTimeTv.setText("昨天"
								+ mTalkInfo.getChatTime().substring(11, 16));
						holder.yourTimeTv.setText("昨天"
								+ mTalkInfo.getChatTime().substring(11, 16));
					} else if (UtilComm.isSameMonth(mTalkInfo.getChatTime())) {
						holder.myTimeTv.setText(mTalkInfo.getChatTime()
								.substring(5, 16));
						holder.yourTimeTv.setText(mTalkInfo.getChatTime()
								.substring(5, 16));
					} else {
						holder.myTimeTv.setText(mTalkInfo.getChatTime()
								.substring(0, 16));
						holder.yourTimeTv.setText(mTalkInfo.getChatTime()
								.substring(0, 16));
					}
				} else {
					holder.myTimeTv.setVisibility(View.GONE);
					holder.yourTimeTv.setVisibility(View.GONE);
				}
			}
		}
		// Mode "1" selects the sent layout; any other mode value selects the received layout. A
		// null mode throws here.
		if (mTalkInfo.getMode().equals("1")) {
			holder.myChatLl.setVisibility(View.VISIBLE);
			holder.yourChatLl.setVisibility(View.GONE);
			// Restarts the speaker animation for the playing row. arg1 1 tells adapterHandler to
			// use the sent-side animation and static frame. Rows that are not playing get the
			// static frame.
			if (position == isPlayIndex) {
				Message msg = new Message();
				msg.obj = holder.myMsgVoiceIv;
				msg.what = 0;
				msg.arg1 = 1;
				adapterHandler.sendMessage(msg);
			} else {
				holder.myMsgVoiceIv.setBackgroundResource(R.drawable.my_voice_4);
			}
			// Send state "1" hides the state text and "2" shows it. Other values leave it as reSet
			// or the layout set it.
			if ("1".equals(lists.get(position).getIsSendSuccess())) {
				holder.myStateTv.setVisibility(View.GONE);
			} else if ("2".equals(lists.get(position).getIsSendSuccess())) {
				holder.myStateTv.setVisibility(View.VISIBLE);
			}
			// Send state "0" shows the failure icon and gives it a resend listener chosen by type.
			// Each listener removes the message from the list and the database, then posts the
			// data needed to send it again.
			if ("0".equals(lists.get(position).getIsSendSuccess())) {
				holder.myMsgFailIv.setVisibility(View.VISIBLE);

				final String msg = lists.get(position).getContent();
				final TalkInfo talkInfo = lists.get(position);
				// A type that is not numeric throws NumberFormatException here and in the later
				// type switch.
				switch (Integer.parseInt(talkInfo.getType())) {
				case 1:// 文字
					holder.myMsgFailIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Removes the entry at the bound position and its database row by chat
							// id, then hands the text to mHandler. The adapter does not refresh
							// itself; the owner must.
							lists.remove(position);
							TalkInfoDao talkInfoDatabase = TalkInfoDao
									.getInstance();
							talkInfoDatabase.deleteTalkInfoById(talkInfo
									.getChatId());
							Message message = Message.obtain();
							message.what = SEND_TEXT_MSG_AGAIN;
							message.obj = msg;
							mHandler.sendMessage(message);

						}
					});
					break;
				case 2:// 地图
					holder.myMsgFailIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							lists.remove(position);
							TalkInfoDao talkInfoDatabase = TalkInfoDao
									.getInstance();
							talkInfoDatabase.deleteTalkInfoById(talkInfo
									.getChatId());
							Message message = Message.obtain();
							message.what = SEND_LOCATION_MSG_AGAIN;
							message.obj = msg;
							mHandler.sendMessage(message);

						}
					});
					break;
				case 3:// 照片
					final String picUrl = lists.get(position).getSmallImage();
					holder.myMsgFailIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Unlike the other resend listeners, this one checks the bound
							// position before removing, so a position past the end is skipped.
							if (position < lists.size())
								lists.remove(position);
							TalkInfoDao talkInfoDatabase = TalkInfoDao
									.getInstance();
							talkInfoDatabase.deleteTalkInfoById(talkInfo
									.getChatId());
							Message message = Message.obtain();
							message.what = SEND_IMAGE_MSG_AGAIN;
							// A photo is resent from its small image path, not its content.
							message.obj = picUrl;
							mHandler.sendMessage(message);

						}
					});
					break;
				case 4:// 语音
					final String voiceUrl = lists.get(position).getContent();
					final int length = lists.get(position).getLength();
					holder.myMsgFailIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							lists.remove(position);
							TalkInfoDao talkInfoDatabase = TalkInfoDao
									.getInstance();
							talkInfoDatabase.deleteTalkInfoById(talkInfo
									.getChatId());
							Message message = Message.obtain();
							message.what = SEND_VOICE_MSG_AGAIN;
							// Voice resend passes the clip reference and its duration in the
							// Bundle under "url" and "length".
							Bundle bundle = new Bundle();
							bundle.putString("url", voiceUrl);
							bundle.putInt("length", length);
							message.setData(bundle);
							mHandler.sendMessage(message);
						}
					});
					break;
				case 5:// 动画
					final String name = lists.get(position).getContent();
					final String hint = lists.get(position).getHint();
					holder.myMsgFailIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							lists.remove(position);
							TalkInfoDao talkInfoDatabase = TalkInfoDao
									.getInstance();
							talkInfoDatabase.deleteTalkInfoById(talkInfo
									.getChatId());
							Message message = Message.obtain();
							message.what = SEND_ANIMATION_MSG_AGAIN;
							// Animation resend passes the animation name and hint under
							// "animationName" and "hint".
							Bundle bundle = new Bundle();
							bundle.putString("animationName", name);
							bundle.putString("hint", hint);
							message.setData(bundle);
							mHandler.sendMessage(message);
						}
					});
					break;
				default:
					break;
				}
			}
			// The sent-side avatar comes from CurrentUserInfo, not the constructor's icon. An
			// empty URL shows the placeholder.
			if (TextUtils.isEmpty(CurrentUserInfo.getInstance().getUserInfo()
					.getUserIconUrl())) {
				holder.myFaceIconIv
						.setImageResource(R.drawable.image_loading_default_bg);
			} else {
				imageLoader.displayImage(CurrentUserInfo.getInstance()
						.getUserInfo().getUserIconUrl(), holder.myFaceIconIv,
						options, listener);
			}
			switch (Integer.parseInt(mTalkInfo.getType())) {
			case 1:// 文字
				holder.myLocationIv.setVisibility(View.GONE);
				holder.myContentTv.setVisibility(View.VISIBLE);
				// TextAutoLink fills the TextView from the message content.
				TextAutoLink.addEmotionsSpanForChat(mContext,
						lists.get(position).getContent(), holder.myContentTv);
				// Returning false leaves the long press unconsumed, unlike the location, photo and
				// voice handlers, which return true.
				holder.myContentTv.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyFunction(Integer.parseInt(mTalkInfo.getType()),
								position);
						return false;
					}
				});
				break;
			case 2:// 地图
				holder.myContentTv.setVisibility(View.GONE);
				holder.myLocationIv.setVisibility(View.VISIBLE);
				// Location content is the coordinates after the "[location]:" prefix, latitude
				// first. For "[location]:12.5,45.25", lat is "12.5" and lon is "45.25". Content
				// with no comma makes sarray[1] throw ArrayIndexOutOfBoundsException.
				String content = mTalkInfo.getContent().replace("[location]:",
						"");
				String[] sarray = content.split(",");
				final String lat = sarray[0];
				final String lon = sarray[1];
				// Requests a square static map of mImageSize pixels at zoom 14 from the Baidu map
				// API. The marker parameter lists longitude before latitude, e.g.
				// markers=45.25,12.5.
				String locationUrl = "http://api.map.baidu.com/staticimage?width="
						+ mImageSize
						+ "&height="
						+ mImageSize
						+ "&zoom=14&markerStyles=1,a&markers="
						+ lon + "," + lat;
				imageLoader.displayImage(locationUrl, holder.myLocationIv,
						options, listener);

				// A tap opens LocationActivity with the coordinates as string extras "lat" and
				// "lng".
				holder.myLocationIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isPlay) {
							Intent intent = new Intent();
							intent.setClass(mContext, LocationActivity.class);
							intent.putExtra("lat", lat);
							intent.putExtra("lng", lon);
							mContext.startActivity(intent);
						}
					}
				});

				holder.myLocationIv.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyFunction(Integer.parseInt(mTalkInfo.getType()),
								position);
						return true;
					}
				});
				break;
			case 3:// 照片
				holder.myContentTv.setVisibility(View.GONE);
				holder.myLocationIv.setVisibility(View.VISIBLE);
				if ("1".equals(lists.get(position).getMode())) {
					imageLoader.displayImage(mTalkInfo.getSmallImage(),
							holder.myLocationIv, options, listener);
				}
				final String smallImage = mTalkInfo.getSmallImage();
				final String LargeImage = mTalkInfo.getLargeImage();
				// A tap opens PhototShowActivity with a one-item image list, showType "2" and
				// photoGetType "2". The received side passes the message mode instead.
				holder.myLocationIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isPlay) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							List<ChatImageInfo> list = new ArrayList<ChatImageInfo>();
							ChatImageInfo chatImageInfo = new ChatImageInfo();
							chatImageInfo.setSmallImage(smallImage);
							chatImageInfo.setLargeImage(LargeImage);
							list.add(chatImageInfo);
							bundle.putParcelableArrayList("list",
									(ArrayList<? extends Parcelable>) list);
							bundle.putString("showType", "2");
							bundle.putString("photoGetType", "2");
							intent.putExtras(bundle);
							intent.setClass(mContext, PhototShowActivity.class);
							mContext.startActivity(intent);
						}

					}
				});

				holder.myLocationIv.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyFunction(Integer.parseInt(mTalkInfo.getType()),
								position);
						return true;
					}
				});
				break;
			case 4:// 语音
				holder.myChatMsgVoiceLl.setVisibility(View.VISIBLE);
				holder.myContentTv.setVisibility(View.GONE);
				// The content is the clip reference. The cached file name is its MD5 under the
				// root's /homi/voice/ folder, so one reference always maps to one cached file.
				final String voicePath = mTalkInfo.getContent().toString();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.myLocationIv.setVisibility(View.GONE);
				holder.myMsgVoiceIv.setVisibility(View.VISIBLE);
				holder.myContentLengthTv.setVisibility(View.VISIBLE);
				holder.myContentLengthTv.setText(mTalkInfo.getLength() + "s");
				// Longer clips get a wider gap before the icon. Lengths 6 to 60 use a left margin
				// of length + 30 pixels, e.g. 20 s gives 50. Anything else, including 5 s, gives
				// 20.
				if (mTalkInfo.getLength() > 5 && mTalkInfo.getLength() <= 60) {
					lp.setMargins(mTalkInfo.getLength() + 30, 0, 5, 0);
				} else {
					lp.setMargins(20, 0, 5, 0);
				}
				holder.myMsgVoiceIv.setLayoutParams(lp);
				// The icon view is captured so the click handler can pass it to adapterHandler for
				// animation.
				final ImageView iv = holder.myMsgVoiceIv;
				holder.myChatMsgVoiceLl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isPlay) {
							// Without an SD card, what 2 makes adapterHandler show a toast and
							// nothing plays.
							if (!UtilDevice.hasSDCard()) {
								adapterHandler.sendEmptyMessage(2);
							} else {
								String fileName = UtilComm
										.getMD5Str(voicePath);
								File file = new File(UtilRes.getRootPath()
										+ "/homi/voice/" + fileName);
								if (file.exists()) {
									try {
										// If this row is not playing, it becomes the only marked
										// row and the player is stopped and reset so setDataSource
										// is accepted. The clip is then prepared synchronously,
										// started, and its icon animated. If this row is already
										// playing, the tap stops playback, and what 1 with arg1 1
										// restores the sent-side static frame.
										if (!isVoicePlayLists.get(position)) {
											for (int i = 0; i < isVoicePlayLists
													.size(); i++) {
												if (position == i) {
													isVoicePlayLists.set(
															position, true);
												} else {
													isVoicePlayLists.set(i,
															false);
												}
											}
											isPlayIndex = position;
											mMediaPalyer.stop();
											mMediaPalyer.reset();
											mMediaPalyer.setDataSource(file
													.getPath());
											mMediaPalyer.prepare();
											mMediaPalyer.start();
											Message msg = new Message();
											msg.obj = iv;
											msg.arg1 = 1;
											msg.what = 0;
											adapterHandler.sendMessage(msg);
										} else {
											isVoicePlayLists
													.set(position, false);
											isPlayIndex = -1;
											mMediaPalyer.stop();
											mMediaPalyer.reset();
											Message msg = new Message();
											msg.arg1 = 1;
											msg.what = 1;
											adapterHandler.sendMessage(msg);
										}
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
										clearVoicePlay(position);
									} catch (IllegalStateException e) {
										e.printStackTrace();
										clearVoicePlay(position);
									} catch (IOException e) {
										e.printStackTrace();
										clearVoicePlay(position);
									}
								} else {
									// If the clip is not cached, the player is reset and the clip
									// downloaded first. Only flag 0 in the callback plays it;
									// other flags leave every flag and the player untouched.
									mMediaPalyer.stop();
									mMediaPalyer.reset();
									mDownLoadVoice
											.downLoadIng(
													voicePath,
													new DownLoadVoice.DownLoadCallBack() {
														@Override
														public void downLoadSuccess(
																int falg) {
															if (falg == 0) {
																String fileName = UtilComm
																		.getMD5Str(voicePath);
																// Every flag is cleared before this row is marked,
																// so the downloaded clip becomes the only playing
																// one.
																Collections.fill(isVoicePlayLists, false);
																isVoicePlayLists
																		.set(position,
																				true);
																try {
																	mMediaPalyer
																			.setDataSource(UtilRes.getRootPath()
																					+ "/homi/voice/"
																					+ fileName);
																	mMediaPalyer
																			.prepare();
																	mMediaPalyer
																			.start();
																	isPlayIndex = position;
																	Message msg = new Message();
																	msg.obj = iv;
																	msg.arg1 = 1;
																	msg.what = 0;
																	adapterHandler
																			.sendMessage(msg);
																} catch (IllegalArgumentException e) {
																	e.printStackTrace();
																	clearVoicePlay(position);
																} catch (IllegalStateException e) {
																	e.printStackTrace();
																	clearVoicePlay(position);
																} catch (IOException e) {
																	e.printStackTrace();
																	clearVoicePlay(position);
																}
															}
														}
													});
								}
							}
							// Registered on every tap of any voice row, replacing the previous
							// listener. The last tapped position is therefore the one cleared on
							// completion. Completion restores the static frame with arg1 1, then
							// stops and resets the player for the next clip.
							mMediaPalyer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									isPlayIndex = -1;
									isVoicePlayLists.set(position, false);
									Message msg = new Message();
									msg.arg1 = 1;
									msg.what = 1;
									adapterHandler.sendMessage(msg);
									mp.stop();
									mp.reset();
								}
							});
						}
					}
				});

				holder.myChatMsgVoiceLl.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyFunction(Integer.parseInt(mTalkInfo.getType()),
								position);
						return true;
					}
				});
				break;
			case 5:// 动画
				holder.myLocationIv.setVisibility(View.GONE);
				holder.myContentTv.setVisibility(View.GONE);
				holder.myGifView.setVisibility(View.VISIBLE);
				// The GifView plays only when the message's chat id is in playAnimationIdLists;
				// otherwise it shows the cover for the same content.
				if (playAnimationIdLists.contains(mTalkInfo.getChatId())) {
					holder.myGifView.setGifImage(mTalkInfo.getContent(), 1);
					holder.myGifView.showAnimation();
				} else {
					holder.myGifView.setGifImage(mTalkInfo.getContent(), 1);
					holder.myGifView.showCover(mTalkInfo.getContent());
				}
				holder.myGifView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyFunction(Integer.parseInt(mTalkInfo.getType()),
								position);
						return false;
					}
				});
				break;
			// Unknown types show the hint text, and the long-press listener is removed so no
			// dialog opens.
			default:
				holder.myLocationIv.setVisibility(View.GONE);
				holder.myContentTv.setVisibility(View.VISIBLE);
				holder.myContentTv.setText(mTalkInfo.getHint());
				holder.myContentTv.setOnLongClickListener(null);
				break;
			}
		} else {
			holder.myChatLl.setVisibility(View.GONE);
			holder.yourChatLl.setVisibility(View.VISIBLE);
			// arg1 0 selects the received-side animation and static frame in adapterHandler.
			if (position == isPlayIndex) {
				Message msg = new Message();
				msg.obj = holder.yourVoiceIv;
				msg.what = 0;
				msg.arg1 = 0;
				adapterHandler.sendMessage(msg);
			} else {
				holder.yourVoiceIv
						.setBackgroundResource(R.drawable.your_voice_4);
			}
			// Every received message uses the avatar URL given to the constructor.
			imageLoader.displayImage(mUserHeanUrl, holder.yourFaceIconIv,
					options, listener);
			// Tapping the avatar opens TimeLineOfOthersActivity with the sender's id, name, avatar
			// URL and gender. A non-numeric sender id throws NumberFormatException in
			// Integer.valueOf.
			holder.yourFaceIconIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("UserId", Integer.valueOf(mTalkInfo
							.getYourSelfId()));
					bundle.putString("NickName", mFriendName);
					bundle.putString("HeadPortraitUrl", mUserHeanUrl);
					bundle.putInt("Gender", mGender);
					intent.putExtras(bundle);
					intent.setClass(mContext, TimeLineOfOthersActivity.class);
					mContext.startActivity(intent);
				}
			});
			switch (Integer.parseInt(mTalkInfo.getType())) {
			case 1:// 文字
				holder.yourLocationIv.setVisibility(View.GONE);
				holder.yourContentTv.setVisibility(View.VISIBLE);
				TextAutoLink.addEmotionsSpanForChat(mContext,
						lists.get(position).getContent(),
						holder.yourContentTv);
				holder.yourContentTv.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyFunction(Integer.parseInt(mTalkInfo.getType()),
								position);
						return false;
					}
				});
				break;
			case 2:// 地图
				holder.yourContentTv.setVisibility(View.GONE);
				String content = mTalkInfo.getContent().replace("[location]:",
						"");
				String[] sarray = content.split(",");
				final String lat = sarray[0];
				final String lon = sarray[1];
				String locationUrl = "http://api.map.baidu.com/staticimage?width="
						+ mImageSize
						+ "&height="
						+ mImageSize
						+ "&zoom=14&markerStyles=1,a&markers="
						+ lon + "," + lat;
				holder.yourContentTv.setVisibility(View.GONE);
				holder.yourLocationIv.setVisibility(View.VISIBLE);
				imageLoader.displayImage(locationUrl, holder.yourLocationIv,
						options, listener);
				holder.yourLocationIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isPlay) {
							Intent intent = new Intent();
							intent.setClass(mContext, LocationActivity.class);
							intent.putExtra("lat", lat);
							intent.putExtra("lng", lon);
							mContext.startActivity(intent);
						}
					}
				});

				holder.yourLocationIv.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyFunction(Integer.parseInt(mTalkInfo.getType()),
								position);
						return true;
					}
				});
				break;
			case 3:// 照片
				holder.yourContentTv.setVisibility(View.GONE);
				holder.yourLocationIv.setVisibility(View.VISIBLE);
				if ("2".equals(lists.get(position).getMode())) {
					imageLoader.displayImage(mTalkInfo.getSmallImage(),
							holder.yourLocationIv, options, listener);
				}
				final String smallImage = mTalkInfo.getSmallImage();
				final String LargeImage = mTalkInfo.getLargeImage();
				// The message mode is captured so the photo viewer gets it as photoGetType.
				final String mode = mTalkInfo.getMode();
				holder.yourLocationIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isPlay) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							List<ChatImageInfo> list = new ArrayList<ChatImageInfo>();
							ChatImageInfo chatImageInfo = new ChatImageInfo();
							chatImageInfo.setSmallImage(smallImage);
							chatImageInfo.setLargeImage(LargeImage);
							list.add(chatImageInfo);
							bundle.putParcelableArrayList("list",
									(ArrayList<? extends Parcelable>) list);
							bundle.putString("showType", "2");
							bundle.putString("photoGetType", mode);
							intent.putExtras(bundle);
							intent.setClass(mContext, PhototShowActivity.class);
							mContext.startActivity(intent);
						}
					}
				});

				holder.yourLocationIv.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyFunction(Integer.parseInt(mTalkInfo.getType()),
								position);
						return true;
					}
				});
				break;
			case 4:// 语音
				final String mVoicePath = mTalkInfo.getContent().toString();

				holder.yourChatMsgVoiceLl.setVisibility(View.VISIBLE);
				holder.yourLocationIv.setVisibility(View.GONE);
				holder.yourContentTv.setVisibility(View.GONE);
				holder.yourVoiceIv.setVisibility(View.VISIBLE);
				holder.yourContentLengthTv.setVisibility(View.VISIBLE);
				holder.yourContentLengthTv
						.setText(mTalkInfo.getLength() + "s");
				// On this side the cache file name is computed at bind time; the sent side
				// computes it on each tap.
				final String voiceFileName = UtilComm.getMD5Str(mVoicePath);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// This mirrors the sent side with a right margin. Lengths 6 to 60 give length +
				// 30, e.g. 40 s gives 70; otherwise 20.
				if (mTalkInfo.getLength() > 5 && mTalkInfo.getLength() <= 60) {
					lp.setMargins(5, 0,
							mTalkInfo.getLength() + 30, 0);
				} else {
					lp.setMargins(5, 0,
							20, 0);
				}
				holder.yourVoiceIv.setLayoutParams(lp);
				final ImageView iv = holder.yourVoiceIv;
				holder.yourChatMsgVoiceLl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isPlay) {
							if (!UtilDevice.hasSDCard()) {
								adapterHandler.sendEmptyMessage(2);
							} else {
								// The whole play, stop and download path is inside one try block.
								// Any failure, including the download request itself, clears the
								// row's flag and the play index and resets the player.
								try {
									File file = new File(UtilRes.getRootPath()
											+ "/homi/voice/" + voiceFileName);
									if (file.exists()) {
										// A tap on the playing row stops it and restores the
										// received-side frame. Any other tap clears all flags,
										// marks this row, resets the player, prepares and starts
										// the cached clip, and animates its icon.
										if (isVoicePlayLists.get(position)) {
											isVoicePlayLists.set(position, false);
											mMediaPalyer.stop();
											mMediaPalyer.reset();
											isPlayIndex = -1;
											Message msg = new Message();
											msg.arg1 = 0;
											msg.what = 1;
											adapterHandler.sendMessage(msg);
										} else {
											Collections.fill(isVoicePlayLists, false);
											isVoicePlayLists.set(position, true);
											mMediaPalyer.stop();
											mMediaPalyer.reset();
											mMediaPalyer
													.setDataSource(UtilRes.getRootPath()
															+ "/homi/voice/"
															+ voiceFileName);
											mMediaPalyer.prepare();
											mMediaPalyer.start();
											isPlayIndex = position;
											Message msg = new Message();
											msg.obj = iv;
											msg.arg1 = 0;
											msg.what = 0;
											adapterHandler.sendMessage(msg);
										}
									} else {
										mMediaPalyer.stop();
										mMediaPalyer.reset();
										mDownLoadVoice.downLoadIng(mVoicePath,
												new DownLoadVoice.DownLoadCallBack() {
													@Override
													public void downLoadSuccess(
															int falg) {
														// Only flag 0 plays the downloaded clip; any other
														// flag leaves the state unchanged.
														if (falg == 0) {
															String fileName = UtilComm
																	.getMD5Str(mVoicePath);
															Collections.fill(isVoicePlayLists, false);
															isVoicePlayLists
																	.set(
																			position,
																			true);
															try {
																mMediaPalyer
																		.setDataSource(UtilRes.getRootPath()
																				+ "/homi/voice/"
																				+ fileName);
																mMediaPalyer
																		.prepare();
																mMediaPalyer
																		.start();
																isPlayIndex = position;
																Message msg = new Message();
																msg.obj = iv;
																msg.arg1 = 0;
																msg.what = 0;
																adapterHandler
																		.sendMessage(msg);
															} catch (IllegalArgumentException e) {
																e.printStackTrace();
																clearVoicePlay(position);
															} catch (IllegalStateException e) {
																e.printStackTrace();
																clearVoicePlay(position);
															} catch (IOException e) {
																e.printStackTrace();
																clearVoicePlay(position);
															}
														}
													}
												});
									}
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
									clearVoicePlay(position);
								} catch (IllegalStateException e) {
									e.printStackTrace();
									clearVoicePlay(position);
								} catch (IOException e) {
									e.printStackTrace();
									clearVoicePlay(position);
								}
								// Like the sent side, this replaces the single completion
								// listener. It clears the last tapped row and restores the
								// received-side frame with arg1 0.
								mMediaPalyer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(
													MediaPlayer mp) {
												isVoicePlayLists.set(position,
														false);
												isPlayIndex = -1;
												Message msg = new Message();
												msg.arg1 = 0;
												msg.what = 1;
												adapterHandler.sendMessage(msg);
												mp.stop();
												mp.reset();
											}
										});
							}
						}
					}
				});

				holder.yourChatMsgVoiceLl.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyFunction(Integer.parseInt(mTalkInfo.getType()),
								position);
						return true;
					}
				});
				break;
			case 5:// 动画
				
				// Received animation content containing "zhazhatu" is shown as hint text and the
				// GifView is hidden.
				if (mTalkInfo.getContent().indexOf("zhazhatu") != -1) {	
					holder.yourLocationIv.setVisibility(View.GONE);
					holder.yourContentTv.setVisibility(View.VISIBLE);
					holder.yourGifView.setVisibility(View.GONE);
					holder.yourContentTv.setText(mTalkInfo.getHint());
					holder.yourContentTv.setOnLongClickListener(null);
				}else{
					holder.yourLocationIv.setVisibility(View.GONE);
					holder.yourContentTv.setVisibility(View.GONE);
					holder.yourGifView.setVisibility(View.VISIBLE);
					if (playAnimationIdLists.contains(mTalkInfo.getChatId())) {
						holder.yourGifView.setGifImage(mTalkInfo.getContent(), 1);
						holder.yourGifView.showAnimation();
					} else {
						holder.yourGifView.setGifImage(mTalkInfo.getContent(), 1);
						holder.yourGifView.showCover(mTalkInfo.getContent());
					}
				}
				
				// The long-press listener is attached to the GifView even when the hint branch has
				// hidden it.
				holder.yourGifView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyFunction(Integer.parseInt(mTalkInfo.getType()),
								position);
						return false;
					}
				});
				break;
			default:
				holder.yourLocationIv.setVisibility(View.GONE);
				holder.yourContentTv.setVisibility(View.VISIBLE);
				holder.yourContentTv.setText(mTalkInfo.getHint());
				holder.yourContentTv.setOnLongClickListener(null);
				break;
			}
		}

		return convertView;
	}

	/**
	 * Returns playback state to idle after a failure: the flag and the play index are cleared, and
	 * reset puts the player back where setDataSource is accepted.
	 */
	private void clearVoicePlay(int position) {
		isVoicePlayLists.set(position, false);
		isPlayIndex = -1;
		mMediaPalyer.reset();
	}

	/**
	 * Builds the long-press bottom dialog. Only type 1 (text) gets a copy item; every type gets
	 * delete and cancel. The item handlers read the list at click time by the captured index.
	 */
	public void copyFunction(int type, final int index) {
		ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
		switch (type) {
		case 1:
			mItems.add(new DialogItem(R.string.copy,
					R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick() {
					// Copies the text of the message at that index and shows the 复制完成 toast.
					mClipboardManager.setText(lists.get(index).getContent());
					UtilComm.showToast(mContext, "复制完成", false);
				}
			});
			break;
		}
		mItems.add(new DialogItem(R.string.delete,
				R.layout.custom_bottom_dialog_normal) {
			@Override
			public void onClick() {
				// Deletion is not done here. It is broadcast with the row position under
				// "position" for a receiver outside this class to handle.
				Intent intent = new Intent("com.ho.in.mi.delete_single_msg");
				Bundle bundle = new Bundle();
				bundle.putInt("position", index);
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);
			}
		});
		mItems.add(new DialogItem(R.string.cancel,
				R.layout.custom_bottom_dialog_cancel));
		UtilDialog.createBottomDialog(mContext, mItems, R.style.CustomDialog);
	}

	/**
	 * Caches every child view of a row, for both the sent and the received side, so findViewById
	 * runs only once per inflated row.
	 */
	private class ViewHolder {

		LinearLayout myChatLl; // 发出
		LinearLayout myChatContentLl;
		LinearLayout myChatMsgVoiceLl;
		ImageView myFaceIconIv;
		TextView myContentTv;
		ImageView myLocationIv;
		TextView myTimeTv;
		TextView myStateTv;
		ImageView myMsgFailIv;
		ImageView myMsgVoiceIv;
		TextView myContentLengthTv;
		GifView myGifView;

		LinearLayout yourChatLl; // 接收的
		LinearLayout yourChatContentLl;
		LinearLayout yourChatMsgVoiceLl;
		ImageView yourFaceIconIv;
		TextView yourContentTv;
		ImageView yourLocationIv;
		ImageView yourVoiceIv;
		TextView yourContentLengthTv;
		TextView yourTimeTv;
		GifView yourGifView;
	}

	// 复用视图前复位内容
	public void reSet(ViewHolder holder) {
		// Hides the views that only some types show, so they do not carry over to the next
		// message. Long-press listeners and the side containers are not touched here; getView sets
		// the side visibility on every bind.
		holder.myFaceIconIv.setImageBitmap(null);
		holder.myContentTv.setText("");
		holder.myLocationIv.setImageBitmap(null);
		holder.myTimeTv.setText("");
		holder.myStateTv.setVisibility(View.GONE);
		holder.myMsgFailIv.setVisibility(View.GONE);
		holder.myMsgVoiceIv.setVisibility(View.GONE);
		holder.myContentLengthTv.setVisibility(View.GONE);
		holder.myChatMsgVoiceLl.setVisibility(View.GONE);
		holder.myGifView.setVisibility(View.GONE);
		holder.myChatContentLl.setOnClickListener(null);
		holder.yourFaceIconIv.setImageBitmap(null);
		holder.yourContentTv.setText("");
		holder.yourLocationIv.setImageBitmap(null);
		holder.yourVoiceIv.setVisibility(View.GONE);
		holder.yourTimeTv.setText("");
		holder.yourChatMsgVoiceLl.setVisibility(View.GONE);
		holder.yourContentLengthTv.setVisibility(View.GONE);
		holder.yourGifView.setVisibility(View.GONE);
		holder.yourChatContentLl.setOnClickListener(null);
	}

	// 语音播放动画的设定（handler）
	AnimationDrawable draw = null;
	/**
	 * draw is the animation currently running, iv the view showing it, and voiceTyep that view's
	 * side, taken from arg1 of the last what 0 message. The initial 2 means no animation has
	 * started yet.
	 */
	ImageView iv = null;
	int voiceTyep = 2; // 0 代表接收 1代表发出

	/**
	 * The no-argument Handler uses the Looper of the thread that creates the adapter. What 0
	 * starts an animation, what 1 stops it and restores the static frame, and what 2 shows the
	 * missing SD card toast.
	 */
	Handler adapterHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) { // 按钮回复原始
				if (draw != null) {
					draw.stop();
				}
				draw = null;
				if (iv != null) {
					// On stop, the frame is chosen by the message's arg1, not by voiceTyep.
					if (msg.arg1 == 1) {
						iv.setBackgroundResource(R.drawable.my_voice_4);
					} else {
						iv.setBackgroundResource(R.drawable.your_voice_4);
					}
				}
			} else if (msg.what == 0) { // 动画播放按钮
				// Before a new animation starts, the previous one is stopped and its view gets the
				// static frame for its own side. So moving from a sent clip to a received one
				// restores my_voice_4 on the old icon.
				if (draw != null) {
					draw.stop();
					draw = null;
					if (voiceTyep == 1) {
						iv.setBackgroundResource(R.drawable.my_voice_4);
					} else if (voiceTyep == 0) {
						iv.setBackgroundResource(R.drawable.your_voice_4);
					}
				}
				iv = (ImageView) msg.obj;
				voiceTyep = msg.arg1;
				if (voiceTyep == 1) {
					iv.setBackgroundResource(R.anim.my_sound_anim);
				} else if (voiceTyep == 0) {
					iv.setBackgroundResource(R.anim.your_sound_anim);
				}
				// The cast succeeds only if the anim resource set as the background is an
				// animation-list drawable.
				draw = (AnimationDrawable) iv.getBackground();
				// Turning one-shot off loops the animation until a what 1 or the next what 0
				// message stops it.
				draw.setOneShot(false);
				draw.start();
			} else if (msg.what == 2) {
				// Shown when a voice tap finds no SD card; the text says the card is unmounted or
				// missing.
				UtilComm.showToast(mContext, "SD卡已经卸载或不存在", false);
			}
		}
	};

}
