package co.rentenor.sdk.core.scm.socket;

/**
 * Kinds of long connection KeepAliveService can keep. getValue is the int passed through
 * setEnabledSocket (also over the IKeepAliveService binder).
 */
public enum SocketType {
    /** plain TCP socket over Apache MINA */
    SOCKET(1),
    /** web socket (AndroidAsync) */
    WEBSOCKET(2),
    /** SignalR over SignalA */
    WEBSOCKET_SIGNALR(3),
    /** no or an unknown type: no socket is created */
    UNKNOW(-1);

    private final int value;

    SocketType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
