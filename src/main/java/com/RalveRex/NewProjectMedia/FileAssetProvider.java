/*
 * Serves files packaged in the app's assets through content URIs, using the URI path minus its
 * leading slash as the asset name. openAssetFile and openTypedAssetFile open that asset directly.
 * query reports its name, type and, when it can be measured, its size. Every file is described as
 * image/jpeg, and insert, update and delete change nothing.
 */
package com.RalveRex.NewProjectMedia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	
	private AssetManager	assets;

	private static String getOpenFailureMessage( final Uri uri ) {
		return AndromoApplication.getInstance().getString( R.string.unable_to_open_file, uri );
	}
	@Override public int delete( final Uri uri, final String selection, final String[] selectionArgs ) {
		// not supported
		return 0;
	}
	@Override public String getType( final Uri uri ) {
		return "image/jpeg";
	}
	@Override public Uri insert( final Uri uri, final ContentValues contentvalues ) {
		// not supported
		return null;
	}
	@Override public boolean onCreate() {
		// The AssetManager is cached here, so the open and query methods rely on onCreate having
		// run; returning true tells Android the provider loaded.
		assets = getContext().getAssets();
		return true;
	}
	@Override public AssetFileDescriptor openAssetFile( final Uri uri, final String mode ) throws FileNotFoundException {
		// For example, the path /photos/a.jpg becomes the asset name photos/a.jpg.
		final String filePath = uri.getPath().substring( 1 );
		if( filePath == null ) throw new FileNotFoundException( getOpenFailureMessage( uri ) );
		try {
			return assets.openFd( filePath );
		} catch( final IOException e ) {
			throw new FileNotFoundException( getOpenFailureMessage( uri ) );
		}
	}
	@Override public ParcelFileDescriptor openFile( final Uri uri, final String mode ) {
		return null;
	}
	@Override public AssetFileDescriptor openTypedAssetFile( final Uri uri, final String mimeTypeFilter, final Bundle opts ) throws FileNotFoundException {
		final String filePath = uri.getPath().substring( 1 );
		if( filePath == null ) throw new FileNotFoundException( getOpenFailureMessage( uri ) );
		try {
			return assets.openFd( filePath );
		} catch( final IOException e ) {
			throw new FileNotFoundException( getOpenFailureMessage( uri ) );
		}
	}
	@Override public Cursor query( final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder ) {
		final String filePath = uri.getPath().substring( 1 );
		long fileSize = 0;
		if( filePath != null ) {
			try {
				final AssetFileDescriptor descriptor = assets.openFd( filePath );
				if( descriptor != null ) {
					try {
						fileSize = descriptor.getLength();
					} finally {
						// The descriptor is opened only to read the length, so it is closed in
						// finally even if getLength fails.
						descriptor.close();
					}
				}
			} catch( final IOException e ) {
			}
		}
		// A size of zero, whether the asset is empty or could not be opened, leaves the _size
		// column out entirely.
		final String[] columns = fileSize == 0 ? 
			new String[] { 
				"_display_name",
				"mime_type",
				"_data"
			} : 
			new String[] { 
				"_display_name",
				"_size",
				"mime_type",
				"_data"
			};
		final MatrixCursor mc = new MatrixCursor( columns );
		// Both _display_name and _data hold the last path segment, so /photos/a.jpg yields a.jpg
		// in each; projection, selection and sortOrder are ignored.
		mc.addRow( fileSize == 0 ? 
			new Object[] { 
				uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()

			} :
			new Object[] { 
				uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() 
			});
		return mc; 
	}
	@Override public int update( final Uri uri, final ContentValues contentvalues, final String selection, final String[] selectionArgs ) {
		// not supported
		return 0;
	}
}
