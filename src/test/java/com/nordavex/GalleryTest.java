/*
 * Walks Galería, a category and an album, and checks the photo slider, the download and share
 * intents, and the comment panel. Comments are loaded and posted against the local server.
 * openComments waits until the comment the server already holds is on screen. stored() fetches the
 * server's comment list, so tests can count what was really posted. Other tests rotate with
 * recreate, cut the network through the connectivity shadow, or replace server contexts to force
 * errors, then check that no progress dialog is left showing and no screen starts.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.nordavex.tablet.AlbumGridTabletActivity;
import com.nordavex.tablet.GalleryTabletActivity;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Gallery (tile Galería): categories → albums → photo slider with download and share, and the photo comments. */
public class GalleryTest extends AppTest {
	/**
	 * Text of the comment the server already holds; seeing it proves the comment list finished
	 * loading.
	 */
	static final String COMMENTED = "¡Qué buena foto de la inauguración!";

	static Activity openAlbum() {
		return AppHost.open(AppHost.open(AppHost.open(AppHost.startApp(), "Galería"), "Congreso 2026"), "Inauguración");
	}

	/** Opens the comments of the photo shown and waits for the stored one; answers the comment box. */
	static EditText openComments(Activity gallery) {
		gallery.findViewById(R.id.goComments).performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.screenText(gallery).contains(COMMENTED), 10000));
		// The comment box is looked up in the parent of the publish button, so the box next to
		// that button is the one returned.
		return (EditText) ((View) gallery.findViewById(R.id.publishComments).getParent()).findViewById(R.id.textComment);
	}

	static String stored() throws Exception {
		// Reads the comments straight from the server, so tests check what was stored rather than
		// what the list shows.
		return new String(new URL("http://127.0.0.1:8089/api/v1/photos/40/albums/400/4000/comments").openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void albumPhotosInTheSliderWithDownloadAndShare() {
		Activity albums = AppHost.open(AppHost.open(AppHost.startApp(), "Galería"), "Congreso 2026");
		assertTrue(albums instanceof AlbumGridActivity);
		assertNotNull(AppHost.findText(albums.getWindow().getDecorView(), "Talleres"));
		Activity gallery = AppHost.open(albums, "Inauguración");
		assertTrue(gallery instanceof GalleryActivity);
		SliderLayout slider = gallery.findViewById(R.id.slider);
		// The description of the current slide identifies the album's first photo.
		assertEquals("Mesa inaugural", slider.getCurrentSlider().getDescription());
		assertTrue(AppHost.screenText(gallery).contains("Auditorio lleno"));

		gallery.findViewById(R.id.goDownload).performClick();
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Download starts a view intent on the image URL; only the path at its end is checked.
		assertTrue(view.getDataString().endsWith("/files/img/azul.png"));

		gallery.findViewById(R.id.goShare).performClick();
		// Sharing first downloads the image in the background, so the test waits up to 10 s for
		// the started activity before taking it.
		assertTrue(AppHost.runUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null, 10000));
		Intent share = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		// Only the presence of the stream extra is checked, not the Uri it holds.
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletAlbumsSliderAndComments() {
		Activity albums = AppHost.open(AppHost.open(AppHost.startApp(), "Galería"), "Congreso 2026");
		assertTrue(albums instanceof AlbumGridTabletActivity);
		Activity gallery = AppHost.open(albums, "Inauguración");
		assertTrue(gallery instanceof GalleryTabletActivity);
		assertEquals("Mesa inaugural", ((SliderLayout) gallery.findViewById(R.id.slider)).getCurrentSlider().getDescription());
		openComments(gallery);
	}

	@Test
	public void postedCommentIsListedAndStored() throws Exception {
		Activity gallery = openAlbum();
		EditText box = openComments(gallery);
		ListView list = gallery.findViewById(R.id.listaComments);
		box.setText("Gran ambiente en la sala");
		gallery.findViewById(R.id.publishComments).performClick();
		// A count of 2 is the existing comment plus the new one, and the emptied box shows the
		// post finished in the app.
		assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 2 && box.getText().length() == 0, 10000));
		assertTrue(stored().contains("Gran ambiente en la sala"));
	}

	@Test
	public void turnedGalleryOpensTheCommentsOfItsPhoto() {
		openComments(AppHost.recreate(openAlbum()));
	}

	/** Turning with the comments open shows the gallery again, and Back leaves it. */
	static void turnWithTheCommentsOpen(Activity gallery) {
		openComments(gallery);
		Activity turned = AppHost.recreate(gallery);
		// After recreate the existing comment's text is absent, so the comment panel is not
		// restored on turning.
		assertFalse(AppHost.screenText(turned).contains(COMMENTED));
		turned.onBackPressed();
		assertTrue(AppHost.runUntil(turned::isFinishing, 5000));
	}

	@Test
	public void turningWithTheCommentsOpenShowsTheGalleryThatBackLeaves() {
		turnWithTheCommentsOpen(openAlbum());
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletTurnedGalleryShowsItselfThatBackLeavesAndOpensTheCommentsOfItsPhoto() {
		turnWithTheCommentsOpen(openAlbum());
		openComments(AppHost.recreate(openAlbum())); // the turned gallery opens the comments of its photo
	}

	@Test
	public void emptyCommentSendsNothing() throws Exception {
		Activity gallery = openAlbum();
		openComments(gallery);
		// Keeps the latest dialog from before the tap; if an empty comment started a post, a new
		// progress dialog would become the latest.
		Dialog before = ShadowDialog.getLatestDialog();
		gallery.findViewById(R.id.publishComments).performClick();
		// The condition never holds, so this lets 1 s of looper work pass in which any post would
		// have started.
		AppHost.runUntil(() -> false, 1000);
		assertSame("no post in progress", before, ShadowDialog.getLatestDialog());
		assertEquals(1, ((ListView) gallery.findViewById(R.id.listaComments)).getAdapter().getCount());
		// Splitting on the content key gives n+1 pieces for n comments, so 1 means the server
		// still holds only the first comment.
		assertEquals(1, stored().split("\"content\"").length - 1);
	}

	/** Tapping a category offline gives NoInternet; a failed download of its albums (the server answers 500) gives noHayFotos. Neither opens a screen. */
	@Test
	public void albumDownloadWithoutNetworkOrFailing() {
		Activity grid = AppHost.open(AppHost.startApp(), "Galería");
		ConnectivityManager cm = (ConnectivityManager) grid.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection; the earlier info is kept so it
		// can be restored below.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost.runUntil(() -> AppHost.findText(grid.getWindow().getDecorView(), "Congreso 2026") != null, 10000);
		assertTrue(AppHost.tapItem(grid, "Congreso 2026"));
		assertTrue(AppHost.screenText(grid).contains("[dialog] " + grid.getString(R.string.NoInternet)));
		assertFalse(progressShowing());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Replacing the root context makes requests answer 500 with no body, so the album download
		// fails while the network is back.
		server.removeContext("/");
		server.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
		assertTrue(AppHost.tapItem(grid, "Congreso 2026"));
		assertTrue(AppHost.runUntil(() -> AppHost.screenText(grid).contains("[dialog] " + grid.getString(R.string.noHayFotos)), 20000));
		assertFalse(progressShowing());
		assertNull(shadowOf(grid).getNextStartedActivity());
	}

	/** A category with a single album opens that album's photos straight away. */
	@Test
	public void aCategoryWithOneAlbumOpensItsPhotos() throws Exception {
		// photos is a symbolic link into the served data. It is replaced by a real directory that
		// links back only the 40 folder and holds a new 40.json listing one album.
		Path photos = data.toPath().resolve("photos"), served = Files.readSymbolicLink(photos);
		Files.delete(photos);
		Files.createDirectory(photos);
		Files.createSymbolicLink(photos.resolve("40"), served.resolve("40"));
		AppHost.put(photos.toFile(), "40.json", "[{\"id\": \"400\", \"title\": \"Inauguración\", \"cover_photo_url\": \"{BASE}/files/img/azul.png\", \"etag\": \"400-1\"}]");
		Activity albums = AppHost.open(AppHost.open(AppHost.startApp(), "Galería"), "Congreso 2026");
		assertTrue(albums instanceof AlbumGridActivity);
		// With a single album the grid is expected to start the gallery by itself, so the test
		// follows it instead of tapping.
		Activity gallery = AppHost.follow(albums, 10000);
		assertTrue(gallery instanceof GalleryActivity);
		assertEquals("Mesa inaugural", ((SliderLayout) gallery.findViewById(R.id.slider)).getCurrentSlider().getDescription());
	}

	/** Sharing a photo whose image does not download says so and shares nothing. */
	@Test
	public void sharingAPhotoThatDoesNotDownloadSaysSo() {
		// The image path answers 404 with no body before the album opens, so the share download
		// fails.
		server.createContext("/files/img/azul.png", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
		Activity gallery = openAlbum();
		gallery.findViewById(R.id.goShare).performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.dialogMessage().equals(gallery.getString(R.string.errorDescargandoEnlace)), 10000));
		assertFalse(progressShowing());
		assertNull(shadowOf(gallery).getNextStartedActivity());
	}

	static boolean progressShowing() {
		// True only while a ProgressDialog among the shown dialogs is still showing; one dismissed
		// after a failure does not count.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
		return false;
	}
}
