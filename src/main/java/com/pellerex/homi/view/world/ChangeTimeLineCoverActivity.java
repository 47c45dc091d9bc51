/*
 * Lets the user pick a background image and sends the choice to the server. The image can be one
 * of four bundled drawables, or a gallery or camera photo cropped to 200x200. Tapping the grid
 * sets chooseId, and the title bar's right button posts that drawable's name through
 * settingDefaultBg. Gallery results (request 102) and camera results (request 101) both go into a
 * crop with request 1001, and the cropped bitmap is saved and uploaded by modifyCover. Either
 * success updates CurrentUserInfo's photo URL, broadcasts a refresh action and finishes. The
 * shared pd and nRequestId fields let dismissing the progress dialog cancel the request in flight.
 */
package com.pellerex.homi.view.world;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.db.UserInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorld;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the two photo-source rows and as the item listener for the
 * grid.
 */
public class ChangeTimeLineCoverActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private Context mContext;

	private TitleBarView titleBar;

	private GridView pictureGridView;
	private RelativeLayout choosePictureLayout;
	private RelativeLayout takePictureLayout;
	private DisplayMetrics dm;

	/**
	 * chooseId is the grid position currently marked, and -1 means none. userHoWorldBgId is the
	 * position matching the saved background. Both stay -1 when the saved URL is not a bundled
	 * one, or when its last digit is outside 1-4.
	 */
	private int chooseId = -1;
	private int userHoWorldBgId = -1;

	private PictureAdapter mAdapter;

	/**
	 * Set in settingDefaultBg and read again in its success callback, so it must stay a field
	 * rather than a local.
	 */
	String imageName = null;

	private List<Integer> pictureIdList = new ArrayList<Integer>();

	/**
	 * Reused to build the refresh broadcast in both success callbacks.
	 */
	private Intent intent;

	/**
	 * Holds the id of the latest request so the dismiss listener on pd can cancel it.
	 */
	private int nRequestId = -1;
	private CustomProgressdialog pd;

	/**
	 * Static; holds the absolute path of the image about to be cropped.
	 */
	private static String ArtworkiconPath;// 途径

	/**
	 * The camera always writes to PHOTO_DIR/temp, so each capture overwrites the last; the camera
	 * branch of onActivityResult rebuilds this same path from the same constants.
	 */
	private static final String PHOTO_NAME = "temp";

	private static final File PHOTO_DIR = new File(
			ConstantsApp.SDCARD_ROOT_PATH + "/homi/");

	/**
	 * initControl must run first because initData sets the adapter on the grid it finds and
	 * setListener attaches to those views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ho_world_bg_choose_layout);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mContext = this;

		initControl();
		initData();
		setListener();

	}

	public void initControl() {
		pictureGridView = (GridView) findViewById(R.id.grid_view);
		pictureGridView.setHorizontalSpacing(UtilComm.dip2px(mContext, 8));
		pictureGridView.setVerticalSpacing(UtilComm.dip2px(mContext, 8));

		choosePictureLayout = (RelativeLayout) findViewById(R.id.choose_picture);

		takePictureLayout = (RelativeLayout) findViewById(R.id.take_a_picture);

		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("背景设置", "", false, "确定");
		titleBar.iconShow(true, false);
	}

	/**
	 * Derives the starting selection from the saved photo URL. For example, a URL containing
	 * "recommend" that ends in "3" parses to id 3, so position 2 is both current and selected.
	 */
	public void initData() {

		pictureIdList.add(R.drawable.recommend_howorld_default_bg1);
		pictureIdList.add(R.drawable.recommend_howorld_default_bg2);
		pictureIdList.add(R.drawable.recommend_howorld_default_bg3);
		pictureIdList.add(R.drawable.recommend_howorld_default_bg4);

		// With no saved URL, the first bundled image counts as current, so confirming without
		// tapping another shows the "no change" toast.
		if (TextUtils.isEmpty(CurrentUserInfo.getInstance().getUserInfo()
				.getUserPotoUrl())) {
			userHoWorldBgId = 0;
			chooseId = 0;
		} else {
			// Only the last character of the URL is parsed, which works because the bundled names
			// end in a single digit 1-4.
			boolean isDefaultBg = CurrentUserInfo.getInstance().getUserInfo()
					.getUserPotoUrl().indexOf("recommend") != -1 ? true : false;
			if (isDefaultBg) {
				int id = Integer.parseInt(CurrentUserInfo.getInstance()
						.getUserInfo()
						.getUserPotoUrl()
						.substring(
								CurrentUserInfo.getInstance().getUserInfo()
										.getUserPotoUrl().length() - 1,
								CurrentUserInfo.getInstance().getUserInfo()
										.getUserPotoUrl().length()));
				switch (id) {
				case 1:
					userHoWorldBgId = 0;
					chooseId = 0;
					break;
				case 2:
					userHoWorldBgId = 1;
					chooseId = 1;
					break;
				case 3:
					userHoWorldBgId = 2;
					chooseId = 2;
					break;
				case 4:
					userHoWorldBgId = 3;
					chooseId = 3;
					break;
				default:
					break;
				}
			}
		}

		// The adapter keeps a reference to pictureIdList, so its order defines the grid positions
		// used by chooseId.
		mAdapter = new PictureAdapter(pictureIdList);
		pictureGridView.setAdapter(mAdapter);
	}

	public void setListener() {
		pictureGridView.setOnItemClickListener(this);
		choosePictureLayout.setOnClickListener(this);
		takePictureLayout.setOnClickListener(this);
		titleBar.setLeftViewListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back just closes the screen; nothing is saved.
				finish();
			}
		});

		titleBar.setRightViewListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settingDefaultBg();
			}
		});
	}

	/**
	 * The request codes set here (102 gallery, 101 camera) are the ones onActivityResult branches
	 * on.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_picture:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 102);

			break;
		case R.id.take_a_picture:
			doTakePhoto(101);
			break;
		}
	}

	/**
	 * Has three outcomes: post the change, warn that nothing is selected, or warn that the
	 * selection equals the current background.
	 */
	public void settingDefaultBg() {
		if (chooseId != -1 && chooseId != userHoWorldBgId ) {
			pd = new CustomProgressdialog(mContext, "设置背景图片中...", true, true,
					true);
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					HttpRequestManager.cancelRequest(nRequestId);
				}
			});
			// Maps grid position to the drawable name the server expects, matching the order in
			// initData.
			switch (chooseId) {
			case 0:
				imageName = "recommend_howorld_default_bg1";
				break;
			case 1:
				imageName = "recommend_howorld_default_bg2";
				break;
			case 2:
				imageName = "recommend_howorld_default_bg3";
				break;
			case 3:
				imageName = "recommend_howorld_default_bg4";
				break;
			default:
				break;
			}
			// Each callback runs its work through runOnUiThread before touching pd or the views.
			nRequestId = RequestBeanUser.doPostSettingHoWorldBg(imageName,
					true, new ResponseCallBack() {
						@Override
						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									// Updated before finish so the state matches what the server
									// now holds.
									userHoWorldBgId = chooseId;
									intent=new Intent();
									intent.setAction("com.ho.in.mi.refresh.bg");
									intent.putExtra("isDefaule", true);
									intent.putExtra("imageName", imageName);
									// Sets the name in memory only; unlike modifyCover, this path
									// does not save through UserInfoDao.
									CurrentUserInfo.userInfo.setUserPotoUrl(imageName);
									sendBroadcast(intent);
									finish();
								}
							});
						}

						@Override
						public void onFailed(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									UtilComm.showToast(mContext,
											"失败了，可以再试多一次喔", false);
								}
							});
						}

						@Override
						public void onCanceled(int nTaskId) {

						}
					});
		} else if (chooseId == -1) {
			UtilComm.showToast(mContext, "请先设置默认背景图片", false);
		} else if (chooseId == userHoWorldBgId) {
			UtilComm.showToast(mContext, "背景图片没有更改,无须保存", false);
		}
	}

	/**
	 * 拍照
	 */
	private void doTakePhoto(int result) {
		try {
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}

			File mCurrentPhotoFile = new File(PHOTO_DIR, PHOTO_NAME);

			Intent intent = getTakePickIntent(mCurrentPhotoFile);

			startActivityForResult(intent, result);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFound", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the full image to f rather than return it in the result
	 * intent.
	 */
	private static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * Uses three separate checks rather than else-if, and each request code matches only one.
	 * Gallery or camera starts a crop (1001), and the crop's result is uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null
				&& requestCode == 102) {// 如果是从相册选择的话
			Uri uri = data.getData();

			if (uri != null) {
				// 从uri查询数据
				String[] projection = { MediaStore.Images.Media.DATA };
				// Looks up the file path for the chosen content URI. A URI that has no DATA column
				// yields a column index of -1 and the invalid-path toast.
				Cursor cursor = managedQuery(uri, projection, null, null, null);

				if (cursor == null) {
					UtilComm.showToast(mContext, "无效图片路径", false);
					return;
				}

				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index < 0 || !cursor.moveToFirst()) {
					UtilComm.showToast(mContext, "无效图片路径", false);
					return;
				}
				// 图片的绝对路径
				ArtworkiconPath = cursor.getString(column_index);

				if (TextUtils.isEmpty(ArtworkiconPath)) {
					UtilComm.showToast(mContext, "找不到图片", false);
					return;
				}

				File picture = new File(ArtworkiconPath);

				UtilComm.startPhotoZoom((Activity) mContext,
						Uri.fromFile(picture),
						1001,
						200,  200
						 );

			}
		}

		// Does not check data, because the photo is written to the EXTRA_OUTPUT file; a cancelled
		// capture skips the crop.
		if (requestCode == 101
				&& resultCode != RESULT_CANCELED) {

			ArtworkiconPath = ConstantsApp.SDCARD_ROOT_PATH + "/homi/" + PHOTO_NAME;

			File picture = new File(ArtworkiconPath);

			UtilComm.startPhotoZoom((Activity) mContext,
					Uri.fromFile(picture),
					1001,
					200,   200);

		}

		if (data != null
				&& requestCode == 1001) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop returns the bitmap in the "data" extra. It is written under a generated
				// file name and then uploaded from that file path.
				Bitmap bitmap = extras.getParcelable("data");

				if (bitmap != null) {

					Bitmap drawingData = extras.getParcelable("data");

					String path = UtilRes.getRootPath() + "/homi/image/";

					String name = UtilRes.buildFileName();

					UtilImage.saveBitmapToSdcard(path, name, drawingData);
					
					modifyCover(path+name);
					
				}
			}
		}

	}

	/**
	 * Uploads the cropped file. On success, the returned cover path is parsed, saved to the user
	 * record, loaded through ImageLoader and mirrored locally before broadcasting. On failure,
	 * status 310000 shows the no-network dialog, and any other status offers a retry.
	 */
	private void modifyCover(final String iconPath) {
		pd = new CustomProgressdialog(mContext, "上传背景图中...", true, true, true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanUser.doPostAlbumCover(iconPath, true,
				new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();

								final String imageUrl = DataParseWorld
										.praseCoverPath(responseInfo
												.getResult());
								CurrentUserInfo.userInfo.setUserPotoUrl(imageUrl);
								UserInfoDao.getInstance().save(CurrentUserInfo.userInfo);
								ImageLoader.getInstance().loadImageSync(
										imageUrl);
								// Copies the uploaded file to /homi/image/ under the MD5 of the
								// new URL, so a local copy exists under a name derived from that
								// URL.
								UtilRes.fileCopy(iconPath, UtilRes
										.getFilePath("/homi/image/"
												+ UtilComm
														.getMD5Str(imageUrl)));
								intent=new Intent();
								intent.setAction("com.ho.in.mi.refresh.bg");
								// isDefaule false tells receivers that imageName carries a local
								// file path rather than a drawable name.
								intent.putExtra("isDefaule", false);
								intent.putExtra("imageName", iconPath);
								sendBroadcast(intent);
								finish();
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								// 310000: no network
								if (responseInfo.getStatus() == 310000) {
									UtilDialog
											.showNoNetWorkDialog(ChangeTimeLineCoverActivity.this);
								} else {
									final CustomDialog dialog = new CustomDialog(
											mContext);
									View view = View.inflate(mContext,
											R.layout.dialog_mood_user_layout,
											null);

									TextView tv = (TextView) view
											.findViewById(R.id.dialog_mood_user_layout_tv_description);
									tv.setText("上传失败，是否重试");
									Button b_cancel = (Button) view
											.findViewById(R.id.dialog_mood_user_layout_b_cancel);
									b_cancel.setVisibility(View.VISIBLE);
									b_cancel.setText("取消");
									b_cancel.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.cancel();
										}
									});

									Button b_space = (Button) view
											.findViewById(R.id.dialog_mood_user_layout_b_space);
									b_space.setText("重试");

									b_space.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.cancel();
											// A retry starts a fresh progress dialog and request
											// with the same file path.
											modifyCover(iconPath);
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
	 * Only moves the mark; nothing is sent until the title bar's confirm button is pressed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		chooseId = position;
		mAdapter.notifyDataSetChanged();
	}

	private class PictureAdapter extends BaseAdapter {

		private List<Integer> list;
		private int imageSize;

		public PictureAdapter(List<Integer> aList) {
			this.list = aList;
			// Splits the screen width minus 32dp into three square cells. For example, if dip2px
			// gives 96 px on a 1080 px screen, each cell is (1080-96)/3 = 328 px.
			imageSize = (getResources().getDisplayMetrics().widthPixels - UtilComm
					.dip2px(mContext, 16 * 2)) / 3;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns placeholders; onItemClick relies only on position.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.ho_world_bg_choose_item_layout, null);

				holder.coverImageView = (ImageView) convertView
						.findViewById(R.id.cover);
				holder.markIconImageView = (ImageView) convertView
						.findViewById(R.id.mark_icon);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						imageSize, imageSize);
				holder.coverImageView.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The mark is hidden first and then shown only for chooseId, because recycled views
			// keep their old visibility.
			holder.coverImageView.setImageResource(list.get(position));
			holder.markIconImageView.setVisibility(View.GONE);

			if (chooseId == position) {
				holder.markIconImageView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * Cached in the row's tag so recycled rows skip findViewById.
		 */
		class Holder {
			ImageView coverImageView;
			ImageView markIconImageView;
		}
	}
}
