/*
 * Holds one feed item that is either plain news or a photo set, with the kind recorded in
 * newsType. parse picks the kind from the JSON keys. Plain news fills this object's own fields,
 * while a photo set is handed to NewsImages.parse and stored whole, leaving the other fields
 * unset. isVideo is derived from whether a non-empty mp4Url was read. Parse failures surface as
 * AppException.
 */
package cn.evderio.app.bean;

import cn.evderio.app.AppException;
import cn.evderio.app.common.StringUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 新闻对象
 */
public class News  extends Entity {

    // 普通新闻
    public static final int NEWS = 0;
    // 普通组图
    public static final int NEWS_IMAGES = 1;

    private int klass;
    // 新闻标题
    private String title;
    // 详情页地址
    private String url;
    private int newid;
    // 新闻简介
    private String summary;
    // 缩略图
    private String imageurl;
    // 发布时间
    private String created;
    private String creator;
    // 视屏地址
    private String mp4Url;
    // 新闻标签
    private String keyword ;
    /**
     * Set by parse from mp4Url; the setter can override it.
     */
    private boolean isVideo;
    // 判断是普通新闻还是普通组图
    private int newsType;
    /**
     * Filled only for NEWS_IMAGES items; null for plain news.
     */
    private NewsImages newsImages;

    public int getKlass() {
        return klass;
    }

    public void setKlass(int klass) {
        this.klass = klass;
    }

    public int getNewid() {
        return newid;
    }

    public void setNewid(int newid) {
        this.newid = newid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }


    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getNewsType() {
        return newsType;
    }

    public void setNewsType(int newsType) {
        this.newsType = newsType;
    }

    public NewsImages getNewsImages() {
        return newsImages;
    }

    public void setNewsImages(NewsImages newsImages) {
        this.newsImages = newsImages;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    /**
     * 方法解析
     * @param jsonObj jsonObject
     * @return News
     * @throws cn.evderio.app.AppException
     */
    public static News parse(JSONObject jsonObj) throws AppException {
        News news;
        // Null input gives an empty News whose newsType is 0, the NEWS value.
        if (jsonObj == null) {
            news = new News();
        } else {
            news = new News();
            try {
                boolean isPlainNews = false;
                // && binds tighter than ||, so this reads imageUrl || !imageList: imageUrl present
                // gives plain news, neither key gives plain news, and imageList alone gives a
                // photo set.
                if (jsonObj.has("imageUrl") || !jsonObj.has("imageUrl") && !jsonObj.has("imageList")) {
                    isPlainNews = true;
                }
                if ( isPlainNews ) {
                    // id, title, klass, summary, url, creator and created are required; a missing
                    // one throws, and no News is returned.
                    news.setNewid(jsonObj.getInt("id"));
                    news.setTitle(jsonObj.getString("title"));
                    news.setKlass(jsonObj.getInt("klass"));
                    news.setSummary(jsonObj.getString("summary"));
                    news.setUrl(jsonObj.getString("url"));
                    // mp4Url and keyword are optional and stay null when absent.
                    if (jsonObj.has("mp4Url")){
                        news.setMp4Url(jsonObj.getString("mp4Url"));
                    }

                    if(jsonObj.has("keyword")){
                        news.setKeyword(jsonObj.getString("keyword"));
                    }
                    if (jsonObj.has("imageUrl") ){
                        news.setImageurl(jsonObj.getString("imageUrl"));
                    } 
                    // Inside this branch, lacking imageUrl already means lacking imageList, so an
                    // item without imageUrl gets an empty string instead of null.
                    if (!jsonObj.has("imageUrl") && !jsonObj.has("imageList")) {
                        news.setImageurl("");
                    }
                    news.setCreator(jsonObj.getString("creator"));
                    news.setCreated(jsonObj.getString("created"));
                    // Runs after mp4Url is set; e.g. an absent or empty mp4Url gives false.
                    news.setVideo(!StringUtils.isEmpty(news.getMp4Url()));
                    news.setNewsType(NEWS);
                } else {
                    // 如果解析的是组图 用NewsImages 解析
                    news.setNewsType(NEWS_IMAGES);
                    // A photo set keeps only this nested object; title, url and the rest on News
                    // stay null.
                    news.setNewsImages(NewsImages.parse(jsonObj));
                }
            } catch (Exception e) {
                if (e instanceof IOException) {
                    e.printStackTrace();
                    throw AppException.io(e);
                } else {
                    e.printStackTrace();
                    throw AppException.parse(e);
                }
            }
        }
        return news;
    }
}
