// A small stand-in for the Baidu map SDK, which Maven Central does not serve, with the members this app calls.
package com.baidu.mapapi;

/**
 * Coordinate system of the latitudes and longitudes passed to and from the map.
 */
public enum CoordType {
    BD09LL,
    GCJ02
}
