package com.nordavex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.carousel.CarouselItem;
import com.nordavex.data.LinkedinPost;
import com.nordavex.tablet.ComunidadTabletActivity;
import com.nordavex.tablet.WebViewerTabletActivity;
import com.nordavex.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** The community hub (tile "Comunidad") and its Twitter, LinkedIn and web channels. */
public class CommunityTest extends AppTest {
	static final String TWEET = "Abierta la inscripción al congreso 2027 de @socmedicanorte https://t.co/abc123";

	/** Taps the tile (further down the grid on a tablet) and opens the screen it starts. */
	static Activity tapCommunity(Activity home) {
		// "Agenda" is waited for only to find the grid. Selecting the grid's last item makes the
		// lower "Comunidad" tile get a view.
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Agenda") != null, 5000);
		View v = AppHost.findText(home.getWindow().getDecorView(), "Agenda");
		while (!(v instanceof AdapterView)) v = (View) v.getParent();
		((AdapterView<?>) v).setSelection(((AdapterView<?>) v).getCount() - 1);
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Comunidad") != null, 2000);
		assertTrue(AppHost.tapItem(home, "Comunidad"));
		return AppHost.follow(home, 5000);
	}

	/** A first tap brings a carousel item to the middle, a second one opens it. */
	static void openInCarousel(Activity comunidad, String name) {
		// At most two taps, stopping as soon as an activity has started. The first tap already
		// opens an item that is in the middle.
		for (int tap = 0; tap < 2 && shadowOf(comunidad).peekNextStartedActivity() == null; tap++) {
			View v = AppHost.findText(comunidad.getWindow().getDecorView(), name);
			while (!(v instanceof CarouselItem)) v = (View) v.getParent();
			// The click goes to the CarouselItem that holds the text, not to the text itself.
			v.performClick();
			// Runs the looper for 100 ms so the carousel can move before the next check.
			AppHost.runUntil(() -> false, 100);
		}
	}

	static boolean shows(Activity act, String text) {
		return AppHost.runUntil(() -> AppHost.findText(act.getWindow().getDecorView(), text) != null, 10000);
	}

