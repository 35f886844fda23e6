/*
 * Builds the home screen from the project's HomeConfig and SettingsList. onCreate reads both from
 * appState and sets up the action bar and background. Only when a home config exists does it queue
 * buildGrid on the grid view and then show the powered-by image and the news feed. buildGrid
 * places one cell per HomeButton in a FrameLayout through margins, and createCell styles each cell
 * and sends its tap to appState.homeButtonOnClick. The news feed ticker is a Runnable on the
 * activity's Handler: onResume starts it, onPause removes it, and it cycles newsFeedIndex through
 * newsFeedList. onResume also shows the splash screen or starts a BackgroundThread when the app
 * was paused longer than the splash time.
 */
package com.aldadex.general;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.NewsFeed;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

/**
 * The home screen: a grid of buttons from home_config.plist, an optional news feed ticker and a
 * powered-by image. Every tap goes through Global.homeButtonOnClick.
 */
public class ConferenceHomeActivity extends SlidingMenuActivity {

	private static final String TAG = "ConferenceHomeActivity";

	/**
	 * Settings for this project, the source of the fallback colours and the top title.
	 */
	private SettingsList sl;
	/**
	 * Home layout config of the current project. When it is null, no grid, powered-by image or
	 * news feed is built.
	 */
	private HomeConfig hc;
	private String project;

	/**
	 * Set only when showNewsFeed finds items; onResume checks it for null to decide whether to
	 * start the ticker.
	 */
	private TextView newsFeedText;
	private ArrayList<SentPush> newsFeedList;
	/**
	 * Position of the news item on screen; the ticker advances it and a tap on the text opens the
	 * push at that position.
	 */
	private int newsFeedIndex;
	private final Handler handler = new Handler();

