/*
 * Builds one grid button from a plist dictionary and holds its fields. The constructor reads each
 * field through the PlistObject helpers. For several fields it tries more than one key spelling in
 * a fixed order and keeps the first non-empty value. Grid placement is held in row, col, rowSpan
 * and colSpan, and the setters clamp negative values. calculateSpan works out a button's spans
 * from a row-major list of buttons, counting neighbouring cells whose localized text is "LOGO".
 * SlideMenuConfig creates one instance for each menu entry it parses.
 */
package com.aldadex.general.config;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;

public class HomeButton extends PlistObject {

    private static final String TAG = "Holder";

    private String localizedName = "";
    private String method = "";
    private String foregroundImage = "";
    private String object = "";
    private String secondaryObject = "";
    private String color = "";
    private String textColor = "";
    /**
     * Unlike the other strings, imageColor has no empty default, so it stays null after the
     * no-argument constructor until it is set.
     */
    private String imageColor;

    /**
     * The setters keep row and col at 0 or above, and turn a negative span into 1; a span given as
     * 0 is stored as 0.
     */
    private int row, col, rowSpan, colSpan;
    private boolean ignoreBorderInset;
    private boolean ignoreBorderInsetHorizontal;
    private boolean ignoreBorderInsetVertical;

    private String backgroundImage = "";

    /**
     * Leaves every string empty except imageColor (null), every int 0 and every boolean false.
     */
    public HomeButton() {}

    /**
     * Each fallback step calls length() on the value read before it, so the chains rely on
     * getStringFromDic giving a non-null string for a key that is absent.
     */
    public HomeButton(NSDictionary dic, Global global) {

        // The localized text is read from the "Controller" key, and this is the value
        // calculateSpan compares with "LOGO".
        setLocalizedText(getStringFromDic("Controller", dic));

        // Five spellings are tried in order, and each later one is read only while the result is
        // still empty; a dictionary holding only "image" misses four times and then uses that key.
        setForegroundImage(getStringFromDic("ForegroundImage", dic));
        if (foregroundImage.length() == 0) {
            setForegroundImage(getStringFromDic("foregroundImage", dic));
        }
        if (foregroundImage.length() == 0) {
            setForegroundImage(getStringFromDic("ImageName", dic));
        }
        if (foregroundImage.length() == 0) {
            setForegroundImage(getStringFromDic("Image", dic));
        }
        if (foregroundImage.length() == 0) {
            setForegroundImage(getStringFromDic("image", dic));
        }

        // The method name comes from the "Selector" key, with no alternative spelling.
        setMethod(getStringFromDic("Selector", dic));

        setObject(getStringFromDic("Object", dic));
        if (object.length() == 0) {
            setObject(getStringFromDic("object", dic));
        }

        // The lowercase key is tried first here, while Object and Color try the capitalised
        // spelling first.
        setSecondaryObject(getStringFromDic("secondaryObject", dic));
        if (secondaryObject.length() == 0) {
            setSecondaryObject(getStringFromDic("SecondaryObject", dic));
        }

        setColor(getStringFromDic("Color", dic));
        if (color.length() == 0) {
            setColor(getStringFromDic("color", dic));
        }
        // textColor has a single key and no fallback, so a capitalised key is not read.
        setTextColor(getStringFromDic("textColor", dic));

        setImageColor(getStringFromDic("imageColor", dic));
        if (imageColor.length() == 0) {
            setImageColor(getStringFromDic("ImageColor", dic));
        }

        setBackgroundImage(getStringFromDic("BackgroundImage", dic));

        // The spans and the position go through their setters, so a negative rowspan becomes 1 and
        // a negative row becomes 0.
        setRowSpan(getIntegerFromDic("rowspan", dic));
        setColSpan(getIntegerFromDic("colspan", dic));
        setRow(getIntegerFromDic("row", dic));
        setCol(getIntegerFromDic("col", dic));

        setIgnoreBorderInset(getBooleanFromDic("ignoreBorderInset", dic));
        setIgnoreBorderInsetHorizontal(getBooleanFromDic("ignoreBorderInsetHorizontal", dic));
        setIgnoreBorderInsetVertical(getBooleanFromDic("ignoreBorderInsetVertical", dic));

    }

