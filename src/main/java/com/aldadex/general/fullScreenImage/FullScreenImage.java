/*
 * Shows one image full screen inside a zoomable view capped at 5x. onCreate picks the image path
 * from the intent extras and loads it scaled to the screen's pixel size, using ImageHelper's
 * full-path loader or its relative loader. The home button finishes the activity. onPause and
 * onResume share Global's pause time to decide whether to show the splash screen or start a
 * BackgroundThread.
 */
package com.aldadex.general.fullScreenImage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.zoomView.ZoomView;

public class FullScreenImage extends SlidingMenuActivity
{
	private static final String TAG = "FullScreenImage";
	
	/**
	 * Extra key for a complete file path; it is read only when IMAGE_PATH is absent.
	 */
	public static final String IMAGE_PATH = "image_path";
	public static final String IMAGE_PATH_FULL = "image_path_full";
	private ZoomView zoomView;
	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image);
		 
		appState = (Global) this.getApplicationContext();
		 
		ActionBar ab = getSupportActionBar();
		Intent intent = getIntent();
		// Changes the launching intent's action to ACTION_VIEW; after this the intent is read only
		// for its extras.
		intent.setAction(Intent.ACTION_VIEW);
		ab.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(ab, this);
		this.setActionBarTitle("");
		
		zoomView = (ZoomView) findViewById(R.id.zoom_view);
		zoomView.setMaxZoom(5f);

		String imagePath = "";
		
		boolean isFullPath = false;

		Intent i = getIntent();
		// IMAGE_PATH wins when both extras are present. With neither, the path stays empty,
		// isFullPath stays false, and the relative loader is called with an empty string.
		if ( i.getStringExtra( IMAGE_PATH ) != null )
		{
			imagePath = i.getStringExtra( IMAGE_PATH );
		}
		else if ( i.getStringExtra( IMAGE_PATH_FULL ) != null )
		{
			imagePath = i.getStringExtra( IMAGE_PATH_FULL );
			isFullPath = true;
		}
		
		ImageView imageView = (ImageView) findViewById( R.id.fullImage );

		LogHelper.debug(TAG, "Image: " + imagePath + ", full: " + isFullPath );
		
		if ( isFullPath )
		{
			ImageHelper.setImageToViewWithFullPath( imagePath, imageView, appState.getScreenPixelsX(), appState.getScreenPixelsY(), appState );
		} else {
			ImageHelper.setImageToView( imagePath, "", null, imageView, appState.getScreenPixelsX(), appState.getScreenPixelsY(), 0, false, appState );
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch ( item.getItemId() )
		{
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected( item );
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());

	}

	@Override
	public void onResume()
	{
		super.onResume();
		Global appState = (Global) this.getApplicationContext();
		// No flag gates this check, so every resume that comes more than getSplashTime()
		// milliseconds after the last pause shows the splash screen or starts the background
		// thread.
		if(System.currentTimeMillis()-appState.getLatestPause() > appState.getSplashTime())
		{
			//start SplashScreen:
			if(appState.getSL(appState.getProjectName()).isUseSplash())
			{
				Intent i = new Intent(this, SplashScreen.class);
				i.putExtra("", "");
				startActivity(i);
			}
			else
			{
				Thread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
	}


}
