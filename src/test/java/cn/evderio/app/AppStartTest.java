/*
 * Drives the launch screen AppStart under Robolectric when online, when offline and when the ad
 * request fails, and checks that each case ends by starting MainTabActivity and finishing the
 * launch screen. A fourth case checks that stored cookie name and value properties are joined into
 * one cookie property during setup. Each test first calls StandInServer.ensureStarted. The online
 * cases then use Wait.until to run the main looper until a background result has changed the
 * views. assertStartedTabs is the shared final check, and it consumes the next started intent.
 */
package cn.evderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.evderio.app.ui.MainTabActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void startServer() {
		StandInServer.ensureStarted();
	}

	@Test
	public void onlineShowsTheAdsAndEnterOpensTheTabs() {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		View enter = start.findViewById(R.id.btn_enter);
		// The enter button becomes visible only after the ad data has arrived, so the pager and
		// the dots are checked after this wait.
		Wait.until(() -> enter.getVisibility() == View.VISIBLE);

		ViewPager pager = start.findViewById(R.id.zgzh_ads);
		LinearLayout dots = start.findViewById(R.id.zgzh_point);
		int ads = pager.getAdapter().getCount();
		assertTrue(ads > 1);
		// Each ad gets exactly one indicator dot.
		assertEquals(ads, dots.getChildCount());
		// After moving to page 1, dot 0 must be built from the plain indicator drawable and dot 1
		// from the focused one.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.page_indicator,
				shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator_focused,
				shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		enter.performClick();
		assertStartedTabs(start);
	}

	@Test
	public void offlineFadesInThenOpensTheTabs() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network sends the screen down its offline path: the enter button stays
		// gone, and the tabs open only after the main looper has idled for three seconds.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		assertEquals(View.GONE, start.findViewById(R.id.btn_enter).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertStartedTabs(start);
	}

	@Test
	public void onlineWithTheAdRequestFailingStillOpensTheTabs() {
		StandInServer.unreachable();
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		// No view change marks the failed request, so the wait ends as soon as any activity has
		// been started.
		Wait.until(() -> shadowOf(start).peekNextStartedActivity() != null);
		assertStartedTabs(start);
	}

	@Test
	public void storedCookiePartsBecomeOneCookie() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		app.setProperty("cookie_name", "sid");
		app.setProperty("cookie_value", "abc");
		Robolectric.buildActivity(AppStart.class).setup();
		// Setup joins the two parts as name=value, so sid and abc give sid=abc, and it removes the
		// stored name property.
		assertEquals("sid=abc", app.getProperty("cookie"));
		assertNull(app.getProperty("cookie_name"));
	}

	private static void assertStartedTabs(AppStart start) {
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
	}
}
