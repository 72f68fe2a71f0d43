package co.rentenor.base.netFactory;

public abstract class NetworkStatus {
	
	/**
	 * 请求发出之前触发
	 */
	public void onBegin() {
	}
	
	/**
	 * 接收返回数据时触发
	 * @param current
	 * @param total
	 */
	public void onProgress(long current, long total) {
	};
	/**
	 * 请求成功时触发
	 * @param data
	 */
	public abstract void onEnd(String data);
	
	/**
	 * 请求失败时触发
	 * @param NetworkErrorDesc
	 */
	public abstract void onError(NetworkErrorDesc NetworkErrorDesc);
}
