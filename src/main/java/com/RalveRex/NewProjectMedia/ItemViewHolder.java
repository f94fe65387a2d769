/*
 * Holds one tile's binding and forwards taps to the listener, letting one tap through until
 * ClickState.clickPending is cleared again.
 */
package com.RalveRex.NewProjectMedia;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
	public final ViewDataBinding binding;

	public ItemViewHolder( final ViewDataBinding binding, final ItemClickListener listener ) {
		super( binding.getRoot() );
		this.binding = binding;
		binding.getRoot().setOnClickListener( new View.OnClickListener() {
			@Override public void onClick( final View view ) {
				// A tap while the last one is still pending is ignored.
				if( !ClickState.clickPending ) {
					// The flag is set before the listener runs, so taps during handling are
					// dropped; clickCount counts only accepted taps.
					ClickState.clickPending = true;
					ClickState.clickCount++;
					listener.onItemClick( view, ItemViewHolder.this );
				}
			}
		} );
	}
}
