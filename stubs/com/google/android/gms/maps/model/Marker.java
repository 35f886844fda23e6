// Stand-in for Google Maps' Marker: a marker on a GoogleMap, with a map-unique id.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {

    private final String id;
    private final MarkerOptions options;
    private final Consumer<Marker> onShowInfoWindow;

    /** Made by GoogleMap.addMarker; onShowInfoWindow lets the map open this marker's info window. */
    public Marker(String id, MarkerOptions options, Consumer<Marker> onShowInfoWindow) {
        this.id = id;
        this.options = options;
        this.onShowInfoWindow = onShowInfoWindow;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void showInfoWindow() {
        onShowInfoWindow.accept(this);
    }
}
