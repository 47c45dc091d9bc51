/*
 * Binds a list of mood posts to list rows and handles the actions each row offers. Every bind
 * fills the row from objects.get(position): the mood icon comes through ImageLoader, and the
 * labels, counts and icon states are read from local DAOs, keyed by the current user's id and the
 * post's mood id. Tapping the content or views area opens MoodCommentListActivity with a
 * WorldMoodInfo copied from the item. Tapping report or support updates the local DAO, animates
 * the icon and sends the matching request on a new thread. The first row's measured height is
 * posted to the supplied handler.
 */
package com.pellerex.homi.view.mood;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ClickInfoDao;
import com.pellerex.homi.common.db.MoodConfigInfoDao;
import com.pellerex.homi.common.db.SheiledClickInfoDao;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.RequestBeanSys;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.ListenMindInfo;
import com.pellerex.homi.model.mood.WorldMoodInfo;
import com.pellerex.homi.view.world.MoodCommentListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListenMindAdapter extends ArrayAdapter<ListenMindInfo> {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Overwritten on every getView call, so it only holds the most recently bound item; the click
	 * listeners read objects.get(position) instead.
	 */
	private ListenMindInfo listenMindInfo;
	private List<ListenMindInfo> objects;
	private Handler handler;
	
	/**
	 * Pixel height of the decoded placeholder drawable; every row's mood icon is sized to this
	 * value minus 5 in both width and height.
	 */
	private int moodFaceSize;
	private ScaleAnimation mAnimation ;
	public ListenMindAdapter(Context context, int textViewResourceId,
			List<ListenMindInfo> objects, Handler _handler) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.objects = objects;
		handler = _handler;
		moodFaceSize = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.moods_expression_bg).getHeight();
		// Scales from 1 to 1.3 around the view's centre. With one repeat in REVERSE mode it grows,
		// then returns to normal size, over 2 × 500 ms. The anticipate interpolator with tension
		// 1.8 first dips below the start size before growing. All rows share this single instance.
		mAnimation = new ScaleAnimation(1f, 1.3f, 1f,1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		AnticipateInterpolator mAnticipateInterpolator = new AnticipateInterpolator(1.8f);
		mAnimation.setInterpolator(mAnticipateInterpolator); 
		mAnimation.setRepeatCount(1); 
		mAnimation.setDuration(500);
		mAnimation.setRepeatMode(ScaleAnimation.REVERSE); 
		
		
		// The same placeholder drawable is shown while loading, for an empty URI and on failure.
		// Bitmaps are cached in memory and on disc and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.moods_expression_bg)
			.showImageForEmptyUri(R.drawable.moods_expression_bg)
			.showImageOnFail(R.drawable.moods_expression_bg)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
	}


	@Override
	public int getCount() {
		// Counts the list that was also handed to the superclass, so both see the same items.
		return objects.size();
	}

	@Override
	public ListenMindInfo getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row reuses the ViewHolder stored in its tag. Only a new inflation runs the
		// findViewById lookups and the icon sizing.
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listen_mind_list_adapter, null);
			holder = new ViewHolder();
			holder.MoodFace = (ImageView)convertView.findViewById(R.id.listen_mind_mood_face_iv);
			// Replaces the icon's layout params from the XML so it is centred at the computed
			// size.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					moodFaceSize-5, moodFaceSize-5);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.MoodFace.setLayoutParams(params);
			holder.timeTv = (TextView)convertView.findViewById(R.id.listen_mind_time_tv);
			holder.commentNumTv = (TextView)convertView.findViewById(R.id.listen_mind_item_views_tv);
			holder.ComfortNumTv = (TextView)convertView.findViewById(R.id.listen_mind_item_comfort_tv);
			holder.contentTv = (TextView)convertView.findViewById(R.id.listen_mind_mood_content_tv);
			holder.supportIv = (ImageView)convertView.findViewById(R.id.listen_mind_support_iv);
			holder.shildedIV = (ImageView)convertView.findViewById(R.id.listen_mind_shielded_iv);
			holder.supportTv = (TextView)convertView.findViewById(R.id.listen_mind_support_tv);
			holder.TopSupportTv = (TextView)convertView.findViewById(R.id.listen_mind_top_support_tv);
			
			holder.contentRl = (RelativeLayout)convertView.findViewById(R.id.listen_mind_item_moodcontent_rl);
			holder.shieldedRl = (RelativeLayout)convertView.findViewById(R.id.listen_mind_shielded_rl);
			holder.viewsRl = (RelativeLayout)convertView.findViewById(R.id.listen_mind_views_rl);
			holder.supportRl = (RelativeLayout)convertView.findViewById(R.id.listen_mind_support_rl);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		listenMindInfo = objects.get(position);
		UtilComm.log("-----moodFaceSize   ="+moodFaceSize);
		// The mood type is turned into a string key for MoodConfigInfoDao, and the large icon URL
		// found there is loaded into the row.
		imageLoader.displayImage(
				MoodConfigInfoDao.getInstance().find(""+listenMindInfo.getMoodType()).getLargeIcon(), 
				holder.MoodFace, 
				options, 
				listener);

		holder.timeTv.setText(""+UtilComm.formatDate(listenMindInfo.getCreateAt()+"", "yyyy-MM-dd HH:mm"));
		holder.commentNumTv.setText(""+listenMindInfo.getNumOfComment());
		holder.contentTv.setText(listenMindInfo.getContent());
		// Classification 1 selects the first label pair, 2 the second, and any other value falls
		// through to the third.
		int tempId = UtilComm.getMoodClassify(0, listenMindInfo.getMoodType());
		if (tempId == 1) {
			holder.supportTv.setText("加油");
			holder.TopSupportTv.setText("加油:");
		} else if (tempId == 2) {
			holder.supportTv.setText("安慰");
			holder.TopSupportTv.setText("安慰:");
		}else{
			holder.supportTv.setText("同感");
			holder.TopSupportTv.setText("同感:");
		}
		
		//判断用户是否已举报过
		if (SheiledClickInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), objects.get(position).getMoodId()) == 10000) {
			holder.shildedIV.setBackgroundResource(R.drawable.listen_mind_report);
		} else {
			holder.shildedIV.setBackgroundResource(R.drawable.listen_mind_reported);
		}
		
		//用户是否已回应过
		if(ClickInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), listenMindInfo.getMoodId()) == 10000){
			holder.ComfortNumTv.setText(""+listenMindInfo.getNumOfResponse());
			holder.supportIv.setBackgroundResource(UtilComm.getMoodCategoryIcon(listenMindInfo.getMoodType(), false));
		}else{
			holder.ComfortNumTv.setText(""+(listenMindInfo.getNumOfResponse()==0?1:listenMindInfo.getNumOfResponse()));
			holder.supportIv.setBackgroundResource(UtilComm.getMoodCategoryIcon(listenMindInfo.getMoodType(), true));
		}
		
		// Final copy for the anonymous listeners. All four listeners are set again on every bind,
		// so a recycled row acts on its current position rather than an old one.
		final ViewHolder holder1 = holder;
		// Builds the same WorldMoodInfo as the views-area listener and opens the comment list with
		// mark 2 and the bean under "timeMoodBean".
		holder.contentRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorldMoodInfo worldMoodInfo = new WorldMoodInfo();
				worldMoodInfo.setUserName(objects.get(position).getAuthorNickName());
				worldMoodInfo.setContent(objects.get(position).getContent());
				worldMoodInfo.setCreateAt(objects.get(position).getCreateAt()+"");
				worldMoodInfo.setEventId(((Integer)objects.get(position).getMoodId()).longValue());
				worldMoodInfo.setId(((Integer)objects.get(position).getMoodId()).longValue());
				worldMoodInfo.setMoodId(objects.get(position).getMoodType());
				worldMoodInfo.setNumOfComment(objects.get(position).getNumOfComment());
				worldMoodInfo.setSupportCount(objects.get(position).getNumOfResponse());
				worldMoodInfo.setUserId(objects.get(position).getuserId());
				worldMoodInfo.setPublishingAddress(objects.get(position).getArea());
				worldMoodInfo.setUserHeadUrl(objects.get(position).getUserHeadUrl());
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("mark", 2);
				bundle.putSerializable("timeMoodBean", worldMoodInfo);
				intent.putExtras(bundle);
				intent.setClass(mContext,MoodCommentListActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		holder.shieldedRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the lookup returns 10000. After the save, the same lookup no
				// longer returns 10000 for this user and post, so later taps do nothing and the
				// report cannot be undone from here.
				if (SheiledClickInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), objects.get(position).getMoodId()) == 10000) {
					holder1.shildedIV.setBackgroundResource(R.drawable.listen_mind_reported);
					holder1.shildedIV.startAnimation(mAnimation);
					// The current response count is saved together with the user and mood ids.
					SheiledClickInfoDao.getInstance().save(CurrentUserInfo.getInstance().getUserInfo().getUserId(), objects.get(position).getMoodId(), objects.get(position).getNumOfResponse());
					Shielded(position);
				} 
			}
		});
		
		holder.viewsRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorldMoodInfo worldMoodInfo = new WorldMoodInfo();
				worldMoodInfo.setUserName(objects.get(position).getAuthorNickName());
				worldMoodInfo.setContent(objects.get(position).getContent());
				worldMoodInfo.setCreateAt(objects.get(position).getCreateAt()+"");
				worldMoodInfo.setEventId(((Integer)objects.get(position).getMoodId()).longValue());
				worldMoodInfo.setId(((Integer)objects.get(position).getMoodId()).longValue());
				worldMoodInfo.setMoodId(objects.get(position).getMoodType());
				worldMoodInfo.setNumOfComment(objects.get(position).getNumOfComment());
				worldMoodInfo.setSupportCount(objects.get(position).getNumOfResponse());
				worldMoodInfo.setUserId(objects.get(position).getuserId());
				worldMoodInfo.setPublishingAddress(objects.get(position).getArea());
				worldMoodInfo.setUserHeadUrl(objects.get(position).getUserHeadUrl());
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("mark", 2);
				bundle.putSerializable("timeMoodBean", worldMoodInfo);
				intent.putExtras(bundle);
				intent.setClass(mContext,MoodCommentListActivity.class);
				mContext.startActivity(intent);
			}
		});

		holder.supportRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the user's response. If the lookup returns 10000, a record is saved and
				// the count goes up by one (3 → 4). Otherwise the record is deleted and the count
				// goes down, with a floor at 0 (4 → 3, 0 stays 0).
				if (ClickInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), objects.get(position).getMoodId()) == 10000) {
					ClickInfoDao.getInstance().save(CurrentUserInfo.getInstance().getUserInfo().getUserId(), objects.get(position).getMoodId(), objects.get(position).getNumOfResponse());
					response(position,true);
					holder1.supportIv.setBackgroundResource(UtilComm.getMoodCategoryIcon(objects.get(position).getMoodType(), true));
					holder1.supportIv.startAnimation(mAnimation);
					// Changing the model itself keeps the new count when this row is bound again,
					// not just in the visible TextView.
					objects.get(position).setNumOfResponse(objects.get(position).getNumOfResponse() + 1 );
					holder1.ComfortNumTv.setText(""+objects.get(position).getNumOfResponse());
				} else {
					ClickInfoDao.getInstance().delelteAllById(CurrentUserInfo.getInstance().getUserInfo().getUserId(), objects.get(position).getMoodId());
					response(position,false);
					holder1.supportIv.setBackgroundResource(UtilComm.getMoodCategoryIcon(objects.get(position).getMoodType(), false));
					holder1.supportIv.startAnimation(mAnimation);
					objects.get(position).setNumOfResponse(objects.get(position).getNumOfResponse() == 0 ? 0 : objects.get(position).getNumOfResponse() - 1);
					holder1.ComfortNumTv.setText(""+objects.get(position).getNumOfResponse());
				}
			}
		});
		
		// Registers a one-time pre-draw callback for this row; only position 0 reports anything.
		getViewY(convertView,position);
		return convertView;
	}
	
	private class ViewHolder{
		ImageView MoodFace,shildedIV,supportIv;
		TextView  supportTv,timeTv,commentNumTv,ComfortNumTv,contentTv,TopSupportTv;
		RelativeLayout contentRl,shieldedRl,viewsRl,supportRl;
	}
	
	/**
	 * Starts a new thread for each call and reads objects.get(position) there when it runs. A true
	 * flag sends doPostresponse and false sends doPostCancelresponse, matching the add and remove
	 * branches of the support listener.
	 */
	public void response(final int position,final boolean isCancel){
		new Thread(){
			public void run() {
				if (isCancel) {
					RequestBeanMood.doPostresponse(objects.get(position).getMoodId(),false, null);
				} else {
					RequestBeanMood.doPostCancelresponse(objects.get(position).getMoodId(),false, null);
				}
			};
		}.start();
	}
	
	/**
	 * Sends the shield request for the post's author id and mood id off the UI thread.
	 */
	public void Shielded(final int position){
		new Thread(){
			public void run() {
				RequestBeanSys.doGetShieldedResult(objects.get(position).getuserId(), objects.get(position).getMoodId(), true, null);
			};
		}.start();
	}

	/**
	 * The callback removes itself on its first run, so it fires once per call even though it is
	 * registered on every bind. Returning true lets that frame draw. For position 0 it posts a
	 * message with what = 0 and the measured height under "Height". The method itself always
	 * returns false immediately, before any measurement.
	 */
	public boolean getViewY(final View v,final int position) {
		ViewTreeObserver vto = v.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				v.getViewTreeObserver().removeOnPreDrawListener(this);
				int height = v.getMeasuredHeight();
				if (position == 0) {
					Message _msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("Height", height);
					_msg.setData(bundle);
					_msg.what = 0;
					handler.sendMessage(_msg);
				}
				return true;
			}
		});

		return false;
	}
	
	
	/**
	 * The URI list is static, so it is shared by every adapter instance and persists between
	 * binds. The first successful load of each URI fades in over 500 ms and records the URI; later
	 * loads of that URI show without the fade. Failed loads, where the bitmap is null, are not
	 * recorded.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		/**
		 * Synchronized because image loading callbacks may come from different threads. It grows
		 * by one entry for each distinct URI and is never cleared.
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
	
	

	/**
	 * These three image-loading fields are assigned in the constructor and shared by all rows.
	 */
	AnimateFirstDisplayListener listener ;
	DisplayImageOptions options;
	private ImageLoader imageLoader;
}