	/**
	 * Advances to the next news item, wrapping to 0 after the last, then posts itself again; with
	 * 3 items at index 2, the next step is (2 + 1) % 3 = 0.
	 */
	private final Runnable newsFeedTicker = new Runnable() {
		@Override
		public void run() {
			newsFeedIndex = (newsFeedIndex + 1) % newsFeedList.size();
			newsFeedText.setText(newsFeedList.get(newsFeedIndex).getTitle());
			// The feed timer is in seconds; multiplying by 1000L gives milliseconds as a long.
			handler.postDelayed(this, hc.getNewsFeed().getTimer() * 1000L);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conference_home);

		sl = appState.getSL();
		project = appState.getProjectName();
		hc = appState.getHomeConfig(project);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.setup(actionBar, this);
		actionBar.setBackgroundDrawable(new ColorDrawable(sl.colorHomeNavigationBarBack));
		// An empty top title falls back to the app name.
		setActionBarTitle(sl.getTopTitle().length() > 0 ? sl.getTopTitle() : getString(R.string.app_name));

		LogHelper.debug(TAG, "onCreate, project: " + project + ", home config: " + hc);

		ImageView background = (ImageView) findViewById(R.id.home_background_image);
		Bitmap backgroundImage = null;
		// The background image is scaled to the screen size; when none is configured or the load
		// returns null, the plain background colour is used instead.
		if (hc != null && hc.getHomeBackgroundImage().length() > 0) {
			backgroundImage = appState.getBitmapFromStringWithoutDefaultAndScaleDown(hc.getHomeBackgroundImage(), project,
					appState.getScreenPixelsY(), appState.getScreenPixelsX(), 1);
		}
		if (backgroundImage != null) {
			background.setImageBitmap(backgroundImage);
		} else {
			Helper.setBackgroundColorToView(findViewById(R.id.home_background));
		}

		// The grid, the powered-by image and the news feed all read from the home config.
		if (hc != null) {
			final FrameLayout grid = (FrameLayout) findViewById(R.id.home_grid);
			// The cells are sized from the grid, which has its size only after the first layout.
			grid.post(new Runnable() {
				@Override
				public void run() {
					buildGrid(grid);
				}
			});
			showPoweredBy();
			showNewsFeed();
		}

		// When a notification tap launches this activity, its push arrives in the intent.
		showNotificationPush(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Called when the existing activity receives a new intent, such as a later notification
		// tap.
		showNotificationPush(intent);
	}

	/**
	 * A tapped notification opens this screen with the push in its extras.
	 */
	private void showNotificationPush(Intent intent) {
		if (intent.hasExtra("notificationTitle")) {
			appState.showPushMessage(intent.getStringExtra("notificationTitle"), intent.getStringExtra("notificationMessage"), null, this);
			// Removing the title extra keeps the same push from showing again if this intent is
			// read later.
			intent.removeExtra("notificationTitle");
		}
	}

	/**
	 * Without row/col in the plist the buttons fill the grid row by row; a "LOGO" cell then
	 * widens or lengthens the cell left of or above it (HomeButton.calculateSpan), and a leading
	 * "LOGO" cell shows the home logo.
	 */
	private void buildGrid(FrameLayout grid) {
		boolean landscape = Helper.isLandscape(this);
		// Works on a copy, so the padding buttons added below stay out of the config's list.
		ArrayList<HomeButton> buttons = new ArrayList<HomeButton>(landscape ? hc.getButtonsLandscape() : hc.getButtons());
		int rows = landscape ? hc.getNbrOfRowsLandscape() : hc.getNbrOfRows();
		// At least one column, because the cell width is divided by it.
		int cols = Math.max(1, landscape ? hc.getNbrOfColoumnsLandscape() : hc.getNbrOfColoumns());

		// If any button has its own row or column, every button uses its own row, column and
		// spans; otherwise the buttons flow row by row.
		boolean positioned = false;
		for (HomeButton hb : buttons) {
			positioned |= hb.getRow() > 0 || hb.getCol() > 0;
		}
		if (!positioned) {
			// Enough rows for all buttons, rounded up: 7 buttons in 3 columns need (7 + 2) / 3 = 3
			// rows.
			rows = Math.max(rows, (buttons.size() + cols - 1) / cols);
			// Pads the list with empty buttons to rows * cols (7 becomes 9 in that example), so
			// the r * cols + c lookups in the span loop stay in range.
			while (buttons.size() < rows * cols) {
				buttons.add(new HomeButton());
			}
		}
		// At least one row, because the cell height is divided by it.
		rows = Math.max(1, rows);

		int cellWidth = grid.getWidth() / cols;
		// Square items use the cell width as their height.
		int cellHeight = hc.isSquareItems() ? cellWidth : grid.getHeight() / rows;
		// The offsets become margins on every side of a cell, so a cell shrinks by twice the
		// offset in each direction.
		int xOffset = appState.getDip((int) hc.getButtonXOffset());
		int yOffset = appState.getDip((int) hc.getButtonYOffset());
		// Marks LOGO cells already taken by an earlier cell's span, so they are skipped and not
		// drawn again.
		boolean[] covered = new boolean[buttons.size()];

		grid.removeAllViews();
		for (int i = 0; i < buttons.size(); i++) {
			HomeButton hb = buttons.get(i);
			int row = hb.getRow(), col = hb.getCol();
			int rowSpan = Math.max(1, hb.getRowSpan()), colSpan = Math.max(1, hb.getColSpan());
			if (!positioned) {
				if (covered[i]) {
					continue;
				}
				// In flowing mode the index gives the position: index 4 in 3 columns lands at row
				// 1, column 1.
				row = i / cols;
				col = i % cols;
				// calculateSpan returns the row span first and the column span second.
				int[] span = hb.calculateSpan(buttons, row, col, rows, cols);
				rowSpan = span[0];
				colSpan = span[1];
				// Every LOGO cell inside this span is marked as covered.
				for (int r = row; r < row + rowSpan; r++) {
					for (int c = col; c < col + colSpan; c++) {
						if (buttons.get(r * cols + c).getLocalizedText().equals("LOGO")) {
							covered[r * cols + c] = true;
						}
					}
				}
			}
			// A button with no text, method or image (the padding ones included) draws nothing but
			// still takes its grid slot.
			if (hb.getLocalizedText().length() == 0 && hb.getMethod().length() == 0 && hb.getForegroundImage().length() == 0) {
				continue;
			}

			// The image size limit is the span's share of the screen width: 1080 px over 3 columns
			// with a span of 2 gives 720.
			View cell = createCell(hb, appState.getScreenPixelsX() * colSpan / cols);
			// Example: with cellWidth 300 and xOffset 10, a cell at column 2 with span 1 starts at
			// 610 and is 280 wide.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellWidth * colSpan - 2 * xOffset, cellHeight * rowSpan - 2 * yOffset);
			lp.leftMargin = col * cellWidth + xOffset;
			lp.topMargin = row * cellHeight + yOffset;
			grid.addView(cell, lp);
		}
	}

	private View createCell(final HomeButton hb, int maxImageSize) {
		View cell = LayoutInflater.from(this).inflate(R.layout.home_button, null);
		ImageView image = (ImageView) cell.findViewById(R.id.home_button_image);
		TextView text = (TextView) cell.findViewById(R.id.home_button_text);

		// LOGO cells show only an image: the button's foreground image, or home_logo.png when it
		// has none, with R.drawable.home_logo passed as the fallback. They get no background here.
		if (hb.getLocalizedText().equals("LOGO")) {
			text.setVisibility(View.GONE);
			ImageHelper.setImageToView(hb.getForegroundImage().length() > 0 ? hb.getForegroundImage() : "home_logo.png", "home_logo.png", null,
					image, maxImageSize, maxImageSize, R.drawable.home_logo, true, appState);
		} else {
			String title = hb.getLocalizedText();
			// A versal config shows the titles in upper case.
			text.setText(hc.isVersal() ? title.toUpperCase() : title);
			// A colour string on the button overrides the settings colour; an empty string means
			// the settings colour is used.
			text.setTextColor(hb.getTextColor().length() > 0 ? Helper.parseColor(hb.getTextColor()) : sl.colorCellButtonFront);
			if (hb.getForegroundImage().length() > 0) {
				image.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown(hb.getForegroundImage(), project, maxImageSize, maxImageSize, 1));
				// SRC_IN paints the tint colour over the image's shape and keeps its alpha. It is
				// skipped when the config turns overlays off or the button has no image colour.
				if (!hc.isSkipColorOverlay() && hb.getImageColor() != null && hb.getImageColor().length() > 0) {
					image.setColorFilter(Helper.parseColor(hb.getImageColor()), PorterDuff.Mode.SRC_IN);
				}
			} else {
				image.setVisibility(View.GONE);
			}

			Bitmap backgroundImage = null;
			if (hb.getBackgroundImage().length() > 0) {
				backgroundImage = appState.getBitmapFromStringWithoutDefaultAndScaleDown(hb.getBackgroundImage(), project, maxImageSize, maxImageSize, 1);
			}
			if (backgroundImage != null) {
				cell.setBackground(new BitmapDrawable(getResources(), backgroundImage));
			} else {
				// Without a background image, the cell gets a rounded rectangle filled
				// transparent, with the button's colour, or with the settings colour, in that
				// order of preference. A border is drawn only for a positive width.
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(hc.isClearBackground() ? Color.TRANSPARENT
						: hb.getColor().length() > 0 ? Helper.parseColor(hb.getColor()) : sl.colorCellButtonBack);
				gd.setCornerRadius(appState.getDip(hc.getCornerRadius()));
				if (hc.getBorderWidth() > 0) {
					gd.setStroke(appState.getDip(hc.getBorderWidth()), Helper.parseColor(hc.getBorderColor()));
				}
				cell.setBackground(gd);
			}
		}

		// Only buttons with a method can be tapped; the button is wrapped in a Pushable for the
		// shared click handler.
		if (hb.getMethod().length() > 0) {
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appState.homeButtonOnClick(new Pushable(hb), ConferenceHomeActivity.this, Global.GAClickName.HOME);
				}
			});
		}
		return cell;
	}

	private void showPoweredBy() {
		final HomeButton poweredBy = hc.getPoweredBy();
		if (poweredBy == null) {
			return;
		}
		ImageView poweredByImage = (ImageView) findViewById(R.id.home_powered_by);
		// The configured height is a factor of the screen height: 0.1 on a 1920 px screen gives
		// 192 px.
		int height = (int) (hc.getPoweredByHeight() * appState.getScreenPixelsY());
		poweredByImage.getLayoutParams().height = height;
		poweredByImage.setVisibility(View.VISIBLE);
		poweredByImage.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown(poweredBy.getForegroundImage(), project,
				height, appState.getScreenPixelsX(), 1));
		poweredByImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appState.homeButtonOnClick(new Pushable(poweredBy), ConferenceHomeActivity.this, Global.GAClickName.HOME);
			}
		});
	}

	private void showNewsFeed() {
		NewsFeed newsFeed = hc.getNewsFeed();
		// Kept in a field so the ticker and the tap listener read the same list.
		newsFeedList = appState.getNewsFeedList();
		// Without a feed config or any items, the text stays hidden and newsFeedText stays null,
		// so onResume starts no ticker.
		if (newsFeed == null || newsFeedList.size() == 0) {
			return;
		}
		newsFeedText = (TextView) findViewById(R.id.home_news_feed);
		// The height is a factor of the screen height, as with the powered-by image.
		newsFeedText.getLayoutParams().height = (int) (newsFeed.getHeight() * appState.getScreenPixelsY());
		newsFeedText.setBackgroundColor(Helper.parseColor(newsFeed.getBackgroundColor()));
		newsFeedText.setTextColor(Helper.parseColor(newsFeed.getTextColor()));
		newsFeedText.setText(newsFeedList.get(0).getTitle());
		newsFeedText.setVisibility(View.VISIBLE);
		newsFeedText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SentPush sp = newsFeedList.get(newsFeedIndex);
				appState.showPushMessage(sp.getTitle(), sp.getMessage(), null, ConferenceHomeActivity.this);
			}
		});
	}

	/**
	 * Shows the Movement credentials dialog; the caller sets its listeners on the result.
	 */
	public static MovementCredentialsFragment showMovementCredentials(Global appState, AppCompatActivity activity) {
		MovementCredentialsFragment fragment = MovementCredentialsFragment.newInstance();
		fragment.show(activity.getSupportFragmentManager(), "movement_credentials");
		return fragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the ticker while the screen is hidden; onResume posts it again.
		handler.removeCallbacks(newsFeedTicker);
		// onResume compares against this time to decide whether to show the splash screen.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ticker runs only with more than one item; a single item is shown once by
		// showNewsFeed.
		if (newsFeedText != null && newsFeedList.size() > 1) {
			handler.postDelayed(newsFeedTicker, hc.getNewsFeed().getTimer() * 1000L);
		}
		// Coming back after longer than the splash time counts as a new activation: the splash
		// screen shows if the project uses one, and otherwise the background thread runs.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			appState.addBecameActive();
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				(new BackgroundThread(getBaseContext(), appState)).start();
			}
		}
	}
}
