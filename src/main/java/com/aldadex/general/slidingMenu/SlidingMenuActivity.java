/*
 * An activity that sets the app language, styles the action bar and, unless the settings hide it,
 * attaches a sliding menu toggled by a burger button and the back key. attachBaseContext picks the
 * default Locale from the stored choice, and onCreate may then force the single supported language
 * onto the resource configuration. It also forwards QR scan results to Global and wraps runtime
 * permission requests. requestPerms splits permissions into those to ask for and those marked as
 * refused in shared preferences, and onRequestPermissionsResult reports the outcome through the
 * saved PermissionCallback.
 */
package com.aldadex.general.slidingMenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.permissions.PermissionCallback;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Locale;

public class SlidingMenuActivity extends AppCompatActivity {

	private static final String TAG = "SlidingMenuActivity";

	/**
	 * Request codes callers can pass to requestPerms, which hands the code unchanged to
	 * requestPermissions.
	 */
	public static final int REQUEST_PERMISSION_NONE = 1;
	public static final int REQUEST_PERMISSION_OPEN_INFO = 100;

	protected SlidingMenu slidingMenu;
	public Global appState;
	private View coordinatorLayoutView;
	private SettingsList sl;
	private boolean isPortal;
	private boolean useHideSlider;
	/**
	 * Callback from the latest requestPerms call. onRequestPermissionsResult reports to it, and
	 * any later request replaces it.
	 */
	private PermissionCallback pc;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appState = (Global) getApplicationContext();
		sl = appState.getSL();

		isPortal = sl.isPortal();
		useHideSlider = sl.isUseHideSlider();

		getSupportActionBar().setElevation(0);

