/*
 * Shows the signed-in user's own mood timeline: a header with cover, avatar, nickname and gender
 * sits above a pull-to-refresh list whose rows come first from a cached server response on storage
 * and then from the server. getTimeLingData fetches pages keyed by an index id: Integer.MAX_VALUE
 * asks for the newest page, which replaces the rows and rewrites the cache, and a row id asks for
 * the next page, which is appended. While a fetch runs, loadIconControl plays a drop, spin and
 * rise animation on a loading icon; the rise starts once a callback sets isLoadend. A receiver
 * registered in onCreate and unregistered in onDestroy keeps mTimeLineInfos in step with
 * broadcasts about new, edited, deleted, reviewed or anonymized moods and about cover or nickname
 * changes. Avatar changes go from gallery or camera through a crop step to an upload, whose result
 * updates the shared user info and is broadcast.
 */
package com.pellerex.homi.view.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.db.MoodContentInfoDao;
import com.pellerex.homi.common.db.MyselfMoodsCacheInfoDao;
import com.pellerex.homi.common.db.UserInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseMood;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.parse.DataParseWorldMood;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.mood.JoinUserInfo;
import com.pellerex.homi.model.mood.TimeLineInfo;
import com.pellerex.homi.model.mood.WorldMoodInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.HelpActivity;
import com.pellerex.homi.view.WebViewActivity;
import com.pellerex.homi.view.custom.XListView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.dialog.DialogItem;
import com.pellerex.homi.view.mood.ChooseTheMoodActivity;
import com.pellerex.homi.view.mood.ListenMindSquareActivity;
import com.pellerex.homi.view.world.ChangeTimeLineCoverActivity;
import com.pellerex.homi.view.world.OpinionActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 时间轴主Activity
 * 
 */
public class TimeLineActivity extends BaseActivity implements View.OnClickListener ,XListView.IXListViewListener{

    /**
     * Built in initData over mTimeLineInfos; changes to that list in this class are followed by
     * notifyDataSetChanged on this adapter.
     */
    private TimeLineAdapter mAdapter;
    private Button mReleaseMoodBtn;
    private Button mListenHeartBtn;
    private ImageView mMoodsChartIv;
    private ImageView mUserGenderIv;
    private ImageView mCoverIv;

    private ImageView mUserHeadIv;
    private TextView mNickNameTv;

    private XListView mListView;

    private Context mContext;

    /**
     * Page size sent with every timeline request.
     */
    private int mLimit = 10;
    /**
     * Id of the timeline request in flight, or -1 when none; getTimeLingData does nothing while it
     * is not -1, so a refresh or load-more during a fetch is dropped until the success or failure
     * callback resets it.
     */
    private int nLoadTimlineDataRequestId = -1;
    /**
     * Rows shown, newest first; initData replaces this with the rows parsed from the cache file,
     * and the first-page success handler clears and refills it.
     */
    private List<TimeLineInfo> mTimeLineInfos = new ArrayList<TimeLineInfo>();

    /**
     * The camera writes to PHOTO_DIR/PHOTO_NAME, and onActivityResult rebuilds the same path from
     * SDCARD_ROOT_PATH + "/homi/" + "temp", so these values and that string must stay in step.
     */
    private static final String PHOTO_NAME = "temp";
    private static final File PHOTO_DIR = new File(ConstantsApp.SDCARD_ROOT_PATH + "/homi");
    /**
     * Progress dialog of the avatar upload; cancelling it cancels the request held in nRequestId.
     */
    CustomProgressdialog pd;
    int nRequestId = -1;

    /**
     * Id of the delete request, cancelled when its progress dialog is cancelled.
     */
    private int deleteMoodRequestId = -1;

    private ImageLoader imageLoader;
    /**
     * Used for the cover; headPictureOptions is used for the avatar with the same settings.
     */
    DisplayImageOptions options;
    DisplayImageOptions headPictureOptions;
    /**
     * Shared listener that fades an image in the first time its URI is shown.
     */
    AnimateFirstDisplayListener listener;
    private Receiver mReceiver;
    private View mHeadView;
    private CustomProgressdialog mProgressDialog;

    /**
     * Layout params reused for mLoadIv by both animation end handlers; they change topMargin and
     * leftMargin in place.
     */
    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

    /**
     * isLoadend is set by the fetch callbacks and checked at each repeat of the spin; isLoading
     * stops loadIconControl from starting a second animation cycle while one runs.
     */
    boolean isLoadend=false; 
    boolean isLoading=false;

    /**
     * Created lazily by the get*Animation methods and reused on later cycles.
     */
    private Animation mRotateAnimatin=null;
    private Animation mUpTranslateAnimation=null;
    private Animation mDownTranslateAnimation=null;
    private static final float FROM_DEGREES = 0.0F;
    private static final float TO_DEGREES = 359.0F;
    /**
     * -1 is Animation.INFINITE, so the spin repeats until another animation replaces it.
     */
    private static final int REPEAT_COUNT = -1;
    /**
     * Length of the drop, of each spin turn and of the rise; a finished load waits for the next
     * spin repeat, so up to this long, before the rise starts.
     */
    private static final long DURATION_MILLIS = 500L;
    private ImageView mLoadIv;
    
    /* 
     * 昵称以外其他元素占用的宽度(dp)
     */
    private static final int OCCUPIED_AREA = 170;
    
