package com.nordavex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

/** The contact form: fields built from the config's contactform_1, checked, posted to its submit_url. */
public class FormTest extends AppTest {
	@Test
	public void contactFormIsCheckedSentAndStored() throws Exception {
		Activity home = AppHost.startApp();
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Contacto") != null, 5000);
		assertTrue(AppHost.tapItem(home, "Contacto"));
		Activity form = AppHost.follow(home, 5000);
		assertTrue(form instanceof FormActivity);
		View decor = form.getWindow().getDecorView();
		AppHost.runUntil(() -> AppHost.findText(decor, "Enviar") != null, 3000);
		((EditText) decor.findViewWithTag("name")).setText("Luis García");
		((EditText) decor.findViewWithTag("email")).setText("luis@example.org");
		AppHost.findText(decor, "Enviar").performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.dialogMessage().equals(form.getString(R.string.camposObligatorios)), 3000));
		assertEquals("[]", AppHost.serverGet("contact"));

		((EditText) decor.findViewWithTag("message")).setText("¿Cuándo abre la inscripción?");
		AppHost.findText(decor, "Enviar").performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.dialogMessage().equals(form.getString(R.string.formularioEnviado)), 10000));
		String stored = AppHost.serverGet("contact");
		assertTrue(stored, stored.contains("\"name\":\"Luis García\",\"email\":\"luis@example.org\",\"message\":\"¿Cuándo abre la inscripción?\""));
	}
}
