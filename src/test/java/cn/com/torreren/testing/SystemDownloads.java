/*
 * Stands in for DownloadManager in Robolectric tests. enqueue gives each request a new id, stores
 * a status row and the destination file under it, and starts a thread that fetches the source into
 * that file while updating the row. query and getUriForDownloadedFile read the same rows. When the
 * thread ends, whether the fetch worked or failed, it posts ACTION_DOWNLOAD_COMPLETE to the main
 * looper, so a receiver only sees it once the test runs that looper, for instance through
 * Wait.until.
 */
package cn.com.torreren.testing;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's download service for a test (DownloadManager, shadowed here): an enqueued request
 * is fetched on a thread of its own into its destination file, query() answers its status and
 * sizes, and its end is broadcast as ACTION_DOWNLOAD_COMPLETE. getUriForDownloadedFile hands the
 * file's Uri, as Android before 7 did for a download to a file (later versions hand a content://
 * Uri). Use with @Config(shadows = SystemDownloads.class).
 */
@Implements(DownloadManager.class)
public class SystemDownloads {
    /**
     * Static, so ids and rows are shared by every DownloadManager instance the shadow serves;
     * incrementAndGet makes the first id 1.
     */
    private static final AtomicLong ids = new AtomicLong();
    /** id -> {status, bytes so far, total bytes} */
    private static final Map<Long, long[]> rows = new ConcurrentHashMap<Long, long[]>();
    /**
     * Destination of each id, read back by query for COLUMN_LOCAL_URI and by
     * getUriForDownloadedFile.
     */
    private static final Map<Long, File> files = new ConcurrentHashMap<Long, File>();

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        final long id = ids.incrementAndGet();
        // The request must carry a destination Uri: only its path is used, so it is taken to be a
        // file path.
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        final String source = shadow.getUri().toString();
        final File file = new File(shadow.getDestination().getPath());
        // Total starts at -1 and stays there until the response headers give a length.
        final long[] row = {DownloadManager.STATUS_RUNNING, 0, -1};
        // Stored before the thread starts, so a query made right after enqueue already finds the
        // id as running.
        rows.put(id, row);
        files.put(id, file);
        new Thread("system download " + id) {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                    // Any code but 200, such as 404, falls to the catch below and ends as
                    // STATUS_FAILED, with the file never opened.
                    if (connection.getResponseCode() != 200) {
                        throw new IllegalStateException("HTTP " + connection.getResponseCode());
                    }
                    // getContentLength gives -1 when the answer has no Content-Length header, so
                    // the total can stay unknown.
                    row[2] = connection.getContentLength();
                    // Creates the directories of a nested destination, such as update/retail.apk
                    // under the downloads directory.
                    file.getParentFile().mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        // Bytes so far grow chunk by chunk, so a query during the fetch shows
                        // progress: after three full buffers it reads 12288.
                        row[1] += n;
                    }
                    out.close();
                    in.close();
                    // Set only after both streams are closed, so a reader that sees success finds
                    // the whole file written.
                    row[0] = DownloadManager.STATUS_SUCCESSFUL;
                } catch (Exception e) {
                    // A failure partway through the copy keeps the byte count reached so far.
                    row[0] = DownloadManager.STATUS_FAILED;
                }
                rows.put(id, row);
                // The broadcast is posted to the main looper instead of sent from this worker
                // thread, so receivers run on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // EXTRA_DOWNLOAD_ID lets a receiver tell its own request from others.
                        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                    }
                });
            }
        }.start();
        // Returns at once; the fetch goes on in the thread.
        return id;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_LOCAL_URI});
        // Only queries filtered by id are answered: when the private mIds field is null the cursor
        // comes back with no rows.
        long[] wanted = ReflectionHelpers.getField(query, "mIds");
        for (long id : wanted == null ? new long[0] : wanted) {
            // Ids this shadow never handed out are skipped rather than reported.
            long[] row = rows.get(id);
            if (row != null) {
                cursor.addRow(new Object[] {id, row[0], row[1], row[2], Uri.fromFile(files.get(id)).toString()});
            }
        }
        return cursor;
    }

    @Implementation
    protected Uri getUriForDownloadedFile(long id) {
        // Null for an unknown id and for a download still running or failed; only a successful one
        // gets its file's Uri.
        long[] row = rows.get(id);
        return row != null && row[0] == DownloadManager.STATUS_SUCCESSFUL ? Uri.fromFile(files.get(id)) : null;
    }
}
