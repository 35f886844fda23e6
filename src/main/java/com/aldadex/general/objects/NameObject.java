/*
 * Holds a person's contact record (names, city, company, institution, contact details, note,
 * photo, scan time and sync flags) and converts it between a plist NSDictionary, JSONObject and
 * Java serialization. The dictionary and JSON constructors read one key set ("first", "last",
 * "no_id", "e_info", "scan_date"), and toDictionary writes keys from that set.
 * setAttributesFromExhibitorScan reads a second key set ("firstName", "telephone", "id"), and
 * toJSON writes that one. The id field, with -1 meaning none, drives equals and hashCode. The
 * formatting helpers build display strings from the name, city and institution fields.
 */
package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends PlistObject to use its addToDictionary checks and get*FromDic readers, which both the
 * dictionary constructor and the two writers rely on.
 */
public class NameObject extends PlistObject implements Serializable {

    private static final long serialVersionUID = -5779180278661786641L;
    /**
     * String fields start as "" rather than null, so the length and equals calls in the name
     * helpers and otherAttributesEqual work on a freshly built object.
     */
    protected String title = "";
    protected String firstName = "";
    protected String lastName = "";
    protected String city = "";
    protected String company = "";
    protected String occupation = "";
    protected String subject = "";
    protected String abstract_url = "";
    protected String institution = "";
    /**
     * Unlike the other strings, affiliation starts as null, and only
     * setAttributesFromExhibitorScan or setAffiliation fills it; toJSON skips it while it is null.
     */
    protected String affiliation;
    protected String phone = "";
    protected String type = "";
    protected String email = "";
    protected String homepage = "";
    protected String eInfo = "";
    /**
     * -1 marks a record without an id: getIntegerFromDic returns it for a missing or unparsable
     * "no_id", and equals compares name and city instead when both sides hold it.
     */
    protected int id = -1;
    protected String photo = "";
    protected String externalId = "";
    private String note = "";

    /**
     * Null until set; both readers set it to the epoch (0 ms) rather than null when "scan_date" is
     * absent, and both writers skip it while it is null.
     */
    private DateTime scanDate = null;
    /**
     * toDictionary stores each sync flag only when it is true; the copy constructor clears both.
     */
    private boolean syncedToServer = false;
    private boolean modificationSyncedToServer = false;

    /**
     * Default false; favorited is not read or written by the dictionary or JSON code here.
     */
    private boolean showInCell;
    private boolean guestSpeaker;
    private boolean favorited;

    public NameObject() {

    }

    /**
     * Copies every field, sharing the immutable String and DateTime references, but resets both
     * sync flags to false so the copy counts as not yet sent.
     */
    public NameObject(NameObject nameObject) {
        this.title = nameObject.title;
        this.firstName = nameObject.firstName;
        this.lastName = nameObject.lastName;
        this.city = nameObject.city;
        this.company = nameObject.company;
        this.occupation = nameObject.occupation;
        this.subject = nameObject.subject;
        this.abstract_url = nameObject.abstract_url;
        this.institution = nameObject.institution;
        this.affiliation = nameObject.affiliation;
        this.phone = nameObject.phone;
        this.type = nameObject.type;
        this.email = nameObject.email;
        this.homepage = nameObject.homepage;
        this.eInfo = nameObject.eInfo;
        this.photo = nameObject.photo;
        this.id = nameObject.id;
        this.showInCell = nameObject.showInCell;
        this.guestSpeaker = nameObject.guestSpeaker;
        this.favorited = nameObject.favorited;
        this.externalId = nameObject.externalId;
        this.note = nameObject.note;
        this.scanDate = nameObject.scanDate;
        this.syncedToServer = false;
        this.modificationSyncedToServer = false;
    }

