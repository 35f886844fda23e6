/*
 * Holds one project's text fields, archive size and start and end dates. It is built from either a
 * property-list dictionary or a JSON object that use the same keys, and toJSON writes those same
 * keys back out. Dates are parsed and formatted with the same yyyy-MM-dd pattern, so toJSON output
 * can be fed back to the JSON constructor. Equality and hashing both go by the project name, and
 * equals also accepts a plain String holding that name.
 */
package com.aldadex.general.projects;

import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.json.JSONHelper;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a project instance.
 */
public class Project extends PlistObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String TAG = "Project";
    /**
     * Both constructors share this formatter, so date strings must follow this pattern; a value
     * that fails to parse leaves its field null.
     */
    private static final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * These initial values last only with the empty constructor, because the other two
     * constructors assign every string field and the size.
     */
    private String name = "";
    /**
     * Unlike the other strings, this starts null, and both constructors pass null as the fallback
     * when reading atlas_id.
     */
    private String atlasId = null;
    private String title = "";
    private String location = "";
    private String logo = "";
    private String password = "";
    private Date starts;
    private Date ends;

    /**
     * Read from zip_size and stays 0.0 with the empty constructor; toJSON always writes it, unlike
     * the string fields.
     */
    private double zipFileSize;

    public Project() {
        // Required empty constructor
    }

    public Project(NSDictionary dic) {

        name = getStringFromDic("name", dic);
        atlasId = getStringFromDic("atlas_id", dic, null);
        title = getStringFromDic("title", dic);
        location = getStringFromDic("location", dic);
        logo = getStringFromDic("logo", dic);
        zipFileSize = getDoubleFromDic("zip_size", dic);
        password = getStringFromDic("password", dic);

        // A date that fails to parse stays null; the other date is still parsed.
        try {
            starts = mFormat.parse(getStringFromDic("date_starts", dic));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            ends = mFormat.parse(getStringFromDic("date_ends", dic));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors the dictionary constructor key for key, reading through JSONHelper; the object is
     * logged first, so json must be non-null.
     */
    public Project(JSONObject json) {
        LogHelper.debug(TAG, "Project, json: " + json.toString());
        name = JSONHelper.getString("name", json);
        atlasId = JSONHelper.getString("atlas_id", json, null);
        title = JSONHelper.getString("title", json);
        location = JSONHelper.getString("location", json);
        logo = JSONHelper.getString("logo", json);
        zipFileSize = JSONHelper.getDouble("zip_size", json);
        password = JSONHelper.getString("password", json);
        try {
            starts = mFormat.parse(JSONHelper.getString("date_starts", json));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            ends = mFormat.parse(JSONHelper.getString("date_ends", json));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    // <editor-fold desc="Getters & Setters">
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAtlasId() {
        return atlasId;
    }

    public void setAtlasId(String atlasId) {
        this.atlasId = atlasId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getStarts() {
        return starts;
    }

    public void setStarts(Date starts) {
        this.starts = starts;
    }

    public Date getEnds() {
        return ends;
    }

    public void setEnds(Date ends) {
        this.ends = ends;
    }

    public double getZipFileSize() {
        return zipFileSize;
    }

    public void setZipFileSize(double zipFileSize) {
        this.zipFileSize = zipFileSize;
    }
    // </editor-fold>


    public JSONObject toJSON() {
        // Each string goes in only when addToDictionary accepts it, so rejected values are left
        // out rather than written; zip_size is added unconditionally.
        JSONObject jObj = new JSONObject();
        try {
            if(addToDictionary(name)) jObj.put("name", name);
            if(addToDictionary(atlasId)) jObj.put("atlas_id", atlasId);
            if (addToDictionary(title)) jObj.put("title", title);
            if (addToDictionary(location)) jObj.put("location", location);
            if (addToDictionary(password)) jObj.put("password", password);
            if (addToDictionary(logo)) jObj.put("logo", logo);
            jObj.put("zip_size", zipFileSize);

            // A fresh formatter with mFormat's pattern; null dates are omitted, so a date that
            // failed to parse on input is simply absent here.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            if (starts != null) jObj.put("date_starts", format.format(starts));
            if (ends != null) jObj.put("date_ends", format.format(ends));
        } catch (JSONException e) {
            // On a JSONException the keys already put are kept and the partly filled object is
            // still returned.
            e.printStackTrace();
        }
        return jObj;
    }


    /**
     * Hashes by name to agree with equals, so projects with the same name hash alike whatever
     * their other fields hold.
     */
    @Override
    public int hashCode() {
        if (name != null) return name.hashCode();
        return super.hashCode();
    }

    /**
     * Projects with matching names are equal, and a project also equals a String holding its name;
     * a null name or any other argument type defers to the superclass.
     */
    @Override
    public boolean equals(Object obj) {
        if (name == null) return super.equals(obj);
        if (obj instanceof Project) {
            Project proj = (Project) obj;
            return name.equals(proj.getName());
        } else if (obj instanceof String) {
            String str = (String) obj;
            return name.equals(str);
        }
        return super.equals(obj);
    }

}
