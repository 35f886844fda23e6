/*
 * Account record for a logged-in exhibitor user. It is built either with defaults or from a JSON
 * object, and written back to JSON by toJSON. Each field uses the same JSON key when read and when
 * written, mixing styles such as "firstName" and "exhibitor_id", so a round trip keeps values only
 * while both sides agree on each key.
 */
package com.aldadex.general.exhibitorScan;

import com.aldadex.general.helper.JSONHelper;
import com.aldadex.general.objects.PlistObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorUser extends PlistObject {

    private int exhibitorId;
    private String username;
    private String project;
    private String password;
    private String firstName;
    private String lastName;
    private String exhibitorTitle;
    private String email;


    /**
     * Defaults are empty strings and an exhibitor id of -1.
     */
    public ExhibitorUser() {
        username = "";
        project = "";
        exhibitorId = -1;
        password = "";
        firstName = "";
        lastName = "";
        email = "";
        exhibitorTitle = "";
    }

    /**
     * Each field is read through JSONHelper, so values for missing keys depend on that helper's
     * defaults rather than on the ones in the other constructor.
     */
    public ExhibitorUser(JSONObject jsonObject) {
        super();
        username = JSONHelper.getStringFromJSON("username", jsonObject);
        password = JSONHelper.getStringFromJSON("password", jsonObject);
        project = JSONHelper.getStringFromJSON("project", jsonObject);
        exhibitorId = JSONHelper.getIntFromJSON("exhibitor_id", jsonObject);
        firstName = JSONHelper.getStringFromJSON("firstName", jsonObject);
        lastName = JSONHelper.getStringFromJSON("lastName", jsonObject);
        email = JSONHelper.getStringFromJSON("email", jsonObject);
        exhibitorTitle = JSONHelper.getStringFromJSON("exhibitor_title", jsonObject);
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

    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExhibitorTitle() {
        return exhibitorTitle;
    }

    public void setExhibitorTitle(String exhibitorTitle) {
        this.exhibitorTitle = exhibitorTitle;
    }

    /**
     * Writes each field only when the inherited addToDictionary check accepts its value, so the
     * output may leave out keys. Reading such an object back then yields JSONHelper's defaults for
     * those fields.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            if(addToDictionary(username)) {
                jsonObject.put("username", username);
            }
            if(addToDictionary(password)) {
                jsonObject.put("password", password);
            }
            if(addToDictionary(project)) {
                jsonObject.put("project", project);
            }
            if(addToDictionary(firstName)) {
                jsonObject.put("firstName", firstName);
            }
            if(addToDictionary(lastName)) {
                jsonObject.put("lastName", lastName);
            }
            if(addToDictionary(exhibitorId)) {
                jsonObject.put("exhibitor_id", exhibitorId);
            }
            if(addToDictionary(email)) {
                jsonObject.put("email", email);
            }
            if(addToDictionary(exhibitorTitle)) {
                jsonObject.put("exhibitor_title", exhibitorTitle);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
