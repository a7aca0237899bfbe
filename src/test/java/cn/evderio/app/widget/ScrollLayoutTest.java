package cn.evderio.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ScrollLayoutTest {

	private ScrollLayout layout;
	private List<Integer> changes = new ArrayList<Integer>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new ScrollLayout(activity);
		for (int i = 0; i < 3; i++) {
			View page = new View(activity);
			page.setClickable(true);// pages are lists that take the touch first
			layout.addView(page);
		}
		layout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			public void OnViewChange(int viewIndex) {
				changes.add(viewIndex);
			}
		});
		activity.setContentView(layout);
	}

	private void layOut() {
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 480, 800);
	}

	private void settle() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		layout.computeScroll();
	}

	private void swipe(int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 5; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, 300, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, toX, 300, 0));
		settle();
	}

	@Test
	public void snapToScreenGoesToThePageEvenBeforeLayoutWithoutTellingTheListener() {
		// Width 0: the page index is kept and applied once the layout has a width.
		layout.snapToScreen(2);
		layOut();
		assertEquals(960, layout.getScrollX());

		layout.snapToScreen(1);
		settle();
		assertEquals(480, layout.getScrollX());
		// The button that called snapToScreen loads the page itself.
		assertEquals(0, changes.size());
	}

	@Test
	public void swipeChangesPageAndTellsListenerOnlyWhileScrollAllowed() {
		layOut();
		swipe(450, 50);
		assertEquals(480, layout.getScrollX());
		swipe(450, 50);
		assertEquals(960, layout.getScrollX());
		// Past the last page nothing changes.
		swipe(450, 50);
		swipe(50, 450);
		assertEquals(480, layout.getScrollX());
		assertEquals("[1, 2, 1]", changes.toString());

		layout.setIsScroll(false);
		swipe(50, 450);
		assertEquals(480, layout.getScrollX());
		assertEquals(3, changes.size());
	}
}
