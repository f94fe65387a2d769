/*
 * Wraps an inflated dashboard_item layout so callers reach its root and image views as fields,
 * each looked up once by id when the binding is built through inflate. The layout has no
 * variables, so the binding hooks below do nothing and report no pending work.
 */
package com.RalveRex.NewProjectMedia.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.RalveRex.NewProjectMedia.R;

/**
 * Binding of res/layout/dashboard_item.xml, written by hand as the data binding compiler would
 * generate it (the layout has no variables).
 */
public class DashboardItemBinding extends ViewDataBinding {
	public final View		itemRoot;
	public final ImageView	itemImage;

	private DashboardItemBinding( final View root ) {
		// No component and zero observed local fields are passed, so onFieldChange never has a
		// field to react to.
		super( null, root, 0 );
		itemRoot = root.findViewById( R.id.item_root );
		itemImage = root.findViewById( R.id.item_image );
	}

	/**
	 * attachToRoot is passed straight to the inflater, so with true the returned root is the
	 * parent group and the ids are searched under it.
	 */
	public static DashboardItemBinding inflate( final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot ) {
		return new DashboardItemBinding( inflater.inflate( R.layout.dashboard_item, root, attachToRoot ) );
	}

	@Override protected boolean onFieldChange( final int localFieldId, final Object object, final int fieldId ) {
		return false;
	}

	@Override public boolean setVariable( final int variableId, final Object value ) {
		return false;
	}

	@Override protected void executeBindings() {
	}

	@Override public void invalidateAll() {
	}

	@Override public boolean hasPendingBindings() {
		return false;
	}
}
