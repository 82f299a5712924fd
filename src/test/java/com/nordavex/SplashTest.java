/*
 * Starts SplashActivity with chosen extras and reads the next started screen from its Robolectric
 * shadow. It checks where each extra routes, that rows already in the local tables survive a start
 * whose lists are unchanged, and the outcome with the API down on a first and on a later start.
 * The leave-and-return tests hold the guide package's HTTP reply on a latch, so the lifecycle
 * changes happen while the download is still open.
 */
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

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start-up's branches: unchanged data, the extras that route it, a server that does not answer, and a user who leaves it while it downloads. */
public class SplashTest extends AppTest {

	@Test
	public void laterStartsKeepTheTablesOnNotModifiedRouteByExtrasAndOpenHomeWhenTheServerIsDown() throws Exception {
		// A full first start fills the tables. Row 999 is not in the served list, so it stays only
		// if later starts leave the themes table as it is.
		Activity home = AppHost.startApp();
		SQLiteDatabase db = new Database(home, "DBthemes", null, AppInfo.database_version).getWritableDatabase();
		db.execSQL("INSERT INTO themes(id, name) VALUES(?, ?)", new Object[] {999, "Guardado"});
		db.close();

		assertEquals(NotificacionesActivity.class.getName(), nextScreen(new Intent().putExtra("notification", true)));
		assertEquals(SplashChatActivity.class.getName(), nextScreen(new Intent().putExtra("chat", true)));
		assertEquals(1, HomeTest.rows(home, "DBthemes", "SELECT * FROM themes WHERE id = ?", 999));

		// With the server down, a later start must still open the home grid from the stored
		// tables, with both the marker row and the categories intact.
		stopServer();
		assertEquals(HomeGridActivity.class.getName(), nextScreen(new Intent()));
		assertEquals(1, HomeTest.rows(home, "DBthemes", "SELECT * FROM themes WHERE id = ?", 999));
		assertTrue(HomeTest.rows(home, "DBcategories", "SELECT * FROM categories") > 0);
	}

	@Test
	public void firstStartWithTheServerDownShowsAnErrorWhoseOkClosesTheApp() throws Exception {
		stopServer();
		// No earlier start has run here, so nothing is stored for the splash to fall back on.
		Activity splash = AppHost.launch(SplashActivity.class, null);
		assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(splash.getString(R.string.serverError), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK must finish the splash without opening any other screen.
		assertTrue(AppHost.runUntil(splash::isFinishing, 1000));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aWindowOverTheSplashWhileThePackageDownloadsLeavesItOneStart() throws Exception {
		opensTheMenuOnceComingBackWhileThePackageDownloads(splash -> splash.pause().resume());
	}

	@Test
	public void leavingTheSplashWhileThePackageDownloadsAndComingBackLeavesItOneStart() throws Exception {
		opensTheMenuOnceComingBackWhileThePackageDownloads(splash -> splash.pause().stop().restart().resume());
	}

	/** Launches the splash and holds its package download while the user leaves it and comes back as given. */
	void opensTheMenuOnceComingBackWhileThePackageDownloads(Consumer<ActivityController<SplashActivity>> leaveAndComeBack) throws Exception {
		// The package bytes are read up front so the held handler can answer with the real zip
		// once released.
		byte[] zip = Files.readAllBytes(Paths.get("stubs/api/data/files/weboffline/guia.zip"));
		CountDownLatch back = new CountDownLatch(1);
		AtomicBoolean asked = new AtomicBoolean();
		// The JDK server picks the context with the longest matching path, so only the package
		// request reaches this handler instead of the "/" one. The handler records the request,
		// then blocks until the test has moved the activity through its lifecycle.
		server.createContext("/files/weboffline/guia.zip", ex -> {
			asked.set(true);
			// An interruption just lets the reply go out.
			try { back.await(); } catch (InterruptedException e) { /* answers at once */ }
			ex.sendResponseHeaders(200, zip.length);
			ex.getResponseBody().write(zip);
			ex.close();
		});
		// setup() runs the splash through create, start and resume, which begins its start-up
		// downloads.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(AppHost.runUntil(asked::get, 60000));
		leaveAndComeBack.accept(splash);
		back.countDown();
		// Takes the first started screen, then requires three more seconds with none. If the
		// splash went on with its start-up on each resume, the menu would open twice.
		assertTrue(AppHost.runUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 60000));
		shadowOf(splash.get()).getNextStartedActivity();
		assertFalse(AppHost.runUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 3000));
	}

	/** Starts the launcher with the extras and answers the class of the screen it opens. */
	static String nextScreen(Intent extras) {
		// setClass keeps the given extras and points the same intent at the splash.
		Activity splash = AppHost.launch(SplashActivity.class, extras.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		assertTrue(AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}
}
