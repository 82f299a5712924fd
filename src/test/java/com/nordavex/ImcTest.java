/*
 * Drives the BMI calculator screen reached from the home tile. Each test types a height in
 * centimetres and a weight in kilograms, taps the button, reads the result text and checks which
 * class row is coloured. Phone and tablet layouts are covered, as are empty or non-numeric input
 * and a locale that uses a comma as its decimal separator.
 */
package com.nordavex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import com.nordavex.data.AppInfo;
import com.nordavex.tablet.IMCTabletActivity;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ImcTest extends AppTest {
	private static Activity openImc() {
		Activity home = AppHost.startApp();
		// Keeps trying the tap until it returns true or 5000 ms pass, since the tile may not be on
		// screen yet; follow then returns the activity that home started.
		assertTrue(AppHost.runUntil(() -> AppHost.tapItem(home, "Calculadora IMC"), 5000));
		return AppHost.follow(home, 5000);
	}

	/** Types height (cm) and weight (kg), taps the button; answers the BMI shown. */
	private static String calculate(Activity imc, String cm, String kg) {
		((EditText) imc.findViewById(R.id.imc_altura_input)).setText(cm);
		((EditText) imc.findViewById(R.id.imc_peso_input)).setText(kg);
		assertTrue(imc.findViewById(R.id.imcButton).performClick());
		return ((TextView) imc.findViewById(R.id.imc_result_output)).getText().toString();
	}

	private static boolean highlighted(Activity imc, int row) {
		Drawable bg = imc.findViewById(row).getBackground();
		// A row counts as highlighted only when its background is a plain colour with non-zero
		// alpha (the top byte, got with >>> 24) whose RGB part matches the navbar colour's RGB,
		// alpha ignored; for example 0x80123456 matches a navbar colour of 0xFF123456.
		return bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() >>> 24 > 0 && (((ColorDrawable) bg).getColor() & 0xFFFFFF) == (AppInfo.navbar_bgcolor & 0xFFFFFF);
	}

	@Test
	public void bmiTileOpensTheCalculatorThatHighlightsTheClassRow() {
		Activity imc = openImc();
		assertTrue(imc instanceof IMCActivity);
		assertTrue(AppHost.screenText(imc).contains("Calculadora IMC"));
		// 170 cm and 65 kg give 65 / 1.7² = 65 / 2.89 ≈ 22.49, which must highlight row4.
		assertEquals("22.49", calculate(imc, "170", "65"));
		assertTrue(highlighted(imc, R.id.row4));
		// 79.92 / 1.6² = 79.92 / 2.56 ≈ 31.22; this second calculation on the same screen must
		// move the highlight to row6 and clear row4.
		assertEquals("31.22", calculate(imc, "160", "79.92"));
		assertTrue(highlighted(imc, R.id.row6));
		assertFalse(highlighted(imc, R.id.row4));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void bmiTileOnTabletOpensTheCalculatorBesideTheSideImage() {
		Activity imc = openImc();
		assertTrue(imc instanceof IMCTabletActivity);
		assertNotNull(imc.findViewById(R.id.lateralImage));
		assertEquals("15.62", calculate(imc, "160", "40"));
		assertTrue(highlighted(imc, R.id.row1));
	}

	@Test
	public void emptyOrNonNumericInputAsksAgainAndACommaDecimalLocaleStillComputes() {
		Activity imc = openImc();
		String asks = imc.getString(R.string.imcVacio);
		calculate(imc, "", "65");
		assertTrue(AppHost.screenText(imc).contains("[dialog] " + asks));
		// A weight that is not a number must clear the result and show the same prompt as an empty
		// field.
		assertEquals("", calculate(imc, "170", "abc"));
		assertTrue(AppHost.screenText(imc).contains("[dialog] " + asks));
		Locale before = Locale.getDefault();
		try {
			// es-ES formats decimals with a comma, yet the result must still read 22.49 with a
			// point and highlight the same row; the finally block restores the default locale so
			// later tests are unaffected.
			Locale.setDefault(new Locale("es", "ES"));
			assertEquals("22.49", calculate(imc, "170", "65"));
			assertTrue(highlighted(imc, R.id.row4));
		} finally {
			Locale.setDefault(before);
		}
	}
}
