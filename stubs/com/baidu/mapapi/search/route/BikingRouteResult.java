// A small stand-in for the Baidu map SDK, which Maven Central does not serve, with the members this app calls.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Result type of a route search this stand-in never runs; it exists for the listener's signature.
 */
public class BikingRouteResult extends SearchResult {
}
