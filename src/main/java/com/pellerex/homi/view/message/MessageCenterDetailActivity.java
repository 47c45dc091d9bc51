/*
 * Shows one friend request, passed in the intent extras under "friendMessageInfo", and lets the
 * user accept or refuse it. onCreate binds the views, keeps the extras, then initData fills in the
 * avatar, name and time and asks MessageCenterInfoDao whether this notification was already
 * handled, which decides which buttons show. Agree and refuse each send a request through
 * RequestBeanUser behind a progress dialog, with isChoose keeping it to one request at a time. On
 * success the callback deletes the notification on the server, marks the local record (1 for
 * agree, 2 for refuse) and broadcasts a message-center refresh. Agreeing also stores the requester
 * as a friend in the local tables.
 */
package com.pellerex.homi.view.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.model.message.FriendMessageInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.chat.ChatMsgActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MessageCenterDetailActivity extends BaseActivity {
	
	private Context mContext;
	
	/**
	 * Id of the request in flight, -1 until the first send; the dialog's cancel listener passes it
	 * to HttpRequestManager.cancelRequest.
	 */
	private int nRequestId = -1;
	/**
	 * A new dialog is built on each agree or refuse tap, and the callbacks dismiss whichever one
	 * is current.
	 */
	private CustomProgressdialog pd;
	private ImageView mUserHeadImageView;
	private Button mAgreeButton, mRefuseButton ,mYetAgreeButton, mYetRefuseButton;
	private TextView mUserNameTextView,mMoodPromptTextView,mtimeTextView;
	/**
	 * Set by getParams_2 and read by initData, so onCreate must call them in that order.
	 */
	private Bundle bundle;
	
	private FriendMessageInfo friendMessageInfo;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;
	private TitleBarView titleBat;
	
	/**
	 * Blocks repeated taps while a request is in flight. Only onFailed and cancelling the progress
	 * dialog clear it, so after a success neither agree nor refuse can send again.
	 */
	private boolean isChoose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_detail_layout);
		mContext = this;
		initView();
		getParams_2();
		initData();

	}
	
	/**
	 * 实例化控件
	 */
	public void initView(){
		titleBat = (TitleBarView)findViewById(R.id.title_bar);
		mUserHeadImageView=(ImageView) findViewById(R.id.iv_user_head);
		mAgreeButton=(Button) findViewById(R.id.btn_agree);
		mRefuseButton = (Button) findViewById(R.id.btn_refuse);
		mYetAgreeButton = (Button) findViewById(R.id.btn_yet_agree);
		mYetRefuseButton = (Button) findViewById(R.id.btn_yet_refuse);
		mUserNameTextView = (TextView) findViewById(R.id.tv_nick_name);
		mtimeTextView = (TextView) findViewById(R.id.tv_time);
		
		titleBat.setTitle("请求信息","",false,"");
		titleBat.iconShow(true, false);
	}
	
	/**
	 * 获取传递过来的参数
	 */
	public void getParams_2(){
		bundle = getIntent().getExtras();
	}
	
	/**
	 * 为数据装载到控件
	 */
	public void initData(){
		
		// Shows the same placeholder while loading, for an empty URI and on failure, and caches in
		// memory and on disk; RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_default_bg)
		.showImageForEmptyUri(R.drawable.image_loading_default_bg)
		.showImageOnFail(R.drawable.image_loading_default_bg).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		
		// The extras must carry a FriendMessageInfo under this key, and every later handler reads
		// this field.
		friendMessageInfo = (FriendMessageInfo) bundle.getSerializable("friendMessageInfo");
		imageLoader.displayImage(friendMessageInfo.getAvatar(), mUserHeadImageView, options, listener);
		mUserNameTextView.setText(friendMessageInfo.getNickName());
		
		// Looks up the local record by notification id and current user id; the handlers write 1
		// on agree and 2 on refuse.
		int dealType = MessageCenterInfoDao.getInstance().recordIsDetail(friendMessageInfo.getNotifyId(), CurrentUserInfo.getInstance().getUserInfo().getUserId());
		mtimeTextView.setText(UtilComm.commentTimeFormat(friendMessageInfo.getCreateAt()));
		
		// With 0 the agree and refuse buttons stay as the layout has them; with 1 or 2 they are
		// hidden and the matching done-state button is shown.
		if(dealType!=0){
			mAgreeButton.setVisibility(View.GONE);
			mRefuseButton.setVisibility(View.GONE);
			if(dealType == 1){
				mYetAgreeButton.setVisibility(View.VISIBLE);
			}else if(dealType == 2){
				mYetRefuseButton.setVisibility(View.VISIBLE);
			}
		}
		
		setListenerForAddFriend();
	}
	
	public void setListenerForAddFriend(){
		
		//发起会话
		mYetAgreeButton.setText("发起会话");
		// After an agree this button becomes the way into a chat, opening ChatMsgActivity with the
		// requester's id, name, avatar, gender and mood plus a mark of "1".
		mYetAgreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.content.Intent intent=new android.content.Intent();
				Bundle bundle=new Bundle();    //创建一个Bundle对象
				bundle.putString("mark", "1");
				bundle.putInt("gender", friendMessageInfo.getGender());
				bundle.putString("nickName", friendMessageInfo.getNickName());
				bundle.putString("UserIcon", friendMessageInfo.getAvatar());
				bundle.putInt("userId", friendMessageInfo.getUserId());
				bundle.putInt("moodId", friendMessageInfo.getMood());
				intent.setClass(mContext, ChatMsgActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		//同意请求
		mAgreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				// A second tap while a request is pending does nothing.
				if(!isChoose){
					isChoose = true;
					pd = new CustomProgressdialog(mContext, "处理中...", true, true, true);
					// Cancelling the dialog aborts the request and unlocks the buttons again.
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							HttpRequestManager.cancelRequest(nRequestId);
							isChoose = false;
						}
					});
					
					// Sends the requester's user id; the returned id is kept so the cancel
					// listener can abort this request.
					nRequestId = RequestBeanUser.agrredFriend(friendMessageInfo.getUserId(), true, new ResponseCallBack() {
						
						@Override
						public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
							// The callback touches views and the dialog, so the work is posted to
							// the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The null callback means the outcome of the server-side
									// delete is not checked.
									RequestBeanUser.deleteMessage(friendMessageInfo.getNotifyId(), true, null);
									// Stores 1, so initData shows the done-state button when this
									// notification is opened again.
									MessageCenterInfoDao.getInstance().UpdataToDeal(1, CurrentUserInfo.getInstance().getUserInfo().getUserId(), friendMessageInfo.getNotifyId());
									// The new row is owned by the current user, with the requester
									// as friendId; the requester's mood update time fills both the
									// last chat time and the latest mood time.
									GoodFriendInfo goodFriendInfo = new GoodFriendInfo();
									goodFriendInfo.setMoodContent("");
									goodFriendInfo.setChatMood(friendMessageInfo.getMood());
									goodFriendInfo.setFriendId(friendMessageInfo.getUserId());
									goodFriendInfo.setGender(friendMessageInfo.getGender());
									goodFriendInfo.setIconUrl(friendMessageInfo.getAvatar());
									goodFriendInfo.setIsShield(0);
									goodFriendInfo.setLastChatTime(friendMessageInfo.getMoodUpdateAt());
									goodFriendInfo.setLatestMood(friendMessageInfo.getMood());
									goodFriendInfo.setLatestMoodTime(friendMessageInfo.getMoodUpdateAt());
									goodFriendInfo.setNickName(friendMessageInfo.getNickName());
									goodFriendInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
									
									GoodFriendInfoDao.getInstance().save(goodFriendInfo);
									
									ChatFriendInfo chatFriendInfo=new ChatFriendInfo();
									chatFriendInfo.setUserId(goodFriendInfo.getUserId());
									chatFriendInfo.setId(goodFriendInfo.getFriendId());
									// Only if a chat record for this pair already exists is the
									// stored copy reloaded, flagged as a friend and saved back.
									if(ChatFriendInfoDao.getInstance().check(chatFriendInfo))
									{
										chatFriendInfo = ChatFriendInfoDao.getInstance().singleFriendInfos(goodFriendInfo.getUserId(), goodFriendInfo.getFriendId());
										chatFriendInfo.setFriend(true);
										ChatFriendInfoDao.getInstance().save(chatFriendInfo);
										Intent intentAddSession = new Intent("com.ho.in.mi.add_chat_session");
										ApplicationData.getInstance().sendBroadcast(intentAddSession);
									}
									
									Intent intentFriend = new Intent();
									intentFriend.setAction("com.ho.in.mi.add_friend_agreed");
									mContext.sendBroadcast(intentFriend);
										
									Intent intentAddSession = new Intent("com.ho.in.mi.add_chat_session");
									mContext.sendBroadcast(intentAddSession);
										
									// Leaves the new friend's id and a flag on the app-wide
									// ApplicationData object.
									ApplicationData.getInstance().newFriendId=goodFriendInfo.getFriendId();
									ApplicationData.getInstance().hasNewFriend=true;
									
									// isChoose stays true after success, so agree cannot be sent
									// again from this screen.
									mAgreeButton.setVisibility(View.GONE);
									mRefuseButton.setVisibility(View.GONE);
									mYetAgreeButton.setVisibility(View.VISIBLE);
									
									Intent intent = new Intent();
									intent.setAction("com.ho.in.mi.topic.refresh.message_center_single_record");
									sendBroadcast(intent);
									
									pd.dismiss();
								}
							});
						}
						
						@Override
						public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Resets the guard so the user can retry.
									isChoose = false;
									pd.dismiss();
									UtilComm.showToast(mContext, "操作失败,请重试", false);
								}
							});
						}
						
						// Nothing is done here; a user cancel is already handled by the dialog's
						// cancel listener.
						@Override
						public void onCanceled(int nTaskId) {
						}
					});
				}	
				
			}
		});
		//拒绝请求
		mRefuseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!isChoose){
					isChoose = true;
					pd = new CustomProgressdialog(mContext, "处理中...", true, true, true);
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							HttpRequestManager.cancelRequest(nRequestId);
							isChoose = false;
						}
					});
					
					// Same guard, dialog and cancel handling as agree, but this calls
					// RefusedFriend.
					nRequestId = RequestBeanUser.RefusedFriend(friendMessageInfo.getUserId(), true, new ResponseCallBack() {
						
						@Override
						public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Unlike agree, the dialog is dismissed first and the screen
									// closes at the end, so no done-state button is shown.
									pd.dismiss();
									RequestBeanUser.deleteMessage(friendMessageInfo.getNotifyId(), true, null);
									MessageCenterInfoDao.getInstance().UpdataToDeal(2, CurrentUserInfo.getInstance().getUserInfo().getUserId(), friendMessageInfo.getNotifyId());
									UtilComm.showToast(mContext, "已拒绝对方添加您为好友", false);
									Intent intent = new Intent();
									intent.setAction("com.ho.in.mi.topic.refresh.message_center_single_record");
									sendBroadcast(intent);
									finish();
								}
							});
						}
						
						@Override
						public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									isChoose = false;
									pd.dismiss();
									UtilComm.showToast(mContext, "操作失败,请重试", false);
								}
							});
						}
						
						@Override
						public void onCanceled(int nTaskId) {
						}
					});
				}	
			}
		});
		//点击查看对方个人信息
		mUserHeadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent=new Intent();
				Bundle bundle=new Bundle();    //创建一个Bundle对象
				// The profile screen reads capitalized keys that differ from those used for the
				// chat screen.
				bundle.putInt("UserId", friendMessageInfo.getUserId());
				bundle.putString("NickName", friendMessageInfo.getNickName());
				bundle.putString("HeadPortraitUrl", friendMessageInfo.getAvatar());
				bundle.putInt("Gender", friendMessageInfo.getGender());
				intent.putExtras(bundle);
				intent.setClass(mContext, TimeLineOfOthersActivity.class);
			    mContext.startActivity(intent);
			}
		});
		//返回
		titleBat.setLeftViewListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI loads in this process. The static
	 * synchronized list is shared by every instance and grows by one entry per distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A failed load gives a null bitmap, which is skipped, so that URI can still fade
				// in on a later success.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
