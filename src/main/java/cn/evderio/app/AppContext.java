/*
 * Keeps app settings and the signed-in user in one private SharedPreferences store, and fetches
 * list pages through ApiClient. Each list getter builds a paged URL with pageUrl, picks a cache
 * file name and passes a PageLoader to loadPage. loadPage returns a page already serialized in the
 * app's files unless a refresh is asked for while online; otherwise it fetches, saves and returns
 * the page. Login relies on ApiClient saving any Set-Cookie into the "cookie" property during the
 * POST, which loginVerify compares before and after. Posting, editing and replying go through
 * send, which deletes saved pages by name prefix so the next read refetches them.
 */
package cn.evderio.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.evderio.app.api.ApiClient;
import cn.evderio.app.bean.Effect;
import cn.evderio.app.bean.NewsImagesList;
import cn.evderio.app.bean.NewsList;
import cn.evderio.app.bean.PostList;
import cn.evderio.app.bean.Posts;
import cn.evderio.app.bean.URLs;
import cn.evderio.app.bean.User;
import cn.evderio.app.common.ModuleType;
import cn.evderio.app.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局应用程序类：保存设置与登录用户，获取列表数据（按页缓存到应用文件），发帖、回帖与上传图片
 */
public class AppContext extends Application {

	public static final int PAGE_SIZE = 20;// 每页条数

	private static final String CONFIG = "app_config";
	private static final String CONF_CHECKUP = "perf_checkup";
	private static final String CONF_SCROLL = "perf_scroll";
	/**
	 * Must stay equal to the literal "cookie" key that ApiClient.open reads and
	 * ApiClient.readResponse writes.
	 */
	private static final String CONF_COOKIE = "cookie";
	/**
	 * getLoginInfo treats a missing or blank user.uid as logged out, so clearing this key alone
	 * logs the user out.
	 */
	private static final String USER_ID = "user.uid";
	private static final String USER_NAME = "user.name";
	private static final String USER_CLASS = "user.class";
	private static final String USER_POST = "user.post";

	/**
	 * 从服务器取一页数据
	 */
	private interface PageLoader {
		/**
		 * Called by loadPage only when no saved page is used; the result is serialized to a file,
		 * so it must be Serializable.
		 */
		Serializable load() throws AppException;
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; a network that is still
		// connecting counts as available.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	private SharedPreferences config() {
		return getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	public String getProperty(String key) {
		return config().getString(key, null);
	}

	public void setProperty(String key, String value) {
		// commit writes synchronously; its success flag is ignored.
		config().edit().putString(key, value).commit();
	}

