/*
 * A LinearLayout that inflates R.layout.loading into itself and animates its image with
 * R.anim.loading at a constant rate. Callers switch it on and off with start and stop, as
 * AlertInfoActivity does around its network requests.
 */
package com.lantavia.tmsdroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LoadingView extends LinearLayout{
	
	
	private ImageView imageViewLoading;
	private Animation operatingAnim;
	private Context context = null;
	
	public LoadingView(Context context) {
		// Delegates to the two-argument constructor so that views created in code get the same
		// animation and layout setup as inflated ones.
		this(context, null);
	}
	
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		// The linear interpolator keeps the animation at a constant rate, with no easing at its
		// start or end.
		operatingAnim.setInterpolator(lin);
		
		LayoutInflater.from(context).inflate(R.layout.loading, this, true);
		findViews();
	}
	
	private void findViews() { 
		imageViewLoading = (ImageView) findViewById(R.id.imageView_loading);
	}
	
	public void start() {
		if (operatingAnim != null) {
			imageViewLoading.startAnimation(operatingAnim);
		}
	}
	
	public void stop() {
		if (imageViewLoading != null) {
			// clearAnimation stops the animation on the image, so calling stop when nothing is
			// running is harmless.
			imageViewLoading.clearAnimation();
		}
	}

}
