package com.nordavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import com.octo.android.robospice.UncachedSpiceService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The host's part, for the start command and the tests: binds RoboSpice's service, runs the main looper
 *  while the app's threads work, opens each activity the app starts, and reads what the screen shows. */
public final class AppHost {
	private AppHost() {}

	private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

	public static void bindSpiceService() {
		Application app = RuntimeEnvironment.getApplication();
		IBinder binder = Robolectric.buildService(UncachedSpiceService.class).create().get()
				.onBind(new Intent(app, UncachedSpiceService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UncachedSpiceService.class), binder);
	}

	/** Runs the main looper until the condition holds or the time is up; answers the condition. */
	public static boolean runUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		Intent i = intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), type);
		ActivityController<T> controller = Robolectric.buildActivity(type, i).create();
		// As on a device, an activity that finishes while it starts goes no further.
		if (!controller.get().isFinishing()) controller.start().postCreate(null);
		if (!controller.get().isFinishing()) controller.resume().visible();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Presses Back on the top screen; once it has finished, returns to the screen under it as the host would:
	 *  the result it set, then onResume. Answers whether the top screen finished. */
	public static boolean back(Activity top, Activity under, long millis) {
		// As a device reports it, the activity's current focus is the window's focused view.
		shadowOf(top).setCurrentFocus(top.getWindow().getDecorView().findFocus());
		top.onBackPressed();
		if (!runUntil(top::isFinishing, millis)) return false;
		if (shadowOf(top).getResultIntent() != null)
			shadowOf(under).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		controllers.get(under).pause().resume();
		return true;
	}

	/** Turns the device: the activity is made again from its saved state; answers the new one. */
	public static Activity recreate(Activity act) {
		ActivityController<?> controller = controllers.remove(act);
		controller.recreate();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Waits for the activity to start another one, then opens it as the host would. */
	public static Activity follow(Activity from, long millis) {
		runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, millis);
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) return null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return launch(type, next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the window shows the text (10 s at most); answers whether it does. */
	public static boolean showsText(Activity act, String text) {
		return runUntil(() -> findText(act.getWindow().getDecorView(), text) != null, 10000);
	}

	/** Waits for the activity to finish, then hands its result to the one that started it, as the host does. */
	public static void returnResult(Activity from, Activity to) {
		runUntil(from::isFinishing, 10000);
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The texts the window shows, in order, and the message of a dialog on top. */
	public static String screenText(Activity act) {
		StringBuilder sb = new StringBuilder();
		collect(act.getWindow().getDecorView(), sb);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("[dialog] ");
			if (d instanceof AlertDialog) sb.append(shadowOf((AlertDialog) d).getMessage());
			collect(d.getWindow().getDecorView(), sb);
		}
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Runs the launcher's start-up against stubs/api and answers the screen it opens. */
	public static Activity startApp() {
		return follow(launch(SplashActivity.class, null), 60000);
	}

	/** Taps the item of the first list or grid that shows the text, as a user's tap would. */
	public static boolean tapItem(Activity act, String text) {
		View v = findText(act.getWindow().getDecorView(), text);
		if (v == null) v = scrollTo(act.getWindow().getDecorView(), text);
		for (View child = v; v != null && v.getParent() instanceof View; child = v) {
			v = (View) v.getParent();
			if (v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				int position = list.getPositionForView(child);
				return list.performItemClick(child, position, list.getItemIdAtPosition(position));
			}
		}
		return false;
	}

	/** Scrolls each list or grid through its items, as a user would, until one shows the text (null: to their ends). */
	public static View scrollTo(View v, String text) {
		if (v instanceof AdapterView) for (int i = 0; i < ((AdapterView<?>) v).getCount(); i++) {
			((AdapterView<?>) v).setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			if (text != null && findText(v, text) != null) return findText(v, text);
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = scrollTo(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	public static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The message of the alert dialog on top, "" when none shows. */
	public static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && shadowOf(d).getMessage() != null ? shadowOf(d).getMessage().toString() : "";
	}

	/** What stubs/api answers to a GET of api/v1/path (a stored path lists what was posted to it). */
	public static String serverGet(String path) throws IOException {
		try (InputStream in = new URL("http://127.0.0.1:8089/api/v1/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A copy of stubs/api/data made of links to its entries; put() swaps one entry for other contents. */
	public static File dataCopy() throws IOException {
		Path data = Paths.get("stubs/api/data").toAbsolutePath(), copy = Files.createTempDirectory("api-data");
		try (Stream<Path> entries = Files.list(data)) {
			for (Path p : (Iterable<Path>) entries::iterator) Files.createSymbolicLink(copy.resolve(p.getFileName()), p);
		}
		return copy.toFile();
	}

	public static void put(File data, String name, String body) throws IOException {
		Files.deleteIfExists(data.toPath().resolve(name));
		Files.writeString(data.toPath().resolve(name), body);
	}

	/** put() for a file in a folder (e.g. "private/notifications.jsonl"): the linked folder is first made a copy. */
	public static void putIn(File data, String name, String body) throws IOException {
		Path top = data.toPath().resolve(name.substring(0, name.indexOf('/')));
		if (Files.isSymbolicLink(top)) {
			Path from = top.toRealPath();
			Files.delete(top);
			try (Stream<Path> all = Files.walk(from)) {
				for (Path p : (Iterable<Path>) all::iterator) Files.copy(p, top.resolve(from.relativize(p).toString()));
			}
		}
		put(data, name, body);
	}

	public static File savePng(Activity act, String name) throws Exception {
		View decor = act.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target", name + ".png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return out;
	}

	/** Waits for the text, taps its item and answers the activity the tap opens (null when none). */
	public static Activity open(Activity from, String text) {
		runUntil(() -> findText(from.getWindow().getDecorView(), text) != null, 5000);
		return tapItem(from, text) ? follow(from, 5000) : null;
	}

	/** The user leaves the child: it closes, the parent gets its result and comes back to the front. */
	public static void back(Activity parent, Activity child) {
		child.finish();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		controllers.get(parent).pause().resume();
	}

	/** The WebView engine's part, which Robolectric lacks: the page that was asked for starts and finishes loading. */
	public static void loadPage(WebView wv) {
		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onPageStarted(wv, shadowOf(wv).getLastLoadedUrl(), null);
		client.onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
	}
}
