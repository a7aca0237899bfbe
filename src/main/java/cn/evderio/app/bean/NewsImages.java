/*
 * Parses one image-group JSON object into its id, title and list of image URLs. Being Serializable
 * lets it be cached to a file and passed as an Intent extra. A missing key or a wrong type throws
 * a parse AppException, so a partly filled object is never returned.
 */
package cn.evderio.app.bean;

import cn.evderio.app.AppException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组图对象：{"id":..,"title":..,"imageList":[{"url":..},..]}
 */
@SuppressWarnings("serial")
public class NewsImages extends Entity {

	private int newImagesId;
	private String title;
	/**
	 * Starts empty, so an empty "imageList" array gives an empty list.
	 */
	private List<NewsImagesArray> newsImageList = new ArrayList<NewsImagesArray>();

	public int getNewImagesId() {
		return newImagesId;
	}

	public String getTitle() {
		return title;
	}

	public List<NewsImagesArray> getNewsImageList() {
		return newsImageList;
	}

	public static NewsImages parse(JSONObject jsonObj) throws AppException {
		NewsImages newsImages = new NewsImages();
		try {
			newsImages.newImagesId = jsonObj.getInt("id");
			newsImages.title = jsonObj.getString("title");
			JSONArray images = jsonObj.getJSONArray("imageList");
			for (int i = 0; i < images.length(); i++) {
				NewsImagesArray image = new NewsImagesArray();
				// Each array element must be an object with a "url" string; a bare string element
				// makes the parse fail.
				image.url = images.getJSONObject(i).getString("url");
				newsImages.newsImageList.add(image);
			}
		} catch (JSONException e) {
			throw AppException.parse(e);
		}
		return newsImages;
	}

	/**
	 * 组图中的一张图片
	 */
	public static class NewsImagesArray implements Serializable {
		/**
		 * The nested class must be Serializable because the list is serialized together with
		 * NewsImages.
		 */
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
