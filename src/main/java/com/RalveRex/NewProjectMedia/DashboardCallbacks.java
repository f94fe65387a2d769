package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.databinding.ViewDataBinding;

/**
 * What a dashboard tells its adapter: the classes its tiles open and the binding of a tile.
 */
public interface DashboardCallbacks {
	String[] getClassNamesArray( Context context );
	/**
	 * Must have a static inflate(LayoutInflater, ViewGroup, boolean), which the adapter calls by
	 * reflection.
	 */
	Class<? extends ViewDataBinding> getItemBindingClass();
	ItemBindingUtils getItemBindingUtils();
	ViewDataBinding getBinding( ViewDataBinding binding );
}
