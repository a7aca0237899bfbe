/*
 * Shows one post, given by the "topicId" intent extra, and lets it be edited. A shared Runnable
 * fetches the details off the UI thread while a cancelable progress dialog is shown.
 * postDetailHandler then dismisses the dialog and either shows a toast or fills the title, date
 * and HTML content. Both onCreate and a successful edit return start the same fetch and must first
 * show a new dialog, since the handler always dismisses dialog.
 */
package cn.evderio.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.evderio.app.AppContext;
import cn.evderio.app.AppException;
import cn.evderio.app.R;
import cn.evderio.app.bean.Posts;
import cn.evderio.app.common.HtmlRegexpUtils;
import cn.evderio.app.common.UIHelper;
import cn.evderio.app.widget.URLImageGetter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostShowActivity extends BaseActivity {
	private Button btnBack;
	private Button btnEdit;
	private TextView ptitle;
	private TextView pcontent;
	private TextView pdate;
	private String title;
	private String content;
	private Posts post;
	private int topicId;// 主题ID
	private ProgressDialog dialog;

	private static final int SUCCESS = 1;
	private static final int FAIL = 0;

	private AppContext pContext; // 全局

	/**
	 * 网络加载帖子的详细内容
	 */
	private Runnable postDetailThread = new Runnable() {
		@Override
		public void run() {
			try {
				// The result counts as success only when a post with a non-null title comes back;
				// anything else sends FAIL, and an AppException is sent as what -1.
				Posts post = pContext.postDetails(topicId);
				if (post != null && post.getTitle() != null) {
					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = post;
					postDetailHandler.sendMessage(msg);
				} else {
					postDetailHandler.sendEmptyMessage(FAIL);
				}
			} catch (AppException e) {
				e.printStackTrace();
				postDetailHandler.sendMessage(postDetailHandler.obtainMessage(-1, e));
			}
		}
	};

	/**
	 * 更新已打开的帖子对话框handler
	 */
	private Handler postDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();// 不管是否返回成功都要停止对话框
			switch (msg.what) {
			case -1:
				((AppException) msg.obj).makeToast(PostShowActivity.this);
				break;
			case FAIL:
				UIHelper.ToastMessage(
						PostShowActivity.this,
						PostShowActivity.this
								.getResources()
								.getText(R.string.app_image_upload_fail)
								.toString());
				break;
			case SUCCESS:
				// Kept in the field so the edit button passes the loaded post; before this it is
				// the empty Posts from initview.
				post = (Posts) msg.obj;
				title = post.getTitle();

				// 取得上传图片的内容，并进行HTML格式替换，放在整个内容之前
				String reg = "(\\[upload.*\\[/upload\\])";
				Pattern p_upload = Pattern.compile(reg);
				Matcher m_upload = p_upload.matcher(post.getContent());
				String s_upload = "";
				// Only the first match is moved in front of the text; replaceAll below removes
				// every match from the body.
				if (m_upload.find()) {
					s_upload = m_upload.group();
				}
				s_upload = HtmlRegexpUtils.replaceUploadImgTag(s_upload);
				content = s_upload
						+ HtmlRegexpUtils.replaceUploadImgTag(post.getContent()
								.replaceAll(reg, ""));
				ptitle.setText(title);
				// URLImageGetter gives each img tag a placeholder and fetches the image on its own
				// thread, so no download runs on the UI thread.
				pcontent.setText(Html.fromHtml(content, new URLImageGetter(PostShowActivity.this, pcontent), null));
				pdate.setText(post.getDateandtime());
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_post_show);
		pContext = (AppContext) getApplication();
		// 从主题列表传递过来的ID
		topicId = this.getIntent().getExtras().getInt("topicId");
		// load GUI controls
		initview();

		// load data
		dialog = ProgressDialog.show(PostShowActivity.this, getResources()
				.getText(R.string.app_name), getResources().getText(
				R.string.data_loading), true);
		dialog.setCancelable(true);
		new Thread(postDetailThread).start();// 创建一个异步获取详细的线程
	}

	private void initview() {
		post = new Posts();
		btnBack = (Button) findViewById(R.id.btn_return);
		btnEdit = (Button) findViewById(R.id.btn_opera);
		ptitle = (TextView) findViewById(R.id.post_title);
		pcontent = (TextView) findViewById(R.id.post_content);
		pdate = (TextView) findViewById(R.id.post_date);
		// 初始化编辑按钮，设置可见，并附上监听器
		btnEdit.setVisibility(View.VISIBLE);
		btnEdit.setText(R.string.news_edit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 创建Intent传递信息
				Intent intent = new Intent(PostShowActivity.this,
						PostActivity.class);
				// Mode 2 hands the whole loaded post to PostActivity, so edits start from the
				// shown content.
				intent.putExtra("postType", 2);// 2为编辑
				intent.putExtra("post", post);
				startActivityForResult(intent, 20);
			}
		});

		// 返回按钮监听器，关闭当前页面
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PostShowActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A fetch still running may finish later; its dialog must not outlive this window.
		dialog.dismiss();
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads through the same Runnable so the view shows the edited post; a new dialog is
		// needed because the handler will dismiss it.
		if (resultCode == RESULT_OK) {// 编辑成功后刷新
			dialog = ProgressDialog.show(PostShowActivity.this, getResources()
					.getText(R.string.app_name), getResources().getText(
					R.string.data_loading), true);
			dialog.setCancelable(true);
			new Thread(postDetailThread).start();// 创建一个异步获取详细的线程
		}
	}
}
