// Stand-in for Google Mobile Ads' full-screen ad (an ad service, not rebuilt): an ad "loads" on the
// next turn of the main thread, and showing it is a toast naming its ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class InterstitialAd {

	private final Context context;
	private String adUnitId;
	private AdListener listener;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	public void show() {
		// Only a toast here; the real ad opens full screen.
		Toast.makeText(context, "Ad " + adUnitId, Toast.LENGTH_SHORT).show();
	}
}
