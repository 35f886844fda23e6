/*
 * Builds the general page of one event from the PdfObject in the host activity's "pdf" intent
 * extra. Text fields are hidden when empty, the options appear as a list, and the events of the
 * block appear below them. ChoiceListAdapter makes one row per option and sets each row's view id
 * to its row type. optionOnClick switches on that id to open a speaker, toggle the favourite, jump
 * to the note page, open the map, ask the moderator, vote, mail or share. The note, email and
 * share rows cast the activity to AbstractSlideView, and favourite toggles redraw the list because
 * the star is read from appState in getView.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mentometer.MentometerVoteFragment;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.threads.AskModeratorThread;

import java.util.ArrayList;

/**
 * First page of AbstractSlideView: the event's header, its speakers and options, and its inner
 * events when the project shows them here.
 */
public class GeneralFragment extends Fragment {
	/**
	 * The event on show, read once in onCreateView and used by every option handler and by
	 * askModerator.
	 */
	private PdfObject pdf;
	private Global appState;
	/**
	 * Kept so the ADD_TO_EVENT handler can redraw the star row after toggling the favourite.
	 */
	private ChoiceListAdapter adapter;
	/**
	 * Kept so the inner events' star listener can redraw the list; it stays null when the inner
	 * list is hidden.
	 */
	private TableAdapterAuthorInner eventsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slide_abstract_general, container, false);
		Helper.setBackgroundColorToView(view.findViewById(R.id.main_background));
		appState = (Global) getActivity().getApplicationContext();
		// The intent must carry a PdfObject under "pdf", since every line below reads from it.
		pdf = (PdfObject) getActivity().getIntent().getSerializableExtra("pdf");

		setText(view, R.id.slide_abstract_general_title, pdf.getTitle());
		setText(view, R.id.slide_abstract_general_time, pdf.getDayAndTime(getActivity()));
		// The code treats a room name of "#" as no room, so the view gets empty text and setText
		// hides it.
		setText(view, R.id.slide_abstract_general_room, pdf.getRoomName().equals("#") ? "" : pdf.getRoomName());
		setText(view, R.id.slide_abstract_general_categories, pdf.getCategoriesLongText());
		setText(view, R.id.slide_abstract_general_info, Helper.convertToHtml(pdf.geteInfo()));

		ListView options = (ListView) view.findViewById(R.id.slide_abstract_general_options_list);
		// A null exhibitor means only event rows are built; every row click goes to optionOnClick.
		adapter = new ChoiceListAdapter(getActivity(), R.layout.slide_option_cell, pdf, null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				optionOnClick(v);
			}
		});
		options.setAdapter(adapter);
		Utility.setListViewHeightBasedOnChildren(options);

		ListView events = (ListView) view.findViewById(R.id.slide_abstract_general_events_list);
		// Inner events are those whose block id equals this event's id.
		ArrayList<PdfObject> inner = Helper.getEventsWithBlockId(pdf.getId());
		// The list shows only when there is at least one inner event and
		// Helper.showEventsInGeneral accepts them; otherwise it is GONE.
		if (inner.size() > 0 && Helper.showEventsInGeneral(inner)) {
			eventsAdapter = new TableAdapterAuthorInner(getActivity(), R.layout.custom_row_view, R.id.title, inner, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's PdfObject is stored under the R.id.program_cell_title tag, and it
					// is toggled in the current project's favourites.
					appState.addOrDeletePdfToFavorites((PdfObject) v.getTag(R.id.program_cell_title), appState.getProjectName());
					eventsAdapter.notifyDataSetChanged();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening an inner event starts a new AbstractSlideView, which hosts this same
					// fragment for that event.
					Intent intent = new Intent(getActivity(), AbstractSlideView.class);
					intent.putExtra("pdf", (PdfObject) v.getTag(R.id.program_cell_title));
					startActivity(intent);
				}
			});
			events.setAdapter(eventsAdapter);
			Utility.setListViewHeightBasedOnChildren(events);
		} else {
			events.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Hides the view when the text is empty; text must be non-null, because length() is called on
	 * it.
	 */
	private void setText(View view, int id, CharSequence text) {
		TextView textView = (TextView) view.findViewById(id);
		textView.setText(text);
		textView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private void optionOnClick(View v) {
		// The view id is the row type that ChoiceListAdapter.getView gave the row, so each case
		// matches one of its constants.
		switch (v.getId()) {
			case ChoiceListAdapter.SPEAKER:
				Intent author = new Intent(getActivity(), AuthorSlideView.class);
				// The speaker's NameObject travels as the "no" extra, which AuthorGeneralFragment
				// reads back.
				author.putExtra("no", (NameObject) v.getTag(R.string.my_event));
				startActivity(author);
				break;
			case ChoiceListAdapter.ADD_TO_EVENT:
				// The first-time check runs before the toggle, so it still sees the favourites as
				// they were before the click.
				appState.checkIfFirstTimeFavourising(getActivity(), appState.getProjectName());
				appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
				adapter.notifyDataSetChanged();
				break;
			case ChoiceListAdapter.EDIT_NOTE:
				// indexOf gives -1 when the activity has no note page, and then the click does
				// nothing.
				int notePage = ((AbstractSlideView) getActivity()).getPages().indexOf(AbstractSlideView.PAGE_NOTE);
				if (notePage >= 0)
					((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(notePage);
				break;
			case ChoiceListAdapter.SEE_MAP:
				Intent map = new Intent(getActivity(), MapMain.class);
				// The room id is first resolved to its map room object, then to the map that holds
				// it, both within the current project.
				map.putExtra("map_object", appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()), appState.getProjectName()));
				map.putExtra("room", pdf.getRoomId());
				startActivity(map);
				break;
			case ChoiceListAdapter.ASK_MODERATOR:
				askModerator();
				break;
			case ChoiceListAdapter.VOTE:
				MentometerVoteFragment.newInstance(pdf.getId()).show(getFragmentManager(), "vote");
				break;
			case ChoiceListAdapter.EMAIL:
				((AbstractSlideView) getActivity()).shouldShowSplash = false;
				// The row only exists when the event's email is non-empty, so the mailto URI
				// always has an address.
				Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", pdf.getEmail(), null));
				mail.putExtra(Intent.EXTRA_SUBJECT, pdf.getTitle());
				mail.putExtra(Intent.EXTRA_TEXT, appState.getSL().getDefaultEmailText() + "\n\n" + getString(R.string.sent_through));
				// With no app able to handle the chooser's intent, a toast is shown instead of
				// letting the exception escape.
				try {
					startActivity(Intent.createChooser(mail, getString(R.string.send_mail)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), R.string.no_installed_email_client, Toast.LENGTH_SHORT).show();
				}
				break;
			case ChoiceListAdapter.SHARE:
				((AbstractSlideView) getActivity()).shouldShowSplash = false;
				// The shared text puts title, day and time, and room name on three lines, with the
				// title also used as the subject.
				appState.share(pdf.getTitle(), pdf.getTitle() + "\n" + pdf.getDayAndTime(getActivity()) + "\n" + pdf.getRoomName(), getActivity());
				break;
		}
	}

	/**
	 * Shows a dialog with a free-text field; the positive button sends its contents with the event
	 * id through AskModeratorThread.
	 */
	private void askModerator() {
		final EditText question = new EditText(getActivity());
		question.setHint(R.string.your_question);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.ask_moderator)
				.setView(question)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.send_question, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUser user = Global.getLoggedInAppUser();
						// With no logged-in user, the question is sent with an empty username.
						new AskModeratorThread(user != null ? user.getUsername() : "", question.getText().toString(), pdf.getId() + "", new Callback() {
							@Override
							public void onUpdate(boolean success) {
								// Only the boolean result is used; the toast takes appState as its
								// context instead of the fragment's activity.
								Toast.makeText(appState, success ? R.string.question_sent : R.string.question_not_sent, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onUpdate(String message) {
							}

							@Override
							public void onUpdate(String[] values) {
							}
						}, appState).sendQuestion();
					}
				}).show();
	}

	/**
	 * Option rows of an event, or contact rows of an exhibitor (ExhibitorInner). Each row's view
	 * id is its row type and its R.string.my_event tag the speaker or contact it stands for.
	 */
	public static class ChoiceListAdapter extends ArrayAdapter<String> {
		/**
		 * These row types double as the row views' ids; all nine values are distinct, so the
		 * switch in optionOnClick can tell them apart.
		 */
		public static final int ADD_TO_EVENT = 1;
		public static final int EDIT_NOTE = 2;
		public static final int SEE_MAP = 3;
		public static final int ASK_MODERATOR = 4;
		public static final int SHARE = 5;
		public static final int VOTE = 6;
		public static final int EMAIL = 7;
		public static final int CONTACT = 8;
		public static final int SPEAKER = 9;

		private PdfObject pdf;
		private OnClickListener listener;
		private Global appState;
		/**
		 * ids and tags are parallel: index i holds row i's type and its tag, and add keeps them
		 * the same length.
		 */
		private ArrayList<Integer> ids = new ArrayList<Integer>();
		private ArrayList<Object> tags = new ArrayList<Object>();

		/**
		 * Rows are added in a fixed order. Speakers come first, then favourite, then note (unless
		 * notes are skipped), then map (only for a room in getMapRoomIds). After those come ask
		 * moderator, vote, email (only with an address), share, and finally exhibitor contacts.
		 * For example, two speakers with notes on, no map room and no email give 2 + 5 = 7 rows.
		 */
		public ChoiceListAdapter(Context context, int resource, PdfObject pdf, ExhibitorObject eo, OnClickListener listener) {
			// No list goes to super; getCount and getView work from ids and tags, so
			// ArrayAdapter's own list stays empty.
			super(context, resource);
			this.pdf = pdf;
			this.listener = listener;
			appState = (Global) context.getApplicationContext();
			if (pdf != null) {
				for (NameObject no : pdf.getNameObjects())
					add(SPEAKER, no);
				add(ADD_TO_EVENT, null);
				if (!appState.getSL().isUseSkipNotes())
					add(EDIT_NOTE, null);
				if (appState.getMapRoomIds().contains(pdf.getRoomId()))
					add(SEE_MAP, null);
				add(ASK_MODERATOR, null);
				add(VOTE, null);
				if (pdf.getEmail().length() > 0)
					add(EMAIL, null);
				add(SHARE, null);
			}
			if (eo != null)
				for (LongShortCombo contact : eo.getContactArray())
					add(CONTACT, contact);
		}

		private void add(int id, Object tag) {
			ids.add(id);
			tags.add(tag);
		}

		@Override
		public int getCount() {
			return ids.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.slide_option_cell, parent, false);
			TextView title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
			TextView subTitle = (TextView) convertView.findViewById(R.id.slide_option_cell_sub_title);
			ImageView image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);
			// The progress bar and subtitle are reset on every call, because a recycled view may
			// come from a row of another type.
			convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);
			subTitle.setVisibility(View.GONE);

			int id = ids.get(position);
			Object tag = tags.get(position);
			// share_icon is the default, which the SHARE case relies on since it sets no icon of
			// its own.
			int icon = R.drawable.share_icon;
			String text = "";
			switch (id) {
				case SPEAKER:
					NameObject no = (NameObject) tag;
					text = no.getFirstLastName();
					subTitle.setText(no.getInstitution());
					subTitle.setVisibility(no.getInstitution().length() > 0 ? View.VISIBLE : View.GONE);
					icon = R.drawable.author_icon;
					break;
				case ADD_TO_EVENT:
					boolean favorite = appState.pdfIsInFavorites(pdf);
					text = appState.getString(favorite ? R.string.remove_from_my_Event : R.string.add_to_my_event);
					// An icon of 0 skips the tinting block below, because the star drawable is set
					// here directly as a fresh copy from its constant state.
					icon = 0;
					image.setImageDrawable((favorite ? appState.getStarSelected() : appState.getStar()).getConstantState().newDrawable());
					break;
				case EDIT_NOTE:
					text = appState.getString(R.string.note_edit);
					icon = R.drawable.note_icon;
					break;
				case SEE_MAP:
					text = appState.getString(R.string.cell_button_see_map);
					icon = R.drawable.map_icon;
					break;
				case ASK_MODERATOR:
					text = appState.getString(R.string.ask_moderator);
					icon = R.drawable.author_icon;
					break;
				case VOTE:
					text = appState.getString(R.string.vote);
					icon = R.drawable.question_mark_icon;
					break;
				case EMAIL:
					text = appState.getString(R.string.send_mail);
					icon = R.drawable.email_icon;
					break;
				case SHARE:
					text = appState.getString(R.string.share);
					break;
				case CONTACT:
					LongShortCombo contact = (LongShortCombo) tag;
					text = contact.getShortStr();
					// The icon is chosen by the contact's long string: a "tel:" prefix gives the
					// phone icon, otherwise an "@" gives the email icon, otherwise the www icon.
					icon = contact.getLongStr().startsWith("tel:") ? R.drawable.phone_icon : contact.getLongStr().contains("@") ? R.drawable.email_icon : R.drawable.www_icon;
					break;
			}
			if (icon != 0) {
				// Only the note row can be drawn selected, and only when a note exists for this
				// event.
				boolean selected = id == EDIT_NOTE && appState.getNoteFromNoteListWithPdf(pdf) != null;
				// mutate keeps the color filter on this copy, so other users of the same icon
				// resource are not tinted.
				Drawable drawable = getContext().getResources().getDrawable(icon).getConstantState().newDrawable().mutate();
				drawable.setColorFilter(getContext().getResources().getColor(selected ? R.color.starSelected : R.color.starNormal), PorterDuff.Mode.SRC_ATOP);
				image.setImageDrawable(drawable);
			}
			title.setText(text);
			// The id and tag are set on every bind, so a recycled view always reports its current
			// row to the click listener.
			convertView.setId(id);
			convertView.setTag(R.string.my_event, tag);
			convertView.setOnClickListener(listener);
			return convertView;
		}
	}
}
