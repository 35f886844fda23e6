/*
 * Shows an exhibitor HTML page in a WebView, loading a local file with a fixed name if it exists
 * and otherwise the raw resource of the same name. The attached WebViewClient catches links that
 * start with "video:" and opens VideoPlayer with the file name taken from the link, while every
 * other URL loads in the WebView as usual. The action bar home item finishes the activity.
 */
package com.aldadex.general.exhibitorView.slideFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.videoPlayer.VideoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExhibitorHtmlFragment extends Fragment {
	
	public static final String TAG = "ExhibitorHtmlFragment";
	private ExhibitorObject eo;
	private Global appState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.slide_exhibitor_html, container, false);
        Helper.setBackgroundColorToView(view.findViewById(R.id.main_background));
		eo = (ExhibitorObject) getActivity().getIntent().getExtras().get("eo");
		appState = (Global) getActivity().getApplicationContext();
		setHasOptionsMenu(true);
		
		WebView webView = (WebView) view.findViewById(R.id.slide_exhibitor_html_web_view);
		// The client is attached before any load so that link taps in the first page already go
		// through shouldOverrideUrlLoading.
		webView.setWebViewClient(webClient);
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		try {
			String filename = "test_exhibitor.html";
			// getFile can throw FileNotFoundException; in that case the exception is only printed
			// and the web view stays empty.
			File file = appState.getFile(filename);
			LogHelper.debug(TAG, "File path: " + file.getAbsolutePath());
			LogHelper.debug(TAG, "Exists: " + file.exists());
			LogHelper.debug(TAG, "recieved filename: " + filename);
			
			// The local copy wins; otherwise the page comes from the app's raw resources through
			// the android_res URL.
			if(file.exists())
				webView.loadUrl("file://" + file.getAbsolutePath());
			else
				webView.loadUrl("file:///android_res/raw/" + filename);
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	WebViewClient webClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogHelper.debug(TAG, "shouldOverrideUrlLoading - Url: " + url);
			// Returning true keeps the WebView from loading the video: URL itself; every other URL
			// returns false and loads normally.
			if(url.startsWith("video:"))
			{
				LogHelper.debug(TAG, "Should Override");
				String filename;
				try {
					filename = url.substring(url.indexOf("/")+1);
					Intent intent = new Intent(getActivity(),VideoPlayer.class);
					intent.putExtra(VideoPlayer.FILE_NAME, filename);
					startActivity(intent);
					
					// The file lookup comes after the player is started and is used only for
					// logging.
					File file = appState.getFile(filename);
					LogHelper.debug(TAG, "File path: " + file.getAbsolutePath());
					LogHelper.debug(TAG, "Exists: " + file.exists());
					LogHelper.debug(TAG, "recieved filename: " + filename);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
				return true;
			}
			LogHelper.debug(TAG, "Should not Override");
			return false;
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			LogHelper.debug(TAG, "onLoadResource - Url: " + url);
			if(url.startsWith("video:"))
			{
				LogHelper.debug(TAG, "Video!");
			}
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	        case android.R.id.home:
	        	getActivity().finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
