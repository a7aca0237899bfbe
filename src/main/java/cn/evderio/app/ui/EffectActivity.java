/*
 * Shows three paged, pull-to-refresh lists of Effect items, one per screen of a horizontal
 * ScrollLayout, with three tab buttons to switch between them. Index 0 is MSKD, 1 is XZLT and 2 is
 * WSFY; the tab buttons, the scroll screens and setCurPoint all use this numbering. Each list has
 * its own data list, running count, footer views and Handler. A load runs on a new thread that
 * calls AppContext.getEffectNewsList and sends the result to that list's Handler, which merges it
 * through handleLvData and updates the footer. Each list's view tag holds its paging state (more,
 * loading, full or empty), and the scroll listener reads it before requesting the next page.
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
import cn.evderio.app.adapter.ListViewEffectNewsAdapter;
import cn.evderio.app.bean.Effect;
import cn.evderio.app.common.ModuleType;
import cn.evderio.app.common.StringUtils;
import cn.evderio.app.common.UIHelper;
import cn.evderio.app.widget.PullToRefreshListView;
import cn.evderio.app.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EffectActivity extends TabBaseActivity {
	private AppContext appContext;
	
	private Button btnTitleSetting;
	private Button frame_btn_effect_mskd;
	private Button frame_btn_effect_xzlt;
	private Button frame_btn_effect_wsfy;
	
	private ScrollLayout mScrollLayout;
	/**
	 * Index of the tab whose button is disabled; it starts at 0, which is why setCurPoint treats
	 * index 0 specially.
	 */
	private int curTabIndex;
	/**
	 * Per-list footer views: the text reports the load state, and the progress bar is shown only
	 * while a scroll-triggered load is pending.
	 */
	private TextView lvWSFY_foot_more;
	private ProgressBar lvWSFY_foot_progress;
	private View lvWSFY_footer;
	private TextView lvMSKD_foot_more;
	private ProgressBar lvMSKD_foot_progress;
	private View lvMSKD_footer;
	private TextView lvXZLT_foot_more;
	private ProgressBar lvXZLT_foot_progress;
	private View lvXZLT_footer;
	private ListViewEffectNewsAdapter lvWSFYAdapter;
	private ListViewEffectNewsAdapter lvMSKDAdapter;
	private ListViewEffectNewsAdapter lvXZLTAdapter;
	/**
	 * The adapters are built on these exact list objects, so handleLvData changes them in place
	 * and never reassigns them.
	 */
	private List<Effect> lvWSFYData = new ArrayList<Effect>();
	private List<Effect> lvMSKDData = new ArrayList<Effect>();
	private List<Effect> lvXZLTData = new ArrayList<Effect>();
	/**
	 * Running count of items received per list. Init and refresh set it to the first batch size,
	 * and each scroll load adds its batch size; dividing by PAGE_SIZE gives the next page index.
	 */
	private int lvWSFYSumData;
	private int lvMSKDSumData;
	private int lvXZLTSumData;
	private PullToRefreshListView lvWSFY;
	private PullToRefreshListView lvMSKD;
	private PullToRefreshListView lvXZLT;
	/**
	 * Set in initFrameListViewData and null before it; each one routes results to its own list's
	 * views.
	 */
	private Handler lvWSFYHandler;
	private Handler lvMSKDHandler;
	private Handler lvXZLTHandler;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_effect);		
		appContext = (AppContext)getApplication();
		initHeadView();
		initPageScroll();
		initFrameButton();
		// Runs last because it builds the handlers that later loads post to, and it starts the
		// page-0 load for the MSKD list.
		initFrameListView();			 
	}
	
	private void initHeadView(){
		btnTitleSetting =(Button) findViewById(R.id.title_setting_button);
		btnTitleSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
				
			}
		});
		
	}
	
	private void initPageScroll(){
		mScrollLayout = (ScrollLayout) findViewById(R.id.pplife_scrolllayout);
		mScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {			
			public void OnViewChange(int viewIndex) {
				// A list is fetched the first time its screen is shown and only while its data is
				// still empty. Returning to a screen keeps the data already loaded.
				switch(viewIndex){
				case 0:
					if(lvMSKDData.isEmpty())
						loadLvDataByMType(0,lvMSKDHandler,UIHelper.ActionType.LISTVIEW_ACTION_INIT,ModuleType.EFFECT_MSKD);
					break;
				case 1:
					if(lvXZLTData.isEmpty())
						loadLvDataByMType(0,lvXZLTHandler,UIHelper.ActionType.LISTVIEW_ACTION_INIT,ModuleType.EFFECT_XZLT);
					break;
				case 2:
					if(lvWSFYData.isEmpty())
						loadLvDataByMType(0,lvWSFYHandler,UIHelper.ActionType.LISTVIEW_ACTION_INIT,ModuleType.EFFECT_WSFY);

					break;
				}
				setCurPoint(viewIndex);
			
			}
		});		
	}

	private void initFrameButton(){
		frame_btn_effect_mskd=(Button) findViewById(R.id.frame_btn_effect_mskd);
		frame_btn_effect_xzlt=(Button) findViewById(R.id.frame_btn_effect_xzlt);
		frame_btn_effect_wsfy=(Button) findViewById(R.id.frame_btn_effect_wsfy);
		
		frame_btn_effect_mskd.setOnClickListener(frameNewsBtnClick(frame_btn_effect_mskd,0));
		frame_btn_effect_xzlt.setOnClickListener(frameNewsBtnClick(frame_btn_effect_xzlt,1));
		frame_btn_effect_wsfy.setOnClickListener(frameNewsBtnClick(frame_btn_effect_wsfy,2));	
		
		setCurPoint(0);
	}
	/**
	 * catalog is both the tab index and the ScrollLayout screen to snap to. The button identity
	 * checks below choose which list gets its first load if it is still empty.
	 */
	private View.OnClickListener frameNewsBtnClick(final Button btn,final int catalog){
		return new View.OnClickListener() {
			public void onClick(View v) {
				setCurPoint(catalog);
				mScrollLayout.snapToScreen(catalog);
				if(btn == frame_btn_effect_mskd && lvMSKDData.isEmpty())
					loadLvDataByMType(0, lvMSKDHandler, UIHelper.ActionType.LISTVIEW_ACTION_INIT,ModuleType.EFFECT_MSKD);
				if(btn == frame_btn_effect_xzlt && lvXZLTData.isEmpty())
					loadLvDataByMType(0, lvXZLTHandler, UIHelper.ActionType.LISTVIEW_ACTION_INIT,ModuleType.EFFECT_XZLT);
				if(btn == frame_btn_effect_wsfy && lvWSFYData.isEmpty())
					loadLvDataByMType(0, lvWSFYHandler, UIHelper.ActionType.LISTVIEW_ACTION_INIT,ModuleType.EFFECT_WSFY);
			}
		};
	}
	
	private void setCurPoint(int index){
		// Ignores indexes outside 0..2 and repeats of the current tab, except index 0. Because
		// curTabIndex starts at 0, the initial setCurPoint(0) from initFrameButton would otherwise
		// return early and leave the MSKD button enabled.
		if (index< 0 || index> 2 || this.curTabIndex== index &&this.curTabIndex!= 0)
			return;	
		this.curTabIndex= index;

		// The selected tab's button is disabled and the other two are enabled, so the disabled
		// button marks the current tab.
		if(index == 0){					
			frame_btn_effect_mskd.setEnabled(false);
		}else{			
			frame_btn_effect_mskd.setEnabled(true);
		}
		if(index == 1){					
			frame_btn_effect_xzlt.setEnabled(false);
		}else{			
			frame_btn_effect_xzlt.setEnabled(true);
		}
		if(index == 2){					
			frame_btn_effect_wsfy.setEnabled(false);
		}else{			
			frame_btn_effect_wsfy.setEnabled(true);
		}
	
	}
	
	
	private void initFrameListView(){
		// Must run before initFrameListViewData: getLvHandler captures the list, adapter and
		// footer views as final parameters, so with the order swapped the handlers would hold
		// nulls.
		initListView();
		initFrameListViewData();
	}
	
	private void initFrameListViewData(){
		lvMSKDHandler = this.getLvHandler(lvMSKD, lvMSKDAdapter, lvMSKD_foot_more, lvMSKD_foot_progress, AppContext.PAGE_SIZE);
		lvWSFYHandler = this.getLvHandler(lvWSFY, lvWSFYAdapter, lvWSFY_foot_more, lvWSFY_foot_progress, AppContext.PAGE_SIZE);
		lvXZLTHandler = this.getLvHandler(lvXZLT, lvXZLTAdapter, lvXZLT_foot_more, lvXZLT_foot_progress, AppContext.PAGE_SIZE);
		// At start only the MSKD list is loaded; the other two wait until their screen or tab is
		// first shown.
		if(lvMSKDData.isEmpty())
			loadLvDataByMType(0,lvMSKDHandler,UIHelper.ActionType.LISTVIEW_ACTION_INIT,ModuleType.EFFECT_MSKD);
		
	}
	
	/**
	 * Wires the three lists the same way. Each gets an adapter over its data field and a footer
	 * inflated and added before setAdapter, the order older ListView versions require. Each also
	 * gets click, scroll and refresh listeners.
	 */
	private void initListView(){
		lvXZLTAdapter = new ListViewEffectNewsAdapter(this, lvXZLTData, R.layout.zh_effect_news_listitem);
		
		lvXZLT_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvXZLT_foot_more = (TextView) lvXZLT_footer.findViewById(R.id.listview_foot_more);
		lvXZLT_foot_progress = (ProgressBar) lvXZLT_footer.findViewById(R.id.listview_foot_progress);		
		lvXZLT = (PullToRefreshListView) findViewById(R.id.effect_xzlt_list_listview);
		lvXZLT.addFooterView(lvXZLT_footer);
		lvXZLT.setAdapter(lvXZLTAdapter);
		
		lvXZLT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Position 0 and the footer open nothing. Other positions are resolved through
				// parent.getAdapter(), and a null item is skipped.
				if(position == 0 || view == lvXZLT_footer) 
                    return;
				Effect effect = (Effect)parent.getAdapter().getItem(position);
				if(effect == null) return;
				
				UIHelper.showEffectReply(view.getContext(), effect.url, effect.title);
			}
		});
		lvXZLT.setOnScrollListener(new AbsListView.OnScrollListener() {		
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list's own scroll handling is called explicitly because this listener
				// replaces it, so pull-to-refresh still sees every scroll event.
				lvXZLT.onScrollStateChanged(view, scrollState);
				
				if(lvXZLTData.isEmpty()) 
					return;
				
				boolean scrollEnd = false;
				// The footer is at the bottom when its position equals the last visible position.
				// Any exception from the lookup counts as not at the end.
				try {
					if(view.getPositionForView(lvXZLT_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// Only the MORE state starts a load. Setting LOADING first blocks repeat loads
				// from further scroll-state changes until the handler writes a new state. If
				// PAGE_SIZE were 20 and 40 items had arrived, this requests page 2.
				int lvDataState = StringUtils.toInt(lvXZLT.getTag());
				if(scrollEnd && lvDataState==UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue()){
					lvXZLT.setTag(UIHelper.DataType.LISTVIEW_DATA_LOADING.getIntValue());
					lvXZLT_foot_more.setText(R.string.load_ing);
					lvXZLT_foot_progress.setVisibility(View.VISIBLE);
					int pageIndex = lvXZLTSumData/AppContext.PAGE_SIZE;
					loadLvDataByMType(pageIndex, lvXZLTHandler, UIHelper.ActionType.LISTVIEW_ACTION_SCROLL,ModuleType.EFFECT_XZLT);
				}
			}	
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lvXZLT.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvXZLT.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {		
				// Pull-to-refresh reloads page 0 with the REFRESH action, so the handler replaces
				// the list contents and completes the refresh header.
				loadLvDataByMType(0, lvXZLTHandler, UIHelper.ActionType.LISTVIEW_ACTION_REFRESH,ModuleType.EFFECT_XZLT);
			}
		});
		
		// The MSKD list is wired the same way as the XZLT list above.
		lvMSKDAdapter = new ListViewEffectNewsAdapter(this, lvMSKDData, R.layout.zh_effect_news_listitem);
		
		lvMSKD_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvMSKD_foot_more = (TextView) lvMSKD_footer.findViewById(R.id.listview_foot_more);
		lvMSKD_foot_progress = (ProgressBar) lvMSKD_footer.findViewById(R.id.listview_foot_progress);		
		lvMSKD = (PullToRefreshListView) findViewById(R.id.effect_mskd_list_listview);
		lvMSKD.addFooterView(lvMSKD_footer);
		lvMSKD.setAdapter(lvMSKDAdapter);
		
		lvMSKD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(position == 0 || view == lvMSKD_footer) 
                    return;
				Effect effect = (Effect)parent.getAdapter().getItem(position);
				if(effect == null) return;
				
				UIHelper.showEffectReply(view.getContext(), effect.url, effect.title);
			}
		});
		lvMSKD.setOnScrollListener(new AbsListView.OnScrollListener() {		
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvMSKD.onScrollStateChanged(view, scrollState);
				
				if(lvMSKDData.isEmpty()) 
					return;
				
				boolean scrollEnd = false;
				try {
					if(view.getPositionForView(lvMSKD_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(lvMSKD.getTag());
				if(scrollEnd && lvDataState==UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue()){
					lvMSKD.setTag(UIHelper.DataType.LISTVIEW_DATA_LOADING.getIntValue());
					lvMSKD_foot_more.setText(R.string.load_ing);
					lvMSKD_foot_progress.setVisibility(View.VISIBLE);
					int pageIndex = lvMSKDSumData/AppContext.PAGE_SIZE;
					loadLvDataByMType(pageIndex, lvMSKDHandler, UIHelper.ActionType.LISTVIEW_ACTION_SCROLL,ModuleType.EFFECT_MSKD);
				}
			}	
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lvMSKD.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvMSKD.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {		
				loadLvDataByMType(0, lvMSKDHandler, UIHelper.ActionType.LISTVIEW_ACTION_REFRESH,ModuleType.EFFECT_MSKD);
			}
		});
		// The WSFY list is wired the same way as the XZLT list above.
		lvWSFYAdapter = new ListViewEffectNewsAdapter(this, lvWSFYData, R.layout.zh_effect_news_listitem);
		
		lvWSFY_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvWSFY_foot_more = (TextView) lvWSFY_footer.findViewById(R.id.listview_foot_more);
		lvWSFY_foot_progress = (ProgressBar) lvWSFY_footer.findViewById(R.id.listview_foot_progress);		
		lvWSFY = (PullToRefreshListView) findViewById(R.id.effect_wsfy_list_listview);
		lvWSFY.addFooterView(lvWSFY_footer);
		lvWSFY.setAdapter(lvWSFYAdapter);
		
		lvWSFY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(position == 0 || view == lvWSFY_footer) 
                    return;
				Effect effect = (Effect)parent.getAdapter().getItem(position);
				if(effect == null) return;
				
				UIHelper.showEffectReply(view.getContext(), effect.url, effect.title);
			}
		});
		lvWSFY.setOnScrollListener(new AbsListView.OnScrollListener() {		
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvWSFY.onScrollStateChanged(view, scrollState);
				
				if(lvWSFYData.isEmpty()) 
					return;
				
				boolean scrollEnd = false;
				try {
					if(view.getPositionForView(lvWSFY_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(lvWSFY.getTag());
				if(scrollEnd && lvDataState==UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue()){
					lvWSFY.setTag(UIHelper.DataType.LISTVIEW_DATA_LOADING.getIntValue());
					lvWSFY_foot_more.setText(R.string.load_ing);
					lvWSFY_foot_progress.setVisibility(View.VISIBLE);
					int pageIndex = lvWSFYSumData/AppContext.PAGE_SIZE;
					loadLvDataByMType(pageIndex, lvWSFYHandler, UIHelper.ActionType.LISTVIEW_ACTION_SCROLL,ModuleType.EFFECT_WSFY);
				}
			}	
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lvWSFY.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvWSFY.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {		
				loadLvDataByMType(0, lvWSFYHandler, UIHelper.ActionType.LISTVIEW_ACTION_REFRESH,ModuleType.EFFECT_WSFY);
			}
		});
		
		
	}
	/**
	 * what is the batch size from msg.what and obj is the fetched list. INIT, REFRESH and
	 * CHANGE_CATALOG replace the list contents and set the count to the batch size. SCROLL appends
	 * only items whose topicid is not already present, comparing with ==, yet adds the full batch
	 * size to the count. Example: existing topicids 1,2,3 and a batch with 3,4 adds only 4, while
	 * the count grows by 2.
	 */
	@SuppressWarnings({"unchecked"})
	private void handleLvData(int what,Object obj,ModuleType mtype,UIHelper.ActionType actiontype){
		List<Effect> nlist = null;
		switch(actiontype){
		case LISTVIEW_ACTION_INIT:
		case LISTVIEW_ACTION_REFRESH:
		case LISTVIEW_ACTION_CHANGE_CATALOG:
			
			switch(mtype){
			case EFFECT_MSKD:
				nlist= (List<Effect>)obj;
				lvMSKDSumData = what;
				if(actiontype == UIHelper.ActionType.LISTVIEW_ACTION_REFRESH){
					if(lvMSKDData.size() > 0){
						for(Effect news1 : nlist){
							boolean b = false;
							for(Effect news2 : lvMSKDData){
								if(news1.topicid == news2.topicid){
									b = true;
									break;
								}
							}
						}
					}
				}
				// clear followed by addAll keeps the list object the adapter holds.
				lvMSKDData.clear();
				lvMSKDData.addAll(nlist);
				break;
			case EFFECT_XZLT:
				nlist= (List<Effect>)obj;
				lvXZLTSumData = what;
				if(actiontype == UIHelper.ActionType.LISTVIEW_ACTION_REFRESH){
					if(lvXZLTData.size() > 0){
						for(Effect news1 : nlist){
							boolean b = false;
							for(Effect news2 : lvXZLTData){
								if(news1.topicid == news2.topicid){
									b = true;
									break;
								}
							}
						}
					}
				}
				lvXZLTData.clear();
				lvXZLTData.addAll(nlist);
				break;
			case EFFECT_WSFY:
				nlist= (List<Effect>)obj;
				lvWSFYSumData = what;
				if(actiontype == UIHelper.ActionType.LISTVIEW_ACTION_REFRESH){
					if(lvWSFYData.size() > 0){
						for(Effect news1 : nlist){
							boolean b = false;
							for(Effect news2 : lvWSFYData){
								if(news1.topicid == news2.topicid){
									b = true;
									break;
								}
							}
						}
					}
				}
				lvWSFYData.clear();
				lvWSFYData.addAll(nlist);
				break;
			}
			
			break;
		case LISTVIEW_ACTION_SCROLL:
			
			switch(mtype){
			case EFFECT_MSKD:
				nlist= (List<Effect>)obj;
				lvMSKDSumData+= what;
				// An empty list takes the whole batch without the duplicate check.
				if(lvMSKDData.size() > 0){
					for(Effect news1 : nlist){
						boolean b = false;
						for(Effect news2 : lvMSKDData){
							if(news1.topicid == news2.topicid){
								b = true;
								break;
							}
						}
						if(!b) lvMSKDData.add(news1);
					}
				}else{
					lvMSKDData.addAll(nlist);
				}
				break;
			case EFFECT_XZLT:
				nlist= (List<Effect>)obj;
				lvXZLTSumData+= what;
				if(lvXZLTData.size() > 0){
					for(Effect news1 : nlist){
						boolean b = false;
						for(Effect news2 : lvXZLTData){
							if(news1.topicid == news2.topicid){
								b = true;
								break;
							}
						}
						if(!b) lvXZLTData.add(news1);
					}
				}else{
					lvXZLTData.addAll(nlist);
				}
				break;
			case EFFECT_WSFY:
				nlist= (List<Effect>)obj;
				lvWSFYSumData+= what;
				if(lvWSFYData.size() > 0){
					for(Effect news1 : nlist){
						boolean b = false;
						for(Effect news2 : lvWSFYData){
							if(news1.topicid == news2.topicid){
								b = true;
								break;
							}
						}
						if(!b) lvWSFYData.add(news1);
					}
				}else{
					lvWSFYData.addAll(nlist);
				}
				break;
			}
			
			break;
		}
	}

	/**
	 * Starts a new thread for each call, so overlapping loads on one list are possible; the scroll
	 * path guards against this with the LOADING tag. isRefresh is true for REFRESH and SCROLL and
	 * false for INIT and CHANGE_CATALOG.
	 */
	private void loadLvDataByMType(final int pageIndex,final Handler handler,final UIHelper.ActionType action,final ModuleType mtype){
		
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if(action == UIHelper.ActionType.LISTVIEW_ACTION_REFRESH 
						|| action == UIHelper.ActionType.LISTVIEW_ACTION_SCROLL)
					isRefresh = true;
				try {
					List<Effect> news = appContext.getEffectNewsList(pageIndex, isRefresh, mtype);
					// what carries the item count on success and -1 on AppException; obj carries
					// either the list or the exception.
					msg.what = news.size();
					msg.obj = news;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The module and action travel in the bundle so the receiving handler knows how to
				// merge the batch.
				msg.setData(new Bundle());
				msg.getData().putSerializable("ModuleType",mtype);
				msg.getData().putSerializable("ActionType",action);
				// The handlers are created in onCreate on the main thread and bound to its looper,
				// so handleMessage and the list changes run on that thread.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * Creates one handler per list, closing over that list's view, adapter, footer text, progress
	 * bar and page size.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				ModuleType moduletype = (ModuleType)data.getSerializable("ModuleType");
				UIHelper.ActionType actiontype = (UIHelper.ActionType)data.getSerializable("ActionType");
				if(msg.what >= 0){
					handleLvData(msg.what,msg.obj,moduletype,actiontype);
							
					// A batch smaller than pageSize marks the list FULL, and one equal to it marks
					// it MORE. Example: with pageSize 20, 7 items means full and 20 means more.
					if(msg.what < pageSize){
						lv.setTag(UIHelper.DataType.LISTVIEW_DATA_FULL.getIntValue());
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue());
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}
				else if(msg.what == -1){
					// On failure the state goes back to MORE so reaching the end again retries.
					// The footer shows the error text and the exception shows a toast.
					lv.setTag(UIHelper.DataType.LISTVIEW_DATA_MORE.getIntValue());
					more.setText(R.string.load_error);										
					((AppException)msg.obj).makeToast(EffectActivity.this);

				}
				// An empty adapter overrides both branches with EMPTY. Because the scroll listener
				// returns on empty data, only a refresh or a first-show load will fetch again.
				if(adapter.getCount()==0){
					lv.setTag(UIHelper.DataType.LISTVIEW_DATA_EMPTY.getIntValue());
					more.setText(R.string.load_empty);
				}
				// The progress bar is hidden after every outcome.
				progress.setVisibility(ProgressBar.GONE);
				// REFRESH completes the pull-to-refresh header with an update-time label, and
				// CHANGE_CATALOG completes it without one; both scroll to the top. INIT and SCROLL
				// leave the header unchanged.
				if(actiontype == UIHelper.ActionType.LISTVIEW_ACTION_REFRESH){
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				}else if(actiontype == UIHelper.ActionType.LISTVIEW_ACTION_CHANGE_CATALOG){
					lv.onRefreshComplete();
					lv.setSelection(0);				
				}		
			}
			
		};
	}
}
