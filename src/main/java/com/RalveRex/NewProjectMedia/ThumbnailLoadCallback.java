package com.RalveRex.NewProjectMedia;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a thumbnail loaded in the background into its view, unless the view was bound to another
 * photo meanwhile: the view's tag holds the path it still waits for.
 */
public class ThumbnailLoadCallback implements ImageLoader.Callback {
	private final ImageView	view;
	private final String	path;

	public ThumbnailLoadCallback( final ImageView view, final String path ) {
		this.view = view;
		this.path = path;
	}

	/**
	 * Only the path the view still waits for is drawn. Clearing the tag afterwards makes a second
	 * delivery of the same path do nothing.
	 */
	@Override
	public void onImageLoaded( final String path, final BitmapDrawable drawable ) {
		if( this.path.equals( view.getTag() ) ) {
			view.setImageDrawable( drawable );
			view.setTag( null );
		}
	}
}
