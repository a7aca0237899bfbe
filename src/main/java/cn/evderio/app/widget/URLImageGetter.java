/*
 * Supplies Html with drawables for img sources: each call returns an empty placeholder at once and
 * downloads the image on its own thread. The finished bitmap reaches the placeholder through a
 * Handler. The placeholder then draws it at the image's own size, and the TextView's text is set
 * again so layout makes room.
 */
package cn.evderio.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import cn.evderio.app.AppException;
import cn.evderio.app.common.ImageUtils;

/**
 * 网络图片的Html.ImageGetter
 * 每个img标签立即得到一个空的占位图，图片在后台线程下载，
 * 到达后填进占位图并重绘TextView。
 */
public class URLImageGetter implements Html.ImageGetter {

	private Context context;
	private TextView textView;

	public URLImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	public Drawable getDrawable(final String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		// Zero bounds take no space in the text until an image arrives, and a failed download
		// leaves them that way.
		urlDrawable.setBounds(0, 0, 0, 0);
		//在UI线程上收下载结果
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj == null) return;
				BitmapDrawable bd = new BitmapDrawable(context.getResources(), (Bitmap) msg.obj);
				bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
				urlDrawable.drawable = bd;
				urlDrawable.setBounds(bd.getBounds());
				//重新设置文本，使TextView按图片大小重新排版并重绘
				textView.setText(textView.getText());
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ImageUtils.getWebImage(source);
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
		return urlDrawable;
	}

	//占位图：图片到达前什么也不画
	private static class URLDrawable extends BitmapDrawable {
		/**
		 * Null until the Handler stores the loaded image; draw checks it, so nothing is painted
		 * before then.
		 */
		private Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
