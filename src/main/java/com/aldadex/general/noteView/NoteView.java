/*
 * Shows one note in an editable field and writes it back to the note list held by the Global
 * application object. The note is either an existing Note passed in the launching intent or text
 * tied to a PdfObject. onCreate reads the extras, fills the field and sets the saved label. Each
 * later text change saves through saveNote and rebuilds the share intent from getShareIntent and
 * getShareNoteText. The share paths clear shouldShowSplash, and onResume reads it together with
 * the pause time that onPause records.
 */
package com.aldadex.general.noteView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class NoteView extends SlidingMenuActivity implements ShareActionProvider.OnShareTargetSelectedListener
{

	private static final String TAG = "NoteView";

	private EditText textView;
	private Button saveButton;
	private Button cancelButton;
	private TextView saveText;

	private Note note;
	private PdfObject pdf;

	private Global appState;
	private SettingsList sl;

	private ShareActionProvider mShareActionProvider;

	/**
	 * Starts true and is cleared by each share path so the next onResume skips the splash check.
	 * onResume sets it back to true, so only one resume is skipped.
	 */
	private boolean shouldShowSplash = true;
	private String type;
	/**
	 * Read from the "from" extra. When true, the "note" extra is loaded into note; when false, the
	 * "pdf" extra is loaded into pdf. onCreate sets only one of the two fields.
	 */
	private boolean withNote;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.note);

		// The launching intent must carry extras, including "from" as a Boolean. Unboxing a
		// missing "from" value throws a NullPointerException.
		Bundle b = getIntent().getExtras();

		appState = ((Global) getApplicationContext());
		sl = appState.getSL();

		String title = getString(R.string.note);
		if (b.containsKey("title"))
			title = b.getString("title");

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(ab, this);
		setActionBarTitle(title);

		type = (String) b.get("type");
		withNote = (Boolean) b.get("from");
		if (withNote)
			note = (Note) b.get("note");
		else
			pdf = (PdfObject) b.get("pdf");

		saveButton = (Button) findViewById(R.id.note_save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveButtonOnClick(v);
			}
		});

		cancelButton = (Button) findViewById(R.id.note_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelButtonOnClick(v);
			}
		});

		saveText = (TextView) findViewById(R.id.note_save_text);

		textView = (EditText) findViewById(R.id.editable_text_field);

		LogHelper.debug(TAG, "withNote: "+withNote);
		if(withNote)
		{
			textView.setText(note.getNoteText());
			LogHelper.debug(TAG, "Note: " + note.getNoteText() + ", id: " + note.getNoteId());
			updateSaveLabel(false);
		}
		else
		{
			// For a PDF, an earlier note from the global list is shown if one exists. The label
			// reads not saved only when there is none.
			Note tmpNote = appState.getNoteFromNoteListWithPdf(pdf);
			if(tmpNote != null)
			{
				textView.setText(tmpNote.getNoteText());
				updateSaveLabel(false);
			}
			else updateSaveLabel(true);
		}

		// The watcher is added after the initial setText, so filling the field does not count as
		// an edit or trigger a save.
		textView.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				saveNote();
				updateSaveLabel(false);
				// The provider stays null until onCreateOptionsMenu has run, so edits made before
				// then skip the share update.
				if(mShareActionProvider != null)
				{
        		mShareActionProvider.setShareIntent(getShareIntent());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
			}
		});

		View photoView = findViewById(R.id.note_photos_holder);
		photoView.setVisibility(View.GONE);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		((Global) getApplicationContext()).setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Global mApp = (Global) getApplicationContext();
		// Example: with a splash time of 60000 ms and a pause 90000 ms ago, 90000 > 60000, so the
		// splash screen or the background thread starts. This happens only if no share cleared the
		// flag.
		if (System.currentTimeMillis() - mApp.getLatestPause() > mApp.getSplashTime() && shouldShowSplash)
		{
			SettingsList sl = mApp.getSL(mApp.getProjectName());
			if (sl.isUseSplash())
			{
				Intent i = new Intent(this, SplashScreen.class);
				i.putExtra("", "");
				startActivity(i);
			}
			else
			{
				BackgroundThread backgroundThread = new BackgroundThread(getBaseContext(), mApp);
				backgroundThread.start();
			}
		}
		shouldShowSplash = true;
	}

	/**
	 * In PDF mode a new Note is built from pdf and the current text on every call. Otherwise the
	 * existing note's text is changed in place. Either way the result is passed to the Global note
	 * list.
	 */
	public void saveNote()
	{
		// If new note for pdf
		if(pdf != null)
			note = new Note(pdf, textView.getText().toString());
		else
			note.setNoteText(textView.getText().toString());

		LogHelper.debug(TAG, "saveNote: " + note.getNoteText() + ", id: " + note.getNoteId());

		((Global) getApplicationContext()).addOrDeleteNoteToNoteList(note);
	}

	/**
	 * Branches on withNote instead of on pdf. onCreate sets pdf only when withNote is false, so
	 * both branches match saveNote.
	 */
	public void saveButtonOnClick(View v)
	{
		// Check if its a new note or existing note
		if(!withNote)
		{
			note = new Note(pdf, textView.getText().toString());
		}
		else
		{
			note.setNoteText(textView.getText().toString());
		}
		((Global) getApplicationContext()).addOrDeleteNoteToNoteList(note);

		updateSaveLabel(false);
	}

	public void cancelButtonOnClick(View v)
	{
		finish();
	}

	/**
	 * true shows the not-saved text in red; false shows the saved text in dark green.
	 */
	public void updateSaveLabel(boolean notSaved)
	{
		if (notSaved)
		{
			saveText.setTextColor(getResources().getColor(R.color.red));
			saveText.setText(R.string.not_saved);
		}
		else
		{
			saveText.setTextColor(getResources().getColor(R.color.green_dark));
			saveText.setText(R.string.saved);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.favorite_notes, menu);

		ActionBarHelper.setImageFilter(menu, this);

		MenuItem item = menu.findItem(R.id.action_send_notes);
		
		// The share intent is set right away, so sharing works before any edit. This activity also
		// listens for the chosen target so the splash can be suppressed.
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
		mShareActionProvider.setShareIntent(getShareIntent());
		mShareActionProvider.setOnShareTargetSelectedListener(this);

		int c = sl.colorNavigationBarFront;
		// A multiply of 0 plus an add of c turns every pixel's RGB into c while alpha is kept. The
		// share icon is thus drawn in the navigation bar's front colour. mutate() keeps the tint
		// off other users of the same drawable.
		LightingColorFilter filter = new LightingColorFilter(0x00000000, c);
     	Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_menu_share_mtrl_alpha).mutate();
     	drawable.setColorFilter(filter);
     	item.setIcon(drawable);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		LogHelper.debug(TAG, "onOptionsItemSelected()");
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		else if (item.getItemId() == R.id.action_send_notes)
		{
			LogHelper.debug(TAG, "Share notes");
			// Returning from the share target should not show the splash screen or start the
			// background refresh.
			shouldShowSplash = false;
		}

		return super.onOptionsItemSelected(item);
	}

	private Intent getShareIntent()
	{
		// Subject is the notes_from string plus the app name; the body comes from
		// getShareNoteText.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/html");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.notes_from) + " " + getResources().getString(R.string.app_name));

		shareIntent.putExtra(Intent.EXTRA_TEXT, getShareNoteText());

		return shareIntent;
	}

	private String getShareNoteText()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.your_notes_from) + " " + getResources().getString(R.string.app_name) + ".\n");
		sb.append("\n\n------------------");
		// In PDF mode note stays null until the first edit or save, so only the header and footer
		// are sent.
		if (note != null)
		{
			sb.append("\n\n" + getString(R.string.title) + ": ");
			
			sb.append(note.getTypeName());
			
			sb.append("\n\n" + getString(R.string.note) + ":\n");
			sb.append(note.getNoteText());
			sb.append("\n\n------------------");
		}

		sb.append("\n\n" + getString(R.string.sent_through) + ".\n" + "http://www.notesapp.example");

		return sb.toString();
	}

	public void shareOnClick()
	{
		// Shares only when a note exists with at least one character; otherwise a
		// nothing-to-export toast is shown.
		if (!(note == null || note.getNoteText().length() < 1))
		{
			Intent shareIntent = getShareIntent();
			shouldShowSplash = false;

			try
			{
				startActivity(Intent.createChooser(shareIntent, getString(R.string.send_notes) + "..."));
			}
			catch (ActivityNotFoundException ex)
			{
				// Shown when no app can handle the ACTION_SEND chooser.
				Toast.makeText(this, getString(R.string.no_installed_email_client) + ".", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getBaseContext(), getString(R.string.nothing_to_export), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent)
	{
		shouldShowSplash = false;	
		// Returning false lets the provider launch the intent itself after the flag is cleared.
		return false;
	}
}
