/*
 * Refreshes the current project while showing a configured splash or a plain background, then
 * leaves. onCreate registers a job callback, queues the settings and download-list jobs, and
 * starts BackgroundThread. It then builds the splash from splash.plist and starts waitAndLeave.
 * The poll thread reads the set of job ids that the callback fills and empties, and checks whether
 * BackgroundThread is still running. leave runs once: it is delayed while the activity is paused,
 * then opens the home screen only when a "projectName" extra was given, and finishes.
 */
package com.aldadex.general.splashScreen;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.threads.BackgroundThread;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallback;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;

import java.io.File;
import java.util.HashSet;

/**
 * Shown on a cold start, a project switch ("projectName" extra, then the home screen opens) and on
 * a return from the background (no extra, then it finishes back). It refreshes the project data and
 * stays until that work is done.
 */
public class SplashScreen extends AppCompatActivity {

	private static final String TAG = "SplashScreen";

	/**
	 * With 250 ms polls, a shown splash stays at least 8 polls (2 s) and the plain screen at least
	 * 1 poll. The loop runs at most 79 polls (about 19.75 s) before leaving anyway.
	 */
	private static final int POLL_MS = 250;
	private static final int MIN_POLLS_WITH_SPLASH = 8;
	private static final int MAX_POLLS = 80;

	private Global appState;
	private String project;
	private FrameLayout holder;
	private int screenX, screenY;

	/**
	 * True between onPause and onResume, and leave() checks it.
	 */
	private boolean paused;
	/**
	 * Set when leave() was called while paused, so onResume finishes the job.
	 */
	private boolean leaveOnResume;
	/**
	 * Makes leave() act once, since both the poll thread and a background tap can call it.
	 */
	private boolean left;

	/**
	 * Ids of the jobs queued since this splash opened and not yet done.
	 */
	private final HashSet<String> jobIds = new HashSet<String>();

