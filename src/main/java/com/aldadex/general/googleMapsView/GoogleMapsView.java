/*
 * Shows the project's map rooms as markers on a Google map and opens the schedule filtered by a
 * room when its marker's info window is tapped. onCreate reads an optional location id from the
 * intent extras, sets up the action bar and asks for the location permissions, then calls loadMap
 * whatever the answer, so the map loads even after a refusal. loadMap requests the map
 * asynchronously, and onMapReady adds the markers, the camera bounds and the click listener. mMap,
 * bounds and locationMap are written in onMapReady and read by the callbacks it registers.
 */
package com.aldadex.general.googleMapsView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleMapsView extends SlidingMenuActivity implements
		OnMapReadyCallback {

	public static final String LOCATION_ID = "location_id";
	private String TAG = "GoogleMapsView";
	private Global appState;
	private GoogleMap mMap;
	/**
	 * Room id whose marker gets its info window opened on load; stays null when the intent has no
	 * extras or no such key.
	 */
	private String choosenLocationId;
	private LatLngBounds bounds;
	/**
	 * Maps a marker id to the room it was built from, so the info-window click can recover the
	 * room; filled only in onMapReady.
	 */
	private HashMap<String, MapRoomObject> locationMap = new HashMap<String, MapRoomObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gm_basic_demo);
		appState = Global.getAppState();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			choosenLocationId = b.getString(LOCATION_ID, null);
		}
		ActionBar actionBar = getSupportActionBar();
		getIntent().setAction(Intent.ACTION_VIEW);
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");

		if (!hasPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION"})) {
			requestPerms(new String[]{"android.permission.ACCESS_FINE_LOCATION",
					"android.permission.ACCESS_COARSE_LOCATION"}
					, 100,
					new PermissionCallback() {
						@Override
						public void permissionGranted() {
							loadMap();
						}

						@Override
						public void permissionNotGranted() {
							loadMap();
						}
					});
		} else {
			loadMap();
		}
	}

	private void loadMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// The my-location layer is enabled only when permission is granted, because this method is
		// also reached after a refusal.
		if (!hasPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION"})) {
			mMap.setMyLocationEnabled(false);
		} else {
			mMap.setMyLocationEnabled(true);
		}

		ArrayList<MapRoomObject> objectList = appState.getMapRoomList("all",
				appState.getProjectName());
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// building bounds without any included point would throw
		boolean hasMarkers = false;

		for (MapRoomObject object : objectList) {
			if (object.isGoogleMaps()) {
				// Rooms with an empty latitude or longitude string get no marker; a non-numeric
				// value makes parseDouble throw NumberFormatException.
				if (object.getLatitiude().length() > 0
						&& object.getLongitude().length() > 0) {
					double latitude = Double.parseDouble(object.getLatitiude());
					double longitude = Double
							.parseDouble(object.getLongitude());

					LogHelper.debug(TAG, "onMapReady, lat: " + latitude
							+ ", long: " + longitude);

					Marker m = mMap.addMarker(new MarkerOptions()
							.position(new LatLng(latitude, longitude))
							.title(object.getRoomFull())
							.snippet(getString(R.string.show_program)));

					locationMap.put(m.getId(), object);

					if (choosenLocationId != null
							&& choosenLocationId.equals(object.getId())) {
						m.showInfoWindow();
					}
					// Every marker's position widens the bounds, so the final camera shows all
					// markers.
					builder.include(m.getPosition());
					hasMarkers = true;
				}
			}
		}

		if (objectList.size() > 0 && hasMarkers) {
			bounds = builder.build();
			// The bounds update waits for the map to load, because
			// CameraUpdateFactory.newLatLngBounds without a size needs a map that has been laid
			// out; the 200 is padding in pixels around the bounds.
			mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					if (bounds != null) {
						CameraUpdate cu = CameraUpdateFactory
								.newLatLngBounds(bounds, 200);
						mMap.animateCamera(cu);
					}
				}
			});
		}

		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Every marker this method adds is stored under its id, so the lookup finds the
				// room that marker shows.
				MapRoomObject mapObj = locationMap.get(marker.getId());
				Intent i = new Intent(GoogleMapsView.this, ProgramListView.class);
				i.putExtra("listType", ListType.SCHEDULE);
				i.putExtra("filter_room_id", mapObj.getId());
				startActivity(i);
			}
		});
	}
}
