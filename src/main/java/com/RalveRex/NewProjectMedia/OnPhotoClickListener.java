package com.RalveRex.NewProjectMedia;

/**
 * Told which photo of an index grid was tapped, to open it in the viewer.
 */
public interface OnPhotoClickListener {
	/**
	 * Called with the position of the photo to show in the viewer.
	 */
	void openPhotoDetail( int position );
}
