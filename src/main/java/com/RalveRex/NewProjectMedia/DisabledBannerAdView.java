/*
 * Banner helper that never shows anything: its height is zero, it never counts as loaded, and both
 * its inline and container display calls return false without using the activity or view.
 */
package com.RalveRex.NewProjectMedia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Disabled (dummy) implementation of {@link BannerAdHelperBase}.
 */
public final class DisabledBannerAdView extends BannerAdHelperBase {
    @Override
    protected final int getAdHeight() {
        return 0;
    }

    @Override
    protected final boolean isLoaded() {
        return false;
    }

    @Override
    protected final boolean showInline(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean showInContainer(Activity activity, ViewGroup viewGroup, int width) {
        return false;
    }
}
