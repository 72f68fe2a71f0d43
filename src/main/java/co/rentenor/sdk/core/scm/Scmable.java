package co.rentenor.sdk.core.scm;

import android.os.RemoteException;

/**
 * {@link KeepAliveService} API
 */
public interface Scmable {
    
    /**
     * make this method as your init action
     */
    void bind();
    
    /**
     * make this method as your clear action
     */
    void unbind();
    
    /**
     * 连接服务器，在连接握手成功前，不需要进行心跳。
     * @param host
     * @throws RemoteException
     */
    void connect(String host) throws RemoteException;
    
    /**
     * 断开与服务器的连接。
     * @throws RemoteException
     */
    void disconnect() throws RemoteException;
    
    /**
     * 发送数据
     * @param data
     * @throws RemoteException
     */
    void send(String data) throws RemoteException;

    /**
     * 重连服务器
     * @param host
     * @throws RemoteException
     */
    void reconnect(String host) throws RemoteException;

    /**
     * 设置当前要使用的长连接类型，为<pre>SocketType</pre>中的值
     * @param which SocketType 的值
     * @throws RemoteException
     */
    void setEnabledSocket(int which) throws RemoteException;

    /**
     * 设置为连接服务器
     * @param isConnected
     * @throws RemoteException
     */
    void setConnected(boolean isConnected) throws RemoteException;
}
