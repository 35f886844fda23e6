/*
 * Shows a map image with room markers that the user can pan, pinch and double-tap to zoom, and
 * opens the exhibitor or programme of a tapped room. onCreate picks the map and the selected room
 * from the extras and app state. It loads the bitmap and rooms into fields and adds a MapImageView
 * that reads them. The view keeps all pan and zoom in one Matrix: gestures post changes onto it,
 * while the first layout and the animations rebuild it with setCenter. onDestroy drops the bitmap
 * and clears the map image in Global.
 */
package com.aldadex.general.mapView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.easing.Cubic;
import com.aldadex.general.mapView.easing.Easing;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

/**
 * The image map: shows the picture of "map_object" (or map.png), marks its rooms, zooms with a
 * cubic easing to the room of "room" or "exhibitor", and lets the user pan and pinch. Tapping a
 * room opens its exhibitor, or else the programme of that room.
 */
public class MapMain extends SlidingMenuActivity {

	public static final String TAG = "MapMain";
	/**
	 * Both the animation length in milliseconds and the range of the animated value, so the easing
	 * gets time and duration in the same units.
	 */
	private static final long ANIMATION_TIME = 1000;

	private Global appState;
	private ArrayList<MapRoomObject> rooms = new ArrayList<MapRoomObject>();
	private MapRoomObject selectedRoom;
	private Bitmap bitmap;
	/**
	 * Set back to true on every resume, so the splash check runs each time.
	 */
	private boolean shouldShowSplash = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_main);
		appState = (Global) getApplicationContext();
		String project = appState.getProjectName();

		Bundle extras = getIntent().getExtras();
		MapObject mapObject = null;
		String roomId = null;
		String title = null;
		if (extras != null) {
			mapObject = (MapObject) extras.getSerializable("map_object");
			roomId = extras.getString("room");
			title = extras.getString("title");
			// An exhibitor extra overrides the room extra with that exhibitor's room.
			ExhibitorObject exhibitor = (ExhibitorObject) extras.getSerializable("exhibitor");
			if (exhibitor != null)
				roomId = exhibitor.getRoomId();
		}
		// The map is chosen in this order: the map_object extra, then the map holding the selected
		// room, then the only map when the project has exactly one. Otherwise map.png is shown
		// with the room list key "all".
		if (roomId != null)
			selectedRoom = appState.getMapRoomObjectFromId(roomId, project);
		if (mapObject == null && selectedRoom != null)
			mapObject = appState.getMapObjectFromMapRoomObject(selectedRoom, project);
		if (mapObject == null && appState.getMapList(project).size() == 1)
			mapObject = appState.getMapList(project).get(0);

		String file = mapObject != null ? mapObject.getFile() : "map.png";
		// Only the file name is passed, so "maps/hall.png" loads "hall.png".
		bitmap = appState.getMap(file.substring(file.lastIndexOf("/") + 1));
		rooms = appState.getMapRoomListWithoutGoogleMaps(mapObject != null ? mapObject.getId() : "all", project);

		if (title == null)
			title = mapObject != null ? mapObject.getTitle() : getString(R.string.map_home_text);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(title);

		((FrameLayout) findViewById(R.id.map_main_holder)).addView(new MapImageView(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only when the pause lasted longer than the splash time; then either the splash
		// screen or a BackgroundThread starts.
		if ((System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) && shouldShowSplash) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
		shouldShowSplash = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the large image when the screen goes away.
		bitmap = null;
		appState.clearMapImage();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the point of a room on the map image, or null when the room has no coordinates.
	 */
	static float[] getRoomPoint(MapRoomObject room) {
		// Missing or empty coordinates give null, which the callers here skip. A non-numeric value
		// makes Float.parseFloat throw NumberFormatException.
		if (room.getX() == null || room.getY() == null || room.getX().length() == 0 || room.getY().length() == 0)
			return null;
		return new float[]{Float.parseFloat(room.getX()), Float.parseFloat(room.getY())};
	}

	private void roomOnClick(MapRoomObject room) {
		// The first exhibitor whose room id matches wins. With none, the programme list filtered
		// to this room opens instead.
		for (ExhibitorObject eo : appState.getExhibitorList(appState.getProjectName())) {
			if (eo.getRoomId().equals(room.getId())) {
				Intent intent = new Intent(this, ExhibitorSlideView.class);
				intent.putExtra("eo", eo);
				intent.putExtra("fromMap", true);
				startActivity(intent);
				return;
			}
		}
		Intent intent = new Intent(this, ProgramListView.class);
		intent.putExtra("listType", ListType.SCHEDULE);
		intent.putExtra("filter_room_id", room.getId());
		intent.putExtra("title", room.getRoomFull());
		startActivity(intent);
	}

	private class MapImageView extends ImageView {

		/**
		 * Single source of the image transform. Every change ends with setImageMatrix, so the
		 * drawn image and the markers in onDraw use the same mapping.
		 */
		private final Matrix matrix = new Matrix();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Easing easing = new Cubic();
		private final ScaleGestureDetector scaleDetector;
		private final GestureDetector gestureDetector;
		/**
		 * Scale at which the whole bitmap fits the view, set in onSizeChanged; zoom stays between
		 * this and eight times it.
		 */
		private float minScale = 1;

		MapImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			setImageBitmap(bitmap);
			paint.setTextSize(appState.getDip(14));

			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float scale = getScale();
					// Clamps the target scale and turns it back into a factor. E.g. minScale 0.5,
					// scale 3.5 and a pinch of 1.5 want 5.25, which is capped at 4, so the factor
					// is 4 / 3.5, about 1.14.
					float factor = Math.max(minScale, Math.min(minScale * 8, scale * detector.getScaleFactor())) / scale;
					matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					setImageMatrix(matrix);
					return true;
				}
			});
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
					// dx and dy are the distance scrolled since the last event, so the image moves
					// the opposite way to follow the finger.
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
					return true;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					MapRoomObject room = findRoom(e.getX(), e.getY());
					if (room != null)
						roomOnClick(room);
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					float[] p = toImage(e.getX(), e.getY());
					// Doubles the zoom up to the cap, centred on the tapped image point; from
					// scale 3 with minScale 0.5 it goes to 4.
					animateTo(p[0], p[1], Math.min(minScale * 8, getScale() * 2));
					return true;
				}
			});
		}

		/**
		 * Scales are only ever applied equally on both axes, so the X scale stands for the zoom.
		 */
		private float getScale() {
			float[] values = new float[9];
			matrix.getValues(values);
			return values[Matrix.MSCALE_X];
		}

		/**
		 * Maps a view point back to image coordinates through the inverse matrix.
		 */
		private float[] toImage(float x, float y) {
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			float[] p = {x, y};
			inverse.mapPoints(p);
			return p;
		}

		private MapRoomObject findRoom(float x, float y) {
			MapRoomObject found = null;
			// Only markers within 30 dp of the tap count, and the nearest one wins.
			float best = appState.getDip(30);
			for (MapRoomObject room : rooms) {
				float[] p = getRoomPoint(room);
				if (p == null)
					continue;
				// Overwrites the fresh array from getRoomPoint with screen coordinates.
				matrix.mapPoints(p);
				float d = (float) Math.hypot(p[0] - x, p[1] - y);
				if (d < best) {
					best = d;
					found = room;
				}
			}
			return found;
		}

		private void setCenter(float x, float y, float scale) {
			matrix.setScale(scale, scale);
			// Puts image point (x, y) at the view centre. E.g. with a 1000 by 800 view, point
			// (600, 400) and scale 2, the translation is (500 - 1200, 400 - 800) = (-700, -400),
			// so the point lands at (500, 400).
			matrix.postTranslate(getWidth() / 2f - x * scale, getHeight() / 2f - y * scale);
			setImageMatrix(matrix);
		}

		/**
		 * Moves the view so that image point (x, y) ends in the middle at the given scale, with
		 * cubic ease-in-out.
		 */
		private void animateTo(final float x, final float y, final float scale) {
			// The start values are the image point now at the centre and the current scale.
			final float[] start = toImage(getWidth() / 2f, getHeight() / 2f);
			final float startScale = getScale();
			ValueAnimator animator = ValueAnimator.ofFloat(0, ANIMATION_TIME);
			animator.setDuration(ANIMATION_TIME);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					double t = (Float) animation.getAnimatedValue();
					// Each frame rebuilds the matrix through setCenter, so a pan or pinch during
					// the animation is replaced on the next frame.
					setCenter((float) easing.easeInOut(t, start[0], x - start[0], ANIMATION_TIME),
							(float) easing.easeInOut(t, start[1], y - start[1], ANIMATION_TIME),
							(float) easing.easeInOut(t, startScale, scale - startScale, ANIMATION_TIME));
				}
			});
			animator.start();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Before the first layout, or without a bitmap, nothing is fitted.
			if (bitmap == null || w == 0 || h == 0)
				return;
			// Fits the whole bitmap, e.g. 2000 by 1000 in a 1000 by 800 view gives min(0.5, 0.8) =
			// 0.5.
			minScale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			setCenter(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, minScale);
			// A selected room with coordinates is zoomed to three times the fit scale.
			float[] p = selectedRoom != null ? getRoomPoint(selectedRoom) : null;
			if (p != null)
				animateTo(p[0], p[1], minScale * 3);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Both detectors see every event; returning true keeps the rest of the gesture coming
			// to this view.
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float radius = appState.getDip(8);
			for (MapRoomObject room : rooms) {
				float[] p = getRoomPoint(room);
				if (p == null)
					continue;
				matrix.mapPoints(p);
				// The selected room gets a red circle 1.5 times larger, with its full name drawn
				// to its right in black.
				boolean selected = selectedRoom != null && room.equals(selectedRoom);
				paint.setColor(selected ? Color.RED : 0x990066CC);
				canvas.drawCircle(p[0], p[1], selected ? radius * 1.5f : radius, paint);
				if (selected) {
					paint.setColor(Color.BLACK);
					canvas.drawText(room.getRoomFull(), p[0] + radius * 2, p[1] + radius / 2, paint);
				}
			}
		}
	}
}
