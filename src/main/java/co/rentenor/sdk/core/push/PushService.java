/*
 * Runs an Android bound service that keeps a map of socket channels to push servers. Each channel
 * is a thread that connects, optionally signs in, and reads length-prefixed packets, which it
 * routes by message id to the receivers attached to it. On bind it records the device MAC, used as
 * the default client id, and returns a binder through which callers add, start and send on
 * channels. For each connection the channel starts a data-handler thread and, if enabled, a
 * heartbeat thread. It then waits on controlLock until one of them reports a lost link, and
 * reconnects. The volatile stopped flag, set by terminate(), makes all three loops exit.
 */
package co.rentenor.sdk.core.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import co.rentenor.base.utils.LogUtils;
import co.rentenor.base.utils.SysUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.EncodingUtils;

public class PushService extends Service {

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app process get it.
     */
    public static final String SERVICE_ACTION_CHANNEL_STARTED = "co.rentenor.sdk.core.action.CHANNEL_STARTED";  // broadcast once a channel has started and signed in

    private LogUtils logUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		logUtils = new LogUtils();
	}

	public static final String LOG_TAG = PushService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		// LOCAL_MAC is static and is refreshed on each bind. It must be set before a Channel is
		// built from a ChannelConfig without a clientId, because that constructor copies it as the
		// client id.
		LOCAL_MAC = SysUtils.getMacAddressSafely(getApplicationContext(), SysUtils.MAC_TEMPLATE_NO_COLON);
		return new PushServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		boolean b = super.onUnbind(intent);
		logUtils.i(LOG_TAG, String.format("Unbind Push Service. %d channels left", channels.size()));
		return b;
	}

	/**
	 * channel list
	 */
	Map<String, Channel> channels = new HashMap<String, Channel>();

	/**
	 * Holds the settings for one channel. Most setters return this for chaining, but setClientId
	 * and setClientType return void. Defaults: heartbeat on, heartbeat and retry intervals of 10,
	 * client type "app". Both intervals are in seconds, since they are passed to sleepForSeconds.
	 */
	public static class ChannelConfig {
		String server, userName, password, clientId;
		boolean heartBeat = true;
		int port, heartBeatInterval = 10, retryInterval = 10;
		private String encoding;
		String clientType = "app";


		public ChannelConfig(String server, int port) {
			this.server = server;
			this.port = port;
		}

		public ChannelConfig setEncoding(String encoding) {
			this.encoding = encoding;
			return this;
		}

		public String getEncoding() {
			return StringUtils.isEmpty(encoding) ? "UTF-8" : encoding;  // default encoding
		}

		public ChannelConfig setCredential(String userName, String password) {
			this.userName = userName;
			this.password = password;
			return this;
		}

		public ChannelConfig setHeartBeat(boolean heartBeat) {
			this.heartBeat = heartBeat;
			return this;
		}

		public ChannelConfig setHeartBeatInterval(int heartBeatInterval) {
			this.heartBeatInterval = heartBeatInterval;
			return this;
		}

		public ChannelConfig setRetryInterval(int retryInterval) {
			this.retryInterval = retryInterval;
			return this;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public void setClientType(String clientType) {
			this.clientType = clientType;
		}
	}

	/**
	 * The id joins server, port and config.hashCode(), for example "srv:9000_12345678".
	 * ChannelConfig shows no hashCode override, so passing the same config object again returns
	 * the existing id without creating a second channel. A new config object for the same server
	 * and port adds a separate channel.
	 */
	public String addChannel(ChannelConfig config) {
		String cid = String.format("%s:%d_%s", config.server, config.port, config.hashCode());
		if (!channels.containsKey(cid)) {
			Channel c = new Channel(getApplicationContext(), config);
			// getChannelId builds the same format string, so the map key equals the id returned to
			// the caller.
			channels.put(c.getChannelId(), c);
			logUtils.i(LOG_TAG, String.format("Channels list increased to\uff1a%d", channels.size()));
			cid = c.getChannelId();
		}
		return cid;
	}

	/**
	 * A Thread can be started only once, so only a channel still in NEW state is started. An
	 * unknown id or an already started or finished channel returns false.
	 */
	public boolean startChannel(String channelId) {
		boolean started = true;
		Channel channel = channels.get(channelId);
		if (channel != null && channel.getState() == Thread.State.NEW) {
			logUtils.d(LOG_TAG, String.format("  Starting channel [%s] ...", channelId));
			channel.start();
		} else {
			logUtils.d(LOG_TAG, String.format("  Channel [%s] already started", channelId));
			started = false;
		}

		return started;
	}

	private static String LOCAL_MAC = "";

	/**
	 * One thread per server connection. It shares its socket streams and flags with the
	 * data-handler and heartbeat threads that it spawns.
	 */
	public static class Channel extends Thread {
		/**
		 * Stays true until a socket has opened and is set again on connection loss. While it is
		 * true, the heartbeat thread only sleeps.
		 */
		private boolean isReconnect = true;

		/**
		 * Counts heartbeat replies that carry a non-zero error code. At 3, the heartbeat thread
		 * forces a reconnect.
		 */
		private int heartBeatLostCount;
		private boolean isHeartBeatRunning = false;

		public boolean isRunning() {
			return isRunning;
		}

		private volatile boolean isRunning = false;
		/**
		 * Set as soon as a head byte arrives and cleared once that packet is handled. terminate()
		 * and the binder's stopChannel and detach check it before closing the link.
		 */
		volatile boolean isTransferring = false;
		volatile boolean stopped = false;
		Socket pushSocket = null;
		Set<PushReceiver> receivers = new LinkedHashSet<PushReceiver>();
		/**
		 * The next free slot in the 12-byte head buffer. It is kept across calls and returns to 0
		 * only after a complete head has been read.
		 */
		int protocalHeadIdx = 0;
		byte[] bufProtocalHead = new byte[12];
		InputStream socketInputStream;
		OutputStream socketOutputStream;
		private ChannelConfig config;
		private LogUtils logUtils;
		final Object lock = new Object();
		/**
		 * The connect loop waits on this lock. The data handler and the heartbeat thread notifyAll
		 * on it to trigger a reconnect.
		 */
		final Object controlLock = new Object();
		private String clientId;

		/**
		 * This constructor and the next one leave clientId null, so signInWithCredential logs a
		 * warning and sends nothing for such channels.
		 */
		public Channel(Context ctx, String server, int port) {
			super(String.format("push_service_channel(%s:%d)", server, port));
			context = ctx;
			config = new ChannelConfig(server, port);
			logUtils = new LogUtils();
		}

		public Channel(Context ctx, String server, int port, String userName, String password) {
			super(String.format("push_service_channel(%s:%d)", server, port));
			context = ctx;
			config = new ChannelConfig(server, port);
			config.password = password;
			config.userName = userName;
			logUtils = new LogUtils();
		}

		public Channel(Context ctx, ChannelConfig channelConfig) {
			context = ctx;
			config = channelConfig;
			clientId = channelConfig.clientId == null ? LOCAL_MAC : channelConfig.clientId;
			logUtils = new LogUtils();
		}

		public String getChannelId() {
			return String.format("%s:%d_%s", config.server, config.port, config.hashCode());
		}

		private Context context;

		/**
		 * Rejects a receiver whose filters array equals, element by element and in order, that of
		 * an already attached receiver, even if it is a different object.
		 */
		public void addReceiver(PushReceiver receiver) {
			for (PushReceiver r : receivers) {
				if (Arrays.equals(r.filters(), receiver.filters())) {
					return;
				}
			}

			receivers.add(receiver);
		}

		@Override
		public void run() {
			super.run();
			setRunning(true);
			logUtils.i(LOG_TAG,
					String.format("--> [%s] Try to connect to server %s:%d", Thread.currentThread().getName(),
							config.server, config.port));
			connectToServer(config.server, config.port);
			logUtils.i(LOG_TAG, String.format("[%s] Thread of channel %s is run out",
					Thread.currentThread().getName(), getChannelId()));
			setRunning(false);
		}

        public void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }

        /**
         * Reconnect policy. An unknown host waits retryInterval. Any other IOException first
         * closes the streams, then waits. A notified abort waits a fixed 5 seconds. Any other
         * exception, including an interrupt during wait, is rethrown and ends the thread.
         */
        public void connectToServer(String server, int port) {
			while (true) {
				if (stopped) {  // check whether should break the while immediately
					break;
				}

				try {
					pushSocket = new Socket(server, port);
					pushSocket.setKeepAlive(true);
					socketInputStream = pushSocket.getInputStream();
					socketOutputStream = pushSocket.getOutputStream();
					isReconnect = false;
					logUtils.d(LOG_TAG, String.format("Channel %s connected with %s:%d", getChannelId(),
							pushSocket.getLocalAddress().getHostAddress(), pushSocket.getLocalPort()));

					// The heartbeat thread clears isHeartBeatRunning when it quits, so each new
					// connection starts a fresh heartbeat thread, and never two at once.
					if (!isHeartBeatRunning && config.heartBeat) {
						heartBeatAsync();  // start heart beat
					}

					// With credentials, the reader starts before the sign-in so it catches the
					// res.register reply. The started broadcast then waits for a successful reply.
					// Without credentials, the broadcast goes out at once.
					if (!StringUtils.isEmpty(config.userName) && !StringUtils.isEmpty(config.password)) {
						handlePushDataAsync();
						boolean hasSent = signInWithCredential();  // login immediately
						if (hasSent) {
							logUtils.d(LOG_TAG, String.format("User %s try to sign in...", config.userName));
						} else {
                            Log.w(LOG_TAG, String.format("[%s] Failed to send sign in request", getChannelId()));
                            logUtils.w(LOG_TAG, "Failed to send sign in request");
                        }
					} else {
						handlePushDataAsync();
						onChannelStartedAndSignedIn();
					}

					// Blocks until the reader thread fails or the heartbeat thread detects a lost
					// link. Both notify under controlLock.
					synchronized (controlLock) {
						controlLock.wait();
					}

					logUtils.w(LOG_TAG, String.format("Connection aborted, will retry immediately"));
					isReconnect = true;
					sleepForSeconds(5);

				} catch (UnknownHostException e) {
					logUtils.w(LOG_TAG,
							String.format("Unknown host, will retry in %d seconds", config.retryInterval), e);
					sleepForSeconds(config.retryInterval);
				} catch (IOException e) {
					logUtils.w(LOG_TAG,
							String.format("Failed to connect, will retry in %d seconds", config.retryInterval), e);
					isReconnect = true;
					terminateSocket();
					sleepForSeconds(config.retryInterval);
				} catch (Exception e){
					throw new RuntimeException(e);
				}
			}
			logUtils.i(LOG_TAG, String.format("[%s] Channel %s has stopped", Thread.currentThread().getName(),
					getChannelId()));
		}

		/**
		 * Returns true once the register packet is written, not when the server accepts it.
		 * Acceptance arrives later as res.register in handlePushData.
		 */
		public boolean signInWithCredential() throws IOException {
			boolean sent = false;
			if (StringUtils.isEmpty(clientId)) {
				logUtils.w(LOG_TAG, String.format("\u65e0\u6548\u5ba2\u6237\u7aef ID: %s", clientId));
			} else {
				SignInPacket signInPacket = new SignInPacket(clientId, config.clientType);
				signInPacket.setUserId(config.userName);
				signInPacket.setPassword(config.password);
				sendDataSafely(signInPacket.getBytes());
				logUtils.i(LOG_TAG, String.format("  --> Sign In: %s", config.userName));
				sent = true;
			}

			return sent;
		}

		/**
		 * A new handler thread is created for each connection. When the read loop throws
		 * IOException, it wakes the connect loop so that loop reconnects.
		 */
		public void handlePushDataAsync() {
			final String tName = String.format("push_service_%s_data_handler", getChannelId());
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						handlePushData();
					} catch (IOException e) {
						e.printStackTrace();
						synchronized (controlLock) {
							controlLock.notifyAll();
						}
					}
					Log.i(LOG_TAG, String.format("Thread %s for data handling run out", tName));
				}
			}, tName).start();
		}

		/**
		 * Each frame is a 12-byte head carrying the content length, followed by that many body
		 * bytes. A count of -1 (end of stream) or 0 (read error) closes the socket and throws. A
		 * body over MAX_DATA_LEN is skipped. For example, a 20000-byte body is discarded whole and
		 * the next read starts at the following head.
		 */
		protected void handlePushData() throws IOException {
			while (true) {
				if (stopped) break;

				int count = readNextChunkLength(socketInputStream);
				if (count <= 0) {
					logUtils.w(LOG_TAG, String.format("Read Packet Head Error! %d", count));
					terminateSocket();
					throw new IOException(String.format("Read Packet Head Error! %d", count));
				} else if (count > MAX_DATA_LEN) {
					logUtils.w(LOG_TAG, "Too Large Data Chunk, Skip it!");
					if (!skipFully(socketInputStream, count)) {
						terminateSocket();
						throw new IOException(String.format("Read Packet Content Error!%d", count));
					}
					continue;
				}

				byte[] bufContent = new byte[count];
				if (!readFully(socketInputStream, bufContent)) {
					terminateSocket();
					throw new IOException(String.format("Read Packet Head Error!%d", count));
				}

				try {
					// Any exception while decoding or dispatching one packet is caught below and
					// only printed, so the loop goes on to the next frame.
					String strContent = EncodingUtils.getString(bufContent, config.getEncoding());
					logUtils.v(LOG_TAG, String.format("<-- Received Packet from Server: %s", strContent));
					final Packet packet = new Packet(strContent);
					// Any non-heartbeat packet, or a heartbeat with error 0, resets the lost
					// count. For example: heartbeat error, error, then a business packet leaves
					// the count at 0, while three heartbeat errors in a row reach 3.
					if (!"req.heartbeat".equals(packet.getMsgId()) || packet.getErrorCode() == 0) {
						heartBeatLostCount = 0;  // reset heart beat lost count once had received data
					}
					if ("req.heartbeat".equals(packet.getMsgId())) {  // heart beat data
						if (packet.getErrorCode() != 0) {
							heartBeatLostCount++;
						} else {
							logUtils.d(LOG_TAG, "  <-- ~~~~~~~~~~~~~~~~ Heart Beat ~~~~~~~~~~~~~~~~");
						}
					} else if ("res.register".equals(packet.getMsgId())) {
						if (packet.getErrorCode() != 0) {
							logUtils.e(LOG_TAG, "  Failed to sign in with " + config.userName);
						} else {
							onChannelStartedAndSignedIn();
						}
					} else { // business data
						// Every receiver with a filter equal to the message id gets its own packet
						// instance, built from packet.toString(). A receiver that lists the same
						// id twice is called twice.
						for (PushReceiver receiver : receivers) {
							if (receiver != null) {
								for (String filter : receiver.filters()) {
									if (filter.equals(packet.getMsgId())) {
										// convert to the packet type the receiver expects
										Packet newPacket = createPacketFromReceiver(receiver, packet.toString());
										if (newPacket != null) {  // only business data need callback
											// action
											receiver.onDataPush(newPacket);
										}
									}
								}
							}
						}
					}

					isTransferring = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			logUtils.i(LOG_TAG, String.format("Channel %s has stop", getChannelId()));
		}

		/**
		 * Builds the packet from the type argument of the receiver class's direct generic
		 * superclass. For example, a class declared as extending PushReceiver<ResponsePacket>
		 * makes this call new ResponsePacket(pktData). PushReceiver is an abstract class, so
		 * isInterface() is false and this branch always runs. It returns null when the type has no
		 * String constructor or that constructor throws.
		 */
		private Packet createPacketFromReceiver(PushReceiver receiver, String pktData) {
			Packet packet;
			if (PushReceiver.class.isInterface()) {
				packet = null;
			} else {
				Class<? extends PushReceiver> cls = receiver.getClass();
				Type gType = cls.getGenericSuperclass();
				logUtils.v(LOG_TAG, String.format(" Generic Super Class: %s", gType));
				ParameterizedType pType = (ParameterizedType) gType;
				Type[] packetTypes = pType.getActualTypeArguments();
				if (ArrayUtils.isEmpty(packetTypes)) {
					packet = null;
				} else {
					try {
						Constructor<?> constructor = ((Class<?>) packetTypes[0]).getConstructor(String.class);
						packet = (Packet) constructor.newInstance(pktData);
					} catch (Exception e) {
						e.printStackTrace();
						packet = null;
					}
				}
			}
			return packet;
		}

		/**
		 * Each cycle sends a heartbeat, sleeps heartBeatInterval, then checks for failure. With
		 * the defaults, a send at 0 s is checked at 10 s. On a send failure or 3 lost beats, it
		 * marks a reconnect, closes the socket, wakes the connect loop and ends this thread.
		 */
		private void heartBeatAsync() {
			logUtils.i(LOG_TAG,
					String.format("Heart beat start at every %d seconds", config.heartBeatInterval));
			isHeartBeatRunning = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						if (stopped) break;

						if (isReconnect) {
							sleepForSeconds(config.retryInterval);
							continue;
						}

						boolean isSocketDown = false;
						try {
							HeartBeatReqPacket hbPkt = new HeartBeatReqPacket();
							hbPkt.setSender(clientId);
							// sendDataSafely throws RuntimeException while no output stream
							// exists. The catch below also treats that as the socket being down.
							sendDataSafely(hbPkt.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
							isSocketDown = true;
						}

						sleepForSeconds(config.heartBeatInterval);
						if (isSocketDown || heartBeatLostCount >= 3) {
							logUtils.w(LOG_TAG, "\u5fc3\u8df3\u4e2d\u65ad\uff0c\u5c1d\u8bd5\u91cd\u65b0\u8fde\u63a5\u3002");
							isReconnect = true;
							heartBeatLostCount = 0;
							isHeartBeatRunning = false;
							// Closing the socket also makes the reader's blocking read fail, so
							// the data-handler thread ends as well.
							terminateSocket();
							synchronized (controlLock) {
								controlLock.notifyAll();
							}
							return;  // quit current heart beat thread
						}
					}
					logUtils.i(LOG_TAG, String.format("Channel %s has stopped", getChannelId()));
					isHeartBeatRunning = false;
				}
			}, "push_service_heartbeat").start();
		}

		private void onChannelStartedAndSignedIn() {
			Intent intentRefreshList = new Intent(SERVICE_ACTION_CHANNEL_STARTED);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intentRefreshList);
		}

		/**
		 * Returns -1 on end of stream and 0 on IOException, for example after terminateSocket
		 * closes the stream; otherwise it returns the head's content length. read() returns 0 to
		 * 255 per byte, so only -1 means end of stream.
		 */
		private int readNextChunkLength(InputStream inStream) {
			int result = -1;
			try {
				for (int headIdx = protocalHeadIdx; headIdx < 12; headIdx++) {  // read the 12-byte protocol head
					int b = inStream.read();
					isTransferring = true;  // will not terminate socket immediately...
					if (b == -1) {  // end of stream; a 0xFF byte of the head is data
						return result;
					}
					bufProtocalHead[headIdx] = (byte) b;
					protocalHeadIdx += 1;
				}

				logUtils.v(LOG_TAG, "  Reading data from socket... " + ArrayUtils.toString(bufProtocalHead));
				protocalHeadIdx = 0;  // reset protocal idx
				Packet.ProtocalHead protocalHead = new Packet.ProtocalHead(bufProtocalHead);
				bufProtocalHead = new byte[12];  // reallocate buffer
				return protocalHead.getContentLength();
			} catch (IOException e) {
				e.printStackTrace();
				result = 0;
			}

			return result;
		}

		/**
		 * A missing stream raises RuntimeException, not IOException. A write failure propagates as
		 * IOException.
		 */
		public void sendDataSafely(byte[] data) throws IOException {
			if (socketOutputStream == null) {
				throw new RuntimeException("Write to stream error, channel might not start yet");
			}
			socketOutputStream.write(data);
			socketOutputStream.flush();
		}

		/**
		 * Each loop exits at its next check of stopped. The socket is closed at once only when no
		 * packet is mid-read.
		 */
		public void terminate() {
			stopped = true;  // stop
			if (!isTransferring) {
				terminateSocket();
			}
			logUtils.i(LOG_TAG, String.format("  \u901a\u9053 %s \u5df2\u7ec8\u6b62", getChannelId()));
		}

		/**
		 * Each close sits in its own try, so a failure on one still lets the others close. Null
		 * members are skipped.
		 */
		protected void terminateSocket() {
			try {
				if (socketInputStream != null) {
					socketInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (socketOutputStream != null) {
					socketOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (pushSocket != null) {
					pushSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * read may return fewer bytes than asked, so it loops until the buffer is full. It returns
		 * false if the stream ends first; an empty buffer returns true at once.
		 */
		private boolean readFully(InputStream in, byte[] buf) throws IOException {
			int off = 0;
			while (off < buf.length) {
				int n = in.read(buf, off, buf.length - off);
				if (n == -1) {
					return false;
				}
				off += n;
			}
			return true;
		}

		/**
		 * skip may return 0 without the stream having ended, so a single read() tells a stall from
		 * end of stream and counts as one skipped byte.
		 */
		private boolean skipFully(InputStream in, long n) throws IOException {
			while (n > 0) {
				long skipped = in.skip(n);
				if (skipped <= 0) {
					if (in.read() == -1) {
						return false;
					}
					skipped = 1;
				}
				n -= skipped;
			}
			return true;
		}

		/**
		 * An interrupt is printed and swallowed, so the sleep simply ends early.
		 */
		private void sleepForSeconds(int seconds) {
			try {
				Thread.sleep(seconds * 1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Subclasses must extend this directly with a concrete P, because createPacketFromReceiver
	 * reads P from the subclass's generic superclass.
	 */
	public abstract static class PushReceiver<P extends Packet> {
		public abstract String [] filters();  // filters for what packet

		public abstract void onDataPush(P packet);  // data notify
	}

	/**
	 * In bytes. Longer bodies are skipped rather than read into memory.
	 */
	private static final int MAX_DATA_LEN = 10240;

}
