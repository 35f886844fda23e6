/*
 * Holds a multiple-choice question and serializes it to a plist dictionary. The dictionary gets
 * the inherited question fields plus the choices, leaving out any choice equal to the localized
 * R.string.answer placeholder.
 */
package com.aldadex.general.formView.formObjects;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.ArrayList;

public class FormObjectMultiple extends FormObject
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Choices in insertion order; they may include the placeholder text, which toDictionary drops.
	 */
	private ArrayList<String> choices = new ArrayList<String>();
	
	public ArrayList<String> getChoices()
	{
		return choices;
	}
	
	public void addChoice(String choice)
	{
		choices.add(choice);
	}

	@Override
	public NSDictionary toDictionary() 
	{
		NSDictionary dict = new NSDictionary();
		dict.put("title", title);
		dict.put("type", type);
		dict.put("form_id", formId);
		dict.put("_id", questionId);
		if(databaseName!=null)
			dict.put("database_name", databaseName);

		// The first pass counts the real choices because the NSArray is created with a fixed size.
		// For [Yes, No, placeholder] it counts 2, and the second pass fills indices 0 and 1.
		int choicesWithoutEnterYourAnswer = 0;
		for(int i=0;i<choices.size();i++)
		{
			if(!choices.get(i).equals(Global.getContext().getString(R.string.answer)))
				choicesWithoutEnterYourAnswer++;
		}
		
		NSArray choicesArray = new NSArray(choicesWithoutEnterYourAnswer);

		int j=0;
		for(int i=0;i<choices.size();i++)
		{
			if(!choices.get(i).equals(Global.getContext().getString(R.string.answer)))
			{
				String c = choices.get(i);
				NSString nsString = new NSString(c);
				choicesArray.setValue(j, nsString);
				j++;
			}
		}
		if(required)
			dict.put("required", required);
		dict.put("multiple_choice", choicesArray);
		// An answer still equal to the placeholder text is written as an empty string rather than
		// the placeholder.
		if(getAnswer()!=null && getAnswer().equals(Global.getContext().getString(R.string.answer)))
			dict.put("answer", "");
		else
			dict.put("answer", getAnswer());
		return dict;
	}

}
