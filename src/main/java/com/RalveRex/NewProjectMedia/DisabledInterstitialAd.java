/*
 * Interstitial helper with no ad network: isEnabled, isReady, loadAd and showAd all return false,
 * getType reports AdProviderType.NONE, and clearAd does nothing because no ad is ever held.
 */
package com.RalveRex.NewProjectMedia;

import android.app.Activity;

/**
 * Disabled (dummy) implementation of {@link InterstitialHelperBase}.
 */
public final class DisabledInterstitialAd extends InterstitialHelperBase {
    @Override
    protected final void clearAd() {
    }

    @Override
    protected final int getType() {
        return AdProviderType.NONE;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean loadAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showAd(Activity activity) {
        return false;
    }
}
