/*
 * Describes a picture row of a form, which holds an image path.
 */
package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

/**
 * An image row of a form (key "image"); it asks nothing.
 */
public class FormObjectImage extends FormObject
{
	private static final long serialVersionUID = 1L;

	private String image = "";

	public String getImage()
	{
		return image;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	@Override
	public NSDictionary toDictionary()
	{
		// Writes the shared id keys plus "image" and never writes title, required or answer.
		NSDictionary dict = new NSDictionary();
		dict.put("type", type);
		dict.put("form_id", formId);
		dict.put("_id", questionId);
		if(databaseName!=null)
			dict.put("database_name", databaseName);
		dict.put("image", image);
		return dict;
	}

}
