// A small stand-in for the SignalA SignalR client, which Maven Central does not serve, with the members this app calls.
package com.zsoft.SignalA.Hubs;

import org.json.JSONArray;

/**
 * Receives the arguments of a hub method the server calls on this client.
 */
public interface HubOnDataCallback {
    void OnReceived(JSONArray args);
}
