/*
 * Shows one speaker, taken from the activity intent's "no" extra: photo, name, a deduplicated
 * subtitle, contact fields and info text, each hidden when empty. The favourite and note rows get
 * their icons from appState in updateOptions. That method runs on creation, after each favourite
 * toggle and on every resume, so a note saved on the note page shows on return. When the project
 * puts events on the general page, AuthorEventsFragment is embedded below.
 */
package com.aldadex.general.authorView.slideFragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;

/**
 * General page of a speaker: photo, name, affiliation, contact, info text, favourite and note
 * options, and the speaker's events when the project shows them here.
 */
public class AuthorGeneralFragment extends Fragment {

	public static final String TAG = "AuthorGeneralFragment";
	private NameObject no;
	private Global appState;
	/**
	 * favoriteView and noteView are both kept for updateOptions and stay null until onCreateView
	 * has run.
	 */
	private TextView favoriteView;
	private TextView noteView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.author_general, container, false);
		Helper.setBackgroundColorToView(view.findViewById(R.id.main_background));

		appState = (Global) getActivity().getApplicationContext();
		// The NameObject that GeneralFragment and other callers put under "no".
		no = (NameObject) getActivity().getIntent().getExtras().get("no");

		ImageView photo = (ImageView) view.findViewById(R.id.author_general_photo);
		if (no.getPhoto().length() > 0)
			ImageHelper.setImageToView(no.getPhoto(), "", null, photo, appState.getDip(100), appState.getDip(100), R.drawable.author_icon, true, appState);
		else
			photo.setVisibility(View.GONE);

		((TextView) view.findViewById(R.id.author_general_name)).setText((no.getTitle().length() > 0 ? no.getTitle() + " " : "") + no.getFirstLastName());

		StringBuilder sub = new StringBuilder();
		// Subtitle lines in this order: occupation, company, institution, affiliation, city. Null,
		// empty and already-contained values are skipped, so "Uni X" then "Uni" gives one line.
		for (String s : new String[]{no.getOccupation(), no.getCompany(), no.getInstitution(), no.getAffiliation(), no.getCity()}) {
			if (s != null && s.length() > 0 && sub.indexOf(s) < 0)
				sub.append(sub.length() > 0 ? "\n" : "").append(s);
		}
		setText(view, R.id.author_general_subtitle, sub.toString());

		// The listener is attached even when the view is hidden, because setText returns the view
		// either way.
		TextView email = setText(view, R.id.author_general_email, no.getEmail());
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appState.sendMail(no.getEmail(), getActivity());
			}
		});
		TextView phone = setText(view, R.id.author_general_phone, no.getPhone());
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appState.makeCall(no.getPhone(), getActivity());
			}
		});
		setText(view, R.id.author_general_homepage, no.getHomepage());
		TextView info = (TextView) view.findViewById(R.id.author_general_info);
		if (no.geteInfo().length() > 0)
			info.setText(Helper.convertToHtml(no.geteInfo().replace("\n", "<br/>")));
		else
			info.setVisibility(View.GONE);

		favoriteView = (TextView) view.findViewById(R.id.author_general_favorite);
		favoriteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appState.addOrDeleteNameObjectToAuthorFavorites(no.getId());
				updateOptions();
			}
		});
		noteView = (TextView) view.findViewById(R.id.author_general_note);
		// Selects the tab at the index of PAGE_NOTE in AuthorSlideView's pages.
		noteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(((AuthorSlideView) getActivity()).getPages().indexOf(AuthorSlideView.PAGE_NOTE));
			}
		});
		updateOptions();

		// AuthorSlideView leaves out its events page when the events belong on this page.
		if (appState.getSL(appState.getProjectName()).isEventsInGeneral()) {
			view.findViewById(R.id.author_general_events).setVisibility(View.VISIBLE);
			// Only on first creation, because after recreation the child fragment manager restores
			// the embedded fragment itself.
			if (savedInstanceState == null)
				getChildFragmentManager().beginTransaction().replace(R.id.author_general_events, new AuthorEventsFragment()).commit();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only once the view exists, and picks up notes or favourites changed on other pages.
		if (favoriteView != null)
			updateOptions();
	}

	/**
	 * Unlike GeneralFragment's version, a null text is accepted and hides the view.
	 */
	private TextView setText(View view, int id, String text) {
		TextView tv = (TextView) view.findViewById(id);
		tv.setText(text);
		tv.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
		return tv;
	}

	private void updateOptions() {
		boolean favorite = appState.authorIsInAuthorList(no.getId());
		favoriteView.setText(favorite ? R.string.remove_from_my_Event : R.string.add_to_my_event);
		// setCompoundDrawables draws nothing without bounds, so both icons get a 24dp square
		// before being set.
		Drawable star = (favorite ? appState.getStarSelected() : appState.getStar()).getConstantState().newDrawable();
		star.setBounds(0, 0, appState.getDip(24), appState.getDip(24));
		favoriteView.setCompoundDrawables(star, null, null, null);

		// mutate keeps the tint on this copy instead of on every user of the note icon.
		Drawable noteIcon = getResources().getDrawable(R.drawable.note_icon).getConstantState().newDrawable().mutate();
		noteIcon.setColorFilter(getResources().getColor(appState.getNoteFromNoteListWithNO(no) != null ? R.color.starSelected : R.color.starNormal), PorterDuff.Mode.SRC_ATOP);
		noteIcon.setBounds(0, 0, appState.getDip(24), appState.getDip(24));
		noteView.setCompoundDrawables(noteIcon, null, null, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button closes the activity instead of navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
