/*
 * Opens the form and checks that the required field and the e-mail check each block a send, with a
 * toast naming the failing field. It then checks that a filled form reaches the server by reading
 * back what the server stored.
 */
package com.aldadex.general.formView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldadex.general.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FormTest extends AppTest {
	static String sent() throws Exception {
		// The "\\A" delimiter makes next return the whole reply as one token.
		return new Scanner(new URL(System.getProperty("kvalitet.server") + "stored/kas_FormServlet").openStream()).useDelimiter("\\A").next();
	}

	/** The form's text fields, in order. */
	List<EditText> fields(View v, List<EditText> out) {
		// The walk is depth first, so fields come in layout order: index 0 is the required answer
		// and 1 is the e-mail.
		if (v instanceof EditText) out.add((EditText) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	public void requiredFieldRefusesAnEmptySubmitAndAFilledFormIsSent() throws Exception {
		host.tap("Form");
		shows("== FormScrollViewActivity", "Feedback", "What did you think of the congress? *", "E-mail (optional)");
		host.tap("Send");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("What did you think of the congress?"));
		List<EditText> fields = fields(host.top().getWindow().getDecorView(), new ArrayList<>());
		fields.get(0).setText("Very good");
		fields.get(1).setText("not-an-address");
		host.tap("Send");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("E-mail (optional)"));
		// "[]" means the server stored nothing from the refused sends.
		assertEquals("[]", sent());
		fields.get(1).setText("anna@example.org");
		host.tap("Send");
		assertTrue(sent().contains("Very good"));
		assertTrue(sent().contains("anna@example.org"));
	}
}
