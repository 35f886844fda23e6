/*
 * Holds one push or newsfeed message: its text, target platforms, category ids, handling flags and
 * action data, and turns part of it into a property-list dictionary. The fields are protected so
 * that subclasses such as SentPush can fill them directly from parsed input.
 */
package com.aldadex.general.push;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;

public class Push extends PlistObject
{
    protected String project;
    protected String title;
    protected String message;
    protected int id;
    protected boolean toIos;
    protected boolean toAndroid;
    protected boolean isPush;          // Handle this as a push notification
    protected boolean isNewsFeed;      // Handle this as a newsfeed element

    /**
     * Action data; PushListView builds a Pushable from the message only when method is non-empty.
     */
    protected String method;
    protected String object;
    protected String secondaryObject;

    /**
     * May be null; toDictionary then writes no categories key.
     */
    private ArrayList<Integer> categories;

    public String getProject()
    {
        return project;
    }

    public void setProject(String project)
    {
        this.project = project;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public boolean isToIos()
    {
        return toIos;
    }

    public void setToIos(boolean toIos)
    {
        this.toIos = toIos;
    }

    public boolean isToAndroid()
    {
        return toAndroid;
    }

    public void setToAndroid(boolean toAndroid)
    {
        this.toAndroid = toAndroid;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<Integer> getCategories()
    {
        return categories;
    }

    public void setCategories(ArrayList<Integer> categories)
    {
        this.categories = categories;
    }

    public boolean isPush()
    {
        return isPush;
    }

    public void setPush(boolean isPush)
    {
        this.isPush = isPush;
    }

    public boolean isNewsFeed()
    {
        return isNewsFeed;
    }

    public void setNewsFeed(boolean isNewsFeed)
    {
        this.isNewsFeed = isNewsFeed;
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getObject()
    {
        return object;
    }

    public void setObject(String object)
    {
        this.object = object;
    }

    public String getSecondaryObject()
    {
        return secondaryObject;
    }

    public void setSecondaryObject(String secondaryObject)
    {
        this.secondaryObject = secondaryObject;
    }

    /**
     * Writes the keys id, title, message, to_ios and to_android, each only when the inherited
     * addToDictionary check passes for that value.
     */
    public NSDictionary toDictionary()
    {
        NSDictionary dict = new NSDictionary();
        if (addToDictionary(id))
            dict.put("id", id);

        if (addToDictionary(title))
            dict.put("title", title);

        if (addToDictionary(message))
            dict.put("message", message);

        if (addToDictionary(toIos))
            dict.put("to_ios", toIos);

        if (addToDictionary(toAndroid))
            dict.put("to_android", toAndroid);

        // Categories become an NSArray of the same length in list order, e.g. [3, 7] stored at
        // indexes 0 and 1; an empty or null list adds no key.
        if (categories != null && categories.size() > 0)
        {
            NSArray array = new NSArray(categories.size());
            for (int i = 0; i < categories.size(); i++)
            {
                array.setValue(i, categories.get(i));
            }
            dict.put("categories", array);
        }

        return dict;
    }

}