    /**
     * The order matters: the receiver is registered before initData starts the first fetch, and
     * initView must run before initData because initData uses the header and list views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_line_layout);
        intiBroadcast();
        initView();
        initData();
        setListener();

    }

    /**
     * Subscribes mReceiver to the timeline actions handled in Receiver.onReceive; each action must
     * appear both here and there to have any effect.
     */
    private void intiBroadcast() {
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ho.in.mi.refresh.mood");
        filter.addAction("com.ho.in.mi.refresh.bg");
        filter.addAction("com.ho.in.mi.refresh.personal");
        filter.addAction("com.ho.in.mi.request.timeline");
        filter.addAction("com.ho.in.mi.mood.refresh_single_mood");
        filter.addAction("com.ho.in.mi.mood.refresh_after_delete_mood");
        filter.addAction("com.ho.in.mi.mood.refresh_delete_mood");
        filter.addAction("com.ho.mi.refresh_anonymous");
        filter.addAction("com.ho.in.mi.refresh_timeline");
        // RECEIVER_NOT_EXPORTED exists only from API 33. With it, delivery is limited to
        // broadcasts from this app's own package. Older versions take only senders that hold
        // the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, ConstantsApp.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Unregisters the receiver added in onCreate so it gets no broadcasts after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Finds the header and activity views and sizes the cover and list from the screen width.
     */
    private void initView() {
        mContext = this;
        
        // Inflated without a parent; initData adds it to the list as a header view, so it scrolls
        // with the rows.
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.time_line_header_view_layout,null);
        mUserGenderIv = (ImageView) mHeadView.findViewById(R.id.user_gender);
        mCoverIv = (ImageView) mHeadView.findViewById(R.id.cover);
        mUserHeadIv = (ImageView) mHeadView.findViewById(R.id.user_heard);
        mReleaseMoodBtn = (Button) mHeadView.findViewById(R.id.release_mood);
        mListenHeartBtn = (Button) mHeadView.findViewById(R.id.listen_to_heart);
        mNickNameTv = (TextView) mHeadView.findViewById(R.id.user_name);     
        mMoodsChartIv = (ImageView) findViewById(R.id.moods_chart);
        
        // The cover is a square as wide as the screen.
        int mCoverSize = getResources().getDisplayMetrics().widthPixels;
        
        mListView = (XListView) findViewById(R.id.list_view);
        RelativeLayout.LayoutParams ListviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        // A negative top margin pulls the list up by a third of the cover side; on a 1080px-wide
        // screen the margin is -360px.
        ListviewParams.topMargin=-mCoverSize/3;
        mListView.setLayoutParams(ListviewParams);
        mMoodsChartIv = (ImageView) findViewById(R.id.moods_chart);  
        mLoadIv=(ImageView) findViewById(R.id.load_icon);
       
        // Makes the cover square, width by width pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCoverSize, mCoverSize);
        mCoverIv.setLayoutParams(params);

        
        int[] locationOfTextView = new int[2];
        mNickNameTv.getLocationOnScreen(locationOfTextView);
        int wdith = getResources().getDisplayMetrics().widthPixels;
        // Caps the nickname width at the screen width minus OCCUPIED_AREA converted by
        // UtilComm.dip2px; on a 1080px screen where 170dp is 510px, the cap is 570px.
        mNickNameTv.setMaxWidth(wdith - UtilComm.dip2px(mContext, OCCUPIED_AREA));
        mNickNameTv.getPaint().setFakeBoldText(true);

    }

    /**
     * Sets up image options, shows the cached timeline at once, fills the header and then starts
     * the animation and the first-page fetch.
     */
    private void initData() {
        
        // RGB_565 takes two bytes per pixel instead of the four of ARGB_8888; images are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_default_bg) // resource or drawable
                .showImageForEmptyUri(R.drawable.image_loading_default_bg) // resource or drawable
                .showImageOnFail(R.drawable.image_loading_default_bg) // resource or drawable
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        headPictureOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_default_bg) // resource or drawable
                .showImageForEmptyUri(R.drawable.image_loading_default_bg) // resource or drawable
                .showImageOnFail(R.drawable.image_loading_default_bg) // resource or drawable
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        listener = new AnimateFirstDisplayListener();
        imageLoader = ImageLoader.getInstance();
        // mUserInfo must be set here, before the cache path and parser use its user id.
        mUserInfo = CurrentUserInfo.getInstance().getUserInfo();
        // The cache file is per user, named by the user id under /homi/timelineCache/, and is
        // written by the first-page success handler in getTimeLingData.
        String result = UtilRes.readFile(UtilRes.getRootPath() + "/homi/timelineCache/"+ mUserInfo.getUserId());
        mTimeLineInfos = DataParseMood.praseMyselfMoods(result, mUserInfo.getUserId());
        
        mAdapter = new TimeLineAdapter(mContext, mTimeLineInfos, mUserInfo.getUserId());
        
        initUserData();
        mListView.addHeaderView(mHeadView);
        // Pull-to-load stays off while the list is empty, since onLoadMore takes its cursor from
        // the last row.
        if (mTimeLineInfos.size() == 0 ) {
            mListView.setPullLoadEnable(false);
        }else {
            mListView.setPullLoadEnable(true);
        }
      