	/**
	 * Both methods lock the set, because the poll thread reads it from a different thread.
	 */
	private final JobManagerCallback jobCallback = new JobManagerCallbackAdapter() {
		@Override
		public void onJobAdded(Job job) {
			synchronized (jobIds) {
				jobIds.add(job.getId());
			}
		}

		@Override
		public void onDone(Job job) {
			synchronized (jobIds) {
				jobIds.remove(job.getId());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		getSupportActionBar().hide();

		appState = (Global) getApplicationContext();
		project = appState.getProjectName();
		SettingsList sl = appState.getSL(project);
		screenX = appState.getScreenPixelsX();
		screenY = appState.getScreenPixelsY();
		holder = (FrameLayout) findViewById(R.id.splash_holder);

		LogHelper.debug(TAG, "onCreate, project: " + project + ", cold start: " + getIntent().hasExtra("projectName"));

		// Nothing else fetches the settings and the download list; the parse jobs of the list
		// queue the files themselves.
		appState.getJobManager().addCallback(jobCallback);
		// The callback is registered before these jobs are queued, so their additions are in
		// jobIds.
		appState.addDownloadJob("/settings.plist", project, null);
		if (sl.isUseImprovedDownload()) {
			appState.addDownloadJob("/downloadable_files.plist", project, null);
		}
		if (sl.isUseAtlas() && appState.hasAtlasId()) {
			appState.addDownloadJob("/downloadable_files.json", project, appState.getAtlasId(), true, true, null, null, null);
		}
		new BackgroundThread(getBaseContext(), appState).start();

		SplashEntry entry = null;
		if (sl.isUseSplash()) {
			SplashConfig config = parseSplashConfig();
			if (config != null) {
				entry = config.getSplash();
			}
		}
		// A skipped or missing splash entry falls back to the app background, hides the continue
		// text and waits only one poll.
		if (entry != null && !entry.isSkipThisSplash()) {
			showSplash(entry);
			waitAndLeave(MIN_POLLS_WITH_SPLASH);
		} else {
			Helper.setBackgroundColorToView(findViewById(R.id.splash_background));
			findViewById(R.id.splash_continue).setVisibility(View.GONE);
			waitAndLeave(1);
		}
	}

	private SplashConfig parseSplashConfig() {
		// Returns either a raw resource id (Integer) or a File. A File that does not exist means
		// there is no splash config.
		Object fileOrRaw = appState.getFileOrRawWithAppVersionAndOrLanguage("splash.plist", project);
		PListHandler handler;
		if (fileOrRaw instanceof Integer) {
			handler = new PListHandler(getResources().openRawResource((Integer) fileOrRaw), appState);
		} else if (((File) fileOrRaw).exists()) {
			handler = new PListHandler((File) fileOrRaw, appState);
		} else {
			return null;
		}
		return handler.parseSplashConfigList(project);
	}

	private void showSplash(final SplashEntry entry) {
		View background = findViewById(R.id.splash_background);
		// The background is chosen in this order: image, plain colour, a top-to-bottom gradient
		// from the start to the end colour, and otherwise the app's default background.
		if (entry.getBackgroundImage().length() > 0) {
			background.setBackground(new BitmapDrawable(getResources(), appState.getSplashFromString(entry.getBackgroundImage(), project, this)));
		} else if (entry.getBackground().length() > 0) {
			background.setBackgroundColor(Helper.parseColor(entry.getBackground()));
		} else if (entry.getBackgroundStart().length() > 0) {
			int[] colors = {Helper.parseColor(entry.getBackgroundStart()), Helper.parseColor(entry.getBackgroundEnd())};
			background.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
		} else {
			Helper.setBackgroundColorToView(background);
		}

		// left/top are the centre of the splash image, as the defaults 0.5/0.4 with 0.7/0.3 show.
		if (entry.getFilename().length() > 0) {
			ImageView splash = new ImageView(this);
			splash.setImageBitmap(appState.getSplashFromString(entry.getFilename(), project, this));
			place(splash, entry.getLeft() - entry.getWidth() / 2, entry.getTop() - entry.getHeight() / 2, entry.getWidth(), entry.getHeight());
		}

		for (SplashEntryImage image : entry.getImages()) {
			ImageView iv = new ImageView(this);
			if ("scaleToFill".equals(image.getContentMode())) {
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
			} else if ("scaleAspectFill".equals(image.getContentMode())) {
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			iv.setImageBitmap(appState.getSplashFromString(image.getImageFileName(), project, this));
			// Extra images are also positioned by their centre and converted to a top-left corner
			// for place.
			place(iv, image.getCenterX() - image.getSizeX() / 2, image.getCenterY() - image.getSizeY() / 2, image.getSizeX(), image.getSizeY());
		}

		ProgressBar spinner = (ProgressBar) findViewById(R.id.splash_progress);
		if (entry.getColorSpinner().length() > 0) {
			spinner.getIndeterminateDrawable().setColorFilter(Helper.parseColor(entry.getColorSpinner()), PorterDuff.Mode.SRC_IN);
		}
		for (final SplashClick click : entry.getSplashClicks()) {
			// A "spinner" entry only moves the progress bar: it is centred horizontally, with its
			// top at y times the screen height. For example, y 0.8 on a 2000 px screen gives a top
			// margin of 1600.
			if (click.getType().equals("spinner")) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) spinner.getLayoutParams();
				lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				lp.bottomMargin = 0;
				lp.topMargin = (int) (click.getY() * screenY);
				spinner.setLayoutParams(lp);
			} else if (click.getLink().length() > 0) {
				View area = new View(this);
				area.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						appState.openBrowser(click.getLink(), "", SplashScreen.this);
					}
				});
				place(area, click.getX(), click.getY(), click.getWidth(), click.getHeight());
			}
		}

		TextView continueText = (TextView) findViewById(R.id.splash_continue);
		if (entry.getColorContinue().length() > 0) {
			continueText.setTextColor(Helper.parseColor(entry.getColorContinue()));
		}
		// Tapping the background leaves early, without waiting for the jobs.
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});

		appState.addSplashView(entry.getSponsor());
	}

	/**
	 * Adds a view at a rectangle given in fractions of the screen (top left corner, size).
	 */
	private void place(View view, double x, double y, double width, double height) {
		// Fractions are multiplied by the screen size and truncated. For example, x 0.25 and width
		// 0.5 on a 1080 px wide screen give a left of 270 and a width of 540.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (width * screenX), (int) (height * screenY));
		lp.leftMargin = (int) (x * screenX);
		lp.topMargin = (int) (y * screenY);
		holder.addView(view, lp);
	}

	/**
	 * Polls with a counter, not the clock, until BackgroundThread and the jobs queued since this
	 * splash opened are done, at least minPolls and at most MAX_POLLS times.
	 */
	private void waitAndLeave(final int minPolls) {
		// Waits on its own thread so the UI stays responsive, and an interrupt ends the wait
		// without leaving.
		new Thread() {
			public void run() {
				for (int i = 1; i < MAX_POLLS; i++) {
					try {
						sleep(POLL_MS);
					} catch (InterruptedException e) {
						return;
					}
					boolean jobsDone;
					synchronized (jobIds) {
						jobsDone = jobIds.isEmpty();
					}
					// Stops once the minimum poll count is reached, no tracked job is left and
					// BackgroundThread reports it is not running.
					if (i >= minPolls && jobsDone && !appState.getBackgroundThreadRunning()) {
						break;
					}
				}
				// Runs after a break or after the last poll, so the splash leaves even when work
				// is still running.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						leave();
					}
				});
			}
		}.start();
	}

	private void leave() {
		// Returns when leave() already ran or the activity is finishing.
		if (left || isFinishing()) {
			return;
		}
		// A splash link opened the browser; leave when the user comes back.
		if (paused) {
			leaveOnResume = true;
			return;
		}
		left = true;
		// Only an intent with a "projectName" extra continues to the home screen. Without it,
		// finish returns to the screen underneath.
		if (getIntent().hasExtra("projectName")) {
			startActivity(new Intent(this, ConferenceHomeActivity.class));
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		if (leaveOnResume) {
			leave();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		// The screen underneath resumes after this; a fresh pause time keeps it from starting
		// the splash again.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	protected void onDestroy() {
		// Unregisters the callback so the job manager stops updating this activity's set after it
		// is gone.
		appState.getJobManager().removeCallback(jobCallback);
		super.onDestroy();
	}
}
