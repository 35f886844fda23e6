/*
 * Resolves the video named by the FILE_NAME extra and plays it in a VideoView with media controls,
 * titled from the "title" extra. It looks the name up first in the app's project storage through
 * appState, then among the raw resources. If neither has it, a long toast reports the file missing
 * and nothing plays. On pause it records the time in appState, and onResume uses that time to
 * decide whether the absence was long enough to rerun the splash screen or the background refresh.
 */
package com.aldadex.general.videoPlayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Plays a project video file (or the bundled raw copy) given by FILE_NAME.
 */
public class VideoPlayer extends SlidingMenuActivity {

    public static final String FILE_NAME = "file_name";

    private VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        appState = (Global) getApplicationContext();

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(ab, this);
        String title = getIntent().getStringExtra("title");
        setActionBarTitle(title != null ? title : "");

        String fileName = getIntent().getStringExtra(FILE_NAME);
        // uri stays null until a source is found, and that null is what sends the code on to the
        // raw-resource fallback and then to the missing-file toast.
        Uri uri = null;
        try {
            File file = appState.getFile(fileName);
            if (file.exists()) uri = Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (uri == null) {
            // A result of 0 means there is no raw resource by that name, so uri stays null.
            int resId = appState.getResourceIDFromRaw(fileName);
            if (resId != 0) uri = Uri.parse("android.resource://" + getPackageName() + "/" + resId);
        }

        // The view is looked up before the early return, so onPause can still call pause on it
        // when nothing was loaded.
        videoView = (VideoView) findViewById(R.id.video_player_view);
        if (uri == null) {
            Toast.makeText(this, getString(R.string.file_missing), Toast.LENGTH_LONG).show();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: with a splash time of 30000 ms, coming back 45 s after the last pause exceeds
        // it and triggers a refresh, while coming back after 10 s does nothing.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                new BackgroundThread(getBaseContext(), appState).start();
            }
        }
    }
}