    public String getLocalizedText() {
        return localizedName;
    }

    public void setLocalizedText(String localizedName) {
        this.localizedName = localizedName;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getForegroundImage() {
        return foregroundImage;
    }

    public void setForegroundImage(String foregroundImage) {
        this.foregroundImage = foregroundImage;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getSecondaryObject() {
        return secondaryObject;
    }

    public void setSecondaryObject(String secondaryObject) {
        this.secondaryObject = secondaryObject;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        // The constructor can call this twice, so an empty first value is logged before the
        // fallback key is read.
        LogHelper.debug(TAG, "settingColor: "+color);
        this.color = color;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getImageColor() {
        return imageColor;
    }

    public void setImageColor(String imageColor) {
        this.imageColor = imageColor;
    }

    /**
     * Returns {rowSpan, colSpan}, both starting at 1. buttons is read as a row-major grid, so cell
     * (r, c) sits at index r * cols + c, and the list must hold at least rows * cols entries.
     * Each "LOGO" cell directly below in this column, or directly to the right in this row, adds
     * one, and counting stops at the first cell that is not "LOGO".
     */
    public int[] calculateSpan(ArrayList<HomeButton> buttons, int currRow, int currCol, int rows, int cols) {
        LogHelper.debug(TAG, "calculateSpan() - buttons.size():"+buttons.size()+", currRow: "+currRow+", currCol: "+currCol+", rows: "+rows+", cols: "+cols);
        int[] span = new int[2];
        span[0] = 1;
        span[1] = 1;
        for (int i = currRow+1; i < rows; i++) {
            LogHelper.debug(TAG, "i: "+i);
            // With rows 3, cols 3, currRow 0 and currCol 1, this checks index 4, then 7 if 4 is
            // "LOGO". If both are "LOGO", span[0] ends at 3. A null localized text here throws.
            if (buttons.get(i * cols + currCol).getLocalizedText().equals("LOGO"))
                span[0]++;
            else
                break;
        }
        // With rows 3, cols 3, currRow 1 and currCol 0, this checks index 4 and then 5; if 4 is
        // not "LOGO", span[1] stays 1.
        for (int j = currCol+1; j < cols; j++) {
            LogHelper.debug(TAG, "j: "+j);
            if (buttons.get(currRow * cols + j).getLocalizedText().equals("LOGO"))
                span[1]++;
            else
                break;
        }

        // The two counts are taken separately along a straight line, so the diagonal cells of the
        // spanned rectangle are never checked.
        return span;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        LogHelper.debug(TAG, "setCol: "+col);
        if (col < 0)
            this.col = 0;
        else
            this.col = col;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        LogHelper.debug(TAG, "setRow: "+row);
        if (row < 0)
            this.row = 0;
        else
            this.row = row;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        // Only negative values are replaced, so an explicit 0 passes through unchanged.
        if (colSpan < 0)
            this.colSpan = 1;
        else
            this.colSpan = colSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        if (rowSpan < 0)
            this.rowSpan = 1;
        else
            this.rowSpan = rowSpan;
    }

    /**
     * The dictionary constructor never sets this flag, so it stays false unless the setter is
     * called.
     */
    public boolean isHeadSlideMenu() {
        return headSlideMenu;
    }

    public void setHeadSlideMenu(boolean headSlideMenu) {
        this.headSlideMenu = headSlideMenu;
    }

    private boolean headSlideMenu;

    public boolean isIgnoreBorderInset() {
        return ignoreBorderInset;
    }

    public void setIgnoreBorderInset(boolean ignoreBorderInset) {
        this.ignoreBorderInset = ignoreBorderInset;
    }

    public boolean isIgnoreBorderInsetHorizontal() {
        return ignoreBorderInsetHorizontal;
    }

    public void setIgnoreBorderInsetHorizontal(boolean ignoreBorderInsetHorizontal) {
        this.ignoreBorderInsetHorizontal = ignoreBorderInsetHorizontal;
    }

    public boolean isIgnoreBorderInsetVertical() {
        return ignoreBorderInsetVertical;
    }

    public void setIgnoreBorderInsetVertical(boolean ignoreBorderInsetVertical) {
        this.ignoreBorderInsetVertical = ignoreBorderInsetVertical;
    }
}
