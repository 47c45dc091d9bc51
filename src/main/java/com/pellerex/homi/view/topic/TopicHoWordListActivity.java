/*
 * Shows one topic with up to six answer options and either lets the user pick and confirm an
 * answer or shows each option's share of participants. initPage reads the division extra. It then
 * either draws at once from a passed WorldTopicInfo or starts a load whose UI-thread callback
 * fills worldInfo and draws. Drawing runs through handleTopicOptionList or its comment variant,
 * which call setPercentColor and fillControl. The pick lives in chooseId, where 10 means none.
 * Confirm saves it through TopicChooseInfoDao, and later draws read that stored value to choose
 * between selection and record mode. Record mode's two buttons open TopicUserListActivity for one
 * option.
 */
package com.pellerex.homi.view.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.TopicChooseInfoDao;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.message.NewTopicMessageInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.WorldTopicInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

/**
 * 类  名：TopicHoWordListActivity
 * 功能描述：点击话题历表，查看的选择列表
 */
public class TopicHoWordListActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * Container for every option row, label, percentage view, checkbox image and the three action
     * buttons. All of those are looked up inside it rather than on the activity window. The
     * loaders and the division 3 branch make it visible once topic data is in place.
     */
    private View folderview;
    /**
     * Clickable rows for options one to six, in order. fillControl shows or hides rows c to f by
     * option count, and rows a and b are never hidden here.
     */
    private RelativeLayout choose_a, choose_b, choose_c, choose_d,
            choose_e, choose_f;
    /**
     * Per-row views in option order: the answer text, the percentage label shown only in record
     * mode, and the letter label whose background marks the picked row.
     */
    private TextView topic_answer_first, topic_answer_second,
            topic_answer_three, topic_answer_four, topic_answer_five,
            topic_answer_six, percent_tv_first, percent_tv_second,
            percent_tv_three, percent_tv_four, percent_tv_five,
            percent_tv_six, choose_tv_a, choose_tv_b, choose_tv_c, choose_tv_d,
            choose_tv_e, choose_tv_f;
    /**
     * confirm saves a pick in selection mode; opinion and consensus open the user list for one
     * option in record mode.
     */
    private Button confirm, opinion, consensus;
    /**
     * confirm_ll holds the confirm button and is shown in selection mode. choosed_ll holds opinion
     * and consensus and is shown in record mode. The comment-based load hides both.
     */
    private LinearLayout confirm_ll, choosed_ll;
    private TextView titleTv;
    private TextView NumOfparticipate;
    private TextView NumOfOpinion;
    private TitleBar titleBar;
    private ImageView faceIcon;
    /**
     * Message passed as the TopicInfo extra for division 0. When present it supplies the topic id,
     * the friend's gender for the title and the friend's avatar. When it is null,
     * handleTopicOptionList falls back to the topic's own avatar.
     */
    private NewTopicMessageInfo TopicInfo;
    /**
     * Topic id string passed for division 1; getWorldByTopicId sends it as the request id when
     * isMyToipc is true.
     */
    private String TopicId;
    /**
     * Decides which id getWorldByTopicId requests. After loading it also decides whether index
     * comes from the topic's option id with a stored-choice highlight, or from the current user's
     * own choice.
     */
    private boolean isMyToipc;
    /**
     * Topic being shown. getChooseId reads this field rather than a parameter, so it must be
     * assigned before index is computed, which the loaders and division 3 do first.
     */
    private WorldTopicInfo worldInfo;
    /**
     * The activity itself, kept for toasts, dialogs and image loading inside the anonymous
     * callbacks.
     */
    private Context mContext;
    /**
     * Progress dialog shared by every instance because it is static. Each load replaces it, the
     * success and failure callbacks dismiss it, and onDestroy dismisses it and clears the
     * reference.
     */
    public static CustomProgressdialog pd;
    /**
     * Long id passed for division 2 and sent to doGetWorldByTopic.
     */
    private long TopicViewId;
    /**
     * True when the extras mark the topic as the user's own. It picks the title and, together with
     * canChoose, lets the owner change the pick freely until confirm is pressed.
     */
    boolean myOwn;
    /**
     * Passed only for division 3. Together with myOwn it picks the title and whether the page
     * opens in selection or record mode.
     */
    boolean canChoose;
    /**
     * Starts false in onCreate, is set on every confirm press and is never reset. Once true it
     * closes the owner bypass in the row click handlers.
     */
    private boolean isChoose;
    /**
     * Source selector read from the extras: 0 and 1 load by topic id, 2 loads by the long
     * TopicViewId, 3 draws from the passed WorldTopicInfo, and any other value loads nothing.
     */
    int division;
    /**
     * Loads avatars into faceIcon, with a loading placeholder image and a size of 70.
     */
    private ImageLoader imageLoader;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView has to come first because every lookup below reads the inflated layout.
        // All these fields are already set by the time super.onCreate runs at the end.
        mContext = this;
        setContentView(R.layout.topic_howord_list_layout);
        imageLoader = new ImageLoader();
        isChoose = false;
        folderview = this.findViewById(R.id.folder_view_layout);
        titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        titleBar.setBtnBg(R.drawable.top_back, -1);
        // cb_id and arg_cb are parallel arrays: slot i of arg_cb gets the checkbox image whose id
        // is cb_id[i]. That is how option index i maps to its image everywhere else.
        for (int i = 0; i < cb_id.length; i++) {
            arg_cb[i] = (ImageView) folderview.findViewById(cb_id[i]);
        }
        choose_a = (RelativeLayout) folderview.findViewById(R.id.choose_a);
        choose_b = (RelativeLayout) folderview.findViewById(R.id.choose_b);
        choose_c = (RelativeLayout) folderview.findViewById(R.id.choose_c);
        choose_d = (RelativeLayout) folderview.findViewById(R.id.choose_d);
        choose_e = (RelativeLayout) folderview.findViewById(R.id.choose_e);
        choose_f = (RelativeLayout) folderview.findViewById(R.id.choose_f);
        topic_answer_first = (TextView) folderview
                .findViewById(R.id.topic_list_item_content_tv_first);
        topic_answer_second = (TextView) folderview
                .findViewById(R.id.topic_list_item_content_tv_second);
        topic_answer_three = (TextView) folderview
                .findViewById(R.id.topic_list_item_content_tv_three);
        topic_answer_four = (TextView) folderview
                .findViewById(R.id.topic_list_item_content_tv_four);
        topic_answer_five = (TextView) folderview
                .findViewById(R.id.topic_list_item_content_tv_five);
        topic_answer_six = (TextView) folderview
                .findViewById(R.id.topic_list_item_content_tv_six);

        percent_tv_first = (TextView) folderview
                .findViewById(R.id.percent_save_tv_first);
        percent_tv_second = (TextView) folderview
                .findViewById(R.id.percent_save_tv_second);
        percent_tv_three = (TextView) folderview
                .findViewById(R.id.percent_save_tv_three);
        percent_tv_four = (TextView) folderview
                .findViewById(R.id.percent_save_tv_four);
        percent_tv_five = (TextView) folderview
                .findViewById(R.id.percent_save_tv_five);
        percent_tv_six = (TextView) folderview
                .findViewById(R.id.percent_save_tv_six);

        choose_tv_a = (TextView) folderview.findViewById(R.id.topic_choose_a);
        choose_tv_b = (TextView) folderview.findViewById(R.id.topic_choose_b);
        choose_tv_c = (TextView) folderview.findViewById(R.id.topic_choose_c);
        choose_tv_d = (TextView) folderview.findViewById(R.id.topic_choose_d);
        choose_tv_e = (TextView) folderview.findViewById(R.id.topic_choose_e);
        choose_tv_f = (TextView) folderview.findViewById(R.id.topic_choose_f);

        opinion = (Button) folderview.findViewById(R.id.opinion_button);
        consensus = (Button) folderview.findViewById(R.id.consensus_button);
        confirm = (Button) folderview.findViewById(R.id.confirm_button);

        confirm_ll = (LinearLayout) folderview.findViewById(R.id.folder_confirm);
        choosed_ll = (LinearLayout) folderview.findViewById(R.id.folder_choosed);
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up the header views, namely the topic title, participant count, opinion count and
     * author avatar. They are found directly on the activity rather than inside folderview.
     */
    @Override
    protected void findViews() {
        super.findViews();
        titleTv = (TextView) this.findViewById(R.id.topic_howorld_content_tv);
        NumOfparticipate = (TextView) this
                .findViewById(R.id.topic_howorld_participate_tv);
        NumOfOpinion = (TextView) this
                .findViewById(R.id.topic_howorld_opinion_tv);
        faceIcon = (ImageView) this.findViewById(R.id.topic_howorld_faceIcon_iv);
    }

    /**
     * Adds a title bar click that closes the page, just as the back key does in onKeyDown.
     */
    @Override
    protected void setListeners() {
        super.setListeners();

        titleBar.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopicHoWordListActivity.this.finish();
            }
        });
    }

    /**
     * Checkbox images for options one to six, filled in onCreate from cb_id. Record mode makes
     * them INVISIBLE, and the click handlers swap their checked and unchecked images.
     */
    private ImageView[] arg_cb = new ImageView[6];
    /**
     * Resource ids of the six checkbox images in option order; onCheckedChanged switches on the
     * same ids.
     */
    private int cb_id[] = {R.id.topic_cb_save_first,
            R.id.topic_cb_save_second, R.id.topic_cb_save_three,
            R.id.topic_cb_save_four, R.id.topic_cb_save_five,
            R.id.topic_cb_save_six,};
    /**
     * Holds an index into the option list, not a server option id. Row taps and onCheckedChanged
     * set 0 to 5, confirm saves it, and the opinion and consensus buttons rewrite it before
     * calling handleChoiceTopic.
     */
    private int chooseId = 10;// 点击传递哪个选项
    /**
     * Last value read from TopicChooseInfoDao for this topic and user; the code treats 10 as no
     * stored choice.
     */
    private int dbChooseId = 10;// 第二次会取数据库里面存在的option id

    /**
     * Dispatches on the division extra to pick where the topic comes from. Divisions 0 to 2 start
     * a network load and draw nothing until its callback runs; division 3 draws at once. Any
     * exception thrown while reading extras or drawing is caught at the end and only logged.
     */
    @Override
    protected void initPage() {
        super.initPage();
        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Bundle.getInt returns 0 when the key is absent, so a missing division is
                    // handled like division 0.
                    division = extras.getInt("division");
                    UtilComm.log("这是哪里来的HO世界的  =" + division);
                    switch (division) {
                        // Topic opened from a message. When isMyTopic is false, getWorldByTopicId
                        // takes the request id from TopicInfo.
                        case 0:
                            isMyToipc = extras.getBoolean("isMyTopic");
                            TopicInfo = (NewTopicMessageInfo) extras
                                    .getSerializable("TopicInfo");
                            myOwn = extras.getBoolean("myOwn");
                            getWorldByTopicId(isMyToipc);
                            break;
                        // Topic opened by id string. When isMyTopic is true, getWorldByTopicId
                        // requests TopicId.
                        case 1:
                            isMyToipc = extras.getBoolean("isMyTopic");
                            TopicId = extras.getString("TopicId");
                            myOwn = extras.getBoolean("myOwn");
                            UtilComm.log("   TopicId =" + TopicId);
                            getWorldByTopicId(isMyToipc);
                            break;
                        // Load by the long id. This path draws through
                        // handleTopicOptionListComeComment, which attaches no click handlers, so
                        // the page is view-only.
                        case 2:
                            myOwn = extras.getBoolean("myOwn");
                            TopicViewId = extras.getLong("TopicViewId");
                            getWorldByCommentId(TopicViewId);
                            break;
                        // The topic object arrives whole, so no request or progress dialog is
                        // needed and the page is drawn right here.
                        case 3:
                            worldInfo = (WorldTopicInfo) extras
                                    .getSerializable("worldTopicInfo");
                            canChoose = extras.getBoolean("canChoose");
                            myOwn = extras.getBoolean("myOwn");
                            int mGender = extras.getInt("gender");
                            // index becomes the position of the topic's option id, or 0 when no
                            // option matches. It must be set before handleTopicOptionList, which
                            // uses it for the highlight when isIndex is true.
                            index = getChooseId(worldInfo.getOptionId(),
                                    worldInfo.getOptions().size());
                            UtilComm.log("接受 myOwn  =" + myOwn);
                            UtilComm.log("接受 canChoose  =" + canChoose);
                            UtilComm.log("接受 mGender  =" + mGender);
                            UtilComm.log("接受 worldInfo.getId()  ="
                                    + worldInfo.getId());
                            UtilComm.log("接受 ChooseInfoDao  ="
                                    + TopicChooseInfoDao.getInstance()
                                    .findTopicId(worldInfo.getId()));
                            // Three cases follow: someone else's topic the user may answer, the
                            // user's own answerable topic, and a topic that cannot be chosen. Only
                            // the first looks at the store to pick the mode; the second always
                            // opens in selection mode and the third always in record mode.
                            if (!myOwn && canChoose) {
                                // 别人提的问题
                                UtilComm.log("接受  执行到这里了吗  =");
                                boolean friendOwn = extras
                                        .getBoolean("friendOwn");
                                // friendOwn only changes the wording, asked versus joined. The
                                // pronoun follows gender: 1 picks one form and every other value
                                // picks the other.
                                if (friendOwn) {
                                    titleBar.setTitle(
                                            (mGender == 1 ? "他" : "她") + "提的问题",
                                            "");
                                } else {
                                    titleBar.setTitle(
                                            (mGender == 1 ? "他" : "她") + "参与的问题",
                                            "");
                                }

                                // findTopicId tells whether this topic already has a stored
                                // choice. Without one the page opens in selection mode; with one
                                // it opens in record mode and highlights index.
                                if (!TopicChooseInfoDao.getInstance()
                                        .findTopicId(worldInfo.getId())) {
                                    handleTopicOptionList(worldInfo, false,
                                            true);
                                } else {
                                    handleTopicOptionList(worldInfo, true, true);
                                }

                            } else if (canChoose) {
                                // 我提的问题
                                titleBar.setTitle("我提的问题", "");
                                // The owner starts in selection mode even with a stored choice,
                                // because the row handlers accept myOwn plus canChoose taps until
                                // confirm sets isChoose.
                                handleTopicOptionList(worldInfo, false, true);

                            } else {
                                // 是不是自己参与的问题
                                handleTopicOptionList(worldInfo, true, true);
                                // Record mode with isIndex true, so both the highlight and the
                                // buttons' fallback use index, the position of the topic's option
                                // id.
                                titleBar.setTitle("我参与的问题", "");
                            }
                            // Made visible here because no load callback runs on this path to show
                            // it.
                            folderview.setVisibility(View.VISIBLE);
                            UtilComm.log("接受 index  =" + index);
                            break;

                        default:
                            break;
                    }

                }
            }
        } catch (Exception e) {
            // Any runtime exception from the branches above ends up here and is only logged. The
            // page stays open in whatever state it reached.
            UtilComm.log("接受数据出问题了 =" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Back closes the page and reports the key as handled; every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Dismisses the shared dialog so it does not outlive this page, and clears the static
     * reference before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
    }

    /**
     * 通过id查询指定话题
     */
    private void getWorldByCommentId(final long TopicViewId) {
        // Loads the topic by its long id for division 2. On status 200001 it parses the result
        // into worldInfo and picks index from the current user's own choice. It then draws the
        // page in record mode through the comment variant. A failure shows a toast and closes the
        // page.
        pd = UtilComm.showDialog("加载中...", this, -1);
        RequestBeanTopic.doGetWorldByTopic(TopicViewId, true,
                new ResponseCallBack() {
                    @Override
                    public void onSuccess(int nTaskId,
                                          final ResponseInfo responseInfo, Object objExtra) {
                        // View changes are posted through runOnUiThread, which runs them on the
                        // main thread no matter which thread delivers the callback.
                        TopicHoWordListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Only status 200001 is treated as success here. Any other
                                // status is handled like a failed load.
                                if (responseInfo.getStatus() == 200001) {
                                    if (pd != null) {
                                        pd.dismiss();
                                    }
                                    // The folder is shown only after a success status; on the
                                    // failure branches the page closes without it.
                                    folderview.setVisibility(View.VISIBLE);
                                    // worldInfo must be set before getChooseId runs, because
                                    // getChooseId reads the options through this field.
                                    worldInfo = DataParseWorld
                                            .getTopics(responseInfo.getResult());
                                    UtilComm.log("消息中心发表话题看法 话题的发表者 = ="
                                            + worldInfo.getUserId());
                                    UtilComm.log("消息中心发表话题看法 话题的登陆者 = ="
                                            + CurrentUserInfo.getInstance()
                                            .getUserInfo().getUserId());
                                    // 点击的选项
                                    index = getChooseId(worldInfo.getOptionIdOfMineChoice(), worldInfo
                                            .getOptions().size());
                                    // Record mode, so percentages are shown. The comment variant
                                    // does not read isIndex and sets no click handlers.
                                    handleTopicOptionListComeComment(worldInfo, true, true);

                                    // This title is set after the one chosen from myOwn inside
                                    // handleTopicOptionListComeComment. What stays on screen is
                                    // therefore this comparison of the topic author with the
                                    // current user.
                                    if (worldInfo.getUserId() == CurrentUserInfo
                                            .getInstance().getUserInfo().getUserId()) {
                                        titleBar.setTitle("我提的问题", "");
                                    } else {
                                        titleBar.setTitle((worldInfo.getGender() == 1 ? "他"
                                                : "她")
                                                + "提的问题", "");
                                    }
                                } else {
                                    if (pd != null) {
                                        pd.dismiss();
                                    }
                                    UtilComm.showToast(mContext,
                                            "拉取数据失败！请重试", false);
                                    TopicHoWordListActivity.this.finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int nTaskId,
                                         final ResponseInfo responseInfo, Object objExtra) {
                        // Same dismissal, toast and close as the non-success status branch above.
                        TopicHoWordListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                UtilComm.showToast(mContext,
                                        "拉取数据失败！请重试", false);
                                TopicHoWordListActivity.this.finish();
                            }
                        });
                    }

                    @Override
                    public void onCanceled(int nTaskId) {
                    }
                });

    }

    /**
     * Loads the topic by id string for divisions 0 and 1. The id is TopicId when isMyTopic is true
     * and TopicInfo's topic id otherwise, so the matching extra must have been passed. On status
     * 200001 it sets the title, works out index and the mode, and draws through
     * handleTopicOptionList. Any other status or a failure shows a toast and closes the page.
     */
    private void getWorldByTopicId(final boolean isMyTopic) {
        pd = UtilComm.showDialog("加载中...", this, -1);
        RequestBeanTopic.doGetTopic((isMyTopic ? TopicId : TopicInfo.getTopicId() + ""), true, new ResponseCallBack() {

            @Override
            public void onCanceled(int nTaskId) {
            }

            @Override
            public void onFailed(int nTaskId, final ResponseInfo responseInfo,
                                 Object objExtra) {
                TopicHoWordListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pd != null) {
                            pd.dismiss();
                        }
                        UtilComm.showToast(mContext, "拉取数据失败！请重试", false);
                        TopicHoWordListActivity.this.finish();
                    }
                });
            }

            @Override
            public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
                                  Object objExtra) {

                TopicHoWordListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same success code as in getWorldByCommentId. Other statuses are
                        // handled like a failed load.
                        if (responseInfo.getStatus() == 200001) {
                            if (pd != null) {
                                pd.dismiss();
                            }
                            folderview.setVisibility(View.VISIBLE);
                            worldInfo = DataParseWorld.getTopics(responseInfo
                                    .getResult());
                            UtilComm.log("接受 worldInfo 大的 ="
                                    + worldInfo);
                            UtilComm.log("接受 myOwn 大的 =" + myOwn);
                            // When the topic is not the user's own, the title reads the friend's
                            // gender from TopicInfo, so this branch needs the message object that
                            // division 0 passes.
                            if (myOwn) {
                                titleBar.setTitle("我提的问题", "");
                            } else {
                                UtilComm.log("接受 myOwn worldInfo.getFriendGender() ="
                                        + TopicInfo.getFriendGender());
                                titleBar.setTitle((TopicInfo.getFriendGender() == 1 ? "他"
                                        : "她")
                                        + "提的问题", "");
                            }
                            // For the user's own topic, index points at the topic's option id, but
                            // the highlight uses the stored choice because isIndex is false. For
                            // anyone else, index points at the user's own choice, and the stored
                            // choice decides selection versus record mode.
                            if (isMyTopic) {
                                // 点击的选项
                                index = getChooseId(worldInfo.getOptionId(), worldInfo.getOptions().size());
                                UtilComm.log("自己发表话题回复的index =" + index);
                                handleTopicOptionList(worldInfo, true, false);
                            } else {
                                index = getChooseId(worldInfo.getOptionIdOfMineChoice(), worldInfo.getOptions().size());
                                if (!TopicChooseInfoDao.getInstance()// 判断是否
                                        // 可以选择
                                        .findTopicId(worldInfo.getId())) {
                                    handleTopicOptionList(worldInfo, false, true);
                                } else {
                                    handleTopicOptionList(worldInfo, true, true);
                                }
                            }
                        } else {
                            if (pd != null) {
                                pd.dismiss();
                            }
                            UtilComm.showToast(mContext, "拉取数据失败！请重试", false);
                            TopicHoWordListActivity.this.finish();
                        }
                    }
                });

            }
        });
    }

    /**
     * 根据不同的人数选项填充内容
     * <p/>
     * totalSize 不同的选项总数量 boolean isRecord 是否已选择过（显示百分比） String[] content 选项内容
     */
    public void fillControl(int totalSize, boolean isRecord, String[] content) {
        // Shows the rows needed for totalSize options and switches each shown row between
        // selection and record mode. Rows a and b are never touched; rows c to f are shown or
        // hidden by count. Only sizes 2 to 6 change anything, so any other size shows and fills
        // nothing. Example: 4 options in record mode leave rows e and f gone, while rows a to d
        // show percentages in place of checkboxes. content must hold at least totalSize entries,
        // since entry i goes to row i.
        if (totalSize == 2) {
            choose_c.setVisibility(View.GONE);
            choose_d.setVisibility(View.GONE);
            choose_e.setVisibility(View.GONE);
            choose_f.setVisibility(View.GONE);

            // Record mode shows the percentage labels and makes the checkbox images INVISIBLE, not
            // GONE, so they keep their space in the row.
            if (isRecord) {
                percent_tv_first.setVisibility(View.VISIBLE);
                percent_tv_second.setVisibility(View.VISIBLE);
                arg_cb[0].setVisibility(View.INVISIBLE);
                arg_cb[1].setVisibility(View.INVISIBLE);
            } else {
                percent_tv_first.setVisibility(View.GONE);
                percent_tv_second.setVisibility(View.GONE);
                arg_cb[0].setVisibility(View.VISIBLE);
                arg_cb[1].setVisibility(View.VISIBLE);
            }
            // Only the text is set here; the percentage labels already got their text from
            // setPercentColor.
            topic_answer_first.setText(content[0]);
            topic_answer_second.setText(content[1]);

        } else if (totalSize == 3) {
            choose_c.setVisibility(View.VISIBLE);
            choose_d.setVisibility(View.GONE);
            choose_e.setVisibility(View.GONE);
            choose_f.setVisibility(View.GONE);
            if (isRecord) {
                percent_tv_first.setVisibility(View.VISIBLE);
                percent_tv_second.setVisibility(View.VISIBLE);
                percent_tv_three.setVisibility(View.VISIBLE);
                arg_cb[0].setVisibility(View.INVISIBLE);
                arg_cb[1].setVisibility(View.INVISIBLE);
                arg_cb[2].setVisibility(View.INVISIBLE);
            } else {
                percent_tv_first.setVisibility(View.GONE);
                percent_tv_second.setVisibility(View.GONE);
                percent_tv_three.setVisibility(View.GONE);
                arg_cb[0].setVisibility(View.VISIBLE);
                arg_cb[1].setVisibility(View.VISIBLE);
                arg_cb[2].setVisibility(View.VISIBLE);
            }
            topic_answer_first.setText(content[0]);
            topic_answer_second.setText(content[1]);
            topic_answer_three.setText(content[2]);

        } else if (totalSize == 4) {
            choose_c.setVisibility(View.VISIBLE);
            choose_d.setVisibility(View.VISIBLE);
            choose_e.setVisibility(View.GONE);
            choose_f.setVisibility(View.GONE);
            if (isRecord) {
                percent_tv_first.setVisibility(View.VISIBLE);
                percent_tv_second.setVisibility(View.VISIBLE);
                percent_tv_three.setVisibility(View.VISIBLE);
                percent_tv_four.setVisibility(View.VISIBLE);
                arg_cb[0].setVisibility(View.INVISIBLE);
                arg_cb[1].setVisibility(View.INVISIBLE);
                arg_cb[2].setVisibility(View.INVISIBLE);
                arg_cb[3].setVisibility(View.INVISIBLE);
            } else {
                percent_tv_first.setVisibility(View.GONE);
                percent_tv_second.setVisibility(View.GONE);
                percent_tv_three.setVisibility(View.GONE);
                percent_tv_four.setVisibility(View.GONE);
                arg_cb[0].setVisibility(View.VISIBLE);
                arg_cb[1].setVisibility(View.VISIBLE);
                arg_cb[2].setVisibility(View.VISIBLE);
                arg_cb[3].setVisibility(View.VISIBLE);
            }
            topic_answer_first.setText(content[0]);
            topic_answer_second.setText(content[1]);
            topic_answer_three.setText(content[2]);
            topic_answer_four.setText(content[3]);
        } else if (totalSize == 5) {
            choose_c.setVisibility(View.VISIBLE);
            choose_d.setVisibility(View.VISIBLE);
            choose_e.setVisibility(View.VISIBLE);
            choose_f.setVisibility(View.GONE);
            if (isRecord) {
                percent_tv_first.setVisibility(View.VISIBLE);
                percent_tv_second.setVisibility(View.VISIBLE);
                percent_tv_three.setVisibility(View.VISIBLE);
                percent_tv_four.setVisibility(View.VISIBLE);
                percent_tv_five.setVisibility(View.VISIBLE);
                arg_cb[0].setVisibility(View.INVISIBLE);
                arg_cb[1].setVisibility(View.INVISIBLE);
                arg_cb[2].setVisibility(View.INVISIBLE);
                arg_cb[3].setVisibility(View.INVISIBLE);
                arg_cb[4].setVisibility(View.INVISIBLE);
            } else {
                percent_tv_first.setVisibility(View.GONE);
                percent_tv_second.setVisibility(View.GONE);
                percent_tv_three.setVisibility(View.GONE);
                percent_tv_four.setVisibility(View.GONE);
                percent_tv_five.setVisibility(View.GONE);
                arg_cb[0].setVisibility(View.VISIBLE);
                arg_cb[1].setVisibility(View.VISIBLE);
                arg_cb[2].setVisibility(View.VISIBLE);
                arg_cb[3].setVisibility(View.VISIBLE);
                arg_cb[4].setVisibility(View.VISIBLE);
            }
            topic_answer_first.setText(content[0]);
            topic_answer_second.setText(content[1]);
            topic_answer_three.setText(content[2]);
            topic_answer_four.setText(content[3]);
            topic_answer_five.setText(content[4]);

        } else if (totalSize == 6) {
            choose_c.setVisibility(View.VISIBLE);
            choose_d.setVisibility(View.VISIBLE);
            choose_e.setVisibility(View.VISIBLE);
            choose_f.setVisibility(View.VISIBLE);
            if (isRecord) {
                percent_tv_first.setVisibility(View.VISIBLE);
                percent_tv_second.setVisibility(View.VISIBLE);
                percent_tv_three.setVisibility(View.VISIBLE);
                percent_tv_four.setVisibility(View.VISIBLE);
                percent_tv_five.setVisibility(View.VISIBLE);
                percent_tv_six.setVisibility(View.VISIBLE);
                arg_cb[0].setVisibility(View.INVISIBLE);
                arg_cb[1].setVisibility(View.INVISIBLE);
                arg_cb[2].setVisibility(View.INVISIBLE);
                arg_cb[3].setVisibility(View.INVISIBLE);
                arg_cb[4].setVisibility(View.INVISIBLE);
                arg_cb[5].setVisibility(View.INVISIBLE);
            } else {
                percent_tv_first.setVisibility(View.GONE);
                percent_tv_second.setVisibility(View.GONE);
                percent_tv_three.setVisibility(View.GONE);
                percent_tv_four.setVisibility(View.GONE);
                percent_tv_five.setVisibility(View.GONE);
                percent_tv_six.setVisibility(View.GONE);
                arg_cb[0].setVisibility(View.VISIBLE);
                arg_cb[1].setVisibility(View.VISIBLE);
                arg_cb[2].setVisibility(View.VISIBLE);
                arg_cb[3].setVisibility(View.VISIBLE);
                arg_cb[4].setVisibility(View.VISIBLE);
                arg_cb[5].setVisibility(View.VISIBLE);
            }
            topic_answer_first.setText(content[0]);
            topic_answer_second.setText(content[1]);
            topic_answer_three.setText(content[2]);
            topic_answer_four.setText(content[3]);
            topic_answer_five.setText(content[4]);
            topic_answer_six.setText(content[5]);
        }
    }

    /**
     * Draws the topic for the division 2 load. Unlike handleTopicOptionList, it takes the avatar
     * only from the topic, hides both the confirm bar and the button bar, and sets no click
     * handlers, so the page only shows data. isIndex is not read. The title it picks from myOwn is
     * overwritten by getWorldByCommentId right after.
     */
    private void handleTopicOptionListComeComment(final WorldTopicInfo worldInfo, boolean isRecord, boolean isIndex) {
        String faceUrl = worldInfo.getUserAvatar();
        // TextUtils.isEmpty covers both null and empty, so either falls back to the default head
        // image.
        if (TextUtils.isEmpty(faceUrl)) {
            UtilComm.setUserDefuleHead(mContext, faceIcon, 1, 70);
        } else {
            imageLoader.displayImage(faceUrl, mContext, faceIcon,
                    R.drawable.chat_msg_loading_img, true, 70);
        }
        if (myOwn) {
            titleBar.setTitle("我提的问题", "");
        } else {
            titleBar.setTitle((worldInfo.getGender() == 1 ? "他"
                    : "她")
                    + "提的问题", "");
        }
        titleTv.setText(worldInfo.getTopicTitle());
        NumOfparticipate.setText(worldInfo.getNumOfParticipate() + "");
        NumOfOpinion.setText(worldInfo.getNumOfOpinion() + "");

        int totalSize = worldInfo.getOptions().size();
        UtilComm.log("点击了话题列表选择totalSize  ＝" + totalSize);
        // Percentages are computed before the rows are filled, so the labels already hold their
        // text when fillControl shows them.
        setPercentColor(worldInfo, totalSize);
        if (totalSize > 0) {
            String[] content = new String[totalSize];
            for (int i = 0; i < totalSize; i++) {
                content[i] = worldInfo.getOptions().get(i).getTopicOptionContent();
                UtilComm.log("点击了话题列表选择content[" + i + "]  ＝" + content[i]);
            }

            // Both bars are hidden, so this path offers neither confirm nor the user list buttons.
            confirm_ll.setVisibility(View.GONE);
            choosed_ll.setVisibility(View.GONE);
            UtilComm.log("点击了话题 totalSize   =" + totalSize);
            fillControl(totalSize, isRecord, content);
        }
    }

    /**
     * 显示话题及其选项；isRecord 为已选择过（显示百分比），否则可以选择并确认
     */
    private void handleTopicOptionList(final WorldTopicInfo worldInfo,
                                       boolean isRecord, boolean isIndex) {
        // Draws the header and the option rows, then wires the page for one of two modes. In
        // record mode (isRecord true) it shows a highlight and two buttons that open the user
        // list. In selection mode it sets up row taps and a confirm button. isIndex decides
        // whether the highlight and the consensus pick use index or the stored choice. Confirm
        // calls this method again in record mode, so it can run twice on one page.
        String faceUrl = "";
        // The avatar comes from the current user's profile when they wrote the topic. Otherwise it
        // comes from the message object when there is one, and failing that from the topic itself.
        if (worldInfo.getUserId() == CurrentUserInfo.getInstance()
                .getUserInfo().getUserId()) {
            faceUrl = CurrentUserInfo.getInstance().getUserInfo()
                    .getUserIconUrl();
        } else {
            if (TopicInfo == null) {
                faceUrl = worldInfo.getUserAvatar();
            } else {
                faceUrl = TopicInfo.getFriendAvatar();
            }
        }
        UtilComm.log("faceUrl  =" + faceUrl);
        if (TextUtils.isEmpty(faceUrl)) {
            UtilComm.setUserDefuleHead(mContext, faceIcon, 1, 70);
        } else {
            imageLoader.displayImage(faceUrl, mContext, faceIcon,
                    R.drawable.chat_msg_loading_img, true, 70);
        }

        titleTv.setText(worldInfo.getTopicTitle());
        NumOfparticipate.setText(worldInfo.getNumOfParticipate() + "");
        NumOfOpinion.setText(worldInfo.getNumOfOpinion() + "");

        int totalSize = worldInfo.getOptions().size();
        UtilComm.log("点击了话题列表选择totalSize  ＝" + totalSize);
        setPercentColor(worldInfo, totalSize);
        if (totalSize > 0) {
            String[] content = new String[totalSize];
            for (int i = 0; i < totalSize; i++) {
                content[i] = worldInfo.getOptions().get(i).getTopicOptionContent();
                UtilComm.log("点击了话题列表选择content[" + i + "]  ＝" + content[i]);
            }
            if (isRecord) {
                choosed_ll.setVisibility(View.VISIBLE);
                confirm_ll.setVisibility(View.GONE);
                // Reads the stored choice for this topic and user. When it is 10 and isIndex is
                // false, setBackTip leaves every letter label as it was.
                dbChooseId = TopicChooseInfoDao.getInstance().find(
                        "" + worldInfo.getId(),
                        CurrentUserInfo.getInstance().getUserInfo().getUserId());

                // Example: a stored choice of 2 and an index of 0 highlight row c when isIndex is
                // false, and row a when it is true.
                if (isIndex) {
                    setBackTip(index);
                } else {
                    setBackTip(dbChooseId);
                }
                // The opinion button prefers the stored choice and falls back to index when
                // nothing is stored and isIndex is true, or when no option is picked at all.
                // It passes isRecord false, so the next
                // screen gets isUserListpage true.
                opinion.setOnClickListener(new View.OnClickListener() {
                    // Example: with nothing stored, isIndex false and no row tapped, chooseId is
                    // still 10 and becomes index. chooseId is a field shared with the row
                    // handlers, so a value left from an earlier tap survives when nothing is
                    // stored and isIndex is false.
                    @Override
                    public void onClick(View view) {
                        dbChooseId = TopicChooseInfoDao.getInstance().find(
                                "" + worldInfo.getId(),
                                CurrentUserInfo.getInstance().getUserInfo()
                                        .getUserId());
                        // When a choice is stored, it wins over any earlier pick held in chooseId.
                        if (dbChooseId != 10) {
                            chooseId = dbChooseId;
                        }

                        UtilComm.log("tong  数据库拿出来index   ＝"
                                + worldInfo.getOptions().get(index)
                                .getChoiceOptionId());
                        UtilComm.log("tong  数据库拿出来size   ＝"
                                + worldInfo.getOptions().size());
                        if (isIndex) {
                            if (dbChooseId == 10) {
                                chooseId = index;
                            }
                        }
                        if (chooseId == 10) {
                            chooseId = index;
                        }

                        UtilComm.log("tong 感 数据库拿出来ID   ＝" + chooseId);
                        UtilComm.log("tong  数据库拿出来ID   ＝" + dbChooseId);
                        // worldInfo.getOptions().get(chooseId) needs chooseId within the option
                        // list, which is why a leftover 10 is replaced by index above.
                        handleChoiceTopic("" + worldInfo.getId(),
                                worldInfo.getTopicTitle(),
                                "" + worldInfo.getOptions().get(chooseId)
                                        .getChoiceOptionId(),
                                worldInfo.getOptions().get(chooseId)
                                        .getTopicOptionContent(),
                                worldInfo.getUserAvatar(), worldInfo.getUserId(),
                                0, false, worldInfo);
                    }
                });

                // Same lookup as the opinion button, except that isIndex forces chooseId to index
                // even when a choice is stored. Example: a stored choice of 2, an index of 0 and
                // isIndex true give 2 for opinion but 0 here. It passes isRecord true, so the next
                // screen gets isUserListpage false.
                consensus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbChooseId = TopicChooseInfoDao.getInstance().find(
                                "" + worldInfo.getId(),
                                CurrentUserInfo.getInstance().getUserInfo()
                                        .getUserId());
                        if (dbChooseId != 10) {
                            chooseId = dbChooseId;
                        }
                        UtilComm.log("疑惑  数据库拿出来index   ＝"
                                + worldInfo.getOptions().get(index)
                                .getChoiceOptionId());
                        UtilComm.log("疑惑  数据库拿出来size   ＝"
                                + worldInfo.getOptions().size());
                        // Unlike the opinion button, this override does not look at dbChooseId.
                        if (isIndex) {
                            chooseId = index;
                        }
                        if (chooseId == 10) {
                            chooseId = index;
                        }

                        UtilComm.log("疑惑  数据库拿出来ID   ＝" + chooseId);
                        UtilComm.log("疑惑  数据库拿出来ID   ＝" + dbChooseId);
                        // Both buttons pass 0 for AuthorGender and the topic author's avatar as
                        // optionIconUrl.
                        handleChoiceTopic("" + worldInfo.getId(),
                                worldInfo.getTopicTitle(),
                                "" + worldInfo.getOptions().get(chooseId)
                                        .getChoiceOptionId(), worldInfo
                                .getOptions().get(chooseId)
                                .getTopicOptionContent(),
                                worldInfo.getUserAvatar(), worldInfo.getUserId(),
                                0, true, worldInfo);
                    }
                });
            } else {
                // Selection mode: the confirm bar replaces the button bar and the rows become
                // tappable.
                choosed_ll.setVisibility(View.GONE);
                confirm_ll.setVisibility(View.VISIBLE);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The save runs only after the 10 check, so nothing is stored when
                        // confirm is pressed with nothing picked. isChoose is set either way.
                        // From here on the owner bypass (myOwn && canChoose && !isChoose) in the
                        // row handlers is closed. Further picks then depend only on the stored
                        // choice.
                        isChoose = true;
                        // 10 is the value chooseId starts with, and it stays until a row tap or
                        // onCheckedChanged sets 0 to 5.
                        if (chooseId == 10) {
                            UtilComm.showToast(mContext, "请选择答案", false);
                        } else {
                            // Stores the option index, not the server option id. Later draws
                            // compare this value with 10 and pass it to setBackTip as a row index.
                            TopicChooseInfoDao.getInstance().save(
                                    "" + worldInfo.getId(), chooseId,
                                    CurrentUserInfo.getInstance().getUserInfo()
                                            .getUserId());
                            // Counts are raised locally before redrawing, so the percentages
                            // include this vote without another load. Example: an option with 2 of
                            // 4 votes becomes 3 of 5 and shows as 60%.
                            worldInfo.getOptions().get(chooseId)
                                    .setNumOfChoices(
                                            worldInfo.getOptions().get(chooseId)
                                                    .getNumOfChoices() + 1);
                            worldInfo.setNumOfParticipate(worldInfo
                                    .getNumOfParticipate() + 1);
                            NumOfparticipate.setText(worldInfo
                                    .getNumOfParticipate() + "");
                            // The post runs on a new thread and its result does not change the
                            // page. chooseId is read when the thread runs, and the server option
                            // id, not the index, is sent with a count of "1".
                            new Thread() {
                                @Override
                                public void run() {
                                    // 参选数加一
                                    RequestBeanTopic.doPostTopicOptions(""
                                                    + worldInfo.getId(),
                                            ""
                                                    + worldInfo.getOptions()
                                                    .get(chooseId)
                                                    .getChoiceOptionId(), "1",
                                            true, new ResponseCallBack() {
                                                @Override
                                                public void onCanceled(
                                                        int nTaskId) {
                                                }

                                                @Override
                                                public void onFailed(
                                                        int nTaskId,
                                                        ResponseInfo responseInfo,
                                                        Object objExtra) {
                                                }

                                                @Override
                                                public void onSuccess(
                                                        int nTaskId,
                                                        final ResponseInfo responseInfo,
                                                        Object objExtra) {
                                                    responseInfo.getStatus();
                                                }
                                            });
                                }
                            }.start();
                            // Redraws in record mode with isIndex false, so the highlight comes
                            // from the choice just saved and the button bar replaces the confirm
                            // bar.
                            handleTopicOptionList(worldInfo, true, false);
                        }
                    }
                });
                // A tap counts only while no choice is stored for this topic and user, or while
                // the owner of a choosable topic has not yet pressed confirm. Every row handler
                // works the same way. It sets chooseId to its own index, gives its checkbox the
                // checked image and the other five the unchecked one, and moves the highlight to
                // its letter label.
                choose_a.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilComm.log("00点击了话题列表选择isRecord  ＝"
                                + TopicChooseInfoDao.getInstance().find(
                                "" + worldInfo.getId(),
                                CurrentUserInfo.getInstance().getUserInfo()
                                        .getUserId()));
                        // The store is read again on every tap rather than cached, so a choice
                        // saved by confirm blocks later taps at once.
                        if (TopicChooseInfoDao.getInstance().find(
                                "" + worldInfo.getId(),
                                CurrentUserInfo.getInstance().getUserInfo()
                                        .getUserId()) == 10
                                || (myOwn && canChoose && !isChoose)) {
                            chooseId = 0;
                            arg_cb[0]
                                    .setImageResource(R.drawable.main_topic_checkbox_checked);
                            arg_cb[1]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[2]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[3]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[4]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[5]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            choose_tv_a.setBackgroundResource(R.drawable.topic_choosed);
                            choose_tv_b.setBackgroundDrawable(null);
                            choose_tv_c.setBackgroundDrawable(null);
                            choose_tv_d.setBackgroundDrawable(null);
                            choose_tv_e.setBackgroundDrawable(null);
                            choose_tv_f.setBackgroundDrawable(null);
                        }
                    }
                });
                // Row b follows the same rule and sets index 1.
                choose_b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TopicChooseInfoDao.getInstance().find(
                                "" + worldInfo.getId(),
                                CurrentUserInfo.getInstance().getUserInfo()
                                        .getUserId()) == 10
                                || (myOwn && canChoose && !isChoose)) {
                            chooseId = 1;
                            arg_cb[1]
                                    .setImageResource(R.drawable.main_topic_checkbox_checked);
                            arg_cb[0]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[2]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[3]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[4]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[5]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            choose_tv_b.setBackgroundResource(R.drawable.topic_choosed);
                            choose_tv_a.setBackgroundDrawable(null);
                            choose_tv_c.setBackgroundDrawable(null);
                            choose_tv_d.setBackgroundDrawable(null);
                            choose_tv_e.setBackgroundDrawable(null);
                            choose_tv_f.setBackgroundDrawable(null);
                        }
                    }
                });
                choose_c.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilComm.log("33点击了话题列表选择isRecord  ＝"
                                + TopicChooseInfoDao.getInstance().find(
                                "" + worldInfo.getId(),
                                CurrentUserInfo.getInstance().getUserInfo()
                                        .getUserId()));
                        if (TopicChooseInfoDao.getInstance().find(
                                "" + worldInfo.getId(),
                                CurrentUserInfo.getInstance().getUserInfo()
                                        .getUserId()) == 10
                                || (myOwn && canChoose && !isChoose)) {
                            chooseId = 2;
                            arg_cb[2]
                                    .setImageResource(R.drawable.main_topic_checkbox_checked);
                            arg_cb[1]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[0]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[3]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[4]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[5]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            choose_tv_c.setBackgroundResource(R.drawable.topic_choosed);
                            choose_tv_b.setBackgroundDrawable(null);
                            choose_tv_a.setBackgroundDrawable(null);
                            choose_tv_d.setBackgroundDrawable(null);
                            choose_tv_e.setBackgroundDrawable(null);
                            choose_tv_f.setBackgroundDrawable(null);
                        }
                    }
                });
                choose_d.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilComm.log("44点击了话题列表选择isRecord  ＝"
                                + isRecord);
                        if (TopicChooseInfoDao.getInstance().find(
                                "" + worldInfo.getId(),
                                CurrentUserInfo.getInstance().getUserInfo()
                                        .getUserId()) == 10
                                || (myOwn && canChoose && !isChoose)) {
                            chooseId = 3;
                            arg_cb[3]
                                    .setImageResource(R.drawable.main_topic_checkbox_checked);
                            arg_cb[1]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[2]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[0]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[4]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[5]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            choose_tv_d.setBackgroundResource(R.drawable.topic_choosed);
                            choose_tv_b.setBackgroundDrawable(null);
                            choose_tv_c.setBackgroundDrawable(null);
                            choose_tv_a.setBackgroundDrawable(null);
                            choose_tv_e.setBackgroundDrawable(null);
                            choose_tv_f.setBackgroundDrawable(null);
                        }
                    }
                });
                choose_e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilComm.log("55点击了话题列表选择isRecord  ＝"
                                + isRecord);
                        if (TopicChooseInfoDao.getInstance().find(
                                "" + worldInfo.getId(),
                                CurrentUserInfo.getInstance().getUserInfo()
                                        .getUserId()) == 10
                                || (myOwn && canChoose && !isChoose)) {
                            chooseId = 4;
                            arg_cb[4]
                                    .setImageResource(R.drawable.main_topic_checkbox_checked);
                            arg_cb[1]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[2]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[3]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[0]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[5]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            choose_tv_e.setBackgroundResource(R.drawable.topic_choosed);
                            choose_tv_b.setBackgroundDrawable(null);
                            choose_tv_c.setBackgroundDrawable(null);
                            choose_tv_d.setBackgroundDrawable(null);
                            choose_tv_a.setBackgroundDrawable(null);
                            choose_tv_f.setBackgroundDrawable(null);
                        }
                    }
                });
                choose_f.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilComm.log("66点击了话题列表选择isRecord  ＝"
                                + isRecord);
                        if (TopicChooseInfoDao.getInstance().find(
                                "" + worldInfo.getId(),
                                CurrentUserInfo.getInstance().getUserInfo()
                                        .getUserId()) == 10
                                || (myOwn && canChoose && !isChoose)) {
                            chooseId = 5;
                            arg_cb[5]
                                    .setImageResource(R.drawable.main_topic_checkbox_checked);
                            arg_cb[1]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[2]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[3]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[4]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            arg_cb[0]
                                    .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                            choose_tv_f.setBackgroundResource(R.drawable.topic_choosed);
                            choose_tv_b.setBackgroundDrawable(null);
                            choose_tv_c.setBackgroundDrawable(null);
                            choose_tv_d.setBackgroundDrawable(null);
                            choose_tv_e.setBackgroundDrawable(null);
                            choose_tv_a.setBackgroundDrawable(null);
                        }
                    }
                });

            }
            // Runs in both modes after the listeners are set, showing rows with checkboxes or
            // percentages for this many options.
            fillControl(totalSize, isRecord, content);
        } else {
            // With no options only a toast is shown and the rows are left as they were.
            UtilComm.showToast(this, "无数据！", false);
        }
    }

    /**
     * Opens TopicUserListActivity for one option, passing the topic, the option text and ids, and
     * the author's avatar and id. It also passes the option's rounded share of participants with a
     * matching color. The share comes from the chooseId field, not from optionId, so callers set
     * chooseId first, as both buttons do. isRecord is inverted into isUserListpage.
     */
    private void handleChoiceTopic(String topicId, String topicTitle,
                                   String optionId, String option, String optionIconUrl,
                                   int AuthorId, int AuthorGender, boolean isRecord,
                                   WorldTopicInfo worldInfo) {
        // Stays 0 when nobody has participated, so there is no division by zero.
        float percent = 0;
        if (worldInfo.getNumOfParticipate() > 0) {
            // The division is done in float, so the fraction is kept and rounded later. For
            // example, 2 * 100f / 3 gives 66.67, which rounds to 67.
            percent = worldInfo.getOptions().get(chooseId)
                    .getNumOfChoices() * 100f / worldInfo.getNumOfParticipate();
        }

        Intent intent = new Intent();
        Bundle info = new Bundle();
        UtilComm.log("点击了话题 topicId ＝" + topicId);
        UtilComm.log("点击了话题 topicTitle =" + topicTitle);
        UtilComm.log("点击了话题 option =" + option);
        UtilComm.log("点击了话题 optionId =" + optionId);
        UtilComm.log("点击了话题 optionIconUrl =" + optionIconUrl);
        UtilComm.log("点击了话题 AuthorId =" + AuthorId);
        UtilComm.log("点击了话题 AuthorGender =" + AuthorGender);
        UtilComm.log("点击了话题 percent =" + percent);
        info.putString("topicId", topicId);
        info.putString("topicTitle", topicTitle);
        info.putString("option", option);
        info.putString("optionId", optionId);
        info.putString("optionIconUrl", optionIconUrl);
        info.putInt("AuthorId", AuthorId);
        info.putInt("AuthorGender", AuthorGender);
        // The color is derived from the same rounded value that is stored as percent, so the two
        // match.
        info.putInt("percentColor", UtilComm.CalculationPercent(Math
                .round(percent)));
        info.putInt("percent", Math.round(percent));
        if (isRecord) {
            info.putBoolean("isUserListpage", false);
        } else {
            info.putBoolean("isUserListpage", true);
        }
        intent.putExtras(info);
        intent.setClass(this, TopicUserListActivity.class);
        startActivity(intent);
    }

    /**
     * Maps the six checkbox ids to option indexes 0 to 5 and applies the same visual update as the
     * row taps, but without the stored-choice check. Only a change to checked acts; an uncheck
     * leaves chooseId as it is. Any other id only reaches the final log.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UtilComm.log("单选宽ID isChecked   =" + isChecked);
        switch (buttonView.getId()) {
            case R.id.topic_cb_save_first: // 选项一
                if (isChecked) {
                    chooseId = 0;
                    arg_cb[0]
                            .setImageResource(R.drawable.main_topic_checkbox_checked);
                    arg_cb[1]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[2]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[3]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[4]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[5]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    choose_tv_a.setBackgroundResource(R.drawable.topic_choosed);
                    choose_tv_b.setBackgroundDrawable(null);
                    choose_tv_c.setBackgroundDrawable(null);
                    choose_tv_d.setBackgroundDrawable(null);
                    choose_tv_e.setBackgroundDrawable(null);
                    choose_tv_f.setBackgroundDrawable(null);
                }
                break;
            case R.id.topic_cb_save_second: // 选项二
                if (isChecked) {
                    chooseId = 1;
                    arg_cb[1]
                            .setImageResource(R.drawable.main_topic_checkbox_checked);
                    arg_cb[0]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[2]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[3]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[4]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[5]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    choose_tv_b.setBackgroundResource(R.drawable.topic_choosed);
                    choose_tv_a.setBackgroundDrawable(null);
                    choose_tv_c.setBackgroundDrawable(null);
                    choose_tv_d.setBackgroundDrawable(null);
                    choose_tv_e.setBackgroundDrawable(null);
                    choose_tv_f.setBackgroundDrawable(null);
                }
                break;
            case R.id.topic_cb_save_three: // 选项三
                if (isChecked) {
                    chooseId = 2;
                    arg_cb[2]
                            .setImageResource(R.drawable.main_topic_checkbox_checked);
                    arg_cb[1]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[0]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[3]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[4]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[5]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    choose_tv_c.setBackgroundResource(R.drawable.topic_choosed);
                    choose_tv_b.setBackgroundDrawable(null);
                    choose_tv_a.setBackgroundDrawable(null);
                    choose_tv_d.setBackgroundDrawable(null);
                    choose_tv_e.setBackgroundDrawable(null);
                    choose_tv_f.setBackgroundDrawable(null);
                }
                break;
            case R.id.topic_cb_save_four: // 选项四
                if (isChecked) {
                    chooseId = 3;
                    arg_cb[3]
                            .setImageResource(R.drawable.main_topic_checkbox_checked);
                    arg_cb[1]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[2]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[0]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[4]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[5]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    choose_tv_d.setBackgroundResource(R.drawable.topic_choosed);
                    choose_tv_b.setBackgroundDrawable(null);
                    choose_tv_c.setBackgroundDrawable(null);
                    choose_tv_a.setBackgroundDrawable(null);
                    choose_tv_e.setBackgroundDrawable(null);
                    choose_tv_f.setBackgroundDrawable(null);
                }
                break;
            case R.id.topic_cb_save_five: // 选项五
                if (isChecked) {
                    chooseId = 4;
                    arg_cb[4]
                            .setImageResource(R.drawable.main_topic_checkbox_checked);
                    arg_cb[1]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[2]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[3]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[0]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[5]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    choose_tv_e.setBackgroundResource(R.drawable.topic_choosed);
                    choose_tv_b.setBackgroundDrawable(null);
                    choose_tv_c.setBackgroundDrawable(null);
                    choose_tv_d.setBackgroundDrawable(null);
                    choose_tv_a.setBackgroundDrawable(null);
                    choose_tv_f.setBackgroundDrawable(null);
                }
                break;
            case R.id.topic_cb_save_six: // 选项六
                if (isChecked) {
                    chooseId = 5;
                    arg_cb[5]
                            .setImageResource(R.drawable.main_topic_checkbox_checked);
                    arg_cb[1]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[2]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[3]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[4]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    arg_cb[0]
                            .setImageResource(R.drawable.main_topic_uncheckbox_checked);
                    choose_tv_f.setBackgroundResource(R.drawable.topic_choosed);
                    choose_tv_b.setBackgroundDrawable(null);
                    choose_tv_c.setBackgroundDrawable(null);
                    choose_tv_d.setBackgroundDrawable(null);
                    choose_tv_e.setBackgroundDrawable(null);
                    choose_tv_a.setBackgroundDrawable(null);
                }
                break;
            default:
                break;
        }
        UtilComm.log("单选宽ID chooseId   =" + chooseId);
    }

    /**
     * Writes each option's share of participants, rounded to a whole percent, into the six
     * percentage labels and tints each label from that number. Slots past num stay 0 and show 0%.
     * The log lines read options 0 and 1, so the list needs at least two entries. Example: 3
     * choices out of 8 participants give 300 / 8 = 37.5, which Math.round turns into 38.
     */
    private void setPercentColor(WorldTopicInfo worldInfo, int num) {
        int sum = worldInfo.getNumOfParticipate();
        UtilComm.log("点击了话题列表选择sum ＝" + sum + "=" + sum);
        // Sized for all six rows, so every label gets a value even when fewer options exist.
        float[] percentTemp = new float[6];
        for (int i = 0; i < num; i++) {
            percentTemp[i] = worldInfo.getOptions().get(i).getNumOfChoices() * 100;
            UtilComm
                    .log("点击了话题列表选择percentTemp[i] ＝" + percentTemp[i]);
        }
        // percentTemp is float, so these divisions run in float even though sum is an int. With
        // sum 0, a zero count gives NaN, which Math.round turns into 0.
        float percent = (percentTemp[0] / sum);
        float percent1 = (percentTemp[1] / sum);
        float percent2 = (percentTemp[2] / sum);
        float percent3 = (percentTemp[3] / sum);
        float percent4 = (percentTemp[4] / sum);
        float percent5 = (percentTemp[5] / sum);
        UtilComm.log("点击了话题列表选择getNumOfChoices ＝"
                + worldInfo.getOptions().get(0).getNumOfChoices() + "="
                + percent);
        UtilComm.log("点击了话题列表选择getNumOfChoices 1＝"
                + worldInfo.getOptions().get(1).getNumOfChoices() + "="
                + percent1);
        UtilComm.log("点击了话题列表选择getNumOfparticipate ＝"
                + worldInfo.getNumOfParticipate());
        // Every label is written, including those for rows that fillControl hides.
        percent_tv_first.setText(Math.round(percent) + "%");
        percent_tv_first.setBackgroundColor(UtilComm.CalculationPercent(Math
                .round(percent)));
        percent_tv_second.setText(Math.round(percent1) + "%");
        percent_tv_second.setBackgroundColor(UtilComm.CalculationPercent(Math
                .round(percent1)));
        percent_tv_three.setText(Math.round(percent2) + "%");
        percent_tv_three.setBackgroundColor(UtilComm.CalculationPercent(Math
                .round(percent2)));
        percent_tv_four.setText(Math.round(percent3) + "%");
        percent_tv_four.setBackgroundColor(UtilComm.CalculationPercent(Math
                .round(percent3)));
        percent_tv_five.setText(Math.round(percent4) + "%");
        percent_tv_five.setBackgroundColor(UtilComm.CalculationPercent(Math
                .round(percent4)));
        percent_tv_six.setText(Math.round(percent5) + "%");
        percent_tv_six.setBackgroundColor(UtilComm.CalculationPercent(Math
                .round(percent5)));
    }

    /**
     * Highlights the letter label of row chooseId and clears the other five. Only 0 to 5 change
     * anything; 10, the value for no choice, leaves every label as it was.
     */
    private void setBackTip(int chooseId) {
        if (chooseId == 0) {
            choose_tv_a.setBackgroundResource(R.drawable.topic_choosed);
            choose_tv_b.setBackgroundDrawable(null);
            choose_tv_c.setBackgroundDrawable(null);
            choose_tv_d.setBackgroundDrawable(null);
            choose_tv_e.setBackgroundDrawable(null);
            choose_tv_f.setBackgroundDrawable(null);
        } else if (chooseId == 1) {
            choose_tv_a.setBackgroundDrawable(null);
            choose_tv_b.setBackgroundResource(R.drawable.topic_choosed);
            choose_tv_c.setBackgroundDrawable(null);
            choose_tv_d.setBackgroundDrawable(null);
            choose_tv_e.setBackgroundDrawable(null);
            choose_tv_f.setBackgroundDrawable(null);
        } else if (chooseId == 2) {
            choose_tv_a.setBackgroundDrawable(null);
            choose_tv_b.setBackgroundDrawable(null);
            choose_tv_c.setBackgroundResource(R.drawable.topic_choosed);
            choose_tv_d.setBackgroundDrawable(null);
            choose_tv_e.setBackgroundDrawable(null);
            choose_tv_f.setBackgroundDrawable(null);
        } else if (chooseId == 3) {
            choose_tv_a.setBackgroundDrawable(null);
            choose_tv_b.setBackgroundDrawable(null);
            choose_tv_c.setBackgroundDrawable(null);
            choose_tv_d.setBackgroundResource(R.drawable.topic_choosed);
            choose_tv_e.setBackgroundDrawable(null);
            choose_tv_f.setBackgroundDrawable(null);
        } else if (chooseId == 4) {
            choose_tv_a.setBackgroundDrawable(null);
            choose_tv_b.setBackgroundDrawable(null);
            choose_tv_c.setBackgroundDrawable(null);
            choose_tv_d.setBackgroundDrawable(null);
            choose_tv_e.setBackgroundResource(R.drawable.topic_choosed);
            choose_tv_f.setBackgroundDrawable(null);
        } else if (chooseId == 5) {
            choose_tv_a.setBackgroundDrawable(null);
            choose_tv_b.setBackgroundDrawable(null);
            choose_tv_c.setBackgroundDrawable(null);
            choose_tv_d.setBackgroundDrawable(null);
            choose_tv_e.setBackgroundDrawable(null);
            choose_tv_f.setBackgroundResource(R.drawable.topic_choosed);
        }
    }

    /**
     * Row position worked out by getChooseId, from either the topic's option id or the user's own
     * choice. It sets the highlight when isIndex is true and is the fallback pick for both
     * buttons. It starts at 0.
     */
    private int index;

    /**
     * 返回optionId对应选项的下标，找不到时返回0；sum是选项数量
     */
    private int getChooseId(int optionId, int sum) {
        // Scans the first sum options of the worldInfo field and returns the position of the first
        // one whose option id equals optionId. No match gives 0, the same as matching the first
        // option. Example: ids 7, 9 and 12 with optionId 9 give 1, and optionId 5 gives 0. The
        // local index shadows the field, so callers assign the result themselves.
        int index = 0;
        UtilComm.log("拿出来optionId =" + optionId);
        for (int j = 0; j < sum; j++) {
            UtilComm.log("拿出来worldInfo.getOptions().get(" + j + ").getChoiceOptionId() ="
                    + worldInfo.getOptions().get(j).getChoiceOptionId());
            if (worldInfo.getOptions().get(j).getChoiceOptionId() == optionId) {
                index = j;
                return index;
            }

        }
        return index;
    }
}
