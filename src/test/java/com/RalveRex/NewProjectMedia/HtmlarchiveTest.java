/*
 * Opens the archive screen with Robolectric, takes its WebView and WebViewClient, and calls the
 * client's callbacks by hand, since the shadow WebView loads nothing itself. Links are read from
 * the bundled asset pages and fed to shouldOverrideUrlLoading. Whether the client takes a link,
 * and which intent it starts if any, shows where the link went. Each test calls open first, and
 * that sets the screen, webView and client fields the helpers rely on.
 */
package com.RalveRex.NewProjectMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The HTML archive: opened from its tile it shows the bundled start page, routes the links its pages hold, refreshes and walks back. */
@RunWith(RobolectricTestRunner.class)
public class HtmlarchiveTest {
	/**
	 * Pages of the archive resolve to this base plus their name; for example, "page2.html" gives
	 * ARCHIVE + "page2.html".
	 */
	private static final String ARCHIVE = "file:///android_asset/Htmlarchive_1598929823_6c39d7b34a/";
	/**
	 * The extra that names the page to open instead of index.html.
	 */
	private static final String NAVIGATION_PAGE = "com.RalveRex.NewProjectMedia.NAVIGATION_PAGE";
	private Htmlarchive_1598929823_6c39d7b34a screen;
	private WebView webView;
	private WebViewClient client;

	/**
	 * setup takes the activity through resume, so the start page has already been loaded when the
	 * fields are read.
	 */
	private void open(Intent intent) {
		screen = Robolectric.buildActivity(Htmlarchive_1598929823_6c39d7b34a.class, intent).setup().get();
		webView = screen.findViewById(R.id.webView1);
		client = shadowOf(webView).getWebViewClient();
	}

