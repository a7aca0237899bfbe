/*
 * Rewrites forum markup into HTML that Html.fromHtml or a WebView can show: upload tags and
 * emotion codes become img tags, line breaks become <br/>, and img src values can be listed. The
 * rewriting methods return "" for null input, and getImgUrlsFromHtml returns an empty list.
 */
package cn.evderio.app.common;

import cn.evderio.app.bean.URLs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 论坛帖子与回复内容的转换：附件、表情、换行
 */
public class HtmlRegexpUtils {

	// [upload=jpg]UploadFile/a.jpg[/upload]
	private final static Pattern UPLOAD = Pattern.compile(
			"\\[upload(?:=[^\\]]*)?\\](.*?)\\[/upload\\]", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Captures the src value, quoted or not, up to a quote, whitespace or '>'.
	 */
	private final static Pattern IMG_SRC = Pattern.compile(
			"<img[^>]*?\\ssrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

	// 论坛表情 [em01]
	private final static Pattern EMOTION = Pattern.compile("\\[em(\\d+)\\]", Pattern.CASE_INSENSITIVE);

	/**
	 * \r\n is tried before \r and \n, so a CRLF gives one <br/>; the escaped &lt;br&gt; forms are
	 * matched too.
	 */
	private final static Pattern LINE_BREAK = Pattern.compile(
			"\\r\\n|\\r|\\n|&lt;br\\s*/?&gt;", Pattern.CASE_INSENSITIVE);

	/**
	 * 附件转为自闭合的图片标签，相对路径补全为论坛地址
	 */
	public static String replaceUploadImgTag(String s) {
		if (s == null)
			return "";
		Matcher m = UPLOAD.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// e.g. "[upload=jpg]/UploadFile/a.jpg[/upload]" becomes an img tag with IMAGE_TEST_URL
			// + "UploadFile/a.jpg"; quoteReplacement stops '$' or '\' in the URL from being read
			// as group references.
			String tag = "<img src=\"" + fullUrl(m.group(1).trim()) + "\" />";
			m.appendReplacement(sb, Matcher.quoteReplacement(tag));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 取出所有图片标签的src地址
	 */
	public static List<String> getImgUrlsFromHtml(String s) {
		List<String> urls = new ArrayList<String>();
		if (s == null)
			return urls;
		Matcher m = IMG_SRC.matcher(s);
		while (m.find()) {
			urls.add(m.group(1));
		}
		return urls;
	}

	/**
	 * 表情代码转为图片标签，留在正文中显示
	 */
	public static String replaceEmImgTag(String s) {
		if (s == null)
			return "";
		// $1 keeps the digits as written, e.g. "[em05]" points to em05.gif.
		return EMOTION.matcher(s).replaceAll(
				"<img src=\"" + URLs.IMAGE_TEST_URL + "images/emot/em$1.gif\" />");
	}

	/**
	 * 换行符与转义的&lt;br&gt;转为&lt;br/&gt;，Html.fromHtml显示为换行
	 */
	public static String replaceBr(String s) {
		if (s == null)
			return "";
		return LINE_BREAK.matcher(s).replaceAll("<br/>");
	}

	private static String fullUrl(String path) {
		if (path.startsWith("http://") || path.startsWith("https://"))
			return path;
		// One leading '/' is dropped before the path is appended to IMAGE_TEST_URL.
		if (path.startsWith("/"))
			path = path.substring(1);
		return URLs.IMAGE_TEST_URL + path;
	}
}
