/*
 * Binds a list of TimeLineInfo records to timeline rows and reuses row views through a Holder kept
 * in each view's tag. getView checks each row's event type: type 2 is a topic and every other type
 * is a mood. It also checks whether the list owner mMasterId is the signed-in user, and from these
 * two facts picks the texts, icons, visibility and click handlers. Clicks can open the topic or
 * mood-comment screen, send a request to view a private mood through applyforCheck, toggle a local
 * "responded" record with a background request and a broadcast, or broadcast the removal of the
 * owner's own blocked mood. The shared canClick flag and the single shared ScaleAnimation work
 * together: a new toggle is accepted only after the previous animation's end callback clears the
 * flag.
 */
package com.pellerex.homi.view.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ClickInfoDao;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.db.MoodConfigInfoDao;
import com.pellerex.homi.common.db.TopicUserInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.TimeLineInfo;
import com.pellerex.homi.model.mood.WorldMoodInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.TopicInfo;
import com.pellerex.homi.view.custom.JoinUserLayout;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.topic.TopicUserListActivity;
import com.pellerex.homi.view.world.MoodCommentListActivity;

import java.util.List;

/**
 * 时间线适配器
 */
public class TimeLineAdapter extends BaseAdapter{
	private Context mContext;
	private List<TimeLineInfo> mTimeLineInfos;
	/**
	 * Read once in the constructor. Each check that follows compares it with mMasterId or with a
	 * row's author id to decide between the owner's view and a visitor's view.
	 */
	private int currentUserId;
	/**
	 * One animation object serves every row. Its listener is replaced on each toggle click, so
	 * only the most recent click's end callback is ever attached.
	 */
	private ScaleAnimation mAnimation;
	private MoodConfigInfoDao mMoodConfigInfoDao;// 心情分类表
	private ClickInfoDao mClickInfoDao;//点击表
	/**
	 * Gate for the join-icon toggle. It is set false when a toggle starts and set true again only
	 * in onAnimationEnd, so taps made during the animation are ignored.
	 */
	private boolean canClick=true;
	private final int ALLOWS_MOODS_SUCCESS=1;
	private final int ALLOWS_MOODS_FAIL=2;
	/**
	 * Holds the id returned by doGetMoodApply so the progress dialog's cancel listener can cancel
	 * that request. It is -1 until the first application is sent.
	 */
	private int nRequestId = -1;
	// 申请查看
	Handler	handler	= new Handler() {
						@Override
						public void dispatchMessage(Message msg) {
							switch (msg.what) {
							case ALLOWS_MOODS_SUCCESS:
								UtilComm.showToast(mContext, "\u63d0\u4ea4\u6210\u529f\uff0c\u8bf7\u7b49\u5f85\u4e3b\u4eba\u5904\u7406", false);
								break;
							case ALLOWS_MOODS_FAIL:
								UtilComm.showToast(mContext, "\u63d0\u4ea4\u7533\u8bf7\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01", false);
								break;
							}
						}
					};
	/**
	 * Id of the user whose timeline is listed. When it equals currentUserId, rows show their open
	 * level and the join icon opens the comments instead of toggling a response.
	 */
	private int mMasterId;
	public TimeLineAdapter(Context context,List<TimeLineInfo> timeLineInfos,int masterId){
		this.mContext=context;
		// Keeps the caller's list reference, so getCount and the click handlers read whatever the
		// list holds at the moment they run.
		this.mTimeLineInfos=timeLineInfos;
		this.mMasterId = masterId;
		this.currentUserId=CurrentUserInfo.getInstance().getUserInfo().getUserId();
		this.mMoodConfigInfoDao=MoodConfigInfoDao.getInstance();
		this.mClickInfoDao=ClickInfoDao.getInstance();
		// The animation scales from 1.0 to 1.6 about the view's centre. With repeat count 1 and
		// REVERSE it grows, then shrinks back, each pass taking 500 ms, so one play lasts about
		// 1000 ms. The anticipate interpolator with tension 1.8 first dips a little below the
		// start size.
		mAnimation = new ScaleAnimation(1.0f, 1.6f, 1.0f, 1.6f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		AnticipateInterpolator anticipateInterpolator=new AnticipateInterpolator(1.8f);
		mAnimation.setInterpolator(anticipateInterpolator);
		mAnimation.setRepeatCount(1);
		mAnimation.setDuration(500);
		mAnimation.setRepeatMode(Animation.REVERSE);
	}
	@Override
	public int getCount() {
		return mTimeLineInfos.size();
	}

	/**
	 * Items are not exposed through the adapter. Every handler reads mTimeLineInfos by position
	 * instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		// For a fresh row, the layout is inflated once, each child view is looked up once, and the
		// join-user strip is sized for 5 avatar slots before the holder is stored in the tag.
		if(convertView==null){
			holder=new Holder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.time_line_item_layout, null);
			holder.mIconIv=(ImageView) convertView.findViewById(R.id.icon);
			holder.mMoodTypeTv=(TextView) convertView.findViewById(R.id.mood_type);
			holder.mTimeTv=(TextView) convertView.findViewById(R.id.time);
			holder.mOpenLevelTv=(TextView) convertView.findViewById(R.id.open_level);
			holder.mContentTv=(TextView) convertView.findViewById(R.id.content);
			holder.mCommentCountTv=(TextView) convertView.findViewById(R.id.comment_count);
			holder.mJoinCountTv=(TextView) convertView.findViewById(R.id.join_count);
			holder.mOpenLevelIconIv=(ImageView) convertView.findViewById(R.id.open_level_icon);
			holder.mJoinIconIv=(ImageView) convertView.findViewById(R.id.join_icon);
			holder.mCommentsIconIv=(ImageView) convertView.findViewById(R.id.comment_icon);
			holder.mJoinUserLayout=(JoinUserLayout) convertView.findViewById(R.id.join_users);
			holder.AllItemLayout=(LinearLayout) convertView.findViewById(R.id.time_line_item_bg);
			setJoinUserLayoutParams(5,holder.mJoinUserLayout);
			convertView.setTag(holder);
		}else {
			// A recycled row still shows the previous row's data, so reset clears texts, images,
			// visibility and the join-icon listener before this row's values are applied.
			holder=(Holder) convertView.getTag();
			reset(holder);
		}
		// Captured as final so the click listeners can use it. Some listeners read
		// mTimeLineInfos.get(position) again instead.
		final TimeLineInfo info=mTimeLineInfos.get(position);
		// Visitor view: the open level is hidden. For moods the join icon toggles the visitor's
		// response, and for topics it opens the topic.
		if(mMasterId!=currentUserId){
			holder.mOpenLevelTv.setVisibility(View.GONE);
			holder.mOpenLevelIconIv.setVisibility(View.GONE);
			holder.mJoinIconIv.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					final long eventId=mTimeLineInfos.get(position).getEventId();
					if(info.getEventType()==2){
						gotoTopicDetail(mTimeLineInfos.get(position));
					}else{
						if(canClick){
							canClick=false;//防止快速点击
							// Whether the local click table already holds a response from this
							// user for this event. This decides whether the tap removes the
							// response or adds it.
							final boolean isRequest=mClickInfoDao.check(eventId, currentUserId);
							if(isRequest){
								//已经点过,进行删除
								mClickInfoDao.delelteAllById(currentUserId, eventId);
								((ImageView)v).setImageResource(UtilComm.getMoodCategoryIcon(mTimeLineInfos.get(position).getMood(),false));
								((ImageView)v).startAnimation(mAnimation);
								// The request runs on a plain background thread with a null
								// callback, so its result does not affect the local record or the
								// icon already changed above.
								new Thread(){
									public void run() {
										RequestBeanMood.doPostCancelresponse(eventId, true, null);
									};
								}.start();
							}else{
								//没点过,进行提交
								mClickInfoDao.save(currentUserId, eventId,0);
								((ImageView)v).setImageResource(UtilComm.getMoodCategoryIcon(mTimeLineInfos.get(position).getMood(),true));
								((ImageView)v).startAnimation(mAnimation);
								new Thread(){
									public void run() {
										RequestBeanMood.doPostresponse(eventId, true, null);
									};
								}.start();
							}
							// The listener is set during this same click, before the animation can
							// finish, and replaces any listener left by an earlier toggle.
							mAnimation.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation animation) {
								}
								public void onAnimationRepeat(Animation animation) {
								}
								// Reopens the gate and broadcasts the change. IsAdd is the inverse
								// of the earlier state: a first tap (isRequest false) sends IsAdd
								// true, and a second tap sends false.
								public void onAnimationEnd(Animation animation) {
									canClick=true;
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putLong("EventID", mTimeLineInfos.get(position).getEventId());
									bundle.putBoolean("IsComments", false);
									bundle.putBoolean("IsAdd", !isRequest);
									bundle.putInt("UserID",mMasterId);
									bundle.putInt("operateUserID",CurrentUserInfo.getInstance().getUserInfo().getUserId());
									intent.putExtras(bundle);
									intent.setAction("com.ho.in.mi.request.timeline");
									mContext.sendBroadcast(intent);
								}
							});
						}
					}
				}
			});
		} else {
			// Owner view: a topic opens its detail, and a mood opens its comments only when block
			// is 0. Blocked moods ignore the join icon.
			holder.mJoinIconIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mTimeLineInfos.get(position).getEventType()==2){
						gotoTopicDetail(mTimeLineInfos.get(position));
					}else{
						//心情区别屏蔽与非屏蔽
						if(info.getBlock()==0){
							//未屏蔽
							goMoodCommentListActivity(mTimeLineInfos.get(position));
						}
					}
				}
			});
			holder.mOpenLevelTv.setVisibility(View.VISIBLE);
			holder.mOpenLevelIconIv.setVisibility(View.VISIBLE);
		}
		int mEventType=info.getEventType();
		// Topic rows use the topic icon and label and show the title instead of any content.
		if(mEventType==2){
			//话题
			if(mMasterId!=currentUserId){
				// For visitors, an anonymous topic hides the whole row. reset makes it visible
				// again when the view is reused.
				if(info.getAnonymous()==1){
					//为匿名话题时不显示
					holder.AllItemLayout.setVisibility(View.GONE);
				}else{
					holder.AllItemLayout.setVisibility(View.VISIBLE);
					holder.mJoinIconIv.setImageResource(R.drawable.time_line_vote_normal_icon);
					if(info.getVisible() == 0 && mMasterId==currentUserId){//（0审核，1已审核）目前登陆用户为自己，显示审核标题
						holder.mContentTv.setText("[\u5ba1\u6838\u4e2d] " + info.getTitle());
					}else{
						holder.mContentTv.setText(info.getTitle());
					}
					holder.mIconIv.setImageResource(R.drawable.time_line_problem_icon);
					holder.mMoodTypeTv.setText(R.string.problem);
				}
			}else{
				// Owner view of a topic: a visible value of 0 adds a fixed prefix to the title.
				// The open level then shows anonymous or open to all.
				holder.mJoinIconIv.setImageResource(R.drawable.time_line_vote_normal_icon);
				if(info.getVisible() == 0 && mMasterId==currentUserId){//（0审核，1已审核）
					holder.mContentTv.setText("[\u5ba1\u6838\u4e2d] " + info.getTitle());
				}else{
					holder.mContentTv.setText(info.getTitle());
				}
				holder.mIconIv.setImageResource(R.drawable.time_line_problem_icon);
				holder.mMoodTypeTv.setText(R.string.problem);
				if(info.getAnonymous()==1){//匿名
					holder.mOpenLevelIconIv.setImageResource(R.drawable.time_line_anonymous_icon);
					holder.mOpenLevelTv.setText(R.string.anonymous);
				}else{
					holder.mOpenLevelIconIv.setImageResource(R.drawable.time_line_open_to_all_icon);
					holder.mOpenLevelTv.setText(R.string.open_to_all);
				}
			}
		}else{
			// The join icon's filled or empty state comes from the same local click check the
			// toggle uses, so a redrawn row matches the last tap.
			boolean isRequest=mClickInfoDao.check(info.getEventId(), currentUserId);
			if(isRequest){
				holder.mJoinIconIv.setImageResource(UtilComm.getMoodCategoryIcon(info.getMood(),true));
			}else{
				holder.mJoinIconIv.setImageResource(UtilComm.getMoodCategoryIcon(info.getMood(),false));
			}
			// The mood category name is looked up by the mood id turned into a string. The result
			// is dereferenced directly, so every mood id needs a row in the config table.
			holder.mMoodTypeTv.setText(mMoodConfigInfoDao.find(info.getMood()+"").getName());
			// The row icon depends on the mood's creation time.
			holder.mIconIv.setImageResource(UtilComm.iconOfPeriod(info.getCreateAt()));
			//心情内容区分屏蔽与非屏蔽
			if(info.getUserId()==CurrentUserInfo.getInstance().getUserInfo().getUserId()){
				if(info.getBlock()==1){
					holder.mContentTv.setVisibility(View.VISIBLE);
					holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
				}else{
					if(!TextUtils.isEmpty(info.getContent())) {
						holder.mContentTv.setVisibility(View.VISIBLE);
						holder.mContentTv.setText(info.getContent());
					}else{
						holder.mContentTv.setVisibility(View.GONE);
						holder.mContentTv.setText("");
					}
				}
			}else{
				// Others' moods branch on visibility 1, 2 or 3. Any other value leaves the content
				// as reset or inflation left it.
				UtilComm.log("info.getVisibility()  ="+info.getVisibility());
				// Visibility 1 shows the content with each "&nbsp;" replaced by a space. For
				// example, "a&nbsp;b" shows as "a b". A blocked mood shows the fixed notice even
				// when its content is empty.
				if(info.getVisibility()==1){
					//可见
					if(!TextUtils.isEmpty(info.getContent())) {
						holder.mContentTv.setVisibility(View.VISIBLE);
						if(info.getBlock()==1){
							holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
						}else{
							holder.mContentTv .setText(""+info.getContent().replace("&nbsp;", " "));
						}
					}else{
						if(info.getBlock()==1){
							holder.mContentTv.setVisibility(View.VISIBLE);
							holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
						}else{
							holder.mContentTv.setVisibility(View.GONE);
							holder.mContentTv.setText("");
						}
					}
				}else if(info.getVisibility()==2){
					//当新闻状态为好友时，判断是否属于好友，不属于不让进入，提示“心情设置了隐私，主人不想让别人看到喔”，
					//如果可接受申请，则参照可接受申请为所有的逻辑操作（如点击查看详情，申请查看等）
					//如果不可申请，情况与隐私一样===
					UtilComm.log("info.getViewPrivilege()  ="+info.getViewPrivilege());
					// For visibility 2, a view privilege shows the content first. Failing that,
					// being a friend shows it. Failing both, one of two fixed texts is chosen by
					// allowedToApply.
					if(info.getViewPrivilege()){
						//显示
						if(!TextUtils.isEmpty(info.getContent())) {
							holder.mContentTv.setVisibility(View.VISIBLE);
							if(info.getBlock()==1){
								holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
							}else{
								holder.mContentTv .setText(""+info.getContent().replace("&nbsp;", " "));
							}
						}else{
							if(info.getBlock()==1){
								holder.mContentTv.setVisibility(View.VISIBLE);
								holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
							}else{
								holder.mContentTv.setVisibility(View.GONE);
								holder.mContentTv.setText("");
							}
						}
					}else{
						UtilComm.log("info.isFriend()  ="+info.isFriend());
						if(info.isFriend()){
							//显示
							if(!TextUtils.isEmpty(info.getContent())) {
								holder.mContentTv.setVisibility(View.VISIBLE);
								if(info.getBlock()==1){
									holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
								}else{
									holder.mContentTv .setText(""+info.getContent().replace("&nbsp;", " "));
								}
							}else{
								if(info.getBlock()==1){
									holder.mContentTv.setVisibility(View.VISIBLE);
									holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
								}else{
									holder.mContentTv.setVisibility(View.GONE);
									holder.mContentTv.setText("");
								}
							}
						}else{
							UtilComm.log("info.getAllowedToApply()  ="+info.getAllowedToApply());
							// A visitor without access always sees some text here, never an empty,
							// hidden view.
							holder.mContentTv.setVisibility(View.VISIBLE);
							// allowedToApply equal to 1 selects the text that goes with the
							// row-click path that calls applyforCheck. Any other value selects the
							// text for moods that cannot be applied for.
							if(info.getAllowedToApply()==1){
								if(info.getBlock()==1){
									holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
								}else{
									holder.mContentTv.setText("\u5fc3\u60c5\u8bbe\u7f6e\u4e86\u9690\u79c1\uff0c\u70b9\u51fb\u7533\u8bf7\u67e5\u770b");
								}
							}else{
								if(info.getBlock()==1){
									holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
								}else{
									holder.mContentTv.setText("\u5fc3\u60c5\u8bbe\u7f6e\u4e86\u9690\u79c1\uff0c\u4e3b\u4eba\u4e0d\u60f3\u8ba9\u522b\u4eba\u770b\u5230\u5594");
								}
							}
						}
					}
				}else if(info.getVisibility()==3){
					//隐私
					if(info.getViewPrivilege()){
						//显示
						if(!TextUtils.isEmpty(info.getContent())) {
							// Visibility 3 with a view privilege shows the content the same way as
							// visibility 1.
							holder.mContentTv.setVisibility(View.VISIBLE);
							if(info.getBlock()==1){
								holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
							}else{
								holder.mContentTv .setText(""+info.getContent().replace("&nbsp;", " "));
							}
						}else{
							// With empty content the view is hidden, so the default mood
							// description or notice set next is not displayed.
							holder.mContentTv.setVisibility(View.GONE);
							if(info.getBlock()==1){
								holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
							}else{
								holder.mContentTv .setText(UtilComm.getDefaultDescribeForComment(info.getMood()));
							}
						}
					}else{
						//可申请
						if(info.getAllowedToApply()==1){
							// Without a view privilege, the notice again depends on allowedToApply
							// and block. The view stays visible as reset left it.
							if(info.getBlock()==1){
								holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
							}else{
								holder.mContentTv.setText("\u5fc3\u60c5\u8bbe\u7f6e\u4e86\u9690\u79c1\uff0c\u70b9\u51fb\u7533\u8bf7\u67e5\u770b");
							}
						}else{
							if(info.getBlock()==1){
								holder.mContentTv.setText("\u6b64\u6761\u5185\u5bb9\u5df2\u88ab\u5220\u9664\uff0c\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
							}else{
								holder.mContentTv.setText("\u5fc3\u60c5\u8bbe\u7f6e\u4e86\u9690\u79c1\uff0c\u4e3b\u4eba\u4e0d\u60f3\u8ba9\u522b\u4eba\u770b\u5230\u5594");
							}
						}
					}
				}
			}
			//可见范围：所有人、好友、仅自己
			if(info.getVisibility() == 1){
				// The open-level label maps 1 to all, 2 to friends and any other value to only
				// myself. All three cases use the same icon.
				holder.mOpenLevelIconIv.setImageResource(R.drawable.time_line_open_to_all_icon);
				holder.mOpenLevelTv.setText(R.string.open_to_all);
			}else if(info.getVisibility() == 2){
				holder.mOpenLevelIconIv.setImageResource(R.drawable.time_line_open_to_all_icon);
				holder.mOpenLevelTv.setText(R.string.open_to_friend);
			}else{
				holder.mOpenLevelIconIv.setImageResource(R.drawable.time_line_open_to_all_icon);
				holder.mOpenLevelTv.setText(R.string.open_to_myself);
			}
		}
		// The time line is the formatted time, a space and the weekday, both taken from createAt.
		holder.mTimeTv.setText(new StringBuilder().append(UtilComm.timeLineTimeFormat(info.getCreateAt()))
				.append(" ").append(UtilComm.getWeek(info.getCreateAt())).toString());
		holder.mCommentCountTv.setText(info.getNumOfComment()+"");
		holder.mJoinCountTv.setText(info.getNumOfResponse()+"");
		// The join-user strip receives the event type and the mood so it can draw topic and mood
		// rows differently.
		holder.mJoinUserLayout.setData(info.getJoinUsersInfos(),info.getEventType(),info.getMood());
		// A tap on the row follows the same access rules as the content text above, so the action
		// matches the text shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mTimeLineInfos.get(position).getEventType()==2){
					gotoTopicDetail(mTimeLineInfos.get(position));
				}else{
					//进入心情中，判断是否屏蔽
					if(info.getUserId()==CurrentUserInfo.getInstance().getUserInfo().getUserId()){
						// The owner opens their unblocked mood. A blocked one broadcasts its
						// position so the list can delete it.
						if(info.getBlock()==0){
							goMoodCommentListActivity(mTimeLineInfos.get(position));
						}else{
							//发送广播进行数据删除
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							intent.putExtras(bundle);
							intent.setAction("com.ho.in.mi.mood.refresh_delete_mood");
							mContext.sendBroadcast(intent);
						}
					}else{
						// A visitor opens a public mood only when it is not blocked. A blocked
						// mood does nothing.
						if(info.getVisibility() ==1){
							//可见
							if(info.getBlock()==0){
								goMoodCommentListActivity(mTimeLineInfos.get(position));
							}
						}else if(info.getVisibility()==2){
							//当新闻状态为好友时，判断是否属于好友，不属于不让进入，提示“心情设置了隐私，主人不想让别人看到喔”，
							//如果可接受申请，则参照可接受申请为所有的逻辑操作（如点击查看详情，申请查看等）
							//如果不可申请，情况与隐私一样===
							if(info.isFriend()){
								if(info.getBlock()==0){
									goMoodCommentListActivity(mTimeLineInfos.get(position));
								}
							}else{
								if(info.getAllowedToApply()==1){
									if(info.getViewPrivilege()){
										if(info.getBlock()==0){
											goMoodCommentListActivity(mTimeLineInfos.get(position));
										}
									}else{
										if(info.getBlock()==0){
											applyforCheck(info);
										}
									}
								}
							}
						}else{
							// Any visibility other than 1 or 2 follows the same application rules
							// as a friends-only mood seen by a non-friend.
							if(info.getAllowedToApply()==1){
								if(info.getViewPrivilege()){
									if(info.getBlock()==0){
										goMoodCommentListActivity(mTimeLineInfos.get(position));
									}
								}else{
									if(info.getBlock()==0){
										applyforCheck(info);
									}
								}
							}
						}
					}
				}
			}
		});
		return convertView;
	}
	/**
	 * 设置集体喜欢信息的参数
	 */		
	private int mItemWidth;
	/**
	 * Width is 28 dp per slot times itemCount. For example, 5 slots give 140 dp converted to
	 * pixels. The strip is aligned right, centred vertically, with an 8 dp right margin.
	 * mItemWidth is overwritten on each call.
	 */
	private void setJoinUserLayoutParams(int itemCount,JoinUserLayout joinUserLayout) {
			mItemWidth = UtilComm.dip2px(mContext, 28);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(mItemWidth * itemCount, ViewGroup.LayoutParams.WRAP_CONTENT); 
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.rightMargin=UtilComm.dip2px(mContext, 8);
			joinUserLayout.setLayoutParams(params); 
	}
	
	/**
	 * 重置数据
	 * @param holder
	 */
	private void reset(Holder holder) {
		// The join-icon image, the open-level visibility and the row click listener are not
		// cleared here, because getView sets them again for every row it shows.
		holder.mIconIv.setImageBitmap(null);
		holder.mMoodTypeTv.setText(null);
		holder.mTimeTv.setText(null);
		holder.mOpenLevelTv.setText(null);
		holder.mContentTv.setText(null);
		holder.mContentTv.setVisibility(View.VISIBLE);
		holder.AllItemLayout.setVisibility(View.VISIBLE);
		holder.mCommentCountTv.setText(null);
		holder.mJoinCountTv.setText(null);
		holder.mOpenLevelIconIv.setImageBitmap(null);
		holder.mJoinIconIv.setOnClickListener(null);
	}
	
	/**
	 * 进入心情评论列表
	 * @param timeLineInfo
	 */
	private void goMoodCommentListActivity(TimeLineInfo timeLineInfo){
		// Copies the timeline fields into a WorldMoodInfo. createAt becomes a string and the
		// response count becomes the support count. The result is passed with mark 2 under the key
		// "timeMoodBean".
		WorldMoodInfo worldMoodInfo=new WorldMoodInfo();
		worldMoodInfo.setUserName(timeLineInfo.getAuthorNickName());
		worldMoodInfo.setContent(timeLineInfo.getContent());
		worldMoodInfo.setCreateAt(timeLineInfo.getCreateAt()+"");
		worldMoodInfo.setVisibility(timeLineInfo.getVisibility());
		worldMoodInfo.setEventId(timeLineInfo.getEventId());
		worldMoodInfo.setId(timeLineInfo.getId());
		UtilComm.log("info.getId()  ="+timeLineInfo.getId());
		UtilComm.log("info.getEventId()  ="+timeLineInfo.getEventId());
		worldMoodInfo.setMoodId(timeLineInfo.getMood());
		worldMoodInfo.setNumOfComment(timeLineInfo.getNumOfComment());
		worldMoodInfo.setSupportCount(timeLineInfo.getNumOfResponse());
		worldMoodInfo.setUserId(timeLineInfo.getUserId());
		worldMoodInfo.setPublishingAddress(timeLineInfo.getPublishingAddress());
		worldMoodInfo.setUserHeadUrl(timeLineInfo.getAuthorAvatar());
		worldMoodInfo.setJoinUser(timeLineInfo.getJoinUsersInfos());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("mark", 2);
		bundle.putSerializable("timeMoodBean", worldMoodInfo);
		intent.putExtras(bundle);
		intent.setClass(mContext, MoodCommentListActivity.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * 进入话题详情
	 */
	private void gotoTopicDetail(TimeLineInfo timeLineInfo){
		// The topic is read from the local topic table by event id. Its author nickname and
		// options are dereferenced directly, so the topic must already be stored there.
		TopicInfo topicInfo=TopicUserInfoDao.getInstance().findTopic(timeLineInfo.getEventId());
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putBoolean("isComeMessageCenter",false);
		bundle.putString("topicId",timeLineInfo.getEventId()+"");
		bundle.putString("topicTitle",timeLineInfo.getTitle());
		// The option id is fixed at "0". The confused count is sent both as a string and as an
		// int, and the response count goes under "totil".
		bundle.putString("optionId","0");
		bundle.putString("topicName", topicInfo.getAuthorNickName());
		bundle.putString("topicSupportNum",timeLineInfo.getNumOfConfused()+"");
		bundle.putString("topicCommentNum",timeLineInfo.getNumOfComment()+"");
		bundle.putInt("numOfConfuse",timeLineInfo.getNumOfConfused());
		bundle.putInt("totil",timeLineInfo.getNumOfResponse());
		bundle.putLong("eventId", timeLineInfo.getEventId());
		bundle.putInt("AuthorId",timeLineInfo.getUserId());
		bundle.putInt("anonymous", timeLineInfo.getAnonymous());
		bundle.putSerializable("TopicOptionInfoList",topicInfo.getTopicOptionInfoList());
		intent.putExtras(bundle);
		intent.setClass(mContext,TopicUserListActivity.class);
		mContext.startActivity(intent);
	}
	
	private void applyforCheck(final TimeLineInfo timeLineInfo) {
		// A blocked mood only shows a toast. Otherwise a local CommonInfoDao record keyed by event
		// id, "yes", "apply" and the user id shows whether an application was already sent.
		if(timeLineInfo.getBlock()==1){
			UtilComm.showToast(mContext, "\u5df2\u88ab\u5c4f\u853d\uff0c\u8be6\u7ec6\u65e0\u6cd5\u67e5\u770b", false);
		}else{
			// 判断是否已经申请过
			boolean ispass = CommonInfoDao.getInstance().find(timeLineInfo.getEventId()+"",
					"yes", "apply",CurrentUserInfo.getInstance().getUserInfo().getUserId());
			if (ispass) {
				UtilComm.showToast(mContext, "\u5df2\u7ecf\u7533\u8bf7,\u7b49\u5f85\u4e3b\u4eba\u5904\u7406", false);
			} else {
				// 提交申请
				final CustomProgressdialog pd= new CustomProgressdialog(mContext,"\u63d0\u4ea4\u4e2d,\u8bf7\u7a0d\u7b49",true,true,true);
					// Cancelling the dialog cancels whatever request id nRequestId holds at that
					// moment.
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							HttpRequestManager.cancelRequest(nRequestId);
						}
					});
				// The returned id is stored so the dialog's cancel listener above can reach this
				// request.
				nRequestId = RequestBeanMood.doGetMoodApply(timeLineInfo.getEventId(), true,new ResponseCallBack() {
						public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
							if (pd != null) pd.dismiss();
							Message msg = new Message();
							Bundle bundle = new Bundle();
							msg.setData(bundle);
							msg.what = ALLOWS_MOODS_SUCCESS;
							handler.sendMessage(msg);
							// The local "applied" record is saved only after success, so a failed
							// request can be sent again and a later tap shows the already-applied
							// toast.
							CommonInfoDao.getInstance().save(timeLineInfo.getEventId()+"", "yes", "apply", 
									CurrentUserInfo.getInstance().getUserInfo().getUserId());
						}
						public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
							if (pd != null) pd.dismiss();
							Message msg = new Message();
							Bundle bundle = new Bundle();
							msg.setData(bundle);
							msg.what = ALLOWS_MOODS_FAIL;
							handler.sendMessage(msg);
						}
						// A cancelled request neither dismisses the dialog here nor saves a
						// record.
						public void onCanceled(int nTaskId) {
						}
				});
			}
			}
	}
	
	
	/**
	 * Caches each row's child views so a recycled row needs no findViewById calls. An instance
	 * lives in the row view's tag.
	 */
	private class Holder{
		LinearLayout AllItemLayout;
		ImageView mIconIv;
		TextView mMoodTypeTv;
		TextView mTimeTv;
		TextView mOpenLevelTv;
		TextView mContentTv;
		TextView mCommentCountTv;
		TextView mJoinCountTv;
		ImageView mOpenLevelIconIv;
		ImageView mJoinIconIv;
		ImageView mCommentsIconIv;
		JoinUserLayout mJoinUserLayout;
	}
}
