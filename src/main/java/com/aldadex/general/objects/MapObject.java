package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One map (floor plan). The id is kept as a String and matched against MapRoomObject.getMapId().
 */
public class MapObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String file;

	public MapObject(NSDictionary plistMap) {
		id = getStringFromDic("id", plistMap);
		title = getStringFromDic("title", plistMap);
		file = getStringFromDic("file", plistMap);
	}

	/**
	 * A numeric JSON id becomes its text, e.g. 3 gives "3".
	 */
	public MapObject(JSONObject jsonMap) {
		id = JSONHelper.getString("id", jsonMap);
		title = JSONHelper.getString("title", jsonMap);
		file = JSONHelper.getString("file", jsonMap);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFile() {
		return file;
	}
}
