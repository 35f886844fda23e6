/*
 * Holds a rating question with low and high labels and a component count, and serializes it to a
 * plist dictionary alongside the common question fields. An answer equal to the R.string.answer
 * placeholder is written as an empty string.
 */
package com.aldadex.general.formView.formObjects;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.dd.plist.NSDictionary;

public class FormObjectRating extends FormObject
{
	private static final long serialVersionUID = 1L;
	private String ratingLow;
    public String getRatingLow() {
		return ratingLow;
	}

	public void setRatingLow(String ratingLow) {
		this.ratingLow = ratingLow;
	}

	public String getRatingHigh() {
		return ratingHigh;
	}

	public void setRatingHigh(String ratingHigh) {
		this.ratingHigh = ratingHigh;
	}

	public boolean getShowNoAnswer() {
		return showNoAnswer;
	}

	public void setShowNoAnswer(boolean showNoAnswer) {
		this.showNoAnswer = showNoAnswer;
	}

	public int getNbrOfComponents() {
		return nbrOfComponents;
	}

	public void setNbrOfComponents(int nbrOfComponents) {
		this.nbrOfComponents = nbrOfComponents;
	}

	private String ratingHigh;
    private boolean showNoAnswer;
    private int nbrOfComponents;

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

		// The rating labels and component count are written on every call, unlike database_name
		// and required, which are added only conditionally. The count is stored as a number, not
		// as text.
		dict.put("rating_low", ratingLow);
		dict.put("rating_high", ratingHigh);
		dict.put("rating_components", nbrOfComponents);
		if(getAnswer()!=null && getAnswer().equals(Global.getContext().getString(R.string.answer)))
			dict.put("answer", "");
		else
			dict.put("answer", getAnswer());
		
		return dict;
	}

}
