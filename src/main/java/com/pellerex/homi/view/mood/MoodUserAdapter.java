/*
 * Builds the rows of a user list for the mood screens. Each row shows a user's avatar, a gender
 * icon and either a distance or a match percentage, and tapping the avatar opens that user's page.
 * getView picks, per position, between a user row and a "load more" button row. The button reports
 * taps through the Handler passed to the constructor, so the owning screen does the actual
 * loading. Avatars are sized to the width of a background bitmap decoded once in the constructor.
 */
package com.pellerex.homi.view.mood;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.view.world.UserHoWorldActivity;

import java.util.List;

public class MoodUserAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<UserInfo> userInfoList;
	private ViewHolder holder;
	private boolean isComeSee;
	public boolean isLoad = false;
	private Context mContext;
	private ImageLoader imageLoader;
	/**
	 * Number of users per page; together with the current page offset it decides when the list
	 * holds whole pages and the button row is due.
	 */
	private int PageCount;
	private Handler handler ;
	private ImageView moreButton;
	private Bitmap scr;
	private int SrcWidth;

	public MoodUserAdapter(Context context, List<UserInfo> _userInfoList,
			Handler _handler, int _offest, int _PageCount,boolean see) {
		mInflater = LayoutInflater.from(context);
		userInfoList = _userInfoList;
		isComeSee = see;
		mContext = context;
		handler = _handler;
		PageCount = _PageCount;
		imageLoader = new ImageLoader();
		// Decoded once, so every row scales its avatar to the same width without decoding per row.
		scr=UtilImage.decodeRawBitmap(context.getApplicationContext(), R.drawable.mood_icon_bg);
		SrcWidth=scr.getWidth();
	}

	@Override
	public int getCount() {
		return userInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view=null;
		// The last item of a full page shows a "load more" button instead of a user
		if (position == userInfoList.size() - 1 && 
				userInfoList.size() == (MoodUserListActivity.moodSamoffset== 0 ? 1: MoodUserListActivity.moodSamoffset) * PageCount) {
			// Example: with moodSamoffset 2 and PageCount 20, a 40-item list turns position 39
			// into this button. An offset of 0 counts as one page, so then 20 items are needed.
			view = mInflater.inflate(R.layout.mood_user_more_button, null);
			moreButton = (ImageView)view.findViewById(R.id.mood_iv_more);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilComm.log("相应了没。。。。。。。");
					// A message with what 0 carries the button to the owner's handler. The button
					// is then shown as loading and disabled, so repeat taps send no further
					// messages.
					Message message = Message.obtain();
					message.what = 0;
					message.obj = moreButton;
					handler.sendMessage(message);
					moreButton.setImageResource(R.drawable.mood_get_more_data);
					moreButton.setEnabled(false);
				}
			});
		} else {
			// Each call inflates a fresh row and does not reuse convertView; the holder only
			// groups this call's view lookups.
			view = mInflater.inflate(R.layout.mood_user_adapter, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) view.findViewById(R.id.mood_user_adapter_image);
			holder.tv_disance = (TextView) view.findViewById(R.id.mood_user_adapter_distance);
			holder.sex=(ImageView)view.findViewById(R.id.mood_user_list_sex);
			String url=userInfoList.get(position).getUserIconUrl();
			// Users without an icon URL get a default head chosen by gender, sized to SrcWidth.
			if(TextUtils.isEmpty(url)){
				UtilComm.setUserDefuleHead(mContext, holder.iv_icon, userInfoList.get(position).getGender(), SrcWidth);
			}else{
				UtilComm.log("holder.iv_icon   ="+holder.iv_icon);
				imageLoader.displayImage(url, mContext, holder.iv_icon,R.drawable.chat_msg_loading_img, true, SrcWidth);
			}
			// Gender 1 gets the man icon; any other value gets the women icon.
			holder.sex.setBackgroundResource(userInfoList.get(position).getGender()==1?R.drawable.chat_man:R.drawable.chat_women);
			if (isComeSee) {
				// The distance arrives as a string; a value parseInt cannot read throws
				// NumberFormatException here.
				int disance = Integer.parseInt(userInfoList.get(position).getDistance());
				holder.tv_disance.setText(UtilComm.getDistanceStr(disance));
				TextPaint tp = holder.tv_disance.getPaint(); 
				tp.setFakeBoldText(true); 

			} else {
				// Otherwise the text is the match value with a percent sign, so 85 becomes "85%".
				holder.tv_disance.setText(new StringBuilder().append(userInfoList.get(position).getMatch()).append("%").toString());
			}
			
			holder.iv_icon.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The final position is captured per row, so the user is read from the list at
					// tap time and its id is passed as "otherUserId".
					UserInfo userInfo=userInfoList.get(position);
					final int userId=userInfo.getUserId();
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putInt("otherUserId", userId);
					intent.putExtras(bundle);
					intent.setClass(mContext, UserHoWorldActivity.class);
					mContext.startActivity(intent);
				}
				
			});
		}
		
		return view;

	}

	/**
	 * Holds the three views looked up from a user row.
	 */
	private class ViewHolder {
		ImageView iv_icon;
		TextView tv_disance;
		ImageView sex;

	}

}
