package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import org.json.JSONObject;

/**
 * A room of the venue: id, long name ("longStr") and short name ("shortStr"), read like a
 * Category.
 */
public class Room extends Category {

	private static final long serialVersionUID = 1L;

	public Room() {
		super();
	}

	public Room(int id, String name, String shortName) {
		super();
		setId(id);
		setName(name);
		setShortName(shortName);
	}

	public Room(NSDictionary plistMap) {
		super(plistMap);
	}

	public Room(JSONObject jsonMap) {
		super(jsonMap);
	}
}
