/*
 * Holds one question's texts, flags and current answer, and subclasses turn it into a plist
 * dictionary.
 */
package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One form question. Subclasses export it with toDictionary(). databaseName stays null unless
 * set, and is then left out of the export.
 */
public abstract class FormObject implements Serializable {

	/**
	 * Instances implement Serializable, so this value must stay fixed for stored objects to read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	protected String title = "";
	protected String type = "";
	protected String formId = "";
	protected String questionId = "";
	/**
	 * Has no default, unlike the strings above it, so null marks it as unset.
	 */
	protected String databaseName;
	protected boolean required;
	/**
	 * Private, unlike the other fields, so subclasses and callers reach it only through getAnswer
	 * and setAnswer.
	 */
	private String answer = "";

	public abstract NSDictionary toDictionary();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
