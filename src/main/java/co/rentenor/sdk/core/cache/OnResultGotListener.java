/*
 * Callback contract for cached or server results, errors, and the case where neither source has
 * data.
 */
package co.rentenor.sdk.core.cache;

import co.rentenor.base.net.DirectHttpConnection;

public interface OnResultGotListener<T> {
    void onResultGot(boolean fromCache, T module);

    /**
     * 返回错误码
     * @param desc
     */
    void onErrorOccur(DirectHttpConnection.ErrorDesc desc);

    /**
     * 返回（缓存无数据，服务器无数据）
     */
    void onNoDataGot();
}
