/*
 * Records that an event was added or removed at a given time. The fields are marked @Expose, so
 * Gson writes them when it is set to include only exposed fields. Equality is by event id, both
 * against other Holders and against PdfObjects.
 */
package com.aldadex.general.objects;

import com.aldadex.general.helper.LogHelper;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Holder implements Serializable {

	private static final String TAG = "Holder";
	private static final long serialVersionUID = 1L;

	@Expose
	private int eventId;
	@Expose
	private long time;
	@Expose
	private boolean added;

	public Holder(int eventId, long time, boolean added) {
		super();
		this.eventId = eventId;
		this.time = time;
		this.added = added;
	}

	public int getEventId() {
		return eventId;
	}


	public void setEventId(int eventId) {
		this.eventId = eventId;
	}


	public long getTime() {
		return time;
	}


	public void setTime(long time) {
		this.time = time;
	}


	public boolean isAdded() {
		return added;
	}


	public void setAdded(boolean added) {
		this.added = added;
	}

	@Override
	public boolean equals(Object obj) {
		LogHelper.debug(TAG, "Holder equals()");
		// A PdfObject matches when its id equals eventId, except that -1 on both sides never
		// counts as a match. Any other type is never equal.
		if(obj instanceof PdfObject){
			PdfObject pdf = (PdfObject) obj;
			if(eventId == -1 && pdf.getId() == -1){
				return false;
			} else {
				return eventId == pdf.getId();
			}
		} else if(obj instanceof Holder){
			Holder holder = (Holder) obj;
			return eventId == holder.eventId;
		} else {
			return false;
		}
	}
}
