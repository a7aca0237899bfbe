/*
 * Static helpers used by the screens: toasts, turning a dialog into a loading view, starting
 * activities with their extras, and showing a network image in a dialog. The image dialog is shown
 * at once with a progress view; a new thread downloads the bitmap and posts it to a Handler, which
 * swaps in the image or dismisses the dialog and shows the error toast. addWebImageShow exposes a
 * JavaScript hook that opens this dialog from a WebView.
 */
package cn.evderio.app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.evderio.app.AppException;
import cn.evderio.app.R;
import cn.evderio.app.api.ApiClient;
import cn.evderio.app.bean.News;
import cn.evderio.app.bean.NewsImages;
import cn.evderio.app.bean.User;
import cn.evderio.app.ui.EffectReplyActivity;
import cn.evderio.app.ui.LoginActivity;
import cn.evderio.app.ui.ManageActivity;
import cn.evderio.app.ui.NewsShowImagesActivity;
import cn.evderio.app.ui.PostListActivity;
import cn.evderio.app.ui.PostShowActivity;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/** 网页中的图片点击时调用的js接口名 */
	public static final String WEB_IMAGE_INTERFACE = "mWebViewImageListener";

	/**
	 * 列表的加载动作，随消息的Bundle一起传递
	 */
	public enum ActionType {
		/**
		 * The int value is what travels in the message Bundle.
		 */
		LISTVIEW_ACTION_INIT(1), LISTVIEW_ACTION_REFRESH(2), LISTVIEW_ACTION_SCROLL(3), LISTVIEW_ACTION_CHANGE_CATALOG(4);

		private final int intValue;

		ActionType(int intValue) {
			this.intValue = intValue;
		}

		public int getIntValue() {
			return intValue;
		}
	}

	/**
	 * 列表的数据状态，以int值存放在列表的tag里
	 */
	public enum DataType {
		/**
		 * The int value is what the list keeps in its tag.
		 */
		LISTVIEW_DATA_MORE(1), LISTVIEW_DATA_LOADING(2), LISTVIEW_DATA_FULL(3), LISTVIEW_DATA_EMPTY(4);

		private final int intValue;

		DataType(int intValue) {
			this.intValue = intValue;
		}

		public int getIntValue() {
			return intValue;
		}
	}

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 已经显示的对话框改为显示加载进度和文字resId
	 */
	public static void showLoadingDialog(AlertDialog dlg, Context context, int resId) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp in pixels, e.g. density 2.0 gives 32 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(resId);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		// Replaces the dialog's whole content with the progress bar and text.
		dlg.setContentView(layout);
	}

	/**
	 * 显示登录页面
	 */
	public static void showLoginActivity(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * 显示用户中心。登录成功后在LoginActivity的工作线程里调用，只启动页面，不碰界面
	 */
	public static void showUserCenter(Context context, User user) {
		context.startActivity(new Intent(context, ManageActivity.class));
	}

	/**
	 * 成效管理：我发表的帖子
	 */
	public static void showEffectManagerReply(Context context) {
		showPostList(context);
	}

	/**
	 * 显示我的帖子列表
	 */
	public static void showPostList(Context context) {
		context.startActivity(new Intent(context, PostListActivity.class));
	}

	/**
	 * 显示帖子详情
	 */
	public static void showPostShowActivity(Context context, int topicId) {
		Intent intent = new Intent(context, PostShowActivity.class);
		// The key "topicId" is the only link to the receiving activity, so a rename must be made
		// on both sides.
		intent.putExtra("topicId", topicId);
		context.startActivity(intent);
	}

	/**
	 * 显示成效的回复列表
	 */
	public static void showEffectReply(Context context, String url, String title) {
		Intent intent = new Intent(context, EffectReplyActivity.class);
		intent.putExtra("reply_url", url);
		intent.putExtra("reply_title", title);
		context.startActivity(intent);
	}

	/**
	 * 打开新闻的详情页面
	 */
	public static void showNewsRedirect(Context context, News news) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl())));
	}

	/**
	 * 显示组图
	 */
	public static void showNewsImagesDetail(Context context, NewsImages newsImages) {
		Intent intent = new Intent(context, NewsShowImagesActivity.class);
		// Passing the object as an extra relies on NewsImages being Serializable.
		intent.putExtra(NewsShowImagesActivity.EXTRA_NEWS_IMAGES, newsImages);
		context.startActivity(intent);
	}

	/**
	 * 对话框显示网络图片：先显示进度条，图片下载完后切换到图片
	 */
	public static void showImageDialog(final Context context, final String imgUrl) {
		View view = LayoutInflater.from(context).inflate(R.layout.image_dialog, null);
		final ViewSwitcher switcher = (ViewSwitcher) view.findViewById(R.id.imagedialog_view_switcher);
		final ImageView image = (ImageView) view.findViewById(R.id.imagedialog_image);
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
		// Tapping outside the dialog or on the image closes it.
		dialog.setCanceledOnTouchOutside(true);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Shown before the download starts so the progress view appears at once.
		dialog.show();

		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what 1 carries a Bitmap; any other value carries the AppException.
				if (msg.what == 1) {
					image.setImageBitmap((Bitmap) msg.obj);
					switcher.showNext();
				} else {
					dialog.dismiss();
					((AppException) msg.obj).makeToast(context);
				}
			}
		};
		// The download runs off the main thread because getNetBitmap blocks.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ApiClient.getNetBitmap(imgUrl);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The result is posted even if the dialog was already dismissed.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 给WebView注册图片点击的js接口：网页里点击图片时，调用
	 * window.mWebViewImageListener.onImageClick(src) 即在对话框中显示该图片
	 */
	@SuppressLint("AddJavascriptInterface")
	public static void addWebImageShow(final Activity activity, WebView wv) {
		// Registered under WEB_IMAGE_INTERFACE so page scripts reach it as
		// window.mWebViewImageListener; the @JavascriptInterface annotation is what exposes the
		// method to scripts on newer Android versions.
		wv.addJavascriptInterface(new OnWebViewImageListener() {
			@JavascriptInterface
			public void onImageClick(final String imageUrl) {
				// js接口在WebView的后台线程里被调用，对话框必须在主线程显示
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showImageDialog(activity, imageUrl);
					}
				});
			}
		}, WEB_IMAGE_INTERFACE);
	}
}