	/** Does a WebView's part of LinkedIn's sign-in: loads the page, presses "Permitir" and follows the
	 *  redirects, offering each to the app's WebViewClient. */
	static void signIn(WebView webView) throws IOException {
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:8089/linkedin/uas/oauth2/authorization?"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A GET gives the consent page, which must offer "Permitir".
		assertTrue(new String(c.getInputStream().readAllBytes(), UTF_8).contains("Permitir"));
		c = (HttpURLConnection) new URL(url).openConnection();
		// An empty POST to the same URL stands in for pressing "Permitir". Redirects are off so
		// each Location can be offered to the app.
		c.setRequestMethod("POST");
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().close();
		// Each redirect goes to shouldOverrideUrlLoading, and the loop stops at the first one the
		// app's client takes. The update clause turns redirects off on each new connection before
		// getHeaderField connects it.
		for (String next; (next = c.getHeaderField("Location")) != null && !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next); c.setInstanceFollowRedirects(false))
			c = (HttpURLConnection) new URL(next).openConnection();
	}

	/** The list's posts (their titles) and comments (their texts), once downloaded. */
	static String posts(Activity act) {
		ListView list = (ListView) act.findViewById(R.id.linkedinList);
		// Waits up to 10 s for the download. Comments show their text and posts their title; for
		// example, "Allí estaremos." follows the post it comments on.
		AppHost.runUntil(() -> list.getAdapter().getCount() > 0, 10000);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			LinkedinPost p = (LinkedinPost) list.getAdapter().getItem(i);
			sb.append(i > 0 ? ", " : "").append(p.isComment() ? p.getSummary() : p.getTitle());
		}
		return sb.toString();
	}

	/** The groups shown under their header: "name: description", with "(sin logo)" where the placeholder shows. */
	static String groups(Activity act) {
		ListView list = (ListView) act.findViewById(R.id.linkedinGroupsList);
		// Waits until every group has a laid-out row, so the rows read below are all of the
		// groups.
		assertTrue(AppHost.runUntil(() -> list.isShown() && list.getChildCount() == list.getAdapter().getCount(), 10000));
		assertTrue(act.findViewById(R.id.linkedinHeader).isShown());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append(((TextView) row.findViewById(R.id.nombreLinkedinGroup)).getText()).append(": ").append(((TextView) row.findViewById(R.id.textoLinkedinGroup)).getText())
					.append(row.findViewById(R.id.imagenVaciaLinkedinGroup).isShown() ? " (sin logo)|" : "|");
		}
		return sb.toString();
	}

	/**
	 * The second group has no logo, so its placeholder shows.
	 */
	static final String GROUPS = "Socios de la Sociedad Médica del Norte: Grupo de los socios: avisos de la Sociedad, asambleas y becas.|"
			+ "Cardiología preventiva: Novedades y debate sobre la prevención cardiovascular. (sin logo)|";

	@Test
	public void phoneCarouselOpensTheWebViewerAndTheTweetsWhoseTapOffersTheirUrls() {
		Activity home = AppHost.startApp();
		// Recreating first checks that the carousel still works after a turn of the device.
		Activity comunidad = AppHost.recreate(tapCommunity(home));
		assertTrue(comunidad instanceof ComunidadActivity);
		openInCarousel(comunidad, "Web");
		Intent web = shadowOf(comunidad).getNextStartedActivity();
		assertEquals(WebViewerActivity.class.getName(), web.getComponent().getClassName());
		// Only the started intent is checked; the web viewer is not opened.
		assertEquals("foro-socios", web.getStringExtra("key"));

		openInCarousel(comunidad, "Twitter");
		Activity twitter = AppHost.follow(comunidad, 5000);
		assertTrue(twitter instanceof TwitterActivity);
		assertTrue(shows(twitter, TWEET));
		assertTrue(AppHost.tapItem(twitter, TWEET));
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Abrir en Twitter", menu.getAdapter().getItem(0).toString());
		// The tweet's menu offers the app link and the link in the tweet; item 1 starts
		// ACTION_VIEW on that link.
		assertEquals("Ir a: http://127.0.0.1:8089/files/html/home.html#congreso", menu.getAdapter().getItem(1).toString());
		menu.performItemClick(null, 1, 1);
		Intent link = shadowOf(twitter).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:8089/files/html/home.html#congreso", link.getDataString());
		// This back finishes the Twitter screen and resumes the hub without waiting.
		AppHost.back(comunidad, twitter);
		assertTrue(AppHost.back(comunidad, home, 5000));
	}

	@Test
	public void phoneLinkedInSignsInThenListsTheGroupsAndTheirPosts() throws Exception {
		Activity comunidad = tapCommunity(AppHost.startApp());
		openInCarousel(comunidad, "Linkedin");
		// Recreating before sign-in checks that the sign-in page still shows after a turn of the
		// device.
		Activity linkedin = AppHost.recreate(AppHost.follow(comunidad, 5000));
		assertTrue(linkedin instanceof LinkedInActivity);
		assertTrue(linkedin.findViewById(R.id.webView).isShown());
		// Leaves unsigned and opens LinkedIn again, so sign-in below starts from a fresh screen.
		assertTrue(AppHost.back(linkedin, comunidad, 5000));
		openInCarousel(comunidad, "Linkedin");
		linkedin = AppHost.follow(comunidad, 5000);
		signIn((WebView) linkedin.findViewById(R.id.webView));
		Activity list = AppHost.follow(linkedin, 5000);
		assertTrue(list instanceof LinkedInListActivity);
		assertEquals("Asamblea general de socios, Allí estaremos., Nuevas guías de prevención cardiovascular, Becas de formación 2027", posts(list));
		assertEquals(GROUPS, groups(list));
	}

	@Test
	public void phoneLinkedInRowsKeepTheirTimeAndSummaryAsTheListScrolls() throws Exception {
		String[] titles = {"Asamblea general de socios", "Jornada de atención primaria", "Premios de investigación", "Curso de ecografía", "Becas de formación 2027"};
		JSONArray values = new JSONArray();
		// Each post is 100000000 ms older than the one before. Only the first has an empty summary
		// and a comment.
		for (int i = 0; i < titles.length; i++) // the first post has no summary and one comment
			values.put(new JSONObject().put("title", titles[i]).put("summary", i == 0 ? "" : "Resumen: " + titles[i]).put("creationTimestamp", 1796804100000L - i * 100000000L)
					.put("creator", new JSONObject().put("firstName", "Ane").put("lastName", "Etxeberria").put("pictureUrl", ""))
					.put("comments", new JSONObject().put("values", new JSONArray(i > 0 ? "[]" : "[{\"text\": \"Allí estaremos.\", \"creator\": {\"firstName\": \"Jon\"}}]"))));
		// putIn replaces the linked "private" folder by a copy, so writing the file leaves
		// stubs/api/data untouched.
		AppHost.putIn(data, "private/linkedin/groups/123456/posts.json", new JSONObject().put("values", values).toString());
		Activity comunidad = tapCommunity(AppHost.startApp());
		openInCarousel(comunidad, "Linkedin");
		Activity linkedin = AppHost.follow(comunidad, 5000);
		signIn((WebView) linkedin.findViewById(R.id.webView));
		Activity list = AppHost.follow(linkedin, 5000);
		posts(list);
		ListView view = (ListView) list.findViewById(R.id.linkedinList);
		// Each selection scrolls the list, so a row that left the screen is reused for a post with
		// other fields. The asserts catch a row keeping the visibility of its previous post.
		for (int i = 0; i < view.getCount(); i++) { // rows scrolled off are reused for the posts that come into view
			view.setSelection(i);
			// The condition holds at once, so this idles the main looper a single time.
			AppHost.runUntil(() -> true, 0);
			for (int k = 0; k < view.getChildCount(); k++) {
				LinkedinPost p = (LinkedinPost) view.getItemAtPosition(view.getFirstVisiblePosition() + k);
				View row = view.getChildAt(k);
				// The time row shows for posts only; the text row shows only for a non-empty
				// summary.
				assertEquals(p.getSummary(), !p.isComment(), row.findViewById(R.id.tiempoLinkedin).isShown());
				assertEquals(p.getTitle(), !p.getSummary().isEmpty(), row.findViewById(R.id.textoLinkedin).isShown());
			}
		}
		// Proves the list did scroll, so rows were reused.
		assertTrue(view.getFirstVisiblePosition() > 0);
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletPagerShowsTheTweetsTheLinkedInGroupsAndPostsAndTheWebPage() throws Exception {
		Activity comunidad = tapCommunity(AppHost.startApp());
		assertTrue(comunidad instanceof ComunidadTabletActivity);
		assertTrue(shows(comunidad, TWEET));
		// On a tablet the sign-in WebView is part of the pager, and the posts and groups show on
		// the same screen.
		signIn((WebView) comunidad.findViewById(R.id.webView));
		assertTrue(shows(comunidad, "Asamblea general de socios"));
		assertEquals(GROUPS, groups(comunidad));

		((ViewPager) comunidad.findViewById(R.id.myviewpager)).setCurrentItem(2);
		// Waits for the third page to build the view with that id before clicking it.
		AppHost.runUntil(() -> comunidad.findViewById(R.id.comunidadImageNetwork + 512) != null, 2000);
		comunidad.findViewById(R.id.comunidadImageNetwork + 512).performClick();
		Intent web = shadowOf(comunidad).getNextStartedActivity();
		assertEquals(WebViewerTabletActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("foro-socios", web.getStringExtra("key"));
	}

	@Test
	public void twitterPullToRefreshFetchesAgainAndBackWorksOnARestoredScreen() throws Exception {
		Activity comunidad = tapCommunity(AppHost.startApp());
		openInCarousel(comunidad, "Twitter");
		// A controller of its own lets the test recreate this very screen below.
		ActivityController<TwitterActivity> twitter = Robolectric.buildActivity(TwitterActivity.class, shadowOf(comunidad).getNextStartedActivity()).setup();
		assertTrue(shows(twitter.get(), TWEET));

		String tweet = "{\"user\":{\"screen_name\":\"socmedicanorte\",\"name\":\"Sociedad Médica del Norte\",\"profile_image\":\"\"},\"created_at\":\"2026-12-16T10:00:00+0000\","
				+ "\"text\":\"Cerrada la inscripción\",\"url\":\"https://twitter.com/socmedicanorte/status/1003\",\"user_mentions\":[],\"uris\":[]}";
		// A single new tweet replaces the list. Its "json" field holds the tweet as a quoted JSON
		// string.
		AppHost.put(data, "tweets.json", "[{\"id\":3,\"tweetid\":1003,\"json\":" + JSONObject.quote(tweet) + ",\"tweeted_at\":\"2026-12-16T10:00:00+0000\"}]");
		// Tapping the pull-to-refresh hint starts a fetch.
		AppHost.findText(twitter.get().getWindow().getDecorView(), "Toca o desliza hacia abajo para actualizar").performClick();
		assertTrue(shows(twitter.get(), "Cerrada la inscripción"));
		// The old tweet has gone, so the refresh replaces the list and does not add to it.
		assertNull(AppHost.findText(twitter.get().getWindow().getDecorView(), TWEET));

		twitter.recreate();
		twitter.get().onBackPressed();
		// Back on the recreated screen must still finish it.
		assertTrue(AppHost.runUntil(() -> twitter.get().isFinishing(), 5000));
	}

	@Test
	public void twitterReplyWithAnEntryThatIsNoTweetLeavesTheStoreForTheNextReply() throws Exception {
		Activity comunidad = tapCommunity(AppHost.startApp());
		openInCarousel(comunidad, "Twitter");
		Activity twitter = AppHost.follow(comunidad, 5000);
		assertTrue(shows(twitter, TWEET));
		String tweet = "{\"id\":3,\"tweetid\":1003,\"json\":" + JSONObject.quote("{\"user\":{\"screen_name\":\"socmedicanorte\",\"name\":\"Sociedad Médica del Norte\",\"profile_image\":\"\"},"
				+ "\"created_at\":\"2026-12-16T10:00:00+0000\",\"text\":\"Cerrada la inscripción\",\"url\":\"\",\"user_mentions\":[],\"uris\":[]}") + ",\"tweeted_at\":\"2026-12-16T10:00:00+0000\"}";
		// The first reply holds an entry that is not a tweet, the second only the tweet. After
		// each refresh the hint shows again.
		for (String reply : new String[] {"[" + tweet + ",5]", "[" + tweet + "]"}) {
			AppHost.put(data, "tweets.json", reply);
			AppHost.findText(twitter.getWindow().getDecorView(), "Toca o desliza hacia abajo para actualizar").performClick();
			assertTrue(shows(twitter, "Toca o desliza hacia abajo para actualizar"));
		}
		// The valid second reply still shows its tweet after the reply with the bad entry.
		assertTrue(shows(twitter, "Cerrada la inscripción"));
	}

	/** The configuration with an empty "community" list. */
	@Implements(value = Utils.class, isInAndroidSdk = false)
	public static class NoCommunity {
		@Implementation
		protected static String loadJSONFromAsset(Context context, String fileName) throws Exception {
			// Reads the asset config and replaces its "community" list with an empty one.
			JSONObject config = new JSONObject(new String(context.getAssets().open(fileName).readAllBytes(), UTF_8));
			return config.put("community", new JSONArray()).toString();
		}
	}

	/**
	 * With no entries the community screen finishes at once. Its result, handed to home, makes
	 * home show "No hay comunidades."
	 */
	static void noEntriesGiveNoHayComunidades() {
		Activity home = AppHost.startApp();
		Activity comunidad = tapCommunity(home);
		AppHost.returnResult(comunidad, home);
		assertTrue(AppHost.screenText(home).contains("No hay comunidades."));
	}

	@Test
	@Config(shadows = NoCommunity.class, instrumentedPackages = "com.nordavex.utils")
	public void phoneWithoutCommunityEntriesSaysNoHayComunidades() {
		noEntriesGiveNoHayComunidades();
	}

	@Test
	@Config(shadows = NoCommunity.class, instrumentedPackages = "com.nordavex.utils", qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletWithoutCommunityEntriesSaysNoHayComunidades() {
		noEntriesGiveNoHayComunidades();
	}
}
