package com.aldadex.general.photo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to hold information about Photos that has been added ( taken / chosen) in the app
 */

public class Photo {

    /** path of the photo on device */
    private String path;

    /** type of photo (program etc) */
    private String type;

    /** typeId for certain type (programId etc) */
    private int typeId;


    /** Constructor to init object with params */
    public Photo(String path, String type, int typeId) {

        this.path = path;
        this.type = type;
        this.typeId = typeId;
    }

    /** Constructor to init object with JSONObject */
    public Photo(JSONObject jsonObject) {

        this.path = jsonObject.optString("path", "");
        this.type = jsonObject.optString("type", "");
        // Missing keys become an empty string and -1, so a parsed Photo has no type id unless
        // "type_id" is present.
        this.typeId = jsonObject.optInt("type_id", -1);
    }

    /** getters and setters for the private fields of the class */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }


    /**
     * Method to parse object to JSON (readable) object
     * @return json object (readable)
     */
    public JSONObject toJSON() {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("path", this.path);
            jsonObject.put("type", this.type);
            // These keys mirror the JSONObject constructor, so toJSON output parses back into an
            // equal Photo. A null path or type is left out by put and reads back as an empty
            // string.
            jsonObject.put("type_id", this.typeId);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * To string method for easier debugging
     * @return String (readable json object)
     */
    @Override
    public String toString() {

        String jsonString = "";
        try {
            // Indented by 2 spaces for readability. If serialization fails, an empty string is
            // returned.
            jsonString = toJSON().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
