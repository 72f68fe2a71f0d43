// A small stand-in for the SignalA SignalR client, which Maven Central does not serve, with the members this app calls.
package com.zsoft.SignalA.Hubs;

/**
 * Outcome of a hub method invoked on the server.
 */
public interface HubInvokeCallback {
    /**
     * succeeded false: response is the server's error message; true: the result as text ("" for
     * none).
     */
    void OnResult(boolean succeeded, String response);

    /**
     * The invocation could not be sent.
     */
    void OnError(Exception e);
}
