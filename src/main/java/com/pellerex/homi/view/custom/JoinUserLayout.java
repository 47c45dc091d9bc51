/*
 * Builds a horizontal, right-aligned row with one avatar per user who joined an event, each with a
 * badge for how that user joined. setData clears the row and rebuilds it from the given list.
 * Avatars load through Universal Image Loader with shared options and a listener that fades in the
 * first display of each URI. Tapping an avatar opens TimeLineOfOthersActivity, except for the
 * current user's own avatar.
 */
package com.pellerex.homi.view.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.JoinUserInfo;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class JoinUserLayout extends LinearLayout {
    private Context mContext;
    private List<JoinUserInfo> mJoinUserInfos;
    private int mHeadPortraitSize;
    private ImageLoader imageLoader;
    private int mEventType;
    private int mMoodType;
    /**
     * Uses the same placeholder for loading, empty and failed images, caches in memory and on
     * disc, and decodes as RGB_565.
     */
    DisplayImageOptions options;

    /**
     * One listener per layout, but its record of URIs already shown is static and so shared by
     * every instance.
     */
    AnimateFirstDisplayListener listener;

    public JoinUserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JoinUserLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_default_bg)
                .showImageForEmptyUri(R.drawable.image_loading_default_bg)
                .showImageOnFail(R.drawable.image_loading_default_bg).cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        listener = new AnimateFirstDisplayListener();

        imageLoader = ImageLoader.getInstance();

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.RIGHT);
        // 20 dp converted to pixels for the current screen density.
        mHeadPortraitSize = UtilComm.dip2px(mContext, 20.0F);
    }

    public void setData(List<JoinUserInfo> list, int eventType, int moodType) {
        mJoinUserInfos = list;
        mEventType = eventType;
        mMoodType = moodType;
        // Old children are removed first so repeated calls don't stack rows; a null or empty list
        // leaves the row empty.
        removeAllViews();
        if (mJoinUserInfos != null && mJoinUserInfos.size() > 0) {
            addChildView();
        }
    }

    private void addChildView() {
        int count = mJoinUserInfos.size();
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.time_line_grid_view_item_layout, null);
            ImageView headPortraitIv = (ImageView) view.findViewById(R.id.head_portrait);
            ImageView typeOfJoinIv = (ImageView) view.findViewById(R.id.type_of_join);
            JoinUserInfo info = mJoinUserInfos.get(i);
            // Badge choice: with event type 2, join type 2 gets the vote icon and any other join
            // type gets the comment icon; with other event types, join type 2 gets the mood
            // category icon for mMoodType and the rest get the comment icon.
            if (mEventType == 2) {
                if (info.getJoinType() == 2) {
                    typeOfJoinIv.setImageResource(R.drawable.time_line_vote_pressed_icon);
                } else {
                    typeOfJoinIv.setImageResource(R.drawable.time_line_comment_pressed_icon);
                }

            } else {
                if (info.getJoinType() == 2) {
                    typeOfJoinIv.setImageResource(UtilComm.getMoodCategoryIcon(mMoodType));
                } else {
                    typeOfJoinIv.setImageResource(R.drawable.time_line_comment_pressed_icon);
                }
            }
            imageLoader.displayImage(info.getHeadPortrait(), headPortraitIv, options, listener);
            // The index is captured so that each click looks up its own entry in mJoinUserInfos
            // when tapped.
            final int position = i;
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoUserSpace(mJoinUserInfos.get(position));
                }
            });
            addView(view);
        }
    }

    private void gotoUserSpace(JoinUserInfo joinUSerInfo) {
        // Tapping your own avatar does nothing; other users' id, nickname, avatar URL and gender
        // are passed as extras.
        if (joinUSerInfo.getUserId() != CurrentUserInfo.getInstance().getUserInfo().getUserId()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("UserId", joinUSerInfo.getUserId());
            bundle.putString("NickName", joinUSerInfo.getNickName());
            bundle.putString("HeadPortraitUrl", joinUSerInfo.getHeadPortrait());
            bundle.putInt("Gender", joinUSerInfo.getGender());
            intent.putExtras(bundle);
            intent.setClass(mContext, TimeLineOfOthersActivity.class);
            mContext.startActivity(intent);
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * A synchronized list that keeps every distinct URI shown by any JoinUserLayout and grows
         * with each new URI.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Fades in over 500 ms only the first time a URI loads; later loads of the same
                // URI, including rebinds, appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
