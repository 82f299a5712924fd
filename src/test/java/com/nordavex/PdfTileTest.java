/*
 * Checks the PDF tile on the home screen. The first tap must save the document under the app's
 * external files and start a view intent with the PDF type for that file. A later tap must reuse
 * the saved copy even with the server stopped, and must show a message when no activity can handle
 * the intent. A failed download must leave no file, on both the phone and the tablet layouts.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class PdfTileTest extends AppTest {
	@Test
	public void theTileDownloadsTheDocumentOnceAndHandsItToAViewerOrSaysNoneCan() throws Exception {
		Activity home = AppHost.startApp();
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Estatutos") != null, 5000);
		AppHost.tapItem(home, "Estatutos");
		AppHost.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
		Intent view = shadowOf(home).getNextStartedActivity();
		File pdf = new File(home.getExternalFilesDir(null), "imobile_data/.documento.pdf");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(pdf.getPath(), view.getData().getPath());
		// ISO-8859-1 maps each byte to one char, so the saved file's first four bytes can be
		// compared with the PDF header as text.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

		server.stop(0); // the kept copy needs no server
		// With checkActivities(true), Robolectric resolves each started intent against the
		// registered activities. With no PDF viewer registered, startActivity fails, and the tile
		// must answer with the dialog instead.
		shadowOf(home.getApplication()).checkActivities(true); // no app can view it
		AppHost.tapItem(home, "Estatutos");
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("No hay ninguna aplicación para abrir el PDF.", AppHost.dialogMessage());
	}

	@Test
	public void aFailedDownloadKeepsNoCopyAndSaysSo() throws Exception {
		failedDownload();
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void onTheTabletTooAFailedDownloadKeepsNoCopy() throws Exception {
		failedDownload();
	}

	void failedDownload() throws Exception {
		Activity home = AppHost.startApp();
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Estatutos") != null, 5000);
		// The server stops only after the tile is on screen, so the start-up data has loaded but
		// the document request fails.
		stopServer();
		AppHost.tapItem(home, "Estatutos");
		assertTrue(AppHost.runUntil(() -> AppHost.dialogMessage().equals("Error al descargar el contenido."), 10000));
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(new File(home.getExternalFilesDir(null), "imobile_data/.documento.pdf").exists());
	}
}
