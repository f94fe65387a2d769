package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal space around every item of a grid: half the spacing on each side, so neighbours are a
 * whole spacing apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int halfSpacing;

	public GridSpacingDecoration( final Context context, final float spacingDp ) {
		// Converts dp to pixels and halves the result: 8 dp at density 2.0 gives 16 px, so 8 px
		// per side. 7 dp at density 1.5 gives 10.5 px, and 5.25 rounds to 5, so the gap is 10 px.
		halfSpacing = Math.round( spacingDp * context.getResources().getDisplayMetrics().density / 2 );
	}

	@Override
	public void getItemOffsets( final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state ) {
		// The outer edges get half a spacing too, so the grid has a half-spacing margin around it.
		outRect.set( halfSpacing, halfSpacing, halfSpacing, halfSpacing );
	}
}
