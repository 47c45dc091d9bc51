/*
 * Shows each topic in a list as one row and opens a detail screen when a row is tapped. getView
 * reuses each row's Holder through the view tag. It picks the icon, open-type label and answer
 * text from the record's own, anonymous and optionId fields. It then attaches a click listener
 * that passes the record to gotoTopicDetail. getOptionIndex turns the chosen option id into a
 * letter prefix.
 */
package com.pellerex.homi.view.topic;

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
import com.pellerex.homi.model.topic.TopicOptionInfo;
import com.pellerex.homi.model.topic.TopicOptionInfoList;
import com.pellerex.homi.model.topic.WorldTopicInfo;

import java.util.List;

public class MyTopicAdapter extends BaseAdapter {

	/**
	 * Held as passed in and read directly by getCount and getView, so whoever changes this list
	 * must call notifyDataSetChanged afterwards.
	 */
	private List<WorldTopicInfo> mWorldTopicInfos;

	private Context mContext;
	
	/**
	 * Six letter prefixes, indexed by an option's position in the topic's option list.
	 */
	private static final String[] OPTION={"A.","B.","C.","D.","E.","F."};

	public MyTopicAdapter(Context context, List<WorldTopicInfo> lists) {
		this.mContext = context;
		this.mWorldTopicInfos = lists;

	}

	@Override
	public int getCount() {
		return mWorldTopicInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflate and find child views only for a fresh row; a recycled row already carries its
		// Holder in the tag set below.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myself_topic_adapter_item, null);
			holder.topicCateGoryImageView = (ImageView)convertView.findViewById(R.id.topic_category);
			holder.topicContentTextView = (TextView) convertView
					.findViewById(R.id.topic_content);
			holder.topicOptionTextView = (TextView) convertView
					.findViewById(R.id.topic_options);
			holder.openTypeIconIv = (ImageView)convertView.findViewById(R.id.open_type);
			holder.openTypeTextTv = (TextView)convertView.findViewById(R.id.open_type_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			resetHolder(holder);
		}
		final WorldTopicInfo info = mWorldTopicInfos.get(position);
		// own == 1 is an asked topic: anonymous == 0 shows the fully-public label without the
		// icon, and any other value shows the anonymous label with the icon.
		if(info.getOwn() == 1){
			holder.topicCateGoryImageView.setImageResource(R.drawable.topic_category_ask);
			holder.topicOptionTextView.setVisibility(View.GONE);
			holder.openTypeTextTv.setVisibility(View.VISIBLE);
			if(info.getAnonymous() == 0){
				holder.openTypeIconIv.setVisibility(View.GONE);
				holder.openTypeTextTv.setText("完全公开");
			}else{
				holder.openTypeTextTv.setText("匿名");
				holder.openTypeIconIv.setVisibility(View.VISIBLE);
			}
		}else{
			holder.openTypeIconIv.setVisibility(View.GONE);
			holder.openTypeTextTv.setVisibility(View.GONE);
			holder.topicCateGoryImageView.setImageResource(R.drawable.topic_category_answer);
			holder.topicOptionTextView.setVisibility(View.VISIBLE);
		}
		holder.topicContentTextView.setText(info.getTopicTitle());
		// This runs after the branch above and overrides its option visibility, so a nonzero
		// optionId shows the answer even on an asked topic. A match at the second option shows
		// "B." followed by getOptionOfMine.
		if ( info.getOptionId() !=0) {
			holder.topicOptionTextView.setVisibility(View.VISIBLE);
			holder.topicOptionTextView.setText(new StringBuilder().append(getOptionIndex(info.getOptions(),info.getOptionId())).append(info.getOptionOfMine())
					.toString());
		} else {
			holder.topicOptionTextView.setVisibility(View.GONE);
		}
		
		// Set again on every bind so that a recycled row opens the record now at this position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTopicDetail(info);
			}
		});
		
		return convertView;
	}

	/**
	 * Copies the record's ids, counts and author fields into extras for TopicUserListActivity. The
	 * options are wrapped in a TopicOptionInfoList so they travel as one Serializable.
	 */
	private void gotoTopicDetail(WorldTopicInfo info2) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isComeMessageCenter", false);
		bundle.putString("topicId",
				new StringBuilder().append(info2.getId()).toString());
		bundle.putString("topicTitle",info2.getTopicTitle());
		bundle.putString("optionId",
				new StringBuilder().append(info2.getOptionId()).toString()); // --选择的答案编号
		bundle.putString("topicName",info2.getNickName());
		bundle.putString("topicSupportNum",
				new StringBuilder().append(info2.getNumOfConfused()).toString());
		bundle.putString("topicCommentNum",
				new StringBuilder().append(info2.getNumOfOpinion()).toString());
		bundle.putInt("numOfConfuse", info2.getNumOfConfused());// --已经有几个人困惑了
		bundle.putInt("totil", info2.getNumOfParticipate());// --总共参与的人数
		bundle.putLong("eventId", info2.getEventId());// --事件ID
		bundle.putInt("AuthorId", info2.getUserId());
		bundle.putInt("anonymous", info2.getAnonymous());
		TopicOptionInfoList mTopicOptionInfoList = new TopicOptionInfoList();
		mTopicOptionInfoList.setTopicOptionInfoList(info2.getOptions());
		bundle.putSerializable("TopicOptionInfoList", mTopicOptionInfoList);
		intent.putExtras(bundle);
		intent.setClass(mContext, TopicUserListActivity.class);
		mContext.startActivity(intent);
	
	}

	/**
	 * Linear search by getChoiceOptionId, where the match's position picks the prefix; index 2
	 * gives "C.". If nothing matches, an empty prefix is returned.
	 */
	private String getOptionIndex(List<TopicOptionInfo> list,int indexId){
		final int size = list.size();
		for(int i = 0; i < size; i++){
			TopicOptionInfo info = list.get(i);
			if(info.getChoiceOptionId() == indexId){
				return OPTION[i];
			}
		}
		return "";
	}
	
	private void resetHolder(Holder holder) {

	}

	/**
	 * Child views of one row, stored as the row's tag so that findViewById runs once per inflated
	 * row.
	 */
	class Holder {
		public ImageView topicCateGoryImageView;
		public TextView topicContentTextView;
		public TextView topicOptionTextView;
		public ImageView openTypeIconIv;
		public TextView openTypeTextTv;
	}
}
