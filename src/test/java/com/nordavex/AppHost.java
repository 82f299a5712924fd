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
import android.widget.AdapterView;
import android.widget.TextView;

import com.octo.android.robospice.UncachedSpiceService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The host's part, for the start command and the tests: binds RoboSpice's service, runs the main looper
 *  while the app's threads work, opens each activity the app starts, and reads what the screen shows. */
public final class AppHost {
	private AppHost() {}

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
		return Robolectric.buildActivity(type, i).setup().get();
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

	/** Waits until the activity shows the text, taps that item, and answers the screen the app opens then. */
	public static Activity open(Activity act, String text) {
		runUntil(() -> findText(act.getWindow().getDecorView(), text) != null, 10000);
		if (!tapItem(act, text)) throw new AssertionError("no item " + text + " in " + screenText(act));
		return follow(act, 10000);
	}

	public static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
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
}