        mListView.setAdapter(mAdapter);
        // The animation starts before the fetch, and the fetch callbacks set isLoadend to let it
        // finish.
        loadIconControl();
        getTimeLingData(true, Integer.MAX_VALUE);

    }

    /**
     * Fetches up to mLimit moods for the current user starting from currentIndexId; every call
     * site passes isLoad as true, with Integer.MAX_VALUE for the newest page or the last row's id
     * for the next page.
     */
    private void getTimeLingData(final boolean isLoad ,final int currentIndexId) {
        // Skips the call while an earlier timeline request is still in flight.
        if (nLoadTimlineDataRequestId == -1) {
            nLoadTimlineDataRequestId = RequestBeanMood.doGetMyselfMoods(isLoad, mLimit, mUserInfo.getUserId(), currentIndexId, true, new ResponseCallBack() {

                @Override
                public void onSuccess(final int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                    // Callbacks may arrive off the main thread, so list and view changes are
                    // posted with runOnUiThread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Lets the spinning load icon start its rise at the next repeat.
                            isLoadend=true;
                            nLoadTimlineDataRequestId = -1;
                            List<TimeLineInfo> tempInfos = DataParseMood.praseMyselfMoods(responseInfo.getResult(), mUserInfo.getUserId());
                            // An empty response leaves the current rows and the cache file
                            // untouched.
                            if (tempInfos.size() > 0) {
                                // Only the newest-page fetch replaces the rows and rewrites the
                                // cache, so the cache holds only the most recent first page; other
                                // pages are appended.
                                if (isLoad && currentIndexId == Integer.MAX_VALUE) {
                                    UtilRes.writeDataToSdcard(responseInfo.getResult().getBytes(), "/homi/timelineCache/", mUserInfo.getUserId() + "", false);
                                    mTimeLineInfos.clear();
                                }
                                mTimeLineInfos.addAll(tempInfos);
                                if (mTimeLineInfos.size() != 0) {
                                    mListView.setPullLoadEnable(true);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // A short page marks the end of the timeline; for example 7 rows
                            // returned sets the prompt, and onRefresh clears it again.
                            if (tempInfos.size() < 10 && isLoad) {
                                mListView.setPrompt(true);
                            }
                            tempInfos.clear();
                            loadDataEnd();
                        }
                    });
                }

                @Override
                public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // On failure the rows stay as they were; only the request id, the
                            // animation flag and the loading footer are reset.
                            isLoadend=true;
                            nLoadTimlineDataRequestId = -1;
                            UtilComm.showToast(mContext, "网络不给力耶", false);
                            loadDataEnd();
                        }
                    });
                }

                @Override
                public void onCanceled(int nTaskId) {

                }
            });
        }
    }

    /**
     * Routes header clicks to onClick and refresh and load-more gestures to onRefresh and
     * onLoadMore.
     */
    private void setListener() {
        mMoodsChartIv.setOnClickListener(this);
        mCoverIv.setOnClickListener(this);
        mUserHeadIv.setOnClickListener(this);
        mReleaseMoodBtn.setOnClickListener(this);
        mListenHeartBtn.setOnClickListener(this);
        mListView.setXListViewListener(this);
    }

    /**
     * Dispatches by view id; the cover opens the cover picker, the avatar opens the photo source
     * dialog, and the buttons and chart icon open their screens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cover:
                modifyCover();
                break;
            case R.id.user_heard:
                modifyHead();
                break;
            case R.id.release_mood:
                releaseMood();
                break;
            case R.id.listen_to_heart:
                gotoListendMindActivity();
                break;
            case R.id.moods_chart:
                gotoMoodChart();
                break;
            default:
                break;
        }
    }
    /*修改封面*/
    private void modifyCover() {
        Intent intent = new Intent();
        intent.setClass(mContext,ChangeTimeLineCoverActivity.class);
        startActivity(intent);
    }
    /*跳转到心情图表*/
    private void gotoMoodChart(){
        Intent intent = new Intent();
        intent.setClass(mContext,MyselfMoodsChartActivity.class);
        startActivity(intent);
    }
    /*跳转到全民听心情*/
    private void gotoListendMindActivity(){
    	  Intent intent = new Intent();
          intent.setClass(mContext,ListenMindSquareActivity.class);
          startActivity(intent);
    }
    /*跳转到选择心情*/
    private void releaseMood() {
    	// The flag MoodByHoword is read by ChooseTheMoodActivity.
    	Intent intent = new Intent();
        Bundle bundle=new Bundle();
        bundle.putBoolean("MoodByHoword",true);
        intent.putExtras(bundle);
        intent.setClass(mContext,ChooseTheMoodActivity.class);
        startActivity(intent);

    }

    /**
     * Shows a bottom dialog with gallery, camera and cancel items; the first two start the pick
     * flow finished in onActivityResult.
     */
    private void modifyHead() {
        ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
        mItems.add(new DialogItem(R.string.select_picture_from_album, R.layout.custom_bottom_dialog_normal) {

            @Override
            public void onClick() {
                doPickPhotoFromGallery();
            }
        });
        mItems.add(new DialogItem(R.string.take_a_photo, R.layout.custom_bottom_dialog_normal) {

            @Override
            public void onClick() {
                doTakePhoto();
            }
        });
        // This item overrides no onClick, unlike the two above.
        mItems.add(new DialogItem(R.string.cancel, R.layout.custom_bottom_dialog_cancel));
        UtilDialog.createBottomDialog(mContext, mItems, R.style.CustomDialog);
    }

    /**
     * Launches the camera to take a photo into PHOTO_DIR.
     */
    private void doTakePhoto() {
        try {
            // The camera cannot write the photo until the directory exists.
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();
            }

            // Launch camera to take photo for selected contact
            File mCurrentPhotoFile = new File(PHOTO_DIR, PHOTO_NAME);
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            // Request code 101 is matched in onActivityResult, which reads the photo back from the
            // same file path.
            startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "photoPickerNotFound", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Constructs an intent for taking a photo into the given file.
     */
    private static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    private void doPickPhotoFromGallery() {
        try {
            // Launch picker to choose photo for selected contact
            final Intent intent = getPhotoPickIntent();
            // Request code 102 is matched in onActivityResult.
            startActivityForResult(intent, 102);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "photoPickerNotFound", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Constructs an intent for picking a photo from the gallery.
     */
    private static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Handles three request codes: 102 from the gallery and 101 from the camera both start a 200
     * by 200 crop with request code 2, and the crop result under code 2 is saved and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && requestCode == 102) {
            Uri uri = data.getData();
            if (uri != null) {
                String[] projection = { MediaStore.Images.Media.DATA };

                // Looks up the file path column for the chosen URI; a null cursor, a missing
                // column, an empty cursor or an empty path each end the flow with a toast before
                // any crop starts.
                Cursor cursor = managedQuery(uri, projection, null, null, null);
                if (cursor == null) {
                    UtilComm.showToast(mContext, "选择文件格式错误", false);
                    return;
                }
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index < 0 || !cursor.moveToFirst()) {
                    UtilComm.showToast(mContext, "选择文件格式错误", false);
                    return;
                }
                if (TextUtils.isEmpty(cursor.getString(column_index))) {
                    UtilComm.showToast(mContext, "找不到图片", false);
                    return;
                }
                // The crop is given the original URI; the path found above only serves to check
                // that the image exists.
                UtilComm.startPhotoZoom((Activity) mContext, uri, 2, 200, 200);
            }
        }
        // The camera result carries no image, since the photo is already in the file, so only a
        // non-cancelled result code is checked.
        if (requestCode == 101 && resultCode != Activity.RESULT_CANCELED) {
            final String imagePath = ConstantsApp.SDCARD_ROOT_PATH + "/homi/" + "temp";
            File picture = new File(imagePath);
            UtilComm.startPhotoZoom((Activity) mContext, Uri.fromFile(picture), 2, 200, 200);
        }

        // The cropped image comes back as a bitmap under the extra key data.
        if (data != null && requestCode == 2) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap bitmap = extras.getParcelable("data");
                if (bitmap != null) {
                    Bitmap mEdithead = extras.getParcelable("data");
                    // The crop is saved under /homi/image/ with a name from UtilRes.buildFileName,
                    // and that local path is what gets uploaded.
                    final String headImgPath = UtilRes.getRootPath() + "/homi/image/";
                    String fileName = UtilRes.buildFileName();
                    UtilImage.saveBitmapToSdcard(headImgPath, fileName, mEdithead);
                    final String headImagePath = headImgPath + fileName;
                    upLoadHeadImage(headImagePath);

                }
            }
        }
    }

    /**
     * Uploads the image at headImagePath; on success the returned URL goes into the shared user
     * info and the new avatar is shown and broadcast, and on failure the user may retry with the
     * same path.
     */
    private void upLoadHeadImage(final String headImagePath) {
        pd = new CustomProgressdialog(mContext, "上传头像中...", true, true, true);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                HttpRequestManager.cancelRequest(nRequestId);
            }
        });
        // The returned id is kept so the dialog cancel listener can cancel this request.
        nRequestId = RequestBeanUser.doPostUploadHead(headImagePath, true, new ResponseCallBack() {

            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(final int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The new avatar URL is parsed from the response with the same parser as
                        // the cover path.
                        final String mHeadImageUrl = DataParseWorld.praseCoverPath(responseInfo.getResult());
                        CurrentUserInfo.userInfo.setUserIconUrl(mHeadImageUrl);
                        UserInfoDao.getInstance().save(mUserInfo);
                        // Copies the uploaded file to a path under /homi/image/ named by the MD5
                        // of the returned URL.
                        UtilRes.fileCopy(headImagePath,UtilRes.getFilePath("/homi/image/" + UtilComm.getMD5Str(mHeadImageUrl)));
 
                        // Shows the local file with corners rounded by UtilImage.toRoundCorner at
                        // radius 4, without fetching the new URL.
                        final Bitmap bitmap = UtilImage.toRoundCorner(UtilImage.createBitmapFormSdcardOrData(mContext, headImagePath), 4);
                        mUserHeadIv.setImageBitmap(bitmap);

                        pd.dismiss();
                        // Sets the shared modify flag and broadcasts the local image path for
                        // screens listening for the avatar action.
                        CurrentUserInfo.ModifyFlag = true;
                        Intent mModifyHeadIntent = new Intent("com.ho.in.mi.modify.user.head");
                        mModifyHeadIntent.putExtra("headImagePath", headImagePath);
                        sendBroadcast(mModifyHeadIntent);

                    }
                });

            }

            @Override
            public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pd.dismiss();
                        // Status 310000 shows the no-network dialog; any other failure offers a
                        // retry dialog.
                        if (responseInfo.getStatus() == 310000) {
                            UtilDialog.showNoNetWorkDialog((Activity) mContext);
                        } else {
                            final CustomDialog dialog = new CustomDialog(mContext);
                            View view = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
                            TextView tv_description = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
                            tv_description.setText("头像上传失败，是否重试");
                            Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
                            b_cancel.setVisibility(View.VISIBLE);
                            b_cancel.setText("取消");
                            b_cancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                            Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
                            b_space.setText("重试");
                            b_space.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A retry calls this method again with the same file, which
                                    // opens a new progress dialog and request.
                                    upLoadHeadImage(headImagePath);
                                    dialog.cancel();

                                }
                            });
                            dialog.setView(view);
                            dialog.show();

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
     * Current user, set in initData and again in initUserData from CurrentUserInfo.
     */
    private UserInfo mUserInfo;

    /**
     * Fills the header from CurrentUserInfo: nickname, avatar, gender icon and cover.
     */
    private void initUserData() {
        mUserInfo = CurrentUserInfo.getInstance().getUserInfo();
        mNickNameTv.setText(mUserInfo.getNickName());
        imageLoader.displayImage(mUserInfo.getUserIconUrl(), mUserHeadIv, headPictureOptions, listener);
        // Gender 1 gets the boy icon and any other value the girl icon.
        if (mUserInfo.getGender() == 1) {
            mUserGenderIv.setImageResource(R.drawable.time_line_boy);
        }else {
            mUserGenderIv.setImageResource(R.drawable.time_line_girls);
        }
        Bitmap bitmap_bg=null;
        String url=mUserInfo.getUserPotoUrl();
        // An empty cover URL shows the first bundled background; a URL containing recommend picks
        // a bundled background by its last character; any other URL is loaded through the image
        // loader.
        if (!TextUtils.isEmpty(url)) {
        	boolean isDefaultBg=false;
        	if(url.indexOf("recommend") == -1){
        		isDefaultBg=false;
            }else{
            	isDefaultBg=true;
            }
        	if(isDefaultBg){
        		 // The last character must be a digit or parseInt throws NumberFormatException;
        		 // for example a URL ending in recommend3 gives id 3 and the third bundled
        		 // background.
        		 int id=Integer.parseInt(url.substring(url.length()-1, url.length()));
                 switch (id) {
                 case 1:
                	  bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
     				break;
                 case 2:
                	  bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg2);
         			break;
                 case 3:
                	  bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg3);
         			break;
                 case 4:
                	  bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg4);
       				break;

                 // A digit outside 1 to 4 leaves bitmap_bg null, and the null is still set on the
                 // cover below.
                 default:
                	 
                     break;
                 }
                 mCoverIv.setImageBitmap(bitmap_bg); 
            }
        	else{
        		imageLoader.displayImage(url , mCoverIv, options, listener);
        	}
        	
        }else {
        	bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
            mCoverIv.setImageBitmap(bitmap_bg); 
        }

    }

    /**
     * Applies a response or comment change broadcast for one mood; it acts only when the mood
     * belongs to this user, and the key UserID in the bundle names the mood's owner.
     */
    private void responseMood(Bundle bundle) {
        int MoodUserId = bundle.getInt("UserID");
        int operateUserId = bundle.getInt("operateUserID");
        long eventId = bundle.getLong("EventID");
        boolean isComments = bundle.getBoolean("IsComments");
        boolean isAdd = bundle.getBoolean("IsAdd");
        UtilComm.log("BBB operateUserID  =" + operateUserId);
        UtilComm.log("BBB MoodUserId  =" + MoodUserId);
        UtilComm.log("BBB CurrentUserInfo.getInstance().getUserInfo().getUserId()  =" + CurrentUserInfo.getInstance().getUserInfo().getUserId());
        UtilComm.log("BBB mUserInfo.getUserId()  =" + mUserInfo.getUserId());
        
        if (mUserInfo.getUserId() == MoodUserId) {
            int size = mTimeLineInfos.size();
            // Adding walks every row whose event id matches, with no break, so duplicate rows are
            // each updated.
            if (isAdd) {
                for (int i = 0; i < size; i++) {
                    TimeLineInfo info = mTimeLineInfos.get(i);
                    if (info.getEventId() == eventId) {
                        // When the operator is not this user, an entry built from CurrentUserInfo
                        // is put at the front of the join list, with join type 2 for a comment and
                        // 1 for a response.
                        if (mUserInfo.getUserId() != operateUserId) {
                            JoinUserInfo joinUserInfo = new JoinUserInfo();
                            UserInfo userInfo = CurrentUserInfo.getInstance().getUserInfo();
                            joinUserInfo.setGender(userInfo.getGender());
                            joinUserInfo.setJoinType(isComments ?2 :1);
                            joinUserInfo.setHeadPortrait(userInfo.getUserIconUrl());
                            joinUserInfo.setNickName(userInfo.getNickName());
                            joinUserInfo.setUserId(userInfo.getUserId());
                           
                       
                            // The join list is capped at five: with five entries the one at index
                            // 4 is dropped before the new one goes to index 0, so the list stays
                            // at five.
                            if (info.getJoinUsersInfos().size() == 5) {
                                info.getJoinUsersInfos().remove(4);
                                info.getJoinUsersInfos().add(0, joinUserInfo);
                            } else {
                                info.getJoinUsersInfos().add(0, joinUserInfo);
                            }
                        }
                        // The comment or response counter goes up by one whether or not an entry
                        // was added.
                        if (isComments) {
                            info.setNumOfComment(info.getNumOfComment() + 1);
                        } else {
                            info.setNumOfResponse(info.getNumOfResponse() + 1);
                        }
                        mTimeLineInfos.set(i, info);
                    }
                }
            } else {
                int currentUserId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
                for (int i = 0; i < size; i++) {
                    TimeLineInfo info = mTimeLineInfos.get(i);
                    if (info.getEventId() == eventId) {
                        if (mUserInfo.getUserId() != operateUserId) {

                            List<JoinUserInfo> joinUserInfos = info.getJoinUsersInfos();
                            int joinUserInfoSize = joinUserInfos.size();
                            for (int j = 0; j < joinUserInfoSize; j++) {

                                JoinUserInfo joinUserInfo = joinUserInfos.get(j);
                                if (joinUserInfo.getUserId() == currentUserId) {
                                    joinUserInfos.remove(j);
                                    // keep the index and bound in step with the shrunken list
                                    j--;
                                    joinUserInfoSize--;
                                }
                            }
                            info.setJoinUsersInfos(joinUserInfos);
                            
                        }
                        if (isComments) {
                            int commentCount = info.getNumOfComment();
                            // Counters never go below zero; a count of 0 stays 0.
                            if (commentCount > 0) {
                                commentCount--;
                            }
                            info.setNumOfComment(commentCount);
                        } else {
                            int responseCount = info.getNumOfResponse();
                            if (responseCount > 0) {
                                responseCount--;
                            }
                            info.setNumOfResponse(responseCount);
                        }
                        mTimeLineInfos.set(i, info);
                    }
                }
            }
            // One notify after both branches redraws all rows changed in the loop.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation and then deletes the mood at position in mTimeLineInfos on the server;
     * the row is removed when this activity's own receiver gets the broadcast sent on success.
     */
    private void deleteMood(final int position) {
        final CustomDialog dialogdelete = new CustomDialog(mContext);
		View viewDelete = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
		TextView tv_description_delete = (TextView) viewDelete.findViewById(R.id.dialog_mood_user_layout_tv_description);
		tv_description_delete.setText(R.string.DeleteMoodBySHILE);
		Button b_cancel_delete = (Button) viewDelete.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel_delete.setVisibility(View.VISIBLE);
		b_cancel_delete.setText(R.string.keep_mood);
		b_cancel_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogdelete.cancel();
			}
		});
		Button b_space_delete = (Button) viewDelete.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space_delete.setText(R.string.delete_mood);
		b_space_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogdelete.cancel();
                mProgressDialog = new CustomProgressdialog(mContext, "提交中，请稍等...", true, true, true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        HttpRequestManager.cancelRequest(deleteMoodRequestId);
                    }
                });
                // The request sends the row's getId, the same id the success handler uses for the
                // cache and the broadcast.
                deleteMoodRequestId = RequestBeanMood.doPostDeleteTheMood(mTimeLineInfos.get(position).getId(), true, new ResponseCallBack() {

                    @Override
                    public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {

                        // This callback does not post to the UI thread, unlike the failure
                        // callback below.
                        mProgressDialog.dismiss();

                        // If the deleted mood is the one stored under lastModdId, the content
                        // parsed from the response is saved for this user with mood id 0.
                        long lastModdId = SharedPreferencesHelper.getInstance(ApplicationData.getInstance()).getLong("lastModdId", 0L);
                        if (mTimeLineInfos.get(position).getId() == lastModdId) {
                            TimeLineInfo mMyselfMoodsInfo = DataParseWorldMood.parseMoodContent(responseInfo.getResult());
                            UserInfo mUserInfo = new UserInfo();
                            mUserInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                            mUserInfo.setMoodId(0);
                            MoodContentInfoDao.getInstance().save(mUserInfo, mMyselfMoodsInfo.getContent());
                        }
                        // Removes the mood from the local cache of the user's own moods.
                        MyselfMoodsCacheInfoDao.getInstance().delete(CurrentUserInfo.getInstance().getUserInfo().getUserId(), mTimeLineInfos.get(position).getId());
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putLong("MoodId", mTimeLineInfos.get(position).getId());
                        intent.putExtras(bundle);
                        // Handled by Receiver, which drops the row with this MoodId from the list.
                        intent.setAction("com.ho.in.mi.mood.refresh_after_delete_mood");
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                // Status 400021 gets its own toast; every other failure gets the
                                // general retry toast.
                                if (responseInfo.getStatus() == 400021) {
                                    UtilComm.showToast(mContext, "最后一条不能够删除喔！", false);
                                } else {
                                    UtilComm.showToast(mContext, "删除心情失败，请重试！", false);
                                }

                            }
                        });

                    }

                    @Override
                    public void onCanceled(int nTaskId) {
                    }
                });

			}
		});

		
		dialogdelete.setView(viewDelete);
		dialogdelete.show();
    }

    /**
     * 设置封面
     * 
     * @param imagePath
     */
    private void setBackGround(String imagePath) {
        Bitmap mBgBitmap = null;
        if (!TextUtils.isEmpty(imagePath)) {
        	boolean isDefaultBg=false;
            if(imagePath.indexOf("recommend") != -1){
            	isDefaultBg=true;
            }else{
            	isDefaultBg=false;
            }
        	if(isDefaultBg){
    		 // As in initUserData, a recommend path must end in a digit, and a digit outside 1 to
    		 // 4 sets a null bitmap.
    		 int id=Integer.parseInt(imagePath.substring(imagePath.length()-1, imagePath.length()));
             switch (id) {
             case 1:
            	  mBgBitmap=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
 				break;
             case 2:
            	  mBgBitmap=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg2);
     			break;
             case 3:
            	  mBgBitmap=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg3);
     			break;
             case 4:
            	  mBgBitmap=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg4);
   				break;

             default:
            	 
                 break;
             }}
        	else{
        		mBgBitmap = UtilImage.createBitmapFormSdcard(mContext, imagePath, 300); 
        	}
           	
            mCoverIv.setImageBitmap(mBgBitmap);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item has its own group and an item id from 0 to 3, which onOptionsItemSelected
        // switches on.
        menu.add(0, 0, 0, "关于哈米");
        menu.add(1, 1, 0, "意见反馈");
        menu.add(2, 2, 0, "用户协议");
        menu.add(3, 3, 0, "退出");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case 0:
                intent.setClass(mContext, HelpActivity.class);
                startActivity(intent);
                break;
            case 1:
                intent.setClass(mContext, OpinionActivity.class);
                startActivity(intent);
                break;
            case 2:
                Intent intent1=new Intent(mContext,WebViewActivity.class);
                Bundle bundle=new Bundle();
                // The agreement page address is passed to WebViewActivity under the key
                // WebViewUrl.
                bundle.putSerializable("WebViewUrl", "http://www.app.example/protocol.html");
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
            case 3:
            	// Exit goes through UtilComm.exitDialog.
            	UtilComm.exitDialog(this);
            	break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back sends the whole task to the background instead of finishing the activity.
     * Returning false lets it go on to default handling. Other keys go to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Clears the end prompt, reloads the header from CurrentUserInfo, restarts the load animation
     * and fetches the newest page.
     */
    @Override
    public void onRefresh() {
    	mListView.setPrompt(false);
		initUserData();
		loadIconControl();
        int fristItemEventId = Integer.MAX_VALUE;
        getTimeLingData(true, fristItemEventId);  
    }

    /**
     * Uses the last row's getId as the cursor for the next page; pull-to-load is switched on only
     * once the list has rows.
     */
    @Override
    public void onLoadMore() {
        int lastItemEventId = mTimeLineInfos.get(mTimeLineInfos.size() - 1).getId();
        getTimeLingData(true, lastItemEventId); 
    }

    /**
     * Each action is checked in turn; the single-mood, delete and anonymous branches return once
     * handled.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {

            if (intent.getAction().equals("com.ho.in.mi.refresh.mood")) {

                // The new mood shows at the top at once, and the first-page fetch then replaces
                // the whole list with server data.
                TimeLineInfo info = (TimeLineInfo) intent.getExtras().getSerializable("TimeLineInfo");
                mTimeLineInfos.add(0, info);
                mAdapter.notifyDataSetChanged();
                getTimeLingData(true, Integer.MAX_VALUE);
            }
            // Sets the cover from the imageName extra by the rules of setBackGround.
            if ("com.ho.in.mi.refresh.bg".equals(intent.getAction())) {
                setBackGround(intent.getStringExtra("imageName"));
            }
            if ("com.ho.in.mi.refresh.personal".equals(intent.getAction())) {
                // Only the nickname is refreshed here, not the avatar or cover.
                UserInfo mUserInfo = CurrentUserInfo.getInstance().getUserInfo();
                mNickNameTv.setText(mUserInfo.getNickName());
            }
            if ("com.ho.in.mi.request.timeline".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                responseMood(bundle);
            }

            // A passed topic makes the first matching row visible, a rejected one removes it; both
            // then fetch the newest page.
            if (intent.getAction().equals("com.ho.in.mi.refresh_timeline")) {
                long tipoicID = intent.getExtras().getLong("TOPIC_ID");
                boolean topic_pass = intent.getExtras().getBoolean("TOPIC_PASS");
                if (topic_pass) {
                    int size = mTimeLineInfos.size();
                    for (int i = 0; i < size; i++) {
                        TimeLineInfo info = mTimeLineInfos.get(i);
                        if (info.getEventId() == tipoicID) {
                            info.setVisible(1);
                            mTimeLineInfos.set(i, info);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    int listLenght = mTimeLineInfos.size();
                    for (int j = 0; j < listLenght; j++) {
                        TimeLineInfo info = mTimeLineInfos.get(j);
                        if (info.getEventId() == tipoicID) {
                            mTimeLineInfos.remove(j);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }

                getTimeLingData(true, Integer.MAX_VALUE);
            }

            // Copies the permission and visibility of the first row whose event id matches the
            // mood id, then stops.
            if (intent.getAction().equals("com.ho.in.mi.mood.refresh_single_mood")) {
                WorldMoodInfo worldMoodInfo = (WorldMoodInfo) intent.getExtras().getSerializable("info");
                int size = mTimeLineInfos.size();
                for (int i = 0; i < size; i++) {

                    TimeLineInfo info = mTimeLineInfos.get(i);
                    if (info.getEventId() == worldMoodInfo.getId()) {
                        info.setAllowedToApply(worldMoodInfo.getAllowedToApply());
                        info.setVisibility(worldMoodInfo.getVisibility());
                        mTimeLineInfos.set(i, info);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
            if ("com.ho.in.mi.mood.refresh_after_delete_mood".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // A missing bundle or a MoodId of 0 is ignored.
                if (bundle == null || bundle.getLong("MoodId", 0) == 0) {
                    return;
                }
                int listLenght = mTimeLineInfos.size();
                long Id = bundle.getLong("MoodId", 0);
                // Removes only the first row whose getId matches and stops, so the loop bound
                // taken before the removal is never passed.
                for (int j = 0; j < listLenght; j++) {
                    TimeLineInfo info = mTimeLineInfos.get(j);
                    if (info.getId()==Id) {
                        mTimeLineInfos.remove(j);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

            // Shows the delete confirmation for the row at the position extra, which defaults to
            // 0, unless the activity is finishing.
            if ("com.ho.in.mi.mood.refresh_delete_mood".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                int position = bundle.getInt("position", 0);
                if (!isFinishing()) {
                    deleteMood(position);
                }
            }

            // Sets the anonymous extra, defaulting to 0, on every row whose event id matches
            // eventId.
            if ("com.ho.mi.refresh_anonymous".equals(intent.getAction())) {
                long EventId = intent.getLongExtra("eventId", 0);
                int listLenght = mTimeLineInfos.size();
                for (int i = 0; i < listLenght; i++) {
                    TimeLineInfo info = mTimeLineInfos.get(i);
                UtilComm.log("info.EventId()  =" + EventId);
                UtilComm.log("info.getEventId()  =" + info.getEventId());
                    if (info.getEventId() == EventId) {
                        info.setAnonymous(intent.getIntExtra("anonymous", 0));
                        mAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
        }
    }

    /**
     * Fades an image in over 500ms only the first time its URI finishes loading; the static
     * synchronized list is shared by all instances and keeps each distinct URI for the life of the
     * process.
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
    
    /**
     * Called by both fetch callbacks to end the list's load-more state.
     */
    private void loadDataEnd(){
       
    	mListView.stopLoadMore();
	}
    
    /**
     * Runs one cycle: the icon drops 100dp, spins until a fetch ends, then rises 100dp; isLoading
     * blocks new cycles until the rise ends, and isLoadend is reset so the spin waits for the new
     * fetch.
     */
    private void loadIconControl(){
    	if(!isLoading){
    	isLoading=true;
    	isLoadend=false;
    	mDownTranslateAnimation=getDownTranslateAnimation();
    	mDownTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            	// A translate animation does not move the view, so the margins hold the icon where
            	// the drop ended: a top margin of -40dp plus a 100dp drop gives 60dp.
            	params.topMargin=UtilComm.dip2px(mContext, 60);
            	params.leftMargin=UtilComm.dip2px(mContext, 10);
            	mLoadIv.setLayoutParams(params);
            	// The same cached rotation gets a new listener on every cycle.
            	mRotateAnimatin=getCyclicAnimation();
            	mRotateAnimatin.setAnimationListener(new Animation.AnimationListener() {
        			@Override
                    public void onAnimationStart(Animation animation) {
                    }
                    public void onAnimationRepeat(Animation animation) {
                    	// The check runs at each 500ms repeat, so the rise starts at the first
                    	// repeat after a fetch ends.
                    	if(isLoadend){
                    		mUpTranslateAnimation=getUpTranslateAnimation();
                    		mUpTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    			@Override
                                public void onAnimationStart(Animation animation) {
                                }
                                public void onAnimationRepeat(Animation animation) {
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                	// Rising 100dp from 60dp leaves the icon at -40dp, the top
                                	// margin the next drop starts from.
                                	params.topMargin=UtilComm.dip2px(mContext, 0-40);
                                	params.leftMargin=UtilComm.dip2px(mContext, 10);
                                	mLoadIv.setLayoutParams(params);
                                	isLoading=false;
                                }
                    		});
                    		// Setting the rise as the view's animation replaces the endless spin.
                    		mLoadIv.setAnimation(mUpTranslateAnimation);
                    		mUpTranslateAnimation.startNow();
                    	}
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    	
                    }
        		});
            	
            	mLoadIv.setAnimation(mRotateAnimatin);
            	mRotateAnimatin.startNow();
            }
		});
    	mLoadIv.setAnimation(mDownTranslateAnimation);
    	mDownTranslateAnimation.startNow();
    	}
    }
    
    /**
     * Builds the spin once, a full turn about the icon's centre (pivot type 1 is RELATIVE_TO_SELF
     * at 0.5), linear, endless, 500ms per turn.
     */
    private Animation getCyclicAnimation() {

        if (mRotateAnimatin == null) {
        	mRotateAnimatin = new RotateAnimation(FROM_DEGREES, TO_DEGREES, 1 ,0.5f ,1, 0.5f);
        	mRotateAnimatin.setInterpolator(new LinearInterpolator());
        	mRotateAnimatin.setRepeatCount(REPEAT_COUNT);
        	mRotateAnimatin.setDuration(DURATION_MILLIS);

        }
        return mRotateAnimatin;
    }
   /**
    * Builds once a move of 100dp upward with no horizontal change, run once over 500ms.
    */
   private Animation getUpTranslateAnimation(){
	   if (mUpTranslateAnimation == null) {
	       mUpTranslateAnimation =new TranslateAnimation(UtilComm.dip2px(mContext, 0), UtilComm.dip2px(mContext, 0), UtilComm.dip2px(mContext, 0),UtilComm.dip2px(mContext, -100));
		   mUpTranslateAnimation.setInterpolator(new LinearInterpolator());
		   mUpTranslateAnimation.setRepeatCount(0);
		   mUpTranslateAnimation.setDuration(DURATION_MILLIS);
       }
       return mUpTranslateAnimation;   
   }
   /**
    * Builds once a move of 100dp downward with no horizontal change, run once over 500ms.
    */
   private Animation getDownTranslateAnimation(){
	   if (mDownTranslateAnimation == null) {
            mDownTranslateAnimation=new TranslateAnimation(UtilComm.dip2px(mContext, 0), UtilComm.dip2px(mContext, 0), UtilComm.dip2px(mContext, 0), UtilComm.dip2px(mContext, 100));
            mDownTranslateAnimation.setInterpolator(new LinearInterpolator());
            mDownTranslateAnimation.setRepeatCount(0);
            mDownTranslateAnimation.setDuration(DURATION_MILLIS);
	    }
	    return mDownTranslateAnimation; 
   }
}
