/*
 * An ImageView moved by one finger and resized by two, positioned by calling layout() directly.
 * onTouchEvent keeps the gesture mode and the last positions. Moves go to setPosition; pinches go
 * to zoom, which resizes around the centre and then also calls setPosition, where clamp keeps the
 * view on screen. The screen size comes from setScreen_W/setScreen_H, or from the activity window
 * while those are still 0.
 */
package cn.evderio.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、双指放大缩小的图片
 * 单指拖动移动图片，双指张合缩放（不小于原始大小，不大于原始大小的MAX_SCALE倍），
 * 移动和缩放后图片都限制在屏幕(setScreen_W/setScreen_H)之内：比屏幕小时不出屏幕，比屏幕大时不露出空边。
 */
public class DragImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	//最大放大倍数
	private static final float MAX_SCALE = 3.0f;

	private Activity mActivity;
	private int screen_W, screen_H;// 可见屏幕的宽高
	private int mode = NONE;
	private float lastRawX, lastRawY;// 上次拖动的位置
	private float beforeLenght;// 上次两指间距离
	private int start_W, start_H;// 原始宽高

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The size at the first touch becomes the unzoomed size that zoom's limits and the drag
		// check compare against.
		if (start_W == 0) {
			start_W = getWidth();
			start_H = getHeight();
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			lastRawX = event.getRawX();
			lastRawY = event.getRawY();
			//放大后拖动的是图片本身，不让外面的列表接手；原始大小时列表仍可滑到其他组图
			if (getWidth() > start_W) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);
			// Fingers 10 px apart or less do not start zooming, so zoom always starts from a
			// distance above 10.
			if (beforeLenght > 10f) {
				mode = ZOOM;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Raw screen coordinates are used because the view itself moves under the finger,
				// so positions relative to the view would shift with each layout.
				int dx = (int) (event.getRawX() - lastRawX);
				int dy = (int) (event.getRawY() - lastRawY);
				lastRawX = event.getRawX();
				lastRawY = event.getRawY();
				setPosition(getLeft() + dx, getTop() + dy, getWidth(), getHeight());
			} else if (mode == ZOOM) {
				float afterLenght = spacing(event);
				// Changes of 5 px or less are ignored. Otherwise the ratio is applied to the
				// current size and the new distance becomes the base: a move from 100 to 120 px
				// scales by 1.2.
				if (Math.abs(afterLenght - beforeLenght) > 5f) {
					zoom(afterLenght / beforeLenght);
					beforeLenght = afterLenght;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	//两指间距离
	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) return 0;
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	//以中心为基准缩放，大小限制在原始大小到MAX_SCALE倍之间
	private void zoom(float scale) {
		int w = (int) (getWidth() * scale);
		int h = (int) (getHeight() * scale);
		// Width and height are clamped together, which keeps the aspect ratio: with a start size
		// of 200×100 and MAX_SCALE 3, a size of 700×350 becomes 600×300.
		if (w < start_W || h < start_H) {
			w = start_W;
			h = start_H;
		} else if (w > start_W * MAX_SCALE || h > start_H * MAX_SCALE) {
			w = (int) (start_W * MAX_SCALE);
			h = (int) (start_H * MAX_SCALE);
		}
		int left = getLeft() - (w - getWidth()) / 2;
		int top = getTop() - (h - getHeight()) / 2;
		setPosition(left, top, w, h);
	}

	//放到指定位置，并限制在屏幕之内
	private void setPosition(int left, int top, int w, int h) {
		int sw = screen_W, sh = screen_H;
		//适配器在首次布局后才设屏幕大小，此前取窗口可见区域
		if ((sw == 0 || sh == 0) && mActivity != null) {
			Rect frame = new Rect();
			mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			sw = frame.width();
			sh = frame.height();
		}
		if (sw > 0) left = clamp(left, w, sw);
		if (sh > 0) top = clamp(top, h, sh);
		layout(left, top, left + w, top + h);
	}

	//比屏幕小：不出屏幕；比屏幕大：不露空边
	private int clamp(int pos, int size, int screen) {
		// Example with a screen width of 480: a 300-wide view gets the range 0..180, so it stays
		// inside; a 600-wide view gets -120..0, so no edge shows.
		int min = Math.min(0, screen - size);
		int max = Math.max(0, screen - size);
		return Math.max(min, Math.min(pos, max));
	}
}
