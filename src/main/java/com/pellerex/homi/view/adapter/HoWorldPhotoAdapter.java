/*
 * Supplies list rows that each show up to two photo thumbnails from one HoWorldPhotoInfo per row,
 * sized from the width passed at construction. getView inflates or recycles a row, resets recycled
 * rows through reSet, then fills each slot. A blocked photo gets a local shield image; any other
 * photo is loaded asynchronously through ImageLoader. Tapping a thumbnail opens PhototShowActivity
 * with the flat photo list taken from the first row's info. It also passes the index position*2 or
 * position*2+1, so the flat index assumes two photos per row in list order.
 */
package com.pellerex.homi.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.space.HoWorldPhotoInfo;
import com.pellerex.homi.model.space.UserPhotoInfo;
import com.pellerex.homi.view.pic.PhototShowActivity;

import java.util.ArrayList;
import java.util.List;

public class HoWorldPhotoAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private List<HoWorldPhotoInfo> mPhotoList ;
	
	private ImageLoader imageLoader;
	
	/**
	 * Flat photo list handed to the viewer; it is reassigned on every getView call, and the click
	 * listeners read it only when a tap happens.
	 */
	private List<UserPhotoInfo> photoList;
	
	private UserInfo userInfo;
	
	/**
	 * Width from which the thumbnail size is derived in getView.
	 */
	private int photoWide;
	
	/**
	 * Side length in pixels for both thumbnails, recomputed on every getView call.
	 */
	private int size;
	
	public HoWorldPhotoAdapter(Context context ,List<HoWorldPhotoInfo> photoList , int photoWide ,UserInfo userInfo) {
    	mContext = context;
		mPhotoList = photoList;
		imageLoader = new ImageLoader();
		this.photoWide = photoWide;
		this.userInfo = userInfo;
	}

	public int getCount() {
		return mPhotoList.size();
	}

	/**
	 * Returns null for every position, so rows cannot be fetched through the adapter; getItemId
	 * simply echoes the position.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_photo_layout, null);
			holder.ll_photo_one = (LinearLayout)view.findViewById(R.id.ll_photo_one);
			holder.ll_photo_two = (LinearLayout)view.findViewById(R.id.ll_photo_two);
			holder.iv_photo_one = (ImageView)view.findViewById(R.id.iv_item_photo_one);
			holder.iv_photo_two = (ImageView)view.findViewById(R.id.iv_item_photo_two);
			view.setTag(holder);
		}else {
			holder = (Holder)view.getTag();
			// A recycled row may still have a hidden slot or an old bitmap from its previous
			// position, so it is restored before binding.
			reSet(holder);
		}
		final HoWorldPhotoInfo hoWorldPhotoInfo = mPhotoList.get(position);
		
		if(mPhotoList != null && mPhotoList.size() >0 && mPhotoList.get(0) != null){
			photoList =  mPhotoList.get(0).getList();
		}
		
		// Half the width minus a margin that grows with the width band: 720 gives 720/2-50 = 310,
		// 500 gives 210, and 1080 gives 450.
		if(photoWide <=500){
			size = photoWide/2 -40;
		}else if(photoWide<1000){
			size = photoWide/2 -50;
		}else {
			size = photoWide/2 -90;
		}
		
		// The same square params go to both image views so the two thumbnails match.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,size);

	    holder.iv_photo_one.setLayoutParams(params);
		holder.iv_photo_two.setLayoutParams(params);
		
		if(hoWorldPhotoInfo.getPhotoOne() != null){
			
			// A blocked photo never loads the remote image; instead the shield drawable is
			// decoded, scaled to size and given rounded corners of radius 7.
			if(hoWorldPhotoInfo.getPhotoOne().getBlock() == 1){
				Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shield);
				b = UtilImage.lessenBitmap(b, size,size);
				b = UtilImage.toRoundCorner(b, 7);
				holder.iv_photo_one.setTag("");
				holder.iv_photo_one.setImageBitmap(b);
			}else {
				imageLoader.displayImage(hoWorldPhotoInfo.getPhotoOne().getSmallImage(),mContext, holder.iv_photo_one , R.drawable.chat_msg_loading_img,size,size);
			}
			
			holder.iv_photo_one.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>)photoList);
					intent.putExtra("userInfo", userInfo);
					bundle.putString("showType", "1");
					bundle.putString("photoGetType", "2");
					// The first slot of row n is item 2n in the flat list, e.g. row 3 opens index
					// 6.
					bundle.putInt("index", position *2);
					// userInfo is dereferenced here, so it must be non-null for a tap to work.
					bundle.putInt("userId", userInfo.getUserId());
					intent.putExtras(bundle);
					intent.setClass(mContext, PhototShowActivity.class);
					mContext.startActivity(intent);
				}
			});
			
		}else {
			// With no first photo the whole container is hidden, which also makes any listener
			// left from an earlier binding unreachable.
			holder.ll_photo_one.setVisibility(View.GONE);
		}
		
		if(hoWorldPhotoInfo.getPhototwo() != null){
			
			if(hoWorldPhotoInfo.getPhototwo().getBlock() == 1){
				Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shield);
				b = UtilImage.lessenBitmap(b, size,size);
				b = UtilImage.toRoundCorner(b, 7);
				holder.iv_photo_two.setTag("");
				holder.iv_photo_two.setImageBitmap(b);
			}else {
				imageLoader.displayImage(hoWorldPhotoInfo.getPhototwo().getSmallImage(),mContext, holder.iv_photo_two , R.drawable.chat_msg_loading_img,size,size);
			}
			
			holder.iv_photo_two.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>)photoList);
					intent.putExtra("userInfo", userInfo);
					bundle.putString("showType", "1");
					bundle.putString("photoGetType", "2");
					bundle.putInt("userId", userInfo.getUserId());
					// The second slot of row n is item 2n+1, e.g. row 3 opens index 7.
					bundle.putInt("index", position *2 + 1);
					intent.putExtras(bundle);
					intent.setClass(mContext, PhototShowActivity.class);
					mContext.startActivity(intent);
				}
			});
		}else {
			holder.ll_photo_two.setVisibility(View.GONE);
		}
		return view;
	}
	public class Holder{
		LinearLayout ll_photo_one;
		LinearLayout ll_photo_two;
		ImageView iv_photo_one;
		ImageView iv_photo_two;
	}
	
	/**
	 * Shows both containers and clears both bitmaps; click listeners are not cleared here.
	 */
	public void reSet(Holder holder){
		holder.ll_photo_one.setVisibility(View.VISIBLE);
		holder.ll_photo_two.setVisibility(View.VISIBLE);
		holder.iv_photo_one.setImageBitmap(null);
		holder.iv_photo_two.setImageBitmap(null);
	}
}