		// Support bara ett språk
		// Kolla om systemspråket är samma som det enda språk som används
		// om inte - tvingad att uppdatera till det enda språk som finns "there can be only one"
		if (sl.getSupportedLanguages() != null && sl.getSupportedLanguages().size() == 1)
		{
			// This runs only when exactly one language is supported. If the device language
			// differs, both the default Locale and this context's configuration are switched to
			// it; for example, a single "sv" on an "en" device updates both to "sv".
			Configuration configuration = getBaseContext().getResources().getConfiguration();
			LogHelper.debug(TAG, "Configuration.locale: " + configuration.locale.getLanguage());

			String langName = sl.getSupportedLanguages().get(0);
			if (!langName.equals(configuration.locale.getLanguage()))
			{
				LogHelper.debug(TAG, "Configuration.locale, UPDATE LOCALE TO LANGUAGE: " + langName);
				Global.sDefSystemLanguage = langName;
				Locale locale = Helper.createLocale(langName);
				Locale.setDefault(locale);
				configuration.locale = locale;
				getBaseContext().getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
			}
			else
			{
				LogHelper.debug(TAG, "Configuration.locale, No need to update locale");
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		appState = (Global)newBase.getApplicationContext();
		String chosenLang = appState.getStoredChoosenLanguage();
		ArrayList<String> langs = appState.getSL().getSupportedLanguages();

		LogHelper.debug(TAG, "attachBaseContext, chosen language: " + chosenLang);
		LogHelper.debug(TAG, "attachBaseContext, supportedLanguages: " + langs);

		// Falls back to the first supported language when nothing is stored or the stored choice
		// is not supported. With a null or empty list, the stored value, possibly null, is kept.
		if (chosenLang == null || langs == null || !langs.contains(chosenLang)) {
			if (langs != null && langs.size() > 0) {
				// We had a chosen language but it was not available or no chosen language..
				// Choose the first language in the supported language list
				chosenLang = langs.get(0);
			}
		}

		// Only the JVM default Locale changes here; newBase itself is passed to super as received.
		if (chosenLang != null)
		{
			Locale.setDefault(new Locale(chosenLang));
		}
		// This must always reach super, because the activity has no base context without it.
		super.attachBaseContext(newBase);
	}

	protected void setActionBarTitle(String title) {
		final ActionBar actionBar = getSupportActionBar();

		SettingsList sl = appState.getSL();

		int navigationBarBack = sl.colorNavigationBarBack;
		int navigationBarFront = sl.colorNavigationBarFront;
		// Classes whose name contains "ConferenceHomeActivity" get the home colour pair instead of
		// the regular navigation bar colours.
		String className = getClass().getName();
		if (className.contains("ConferenceHomeActivity")) {
			navigationBarBack = sl.colorHomeNavigationBarBack;
			navigationBarFront = sl.colorHomeNavigationBarFront;

		}

		LogHelper.debug(TAG, "setActionBarTitle, navigationBarBack: " + Helper.createHexColorFromInt(navigationBarBack));
		LogHelper.debug(TAG, "setActionBarTitle, navigationBarFront: " + Helper.createHexColorFromInt(navigationBarFront));

		// In this mode a custom bar is inflated, laid out offscreen at screen width by 75 dp,
		// rendered to a bitmap and set as the action bar background, with the real title hidden.
		// Otherwise only the title text is tinted.
		if (sl.isUseRKDesignNavBar()) {
			HomeConfig hc = appState.getHomeConfig(appState.getProjectName());
			LayoutInflater inflator = LayoutInflater.from(appState);
			View v = inflator.inflate(R.layout.clinic_custom_action_bar, null, false);
			v.setBackgroundColor(navigationBarBack);

			LogHelper.debug(TAG, "setActionBarTitle, title: " + title);

			TextView titleTextView = (TextView) v.findViewById(R.id.title_text);
			titleTextView.setText(title);
			titleTextView.setTextColor(navigationBarFront);

			TextView rightTextView = (TextView) v.findViewById(R.id.text_right);
			rightTextView.setTextColor(navigationBarFront);

			LinearLayout ruler = (LinearLayout) v.findViewById(R.id.ruler);
			ruler.setBackgroundColor(navigationBarFront);

			ImageView homeImageView = (ImageView) v.findViewById(R.id.logo_left);
			homeImageView.setImageBitmap(ImageHelper.loadImage("top_mini.png", "icon_180.png", R.drawable.top_mini, 200, appState.getDip(25), appState));

			LogHelper.debug(TAG, "setActionBarTitle, isUseOnlyTopLogo: " + sl.isUseOnlyTopLogo() + ", isUseOnlyTopTitle: " + sl.isUseOnlyTopTitle());

			// Logo-only mode centres the logo and hides the side text and ruler. Otherwise the
			// side text shows the configured top title, or the app name when that title is empty.
			if (sl.isUseOnlyTopLogo()){
				ruler.setVisibility(View.GONE);
				rightTextView.setVisibility(View.GONE);
				homeImageView.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams homeImageViewLp = (RelativeLayout.LayoutParams) homeImageView
						.getLayoutParams();
				homeImageViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				homeImageView.setLayoutParams(homeImageViewLp);
			}
			else {
				if (appState.getSL().getTopTitle().length() > 0) {
					rightTextView.setText(appState.getSL().getTopTitle());
				}
				else {
					rightTextView.setText(getString(R.string.app_name));
				}
			}

			// Scales the side text from a 14 sp base; for example, a multiplier of 1.5 gives 21
			// sp. Zero or less keeps the layout's own size.
			if (hc.getTopLogoHeightMultiplier() > 0f) {
				LogHelper.debug(TAG, "setActionBarTitle, hc.getTopLogoHeightMultiplier(): " + hc.getTopLogoHeightMultiplier());
				rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f * hc.getTopLogoHeightMultiplier());
			}

			// This is checked after the logo mode, so when both flags are set this one decides
			// visibility: the logo is hidden and the side text is shown centred.
			if (sl.isUseOnlyTopTitle()){
				ruler.setVisibility(View.GONE);
				rightTextView.setVisibility(View.VISIBLE);
				homeImageView.setVisibility(View.GONE);

				RelativeLayout.LayoutParams rightTextViewLp = (RelativeLayout.LayoutParams) rightTextView
						.getLayoutParams();
				rightTextViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rightTextView.setLayoutParams(rightTextViewLp);
			}

			v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			LogHelper.debug(TAG, "setActionBarTitle, screenPixelsX: " + appState.getScreenPixelsX());

			// A view that is never attached must be measured and laid out by hand, or it has no
			// size to draw into its cache. The exact specs fix it to screen width by 75 dp.
			v.measure(View.MeasureSpec.makeMeasureSpec(appState.getScreenPixelsX(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(appState.getDip(75), View.MeasureSpec.EXACTLY));
			v.layout(0, 0, appState.getScreenPixelsX(), appState.getDip(75));

			v.setDrawingCacheEnabled(true);
			v.buildDrawingCache();
			Bitmap b = v.getDrawingCache();

			LogHelper.debug(TAG, "setActionBarTitle navbar, w: " + appState.getScreenPixelsX() + ", h: " + appState.getDip(75));
			LogHelper.debug(TAG, "setActionBarTitle bitmap, w: " + b.getWidth() + ", h: " + b.getHeight());

			BitmapDrawable bd = new BitmapDrawable(getResources(), b);
			bd.setGravity(Gravity.CENTER);

			actionBar.setBackgroundDrawable(bd);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		else {
			// Colours the title with an HTML font tag built from the hex form of the front colour.
			actionBar.setTitle(Helper.convertToHtml("<font color='" + Helper.createHexColorFromInt(navigationBarFront) + "'>" + title + "</font>"));
		}
	}

	/**
	 * slidingMenu is only assigned in onPostCreate when useHideSlider is false. Callers must respect
	 * that.
	 */
	public void hideSlidingMenu() {
		slidingMenu.showContent(true);
	}

	public void reloadSlidingMenu() {
		// Needs slidingMenu to exist, so call it only when useHideSlider is false. The slide menu
		// config is reset to null before the same menu is populated again and laid out.
		appState.setSlideMenuConfig(null);
		appState.populateSlidingMenu(slidingMenu, this);
		slidingMenu.requestLayout();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		// Runs after onCreate has finished and only when the slider is not hidden.
		// onOptionsItemSelected and onBackPressed check the same flag before touching slidingMenu.
		if (!useHideSlider) {
			slidingMenu = appState.addSlidingMenuToActivity(this);
		}

		LogHelper.debug(TAG, "SlidingMenuActivity, isPortal: " + isPortal);
		LogHelper.debug(TAG, "SlidingMenuActivity, useHideSlider: " + useHideSlider);

		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!useHideSlider) {
			// Burger
			{
				// The burger item is added only once, because this method runs every time the menu
				// is prepared. Order 100 places it after items with lower order values.
				if (menu.findItem(R.id.action_burger_menu) == null) {
					MenuItem menuItem = menu.add(Menu.NONE, R.id.action_burger_menu, 100, "");
					menuItem.setIcon(R.drawable.action_bar_menu_burger);
					MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
				}
			}
		}

		ActionBarHelper.setImageFilter(menu, this);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The burger toggles the menu open or closed and consumes the click; the Up button
		// finishes the activity instead.
		if (!useHideSlider && item.getItemId() == R.id.action_burger_menu) {
			if (!slidingMenu.isMenuShowing())
				slidingMenu.showMenu(true);
			else
				slidingMenu.showContent(true);
			return true;
		}

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		// Back closes an open sliding menu first, and leaves the activity only when the menu is
		// already closed or not attached.
		if (!useHideSlider && slidingMenu.isMenuShowing())
			slidingMenu.showContent();
		else {
			super.onBackPressed();
		}
	}


	// ---------------------------------------------------------------------------------------------------------------
	// onActivityResult
	// ---------------------------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		LogHelper.debug(TAG, "onActivityResult: " + requestCode + ", result: " + resultCode);

		// parseActivityResult returns null for request codes that did not come from a ZXing scan,
		// so other results simply pass on to super.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

		if (result != null) {
			String contents = result.getContents();
			LogHelper.debug(TAG, "raw scanning result: " + contents);

			// The result code and the raw contents, which are null when a scan yields nothing, go
			// to Global together with the current project name.
			appState.handleQRScan(resultCode, contents, this, appState.getProjectName());
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onRequestPermissionsResult(
			final int requestCode,
			final String[] permissions,
			int[] grantResults
	) {

		// Starts true and turns false if any permission in the request is still denied, judged by
		// the live permission state rather than by grantResults.
		boolean result = true;

		LogHelper.debug(getLocalClassName(), "onRequestPermissionsResult(), result: " + grantResults);
		for (String s : permissions) {
			if (!hasPermission(s)) {
				result = false;
				// A denied permission with no rationale left to show, as after "don't ask again",
				// opens a dialog with a button to this app's settings page. One dialog appears per
				// such permission, and each names every permission in the request.
				if (!shouldShowRequestPermissionRationale(s)) {
					String names = "";
					// Joins the labels with commas, for example "label1, label2" for two
					// permissions. A permission unknown to the system contributes an empty label.
					for (int k = 0; k < permissions.length; k++) {
						String permissionName = getPermissionLabel(permissions[k], getPackageManager());
						names += permissionName;
						if (k < permissions.length - 1) {
							names += ", ";
						}
					}

					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Rättigheter")
							.setMessage("För att använda den här funktionen måste du tillåta följande rättigheter: " + names)
							.setPositiveButton("Till inställningar", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									i.setData(Uri.fromParts("package", getPackageName(), null));
									startActivityForResult(i, 0);
								}
							})
							.setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
					builder.create().show();
				}
			}
		}

		// The callback runs directly on this thread; wrapping it in a Runnable and calling run()
		// does not start a new thread.
		if (result) {
			if (pc != null) {
				Runnable callbackThread = new Runnable() {
					@Override
					public void run() {
						pc.permissionGranted();
					}
				};
				callbackThread.run();
			}
		} else {
			if(pc != null) {
				Runnable callbackThread = new Runnable() {
					@Override
					public void run() {
						pc.permissionNotGranted();
					}
				};
				callbackThread.run();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	public boolean usesRuntimePermissions() {
		// Runtime permissions exist from API 23, the first level above LOLLIPOP_MR1 (22). Below
		// that, every permission counts as granted.
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	public boolean hasPermission(String permission) {
		if (usesRuntimePermissions()) {
			if (checkSelfPermission(permission)
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public boolean hasPermissions(String[] permissions) {
		if (usesRuntimePermissions()) {
			for (String s : permissions) {
				if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) return false;
			}
		}
		return true;
	}

	private boolean shouldWeAsk(String permission) {
		// Defaults to true, so a permission never stored in preferences is treated as one that may
		// be asked for.
		return ((Global) getApplicationContext()).getSharedPreferences().getBoolean(permission, true);
	}

	private String getPermissionLabel(String permission, PackageManager pm) {
		String label = "";
		try {
			PermissionInfo info = pm.getPermissionInfo(permission, 0);
			// A permission unknown to the package manager throws before this line, which leaves
			// the label empty.
			label += info.loadLabel(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return label;
	}

	private void markAsAsked(String permission) {
	}

	/**
	 * Storing true makes shouldWeAsk allow asking for this permission again.
	 */
	private void clearMarkAsAsked(String permission) {
		((Global) getApplicationContext()).getSharedPreferences().edit()
				.putBoolean(permission, true)
				.commit();
	}

	/**
	 * Returns the denied permissions that preferences still allow asking for.
	 * findRejectedPermissions returns the other denied ones.
	 */
	public ArrayList<String> checkIfShouldRequestPermissions(String[] permissions) {
		final ArrayList<String> requestPermission = new ArrayList<>();
		for (String s : permissions) {
			if (!hasPermission(s)) {
				if (shouldWeAsk(s)) {
					requestPermission.add(s);
				}
			}
		}

		return requestPermission;
	}

	private ArrayList<String> findRejectedPermissions(String[] permissions) {
		final ArrayList<String> rejectedPermissions = new ArrayList<>();
		for (String s : permissions) {
			if (!hasPermission(s)) {
				if (!shouldWeAsk(s)) {
					rejectedPermissions.add(s);
				}
			}
		}

		return rejectedPermissions;
	}

	/**
	 * When every permission is already held, the callback is told at once. Otherwise the askable
	 * permissions are requested with resultCode as the request code, and the answer arrives in
	 * onRequestPermissionsResult. If none are askable, a dialog reports how many were refused
	 * before and can reset their preference flags, and the callback is not called.
	 */
	public void requestPerms(String[] permissions, final int resultCode, PermissionCallback pc) {
		this.pc = pc;
		final ArrayList<String> ask = checkIfShouldRequestPermissions(permissions);
		final ArrayList<String> prevAsk = findRejectedPermissions(permissions);
		LogHelper.debug(TAG, "ask.size(): " + ask.size());

		// Both lists are built before this check, and pc is stored even when no request follows.
		if (hasPermissions(permissions)) {
			if (pc != null) {
				pc.permissionGranted();
			}
			return;
		}

		if (ask.size() > 0) {
			String[] askArr = new String[ask.size()];
			for (int i = 0; i < ask.size(); i++) {
				askArr[i] = ask.get(i);
				markAsAsked(ask.get(i));
				LogHelper.debug(getLocalClassName(), "requestPerms - Show dialog, askArr: " + askArr[i]);
			}
			// Below API 23, hasPermissions always returns true above, so this call is only reached
			// on API 23 and later.
			requestPermissions(askArr, resultCode);
		} else {

			// Previously rejected permissions: offer to allow asking again
			LogHelper.debug(TAG, "Show snackbar");
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The refused count drives the suffix: 1 keeps both words singular, while 2 or more
			// appends "er" to each word.
			builder.setTitle("Rättigheter")
					.setMessage(prevAsk.size() + " rättighet" +
							(prevAsk.size() > 1 ? "er" : "")
							+ " var tidigare nekad" +
							(prevAsk.size() > 1 ? "er" : ""))
					.setPositiveButton("Tillåt att fråga igen", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							for(String s : prevAsk) {
								clearMarkAsAsked(s);
							}
						}
					});
			builder.create().show();
		}
	}

}
