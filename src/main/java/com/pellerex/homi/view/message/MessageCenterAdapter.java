/*
 * Builds the rows of a message-center list. Each list entry carries a type code and an id. getView
 * uses the type to choose a layout, loads the full record for that id from the matching DAO
 * singleton, fills the row and sets click handlers that open other activities. A long click on any
 * built row leads to deleteRecord, which asks for confirmation, then removes the list record and
 * its detail record, broadcasts a refresh and asks the server to delete it. Avatars and photos
 * load through the shared Universal Image Loader singleton, with a listener that fades each URL in
 * on its first display only.
 */
package com.pellerex.homi.view.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ApplyForMoodInfoDao;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.CommentReplyMessageInfoDao;
import com.pellerex.homi.common.db.FriendInfoDao;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.common.db.NewTopicInfoDao;
import com.pellerex.homi.common.db.ReportFeedBackInfoDao;
import com.pellerex.homi.common.db.ResponseMessageInfoDao;
import com.pellerex.homi.common.db.SystemMessageInfoDao;
import com.pellerex.homi.common.db.TopicAuditInfoDao;
import com.pellerex.homi.common.db.TopicViewInfoDao;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.util.TextAutoLink;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.model.message.ApplyForMoodInfo;
import com.pellerex.homi.model.message.CommentReplyMessageInfo;
import com.pellerex.homi.model.message.FriendMessageInfo;
import com.pellerex.homi.model.message.MessageCenterInfo;
import com.pellerex.homi.model.message.NewSystemMessageInfo;
import com.pellerex.homi.model.message.NewTopicMessageInfo;
import com.pellerex.homi.model.message.ReportFeedbackMessageInfo;
import com.pellerex.homi.model.message.TopicAuditMessageInfo;
import com.pellerex.homi.model.message.TopicViewMessasgeInfo;
import com.pellerex.homi.model.other.ResponseMessageInfo;
import com.pellerex.homi.view.chat.ChatMsgActivity;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.pellerex.homi.view.space.PhotoCommentListActivity;
import com.pellerex.homi.view.topic.AddTopicActivity;
import com.pellerex.homi.view.topic.TopicUserListActivity;
import com.pellerex.homi.view.world.MoodCommentListActivity;
import com.pellerex.homi.view.world.TopicViewCommentListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * getView inflates a new row on every call and never reuses convertView. Each holder object
 * therefore lives only while its row is being filled, and none is stored as a view tag.
 */
