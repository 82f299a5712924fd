/*
 * Checks the events module by walking from home to a category's list and turning its adapter into
 * one pipe-joined string of month headers and event names. It also taps detail buttons to inspect
 * the intents they start. list() and rows() are the shared path: list opens screens by name,
 * follows the automatic jump when a grid holds a single category, and waits until rows exist.
 * search() drives the theme dialog and the Buscar button the way a user does, so the search panel
 * must already be visible. Phone tests expect separate activities, while tablet tests expect the
 * detail and the search bar inside one screen.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Event;
import com.nordavex.tablet.EventsTabletActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Events: the category grid from the home tile, the list by month (or by day), the search panel, the detail and its buttons. */
public class EventsTest extends AppTest {
	/**
	 * Qualifiers for a 1024x768 landscape screen with smallest width 600dp, which makes the app
	 * choose its tablet activities.
	 */
	static final String TABLET = "sw600dp-w1024dp-h768dp-land";

	/** Opens the screens named in turn from home (tile, category...); answers the list once it has rows. */
	static Activity list(String... path) {
		Activity screen = AppHost.startApp();
		for (String name : path) screen = AppHost.open(screen, name);
		// A grid of a single category opens that category's list by itself.
		Activity list = screen.findViewById(R.id.listaEventos) != null ? screen : AppHost.follow(screen, 5000);
		// Rows arrive after a background load; waiting up to 10 s for a non-empty string keeps
		// callers from reading an empty adapter.
		assertTrue(AppHost.runUntil(() -> rows(list).length() > 0, 10000));
		return list;
	}

	static final String PROGRAMME = "12 de mayo|Inauguración y conferencia plenaria|Mesa redonda: prevención cardiovascular|13 de mayo|Talleres prácticos de ecocardiografía|";

