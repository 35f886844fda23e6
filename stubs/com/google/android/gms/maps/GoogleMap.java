// Stand-in for Google Maps' GoogleMap: keeps markers and camera bounds and lists the markers inside the bounds in a
// plain view; tapping a marker opens its info window (title and snippet), tapping that calls the info-window listener.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real map, nothing is drawn here. The markers inside the last camera bounds show as
 * rows of a ScrollView, camera moves happen at once without animation or any check of the map's
 * size, and loaded means the view's first layout rather than rendered tiles.
 */
public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final ScrollView view;
    private final LinearLayout list;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private Marker infoWindowMarker;
    private LatLngBounds cameraBounds;
    private boolean loaded;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(Context context) {
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        view = new ScrollView(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (!loaded) {
                    loaded = true;
                    handler.post(GoogleMap.this::mapLoaded);
                }
            }
        };
        view.addView(list);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options, m -> {
            infoWindowMarker = m;
            refresh();
        });
        markers.add(marker);
        refresh();
        return marker;
    }

    /** Like the real map, showing the own location needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        // The real map also accepts ACCESS_COARSE_LOCATION, but this stub demands the fine
        // permission, and once that is granted it shows no location at all.
        if (enabled && view.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION");
        }
    }

    /** Called once, after the map's view was first laid out (at once if that already happened). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded) handler.post(this::mapLoaded);
    }

    public void animateCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
        refresh();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    private void mapLoaded() {
        OnMapLoadedCallback callback = onMapLoadedCallback;
        onMapLoadedCallback = null;
        if (callback != null) callback.onMapLoaded();
    }

    private void refresh() {
        list.removeAllViews();
        int pad = (int) (12 * view.getResources().getDisplayMetrics().density);
        for (final Marker marker : markers) {
            if (cameraBounds != null && !cameraBounds.contains(marker.getPosition())) continue;
            TextView row = new TextView(view.getContext());
            row.setPadding(pad, pad, pad, pad);
            if (marker == infoWindowMarker) {
                row.setText(marker.getTitle() + "\n" + marker.getSnippet());
                row.setBackgroundColor(Color.LTGRAY);
            } else {
                row.setText(marker.getTitle());
            }
            row.setOnClickListener(v -> {
                if (marker != infoWindowMarker) marker.showInfoWindow();
                else if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
            });
            list.addView(row);
        }
    }
}
