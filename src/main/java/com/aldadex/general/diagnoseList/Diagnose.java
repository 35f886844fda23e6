/*
 * Plist-backed diagnosis with id, title and text, read once in the constructor; equality and hash
 * use only the id.
 */
package com.aldadex.general.diagnoseList;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

public class Diagnose extends PlistObject implements Serializable {

	private String id;
	private String title;
	private String text;

	public Diagnose(NSDictionary plistMap) {
		id = getStringFromDic("id", plistMap);
		title = getStringFromDic("title", plistMap);
		text = getStringFromDic("text", plistMap);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean equals(Object obj) {
		// Two diagnoses with the same id are equal whatever their title or text, so list and set
		// lookups match on id alone.
		return obj instanceof Diagnose && id.equals(((Diagnose) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
