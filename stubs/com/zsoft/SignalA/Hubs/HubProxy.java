// A small stand-in for the SignalA SignalR client, which Maven Central does not serve, with the members this app calls.
package com.zsoft.SignalA.Hubs;

import org.json.JSONArray;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The proxy HubConnection.CreateHubProxy returns: keeps the client methods subscribed with On and
 * passes invocations to its connection.
 */
class HubProxy implements IHubProxy {
    private final HubConnection connection;
    private final String hubName;
    private final Map<String, HubOnDataCallback> subscriptions = new ConcurrentHashMap<String, HubOnDataCallback>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    @Override
    public void On(String eventName, HubOnDataCallback callback) {
        subscriptions.put(eventName.toLowerCase(Locale.US), callback);
    }

    @Override
    public void Invoke(String method, Collection<?> args, HubInvokeCallback callback) {
        connection.invoke(hubName, method, args, callback);
    }

    /**
     * Returns false when no callback is subscribed to the method.
     */
    boolean dispatch(String method, JSONArray args) {
        HubOnDataCallback callback = subscriptions.get(method.toLowerCase(Locale.US));
        if (callback == null) {
            return false;
        }
        callback.OnReceived(args);
        return true;
    }
}
