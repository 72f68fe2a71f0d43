/*
 * Acts only on boot completion, binding to the push service. Once connected, it configures a
 * channel to the push server, attaches a receiver for the "req.action.execute" filter and starts
 * the channel. Each pushed packet is logged, and its content is shown as a toast posted through a
 * Handler. The binder is kept in a static field so other code can reach it.
 */
package cn.com.torreren.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import cn.com.torreren.util.Share;

import co.rentenor.sdk.core.push.MessagePacket;
import co.rentenor.sdk.core.push.PushService;
import co.rentenor.sdk.core.push.PushServiceBinder;

public class BootReceiver extends BroadcastReceiver {

	public static PushServiceBinder pushServiceBinder;
	private ServiceConnection serviceConnection;
	private PushService.PushReceiver<MessagePacket> pushReceiver;
	/**
	 * Tied to the looper of the thread that constructs the receiver, which is where the toasts
	 * below run.
	 */
	private Handler handler = new Handler();

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent pushSrvIntent = new Intent(context, PushService.class);
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName componentName,
						IBinder service) {

					pushServiceBinder = (PushServiceBinder) service;
					PushService.ChannelConfig channelConfig = new PushService.ChannelConfig(
							Share.PUSH_SERVER_ADDRESS, Share.PUSH_SERVER_PORT);
					channelConfig.setCredential("u", "p")
							.setEncoding("UTF-8").setRetryInterval(10)
							.setHeartBeatInterval(20);

					// addChannel yields the id that both the attach and the start calls below
					// need, so the channel has to be added first.
					String msgChannelId = pushServiceBinder
							.addChannel(channelConfig);

					pushReceiver = new PushService.PushReceiver<MessagePacket>() {
						@Override
						public String[] filters() {
							return new String[]{ "req.action.execute"};
						}

						@Override
						public void onDataPush(final MessagePacket packet) {
							Log.d("", String.format(" onDataPush: %s",
									packet.toString()));
							// onDataPush may arrive off that thread, so the toast is handed to the
							// handler instead of being shown directly.
							handler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context,
											String.format("%s",packet.getContent()),
											Toast.LENGTH_SHORT).show();
								}
							});

						}
					};
					// Attaching before starting means the receiver is already in place when the
					// channel begins to deliver.
					pushServiceBinder.attachReceiverToChannel(pushReceiver,
							msgChannelId);

					pushServiceBinder.startChannel(msgChannelId);


				}

				// Nothing is reset on disconnect, so the static binder keeps its last value.
				@Override
				public void onServiceDisconnected(ComponentName componentName) {

				}
			};
			// BIND_AUTO_CREATE creates the push service if it is not already running. A manifest
			// receiver's own context may not bind services, so the application context binds.
			context.getApplicationContext().bindService(pushSrvIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}
}
