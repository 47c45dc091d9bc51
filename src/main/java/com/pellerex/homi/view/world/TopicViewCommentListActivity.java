/*
 * Shows one topic opinion as a list header and pages its comments beneath it, with like, report,
 * comment and reply actions. onCreate reads the launch mode from the intent and builds the views.
 * It then either fetches the opinion by id or takes it from the intent, and initData fills the
 * header and requests the first page of ten comments. A successful post sends a broadcast that
 * this screen's own ReFreshDataReceiver catches; the receiver inserts the new comment at the top
 * of commentList and moves offset up by one so later pages stay aligned. The Handler is passed to
 * each CommentAdapter and reacts to delete and reply messages.
 */
package com.pellerex.homi.view.world;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ClickInfoDao;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.parse.DataParseWorldMood;
import com.pellerex.homi.common.util.TextAutoLink;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.mood.CommentInfo;
import com.pellerex.homi.model.other.EmojiInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.TopicViewInfo;
import com.pellerex.homi.model.topic.WorldTopicInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.EmojiView;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.pellerex.homi.view.topic.TopicUserListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 显示问题看法及其评论列表
 *
 */
public class TopicViewCommentListActivity extends BaseActivity implements View.OnClickListener, EmojiView.CallBack {
    /**
     * Stays null until the first page of comments loads or the receiver adds a comment; each of
     * those paths creates it over commentList.
     */
    private CommentAdapter adapter;
    private Context mContext;
    /**
     * Single list behind the adapter: pages are appended, freshly posted comments go in at index
     * 0, and deleted ones are removed, each change followed by a notify or a new adapter.
     */
    private List<CommentInfo> commentList = new ArrayList<CommentInfo>();
    private ImageLoader imageLoader;
    DisplayImageOptions options;
    AnimateFirstDisplayListener listener;
    /**
     * Launch mode from the "mark" extra. 0 means only an opinion id was passed and the opinion
     * must be fetched, 1 means the full TopicViewInfo was passed and reporting is offered, and 2
     * means it was passed with reporting hidden. The reply message in handler also overwrites it
     * with its own "type" value.
     */
    private int type;
    private TitleBarView titleBar;
    private TextView tv_user_name;
    private TextView tv_support_count;
    private TextView tv_mood_content;
    private TextView tv_support_num;
    private TextView tv_comment_num;
    private LinearLayout ll_anima;
    private AnimationDrawable animationDrawable;
    /**
     * Pulse played on both like icons by response(); built in initView.
     */
    private ScaleAnimation mAnimation;
    private LinearLayout ll_foot;
    private LinearLayout No_message;
    private ReFreshDataReceiver mReFreshDataReceiver;
    private ImageView iv_comment_icon;
    private ImageView iv_support_icon;
    private long moodId;
    private View headView;
    private View noDataView;
    private ImageView iv_user_head;
    private ScollListView lv_mood_comment;
    private LinearLayout ll_mood_love;
    private LinearLayout ll_mood_comment;
    private LinearLayout ll_support;
    private LinearLayout ll_report;
    private ImageView iv_support_count_icon;
    private TextView tv_mood_comment_tip;
    private ImageView iv_load;
    /**
     * Shared by the comment list request and the comment post; the posting dialog cancels whatever
     * id it holds when dismissed.
     */
    private int nRequestId = -1;//请求ID
    private Bundle bundle;
    private int offset = 0;//分页加载上划起始条目
    private int limit = 10;//定义每页显示的条目数
    private int floorCout;//表示当前的评论条数，分页加载需要
    private int oldOffset;// 表示上一次点击加载更多的起始值，当加载更多失败时。提供上次请求的起始值，分页加载需要
    private EditText et_comment_content;
    private ImageButton ib_sendMessage;
    private ImageButton ib_emotion;
    /**
     * Text as it stood just before the latest edit, saved by beforeTextChanged so that an edit
     * crossing 70 characters can be undone.
     */
    String comment_content = "";
    private EmojiView mEmojiView;
    private View other_foot;
    private View comment_view;
    /**
     * Reply target filled in by the PHOTO_COMMENT_REPLY message. While isReply is true, the next
     * send goes to referId, eventId, receivedName and receivedId instead of the opinion itself;
     * the flag is cleared as soon as that send starts.
     */
    private boolean isReply = false;
    private int referId;
    private Long eventId;
    private String receivedName;
    private int receivedId;
    private ImageView comment_no_data_oneself;
    private Button reloadBtn;
    /**
     * Page just parsed from the latest list response; it is read only until it is merged into
     * commentList.
     */
    private List<CommentInfo> tempList;
    private CustomProgressdialog pd;
    /**
     * Message what codes handled by handler: start a reply to a comment, or drop a deleted comment
     * from the list.
     */
    private static final int PHOTO_COMMENT_REPLY = 0;
    private static final int DELETE_COMMENT = 1;
    private RelativeLayout topic_view_head_bg;
    /**
     * Opinion shown in the header. It comes from the intent in modes 1 and 2 and is set by
     * getMoodData in mode 0, so in that mode it is null until the fetch succeeds.
     */
    private TopicViewInfo mTopicViewInfo;
    private CustomProgressdialog pdForGetTopic;
    /**
     * Overrides dispatchMessage rather than handleMessage, so every message goes straight into
     * this switch.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case DELETE_COMMENT: {
                    int count = commentList.size();
                    // msg.obj must carry the comment id as an Integer, or the cast fails.
                    int referId = (Integer) msg.obj;
                    for (int i = 0; i < count; i++) {
                        CommentInfo moodCommentInfo = commentList.get(i);
                        if (moodCommentInfo.getId() == referId) {
                            // Removing a loaded comment shifts later server items back by one, so
                            // offset drops by one. For example, offset 10 becomes 9, and the next
                            // load-more asks from 19 instead of skipping an item.
                            offset = offset - 1;
                            commentList.remove(i);
                            adapter.notifyDataSetChanged();
                            // Only the first comment with a matching id is removed.
                            break;
                        }
                    }
                    // When the last comment is gone, the empty-state footer is attached again.
                    if (commentList.size() < 1) {
                        lv_mood_comment.addFooterView(noDataView);
                    }
                    break;
                }

                case PHOTO_COMMENT_REPLY: {
                    // All six reply fields are read from the message's data Bundle; type is
                    // replaced here as well.
                    isReply = msg.getData().getBoolean("isReply");
                    type = msg.getData().getInt("type");
                    referId = msg.getData().getInt("referId");
                    eventId = msg.getData().getLong("eventId");
                    receivedName = msg.getData().getString("receivedName");
                    receivedId = msg.getData().getInt("receivedId");
                    // Opens the keyboard, closes the emoji panel and shows other_foot with a hint
                    // naming the person being replied to.
                    UtilComm.showSoftInput(TopicViewCommentListActivity.this);
                    if (mEmojiView.getVisibility() == View.VISIBLE) {
                        mEmojiView.setVisibility(View.GONE);
                    }
                    other_foot.setVisibility(View.VISIBLE);
                    comment_view.setVisibility(View.GONE);
                    et_comment_content.setHint("回复：" + receivedName);
                    et_comment_content.requestFocus();
                    break;
                }
            }
        }
    };
    /**
     * Id of the topic-detail request, cancelled when its progress dialog is dismissed.
     */
    private int requestId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mood_comment_list_layout);
        mContext = this;
        // Shows the same placeholder while loading, for an empty URI and on failure, caches in
        // memory and on disk, and decodes as RGB_565.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_default_bg)
                .showImageForEmptyUri(R.drawable.image_loading_default_bg)
                .showImageOnFail(R.drawable.image_loading_default_bg).cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        listener = new AnimateFirstDisplayListener();
        imageLoader = ImageLoader.getInstance();
        // The receiver is registered with ConstantsApp.BROADCAST_PERMISSION, so only broadcasters
        // holding that permission reach it. It checks for a null opinion, because it can fire
        // before the opinion is known.
        mReFreshDataReceiver = new ReFreshDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ho.in.mi.refresh.data");
        registerReceiver(mReFreshDataReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
        // Order matters: type must be read before getData branches on it, and the views must exist
        // before getData and setListener use them.
        getParams_2();
        initView();
        getData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate so the activity stops getting refresh broadcasts
        // after it is gone.
        if (mReFreshDataReceiver != null)
            unregisterReceiver(mReFreshDataReceiver);
        super.onDestroy();
    }

    /**
     * Assumes the launch intent has extras; a missing "mark" reads as 0, the fetch-by-id mode.
     */
    public void getParams_2() {
        bundle = this.getIntent().getExtras();
        type = bundle.getInt("mark");
    }

    public void initView() {
        // The header is inflated without a parent and added to the list. noDataView stays detached
        // and is added or removed as a footer whenever the list becomes empty or non-empty.
        headView = LayoutInflater.from(mContext).inflate(R.layout.topic_view_comment_listview_head, null);
        noDataView = LayoutInflater.from(mContext).inflate(R.layout.comment_no_data_layout, null);
        tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);
        tv_support_count = (TextView) headView.findViewById(R.id.tv_support_count);
        tv_mood_content = (TextView) headView.findViewById(R.id.tv_topic_view_content);
        iv_user_head = (ImageView) headView.findViewById(R.id.iv_user_head);
        ll_foot = (LinearLayout) this.findViewById(R.id.ll_foot);
        titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
        titleBar.iconShow(true, false);
        ll_support = (LinearLayout) headView.findViewById(R.id.ll_support);
        ll_report = (LinearLayout) headView.findViewById(R.id.ll_report);
        topic_view_head_bg=(RelativeLayout)headView.findViewById(R.id.topic_view_head_bg);
        iv_support_count_icon = (ImageView) this.findViewById(R.id.iv_mood_comment_icon);
        tv_mood_comment_tip = (TextView) this.findViewById(R.id.tv_mood_comment_tip);
        comment_no_data_oneself = (ImageView) noDataView.findViewById(R.id.comment_no_data_oneself);
        lv_mood_comment = (ScollListView) this.findViewById(R.id.lv_mood_comment);
        // The load-more footer stays hidden and no adapter is set until the first page arrives, so
        // only the header shows at first.
        lv_mood_comment.setFootShow(false);
        lv_mood_comment.addHeaderView(headView);
        lv_mood_comment.setAdapter(null);


        other_foot = this.findViewById(R.id.other_foot);
        comment_view = this.findViewById(R.id.mySelf_foot);

        ll_mood_love = (LinearLayout) this.findViewById(R.id.ll_mood_love);
        ll_mood_comment = (LinearLayout) this.findViewById(R.id.ll_mood_comment);
        iv_comment_icon = (ImageView) headView.findViewById(R.id.iv_topic_comment_icon);
        tv_comment_num = (TextView) headView.findViewById(R.id.tv_topic_comment_num);
        iv_support_icon = (ImageView) headView.findViewById(R.id.iv_topic_like_icon);
        tv_support_num = (TextView) headView.findViewById(R.id.tv_topic_like_num);
        ib_emotion = (ImageButton) this.findViewById(R.id.topic_comment_emotion);
        ib_sendMessage = (ImageButton) this.findViewById(R.id.topic_comment_top_sendbtn);
        et_comment_content = (EditText) this.findViewById(R.id.topic_comment_bottom_msget);
        mEmojiView = (EmojiView) this.findViewById(R.id.emoji_view);
        ib_emotion.setOnClickListener(this);
        ib_sendMessage.setOnClickListener(this);
        et_comment_content.setOnClickListener(this);
        // Scales from 1 to 1.6 about the centre and repeats once in reverse, so the icon grows and
        // shrinks back over 2 × 500 ms. The anticipate interpolator with tension 1.8 pulls back
        // slightly before each move.
        mAnimation = new ScaleAnimation(1.0f, 1.6f, 1.0f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnticipateInterpolator mOvershootInterpolator = new AnticipateInterpolator(1.8f);
        mAnimation.setInterpolator(mOvershootInterpolator);
        mAnimation.setRepeatCount(1);
        mAnimation.setDuration(500);
        mAnimation.setRepeatMode(Animation.REVERSE);

        // ll_anima holds the spinner shown until the first list response; No_message holds the
        // reload button shown when the first load fails.
        ll_anima = (LinearLayout) this.findViewById(R.id.mood_comment_list_head_yuan);
        No_message = (LinearLayout) this.findViewById(R.id.mood_comment_no_result);
        iv_load = (ImageView) this.findViewById(R.id.mood_comment_iv_load);
        reloadBtn = (Button) this.findViewById(R.id.mood_comment_reload);
        animationDrawable = (AnimationDrawable) iv_load.getBackground();
        // Started through post so the frame animation begins once the view is attached.
        iv_load.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });
    }

    public void getData() {
        // The emoji panel gets a single face tab laid out 7 columns by 3 lines with emoji type 1,
        // the only type getEmojiContext accepts.
        ArrayList<EmojiInfo> list = new ArrayList<EmojiInfo>();
        EmojiInfo faceEmojiInfo = new EmojiInfo();
        faceEmojiInfo.setEmojiColumns(7);
        faceEmojiInfo.setEmojiData(ApplicationData.emojiData);
        faceEmojiInfo.setEmojiLines(3);
        faceEmojiInfo.setEmojiType(1);
        faceEmojiInfo.setTabIconId(R.drawable.emoji_icon);
        list.add(faceEmojiInfo);
        mEmojiView.setEmojiData(list);
        mEmojiView.setListener(this);
        // Mode 0 must fetch the opinion first, and initData then runs from getMoodData. Modes 1
        // and 2 already have it and go straight to initData.
        if (type == 0) {// 只有看法id，需要先获取看法信息
            moodId = bundle.getLong("topicViewID");
            titleBar.setTitle("问题看法", "", false, "查看问题");
            getMoodData(moodId);
        } else if (type == 1) {
            titleBar.setTitle("问题看法", "", false, "举报");
            mTopicViewInfo = (TopicViewInfo) this.getIntent().getSerializableExtra("topicViewInfo");
            initData(mTopicViewInfo, true);
        } else if (type == 2) {
            titleBar.setTitle("问题看法", "", false, "");
            ll_report.setVisibility(View.GONE);
            mTopicViewInfo = (TopicViewInfo) this.getIntent().getSerializableExtra("topicViewInfo");
            initData(mTopicViewInfo, true);
        }
    }

    /**
     * 根据不同的情况，初始化页面数据
     *
     * @param topicViewInfo
     */
    public void initData(TopicViewInfo topicViewInfo, boolean isfirstLoad) {
        // Fills the header from the opinion, then starts the first comment request. Calling it
        // again requests another page at the current offset.
        noDataView.findViewById(R.id.comment_no_data).setVisibility(View.VISIBLE);
        imageLoader.displayImage(topicViewInfo.getUserIconUrl(), iv_user_head, options, listener);
        // The author shows as "我" when the opinion belongs to the signed-in user, and by nickname
        // otherwise.
        if (topicViewInfo.getUserId() == CurrentUserInfo.getInstance().getUserInfo().getUserId()) {
            tv_user_name.setText("我");
        } else {
            tv_user_name.setText(topicViewInfo.getNickname());
        }

        // The choice of icon depends only on whether this lookup returns 10000; the footer icon
        // and the header icon always get the same drawable.
        int isSupport = ClickInfoDao.getInstance().findUserInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(),
                topicViewInfo.getTopicViewId());
        if (isSupport != 10000) {
            iv_support_count_icon.setBackgroundResource(R.drawable.topic_view_support_normal_small_icon);
            iv_support_icon.setBackgroundResource(R.drawable.topic_view_support_normal_small_icon);
        } else {
            iv_support_count_icon.setBackgroundResource(R.drawable.topic_view_support_small_icon);
            iv_support_icon.setBackgroundResource(R.drawable.topic_view_support_small_icon);
        }
        tv_mood_comment_tip.setText("支持一下");
        tv_support_num.setText(topicViewInfo.getSupportCount() == 0 ? "0" : String.valueOf(topicViewInfo.getSupportCount()));
        tv_comment_num.setText(String.valueOf(topicViewInfo.getTopicViewCommentCount()));
        tv_support_count.setText("支持 " + topicViewInfo.getSupportCount());
        TextAutoLink.addEmotionsSpan(mContext, topicViewInfo.getTopicViewContent(),
                tv_mood_content, 0, 1000);
        // floorCout starts from the server's comment count. The page is requested at the current
        // offset, which is 0 unless the receiver or a deletion has already moved it.
        floorCout = topicViewInfo.getTopicViewCommentCount();
        getMoodCommentList(topicViewInfo.getTopicViewId(), offset, limit, floorCout, isfirstLoad);
    }

    private void setListener() {
        ll_report.setOnClickListener(this);
        ll_support.setOnClickListener(this);
        ll_mood_love.setOnClickListener(this);
        ll_mood_comment.setOnClickListener(this);
        iv_support_count_icon.setOnClickListener(this);
        iv_comment_icon.setOnClickListener(this);
        iv_user_head.setOnClickListener(this);
        titleBar.setLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilComm.hideSoftInput(TopicViewCommentListActivity.this);
                finish();
            }

        });
        titleBar.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type can have been changed by a reply message. Modes 0 and 2 open the topic
                // details, which needs mTopicViewInfo, and mode 1 reports the opinion.
                if (type == 0 || type == 2) {
                    if (mTopicViewInfo != null) {
                        getTopicInfo(mTopicViewInfo.getTopicViewId());
                    } else {

                        UtilComm.showToast(mContext, "获取数据不完整,不能查看问题详细！", false);
                    }
                } else if (type == 1) {
                    // Same already-reported check as the ll_report tap: a stored "yes" record for
                    // this opinion id and user shows a toast instead of the dialog.
                    boolean b = CommonInfoDao.getInstance().
                            find(String.valueOf(mTopicViewInfo.getTopicViewId()), "yes", "3", CurrentUserInfo.getInstance().getUserInfo().getUserId());
                    if (b) {
                        UtilComm.showToast(mContext, "您已举报过了，管理员会即时认真审查的，请放心等待", false);
                    } else {
                        // 举报的时候，userId表示被举报人的Id
                        UtilDialog.showReportDialog(mContext, mTopicViewInfo.getUserId(), 3, mTopicViewInfo.getTopicViewId());
                    }
                }
            }

        });
        lv_mood_comment.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {
            @Override
            public void onLoading() {
                // Remembers the current offset so a failed page can roll back, then advances by
                // one page of 10. For example, with offset 0, oldOffset becomes 0 and the request
                // goes out at 10.
                oldOffset = offset;
                offset = offset + 10;
                getMoodCommentList(mTopicViewInfo.getTopicViewId(), offset, limit, floorCout, false);
            }
        });

        // Replaces the listener set to this in initView, because setListener runs later. Tapping
        // the box now only closes the emoji panel.
        et_comment_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmojiView.getVisibility() == View.VISIBLE)
                    mEmojiView.setVisibility(View.GONE);
            }
        });
        et_comment_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If an edit pushes the text past 70 characters, the text saved in
                        // beforeTextChanged is put back. That setText fires the watcher again, but
                        // with the shorter text, so it does not repeat. For example, 70 characters
                        // plus one typed gives 71, and the 70-character text returns.
                        if (s.toString().length() > 70) {
                            et_comment_content.setText(comment_content.toString());
                            UtilComm.showToast(mContext, "单条评论字数最多为70个字符", false);
                        }
                    }
                });

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                comment_content = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Hides the error panel, restarts the spinner and retries with isFirst true at the current
        // offset, which onFailed has already rolled back.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                No_message.setVisibility(View.GONE);
                ll_anima.setVisibility(View.VISIBLE);
                iv_load.post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                });

                getMoodCommentList(mTopicViewInfo.getTopicViewId(), offset, limit, floorCout, true);
            }
        });
    }

    /**
     * 获取评论列表
     *
     * @param eventId    当前对应的事件id
     * @param mOffset    起始值
     * @param floorCount floorCoun表示当前列表的条数
     * @param isFirst    是否是第一次加载（主要是用来区分控件的显示逻辑）
     */
    public void getMoodCommentList(long eventId, int mOffset, int limit, int floorCount, final boolean isFirst) {
        // The floorCount argument is not used in the request. isFirst only decides how a failure
        // is shown. The returned task id goes into nRequestId.
        nRequestId = RequestBeanTopic.doGetTopicViewCommentList(eventId, mOffset, limit, true, new ResponseCallBack() {
            @Override
            public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lv_mood_comment.setVisibility(View.VISIBLE);
                        tempList = DataParseWorldMood.getMoodCommentList(responseInfo.getResult());
                        ll_anima.setVisibility(View.GONE);
                        iv_load.post(new Runnable() {
                            @Override
                            public void run() {
                                animationDrawable.start();
                            }
                        });
                        // The footer depends on who owns the opinion: the owner always sees
                        // other_foot, and anyone else sees comment_view until they tap to comment
                        // or reply.
                        if (mTopicViewInfo.getUserId() == CurrentUserInfo.getInstance().getUserInfo().getUserId()) {
                            other_foot.setVisibility(View.VISIBLE);
                            comment_view.setVisibility(View.GONE);
                        } else {
                            other_foot.setVisibility(View.GONE);
                            comment_view.setVisibility(View.VISIBLE);
                        }
                        // An empty commentList is treated as the first page, and the adapter is
                        // built here. Otherwise the page is appended and the existing adapter is
                        // notified.
                        if (commentList.size() == 0) {
                            commentList.addAll(tempList);
                            // No comments at all: the empty-state footer is shown and the header
                            // background changes to match.
                            if (tempList.size() == 0) {
                                lv_mood_comment.addFooterView(noDataView);
                                topic_view_head_bg.setBackgroundResource(R.drawable.login_ed_bg);
                            } else {
                                topic_view_head_bg.setBackgroundResource(R.drawable.topic_comment_up_bg);
                                lv_mood_comment.removeFooterView(noDataView);
                                lv_mood_comment.setFootShow(true);
                                // A full page of 10 is passed to stopLoadMore as true and a
                                // shorter one as false; for example, 10 items gives true and 7
                                // gives false.
                                if (tempList.size() == 10) {
                                    lv_mood_comment.stopLoadMore(true, "");
                                } else {
                                    lv_mood_comment.stopLoadMore(false, "");
                                }
                            }
                            adapter = new CommentAdapter(mContext, commentList, handler, 2, mTopicViewInfo.getUserId());
                            lv_mood_comment.setAdapter(adapter);
                        } else {
                            commentList.addAll(tempList);
                            if (tempList.size() == 10) {
                                lv_mood_comment.stopLoadMore(true, "");
                            } else {
                                lv_mood_comment.stopLoadMore(false, "");
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed first load replaces the list with the reload panel, and a
                        // failed later page shows a retry message in the footer. In both cases
                        // offset rolls back, for example from 10 to 0.
                        if (isFirst) {
                            No_message.setVisibility(View.VISIBLE);
                            ll_anima.setVisibility(View.GONE);
                            lv_mood_comment.setVisibility(View.GONE);
                        } else {
                            lv_mood_comment.stopLoadMore(true, "加载失败,点击重试");
                        }
                        offset = oldOffset;
                    }
                });
            }

            @Override
            public void onCanceled(int nTaskId) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler for the avatar, emoji button, send button, like views, comment views and
        // report view; every case but emoji and send assumes mTopicViewInfo is set.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_user_head:
                // Tapping the avatar opens the author's timeline only when the author is someone
                // else.
                if (mTopicViewInfo.getUserId() != CurrentUserInfo.getInstance().getUserInfo().getUserId()) {
                    bundle.putInt("UserId", mTopicViewInfo.getUserId());
                    bundle.putString("NickName", mTopicViewInfo.getUsername());
                    bundle.putString("HeadPortraitUrl", mTopicViewInfo.getUserIconUrl());
                    bundle.putInt("Gender", mTopicViewInfo.getUserId());
                    intent.putExtras(bundle);
                    intent.setClass(mContext, TimeLineOfOthersActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.topic_comment_emotion:
                // Opening the emoji panel focuses the input and hides the keyboard; tapping again
                // only closes the panel.
                if (mEmojiView.getVisibility() == View.GONE) {
                    et_comment_content.requestFocus();
                    mEmojiView.setVisibility(View.VISIBLE);
                    UtilComm.hideSoftInput(TopicViewCommentListActivity.this);
                } else {
                    mEmojiView.setVisibility(View.GONE);
                }
                break;
            case R.id.topic_comment_top_sendbtn:// 评论
                // Sending needs a loaded opinion and non-empty text that
                // UtilComm.isNotOnlyLineFeeds accepts; each failed check shows its own toast.
                if (mTopicViewInfo != null) {
                    if (!TextUtils.isEmpty(et_comment_content.getText().toString())) {
                        if (!UtilComm.isNotOnlyLineFeeds(et_comment_content.getText().toString())) {
                            UtilComm.showToast(mContext, "写点东西吧！", false);
                        } else {
                            if (isReply) {//回复评论
                                // isReply is cleared before posting, so the next send goes to the
                                // opinion even if this reply fails.
                                isReply = false;
                                publishComment(et_comment_content.getText().toString(), referId, eventId, receivedName, receivedId);
                            } else {//发表评论
                                // A top-level comment uses referId 0, the opinion id as eventId,
                                // and the opinion's author as receiver.
                                publishComment(et_comment_content.getText().toString(), 0, mTopicViewInfo.getTopicViewId(), mTopicViewInfo.getNickname(), mTopicViewInfo.getUserId());
                            }
                        }
                    } else {
                        UtilComm.showToast(mContext, "写点东西吧！", false);
                    }
                } else {
                    UtilComm.showToast(mContext, "问题获取失败,不能发表评论!", false);
                }
                break;
            case R.id.ll_mood_love:
            case R.id.ll_support:
            case R.id.iv_mood_comment_icon:
            case R.id.iv_topic_like_icon://赞
                // The like is recorded locally before the request, so later taps on any like view
                // do nothing once the check finds that record.
                boolean isRequest = ClickInfoDao.getInstance().check(mTopicViewInfo.getTopicViewId(), CurrentUserInfo.getInstance().getUserInfo().getUserId());
                if (!isRequest) {
                    ClickInfoDao.getInstance().save(CurrentUserInfo.getInstance().getUserInfo().getUserId(),
                            mTopicViewInfo.getTopicViewId(), 0);
                    response(mTopicViewInfo.getTopicViewId());
                }
                break;
            case R.id.ll_mood_comment:
            case R.id.iv_topic_comment_icon://点击回复图标或者控件时，弹出输入法
                // Opens the keyboard and shows other_foot so the user can write a top-level
                // comment.
                UtilComm.showSoftInput(TopicViewCommentListActivity.this);
                et_comment_content.requestFocus();
                other_foot.setVisibility(View.VISIBLE);
                comment_view.setVisibility(View.GONE);
                break;
            case R.id.ll_report:
                // A stored "yes" record for this opinion means it was already reported; otherwise
                // the report dialog receives the author's id, since the report is against that
                // user.
                boolean b = CommonInfoDao.getInstance().find(String.valueOf(mTopicViewInfo.getTopicViewId()), "yes",
                        "3", CurrentUserInfo.getInstance().getUserInfo().getUserId());
                if (b) {
                    UtilComm.showToast(mContext, "您已举报过了，管理员会即时认真审查的，请放心等待", false);
                } else {
                    // 举报的时候，userId表示被举报人的Id
                    UtilDialog.showReportDialog(mContext, mTopicViewInfo.getUserId(), 3, mTopicViewInfo.getTopicViewId());
                }
                break;
        }
    }

    /**
     * 赞
     *
     * @param id
     */
    public void response(long id) {
        // Broadcasts type 2 with the opinion id, then raises the count locally, swaps both icons,
        // plays the pulse and sends the like off the main thread with no callback. The shown count
        // is never rolled back.
        Intent intent = new Intent("com.ho.in.mi.topic.refresh.supportdata");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putLong("eventId", id);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        mTopicViewInfo.setSupportCount(mTopicViewInfo.getSupportCount() + 1);
        iv_support_count_icon.setBackgroundResource(R.drawable.topic_view_support_normal_small_icon);
        iv_support_count_icon.startAnimation(mAnimation);
        iv_support_icon.setBackgroundResource(R.drawable.topic_view_support_normal_small_icon);
        iv_support_icon.startAnimation(mAnimation);
        tv_support_num.setText(new StringBuilder().append(mTopicViewInfo.getSupportCount() == 0 ?
                "0" : mTopicViewInfo.getSupportCount()).toString());
        // Runs the like request on its own thread; its outcome is ignored because no callback is
        // passed.
        new Thread() {
            @Override
            public void run() {
                RequestBeanTopic.doPostOpinionLike(mTopicViewInfo.getTopicViewId(), false, null);
            }
        }.start();
        tv_support_num.setText(mTopicViewInfo.getSupportCount() == 0 ? "0" : String.valueOf(mTopicViewInfo.getSupportCount()));
    }

    /**
     * 进入看法评论界面，获取当前看法信息
     *
     * @param id
     */
    public void getMoodData(final long id) {
        // Loads the opinion for mode 0. A blocked opinion (block not 0) or a failed request shows
        // a toast and closes the screen; otherwise initData fills the page.
        RequestBeanTopic.doGetTopicViewInfo(id, true, new ResponseCallBack() {
            @Override
            public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTopicViewInfo = DataParseTopic.getTopicViewInfo(responseInfo.getResult());
                        if (mTopicViewInfo.getBlock() == 0) {
                            initData(mTopicViewInfo, true);
                        } else {
                            UtilComm.showToast(mContext, "此看法已经被屏蔽", false);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilComm.showToast(mContext, "获取数据失败，请重试!", false);
                        finish();
                    }
                });
            }

            @Override
            public void onCanceled(int nTaskId) {

            }
        });
    }

    /**
     * 返回按钮，隐藏或者退出
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the emoji panel if it is open, and only closes the screen when the
        // panel is already hidden.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEmojiView.getVisibility() == View.GONE) {
                finish();
            } else {
                mEmojiView.setVisibility(View.GONE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发表评论
     *
     * @param commentContent
     * @param referId
     * @param eventId
     * @param receivedName
     * @param receivedId
     */
    public void publishComment(final String commentContent, final int referId, final long eventId, String receivedName,
                               final int receivedId) {
        // Dismissing this dialog, whether by the user or after a response, cancels the request
        // held in nRequestId.
        pd = new CustomProgressdialog(mContext, "正在提交中...", true, true, true);
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                HttpRequestManager.cancelRequest(nRequestId);
            }
        });
        String url = "/topic/opinion/review/post.json";
        nRequestId = RequestBeanMood.doPostSendComment(eventId, referId, commentContent, url, true, new ResponseCallBack() {
            @Override
            public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        UtilComm.showToast(mContext, "评论已经成功提交", false);
                        Intent intent = new Intent("com.ho.in.mi.refresh.data");
                        CommentInfo moodCommentInfo = new CommentInfo();
                        // Builds the new comment locally, taking its id from the "id" field of the
                        // response and the reviewer details from the current user.
                        int id = DataParseWorldMood.getResultId(responseInfo.getResult(), "id");
                        moodCommentInfo.setId(id);
                        moodCommentInfo.setEventId(eventId);
                        moodCommentInfo.setReferId(referId);
                        moodCommentInfo.setReviewer(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                        moodCommentInfo.setCreateAt(System.currentTimeMillis());
                        moodCommentInfo.setReceiver(receivedId);
                        moodCommentInfo.setReceiverNickName(receivedName);
                        moodCommentInfo.setReviewerNickName(CurrentUserInfo.getInstance().getUserInfo().getNickName());
                        moodCommentInfo.setReviewerAvatar(CurrentUserInfo.getInstance().getUserInfo().getUserIconUrl());
                        // Content is read from the input box here, so this must happen before the
                        // box is cleared a few lines below.
                        moodCommentInfo.setContent(et_comment_content.getText().toString());
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        bundle.putLong("eventId", eventId);
                        bundle.putSerializable("moodCommentInfo", moodCommentInfo);
                        intent.putExtras(bundle);
                        // The broadcast reaches this screen's ReFreshDataReceiver, which puts the
                        // comment at the top of the list. Other registered receivers of the action
                        // get it too.
                        sendBroadcast(intent);
                        if (mEmojiView.getVisibility() == View.VISIBLE) {
                            mEmojiView.setVisibility(View.GONE);
                        }
                        // The header comment count is raised locally, by one per successful post.
                        mTopicViewInfo.setTopicViewCommentCount(mTopicViewInfo.getTopicViewCommentCount() + 1);
                        tv_comment_num.setText(String.valueOf(mTopicViewInfo.getTopicViewCommentCount()));
                        et_comment_content.setHint("说点什么吧");
                        et_comment_content.setText("");
                        // A non-owner returns to comment_view with the keyboard and emoji panel
                        // closed. The owner keeps the input bar showing.
                        if (mTopicViewInfo.getUserId() != CurrentUserInfo.getInstance().getUserInfo().getUserId()) {
                            UtilComm.hideSoftInput(TopicViewCommentListActivity.this);
                            other_foot.setVisibility(View.GONE);
                            comment_view.setVisibility(View.VISIBLE);
                            mEmojiView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        UtilComm.showToast(mContext, "评论提交失败,请重试", false);
                    }
                });

            }

            @Override
            public void onCanceled(int nTaskId) {

            }
        });


    }

    /**
     * 获取问题的详细信息
     *
     * @param viewId
     */
    private void getTopicInfo(long viewId) {
        // Fetches the topic this opinion belongs to and opens TopicUserListActivity with its
        // details; dismissing the dialog cancels the request.
        pdForGetTopic = new CustomProgressdialog(mContext, "问题详情获取中...", true, true, true);
        pdForGetTopic.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                HttpRequestManager.cancelRequest(requestId);
            }
        });
        requestId = RequestBeanTopic.doGetWorldByTopic(viewId, true, new ResponseCallBack() {
            @Override
            public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                WorldTopicInfo worldInfo = DataParseWorld.getTopics(responseInfo.getResult());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isComeMessageCenter", false);
                // The topic fields go into the bundle, with optionId fixed to "0" and
                // isComeMessageCenter false. The participant count is sent both as the string
                // topicSupportNum and as the int totil.
                bundle.putString("topicId", String.valueOf(worldInfo.getId()));
                bundle.putString("topicTitle", worldInfo.getTopicTitle());
                bundle.putString("optionId", "0");
                bundle.putString("topicName", worldInfo.getNickName());
                bundle.putInt("AuthorId", worldInfo.getUserId());
                bundle.putString("topicSupportNum", String.valueOf(worldInfo.getNumOfParticipate()));
                bundle.putString("topicCommentNum", String.valueOf(worldInfo.getNumOfOpinion()));
                bundle.putInt("numOfConfuse", worldInfo.getNumOfConfused());
                bundle.putInt("totil", worldInfo.getNumOfParticipate());
                bundle.putInt("anonymous", worldInfo.getAnonymous());
                bundle.putLong("eventId", worldInfo.getEventId());
                bundle.putSerializable("TopicOptionInfoList", worldInfo.getTopicOptionInfoList());

                intent.putExtras(bundle);
                intent.setClass(mContext, TopicUserListActivity.class);
                mContext.startActivity(intent);

                pdForGetTopic.dismiss();
            }

            @Override
            public void onFailed(int i, ResponseInfo responseInfo, Object o) {
                pdForGetTopic.dismiss();
                UtilComm.showToast(mContext, "获取问题详情失败了", false);
            }

            @Override
            public void onCanceled(int i) {

            }
        });

    }

    @Override
    public void deleteFuntion() {
        // Removes the last character of the input and moves the cursor to the end. Empty text is
        // left alone.
        String mStringBuffer = et_comment_content.getText().toString();
        if (mStringBuffer.length() > 0) {
            mStringBuffer = mStringBuffer.substring(0, mStringBuffer.length() - 1);
            et_comment_content.setText(mStringBuffer);
            et_comment_content.setSelection(et_comment_content.getText().toString().length());
        }
    }

    @Override
    public void getEmojiContext(int MsgType, String MsgContext, String sourceId, int coverId) {
        // Only type 1 content is appended, with the cursor moved to the end. The appended text
        // still passes through the 70-character watcher.
        if (MsgType == 1)// 表情
        {
            et_comment_content.setText(et_comment_content.getText().toString() + MsgContext);
            et_comment_content.setSelection(et_comment_content.getText().toString().length());
        }
    }

    public class ReFreshDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on type 2 broadcasts whose eventId matches the shown opinion. Before the
            // opinion is loaded, matching broadcasts are ignored.
            if (action.equals("com.ho.in.mi.refresh.data")) {
                int mark = intent.getExtras().getInt("type");
                if (mark == 2 && mTopicViewInfo != null
                        && intent.getExtras().getLong("eventId") == mTopicViewInfo.getTopicViewId()) {
                    // A new comment at the top shifts the server list forward by one, so offset
                    // rises by one. For example, offset 0 becomes 1, and the next load-more asks
                    // from 11.
                    offset = offset + 1;
                    lv_mood_comment.removeFooterView(noDataView);
                    floorCout = floorCout + 1;
                    topic_view_head_bg.setBackgroundResource(R.drawable.topic_comment_up_bg);
                    CommentInfo moodCommentInfo = (CommentInfo) intent.getExtras().getSerializable("moodCommentInfo");
                    commentList.add(0, moodCommentInfo);
                    // The adapter may not exist yet if no page has loaded, so the first received
                    // comment creates it.
                    if (adapter == null) {
                        adapter = new CommentAdapter(mContext, commentList, handler, 2, mTopicViewInfo.getUserId());
                        lv_mood_comment.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The static synchronized list is shared by all instances for the life of the process, so each
     * image URI fades in over 500 ms only on its first display.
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
