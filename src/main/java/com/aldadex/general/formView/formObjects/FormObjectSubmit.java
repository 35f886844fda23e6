/*
 * Serializes this form object to a plist dictionary with the common keys. database_name appears
 * only when set and required only when true, and a placeholder answer equal to R.string.answer
 * becomes an empty string.
 */
package com.aldadex.general.formView.formObjects;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.dd.plist.NSDictionary;

public class FormObjectSubmit extends FormObject
{
	private static final long serialVersionUID = 1L;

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
		if(required)
			dict.put("required", required);
		if(getAnswer()!=null && getAnswer().equals(Global.getContext().getString(R.string.answer)))
			dict.put("answer", "");
		else
			dict.put("answer", getAnswer());
		return dict;
	}

}
