/*
 * Plain record of one user's answer to a self-test, tied to it by selfTestId along with username
 * and client, plus when the answer was added and last edited. Unlike the other classes here, it
 * has no dictionary conversion.
 */
package com.aldadex.general.cme.objects;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class CMESelfTestAnswer {
	
	private int selfTestId;
	private String username, client;
	private Timestamp edited, added;
	
	public int getSelfTestId() {
		return selfTestId;
	}
	
	public void setSelfTestId(int selfTestId) {
		this.selfTestId = selfTestId;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getClient() {
		return client;
	}
	
	public void setClient(String client) {
		this.client = client;
	}
	
	public Timestamp getAdded() {
		return added;
	}
	
	public void setAdded(Timestamp added) {
		this.added = added;
	}
	
	public Timestamp getEdited() {
		return edited;
	}
	
	public void setEdited(Timestamp edited) {
		this.edited = edited;
	}
	
	/**
	 * Gives only the day part of added as yyyy-MM-dd, so added must be set before this is called.
	 */
	public String getDateStringAnswered(){
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		return ymd.format(this.added);
	}

}
