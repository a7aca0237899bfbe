/*
 * Turns a list of Effect items into list rows, each showing a title, a relative time and the
 * poster's name. Rows are recycled: the first inflation stores a ListItemView holder in the view's
 * tag, and later calls fetch the holder from the tag instead of looking the views up again.
 */
package cn.evderio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evderio.app.R;
import cn.evderio.app.bean.Effect;
import cn.evderio.app.common.StringUtils;

import java.util.List;

/**
 * 再次生态新闻 
 * 
 * 
 */ 
public class ListViewEffectNewsAdapter extends BaseAdapter { 

	private LayoutInflater listContainer;           
	private int itemViewResource;                  
	private List<Effect> listItems; 
	private Context context;

	/**
	 * Stores the caller's list itself, so the rows follow later edits to that list once the
	 * adapter is notified.
	 */
	public ListViewEffectNewsAdapter(Context context, List<Effect> data,  int resource) { 
		this.context=context; 
		listContainer = LayoutInflater.from(context);   
		this.itemViewResource = resource;  
		this.listItems = data;     
	} 

	/**
	 * A null list yields an empty ListView instead of an exception.
	 */
	public int getCount() { 
		return (listItems!=null) ? listItems.size() : 0;
	} 

	public Object getItem(int position) { 
		return listItems.get(position); 
	} 

	/**
	 * Every row reports id 0, so callers cannot tell rows apart by id.
	 */
	public long getItemId(int position) { 
		return 0; 
	} 

	public View getView(int position, View convertView, ViewGroup parent) { 
		ListItemView  listItemView = null;

		// Only a new row needs findViewById; a recycled row already carries its holder in the tag.
		if (convertView == null) {

			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			//获取控件对象
			listItemView.title=(TextView)convertView.findViewById(R.id.effect_news_listitem_title);
			listItemView.date = (TextView)convertView.findViewById(R.id.effect_news_listitem_date);
			listItemView.postusername = (TextView)convertView.findViewById(R.id.effect_news_listitem_author);
			// 设置控件集到convertView
			convertView.setTag(listItemView);

		}else {
			listItemView = (ListItemView)convertView.getTag(); 
		}
		//设置文字和图片
		Effect effect = listItems.get(position);
		listItemView.title.setText(effect.title);
		// The raw dateandtime string is passed through StringUtils.friendly_time before display.
		listItemView.date.setText(StringUtils.friendly_time(effect.dateandtime));
		listItemView.postusername.setText(effect.postusername);     
		return convertView; 
	}
	
	static class ListItemView{  				//自定义控件集合        
		public TextView title;
		public TextView date;  
		public TextView postusername;
	}
}
