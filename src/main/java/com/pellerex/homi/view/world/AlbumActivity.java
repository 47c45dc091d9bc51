/*
 * Shows one user's photo album as a two-column grid loaded from the server, and lets the album's
 * owner add photos from the gallery or the camera, which are re-saved locally, uploaded and then
 * merged back by a one-item refresh. onCreate runs a fixed sequence: register the broadcast
 * receiver, read the viewed user from the intent extras into the static mUserInfo, bind views,
 * build the adapter, set listeners, then start the full load. getParams_2 must run before initData
 * and GetAlbum, because both dereference mUserInfo. mPictureLists is shared by the adapter, the
 * load callbacks and the receiver, which edits it in place for deletions, comment counts and like
 * counts. All view changes from network callbacks are posted to the UI thread.
 */
package com.pellerex.homi.view.world;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorldPhoto;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.space.PictureInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.adapter.PictureAdapter;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.dialog.DialogItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 【功能简述】个人相册<br>
 */
public class AlbumActivity extends BaseActivity implements OnClickListener
{
    // save image to sdcard
    private static final String PHOTO_NAME = "temp";
    /**
     * The camera writes to PHOTO_DIR/temp and onActivityResult reads PHOTO_DIR + "/" + PHOTO_NAME;
     * doTakePhoto uses the literal "temp", which must stay equal to PHOTO_NAME. The same file is
     * overwritten on every capture.
     */
    private static final File PHOTO_DIR = new File(ConstantsApp.SDCARD_ROOT_PATH + "/homi");
    // view
    private TitleBarView mTitleBarView;
    private GridView mGridView;
    private RelativeLayout mLoadingLayout;
    private RelativeLayout mLoadFailLayout;
    private RelativeLayout mNoResultLayout;
    private TextView PromptTextView;
    // 重新加载按钮
    private Button mLoadAgainBtn;
    private ImageView mLoadingIv;
    private AnimationDrawable mAnimationDrawable;

    // 列表加载图片张数
    private int photoLimit = 500;
    // 数据源
    private List<PictureInfo> mPictureLists = new ArrayList<PictureInfo>();

    /**
     * Id returned by doGetPhoto, or -1 before any load; the refresh dialog's dismiss listener
     * cancels the request with this id.
     */
    private int nLoadRequestId = -1;
    /**
     * Id of the current upload request, cancelled when the upload dialog is dismissed; each new
     * upload or retry replaces it.
     */
    private int nUpLoadRequestId = -1;

    private Context mContext;
    private PictureAdapter mAdapter = null;

    /**
     * Pixel width of one grid cell, computed once in initData and passed to every adapter this
     * activity builds.
     */
    private int mItemWidth;
    // 间距
    private static final int MARGIN = 24;

    /**
     * Static, so it is shared by every instance; if a launch carries no extras, the value from an
     * earlier launch stays in place. It is compared with the logged-in user to decide owner-only
     * UI.
     */
    public static UserInfo mUserInfo;

    // dialog
    private CustomProgressdialog reFreshDialog;
    private CustomProgressdialog upLoadDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy; the null check there guards the case
     * where it was never created.
     */
    private RefreshReceiver mRefreshReceiver;

