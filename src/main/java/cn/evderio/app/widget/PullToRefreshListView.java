/*
 * A ListView with a pull-down refresh header kept as row 0 and hidden by a negative top padding
 * equal to its own height. onScroll records the first visible row, and onTouchEvent tracks a pull
 * only while that row is 0. It turns finger travel into header padding and a state, and
 * changeHeaderViewByState redraws the arrow, spinner and text for that state. Releasing in
 * RELEASE_TO_REFRESH calls onRefresh and leaves the header open in REFRESHING until
 * onRefreshComplete returns it to DONE.
 */
package cn.evderio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evderio.app.R;

/**
 * 下拉刷新的ListView
 * 头部视图(pull_to_refresh_head)固定在第0行，平时藏在列表上方；列表在顶部时向下拉，
 * 头部随手指露出，拉过头部高度后松开即调用OnRefreshListener.onRefresh()，
 * 刷新结束后由界面调用onRefreshComplete收回头部。
 * 界面设置自己的OnScrollListener后，需把onScroll/onScrollStateChanged转给本列表。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	//头部状态
	private final static int PULL_TO_REFRESH = 0;//下拉中，未到松开刷新的距离
	private final static int RELEASE_TO_REFRESH = 1;//已拉过头部高度，松开即刷新
	private final static int REFRESHING = 2;//正在刷新
	private final static int DONE = 3;//头部收起

	//手指移动距离与头部露出距离的比例
	private final static int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;

	private int headContentHeight;
	private int state = DONE;
	private int firstItemIndex;
	//本次触摸是否已记下起点
	private boolean isRecored;
	/**
	 * Finger y where tracking began; the pull distance is measured from here.
	 */
	private int startY;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		measureView(headView);
		// Measured before any layout pass so the header can be hidden at once with a top padding
		// of minus this height.
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		//头部占第0行，不可点选
		addHeaderView(headView, null, false);
		// The list listens to its own scrolling to know when row 0 is showing; a second
		// setOnScrollListener replaces this listener, hence the forwarding the class comment asks
		// for.
		setOnScrollListener(this);
	}

	//在头部还没有布局时量出它的高度
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Height is fixed when the layout params give one; otherwise it is unspecified, so the
		// header reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//头部只随触摸变化，滚动状态无需处理
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only at the top, so ordinary scrolling further down never opens the
			// header.
			if (firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			//列表滚回顶部时才开始记录
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			// While refreshing, moves leave the header alone; the list still scrolls through the
			// super call.
			if (isRecored && state != REFRESHING) {
				int pulled = (y - startY) / RATIO;
				int newState;
				// Example with a 60 px header: 90 px of travel gives pulled 30, PULL_TO_REFRESH
				// and padding -30; 240 px gives 80, RELEASE_TO_REFRESH and padding 20, so the
				// header slides past its own height.
				if (pulled <= 0) {
					newState = DONE;
				} else if (pulled >= headContentHeight) {
					newState = RELEASE_TO_REFRESH;
				} else {
					newState = PULL_TO_REFRESH;
				}
				if (newState != state) {
					state = newState;
					changeHeaderViewByState();
				}
				//头部随手指露出
				if (state != DONE) {
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real lift starts a refresh; a cancel in RELEASE_TO_REFRESH falls through and
			// closes the header like any other non-refreshing state.
			if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state != REFRESHING) {
				state = DONE;
				changeHeaderViewByState();
			}
			isRecored = false;
			break;
		}
		// Passing every event on keeps normal list scrolling working alongside the header.
		return super.onTouchEvent(event);
	}

	//按状态更新头部的箭头、进度条、提示文字和位置
	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// Zero padding shows exactly the whole header while the refresh runs, whatever the
			// pull left.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 刷新完成：显示最后更新时间并收起头部
	 * @param lastUpdated
	 */
	public void onRefreshComplete(String lastUpdated) {
		// The time label is made visible only here, so it keeps its layout visibility until the
		// first completion that supplies a text.
		lastUpdatedTextView.setText(lastUpdated);
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		onRefreshComplete();
	}

	/**
	 * 刷新完成：收起头部
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}
}
