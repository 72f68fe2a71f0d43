/*
 * Loads images from a local file, a download or an in-memory soft-reference cache on a fixed
 * thread pool, then hands the result to the thread that built the loader through a Handler. The
 * slot-based loader gives each adapter position a slot (position modulo the slot count). It
 * records the newest position per slot in positionList and checks it again before each step, so a
 * view reused for another row is not filled with a stale image. normalLoadDrawable uses a static
 * map keyed by URL that every instance shares and that is locked on the map itself. The two
 * destroy methods recycle the cached bitmaps and empty the caches.
 */
package co.rentenor.base.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import co.rentenor.base.utils.ImageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Callbacks and ImageView updates run on the Handler's thread, which is the thread that called the
 * constructor, so build the loader on the UI thread.
 */
public class AsyncImageLoader {
    //缓存中记录位置的键
    private final String KEY_LOC = "rememberlocation";
    private Drawable defaultDrawable = null;// 默认图片
    /**
     * One map per slot: either the slot's key mapped to a SoftReference of its Bitmap, or KEY_LOC
     * mapped to the Integer position while a load is in progress.
     */
    private List<HashMap<String, Object>> imgCacheList = new ArrayList<HashMap<String, Object>>();//缓存列表
    /**
     * The newest position requested for each slot; -1 never matches, because negative positions
     * return before a slot is used.
     */
    private List<Integer> positionList = new ArrayList<Integer>();
    /**
     * Created with no Looper argument, so it posts to the constructing thread's Looper.
     */
    private final Handler handler = new Handler();
    private Resources res = null;
    /**
     * Every load task in this class runs on this pool, so at most maxThreadCount decodes or
     * downloads run at once.
     */
    private ExecutorService executorService;

    /**
     * 初始化
     */
    public AsyncImageLoader(Context c, int maxThreadCount) {
        // With a null Context, res stays null, and the callbacks that build a BitmapDrawable are
        // skipped.
        if (c != null) {
            res = c.getResources();
        }
        // This constructor leaves both slot lists empty and defaultDrawable null; only the
        // three-argument constructor fills the slots.
        executorService = Executors.newFixedThreadPool(maxThreadCount);
    }

