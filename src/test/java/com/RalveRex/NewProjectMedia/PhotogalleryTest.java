/*
 * Tests drive each gallery from its dashboard tile through the index grid to the photo viewer,
 * using Robolectric with native graphics so that decoded images have real pixels. Resources are
 * looked up by name: each gallery's asset folder and string-array prefix pick its files, titles
 * and captions. Displayed images are checked against assets by comparing their top-left pixel.
 * Before each test, MediaStoreRow is registered under the media authority, so the wallpaper flow's
 * store lookup always finds row 7. The helpers are meant to be called in order: openIndex lays out
 * the grid, tile and openViewer tap it, and page reads the viewer's current fragment.
 */
package com.RalveRex.NewProjectMedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Both photo galleries, reached from their dashboard tiles, and their viewers, share and wallpaper jobs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotogalleryTest {
	/** Dashboard tile, asset folder and array prefix of each gallery. */
	private static final Object[][] GALLERIES = {
		{10, "Photogallery_1598939809_b3263ca1ca/gallery_9/", "Photogallery_1598939809_b3263ca1ca"},
		{11, "Photogallery_1598939875_80da2146cb/gallery_10/", "Photogallery_1598939875_80da2146cb"},
	};

	/**
	 * The Robolectric application; its resources, assets, permission grants and content resolver
	 * are shared by every helper and test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The media store as a device with legacy storage answers the lookup of a saved copy: row 7. */
	public static class MediaStoreRow extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection, selection and order, and answers every query with one row
		 * whose _ID is 7, which is why the chooser test expects the data URI to end in /media/7.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
			cursor.addRow(new Object[] {7});
			return cursor;
		}
		/**
		 * The remaining provider operations do nothing: no type, no inserted URI, zero rows
		 * deleted or updated.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Runs before each test so the media-store lookup in the wallpaper tests is answered by
	 * MediaStoreRow.
	 */
	@Before public void setUp() {
		Robolectric.setupContentProvider(MediaStoreRow.class, MediaStore.AUTHORITY);
	}

	/**
	 * Image loads finish off the main thread and post back to the main looper, which only runs
	 * when idled here. The loop sleeps 5 ms and drains the looper up to 400 times, about two
	 * seconds at least, then asserts, so a load that never finishes fails the test instead of
	 * hanging it.
	 */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Builds the resource name as prefix, underscore and name, for example prefix P with
	 * "photo_titles" gives "P_photo_titles". getIdentifier returns 0 for an unknown name, and
	 * getStringArray then throws.
	 */
	private String[] array(String prefix, String name) {
		return app.getResources().getStringArray(app.getResources().getIdentifier(prefix + "_" + name, "array", app.getPackageName()));
	}

	private byte[] asset(String path) throws Exception {
		return read(app.getAssets().open(path));
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it, so callers get
	 * the whole content as one array.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * Reads the asset twice, once for the bytes and once for the length. It decodes the image and
	 * returns only its top-left pixel, which is the value compared with what a view shows.
	 */
	private int colourOf(String path) throws Exception {
		return BitmapFactory.decodeByteArray(asset(path), 0, asset(path).length).getPixel(0, 0);
	}

	/**
	 * Assumes the view holds a BitmapDrawable; any other drawable type throws ClassCastException
	 * here.
	 */
	private static int colourOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** Taps the gallery's dashboard tile and builds the index screen it starts. */
	private static Activity openIndex(int tile) throws Exception {
		// DashboardTest supplies the launch and tap helpers. The index class is taken by name from
		// the started intent, so the same code opens either gallery.
		Activity dashboard = DashboardTest.launch();
		DashboardTest.tap(dashboard, tile);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		Activity index = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		RecyclerView grid = index.findViewById(R.id.recycler);
		// Without an explicit measure and layout the grid creates no view holders, and tile would
		// find none. The 1080x1920 size must hold every thumbnail, since the first test compares
		// the child count with the number of index files.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		return index;
	}

	private static View tile(Activity index, int position) {
		// findViewHolderForAdapterPosition gives null for a position that has not been laid out,
		// so the itemView access then fails with a NullPointerException.
		return ((RecyclerView) index.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
	}

	/** Taps a photo of the index and builds the viewer it starts. */
	private static ActivityController<? extends Activity> openViewer(Activity index, int position) throws Exception {
		// Checks the viewer contract: its class name is the index class name plus "_Content", the
		// tapped position travels as the "index_position" extra, and FLAG_ACTIVITY_CLEAR_TOP is
		// set. The controller is returned rather than the activity so that callers can recreate
		// it.
		tile(index, position).performClick();
		Intent intent = shadowOf(index).getNextStartedActivity();
		assertEquals(index.getClass().getName() + "_Content", intent.getComponent().getClassName());
		assertEquals(position, intent.getIntExtra("index_position", -1));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	private static View page(Activity viewer) {
		PhotoViewPager pager = viewer.findViewById(R.id.pager);
		PagerAdapter adapter = pager.getAdapter();
		// Asks the pager's adapter for the fragment at the current item and returns its view;
		// callers fetch it again after paging because the current page changes.
		return ((Fragment) adapter.instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The menu a long press on the view opens, as the program builds it. */
	private static MenuItem contextItem(View view, int group) {
		// Lets the view fill a framework context menu the way a long press would, then returns the
		// first item in the given group. The tests use group 1 for wallpaper and group 3 for
		// share; a missing group fails with an AssertionError.
		ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
		view.createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu group " + group);
	}

	@Test public void eachGalleryTileShowsItsThumbnailsFromTheAssets() throws Exception {
		for (Object[] g : GALLERIES) {
			Activity index = openIndex((Integer) g[0]);
			String[] files = array((String) g[2], "photo_index_files");
			// The index uses the photo_index_files array, while the viewer checks use photo_files.
			assertEquals(files.length, ((RecyclerView) index.findViewById(R.id.recycler)).getChildCount());
			for (int i = 0; i < files.length; i++) {
				ImageView thumbnail = tile(index, i).findViewById(R.id.thumbnail);
				// Each thumbnail is waited for separately, because loads complete asynchronously
				// and in no fixed order.
				idleUntil(() -> thumbnail.getDrawable() != null);
				assertNull(thumbnail.getTag());
				assertEquals(colourOf(g[1] + files[i]), colourOf(thumbnail));
			}
		}
	}

	@Test public void tapOpensTheViewerOnThatPhotoAndPagingChangesTitleAndCaption() throws Exception {
		for (Object[] g : GALLERIES) {
			Activity viewer = openViewer(openIndex((Integer) g[0]), 1).get();
			String[] titles = array((String) g[2], "photo_titles"), captions = array((String) g[2], "photo_captions");
			assertEquals(1, ((PhotoViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
			View page = page(viewer);
			assertEquals(titles[1], text(page, R.id.photo_title));
			assertEquals(captions[1], text(page, R.id.photo_caption));
			ImageView photo = page.findViewById(R.id.photo);
			idleUntil(() -> photo.getDrawable() != null);
			assertEquals(colourOf(g[1] + array((String) g[2], "photo_files")[1]), colourOf(photo));

			((PhotoViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(titles[2], text(page(viewer), R.id.photo_title));
			assertEquals(captions[2], text(page(viewer), R.id.photo_caption));
		}
	}

	@Test public void captionsToggleIsKeptWhenTheViewerIsRecreated() throws Exception {
		for (Object[] g : GALLERIES) {
			ActivityController<? extends Activity> controller = openViewer(openIndex((Integer) g[0]), 0);
			// Captions start visible; the captions menu item hides them, and they must stay hidden
			// after recreate.
			assertEquals(View.VISIBLE, page(controller.get()).findViewById(R.id.caption_panel).getVisibility());
			assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
			assertEquals(View.GONE, page(controller.get()).findViewById(R.id.caption_panel).getVisibility());
			controller.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, page(controller.get()).findViewById(R.id.caption_panel).getVisibility());
		}
	}

	/** With an app for "set as", it gets the saved copy; without one, the photo goes to WallpaperManager and the change is toasted. */
	@Test public void setAsWallpaperFromTheIndexAndTheViewer() throws Exception {
		// The permission is granted first so the wallpaper job runs straight away, without the
		// request path tested below.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mp3 Rita Sugiarto");
		for (Object[] g : GALLERIES) {
			Activity index = openIndex((Integer) g[0]);
			// Group 1 on the third tile is the wallpaper item. The chooser wraps ATTACH_DATA whose
			// data is the media-store URI built from MediaStoreRow's row 7.
			assertTrue(index.onContextItemSelected(contextItem(tile(index, 2), 1)));
			Intent chooser = shadowOf(index).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
			assertEquals("content://media/external/images/media/7", attach.getDataString());
			File saved = new File(folder, "wallpaper.jpg");
			// The saved wallpaper.jpg must match the asset byte for byte, so the copy is
			// unaltered. It is deleted so the next gallery's run starts with an empty folder.
			assertArrayEquals(asset(g[1] + array((String) g[2], "photo_files")[2]), read(new java.io.FileInputStream(saved)));
			assertTrue(saved.delete());

			Activity viewer = openViewer(index, 1).get();
			// With activity checking on, starting an activity that nothing resolves throws, so the
			// viewer takes its no-app branch and hands the photo to WallpaperManager. Checking is
			// turned off again right after so later starts are only recorded.
			shadowOf(app).checkActivities(true);
			assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
			shadowOf(app).checkActivities(false);
			Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
			assertEquals(colourOf(g[1] + array((String) g[2], "photo_files")[1]), wallpaper.getPixel(0, 0));
			// The success toast only appears once the wallpaper-changed broadcast is delivered and
			// the looper has been idled.
			viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
			for (File f : folder.listFiles()) {
				f.delete();
			}
		}
	}

	/** Without storage permission nothing is saved until it is granted; a refusal sets nothing. */
	@Test public void wallpaperWaitsForTheStoragePermission() throws Exception {
		for (Object[] g : GALLERIES) {
			Activity index = openIndex((Integer) g[0]);
			index.onContextItemSelected(contextItem(tile(index, 0), 1));
			// Without the grant, the wallpaper item requests the permission with request code 2,
			// which Robolectric records as an ACTION_REQUEST_PERMISSIONS start.
			assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(index).getNextStartedActivity().getAction());
			// A denial starts nothing; the later grant with the same code starts the chooser, so
			// the pending job is kept until an answer arrives.
			index.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
			assertNull(shadowOf(index).getNextStartedActivity());
			index.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
			assertEquals(Intent.ACTION_CHOOSER, shadowOf(index).getNextStartedActivity().getAction());

			// The viewer first explains why, when the system asks for it; OK then requests.
			Activity viewer = openViewer(index, 0).get();
			// Making the system ask for a rationale diverts the viewer to its explanation dialog,
			// and no request is made until OK is pressed.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
			shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertNull(shadowOf(viewer).getLastRequestedPermission());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(viewer).getNextStartedActivity().getAction());
			// Reset so the next gallery's index flow again requests the permission directly.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
		}
	}

	/** The index shares through the asset provider, the viewer (its photo's long-press menu) through the file provider. */
	@Test public void shareSendsAContentUriWhoseProviderReturnsThePhoto() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		for (Object[] g : GALLERIES) {
			String[] files = array((String) g[2], "photo_files");
			Activity index = openIndex((Integer) g[0]);
			// Group 3 is share. The index sends image/jpeg with a URI on the asset provider's
			// authority, whose path is the gallery's asset folder plus the file name.
			index.onContextItemSelected(contextItem(tile(index, 1), 3));
			Intent send = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("image/jpeg", send.getType());
			Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("content://com.RalveRex.NewProjectMedia.provider.FileAssetProvider/" + g[1] + files[1], uri.toString());
			assertArrayEquals(asset(g[1] + files[1]), read(resolver.openInputStream(uri)));
			try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
				// The asset provider reports display name, size, MIME type and data in that order;
				// the size must equal the asset's byte length.
				assertEquals(Arrays.asList("_display_name", "_size", "mime_type", "_data"), Arrays.asList(cursor.getColumnNames()));
				assertTrue(cursor.moveToFirst());
				assertEquals(files[1], cursor.getString(0));
				assertEquals(asset(g[1] + files[1]).length, cursor.getLong(1));
			}

			Activity viewer = openViewer(index, 2).get();
			assertTrue(viewer.onContextItemSelected(contextItem(page(viewer).findViewById(R.id.photo), 3)));
			send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			// The viewer's share grants read access to the receiver and uses the file-provider
			// authority, so only the content and the _size column are checked, looking the column
			// up by name.
			assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("com.RalveRex.NewProjectMedia.provider", uri.getAuthority());
			assertArrayEquals(asset(g[1] + files[2]), read(resolver.openInputStream(uri)));
			try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
				assertTrue(cursor.moveToFirst());
				assertEquals(asset(g[1] + files[2]).length, cursor.getLong(cursor.getColumnIndex("_size")));
			}
		}
	}

	@Test public void assetProviderRefusesAMissingFileAndLeavesOutItsSize() throws Exception {
		Uri missing = Uri.parse("content://com.RalveRex.NewProjectMedia.provider.FileAssetProvider/none/missing.jpg");
		try {
			app.getContentResolver().openInputStream(missing);
			fail();
		} catch (FileNotFoundException e) {
			// A missing asset raises FileNotFoundException whose message is the
			// unable_to_open_file string formatted with the URI.
			assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
		}
		try (Cursor cursor = app.getContentResolver().query(missing, null, null, null, null)) {
			// For a missing file the query still answers, but without the _size column.
			assertEquals(Arrays.asList("_display_name", "mime_type", "_data"), Arrays.asList(cursor.getColumnNames()));
		}
	}

	/** Glide 3 finds the module through the manifest meta-data and decodes with 32 bits per pixel. */
	@Test public void glideUsesTheModuleFromTheManifest() throws Exception {
		Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
		// getDecodeFormat is not public, so reflection with setAccessible is needed to read the
		// format Glide.get configured.
		decodeFormat.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(app)));
	}
}