    /**
     * dic must not be null, because getIntegerFromDic and getBooleanFromDic dereference it, and
     * boolean keys must hold NSNumber values. Missing strings become "", a missing id becomes -1
     * and missing booleans become false; affiliation and favorited are not read.
     */
    public NameObject(NSDictionary dic) {
        this.setTitle(getStringFromDic("title", dic));
        this.setFirstName(getStringFromDic("first", dic));
        this.setLastName(getStringFromDic("last", dic));
        this.setCity(getStringFromDic("city", dic));
        this.setCompany(getStringFromDic("company", dic));
        this.setOccupation(getStringFromDic("occupation", dic));
        this.setSubject(getStringFromDic("subject", dic));
        this.setAbstract_url(getStringFromDic("abstract_url", dic));
        this.setType(getStringFromDic("type", dic));
        this.setEmail(getStringFromDic("email", dic));
        this.setInstitution(getStringFromDic("institution", dic));
        this.setPhone(getStringFromDic("phone", dic));
        this.setHomepage(getStringFromDic("homepage", dic));
        this.seteInfo(getStringFromDic("e_info", dic));
        this.setId(getIntegerFromDic("no_id", dic));
        this.setExternalId(getStringFromDic("externalID", dic));
        this.setShowInCell(getBooleanFromDic("showInCell", dic));
        this.setGuestSpeaker(getBooleanFromDic("guestSpeaker", dic));
        this.setPhoto(getStringFromDic("photo", dic));
        this.setNote(getStringFromDic("note", dic));
        // getLongFromDic with default 0 turns a missing or unparsable key (its -1) into 0, so on
        // this path scanDate is the epoch instant, never null.
        this.setScanDate(new DateTime(getLongFromDic("scan_date", 0, dic)));
        this.setSyncedToServer(getBooleanFromDic("syncedToServer", dic));
        this.setModificationSyncedToServer(getBooleanFromDic("modificationSyncedToServer", dic));
    }

    /**
     * Reads the same keys as the dictionary constructor, so a JSON copy of that dictionary layout
     * yields the same fields.
     */
    public NameObject(JSONObject jsonObject) {
        this.setTitle(JSONHelper.getString("title", jsonObject));
        this.setFirstName(JSONHelper.getString("first", jsonObject));
        this.setLastName(JSONHelper.getString("last", jsonObject));
        this.setCity(JSONHelper.getString("city", jsonObject));
        this.setCompany(JSONHelper.getString("company", jsonObject));
        this.setOccupation(JSONHelper.getString("occupation", jsonObject));
        this.setSubject(JSONHelper.getString("subject", jsonObject));
        this.setAbstract_url(JSONHelper.getString("abstract_url", jsonObject));
        this.setType(JSONHelper.getString("type", jsonObject));
        this.setEmail(JSONHelper.getString("email", jsonObject));
        this.setInstitution(JSONHelper.getString("institution", jsonObject));
        this.setPhone(JSONHelper.getString("phone", jsonObject));
        this.setHomepage(JSONHelper.getString("homepage", jsonObject));
        this.seteInfo(JSONHelper.getString("e_info", jsonObject));
        this.setId(JSONHelper.getInt("no_id", jsonObject));
        this.setExternalId(JSONHelper.getString("externalID", jsonObject));
        this.setShowInCell(JSONHelper.getBoolean("showInCell", jsonObject));
        this.setGuestSpeaker(JSONHelper.getBoolean("guestSpeaker", jsonObject));
        this.setPhoto(JSONHelper.getString("photo", jsonObject));
        this.setNote(JSONHelper.getString("note", jsonObject));
        this.setScanDate(new DateTime(JSONHelper.getLong("scan_date", 0, jsonObject)));
        this.setSyncedToServer(JSONHelper.getBoolean("syncedToServer", jsonObject));
        this.setModificationSyncedToServer(JSONHelper.getBoolean("modificationSyncedToServer", jsonObject));
    }

