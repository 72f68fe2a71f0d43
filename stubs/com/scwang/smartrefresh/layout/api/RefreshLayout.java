// A small stand-in for SmartRefreshLayout 1.0.x, which Maven Central does not serve, with the members this app calls.
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout as its listeners see it.
 */
public interface RefreshLayout {

    /** True while a load-more started by a pull-up is running. */
    boolean isLoading();

    /** Ends a running load-more and returns the layout to rest. */
    RefreshLayout finishLoadmore();
}
