/*
 * Turns three numeric inputs and a GMFCS level chosen in a segmented control into a risk band
 * shown in one text view. Every listener on the inputs leads to calculateValue. It first clamps
 * the fields through checkFields, then either asks for missing values or computes a weighted sum,
 * which getRisk maps to a ten-percent band. The four help icons each open a dialog with a fixed
 * title and a string resource as its message. The views are looked up once in onCreate and reused
 * by every later callback.
 */
package com.aldadex.general.operation.calculator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

public class CPUPCalculator extends SlidingMenuActivity {

	private final static String TAG = "CPUPCalculator";

	private Global appState;
	
	/**
	 * Only the buttons with ids cpup_calculator_gmfcs_3, _4 and _5 are read; any other checked id,
	 * or none at all, leaves the level empty.
	 */
	private SegmentedGroup gmfcsSeg;
	private EditText editAge;
	private EditText editMp;
	private EditText editHsa;
	private ImageView gmcfsHelp;
	private ImageView ageHelp;
	private ImageView mpHelp;
	private ImageView hsaHelp;
	/**
	 * Shows either the prompt for missing values in medium text or the risk band in large text.
	 */
	private TextView textResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cpup_calculator);
		
		appState = Global.getAppState();
		
		getIntent().getExtras();
		
		gmfcsSeg = (SegmentedGroup) findViewById(R.id.cpup_calculator_gmcfs_segmented);
		editAge = (EditText) findViewById(R.id.cpup_calculator_age_input);
		editMp = (EditText) findViewById(R.id.cpup_calculator_mp_input);
		editHsa = (EditText) findViewById(R.id.cpup_calculator_hsa_input);
		gmcfsHelp = (ImageView) findViewById(R.id.cpup_calculator_gmcfs_help);
		ageHelp = (ImageView) findViewById(R.id.cpup_calculator_age_help);
		mpHelp = (ImageView) findViewById(R.id.cpup_calculator_mp_help);
		hsaHelp = (ImageView) findViewById(R.id.cpup_calculator_hsa_help);
		textResult  = (TextView) findViewById(R.id.cpup_calculator_result);

		// Action bar
		ActionBar actionBar = getSupportActionBar();
		Intent iIntent = getIntent();
		iIntent.setAction(Intent.ACTION_VIEW);
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(getString(R.string.calculator));
		
		gmfcsSeg.clearFocus();
		editHsa.clearFocus();
		editAge.clearFocus();
		editMp.clearFocus();
		
		// Changing the level recalculates at once, so the result follows the control without the
		// user leaving a text field.
		gmfcsSeg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	calculateValue();
		    }
		});
		
		// Returning false leaves the action unconsumed, so the keyboard's own Next or Done
		// handling still runs after the recalculation.
		editAge.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
		        	calculateValue();
		        }
		        return false;
		    }
		});
		
		editMp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
		        	calculateValue();
		        }
		        return false;
		    }
		});
		
		editHsa.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
		        	calculateValue();
		        }
		        return false;
		    }
		});
		
		// Fires on both gaining and losing focus, so moving from one of these fields to another
		// runs the calculation once for each field, and clamped text shows as soon as a field is
		// left.
		editAge.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        calculateValue();
		    }
		});
		
		editMp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        calculateValue();
		    }
		});
		
		editHsa.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        calculateValue();
		    }
		});
		
		// Each help icon passes its own title and message resource to the same dialog builder.
		gmcfsHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHelpDialog("GMFCS", getString(R.string.cpup_calc_gmfcs));
			}
		});
		
		ageHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHelpDialog(getString(R.string.age), getString(R.string.cpup_calc_age));
			}
		});
		
		mpHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHelpDialog("MP", getString(R.string.cpup_calc_mp));
			}
		});
		
		hsaHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHelpDialog("HSA", getString(R.string.cpup_calc_hsa));
			}
		});
	}
	
	/**
	 * Clamps HSA to 130..200, MP to 0..40 and age to 0..16 by rewriting the field text. Empty or
	 * non-numeric text makes parseDouble throw, and that field is then left as typed.
	 */
	private void checkFields() {
		
		String hsa = "" + editHsa.getText();
		
		try {
			double value = Double.parseDouble(hsa);
			if (value < 130) {
				editHsa.setText("130");
			} else if (value > 200) {
				editHsa.setText("200");
			}
		} catch (Exception e) {
			// Do nothing
		}
		
		String mp = "" + editMp.getText();
		
		try {
			double value = Double.parseDouble(mp);
			if (value < 0) {
				editMp.setText("0");
			} else if (value > 40) {
				editMp.setText("40");
			}
		} catch (Exception e) {
			// Do nothing
		}

		String age = "" + editAge.getText();
		
		try {
			double value = Double.parseDouble(age);
			if (value < 0) {
				editAge.setText("0");
			} else if (value > 16) {
				editAge.setText("16");
			}
		} catch (Exception e) {
			// Do nothing
		}
	}
	
	private void calculateValue() {
		// Clamping runs first so the values read below are already inside their ranges; for
		// example, an HSA of 120 is rewritten to 130 before the sum uses it.
		checkFields();
		// setTextAppearance(int) exists only from API 23, so older devices need the overload that
		// also takes a Context.
		int level = Build.VERSION.SDK_INT;
	    
		LogHelper.debug(TAG, "calculateValue()");
		
		// Stays empty when none of the three listed levels is checked, which sends control to the
		// prompt branch below.
		String gmfcs = "";
		
		if (gmfcsSeg.getCheckedRadioButtonId() == R.id.cpup_calculator_gmfcs_3) {
			gmfcs = "3";
		} else if (gmfcsSeg.getCheckedRadioButtonId() == R.id.cpup_calculator_gmfcs_4) {
			gmfcs = "4";
		} else if (gmfcsSeg.getCheckedRadioButtonId() == R.id.cpup_calculator_gmfcs_5) {
			gmfcs = "5";
		}

		String age = "" + editAge.getText();
		String mp = "" + editMp.getText();
		String hsa = "" + editHsa.getText();
		
		// Any empty field shows the prompt instead of a result, and nothing is recorded in that
		// case.
		if (gmfcs.length() == 0 || age.length() == 0 || mp.length() == 0 || hsa.length() == 0) {
			textResult.setText(getString(R.string.enter_values_in_all_fields));
	        if (level < 23) {
	        	textResult.setTextAppearance(CPUPCalculator.this, android.R.style.TextAppearance_DeviceDefault_Medium);
	        } else {
	        	textResult.setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Medium);
	        }
		} else {
			int gmfcsVal = Integer.parseInt(gmfcs);
			// Text that is not a number, such as "." or "-", counts as a missing input.
			double ageVal;
			double mpVal;
			double hsaVal;
			try {
				ageVal = Double.parseDouble(age);
				mpVal = Double.parseDouble(mp);
				hsaVal = Double.parseDouble(hsa);
			} catch (NumberFormatException e) {
				textResult.setText(getString(R.string.enter_values_in_all_fields));
				textResult.setTextAppearance(CPUPCalculator.this, android.R.style.TextAppearance_DeviceDefault_Medium);
				return;
			}

	    	// GMFCS 3 is the baseline with no extra term, while 4 adds 0.71 and 5 adds 2.48.
	    	// Example: level 4, HSA 160, MP 20, age 8 gives 0.71 - 14.1 + 11.2 + 1.8 - 4.0 =
	    	// -4.39, which getRisk reports as 0 - 10 %.
	    	double value = ((gmfcsVal == 4) ? 0.71 : 0)
	    			+ -14.1
	    			+ ((gmfcsVal == 5) ? 2.48 : 0)
	    			+ 0.07*hsaVal
	    			+ 0.09*mpVal
	    			- 0.5*ageVal;

	        if (level < 23) {
	        	textResult.setTextAppearance(CPUPCalculator.this, android.R.style.TextAppearance_DeviceDefault_Large);
	        } else {
	        	textResult.setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Large);
	        }
	    	String risk = getRisk(value);
			textResult.setText(risk);
			// Only a computed risk reaches appState.addEvent, with the band text as the event
			// value.
			appState.addEvent(Global.GAClickName.CPUP, "Calculated Risk", risk);
		}
	}
	
	/**
	 * The OK listener does nothing because pressing a dialog button dismisses the dialog on its
	 * own.
	 */
	private void showHelpDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// User clicked OK button
			}
		});
		builder.create().show();
	}
	
	/**
	 * Bands are tested from lowest upward with inclusive lower bounds, so exactly -2.2 gives 10 -
	 * 20 % and exactly 0 gives 50 - 60 %. Example: level 5, HSA 180, MP 30, age 4 gives 2.48 -
	 * 14.1 + 12.6 + 2.7 - 2.0 = 1.68, which falls in 80 - 90 %.
	 */
	private String getRisk(double value) {
		if (value < -2.2) {
			return "Risk: 0 - 10 %";
		} else if (value >= -2.2 && value < -1.39) {
			return "Risk: 10 - 20 %";
		} else if (value >= -1.39 && value < -0.85) {
			return "Risk: 20 - 30 %";
		} else if (value >= -0.85 && value < -0.41) {
			return "Risk: 30 - 40 %";
		} else if (value >= -0.41 && value < 0) {
			return "Risk: 40 - 50 %";
		} else if (value >= 0 && value < 0.41) {
			return "Risk: 50 - 60 %";
		} else if (value >= 0.41 && value < 0.85) {
			return "Risk: 60 - 70 %";
		} else if (value >= 0.85 && value < 1.39) {
			return "Risk: 70 - 80 %";
		} else if (value >= 1.39 && value < 2.2) {
			return "Risk: 80 - 90 %";
		} else {
			// Every value at or above 2.2 ends here.
			return "Risk: 90 - 100 %";
		}
	}
}
