/*
 * Shows a pull-to-refresh list of posts that loads one page at a time and supports opening a post,
 * creating a new one, pull-to-refresh and loading more on scroll. Each load runs on a fresh thread
 * through loadLvDataByMType and reports back to the handler built by getLvHandler, which merges
 * the result through handleLvData and updates the footer. The list view's tag holds the load state
 * as a DataType int; the scroll listener starts a new page only while that tag is MORE.
 * lvPostSumData counts the posts fetched so far and decides the next page index. Handler creation
 * in initData must come before any load, since each load posts to lvPostHandler.
 */
package cn.evderio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evderio.app.AppContext;
import cn.evderio.app.AppException;
import cn.evderio.app.R;
import cn.evderio.app.adapter.ListViewMineAdapter;
import cn.evderio.app.bean.Posts;
import cn.evderio.app.common.StringUtils;
import cn.evderio.app.common.UIHelper;
import cn.evderio.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostListActivity extends BaseActivity {
	private Button btnReturn;
	private Button btnPost;
	private TextView tvHeadTitle;

	// 列表相关属性
	private ListViewMineAdapter lvAdapter;
	/**
	 * Backing list shared with lvAdapter, so changes here show after notifyDataSetChanged; it is
	 * changed only in handleLvData, on the UI thread.
	 */
	private List<Posts> lvPostData = new ArrayList<Posts>();
	private Handler lvPostHandler;
	private View lvPost_footer;
	private TextView lvPost_foot_more;
	private ProgressBar lvPost_foot_progress;
	private PullToRefreshListView lvPosts;
	/**
	 * Sum of the counts the server returned, not lvPostData.size(): scroll loads add every
	 * returned row here, including duplicates that were dropped.
	 */
	private int lvPostSumData; // 加载总数

	// 其他
	private AppContext appContext; // 全局Context

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_my_list);
		// Kept so worker threads can call getPostList on the application object.
		appContext = (AppContext) getApplication();
		// load GUI controls
		initView();

		// load data
		initData();
	}

	/**
	 * @注册各控件
	 */
	private void initView() {
		btnReturn = (Button) findViewById(R.id.btn_return);
		btnPost = (Button) findViewById(R.id.btn_opera);
		// 修改新增按钮的属性
		btnPost.setText(R.string.news_post);
		btnPost.setVisibility(View.VISIBLE);

		tvHeadTitle = (TextView) findViewById(R.id.head_title);
		// 设置标题的名字
		tvHeadTitle.setText(this.getResources().getText(
				R.string.news_publish_list));

		// 设置监听器
		btnReturn.setOnClickListener(listener);
		btnPost.setOnClickListener(postListener);
		// 帖子ListView数据的初始化
		lvAdapter = new ListViewMineAdapter(this, lvPostData,
				R.layout.zh_my_listitem);
		// The footer shows the load state text and the spinner for scroll loads.
		lvPost_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvPost_foot_more = (TextView) lvPost_footer
				.findViewById(R.id.listview_foot_more);
		lvPost_foot_progress = (ProgressBar) lvPost_footer
				.findViewById(R.id.listview_foot_progress);
		lvPosts = (PullToRefreshListView) findViewById(R.id.my_list);
		lvPosts.addFooterView(lvPost_footer);// 添加底部视图
		lvPosts.setAdapter(lvAdapter);
		lvPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 and the footer row carry no post. Other positions go through the
				// parent's adapter, which is the list view's wrapper around lvAdapter and counts
				// the same added rows as the click position.
				if (position == 0 || view == lvPost_footer)
					return;
				Posts posts = (Posts) parent.getAdapter().getItem(position);
				if (posts != null)
					UIHelper.showPostShowActivity(view.getContext(),
							posts.getTopicid());
			}
		});
		lvPosts.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh widget keeps tracking scroll state before
				// any early return.
				lvPosts.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvPostData.isEmpty())
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// getPositionForView throws or misses when the footer is not attached as a
					// visible child, and that case counts as not at the end.
					if (view.getPositionForView(lvPost_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// StringUtils.toInt turns the tag, set to a DataType int elsewhere, back into a
				// number.
				int lvDataState = StringUtils.toInt(lvPosts.getTag());
				if (scrollEnd
						&& lvDataState == UIHelper.DataType.LISTVIEW_DATA_MORE
								.getIntValue()) {
					// Switching to LOADING before the thread starts stops later scroll events from
					// firing a second load for the same page.
					lvPosts.setTag(UIHelper.DataType.LISTVIEW_DATA_LOADING
							.getIntValue());
					lvPost_foot_more.setText(R.string.load_ing);
					lvPost_foot_progress.setVisibility(View.VISIBLE);
					// Next page index from posts already fetched: if PAGE_SIZE were 20 and 40
					// posts had arrived, this asks for page 2.
					int pageIndex = lvPostSumData / AppContext.PAGE_SIZE;
					loadLvDataByMType(pageIndex, lvPostHandler,
							UIHelper.ActionType.LISTVIEW_ACTION_SCROLL);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvPosts.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvPosts.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always asks for page 0, and only this action sets isRefresh in the
				// fetch.
				loadLvDataByMType(0, lvPostHandler,
						UIHelper.ActionType.LISTVIEW_ACTION_REFRESH);
			}
		});
	}

	private void initData() {
		// Built here, on the UI thread, so the handler's messages are handled there.
		lvPostHandler = this.getLvHandler(lvPosts, lvAdapter, lvPost_foot_more,
				lvPost_foot_progress, AppContext.PAGE_SIZE);
		loadLvDataByMType(0, lvPostHandler,
				UIHelper.ActionType.LISTVIEW_ACTION_INIT);
	}

	/**
	 * @加载主题列表数据
	 */
	private void loadLvDataByMType(final int pageIndex, final Handler handler,
			final UIHelper.ActionType action) {
		// Network work runs off the UI thread. The result goes back as one Message: what is the
		// row count or -1, obj is the list or the AppException, and the action travels in a Bundle
		// so the handler knows how to merge.
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == UIHelper.ActionType.LISTVIEW_ACTION_REFRESH)
					isRefresh = true;
				try {
					List<Posts> list = appContext.getPostList(pageIndex,
							isRefresh).getPostslist();
					msg.what = list.size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				Bundle bd = new Bundle();
				bd.putSerializable("ActionType", action);
				msg.setData(bd);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 下载数据后触发
	 * 
	 * @param pageSize
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more, final ProgressBar progress,
			final int pageSize) {
		// Applies a load result on the UI thread. A count below pageSize marks the list FULL, a
		// count equal to it marks MORE, and an error leaves MORE so the next scroll to the end
		// retries.
		return new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.ActionType actiontype = (UIHelper.ActionType) msg
						.getData().getSerializable("ActionType");

				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, actiontype);
					if (msg.what < pageSize) {
						lv.setTag(UIHelper.DataType.LISTVIEW_DATA_FULL
								.getIntValue());
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(UIHelper.DataType.LISTVIEW_DATA_MORE
								.getIntValue());
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(UIHelper.DataType.LISTVIEW_DATA_MORE
							.getIntValue());
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(PostListActivity.this);
				}
				// Checked after any outcome, so an empty adapter overrides the FULL or error text
				// with the empty state.
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.DataType.LISTVIEW_DATA_EMPTY
							.getIntValue());
					more.setText(R.string.load_empty);
				}
				// The spinner is hidden after every result, whether it succeeded or failed.
				progress.setVisibility(ProgressBar.GONE);
				if (actiontype == UIHelper.ActionType.LISTVIEW_ACTION_REFRESH) {
					// Only refresh and catalog change close the pull header and jump to the top;
					// init and scroll keep the position.
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (actiontype == UIHelper.ActionType.LISTVIEW_ACTION_CHANGE_CATALOG) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * @描述：根据返回列表数据的不同状态，去执行不同的功能代码
	 * @param what
	 * @param obj
	 * @param actiontype
	 */
	private void handleLvData(int what, Object obj,
			UIHelper.ActionType actiontype) {
		// Runs before notifyDataSetChanged in the handler, so the adapter is told only once the
		// data is in place.
		switch (actiontype) {
		case LISTVIEW_ACTION_INIT:
		case LISTVIEW_ACTION_REFRESH:
		case LISTVIEW_ACTION_CHANGE_CATALOG:
			List<Posts> nlist = (List<Posts>) obj;
			// Init, refresh and catalog change replace the whole list and restart the count at
			// this page's size.
			lvPostSumData = what;
			if (actiontype == UIHelper.ActionType.LISTVIEW_ACTION_REFRESH
					&& lvPostData.size() > 0) {
				for (Posts news1 : nlist) {
					boolean b = false;
					for (Posts news2 : lvPostData) {
						if (news1.topicid == news2.topicid) {
							b = true;
							break;
						}
					}
				}
			}
			lvPostData.clear();// 先清除原有数据
			lvPostData.addAll(nlist);
			break;
		case LISTVIEW_ACTION_SCROLL:
			// Scroll appends only posts whose topicid is not already shown. If 20 were shown and
			// 20 arrive with 2 repeats, 18 are added and the sum becomes 40.
			List<Posts> list = (List<Posts>) obj;
			lvPostSumData += what;
			if (lvPostData.size() > 0) {
				for (Posts posts : list) {
					boolean b = false;
					for (Posts posts2 : lvPostData) {
						if (posts.topicid == posts2.topicid) {
							b = true;
							break;
						}
					}
					if (!b)
						lvPostData.add(posts);
				}
			} else {
				lvPostData.addAll(list);
			}
			break;
		}
	}

	/**
	 * @点击返回按钮则将该Activity关闭
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			PostListActivity.this.finish();
		}
	};

	/**
	 * @点击发表新增按钮
	 */
	private View.OnClickListener postListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 创建Intent传递信息
			Intent intent = new Intent(PostListActivity.this, PostActivity.class);
			// Extras tell PostActivity to create a new post, with no topic, opened from this list.
			intent.putExtra("postType", 0);// 0为新增
			intent.putExtra("topicId", 0);
			intent.putExtra("isFromList", true);
			startActivityForResult(intent, 20);
		}
	};

	/**
	 * 从后继窗口返回数据后调用该方法
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful return, whatever the request code, reloads from page 0 as a fresh init.
		if (resultCode == RESULT_OK) {
			loadLvDataByMType(0, lvPostHandler,
					UIHelper.ActionType.LISTVIEW_ACTION_INIT);
		}
	}
}
