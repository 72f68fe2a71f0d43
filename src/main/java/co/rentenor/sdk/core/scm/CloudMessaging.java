/*
 * Client-side proxy that binds to the given keep-alive service class and forwards socket commands
 * to it through the IKeepAliveService AIDL interface. bind starts the binding, conn stores the
 * interface once the service connects and clears it when the service disconnects, and each command
 * method forwards only while that interface is set. Commands issued before the connection
 * callback, or after the service disconnects, are logged and then dropped without any error.
 */
package co.rentenor.sdk.core.scm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import co.rentenor.base.utils.LogUtils2;

/**
 * {@link KeepAliveService} wrapper
 */
public class CloudMessaging implements Scmable {
    private static final String TAG = "CloudMessaging";
    /**
     * Service class that the bind intent targets as its component.
     */
    private Class<?> cls;
    /**
     * Set by conn while bound and null otherwise; every forwarding method checks it first.
     */
    private IKeepAliveService iKeepAliveService;
    private Context context;
    private Intent mServiceIntent;
    
    public CloudMessaging(Class<?> cls, Context context) {
        this.cls = cls;
        this.context = context;
    }
    
    @Override
    public void bind() {
    	LogUtils2.i(TAG, "bind");
    	// The intent is built once and reused, so repeated bind calls target the same component
    	// and action.
    	if(mServiceIntent == null){
    		mServiceIntent = new Intent(context, cls);
        	mServiceIntent.setAction(KeepAliveActionConstants.MONITOR_KEEP_ALIVE);
    	}
        // BIND_AUTO_CREATE starts the service if it is not running; the interface arrives later in
        // onServiceConnected, not on return from this call.
        context.bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void unbind() {
    	LogUtils2.i(TAG, "unbind");
        // Passes the same conn given to bindService, so it must follow a bind; the interface field
        // is not cleared here.
        context.unbindService(conn);
    }
    
    @Override
    public void connect(String url) throws RemoteException {
    	LogUtils2.i(TAG, "connect");
        if (iKeepAliveService != null) {
            iKeepAliveService.connect(url);
        }
    }
    
    @Override
    public void disconnect() throws RemoteException {
    	LogUtils2.i(TAG, "disconnect");
        if (iKeepAliveService != null) {
            iKeepAliveService.disconnect();
        }
    }
    
    @Override
    public void send(String data) throws RemoteException {
    	LogUtils2.i(TAG, "send: " + data);
        if (iKeepAliveService != null) {
            iKeepAliveService.send(data);
        }
    }
    
    @Override
    public void reconnect(String url) throws RemoteException {
    	LogUtils2.i(TAG, "reconnect: " + url);
        if (iKeepAliveService != null) {
            iKeepAliveService.reconnect(url);
        }
    }

    @Override
    public void setEnabledSocket(int which) throws RemoteException {
    	LogUtils2.i(TAG, "setEnabledSocket: " + which);
        if (iKeepAliveService != null) {
        	iKeepAliveService.setEnabledSocket(which);
        }
    }
    
    @Override
    public void setConnected(boolean isConnected) throws RemoteException {
    	LogUtils2.i(TAG, "setConnected: " + isConnected);
        if (iKeepAliveService != null) {
            iKeepAliveService.setConnected(isConnected);
        }
    }
    
    private ServiceConnection conn = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
        	LogUtils2.i(TAG, "onServiceDisconnected");
            iKeepAliveService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	LogUtils2.i(TAG, "onServiceConnected");
            // asInterface turns the raw binder into a callable IKeepAliveService, whether the
            // service is local or remote.
            iKeepAliveService = IKeepAliveService.Stub.asInterface(service);
        }
    };

}
