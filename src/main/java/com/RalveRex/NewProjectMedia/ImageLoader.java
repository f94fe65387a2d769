package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads the bundled photos from the assets. Decoded bitmaps are kept in a memory cache; a photo
 * not in it yet is decoded on a background thread and handed to the callback on the main thread.
 */
public class ImageLoader {
	public interface Callback {
		void onImageLoaded( String path, BitmapDrawable drawable );
	}

	private static ImageLoader	instance;

	private final Context							context;
	private final LruCache<String, BitmapDrawable>	cache;
	/**
	 * One thread decodes photos one at a time, in the order they were requested.
	 */
	private final Executor							executor	= Executors.newSingleThreadExecutor();
	private final Handler							handler		= new Handler( Looper.getMainLooper() );

	private ImageLoader( final Context context ) {
		this.context = context;
		// An eighth of the heap, counted in bytes of bitmap.
		cache = new LruCache<String, BitmapDrawable>( ( int )( Runtime.getRuntime().maxMemory() / 8 ) ) {
			@Override
			protected int sizeOf( final String key, final BitmapDrawable value ) {
				// Must be in the same unit as the maximum size, bytes: a 1000×1000 ARGB_8888
				// bitmap counts 4,000,000.
				return value.getBitmap().getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance( final Context context ) {
		if( instance == null ) {
			// The application context keeps the singleton from holding on to an activity.
			instance = new ImageLoader( context.getApplicationContext() );
		}
		return instance;
	}

	/**
	 * Returns the cached photo at once; otherwise returns null and answers through the callback
	 * once the photo is decoded (with null when the asset cannot be read).
	 */
	public BitmapDrawable load( final String assetPath, final Callback callback ) {
		final BitmapDrawable cached = cache.get( assetPath );
		if( cached != null ) {
			return cached;
		}
		executor.execute( new Runnable() {
			@Override
			public void run() {
				BitmapDrawable drawable = null;
				try {
					final InputStream in = context.getAssets().open( assetPath );
					try {
						drawable = new BitmapDrawable( context.getResources(), BitmapFactory.decodeStream( in ) );
					} finally {
						in.close();
					}
				} catch( IOException e ) {
					e.printStackTrace();
				}
				final BitmapDrawable result = drawable;
				handler.post( new Runnable() {
					@Override
					public void run() {
						if( result != null ) {
							// A failed read caches nothing, so the next load() of that path tries
							// again.
							cache.put( assetPath, result );
						}
						callback.onImageLoaded( assetPath, result );
					}
				} );
			}
		} );
		// null tells the caller to wait for the callback.
		return null;
	}
}
