/*
 * Loads remote images into ImageViews through a memory cache, a disk cache in the app's files
 * directory and a shared five-thread download pool. A load call first records the URL the view
 * should now show, then tries memory, then disk, and otherwise shows a default bitmap and queues a
 * job. The job downloads on a pool thread and hands the bitmap to a Handler on the caller's
 * thread. That Handler displays and saves the bitmap only if the view still wants the same URL.
 * Full-size and scaled copies are kept apart by a separate memory map and a file-name prefix.
 */
package cn.evderio.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.evderio.app.AppException;
import cn.evderio.app.api.ApiClient;
import cn.evderio.app.widget.DragImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapManager {

	/**
	 * This prefix goes before the file name, so scaled copies sit on disk beside the full-size
	 * files under different names.
	 */
	private static String scaleprefix = "scale_";
	
	/**
	 * Static and shared by every instance, and synchronized because pool threads fill them while
	 * the UI thread reads them. Soft references let the GC drop bitmaps under memory pressure, so a
	 * present key can still yield null.
	 */
	private static Map<String, SoftReference<Bitmap>> cache;
	
	/**
	 * This map is keyed by the same URL as cache but holds the reduced copies made in
	 * downloadBitmap. Only the scale methods read it.
	 */
	private static Map<String, SoftReference<Bitmap>> scalecache;
	
	/**
	 * The pool is shared by every instance. At most five downloads run at once, and further jobs
	 * wait in the executor's queue.
	 */
	private static ExecutorService pool;
	
	/**
	 * Each view maps to the URL it was last asked to show. Handlers compare this with their own
	 * URL, so a slow earlier download cannot overwrite a newer request for a reused view. Weak
	 * keys let views that are no longer used be collected.
	 */
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * This fallback image applies when a caller passes no default of its own.
	 */
	private Bitmap defaultBmp;

	static {
		cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		scalecache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		pool = Executors.newFixedThreadPool(5);
	}

	public BitmapManager() {
		
	}

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}

	public void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, this.defaultBmp, 0, 0);
	}

	/**
	 * The URL is registered before the cache lookup, so even a cache hit invalidates any pending
	 * job for this view. A width and height of 0 come from the two-argument overload.
	 */
	public void loadBitmap(final String url, final ImageView imageView,
			 Bitmap defaultBmp, final int width, final int height) {

		imageViews.put(imageView, url);

		Bitmap bitmap = getBitmapFromCache(imageView.getContext(), url);

		// A null default falls back to the instance's bitmap, which may itself be null.
		if(defaultBmp == null) 
			defaultBmp = this.defaultBmp;
		
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(defaultBmp);
			queueJob(url, imageView, width, height);
		}
	}

	public void loadScaleBitmap(final String url, final ImageView imageView, Bitmap defaultBmp) {

		imageViews.put(imageView, url);

		Bitmap bitmap = getScaleBitmapFromCache(imageView.getContext(), url);

		if(defaultBmp == null) 
			defaultBmp = this.defaultBmp;
		
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(defaultBmp);
			queueScaleJob(url, imageView, 0, 0);
		}
	}
	
	/**
	 * Memory is checked first, then the disk file named after the URL, and a disk hit is copied
	 * into memory. With a null context only memory is consulted.
	 */
	public static Bitmap getBitmapFromCache(Context context, String url) {
		Bitmap bitmap = null;

		if (cache.containsKey(url))
			bitmap = cache.get(url).get();

		if (bitmap == null && context != null) {
			String filename = FileUtils.getFileName(url);
			bitmap = getBitmapFromSDCache(context, filename);
			if (bitmap != null) {
				cache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	public static Bitmap getScaleBitmapFromCache(Context context, String url) {
		Bitmap bitmap = null;

		if (scalecache.containsKey(url))
			bitmap = scalecache.get(url).get();

		if (bitmap == null && context != null) {
			String filename = scaleprefix + FileUtils.getFileName(url);
			bitmap = getBitmapFromSDCache(context, filename);
			if (bitmap != null) {
				scalecache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
	
	public static Bitmap getBitmapFromSDCache(Context context, String filename) {
		Bitmap bitmap = null;
		// Disk entries are plain files directly under the app's internal files directory.
		String filepath = context.getFilesDir() + File.separator + filename;
		File file = new File(filepath);
		if (file.exists()) {
			bitmap = ImageUtils.getBitmap(context, filename);
		}
		return bitmap;
	}
	
	/**
	 * 用于处理大图，添加拖动，放大和缩小功能
	 * 
	 * @param url
	 * @param imageView
	 * @param screenWidth
	 * @param screenHeigh
	 */
	public void loadDragImageBitmap(final String url, final DragImageView imageView, final int screenWidth, final int screenHeigh) {
		
		imageViews.put(imageView, url);
		
		// A null context limits this lookup to memory, and the file check below stands in for the
		// disk step.
		Bitmap bitmap = getBitmapFromCache(null, url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			
		} else {

			String filename = FileUtils.getFileName(url);
			String filepath = imageView.getContext().getFilesDir()+ File.separator + filename;
			File file = new File(filepath);
			
			if (file.exists()) {
				bitmap = ImageUtils.getBitmap(imageView.getContext(), filename);
				// The file is zoomed to its own width and height before display.
				bitmap = ImageUtils.zoomBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
				imageView.setImageBitmap(bitmap);
			} else {
				// This method has no default parameter, so the instance's defaultBmp is shown.
				imageView.setImageBitmap(defaultBmp);
				queueNormalJob(url, imageView, screenWidth, screenHeigh);
			}
		}
	}
		
	/**
	 * 用于处理大图，压缩缩放大小处理
	 * 
	 * @param url
	 * @param imageView
	 * @param screenWidth
	 * @param screenHeigh
	 */
	public void loadImageBitmap(final String url, final ImageView imageView, final int screenWidth, final int screenHeigh) {
		
		imageViews.put(imageView, url);
		
		Bitmap bitmap = getBitmapFromCache(null, url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			
		} else {
			String filename = FileUtils.getFileName(url);
			String filepath = imageView.getContext().getFilesDir()+ File.separator + filename;
			File file = new File(filepath);
			
			if (file.exists()) {
				bitmap = ImageUtils.getCompressBitmap(imageView.getContext(), filename);
				bitmap = ImageUtils.zoomBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageBitmap(defaultBmp);
				queueNormalJob(url, imageView, screenWidth, screenHeigh);
			}
		}
	}
		
	/**
	 * 对大图进行优化，加载时进行等比例压缩
	 * 
	 * @param url
	 * @param imageView
	 * @param screenWidth
	 * @param screenHeigh
	 */
	public void queueNormalJob(final String url, final ImageView imageView,
			final int screenWidth, final int screenHeigh) {
		// new Handler() binds to the calling thread's Looper, so this method must be called on a
		// thread that has one, normally the UI thread, and handleMessage runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						Bitmap bmp = (Bitmap) msg.obj;
						// 对大图进行优化，加载时进行压缩
						try {
							int w = bmp.getWidth();
							int h = bmp.getHeight();
							Matrix matrix = new Matrix();
							// The smaller ratio wins, so the image fits inside the given box with
							// its aspect ratio kept. For example, a 960x1200 bitmap in a 480x800
							// box gives s1=0.5 and s2≈0.667, so the result is scaled by 0.5 to
							// 480x600.
							float s1 = (float) screenWidth / w;
							float s2 = (float) screenHeigh / h;
							if (s1 < s2) {
								matrix.postScale(s1, s1);
							} else {
								matrix.postScale(s2, s2);
							}
							Bitmap nbmp = Bitmap.createBitmap(bmp, 0, 0, w, h,
									matrix, true);
							imageView.setImageBitmap(nbmp);
							ImageUtils.saveImage(imageView.getContext(),
									FileUtils.getFileName(url), nbmp);
						} catch (Exception e) {
							e.printStackTrace();
							if (e instanceof IOException) {
								AppException.io(e);
							} else {
								AppException.parse(e);
							}
						}
					}
				}
			}
		};
		pool.execute(new Runnable() {
			
			@Override
			public void run() {
				// The message is sent even when the download fails. msg.obj then stays null, and
				// the handler leaves the default image in place.
				Message msg = Message.obtain();
				try {
					msg.obj = downloadBitmap(url, screenWidth, screenHeigh);
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		});
	}
	
	public void queueJob(final String url, final ImageView imageView,
			final int width, final int height) {
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
						
				String tag = imageViews.get(imageView);				
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {						
						Bitmap bmp = (Bitmap) msg.obj;
						try {
							imageView.setImageBitmap(bmp);
							
							// 保存缓存
							ImageUtils.saveImage(imageView.getContext(),
									FileUtils.getFileName(url), bmp);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			}
		};
		
		pool.execute(new Runnable() {
			
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					msg.obj = downloadBitmap(url, width, height);
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		});

	}

	public void queueScaleJob(final String url, final ImageView imageView,
			final int width, final int height) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
					
				String tag = imageViews.get(imageView);				
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {	
						
						// downloadBitmap stored the reduced copy in scalecache before this message
						// was sent. That copy is shown unless the GC has already cleared it, in
						// which case the full-size download is used.
						Bitmap bmp = getScaleBitmapFromCache(null, url);
						if(bmp == null) {
							bmp = (Bitmap) msg.obj;
						}
						
						imageView.setImageBitmap(bmp);
						// 保存压缩缓存
						try {
							// The file is saved under the prefixed name, so
							// getScaleBitmapFromCache can find it on disk later.
							ImageUtils.saveImage(imageView.getContext(),
									scaleprefix + FileUtils.getFileName(url), bmp);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			}
		};

		pool.execute(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					msg.obj = downloadBitmap(url, width, height);
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * The width and height arguments are not used in this method.
	 */
	private Bitmap downloadBitmap(String url, int width, int height)
			throws AppException {
		Bitmap bmp = null;
		try {

			// getNetBitmap runs on a pool thread, and both cache maps are synchronized for this.
			bmp = ApiClient.getNetBitmap(url);

			// 生成压缩位图
			if (bmp != null) {
				// An OutOfMemoryError here or during the download is swallowed. Whatever bmp holds
				// at that moment is returned without being stored in either cache.
				int[] size = ImageUtils.scaleImageSize(new int[] { bmp.getWidth(), bmp.getHeight() }, 200);
				Bitmap nbmp = ImageUtils.zoomBitmap(bmp, size[0], size[1]);
				scalecache.put(url, new SoftReference<Bitmap>(nbmp));
			}

			// A null download still stores an empty reference. getBitmapFromCache treats that
			// entry as a miss and goes on to the disk.
			cache.put(url, new SoftReference<Bitmap>(bmp));

		} catch (OutOfMemoryError e) {
			// 内存不足时忽略，不抛出异常

		} catch (Exception e) {
			// Any other failure becomes a network AppException whose message includes the URL. The
			// pool runnable logs it and posts a message with no bitmap.
			throw AppException.network(new Exception("图片加载失败的URL:" + url + "\n 异常信息:" + e.getMessage(), e));
		}

		// When nothing was obtained, null is returned, so the handler neither shows nor saves
		// anything and the view keeps the default image it was given.
		return bmp;
	}

}
