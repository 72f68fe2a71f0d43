/*
 * Abstract bound Android service that owns one socket connection and exposes it to clients through
 * the IKeepAliveService AIDL stub. A subclass sets the host, data callback, heartbeat message and
 * socket type in onInitial, which onCreate runs before connectToServer posts socket setup to the
 * handler. initSocket builds the socket lazily through SocketFactory, either from that posted
 * runnable or from the first stub call, and once created the socket is kept for the life of the
 * service. Heartbeats use the configured rate, falling back to the default when the rate is zero
 * or negative.
 */
package co.rentenor.sdk.core.scm;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import co.rentenor.base.utils.LogUtils2;
import co.rentenor.sdk.core.scm.callback.ISocketDataCallback;
import co.rentenor.sdk.core.scm.socket.ISocket;
import co.rentenor.sdk.core.scm.socket.SocketFactory;
import co.rentenor.sdk.core.scm.socket.SocketType;

public abstract class KeepAliveService extends Service{
	protected static final String TAG = "KeepAliveService";
	private ISocketDataCallback dataCallback;
	/**
	 * volatile because stub methods may run on binder threads while the handler thread also reads
	 * and creates the socket.
	 */
	private volatile ISocket socket;
	private String host;
	private SocketType enabledSocket;
	private Handler handler = new Handler();
	/**
	 * Zero means unset; initSocket then uses KeepAliveConstants.HEART_BEAT_RATE instead.
	 */
	private long heartBeatRate = 0;
	
	private String hearBeatMsg;
	
	private IKeepAliveService.Stub iKeepAliveService = new KeepAliveServiceStub(this);

    @Override
    public IBinder onBind(Intent intent) {
        return iKeepAliveService;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// onInitial must run first so connectToServer sees the host, callback and heartbeat
		// message the subclass set.
		onInitial();
		connectToServer();
	}
	
    protected Runnable initSocketRunnable = new Runnable() {
        
        @Override
        public void run() {
        	LogUtils2.i(TAG, "initSocketRunnable");
        	// All three are required; if any is missing nothing is created and only the host check
        	// is logged, so a missing callback or message still logs host is null: false.
        	if(host != null && dataCallback != null && getHearBeatMsg() != null){
        		initSocket();
        		LogUtils2.i(TAG, "connecting...");
        		if(socket != null){
        			socket.connect();
        		}
        	}else{
        		LogUtils2.e(TAG, "host is null: " + (host == null));
        	}
        }
    };
	
	protected void connectToServer(){
		LogUtils2.i(TAG, "connectToServer");
		if(socket != null && socket.isConnected()){
			LogUtils2.e(TAG, "socket is connected, start heartbeat!");
			socket.startHeartBeat();
		}else{
			// Removing any pending copy before posting keeps repeated calls from queuing more than
			// one setup.
			handler.removeCallbacks(initSocketRunnable);
	        handler.post(initSocketRunnable);
		}
	}

	/**
	 * synchronized so concurrent callers cannot each create a socket; with an UNKNOW type the
	 * socket stays null, so every caller must check for null afterwards.
	 */
	protected synchronized void initSocket(){
    	if(enabledSocket == SocketType.UNKNOW){
    		LogUtils2.e(TAG, "Unknow socket...");
    		return;
    	}
    	if(socket == null){
        	// The interval falls back when unset: a heartBeatRate of 0 passes 3000 ms, while a
        	// rate of 5000 is passed unchanged.
        	socket = SocketFactory.getSocket(enabledSocket, host, dataCallback, this, handler);
        	/*
        	 * 设置心跳包内容和时间间隔
        	 */
        	socket.setHeartBeatInfo(getHearBeatMsg(), getHeartBeatRate() <= 0 ? KeepAliveConstants.HEART_BEAT_RATE : getHeartBeatRate());
    	}
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and the connection setup again.
        return Service.START_STICKY;
    }
    
