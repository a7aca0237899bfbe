/*
 * Shows a splash screen, decides whether there is an ad carousel, and then opens the main tab
 * screen. onCreate runs init first, then either posts NO_NEWS_LIST straight to handler when there
 * is no network, or starts newListThread to fetch the ad list off the main thread. handler is the
 * only place the UI changes. HAVE_NEWS_LIST swaps the background, shows the enter button, builds
 * one ViewPager page per ad with a matching row of indicator dots, and waits for a tap.
 * NO_NEWS_LIST fades the view in and redirects by itself. onCreate also folds separately stored
 * cookie parts into one "cookie" property.
 */
package cn.evderio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.evderio.app.bean.News;
import cn.evderio.app.bean.NewsList;
import cn.evderio.app.common.BitmapManager;
import cn.evderio.app.common.StringUtils;
import cn.evderio.app.ui.MainTabActivity;

import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.ViewPictureAdapter;

/**
 * 程序启动时加载的引导页面
 * 
 * 
 */
public class AppStart extends Activity {
	private View view;
	private RelativeLayout rlStartBg;
	private Button btnEnter;
	private AppContext appContext;
	private NewsList newsList;
	private View [] views;
	private ImageView imageView;
	private ImageView[] imageViews;
	private LinearLayout viewPoints;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private int pictureSize=0;
	private BitmapManager bmpManager;

	/**
	 * Values carried in Message.arg1 from onCreate and newListThread to handler; they are not
	 * stored in msg.what.
	 */
	public static final int NO_NEWS_LIST = 0;

	public static final int HAVE_NEWS_LIST = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflated root is kept in a field because the NO_NEWS_LIST branch animates the whole
		// screen through it.
		view = View.inflate(this, R.layout.start, null);
		setContentView(view);
		// init must run before the network check because it assigns appContext, which the check
		// and the worker thread both use.
		init();
		// Even the offline case goes through handler, so both cases are handled on the main
		// thread, after onCreate has returned.
		if (!appContext.isNetworkConnected()) {
			Message msg = new Message();
			msg.arg1 = NO_NEWS_LIST;
			handler.sendMessage(msg);
		} else {
			new Thread(newListThread).start();
		}

		// Migration step: if no combined cookie is stored but both parts are, for example name
		// "sid" and value "abc", it stores "sid=abc" under "cookie" and deletes the five old keys.
		// If either part is empty, nothing changes.
		String cookie = appContext.getProperty("cookie");
		if (StringUtils.isEmpty(cookie)) {
			String cookie_name = appContext.getProperty("cookie_name");
			String cookie_value = appContext.getProperty("cookie_value");
			if (!StringUtils.isEmpty(cookie_name)
					&& !StringUtils.isEmpty(cookie_value)) {
				cookie = cookie_name + "=" + cookie_value;
				appContext.setProperty("cookie", cookie);
				appContext.removeProperty("cookie_domain", "cookie_name",
						"cookie_value", "cookie_version", "cookie_path");
			}
		}
	}

	/**
	 * Runs on a worker thread and touches the UI only through handler. A null list, or a failed
	 * request, is treated the same as having no ads.
	 */
	private Runnable newListThread = new Runnable() {
		@Override
		public void run() {
			try {
				// The handler overwrites newsList again from msg.obj, so the main thread reads the
				// list from the message and not from this cross-thread write.
				newsList = appContext.getAdList();
				Message msg = new Message();
				if (newsList != null) {
					msg.arg1 = HAVE_NEWS_LIST;
					msg.obj = newsList;
					handler.sendMessage(msg);
				} else {
					msg.arg1 = NO_NEWS_LIST;
					handler.sendMessage(msg);
				}
			} catch (AppException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = NO_NEWS_LIST;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * binds to the main looper and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case HAVE_NEWS_LIST:
				newsList = (NewsList) msg.obj;
				// 设置背景图
				rlStartBg.setBackgroundResource(R.drawable.start_background2);
				// 显示按钮
				btnEnter.setVisibility(View.VISIBLE);
				pageViews = new ArrayList<View>();
				// pictureSize sets the page count in getImageViews and the dot count below, so
				// page i and dot i line up.
				pictureSize = newsList.getNewslist().size();
				viewPoints = (LinearLayout)findViewById(R.id.zgzh_point);
				viewPager = (ViewPager)findViewById(R.id.zgzh_ads);
				imageViews = new ImageView[pictureSize];
				// Order matters here: getImageViews reads pageViews, viewPager, pictureSize and
				// newsList, so all of them must be set first.
				getImageViews();
				// 广告下方的图片点格式
				LinearLayout.LayoutParams lp=
						new LinearLayout.LayoutParams(20,20);
				lp.setMargins(5, 0, 5, 0);
				// With zero or one ad, no dots are added and the indicator row stays empty.
				if (pictureSize > 1) {
					for(int i=0;i<pictureSize;i++) {
						imageView = new ImageView(AppStart.this);
					    imageView.setLayoutParams(lp);
					    imageViews[i] = imageView;
					    // The first dot starts focused because the ViewPager opens on page 0.
					    if(i==0) {
					    	imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
					    }else {
					    	imageViews[i].setBackgroundResource(R.drawable.page_indicator);
					    }
					    viewPoints.addView(imageViews[i]);
					}
				}
				break;
			case NO_NEWS_LIST:
				// Animation
				AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
				aa.setDuration(2000);
				view.startAnimation(aa);
				aa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						redirectTo();
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 初始化
	private void init() {
		// Casting the Application requires AppContext to be the application class declared for the
		// app; any other class throws ClassCastException here.
		appContext = (AppContext) getApplication();
		btnEnter = (Button) findViewById(R.id.btn_enter);
		rlStartBg = (RelativeLayout) findViewById(R.id.start_bg);
		btnEnter.setOnClickListener(clickListener);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.zgzh_bg));
	}

	// 进入再次校园
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			redirectTo();
		}
	};
	
	/**
	 * Builds one CENTER_CROP ImageView per news item. An empty image URL shows the local zgzh_bg
	 * drawable, and other URLs go to bmpManager.loadBitmap. A null News entry still adds a blank
	 * page, so page indexes stay aligned with dot indexes. The adapter and the dot-syncing
	 * listener are attached last.
	 */
	private void getImageViews() {
		views = new View [pictureSize];
		for(int i=0;i<pictureSize;i++) {
			ImageView iv = new ImageView(this); 
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			News news = newsList.getNewslist().get(i);
			if (news != null) {
				if (StringUtils.isEmpty(news.getImageurl())) {
					iv.setImageResource(R.drawable.zgzh_bg);
				} else {
					bmpManager.loadBitmap(news.getImageurl(), iv);
				}
			}
			views[i] = iv;
			pageViews.add(views[i]);
		}
		viewPager.setAdapter(new ViewPictureAdapter(pageViews));
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	// 跳转
	private void redirectTo() {
		// Called from both the enter button and the end of the fade. finish() removes the splash
		// so Back from the main screen does not return to it.
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		finish();
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Focuses the dot at position and resets every other dot. For 3 dots and position 2, dots
		 * 0 and 1 get page_indicator and dot 2 gets page_indicator_focused.
		 */
		public void onPageSelected(int position) {
			for(int i =0;i<imageViews.length;i++) {
				// 设置盛放的小点选中
				imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
				// 其余不选中
				if(position!=i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}
}
