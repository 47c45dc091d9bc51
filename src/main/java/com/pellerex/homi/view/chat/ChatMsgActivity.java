/*
 * Runs a one-to-one chat screen between the signed-in user and the receiver passed in the launch
 * extras. It loads the newest page of stored messages from TalkInfoDao, shows them through
 * ChatMsgAdapter, and sends text, location, voice, image and animation messages. Every send goes
 * out as a socket request, with an HTTP upload first for voice and image, and is saved locally and
 * queued in sendMsgInfos. A background thread asks the handler every 5 seconds to mark queued
 * messages older than 20 seconds as failed, and delivery receipts arriving by broadcast dequeue
 * them and mark them sent. An inner broadcast receiver appends incoming messages and handles block
 * notices, receipts, friend approval and single-message deletion, all against the shared
 * messageInfos list that backs the adapter.
 */
package com.pellerex.homi.view.chat;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.app.LocationManager;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanChat;
import com.pellerex.homi.common.parse.DataParseChat;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.model.chat.TalkInfo;
import com.pellerex.homi.model.other.EmojiInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.adapter.ChatMoreFunctionAdapter;
import com.pellerex.homi.view.custom.ChatMsgListView;
import com.pellerex.homi.view.custom.EmojiView;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天页面
 * 
 */
public class ChatMsgActivity extends BaseActivity implements EmojiView.CallBack {
    private TitleBarView titleBar;
    private ChatMsgListView mListView;
    private ChatMsgAdapter mChatAdapter;
    private LinearLayout mMicLayout;
    private Button mVoiceBtn;
    /**
     * Rows shown by the adapter; every append from a send or an incoming broadcast trims it from
     * the front back to mPageCout entries, while pull-to-refresh prepends older pages without
     * trimming.
     */
    private ArrayList<TalkInfo> messageInfos = new ArrayList<TalkInfo>();
    /**
     * Most recently fetched page from the database; its first element's chat time is the cursor
     * passed to findTalkInfo when pull-to-refresh loads the next older page.
     */
    private ArrayList<TalkInfo> tempMsgInfos = new ArrayList<TalkInfo>();
    /**
     * Outgoing messages still waiting for a receipt; appended by each send method, removed by
     * receipts, block notices or the 20-second timeout, and read for its size by
     * SendMsgInfosThread.
     */
    private ArrayList<TalkInfo> sendMsgInfos = new ArrayList<TalkInfo>();
    /**
     * Unread rows for this conversation fetched in initData; only their type "5" chat ids are
     * copied into chatIdLists.
     */
    private ArrayList<TalkInfo> unreadMsgIds = new ArrayList<TalkInfo>();
    /**
     * Header code passed unchanged to every SocketRequestBean.doSocketRequest call made here.
     */
    private short mHeadCode = 15;
    /**
     * Page size for database queries and the cap applied to messageInfos after each append; with
     * 30, a 31st message pushes the oldest row out of the list.
     */
    private int mPageCout = 30;
    /**
     * Starts at 1 and drops to 0 on the first touch of the text field, so only that first touch
     * hides the keyboard button.
     */
    private int mInput = 1;
    /**
     * Stays 0 when the activity is started without extras, because getParams_2 only reads fields
     * from a non-null bundle.
     */
    private int mReceiverId = 0;
    private String mUserIconUrl = "";
    private String mNickName = "";
    private int mGender = 1;
    private EditText mMsgEt;
    private ImageButton mSendMsgIBtn;
    private EmojiView mEmojiView;
    private ImageButton mMoreIBtn;
    private Context context;
    private GridView mMoreGridView;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Height in dp, converted to pixels with dip2px when initView sizes the function grid.
     */
    private static final int MORE_GRID_VIEW_HEIGHT = 207;
    /**
     * Whole seconds of the current recording, counted by the timer task and reset to 0 after each
     * send or failed release.
     */
    private int mVoiceTimeLenght;
    private String mVoidPath;
    private ImageButton mKeyboardIBtn;
    private ImageButton mKeyvoiceIBtn;
    private Bundle mBundle;
    /**
     * True from a long press until release or the 60-second limit; startRecord checks it so a
     * recording that finishes preparing after release starts no popup or timer.
     */
    private boolean isRecord;
    private String mVoiceName;
    private ImageView mMicImageView;
    private AnimationDrawable mMicAnimation;
    /**
     * Set when the 60-second limit has already sent the voice, so the following finger release
     * clears it instead of showing the failure toast.
     */
    private boolean isTimeOut = false;
    private boolean isFromMessageCenter = false;

    private final static int PALY_MIC_ANIMATION = 15;
    private PopupWindow mMicPopupWindow;
    private VoiceManager mVoiceManager;

    private final static String PHOTO_NAME = "temp.jpg";
    /**
     * Thumbnail size chosen from screen width in initView; also the target size when an outgoing
     * image is shrunk for the cache.
     */
    private int mAdapterImageSize = 200;
    private final static File PHOTO_DIR = new File(ConstantsApp.SDCARD_ROOT_PATH + "/homi");

    private View mMicView;
    private View mVoiceFail;
    private Toast mRecordToast;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private ProgressBar mRecordPrepareProgressBar;
    /**
     * Gate for addSession: a chat session row is created and announced only after this screen has
     * sent or inserted a message.
     */
    private boolean isChat = false;
    private SendMsgInfosThread mSendMsgInfosThread;

    /**
     * Handler message codes; 16 and 17 are handled without named constants below.
     */
    private final static int SELECT_LIST_LAST = 1;
    private final static int REMOVE_SEND_SUCCESS_MSG = 7;
    private final static int SEND_TEXT_MSG_AGAIN = 8;
    private final static int SEND_LOCATION_MSG_AGAIN = 9;
    private final static int SEND_IMAGE_MSG_AGAIN = 10;

    private final static int OPERATION_FAIL = 14;

    /**
     * Chat ids handed to every ChatMsgAdapter; holds unread type "5" ids from load, the id of each
     * animation sent here and the id of each message received by broadcast.
     */
    private ArrayList<String> chatIdLists = new ArrayList<String>();
    private SMSReceiver mReceiver;
    /**
     * Defaults to 1 when the extra is missing; a value of 0 while isFromMessageCenter is true
     * inserts the mood text and suffixes the first reply.
     */
    private int isReply = 1;
    private String moodContent = "";
    private int mMoodId;

