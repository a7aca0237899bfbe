/*
 * Bitmap helpers for downloading through ApiClient, reading and writing images in the app's
 * private files directory, sampled decoding of large files, and scaling. Read helpers return null
 * when a file is missing or cannot be decoded.
 */
package cn.evderio.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import cn.evderio.app.AppException;
import cn.evderio.app.api.ApiClient;
import cn.evderio.app.bean.URLs;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片操作工具包：网络图片、应用文件中的图片缓存、缩放
 */
public class ImageUtils {

	/**
	 * 下载网络图片；不带http的相对路径按论坛地址补全
	 */
	public static Bitmap getWebImage(String url) throws AppException {
		// A relative path is prefixed with IMAGE_TEST_URL after one leading '/' is dropped; url
		// must not be null.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = URLs.IMAGE_TEST_URL + (url.startsWith("/") ? url.substring(1) : url);
		}
		return ApiClient.getNetBitmap(url);
	}

	/**
	 * 读取应用文件目录中的图片，不存在或无法解码时为null
	 */
	public static Bitmap getBitmap(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			// decodeStream returns null for data it cannot decode.
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 按屏幕宽度压缩采样读取应用文件目录中的大图
	 */
	public static Bitmap getCompressBitmap(Context context, String fileName) {
		String path = context.getFilesDir() + "/" + fileName;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size and loads no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int sample = 1;
		// The sample doubles while the halved width still reaches the screen width, e.g. width
		// 4000 and screen 1080: 2000 ≥ 1080 gives 2, then 1000 < 1080 stops, so the decoded width
		// is 2000.
		while (screenWidth > 0 && opts.outWidth / (sample * 2) >= screenWidth) {
			sample *= 2;
		}
		// New options so the second pass decodes pixels instead of bounds only.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 保存图片到应用文件目录，jpg文件名存为JPEG，其余存为PNG
	 */
	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null || StringUtils.isEmpty(fileName))
			return;
		String lower = fileName.toLowerCase();
		// Files whose names end in .jpg or .jpeg (case ignored) are saved as JPEG and all others
		// as PNG; PNG ignores the quality value of 100.
		Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		// MODE_PRIVATE replaces any existing file of that name.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			bitmap.compress(format, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 将图片缩放到指定宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height scale independently, so the aspect ratio can change, e.g. 200x100 to
		// 100x100 uses 0.5 by 1.0.
		matrix.postScale((float) width / w, (float) height / h);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * 等比缩小到边长square的正方形之内，本来就在其内的尺寸不变
	 */
	public static int[] scaleImageSize(int[] img_size, int square_size) {
		int w = img_size[0];
		int h = img_size[1];
		// The same array instance is returned when the size already fits.
		if (w <= square_size && h <= square_size)
			return img_size;
		// e.g. 1200x800 in a square of 600: ratio 0.5 gives 600x400; Math.max keeps each side at
		// least 1, so 5000x2 gives 600x1.
		double ratio = (double) square_size / Math.max(w, h);
		return new int[] { Math.max(1, (int) Math.round(w * ratio)),
				Math.max(1, (int) Math.round(h * ratio)) };
	}

	/**
	 * 从Uri读取图片，读不到时为null
	 */
	public static Bitmap decodeUriAsBitmap(Uri uri, Context context) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			// A missing source is logged and gives null.
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
