package co.rentenor.sdk.core;

import co.rentenor.base.net.DirectHttpConnection;

public interface SDKCallback2<T> {
	/**
	 * 操作完成后回调
	 * @param t
	 */
	public void onInvoke(T t);
	/**
	 * 错误时回调
	 * @param error
	 */
	public void onError(DirectHttpConnection.ErrorDesc error);
}
