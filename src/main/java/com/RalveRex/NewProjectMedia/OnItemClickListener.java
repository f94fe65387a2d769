package com.RalveRex.NewProjectMedia;

/**
 * Told which photo of an index grid was tapped.
 */
public interface OnItemClickListener {
	/**
	 * Called on each tap with the tapped photo's position in the grid.
	 */
	void onItemClick( int position );
}
