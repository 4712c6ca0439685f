/*
 * Adapts a mediation interstitial request into a SyreDor Ad fetch and forwards the SDK's delegate
 * callbacks back to the mediation listener. requestInterstitialAd stores the listener and
 * Activity, builds the Ad with this object as delegate, applies publisherId and host from the
 * server parameter map, and starts the fetch. adFetched, adFetchFailed and adDismissed reach the
 * listener only while destroy has not cleared it. showInterstitial depends on a prior request
 * having set both the ad and the listener.
 */
package com.syredor;

import android.app.Activity;

import com.syredor.androidsdk.Ad;
import com.syredor.androidsdk.AdDelegate;
import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

/**
 * Bridges an AdMob mediation interstitial request to a SyreDor Ad and receives that SDK's
 * callbacks as its delegate.
 */
public class SyreDorAdapter implements AdDelegate, MediationInterstitialAdapter<SyreDorNetworkExtras, SyreDorServerParameters>{
	
	/**
	 * Replaced on each request, so callbacks and show act on the most recently fetched ad.
	 */
	private Ad ad;
	private MediationInterstitialListener interstitialListener;
	private Activity activity;

	@Override
	public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity,
			SyreDorServerParameters serverParameters, MediationAdRequest request,
			SyreDorNetworkExtras extras) {
		
		this.interstitialListener = listener;
		this.activity = activity;
		
		ad = new Ad();
		ad.setDelegate(this);
		
		String publisherId = "3847533"; // fallback placement id when serverParameters supplies none
		
		// A map value such as "12" replaces the fallback and becomes placement id 12 below.
		if(serverParameters.getMap().containsKey("publisherId")) {
			publisherId = (String) serverParameters.getMap().get("publisherId");
		}
		
		// Without a host key, setHost is skipped.
		if(serverParameters.getMap().containsKey("host")) {
			ad.setHost((String) serverParameters.getMap().get("host"));
		}
		
		// Integer.valueOf throws NumberFormatException for a non-numeric id, and fetch is then
		// never reached.
		ad.setSitePlacementId(Integer.valueOf(publisherId));
		
		ad.fetch();
	}

	@Override
	public Class<SyreDorNetworkExtras> getAdditionalParametersType() {
		
		return SyreDorNetworkExtras.class;
	}

	@Override
	public Class<SyreDorServerParameters> getServerParametersType() {
		
		return SyreDorServerParameters.class;
	}

	@Override
	public void showInterstitial() {
		
		// Presentation is reported to the listener before the ad is shown.
		interstitialListener.onPresentScreen(this);
		ad.show();
	}

	@Override
	public void destroy() {
		
		// Clearing the listener turns the delegate callbacks below into no-ops.
		interstitialListener = null;
	}

	public void adFetched(Ad ad) {
		if(interstitialListener != null) {
			System.out.println("interstitialListener.onReceivedAd(this)");
			interstitialListener.onReceivedAd(this);
		}
	}

	public void adFetchFailed(Ad ad) {
		if(interstitialListener != null) {
			interstitialListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}
	
	/**
	 * Returns the Activity from the last requestInterstitialAd, or null before any request.
	 */
	public Activity getAdActivity() {
		return activity;
	}

	public void adDismissed(Ad ad) {
		if(interstitialListener != null) {
			interstitialListener.onDismissScreen(this);
		}
	}
}
