/*
 * Shows one image set: reads the NewsImages passed under EXTRA_NEWS_IMAGES, puts its title in the
 * header and lists its images through ListViewShowNewsImagesAdapter. The home button only finishes
 * the activity.
 */
package cn.evderio.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.evderio.app.R;
import cn.evderio.app.adapter.ListViewShowNewsImagesAdapter;
import cn.evderio.app.bean.NewsImages;

/**
 * 组图浏览界面：标题下依次列出组图里的每一张图片
 */
public class NewsShowImagesActivity extends BaseActivity {

	/** Intent中存放组图对象(NewsImages)的键 */
	public static final String EXTRA_NEWS_IMAGES = "newsImages";

	private View btnHome;
	private TextView tvHeadTitle;
	private ListView lvImages;
	private ListViewShowNewsImagesAdapter lvAdapter;
	private NewsImages newsImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_news_showimages);
		// initView reads newsImages right away, so the starting Intent must carry a NewsImages
		// under this key.
		newsImages = (NewsImages) getIntent().getSerializableExtra(EXTRA_NEWS_IMAGES);
		initView();
	}

	private void initView() {
		btnHome = findViewById(R.id.news_showimages_home);
		tvHeadTitle = (TextView) findViewById(R.id.news_showimages_head_title);
		lvImages = (ListView) findViewById(R.id.news_showimages_view);

		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tvHeadTitle.setText(newsImages.getTitle());
		// The adapter gets the set's image list and the row layout used for each image.
		lvAdapter = new ListViewShowNewsImagesAdapter(this, newsImages.getNewsImageList(),
				R.layout.zh_news_showimages_listitem);
		lvImages.setAdapter(lvAdapter);
	}
}
