/*
 * Binds a list of topic opinions to list rows: avatar, nickname, body text or a removal notice,
 * support and reply counts, and up to two preview replies. getView reuses rows through ViewHolder
 * and attaches click handlers. These open the author's timeline, record one support (local
 * ClickInfoDao row plus a network post), or open the full reply list through goCommentList.
 * setCommentLayout fills the preview rows. The adapter, its handlers and the superclass all read
 * the same TopicViewInfo list, so a count changed in a handler is what the next bind shows. One
 * toast, one set of image options and one image listener are built in the constructor and shared
 * by every row.
 */
package com.pellerex.homi.view.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ClickInfoDao;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.util.TextAutoLink;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.topic.TopicViewInfo;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.pellerex.homi.view.world.TopicViewCommentListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TopicViewListAdapter extends ArrayAdapter<TopicViewInfo> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The same list handed to the ArrayAdapter constructor, so objects.get(position) and
     * getItem(position) read the same element and edits made here show up on the next bind.
     */
    List<TopicViewInfo> objects;
    /**
     * Built once with a custom layout and reused; it is shown only after a support click is
     * accepted.
     */
    private Toast toast;
    /**
     * Not used by the rows themselves; goCommentList forwards it to the reply list screen as
     * "topicId".
     */
    private String topicId;
    private ImageLoader imageLoader;

	DisplayImageOptions options;
	/**
	 * One listener is shared by every displayImage call, so the first-time fade-in is tracked per
	 * URI across all rows.
	 */
	AnimateFirstDisplayListener listener;

    /**
     * These three overrides only delegate to ArrayAdapter, so count, items and ids all come from
     * the list given to the constructor.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public TopicViewInfo getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public TopicViewListAdapter(Context context, int textViewResourceId, List<TopicViewInfo> objects, String topicId) {
        super(context, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
		// The same placeholder is used while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, and RGB_565 decodes at 2 bytes per pixel instead of 4,
		// with no alpha channel.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_default_bg)
		.showImageForEmptyUri(R.drawable.image_loading_default_bg)
		.showImageOnFail(R.drawable.image_loading_default_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
        this.objects = objects;
        mContext = context;
        this.topicId = topicId;
        toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(500);
        // The toast view is inflated with no parent because a toast window has no parent view to
        // attach it to.
        View view = LayoutInflater.from(mContext).inflate(R.layout.support_show_layout, null);
        toast.setView(view);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh row is inflated and its views are looked up once; recycled rows reuse the holder
        // stored in the tag. Every bind below must therefore reset all state it sets, or values
        // from an earlier position stay visible.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.topic_view_list_adapter, null);
            holder.bg = (RelativeLayout) convertView.findViewById(R.id.topic_view_bg);
            holder.faceIconIv = (ImageView) convertView.findViewById(R.id.topic_view_list_item_faceIcon_iv);
            holder.showNickName = (TextView) convertView.findViewById(R.id.topic_view_list_item_content_tv_name);
            holder.contentTv = (TextView) convertView.findViewById(R.id.topic_view_list_item_content_tv);
            holder.supportNumTv = (TextView) convertView.findViewById(R.id.topic_view_list_item_time_tv);
            holder.commentNumTv = (TextView) convertView.findViewById(R.id.topic_view_list_item_comment_num_tv);
            holder.report = (RelativeLayout) convertView.findViewById(R.id.topic_view_list_report);
            holder.disscuss = (RelativeLayout) convertView.findViewById(R.id.topic_view_list_discuss);
            holder.firstComment = (RelativeLayout) convertView.findViewById(R.id.topic_view_content_first);
            holder.secondComment = (RelativeLayout) convertView.findViewById(R.id.topic_view_content_second);
            holder.threeComment = (RelativeLayout) convertView.findViewById(R.id.topic_view_content_three);
            holder.report_iv = (ImageView) convertView.findViewById(R.id.topic_view_support);
            // The layout's own support icon is captured before any bind replaces it, so the
            // not-yet-supported state can be restored on recycled rows.
            holder.defaultReportIcon = holder.report_iv.getDrawable();
            holder.firstName = (TextView) convertView.findViewById(R.id.topic_view_list_item_content_tv_first_name);
            holder.secondName = (TextView) convertView.findViewById(R.id.topic_view_list_item_content_tv_second_name);
            holder.firstTime = (TextView) convertView.findViewById(R.id.topic_view_first_content_time);
            holder.secondTime = (TextView) convertView.findViewById(R.id.topic_view_second_content_time);
            holder.threeNum = (TextView) convertView.findViewById(R.id.topic_view_three_show);
            holder.fisrtIv = (ImageView) convertView.findViewById(R.id.topic_view_first_faceIcon_iv);
            holder.secondIv = (ImageView) convertView.findViewById(R.id.topic_view_second_faceIcon_iv);
            holder.topic_cut = (ImageView) convertView.findViewById(R.id.topic_cut);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.faceIconIv.setTag(position);

        // An empty or null URL falls back to a default head picked from the row's gender at size
        // 40; otherwise the image loader fills the avatar asynchronously.
        if(TextUtils.isEmpty(objects.get(position).getUserIconUrl())) {
        	UtilComm.setUserDefuleHead(mContext, holder.faceIconIv, objects.get(position).getGender(), 40);
        } else {
        	imageLoader.displayImage(objects.get(position).getUserIconUrl(), holder.faceIconIv, options, listener);
        }

        // A row counts as the viewer's own when the author id matches the logged-in user or the
        // nickname is already "我" ("me"). The listener is cleared because a recycled row may still
        // carry a click handler from another position.
        if (objects.get(position).getUserId() == CurrentUserInfo.getInstance().getUserInfo().getUserId() ||
            objects.get(position).getNickname().equals("我")) {
            holder.showNickName.setText("我");
            holder.faceIconIv.setOnClickListener(null);
        } else {
            holder.showNickName.setText(objects.get(position).getNickname());
            holder.faceIconIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Opens the author's timeline with the UserId, NickName, HeadPortraitUrl and
                	// Gender extras, read when the click happens rather than at bind time.
                	Intent intent = new Intent();
                	Bundle bundle = new Bundle();
                	bundle.putInt("UserId", getItem(position).getUserId());
                	bundle.putString("NickName", getItem(position).getNickname());
                	bundle.putString("HeadPortraitUrl", getItem(position).getUserIconUrl());
					bundle.putInt("Gender", getItem(position).getGender());
                	intent.putExtras(bundle);
                	intent.setClass(mContext, TimeLineOfOthersActivity.class);
                	mContext.startActivity(intent);
                }
            });
        }

        // userBlock "1" replaces the body with a fixed deletion notice in lighter grey
        // (0xff999999). Normal content is drawn in darker grey (0xff666666), and emotion spans are
        // applied by TextAutoLink.
        if (objects.get(position).getUserBlock().equals("1")) {
            holder.contentTv.setTextColor(0xff999999);
            holder.contentTv.setText("此条内容违规已被删除，有疑问请联系客服。");
        } else {
            holder.contentTv.setTextColor(0xff666666);
			TextAutoLink.addEmotionsSpan(mContext, objects.get(position).getTopicViewContent(), holder.contentTv, 0, 1000);
        }

        // The support icon shows the supported state only when the stored lookup for this viewer
        // and view returns something other than 10000; otherwise the row's original icon is shown.
        if(ClickInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), objects.get(position).getTopicViewId()) != 10000) {
            holder.report_iv.setImageResource(R.drawable.topic_view_support_normal_icon);
        } else {
            holder.report_iv.setImageDrawable(holder.defaultReportIcon);
        }
        // The button is re-enabled on every bind because an accepted click disables it, and that
        // disabled row may be recycled for another position.
        holder.report.setEnabled(true);

        holder.report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is accepted only when the lookup returns 10000 and the viewer is not
                // the author, so authors cannot support their own opinion. The label is built from
                // count + 1 before the model is updated: for a count of 4, it shows "支持(5)",
                // stores 5 on the item and saves 5 with the viewer and view ids. The button is
                // then disabled and the like is posted with a null callback.
                if (ClickInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(), objects.get(position).getTopicViewId()) == 10000 &&
                    CurrentUserInfo.getInstance().getUserInfo().getUserId() != objects.get(position).getUserId()) {
                    holder.report_iv.setImageResource(R.drawable.topic_view_support_normal_icon);
                    holder.supportNumTv.setText("支持(" + (objects.get(position).getSupportCount() + 1) + ")");
                    objects.get(position).setSupportCount(objects.get(position).getSupportCount() + 1);
                    ClickInfoDao.getInstance().save(CurrentUserInfo.getInstance().getUserInfo().getUserId(), objects.get(position).getTopicViewId(), objects.get(position).getSupportCount());
                    toast.show();
                    objects.get(position).setSupportMarked(1);
                    holder.report.setEnabled(false);
                    RequestBeanTopic.doPostOpinionLike(objects.get(position).getTopicViewId(), true, null);
                }
            }
        });

        // The discuss button, both preview rows and the row background all open the reply list,
        // and each skips rows whose userBlock is "1".
        holder.disscuss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!objects.get(position).getUserBlock().equals("1")) {
                    goCommentList(position, objects);
                }
            }
        });

        holder.firstComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!objects.get(position).getUserBlock().equals("1")) {
                    goCommentList(position, objects);
                }
            }
        });

        holder.secondComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				if(!objects.get(position).getUserBlock().equals("1")) {
					goCommentList(position, objects);
				}
            }
        });

        // This handler calls goCommentList without its own check, but goCommentList repeats the
        // same userBlock test before starting the activity.
        holder.threeComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goCommentList(position, objects);
            }
        });

        holder.bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!objects.get(position).getUserBlock().equals("1")) {
                    goCommentList(position, objects);
                }
            }
        });

        // Preview rules: a null list or a size other than 1 or 2 hides both previews and uses the
        // plain background. A size of 1 shows only the first preview, and a size of 2 shows both.
        // For example, a list of 3 replies shows no previews at all.
        if (objects.get(position).getTopicCommentViewList() == null ) {
            holder.secondComment.setVisibility(View.GONE);
            holder.firstComment.setVisibility(View.GONE);
            holder.bg.setBackgroundResource(R.drawable.login_ed_bg);
        } else {
            holder.bg.setBackgroundResource(R.drawable.topic_comment_up_bg);
            if(objects.get(position).getTopicCommentViewList().size() == 1) {
                setCommentLayout(holder, objects, position, false);
            } else if (objects.get(position).getTopicCommentViewList().size() == 2) {
                setCommentLayout(holder, objects, position, true);
            } else {
                holder.secondComment.setVisibility(View.GONE);
                holder.firstComment.setVisibility(View.GONE);
                holder.bg.setBackgroundResource(R.drawable.login_ed_bg);
            }
        }

        // The "view all" row appears only when the total reply count exceeds the two previews. For
        // example, a count of 5 shows "查看全部5条回复" ("view all 5 replies").
        if(objects.get(position).getTopicViewCommentCount() > 2) {
            holder.threeComment.setVisibility(View.VISIBLE);
            holder.threeNum.setText("查看全部" + objects.get(position).getTopicViewCommentCount() + "条回复");
        } else {
            holder.threeComment.setVisibility(View.GONE);
        }
        // The counts are written on every bind, so recycled rows never keep another item's
        // numbers.
        holder.supportNumTv.setText("支持(" + objects.get(position).getSupportCount() + ")");
        holder.commentNumTv.setText("回复(" + objects.get(position).getTopicViewCommentCount() + ")");
        return convertView;
    }

    /**
     * Starts the reply list with the topic id, the serialized item, and "mark" set to 2 when the
     * viewer authored the opinion or 1 otherwise. Any exception while building or starting the
     * intent is printed and swallowed, so a failed launch does not crash the list.
     */
    private void goCommentList(int index, List<TopicViewInfo> topicViewInfos) {
		if (topicViewInfos == null || !topicViewInfos.get(index).getUserBlock().equals("1")) {
	        try {
	            Intent intent = new Intent();
	            Bundle bundle = new Bundle();
	            TopicViewInfo t = topicViewInfos.get(index);
	            bundle.putString("topicId", topicId);
	            bundle.putSerializable("topicViewInfo", t);
	            if(t.getUserId() == CurrentUserInfo.getInstance().getUserInfo().getUserId()) {
	                bundle.putInt("mark", 2);
	            }else {
	                bundle.putInt("mark", 1);
	            }
	            intent.putExtras(bundle);
	            intent.setClass(mContext, TopicViewCommentListActivity.class);
	            mContext.startActivity(intent);
	        }catch (Exception e) {
	            e.printStackTrace();
	        }
		}
    }

    /**
     * Fills the first preview from reply 0 and, when isSecond is true, the second preview from
     * reply 1. The caller guarantees that many replies exist, since it passes false only for size
     * 1 and true only for size 2.
     */
    private void setCommentLayout(ViewHolder holder, List<TopicViewInfo> topicViewInfos, final int position, boolean isSecond) {
        holder.firstComment.setVisibility(View.VISIBLE);
        holder.secondComment.setVisibility(View.GONE);

        // The first preview uses the middle background when a second preview follows it, and the
        // top background when it stands alone.
        if(isSecond) {
            holder.firstComment.setBackgroundResource(R.drawable.topic_user_middle);
        } else {
            holder.firstComment.setBackgroundResource(R.drawable.topic_user_up);
        }

		int loginUserId = CurrentUserInfo.getInstance().getUserInfo().getUserId();

		UtilComm.log("话题回复评论 loginUserId =" + loginUserId);
		UtilComm.log("话题回复评论 position =" + position);
		UtilComm.log("话题回复评论 objects.get(position).getTopicCommentViewList().get(0).getBlock() =" + objects.get(position).getTopicCommentViewList().get(0).getBlock());
		// When block is 0, the preview text is a name, a colon and the content. The name is "我"
		// with a span range of 0..1 when the logged-in user wrote the reply. Otherwise it is the
		// reviewer's nickname with a range of 0..its length: "Ann:hi" passes 0 and 3, which covers
		// just the name. Every nested branch below reduces to one of these two forms.
		if(objects.get(position).getTopicCommentViewList().get(0).getBlock() == 0) {
			// 0是正常
			if(objects.get(position).getTopicCommentViewList().get(0).getReviewer()
					== objects.get(position).getUserId()) {
				// 评论者=话题创建者
				if(objects.get(position).getTopicCommentViewList().get(0).getReviewer() == loginUserId) {
					// 当前登录者评论话题->我
					TextAutoLink.addEmotionsSpan(mContext, "我:" + objects.get(position).getTopicCommentViewList().get(0).getContent(), holder.firstName, 0, 1);
				} else {
					// 其他人评论话题->评论者的名称NickName
					TextAutoLink.addEmotionsSpan(mContext, objects.get(position).getTopicCommentViewList().get(0).getReviewerNickName()
							+ ":" + objects.get(position).getTopicCommentViewList().get(0).getContent(), holder.firstName, 0
							, objects.get(position).getTopicCommentViewList().get(0).getReviewerNickName().length());
				}
			} else {
				// 评论者==当前登录者，不是话题创建者(TopicInfo中的UserId),以及 回复 我的
				if(objects.get(position).getTopicCommentViewList().get(0).getReviewer() == loginUserId) {
					TextAutoLink.addEmotionsSpan(mContext, "我:" + objects.get(position).getTopicCommentViewList().get(0).getContent(), holder.firstName, 0, 1);
				} else {
					if(objects.get(position).getTopicCommentViewList().get(0).getReceiver() == loginUserId) {
						TextAutoLink.addEmotionsSpan(mContext, objects.get(position).getTopicCommentViewList().get(0).getReviewerNickName()
								+ ":" + objects.get(position).getTopicCommentViewList().get(0).getContent(), holder.firstName, 0
								, objects.get(position).getTopicCommentViewList().get(0).getReviewerNickName().length());
					}else {
						TextAutoLink.addEmotionsSpan(mContext, objects.get(position).getTopicCommentViewList().get(0).getReviewerNickName()
								+ ":" + objects.get(position).getTopicCommentViewList().get(0).getContent(), holder.firstName, 0
								, objects.get(position).getTopicCommentViewList().get(0).getReviewerNickName().length());
					}
				}
			}
		} else {
			// block 非0，内容已被屏蔽
			TextAutoLink.addEmotionsSpan(mContext, "此内容违规已被屏蔽，有疑问请联系客服。", holder.firstName, 0, 1001);
		}


		// The timestamp is formatted through UtilComm.commentTimeFormat, and the avatar falls back
		// to a default head built from the row's gender when the reviewer avatar URL is empty.
		holder.firstTime.setText(UtilComm.commentTimeFormat(objects.get(position).getTopicCommentViewList().get(0).getCreateAt()));
        if(TextUtils.isEmpty(objects.get(position).getTopicCommentViewList().get(0).getReviewerAvatar())) {
        	UtilComm.setUserDefuleHead(mContext, holder.fisrtIv, objects.get(position).getGender(), 40);
        } else {
        	imageLoader.displayImage(objects.get(position).getTopicCommentViewList().get(0).getReviewerAvatar(), holder.fisrtIv, options, listener);
        }
        // Both previews are made visible again, because the caller or an earlier bind may have
        // hidden them.
        if(isSecond) {
            holder.firstComment.setVisibility(View.VISIBLE);
            holder.secondComment.setVisibility(View.VISIBLE);
            // When a "view all" row follows, for a count above 2, the second preview takes the
            // middle background; otherwise it uses the top background.
            if(topicViewInfos.get(position).getTopicViewCommentCount() > 2) {
                holder.secondComment.setBackgroundResource(R.drawable.topic_user_middle);
            } else {
                holder.secondComment.setBackgroundResource(R.drawable.topic_user_up);
            }
            // The same name rule as the first preview applies: "我" with range 0..1 for the viewer,
            // or nickname with range 0..nickname length for anyone else.
            if(CurrentUserInfo.getInstance().getUserInfo().getUserId() == objects.get(position).getTopicCommentViewList().get(1).getReviewer()) {
                TextAutoLink.addEmotionsSpan(mContext, "我:" + objects.get(position).getTopicCommentViewList().get(1).getContent(), holder.secondName, 0, 1);
            } else {
                TextAutoLink.addEmotionsSpan(mContext, objects.get(position).getTopicCommentViewList().get(1).getReviewerNickName()
                        + ":" + objects.get(position).getTopicCommentViewList().get(1).getContent(), holder.secondName, 0, 
                        objects.get(position).getTopicCommentViewList().get(1).getReviewerNickName().length());
            }
            holder.secondTime.setText(UtilComm.commentTimeFormat(objects.get(position).getTopicCommentViewList().get(1).getCreateAt()));
            if(TextUtils.isEmpty(objects.get(position).getTopicCommentViewList().get(1).getReviewerAvatar())) {
            	UtilComm.setUserDefuleHead(mContext, holder.secondIv, objects.get(position).getGender(), 40);
            }else {
            	imageLoader.displayImage(objects.get(position).getTopicCommentViewList().get(1).getReviewerAvatar(), holder.secondIv, options, listener);
            }
        }
    }

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading in this process.
	 * Later loads of the same URI, such as cache hits while scrolling, appear at once. The set is
	 * static, so it is shared by every adapter instance, and a null bitmap is ignored.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The synchronized wrapper makes each contains and add call individually atomic.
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
     * Holds the views looked up once per inflated row, plus defaultReportIcon, the layout's
     * original support icon used to reset recycled rows.
     */
    private class ViewHolder {
        ImageView faceIconIv;
        ImageView fisrtIv, secondIv;
        TextView showNickName;
        TextView contentTv;
        TextView supportNumTv;
        TextView commentNumTv;
        RelativeLayout report;
        RelativeLayout disscuss;
        ImageView report_iv;
        Drawable defaultReportIcon;
        RelativeLayout bg;
        RelativeLayout firstComment, secondComment, threeComment;
        TextView firstName, secondName;
        TextView firstTime, secondTime;
        TextView threeNum;
        ImageView topic_cut;
    }
}
