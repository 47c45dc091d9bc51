/*
 * Footer bar under a picture with a like button and a comment button, inflated from pic_foot_view.
 * A caller sets the shown user with setUserInfo and the picture with getPhotosBean, which reads
 * the stored like record for the current user and picture to choose the like button's look and
 * label. A like click toggles that record through ClickInfoDao, sends a like or cancel request
 * through RequestBeanPhoto and sends a broadcast with the picture id. A comment click opens
 * PhotoCommentListActivity with the picture. Both actions stop with a toast when the picture's
 * block value is not 0.
 */
package com.pellerex.homi.view.pic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ClickInfoDao;
import com.pellerex.homi.common.http.RequestBeanPhoto;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.space.PictureInfo;
import com.pellerex.homi.view.space.PhotoCommentListActivity;

public class PicFootView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private Button mResponceBtn, mCommentBtn;
	/**
	 * User id of the logged-in user, read once in init and compared with mUserInfo to tell whether
	 * the viewer owns the picture.
	 */
	private int id;
	private UserInfo mUserInfo;
	private View view;
	private PictureInfo photosBean;
	/**
	 * Pixel paddings converted from 18dp and 7dp. They are reapplied after every
	 * setBackgroundResource call, since a new background drawable can replace the button's
	 * padding.
	 */
	private int paddingLeft;
	private int paddingTop;

	public PicFootView(Context context) {
		super(context);
		this.context = context;
		init();
		setListener();
		setButtonState();
	}

	public PicFootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		setListener();
	}

	public void setUserInfo(UserInfo userInfo) {
		this.mUserInfo = userInfo;
	}

	public void getPhotosBean(PictureInfo photosBean) {
		this.photosBean = photosBean;
		// A count of exactly 10000 for this user and picture selects the 赞一下 (like) state, and any
		// other value shows 取消赞 (cancel like). onClick uses the same test, so the label and the
		// click action stay in step.
		long clickCount = ClickInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), photosBean.getPictureId());
		boolean bLike = false;
		if (clickCount == 10000) {
			bLike = true;
		} else {
			bLike = false;
		}
		UtilComm.log("------------ bLike =" + bLike);
		if (!bLike) {
			mResponceBtn.setBackgroundResource(R.drawable.selector_btn_cutting_donfirm_bg);
			mResponceBtn.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
			mResponceBtn.setText("取消赞");
		} else {
			mResponceBtn.setBackgroundResource(R.drawable.selector_btn_cutting_cancel_bg);
			mResponceBtn.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
			mResponceBtn.setText("赞一下");
		}
	}

	/**
	 * 初始化
	 */
	public void init() {
		id = CurrentUserInfo.getInstance().getUserInfo().getUserId();// 拿到当前登陆人的id
		view = LayoutInflater.from(context).inflate(R.layout.pic_foot_view, this);
		paddingLeft = UtilComm.dip2px(context, 18);
		paddingTop = UtilComm.dip2px(context, 7);

		mResponceBtn = (Button) view.findViewById(R.id.response);
		mCommentBtn = (Button) view.findViewById(R.id.comment);

		mResponceBtn.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
		mCommentBtn.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
	}

	/**
	 * 设置监听
	 */
	public void setListener() {
		mResponceBtn.setOnClickListener(this);
		mCommentBtn.setOnClickListener(this);
	}

	/**
	 * 根据条件确定点赞是否显示
	 */
	public void setButtonState() {
		// Reads mUserInfo, so setUserInfo must run before this. The like button is hidden when the
		// shown user is the logged-in user.
		if (mUserInfo.getUserId() == id) {
			mResponceBtn.setVisibility(View.GONE);
		} else{
			mResponceBtn.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.response:// 点赞
			boolean bLike = false;
			// Same record check as getPhotosBean: any count other than 10000 counts as liked, so
			// this click cancels the like and deletes the local record.
			long clickCount = ClickInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), photosBean.getPictureId());
			if (clickCount != 10000) {
				bLike = true;
			} else {
				bLike = false;
			}
			// The broadcast goes out before the request, carrying type 3, the picture id and
			// whether a cancel is requested. It is sent even when the like is then refused because
			// the picture is blocked.
			Intent broIntent = new Intent("com.ho.in.mi.photo.refresh.supportdata");
			Bundle broBundle = new Bundle();
			broBundle.putInt("type", 3);
			broBundle.putLong("eventId", photosBean.getPictureId());
			broBundle.putBoolean("isRequest", bLike);
			broIntent.putExtras(broBundle);
			context.sendBroadcast(broIntent);
			if (bLike) {
				RequestBeanPhoto.doPostCancelLikePhoto(photosBean.getPictureId(), true, null);
				ClickInfoDao.getInstance().delelteAllById(CurrentUserInfo.getInstance().getUserInfo().getUserId(), photosBean.getPictureId());
				mResponceBtn.setBackgroundResource(R.drawable.selector_btn_cutting_cancel_bg);
				mResponceBtn.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
				mResponceBtn.setText("赞一下");
			} else {
				// Only a picture with block 0 can be liked. After the request is sent, the local
				// record is saved with a 0 value.
				if (photosBean.getBlock() == 0) {
					RequestBeanPhoto.doPostLikePhoto(photosBean.getPictureId(), true, null);
					mResponceBtn.setBackgroundResource(R.drawable.selector_btn_cutting_donfirm_bg);
					mResponceBtn.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
					mResponceBtn.setText("取消赞");
					ClickInfoDao.getInstance().save(CurrentUserInfo.getInstance().getUserInfo().getUserId(), photosBean.getPictureId(), 0);
				} else {
					UtilComm.showToast(context, "该图片涉嫌违规，已被屏蔽", false);
				}
			}
			break;
		case R.id.comment:// 评论
			if (photosBean.getBlock() == 0) {
				intent = new Intent();
				bundle = new Bundle();
				// When the owner is viewing, mark is 2, and anyone else gets mark 1. Both branches
				// copy the shown user's icon, nickname and id into photosBean before serializing
				// it into the bundle.
				if (mUserInfo.getUserId() == id ) {
					bundle.putInt("mark", 2);
					photosBean.setUserHeadUrl(mUserInfo.getUserIconUrl());
					photosBean.setNickName(mUserInfo.getNickName());
					photosBean.setUserId(mUserInfo.getUserId());
					bundle.putSerializable("photoInfo", photosBean);
					intent.putExtras(bundle);
					intent.setClass(context, PhotoCommentListActivity.class);
					context.startActivity(intent);
				}else {
					bundle.putInt("mark", 1);
					photosBean.setUserHeadUrl(mUserInfo.getUserIconUrl());
					photosBean.setNickName(mUserInfo.getNickName());
					photosBean.setUserId(mUserInfo.getUserId());
					bundle.putSerializable("photoInfo", photosBean);
					intent.putExtras(bundle);
					intent.setClass(context, PhotoCommentListActivity.class);
					context.startActivity(intent);
				}
			} else {
				UtilComm.showToast(context, "该图片涉嫌违规，已被屏蔽", false);
			}
			break;
		}
	}
}
