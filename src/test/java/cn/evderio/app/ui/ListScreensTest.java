/*
 * Covers the list screens against data from StandInServer. Each PeopleLifeActivity frame button
 * loads its own module, NewsActivity loads the next page at the footer and reloads on a pull, and
 * an EffectActivity board row opens its replies. Every list has a header at position 0 and a
 * footer at the last position, so shownIds reads only the rows between them, after waiting for the
 * first load. serverIds asks AppContext directly for a module's data, so the ids on screen can be
 * compared with the server's current answer, order included.
 */
package cn.evderio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.evderio.app.AppContext;
import cn.evderio.app.R;
import cn.evderio.app.Wait;
import cn.evderio.app.bean.Effect;
import cn.evderio.app.bean.News;
import cn.evderio.app.common.ModuleType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	@Before
	public void startServer() {
		StandInServer.ensureStarted();
	}

	/** The row at the given position of the list, header (0) and footer (last) included. */
	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The news ids that a list shows between its header and footer, once loaded. */
	private static List<Integer> shownIds(ListView lv) {
		Wait.until(() -> lv.getAdapter().getCount() > 2);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++)
			ids.add(((News) lv.getAdapter().getItem(i)).getNewid());
		return ids;
	}

	/** The news ids of a module's first page, as the server has it now. */
	private static List<Integer> serverIds(AppContext app, ModuleType module) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		for (News news : app.getDataListByModuleType(0, true, module).getNewslist())
			ids.add(news.getNewid());
		return ids;
	}

	@Test
	public void peopleLifeFrameButtonsLoadTheirOwnModulesWhoseRowOpensTheNewsPage() throws Exception {
		PeopleLifeActivity people = Robolectric.buildActivity(PeopleLifeActivity.class).setup().get();
		AppContext app = (AppContext) people.getApplication();
		ListView mszzList = people.findViewById(R.id.pplife_mszz_list_listview);
		List<Integer> mszz = shownIds(mszzList);
		// Equal lists mean the screen keeps both the server's items and their order.
		assertEquals(serverIds(app, ModuleType.PEOPLE_MSZZ), mszz);
		// livelihood tracking (minshengzhuizong) first, online interviews (zaixianfangtan) third
		assertTrue(((News) mszzList.getAdapter().getItem(1)).getTitle().startsWith("追踪"));

		// Each frame button shows a different list view, so the ids are read from the list that
		// belongs to that button.
		people.findViewById(R.id.frame_btn_people_wsfy).performClick();
		ListView wsfy = people.findViewById(R.id.pplift_wsfy_list_listview);
		List<Integer> wsfyIds = shownIds(wsfy);
		assertEquals(serverIds(app, ModuleType.PEOPLE_WSFY), wsfyIds);
		people.findViewById(R.id.frame_btn_people_zxjl).performClick();
		ListView zxftList = people.findViewById(R.id.pplift_zxjl_list_listview);
		List<Integer> zxft = shownIds(zxftList);
		assertEquals(serverIds(app, ModuleType.PEOPLE_ZXFT), zxft);
		assertTrue(((News) zxftList.getAdapter().getItem(1)).getTitle().startsWith("对话"));
		// Differing id lists show that each button loaded its own module and did not reuse the
		// first one.
		assertNotEquals(mszz, wsfyIds);
		assertNotEquals(mszz, zxft);

		News news = (News) wsfy.getAdapter().getItem(1);
		// A news row in this screen starts a view intent on the item's url, not an in-app screen.
		wsfy.performItemClick(row(wsfy, 1), 1, 0);
		Intent page = shadowOf(people).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(news.getUrl(), page.getDataString());
	}

	@Test
	public void newsListLoadsTheNextPageAtTheFooterAndReloadsOnPull() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView lv = news.findViewById(R.id.zhnews_list_listview);
		ListAdapter rows = lv.getAdapter();
		// 22 rows are the header, 20 news rows and the footer.
		Wait.until(() -> rows.getCount() == 22);
		TextView more = row(lv, rows.getCount() - 1).findViewById(R.id.listview_foot_more);
		assertEquals("更多", more.getText().toString());

		lv.setSelection(rows.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Selecting the footer and then reporting an idle scroll state triggers the next page. The
		// looper is idled first so that the selection has taken effect.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 28 rows means six more news items arrived, and the footer text then reports that
		// everything is loaded.
		Wait.until(() -> rows.getCount() == 28);
		assertEquals("已加载全部", more.getText().toString());

		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// A downward drag from y 10 to y 610, in steps of 50, pulls the header. The release starts
		// a reload.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 610; y += 50)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
		TextView updated = row(lv, 0).findViewById(R.id.head_lastUpdatedTextView);
		// The header's update text is set only when the reload has finished.
		Wait.until(() -> updated.getText().toString().startsWith("最后更新："));
		// The reload replaces the rows with the first page again, so the count returns to 22 and
		// does not grow.
		assertEquals(22, rows.getCount());
	}

	@Test
	public void effectBoardButtonLoadsItsBoardWhoseRowOpensTheReplies() {
		EffectActivity effect = Robolectric.buildActivity(EffectActivity.class).setup().get();
		ListView lv = effect.findViewById(R.id.effect_xzlt_list_listview);
		effect.findViewById(R.id.frame_btn_effect_xzlt).performClick();
		// The pressed frame button is disabled while its board is the one shown.
		assertFalse(effect.findViewById(R.id.frame_btn_effect_xzlt).isEnabled());
		Wait.until(() -> lv.getAdapter().getCount() > 2);

		Effect topic = (Effect) lv.getAdapter().getItem(1);
		lv.performItemClick(row(lv, 1), 1, 0);
		Intent replies = shadowOf(effect).getNextStartedActivity();
		assertEquals(EffectReplyActivity.class.getName(), replies.getComponent().getClassName());
		// The intent carries the topic's url and title under the extra names that
		// EffectReplyActivity reads.
		assertEquals(topic.url, replies.getStringExtra("reply_url"));
		assertEquals(topic.title, replies.getStringExtra("reply_title"));
	}
}
