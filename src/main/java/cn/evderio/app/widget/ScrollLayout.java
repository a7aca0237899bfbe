/*
 * A horizontal pager that lays its children side by side, each measured at the container's own
 * width, and shows one at a time by scrolling. snapToScreen clamps the page, records it in
 * mCurScreen and animates with a Scroller that computeScroll drives frame by frame. When isScroll
 * is on, onInterceptTouchEvent takes horizontal drags from the children and onTouchEvent follows
 * the finger. On release it picks a page by fling speed or position through snapByTouch, which is
 * the only path that notifies OnViewChangeListener.
 */
package cn.evderio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动切换的页面容器
 * 每个子视图占满整个宽度，依次横向排开；snapToScreen切到指定页，
 * 允许滚屏(setIsScroll(true))时左右滑动切到上一页或下一页，并通知OnViewChangeListener。
 */
public class ScrollLayout extends ViewGroup {

	//滑动速度超过此值(像素/秒)即翻页
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	//是否正在横向拖动
	private boolean mIsBeingDragged;
	private boolean isScroll = true;
	private OnViewChangeListener mOnViewChangeListener;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置是否允许滑动切换页面
	 * @param b
	 */
	public void setIsScroll(boolean b) {
		this.isScroll = b;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Passing the parent's specs unchanged makes every child as wide as the container,
			// which the page arithmetic scrollX = page × width relies on.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		//未在滚动时停在当前页(宽度变化或首次布局时)
		if (mScroller.isFinished()) {
			// When idle, this snaps to the current page, so a width change, or a snapToScreen made
			// while the width was 0, ends on the right page.
			scrollTo(mCurScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * 滚动到指定页（按页号，宽度为0时布局后再到位）
	 * 只切换页面，不通知OnViewChangeListener：按钮点击自己负责选中和加载
	 * @param whichScreen
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		final int delta = whichScreen * getWidth() - getScrollX();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (delta != 0) {
			// The duration is 2 ms per pixel, so a 480 px page change takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
	}

	//滑动结束后切到离当前位置最近或滑动方向上的一页，页面有变时通知监听
	private void snapByTouch(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// Computed before snapToScreen overwrites mCurScreen; comparing afterwards would always
		// find no change.
		boolean changed = whichScreen != mCurScreen;
		snapToScreen(whichScreen);
		if (changed && mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps frames coming until the Scroller reports the animation finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScroll) {
			return false;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch that lands during an animation is taken at once so the moving page can be
			// caught.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			//横向移动超过阈值且大于纵向移动时接管，交给onTouchEvent拖动页面
			final float dx = Math.abs(x - mLastMotionX);
			if (dx > mTouchSlop && dx > Math.abs(y - mLastMotionY)) {
				mIsBeingDragged = true;
				// Resetting the anchor makes onTouchEvent's first move start from the takeover
				// point instead of jumping by the slop distance.
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isScroll) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			//不拖出第一页和最后一页之外
			int maxX = (getChildCount() - 1) * getWidth();
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second; a positive value means the finger moved right.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A fast fling moves exactly one page; otherwise the page more than half showing wins.
			// With width 480, scrollX 250 gives (250+240)/480 = 1 and scrollX 230 gives 0; a zero
			// width skips snapping rather than divide by it.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				//向右快滑，上一页
				snapByTouch(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				//向左快滑，下一页
				snapByTouch(mCurScreen + 1);
			} else if (getWidth() > 0) {
				//慢滑，停到过半的一页
				snapByTouch((getScrollX() + getWidth() / 2) / getWidth());
			}
			// The tracker is released after each gesture; the next touch obtains a fresh one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}

	/**
	 * 设置页面切换监听
	 * @param listener
	 */
	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	public interface OnViewChangeListener {
		public void OnViewChange(int viewIndex);
	}
}
