/*
 * Contract for a long-lived text connection: open it, close it, move it to a new host, send text,
 * drive a periodic heartbeat and keep a connected flag.
 */
package co.rentenor.sdk.core.scm.socket;

public interface ISocket {

    public abstract void connect();

    public abstract void disconnect();

    public abstract void reconnect(String host);

    public abstract void send(String message);

    public void setHeartBeatInfo(String mHeartBeatMsg, long mHeartBeatRate);

    public void startHeartBeat();

    public void stopHeartBeat();

    public boolean isConnected();

    public void setConnected(boolean connected);

    public void setHost(String host);

}
