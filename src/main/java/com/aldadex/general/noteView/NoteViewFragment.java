/*
 * Edits and shares the note attached to one event, author or exhibitor, chosen from the fragment
 * arguments. onCreateView loads any stored note for that item. After each text change it saves
 * through Global's note list and updates a saved label. Once the options menu exists, the share
 * intent is rebuilt from the current note after each save.
 */
package com.aldadex.general.noteView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;

/**
 * The note tab of an event ("pdf"), author ("no") or exhibitor ("eo"). Like NoteView, the note
 * is saved on every keystroke.
 */
public class NoteViewFragment extends Fragment {
	private Global appState;
	private EditText textView;
	private TextView saveText;
	private Note note;
	private ShareActionProvider shareProvider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.note, container, false);
		appState = (Global) getActivity().getApplicationContext();
		setHasOptionsMenu(true);
		textView = (EditText) view.findViewById(R.id.editable_text_field);
		saveText = (TextView) view.findViewById(R.id.note_save_text);
		// Cancel and photos are hidden; this tab only edits text.
		view.findViewById(R.id.note_cancel_button).setVisibility(View.GONE);
		view.findViewById(R.id.note_photos_holder).setVisibility(View.GONE);
		view.findViewById(R.id.note_save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNote();
			}
		});

		// indexOf compares with Note.equals against an empty note for the same item, so a stored
		// note is found only if equality does not depend on the text.
		int index = appState.getNoteList().indexOf(newNote(""));
		if (index >= 0) {
			note = appState.getNoteList().get(index);
			textView.setText(note.getNoteText());
		}
		// Shows "not saved" in red when no note exists yet.
		updateSaveLabel(index < 0);

		// Added after setText above, so loading the stored text does not trigger a save.
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				saveNote();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return view;
	}

	private Note newNote(String text) {
		Bundle args = getArguments();
		// Arguments are checked in the order pdf, no, eo; the eo branch is taken whenever the
		// other two are absent.
		if (args.get("pdf") != null)
			return new Note((PdfObject) args.get("pdf"), text);
		if (args.get("no") != null)
			return new Note((NameObject) args.get("no"), text);
		return new Note((ExhibitorObject) args.get("eo"), text);
	}

	private void saveNote() {
		// A new Note replaces the field each time, carrying the full current text.
		note = newNote(textView.getText().toString());
		appState.addOrDeleteNoteToNoteList(note);
		updateSaveLabel(false);
		// Null until onCreateOptionsMenu has run.
		if (shareProvider != null)
			shareProvider.setShareIntent(getShareIntent());
	}

	private void updateSaveLabel(boolean notSaved) {
		saveText.setTextColor(getResources().getColor(notSaved ? R.color.red : R.color.green_dark));
		saveText.setText(notSaved ? R.string.not_saved : R.string.saved);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items already in the menu before inflating the notes menu.
		menu.clear();
		inflater.inflate(R.menu.favorite_notes, menu);
		shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_send_notes));
		shareProvider.setShareIntent(getShareIntent());
		shareProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				// Clears shouldShowSplash on the two host activity types that have it; other hosts
				// are left alone.
				if (getActivity() instanceof AbstractSlideView)
					((AbstractSlideView) getActivity()).shouldShowSplash = false;
				else if (getActivity() instanceof ExhibitorSlideView)
					((ExhibitorSlideView) getActivity()).shouldShowSplash = false;
				return false;
			}
		});
		ActionBarHelper.setImageFilter(menu, getActivity());
	}

	private Intent getShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/html");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.notes_from) + " " + getString(R.string.app_name));
		String text = getString(R.string.your_notes_from) + " " + getString(R.string.app_name) + ".\n\n\n------------------";
		// The note section is added only when a note exists; otherwise the text holds only the
		// header and the closing line.
		if (note != null)
			text += "\n\n" + getString(R.string.title) + ": " + note.getTypeName() + "\n\n" + getString(R.string.note) + ":\n" + note.getNoteText() + "\n\n------------------";
		shareIntent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + getString(R.string.sent_through) + ".");
		return shareIntent;
	}
}
