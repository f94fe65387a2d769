/*
 * Shows a scrolling grid of gallery photos bundled as app assets, and lets the user open a photo
 * or use a long-press menu to set it as wallpaper or share it. PhotoIndexAdapter reads the
 * thumbnail list from a string-array resource and loads each thumbnail through ImageLoader. Taps
 * on a ViewHolder come back to the activity through OnPhotoClickListener, which starts the detail
 * screen. Wallpaper requests first check the storage-write permission, remembering the chosen
 * position in selectedPosition until the permission result arrives. The image is then streamed
 * straight into WallpaperManager or copied to the public pictures folder, registered with
 * MediaStore and handed to an "attach data" chooser. A wallpaper-changed receiver, registered in
 * onCreate and removed in onDestroy, shows a success toast only while a request made here is
 * pending.
 */
package com.RalveRex.NewProjectMedia;

import android.Manifest;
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
import android.content.res.AssetManager;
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

/**
 * Activity for the photo gallery feature.
 */
@SuppressWarnings("UnusedDeclaration")
public class Photogallery_1598939875_80da2146cb extends AndromoActivity
   implements OnPhotoClickListener
{
   /**
    * Adapter for the photo index grid
    */
   public static final class PhotoIndexAdapter extends RecyclerView.Adapter
   {
      /**
       * View holder for use by the photo index grid adapter
       */
      public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
         implements View.OnClickListener, View.OnCreateContextMenuListener
      {
         /**
          * Null when the inflated entry layout has no view with the thumbnail id; the constructor
          * and onBindViewHolder then skip all image work.
          */
         ImageView thumbnail = null;

         /**
          * Receives taps; it is the listener passed into the adapter, which is the activity
          * itself.
          */
         private OnPhotoClickListener clickHandler;
         /**
          * Each holder is built with the size worked out in the activity's onCreate and forces its
          * ImageView to that square size, so every cell in a row matches.
          */
         public ThumbnailViewHolder(final View itemView, final int thumbnailSize,
            final OnPhotoClickListener handler)
         {
            super(itemView);

            clickHandler = handler;
            itemView.setOnClickListener(this);

            // The context menu is attached only when at least one of its two entries would appear,
            // so a long press with both features off shows no empty menu. The flags are static so
            // this static nested class can read them without an activity reference.
            if ( Photogallery_1598939875_80da2146cb.wallpaperEnabled
               || Photogallery_1598939875_80da2146cb.shareEnabled )
               itemView.setOnCreateContextMenuListener(this);

            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            if (thumbnail != null)
               thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
         }
         /**
          * Passes on the adapter position the holder has now, not the one it was bound with, so a
          * tap after the data has changed still maps to the current row.
          */
         @Override public final void onClick(final View view)
         {
            if (clickHandler != null)
            {
               final int position = getAdapterPosition();
               clickHandler.openPhotoDetail(position);
            }
         }
         /**
          * Stores the row position as each menu item's id, so onContextItemSelected can recover
          * the photo index from item.getItemId(). The group id tells which action was picked.
          */
         @Override public final void onCreateContextMenu(final ContextMenu menu,
            final View view, final ContextMenu.ContextMenuInfo menuInfo)
         {
            final int position = getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if (Photogallery_1598939875_80da2146cb.wallpaperEnabled)
               menu.add(CONTEXT_MENU_GROUP_WALLPAPER, position, Menu.NONE,
                  R.string.photo_context_menu_wallpaper);
            if (Photogallery_1598939875_80da2146cb.shareEnabled)
               menu.add(CONTEXT_MENU_GROUP_SHARE, position, Menu.NONE,
                  R.string.photo_context_menu_share);
         }
      }

      /**
       * Shared loader from ImageLoader.getInstance. It returns a drawable at once when it can, and
       * otherwise loads in the background and reports through the callback.
       */
      private ImageLoader imageLoader = null;
      /**
       * This thumbnail array and the photo_files array read by getPhotoAssetPath are both indexed
       * by the same grid position, so entries must match position by position.
       */
      int layoutResId = R.array.Photogallery_1598939875_80da2146cb_photo_index_files;
      private final LayoutInflater inflater;
      Resources resources;
      String[] photoFiles;
      private int thumbnailSize;
      private OnPhotoClickListener clickListener;

      /**
       * Reads the thumbnail file list once at construction. The item count is therefore fixed for
       * this adapter's lifetime, which fits with setHasFixedSize in onCreate.
       */
      public PhotoIndexAdapter(final Context context, final int width, final OnPhotoClickListener listener)
      {
         inflater = LayoutInflater.from(context);
         imageLoader = ImageLoader.getInstance(context);
         resources = context.getResources();
         photoFiles = resources.getStringArray(layoutResId);
         thumbnailSize = width;
         clickListener = listener;
      }
      @Override
      public final int getItemCount()
      {
         return photoFiles.length;
      }
      @Override
      public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
      {
         // onCreateViewHolder only ever builds ThumbnailViewHolder, so this cast holds for every
         // holder this adapter receives.
         final ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;
         if (thumbnailHolder != null)
         {
            if (thumbnailHolder.thumbnail != null)
            {
               // Load the image, and also register a callback in case it needs to be
               // loaded from the asset package in the background.
               final String photoFile = "Photogallery_1598939875_80da2146cb/gallery_10/" + photoFiles[position];
               // The callback is told both the target view and the asset path, so a background
               // load that finishes later can set the right image.
               final ThumbnailLoadCallback callback = new ThumbnailLoadCallback( thumbnailHolder.thumbnail, photoFile);

               // Add the photo file name as a tag to the view, so that if the view is re-used
               // later to display a different image, we can tell that it is out-of-date.
               thumbnailHolder.thumbnail.setTag(photoFile);

               // If the drawable is available now it is set directly and the tag is cleared,
               // leaving no pending path on the view. A null result leaves the tag in place for
               // the background load to match against.
               final BitmapDrawable drawableImage = imageLoader.load(photoFile, callback);
               if (drawableImage != null)
               {
                  thumbnailHolder.thumbnail.setImageDrawable(drawableImage);
                  thumbnailHolder.thumbnail.setTag(null);
               }
            }
         }
      }
      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
      {
         // attachToRoot is false because RecyclerView adds the item view to the parent itself.
         View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.index_grid_entry, parent, false);

         return new ThumbnailViewHolder(itemView, thumbnailSize, clickListener);
      }
   }

   /**
    * Broadcast receiver for wallpaper changes
    */
   final class WallpaperChangeReceiver extends BroadcastReceiver
   {
      /**
       * Android sends the wallpaper-changed broadcast for any wallpaper change, including ones
       * made by other apps. The pending flag limits the toast to requests started by this
       * activity, and clearing it means one toast per request.
       */
      @Override public final void onReceive(
         final Context context
      , @SuppressWarnings("UnusedParameters") final Intent intent
      )
      {
         if (!wallpaperPending)
            return;
         Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
         wallpaperPending = false;
      }
   }

   /**
    * Group ids used to tell context-menu actions apart. The item id is used for the photo
    * position.
    */
   private static final int CONTEXT_MENU_GROUP_WALLPAPER = 1;
   private static final int CONTEXT_MENU_GROUP_SHARE = 3;
   /**
    * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
    */
   private static final int WALLPAPER_PERMISSION_REQUEST = 2;

   /**
    * Read once when the class loads. When false, the wallpaper menu entry is hidden and
    * setWallpaper and setAsImage return at once.
    */
   private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
   private static boolean shareEnabled = true;
   private static AndromoActivity.ThemeChecker navigationHelper = new AndromoActivity.ThemeChecker();
   private int pendingIndex = -1;
   /**
    * Set just before WallpaperManager.setStream and reset when that call throws. It is cleared by
    * WallpaperChangeReceiver once the change broadcast arrives.
    */
   private boolean wallpaperPending = false;
   /**
    * Created with the activity so the same instance can be registered in onCreate and unregistered
    * in onDestroy.
    */
   private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
   /**
    * Holds the photo index across the asynchronous permission request, so the result callback
    * knows which photo to use.
    */
   private int selectedPosition;
   /**
    * -1 means not yet assigned; onCreate fills it from LayoutHelper only in that case.
    */
   int analyticsSessionId = -1;

   /**
    * Read by the rationale dialog's OK handler when it calls requestPermissions, so that request
    * carries the same code that onRequestPermissionsResult matches.
    */
   int permissionRequestCode;

   /**
    * Both are worked out from the display size in onCreate. They stay 0 if the layout has no
    * RecyclerView.
    */
   private int thumbnailSize = 0;
   private int columnCount = 0;

   protected RecyclerView recyclerView;

   PhotoIndexAdapter photoAdapter;

   protected RecyclerView.LayoutManager layoutManager;
   private static final int LAYOUT_MODE_LINEAR = 0;
   private static final int LAYOUT_MODE_GRID = 1;

   /**
    * Chooses the layout manager in onCreate. With this starting value the grid branch and the
    * spacing decoration are used.
    */
   private int layoutMode = LAYOUT_MODE_GRID;

   /**
    * Creates a Uri by copying the specified asset file to the pictures directory
    * @param index The index of the picture
    * @param wallpaper true if the picture will be used as wallpaper
    * @return The file url to be used to access the asset, or null if no destination could be determined
    */
   private Uri copyAssetToPictures(final int index, final boolean wallpaper)
   {
      final AssetManager assetManager = getResources().getAssets();
      final String photoAssetPath = getPhotoAssetPath(index);
      if (photoAssetPath == "")
         return null;
      final Uri uri = Uri.parse(photoAssetPath);
      if (uri == null)
         return null;
      // The last path segment is the asset's file name, for example "beach.jpg". The extension is
      // taken from the last dot onward, giving ".jpg".
      String photoFileName = uri.getLastPathSegment();
      String photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
      // In wallpaper mode the base name is replaced by "wallpaper" and the extension is kept, so
      // "beach.jpg" becomes "wallpaper.jpg" before the uniqueness check. Without a usable name,
      // "wallpaper.jpg" or "image.jpg" is used.
      if (wallpaper)
      {
         if (photoFileName == null || "".equals(photoFileName))
         {
            photoFileName = "wallpaper";
            photoFileExtension = ".jpg";
         }
         else
         {
            photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
            photoFileName = "wallpaper";
         }
      }
      else
      {
         if (photoFileName == null || "".equals(photoFileName))
         {
            photoFileName = "image";
            photoFileExtension = ".jpg";
         }
      }

      final File dirFile;
      // Android 2.2 added getExternalStoragePublicDirectory. Older versions build the equivalent
      // Pictures path under external storage by hand.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
         dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mp3 Rita Sugiarto");
      else
         dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mp3 Rita Sugiarto");
      // Creating the folder first lets the FileOutputStream in copyAssetToFile open the
      // destination file.
      if (!dirFile.exists())
         dirFile.mkdirs();
      String wallpaperFileUrl = dirFile.getAbsolutePath();
      // Picks a file name not yet present in the folder, so earlier copies are never overwritten.
      if (wallpaperFileUrl != null)
         wallpaperFileUrl = uniqueFileUrl(wallpaperFileUrl, photoFileName, photoFileExtension);
      final File destFile;
      final Uri destUri;
      if (wallpaperFileUrl != null)
      {
         destUri = Uri.parse(wallpaperFileUrl);
         if (destUri != null)
            destFile = new File(destUri.getPath());
         else
            destFile = null;
      }
      else
      {
         destUri = null;
         destFile = null;
      }
      if (destFile != null)
      {
         try
         {
            final AssetFileDescriptor fd = assetManager.openFd(photoAssetPath);
            copyAssetToFile(fd, destFile);
            // The scanner broadcast asks the media scanner to index the new file, so it appears in
            // gallery apps.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(destUri);
            this.sendBroadcast(mediaScanIntent);
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }
      // The Uri is returned even when the copy threw, because the IOException is only logged here.
      // Callers cannot tell from the result whether the file was written.
      return destUri;
   }

   /**
    * Copies data from the specified asset to a file
    * @param fd Asset file descriptor
    * @param destFile The file to be copied to
    * @throws IOException
    */
   private static void copyAssetToFile(final AssetFileDescriptor fd, final File destFile)
      throws IOException
   {
      // Streams the asset into destFile in 8 KB chunks until read returns -1. Both streams are
      // closed in the finally block. Any IOException, from the copy or from closing, is printed
      // and rethrown to the caller.
      InputStream in = null;
      OutputStream out = null;
      try
      {
         final byte[] buff = new byte[8192];
         in = new BufferedInputStream(fd.createInputStream());
         out = new BufferedOutputStream(new FileOutputStream(destFile));
         while (true)
         {
            final int readCount = in.read(buff);
            if (readCount == -1)
               break;
            out.write(buff, 0, readCount);
         }
      }
      catch (IOException exception)
      {
         exception.printStackTrace();
         throw exception;
      }
      finally
      {
         try
         {
            if (in != null)
               in.close();
            if (out != null)
               out.close();
         }
         catch (IOException exception)
         {
            exception.printStackTrace();
            throw exception;
         }
      }
   }

   /**
    * Searches the phone's MediaStore for file to see if the given file exists.
    * If so,the corresponding URI is returned.  Otherwise the file is loaded into
    * the MediaStore and the corresponding URI is returned.
    * @param ctx The context that provides access to the content resolver service
    * @param file The file to be found or loaded into MediaStore
    * @return The URI corresponding to the file in the MediaStore, or null if the file does not exist
    */
   private static Uri findMediaStoreUri(final Context ctx, final File file)
   {
      // Find the media store location
      final String filePath = file.getAbsolutePath();
      // Finds the MediaStore row whose DATA column equals the file's absolute path. A match gives
      // a content Uri of the form EXTERNAL_CONTENT_URI/<id>. With no match and an existing file, a
      // new row is inserted with just that path. If the file does not exist, the result is null.
      final Cursor cursor = ctx.getContentResolver().query(
         MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
         new String[] { MediaStore.Images.Media._ID },
         MediaStore.Images.Media.DATA + "=? ",
         new String[] { filePath }, null);
      if (cursor != null && cursor.moveToFirst())
      {
         final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
         final int id = cursor.getInt(columnIndex);
         return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      }
      else
      {
         if (file.exists())
         {
            // Not yet known to the media store, so insert it
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         }
      }
      return null;
   }

   /**
    * Returns a unique file url for saving a photo for wallpaper
    * @param directoryFileUrl Path of the directory the photo is saved in
    * @param fileName The name of the file to be saved
    * @param fileExtension The extension of the file to be saved
    * @return A unique file url
    */
   private static String uniqueFileUrl(
      final String directoryFileUrl, final String fileName, final String fileExtension)
   {
      String uniqueFileName = fileName + fileExtension;
      File file = new File(directoryFileUrl, uniqueFileName);

      for (int i = 1; file.exists(); i++)
      {
         uniqueFileName = fileName + i + fileExtension;
         file = new File(directoryFileUrl, uniqueFileName);
      }
      return "file://" + directoryFileUrl + File.separator + uniqueFileName;
   }

   /**
    * Returns the file path to the specified file in the asset package.
    * @param index The file index
    * @return The response.
    */
   private String getPhotoAssetPath(final int index)
   {
      // The array is read from resources on each call; index must be within its bounds.
      final String[] photoFiles
         = getResources().getStringArray(R.array.Photogallery_1598939875_80da2146cb_photo_files);
      // Gives the path inside the asset package, under the gallery folder, or "" for an empty
      // entry. Callers check for that value before opening the asset.
      return (photoFiles[index] != "") ? "Photogallery_1598939875_80da2146cb/gallery_10/" + photoFiles[index]
         : "";
   }

   /**
    * Sets the specified picture as the device wallpaper
    * @param index The index of the picture (assumed to be valid)
    */
   private void setWallpaper(final int index)
   {
      // Chooses how to apply the wallpaper. Before Android 2.3, unless WallpaperCompat prefers the
      // chooser, the asset is streamed straight into WallpaperManager. Otherwise the work goes to
      // setAsImage, which offers a "set as" chooser.
      if (!wallpaperEnabled)
         return;
      if ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
         && (!WallpaperCompat.isChooserPreferred())
         )
      {
         final String photoFile = getPhotoAssetPath(index);
         if (photoFile == "")
            return;
         try
         {
            // The flag is raised before setStream so the change broadcast that the call triggers
            // finds it set.
            wallpaperPending = true;
            InputStream inputStream = getResources().getAssets().open(photoFile);
            WallpaperManager.getInstance(this).setStream(inputStream);
            getActivityTitleForAnalytics();
         }
         catch (IOException exception)
         {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
         }
      }
      else
         setAsImage(index);
   }

   /**
    * Shows the "set as" dialog for the given image
    * @param index The index of the picture (assumed to be valid)
    */
   private void setAsImage(final int index)
   {
      // Copies the photo into the pictures folder, gets a MediaStore content Uri for the copy and
      // offers it through an ACTION_ATTACH_DATA chooser. If no activity can take it, a fallback
      // picker is tried. After that the asset is set directly as wallpaper.
      if (!wallpaperEnabled)
         return;

      final String photoFile = getPhotoAssetPath(index);
      if (photoFile == "")
         return;

      // wallpaperEnabled is true here because of the check above, so the copy is always saved
      // under the "wallpaper" base name.
      final Uri fileUrl = copyAssetToPictures(index, wallpaperEnabled);
      final Uri dataUri = findMediaStoreUri(this, new File(fileUrl.getPath()));
      if (dataUri == null)
         return;

      final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
      intent.setDataAndType(dataUri, "image/*");
      intent.putExtra("mimeType", "image/*");
      // Gives the app picked in the chooser permission to read and write the shared content Uri.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
      // NEW_TASK lets the chosen wallpaper or contact app start in its own task.
      chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      getActivityTitleForAnalytics();

      try
      {
         // On success the method ends here. Only an ActivityNotFoundException leads on to the
         // fallback picker or the direct WallpaperManager path below.
         startActivity(chooser);
         return;
      }
      catch (ActivityNotFoundException anf)
      {
         if (WallpaperCompat.hasFallbackPicker())
         {
            WallpaperCompat.openFallbackPicker(this);
            return;
         }
      }

      // Set the wallpaper instead
      try
      {
         if (photoFile == "")
            return;
         // Same direct path as in setWallpaper. The pending flag is raised first so the change
         // broadcast produces the success toast.
         wallpaperPending = true;
         InputStream inputStream = getResources().getAssets().open(photoFile);
         WallpaperManager.getInstance(this).setStream(inputStream);
         getActivityTitleForAnalytics();
      }
      catch (IOException exception)
      {
         wallpaperPending = false;
         Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
      catch (NullPointerException ignored)
      {
      }
   }

   /** {@inheritDoc} */
   @Override public final void openPhotoDetail(final int position)
   {
      // The detail activity is looked up by class name at run time. If that class is absent, the
      // tap does nothing.
      final Class<?> photoDetailActivityClass;
      try
      {
         photoDetailActivityClass = Class.forName("com.RalveRex.NewProjectMedia.Photogallery_1598939875_80da2146cb_Content");
      }
      catch (ClassNotFoundException e)
      {
         return;
      }

      final Intent intent = new Intent(Photogallery_1598939875_80da2146cb.this, photoDetailActivityClass);
      // CLEAR_TOP reuses a detail activity already on the back stack instead of stacking a second
      // one. index_position tells it which photo to show.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      ActivityNavigator.startActivity(this, intent);
   }

   /** {@inheritDoc} */
   @Override protected String getActivityTitleForAnalytics()
   {
      // The same title resource is used for the toolbar in onCreate.
      return getString(R.string.Photogallery_1598939875_80da2146cb_activity_title);
   }

   /** {@inheritDoc} */
   @Override protected String getActivityTypeForAnalytics()
   {
      return "Photo Index";
   }

   /** {@inheritDoc} */
   @Override protected boolean getHandleCustomWindowColor()
   {
      return false;
   }

   /** {@inheritDoc} */
   @Override public String[] getParentClassNamesArray()
   {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   /** {@inheritDoc} */
   @Override protected boolean isDetailActivity()
   {
      return false;
   }

   /** {@inheritDoc} */
   @Override protected boolean isParentReachable()
   {
      // The result comes from the shared ThemeChecker instance, which is handed this activity and
      // the key "material".
      return navigationHelper.check(this, "material");
   }

   /** {@inheritDoc} */
   @Override protected boolean isToolbarEnabled()
   {
      return true;
   }

   /** {@inheritDoc} */
   @Override public void onBackPressed()
   {
      super.onBackPressed();
   }

   /** {@inheritDoc} */
   @Override public boolean onContextItemSelected(MenuItem item)
   {
      // onCreateContextMenu stored the photo position as the item id. An id of -1 means the item
      // did not come from that menu, so the superclass handles it.
      final int position = item.getItemId();
      if (position == -1)
         return super.onContextItemSelected(item);
      boolean returnValue = true;

      switch (item.getGroupId())
      {
         case CONTEXT_MENU_GROUP_WALLPAPER:
         {
            if (wallpaperEnabled)
            {
               // The position and request code are saved before any permission step, because the
               // permission flow finishes in a later callback.
               permissionRequestCode = WALLPAPER_PERMISSION_REQUEST;
               selectedPosition = position;

               // If the storage-write permission is already granted, setWallpaper runs at once.
               // Otherwise the code either shows the rationale dialog or asks directly, and the
               // work continues in onRequestPermissionsResult.
               if (ContextCompat.checkSelfPermission(this,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
               {
                  if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                     Manifest.permission.WRITE_EXTERNAL_STORAGE))
                  {
                     // Show an explanation to the user *asynchronously* -- don't block
                     // this thread waiting for the user's response! After the user
                     // sees the explanation, try again to request the permission.
                     DialogInterface.OnClickListener dialogClickListener =

                        new DialogInterface.OnClickListener()
                        {
                           @Override
                           public void onClick(DialogInterface dialog, int which)
                           {
                              // Only the OK button starts the request. Cancel closes the dialog
                              // and nothing else happens.
                              if (which == DialogInterface.BUTTON_POSITIVE)
                              {
                                 ActivityCompat.requestPermissions(Photogallery_1598939875_80da2146cb.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                              }
                           }
                        };

                     String message = getString(R.string.file_save_permission_request);
                     new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener)
                        .create().show();
                  }
                  else
                  {
                     // No explanation needed, we can request the permission.
                     ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WALLPAPER_PERMISSION_REQUEST);
                  }
               }
               else
               {
                  // Permission has already been granted
                  setWallpaper(selectedPosition);
               }
            }
            break;
         }
         // Group 2 is not used by onCreateContextMenu. It is consumed without action and still
         // returns true.
         case 2:
            break;
         case CONTEXT_MENU_GROUP_SHARE:
         {
            Intent shareIntent = null;
            if (shareEnabled)
            {
               // The share Uri points at the app's file asset provider, with the asset path
               // appended. This lets other apps read the bundled image without copying it to
               // storage first. An empty asset path cancels the share.
               shareIntent = new Intent(Intent.ACTION_SEND);
               shareIntent.setType("image/jpeg");
               String photoFile = getPhotoAssetPath(position);
               if (photoFile != "")
               {
                  shareIntent.putExtra(Intent.EXTRA_STREAM,
                     Uri.parse("content://com.RalveRex.NewProjectMedia.provider.FileAssetProvider/"
                     + String.valueOf(photoFile)));
                  shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
               }
               else
                  shareIntent = null;
            }
            if (shareIntent != null)
               startActivity(shareIntent);
            break;
         }
         // Any other group goes to the superclass, and its return value is passed back.
         default:
            returnValue = super.onContextItemSelected(item);
            break;
      }
      return returnValue;
   }

   /** {@inheritDoc} */
   @Override public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Registered before the layout work so wallpaper-change broadcasts are caught for the
      // activity's whole life. It is paired with unregisterReceiver in onDestroy.
      final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      registerReceiver(wallpaperReceiver, filter);
      if (analyticsSessionId == -1)
         analyticsSessionId = LayoutHelper.getDefaultId(this);

      setToolbarTitle(R.string.Photogallery_1598939875_80da2146cb_activity_title);
      recyclerView = (RecyclerView) findViewById(R.id.recycler);
      if (recyclerView != null)
      {
         final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
         // The starting size is a third of the shorter side. For example, on a 1000x1600 display
         // that is min(333, 533) = 333.
         thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

         // Keep thumbnails as wide as possible
         columnCount = display.getWidth() / thumbnailSize;
         // A remainder bumps the count up by one: 1000 / 333 = 3, and 3 < 3.003, so there are 4
         // columns. On 1080x1920, 1080 / 360 = 3 exactly, so 3 columns stay.
         if ((double) columnCount < (double) display.getWidth() / (double) thumbnailSize)
            columnCount = columnCount + 1;

         // The width is then shared evenly among the columns: 1000 / 4 = 250 px. The thumbnails
         // fill the row, and none is larger than the starting size.
         thumbnailSize = display.getWidth() / columnCount;

         // Safe to set because the adapter's item count does not change after it is built.
         recyclerView.setHasFixedSize(true);

         switch (layoutMode)
         {
            case LAYOUT_MODE_GRID:
               layoutManager = new GridLayoutManager(this, columnCount);
               break;
            case LAYOUT_MODE_LINEAR:
            default:
               layoutManager = new LinearLayoutManager(this);
               break;
         }
         recyclerView.setLayoutManager(layoutManager);

         // The activity is passed as the click listener, so taps reach openPhotoDetail.
         photoAdapter = new PhotoIndexAdapter(this, thumbnailSize, this);

         // Spacing is added only in grid mode, using a 4.0 value given to GridSpacingDecoration.
         if (layoutMode == LAYOUT_MODE_GRID)
         {
            GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(
               this, 4.0F);
            recyclerView.addItemDecoration(spacingDecoration);
         }

         recyclerView.setAdapter(photoAdapter);
      }
      // Runs even when the RecyclerView is missing, so the content ad area is filled in either
      // case.
      AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
   }

   /** {@inheritDoc} */
   @Override public boolean onCreateOptionsMenu(final Menu menu)
   {
      return super.onCreateOptionsMenu(menu);
   }

   /** {@inheritDoc} */
   @Override public void onDelayedAdLoad()
   {
      super.onDelayedAdLoad();
      // The content ad is requested again when the delayed-ad callback fires.
      AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
   }

   /** {@inheritDoc} */
   @Override public void onDestroy()
   {
      super.onDestroy();
      // Unregisters the receiver added in onCreate, so the activity does not stay registered after
      // it is destroyed.
      unregisterReceiver(wallpaperReceiver);
   }

   /** {@inheritDoc} */
   @Override public boolean onOptionsItemSelected(final MenuItem item)
   {
      return super.onOptionsItemSelected(item);
   }

   /** {@inheritDoc} */
   @Override public void onPause()
   {
      super.onPause();
   }

   /** {@inheritDoc} */
   @Override public void onRequestPermissionsResult(int requestCode,
      String permissions[], int[] grantResults)
   {
      // For the wallpaper request code, an empty or denied result does nothing further. A grant
      // uses the position saved in onContextItemSelected. The method returns early so the
      // superclass never sees this code.
      switch (requestCode)
      {
         case WALLPAPER_PERMISSION_REQUEST:
         {
            if (grantResults.length > 0
               && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               // Permission was granted
               setWallpaper(selectedPosition);
            }
            return;
         }
      }
      // Request codes this activity does not use are handled by the superclass.
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   /** {@inheritDoc} */
   @Override public void onResume()
   {
      super.onResume();
   }

   /** {@inheritDoc} */
   @Override public void onStart()
   {
      super.onStart();
   }

   /** {@inheritDoc} */
   @Override public void onStop()
   {
      super.onStop();
   }

   /** {@inheritDoc} */
   @Override protected void setContentView()
   {
      // Gives the layout that the RecyclerView and content ad views are looked up from in
      // onCreate.
      setContentView(R.layout.photo_index_main);
   }
}
