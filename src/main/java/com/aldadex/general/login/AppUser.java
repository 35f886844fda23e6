package com.aldadex.general.login;

import com.aldadex.general.helper.JSONHelper;
import com.aldadex.general.objects.AppProfileUser;
import com.aldadex.general.projects.Project;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app user logged in to a project: an AppProfileUser plus the Project it opens. Reads the
 * server reply ("project" as a Project object, "projectStr" as its name) and its own toJSON().
 */
public class AppUser extends AppProfileUser {

	private Project project;

	public AppUser(JSONObject json) {
		super(json);
		JSONObject projectJSON = json.optJSONObject("project");
		if (projectJSON != null) {
			project = new Project(projectJSON);
			setProjectStr(JSONHelper.getStringFromJSON("projectStr", json));
			if (getProjectStr().length() == 0) {
				setProjectStr(project.getName());
			}
		}
	}

	/**
	 * May be null when the reply held only the project name.
	 */
	public Project getProject() {
		return project;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = super.toJSON();
		try {
			if (project != null) {
				json.put("project", project.toJSON());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
