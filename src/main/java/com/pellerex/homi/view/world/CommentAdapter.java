/*
 * Backs a list of comments on a mood, topic or album entry, where the number passed in as
 * commentType (1, 2 or 3) picks the delete URL and the report module. getView fills one recycled
 * row per CommentInfo and chooses the text layout by three things: whether the comment was deleted
 * or blocked, whether the logged-in user wrote it, and whether it is a reply. Tapping a row asks
 * the owning screen, through the supplied Handler, to start a reply. A long press opens a bottom
 * dialog whose delete item runs deleteComment and reports back through the same Handler. Its
 * report item opens the report dialog unless an earlier report is already on record.
 */
package com.pellerex.homi.view.world;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.TextAutoLink;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.mood.CommentInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.dialog.DialogItem;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Rows are read straight from the caller's list, so the caller must call notifyDataSetChanged
 * after it changes that list, for example after handling a DELETE_COMMENT message.
 */
public class CommentAdapter extends BaseAdapter
{
	/**
	 * Sent as Message.what after a delete succeeds, with the deleted comment's id in obj;
	 * tap-to-reply messages use what 0 instead.
	 */
	private static final int DELETE_COMMENT = 1;
	private Context mContext;
	private CustomProgressdialog pd;
	private List<CommentInfo> mList;
	private Handler mHandler;
	/**
	 * Set to false before each tap or long-press check and back to true once the dialog is built,
	 * so both checks always pass.
	 */
	private boolean isPressed = true;
	DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Holds the row being bound in the current getView call; the click listeners read
	 * mList.get(position) instead, because this field moves on to other rows.
	 */
	private CommentInfo moodCommentInfo;
	private int type;
	private int userId;
	/**
	 * Taken once in the constructor, so the "me" checks in getView keep the user who was logged in
	 * when the adapter was built.
	 */
	private int loginUserId;
	AnimateFirstDisplayListener listener;
	/**
	 * Stays -1 until the first delete; the progress dialog's dismiss listener cancels whatever id
	 * it holds at that moment.
	 */
	private int nRequestId = -1; // 删除评论请求ID
	/**
	 * Paths for types 1, 2 and 3 in turn; deleteComment picks one of them from type.
	 */
	private static final String MOOD_DELETE_URL = "/mood/review/delete.json";// 删除心情评论
	private static final String TOPIC_DELETE_URL = "/topic/opinion/review/delete.json";// 删除话题界面评论
	private static final String PHOTO_DELETE_URL = "/album/photo/review/delete.json";// 删除相册评论
	
