/*
 * Gathers static utilities used across the app: colour parsing and formatting, lookups into the
 * shared Global app state for names and events, a jump-to-section menu for list views, binary
 * object storage on disk, screen orientation detection, and wrappers that pick the right Android
 * API for the running SDK level. Many methods fetch Global.getAppState() on each call, and the
 * class holds no state beyond its log tag.
 */
package com.aldadex.general.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * This class provides some common helper methods.
 */
public class Helper {

    public static final String TAG = "Helper";

    /**
     * Accepts colours with or without a leading '#' in #RGB, #RRGGBB or #AARRGGBB form and returns
     * transparent for null or any other length. For example, "abc" becomes "#abc" and is expanded
     * to "#aabbcc", while "12" becomes "#12" and is rejected as too short. A string of valid
     * length with non-hex characters still reaches Color.parseColor, which throws
     * IllegalArgumentException.
     */
    public static int parseColor(String color) {
        LogHelper.debug(TAG, "Color in: " + color);
        if (color == null) {
            return Color.TRANSPARENT;
        }
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        if (color.length() < 4) {
            return Color.TRANSPARENT;
        }
        // The short #RGB form doubles each digit, because Color.parseColor does not take three
        // digits.
        if (color.length() == 4) {
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3);
        }
        if (color.length() != 7 && color.length() != 9) {
            return Color.TRANSPARENT;
        } else {
            LogHelper.debug(TAG, "Color out: " + color + ", int: " + Color.parseColor(color));
            return Color.parseColor(color);
        }
    }

    /**
     * Get the person name with given ID
     *
     * @param id person id
     * @return name
     */
    public static NameObject getNameObjectWithId(int id) {
        Global appState = Global.getAppState();
        return appState.getNameObject(id);
    }

    /**
     * Method to get events with given block id
     *
     * @param blockId block id
     * @return event list
     */
    public static ArrayList<PdfObject> getEventsWithBlockId(int blockId) {
        Global appState = Global.getAppState();
        ArrayList<PdfObject> eventListWithBlockId = new ArrayList<PdfObject>();

        // Events are resolved through the block-to-event id sets. An unknown block yields an empty
        // list, and the order follows HashSet iteration, not event id.
        HashMap<Integer, HashSet<Integer>> blockToEventIds = appState.getBlockToEventIds();
        if (blockToEventIds.containsKey(blockId)) {
            HashSet<Integer> eventSet = blockToEventIds.get(blockId);
            for (Integer eventId : eventSet) {
                PdfObject o = appState.getEventWithId(eventId);
                eventListWithBlockId.add(o);
            }
        }

        return eventListWithBlockId;
    }

    /**
     * Method to check if events should be shown
     * Events are hidden when the list has more than 20 entries, unless that is disabled in the settings
     */

    public static boolean showEventsInGeneral(ArrayList<PdfObject> eventList) {
        SettingsList sl = Global.getAppState().getSL();
        boolean showEvents = sl.isEventsInGeneral();

        // overwrite general setting
        if (!sl.isUseDisableAutoCorrespondingEvents() && (eventList != null && eventList.size() > 20)) {
            showEvents = false;
        }

        return showEvents;
    }

    /**
     * Rebuilds the jump menu on each call. The old item with the jump-to-section id is removed
     * first, then a submenu gets one item per entry of idList, with id jumpToSectionId plus that
     * entry and its title from titleMap. Each entry also serves as the list position to scroll to.
     */
    public static Menu addJumpToMenu(ArrayList<Integer> idList,
                                     HashMap<Integer, String> titleMap, Menu menu, ListView listView, int headerHeight) {
        Global appState = Global.getAppState();
        final ListView listViewFinal = listView;
        final int headerHeightFinal = headerHeight;

        int jumpToSectionId = appState.getResources()
                .getInteger(R.integer.jump_to_section_id);

        if (menu.findItem(jumpToSectionId) != null) {
            menu.removeItem(jumpToSectionId);
        }

        SubMenu sub = menu.addSubMenu("Jump to section");

        for (int j = 0; j < idList.size(); j++) {
            final int key = idList.get(j);
            final MenuItem submenu = sub.add(sub.getItem().getItemId(),
                    jumpToSectionId + key, 100, titleMap.get(key));

            // add an OnClickListener on that menu item
            submenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // setSelection jumps at once, then after 200 ms a 100 ms smooth scroll moves
                    // the row to an offset of minus the header height from the top.
                    listViewFinal.setSelection(key);
                    listViewFinal.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listViewFinal.smoothScrollToPositionFromTop(key,
                                    -headerHeightFinal, 100);
                        }
                    }, 200);
                    // Returning false lets the menu carry on with its normal handling of the
                    // click.
                    return false;
                }
            });
        }
        return menu;
    }

    public static ArrayList<NameObject> convertHolderToNameObjectsArray(
            ArrayList<NameHolder> nameHolderList) {

        // A null holder list gives an empty list. Holders whose id resolves to no name are
        // skipped, so the result can be shorter than the input.
        if (nameHolderList == null) {
            return new ArrayList<NameObject>();
        }

        ArrayList<NameObject> nameList = new ArrayList<NameObject>();

        for (NameHolder nameHolder : nameHolderList) {
            NameObject nameObject = Helper.getNameObjectWithId(nameHolder.getId());

            if (nameObject != null) {
                nameList.add(nameObject);
            }
        }

        return nameList;
    }

    /**
     * Method to get package name depending on file name/type
     */
    public static String getPackageNameFromFilename(String fn) {
        String packageName = "";

        // Matching on the extension ignores case; a name with no matching extension returns an
        // empty string.
        fn = fn.toLowerCase();

        if (fn.endsWith(".pdf")) {
            packageName = "com.google.android.apps.pdfviewer";
        } else if (fn.endsWith(".doc") || fn.endsWith(".docx")) {
            packageName = "com.google.android.apps.docs.editors.docs";
        } else if (fn.endsWith(".xls") || fn.endsWith(".xlsx")) {
            packageName = "com.google.android.apps.docs.editors.sheets";
        } else if (fn.endsWith(".ppt") || fn.endsWith(".pptx")) {
            packageName = "com.google.android.apps.pdfviewer";
        }

        return packageName;
    }

    public static Locale createLocale(String language) {
        Locale newLocale;

        // Locale.Builder is used only from Lollipop on. It checks the language and throws
        // IllformedLocaleException on a malformed value, while the older constructor takes any
        // string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            newLocale = new Locale(language);
        } else {
            newLocale = new Locale.Builder().setLanguage(language).build();
        }

        return newLocale;
    }

    public static Object readObjectFromDisk(String fn) throws IOException,
            ClassNotFoundException {
        // do a binary load of the objects
        Global appState = Global.getAppState();
        FileInputStream fis = appState.getFileInputStream(fn);
        // The finally block closes the file stream even when readObject throws and the object
        // stream's close is never reached.
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object o = ois.readObject();
            ois.close();
            return o;
        } finally {
            fis.close();
        }
    }

    public static void writeObjectToDisk(String fn, Object o)
            throws IOException {
        // do a binary save of the objects
        Global appState = Global.getAppState();
        FileOutputStream fos = appState.getFileOutputStream(fn);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(o);
            // Flushing pushes the buffered serialized bytes to the file before the streams are
            // closed.
            oos.flush();
            oos.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Turns the display rotation into an ActivityInfo orientation constant. It decides whether the
     * device's natural orientation is landscape or portrait by comparing pixel width and height.
     */
    public static int getCurrentScreenRotation(Activity activity) {
        int screenOrientation;

        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int widthPixels = dm.widthPixels;
        final int heightPixels = dm.heightPixels;
        // device whose natural orientation is landscape
        if ((rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180 || heightPixels <= widthPixels) && (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270 || widthPixels <= heightPixels)) {
            // This branch runs when rotation 0 or 180 comes with width at least height, or
            // rotation 90 or 270 with height at least width. For such a device rotation 0 is
            // landscape, so a display at rotation 0 that is 1280 pixels wide and 800 high gets
            // SCREEN_ORIENTATION_LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_90:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_0:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to landscape.");
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        } else {
            // Devices that are naturally portrait land here: at rotation 90 with 1920 by 1080
            // pixels, the result is SCREEN_ORIENTATION_LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to portrait.");
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        return screenOrientation;
    }

    /*
	 * Check if screen is in landscape mode
	 */
    public static boolean isLandscape(Activity activity) {
        int orientation = Helper.getCurrentScreenRotation(activity);

        // Normal and reverse landscape both count.
        return (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                || (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    public static Uri getUriFromFile(File file) {
        Global appState = Global.getAppState();
        Uri uri;

        // From Android N on, a content URI is built through FileProvider with the package name
        // plus ".provider" as authority, since passing a file URI to another app throws
        // FileUriExposedException there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(Global.getContext(), appState.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static Spanned convertToHtml(String html) {
        Spanned styledText;

        // FROM_HTML_MODE_LEGACY keeps the behaviour of the one-argument fromHtml used on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            styledText = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            styledText = Html.fromHtml(html);
        }

        return styledText;
    }


    public static String escapeHtml(String html) {
        // Html.escapeHtml exists from Jelly Bean; older versions fall back to
        // TextUtils.htmlEncode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return Html.escapeHtml(html);
        } else {
            return TextUtils.htmlEncode(html);
        }
    }

	/*
     * Methods to keep compatibility with older phones
	 */

    public static int getColor(int color) {
        Global appState = Global.getAppState();

        // Context.getColor was added in API 23 and Context.getDrawable in API 21; older versions
        // go through Resources.
        if (Helper.getSDKVersion() >= 23) {
            return appState.getColor(color);
        } else {
            return appState.getResources().getColor(color);
        }
    }

    public static Drawable getDrawable(int icon) {
        Global appState = Global.getAppState();

        if (Helper.getSDKVersion() >= 21) {
            return appState.getDrawable(icon);
        } else {
            return appState.getResources().getDrawable(icon);
        }
    }

    /*
     * Check if there's a translation available
     */
    public static String getString(int id, Context c) {
        Global appState = Global.getAppState();
        // A translation is looked up under the resource's entry name, not its numeric id, and
        // takes the place of the app's own string. When the map is null or lacks the name,
        // Context.getString supplies the text.
        String name = c.getResources().getResourceEntryName(id);
        LogHelper.debug(TAG, "getString(), id: " + id + ", Name: " + name);

        HashMap<String, String> localizationMap = appState.getLocalizationMap();

        if (localizationMap != null) {
            if (localizationMap.containsKey(name)) {
                return localizationMap.get(name);
            }
        }
        else {
            LogHelper.debug(TAG, "localizationMap null");
        }

        return c.getString(id);
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static void setBackgroundColorToView(View view) {

        if (view == null) {
            return;
        }

        setFitsSystemWindows(view);

        SettingsList sl = Global.getAppState().getSL();
        LogHelper.debug(TAG, "setBackgroundColorToView, sl.colorBackgroundTop: " + Helper.createHexColorFromInt(sl.colorBackgroundTop) + ", sl.colorBackgroundBottom: " + Helper.createHexColorFromInt(sl.colorBackgroundBottom));
        // The background is a vertical gradient from the top colour to the bottom colour in the
        // settings, with square corners.
        int[] colors = {sl.colorBackgroundTop, sl.colorBackgroundBottom};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(0f);

        // View.setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Helper.getSDKVersion() >= 16) {
            view.setBackground(gd);
        } else {
            view.setBackgroundDrawable(gd);
        }
    }

    /*
     * Let the view fit system windows on Android 10 or newer
     */
    public static void setFitsSystemWindows(View view) {
        if (view == null) {
            return;
        }

        if (Helper.getSDKVersion() > 28) { // SDK 29+ = Android 10+
            view.setFitsSystemWindows(true);
        }
    }

    public static void setBackgroundDrawabledView(View view, Drawable drawable) {
        if (view == null) {
            return;
        }

        if (Helper.getSDKVersion() >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static String createHexColorFromInt(int color) {
        // Masks off the alpha byte and prints the RGB part as six upper-case hex digits, so
        // 0x80FF0000 gives "#FF0000".
        return String.format("#%06X", (0xFFFFFF & color));
    }
}
