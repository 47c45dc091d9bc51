/*
 * Shows one request from another user to view an encrypted mood, and lets the current user accept
 * or reject it. onCreate binds the views, reads the intent extras, then loads the
 * ApplyForMoodInfo, fills the screen and wires the buttons. Each button sends a request behind a
 * progress dialog. On success it calls deleteMessage with the notify id, records the message as
 * dealt (1 for accept, 2 for reject), broadcasts a refresh action and finishes. On failure it
 * shows a toast and allows a retry.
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
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.message.ApplyForMoodInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.BaseActivity;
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

public class ApplyForMoodDetailActivity extends BaseActivity {

	private ImageView mUserHeadImageView;
	private TextView mTimeTextView;
	private TextView mNickNameTextView;
	private Button mAgreeButton;
	private Button mRefuseButton;
	
	private Bundle bundle;
	
	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;
	private ImageLoader imageLoader;
        
	private ApplyForMoodInfo privacyMessageInfo;
	
	private TitleBarView titleBar;
	private Context	mContext;
	
	/**
	 * A new dialog is created on each attempt, and the callbacks dismiss whichever one this field
	 * holds at that moment.
	 */
	private CustomProgressdialog pd ;
	
	/**
	 * Holds the id returned by the latest accept or reject call, so the dialog's cancel listener
	 * can pass it to cancelRequest.
	 */
	private int nRequestId = -1;
	private boolean isChoose = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_mood_applylayout);
		mContext = this;
		// Order matters: initData writes into the views that initView looks up, and it reads the
		// bundle that getParams_2 stores.
		initView();
		getParams_2();
		initData();
	}

	public void initView(){
		mUserHeadImageView = (ImageView)findViewById(R.id.iv_user_head);
		mTimeTextView = (TextView)findViewById(R.id.tv_time);
		mNickNameTextView = (TextView)findViewById(R.id.tv_nick_name);
		titleBar = (TitleBarView)findViewById(R.id.title_bar);
		// The empty subtitle and right title make TitleBarView hide both, leaving the title and a
		// back area that finishes the activity.
		titleBar.setTitle("请求信息", "", false, "");
		titleBar.iconShow(true, false);
		titleBar.setLeftViewListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplyForMoodDetailActivity.this.finish();
			}
		});
		mAgreeButton = (Button)findViewById(R.id.btn_agree);
		mRefuseButton = (Button)findViewById(R.id.btn_refuse);
	}
	
	public void getParams_2() {
		// The launcher must supply extras with a serializable ApplyForMoodInfo under
		// "privacyMessageInfo"; without extras, bundle is null and initData throws.
		bundle = this.getIntent().getExtras();
	}
	
	public void initData(){
	    options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_default_bg)
		.showImageForEmptyUri(R.drawable.image_loading_default_bg)
		.showImageOnFail(R.drawable.image_loading_default_bg).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
        listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		// Every click handler below reads this object, so it has to be loaded before
		// setListenerForPrivacy runs.
		privacyMessageInfo = (ApplyForMoodInfo)bundle.getSerializable("privacyMessageInfo");
		imageLoader.displayImage(privacyMessageInfo.getApplicantAvatar(), mUserHeadImageView, options, listener);
		mTimeTextView.setText(UtilComm.commentTimeFormat(privacyMessageInfo.getCreateAt()));
		mNickNameTextView.setText(privacyMessageInfo.getApplicantNickName());
		setListenerForPrivacy();
	}
	
	/**
	 * set listeners for the agree and refuse buttons and the applicant's avatar
	 */
	public void setListenerForPrivacy(){
		mAgreeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// isChoose is shared by both buttons, so only one accept or reject request runs at
				// a time. It is reset on failure or cancel; success finishes the activity.
				if(!isChoose){
					isChoose = true;
					// The dialog shows at once. Back can cancel it, but touches outside cannot,
					// and cancelling cancels the request and releases the isChoose guard.
					pd = new CustomProgressdialog(mContext, "处理中...", true, true, true);
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							HttpRequestManager.cancelRequest(nRequestId);
							isChoose = false;
						}
					});
					nRequestId = RequestBeanMood.doGetMoodAccept(privacyMessageInfo.getMoodId(), privacyMessageInfo.getApplicant(), true, new ResponseCallBack() {
						
						@Override
						public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
							// The callback may not arrive on the main thread, so all dialog, toast
							// and view work is posted to the UI thread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									pd.dismiss();
									// No callback is passed, so the local update and the finish
									// below do not wait for this call.
									RequestBeanUser.deleteMessage(privacyMessageInfo.getNotifyId(), true, null);
									// State 1 records an accepted request; the reject path writes
									// 2 for the same notify id.
									MessageCenterInfoDao. getInstance().UpdataToDeal(1, CurrentUserInfo.getInstance().getUserInfo().getUserId(), privacyMessageInfo.getNotifyId());
									UtilComm.showToast(mContext, "已同意对方查看您的加密心事", false);
									Intent intent = new Intent();
									// The reject path sends the same action string, so a single
									// receiver registered for it hears about both outcomes.
									intent.setAction("com.ho.in.mi.topic.refresh.message_center_single_record");
									sendBroadcast(intent);
									ApplyForMoodDetailActivity.this.finish();
								}
							});
						}
						
						@Override
						public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The guard is released before the dismiss so the user can tap
									// again to retry.
									isChoose = false;
									pd.dismiss();
									UtilComm.showToast(mContext, "操作失败,请重试", false);
								}
							});
						}
						
						// Nothing happens here because the dialog's cancel listener already
						// releases the guard.
						@Override
						public void onCanceled(int nTaskId) {
							
						}
					});
				}
			}
		});
		
		mRefuseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Mirrors the accept handler except for the reject call, state 2 and the toast
				// text, so changes to one usually belong in both.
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
					nRequestId = RequestBeanMood.doGetMoodReject(privacyMessageInfo.getMoodId(), privacyMessageInfo.getApplicant(), true, new ResponseCallBack() {
						
						@Override
						public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									pd.dismiss();
									RequestBeanUser.deleteMessage(privacyMessageInfo.getNotifyId(), true, null);
									MessageCenterInfoDao. getInstance().UpdataToDeal(2, CurrentUserInfo.getInstance().getUserInfo().getUserId(), privacyMessageInfo.getNotifyId());
									UtilComm.showToast(mContext, "已拒绝对方查看您的加密心事", false);
									Intent intent = new Intent();
									intent.setAction("com.ho.in.mi.topic.refresh.message_center_single_record");
									sendBroadcast(intent);
									ApplyForMoodDetailActivity.this.finish();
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
		
		// Opens the applicant's timeline with the same four extras keys that JoinUserAdapter uses.
		// The isChoose guard does not block it, so it works while a request is pending.
		mUserHeadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("UserId", privacyMessageInfo.getApplicant());
				bundle.putString("NickName", privacyMessageInfo.getApplicantNickName());
				bundle.putString("HeadPortraitUrl", privacyMessageInfo.getApplicantAvatar());
				bundle.putInt("Gender", privacyMessageInfo.getApplicantGender());
				intent.putExtras(bundle);
				intent.setClass(mContext, TimeLineOfOthersActivity.class);
				mContext.startActivity(intent);
			}
		});
	}
	
	
	
	/**
	 * A separate copy with its own static list, so a URI that already faded in within
	 * JoinUserAdapter still fades in once here.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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

}
