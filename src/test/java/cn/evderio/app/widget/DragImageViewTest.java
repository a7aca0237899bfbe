package cn.evderio.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragImageViewTest {

	private long t = SystemClock.uptimeMillis();

	private MotionEvent event(int action, float x, float y) {
		return MotionEvent.obtain(t, t += 20, action, x, y, 0);
	}

	private MotionEvent twoFingers(int action, float x0, float x1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[] xs = { x0, x1 };
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 50;
		}
		return MotionEvent.obtain(t, t += 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void dragMovesImageWithinScreenAndPinchZooms() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		DragImageView image = new DragImageView(activity);
		frame.addView(image, new FrameLayout.LayoutParams(200, 100));
		activity.setContentView(frame);
		frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		frame.layout(0, 0, 480, 800);
		image.setmActivity(activity);
		image.setScreen_W(480);
		image.setScreen_H(800);

		image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
		image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60, 40));
		assertEquals(50, image.getLeft());
		assertEquals(30, image.getTop());
		image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 2000, 2000));
		assertEquals(280, image.getLeft());
		assertEquals(700, image.getTop());
		image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 2000, 2000));

		// Spreading two fingers from 50 to 150 px apart triples the size (the limit); the
		// image, now wider than the screen, is kept from showing an empty edge.
		image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 50));
		image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150));
		image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 50, 200));
		assertEquals(600, image.getWidth());
		assertEquals(300, image.getHeight());
		assertEquals(0, image.getLeft());
		assertEquals(500, image.getTop());
	}
}
