package cn.evderio.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import cn.evderio.app.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class URLImageGetterTest {

	@Before
	public void startServer() {
		StandInServer.ensureStarted();
	}

	@Test
	public void imageTagGetsDrawableAtOnceFilledWhenImageArrives() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final TextView tv = new TextView(activity);
		activity.setContentView(tv);
		tv.setText(Html.fromHtml("回复<img src=\"http://www.forum.example/images/reply1.png\"/>",
				new URLImageGetter(activity, tv), null));
		final Drawable d = ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), ImageSpan.class)[0].getDrawable();
		assertEquals(0, d.getBounds().width());
		assertTrue(measuredHeight(tv) < 120);

		Wait.until(() -> d.getBounds().width() > 0);
		assertEquals(160, d.getBounds().width());
		assertEquals(120, d.getBounds().height());
		// The TextView lays its text out again around the image.
		assertTrue(measuredHeight(tv) >= 120);
	}

	private int measuredHeight(TextView tv) {
		tv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return tv.getMeasuredHeight();
	}
}
