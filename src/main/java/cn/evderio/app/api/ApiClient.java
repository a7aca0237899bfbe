/*
 * Every request passes through open, which sets timeouts and builds the Cookie header from the
 * stored "cookie" property plus an optional per-user cookie. It then passes through readResponse,
 * which rejects any status other than 200, stores Set-Cookie values and reads the body as UTF-8.
 * http_post and uploadFile write a body between these two steps. IOExceptions become AppExceptions
 * through AppException.network, and the connection is disconnected after the response is read or
 * after a failed write. getNetBitmap passes no context, so it neither sends nor saves cookies.
 */
package cn.evderio.app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.evderio.app.AppContext;
import cn.evderio.app.AppException;
import cn.evderio.app.common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 网络请求：GET、表单POST、文件上传与网络图片。请求带上保存的会话cookie，服务器返回的cookie会被保存。
 */
public class ApiClient {

	public static final String UTF_8 = "UTF-8";
	/**
	 * Milliseconds: 10 s to connect and 20 s to read.
	 */
	private final static int TIMEOUT_CONNECTION = 10000;
	private final static int TIMEOUT_SOCKET = 20000;
	/**
	 * Used both in the Content-Type header and in the body delimiters, so both places always
	 * agree.
	 */
	private final static String BOUNDARY = "----AppFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * GET请求，返回应答文本
	 */
	public static String http_get(AppContext appContext, String url, String postCookie) throws AppException {
		HttpURLConnection conn = open(appContext, url, postCookie);
		return readResponse(appContext, conn);
	}

	/**
	 * 表单POST(UTF-8)，返回应答文本
	 */
	public static String http_post(AppContext appContext, String url, Map<String, String> params,
			String postCookie) throws AppException {
		StringBuilder body = new StringBuilder();
		// e.g. {"act":"post","title":"a b"} gives "act=post&title=a+b"; the order follows the
		// map's iteration.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(StringUtils.toEncode(e.getKey(), UTF_8)).append('=')
					.append(StringUtils.toEncode(e.getValue(), UTF_8));
		}
		HttpURLConnection conn = open(appContext, url, postCookie);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The body is encoded as UTF-8 to match the charset declared in the header.
			out.write(body.toString().getBytes(UTF_8));
			out.close();
		} catch (IOException e) {
			conn.disconnect();
			throw AppException.network(e);
		}
		return readResponse(appContext, conn);
	}

	/**
	 * 以multipart/form-data上传一个文件(字段名file)，返回应答文本
	 */
	public static String uploadFile(AppContext appContext, String url, File file, String postCookie)
			throws AppException {
		HttpURLConnection conn = open(appContext, url, postCookie);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			// Part header: the file name is inserted as it is, and the raw file bytes follow the
			// blank line.
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// The closing delimiter ends with "--" after the boundary.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(UTF_8));
			out.close();
		} catch (IOException e) {
			conn.disconnect();
			throw AppException.network(e);
		}
		return readResponse(appContext, conn);
	}

	/**
	 * 下载网络图片
	 */
	public static Bitmap getNetBitmap(String url) throws AppException {
		HttpURLConnection conn = open(null, url, null);
		try {
			int code = conn.getResponseCode();
			// The AppException is not an IOException, so it passes the catch below; finally still
			// disconnects.
			if (code != HttpURLConnection.HTTP_OK)
				throw AppException.http(code);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null when the data cannot be decoded.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw AppException.network(e);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(AppContext appContext, String url, String postCookie)
			throws AppException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setReadTimeout(TIMEOUT_SOCKET);
			// The same "cookie" key that AppContext uses; with a null context no stored cookie is
			// sent.
			String cookie = appContext == null ? null : appContext.getProperty("cookie");
			if (!StringUtils.isEmpty(postCookie))
				cookie = StringUtils.isEmpty(cookie) ? postCookie : cookie + "; " + postCookie;
			if (!StringUtils.isEmpty(cookie))
				conn.setRequestProperty("Cookie", cookie);
			return conn;
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 状态码不是200时抛出；应答带Set-Cookie时把name=value保存为cookie属性
	 */
	private static String readResponse(AppContext appContext, HttpURLConnection conn) throws AppException {
		try {
			int code = conn.getResponseCode();
			// Thrown before any cookie is saved, so a failed request never changes the stored
			// cookie.
			if (code != HttpURLConnection.HTTP_OK)
				throw AppException.http(code);
			StringBuilder cookie = new StringBuilder();
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				// The status line has a null header key; equalsIgnoreCase returns false for null,
				// so it is skipped.
				if (!"Set-Cookie".equalsIgnoreCase(header.getKey()))
					continue;
				for (String c : header.getValue()) {
					if (cookie.length() > 0)
						cookie.append("; ");
					// Keeps only the name=value before the first ';', e.g. "sid=abc; Path=/" gives
					// "sid=abc"; several cookies are joined with "; ".
					cookie.append(c.split(";")[0].trim());
				}
			}
			// The stored value is replaced only when the response set at least one cookie.
			if (appContext != null && cookie.length() > 0)
				appContext.setProperty("cookie", cookie.toString());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				copy(in, bytes);
			} finally {
				in.close();
			}
			return new String(bytes.toByteArray(), UTF_8);
		} catch (IOException e) {
			throw AppException.network(e);
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Reads until end of stream (-1), writing only the n bytes filled each time.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
