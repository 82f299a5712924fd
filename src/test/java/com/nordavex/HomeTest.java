/*
 * Runs the app from its start screen against the test API and checks start-up sync, the home and
 * secondary menu tiles, private tiles, and the ads on phone and tablet. The test WebViews do not
 * load pages, so ads are driven by hand. loadPage fetches the page a view was told to load and
 * feeds its lg.php beacon to the view's client. noBanner feeds a beacon without a bannerid, and
 * opensOutside asks the client to handle an https link. Some tests flip fullAd and call closeAd
 * and SetupAds to get the interstitial after the banner. PhoneBanner swaps the config loader,
 * while openMenuHeld and runHeld hold the menu's AsyncTask work and run it on another thread.
 */
package com.nordavex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.tablet.HomeGridTabletActivity;
import com.nordavex.tablet.NewsChannelTabletActivity;
import com.nordavex.tablet.SecondaryMenuTabletActivity;
import com.nordavex.utils.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Start-up, home grid, secondary menu and ads, as a user runs them from the launcher against stubs/api. */
public class HomeTest extends AppTest {
	/**
	 * Pairs of database name then table name; the start-up test steps by two and expects rows in
	 * each table.
	 */
	static final String[] TABLES = {"DBthemes", "themes", "DBcategories", "categories", "DBevents", "events", "DBchannels", "channels",
			"DBposts", "posts", "DBlinkedin_groups", "linkedin_groups", "DBpublications", "publications", "DBlocalizations", "localizations",
			"DBlinks", "links", "DBoffline", "offline"};

	@Test
	public void startUpSyncsTheListsRegistersForPushAndOpensHome() throws Exception {
		Activity home = AppHost.startApp();
		assertTrue(home instanceof HomeGridActivity);
		// rows opens each database through the app's helper and version, so the check sees the
		// files the app wrote during start-up.
		for (int i = 0; i < TABLES.length; i += 2) assertTrue(TABLES[i + 1], rows(home, TABLES[i], "SELECT * FROM " + TABLES[i + 1]) > 0);
		assertTrue(new File(home.getExternalFilesDir(null), "imobile_data/guia.zip").length() > 0);
		// Push registration finishes asynchronously. The test waits until SplashActivity's
		// preferences hold a non-empty registration_id, then checks that the server's registration
		// list contains that same id.
		assertTrue(AppHost.runUntil(() -> !home.getSharedPreferences("SplashActivity", 0).getString("registration_id", "").isEmpty(), 10000));
		String registered = new String(new URL(AppInfo.apiendpoint + "users/0/pushnotifications/android").openStream().readAllBytes());
		assertTrue(registered.contains(home.getSharedPreferences("SplashActivity", 0).getString("registration_id", "")));

		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Noticias") != null, 5000);
		assertEquals("Taldeno", ((TextView) home.getWindow().findViewById(R.id.title_topbar)).getText().toString());
		// The expected tile titles come from the configuration asset the app reads, so each
		// configured tile must appear on home.
		JSONArray tiles = new JSONObject(Utils.loadJSONFromAsset(home, AppInfo.configuration)).getJSONObject("mainmenu").getJSONArray("tiles");
		for (int i = 0; i < tiles.length(); i++) assertNotNull(AppHost.findText(home.getWindow().getDecorView(), tiles.getJSONObject(i).getString("title")));
		View tile = (View) AppHost.findText(home.getWindow().getDecorView(), "Noticias").getParent();
		// The cast requires the tile background to be a plain ColorDrawable with exactly this
		// opaque ARGB colour.
		assertEquals(0xFFC00000, ((ColorDrawable) tile.getBackground()).getColor());
		assertNotNull(((ImageView) tile.findViewById(R.id.image_grid_item)).getDrawable());
		assertEquals(View.VISIBLE, home.findViewById(R.id.menu_banner).getVisibility());
	}

