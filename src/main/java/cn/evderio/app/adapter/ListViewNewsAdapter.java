/*
 * Fills a news ListView in which each row layout holds three alternative sub-layouts, of which
 * only one is made visible. Row 0 uses the large layout for a NEWS item or a NEWS_IMAGES item.
 * Later NEWS rows use the normal title, summary and thumbnail layout with a video flag. Later
 * NEWS_IMAGES rows use three thumbnails plus an image count. Images load through bmpManager, and
 * an empty URL falls back to defaultImg. The holder caches the views of all three sub-layouts, so
 * a recycled row can switch to any of them.
 */
package cn.evderio.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evderio.app.R;
import cn.evderio.app.bean.News;
import cn.evderio.app.bean.NewsImages;
import cn.evderio.app.common.BitmapManager;
import cn.evderio.app.common.StringUtils;

import java.util.List;

/**
 * 再校新闻列表
 * 
 * 
 */
public class ListViewNewsAdapter extends BaseAdapter {

	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	private List<News> listItems;
	private Context context;
	private DisplayMetrics dm;
	private BitmapManager bmpManager;
	/**
	 * Serves both as the fallback drawable for empty URLs and as the bitmap given to bmpManager's
	 * constructor.
	 */
	private int defaultImg = R.drawable.zgzh_bg;

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewNewsAdapter(Context context, List<News> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), this.defaultImg));
		// Display metrics are read once and used only to choose the fixed thumbnail size in the
		// NEWS_IMAGES branch.
		this.dm = context.getResources().getDisplayMetrics();
	}

	/**
	 * ListView Item数量
	 */
	@Override
	public int getCount() {
		return (listItems != null) ? listItems.size() : 0;
	}

	/**
	 * 获取Item对象
	 */
	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	/**
	 * 获取Item Id
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 获取ListView Item显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// The views of all three sub-layouts are looked up once per inflation, because a recycled
		// row may next be shown with a different sub-layout.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			// 获取控件对象
			// list item
			listItemView.title = (TextView) convertView.
					findViewById(R.id.news_listitem_title);
			listItemView.summary = (TextView) convertView.
					findViewById(R.id.news_listitem_summary);
			listItemView.newspic = (ImageView) convertView.
					findViewById(R.id.news_listitem_newspic);
			listItemView.flagVideo = (ImageView)convertView.
					findViewById(R.id.flag_video);
			// list item big images
			listItemView.title_big = (TextView)convertView.
					findViewById(R.id.news_listitem_title_big);
			listItemView.newspic_big = (ImageView)convertView.
					findViewById(R.id.news_listitem_newspic_big);
			listItemView.listItem = (RelativeLayout)convertView.
					findViewById(R.id.news_listitem);
			listItemView.listItemBigImages = (RelativeLayout) convertView.
					findViewById(R.id.news_listitem_bigimages);
			// list item images
			listItemView.listItemImages = (RelativeLayout)convertView.
					findViewById(R.id.news_listitem_images);
			listItemView.title_images = (TextView)convertView.
					findViewById(R.id.news_images_listitem_title);
			listItemView.newspic1 = (ImageView) convertView.
					findViewById(R.id.news_listitem_newspic1);
			listItemView.newspic2 = (ImageView) convertView.
					findViewById(R.id.news_listitem_newspic2);
			listItemView.newspic3 = (ImageView) convertView.
					findViewById(R.id.news_listitem_newspic3);
			listItemView.imagesNum = (TextView)convertView.
					findViewById(R.id.news_listitem_imagesnum);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		News news = listItems.get(position);
		String newsPIC = news.getImageurl();
		// Put big pic
		if (position == 0 && news.getNewsType() == News.NEWS) {
			listItemView.listItem.setVisibility(View.GONE);
			listItemView.listItemBigImages.setVisibility(View.VISIBLE);
			listItemView.listItemImages.setVisibility(View.GONE);
			listItemView.title_big.setText(news.getTitle());
			listItemView.title_big.setTag(news);
			loadImageToView(listItemView.newspic_big, newsPIC);
		} else if (position == 0 && news.getNewsType() == News.NEWS_IMAGES) {
			listItemView.listItem.setVisibility(View.GONE);
			listItemView.listItemBigImages.setVisibility(View.VISIBLE);
			listItemView.listItemImages.setVisibility(View.GONE);
			listItemView.title_big.setText(news.getNewsImages().getTitle());
			listItemView.title_big.setTag(news.getNewsImages());
			// The big picture is the first entry in the image list, so a NEWS_IMAGES item in row 0
			// needs at least one entry.
			String bigImage = news.getNewsImages().getNewsImageList().get(0).getUrl();
			loadImageToView(listItemView.newspic_big, bigImage);
		} else if(news.getNewsType() == News.NEWS){   
			listItemView.listItem.setVisibility(View.VISIBLE);
			listItemView.listItemBigImages.setVisibility(View.GONE);
			listItemView.listItemImages.setVisibility(View.GONE);
			// The video flag is set in both directions so a recycled row never keeps a flag from
			// another item.
			listItemView.flagVideo.setVisibility(news.isVideo() ? View.VISIBLE : View.GONE);
			listItemView.title.setText(news.getTitle());
			listItemView.title.setTag(news);
			listItemView.summary.setText(news.getSummary());
			loadImageToView(listItemView.newspic, newsPIC);
		} else if (news.getNewsType() == News.NEWS_IMAGES) {
			listItemView.listItem.setVisibility(View.GONE);
			listItemView.listItemBigImages.setVisibility(View.GONE);
			listItemView.listItemImages.setVisibility(View.VISIBLE);
			List<NewsImages.NewsImagesArray> niaList = news.getNewsImages().getNewsImageList();
			listItemView.title_images.setTag(news);
			listItemView.title_images.setText(news.getNewsImages().getTitle());
			// The count is the full list size. With 5 images the text reports 5, while only the
			// first 3 appear as thumbnails.
			listItemView.imagesNum.setText(context.getString(
						R.string.news_listitem_images_num, niaList.size()));
			// 适配dpi与像素
	    	if (dm.densityDpi == 320 && dm.widthPixels == 800) {
	    		densityDpiImage(listItemView.newspic1);
	    		densityDpiImage(listItemView.newspic2);
				densityDpiImage(listItemView.newspic3);
	    	}
			// 依次判断图片的url，如果是null就使用默认的
			if (StringUtils.isEmpty(niaList.get(0).getUrl())) {
				listItemView.newspic1.setImageResource(defaultImg);
			} else {
				bmpManager.loadScaleBitmap(niaList.get(0).getUrl(), listItemView.newspic1, null);
			}
			// The size test short-circuits before get(1), so a list with one entry shows the
			// default image instead of going out of bounds. With 2 entries, only newspic3 falls
			// back.
			if (niaList.size() < 2 || StringUtils.isEmpty(niaList.get(1).getUrl())) {
				listItemView.newspic2.setImageResource(defaultImg);
			} else {
				bmpManager.loadScaleBitmap(niaList.get(1).getUrl(), listItemView.newspic2, null);
			}
			if (niaList.size() < 3 || StringUtils.isEmpty(niaList.get(2).getUrl())) {
				listItemView.newspic3.setImageResource(defaultImg);
			} else {
				bmpManager.loadScaleBitmap(niaList.get(2).getUrl(), listItemView.newspic3, null);
			}
		}
		
		return convertView; 
	}
	
	// 根据url是否为空选择使用默认图片还是获取网络url
	private void loadImageToView(ImageView view, String url) {
		if (StringUtils.isEmpty(url)) {
			view.setImageResource(defaultImg);
		} else {
			bmpManager.loadBitmap(url, view);
		}
	}
	
	/**
	 * 在dpi是320px width是800时适配图片布局
	 */
	private void densityDpiImage(ImageView imageView) {
		ViewGroup.LayoutParams para;
		para = imageView.getLayoutParams();
		para.height = 180;
		para.width = 247;
		imageView.setLayoutParams(para);
	}

	/**
	 * ListItemView类
	 */
	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView summary;
		public ImageView newspic;
		public TextView title_big;
		public ImageView newspic_big;
		public TextView title_images;
		public RelativeLayout  listItem;
		public RelativeLayout listItemBigImages;
		public RelativeLayout listItemImages;
		public ImageView newspic1;
		public ImageView newspic2;
		public ImageView newspic3;
		public ImageView flagVideo;
		public TextView imagesNum;
	}
}
