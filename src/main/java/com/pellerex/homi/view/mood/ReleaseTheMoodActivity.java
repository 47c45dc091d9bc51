/*
 * Lets the user publish a chosen mood with an optional description of up to 400 characters, then
 * mirror it to bound QQ and Sina Weibo accounts if they choose. onCreate finds the views, reads
 * the incoming mood, loads the saved visibility and apply choice into one UserMoodSettingInfo, and
 * starts location updates. The location, broadcast, share and settings controls all edit that same
 * object. The publish button checks it, may ask for confirmation through DialogPrompt, and hands a
 * ReqShareMood to releaseMood; on status 200001 that records the entry, moves to MainPageActivity
 * and calls syncToWb. Turning a share switch on first runs the platform's authorization, and the
 * switch is enabled only after getUserBindInfoCallBack or bindInner attaches the account.
 */
package com.pellerex.homi.view.mood;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.app.LocationManager;
import com.pellerex.homi.common.db.MoodContentInfoDao;
import com.pellerex.homi.common.db.UserMoodSettingInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.RequestBeanThirdPart;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseThirdPart;
import com.pellerex.homi.common.parse.DataParseWorldMood;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.mood.TimeLineInfo;
import com.pellerex.homi.model.other.BindUserInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.other.UserMoodSettingInfo;
import com.pellerex.homi.model.req.ReqShareMood;
import com.pellerex.homi.thirdpart.AuthCallback;
import com.pellerex.homi.thirdpart.CommAuthHandler;
import com.pellerex.homi.thirdpart.QQAuthHandler;
import com.pellerex.homi.thirdpart.QQOpenAPIExtend;
import com.pellerex.homi.thirdpart.SinaAuthHandler;
import com.pellerex.homi.thirdpart.ThirdPartAccountInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.MainPageActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.tencent.tauth.http.Callback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 发布心情
 */
