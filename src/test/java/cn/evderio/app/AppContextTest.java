/*
 * Robolectric tests that drive AppContext against a local server started before each test. They
 * cover paged lists, login, posting with an uploaded image, edits, replies, and offline reads of
 * saved pages. credentials() builds the username/password map that loginVerify takes.
 */
package cn.evderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import cn.evderio.app.bean.Effect;
import cn.evderio.app.bean.News;
import cn.evderio.app.bean.NewsImagesList;
import cn.evderio.app.bean.NewsList;
import cn.evderio.app.bean.Posts;
import cn.evderio.app.bean.User;
import cn.evderio.app.common.ImageUtils;
import cn.evderio.app.common.ModuleType;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	/**
	 * Its id matches the topic id 12 passed to replyMessage, so replies posted there appear in
	 * this topic's reply list.
	 */
	private static final String TOPIC_URL = "http://www.forum.example/show_app.asp?id=12";
	private AppContext app;

	@Before
	public void setUp() {
		StandInServer.ensureStarted();
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	@Test
	public void listsComePagedFromServer() throws Exception {
		NewsList first = app.getNewsList(0, true);
		NewsList second = app.getNewsList(1, true);
		// Page 0 is full at 20 items and page 1 is a shorter last page.
		assertEquals(20, first.getPageSize());
		assertTrue(second.getPageSize() > 0 && second.getPageSize() < 20);
		Set<Integer> ids = new HashSet<Integer>();
		for (News n : first.getNewslist())
			ids.add(n.getNewsType() == News.NEWS ? n.getNewid() : n.getNewsImages().getNewImagesId());
		for (News n : second.getNewslist())
			assertTrue("page 1 repeats page 0", ids.add(n.getNewid()));

		NewsImagesList sets = app.getNewsImagesList(0, true);
		assertTrue(sets.getNewsImageslist().get(0).getNewsImageList().size() >= 3);
		assertFalse(app.getDataListByModuleType(0, true, ModuleType.PEOPLE_WSFY).getNewslist().isEmpty());
		Effect topic = app.getEffectNewsList(0, true, ModuleType.EFFECT_MSKD).get(0);
		assertEquals(Effect.EFFECT, topic.catalog);
		// Replies fetched by the topic's url carry that topic's title in their topic field.
		Effect reply = app.getEffectReplyList(topic.url, 0, true).get(0);
		assertEquals(Effect.EFFECT_REPLY, reply.catalog);
		assertEquals(topic.title, reply.topic);
		assertNotNull(ImageUtils.getWebImage(first.getNewslist().get(0).getImageurl()));
	}

	@Test
	public void loginChecksPasswordAndStoresUser() throws Exception {
		// A wrong password returns null and leaves the app logged out.
		assertNull(app.loginVerify(credentials("zhangsan", "wrong")));
		assertFalse(app.isLogin());

		User user = app.loginVerify(credentials("zhangsan", "123456"));
		assertEquals(7, user.userid);
		assertEquals("zhangsan", app.getLoginInfo().username);
		assertTrue(app.getProperty("cookie").startsWith("ASPSESSIONID="));
		// A second account with the same password is rejected too, so the password is checked per
		// user.
		assertNull(app.loginVerify(credentials("lisi", "123456")));
	}

	@Test
	public void postEditAndReplyShowUp() throws Exception {
		app.loginVerify(credentials("zhangsan", "123456"));
		app.getPostList(0, false); // saved copy, which the new post must not hide
		File picked = new File(app.getFilesDir(), "picked.png");
		// The image is saved in the files directory by name, then uploaded by its full path; the
		// server answers with a relative upload/ path.
		ImageUtils.saveImage(app, picked.getName(), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		String imagePath = app.postNewsImage(picked.getPath());
		assertTrue(imagePath, imagePath.startsWith("upload/"));
		assertNull(app.postNewsImage(new File(app.getFilesDir(), "none.png").getPath()));

		// The nanoTime suffix makes the title unique on the server, so the first entry of page 0
		// can be matched to this post.
		String title = "夜班公交" + System.nanoTime();
		// postMessage reports success as 1; postsNeedTheLoggedInUser shows that it returns 0
		// without a login.
		assertEquals(1, app.postMessage(title, "正文", imagePath));
		Posts mine = app.getPostList(0, false).getPostslist().get(0);
		assertEquals(title, mine.getTitle());
		Posts detail = app.postDetails(mine.topicid);
		assertTrue(detail.getContent(), detail.getContent().matches(
				"<img id=\"\\d+\" src=\"" + imagePath + "\"></img><div>正文</div>"));
		assertNotNull(ImageUtils.getWebImage(imagePath));

		assertEquals(1, app.postEditMessage(mine.topicid, title + "改", "新正文", ""));
		assertEquals(title + "改", app.postDetails(mine.topicid).getTitle());
		// Editing with an empty image path leaves only the div, so the old img tag is gone.
		assertEquals("<div>新正文</div>", app.postDetails(mine.topicid).getContent());

		app.getEffectReplyList(TOPIC_URL, 0, false);
		String text = "回复" + System.nanoTime();
		assertEquals(1, app.replyMessage(12, text, imagePath));
		List<Effect> replies = app.getEffectReplyList(TOPIC_URL, 0, false);
		Effect last = replies.get(replies.size() - 1);
		// A reply with an image is stored as an upload tag around the path, followed by the text,
		// and is credited to the logged-in user.
		assertEquals("[upload=jpg]" + imagePath + "[/upload]" + text, last.body);
		assertEquals("zhangsan", last.username);
	}

	@Test
	public void postsNeedTheLoggedInUser() throws Exception {
		assertEquals(0, app.postMessage("标题", "正文", ""));
		assertEquals(0, app.replyMessage(12, "正文", ""));
		try {
			app.postDetails(123456);
			fail();
		} catch (AppException e) {
			// 404 from the server
		}
	}

	@Test
	public void offlineServesSavedPagesOnly() throws Exception {
		NewsList online = app.getDataListByModuleType(0, true, ModuleType.PEOPLE_MSZZ);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes isNetworkConnected false, so later reads can only use
		// saved pages.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(app.isNetworkConnected());

		NewsList offline = app.getDataListByModuleType(0, true, ModuleType.PEOPLE_MSZZ);
		assertEquals(online.getNewslist().get(0).getTitle(), offline.getNewslist().get(0).getTitle());
		try {
			// This module was never fetched in this test, so with no saved page and no network the
			// call must throw.
			app.getDataListByModuleType(0, false, ModuleType.PEOPLE_ZXFT);
			fail();
		} catch (AppException e) {
			// nothing saved and no network
		}
	}

	private static Map<String, String> credentials(String username, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		return params;
	}
}
