/*
 * A profile user read from JSON and written back to JSON on top of the fields NameObject handles.
 * The JSON constructor first lets the superclass read its attributes from the same object, then
 * reads its own fields. toJSON starts from the superclass JSON and adds its own keys, leaving out
 * string values that addToDictionary rejects. The project is read from "project" with a fallback
 * to "projectStr", but written only as "projectStr".
 */
package com.aldadex.general.objects;

import com.aldadex.general.helper.JSONHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppProfileUser extends NameObject {

	private String username;
	private String password;
	private String client;
	private String projectStr;
	private boolean hasBanquetTicket;

	private ArrayList<Integer> favorizedEventIds;

	public AppProfileUser() {
	}

	public AppProfileUser(JSONObject jsonObject) {
		super.setAttributesFromExhibitorScan(jsonObject);
		try {
			setId(JSONHelper.getIntFromJSON("id", jsonObject));
			setUsername(JSONHelper.getStringFromJSON("username", jsonObject));
			setPassword(JSONHelper.getStringFromJSON("password", jsonObject));
			setClient(JSONHelper.getStringFromJSON("client", jsonObject));
			setProjectStr(JSONHelper.getStringFromJSON("project", jsonObject));
			// An empty "project" falls back to "projectStr". That is the key toJSON writes, so
			// this object's own JSON is read back through this branch.
			if (projectStr.length() == 0) {
				setProjectStr(JSONHelper.getStringFromJSON("projectStr", jsonObject));
			}
			setHasBanquetTicket(JSONHelper.getBooleanFromJSON("hasBanquetTicket", jsonObject));

			// When the key is absent the list stays null, and toJSON then leaves
			// "favorizedEventIds" out.
			if (jsonObject.has("favorizedEventIds")) {
				favorizedEventIds = new ArrayList<Integer>();
				JSONArray arr = jsonObject.getJSONArray("favorizedEventIds");
				for (int i = 0; i < arr.length(); i++) {
					favorizedEventIds.add(arr.getInt(i));
				}
			}
		} catch (JSONException e) {
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getProjectStr() {
		return projectStr;
	}

	public void setProjectStr(String project) {
		this.projectStr = project;
	}

	public boolean hasBanquetTicket() {
		return hasBanquetTicket;
	}

	public void setHasBanquetTicket(boolean hasBanquetTicket) {
		this.hasBanquetTicket = hasBanquetTicket;
	}

	public ArrayList<Integer> getFavorizedEventIds() {
		return favorizedEventIds;
	}

	public void setFavorizedEventIds(ArrayList<Integer> favorizedEventIds) {
		this.favorizedEventIds = favorizedEventIds;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = super.toJSON();
		try {
			// The id and the banquet flag are always written; the strings only when
			// addToDictionary allows them.
			json.put("id", id);
			if (addToDictionary(username)) {
				json.put("username", username);
			}
			if (addToDictionary(password)) {
				json.put("password", password);
			}
			if (addToDictionary(client)) {
				json.put("client", client);
			}
			if (addToDictionary(projectStr)) {
				json.put("projectStr", projectStr);
			}
			json.put("hasBanquetTicket", hasBanquetTicket);
			if (favorizedEventIds != null) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < favorizedEventIds.size(); i++) {
					array.put(favorizedEventIds.get(i));
				}
				json.put("favorizedEventIds", array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
