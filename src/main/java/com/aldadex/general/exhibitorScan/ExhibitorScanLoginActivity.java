/*
 * Logs an exhibitor user in and forwards to the scan screen. onCreate styles the screen from
 * SettingsList and, if shared preferences hold a user as JSON under ACTIVE_EXHIBITOR_USER,
 * rebuilds that user and goes straight to ExhibitorScanScanView. Otherwise login() posts the
 * username and a SHA-1 hex of the password to ExhibitorUserServlet; a 200 reply is parsed as the
 * ExhibitorUser, stored through Global and followed by showScanScreen. Enter or D-pad center on
 * the last visible field, or a tap on the login layout, starts login().
 */
package com.aldadex.general.exhibitorScan;

import com.aldadex.general.constant.Constant;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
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

public class ExhibitorScanLoginActivity extends SlidingMenuActivity {

    private final String TAG = "ESLoginActivity";

    private Global appState;
    private SettingsList sl;

    private EditText usernameText, passwordText;
    private RelativeLayout loginLayout;
    private LinearLayout passwordLayout;
    private ProgressBar loginProgress;

    private AlertDialog dialog;

    // Http Client
    private AsyncHttpClient mClient = new AsyncHttpClient(false, 80, 443);

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        Helper.setBackgroundColorToView(findViewById(R.id.login_background));
        appState = (Global)getApplicationContext();
        sl = appState.getSL();

