// Stand-in for Google Mobile Ads' banner (an ad service, not rebuilt): shows a plain "Ad" label once an ad is asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Fetches no ad, unlike the real banner; only sets this text.
		setText("Ad");
	}
}
