package cn.com.torreren.testing;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.cache.OnResultGotListener;

import java.util.concurrent.Callable;

/**
 * A load's listener that keeps what it was told as text: the result as {@link #describe} puts it,
 * "error: " and the error's text, or "no data"; {@link #await()} waits for it on the main looper.
 */
public abstract class Answer<T> implements OnResultGotListener<T> {
    private volatile String got;

    protected abstract String describe(boolean fromCache, T module);

    @Override
    public void onResultGot(boolean fromCache, T module) {
        got = describe(fromCache, module);
    }

    @Override
    public void onErrorOccur(DirectHttpConnection.ErrorDesc desc) {
        got = "error: " + desc.getDesc();
    }

    @Override
    public void onNoDataGot() {
        got = "no data";
    }

    public String await() {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got != null;
            }
        });
        return got;
    }
}
