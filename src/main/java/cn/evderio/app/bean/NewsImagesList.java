/*
 * Holds one page of photo sets parsed from an envelope. The first element of its "data" array
 * carries a "category" and an inner "data" array of sets, and each set is parsed by
 * NewsImages.parse. Null input gives an empty list, and a JSONException becomes
 * AppException.parse.
 */
package cn.evderio.app.bean;

import cn.evderio.app.AppException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组图列表对象
 */
public class NewsImagesList extends Entity implements Serializable {
    public final static int CATALOG_ALL = 1;

    /*新闻 列表类型*/
    public final static int CATALOG_INTEGRATION = 2;

    public final static int CATALOG_SOFTWARE = 3;

    /**
     * parse sets neither catalog nor newsImagesCount, so both stay 0.
     */
    private int catalog;

    private int pageSize;

    private int newsImagesCount;

    private List<NewsImages> newsImageslist = new ArrayList<NewsImages>();

    public int getCatalog() {
        return catalog;
    }

    /**
     * With a non-empty list this returns its size, e.g. 8 sets give 8; otherwise it returns the
     * stored value, 0 at first.
     */
    public int getPageSize() {
        if (this.newsImageslist != null && this.newsImageslist.size() > 0) {
            pageSize = this.newsImageslist.size();
        }
        return pageSize;
    }

    public int getNewsImagesCount() {
        return newsImagesCount;
    }

    public List<NewsImages> getNewsImageslist() {
        return newsImageslist;
    }

    /**
     * 方法解析
     *
     * @param jsonObj jsonObject
     * @return NewsImagesList
     * @throws IOException,
     * @throws AppException
     */
    public static NewsImagesList parse(JSONObject jsonObj)
            throws IOException, AppException {
        NewsImagesList nilist;
        if (jsonObj == null) {
            nilist = new NewsImagesList();
        } else {
            try {
                nilist = new NewsImagesList();
                if (jsonObj.getJSONArray("data") == null) {
                    nilist = new NewsImagesList();
                } else {
                    JSONArray jsonlist = jsonObj.getJSONArray("data");
                    if (jsonlist != null) {
                        // Only the first element of the outer array is read; any others are
                        // ignored.
                        jsonObj = jsonlist.getJSONObject(0);
                    }

                    // getString throws when "category" is missing, so the key must be present even
                    // though its value is unused.
                    if (jsonObj.getString("category") != null && jsonObj.getJSONArray("data") != null) {
                        jsonlist = jsonObj.getJSONArray("data");
                        for (int i = 0; i < jsonlist.length(); i++) {
                            nilist.newsImageslist.add(NewsImages.parse(jsonlist.getJSONObject(i)));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                throw AppException.parse(e);
            }
        }
        return nilist;
    }
}
