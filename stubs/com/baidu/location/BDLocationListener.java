// A small stand-in for the Baidu location SDK, which Maven Central does not serve, with the members this app calls.
package com.baidu.location;

/**
 * Receives each location result of a {@link LocationClient}, on the main looper.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
