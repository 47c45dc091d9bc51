/*
 * Image view that the user drags with one finger and resizes with two by changing its own layout
 * bounds. onTouchEvent keeps a mode field: a down event starts DRAG, a second finger more than 10
 * px away switches to ZOOM, and lifting a pointer ends it. On release, a view that fits the screen
 * is pushed back inside the screen bounds, and a TranslateAnimation slides it from its old place.
 */
package com.pellerex.homi.view.pic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * @description 对图片的直接操作类 拖动 缩放
 * */
public class PicView extends ImageView{
	static final int NONE = 0;//无事件
	static final int DRAG = 1;//拖拽事件
	static final int ZOOM = 2;//缩放事件
	static final int BIGGER = 3;//放大
	static final int SMALLER = 4;//缩小
	private int start_x, start_y, stop_x, stop_y;//分别为开始和结束的坐标位置
	/**
	 * Fraction of the current width and height added to or removed from each side per zoom step.
	 * At 0.04, a 500 px wide view grows by 20 px on each side, to 540.
	 */
	private float scale = 0.04f;//缩放倍数(百分比)
	private int mode = NONE;//默认无事件
	private int screenW, screenH;//屏幕的宽、高
	private float beforeLenght, afterLenght;// 两触点距离
	private TranslateAnimation trans;

	/**
	 * 先调用父类的构造方法
	 */
	public PicView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		setWillNotDraw(false);
	}
	
	/**
	 * @description 计算两个触点之间的距离
	 * */
	private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
	
	/**
	 * @description 对触屏事件进行处理
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK){// 检测是非有触屏事件
			case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			// The stop fields hold the finger's raw screen coordinates. The start fields hold the
			// finger's offset inside the view: x comes from the view, and y is raw y minus the
			// view's top.
			stop_x = (int) event.getRawX();
			stop_y = (int) event.getRawY();
			start_x = (int) event.getX(); 
			start_y = stop_y - getTop();//这两步是计算坐标的算法
			if (event.getPointerCount() == 2) {
				beforeLenght = spacing(event);
			}
			break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (spacing(event) > 10f) {
					mode = ZOOM;
					beforeLenght = spacing(event);
				}
			break;
			case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
					// The new left is stop_x minus start_x. The move is applied only if it differs
					// from the current left by under 88 px and from the current top by under 85
					// px. The stop fields are refreshed after the layout, so each move places the
					// view at the previous event's position.
					if (Math.abs(stop_x - start_x - getLeft()) < 88 && Math.abs(stop_y - start_y - getTop()) < 85) {
					setPosition(stop_x - start_x, stop_y - start_y, stop_x + getWidth() - start_x, stop_y - start_y
							+ getHeight());
					stop_x = (int) event.getRawX();
					stop_y = (int) event.getRawY();
				}
			} else if (mode == ZOOM && spacing(event) > 10f) {
				afterLenght = spacing(event);
				// beforeLenght is updated only when a step is taken, so small finger changes add
				// up until they pass 5 px. Each step changes the size by one scale step, however
				// large the gap is.
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) {
					break;
				} else if (Math.abs(gapLenght) > 5f) {
					if (gapLenght > 0) {
						setScale(scale, BIGGER);
					} else {
						setScale(scale, SMALLER);
					}
					beforeLenght = afterLenght;
				}
			}
			break;	
			case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
			case MotionEvent.ACTION_UP:
			// A view larger than the screen in either direction is left where it is.
			if (getHeight() > screenH || getWidth() > screenW) {
				return true;
			}
			int disY = 0, disX = 0;
			if (getHeight() <= screenH || getTop() < 0) {
				// When the top is above the screen, the view moves to top 0. disY keeps the old
				// top, e.g. -40, so the animation starts 40 px up and slides down.
				if (getTop() < 0) {
					int dis = getTop();
					layout(getLeft(), 0, getRight(), 0 + getHeight());
					disY = dis - getTop();
				} else if (getBottom() > screenH) {
					// disY is how far the bottom overshoots. For example, screenH 1920, height
					// 1000 and top 1000 give disY 80 and a new top of 920.
					disY = getHeight() - screenH + getTop();
					layout(getLeft(), screenH - getHeight(), getRight(), screenH);
				}
			}
			if (getWidth() > screenW) {
				return true;
			} else {
				if (getLeft() < 0) {
					disX = getLeft();
					layout(0, getTop(), 0 + getWidth(), getBottom());
				} else if (getRight() > screenW) {
					disX = getWidth() - screenW + getLeft();
					layout(screenW - getWidth(), getTop(), screenW, getBottom());
				}
			}
						
			if(disX != 0 || disY != 0){
				// Animates from the offset back to 0 over 500 ms, so the snap looks like a slide
				// from the old spot.
				trans = new TranslateAnimation(disX, 0, disY, 0);
				trans.setDuration(500);
				startAnimation(trans);
			}
			mode = NONE;
			break;
		}					
		return true;
	}
	
	/**
	 * @description 对imageView的长宽设置达到缩放的效果
	 * */
	private void setScale(float temp, int flag) {
		if (flag == BIGGER) {
			setFrame(getLeft() - (int) (getWidth() * temp), getTop() - (int) (getHeight() * temp), getRight()
					+ (int) (getWidth() * temp), getBottom() + (int) (getHeight() * temp));
		} else if (flag == SMALLER) {
			setFrame(getLeft() + (int) (getWidth() * temp), getTop() + (int) (getHeight() * temp), getRight()
					- (int) (getWidth() * temp), getBottom() - (int) (getHeight() * temp));
		}
	}
	
	/**
	 * @description 通过调用layout函数对imageView的位置进行调整
	 * */
	private void setPosition(int left, int top, int right, int bottom) {
		layout(left, top, right, bottom);
	}
}