	/**
	 * The URL most recently passed to loadUrl, whether by the screen or by the test.
	 */
	private String lastLoaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/**
	 * Each call takes the next started intent off the queue, and gives null when there is none
	 * left.
	 */
	private Intent started() {
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * A main-frame GET with a user gesture and no redirect, for the client overload that takes a
	 * WebResourceRequest.
	 */
	private static WebResourceRequest request(final String url) {
		return new WebResourceRequest() {
			@Override public Uri getUrl() { return Uri.parse(url); }
			@Override public boolean isForMainFrame() { return true; }
			@Override public boolean isRedirect() { return false; }
			@Override public boolean hasGesture() { return true; }
			@Override public String getMethod() { return "GET"; }
			@Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	/** Follows a link as the WebView does on this SDK; true when the screen takes it over. */
	private boolean follow(String url) {
		// Returns the client's decision: true means the screen handled the link itself, false
		// means the WebView loads it.
		return client.shouldOverrideUrlLoading(webView, request(url));
	}

	/** The hrefs of an archive page, as the asset holds them. */
	private List<String> links(String page) throws Exception {
		try (InputStream in = screen.getAssets().open("Htmlarchive_1598929823_6c39d7b34a/" + page)) {
			// The \A delimiter reads the whole asset as one token. The pattern captures only
			// double-quoted href values, in document order.
			Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			List<String> hrefs = new ArrayList<>();
			while (m.find()) {
				hrefs.add(m.group(1));
			}
			return hrefs;
		}
	}

	private void addHandler(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "handler";
		info.activityInfo.name = "Handler";
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test public void tileOpensTheArchiveOnItsStartPage() throws Exception {
		// Tile 0 on the dashboard is the archive.
		Activity dashboard = DashboardTest.launch();
		DashboardTest.tap(dashboard, 0);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Htmlarchive_1598929823_6c39d7b34a.class.getName(), intent.getComponent().getClassName());
		open(intent);
		assertEquals(ARCHIVE + "index.html", lastLoaded());
		// The action bar title is expected to read "Archive".
		assertEquals("Archive", screen.getSupportActionBar().getTitle().toString());
		System.out.println("Archive screen shows " + lastLoaded());
	}

	/** Each link of the start page: archive pages and web links load in the WebView, the others go to their apps. */
	@Test public void startPageLinksGoWhereTheScreenSendsThem() throws Exception {
		open(new Intent());
		Map<String, String> routes = new LinkedHashMap<>();
		for (String href : links("index.html")) {
			// Hrefs without a colon are relative and are resolved under ARCHIVE; scheme links are
			// passed as they are.
			boolean taken = follow(href.contains(":") ? href : ARCHIVE + href);
			Intent intent = started();
			// A taken link records action and data. A link not taken with nothing started records
			// "WebView". A link not taken that still started something records the whole intent,
			// so any mismatch is visible in the map.
			routes.put(href, taken ? intent.getAction() + " " + intent.getDataString() : intent == null ? "WebView" : String.valueOf(intent));
		}
		Map<String, String> expected = new LinkedHashMap<>();
		expected.put("page2.html", "WebView");
		// Phone links open the dialer with DIAL; the other external schemes below use VIEW.
		expected.put("tel:5550100", Intent.ACTION_DIAL + " tel:5550100");
		expected.put("mailto:info@example.com", Intent.ACTION_VIEW + " mailto:info@example.com");
		expected.put("geo:0,0?q=Library", Intent.ACTION_VIEW + " geo:0,0?q=Library");
		expected.put("market://details?id=com.RalveRex.NewProjectMedia", Intent.ACTION_VIEW + " market://details?id=com.RalveRex.NewProjectMedia");
		expected.put("http://example.com/", "WebView");
		assertEquals(expected, routes);
		// The second page links only back to the start page.
		assertEquals(Arrays.asList("index.html"), links("page2.html"));
	}

	/** Message links go to a messaging app, app links to BuildFlags; a blank page after an external link sends it again. */
	@Test public void messageAndAppLinksGoToTheAppsThatAnswerThem() {
		open(new Intent());
		// sms opens a VIEW intent, whereas smsto below opens SENDTO.
		assertTrue(follow("sms:5550100"));
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("sms:5550100", view.getDataString());
		assertTrue(follow("smsto:5550100"));
		Intent compose = started();
		assertEquals(Intent.ACTION_SENDTO, compose.getAction());
		// Intents have no equals, so the re-sent compose intent is compared through its URI form.
		assertTrue(follow("about:blank"));
		assertEquals(compose.toUri(0), started().toUri(0));

		// From here only registered handlers resolve, and the app link has one.
		shadowOf(screen.getApplication()).checkActivities(true);
		addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("andromo://page")));
		assertTrue(follow("andromo://page"));
		assertEquals("andromo://page", started().getDataString());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test public void linkThatNoAppAnswersShowsAToast() {
		open(new Intent());
		shadowOf(screen.getApplication()).checkActivities(true);
		// Each unresolved link is still taken by the screen, which shows a toast chosen by scheme.
		// The failure text shows the link decoded, with %20 turned into a space.
		assertTrue(follow("tel:5550100"));
		assertEquals(screen.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
		assertTrue(follow("smsto:5550100"));
		assertEquals(screen.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
		assertTrue(follow("andromo://a%20page"));
		assertEquals(screen.getString(R.string.failed_to_open_url, "andromo://a page"), ShadowToast.getTextOfLatestToast());
		// No start was recorded for any of the three links.
		assertNull(started());
	}

	@Test public void navigationPageOpensThatPageButNotOneThatClimbsOut() {
		// A leading slash is read relative to the archive folder.
		open(new Intent().putExtra(NAVIGATION_PAGE, "/page2.html"));
		assertEquals(ARCHIVE + "page2.html", lastLoaded());
		// A path that climbs above the folder is refused, and the start page is loaded instead.
		open(new Intent().putExtra(NAVIGATION_PAGE, "/../page2.html"));
		assertEquals(ARCHIVE + "index.html", lastLoaded());
	}

	/** The refresh item spins while a page loads; refresh and the error dialog's Retry load the page again, not the blank one. */
	@Test public void refreshReloadsTheCurrentPageAlsoAfterAnError() {
		open(new Intent());
		// A page starting expands the refresh item's action view, and onPageFinished collapses it
		// again.
		client.onPageStarted(webView, ARCHIVE + "page2.html", null);
		assertTrue(screen.refreshMenuItem.isActionViewExpanded());
		client.onPageFinished(webView, ARCHIVE + "page2.html");
		assertFalse(screen.refreshMenuItem.isActionViewExpanded());

		// Runs the shadow's normal load callbacks first, so the error below arrives after a
		// complete page load.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		// A host-lookup failure on the main frame.
		client.onReceivedError(webView, request(ARCHIVE + "page2.html"), new WebResourceError() {
			@Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			@Override public CharSequence getDescription() { return "offline"; }
		});
		// The error handling runs when the looper is drained: it loads the blank page, clears
		// history and shows the retry dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("about:blank", lastLoaded());
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());

		// Refresh loads the page that failed, not the blank page now showing.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
		assertEquals(ARCHIVE + "page2.html", lastLoaded());
		// The blank page is loaded again, so Retry has to load page2.html itself rather than keep
		// what refresh left.
		webView.loadUrl("about:blank");
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ARCHIVE + "page2.html", lastLoaded());
	}

	@Test public void backWalksTheHistoryThenLeaves() {
		open(new Intent());
		// The pages the WebView has shown: the start page, then the second one.
		shadowOf(webView).pushEntryToHistory(lastLoaded());
		// With two history entries, the first back steps the WebView back and keeps the screen
		// open.
		shadowOf(webView).pushEntryToHistory(ARCHIVE + "page2.html");
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ARCHIVE + "index.html", webView.getUrl());
		assertFalse(screen.isFinishing());
		// The second back finds no history left. The tracked key-up then finishes the screen, and
		// goBack has been called only once in all.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), KeyEvent.FLAG_TRACKING));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(screen.isFinishing());
	}

	@Test public void backAfterTheRendererIsGoneLeaves() {
		open(new Intent());
		shadowOf(webView).pushEntryToHistory(ARCHIVE + "page2.html");
		// After the renderer is gone, back finishes the screen although the history still holds a
		// page.
		shadowOf(webView).getWebViewClient().onRenderProcessGone(webView, null);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), KeyEvent.FLAG_TRACKING));
		assertTrue(screen.isFinishing());
	}

	/** A download goes to an app for its type, else to the browser. */
	@Test public void downloadOpensAViewerElseTheBrowser() throws Exception {
		open(new Intent());
		DownloadListener downloads = shadowOf(webView).getDownloadListener();
		// Without checkActivities, the typed VIEW intent is started for a viewer app.
		downloads.onDownloadStart("http://example.com/a.pdf", "agent", "", "application/pdf", 10);
		Intent viewer = started();
		assertEquals("application/pdf", viewer.getType());
		assertEquals("http://example.com/a.pdf", viewer.getDataString());

		// With only a browser that accepts untyped http links, the typed intent cannot resolve, so
		// the download falls back to an untyped VIEW of the same URL.
		shadowOf(screen.getApplication()).checkActivities(true);
		ComponentName browserApp = new ComponentName("browser", "Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(browserApp);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(browserApp, web);
		downloads.onDownloadStart("http://example.com/a.pdf", "agent", "", "application/pdf", 10);
		Intent browser = started();
		assertNull(browser.getType());
		assertEquals("http://example.com/a.pdf", browser.getDataString());
	}

	/** Up (shown under the screen's Material theme) leads to the dashboard on top of the task and closes the screen. */
	@Test public void upLeadsToTheDashboard() {
		open(new Intent());
		// Up is handled by the home menu item.
		assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
		Intent up = started();
		assertEquals(Dashboard_000.class.getName(), up.getComponent().getClassName());
		// CLEAR_TOP brings back the dashboard already in the task instead of stacking a new one on
		// top.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}
}
