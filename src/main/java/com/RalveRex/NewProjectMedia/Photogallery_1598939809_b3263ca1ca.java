/*
 * Shows a grid of photo thumbnails read from bundled assets and offers wallpaper and share actions
 * for each photo. PhotoAdapter reads one asset file list and binds each cell through ImageLoader.
 * PhotoViewHolder sends taps to onItemClick, which opens the detail screen for that position, and
 * builds a long-press menu whose item id is the position. Choosing wallpaper saves
 * selectedPosition, obtains storage write permission, then either streams the asset into
 * WallpaperManager or copies it to Pictures, registers it with MediaStore and opens a chooser. The
 * wallpaperPending flag lets WallpaperReceiver confirm a direct set with a toast.
 */
package com.RalveRex.NewProjectMedia;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Photogallery_1598939809_b3263ca1ca extends AndromoActivity
		implements OnItemClickListener {
	
	/**
	 * Static so the static nested PhotoViewHolder can read them; together they decide whether a
	 * long-press menu is attached at all and which entries it gets.
	 */
	private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private static boolean shareEnabled = true;
	
	/**
	 * Shared by all instances; isParentReachable asks it whether the current theme is "material".
	 */
	private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();
	
	/**
	 * Binds one thumbnail per entry of the photo index file array, so the item count is that
	 * array's length; the positions it hands out are the ones the activity later uses for
	 * wallpaper and share.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {
	
			private OnItemClickListener clickListener;
			ImageView thumbnail = null;
			
			/**
			 * The thumbnail is forced to a square of thumbnailSize pixels, which the activity sets
			 * to the computed column width so the cells fill a row.
			 */
			public PhotoViewHolder(View layout, int thumbnailSize, OnItemClickListener clickListener) {
				super(layout);
				this.clickListener = clickListener;
				layout.setOnClickListener(this);
				// With both actions off there is nothing to show, so no context menu listener is
				// registered and a long press does nothing.
				if (wallpaperEnabled || shareEnabled) {
					layout.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) layout.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}
	
			@Override
			public final void onClick(View view) {
				if (clickListener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
					// pending; the value is passed on unchanged.
					int position = getAdapterPosition();
					clickListener.onItemClick(position);
				}
			}
	
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position is stored as the menu item id and the action as the group id (1
				// wallpaper, 3 share); onContextItemSelected reads both back.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}	
		
		private final LayoutInflater inflater;

		private ImageLoader imageLoader = null;
		/**
		 * Entries are file names relative to the gallery asset folder; onBindViewHolder adds that
		 * folder prefix.
		 */
		int fileArrayResId = R.array.Photogallery_1598939809_b3263ca1ca_photo_index_files;
		Resources resources;
		String[] photoFiles;
		private int thumbnailSize;
		private OnItemClickListener listener;
		
		public PhotoAdapter(Context context, int thumbnailSize, OnItemClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(fileArrayResId);
			this.thumbnailSize = thumbnailSize;
			this.listener = listener;
		}
		
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
			if (holder != null) {
				if (holder.thumbnail != null) {
					String source = "Photogallery_1598939809_b3263ca1ca/gallery_9/" + photoFiles[position];
					ThumbnailLoadCallback imageLoadRequest = new ThumbnailLoadCallback(holder.thumbnail, source);
					// The tag is set to the source before loading; if load returns an already
					// cached drawable it is shown at once and the tag cleared, otherwise the
					// ThumbnailLoadCallback built with this view and source receives the result.
					holder.thumbnail.setTag(source);
					BitmapDrawable cachedBitmap = imageLoader.load(source, imageLoadRequest);
					if (cachedBitmap != null) {
						holder.thumbnail.setImageDrawable(cachedBitmap);
						holder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent,
				false);
			return new PhotoViewHolder(layout, thumbnailSize, listener);
		}
	}

	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	int permissionRequestCode;
	/**
	 * Position chosen from the context menu, kept so the wallpaper can still be applied once the
	 * asynchronous permission result arrives.
	 */
	private int selectedPosition;
	
	private Uri saveToPictures(int position, boolean forWallpaper) {
		String source = getAssetPath(position);
		Uri resUri = null;
		if (source != "") {
			Uri uri = Uri.parse(source);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension keeps its dot: "beach.png" gives ".png", so a wallpaper copy
				// becomes "wallpaper.png".
				String extension = fileName.substring(fileName.lastIndexOf("."));
				if (forWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";		
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";						
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";				
					}
				}
				File parentDir;
				// From API 8 the platform supplies the public Pictures directory; earlier versions
				// build the same Pictures path under external storage by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					parentDir = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES),
							File.separator + "Mp3 Rita Sugiarto");						
				} else {
					parentDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "Mp3 Rita Sugiarto");
				}
				// The folder is created on first use, together with any missing parent folders.
				if (!parentDir.exists()) {
					parentDir.mkdirs();
				}
				String mediaPath = parentDir.getAbsolutePath();
				if (mediaPath != null) {
					mediaPath = uniqueFilePath(mediaPath, fileName, extension);
				}
				File newFile = null;
				if (mediaPath != null) {
					resUri = Uri.parse(mediaPath);
					if (resUri != null) {
						newFile = new File(resUri.getPath());
					}
				}
				if (newFile != null)  {
					try {
						// openFd works only for assets stored uncompressed in the package; an
						// IOException from it or from the copy is printed, and resUri is still
						// returned.
						copyAsset(getResources().getAssets().openFd(source), newFile);
						// Broadcast a new image file has been created
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return resUri;
	}

	/**
	 * Looks up the MediaStore row whose _data column equals the file's absolute path and returns
	 * its content URI, the base images URI with the row id appended. If there is no row but the
	 * file exists, a row holding just the path is inserted and its URI returned; a missing file
	 * gives null. The chooser in openWallpaperChooser needs this content URI.
	 */
	private static Uri getMediaUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, "_data=? ", new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			return Uri.withAppendedPath(baseUri, String.valueOf(id));
		} else {
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	private static String uniqueFilePath(String directory, String fileName, String extension) {
		int counter = 0;
		String resultName = fileName + extension;
		File resultFile = new File(directory, resultName);
		while (resultFile.exists()) {
			counter++;
			resultName = fileName + counter + extension;
			resultFile = new File(directory, resultName);
		}
		return "file://" + directory + File.separator + resultName;
	}

	/**
	 * Streams the asset through an 8 KB buffer into newFile, replacing its contents; both streams
	 * are closed in finally, and any IOException is printed and rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd, File newFile) throws IOException {
		InputStream inputStream = null;
		OutputStream outStream = null;
		try {
			byte[] data = new byte[8192];
			int len;
			inputStream = new BufferedInputStream(assetFd.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(newFile));
			while ((len = inputStream.read(data)) != -1) {
				outStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Reads the photo_files array, not the adapter's photo_index_files, at the same position; an
	 * empty entry gives "", which callers take to mean no image.
	 */
	private String getAssetPath(int position) {
		String[] photoFiles = getResources().getStringArray
			(R.array.Photogallery_1598939809_b3263ca1ca_photo_files);
		String source = "";
		if (photoFiles[position] != "") {
			source = "Photogallery_1598939809_b3263ca1ca/gallery_9/" + photoFiles[position];
		}
		return source;
	}

	/**
	 * Before API 9, unless WallpaperCompat prefers the chooser, the asset stream is handed
	 * straight to WallpaperManager; every other case goes through openWallpaperChooser.
	 */
	private void applyWallpaper(int position) {
		if (!wallpaperEnabled) return;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			if (!WallpaperCompat.isChooserPreferred()) {
				String source = getAssetPath(position);
				if (source != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast is recognised by
						// WallpaperReceiver and confirmed with a toast; cleared on failure so no
						// confirmation appears.
						this.wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(source);
						WallpaperManager.getInstance(this).setStream(inputStream);
						getActivityTitleForAnalytics();
						return;
					} catch (IOException e) {
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}					
				}
			} else {
				openWallpaperChooser(position);
			}
		} else {
			openWallpaperChooser(position);
		}
	}

	/**
	 * The chooser needs a MediaStore content URI, so the asset is first copied to Pictures and
	 * registered; the read and write grant flags let the chosen app open it. When no app handles
	 * ACTION_ATTACH_DATA, WallpaperCompat's fallback picker is tried, and failing that the asset
	 * stream is set directly, as in applyWallpaper.
	 */
	private void openWallpaperChooser(int position) {
		if (!wallpaperEnabled) return;
		String source = "";
		source = getAssetPath(position);
		if (source != "") {
			// First save the image to Pictures
			Uri uri = saveToPictures(position, wallpaperEnabled);
			Uri mediaUri = getMediaUri(this, new File(uri.getPath()));
			if (mediaUri != null) {
				// Then let the user choose application to apply the wallpaper from saved image
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(mediaUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent intentChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivityTitleForAnalytics();
				try {
					startActivity(intentChooser);
				} catch (ActivityNotFoundException ex) {
					if (WallpaperCompat.hasFallbackPicker()) {
						WallpaperCompat.openFallbackPicker(this);
					} else {
						try {
							// fall back to setting the wallpaper stream directly
							if (source != "") {
								try {
									this.wallpaperPending = true;
									InputStream inputStream = getResources().getAssets().open(source);
									WallpaperManager.getInstance(this).setStream(inputStream);
									getActivityTitleForAnalytics();
								} catch (IOException e) {
									this.wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException npe) {
						}
					}
				}
			}
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1598939809_b3263ca1ca_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);		
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	/**
	 * Parent navigation is offered only when themeChecker reports the "material" theme.
	 */
	@Override
	protected boolean isParentReachable() {
		return themeChecker.check(this, "material");
	}
	
	/**
	 * The detail activity is found by name at run time; if the class is absent the exception is
	 * swallowed and the tap does nothing. CLEAR_TOP closes any activities above an existing detail
	 * instance, and "index_position" tells it which photo to show.
	 */
	@Override
	public final void onItemClick(int position) {
		try {
			Class<?> detailClass;

			detailClass = Class.forName("com.RalveRex.NewProjectMedia.Photogallery_1598939809_b3263ca1ca_Content");
			Intent detailIntent = new Intent(this, detailClass);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			detailIntent.putExtra("index_position", position);
			ActivityNavigator.startActivity(this, detailIntent);
		} catch (ClassNotFoundException ex) {
		}
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	private int lastPosition = -1;
	/**
	 * -1 means not chosen yet; onCreate fills it from LayoutHelper.
	 */
	int contentType = -1;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id holds the adapter position set in onCreateContextMenu; -1 (no position) is
		// left to the superclass.
		int position = item.getItemId();
		if (position != -1) {
			switch (item.getGroupId()) {
			case 1:
				// wallpaper
				if (wallpaperEnabled) {
					// Code 2 matches the case handled in onRequestPermissionsResult, as does the
					// literal 2 in the direct request below.
					permissionRequestCode = 2;
					this.selectedPosition = position;
					if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						// After an earlier refusal a dialog explains the need first; both buttons
						// share one listener and only the positive one requests the permission, so
						// cancel leaves the wallpaper unchanged.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											ActivityCompat.requestPermissions(Photogallery_1598939809_b3263ca1ca.this,
												new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
										}
									}
								};
								new AlertDialog.Builder(this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.create()
								.show();
						} else {
							ActivityCompat.requestPermissions(this,
								new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
						}
					} else {
						// Permission is already held, so the wallpaper is applied at once.
						applyWallpaper(selectedPosition);
					}
				}
				return true;
			// onCreateContextMenu adds no items in group 2; such an item is consumed with no
			// action.
			case 2:
				return true;
			case 3:
				// share
				String source = "";				
				Intent intent = null;
				if (shareEnabled) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);					
					// The stream URI is the FileAssetProvider authority followed by the asset
					// path, so the receiving app reads the bundled file with no copy in storage.
					// The type is always JPEG, whatever the file's extension, and an empty path
					// starts no chooser.
					shareIntent.setType("image/jpeg");
					source = getAssetPath(position);
					if (source != "") {
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" +
							"com.RalveRex.NewProjectMedia.provider.FileAssetProvider/" + source));
						intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					}
				}
				if (intent != null) {
					startActivity(intent);
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * The receiver is registered first and unregistered in onDestroy, so it lives as long as the
	 * activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup broadcast receiver for wallpaper change event
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);
		
		if (this.contentType == -1) {
			this.contentType = LayoutHelper.getDefaultId(this);
		}

		setToolbarTitle(R.string.Photogallery_1598939809_b3263ca1ca_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {

			Display defaultDisplay = ((WindowManager) getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Column width starts at a third of the shorter side, and the count is rounded up so
			// columns fill the width. Example: 1000x1500 gives min(333, 500) = 333, 1000 / 333 =
			// 3, and 3 < 3.003 raises it to 4, so columnWidth = 1000 / 4 = 250. For 1080x1920 the
			// result is 3 columns of 360.
			columnWidth = Math.min((defaultDisplay.getWidth() / 3), (defaultDisplay.getHeight() / 3));
			columnCount = defaultDisplay.getWidth() / columnWidth;
			if ((double) columnCount < defaultDisplay.getWidth() / (double) columnWidth) {
				columnCount++;
			}
			columnWidth = defaultDisplay.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			// layoutType is set to 1 and never changed here, so the grid with columnCount columns
			// is used; 0 or any other value would give a single-column list.
			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}
	
			recyclerView.setLayoutManager(layoutManager);
			// columnWidth becomes each thumbnail's side length in PhotoAdapter.
			adapter = new PhotoAdapter(this, columnWidth, this);

			// Add item decoration only to GridLayoutManager
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
	
			recyclerView.setAdapter(adapter);
		}

		// The content ad is loaded here and again from onDelayedAdLoad.
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, contentAdLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, contentAdLayout);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Continues the wallpaper flow begun in onContextItemSelected with the saved selectedPosition;
	 * an empty grant array from an interrupted request, or a denial, does nothing. Other request
	 * codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(selectedPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	private int columnWidth = 0;	
	private int columnCount = 0;	
	private int layoutType = 1;
	
	/**
	 * True only between a direct setStream call and the next wallpaper-changed broadcast, or until
	 * that call fails.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Any wallpaper change that arrives while the flag is set is reported as success; the flag is
	 * then reset, so later changes made elsewhere produce no toast.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
}