	public void removeProperty(String... keys) {
		// All keys are removed in one editor and written with a single commit.
		SharedPreferences.Editor editor = config().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * 是否启动时检查更新，未设置时为是
	 */
	public boolean isCheckUp() {
		String s = getProperty(CONF_CHECKUP);
		// A missing or blank value means true; any other value that is not "true" (case ignored)
		// gives false, e.g. "no" gives false.
		return StringUtils.isEmpty(s) || Boolean.parseBoolean(s);
	}

	/**
	 * 是否左右滑动切换页面，未设置时为是
	 */
	public boolean isScroll() {
		String s = getProperty(CONF_SCROLL);
		return StringUtils.isEmpty(s) || Boolean.parseBoolean(s);
	}

	/**
	 * 保存的登录用户，未登录时为null
	 */
	public User getLoginInfo() {
		String uid = getProperty(USER_ID);
		if (StringUtils.isEmpty(uid))
			return null;
		User user = new User();
		// A stored id that is not a number becomes 0, but a User is still returned.
		user.userid = StringUtils.toInt(uid, 0);
		user.username = getProperty(USER_NAME);
		user.userclass = getProperty(USER_CLASS);
		user.userpost = getProperty(USER_POST);
		return user;
	}

	public boolean isLogin() {
		return getLoginInfo() != null;
	}

	/**
	 * 登录：提交用户名与密码，保存会话cookie，再读取并保存登录用户。服务器拒绝时返回null。
	 */
	public User loginVerify(Map<String, String> params) throws AppException {
		// Snapshot taken before the POST so a cookie newly stored by ApiClient.readResponse can be
		// detected.
		String oldCookie = getProperty(CONF_COOKIE);
		// The response body is ignored; a non-200 status throws, and any Set-Cookie is saved to
		// the cookie property as a side effect.
		ApiClient.http_post(this, URLs.LOGIN, params, null);
		// 只有登录成功时服务器才下发新的会话cookie
		String cookie = getProperty(CONF_COOKIE);
		// An unchanged cookie counts as rejection, so a server that resends the same session value
		// is reported as a failed login.
		if (StringUtils.isEmpty(cookie) || cookie.equals(oldCookie))
			return null;
		// This second request sends the new session cookie, because ApiClient.open reads it from
		// the properties.
		User user = User.parse(toJSON(ApiClient.http_get(this, URLs.LOGININFO, null)));
		// User properties are written only when parsing gives a user; a null result leaves any
		// earlier login properties in place.
		if (user != null) {
			setProperty(USER_ID, String.valueOf(user.userid));
			setProperty(USER_NAME, user.username);
			setProperty(USER_CLASS, user.userclass);
			setProperty(USER_POST, user.userpost);
		}
		return user;
	}

	/**
	 * 启动页幻灯广告
	 */
	public NewsList getAdList() throws AppException {
		// The ad list is never cached and is always fetched.
		return parseNewsList(ApiClient.http_get(this, ModuleType.ZGZH_AD.getUrl(), null));
	}

	public NewsList getNewsList(int pageIndex, boolean isRefresh) throws AppException {
		return getDataListByModuleType(pageIndex, isRefresh, ModuleType.NEWS_CENTER);
	}

	public NewsImagesList getNewsImagesList(final int pageIndex, boolean isRefresh) throws AppException {
		final String url = pageUrl(ModuleType.NEWS_IMAGE.getUrl(), pageIndex);
		// One cache file per page index, e.g. page 3 is saved as "newsimages_3".
		return (NewsImagesList) loadPage("newsimages_" + pageIndex, isRefresh, new PageLoader() {
			public Serializable load() throws AppException {
				try {
					return NewsImagesList.parse(toJSON(ApiClient.http_get(AppContext.this, url, null)));
				} catch (IOException e) {
					throw AppException.io(e);
				}
			}
		});
	}

	/**
	 * 按模块取新闻列表（新闻中心与民生各栏目）
	 */
	public NewsList getDataListByModuleType(int pageIndex, boolean isRefresh, ModuleType type)
			throws AppException {
		final String url = pageUrl(type.getUrl(), pageIndex);
		// The module id is part of the key so modules never share saved pages.
		return (NewsList) loadPage("newslist_" + type.getModuleId() + "_" + pageIndex, isRefresh,
				new PageLoader() {
					public Serializable load() throws AppException {
						return parseNewsList(ApiClient.http_get(AppContext.this, url, null));
					}
				});
	}

	/**
	 * 成效各版块的主题列表
	 */
	@SuppressWarnings("unchecked")
	public List<Effect> getEffectNewsList(int pageIndex, boolean isRefresh, ModuleType type)
			throws AppException {
		return (List<Effect>) loadPage("effectlist_" + type.getModuleId() + "_" + pageIndex,
				isRefresh, effectLoader(pageUrl(type.getUrl(), pageIndex)));
	}

	/**
	 * 主题地址上的回复列表
	 */
	@SuppressWarnings("unchecked")
	public List<Effect> getEffectReplyList(String replyUrl, int pageIndex, boolean isRefresh)
			throws AppException {
		// Key is "replylist_<topicId>_<page>", e.g. a URL ending "topicid=42" and page 2 give
		// "replylist_42_2"; the shared prefix lets replyMessage clear every page of one topic.
		return (List<Effect>) loadPage(replyCacheKey(topicIdOf(replyUrl)) + pageIndex, isRefresh,
				effectLoader(pageUrl(replyUrl, pageIndex)));
	}

	/**
	 * 登录用户发表的帖子
	 */
	public PostList getPostList(int pageIndex, boolean isRefresh) throws AppException {
		final User user = getLoginInfo();
		// The base URL already has '?', so pageUrl appends the page with '&'.
		final String url = pageUrl(URLs.POST_MESSAGE + "?act=list", pageIndex);
		// The user id keeps each login's pages apart; a logged-out request uses 0.
		String key = "postlist_" + (user == null ? 0 : user.userid) + "_" + pageIndex;
		return (PostList) loadPage(key, isRefresh, new PageLoader() {
			public Serializable load() throws AppException {
				// The user's post cookie is sent in addition to the stored session cookie.
				String json = ApiClient.http_get(AppContext.this, url, postCookie(user));
				try {
					// This response is parsed as a JSON array, unlike the other lists, which are
					// JSON objects.
					return PostList.parse(new JSONArray(json));
				} catch (JSONException e) {
					throw AppException.parse(e);
				} catch (IOException e) {
					throw AppException.io(e);
				}
			}
		});
	}

	/**
	 * 帖子详情
	 */
	public Posts postDetails(int topicId) throws AppException {
		String url = URLs.POST_MESSAGE + "?act=show&topicid=" + topicId;
		// Details are not cached and are fetched on every call.
		return Posts.parse(toJSON(ApiClient.http_get(this, url, postCookie(getLoginInfo()))));
	}

	/**
	 * 发表新帖，成功返回1，否则0
	 */
	public int postMessage(String title, String content, String imagePath) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", "post");
		params.put("title", title);
		params.put("content", content);
		// A null image path is sent as an empty value.
		params.put("imagepath", imagePath == null ? "" : imagePath);
		// On success every saved "postlist_" page is deleted, for all user ids.
		return send(params, "postlist_");
	}

	/**
	 * 修改帖子，成功返回1，否则0
	 */
	public int postEditMessage(int topicId, String title, String content, String imagePath)
			throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", "edit");
		params.put("topicid", String.valueOf(topicId));
		params.put("title", title);
		params.put("content", content);
		params.put("imagepath", imagePath == null ? "" : imagePath);
		return send(params, "postlist_");
	}

