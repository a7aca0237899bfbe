/*
 * Checks MainTabActivity's tab setup: it opens on people_tab, and checking each footer radio
 * button makes that button's tab current. The five arrays are read with the same index, so entry i
 * of each must describe the same tab: radio id, tag, indicator label, indicator icon, and the
 * activity class in the tab's content intent.
 */
package cn.evderio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.TabHost;

import cn.evderio.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import server.StandInServer;

/** Robolectric's TabHost records the tabs and the current one; it starts no tab activity. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Before
	public void startServer() {
		StandInServer.ensureStarted();
	}

	@Test
	public void startsOnPeopleLifeAndEachRadioSwitchesItsTab() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ShadowTabHost host = shadowOf(main.getTabHost());
		// The starting tab is checked before any radio is touched.
		assertEquals("people_tab", main.getTabHost().getCurrentTabTag());

		int[] radios = { R.id.main_footbar_news, R.id.main_footbar_WenXiao,
				R.id.main_footbar_setting, R.id.main_footbar_peoplelife };
		String[] tags = { "news_tab", "effect_tab", "manage_tab", "people_tab" };
		String[] labels = { "新闻", "成效", "管理", "民生" };
		int[] icons = { R.drawable.widget_bar_news, R.drawable.widget_bar_tweet,
				R.drawable.widget_bar_set, R.drawable.widget_bar_question };
		Class<?>[] screens = { NewsActivity.class, EffectActivity.class,
				EffectManagerActivity.class, PeopleLifeActivity.class };
		// The peoplelife radio is checked last, so switching back to the starting tab is tested as
		// well as switching away from it.
		for (int i = 0; i < radios.length; i++) {
			((RadioButton) main.findViewById(radios[i])).setChecked(true);
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
			TabHost.TabSpec tab = host.getCurrentTabSpec();
			assertEquals(labels[i], shadowOf(tab).getIndicatorLabel());
			// The icon is compared by the drawable resource from which it was created.
			assertEquals(icons[i], shadowOf(shadowOf(tab).getIndicatorIcon()).getCreatedFromResId());
			assertEquals(screens[i].getName(),
					shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}
	}
}
