/*
 * Shows a swipeable full-screen photo viewer over a list passed in the launching intent. That list
 * holds chat images when showType is "2" and picture records otherwise. The adapter builds one
 * page per item and fills it from a local file, the on-disk cache or an async download with a
 * percent readout. One touch listener on the pager routes each event to the tap/pan detector, the
 * pinch detector or the pager itself, steered by the shared mOnScale and mOnPagerScoll flags. For
 * picture records the top button either deletes the photo through a server request, with Handler
 * messages 5 then 0 rebuilding the pager, or reports it. A registered broadcast receiver keeps
 * comment and like counts in the list current.
 */
package com.pellerex.homi.view.pic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.AsyncImageLoader;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.space.PictureInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.adapter.ChatImageInfo;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhototShowActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Lower bound for decodeFile's power-of-two downsampling: each side is halved only while both
	 * halves stay at or above this many pixels.
	 */
	private static final int REQUIRED_BITMAP_SIZE = 400;
	/**
	 * Gap drawn between pager pages, in dp; init converts it to pixels.
	 */
	private static final int PAGER_MARGIN_DP = 100;
	private ViewPager mViewPager;
	/**
	 * True between onStop and onStart; dispatchTouchEvent and the gesture callbacks ignore input
	 * while it is set.
	 */
	private boolean mPaused;
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	private ImageButton bt_return;

	private TextView mIndexTextView;
	private RelativeLayout mTopLayout;
	private Button mDeleteBtn;
	private ImagePagerAdapter mPagerAdapter;
	List<PictureInfo> list;
	private int listSize;
	/**
	 * Set when a pinch starts and cleared 300 ms after it ends; while set, the touch listener
	 * skips the tap/pan detector and paging.
	 */
	private boolean mOnScale = false;
	/**
	 * Set while the pager is dragging or scrolling; while set, the touch listener feeds neither
	 * detector, so a swipe does not also pan or zoom the image.
	 */
	private boolean mOnPagerScoll = false;
	private PicFootView picFootView;
	private String photoGetType;
	/**
	 * Placeholder shown on a page until its downloaded image arrives when no cached thumbnail
	 * exists.
	 */
	private Bitmap bg;
	// 记录详情页面类别
	private String showType;
	private Intent intent;
	private UserInfo userInfo;
	private CustomProgressdialog pd;
	private Context context;
	// 聊天信息
	private List<ChatImageInfo> mImageList;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; updates comment and like counts in
	 * list.
	 */
	private RefreshData mRefreshData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoshow_layout);
		mRefreshData = new RefreshData();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ho.in.mi.refresh.data");
		intentFilter.addAction("com.ho.in.mi.photo.refresh.supportdata");
		// Both actions are accepted only from senders holding the app's broadcast permission.
		registerReceiver(mRefreshData, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
		// Extras must be read before init, which branches on showType and userInfo.
		receiveMessage();
		init();
	}

	/**
	 * 接收传递过来的参数
	 */
	private void receiveMessage() {
		// Any failure while reading extras is printed and swallowed, so the fields it would set
		// keep their previous values (null on first creation).
		try {
			intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				photoGetType=intent.getStringExtra("photoGetType");
				// 获取详情页面上传递的类别
				showType = intent.getStringExtra("showType");
				if (bundle != null){
					userInfo = (UserInfo) bundle.getSerializable("userInfo");
					bundle.getBoolean("flag", true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 异步加载图片 */
	private AsyncImageLoader imageLoader;
	public void init() {
		context = this;
		// Loaded once and shared by every page that has neither a cached full image nor a cached
		// thumbnail.
		bg=UtilImage.decodeRawBitmap(this, R.drawable.photo_loading_default_bg);
		imageLoader = new AsyncImageLoader(PhototShowActivity.this);
		mIndexTextView = (TextView) findViewById(R.id.tv_photo_index);
		mTopLayout = (RelativeLayout) findViewById(R.id.rl_top);
		//返回按钮
		bt_return = (ImageButton)findViewById(R.id.bt_top_return);
		bt_return.setOnClickListener(this);
		picFootView = (PicFootView)findViewById(R.id.picfootview);
		// 删除举报
		mDeleteBtn  = (Button) findViewById(R.id.bt_top_delete);
		// Starts hidden and is shown below only for the non-chat layout.
		mDeleteBtn.setVisibility(View.GONE);
		mDeleteBtn.setOnClickListener(this);
	
		// Chat mode keeps only the image pager; the footer and the "n/total" label are hidden and
		// the list field is not filled.
		if (showType != null && showType.equals("2")) {
			mImageList = (List<ChatImageInfo>) intent.getSerializableExtra("list");
			picFootView.setVisibility(View.GONE);
			mIndexTextView.setVisibility(View.GONE);
		}else{
			mDeleteBtn.setVisibility(View.VISIBLE);
			// The button deletes when the shown user's id equals the logged-in user's id and
			// reports otherwise; onClick applies the same test.
			if(userInfo.getUserId()==CurrentUserInfo.getInstance().getUserInfo().getUserId()){
				mDeleteBtn.setText("删除");
			}else{
				mDeleteBtn.setText("举报");
			}
			mTopLayout.setVisibility(View.VISIBLE);
			
			// 图片列表和索引
			list = (List<PictureInfo>) intent.getSerializableExtra("list");
			// The starting page falls back to 0 when no "index" extra is sent; the label is
			// one-based, e.g. index 2 of 5 shows "3/5".
			index = intent.getIntExtra("index", 0);
			listSize = list.size();
			mIndexTextView.setText((index + 1) + "/" + listSize);
			//设置页脚
			picFootView.getPhotosBean(list.get(index));
			picFootView.setUserInfo(userInfo);
			picFootView.setButtonState();
		}
	
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		
		float density = getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounding by adding 0.5 before truncating: on a density of 2.0,
		// 100 dp gives 200.5 and then 200 px.
		int pageMarginPx = (int) (PAGER_MARGIN_DP * density + 0.5f);
		mViewPager.setPageMargin(pageMarginPx);
		mViewPager.setPageMarginDrawable(new ColorDrawable(0xff000000));

		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);

		setupOnTouchListeners(mViewPager);
		// Jumps straight to the starting page without animating.
		mViewPager.setCurrentItem(index, false);
	}
	
	/**
	 * Current page position, kept in step by the page listener and read by the delete flow and
	 * footer updates.
	 */
	private int index = 0;

	/**
	 * Builds one RelativeLayout per page holding an ImageViewTouch, plus progress widgets when a
	 * download is needed. Each page's image view is recorded in views by position so the gesture
	 * code can find it.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Only pages the pager currently keeps are present; instantiateItem adds an entry and
		 * destroyItem removes it, so a lookup for another position returns null.
		 */
		public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();

		@Override
		public int getCount() {
			// The count comes from mImageList in chat mode and from list otherwise, matching the
			// branch init took.
			if (showType.equals("2")) {
				// 聊天页面
				return mImageList.size();
			} else {
				//其他页面
				return list.size();
			}
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			final RelativeLayout view = new RelativeLayout(PhototShowActivity.this);
			final ImageViewTouch imageView = new ImageViewTouch(PhototShowActivity.this);
			final ProgressBar progressBar=new ProgressBar(PhototShowActivity.this, null, android.R.attr.progressBarStyleHorizontal);
			final TextView textView=new TextView(PhototShowActivity.this);
			textView.setText("0%");
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(20);
			// 为使textview和ProgressBar完全契合当前放在RelativeLayout
			Drawable drawable = getResources().getDrawable(R.drawable.style_loading_photo_progress_bar);
			progressBar.setProgressDrawable(drawable);
			// Ids start at 1 (position 0 gets id 1), which keeps them positive; the loader
			// callbacks compare against this id to tell which page a progress report belongs to.
			progressBar.setId(position + 1);
			// The progress bar is a fixed 250 by 30 pixels, centred in the page; the percent label
			// is placed just above it.
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(250, 30);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			view.addView(imageView, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			
			if (showType.equals("2")) {
				// 聊天页面
				if(photoGetType.equals("1")){
					Bitmap b = decodeFile(new File(mImageList.get(position)
							.getLargeImage()));
					imageView.setImageBitmapResetBase(b, true);
				}else{
					// 先从SD卡中读取原图
					String fileName = UtilComm.getMD5Str(mImageList.get(position)
							.getLargeImage());
					Bitmap oldBitmap = UtilImage.createBitmapFormSdcard(
							PhototShowActivity.this, UtilRes.getFilePath("/homi/image/"
									+ fileName), 480);
					if (oldBitmap != null) {
						imageView.setImageBitmap(oldBitmap);
					} else {
						view.addView(progressBar, layoutParams);
						progressBar.setProgress(0);
						RelativeLayout.LayoutParams textLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						textLayoutParams.addRule(RelativeLayout.ABOVE,progressBar.getId());
						view.addView(textView,textLayoutParams);
						// 先从SD卡中读取缩略图
						String smallFileName = UtilComm.getMD5Str(mImageList.get(position)
								.getSmallImage());
						Bitmap smallBitmap = UtilImage.createBitmapFormSdcard(
								PhototShowActivity.this, UtilRes.getFilePath("/homi/image/"
										+ smallFileName), 480);
						if (smallBitmap != null) {
							imageView.setImageBitmap(smallBitmap);
						} else {
							imageView.setImageBitmap(bg);
						}
						// Starts a download of the full image keyed by this page's progress bar
						// id; the callbacks below update this page's own views.
						imageLoader.loadDrawable(progressBar.getId(),mImageList.get(position).getLargeImage(),new AsyncImageLoader.ImageCallback() {
							int count=0;
							//当前百分比
							float percentNumber=0;
							//上次显示的百分比
							float percentNumberTemp=0;
	
							@Override
							public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
								// On success, swaps in the full image and hides the progress
								// widgets; with no bitmap, the widgets are hidden anyway and the
								// thumbnail or placeholder stays.
								if(imageDrawable!=null&&progressBar.getId()==position+1){
									imageView.setImageBitmap(imageDrawable);
									progressBar.setVisibility(View.GONE);
									textView.setText("100%");
									textView.setVisibility(View.GONE);
									count=0;
								}else{
				          			progressBar.setVisibility(View.GONE);
				          			textView.setVisibility(View.GONE);
				          		}
							}
	
							@Override
							public void imageLoading(int position, int value, int size,String imageUrl) {
				          			// Reports for other pages carry a different id and are ignored
				          			// here.
				          			if(progressBar.getId()==position){
				          			// Computed from the bytes counted before this chunk is added,
				          			// so the label trails the bar by one chunk: with size 1000 and
				          			// chunks of 300, the second call shows "30%".
				          			percentNumber=(float)count/size*100;
				          			// Rewrites the label only after a rise of more than one
				          			// percentage point since the last shown value.
				          			if(percentNumber-percentNumberTemp>1){
				          				percentNumberTemp=percentNumber;
				          				textView.setText((int)percentNumber+"%");
				          			}
				          			count+=value;
				          			progressBar.setMax(size);
				          			progressBar.setProgress(count);
				          		}
							}
						});
							
					}
				}

			} else {
				if(photoGetType.equals("1")){
					//本地图片直接解码展示
					Bitmap b = decodeFile(new File(list.get(position)
							.getLargeImageUrl()));
					imageView.setImageBitmapResetBase(b, false);
				}else{
					// A block value of 0 allows the picture to load; any other value shows the
					// shield image and skips all loading.
					if(list.get(position).getBlock()==0){
		  				// 先从SD卡中读取原图
						String fileName=UtilComm.getMD5Str(list.get(position).getLargeImageUrl());
						// Checks for a cached full-size image first; the thumbnail, placeholder
						// and download path runs only when it is missing.
						Bitmap oldBitmap = UtilImage.createBitmapFormSdcard(PhototShowActivity.this, UtilRes.getFilePath("/homi/image/"+fileName), 480);
						if (oldBitmap != null) {
							imageView.setImageBitmap(oldBitmap);
						} else {
							// 没有获取到原图
							view.addView(progressBar, layoutParams);
							progressBar.setProgress(0);
							RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
							textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							textLayoutParams.addRule(RelativeLayout.ABOVE,
									progressBar.getId());
							view.addView(textView, textLayoutParams);
							
							// 先从SD卡中读取缩略图
							String sfileName = UtilComm.getMD5Str(list.get(position)
									.getSmallImageUrl());
							Bitmap soldBitmap = UtilImage
									.createBitmapFormSdcard(PhototShowActivity.this,
											UtilRes.getFilePath("/homi/image/"
													+ sfileName), 480);
							if (soldBitmap != null) {
								imageView.setImageBitmap(soldBitmap);
							} else {
								imageView.setImageBitmap(bg);
							}
							
							// Same download flow as the chat branch, keyed by this page's progress
							// bar id.
							imageLoader.loadDrawable(progressBar.getId(),list.get(position)
											.getLargeImageUrl(),new AsyncImageLoader.ImageCallback() {
										int count = 0;
										// 当前百分比
										float percentNumber = 0;
										// 上次显示的百分比
										float percentNumberTemp = 0;
										@Override
										public void imageLoaded(
												Bitmap imageDrawable,
												String imageUrl) {
											if (imageDrawable != null
													&& progressBar.getId() == position + 1) {
												imageView
														.setImageBitmap(imageDrawable);
												progressBar
														.setVisibility(View.GONE);
												textView.setText("100%");
												textView.setVisibility(View.GONE);
												count = 0;
											} else {
												progressBar
														.setVisibility(View.GONE);
												textView.setVisibility(View.GONE);
											}
										}
										@Override
										public void imageLoading(int position,
												int value, int size,
												String imageUrl) {
											// Filters progress reports to this page by comparing
											// the reported id with the bar's id.
											if (progressBar.getId() == position) {
												// Percent uses the running total before this chunk,
												// so the displayed value lags the bar by one report.
												percentNumber = (float) count
														/ size * 100;
												if (percentNumber
														- percentNumberTemp > 1) {
													percentNumberTemp = percentNumber;
													textView.setText((int)percentNumber+"%");
												}
												count += value;
												progressBar.setMax(size);
												progressBar.setProgress(count);
											}

										}
									});
						}
					}else{
						Bitmap b_shield = UtilImage.decodeRawBitmap(PhototShowActivity.this, R.drawable.shield);
						imageView.setImageBitmap(b_shield);
					}
				}
			}
			((ViewPager)container).addView(view);
			// Registered so getCurrentImageView and onPageSelected can reach this page's image
			// view.
			views.put(position, imageView);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			RelativeLayout imageView = (RelativeLayout) object;
			((ViewPager)container).removeView(imageView);
			// Dropping the entry keeps views limited to pages that are still attached.
			views.remove(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object, so this is an identity comparison.
			return view == (RelativeLayout) object;
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState does nothing.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

	/**
	 * Decodes an image file at a reduced power-of-two sample size to limit memory use, returning
	 * null if any step throws or runs out of memory.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
            // Decode image size only
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the width and height; no pixels are allocated.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }

            // Find the correct scale value. It should be the power of 2.
           int width_tmp = o.outWidth, height_tmp = o.outHeight;
           int scale = 1;
            // Halves both sides while both halves stay at least REQUIRED_BITMAP_SIZE: 1600x1200
            // steps once to 800x600 (scale 2), then stops because 600/2 is 300; a 700-pixel-wide
            // image keeps scale 1.
            while (true) {
                if (width_tmp / 2 < REQUIRED_BITMAP_SIZE || height_tmp / 2 < REQUIRED_BITMAP_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A second stream is opened because the first was consumed and closed by the bounds
            // pass.
            FileInputStream in2 = new FileInputStream(f);
            try {
                b = BitmapFactory.decodeStream(in2, null, o2);
            } finally {
                in2.close();
            }
        } catch (OutOfMemoryError e) {
        	
        } catch (Exception e) {
        }
		return b;
	}

	@Override
	public void onStart() {
		super.onStart();
		mPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	private void setupOnTouchListeners(View rootView) {
		// The pinch detector is created only on API level 5 and above; later uses apply the same
		// version check, so older devices never touch the null field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Routes every touch on the pager; nothing happens until the current page has a
				// bitmap.
				ImageViewTouch imageView = getCurrentImageView();
				if(imageView.mBitmapDisplayed.getBitmap()!=null){
					// The tap/pan detector is fed only when neither a pinch nor a page swipe is
					// under way.
					if (!mOnScale && !mOnPagerScoll) {
						mGestureDetector.onTouchEvent(event);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
						if(!mOnPagerScoll){
							mScaleGestureDetector.onTouchEvent(event);
						}
					}
					// Paging is considered only outside a pinch, and then only when the image does
					// not overflow both side edges.
					if (!mOnScale) {
						if (imageView != null) {
							Matrix m = imageView.getImageViewMatrix();
							RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(), imageView.mBitmapDisplayed.getBitmap().getHeight());
							m.mapRect(rect);
							// The image's on-screen bounds come from mapping its bitmap rectangle
							// through the view matrix. The pager gets the event unless the image
							// extends past both the right and the left edge by more than 0.1 px,
							// so a zoomed image is panned rather than paged.
							if (!(rect.right > imageView.getWidth() + 0.1) || !(rect.left < -0.1)) {
								try {
									// Index errors thrown by the pager are caught and dropped, so
									// the gesture simply does not page.
									mViewPager.onTouchEvent(event);
								} catch (ArrayIndexOutOfBoundsException e) {
								}
							} 
		
						}
					}
				}
				// The event is always consumed, so the pager never handles touches on its own.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}

	/**
	 * True while the top bar, return button and footer are hidden; single taps toggle it.
	 */
	private boolean mShowFootView=false;
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!mOnScale) {
				if (mPaused) {
					return false;
				}
				ImageViewTouch imageView = getCurrentImageView();
				// Moves the image against the finger's travel, then re-centres it so that it stays
				// within the view's bounds.
				imageView.panBy(-distanceX, -distanceY);
				imageView.center(true, true);
			}
			return true;
		}
		
		@Override
		public boolean onUp(MotionEvent e){
			return super.onUp(e);
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e){
			// Outside chat mode the footer is toggled along with the top bar; in chat mode the
			// footer is already hidden and left alone.
			if (!showType.equals("2")) {
				if(!mShowFootView){
					mTopLayout.setVisibility(View.GONE);
					bt_return.setVisibility(View.GONE);
					picFootView.setVisibility(View.GONE);
					mShowFootView=true;
				}else{
					mTopLayout.setVisibility(View.VISIBLE);
					bt_return.setVisibility(View.VISIBLE);
					picFootView.setVisibility(View.VISIBLE);
					mShowFootView=false;
				}
			}else{
				if(!mShowFootView){
					mTopLayout.setVisibility(View.GONE);
					bt_return.setVisibility(View.GONE);
					mShowFootView=true;
				}else{
					mTopLayout.setVisibility(View.VISIBLE);
					bt_return.setVisibility(View.VISIBLE);
					mShowFootView=false;
				}
			}
			
				
			
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused) {
				return false;
			}
			ImageViewTouch imageView = getCurrentImageView();
			// A base zoom below 1 means the image was shrunk to fit. Such an image toggles between
			// 1x and 3x at the tap point, using 2x as the threshold.
			if (imageView.mBaseZoom < 1f) {
				if (imageView.getScale() > 2F) {
					imageView.zoomTo(1f);
				} else {
					imageView.zoomToPoint(3f, e.getX(), e.getY());
				}
			} else {
				// Otherwise it toggles between min and max zoom around their midpoint: with min 1
				// and max 4, a scale above 2.5 goes back to 1 and anything else zooms to 4 at the
				// tap.
				if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
					imageView.zoomTo(imageView.mMinZoom);
				} else {
					imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
				}
			}
			return true;
		}
	}

	private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * Last scale and focus point computed in onScale, used by onScaleEnd to settle the zoom.
		 */
		float currentScale;
		float currentMiddleX, currentMiddleY;

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch imageView = getCurrentImageView();
			// A pinch past max zoom animates back by the ratio currentScale/max toward 1 and then
			// fixes the scale at max. A pinch below min zoom animates up to min; any scale in
			// range is applied as is.
			if (currentScale > imageView.mMaxZoom) {
				imageView.zoomToNoCenterWithAni(currentScale / imageView.mMaxZoom,
						1f, currentMiddleX, currentMiddleY);
				currentScale = imageView.mMaxZoom;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
			} else if (currentScale < imageView.mMinZoom) {
				imageView.zoomToNoCenterWithAni(currentScale,
						imageView.mMinZoom, currentMiddleX, currentMiddleY);
				currentScale = imageView.mMinZoom;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
			} else {
				imageView.zoomToNoCenter(currentScale, currentMiddleX,
						currentMiddleY);
			}
			imageView.center(true, true);
			// The pinch flag is cleared only after 300 ms, so trailing events from a lifted finger
			// are not taken as a pan or page swipe.
			imageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mOnScale = false;
				}
			}, 300);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			ImageViewTouch imageView = getCurrentImageView();
			// The target scale is the view's current scale times the detector's factor, so each
			// call applies its change on top of the existing zoom.
			currentScale = imageView.getScale() * detector.getScaleFactor();
			currentMiddleX = mx;
			currentMiddleY = my;
			if(detector.isInProgress()){
				imageView.zoomToNoCenter(currentScale, mx, my);
			}
			return true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent m) {
		// Touches are swallowed while the activity is stopped.
		if (mPaused) {
			return true;
		}
		return super.dispatchTouchEvent(m);
	}

	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Updates the one-based label and index continuously during a scroll, and marks paging
			// as under way.
			mIndexTextView.setText((position + 1) + "/" + listSize);
			index=position;
			mOnPagerScoll=true;
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			// State 1 marks paging as active, and state 2 also refreshes the footer for the
			// current index. Any other state clears the flag so the image gestures resume.
			if(state==1){
				mOnPagerScoll=true;
			}else if(state==2){
				UtilComm.log("更新照片底部的 picFootView");
				picFootView.getPhotosBean(list.get(index));
				mOnPagerScoll=false;
			}else{
				mOnPagerScoll=false;
			}
		}

		@Override
		public void onPageSelected(int position,int prePosition) {
			picFootView.getPhotosBean(list.get(position));
			// The previous page's bitmap is reapplied with setImageBitmapResetBase, so the view is
			// reset before the user swipes back to it.
			ImageViewTouch imageView =mPagerAdapter.views.get(prePosition);
			if(imageView!=null){
				imageView.setImageBitmapResetBase(imageView.mBitmapDisplayed.getBitmap(), true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRefreshData);
		// Only the page on screen gets its bitmap recycled and its view cleared.
		ImageViewTouch imageView = getCurrentImageView();
		imageView.mBitmapDisplayed.recycle();
		imageView.clear();
		super.onDestroy();
	}
	/**
	 * Looks up the image view for the pager's current position, or returns null when that page is
	 * not in views.
	 */
	private ImageViewTouch getCurrentImageView() {
		return mPagerAdapter.views.get(mViewPager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_top_return) {
			finish();
		}else{
			// Delete for the owner, report otherwise, using the same id test as init.
			if(userInfo.getUserId()==CurrentUserInfo.getInstance().getUserInfo().getUserId()){
				// 删除照片
				final CustomDialog dialog = new CustomDialog(context);
				View view = View.inflate(context, R.layout.dialog_mood_user_layout, null);
				((TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description)).setText("确认删除该相片吗?");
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
				b_space.setText("确定");
				b_space.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// The progress dialog is created before the request, so its dismiss
						// listener can cancel the request by nRequestId.
						showDialog();
						// The callbacks do no UI work directly; they post message 5 with the
						// picture id on success and message 6 on failure to the Handler.
						nRequestId = RequestBeanUser.doPostDeletePhoto(list.get(index).getPictureId(), true, new ResponseCallBack() {
							@Override
							public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
								Message message = new Message();
								message.what = 5;
								message.obj = list.get(index).getPictureId();
								handler.sendMessage(message);
							}
							@Override
							public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
								handler.sendEmptyMessage(6);
							}
							@Override
							public void onCanceled(int nTaskId) {
							}
						});
						}
					
				});
				dialog.setView(view);
				dialog.show();
			} else {
				//好友界面,举报
				if(list.get(index).getBlock()==0){
					// Looks for a stored record of an earlier report of this picture by the
					// current user; if one is found, a toast is shown instead of the report
					// dialog.
					boolean b=CommonInfoDao.getInstance().find(list.get(index).getPictureId()+"", "yes", "5", CurrentUserInfo.getInstance().getUserInfo().getUserId());
					if (b) {
						UtilComm.showToast(context, "您已举报过了，管理员会即时认真审查的，请放心等待", false);
					} else {
						UtilDialog.showReportDialog(context, userInfo.getUserId(), 5, list.get(index).getPictureId());
					}
				}else{
					UtilComm.showToast(context, "该图片涉嫌违规，已被屏蔽", false);
				}
			}
		}
	}
	
	/**
	 * Handles the delete flow. Message 5 confirms the delete and then posts 0, and message 0
	 * removes the item from the list and rebuilds the pager.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//删除
				int index=(Integer) msg.obj;
				// Deleting the only photo closes the viewer instead of leaving an empty pager.
				if(listSize==1){
					finish();
				}else{
					list.remove(index);
					listSize =list.size();
					// A fresh adapter is set so every page is rebuilt from the shortened list.
					mPagerAdapter = new ImagePagerAdapter();
					mViewPager.setAdapter(mPagerAdapter);
					// The view moves to the previous photo, or stays at 0 when the first was
					// deleted. Deleting index 3 of 5 shows "3/4" at index 2, while deleting index
					// 0 shows "1/4".
					if(index==0){
						mIndexTextView.setText("1/"+listSize);
						picFootView.getPhotosBean(list.get(0));
						mViewPager.setCurrentItem(0, false);
					}else{
						mIndexTextView.setText(index+"/"+listSize);
						picFootView.getPhotosBean(list.get(index-1));
						mViewPager.setCurrentItem(index-1, false);
					}
				}
				break;
			case 5:
				// Dismissing here also fires the dismiss listener from showDialog, which calls
				// cancelRequest with nRequestId.
				pd.dismiss();
				UtilComm.showToast(context, "删除相片成功", false);
				Intent intent = new Intent();
				long pictureId = (Long) msg.obj;
				intent.putExtra("PictureId", pictureId);
				intent.setAction("com.ho.in.mi.refresh.photo");
				// Broadcasts the removed picture id so other screens listening for this action can
				// update.
				context.sendBroadcast(intent);
				Message message=new Message();
				// The activity's index field is meant, not a local; case 0 removes this position
				// from list.
				message.obj=PhototShowActivity.this.index;
				message.what=0;
				handler.sendMessage(message);
				break;
			case 6:
				pd.dismiss();
				UtilComm.showToast(context, "删除相片失败", false);
				break;
			}
		}
	};
	
	/**
	 * Holds the id of the delete request for cancellation; -1 until a request has been sent.
	 */
	private int nRequestId = -1;
	/**
	 * 创建提交中提示框，关闭时取消请求
	 */
	public void showDialog() {
		pd = new CustomProgressdialog(context, "提交中,请稍等",
				true, true, true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 取消请求
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
	}
	
	/**
	 * Applies count changes for pictures to list; both branches act only for type 3 and only when
	 * list is set, which it is not in chat mode.
	 */
	public class RefreshData extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.ho.in.mi.refresh.data")){
				if(list!=null){
					int type=intent.getExtras().getInt("type");
					long eventId=intent.getExtras().getLong("eventId");
					if(type==3){
						int count=list.size();
						for(int i=0;i<count;i++){
							// Every entry whose picture id equals eventId gets its comment count
							// raised by one.
							if(list.get(i).getPictureId()==eventId){
								PictureInfo mUserPhotoInfo=list.get(i);
								//更新评论数据
								mUserPhotoInfo.setNumOfComments(mUserPhotoInfo.getNumOfComments()+1);
								list.set(i, mUserPhotoInfo);
							}
						}
						// Only the comment branch notifies the adapter; the like branch updates
						// the list without notifying it.
						mPagerAdapter.notifyDataSetChanged();
		            }
				}
			}else if (intent.getAction().equals("com.ho.in.mi.photo.refresh.supportdata")) {
				if(intent.getExtras().getInt("type")==3){
					if(list!=null){
						int count=list.size();
						long eventId=intent.getExtras().getLong("eventId");
						// When isRequest is true the like count drops by one but never below 0;
						// when it is false the count rises by one.
						boolean isCancel=intent.getExtras().getBoolean("isRequest");
						//更新赞
						for(int i=0;i<count;i++){
							if(list.get(i).getPictureId()==eventId){
								PictureInfo mUserPhotoInfo=list.get(i);
								if (!isCancel) {
									mUserPhotoInfo.setNumOfLike(mUserPhotoInfo.getNumOfLike() + 1);
								} else {
									mUserPhotoInfo.setNumOfLike(mUserPhotoInfo.getNumOfLike() == 0? 0	: mUserPhotoInfo.getNumOfLike() - 1);
								}
								list.set(i, mUserPhotoInfo);
							}
						}
					}
	            }
	        }
		}
	}
}
