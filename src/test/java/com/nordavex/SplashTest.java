package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.nordavex.chat.activities.SplashChatActivity;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start-up's branches: unchanged data, the extras that route it, and a server that does not answer. */
public class SplashTest extends AppTest {

	@Test
	public void laterStartsKeepTheTablesOnNotModifiedRouteByExtrasAndOpenHomeWhenTheServerIsDown() throws Exception {
		Activity home = AppHost.startApp();
		SQLiteDatabase db = new Database(home, "DBthemes", null, AppInfo.database_version).getWritableDatabase();
		db.execSQL("INSERT INTO themes(id, name) VALUES(?, ?)", new Object[] {999, "Guardado"});
		db.close();

		assertEquals(NotificacionesActivity.class.getName(), nextScreen(new Intent().putExtra("notification", true)));
		assertEquals(SplashChatActivity.class.getName(), nextScreen(new Intent().putExtra("chat", true)));
		assertEquals(1, HomeTest.rows(home, "DBthemes", "SELECT * FROM themes WHERE id = ?", 999));

		stopServer();
		assertEquals(HomeGridActivity.class.getName(), nextScreen(new Intent()));
		assertEquals(1, HomeTest.rows(home, "DBthemes", "SELECT * FROM themes WHERE id = ?", 999));
		assertTrue(HomeTest.rows(home, "DBcategories", "SELECT * FROM categories") > 0);
	}

	@Test
	public void firstStartWithTheServerDownShowsAnErrorWhoseOkClosesTheApp() throws Exception {
		stopServer();
		Activity splash = AppHost.launch(SplashActivity.class, null);
		assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(splash.getString(R.string.serverError), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.runUntil(splash::isFinishing, 1000));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** Starts the launcher with the extras and answers the class of the screen it opens. */
	static String nextScreen(Intent extras) {
		Activity splash = AppHost.launch(SplashActivity.class, extras.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		assertTrue(AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}
}
