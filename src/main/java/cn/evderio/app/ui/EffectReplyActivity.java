/*
 * Lists the replies of one topic in a pull-to-refresh list with a "load more" footer, and opens
 * the post screen to add a reply. onCreate reads the reply URL and title from the intent; initData
 * parses the topic id and starts the first load. loadLvDataByMType fetches a page on a background
 * thread and posts a Message to the handler built by getLvHandler. That handler merges the data
 * through handleLvData on the UI thread and stores the load state as the list's tag. The scroll
 * listener reads the tag to decide whether to fetch the next page. An OK result from the post
 * screen triggers a refresh.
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
import cn.evderio.app.adapter.ListViewEffectReplyAdapter;
import cn.evderio.app.bean.Effect;
import cn.evderio.app.common.StringUtils;
import cn.evderio.app.common.UIHelper;
import cn.evderio.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * <p>类名: EffectReplyActivity.java</p>
 * <p>功能:政务回复界面</p>
 */
public class EffectReplyActivity extends BaseActivity {
	// 返回按钮
	private Button btnReturn;
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	//回复按钮
	private Button btnReply;
	private View.OnClickListener replyListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Only logged-in users reach the post screen; others are sent to the login screen
			// instead.
			AppContext ac = (AppContext) getApplication();
			if (ac.isLogin()){
				
				Intent intent=new Intent(EffectReplyActivity.this,PostActivity.class);
				// These extras give PostActivity the topic and title the reply belongs to; when it
				// returns OK, onActivityResult reloads the list.
				intent.putExtra("postType", 3);
				intent.putExtra("topicId", topicId);
				intent.putExtra("reply_title", replyTitle);
				startActivityForResult(intent,10);
			} else{
				UIHelper.showLoginActivity(EffectReplyActivity.this);
			}
			
		}
	};
	
	 private String replyUrl;
	 private String replyTitle;
	 /**
	  * Filled in initData from the number after the last "=" in replyUrl.
	  */
	 private int topicId;
	
	//标题栏
	private TextView tvHeadTitle;
		
		// 评论列表与数据
		private ProgressBar lvReply_foot_progress;
		private TextView lvReply_foot_more;
		private PullToRefreshListView lvReply;
		private ListViewEffectReplyAdapter lvAdapter;
		/**
		 * Backing data shared with the adapter; it is changed only in handleLvData, which runs on
		 * the UI thread through the handler.
		 */
		private List<Effect> lvReplyData = new ArrayList<Effect>();
		private View lvReply_footer;
		private Handler lvReplyHandler;
		/**
		 * Running count of items received so far, used to compute the next page index when
		 * scrolling.
		 */
		private int lvReplySumData;

		private AppContext appContext;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.zh_effect_reply);
			
			appContext = (AppContext) getApplication();
			//接收参数
			replyUrl=getIntent().getStringExtra("reply_url");
			replyTitle=getIntent().getStringExtra("reply_title");
			// initView must run first because initData builds the handler from the list, adapter
			// and footer views that initView creates.
			initView();
			initData();
		}

		// 初始化控件
		private void initView() {
			//按钮
			btnReturn = (Button) findViewById(R.id.btn_return);
			btnReply = (Button) findViewById(R.id.btn_opera);
			tvHeadTitle = (TextView) findViewById(R.id.head_title);
			tvHeadTitle.setText(getResources().getText(R.string.effect_content_title));
			btnReturn.setOnClickListener(listener);
			btnReply.setOnClickListener(replyListener);
			btnReply.setVisibility(View.VISIBLE);
			btnReply.setText(getResources().getText(R.string.news_reply));

			
			// 评论列表
			lvAdapter = new ListViewEffectReplyAdapter(this, lvReplyData,
					R.layout.zh_effect_reply_listitem,replyTitle);
			lvReply_footer = getLayoutInflater().inflate(
					R.layout.listview_footer, null);
			lvReply_foot_more = (TextView) lvReply_footer
					.findViewById(R.id.listview_foot_more);
			lvReply_foot_progress = (ProgressBar) lvReply_footer
					.findViewById(R.id.listview_foot_progress);
			lvReply = (PullToRefreshListView) findViewById(R.id.effect_reply_list_listview);
			lvReply.addFooterView(lvReply_footer);// 添加底部视图 必须在setAdapter前
			lvReply.setAdapter(lvAdapter);
			lvReply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
			lvReply.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Scroll events are forwarded so the pull-to-refresh list can track its header
					// state.
					lvReply.onScrollStateChanged(view, scrollState);

					// 数据为空--不用继续下面代码了
					if (lvReplyData.isEmpty())
						return;

					// 判断是否滚动到底部
					boolean scrollEnd = false;
					// A failed lookup of the footer position is treated as not being at the end,
					// so no load starts.
					try {
						if (view.getPositionForView(lvReply_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}

					// Only the MORE state starts a load; switching the tag to LOADING keeps
					// further scroll events from starting duplicate requests while this fetch
					// runs.
					int lvDataState = StringUtils.toInt(lvReply.getTag());
					if (scrollEnd
							&& lvDataState == UIHelper.DataType.LISTVIEW_DATA_MORE
									.getIntValue()) {
						lvReply.setTag(UIHelper.DataType.LISTVIEW_DATA_LOADING
								.getIntValue());
						lvReply_foot_more.setText(R.string.load_ing);
						lvReply_foot_progress.setVisibility(View.VISIBLE);
						// 当前pageIndex
						int pageIndex = lvReplySumData / AppContext.PAGE_SIZE;
						loadLvDataByMType(pageIndex, lvReplyHandler,
								UIHelper.ActionType.LISTVIEW_ACTION_SCROLL);
					}
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					lvReply.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			});
			lvReply.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
					loadLvDataByMType(0, lvReplyHandler,
							UIHelper.ActionType.LISTVIEW_ACTION_REFRESH);
				}
			});
		}

		// 初始化控件数据
		private void initData() {
			// A URL ending in "id=15" yields 15; with no "=", lastIndexOf gives -1 and the whole
			// URL is parsed, which throws unless it is all digits.
			int start=replyUrl.lastIndexOf("=");
			topicId=Integer.parseInt(replyUrl.substring(start+1));
			// Created here on the main thread, so messages sent from the loader thread are handled
			// on the UI thread.
			lvReplyHandler = this.getLvHandler(lvReply, lvAdapter,
					lvReply_foot_more, lvReply_foot_progress, AppContext.PAGE_SIZE);
			// 加载评论
			loadLvDataByMType(0, lvReplyHandler, UIHelper.ActionType.LISTVIEW_ACTION_INIT);
		}

		/**
		 * 根据消息中列表类型加载最新数据
		 */
		private void loadLvDataByMType(final int pageIndex, final Handler handler,
				final UIHelper.ActionType action) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					// Refresh and scroll pass true to getEffectReplyList; the initial load passes
					// false.
					boolean isRefresh = false;
					if (action == UIHelper.ActionType.LISTVIEW_ACTION_REFRESH
							|| action == UIHelper.ActionType.LISTVIEW_ACTION_SCROLL)
						isRefresh = true;
					try 
					{
						List<Effect> list = appContext.getEffectReplyList(replyUrl,
								pageIndex, isRefresh);
						// what carries the item count, or -1 on error with the exception in obj,
						// which the handler uses to choose its branch.
						msg.what = list.size();
						msg.obj = list;
					} 
					catch (AppException e) 
					{
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					msg.setData(new Bundle());
					// The action travels with the message so the handler knows whether to replace
					// or append the data.
					msg.getData().putSerializable("ActionType", action);
					handler.sendMessage(msg);
				}
			}.start();
		}

		private Handler getLvHandler(final PullToRefreshListView lv,
				final BaseAdapter adapter, final TextView more,
				final ProgressBar progress, final int pageSize) {
			return new Handler() {
				public void handleMessage(Message msg) {
					UIHelper.ActionType actiontype = (UIHelper.ActionType) msg.getData()
							.getSerializable("ActionType");
					if (msg.what >= 0) {
						handleLvData(msg.what, msg.obj, actiontype);

						// A short page means no more data: with a page size of 20, 12 items mark
						// the list FULL and 20 items leave it at MORE.
						if (msg.what < pageSize) {
							lv.setTag(UIHelper.DataType.LISTVIEW_DATA_FULL.getIntValue());
							adapter.notifyDataSetChanged();
							more.setText(R.string.load_full);
						} else if (msg.what == pageSize) {
							lv.setTag(UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue());
							adapter.notifyDataSetChanged();
							more.setText(R.string.load_more);
						}
					} else if (msg.what == -1) {
						// 有异常-显示加载出错 & 弹出错误消息
						lv.setTag(UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue());
						more.setText(R.string.load_error);
						((AppException) msg.obj)
								.makeToast(EffectReplyActivity.this);
					}
					// Checked after every result, so an empty adapter overrides the FULL, MORE or
					// error text with the empty message.
					if (adapter.getCount() == 0) {
						lv.setTag(UIHelper.DataType.LISTVIEW_DATA_EMPTY.getIntValue());
						more.setText(R.string.load_empty);
					}
					progress.setVisibility(ProgressBar.GONE);
					// A pull refresh closes the header with the update time and jumps back to the
					// top.
					if (actiontype == UIHelper.ActionType.LISTVIEW_ACTION_REFRESH) {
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
		 * listview数据处理
		 * 
		 * @param what
		 *            数量
		 * @param obj
		 *            数据
		 * @param actiontype
		 *            操作类型
		 */
		private void handleLvData(int what, Object obj,
				UIHelper.ActionType actiontype) {
			// Init, refresh and catalog change replace the whole list; scroll appends to it.
			switch (actiontype) {
			case LISTVIEW_ACTION_INIT:
			case LISTVIEW_ACTION_REFRESH:
			case LISTVIEW_ACTION_CHANGE_CATALOG:
				List<Effect> nlist = (List<Effect>) obj;
				lvReplySumData = what;
				if (actiontype == UIHelper.ActionType.LISTVIEW_ACTION_REFRESH) {
					if (lvReplyData.size() > 0) {
						for (Effect effect : nlist) {
							boolean b = false;
							for (Effect tmp : lvReplyData) {
								if (effect.topicid == tmp.topicid) {
									b = true;
									break;
								}
							}
						}
					}
				}
				lvReplyData.clear();// 先清除原有数据
				lvReplyData.addAll(nlist);
				break;
			case LISTVIEW_ACTION_SCROLL:
				List<Effect> list = (List<Effect>) obj;
				// The total grows by the count received, even when duplicate items are skipped
				// below.
				lvReplySumData += what;
				if (lvReplyData.size() > 0) {
					for (Effect effect1 : list) {
						boolean b = false;
						for (Effect tmp : lvReplyData) {
							if (effect1.topicid == tmp.topicid) {
								b = true;
								break;
							}
						}
						// An item is appended only if no loaded item has the same topicid.
						if (!b)
							lvReplyData.add(effect1);
					}
				} else {
					lvReplyData.addAll(list);
				}
				break;}

		}


		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Any OK result, whatever the request code, reloads page 0 as a refresh so the new
			// reply appears.
			if(resultCode==RESULT_OK)
			{
				loadLvDataByMType(0, lvReplyHandler, UIHelper.ActionType.LISTVIEW_ACTION_REFRESH);
			}
		}		
}
