package cn.evderio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evderio.app.AppContext;
import cn.evderio.app.R;
import cn.evderio.app.Wait;
import cn.evderio.app.bean.Posts;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PostFlowTest {

	private AppContext app;

	@Before
	public void login() throws Exception {
		StandInServer.ensureStarted();
		app = (AppContext) RuntimeEnvironment.getApplication();
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", "zhangsan");
		params.put("password", "123456");
		app.loginVerify(params);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the post screen's loaded content and returns it. */
	private static Spanned shownContent(PostShowActivity show) {
		TextView content = show.findViewById(R.id.post_content);
		Wait.until(() -> content.getText().length() > 0);
		return (Spanned) content.getText();
	}

	@Test
	public void userCentreFourthRowOpensMyPostsWhoseRowOpensThePostWhoseEditSaves() {
		ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		ListView menu = manage.findViewById(R.id.more_list);
		menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 0);
		PostListActivity list = open(PostListActivity.class, shadowOf(manage).getNextStartedActivity());

		ListView lv = list.findViewById(R.id.my_list);
		Wait.until(() -> lv.getAdapter().getCount() > 2);
		Posts first = (Posts) lv.getAdapter().getItem(1);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		Intent showIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(first.getTopicid(), showIntent.getIntExtra("topicId", 0));
		PostShowActivity show = open(PostShowActivity.class, showIntent);
		shownContent(show);

		show.findViewById(R.id.btn_opera).performClick();
		Intent editIntent = shadowOf(show).getNextStartedActivity();
		PostActivity edit = open(PostActivity.class, editIntent);
		String text = "编辑后的内容" + System.nanoTime();
		((EditText) edit.findViewById(R.id.post_content)).setText(text);
		edit.findViewById(R.id.post_btn_submit).performClick();
		Wait.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		shadowOf(show).receiveResult(editIntent, Activity.RESULT_OK, null);
		Wait.until(() -> shownContent(show).toString().contains(text));
	}

	@Test
	public void postScreensReportAFailedRequestAndCloseTheirDialogWhenLeft() throws Exception {
		StandInServer.unreachable();
		Intent showIntent = new Intent(app, PostShowActivity.class).putExtra("topicId", 1);
		Robolectric.buildActivity(PostShowActivity.class, showIntent).setup();
		Dialog failing = ShadowDialog.getLatestDialog();
		Wait.until(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(failing.isShowing());

		PostActivity post = Robolectric.buildActivity(PostActivity.class,
				new Intent(app, PostActivity.class).putExtra("postType", 0)).setup().get();
		((EditText) post.findViewById(R.id.post_title)).setText("标题");
		((EditText) post.findViewById(R.id.post_content)).setText("内容");
		post.findViewById(R.id.post_btn_submit).performClick();
		Wait.until(() -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));

		// A server that takes the request and never answers: the screen is left while loading.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			ActivityController<PostShowActivity> left = Robolectric.buildActivity(PostShowActivity.class, showIntent).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			left.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
	}

	private static void writeImage(File file, int width, int height) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void listPostButtonWritesAPostWithAnUploadedImageThatTheListThenShows() throws Exception {
		File picked = new File(app.getCacheDir(), "picked.png");
		writeImage(picked, 40, 30);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		PostListActivity list = Robolectric.buildActivity(PostListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.my_list);
		Wait.until(() -> lv.getAdapter().getCount() > 2);
		list.findViewById(R.id.btn_opera).performClick();
		Intent postIntent = shadowOf(list).getNextStartedActivity();
		PostActivity post = open(PostActivity.class, postIntent);
		post.findViewById(R.id.post_btn_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(post).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(post).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picked), crop.getData());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotEquals(Uri.fromFile(picked), output);
		// The crop's output, written where the device's /sdcard is.
		writeImage(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), 50, 50);
		shadowOf(post).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Wait.until(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// A camera shot taken next goes to the same temp file, not to the picked image.
		post.findViewById(R.id.post_btn_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(output, shadowOf(post).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		View submit = post.findViewById(R.id.post_btn_submit);
		submit.performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		String title = "带图的帖子" + System.nanoTime();
		((EditText) post.findViewById(R.id.post_title)).setText(title);
		submit.performClick();
		assertEquals("亲，内容不能为空哦！", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.post_content)).setText("图片在上面");
		submit.performClick();
		Wait.until(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()) && post.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

		shadowOf(list).receiveResult(postIntent, Activity.RESULT_OK, null);
		Wait.until(() -> title.equals(((Posts) lv.getAdapter().getItem(1)).getTitle()));
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		PostShowActivity show = open(PostShowActivity.class, shadowOf(list).getNextStartedActivity());
		ImageSpan[] images = shownContent(show).getSpans(0, shownContent(show).length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertTrue(images[0].getSource().startsWith("upload/"));
		// The image arrives after the text, and it is the cropped one.
		Wait.until(() -> images[0].getDrawable().getBounds().width() == 50);
	}
}
