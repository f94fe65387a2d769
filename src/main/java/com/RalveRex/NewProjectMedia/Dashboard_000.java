/*
 * Configures one dashboard screen on top of DashboardActivity. Fixed overrides supply the grid
 * layout, decoration, toolbar, ads and analytics values, and createAdapter builds the item adapter
 * around this activity. A click reaches onItemClick through the holder overload. That method maps
 * the adapter position to an entry of the activity_000_classes string array and opens that class
 * through ActivityNavigator. The item binding helper is held in a static field and created on
 * first request.
 */
package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.RalveRex.NewProjectMedia.databinding.DashboardItemBinding;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity implements DashboardCallbacks, ItemClickListener {
	
	private boolean	transitionEnabled		= true;
	private boolean	clickEnabled			= true;
	private static final boolean	rootDashboard			= true;
	private static AndromoActivity.ThemeChecker		styleChecker			= new AndromoActivity.ThemeChecker();
	private static DashboardItemBindingUtils	itemBindingUtils	= null;
	
	/**
	 * Clear-top means that if this dashboard already runs in the task, the activities above it are
	 * closed and it returns to the front instead of a second copy being stacked.
	 */
	public static Intent createIntent( final Context context ) {
		final Intent intent = new Intent( context, Dashboard_000.class );
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		return intent;
	}

	private void unbindDrawables( 
		final View view ) {
		if( view != null ) {
			if( view.getBackground() != null ) {
				view.getBackground().setCallback( null );
			}
			if( view instanceof ViewGroup ) {
				for( int i = 0; i < ( ( ViewGroup )view ).getChildCount(); i++ ) {
				   unbindDrawables( ( ( ViewGroup )view ).getChildAt( i ) );
				}
				( ( ViewGroup )view ).removeAllViews();
			}
		}
	}
	protected DashboardAdapter createAdapter() {
		return new DashboardAdapter( this, this, "3:1" );
	}
	protected String getActivityTitleForAnalytics() {
		return getString( R.string.Dashboard_000_activity_title );
	}
	protected String getActivityTypeForAnalytics() {
		return "Dashboard";
	}
	protected int getBackgroundImageDrawableId() { 
		return 0; 
	}
	protected boolean getBackgroundImageEnabled() { 
		return false;
	}
	/**
	 * Class.cast throws ClassCastException for any other binding type and passes null through
	 * unchanged.
	 */
	public DashboardItemBinding getBinding( final ViewDataBinding binding ) {
		return DashboardItemBinding.class.cast( binding );
	}
	public String[] getClassNamesArray( final Context context ) {
		return context.getResources().getStringArray( R.array.activity_000_classes );
	}
	protected float getDecorationSize() { 
		return 4.0f; 
	}
	protected int getDecorationType() { 
		return 1; 
	}
	protected boolean getHandleCustomWindowColor() { 
		return true; 
	}
	public Class<DashboardItemBinding> getItemBindingClass() {
		return DashboardItemBinding.class;
	}
	public ItemBindingUtils getItemBindingUtils() {
		// Created on the first call; because the field is static, later calls from any instance of
		// this activity return the same helper.
		if( itemBindingUtils == null ) {
			itemBindingUtils = new DashboardItemBindingUtils();
		}
		return itemBindingUtils;
	}
	/**
	 * Fixed grid values for the base class: four columns and four minimum spans, with at most four
	 * spans in portrait and five in landscape.
	 */
	protected int getLayoutColumns() { 
		return 4; 
	}
	protected boolean getLayoutMatchNaturalSpanSize() { 
		return true; 
	}
	protected float getLayoutMaxSpanSize() { 
		return 0.0f; 
	}
	protected int getLayoutMaxSpansLandscape() { 
		return 5; 
	}
	protected int getLayoutMaxSpansPortrait() { 
		return 4; 
	}
	protected float getLayoutMinSpanSize() { 
		return 180.0f; 
	}
	protected int getLayoutMinSpans() { 
		return 4; 
	}
	protected int getLayoutStyle() { 
		return 0; 
	}
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray( R.array.activity_000_classes );
	}
	protected boolean getShowAdsOnDashboard() { 
		return true; 
	}
	protected boolean isDetailActivity() {
		return false;
	}
	protected boolean isHiddenActivity() {
		return false;
	}
	protected boolean isParentReachable() { 
		// rootDashboard is fixed to true, so unless isRootDashboard is overridden this yields
		// false, and the && stops before styleChecker is consulted.
		return !isRootDashboard() && styleChecker.check( this, "material" ); 
	}
	protected boolean isRootDashboard() { 
		return rootDashboard; 
	}
	protected boolean isShareActionEnabled() { 
		return true; 
	}
	protected boolean isToolbarEnabled() { 
		return true; 
	}
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setToolbarTitle( R.string.Dashboard_000_activity_title );
	}
	public void onItemClick( final View view, final int position, final long id, final ViewDataBinding binding ) {
		final String[]	itemTitles		= getResources().getStringArray( R.array.activity_000_titles );
		// The click position indexes this array directly, so its order has to match the order of
		// items in the adapter.
		final String[]	classNamesArray	= getResources().getStringArray( R.array.activity_000_classes );
		// Guards the array index. A position outside the array, such as -1 when the holder has no
		// adapter position, makes the click do nothing and leaves the click state below untouched.
		if( position >= 0 && position < classNamesArray.length ) {
			String className = classNamesArray[ position ];
			
			if( sceneTransitionsEnabled ) {
				final int layoutId = ThemeUtils.resolveResourceId( ThemeUtils.resolveTheme( this, className ), R.attr.app_bar_layout );
				
				boolean standardTransition;
				switch( layoutId ) {
				case R.layout.standard_app_bar_no_image: {
					standardTransition = true;
					break;
				}
				case R.layout.collapsing_app_bar_no_image: {
					standardTransition = true;
					break;
				}
				default: {
					standardTransition = false;
					break;
				}
				}
				final DashboardItemBinding itemBinding = getBinding( binding );
				
				if( itemBinding.itemRoot != null ) {
					// The item id is part of each name so items get distinct transition names; for
					// example, id 7 gives item_root_7 and item_image_7.
					ViewCompat.setTransitionName( itemBinding.itemRoot, "item_root_" + id );
				}
				if( itemBinding.itemImage != null ) {
					ViewCompat.setTransitionName( itemBinding.itemImage, "item_image_" + id );
				}
				ImageView image = itemBinding.itemImage;
				View statusBackground = findViewById( android.R.id.statusBarBackground );
				View navigationBackground = findViewById( android.R.id.navigationBarBackground );
				List<Pair>	pairs = new ArrayList<>( 8 );
				if( image != null ) {
					pairs.add( Pair.create( image, !( image.getDrawable() instanceof ColorDrawable ) && !standardTransition ? "activity_image" : "app_bar_layout" ) );
				}
				pairs.add( Pair.create( statusBackground, "android:status:background" ) );
				pairs.add( Pair.create( navigationBackground, "android:navigation:background" ) );
				pairs.add( Pair.create( toolbar, "toolbar" ) );
				className = classNamesArray[ position ];
				Pair[]	transitions = new Pair[ pairs.size() ];
				pairs.toArray( transitions );
				ActivityNavigator.navigateTo( Dashboard_000.this, classNamesArray[ position ] );
			} else {
				ActivityNavigator.navigateTo( Dashboard_000.this, classNamesArray[ position ] );
			}
			// Reached only for a valid position after navigation has been requested, so the shared
			// pending flag and counter start over for the next click.
			ClickState.clickPending = false;
			ClickState.clickCount = 0;
		}
	}
	@Override public void onItemClick( final View view, final ItemViewHolder holder ) {
		// getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not bound to
		// a position, and the range check in the other overload rejects that value.
		onItemClick( view, holder.getAdapterPosition(), holder.getItemId(), holder.binding );
	}
	protected void setContentView() {
		setContentView( R.layout.material_dashboard_vertical_main );
	}
}
