/*
 * Shows the quiz-walk answers as a list, lets the user edit one answer at a time in a dialog, and
 * sends the answers in after checking them. The answer list comes from the Global application
 * object and is shared with QuizTableAdapter. Each dialog save writes into that shared list item,
 * stores it through addQuizWalkAnswer, and refreshes the list. Sending reads a
 * "form_uploaded_quiz_walk" preference flag: if it is set, the user must confirm a new send first.
 * A send then validates every required field before building the form objects.
 */
package com.aldadex.general.quizwalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.formView.formObjects.FormObject;
import com.aldadex.general.formView.formObjects.FormObjectPersonal;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuizListView extends Activity {
	private Global appState;
	private ArrayList<QuizAnswer> quizAnswersList;
	private QuizTableAdapter adapter;
	/**
	 * The OK and Cancel listeners read these two fields when clicked rather than capturing them,
	 * so they act on the dialog that showQuizModal built most recently.
	 */
	private AlertDialog dialog;
	private EditText dialogText;
	private Button uploadButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quiz_list_view);
		Helper.setBackgroundColorToView(findViewById(R.id.list));
		appState = ((Global) getApplicationContext());

		Bundle extras = getIntent().getExtras();
		TextView title = (TextView) findViewById(R.id.titleTextView);
		if (extras != null && extras.containsKey("title")) {
			title.setText(extras.getString("title"));
		} else {
			title.setText(R.string.quiz_walk);
		}

		uploadButton = (Button) findViewById(R.id.quiz_list_upload_button);
		// The label mirrors the preference flag that sendQuizOnClick clears, so a reopened screen
		// still shows the sent state.
		if (appState.getSharedPreferences().getBoolean(
				"form_uploaded_quiz_walk", false)) {
			uploadButton.setText(getString(R.string.sent_in));
		} else {
			uploadButton.setText(getString(R.string.send_in));
		}

		// The adapter gets this same list instance, so changes made to its answers here or in the
		// adapter's input rows show up in both after notifyDataSetChanged.
		quizAnswersList = appState.getQuizWalkAnswers();
		adapter = new QuizTableAdapter(this, R.id.text,
				quizAnswersList);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	public void onPause() {
		super.onPause();
		((Global) getApplicationContext()).setLatestPause(System
				.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();

		// Only when the app has been paused longer than the splash time does it start the splash
		// screen or, if the splash is off, a BackgroundThread; shorter pauses just refresh the
		// list.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState
				.getSplashTime()) {

			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent myIntent = new Intent(QuizListView.this, SplashScreen.class);
				myIntent.putExtra("", "");
				startActivity(myIntent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}

		// Rebinds the rows so they show answers that may have changed while the screen was away.
		adapter.notifyDataSetChanged();
	}

	public void cellOnClick(View view) {
		// The adapter sets each row view's id to its position, so the id indexes the list
		// directly; the row at position 5 has id 5.
		QuizAnswer qa = quizAnswersList.get(view.getId());

		showQuizModal(qa);
	}

	private void showQuizModal(final QuizAnswer qa) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_quiz, null);
		// The value is in pixels, not density-independent units.
		dialogView.setMinimumWidth(400);

		/*** OK button ***/
		Button okButton = (Button) dialogView
				.findViewById(R.id.dialog_quiz_save);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The answer is written into the same object held in quizAnswersList, so the
				// refreshed row shows the new text.
				qa.setAnswer(dialogText.getText().toString());
				appState.addQuizWalkAnswer(qa);
				dialog.dismiss();
				adapter.notifyDataSetChanged();

			}
		});

		/*** Cancel Button ***/
		Button cancelButton = (Button) dialogView
				.findViewById(R.id.dialog_quiz_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView dialogTitle = (TextView) dialogView
				.findViewById(R.id.dialog_quiz_title);
		dialogTitle.setText(getString(R.string.quiz_walk));

		TextView dialogTitleUnder = (TextView) dialogView
				.findViewById(R.id.dialog_quiz_title_under);
		dialogTitleUnder.setText(qa.getTitle());

		dialogText = (EditText) dialogView
				.findViewById(R.id.dialog_quiz_edit_text);
		// Pre-fills the field with the saved answer, so OK without edits keeps it unchanged.
		dialogText.setText(qa.getAnswer());

		dialog = builder.create();
		// Zero spacing on every side lets the custom layout fill the dialog.
		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.show();
	}

	public void sendQuizOnClick(View view) {
		final SharedPreferences preferences = appState.getSharedPreferences();

		// An earlier send set this flag, so the user must confirm before the answers are sent
		// again.
		if (preferences.getBoolean("form_uploaded_quiz_walk", false)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.sent_in));
			builder.setMessage(getString(R.string.choose_send_new));
			builder.setPositiveButton(getString(R.string.send_new),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							SharedPreferences.Editor editor = preferences
									.edit();
							editor.putBoolean("form_uploaded_quiz_walk",
									false);
							// The flag is written before the call below, so that call reads false
							// and goes to validation instead of showing this dialog again.
							editor.commit();
							uploadButton.setText(getString(R.string.send_in));
							// The view argument is not read; the call only re-enters the send
							// path.
							sendQuizOnClick(new View(getBaseContext()));
						}
					});

			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			builder.show();
		} else {
			// Stops at the first failing field, which has already shown its own toast.
			if (!isFormValid()) {
				return;
			}

			getFormList();
		}
	}

	// Builds form objects from the current question list.
	private ArrayList<FormObject> getFormList() {
		ArrayList<FormObject> formList = new ArrayList<FormObject>();

		for (int i = 0; i < quizAnswersList.size(); i++) {
			QuizAnswer qa = quizAnswersList.get(i);
			// All quizWalk-objects are represented as FormObjectPersonal-objects
			FormObject fo = new FormObjectPersonal();
			fo.setTitle(qa.getTitle());
			fo.setAnswer(qa.getAnswer());
			// Only the answer whose id equals EMAIL_ID gets the email type, so isFormValid checks
			// its format while every other answer is only checked for being empty.
			if (qa.getId().equals(QuizAnswer.EMAIL_ID)) {
				fo.setType("UITextFieldEmail");
			} else {
				fo.setType("UITextFieldSimple");
			}
			// Form ids follow list order, so the third answer gets "form2".
			fo.setFormId("form" + i);
			fo.setQuestionId(qa.getId());
			fo.setRequired(qa.isRequired());

			formList.add(fo);
		}
		return formList;
	}

	private boolean isFormValid() {
		ArrayList<FormObject> questions = getFormList();

		for (FormObject object : questions) {

			if (object.getType().equals("UITextFieldEmail")) {
				FormObjectPersonal obj = (FormObjectPersonal) object;
				// The format is checked only when the field is required, so an optional email
				// passes in any form.
				if (obj.isRequired() && !checkEmailValid(obj.getAnswer())) {
					Toast.makeText(getApplicationContext(),
							"V??nligen fyll i giltlig " + obj.getTitle(),
							Toast.LENGTH_LONG).show();
					return false;
				}
			}
			if (object.getType().equals("UITextFieldSimple")) {

				FormObjectPersonal obj = (FormObjectPersonal) object;
				// Only an exactly empty answer fails; an answer of spaces passes.
				if (obj.isRequired() && obj.getAnswer().equals("")) {
					Toast.makeText(getApplicationContext(),
							"V??nligen fyll i " + obj.getTitle(),
							Toast.LENGTH_LONG).show();
					return false;
				}
			}
		}

		return true;
	}

	private boolean checkEmailValid(String email) {
		// The address needs a name part, an @, a domain, and a final dot with at least two
		// letters, so a domain whose last part is a single letter or that has no dot fails.
		String emailRegex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(emailRegex);
		Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}
}
