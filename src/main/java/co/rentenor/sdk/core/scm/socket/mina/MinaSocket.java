/*
 * Keeps one TCP connection to an ip:port host through an Apache Mina NioSocketConnector. The
 * constructor parses the host, and init builds the filter chain: frame codec, then an executor
 * pool, then a filter that reconnects whenever the session closes. connect blocks until a session
 * is open, send frames text with getWrappedMsg, and disconnect turns off isNeedToReconnect before
 * disposing the connector so the close filter stops retrying. The class is a singleton, and
 * reconnect replaces it with a fresh instance for the new host.
 */
package co.rentenor.sdk.core.scm.socket.mina;

import android.os.Handler;

import co.rentenor.base.utils.ByteUtils;
import co.rentenor.base.utils.LogUtils2;
import co.rentenor.sdk.core.scm.KeepAliveConstants;
import co.rentenor.sdk.core.scm.callback.ISocketDataCallback;
import co.rentenor.sdk.core.scm.callback.KeepAliveDataHandler;
import co.rentenor.sdk.core.scm.socket.ISocket;
import co.rentenor.sdk.core.scm.socket.Socket;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaSocket extends Socket implements ISocket{
    private static final String TAG = "KeepAliveService";
    /**
     * These are static, so all instances share them and each constructor overwrites them.
     */
    private static String mIp;
    private static int mPort;
    private IoConnector mConnector = null;
    private IoSession mSession = null;
    /**
     * Read by the close filter on a pool thread: true keeps it retrying, and false lets it stop.
     */
    private boolean isNeedToReconnect = true;
    private static MinaSocket mSocket = null;

    private MinaSocket(String host, ISocketDataCallback callback, Handler handler) {
        this.callback = callback;
        this.host = host;
        this.mHandler = handler;
        // Host must be ip:port. A missing colon throws ArrayIndexOutOfBoundsException, and a
        // non-numeric port throws NumberFormatException.
        String[] hosts = host.split(":");
        mIp = hosts[0];
        mPort = Integer.parseInt(hosts[1]);
        // Only builds the connector; no connection is attempted until connect.
        init();
    }

    public static MinaSocket getInstance(String host, ISocketDataCallback callback, Handler handler) {
        // Later calls ignore their arguments until reconnect replaces the instance.
        if (mSocket == null) {
            mSocket = new MinaSocket(host, callback, handler);
        }

        return mSocket;
    }

    private void init() {
        setNeedToReconnect(true);
        mConnector = new NioSocketConnector();
        // Each connect attempt gives up after 3000 ms.
        mConnector.setConnectTimeoutMillis(3000);
        // The UTF-8 charset reaches only the encoder; the decoder uses the platform default.
        mConnector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new KeepAliveProtocolCodecFactory(Charset.forName("UTF-8"))));
        mConnector.setHandler(new KeepAliveDataHandler(callback));
        mConnector.getSessionConfig().setMaxReadBufferSize(102400000);
        mConnector.getFilterChain().addLast("threadPool", new ExecutorFilter(Executors.newCachedThreadPool()));
        // Placed after the executor, it sees session close on a pool thread and passes the event
        // down the chain before retrying.
        mConnector.getFilterChain().addLast("reconnection", new MinaKeepAliveIoFilter());

        // Lets the argumentless connect calls below reach the parsed ip and port.
        mConnector.setDefaultRemoteAddress(new InetSocketAddress(mIp, mPort));
    }

    @Override
    public void connect() {
        if(isConnected() || mConnector == null){
            return;
        }

        // Blocks the calling thread until a session connects, pausing 3 s after each unconnected
        // session. An exception is logged and retried without that pause.
        while (true) {
            try {
                ConnectFuture future = mConnector.connect();
                future.awaitUninterruptibly();
                mSession = future.getSession();
                if (mSession.isConnected()) {
                    break;
                }
                // 连接失败后断线重连机制
                Thread.sleep(3000);
            } catch (Exception e) {
                LogUtils2.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void reconnect(String host) {
        // Disconnecting first stops the old connector's close filter from retrying. The new
        // instance then replaces the singleton, so anything holding this object must call
        // getInstance again.
        disconnect();
        mSocket = new MinaSocket(host, callback, mHandler);
        mSocket.connect();
    }

    @Override
    public void disconnect(){
        // The flag is cleared before dispose, so any close event that follows finds reconnection
        // off.
        setNeedToReconnect(false);
        getConnector().dispose(false);
        setConnected(false);
    }

    @Override
    public void send(String message) {
        // Without a session, the message is dropped silently.
        if(mSession != null){
            mSession.write(getWrappedMsg(message));
            mSendTime = System.currentTimeMillis();
        }
    }

    public SocketAddress getDefaultRemoteAddress() {
        return mConnector.getDefaultRemoteAddress();
    }

    /**
     * Reconnects after each session close for as long as isNeedToReconnect stays true.
     */
    private class MinaKeepAliveIoFilter extends IoFilterAdapter {
        @Override
        public void sessionClosed(NextFilter nextFilter, IoSession ioSession) throws Exception {
            nextFilter.sessionClosed(ioSession);
            for (; ; ) {
                try {
                    // Checked on every pass, so disconnect can end the loop.
                    if (isNeedToReconnect()) {
                        // 连接断开，尝试连接
                        Thread.sleep(3000);
                        ConnectFuture future = mConnector.connect();
                        future.awaitUninterruptibly();// 等待连接创建成功
                        // Replacing mSession makes send write to the new session.
                        mSession = future.getSession();// 获取会话
                        if (mSession.isConnected()) {// 连接成功后退出
                            LogUtils2.i(TAG, "reconnect [" + mConnector.getDefaultRemoteAddress() + "] success!");
                            break;
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    // The exception is logged and the loop goes round again.
                    LogUtils2.e(TAG, "reconnect fail. retry after 6 seconds.");
                }
            }
        }

    }

    // 包头 + 长度 + 调用ID + 内容
    private static byte[] getWrappedMsg(String content) {
        // Every frame carries the same constant invoke ID, and the body uses the platform default
        // charset, as MinaDecoder does.
        byte[] protocolHead = ByteUtils.intToBytes(KeepAliveConstants.PROTOCOL_HEAD);
        byte[] body = content.getBytes();
        // The byte count of the body. For "hello" the field is 5 + 12 = 17.
        byte[] messageLength = ByteUtils.intToBytes(body.length + 12);
        byte[] invokeID = ByteUtils.intToBytes(KeepAliveConstants.INVOKE_ID);
        byte[] tmp = ArrayUtils.addAll(protocolHead, messageLength);
        tmp = ArrayUtils.addAll(tmp, invokeID);
        tmp = ArrayUtils.addAll(tmp, body);
        return tmp;
    }

    /**
     * Hands the same encoder and decoder to every session, which works for MinaDecoder because it
     * keeps no per-session state.
     */
    private static class KeepAliveProtocolCodecFactory extends DemuxingProtocolCodecFactory {
        private ProtocolEncoder encoder;
        private ProtocolDecoder decoder;

        public KeepAliveProtocolCodecFactory(Charset charset) {
            super();
            encoder = new MinaEncoder(charset);
            decoder = new MinaDecoder();
        }

        public ProtocolEncoder getEncoder(IoSession session) throws Exception {
            return encoder;
        }

        public ProtocolDecoder getDecoder(IoSession session) throws Exception {
            return decoder;
        }
    }


    public boolean isNeedToReconnect() {
        return isNeedToReconnect;
    }

    public void setNeedToReconnect(boolean needToReconnect) {
        isNeedToReconnect = needToReconnect;
    }

    /**
     * Non-null once the constructor's init has run.
     */
    public IoConnector getConnector() {
        return mConnector;
    }

    /**
     * Changes each time the close filter reconnects.
     */
    public IoSession getSession() {
        return mSession;
    }
}
