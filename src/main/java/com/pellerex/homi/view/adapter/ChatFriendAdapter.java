/*
 * Binds each GoodFriendInfo in the supplied list to a row of a list view, using the
 * chat_friend_list_item layout. getView either inflates a row and keeps its child views in a
 * Holder stored as the view's tag, or reuses a tagged row after reset blanks it. It then fills the
 * avatar, nickname, both mood texts with their times, and a gender icon. Tapping the row sends a
 * broadcast and opens ChatMsgActivity for that friend; tapping the avatar opens
 * UserHoWorldActivity. The list is kept by reference, so getCount and the click handlers see later
 * changes the caller makes to it.
 */
package com.pellerex.homi.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.view.chat.ChatMsgActivity;
import com.pellerex.homi.view.world.UserHoWorldActivity;

import java.util.ArrayList;

public class ChatFriendAdapter extends BaseAdapter {
	private ArrayList<GoodFriendInfo> goodFriendInfos;
	private Context mContext;
	/**
	 * One loader serves every row's avatar, with chat_msg_loading_img as the placeholder image.
	 */
	private ImageLoader imageLoader;
	public ChatFriendAdapter(Context context,ArrayList<GoodFriendInfo> goodFriendInfos) {
		mContext = context;
		this.goodFriendInfos = goodFriendInfos;
		imageLoader=new ImageLoader();
	}
	@Override
	public int getCount() {
		UtilComm.log("goodFriendInfos.size()   ="+goodFriendInfos.size());
		return goodFriendInfos.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id follows the index and not the friend.
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holer =null;
		if(convertView == null){
			holer = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_friend_list_item, null);
			holer.iv_user_head = (ImageView) convertView.findViewById(R.id.iv_user_head);
			holer.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_nickname);
			holer.tv_now_mood = (TextView) convertView.findViewById(R.id.tv_user_now_mood);
			holer.tv_now_mood_time = (TextView) convertView.findViewById(R.id.tv_now_mood_time);
			holer.tv_last_mood = (TextView) convertView.findViewById(R.id.tv_last_mood);
			holer.tv_last_mood_time = (TextView) convertView.findViewById(R.id.tv_last_mood_time);
			holer.sex=(ImageView)convertView.findViewById(R.id.sex);
			// The tag is how the else branch gets the Holder back from a recycled view.
			convertView.setTag(holer);
		}else{
			holer = (Holder) convertView.getTag();
			// Blanks the reused row before the new friend's values are written. The gender icon is
			// not cleared because both gender branches below always set it.
			reset(holer);
		}
		
		GoodFriendInfo gfi = goodFriendInfos.get(position);
		imageLoader.displayImage(gfi.getIconUrl(), mContext, holer.iv_user_head,R.drawable.chat_msg_loading_img);
		holer.tv_user_name.setText(gfi.getNickName()+"");
		holer.tv_now_mood.setText(UtilComm.getMoodText(gfi.getLatestMood()));
		// Each time value is turned into a string by concatenation before formatting. Only the
		// current mood time gets a trailing space.
		holer.tv_now_mood_time.setText(UtilComm.formatDate(gfi.getLatestMoodTime()+"","MM-dd HH:mm")+" ");
		holer.tv_last_mood.setText(UtilComm.getMoodText(gfi.getChatMood()));
		holer.tv_last_mood_time.setText(UtilComm.formatDate(gfi.getLastChatTime()+"","MM-dd HH:mm"));
       UtilComm.log("gfi.getGender()  ="+gfi.getGender());
		// Gender 1 selects the male icon; every other value, including 0, selects the female icon.
		if(gfi.getGender() == 1){
			holer.sex.setImageResource(R.drawable.chat_man);
		}else{
			holer.sex.setImageResource(R.drawable.chat_women);
		}
		
		
		// Listeners are replaced on every bind, so a recycled row drops the earlier position's
		// handler. The handlers capture position and read the list again when tapped, so they act
		// on whatever item is at that index at that moment.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				    // This broadcast is sent before the chat screen starts.
				    Intent cancaelIntent = new Intent("com.ho.in.mi.cancel.notification");
                    mContext.sendBroadcast(cancaelIntent);

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// mark goes in as the string "1". The friend's id is passed as userId and the
					// chat mood as moodId.
					bundle.putString("mark", "1");
					bundle.putInt("gender", goodFriendInfos.get(position).getGender());
					bundle.putString("nickName", goodFriendInfos.get(position).getNickName());
					bundle.putString("UserIcon", goodFriendInfos.get(position).getIconUrl());
					bundle.putInt("userId", goodFriendInfos.get(position).getFriendId());
					bundle.putInt("moodId", goodFriendInfos.get(position).getChatMood());
					intent.setClass(mContext, ChatMsgActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
			}
		});
		
		holer.iv_user_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Only the friend's id is passed, under the key otherUserId.
				bundle.putInt("otherUserId", goodFriendInfos.get(position).getFriendId());
				intent.putExtras(bundle);
				intent.setClass(mContext, UserHoWorldActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	public void reset(Holder holder){
		holder.iv_user_head.setImageBitmap(null);
		holder.tv_user_name.setText(null);
		holder.tv_now_mood.setText(null);
		holder.tv_now_mood_time.setText(null);
		holder.tv_last_mood.setText(null);
		holder.tv_last_mood_time.setText(null);
	} 
	public class Holder{
	 private ImageView iv_user_head; //头像
	 private TextView tv_user_name;  //昵称
	 private ImageView sex;
	 private TextView tv_now_mood; //现在的心情
	 private TextView tv_now_mood_time; //现在的心情时间
	 private TextView tv_last_mood;//最近的心情
	 private TextView tv_last_mood_time;  //最近的心情时间
	 
	}
}
