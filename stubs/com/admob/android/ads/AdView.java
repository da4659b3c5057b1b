/*
 * Stand-in for the ad service's AdView (the ad service is not rebuilt): a plain, empty view that
 * takes its place in the layouts. requestFreshAd asks for nothing and shows no ad.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestFreshAd() {
	}
}