	@Test
	public void homeTileOpensItsModuleAndAPrivateTileAsksForLogin() {
		Activity home = AppHost.startApp();
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Chat de socios") != null, 5000);
		assertTrue(AppHost.tapItem(home, "Chat de socios"));
		// A private tile must show the login-required alert and start no activity; the dialog is
		// dismissed before the next tap.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(home.getString(R.string.loginObligatorio), shadowOf((AlertDialog) dialog).getMessage());
		assertNull(shadowOf(home).getNextStartedActivity());
		dialog.dismiss();
		assertTrue(AppHost.tapItem(home, "Noticias"));
		assertTrue(AppHost.follow(home, 5000) instanceof NoticiasGridActivity);
	}

	@Test
	public void secondaryMenuShowsItsTilesAndOpensTheirModules() {
		Activity home = AppHost.startApp();
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Congreso 2027") != null, 5000);
		assertTrue(AppHost.tapItem(home, "Congreso 2027"));
		Activity menu = AppHost.follow(home, 5000);
		assertTrue(menu instanceof SecondaryMenuActivity);
		// Exact text: the menu title, then its three tiles in this order and nothing else.
		assertTrue(AppHost.runUntil(() -> AppHost.screenText(menu).equals("Congreso 2027\nPrograma por horas\nActualidad\nPrograma sin conexión"), 5000));
		assertTrue(AppHost.tapItem(menu, "Actualidad"));
		assertTrue(AppHost.follow(menu, 5000) instanceof NewsActivity);
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletHomeWithUserPanelOpensTheSecondaryMenuAndItsModule() throws Exception {
		Activity home = AppHost.startApp();
		assertTrue(home instanceof HomeGridTabletActivity);
		assertTrue(AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Agenda") != null, 5000));
		assertNotNull(AppHost.findText(home.getWindow().getDecorView(), home.getString(R.string.entrar)));
		WebView sponsor = home.findViewById(R.id.publicidadViewer);
		assertEquals(AppInfo.apiendpoint + "ads/sponsor/tablet", shadowOf(sponsor).getLastLoadedUrl());
		// Each tablet ad view must hide on a beacon without a bannerid and hand https links to the
		// browser.
		noBanner(sponsor, sponsor);
		noBanner(home.findViewById(R.id.publicidadViewer2), home.findViewById(R.id.publicidadViewer2));
		opensOutside(sponsor);
		opensOutside(home.findViewById(R.id.publicidadViewer2));
		assertTrue(AppHost.tapItem(home, "Congreso 2027"));
		Activity menu = AppHost.follow(home, 5000);
		assertTrue(menu instanceof SecondaryMenuTabletActivity);
		assertEquals("Congreso 2027", ((TextView) menu.getWindow().findViewById(R.id.title_topbar)).getText().toString());
		assertTrue(AppHost.runUntil(() -> AppHost.findText(menu.getWindow().getDecorView(), "Programa sin conexión") != null, 5000));
		assertTrue(AppHost.tapItem(menu, "Actualidad"));
		assertTrue(AppHost.follow(menu, 5000) instanceof NewsChannelTabletActivity);
	}

	@Test
	public void homeAdShowsAfterOneSecondAndClosesAfterItsTime() throws Exception {
		FragmentActivity home = (FragmentActivity) AppHost.startApp();
		WebView sponsor = home.findViewById(R.id.publicidadViewerMobile);
		assertEquals(AppInfo.apiendpoint + "ads/sponsor/smartphone", shadowOf(sponsor).getLastLoadedUrl());
		// The sponsor is expected visible after its page's beacon, which carries a banner id,
		// passes through its client.
		loadPage(sponsor);
		assertEquals(View.VISIBLE, sponsor.getVisibility());

		// Before the first second passes only one fragment exists; idling the main looper for 1000
		// ms lets the delayed ad fragment be added.
		assertEquals(1, home.getSupportFragmentManager().getFragments().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Fragment banner = home.getSupportFragmentManager().findFragmentByTag("HBANNERHOME");
		// Either ad is accepted. The web view id and the expected URL are chosen from whichever
		// tag was found.
		Fragment ad = banner != null ? banner : home.getSupportFragmentManager().findFragmentByTag("INTERSTITIALHOME");
		WebView page = ad.getView().findViewById(banner != null ? R.id.hbannerWV : R.id.interstitialWV);
		assertEquals(AppInfo.apiendpoint + (banner != null ? "ads/hbanner/1" : "ads/interstitial/2"), shadowOf(page).getLastLoadedUrl());
		// The ad's root stays GONE until its page's beacon is fed, and must then be VISIBLE.
		assertEquals(View.GONE, ad.getView().getVisibility());
		loadPage(page);
		assertEquals(View.VISIBLE, ad.getView().getVisibility());
		// Idling for msHBanner lets the ad's timer run, after which the fragment must be detached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppInfo.msHBanner));
		assertTrue(ad.isDetached());
	}

	/** The ad server's beacon without a bannerid (lg.php?zoneid=1) shows no banner, interstitial or sponsor. */
	@Test
	public void beaconWithoutABanneridShowsNoAd() throws Exception {
		GlobalActivity home = (GlobalActivity) AppHost.startApp();
		WebView sponsor = home.findViewById(R.id.publicidadViewerMobile);
		noBanner(sponsor, sponsor);
		// With fullAd false before the 1 s delay, the banner fragment is expected. Afterwards
		// closeAd, fullAd true and SetupAds bring the interstitial, so both fragments are checked
		// on one activity.
		home.fullAd = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Fragment banner = home.getSupportFragmentManager().findFragmentByTag("HBANNERHOME");
		noBanner(banner.getView().findViewById(R.id.hbannerWV), banner.getView());
		home.closeAd();
		home.fullAd = true;
		home.SetupAds();
		// idle runs the posted work without moving the clock, so the interstitial must be added at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment interstitial = home.getSupportFragmentManager().findFragmentByTag("INTERSTITIALHOME");
		noBanner(interstitial.getView().findViewById(R.id.interstitialWV), interstitial.getView());
		Activity grid = AppHost.open(home, "Galería");
		WebView gridSponsor = grid.findViewById(R.id.publicidadViewerMobileSecondary);
		noBanner(gridSponsor, gridSponsor);
	}

	static void noBanner(WebView view, View ad) {
		// The return value is ignored; only the client's reaction to a beacon without a bannerid
		// matters. Pending main-looper work then runs, and ad, the web view itself or a fragment
		// root, must be GONE.
		shadowOf(view).getWebViewClient().shouldInterceptRequest(view, AppInfo.apiendpoint + "ads/lg.php?zoneid=1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, ad.getVisibility());
	}

	/** A tap on an https link of an ad or a sponsor opens it in the browser, as an http one does. */
	@Test
	public void httpsAdLinksOpenInTheBrowser() {
		GlobalActivity home = (GlobalActivity) AppHost.startApp();
		opensOutside(home.findViewById(R.id.publicidadViewerMobile));
		home.fullAd = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		opensOutside(home.getSupportFragmentManager().findFragmentByTag("HBANNERHOME").getView().findViewById(R.id.hbannerWV));
		home.closeAd();
		home.fullAd = true;
		home.SetupAds();
		shadowOf(Looper.getMainLooper()).idle();
		opensOutside(home.getSupportFragmentManager().findFragmentByTag("INTERSTITIALHOME").getView().findViewById(R.id.interstitialWV));
		Activity grid = AppHost.open(home, "Galería");
		opensOutside(grid.findViewById(R.id.publicidadViewerMobileSecondary));
	}

	static void opensOutside(WebView view) {
		String link = "https://www.example.org/congreso";
		// The client must report the link as handled. The intent is taken from the activity behind
		// the web view's context and must be ACTION_VIEW for that exact URL.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
		Intent opened = shadowOf((Activity) view.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(link, opened.getDataString());
	}

	/** The configuration with a phone banner over the secondary menu's tiles. */
	@Implements(value = Utils.class, isInAndroidSdk = false)
	public static class PhoneBanner {
		@Implementation
		protected static String loadJSONFromAsset(Context context, String fileName) throws Exception {
			JSONObject config = new JSONObject(new String(context.getAssets().open(fileName).readAllBytes(), UTF_8));
			// Adds banner_smartphone to secondarymenu_1 and leaves the rest of the asset as read.
			config.getJSONObject("secondarymenu_1").put("banner_smartphone", "banner_home");
			return config.toString();
		}
	}

	/** Taps the secondary menu's tile and opens its screen, whose tasks' background work waits in held. */
	static ActivityController<SecondaryMenuActivity> openMenuHeld(Activity home, List<Runnable> held) {
		assertTrue(AppHost.tapItem(home, "Congreso 2027"));
		// Waits for home to start the menu intent, then builds the menu from that intent here
		// instead of following it.
		AppHost.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
		// From here every AsyncTask is queued into held instead of run. It is set before setup, so
		// tasks the menu starts while being created are caught too.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// setup drives the activity through create, start and resume; the caller gets the activity
		// with get().
		return Robolectric.buildActivity(SecondaryMenuActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/** The held background work runs, as on a device, on a thread of its own. */
	static void runHeld(List<Runnable> held) throws InterruptedException {
		// Runs the held runnables in order on one new thread and joins it, so their background
		// parts finish before the test waits for the tiles.
		Thread worker = new Thread(() -> held.forEach(Runnable::run));
		worker.start();
		worker.join();
	}

	@Test
	@Config(shadows = PhoneBanner.class, instrumentedPackages = "com.nordavex.utils")
	public void phoneMenuShowsItsBannerOverTheTiles() throws Exception {
		Activity home = AppHost.startApp();
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Congreso 2027") != null, 5000);
		List<Runnable> held = new ArrayList<>();
		Activity menu = openMenuHeld(home, held).get();
		runHeld(held);
		// Once the held work has run, the tiles and the banner are awaited as their results reach
		// the main thread.
		assertTrue(AppHost.runUntil(() -> AppHost.findText(menu.getWindow().getDecorView(), "Actualidad") != null, 5000));
		ImageView banner = menu.findViewById(R.id.dynamicBanner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNotNull(banner.getDrawable());
	}

	/** Does the WebView's part: fetches the page it was told to load and requests the page's lg.php beacon through its client. */
	static void loadPage(WebView view) throws Exception {
		String page = new String(new URL(shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes());
		// The beacon must carry a bannerid starting with a digit from 1 to 9, for example
		// lg.php?bannerid=3&zoneid=1; bannerid=0 does not match.
		Matcher beacon = Pattern.compile("src=\"([^\"]*/lg\\.php\\?bannerid=[1-9][^\"]*)\"").matcher(page);
		assertTrue(beacon.find());
		// The beacon must answer 200 from the server before it is handed to the client.
		assertEquals(200, ((HttpURLConnection) new URL(beacon.group(1)).openConnection()).getResponseCode());
		shadowOf(view).getWebViewClient().shouldInterceptRequest(view, beacon.group(1));
	}

	static int rows(Context context, String database, String query, Object... args) {
		SQLiteDatabase db = new Database(context, database, null, AppInfo.database_version).getReadableDatabase();
		// Arguments are turned into strings with String.valueOf to bind the query's placeholders.
		// The cursor closes with the try and the database in finally, even if the query throws.
		try (Cursor c = db.rawQuery(query, java.util.Arrays.stream(args).map(String::valueOf).toArray(String[]::new))) {
			return c.getCount();
		} finally {
			db.close();
		}
	}
}
