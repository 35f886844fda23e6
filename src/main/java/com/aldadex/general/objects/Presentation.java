/*
 * Holds a document's title and filename, read from a plist dictionary or from a JSON object
 * through the same two keys; the getters hand back exactly what the chosen constructor stored.
 */
package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A document attached to an event or exhibitor. An empty filename means no file.
 */
public class Presentation extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String filename;

	public Presentation(NSDictionary dic) {
		title = getStringFromDic("title", dic);
		filename = getStringFromDic("filename", dic);
	}

	public Presentation(JSONObject json) {
		title = JSONHelper.getString("title", json);
		filename = JSONHelper.getString("filename", json);
	}

	public String getTitle() {
		return title;
	}

	public String getFilename() {
		return filename;
	}
}
