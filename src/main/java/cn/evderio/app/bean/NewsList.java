/*
 * Holds one page of news items from the same envelope shape as the photo-set list: the first
 * element of the outer "data", then its "category" and inner "data" array. Each entry goes through
 * News.parse, so one page can mix plain news and photo sets.
 */
package cn.evderio.app.bean;

import cn.evderio.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻联接对象
 */
public class NewsList extends Entity {

    private int pageSize;

    private List<News> newslist = new ArrayList<News>();

    /**
     * Reports the list's size when non-empty, otherwise the stored value, 0 at first.
     */
    public int getPageSize() {
        if (this.newslist != null && this.newslist.size() > 0) {
            pageSize = this.newslist.size();
        }
        return pageSize;
    }

    public List<News> getNewslist() {
        return newslist;
    }

    /**
     * 方法解析
     * @param jsonObj jsonObject
     * @return NewsList
     * @throws IOException,
     * @throws AppException
     */
    public static NewsList parse(JSONObject jsonObj)
            throws IOException, AppException {
        NewsList nlist;
        if (jsonObj == null) {
            nlist = new NewsList();
        } else {
            try {
                nlist = new NewsList();
                if( jsonObj.getJSONArray("data") == null){
                    nlist = new NewsList();
                } else {
                    JSONArray jsonlist = jsonObj.getJSONArray("data");
                    if(jsonlist != null ){
                        // Only the first element of the outer array is used.
                        jsonObj = jsonlist.getJSONObject(0);
                    }

                    if (jsonObj.getString("category") != null && jsonObj.getJSONArray("data") != null) {
                        jsonlist = jsonObj.getJSONArray("data");
                        for (int i = 0; i < jsonlist.length(); i++) {
                            // An item that fails throws AppException out of the loop, discarding
                            // the whole page.
                            nlist.newslist.add(News.parse(jsonlist.getJSONObject(i)));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                throw AppException.parse(e);
            }
        }
        return nlist;
    }
}
