/*
 * Checks the offices screen opened from the Sedes tile. Phone and tablet both list the offices in
 * order, and the tablet's background photo must change after ten seconds. When the served office
 * list is an empty array, the screen finishes and home shows a no-information message. locations
 * waits for the tile, opens the screen and then waits until it either shows the last office or is
 * finishing, so both outcomes can be checked.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nordavex.tablet.DatosSociedadTabletActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The organisation's offices (tile "Sedes"), from the mylocations that stubs/api serves. */
public class LocationsTest extends AppTest {
	/**
	 * The expected screen text for both offices, one line per item in display order: the name, the
	 * address lines and then the number lines.
	 */
	static final String OFFICES = "Sede central\nCalle Mayor 1, 2.º\n48001 Bilbao\n+34 944 000 000\n+34 944 000 009\n"
			+ "Delegación de Santander\nPaseo del Muelle 5\n39001 Santander\n+34 942 000 000";

	static Activity locations(Activity home) {
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Sedes") != null, 5000);
		assertTrue(AppHost.tapItem(home, "Sedes"));
		Activity sedes = AppHost.follow(home, 5000);
		AppHost.runUntil(() -> sedes.isFinishing() || AppHost.screenText(sedes).contains("Delegación de Santander"), 5000);
		return sedes;
	}

	@Test
	public void phoneListsTheOffices() {
		Activity sedes = locations(AppHost.startApp());
		assertTrue(sedes instanceof DatosSociedadActivity);
		assertTrue(AppHost.screenText(sedes).contains(OFFICES));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletListsTheOfficesOverAPhotoThatChangesEveryTenSeconds() {
		Activity sedes = locations(AppHost.startApp());
		assertTrue(sedes instanceof DatosSociedadTabletActivity);
		assertTrue(AppHost.screenText(sedes).contains(OFFICES));
		ImageView photo = (ImageView) sedes.findViewById(R.id.datosBackground);
		assertTrue(AppHost.runUntil(() -> photo(photo) != null, 5000));
		Bitmap first = photo(photo);
		// Advances the main looper by ten seconds so the photo timer fires; the new bitmap must be
		// a different object from the first one.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(AppHost.runUntil(() -> photo(photo) != null && photo(photo) != first, 5000));
	}

	/** The downloaded picture the view shows, null while it shows the stub. */
	static Bitmap photo(ImageView view) {
		// Robolectric records the resource a drawable was created from, so a drawable made from
		// R.drawable.stub yields null instead of a bitmap.
		return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.stub ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static void noOfficesGiveNoHayInfo(File data) throws IOException {
		// Written before startApp, so the app reads an empty office list when it starts.
		AppHost.put(data, "mylocations.json", "[]");
		Activity home = AppHost.startApp();
		Activity sedes = locations(home);
		assertTrue(sedes.isFinishing());
		// Delivers the finishing screen's result back to home, where the message must then appear.
		AppHost.returnResult(sedes, home);
		assertTrue(AppHost.screenText(home).contains("No hay información."));
	}

	@Test
	public void phoneWithoutOfficesSaysNoHayInfo() throws IOException {
		noOfficesGiveNoHayInfo(data);
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletWithoutOfficesSaysNoHayInfo() throws IOException {
		noOfficesGiveNoHayInfo(data);
	}
}