    protected abstract void onInitial();
    
    protected void setServerInfo(String host){
    	this.host = host;
    	/*
    	 * socket may be created later than now
    	 */
    	if(socket != null){
    		socket.setHost(host);
    	}
    }
    
    protected void setDataCallback(ISocketDataCallback callback){
    	this.dataCallback = callback;
    }

    public ISocket getSocket() {
        return socket;
    }

    public long getHeartBeatRate() {
        return heartBeatRate;
    }

    public void setHeartBeatRate(long heartBeatRate) {
        this.heartBeatRate = heartBeatRate;
    }

    public String getHearBeatMsg() {
        return hearBeatMsg;
    }

    public void setHearBeatMsg(String hearBeatMsg) {
        this.hearBeatMsg = hearBeatMsg;
    }

    /**
     * Any number that matches no SocketType value becomes UNKNOW, which blocks socket creation;
     * the choice only matters before the socket exists.
     */
    public void setEnabledSocket(int enabledSocket) {
        if (enabledSocket == SocketType.SOCKET.getValue()) {
            this.enabledSocket = SocketType.SOCKET;
        } else if (enabledSocket == SocketType.WEBSOCKET.getValue()) {
            this.enabledSocket = SocketType.WEBSOCKET;
        } else if (enabledSocket == SocketType.WEBSOCKET_SIGNALR.getValue()) {
            this.enabledSocket = SocketType.WEBSOCKET_SIGNALR;
        } else {
            this.enabledSocket = SocketType.UNKNOW;
        }
    }

    public void send(String message) throws KeepAliveException {
        if(socket != null){
            socket.send(message);
        }
    }

    /**
     * Each method creates the socket on demand if none exists yet, then acts on it only if
     * creation succeeded.
     */
    class KeepAliveServiceStub extends IKeepAliveService.Stub{
    	
    	private KeepAliveService mService;

    	public KeepAliveServiceStub(KeepAliveService mService) {
			this.mService = mService;
		}

		@Override
		public void send(String data) throws RemoteException {
			if(socket == null){
				initSocket();
			}
			if(socket != null){
				socket.send(data);
			}
		}

		@Override
		public void reconnect(String url) throws RemoteException {
			if(socket == null){
				initSocket();
			}
			if(socket != null){
				socket.reconnect(url);
			}
		}

		@Override
		public void setEnabledSocket(int which) throws RemoteException {
			// Same mapping as the outer setEnabledSocket; a socket that already exists keeps its
			// original type.
			if (which == SocketType.SOCKET.getValue()) {
                mService.enabledSocket = SocketType.SOCKET;
            } else if (which == SocketType.WEBSOCKET.getValue()) {
                mService.enabledSocket = SocketType.WEBSOCKET;
            } else if (which == SocketType.WEBSOCKET_SIGNALR.getValue()) {
                mService.enabledSocket = SocketType.WEBSOCKET_SIGNALR;
            } else {
                mService.enabledSocket = SocketType.UNKNOW;
            }
		}

        @Override
        public void connect(String url) throws RemoteException {
            if(socket == null){
                initSocket();
            }
            if(socket != null){
                // The url replaces the socket's host but leaves the service's host field
                // unchanged.
                socket.setHost(url);
                socket.connect();
            }
        }

        @Override
        public void disconnect() throws RemoteException {
            if(socket == null){
                initSocket();
            }
            if(socket != null){
                socket.disconnect();
            }
        }

        @Override
        public boolean isConnected() throws RemoteException {
            if(socket == null){
                initSocket();
            }
            // Reports false when no socket could be created, for example while the type is UNKNOW.
            return socket != null && socket.isConnected();
        }

        @Override
        public void setConnected(boolean isConnected) throws RemoteException {
            if(socket == null){
                initSocket();
            }
            if(socket != null){
                socket.setConnected(isConnected);
            }
            
        }
    }

}
