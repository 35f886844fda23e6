/*
 * Holds the height, background colour, text colour and timer of a news feed, read from a plist
 * dictionary, and puts defaults in place of empty colours or a timer that is not positive.
 */
package com.aldadex.general.config;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

public class NewsFeed extends PlistObject {

    /**
     * The same 0.1 is passed as the fallback to getDoubleFromDic, so the dictionary constructor
     * keeps it when no height is read.
     */
    private double height = 0.1;
    private String backgroundColor;
    private String textColor;
    private int timer;

    public NewsFeed() {
        backgroundColor = "#ffffff";
        textColor = "#000000";
        timer = 5;
    }

    /**
     * Raw values are stored first and defaults are applied after; a timer read as 0 or -3 becomes
     * 5, and an empty text colour becomes "#000000".
     */
    public NewsFeed(NSDictionary dic) {
        // This assignment is overwritten by setTimer below; the later check is what restores 5.
        timer = 5;
        setHeight(getDoubleFromDic("height", dic, 0.1));
        setBackgroundColor(getStringFromDic("backgroundColor", dic));
        setTextColor(getStringFromDic("textColor", dic));
        setTimer(getIntegerFromDic("timer", dic));

        if (textColor.length() == 0)
            textColor = "#000000";
        if (backgroundColor.length() == 0)
            backgroundColor = "#ffffff";
        if (timer <= 0)
            timer = 5;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTimer() {
        return timer;
    }

    /**
     * The setter applies none of the constructor's rules, so 0 or a negative timer is kept as
     * given.
     */
    public void setTimer(int timer) {
        this.timer = timer;
    }
}
