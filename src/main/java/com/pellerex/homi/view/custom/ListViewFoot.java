/*
 * A list footer made of a progress bar and a status text, inflated once in initView. setState
 * switches the footer between load more, loading, and no data. A custom message can replace the
 * default no-data text.
 */
package com.pellerex.homi.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellerex.homi.R;

/**
 * 自定义listview底部状态view，其对应的有3种状态切换，加载更多、加载中以及无数据
 *
 */
public class ListViewFoot extends LinearLayout{
    /**
     * These state codes are private, so callers must pass the raw values 1, 2 or 3.
     */
    private static final int state_normal = 1;
   /** state for .加载中 .*/
    private static final int state_loading = 2;
  /** state for .无数据. */
    private static final int state_no_data = 3;
    
    private Context mContext;
    private View view;
    
    private ProgressBar mProgressBar;
    private TextView mStateTextView;

    
    public ListViewFoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ListViewFoot(Context context) {
        super(context);
        initView(context);
    }
    
    private void initView(Context context){
        mContext = context;
        view =  LayoutInflater.from(mContext).inflate(R.layout.listview_foot_layout, null);
        // Makes the inflated row fill the footer's width and wrap its height.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
        mStateTextView = (TextView) view.findViewById(R.id.tv_state);
    }
    
    /**
     * Any other state value leaves the footer unchanged; v is read only in the no-data state,
     * where a null or empty value falls back to the default text.
     */
    public void setState( int state, String v){
    	 if ( state == state_normal) {
    		 	mProgressBar.setVisibility(GONE);
    		 	mStateTextView.setText("点击查看更多");
         }
         else if ( state == state_loading) {
        	 	mProgressBar.setVisibility(VISIBLE);
        	 	mStateTextView.setText("加载中......");
         }
         else if ( state == state_no_data) {
        	 	mProgressBar.setVisibility(GONE);
        	 	if(TextUtils.isEmpty(v)){
	             mStateTextView.setText("～没有咯～");
        	 	}else{
        	 		mStateTextView.setText(v);
        	 	}
         }
    }
}
