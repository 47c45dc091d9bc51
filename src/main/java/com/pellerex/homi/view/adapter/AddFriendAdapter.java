/*
 * Shows a list of users found by search, each row with avatar, name, gender, location and a
 * control for sending a friend request. getView binds each row and picks between a pending label,
 * an already-friends label and an add button, using the per-position flagList and the local friend
 * store. A click on the add button may send a request through RequestBeanUser while a progress
 * dialog is shown. Callback results come back as messages to the handler, which closes the dialog
 * and shows a toast. On failure it also refreshes the list, and a click on an avatar opens that
 * user's timeline.
 */
package com.pellerex.homi.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AddFriendAdapter extends BaseAdapter {

	private List<UserInfo> list;
	private Context mContext;
	/**
	 * Id of the most recent add-friend request, -1 until one is sent; the progress dialog's
	 * dismiss listener cancels whatever id is stored here.
	 */
	private int nRequestId = -1;
	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;
	private ImageLoader imageLoader;

	/**
	 * One dialog shared by all rows: each request click replaces it, and the handler dismisses
	 * whichever one is current.
	 */
	private CustomProgressdialog pd;

	private static final int REQUEST_ADD_FRIEND = 1;
	private static final int REQUEST_ADD_FRIEND_FAILUER = 2;
	/**
	 * One flag per list position, set to true once a request for that position succeeded or was
	 * already recorded locally; getView reads it before anything else.
	 */
	public ArrayList<Boolean> flagList = new ArrayList<Boolean>();

	/**
	 * Read once when the adapter is built, so every friend check and request uses the user signed
	 * in at that moment.
	 */
	private int current_userId = CurrentUserInfo.getInstance().getUserInfo()
			.getUserId();
	private GoodFriendInfoDao goodFriendInfoDao;

	public AddFriendAdapter(Context context, List<UserInfo> list) {
		this.mContext = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_default_bg) // 加载图片时的图片
				.showImageForEmptyUri(R.drawable.image_loading_default_bg) // 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.image_loading_default_bg) // 加载失败时的图片
				.cacheInMemory(true) // 启用内存缓存
				.cacheOnDisc(true) // 启用外部缓存
				.considerExifParams(true) // 启用EXIF和JPEG图像格式
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型//设置图片的解码类型
				.build(); // 创建配置过得DisplayImageOption对象
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		goodFriendInfoDao = GoodFriendInfoDao.getInstance();

		// Starts every position as not pending, so flagList is exactly as long as the initial
		// list.
		for (int i = 0; i < list.size(); i++) {
			flagList.add(i, false);
		}
	}

	@Override
	public int getCount() {
		// Pads flagList so getView can index it for every row. If list grows from 3 to 5 items,
		// len is 2 and sp is 3, so false is added at indexes 3 and 4. If list shrinks, len is
		// negative and no entry is removed.
		int len = list.size() - flagList.size();
		int sp = flagList.size();
		for (int i = 0; i < len; i++) {
			flagList.add(sp + i, false);
		}
		return list.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only a new row is inflated and searched for its views; a recycled row reuses the Holder
		// kept in its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sreach_friend_list_item, null);
			holder.iv_user_head = (ImageView) convertView
					.findViewById(R.id.iv_user_head);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_user_gender_icon = (ImageView) convertView
					.findViewById(R.id.iv_user_gender);
			holder.tv_user_gender = (TextView) convertView
					.findViewById(R.id.tv_user_age);
			holder.bt_add = (Button) convertView.findViewById(R.id.btn_add_friend);
			holder.tv_adress = (TextView) convertView
					.findViewById(R.id.tv_user_location);
			holder.tv_add_friend_state = (TextView) convertView
					.findViewById(R.id.tv_add_friend_state);
			convertView.setTag(holder);// 加入缓存
		} else {
			holder = (Holder) convertView.getTag();
		}

		final UserInfo userInfo = list.get(position);

		// 头像的加载
		String url = userInfo.getUserIconUrl();
		imageLoader.displayImage(url, holder.iv_user_head, options, listener);
		
		
		// The pair (current user, row user) that goodFriendInfoDao.check looks up in the local
		// friend store.
		GoodFriendInfo goodFriendInfo=new GoodFriendInfo();
		int friendId=list.get(position).getUserId();
		goodFriendInfo.setFriendId(friendId);
		goodFriendInfo.setUserId(current_userId);

		//判断的n状态
		if (flagList.get(position)) {
			// A pending flag takes priority over the friend check: the row shows the waiting text
			// and hides the button.
			holder.tv_add_friend_state.setText("等待通过中");
			
			holder.tv_add_friend_state.setVisibility(android.view.View.VISIBLE);
			holder.bt_add.setVisibility(View.GONE);
			
		} else {
			
			// Without a pending flag, the local store decides between the already-friends label
			// and a visible add button.
			if(goodFriendInfoDao.check(goodFriendInfo)){
				holder.bt_add.setVisibility(View.GONE);
				holder.tv_add_friend_state.setVisibility(View.VISIBLE);
				holder.tv_add_friend_state.setText("已加好友");
			}else{
				holder.bt_add.setVisibility(View.VISIBLE);
				holder.tv_add_friend_state.setVisibility(View.GONE);
				holder.bt_add.setText(" 加为好友 ");
			}
		}

		String city =userInfo.getCity();
		UtilComm.log("userInfo.getMoodId()  ="+userInfo.getMoodId());
		// An empty city shows the fixed placeholder text; otherwise province and city are joined
		// by a space.
		holder.tv_adress.setText(TextUtils.isEmpty(city)?"火星" : userInfo.getProvince() + " " + userInfo.getCity());

		holder.tv_user_name.setText(userInfo.getNickName());

		// Only gender 1 gets the male icon and label; any other value, including 0, gets the
		// female ones.
		if (userInfo.getGender() == 1) {
			holder.tv_user_gender_icon.setImageResource(R.drawable.same_mood_man);
			holder.tv_user_gender.setText("男");
		} else {
			holder.tv_user_gender_icon.setImageResource(R.drawable.same_mood_women);
			holder.tv_user_gender.setText("女");
		}
		
		holder.iv_user_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the current user's own avatar does nothing. Any other user opens
				// TimeLineOfOthersActivity with id, nickname, avatar URL and gender.
				if (userInfo.getUserId() != current_userId) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("UserId", list.get(position).getUserId());
					bundle.putString("NickName", list.get(position).getNickName());
					bundle.putString("HeadPortraitUrl", list.get(position).getUserIconUrl());
					bundle.putInt("Gender", list.get(position).getGender());
					intent.putExtras(bundle);
					intent.setClass(mContext, TimeLineOfOthersActivity.class);
					mContext.startActivity(intent);
				}
			}
			
		});
		// Captured so the click listener updates the state label of the row it was bound with.
		TextView tv = holder.tv_add_friend_state;
		holder.bt_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				// Friendship is checked again at click time, so a friendship stored after the row
				// was drawn stops the request.
				GoodFriendInfo goodFriendInfo=new GoodFriendInfo();
				int friendId=list.get(position).getUserId();
				goodFriendInfo.setFriendId(friendId);
				goodFriendInfo.setUserId(current_userId);
				boolean isGoodFriend = goodFriendInfoDao.check(goodFriendInfo);
				
				if (!isGoodFriend && userInfo.getUserId() != current_userId) { //不是好友
					
					
					// Looks up a saved "addFriend" entry for this friend id and the current user.
					// When find returns false, a request is sent. When it returns true, the row
					// switches to pending and the success message is posted without any network
					// call.
					boolean isFirstAdd=CommonInfoDao.getInstance().find("friendId", String.valueOf(userInfo.getUserId()), "addFriend", CurrentUserInfo.getInstance().getUserInfo()
							.getUserId());
					
					if(!isFirstAdd){
					
					pd = new CustomProgressdialog(mContext, "提交中,请稍等", true, true, true);
					pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Runs whenever the dialog closes, whether the user closes it or the
							// handler does.
							HttpRequestManager.cancelRequest(nRequestId);
						}
					});
					
					//设为已申加
					v.setVisibility(View.GONE);
					// The row shows pending before the response arrives. If the request fails, the
					// handler's notifyDataSetChanged rebinds it, and because flagList was not set,
					// the add button comes back.
					tv.setVisibility(View.VISIBLE);
					tv.setText("等待通过中");
					
					nRequestId = RequestBeanUser.doGetRequestAddFriend(userInfo.getUserId(), true, new ResponseCallBack() {
						@Override
						public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
							
							
								// Saving the entry sends later clicks for this friend down the
								// no-request branch. Setting the flag keeps the pending label when
								// the row is rebound or scrolled back.
								CommonInfoDao.getInstance().save("friendId",String.valueOf(userInfo.getUserId()),"addFriend",CurrentUserInfo.getInstance().getUserInfo().getUserId());
							
								
								
								flagList.set(position, true);
								handler.sendEmptyMessage(REQUEST_ADD_FRIEND);
							
						}
	
						@Override
						public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
							// 通知主界面，请求完成，失败
							handler.sendEmptyMessage(REQUEST_ADD_FRIEND_FAILUER);
						}
						@Override
						public void onCanceled(int nTaskId) {
						}
					});
					}else{
						
						tv.setVisibility(View.VISIBLE);
						tv.setText("等待通过中");
						v.setVisibility(View.GONE);
						
						flagList.set(position, true);
						handler.sendEmptyMessage(REQUEST_ADD_FRIEND);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Built with the looper of the thread that creates the adapter. Callback results are posted
	 * here, so the dialog and toast are handled on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// 获取消息
			switch (msg.what) {
			case REQUEST_ADD_FRIEND:
				if (pd != null)
					pd.dismiss();
				UtilComm.showToast(mContext, "申请已发送，等待对方同意", false);
				break;
			case REQUEST_ADD_FRIEND_FAILUER:
				if (pd != null)
					pd.dismiss();
				UtilComm.showToast(mContext, "添加好友失败，请重试", false);
				notifyDataSetChanged();
				break;
				
			}
		};
	};

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so shared by every AddFriendAdapter in the process. Each URI fades in over 500
		 * ms only the first time a non-null bitmap arrives; later loads of the same URI appear
		 * without animation.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Row views found once per inflated row and stored in its tag.
	 */
	public class Holder {
		private ImageView iv_user_head;
		private TextView tv_user_name;
		private TextView tv_adress;
		private TextView tv_user_gender;
		private ImageView tv_user_gender_icon;
		private Button bt_add;
		private TextView tv_add_friend_state;
	}

}
