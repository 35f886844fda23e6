/*
 * Stores a quiz-walk answer in Global, opens it from the quiz list, edits it in the modal and
 * checks that Global holds the new text.
 */
package com.aldadex.general.quizwalk;

import android.app.Dialog;
import android.widget.EditText;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class QuizTest extends AppTest {
	@Test
	public void anAnswerRowOpensTheQuizModalWhichSavesTheNewAnswer() {
		Global g = (Global) RuntimeEnvironment.getApplication();
		QuizAnswer q = new QuizAnswer();
		q.setId("7");
		q.setTitle("Acme stand");
		q.setAnswer("blue");
		// The answer is stored before the list opens, so the list shows it.
		g.addQuizWalkAnswer(q);
		host.tap("Quiz walk");
		shows("== QuizListView", "Acme stand", "blue");
		host.tap("Acme stand");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_quiz_edit_text)).setText("red");
		d.findViewById(R.id.dialog_quiz_save).performClick();
		// The edited answer is expected at index 3 of Global's list, after the entries stored
		// before it.
		assertEquals("red", g.getQuizWalkAnswers().get(3).getAnswer());
	}
}
