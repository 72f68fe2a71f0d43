package co.rentenor.sdk.core;

/**
 * 回调，SDK中的callback
 *
 */
@Deprecated
public interface SDKCallback {
    /**
     * 有返回值时的调用，本步省略网络连接
     * @param o
     */
	public void invoke(Object o);

    /**
     * 需要请求网络时调用，错误信息在返回值中
     * @param isSuccess 是否成功
     * @param ret 返回的数据
     */
    public void requestInvoke(boolean isSuccess, Object ret);
	
}
