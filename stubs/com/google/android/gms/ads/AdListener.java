/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (the ad service can't be had here). The app
 * overrides the callbacks it wants; the stand-in AdView calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