    /**
     * 初始化
     *
     * @param defaultResource 默认图片的资源id
     * @param maxThreadCount  线程池大小
     */
    public AsyncImageLoader(Context c, int defaultResource, int maxThreadCount) {
        executorService = Executors.newFixedThreadPool(maxThreadCount);
        // Fills 30 slots; maxorg_imagesCount passed to the slot loader must not be more than this,
        // or positionList.set throws.
        for (int i = 0; i < 30; i++) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            imgCacheList.add(data);
            positionList.add(-1);
        }
        // A resource id of 0 or less keeps defaultDrawable null, so views are cleared rather than
        // given a placeholder.
        if (defaultResource > 0 && c != null)
            defaultDrawable = c.getResources().getDrawable(defaultResource);//默认图片
        if (c != null) {
            res = c.getResources();
        }
    }

    /**
     * 加载图片
     */
    public void loadDrawable(final String imageUrl, final String dirPath, final ImageCallback callback) {
        // All file and network work runs on a pool thread; only the final callback is posted back.
        executorService.submit(new Runnable() {
            public void run() {
                try {
                    Bitmap bitmapTmp = null;
                    String saveFilename = dirPath + imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
                    File saveFile = new File(saveFilename);
                    // A file on disk is used without a network request; otherwise the image is
                    // downloaded and written to that file.
                    if (saveFile.exists()) {
                        InputStream is2 = new FileInputStream(saveFilename);
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = false;
                            bitmapTmp = BitmapFactory.decodeStream(is2, null, opts);
                        } finally {
                            is2.close();
                        }
                    } else {
                        bitmapTmp = loadImageFromUrl(imageUrl);
                        ImageUtils.saveBitmap(saveFilename, bitmapTmp);
                    }
                    final Bitmap bitmap = bitmapTmp;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the bitmap decodes to null, no callback is made on this path at
                            // all.
                            if (callback != null && res != null && bitmap != null) {
                                callback.imageLoaded(new BitmapDrawable(res, bitmap), imageUrl);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed read or save is logged and reported with a null callback.
                    e.printStackTrace();
                    // Any exception, including one from the download or save, ends in a null
                    // drawable for the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.imageLoaded(null, imageUrl);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 带缓存图片的二级加载器
     *
     * @param key                各个图片对应的LocationId
     * @param position           取得所传入的Postion位置
     * @return 始终返回null
     */
    public Bitmap loadDrawable(final ImageView imageview, final String key, final String saveFilename, final String imageUrl, final ImageCallback callback,
                               final int position, final int maxorg_imagesCount) {
        // A negative position reports a failure at once on the calling thread and starts no task.
        if (position < 0) {
            if (callback != null) {
                callback.imageLoaded(null, imageUrl);
            }
            return null;
        }
        if (imageview == null) {
            return null;
        }
        // Shows the placeholder straight away, so a reused view does not keep its previous image
        // while the load runs.
        imageview.setImageDrawable(defaultDrawable);

        // For position 47 with 30 slots, location is 17; positions 17 and 47 share that slot, and
        // the later request wins.
        final int location = position % maxorg_imagesCount;
        // Recording the position before submitting lets the task, and the posted UI runnables, see
        // whether a newer request has taken this slot.
        positionList.set(location, position);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Tasks for positions that were overwritten before they ran do nothing at all.
                int positionRemember = positionList.get(location);
                if (position == positionRemember) {//如果要加载的总体积位置等于第Location位置
                    // Searches every slot, not just this one, so an image already decoded for this
                    // key elsewhere is reused without touching disk.
                    for (int i = 0; i < imgCacheList.size(); i++) {
                        if (imgCacheList.get(i) == null) {
                            continue;
                        }
                        if (imgCacheList.get(i).containsKey(key)) {
                            // The key's value is a SoftReference here, because KEY_LOC never
                            // equals a caller's key.
                            SoftReference<Bitmap> 	sf = (SoftReference<Bitmap>) imgCacheList.get(i).get(key);
                            if (sf != null && sf.get() != null && res != null) {
                                final BitmapDrawable bd = new BitmapDrawable(res, sf.get());
                                if(bd.getBitmap()==null){
                                    break;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageview.setImageBitmap(bd.getBitmap());
                                        if (callback != null) {
                                            callback.imageLoaded(bd, imageUrl);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }

                    // Drops the slot's previous entry before the new load takes the slot.
                    if (imgCacheList.get(location) != null && imgCacheList.get(location).get(key) != null) {
                        Bitmap bmp = ((SoftReference<Bitmap>) imgCacheList.get(location).get(key)).get();
                        if (bmp != null && bmp.isRecycled()) {
                            bmp.recycle();
                            System.gc();
                        }
                        imgCacheList.set(location, null);
                    }

                    // Marks the slot as busy for this position until the decoded bitmap replaces
                    // the map.
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put(KEY_LOC, position);
                    imgCacheList.set(location, data);
                    try {
                        // Checked again because another request may have taken the slot while the
                        // cache was searched.
                        positionRemember = positionList.get(location);
                        if (position != positionRemember) {
                            if (callback != null) {
                                callback.imageLoaded(null, imageUrl);
                            }
                            return;
                        }

                        File saveFile = new File(saveFilename);
                        if (saveFile.exists()) {
                            InputStream is = new FileInputStream(saveFilename);
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = false;
                            // inSampleSize 2 halves width and height, so a 1000x800 file decodes
                            // to 500x400, a quarter of the pixels.
                            opts.inSampleSize = 2;
                            final Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(is, null, opts);
                            } finally {
                                is.close();
                            }
                            // A fresh map replaces the KEY_LOC marker, so the slot holds only this
                            // key's bitmap.
                            data = new HashMap<String, Object>();
                            data.put(key, new SoftReference<Bitmap>(bitmap));
                            imgCacheList.set(location, data);
                            try {
                                // The short pause runs on the pool thread, not the UI thread.
                                Thread.sleep(28);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked on the UI thread as well, because the view may have
                                    // been given a newer position while this runnable waited in
                                    // the queue.
                                    int positionRemember = positionList.get(location);
                                    if (position != positionRemember) {
                                        if (callback != null) {
                                            callback.imageLoaded(null, imageUrl);
                                        }
                                        return;
                                    }
                                    imageview.setImageBitmap(bitmap);
                                    if (callback != null && res != null && bitmap != null) {
                                        callback.imageLoaded(new BitmapDrawable(res, bitmap), imageUrl);
                                    }
                                }
                            });
                        } else {
                            // A network load starts only if this position still owns the slot.
                            positionRemember = positionList.get(location);
                            if (position == positionRemember) {
                                final Bitmap bitmap = loadImageFromUrl(imageUrl);
                                // A failed download reports null directly on the pool thread, then
                                // resets the view to the placeholder only if the position is
                                // unchanged.
                                if (bitmap == null) {
                                    if (callback != null) {
                                        callback.imageLoaded(null, imageUrl);
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            int positionRemember = positionList.get(location);
                                            if (position == positionRemember) {
                                                imageview.setImageDrawable(defaultDrawable);
                                            }
                                        }
                                    });
                                    return;
                                }

                                // The bitmap is cached before it is saved, so a slow or failing
                                // save does not delay cache hits.
                                data = new HashMap<String, Object>();
                                data.put(key, new SoftReference<Bitmap>(bitmap));
                                imgCacheList.set(location, data);
                                // Later calls for the same saveFilename take the disk path with
                                // inSampleSize 2 instead of the full-size download.
                                ImageUtils.saveBitmap(saveFilename, bitmap);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int positionRemember = positionList.get(location);
                                        if (position != positionRemember) {
                                            if (callback != null) {
                                                callback.imageLoaded(null, imageUrl);
                                            }
                                            return;
                                        }
                                        imageview.setImageBitmap(bitmap);
                                        if (callback != null && res != null) {
                                            callback.imageLoaded(new BitmapDrawable(res, bitmap), imageUrl);
                                        }
                                    }
                                });
                            }

                        }
                    } catch (Exception e) {
                        // Failures are logged and reported with a null callback.
                        e.printStackTrace();
                        // Failures in the file or network steps still reach the callback as null,
                        // on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.imageLoaded(null, imageUrl);
                                }
                            }
                        });
                    }
                }
            }
        });
        // The image is delivered only through the view and callback; the return value is always
        // null.
        return null;
    }

    /**
     * Static, so all instances share it; keys are full URLs, and each access here is inside a
     * synchronized block on the map.
     */
    public static Map<String, SoftReference<Bitmap>> normalImageCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * 图片组件使用的
     *
     * @param background true时设置为背景，否则设置为图片内容
     * @return 始终返回null
     */
    public Bitmap normalLoadDrawable(final ImageView imageview, final String imageUrl, final String dirPath, final ImageCallback callback, final boolean background) {
        // A null or empty URL posts the placeholder to the view, then calls back with null
        // straight away on the calling thread.
        if (imageUrl == null || imageUrl.length() < 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageview != null && defaultDrawable != null) {
                        if (background) {
                            imageview.setBackgroundDrawable(defaultDrawable);
                        } else {
                            imageview.setImageDrawable(defaultDrawable);
                        }
                    }
                }
            });
            if (callback != null) {
                callback.imageLoaded(null, imageUrl);
            }
            return null;
        } else {
            executorService.submit(new Runnable() {
                public void run() {
                    Bitmap bitmapTmp = null;
                    // Same file naming as the other loaders: dirPath plus the text after the last
                    // '/'.
                    String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
                    String saveFilename = dirPath + name;
                    boolean existInCache = false;
                    File dir = new File(dirPath);
                    // Creates the cache folder so the download below can write into it.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // A bitmap only counts as cached if its SoftReference has not been cleared; a
                    // cleared entry falls through to disk.
                    synchronized (normalImageCache) {
                        if (normalImageCache.containsKey(imageUrl)) {
                            SoftReference<Bitmap> sf = normalImageCache.get(imageUrl);
                            if (sf.get() != null) {
                                bitmapTmp = sf.get();
                                existInCache = true;
                            }
                        }
                    }
                    try {
                        // An IOException here is logged and only leads on to the download below.
                        if (bitmapTmp == null) {
                            File f = new File(saveFilename);
                            if (f.exists()) {
                                InputStream is = new FileInputStream(saveFilename);
                                try {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inJustDecodeBounds = false;
                                    bitmapTmp = BitmapFactory.decodeStream(is, null, opts);
                                } finally {
                                    is.close();
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // existInCache is reset so a bitmap read from disk or the network is put into
                    // the static map afterwards.
                    if (bitmapTmp == null) {
                        existInCache = false;
                        bitmapTmp = loadAndSaveImageFromUrl(imageUrl, saveFilename);
                    }

                    // The default bitmap is used when every source fails; the cast throws unless
                    // defaultDrawable is a BitmapDrawable. The default is never put into the
                    // cache.
                    if (bitmapTmp == null && defaultDrawable != null) {
                        bitmapTmp = ((BitmapDrawable) defaultDrawable).getBitmap();
                    } else if (bitmapTmp != null && existInCache == false) {
                        // Stores only bitmaps newly decoded from disk or the network, keyed by
                        // URL.
                        synchronized (normalImageCache) {
                            normalImageCache.put(imageUrl, new SoftReference<Bitmap>(bitmapTmp));
                        }
                    }
                    final Bitmap bitmap = bitmapTmp;
                    handler.post(new Runnable() {
                        public void run() {
                            // A null bitmap gives the callback null and leaves the view as it is.
                            if (bitmap == null && callback != null) {
                                callback.imageLoaded(null, imageUrl);
                                return;
                            } else {
                                if (imageview != null && bitmap != null) {
                                    // As a background the image needs res; with a null Resources
                                    // nothing is set.
                                    if (background && res != null)
                                        imageview.setBackgroundDrawable(new BitmapDrawable(res, bitmap));
                                    else if (!background) {
                                        imageview.setImageBitmap(bitmap);
                                    }
                                }
                                if (bitmap != null && callback != null && res != null) {
                                    callback.imageLoaded(new BitmapDrawable(res, bitmap), imageUrl);
                                }
                            }
                        }
                    });
                }
            });
        }
        return null;
    }

    /**
     * Opens the URL with the default connection settings and decodes straight from the stream;
     * returns null for a null URL or on any exception, which is only logged.
     */
    protected Bitmap loadImageFromUrl(String url) {
        Bitmap bitmapTmp = null;
        if (url != null) {
            try {
                URL m = new URL(url);
                InputStream is = m.openStream();
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    bitmapTmp = BitmapFactory.decodeStream(is, null, opts);
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmapTmp;
    }

    /**
     * Downloads with HTTP GET into saveFileName, then decodes that file; returns null for a
     * non-200 reply, a null URL or any exception.
     */
    protected Bitmap loadAndSaveImageFromUrl(String url, String saveFileName) {
        Bitmap bitmapTmp = null;
        if (url != null) {
            try {
                URL aURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                // 10-second read and connect timeouts stop a stalled server from blocking a pool
                // thread for an unbounded time.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                // Any status but 200, including redirects, yields null, and the file is not
                // touched.
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    File myCaptureFile = new File(saveFileName);
                    //如果文件已存在则先删除
                    if (myCaptureFile.exists()) {
                        // Deleted first, so the copy below writes a fresh file.
                        myCaptureFile.delete();
                    }
                    if (is != null) {
                        myCaptureFile = new File(saveFileName);
                        try {
                            FileOutputStream output = new FileOutputStream(myCaptureFile);
                            BufferedOutputStream bos = new BufferedOutputStream(output);
                            try {
                                // Copies in 4 KB chunks until read returns -1 at the end of the
                                // stream.
                                byte buffer[] = new byte[1024 * 4];
                                int len;
                                while ((len = is.read(buffer)) != -1) {
                                    bos.write(buffer, 0, len);
                                    bos.flush();
                                }
                            } finally {
                                bos.close();
                            }
                        } finally {
                            is.close();
                        }
                        // Decodes from the saved file, so the returned bitmap matches what later
                        // disk loads will read.
                        bitmapTmp = BitmapFactory.decodeFile(saveFileName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmapTmp;
    }

    /**
     * Recycles every live bitmap in the static cache and empties it; this affects all instances,
     * and a view still drawing one of these bitmaps would draw a recycled Bitmap.
     */
    public void destoryNormalImgCache() {
        synchronized (normalImageCache) {
            // Holds the map lock for the whole pass, so loaders cannot add or read entries during
            // it.
            if (normalImageCache != null && !normalImageCache.isEmpty()) {
                Set<Entry<String, SoftReference<Bitmap>>> set = normalImageCache.entrySet();
                Iterator<Entry<String, SoftReference<Bitmap>>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Entry<String, SoftReference<Bitmap>> entry = iterator.next();
                    SoftReference<Bitmap> sf = entry.getValue();
                    if(sf==null||sf.get()==null){
                        continue;
                    }
                    Bitmap bmp = sf.get();
                    // Cleared references and bitmaps that are already recycled are skipped, so
                    // each bitmap is recycled at most once.
                    if (bmp != null && bmp.isRecycled() == false) {
                        bmp.recycle();
                        System.gc();
                    }
                }
                normalImageCache.clear();
            }
        }
    }

    /**
     *图片缓存，所有的缓存都在这里
     */
    public void destroyImgCacheList() {
        // Recycles the slot cache's bitmaps and removes every slot, leaving imgCacheList empty.
        if (imgCacheList.size() != 0) {
            // Walks backwards so that removing index j does not shift the indices still to be
            // visited.
            for (int j = imgCacheList.size() - 1; j >= 0; j--) {
                if (imgCacheList.get(j) == null) {
                    continue;
                }
                HashMap<String, Object> data = imgCacheList.get(j);
                Set<Entry<String, Object>> set = data.entrySet();
                Iterator<Entry<String, Object>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    // The KEY_LOC entry holds an Integer position, not a SoftReference, so it must
                    // be skipped before the cast.
                    if (KEY_LOC.equals(key)) {
                        continue;
                    }
                    SoftReference<Bitmap> sf = (SoftReference<Bitmap>) entry.getValue();
                    if(sf==null||sf.get()==null){
                        continue;
                    }
                    Bitmap bmp = sf.get();
                    if (bmp != null && bmp.isRecycled() == false) {
                        bmp.recycle();
                        System.gc();
                    }
                }
                // Removes the slot even if it held only a KEY_LOC marker.
                imgCacheList.remove(j);
            }
        }
    }

    /**
     * Receives a drawable and its URL; on failure the drawable is null. The slot loader's download
     * failure path calls it from a pool thread, and the other calls come on the Handler's thread.
     */
    public interface ImageCallback {
        public abstract void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
