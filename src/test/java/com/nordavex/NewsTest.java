/*
 * Checks the news section: the Noticias tile opens a channel grid, a channel opens its posts, and
 * a post opens its detail with a link to the original. channel starts the app, taps the tile and
 * then the named channel, and returns the grid, so each test follows the grid to the posts screen
 * itself. Phone and tablet posts screens are covered, plus a channel with no posts that reports
 * back to the grid.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nordavex.tablet.NewDetailTabletActivity;
import com.nordavex.tablet.NewsChannelTabletActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import se.emilsjolander.flipview.FlipView;

/** News: the channel grid from the home tile, a channel's posts, a post's detail with its original link. */
public class NewsTest extends AppTest {
	static final String FIRST = "Abierta la inscripción al congreso 2027";

	static Activity channel(String name) {
		Activity home = AppHost.startApp();
		assertTrue(AppHost.showsText(home, "Noticias"));
		AppHost.tapItem(home, "Noticias");
		Activity grid = AppHost.follow(home, 5000);
		assertTrue(AppHost.showsText(grid, name));
		AppHost.tapItem(grid, name);
		return grid;
	}

	@Test
	public void phoneChannelListsItsPostsAndTheDetailOpensTheOriginal() {
		Activity grid = channel("Actualidad");
		Activity news = AppHost.follow(grid, 5000);
		assertTrue(news instanceof NewsActivity);
		assertTrue(AppHost.showsText(news, FIRST));
		String text = AppHost.screenText(news);
		// Posts must appear in this order, and only the tapped channel's posts may appear.
		assertTrue(text.indexOf(FIRST) < text.indexOf("Convocadas las becas de investigación 2027"));
		assertTrue(text.contains("Resumen de la asamblea general"));
		assertFalse(text.contains("La Sociedad presenta su campaña de prevención")); // another channel's post

		((View) AppHost.findText(news.getWindow().getDecorView(), FIRST).getParent()).performClick();
		Activity detail = AppHost.follow(news, 5000);
		assertTrue(detail instanceof NewDetailActivity);
		assertTrue(AppHost.showsText(detail, "La inscripción al congreso anual está abierta hasta el 31 de marzo. Los socios tienen tarifa reducida."));
		AppHost.findText(detail.getWindow().getDecorView(), "Ver original").performClick();
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Ver original must start a view intent for the post's link, with its fragment included.
		assertEquals("http://127.0.0.1:8089/files/html/home.html#congreso", browser.getDataString());
	}

	@Test
	public void aChannelWithoutPostsGivesNoHayNoticias() {
		Activity grid = channel("Boletín interno");
		Activity news = AppHost.follow(grid, 5000);
		// The posts screen finishes with a result, and the grid must turn that result into a
		// dialog.
		AppHost.returnResult(news, grid);
		assertTrue(AppHost.screenText(grid).contains("[dialog] No hay noticias."));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletFlipViewShowsThreePostsAPage() {
		Activity grid = channel("Actualidad");
		Activity news = AppHost.follow(grid, 5000);
		assertTrue(news instanceof NewsChannelTabletActivity);
		assertTrue(AppHost.showsText(news, FIRST));
		String page = AppHost.screenText(news);
		assertTrue(page.contains("Convocadas las becas de investigación 2027"));
		assertTrue(page.contains("Nueva guía de hipertensión arterial"));
		// The first page holds three posts, so the fourth stays off screen; two pages means four
		// to six posts in all.
		assertFalse(page.contains("Resumen de la asamblea general"));
		assertEquals(2, ((FlipView) news.findViewById(R.id.flip_view)).getPageCount());

		((View) AppHost.findText(news.getWindow().getDecorView(), "Nueva guía de hipertensión arterial").getParent()).performClick();
		Activity detail = AppHost.follow(news, 5000);
		assertTrue(detail instanceof NewDetailTabletActivity);
		assertTrue(AppHost.showsText(detail, "Ver original"));
		// The detail must receive the tapped post's number and a limit of 3, matching the three
		// posts per page.
		assertEquals(2, detail.getIntent().getIntExtra("number", -1));
		assertEquals(3, detail.getIntent().getIntExtra("limit", -1));
	}
}
