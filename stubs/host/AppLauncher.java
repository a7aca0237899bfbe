/*
 * Stand-in for the device: Robolectric is the app's host here. This starts the server stand-in,
 * opens the launcher screen (AppStart) as Android would, waits for the ads, taps the enter button
 * and opens MainTabActivity from the intent the splash sent, printing what each screen shows.
 * Run it with: mvn test -Dtest=AppLauncher
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.evderio.app.AppStart;
import cn.evderio.app.R;
import cn.evderio.app.Wait;
import cn.evderio.app.bean.News;
import cn.evderio.app.ui.MainTabActivity;
import cn.evderio.app.ui.PeopleLifeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() {
		StandInServer.ensureStarted();
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		View enter = start.findViewById(R.id.btn_enter);
		Wait.until(() -> enter.getVisibility() == View.VISIBLE);
		ViewPager ads = start.findViewById(R.id.zgzh_ads);
		System.out.println("AppStart: " + ads.getAdapter().getCount() + " ads in the pager, enter button shown");

		enter.performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		System.out.println("enter tapped: splash finishing=" + start.isFinishing() + ", opens "
				+ next.getComponent().getShortClassName());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		for (String tag : new String[] { "news_tab", "people_tab", "effect_tab", "manage_tab" }) {
			System.out.println("tab " + tag + ": " + shadowOf(tabs.getSpecByTag(tag)).getIndicatorLabel());
		}
		// Robolectric's TabHost records the current tab but starts no tab activity: start it here.
		Intent tab = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
		Activity current = Robolectric.buildActivity(PeopleLifeActivity.class, tab).setup().get();
		System.out.println("current tab: " + main.getTabHost().getCurrentTabTag() + " ("
				+ tab.getComponent().getShortClassName() + ")");
		ListView list = current.findViewById(R.id.pplife_mszz_list_listview);
		ListAdapter rows = list.getAdapter();
		Wait.until(() -> rows.getCount() > 2);
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof News) {
				System.out.println("  row " + i + ": " + ((News) rows.getItem(i)).getTitle());
			}
		}
	}
}
