/*
 * Base activity that turns off the window title after the parent onCreate, for screens that draw
 * their own bar.
 */
package cn.evderio.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 应用程序Activity的基类：各界面自带标题栏，不显示系统标题
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
