/*
 * Renders a list of Effect replies as rows with author, avatar, relative time and an HTML body.
 * Every call inflates a new row and ignores convertView, so images added to llEffectReplyContent
 * and the row-0 styling never carry over to another position. The body is rearranged so an
 * [upload] block comes first, then its image URLs are pulled out into separate tappable
 * ImageViews. The remaining HTML has emoticon and <br> tags rewritten and is shown through
 * Html.fromHtml with a URLImageGetter.
 */
package cn.evderio.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evderio.app.R;
import cn.evderio.app.bean.Effect;
import cn.evderio.app.common.BitmapManager;
import cn.evderio.app.common.HtmlRegexpUtils;
import cn.evderio.app.common.StringUtils;
import cn.evderio.app.common.UIHelper;
import cn.evderio.app.widget.URLImageGetter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 再次生态评论列表 
 * 
 * 
 */ 
public class ListViewEffectReplyAdapter extends BaseAdapter { 

	private LayoutInflater listContainer;           
	private int itemViewResource;                  
	private List<Effect> listItems; 
	private Context context;
	private BitmapManager bmpManager;
	private BitmapManager imageBmpManager;
	private ImageView [] imageViews;
	private String replyTitle;
    /**
     * Each inline image stores its URL in the view tag at setTag below, and this listener reads
     * that URL back to open the image dialog.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {  
    	  
        @Override  
		public void onClick(View v) {  
    		UIHelper.showImageDialog(v.getContext(), (String)v.getTag());
        }  
    };   

	/**
	 * replyTitle appears above row 0 only. bmpManager uses the default face as its placeholder,
	 * and imageBmpManager uses the general placeholder for inline images.
	 */
	public ListViewEffectReplyAdapter(Context context, List<Effect> data,  int resource, String replyTitle) { 
		this.context=context; 
		listContainer = LayoutInflater.from(context);   
		this.itemViewResource = resource;  
		this.listItems = data;     
		this.replyTitle = replyTitle;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_dface));
		imageBmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.zgzh_bg));
	} 

	public int getCount() { 
		return (listItems!=null) ? listItems.size() : 0;
	} 

	public Object getItem(int position) { 
		return listItems.get(position); 
	} 

	public long getItemId(int position) { 
		return 0; 
	} 

	/**
	 * No holder is stored in the tag, since the next call builds a new row anyway.
	 */
	public View getView(int position, View convertView, ViewGroup parent) { 
		
		// 获取list_item布局文件的视图
		convertView = listContainer.inflate(this.itemViewResource, null);
		
		ListItemView  listItemView = new ListItemView();
		//获取控件对象
		listItemView.content= (TextView)convertView.findViewById(R.id.effect_reply_listitem_content);
		listItemView.date = (TextView)convertView.findViewById(R.id.effect_reply_listitem_date);
		
		listItemView.title= (TextView) convertView.findViewById(R.id.effect_reply_title);
		
		listItemView.username = (TextView)convertView.findViewById(R.id.effect_reply_listitem_author);
		listItemView.userface = (ImageView)convertView.findViewById(R.id.effect_reply_listitem_userface);
		listItemView.llEffectReplyContent = (LinearLayout)convertView.findViewById(R.id.ll_effect_reply_content);
		// 设置文字和图片
		Effect effect = listItems.get(position);
		listItemView.username.setText(effect.username);
		listItemView.date.setText(StringUtils.friendly_time(effect.dateandtime));
		// Only row 0 shows the header and the dark background. Because each row is newly inflated,
		// every other row keeps the layout's own defaults.
		if (position == 0) {
			listItemView.title.setVisibility(View.VISIBLE);
			listItemView.title.setText(this.replyTitle);
			listItemView.llEffectReplyContent.setBackgroundResource(R.drawable.comment_content_bg_dark);
		}
		
		// An empty userface shows the local default face. Otherwise the stored relative path is
		// appended to a fixed host base URL and loaded.
		if (StringUtils.isEmpty(effect.userface)) {
			listItemView.userface.setImageResource(R.drawable.widget_dface);
		} else {
			String url = "http://www.app-host.example/" + effect.userface;
			bmpManager.loadBitmap(url, listItemView.userface);
		}
		
		String reply_content = effect.body;
		// 处理[upload中包含的图片
		String reg = "(\\[upload.*\\[/upload\\])";
		Pattern p_upload = Pattern.compile(reg);
		Matcher m_upload = p_upload.matcher(reply_content);
		String s_upload = "";
		// Only the first match is kept. With no match, s_upload stays "" and contributes nothing
		// in front of the body.
		if (m_upload.find()) {
			s_upload = m_upload.group();
		}
		// 将附件中的地址转化为普通地址
		s_upload = HtmlRegexpUtils.replaceUploadImgTag(s_upload);
		
		// Every match is removed from the body, so the converted upload part ends up before the
		// rest. For example, "hi [upload]…[/upload]" becomes the converted block followed by "hi
		// ".
		String s_normal = reply_content.replaceAll(reg, "");
		
		reply_content = HtmlRegexpUtils.replaceUploadImgTag(s_normal);
		reply_content = s_upload + reply_content;
		
		// 获得所有的图片地址
		List<String> imageList = HtmlRegexpUtils.getImgUrlsFromHtml(reply_content);
		// 过滤图片
		reply_content = reply_content.replaceAll("<img[^>]*/>", "");
		// 将这些图片挨着插到 listItemView里
		if (imageList != null && imageList.size() > 0) {
			int length = imageList.size();
			// One ImageView is created per extracted URL, in the order the URLs appear in the
			// HTML.
			imageViews = new ImageView[length];
			for (int i=0; i < length; i++) {
				imageViews[i] = new ImageView(context);
				imageViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The cast requires the adapter's context to be an Activity. The screen width and
				// height read here are passed to loadImageBitmap.
				Display display = ((Activity) context).getWindowManager()
						.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				if (StringUtils.isEmpty(imageList.get(i))) {
					imageViews[i].setImageResource(R.drawable.zgzh_bg);
				} else {
					imageBmpManager.loadImageBitmap(imageList.get(i), imageViews[i],size.x, size.y);
				}
				imageViews[i].setOnClickListener(imageClickListener);
				// The URL is kept in the tag so imageClickListener can open it.
				imageViews[i].setTag(imageList.get(i));
				// Each image is appended after the existing children of llEffectReplyContent at a
				// fixed 600×450 pixels.
				listItemView.llEffectReplyContent.addView(imageViews[i], new ViewGroup.LayoutParams(600, 450));
			}
		}
		
		// 过滤表情
		reply_content = HtmlRegexpUtils.replaceEmImgTag(reply_content);
		// 将<br>标志转换为换行
		reply_content = HtmlRegexpUtils.replaceBr(reply_content);
		
		// The getter is tied to this row's content TextView, so images it fetches are drawn into
		// that view.
		URLImageGetter imageGetter = new URLImageGetter(context, listItemView.content);
		listItemView.content.setText(Html.fromHtml(reply_content, imageGetter, null));
		return convertView; 
	}
	
	static class ListItemView{  				//自定义控件集合        
		public TextView content;
		public TextView date;
		private TextView title;  
		public TextView username;
		public ImageView userface;
		public LinearLayout llEffectReplyContent;
	}
}
