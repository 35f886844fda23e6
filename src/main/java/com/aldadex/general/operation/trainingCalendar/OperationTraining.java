package com.aldadex.general.operation.trainingCalendar;

import java.util.Date;

/**
 * One day's entry in the training calendar, stored with Gson. The id is made when the entry is
 * created and stays with it through updates.
 */
public class OperationTraining {

	private long id;
	private int trainingActivity;
	private String comment;
	private Date date;

	public OperationTraining(int trainingActivity, String comment, Date date) {
		this.id = System.currentTimeMillis();
		this.trainingActivity = trainingActivity;
		this.comment = comment;
		this.date = date;
	}

	public long getId() {
		return id;
	}

	public int getTrainingActivity() {
		return trainingActivity;
	}

	public void setTrainingActivity(int trainingActivity) {
		this.trainingActivity = trainingActivity;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