	/**
	 * commentType:
	 * 1：心情界面评论
	 * 2：话题界面评论
	 * 3：相册界面评论
	 * userId:内容所属用户ID，与登录用户相同时可删除他人的评论，否则只能举报
	 * @param context    
	 * @param list
	 * @param handler
	 * @param commentType
	 * @param userId
	 */
	public CommentAdapter(Context context, List<CommentInfo> list, Handler handler,int commentType,int userId)
	{
		this.mContext = context;
		this.mList = list;
		this.mHandler = handler;
		this.type=commentType;
		// The same placeholder covers loading, a missing URI and failure; RGB_565 uses half the
		// memory of ARGB_8888 per avatar pixel.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_default_bg)
				.showImageForEmptyUri(R.drawable.image_loading_default_bg).showImageOnFail(R.drawable.image_loading_default_bg).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		listener = new AnimateFirstDisplayListener();
		imageLoader = ImageLoader.getInstance();
		loginUserId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
		this.userId=userId;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable once items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Holder holder;
		View view = convertView;
		// A fresh row is inflated and its views looked up once; recycled rows reuse the Holder
		// stored in the tag.
		if (convertView == null)
		{
			holder = new Holder();
			view = LayoutInflater.from(mContext).inflate(R.layout.mood_adapter_item_layout, null);
			holder.iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
			holder.rl_comment_item = (RelativeLayout) view.findViewById(R.id.rl_comment_item);
			holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			holder.tv_comment_time = (TextView) view.findViewById(R.id.tv_floor);
			holder.mood_comment_bg = (RelativeLayout) view.findViewById(R.id.mood_comment_bg);
			holder.tv_comment_content = (TextView) view.findViewById(R.id.tv_user_content);
			holder.tv_user_replay_name = (TextView) view.findViewById(R.id.tv_user_replay_name);
			// Keeps the layout's own reply color, so reSet can undo the gray 0xff999999 that a
			// deleted or blocked row applies.
			holder.replayColors = holder.tv_user_replay_name.getTextColors();
			view.setTag(holder);
		}else{
			holder= (Holder) view.getTag();
			// A recycled view still has the previous row's texts and listeners, and the deleted
			// and blocked branches set no listeners, so these must be cleared first.
			reSet(holder);
		}			
		moodCommentInfo = mList.get(position);
		// A deleted row only shows the notice and the avatar; it gets no tap or long-press
		// handlers.
		if (moodCommentInfo.getDeleted() == 1)
		{
			holder.tv_user_replay_name.setTextColor(0xff999999);
			holder.tv_user_replay_name.setText("此条内容已被删除，有疑问请联系客服。");
			holder.tv_user_replay_name.setVisibility(View.VISIBLE);
			holder.tv_user_name.setVisibility(View.GONE);
			holder.tv_comment_time.setVisibility(View.GONE);
		}else{
			holder.tv_comment_time.setText(UtilComm.commentTimeFormat(moodCommentInfo.getCreateAt()));
			if (moodCommentInfo.getBlock() == 0)
			{
				holder.tv_user_name.setVisibility(View.VISIBLE);
				holder.tv_comment_time.setVisibility(View.VISIBLE);
				// The reviewer's name is shown as "我" for the user's own comments; a non-zero
				// referId marks a reply, shown as "回复<nickname>: <content>" in the reply view
				// instead of the plain content view.
				if (mList.get(position).getReviewer() == loginUserId)
				{ // 判断评论是否是我发出的
					if (mList.get(position).getReferId() != 0)
					{// 表示我回复其他人的信息的样式
						holder.tv_user_replay_name.setVisibility(View.VISIBLE);
						holder.tv_comment_content.setVisibility(View.GONE);
						// 评论人名字
						TextAutoLink.addEmotionsSpan(mContext, "我", holder.tv_user_name, 0, 1);
						// The offsets 2 and nickname length + 2 bracket the nickname inside the
						// built string: for a 3-character nickname they are 2 and 5, just after
						// the two-character "回复".
						TextAutoLink.addEmotionsSpan(mContext, "回复" + moodCommentInfo.getReceiverNickName() + ": " + moodCommentInfo.getContent(), holder.tv_user_replay_name, 2, moodCommentInfo.getReceiverNickName().length() + 2);
					}
					else
					{
						holder.tv_user_replay_name.setVisibility(View.GONE);
						holder.tv_comment_content.setVisibility(View.VISIBLE);
						TextAutoLink.addEmotionsSpan(mContext, "我", holder.tv_user_name, 0, 1);
						TextAutoLink.addEmotionsSpan(mContext, moodCommentInfo.getContent(), holder.tv_comment_content, 0, 1000);
					}

				}
				else
				{ // 下面是他人的评论
					/*对于那些不是我评论或评论回复别人信息，则遵循以下显示方式*/
					if (mList.get(position).getReferId() != 0)
					{// 他人回复的评论
						if (loginUserId == mList.get(position).getReceiver())
						{ // 我是被回复人
							holder.tv_comment_content.setVisibility(View.GONE);
							holder.tv_user_replay_name.setVisibility(View.VISIBLE);
							// Offsets 2 and 3 bracket the single character "我" in "回复我: ".
							TextAutoLink.addEmotionsSpan(mContext, "回复我: " + moodCommentInfo.getContent(), holder.tv_user_replay_name, 2, 3);
							TextAutoLink.addEmotionsSpan(mContext, moodCommentInfo.getReviewerNickName(), holder.tv_user_name, 0, moodCommentInfo.getReviewerNickName().length());
						}
						else
						{ // 我不是被回复人
							holder.tv_comment_content.setVisibility(View.GONE);
							holder.tv_user_replay_name.setVisibility(View.VISIBLE);
							TextAutoLink.addEmotionsSpan(mContext, "回复" + moodCommentInfo.getReceiverNickName() +": " + moodCommentInfo.getContent(), holder.tv_user_replay_name, 2, moodCommentInfo.getReceiverNickName().length()+2);
							TextAutoLink.addEmotionsSpan(mContext, moodCommentInfo.getReviewerNickName(), holder.tv_user_name, 0, moodCommentInfo.getReviewerNickName().length());
						}
					}
					else{ // 他人的普通评论
						holder.tv_user_replay_name.setVisibility(View.GONE);
						holder.tv_comment_content.setVisibility(View.VISIBLE);
						TextAutoLink.addEmotionsSpan(mContext, moodCommentInfo.getReviewerNickName(), holder.tv_user_name, 0, moodCommentInfo.getReviewerNickName().length());
						// Plain content uses the offsets 0 to 1000, far past the length of most
						// comments.
						TextAutoLink.addEmotionsSpan(mContext, moodCommentInfo.getContent(), holder.tv_comment_content, 0, 1000);
					}
				}

				// A tap posts what 0 with the comment's own id as referId, so the screen can open
				// a reply addressed to this comment's writer.
				holder.rl_comment_item.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						long eventId = mList.get(position).getEventId();
						int referId = mList.get(position).getId();
						String name= mList.get(position).getReviewerNickName();
						int receivedId = mList.get(position).getReceiver();
						int mUserId = mList.get(position).getReviewer();
						isPressed = false;
						if (!isPressed)
						{
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putBoolean("isReply", true);
							bundle.putInt("type", type);
							bundle.putInt("referId", referId);
							bundle.putLong("eventId", eventId);
							bundle.putString("receivedName", name);  //该评论人的用户名  
							// Carries the reviewer's id, not the receiver read two lines up,
							// because a reply goes to whoever wrote the tapped comment.
							bundle.putInt("receivedId", mUserId);// 该评论人的用户id  
							msg.setData(bundle);
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					}
				});
				holder.rl_comment_item.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						long eventId = mList.get(position).getEventId();
						int referId = mList.get(position).getId();
						String name= mList.get(position).getReviewerNickName();
						int receivedId = mList.get(position).getReceiver();
						int mUserId = mList.get(position).getReviewer();
						isPressed = false;
						// 单击回复   长按操作  
						if (!isPressed)
						{
							// Exactly one of the three checks holds: 0 for the user's own comment
							// (delete only), 1 when the user owns the content (report and delete),
							// 2 otherwise (report only).
							if ((mList.get(position).getReviewer()) == loginUserId)
							{ // 点击的正好是自己  0 表示点击自己的评论
								CommentLongClickOperating(0, eventId, referId,name, receivedId,mUserId);
							}
							/*点击其他人的评论时弹出举报或删除*/
							if ((mList.get(position).getReviewer()) != loginUserId && userId==loginUserId)
							{ // 点击的是别人的评论 1 表示点击别人的评论，可以举报和删除
								CommentLongClickOperating(1, eventId, referId,name, receivedId,mUserId);
							}
							if ((loginUserId) != (mList.get(position).getReviewer()) && userId!=loginUserId)
							{ // 点击的是别人的评论 2 表示点击别人的评论，只可以举报
								CommentLongClickOperating(2, eventId,referId,name, receivedId,mUserId);
							}
							// Returning true consumes the long press, so lifting the finger does
							// not also fire the click listener above.
							return true;
						}
						return true;
					}
				}
				);
			}// end if (block==0)
			else{
				// A blocked row is shown like a deleted one but with its own notice text; it also
				// gets no handlers.
				holder.tv_user_replay_name.setVisibility(View.VISIBLE);
				holder.tv_user_replay_name.setTextColor(0xff999999);
				holder.tv_user_replay_name.setText("此条内容已被屏蔽，有疑问请联系客服。");
				holder.tv_user_name.setVisibility(View.GONE);
				holder.tv_comment_time.setVisibility(View.GONE);
			}

		}
		// 加载头像
		imageLoader.displayImage(moodCommentInfo.getReviewerAvatar(), holder.iv_user_head, options, listener);
		holder.iv_user_head.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int userId = mList.get(position).getReviewer();
				// Tapping one's own avatar does nothing; any other reviewer's avatar opens that
				// user's timeline, with Gender always sent as 0.
				if (userId != loginUserId) { //判断跳转页面  
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("UserId", mList.get(position).getReviewer());
					bundle.putString("NickName", mList.get(position).getReviewerNickName());
					bundle.putString("HeadPortraitUrl", mList.get(position).getReviewerAvatar());
					bundle.putInt("Gender", 0);
					intent.putExtras(bundle);
					intent.setClass(mContext, TimeLineOfOthersActivity.class);
					mContext.startActivity(intent);
				}
			}				
		});
		return view;
	}

	/**
	 * Clears every field getView may set, and restores both name colors, so no text or color from
	 * an earlier row carries over; visibility is not reset here, as each branch of getView sets
	 * it.
	 */
	public void reSet(Holder holder)
	{
		holder.iv_user_head.setImageBitmap(null);
		holder.tv_user_name.setText("");
		holder.tv_user_name.setTextColor(mContext.getResources().getColor(R.color.comment_received_name));
		holder.tv_comment_time.setText("");
		holder.rl_comment_item.setOnClickListener(null);
		holder.rl_comment_item.setOnLongClickListener(null);
		holder.tv_comment_content.setText("");
		holder.tv_user_replay_name.setText("");
		holder.tv_user_replay_name.setTextColor(holder.replayColors);
	}

	/**
	 * 删除评论请求接口
	 * 
	 * @param eventId
	 * @param referId
	 * @param receivedId
	 */
	public void deleteComment(final long eventId, final int referId, final int receivedId)
	{
		// Dismissing the dialog, by the user or by either callback, cancels the request with the
		// id held in nRequestId.
		pd = new CustomProgressdialog(mContext, "正在删除评论...", true, true, true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		// Only types 1 to 3 map to a path; any other type leaves url null.
		String url = null;
		if (type == 1) {
			url = MOOD_DELETE_URL;
		} else if (type == 2) {
			url = TOPIC_DELETE_URL;
		} else if (type == 3) {
			url = PHOTO_DELETE_URL;
		}
		// The returned task id is stored so that the dismiss listener above can cancel this
		// request.
		nRequestId = RequestBeanMood.doPostDeltetMoodComment(eventId, referId, url, true, new ResponseCallBack() {
			@Override
			public void onCanceled(int nTaskId) { }
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra)
			{
				pd.dismiss();
				Message msg = new Message();
				// The caller finds the comment to remove by this id.
				msg.obj = referId;
				msg.what = DELETE_COMMENT;
				mHandler.sendMessage(msg);
				// Only mood comments send the timeline broadcast, with IsAdd false so that
				// listeners lower the comment count for the event.
				if (type==1) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putLong("EventID", eventId);
					bundle.putBoolean("IsComments", true);
					bundle.putBoolean("IsAdd", false);   //false为减       true为增
					bundle.putInt("UserID", receivedId); //被操作用户ID
					bundle.putInt("operateUserID", CurrentUserInfo.getInstance().getUserInfo().getUserId());
					intent.putExtras(bundle);
					intent.setAction("com.ho.in.mi.request.timeline");
					mContext.sendBroadcast(intent);
				}

			}

			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra)
			{
				// On failure only the progress dialog is closed; the list is not changed and no
				// message is sent.
				pd.dismiss();
			}
		});
	}

	/***********************
	 *  1.在此提示是举报还是删除
	 *  2.实现长按跳转时执行
	 ********************** 
	 */
	private void CommentLongClickOperating(int MessageType,final long eventId, final int referId,final String name, final int receivedId,final int mUserId)
	{					
		// Items are added in display order, and a cancel item always comes last, whatever the
		// message type.
		ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();

		if (MessageType == 0)  mItems.add(new DialogItem(R.string.delete_review, R.layout.custom_bottom_dialog_normal) {
			@Override
			public void onClick()
			{
				deleteComment(eventId, referId, mUserId);
			}
		});
		else if (MessageType == 1) {
			mItems.add(new DialogItem(R.string.report_review, R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick()
				{
					// Maps comment type 1, 2 and 3 to report module 2, 4 and 6; any other type
					// leaves module 0.
					int moduleId = 0;
					if (type==1) {
						moduleId = 2;
					} else if (type==2) {					   
						moduleId = 4;
					}else if(type==3){
						moduleId = 6;
					}
					// Looks up a saved "yes" record for this comment id, module and user; when one
					// is found, only a toast is shown instead of a second report dialog.
					boolean b = CommonInfoDao.getInstance().find(referId+"", "yes", moduleId+"", CurrentUserInfo.getInstance().getUserInfo().getUserId());
					if (b) {
						UtilComm.showToast(mContext, "您已举报过了，管理员会即时认真审查的，请放心等待",false);
					} else {
						UtilDialog.showReportDialog(mContext,mUserId,moduleId,referId);
					}
				}		
			});
			mItems.add(new DialogItem(R.string.delete_review, R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick()
				{
					deleteComment(eventId, referId, mUserId);
				}
			});
		}							
		else if(MessageType == 2)
		{
			mItems.add(new DialogItem(R.string.report_review, R.layout.custom_bottom_dialog_normal) {
				@Override
				public void onClick()
				{
					int moduleId = 0;
					if (type==1) {
						moduleId = 2;
					} else if (type==2) {					   
						moduleId = 4;
					}else if(type==3){
						moduleId = 6;
					}						
					boolean b = CommonInfoDao.getInstance().find(referId+"", "yes", moduleId+"", CurrentUserInfo.getInstance().getUserInfo().getUserId());
					if (b) {
						UtilComm.showToast(mContext, "您已举报过了，管理员会即时认真审查的，请放心等待",false);
					} else {
						UtilDialog.showReportDialog(mContext,mUserId,moduleId,referId);
					}
				}
			});
		}   														 
		// Built without an onClick override, this item just closes the dialog.
		mItems.add(new DialogItem(R.string.cancel, R.layout.custom_bottom_dialog_cancel));
		UtilDialog.createBottomDialog(mContext, mItems, R.style.CustomDialog);
		isPressed = true;
	}

	/**
	 * Fades an avatar in over 500 ms only the first time its URI finishes loading; later loads of
	 * the same URI show it at once.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		/**
		 * Static and synchronized, so every adapter in the process shares one record of shown
		 * URIs; entries are never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				// A null bitmap is skipped, so a failed load is not recorded and can still fade in
				// on a later success.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Views of one row, looked up once at inflate time and kept in the row's tag.
	 */
	public class Holder
	{
		ImageView iv_user_head;
		TextView tv_user_name, tv_comment_time, tv_comment_content,
		tv_user_replay_name;
		RelativeLayout rl_comment_item, mood_comment_bg;
		ColorStateList replayColors;
	}

}
