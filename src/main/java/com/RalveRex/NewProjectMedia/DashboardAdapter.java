/*
 * Feeds a dashboard's tile grid. The callbacks give the tile count and the binding class, whose
 * static inflate method is called by reflection for each new holder. Each bound tile shows the
 * title at its position.
 */
package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One tile per class of the dashboard, titled from activity_000_titles. The item id is the
 * position.
 */
public class DashboardAdapter extends RecyclerView.Adapter<ItemViewHolder> {
	private final Context				context;
	private final DashboardCallbacks	callbacks;
	private final String[]				titles;

	public DashboardAdapter( final Context context, final DashboardCallbacks callbacks, final String itemRatio ) {
		this.context = context;
		this.callbacks = callbacks;
		// Read once, here, rather than on each bind.
		this.titles = context.getResources().getStringArray( R.array.activity_000_titles );
		setHasStableIds( true );
	}

	@Override
	public ItemViewHolder onCreateViewHolder( final ViewGroup parent, final int viewType ) {
		try {
			// A null receiver works because inflate is static; attachToParent is false because the
			// RecyclerView attaches the row itself.
			final ViewDataBinding binding = ( ViewDataBinding )callbacks.getItemBindingClass()
				.getMethod( "inflate", LayoutInflater.class, ViewGroup.class, boolean.class )
				.invoke( null, LayoutInflater.from( context ), parent, false );
			// The callbacks object must also be an ItemClickListener, or this cast throws.
			return new ItemViewHolder( binding, ( ItemClickListener )callbacks );
		} catch( ReflectiveOperationException e ) {
			// Any reflection failure, such as a missing inflate method, becomes an unchecked
			// error.
			throw new IllegalStateException( e );
		}
	}

	@Override
	public void onBindViewHolder( final ItemViewHolder holder, final int position ) {
		( ( TextView )holder.binding.getRoot().findViewById( R.id.item_title ) ).setText( titles[ position ] );
	}

	@Override
	public int getItemCount() {
		// The count comes from the class names, not from the titles.
		return callbacks.getClassNamesArray( context ).length;
	}

	@Override
	public long getItemId( final int position ) {
		// Matches setHasStableIds(true).
		return position;
	}
}
