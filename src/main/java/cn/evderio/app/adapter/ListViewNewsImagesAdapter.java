/*
 * Binds a list of photo sets to list rows, each row showing the set's title, its image count and
 * up to three thumbnails. getView inflates a row only when no recycled view is offered, and caches
 * the child views in a ListItemView holder stored as the row's tag. All rows share one
 * BitmapManager built around the placeholder bitmap. A thumbnail slot with no image or an empty
 * URL shows the placeholder drawable instead of loading. On a screen of exactly 320 dpi and 800
 * pixels wide, the three thumbnails are first forced to a fixed size.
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
import android.widget.TextView;

import cn.evderio.app.R;
import cn.evderio.app.bean.NewsImages;
import cn.evderio.app.common.BitmapManager;
import cn.evderio.app.common.StringUtils;

import java.util.List;

/**
 * 组图适配器
 */
public class ListViewNewsImagesAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源
    private List<NewsImages> listItems;// 数据集合
    private BitmapManager bmpManager;
    private DisplayMetrics dm ;

    public ListViewNewsImagesAdapter(Context context, List<NewsImages> data,
                                     int resource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);// 创建视图容器
        this.itemViewResource = resource;
        this.listItems = data;
        // The placeholder is decoded once here and handed to the loader that every row shares.
        this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.zgzh_bg));// 图片加载类初始化加载图片
        dm = context.getResources().getDisplayMetrics();// 根据不同分辨率 加载大图

    }

    @Override
    public int getCount() {
        // A null data list reports zero rows.
        return listItems != null ? listItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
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
        ListItemView listItemView = null;
        // Recycled rows skip inflation and view lookups; the holder comes back from the tag set
        // below.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(this.itemViewResource, null);

            listItemView = new ListItemView();
            // 组图标题
            listItemView.title = (TextView) convertView
                    .findViewById(R.id.news_images_listitem_title);

            listItemView.newspic1 = (ImageView) convertView
                    .findViewById(R.id.news_listitem_newspic1);
            listItemView.newspic2 = (ImageView) convertView
                    .findViewById(R.id.news_listitem_newspic2);
            listItemView.newspic3 = (ImageView) convertView
                    .findViewById(R.id.news_listitem_newspic3);
            // 组图数量
            listItemView.imagesNum =  (TextView) convertView
                    .findViewById(R.id.news_listitem_imagesnum);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        NewsImages newsImages = listItems.get(position);
        listItemView.title.setText(newsImages.getTitle());// 设置组图标题
        List<NewsImages.NewsImagesArray> niaList = newsImages.getNewsImageList();
        // The whole NewsImages is kept on the title view, where code holding only that view can
        // read it back.
        listItemView.title.setTag(newsImages); // 设置新闻对象
        // The image count fills the string resource's format argument, e.g. a set of 5 images
        // passes 5.
        listItemView.imagesNum.setText(context.getString(R.string.news_listitem_images_num,niaList.size()));
        // Only that exact pair matches, e.g. 320 dpi at 720 pixels wide keeps the layout's own
        // sizes; a resized view keeps its size when reused.
        if(dm.densityDpi == 320 && dm.widthPixels == 800){
            densityDpiImage(listItemView.newspic1);
            densityDpiImage(listItemView.newspic2);
            densityDpiImage(listItemView.newspic3);
        }
        // The first slot reads index 0 without a size check, so each set is expected to hold at
        // least one image.
        if (StringUtils.isEmpty(niaList.get(0).getUrl())) {
            listItemView.newspic1.setImageResource(R.drawable.zgzh_bg);
        } else {
            bmpManager.loadScaleBitmap(niaList.get(0).getUrl(), listItemView.newspic1, null);
        }
        // The size test runs first, so index 1 is read only when it exists; the placeholder is set
        // explicitly so a recycled row drops its previous thumbnail.
        if (niaList.size() < 2 || StringUtils.isEmpty(niaList.get(1).getUrl())) {
            listItemView.newspic2.setImageResource(R.drawable.zgzh_bg);
        } else {
            bmpManager.loadScaleBitmap(niaList.get(1).getUrl(), listItemView.newspic2, null);
        }
        if (niaList.size() < 3 || StringUtils.isEmpty(niaList.get(2).getUrl())) {
            listItemView.newspic3.setImageResource(R.drawable.zgzh_bg);
        } else {
            bmpManager.loadScaleBitmap(niaList.get(2).getUrl(), listItemView.newspic3, null);
        }
        return convertView;
    }

    static class ListItemView { // 自定义控件集合
        public TextView title; // 组图标题
        public ImageView newspic1;
        public ImageView newspic2;
        public ImageView newspic3;
        public TextView imagesNum; // 组图数量
    }

    // 为该分辨率设置固定的图片尺寸
    private void densityDpiImage(ImageView imageView) {
        // Edits the LayoutParams the view got from inflation, setting 247 by 180 raw pixels rather
        // than density-independent units.
        ViewGroup.LayoutParams para = imageView.getLayoutParams();
        para.height = 180;
        para.width = 247;
        imageView.setLayoutParams(para);
    }
}
