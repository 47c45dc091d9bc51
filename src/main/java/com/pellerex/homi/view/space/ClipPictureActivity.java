/*
 * Lets the user pan and pinch-zoom a picture under a fixed crop frame, then captures the window
 * and cuts out the framed band as the result. onCreate reads the image path from the launching
 * intent, loads and width-limits the bitmap, and wires up the touch and button listeners. onTouch
 * rebuilds the image matrix on every event from a saved matrix plus the current gesture. On
 * confirm, getBitmap screenshots the decor view and crops a full-width band whose height uses the
 * same density table as ClipView, so the saved PNG matches the band left unshaded on screen.
 */
package com.pellerex.homi.view.space;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.view.world.HoWorldBgChooseActivity;

import java.io.ByteArrayOutputStream;

/**
 * 照片剪切页面
 */
public class ClipPictureActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
    
    /**
     * Set in onCreate before setContentView, because ClipView's constructors call getWindowManager
     * on it while the layout is inflated; cleared again in onDestroy.
     */
    public static Activity object;
    ImageView srcPic;
    Button sure,cancel;
    /**
     * matrix is what is displayed; savedMatrix snapshots it when a gesture starts, so each MOVE
     * event recomputes from that snapshot instead of compounding per-event deltas.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    String ImagePath;

    static final int NONE = 0;

    static final int DRAG = 1;

    static final int ZOOM = 2;
    int mode = NONE;
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing when the zoom started; a later spacing divided by it gives the scale, e.g.
     * 100 px growing to 150 px scales by 1.5 about mid.
     */
    float oldDist = 1f;

    private static final String TAG = "time";
    ClipView clipview;
    DisplayMetrics dm;
    int statusBarHeight=0;//状态栏的高度
    int titleBarHeight=0;//标题栏的高度
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        object = this;
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Must run before setContentView, since requestWindowFeature is only accepted before the
        // content is set.
        FullScreen();
        setContentView(R.layout.photowallbg);
        //获取消息参数
        receiveMessage();
        //初始化界面
        srcPic = (ImageView) findViewById(R.id.src_pic);
        //如果加载的是高清图片，进行处理
        Bitmap bitmap=UtilImage.createBitmapFormSdcardOrData(this, ImagePath);
        bitmap = UtilImage.lessenWidthBitmap(bitmap, dm.widthPixels);
        srcPic.setImageBitmap(bitmap);
        srcPic.setOnTouchListener(this);

        sure = (Button) findViewById(R.id.sure);
        sure.setOnClickListener(this);
        
        cancel = (Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points to this instance, so a newer instance
        // created before this one is destroyed keeps its reference.
        if (object == this) {
            object = null;
        }
        super.onDestroy();
    }

    private void receiveMessage() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle infod = intent.getExtras();
                // ImagePath stays null when the intent has no extras or no "imagePath" key.
                if (infod != null) {
                    //获取图片路径
                    ImagePath = infod.getString("imagePath");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:// 手指压下屏幕
            mode = DRAG;
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            Log.d(TAG, "mode=DRAG" );
            break;
        case MotionEvent.ACTION_UP:// 手指离开屏幕
        // Lifting any finger ends the gesture, so after a pinch the remaining finger does nothing
        // until a new ACTION_DOWN.
        case MotionEvent.ACTION_POINTER_UP:
            mode = NONE;
            Log.d(TAG, "mode=NONE" );
            break;
        case MotionEvent.ACTION_MOVE:// 手指在屏幕移动，该状态会在一直不松开的情况下被触发多次
            if (mode == DRAG) {
                // Restarts from the snapshot and applies the total offset from the start point,
                // e.g. a finger moved from (100,200) to (130,180) translates by (30,-20).
                matrix.set(savedMatrix);
                matrix.postTranslate(event.getX() - start.x, event.getY()
                        - start.y);// 平移
            } else if (mode == ZOOM) {
                float newDist = spacing(event);
                Log.d(TAG, "newDist=" + newDist);
                // Spacings of 10 px or less are ignored, which keeps the scale ratio away from
                // tiny divisors.
                if (newDist > 10f) {
                    matrix.set(savedMatrix);
                    float scale = newDist / oldDist;
                    matrix.postScale(scale, scale, mid.x, mid.y);// 缩放
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            Log.d(TAG, "oldDist=" + oldDist);
            if (oldDist > 10f) {
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;
                Log.d(TAG, "mode=ZOOM" );
            }
            break;
        }

        // Applied after every event; returning true consumes the touch so that the view keeps
        // receiving MOVE and UP events.
        view.setImageMatrix(matrix);
        return true;
    }

    /**
     * 多点触控，计算两点的距离
     * @param event
     * @return
     */
    @SuppressWarnings("deprecation")
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     *计算缩放点
     * @param point
     * @param event
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 点击完成响应事件
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        //确定
        case R.id.sure:{
            Bitmap fianBitmap=getBitmap();
            
            if(fianBitmap!=null){
                // 将Bitmap转成字节数组
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                fianBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bitmapByte = baos.toByteArray();
                
               //保存图片
                String path = UtilRes.getRootPath() + "/homi/image/";
                String name = "tempPhoto.png";
                String iconPath=path+name;
                // The same bitmap is written to a fixed file and also returned inline as PNG
                // bytes; the path extra points at that file.
                UtilImage.saveBitmapToSdcard(path, name, fianBitmap);
                
                //返回裁剪结果
                Intent intent=new Intent();
                intent.putExtra("bitmap",bitmapByte);
                intent.putExtra("path", iconPath);
                intent.setClass(ClipPictureActivity.this, HoWorldBgChooseActivity.class); 
                setResult(1001, intent);
                
                //回收
                if (!fianBitmap.isRecycled()) {
                    fianBitmap.recycle();
                }
            }
            finish();
            break;
            }
        //取消
        case R.id.cancel:
            finish();
            break;
        }
    }

    private Bitmap getBitmap(){
        //初始化状态栏和标题栏的高度
        getBarHeight();
      //截图
        Bitmap screeBitmap = takeScreenShot();
        //屏幕的宽度
        int widthPixels = dm.widthPixels;
        //裁剪视图的高度
        clipview = (ClipView) findViewById(R.id.clipview);
        int clipHeight=clipview.getHeight();
        
        //背景图片，其高度决定裁剪区域的高度
        Bitmap bitmap;
        bitmap = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
        float ratio = 1;
        // Same density-to-ratio table as ClipView.onDraw, and both must change together or the
        // crop will not match the unshaded band: density 1.0 gives 0.75, 3.0 gives 2.0, and every
        // other density keeps 1.
        if (dm.density == 1.0) {
            ratio = 0.75f;
        } else if (dm.density == 2.0) {
        } else if (dm.density == 1.5) {
          
        } else if (dm.density == 3.0) {
            ratio = 2.0f;
        }
        int bitmapHeight=(int) (bitmap.getHeight() * ratio);
        bitmap.recycle();
        // Crops the full width starting halfway down the leftover height, e.g. clipHeight 800 and
        // a 300 px band start at y=250; the offset is measured in ClipView's height but applied to
        // the whole-window screenshot.
        Bitmap finalBitmap= Bitmap.createBitmap(screeBitmap,0,(clipHeight-bitmapHeight)/2, widthPixels, bitmapHeight);
        return finalBitmap;
    }
    
    // 获取statusBarHeight状态栏的高度
    private void getBarHeight(){
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);//获取状态栏高度
        statusBarHeight = frame.top;
        int contenttop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        titleBarHeight = contenttop - statusBarHeight;//获取标题栏高度
    }
    
    // 获取Activity的截屏
    private Bitmap takeScreenShot() {
        View view = this.getWindow().getDecorView();
        // The returned bitmap is the decor view's drawing cache, so it includes the ClipView
        // shading drawn over the picture.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }
    
    /**
     *  截图的话，此处全屏跟没全屏相差状态栏的高度
     */
    private void FullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
