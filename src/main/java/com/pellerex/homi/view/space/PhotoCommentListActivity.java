/*
 * Shows one photo with its poster, like count, participant avatars and a paged comment list, and
 * lets the viewer like, comment, reply to, report or delete comments. onCreate reads the launch
 * mode, getData picks the photo id, getMoodData fetches the photo details, and initData fills the
 * header before it requests the first comment page. Later pages come from the list's load-more
 * callback, which moves offset forward by 10. A posted comment is broadcast, and this activity's
 * own ReFreshDataReceiver puts it at the top of the list. The handler takes reply and delete
 * messages from the comment rows; offset, commentList, JoinUserInfo and mUserPhotoInfo are shared
 * by all these paths.
 */
package com.pellerex.homi.view.space;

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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.pellerex.homi.common.http.RequestBeanPhoto;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorldMood;
import com.pellerex.homi.common.parse.DataParseWorldPhoto;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.mood.CommentInfo;
import com.pellerex.homi.model.mood.JoinUserInfo;
import com.pellerex.homi.model.other.EmojiInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.space.PictureInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.EmojiView;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.home.JoinUserAdapter;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.pellerex.homi.view.world.CommentAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the click listener for the header, footer and input views, and as the EmojiView
 * callback, whose deleteFuntion and getEmojiContext edit the comment box.
 */
public class PhotoCommentListActivity extends BaseActivity implements View.OnClickListener, EmojiView.CallBack
{
    private Context mContext;

    private TextView mUserNameTextView;

    private TextView mPublishDateTextView;

    private ImageView mUserHeadImageView;

    private ImageView mPhotoImageView;

    private RelativeLayout mPhotoBgLayout;

    private TitleBarView titleBar;

    private ScollListView mMoodCommentListView;

    private CommentAdapter commentAdapter;

    /**
     * The one list object given to CommentAdapter. It is changed in place and never reassigned, so
     * every add or remove must be followed by notifyDataSetChanged for the rows to update.
     */
    private List<CommentInfo> commentList = new ArrayList<CommentInfo>();

    /**
     * For launch modes 1 and 2 this is first taken from the intent extra, then replaced by the
     * server's copy in getMoodData. Click handlers, load-more and publishing all read it.
     */
    private PictureInfo mUserPhotoInfo;

    /**
     * The footer holding the text box. It is made visible whenever the user starts a comment or
     * reply, and it is swapped with mCommentView.
     */
    private View mOtherFootView;

    /**
     * The other footer. After a page loads it is shown for other users' photos, while the owner of
     * the photo sees mOtherFootView instead.
     */
    private View mCommentView;

    private View headView;

    /**
     * Added as a list footer when no comments exist and removed once one arrives.
     */
    private View mNoDataView;

    private LinearLayout mMoodLikeLayout;

    private LinearLayout mMoodCommentTextView;

    private ImageView mSupportCountIconImageView;

    private TextView mSupportNumTexView;

    private ImageView mSupportIconImageView;

    private ImageView mCommentIconImageView;

    private TextView mCommentNumTexView;

    private GridView mGridView;

    /**
     * The participants shown in the avatar grid. releaseGridview edits this list and then rebuilds
     * the grid adapter from it.
     */
    private List<JoinUserInfo> JoinUserInfo;

    private JoinUserAdapter joinUserAdpter;

    /**
     * Holds the id of the latest comment-list or comment-post request. The progress dialog's
     * dismiss listener cancels by this id.
     */
    private int nRequestId = -1;
    
    /**
     * Start index of the next comment page on the server. It grows by 10 on load-more, by 1 for
     * each comment received through the receiver, and shrinks by 1 per delete, so pages stay
     * aligned as the list shifts. Example: after the first page (offset 0), posting one comment
     * makes offset 1, so load-more asks for 11.
     */
    private int offset= 0;
    
    /**
     * The page size. The success path compares the page length with the literal 10 to decide
     * whether more pages may exist.
     */
    private int limit=10;
    
    private ImageButton mExpressionImageButton;

    private ImageButton mReleaseCommentImageButton;

    private EditText mCommentEditText;

    private EmojiView mEmojiView;

    /**
     * The box text from before the latest edit, captured in beforeTextChanged. It is put back when
     * an edit pushes the text past 70 characters.
     */
    String comment_content="";

    private long photoID;
    
    /**
     * Values of msg.what that the handler switches on. The handler is passed to CommentAdapter.
     */
    private static final int PHOTO_COMMENT_REPLY = 0;
    
    private static final int DELETE_COMMENT = 1;
    
    private Bundle bundle;
    
    /**
     * The launch mode from the "mark" extra. Mode 0 carries only a photo id; modes 1 and 2 carry a
     * PictureInfo. The reply message also overwrites this field.
     */
    private int type;
    
    /**
     * Screen metrics. The width is handed to getPhoto.
     */
    private DisplayMetrics dm;
    // 逻辑标志
    private boolean isReply = false;

    /**
     * Set from a reply message and passed to publishComment as the comment being answered.
     * Top-level comments send 0 instead.
     */
    private int referId;// 评论的ID

    /**
     * The target id for a reply, copied from the reply message. The boxed Long is unboxed when it
     * is passed to publishComment.
     */
    private Long eventId;

    /**
     * The display name shown in the reply hint and stored on the posted comment as its receiver.
     */
    private String receivedName;

    private int receivedId;

