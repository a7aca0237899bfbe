/*
 * Shows a list of Posts as rows with a title and a date. The date string is displayed unchanged,
 * with no relative-time formatting. Rows are recycled by storing a ListItemView holder in each
 * inflated view's tag and reading it back on reuse.
 */
package cn.evderio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evderio.app.R;
import cn.evderio.app.bean.Posts;

import java.util.List;

/**
 * 我的帖子动态 
 * 
 * 
 */ 
public class ListViewMineAdapter extends BaseAdapter { 

	private LayoutInflater listContainer;           
	private int itemViewResource;                  
	private List<Posts> listItems; 
	private Context context;

	/**
	 * Keeps a reference to the caller's list and not a copy, so changes to that list appear in the
	 * ListView after the adapter is notified.
	 */
	public ListViewMineAdapter(Context context, List<Posts> data,  int resource) { 
		this.context=context; 
		listContainer = LayoutInflater.from(context);   
		this.itemViewResource = resource;  
		this.listItems = data;     
	} 

	/**
	 * A null list is reported as zero rows.
	 */
	public int getCount() { 
		return (listItems!=null) ? listItems.size() : 0;
	} 

	public Object getItem(int position) { 
		return listItems.get(position); 
	} 

	/**
	 * Every row has id 0.
	 */
	public long getItemId(int position) { 
		return 0; 
	} 

	public View getView(int position, View convertView, ViewGroup parent) { 
		ListItemView  listItemView = null;

		// findViewById runs only for new rows; a reused row gets its holder back from the tag.
		if (convertView == null) {

			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			//获取控件对象
			listItemView.title=(TextView)convertView.findViewById(R.id.my_list_title);
			listItemView.date = (TextView)convertView.findViewById(R.id.my_list_date);
			// 设置控件集到convertView
			convertView.setTag(listItemView);

		}else {
			listItemView = (ListItemView)convertView.getTag(); 
		}
		//设置文字和图片
		Posts post = listItems.get(position);
		listItemView.title.setText(post.getTitle());
		// getDateandtime() is shown as stored.
		listItemView.date.setText(post.getDateandtime());
		        
		return convertView; 
	}
	
	static class ListItemView{  				//自定义控件集合        

		public TextView title;
		public TextView date;  
	}
}
