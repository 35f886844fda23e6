/*
 * Ties a name record, identified by "no_id", to display flags: shown in a cell, guest speaker and
 * favorited. It can be built from values, copied from another holder, or read from a plist or
 * JSON. Equality and hashCode both use only the id.
 */
package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.json.JSONObject;

public class NameHolder extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private boolean showInCell;
	private boolean guestSpeaker;
	private boolean favorited;
	
	public NameHolder(int id, boolean showInCell, boolean isGuestSpeaker, boolean favorited){
		this.id = id;
		this.showInCell = showInCell;
		guestSpeaker = isGuestSpeaker;
		this.favorited = favorited;
	}

	/**
	 * The copy is field by field, so changes to it do not affect the source.
	 */
	public NameHolder(NameHolder nH) {
		id = nH.id;
		showInCell = nH.showInCell;
		guestSpeaker = nH.guestSpeaker;
		favorited = nH.favorited;
	}

	public NameHolder(NSDictionary plistMap) {
		super();
		// The plist gives the id, showInCell and guestSpeaker; favorited stays false.
		setId(getIntegerFromDic("no_id", plistMap));
		setShowInCell(getBooleanFromDic("showInCell", plistMap));
		setGuestSpeaker(getBooleanFromDic("guestSpeaker", plistMap));
	}

	/**
	 * JSON gives only the id and "guest_speaker"; showInCell and favorited stay false.
	 */
	public NameHolder(JSONObject jsonMap) {
		setId(JSONHelper.getInt("no_id", jsonMap));
		setGuestSpeaker(JSONHelper.getBoolean("guest_speaker", jsonMap));
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean getShowInCell() {
		return showInCell;
	}
	public void setShowInCell(boolean showInCell) {
		this.showInCell = showInCell;
	}
	public boolean isGuestSpeaker() {
		return guestSpeaker;
	}
	public void setGuestSpeaker(boolean guestSpeaker) {
		this.guestSpeaker = guestSpeaker;
	}
	
	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	/**
	 * Equality is by id only. Arguments that are not a NameHolder are never equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof NameHolder)) return false;
		NameHolder nH = (NameHolder) object;
		return id == nH.id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
