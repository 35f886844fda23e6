/*
 * The placement of a room on a map: entry id, map id, x and y, the Room, a category, and optional
 * Google Maps coordinates. The plist constructor reads the "point" and "Room" sub-dictionaries and
 * the category and Google fields. The JSON constructor reads "map_id", a numeric id and numeric
 * coordinates, and the room's id, but no category or Google fields. Ids and coordinates are kept
 * as strings, and equality compares ids only.
 */
package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.json.JSONObject;

public class MapRoomObject extends PlistObject implements Serializable{

	private static final long serialVersionUID = 657385977657431531L;
	private String id;
	private String mapId;
	private String x;
	private String y;
	/**
	 * Created up front so that setRoomLong and setRoomShort have a Room to write into.
	 */
	private Room room = new Room();
	private String category;
	private boolean googleMaps;
	private String latitiude;
	private String longitude;
	
	private String exhibitorName;

	public MapRoomObject(){
		// Only the id is set here; it must not be null for equals.
		id = "";
	}

    public MapRoomObject(NSDictionary plistMap) {
        super();

        setId(getStringFromDic("id", plistMap));
        setMapId(getStringFromDic("mapId", plistMap));
        setCategory(getStringFromDic("category", plistMap));

        // The plist constructor casts these entries to NSDictionary. A "point" or "Room" of
        // another type throws ClassCastException.
        NSDictionary pointDic = (NSDictionary)plistMap.objectForKey("point");
        setX(getStringFromDic("xCoord", pointDic));
        setY(getStringFromDic("yCoord", pointDic));

        NSDictionary roomDic = (NSDictionary)plistMap.objectForKey("Room");
        setRoomLong(getStringFromDic("longStr", roomDic));
        setRoomShort(getStringFromDic("shortStr", roomDic));

        setGoogleMaps(getBooleanFromDic("isGoogleMaps", plistMap));
        setLatitiude(getStringFromDic("googleLatCoord", plistMap));
        setLongitude(getStringFromDic("googleLongCoord", plistMap));
    }

	public MapRoomObject(JSONObject jsonMap) {
		// A numeric id becomes a string, e.g. 12 becomes "12", so it compares equal to ids read
		// from a plist as text.
		id = JSONHelper.getInt("id", jsonMap) + "";
		mapId = JSONHelper.getString("map_id", jsonMap);

		JSONObject pointJSON = jsonMap.optJSONObject("point");
		// Doubles become strings, so xCoord 10 is stored as "10.0", while a plist gives its text
		// as written.
		x = JSONHelper.getDouble("xCoord", pointJSON) + "";
		y = JSONHelper.getDouble("yCoord", pointJSON) + "";

		JSONObject room = jsonMap.optJSONObject("Room");
		// Only the JSON path sets the room's id; the plist path sets just its names.
		this.room.setId(JSONHelper.getInt("id", room));
		this.room.setName(JSONHelper.getString("longStr", room));
		this.room.setShortName(JSONHelper.getString("shortStr", room));

	}

	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
	/**
	 * Returns the room's long name.
	 */
	public String getRoomFull() {
		return room.getName();
	}
	public String getRoomShort() {
		return room.getShortName();
	}
	public void setRoomLong(String roomLong) {
		this.room.setName(roomLong);
	}
	public void setRoomShort(String roomShort) {
		this.room.setShortName(roomShort);
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMapId() {
		return mapId;
	}
	public void setMapId(String mapId) {
		this.mapId = mapId;
	}
	public Room getRoom() {
		return room;
	}
	public void setRoom(Room room) {
		this.room = room;
	}
	public String getExhibitorName() {
		return exhibitorName;
	}
	public void setExhibitorName(String exhibitorName) {
		this.exhibitorName = exhibitorName;
	}

	/**
	 * Equality is by id string alone. Other types are never equal; a null id on this side throws.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MapRoomObject)) return false;
		MapRoomObject r = (MapRoomObject) o;
		return this.id.equals(r.id);
	}

	public boolean isGoogleMaps() {
		return googleMaps;
	}

	public void setGoogleMaps(boolean googleMaps) {
		this.googleMaps = googleMaps;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitiude() {
		return latitiude;
	}

	public void setLatitiude(String latitiude) {
		this.latitiude = latitiude;
	}
}
