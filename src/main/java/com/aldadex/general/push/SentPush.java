/*
 * Adds a sent time to Push and builds a message from either a property-list dictionary or a JSON
 * object, reading the same keys for id, title, message and action fields. toDictionary extends the
 * parent's output with that time.
 */
package com.aldadex.general.push;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONObject;

public class SentPush extends Push
{
    private Timestamp when;

    public SentPush()
    {
        super();
    }

    public SentPush(NSDictionary obj)
    {
        // The dictionary form also carries the push and newsfeed flags, under the keys isPush and
        // isNews.
        setId(getIntegerFromDic("id", obj));
        setTitle(getStringFromDic("title", obj));
        setMessage(getStringFromDic("message", obj));
        setPush(getBooleanFromDic("isPush", obj));
        setNewsFeed(getBooleanFromDic("isNews", obj));
        setMethod(getStringFromDic("objectType", obj));
        // When objectType yields an empty string, the Selector key supplies the method instead.
        if (getMethod().length() == 0)
            setMethod(getStringFromDic("Selector", obj));
        setObject(getStringFromDic("object", obj));
        setSecondaryObject(getStringFromDic("secondaryObject", obj));

        // Without a date, when stays null and toDictionary writes no date key.
        Date date = getDateFromDic("date", obj);
        if (date != null)
            setWhen(new Timestamp(date.getTime()));
    }

    public SentPush(JSONObject obj)
    {
        id = JSONHelper.getInt("id", obj);
        title = JSONHelper.getString("title", obj);
        message = JSONHelper.getString("message", obj);

        // Fields are assigned directly here, with the same objectType-then-Selector fallback as
        // the dictionary constructor.
        method = JSONHelper.getString("objectType", obj);
        if (getMethod().length() == 0)
            method = JSONHelper.getString("Selector", obj);
        object = JSONHelper.getString("object", obj);
        secondaryObject = JSONHelper.getString("secondaryObject", obj);

        Date date = JSONHelper.getDate("date", obj);
        if (date != null)
            setWhen(new Timestamp(date.getTime()));

        // Entries read from JSON are treated as pushes, not as newsfeed items
        isPush = true;
        isNewsFeed = false;
    }

    public Timestamp getWhen()
    {
        return when;
    }

    public void setWhen(Timestamp when)
    {
        this.when = when;
    }

    @Override
    public NSDictionary toDictionary()
    {
        NSDictionary dict = super.toDictionary();
        // Stored as a Date so the property list holds a date value; omitted when when is null.
        if (when != null)
            dict.put("date", new Date(when.getTime()));

        return dict;
    }
}
