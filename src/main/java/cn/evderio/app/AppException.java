/*
 * One checked exception type for network, HTTP status, IO and parse failures. The static factories
 * choose a type byte from the cause, and the private constructor means instances only come from
 * http, network, io and parse. makeToast then maps the type to a short message for the user.
 */
package cn.evderio.app;

import android.content.Context;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 应用程序异常类：网络、服务器状态码、读写和解析出错都以它抛出，界面用makeToast提示用户
 */
@SuppressWarnings("serial")
public class AppException extends Exception {

	/**
	 * These bytes are matched only in makeToast; TYPE_XML is the type that parse gives to JSON
	 * errors.
	 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_HTTP_ERROR = 0x04;
	public final static byte TYPE_XML = 0x05;
	public final static byte TYPE_IO = 0x06;

	private byte type;
	/**
	 * Only http sets a status code; the other factories store 0.
	 */
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		switch (this.type) {
		case TYPE_HTTP_CODE:
			// e.g. a 404 shows the status-code message followed by " (404)".
			String err = ctx.getString(R.string.http_status_code_error) + " (" + this.code + ")";
			Toast.makeText(ctx, err, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_HTTP_ERROR:
			Toast.makeText(ctx, R.string.http_exception_error, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_SOCKET:
			Toast.makeText(ctx, R.string.socket_exception_error, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_NETWORK:
			Toast.makeText(ctx, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_XML:
			Toast.makeText(ctx, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_IO:
			Toast.makeText(ctx, R.string.io_exception_error, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public static AppException http(int code) {
		// An HTTP status error carries no cause.
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	/**
	 * 连不上服务器为网络未连接，超时等套接字错误为读取超时，其余为网络异常
	 */
	public static AppException network(Exception e) {
		// ConnectException is a subclass of SocketException, so it must be tested first to get
		// TYPE_NETWORK; SocketTimeoutException is not a SocketException and needs its own test.
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof SocketException || e instanceof SocketTimeoutException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		// Any other failure, such as a plain IOException, becomes TYPE_HTTP_ERROR.
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException io(Exception e) {
		// Only failures to reach the host count as network errors; every other exception becomes
		// TYPE_IO.
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		}
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException parse(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}
}
