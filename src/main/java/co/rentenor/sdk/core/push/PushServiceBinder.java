/*
 * Exposes the bound service to clients, working directly on PushService's channels map and on
 * Channel fields. The expected order is addChannel, then attachReceiverToChannel, then
 * startChannel, which requires at least one receiver, then sendToChannel. Removing the last
 * receiver, or calling stopChannel, terminates the channel and drops it from the map.
 */
package co.rentenor.sdk.core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Binder;
import android.util.Log;

import java.io.IOException;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Binder of {@link PushService}, Facade accessible from external
 * 
 */
public class PushServiceBinder extends Binder {

	public static final String LOG_TAG = PushServiceBinder.class.getSimpleName();
	public PushService pushService;

	protected Context context;

	public PushServiceBinder(PushService pushService) {
		super();
		this.context = pushService.getApplicationContext();
		this.pushService = pushService;
	}

	/**
	 * A null or empty encoding falls back to UTF-8 through ChannelConfig.getEncoding.
	 */
	public String addChannel(String address, int port, String encoding) {
		PushService.ChannelConfig channelConfig = new PushService.ChannelConfig(address, port);
		channelConfig.setEncoding(encoding);
		return addChannel(channelConfig);
	}

	public String addChannel(PushService.ChannelConfig config) {
		return pushService.addChannel(config);
	}

	/**
	 * Listeners of channels
	 * 
	 * @param receiver
	 * @param channelId
	 */
	public void attachReceiverToChannel(PushService.PushReceiver receiver, String channelId) {
		// channelId must be one returned by addChannel; an unknown id makes get return null and
		// the call throws NullPointerException.
		pushService.channels.get(channelId).addReceiver(receiver);
	}

	/**
	 * Detach receiver from channel, if channel do not have any listeners, will
	 * stop channel
	 * 
	 * @param receiver
	 * @param channelId
	 * @return
	 */
	public boolean detachReceiverFromChannel(PushService.PushReceiver receiver, String channelId) {
		// Returns false with no change when the channel is missing or mid-packet. Removing the
		// last receiver stops the channel. It returns true even if the receiver was not attached.
		PushService.Channel channel = pushService.channels.get(channelId);
		if (channel == null) {
			return false;
		}
		if (channel.isTransferring) {
			return false;
		}

		channel.receivers.remove(receiver);
		if (channel.receivers.isEmpty()) {
			boolean stopped = stopChannel(channelId);
			if (stopped) {
				pushService.channels.remove(channelId);  // remove channel
			}
		}

		return true;
	}

	/**
	 * Start a channel, throws if the channel is not available or has no
	 * receivers attached
	 * 
	 * @param channelId
	 * @return
	 */
	public boolean startChannel(String channelId) {
		PushService.Channel channel = pushService.channels.get(channelId);
		if (channel == null) {
			throw new RuntimeException(String.format("Channel %s is not available", channelId));
		}
		if (channel.receivers == null || channel.receivers.isEmpty()) {
			throw new RuntimeException(String.format("No receivers attached to Channel %s ", channelId));
		}

		return pushService.startChannel(channelId);
	}

	public boolean startChannel(String channelId, BroadcastReceiver broadcastReceiver) {
		throw new NotImplementedException("暂未实现");
	}

	/**
	 * Spins until no packet is mid-read, then terminates the channel and removes it, so later
	 * calls with this id return false.
	 */
	public boolean stopChannel(String channelId) {
		final PushService.Channel channel = pushService.channels.get(channelId);
		if (channel == null) {
			return false;
		}

		while (true) {  // if is transferring, then block current thread
			if (!channel.isTransferring) {
				break;
			}
		}

		channel.terminate(); // terminate channel
		pushService.channels.remove(channelId);
		return true;
	}

	/**
	 * Returns false before the channel's first socket exists. A write failure surfaces as
	 * IOException.
	 */
	public boolean sendToChannel(Packet packet, String channelId) throws IOException {
		boolean sent = false;
		PushService.Channel channel = pushService.channels.get(channelId);

		if (channel == null) {
			throw new RuntimeException(String.format("Channel %s is not available", channelId));
		}

		if (channel.pushSocket != null) {
			Log.v(LOG_TAG, String.format("--> Send packet: %s", packet.toString()));
			channel.sendDataSafely(packet.getBytes());
			sent = true;
		}
		return sent;
	}

	private PushService.Channel getChannel(String cid) {
		return pushService.channels.get(cid);
	}
}
