/*
 * Builds EffectManagerActivity and exercises its WebView through Robolectric's shadow. It checks
 * the first page loaded, how the WebViewClient rewrites links, and the JavaScript image interface
 * registered under UIHelper.WEB_IMAGE_INTERFACE. A tap on an image through that interface, made
 * from a background thread, must end with an image dialog whose view switcher moves to its second
 * child.
 */
package cn.evderio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

import cn.evderio.app.R;
import cn.evderio.app.Wait;
import cn.evderio.app.common.OnWebViewImageListener;
import cn.evderio.app.common.UIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EffectManagerActivityTest {

	@Before
	public void startServer() {
		StandInServer.ensureStarted();
	}

	@Test
	public void loadsItsPageWithTheImageInterfaceAndRewritesRelativeLinks() throws Exception {
		EffectManagerActivity screen = Robolectric.buildActivity(EffectManagerActivity.class).setup().get();
		WebView web = screen.findViewById(R.id.effect_webview);
		ShadowWebView shadow = shadowOf(web);
		// Setup alone loads the portal's login page.
		assertEquals("https://portal.example/denglu", shadow.getLastLoadedUrl());

		// A relative link is resolved against the portal's https base.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "list_app.asp?bid=1");
		assertEquals("https://portal.example/list_app.asp?bid=1", shadow.getLastLoadedUrl());
		// An absolute link is loaded as given, even on another host.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.forum.example/index.asp");
		assertEquals("https://www.forum.example/index.asp", shadow.getLastLoadedUrl());

		// The page's script calls the interface off the main thread when an image is tapped.
		OnWebViewImageListener js = (OnWebViewImageListener) shadow.getJavascriptInterface(UIHelper.WEB_IMAGE_INTERFACE);
		Thread tap = new Thread(() -> js.onImageClick("http://portal.example/images/logo.png"));
		tap.start();
		// The join ensures the call has returned; Wait.until then runs the main looper until the
		// dialog exists.
		tap.join();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewSwitcher switcher = dialog.findViewById(R.id.imagedialog_view_switcher);
		// The switcher reaching child 1 is the sign that the dialog has moved past its first view.
		Wait.until(() -> switcher.getDisplayedChild() == 1);
	}
}