	/**
	 * 回复主题，成功返回1，否则0
	 */
	public int replyMessage(int topicId, String content, String imagePath) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", "reply");
		params.put("topicid", String.valueOf(topicId));
		params.put("content", content);
		params.put("imagepath", imagePath == null ? "" : imagePath);
		// Only the reply pages of this topic are cleared.
		return send(params, replyCacheKey(topicId));
	}

	/**
	 * 上传图片，返回服务器上的路径；失败时为null
	 */
	public String postNewsImage(String filePath) {
		// A null path becomes "", which is not a file, so the method returns null without a
		// request.
		File file = new File(filePath == null ? "" : filePath);
		if (!file.isFile())
			return null;
		try {
			// Surrounding whitespace is trimmed from the returned path; an AppException is logged
			// and turned into null.
			return ApiClient.uploadFile(this, URLs.POST_UPLOADIMG, file, postCookie(getLoginInfo())).trim();
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以登录用户的cookie提交；成功后删除以cachePrefix开头的已保存页，下次读取时向服务器重新获取
	 */
	private int send(Map<String, String> params, String cachePrefix) throws AppException {
		String result = ApiClient.http_post(this, URLs.POST_MESSAGE, params, postCookie(getLoginInfo()));
		// Only a body that parses to 1 counts as success, e.g. " 1\n" trims to 1, while "ok" gives
		// 0 and leaves the cache untouched.
		if (StringUtils.toInt(result, 0) != 1)
			return 0;
		// fileList covers every file in the app's files directory, so any file whose name starts
		// with the prefix is deleted.
		for (String name : fileList()) {
			if (name.startsWith(cachePrefix))
				deleteFile(name);
		}
		return 1;
	}

	/**
	 * 非刷新时先取已保存的页；无网络时只能取已保存的页；否则向服务器获取并保存
	 */
	private Serializable loadPage(String key, boolean isRefresh, PageLoader loader) throws AppException {
		// Network state is read once so the cache decision and the offline check agree.
		boolean online = isNetworkConnected();
		// Without a refresh the saved page is tried first; during an offline refresh it is the
		// fallback.
		if (!isRefresh || !online) {
			Serializable data = readObject(key);
			if (data != null)
				return data;
		}
		// Offline with no saved page: the ConnectException makes AppException.network choose
		// TYPE_NETWORK.
		if (!online)
			throw AppException.network(new ConnectException("网络未连接"));
		Serializable data = loader.load();
		// A write failure throws even though the page was fetched, so the caller gets no data.
		saveObject(data, key);
		return data;
	}

	private PageLoader effectLoader(final String url) {
		return new PageLoader() {
			public Serializable load() throws AppException {
				// Copied into an ArrayList so loadPage receives a Serializable value.
				return new ArrayList<Effect>(Effect.parseList(toJSON(ApiClient.http_get(AppContext.this, url, null))));
			}
		};
	}

	private NewsList parseNewsList(String json) throws AppException {
		try {
			return NewsList.parse(toJSON(json));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	private static JSONObject toJSON(String json) throws AppException {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw AppException.parse(e);
		}
	}

	private static String postCookie(User user) {
		return user == null ? null : user.getPostCookie();
	}

	private static String pageUrl(String url, int pageIndex) {
		// The page parameter is joined with '?' or '&' depending on whether the URL already has a
		// query, e.g. "a?x=1" and page 2 give "a?x=1&" + URL_PARAM_PAGE + "=2".
		return url + (url.indexOf('?') < 0 ? "?" : "&") + URLs.URL_PARAM_PAGE + "=" + pageIndex;
	}

	/**
	 * 主题编号为地址中最后一个“=”之后的数字
	 */
	private static int topicIdOf(String replyUrl) {
		// With no '=', lastIndexOf gives -1 and the whole URL is parsed; any non-number gives 0,
		// so such URLs share the topic-0 cache key. For example "show?topicid=15" gives 15.
		return StringUtils.toInt(replyUrl.substring(replyUrl.lastIndexOf('=') + 1), 0);
	}

	private static String replyCacheKey(int topicId) {
		return "replylist_" + topicId + "_";
	}

	private void saveObject(Serializable ser, String file) throws AppException {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name.
			oos = new ObjectOutputStream(openFileOutput(file, Context.MODE_PRIVATE));
			oos.writeObject(ser);
			oos.flush();
		} catch (IOException e) {
			throw AppException.io(e);
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (IOException e) {
			}
		}
	}

	private Serializable readObject(String file) {
		// A missing file returns null without opening a stream.
		if (!new File(getFilesDir(), file).exists())
			return null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(openFileInput(file));
			// Any read failure, including a class mismatch, falls into the catch below.
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			// 保存的数据已损坏或类已改变，删除后重新获取
			deleteFile(file);
			return null;
		} finally {
			try {
				if (ois != null)
					ois.close();
			} catch (IOException e) {
			}
		}
	}
}
