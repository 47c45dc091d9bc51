/*
 * Shades the area above and below a vertically centred band, leaving the band unpainted as the
 * crop window. The band's height is a background drawable's height scaled by screen density. The
 * constructors read display metrics through ClipPictureActivity.object, so this view can only be
 * inflated while that activity has set it.
 */
package com.pellerex.homi.view.space;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.pellerex.homi.R;
import com.pellerex.homi.common.util.UtilImage;

/**
 * 照片裁剪状态下的效果
 */
public class ClipView extends View {
    DisplayMetrics dm = new DisplayMetrics();

    public ClipView(Context context) {
        super(context);
        ClipPictureActivity.object.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ClipPictureActivity.object.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ClipPictureActivity.object.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 宽度和高度
        int width = this.getWidth();
        int height = this.getHeight();
        //初始化画笔
        Paint paint = new Paint();
        paint.setColor(0xaa12255d);

        // 背景图片，其高度决定中间透明区域的高度
        Bitmap bitmap = UtilImage.decodeRawBitmap(getContext(),
                R.drawable.recommend_howorld_default_bg1);
        // 缩放比例
        float ratio = 1;
        // Must match the table in ClipPictureActivity.getBitmap so that the crop lands on this
        // band.
        if (dm.density == 1.0) {
            ratio = 0.75f;
        } else if (dm.density == 2.0) {
        } else if (dm.density == 1.5) {

        } else if (dm.density == 3.0) {
            ratio = 2.0f;
        }

        // 绘制上下两个矩形
        int bitmapHeight = (int) (bitmap.getHeight() * ratio);
        // Example: a view 800 px high with a 300 px band gives shaded rectangles from 0 to 250 and
        // from 550 to 800; integer division drops an odd leftover pixel.
        canvas.drawRect(0, 0, width, (height - bitmapHeight) / 2, paint);
        canvas.drawRect(0, (height - bitmapHeight) / 2 + bitmapHeight, width, height, paint);
    }

}
