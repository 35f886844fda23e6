/*
 * Read-only presenter record for CME self tests, filled once from a plist dictionary through
 * PlistObject's typed readers and Serializable.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A presenter of CME self tests. Keys are named like the fields.
 */
public class CMEPresenter extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id, projectNameObjectID;
	private String firstName, lastName;

	/**
	 * Each field is read once here and there are no setters, so values stay as the dictionary gave
	 * them; CMESelfTestListView matches id against a test's presenter id.
	 */
	public CMEPresenter(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		projectNameObjectID = getIntegerFromDic("projectNameObjectID", dic);
		firstName = getStringFromDic("firstName", dic);
		lastName = getStringFromDic("lastName", dic);
	}

	public int getId() {
		return id;
	}

	public int getProjectNameObjectID() {
		return projectNameObjectID;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
