/*
 * Told the tapped view and its holder when a tile is tapped.
 */
package com.RalveRex.NewProjectMedia;

import android.view.View;

public interface ItemClickListener {
	void onItemClick( View view, ItemViewHolder holder );
}
