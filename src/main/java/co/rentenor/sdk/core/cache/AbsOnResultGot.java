/*
 * Listener base with empty error and no-data callbacks, so subclasses need only implement
 * onResultGot.
 */
package co.rentenor.sdk.core.cache;

import co.rentenor.base.net.DirectHttpConnection;

public abstract class AbsOnResultGot<T> implements OnResultGotListener<T> {
    @Override
    public void onErrorOccur(DirectHttpConnection.ErrorDesc desc) {

    }

    @Override
    public void onNoDataGot() {

    }
}