	/** The list's rows: section headers and event names. */
	static String rows(Activity a) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.listaEventos)).getAdapter();
		StringBuilder sb = new StringBuilder();
		// View type 1 is read as a month header, whose text comes from an inflated row; any other
		// type is cast to Event and its name used. Each entry ends with '|', giving for example
		// "Octubre 2026|Seminario de otoño|".
		for (int i = 0; i < adapter.getCount(); i++)
			sb.append(adapter.getItemViewType(i) == 1 ? ((TextView) adapter.getView(i, null, null).findViewById(R.id.textMonth)).getText()
					: ((Event) adapter.getItem(i)).getName()).append('|');
		return sb.toString();
	}

	static void touch(Activity a, int id) {
		// Only an ACTION_DOWN at (1,1) is sent; the fields are expected to react on touch-down,
		// since no ACTION_UP follows.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** Opens the theme picker from its field and picks the theme, as a user does; then taps Buscar. */
	static void search(Activity a, String theme) {
		touch(a, R.id.editTheme);
		// The picker is taken as the latest shown dialog, so the touch must have opened it. If no
		// item equals the theme, nothing is clicked and Buscar searches with the current theme.
		ListView themes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < themes.getCount(); i++)
			if (theme.equals(themes.getItemAtPosition(i))) themes.performItemClick(themes.getAdapter().getView(i, null, themes), i, i);
		a.findViewById(R.id.buttonSearch).performClick();
		// The condition never holds, so this just runs the loopers for 1.5 s to let the panel
		// finish moving before rows are read.
		AppHost.runUntil(() -> false, 1500); // the phone's panel slides away
		assertTrue(AppHost.runUntil(() -> rows(a).length() > 0, 10000));
	}

	@Test
	public void phoneCategoryListByMonthAndDetailWithItsButtons() {
		Activity list = list("Agenda", "Cursos y talleres");
		assertTrue(list instanceof ListEventsActivity);
		assertEquals("Octubre 2026|Seminario de otoño|Febrero 2027|Jornada de cardiología preventiva|Marzo 2027|Curso online de pediatría|"
				+ "Abril 2027|Simposio de pediatría hospitalaria|Mayo 2027|Congreso anual de la Sociedad 2027|Mayo 2028|Congreso anual de la Sociedad 2028|Fecha por confirmar|Taller de ecografía clínica|", rows(list));

		((ListView) list.findViewById(R.id.listaEventos)).setSelection(7); // scrolled to it, as a user does
		assertTrue(AppHost.showsText(list, "Congreso anual de la Sociedad 2027"));
		AppHost.tapItem(list, "Congreso anual de la Sociedad 2027");
		Activity detail = AppHost.follow(list, 5000);
		assertTrue(detail instanceof EventDetailActivity);
		assertTrue(AppHost.showsText(detail, "Del 12 hasta el 14 de mayo"));
		assertTrue(AppHost.screenText(detail).contains("Palacio de Congresos, Bilbao"));
		((View) AppHost.findText(detail.getWindow().getDecorView(), "Correo").getParent()).performClick();
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"congreso@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		((View) AppHost.findText(detail.getWindow().getDecorView(), "Web").getParent()).performClick();
		assertEquals("http://127.0.0.1:8089/files/html/home.html#congreso", shadowOf(detail).getNextStartedActivity().getDataString());
		((View) AppHost.findText(detail.getWindow().getDecorView(), "Programa").getParent()).performClick();
		assertEquals("http://127.0.0.1:8089/files/docs/documento.pdf?programa", shadowOf(detail).getNextStartedActivity().getDataString());

		// A second path, through the 2027 congress menu, opens its hourly programme, whose rows
		// are day headers and session names.
		assertEquals(PROGRAMME, rows(list("Congreso 2027", "Programa por horas")));
	}

	@Test
	public void phoneSearchWithoutResultKeepsTheListAndOneWithResultFiltersIt() {
		// Recreating stands in for a rotation; the rows are awaited again because the new instance
		// loads them anew.
		Activity list = AppHost.recreate(list("Agenda", "Congresos")); // turned: the search panel is there too
		AppHost.runUntil(() -> rows(list).length() > 0, 10000);
		String all = "Febrero 2027|Jornada de cardiología preventiva|Abril 2027|Simposio de pediatría hospitalaria|Mayo 2027|Congreso anual de la Sociedad 2027|"
				+ "Mayo 2028|Congreso anual de la Sociedad 2028|";
		assertEquals(all, rows(list));
		AppHost.findText(list.getWindow().getDecorView(), "Búsqueda avanzada").performClick();
		assertTrue(AppHost.showsText(list, "Buscar"));
		search(list, "Dermatología");
		// A search with no match shows this dialog and keeps the full list, so the same all string
		// is compared afterwards.
		assertTrue(AppHost.screenText(list).contains("[dialog] No hay eventos con esos criterios de búsqueda."));
		assertEquals(all, rows(list));

		AppHost.findText(list.getWindow().getDecorView(), "Búsqueda avanzada").performClick();
		assertTrue(AppHost.showsText(list, "Buscar"));
		search(list, "Pediatría");
		assertEquals("Abril 2027|Simposio de pediatría hospitalaria|", rows(list));
		list.onBackPressed(); // the search panel is closed by then: back leaves the list
		assertTrue(AppHost.runUntil(list::isFinishing, 5000));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletListWithTheDetailBesideAndTheSearchBar() {
		Activity list = list("Agenda", "Cursos y talleres");
		assertTrue(list instanceof EventsTabletActivity);
		assertTrue(rows(list).contains("|Mayo 2027|Congreso anual de la Sociedad 2027|Mayo 2028|Congreso anual de la Sociedad 2028|"));
		AppHost.tapItem(list, "Curso online de pediatría");
		assertTrue(AppHost.showsText(list, "Gratuito para socios"));
		assertTrue(AppHost.screenText(list).contains("Cuatro sesiones semanales en directo."));
		assertNull(shadowOf(list).getNextStartedActivity());
		AppHost.tapItem(list, "Taller de ecografía clínica"); // an event without dates hides their fields; the next one shows them again
		AppHost.tapItem(list, "Curso online de pediatría");
		assertTrue(AppHost.screenText(list).contains("Fecha de inicio"));

		search(list, "Pediatría");
		assertEquals("Marzo 2027|Curso online de pediatría|Abril 2027|Simposio de pediatría hospitalaria|", rows(list));
		touch(list, R.id.editBeginDay); // the calendar opens, and the bar shows the day it opens on
		// Only the dd-mm-yyyy pattern is checked, so the test does not depend on the day the
		// calendar opens on.
		assertTrue(AppHost.runUntil(() -> ((TextView) list.findViewById(R.id.editBeginDay)).getText().toString().matches("\\d\\d-\\d\\d-\\d{4}"), 5000));

		assertEquals(PROGRAMME, rows(list("Congreso 2027", "Programa por horas")));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletTileWithoutEventsGivesNoHayEventos() {
		Activity home = AppHost.startApp();
		assertTrue(AppHost.showsText(home, "Agenda"));
		// Deletes the section 1 categories straight from the local database, using the app's
		// database name and version, before the tile is tapped; try-with-resources closes the
		// helper.
		try (Database categories = new Database(home, "DBcategories", null, AppInfo.database_version)) {
			categories.getWritableDatabase().delete("categories", "section = ?", new String[] {"1"}); // a server with none there
		}
		AppHost.tapItem(home, "Agenda");
		Activity grid = AppHost.follow(home, 5000);
		// The grid's result is handed back to home, which must then show the no-events dialog
		// instead of opening a list.
		AppHost.returnResult(grid, home);
		assertTrue(AppHost.screenText(home).contains("[dialog] No hay eventos."));
	}
}
