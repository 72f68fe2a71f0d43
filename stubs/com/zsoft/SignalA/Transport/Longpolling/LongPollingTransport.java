// A small stand-in for the SignalA SignalR client, which Maven Central does not serve, with the members this app calls.
package com.zsoft.SignalA.Transport.Longpolling;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The SignalR long-polling requests (negotiate, connect, poll, send, abort) over
 * HttpURLConnection. Each call blocks until the server answers; responses are parsed as JSON
 * ("{}" for an empty body).
 */
public class LongPollingTransport {
    private static final String PROTOCOL = "1.3";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    /** Servers hold a poll open for up to about two minutes. */
    private static final int READ_TIMEOUT_MS = 125000;

    /** The poll in progress, so abort can break it off. */
    private volatile HttpURLConnection currentPoll;

    /**
     * GET negotiate: the answer holds ConnectionId and ConnectionToken.
     */
    public JSONObject negotiate(String baseUrl, String connectionData) throws IOException, JSONException {
        String url = baseUrl + "/negotiate?clientProtocol=" + PROTOCOL + "&connectionData=" + encode(connectionData);
        return request(url, null, false);
    }

    public JSONObject connect(String baseUrl, String connectionToken, String connectionData) throws IOException, JSONException {
        return request(baseUrl + "/connect" + query(connectionToken, connectionData), "", false);
    }

    /**
     * Waits for messages after messageId (null for none yet).
     */
    public JSONObject poll(String baseUrl, String connectionToken, String connectionData, String messageId,
                           String groupsToken) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        if (messageId != null) {
            form.append("messageId=").append(encode(messageId));
        }
        if (groupsToken != null) {
            form.append(form.length() > 0 ? "&" : "").append("groupsToken=").append(encode(groupsToken));
        }
        // Older servers read these from the query string, newer ones from the form.
        String url = baseUrl + "/poll" + query(connectionToken, connectionData)
                + (form.length() > 0 ? "&" + form : "");
        return request(url, form.toString(), true);
    }

    /**
     * Posts one message (for hubs, an invocation as JSON).
     */
    public JSONObject send(String baseUrl, String connectionToken, String connectionData, String data)
            throws IOException, JSONException {
        return request(baseUrl + "/send" + query(connectionToken, connectionData), "data=" + encode(data), false);
    }

    /**
     * Tells the server the connection ends and breaks off a poll in progress.
     */
    public void abort(String baseUrl, String connectionToken, String connectionData) throws IOException, JSONException {
        HttpURLConnection polling = currentPoll;
        if (polling != null) {
            polling.disconnect();
        }
        request(baseUrl + "/abort" + query(connectionToken, connectionData), "", false);
    }

    private static String query(String connectionToken, String connectionData) {
        return "?transport=longPolling&clientProtocol=" + PROTOCOL
                + "&connectionToken=" + encode(connectionToken)
                + "&connectionData=" + encode(connectionData);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * GET when body is null, otherwise POST of the form body.
     */
    private JSONObject request(String url, String body, boolean poll) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (poll) {
            currentPoll = connection;
        }
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            String text = read(connection.getInputStream()).trim();
            return text.length() == 0 ? new JSONObject() : new JSONObject(text);
        } finally {
            if (poll && currentPoll == connection) {
                currentPoll = null;
            }
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
