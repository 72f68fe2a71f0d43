/*
 * Batches push messages. Callers append messages to a shared queue, and a worker thread waits for
 * the first message, then sleeps queueAliveTime seconds so more can gather. It then calls
 * notifyToUser once and clears the queue. The queue and isInDelay are guarded by the queue's
 * monitor, and notifyToUser runs while that lock is held, so a subclass can read notificationQueue
 * there.
 */
package co.rentenor.sdk.core.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;

/**
 * 此类用来是通过绑定连接PUSH推送的服务并将推送消息进行延时处理，若要使用推送消息请实现此类
 */
public abstract class DelayNotificationServiceConnection<M> implements
		ServiceConnection {

	final static String LOG_TAG = DelayNotificationServiceConnection.class
			.getSimpleName();

	protected final LinkedList<M> notificationQueue = new LinkedList<M>();

	private boolean isInDelay = false;

	/**
	 * In seconds. With the default of 3, messages added at 0, 1 and 2.5 seconds lead to a single
	 * notifyToUser that sees three entries.
	 */
	private int queueAliveTime = 3;

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {

		Log.i(LOG_TAG, "Connected with Push Service");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {

		Log.i(LOG_TAG, "Disconnected with Push Service");
	}

	public void setQueueAliveTime(int queueAliveTime) {

		this.queueAliveTime = queueAliveTime;
	}

	public void addPushMessageToNotificationQueue(M message) {

		synchronized (notificationQueue) {

			notificationQueue.add(message);

			// During the delay the worker is sleeping rather than waiting, so it only needs waking
			// when it may be blocked in wait.
			if (!isInDelay) {
				Log.d(LOG_TAG, "One push message come");
				notificationQueue.notifyAll();
			}
		}
	}

	/**
	 * Each call starts another worker thread; an interrupt ends that thread's loop.
	 */
	public void startDelayNotificationAsync() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					while (true) {

						synchronized (notificationQueue) {

							// 若notificationQueue队列为空说明进入了静默状态
							while (notificationQueue.isEmpty()) {
								notificationQueue.wait();
							}

							// 设置延时状态
							isInDelay = true;
						}
						
						// 延时n秒提供给队列接收消息
						Thread.sleep(queueAliveTime * 1000);

						synchronized (notificationQueue) {

							// Messages added after the sleep but before this lock is taken are
							// included in this batch.
							if (!notificationQueue.isEmpty()) {

								Log.d(LOG_TAG, "通知: " + notificationQueue.size());
								notifyToUser();
								notificationQueue.clear();
							}

							isInDelay = false;
						}
					}
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}).start();

	}

	protected abstract void notifyToUser();
}
