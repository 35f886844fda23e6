/*
 * Hosts a note pane and, on large screens, a presentation pane, each in a child fragment. It reads
 * a PdfObject (extra "pdf") or, failing that, a NameObject (extra "no") from the activity intent.
 * A NoteViewFragment is always added with this fragment's own arguments; a DocumentsFragment is
 * added only when the PdfObject has presentations and the screen qualifies, otherwise the
 * presentation layout is hidden. The menu is replaced with an empty one and Up finishes the
 * activity.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.noteView.NoteViewFragment;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;

public class PresentationAndNoteView extends Fragment
{
	/**
	 * Public so the host can reach the presentation fragment; stays null when the pane is hidden.
	 */
	public DocumentsFragment pdfFrag;
	
	private PdfObject pdf;
	
	private NoteViewFragment noteFrag;
	
	private NameObject no;
	
	private LinearLayout noteLayout;
	
	private LinearLayout pdfLayout;
	
	private Global appState;
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// state is deliberately not saved
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.presentation_note_view, container, false);

		Helper.setBackgroundColorToView(view.findViewById(R.id.main_background));

		setHasOptionsMenu(true);

		appState = (Global)getActivity().getApplicationContext();
		
		pdfLayout = view.findViewById(R.id.presentation_note_presentation_layout);
		noteLayout = view.findViewById(R.id.presentation_note_note_layout);
		
		// Requires the intent to carry extras; "pdf" wins, so no stays null whenever a pdf is
		// passed.
		if (getActivity().getIntent().getExtras().get("pdf") != null)
				pdf = (PdfObject)getActivity().getIntent().getExtras().get("pdf");
		else if (getActivity().getIntent().getExtras().get("no") != null) 
				no = (NameObject)getActivity().getIntent().getExtras().get("no");
		
		noteFrag = new NoteViewFragment();
		noteFrag.setArguments(getArguments());
		getChildFragmentManager().beginTransaction()
		.replace(R.id.presentation_note_note_layout, noteFrag).commitAllowingStateLoss();
		 
		if (pdf != null && pdf.getPresentations().size() > 0 && appState.getScreenInches(getActivity()) >= 7.0) // only if display is 7 inches or larger
		{
			pdfFrag = new DocumentsFragment();
			// Added to this fragment's argument Bundle before it is handed on, so the flag travels
			// with the arguments to DocumentsFragment.
			getArguments().putBoolean("NO_PADDING", true);
			pdfFrag.setArguments(getArguments());
			getChildFragmentManager().beginTransaction()
			.replace(R.id.presentation_note_presentation_layout, pdfFrag).commitAllowingStateLoss();
		}
		else pdfLayout.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		LogHelper.debug(getClass().toString(), "onCreateOptionsMenu()");
		menu.clear();
		// Replaces anything the activity added with the empty menu resource.
		inflater.inflate(R.menu.menu_empty, menu);
		ActionBarHelper.setImageFilter(menu, getActivity());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == android.R.id.home)
		{
			getActivity().finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
