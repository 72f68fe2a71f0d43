/*
 * Wraps one lazily created OkHttp client (15 s connect, 30 s read, 60 s write) behind static entry
 * points for GET, form POST, multipart upload and file download. Each entry point builds its
 * request first; a build failure, such as a malformed URL, becomes onError with a null request and
 * nothing is sent. Text calls share enqueueText, while a download streams to disk inside its own
 * callback. Results, progress and errors arrive on OkHttp's worker threads and are passed to the
 * main thread through one Handler by the deliver methods, which drop them when the callback is
 * null.
 */
package cn.com.torreren.youxianghui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import co.rentenor.base.utils.IoUtils;

/**
 * Asynchronous HTTP calls over one shared OkHttp client. Every ResultCallback method runs on the
 * main thread: onResponse gets the body text of a successful (2xx) answer, onError the request and
 * the failure (network error, HTTP error status, or a URL that cannot be requested; the request is
 * null when it could not be built). Downloads report progress and end with downloadSuccess.
 */
public class OkHttpClientManager {

    private static final String TAG = "OkHttpClientManager";
    /**
     * Used for an upload whose file name gives no known content type.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Created on first use by getInstance and kept for the life of the process, so all calls share
     * one client and its connection pool.
     */
    private static OkHttpClientManager instance;

    private final OkHttpClient okHttpClient;
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whichever worker
     * thread delivers it.
     */
    private final Handler mainHandler;

    private OkHttpClientManager() {
        okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(60, TimeUnit.SECONDS);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so two first calls from different threads cannot each build a client.
     */
    private static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /**
     * Receives the outcome of one call, on the main thread.
     */
    public static abstract class ResultCallback {
        public abstract void onError(Request request, Exception e);

        /** The body of a successful answer; for a download, never called. */
        public abstract void onResponse(String response);

        /** Download progress in bytes; total is -1 when the server does not say. */
        public abstract void progress(long total, long current);

        /** The downloaded file, complete. */
        public abstract void downloadSuccess(File file);
    }

    /** GET url. */
    public static void getAsyn(String url, ResultCallback callback) {
        Request.Builder builder;
        try {
            // url(String) throws for a URL it cannot parse; the exception is caught and reported
            // through the callback instead of reaching the caller.
            builder = new Request.Builder().url(url).get();
        } catch (Exception e) {
            getInstance().deliverError(null, e, callback);
            return;
        }
        getInstance().enqueueText(builder.build(), callback);
    }

    /** POST url with params as an url-encoded form. */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback callback) {
        Request request;
        try {
            FormEncodingBuilder form = new FormEncodingBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A null value is sent as an empty field, e.g. {"a": null} posts a=.
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            // With no params an empty body of the form type is posted, so the form builder is only
            // built when it holds at least one field.
            RequestBody body = params == null || params.isEmpty()
                    ? RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "")
                    : form.build();
            request = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            getInstance().deliverError(null, e, callback);
            return;
        }
        getInstance().enqueueText(request, callback);
    }

    /** POST url with file as the multipart form field "file". */
    public static void uploadAsyn(String url, File file, ResultCallback callback) {
        Request request;
        try {
            // The type is guessed from the extension, e.g. "photo.jpg" gives image/jpeg; an
            // unknown extension gives null and falls back to octet-stream. A null file throws here
            // and is reported like a bad URL.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = type == null ? OCTET_STREAM : MediaType.parse(type);
            RequestBody body = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file))
                    .build();
            request = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            getInstance().deliverError(null, e, callback);
            return;
        }
        getInstance().enqueueText(request, callback);
    }

    /**
     * GET url into the folder destFileDir (created when missing), under the last part of the URL's
     * path as file name. Progress is reported while it runs; the file is complete when
     * downloadSuccess gets it.
     */
    public static void downloadAsyn(String url, final String destFileDir, final ResultCallback callback) {
        final Request request;
        try {
            // Kept as a final local so the callback below can name the file from it and hand it to
            // onError.
            request = new Request.Builder().url(url).get().build();
        } catch (Exception e) {
            getInstance().deliverError(null, e, callback);
            return;
        }
        final OkHttpClientManager manager = getInstance();
        // Not routed through enqueueText, because the body is streamed to disk instead of read
        // into a String.
        manager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                manager.deliverError(failed, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                File target = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // An HTTP error status becomes an IOException, so it takes the same cleanup
                    // and onError path as a network failure; no file exists yet at this point.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(destFileDir);
                    // mkdirs also creates missing parent folders; a false result counts as failure
                    // only when the folder is still absent.
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    // An existing file with the same name is overwritten.
                    target = new File(dir, fileNameOf(request));
                    // -1 when the server sends no length; it is passed to progress as it is.
                    final long total = response.body().contentLength();
                    long current = 0;
                    long reported = 0;
                    in = response.body().byteStream();
                    out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        // Reported every 64 KB, so the main thread is not flooded.
                        if (current - reported >= 64 * 1024) {
                            // reported holds the count at the last report, so reports come at
                            // least 64 KB apart, e.g. near 64 KB, 128 KB and so on, not after
                            // every read.
                            reported = current;
                            manager.deliverProgress(total, current, callback);
                        }
                    }
                    out.flush();
                    // A final report with the full count, so the listener sees the end even for a
                    // file under 64 KB or a short last step.
                    manager.deliverProgress(total, current, callback);
                    // Posted after the last progress; the handler runs posted tasks in order, so
                    // downloadSuccess comes after every progress call.
                    manager.deliverFile(target, callback);
                } catch (Exception e) {
                    // A partial file is removed; target is still null when the failure came before
                    // the file was named, e.g. on an HTTP error status.
                    if (target != null) {
                        target.delete();
                    }
                    // Reported with the request that was sent, unlike the build failures above,
                    // which pass null.
                    manager.deliverError(request, e, callback);
                } finally {
                    // Closed in every case, after success too; closing the body releases the
                    // connection back to the client.
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                    IoUtils.closeQuietly(response.body());
                }
            }
        });
    }

    /**
     * Shared path of getAsyn, postAsyn and uploadAsyn: the body is read in full on OkHttp's worker
     * thread, then the status decides between onResponse and onError.
     */
    private void enqueueText(final Request request, final ResultCallback callback) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                deliverError(failed, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Read before the status check so the server's error text goes into the
                    // message, e.g. "HTTP 500: " followed by the body.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + ": " + body);
                    }
                    deliverText(body, callback);
                } catch (Exception e) {
                    // Also catches a failure while reading the body, which reaches onError with
                    // this request.
                    deliverError(request, e, callback);
                }
            }
        });
    }

    /**
     * Takes the last segment of the encoded path, e.g. "/files/app.apk" gives "app.apk"; the query
     * is not included and percent escapes stay as they are. A path ending in "/" yields "" and is
     * replaced by a time-based name.
     */
    private static String fileNameOf(Request request) {
        String path = request.httpUrl().encodedPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.length() == 0) {
            name = "download_" + System.currentTimeMillis();
        }
        return name;
    }

    private void deliverError(final Request request, final Exception e, final ResultCallback callback) {
        // Logged on the calling thread even when there is no callback, so a failure always leaves
        // a log line.
        Log.w(TAG, "request failed: " + (request == null ? "" : request.urlString()), e);
        // A null callback makes the call fire-and-forget; every deliver method checks for it the
        // same way.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    private void deliverText(final String body, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(body);
            }
        });
    }

    private void deliverProgress(final long total, final long current, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.progress(total, current);
            }
        });
    }

    private void deliverFile(final File file, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.downloadSuccess(file);
            }
        });
    }
}
