/*
 * Static helpers for the project flow. checkAccessAndDownloadProject posts a code and a password
 * hash to the AppUserServlet, stores the returned AppUser as the logged-in user and under the
 * ACTIVE_APP_USER preference, and reports back through a CAELoginCallback. downloadProject shows a
 * progress dialog, fetches the project's zip, writes it to root storage and unpacks it into a
 * folder named after the project. When unpacking completes, the user joins Global's
 * downloaded-project list and showHomeScreen opens the project through the splash screen. Cancel,
 * HTTP failure and unpack failure each remove ACTIVE_APP_USER again.
 */
package com.aldadex.general.conferenceAndEvents;

import com.aldadex.general.constant.Constant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.projects.Project;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.zipper.Decompress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CAEHelper {

	private static final String TAG = "CAEHelper";

	/**
	 * The project to fetch comes from user. The zip URL is the server base plus name/name.zip, so
	 * a project named demo gives base + demo/demo.zip. The request is queued before the dialog is
	 * built and shown at the end of this method; the handler callbacks update the dialog's title
	 * and bar.
	 */
	public static void downloadProject(final String username, final String password, final AppUser user, final AsyncHttpClient mClient, final Activity activity) {

		
		final Global appState = Global.getAppState();
		final Dialog dialog = new Dialog(activity);
		final Project proj = user.getProject();
		
		// Records a download event with the project title before any network work starts.
		appState.addEvent(Global.GAClickName.PROJECT, "download", proj.getTitle());

		//Progress
		LayoutInflater factory = activity.getLayoutInflater();
		final View progressDiag = factory.inflate(R.layout.dialog_progress, null);

		// Tapping the dialog content is the way to cancel. cancelAllRequests(true) interrupts
		// every running request on this client, not only the download.
		progressDiag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mClient.cancelAllRequests(true);
                dialog.dismiss();
            }
        });

		final TextView title= ((TextView) progressDiag.findViewById(R.id.dialog_progress_text));
        final ProgressBar pb = ((ProgressBar) progressDiag.findViewById(R.id.dialog_progress_progress));
		pb.setProgress(0);

		title.setText(activity.getString(R.string.cae_connecting) + "\n" + activity.getString(R.string.cae_click_to_cancel) + ".");

		String zipUrl = Constant.baseUrlServers + proj.getName() + "/" + proj.getName() + ".zip";

		LogHelper.debug(TAG, "Download zipFile: " + zipUrl);
		
        mClient.get(activity, zipUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The percentage is computed from the total size: 5242880 of 20971520 bytes gives
                // 25. The bar and text change only when the whole-number percent changes, which
                // limits UI updates to about 100 per download.
                int newProgress = (int) (bytesWritten * 1.0 / totalSize * 100);
                if (pb.getProgress() != newProgress) {
                	LogHelper.debug(TAG, "onProgress, reload() - " + newProgress + "%");
                    pb.setProgress(newProgress);

                    float bw = bytesWritten;
                    float ts = totalSize;
                    // Sizes are shown in megabytes with two decimals, so 5242880 bytes becomes
                    // 5.00MB.
                    title.setText(activity.getString(R.string.cae_downloading) + "\n(" + String.format("%.2f", bw / 1024 / 1024) + "MB/" + String.format("%.2f", ts / 1024 / 1024) + "MB)\n" + activity.getString(R.string.cae_click_to_cancel) + ".");
                }
            }

            @Override
            public void onCancel() {

            	LogHelper.debug(TAG, "onCancel()");

            	// Removes the user that checkAccessAndDownloadProject stored, since the project
            	// never arrived; commit writes synchronously.
            	SharedPreferences.Editor editor = appState.getSharedPreferencesRoot().edit();
    			editor.remove("ACTIVE_APP_USER");
    			editor.commit();

                super.onCancel();
            }

            @Override
            public void onStart() {
				super.onStart();

				LogHelper.debug(TAG, "onStart()");

                // Switches the bar from indeterminate to a 0 to 100 scale that matches the
                // percentages computed in onProgress.
                pb.setIndeterminate(false);
                pb.setMax(100);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

    			SharedPreferences.Editor editor = appState.getSharedPreferencesRoot().edit();
    			editor.remove("ACTIVE_APP_USER");
    			editor.commit();

                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                title.setText(activity.getString(R.string.cae_installing));

                // Unpacking reports no progress, so the bar goes back to indeterminate.
                pb.setIndeterminate(true);

                LogHelper.debug(TAG, "onSuccess() - statusCode: " + statusCode);

                Date lastMod = null;
                String contentType = "";
				LogHelper.debug(TAG, "Headers: ");
                // Last-Modified is parsed in the HTTP date format with an English locale, so day
                // and month names parse on any device; a parse failure leaves it null. Both header
                // values are only logged.
                for (Header head : headers) {
                    LogHelper.debug(TAG, "Head: " + head.getName() + " - " + head.getValue());
                    if (head.getName().equalsIgnoreCase("last-modified")) {
						SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
						try {
							lastMod = format.parse(head.getValue());
						} catch (ParseException e) {
							e.printStackTrace();
						}
                    }
                    else if (head.getName().equalsIgnoreCase("Content-Type")) {
                    	contentType = head.getValue();
                    }
                }
                LogHelper.debug(TAG, "Last-modified zip: " + lastMod);
                LogHelper.debug(TAG, "Content-Type: " + contentType);
                
                try {
    				// createNewFile makes an empty file if none exists. A failure here is only
    				// logged, and the write below still runs.
    				File file = appState.getRootFile(proj.getName() + ".zip");
    				LogHelper.debug(TAG, "File: " + file.getAbsolutePath());
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
                
                try {
					OutputStream fos = appState.getRootFileOutputStream(proj.getName() + ".zip");
					// finally closes the stream even when write throws; that exception then
					// reaches the IOException handler, which dismisses the dialog.
					try {
						fos.write(responseBody);
					} finally {
						fos.close();
					}

					String zip = appState.getRootStoragePath() + "/" + proj.getName() + ".zip";
					File zipFile = new File(zip);

					// Unpacking starts only when the written zip is found at the path built from
					// getRootStoragePath.
					if (zipFile.exists()) {
						String unzipLocation = appState.getRootStoragePath() + "/" + proj.getName() + "/";
						File file = new File(unzipLocation);
						file.mkdirs();

						// The listener sends its toast and screen change through runOnUiThread, so
						// both run on the UI thread whichever thread calls the listener.
						Decompress d = new Decompress(zip, unzipLocation, appState, true, true, new Decompress.DecompressListener() {
							@Override
							public void onDecompressFailed() {
								LogHelper.debug(TAG, "onDecompressFailed, project: " + proj);

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(appState, R.string.meeting_not_downloaded, Toast.LENGTH_SHORT).show();
									}
								});

								SharedPreferences.Editor editor = appState.getSharedPreferencesRoot().edit();
								editor.remove("ACTIVE_APP_USER");
								editor.commit();

								if (dialog != null)
									dialog.dismiss();
							}

							@Override
							public void onDecompressCompleted() {
								LogHelper.debug(TAG, "onDecompressCompleted, adding project: " + proj);

								// Adding the user here lets AddProjectView skip the download the
								// next time the same project's code is entered.
								appState.addDownloadedProjectListAppUser(user);

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showHomeScreen(user.getProject(), activity);
									}
								});

								if (dialog != null)
									dialog.dismiss();
							}
						});

						d.start();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();

					if (dialog != null)
						dialog.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					if (dialog != null)
						dialog.dismiss();
				}

            }
            
        });
        
		LogHelper.debug(TAG, "Download proj: " + proj.getTitle() + ", name: " + proj.getName());
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		
		// The dialog width is 80% of the screen width, capped at getDip(600). A 1080-pixel-wide
		// screen gives 864, which is kept unless getDip(600) is smaller.
		int width = (int) (appState.getScreenPixelsX() * 0.8);

		lp.width = width > appState.getDip(600) ? appState.getDip(600) : width;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(progressDiag);
		// The dialog is not cancelable, so back presses and outside taps do nothing; the click
		// listener on its content is the cancel path.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setAttributes(lp);
		dialog.show();



	}

	/**
	 * When called from AddProjectView, user and password are the same code. Only the SHA-1 hex
	 * digest of the password is sent, which is 40 lowercase hex characters.
	 */
	public static void checkAccessAndDownloadProject(String user, String password,
													   final Activity activity, final AsyncHttpClient client, final CAELoginCallback callback) {

		final Global appState = Global.getAppState();

		//Generating pass hash
		String passwordHex = new String(Hex.encodeHex(DigestUtils.sha1(password)));
		
		LogHelper.debug(TAG, "Username: " + user);

		RequestParams params= new RequestParams();

		// client_id defaults to the root project name. When the current project's settings mark it
		// as a client, client_id is replaced by the current project name; otherwise a separate
		// project parameter is added.
		params.put("get_user","get_user");
		params.put("client_id", appState.getRootProjectName());
		params.put("username",user);
		params.put("password",passwordHex);

		if(appState.getSL(appState.getProjectName()).isClient()){
			params.put("get_user","get_user");
			params.put("client_id", appState.getProjectName());
		}else{
			params.put("project", appState.getProjectName());
		}

		Log.d(TAG, "checkAccessAndDownloadProject, url: " + Constant.baseUrlKAS + "AppUserServlet");

		client.post(Constant.baseUrlKAS + "AppUserServlet", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				LogHelper.debug(TAG, "Login succesfull");
				
				String str = new String(responseBody);
				LogHelper.debug(TAG, "Response: " + str);
				
				// Only status 200 counts as success here; any other 2xx code that reaches
				// onSuccess is treated as wrong credentials.
				if(statusCode == 200){
					try{
						JSONObject jSon = new JSONObject(new String(responseBody));

						AppUser user = new AppUser(jSon);

						// The user is set as the logged-in user and saved as JSON under
						// ACTIVE_APP_USER before the callback runs, so the callback and anything
						// it starts can read either one.
						Global.setLoggedInAppUser(user);

						SharedPreferences.Editor editor = appState.getSharedPreferencesRoot().edit();
						editor.putString("ACTIVE_APP_USER", user.toJSON().toString());
						editor.commit();

						if (callback != null) {
							callback.onSuccess(user);
						}
					}catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(appState, appState.getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();

						if (callback != null) {
							callback.onError();
						}
					}
				}else{
					Toast.makeText(appState, appState.getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show();

					if (callback != null) {
						callback.onWrongCredentials();
					}
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug(TAG, "OnFail: " + statusCode  + ", Throw: " + error);
				// A 400 response means the server refused the credentials; any other failure,
				// including no response at all, is reported as a general error.
				if (statusCode == 400) {
					Toast.makeText(appState, appState.getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show();

					if (callback != null) {
						callback.onWrongCredentials();
					}
				} else {
					Toast.makeText(appState, appState.getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();


					if (callback != null) {
						callback.onError();
					}
				}
			}

		});
		
	}

	/**
	 * Resets Global's fields, sets the given project as the inner project, then restarts the app
	 * from the splash screen. CLEAR_TASK together with NEW_TASK removes every existing activity in
	 * the task, so back does not return to the code entry or download screens.
	 */
	public static void showHomeScreen(Project innerProject, Activity activity) {
		Global appState = Global.getAppState();

		LogHelper.debug(TAG, "Atlas id: " + innerProject.getAtlasId());
		appState.resetAllFields();
		appState.setInnerProject(innerProject);

		Intent intent = new Intent(activity, SplashScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("projectName", "");
		activity.startActivity(intent);
	}
}
