/*
 * Opens a topic's reply list with the same extras that EffectActivity's rows put in their intent,
 * then checks replying and reply images. replies waits until the adapter holds more than the
 * header and the footer, and listShows scans only the positions between them. The reply test
 * depends on the order of its steps. Without a login, the reply button starts LoginActivity.
 * loginVerify on AppContext then stores a login, and the next click yields a PostActivity intent
 * with postType 3. The post's result code is fed back through receiveResult, after which the list
 * must come to show the new text.
 */
package cn.evderio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import cn.evderio.app.AppContext;
import cn.evderio.app.R;
import cn.evderio.app.Wait;
import cn.evderio.app.bean.Effect;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EffectReplyActivityTest {

	@Before
	public void startServer() {
		StandInServer.ensureStarted();
	}

	/** The reply screen of a topic, as EffectActivity's rows open it, with its replies loaded. */
	private static EffectReplyActivity replies(int topicId) {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("reply_url", "http://www.forum.example/show_app.asp?id=" + topicId)
				.putExtra("reply_title", "主题" + topicId);
		EffectReplyActivity screen = Robolectric.buildActivity(EffectReplyActivity.class, intent).setup().get();
		ListView lv = screen.findViewById(R.id.effect_reply_list_listview);
		// A count above 2 means at least one reply row besides the header and the footer.
		Wait.until(() -> lv.getAdapter().getCount() > 2);
		return screen;
	}

	private static boolean listShows(ListView lv, String text) {
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++)
			if (((Effect) lv.getAdapter().getItem(i)).body.contains(text))
				return true;
		return false;
	}

	@Test
	public void replyWithoutLoginOpensLoginAndWithLoginTheFormWhoseReplyThenShows() throws Exception {
		EffectReplyActivity screen = replies(13);
		View reply = screen.findViewById(R.id.btn_opera);
		reply.performClick();
		// Without a login, the reply button leads to the login screen instead of the form.
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", "zhangsan");
		params.put("password", "123456");
		((AppContext) screen.getApplication()).loginVerify(params);
		reply.performClick();
		Intent form = shadowOf(screen).getNextStartedActivity();
		assertEquals(3, form.getIntExtra("postType", 0));
		PostActivity post = Robolectric.buildActivity(PostActivity.class, form).setup().get();
		// nanoTime makes the text unique, so finding it later proves that this post arrived and
		// not an earlier one.
		String text = "回复内容" + System.nanoTime();
		((EditText) post.findViewById(R.id.post_content)).setText(text);
		post.findViewById(R.id.post_btn_submit).performClick();
		// The test waits for both the success toast and the post screen finishing, so the result
		// code is set before it is read.
		Wait.until(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()) && post.isFinishing());

		// Handing the post's result back to the reply screen is what lets it refresh its list.
		shadowOf(screen).receiveResult(form, shadowOf(post).getResultCode(), null);
		ListView lv = screen.findViewById(R.id.effect_reply_list_listview);
		Wait.until(() -> listShows(lv, text));
	}

	@Test
	public void replyImageOpensTheImageDialog() {
		ListView lv = replies(11).findViewById(R.id.effect_reply_list_listview);
		// Row 1 is the first reply. Its image is the last child of the content layout and carries
		// its full URL as the tag.
		ViewGroup content = lv.getAdapter().getView(1, null, lv).findViewById(R.id.ll_effect_reply_content);
		View image = content.getChildAt(content.getChildCount() - 1);
		assertEquals("http://www.forum.example/UploadFile/2026-12/r1001.jpg", image.getTag());
		image.performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewSwitcher switcher = dialog.findViewById(R.id.imagedialog_view_switcher);
		Wait.until(() -> switcher.getDisplayedChild() == 1);
		// Once the switcher shows child 1, the image view must hold a drawable.
		assertNotNull(((ImageView) dialog.findViewById(R.id.imagedialog_image)).getDrawable());
	}
}
