// A small stand-in for SmartRefreshLayout 1.0.x, which Maven Central does not serve, with the members this app calls.
package com.scwang.smartrefresh.layout.constant;

/**
 * States of the refresh layout: at rest, pulling, released and running.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullUpToLoad,
    ReleaseToLoad,
    Loading
}