    /**
     * Sets some attributes of the current object based on an exhibitor scan
     * 
     * @param json
     *            the json containing the scan info
     */
    public void setAttributesFromExhibitorScan(JSONObject json) {

        // Only the fields set below are overwritten; title, subject, abstract_url, type, homepage,
        // eInfo, externalId and the boolean flags keep their earlier values.
        int tempId = JSONHelper.getInt("id", json);

        // fall back to attender_id when no id is given
        if (tempId == -1)
            tempId = JSONHelper.getInt("attender_id", json);

        this.setId(tempId);

        this.setFirstName(JSONHelper.getString("firstName", json));
        this.setLastName(JSONHelper.getString("lastName", json));
        this.setEmail(JSONHelper.getString("email", json));
        // The scan JSON calls the phone field "telephone"; toJSON writes the same key, so its
        // output can be read back here.
        this.setPhone(JSONHelper.getString("telephone", json));
        this.setCompany(JSONHelper.getString("company", json));
        this.setOccupation(JSONHelper.getString("occupation", json));
        this.setCity(JSONHelper.getString("city", json));
        this.setInstitution(JSONHelper.getString("institution", json));
        this.setAffiliation(JSONHelper.getString("affiliation", json));
        this.setNote(JSONHelper.getString("note", json));
        this.setPhoto(JSONHelper.getString("photo", json));
        this.setScanDate(new DateTime(JSONHelper.getLong("scan_date", 0, json)));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    /**
     * Returns "Last, First" without trimming, or only the first name when the last name is empty:
     * last "B" and first "A" give "B, A". lastName must be non-null.
     */
    public String getLastFirstName() {
        if (getLastName().length() == 0)
            return getFirstName();
        return getLastName() + ", " + getFirstName();
    }

    /**
     * Trims each part and drops the leading space when the first name is empty: first " A " and
     * last "B " give "A B", and first "" gives "B". An empty last name still leaves a trailing
     * space, so "A" with "" gives "A ".
     */
    public String getFirstLastName() {
        if (getFirstName().length() > 0)
            return getFirstName().trim() + " " + getLastName().trim();
        else
            return getLastName().trim();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns the first non-null, non-empty value among company, city and institution, in that
     * order, or "" if all are blank: company "" and city "C" give "C".
     */
    public String getSubtitle() {
        if (company != null && company.length() > 0)
            return company;
        else if (city != null && city.length() > 0)
            return city;
        else if (institution != null && institution.length() > 0)
            return institution;
        else
            return "";
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Always joins first and last with a space and adds ", city" only for a non-empty city: "A",
     * "B", "C" give "A B, C". equals compares records that have no id by this string.
     */
    public String getFirstLastCity() {
        String toRet = firstName + " " + lastName;
        if (city != null && !city.equals(""))
            toRet += ", " + city;
        return toRet;
    }

    /**
     * Adds the institution after a plain space with no comma: "A B, C" with institution "I" gives
     * "A B, C I".
     */
    public String getFirstLastCityInstitution() {
        String toRet = getFirstLastCity();
        if (institution != null && !institution.equals(""))
            toRet += " " + institution;

        return toRet;
    }

    public String getAbstract_url() {
        return abstract_url;
    }

    public void setAbstract_url(String abstract_url) {
        this.abstract_url = abstract_url;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String geteInfo() {
        return eInfo;
    }

    public void seteInfo(String eInfo) {
        this.eInfo = eInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public boolean getShowInCell() {
        return showInCell;
    }

    public void setShowInCell(boolean showInCell) {
        this.showInCell = showInCell;
    }

    public boolean isGuestSpeaker() {
        return guestSpeaker;
    }

    public void setGuestSpeaker(boolean guestSpeaker) {
        this.guestSpeaker = guestSpeaker;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public DateTime getScanDate() {
        return scanDate;
    }

    public void setScanDate(DateTime scanDate) {
        this.scanDate = scanDate;
    }

    public boolean isSyncedToServer() {
        return syncedToServer;
    }

    public void setSyncedToServer(boolean syncedToServer) {
        this.syncedToServer = syncedToServer;
    }

    public boolean isModificationSyncedToServer() {
        return modificationSyncedToServer;
    }

    public void setModificationSyncedToServer(boolean modificationSyncedToServer) {
        this.modificationSyncedToServer = modificationSyncedToServer;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Creates a NSDictionary to be saved as a plist file.
     * 
     * @return NSDictionary for plist file
     */
    public NSDictionary toDictionary() {
        // Writes a key only when addToDictionary accepts the value, so null or empty strings and
        // false booleans are left out. The dictionary constructor reads these back as "" and
        // false. title, occupation, abstract_url, type, email, phone, homepage and externalId are
        // not written here.
        NSDictionary dic = new NSDictionary();

        if (addToDictionary(firstName))
            dic.put("first", firstName);
        if (addToDictionary(lastName))
            dic.put("last", lastName);
        if (addToDictionary(city))
            dic.put("city", city);
        if (addToDictionary(company))
            dic.put("company", company);
        if (addToDictionary(subject))
            dic.put("subject", subject);
        if (addToDictionary(showInCell))
            dic.put("showInCell", showInCell);
        if (addToDictionary(guestSpeaker))
            dic.put("guestSpeaker", guestSpeaker);
        if (addToDictionary(institution))
            dic.put("institution", institution);
        if (addToDictionary(photo))
            dic.put("photo", photo);
        if (addToDictionary(eInfo))
            dic.put("e_info", eInfo);
        if (addToDictionary(note))
            dic.put("note", note);
        // The null check has to run first. A time of 0 ms still passes addToDictionary(long),
        // which rejects only -1, so an epoch scan date is written as 0.
        if (scanDate != null && addToDictionary(scanDate.getMillis()))
            dic.put("scan_date", scanDate.getMillis());
        if (addToDictionary(syncedToServer))
            dic.put("syncedToServer", syncedToServer);
        if (addToDictionary(modificationSyncedToServer))
            dic.put("modificationSyncedToServer", modificationSyncedToServer);

        // Written unconditionally, so a record without an id stores -1 and reads back as -1.
        dic.put("no_id", id);

        return dic;
    }

    public JSONObject toJSON() {
        // Uses the key names that setAttributesFromExhibitorScan reads ("id", "firstName",
        // "lastName", "telephone"), not the "first", "last" and "no_id" keys of the JSON
        // constructor; null or empty strings are left out.
        JSONObject json = new JSONObject();

        try {
            json.put("id", id);

            if (addToDictionary(firstName))
                json.put("firstName", firstName);
            if (addToDictionary(lastName))
                json.put("lastName", lastName);
            if (addToDictionary(email))
                json.put("email", email);
            if (addToDictionary(phone))
                json.put("telephone", phone);
            if (addToDictionary(company))
                json.put("company", company);
            if (addToDictionary(occupation))
                json.put("occupation", occupation);
            if (addToDictionary(city))
                json.put("city", city);
            if (addToDictionary(institution))
                json.put("institution", institution);
            if (addToDictionary(affiliation))
                json.put("affiliation", affiliation);
            if (addToDictionary(note))
                json.put("note", note);
            if (addToDictionary(photo))
                json.put("photo", photo);
            // Stored as epoch milliseconds, as toDictionary does, so that
            // setAttributesFromExhibitorScan reads it back.
            if (scanDate != null)
                json.put("scan_date", scanDate.getMillis());
        } catch (JSONException e) {
            // The exception is only printed, and the object is returned with the keys that were
            // put before the failure.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public int hashCode() {
        // Uses the id alone. This agrees with equals, because equal objects always share an id,
        // and every record without an id (-1) gets the same hash.
        return this.id;
    }

    @Override
    public boolean equals(Object o) {
        // When both records lack an id, they match on their "first last, city" text; in every
        // other case only the ids count, so an id of -1 never equals a real id.
        if (!(o instanceof NameObject)) return false;
        NameObject other = (NameObject) o;

        if (id == -1 && other.id == -1)
            return this.getFirstLastCity().equals(other.getFirstLastCity());

        return this.id == other.id;
    }

    /**
     * Compares title, names, city, subject, abstract_url, institution, phone, type, email,
     * homepage, eInfo and showInCell, but not the id, company, occupation, affiliation, photo,
     * note, scan date or the other flags. This object's compared strings must be non-null.
     */
    public boolean otherAttributesEqual(NameObject other) {
        return title.equals(other.title) && firstName.equals(other.firstName) && lastName.equals(other.lastName)
                && city.equals(other.city) && subject.equals(other.subject)
                && abstract_url.equals(other.abstract_url) && institution.equals(other.institution)
                && phone.equals(other.phone) && type.equals(other.type) && email.equals(other.email)
                && homepage.equals(other.homepage) && eInfo.equals(other.eInfo) && showInCell == other.showInCell;
    }

    @Override
    public String toString() {
        // Same text as getFirstLastCity with ", id: " and the id added, e.g. "A B, C, id: 7".
        String toRet = firstName + " " + lastName;
        if (city != null && !city.equals(""))
            toRet += ", " + city;
        toRet += ", id: " + id;
        return toRet;
    }

    public String fullString() {
        // Joins the fields with single spaces and keeps empty ones; through string concatenation a
        // null field appears as the text "null".
        return title
                + " " + firstName
                + " " + lastName
                + " " + city
                + " " + subject
                + " " + institution
                + " " + type
                + " " + eInfo;
    }

}