    /**
     * 隐藏软键盘线程
     */
    private Runnable hideSoftInputRunnale = new Runnable() {

        // Posted 200 ms after switching to voice input; the catch keeps a failure to hide the
        // keyboard from crashing the click path.
        @Override
        public void run() {
            try {
                UtilComm.hideSoftInput(ChatMsgActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 显示软键盘线程
     */
    private Runnable showSoftInputRunnale = new Runnable() {

        // Posted 200 ms after switching back to text input; requestFocus runs after showSoftInput
        // so the field receives the keyboard.
        @Override
        public void run() {
            try {
                UtilComm.showSoftInput(ChatMsgActivity.this);
                mMsgEt.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created when the activity is constructed, so it runs on the main thread; worker threads,
     * timers and the adapter reach the UI through it, and each case is wrapped so one bad message
     * cannot crash the loop.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                case SELECT_LIST_LAST:

                    // Makes the list visible even if it started empty, then scrolls to the last
                    // row; an offset of -200 puts that row's top 200 px above the list's top edge.
                    mListView.setVisibility(View.VISIBLE);
                    mListView.setSelectionFromTop(mChatAdapter.getCount() - 1, -200);
                    // Every send posts this code, so addSession runs after each send and registers
                    // the chat session once isChat is true.
                    addSession();
                    break;
                case REMOVE_SEND_SUCCESS_MSG:
                    // Marks a pending message failed once more than 20 seconds have passed since
                    // its cid time; for a message sent at t, the first 5-second poll after t+20 s
                    // catches it.
                    for (int i = 0; i < sendMsgInfos.size(); i++) {
                        if ((new Date().getTime() - sendMsgInfos.get(i).getTime()) > 20 * 1000) {

                            for (int j = 0; j < messageInfos.size(); j++) {
                                if (messageInfos.get(j).getChatId().equals(sendMsgInfos.get(i).getChatId())) {
                                    messageInfos.get(j).setIsSendSuccess("0");
                                    // Rebuilds the adapter for each matching row so the failed
                                    // state shows, and scrolls back to the bottom.
                                    mChatAdapter = new ChatMsgAdapter(context, 0, messageInfos, mUserIconUrl,
                                            handler, mGender, mAdapterImageSize, chatIdLists, mSizeOfAnim,
                                            mNickName);
                                    mListView.setAdapter(mChatAdapter);
                                    mListView.setSelectionFromTop(mChatAdapter.getCount() - 1, -200);
                                }
                            }
                            sendMsgInfos.get(i).setIsSendSuccess("0");
                            // Persists the failed state before the entry leaves the pending list,
                            // so the stored row agrees with the screen.
                            TalkInfoDao.getInstance().updateMySendMsg(sendMsgInfos.get(i));
                            sendMsgInfos.remove(i);
                            // Stepping the index back after remove keeps the entry that shifted
                            // into position i from being skipped.
                            i--;
                        }
                    }
                    break;
                case SEND_TEXT_MSG_AGAIN:
                    // Resend requests carry the original content in msg.obj; null or empty content
                    // is ignored rather than triggering the empty-message toast.
                    if (msg.obj != null && !"".equals(msg.obj)) {
                        sendTextMsg((String) msg.obj, "1");
                    }
                    break;
                case SEND_LOCATION_MSG_AGAIN:
                    if (msg.obj != null && !"".equals(msg.obj)) {
                        // Location retries reuse the text path with type "2", the same type the
                        // location grid item sends.
                        sendTextMsg((String) msg.obj, "2");
                    }
                    break;
                case SEND_IMAGE_MSG_AGAIN:
                    if (msg.obj != null && !"".equals(msg.obj)) {
                        sendImage((String) msg.obj);
                    }
                    break;

                case PALY_MIC_ANIMATION:
                    // msg.obj is the Integer sound level from getVoiceSound; any non-zero level
                    // restarts the one-shot mic animation so it replays once per level sample.
                    int falg = (Integer) msg.obj;
                    if (falg != 0) {
                        if (mMicAnimation != null) {
                            mMicAnimation.stop();// 停止播放动画
                            mMicAnimation.start();
                        }
                    }
                    break;
                case 16:
                    // Voice messages requested through the handler arrive with a bundle holding
                    // "url" and "length", which are passed straight to sendVoice.
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        sendVoice(bundle.getString("url"), bundle.getInt("length"));
                    }
                    break;
                case 17:
                    // Animation messages requested through the handler carry "animationName" and
                    // "hint" in the bundle, passed to sendAnimationMsg.
                    Bundle mBundle = msg.getData();
                    if (mBundle != null) {
                        sendAnimationMsg(mBundle.getString("animationName"), mBundle.getString("hint"));
                    }
                    break;
                case OPERATION_FAIL:
                    Toast.makeText(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        };
    };
    private int mSizeOfAnim;
    private boolean isFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: display metrics must be filled before initView reads the width,
        // context must be set before getParams_2 can reach addSession, and getParams_2 must run
        // first so the title and voice manager have their values.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_msg_layout);
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        context = this;

        getParams_2();
        initView();
        // initData already called setListener from its runnable; calling it again re-installs the
        // same listeners, which replace the earlier ones.
        setListener();
    }

    /**
     * Reads the chat partner from the extras; with no extras, every field keeps its default and
     * mVoiceManager is never created.
     */
    protected void getParams_2() {
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mVoiceManager = new VoiceManager();
            mGender = mBundle.getInt("mGender");
            mNickName = mBundle.getString("nickName");
            mUserIconUrl = mBundle.getString("UserIcon");
            mReceiverId = mBundle.getInt("userId");
            isFromMessageCenter = mBundle.getBoolean("isFromMessageCenter", false);
            isReply = mBundle.getInt("isReply", 1);
            moodContent = mBundle.getString("moodContent");
            mMoodId = mBundle.getInt("moodId");
            // When opened from elsewhere than the message center, a stranger who has never chatted
            // with the current user gets a one-time notice dialog.
            if (!isFromMessageCenter) {
                GoodFriendInfo mGoodFriendInfo = new GoodFriendInfo();
                mGoodFriendInfo.setFriendId(mReceiverId);
                mGoodFriendInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                isFriend = GoodFriendInfoDao.getInstance().check(mGoodFriendInfo);
                if (!isFriend) {
                    boolean isTalked = TalkInfoDao.getInstance().checkTalk(
                            CurrentUserInfo.getInstance().getUserInfo().getUserId() + "", mReceiverId + "");
                    if (!isTalked) {
                        showDialog(mMoodId + "");
                    }
                }
            } else {
                // From the message center with isReply 0, the mood text is saved as a message
                // first, so initData's first page load picks it up and it is the first row shown.
                if (isReply == 0) {// 插入一条消息
                    insertMsg(moodContent);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        // Re-checks friendship on every start so ChatFriendInfo updates written by later sends
        // carry the current status.
        GoodFriendInfo mGoodFriendInfo = new GoodFriendInfo();
        mGoodFriendInfo.setFriendId(mReceiverId);
        mGoodFriendInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
        isFriend = GoodFriendInfoDao.getInstance().check(mGoodFriendInfo);
        super.onStart();
    }

    private void insertMsg(String moodContent) {
        // The current time in milliseconds serves as both chat id and timestamp, matching the
        // scheme the send methods use.
        long cid = new Date().getTime();

        TalkInfo talkInfo = new TalkInfo();
        // Mode "2" distinguishes this inserted row from sent messages, which use mode "1", and it
        // is stored with send state "0".
        talkInfo.setMode("2");
        // 设置已读
        talkInfo.setIsRead("1");
        talkInfo.setType("1");
        talkInfo.setChatId(cid + "");
        talkInfo.setMySelfId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
        talkInfo.setYourSelfId(mReceiverId);
        talkInfo.setChatTime(ConstantsDate.DF_FULL.format(new Date()));
        talkInfo.setContent(moodContent + "(来自漂向大海)");
        talkInfo.setIsSendSuccess("0");
        talkInfo.setTime(cid);

        TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
        talkInfoDatabase.save(talkInfo);

        // Setting isChat before addSession is what lets the session row be created for this
        // partner.
        isChat = true;
        addSession();

    }

    /**
     * Builds a single-button dialog whose button only cancels it.
     */
    protected void showDialog(final String moodId) {
        final CustomDialog dialog = new CustomDialog(this);
        View view = View.inflate(this, R.layout.dialog_chat_layout, null);
        Button btn_know = (Button) view.findViewById(R.id.btn_know);
        btn_know.setText("知道了");
        btn_know.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.setView(view);
        dialog.show();
    }

    private void initView() {
        // Picks thumbnail size from screen width: 320 px gives 120, 540 px gives 200, 1080 px
        // gives 300.
        if (mDisplayMetrics.widthPixels < 480) {
            mAdapterImageSize = 120;
        } else if (mDisplayMetrics.widthPixels < 720) {
            mAdapterImageSize = 200;
        } else {
            mAdapterImageSize = 300;
        }
        // Animation cells are a quarter of the screen width, e.g. 270 px on a 1080 px screen.
        mSizeOfAnim = mDisplayMetrics.widthPixels / 4;
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        mVoiceBtn = (Button) findViewById(R.id.chat_voice_button);
        mListView = (ChatMsgListView) findViewById(R.id.chat_msg_listview);
        mKeyvoiceIBtn = (ImageButton) findViewById(R.id.chat_bottom_voice);
        mKeyboardIBtn = (ImageButton) findViewById(R.id.chat_bottom_keyboardbtn);
        mMoreIBtn = (ImageButton) findViewById(R.id.chat_bottom_morebtn);
        mMsgEt = (EditText) findViewById(R.id.chat_bottom_msget);
        mSendMsgIBtn = (ImageButton) findViewById(R.id.chat_top_sendbtn);
        mEmojiView = (EmojiView) findViewById(R.id.emoji_view);

        // The mic view is inflated outside the layout and hosted in a popup that startRecord shows
        // centred on the title bar.
        mMicView = LayoutInflater.from(context).inflate(R.layout.chat_mic_layout, null);
        mRecordPrepareProgressBar = (ProgressBar) mMicView.findViewById(R.id.pb);
        mMicLayout = (LinearLayout) mMicView.findViewById(R.id.ll_mic);
        mVoiceFail = LayoutInflater.from(context).inflate(R.layout.chat_voice_fail_layout, null);
        mMicImageView = (ImageView) mMicView.findViewById(R.id.iv_mic);
        // The animation is the image view's background and one-shot, so each restart from the
        // handler plays it exactly once.
        mMicImageView.setBackgroundResource(R.anim.mic_anim);// 获得动画图片资源
        mMicAnimation = (AnimationDrawable) mMicImageView.getBackground();
        mMicAnimation.setOneShot(true);
        mMicPopupWindow = new PopupWindow(mMicView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Gives the popup a background, which PopupWindow needs before outside touches can dismiss
        // it.
        mMicPopupWindow.setBackgroundDrawable(new BitmapDrawable());// pop的背景透明
        mMicPopupWindow.setOutsideTouchable(true);
        // Toast显示发送录音失败
        mRecordToast = new Toast(context);
        // 设置可以显示的长度
        mRecordToast.setDuration(50);
        // The failure toast uses a custom view and is centred; sropPlayVoice cancels it and the
        // release handler re-shows it.
        mRecordToast.setView(mVoiceFail);
        mRecordToast.setGravity(Gravity.CENTER, 0, 0);
        // The title shows the partner's nickname and the right icon opens the partner's timeline.
        titleBar.setTitle(mNickName, "", false, "设置");
        titleBar.iconShow(true, false);
        titleBar.setRightIcon(false, "", true, R.drawable.user_zone);
        mMoreGridView = (GridView) findViewById(R.id.function_selection);
        // The function grid fills the parent's width and is fixed at 207 dp high.
        RelativeLayout.LayoutParams mMoreLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, UtilComm.dip2px(context, MORE_GRID_VIEW_HEIGHT));
        mMoreGridView.setLayoutParams(mMoreLayoutParams);
        // initData runs only after every view is bound, because it installs adapters and reads the
        // list and grid.
        initData();
    }

    private void setListener() {
        // Pull-to-refresh is installed only when the first page came back full (30 or more rows);
        // with fewer there is nothing older to load.
        if (messageInfos.size() > mPageCout - 1) {
            mListView.setonRefreshListener(new ChatMsgListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Loads the page older than the first cached row's chat time and prepends it;
                    // tempMsgInfos becomes that page, so the next refresh continues further back,
                    // and a null or empty result stops further loading.
                    int oldSize = messageInfos.size();// 更新之前的大小
                    TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
                    if (tempMsgInfos != null) {
                        if (tempMsgInfos.size() > 0) {
                            tempMsgInfos = talkInfoDatabase.findTalkInfo(CurrentUserInfo.getInstance()
                                    .getUserInfo().getUserId(), mReceiverId, tempMsgInfos.get(0).getChatTime(),
                                    mPageCout);

                            if (tempMsgInfos != null) {
                                if (tempMsgInfos.size() > 0) {
                                    messageInfos.addAll(0, tempMsgInfos);
                                    mChatAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    mListView.onRefreshComplete();
                    // Keeps the view near where the user was: with 30 rows before and 30 loaded,
                    // it selects position 60 + 1 - 30 = 31.
                    mListView.setSelection(mChatAdapter.getCount() + 1 - oldSize);
                }
            });
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping any message hides the keyboard and closes the emoji and function panels
                // if either is open.
                UtilComm.hideSoftInput(ChatMsgActivity.this);
                if (mEmojiView.getVisibility() == View.VISIBLE || mMoreGridView.getVisibility() == View.VISIBLE) {
                    mKeyboardIBtn.setVisibility(View.GONE);
                    mMoreGridView.setVisibility(View.GONE);
                    mEmojiView.setVisibility(View.GONE);
                }

            }
        });

        mKeyboardIBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Switches the input bar to text mode: hides the voice button and panels, shows
                // the text field and send button, then raises the keyboard 200 ms later on a new
                // handler.
                sropPlayVoice();
                mMoreGridView.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                mKeyboardIBtn.setVisibility(View.GONE);

                mMsgEt.setVisibility(View.VISIBLE);
                mSendMsgIBtn.setVisibility(View.VISIBLE);
                mVoiceBtn.setVisibility(View.GONE);
                mKeyvoiceIBtn.setVisibility(View.VISIBLE);

                mMoreGridView.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(showSoftInputRunnale, 200);
            }
        });
        mKeyvoiceIBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Switches to hold-to-talk mode, the reverse of the keyboard button, and hides the
                // keyboard after 200 ms.
                sropPlayVoice();
                mKeyboardIBtn.setVisibility(View.VISIBLE);

                mMsgEt.setVisibility(View.GONE);
                mSendMsgIBtn.setVisibility(View.GONE);
                mKeyvoiceIBtn.setVisibility(View.GONE);
                mVoiceBtn.setVisibility(View.VISIBLE);

                mMoreGridView.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(hideSoftInputRunnale, 200);
            }
        });
        // 按住说话录音控件的设计
        mVoiceBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Recording needs external storage; without it only a toast is shown and nothing
                // is prepared.
                if (!UtilDevice.hasSDCard()) {
                    UtilComm.showToast(context, "SD卡已经卸载或不存在", false);
                } else {
                    mVoiceBtn.setText("正在录音");
                    // Adapter playback is disabled while recording and re-enabled on release.
                    mChatAdapter.isPlay = false;
                    if (mMicAnimation != null && mMicAnimation.isRunning()) {
                        mMicAnimation.stop();
                    }
                    isTimeOut = false;
                    sropPlayVoice();
                    // Each recording gets a fresh UUID name under the voice folder, and sendVoice
                    // later builds its path from mVoidPath and mVoiceName.
                    mVoidPath = UtilRes.getRootPath() + "/homi/voice/";

                    String uuid = UtilComm.getMyUUID();
                    mVoiceName = uuid;
                    isRecord = true;
                    mMicLayout.setVisibility(View.GONE);
                    // The progress bar stands in for the mic image until prepareEnd swaps them.
                    mRecordPrepareProgressBar.setVisibility(View.VISIBLE);
                    // 录音前的初始化
                    mVoiceManager.init(mVoidPath, "/" + uuid + ".amr", new VoiceManager.VoiceCallBack() {

                        @Override
                        public void getVoiceSound(int size) {
                            // 声音波动
                            Message msg = new Message();
                            // The sound level goes through the handler so the animation is
                            // restarted on the main thread.
                            msg.obj = size;
                            msg.what = PALY_MIC_ANIMATION;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void startRecord() {
                            // Only starts the popup and timer if the finger is still down; if
                            // ACTION_UP already cleared isRecord, nothing is shown.
                            if (isRecord) {
                                if (mMicPopupWindow != null) {
                                    mMicPopupWindow.showAtLocation(titleBar, Gravity.CENTER, 0, 0);
                                }
                                mTimer = new Timer();
                                mTimerTask = new TimerTask() {

                                    @Override
                                    public void run() {
                                        // Runs on the timer thread: the first tick comes at 0.5 s
                                        // and then one per second, so the 60th tick, about 59.5 s
                                        // in, triggers the limit.
                                        mVoiceTimeLenght++;
                                        if (mVoiceTimeLenght == 60) {
                                            // UI changes and the send are moved onto the main
                                            // thread because this code runs on the timer's thread.
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    UtilDevice.playVibrator(context, 500);

                                                    mVoiceBtn.setText("按住说话");
                                                    Toast.makeText(context, "单条语音最大时长为60秒", Toast.LENGTH_SHORT)
                                                            .show();
                                                    // Sets isTimeOut and clears isRecord before sending,
                                                    // so the later release skips both the send and the
                                                    // failure toast.
                                                    isTimeOut = true;
                                                    isRecord = false;
                                                    if (mTimerTask != null) {
                                                        mTimerTask.cancel();
                                                        mTimerTask = null;
                                                    }
                                                    if (mTimer != null) {
                                                        mTimer.cancel();
                                                        mTimer = null;
                                                    }
                                                    if (mMicPopupWindow != null) {
                                                        mMicPopupWindow.dismiss();
                                                    }
                                                    if (mMicAnimation != null && mMicAnimation.isRunning()) {
                                                        mMicAnimation.stop();
                                                    }
                                                    // Recording must stop before sendVoice copies and
                                                    // uploads the file.
                                                    mVoiceManager.stopRecord();
                                                    sendVoice(mVoidPath + mVoiceName + ".amr", mVoiceTimeLenght);
                                                    mVoiceTimeLenght = 0;
                                                }
                                            });

                                        }
                                    }
                                };
                                // Schedules the counter with a 500 ms delay and a 1000 ms period.
                                mTimer.schedule(mTimerTask, 500, 1000);
                            }
                        }

                        @Override
                        public void prepareEnd() {
                            // Waits 500 ms after preparation before replacing the progress bar
                            // with the mic image.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mMicLayout.setVisibility(View.VISIBLE);
                                    mRecordPrepareProgressBar.setVisibility(View.GONE);
                                }
                            }, 500);

                        }

                        @Override
                        public void fail() {
                            UtilComm.showToast(context, "您的手机缺失录音组件", false);
                        }
                    });
                }
                return false;
            }
        });
        mVoiceBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger release is handled: it stops the popup, animation, timer and
                // recorder, then sends or reports failure, and returns false so the long-click
                // detection still sees the events.
                if (UtilDevice.hasSDCard()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mVoiceBtn.setText("按住说话");
                        mChatAdapter.isPlay = true;
                        if (mMicPopupWindow != null) {
                            mMicPopupWindow.dismiss();// 隐藏pop
                        }
                        if (mMicAnimation != null && mMicAnimation.isRunning()) {
                            mMicAnimation.stop();
                        }
                        if (mTimerTask != null) {
                            mTimerTask.cancel();
                            mTimerTask = null;
                        }
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        mVoiceManager.stopRecord();
                        // Nothing is sent when recording never started or no full second was
                        // counted; a release before the first tick at 0.5 s shows the failure
                        // toast.
                        if (!isRecord || mVoiceTimeLenght <= 0) {

                            mVoiceTimeLenght = 0;
                            // After an automatic 60-second send, the release only clears the flag
                            // so the user sees no failure toast.
                            if (!isTimeOut) {
                                // Cancelling before showing restarts the toast if it is already
                                // visible.
                                mRecordToast.cancel();
                                mRecordToast.show();
                            } else {
                                isTimeOut = false;
                            }
                        } else {
                            // A normal release sends the counted seconds as the voice length, e.g.
                            // 7 ticks gives 7.
                            sendVoice(mVoidPath + mVoiceName + ".amr", mVoiceTimeLenght);
                            mVoiceTimeLenght = 0;
                        }
                        isRecord = false;
                    }
                }
                return false;
            }
        });
        mMoreIBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Toggles the function grid: it opens when hidden (closing emoji if shown) and
                // closes when it alone is open; with both visible no branch applies.
                sropPlayVoice();

                UtilComm.hideSoftInput(ChatMsgActivity.this);
                if (mMoreGridView.getVisibility() == View.GONE && mEmojiView.getVisibility() == View.GONE) {
                    mMoreGridView.setVisibility(View.VISIBLE);
                    mEmojiView.setVisibility(View.GONE);
                } else if (mMoreGridView.getVisibility() == View.GONE && mEmojiView.getVisibility() == View.VISIBLE) {
                    mMoreGridView.setVisibility(View.VISIBLE);
                    mEmojiView.setVisibility(View.GONE);
                } else if (mMoreGridView.getVisibility() == View.VISIBLE && mEmojiView.getVisibility() == View.GONE) {
                    mMoreGridView.setVisibility(View.GONE);
                    mEmojiView.setVisibility(View.GONE);
                }
            }
        });

        mSendMsgIBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the first reply from the message center gets the suffix, because
                // isFromMessageCenter is cleared after use.
                String msg = mMsgEt.getText().toString();
                if (isFromMessageCenter && isReply == 0) {
                    msg = msg + "(来自漂向大海)";
                    isFromMessageCenter = false;
                }
                sendTextMsg(msg, "1");
            }
        });
        mMsgEt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the text field closes both panels and the keyboard button.
                mMoreGridView.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                mKeyboardIBtn.setVisibility(View.GONE);
            }
        });
        mMsgEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the first touch hides the keyboard button; later touches just close the
                // panels.
                if (mInput == 1) {
                    mKeyboardIBtn.setVisibility(View.GONE);
                }
                mMoreGridView.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                mInput = 0;
                return false;
            }
        });
        titleBar.setRightViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the partner's timeline with id, nickname, avatar URL and gender in the
                // extras.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("UserId", mReceiverId);
                bundle.putString("NickName", mNickName);
                bundle.putString("HeadPortraitUrl", mUserIconUrl);
                bundle.putInt("Gender", mGender);
                intent.putExtras(bundle);
                intent.setClass(context, TimeLineOfOthersActivity.class);
                context.startActivity(intent);
            }
        });
        titleBar.setLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving clears the unread badge by broadcast and deletes this partner's session
                // row when no talk records remain; the back key and onDestroy repeat the same
                // check.
                UtilComm.hideSoftInput(ChatMsgActivity.this);
                Intent mIntent = new Intent("com.ho.in.mi.clean.message.count");
                sendBroadcast(mIntent);
                boolean b = TalkInfoDao.getInstance().checkTalk(
                        CurrentUserInfo.getInstance().getUserInfo().getUserId() + "", mReceiverId + "");
                if (!b) {
                    ChatFriendInfoDao.getInstance().delete(mReceiverId,
                            CurrentUserInfo.getInstance().getUserInfo().getUserId());
                }
                finish();
            }
        });
        mMoreGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Positions follow the order of mFunctions in initData: 0 emoji, 1 camera, 2
                // gallery, 3 location.
                switch (position) {
                case 0:
                    UtilComm.hideSoftInput(ChatMsgActivity.this);
                    mKeyvoiceIBtn.setVisibility(View.VISIBLE);
                    mKeyboardIBtn.setVisibility(View.GONE);
                    mMsgEt.setVisibility(View.VISIBLE);
                    mSendMsgIBtn.setVisibility(View.VISIBLE);
                    mVoiceBtn.setVisibility(View.GONE);
                    // Choosing emoji forces text mode and shows the emoji panel in place of the
                    // grid.
                    mEmojiView.setVisibility(View.VISIBLE);
                    mMoreGridView.setVisibility(View.GONE);
                    break;
                case 1:
                    doTakePhoto();
                    break;
                case 2:
                    doPickPhotoFromGallery();

                    break;
                case 3:
                    sropPlayVoice();
                    Location mLocation = LocationManager.getInstance().getLocation();
                    if (mLocation != null) {
                        // Location is sent as text type "2" in the form "[location]:lat,lng", e.g.
                        // "[location]:31.2,121.5".
                        String msg = "[location]:" + mLocation.getLatitude() + ","
                                + mLocation.getLongitude();
                        sendTextMsg(msg, "2");
                    } else {
                        // With no fix from LocationManager yet, nothing is sent and the user is
                        // asked to retry.
                        Toast.makeText(context, "暂未定位成功，请稍后操作", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
            }
        });
    }

    /**
     * 拍照
     */
    private void doTakePhoto() {
        // Creates the photo folder if needed; the camera writes to the fixed temp file, which each
        // new shot overwrites, and request code 1 is handled in onActivityResult.
        try {
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();// 创建照片的存储目录
            }
            File mCurrentPhotoFile = new File(PHOTO_DIR, PHOTO_NAME);

            final Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "photoPickerNotFound", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 调用相机拍照并保存到指定文件
     * 
     * @param f
     * @return
     */
    private static Intent getTakePickIntent(File f) {
        // EXTRA_OUTPUT makes the camera write the full image to the given file, so the result
        // intent carries no picture data.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * 相册
     */
    private void doPickPhotoFromGallery() {
        // Request code 2 routes the picked image to the gallery branch of onActivityResult.
        try {
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "photoPickerNotFound", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 相册
     * 
     * @return
     */
    private static Intent getPhotoPickIntent() {
        // GET_CONTENT with an image type lets the user choose any image provider.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }

    private void initData() {
        // Registered with ConstantsApp.BROADCAST_PERMISSION, so only senders holding that
        // permission reach this receiver; it is unregistered in onDestroy.
        mReceiver = new SMSReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ho.in.mi.chat.msgreceive");
        intentFilter.addAction("com.ho.in.mi.chat.group_msg_receive");
        intentFilter.addAction("com.ho.in.mi.chat.shield_receive");
        intentFilter.addAction("com.ho.in.mi.chat.msg_receipt");
        intentFilter.addAction("com.ho.in.mi.delete_single_msg");
        intentFilter.addAction("com.ho.in.mi.add_friend_agreed");
        registerReceiver(mReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
        // Two emoji tabs: type 1 (7 columns by 3 lines) is inserted into the text field and type 2
        // (4 by 2) is sent at once as an animation, as getEmojiContext shows.
        ArrayList<EmojiInfo> mEmojiTypes = new ArrayList<EmojiInfo>();

        EmojiInfo mEmojiType = new EmojiInfo();
        mEmojiType.setEmojiColumns(7);
        mEmojiType.setEmojiData(ApplicationData.emojiData);
        mEmojiType.setEmojiLines(3);
        mEmojiType.setEmojiType(1);
        mEmojiType.setTabIconId(R.drawable.emoji_icon);
        mEmojiTypes.add(mEmojiType);

        EmojiInfo mAnimationType = new EmojiInfo();
        mAnimationType.setEmojiColumns(4);
        mAnimationType.setEmojiData(ApplicationData.animationData);
        mAnimationType.setEmojiLines(2);
        mAnimationType.setEmojiType(2);
        mAnimationType.setTabIconId(R.drawable.xiao_mi_icon);
        mEmojiTypes.add(mAnimationType);

        mEmojiView.setEmojiData(mEmojiTypes);
        mEmojiView.setListener(this);
        // The order of these four maps fixes the grid positions handled in the grid's item
        // listener.
        ArrayList<HashMap<String, Object>> mFunctions = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> mExpression = new HashMap<String, Object>();
        mExpression.put("iconId", R.drawable.chat_function_expression_icon);
        mExpression.put("name", "表情");
        HashMap<String, Object> mTakePicture = new HashMap<String, Object>();
        mTakePicture.put("iconId", R.drawable.chat_function_take_picture_icon);
        mTakePicture.put("name", "拍照");
        HashMap<String, Object> mSelectPicture = new HashMap<String, Object>();
        mSelectPicture.put("iconId", R.drawable.chat_function_select_picture_icon);
        mSelectPicture.put("name", "图片");
        HashMap<String, Object> mLocation = new HashMap<String, Object>();
        mLocation.put("iconId", R.drawable.chat_function_location_icon);
        mLocation.put("name", "位置");
        mFunctions.add(mExpression);
        mFunctions.add(mTakePicture);
        mFunctions.add(mSelectPicture);
        mFunctions.add(mLocation);
        mMoreGridView.setAdapter(new ChatMoreFunctionAdapter(context, mFunctions));

        try {
            TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
            // Unread type "5" ids are collected so the adapter receives them in chatIdLists.
            unreadMsgIds = talkInfoDatabase.findUnreadChatIdList(CurrentUserInfo.getInstance().getUserInfo()
                    .getUserId(), mReceiverId);
            if (unreadMsgIds.size() > 0) {
                int size = unreadMsgIds.size();
                TalkInfo mTalkInfo;
                for (int i = 0; i < size; i++) {
                    mTalkInfo = unreadMsgIds.get(i);
                    if ("5".equals(mTalkInfo.getType())) {
                        chatIdLists.add(mTalkInfo.getChatId());
                    }
                }
            }

            // The first page uses an empty time cursor, where refresh passes the first loaded chat
            // time.
            tempMsgInfos = talkInfoDatabase.findTalkInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId(),
                    mReceiverId, "", mPageCout);
            if (tempMsgInfos != null && tempMsgInfos.size() > 0) {
                messageInfos.addAll(tempMsgInfos);
            }
            // The polling thread starts once the first page is loaded and runs until onDestroy
            // sets its stop flag.
            mSendMsgInfosThread = new SendMsgInfosThread();
            mSendMsgInfosThread.start();

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Called from onCreate on the main thread, so this runs immediately; the adapter is built
        // even if the database load failed.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (messageInfos.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                }
                mChatAdapter = new ChatMsgAdapter(context, 0, messageInfos, mUserIconUrl, handler, mGender,
                        mAdapterImageSize, chatIdLists, mSizeOfAnim, mNickName);
                mListView.setAdapter(mChatAdapter);
                mListView.setSelectionFromTop(mChatAdapter.getCount() - 1, -200);

                // setListener runs here, after messageInfos is filled, so the full-page check can
                // install pull-to-refresh.
                setListener();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // A result code of 0 is RESULT_CANCELED, so cancelled captures are ignored.
            if (resultCode != 0) {
                try {
                    String filePath = ConstantsApp.SDCARD_ROOT_PATH + "/homi/" + PHOTO_NAME;// 获取相片的保存路径
                    // Decodes the camera's temp file scaled with a limit of 480, re-saves it under
                    // a new name in the image folder, and sends only if that file exists.
                    Bitmap photo = UtilImage.createBitmapFormSdcard(context, filePath, 480);
                    String path = UtilRes.getRootPath() + "/homi/image/";
                    String name = UtilRes.buildFileName();
                    String strImg = path + name;
                    UtilImage.saveBitmapToSdcard(path, name, photo);// 保存到sdCard

                    if (!photo.isRecycled()) {
                    }
                    if (!new File(strImg).exists()) {
                        return;
                    }
                    sendImage(strImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // 相册
        if (requestCode == 2) {
            // Cancelled picks and results without data are ignored.
            if (resultCode != 0 && data != null) {
                Uri uri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                String strImg;
                // Resolves the picked URI to a file path through the DATA column; a missing column
                // or empty cursor shows a toast and stops.
                Cursor cursor = managedQuery(uri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column_index < 0 || !cursor.moveToFirst()) {
                        UtilComm.showToast(context, "无效图片路径", false);
                        return;
                    }
                    strImg = cursor.getString(column_index);// 获取到手机相册的路径（图片本身没有被压缩）
                    // The picked image is decoded scaled, saved as a new file in the image folder,
                    // and that copy is sent, not the gallery original.
                    Bitmap photo = UtilImage.createBitmapFormSdcard(context, strImg, 480);// 通过路径压缩图片
                    String path = UtilRes.getRootPath() + "/homi/image/";
                    String name = UtilRes.buildFileName();// 给图片命名
                    strImg = path + name;// 将新图片的路径与名称合起来保存到新的路径名称
                    UtilImage.saveBitmapToSdcard(path, name, photo);// 保存压缩后的图片到sdcard中
                    if (new File(strImg).exists()) {
                        sendImage(strImg);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press clears the badge and drops an empty session; it finishes only when both
        // panels are closed, otherwise it closes them and returns false without finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent mIntent = new Intent("com.ho.in.mi.clean.message.count");
            sendBroadcast(mIntent);
            boolean b = TalkInfoDao.getInstance().checkTalk(
                    CurrentUserInfo.getInstance().getUserInfo().getUserId() + "", mReceiverId + "");
            if (!b) {
                ChatFriendInfoDao.getInstance().delete(mReceiverId,
                        CurrentUserInfo.getInstance().getUserInfo().getUserId());
            }
            if (mEmojiView.getVisibility() == View.GONE && mMoreGridView.getVisibility() == View.GONE) {
                finish();
                return true;
            } else {
                if (mEmojiView.getVisibility() == View.VISIBLE) {
                    mEmojiView.setVisibility(View.GONE);
                    mKeyboardIBtn.setVisibility(View.GONE);
                }
                if (mMoreGridView.getVisibility() == View.VISIBLE) {
                    mMoreGridView.setVisibility(View.GONE);
                }
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stops any playing voice when the screen leaves the foreground.
        sropPlayVoice();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes this partner's session row if no talk records exist, so an opened but unused
        // chat leaves no session behind.
        boolean b = TalkInfoDao.getInstance().checkTalk(
                CurrentUserInfo.getInstance().getUserInfo().getUserId() + "", mReceiverId + "");
        if (!b) {
            ChatFriendInfoDao.getInstance().delete(mReceiverId,
                    CurrentUserInfo.getInstance().getUserInfo().getUserId());
        }
        sropPlayVoice();
        super.onDestroy();

        // Stops receiving broadcasts, which would otherwise touch views of a destroyed screen.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        try {
            if (mSendMsgInfosThread != null) {
                // The thread sees the flag after its current sleep, up to 5 seconds later.
                mSendMsgInfosThread.setStop(true);
                // Any message still pending at exit is marked failed and persisted, since no
                // receipt can update it after this screen is gone.
                for (int j = 0; j < sendMsgInfos.size(); j++) {
                    TalkInfo mTalkInfo = sendMsgInfos.get(j);

                    mTalkInfo.setIsSendSuccess("0");

                    TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
                    talkInfoDatabase.updateMySendMsg(mTalkInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送文本消息
     * 
     * @param msg
     *            消息内容
     * @param type
     *            消息类型
     */
    public void sendTextMsg(String msg, String type) {
        try {
            // Rejects empty text and text that isNotOnlyLineFeeds reports as only line feeds,
            // clearing the field.
            if ("".equals(msg) || !UtilComm.isNotOnlyLineFeeds(msg)) {
                Toast.makeText(context, "你还没有输入内容哦", Toast.LENGTH_SHORT).show();
                mMsgEt.setText("");
            } else {
                // Allows up to 280 characters: 280 sends, 281 shows the length toast.
                if (msg.length() < 281) {
                    isChat = true;
                    mListView.setVisibility(View.VISIBLE);

                    // The millisecond timestamp becomes the chat id; receipts and block notices
                    // match on it and the timeout compares against it.
                    long cid = new Date().getTime();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("category", (short) 1);
                    map.put("receiver", mReceiverId);
                    map.put("cid", cid + "");
                    map.put("message", msg);
                    map.put("image", "");
                    // Category 1 with an empty image field marks a text message on the socket;
                    // location uses the same category with the location string as its message.
                    SocketRequestBean.doSocketRequest(context, UtilComm.createJSONObject(map), mHeadCode);

                    TalkInfo mTalkInfo = new TalkInfo();
                    mTalkInfo.setMode("1");
                    // 默认设置为已读
                    mTalkInfo.setIsRead("1");
                    mTalkInfo.setType(type);
                    mTalkInfo.setChatId(cid + "");
                    mTalkInfo.setMySelfId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                    mTalkInfo.setYourSelfId(mReceiverId);
                    mTalkInfo.setChatTime(ConstantsDate.DF_FULL.format(new Date()));
                    mTalkInfo.setContent(msg);
                    TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
                    // Stored with send state "2" and added to the pending list until a receipt or
                    // the timeout settles it.
                    mTalkInfo.setIsSendSuccess("2");
                    mTalkInfo.setTime(cid);
                    talkInfoDatabase.save(mTalkInfo);
                    sendMsgInfos.add(mTalkInfo);
                    messageInfos.add(mTalkInfo);
                    // Trims from the front: 30 rows plus one send gives 31, and one removal brings
                    // it back to 30.
                    if (messageInfos.size() > mPageCout) {
                        while (messageInfos.size() > mPageCout) {
                            messageInfos.remove(0);
                        }
                    }
                    // The adapter is rebuilt rather than notified, and SELECT_LIST_LAST is queued
                    // so the scroll and addSession run afterwards.
                    mChatAdapter = new ChatMsgAdapter(context, 0, messageInfos, mUserIconUrl, handler, mGender,
                            mAdapterImageSize, chatIdLists, mSizeOfAnim, mNickName);
                    mListView.setAdapter(mChatAdapter);
                    mListView.setSelectionFromTop(mChatAdapter.getCount() - 1, -200);
                    // 刷新界面
                    Message message = Message.obtain();
                    message.what = SELECT_LIST_LAST;
                    handler.sendMessage(message);
                    mMsgEt.setText("");
                    // Updates this partner's session entry with the current time and friendship
                    // status so the session list reflects the new message.
                    ChatFriendInfo cfi = new ChatFriendInfo();
                    cfi.setLastLoginTime(ConstantsDate.DF_FULL.format(new Date()));
                    cfi.setId(mReceiverId);
                    cfi.setVisible(1);
                    cfi.setFriend(isFriend);
                    cfi.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                    ChatFriendInfoDao.getInstance().UpdateChatFriendInfos(cfi);
                } else {
                    Toast.makeText(context, "消息内容不能超过280个字符", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 发送语音
     * 
     * @param voiceNamestr
     *            语音地址
     * @param voiceLength
     *            语音时长
     */
    public void sendVoice(final String voiceNamestr, final int voiceLength) {
        // cid is taken before the worker starts so the local row and the later path update share
        // one chat id.
        final long cid = new Date().getTime();
        new Thread() {
            public void run() {
                isChat = true;
                String[] strVoice = new String[1];
                mVoidPath = UtilRes.getRootPath() + "/homi/voice/";
                strVoice[0] = voiceNamestr;
                // Caches the recording in the voice folder under the MD5 of its local path by
                // copying to a temp file and renaming it.
                UtilRes.fileCopy(strVoice[0], ConstantsApp.SDCARD_ROOT_PATH + "/homi/" + "temp_1");
                File files = new File(ConstantsApp.SDCARD_ROOT_PATH + "/homi/" + "temp_1");
                if (files.exists()) {
                    File fileVoice = new File(ConstantsApp.SDCARD_ROOT_PATH + "/homi/voice/"
                            + UtilComm.getMD5Str(strVoice[0]));
                    files.renameTo(fileVoice);
                }
                // Uploads synchronously on this worker thread; the socket message and path update
                // happen only when the response status is 200001.
                int nRequestId = RequestBeanChat.doPostChatVoice(strVoice, false, null);
                ResponseInfo info = HttpRequestManager.getSyncResponse(nRequestId);
                if (info != null && info.getStatus() == 200001) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("category", (short) 5);
                    map.put("receiver", mReceiverId);
                    map.put("cid", cid + "");
                    map.put("length", voiceLength);
                    // The socket message carries only the file name after "voice/", e.g.
                    // ".../voice/abc.amr" gives "abc.amr".
                    map.put("message", voiceNamestr.substring(voiceNamestr.indexOf("voice/") + 6,
                            voiceNamestr.length()));
                    map.put("image", "");
                    SocketRequestBean.doSocketRequest(context, UtilComm.createJSONObject(map), mHeadCode);
                    // The parsed response gives a base content to which the file name is appended;
                    // a second cached copy is keyed by the MD5 of that combined content.
                    TalkInfo talkInfo = DataParseChat.getAudioPath(info.getResult());
                    talkInfo.setContent(talkInfo.getContent()
                            + voiceNamestr.substring(voiceNamestr.indexOf("voice/") + 6, voiceNamestr.length()));

                    UtilRes.fileCopy(strVoice[0], ConstantsApp.SDCARD_ROOT_PATH + "/homi/" + "temp");
                    File file = new File(ConstantsApp.SDCARD_ROOT_PATH + "/homi/" + "temp");
                    if (file.exists()) {
                        File fileVoice = new File(ConstantsApp.SDCARD_ROOT_PATH + "/homi/voice/"
                                + UtilComm.getMD5Str(talkInfo.getContent()));
                        file.renameTo(fileVoice);
                    }
                    talkInfo.setChatId(cid + "");
                    TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
                    // Stores the server audio path on the row whose chat id is cid.
                    talkInfoDatabase.upDateAudioPath(talkInfo);
                }
            };
        }.start();
        // The local row appears at once as type "4" with the local file path as content, before
        // the upload finishes.
        TalkInfo mTalkInfo = new TalkInfo();
        mTalkInfo.setMode("1");
        // 默认设置为已读
        mTalkInfo.setIsRead("1");
        mTalkInfo.setType("4");
        mTalkInfo.setChatId(cid + "");
        mTalkInfo.setMySelfId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
        mTalkInfo.setYourSelfId(mReceiverId);
        mTalkInfo.setChatTime(ConstantsDate.DF_FULL.format(new Date()));
        mTalkInfo.setContent(voiceNamestr);
        mTalkInfo.setSmallImage("");
        mTalkInfo.setLargeImage("");
        mTalkInfo.setLength(voiceLength);
        TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
        talkInfoDatabase.save(mTalkInfo);
        // Send state "1" and the cid time are set after save, and the message joins the pending
        // list for the timeout check.
        mTalkInfo.setIsSendSuccess("1");
        mTalkInfo.setTime(cid);
        sendMsgInfos.add(mTalkInfo);

        messageInfos.add(mTalkInfo);
        if (messageInfos.size() > mPageCout) {
            while (messageInfos.size() > mPageCout) {
                messageInfos.remove(0);
            }
        }
        mChatAdapter = new ChatMsgAdapter(context, 0, messageInfos, mUserIconUrl, handler, mGender,
                mAdapterImageSize, chatIdLists, mSizeOfAnim, mNickName);
        mListView.setAdapter(mChatAdapter);
        mListView.setSelectionFromTop(mChatAdapter.getCount() - 1, -200);
        // 刷新界面
        Message message = Message.obtain();
        message.what = SELECT_LIST_LAST;
        handler.sendMessage(message);
        ChatFriendInfo cfi = new ChatFriendInfo();
        cfi.setLastLoginTime(ConstantsDate.DF_FULL.format(new Date()));
        cfi.setId(mReceiverId);
        cfi.setFriend(isFriend);
        cfi.setVisible(1);
        cfi.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
        ChatFriendInfoDao.getInstance().UpdateChatFriendInfos(cfi);
    }

    /**
     * 发送图片
     * 
     * @param strImg
     *            图片地址
     */
    public void sendImage(final String strImg) {
        try {
            if ("".equals(strImg)) {
                Toast.makeText(context, "聊天消息不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // cid is fixed before the worker starts so the placeholder row and the later path
                // update share one chat id.
                isChat = true;
                final long cid = new Date().getTime();

                new Thread() {
                    public void run() {
                        // Saves the full image twice (by MD5 of the source path and by a new UUID
                        // name), then a shrunk copy in the cache keyed by UtilComm.generate of the
                        // source path.
                        Bitmap b = UtilImage.createBitmapFormSdcardOrData(ChatMsgActivity.this, strImg);
                        String ImagePath = Environment.getExternalStorageDirectory().getPath() + "/homi/image/";
                        String uuid = UtilComm.getMyUUID();
                        String fileName = UtilComm.getMD5Str(strImg);
                        UtilImage.saveBitmapToSdcard(ImagePath, "/" + fileName, b);// 根据发送的图片路径保存的原图
                        UtilImage.saveBitmapToSdcard(ImagePath, "/" + uuid + ".jpg", b);// 根据新图片名字保存的原图
                        b = UtilImage.lessenBitmap(b, mAdapterImageSize);
                        UtilImage.saveBitmapToSdcard(
                                UtilRes.getCacheDirectory(context, true).getPath(),
                                "/" + UtilComm.generate(strImg), b);
                        String[] strImge = new String[] { ImagePath + "/" + uuid + ".jpg" };
                        // Uploads the UUID-named copy synchronously; on status 200001 it sends a
                        // category 1 socket message with an empty text and that file name as
                        // image.
                        int nRequestId = RequestBeanChat.doPostChatPhoto(strImge, false, null);
                        ResponseInfo info = HttpRequestManager.getSyncResponse(nRequestId);
                        if (info != null && info.getStatus() == 200001) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("category", (short) 1);
                            map.put("receiver", mReceiverId);
                            map.put("cid", cid + "");
                            map.put("message", "");
                            map.put("image", uuid + ".jpg");
                            SocketRequestBean.doSocketRequest(context, UtilComm.createJSONObject(map), mHeadCode);

                            TalkInfo mTalkInfo = DataParseChat.getImagePath(info.getResult());
                            // 保存前的地址
                            File file = new File(UtilRes.getCacheDirectory(context, true).getPath(),
                                    "/" + UtilComm.generate(strImg));
                            // 保存后的新地址
                            UtilRes.fileCopy(file.getPath(), ConstantsApp.SDCARD_ROOT_PATH + "/homi/image/" + "temp");

                            File fileTemp = new File(ConstantsApp.SDCARD_ROOT_PATH + "/homi/image/" + "temp");

                            if (file.exists()) {
                                // 新地址重命名
                                File fileLargeImage = new File(UtilRes.getCacheDirectory(context, true) + "/"
                                        + UtilComm.generate(mTalkInfo.getLargeImage() + uuid + ".jpg"));
                                file.renameTo(fileLargeImage);

                            }
                            if (fileTemp.exists()) {
                                File fileSmallImage = new File(UtilRes.getCacheDirectory(context, true) + "/"
                                        + UtilComm.generate(mTalkInfo.getSmallImage() + uuid + ".jpg"));
                                fileTemp.renameTo(fileSmallImage);
                            }
                            // Server paths are completed with the UUID file name before the row
                            // with chat id cid is updated.
                            mTalkInfo.setLargeImage(mTalkInfo.getLargeImage() + uuid + ".jpg");
                            mTalkInfo.setSmallImage(mTalkInfo.getSmallImage() + uuid + ".jpg");
                            mTalkInfo.setChatId(cid + "");
                            TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
                            talkInfoDatabase.upDateImagePath(mTalkInfo);
                        }
                    };
                }.start();

                TalkInfo mTalkInfo = new TalkInfo();
                mTalkInfo.setMode("1");
                // 默认设置为已读
                mTalkInfo.setIsRead("1");
                // The placeholder row is type "3" and points both image fields at the local file
                // until the worker updates them.
                mTalkInfo.setType("3");
                mTalkInfo.setChatId(cid + "");
                mTalkInfo.setMySelfId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                mTalkInfo.setYourSelfId(mReceiverId);
                mTalkInfo.setChatTime(ConstantsDate.DF_FULL.format(new Date()));
                mTalkInfo.setSmallImage(strImg);
                mTalkInfo.setLargeImage(strImg);

                TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
                talkInfoDatabase.save(mTalkInfo);
                mTalkInfo.setIsSendSuccess("1");
                mTalkInfo.setTime(cid);
                sendMsgInfos.add(mTalkInfo);

                messageInfos.add(mTalkInfo);
                if (messageInfos.size() > mPageCout) {
                    while (messageInfos.size() > mPageCout) {
                        messageInfos.remove(0);
                    }
                }
                // 为了刷新图片信息
                mChatAdapter = new ChatMsgAdapter(context, 0, messageInfos, mUserIconUrl, handler, mGender,
                        mAdapterImageSize, chatIdLists, mSizeOfAnim, mNickName);
                mListView.setAdapter(mChatAdapter);
                mListView.setSelectionFromTop(mChatAdapter.getCount() - 1, -200);
                // 刷新界面
                Message message = Message.obtain();
                message.what = SELECT_LIST_LAST;
                handler.sendMessage(message);
                ChatFriendInfo cfi = new ChatFriendInfo();
                cfi.setLastLoginTime(ConstantsDate.DF_FULL.format(new Date()));
                cfi.setId(mReceiverId);
                cfi.setFriend(isFriend);
                cfi.setVisible(1);
                cfi.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                ChatFriendInfoDao.getInstance().UpdateChatFriendInfos(cfi);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 发送动画
     * 
     * @param msg
     *            动画url地址
     * @param hint
     *            动画提示
     */
    public void sendAnimationMsg(String msg, String hint) {
        try {
            isChat = true;
            mListView.setVisibility(View.VISIBLE);
            long cid = new Date().getTime();

            // Adding the new chat id to chatIdLists hands it to the rebuilt adapter.
            chatIdLists.add(cid + "");
            Map<String, Object> map = new HashMap<String, Object>();
            // Category 6 carries the animation name as message plus a hint field; locally the row
            // is type "5", the same type initData collects from unread rows.
            map.put("category", (short) 6);
            map.put("receiver", mReceiverId);
            map.put("cid", cid + "");
            map.put("message", msg);
            map.put("image", "");
            map.put("hint", hint);
            SocketRequestBean.doSocketRequest(context, UtilComm.createJSONObject(map), mHeadCode);
            TalkInfo mTalkInfo = new TalkInfo();
            mTalkInfo.setMode("1");
            // 默认设置为已读
            mTalkInfo.setIsRead("1");
            mTalkInfo.setType("5");
            mTalkInfo.setChatId(cid + "");
            mTalkInfo.setMySelfId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
            mTalkInfo.setYourSelfId(mReceiverId);
            mTalkInfo.setChatTime(ConstantsDate.DF_FULL.format(new Date()));
            mTalkInfo.setContent(msg);
            TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
            mTalkInfo.setHint(hint);
            // Stored with send state "2" and queued like a text message.
            mTalkInfo.setIsSendSuccess("2");
            mTalkInfo.setTime(cid);
            talkInfoDatabase.save(mTalkInfo);
            sendMsgInfos.add(mTalkInfo);

            messageInfos.add(mTalkInfo);
            if (messageInfos.size() > mPageCout) {
                while (messageInfos.size() > mPageCout) {
                    messageInfos.remove(0);
                }
            }
            mChatAdapter = new ChatMsgAdapter(context, 0, messageInfos, mUserIconUrl, handler, mGender,
                    mAdapterImageSize, chatIdLists, mSizeOfAnim, mNickName);
            mListView.setAdapter(mChatAdapter);
            mListView.setSelectionFromTop(mChatAdapter.getCount() - 1, -200);
            Message message = Message.obtain();
            message.what = SELECT_LIST_LAST;
            handler.sendMessage(message);
            ChatFriendInfo cfi = new ChatFriendInfo();
            cfi.setLastLoginTime(ConstantsDate.DF_FULL.format(new Date()));
            cfi.setId(mReceiverId);
            cfi.setFriend(isFriend);
            cfi.setVisible(1);
            cfi.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
            ChatFriendInfoDao.getInstance().UpdateChatFriendInfos(cfi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public void sropPlayVoice() {
        // Also cancels the record-failure toast; playback state is reset only when an adapter
        // exists.
        mRecordToast.cancel();
        if (mChatAdapter != null) {
            if (mChatAdapter.mMediaPalyer != null) {
                mChatAdapter.mMediaPalyer.stop();
            }
            if (mChatAdapter.draw != null) {
                // isPlayIndex is reset to -1 only when the voice animation is running.
                if (mChatAdapter.draw.isRunning()) {
                    mChatAdapter.isPlayIndex = -1;
                    mChatAdapter.draw.stop();
                }
            }
        }
    }

    /**
     * 添加聊天会话列表
     */
    public void addSession() {
        // Does nothing until this screen has sent or inserted a message; afterwards it creates the
        // partner's session row once and broadcasts on every call.
        if (isChat) {
            ChatFriendInfoDao chatFriendInfoDao = ChatFriendInfoDao.getInstance();
            ChatFriendInfo cfi = new ChatFriendInfo();
            cfi.setId(mReceiverId);
            cfi.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
            // check keeps the session row unique per partner and user, so repeated sends do not
            // save duplicates.
            boolean b = chatFriendInfoDao.check(cfi);
            if (!b) {
                ChatFriendInfo chatFriendInfo = new ChatFriendInfo();
                chatFriendInfo.setIconUrl(mUserIconUrl);
                chatFriendInfo.setId(mReceiverId);
                chatFriendInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                chatFriendInfo.setNickName(mNickName);
                chatFriendInfo.setMoodID(mMoodId + "");
                chatFriendInfo.setGender(mGender);
                chatFriendInfo.setFriend(isFriend);
                chatFriendInfo.setLastLoginTime(ConstantsDate.DF_FULL.format(new Date()));

                chatFriendInfoDao.save(chatFriendInfo);
            }
            Intent intentAddSession = new Intent("com.ho.in.mi.add_chat_session");
            context.sendBroadcast(intentAddSession);
        }

    }

    @Override
    public void deleteFuntion() {
        // Removes one char from the end of the text and moves the cursor to the end; empty text is
        // left alone.
        String mStringBuffer = mMsgEt.getText().toString();
        if (mStringBuffer.length() > 0) {
            mStringBuffer = mStringBuffer.substring(0, mStringBuffer.length() - 1);
            mMsgEt.setText(mStringBuffer);
            mMsgEt.setSelection(mMsgEt.getText().toString().length());
        }

    }

    @Override
    public void getEmojiContext(int MsgType, String MsgContext, String sourceName, int coverId) {
        // Type 1 appends the emoji text to the field; type 2 sends at once with sourceName as the
        // message and MsgContext as the hint.
        if (MsgType == 1) {
            mMsgEt.setText(mMsgEt.getText().toString() + MsgContext);
            mMsgEt.setSelection(mMsgEt.getText().toString().length());
        } else if (MsgType == 2) {
            sendAnimationMsg(sourceName, MsgContext);
        }
    }

    private class SMSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            try {
                // A direct message is shown only when its partner id equals this chat's receiver;
                // others are ignored here.
                if (intent.getAction().equals("com.ho.in.mi.chat.msgreceive")) {
                    TalkInfo mTalkInfo = (TalkInfo) intent.getSerializableExtra("talkInfo");

                    if (mTalkInfo != null && mTalkInfo.getYourSelfId() == mReceiverId) {
                        // Incoming ids join chatIdLists and the row is appended and trimmed to
                        // mPageCout like a send.
                        chatIdLists.add(mTalkInfo.getChatId());
                        messageInfos.add(mTalkInfo);
                        if (messageInfos.size() > mPageCout) {
                            while (messageInfos.size() > mPageCout) {
                                messageInfos.remove(0);
                            }
                        }
                        mChatAdapter = new ChatMsgAdapter(context, 0, messageInfos, mUserIconUrl, handler, mGender,
                                mAdapterImageSize, chatIdLists, mSizeOfAnim, mNickName);
                        mListView.setAdapter(mChatAdapter);
                        mListView.setSelectionFromTop(mChatAdapter.getCount() - 1, -200);
                        // SELECT_LIST_LAST is sent from a short-lived thread, so the handler
                        // processes it after this receiver returns.
                        new Thread() {
                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.what = SELECT_LIST_LAST;
                                handler.sendMessage(message);
                            }
                        }.start();

                        TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
                        // Updates the stored row for the received message.
                        talkInfoDatabase.update(mTalkInfo);
                    }

                } else if (intent.getAction().equals("com.ho.in.mi.chat.group_msg_receive")) {
                    // Group messages are appended without checking the receiver id.
                    TalkInfo mTalkInfo = (TalkInfo) intent.getSerializableExtra("talkInfo");
                    if (mTalkInfo != null) {
                        chatIdLists.add(mTalkInfo.getChatId());
                        messageInfos.add(mTalkInfo);
                        if (messageInfos.size() > mPageCout) {
                            while (messageInfos.size() > mPageCout) {
                                messageInfos.remove(0);
                            }
                        }
                        mChatAdapter = new ChatMsgAdapter(context, 0, messageInfos, mUserIconUrl, handler, mGender,
                                mAdapterImageSize, chatIdLists, mSizeOfAnim, mNickName);
                        mListView.setAdapter(mChatAdapter);
                        mListView.setSelectionFromTop(mChatAdapter.getCount() - 1, -200);
                        new Thread() {

                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.what = SELECT_LIST_LAST;
                                handler.sendMessage(message);
                            }
                        }.start();

                        TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
                        talkInfoDatabase.update(mTalkInfo);
                    }

                } else if (intent.getAction().equals("com.ho.in.mi.chat.shield_receive")) {
                    Toast.makeText(context, "对方已经屏蔽你,发送消息失败", Toast.LENGTH_SHORT).show();

                    // The blocked message is found by chat ids ending with the id extra, then
                    // marked failed on screen and in the database.
                    String id = intent.getExtras().getString("id");

                    for (int j = 0; j < messageInfos.size(); j++) {
                        TalkInfo mTalkInfo2 = messageInfos.get(j);
                        if (mTalkInfo2.getChatId().endsWith(id)) {
                            mTalkInfo2.setIsSendSuccess("0");
                            TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
                            talkInfoDatabase.updateMySendMsg(mTalkInfo2);
                            mChatAdapter = new ChatMsgAdapter(context, 0, messageInfos, mUserIconUrl, handler,
                                    mGender, mAdapterImageSize, chatIdLists, mSizeOfAnim, mNickName);
                            mListView.setAdapter(mChatAdapter);
                            mListView.setSelectionFromTop(mChatAdapter.getCount() - 1, -200);

                        }
                    }

                    // 从待确认列表中移除被屏蔽的消息
                    for (int j = 0; j < sendMsgInfos.size(); j++) {

                        TalkInfo mTalkInfo2 = sendMsgInfos.get(j);
                        if (mTalkInfo2.getChatId().endsWith(id)) {
                            sendMsgInfos.remove(j);
                        }

                    }
                } else if (intent.getAction().equals("com.ho.in.mi.chat.msg_receipt")) {

                    Bundle bundle = intent.getExtras();

                    // A receipt's cid removes the matching pending entry; a missing cid skips
                    // removal.
                    for (int j = 0; j < sendMsgInfos.size(); j++) {
                        if (bundle.getString("cid") != null) {
                            if (bundle.getString("cid").equals(sendMsgInfos.get(j).getChatId())) {
                                sendMsgInfos.remove(j);
                            }
                        }

                    }
                    // The matching row is marked send state "1" and redrawn with
                    // notifyDataSetChanged.
                    for (int j = 0; j < messageInfos.size(); j++) {
                        if (messageInfos.get(j).getChatId().equals(bundle.getString("cid"))) {
                            messageInfos.get(j).setIsSendSuccess("1");
                            mChatAdapter.notifyDataSetChanged();
                        }

                    }
                } else if (intent.getAction().equals("com.ho.in.mi.add_friend_agreed")) {
                    // Re-checks friendship so later session updates record the new status.
                    GoodFriendInfo mGoodFriendInfo = new GoodFriendInfo();
                    mGoodFriendInfo.setFriendId(mReceiverId);
                    mGoodFriendInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                    isFriend = GoodFriendInfoDao.getInstance().check(mGoodFriendInfo);

                } else if (intent.getAction().equals("com.ho.in.mi.delete_single_msg")) {
                    // The position extra indexes messageInfos directly; the row is deleted from
                    // the database by chat id before it leaves the list.
                    int postion = intent.getExtras().getInt("position");
                    TalkInfoDao.getInstance().deleteTalkInfoById(messageInfos.get(postion).getChatId());
                    messageInfos.remove(postion);
                    mChatAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Polls every 5 seconds while isStop is false and posts REMOVE_SEND_SUCCESS_MSG only when
     * messages are pending; the handler decides which have timed out.
     */
    class SendMsgInfosThread extends Thread {

        private boolean isStop = false;

        public SendMsgInfosThread() {
        }

        @Override
        public void run() {
            while (!isStop) {
                try {
                    // An interrupt only ends the sleep early; the loop continues until isStop is
                    // set.
                    sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A message sent at t is marked failed at the first poll after t + 20 s, so
                // between 20 and 25 seconds after sending.
                if (sendMsgInfos.size() > 0) {
                    Message message = new Message();
                    message.what = REMOVE_SEND_SUCCESS_MSG;
                    handler.sendMessage(message);
                }

            }

        }

        /**
         * Called from onDestroy; the loop exits on its next check after the current sleep.
         */
        public void setStop(boolean isStop) {
            this.isStop = isStop;
        }

    }

}
