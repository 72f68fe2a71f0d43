/*
 * Template for loading a module cache-first: onResultGot stores the listener and runs process on a
 * worker thread. process reads the cache, sends any cached data to MainHandler, then uses
 * needServerData to decide on a server request; getFromServer uses isServerDataValid to decide
 * whether the server answer is saved and delivered. MainHandler turns each message code into the
 * matching listener callback on the thread whose Looper it was bound to. Subclasses supply cache
 * access, the server request, saving and the two decision methods.
 */
package co.rentenor.sdk.core.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.base.netFactory.INetworkDataAcquisition;
import co.rentenor.base.netFactory.okhttp.OkHttpFactory;

import java.lang.ref.WeakReference;
import java.util.Collection;

public abstract class SmartBuilder<T> {
    /**
     * Message codes the worker thread sends to MainHandler, one per listener callback.
     */
    public static final int RETURN_CACHE = 1;
    public static final int RETURN_SERVER = 2;
    public static final int RETURN_NO_DATA = 3;
    public static final int RETURN_ERROR = 4;
    private static final String TAG = "SmartBuilder";
    protected MainHandler mainHandler;
    protected INetworkDataAcquisition networkDataAcquisition;
    protected Context mContext;
    private String name;
    /**
     * Raw field read by MainHandler when each message is delivered; a later onResultGot call
     * replaces it, so results of an earlier load still in flight reach the new listener.
     */
    private OnResultGotListener onResultGotListener;


    public SmartBuilder(String name, Context context) {
        this.name = name;
        mContext = context;
        networkDataAcquisition = new OkHttpFactory().createFactory();
        // The no-argument Handler constructor binds to the constructing thread's Looper, which
        // must exist, so callbacks run on the thread that created the builder.
        mainHandler = new MainHandler(this);
    }

    public void onResultGot(OnResultGotListener<T> onResultGotListener) {
        this.onResultGotListener = onResultGotListener;
        // Each call starts a new worker thread, keeping the cache lookup and server request off
        // the caller's thread.
        new Thread("t_cache_manager") {
            @Override
            public void run() {
                super.run();
                SmartBuilder.this.process();
            }
        }.start();

    }

    protected void process() {
        Log.d(TAG, "模块<" + name + ">查找缓存数据");
        T cache = getModuleFromCache();
        if (hasCache(cache)) {
            Log.d(TAG, "模块<" + name + ">返回缓存数据");
            Message message = Message.obtain();
            message.what = RETURN_CACHE;
            message.obj = cache;
            mainHandler.sendMessage(message);
            // Cached data goes out first; a server request may follow and produce a second
            // callback.
            if (needServerData(cache)) {//是否向服务器获取数据
                getFromServer(cache);
            }
        } else {//没有缓存数据
            // Passing null marks the no-cache case, so getFromServer delivers the server answer
            // without calling isServerDataValid.
            getFromServer(null);
        }

    }

    protected void getFromServer(final T cache) {
        getModuleFromServer(new OnResultGotListener<T>() {
            @Override
            public void onResultGot(boolean fromCache, T module) {
                // The null check short-circuits, so isServerDataValid only ever sees a cache that
                // was actually found.
                if (cache == null || isServerDataValid(cache, module)) {//判断是否需要返回给用户,直接从后台获取到数据
                    Log.d(TAG, "模块<" + name + ">取到Server数据，需要返回");
                    // saveCache runs on the callback thread before RETURN_SERVER is queued.
                    saveCache();
                    Message message = Message.obtain();
                    message.what = RETURN_SERVER;
                    message.obj = module;
                    mainHandler.sendMessage(message);
                } else {
                    Log.d(TAG, "模块<" + name + ">取到server数据，不需要返回");
                }
            }
            @Override
            public void onErrorOccur(DirectHttpConnection.ErrorDesc desc) {
                // Errors skip saving and pass the ErrorDesc through the message object.
                Message message = Message.obtain();
                message.what = RETURN_ERROR;
                message.obj = desc;
                mainHandler.sendMessage(message);
                Log.d(TAG, "模块<" + name + ">获取server数据失败");
            }

            @Override
            public void onNoDataGot() {
                Log.d(TAG, "模块<" + name + ">获取server数据为空");
                // An empty server answer still triggers a save; after a cache hit the listener
                // sees the cached result and then onNoDataGot.
                saveCache();
                mainHandler.sendEmptyMessage(RETURN_NO_DATA);

            }
        });
    }

    protected void saveCache(){
        Log.d(TAG, "模块<" + name + ">保存缓存数据");
        saveToDatabase();
    }

    protected abstract T getModuleFromCache();

    protected abstract void getModuleFromServer(OnResultGotListener<T> onResultGotListener);

    protected abstract boolean needServerData(T cache);// 判断是否需要向服务器获取数据

    protected abstract boolean isServerDataValid(T cache, T server);// 判断server数据是否需要更新缓存，缓存数据是否修改过

    protected abstract void saveToDatabase();

    /**
     * 检查是否存在缓存数据
     *
     * @param cache 缓存数据
     * @return true:有缓存数据
     */
    protected boolean hasCache(T cache) {
        // Null or an empty Collection means no cache; any other non-null value counts as cached.
        boolean has = false;
        if (cache == null){
            Log.d(TAG, "模块<" + name + ">没有缓存数据");
        }else if (cache instanceof Collection){
            Collection c = (Collection)cache;
            has = !c.isEmpty();
            if (has){
                Log.d(TAG, "模块<" + name + ">查找到缓存数据");
            }else {
                Log.d(TAG, "模块<" + name + ">没有缓存数据");
            }
        }else{
            Log.d(TAG, "模块<" + name + ">查找到缓存数据");
            has = true;
        }
        return has;
    }


    public static class MainHandler extends Handler {
        /**
         * The weak reference keeps pending messages from holding the builder; once it is
         * collected, or its listener is null, messages are dropped.
         */
        private WeakReference<SmartBuilder> smartBuilderWeakReference;

        public MainHandler(SmartBuilder smartBuilder) {
            smartBuilderWeakReference = new WeakReference<SmartBuilder>(smartBuilder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (smartBuilderWeakReference != null && smartBuilderWeakReference.get() != null) {
                SmartBuilder smartBuilder = smartBuilderWeakReference.get();
                if (smartBuilder.onResultGotListener == null) {
                    return;
                }
                switch (msg.what) {
                    case RETURN_CACHE:
                        smartBuilder.onResultGotListener.onResultGot(true, msg.obj);
                        break;
                    case RETURN_SERVER:
                        smartBuilder.onResultGotListener.onResultGot(false, msg.obj);
                        break;
                    case RETURN_NO_DATA:
                        smartBuilder.onResultGotListener.onNoDataGot();
                        break;
                    case RETURN_ERROR:
                        smartBuilder.onResultGotListener.onErrorOccur((DirectHttpConnection.ErrorDesc) msg.obj);
                        break;
                }
                // Called only when the builder is still reachable; dropped messages skip it.
                super.handleMessage(msg);
            }
        }
    }
}
