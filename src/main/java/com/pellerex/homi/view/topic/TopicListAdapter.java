/*
 * Draws each TopicInfo of a list shared with its owner as a row showing the title, the participant
 * and opinion counts and the author. Tapping a row's icon area opens TopicUserListActivity for
 * that topic. getCount reads objects.size() directly, so items the owner adds to the list appear
 * after notifyDataSetChanged. Rows are recycled through a ViewHolder stored as the view's tag.
 * getView rebinds the text and the click listener on every call, so a reused row acts for its
 * current position.
 */
package com.pellerex.homi.view.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.model.topic.TopicInfo;
import com.pellerex.homi.model.topic.TopicOptionInfoList;

import java.util.List;

public class TopicListAdapter extends ArrayAdapter<TopicInfo> {
	private List<TopicInfo> objects;
	private LayoutInflater mInflater;
	/**
	 * Overwritten on every getView call, so it holds whichever row was bound last, not a
	 * selection.
	 */
	private TopicInfo topicInfo;
	private Context mContext;

	public TopicListAdapter(Context context, int textViewResourceId,
			List<TopicInfo> objects) {
		super(context, textViewResourceId, objects);
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public TopicInfo getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates topic_list_adapter and caches its views in a holder; a recycled row
		// takes the cached holder from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.topic_list_adapter, null);
			holder = new ViewHolder();
			holder.topic_list_item_ll = (RelativeLayout) convertView.findViewById(R.id.topic_view_item_faceIcon_layout);
			holder.titleTv = (TextView) convertView.findViewById(R.id.topic_list_item_content_tv);
			holder.participateTv = (TextView) convertView.findViewById(R.id.topic_list_item_participate_tv);
			holder.commentTv = (TextView) convertView.findViewById(R.id.topic_list_item_comment_tv);
			holder.TopicAuthName = (TextView) convertView.findViewById(R.id.topic_list_item_content_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		topicInfo = objects.get(position);
		holder.titleTv.setText(topicInfo.getTopicTitle());
		// The counts are turned into strings so that setText(CharSequence) is called, not the int
		// overload that looks up a string resource id.
		holder.participateTv.setText(""+topicInfo.getNumOfparticipate());
		holder.commentTv.setText(topicInfo.getNumOfOpinion()+"");
		
		// anonymous 0 shows the author's nickname; any other value shows "匿名".
		if(topicInfo.getAnonymous() == 0){
			holder.TopicAuthName.setText("来自：" + topicInfo.getAuthorNickName());
		}else{
			holder.TopicAuthName.setText("来自：匿名");
		}
		// Only the icon layout is clickable, and its listener is set again on each bind so it
		// always points at the current position.
		holder.topic_list_item_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopicOptionInfoList topicOptionInfoList = objects.get(position).getTopicOptionInfoList();
				
				handleChoiceTopic(objects.get(position).getTopicId()+"",
							objects.get(position).getTopicTitle(),
							objects.get(position).getAuthorNickName(),
							objects.get(position).getAuthorId(),
							objects.get(position).getOptionIdOfMineChoice()+"",
							objects.get(position).getNumOfparticipate() + "",
							objects.get(position).getNumOfOpinion() + "",
							topicOptionInfoList,
							objects.get(position).getNumOfConfused(),position,
							objects.get(position).getNumOfparticipate(),objects.get(position).getEventId(),objects.get(position).getAnonymous()
				);
			}
		});
		return convertView;
	}
	
	/** 点选话题 */
	private void handleChoiceTopic(String topicId, String topicTitle, String AuthName, int AuthorId, 
			  String optionId, String topicSupportNum, String topicCommentNum, TopicOptionInfoList topicOptionInfoList,int numOfConfuse,
			  int position,int totil,long eventId,int Anonymous) {
	 	// Packs the topic's fields into extras for TopicUserListActivity. Ids and counts go in as
	 	// strings, except AuthorId, totil (the participant count), numOfConfuse, eventId and
	 	// anonymous. The option list is read again from objects at position and stored as a
	 	// Serializable.
	 	Intent intent = new Intent();
		Bundle info = new Bundle();
		info.putBoolean("isComeMessageCenter", false);
		info.putString("topicId", topicId);
		info.putString("topicTitle", topicTitle);
		info.putString("optionId", optionId);
		info.putString("topicName", AuthName);
		info.putInt("AuthorId", AuthorId);
		info.putString("topicSupportNum", topicSupportNum);
		info.putString("topicCommentNum", topicCommentNum);
		info.putInt("anonymous", Anonymous);
		
		info.putInt("totil", totil);
		info.putInt("numOfConfuse", numOfConfuse);
		info.putLong("eventId", eventId);
		info.putSerializable("TopicOptionInfoList", objects.get(position).getTopicOptionInfoList());
		intent.putExtras(info);
		intent.setClass(mContext, TopicUserListActivity.class);
		mContext.startActivity(intent);
	}
	
	private class ViewHolder{
		TextView titleTv,participateTv,commentTv,TopicAuthName;
		RelativeLayout topic_list_item_ll;
	}
	

}
