package com.aldadex.general.photo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Class regarding the PhotoList view ( shows pictures of a certain program/participants) */
public class PhotoListView extends SlidingMenuActivity {

	private final String TAG = "PhotoListView";

	/** the grid view that shows the photos */
	protected StaggeredGridView gridView;

	/** cols in portrait mode?*/
	protected int mColumns;

	/** Adapter to render pictures */
	private PhotosTableAdapter mAdapter;

	/** appState */
	private Global appState;

	/** arraylist of all photos */
	private ArrayList<Photo> allPhotos;

	/** arraylist of photos for a certain type / typeId */
	private ArrayList<Photo> mPhotos;

	public static final String LIST_TYPE = "listType";
	private String type;
	private int typeId;

	/** Called on Creation of page */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		appState = (Global) getApplicationContext();

		// Restores the path of a capture in progress, because the activity can be recreated while
		// the camera app is in front. Without it, onActivityResult would add a photo with a null
		// path.
		if (savedInstanceState != null && savedInstanceState.containsKey("image")) {

			mCurrentPhotoPath = savedInstanceState.getString("image");
		}
		mColumns = getResources().getInteger(R.integer.cols_portrait);

		final ActionBar actionBar = getSupportActionBar();

		getIntent().setAction(Intent.ACTION_VIEW);

		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);

		setActionBarTitle("");

		// Extras are expected to be present. With a "type" the grid shows only that type and id,
		// otherwise all photos.
		if (getIntent().getExtras().get("type") != null) {
			type = getIntent().getExtras().getString("type", "");
			typeId = getIntent().getExtras().getInt("type_id", -1);
		}

		if (type != null) {
			this.mPhotos = appState.getPhotos(type, typeId);
		}
		else {
			this.mPhotos = appState.getPhotos();
		}
		gridView = (StaggeredGridView) findViewById(R.id.photos_list_grid_view);
		if (savedInstanceState != null) {
			// A saved count of more than one gives landscape one extra column, for example 2
			// portrait and 3 landscape. A count of 1 or less shows a single column in both
			// orientations.
			mColumns = savedInstanceState.getInt("cols", getResources().getInteger(R.integer.cols_portrait));
			if (mColumns > 1) {
				gridView.setColumnCountPortrait(mColumns);
				gridView.setColumnCountLandscape(mColumns + 1);
			}
			else {
				gridView.setColumnCountPortrait(1);
				gridView.setColumnCountLandscape(1);
			}
		}

		// onClick listener
		OnClickListener onClickListener = new OnClickListener() {

			/** OnClickListener of cell */
			@Override
			public void onClick(View v) {

				// getting the cell that has been clicked:
				String photoPath = (String) v.getTag(R.id.program_cell_title);
				// The path comes from the tag set in getView.
				LogHelper.debug(TAG, "Photo: " + photoPath);

				// starting new fullscreen image activity:
				Intent intent = new Intent(v.getContext(), FullScreenImage.class);
				intent.putExtra("image_path_full", photoPath);

				startActivity(intent);
			}
		};

		// initializing Adapter for photos list:
		mAdapter = new PhotosTableAdapter(this, R.id.photo, onClickListener);

		// activating the adapter:
		gridView.setAdapter(mAdapter);
	}

	/**
	 * Cleared before the camera is launched, so that returning from it does not trigger a splash
	 * or content refresh.
	 */
	public boolean shouldShowSplash = true;

	@Override
	public void onPause() {

		super.onPause();

		// Marking time of onPause:
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {

		super.onResume();

		LogHelper.debug(TAG, "shouldShowSplash: " + shouldShowSplash);

		Global appState = (Global) getApplicationContext();

		// The flag only skips the first resume after returning from the camera.
		boolean showSplash = shouldShowSplash;
		shouldShowSplash = true;

		//if last pause was longer ago than the splash time, we update content.
		if (System.currentTimeMillis() - appState.getLatestPause() > (appState.getSplashTime()) && showSplash) {

			shouldShowSplash = true;

			if (appState.getSL(appState.getProjectName()).isUseSplash()) {

				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}
			else {

				/**
				 * If no splash is used, we will just have to update the files.
				 */
				Thread zipDownloadThread = new BackgroundThread(getBaseContext(), appState);
				zipDownloadThread.start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_photo_list, menu);
		MenuItem takePhotoItem = menu.findItem(R.id.action_take_photo);

		// Photos taken here are always stored as "general", so filtered albums offer no capture.
		if (this.type != null && this.type.length() > 0) {

			// if this photo album start with a certain program / participant, one cannot add photos here:
			takePhotoItem.setVisible(false);
		}
		else {

			takePhotoItem.setVisible(true);
		}
		ActionBarHelper.setImageFilter(menu, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		if (menuItem.getItemId() == R.id.action_take_photo) {

			// Both permissions are needed: the camera to capture, and storage because the file
			// goes into the public Pictures directory.
			if(!hasPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {

				requestPerms(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionCallback() {
					@Override
					public void permissionGranted() {

						dispatchTakePictureIntent();
					}

					// If permission is denied, no photo is taken and nothing else happens.
					@Override
					public void permissionNotGranted() {

					}
				});
			}
			else {
				dispatchTakePictureIntent();
			}
			return true;
		}
		else {
			return super.onOptionsItemSelected(menuItem);
		}
	}

	static final int REQUEST_TAKE_PHOTO = 1;

	private String mCurrentPhotoPath;

	/** Method to start take picture intent */
	private void dispatchTakePictureIntent() {

		LogHelper.debug(TAG, "dispatchTakePictureIntent()");
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		LogHelper.debug(TAG, "dispatchTakePictureIntent(), takePictureIntent.resolveActivity(getPackageManager()): " + takePictureIntent.resolveActivity(getPackageManager()));

		/** Camera is available: */
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

			// Create the File where the photo should go
			File photoFile = null;
			try {
				// createImageFile also sets mCurrentPhotoPath, which onActivityResult reads. On
				// failure photoFile stays null and the camera is not launched.
				photoFile = createImageFile();
			}
			catch (IOException ex) {

				ex.printStackTrace();
			}

			LogHelper.debug(TAG, "dispatchTakePictureIntent(), photoFile: " + photoFile);

			// Continue only if the File was successfully created
			if (photoFile != null) {

				// Since we're gonna leave the app anyway now, no reason to show splash when we get back:
				shouldShowSplash = false;
				// From API 24 a FileProvider URI is required for the same reason as sharing in
				// PdfViewer; the authority must match the manifest.
				if (Build.VERSION.SDK_INT >= 24) {
					takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(Global.getContext(), getApplicationContext().getPackageName() + ".provider", photoFile));
				}
				else {
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	/** Method to intercept result from an intent */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {

			// New captures are untyped: type "general" with type id -1.
			Photo photo = new Photo(mCurrentPhotoPath, "general", -1);
			appState.addPhoto(photo);
			// The adapter reads mPhotos directly, so the photo must be added here before
			// notifyDataSetChanged for the grid to show it.
			mPhotos.add(photo);
			mAdapter.notifyDataSetChanged();
			// Broadcasts a media scan so gallery apps list the new file.
			galleryAddPic();
		}
	}

	/**
	 * Inner class used to render picture cells
	 */
	public class PhotosTableAdapter extends ArrayAdapter<HomeButton> {

		private LayoutInflater mInflater;

		/** The onclick listener for the photo cells */
		private OnClickListener mCellOnClick;

		/** Constructor to initialize object and listeners */
		public PhotosTableAdapter(Context context, int resId, OnClickListener onClickListener) {

			super(context, resId /* layout */);

			mCellOnClick = onClickListener;

			// Cache the LayoutInflate to avoid asking for a new one each time:
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Initializing the application state:
			appState = (Global) context.getApplicationContext();
		}

		/** View Holder class, used to render correct content in each cell */
		class ViewHolder {
			ImageView photo;
		}

		// Binds all of the views to the actual data
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A reused view or a new view
			View v = convertView;

			// ViewHolder pattern, reuses old row views
			ViewHolder viewHolder;
			if (v == null) {
				v = mInflater.inflate(R.layout.photo_cell, parent, false);

				// Creates a ViewHolder and stores a reference to the
				// child image view:
				viewHolder = new ViewHolder();
				viewHolder.photo = (ImageView) v.findViewById(R.id.photo);
				v.setTag(viewHolder);
			}
			else {

				viewHolder = (ViewHolder) v.getTag();
			}

			String photoPath = mPhotos.get(position).getPath();
			LogHelper.debug(TAG, "getView: " + photoPath);

			// Thumbnails are loaded at 250 by 150 dip.
			ImageHelper.setImageToViewWithFullPath(photoPath, viewHolder.photo, appState.getDip(250), appState.getDip(150), appState);

			// Adds an onClick-listener to the image view:
			viewHolder.photo.setOnClickListener(mCellOnClick);
			// Both the image and the cell carry the listener and the path tag, so a tap on either
			// opens the same photo.
			v.setOnClickListener(mCellOnClick);

			// Adds the photo path to the view:
			viewHolder.photo.setTag(R.id.program_cell_title, photoPath);
			v.setTag(R.id.program_cell_title, photoPath);

			return v;
		}

		@Override
		public int getCount() {

			return mPhotos.size();
		}
	}

	/** Method to create a new file*/
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, 	/* prefix */
				".jpg", 		/* suffix */
				storageDir 	/* directory */
		);

		LogHelper.debug(TAG, "Storage dir: " + storageDir.getAbsolutePath());
		LogHelper.debug(TAG, "Image file: " + image);

		// Save a file: path for use with ACTION_VIEW intents
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	private void galleryAddPic() {

		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	/** called when saving current state to savedInstanceState**/
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Saved only while a path exists; onCreate restores it from the "image" key.
		if (mCurrentPhotoPath != null) {
			outState.putString("image", mCurrentPhotoPath);
		}
		super.onSaveInstanceState(outState);
	}
}