    /**
     * Registered in onCreate and unregistered in onDestroy. It delivers newly posted comments into
     * the list.
     */
    private ReFreshDataReceiver mReFreshDataReceiver;

    /**
     * Created during activity construction, so it runs on the main thread. It overrides
     * dispatchMessage, so messages are handled here and never reach handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case PHOTO_COMMENT_REPLY:
                    // The reply target is copied into fields and kept until send, so the send
                    // button posts a reply instead of a top-level comment.
                    isReply = msg.getData().getBoolean("isReply");
                    type = msg.getData().getInt("type");
                    referId = msg.getData().getInt("referId");
                    eventId = msg.getData().getLong("eventId");
                    receivedName = msg.getData().getString("receivedName");
                    receivedId = msg.getData().getInt("receivedId");

                    UtilComm.showSoftInput(PhotoCommentListActivity.this);
                    // Hides the emoji panel so that it and the soft keyboard are not both on
                    // screen.
                    if (mEmojiView.getVisibility() == View.VISIBLE) {
                        mEmojiView.setVisibility(View.GONE);
                    }
                    mOtherFootView.setVisibility(View.VISIBLE);
                    mCommentView.setVisibility(View.GONE);
                    // The hint names the person being answered, so the user can see a reply is in
                    // progress.
                    mCommentEditText.setHint("回复：" + receivedName);

                    mCommentEditText.requestFocus();
                    break;

                case DELETE_COMMENT:

                    // msg.obj carries the Integer id of the deleted comment. The loop handles only
                    // the first match.
                    int count = commentList.size();
                    int referId = (Integer)msg.obj;
                    for (int i = 0; i < count; i++) {
                        CommentInfo photoCommentInfo = commentList.get(i);
                        if (photoCommentInfo.getId() == referId) {
                        
                            // A match lowers the comment count and offset by 1, because the server
                            // list is now one shorter. It also removes the viewer's comment-type
                            // entry from the avatar grid before it removes the row.
                            mUserPhotoInfo.setNumOfComments(mUserPhotoInfo.getNumOfComments() - 1);
                            mCommentNumTexView.setText(mUserPhotoInfo.getNumOfComments() + "");
                            offset = offset - 1;
                            releaseGridview(false,true);
                            commentList.remove(i);
                            commentAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    
                    // Once the last comment is gone, the no-data footer shows again.
                    if(commentList.size()<1){
                        mMoodCommentListView.addFooterView(mNoDataView);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: image options and the loader must exist before initData uses them,
        // getParams_2 must set type and bundle before getData reads them, and initView must find
        // mEmojiView before getData configures it.
        setContentView(R.layout.mood_comment_list_layout);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mContext = this;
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
        mReFreshDataReceiver = new ReFreshDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ho.in.mi.refresh.data");
        // Uses the app's broadcast permission, so only senders that hold it can deliver refresh
        // broadcasts to this receiver.
        registerReceiver(mReFreshDataReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
        getParams_2();
        initView();
        getData();
        setListener();

    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        if (mReFreshDataReceiver != null) {
            unregisterReceiver(mReFreshDataReceiver);
        }
        super.onDestroy();
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so an absent "mark" behaves like launch mode 0.
     */
    public void getParams_2() {
        bundle = getIntent().getExtras();
        type = bundle.getInt("mark");
    }

