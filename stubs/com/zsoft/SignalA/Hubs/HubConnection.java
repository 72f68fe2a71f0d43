// A small stand-in for the SignalA SignalR client, which Maven Central does not serve, with the members this app calls.
package com.zsoft.SignalA.Hubs;

import android.content.Context;
import android.content.OperationApplicationException;

import com.zsoft.SignalA.Transport.Longpolling.LongPollingTransport;
import com.zsoft.SignalA.Transport.StateBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A SignalR hub connection over long polling. Start negotiates and connects on a background
 * thread and then polls until Stop; hub invocations are sent one after another on a second
 * thread. All callbacks run on these background threads.
 */
public abstract class HubConnection {
    private static final long RETRY_DELAY_MS = 2000L;

    private final String url;
    private final LongPollingTransport transport;
    private final Map<String, HubProxy> proxies = new LinkedHashMap<String, HubProxy>();
    private final Map<String, HubInvokeCallback> pending = new ConcurrentHashMap<String, HubInvokeCallback>();
    private final AtomicInteger nextInvocationId = new AtomicInteger();
    private volatile boolean running;
    private volatile String connectionId;
    private volatile String connectionToken;
    private volatile String messageId;
    private volatile String groupsToken;
    private volatile ExecutorService sender;
    private StateBase state = StateBase.DISCONNECTED;

    /**
     * @param url the SignalR endpoint, e.g. http://host/signalr
     */
    public HubConnection(String url, Context context, LongPollingTransport transport) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.transport = transport;
    }

    public abstract void OnError(Exception exception);

    /**
     * A message that is not a hub call or an invocation result.
     */
    public abstract void OnMessage(String message);

    public abstract void OnStateChanged(StateBase oldState, StateBase newState);

    /**
     * Hubs must be created before Start.
     */
    public IHubProxy CreateHubProxy(String hubName) throws OperationApplicationException {
        if (running) {
            throw new OperationApplicationException("hub proxies must be created before Start");
        }
        String key = hubName.toLowerCase(Locale.US);
        HubProxy proxy = proxies.get(key);
        if (proxy == null) {
            proxy = new HubProxy(this, hubName);
            proxies.put(key, proxy);
        }
        return proxy;
    }

    /**
     * The id the server gave this connection, or null until it is connected.
     */
    public String getConnectionId() {
        return connectionId;
    }

    public synchronized void Start() {
        if (running) {
            return;
        }
        running = true;
        sender = Executors.newSingleThreadExecutor();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection();
            }
        }, "SignalA-longpolling");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void Stop() {
        if (!running) {
            return;
        }
        running = false;
        final String token = connectionToken;
        final String data = connectionData();
        sender.shutdown();
        connectionId = null;
        Thread abort = new Thread(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    return;
                }
                try {
                    transport.abort(url, token, data);
                } catch (Exception e) {
                    // The server drops the connection by itself once polls stop.
                }
            }
        }, "SignalA-abort");
        abort.setDaemon(true);
        abort.start();
        failPending(new IOException("connection stopped"));
    }

    private String connectionData() {
        JSONArray hubs = new JSONArray();
        for (String name : proxies.keySet()) {
            try {
                hubs.put(new JSONObject().put("name", name));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return hubs.toString();
    }

    private void runConnection() {
        String data = connectionData();
        setState(StateBase.CONNECTING);
        try {
            JSONObject negotiation = transport.negotiate(url, data);
            connectionToken = negotiation.getString("ConnectionToken");
            String id = negotiation.getString("ConnectionId");
            messageId = null;
            groupsToken = null;
            handleResponse(transport.connect(url, connectionToken, data));
            if (!running) {
                return;
            }
            connectionId = id;
            setState(StateBase.CONNECTED);
            while (running) {
                try {
                    JSONObject response = transport.poll(url, connectionToken, data, messageId, groupsToken);
                    if (!running) {
                        break;
                    }
                    handleResponse(response);
                    if (response.optInt("D") == 1) {
                        // The server ended the connection.
                        break;
                    }
                } catch (Exception e) {
                    if (!running) {
                        break;
                    }
                    OnError(e);
                    Thread.sleep(RETRY_DELAY_MS);
                }
            }
        } catch (Exception e) {
            if (running) {
                OnError(e);
            }
        } finally {
            synchronized (this) {
                if (running) {
                    running = false;
                    sender.shutdown();
                    failPending(new IOException("connection ended"));
                }
                connectionId = null;
            }
            setState(StateBase.DISCONNECTED);
        }
    }

    private void setState(StateBase newState) {
        StateBase oldState;
        synchronized (this) {
            oldState = state;
            state = newState;
        }
        if (oldState != newState) {
            OnStateChanged(oldState, newState);
        }
    }

    void invoke(String hubName, String method, Collection<?> args, final HubInvokeCallback callback) {
        final String id = String.valueOf(nextInvocationId.getAndIncrement());
        final String token = connectionToken;
        final String data = connectionData();
        final String message;
        try {
            JSONObject invocation = new JSONObject();
            invocation.put("H", hubName);
            invocation.put("M", method);
            invocation.put("A", new JSONArray(args != null ? args : new ArrayList<Object>()));
            invocation.put("I", id);
            message = invocation.toString();
        } catch (JSONException e) {
            callback.OnError(e);
            return;
        }
        if (!running || connectionId == null) {
            callback.OnError(new IllegalStateException("not connected"));
            return;
        }
        pending.put(id, callback);
        try {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject response = transport.send(url, token, data, message);
                        // Older servers answer the invocation here, newer ones through the poll.
                        if (response.length() > 0) {
                            handleResponse(response);
                        }
                    } catch (Exception e) {
                        HubInvokeCallback waiting = pending.remove(id);
                        if (waiting != null) {
                            waiting.OnError(e);
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            pending.remove(id);
            callback.OnError(new IllegalStateException("not connected"));
        }
    }

    private void handleResponse(JSONObject response) throws JSONException {
        if (response.has("I")) {
            handleResult(response);
            return;
        }
        if (response.has("C")) {
            messageId = response.getString("C");
        }
        if (response.has("G")) {
            groupsToken = response.getString("G");
        }
        JSONArray messages = response.optJSONArray("M");
        if (messages == null) {
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            Object item = messages.get(i);
            if (item instanceof JSONObject) {
                JSONObject message = (JSONObject) item;
                if (message.has("I")) {
                    handleResult(message);
                    continue;
                }
                if (message.has("H") && message.has("M")) {
                    HubProxy proxy = proxies.get(message.getString("H").toLowerCase(Locale.US));
                    JSONArray args = message.optJSONArray("A");
                    if (proxy != null && proxy.dispatch(message.getString("M"), args != null ? args : new JSONArray())) {
                        continue;
                    }
                }
            }
            OnMessage(String.valueOf(item));
        }
    }

    private void handleResult(JSONObject result) {
        HubInvokeCallback callback = pending.remove(result.optString("I"));
        if (callback == null) {
            return;
        }
        if (result.has("E")) {
            callback.OnResult(false, result.optString("E"));
        } else {
            Object value = result.opt("R");
            callback.OnResult(true, value == null || value == JSONObject.NULL ? "" : value.toString());
        }
    }

    private void failPending(Exception e) {
        for (String id : new ArrayList<String>(pending.keySet())) {
            HubInvokeCallback callback = pending.remove(id);
            if (callback != null) {
                callback.OnError(e);
            }
        }
    }
}
