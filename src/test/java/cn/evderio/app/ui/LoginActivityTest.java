/*
 * Drives LoginActivity's form against StandInServer, and the title menu of NewsActivity. The login
 * test depends on the order of its steps. An empty user name, and then an empty password, each put
 * an error on their own field. A wrong password shows the progress dialog, then a failure toast,
 * closes the dialog and starts nothing. The right password shows a success toast and starts
 * ManageActivity. showsText searches a view tree recursively for a TextView whose text matches
 * exactly. pickMenu replays a menu choice, and loginVerify on AppContext is called directly to
 * change where that choice leads.
 */
package cn.evderio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.evderio.app.AppContext;
import cn.evderio.app.R;
import cn.evderio.app.Wait;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void startServer() {
		StandInServer.ensureStarted();
	}

	private static boolean showsText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (showsText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void loginPromptsForEmptyFieldsThenToastsFailureOrSuccessAndOpensUserCentre() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText username = login.findViewById(R.id.login_username);
		EditText password = login.findViewById(R.id.login_password);
		View button = login.findViewById(R.id.btn_login);

		// The user name is filled before the second click so that the password check is reached.
		button.performClick();
		assertEquals("请输入用户名", username.getError().toString());
		username.setText("zhangsan");
		button.performClick();
		assertEquals("请输入密码", password.getError().toString());

		password.setText("wrong");
		button.performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Right after the click, before any reply, the dialog already shows its progress text
		// somewhere in its view tree.
		assertTrue(showsText(dlg.getWindow().getDecorView(), "正在登录…"));
		Wait.until(() -> "登录失败，用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The dialog must also be closed on failure, and no screen may open.
		assertTrue(!dlg.isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());

		password.setText("123456");
		button.performClick();
		// The test waits for both the toast and a started activity, so the intent is not read
		// before it exists.
		Wait.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast())
				&& shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(ManageActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedLoginRequestClosesTheDialogAndSaysSo() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		// The server becomes unreachable only after both fields are filled, so the failure comes
		// from the request and not from validation.
		StandInServer.unreachable();
		login.findViewById(R.id.btn_login).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		Wait.until(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		// A failed request still dismisses the progress dialog.
		assertTrue(!dlg.isShowing());
	}

	/** Opens the title button's menu as the user would and picks its only item. */
	private static String pickMenu(Activity tab) {
		tab.findViewById(R.id.title_setting_button).performClick();
		Menu menu = new RoboMenu(tab);
		// The menu is built as a RoboMenu and filled through onPrepareOptionsMenu, and it must
		// hold exactly one item whatever the login state.
		tab.onPrepareOptionsMenu(menu);
		assertEquals(1, menu.size());
		tab.onOptionsItemSelected(menu.getItem(0));
		return shadowOf(tab).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void titleMenuOpensLoginOrTheUserCentre() throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), pickMenu(news));

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", "lisi");
		params.put("password", "abc123");
		((AppContext) news.getApplication()).loginVerify(params);
		// After loginVerify with these credentials, the same single menu item leads to
		// ManageActivity instead of LoginActivity.
		assertEquals(ManageActivity.class.getName(), pickMenu(news));
	}
}
