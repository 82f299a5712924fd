/*
 * Checks the notifications list opened from the Avisos tile, and how a GCM push becomes a
 * status-bar notification. push sends the RECEIVE broadcast, expects the receiver to start
 * GcmIntentService, runs that service with the started intent, and returns the posted notification
 * or null. The push test then launches SplashActivity with the notification's saved intent and
 * expects to land on the list. Finally it stores a user and an online chat flag so that a chat
 * message is posted as well.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nordavex.background.GcmIntentService;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/** The notifications list, and a GCM push turned into a status-bar notification that reopens the app. */
public class NotificationsTest extends AppTest {

	static Activity openList() {
		Activity home = AppHost.startApp();
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Avisos") != null, 5000);
		assertTrue(AppHost.tapItem(home, "Avisos"));
		Activity list = AppHost.follow(home, 5000);
		assertTrue(list instanceof NotificacionesActivity);
		return list;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the icons decoded as the screen draws them
	public void tileListsTheNotificationsForEveryone() throws Exception {
		Activity list = openList();
		// Each entry shows its title with its date on the next line; up to 10 s is allowed for the
		// list to be fetched.
		assertTrue(AppHost.runUntil(() -> AppHost.screenText(list).contains("Nueva guía de hipertensión en la biblioteca\n20/11/2026"), 10000));
		assertTrue(AppHost.screenText(list).contains("Abierta la inscripción al congreso 2027\n10/12/2026"));
		assertFalse(AppHost.screenText(list).contains("Tu cuota"));
		ImageView icon = (ImageView) list.findViewById(R.id.imagenNotification);
		assertTrue("icon loaded", AppHost.runUntil(() -> icon.getDrawable() instanceof BitmapDrawable, 10000));
	}

	@Test
	public void aNotificationSentWithoutATimeIsListedWithoutADate() throws Exception {
		// Appends a notification for user_id 0 with no time field before start-up; it must still
		// be listed.
		AppHost.putIn(data, "private/notifications.jsonl", "{\"user_id\": \"0\", \"plain_text\": \"Aviso sin fecha\", \"rich_text\": \"Aviso sin fecha\", \"icon\": \"\"}\n");
		Activity list = openList();
		assertTrue(AppHost.runUntil(() -> AppHost.screenText(list).contains("Aviso sin fecha"), 10000));
	}

	/** Delivers a GCM message as the stand-in does: a RECEIVE broadcast to the app, whose receiver starts the service. */
	static Notification push(ServiceController<GcmIntentService> service, String message, String title) {
		Application app = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.taldeno").putExtra("message", message);
		if (title != null) gcm.putExtra("title", title);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing earlier notifications and started services ensures the lookups below see only
		// what this push produced.
		nm.cancelAll();
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(gcm);
		// A condition that is never true just runs the looper for 200 ms, so the broadcast reaches
		// its receiver.
		AppHost.runUntil(() -> false, 200);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Runs the service's start command with the intent the receiver produced, then waits up to
		// 3 s for a notification to be posted.
		service.withIntent(started).startCommand(0, 1);
		AppHost.runUntil(() -> shadowOf(nm).size() > 0, 3000);
		return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	@Test
	public void pushPostsNotificationsThatReopenTheApp() throws Exception {
		ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class).create();
		// With no user row and no chatonline flag stored yet, the chat message must yield no
		// notification.
		assertNull("a chat message is not posted while nobody is in the chat", push(service, "You have 3 new messages", null));
		Notification n = push(service, "Abierta la inscripción", "Congreso");
		assertNotNull(n);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("notification", false));
		assertFalse(open.getBooleanExtra("chat", false));
		// Launching the splash with the saved intent must lead to the notifications list with the
		// newest entry first; up to 60 s is allowed for the splash to pass.
		Activity list = AppHost.follow(AppHost.launch(SplashActivity.class, open), 60000);
		assertTrue(list instanceof NotificacionesActivity);
		assertTrue(AppHost.runUntil(() -> AppHost.screenText(list).startsWith("Notificaciones\nAbierta la inscripción al congreso 2027"), 10000));

		Database db = new Database(RuntimeEnvironment.getApplication(), "DBuser", null, AppInfo.database_version);
		ContentValues user = new ContentValues();
		user.put("user_id", "7");
		user.put("email", "socio@example.org");
		db.getWritableDatabase().insert("user", null, user);
		db.close();
		// A stored user plus the chatonline preference let the chat push through; its intent
		// carries chat=true, and its text is shown in Spanish with the count of 3 kept.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putBoolean("chatonline", true).commit();
		n = push(service, "You have 3 new messages", null);
		open = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("chat", false));
		assertEquals("Tienes 3 mensajes nuevos", n.extras.getString(Notification.EXTRA_TEXT));
	}
}
