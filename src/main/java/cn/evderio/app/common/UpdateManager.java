/*
 * Checks a version description on the server against the installed versionCode and offers a
 * download when the server's is higher. checkAppUpdate stores the context and current version,
 * then fetches and parses the description on a new thread. The result, or the AppException, goes
 * back in a Message to a Handler that picks the notice dialog, a message dialog or a toast.
 * mContext and mUpdate are shared fields, so the dialogs use whatever the latest check stored, and
 * getUpdateManager hands every caller the same instance.
 */
package cn.evderio.app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.evderio.app.AppContext;
import cn.evderio.app.AppException;
import cn.evderio.app.R;
import cn.evderio.app.api.ApiClient;
import cn.evderio.app.bean.URLs;
import cn.evderio.app.bean.Update;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 应用程序更新工具包：读取服务器上的版本描述，有新版本时提示下载
 */
public class UpdateManager {

	private static final int CHECK_OK = 1;
	private static final int CHECK_FAIL = -1;

	/**
	 * Created on the first getUpdateManager call and reused after that.
	 */
	private static UpdateManager updateManager;

	private Context mContext;
	private int curVersionCode;
	private Update mUpdate;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 * 
	 * @param context
	 * @param isShowMsg 是否在已是最新版本或检查失败时提示
	 */
	public void checkAppUpdate(Context context, final boolean isShowMsg) {
		this.mContext = context;
		getCurrentVersion();
		// Created on the calling (main) thread, so the result is shown on the UI thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// A null obj (the description had no android node) takes the else branch, so with
				// isShowMsg set it shows the cannot-get-info message, not the up-to-date one.
				if (msg.what == CHECK_OK && msg.obj != null) {
					mUpdate = (Update) msg.obj;
					// Only a strictly higher server versionCode counts as new: installed 12 and
					// server 12 gives the up-to-date message when isShowMsg is set.
					if (mUpdate.getVersionCode() > curVersionCode) {
						showNoticeDialog();
					} else if (isShowMsg) {
						showMessageDialog("您当前已经是最新版本");
					}
				} else if (isShowMsg) {
					if (msg.obj instanceof AppException)
						((AppException) msg.obj).makeToast(mContext);
					else
						showMessageDialog("无法获取版本更新信息");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Network and parse failures arrive as AppException and are sent as CHECK_FAIL
					// with the exception as obj, so the Handler can show it as a toast.
					msg.obj = getUpdateInfo();
					msg.what = CHECK_OK;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = CHECK_FAIL;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 读取服务器上的版本描述；没有android节点时返回null
	 */
	private Update getUpdateInfo() throws AppException {
		String xml = ApiClient.http_get((AppContext) mContext.getApplicationContext(),
				URLs.UPDATE_VERSION, null);
		try {
			return Update.parse(new ByteArrayInputStream(xml.getBytes(ApiClient.UTF_8)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/**
	 * 当前程序的版本号
	 */
	private void getCurrentVersion() {
		try {
			// If the lookup fails, curVersionCode keeps its previous value, which is 0 before any
			// successful check.
			curVersionCode = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示有新版本的对话框：版本名与更新日志，下载按钮打开downloadUrl
	 */
	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("软件版本更新")
				.setMessage("发现新版本 " + mUpdate.getVersionName() + "\n\n" + mUpdate.getUpdateLog())
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(mUpdate.getDownloadUrl())));
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void showMessageDialog(String message) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.app_prompt_title)
				.setMessage(message)
				.setPositiveButton(R.string.app_ok, null)
				.create().show();
	}
}
