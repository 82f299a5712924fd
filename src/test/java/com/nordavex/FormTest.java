/*
 * Opens the contact form from its home tile and fills its fields, found by tag. It then checks the
 * dialog message and what the local server stored under contact. The first test posts with a field
 * missing, expecting the required-fields message and an empty store, then completes the form and
 * expects the stored JSON in field order. NoteField replaces the config loader, so the second test
 * can add a field with no input and still post the three inputs.
 */
package com.nordavex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.nordavex.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The contact form: fields built from the config's contactform_1, checked, posted to its submit_url. */
public class FormTest extends AppTest {
	static Activity openForm() {
		Activity home = AppHost.startApp();
		// The tile exists only once the home grid is filled, so the test waits up to 5 s before
		// tapping it.
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Contacto") != null, 5000);
		assertTrue(AppHost.tapItem(home, "Contacto"));
		Activity form = AppHost.follow(home, 5000);
		assertTrue(form instanceof FormActivity);
		// The fields are built after the form opens; waiting for the Enviar label means the tagged
		// EditTexts exist when they are filled.
		AppHost.runUntil(() -> AppHost.findText(form.getWindow().getDecorView(), "Enviar") != null, 3000);
		return form;
	}

	@Test
	public void contactFormIsCheckedSentAndStored() throws Exception {
		Activity form = openForm();
		View decor = form.getWindow().getDecorView();
		((EditText) decor.findViewWithTag("name")).setText("Luis García");
		((EditText) decor.findViewWithTag("email")).setText("luis@example.org");
		AppHost.findText(decor, "Enviar").performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.dialogMessage().equals(form.getString(R.string.camposObligatorios)), 3000));
		// "[]" from the server shows the failed check posted nothing.
		assertEquals("[]", AppHost.serverGet("contact"));

		((EditText) decor.findViewWithTag("message")).setText("¿Cuándo abre la inscripción?");
		AppHost.findText(decor, "Enviar").performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.dialogMessage().equals(form.getString(R.string.formularioEnviado)), 10000));
		String stored = AppHost.serverGet("contact");
		// Name, email and message must be adjacent keys in this order in the stored JSON, with the
		// typed text unchanged.
		assertTrue(stored, stored.contains("\"name\":\"Luis García\",\"email\":\"luis@example.org\",\"message\":\"¿Cuándo abre la inscripción?\""));
	}

	/** The configuration's contact form with a last field of another type, which shows only its label. */
	@Implements(value = Utils.class, isInAndroidSdk = false)
	public static class NoteField {
		@Implementation
		protected static String loadJSONFromAsset(Context context, String fileName) throws Exception {
			// Reads the asset the app would read, appends a field of type note to contactform_1's
			// fields array, and returns the changed JSON text; every other key stays as in the
			// file.
			JSONObject config = new JSONObject(new String(context.getAssets().open(fileName).readAllBytes(), UTF_8));
			config.getJSONObject("contactform_1").getJSONArray("fields").put(new JSONObject().put("label", "Te responderemos por correo.").put("type", "note").put("name", "note"));
			return config.toString();
		}
	}

	@Test
	@Config(shadows = NoteField.class, instrumentedPackages = "com.nordavex.utils")
	public void aFieldWithoutAnInputIsShownAndTheInputsAreSent() throws Exception {
		Activity form = openForm();
		View decor = form.getWindow().getDecorView();
		assertNotNull(AppHost.findText(decor, "Te responderemos por correo."));
		((EditText) decor.findViewWithTag("name")).setText("Luis García");
		((EditText) decor.findViewWithTag("email")).setText("luis@example.org");
		((EditText) decor.findViewWithTag("message")).setText("¿Cuándo abre la inscripción?");
		AppHost.findText(decor, "Enviar").performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.dialogMessage().equals(form.getString(R.string.formularioEnviado)), 10000));
		assertTrue(AppHost.serverGet("contact").contains("\"message\":\"¿Cuándo abre la inscripción?\""));
	}
}
