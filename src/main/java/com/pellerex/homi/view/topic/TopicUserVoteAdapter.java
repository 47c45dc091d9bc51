/*
 * Lists the users who voted on a topic using the parent adapter's rows. It then replaces each
 * row's mood label with the bracketed text of the option that user chose. The option is found by
 * matching the user's options id against the ids of the topic's options.
 */
package com.pellerex.homi.view.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.topic.TopicOptionInfo;
import com.pellerex.homi.model.topic.WorldTopicInfo;

import java.util.List;

/**
 * 投票用户列表：与 TopicUserAdapter 的行相同，但标签显示该用户所投的选项。
 */
public class TopicUserVoteAdapter extends TopicUserAdapter {

    private WorldTopicInfo mTopicInfo;

    public TopicUserVoteAdapter(Context context, int textViewResourceId, List<UserInfo> objects, int pageCount,
            WorldTopicInfo topicInfo) {
        super(context, textViewResourceId, objects, pageCount);
        mTopicInfo = topicInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The options id is compared as text with each option's id, so an options id of 7 matches
        // only an option whose id equals "7".
        String optionId = String.valueOf(getItem(position).getOptionsId());
        // With no topic or no options, the row keeps whatever label the parent adapter set.
        if (mTopicInfo != null && mTopicInfo.getOptions() != null) {
            for (TopicOptionInfo option : mTopicInfo.getOptions()) {
                if (optionId.equals(option.getTopicOptionId())) {
                    ((TextView) view.findViewById(R.id.consensus_list_mood_tv))
                            .setText("[" + option.getTopicOptionContent() + "]");
                    // The first matching option wins; if none matches, the parent's label stays.
                    break;
                }
            }
        }
        return view;
    }
}
