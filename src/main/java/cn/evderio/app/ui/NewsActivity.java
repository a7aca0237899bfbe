/*
 * Shows two paged, pull-to-refresh news lists inside a horizontally scrolling layout whose five
 * tab buttons switch screens, though only screens 0 and 1 ever load data. loadListViewData fetches
 * a page from AppContext on a new thread and posts a Message whose what is the item count (or -1
 * on AppException), with the module and action in its Bundle. The Handler from getLvHandler
 * receives it on the main thread, merges the items through handleLvData and sets the list's tag
 * state, which the scroll listener reads to decide whether to fetch the next page. onCreate must
 * build lists and adapters before handlers, and handlers before the first load.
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
import cn.evderio.app.adapter.ListViewNewsImagesAdapter;
import cn.evderio.app.bean.News;
import cn.evderio.app.bean.NewsImages;
import cn.evderio.app.bean.NewsImagesList;
import cn.evderio.app.bean.NewsList;
import cn.evderio.app.common.ModuleType;
import cn.evderio.app.common.StringUtils;
import cn.evderio.app.common.UIHelper;
import cn.evderio.app.common.UIHelper.ActionType;
import cn.evderio.app.widget.PullToRefreshListView;
import cn.evderio.app.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新闻界面
 *
 */
public class NewsActivity extends TabBaseActivity
{
	private AppContext appContext;
	private Button btnTitleSetting;
	
	private ScrollLayout mScrollLayout;
	/**
	 * Starts at 0; setCurPoint compares against it to skip reselecting the current tab.
	 */
	private int curTabIndex;//当前选中的pagerindex
	private Button frame_btn_news_xw;
	private Button frame_btn_news_dt;
	private Button frame_btn_news_sp;
	private Button frame_btn_news_gb;
	private Button frame_btn_news_xf;
	
	private ListViewNewsAdapter lvNewsAdapter;
	private List<News> lvNewsData=new ArrayList<News>();
	private Handler lvNewsHandler;
	/**
	 * Running count of news items received; divided by AppContext.PAGE_SIZE it gives the next page
	 * index to request.
	 */
	private int lvNewsSumData;	
	
	private ListViewNewsImagesAdapter lvNewsImagesAdapter;
	private List<NewsImages> lvNewsImagesData=new ArrayList<NewsImages>();
	private Handler lvNewsImagesHandler;
	private int lvNewsImagesSumData;		
	
