package com.aldadex.general.projects;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.conferenceAndEvents.AddProjectView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.projects.slide.ProjectsSlideView;
import com.aldadex.general.projects.slideFragments.PortalProjectsFragment;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

/**
 * Activity that shows the projects slide view.
 */
@SuppressWarnings("CanBeFinal")
public class ProjectsActivity extends SlidingMenuActivity
        implements PortalProjectsFragment.OnProjectEventListener {

    private static final String TAG = "ProjectsActivity";

    public static final String ONLY_PROJECTS = "only_projects";
    public static final String ONLY_DOWNLOADED = "only_downloaded";
    public static final String TITLE = "title";
    public static final String SHOW_SIDE_IMAGE = "show_side_image";

    private FrameLayout frame;
    private Global appState;

    private boolean shouldShowSplash = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Dropping the saved fragment state before super.onCreate stops the support library from
        // restoring the old ProjectsSlideView. Without this, the slide view added below would sit
        // on top of a restored copy after the activity is recreated.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.portal_projects_activity);

        appState = (Global) getApplicationContext();

        // get parent's arguments
        Bundle args = getIntent().getExtras();

        // set the side image visibility
        if (args != null && args.getBoolean(SHOW_SIDE_IMAGE, false)) {
            findViewById(R.id.side_image_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.side_image_layout).setVisibility(View.GONE);
        }

        Fragment fragment = new ProjectsSlideView();
        // The launching intent's extras are handed to the slide view unchanged as its arguments.
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.portal_projects_activity_frame, fragment);
        transaction.commit();

        String title = "";
        // Without a TITLE extra, the side text stays empty.
        if (args != null && args.containsKey(TITLE)) title = args.getString(TITLE);
        TextView titleView = (TextView) findViewById(R.id.side_image_text);
        titleView.setText(title);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);
        // The action bar title is cleared; the TITLE extra goes to the side text instead.
        setActionBarTitle("");

    }


    @Override
    public void onPause() {
        super.onPause();
        Global appState = (Global) getApplicationContext();
        // Millisecond timestamp that onResume subtracts from the current time.
        appState.setLatestPause(System.currentTimeMillis());

    }


    @Override
    public void onResume() {
        super.onResume();
        // The splash screen or BackgroundThread runs only when more than getSplashTime()
        // milliseconds have passed since the last pause. Example: paused at 1,000,000 and resumed
        // at 1,005,000 with a splash time of 3,000 gives 5,000 > 3,000, so it runs; resuming 2,000
        // after the pause does not.
        Global appState = (Global) getApplicationContext();

        // Check to see if we need to show the splash screen.
        if ((System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime())
                && shouldShowSplash) {
            // Show the splash screen if the project uses one
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                // When the project uses no splash screen, BackgroundThread is started here
                // instead.
                BackgroundThread bt = new BackgroundThread(getBaseContext(), appState);
                bt.start();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        if (getIntent().getBooleanExtra(ONLY_DOWNLOADED, false)) getMenuInflater().inflate(R.menu.menu_downloaded_projects, menu);
        // Set icons filter
        ActionBarHelper.setImageFilter(menu, this);

        return super.onCreateOptionsMenu(menu);
    }

    // <editor-fold desc="OnProjectEventListener implementation">

    /**
     * Handle options item select. This function is responsible for the back arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogHelper.debug(TAG, "onOptionsItemSelected()");
        int itemId = item.getItemId();

        // Back
        if (itemId == android.R.id.home) {
            // The up arrow simply closes this activity.
            finish();
            return true;
        }
        // The downloaded page offers fetching a project with its code
        if (itemId == R.id.action_add_project) {
            startActivity(new Intent(this, AddProjectView.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onProjectedDeleted() {
        LogHelper.debug(TAG, "onProjectedDeleted()");
        // Returns without reloading when there is no slide view in the frame, or when it has
        // nothing registered under PAGE_ALL_PROJECTS.
        ProjectsSlideView frag = (ProjectsSlideView) getSupportFragmentManager()
                .findFragmentById(R.id.portal_projects_activity_frame);
        // Sanity check
        if (frag == null || frag.getRegisteredFragment(ProjectsSlideView.PAGE_ALL_PROJECTS) == null)
            return;

        // The fragment registered under PAGE_ALL_PROJECTS must be a PortalProjectsFragment, or
        // this cast throws.
        PortalProjectsFragment allFrag = (PortalProjectsFragment)frag
                .getRegisteredFragment(ProjectsSlideView.PAGE_ALL_PROJECTS);
        LogHelper.debug(TAG, "onProjectedDeleted - allFrag: " + allFrag);
        if (allFrag != null) allFrag.reloadData();


    }

    @Override
    public void onProjectedDownloaded() {
        LogHelper.debug(TAG, "onProjectedDownloaded()");
        // Same guard as onProjectedDeleted, but for the fragment registered under
        // PAGE_DOWNLOADED_PROJECTS.
        ProjectsSlideView frag = (ProjectsSlideView) getSupportFragmentManager()
                .findFragmentById(R.id.portal_projects_activity_frame);
        // Sanity check
        if (frag == null || frag.getRegisteredFragment(ProjectsSlideView.PAGE_DOWNLOADED_PROJECTS) == null)
            return;

        PortalProjectsFragment downloadedFrag = (PortalProjectsFragment)frag
                .getRegisteredFragment(ProjectsSlideView.PAGE_DOWNLOADED_PROJECTS);
        LogHelper.debug(TAG, "onProjectedDownloaded - downloadedFrag: " + downloadedFrag);
        if (downloadedFrag != null) downloadedFrag.reloadData();

    }
    // </editor-fold>

}
