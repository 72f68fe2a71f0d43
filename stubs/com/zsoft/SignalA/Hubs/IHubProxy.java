// A small stand-in for the SignalA SignalR client, which Maven Central does not serve, with the members this app calls.
package com.zsoft.SignalA.Hubs;

import java.util.Collection;

/**
 * One hub of a HubConnection.
 */
public interface IHubProxy {
    /**
     * Calls back when the server invokes the named method on this client.
     */
    void On(String eventName, HubOnDataCallback callback);

    /**
     * Invokes a hub method on the server with the given arguments.
     */
    void Invoke(String method, Collection<?> args, HubInvokeCallback callback);
}
