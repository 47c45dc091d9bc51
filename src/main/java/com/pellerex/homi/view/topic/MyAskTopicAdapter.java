/*
 * Adapter showing the user's own asked topics from a caller-supplied list, which it reads by
 * position. getView reuses rows through a Holder kept in the view tag and fills the texts from
 * each WorldTopicInfo. A click on a row packs that topic's fields into extras and opens
 * TopicUserListActivity through gotoTopicDetail.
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
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.topic.TopicOptionInfoList;
import com.pellerex.homi.model.topic.WorldTopicInfo;

import java.util.List;

/**
 * 我提问的话题适配器
 */
public class MyAskTopicAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Row count and row contents come straight from this list, so changes to it appear only after
     * the caller calls notifyDataSetChanged.
     */
    private List<WorldTopicInfo> mWorldTopicInfos;

    public MyAskTopicAdapter(Context c, List<WorldTopicInfo> list) {
        mContext = c;
        mWorldTopicInfos = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // New rows inflate the item layout and cache their view lookups in a Holder; recycled rows
        // take the Holder back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.myself_ask_topic_adapter_item, null);
            holder.topicContentTextView = (TextView) convertView
                    .findViewById(R.id.topic_content);
            holder.openTypeIconIv = (ImageView) convertView
                    .findViewById(R.id.open_type);
            holder.openTypeTextTv = (TextView) convertView
                    .findViewById(R.id.open_type_text);
            holder.voteTextView = (TextView) convertView
                    .findViewById(R.id.vote);
            holder.opinionTextView = (TextView) convertView
                    .findViewById(R.id.opinion);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final WorldTopicInfo info = mWorldTopicInfos.get(position);
		// Recycled rows keep their earlier state, so every field is set again on each bind.
		holder.openTypeTextTv.setVisibility(View.VISIBLE);
		// An anonymous value of 0 shows "完全公开" with the icon hidden; any other value shows "匿名"
		// with the icon.
		if (info.getAnonymous()==0) {
			holder.openTypeIconIv.setVisibility(View.GONE);
			holder.openTypeTextTv.setText("完全公开");
		} else {
			holder.openTypeTextTv.setText("匿名");
			holder.openTypeIconIv.setVisibility(View.VISIBLE);
		}
		// Only an isVisible value of 1 shows the plain title; any other value prefixes "[审核中]".
		if (info.getIsVisible() == 1) {
			holder.topicContentTextView.setText(info.getTopicTitle());
		} else {
			holder.topicContentTextView.setText("[审核中]" + info.getTopicTitle());
		}
        holder.voteTextView.setText("" + info.getNumOfParticipate());
        holder.opinionTextView.setText(""
                + info.getNumOfOpinion());
        // The listener is replaced on each bind, so a reused row opens the topic it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTopicDetail(info);
            }
        });
        return convertView;
    }

    /**
     * Packs the topic into extras for TopicUserListActivity. Some values go in as strings and
     * others as ints or a long, and the confused count is sent twice, as the string
     * "topicSupportNum" and the int "numOfConfuse".
     */
    private void gotoTopicDetail(WorldTopicInfo info) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isComeMessageCenter", false);
        bundle.putString("topicId", "" + info.getId());
        bundle.putString("topicTitle", info.getTopicTitle());
        bundle.putString("optionId", "" + info.getOptionId());
        bundle.putString("topicName", info.getNickName());
        bundle.putString("topicSupportNum", ""+info.getNumOfConfused());
        bundle.putString("topicCommentNum", ""+info.getNumOfOpinion());
        bundle.putInt("numOfConfuse", info.getNumOfConfused());
        bundle.putInt("totil", info.getNumOfParticipate());
        bundle.putLong("eventId", info.getEventId());
        bundle.putInt("AuthorId", info.getUserId());
        bundle.putInt("anonymous", info.getAnonymous());
        // The option list is wrapped in a TopicOptionInfoList and put as a Serializable extra.
        TopicOptionInfoList mTopicOptionInfoList=new TopicOptionInfoList();
		mTopicOptionInfoList.setTopicOptionInfoList(info.getOptions());
		UtilComm.log("1111mTopicOptionInfoList  ="+mTopicOptionInfoList);
		UtilComm.log("1111minfo.getOptions()  ="+info.getOptions());
        bundle.putSerializable("TopicOptionInfoList", mTopicOptionInfoList);
        intent.putExtras(bundle);
        intent.setClass(mContext, TopicUserListActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * View references for one row, stored as that row's tag.
     */
    class Holder {
        TextView topicContentTextView;
        ImageView openTypeIconIv;
        TextView openTypeTextTv;
        TextView voteTextView;
        TextView opinionTextView;
    }

}
