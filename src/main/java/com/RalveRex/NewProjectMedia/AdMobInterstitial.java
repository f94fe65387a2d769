/*
 * Wraps a Google Mobile Ads interstitial for the shared interstitial helper. loadAd builds a
 * request with test devices and, without personalized-ads consent, a non-personalized flag, then
 * starts loading; isReady and showAd check that the ad has loaded. showAd asks AudioService to
 * pause playback before display, and the listener's onAdClosed resumes it, the two linked through
 * static fields in InterstitialHelperBase. Each close or load failure drops the ad, so the next
 * loadAd creates a fresh one.
 */
package com.RalveRex.NewProjectMedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdMobInterstitial extends InterstitialHelperBase {
    /**
     * Current ad; null before the first load and after a close, a failed load or clearAd.
     */
    InterstitialAd ad;
    String adUnitId;

    public AdMobInterstitial(String str) {
        this.adUnitId = str;
    }

    /**
     * Returns the builder unchanged when it is null or the list is empty; a null list throws
     * NullPointerException at isEmpty.
     */
    private static AdRequest.Builder addTestDevices(AdRequest.Builder builder, List<String> list) {
        if (builder == null || list.isEmpty()) {
            return builder;
        }
        for (int i = 0; i < list.size(); i++) {
            builder.addTestDevice(list.get(i));
        }
        return builder;
    }

    @Override
    public final String getNetworkName() {
        // Same key that isEnabled looks up in AdSettings.enabledNetworks.
        return "admob";
    }

    @Override
    protected final boolean loadAd(Activity activity) {
        // Returns true without loading when there is no activity or the network is switched off.
        if (activity == null || !isEnabled()) {
            return true;
        }
        // Starts a new load unless one is in flight; an ad that is already loaded but not shown is
        // replaced.
        if (this.ad == null || !this.ad.isLoading()) {
            // Assumes the application object is an AndromoApplication; any other type throws
            // ClassCastException.
            boolean personalizedAds = ((AndromoApplication) activity.getApplicationContext()).personalizedAdsConsent;
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            // Adds a fixed list of test device IDs through the helper.
            AdRequest.Builder addTestDevices = addTestDevices(builder, Arrays.asList("C3A07D917FB812C0D983BB0E8D5D9AF5", "54ECB63777CA3A9837821C6F65597541", "39AC1E0681DF6192A1296E1C7D59C841", "EE6ADD045A3DB3B101625D6445959A80", "62D023E4E59CB4BA182D1FE9D285D0E5", "227AC149C3E11155016989EEA03C7765", "40D0E80D3564CD8BAB1502DD480FCC84", "E478379C828DDE4B9ED70FA2DF3EA108", "C51A0605F37ACDBBE2B50644DF698F1B"));
            String str = "";
            if (!str.isEmpty()) {
                List emptyList = new ArrayList<>();
                if (!str.isEmpty()) {
                    emptyList = Arrays.asList(str.split("\\s*,\\s*"));
                }
                addTestDevices = addTestDevices(addTestDevices, emptyList);
            }
            // Without consent, the "npa" extra set to "1" asks AdMob for non-personalized ads.
            if (!personalizedAds) {
                Bundle bundle = new Bundle();
                bundle.putString("npa", "1");
                addTestDevices.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            }
            AdRequest request = addTestDevices.build();
            // Built on the application context, not the activity.
            this.ad = new InterstitialAd(activity.getApplicationContext());
            this.ad.setAdUnitId(this.adUnitId);
            this.ad.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    // Clears the ad so isReady turns false and the next loadAd builds a new one.
                    AdMobInterstitial.this.ad = null;
                    Context context = InterstitialHelperBase.adContext;
                    // Audio work happens only if showAd recorded a context and found the audio
                    // service.
                    if (context != null && InterstitialHelperBase.audioServiceExists) {
                        InterstitialHelperBase.stopListeningForPause();
                        // If an item was paused for the ad, asks AudioService to resume it and
                        // forgets it; otherwise only withdraws the pending pause request.
                        if (InterstitialHelperBase.pausedAudioItem != null) {
                            Intent intent = new Intent("com.RalveRex.NewProjectMedia.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                            intent.putExtra("com.RalveRex.NewProjectMedia.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                            context.startService(intent);
                            InterstitialHelperBase.pausedAudioItem = null;
                        } else {
                            InterstitialHelperBase.audioPauseRequested = false;
                        }
                    }
                    // Cleared on every close, even when no audio work ran.
                    InterstitialHelperBase.adContext = null;
                    AdMobInterstitial.this.onAdDismissed();
                }

                @Override
                public final void onAdFailedToLoad(int i) {
                    // Pool unit check; the result is not used
                    "${andromo.ads.interstitial.andromo.admob.pool.id}".equals(AdMobInterstitial.this.adUnitId);
                    // Drops the failed ad before telling the base class, so a retry starts from
                    // scratch.
                    AdMobInterstitial.this.ad = null;
                    AdMobInterstitial.this.onAdLoadFailed();
                }

                @Override
                public final void onAdLoaded() {
                    // Pool unit check; the result is not used
                    "${andromo.ads.interstitial.andromo.admob.pool.id}".equals(AdMobInterstitial.this.adUnitId);
                }

                @Override
                public final void onAdOpened() {
                    // Pool unit check; the result is not used
                    "${andromo.ads.interstitial.andromo.admob.pool.id}".equals(AdMobInterstitial.this.adUnitId);
                }
            });
            this.ad.loadAd(request);
        }
        return true;
    }

    @Override
    protected final boolean isEnabled() {
        // A missing entry counts as enabled: no "admob" key gives null and true, while
        // Boolean.FALSE gives false.
        Boolean bool = AdSettings.getInstance().enabledNetworks.get("admob");
        return bool == null || bool.booleanValue();
    }

    @Override
    protected final boolean showAd(Activity activity) {
        if (!isEnabled()) {
            return false;
        }
        new StringBuilder("showInterstitial - AdMob unitID").append(this.adUnitId);
        // Shows only an ad whose load has finished.
        if (this.ad == null || !this.ad.isLoaded()) {
            return false;
        }
        InterstitialHelperBase.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(activity);
        InterstitialHelperBase.adContext = activity;
        // Pause listening starts and the flag is set before the PAUSE_IF_PLAYING intent goes out.
        InterstitialHelperBase.startListeningForPause();
        InterstitialHelperBase.audioPauseRequested = true;
        // startService returns null when no matching service exists, which sets the flag to false.
        InterstitialHelperBase.audioServiceExists = activity.startService(new Intent("com.RalveRex.NewProjectMedia.audio.action.PAUSE_IF_PLAYING", null, activity, AudioService.class)) != null;
        StringBuilder sb = new StringBuilder("Audio service exists: ");
        sb.append(InterstitialHelperBase.audioServiceExists);
        if (!InterstitialHelperBase.audioServiceExists) {
            Log.e("InterstitialHelperBase", "No audio service, so no point listening for PAUSED broadcast!");
            // Rolls back the shared audio state so onAdClosed skips the resume step.
            InterstitialHelperBase.adContext = null;
            InterstitialHelperBase.audioPauseRequested = false;
            InterstitialHelperBase.stopListeningForPause();
        }
        // Displayed whether or not audio could be paused.
        this.ad.show();
        return true;
    }

    @Override
    protected final int getType() {
        return AdProviderType.ADMOB;
    }

    @Override
    protected final boolean isReady() {
        return this.ad != null && this.ad.isLoaded();
    }

    @Override
    protected final void clearAd() {
        if (this.ad != null) {
            this.ad = null;
        }
    }
}
