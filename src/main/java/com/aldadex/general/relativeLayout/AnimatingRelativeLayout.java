/*
 * Shows or hides a RelativeLayout with a 200 ms alpha fade. Each call does nothing when the layout
 * is already in the requested state.
 */
package com.aldadex.general.relativeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * A collapsible section: show() and hide() fade it in or out and collapse it.
 */
public class AnimatingRelativeLayout extends RelativeLayout {

	private static final long DURATION = 200;

	public AnimatingRelativeLayout(Context context) {
		super(context);
	}

	public AnimatingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		if (isVisible())
			return;
		// The layout is made visible first, so the fade-in has a view to draw.
		setVisibility(View.VISIBLE);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(DURATION);
		startAnimation(animation);
	}

	public void hide() {
		if (!isVisible())
			return;
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(DURATION);
		startAnimation(animation);
		// Visibility turns GONE straight after the fade starts, so isVisible is false at once and
		// a second hide returns early.
		setVisibility(View.GONE);
	}
}
