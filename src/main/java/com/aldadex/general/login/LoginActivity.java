/*
 * Shows the styled login form, sends the entered credentials to the server through CAEHelper, then
 * opens the user's project home screen or starts its download. onCreate builds the form with the
 * shared setUpLoginForm, passing login as the action for the button and the enter key. It first
 * tries an automatic login with the user Global already holds. The login call and the download
 * share one AsyncHttpClient. The progress bar is shown before the request and hidden in every
 * callback branch.
 */
package com.aldadex.general.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.conferenceAndEvents.CAEHelper;
import com.aldadex.general.conferenceAndEvents.CAELoginCallback;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.loopj.android.http.AsyncHttpClient;

/**
 * Login of a client app. The user's project opens when it is already downloaded, otherwise it is
 * downloaded first. With useOnlyPasswordInClient one field is sent as username and password.
 */
public class LoginActivity extends AppCompatActivity {

	private static final String TAG = "LoginActivity";

	/**
	 * One client serves login and download, as in AddProjectView.
	 */
	private final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

	private Global appState;
	private SettingsList sl;

	/**
	 * Bound after setUpLoginForm; login reads them only when the user acts.
	 */
	private EditText usernameText, passwordText;
	private ProgressBar loginProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Helper.setBackgroundColorToView(findViewById(R.id.login_background));
		appState = (Global) getApplicationContext();
		sl = appState.getSL();

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.setup(actionBar, this);
		// The bar is configured and then hidden, so the login screen shows no action bar.
		actionBar.hide();

		// The Runnable only runs on a later tap or key press, by which time the fields bound below
		// are set.
		setUpLoginForm(this, appState, sl, new Runnable() {
			@Override
			public void run() {
				login();
			}
		});
		usernameText = (EditText) findViewById(R.id.login_username);
		passwordText = (EditText) findViewById(R.id.login_password);
		loginProgress = (ProgressBar) findViewById(R.id.login_progress);

		//AUTO LOGIN: Global restored the saved user; open its project if it is downloaded
		AppUser savedUser = Global.getLoggedInAppUser();
		// Opens the home screen directly only when the saved user has a Project object and appears
		// in the downloaded project list. A user restored with just a project name stays on the
		// form.
		if (savedUser != null && savedUser.getProject() != null && appState.indexOfDownloadedProjectListAppUser(savedUser) >= 0) {
			LogHelper.debug(TAG, "auto login, project: " + savedUser.getProjectStr());
			CAEHelper.showHomeScreen(savedUser.getProject(), this);
		}
	}

	private void login() {
		String username = usernameText.getText().toString();
		// With useOnlyPasswordInClient the single visible field is sent as both username and
		// password, e.g. "abc123" as both.
		String password = sl.isUseOnlyPasswordInClient() ? username : passwordText.getText().toString();

		CAELoginCallback loginCallback = new CAELoginCallback() {
			@Override
			public void onWrongCredentials() {
				loginProgress.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onError() {
				loginProgress.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSuccess(AppUser appUser) {
				loginProgress.setVisibility(View.INVISIBLE);

				// A non-negative index means this user's project is already downloaded.
				int index = appState.indexOfDownloadedProjectListAppUser(appUser);
				LogHelper.debug(TAG, "index of app user: " + index + ", project: " + appUser.getProjectStr());

				if (index >= 0) {
					CAEHelper.showHomeScreen(appUser.getProject(), LoginActivity.this);
				} else {
					// The download uses the credentials carried in the returned AppUser, not the
					// typed ones.
					CAEHelper.downloadProject(appUser.getUsername(), appUser.getPassword(), appUser, client, LoginActivity.this);
				}
			}
		};

		// Shown before the request; each of the three callback branches hides it again.
		loginProgress.setVisibility(View.VISIBLE);

		// Hide the soft keyboard
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		CAEHelper.checkAccessAndDownloadProject(username, password, this, client, loginCallback);
	}

	/**
	 * Sets up the login form of activity_login from the settings: logo, background image, the password field (hidden
	 * when only a password is used), colours, and the login button, which like enter runs login.
	 * ProfileLoginActivity shares it.
	 */
	public static void setUpLoginForm(final AppCompatActivity act, Global appState, final SettingsList sl, final Runnable login) {
		//LOGO
		ImageView logoView = (ImageView) act.findViewById(R.id.login_logo);
		// The logo is bounded to 80% of screen width and 60% of height, e.g. 864 by 1152 pixels on
		// a 1080 by 1920 screen.
		ImageHelper.setImageToView("login_logo.png", "home_logo.png", null, logoView,
				(int) (appState.getScreenPixelsX() * 0.8), (int) (appState.getScreenPixelsY() * 0.6),
				R.drawable.home_logo, true, appState);

		//LOGIN BACKGROUND IMAGE
		if (sl.isUseImageAsBackgroundInLogin()) {
			Bitmap backgroundImage = ImageHelper.loadImage("login_background.png",
					"login_background.png", appState.getScreenPixelsX(), (int) (appState.getScreenPixelsY() * 0.9), appState);
			// A missing background image keeps the view's existing background.
			if (backgroundImage != null) {
				act.findViewById(R.id.login_background).setBackground(new BitmapDrawable(act.getResources(), backgroundImage));
			}
		}

		EditText usernameText = (EditText) act.findViewById(R.id.login_username);
		EditText passwordText = (EditText) act.findViewById(R.id.login_password);
		LinearLayout passwordLayout = (LinearLayout) act.findViewById(R.id.login_password_layout);
		// Hidden until login starts.
		act.findViewById(R.id.login_progress).setVisibility(View.INVISIBLE);

		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN runs login once per press instead of again on key up.
				if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
					login.run();
					return true;
				}
				return false;
			}
		};
		// The enter listener goes on the last visible field: the username field when the password
		// row is gone, else the password field.
		if (sl.isUseOnlyPasswordInClient()) {
			passwordLayout.setVisibility(View.GONE);
			usernameText.setOnKeyListener(keyListener);
		} else {
			passwordText.setOnKeyListener(keyListener);
		}

		//USE SL FOR COLOUR / STYLE
		LinearLayout usernameLayout = (LinearLayout) act.findViewById(R.id.login_username_layout);
		usernameLayout.setBackgroundColor(sl.colorSignInFieldBackground);
		passwordLayout.setBackgroundColor(sl.colorSignInFieldBackground);
		usernameText.setTextColor(sl.colorSignInFieldForeground);
		usernameText.setHintTextColor(sl.colorSignInFieldForeground);
		passwordText.setTextColor(sl.colorSignInFieldForeground);
		passwordText.setHintTextColor(sl.colorSignInFieldForeground);

		RelativeLayout loginLayout = (RelativeLayout) act.findViewById(R.id.login_login_layout);
		TextView loginText = (TextView) act.findViewById(R.id.login_login_text);
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login.run();
			}
		});
		loginLayout.setBackgroundColor(sl.colorSignInButtonBackground);
		loginText.setTextColor(sl.colorSignInButtonForeground);
	}
}
