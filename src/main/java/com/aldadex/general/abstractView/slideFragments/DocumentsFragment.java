/*
 * onCreateView inflates the caller's layout, puts the documents list into its pdfLayoutId holder,
 * and fills parallel title and file lists from the presentations and the poster url. Choosing a
 * row, or a fresh create with at least one file, calls show. show places a PdfFragment in the
 * child holder when the file's name exists in storage, and otherwise queues a download whose
 * listener calls showLater. showLater returns to the UI thread and then either calls show again or
 * shows a toast when the file is still missing.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.threads.DownloadJob;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the presentations (and poster) of the "pdf" or "eo" argument and shows the chosen one
 * with PdfFragment in the container "pdfLayoutId" of the layout "layoutId". A document that is
 * not stored yet is downloaded first.
 */
public class DocumentsFragment extends Fragment {
	private Global appState;
	/**
	 * Filenames in the same order as the list titles, so one row position indexes both.
	 */
	private ArrayList<String> files = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appState = (Global) getActivity().getApplicationContext();
		Bundle args = getArguments();
		View view = inflater.inflate(args.getInt("layoutId"), container, false);
		if (args.getBoolean("NO_PADDING", false))
			view.setPadding(0, 0, 0, 0);
		ViewGroup holder = (ViewGroup) view.findViewById(args.getInt("pdfLayoutId"));
		inflater.inflate(R.layout.slide_documents_list, holder, true);

		PdfObject pdf = (PdfObject) args.getSerializable("pdf");
		// Without a pdf argument, the eo argument must hold an ExhibitorObject.
		ArrayList<Presentation> presentations = pdf != null ? pdf.getPresentations() : ((ExhibitorObject) args.getSerializable("eo")).getPresentations();
		ArrayList<String> titles = new ArrayList<String>();
		for (Presentation p : presentations) {
			// An untitled presentation shows its filename after the last slash, so docs/talk.pdf
			// shows as talk.pdf.
			titles.add(p.getTitle().length() > 0 ? p.getTitle() : p.getFilename().substring(p.getFilename().lastIndexOf("/") + 1));
			files.add(p.getFilename());
		}
		if (pdf != null && pdf.getPosterUrl().length() > 0) {
			titles.add(getString(R.string.poster_text));
			files.add(pdf.getPosterUrl());
		}

		ListView list = (ListView) view.findViewById(R.id.slide_documents_list);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				show(files.get(position));
			}
		});
		// A single document needs no chooser, so only the viewer shows.
		if (files.size() == 1)
			list.setVisibility(View.GONE);
		// The first document is shown only on a fresh create; after recreation the child fragment
		// manager restores the PdfFragment that was shown.
		if (files.size() > 0 && savedInstanceState == null)
			show(files.get(0));
		return view;
	}

	private void show(final String file) {
		// Stored files are looked up by the part of the name after the last slash.
		if (new File(appState.getStoragePath(), file.substring(file.lastIndexOf("/") + 1)).exists()) {
			PdfFragment pdfFragment = new PdfFragment();
			Bundle args = new Bundle();
			args.putString(PdfFragment.PDF_FILE_NAME, file);
			pdfFragment.setArguments(args);
			// commitAllowingStateLoss lets this also run when it is called back after the state
			// has been saved.
			getChildFragmentManager().beginTransaction().replace(R.id.slide_documents_pdf_holder, pdfFragment).commitAllowingStateLoss();
			return;
		}
		Toast.makeText(getActivity(), R.string.downloading_document, Toast.LENGTH_SHORT).show();
		appState.addDownloadJob(file, appState.getProjectName(), new DownloadJob.OnDownloadListener() {
			@Override
			public void onDownloaded() {
				showLater(file);
			}

			@Override
			public void onAlreadyLatestVersion() {
				showLater(file);
			}

			@Override
			public void onDownloadFailed() {
				showLater(null);
			}
		});
	}

	// Download listeners run off the UI thread; a null file reports the failure.
	private void showLater(final String file) {
		// A detached fragment has no activity to post to.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The fragment may have been removed while the download ran.
				if (!isAdded())
					return;
				// The file is checked again because a listener may call back with nothing stored;
				// a missing file shows the restart toast rather than starting another download.
				if (file != null && new File(appState.getStoragePath(), file.substring(file.lastIndexOf("/") + 1)).exists())
					show(file);
				else
					Toast.makeText(appState, R.string.restart_with_internet, Toast.LENGTH_LONG).show();
			}
		});
	}
}
