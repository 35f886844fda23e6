package com.aldadex.general.objects;

import android.content.Context;

import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One programme item (event, session, abstract or block) of the scheme. The id decides equality;
 * -1 means no id, and a block id below 0 means no parent block. schemeDetail is the 0-based day
 * index from the settings' start date. Strings are never null.
 */
public class PdfObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id = -1;
	private int blockId = -1;
	private int schemeDetail = -1;
	private int startHour, startMinute, endHour, endMinute;
	private String title = "";
	private String type = "";
	private String typeShort = "";
	private String abstractType = "";
	private String abstractNbr = "";
	private String abstractUrl = "";
	private String posterUrl = "";
	private String moderator = "";
	private String institution = "";
	private String email = "";
	private String homepage = "";
	private String eInfo = "";
	private boolean abstractApproved;
	private boolean schemeApproved = true;
	private boolean useCount;
	private Room room = new Room();
	private ArrayList<Category> categories = new ArrayList<>();
	private ArrayList<NameHolder> authors = new ArrayList<>();
	private ArrayList<Presentation> presentations = new ArrayList<>();

	public PdfObject() {
	}

	/**
	 * The room comes from the nested "Room" dictionary.
	 */
	public PdfObject(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		blockId = getIntegerFromDic("blockId", dic);
		schemeDetail = getIntegerFromDic("schemeDetail", dic);
		startHour = Math.max(0, getIntegerFromDic("startHour", dic));
		startMinute = Math.max(0, getIntegerFromDic("startMinute", dic));
		endHour = Math.max(0, getIntegerFromDic("endHour", dic));
		endMinute = Math.max(0, getIntegerFromDic("endMinute", dic));
		title = getStringFromDic("title", dic);
		type = getStringFromDic("type", dic);
		typeShort = getStringFromDic("typeShort", dic);
		abstractType = getStringFromDic("abstractType", dic);
		abstractNbr = getStringFromDic("abstractNbr", dic);
		abstractUrl = getStringFromDic("abstractUrl", dic);
		posterUrl = getStringFromDic("posterUrl", dic);
		moderator = getStringFromDic("moderator", dic);
		institution = getStringFromDic("institution", dic);
		email = getStringFromDic("email", dic);
		homepage = getStringFromDic("homepage", dic);
		eInfo = getStringFromDic("e_info", dic);
		abstractApproved = getBooleanFromDic("abstractApproved", dic);
		schemeApproved = getBooleanFromDicWithTrueAsDefault("schemeApproved", dic);
		useCount = getBooleanFromDic("useCount", dic);
		if (dic.objectForKey("Room") != null)
			room = new Room((NSDictionary) dic.objectForKey("Room"));
		categories = getCategoriesFromArray("categories", dic);
		NSArray arr = (NSArray) dic.objectForKey("authors");
		if (arr != null) {
			for (int i = 0; i < arr.count(); i++)
				authors.add(new NameHolder((NSDictionary) arr.objectAtIndex(i)));
		}
		arr = (NSArray) dic.objectForKey("presentations");
		if (arr != null) {
			for (int i = 0; i < arr.count(); i++)
				presentations.add(new Presentation((NSDictionary) arr.objectAtIndex(i)));
		}
	}

	/**
	 * Same keys as the plist, except that the room is "room_id", looked up in the settings'
	 * rooms.
	 */
	public PdfObject(JSONObject json, SettingsList sl) {
		id = JSONHelper.getInt("id", json);
		blockId = JSONHelper.getInt("blockId", json);
		schemeDetail = JSONHelper.getInt("schemeDetail", json);
		startHour = Math.max(0, JSONHelper.getInt("startHour", json));
		startMinute = Math.max(0, JSONHelper.getInt("startMinute", json));
		endHour = Math.max(0, JSONHelper.getInt("endHour", json));
		endMinute = Math.max(0, JSONHelper.getInt("endMinute", json));
		title = JSONHelper.getString("title", json);
		type = JSONHelper.getString("type", json);
		typeShort = JSONHelper.getString("typeShort", json);
		abstractType = JSONHelper.getString("abstractType", json);
		abstractNbr = JSONHelper.getString("abstractNbr", json);
		abstractUrl = JSONHelper.getString("abstractUrl", json);
		posterUrl = JSONHelper.getString("posterUrl", json);
		moderator = JSONHelper.getString("moderator", json);
		institution = JSONHelper.getString("institution", json);
		email = JSONHelper.getString("email", json);
		homepage = JSONHelper.getString("homepage", json);
		eInfo = JSONHelper.getString("e_info", json);
		abstractApproved = JSONHelper.getBoolean("abstractApproved", json);
		schemeApproved = json.optBoolean("schemeApproved", true);
		useCount = JSONHelper.getBoolean("useCount", json);
		int roomId = JSONHelper.getInt("room_id", json);
		for (Room r : sl.getRooms()) {
			if (r.getId() == roomId)
				room = r;
		}
		categories = JSONHelper.getCategoriesFromArray("categories", json);
		authors = JSONHelper.getNameObjectsFromArray("authors", json);
		presentations = JSONHelper.getPresentationsFromArray("presentations", json);
	}

	public int getId() {
		return id;
	}

	public int getBlockId() {
		return blockId;
	}

	public int getSchemeDetail() {
		return schemeDetail;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public int getEndHour() {
		return endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	/**
	 * "HH:mm-HH:mm", e.g. "09:00-10:30".
	 */
	public String getTime() {
		return String.format(Locale.US, "%02d:%02d-%02d:%02d", startHour, startMinute, endHour, endMinute);
	}

	/**
	 * The day name and the time, e.g. "Monday, 09:00-10:30", in US form when the settings say so.
	 */
	public String getDayAndTime(Context context) {
		SettingsList sl = ((Global) context.getApplicationContext()).getSL();
		String time = sl.isUseUSTimeSettings()
				? DateHelper.convertToUSTimeFormat(startHour, startMinute, endHour, endMinute) : getTime();
		ArrayList<String> days = DateHelper.getDayStringsToSchedule();
		if (schemeDetail >= 0 && schemeDetail < days.size())
			return days.get(schemeDetail) + ", " + time;
		return time;
	}

	/**
	 * Whether this approved item runs on the given day at the given time. With minuteOfDay the
	 * minute counts from midnight, otherwise from the given hour.
	 */
	public boolean isOngoing(int day, int hour, int minute, boolean minuteOfDay) {
		int now = minuteOfDay ? minute : hour * 60 + minute;
		return schemeApproved && day == schemeDetail && now >= startHour * 60 + startMinute
				&& now < endHour * 60 + endMinute;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The type, or the short type when no long one is given.
	 */
	public String getType() {
		return type.length() > 0 ? type : typeShort;
	}

	/**
	 * The short type ("BLOCK" for blocks), or the type when no short one is given.
	 */
	public String getTypeShort() {
		return typeShort.length() > 0 ? typeShort : type;
	}

	public String getAbstractType() {
		return abstractType;
	}

	public String getAbstractNbr() {
		return abstractNbr;
	}

	public String getAbstractUrl() {
		return abstractUrl;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public String getModerator() {
		return moderator;
	}

	public String getInstitution() {
		return institution;
	}

	public String getEmail() {
		return email;
	}

	public String getHomepage() {
		return homepage;
	}

	public String geteInfo() {
		return eInfo;
	}

	public boolean isAbstractApproved() {
		return abstractApproved;
	}

	public boolean isSchemeApproved() {
		return schemeApproved;
	}

	public boolean getUseCount() {
		return useCount;
	}

	public void setRoom(Room room) {
		this.room = room;
	}

	/**
	 * The room id as text, matched against the map room ids; "" without a room.
	 */
	public String getRoomId() {
		return room.getId() < 0 ? "" : String.valueOf(room.getId());
	}

	/**
	 * "#" stands for no room.
	 */
	public String getRoomName() {
		return room.getName();
	}

	public String getRoomShort() {
		return room.getShortName();
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public boolean hasCategory(int categoryId) {
		for (Category category : categories) {
			if (category.getId() == categoryId)
				return true;
		}
		return false;
	}

	public int getCategoryFirstId() {
		return categories.size() > 0 ? categories.get(0).getId() : -1;
	}

	/**
	 * The first of this item's category ids that is in the set, or -1.
	 */
	public int getCategoryFirstIdWithSelected(HashSet<Integer> selectedIds) {
		for (Category category : categories) {
			if (selectedIds.contains(category.getId()))
				return category.getId();
		}
		return -1;
	}

	public String getCategoriesLongText() {
		return getCategoriesLongTextWithSelected(new HashSet<String>());
	}

	/**
	 * The long names of the categories among the selected long names; all when none is selected.
	 */
	public String getCategoriesLongTextWithSelected(HashSet<String> selectedNames) {
		StringBuilder sb = new StringBuilder();
		for (Category category : categories) {
			if (selectedNames.isEmpty() || selectedNames.contains(category.getName()))
				sb.append(sb.length() > 0 ? ", " : "").append(category.getName());
		}
		return sb.toString();
	}

	public String getCategoriesShortText() {
		StringBuilder sb = new StringBuilder();
		for (Category category : categories)
			sb.append(sb.length() > 0 ? ", " : "").append(category.getShortName());
		return sb.toString();
	}

	public ArrayList<NameHolder> getAuthorsArray() {
		return authors;
	}

	public ArrayList<Presentation> getPresentations() {
		return presentations;
	}

	/**
	 * The authors that exist among the name objects.
	 */
	public ArrayList<NameObject> getNameObjects() {
		return Helper.convertHolderToNameObjectsArray(authors);
	}

	/**
	 * The first author as "Last, First", or "".
	 */
	public String getAuthorLastFirst() {
		ArrayList<NameObject> names = getNameObjects();
		return names.size() > 0 ? names.get(0).getLastFirstName() : "";
	}

	/**
	 * All authors' names and the moderator, for searching.
	 */
	public String getAuthorsAndCoAuthorsAndModerators() {
		StringBuilder sb = new StringBuilder();
		for (NameObject nameObject : getNameObjects())
			sb.append(nameObject.getFirstLastName()).append(", ");
		return sb.append(moderator).toString();
	}

	public String getPeopleToShowInCell() {
		return getPeopleToShowInCell(false);
	}

	public String getPeopleToShowInCellLastFirst() {
		return getPeopleToShowInCell(true);
	}

	/**
	 * The names of the authors flagged showInCell, joined with ", " ("; " in last-first form).
	 */
	private String getPeopleToShowInCell(boolean lastFirst) {
		StringBuilder sb = new StringBuilder();
		for (NameHolder holder : authors) {
			NameObject nameObject = holder.getShowInCell() ? Helper.getNameObjectWithId(holder.getId()) : null;
			if (nameObject != null) {
				if (sb.length() > 0)
					sb.append(lastFirst ? "; " : ", ");
				sb.append(lastFirst ? nameObject.getLastFirstName() : nameObject.getFirstLastName());
			}
		}
		return sb.toString();
	}

	/**
	 * Compares the descriptive fields but not the id.
	 */
	public boolean otherAttributesEqual(PdfObject o) {
		return title.equals(o.title) && type.equals(o.type) && typeShort.equals(o.typeShort)
				&& schemeDetail == o.schemeDetail && blockId == o.blockId && getTime().equals(o.getTime())
				&& getRoomName().equals(o.getRoomName()) && moderator.equals(o.moderator)
				&& institution.equals(o.institution) && eInfo.equals(o.eInfo) && abstractUrl.equals(o.abstractUrl)
				&& posterUrl.equals(o.posterUrl) && schemeApproved == o.schemeApproved
				&& categories.equals(o.categories) && authors.equals(o.authors);
	}

	/**
	 * Equal to a PdfObject with the same id, and to a favourite Holder of this event.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PdfObject)
			return id == ((PdfObject) o).id;
		return o instanceof Holder && o.equals(this);
	}

	@Override
	public int hashCode() {
		return id;
	}
}
