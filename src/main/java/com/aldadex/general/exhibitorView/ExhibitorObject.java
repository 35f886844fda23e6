/*
 * Holds one exhibitor's fields, built from a plist dictionary or a JSON object using the same key
 * names, or copied from another instance. equals and hashCode both use only the id, so lists, maps
 * and sets treat two objects with equal ids as the same exhibitor even when their other fields
 * differ. otherAttributesEqual compares the remaining fields, letting a caller notice changed
 * content under the same id. Being Serializable, an instance can travel as an Intent extra.
 */
package com.aldadex.general.exhibitorView;

import com.aldadex.general.json.JSONHelper;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.PlistObject;
import com.aldadex.general.objects.Presentation;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An exhibitor, or a row of an info list. For info rows the type is the action code, the room
 * holds its link, file or form name and the object an alternative file. The id is a String and
 * decides equality. Strings are never null.
 */
public class ExhibitorObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id = "";
	private String title = "";
	private String type = "";
	private String room = "";
	private String roomId = "";
	private String logo = "";
	private String miniLogo = "";
	private String object = "";
	private String homepage = "";
	private String email = "";
	private String eInfo = "";
	private String category = "";
	private String keywords = "";
	private boolean sponsor;
	private ArrayList<LongShortCombo> contactArray = new ArrayList<>();
	private ArrayList<Presentation> presentations = new ArrayList<>();

	public ExhibitorObject() {
	}

	/**
	 * Copies every field, the id and the sponsor flag included.
	 */
	public ExhibitorObject(ExhibitorObject e) {
		id = e.id;
		title = e.title;
		type = e.type;
		room = e.room;
		roomId = e.roomId;
		logo = e.logo;
		miniLogo = e.miniLogo;
		object = e.object;
		homepage = e.homepage;
		email = e.email;
		eInfo = e.eInfo;
		category = e.category;
		keywords = e.keywords;
		sponsor = e.sponsor;
		// The lists are shared, not copied, so changing one object's contacts or presentations
		// changes the other's as well.
		contactArray = e.contactArray;
		presentations = e.presentations;
	}

	public ExhibitorObject(NSDictionary dic) {
		id = getStringFromDic("id", dic);
		title = getStringFromDic("title", dic);
		type = getStringFromDic("type", dic);
		room = getStringFromDic("room", dic);
		roomId = getStringFromDic("room_id", dic);
		logo = getStringFromDic("logo", dic);
		miniLogo = getStringFromDic("mini_logo", dic);
		object = getStringFromDic("object", dic);
		homepage = getStringFromDic("homepage", dic);
		email = getStringFromDic("email", dic);
		eInfo = getStringFromDic("e_info", dic);
		category = getStringFromDic("category", dic);
		keywords = getStringFromDic("keywords", dic);
		sponsor = getBooleanFromDic("sponsor", dic);
		contactArray = getLongShortsFromArray("contacts", dic);
		// A missing "presentations" key leaves the list empty. Each entry must be a dictionary, or
		// the cast fails.
		NSArray arr = (NSArray) dic.objectForKey("presentations");
		if (arr != null) {
			for (int i = 0; i < arr.count(); i++)
				presentations.add(new Presentation((NSDictionary) arr.objectAtIndex(i)));
		}
	}

	public ExhibitorObject(JSONObject json) {
		id = JSONHelper.getString("id", json);
		title = JSONHelper.getString("title", json);
		type = JSONHelper.getString("type", json);
		room = JSONHelper.getString("room", json);
		roomId = JSONHelper.getString("room_id", json);
		logo = JSONHelper.getString("logo", json);
		miniLogo = JSONHelper.getString("mini_logo", json);
		object = JSONHelper.getString("object", json);
		homepage = JSONHelper.getString("homepage", json);
		email = JSONHelper.getString("email", json);
		eInfo = JSONHelper.getString("e_info", json);
		category = JSONHelper.getString("category", json);
		keywords = JSONHelper.getString("keywords", json);
		sponsor = JSONHelper.getBoolean("sponsor", json);
		contactArray = JSONHelper.getContactsFromArray("contacts", json);
		presentations = JSONHelper.getPresentationsFromArray("presentations", json);
	}

	public String getId() {
		return id;
	}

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

	public String getRoom() {
		return room;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getLogo() {
		return logo;
	}

	public String getMiniLogo() {
		return miniLogo;
	}

	public String getObject() {
		return object;
	}

	public String getHomepage() {
		return homepage;
	}

	public String getEmail() {
		return email;
	}

	public String getExtraInfo() {
		return eInfo;
	}

	/**
	 * Sets the value that getExtraInfo returns.
	 */
	public void setE_info(String eInfo) {
		this.eInfo = eInfo;
	}

	public String getCategory() {
		return category;
	}

	public String getKeywords() {
		return keywords;
	}

	public boolean isSponsor() {
		return sponsor;
	}

	public void setSponsor(boolean sponsor) {
		this.sponsor = sponsor;
	}

	public ArrayList<LongShortCombo> getContactArray() {
		return contactArray;
	}

	public ArrayList<Presentation> getPresentations() {
		return presentations;
	}

	/**
	 * Compares the descriptive fields, not the id.
	 */
	public boolean otherAttributesEqual(ExhibitorObject o) {
		// The sponsor flag and presentations are not compared. Contacts are compared by
		// ArrayList.equals, element by element and in order.
		return title.equals(o.title) && type.equals(o.type) && room.equals(o.room) && roomId.equals(o.roomId)
				&& logo.equals(o.logo) && miniLogo.equals(o.miniLogo) && object.equals(o.object)
				&& homepage.equals(o.homepage) && email.equals(o.email) && eInfo.equals(o.eInfo)
				&& category.equals(o.category) && keywords.equals(o.keywords) && contactArray.equals(o.contactArray);
	}

	@Override
	public boolean equals(Object o) {
		// instanceof makes null, or any other type, unequal instead of throwing.
		return o instanceof ExhibitorObject && id.equals(((ExhibitorObject) o).id);
	}

	@Override
	public int hashCode() {
		// Built from the id alone, matching equals, so equal objects hash alike.
		return id.hashCode();
	}
}