	private PullToRefreshListView lvNews;
	private PullToRefreshListView lvNewsImages;
	private View lvNews_footer;
	private View lvNewsImages_footer;
	private TextView lvNews_foot_more;
	private TextView lvNewsImages_foot_more;
	private ProgressBar lvNews_foot_progress;
	private ProgressBar lvNewsImages_foot_progress;
		
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_main);
		appContext = (AppContext)getApplication();  
    	// Only warns; the first load below still runs and will report its own error through the
    	// handler.
    	if(!appContext.isNetworkConnected())
    		UIHelper.ToastMessage(this, R.string.network_not_connected);		
		initHeadView();
		initPageScroll();
		initFrameButton();
		initFrameListView();
        //设置是否允许滚屏
        mScrollLayout.setIsScroll(appContext.isScroll());
    }
    
    //初使化头部视图
    private void initHeadView()
    {
    	btnTitleSetting= (Button)findViewById(R.id.title_setting_button);
    	//设置按钮 点击事件
    	btnTitleSetting.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				openOptionsMenu();
			}
    	});
    }
    
	//初使化Page滚动视图
    private void initPageScroll(){
        mScrollLayout = (ScrollLayout) findViewById(R.id.main_scrolllayout);
        mScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			// Loads a screen's data on first visit only, when its list is still empty; other
			// screen indexes just update the buttons.
			public void OnViewChange(int viewIndex) {
				switch (viewIndex) {
				case 0:
					if(lvNewsData.isEmpty())
					{
						loadListViewData(0, lvNewsHandler, ModuleType.NEWS_CENTER, ActionType.LISTVIEW_ACTION_INIT);			
					}
					break;
				case 1:
					if(lvNewsImagesData.isEmpty())
					{
						loadListViewData(0, lvNewsImagesHandler, ModuleType.NEWS_IMAGE, ActionType.LISTVIEW_ACTION_INIT);			
					}
					break;
				default:
					break;
				}
				setCurPoint(viewIndex);
			}
		});
    }
    
    private void initFrameButton(){
    	frame_btn_news_xw = (Button) findViewById(R.id.frame_btn_news_xw);   	
    	frame_btn_news_dt = (Button) findViewById(R.id.frame_btn_news_dt);   
    	frame_btn_news_sp=  (Button) findViewById(R.id.frame_btn_news_sp);   
    	frame_btn_news_gb=  (Button) findViewById(R.id.frame_btn_news_gb); 
    	frame_btn_news_xf=  (Button) findViewById(R.id.frame_btn_news_xf); 
    	
    	// Index 3 goes to the xf button and 4 to gb, not declaration order; these indexes must
    	// match the screen order and the enable lines in setCurPoint.
    	frame_btn_news_xw.setOnClickListener(frameNewsBtnClick(frame_btn_news_xw, 0));
    	frame_btn_news_dt.setOnClickListener(frameNewsBtnClick(frame_btn_news_dt, 1));
    	frame_btn_news_sp.setOnClickListener(frameNewsBtnClick(frame_btn_news_sp, 2));
    	frame_btn_news_xf.setOnClickListener(frameNewsBtnClick(frame_btn_news_xf, 3));
    	frame_btn_news_gb.setOnClickListener(frameNewsBtnClick(frame_btn_news_gb, 4));
    	
    	setCurPoint(0);
    }    
    
    private void initFrameListView(){
    	//初始化列表
    	initNewsListView();
    	initNewsImagesListView();
    	//加载系统默认新闻
    	initFrameListViewData();
    }
    
    private void initFrameListViewData(){
    	//为列表绑定数据和事件
    	lvNewsHandler = this.getLvHandler(lvNews, lvNewsAdapter, lvNews_foot_more,lvNews_foot_progress, AppContext.PAGE_SIZE);
    	lvNewsImagesHandler=this.getLvHandler(lvNewsImages, lvNewsImagesAdapter, lvNewsImages_foot_more,lvNewsImages_foot_progress, AppContext.PAGE_SIZE);
    	if(lvNewsData.isEmpty())loadListViewData(0, lvNewsHandler, ModuleType.NEWS_CENTER, ActionType.LISTVIEW_ACTION_INIT);		
    }    
    
	private void setCurPoint(int index) {
		// Indexes outside 0..4 are ignored, and reselecting the current tab is skipped except for
		// tab 0. Because curTabIndex starts at 0, the initial setCurPoint(0) still runs and
		// disables the first button. The selected tab's button is the disabled one.
		if (index < 0 || index > 4 || curTabIndex == index && curTabIndex!=0) {
			return;
		}
		curTabIndex = index;
		frame_btn_news_xw.setEnabled(index != 0);
		frame_btn_news_dt.setEnabled(index != 1);
    	frame_btn_news_sp.setEnabled(index != 2);
    	frame_btn_news_xf.setEnabled(index != 3);
    	frame_btn_news_gb.setEnabled(index != 4);
	}    
    
	private View.OnClickListener frameNewsBtnClick(final Button btn, final int catalog){
		return new View.OnClickListener() {			
			public void onClick(View v) {
				setCurPoint(catalog);
				// Loading uses the REFRESH action, so when it finishes the handler calls
				// onRefreshComplete and jumps to the top.
				mScrollLayout.snapToScreen(catalog);
				if(btn==frame_btn_news_xw && lvNewsData.isEmpty())loadListViewData(0, lvNewsHandler,ModuleType.NEWS_CENTER, ActionType.LISTVIEW_ACTION_REFRESH);
				if(btn==frame_btn_news_dt && lvNewsImagesData.isEmpty())loadListViewData(0, lvNewsImagesHandler, ModuleType.NEWS_IMAGE, ActionType.LISTVIEW_ACTION_REFRESH);
			}
		};
	}
    
	private void initNewsListView(){		
		//初始化listview适配器
		lvNewsAdapter = new ListViewNewsAdapter(this, lvNewsData,R.layout.zh_news_listitem);
		lvNews_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvNews_foot_more = (TextView)lvNews_footer.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar)lvNews_footer.findViewById(R.id.listview_foot_progress);
		// The footer doubles as the load-more indicator: its text and progress bar are passed to
		// getLvHandler later.
		lvNews = (PullToRefreshListView)findViewById(R.id.zhnews_list_listview);
		lvNews.addFooterView(lvNews_footer);//添加底部视图 必须在setAdapter前
		lvNews.setAdapter(lvNewsAdapter);
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvNews_footer) return;
				
				// Reads through the parent's adapter, not lvNewsAdapter, because adding a footer
				// makes the ListView wrap the adapter and positions count the extra rows.
				News news = (News)parent.getAdapter().getItem(position);
				
				if(news == null) return;
				
				// Only the two known news types open a screen; any other type is ignored.
				if(news.getNewsType()==News.NEWS){
					UIHelper.showNewsRedirect(view.getContext(), news);
				}else if(news.getNewsType()==News.NEWS_IMAGES){
					UIHelper.showNewsImagesDetail(view.getContext(), news.getNewsImages());
					}
			}

		});
		lvNews.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvNews.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvNewsData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The list has reached its end when the footer's position equals the last
					// visible one; any exception from the lookup is swallowed and leaves scrollEnd
					// false.
					if(view.getPositionForView(lvNews_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e){}
				
				// The tag holds the list's load state; only the MORE state starts a fetch. Setting
				// it to LOADING first stops further scroll events from starting duplicate loads
				// until the handler replaces the tag.
				int lvDataState = StringUtils.toInt(lvNews.getTag());
				if(scrollEnd && lvDataState == UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue()){
					lvNews.setTag(UIHelper.DataType.LISTVIEW_DATA_LOADING.getIntValue());
					lvNews_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);
					// With a page size of 20, 40 items received give page index 2.
					int pageIndex = lvNewsSumData/AppContext.PAGE_SIZE;
					loadListViewData(pageIndex, lvNewsHandler, ModuleType.NEWS_CENTER, ActionType.LISTVIEW_ACTION_SCROLL);
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lvNews.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			public void onRefresh() {
				loadListViewData(0, lvNewsHandler, ModuleType.NEWS_CENTER, ActionType.LISTVIEW_ACTION_REFRESH);
			}
		});		
	}
	
	private void initNewsImagesListView(){		
		//初始化listview适配器
		lvNewsImagesAdapter = new ListViewNewsImagesAdapter(this, lvNewsImagesData,R.layout.zh_news_images_listitem);
		lvNewsImages_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvNewsImages_foot_more = (TextView)lvNewsImages_footer.findViewById(R.id.listview_foot_more);
		lvNewsImages_foot_progress = (ProgressBar)lvNewsImages_footer.findViewById(R.id.listview_foot_progress);
		lvNewsImages = (PullToRefreshListView)findViewById(R.id.zhnews_images_list_listview);
		lvNewsImages.addFooterView(lvNewsImages_footer);//添加底部视图 必须在setAdapter前
		lvNewsImages.setAdapter(lvNewsImagesAdapter);
		lvNewsImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvNewsImages_footer) return;	
				NewsImages newImages = null;
				//判断是否是TextView
				if(view instanceof TextView){
					newImages = (NewsImages)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.news_images_listitem_title);
					newImages = (NewsImages)tv.getTag();
				}
				if(newImages == null) return;
					UIHelper.showNewsImagesDetail(view.getContext(),newImages);
			}

		});
		lvNewsImages.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvNewsImages.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvNewsImagesData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if(view.getPositionForView(lvNewsImages_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e){}
				
				int lvDataState = StringUtils.toInt(lvNewsImages.getTag());
				if(scrollEnd && lvDataState == UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue()){
					lvNewsImages.setTag(UIHelper.DataType.LISTVIEW_DATA_LOADING.getIntValue());
					lvNewsImages_foot_more.setText(R.string.load_ing);
					lvNewsImages_foot_progress.setVisibility(View.VISIBLE);
					int pageIndex = lvNewsImagesSumData/AppContext.PAGE_SIZE;
					loadListViewData(pageIndex, lvNewsImagesHandler, ModuleType.NEWS_IMAGE, ActionType.LISTVIEW_ACTION_SCROLL);
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lvNewsImages.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvNewsImages.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			public void onRefresh() {
				loadListViewData(0, lvNewsImagesHandler, ModuleType.NEWS_IMAGE, ActionType.LISTVIEW_ACTION_REFRESH);
			}
		});		
	}	
	
	//创建Handler
		private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
			// A count below pageSize marks the list FULL, exactly pageSize marks it MORE, and a
			// larger count changes neither tag nor footer text. An error (-1) marks it MORE so
			// scrolling to the end retries, and it shows the exception's toast.
			return new Handler(){
				public void handleMessage(Message msg) {
					Bundle bundle = msg.getData();
					ModuleType moduletype = (ModuleType)bundle.getSerializable("ModuleType");  
					ActionType actiontype = (ActionType)bundle.getSerializable("ActionType");  
					if(msg.what >= 0){
						handleLvData(msg.what, msg.obj,moduletype,actiontype);						
						if(msg.what < pageSize){							
							lv.setTag(UIHelper.DataType.LISTVIEW_DATA_FULL.getIntValue());
							adapter.notifyDataSetChanged();
							more.setText(R.string.load_full);
						}else if(msg.what == pageSize){
							lv.setTag(UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue());
							adapter.notifyDataSetChanged();
							more.setText(R.string.load_more);
						}
					}else if(msg.what == -1){
						//异常--显示加载出错 & 弹出错误消息
						lv.setTag(UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue());
						more.setText(R.string.load_error);
						((AppException)msg.obj).makeToast(NewsActivity.this);
					}
					// Runs after both success and error, so an empty adapter always ends in the
					// EMPTY state whatever happened above.
					if(adapter.getCount()==0){
						lv.setTag(UIHelper.DataType.LISTVIEW_DATA_EMPTY.getIntValue());
						more.setText(R.string.load_empty);
					}
					progress.setVisibility(ProgressBar.GONE);
					// INIT and SCROLL keep the current scroll position; REFRESH stamps the pull
					// header with the current time, and both REFRESH and CHANGE_CATALOG jump to
					// the top.
					if(actiontype==ActionType.LISTVIEW_ACTION_REFRESH){
						lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
						lv.setSelection(0);
					}else if(actiontype==ActionType.LISTVIEW_ACTION_CHANGE_CATALOG){
						lv.onRefreshComplete();
						lv.setSelection(0);
					}
				}	 			
			};
		}		
		
	//线程加载Listview数据
		private void loadListViewData(final int pageIndex,final Handler handler,final ModuleType module,final ActionType action){
						
			// Each call starts its own thread; the result reaches the UI only through the handler,
			// which runs on the thread that created it.
			new Thread(){
				public void run() {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					boolean isRefresh = false;
					// REFRESH and SCROLL pass true to AppContext, while INIT and CHANGE_CATALOG
					// pass false.
					if(action == ActionType.LISTVIEW_ACTION_REFRESH || 
							action == ActionType.LISTVIEW_ACTION_SCROLL)
						isRefresh = true;

					try{
						switch (module) {
						// 根据不同类型获取动态实例
						case NEWS_CENTER:
							NewsList nlist = appContext.getNewsList(pageIndex,isRefresh);
							// The returned list's page size becomes what, which the handler treats
							// as the number of items received.
							msg.what = nlist.getPageSize();
							msg.obj = nlist;
							break;
						case NEWS_IMAGE:
							NewsImagesList nimglist = appContext.getNewsImagesList(pageIndex, isRefresh);
							msg.what = nimglist.getPageSize();
							msg.obj = nimglist;
							break;
						}						
					}catch(AppException e){
						e.printStackTrace();
						// A negative what tells the handler this is an error and obj holds the
						// AppException.
						msg.what = -1;
						msg.obj = e;
					}
					// Module and action are attached on success and failure alike, so the handler
					// can always read both.
					bundle.putSerializable("ModuleType", module);
					bundle.putSerializable("ActionType", action);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}.start();						
		}	
		
		//列表数据处理
		private void handleLvData(int what,Object obj,ModuleType objtype,ActionType actiontype){
			// INIT, REFRESH and CHANGE_CATALOG replace a list's contents and reset its running
			// count to what. SCROLL appends instead, skipping items whose nonzero id is already
			// present, and adds what to the count.
			switch (actiontype) {
			case LISTVIEW_ACTION_INIT:
			case LISTVIEW_ACTION_REFRESH:
			case LISTVIEW_ACTION_CHANGE_CATALOG:
				switch (objtype) {
				case NEWS_CENTER:
					NewsList nlist = (NewsList)obj;
					lvNewsSumData = what;
					if(actiontype == ActionType.LISTVIEW_ACTION_REFRESH && lvNewsData.size() > 0){
						for(News _news : nlist.getNewslist()){
							boolean b = false;
							for(News news : lvNewsData){
								if(_news.getNewid() == news.getNewid()){
									b = true;
									break;
								}
							}
						}
					}
					// The list is cleared and refilled in place, not reassigned, so the list
					// object handed to the adapter at construction stays in use.
					lvNewsData.clear();//先清除原有数据
					lvNewsData.addAll(nlist.getNewslist());
					break;
				case NEWS_IMAGE:
					NewsImagesList nImageslist = (NewsImagesList)obj;
					lvNewsImagesSumData = what;
					if(actiontype == ActionType.LISTVIEW_ACTION_REFRESH && lvNewsImagesData.size() > 0){
						for(NewsImages _news: nImageslist.getNewsImageslist()){
							boolean b = false;
							for(NewsImages news: lvNewsImagesData){
								if(_news.getNewImagesId() == news.getNewImagesId()){
									b = true;
									break;
								}
							}
						}
					}
					lvNewsImagesData.clear();//先清除原有数据
					lvNewsImagesData.addAll(nImageslist.getNewsImageslist());
					break;
				}
				break;
			case LISTVIEW_ACTION_SCROLL:
				switch (objtype) {
				case NEWS_CENTER:
					NewsList list = (NewsList)obj;
					// Counts every item the page returned, even those skipped as duplicates below,
					// so the next page index follows the server's paging: 20 already held plus 20
					// new gives 40, which is page 2 with size 20.
					lvNewsSumData+=what;
					if(lvNewsData.size() > 0){
						for(News news : list.getNewslist()){
							boolean b = false;
							for(News _news : lvNewsData){
								// An id of 0 is never treated as a duplicate, so such items are
								// always appended; each new item is checked against every held
								// item.
								if(news.getNewid() != 0 && news.getNewid() == _news.getNewid()){
									b = true;
									break;
								}
							}
							if(!b) lvNewsData.add(news);
						}
					}else{
						lvNewsData.addAll(list.getNewslist());
					}
					break;
				case NEWS_IMAGE:
					NewsImagesList nImageslist = (NewsImagesList)obj;
					// Same as the news branch: the count grows by the full page, even when
					// duplicates are skipped.
					lvNewsImagesSumData += what;
					if(lvNewsImagesData.size() > 0){
						for(NewsImages news : nImageslist.getNewsImageslist()){
							boolean b = false;
							for(NewsImages _news : lvNewsImagesData){
								if(news.getNewImagesId() != 0 && news.getNewImagesId()== _news.getNewImagesId()){
									b = true;
									break;
								}
							}
							if(!b) lvNewsImagesData.add(news);
						}
					}else{
						lvNewsImagesData.addAll(nImageslist.getNewsImageslist());
					}
					break;
				}
				break;
			}
		}		
	
    @Override
    protected void onResume() {
    	super.onResume();
        //设置是否允许滚屏
        mScrollLayout.setIsScroll(appContext.isScroll());
    }    

}
