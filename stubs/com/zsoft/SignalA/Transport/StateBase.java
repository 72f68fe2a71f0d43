// A small stand-in for the SignalA SignalR client, which Maven Central does not serve, with the members this app calls.
package com.zsoft.SignalA.Transport;

/**
 * A connection state, reported through HubConnection.OnStateChanged.
 */
public class StateBase {
    public static final StateBase DISCONNECTED = new StateBase("Disconnected");
    public static final StateBase CONNECTING = new StateBase("Connecting");
    public static final StateBase CONNECTED = new StateBase("Connected");

    private final String name;

    private StateBase(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
