/*
 * Android service that keeps an ongoing status notification: it posts one on creation, replaces
 * its text when sendNotification is called and removes it on destroy. sendNotification hands the
 * text to handler in a Bundle, so the notification is updated on the thread that handler belongs
 * to. Binding is not supported.
 */
package com.pririra.oh.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pririra.oh.activity.HomeActivity;

public class StreamingService extends Service {

	private static final String		TAG				= StreamingService.class.getSimpleName();
	public static final int			MSG_REGISTER_CLIENT	= 1;
	public static final int			MSG_UNREGISTER_CLIENT = 2;
	public static final int			MSG_SET_VALUE	= 3;
	private NotificationManager	notificationManager;
	/**
	 * One id for every notify call, so each message replaces the previous notification and
	 * onDestroy can cancel it.
	 */
	private int					STREAMING_NOTIFICATION	= 0x1234;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		displayNotificationMessage("Streaming started");
	}

	/**
	 * Created during field initialisation, so it uses the looper of the thread that constructs the
	 * service.
	 */
	private Handler	handler	= new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// Reads the "action" string that sendNotification put in the
									// Bundle.
									displayNotificationMessage((String) msg
											.getData().get("action"));
								}
							};

	void sendNotification(final String action) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.v(TAG, "################### session-alive service started");
	}

	@Override
	public void onDestroy() {
		notificationManager.cancel(STREAMING_NOTIFICATION);

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is used only through start
		// requests.
		return null;

	}

	private void displayNotificationMessage(String message) {
		Log.i(TAG, "************** " + message);
		Notification streaming = new Notification(android.R.drawable.star_on,
				message, System.currentTimeMillis());
		// The user cannot clear it from the notification list; only the cancel in onDestroy
		// removes it.
		streaming.flags = Notification.FLAG_NO_CLEAR;
		// Tapping the notification opens HomeActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, HomeActivity.class), 0);
		streaming.setLatestEventInfo(this, TAG, message, contentIntent);
		notificationManager.notify(STREAMING_NOTIFICATION, streaming);
	}

}
