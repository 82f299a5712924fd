/*
 * Checks the web link tile on phone and tablet. The viewer loads the served link with its title,
 * shows its navigation controls only after the page loads, and reloads through JavaScript. When
 * the page asks for a login, cancelling the dialog cancels the request. Without network the tile
 * opens nothing, and a key with no served link finishes the viewer with a message.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.nordavex.tablet.WebViewerTabletActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class WebViewerTest extends AppTest {
	@Test
	public void theTileLoadsTheLinksPageWithItsNavControls() {
		view(WebViewerActivity.class);
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void theTabletViewerDoesTheSame() {
		view(WebViewerTabletActivity.class);
	}

	void view(Class<?> screen) {
		Activity viewer = AppHost.open(AppHost.startApp(), "Web de la Sociedad");
		assertEquals(screen, viewer.getClass());
		WebView wv = viewer.findViewById(R.id.webViewer);
		assertEquals("http://127.0.0.1:8089/files/html/home.html", shadowOf(wv).getLastLoadedUrl());
		assertEquals("Web de la Sociedad", ((TextView) viewer.findViewById(R.id.title_topbar)).getText().toString());
		// The navigation controls stay hidden until the page has finished loading.
		assertEquals(View.GONE, viewer.findViewById(R.id.navcontrols).getVisibility());
		AppHost.loadPage(wv);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.navcontrols).getVisibility());
		viewer.findViewById(R.id.WebRefreshButton).performClick();
		// Refresh reloads from inside the page through a javascript: URL, which the shadow records
		// as the last loaded URL.
		assertEquals("javascript:window.location.reload( true )", shadowOf(wv).getLastLoadedUrl());
	}

	/** A page that asks for a login whose dialog the user cancels goes on without credentials. */
	@Test
	public void cancellingThePagesLoginCancelsItsRequest() {
		Activity viewer = AppHost.open(AppHost.startApp(), "Web de la Sociedad");
		WebView wv = viewer.findViewById(R.id.webViewer);
		boolean[] cancelled = {false};
		// Only cancel is overridden. The flag shows that the dialog's cancel button reached the
		// handler.
		HttpAuthHandler handler = new HttpAuthHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		};
		shadowOf(wv).getWebViewClient().onReceivedHttpAuthRequest(wv, handler, "127.0.0.1", "Socios");
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.buttonCancelAuth).performClick();
		assertFalse(login.isShowing());
		assertTrue(cancelled[0]);
	}

	@Test
	public void withoutNetworkTheTileSaysSoAndAnUnknownKeyHasNoLink() {
		MenuActivity home = (MenuActivity) AppHost.startApp();
		NetworkInfo network = ((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// The shadowed network reports disconnected, so the tile must refuse before starting any
		// screen.
		shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Web de la Sociedad") != null, 5000);
		AppHost.tapItem(home, "Web de la Sociedad");
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("No hay conexión de red.", AppHost.dialogMessage());

		shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
		// A key with no served link: the viewer must finish itself at once, and the message must
		// show once home is back in front.
		home.goModule("webviewer", 0, "sin-enlace", "Web", "public", "show", "");
		Activity viewer = AppHost.follow(home, 5000);
		assertTrue(viewer.isFinishing());
		AppHost.back(home, viewer);
		assertEquals("El enlace no está disponible.", AppHost.dialogMessage());
	}
}
