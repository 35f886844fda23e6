/*
 * Cubic easing curves that move a value from b by change c as elapsed time t runs over duration d,
 * each computed from normalized time cubed.
 */
package com.aldadex.general.mapView.easing;

public class Cubic
	implements Easing {

	// Compute easing
	public double easeIn (double t, double b, double c, double d) {
		return c*(t/=d)*t*t + b;
	}

	public double easeInOut (double t, double b, double c, double d) {
		// t is rescaled to half-durations, so the first half (t < 1) accelerates and the rest is
		// shifted by 2 so that it decelerates.
		if ((t/=d/2) < 1) return c/2*t*t*t + b;
		return c/2*((t-=2)*t*t + 2) + b;
	}

	public double easeOut (double t, double b, double c, double d) {
		return c*((t=t/d-1)*t*t + 1) + b;
	}

}
