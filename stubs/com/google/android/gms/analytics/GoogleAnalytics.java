// Stand-in for Google Analytics: hands out trackers that keep their hits in memory; nothing goes over the network.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** The tracker configuration resource (tracking id etc.) is not needed without a network. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
