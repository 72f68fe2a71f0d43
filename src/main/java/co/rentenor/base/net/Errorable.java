/*
 * Negative error codes shared by the connection classes; BaseHttpConnection sends codes above -20
 * (-1, -2, -3, -8, -9, -10) to onClientError and the rest to onServerError.
 */
package co.rentenor.base.net;

public interface Errorable {
	/**
	 * 服务器错误
	 */
	public static final int SERVER_ERROR = -500;
	/**
	 * 访问禁止
	 */
	public static final int FORBIDDEN = -403;
	/**
	 * 页面没找到
	 */
	public static final int PAGE_NOT_FOUND = -404;
	/**
	 * 没有网络
	 */
	public static final int NETWORK_CLOSE = -1;
	public static final int CONNECT_CANCELED = -8;
	public static final int CONNECT_TIMEOUT = -3;
	public static final int CONNECT_SERVER_FAILED = -2;
	public static final int NO_DATA = -10;
	public static final int PARAMS_ERROR = -9;
	public static final int UNKNOW_ERROR = -101;
}
