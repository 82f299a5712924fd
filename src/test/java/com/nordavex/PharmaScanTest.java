/*
 * Opens the medicine search and checks that it fetches page after page until its list holds all
 * three matches, in server order.
 */
package com.nordavex;

import static org.junit.Assert.*;

import android.content.Intent;

import com.nordavex.data.Medicina;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PharmaScanTest extends AppTest {
	@Test
	public void searchPagesThroughTheResultsIntoTheList() {
		PharmaScanActivity scan = AppHost.launch(PharmaScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), PharmaScanActivity.class));
		// The server pages two items at a time, so three matches come in pages 1 and 2, and the
		// next line waits a second to show no page past 2 is requested.
		assertTrue(AppHost.runUntil(() -> scan.medicinas.size() == 3, 10000));
		assertFalse(AppHost.runUntil(() -> scan.pageResult > 2, 1000)); // the last page asks for no more
		StringBuilder names = new StringBuilder();
		for (Medicina m : scan.medicinas) names.append(m.getShortName()).append(';');
		assertEquals("Adalat Oros 30 mg;Adalat Oros 60 mg;Adalat 10 mg;", names.toString());
	}
}
