/*
 * Builds image-set News items from JSON with a chosen number of image URLs. It checks that the
 * news list adapter and the image list adapter fill each image slot that has no URL with the
 * zgzh_bg drawable. imageSet numbers the URLs from 1 up to the count given, and assertDefault
 * reads back the resource from which a slot's drawable was created.
 */
package cn.evderio.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.evderio.app.R;
import cn.evderio.app.bean.News;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageSetRowsTest {

	private static News imageSet(int id, int images) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 1; i <= images; i++)
			list.put(new JSONObject().put("url", "http://www.newsportal.example/images/set" + id + "_" + i + ".jpg"));
		return News.parse(new JSONObject().put("id", id).put("title", "组图" + id).put("imageList", list));
	}

	private static void assertDefault(View row, int image) {
		ImageView view = row.findViewById(image);
		assertEquals(R.drawable.zgzh_bg, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void imageSetsOfOneOrTwoImagesShowTheDefaultInTheEmptySlots() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		News two = imageSet(2, 2);
		// Position 1 is the two-image set, so its third slot has no URL to load.
		View row = new ListViewNewsAdapter(context, Arrays.asList(imageSet(1, 3), two),
				R.layout.zh_news_listitem).getView(1, null, null);
		assertDefault(row, R.id.news_listitem_newspic3);

		// A one-image set leaves both the second and the third slot without a URL.
		row = new ListViewNewsImagesAdapter(context, Arrays.asList(imageSet(3, 1).getNewsImages()),
				R.layout.zh_news_images_listitem).getView(0, null, null);
		assertDefault(row, R.id.news_listitem_newspic2);
		assertDefault(row, R.id.news_listitem_newspic3);
	}
}
