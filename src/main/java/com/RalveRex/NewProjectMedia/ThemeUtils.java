package com.RalveRex.NewProjectMedia;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Reads values of the current theme, and the themes of other activities.
 */
public final class ThemeUtils {
	private ThemeUtils() {
	}

	public static int resolveColor( final Context context, final int attr ) {
		final TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute( attr, value, true );
		// data holds the resolved value as is, so attr should name a plain color.
		return value.data;
	}

	/**
	 * The resource an attribute of the theme points at (a style or a layout), 0 when unset.
	 */
	public static int resolveResourceId( final Context context, final int attr ) {
		final TypedValue value = new TypedValue();
		return context.getTheme().resolveAttribute( attr, value, true ) ? value.resourceId : 0;
	}

	/**
	 * The context themed as the named activity is; the context itself when the class is no
	 * activity of this app.
	 */
	public static Context resolveTheme( final Context context, final String activityClassName ) {
		try {
			// getThemeResource falls back to the application theme when the activity sets none.
			final int theme = context.getPackageManager().getActivityInfo( new ComponentName( context, activityClassName ), 0 ).getThemeResource();
			return new ContextThemeWrapper( context, theme );
		} catch( PackageManager.NameNotFoundException e ) {
			return context;
		}
	}

	/**
	 * The context themed with the given style, such as the toolbar theme.
	 */
	public static Context resolveTheme( final Context context, final int themeResId ) {
		return new ContextThemeWrapper( context, themeResId );
	}

	public static int getPrimaryTextColor( final Context context ) {
		final TypedArray a = context.obtainStyledAttributes( new int[] { android.R.attr.textColorPrimary } );
		// 0 (transparent) when the theme has no primary text color. The color is read before
		// recycle, since the array must not be used afterwards.
		final int color = a.getColor( 0, 0 );
		a.recycle();
		return color;
	}

	/**
	 * The theme's secondary text color, defaultColor when the theme has none.
	 */
	public static int getSecondaryTextColor( final Context context, final int defaultColor ) {
		final TypedArray a = context.obtainStyledAttributes( new int[] { android.R.attr.textColorSecondary } );
		final int color = a.getColor( 0, defaultColor );
		a.recycle();
		return color;
	}

	public static boolean isWideScreen( final Context context ) {
		// Same threshold as the sw600dp resource qualifier, so rotating the screen does not change
		// the answer.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * The shorter side of the screen in pixels.
	 */
	public static int getReferenceWidth( final Context context ) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: 1080 x 1920 gives 1080 in either orientation.
		return Math.min( metrics.widthPixels, metrics.heightPixels );
	}
}
