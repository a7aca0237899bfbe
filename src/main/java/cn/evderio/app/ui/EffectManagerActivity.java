/*
 * Shows a web portal inside a WebView, with a cancelable progress dialog that stays up until a
 * page finishes loading. onCreate shows the dialog and then calls initView and initData in that
 * order, because initData loads into the WebView that initView looks up and configures. The client
 * installed in initData keeps every link inside this view and turns relative links into absolute
 * ones using the base address. The title button opens the activity's options menu.
 */
package cn.evderio.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.evderio.app.R;
import cn.evderio.app.common.UIHelper;

/**
 * 
 * 政务运行管理
 * @ClassName: EffectManagerActivity
 */
public class EffectManagerActivity extends TabBaseActivity {

	private final String baseurl="https://portal.example/";
	private WebView mWebView;
	private ProgressDialog dialog;
	private Button btnTitleSetting;
	
	/**
	 * 初始化函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_effectmanager);
		// Shown before anything loads and closed in onPageFinished; it is cancelable so the user
		// can dismiss it if the page never finishes.
		dialog = ProgressDialog.show(EffectManagerActivity.this, "", "正在加载数据...");
		dialog.setCancelable(true);
		initView();
		initData();

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		btnTitleSetting = (Button) findViewById(R.id.title_setting_button);
		btnTitleSetting.setOnClickListener(new View.OnClickListener() {
		
			
			@Override
			public void onClick(View v) 
			{
				openOptionsMenu();
			}
		});
		mWebView = (WebView) this.findViewById(R.id.effect_webview);
        //设置缩放
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		
		//支持js脚本
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
        UIHelper.addWebImageShow(this, mWebView);
		
	}
	
	private void initData() 
	{
		mWebView.loadUrl("https://portal.example/denglu");
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					// A link without an http or https scheme is treated as relative: a link "list"
					// becomes the base address followed by "list".
					url = baseurl + url;
				}
				view.loadUrl(url);
				// Returning true tells the WebView the URL was handled here, so the page is loaded
				// by view.loadUrl above rather than handed elsewhere.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialog.dismiss();
			}
		});
	}
	
}
