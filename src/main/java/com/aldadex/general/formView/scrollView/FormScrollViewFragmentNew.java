/*
 * Builds a vertical form from the sections Global returns for the form name, with one input view
 * per question kept in inputs under its FormObject. Saved answers fill the views when they are
 * created, and storeAnswers copies the views back into the FormObjects and Global on pause and
 * before every send. A submit button checks the answers with findInvalid, writes them to a plist
 * and posts it with project, form, type and device id. On HTTP 200 it records the sent flag and
 * relabels the submit buttons.
 */
package com.aldadex.general.formView.scrollView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.constant.Constant;
import com.aldadex.general.formView.FormPlistCreater;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.formView.formObjects.FormObject;
import com.aldadex.general.formView.formObjects.FormObjectImage;
import com.aldadex.general.formView.formObjects.FormObjectMultiple;
import com.aldadex.general.formView.formObjects.FormObjectRating;
import com.aldadex.general.formView.formObjects.FormObjectSubmit;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.reminderService.ReminderHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Shows a form file (arguments "form_name", "form_type", "form_title", and "pdf" for an event
 * form), keeps its answers and sends it. A sent form is marked "form_uploaded_" + form + [_eventId].
 */
public class FormScrollViewFragmentNew extends Fragment {

	private static final String TAG = "FormScrollViewFragment";
	/**
	 * Allows letters, digits, "_" and "-" in dot-separated parts on both sides of "@", and ends
	 * with a dot and at least two letters.
	 */
	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	private Global appState;
	private PdfObject pdf;
	private int formType;
	private String formKey, answerKey;
	private ArrayList<FormObject> forms = new ArrayList<>();
	/**
	 * Only answerable questions get an entry; image and submit rows are never put here, so they
	 * are neither stored nor validated.
	 */
	private HashMap<FormObject, View> inputs = new HashMap<>();
	private ArrayList<Button> submitButtons = new ArrayList<>();
	/**
	 * The arguments give the ports used for http and https requests.
	 */
	private AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.form_scroll_fragment, container, false);
		Helper.setBackgroundColorToView(view);
		appState = (Global) getActivity().getApplicationContext();
		// The fragment instance can outlive its view, so these collections are emptied to avoid
		// keeping old views and adding duplicate buttons.
		forms.clear();
		inputs.clear();
		submitButtons.clear();

		// Missing arguments fall back to the defaults: form type 0, no pdf, and a hidden title.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		String formName = args.getString("form_name");
		formType = args.getInt("form_type", 0);
		pdf = (PdfObject) args.getSerializable("pdf");
		// For example, "/intake.plist" becomes "intake", and a null name uses Constant.formName.
		formKey = (formName == null ? Constant.formName : formName.replaceFirst("/", "")).replace(".plist", "");
		// Answers to an event form are kept apart per pdf id, for example "intake_42".
		answerKey = pdf != null ? formKey + "_" + pdf.getId() : formKey;

		TextView title = (TextView) view.findViewById(R.id.form_title);
		String titleText = args.getString("form_title");
		if (titleText != null && titleText.length() > 0) {
			title.setText(titleText);
		} else {
			title.setVisibility(View.GONE);
		}

		LinearLayout holder = (LinearLayout) view.findViewById(R.id.form_fields_holder);
		for (FormSectionObject section : appState.getFormList(formName, appState.getProjectName())) {
			if (section.getTitle() != null && section.getTitle().length() > 0) {
				holder.addView(label(section.getTitle(), 20));
			}
			for (FormObject fo : section.getForms()) {
				// The question is added before addField so that answerId's indexOf already finds
				// it.
				forms.add(fo);
				addField(holder, fo);
			}
		}
		// Runs after every submit button exists, so each one gets its initial text.
		updateSubmitButtons();
		return view;
	}

	private TextView label(String text, int size) {
		TextView tv = new TextView(getActivity());
		tv.setText(text);
		tv.setTextSize(size);
		tv.setPadding(0, appState.getDip(12), 0, appState.getDip(4));
		return tv;
	}

	private void addField(LinearLayout holder, FormObject fo) {
		// saved is used directly with equals and split below, so it must not be null.
		String saved = appState.getFormAnswer(answerKey, answerId(fo));
		View input;

		if (fo instanceof FormObjectImage) {
			ImageView iv = new ImageView(getActivity());
			iv.setAdjustViewBounds(true);
			// Removes the first "/", and ImageHelper then uses only the last path segment.
			ImageHelper.setImageToView(((FormObjectImage) fo).getImage().replaceFirst("/", ""), "", null, iv,
					appState.getScreenPixelsX(), appState.getScreenPixelsY(), 0, false, appState);
			holder.addView(iv);
			return;
		}
		if (fo instanceof FormObjectSubmit) {
			Button button = new Button(getActivity());
			// The tag carries the FormObject so updateSubmitButtons can read its title.
			button.setTag(fo);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitOnClick();
				}
			});
			submitButtons.add(button);
			holder.addView(button);
			return;
		}

		holder.addView(label(fo.getTitle() + (fo.isRequired() ? " *" : ""), 16));

		if (fo instanceof FormObjectRating) {
			FormObjectRating rating = (FormObjectRating) fo;
			RadioGroup group = new RadioGroup(getActivity());
			group.setOrientation(LinearLayout.HORIZONTAL);
			// Buttons are numbered 1 to n, so a rating of 5 shows 1..5 and a saved answer of "3"
			// checks the third button.
			for (int i = 1; i <= rating.getNbrOfComponents(); i++) {
				RadioButton rb = new RadioButton(getActivity());
				// A RadioGroup checks and reports buttons by id, so each button needs a unique
				// one.
				rb.setId(View.generateViewId());
				rb.setText("" + i);
				group.addView(rb);
				if (saved.equals("" + i)) group.check(rb.getId());
			}
			holder.addView(group);
			holder.addView(label("1 = " + rating.getRatingLow() + ", " + rating.getNbrOfComponents() + " = " + rating.getRatingHigh(), 12));
			inputs.put(fo, group);
			// Returns early because the group and its legend are already added, unlike the other
			// inputs handled below.
			return;
		} else if (fo instanceof FormObjectMultiple && fo.getType().equals("Select")) {
			ArrayList<String> items = new ArrayList<>();
			// The placeholder at index 0 stands for no answer, and readAnswer turns it into "".
			items.add(getString(R.string.answer));
			items.addAll(((FormObjectMultiple) fo).getChoices());
			Spinner spinner = new Spinner(getActivity());
			spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items));
			// A saved answer not in the list gives indexOf -1, which becomes 0, the placeholder.
			spinner.setSelection(Math.max(0, items.indexOf(saved)));
			input = spinner;
		} else if (fo instanceof FormObjectMultiple && fo.getType().equals("RadioButton")) {
			RadioGroup group = new RadioGroup(getActivity());
			for (String choice : ((FormObjectMultiple) fo).getChoices()) {
				RadioButton rb = new RadioButton(getActivity());
				rb.setId(View.generateViewId());
				rb.setText(choice);
				group.addView(rb);
				if (saved.equals(choice)) group.check(rb.getId());
			}
			input = group;
		} else if (fo instanceof FormObjectMultiple) {
			LinearLayout boxes = new LinearLayout(getActivity());
			boxes.setOrientation(LinearLayout.VERTICAL);
			// A saved answer "A, C" checks boxes A and C. Joining and splitting on ", " means a
			// choice that contains ", " does not come back checked.
			ArrayList<String> checked = new ArrayList<>(Arrays.asList(saved.split(", ")));
			for (String choice : ((FormObjectMultiple) fo).getChoices()) {
				CheckBox cb = new CheckBox(getActivity());
				cb.setText(choice);
				cb.setChecked(checked.contains(choice));
				boxes.addView(cb);
			}
			input = boxes;
		} else {
			EditText edit = new EditText(getActivity());
			edit.setText(saved);
			// "UITextField" gets a multi-line box of at least 3 lines; any other type that reaches
			// here is single-line text.
			if (fo.getType().equals("UITextFieldEmail")) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if (fo.getType().equals("UITextField")) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				edit.setMinLines(3);
			} else {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			input = edit;
		}
		holder.addView(input);
		inputs.put(fo, input);
	}

	private String answerId(FormObject fo) {
		// Questions without an id are keyed by their position in forms, so moving them in the form
		// file moves their stored answers.
		return fo.getQuestionId().length() > 0 ? fo.getQuestionId() : "" + forms.indexOf(fo);
	}

	private String readAnswer(View input) {
		if (input instanceof RadioGroup) {
			// With nothing checked the id is -1, findViewById returns null, and the answer is "".
			RadioButton rb = (RadioButton) input.findViewById(((RadioGroup) input).getCheckedRadioButtonId());
			return rb == null ? "" : rb.getText().toString();
		}
		if (input instanceof Spinner) {
			Spinner spinner = (Spinner) input;
			return spinner.getSelectedItemPosition() > 0 ? spinner.getSelectedItem().toString() : "";
		}
		if (input instanceof EditText) {
			return ((EditText) input).getText().toString().trim();
		}
		// Any other input is the checkbox layout; checked choices are joined in display order,
		// such as "A, C".
		ArrayList<String> checked = new ArrayList<>();
		LinearLayout boxes = (LinearLayout) input;
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox cb = (CheckBox) boxes.getChildAt(i);
			if (cb.isChecked()) checked.add(cb.getText().toString());
		}
		return TextUtils.join(", ", checked);
	}

	private void storeAnswers() {
		for (FormObject fo : inputs.keySet()) {
			String answer = readAnswer(inputs.get(fo));
			fo.setAnswer(answer);
			// Each answer is kept both on the FormObject, for validation and export, and in
			// Global, for the next time the form opens.
			appState.setFormAnswer(answerKey, answerId(fo), answer);
		}
	}

	private boolean isSent() {
		return appState.getSharedPreferences().getBoolean("form_uploaded_" + answerKey, false);
	}

	private void updateSubmitButtons() {
		for (Button button : submitButtons) {
			String title = ((FormObject) button.getTag()).getTitle();
			// When not yet sent, a non-empty submit title replaces send_in; once sent, every
			// button shows sent_in.
			button.setText(appState.getString(isSent() ? R.string.sent_in : R.string.send_in));
			if (!isSent() && title.length() > 0) button.setText(title);
		}
	}

	/**
	 * Returns the first required field left empty (or an invalid e-mail), else null.
	 */
	private FormObject findInvalid() {
		for (FormObject fo : forms) {
			if (!inputs.containsKey(fo)) continue;
			String answer = fo.getAnswer();
			// The spinner placeholder text counts as empty as well.
			boolean empty = answer == null || answer.length() == 0 || answer.equals(getString(R.string.answer));
			if (fo.isRequired() && empty) return fo;
			// An empty optional e-mail field passes, because the pattern is only checked when text
			// is present.
			if (fo.getType().equals("UITextFieldEmail") && !empty && !answer.matches(EMAIL_REGEX)) return fo;
		}
		return null;
	}

	private void submitOnClick() {
		// Runs first so findInvalid sees the current inputs; answers are kept even if the resend
		// dialog is cancelled.
		storeAnswers();
		if (isSent()) {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.sent_in))
					.setMessage(getString(R.string.choose_send_new))
					.setPositiveButton(getString(R.string.send_new), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							send();
						}
					})
					.setNegativeButton(getString(R.string.cancel), null)
					.show();
		} else {
			send();
		}
	}

	private void send() {
		// Stops at the first failing question in form order and names it in the toast.
		FormObject invalid = findInvalid();
		if (invalid != null) {
			Toast.makeText(getActivity(), getString(R.string.form_fill_in) + " " + invalid.getTitle(), Toast.LENGTH_LONG).show();
			return;
		}

		// Slashes in answerKey become "_" so the key makes a single file name.
		File file = new File(appState.getStoragePath(), "form_answers_" + answerKey.replace("/", "_") + ".plist");
		new FormPlistCreater(file, forms).createAndWritePlistToDisk();
		RequestParams params = new RequestParams();
		try {
			// The written plist is read back as UTF-8 text for the "answers" parameter; if reading
			// fails, nothing is posted.
			params.put("answers", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		params.put("project", appState.getProjectName());
		params.put("form", formKey);
		params.put("form_type", "" + formType);
		params.put("phone_id", appState.getDeviceId_2());
		// Only event forms send event_id, matching answerKey's pdf id suffix.
		if (pdf != null) params.put("event_id", "" + pdf.getId());

		client.post(Constant.baseUrlKAS + "FormServlet", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				LogHelper.debug(TAG, "send, status: " + statusCode);
				// Any other success code goes through onFailure, so the sent flag stays unset.
				if (statusCode != 200) {
					onFailure(statusCode, headers, response, null);
					return;
				}
				// Saving the flag changes isSent for this answerKey, which updateSubmitButtons and
				// the next submit both read.
				appState.getSharedPreferences().edit().putBoolean("form_uploaded_" + answerKey, true).commit();
				// Once an event form is sent, its reminder is removed.
				if (pdf != null) ReminderHelper.removeReminderForm(appState, pdf);
				updateSubmitButtons();
				// The application context is used, so the toast does not rely on the fragment's
				// activity.
				Toast.makeText(appState, appState.getString(R.string.sent_in), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				LogHelper.debug(TAG, "send failed: " + statusCode);
				Toast.makeText(appState, appState.getString(R.string.form_not_sent), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves answers when leaving the screen, so they refill the views next time.
		storeAnswers();
	}
}
