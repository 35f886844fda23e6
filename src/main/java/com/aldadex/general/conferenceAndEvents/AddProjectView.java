/*
 * Lets the user type a project code and fetch that project. The code goes to
 * CAEHelper.checkAccessAndDownloadProject as both username and password, with a callback that
 * hides the progress bar on every outcome. On success, an app user already in Global's
 * downloaded-project list opens that project's home screen directly; otherwise
 * CAEHelper.downloadProject fetches and unpacks it. Tapping the download holder, or pressing Enter
 * or D-pad center in the code field, starts the same flow.
 */
package com.aldadex.general.conferenceAndEvents;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.login.AppUser;
import com.loopj.android.http.AsyncHttpClient;
import com.ixvaza.kvalitetsmassan.R;

public class AddProjectView extends AppCompatActivity {

	private final String TAG = "DownloadedProjects";
    /**
     * One client serves both the login request and the later zip download, so the download
     * dialog's cancel can stop requests made on it; it uses port 80 for HTTP and 443 for HTTPS.
     */
    private final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

	private Global appState;

	@BindView(R.id.cae_fetch_project_holder)
	RelativeLayout downloadHolder;
	@BindView(R.id.cae_project_code)
	EditText codeInput;
	@BindView(R.id.cae_progress)
	ProgressBar loginProgress;
	@BindView(R.id.cae_background_image)
	ImageView backgroundImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Log.d(TAG, "onCreate() - DownloadedProjets");

		setContentView(R.layout.cae_add_project_view);
		// Binding fills the @BindView fields, which stay null until this call, so it has to follow
		// setContentView.
		ButterKnife.bind(this);

		appState = (Global) getApplicationContext();

		ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.setup(actionBar, this);

		actionBar.setTitle("");
		actionBar.hide();

		ImageHelper.setImageToView("downloaded_projects_background_with_overlay.jpg", "", null, backgroundImage, appState.getScreenPixelsX(), appState.getScreenPixelsY(), -1, false, appState);

		loginProgress.setVisibility(View.GONE);

		downloadHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadProject();
			}
		});

		codeInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one press of Enter starts one download rather than
				// two (down and up); returning true consumes the event.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
					downloadProject();
					return true;
				}
				return false;

			}
		});
	}

	private void downloadProject() {
        Log.d(TAG, "downloadProject(), code: " + codeInput.getText());


		// The concatenation converts the Editable into a String.
		String code = codeInput.getText() + "";

		CAELoginCallback loginCallback = new CAELoginCallback() {
            @Override
            public void onWrongCredentials() {
				loginProgress.setVisibility(View.GONE);
            }

            @Override
			public void onError() {
				loginProgress.setVisibility(View.GONE);
			}

			@Override
        	public void onSuccess(AppUser appUser) {
				loginProgress.setVisibility(View.GONE);

				// A non-negative index means this user's project is already downloaded, so no new
				// download is needed.
				int index = appState.indexOfDownloadedProjectListAppUser(appUser);

				LogHelper.debug(TAG, "index of app user: " + index + ", project: " + appUser.getProjectStr());

				if (index >= 0) {
					CAEHelper.showHomeScreen(appUser.getProject(), AddProjectView.this);
				} else {
					CAEHelper.downloadProject(appUser.getUsername(), appUser.getPassword(), appUser, client, AddProjectView.this);
				}
			}
         };

        // The bar is shown before the request starts, and each of the three callback branches
        // hides it again.
        loginProgress.setVisibility(View.VISIBLE);
		
        // Hide the soft keyboard
    	View view = getCurrentFocus();
	    if (view != null) {  
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
        
        CAEHelper.checkAccessAndDownloadProject(code, code, AddProjectView.this, client, loginCallback);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// This runs after super, so closing fades in the screen underneath and slides this one out
		// downward.
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);
	}
}
