/*
 * Screens build on this class in a fixed order. onCreate applies the detail style when needed,
 * sets the status bar colour, lets the subclass set its layout and makes the layout's toolbar the
 * action bar. onPostCreate then calls the ad hook, which subclasses override. The options menu
 * always has the about item and has the share item only when asked for. Up is handled only when
 * isParentReachable() allows it. ThemeChecker works alone: it reads the theme that an activity's
 * manifest entry names.
 */
package com.RalveRex.NewProjectMedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of every screen: sets the content inside onCreate, makes the layout's toolbar the action
 * bar, adds the about (and share-app) menu items, leads Up to the dashboard and loads the ads once
 * the screen is up.
 */
public abstract class AndromoActivity extends AppCompatActivity {
	protected Toolbar	toolbar;
	protected boolean	sceneTransitionsEnabled;

	protected abstract void setContentView();
	protected abstract String getActivityTitleForAnalytics();
	protected abstract String getActivityTypeForAnalytics();
	protected abstract boolean getHandleCustomWindowColor();
	public abstract String[] getParentClassNamesArray();
	protected abstract boolean isDetailActivity();
	protected abstract boolean isParentReachable();
	protected abstract boolean isToolbarEnabled();

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		if( isDetailActivity() ) {
			// The overrides go into the theme before super.onCreate and before the layout is set,
			// so the window and every inflated view read the detail values.
			getTheme().applyStyle( getDetailOverridesResId(), true );
		}
		super.onCreate( savedInstanceState );
		// True only on API 21 or later, and only when the window has content transitions turned
		// on, for example by the theme.
		sceneTransitionsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getWindow().hasFeature( Window.FEATURE_CONTENT_TRANSITIONS );
		if( getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			// setStatusBarColor takes effect only while the window draws the system bar
			// backgrounds, so the flag is added first.
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
			getWindow().setStatusBarColor( ThemeUtils.resolveColor( this, R.attr.colorPrimaryDark ) );
		}
		setContentView();
		// Null when the layout has no R.id.toolbar. In that case no support action bar is set,
		// which is why setToolbarTitle checks getSupportActionBar() for null.
		toolbar = findViewById( R.id.toolbar );
		if( toolbar != null && isToolbarEnabled() ) {
			setSupportActionBar( toolbar );
			// The Up arrow shows only when a parent is reachable; onOptionsItemSelected checks the
			// same condition before it acts on home.
			getSupportActionBar().setDisplayHomeAsUpEnabled( isParentReachable() );
		}
	}

	@Override
	protected void onPostCreate( final Bundle savedInstanceState ) {
		super.onPostCreate( savedInstanceState );
		// onPostCreate runs after onStart and after any state restore, so the ad hook finds the
		// layout and the toolbar in place. The base hook does nothing.
		onDelayedAdLoad();
	}

	/**
	 * Detail screens get the unpinned app bar style; subclasses map it to the pinned one.
	 */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	public void onDelayedAdLoad() {
	}

	/**
	 * Called with the colours of the app bar image's palette; no screen here has such an image.
	 */
	protected void onToolbarSwatchReady( final int backgroundColor, final int textColor ) {
	}

	protected void setToolbarTitle( final int resId ) {
		if( getSupportActionBar() != null ) {
			getSupportActionBar().setTitle( resId );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( final Menu menu ) {
		// The default menu leaves out the share item; screens that want it call the three-argument
		// form with shareApp set to true.
		return onCreateOptionsMenu( getMenuInflater(), menu, false );
	}

	public boolean onCreateOptionsMenu( final MenuInflater inflater, final Menu menu, final boolean shareApp ) {
		if( shareApp ) {
			menu.add( Menu.NONE, R.id.share_app, Menu.NONE, R.string.options_menu_share );
		}
		// The about title is a format string that gets the app name, so it reads as the about text
		// for this app.
		menu.add( Menu.NONE, R.id.about, Menu.NONE, getString( R.string.about_dialog_title, getString( R.string.app_name ) ) );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( final MenuItem item ) {
		final int id = item.getItemId();
		if( id == android.R.id.home && isParentReachable() ) {
			// Up always opens the dashboard and closes this screen, whatever the back stack holds.
			// When no parent is reachable, home falls through to super.
			startActivity( Dashboard_000.createIntent( this ) );
			finish();
			return true;
		} else if( id == R.id.about ) {
			startActivity( new Intent( this, AndromoAboutActivity.class ) );
			return true;
		} else if( id == R.id.share_app ) {
			final Intent shareIntent = new Intent( Intent.ACTION_SEND );
			shareIntent.setType( "text/plain" );
			shareIntent.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.app_name ) );
			// The shared text is a store listing URL built from this app's package name.
			shareIntent.putExtra( Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName() );
			startActivity( Intent.createChooser( shareIntent, getString( R.string.options_menu_share ) ) );
			return true;
		}
		return super.onOptionsItemSelected( item );
	}

	/**
	 * Tells whether an activity's theme, from its manifest entry, belongs to a theme family.
	 */
	public static class ThemeChecker {
		public boolean check( final Context context, final String family ) {
			if( !( context instanceof Activity ) ) {
				return false;
			}
			try {
				final int theme = context.getPackageManager().getActivityInfo( ( ( Activity )context ).getComponentName(), 0 ).getThemeResource();
				// Returns false when the manifest entry sets no theme (resource 0). Otherwise it
				// matches a substring of the lowercased entry name, so family must be given in
				// lowercase: for example, "AppTheme_Light" becomes "apptheme_light", which
				// contains "light".
				return theme != 0 && context.getResources().getResourceEntryName( theme ).toLowerCase().contains( family );
			} catch( PackageManager.NameNotFoundException e ) {
				return false;
			}
		}
	}
}
