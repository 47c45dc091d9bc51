/*
 * A title bar widget that inflates title_bar_layout into itself and then only flips the text and
 * visibility of the child views it found there. Both constructors run init, so every setter can
 * rely on the child references being set. setTitle decides whether the right-hand container shows
 * at all; setRightIcon then picks what appears inside it. Call setTitle first, because an empty
 * right title hides the whole container, icon included.
 */
package com.pellerex.homi.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.homi.R;

/**
 * 标题栏封装
 *
 */
public class TitleBarView extends LinearLayout {

    // 控件
    private LinearLayout mLeftLayout;
    private LinearLayout mRightLayout;
    private ImageView mGoBackImageView;
    private ImageView mRightImageView;
    private TextView mRightTextView;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private TextView mHami;
    private View view;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBarView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Passing this as the root attaches the inflated children to this LinearLayout and returns
     * this same view, so each lookup below searches the title bar itself.
     */
    public void init(Context context) {
        // inflate title bar layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.title_bar_layout, this);
        mLeftLayout = (LinearLayout) view.findViewById(R.id.titlebar_left);
        mRightLayout = (LinearLayout) view.findViewById(R.id.titlebar_right);
        mGoBackImageView = (ImageView) view.findViewById(R.id.iv_return);
        mRightImageView = (ImageView) view.findViewById(R.id.iv_right);
        mHami = (TextView) view.findViewById(R.id.iv_hami);
        mTitleTextView = (TextView) view.findViewById(R.id.tv_main_title);
        mSubtitleTextView = (TextView) view.findViewById(R.id.tv_subtitle);
        mRightTextView = (TextView) view.findViewById(R.id.tv_right);
    }


   /**
    * A null or empty main title hides the title view. The subtitle is shown only by the flag, and
    * its text is ignored when the flag is false. Any non-empty rightTitle shows the right
    * container; an empty one hides it. For example, setTitle("请求信息", "", false, "") leaves only
    * the main title and the left area.
    */
   public void setTitle(String mainTitle,String subTitle,boolean isShowSubTitle,String rightTitle) {
       if(!TextUtils.isEmpty(mainTitle)) {
           mTitleTextView.setText(mainTitle);
       } else {
           mTitleTextView.setVisibility(View.GONE);
       }
       if(isShowSubTitle) {
           mSubtitleTextView.setText(subTitle);
       } else {
           mSubtitleTextView.setVisibility(View.GONE);
       }
       if(!TextUtils.isEmpty(rightTitle)) {
           mRightLayout.setVisibility(View.VISIBLE);
           mRightTextView.setText(rightTitle);
       } else {
           mRightLayout.setVisibility(View.GONE);
       }
    }

    /**
     * The text flag toggles only the right text view. Showing the image also makes the right
     * container visible, but hiding the image leaves the container's visibility as it was.
     */
    public void setRightIcon(boolean isShowRightText, String rightTsxt, boolean isShowRightImageView, int iconId) {
        if (isShowRightText) {
            mRightTextView.setVisibility(View.VISIBLE);
            mRightTextView.setText(rightTsxt);
        } else {
            mRightTextView.setVisibility(View.GONE);
        }
        if(isShowRightImageView) {
            mRightLayout.setVisibility(View.VISIBLE);
            mRightImageView.setVisibility(View.VISIBLE);
            mRightImageView.setImageResource(iconId);
        } else {
            mRightImageView.setVisibility(View.GONE);
        }
    }

    public void setHamiIcon(boolean isHami){
        if(isHami){
            mHami.setVisibility(View.VISIBLE);
        }else{
            mHami.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles only the back arrow; the left container and its click listener keep working either
     * way.
     */
    public void iconShow(boolean isShowGoBackIcon, boolean isShowTitleIcon) {
        if (isShowGoBackIcon) {
            mGoBackImageView.setVisibility(View.VISIBLE);
        } else {
            mGoBackImageView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener goes on the whole left container, not just the arrow image, so the tap area
     * covers the container.
     */
    public void setLeftViewListener(OnClickListener listernr) {
        mLeftLayout.setOnClickListener(listernr);
    }

    public void setRightViewListener(OnClickListener listernr) {
        mRightLayout.setOnClickListener(listernr);
    }

    /**
     * Only the click listener is removed; the right container stays visible.
     */
    public void setRightNull() {
        mRightLayout.setOnClickListener(null);
    }

}
