/*
 * Checks what tapping rows of NewsActivity's lists opens. A plain news row starts a view intent on
 * its page. An image-set row, in the main list or in the image list behind the frame_btn_news_dt
 * button, starts NewsShowImagesActivity. The viewer is then built from that intent, so its title
 * and image count show what the intent carried from the tapped item.
 */
package cn.evderio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.evderio.app.R;
import cn.evderio.app.Wait;
import cn.evderio.app.bean.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsShowImagesActivityTest {

	@Before
	public void startServer() {
		StandInServer.ensureStarted();
	}

	/** Clicks the row at position (0 is the pull-to-refresh header) as a tap would. */
	private static void clickRow(ListView lv, int position) {
		// performItemClick needs a row view, so a fresh one is made from the adapter at that
		// position.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	@Test
	public void newsRowOpensItsPageAndImageSetRowsOfBothListsOpenTheViewer() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView lvNews = news.findViewById(R.id.zhnews_list_listview);
		Wait.until(() -> lvNews.getAdapter().getCount() > 2);

		clickRow(lvNews, 1);
		Intent page = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.newsportal.example/zhnews40app/show_a.asp?id=101", page.getDataString());

		int set = 1;
		// The scan starts at the first data row and stops at the first item of type NEWS_IMAGES,
		// so the list must hold at least one such item.
		while (((News) lvNews.getAdapter().getItem(set)).getNewsType() != News.NEWS_IMAGES)
			set++;
		clickRow(lvNews, set);
		Intent viewer = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsShowImagesActivity.class.getName(), viewer.getComponent().getClassName());
		NewsShowImagesActivity show = Robolectric.buildActivity(NewsShowImagesActivity.class, viewer).setup().get();
		assertEquals("冬日湿地候鸟翔集", ((TextView) show.findViewById(R.id.news_showimages_head_title)).getText().toString());
		// The viewer's list has four rows here and three for the set below, which ties each viewer
		// to the set that was tapped.
		assertEquals(4, ((ListView) show.findViewById(R.id.news_showimages_view)).getAdapter().getCount());
		show.findViewById(R.id.news_showimages_home).performClick();
		// The home button finishes the viewer.
		assertEquals(true, show.isFinishing());

		news.findViewById(R.id.frame_btn_news_dt).performClick();
		ListView lvImages = news.findViewById(R.id.zhnews_images_list_listview);
		Wait.until(() -> lvImages.getAdapter().getCount() > 2);
		// Position 2 is the second image set, because row 0 is the header.
		clickRow(lvImages, 2);
		viewer = shadowOf(news).getNextStartedActivity();
		show = Robolectric.buildActivity(NewsShowImagesActivity.class, viewer).setup().get();
		assertEquals("老街改造前后对比", ((TextView) show.findViewById(R.id.news_showimages_head_title)).getText().toString());
		assertEquals(3, ((ListView) show.findViewById(R.id.news_showimages_view)).getAdapter().getCount());
	}
}
