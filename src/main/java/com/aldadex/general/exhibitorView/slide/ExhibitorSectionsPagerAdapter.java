/*
 * Supplies the exhibitor screen's ViewPager with one fragment for each entry in a list of page
 * codes. The list's order sets the pager order and its size sets the page count. getItem turns a
 * code into a new fragment whose argument Bundle carries the exhibitor object and layout ids.
 * getPageTitle turns the same code into a tab title from string resources. The owning
 * ExhibitorSlideView supplies the page list, and the documents fragment is reported back to it by
 * position.
 */
package com.aldadex.general.exhibitorView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slideFragments.ExhibitorGeneralFragment;
import com.aldadex.general.exhibitorView.slideFragments.ExhibitorHtmlFragment;

import java.util.ArrayList;

public class ExhibitorSectionsPagerAdapter extends FragmentPagerAdapter {
	

	private static final long serialVersionUID = 1L;
	
	private Context context;
	
	private ExhibitorObject eo;
	/**
	 * Page codes (the ExhibitorSlideView PAGE_ constants) in pager order; this is the same list
	 * object the activity built in onCreate.
	 */
	private ArrayList<Integer>pages;
	private boolean fromMap;
	private ExhibitorSlideView slideView;	
	
    public ExhibitorSectionsPagerAdapter(FragmentManager fm, ExhibitorObject eo, ArrayList<Integer>pages, Context context, ExhibitorSlideView slideView) {
        super(fm);
        this.eo = eo;
        this.pages = pages;
        this.context = context;
        this.slideView = slideView;
    }

    @Override
    public Fragment getItem(int i) {
    	// FragmentPagerAdapter calls this only when no fragment for position i exists yet, so each
    	// case builds a fresh fragment. A code with no case yields null.
    	switch (pages.get(i)) {
		case ExhibitorSlideView.PAGE_GENERAL:
			ExhibitorGeneralFragment exhibitorGeneral = new ExhibitorGeneralFragment();

			Bundle generalArgs = new Bundle();
			generalArgs.putBoolean("fromMap", fromMap);
			exhibitorGeneral.setArguments(generalArgs);
			return exhibitorGeneral;
		case ExhibitorSlideView.PAGE_NOTE:
			PresentationAndNoteView presentationAndNoteView = new PresentationAndNoteView();
			
			Bundle pnv_args = new Bundle();
			pnv_args.putSerializable("eo", eo);
			pnv_args.putString("type", "exhibitor");
			pnv_args.putBoolean("from", false);
			
			pnv_args.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout);
			pnv_args.putInt("layoutId", R.layout.slide_abstract_documents_view);

			presentationAndNoteView.setArguments(pnv_args);
			
			return presentationAndNoteView;			
		case ExhibitorSlideView.PAGE_HTML:
			ExhibitorHtmlFragment exhibitorHtmlfragment = new ExhibitorHtmlFragment();

			Bundle htmlArgs = new Bundle();
			htmlArgs.putSerializable("eo", eo);
			exhibitorHtmlfragment.setArguments(htmlArgs);
			return exhibitorHtmlfragment;
		case ExhibitorSlideView.PAGE_DOCUMENTS:
			DocumentsFragment pdf = new DocumentsFragment();
			
			Bundle pdf_args = new Bundle();
			pdf_args.putSerializable("eo", eo);
			pdf_args.putString("type", "abstract");
			pdf_args.putBoolean("from", false);
			
			pdf_args.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout_2);
			pdf_args.putInt("layoutId", R.layout.slide_abstract_documents_view_2);
			
			pdf.setArguments(pdf_args);
			// Records the documents fragment in the activity's slot for position i. The other page
			// types are not recorded, so their slots stay null.
			slideView.setFragment(i, pdf);
			return pdf;
		default:
			return null;
		}
       
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	CharSequence result = "";
    	
    	// PAGE_HTML and unknown codes have no case here, so their tab title stays the empty
    	// string.
    	switch (pages.get(position)) {
		case ExhibitorSlideView.PAGE_GENERAL:
			result = context.getText(R.string.slide_abstract_general);
			break;
		case ExhibitorSlideView.PAGE_NOTE:
			result = context.getText(R.string.slide_abstract_note);
			break;
		case ExhibitorSlideView.PAGE_DOCUMENTS:
			result = context.getText(R.string.slide_abstract_documents);
			break;
    	}
    	
    	return result;
    }

	public int describeContents() {
		return 0;
	}
}
