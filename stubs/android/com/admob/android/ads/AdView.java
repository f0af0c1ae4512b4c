/*
 * Stand-in for the AdMob SDK's AdView (the ad service is not rebuilt): a plain, empty view that
 * never receives an ad and tells its listener so once it is set.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		if (listener != null)
			listener.onFailedToReceiveAd(this);
	}
}
