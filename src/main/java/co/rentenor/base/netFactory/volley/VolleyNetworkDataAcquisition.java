/*
 * Runs HTTP GET and POST requests through one process-wide Volley request queue and reports text
 * bodies or translated errors to callers. getInstance stores the application context in a static
 * field and lazily builds the single instance, whose constructor creates the queue and an image
 * loader backed by a small in-memory bitmap cache. The asynchronous getData and postData build a
 * StringRequest, attach the header map set by setHttpHeaders, tag it with the URL and enqueue it.
 * Results reach the OnHttpResultGotListener, and failures pass through getReadableFromError first.
 * The blocking getData wraps the asynchronous one in a RequestFuture, and cancel drops requests by
 * the same tag.
 */
package co.rentenor.base.netFactory.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import co.rentenor.base.R;
import co.rentenor.base.net.Errorable;
import co.rentenor.base.netFactory.INetworkDataAcquisition;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;

public class VolleyNetworkDataAcquisition implements INetworkDataAcquisition, Errorable {

    private final String TAG = "VolleyDataAcquisition";

    /**
     * Overwritten by every getInstance call that passes a non-null context; read when the queue is
     * built and when error texts are loaded from resources.
     */
    private static Context  mContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Runs once, from init; mContext must already be set, because the queue is created from it
     * here.
     */
    private VolleyNetworkDataAcquisition() {
        mRequestQueue = getRequestQueue();
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // This LruCache counts entries rather than bytes, so at most 20 bitmaps keyed by URL
            // are kept, and the least recently used one is dropped first.
            private final LruCache<String, Bitmap>
                    cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });

    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(req);
    }

    /**
     * Volatile, so the unlocked null check in getInstance sees a fully built instance once another
     * thread has published it.
     */
    private static volatile VolleyNetworkDataAcquisition volleyNetworkDataAcquisition;
    /**
     * The caller's map is stored as given and replaces the default headers of every request, GET
     * or POST; getHeaders reads it when Volley asks for headers, so a later setHttpHeaders call
     * also reaches requests that are queued but not yet sent.
     */
    private Map<String, String> headersMap;

    /**
     * The second null check runs under the class lock, so threads racing past the check in
     * getInstance still create only one instance.
     */
    private synchronized static void init() {
        if (volleyNetworkDataAcquisition == null) {
            volleyNetworkDataAcquisition = new VolleyNetworkDataAcquisition();
        }
    }

    public static VolleyNetworkDataAcquisition getInstance(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        if (volleyNetworkDataAcquisition == null) {
            init();
        }
        return volleyNetworkDataAcquisition;
    }

    @Override
    public void setHttpHeaders(Map<String, String> headers) {
        headersMap = headers;
    }

    @Override
    public String getData(final String url) throws IOException {
        return getData(url, (Map<String, String>) null);
    }

    /**
     * Blocks until the queued request ends. Volley delivers on the main thread, so this must be
     * called from a worker thread.
     */
    @Override
    public String getData(String url, Map<String, String> params) throws IOException {
        final RequestFuture<String> future = RequestFuture.newFuture();
        getData(url, params, new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String data) {
                future.onResponse(data);
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                // The error code and text are joined into the VolleyError message, for example "-3
                // " followed by the timeout text; that error becomes the cause of the IOException
                // thrown below.
                future.onErrorResponse(new VolleyError(networkErrorDesc.getError() + " " + networkErrorDesc.getDesc()));
            }
        });
        try {
            return future.get();
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (ExecutionException e) {
            // Unwraps the executor's wrapper so the IOException carries the VolleyError built
            // above.
            throw new IOException(e.getCause());
        }
    }

    @Override
    public void getData(String url, OnHttpResultGotListener httpResultGotListener) {
        getData(url, null, httpResultGotListener);
    }

    @Override
    public void getData(String url, Map<String, String> params, final OnHttpResultGotListener httpResultGotListener) {
        // The tag is the URL before the query string is added, so cancel with the bare URL reaches
        // this request.
        final String urlTag = url;
        // Builds key=value pairs joined by '&'; for example {q: "a b", p: null} gives "q=a+b&p=",
        // in the map's iteration order, and keys are not encoded.
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                try {
                    val = StringUtils.isBlank(val) ? "" : URLEncoder.encode(val, "UTF-8");
                    sb.append(key).append("=").append(val).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    sb.append(key).append("=").append(StringUtils.isBlank(val) ? "" : val).append("&");
                }
            }
            // Removes the trailing '&'; the map is non-empty here, so at least one was appended.
            sb.deleteCharAt(sb.length() - 1);
            url = String.format("%s?%s", url, sb.toString());
        }
        final String finalUrl = url;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v(TAG, "Got data<<" + s + "<<From " + finalUrl);
                        httpResultGotListener.onPostResult(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                httpResultGotListener.onErrorGot(getReadableFromError(volleyError));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map;
                if (headersMap != null) {
                    Log.v(TAG, "set http head " + headersMap);
                    map = headersMap;
                } else {
                    // Without a shared header map, Volley's default headers are used.
                    map = super.getHeaders();
                }
                return map;
            }
        };
        Log.v(TAG, "Connect url>>" + finalUrl);
        stringRequest.setTag(urlTag);
        addToRequestQueue(stringRequest);
    }

    @Override
    public void postData(String url, final Map<String, String> params, OnHttpResultGotListener httpResultGotListener) {
        final OnHttpResultGotListener tempListener = httpResultGotListener;
        final String tempUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v(TAG, "Got data<<" + s + "<<From " + tempUrl);
                tempListener.onPostResult(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                tempListener.onErrorGot(getReadableFromError(volleyError));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These pairs are sent as the form-encoded POST body; with null params Volley's
                // default applies.
                return params != null ? params : super.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map;
                if (headersMap != null) {
                    Log.v(TAG, "set http head " + headersMap);
                    map = headersMap;
                } else {
                    map = super.getHeaders();
                }
                return map;
            }
        };
        Log.v(TAG, "Connect url>>" + url);
        Log.v(TAG, "post body " + params);
        // POST sends no query string, so the tag is the same URL the request was made with.
        stringRequest.setTag(tempUrl);
        addToRequestQueue(stringRequest);
    }

    @Override
    public void cancel(String tag) {
        // Cancels every request in the queue whose tag matches, i.e. the bare URL of a GET or the
        // URL of a POST.
        mRequestQueue.cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Maps a Volley error to a negative code and a localized text: 404 gives -404, 500 gives -500,
     * no connection -1, other network failures -2, timeout -3, and everything else -101.
     */
    public NetworkErrorDesc getReadableFromError(VolleyError error) {
        error.printStackTrace();
        NetworkErrorDesc errorDesc = new NetworkErrorDesc();
        if (error instanceof ServerError) {
            NetworkResponse e = error.networkResponse;
            // Any status other than 404 or 500, such as 503, falls to the -101 default.
            switch (e.statusCode) {
                case 404:  // 路径错误
                    errorDesc.setError(-404);
                    errorDesc.setDesc(mContext.getString(R.string.server_not_found));
                    break;
                case 500:  // 服务器错误
                    errorDesc.setError(-500);
                    errorDesc.setDesc(mContext.getString(R.string.server_error));
                    break;
                default:
                    errorDesc.setError(-101);
                    errorDesc.setDesc(mContext.getString(R.string.unknow_error));
                    break;
            }
        } else if (error instanceof AuthFailureError) {
            errorDesc.setError(-101);
            errorDesc.setDesc(mContext.getString(R.string.unknow_error));
        } else if (error instanceof NoConnectionError) {
            errorDesc.setError(-1);
            errorDesc.setDesc(mContext.getString(R.string.network_close));
        } else if (error instanceof NetworkError) {
            errorDesc.setError(-2);
            errorDesc.setDesc(mContext.getString(R.string.connect_server_failed));
        } else if (error instanceof ParseError) {
            errorDesc.setError(-101);
            errorDesc.setDesc(mContext.getString(R.string.unknow_error));
        } else if (error instanceof TimeoutError) {
            errorDesc.setError(-3);
            errorDesc.setDesc(mContext.getString(R.string.connect_timeout));
        } else {
            errorDesc.setError(-101);
            errorDesc.setDesc(mContext.getString(R.string.unknow_error));
        }
        return errorDesc;
    }
}
