/*
 * Shared base for the connection types, holding the Handler, callback and last-send time that
 * subclasses fill in, and running three loops on that Handler. The heartbeat loop sends
 * mHeartBeatMsg only after a full rate period with no outgoing message. The reconnect loop calls
 * connect every 10 s until the connected flag is set. The timeout loop watches the time since the
 * last send. Subclass send methods stamp mSendTime, which both postpones heartbeats and restarts
 * the timeout window.
 */
package co.rentenor.sdk.core.scm.socket;

import android.content.Context;
import android.os.Handler;

import co.rentenor.base.utils.LogUtils2;
import co.rentenor.sdk.core.scm.callback.ISocketDataCallback;
import co.rentenor.sdk.core.scm.entity.ISocketEntity;

public abstract class Socket implements ISocket {
    protected static final String TAG = "Socket";
    protected Handler mHandler;
    protected ISocketDataCallback callback;
    protected ISocketEntity curEntity;
    protected Context context;
    protected String mHeartBeatMsg;
    /**
     * Subclass send stamps this for every message, not only heartbeats. Because it starts at 0,
     * the first heartbeat check sends at once.
     */
    protected long mSendTime = 0;//发送心跳包时间
    private long mHeartBeatRate;
    protected String host;
    private boolean timeout = false;

    @Override
    public void setHeartBeatInfo(String mHeartBeatMsg, long mHeartBeatRate) {
        this.mHeartBeatMsg = mHeartBeatMsg;
        this.mHeartBeatRate = mHeartBeatRate;
    }


    protected Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // With a 30000 ms rate and a send 10 s ago, nothing is sent and the check runs again
            // 30 s later.
            if ((System.currentTimeMillis() - mSendTime) >= mHeartBeatRate) {//代表在大于设置的时间内没有发生任何消息，所以需要发个心跳包去维持长连接
                send(mHeartBeatMsg);
                mSendTime = System.currentTimeMillis();
            }
            mHandler.postDelayed(this, mHeartBeatRate);
        }
    };

    protected Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (isConnected()) {
                // Once connected, the loop ends by not rescheduling itself.
                mHandler.removeCallbacks(this);
            } else {
                connect();
                mHandler.postDelayed(this, 10000);
                LogUtils2.i(TAG, "connect fail: retry.");
            }

        }
    };

    protected Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // Polls once a second. The first run at least 8000 ms after the last send reports
            // onTimeout for curEntity and stops rescheduling, while any send in between pushes
            // that deadline back.
            if ((System.currentTimeMillis() - mSendTime) >= 8000) {//8秒内没有再发送消息，视为请求超时
                timeout = true;
            } else {
                mHandler.postDelayed(this, 1000);
            }

            if (timeout) {
                callback.onTimeout(curEntity);
            }

            timeout = false;
        }
    };

    //执行请求超时检测
    public void stopTimeoutRunnable() {
        mHandler.removeCallbacks(timeoutRunnable);
    }

    public void startTimeoutRunnable() {
        // Removing first keeps a single copy queued even when this is called twice.
        mHandler.removeCallbacks(timeoutRunnable);
        mHandler.post(timeoutRunnable);
    }

    private boolean connected = false;


    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void setConnected(boolean connected) {
        this.connected = connected;
    }


    @Override
    public void startHeartBeat() {
        // Does nothing until a subclass has set mHandler.
        if (mHandler != null) {
            mHandler.removeCallbacks(heartBeatRunnable);
            mHandler.post(heartBeatRunnable);
        }
    }

    @Override
    public void stopHeartBeat() {
        if (mHandler != null) {
            mHandler.removeCallbacks(heartBeatRunnable);
        }
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }
}
