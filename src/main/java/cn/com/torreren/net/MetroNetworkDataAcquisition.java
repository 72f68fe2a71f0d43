package cn.com.torreren.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.rentenor.base.R;
import co.rentenor.base.net.Errorable;
import co.rentenor.base.net.NetworkHelper;
import co.rentenor.base.netFactory.INetworkDataAcquisition;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app's HTTP client (OkHttp). Every asynchronous result is delivered on the main thread:
 * the body of a 2xx answer to onPostResult, anything else to onErrorGot with a negative
 * {@link Errorable} code and a readable text. Requests are tagged with the url they were given
 * (without the query parameters added here), which is the tag cancelRequest takes; a cancelled
 * request reports nothing.
 */
public class MetroNetworkDataAcquisition implements INetworkDataAcquisition, Errorable {

    private static final String TAG = "MetroNetworkData";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private static MetroNetworkDataAcquisition instance;
    private static volatile String accessToken;

    private final Context context;
    private final OkHttpClient client;
    private final Handler mainHandler;
    private Map<String, String> headersMap;

    private MetroNetworkDataAcquisition(Context context) {
        this.context = context;
        client = new OkHttpClient();
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized MetroNetworkDataAcquisition getInstance(Context context) {
        if (instance == null) {
            instance = new MetroNetworkDataAcquisition(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Hands the access token of the old V1 API to the listener at once, on the calling thread:
     * onResultGot(true, token) while one is held, onNoDataGot() when none is.
     */
    public static void getAccessToken(OnResultGotListener<String> listener) {
        String token = accessToken;
        if (token != null && token.length() > 0) {
            listener.onResultGot(true, token);
        } else {
            listener.onNoDataGot();
        }
    }

    /**
     * Keeps the token for later requests; "" or null drops it (e.g. after the server reported it
     * expired).
     */
    public static void setAccessToken(String token) {
        accessToken = token;
    }

    @Override
    public void setHttpHeaders(Map<String, String> headersMap) {
        this.headersMap = headersMap;
    }

    /**
     * GET url.
     */
    @Override
    public void getData(String url, OnHttpResultGotListener listener) {
        getData(url, null, listener);
    }

    /**
     * GET url with queryMap added as query parameters.
     */
    @Override
    public void getData(String url, Map<String, String> queryMap, OnHttpResultGotListener listener) {
        Request request = buildGet(url, queryMap, headersMap);
        enqueue(request, url, listener, false);
    }

    @Override
    public String getData(String url) throws IOException {
        return getData(url, (Map<String, String>) null);
    }

    /**
     * Synchronous GET on the calling thread (not the main thread); a non-2xx answer throws.
     */
    @Override
    public String getData(String url, Map<String, String> queryMap) throws IOException {
        Request request = buildGet(url, queryMap, headersMap);
        if (request == null) {
            throw new IOException("Bad url " + url);
        }
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            closeQuietly(response);
            throw new IOException("Unexpected code " + response.code() + " from " + url);
        }
        return response.body().string();
    }

    /**
     * POST url with formMap as a urlencoded form (an empty body when formMap is null or empty).
     */
    @Override
    public void postData(String url, Map<String, String> formMap, OnHttpResultGotListener listener) {
        Request request = buildPost(url, formMap, headersMap);
        enqueue(request, url, listener, false);
    }

    /**
     * GET url with params as query parameters, for the servers outside the app server (member
     * card holder, points, coupons): sent without the app's header map.
     */
    public void getDataResponse(String url, Map<String, String> params, OnHttpResultGotListener listener) {
        Request request = buildGet(url, params, null);
        enqueue(request, url, listener, false);
    }

    /**
     * POST url with params as a urlencoded form, for servers outside the app server: sent without
     * the app's header map.
     */
    public void postDataResponse(String url, Map<String, String> params, OnHttpResultGotListener listener) {
        Request request = buildPost(url, params, null);
        enqueue(request, url, listener, false);
    }

    /**
     * Checks that url can be fetched: a 2xx answer gives onPostResult with the status code as
     * text (the body is not read), anything else an error.
     */
    public void getDataStatus(String url, OnHttpResultGotListener listener) {
        Request request = buildGet(url, null, null);
        enqueue(request, url, listener, true);
    }

    /**
     * Cancels every pending request made with this url.
     */
    public void cancelRequest(String url) {
        if (url != null) {
            client.cancel(url);
        }
    }

    @Override
    public void cancel(String tag) {
        cancelRequest(tag);
    }

    private Request buildGet(String url, Map<String, String> queryMap, Map<String, String> headers) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        if (queryMap != null && queryMap.size() > 0) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            httpUrl = urlBuilder.build();
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).tag(url);
        addHeaders(builder, headers);
        return builder.build();
    }

    private Request buildPost(String url, Map<String, String> formMap, Map<String, String> headers) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        RequestBody body;
        if (formMap != null && formMap.size() > 0) {
            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            for (Map.Entry<String, String> entry : formMap.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            body = formBuilder.build();
        } else {
            body = RequestBody.create(FORM, new byte[0]);
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).tag(url).post(body);
        addHeaders(builder, headers);
        return builder.build();
    }

    private void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
    }

