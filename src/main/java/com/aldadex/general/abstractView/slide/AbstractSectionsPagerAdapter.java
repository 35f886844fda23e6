/*
 * Builds the tabbed pages of a slide view for one event record, where an ordered list of integer
 * page codes decides which fragment and which tab title each pager position gets. getItem switches
 * on the code at a position, creates a new fragment, packs the shared event record and related
 * inputs into its argument bundle, and registers the fragment with the owning slide view before
 * returning it. getCount and getPageTitle read the same code list, so fragments and titles stay
 * aligned by position. The constructor reads the event's presentation list, so the event must be
 * non-null when the adapter is built.
 */
package com.aldadex.general.abstractView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.AbstractFragment;
import com.aldadex.general.abstractView.slideFragments.AbstractPdfFragment;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.EventsFragment;
import com.aldadex.general.abstractView.slideFragments.GeneralFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.selfTest.CMESelfTestFragment;
import com.aldadex.general.formView.scrollView.FormScrollViewFragmentNew;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;

/**
 * The base class calls getItem only when it has no fragment for a position yet, so each
 * setFragment call records a page as it is first built.
 */
public class AbstractSectionsPagerAdapter extends FragmentPagerAdapter{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ASPagerAdapter";
	private PdfObject pdf;
	private ArrayList<PdfObject> mInnerEvents;
	private Context context;
	/**
	 * Page codes in tab order, where the list index is the pager position; for example,
	 * [PAGE_GENERAL, PAGE_NOTE] yields two tabs, General then Note.
	 */
	private ArrayList<Integer> pages;
	private AbstractSlideView slideView;
	private CMESelfTest selfTest;

	public AbstractSectionsPagerAdapter(FragmentManager fm, PdfObject pdf, ArrayList<PdfObject> innerEvents, ArrayList<Integer> pages, Context context, AbstractSlideView abstractSlideView, CMESelfTest selfTest){
		super(fm);
		this.pdf 	  = pdf;
		// Calling getPresentations().size() here means both the event and its presentation list
		// must be non-null at construction.
		LogHelper.debug(TAG, "AbstractSectionsPagerAdapter, presentations size: " + pdf.getPresentations().size());
		this.mInnerEvents = innerEvents;
		this.selfTest	  = selfTest;
		this.pages 		  = pages;
		this.context 	  = context;
		this.slideView	  = abstractSlideView;
	}
	
	public int describeContents() {
		return 0;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		Bundle arguments;
		
		// A code that matches no case falls to default, which returns null.
		switch(pages.get(position)){
		case AbstractSlideView.PAGE_DOCUMENTS:
			fragment  = new DocumentsFragment();
			arguments = new Bundle();
            LogHelper.debug(TAG, "getItem, Fragment, presentations.size(): " + this.pdf.getPresentations().size());
			arguments.putSerializable("pdf", pdf);
			arguments.putString("type", "abstract");
			arguments.putBoolean("from", false);
			// These are the same keys as the note page, but with the second documents layout
			// and its container id.
			arguments.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout_2);
			arguments.putInt("layoutId", R.layout.slide_abstract_documents_view_2);
			fragment.setArguments(arguments);
			this.slideView.setFragment(position, fragment);
			return fragment;
		// The events page also receives the list of inner events, passed as one serialized list.
		case AbstractSlideView.PAGE_EVENTS:
			fragment  = new EventsFragment();
			arguments = new Bundle();
			arguments.putSerializable("pdf", pdf);
			arguments.putSerializable("inner_events", mInnerEvents);
			fragment.setArguments(arguments);
			this.slideView.setFragment(position, fragment);
			return fragment;
		case AbstractSlideView.PAGE_NOTE:
			fragment  = new PresentationAndNoteView();
			arguments = new Bundle();
			arguments.putSerializable("pdf", this.pdf);
			arguments.putString("type", "abstract");
			arguments.putBoolean("from", false);
			// The note page uses the first documents layout and container id, against the second
			// pair used by the documents case.
			arguments.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout);
			arguments.putInt("layoutId", R.layout.slide_abstract_documents_view);
			fragment.setArguments(arguments);
			this.slideView.setFragment(position, fragment);
			return fragment;
		// Unlike the other cases, this one passes no argument bundle and registers the fragment
		// under slot 0 instead of its position.
		case AbstractSlideView.PAGE_GENERAL:
			fragment = new GeneralFragment();
			this.slideView.setFragment(0, fragment);
			return fragment;
		case AbstractSlideView.PAGE_FORM:
			FormScrollViewFragmentNew formFragment = new FormScrollViewFragmentNew();
			arguments = new Bundle();
			arguments.putSerializable("pdf", pdf);
			// The form fragment gets the event plus a form definition file name and an origin tag.
			arguments.putString("form_name", "form_event.plist");
			arguments.putString("form_from", "form_from_schedule");
			formFragment.setArguments(arguments);
			this.slideView.setFragment(position, formFragment);
			return formFragment;
		case AbstractSlideView.PAGE_ABSTRACT:
			fragment = new AbstractFragment();
			arguments = new Bundle();
			arguments.putSerializable("pdf", pdf);
			fragment.setArguments(arguments);
			this.slideView.setFragment(position, fragment);
			return fragment;
		case AbstractSlideView.PAGE_ABSTRACT_PDF:
			fragment = new AbstractPdfFragment();
			arguments = new Bundle();
			arguments.putSerializable("pdf", pdf);
			fragment.setArguments(arguments);
			this.slideView.setFragment(position, fragment);
			return fragment;
		case AbstractSlideView.PAGE_CME:
			fragment = new CMESelfTestFragment();
			arguments = new Bundle();
			// The self-test fragment gets the self test, a flag marking that it sits inside an
			// event, and the event itself, under the fragment's own key constants.
			arguments.putSerializable("self_test", selfTest);
			arguments.putBoolean(CMESelfTestFragment.IS_INSIDE_EVENT, true);
			arguments.putSerializable(CMESelfTestFragment.EVENT, pdf);
			
			fragment.setArguments(arguments);
			this.slideView.setFragment(position, fragment);
			return fragment;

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
		// Titles come from the same code list as getItem, so tab i always names the fragment built
		// for position i. PAGE_ABSTRACT and PAGE_ABSTRACT_PDF share one title string.
		switch(pages.get(position)){
		case AbstractSlideView.PAGE_GENERAL:
			return context.getText(R.string.slide_abstract_general);
		case AbstractSlideView.PAGE_ABSTRACT:
			return context.getText(R.string.slide_abstract_abstract);
		case AbstractSlideView.PAGE_ABSTRACT_PDF:
			return context.getText(R.string.slide_abstract_abstract);
		case AbstractSlideView.PAGE_FORM:
			return context.getText(R.string.slide_abstract_form);
		case AbstractSlideView.PAGE_NOTE:
			return context.getText(R.string.slide_abstract_note);
		case AbstractSlideView.PAGE_DOCUMENTS:
			// When the poster URL is non-empty the documents tab is titled as a poster, and an
			// empty URL gives the plain documents title. getPosterUrl must not return null here.
			if(this.pdf.getPosterUrl().length()>0)
				return context.getText(R.string.poster_text);
			else
				return context.getText(R.string.slide_abstract_documents);
		case AbstractSlideView.PAGE_EVENTS:
			return context.getText(R.string.slide_abstract_events);
		case AbstractSlideView.PAGE_CME:
			return context.getText(R.string.slide_abstract_cme_self_test);
		default:
			// An unknown code gets an empty title rather than null.
			return "";
		}
	}

}
