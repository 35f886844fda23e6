/*
 * Shows either the login form or the logged-in user, switching between them in showProfile. A
 * login takes the typed credentials, sends the SHA-1 hex of the password to the profile servlet
 * and, on a parsable 200 answer, builds a NameObject from the JSON and hands it to Global. Logging
 * out asks for confirmation, clears that user and shows the form again. The URL, storage and info
 * hooks are protected, so a subclass can replace them while reusing the form and request flow.
 * After a long enough pause, resuming shows the splash screen or starts a background refresh.
 */
package com.aldadex.general.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.constant.Constant;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile login: the logged-in user is kept as ACTIVE_PROFILE_USER and shown with a logout.
 */
public class ProfileLoginActivity extends SlidingMenuActivity {

    private final String TAG = "ProfileLoginActivity";

    private SettingsList sl;

    private EditText usernameText, passwordText;
    private ProgressBar loginProgress;

    private AsyncHttpClient mClient = new AsyncHttpClient(false, 80, 443);

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.profile_login);
        Helper.setBackgroundColorToView(findViewById(R.id.login_background));
        Helper.setBackgroundColorToView(findViewById(R.id.profile_holder));
        appState = (Global) getApplicationContext();
        sl = appState.getSL();

        mClient.setLoggingEnabled(false);

        final ActionBar actionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);
        setActionBarTitle("");

        //LOGO
        ImageView logoView = (ImageView) findViewById(R.id.login_logo);
        // On screens under 4.5 inches the logo gets margins of getDip(20) on all four sides.
        if(appState.getScreenInches(this) < 4.5) {
            RelativeLayout.LayoutParams mImageLayout = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
            int margin = appState.getDip(20);
            mImageLayout.setMargins(margin, margin, margin, margin);
        }
        // The shared login form comes from LoginActivity; its submit action runs this activity's
        // login.
        LoginActivity.setUpLoginForm(this, appState, sl, new Runnable() {
            @Override public void run() {
                login();
            }
        });
        usernameText = (EditText) findViewById(R.id.login_username);
        passwordText = (EditText) findViewById(R.id.login_password);
        loginProgress = (ProgressBar) findViewById(R.id.login_progress);

        findViewById(R.id.profile_logout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new AlertDialog.Builder(ProfileLoginActivity.this)
                        .setTitle(R.string.logout)
                        .setMessage(R.string.do_you_really_want_to_log_out)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            // logOut runs first so that showProfile finds no user and switches
                            // back to the form.
                            @Override public void onClick(DialogInterface dialog, int which) {
                                logOut();
                                showProfile();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });

        showProfile();
    }

    private void login(){
        loginProgress.setVisibility(View.VISIBLE);

        String username = usernameText.getText().toString();
        // When the settings use only a password, the single field's text is sent both as username
        // and as password.
        String password = sl.isUseOnlyPasswordInClient() ? username : passwordText.getText().toString();
        // The password is never posted as typed: its 20-byte SHA-1 digest goes out as 40 lowercase
        // hex characters.
        String hex = new String(Hex.encodeHex(DigestUtils.sha1(password)));

        RequestParams params = new RequestParams();
        params.put("login", "login");
        params.put("username", username);
        params.put("password", hex);
        params.put("project", appState.getProjectName());
        // Allows one retry; the short timeout values keep a failed login from hanging long.
        mClient.setMaxRetriesAndTimeout(1, 1);
        mClient.post(getLoginUrl(), params, new AsyncHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                loginProgress.setVisibility(View.INVISIBLE);
                // The handler's success path also receives other 2xx codes; anything but 200, e.g.
                // 204, is reported as wrong credentials.
                if(statusCode == 200){
                    try{
                        // showProfile runs only after the user is stored; a body that is not valid
                        // JSON ends in the could-not-login toast and keeps the form.
                        onLoggedIn(new JSONObject(new String(response)));
                        showProfile();
                    }catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(appState, getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(appState, getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                LogHelper.debug(TAG, "OnFail: "+statusCode+", Throw: "+e);
                loginProgress.setVisibility(View.INVISIBLE);
                // 400 means the server rejected the credentials; every other failure, such as a
                // 500, is reported as a general login failure.
                Toast.makeText(appState, getString(statusCode == 400 ? R.string.wrong_credentials : R.string.could_not_login), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the logged-in user, or the login form when nobody is logged in.
     */
    private void showProfile(){
        NameObject user = getProfileUser();
        // Both views get their visibility before the early return, so with nobody logged in the
        // form shows and the profile is hidden.
        findViewById(R.id.login_background).setVisibility(user == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.profile_holder).setVisibility(user == null ? View.GONE : View.VISIBLE);
        if(user == null) return;
        ((TextView) findViewById(R.id.profile_name)).setText(user.getFirstLastName());
        ((TextView) findViewById(R.id.profile_info)).setText(getProfileInfo(user));
    }

    protected String getLoginUrl(){
        return Constant.baseUrlKAS + "ProfileUserServlet";
    }

    /**
     * Passes the user to Global through both setLoggedInProfileUser and writeLoggedInProfileUser;
     * getProfileUser reads it back from Global, which is what showProfile depends on.
     */
    protected void onLoggedIn(JSONObject json){
        NameObject user = new NameObject();
        user.setAttributesFromExhibitorScan(json);
        Global.setLoggedInProfileUser(user);
        Global.writeLoggedInProfileUser(user);
    }

    protected NameObject getProfileUser(){
        return Global.getLoggedInProfileUser();
    }

    protected void logOut(){
        Global.removeLoggedInProfileUser();
    }

    /**
     * Joins the non-null, non-empty contact fields in a fixed order, one per line; trim drops the
     * final newline. With only a phone and a city set the result is two lines, phone first.
     */
    protected String getProfileInfo(NameObject user){
        StringBuilder info = new StringBuilder();
        for(String s : new String[]{user.getEmail(), user.getPhone(), user.getCompany(), user.getInstitution(), user.getCity()}){
            if(s != null && s.length() > 0) info.append(s).append("\n");
        }
        return info.toString().trim();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onPause(){
        super.onPause();
        appState.setBadgeListener(null);
        // Records when the screen left the foreground; onResume measures the time away from this
        // value.
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override public void onResume(){
        super.onResume();
        // The splash path runs only when the time away exceeds getSplashTime in milliseconds; e.g.
        // with 60000, a 90-second absence shows the splash or starts the background thread, a
        // 30-second one does nothing.
        if(System.currentTimeMillis()-appState.getLatestPause() > appState.getSplashTime()){
            appState.addBecameActive();
            // The project's settings decide between the splash screen and a direct background
            // thread; both count the return through addBecameActive first.
            if(appState.getSL(appState.getProjectName()).isUseSplash()){
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                this.startActivity(intent);
            }else{
                (new BackgroundThread(getBaseContext(), appState)).start();
            }
        }
    }
}
