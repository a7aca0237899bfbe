package cn.evderio.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.evderio.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView list;
	private int refreshes;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullToRefreshListView(activity);
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < 30; i++) data.add("item" + i);
		list.addFooterView(new TextView(activity));
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, data));
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshes++;
			}
		});
		activity.setContentView(list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private void pull(int distance) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int i = 1; i <= 10; i++) {
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 50 + distance * i / 10, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
	}

	private String text(int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	@Test
	public void headerIsRowZeroAndDataStartsAtRowOne() {
		assertNull(list.getAdapter().getItem(0));
		assertEquals("item0", list.getAdapter().getItem(1));
		assertTrue(list.findViewById(R.id.head_contentLayout) != null);
	}

	@Test
	public void pullPastHeaderAndReleaseRefreshesUntilComplete() {
		View head = (View) list.findViewById(R.id.head_contentLayout).getParent();
		int hidden = head.getPaddingTop();
		assertTrue(hidden < 0);

		// A short pull springs back without refreshing.
		pull(30);
		assertEquals(0, refreshes);
		assertEquals(hidden, head.getPaddingTop());

		pull(-hidden * 3 + 60);
		assertEquals(1, refreshes);
		assertEquals("正在刷新…", text(R.id.head_tipsTextView));
		assertEquals(0, head.getPaddingTop());
		assertEquals(View.VISIBLE, list.findViewById(R.id.head_progressBar).getVisibility());

		// No second refresh while one is running.
		pull(-hidden * 3 + 60);
		assertEquals(1, refreshes);

		list.onRefreshComplete("最后更新：12:00");
		assertEquals("最后更新：12:00", text(R.id.head_lastUpdatedTextView));
		assertEquals("下拉可以刷新", text(R.id.head_tipsTextView));
		assertEquals(hidden, head.getPaddingTop());
	}
}
