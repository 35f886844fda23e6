/*
 * Maps each position of the author detail pager to one of three page codes held in the pages list,
 * and builds the matching fragment and tab title for it. getItem and getPageTitle both switch on
 * pages.get(position), so the list order set by AuthorSlideView decides both which page appears
 * and its label, and getCount is simply the list size. The note page gets the author plus type,
 * flag and layout ids in its argument Bundle, while the events page gets only the author.
 */
package com.aldadex.general.authorView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.authorView.slideFragments.AuthorEventsFragment;
import com.aldadex.general.authorView.slideFragments.AuthorGeneralFragment;
import com.aldadex.general.objects.NameObject;

import java.util.ArrayList;

public class AuthorSectionsPagerAdapter extends FragmentPagerAdapter {
	private static final long serialVersionUID = 1L;
	private NameObject no;
	/**
	 * Page codes (AuthorSlideView.PAGE_*) in display order; this is the activity's own list
	 * object, assigned without copying.
	 */
	private ArrayList<Integer> pages;
	private Context context;
	private AuthorSlideView authorSlideView;
	
	public AuthorSectionsPagerAdapter(FragmentManager fm, NameObject no, ArrayList<Integer> pages, Context context, AuthorSlideView authorSlideView) {
		super(fm);
		this.no = no;
		this.pages = pages;
		this.context = context;
		this.authorSlideView = authorSlideView;
	}

	@Override
	public Fragment getItem(int position) {

		// A position outside the list makes ArrayList.get throw IndexOutOfBoundsException, so
		// positions must stay below getCount().
		switch(pages.get(position)){
		case AuthorSlideView.PAGE_GENERAL:
			return new AuthorGeneralFragment();
		case AuthorSlideView.PAGE_NOTE:
			PresentationAndNoteView note = new PresentationAndNoteView();

			Bundle noteArgs = new Bundle();
			noteArgs.putSerializable("no", no);
			noteArgs.putString("type", "abstract");
			noteArgs.putBoolean("from", false);
			noteArgs.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout);
			noteArgs.putInt("layoutId", R.layout.slide_abstract_documents_view);
			note.setArguments(noteArgs);
			return note;
		case AuthorSlideView.PAGE_EVENTS:
			AuthorEventsFragment eventsFragment = new AuthorEventsFragment();
			Bundle eventsArgs = new Bundle();
			eventsArgs.putSerializable("no", no);
			eventsFragment.setArguments(eventsArgs);
			return eventsFragment;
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
		CharSequence title = "";
		switch(pages.get(position)){
		case AuthorSlideView.PAGE_GENERAL:
			// Titles are read through the Context given to the constructor, so they follow that
			// context's resources.
			title = context.getText(R.string.slide_abstract_general);
			break;
		case AuthorSlideView.PAGE_NOTE:
			title = context.getText(R.string.slide_abstract_note);
			break;
		case AuthorSlideView.PAGE_EVENTS:
			title = context.getText(R.string.slide_abstract_events);
			break;
		default:
			title =  "";
			break;
		}
		return title;
	}

	public int describeContents() {
		return 0;
	}
}