    /**
     * The header is inflated without a parent and attached through addHeaderView. Setting a null
     * adapter leaves only the header showing until comments arrive.
     */
    public void initView() {
        headView = LayoutInflater.from(mContext).inflate(R.layout.photo_comment_listview_head, null);
        mNoDataView=LayoutInflater.from(mContext).inflate(R.layout.comment_no_data_layout, null);
        mUserNameTextView = (TextView)headView.findViewById(R.id.tv_user_name);
        mPhotoBgLayout = (RelativeLayout)headView.findViewById(R.id.photo_comment_head_bg);
        mPublishDateTextView = (TextView)headView.findViewById(R.id.tv_mood_publish_date);
        mUserHeadImageView = (ImageView)headView.findViewById(R.id.iv_user_head);
        mPhotoImageView = (ImageView)headView.findViewById(R.id.iv_photo);
        titleBar = (TitleBarView)findViewById(R.id.title_bar);
        titleBar.iconShow(true, true);
        mOtherFootView = findViewById(R.id.other_foot);
        mCommentView = findViewById(R.id.mySelf_foot);
        mMoodLikeLayout = (LinearLayout)findViewById(R.id.ll_mood_love);
        mMoodCommentTextView = (LinearLayout)findViewById(R.id.ll_mood_comment);
        mSupportCountIconImageView = (ImageView)headView.findViewById(R.id.iv_photo_support_icon);
        mSupportNumTexView = (TextView)headView.findViewById(R.id.tv_photo_support_num);
        mSupportIconImageView = (ImageView)findViewById(R.id.iv_mood_comment_icon);
        mCommentIconImageView = (ImageView)headView.findViewById(R.id.iv_photo_comment_icon);
        mCommentNumTexView = (TextView)headView.findViewById(R.id.tv_photo_comment_num);
        mGridView = (GridView)headView.findViewById(R.id.photo_comment_join_users);

        mExpressionImageButton = (ImageButton)findViewById(R.id.topic_comment_emotion);
        mReleaseCommentImageButton = (ImageButton)findViewById(R.id.topic_comment_top_sendbtn);
        mCommentEditText = (EditText)findViewById(R.id.topic_comment_bottom_msget);
        mEmojiView = (EmojiView)findViewById(R.id.emoji_view);
        mExpressionImageButton.setOnClickListener(this);

        mReleaseCommentImageButton.setOnClickListener(this);
        mCommentEditText.setOnClickListener(this);
        mMoodCommentListView = (ScollListView)findViewById(R.id.lv_mood_comment);
        
        // The load-more footer stays hidden until the first page actually has comments.
        mMoodCommentListView.setFootShow(false);
        mMoodCommentListView.addHeaderView(headView);
        mMoodCommentListView.setAdapter(null);
        
        // Scales from 1.0 to 1.5 around the view's centre. With one reversed repeat of 500 ms
        // each, the icon grows and then shrinks back over about 1000 ms. The anticipate
        // interpolator first pulls it slightly inward.
        mAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        AnticipateInterpolator mOvershootInterpolator = new AnticipateInterpolator(
                1.8f);

        mAnimation.setInterpolator(mOvershootInterpolator);
        // 重复次数
        mAnimation.setRepeatCount(1);
        // 动画时间
        mAnimation.setDuration(500);
        // 重复模式
        mAnimation.setRepeatMode(Animation.REVERSE);
        
        anima = (LinearLayout)findViewById(R.id.mood_comment_list_head_yuan);
        mNoContentLayout = (LinearLayout)findViewById(R.id.mood_comment_no_result);
        mLoadingImageView = (ImageView)findViewById(R.id.mood_comment_iv_load);
        reload = (Button)findViewById(R.id.mood_comment_reload);
        
        // The spinner is the image's background animation. Its start is posted so that it runs
        // after the view is attached and laid out.
        animationDrawable = (AnimationDrawable)mLoadingImageView.getBackground();
        mLoadingImageView.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });

    }

    private ScaleAnimation mAnimation;

    private Button reload;

    private LinearLayout anima;

    private LinearLayout mNoContentLayout;

    /**
     * The emoji panel gets one 7-column by 3-line page of type 1, the only type getEmojiContext
     * accepts. Every handled launch mode then fetches the photo details by id, and any other mode
     * makes no request.
     */
    public void getData() {
        ArrayList<EmojiInfo> mListData = new ArrayList<EmojiInfo>();

        EmojiInfo faceEmojiInfo = new EmojiInfo();
        faceEmojiInfo.setEmojiColumns(7);
        faceEmojiInfo.setEmojiData(ApplicationData.emojiData);
        faceEmojiInfo.setEmojiLines(3);
        faceEmojiInfo.setEmojiType(1);
        faceEmojiInfo.setTabIconId(R.drawable.emoji_icon);
        mListData.add(faceEmojiInfo);
        mEmojiView.setEmojiData(mListData);
        mEmojiView.setListener(this);
        
        if (type == 0) {
            photoID = bundle.getLong("photoID");
            getMoodData(photoID);
        } else if (type == 1) {
            // The extra gives an early value for mUserPhotoInfo, which is replaced when
            // getMoodData succeeds.
            mUserPhotoInfo = (PictureInfo)this.getIntent().getSerializableExtra("photoInfo");
            photoID = mUserPhotoInfo.getPictureId();
            getMoodData(photoID);
        }else if(type==2){
            mUserPhotoInfo = (PictureInfo)this.getIntent().getSerializableExtra("photoInfo");
            photoID = mUserPhotoInfo.getPictureId();
            getMoodData(photoID);
        }
    }

    /**
     * Runs only after getMoodData has parsed the photo and found it not blocked. It fills the
     * header, sets the title, whose right-side report text appears only on other users' photos,
     * sets the like state and participant grid, and then requests the first comment page.
     */
    public void initData(final PictureInfo userPhotoInfo,boolean isfirstLoad) {
        if (userPhotoInfo.getUserId() != CurrentUserInfo.getInstance().getUserInfo().getUserId()) {
            titleBar.setTitle("相片评论", "", false, "举报");
            mUserNameTextView.setText(userPhotoInfo.getNickName());
        } else {
            mUserNameTextView.setText("我");
            titleBar.setTitle("相片评论", "", false, "");
        }

        // ClickInfoDao returns 10000 when it has no like recorded for this user and photo. Any
        // other result counts as liked and selects the pressed icon.
        boolean bLike = (ClickInfoDao.getInstance().findUserInfo(
                CurrentUserInfo.getInstance().getUserInfo().getUserId(), mUserPhotoInfo.getPictureId()) != 10000
                ? true : false);

        if (bLike) {
            mSupportIconImageView.setBackgroundResource(R.drawable.time_line_praise_pressed_icon);
            mSupportCountIconImageView.setBackgroundResource(R.drawable.time_line_praise_pressed_icon);
        } else {
            mSupportIconImageView.setBackgroundResource(R.drawable.time_line_praise_normal_icon);
            mSupportCountIconImageView.setBackgroundResource(R.drawable.time_line_praise_normal_icon);
        }

        mSupportNumTexView
                .setText((mUserPhotoInfo.getNumOfLike() == 0) ? "0" : mUserPhotoInfo.getNumOfLike()
                        + "");
        mCommentNumTexView.setText(mUserPhotoInfo.getNumOfComments() + "");
        JoinUserInfo = mUserPhotoInfo.getJoinUser();
        // The grid is sized to hold exactly the current number of participants in one row.
        setGridViewParams(JoinUserInfo.size(), mGridView);
        joinUserAdpter = new JoinUserAdapter(mContext, JoinUserInfo, 1, 10);
        mGridView.setAdapter(joinUserAdpter);
        // Makes the no-data message visible inside its layout. The layout itself is attached only
        // when the first page comes back empty.
        mNoDataView.findViewById(R.id.comment_no_data).setVisibility(View.VISIBLE);
        imageLoader.displayImage(userPhotoInfo.getUserHeadUrl(), mUserHeadImageView,options,listener);

        getPhoto(userPhotoInfo, dm.widthPixels, mPhotoImageView);
        mPublishDateTextView.setText(UtilComm.formatDate(userPhotoInfo.getCreateTime() + "",
                "yyyy-MM-dd HH:mm"));

        // The first comment page runs only after the photo details arrive. Here isfirstLoad is
        // true, so a failure shows the full-page reload layout, not the footer's retry text.
        getPhotoCommentList(userPhotoInfo.getPictureId(), offset, limit,isfirstLoad);
    }
    
    /**
     * Called last in onCreate. The photo request's results reach the UI through runOnUiThread, so
     * they arrive after these listeners are attached.
     */
    private void setListener() {
        mMoodLikeLayout.setOnClickListener(this);
        mMoodCommentTextView.setOnClickListener(this);
        mCommentIconImageView.setOnClickListener(this);
        mSupportCountIconImageView.setOnClickListener(this);
        titleBar.setLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilComm.hideSoftInput(PhotoCommentListActivity.this);
                finish();
            }
        });
        titleBar.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks for a local report record for this picture, keyed with "yes", "5" and the
                // user id. If one exists, the user gets a toast instead of a second report dialog.
                boolean b = CommonInfoDao.getInstance().find(mUserPhotoInfo.getPictureId()+"","yes","5",CurrentUserInfo.getInstance().getUserInfo().getUserId());
                if(b){
                    UtilComm.showToast(mContext, "您已举报过了，管理员会即时认真审查的，请放心等待", false);
                }else{
                    UtilDialog.showReportDialog(mContext, mUserPhotoInfo.getUserId(),5,mUserPhotoInfo.getPictureId());
                }
            }
        });
        mUserHeadImageView.setOnClickListener(this);

        mMoodCommentListView.setOnLoadMoreListener(new ScollListView.OnLoadingListener() {
            @Override
            public void onLoading() {
                // Keeps the old offset so that a failed page can roll it back.
                oldOffset = offset;
                offset += 10;
                getPhotoCommentList(mUserPhotoInfo.getPictureId(),offset,limit,false);
            }
        });

        mCommentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmojiView.getVisibility() == View.VISIBLE) {
                    mEmojiView.setVisibility(View.GONE);
                }
            }
        });
        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // The watcher already runs on the UI thread, so runOnUiThread runs this at once.
                // When the text goes over 70 characters, the text from before the edit is
                // restored. Example: pasting 5 characters into a 70-character comment gives 75, so
                // the 70 captured in beforeTextChanged are put back. The restored text fires the
                // watcher again but stays within the limit.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (s.toString().length() > 70) {
                            mCommentEditText.setText(comment_content.toString());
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
            public void afterTextChanged(final Editable s) {

            }
        });
        // Retries the first page at the current offset with isFirst true, so another failure
        // brings the full-page reload layout back.
        reload.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mNoContentLayout.setVisibility(View.GONE);
                anima.setVisibility(View.VISIBLE);
                mLoadingImageView.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        animationDrawable.start();                        
                    }
                });
                getPhotoCommentList(mUserPhotoInfo.getPictureId(),offset,limit,true);
            }
        });

    }

    /**
     * The offset before the latest load-more. onFailed restores it.
     */
    private int oldOffset;
    private List<CommentInfo> tempList;
    private CustomProgressdialog pd;

    private ImageLoader imageLoader;
    DisplayImageOptions options;
    AnimateFirstDisplayListener listener;

    /**
     * Fetches one page of comments from mOffset. Success attaches the page; isFirst matters only
     * on failure, where it chooses between the full-page reload layout and the footer's retry
     * text.
     */
    public void getPhotoCommentList(final long eventId,final int mOffset,final int mLimit,final boolean isFirst) {
        nRequestId = RequestBeanPhoto.doGetMoodCommentList(eventId, mOffset,mLimit, true,
                new ResponseCallBack() {
                    @Override
                    public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
                            Object objExtra) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any successful page hides the loading overlay and shows the
                                // list.
                                mMoodCommentListView.setVisibility(View.VISIBLE);
                                anima.setVisibility(View.GONE);
                                mLoadingImageView.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        animationDrawable.start();
                                    }
                                });
                                tempList = DataParseWorldMood.getMoodCommentList(responseInfo
                                        .getResult());
                                
                                // The footers are chosen by ownership: the owner sees the text box
                                // directly, while others get the alternate footer.
                                if (mUserPhotoInfo.getUserId() != CurrentUserInfo.getInstance()
                                        .getUserInfo().getUserId()) {
                                    mOtherFootView.setVisibility(View.GONE);
                                    mCommentView.setVisibility(View.VISIBLE);
                                } else {
                                    mOtherFootView.setVisibility(View.VISIBLE);
                                    mCommentView.setVisibility(View.GONE);
                                }
                                // An empty commentList means this is the first page that reached
                                // the list. That page creates the adapter with the handler, so
                                // rows can post reply and delete messages; later pages only append
                                // and notify.
                                if(commentList.size()==0){
                                    commentList.addAll(tempList);
                                    if(tempList.size()==0){
                                        mMoodCommentListView.addFooterView(mNoDataView);
                                        mPhotoBgLayout.setBackgroundResource(R.drawable.login_ed_bg);
                                    }else{
                                        mPhotoBgLayout.setBackgroundResource(R.drawable.topic_comment_up_bg);
                                        mMoodCommentListView.removeFooterView(mNoDataView);
                                        mMoodCommentListView.setFootShow(true);
                                        // A full page of 10 means more may exist, so load-more
                                        // stays enabled. Example: 10 comments keep it on and 7
                                        // turn it off. If exactly 10 exist in all, the next page
                                        // returns 0 and turns it off.
                                        if(tempList.size()==10){
                                            mMoodCommentListView.stopLoadMore(true,"");
                                        }else{
                                            mMoodCommentListView.stopLoadMore(false,"");
                                        }
                                    }
                                    commentAdapter = new CommentAdapter(mContext, commentList, handler, 3,mUserPhotoInfo.getUserId());
                                    mMoodCommentListView.setAdapter(commentAdapter);
                                }else{
                                    commentList.addAll(tempList);
                                    if(tempList.size()==10){
                                        mMoodCommentListView.stopLoadMore(true,"");
                                    }else{
                                        mMoodCommentListView.stopLoadMore(false,"");
                                    }
                                    commentAdapter.notifyDataSetChanged();
                                }
                                
                            }
                        });
                    }

                    @Override
                    public void onFailed(int nTaskId, final ResponseInfo responseInfo,
                            Object objExtra) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                
                                 // Rolls back the step taken by load-more. For the first page,
                                 // oldOffset is still 0.
                                 offset = oldOffset;
                                 if(isFirst){
                                     mNoContentLayout.setVisibility(View.VISIBLE);
                                     anima.setVisibility(View.GONE);
                                     mMoodCommentListView.setVisibility(View.GONE);
                                 }else{
                                     // The footer shows retry text; tapping it triggers load-more
                                     // again from the restored offset.
                                     mMoodCommentListView.stopLoadMore(true,"加载失败,点击重试");
                                 }
                                 
                            }
                        });
                    }

                    @Override
                    public void onCanceled(int nTaskId) {

                    }
                });
    }
    private ImageView mLoadingImageView;
    
    private AnimationDrawable animationDrawable;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the avatar opens the poster's timeline, but only for other users; Gender is
            // always sent as 0.
            case R.id.iv_user_head:
                if (mUserPhotoInfo.getUserId() != CurrentUserInfo.getInstance().getUserInfo()
                        .getUserId()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("UserId", mUserPhotoInfo.getUserId());
                    bundle.putString("NickName", mUserPhotoInfo.getNickName());
                    bundle.putString("HeadPortraitUrl", mUserPhotoInfo.getUserHeadUrl());
                    bundle.putInt("Gender", 0);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, TimeLineOfOthersActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            // Showing the panel focuses the box and hides the keyboard, so emoji go into the
            // comment text.
            case R.id.topic_comment_emotion:
                if (mEmojiView.getVisibility() == View.GONE) {
                    mCommentEditText.requestFocus();
                    mEmojiView.setVisibility(View.VISIBLE);
                    UtilComm.hideSoftInput(this);
                } else {
                    mEmojiView.setVisibility(View.GONE);
                    mEmojiView.setVisibility(View.GONE);
                }
                break;
            // Checks run in order: empty text, then text UtilComm.isNotOnlyLineFeeds rejects, then
            // a pending reply, then a top-level comment, which needs loaded photo details.
            case R.id.topic_comment_top_sendbtn:
                if (!TextUtils.isEmpty(mCommentEditText.getText().toString())) {

                    // Text for which UtilComm.isNotOnlyLineFeeds returns false is rejected, in the same
                    // way as empty text.
                    if (!UtilComm.isNotOnlyLineFeeds(mCommentEditText.getText().toString())) {
                        UtilComm.showToast(mContext, "写点东西吧！", false);
                        return;
                    }else if(isReply){
                        // The reply flag is cleared before posting, so the next send is a
                        // top-level comment whether or not this reply succeeds.
                        isReply = false;
                        publishComment(mCommentEditText.getText().toString(), referId, eventId, receivedName, receivedId);
                    }else if(mUserPhotoInfo!=null){
                        // A top-level comment uses refer id 0, the picture id as its target, and
                        // the photo owner as its receiver.
                        publishComment(mCommentEditText.getText().toString(), 0,
                                mUserPhotoInfo.getPictureId(),
                                mUserPhotoInfo.getNickName(),
                                mUserPhotoInfo.getUserId());
                        return;
                    }else{
                        UtilComm.showToast(mContext, "获取数据失败，不能评论！", false);
                        return;
                    }
                } else {
                    UtilComm.showToast(mContext, "写点东西吧！", false);
                }
                break;
            case R.id.ll_mood_love:
            case R.id.iv_photo_support_icon:

                // Same lookup as in initData: a result other than 10000 means the viewer has
                // already liked the photo.
                boolean isLiked = (ClickInfoDao.getInstance().findUserInfo(
                        CurrentUserInfo.getInstance().getUserInfo().getUserId(),
                        mUserPhotoInfo.getPictureId()) != 10000);
                // Likes work only on other users' photos. A current like is passed as isRequest
                // true, which makes response undo it.
                if (mUserPhotoInfo.getUserId() != CurrentUserInfo.getInstance().getUserInfo()
                        .getUserId()) {
                    response(mUserPhotoInfo.getPictureId(), isLiked);
                }

                break;
            case R.id.ll_mood_comment:
            case R.id.iv_photo_comment_icon:
                // Opens the text box for a top-level comment. Any reply target already set stays
                // in effect.
                UtilComm.showSoftInput(this);
                mCommentEditText.requestFocus();
                mOtherFootView.setVisibility(View.VISIBLE);
                mCommentView.setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the emoji panel and finishes the activity only when the panel is
        // already hidden. It always consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEmojiView.getVisibility() == View.GONE) {
                finish();
            } else {
                mEmojiView.setVisibility(View.GONE);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Fades an image in only the first time its URI loads. The static list is shared by every
     * instance in the process, so later loads of the same URI appear at once.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView)view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * isRequest true means the viewer already likes the photo, so this removes the like; false
     * adds one. Both broadcasts, the local count, the stored like, the icons, the grid and the
     * animation change before the server call is started.
     */
    public void response(final long id, final boolean isRequest) {

        Intent intent = new Intent("com.ho.in.mi.photo.refresh.supportdata");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        bundle.putLong("eventId", id);
        bundle.putBoolean("isRequest", isRequest);
        intent.putExtras(bundle);
        // The second broadcast reuses the same intent and bundle, so it carries the first
        // broadcast's extras plus the timeline keys. IsAdd is the inverse of isRequest.
        sendBroadcast(intent);
        
        bundle.putLong("EventID", id);
        bundle.putBoolean("IsComments", false);
        bundle.putBoolean("IsAdd", isRequest?false:true);
        bundle.putInt("UserID", mUserPhotoInfo.getUserId());
        bundle.putInt("operateUserID", CurrentUserInfo.getInstance().getUserInfo().getUserId());
        intent.putExtras(bundle);
        intent.setAction("com.ho.in.mi.request.timeline");
        sendBroadcast(intent);
        
        if (!isRequest) {
            this.mUserPhotoInfo.setNumOfLike(this.mUserPhotoInfo.getNumOfLike() + 1);
            // 自己赞过
            ClickInfoDao.getInstance().save(
                    CurrentUserInfo.getInstance().getUserInfo().getUserId(), id, 0);
            mSupportIconImageView.setBackgroundResource(R.drawable.time_line_praise_pressed_icon);
            mSupportCountIconImageView
                    .setBackgroundResource(R.drawable.time_line_praise_pressed_icon);
        } else {
            this.mUserPhotoInfo.setNumOfLike(this.mUserPhotoInfo.getNumOfLike() - 1);
            ClickInfoDao.getInstance().delelteAllById(
                    CurrentUserInfo.getInstance().getUserInfo().getUserId(), id);
            mSupportIconImageView.setBackgroundResource(R.drawable.time_line_praise_normal_icon);
            mSupportCountIconImageView
                    .setBackgroundResource(R.drawable.time_line_praise_normal_icon);
        }
        // Adding a like puts the viewer into the grid as a like participant; removing one deletes
        // the viewer's like-type entry only.
        releaseGridview(isRequest ? false : true,false);
        mSupportNumTexView
                .setText((mUserPhotoInfo.getNumOfLike() == 0) ? "0" : mUserPhotoInfo.getNumOfLike()
                        + "");
        mSupportCountIconImageView.startAnimation(mAnimation);
        mSupportIconImageView.startAnimation(mAnimation);

        // The server call runs on a plain background thread with a null callback, so its outcome
        // does not reach this screen.
        new Thread() {
            @Override
            public void run() {
                if (!isRequest) {
                    // 在此开一个线程完成 上报服务器记录操作

                    RequestBeanPhoto.doPostLikePhoto(id, false, null);
                } else {
                    // 取消点赞
                    RequestBeanPhoto.doPostCancelLikePhoto(id, false, null);
                }
            };
        }.start();

    }

    private int moodRequestId = -1;

    /**
     * Every failure finishes the activity: status 404001 and all other failures each get their own
     * toast. A successful response with a nonzero block flag also finishes it, so the screen stays
     * open only with usable details.
     */
    public void getMoodData(final long id) {
        moodRequestId = RequestBeanPhoto.doGetPhotoInfo(id, true, new ResponseCallBack() {

            @Override
            public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // This replaces any copy taken from the intent, so later counts and ids
                        // come from the server.
                        mUserPhotoInfo = DataParseWorldPhoto.getPhotoInfo(responseInfo.getResult());
                        if(mUserPhotoInfo.getBlock()==0){
                            initData(mUserPhotoInfo,true);
                        }else{
                            UtilComm.showToast(mContext, "此照片已经被屏蔽", false);
                            finish();
                        }
                        
                    }
                });
            }

            @Override
            public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(responseInfo.getStatus()==404001){
                            UtilComm.showToast(mContext, "该照片已被主人删除！", false);
                            finish();
                        }else{
                            UtilComm.showToast(mContext, "获取照片详情失败！", false);
                            finish();
                        }
                    }
                });

            }

            @Override
            public void onCanceled(int nTaskId) {
            }
        });
    }

    /**
     * Loads the photo's small-image URL through the shared options, which cache in memory and on
     * disk and use RGB_565 bitmaps.
     */
    public void getPhoto(PictureInfo userPhotoInfo, int screenWidth, ImageView iv) {
        imageLoader.displayImage(userPhotoInfo.getSmallImageUrl(), iv,options,listener);
    }

    /**
     * Listens to the same action publishComment sends, which is how this activity's own new
     * comments get into its list. Only type 3 broadcasts for the current photoID are handled.
     */
    public class ReFreshDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ho.in.mi.refresh.data")) {
                int type = intent.getExtras().getInt("type");
                if (type == 3 && intent.getExtras().getLong("eventId") == photoID) {
                    // Moves offset up by 1 because the new comment shifts the server list.
                    // Example: with offset 10, the next load-more asks for 21 and skips the 11
                    // comments already held.
                    offset= offset+1;
                    mMoodCommentListView.removeFooterView(mNoDataView);
                    mPhotoBgLayout.setBackgroundResource(R.drawable.topic_comment_up_bg);
                    CommentInfo moodCommentInfo = (CommentInfo)intent.getExtras().getSerializable(
                            "moodCommentInfo");
                    // The comment goes in first, matching the newest-first position it takes here.
                    // Until the first page has built the adapter, it is not inserted.
                    if(commentList != null && commentAdapter != null){
                        commentList.add(0, moodCommentInfo);
                        commentAdapter.notifyDataSetChanged();
                    }
                    
                }
            }
        }
    }

    /**
     * Posts a comment or reply and shows a progress dialog. Any dismiss of that dialog, including
     * the dismisses in both callbacks, calls cancelRequest with nRequestId.
     */
    public void publishComment(final String commentContent, final int referId, final long eventId,
            final String receivedName, final int receivedId) {
        pd = new CustomProgressdialog(mContext, "正在提交中...", true, true, true);
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                HttpRequestManager.cancelRequest(nRequestId);
            }
        });
        String url = "/album/photo/review/post.json";
        nRequestId = RequestBeanMood.doPostSendComment(eventId, referId, commentContent, url, true,
                new ResponseCallBack() {
                    @Override
                    public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                
                                UtilComm.showToast(mContext, "评论已经成功提交", false);
                                
                                // Builds the comment locally from the id returned by the server
                                // and the current user's profile, rather than fetching it again.
                                Intent intent = new Intent("com.ho.in.mi.refresh.data");
                                CommentInfo moodCommentInfo = new CommentInfo();
                                int id = DataParseWorldMood.getResultId(responseInfo.getResult(),
                                        "id");
                                moodCommentInfo.setId(id);
                                moodCommentInfo.setEventId(eventId);
                                moodCommentInfo.setReferId(referId);
                                moodCommentInfo.setReviewer(CurrentUserInfo.getInstance()
                                        .getUserInfo().getUserId());
                                moodCommentInfo.setCreateAt(System.currentTimeMillis());
                                moodCommentInfo.setReceiver(receivedId);
                                moodCommentInfo.setReceiverNickName(receivedName);
                                moodCommentInfo.setReviewerNickName(CurrentUserInfo.getInstance()
                                        .getUserInfo().getNickName());
                                moodCommentInfo.setReviewerAvatar(CurrentUserInfo.getInstance()
                                        .getUserInfo().getUserIconUrl());
                                // The content is read from the box here, before the box is cleared
                                // further down.
                                moodCommentInfo.setContent(mCommentEditText.getText().toString());
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 3);
                                bundle.putLong("eventId", eventId);
                                bundle.putSerializable("moodCommentInfo", moodCommentInfo);
                                intent.putExtras(bundle);
                                // This broadcast reaches ReFreshDataReceiver, which puts the new
                                // comment at the top and moves offset up.
                                sendBroadcast(intent);

                                // Replying to oneself adds no grid entry. Otherwise the viewer is
                                // added as a comment participant unless already present.
                                if (receivedId != CurrentUserInfo.getInstance().getUserInfo()
                                        .getUserId()) {
                                    releaseGridview(true,true);
                                }

                                // The intent and bundle are reused, so the timeline broadcast also
                                // carries type, eventId and the comment object.
                                bundle.putLong("EventID", eventId);
                                bundle.putBoolean("IsComments", true);
                                bundle.putBoolean("IsAdd", true);
                                bundle.putInt("UserID", receivedId);
                                bundle.putInt("operateUserID", CurrentUserInfo.getInstance().getUserInfo().getUserId());
                                intent.putExtras(bundle);
                                intent.setAction("com.ho.in.mi.request.timeline");
                                sendBroadcast(intent);
                                
                                // A separate broadcast reports the commented picture id under its
                                // own action.
                                Intent CommentIntent = new Intent();
                                CommentIntent.putExtra("PictureId", eventId);
                                CommentIntent.putExtra("isComment", true);
                                CommentIntent.setAction("com.ho.in.mi.refresh.photo.comment");
                                sendBroadcast(CommentIntent);

                                if (mEmojiView.getVisibility() == View.VISIBLE) {
                                    mEmojiView.setVisibility(View.GONE);
                                    mEmojiView.setVisibility(View.GONE);
                                }
                                // Restores the default hint after a reply and clears the text;
                                // both happen only after the content was read above.
                                mCommentEditText.setHint("说点什么吧");
                                mCommentEditText.setText("");
                                mUserPhotoInfo
                                        .setNumOfComments(mUserPhotoInfo.getNumOfComments() + 1);
                                mCommentNumTexView.setText(mUserPhotoInfo.getNumOfComments() + "");
                                
                                // For other users' photos the keyboard and input footer are put
                                // away again. Owners keep the text box open.
                                if (mUserPhotoInfo.getUserId() != CurrentUserInfo.getInstance()
                                        .getUserInfo().getUserId()) {
                                    UtilComm.hideSoftInput(PhotoCommentListActivity.this);
                                    mOtherFootView.setVisibility(View.GONE);
                                    mCommentView.setVisibility(View.VISIBLE);
                                    mEmojiView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int nTaskId, final ResponseInfo responseInfo,
                            Object objExtra) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null) {
                                    pd.dismiss();
                                }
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
     * Backspace from the emoji panel removes the last character and puts the cursor at the end; an
     * empty box is left as it is.
     */
    @Override
    public void deleteFuntion() {
        String mStringBuffer = mCommentEditText.getText().toString();
        if (mStringBuffer.length() > 0) {
            mStringBuffer = mStringBuffer.substring(0, mStringBuffer.length() - 1);
            mCommentEditText.setText(mStringBuffer);
            mCommentEditText.setSelection(mCommentEditText.getText().toString().length());

        }
    }

    /**
     * Only type 1 content is accepted. It is appended at the end whatever the cursor position, and
     * the 70-character watcher still applies.
     */
    @Override
    public void getEmojiContext(int MsgType, String MsgContext, String sourceId, int coverId) {
        if (MsgType == 1) {
            mCommentEditText.setText(mCommentEditText.getText().toString() + MsgContext);
            mCommentEditText.setSelection(mCommentEditText.getText().toString().length());
        }
    }

    /**
     * Each avatar gets 28dp and one column, so the grid is as wide as its items. Example: 3
     * participants give an 84dp-wide grid with 3 columns, right-aligned with an 8dp margin.
     */
    private void setGridViewParams(int itemCount, GridView gridView) {
        int mItemWidth = UtilComm.dip2px(mContext, 28);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemCount * (mItemWidth),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = UtilComm.dip2px(mContext, 8);

        gridView.setLayoutParams(params);
        gridView.setNumColumns(itemCount);
    }

    
    
    /**
     * Adds the viewer to the front of the participant list, or removes the viewer's entries of one
     * kind, then rebuilds the grid. isComments selects join type 1 (comment) or 2 (like).
     */
    public void releaseGridview(boolean isAdd,boolean isComments) {
        if(isAdd){
            JoinUserInfo joinUserInfo = new JoinUserInfo();
            UserInfo userInfo = CurrentUserInfo.getInstance().getUserInfo();
            // The viewer is added only if not already present in any role. Example: someone who
            // liked the photo and then comments keeps the single like entry.
            int type = getJoinUserIndex();
            if (type == 0) { // 说明没有对此动态点赞或评论
                joinUserInfo.setGender(userInfo.getGender());
                joinUserInfo.setJoinType(isComments ? 1 : 2);
                joinUserInfo.setHeadPortrait(userInfo.getUserIconUrl());
                joinUserInfo.setNickName(userInfo.getNickName());
                joinUserInfo.setUserId(userInfo.getUserId());
                // When 5 entries are present, the last is dropped before the viewer is inserted
                // first, so adding never goes past 5.
                if (JoinUserInfo.size() == 5) {
                    JoinUserInfo.remove(4);
                    JoinUserInfo.add(0, joinUserInfo);
                } else {
                    JoinUserInfo.add(0, joinUserInfo);
                }
            }
            
        }else{
            for (int i = 0; i < JoinUserInfo.size(); i++) {
                UtilComm.log("JoinUserInfo.get("+i+").getUserId()  ="+JoinUserInfo.get(i).getUserId());
                if (CurrentUserInfo.getInstance().getUserInfo().getUserId() == JoinUserInfo.get(i)
                        .getUserId()) {                    
                    UtilComm.log("JoinUserInfo.get("+i+").getJoinType()  ="+JoinUserInfo.get(i).getJoinType());
                    if((JoinUserInfo.get(i).getJoinType()==1&&isComments)||(JoinUserInfo.get(i).getJoinType()==2&&!isComments)){                        
                        // Only entries of the viewer with the matching join type go. The i-- makes
                        // the next pass recheck the index that now holds the following entry.
                        JoinUserInfo.remove(i);
                        i--;
                    }
                }
            }
        }
        
        // A new adapter is built so the grid's column count and width match the edited list.
        setGridViewParams(JoinUserInfo.size(), mGridView);
        joinUserAdpter = new JoinUserAdapter(mContext, JoinUserInfo, 1, 10);
        mGridView.setAdapter(joinUserAdpter);
    }

    /**
     * 当前用户在参与者中的标识：0 未参与，1 评论，2 点赞
     */
    public int getJoinUserIndex() {
        int number = 0;
        // The first entry whose user id matches the viewer decides the result; the loop length
        // comes from JoinUserInfo.
        for (int i = 0; i < JoinUserInfo.size(); i++) {
            if (CurrentUserInfo.getInstance().getUserInfo().getUserId() == mUserPhotoInfo
                    .getJoinUser().get(i).getUserId()) {
                // Any join type other than 1 is reported as 2. releaseGridview only tests whether
                // the result is 0.
                number = JoinUserInfo.get(i).getJoinType() == 1 ? 1 : 2;
                return number;
            }
        }
        return number;
    }
}
