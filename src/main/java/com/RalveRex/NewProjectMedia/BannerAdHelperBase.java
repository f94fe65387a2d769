package com.RalveRex.NewProjectMedia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner ad of one network, shown inline or in a container.
 */
public abstract class BannerAdHelperBase {
	/**
	 * Height of the banner, as the subclass measures it.
	 */
	protected abstract int getAdHeight();
	protected abstract boolean isLoaded();
	protected abstract boolean showInline( Activity activity, View view );
	/**
	 * Public, unlike the other members, so code outside the subclasses can place a banner in a
	 * container.
	 */
	public abstract boolean showInContainer( Activity activity, ViewGroup viewGroup, int width );
}
