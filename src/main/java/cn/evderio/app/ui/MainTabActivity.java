/*
 * Main screen that switches between four content activities with a row of radio buttons at the
 * bottom. onCreate builds one Intent per activity, registers the radio listeners and then adds one
 * TabHost tab per intent. Finally it selects the people tab. Checking a radio button maps its id
 * to a tab tag, so the tags in onCheckedChanged must match those given in setupIntent.
 */
package cn.evderio.app.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.evderio.app.AppContext;
import cn.evderio.app.R;
import cn.evderio.app.common.UpdateManager;

/**
 * TabActivity and Resources.getDrawable(int) are deprecated APIs.
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * All four intents must exist before setupIntent, which passes them as tab content.
	 */
	private Intent newsIntent;

	private Intent peopleLifeIntent;

	private Intent effectIntent;

	private Intent manageIntent;

	private RadioGroup radioGroup;

	private RadioButton radioNews;

	private RadioButton radioPeopleLife;

	private RadioButton radioEffect;

	private RadioButton radioManage;

	/**
	 * Stays null until setupIntent runs; onCheckedChanged dereferences it.
	 */
	private TabHost mHost;

	private AppContext appContext;// 全局Context

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zh_main_tabs);
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioNews = (RadioButton) findViewById(R.id.main_footbar_news);
		radioPeopleLife = (RadioButton) findViewById(R.id.main_footbar_peoplelife);
		radioEffect = (RadioButton) findViewById(R.id.main_footbar_WenXiao);
		radioManage = (RadioButton) findViewById(R.id.main_footbar_setting);

		appContext = (AppContext) this.getApplication();
		// An update check runs only when the app context reports isCheckUp.
		if (appContext != null && appContext.isCheckUp()) {
			// 检测软件更新
			UpdateManager.getUpdateManager().checkAppUpdate(this, false);
		}
		newsIntent = new Intent(this, NewsActivity.class);
		peopleLifeIntent = new Intent(this, PeopleLifeActivity.class);
		effectIntent = new Intent(this, EffectActivity.class);
		manageIntent = new Intent(this, EffectManagerActivity.class);

		// Listeners are registered first and mHost is set by setupIntent; both must happen before
		// the setChecked call below, because that call fires onCheckedChanged.
		initRadios();
		setupIntent();

		// setChecked fires the listener only if the state changes, so the tab is also selected
		// directly in case the radio was already checked.
		radioPeopleLife.setChecked(true);
		mHost.setCurrentTabByTag("people_tab");

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initRadios() {
		radioNews.setOnCheckedChangeListener(this);
		radioPeopleLife.setOnCheckedChangeListener(this);
		radioEffect.setOnCheckedChangeListener(this);
		radioManage.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Within a RadioGroup one click fires twice: once to uncheck the old button and once to
		// check the new one. Only the checked event switches tabs.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_footbar_news:
				mHost.setCurrentTabByTag("news_tab");
				break;
			case R.id.main_footbar_peoplelife:
				mHost.setCurrentTabByTag("people_tab");
				break;
			case R.id.main_footbar_WenXiao:
				mHost.setCurrentTabByTag("effect_tab");
				break;
			// The settings button opens manage_tab, whose content is EffectManagerActivity.
			case R.id.main_footbar_setting:
				mHost.setCurrentTabByTag("manage_tab");
				break;
			}
		}
	}

	private void setupIntent() {
		mHost = this.getTabHost();

		mHost.addTab(buildTabSpec("news_tab", R.string.foot_menu_news,
				R.drawable.widget_bar_news, newsIntent));
		mHost.addTab(buildTabSpec("people_tab",
				R.string.foot_menu_livelihoo, R.drawable.widget_bar_question,
				peopleLifeIntent));
		mHost.addTab(buildTabSpec("effect_tab",
				R.string.foot_menu_effect, R.drawable.widget_bar_tweet,
				effectIntent));
		mHost.addTab(buildTabSpec("manage_tab",
				R.string.foot_menu_manage, R.drawable.widget_bar_set,
				manageIntent));
	}

	/**
	 * The tag here is the key later used by setCurrentTabByTag; the label and icon are resolved
	 * from their resource ids.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

}
