/*
 * Shows the abstract page of a PdfObject in a WebView and offers a copy of it for sharing from the
 * action bar. onCreateView takes the object from the host activity's intent extras or else from
 * the fragment arguments, registers a download job for its abstract URL, and loads the local copy
 * when it exists, otherwise a remote address. onCreateOptionsMenu then builds the share intent
 * through getShareIntent, which reads the absFile set in onCreateView, so the view must be created
 * before the menu. Selecting the share item or a share target clears the host AbstractSlideView's
 * shouldShowSplash flag.
 */
package com.aldadex.general.abstractView.slideFragments;

import com.aldadex.general.constant.Constant;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.PdfObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AbstractFragment extends Fragment implements ShareActionProvider.OnShareTargetSelectedListener {
	public static final String TAG = "AbstractFragment";

	private View rootView;
	private PdfObject pdf;
	private WebView webView;
	private ShareActionProvider mShareActionProvider;
	/**
	 * Assigned in onCreateView only when the abstract URL contains a slash; getShareIntent uses
	 * its name to find the stored file.
	 */
	private File absFile;
	private boolean shouldShowSplash;
	private Global appState;

	@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogHelper.debug(TAG, "onCreateView()");
		appState = (Global)getActivity().getApplicationContext();
		SettingsList sl = appState.getSL();

		// Intent extras take priority; the fragment arguments are read only when the activity's
		// intent carries no "pdf" extra.
		pdf = (PdfObject) getActivity().getIntent().getExtras().get("pdf"); // if you start Activity via intent
		LogHelper.debug(TAG, "PPDDFF: " + pdf);
		if (pdf == null) { //if you started it via newInstance()
			pdf = (PdfObject) getArguments().get("pdf"); //get your custom object argument
		}

		LogHelper.debug(TAG, "PPDDFF: " + pdf);

		rootView = inflater.inflate(R.layout.slide_abstract_abstract, container, false);
		Helper.setBackgroundColorToView(rootView.findViewById(R.id.main_background));

		webView = (WebView) rootView.findViewById(R.id.slide_abstract_web_view);

		String absUrl = pdf.getAbstractUrl();

		// Only values containing a slash are loaded; for any other value the WebView stays empty
		// and absFile keeps its previous value.
		if (absUrl.contains("/")) { //String page. Handled as an URL.
			String folderPath = appState.getStoragePath();
			appState.addDownloadJob(absUrl, appState.getProjectName(), null);

			// The local name is the last path segment, e.g. "abstracts/a12.html" gives "a12.html",
			// looked up in the app's storage folder.
			String fileName = absUrl.substring(absUrl.lastIndexOf("/")+1);
			String filePath = folderPath;
			absFile = new File(filePath, fileName);

			// A stored copy wins; otherwise the Atlas base plus atlas id and a slash is used when
			// settings enable Atlas and an id is set, else the server base plus project name, with
			// absUrl appended in both cases.
			if (absFile.exists()) {
				webView.loadUrl("file://" + absFile.getAbsolutePath());
			} else if (sl.isUseAtlas() && appState.hasAtlasId()) {
				webView.loadUrl(Constant.baseUrlAtlasProjects + appState.getAtlasId() + "/" + absUrl);
			} else {
				webView.loadUrl(Constant.baseUrlServers + appState.getProjectName() + absUrl);
			}
		}


		setHasOptionsMenu(true); //for icon in actionbar

		return rootView;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogHelper.debug(getClass().toString(), "onCreateOptionsMenu()");
		// Clearing first removes items added by the host activity so only this fragment's menu is
		// shown.
		menu.clear();

		inflater.inflate(R.menu.favorite_notes, menu);
		ActionBarHelper.setImageFilter(menu, getActivity());

		MenuItem item = menu.findItem(R.id.action_send_notes);
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

		// The share intent is built once, when the menu is created, so it reflects the file as it
		// stood at that moment; a failed copy passes null to the provider.
		mShareActionProvider.setShareIntent(getShareIntent());
		mShareActionProvider.setOnShareTargetSelectedListener(this);

		// The share item exists in the menu either way; the isUseSendAbstract setting only decides
		// whether it is shown.
		if (appState.getSL().isUseSendAbstract()) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}
	}

	@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		LogHelper.debug(TAG, "onOptionsItemSelected()");

		// Handle item selection
		if (item.getItemId() == android.R.id.home) {
			// Home finishes the whole host activity and consumes the event.
			getActivity().finish();
			return true;
		} else if (item.getItemId() == R.id.action_send_notes) {
			// Clears the host's shouldShowSplash flag when the share item is tapped; the event
			// still goes on to the superclass.
			LogHelper.debug(TAG, "Share notes");
			((AbstractSlideView)getActivity()).shouldShowSplash = false;
		}
		return super.onOptionsItemSelected(item);
    }


	// Copies the abstract file to the downloads folder and builds a share intent for it
	private Intent getShareIntent() {
		LogHelper.debug(TAG, "getShareIntent()");
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		LogHelper.debug(TAG, "pdf: " + pdf);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, pdf.getTitle());

		// The copy goes to the public Downloads folder, named by the pdf id, e.g. id 42 gives
		// "42.html"; an older copy is deleted and recreated first.
		File outputDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		outputDirectory.mkdirs();
		File cacheFile = new File(outputDirectory, pdf.getId() + ".html");

		try {
			LogHelper.debug(TAG, "cacheFile.getAbsolutePath(): " + cacheFile.getAbsolutePath());
			cacheFile.delete();
			cacheFile.createNewFile();

			// Reads the abstract from app storage by the name resolved in onCreateView; copyFile
			// moves its bytes into the Downloads copy.
			FileInputStream in = appState.getFileInputStream(absFile.getName());
			LogHelper.debug(TAG, "appState.getFileInputStream(): " + appState.getStoragePath() + "/" + absFile.getName());
			FileOutputStream out = new FileOutputStream(cacheFile);
			appState.copyFile(in, out);
			in.close();
			out.close();
			LogHelper.debug(TAG, "cacheFile.exists(): " + cacheFile.exists());

			// From API 24 the file is exposed through the app's FileProvider authority (package
			// name plus ".provider") with read permission granted; older versions use a plain file
			// URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Use this only for API level 24 and above.
				sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sendIntent.putExtra(Intent.EXTRA_STREAM,
						FileProvider.getUriForFile(getContext(), getActivity().getApplicationContext().getPackageName()+".provider", cacheFile));
			} else {
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cacheFile));
				// setFlags replaces all flags on the intent rather than adding to them.
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Any copy failure returns null instead of a half-built intent.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return sendIntent;

	}

	/**
	 * Runs when the user picks a share target; like the menu handler it casts the host to
	 * AbstractSlideView, so this fragment needs that activity as its host.
	 */
	@Override
	public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
		((AbstractSlideView)getActivity()).shouldShowSplash = false;

		return false;
	}
}
