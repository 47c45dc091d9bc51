/*
 * Shows a full-width filter popup with three choices that post a gender filter to the caller's
 * Handler. The popup is built on the first showWindow call and kept until it is dismissed, when
 * the dismiss listener clears it. Each choice closes the popup first and then sends a message with
 * what 2 and a Bundle int "Gender" of 0, 1 or 2 (all, man, women views in that order).
 */
package com.pellerex.homi.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pellerex.homi.R;

/**
 *  话题筛选弹窗
 */
public class CustomTopicSerchDialog  {
	private PopupWindow popupWindow = null;
	private View view;
	private LinearLayout b_all,b_man,b_women;
	private boolean open_state = false;
	private Activity activity;
	private Handler handler;

	
	public CustomTopicSerchDialog(Activity _activity,Handler _handler){
		activity = _activity;
		handler = _handler;
	}
	
	public void showWindow(View v) {

		if (popupWindow == null) {
			LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = factory.inflate(R.layout.topic_filter_list, null);
			b_all=(LinearLayout) view.findViewById(R.id.topic_filter_all);
			b_man=(LinearLayout) view.findViewById(R.id.topic_filter_man);
			b_women=(LinearLayout) view.findViewById(R.id.topic_filter_women);
			popupWindow = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		}
		// Not focusable, so key input keeps going to the activity below while the popup is
		// showing.
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setOpen_state(false);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		// Listeners are attached again on every call, to the same cached views when the popup is
		// reused.
		b_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomTopicSerchDialog.this.sendMessage(0);
			}
		});
		b_man.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomTopicSerchDialog.this.sendMessage(1);
				
			}
		});
		b_women.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				CustomTopicSerchDialog.this.sendMessage(2);
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];    
		v.getLocationOnScreen(location);
		// With a WRAP_CONTENT height, getHeight returns -2. Example: an anchor at y 100 that is 48
		// px tall gives 100 + 2 + 48 - 3 = 147, near its bottom edge, with x 2 px left of the
		// anchor.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - 2, location[1] - popupWindow.getHeight()+v.getHeight()-3);
	}
	/**
	 * Does nothing when no popup is held; after a dismiss the next showWindow builds a new popup.
	 */
	public void dimisPopup(){
		if(popupWindow!=null){
			popupWindow.dismiss();
			popupWindow=null;
		}
	}

	/**
	 * The popup is closed before posting; the handler reads the choice under the key "Gender".
	 */
	private void  sendMessage(int Gender){
		dimisPopup();
		
		Message _msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("Gender", Gender);
		_msg.setData(bundle);
		_msg.what = 2;
		handler.sendMessage(_msg);
	}
	

	public boolean isOpen_state() {
		return open_state;
	}

	public void setOpen_state(boolean open_state) {
		this.open_state = open_state;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

}
