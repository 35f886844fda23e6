/*
 * Taps through the operation screens: adding a training activity with its own day offset, marking
 * a calendar day, and the CPUP risk calculator. Button labels are read as string resources from
 * the top activity so they match the app's language.
 */
package com.aldadex.general.operation;

import com.aldadex.general.R;
import com.aldadex.general.host.AppTest;

import org.junit.Test;

public class OperationJobsTest extends AppTest {
	private String string(int id) {
		return host.top().getString(id);
	}

	@Test
	public void anAddedOperationShowsInTheListWithItsTrainingDays() {
		host.tap("My operation");
		shows("== OperationListView", "Din operation", "Aktiviteter", "+ Lägg till aktivitet");
		host.tap("+ Lägg till aktivitet");
		// Activities are listed with default offsets in days and months.
		shows("== OperationAddActivity", "Knee bends", "+3 dagar", "Walk 1 km", "+1 månader");
		host.tap("Knee bends");
		// The offset is changed to 5 before saving, so the list must show +5 instead of +3.
		host.type("operation_edit_day", "5");
		host.tap(string(R.string.save));
		shows("== OperationListView", "Knee bends", "+5 dagar");
	}

	@Test
	public void aTrainingDayMarkedOnTheCalendarIsKept() {
		host.tap("Training");
		host.tap("15");
		host.type("operation_activity_input", "2");
		host.tap(string(R.string.save));
		// Leaves and reopens the calendar so the check reads the stored value, not the open
		// screen.
		host.back();
		host.tap("Training");
		host.tap("15");
		shows("== TrainingCalendarActivity", "field: 2");
	}

	@Test
	public void theCalculatorGivesTheRiskForTheInputs() {
		host.tap("CPUP");
		host.type("cpup_calculator_age_input", "4");
		host.type("cpup_calculator_mp_input", "30");
		host.type("cpup_calculator_hsa_input", "180");
		// Tapping a level button runs the calculation on the current inputs.
		host.tap("V");
		shows("== CPUPCalculator", "Risk: 80 - 90 %");
		host.tap("III");
		shows("Risk: 30 - 40 %");
		host.tap("IV");
		shows("Risk: 40 - 50 %");
		// A decimal value is accepted, and after calculating the field reads 130.
		host.type("cpup_calculator_hsa_input", "120.5");
		host.tap("V");
		shows("field: 130", "Risk: 10 - 20 %");
		// A lone dot is no number, so only the prompt to fill all fields is expected.
		host.type("cpup_calculator_age_input", ".");
		host.tap("IV");
		shows(string(R.string.enter_values_in_all_fields));
	}
}
