/*
 * A RecyclerView that lets go of its adapter whenever it is detached from the window.
 */
package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView( final Context context ) {
        super( context );
    }
    public DetachingRecyclerView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }
    public DetachingRecyclerView( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true with a null adapter removes and recycles the current item views as the
        // adapter is dropped.
        swapAdapter( null, true);
    }
}
