/*
 * Tab base activity whose options menu holds one entry, chosen from the login state each time the
 * menu opens: login when logged out, the user centre otherwise.
 */
package cn.evderio.app.ui;

import android.view.Menu;
import android.view.MenuItem;

import cn.evderio.app.AppContext;
import cn.evderio.app.R;
import cn.evderio.app.common.UIHelper;

/**
 * 各tab界面的基类：标题栏的设置按钮打开此菜单，未登录时显示用户登录，已登录时显示我的资料
 */
public class TabBaseActivity extends BaseActivity {

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first stops the other entry from surviving a login or logout between openings;
		// the string resource IDs double as the item IDs that onOptionsItemSelected switches on.
		menu.clear();
		if (((AppContext) getApplication()).isLogin()) {
			menu.add(Menu.NONE, R.string.main_menu_myinfo, Menu.NONE, R.string.main_menu_myinfo);
		} else {
			menu.add(Menu.NONE, R.string.main_menu_login, Menu.NONE, R.string.main_menu_login);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.main_menu_login:
			UIHelper.showLoginActivity(this);
			return true;
		case R.string.main_menu_myinfo:
			UIHelper.showUserCenter(this, ((AppContext) getApplication()).getLoginInfo());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
