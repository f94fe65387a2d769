/*
 * Shows a swipeable gallery of photos bundled as app assets, with one fragment per page, and lets
 * the user toggle captions, share the current photo or set it as the wallpaper. The adapter builds
 * each page from three parallel string arrays of file names, titles and captions. The activity
 * keeps the caption state in captionsVisible, pushes it into fragments as pages change, and saves
 * it across recreation under "CaptionState". Sharing copies the asset into private storage and
 * passes it on through a file provider Uri. Setting a wallpaper first checks the write-storage
 * permission, then either exports the asset to the public Pictures folder for a system chooser or
 * streams it straight to WallpaperManager, and a receiver registered in onCreate and removed in
 * onDestroy shows a toast when a direct change completes.
 */
package com.RalveRex.NewProjectMedia;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Photogallery_1598939875_80da2146cb_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Both are created in onCreate; the page listener, the menu handlers and setFragmentCaptions
     * all assume they are already set.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * One static checker serves every instance and is used only by isParentReachable.
     */
    private static ThemeChecker parentChecker = new ThemeChecker();
    /**
     * Set to 2 by requestStoragePermission and read later by the rationale dialog's listener, so
     * that both request paths reach case 2 of onRequestPermissionsResult.
     */
    private int requestCode;

    private Uri exportImageToPictures(int imageIndex, boolean forWallpaper) {
        String photoPath = this.getPhotoAssetPath(imageIndex);
        Uri imageUri = null;
        if (photoPath != "") {
            Uri assetImageUri = Uri.parse(photoPath);
            if (assetImageUri != null) {
                String imageFileName = assetImageUri.getLastPathSegment();
                String imageFileExtension;
                if (forWallpaper) {
                    if (imageFileName != null && !"".equals(imageFileName)) {
                        imageFileExtension = imageFileName
                                .substring(imageFileName.lastIndexOf("."));
                        // With forWallpaper the original name is dropped and only its extension kept.
                        // For example, "beach.png" is saved as "wallpaper.png", or
                        // "wallpaperN.png" once that name is taken.
                        imageFileName = "wallpaper";
                    } else {
                        // If the asset path has no last segment, the exported file falls back to
                        // "wallpaper.jpg".
                        imageFileName = "wallpaper";
                        imageFileExtension = ".jpg";
                    }
                } else {
                    if (imageFileName != null && !"".equals(imageFileName)) {
                        imageFileExtension = imageFileName
                                .substring(imageFileName.lastIndexOf("."));
                    } else {
                        // Same fallback outside wallpaper mode, giving "image.jpg".
                        imageFileName = "image";
                        imageFileExtension = ".jpg";
                    }
                }
                File folder;
                // FROYO and later builds use the public Pictures directory API. Older builds build
                // the same path by hand from the external storage root plus "Pictures".
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    folder = new File(android.os.Environment
                            .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES)
                            , File.separator + "Mp3 Rita Sugiarto");
                } else {
                    folder = new File(android.os.Environment
                            .getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Mp3 Rita Sugiarto");
                }
                // Creates the folder and any missing parent folders on the first export; later
                // exports find it in place.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String folderPath = folder.getAbsolutePath();
                String availableFileUrl = null;
                if (folderPath != null) {
                    // The name is checked against files already in the folder, so repeated exports
                    // of the same photo add numbered copies instead of replacing the first one.
                    availableFileUrl
                            = uniqueFileUrl(folderPath, imageFileName, imageFileExtension);
                }
                File outFile = null;
                if (availableFileUrl != null) {
                    imageUri = Uri.parse(availableFileUrl);
                    if (imageUri != null) {
                        outFile = new File(imageUri.getPath());
                    }
                }
                if (outFile != null) {
                    try {
                        // The asset is opened as a file descriptor, and copyAssetToFile writes its
                        // bytes to outFile before the scan broadcast is sent, so the scanner only
                        // sees the finished file.
                        copyAssetToFile(getResources().getAssets()
                                .openFd(photoPath), outFile);
                        // Add image to the Gallery
                        this.sendBroadcast(new android.content
                                .Intent(android.content.Intent
                                        .ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (java.io.IOException e) {
                        // A failed copy is logged and not rethrown; the caller still gets imageUri
                        // and must find out for itself whether the file exists.
                        e.printStackTrace();
                    }
                }
            }
        }
        return imageUri;
    }

    /**
     * Returns a file URL for a file in the given folder. When fileTemplate is for example
     * "imagename" with the extension ".jpg" and this file already exists then a URL is
     * returned including a number suffix, for example,
     * "file:///mnt/sdcard/imagename1.jpg". The returned URL from this method can be used to
     * create a new file without overwriting an existing file.
     */
    private static String uniqueFileUrl(String folderPath,
                                        String fileTemplate, String fileExt) {
        String newFileName = fileTemplate + fileExt;
        java.io.File newFile = new java.io.File(folderPath, newFileName);
        // The counter starts at 0 and is incremented before use, so the first numbered suffix
        // tried is 1.
        int i = 0;
        while (newFile.exists()) {
            i++;
            newFileName = fileTemplate + i + fileExt;
            newFile = new java.io.File(folderPath, newFileName);
        }
        // folderPath is absolute and starts with a separator, so the result has three slashes
        // after "file:".
        return "file://" + folderPath + File.separator + newFileName;
    }

    /**
     * Receives every wallpaper-changed broadcast while it is registered, no matter who made the
     * change. It shows the toast only when this activity set wallpaperSetPending for a direct set,
     * then clears the flag so each request gives at most one toast. Changes made through the
     * chooser never set the flag.
     */
    final class WallpaperChangeReceiver
            extends android.content.BroadcastReceiver {
        @Override
        public final void onReceive(android.content.Context context, android.content.Intent intent) {
            if (Photogallery_1598939875_80da2146cb_Content.this.wallpaperSetPending) {
                android.widget.Toast.makeText(context, R.string.wallpaper_set_successfully,
                        android.widget.Toast.LENGTH_LONG).show();
                Photogallery_1598939875_80da2146cb_Content.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * Sets the wallpaper at once when WRITE_EXTERNAL_STORAGE is already held. Otherwise it shows a
     * rationale first or asks directly, and the answer arrives in onRequestPermissionsResult.
     * There the wallpaper is set for whichever page is current at that moment, not necessarily the
     * page shown when the user asked.
     */
    private void requestStoragePermission() {
        requestCode = 2;
        // Check if permission is granted before writing external storage.
        if (ContextCompat
                .checkSelfPermission(this, android.Manifest
                        .permission.WRITE_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale text is a string resource. The dialog only leads to a permission
                // request when the user confirms.
                showPermissionRationale(getString(R.string
                                .file_save_permission_request),
                        new DialogInterface
                                .OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Both dialog buttons share this listener, so it checks which one
                                // was pressed. Cancel makes no request, and the wallpaper is not
                                // set.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // User clicked OK, so request the
                                    // permission.
                                    ActivityCompat.requestPermissions(
                                            Photogallery_1598939875_80da2146cb_Content.this,
                                            new String[]{
                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            requestCode);
                                }
                            }
                        });
            } else {
                // No explanation needed; request the permission.
                ActivityCompat
                        .requestPermissions(this,
                                new String[]{android.Manifest.permission
                                        .WRITE_EXTERNAL_STORAGE},
                                2);
            }
        } else {
            // Permission already granted, so set the wallpaper.
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Builds an OK/Cancel dialog in which both buttons call the same listener, which tells them
     * apart by the button id it is given.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    /**
     * Manages the fragment instances associated with each photo in the photoViewer.
     */

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds weak references to the instantiated fragments in the pager.
         */
        java.util.Map<Integer, java.lang.ref.WeakReference<Fragment>>
                fragmentCache = new java.util.HashMap<>();

        /**
         * The fragment manager must be the activity's support manager, as passed in onCreate.
         */
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reads the three parallel arrays on every call and builds a fragment for position, so the
         * title and caption arrays need at least as many entries as the file array, which alone
         * sets getCount. The fragment gets captionsVisible and imageLoader as they are when it is
         * created, so later caption toggles must be pushed into it through setCaptionsVisible. It
         * returns null only when Resources or one of the arrays is null.
         */
        @Override
        public Fragment getItem(int position) {
            android.content.res.Resources res = getResources();
            if (res != null) {
                String[] photoFileNames = res
                        .getStringArray(R.array.Photogallery_1598939875_80da2146cb_photo_files);
                String[] photoTitles
                        = res.getStringArray(R.array.Photogallery_1598939875_80da2146cb_photo_titles);
                String[] photoCaptions
                        = res.getStringArray(R.array.Photogallery_1598939875_80da2146cb_photo_captions);
                // The asset prefix here matches the one built by getPhotoAssetPath, so the share
                // and wallpaper paths point at the same file as the displayed page.
                if ((photoFileNames != null) && (photoTitles != null) && (photoCaptions != null))
                    return com.RalveRex.NewProjectMedia.PhotoViewerFragment.newInstance
                            ("Photogallery_1598939875_80da2146cb/gallery_10/" + photoFileNames[position],
                                    photoTitles[position],
                                    photoCaptions[position],
                                    captionsVisible, imageLoader);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass hands back the fragment already held for position or creates one
            // through getItem. This is why setFragmentCaptions can call this method to reach a
            // page's live fragment.
            Object obj = super.instantiateItem(container, position);
            // hold a weak reference to the fragment
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                java.lang.ref.WeakReference<Fragment> weakReference
                        = fragmentCache.get(position);
                // Any older reference for the same position is cleared before it is replaced, so
                // the map keeps exactly one reference per position.
                if (weakReference != null) {
                    weakReference.clear();
                }
                fragmentCache.put(position, new java.lang.ref.WeakReference<Fragment>(fragment));
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // The map entry stays after destruction but its reference is cleared, so later lookups
            // see get() return null and skip that position.
            super.destroyItem(container, position, obj);
            java.lang.ref.WeakReference<Fragment> weakReference
                    = fragmentCache.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count comes from the file-name array alone; the title and caption arrays do
            // not limit it.
            return getResources()
                    .getStringArray(R.array.Photogallery_1598939875_80da2146cb_photo_files).length;
        }

    }

    int currentIndex = -1;

    /**
     * If {@code true}, the photo gallery scrolls to the index passed in the
     * extras of the launching intent.
     */
    private boolean scrollToSavedIndex = true;

    /**
     * Indicates whether the "Set As Wallpaper" option ({@code true}) will be included in
     * the context and options menu or not.
     */
    private boolean wallpaperEnabled = !com.RalveRex.NewProjectMedia.BuildFlags.isWallpaperDisabled();

    /**
     * Indicates whether the "Share" option ({@code true}) for each photo will be included in
     * the context and options menu or not.
     */
    private boolean shareEnabled = true;

    /**
     * Indicates whether the "Show/Hide Captions" option ({@code true}) will be included
     * in the options menu.
     */
    private boolean captionsEnabled = true;
    /**
     * Receives broadcasts when the system accepts the user's selected
     * wallpaper.
     */
    private final WallpaperChangeReceiver
            wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Indicates whether the app is waiting for the system to complete the
     * outstanding wallpaper change request.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Show the photo captions if {@code true}, otherwise the caption will be hidden.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Set in onCreate before the adapter is attached, because getItem passes it to every fragment
     * it creates.
     */
    private ImageLoader imageLoader = null;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps the captions of the pages being scrolled in the current visibility state.
     */
    @Override
    public void onPageScrolled(int position,
                               float positionOffset, int positionOffsetPixels) {
        // While a swipe is under way, both the page leaving and the page coming into view get the
        // current caption state without animation. On the last page position + 1 equals getCount,
        // and the bounds check in setFragmentCaptions filters it out.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    /**
     * Indices outside 0 to getCount - 1, such as -1 or the count itself, are ignored. For valid
     * ones the fragment is fetched or created through instantiateItem rather than read from
     * fragmentCache.
     */
    private void setFragmentCaptions(int index, boolean visible, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Applies the current caption state to the newly selected page.
     */
    @Override
    public void onPageSelected(int position) {
        // The pager's activeItem is reset before the selected page takes on the current caption
        // state.
        viewPager.activeItem = null;
        setFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * Copy an asset to the given file location.
     */
    private static void copyAssetToFile(android.content.res.AssetFileDescriptor assetFd,
                                        File out) throws IOException {

        // Copies the asset in 8 KB chunks and creates or truncates the output file. A read or
        // write error is logged and rethrown so the caller sees it. The finally block closes the
        // input and then the output, and closing the buffered output writes out any bytes still
        // held in its buffer.
        InputStream in = null;
        OutputStream fileout = null;
        try {
            in = new java.io.BufferedInputStream(assetFd.createInputStream());
            fileout = new java.io.BufferedOutputStream(new java.io.FileOutputStream(out));
            byte[] buffer = new byte[8192];
            int flength;
            while ((flength = in.read(buffer)) != -1) {
                fileout.write(buffer, 0, flength);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            // Rethrown so the caller's catch runs and no scan broadcast is sent for a partial
            // copy.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fileout != null) {
                    fileout.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
                // An error on close is also rethrown, so a failed final write of buffered bytes is
                // reported like any other copy failure.
                throw e;
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The activity title string doubles as the name reported for analytics.
        return getString(R.string.Photogallery_1598939875_80da2146cb_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each of the two unpinned detail styles for its pinned counterpart. For example,
        // UnpinnedNoImage becomes PinnedNoImage, and any other style id is returned unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // Returning false leaves the window color to the base class's default handling.
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The names of the parent activities come from a shared array resource, not from this
        // class.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent can be reached is left to the shared static checker, queried with the
        // "material" key.
        return parentChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The group ids match those added in onCreateContextMenu: 1 is the wallpaper item and 3 is
        // the share item. Group 2 is never added here and is consumed without any action; any
        // other group goes to the superclass.
        final int index = viewPager.getCurrentItem();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // The wallpaper goes through the permission check first, and that check calls
                    // setWallpaper with the current page once access is granted.
                    requestStoragePermission();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    // createShareChooser returns null when sharing is off or the copy fails; in
                    // that case nothing is started, but the item still counts as handled.
                    Intent shareIntent = createShareChooser(index);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: the caption state and image loader are set before setAdapter,
        // the receiver is registered before any wallpaper request can be made, and the start page
        // is chosen once the adapter is in place.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1598939875_80da2146cb_activity_title);

        // Both captionsVisible and imageLoader must be set before setAdapter below, because
        // getItem copies them into each fragment as it is created. A saved state wins over
        // captionsEnabled, and a missing key counts as visible.
        captionsVisible = savedInstanceState != null
                ? savedInstanceState
                .getBoolean("CaptionState", true) : captionsEnabled;
        imageLoader = ImageLoader.getInstance(this);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the success toast can appear for as
        // long as the activity object exists, even while it is not in front.
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp into pixels for the current screen density. At a density of 2.0 this
        // gives a 32 px gap between pages.
        viewPager.setPageMargin((int) TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // scrollToSavedIndex starts true and is not changed in this class. The launching intent's
        // "index_position" extra picks the first page without animation, and a missing extra or -1
        // leaves the pager on page 0.
        if (scrollToSavedIndex) {
            android.os.Bundle extras = getIntent().getExtras();
            if (extras != null) {
                int index = extras.getInt("index_position", -1);
                if (index != -1) {
                    viewPager.setCurrentItem(index, false);
                }
            }
        }
        // Fills the content ad slot at creation; onDelayedAdLoad repeats the same call later.
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(
                R.id.contentAdLayout));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    android.view.ContextMenu.ContextMenuInfo menuInfo) {
        // Each enabled feature adds one item in its own group, 1 for wallpaper and 3 for share,
        // with item id and order 0. onContextItemSelected tells them apart by group id alone.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0,
                    R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3,
                    0,
                    0,
                    R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu may contain captions and set_as_wallpaper items, and each is removed
        // when its feature is turned off.
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code with the R.id.share id so that onOptionsItemSelected
            // handles it. It always shows in the toolbar with its icon.
            MenuItem shareItem =
                    menu.add(0, R.id.share, 0,
                            R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the content ad request made in onCreate when the base class triggers a delayed
        // load.
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(
                R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; every created instance registers exactly once
        // and unregisters here.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag first, so pages created afterwards by getItem pick up the
                // new value. The current page changes with animation, and other fragments still
                // held in the cache change without it.
                captionsVisible = !captionsVisible;
                final int currentIndex
                        = viewPager.getCurrentItem();
                setFragmentCaptions(currentIndex, captionsVisible, true);
                // Walks every index, skipping positions with no entry or with a cleared reference,
                // and skipping the current page, which was already updated above.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    java.lang.ref.WeakReference<Fragment> weakReference
                            = pagerAdapter.fragmentCache.get(i);
                    if (weakReference != null) {
                        cachedFragment = weakReference.get();
                    }
                    PhotoViewerFragment fragment
                            = (PhotoViewerFragment) cachedFragment;
                    if ((i != currentIndex) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                // Shares whichever page is current; a null chooser means the copy failed and
                // nothing is launched.
                android.content.Intent shareIntent =
                        createShareChooser(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            case R.id.set_as_wallpaper:
                // This item is removed from the menu when wallpapers are disabled, and
                // setWallpaper checks wallpaperEnabled again before doing anything.
                requestStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 2 is the storage request made for wallpapers; any other code goes to the
        // superclass.
        switch (requestCode) {
            case 2: {
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted.
                    setWallpaper(viewPager.getCurrentItem());
                }
                // Returns without further action when the permission was refused, so no wallpaper
                // is set.
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        // Reads the key written by onSaveInstanceState and falls back to visible when the key is
        // missing.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState
                    .getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        // Stores the caption flag under "CaptionState", which onCreate and onRestoreInstanceState
        // read back.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Copies the asset into the app's internal files folder under a name made of the current time
     * in milliseconds plus the asset's extension, for example "123456789.jpg". It then exposes the
     * copy through a file-provider Uri with a read grant. Any exception, such as a missing asset,
     * makes it return null.
     */
    private android.content.Intent createShareIntent(int index) {
        if (shareEnabled == true) {
            android.content.Intent sharingIntent =
                    new android.content.Intent(android.content.Intent.ACTION_SEND);
            // A generic image type is used so that any image-accepting app can appear in the
            // chooser.
            sharingIntent.setType("image/*");
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                // The extension includes its dot, taken from the last '.' in the asset path.
                String extension = assetPath
                        .substring(assetPath.lastIndexOf("."));
                String fileName = String.valueOf(System.currentTimeMillis()) +
                        extension;
                java.io.File tempFile = new File(
                        getFilesDir(), fileName);
                try {
                    InputStream stream
                            = getAssets().open(assetPath);
                    byte[] buf = new byte[1024];
                    int len;
                    FileOutputStream shareImageFileOutputStream
                            = new FileOutputStream(tempFile);
                    // Copies in 1 KB chunks until read reports no more bytes.
                    while ((len = stream.read(buf, 0, buf.length)) > 0) {
                        shareImageFileOutputStream.write(buf, 0, len);
                    }
                    shareImageFileOutputStream.close();
                    stream.close();
                    // The authority is the package name plus ".provider", and the Uri grants
                    // readers access to the private file without widening its file permissions.
                    Uri shareFileUri = com.RalveRex.NewProjectMedia.FileProviderWrapper.getUriForFile(
                            getApplicationContext(), getPackageName() + ".provider", tempFile);
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
                    return sharingIntent;
                } catch (Exception e) {
                    // Every failure in the copy or in building the Uri ends up here as a null,
                    // which createShareChooser passes on.
                    return null;
                }
            }
        }
        // Also null when sharing is turned off or the index maps to no asset path.
        return null;
    }

    /**
     * Wraps the share intent in the system chooser, titled by share_using, and passes on null when
     * no share intent could be built.
     */
    Intent createShareChooser(int index) {
        if (shareEnabled == true) {
            Intent shareIntent = createShareIntent(index);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Builds the asset path from the fixed gallery prefix and the file-name array. For example,
     * index 0 with the entry "a.jpg" gives "Photogallery_1598939875_80da2146cb/gallery_10/a.jpg".
     * An index outside the array, such as 5 with three entries, gives "", and the callers test for
     * that value.
     */
    private String getPhotoAssetPath(int index) {
        String assetPath = "";
        android.content.res.Resources res = getResources();
        String[] photoFileNames = res
                .getStringArray(R.array.Photogallery_1598939875_80da2146cb_photo_files);
        if (index >= 0 && index < photoFileNames.length) {
            if (photoFileNames[index] != "") {
                assetPath = "Photogallery_1598939875_80da2146cb"
                        + "/" + "gallery_10" + "/"
                        + photoFileNames[index];
            }
        }
        return assetPath;
    }

    /**
     * On GINGERBREAD and later, or when WallpaperCompat prefers it, the choice is handed to the
     * system through setAsImage. Otherwise the asset is streamed straight to WallpaperManager.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            // Use the system chooser where available
            if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.GINGERBREAD
                    || com.RalveRex.NewProjectMedia.WallpaperCompat.isChooserPreferred()) {
                setAsImage(index);
            } else {
                // set the wallpaper directly without the android chooser
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    android.content.res.Resources res = getResources();
                    try {
                        // The flag is set before setStream so that the wallpaper-changed broadcast
                        // this call causes finds it true and shows the success toast.
                        wallpaperSetPending = true;
                        InputStream stream = res.getAssets().open(assetPath);
                        WallpaperManager wallpaperManager =
                                WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(stream);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // The flag is cleared on failure so that a later change made by someone
                        // else does not show a success toast.
                        wallpaperSetPending = false;
                        android.widget.Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                android.widget.Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo under a "wallpaper" name (wallpaperEnabled is true whenever this runs),
     * finds or creates its MediaStore entry, and offers it to apps that handle ACTION_ATTACH_DATA
     * with read and write grants. If no such app exists, it tries the WallpaperCompat fallback
     * picker, and if there is none it sets the wallpaper directly as setWallpaper does.
     */
    private void setAsImage(int index) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                Uri uri = exportImageToPictures(index, wallpaperEnabled);
                // The content Uri is looked up from the exported file's path. If the file is not
                // there, the lookup returns null and nothing is launched.
                Uri contentUri = findOrInsertMediaUri(
                        this, new File(uri.getPath()));
                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA)
                            .setDataAndType(contentUri, "image/*")
                            .putExtra("mimeType", "image/*")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Reached only when startActivity finds no app for the attach intent.
                        if (com.RalveRex.NewProjectMedia.WallpaperCompat.hasFallbackPicker()) {
                            com.RalveRex.NewProjectMedia.WallpaperCompat.openFallbackPicker(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    android.content.res.Resources res = getResources();
                                    try {
                                        // Same direct path as in setWallpaper: the pending flag is
                                        // raised before setStream so the receiver can report
                                        // success.
                                        wallpaperSetPending = true;
                                        InputStream stream
                                                = res.getAssets().open(assetPath);
                                        WallpaperManager wallpaperManager
                                                = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(stream);
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperSetPending = false;
                                        android.widget.Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                android.widget.Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the image row whose DATA column exactly matches the file's absolute path and, if
     * one exists, builds its content Uri from _ID; for example, id 42 gives EXTERNAL_CONTENT_URI
     * followed by "/42". When there is no row but the file exists, it inserts a row holding only
     * the path and returns the Uri that insert gives back.
     */
    private static Uri findOrInsertMediaUri(Context context, File filePath) {
        String path = filePath.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (filePath.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // The file does not exist, for example because the export copy failed, so there is
                // nothing to register and the caller skips the chooser.
                return null;
            }
        }
    }

}
