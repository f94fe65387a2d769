/*
 * Builds a dashboard screen. Subclasses supply the adapter, the column count, the spacing and the
 * ad and share switches, and onCreate wires them into the recycler grid.
 */
package com.RalveRex.NewProjectMedia;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.LinearLayout;

/**
 * A screen holding a grid of tiles, each opening a part of the app.
 */
public abstract class DashboardActivity extends AndromoActivity {
	protected abstract DashboardAdapter createAdapter();
	protected abstract float getDecorationSize();
	protected abstract int getDecorationType();
	protected abstract int getLayoutColumns();
	protected abstract boolean getShowAdsOnDashboard();
	protected abstract boolean isShareActionEnabled();

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		final RecyclerView recyclerView = findViewById( R.id.recycler );
		// The grid has getLayoutColumns() columns.
		recyclerView.setLayoutManager( new ColumnGridLayoutManager( this, getLayoutColumns() ) );
		// Spacing is added only when the decoration type is 1; any other value leaves the tiles
		// flush.
		if( getDecorationType() == 1 ) {
			recyclerView.addItemDecoration( new GridSpacingDecoration( this, getDecorationSize() ) );
		}
		recyclerView.setAdapter( createAdapter() );
	}

	@Override
	public boolean onCreateOptionsMenu( final Menu menu ) {
		// Defers to the parent's three-argument overload, passing whether the share action is
		// shown.
		return onCreateOptionsMenu( getMenuInflater(), menu, isShareActionEnabled() );
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// The parent's delayed load runs first; the content ad is added only when the subclass
		// allows ads here.
		if( getShowAdsOnDashboard() ) {
			AdLoader.loadContentAd( this, ( LinearLayout )findViewById( R.id.contentAdLayout ) );
		}
	}
}