    private void enqueue(Request request, final String url, final OnHttpResultGotListener listener, final boolean statusOnly) {
        if (request == null) {
            Log.w(TAG, "Not a valid url: " + url);
            deliverError(listener, PARAMS_ERROR);
            return;
        }
        if (!NetworkHelper.isNetworkConnected(context)) {
            deliverError(listener, NETWORK_CLOSE);
            return;
        }
        Log.v(TAG, request.method() + " " + request.urlString());
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                Log.w(TAG, "Request failed: " + failed.urlString(), e);
                deliverError(listener, e instanceof SocketTimeoutException ? CONNECT_TIMEOUT : CONNECT_SERVER_FAILED);
            }

            @Override
            public void onResponse(Response response) {
                if (call.isCanceled()) {
                    closeQuietly(response);
                    return;
                }
                int code = response.code();
                if (!response.isSuccessful()) {
                    Log.w(TAG, "HTTP " + code + " from " + response.request().urlString());
                    closeQuietly(response);
                    deliverError(listener, code == 403 ? FORBIDDEN : code == 404 ? PAGE_NOT_FOUND
                            : code >= 500 ? SERVER_ERROR : UNKNOW_ERROR);
                    return;
                }
                final String result;
                try {
                    if (statusOnly) {
                        closeQuietly(response);
                        result = String.valueOf(code);
                    } else {
                        result = response.body().string();
                    }
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        Log.w(TAG, "Reading the answer failed", e);
                        deliverError(listener, CONNECT_SERVER_FAILED);
                    }
                    return;
                }
                Log.v(TAG, "Got " + result.length() + " characters from " + url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) {
                            listener.onPostResult(result);
                        }
                    }
                });
            }
        });
    }

    private static void closeQuietly(Response response) {
        try {
            response.body().close();
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
    }

    private void deliverError(final OnHttpResultGotListener listener, int errorCode) {
        final NetworkErrorDesc desc = new NetworkErrorDesc(errorCode, context.getString(getDescRes(errorCode)));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onErrorGot(desc);
            }
        });
    }

    private static int getDescRes(int errorCode) {
        switch (errorCode) {
            case NETWORK_CLOSE:
                return R.string.network_close;
            case CONNECT_SERVER_FAILED:
                return R.string.connect_server_failed;
            case CONNECT_TIMEOUT:
                return R.string.connect_timeout;
            case FORBIDDEN:
                return R.string.server_forbidden;
            case PAGE_NOT_FOUND:
                return R.string.server_not_found;
            case SERVER_ERROR:
                return R.string.server_error;
            default:
                return R.string.unknow_error;
        }
    }
}
