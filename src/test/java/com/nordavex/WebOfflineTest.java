/*
 * Covers the offline guide tile. The app fetches the guide as a zip from the API server, unpacks
 * it under imobile_data/guia in its external files and loads index.html in a WebView. Each test
 * gets its own copy of the served data, so it can rewrite the guide's JSON entry (version and
 * path) or the zip between starts and taps. The tests check that only a higher version is fetched
 * again, that the saved copy opens offline, that a failed download is retried on the next start or
 * tap, and that an entry without a version gives a server error.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.nordavex.tablet.WebViewerTabletActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;

public class WebOfflineTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A copy of the served data, so that a test can publish another package. */
	@Override
	protected File dataDir() throws Exception {
		// Files.walk lists each directory before what it holds, and copying a directory makes an
		// empty one, so folders exist before their files are copied. The first path walked is the
		// root itself, which resolves to the already created target, hence REPLACE_EXISTING.
		Path from = new File("stubs/api/data").toPath(), to = folder.newFolder("data").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		return to.toFile();
	}

	@Test
	public void theTileOpensThePackagesIndexPage() throws Exception {
		open(WebViewerActivity.class);
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void theTabletTileDoesTheSame() throws Exception {
		open(WebViewerTabletActivity.class);
	}

	void open(Class<?> screen) throws Exception {
		Activity viewer = AppHost.open(AppHost.startApp(), "Guía del socio");
		assertEquals(screen, viewer.getClass());
		assertTrue(indexPage(viewer).contains("Esta guía se consulta sin conexión."));
		WebView wv = viewer.findViewById(R.id.webViewer);
		// Once the page has loaded, the WebView must show and the loading view must hide.
		AppHost.loadPage(wv);
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.webViewLoad).getVisibility());
	}

	/** The page the viewer loads, read from the files dir. */
	static String indexPage(Activity viewer) throws Exception {
		String url = shadowOf((WebView) viewer.findViewById(R.id.webViewer)).getLastLoadedUrl();
		File index = new File(viewer.getExternalFilesDir(null), "imobile_data/guia/index.html");
		assertEquals("file:///" + index.getPath(), url);
		return Files.readString(index.toPath());
	}

	@Test
	public void onlyAHigherVersionIsDownloadedAgainAndOfflineTheKeptCopyOpens() throws Exception {
		MenuActivity home = (MenuActivity) AppHost.startApp(); // the start-up fetched version 1
		// The zip now holds a version 2 page, but the entry still says version 1, so the next tap
		// must open the copy unpacked at start-up.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "files/weboffline/guia.zip")))) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write("<html><body>Versión 2</body></html>".getBytes(StandardCharsets.UTF_8));
		}
		Activity viewer = AppHost.open(home, "Guía del socio");
		assertTrue(indexPage(viewer).contains("Esta guía se consulta sin conexión."));
		AppHost.back(home, viewer);

		// Raising the version in the entry must make the next tap fetch and unpack the package
		// again.
		Files.writeString(new File(data, "weboffline/guia.json").toPath(), "{\"id\": 1, \"version\": 2, \"path\": \"/files/weboffline/guia.zip?v=2\"}");
		viewer = AppHost.open(home, "Guía del socio");
		assertTrue(indexPage(viewer).contains("Versión 2"));
		AppHost.back(home, viewer);

		// With the server stopped and the network reported down, the tap must still open the
		// version 2 copy already on disk.
		server.stop(0);
		NetworkInfo network = ((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		viewer = AppHost.open(home, "Guía del socio");
		assertTrue(indexPage(viewer).contains("Versión 2"));
	}

	@Test
	public void aPackagePathWithoutAQueryOpensToo() throws Exception {
		// The same version 1 package, addressed without a query string.
		Files.writeString(new File(data, "weboffline/guia.json").toPath(), "{\"id\": 1, \"version\": 1, \"path\": \"/files/weboffline/guia.zip\"}");
		open(WebViewerActivity.class);
	}

	@Test
	public void aStartWhoseDownloadFailedFetchesThePackageOnTheNextStart() throws Exception {
		Path zip = new File(data, "files/weboffline/guia.zip").toPath(), away = folder.getRoot().toPath().resolve("guia.zip");
		// With the zip moved away, the start-up download gets a 404. Putting it back lets the
		// first tap fetch it.
		Files.move(zip, away);
		AppHost.startApp(); // the package is not there: its download fails
		Files.move(away, zip);
		open(WebViewerActivity.class);
	}

	@Test
	public void aTapWhoseDownloadFailedFetchesThePackageOnTheNextTap() throws Exception {
		MenuActivity home = (MenuActivity) AppHost.startApp(); // version 1
		// guia2.zip does not exist yet, so the tap's download fails and no viewer opens.
		Files.writeString(new File(data, "weboffline/guia.json").toPath(), "{\"id\": 1, \"version\": 2, \"path\": \"/files/weboffline/guia2.zip?v=2\"}");
		assertNull(AppHost.open(home, "Guía del socio")); // version 2 is not there yet
		assertEquals(home.getString(R.string.errorDescargandoEnlace), AppHost.dialogMessage());
		// Publishing the file makes the very next tap fetch and open it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "files/weboffline/guia2.zip")))) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write("<html><body>Versión 2</body></html>".getBytes(StandardCharsets.UTF_8));
		}
		Activity viewer = AppHost.open(home, "Guía del socio");
		assertTrue(indexPage(viewer).contains("Versión 2"));
	}

	@Test
	public void anEntryWithoutItsVersionLetsTheAppStartAndItsTileSaysSo() throws Exception {
		// An entry without a version field: start-up must still reach home, and the tile must
		// answer with the server error.
		Files.writeString(new File(data, "weboffline/guia.json").toPath(), "{\"id\": 1, \"path\": \"/files/weboffline/guia.zip?v=1\"}");
		Activity home = AppHost.startApp();
		assertNotNull(home);
		assertNull(AppHost.open(home, "Guía del socio"));
		assertEquals(home.getString(R.string.serverError), AppHost.dialogMessage());
	}
}
