/*
 * Exercises the user panel against the API server's user data. It covers a phone login that fills
 * the profile and registers for push notifications, and a logout that clears the stored e-mail. It
 * also covers a tablet login on the contact screen done with a real touch, and the dialogs for
 * empty or wrong credentials, for password resets with a bad and a good address, and for a sign-in
 * reply that is not JSON.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.nordavex.data.User;
import com.nordavex.tablet.FormTabletActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login, logout and password reset in the user panel (phone: the SlidingMenu of every screen; tablet: UserFragment). */
public class UserTest extends AppTest {
	/**
	 * Only fills the fields and clicks; the answer arrives later, so callers wait with loggedIn or
	 * dialogSays.
	 */
	static void login(Activity act, String email, String password) {
		((EditText) act.findViewById(R.id.loginCode)).setText(email);
		((EditText) act.findViewById(R.id.loginPassword)).setText(password);
		act.findViewById(R.id.loginButton).performClick();
	}

	static boolean loggedIn(Activity act) {
		// True once the logout form shows, which happens only after a successful sign-in; false
		// after ten seconds without it.
		return AppHost.runUntil(() -> act.findViewById(R.id.logoutForm).getVisibility() == View.VISIBLE, 10000);
	}

	@Test
	public void phoneLoginAndLogoutFromHomePanel() throws Exception {
		Activity home = AppHost.startApp();
		home.getWindow().findViewById(R.id.userButton).performClick();
		assertTrue(home.findViewById(R.id.loginButton).isShown());
		login(home, "socio@example.org", "secreto");
		assertTrue(loggedIn(home));
		assertEquals("Ana Pérez", ((android.widget.TextView) home.findViewById(R.id.nombrePerfil)).getText().toString());
		// Sign-in must be followed by a push registration for user 7. The server keeps each
		// registration and lists them on a GET of the same path.
		assertTrue(AppHost.serverGet("users/7/pushnotifications/android").contains("\"user_id\":\"7\""));
		home.findViewById(R.id.logoutButton).performClick();
		assertTrue(home.findViewById(R.id.loginForm).isShown());
		// Logout must clear the saved address, which User then reads back as null.
		assertNull(User.getEmail(home));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletLoginOnTheFormScreen() throws Exception {
		Activity home = AppHost.startApp();
		// The tablet home builds its tiles asynchronously, so the contact tile is awaited before
		// the tap.
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Contacto") != null, 5000);
		assertTrue(AppHost.tapItem(home, "Contacto"));
		Activity form = AppHost.follow(home, 5000);
		assertTrue(form instanceof FormTabletActivity);
		AppHost.runUntil(() -> form.findViewById(R.id.loginButton) != null, 3000);
		((EditText) form.findViewById(R.id.loginCode)).setText("socio@example.org");
		((EditText) form.findViewById(R.id.loginPassword)).setText("secreto");
		// A finger's tap at the button: down and up at its centre, dispatched to the window.
		View button = form.findViewById(R.id.loginButton);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// Centre of the button in window coordinates: at (100, 400) with size 200 by 60, it gives
		// (200, 430).
		float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point go through the view system's touch
		// dispatch, which turns them into a click. performClick would call the listener directly.
		form.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		form.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(loggedIn(form));
		assertEquals("Ana Pérez", ((android.widget.TextView) form.findViewById(R.id.nombrePerfil)).getText().toString());
	}

	static boolean dialogSays(Activity act, int message) {
		// Waits up to ten seconds for the latest dialog to show the text of the given string
		// resource.
		return AppHost.runUntil(() -> AppHost.dialogMessage().equals(act.getString(message)), 10000);
	}

	/** Taps "rememberPassword" in the error dialog, then resets with the e-mail in the dialog that opens. */
	static void resetWith(String email) {
		// The reset dialog appears a moment after the tap. Its custom view is the e-mail field
		// that is filled below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.runUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null, 3000);
		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reset).getView()).setText(email);
		reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void loginErrorsAndPasswordReset() throws Exception {
		Activity home = AppHost.startApp();
		home.getWindow().findViewById(R.id.userButton).performClick();
		// An empty password must give the empty-fields message.
		login(home, "socio@example.org", "");
		assertTrue(dialogSays(home, R.string.CamposVacios));
		login(home, "socio@example.org", "otra");
		assertTrue(dialogSays(home, R.string.CamposIncorrectos));
		assertNull(User.getEmail(home));
		// This address is not a user's, so the reset must end with the wrong-address message.
		resetWith("socio.example.org");
		assertTrue(dialogSays(home, R.string.WrongEmail));
		// The reset dialog opens only from the wrong-credentials dialog, so a failed login comes
		// first again.
		login(home, "socio@example.org", "otra");
		assertTrue(dialogSays(home, R.string.CamposIncorrectos));
		resetWith("socio@example.org");
		assertTrue(dialogSays(home, R.string.emailSent));
		// The server stores each accepted reminder and lists it on GET, which proves the request
		// arrived with this address.
		assertTrue(AppHost.serverGet("users/password").contains("socio@example.org"));

		// Sign-in now answers 200 with an HTML body. The app must show the generic error and must
		// not leave its progress dialog up.
		server.createContext("/api/v1/users/sign_in", ex -> { ex.sendResponseHeaders(200, 0); ex.getResponseBody().write("<html>Mantenimiento</html>".getBytes()); ex.close(); });
		login(home, "socio@example.org", "secreto");
		assertTrue(dialogSays(home, R.string.Error));
		assertFalse(GalleryTest.progressShowing());
	}
}
