/*
 * Signs a user in to the CME service and then moves on. onCreate wires the login button and the
 * Enter key to login(). If a user JSON string is saved under the ACTIVE_CME_USER preference,
 * onCreate restores that user into Global and forwards at once. login() posts the username and a
 * SHA-1 hex of the password. On a 200 response it parses the body into a CMEUser, stores it both
 * in Global and in that same preference, then calls forward(). The options menu opens a bundled or
 * downloaded info page.
 */
package com.aldadex.general.cme;

import com.aldadex.general.constant.Constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.cme.projects.CMEProjectsListView;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class CMELoginActivity extends SlidingMenuActivity{

	public static final String TAG = "CMELoginActivity";
	public static final String FROM_SCHEDULE = "from_schedule";
	
	/**
	 * Every parse and write of the saved user goes through this one Gson, so any Date values are
	 * stored and read back in the same yyyy-MM-dd form.
	 */
	final private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	private Global appState;
	private ProgressBar loginProgress;
	private EditText usernameText;
	private EditText passwordText;
	private RelativeLayout loginLayout;
	private RelativeLayout forgotLoginLayout;
	private RelativeLayout createLoginLayout;
	private AlertDialog dialog;
	/**
	 * Set from the FROM_SCHEDULE extra and stays false when the extra or the whole extras bundle
	 * is absent; forward() uses it to pick where to go.
	 */
	private boolean fromSchedule;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cme_login);
		Helper.setBackgroundColorToView(this.findViewById(R.id.main_background));
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			fromSchedule = extras.getBoolean(FROM_SCHEDULE,false);
			
		}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");
		
		appState = (Global)getApplicationContext();
		usernameText = (EditText)findViewById(R.id.login_username);
		passwordText = (EditText)findViewById(R.id.login_password);
		loginProgress = (ProgressBar)findViewById(R.id.login_progress);
		loginProgress.setVisibility(View.INVISIBLE);
		loginLayout = (RelativeLayout)findViewById(R.id.login_login_layout);
		loginLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				login();

				
			}
			
		});
		
		passwordText.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one Enter press triggers a single login, and
                // returning true keeps the key from being passed on to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    login();
                    return true;
                }
                return false;
			}
			
		});
		
		String activeUser = appState.getSharedPreferences().getString("ACTIVE_CME_USER", "");
		LogHelper.debug(TAG,"Active user: " + activeUser + "\nlength: " + activeUser.length());
		// A missing key yields the empty default, so only a saved non-empty JSON counts as a
		// remembered login; that user is used as saved, with no request to the server before
		// forwarding.
		if(activeUser.length() >0){
			CMEUser user = gson.fromJson(activeUser, CMEUser.class);
			Global.setLoggedInCMEUser(user);
			appState.fetchCMERestrictedProjects(user);
			appState.fetchCMEUserInfo(user);
			// finish() inside forward() only schedules the close, so the rest of onCreate still
			// runs and sets up the remaining listeners.
			forward();
		}
		
		forgotLoginLayout = (RelativeLayout)findViewById(R.id.forgot_login_layout);
		forgotLoginLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String url = Constant.baseUrlKAS + "CMEUserLogin?box_state=forgot";
				appState.openBrowser(url, "Glömt lösenord", CMELoginActivity.this);
				
			}
			
		});
		
		createLoginLayout = (RelativeLayout)findViewById(R.id.create_login_layout);
		createLoginLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String url = Constant.baseUrlKAS + "CMEUserLogin?box_state=register&phone_id=" 
						+ appState.getDeviceId_2();
				appState.openBrowser(url, "Nytt konto", CMELoginActivity.this);
				
			}
			
		});
	}
	
	private void login(){
		loginProgress.setVisibility(View.VISIBLE);
		String username = usernameText.getText().toString();
		String password = passwordText.getText().toString();
		
		// The password becomes a lowercase 40-character hex SHA-1 of its UTF-8 bytes, e.g. "abc"
		// gives a9993e364706816aba3e25717850c26c9cd0d89d; the plain text is not put in the
		// request.
		String passSha1 = new String(Hex.encodeHex(DigestUtils.sha1(password)));
		LogHelper.debug(TAG,"Username: " + username);
		
		// Uses the standard ports 80 for HTTP and 443 for HTTPS, and a new client is created on
		// every login call.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443); 
		RequestParams params = new RequestParams();
		params.put("login", "login");
		params.put("username", username);
		params.put("password", passSha1); 
		params.put("phone_id", appState.getDeviceId_2());
		
		client.post(Constant.UrlCME, params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		    	LogHelper.debug(TAG,"fetch succesfull");
		    	LogHelper.debug(TAG, "Response, status code: " + statusCode + ", resp: " + (responseBody != null ? new String(responseBody) : ""));
		    	
		    	loginProgress.setVisibility(View.INVISIBLE);
		    	// The library calls onSuccess for any 2xx status, so a 2xx other than 200, e.g.
		    	// 204, shows the wrong-password message instead of logging in.
		    	if(statusCode != 200){
		    		Toast.makeText(CMELoginActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
		    	}else{
		    		// The body must be CMEUser JSON; it is saved before forward() so a later
		    		// launch of this screen restores it in onCreate.
		    		CMEUser user = gson.fromJson(new String(responseBody), CMEUser.class);
		    		Global.setLoggedInCMEUser(user);
		    		SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
		    		editor.putString("ACTIVE_CME_USER", gson.toJson(user));
		    		// commit() writes synchronously, so the preference is on disk before forward()
		    		// closes the screen.
		    		editor.commit();
		    		appState.fetchCMERestrictedProjects(user);
		    		forward();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		        LogHelper.debug(TAG, "OnFail: " + statusCode +", Throw: " +error);
		        loginProgress.setVisibility(View.INVISIBLE);
		        // 400 is read as rejected credentials; every other failure, including no response
		        // at all (which the library reports as status 0), gets the generic message.
		        if(statusCode == 400){
		        	Toast.makeText(appState, "Fel användarnamn/lösenord", Toast.LENGTH_SHORT).show();
		        }else{
		        	Toast.makeText(appState, "Kunde inte logga in", Toast.LENGTH_SHORT).show();
		        }
		    }
		});
	}
	
	private void forward(){
		// From the schedule, the caller is simply shown again. Otherwise this screen leaves the
		// back stack before the project list opens, so Back from the list skips the login.
		if(fromSchedule){
			Toast.makeText(appState, "Du är nu inloggad", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			finish();
			startActivity(new Intent(this,CMEProjectsListView.class));
		}
		
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogHelper.debug(TAG, "onActivityResult(): " + requestCode +", " + resultCode);
		// Only request code 100 is handled. On OK, the user currently held by Global is saved so
		// later launches restore it, while a cancel leaves the saved value unchanged.
		if (requestCode == 100) {
			if(resultCode == Activity.RESULT_OK){
				LogHelper.debug(TAG, "Result ok");
				SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
				editor.putString("ACTIVE_CME_USER", gson.toJson(Global.getLoggedInCMEUser()));
				editor.commit();
			}else if(resultCode == Activity.RESULT_CANCELED){
				LogHelper.debug(TAG, "Result canceled");
			}

		}

	}
	
	@Override
	public void onPause()
	{
		
	    super.onPause();
	    // The pause time feeds the splash check in other screens' onResume, such as the balance
	    // list, which compares the elapsed time against the splash time.
	    appState.setLatestPause(System.currentTimeMillis());

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_cme_projects, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == R.id.action_about_cme){
			try {
				//Try to open set file
				File file = appState.getFile("cme_info.html");
				
				InputStream is =null;
				StringBuilder sb = new StringBuilder();
				// A downloaded cme_info.html takes precedence, and the raw resource bundled with
				// the app is the fallback; a resource id of 0 is treated as missing.
				if(file != null && file.exists() && file.isFile()){
					is = new FileInputStream(file);
				}else{
					//Try to open standard file
					int resource = appState.getResourceIDFromRaw("cme_info.html");
					if(resource != 0){
						is = getResources().openRawResource(resource);
					}
				}
				// With neither source there is nothing to show, so the item falls through to
				// default handling.
				if(is == null){
					return super.onOptionsItemSelected(item);
				}
				InputStreamReader inputReader = new InputStreamReader(is);
				BufferedReader bufReader = new BufferedReader(inputReader, 8192);
				String line = null;
				// readLine strips line endings, so the lines are joined with no newline between
				// them.
				while (( line = bufReader.readLine()) != null) {
					sb.append(line);
				}
				
				String content = sb.toString();
						  
				inputReader.close();
		        is.close();
		        bufReader.close();
		        
		        //Create exhibitor-object to start exhibitorInner
		        ExhibitorObject e = new ExhibitorObject();
		        // The page text travels in an ExhibitorObject's info field, which ExhibitorInner
		        // receives as the exh extra together with the fromAbout flag.
		        e.setE_info(content);
		        Intent intent = new Intent(CMELoginActivity.this, ExhibitorInner.class);
				intent.putExtra("exh", e);
				intent.putExtra("fromAbout", true);
				startActivity(intent);
				
			} catch (IOException err) {
				// A read error is only printed, and the item then falls through to default
				// handling with no page opened.
				err.printStackTrace();
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
}
