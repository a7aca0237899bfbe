/*
 * Shows three paged news lists on the pages of a horizontal ScrollLayout; a row of three buttons
 * and swiping both switch pages, and the button of the current page is disabled. Each list has its
 * own backing list, adapter, footer, Handler and running item count. loadLvDataByMType fetches a
 * page on a new thread and posts the result, tagged with its ModuleType and ActionType, to that
 * list's Handler on the main thread. The Handler merges the items through handleLvData and stores
 * a load state in the list's tag, which gates later scroll loads. Only the first list loads during
 * onCreate; each other list loads the first time its page is shown while it is still empty.
 */
package cn.evderio.app.ui;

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
import cn.evderio.app.adapter.ListViewNewsAdapter;
import cn.evderio.app.bean.News;
import cn.evderio.app.bean.NewsList;
import cn.evderio.app.common.ModuleType;
import cn.evderio.app.common.StringUtils;
import cn.evderio.app.common.UIHelper;
import cn.evderio.app.common.UIHelper.ActionType;
import cn.evderio.app.widget.PullToRefreshListView;
import cn.evderio.app.widget.ScrollLayout;
import cn.evderio.app.widget.ScrollLayout.OnViewChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeopleLifeActivity extends TabBaseActivity {

	private Button btnTitleSetting;

	private ScrollLayout mScrollLayout;

	private Button frame_btn_people_mszz;
	private Button frame_btn_people_wsfy;
	private Button frame_btn_people_zxjl;

	/**
	 * Index 0..2 of the highlighted tab; it starts at the int default 0, which setCurPoint relies
	 * on.
	 */
	private int curTabIndex;
	private AppContext appContext;// 全局Context
	// 大家关注_网事方言
	private PullToRefreshListView lvWSFY;
	private ListViewNewsAdapter lvWSFYAdapter;
	/**
	 * handleLvData clears and refills this list in place rather than replacing it, because this
	 * instance is the one the adapter was built with.
	 */
	private List<News> lvWSFYData = new ArrayList<News>();
	private Handler lvWSFYHandler;
	private View lvWSFY_footer;
	private TextView lvWSFY_foot_more;
	private ProgressBar lvWSFY_foot_progress;
	/**
	 * Items loaded so far: set to the page count on init or refresh and increased by each scroll
	 * page's count. It is divided by PAGE_SIZE to get the next page index.
	 */
	private int lvWSFYSumData;
	// 大家关注_民生之最
	private PullToRefreshListView lvMSZZ;
	private ListViewNewsAdapter lvMSZZAdapter;
	private List<News> lvMSZZData = new ArrayList<News>();
	private Handler lvMSZZHandler;
	private View lvMSZZ_footer;
	private TextView lvMSZZ_foot_more;
	private ProgressBar lvMSZZ_foot_progress;
	private int lvMSZZSumData;
	// 第三个tab栏
	private PullToRefreshListView lvZXFT;
	private ListViewNewsAdapter lvZXFTAdapter;
	private List<News> lvZXFTData = new ArrayList<News>();
	private Handler lvZXFTHandler;
	private View lvZXFT_footer;
	private TextView lvZXFT_foot_more;
	private ProgressBar lvZXFT_foot_progress;
	private int lvZXFTSumData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before every findViewById in the init methods below, or they find nothing.
		setContentView(R.layout.zh_peoplelife);

		// Kept for the loader threads, which fetch through getDataListByModuleType.
		appContext = (AppContext) getApplication();

		// 初始化头部
		initHeadView();

		// 初始化页面滚动
		initPageScroll();

		// 初始化按钮
		initFrameButton();

		// 初始化ListView控件,并且加载第一个tab栏
		initFrameListView();
	}

	private void initHeadView() {
		btnTitleSetting = (Button) findViewById(R.id.title_setting_button);

		btnTitleSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
	}

	private void initPageScroll() {
		mScrollLayout = (ScrollLayout) findViewById(R.id.pplife_scrolllayout);
		// Page index 0, 1 and 2 maps to MSZZ, WSFY and ZXFT. Page 0 of a list loads with INIT only
		// while its data is empty, so swiping back to a filled page does not refetch it.
		mScrollLayout.SetOnViewChangeListener(new OnViewChangeListener() {
			@Override
			public void OnViewChange(int viewIndex) {
				switch (viewIndex) {
				case 0:// 民生之最
					if (lvMSZZData.isEmpty()) {
						loadLvDataByMType(0, lvMSZZHandler,
								ActionType.LISTVIEW_ACTION_INIT,
								ModuleType.PEOPLE_MSZZ);
					}
					break;
				case 1:// 网事方言
					if (lvWSFYData.isEmpty()) {
						loadLvDataByMType(0, lvWSFYHandler,
								ActionType.LISTVIEW_ACTION_INIT,
								ModuleType.PEOPLE_WSFY);
					}
					break;
				case 2:
					if (lvZXFTData.isEmpty()) {
						loadLvDataByMType(0, lvZXFTHandler,
								ActionType.LISTVIEW_ACTION_INIT,
								ModuleType.PEOPLE_ZXFT);
					}
					break;
				}
				// Runs after any load is started, so the tab buttons follow swipes as well as
				// clicks.
				setCurPoint(viewIndex);
			}
		});
	}

	private void initFrameButton() {
		frame_btn_people_mszz = (Button) findViewById(R.id.frame_btn_people_mszz);
		frame_btn_people_wsfy = (Button) findViewById(R.id.frame_btn_people_wsfy);
		frame_btn_people_zxjl = (Button) findViewById(R.id.frame_btn_people_zxjl);

		// The int passed here is both the tab index for setCurPoint and the screen index for
		// snapToScreen, so the order of the buttons must match the order of the pages.
		frame_btn_people_mszz
				.setOnClickListener(frameNewsBtnClick(frame_btn_people_mszz,
						0));
		frame_btn_people_wsfy
				.setOnClickListener(frameNewsBtnClick(frame_btn_people_wsfy,
						1));
		frame_btn_people_zxjl
				.setOnClickListener(frameNewsBtnClick(frame_btn_people_zxjl,
						2));

		// Disables the first button from the start, because the first page is the one shown.
		setCurPoint(0);
	}

	/**
	 * The btn identity picks which list may need its first load, and catalog picks the page and
	 * tab to show.
	 */
	private View.OnClickListener frameNewsBtnClick(final Button btn,
			final int catalog) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurPoint(catalog);
				mScrollLayout.snapToScreen(catalog);
				if (btn == frame_btn_people_mszz && lvMSZZData.isEmpty()) {
					loadLvDataByMType(0, lvMSZZHandler,
							ActionType.LISTVIEW_ACTION_INIT,
							ModuleType.PEOPLE_MSZZ);
				}
				if (btn == frame_btn_people_wsfy && lvWSFYData.isEmpty()) {
					loadLvDataByMType(0, lvWSFYHandler,
							ActionType.LISTVIEW_ACTION_INIT,
							ModuleType.PEOPLE_WSFY);
				}
				if (btn == frame_btn_people_zxjl && lvZXFTData.isEmpty()) {
					loadLvDataByMType(0, lvZXFTHandler,
							ActionType.LISTVIEW_ACTION_INIT,
							ModuleType.PEOPLE_ZXFT);
				}
			}
		};
	}

	private void setCurPoint(int index) {
		// Indexes outside 0..2 are ignored. Repeating the current index returns early unless it is
		// 0, so the first call, setCurPoint(0), still runs even though curTabIndex already equals
		// 0.
		if (index < 0 || index > 2 || curTabIndex == index && curTabIndex != 0)
			return;
		// The matching button is disabled and the other two are enabled, so only one button is
		// disabled at any time.
		curTabIndex = index;
		if (index == 0) {
			frame_btn_people_mszz.setEnabled(false);
		} else {
			frame_btn_people_mszz.setEnabled(true);
		}
		if (index == 1) {
			frame_btn_people_wsfy.setEnabled(false);
		} else {
			frame_btn_people_wsfy.setEnabled(true);
		}
		if (index == 2) {
			frame_btn_people_zxjl.setEnabled(false);
		} else {
			frame_btn_people_zxjl.setEnabled(true);
		}
	}

	private void initFrameListView() {
		// 初始化新闻列表
		initListView();
		// 初始化handler及加载数据
		initFrameListViewData();
	}

	/**
	 * Each handler captures its list's view, adapter and footer widgets, so this must run after
	 * initListView has assigned them.
	 */
	private void initFrameListViewData() {
		// 初始化handler
		lvMSZZHandler = this.getLvHandler(lvMSZZ, lvMSZZAdapter,
				lvMSZZ_foot_more, lvMSZZ_foot_progress, AppContext.PAGE_SIZE);
		lvWSFYHandler = this.getLvHandler(lvWSFY, lvWSFYAdapter,
				lvWSFY_foot_more, lvWSFY_foot_progress, AppContext.PAGE_SIZE);
		lvZXFTHandler = this.getLvHandler(lvZXFT, lvZXFTAdapter,
				lvZXFT_foot_more, lvZXFT_foot_progress, AppContext.PAGE_SIZE);
		// 加载资讯列表数据
		if (lvMSZZData.isEmpty()) {
			loadLvDataByMType(0, lvMSZZHandler,
					ActionType.LISTVIEW_ACTION_INIT, ModuleType.PEOPLE_MSZZ);
		}
	}

	private void initListView() {
		// 大家关注_民生之最
		lvMSZZAdapter = new ListViewNewsAdapter(this, lvMSZZData,
				R.layout.zh_news_listitem);
		// Inflated without a parent because addFooterView attaches it to the list.
		lvMSZZ_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvMSZZ_foot_more = (TextView) lvMSZZ_footer
				.findViewById(R.id.listview_foot_more);
		lvMSZZ_foot_progress = (ProgressBar) lvMSZZ_footer
				.findViewById(R.id.listview_foot_progress);
		lvMSZZ = (PullToRefreshListView) findViewById(R.id.pplife_mszz_list_listview);
		lvMSZZ.addFooterView(lvMSZZ_footer);// 添加底部视图 必须在setAdapter前
		lvMSZZ.setAdapter(lvMSZZAdapter);
		lvMSZZ.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvMSZZ_footer)
					return;

				// The item is read through the parent's adapter using the position the click
				// reported; a null item is ignored.
				News _news = (News) parent.getAdapter().getItem(position);
				if (_news == null)
					return;

				// 跳转到新闻详情
				UIHelper.showNewsRedirect(view.getContext(), _news);
			}
		});
		lvMSZZ.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh list still receives the scroll events it would
				// otherwise get.
				lvMSZZ.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvMSZZData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// The list counts as scrolled to the end when the footer is the last visible row;
				// any exception here leaves scrollEnd false.
				try {
					if (view.getPositionForView(lvMSZZ_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// The tag holds the DataType state. Only MORE starts a load, and switching to
				// LOADING first stops a second request while this one is in flight.
				int lvDataState = StringUtils.toInt(lvMSZZ.getTag());
				if (scrollEnd && lvDataState == UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue()) {
					lvMSZZ.setTag(UIHelper.DataType.LISTVIEW_DATA_LOADING.getIntValue());
					lvMSZZ_foot_more.setText(R.string.load_ing);
					lvMSZZ_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvMSZZSumData / AppContext.PAGE_SIZE;
					loadLvDataByMType(pageIndex, lvMSZZHandler,
							ActionType.LISTVIEW_ACTION_SCROLL,
							ModuleType.PEOPLE_MSZZ);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvMSZZ.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvMSZZ
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull always reloads from page 0 with the REFRESH action, which
						// replaces the list and resets its count.
						loadLvDataByMType(0, lvMSZZHandler,
								ActionType.LISTVIEW_ACTION_REFRESH,
								ModuleType.PEOPLE_MSZZ);
					}
				});

		// 大家关注_网事方言
		lvWSFYAdapter = new ListViewNewsAdapter(this, lvWSFYData,
				R.layout.zh_news_listitem);
		// The WSFY setup repeats the MSZZ steps above with its own footer, data and handler.
		lvWSFY_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvWSFY_foot_more = (TextView) lvWSFY_footer
				.findViewById(R.id.listview_foot_more);
		lvWSFY_foot_progress = (ProgressBar) lvWSFY_footer
				.findViewById(R.id.listview_foot_progress);
		lvWSFY = (PullToRefreshListView) findViewById(R.id.pplift_wsfy_list_listview);
		lvWSFY.addFooterView(lvWSFY_footer);// 添加底部视图 必须在setAdapter前
		lvWSFY.setAdapter(lvWSFYAdapter);
		lvWSFY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvWSFY_footer)
					return;

				News _news = (News) parent.getAdapter().getItem(position);
				if (_news == null)
					return;

				// 跳转到新闻详情
				UIHelper.showNewsRedirect(view.getContext(), _news);
			}
		});
		lvWSFY.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvWSFY.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvWSFYData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvWSFY_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// The same tag check as for MSZZ: scrolling to the end loads the next page only in
				// the MORE state.
				int lvDataState = StringUtils.toInt(lvWSFY.getTag());
				if (scrollEnd && lvDataState == UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue()) {
					lvWSFY.setTag(UIHelper.DataType.LISTVIEW_DATA_LOADING.getIntValue());
					lvWSFY_foot_more.setText(R.string.load_ing);
					lvWSFY_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvWSFYSumData / AppContext.PAGE_SIZE;
					loadLvDataByMType(pageIndex, lvWSFYHandler,
							ActionType.LISTVIEW_ACTION_SCROLL,
							ModuleType.PEOPLE_WSFY);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvWSFY.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvWSFY
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadLvDataByMType(0, lvWSFYHandler,
								ActionType.LISTVIEW_ACTION_REFRESH,
								ModuleType.PEOPLE_WSFY);
					}
				});
		
		// 第三个tab栏
		lvZXFTAdapter = new ListViewNewsAdapter(this, lvZXFTData,
				R.layout.zh_news_listitem);
		// The third list is built the same way and is backed by lvZXFTData.
		lvZXFT_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvZXFT_foot_more = (TextView) lvZXFT_footer
				.findViewById(R.id.listview_foot_more);
		lvZXFT_foot_progress = (ProgressBar) lvZXFT_footer
				.findViewById(R.id.listview_foot_progress);
		lvZXFT = (PullToRefreshListView) findViewById(R.id.pplift_zxjl_list_listview);
		lvZXFT.addFooterView(lvZXFT_footer);// 添加底部视图 必须在setAdapter前
		lvZXFT.setAdapter(lvZXFTAdapter);
		lvZXFT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvZXFT_footer)
					return;

				News _news = (News) parent.getAdapter().getItem(position);
				if (_news == null)
					return;

				// 跳转到新闻详情
				UIHelper.showNewsRedirect(view.getContext(), _news);
			}
		});
		lvZXFT.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvZXFT.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvZXFTData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvZXFT_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				int lvDataState = StringUtils.toInt(lvZXFT.getTag());
				if (scrollEnd && lvDataState == UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue()) {
					lvZXFT.setTag(UIHelper.DataType.LISTVIEW_DATA_LOADING.getIntValue());
					lvZXFT_foot_more.setText(R.string.load_ing);
					lvZXFT_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvZXFTSumData / AppContext.PAGE_SIZE;
					loadLvDataByMType(pageIndex, lvZXFTHandler,
							ActionType.LISTVIEW_ACTION_SCROLL,
							ModuleType.PEOPLE_ZXFT);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvZXFT.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvZXFT
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadLvDataByMType(0, lvZXFTHandler,
								ActionType.LISTVIEW_ACTION_REFRESH,
								ModuleType.PEOPLE_ZXFT);
					}
				});
	}

	/**
	 * what is the count of the fetched page and obj is the NewsList. INIT, REFRESH and
	 * CHANGE_CATALOG replace the whole list and reset the running count. SCROLL appends only items
	 * whose newid is not already present.
	 */
	private void handleLvData(int what, Object obj, ModuleType mtype,
			ActionType actiontype) {
		switch (actiontype) {
		case LISTVIEW_ACTION_INIT:
		case LISTVIEW_ACTION_REFRESH:
		case LISTVIEW_ACTION_CHANGE_CATALOG:
			NewsList nlist;
			switch (mtype) {
			case PEOPLE_WSFY:// 网事方言
				nlist = (NewsList) obj;
				lvWSFYSumData = what;
				if (actiontype == ActionType.LISTVIEW_ACTION_REFRESH
						&& lvWSFYData.size() > 0) {
					for (News news1 : nlist.getNewslist()) {
						boolean b = false;
						for (News news2 : lvWSFYData) {
							if (news1.getNewid() == news2.getNewid()) {
								b = true;
								break;
							}
						}
					}
				}
				// The list is fully replaced, so items loaded by earlier scrolls are dropped and
				// the count restarts at this page's size.
				lvWSFYData.clear();// 先清除原有数据
				lvWSFYData.addAll(nlist.getNewslist());
				break;
			case PEOPLE_MSZZ:// 民生之最
				nlist = (NewsList) obj;
				lvMSZZSumData = what;
				if (actiontype == ActionType.LISTVIEW_ACTION_REFRESH
						&& lvMSZZData.size() > 0) {
					for (News news1 : nlist.getNewslist()) {
						boolean b = false;
						for (News news2 : lvMSZZData) {
							if (news1.getNewid() == news2.getNewid()) {
								b = true;
								break;
							}
						}

					}
				}
				lvMSZZData.clear();// 先清除原有数据
				lvMSZZData.addAll(nlist.getNewslist());
				break;
			case PEOPLE_ZXFT:
				nlist = (NewsList) obj;
				lvZXFTSumData = what;
				if (actiontype == ActionType.LISTVIEW_ACTION_REFRESH
						&& lvZXFTData.size() > 0) {
					for (News news1 : nlist.getNewslist()) {
						boolean b = false;
						for (News news2 : lvZXFTData) {
							if (news1.getNewid() == news2.getNewid()) {
								b = true;
								break;
							}

						}

					}
				}
				lvZXFTData.clear();// 先清除原有数据
				lvZXFTData.addAll(nlist.getNewslist());
				break;
			}
			break;
		case LISTVIEW_ACTION_SCROLL:
			switch (mtype) {
			case PEOPLE_WSFY:// 网事方言
				NewsList list = (NewsList) obj;
				// The full page count is added even when some items are skipped as duplicates. For
				// example, with ids 1..20 held and a page of ids 19..38, 18 items are appended but
				// the count grows by 20.
				lvWSFYSumData += what;
				if (lvWSFYData.size() > 0) {
					for (News news1 : list.getNewslist()) {
						boolean b = false;
						for (News news2 : lvWSFYData) {
							if (news1.getNewid() == news2.getNewid()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvWSFYData.add(news1);
					}
				} else {
					// With no data yet there is nothing to compare against, so the whole page is
					// appended.
					lvWSFYData.addAll(list.getNewslist());
				}
				break;
			case PEOPLE_MSZZ:// 民生之最
				NewsList list2 = (NewsList) obj;
				lvMSZZSumData += what;
				if (lvMSZZData.size() > 0) {
					for (News news1 : list2.getNewslist()) {
						boolean b = false;
						for (News news2 : lvMSZZData) {
							if (news1.getNewid() == news2.getNewid()) {
								b = true;
								break;
							}

						}
						if (!b)
							lvMSZZData.add(news1);
					}
				} else {
					lvMSZZData.addAll(list2.getNewslist());
				}
				break;

			case PEOPLE_ZXFT:
				NewsList list3 = (NewsList) obj;
				lvZXFTSumData += what;
				if (lvZXFTData.size() > 0) {
					for (News news1 : list3.getNewslist()) {
						boolean b = false;
						for (News news2 : lvZXFTData) {
							if (news1.getNewid() == news2.getNewid()) {
								b = true;
								break;
							}

						}
						if (!b)
							lvZXFTData.add(news1);
					}
				} else {
					lvZXFTData.addAll(list3.getNewslist());
				}
				break;
			}
			break;
		}
	}

	/**
	 * Each call starts a new thread, so the network or cache work stays off the UI thread. Results
	 * reach the UI only through the handler.
	 */
	private void loadLvDataByMType(final int pageIndex, final Handler handler,
			final ActionType action, final ModuleType mtype) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// REFRESH and SCROLL pass true for the second argument of getDataListByModuleType;
				// INIT and CHANGE_CATALOG pass false.
				if (action == ActionType.LISTVIEW_ACTION_REFRESH
						|| action == ActionType.LISTVIEW_ACTION_SCROLL)
					isRefresh = true;
				try {
					NewsList list = appContext.getDataListByModuleType(
							pageIndex, isRefresh, mtype);
					// A count of 0 or more means success, and -1 marks an AppException carried in
					// obj; the handler branches on this value.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The handler is shared by all actions for a list, so the module and action travel
				// with the message to tell handleLvData how to merge.
				Bundle param = new Bundle();
				param.putSerializable("ModuleType", mtype);
				param.putSerializable("ActionType", action);
				msg.setData(param);
				// Each handler is created with no arguments on the main thread in onCreate, so
				// handleMessage runs on the UI thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Turns a finished load into UI state. It merges the data, sets the list tag and footer text,
	 * hides the progress bar and ends a pull-refresh when there is one.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more, final ProgressBar progress,
			final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				ModuleType moduletype = (ModuleType) data
						.getSerializable("ModuleType");
				ActionType actiontype = (ActionType) data
						.getSerializable("ActionType");
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, moduletype, actiontype);

					// For example, with a pageSize of 20: a page of 20 sets MORE so scrolling can
					// load again, while a page of 7 sets FULL and shows load_full, so further
					// scroll loads stop.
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
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue());
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(PeopleLifeActivity.this);
				}
				// Checked after the success and error branches, so an empty adapter always ends in
				// the EMPTY state whatever the message was.
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.DataType.LISTVIEW_DATA_EMPTY.getIntValue());
					more.setText(R.string.load_empty);
				}
				// Hidden in every case, including after an error, because the scroll listener
				// showed it before the load.
				progress.setVisibility(ProgressBar.GONE);
				if (actiontype == ActionType.LISTVIEW_ACTION_REFRESH) {
					// A pull-refresh ends with a localized "updated" label plus the current time,
					// and the list scrolls to its top.
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (actiontype == ActionType.LISTVIEW_ACTION_CHANGE_CATALOG) {
					// A catalog change also ends the refresh and scrolls to the top, but without
					// the timestamp text.
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

}
