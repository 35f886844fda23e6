/*
 * Hosts the credentials form as a full-screen screen. onCreate sets up an action bar with an up
 * arrow and an empty title, then adds MovementCredentialsFragment to the formcontent container and
 * passes on the launching intent's extras. Without IS_DIALOG in those extras the fragment runs in
 * non-dialog mode and finishes this activity when it saves. onPause and onResume share the
 * application's Global object: one records when the app was paused, the other compares that time
 * with the splash time to show a splash screen or start a background thread.
 */
package com.aldadex.general.movement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class MovementCredentialsActivity extends AppCompatActivity {

    private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call comes ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_scroll_activity);

        Bundle arguments = getIntent().getExtras();

		ActionBar ab = getSupportActionBar();
		ab.setElevation(0);
		ab.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(ab, this);
		ab.setTitle("");

		Fragment fragment = new MovementCredentialsFragment();
        fragment.setArguments(arguments);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.formcontent, fragment);
		fragmentTransaction.commit();
		// Runs the add right away, so the fragment's view exists once onCreate returns.
		getSupportFragmentManager().executePendingTransactions();

        // Cached here so onPause can record the pause time; onResume reads the application context
        // again.
        appState = (Global) getApplicationContext();
	}

    @Override
    public void onPause() {
        super.onPause();
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        appState = (Global) getApplicationContext();
        // For example, paused at 1000 ms, resumed at 5000 ms, with a splash time of 3000 ms: 4000
        // > 3000, so one of the two branches below runs.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                Intent i = new Intent(this, SplashScreen.class);
                i.putExtra("", "");
                startActivity(i);
            } else {
                // Without a splash screen, the background thread is started directly with the base
                // context instead.
                new BackgroundThread(getBaseContext(), appState).start();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.setImageFilter(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        int itemClicked = item.getItemId();
        // The home item is the up arrow enabled in onCreate, and pressing it simply closes this
        // screen.
        if (itemClicked == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);

    }
}
