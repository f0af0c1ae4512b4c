/*
 * Stand-in for the AdMob SDK's AdListener (the ad service is not rebuilt): the four callbacks
 * that the app's screens implement.
 */
package com.admob.android.ads;

public interface AdListener {
	void onFailedToReceiveAd(AdView adView);

	void onFailedToReceiveRefreshedAd(AdView adView);

	void onReceiveAd(AdView adView);

	void onReceiveRefreshedAd(AdView adView);
}
