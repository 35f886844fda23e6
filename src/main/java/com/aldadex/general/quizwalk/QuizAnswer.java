/*
 * Holds one quiz answer as an id, answer text, title and required flag. The three strings start
 * empty, and the three underscore-prefixed constants are the ids of the personal rows. Equality
 * and hash use only the id, so in a set or as a map key a second answer with the same id replaces
 * or matches the first.
 */
package com.aldadex.general.quizwalk;

import java.io.Serializable;

/**
 * One quiz-walk answer: a personal row (name, e-mail) or the answer for one exhibitor, whose id
 * is then the exhibitor id. Equal by id.
 */
public class QuizAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String FIRST_NAME_ID = "_first_name";
	public static final String LAST_NAME_ID = "_last_name";
	public static final String EMAIL_ID = "_email";

	private String id = "";
	private String answer = "";
	private String title = "";
	private boolean required;

	public QuizAnswer() {
	}

	public QuizAnswer(String id, String answer, String title) {
		this.id = id;
		this.answer = answer;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public boolean equals(Object o) {
		// The id must not be null, since both equals and hashCode call methods on it.
		return o instanceof QuizAnswer && id.equals(((QuizAnswer) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
