/*
 * The per-child effects are applied in getChildStaticTransformation. The Gallery calls it for each
 * child while drawing, because both constructors enable static transformations. The setters only
 * store values, which take effect on the next draw.
 */
package com.pellerex.homi.view.mainpage;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：Gallery 中离中心越远的项越小、越斜、越灰。
 * An item's effect grows with its distance from the centre, reaching full at the action distance
 * (at most half the width): scaled to the unselected scale, turned by the max rotation and faded
 * to the unselected saturation. The unselected alpha is the Gallery's own.
 */
public class FancyCoverFlow extends Gallery {

    /** Which edge of an item stays in place when it is scaled down. */
    public enum ScaleDownGravity {
        Center, Bottom
    }

    private float mUnselectedSaturation = 1f;
    private float mUnselectedScale = 1f;
    private int mMaxRotation;
    private int mActionDistance = Integer.MAX_VALUE;
    private ScaleDownGravity mScaleDownGravity = ScaleDownGravity.Center;
    private Camera mCamera = new Camera();

    public FancyCoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public void setUnselectedSaturation(float saturation) {
        mUnselectedSaturation = saturation;
    }

    public void setUnselectedScale(float scale) {
        mUnselectedScale = scale;
    }

    public void setMaxRotation(int degrees) {
        mMaxRotation = degrees;
    }

    public void setActionDistance(int distance) {
        mActionDistance = distance;
    }

    public void setScaleDownGravity(ScaleDownGravity gravity) {
        mScaleDownGravity = gravity;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        super.getChildStaticTransformation(child, t);
        t.setTransformationType(Transformation.TYPE_BOTH);
        int width = child.getWidth();
        int height = child.getHeight();
        // The action distance is capped at half the gallery width and kept at least 1, so the
        // division below never divides by zero. With the default Integer.MAX_VALUE, the distance
        // is simply half the width.
        int distance = Math.max(1, Math.min(mActionDistance, getWidth() / 2));
        int offset = child.getLeft() + width / 2 - getWidth() / 2;
        // Gallery 600 wide, distance 300, child 200 wide. At left 300 the offset is 300+100-300 =
        // 100, giving an effect of 0.33. At left 700 the offset is 500, which clamps to 1.
        // Children right of centre get a positive effect.
        float effect = Math.max(-1f, Math.min(1f, offset / (float) distance));

        Matrix matrix = t.getMatrix();
        if (mMaxRotation != 0) {
            mCamera.save();
            mCamera.rotateY(-effect * mMaxRotation);
            // Camera rotation writes the matrix afresh, so the scale below is applied after the
            // rotation.
            mCamera.getMatrix(matrix);
            mCamera.restore();
            // The camera turns about the origin, so the child's centre is moved there before the
            // turn and back afterwards. This makes the child rotate about its own centre.
            matrix.preTranslate(-width / 2f, -height / 2f);
            matrix.postTranslate(width / 2f, height / 2f);
        }
        // Scale falls linearly with the size of the effect. With unselected scale 0.6, an effect
        // of 0.5 gives 1 - 0.5 * 0.4 = 0.8. With Bottom gravity the pivot is the bottom edge, so
        // the child shrinks toward its base.
        float scale = 1f - Math.abs(effect) * (1f - mUnselectedScale);
        matrix.postScale(scale, scale, width / 2f,
                mScaleDownGravity == ScaleDownGravity.Bottom ? height : height / 2f);

        if (mUnselectedSaturation != 1f) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(1f - Math.abs(effect) * (1f - mUnselectedSaturation));
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            // The saturation cannot go into the Transformation, which holds only a matrix and
            // alpha. It is set as the paint of the child's hardware layer instead.
            child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        return true;
    }
}
