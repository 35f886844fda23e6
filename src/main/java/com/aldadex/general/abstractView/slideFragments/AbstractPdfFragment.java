/*
 * Displays an abstract PDF in a PDFView and shares a copy of it from the action bar. onCreateView
 * takes the PdfObject from the activity's intent extras or else the fragment arguments, keeps the
 * last path segment of its abstract URL as a file name, and loads that file from app storage when
 * present, otherwise from an APK asset of the same name. getShareIntent, called once from
 * onCreateOptionsMenu, copies from the same source into the public Downloads folder and wraps it
 * in an ACTION_SEND intent. The share item and share-target callback clear the host
 * AbstractSlideView's shouldShowSplash flag.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.content.Intent;
import android.content.res.AssetManager;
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
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.PdfObject;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AbstractPdfFragment extends Fragment implements ShareActionProvider.OnShareTargetSelectedListener {
	public static final String TAG = "AbstractPdfFragment";

	private View rootView;
	private PdfObject pdf;
	private WebView webView;
	private ShareActionProvider mShareActionProvider;
	/**
	 * Set from appState.getFile in onCreateView; getShareIntent repeats its existence check so the
	 * shared copy comes from the same source the viewer used.
	 */
	private File absFile;
	private boolean shouldShowSplash;
	private Global appState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogHelper.debug(TAG, "onCreateView()");
		appState = (Global)getActivity().getApplicationContext();

		// Intent extras take priority; the fragment arguments are read only when the activity's
		// intent has no "pdf" extra.
		pdf = (PdfObject) getActivity().getIntent().getExtras().get("pdf"); // if you start Activity via intent
		LogHelper.debug(TAG, "PPDDFF: " + pdf);
		if (pdf == null) { //if you started it via newInstance()
			pdf = (PdfObject) getArguments().get("pdf"); //get your custom object argument
		}

		LogHelper.debug(TAG, "PPDDFF: " + pdf);

		rootView = inflater.inflate(R.layout.pdf_view, container, false);
		Helper.setBackgroundColorToView(rootView.findViewById(R.id.main_background));


		String pdfUrl = pdf.getAbstractUrl();
		PDFView pdfView = (PDFView) rootView.findViewById(R.id.pdfview);
		// Only the last path segment is kept, e.g. "docs/abs7.pdf" gives "abs7.pdf"; a value
		// without a slash is used whole, since lastIndexOf returns -1 and substring starts at 0.
		String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/")+1);

		try {
			absFile = appState.getFile(fileName);
			LogHelper.debug(TAG, "absPdfFile: " + absFile.getAbsolutePath() + ", exists: " + absFile.exists());
			// The isFile check keeps a directory with that name from being handed to the viewer.
			if (absFile.exists() && absFile.isFile()) {
				pdfView.fromFile(absFile).load();
			} else {
				// Falls back to a bundled asset; the open-and-close probe below makes sure
				// fromAsset is called only when that asset exists.
				AssetManager assetManager = getActivity().getAssets();
				try {
					// fails with IOException if the asset is missing
					assetManager.open(fileName).close();
					pdfView.fromAsset(fileName).load();
				} catch (IOException e) {
					// With neither a stored file nor an asset, the PDFView stays empty and only a
					// stack trace is printed.
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			// If getFile throws, nothing is loaded and the view is still returned.
			e.printStackTrace();
		}

		setHasOptionsMenu(true); //for icon in actionbar

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogHelper.debug(getClass().toString(), "onCreateOptionsMenu()");
		menu.clear();
		inflater.inflate(R.menu.favorite_notes, menu);

		MenuItem item = menu.findItem(R.id.action_send_notes);
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

		// getShareIntent runs here, after onCreateView, so it sees the absFile resolved there.
		mShareActionProvider.setShareIntent(getShareIntent());
		mShareActionProvider.setOnShareTargetSelectedListener(this);

		ActionBarHelper.setImageFilter(menu, getActivity());

		// The item is always inflated; the isUseSendAbstract setting only controls whether it is
		// shown.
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


	// Copies the abstract PDF to the downloads folder and builds a share intent for it
	private Intent getShareIntent() {
		LogHelper.debug(TAG, "getShareIntent()");
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("application/pdf");
		LogHelper.debug(TAG, "pdf: " + pdf);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, pdf.getTitle());

		File outputDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		outputDirectory.mkdirs();
		// The copy is named by the pdf id, e.g. id 42 gives "42.pdf", and any older copy is
		// deleted and recreated first.
		File cacheFile = new File(outputDirectory, pdf.getId() + ".pdf");

		InputStream in = null;
		FileOutputStream out = null;
		try {
			LogHelper.debug(TAG, "cacheFile.getAbsolutePath(): " + cacheFile.getAbsolutePath());
			cacheFile.delete();
			cacheFile.createNewFile();

			// The copy is read from appState storage, or from assets when the view was loaded from
			// there.
			in = absFile.exists() && absFile.isFile() ? appState.getFileInputStream(absFile.getName()) : getActivity().getAssets().open(absFile.getName());
			LogHelper.debug(TAG, "appState.getFileInputStream(): " + appState.getStoragePath() + "/" + absFile.getName());
			out = new FileOutputStream(cacheFile);
			// copyFile moves all bytes from the chosen source into the Downloads copy before the
			// URI is attached.
			appState.copyFile(in, out);
			LogHelper.debug(TAG, "cacheFile.exists(): " + cacheFile.exists());

			// From API 24 the file is exposed through the FileProvider authority (package name
			// plus ".provider") with read permission granted; older versions use a plain file URI,
			// and setFlags replaces all earlier flags.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Use this only for API level 24 and above.
				sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sendIntent.putExtra(Intent.EXTRA_STREAM,
						FileProvider.getUriForFile(getContext(), getActivity().getApplicationContext().getPackageName()+".provider", cacheFile));
			} else {
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cacheFile));
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Any copy failure returns null, which onCreateOptionsMenu passes on to the share
			// provider.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed whether the copy succeeded or failed; each close has its own
			// try so a failing input close still lets the output close.
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sendIntent;

	}

	/**
	 * Runs when the user picks a share target; the cast requires the host activity to be an
	 * AbstractSlideView.
	 */
	@Override
	public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
		((AbstractSlideView)getActivity()).shouldShowSplash = false;
		return false;
	}
}