        mClient.setLoggingEnabled(false);

        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);
        setActionBarTitle("");

        //LOGO
        ImageView logoView = (ImageView) findViewById(R.id.login_logo);
        // On screens under 4.5 inches the logo gets a 20 dp margin on all sides.
        if(appState.getScreenInches(this) < 4.5) {
            RelativeLayout.LayoutParams mImageLayout = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
            int margin = appState.getDip(20);
            mImageLayout.setMargins(margin, margin, margin, margin);
        }
        // Logo size comes from the screen, e.g. 1080 x 1920 px gives 864 x 1152 px;
        // R.drawable.home_logo is also passed in.
        ImageHelper.setImageToView("login_logo.png", "home_logo.png", null, logoView,
                (int)(appState.getScreenPixelsX()*0.8), (int)(appState.getScreenPixelsY()*0.6),
                        R.drawable.home_logo, true, appState);

        //LOGIN BACKGROUND IMAGE
        LogHelper.debug(TAG, "onCreate, isUseImageAsBackgroundInLogin: "+appState.getSL().isUseImageAsBackgroundInLogin());
        if(appState.getSL().isUseImageAsBackgroundInLogin()){
            RelativeLayout background = (RelativeLayout) findViewById(R.id.login_background);
            Bitmap backgroundImage = ImageHelper.loadImage("login_background.png",
                    "login_background.png", appState.getScreenPixelsX(), (int)(appState.getScreenPixelsY()*0.9), appState);
            // If the image cannot be loaded, the layout keeps its own background.
            if(backgroundImage != null){
                background.setBackground(new BitmapDrawable(backgroundImage));
            }
        }

        //LAYOUTS
        usernameText = (EditText) findViewById(R.id.login_username);
        passwordText = (EditText) findViewById(R.id.login_password);
        loginProgress = (ProgressBar) findViewById(R.id.login_progress);
        passwordLayout = (LinearLayout) findViewById(R.id.login_password_layout);
        loginProgress.setVisibility(View.INVISIBLE);

        //KEY LISTENER ON ENTER HIT
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event starts login and is consumed; the key-up and all other
                // keys return false and get normal handling.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    switch(keyCode){
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            login();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        };
        //HIDES PASSWORD LAYOUT -> ONLY USERNAME FIELD IS USED
        if(appState.getSL().isUseOnlyPasswordInClient()){
            passwordLayout.setVisibility(View.GONE);
            usernameText.setOnKeyListener(keyListener);
        }else{ //USES USERNAME + PASSWORD
            passwordText.setOnKeyListener(keyListener);
        }

        //USE SL FOR COLOUR / STYLE
        LinearLayout usernameLayout = (LinearLayout) findViewById(R.id.login_username_layout);
        usernameLayout.setBackgroundColor(sl.colorSignInFieldBackground);
        passwordLayout.setBackgroundColor(sl.colorSignInFieldBackground);
        usernameText.setTextColor(sl.colorSignInFieldForeground);
        usernameText.setHintTextColor(sl.colorSignInFieldForeground);
        passwordText.setTextColor(sl.colorSignInFieldForeground);
        passwordText.setHintTextColor(sl.colorSignInFieldForeground);

        loginLayout = (RelativeLayout) findViewById(R.id.login_login_layout);
        TextView loginText = (TextView) findViewById(R.id.login_login_text);
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                login();
            }
        });
        loginLayout.setBackgroundColor(sl.colorSignInButtonBackground);
        loginText.setTextColor(sl.colorSignInButtonForeground);

        //AUTO LOGIN IF A USER WAS SAVED
        String activeUserString = appState.getSharedPreferences().getString("ACTIVE_EXHIBITOR_USER", "");
        LogHelper.debug(TAG, "Active user: "+activeUserString+"\nlength: "+activeUserString.length());
        // An empty string is the default, meaning no saved user. A saved user goes through the
        // same Global calls as a fresh login, but with fromLogin false; bad JSON is only logged
        // and the login form stays.
        if(activeUserString.length() > 0){
            try{
                JSONObject userJSON = new JSONObject(activeUserString);
                ExhibitorUser loggedInExhibitorUser = new ExhibitorUser(userJSON);
                Global.setLoggedInExhibitorUser(loggedInExhibitorUser);
                Global.writeLoggedInExhibitorUser(loggedInExhibitorUser);
                showScanScreen(loggedInExhibitorUser, false);
            }catch (JSONException e){ e.printStackTrace(); }
        }
    };


    private void login(){
        // The progress bar is shown here and hidden again in both onSuccess and onFailure.
        loginProgress.setVisibility(View.VISIBLE);

        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();
        // The SHA-1 digest is hex-encoded into a 40-character string, and only that hex string is
        // posted as the password.
        String hex = new String(Hex.encodeHex(DigestUtils.sha1(password)));
        LogHelper.debug(TAG, "Username: "+username);

        RequestParams params = new RequestParams();
        params.put("login", "login");
        params.put("username", username);
        params.put("password", hex);
        params.put("project", appState.getProjectName());
        // Allows at most one retry of the login request.
        mClient.setMaxRetriesAndTimeout(1, 1);
        mClient.post(Constant.baseUrlKAS + "ExhibitorUserServlet", params, new AsyncHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                LogHelper.debug(TAG, "Login succesfull");
                LogHelper.debug(TAG, "Response: "+(response != null ? new String(response) : ""));
                loginProgress.setVisibility(View.INVISIBLE);
                // onSuccess also covers other 2xx codes; any of them other than 200 is reported as
                // wrong credentials.
                if(statusCode == 200){
                    try{
                        // A 200 body that is not a valid user JSON shows the generic
                        // could-not-login message and stays on this screen.
                        JSONObject userJSON = new JSONObject(new String(response));
                        ExhibitorUser loggedInExhibitorUser = new ExhibitorUser(userJSON);
                        Global.setLoggedInExhibitorUser(loggedInExhibitorUser);
                        Global.writeLoggedInExhibitorUser(loggedInExhibitorUser);
                        showScanScreen(loggedInExhibitorUser, true);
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
                // A 400 reply means the server rejected the credentials; every other failure,
                // including no response, shows the generic message.
                if(statusCode == 400){
                    Toast.makeText(appState, getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(appState, getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUserException(Throwable error) {
                // Logs the exception from a handler callback, then leaves it to the default
                // handling.
                LogHelper.debug(TAG, "onUserException, error: " + error);
                super.onUserException(error);
            }
        });
    };


    /**
     * @param fromLogin - True if call is from loginButton false if call was auto (key is put into intent)
     */
    private void showScanScreen(ExhibitorUser exhibitorUser, boolean fromLogin){
        // FROM_LOGIN_VIEW is added only for a manual login, so the scan screen can tell it apart
        // from an auto-login.
        Intent intent = new Intent(this, ExhibitorScanScanView.class);
        if(fromLogin){
            intent.putExtra("FROM_LOGIN_VIEW", true);
        }
        startActivity(intent);
        // Finishing removes the login screen, so going back from the scan screen does not show it
        // again.
        finish();
    }

    @Override public void onPause(){
        super.onPause();
        // Clears the badge listener and records the pause time that onResume compares against.
        appState.setBadgeListener(null);
        appState.setLatestPause(System.currentTimeMillis());
    };


    @Override public void onResume(){
        super.onResume();
        // Unlike the edit screen there is no skip flag, so any return after more than the splash
        // time starts the splash or the background thread.
        if(System.currentTimeMillis()-appState.getLatestPause() > appState.getSplashTime()){
            appState.addBecameActive();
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
