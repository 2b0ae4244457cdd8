/* Stand-in for the ad service's banner: a plain grey box that a load fills with a blank ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/**
	 * The stub always reports loaded, while the library can fail.
	 */
	public void loadAd(AdRequest request) {
		request.serve(() -> {
			if (listener != null)
				listener.onAdLoaded();
		});
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
