/*
 * Java form of the AIDL interface IKeepAliveService, as the aidl tool would generate it.
 */
package co.rentenor.sdk.core.scm;

/**
 * Binder interface of {@link KeepAliveService}; {@link CloudMessaging} talks to the service
 * through it.
 */
public interface IKeepAliveService extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements co.rentenor.sdk.core.scm.IKeepAliveService {
        /**
         * Interface token: each Proxy call writes it first and onTransact checks it with
         * enforceInterface, so both sides must hold the same string or every call is refused.
         */
        private static final java.lang.String DESCRIPTOR = "co.rentenor.sdk.core.scm.IKeepAliveService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, which lets
            // asInterface in the same process find it through queryLocalInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an co.rentenor.sdk.core.scm.IKeepAliveService interface,
         * generating a proxy if needed.
         */
        public static co.rentenor.sdk.core.scm.IKeepAliveService asInterface(android.os.IBinder obj) {
            // A null binder gives null, so callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            // In the service's own process the binder is the Stub itself and calls go straight to
            // it without parceling; across processes queryLocalInterface finds nothing and a Proxy
            // wraps the binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof co.rentenor.sdk.core.scm.IKeepAliveService))) {
                return ((co.rentenor.sdk.core.scm.IKeepAliveService) iin);
            }
            // Each call builds a new Proxy around the same binder.
            return new co.rentenor.sdk.core.scm.IKeepAliveService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is its own binder.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Runs for each incoming remote call: code picks the method, data holds the token and
            // then the arguments in the order the Proxy wrote them, and reply gets the exception
            // status followed by any result. Returning true marks the code as handled.
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query with DESCRIPTOR; this case reads no token.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_send: {
                    // Throws SecurityException when the token in data is not DESCRIPTOR, so a
                    // parcel meant for another interface is refused before any argument is read.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // One string argument, read back as null when the caller sent null.
                    _arg0 = data.readString();
                    this.send(_arg0);
                    // Written only after the method has returned; the Proxy's readException reads
                    // it as success.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reconnect: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.reconnect(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEnabledSocket: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    // The socket kind travels as a plain int and is passed on unchecked.
                    _arg0 = data.readInt();
                    this.setEnabledSocket(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.connect(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(descriptor);
                    // No arguments follow the token.
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isConnected();
                    reply.writeNoException();
                    // A boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setConnected: {
                    data.enforceInterface(descriptor);
                    boolean _arg0;
                    // Any non-zero int counts as true, matching the 1 or 0 the Proxy writes.
                    _arg0 = (0 != data.readInt());
                    this.setConnected(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles its own system codes and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side for a binder in another process: each method writes the token and its
         * arguments into a parcel, makes a blocking transact and reads the reply in the order
         * onTransact wrote it.
         */
        private static class Proxy implements co.rentenor.sdk.core.scm.IKeepAliveService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, not the proxy, so identity checks and death links use
                // the service's binder.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                // Answered locally without a call to the service.
                return DESCRIPTOR;
            }

            @Override
            public void send(java.lang.String data) throws android.os.RemoteException {
                // Both parcels come from a shared pool and go back to it in finally, also when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    // Flags 0 make the call wait until the service has run send and written its
                    // reply, blocking the calling thread for that time.
                    mRemote.transact(Stub.TRANSACTION_send, _data, _reply, 0);
                    // Rethrows here an exception the service reported through the reply; after
                    // writeNoException it returns without effect.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reconnect(java.lang.String url) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null url is written and read back as null on the service side.
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_reconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEnabledSocket(int which) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent unchanged; the service decides what each value means.
                    _data.writeInt(which);
                    mRemote.transact(Stub.TRANSACTION_setEnabledSocket, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connect(java.lang.String url) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnect() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments: the parcel holds only the token.
                    mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isConnected() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, in the order onTransact wrote them: first the
                    // status, then the 1 or 0 result.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned after both parcels are recycled, which is why the value is kept in a
                // local first.
                return _result;
            }

            @Override
            public void setConnected(boolean isConnected) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true becomes 1 and false 0, read back by onTransact as non-zero or zero.
                    _data.writeInt(((isConnected) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setConnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION to stay clear of the system's own codes; Stub and
         * Proxy must agree on each number, so renumbering one method breaks every caller using the
         * old numbers.
         */
        static final int TRANSACTION_send = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setEnabledSocket = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_connect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_disconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_isConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    }

    /** Sends data over the service's socket. */
    public void send(java.lang.String data) throws android.os.RemoteException;

    /** Closes the connection and connects to url. */
    public void reconnect(java.lang.String url) throws android.os.RemoteException;

    /** Chooses the socket kind, a SocketType value; counts only before the socket is created. */
    public void setEnabledSocket(int which) throws android.os.RemoteException;

    /** Connects to url. */
    public void connect(java.lang.String url) throws android.os.RemoteException;

    /**
     * Like every method here, it can throw RemoteException when the call cannot reach the service,
     * for example DeadObjectException once the service's process has died.
     */
    public void disconnect() throws android.os.RemoteException;

    /**
     * The result crosses the binder as 1 or 0 in the reply parcel.
     */
    public boolean isConnected() throws android.os.RemoteException;

    public void setConnected(boolean isConnected) throws android.os.RemoteException;
}
