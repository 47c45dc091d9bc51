/*
 * Compound title bar that inflates its layout into itself and exposes setters for title text,
 * button images, button visibility, click handling and a loading state. Both constructors run
 * init, which must finish before any setter is called, because each setter uses views looked up
 * there.
 */
package com.pellerex.homi.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.homi.R;

public class TitleBar extends LinearLayout {
	private ImageButton btn_left;
	private ImageButton btn_right;
	private TextView tv_main_title;
	private TextView tv_subtitle;
	private TextView tv_laod;
	private LinearLayout ll_title;
	private LinearLayout ll_load;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflating with this as root attaches the layout's views directly to the bar.
	 */
	public void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.top_view_layout, this);
		btn_left = (ImageButton) view.findViewById(R.id.btn_top_left);
		btn_right = (ImageButton) view.findViewById(R.id.btn_top_right);
		tv_main_title = (TextView) view.findViewById(R.id.tv_main_title);
		tv_subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
		tv_laod = (TextView)view.findViewById(R.id.tv_top_load);
        ll_title = (LinearLayout)view.findViewById(R.id.ll_top_title);
		ll_load = (LinearLayout)view.findViewById(R.id.ll_top_load);
	}
	/**
	 * An empty main title leaves the current text unchanged, while an empty subtitle hides the
	 * subtitle entirely.
	 */
	public void setTitle(String str_main_title , String str_sub_title) {
		if(!TextUtils.isEmpty(str_main_title)){
			tv_main_title.setText(str_main_title);
		}
		if(!TextUtils.isEmpty(str_sub_title)){
			tv_subtitle.setVisibility(View.VISIBLE);
			tv_subtitle.setText(str_sub_title);
		}else {
			tv_subtitle.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * -1 means no button: the default image is set and the button becomes INVISIBLE, so it still
	 * takes up its layout space.
	 */
	public void setBtnBg(int left_btn_bg_id,int right_btn_bg_id){
		if (left_btn_bg_id == -1) {
			btn_left.setImageResource(R.drawable.top_jump);
			btn_left.setVisibility(View.INVISIBLE);
		} else {
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setImageResource(left_btn_bg_id);
		}
		if (right_btn_bg_id == -1) {
			btn_right.setImageResource(R.drawable.top_jump);
			btn_right.setVisibility(View.INVISIBLE);
		} else {
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setImageResource(right_btn_bg_id);
		}
	}
	
	/**
	 * Swaps the title container for the loading container, so only one of the two is visible at a
	 * time.
	 */
	public void showLoad(boolean isShowLoad ){
		if(isShowLoad){
			ll_title.setVisibility(View.GONE);
			ll_load.setVisibility(View.VISIBLE);
		}else {
			ll_title.setVisibility(View.VISIBLE);
			ll_load.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Both buttons share one listener, so the listener must tell them apart by the clicked view.
	 */
	public void setListener(OnClickListener listener){
		btn_right.setOnClickListener(listener);
		btn_left.setOnClickListener(listener);
	}
	/**
	 * True hides a button with INVISIBLE rather than GONE, so its space is kept.
	 */
	public void setBtnVisible(boolean btn_left_gone,boolean btn_right_gone){
		if(btn_left_gone){
			btn_left.setVisibility(View.INVISIBLE);
		}else {
			btn_left.setVisibility(View.VISIBLE);
		}
		
		if(btn_right_gone){
			btn_right.setVisibility(View.INVISIBLE);
		}else {
			btn_right.setVisibility(View.VISIBLE);
		}
	}

	public void Click_main_title(OnClickListener listener) {
		tv_main_title.setOnClickListener(listener);
	}
	
	
}
