/*
 * Drives the directory screens from home down to one category through AppHost. It then checks
 * which activity is in front and what the screen text shows. openJunta is the shared entry path.
 * On a phone the detail is expected as its own activity. On a tablet the detail is expected to
 * change inside the same activity, and the search test reads the list's adapter straight after
 * each text change.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordavex.data.Entity;
import com.nordavex.tablet.DirectorioTabletActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Directory (tile Directorio): categories → a category's entities, with search → an entity's fields. */
public class DirectorioTest extends AppTest {
	/**
	 * Expected detail text for the second entity: name and position, then each field label
	 * followed by its value, all joined by newlines, with an empty line between the two fields.
	 */
	static final String LUIS = "Luis García\nSecretario\nCorreo electrónico\nsecretaria@example.org\n\nTeléfono\n+34 944 000 002";

	static Activity openJunta() {
		return AppHost.open(AppHost.open(AppHost.startApp(), "Directorio"), "Junta directiva");
	}

	@Test
	public void categoryEntitiesAndDetail() {
		Activity list = openJunta();
		assertTrue(list instanceof ListDirectorioActivity);
		// endsWith is used because the screen text holds more than the list rows; the two entries
		// must come last and in this order.
		assertTrue(AppHost.screenText(list).endsWith("Ana Pérez\nPresidenta\nLuis García\nSecretario"));
		Activity detail = AppHost.open(list, "Luis García");
		assertTrue(detail instanceof DirectorioDetailActivity);
		assertTrue(AppHost.screenText(detail), AppHost.screenText(detail).contains(LUIS));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletListBesideTheDetail() {
		Activity screen = openJunta();
		assertTrue(screen instanceof DirectorioTabletActivity);
		assertTrue(AppHost.screenText(screen).contains("Ana Pérez\nPresidenta\nCorreo electrónico\npresidencia@example.org"));
		assertTrue(AppHost.tapItem(screen, "Luis García"));
		assertTrue(AppHost.screenText(screen).contains(LUIS));
		// A null next started activity shows the tap updated the side panel instead of launching a
		// separate detail screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** The search keeps the entities whose name or position contains the text, case ignored. */
	@Test
	public void searchFiltersTheEntities() {
		Activity list = openJunta();
		EditText search = list.findViewById(R.id.buscadorDirectorio);
		ListAdapter shown = ((ListView) list.findViewById(R.id.listaDirectorio)).getAdapter();
		// The adapter is read right after setText with no wait, so filtering must apply at once;
		// "garcía" matches only a name, "PRESI" only a position despite its case, and the empty
		// text brings back both entries.
		search.setText("garcía");
		assertEquals(1, shown.getCount());
		assertEquals("Luis García", ((Entity) shown.getItem(0)).getJSON().optString("nombre"));
		search.setText("PRESI");
		assertEquals(1, shown.getCount());
		assertEquals("Ana Pérez", ((Entity) shown.getItem(0)).getJSON().optString("nombre"));
		search.setText("");
		assertEquals(2, shown.getCount());
	}
}