public class MessageCenterAdapter extends BaseAdapter {
	/**
	 * The caller passes this list in and the adapter shares it without copying. getCount reads its
	 * size, and the retry handlers for types 22 and 24 write the tapped entry back into it with
	 * set.
	 */
	private List<MessageCenterInfo> mList;
	private Context mContext;
	private  ImageLoader imageLoader;
	DisplayImageOptions options;
	AnimateFirstDisplayListener listener;
	/**
	 * Used as the avatar for type 3, 5 and 6 rows, which show no loaded image. It is scaled once,
	 * in the constructor.
	 */
	private Bitmap bitmapIcon;
	/**
	 * Despite its name, this holds the cover drawable's height, and it is used as both sides of
	 * the scaled icon.
	 */
	private int width;
	public MessageCenterAdapter(Context context,List<MessageCenterInfo> list) {
		this.mList=list;
		this.mContext=context;
		// Decodes the whole cover drawable only to read its pixel height.
		width=BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_msg_list_head_portrait_cover).getHeight();
		bitmapIcon=BitmapFactory.decodeResource(mContext.getResources(),R.drawable.message_icon);
		// Passes the same value as both target sizes. A cover 96 px tall, for example, asks for a
		// 96 by 96 icon.
		bitmapIcon=UtilImage.lessenBitmap(bitmapIcon,width,width);
		// Every displayImage call in this adapter shares these options. The same background
		// drawable shows while loading, for an empty URI and on failure. Memory and disc caching
		// are on, EXIF orientation is applied, and RGB_565 decoding uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_default_bg)
				.showImageForEmptyUri(R.drawable.image_loading_default_bg)
				.showImageOnFail(R.drawable.image_loading_default_bg).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
				listener = new AnimateFirstDisplayListener();
				// This is the process-wide loader, so ImageLoader must be initialised before the
				// first row is displayed.
				imageLoader=ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// One row per list entry. mList must not be null.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get no data object here; getView reads each entry straight from mList by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	/**
	 * Each handled type looks up its detail record by info.getId() and uses the result without a
	 * null check, so that record must exist whenever the list entry does. A type code that no case
	 * handles leaves view null, and null is returned.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so that the click handlers created below can read this same entry, and in the
		// retry cases update it, long after getView returns.
		final MessageCenterInfo info=mList.get(position);
		// Only the type 3 and type 6 cases use this holder; the other cases declare their own.
		SystetmHolder holder=null;
		// Stays null when no case matches, which the long-click step checks for.
		View view=null;
		switch (info.getType()) {
		case 5:// 问题审核：
			 // Audit rows set a fixed sender name and the built-in icon, and branch twice on the
			 // record's category: category 1 against every other value.
			 final TopicAuditMessageInfo topicAuditMessageInfo=TopicAuditInfoDao.getInstance().findRecord(info.getId());
		     CommentHolder auditHolder=new CommentHolder();
		     // Inflating with a null parent drops the XML root's layout parameters; the list view
		     // supplies its own when it adds the row.
		     view=LayoutInflater.from(mContext).inflate(R.layout.adapter_topic_audit_item_layout, null);
		     auditHolder.iv_head=(ImageView)view.findViewById(R.id.iv_user_head);
		     auditHolder.tv_comment=(TextView)view.findViewById(R.id.tv_comments_type);
		     auditHolder.tv_time=(TextView)view.findViewById(R.id.tv_time);
		     auditHolder.tv_nickName=(TextView)view.findViewById(R.id.tv_user_name);
		     auditHolder.tv_content=(TextView)view.findViewById(R.id.tv_content);
		     auditHolder.tv_prompt=(TextView)view.findViewById(R.id.tv_prompt);
		     auditHolder.tv_nickName.setText("哈米小秘书");
		     auditHolder.iv_head.setImageBitmap(bitmapIcon);
		     auditHolder.tv_content.setText(topicAuditMessageInfo.getTopicTitle());
		     // Category 1 uses fixed header and prompt texts. Any other category puts the record's
		     // stored reason in the header instead.
		     if(topicAuditMessageInfo.getCatetory()==1){
		    	 auditHolder.tv_comment.setText("您的问题已经通过审核：");
		     	 auditHolder.tv_prompt.setText("点击查看问题");
		     }else{
		     	auditHolder.tv_comment.setText(topicAuditMessageInfo.getReason());
		     	auditHolder.tv_prompt.setText("点击修改问题，重新发布");
		     }
		     auditHolder.tv_time.setText(UtilComm.commentTimeFormat(topicAuditMessageInfo.getCreateAt()));
		     // The same category test chooses the tap target. Category 1 opens the topic's user
		     // list with the signed-in user as author. Other categories open the topic editor.
		     if(topicAuditMessageInfo.getCatetory()==1){
		    	 view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Appending an empty string turns the numeric topic id into text, so the
						// receiving activity must read TopicId with getString.
						bundle.putString("TopicId",topicAuditMessageInfo.getTopicId()+"");
						// Read at tap time, so CurrentUserInfo must still hold a user when the row
						// is clicked.
						bundle.putInt("AuthorId",CurrentUserInfo.getInstance().getUserInfo().getUserId());
						bundle.putString("topicName", "我");
						bundle.putBoolean("isComeMessageCenter", true);
						intent.putExtras(bundle);
						intent.setClass(mContext, TopicUserListActivity.class);
						mContext.startActivity(intent);
					}
		    	 });
		     }else{
			     view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(mContext, AddTopicActivity.class);
						Bundle bundle=new Bundle();
						bundle.putBoolean("myOwn", true);
						// The whole audit record travels under the TopicInfo key. The editor
						// receives a marshalled copy, not this object.
						bundle.putSerializable("TopicInfo", topicAuditMessageInfo);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});	
		     }
		     break;
		case 10:// 问题发布通知：评论
			CommentHolder newTopicHolder=new CommentHolder();
		    // Type 10 rows show a friend's new topic. An avatar tap opens that friend's timeline;
		    // a tap anywhere else opens the topic's user list with the friend as author.
		    final NewTopicMessageInfo newTopicMeesageInfo=NewTopicInfoDao.getInstance().findRecord(info.getId());
		    view=LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_msg_item_layout, null);
		    newTopicHolder.iv_head=(ImageView)view.findViewById(R.id.iv_user_head);
		    newTopicHolder.tv_comment=(TextView)view.findViewById(R.id.tv_comments_type);
		    newTopicHolder.tv_time=(TextView)view.findViewById(R.id.tv_time);
		    newTopicHolder.tv_nickName=(TextView)view.findViewById(R.id.tv_user_name);
		    newTopicHolder.tv_content=(TextView)view.findViewById(R.id.tv_content);
		    // Loading is asynchronous. The shared listener fades the avatar in only the first time
		    // this URL finishes loading.
		    imageLoader.displayImage(newTopicMeesageInfo.getFriendAvatar(),newTopicHolder.iv_head, options, listener);
		    newTopicHolder.tv_comment.setText("发布了新问题:");
		    newTopicHolder.tv_time.setText(UtilComm.commentTimeFormat(newTopicMeesageInfo.getCreateAt()));
		    newTopicHolder.tv_nickName.setText(newTopicMeesageInfo.getFriendNickName());
		    newTopicHolder.tv_content.setText(newTopicMeesageInfo.getTopicTitle());
		    newTopicHolder.iv_head.setOnClickListener(new View.OnClickListener() {
        	   @Override
        	public void onClick(View v) {
        		   gotoUserHoWorld(newTopicMeesageInfo.getFriendId(), newTopicMeesageInfo.getFriendNickName(), newTopicMeesageInfo.getFriendAvatar());	
        	    }
            });
		    view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("TopicId",newTopicMeesageInfo.getTopicId()+"");
					// Unlike the audit row, this passes the friend's nickname as topicName.
					bundle.putString("topicName", newTopicMeesageInfo.getFriendNickName());
					bundle.putInt("AuthorId",newTopicMeesageInfo.getFriendId());
					bundle.putBoolean("isComeMessageCenter", true);
					intent.putExtras(bundle);
					intent.setClass(mContext, TopicUserListActivity.class);
					mContext.startActivity(intent);
				}
			});
			break;
		case 11:// 问题答案通知：
			CommentHolder viewHolder=new CommentHolder();
		    // Type 11 rows show an opinion left on a topic, with a fixed header and the opinion
		    // text as the body.
		    final TopicViewMessasgeInfo viewMesasgeInfo=TopicViewInfoDao.getInstance().findRecord(info.getId());
		    view=LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_msg_item_layout, null);
		    viewHolder.iv_head=(ImageView)view.findViewById(R.id.iv_user_head);
		    viewHolder.tv_comment=(TextView)view.findViewById(R.id.tv_comments_type);
		    viewHolder.tv_time=(TextView)view.findViewById(R.id.tv_time);
		    viewHolder.tv_nickName=(TextView)view.findViewById(R.id.tv_user_name);
		    viewHolder.tv_content=(TextView)view.findViewById(R.id.tv_content);
		    imageLoader.displayImage(viewMesasgeInfo.getAuthorAvatar(),viewHolder.iv_head, options, listener);
		    viewHolder.tv_comment.setText("对您的问题发表了看法:");
		    viewHolder.tv_time.setText(UtilComm.commentTimeFormat(viewMesasgeInfo.getCreateAt()));
		    viewHolder.tv_nickName.setText(viewMesasgeInfo.getAuthorNickName());
		    viewHolder.tv_content.setText(viewMesasgeInfo.getOpinion());
		    viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
        	    @Override
        	public void onClick(View v) {
        		gotoUserHoWorld(viewMesasgeInfo.getAuthor(), viewMesasgeInfo.getAuthorNickName(), viewMesasgeInfo.getAuthorAvatar());	
        	    }
            });
		    view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putBoolean("isComeMessageCenter", true);
				bundle.putString("TopicId",viewMesasgeInfo.getTopicId()+"");
				// AuthorId is the opinion's author, while topicName is the same fixed label the
				// audit row sends.
				bundle.putInt("AuthorId", viewMesasgeInfo.getAuthor());
				bundle.putString("topicName", "我");
				intent.putExtras(bundle);
				intent.setClass(mContext, TopicUserListActivity.class);
				mContext.startActivity(intent);
			}
		    });
			break;
		case 22:// 好友消息提示:
			// For type 22, categories 1, 2 and 3 each set their own content text and tap action.
			// Any other category leaves the content text and the row tap unset, so only the avatar
			// tap and the long click work.
			final FriendMessageInfo friendMessageInfo=FriendInfoDao.getInstance().findMessageInfo(info.getId());
			FriendHolder friendHolder=new FriendHolder();
			view=LayoutInflater.from(mContext).inflate(R.layout.adapter_friend_msg_item_layout, null);
			friendHolder.iv_head=(ImageView)view.findViewById(R.id.iv_user_head);
			friendHolder.tv_nickName=(TextView)view.findViewById(R.id.tv_user_name);
			friendHolder.tv_content=(TextView)view.findViewById(R.id.tv_content);
			friendHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			friendHolder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			imageLoader.displayImage(friendMessageInfo.getAvatar(),friendHolder.iv_head, options, listener);
			friendHolder.tv_nickName.setText(friendMessageInfo.getNickName());
			friendHolder.tv_time.setText(UtilComm.commentTimeFormat(friendMessageInfo.getCreateAt()));
			friendHolder.iv_head.setOnClickListener(new View.OnClickListener() {
	        	@Override
			  	public void onClick(View v) {
					gotoUserHoWorld(friendMessageInfo.getUserId(), friendMessageInfo.getNickName(), friendMessageInfo.getAvatar());	
	        	}
	        });
			if(friendMessageInfo.getCategory()==1){
				friendHolder.tv_content.setText("想加您为好友");
				// recordIsDetail returns a state for this notification and user. 0 leaves the row
				// open for a decision, and a tap opens MessageCenterDetailActivity. 1 shows one
				// state label and a tap opens a chat. Any other nonzero value shows the other
				// label and a tap opens the sender's timeline.
				int result=MessageCenterInfoDao.getInstance().recordIsDetail(friendMessageInfo.getNotifyId(),CurrentUserInfo.getInstance().getUserInfo().getUserId());
				if(result!=0){
					friendHolder.tv_state.setVisibility(View.VISIBLE);
					if(result==1){
						friendHolder.tv_state.setText("已同意");
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								// mark is put in as the string "1" here, but as the int 0 in
								// gotoCommentPage, so each receiving activity must read it with
								// the matching getter.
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
					}else{
						friendHolder.tv_state.setText("已拒绝");
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoUserHoWorld(friendMessageInfo.getUserId(), friendMessageInfo.getNickName(), friendMessageInfo.getAvatar());	
							}
						});
					}
				}else{
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(mContext, MessageCenterDetailActivity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("friendMessageInfo", friendMessageInfo);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					});
				}
			}else if(friendMessageInfo.getCategory()==2){
				friendHolder.tv_content.setText("同意加您为好友，点击开始聊天");
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("mark", "1");
						bundle.putInt("gender", friendMessageInfo.getGender());
						bundle.putString("nickName", friendMessageInfo.getNickName());
						bundle.putString("UserIcon", friendMessageInfo.getAvatar());
						bundle.putInt("userId", friendMessageInfo.getUserId());
						bundle.putInt("moodId", friendMessageInfo.getMood());
						intent.setClass(mContext, ChatMsgActivity.class);
						intent.putExtras(bundle);
		 				mContext.startActivity(intent);
		 				// 在聊天列表中找到这个会话，设为好友并可见，然后发送添加会话的广播
		 				 ChatFriendInfo info= ChatFriendInfoDao.getInstance().singleFriendInfos(CurrentUserInfo.getInstance().getUserInfo().getUserId(), friendMessageInfo.getUserId());
		 				 if(info!=null){
		 					info.setFriend(true);
		 					info.setVisible(1);
		 					ChatFriendInfoDao.getInstance().save(info);
		 					Intent intentAddSession=new Intent("com.ho.in.mi.add_chat_session");
		 					mContext.sendBroadcast(intentAddSession);
		 				 }
					}
				});
			}else if(friendMessageInfo.getCategory()==3){
				friendHolder.tv_content.setText("拒绝加您为好友，点击再次申请");
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The entry's deal flag guards the retry. The first tap sets it to 1 in
						// memory, writes the entry back into mList, saves the flag and sends a new
						// friend request. Later taps, and taps on an entry that was already
						// flagged, only show the same toast, so repeated taps send a single
						// request.
						if(info.getIsDeal()==0){
							info.setIsDeal(1);
		 					mList.set(position, info);
		 					MessageCenterInfoDao.getInstance().UpdataToDeal(1,CurrentUserInfo.getInstance().getUserInfo().getUserId(), info.getId());
		 					RequestBeanUser.doGetRequestAddFriend(friendMessageInfo.getUserId(), true, null);
		 					UtilComm.showToast(mContext, "请求已经提交", false);
						}else{
							UtilComm.showToast(mContext, "请求已经提交", false);
						}
					}
				});
			}
			break;
		case 13:// 评论:
			CommentHolder commentHolder=new CommentHolder();
			// For type 13, the comment's category chooses the header (1, 2 or 3), and
			// gotoCommentPage uses the same value to choose where a tap goes. Any other category
			// keeps the inflated header, and the row tap starts nothing.
			final CommentReplyMessageInfo commentReplyMessageInfo=CommentReplyMessageInfoDao.getInstance().findRecord(info.getId());
			view=LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_msg_item_layout, null);
			commentHolder.iv_head=(ImageView)view.findViewById(R.id.iv_user_head);
			commentHolder.tv_comment=(TextView)view.findViewById(R.id.tv_comments_type);
			commentHolder.tv_time=(TextView)view.findViewById(R.id.tv_time);
			commentHolder.tv_nickName=(TextView)view.findViewById(R.id.tv_user_name);
			commentHolder.tv_content=(TextView)view.findViewById(R.id.tv_content);
			imageLoader.displayImage(commentReplyMessageInfo.getReviewerAvatar(),commentHolder.iv_head, options, listener);
			if(commentReplyMessageInfo.getCategory()==1){
				commentHolder.tv_comment.setText("评论了你的心情:");
			}
			if(commentReplyMessageInfo.getCategory()==2){
				commentHolder.tv_comment.setText("评论了你的相片:");
			}
			if(commentReplyMessageInfo.getCategory()==3){
				commentHolder.tv_comment.setText("评论了你的看法:");
			}
			commentHolder.tv_time.setText(UtilComm.commentTimeFormat(commentReplyMessageInfo.getCreateAt()));
			commentHolder.tv_nickName.setText(commentReplyMessageInfo.getReviewerNickName());
			// The body goes through TextAutoLink.addEmotionsSpan rather than setText, so the view
			// shows whatever spans that helper builds from the comment text.
			TextAutoLink.addEmotionsSpan(mContext, commentReplyMessageInfo.getContent(), commentHolder.tv_content, 0, 1000);
			commentHolder.iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 gotoUserHoWorld(commentReplyMessageInfo.getReviewer(), commentReplyMessageInfo.getReviewerNickName(),commentReplyMessageInfo.getReviewerAvatar());
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoCommentPage(commentReplyMessageInfo.getCategory(),commentReplyMessageInfo.getEventId());
				}
			});
			break;
		case 14:// 评论回复：
			CommentHolder replyHolder=new CommentHolder();
			// Type 14 rows reuse the comment-reply DAO and layout with a fixed header. A tap still
			// routes through gotoCommentPage on the stored category.
			final CommentReplyMessageInfo replyMessageInfo=CommentReplyMessageInfoDao.getInstance().findRecord(info.getId());
			view=LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_msg_item_layout, null);
			replyHolder.iv_head=(ImageView)view.findViewById(R.id.iv_user_head);
			replyHolder.tv_comment=(TextView)view.findViewById(R.id.tv_comments_type);
			replyHolder.tv_time=(TextView)view.findViewById(R.id.tv_time);
			replyHolder.tv_nickName=(TextView)view.findViewById(R.id.tv_user_name);
			replyHolder.tv_content=(TextView)view.findViewById(R.id.tv_content);
			imageLoader.displayImage(replyMessageInfo.getReviewerAvatar(),replyHolder.iv_head, options, listener);
			replyHolder.tv_comment.setText("回复了您的评论:");
			replyHolder.tv_time.setText(UtilComm.commentTimeFormat(replyMessageInfo.getCreateAt()));
			replyHolder.tv_nickName.setText(replyMessageInfo.getReviewerNickName());
			TextAutoLink.addEmotionsSpan(mContext, replyMessageInfo.getContent(), replyHolder.tv_content, 0, 1000);
			replyHolder.iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 gotoUserHoWorld(replyMessageInfo.getReviewer(), replyMessageInfo.getReviewerNickName(),replyMessageInfo.getReviewerAvatar());
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoCommentPage(replyMessageInfo.getCategory(),replyMessageInfo.getEventId());
				}
			});
			break;
		case 6:// 系统消息回执
			// Type 6 rows use the audit layout with the built-in icon and the link area hidden. No
			// tap handler is set, so only the long-click delete applies.
			final ReportFeedbackMessageInfo reportFeedbackMessageInfo=ReportFeedBackInfoDao.getInstance().findRecord(info.getId());
			holder=new SystetmHolder();
			view=LayoutInflater.from(mContext).inflate(R.layout.adapter_audit_msg_item_layout, null);
			holder.iv_user_head=(ImageView)view.findViewById(R.id.iv_user_head);
			holder.tv_name=(TextView)view.findViewById(R.id.tv_user_name);
			holder.rl_url=(RelativeLayout)view.findViewById(R.id.rl_link_webpage);
			holder.tv_url_name=(TextView)view.findViewById(R.id.tv_link_name);
			holder.tv_content=(TextView)view.findViewById(R.id.tv_content);
			holder.tv_time=(TextView)view.findViewById(R.id.tv_time);
			holder.iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
			holder.iv_user_head.setImageBitmap(bitmapIcon);
			holder.tv_content.setText(reportFeedbackMessageInfo.getContent());
			holder.rl_url.setVisibility(View.GONE);
			holder.tv_content.setText(reportFeedbackMessageInfo.getContent());
			holder.tv_time.setText(UtilComm.commentTimeFormat(reportFeedbackMessageInfo.getCreateAt()));
			break;
		case 24:// 心情申请：
			// Type 24 follows the type 22 pattern for mood-access notices. Category 1 shows the
			// applicant's name and avatar; categories 2 and 3 show the getMaster fields instead.
			final ApplyForMoodInfo privacyMessageInfo=ApplyForMoodInfoDao.getInstance().findRecord(info.getId());
			FriendHolder privacyHolder=new FriendHolder();
			view=LayoutInflater.from(mContext).inflate(R.layout.adapter_mood_apply_msg_item_layout, null);
			privacyHolder.iv_head=(ImageView)view.findViewById(R.id.iv_user_head);
			privacyHolder.tv_nickName=(TextView)view.findViewById(R.id.tv_user_name);
			privacyHolder.tv_content=(TextView)view.findViewById(R.id.tv_content);
			privacyHolder.tv_time=(TextView)view.findViewById(R.id.tv_time);
			privacyHolder.tv_state=(TextView)view.findViewById(R.id.tv_state);
			privacyHolder.tv_mood_content=(TextView)view.findViewById(R.id.tv_mood_content);
			if(privacyMessageInfo.getCategory()==1){
				privacyHolder.tv_content.setText("想查看您的加密心事:");
				// The stored mood text may contain "&nbsp;" entities. Each one is shown as a plain
				// space.
				privacyHolder.tv_mood_content.setText(privacyMessageInfo.getMoodContent().replace("&nbsp;"," "));
				imageLoader.displayImage(privacyMessageInfo.getApplicantAvatar(),privacyHolder.iv_head, options, listener);
				privacyHolder.tv_time.setText(UtilComm.commentTimeFormat(privacyMessageInfo.getCreateAt()));
				privacyHolder.tv_nickName.setText(privacyMessageInfo.getApplicantNickName());
				privacyHolder.iv_head.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		gotoUserHoWorld(privacyMessageInfo.getApplicant(), privacyMessageInfo.getApplicantNickName(), privacyMessageInfo.getApplicantAvatar());
		        	}
		        });
				// The same decision lookup as type 22. A result of 0 lets a tap open
				// ApplyForMoodDetailActivity. A nonzero result shows the state label, and a tap
				// opens the applicant's timeline instead.
				int result=MessageCenterInfoDao.getInstance().recordIsDetail(privacyMessageInfo.getNotifyId(),CurrentUserInfo.getInstance().getUserInfo().getUserId());
				if(result!=0){
					privacyHolder.tv_state.setVisibility(View.VISIBLE);
					if(result==1){
						privacyHolder.tv_state.setText("已同意");
					}else{
						privacyHolder.tv_state.setText("已拒绝");
					}
					view.setOnClickListener(new View.OnClickListener() {
			        	@Override
			        	public void onClick(View v) {
			        		gotoUserHoWorld(privacyMessageInfo.getApplicant(), privacyMessageInfo.getApplicantNickName(), privacyMessageInfo.getApplicantAvatar());
			        	}
			        });
				}else{
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(mContext, ApplyForMoodDetailActivity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("privacyMessageInfo", privacyMessageInfo);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					});
				}
			}else if(privacyMessageInfo.getCategory()==2){
				privacyHolder.tv_content.setText("同意您查看加密心事，点击立即查看:");
				privacyHolder.tv_mood_content.setText(privacyMessageInfo.getMoodContent().replace("&nbsp;"," "));
				imageLoader.displayImage(privacyMessageInfo.getMasterAvatar(),privacyHolder.iv_head, options, listener);
				privacyHolder.tv_time.setText(UtilComm.commentTimeFormat(privacyMessageInfo.getCreateAt()));
				privacyHolder.tv_nickName.setText(privacyMessageInfo.getMasterNickName());
				// Category 2 sets only a whole-row tap to the timeline and adds no separate avatar
				// listener.
				view.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        public void onClick(View v) {
		        		gotoUserHoWorld(privacyMessageInfo.getMaster(), privacyMessageInfo.getMasterNickName(), privacyMessageInfo.getMasterAvatar());
		        	}
		        });
			}else if(privacyMessageInfo.getCategory()==3){
				privacyHolder.tv_content.setText("拒绝您查看加密心事");
				privacyHolder.tv_mood_content.setText("点击再次申请");
				imageLoader.displayImage(privacyMessageInfo.getMasterAvatar(),privacyHolder.iv_head, options, listener);
				privacyHolder.tv_time.setText(UtilComm.commentTimeFormat(privacyMessageInfo.getCreateAt()));
				privacyHolder.tv_nickName.setText(privacyMessageInfo.getMasterNickName());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						// The same once-per-entry guard as the type 22 retry, but the new request
						// asks for access to this mood id.
						if(info.getIsDeal()==0){
							info.setIsDeal(1);
		 					mList.set(position, info);
		 					MessageCenterInfoDao.getInstance().UpdataToDeal(1,CurrentUserInfo.getInstance().getUserInfo().getUserId(), info.getId());
		 					RequestBeanMood.doGetMoodApply(privacyMessageInfo.getMoodId(), true, null);
		 					UtilComm.showToast(mContext, "请求已经提交", false);
						}else{
							UtilComm.showToast(mContext, "请求已经提交", false);
						}
					}
		        });
				// Unlike category 2, category 3 gives the avatar its own listener, because the row
				// tap is taken by the retry.
				privacyHolder.iv_head.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		gotoUserHoWorld(privacyMessageInfo.getMaster(), privacyMessageInfo.getMasterNickName(), privacyMessageInfo.getMasterAvatar());
		        	}
		        });
			}
			break;
		case 26:// 回应：
			CommentHolder responseHolder=new CommentHolder();
			// For type 26, eventType 1, 2 or 3 decides whether the text body or the small photo is
			// shown, and what header appears. Any other eventType leaves both as inflated and sets
			// no header.
			final ResponseMessageInfo responseMessageInfo=ResponseMessageInfoDao.getInstance().findRecord(info.getId());
			view=LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_msg_item_layout, null);
			responseHolder.iv_head=(ImageView)view.findViewById(R.id.iv_user_head);
			responseHolder.tv_comment=(TextView)view.findViewById(R.id.tv_comments_type);
			responseHolder.tv_time=(TextView)view.findViewById(R.id.tv_time);
			responseHolder.tv_nickName=(TextView)view.findViewById(R.id.tv_user_name);
			responseHolder.tv_content=(TextView)view.findViewById(R.id.tv_content);
			responseHolder.iv_photo=(ImageView)view.findViewById(R.id.iv_photo);
			imageLoader.displayImage(responseMessageInfo.getAvatar(),responseHolder.iv_head, options, listener);
			if(responseMessageInfo.getEventType()==1){
				responseHolder.tv_content.setVisibility(View.VISIBLE);
			    responseHolder.iv_photo.setVisibility(View.GONE);
			    // The header is built by UtilComm from the mood type, with a colon appended.
			    responseHolder.tv_comment.setText(UtilComm.getMoodCategoryState(responseMessageInfo.getMoodType())+":");
				// An empty or null mood text falls back to UtilComm's default description for that
				// mood type.
				if(TextUtils.isEmpty(responseMessageInfo.getMoodContent())){
					responseHolder.tv_content.setText(UtilComm.getDefaultDescribeForComment(responseMessageInfo.getMoodType()));
				}else{
				    responseHolder.tv_content.setText(responseMessageInfo.getMoodContent());
				}
			}else if(responseMessageInfo.getEventType()==2){
				responseHolder.tv_content.setVisibility(View.VISIBLE);
			    responseHolder.iv_photo.setVisibility(View.GONE);
			    responseHolder.tv_comment.setText("支持了你的看法:");
				responseHolder.tv_content.setText(responseMessageInfo.getOpinionContent());
			    }else if(responseMessageInfo.getEventType()==3){
			    	responseHolder.tv_content.setVisibility(View.GONE);
			        responseHolder.iv_photo.setVisibility(View.VISIBLE);
			        responseHolder.tv_comment.setText("赞了你的相片:");
			        imageLoader.displayImage(responseMessageInfo.getPhotoSmall(),responseHolder.iv_photo, options, listener);
			    }
			responseHolder.tv_time.setText(UtilComm.commentTimeFormat(responseMessageInfo.getCreateAt()));
			responseHolder.tv_nickName.setText(responseMessageInfo.getNickName());
			responseHolder.iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoUserHoWorld(responseMessageInfo.getUserId(), responseMessageInfo.getNickName(),responseMessageInfo.getAvatar());
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// eventType maps to gotoCommentPage categories out of order: 1 to 1, 2 to 3, 3
					// to 2. For example, eventType 3 with event id 42 opens
					// PhotoCommentListActivity with photoID 42.
					if(responseMessageInfo.getEventType()==1){
						gotoCommentPage(1,responseMessageInfo.getEventId());
					}else if(responseMessageInfo.getEventType()==2){
						gotoCommentPage(3,responseMessageInfo.getEventId());
		    		}else if(responseMessageInfo.getEventType()==3){
		    			gotoCommentPage(2,responseMessageInfo.getEventId());
					}
				}
			});
			break;
		case 3:// 系统消息
			 // Type 3 rows show a system notice. The link area appears only when the stored link
			 // is non-empty, and then both the row and the link name can open it.
			 final NewSystemMessageInfo messageInfo=SystemMessageInfoDao.getInstance().findRecord(info.getId());
			 holder=new SystetmHolder();
			 view=LayoutInflater.from(mContext).inflate(R.layout.adapter_audit_msg_item_layout, null);
			 holder.tv_name=(TextView)view.findViewById(R.id.tv_user_name);
			 holder.rl_url=(RelativeLayout)view.findViewById(R.id.rl_link_webpage);
			 holder.tv_url_name=(TextView)view.findViewById(R.id.tv_link_name);
			 holder.tv_content=(TextView)view.findViewById(R.id.tv_content);
			 holder.tv_time=(TextView)view.findViewById(R.id.tv_time);
			 holder.iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
			 holder.iv_user_head.setImageBitmap(bitmapIcon);
			 holder.tv_content.setText(messageInfo.getContent());
			 holder.tv_name.setText("哈米小秘书");
			 holder.tv_time.setText(UtilComm.commentTimeFormat(messageInfo.getCreateAt()));
			 if(!TextUtils.isEmpty(messageInfo.getLink())){
				 holder.rl_url.setVisibility(View.VISIBLE);
				 holder.tv_url_name.setText(messageInfo.getLinkName());
				 view.setOnClickListener(new View.OnClickListener() {
					   @Override
					public void onClick(View v) {
						  // The link is checked again at tap time and must pass
						  // UtilComm.isHtmlLink, otherwise the tap does nothing. It opens through
						  // ACTION_VIEW, so startActivity throws ActivityNotFoundException if no
						  // installed app handles the URI.
						  if(!TextUtils.isEmpty(messageInfo.getLink()) && UtilComm.isHtmlLink(messageInfo.getLink())){
					           Intent intent = new Intent();        
					           intent.setAction("android.intent.action.VIEW");    
					           Uri content_url = Uri.parse(messageInfo.getLink());   
					           intent.setData(content_url);  
					           mContext.startActivity(intent);
						  }
					 }
				  });
				 // Applies the same check and launch as the row tap, attached to the link name
				 // itself.
				 holder.tv_url_name.setOnClickListener(new View.OnClickListener() {
			 @Override
			 	public void onClick(View v) {
						if(!TextUtils.isEmpty(messageInfo.getLink()) && UtilComm.isHtmlLink(messageInfo.getLink())){
					        Intent intent = new Intent();        
					        intent.setAction("android.intent.action.VIEW");    
					        Uri content_url = Uri.parse(messageInfo.getLink());   
					        intent.setData(content_url);  
					        mContext.startActivity(intent);
						}
					}
				});
			 }else{
				 holder.rl_url.setVisibility(View.GONE);
			 }
			 break;
		}	
		// info is never null at this point, because getType() was already called on it. Every
		// produced row gets long-click delete. Returning true consumes the long click.
		if(view!=null && info!=null){
		     // The listener captures this row's entry, so the dialog deletes the record that was
		     // shown, not whatever later sits at this position.
		     view.setOnLongClickListener(new View.OnLongClickListener() {  
	             @Override  
	             public boolean onLongClick(View v) {
	            	 deleteRecord(info); 
			         return true;
			      }  
	          }); 
		}
		return view;
	}
	
	/**
	 * 跳转到评论页面
	 */
	public void gotoCommentPage(int category,long eventID){
		// Opens the comment list for one event, always with mark 0. Category 1 passes eventID as
		// moodID, 2 as photoID and 3 as topicViewID, each to its own activity. Any other category
		// starts nothing.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(category==1){
			bundle.putInt("mark", 0);
			bundle.putLong("moodID",eventID);
			intent.putExtras(bundle);
			intent.setClass(mContext, MoodCommentListActivity.class);
			mContext.startActivity(intent);
		}else if(category==2){
			bundle.putInt("mark", 0);
			bundle.putLong("photoID",eventID);
			intent.putExtras(bundle);
			intent.setClass(mContext, PhotoCommentListActivity.class);
			mContext.startActivity(intent);
		}else if(category==3){
			bundle.putInt("mark", 0);
			bundle.putLong("topicViewID",eventID);
			intent.putExtras(bundle);
			intent.setClass(mContext, TopicViewCommentListActivity.class);
			mContext.startActivity(intent);
		}
	}	
	
	/**
	 * 跳转到时间轴的个人时间轴
	 */
	public void gotoUserHoWorld(int userId,String nickName,String headportrait){
		// Opens TimeLineOfOthersActivity with the id, nickname and avatar URL given. Gender is
		// always sent as 0, so that activity never gets a real gender from here.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("UserId",userId);
		bundle.putString("NickName", nickName);
		bundle.putString("HeadPortraitUrl", headportrait);	
		bundle.putInt("Gender",0);
		intent.putExtras(bundle);
		intent.setClass(mContext, TimeLineOfOthersActivity.class);
		mContext.startActivity(intent);
	}
	
	/***
	 * 删除消息中心记录
	 */
   public void deleteRecord(final MessageCenterInfo info){
		//创建自定义对话框
	    final CustomDialog dialog=new CustomDialog(mContext);
 		//转化View
 		View view=View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
 		// Nothing is removed until the confirm button is tapped; cancel only closes the dialog.
 		TextView tv_description=(TextView)view.findViewById(R.id.dialog_mood_user_layout_tv_description);
 		tv_description.setText("确定删除这条消息?");
 		//取消按钮
 		Button b_cancel=(Button)view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
 	    // The cancel button is made visible here instead of relying on the layout's default
 	    // visibility.
 	    b_cancel.setVisibility(View.VISIBLE);
        b_cancel.setText("取消");
        b_cancel.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				dialog.cancel();
 			}
 	     });
 		//确定按钮
 		Button b_space=(Button)view.findViewById(R.id.dialog_mood_user_layout_b_space);
 		b_space.setText("确定");
 	    b_space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	 	        // Closes the dialog first, then deletes the list record by id together with the
	 	        // entry's user id, which is passed as a string.
	 	        dialog.cancel(); 
				MessageCenterInfoDao.getInstance().deleteRecord(info.getId(), info.getUserId()+"");
				// Then deletes the detail record with the same id from the table for its type.
				// Types 13 and 14 share the comment-reply table. Type 26, like any other unmatched
				// type, deletes no detail record here.
				switch (info.getType()) {
				case 3:
					SystemMessageInfoDao.getInstance().deleteMessageInfoById(info.getId());
					break;
				case 5:
					TopicAuditInfoDao.getInstance().deleteRecord(info.getId());
					break;
				case 6:
					ReportFeedBackInfoDao.getInstance().deleteRecord(info.getId());
					break;
				case 10:
					NewTopicInfoDao.getInstance().deleteRecord(info.getId());
					break;
				case 11:
					TopicViewInfoDao.getInstance().deleteRecord(info.getId());
					break;
				case 22:
					FriendInfoDao.getInstance().deleteOneMessageInfo(info.getId());
					break;
				case 24:
					ApplyForMoodInfoDao.getInstance().deleteRecord(info.getId());
					break;
				case 13:
					CommentReplyMessageInfoDao.getInstance().deleteRecord(info.getId());
					break;
				case 14:
					CommentReplyMessageInfoDao.getInstance().deleteRecord(info.getId());
					break;
				}
				// This adapter neither removes the entry from mList nor calls
				// notifyDataSetChanged, so the list updates only if a receiver of this broadcast
				// reloads it.
				Intent intent=new Intent();
				intent.setAction("com.ho.in.mi.topic.refresh.message.center");
				mContext.sendBroadcast(intent);
			    // The server delete comes last and uses the same message id.
			    RequestBeanUser.deleteMessage(info.getId(), true, null);
	 	    }
	     });
	    dialog.setView(view);
	    dialog.show();
   }
   
	/**
	 * View references for the comment-style layouts. tv_prompt is filled only in type 5 rows, and
	 * iv_photo only in type 26 rows.
	 */
	public class CommentHolder {
		ImageView iv_head;
		TextView tv_comment, tv_time, tv_nickName, tv_content,
		tv_prompt;
		ImageView iv_photo;
	}

	/**
	 * View references for type 3 and type 6 rows, which are built on the audit layout.
	 */
	public class SystetmHolder {
		TextView tv_name, tv_content, tv_url_name, tv_time;
		ImageView iv_user_head;
		RelativeLayout rl_url;
	}
	/**
	 * View references for type 22 and type 24 rows. tv_mood_content is used only by type 24.
	 */
	public class FriendHolder {
		TextView tv_content, tv_time;
		ImageView iv_head;
		TextView tv_nickName;
		TextView tv_state;
		TextView tv_mood_content;
	}
	
	/**
	 * 图片加载渐现效果
	 * 
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so each URL fades in at most once for the life of the process,
		 * across all adapters that use this listener. No code in this class removes entries.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips the fade. The cast relies on displayImage being given only image
			// views in this adapter.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains scans the linked list, so each check takes longer as more distinct URLs
				// are recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms, then records the URL, so later loads of it, such as
					// from the memory cache when the row is rebuilt, appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
