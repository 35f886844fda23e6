// Stand-in for Google Analytics' Tracker: keeps every hit it is sent (with the current screen name) and logs it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    final List<Map<String, String>> hits = new ArrayList<>();
    private final Map<String, String> params = new HashMap<>();

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        hits.add(sent);
        Log.d("Tracker", "hit " + sent);
    }
}
