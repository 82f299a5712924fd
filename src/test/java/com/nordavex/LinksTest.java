/*
 * Walks the links section from the home tile: the category grid, one category's links with
 * favicon, name and description, and then the in-app web viewer, on phone and tablet layouts.
 * browse asserts the activity class of each step in order, along with what the viewer was given
 * and what it loaded.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nordavex.tablet.LinksGridTabletActivity;
import com.nordavex.tablet.LinksTabletActivity;
import com.nordavex.tablet.WebViewerTabletActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class LinksTest extends AppTest {
	@Test
	public void aCategorysLinksShowFaviconNameAndDescriptionAndOpenInTheViewer() {
		browse(LinksGridActivity.class, LinksActivity.class, WebViewerActivity.class);
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void theTabletScreensDoTheSame() {
		browse(LinksGridTabletActivity.class, LinksTabletActivity.class, WebViewerTabletActivity.class);
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void onTabletTheLinksKeepTheViewersControlsWhenTheScreenTurns() {
		// Recreating the links screen simulates a screen turn; a link opened afterwards must still
		// ask the viewer to show its navigation controls.
		Activity links = AppHost.recreate(AppHost.open(AppHost.open(AppHost.startApp(), "Enlaces"), "Recursos de la Sociedad"));
		assertEquals("show", AppHost.open(links, "Web de la Sociedad").getIntent().getStringExtra("navcontrols"));
	}

	void browse(Class<?>... screens) {
		Activity categories = AppHost.open(AppHost.startApp(), "Enlaces");
		assertNotNull(AppHost.findText(categories.getWindow().getDecorView(), "Sociedades científicas"));
		Activity links = AppHost.open(categories, "Recursos de la Sociedad");
		// The name's TextView sits two levels below its list item, so the item is its grandparent,
		// where the favicon view is looked up.
		View item = (View) AppHost.findText(links.getWindow().getDecorView(), "Web de la Sociedad").getParent().getParent();
		ImageView favicon = item.findViewById(R.id.linkFaviconItem);
		assertTrue(AppHost.runUntil(() -> favicon.getDrawable() instanceof BitmapDrawable, 5000)); // the served image, not the stub
		String text = AppHost.screenText(links);
		// The category's own link descriptions must show, while a link that belongs to another
		// category must not.
		assertTrue(text, text.contains("Página principal") && text.contains("Estatutos vigentes (PDF)") && !text.contains("Guías y congresos europeos"));

		Activity viewer = AppHost.open(links, "Web de la Sociedad");
		assertArrayEquals(screens, new Class<?>[] {categories.getClass(), links.getClass(), viewer.getClass()});
		assertEquals("web-sociedad", viewer.getIntent().getStringExtra("key"));
		// The viewer must receive the link's key and load that link's page in its WebView.
		assertEquals("http://127.0.0.1:8089/files/html/home.html", shadowOf((WebView) viewer.findViewById(R.id.webViewer)).getLastLoadedUrl());
	}
}
