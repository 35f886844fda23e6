/*
 * Keeps text in the current project's custom font whenever the project's settings list supplies
 * one. Every constructor calls init, and the overridden setTypeface swaps any typeface it is given
 * for that font. Because of that override, later style changes keep the font. In the layout editor
 * the application object is never consulted.
 */
package com.aldadex.general.textView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aldadex.general.global.Global;

public class TextViewCustomFont extends TextView {

	public TextViewCustomFont(Context context) {
		super(context);
		init(context);
	}

	public TextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		if (this.isInEditMode() == false) {
			// The application context must be a Global, or this cast throws ClassCastException.
			Global appState = ((Global) getContext().getApplicationContext());
			if (appState.getSL(appState.getProjectName()).getFont() != null) {
				setTypeface(appState.getSL(appState.getProjectName()).getFont());
			}
		}
	}
	
	@Override
	public void setTypeface(Typeface tf, int style) {
		if (this.isInEditMode() == false) {
			Global appState = ((Global) getContext().getApplicationContext());
			if (appState.getSL(appState.getProjectName()).getFont() != null) {
				tf = appState.getSL(appState.getProjectName()).getFont();
			}
		}
		super.setTypeface(tf, style);
	}

}
