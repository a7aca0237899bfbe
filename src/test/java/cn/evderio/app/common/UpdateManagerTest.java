/*
 * Starts MainTabActivity, whose startup version check reaches StandInServer, and checks the prompt
 * that follows. The standin.versionCode system property must be set before the activity is built
 * so that the reported version is newer. It is cleared after each test so that the next test sees
 * the same version again. With a newer version, an AlertDialog shows the version and its notes,
 * and its positive button starts a view intent for the download.
 */
package cn.evderio.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cn.evderio.app.Wait;
import cn.evderio.app.ui.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	@Before
	public void startServer() {
		StandInServer.ensureStarted();
	}

	@After
	public void sameVersionAgain() {
		System.clearProperty("standin.versionCode");
	}

	@Test
	public void startupCheckShowsTheNewerVersionWhoseButtonOpensTheDownload() {
		System.setProperty("standin.versionCode", "2");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("1.2") && message.contains("修复已知问题，优化列表加载"));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the click's work run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.forum.example/download/app.apk", download.getDataString());
	}

	@Test
	public void startupCheckSaysNothingForTheSameVersion() throws Exception {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// Nothing marks the end of a silent check, so the reply gets ample time to arrive.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// No prompt appeared during roughly one and a half seconds of polling (30 rounds of 50
		// ms).
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
