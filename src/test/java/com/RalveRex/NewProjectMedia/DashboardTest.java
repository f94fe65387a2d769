/*
 * Starts the app through its launcher intent and checks the dashboard's tile grid, what tapping a
 * tile starts, the options menu and the theme helpers. launch, tileTitles and tap are static so
 * that the archive test can open screens from real taps. setUp resets the static ClickState tap
 * guard, because static fields outlive a single activity. With checkActivities turned on, a start
 * that no registered handler resolves throws, which lets the store tests tell the market link from
 * its web fallback.
 */
package com.RalveRex.NewProjectMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen: its tiles, what a tap opens, its menu, and the rules behind them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {
	private Context context;

	@Before public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// ClickState is static, so a pending flag or count left over from another test would block
		// or skew taps here.
		ClickState.clickPending = false;
		ClickState.clickCount = 0;
	}

	/** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the manifest's MAIN/LAUNCHER activity rather than naming a class, so the test
		// follows whatever the manifest declares.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		RecyclerView grid = activity.findViewById(R.id.recycler);
		// An exact 1080 by 4000 size lets the grid lay out every tile as a child. tileTitles
		// counts children, so a shorter size could leave tiles out.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 4000);
		return activity;
	}

	/**
	 * Reads titles in child order, which after the layout in launch is the adapter order.
	 */
	static List<String> tileTitles(Activity activity) {
		RecyclerView grid = activity.findViewById(R.id.recycler);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
		}
		return titles;
	}

	static void tap(Activity activity, int position) {
		RecyclerView grid = activity.findViewById(R.id.recycler);
		// Throws if the position has no laid-out view holder.
		grid.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/** The start: prints the tiles shown and writes a picture of the screen to target/dashboard.png. */
	@Test public void opensOnTheDashboardWithItsTwelveTiles() throws Exception {
		Activity activity = launch();
		assertTrue(activity instanceof Dashboard_000);
		List<String> titles = tileTitles(activity);
		assertEquals(12, titles.size());
		// The twelve tiles come in the order of the activity_000_titles array.
		assertEquals(java.util.Arrays.asList(context.getResources().getStringArray(R.array.activity_000_titles)), titles);
		System.out.println("Dashboard tiles: " + titles);

		View decor = activity.getWindow().getDecorView();
		// The decor view is measured on its own at a 1080 by 1920 screen size before it is drawn.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The relative path is resolved against the working directory of the test run.
		File png = new File("target/dashboard.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}

	/** The store tile is no activity: it opens the market link, or the web page when no market app answers. */
	@Test public void storeTileOpensTheMarketOrItsWebFallback() throws Exception {
		Activity activity = launch();
		// Only the web URL has a handler at first, so the market start cannot resolve and the tile
		// falls back to the web page.
		shadowOf(activity.getApplication()).checkActivities(true);
		addHandler(Uri.parse("http://play.google.com/store/apps/details?id=com.RalveRex.NewProjectMedia"));
		tap(activity, 9);
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("http://play.google.com/store/apps/details?id=com.RalveRex.NewProjectMedia", started.getDataString());
		// The guard is cleared once the tile has navigated, so a later tap is not dropped.
		assertFalse(ClickState.clickPending);

		// Once a market handler exists as well, the market link is the one started.
		addHandler(Uri.parse("market://details?id=com.RalveRex.NewProjectMedia"));
		tap(activity, 9);
		assertEquals("market://details?id=com.RalveRex.NewProjectMedia", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test public void storeLinkWithNoAppAnsweringShowsAToast() throws Exception {
		Activity activity = launch();
		shadowOf(activity.getApplication()).checkActivities(true);
		// Neither link resolves, so the tile shows the toast instead of starting anything.
		tap(activity, 9);
		assertEquals(context.getString(R.string.no_app_found_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}

	/** A second tap while the first is pending is dropped; the dashboard resets the guard once it navigated. */
	@Test public void tapWhilePendingIsIgnored() throws Exception {
		Activity activity = launch();
		// a tap on a tile that is being laid out again has no position
		((Dashboard_000) activity).onItemClick(null, RecyclerView.NO_POSITION, 0, null);
		// A tap with NO_POSITION, with null view and data, is expected to start nothing. The
		// pending flag is then set by hand to simulate a first tap that has not navigated yet.
		ClickState.clickPending = true;
		tap(activity, 9);
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		assertTrue(ClickState.clickPending);
		ClickState.clickPending = false;
		tap(activity, 9);
		// The count stays 0 even after the tap that did navigate, and the guard is cleared again.
		assertEquals(0, ClickState.clickCount);
		assertFalse(ClickState.clickPending);
	}

	@Test public void aboutItemOpensTheAboutScreenWhoseUpFinishes() throws Exception {
		Activity activity = launch();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AndromoAboutActivity.class.getName(), about.getComponent().getClassName());

		Activity aboutScreen = Robolectric.buildActivity(AndromoAboutActivity.class, about).setup().get();
		// The about screen shows the version as "Version " plus the app's version name.
		assertEquals("Version 1.0", ((TextView) aboutScreen.findViewById(R.id.app_version)).getText().toString());
		// The analytics notice is expected to be hidden.
		assertEquals(View.GONE, aboutScreen.findViewById(R.id.analytics_notice).getVisibility());
		shadowOf(aboutScreen).clickMenuItem(android.R.id.home);
		assertTrue(aboutScreen.isFinishing());
	}

	@Test public void shareItemSharesTheStoreLink() throws Exception {
		Activity activity = launch();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.share_app));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://play.google.com/store/apps/details?id=com.RalveRex.NewProjectMedia", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test public void themeRulesFollowTheManifest() throws Exception {
		Activity activity = launch();
		// The check passes for the dashboard activity under "material", fails for "holo", and
		// fails for the plain application context, which carries no activity theme.
		assertTrue(new AndromoActivity.ThemeChecker().check(activity, "material"));
		assertFalse(new AndromoActivity.ThemeChecker().check(activity, "holo"));
		assertFalse(new AndromoActivity.ThemeChecker().check(context, "material"));
		// The store entry is no activity: its "theme" is the caller's own context.
		assertSame(activity, ThemeUtils.resolveTheme(activity, Googleplay_1598930180_e2a0dda562.class.getName()));
		// A real activity class gets a separate themed context. Its app_bar_layout attribute
		// resolves to the standard bar layout, while the untheme'd application context gives 0.
		Context themed = ThemeUtils.resolveTheme(activity, Dashboard_000.class.getName());
		assertNotSame(activity, themed);
		assertEquals(R.layout.standard_app_bar_no_image, ThemeUtils.resolveResourceId(themed, R.attr.app_bar_layout));
		assertEquals(0, ThemeUtils.resolveResourceId(context, R.attr.app_bar_layout));
	}

	/**
	 * Registers a handler for exactly this VIEW intent, which is enough for a start of it to
	 * resolve while checkActivities is on.
	 */
	private void addHandler(Uri uri) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "handler";
		info.activityInfo.name = "Handler";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), info);
	}
}
