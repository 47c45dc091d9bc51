/*
 * Supplies list rows that each show one WorldTopicInfo. A row holds a question/answer marker,
 * participation and opinion counts, the title, the chosen option and a label naming whose answer
 * it is. Whether the list belongs to the current user, and the gender, are fixed at construction;
 * they decide the label text and the values sent on tap. Tapping a row opens
 * TopicHoWordListActivity with the topic, its position and ownership flags derived from
 * isMyHoWorld and getOwn().
 */
package com.pellerex.homi.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.topic.WorldTopicInfo;
import com.pellerex.homi.view.topic.TopicHoWordListActivity;

import java.io.Serializable;
import java.util.List;

public class HoWorldTopicAdapter extends BaseAdapter {

	
	private List<WorldTopicInfo> mList ;
	
	private Context mContent;
	
	/**
	 * True when the list shows the current user's own topics; it switches the answer label and the
	 * flags passed on tap.
	 */
	private boolean isMyHoWorld ;
	
	private int mGender ;
	
	public HoWorldTopicAdapter(Context content , List<WorldTopicInfo> list, boolean isMyWorld , int gender) {
		mContent = content;
		mList = list;
		isMyHoWorld = isMyWorld ;
		mGender = gender ;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(mContent).inflate(R.layout.adapter_item_topic_layout, null);
			holder.ll_topic_content = (LinearLayout)view.findViewById(R.id.ll_topic_content);
			holder.tv_topic_type = (TextView)view.findViewById(R.id.tv_topic_type);
			holder.tv_topic_join_count = (TextView)view.findViewById(R.id.tv_topic_join_count);
			holder.tv_topic_comments_count = (TextView)view.findViewById(R.id.tv_topic_comments_count);
			holder.tv_topic_content = (TextView)view.findViewById(R.id.tv_topic_content);
			holder.tv_topic_answer = (TextView)view.findViewById(R.id.tv_topic_answer);
			holder.tv_who_is_the_answer = (TextView)view.findViewById(R.id.tv_who_is_the_answer);
			view.setTag(holder);
		}else {
			holder = (Holder)view.getTag();
			reSet(holder);
		}
		final WorldTopicInfo mtil = mList.get(position) ;
		// A getOwn() of 0 shows the answer marker; any other value shows the question marker.
		if(mtil.getOwn() == 0){
			holder.tv_topic_type.setText("答") ;
		}else {
			
			holder.tv_topic_type.setText("问") ;
		}
		
		// Concatenating with an empty string passes a String, because TextView.setText(int) would
		// treat the number as a resource id.
		holder.tv_topic_join_count.setText(mtil.getNumOfParticipate()+"");
		holder.tv_topic_comments_count.setText(mtil.getNumOfOpinion()+"");
		holder.tv_topic_content.setText(mtil.getTopicTitle());
		holder.tv_topic_answer.setText(mtil.getOptionOfMine());
		
		
		if(isMyHoWorld){
			holder.tv_who_is_the_answer.setText("我的答案:");
		}else {
			holder.tv_who_is_the_answer.setText("TA的答案:");
		}
		
		
		
		holder.ll_topic_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent() ;
				Bundle bundle = new Bundle() ;
				bundle.putInt("division", 3);
				// Reads the list again at tap time, while mtil is the item captured at bind time.
				WorldTopicInfo to = mList.get(position) ;
				bundle.putSerializable("worldTopicInfo", (Serializable) to);
				bundle.putInt("gender", mGender);
				
				bundle.putInt("index", position);
				// With the user's own list, an own topic sets myOwn and canChoose true, and
				// another's topic sets both false. With someone else's list, myOwn is false and
				// canChoose is true, and friendOwn is true only when getOwn() is 1.
				if (isMyHoWorld) {
					UtilComm.log("接受 myOwn mtil.getOwn() =" + mtil.getOwn());
					if (mtil.getOwn() == 1) { // 自己的话题
						bundle.putBoolean("myOwn", true);
						bundle.putBoolean("canChoose", true);
					}else{
						bundle.putBoolean("myOwn", false);
						bundle.putBoolean("canChoose", false);
					}
					
				}else {
					bundle.putBoolean("myOwn", false);
					bundle.putBoolean("canChoose", true);
					if (mtil.getOwn() == 1) { // 好友发起的话题
						bundle.putBoolean("friendOwn", true); // 是否好友的话题
					}else {
						bundle.putBoolean("friendOwn", false); // 是否好友的话题
					}
				}
				
				intent.putExtras(bundle);
				intent.setClass(mContent, TopicHoWordListActivity.class);
				mContent.startActivity(intent);
				
			}
		});
		
		
		return view;
	}
	
	public class Holder{
		LinearLayout ll_topic_content;
		TextView tv_topic_type;
		TextView tv_topic_join_count;
		TextView tv_topic_comments_count;
		TextView tv_topic_content;
		TextView tv_topic_answer;
		TextView tv_who_is_the_answer;
	}
	
	/**
	 * Clears the texts a recycled row would otherwise carry over; the answer label is skipped
	 * because getView always sets it.
	 */
	public void reSet(Holder holder){
		holder.tv_topic_type.setText(null);
		holder.tv_topic_join_count.setText(null);
		holder.tv_topic_comments_count.setText(null);
		holder.tv_topic_content.setText(null);
		holder.tv_topic_answer.setText(null);
	}

}
