/*
 * Shows one PDF named in the fragment arguments and offers it through a share action in the
 * options menu. onCreateView strips any directory part from the given name, loads the file from
 * app storage via Global.getFile when it exists there, otherwise from the APK assets, and keeps
 * the resolved File in absFile. onCreateOptionsMenu then builds the share intent, which copies
 * that same source (storage file or asset of that name) into a new PDF in the public Downloads
 * folder and points the intent at it. Both the menu item and the share target listener clear the
 * host activity's shouldShowSplash flag when the host is an AbstractSlideView or
 * ExhibitorSlideView.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.Manifest;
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
import android.widget.RelativeLayout;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PdfFragment extends Fragment implements ShareActionProvider.OnShareTargetSelectedListener
{
	/**
	 * Argument key for the PDF path or name; only the part after the last slash is used.
	 */
	public static final String PDF_FILE_NAME = "pdf_file_name";

	public static final String TAG = "PdfFragment";

	private ShareActionProvider mShareActionProvider;

	private MenuItem shareItem;

	/**
	 * Limits the write permission request to once per fragment instance; later rebuilds of the
	 * share intent without permission just hide the item.
	 */
	private boolean hasAskedForPermission = false;

	/**
	 * Set in onCreateView and read by getShareIntent for its name and existence, so onCreateView
	 * must run before the menu is built. Stays null if getFile throws FileNotFoundException.
	 */
	private File absFile;
	
	private View rootView;
	
	private Global appState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.debug(TAG, "onCreateView()");
		
		appState = (Global)getActivity().getApplicationContext();
		
		// A missing argument yields the supplied default instead of null, so the substring call
		// below does not fail.
		String filenameIn = getArguments().getString(PDF_FILE_NAME, "");
		LogHelper.debug(TAG, "PdfFragment, filenameIn: " + filenameIn);
		rootView = inflater.inflate(R.layout.pdf_view, container, false);

		Helper.setBackgroundColorToView(rootView.findViewById(R.id.main_background));

		RelativeLayout holderLayout = rootView.findViewById(R.id.pdf_view_holder);
		RelativeLayout.LayoutParams holderLayoutParams = (RelativeLayout.LayoutParams) holderLayout.getLayoutParams();
		// Zeroes the margins the layout gives the holder so the PDF view fills the area.
		holderLayoutParams.setMargins(0, 0, 0, 0);
		holderLayout.setLayoutParams(holderLayoutParams);

		PDFView pdfView = rootView.findViewById(R.id.pdfview);
		
		// Keeps only the last path segment: for "docs/talk.pdf" lastIndexOf returns 4, so filename
		// is "talk.pdf"; with no slash lastIndexOf is -1 and the whole name is kept.
		String filename = filenameIn.substring(filenameIn.lastIndexOf("/") + 1);
		LogHelper.debug(TAG, "PdfFragment, filename: " + filename);
		File absPdfFile;
		try {
			absPdfFile = appState.getFile(filename);
			LogHelper.debug(TAG, "absPdfFile: " + absPdfFile.getAbsolutePath() + ", exists: " + absPdfFile.exists());
			// absFile is set even when the file does not exist. Sharing then reads absFile's name
			// from assets, as the view does.
			absFile = absPdfFile;
			// A copy in storage takes precedence over the bundled asset; a directory of that name
			// counts as missing.
			if (absPdfFile.exists() && absPdfFile.isFile()){
				pdfView.fromFile(absPdfFile).load();
			} else {
				AssetManager assetManager = getActivity().getAssets();
				
				try {
					// Opening and closing the asset probes that it exists, so a missing asset ends
					// in the logged IOException and the view is never loaded.
					assetManager.open(filename).close();
					pdfView.fromAsset(filename).load();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Required for onCreateOptionsMenu to be called, which is where the share item is created.
		setHasOptionsMenu(true);
		
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		LogHelper.debug(getClass().toString(), "onCreateOptionsMenu()");
		// Drops items added by the activity or other fragments so only this fragment's menu shows.
		menu.clear();
		inflater.inflate(R.menu.favorite_notes, menu);
		shareItem = menu.findItem(R.id.action_send_notes);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
		// Building the intent copies the PDF at once, or asks for permission, so each menu
		// creation writes another file to Downloads.
		mShareActionProvider.setShareIntent(getShareIntent(false));
		mShareActionProvider.setOnShareTargetSelectedListener(this);
		ActionBarHelper.setImageFilter(menu, getActivity());
		
		// This runs after getShareIntent, so the setting and the write permission decide the final
		// visibility.
		if (appState.getSL().isUseSendAbstract())
			shareItem.setVisible(((SlidingMenuActivity) getActivity()).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
		else
			shareItem.setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		LogHelper.debug("PdfFragment", "onOptionsItemSelected()");
		// Up navigation closes the hosting activity.
		if (item.getItemId() == android.R.id.home)
		{
			getActivity().finish();
			return true;
		}
		else if (item.getItemId() == R.id.action_send_notes)
		{
			LogHelper.debug("PdfFragment", "Share notes");
			// Only these two host types carry the flag; any other host is left alone. The share
			// item is not marked handled here and falls through to the superclass.
			if (getActivity() instanceof AbstractSlideView)
				((AbstractSlideView) getActivity()).shouldShowSplash = false;
			else if (getActivity() instanceof ExhibitorSlideView)
				((ExhibitorSlideView) getActivity()).shouldShowSplash = false;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns a share intent for the PDF, copying the file
	 * to the public downloads folder first.
	 * 
	 * @param withShareHistory Not used.
	 * @return The share intent.
	 */
	private Intent getShareIntent(boolean withShareHistory) 
	{
		LogHelper.debug("PdfFragment", "getShareIntent()");
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);

	    shareIntent.setType("application/pdf");
	    // Add a subject
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Fil");

	    // Add stream
		File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		directory.mkdirs();
		// Named after System.currentTimeMillis(), so successive calls create distinct files rather
		// than overwriting one.
		final File cacheFile = new File(directory, System.currentTimeMillis() + ".pdf");
		LogHelper.debug(TAG, "cacheFile.getAbsolutePath(): " + cacheFile.getAbsolutePath());
		// The host must be a SlidingMenuActivity, which supplies hasPermission and requestPerms.
		SlidingMenuActivity activity = (SlidingMenuActivity)getActivity();
		// check if we have permission to write

		if (!activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			shareItem.setVisible(false);
			if (!hasAskedForPermission)
			{
				hasAskedForPermission = true;
				// The answer arrives later: the intent returned below already refers to cacheFile,
				// which is filled only once the user grants the permission.
				activity.requestPerms(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionCallback()
				{

					@Override
					public void permissionGranted()
					{
						// The item reappears only if the send-abstract setting allows it.
						shareItem.setVisible(appState.getSL().isUseSendAbstract());
						try
						{
							cacheFile.delete();
							cacheFile.createNewFile();
							// Same choice as onCreateView: read the storage copy if the resolved
							// file exists, otherwise the asset with that name.
							InputStream in = absFile.exists() && absFile.isFile() ? appState.getFileInputStream(absFile.getName()) : getActivity().getAssets().open(absFile.getName());
							LogHelper.debug(TAG, "appState.getFileInputStream(): " + appState.getStoragePath() + "/" + absFile.getName());
							FileOutputStream out = new FileOutputStream(cacheFile);
							appState.copyFile(in, out);
							in.close();
							out.close();
							LogHelper.debug(TAG, "cacheFile.exists(): " + cacheFile.exists());
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void permissionNotGranted()
					{
						shareItem.setVisible(false);
					}
				});
			}
		}
		else
		{
			// Permission already held, so the copy happens now, before the intent is returned.
			try
			{
				cacheFile.delete();
				cacheFile.createNewFile();
				InputStream in = absFile.exists() && absFile.isFile() ? appState.getFileInputStream(absFile.getName()) : getActivity().getAssets().open(absFile.getName());
				LogHelper.debug(TAG, "appState.getFileInputStream(): " + appState.getStoragePath() + "/" + absFile.getName());
				FileOutputStream out = new FileOutputStream(cacheFile);
				appState.copyFile(in, out);
				in.close();
				out.close();
				LogHelper.debug(TAG, "cacheFile.exists(): " + cacheFile.exists());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// if build version is >= 24 then use FileProvider
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getActivity().getApplicationContext().getPackageName() + ".provider", cacheFile));
		}
		else
		{
			// Older versions accept a plain file URI.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cacheFile));
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

	    return shareIntent;
	}
	
	@Override
	public boolean onShareTargetSelected(ShareActionProvider source,
			Intent intent) 
	{
		// Same splash suppression as the menu item, run when the user picks a share target.
		if (getActivity() instanceof AbstractSlideView)
			((AbstractSlideView) getActivity()).shouldShowSplash = false;
		else if (getActivity() instanceof ExhibitorSlideView)
			((ExhibitorSlideView) getActivity()).shouldShowSplash = false;
		return false;
	}
}