public class ReleaseTheMoodActivity extends BaseActivity implements
        OnClickListener, TextWatcher{
    private CheckBox mMoodLocationChkBox,mMoodBroadcastChkBox;
    private EditText mMoodEditText;
    private ImageView mMoodExpressionImageView,mShareSinaImageView,mShareQqImageView;
    private TextView mMoodContentTextView,mMoodSettingTextView,mContentLenghtTv;
    private RelativeLayout mChooseMoodLayout,mSettingLayout,mIntrouseLayout,mIntrouseLayout1;
    /**
     * The selected mood; -1 means none is chosen, which blocks publishing in the title-bar handler
     * and skips the icon lookup. getParams_2 and the mood picker result overwrite it.
     */
    private int moodId = -1;
    /**
     * The settings for one publish: visibility, apply, location, broadcast and the two share
     * switches. All but visibility are read as 0 or 1. The object is replaced whole when the
     * settings screen returns.
     */
    private UserMoodSettingInfo info;

    private boolean isFromHoWorld = false;
    /**
     * Unlocks the broadcast checkbox. It turns true only on a broadcast tap while the text has at
     * least 5 characters, and afterTextChanged sets it back to false when the text drops below 5.
     */
    private boolean isBroadcast = false;// 默认不能发布广播
    /**
     * These two flags mark an authorization in progress. Each auth and bind-info callback does
     * nothing unless one of them is set, and dismissing the bind progress dialog clears the
     * matching flag. bindInner and getUserBindInfoCallBack test bSinaAuthing to choose which
     * platform receives the new account.
     */
    private boolean bQQAuthing = false;
    private boolean bSinaAuthing = false;
    private QQAuthHandler mQQAuthHandler;
    private SinaAuthHandler mSinaAuthHandler;
    /**
     * The bound Sina (type 1) and QQ (type 2) accounts, taken from the user's list in getParams_2
     * or from a successful bind. syncToWb posts to a platform only when its account supplies both
     * an id and a token.
     */
    private ThirdPartAccount accountSina = null;
    private ThirdPartAccount accountQQ = null;
    /**
     * Copied from info's share switches on each publish tap, so syncToWb uses the choice made at
     * that moment.
     */
    private boolean isShareSina = false;
    private boolean isShareQq = false;
    /**
     * Request codes for the mood picker and the settings screen. onActivityResult passes every
     * other code to the auth handlers, so an auth result using one of these two values would never
     * reach them.
     */
    private static final int CHOOSE_MOOD_CODE = 1010;
    private static final int CHOOSE_MOOD_SETTINGCODE = 1011;
    // 返回键监听
    private TitleBarView mTitleBar;
    // 请求等待对话框
    private CustomProgressdialog pd;
    // 记录位置信息
    double latitude;
    double longitude;
    private Context mContext;
    /**
     * Text as it was before the latest edit, saved by beforeTextChanged so that afterTextChanged
     * can restore it when an edit goes past 400 characters.
     */
    private String moodContentTemp = "";
    /**
     * Task id returned by doPostShareMood; dismissing the publishing progress dialog cancels the
     * task with this id.
     */
    private int nRequestId = -1;
    private SharedPreferencesHelper helper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_the_mood_layout);
        mContext = this;
        helper = SharedPreferencesHelper.getInstance(this);
        // initView must run first because getParams_2 writes to the views it finds. helper must
        // also be set before getParams_2 reads the first-visit flag, and setListener runs last.
        initView();
        getParams_2();
        setListener();
    }
    private void initView(){
        mShareQqImageView = (ImageView) findViewById(R.id.iv_share_to_qqweb);
        mShareSinaImageView = (ImageView) findViewById(R.id.iv_share_to_sinaweb);
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.iconShow(true, true);
        mTitleBar.setTitle("添加描述", "", false, "发布");
        mChooseMoodLayout = (RelativeLayout) findViewById(R.id.ll_choose_mood);
        mSettingLayout = (RelativeLayout) findViewById(R.id.ll_setting);
        mIntrouseLayout = (RelativeLayout) findViewById(R.id.release_mood_introduce);
        mIntrouseLayout1 = (RelativeLayout) findViewById(R.id.release_mood_introduce1);
        mMoodEditText = (EditText) findViewById(R.id.et_mood_content);
        mMoodEditText.requestFocus();
        mContentLenghtTv = (TextView) findViewById(R.id.tv_content_lenght);
        mMoodSettingTextView = (TextView) findViewById(R.id.tv_mood_type);
        mMoodExpressionImageView = (ImageView) findViewById(R.id.iv_mood_face);
        mMoodContentTextView = (TextView) findViewById(R.id.tv_mood_text);
        mMoodLocationChkBox = (CheckBox) findViewById(R.id.release_cb_mood_location);
        mMoodBroadcastChkBox = (CheckBox) findViewById(R.id.cb_mood_broadcast);

        mMoodLocationChkBox.setOnClickListener(this);
        mMoodBroadcastChkBox.setOnClickListener(this);
        mShareQqImageView.setOnClickListener(this);
        mShareSinaImageView.setOnClickListener(this);
        mChooseMoodLayout.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mIntrouseLayout.setOnClickListener(this);
        mIntrouseLayout1.setOnClickListener(this);
        // The activity is its own TextWatcher; the three watcher methods near the end keep the
        // counter current and enforce the 400-character cap.
        mMoodEditText.addTextChangedListener(this);
    }
    private void getParams_2(){
        // Extras are optional. Without them moodId stays -1, and only the intro, account, settings
        // and location steps below run.
        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            isFromHoWorld = bundle.getBoolean("MoodByHoword",false);
            // Bundle.getInt returns 0 for a missing key, so a bundle without "moodId" gives mood
            // 0, not -1.
            moodId = bundle.getInt("moodId");
            String moodIconUrl = bundle.getString("moodIconUrl");
            mMoodEditText.setHint(UtilComm.getDefaultDescribe(moodId)+"哈米会根据你的心事描述帮你寻找知音哦~");
            mMoodContentTextView.setText(UtilComm.getMoodText(moodId));
            if (moodId != -1) {
                // The cached icon is scaled to a square whose side is the default icon's height,
                // so a downloaded icon fills the same space as the fallback drawable.
                int width = BitmapFactory.decodeResource(getResources(), R.drawable.today_the_mood_icon).getHeight();
                // Icons are cached under the root path in homi/moodIcon, each named by the MD5 of
                // its URL. A missing file decodes to null, and the default drawable is shown
                // instead.
                String filePath = UtilRes.getRootPath() + "/homi/moodIcon/"
                        + UtilComm.getMD5Str(moodIconUrl);
                Bitmap moodIcon = BitmapFactory.decodeFile(filePath);
                if (moodIcon != null) {
                    moodIcon = UtilImage.lessenBitmap(moodIcon, width, width);
                    mMoodExpressionImageView.setImageBitmap(moodIcon);
                } else {
                    // 设置默认图像
                    mMoodExpressionImageView.setImageResource(R.drawable.today_the_mood_icon);
                }
            }
        }
        UtilComm.log("FirstMood  ="+TextUtils.isEmpty(helper.getString("FirstMood", "")));
        // First-visit flag: any non-empty stored value hides both intro layers. On a first visit
        // only the first layer shows. The flag is written straight after this check, so later
        // visits skip the intro.
        if(!TextUtils.isEmpty(helper.getString("FirstMood", ""))){
            mIntrouseLayout.setVisibility(View.GONE);
            mIntrouseLayout1.setVisibility(View.GONE);
        }else{
            mIntrouseLayout.setVisibility(View.VISIBLE);
            mIntrouseLayout1.setVisibility(View.GONE);
        }
        helper.save("FirstMood", "first");
        // 获取绑定的第三方帐号列表
        if (CurrentUserInfo.getInstance().getUserInfo() != null && CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts() != null) {
            // When the list holds more than one account of a type, a later entry replaces an
            // earlier one, so the last Sina and last QQ entries are the ones kept.
            for (ThirdPartAccount tempAccount : CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts()) {
                if (tempAccount.getType() == 1) {
                    accountSina = tempAccount;
                }
                if (tempAccount.getType() == 2) {
                    accountQQ = tempAccount;
                }
            }
        }
        // Each visit starts from a fresh settings object with the visibility and apply choice the
        // settings screen last saved (the defaults when it never saved one); the location, broadcast
        // and share switches start off. The settings screen may replace it in onActivityResult.
        info = new UserMoodSettingInfo();
        UserMoodSettingInfo saved = UserMoodSettingInfoDao.getInstance().findMessage("" + CurrentUserInfo.getInstance().getUserInfo().getUserId());
        info.setVisibility(saved.getVisibility());
        info.setApply(saved.getApply());
        showVisibility();
        // The listeners are added before the cached fix is read, and onDestroy removes the same
        // three.
        LocationManager.getInstance().addGeneralListener(mKGeneralListener);
        LocationManager.getInstance().addLocationListener(mLocationListener);
        LocationManager.getInstance().addSearchListener(mKSearchListener);
        Location location = LocationManager.getInstance().getLocation();
        MKAddrInfo addrInfo = LocationManager.getInstance().getAddrInfo();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // A new location request starts if either the position or the address is missing. Until a
        // fix arrives, latitude and longitude keep their default 0.0.
        if (location == null || addrInfo == null) {
            LocationManager.getInstance().startLocation();
        }
        // The counter shows how many of the 400 characters are left; onTextChanged keeps it
        // current.
        mContentLenghtTv.setText("400");
    }
    /**
     * 注册监听
     */
    private void setListener(){
        mTitleBar.setLeftViewListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // From HoWorld, back reopens the mood picker with isChooseAgain false and closes
                // this screen; otherwise UtilComm.exitDialog handles leaving.
                if (isFromHoWorld) {// 重新选择蒙板
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("moodId", moodId);
                    bundle.putBoolean("MoodByHoword", isFromHoWorld);
                    bundle.putBoolean("isChooseAgain", false);
                    intent.setClass(mContext, ChooseTheMoodActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, CHOOSE_MOOD_CODE);
                    finish();
                } else {
                    UtilComm.exitDialog(ReleaseTheMoodActivity.this);
                }
            }
        });
        // 发布心情
        mTitleBar.setRightViewListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A mood is required; description text is not.
                if (moodId==-1) {
                    UtilComm.showToast(mContext, "您还没有选择心情喔！选 个心情吧！",
                            false);
                    return ;
                }
                String content = mMoodEditText.getText().toString();
                // Blank text may be published. The request is built with broadcast 0, and unless
                // visibility is 1 the user is asked through DialogPrompt with isEmpty true, whose
                // publish button makes the post public.
                if (TextUtils.isEmpty(content)) {
                    // The share flags are refreshed on every tap from info. For example, QQ switch
                    // 1 and Sina switch 0 mean only QQ is synced after the post.
                    if (info.getShareToQQ()==1) {
                        isShareQq = true;
                    }else {
                        isShareQq = false;
                    }
                    if (info.getShareToSina()==1) {
                        isShareSina = true;
                    }else {
                        isShareSina = false;
                    }
                    ReqShareMood reqShareMood = new ReqShareMood();
                    reqShareMood.setAllowedToApply(info.getApply());
                    reqShareMood.setBroadcasted(0);
                    reqShareMood.setContent(content);
                    reqShareMood.setMoodId(moodId);
                    // Coordinates are attached only when the location switch is 1; otherwise the
                    // request carries none.
                    if (info.getLocation()==1) {
                        reqShareMood.setLatitude(latitude);
                        reqShareMood.setLongitude(longitude);
                    }
                    if (info.getVisibility()!=1) {
                        DialogPrompt(reqShareMood,true);
                    }else {
                        releaseMood(reqShareMood);
                    }

                }else{
                    // Text that UtilComm.isNotOnlyLineFeeds rejects is treated as blank and not published.
                    if (!UtilComm.isNotOnlyLineFeeds(mMoodEditText.getText().toString()) ) {
                        UtilComm.showToast(mContext, "内容不能空白的喔 ！", false);
                        return;
                    }
                    if (info.getShareToQQ()==1) {
                        isShareQq = true;
                    }else {
                        isShareQq = false;
                    }
                    if (info.getShareToSina()==1) {
                        isShareSina = true;
                    }else {
                        isShareSina = false;
                    }
                    ReqShareMood reqShareMood = new ReqShareMood();
                    reqShareMood.setAllowedToApply(info.getApply());
                    // Unlike the blank case, both broadcast and visibility are taken from info
                    // here.
                    reqShareMood.setBroadcasted(info.getMoodBroadcast());
                    reqShareMood.setContent(mMoodEditText.getText().toString());
                    reqShareMood.setMoodId(moodId);
                    reqShareMood.setVisibility(info.getVisibility());
                    if (info.getLocation()==1) {
                        reqShareMood.setLatitude(latitude);
                        reqShareMood.setLongitude(longitude);
                    }

                    // Only a broadcast that is not public needs a prompt, and its publish button
                    // clears broadcast while keeping visibility. For example, broadcast 1 with
                    // visibility 2 opens the dialog, while broadcast 1 with visibility 1 is sent
                    // directly.
                    if (info.getMoodBroadcast()==1 && info.getVisibility()!=1) {
                        DialogPrompt(reqShareMood,false);
                    }else {
                        releaseMood(reqShareMood);
                    }
                }

            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_mood_broadcast:// 广播
                // Broadcast needs two taps. The first tap, with at least 5 characters, only
                // unlocks it and leaves the box unchecked. Later taps flip info's broadcast
                // between 0 and 1 and set the box to match. With 3 characters, the first tap shows
                // the toast and the box stays locked.
                if (isBroadcast) {
                    if (info.getMoodBroadcast()==0) {
                        mMoodBroadcastChkBox.setChecked(true);
                        info.setMoodBroadcast(1);
                    }else {
                        mMoodBroadcastChkBox.setChecked(false);
                        info.setMoodBroadcast(0);
                    }

                } else {
                    // A CheckBox toggles itself when tapped, so its state is set explicitly here
                    // and above; info, not the tap, decides what the box shows.
                    mMoodBroadcastChkBox.setChecked(false);
                    if (mMoodEditText.getText().toString().length() < 5) {
                        UtilComm.showToast(mContext, "小于5个字不能漂向大海哦", false);
                        return;
                    }
                    isBroadcast = true;
                }
                break;
            case R.id.ll_choose_mood:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("moodId", moodId);
                bundle.putBoolean("MoodByHoword", isFromHoWorld);
                // isChooseAgain true marks a reselect from this screen; the picker's result comes
                // back under CHOOSE_MOOD_CODE.
                bundle.putBoolean("isChooseAgain", true);
                intent.setClass(mContext, ChooseTheMoodActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, CHOOSE_MOOD_CODE);
                break;
            case R.id.ll_setting:
                Intent intentSetting = new Intent();
                Bundle bundleSetting = new Bundle();
                // The current settings go to the settings screen, which sends its copy back under
                // a different key (see onActivityResult).
                bundleSetting.putSerializable("MoodSettingInfo",info );
                intentSetting.putExtras(bundleSetting);
                intentSetting.setClass(mContext,MoodSettingActivity.class);
                startActivityForResult(intentSetting, CHOOSE_MOOD_SETTINGCODE);
                break;
            case R.id.release_cb_mood_location:
                // The same pattern applies: info's current value, not the box's own toggle,
                // decides the new state.
                if (info.getLocation()==0) {
                    mMoodLocationChkBox.setChecked(true);
                    info.setLocation(1);
                }else {
                    mMoodLocationChkBox.setChecked(false);
                    info.setLocation(0);
                }
                break;
            case R.id.iv_share_to_qqweb:
                // A share switch turns on only after authorization and binding succeed, in
                // bindInner or getUserBindInfoCallBack. Turning it off needs no network and keeps
                // the bound account in place.
                if (info.getShareToQQ()==0) {
                    qqAuthLogin();
                }else {
                    mShareQqImageView.setImageResource(R.drawable.mood_share_to_qq_close);
                    info.setShareToQQ(0);
                }
                break;
            case R.id.iv_share_to_sinaweb:
                if(info.getShareToSina()==0){
                    sinaAuthLogin();
                }else {
                    mShareSinaImageView.setImageResource(R.drawable.mood_share_to_sina_close);
                    info.setShareToSina(0);
                }
                break;
            case R.id.release_mood_introduce:
                // A value of 0 is View.VISIBLE. Tapping the first intro layer swaps it for the
                // second, and tapping the second hides both.
                if (mIntrouseLayout.getVisibility()==0) {
                    mIntrouseLayout.setVisibility(View.GONE);
                    mIntrouseLayout1.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.release_mood_introduce1:
                if (mIntrouseLayout1.getVisibility()==0) {
                    mIntrouseLayout.setVisibility(View.GONE);
                    mIntrouseLayout1.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Asks before publishing a post that is not public. The first button only closes the dialog so
     * the user can change settings, and nothing is sent. The second button adjusts the request and
     * then publishes it: visibility becomes 1 when isEmpty is true, otherwise broadcast becomes 0.
     */
    public void DialogPrompt(final ReqShareMood reqShareMood,final boolean isEmpty) {
        final CustomDialog dialog = new CustomDialog(this);
        View view = View.inflate(this, R.layout.dialog_mood_user_layout, null);
        TextView tv_content = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
        // isEmpty picks the wording: the blank-description prompt or the broadcast prompt.
        tv_content.setText(isEmpty?R.string.DescriptionEmptyPrompt:R.string.releasePrompt);
        Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
        b_space.setText(R.string.changeMood);
        b_space.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
        b_cancel.setText(R.string.Immediate_release);
        b_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, blank text with visibility 2 is sent with visibility 1 once the
                // user confirms.
                if (isEmpty) {
                    reqShareMood.setVisibility(1);
                }else {
                    reqShareMood.setBroadcasted(0);
                }

                releaseMood(reqShareMood);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }
    private void releaseMood(final ReqShareMood reqShareMood) {
        // Without a network connection only the no-network dialog shows, and nothing is posted.
        if(UtilComm.getNetworkInfo().isConnectToNetwork()){
            pd = new CustomProgressdialog(mContext, "发布中...", true,true, false);
            // Dismissing the progress dialog, whether the user does it or a callback below does,
            // cancels the task stored in nRequestId.
            pd.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    HttpRequestManager.cancelRequest(nRequestId);
                }
            });
            // nRequestId is assigned from the return value here, so the dismiss listener above
            // cancels this particular request.
            nRequestId = RequestBeanMood.doPostShareMood(reqShareMood, true, new ResponseCallBack() {

                @Override
                public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
                        Object objExtra) {
                    // The callback's work touches views and finishes the activity, so it is posted
                    // to the UI thread.
                    ReleaseTheMoodActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            TimeLineInfo myselfMoodsInfo = DataParseWorldMood
                                    .parseMoodId(responseInfo.getResult());
                            if (pd != null) {
                                pd.dismiss();
                            }
                            // Only status 200001 counts as published. Any other status that
                            // reaches onSuccess just closes the progress dialog.
                            if (responseInfo.getStatus()==200001) {
                                // The server reply supplies the new entry's id. The rest is filled
                                // from the request and the current user before the entry goes to
                                // handleDeedShare.
                                myselfMoodsInfo.setAllowedToApply(reqShareMood.getAllowedToApply());
                                myselfMoodsInfo.setVisibility(reqShareMood.getVisibility());
                                myselfMoodsInfo.setBroadcasted(reqShareMood.getBroadcasted());
                                // The creation time comes from the device clock.
                                myselfMoodsInfo.setCreateAt(System.currentTimeMillis());
                                myselfMoodsInfo.setAuthorAvatar(CurrentUserInfo.getInstance().getUserInfo().getUserIconUrl());
                                myselfMoodsInfo.setAuthorNickName(CurrentUserInfo.getInstance().getUserInfo().getNickName());
                                myselfMoodsInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                                myselfMoodsInfo.setContent(reqShareMood.getContent());
                                myselfMoodsInfo.setEventType(1);
                                myselfMoodsInfo.setMood(reqShareMood.getMoodId());
                                myselfMoodsInfo.setJoinUsersInfos(new ArrayList<>());
                                handleDeedShare(myselfMoodsInfo);
                                // The text is stored in three places: shared preferences as
                                // lastMoodContent, the in-memory user, and MoodContentInfoDao
                                // together with the new mood id and update time.
                                SharedPreferencesHelper.getInstance(ApplicationData.getInstance()).save("lastMoodContent", reqShareMood.getContent());
                                CurrentUserInfo.getInstance().getUserInfo().setMoodContent(
                                        reqShareMood.getContent());
                                UserInfo userInfo = new UserInfo();
                                userInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                                userInfo.setMoodUpdateAt(System.currentTimeMillis()+"");
                                userInfo.setMoodId(myselfMoodsInfo.getId());
                                CurrentUserInfo.getInstance().getUserInfo().setMoodUpdateAt(System.currentTimeMillis()+"");
                                MoodContentInfoDao.getInstance().save(userInfo, reqShareMood.getContent());
                            }
                        }
                    });
                    // Syncing to QQ and Sina starts from the callback itself, after the UI work
                    // has been posted.
                    syncToWb();
                }

                @Override
                public void onFailed(int nTaskId, final ResponseInfo responseInfo,
                        Object objExtra) {
                    ReleaseTheMoodActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (pd != null) {
                                pd.dismiss();
                            }
                            UtilComm.log("失败 responseInfo.getStatus()  ="+responseInfo.getStatus());
                            // Every failure gives the same retry toast; the status goes only to
                            // the log.
                            UtilComm.showToast(ReleaseTheMoodActivity.this, "发送心情失败,请重试", false);

                        }
                    });
                }

                @Override
                public void onCanceled(int nTaskId) {

                }
            });
        }else {
            UtilDialog.showNoNetWorkDialog(ReleaseTheMoodActivity.this);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UtilComm.log("---requestCode   ="+requestCode);
        if (requestCode==CHOOSE_MOOD_CODE) {
            // A picker closed without data leaves the current mood unchanged.
            if (data!=null) {
                moodId = data.getExtras().getInt("moodId");
                String moodIconUrl = data.getExtras().getString("moodIconUrl");
                mMoodEditText.setHint(UtilComm.getDefaultDescribe(moodId)+"添加心情描述，哈米帮你寻找同命相连的小伙伴哦");
                mMoodContentTextView.setText(UtilComm.getMoodText(moodId));
                // Unlike getParams_2, a missing cached icon leaves the previous image in place.
                if (moodId != -1) {
                    int width = BitmapFactory.decodeResource(getResources(), R.drawable.today_the_mood_icon).getHeight();
                    String filePath = UtilRes.getRootPath() + "/homi/moodIcon/"
                            + UtilComm.getMD5Str(moodIconUrl);
                    Bitmap moodIcon = BitmapFactory.decodeFile(filePath);
                    if (moodIcon != null) {
                        moodIcon = UtilImage.lessenBitmap(moodIcon, width, width);
                        mMoodExpressionImageView.setImageBitmap(moodIcon);
                    }
                }
            }
        }else if (requestCode == CHOOSE_MOOD_SETTINGCODE) {
            if (data!=null) {
                // The settings screen returns its object under "info", though it was sent under
                // "MoodSettingInfo".
                info = (UserMoodSettingInfo) data.getExtras().getSerializable("info");
                // The label is refreshed because the returned settings may carry a different
                // visibility.
                showVisibility();
            }
        }else {
            // 处理腾讯和新浪认证
            if (mSinaAuthHandler != null) {
                mSinaAuthHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            if (mQQAuthHandler != null) {
                mQQAuthHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    // 处理分享行为
    public void handleDeedShare(TimeLineInfo myselfMoodsInfo) {
        // Both static flags are set before MainPageActivity is started and this screen closes.
        CurrentUserInfo.isLoadingIn = true;// 上行开关
        ApplicationData.isTwoSharpMood = isFromHoWorld;// x是否为二次编辑
        Intent intent = new Intent();
        intent.setClass(mContext, MainPageActivity.class);
        startActivity(intent);
        finish();
        // Only a post from HoWorld broadcasts the new entry under the refresh action. finish()
        // only schedules the close, so the context can still send the broadcast.
        if (isFromHoWorld) {
            Intent reFreshIntent = new Intent();
            reFreshIntent.putExtra("TimeLineInfo", myselfMoodsInfo);
            reFreshIntent.setAction("com.ho.in.mi.refresh.mood");
            sendBroadcast(reFreshIntent);
        }
    }

    /** The label maps visibility 1 to public, 2 to friends, and anything else to private. */
    private void showVisibility() {
        if (info.getVisibility()==1) {
            mMoodSettingTextView.setText("完全公开");
        }else if (info.getVisibility()==2) {
            mMoodSettingTextView.setText("好友可见");
        }else {
            mMoodSettingTextView.setText("完全私密");
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes any visible intro layer. Only a second back leaves the screen. Other
        // keys are passed on to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if (mIntrouseLayout.getVisibility()==View.VISIBLE || mIntrouseLayout1.getVisibility()==View.VISIBLE ) {
                mIntrouseLayout.setVisibility(View.GONE);
                mIntrouseLayout1.setVisibility(View.GONE);
            }else {
                // Same HoWorld branch as the title bar's back button.
                if (isFromHoWorld) {// 重新选择蒙板
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("moodId", moodId);
                    bundle.putBoolean("MoodByHoword", isFromHoWorld);
                    bundle.putBoolean("isChooseAgain", false);
                    intent.setClass(mContext, ChooseTheMoodActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, CHOOSE_MOOD_CODE);
                    finish();
                } else {
                    UtilComm.exitDialog(ReleaseTheMoodActivity.this);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        // 销毁时取消百度地图监听
        LocationManager.getInstance().removeGeneralListener(mKGeneralListener);
        // Each remove matches an add made in getParams_2.
        LocationManager.getInstance().removeLocationListener(mLocationListener);
        LocationManager.getInstance().removeSearchListener(mKSearchListener);
        super.onDestroy();
    }
    /**
     * Only logs the permission state; network state reports are ignored.
     */
    MKGeneralListener mKGeneralListener = new MKGeneralListener() {

        @Override
        public void onGetPermissionState(int iError) {
            Log.d("GeneralListener", "onGetPermissionState:"+iError);
        }

        @Override
        public void onGetNetworkState(int iError) {

        }
    };
    /**
     * Keeps latitude and longitude current for publishing and for the Sina sync. A null location
     * keeps the last values.
     */
    LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                latitude  = location.getLatitude();
                longitude= location.getLongitude();
            }
        }
    };
    /**
     * None of these search callbacks acts on its result, including the address result.
     */
    MKSearchListener mKSearchListener = new MKSearchListener() {

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

        }

        @Override
        public void onGetRGCShareUrlResult(String arg0, int arg1) {

        }

        @Override
        public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

        }

        @Override
        public void onGetPoiDetailSearchResult(int arg0, int arg1) {

        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

        }

        @Override
        public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

        }
    };

    /**
     * 同步到第三方微博
     */
    private void syncToWb() {
        // A platform with no bound account keeps a null id and token, which skips it below.
        String strQQAccId = null;
        String strQQAccToken = null;
        String strSinaAccId = null;
        String strSinaAccToken = null;
        if (accountSina != null) {
            strSinaAccId = accountSina.getAccountId();
            strSinaAccToken = accountSina.getAccessToken();
        }
        if (accountQQ != null) {
            strQQAccId = accountQQ.getAccountId();
            strQQAccToken = accountQQ.getAccessToken();
        }
        // The post text is the mood name between # marks, followed by the description run through
        // UtilComm.toHtml.
        String strContent = "#" + UtilComm.getMoodText(moodId) + "#" + UtilComm.toHtml(mMoodEditText.getText());
        // Longer text is cut to its first 139 characters; for example, a 150-character text keeps
        // characters 0 to 138.
        if (strContent.length() > 140) {
            strContent = strContent.substring(0, 139);
        }
        // QQ is posted to only when its share flag was on at publish time and the bound account
        // has both an id and a token. On success the server is told of the share with platform
        // type 2.
        if (isShareQq&& strQQAccId != null && strQQAccToken != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content", strContent);
            final String strQQAccountId = strQQAccId;
            QQOpenAPIExtend.addT(strQQAccToken, "YOUR_QQ_APP_ID", strQQAccId,
                    bundle, new Callback() {

                        @Override
                        public void onSuccess(Object result) {
                            UtilComm.log("同步到QQ成功");
                            RequestBeanThirdPart.doShareToThirdPart(2, strQQAccountId, true, null);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            UtilComm.log("同步到QQ失败，原因：" + msg);
                        }

                        @Override
                        public void onCancel(int code) {
                        }
                    });
        } else {
            UtilComm.log("不需要同步到QQ失败:"+isShareQq+" 1:"+strQQAccId+" 2:"+(strQQAccToken != null));
        }
        // Sina follows the same conditions, and a successful post reports platform type 1.
        if (isShareSina && strSinaAccId != null && strSinaAccToken != null) {
            final String strSinaAccountId = strSinaAccId;
            // The token object gets the current time plus 86,400,000 ms (24 × 3600 × 1000) as its
            // second argument.
            Oauth2AccessToken access_token = new Oauth2AccessToken(strSinaAccToken, String.valueOf(System.currentTimeMillis()+(24*3600)*1000));
            StatusesAPI statusesAPI = new StatusesAPI(access_token);
            // The coordinates sent here are the latest fix, and only when info.getLocation() is 1.
            // They are 0.0 if no fix has arrived.
            boolean withLocation = info.getLocation()==1;
            // With location off, empty strings are sent in place of the coordinates.
            statusesAPI.update(strContent, withLocation ? String.valueOf(latitude) : "",
                    withLocation ? String.valueOf(longitude) : "", new RequestListener() {

                @Override
                public void onIOException(IOException arg0) {
                    UtilComm.log("同步到Sina失败，原因：" + arg0.getMessage());
                }

                @Override
                public void onError(WeiboException arg0) {
                    UtilComm.log("同步到Sina失败，原因：" + arg0.getMessage());
                }

                @Override
                public void onComplete(String arg0) {
                    UtilComm.log("同步到Sina成功");
                    RequestBeanThirdPart.doShareToThirdPart(1, strSinaAccountId, true, null);
                }
            });
        } else {
            UtilComm.log("不需要同步到Sina失败"+isShareSina+ " 1:"+strSinaAccId+" 2:"+(strSinaAccToken != null));
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Saves the text before the edit so afterTextChanged can roll it back.
        moodContentTemp = s.toString();
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For example, 395 characters shows 5. A 401-character edit briefly shows -1 until
        // afterTextChanged restores the old text.
        mContentLenghtTv.setText((400 - s.length())+"");
    }
    @Override
    public void afterTextChanged(Editable s) {
        // Restoring with setText runs the watcher again on the shorter saved text, which is at
        // most 400 characters, so the rollback stops after one round. The cursor is then put at
        // the end.
        if (400<s.length()) {
            mMoodEditText.setText(moodContentTemp);
            mMoodEditText.setSelection(mMoodEditText.getText().toString().length()>0?mMoodEditText.getText().toString().length():0);
            UtilComm.showToast(mContext, "亲,字数超过了喔！", false);
        }
        // Dropping below 5 characters relocks and clears broadcast, matching the length check in
        // onClick.
        if (s.length() < 5) {
            isBroadcast = false;
            mMoodBroadcastChkBox.setChecked(false);
            info.setMoodBroadcast(0);
        }
    }
    /**
     * qq授权或登录
     */
    private void qqAuthLogin() {
        // QQ builds a new handler for each attempt, while Sina reuses one; onActivityResult
        // forwards results to whichever handler exists.
        bQQAuthing = true;
        mQQAuthHandler = new QQAuthHandler(this);
        mQQAuthHandler.startAuth(new AuthCallback() {

            @Override
            public void onSuccess(String strSuccessInfo) {
                // After a successful authorization, the binding state of the authorized uid is
                // looked up, and the answer goes to getUserBindInfoCallBack.
                if (bQQAuthing) {
                    RequestBeanThirdPart.doGetThirdPartBindInfo(ThirdPartAccountInfo.getInstance().getAuthType(), ThirdPartAccountInfo
                            .getInstance().getUid(), true, getUserBindInfoCallBack);
                }
            }

            @Override
            public void onFail(final String strFailInfo) {
                if (bQQAuthing) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                Toast.makeText(ReleaseTheMoodActivity.this, strFailInfo, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onProcess(String strProcessInfo) {
                if (bQQAuthing) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                // The progress text differs when a QQ account is already bound.
                                // Dismissing the dialog clears bQQAuthing, after which every later
                                // callback of this attempt does nothing.
                                pd = new CustomProgressdialog(ReleaseTheMoodActivity.this,
                                        accountQQ != null ? "二次绑定..." : "绑定账号...", true, true, true);
                                pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        bQQAuthing = false;
                                    }
                                });
                            }
                        }
                    });

                }
            }
        });
    }

    private void sinaAuthLogin() {
        // Follows the same flow as qqAuthLogin, except that the handler is created once and
        // reused.
        bSinaAuthing = true;
        if (mSinaAuthHandler == null) {
            mSinaAuthHandler = new SinaAuthHandler(this);
        }
        mSinaAuthHandler.startAuth(new AuthCallback() {

            @Override
            public void onSuccess(String strSuccessInfo) {
                if (bSinaAuthing) {
                    RequestBeanThirdPart.doGetThirdPartBindInfo(ThirdPartAccountInfo.getInstance().getAuthType(), ThirdPartAccountInfo
                            .getInstance().getUid(), true, getUserBindInfoCallBack);
                }
            }

            @Override
            public void onProcess(String strProcessInfo) {
                if (bSinaAuthing) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                pd = new CustomProgressdialog(ReleaseTheMoodActivity.this, accountSina != null
                                        ? "二次绑定..." : "绑定账号...", true, true, true);
                                pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        bSinaAuthing = false;
                                    }
                                });
                            }
                        }
                    });

                }
            }

            @Override
            public void onFail(final String strFailInfo) {
                if (bSinaAuthing) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                UtilComm.log(strFailInfo);
                                Toast.makeText(ReleaseTheMoodActivity.this, strFailInfo, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * 绑定第三方账号
     */
    private void bindInner() {
        // This binds the authorized third-party account to the current user. On success, the
        // account is added to the in-memory list if there is one. The account is kept for Sina
        // while bSinaAuthing is set, otherwise for QQ.
        RequestBeanThirdPart.doInnerBind(ThirdPartAccountInfo.getInstance().getAuthType(), ThirdPartAccountInfo
                .getInstance().getUid(), ThirdPartAccountInfo.getInstance().getName(), ThirdPartAccountInfo.getInstance()
                .getAccessToken(), true, new ResponseCallBack() {

                    @Override
                    public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The account is built from the ThirdPartAccountInfo singleton,
                                // which holds the authorization just completed.
                                ThirdPartAccount thridAccoutInfo = new ThirdPartAccount();
                                thridAccoutInfo.setType(ThirdPartAccountInfo.getInstance().getAuthType());
                                thridAccoutInfo.setAccountId(ThirdPartAccountInfo.getInstance().getUid());
                                thridAccoutInfo.setAccessToken(ThirdPartAccountInfo.getInstance().getAccessToken());
                                if (CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts() != null) {
                                    CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts().add(thridAccoutInfo);
                                }
                                // 尝试关注
                                CommAuthHandler.followThirdPart(ThirdPartAccountInfo.getInstance().getAuthType(),
                                        ThirdPartAccountInfo.getInstance().getUid());
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                if (bSinaAuthing) {
                                    info.setShareToSina(1);
                                    accountSina = thridAccoutInfo;
                                    //CurrentUserInfo  存储身份认证是否过期
                                    CurrentUserInfo.getInstance().setSinaExpired(false);
                                    mShareSinaImageView.setImageResource(R.drawable.sina_btn_open_icon);
                                } else {
                                    info.setShareToQQ(1);
                                    accountQQ = thridAccoutInfo;
                                    CurrentUserInfo.getInstance().setQQExpired(false);
                                    mShareQqImageView.setImageResource(R.drawable.qq_btn_open_bg);
                                }
                                Toast.makeText(mContext, "绑定成功!", Toast.LENGTH_SHORT)
                                        .show();

                            }
                        });
                    }

                    @Override
                    public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                pd.dismiss();
                                // On failure, the common error dialog offers a retry that calls
                                // bindInner again with the same authorization data.
                                UtilDialog.showCommonErrorDialog(ReleaseTheMoodActivity.this, responseInfo, new Runnable() {

                                    @Override
                                    public void run() {
                                        bindInner();
                                    }
                                }, null);
                            }
                        });
                    }

                    @Override
                    public void onCanceled(int nTaskId) {

                    }
                });
    }
    /**
     * 获取绑定第三方帐号信息回调函数
     */
    private ResponseCallBack getUserBindInfoCallBack = new ResponseCallBack() {

        @Override
        public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A reply that arrives after both auth flags were cleared, for example by
                    // closing the progress dialog, is ignored.
                    if (bSinaAuthing || bQQAuthing) {
                        if (!isFinishing() && pd != null) {
                            pd.dismiss();
                        }
                        BindUserInfo bindUserInfo = DataParseThirdPart.parseBindInfo(responseInfo.getResult());
                        // A usable reply needs a nickname and a password; otherwise binding stops
                        // with an error toast.
                        if (bindUserInfo == null || TextUtils.isEmpty(bindUserInfo.getNickName()) || TextUtils.isEmpty(bindUserInfo.getPasswd())) {
                            Toast.makeText(ReleaseTheMoodActivity.this, "绑定失败,获取信息出错!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 有账号
                        RequestBeanThirdPart.doUpdateAccountInfo(ThirdPartAccountInfo.getInstance().getAuthType(),
                                ThirdPartAccountInfo.getInstance().getUid(),ThirdPartAccountInfo.getInstance().getName(),
                                ThirdPartAccountInfo.getInstance().getAccessToken(),true,null);
                        // A follow is requested only when the reply says the account is not
                        // followed yet.
                        if (bindUserInfo.isFollowed()) {
                        } else {
                            // 按需关注
                            CommAuthHandler.followThirdPart(ThirdPartAccountInfo.getInstance()
                                    .getAuthType(), ThirdPartAccountInfo.getInstance().getUid());
                        }
                        // 判断用户是否为当前用户
                        UserInfo userInfo = CurrentUserInfo.getInstance().getUserInfo();
                        // The account counts as this user's only when the reply's nickname matches
                        // the current nickname, ignoring case. In that case it is added locally
                        // and the share switch is turned on; otherwise the user is told another
                        // account holds it.
                        if (bindUserInfo.getNickName().equalsIgnoreCase(userInfo.getNickName())) {
                            // 二次绑定 增加账号信息
                            ThirdPartAccount thridAccoutInfo = new ThirdPartAccount();
                            thridAccoutInfo.setType(ThirdPartAccountInfo.getInstance().getAuthType());
                            thridAccoutInfo.setAccountId(ThirdPartAccountInfo.getInstance().getUid());
                            thridAccoutInfo.setAccessToken(ThirdPartAccountInfo.getInstance().getAccessToken());
                            if (CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts() != null) {
                                CurrentUserInfo.getInstance().getUserInfo().getThirdPartAccounts().add(thridAccoutInfo);
                            }
                            if (bSinaAuthing) {
                                info.setShareToSina(1);
                                accountSina= thridAccoutInfo;
                                //CurrentUserInfo  存储身份认证是否过期
                                CurrentUserInfo.getInstance().setSinaExpired(false);
                                mShareSinaImageView.setImageResource(R.drawable.sina_btn_open_icon);
                            } else {
                                info.setShareToQQ(1);
                                accountQQ= thridAccoutInfo;
                                CurrentUserInfo.getInstance().setQQExpired(false);
                                mShareQqImageView.setImageResource(R.drawable.qq_btn_open_bg);
                            }
                            Toast.makeText(ReleaseTheMoodActivity.this, "绑定成功!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ReleaseTheMoodActivity.this, "绑定失败,其他账户已经绑定了此第三方账号!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @Override
        public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (bSinaAuthing || bQQAuthing) {
                        // Status 401009 leads to a new bind through bindInner unless the same
                        // platform already has a bound account with a different uid. For example,
                        // Sina bound to uid A and authorized as B gives the mismatch toast, while
                        // no bound Sina account goes on to bindInner.
                        if (responseInfo.getStatus() == 401009) {
                            if(bSinaAuthing && accountSina != null && !(ThirdPartAccountInfo.getInstance().getUid().equalsIgnoreCase(accountSina.getAccountId()))) {
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                Toast.makeText(ReleaseTheMoodActivity.this, "绑定失败,当前登录的账号与先前绑定的账号不符!", Toast.LENGTH_SHORT).show();
                            } else if (bQQAuthing && accountQQ != null && !(ThirdPartAccountInfo.getInstance().getUid().equalsIgnoreCase(accountQQ.getAccountId()))) {
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                Toast.makeText(ReleaseTheMoodActivity.this, "绑定失败,当前登录的账号与先前绑定的账号不符!", Toast.LENGTH_SHORT).show();
                            } else {
                                // 自动去绑定
                                bindInner();
                            }
                        } else {
                            // Any other failure status ends binding with an error toast.
                            if (pd != null) {
                                pd.dismiss();
                            }
                            Toast.makeText(ReleaseTheMoodActivity.this, "绑定失败,获取信息出错!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @Override
        public void onCanceled(int nTaskId) {

        }
    };
}
