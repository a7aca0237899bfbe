/*
 * Builds a list of Posts from a flat JSON array, reading title, sendTime and topicid from each
 * element in order. Null input gives an empty list, and a JSONException becomes
 * AppException.parse.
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
 * 民生追综联接对象
 */
public class PostList extends Entity {

    private int pageSize;

    private List<Posts> postsList = new ArrayList<Posts>();

    /**
     * Returns the list's size when non-empty, otherwise the stored value, 0 at first.
     */
    public int getPageSize() {
        if (this.postsList != null && this.postsList.size() > 0) {
            pageSize = this.postsList.size();
        }
        return pageSize;
    }

    public List<Posts> getPostslist() {
        return postsList;
    }

    /**
     * 方法解析
     * @param jsonArray jsonArray
     * @return PostList
     * @throws IOException,
     * @throws AppException
     */
    public static PostList parse(JSONArray jsonArray)
            throws IOException, AppException {
        PostList nlist;
        if (jsonArray == null) {
            nlist = new PostList();
        } else {
            try {
                nlist = new PostList();
                JSONObject jsonObj;
                Posts posts;
                int size = jsonArray.length();
                // A missing key in any element throws and discards the posts built so far.
                for (int i = 0; i < size; i++) {
                    posts = new Posts();
                    jsonObj = jsonArray.getJSONObject(i);
                    posts.setTitle(jsonObj.getString("title"));
                    // The server's sendTime key is stored as the post's dateandtime.
                    posts.setDateandtime(jsonObj.getString("sendTime"));
                    posts.setTopicid(jsonObj.getInt("topicid"));
                    nlist.postsList.add(posts);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                throw AppException.parse(e);
            }
        }
        return nlist;
    }
}
