/*
 * Holds one post's detail, filled from a JSON object by parse, which AppContext.postDetails calls.
 */
package cn.evderio.app.bean;

import cn.evderio.app.AppException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的帖子
 */
@SuppressWarnings("serial")
public class Posts extends Entity {

	/**
	 * Public, and also reachable through getTopicid and setTopicid.
	 */
	public int topicid;// 主题编号
	private String title;
	private String content;
	private String dateandtime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public String getDateandtime() {
		return dateandtime;
	}

	public void setDateandtime(String dateandtime) {
		this.dateandtime = dateandtime;
	}

	public int getTopicid() {
		return topicid;
	}

	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}

	/**
	 * 解析帖子详情：{"topicid":..,"title":..,"content":..,"sendTime":..}
	 */
	public static Posts parse(JSONObject jsonObj) throws AppException {
		Posts posts = new Posts();
		try {
			// org.json getInt also accepts numeric strings such as "12"; any missing key throws a
			// parse AppException.
			posts.topicid = jsonObj.getInt("topicid");
			posts.title = jsonObj.getString("title");
			posts.content = jsonObj.getString("content");
			// The "sendTime" value is kept as text, unparsed.
			posts.dateandtime = jsonObj.getString("sendTime");
		} catch (JSONException e) {
			throw AppException.parse(e);
		}
		return posts;
	}
}
