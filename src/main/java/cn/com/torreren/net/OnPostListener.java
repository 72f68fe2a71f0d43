/*
 * Callback pair for a request: either typed data or an error description.
 */
package cn.com.torreren.net;

import co.rentenor.base.netFactory.NetworkErrorDesc;

public interface OnPostListener<T> {

    void onSuccess(T data);

    void onError(NetworkErrorDesc networkErrorDesc);
}
