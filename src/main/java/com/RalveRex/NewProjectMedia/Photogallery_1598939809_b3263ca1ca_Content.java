/*
 * Shows a swipeable gallery of bundled asset images, with one pager fragment per entry of a
 * string-array resource, and lets the user toggle captions, share the current image or use it as
 * wallpaper. The pager adapter builds each fragment from three parallel arrays (files, titles,
 * captions) and keeps weak references to live fragments so caption changes can be pushed to pages
 * already on screen. The shared captionsVisible flag is read when fragments are built and is saved
 * across recreation. Sharing copies the asset into internal storage and exposes it through a file
 * provider. Wallpaper requests pass a storage-permission check, then either stream the asset to
 * WallpaperManager or save a copy to the public Pictures folder, register it with MediaStore and
 * open a "set as" chooser; a receiver for wallpaper-change broadcasts confirms direct sets.
 */
package com.RalveRex.NewProjectMedia;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail activity that hosts the photo pager, and acts as its page-change listener so caption
 * state follows scrolling.
 */
public class Photogallery_1598939809_b3263ca1ca_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
    Photogallery_1598939809_b3263ca1ca_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    private ImageLoader imageLoader = null;
    int currentPosition = -1;
    
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * passes it the "material" key.
     */
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();
    /**
     * Set to 2 in checkStoragePermission before any request is made; onRequestPermissionsResult
     * matches on the literal 2.
     */
    private int permissionRequestCode;
    private boolean openAtIndex = true;
    /**
     * Read from the build flags once per instance; it gates the context menu, the options menu,
     * setWallpaperAt and openSetAsChooser.
     */
    private boolean wallpaperEnabled = (!BuildFlags.isWallpaperDisabled() ? true : false);
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager write, so the change broadcast that
     * follows shows the success toast; an IO failure resets it.
     */
    private boolean wallpaperPending = false;
    /**
     * The field initializer only covers the first launch; onCreate and onRestoreInstanceState
     * overwrite it from the "CaptionState" bundle key.
     */
    private boolean captionsVisible = captionsEnabled;

    @Override
	public final boolean onContextItemSelected(MenuItem menuItem) {
		int position = viewPager.getCurrentItem();
        if (position != -1) {
	        switch (menuItem.getGroupId()) {
	        case 1:
	    		if (wallpaperEnabled) {
	    			checkStoragePermission();
	    		}
	        	break;
	        case 2:
	    		// Nothing to do for this group.
	        	break;
	        case 3:
	    		if (shareEnabled) {
					Intent intent = createShareChooser(position);
					if (intent != null) {
						startActivity(intent);
					}
	    		}
	        	break;
	        default:
	            // Unknown groups are left to the parent class.
	            return super.onContextItemSelected(menuItem);
	        }	            	
        	return true;
        } else {
        	return super.onContextItemSelected(menuItem);
        }
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
    
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
    	setToolbarTitle(R.string.Photogallery_1598939809_b3263ca1ca_activity_title);
    	
    	// A recreated activity saved with captions hidden gets false; a fresh launch has no bundle
    	// and takes captionsEnabled.
    	captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
    	
        imageLoader = ImageLoader.getInstance(this);
        
		// Listens for the platform wallpaper-change broadcast so a direct set can be confirmed by
		// a toast.
		IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		registerReceiver(wallpaperReceiver, filter);
		
	   	pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
	   	
	   	// ViewPager and its adapter use support library fragments, so use getSupportFragmentManager.
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts a 16dp page gap to pixels; at a display density of 2.0 this gives 32px.
		viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics()));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// The "index_position" extra picks the starting page; a missing extra or -1 leaves the
		// pager on page 0. Passing false jumps there without a scroll animation.
		if (openAtIndex) {
			Bundle extras = getIntent().getExtras();
			int position = -1;
			if (extras != null) {
			  	position = extras.getInt("index_position", -1);
			}
		   	if (position != -1) {
				viewPager.setCurrentItem(position, false);
		   	}
		}
		
		// The ad container with id contentAdLayout must exist in the photo_main layout.
		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));		
	}
    
    @Override
	protected boolean getHandleCustomWindowColor() {
    	return false;
    }

    /**
     * Fragment adapter that may destroy and recreate page fragments. fragmentRefs maps each
     * position to a weak reference to the fragment last instantiated there; onOptionsItemSelected
     * reads it to update pages without creating new ones.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    	
    	Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    	
		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		    super.destroyItem(container, position, object);
		    WeakReference<Fragment> reference = fragmentRefs.get(position);
		    if (reference != null) {
		    	reference.clear();
		    }
		}
		
		@Override
		public int getCount() {
			return getResources().getStringArray(R.array.Photogallery_1598939809_b3263ca1ca_photo_files).length;
		}
		
		@Override
		public Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources == null) {
				return null;
			}
    		String[] files = resources.getStringArray(R.array.Photogallery_1598939809_b3263ca1ca_photo_files);
    		String[] titles = resources.getStringArray(R.array.Photogallery_1598939809_b3263ca1ca_photo_titles);
    		String[] captions = resources.getStringArray(R.array.Photogallery_1598939809_b3263ca1ca_photo_captions);
			if (files == null || titles == null || captions == null) {
				return null;
			}
			return PhotoViewerFragment.newInstance(
					"Photogallery_1598939809_b3263ca1ca/gallery_9/" + files[position],
					titles[position],
					captions[position],
					captionsVisible,
					imageLoader
					);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
			    WeakReference<Fragment> reference = fragmentRefs.get(position);
			    if (reference != null) {
			    	reference.clear();
			    }
			    fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}
    }

    final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any wallpaper change while a direct set is pending shows one toast and then clears
			// the flag, so later changes stay silent.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

    /**
     * Builds an ACTION_SEND intent for the image at position by copying the asset into
     * getFilesDir(). Returns null when sharing is off, the position has no asset path, or any step
     * of the copy or URI lookup throws.
     */
    private Intent buildShareIntent(int position) {
		if (!shareEnabled) {
			return null;
		}
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("image/*");
    	// Copy the asset into app storage so it can be shared through the file provider.
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
    		// Keeps the dot, so "a.jpg" yields ".jpg".
    		String extension = assetPath.substring(assetPath.lastIndexOf("."));
    		// The name is the current time in milliseconds plus the extension, e.g. "12345.jpg",
    		// so repeated shares write separate files.
    		String shareFileName = System.currentTimeMillis() + extension;
    		File shareFile = new File(getFilesDir(), shareFileName);
    		try {
    			InputStream assetInputStream = getAssets().open(assetPath);
    			int size = 0;
    			byte[] buffer = new byte[1024];
    			FileOutputStream fout = new FileOutputStream(shareFile);
    			// Copies in 1 KB chunks until read returns 0 or -1.
    			while ((size = assetInputStream.read(buffer, 0, 1024)) > 0) {
    				fout.write(buffer, 0, size);
    			}		
    			fout.close();
    			assetInputStream.close();
    			// The authority is the package name plus ".provider"; the receiving app gets a
    			// content URI rather than a raw file path.
    			Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", shareFile);
    			// Without the read grant the chosen app could not open the content URI.
    			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    			intent.putExtra(Intent.EXTRA_STREAM, uri);
    		} catch (Exception e) {
    			return null;
    		}
        } else {
        	return null;
		}
		return intent;
	}
    
    /**
     * Uses the same folder prefix as getItem, so shared and wallpaper images are the asset the
     * page shows. Positions outside the files array give "".
     */
    private String getAssetPath(int position) {
    	String[] files = getResources().getStringArray(R.array.Photogallery_1598939809_b3263ca1ca_photo_files);
        String assetPath;
    	if (position >= 0 && position < files.length && files[position] != "") {
    		assetPath = "Photogallery_1598939809_b3263ca1ca/gallery_9/" + files[position];
    	} else {
    		assetPath = "";
    	}
    	return assetPath;
	}

    @Override
	public final void onPageScrollStateChanged(final int state) {
    }

    @Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
   		updateFragment(position, captionsVisible, false);
   		updateFragment(position + 1, captionsVisible, false);
    }

    @Override
	public final void onPageSelected(final int position) {
    	viewPager.activeItem = null;
		updateFragment(position, captionsVisible, false);
    }

    /**
     * The captionsEnabled parameter shadows the field and carries the wanted visibility, not the
     * feature flag. Out-of-range positions are ignored before the adapter is asked for a fragment.
     */
    private void updateFragment(final int position, final boolean captionsEnabled, final boolean force) {
		if (position < 0 || position >= pagerAdapter.getCount()) {
			return;
		}
    	PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
    	if (fragment != null) {
    		fragment.setCaptionsVisible(captionsEnabled, force);
    	}
    }

    /**
     * Picks one of two wallpaper routes for the page at position; does nothing when wallpaper is
     * disabled.
     */
    private void setWallpaperAt(int position) {
    	
    	if (!wallpaperEnabled) {
			return;
		}
		
		// The direct WallpaperManager route is taken only below Gingerbread and only when the
		// compat helper does not prefer a chooser; all other cases go through openSetAsChooser.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.isChooserPreferred()) {
        	
    		String assetPath = getAssetPath(position);
            
            if (assetPath != "") {
	        	
        		try {
    				// Set before setStream so the change broadcast that the write triggers finds
    				// the flag already set.
    				wallpaperPending = true;
    				InputStream inputStream = getResources().getAssets().open(assetPath);
    				WallpaperManager.getInstance(this).setStream(inputStream);
    				getActivityTitleForAnalytics();
    				return;
    			} catch (IOException e) {
    				wallpaperPending = false;
    	    		Toast.makeText(Photogallery_1598939809_b3263ca1ca_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    			}
            } else {
            	return;
            }	
				
		} else {
			
			openSetAsChooser(position);
			return;
		}
    }

	/**
	 * Saves the image to Pictures, resolves a MediaStore content URI for it and offers an
	 * ACTION_ATTACH_DATA chooser. If no app handles that intent, it opens the compat fallback
	 * picker when one exists, or else sets the wallpaper directly from the asset.
	 */
	private void openSetAsChooser(int position) {
		
		if (!wallpaperEnabled) {
			return;
		}
		
		String assetPath = getAssetPath(position);
        if (assetPath == "") {
        	return;
        }
    	
    	Uri uri = saveToPictures(position, wallpaperEnabled);
    	
    	File savedFile = new File(uri.getPath());
        // Replaces the file URI with a MediaStore content URI; null when the file is neither
        // indexed nor present, which skips the chooser.
        uri = findOrInsertMediaUri(this, savedFile);
        
        if (uri != null) {        
        	
	        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("mimeType", "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			
			Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	    	// NEW_TASK starts the chooser in its own task.
	    	chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivityTitleForAnalytics();
			
		    try {
		    	startActivity(chooserIntent);
		    	return;
			} catch (ActivityNotFoundException e) {
				
				// No app handles "{attach data} to {image/*}".
				// Fall back to setting the wallpaper directly.
	  
    			if (WallpaperCompat.hasFallbackPicker()) {
    				// A fallback picker, when present, is preferred over writing the wallpaper
    				// directly.
    				WallpaperCompat.openFallbackPicker(this);
    				return;
    			}
    			
    			// Same direct route as in setWallpaperAt, reached only when no chooser target
    			// exists and no fallback picker is available.
    			try {
    	        	
    	    		if (assetPath != "") {
    		        	
    	        		try {
    	    				wallpaperPending = true;
    	    				InputStream inputStream = getResources().getAssets().open(assetPath);
    	    				WallpaperManager.getInstance(this).setStream(inputStream);
    	    				getActivityTitleForAnalytics();
    	    				return;
    	    			} catch (IOException e2) {
    	    				wallpaperPending = false;
    	    	    		Toast.makeText(Photogallery_1598939809_b3263ca1ca_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    	    			}
    	            } else {
    	            	return;
    	            }
    	    		
    			} catch (NullPointerException e2) {
    				return;
    			}
			}
		}
	}

	/**
	 * Copies the asset at position into a subfolder of the public Pictures directory under a name
	 * that does not collide, then asks the media scanner to index it. With isWallpaper true,
	 * "sunset.png" is saved as "wallpaper.png", or "wallpaper1.png" if that exists. Returns null
	 * for an empty asset path, otherwise the target file URI, even when the copy failed.
	 */
	private Uri saveToPictures(int position, boolean isWallpaper) {
    	
    	String[] files = getResources().getStringArray(R.array.Photogallery_1598939809_b3263ca1ca_photo_files);
        String assetPath;
    	if (position >= 0 && position < files.length && files[position] != "") {
    		assetPath = "Photogallery_1598939809_b3263ca1ca/gallery_9/" + files[position];
    	} else {
    		assetPath = "";
    	}	
    	
      	Uri uri = null;            
      	if (assetPath != "") {	      	
	      	uri = Uri.parse(assetPath);
	  		if (uri != null) {
	  			
	  			String fileName = uri.getLastPathSegment();
	  			String extension = fileName.substring(fileName.lastIndexOf("."));
	  			if (isWallpaper) {
	  			    	if (fileName != null && !"".equals(fileName)) {
	  					extension = fileName.substring(fileName.lastIndexOf("."));
	  			    		fileName = "wallpaper";
	  			    	} else {
	  			    		fileName = "wallpaper";
	  			    		extension = ".jpg";
	  			    	}
	  			} else {
	  			    	if (fileName == null || "".equals(fileName)) {
	  			    		fileName = "image";
	  			    		extension = ".jpg";
	  			    }
	  			}
	  			
	  			File f;
	  			// Froyo and later use the public Pictures directory API; older builds join the
	  			// same path by hand, so both land in the same subfolder.
	  			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	  				f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mp3 Rita Sugiarto");
	  			} else {
	  				f = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mp3 Rita Sugiarto");
	  			}
	  			if (!f.exists()) {
	  				// Creates the subfolder and any missing parents on first save.
	  				f.mkdirs();
	  			}
	  			String path = f.getAbsolutePath();
	  			if (path != null) {
	  				path = uniqueFileUrl(path, fileName, extension);
	  			}
	  			uri = null;
	  			if (path != null) {
	  				// Parsing the file URL lets uri.getPath() give back the plain file system path
	  				// for the File below.
	  				uri = Uri.parse(path);					
	  			}
	  			f = null;
	  			if (uri != null) {
	  				f = new File(uri.getPath());
	  			}
	  			// If there is a file name, save it.
	  			if (f != null) {
	  				try {
	  					// openFd needs the asset to be stored uncompressed in the package;
	  					// otherwise it throws an IOException, which is logged here and the URI is
	  					// still returned.
	  					copyAssetToFile(getResources().getAssets().openFd(assetPath), f);
	  					// Make sure this file shows up in the Gallery folder.    				    
	  					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	  			    } catch (IOException e) {
	  			    	e.printStackTrace();
	  			    }
	  			}
	  		}
        }
      	return uri;
    }

	/**
	 * Looks up the image by its absolute path in the MediaStore DATA column; a match with id 42
	 * yields EXTERNAL_CONTENT_URI with "/42" appended. With no match, an existing file is inserted
	 * and the insert result returned; a missing file gives null.
	 */
	private static Uri findOrInsertMediaUri(Context context, File newFile) {
		
        String path = newFile.getAbsolutePath();    
        // First, see if the path is found already.
        ContentResolver cr = context.getContentResolver();
        String [] columns = new String[] { MediaStore.Images.Media._ID };
        String where = MediaStore.Images.Media.DATA + "=? ";
        String [] selectionArgs = new String[] { path };
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, selectionArgs, null);
        
        if (cursor != null && cursor.moveToFirst()) {        	
	        // The file is found, so get the id and return the URI.
        	int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(index);
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        
        if (newFile.exists()) {
        	ContentValues values = new ContentValues();
        	values.put(MediaStore.Images.Media.DATA, path);    
        	// If no file is found but the file exists, insert it into to the media database.
        	return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
        	// Otherwise, there is nothing to save.
        	return null;
        }
    }

    /**
     * Tries fileName + extension, then appends 1, 2, and so on: with "wallpaper.jpg" and
     * "wallpaper1.jpg" present, the result ends in "wallpaper2.jpg".
     */
    private static String uniqueFileUrl(String directory, String fileName, String extension) {
        // Finds existing file names for a folder and returns a unique file URL.
        String newName = fileName + extension;
        File f = new File(directory, newName);
        int num = 0;
        while (f.exists()) {
			newName = fileName + ++num + extension;
			f = new File(directory, newName);
		}
        return "file://" + directory + File.separator + newName;
    }
    
    /**
     * Entry point for both wallpaper menu items. With permission granted it sets the wallpaper
     * right away; otherwise it shows a rationale dialog or requests directly, and
     * onRequestPermissionsResult continues with whichever page is current when the answer arrives.
     */
    private void checkStoragePermission() {
        
    	/*
    	 * If this permission has not already been granted, request it from the user.
    	 * If it has been granted already, go straight to setting the wallpaper.
    	 */
        permissionRequestCode = 2;
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
    			!= PackageManager.PERMISSION_GRANTED) {
    		/*
    		 * If a rationale should be shown, display it first and only request the
    		 * permission when the user confirms.
    		 */
    		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
    				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {		
        		String rationale = getString(R.string.file_save_permission_request);    			
    			OnClickListener listener = new DialogInterface.OnClickListener() {	
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// Both dialog buttons share this listener; only the positive button leads
    					// to a request, and cancel does nothing.
    					switch (which) {
    					case DialogInterface.BUTTON_POSITIVE:
				        	ActivityCompat.requestPermissions(Photogallery_1598939809_b3263ca1ca_Content.this, 
				        			new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
    					}
    				}
    			};				
    			showPermissionRationale(rationale, listener);    			
        	} else {
	        	// The result arrives in onRequestPermissionsResult().
	        	ActivityCompat.requestPermissions(Photogallery_1598939809_b3263ca1ca_Content.this, 
	        			new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
	        }
    		
    	} else {
    		// Permission is already granted.
    		setWallpaperAt(viewPager.getCurrentItem());
    	}
    }
    
    @Override
	public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    	// Relay results for other request codes to the parent class.
    	if (requestCode != 2) {
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		return;
    	}
    	
    	// Continue only if the permission was granted.
		if (0 < grantResults.length && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// An empty grantResults array, as with a cancelled request, or a denial leaves the
			// wallpaper unchanged.
			setWallpaperAt(viewPager.getCurrentItem());
		}
    }

	// Copies a file asset to another file.
    private static void copyAssetToFile(AssetFileDescriptor aFileDescriptor, File aDestination) throws IOException {
    	 
		// Copies through an 8 KB buffer until read returns -1. The finally block closes both
		// streams, and an IOException is logged and rethrown so saveToPictures can log it too.
		final int BUFFER_SIZE = 8192;
	    InputStream inputStream = null;
	    OutputStream output = null;
	    try {
	      try {
	        byte[] buffer = new byte[BUFFER_SIZE];
	        inputStream = new BufferedInputStream(aFileDescriptor.createInputStream());
	        output = new BufferedOutputStream(new FileOutputStream(aDestination));
	        int bytesRead;
	        while ( (bytesRead = inputStream.read(buffer)) != -1) {
	          output.write(buffer, 0, bytesRead);
	        }
	      } catch (IOException iSE) {
	        iSE.printStackTrace();
	        throw iSE;
	      }
	    } finally {
	      try {
	    	if (inputStream != null) inputStream.close();
	    	if (output != null) output.close();
	      } catch (IOException iSE) {
	    	iSE.printStackTrace();
	        throw iSE;
	      }
	    }
	    return;
    }
    
	private void showPermissionRationale(String rationale, OnClickListener okay) {
		// OK and Cancel share one listener, which tells them apart by the button constant it
		// receives.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(rationale).setPositiveButton(android.R.string.ok, okay).setNegativeButton(android.R.string.cancel, okay);
        builder.create().show();
	}
    
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; this instance must not be unregistered twice.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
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
		// The layout must provide a PhotoViewPager with id pager and a LinearLayout with id
		// contentAdLayout, since onCreate casts both.
		setContentView(R.layout.photo_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// Asks the shared checker whether the parent screen can be reached under the "material"
		// key.
		return parentChecker.check(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	// Replaces the unpinned detail styles with their pinned counterparts.
	@Override
	protected int getDetailOverridesResId() {
		// Swaps each unpinned detail style for its pinned counterpart; any other style id from the
		// parent class passes through unchanged.
		int contentOverrideResId = super.getDetailOverridesResId();
		if (contentOverrideResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			contentOverrideResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (contentOverrideResId == R.style.DetailOverrides_UnpinnedNoImage) {
			contentOverrideResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return contentOverrideResId;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1598939809_b3263ca1ca_activity_title);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Repeats the ad load from onCreate when the parent class triggers a delayed load.
		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
		
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Uses the same "CaptionState" key and true default as onCreate, and sets the flag before
		// the parent restores the rest of the state.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (outState != null) {
	    	outState.putBoolean("CaptionState", captionsVisible);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); // SHOW_AS_ACTION_ALWAYS mode.
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {    
		switch (item.getItemId()) {
		case R.id.captions:
			// Flips the shared flag, forces the current page to apply it, then pushes it without
			// force to every other page the adapter still holds.
			captionsVisible = !captionsVisible;
			int currentPage = viewPager.getCurrentItem();
			updateFragment(currentPage, captionsVisible, true);
			// Pages whose references were cleared, or that were never built, are skipped; they
			// pick up the flag from getItem when created.
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				// Only touch fragments the adapter already holds.
				Fragment cached = null;
				WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
				if (reference != null) {
					cached = reference.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
				if (i != currentPage && fragment != null) {
					fragment.setCaptionsVisible(captionsVisible, false);
				}
			}
			return true;
		case R.id.set_as_wallpaper:
			checkStoragePermission();
			return true;
		case R.id.share:
			// A null chooser, when sharing is off or the copy failed, is skipped without starting
			// an activity.
			Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
    }
	
	/**
	 * Wraps the share intent in a chooser titled with share_using; returns null when sharing is
	 * off or buildShareIntent returned null, and both callers check for that.
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent intent = buildShareIntent(position);
			if (intent != null) {
        		return Intent.createChooser(intent, getString(R.string.share_using));
			} else {
				return null;
	    	}
		} else {
        	return null;
        }
    }
	
}