    @Override
    public void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.album_of_others_layout);
        registerReceiver();
        getParams_2();
        initview();
        initData();
        setListener();
        // 500 selects the full-load mode of GetAlbum, which replaces the list; 1 is used only
        // after an upload and prepends the result.
        GetAlbum(photoLimit);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {/* 横屏 */
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {/* 竖屏 */
        }
        super.onConfigurationChanged(newConfig);
    }

    private void initview()
    {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mGridView = (GridView) findViewById(R.id.album);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        mLoadFailLayout = (RelativeLayout) findViewById(R.id.load_fail_layout);
        mNoResultLayout = (RelativeLayout) findViewById(R.id.no_result_layout);
        mLoadAgainBtn = (Button) findViewById(R.id.load_again);
        mLoadingIv = (ImageView) findViewById(R.id.loading_image_view);
        // Tip inside the no-result layout, made visible only when the viewer is the album's owner.
        PromptTextView = (TextView) findViewById(R.id.album_no_result_tip);
    }

    private void initData()
    {
        mContext = this;
        mTitleBarView.setTitle("个人相册", "", false, "");
        // Only the owner gets the release icon on the right of the title bar; its listener opens
        // the picture-source dialog.
        if (AlbumActivity.mUserInfo.getUserId() == CurrentUserInfo.getInstance().getUserInfo().getUserId())
        {
            mTitleBarView.setRightIcon(false, "", true, R.drawable.top_release_photo);
        }
        mTitleBarView.iconShow(true, false);
        final int width = getResources().getDisplayMetrics().widthPixels;
        // Two columns share the screen width minus the 24dp margin; for example, a 1080px screen
        // at density 3 gives (1080 - 72) / 2 = 504px per cell.
        mItemWidth = (width - UtilComm.dip2px(mContext, MARGIN)) / 2;

        // The adapter holds the same list object, so in-place edits made elsewhere appear once
        // notifyDataSetChanged is called.
        mAdapter = new PictureAdapter(mContext, mPictureLists, mItemWidth, AlbumActivity.mUserInfo);
        mGridView.setAdapter(mAdapter);
        // loading init
        mAnimationDrawable = (AnimationDrawable) mLoadingIv.getBackground();
        // Starting is posted to the view's queue so it runs after the view is attached; the cast
        // above fails unless the image's background is an AnimationDrawable.
        mLoadingIv.post(new Runnable()
        {

            @Override
            public void run()
            {
                mAnimationDrawable.start();

            }
        });
    }

    private void setListener()
    {
        mTitleBarView.setLeftViewListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AlbumActivity.this.finish();
            }
        });
        mTitleBarView.setRightViewListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                selectPictureDialog();
            }
        });
        // The activity's own onClick serves only the reload button, so it does not check which
        // view was clicked.
        mLoadAgainBtn.setOnClickListener(this);
    }

    private void selectPictureDialog()
    {

        // Three bottom-sheet items: gallery (request 102), camera (request 101), and a cancel item
        // with no click override.
        final ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
        mItems.add(new DialogItem(R.string.select_picture_from_album, R.layout.custom_bottom_dialog_normal)
        {

            @Override
            public void onClick()
            {
                doPickPhotoFromGallery();
            }
        });

        mItems.add(new DialogItem(R.string.take_a_photo, R.layout.custom_bottom_dialog_normal)
        {

            @Override
            public void onClick()
            {
                doTakePhoto();
            }
        });
        mItems.add(new DialogItem(R.string.cancel, R.layout.custom_bottom_dialog_cancel));
        UtilDialog.createBottomDialog(mContext, mItems, R.style.CustomDialog);
    }

    private void getParams_2()
    {
        Bundle mbundle = this.getIntent().getExtras();
        if (null != mbundle)
        {
            // Overwrites the static field that initData, GetAlbum and the adapter read next.
            AlbumActivity.mUserInfo = (UserInfo) mbundle.getSerializable("UserInfo");
        }
    }

    /**
     * 广播 ：<br> 
     * 【功能简述】接受广播，更新对应的数据<br> 
     */
    private class RefreshReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each of the three actions is tested separately; only one can match, since an intent
            // carries a single action.
            if (intent.getAction().equals("com.ho.in.mi.refresh.photo"))
            {
                // Removing by index and breaking right away keeps the loop from reading past the
                // shrunken list, whose size was cached at the start.
                long pictureId = intent.getExtras().getLong("PictureId"); // 删除的照片id
                for (int i = 0, size = mPictureLists.size(); i < size; i++)
                {
                    PictureInfo pictureInfo = mPictureLists.get(i);
                    if (pictureInfo.getPictureId() == pictureId)
                    {
                        mPictureLists.remove(i);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }

                // 没有数据时
                if (mPictureLists.size() == 0)
                {
                    // Shows the empty state after the last photo is deleted; the owner tip's
                    // visibility is left as the last load set it.
                    mNoResultLayout.setVisibility(View.VISIBLE);
                }
            }
            // 刷新评论数据
            if (intent.getAction().equals("com.ho.in.mi.refresh.photo.comment"))
            {
                long pictureId = intent.getExtras().getLong("PictureId"); // 被评论的照片id
                for (int i = 0, size = mPictureLists.size(); i < size; i++)
                {
                    PictureInfo pictureInfo = mPictureLists.get(i);
                    if (pictureInfo.getPictureId() == pictureId)
                    {
                        // Adds one to the local count without refetching; no matching id means the
                        // broadcast is ignored.
                        pictureInfo.setNumOfComments(pictureInfo.getNumOfComments() + 1);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            if (intent.getAction().equals("com.ho.in.mi.photo.refresh.supportdata"))
            {
                // This action carries the photo id under "eventId", not "PictureId".
                long pictureId = intent.getExtras().getLong("eventId"); // 被赞的照片id
                boolean isRequest = intent.getExtras().getBoolean("isRequest"); // 是否为去赞
                for (int i = 0, size = mPictureLists.size(); i < size; i++)
                {
                    PictureInfo pictureInfo = mPictureLists.get(i);
                    if (pictureInfo.getPictureId() == pictureId)
                    {
                        // 删除赞
                        if (isRequest == true)
                        {
                            int curZan = pictureInfo.getNumOfLike();
                            // isRequest true removes a like, floored at zero: 3 becomes 2, 0 stays
                            // 0.
                            curZan = curZan != 0 ? curZan - 1 : 0;
                            pictureInfo.setNumOfLike(curZan);
                        }
                        // 增加赞
                        else
                        {
                            int curZan = pictureInfo.getNumOfLike();
                            pictureInfo.setNumOfLike(curZan + 1);
                        }

                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

    private void registerReceiver()
    {
        mRefreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ho.in.mi.refresh.photo");
        intentFilter.addAction("com.ho.in.mi.refresh.photo.comment");
        intentFilter.addAction("com.ho.in.mi.photo.refresh.supportdata");
        // Registered with ConstantsApp.BROADCAST_PERMISSION, so only senders that hold that
        // permission reach this receiver.
        this.registerReceiver(mRefreshReceiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mRefreshReceiver != null)
        {
            this.unregisterReceiver(mRefreshReceiver);
        }
    }

    /**
     * limit 1 is the post-upload refresh: a cancelable progress dialog is shown and the returned
     * items are prepended. Any other limit replaces the whole list and builds a new adapter.
     */
    private void GetAlbum(final int limit)
    {
        if (limit == 1)
        {
            reFreshDialog = new CustomProgressdialog(mContext, "刷新中...", true, true, true);
            // Dismissing the dialog, by the user or by the callbacks below, cancels the request
            // held in nLoadRequestId.
            reFreshDialog.setOnDismissListener(new OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    HttpRequestManager.cancelRequest(nLoadRequestId);
                }
            });
        }
        // The returned id is stored so the refresh dialog's listener can cancel this request.
        nLoadRequestId = RequestBeanUser.doGetPhoto(mUserInfo.getUserId(), 0L, limit, true, new ResponseCallBack()
        {
            @Override
            public void onSuccess(final int nTaskId, final ResponseInfo responseInfo, Object objExtra)
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (limit == 1)
                        {
                            // This is reached only when limit is 1, which is the only case where
                            // reFreshDialog was created.
                            reFreshDialog.dismiss();
                            reFreshDialog = null;
                        }
                        // A null or empty parse result falls through to the empty-state branch.
                        List<PictureInfo> tempList = DataParseWorldPhoto.getPictureList(responseInfo.getResult());
                        if (tempList != null && tempList.size() > 0)
                        {
                            if (limit == 1)
                            {
                                // Prepends, so after an upload a list of 10 becomes 11 with the
                                // newest item at index 0.
                                mPictureLists.addAll(0, tempList);
                            }
                            else
                            {
                                mPictureLists.clear();
                                mPictureLists.addAll(tempList);
                                // Full loads create a fresh adapter over the same list, replacing
                                // the one built in initData.
                                mAdapter = new PictureAdapter(mContext, mPictureLists, mItemWidth, AlbumActivity.mUserInfo);
                            }
                            mGridView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            mLoadingLayout.setVisibility(View.GONE);
                            mNoResultLayout.setVisibility(View.GONE);
                            mLoadFailLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            mNoResultLayout.setVisibility(View.VISIBLE);
                            // The "no photos" tip is shown only on the viewer's own album.
                            if (mUserInfo.getUserId() == CurrentUserInfo.getInstance().getUserInfo().getUserId())
                            {
                                PromptTextView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                PromptTextView.setVisibility(View.GONE);
                            }
                        }
                        // Stops the spinner whether or not results came back; the failure path
                        // leaves it running.
                        mAnimationDrawable.stop();
                    }
                });
            }

            @Override
            public void onFailed(final int nTaskId, ResponseInfo responseInfo, Object objExtra)
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (limit == 1)
                        {
                            reFreshDialog.dismiss();
                            reFreshDialog = null;
                        }
                        mLoadingLayout.setVisibility(View.GONE);
                        mNoResultLayout.setVisibility(View.GONE);
                        // Shows the fail layout, whose reload button runs onClick to restart the
                        // full load.
                        mLoadFailLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            // A cancelled request changes nothing; the dismissed dialog already went away.
            @Override
            public void onCanceled(final int nTaskId)
            {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Resets to the loading state before the full reload, so the success or failure callback
        // decides which layout ends up visible.
        mAnimationDrawable.start();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadFailLayout.setVisibility(View.GONE);
        mNoResultLayout.setVisibility(View.GONE);
        GetAlbum(photoLimit);
    }

    /**
     * 选择拍照
     */
    private void doTakePhoto()
    {
        try
        {
            // Launch camera to take photo
            // 创建目录
            if (!PHOTO_DIR.exists())
            {
                // Creates the folder before the camera needs to write the output file.
                PHOTO_DIR.mkdirs();
            }
            File mCurrentPhotoFile = new File(PHOTO_DIR, "temp");
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            // Request code 101 routes the result to the camera branch of onActivityResult.
            startActivityForResult(intent, 101);
        }
        catch (ActivityNotFoundException e)
        {
            // Thrown when no app can handle the capture intent.
            Toast.makeText(this, "photoPickerNotFound", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 传入拍照存储的目录，调用系统照相
     */
    private static Intent getTakePickIntent(File f)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // With EXTRA_OUTPUT the camera writes the image to this file, which the 101 branch then
        // reads back by path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * 从图库选择图片
     */
    private void doPickPhotoFromGallery()
    {
        try
        {
            // Launch picker to choose photo
            final Intent intent = getPhotoPickIntent();
            // Request code 102 routes the result to the gallery branch of onActivityResult.
            startActivityForResult(intent, 102);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, "photoPickerNotFound", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 调用系统图库选择图片
     */
    private static Intent getPhotoPickIntent()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // The gallery branch does not check resultCode; a cancelled pick is caught by data or its
        // Uri being null.
        if (requestCode == 102)
        {
            if (data != null)
            {
                Uri uri = data.getData();
                if (uri != null)
                {
                    String[] proj =
                    {
                        MediaStore.Images.Media.DATA
                    };
                    // 查询所选图片的文件路径
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    // A null cursor means the Uri could not be queried, so nothing is uploaded.
                    if (cursor == null)
                    {
                        UtilComm.showToast(mContext, "无效图片路径", false);
                        return;
                    }
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                    if (column_index < 0 || !cursor.moveToFirst())
                    {
                        UtilComm.showToast(mContext, "无效图片路径", false);
                        return;
                    }
                    // 最后根据索引值获取图片路径
                    String filePath = cursor.getString(column_index);

                    // Decodes the picked file, then writes a new copy under /homi/image/ with a
                    // generated name; that copy, not the original, is what gets uploaded.
                    Bitmap mBitmap = UtilImage.createBitmapFormSdcard(mContext, filePath, 200);

                    String upPath = UtilRes.getRootPath() + "/homi/image/";
                    String upName = UtilRes.buildFileName();
                    String strImg = upPath + upName;

                    UtilImage.saveBitmapToSdcard(upPath, upName, mBitmap);

                    if (mBitmap != null)
                    {
                        // The bitmap is no longer needed once it has been written, so its pixels
                        // are freed right away.
                        mBitmap.recycle();
                    }

                    // Uploads only if the save produced a file; on this path a failed save ends
                    // silently, unlike the camera path, which shows a toast.
                    if (new File(strImg).exists())
                    {
                        String[] s = new String[1];
                        s[0] = strImg;
                        uploadPhoto(s);
                    }
                }
            }
        }
        else if (requestCode == 101)
        {
            // Any result other than RESULT_OK, such as a cancelled capture, ends here and nothing
            // is uploaded.
            if (resultCode == RESULT_OK)
            {
                // Reads the same file the capture intent was told to write.
                String filePath = PHOTO_DIR + "/" + PHOTO_NAME;
                Bitmap photo = UtilImage.createBitmapFormSdcard(mContext, filePath, 200);
                String upPath = UtilRes.getRootPath() + "/homi/image/";
                String upName = UtilRes.buildFileName();
                String strImg = upPath + upName;

                UtilImage.saveBitmapToSdcard(upPath, upName, photo);

                if (photo != null)
                {
                    photo.recycle();
                }

                if (new File(strImg).exists())
                {
                    String[] s = new String[1];
                    s[0] = strImg;
                    uploadPhoto(s);
                }
                else
                {
                    UtilComm.showToast(mContext, "数据异常", false);
                }
            }
        }
    }

    /**
     * The upload API takes an array of paths; both callers pass one element.
     */
    private void uploadPhoto(final String[] filePath)
    {
        upLoadDialog = new CustomProgressdialog(mContext, "上传图片中...", true, true, true);
        // Dismissing the upload dialog cancels the request held in nUpLoadRequestId.
        upLoadDialog.setOnDismissListener(new OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                HttpRequestManager.cancelRequest(nUpLoadRequestId);
            }

        });
        nUpLoadRequestId = RequestBeanUser.doPostCreatePhoto(filePath, "", true, new ResponseCallBack()
        {

            @Override
            public void onCanceled(int nTaskId)
            {

            }

            @Override
            public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra)
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (upLoadDialog != null)
                        {
                            upLoadDialog.dismiss();
                            upLoadDialog = null;
                        }
                        // A successful upload triggers the one-item refresh, which prepends what
                        // the server returns to the grid.
                        GetAlbum(1);
                    }
                });
            }

            @Override
            public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra)
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (upLoadDialog != null)
                        {
                            // The dialog is dismissed even when the failure leads to a retry,
                            // which then creates its own dialog.
                            upLoadDialog.dismiss();
                        }
                        // 310000: 网络不可用
                        if (responseInfo.getStatus() == 310000)
                        {
                            UtilDialog.showNoNetWorkDialog((Activity) mContext);
                        }
                        else
                        {
                            // For errors other than status 310000, offers a cancel or retry
                            // choice.
                            final CustomDialog dialog = new CustomDialog(mContext);
                            View dialogView = View.inflate(mContext, R.layout.dialog_mood_user_layout, null);
                            TextView tv_content = (TextView) dialogView.findViewById(R.id.dialog_mood_user_layout_tv_description);
                            tv_content.setText("图片上传失败,重试?");
                            Button b_cancel = (Button) dialogView.findViewById(R.id.dialog_mood_user_layout_b_cancel);
                            b_cancel.setVisibility(View.VISIBLE);
                            b_cancel.setText("取消");
                            b_cancel.setOnClickListener(new OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    dialog.cancel();
                                }
                            });
                            Button b_space = (Button) dialogView.findViewById(R.id.dialog_mood_user_layout_b_space);
                            b_space.setText("重试");
                            b_space.setOnClickListener(new OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    dialog.cancel();
                                    // Retry resubmits the same path array, so the saved copy is
                                    // uploaded again with a new dialog and a new request id.
                                    uploadPhoto(filePath);
                                }
                            });
                            dialog.setView(dialogView);
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

}
