/*
 * Starts and stops the loading animation on an ImageView, and slides notification views in or out
 * vertically while switching their visibility.
 */
package com.ixdelor.ismartandroid2.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.evsabex.ismartandroid2.R;

public class AnimationsUtils {
	
	// background loading...
	public static void loadingAnimation(ImageView v) {
		v.setImageResource(R.drawable.loading);
		Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.loading);
		LinearInterpolator li = new LinearInterpolator();
		animation.setInterpolator(li);
		v.setAnimation(animation);
	}

	public static void cancelLoadingAnimation(ImageView v) {
		v.clearAnimation();
	}
	
	public static void showNotification(View view,float fromYValue,float toYValue,boolean isShow) {		
		// Returns when the view is already in the target state, so repeated show or hide calls
		// don't replay the slide.
		if ((isShow && view.getVisibility() == View.VISIBLE)||(!isShow && view.getVisibility() == View.GONE))
			return;
		// Y values are fractions of the view's own height: -1 to 0 slides in from one height
		// above, and 0 to -1 slides up out.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
		animation.setDuration(1000);
		animation.initialize(2, 2, 30, 30);
		view.startAnimation(animation);
		if (isShow)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}

	public static void showNotification(View notificationView) {	
		showNotification(notificationView,-1.0f,0.0f,true);
	}

	public static void hideNotification(View view) {		
		// Only a VISIBLE view is hidden; an INVISIBLE one would pass the check in
		// showNotification, so it is stopped here.
		if(view.getVisibility()!=View.VISIBLE)
			return;
		showNotification(view,0.0f,-1.0f,false);
	}
}
