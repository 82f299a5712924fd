// A stand-in for Google Cloud Messaging (Google Play services), written for this project from the calls the app
// makes, not the library's code. It is a plain push client on the device: register() answers a registration id
// made here and kept in the app's private prefs (the same senders get the same id back). No server can push to
// that id; messages arrive only as a broadcast of com.google.android.c2dm.intent.RECEIVE to the app's receiver.
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static GoogleCloudMessaging instance;
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new GoogleCloudMessaging(application);
		}
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IOException("MAIN_THREAD");
		}
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		for (String senderId : senderIds) {
			if (senderId == null || senderId.trim().isEmpty()) {
				throw new IllegalArgumentException("Blank senderId");
			}
		}
		SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
		String key = "registration_id:" + TextUtils.join(",", senderIds);
		String registrationId = prefs.getString(key, null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, registrationId).commit();
		}
		return registrationId;
	}

	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
