/*
 * Shows a popup list of account entries placed relative to an anchor view. The popup is built on
 * the first showWindow call and kept until it is dismissed; the dismiss listener then clears it
 * and resets the arrow image backg. The popup's pixel width comes from bands of the screen width
 * passed to the constructor. LoginAdapter receives the entry list, both arrays and the popup
 * itself.
 */
package com.pellerex.homi.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pellerex.homi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动登录对话框
 */
public class CustomLoginMenuDialog  {
	private PopupWindow popupWindow = null;
	private View view;
	private ListView lv_group;
	private LoginAdapter groupAdapter;
	private List<String> groups;
	private boolean open_state = false;
	private Activity activity;
	private String[] modular;
	private String[] userStr;
	private ImageView backg;
	/**
	 * The only screen value kept; it picks the popup width when the popup is first built.
	 */
	private int SCREEN_W;


	public CustomLoginMenuDialog(Activity _activity, String[] mModular,String[] _user,ImageView _backg,int screen_w,int screen_h,int screen_density) {
		userStr = _user;
		activity = _activity;
		modular = mModular;
		backg = _backg;
		SCREEN_W = screen_w;
	}

	public void showWindow(View v) {
		
		if (popupWindow == null) {
			LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = factory.inflate(R.layout.group_login_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			groups = new ArrayList<String>();

			// groups copies modular in order; the adapter receives both the copy and the original
			// array.
			for (int i = 0; i < modular.length; i++) {
				groups.add(modular[i]);
			}
			//处理分辨率 生成listView 的宽度
			if (SCREEN_W < 300) {
				// Example: SCREEN_W 360 fails the first test and passes the second, giving a 295
				// px wide popup; any width of 550 or more gives 586 px.
				popupWindow = new PopupWindow(view, 188, LayoutParams.WRAP_CONTENT);
			} else if (SCREEN_W < 400) {
				popupWindow = new PopupWindow(view, 295, LayoutParams.WRAP_CONTENT);
			} else if (SCREEN_W < 550) {
				popupWindow = new PopupWindow(view, 442, LayoutParams.WRAP_CONTENT);
			} else {
				popupWindow = new PopupWindow(view, 586, LayoutParams.WRAP_CONTENT);
			}
			groupAdapter = new LoginAdapter(activity, groups,modular,userStr,popupWindow);
			lv_group.setAdapter(groupAdapter);
			
		}
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setOpen_state(false);
					if(popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
						// The image reset runs only when the field was still set, that is, on the
						// first dismiss after a build.
						backg.setBackgroundResource(R.drawable.account_down);
					}
			}
		});
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
				
		int[] location = new int[2];    
		v.getLocationOnScreen(location);
		// getHeight returns the height given at construction, LayoutParams.WRAP_CONTENT (-2), so y
		// works out to the anchor's top plus 2, and x sits 2 px left of the anchor.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - 2, location[1] - popupWindow.getHeight());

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
