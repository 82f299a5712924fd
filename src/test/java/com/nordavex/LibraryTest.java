/*
 * Walks the library from the home tile through category, sub-category, publication list and
 * detail, then checks the download of a publication's PDF on phone and tablet layouts. The shared
 * readAndView path asserts which activity class each step opens, the detail text, the view intent,
 * the saved file and the button's new label. Other tests cover a download that fails after the
 * server is stopped, the update time stored for a publication at start-up, an empty category's
 * dialog, a container publication that opens its children, and the login panel on the tablet
 * sub-category screen.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.tablet.BibliotecaGridTabletActivity;
import com.nordavex.tablet.PublicationDetailTabletActivity;
import com.nordavex.tablet.PublicationGridTabletActivity;
import com.nordavex.tablet.SecondLibraryTabletActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class LibraryTest extends AppTest {
	@Test
	public void aPublicationsPdfIsDownloadedAndHandedToAViewer() throws Exception {
		readAndView(BibliotecaGridActivity.class, SecondLibraryActivity.class, PublicationGridActivity.class, PublicationDetailActivity.class);
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void theTabletScreensDoTheSame() throws Exception {
		readAndView(BibliotecaGridTabletActivity.class, SecondLibraryTabletActivity.class, PublicationGridTabletActivity.class, PublicationDetailTabletActivity.class);
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void theTabletSubCategoryScreensPanelLogsIn() {
		Activity sub = AppHost.open(AppHost.open(AppHost.startApp(), "Biblioteca"), "Revistas");
		// The login button may appear only after the screen has opened, so the test waits up to
		// 3000 ms for it before logging in.
		AppHost.runUntil(() -> sub.findViewById(R.id.loginButton) != null, 3000);
		UserTest.login(sub, "socio@example.org", "secreto");
		assertTrue(UserTest.loggedIn(sub));
	}

	/** Category → sub-category (Revistas has id 2, whose old computed grid id fell on the user panel) → publications → detail → PDF. */
	void readAndView(Class<?>... screens) throws Exception {
		Activity grid = AppHost.open(AppHost.startApp(), "Biblioteca");
		Activity sub = AppHost.open(grid, "Revistas");
		assertTrue(AppHost.showsText(sub, "Números de 2025"));
		Activity publications = AppHost.open(sub, "Números de 2026");
		assertTrue(AppHost.showsText(publications, "Revista de la Sociedad 2/2026"));
		Activity detail = AppHost.open(publications, "Revista de la Sociedad 1/2026");
		// The caller's classes are compared in the order grid, sub-category, publications, detail,
		// so one walk can check either the phone or the tablet screens.
		assertArrayEquals(screens, new Class<?>[] {grid.getClass(), sub.getClass(), publications.getClass(), detail.getClass()});
		String text = AppHost.screenText(detail);
		assertTrue(text, text.contains("Número de primavera.") && text.contains("Comité editorial") && text.contains("48") && text.contains("Descargar"));

		detail.findViewById(R.id.descargar).performClick();
		// The download runs in the background, so the test polls for up to 10 s until an activity
		// start is queued and then takes that intent.
		AppHost.runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The PDF is expected under the app's external files dir, in imobile_pdf, with a leading
		// dot and publication id 1 in its name.
		File pdf = new File(detail.getExternalFilesDir(null), "imobile_pdf/.1_documento.pdf");
		assertEquals(pdf.getPath(), view.getData().getPath());
		// ISO-8859-1 maps each byte to exactly one char, so the file's first four bytes can be
		// compared with the PDF signature.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		assertEquals("Ver", ((Button) detail.findViewById(R.id.descargar)).getText().toString());
	}

	@Test
	public void aFailedDownloadKeepsNoFileAndSaysSo() throws Exception {
		Activity sub = AppHost.open(AppHost.open(AppHost.startApp(), "Biblioteca"), "Revistas");
		Activity detail = AppHost.open(AppHost.open(sub, "Números de 2026"), "Revista de la Sociedad 1/2026");
		// With the server down the download must fail, leaving an error dialog, no viewer started,
		// no partial file and a button that still offers Descargar.
		stopServer();
		detail.findViewById(R.id.descargar).performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.dialogMessage().equals("Error al descargar el contenido."), 10000));
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertFalse(new File(detail.getExternalFilesDir(null), "imobile_pdf/.1_documento.pdf").exists());
		assertEquals("Descargar", ((Button) detail.findViewById(R.id.descargar)).getText().toString());
	}

	@Test
	public void theStartUpKeepsEachPublicationsUpdateTime() {
		AppHost.startApp();
		// Opens the publications database directly, with the app's own schema version, to read the
		// row that start-up stored.
		SQLiteDatabase db = new Database(RuntimeEnvironment.getApplication(), "DBpublications", null, AppInfo.database_version).getReadableDatabase();
		try (Cursor c = db.rawQuery("SELECT updated_at FROM publications WHERE id = 1", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("2026-03-01T00:00:00+0000", c.getString(0));
		}
		db.close();
	}

	@Test
	public void anEmptyCategorySaysSoAndAContainerOpensItsChildren() {
		Activity grid = AppHost.open(AppHost.startApp(), "Biblioteca");
		Activity sub = AppHost.open(grid, "Revistas");
		Activity empty = AppHost.open(sub, "Números de 2025");
		// The empty sub-category reports itself in a dialog; confirming that dialog must finish
		// the screen before the test goes back to the category grid.
		AppHost.runUntil(() -> !AppHost.dialogMessage().isEmpty(), 5000);
		assertEquals("No hay publicaciones.", AppHost.dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.runUntil(empty::isFinishing, 2000));
		AppHost.back(grid, sub);

		Activity guides = AppHost.open(grid, "Guías clínicas");
		Activity container = AppHost.open(guides, "Actas del congreso 2026");
		Button button = container.findViewById(R.id.descargar);
		// A publication that contains others offers Ver contenido instead of a download, and the
		// grid it opens must list only its children, not the category's other guides.
		assertEquals("Ver contenido", button.getText().toString());
		button.performClick();
		Activity children = AppHost.follow(container, 5000);
		assertTrue(children instanceof PublicationGridActivity);
		AppHost.runUntil(() -> AppHost.findText(children.getWindow().getDecorView(), "Actas: ponencias de cardiología") != null, 5000);
		assertFalse(AppHost.screenText(children).contains("Guía de hipertensión arterial"));
	}
}
