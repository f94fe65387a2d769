package com.RalveRex.NewProjectMedia;

import android.app.Application;

/**
 * The app's Application: keeps the instance for code without a Context, and the ad consent
 * (none is asked in this build, so ads stay non-personalized).
 */
public class AndromoApplication extends Application {
	private static AndromoApplication instance;
	public boolean personalizedAdsConsent = false;

	public static AndromoApplication getInstance() {
		// Null until onCreate has run. It is set there and never cleared.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
