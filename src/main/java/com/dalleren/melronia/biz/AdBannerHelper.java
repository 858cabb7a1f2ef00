/*
 * Shows banner ads. initAds starts the ad SDK and keeps its status once the SDK reports it.
 * loadBanner, showBanner and init all lead to addBanner, which hides the container for subscribers
 * and otherwise adds a new AdView and requests an ad. pause, resume and destroy forward to the
 * last AdView created.
 */
package com.dalleren.melronia.biz;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import network.BillingManager;

/** Banner ads: initializes the ad SDK and puts a banner in a container (none for subscribers). */
public class AdBannerHelper {

    /**
     * This stays null until the SDK's initialization callback runs.
     */
    private static Object initStatus;
    private AdView adView;

    public void initAds(Context ctx) {
        // Initialization is asynchronous: the callback stores the status later.
        MobileAds.initialize(ctx, status -> initStatus = status);
    }

    public static Object getInitStatus() {
        return initStatus;
    }

    public void loadBanner(Activity activity, LinearLayout container, String screen) {
        addBanner(activity, container);
    }

    public void showBanner(Activity activity, LinearLayout container, String screen) {
        addBanner(activity, container);
    }

    public void init(Activity activity, LinearLayout container) {
        addBanner(activity, container);
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Stopping the activity only pauses the banner; destroy has to be called separately.
     */
    public void onActivityStop(Activity activity) {
        pause();
    }

    private void addBanner(Activity activity, LinearLayout container) {
        // For subscribers the container is hidden and no AdView is created, so pause, resume and
        // destroy do nothing.
        if (BillingManager.getInstance(activity).isSubscribed()) {
            container.setVisibility(View.GONE);
            return;
        }
        // Each call adds another AdView to the container and overwrites the field, so the
        // lifecycle calls reach only the newest one.
        adView = new AdView(activity);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
