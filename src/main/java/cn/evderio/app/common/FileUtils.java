/*
 * Gives the last path segment of a URL or file path.
 */
package cn.evderio.app.common;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/**
	 * 取URL或路径最后一个“/”之后的文件名
	 */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath))
			return "";
		// With no '/' the whole string is returned, and a trailing '/' gives "", e.g. "a/b/c.jpg"
		// gives "c.jpg".
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
