package com.RalveRex.NewProjectMedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Opens the part of the app that a class name stands for.
 */
public final class ActivityNavigator {
	private ActivityNavigator() {
	}

	/**
	 * Starts the activity of that class; a class that is no activity is created and asked to run
	 * its intent itself.
	 */
	public static void navigateTo( final Activity activity, final String className ) {
		try {
			// An unknown name throws ClassNotFoundException, which is rethrown below as
			// IllegalArgumentException.
			final Class<?> cls = Class.forName( className );
			if( Activity.class.isAssignableFrom( cls ) ) {
				activity.startActivity( new Intent( activity, cls ) );
			} else {
				// The class needs a public no-argument constructor and a public
				// runIntent(Context). If either is missing, or runIntent throws, a
				// ReflectiveOperationException is caught below.
				cls.getMethod( "runIntent", Context.class ).invoke( cls.newInstance(), activity );
			}
		} catch( ReflectiveOperationException e ) {
			throw new IllegalArgumentException( "Cannot open " + className, e );
		}
	}

	public static void startActivity( final Activity activity, final Intent intent ) {
		activity.startActivity( intent );
	}

	public static String getVersionName( final Context context ) {
		try {
			return context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
		} catch( PackageManager.NameNotFoundException e ) {
			// An empty string, not null, when the package cannot be found.
			return "";
		}
	}
}
