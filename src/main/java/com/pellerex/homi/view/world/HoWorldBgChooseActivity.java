/*
 * Lets the user pick one of four bundled background images, or supply their own photo from the
 * camera or a content picker, and saves the choice on the server. Tapping a tile moves a single
 * checkmark and records it in chooseId, and the title bar's right button sends the chosen preset's
 * name. A photo goes from the camera or picker to ClipPictureActivity, and the cropped result is
 * uploaded by modifyCover. Both save paths, on success, broadcast the "com.ho.in.mi.refresh.bg"
 * action, refresh the cached user info and finish the screen. nRequestId holds the pending request
 * so that dismissing the progress dialog cancels it.
 */
package com.pellerex.homi.view.world;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.space.ClipPictureActivity;

import java.io.File;

/**
 * The activity is its own click listener for the tiles, both photo buttons and the title bar, so
 * onClick tells them apart only by view id.
 */
public class HoWorldBgChooseActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private ImageView iv_bg_one,iv_bg_two,iv_bg_three,iv_bg_four;
	private ImageView iv_bg_one_checked,iv_bg_two_checked,iv_bg_three_checked,iv_bg_four_checked;
	private ImageButton ib_take_photo,ib_choose_photo;
	private TitleBar titleBar;
	private DisplayMetrics dm;
	/**
	 * Holds only the bitmap built by the most recent cutPhoto call; onDestroy recycles that one.
	 */
	private Bitmap bitmapTemp; 
	private CustomProgressdialog pd;
	/**
	 * chooseId is the tile checked on screen and userHoWorldBgId the preset already saved, with 0
	 * meaning none or unknown; settingDefaultBg compares the two to decide whether there is
	 * anything to send.
	 */
	private int chooseId = 0;
	private int userHoWorldBgId = 0;
	/**
	 * Set in settingDefaultBg and read later by that request's success callback, so it lives in a
	 * field rather than a local.
	 */
	String imageName = null;
	private Intent intent;
	/**
	 * 修改封面的路径
	 */
	private static String ArtworkiconPath;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ho_world_bg_choose_layout);
        // Metrics are read before initData because cutPhoto scales each tile to dm.widthPixels.
        dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		mContext = this;
		// Order matters: views must be found before initData touches them, and listeners are
		// attached last.
		initControl();
		initData();
		setListener();
	}
	
	public void initControl(){
		iv_bg_one = (ImageView) findViewById(R.id.iv_bg_one);
		iv_bg_two = (ImageView) findViewById(R.id.iv_bg_two);
		iv_bg_three = (ImageView) findViewById(R.id.iv_bg_three);
		iv_bg_four = (ImageView) findViewById(R.id.iv_bg_four);
		iv_bg_one_checked = (ImageView) findViewById(R.id.iv_bg_one_checked);
		iv_bg_two_checked = (ImageView) findViewById(R.id.iv_bg_two_checked);
		iv_bg_three_checked = (ImageView) findViewById(R.id.iv_bg_three_checked);
		iv_bg_four_checked = (ImageView) findViewById(R.id.iv_bg_four_checked);
		ib_take_photo = (ImageButton) findViewById(R.id.ib_take_photo);
		ib_choose_photo = (ImageButton) findViewById(R.id.ib_choose_photo);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBtnBg(R.drawable.top_back, R.drawable.top_complete);
		titleBar.setTitle("背景设置", "");
	}
	
	public void initData(){
		/***********判断用户选中的背景**********/
		String userPotoUrl = CurrentUserInfo.getInstance().getUserInfo().getUserPotoUrl();
		// A preset background is recognised by "recommend" in the user's photo URL, and its last
		// character is parsed as the tile number. For example, a URL ending in "bg3" gives 3, so
		// tile 3 is checked and userHoWorldBgId becomes 3; a digit outside 1 to 4 checks nothing.
		boolean isDefaultBg = (userPotoUrl.indexOf("recommend") != -1)?true:false;
		if(isDefaultBg){
			int id = Integer.parseInt(CurrentUserInfo.getInstance().getUserInfo().getUserPotoUrl().substring(
					CurrentUserInfo.getInstance().getUserInfo().getUserPotoUrl().length() - 1, 
					CurrentUserInfo.getInstance().getUserInfo().getUserPotoUrl().length()));
			switch (id) {
				case 1:
					userHoWorldBgId = 1;
					changeState(userHoWorldBgId);
					break;
				case 2:
					userHoWorldBgId = 2;
					changeState(userHoWorldBgId);
					break;
				case 3:
					userHoWorldBgId = 3;
					changeState(userHoWorldBgId);
					break;
				case 4:
					userHoWorldBgId = 4;
					changeState(userHoWorldBgId);
					break;
				default:
					break;
			}
		}
		// Each preset drawable is run through cutPhoto for its tile; the selection state above
		// does not depend on these images.
		iv_bg_one.setImageBitmap(cutPhoto(R.drawable.recommend_howorld_default_bg1));
		iv_bg_two.setImageBitmap(cutPhoto(R.drawable.recommend_howorld_default_bg2));
		iv_bg_three.setImageBitmap(cutPhoto(R.drawable.recommend_howorld_default_bg3));
		iv_bg_four.setImageBitmap(cutPhoto(R.drawable.recommend_howorld_default_bg4));
		
	}
	
	public void setListener(){
		iv_bg_one.setOnClickListener(this);
		iv_bg_two.setOnClickListener(this);
		iv_bg_three.setOnClickListener(this);
		iv_bg_four.setOnClickListener(this);
		ib_take_photo.setOnClickListener(this);
		ib_choose_photo.setOnClickListener(this);
		titleBar.setListener(this);
	}

	@Override
	protected void onDestroy(){
		if(bitmapTemp!=null&&!bitmapTemp.isRecycled()){
			bitmapTemp.recycle();
		}
		super.onDestroy();
	}
	
	/**
	 * Decodes the raw resource, scales it to screen width by 260, then rounds the corners with
	 * radius 13. The result is also left in bitmapTemp, which each call overwrites.
	 */
	public Bitmap cutPhoto(int pictureDrawableId){
		bitmapTemp = null;
		bitmapTemp = UtilImage.decodeRawBitmap(this, pictureDrawableId);
		bitmapTemp = UtilImage.lessenBitmap(bitmapTemp, dm.widthPixels, 260);
		bitmapTemp = UtilImage.toRoundCorner(bitmapTemp, 13);
		return bitmapTemp;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_take_photo:
				// The camera writes the full image to a fixed temp file under the SD root via
				// EXTRA_OUTPUT, and onActivityResult rebuilds the same path for request code 102
				// rather than reading it from the result.
				File fos = null; 
				try{
					fos = new File(ConstantsApp.SDCARD_ROOT_PATH+ "/homi/" +  "temp");
				}catch (Exception e){
					e.printStackTrace();
				}
				Uri u = Uri.fromFile(fos); 
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				i.putExtra("orientation", 0); 
				i.putExtra(MediaStore.EXTRA_OUTPUT, u); 
				startActivityForResult(i, 102);
				break;
			case R.id.ib_choose_photo:
				// Request code 101 asks for any openable image; the content Uri that comes back is
				// turned into a file path in onActivityResult.
				Intent intent = new Intent(
						"android.intent.action.GET_CONTENT", null);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, 101);
				break;
			case R.id.iv_bg_one:
				changeState(1);
				break;
			case R.id.iv_bg_two:
				changeState(2);
				break;
			case R.id.iv_bg_three:
				changeState(3);
				break;
			case R.id.iv_bg_four:
				changeState(4);
				break;
			// The left title button closes without saving; the right one saves the checked preset.
			case R.id.btn_top_left:
				finish();
				break;
			case R.id.btn_top_right:
				settingDefaultBg();
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Shows the checkmark of the given tile, hides the other three and records the tile in
	 * chooseId. A value of 0 hides all four; values outside 0 to 4 change nothing, chooseId
	 * included.
	 */
	public void changeState(int currentBg){
		switch (currentBg) {
			case 0:
				chooseId = 0;
				iv_bg_one_checked.setVisibility(View.GONE);
				iv_bg_two_checked.setVisibility(View.GONE);
				iv_bg_three_checked.setVisibility(View.GONE);
				iv_bg_four_checked.setVisibility(View.GONE);
				break;
			case 1:
				chooseId = 1;
				iv_bg_one_checked.setVisibility(View.VISIBLE);
				iv_bg_two_checked.setVisibility(View.GONE);
				iv_bg_three_checked.setVisibility(View.GONE);
				iv_bg_four_checked.setVisibility(View.GONE);
				break;
			case 2:
				chooseId = 2;
				iv_bg_one_checked.setVisibility(View.GONE);
				iv_bg_two_checked.setVisibility(View.VISIBLE);
				iv_bg_three_checked.setVisibility(View.GONE);
				iv_bg_four_checked.setVisibility(View.GONE);
				break;
			case 3:
				chooseId = 3;
				iv_bg_one_checked.setVisibility(View.GONE);
				iv_bg_two_checked.setVisibility(View.GONE);
				iv_bg_three_checked.setVisibility(View.VISIBLE);
				iv_bg_four_checked.setVisibility(View.GONE);
				break;
			case 4:
				chooseId = 4;
				iv_bg_one_checked.setVisibility(View.GONE);
				iv_bg_two_checked.setVisibility(View.GONE);
				iv_bg_three_checked.setVisibility(View.GONE);
				iv_bg_four_checked.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}
	
	public void settingDefaultBg(){
		// Sends only when a tile is checked and it differs from the saved preset. For example,
		// with preset 2 saved and tile 2 checked, the "no change" toast shows; with nothing
		// checked, the user is prompted to pick one first.
		if(chooseId != 0&&chooseId != userHoWorldBgId){
			pd = new CustomProgressdialog(mContext, "设置背景图片中...", true, true);
			// Dismissing the dialog, including with the back key, cancels the request; the dismiss
			// calls in the callbacks also reach cancelRequest, with the id of the request that
			// just ended.
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	            	HttpRequestManager.cancelRequest(nRequestId);
	            }
	        });
			switch (chooseId) {
				case 1:
					// The saved id is updated before the request goes out. On failure or cancel it
					// is reset to 0 so the check above does not block a retry of the same choice.
					userHoWorldBgId = 1;
					imageName = "recommend_howorld_default_bg1";
					break;
				case 2:
					userHoWorldBgId = 2;
					imageName = "recommend_howorld_default_bg2";
					break;
				case 3:
					userHoWorldBgId = 3;
					imageName = "recommend_howorld_default_bg3";
					break;
				case 4:
					userHoWorldBgId = 4;
					imageName = "recommend_howorld_default_bg4";
					break;
				default:
					break;
			}
			// The server is sent only the preset's resource name, not image data.
			nRequestId = RequestBeanUser.doPostSettingHoWorldBg(imageName, true, new ResponseCallBack() {
				@Override
				public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objDataParse) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							UtilComm.showToast(mContext, "设置成功", false);
							// The broadcast tells receivers to refresh; isDefaule true marks a
							// preset, with imageName as its resource name. getUserInfo then
							// refreshes the cached photo URL that initData reads on the next
							// visit.
							intent = new Intent();
							intent.setAction("com.ho.in.mi.refresh.bg");
							intent.putExtra("isDefaule", true);
							intent.putExtra("imageName", imageName);
							sendBroadcast(intent);
							getUserInfo();
							finish();
						}
					});
				}
		
				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objDataParse) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							userHoWorldBgId = 0;
							pd.dismiss();
							UtilComm.showToast(mContext, "失败了，可以再试多一次喔", false);
						}
					});
				}
		
				@Override
				public void onCanceled(int nTaskId) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							userHoWorldBgId = 0;
						}
					});
				}
			});
		}else{
			if(chooseId == 0){
				UtilComm.showToast(mContext, "请先设置默认背景图片", false);
			}else if(chooseId == userHoWorldBgId){
				UtilComm.showToast(mContext, "背景图片没有更改,无须保存", false);
			}
		}
	}

	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Three request codes chain here: picker 101 and camera 102 both start ClipPictureActivity
		// with 1001, and its result carries the "path" of the cropped image to upload.
		if (data != null && requestCode == 101) {
			Uri uri = data.getData();
			if (uri != null) {
				String[] pojo = { MediaStore.Images.Media.DATA };
				// The file path is read from the DATA column of the first row and handed to the
				// crop screen. A null or empty cursor, or a null path, stops the flow with a toast.
				Cursor managedCursor = managedQuery(uri, pojo, null, null, null);
				if (managedCursor != null) {
					int co = managedCursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (!managedCursor.moveToFirst() || managedCursor.isNull(co)) {
						UtilComm.showToast(mContext, "选择文件格式错误", false);
						return;
					}
					ArtworkiconPath = managedCursor.getString(co);
				} else {
					UtilComm.showToast(mContext, "选择文件格式错误", false);
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("imagePath", ArtworkiconPath);
				intent.setClass(this, ClipPictureActivity.class);
				startActivityForResult(intent, 1001);
			}
		}
		// The camera branch checks resultCode instead of data, because the image is written to the
		// temp file; only this branch passes flag true to the crop screen.
		if (requestCode == 102&& resultCode != RESULT_CANCELED) {
			 ArtworkiconPath = ConstantsApp.SDCARD_ROOT_PATH
					+ "/homi/"+  "temp";
			Intent intent = new Intent();
			intent.putExtra("flag", true);
			intent.putExtra("imagePath", ArtworkiconPath);
			intent.setClass(this, ClipPictureActivity.class);
			startActivityForResult(intent,1001);
		}
		// A cropped photo replaces any preset, so all checkmarks are cleared and chooseId reset to
		// 0 before the upload starts.
		if (data != null && requestCode == 1001) {
			Bundle infod = data.getExtras();
			if (infod != null) {
				chooseId = 0;
				changeState(chooseId);
				String path = infod.getString("path");
				modifyCover(path);
			}
		}
	}
	
	/**
	 * Id of the latest request from either save path, or -1 before any; read by both dismiss
	 * listeners.
	 */
	private int nRequestId = -1;
	
	/**
	 * Uploads the file at iconPath. On success it broadcasts with isDefaule false and the local
	 * path as imageName, then refreshes the user info and finishes.
	 */
	private void modifyCover(final String iconPath) {
		pd = new CustomProgressdialog(mContext, "上传背景图中...", true, true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            	HttpRequestManager.cancelRequest(nRequestId);
            }
        });
		nRequestId = RequestBeanUser.doPostAlbumCover(iconPath, true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objDataParse) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						UtilComm.showToast(mContext, "上传成功,背景已经修改", false);
						intent = new Intent();
						intent.setAction("com.ho.in.mi.refresh.bg");
						intent.putExtra("isDefaule", false);
						intent.putExtra("imageName", iconPath);
						sendBroadcast(intent);
						getUserInfo();
						finish();
					}
				});
			}
	
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objDataParse) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						// Status 310000 shows the no-network dialog. Any other failure offers
						// cancel or retry, and retry calls modifyCover again with the same path,
						// giving a new progress dialog and a new request id.
						if(responseInfo.getStatus() == 310000){
							UtilDialog.showNoNetWorkDialog(HoWorldBgChooseActivity.this);
						}else{
							final CustomDialog dialog = new CustomDialog(mContext);
							View view = View.inflate(mContext,
									R.layout.dialog_mood_user_layout, null);
							TextView tv_content = (TextView) view
									.findViewById(R.id.dialog_mood_user_layout_tv_description);
							TextView tv_tip = (TextView) view
									.findViewById(R.id.dialog_mood_user_layout_tv_tip);
							tv_tip.setVisibility(View.GONE);
							tv_content.setText("上传失败，是否重试");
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
									dialog.cancel();
									modifyCover(iconPath);
								}
							});
							dialog.setView(view);
							dialog.show();
						}
					}
				});
			}
	
			// Nothing happens on cancel, so dismissing the progress dialog leaves the screen open
			// for another try.
			@Override
			public void onCanceled(int nTaskId) {}
		});
	}
	/**
	 * Fetches the current user's profile and copies it field by field into
	 * CurrentUserInfo.userInfo, including the photo URL that initData checks. Failures and cancels
	 * are ignored, so the cache keeps its old values.
	 */
	public void getUserInfo(){
		RequestBeanUser.doGetUserInformation(mContext, CurrentUserInfo.getInstance().getUserInfo().getUserId(), true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objDataParse) {
				UserInfo userInfo = DataParseWorld.getUserData(responseInfo.getResult());
				CurrentUserInfo.userInfo.setUserId(userInfo.getUserId());
				CurrentUserInfo.userInfo.setNickName(userInfo.getNickName());
				CurrentUserInfo.userInfo.setMoodId(userInfo.getMoodId());
				CurrentUserInfo.userInfo.setGender(userInfo.getGender());
				CurrentUserInfo.userInfo.setProvince((userInfo.getProvince()));
				CurrentUserInfo.userInfo.setCity(userInfo.getCity());
				CurrentUserInfo.userInfo.setDistance(userInfo.getDistance());
				CurrentUserInfo.userInfo.setUserIconUrl(userInfo.getUserIconUrl());
				CurrentUserInfo.userInfo.setUsername(userInfo.getUsername());
				CurrentUserInfo.userInfo.setPhonenum(userInfo.getPhonenum());
				CurrentUserInfo.userInfo.setPassword(userInfo.getPassword());
				CurrentUserInfo.userInfo.setScore(userInfo.getScore());
				CurrentUserInfo.userInfo.setLevel(userInfo.getLevel());
				CurrentUserInfo.userInfo.setBirthday(userInfo.getBirthday());
				CurrentUserInfo.userInfo.setNumOfMood(userInfo.getNumOfMood());
				CurrentUserInfo.userInfo.setNumOfTopic(userInfo.getNumOfTopic());
				CurrentUserInfo.userInfo.setNumOfPhoto(userInfo.getNumOfPhoto());
				CurrentUserInfo.userInfo.setEmail(userInfo.getEmail());
				CurrentUserInfo.userInfo.setEmailVerified(userInfo.getEmailVerified());
				CurrentUserInfo.userInfo.setUserPotoUrl(userInfo.getUserPotoUrl());
				CurrentUserInfo.userInfo.setThirdPartAccounts(userInfo.getThirdPartAccounts());
			}
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objDataParse) {}
			@Override
			public void onCanceled(int nTaskId) {}
		}, false);
	}
}
