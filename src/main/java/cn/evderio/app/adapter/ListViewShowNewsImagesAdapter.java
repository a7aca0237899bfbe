/*
 * Shows each image of one photo set as a full-size DragImageView row. The constructor records the
 * display size. For each non-empty URL, getView loads the image through BitmapManager scaled to
 * that size, hands the view its Activity, and registers a one-shot layout listener. On the row's
 * first layout, that listener measures the status bar height once, caching it in a field shared by
 * all rows, and gives the DragImageView the usable screen height and the width. The context must
 * be an Activity, since it is cast to one for both the view and the status bar lookup.
 */
package cn.evderio.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import cn.evderio.app.R;
import cn.evderio.app.bean.NewsImages;
import cn.evderio.app.common.BitmapManager;
import cn.evderio.app.common.StringUtils;
import cn.evderio.app.widget.DragImageView;

import java.util.List;

/**
 * 展示组图适配器
 */
public class ListViewShowNewsImagesAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源
    private List<NewsImages.NewsImagesArray> listItems;// 数据集合
    private BitmapManager bmpManager;
    /**
     * Only the latest row's observer is kept here; the listener below removes itself through its
     * own view, not through this field.
     */
    private ViewTreeObserver viewTreeObserver;

    /**
     * Zero means not yet measured; the first layout callback fills it.
     */
    private int state_height;// 状态栏的高度
    private int window_width, window_height;// 屏幕宽高
    public ListViewShowNewsImagesAdapter(Context context, List<NewsImages.NewsImagesArray> data,
                                         int resource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);// 创建视图容器
        this.itemViewResource = resource;
        this.listItems = data;
        this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.zgzh_bg));// 图片加载类初始化加载图片
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Width and height are read once here and kept for the adapter's lifetime.
        display.getSize(size);

        window_width = size.x;
        window_height = size.y;
    }

    @Override
    public int getCount() {
        return listItems != null ? listItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null, so items are reached only inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * ListView Item设置
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the anonymous layout listener can use the holder.
        final ListItemView listItemView;
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(this.itemViewResource, null);

            listItemView = new ListItemView();
            // 展示组图
            listItemView.showNewsImage = (DragImageView) convertView
                    .findViewById(R.id.news_showimages);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        NewsImages.NewsImagesArray newsImages = listItems.get(position);

        // Rows with an empty URL get the placeholder but no Activity or screen size.
        if (StringUtils.isEmpty(newsImages.getUrl())) {
            listItemView.showNewsImage.setImageResource(R.drawable.zgzh_bg);
        } else {
            bmpManager.loadDragImageBitmap(newsImages.getUrl(), listItemView.showNewsImage,window_width, window_height);
            /**
             * dragview 宽度初始化，设置状态栏高度
             */
            listItemView.showNewsImage.setmActivity((Activity)context);//拖拽时，移动其他组图
            viewTreeObserver = listItemView.showNewsImage.getViewTreeObserver();
            viewTreeObserver
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // 只需一次：之后移除，免得监听器随getView堆积
                            listItemView.showNewsImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Worked example: a window height of 1280 and a 50-pixel status bar
                            // give setScreen_H 1230.
                            if (state_height == 0) {
                                // 获取状况栏高度
                                Rect frame = new Rect();
                                ((Activity) context).getWindow().getDecorView()
                                        .getWindowVisibleDisplayFrame(frame);
                                // The top of the window's visible frame is taken as the status bar
                                // height.
                                state_height = frame.top;
                            }
                            // 每个视图都要设置屏幕大小，状态栏高度只取一次
                            listItemView.showNewsImage.setScreen_H(window_height - state_height);
                            listItemView.showNewsImage.setScreen_W(window_width);
                        }
                    });

        }
        return convertView;
    }

    static class ListItemView { // 自定义控件集合
        public DragImageView showNewsImage;
    }
}
