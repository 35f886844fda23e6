/*
 * Parses the project settings dictionary once, in the constructor, into typed values. Every key
 * holding a true NSNumber goes into one flag set, which the is* getters query by key. The colour
 * fields hold ints parsed from hex strings, with built-in defaults. Categories, rooms, languages,
 * texts and dates are read into fields. A second constructor builds the object from JSON with only
 * categories and rooms, leaving every flag false and every colour 0; in both cases the dates end
 * up as strings with fallbacks, and the font is loaded lazily and cached once found.
 */
package com.aldadex.general.config;

import android.graphics.Typeface;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.json.JSONHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PlistObject;
import com.aldadex.general.objects.Room;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-project settings from settings.plist: feature flags (a flag is on when its key holds true),
 * colours ("#RRGGBB", each key named like its field), dates ("yyyy-MM-dd"), categories, rooms,
 * languages and texts. settings.json supplies only rooms and categories.
 */
public class SettingsList extends PlistObject {

	/**
	 * Holds every key whose value is an NSNumber with a true boolValue, not only the keys the
	 * getters ask for; a key that is false or not a number is absent, so its flag reads false.
	 */
	private final HashSet<String> flags = new HashSet<>();
	private ArrayList<Category> categories = new ArrayList<>();
	/**
	 * Filled in place by both constructors; stays empty when there is no rooms array.
	 */
	private ArrayList<Room> rooms = new ArrayList<>();
	private ArrayList<String> supportedLanguages = new ArrayList<>();
	private String startDate;
	private String endDate;
	private String topTitle = "";
	private String font = "";
	/**
	 * Cache for getFont; null until the font file has been loaded.
	 */
	private Typeface typeface;
	private String defaultEmailText = "";
	private double exhibitorLogoRatio;

	/**
	 * Public ints written only by the plist constructor; the JSON constructor leaves each at 0.
	 */
	public int colorBackgroundTop, colorBackgroundBottom, colorCellButtonBack, colorCellButtonFront,
			colorCellLabelMain, colorDefaultIcon, colorDisclosure, colorHomeNavigationBarBack,
			colorHomeNavigationBarFront, colorMentometerButtonABack, colorMentometerButtonAFront,
			colorMentometerButtonBBack, colorMentometerButtonBFront, colorNavigationBarBack,
			colorNavigationBarFront, colorSignInButtonBackground, colorSignInButtonForeground,
			colorSignInFieldBackground, colorSignInFieldForeground, colorSlidingMenuHeaderBackground,
			colorSlidingMenuHeaderFront, colorSlidingMenuMainBackground, colorSpanningScheduleFront,
			colorStarNormal, colorStarSelected, colorTabbedViewSegmentBackgroundSelected,
			colorTabbedViewSegmentForegroundNormal, colorTabbedViewSegmentForegroundSelected,
			colorTableHeaderBack, colorTableHeaderFront;

	public SettingsList(NSDictionary dic) {
		// One pass over all keys builds the flag set, so a new flag needs only a getter with its
		// key.
		for (String key : dic.allKeys()) {
			NSObject value = dic.objectForKey(key);
			if (value instanceof NSNumber && ((NSNumber) value).boolValue())
				flags.add(key);
		}
		categories = getCategoriesFromArray("categories", dic);
		// Each entry of "rooms" is cast to NSDictionary; without the array, rooms stays empty.
		NSArray roomArray = (NSArray) dic.objectForKey("rooms");
		if (roomArray != null) {
			for (int i = 0; i < roomArray.count(); i++)
				rooms.add(new Room((NSDictionary) roomArray.objectAtIndex(i)));
		}
		supportedLanguages = getStringsFromArray("supportedLanguages", dic);
		setDates(getStringFromDic("startDate", dic), getStringFromDic("endDate", dic));
		topTitle = getStringFromDic("topTitle", dic);
		font = getStringFromDic("font", dic);
		defaultEmailText = getStringFromDic("defaultEmailText", dic);
		// 0 when the key is missing.
		exhibitorLogoRatio = getDoubleFromDic("exhibitorLogoRatio", dic, 0);

		// Each colour takes the plist string, or the given "#RRGGBB" fallback, and stores the int
		// from Helper.parseColor.
		colorBackgroundTop = color("colorBackgroundTop", dic, "#FFFFFF");
		colorBackgroundBottom = color("colorBackgroundBottom", dic, "#FFFFFF");
		colorCellButtonBack = color("colorCellButtonBack", dic, "#1565C0");
		colorCellButtonFront = color("colorCellButtonFront", dic, "#FFFFFF");
		colorCellLabelMain = color("colorCellLabelMain", dic, "#000000");
		colorDefaultIcon = color("colorDefaultIcon", dic, "#1565C0");
		colorDisclosure = color("colorDisclosure", dic, "#9E9E9E");
		colorHomeNavigationBarBack = color("colorHomeNavigationBarBack", dic, "#1565C0");
		colorHomeNavigationBarFront = color("colorHomeNavigationBarFront", dic, "#FFFFFF");
		colorMentometerButtonABack = color("colorMentometerButtonABack", dic, "#2E7D32");
		colorMentometerButtonAFront = color("colorMentometerButtonAFront", dic, "#FFFFFF");
		colorMentometerButtonBBack = color("colorMentometerButtonBBack", dic, "#C62828");
		colorMentometerButtonBFront = color("colorMentometerButtonBFront", dic, "#FFFFFF");
		colorNavigationBarBack = color("colorNavigationBarBack", dic, "#1565C0");
		colorNavigationBarFront = color("colorNavigationBarFront", dic, "#FFFFFF");
		colorSignInButtonBackground = color("colorSignInButtonBackground", dic, "#1565C0");
		colorSignInButtonForeground = color("colorSignInButtonForeground", dic, "#FFFFFF");
		colorSignInFieldBackground = color("colorSignInFieldBackground", dic, "#FFFFFF");
		colorSignInFieldForeground = color("colorSignInFieldForeground", dic, "#000000");
		colorSlidingMenuHeaderBackground = color("colorSlidingMenuHeaderBackground", dic, "#0D47A1");
		colorSlidingMenuHeaderFront = color("colorSlidingMenuHeaderFront", dic, "#FFFFFF");
		colorSlidingMenuMainBackground = color("colorSlidingMenuMainBackground", dic, "#263238");
		colorSpanningScheduleFront = color("colorSpanningScheduleFront", dic, "#000000");
		colorStarNormal = color("colorStarNormal", dic, "#9E9E9E");
		colorStarSelected = color("colorStarSelected", dic, "#FFC107");
		colorTabbedViewSegmentBackgroundSelected = color("colorTabbedViewSegmentBackgroundSelected", dic, "#FFFFFF");
		colorTabbedViewSegmentForegroundNormal = color("colorTabbedViewSegmentForegroundNormal", dic, "#FFFFFF");
		colorTabbedViewSegmentForegroundSelected = color("colorTabbedViewSegmentForegroundSelected", dic, "#1565C0");
		colorTableHeaderBack = color("colorTableHeaderBack", dic, "#E0E0E0");
		colorTableHeaderFront = color("colorTableHeaderFront", dic, "#000000");
	}

	/**
	 * The Atlas settings: only "rooms" and "categories" are read.
	 */
	public SettingsList(JSONObject json) {
		// Rooms and categories only. The flag set stays empty, so every is* getter returns false;
		// colours stay 0, and topTitle, font and defaultEmailText stay empty.
		categories = JSONHelper.getCategoriesFromArray("categories", json);
		JSONArray roomArray = json.optJSONArray("rooms");
		if (roomArray != null) {
			for (int i = 0; i < roomArray.length(); i++)
				rooms.add(new Room(roomArray.optJSONObject(i)));
		}
		// Empty strings trigger both fallbacks, so start and end are both today's date.
		setDates("", "");
	}

	private int color(String key, NSDictionary dic, String defaultValue) {
		// The fallback is passed to getStringFromDic, so it replaces a missing key before parsing.
		return Helper.parseColor(getStringFromDic(key, dic, defaultValue));
	}

	/**
	 * A missing start date is today; a missing end date is the start date.
	 */
	private void setDates(String start, String end) {
		// Both arguments must be non-null, as length() is called on them. An empty start becomes
		// today in ISO form from Joda's LocalDate in the default zone. An empty end copies the
		// final start, so with both missing they are the same day.
		startDate = start.length() > 0 ? start : new LocalDate().toString("yyyy-MM-dd");
		endDate = end.length() > 0 ? end : startDate;
	}

	private boolean flag(String key) {
		// Membership test only; nothing is removed after construction, so flags never change.
		return flags.contains(key);
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	/**
	 * The categories offered as filters: all but the "not specified" ones, whose id is 0 or less.
	 */
	public ArrayList<Category> getCategoriesWithoutNotSpec() {
		// Builds a new list on each call: ids -1, 0 and 3 give just the category with id 3.
		ArrayList<Category> result = new ArrayList<>();
		for (Category category : categories) {
			if (category.getId() > 0)
				result.add(category);
		}
		return result;
	}

	/**
	 * The colour of the category with this id, or 0 when it has none or the id is unknown.
	 */
	public int getCategoryColor(int categoryId) {
		// The first matching id wins; an empty colour string gives 0, the same as an unknown id.
		for (Category category : categories) {
			if (category.getId() == categoryId)
				return category.getColor().length() > 0 ? Helper.parseColor(category.getColor()) : 0;
		}
		return 0;
	}

	public ArrayList<Room> getRooms() {
		return rooms;
	}

	public void setRooms(ArrayList<Room> rooms) {
		this.rooms = rooms;
	}

	public ArrayList<String> getSupportedLanguages() {
		return supportedLanguages;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public DateTime getStartDateDate() {
		// Needs an ISO yyyy-MM-dd string, or Joda's parse throws; the result is midnight in the
		// default zone, and the setDates fallbacks always have this form.
		return LocalDate.parse(startDate).toDateTimeAtStartOfDay();
	}

	public DateTime getEndDateDate() {
		return LocalDate.parse(endDate).toDateTimeAtStartOfDay();
	}

	public String getTopTitle() {
		return topTitle;
	}

	public String getDefaultEmailText() {
		return defaultEmailText;
	}

	public double getExhibitorLogoRatio() {
		return exhibitorLogoRatio;
	}

	/**
	 * The font file named by "font", loaded from the project folder; null when none is set or
	 * the file is not there yet.
	 */
	public Typeface getFont() {
		// Only the name after the last "/" is looked up in the storage path, so "fonts/a.ttf"
		// becomes "a.ttf". A missing file leaves typeface null and the next call tries again; once
		// loaded, the font is reused.
		if (typeface == null && font.length() > 0) {
			File file = new File(Global.getAppState().getStoragePath(), font.substring(font.lastIndexOf("/") + 1));
			if (file.exists())
				typeface = Typeface.createFromFile(file);
		}
		return typeface;
	}

	/**
	 * Each getter below checks one key, spelled like the getter name after "is" with a lower-case
	 * first letter, e.g. isUseAtlas reads "useAtlas".
	 */
	public boolean isClient() { return flag("client"); }
	public boolean isClinic() { return flag("clinic"); }
	public boolean isPortal() { return flag("portal"); }
	public boolean isEventsInGeneral() { return flag("eventsInGeneral"); }
	public boolean isHideInfoLogos() { return flag("hideInfoLogos"); }
	public boolean isUseAbstractNumbers() { return flag("useAbstractNumbers"); }
	public boolean isUseAtlas() { return flag("useAtlas"); }
	public boolean isUseAtlasAskModerator() { return flag("useAtlasAskModerator"); }
	public boolean isUseAtlasAudienceResponse() { return flag("useAtlasAudienceResponse"); }
	public boolean isUseAtlasExhibitors() { return flag("useAtlasExhibitors"); }
	public boolean isUseAtlasInfo() { return flag("useAtlasInfo"); }
	public boolean isUseAtlasMaps() { return flag("useAtlasMaps"); }
	public boolean isUseAtlasPush() { return flag("useAtlasPush"); }
	public boolean isUseAtlasSchedule() { return flag("useAtlasSchedule"); }
	public boolean isUseCMEAsGeneral() { return flag("useCMEAsGeneral"); }
	public boolean isUseCategoryColors() { return flag("useCategoryColors"); }
	public boolean isUseCenteredInfo() { return flag("useCenteredInfo"); }
	public boolean isUseChromeCustomTab() { return flag("useChromeCustomTab"); }
	public boolean isUseDisableAutoCorrespondingEvents() { return flag("useDisableAutoCorrespondingEvents"); }
	public boolean isUseExhibitorQuiz() { return flag("useExhibitorQuiz"); }
	public boolean isUseExternalNameObjectId() { return flag("useExternalNameObjectId"); }
	public boolean isUseFilter() { return flag("useFilter"); }
	public boolean isUseFilterAsHighlight() { return flag("useFilterAsHighlight"); }
	public boolean isUseGraphicalSchedule() { return flag("useGraphicalSchedule"); }
	public boolean isUseHideSlider() { return flag("useHideSlider"); }
	public boolean isUseImageAsBackgroundInLogin() { return flag("useImageAsBackgroundInLogin"); }
	public boolean isUseImprovedDownload() { return flag("useImprovedDownload"); }
	public boolean isUseInternalPushForEvent() { return flag("useInternalPushForEvent"); }
	public boolean isUseInternalPushForEventForm() { return flag("useInternalPushForEventForm"); }
	public boolean isUseListViewAsDefault() { return flag("useListViewAsDefault"); }
	public boolean isUseListViewInInfoAsDefault() { return flag("useListViewInInfoAsDefault"); }
	public boolean isUseLocationSortAsDefault() { return flag("useLocationSortAsDefault"); }
	public boolean isUseOnlyPasswordInClient() { return flag("useOnlyPasswordInClient"); }
	public boolean isUseOnlyTopLogo() { return flag("useOnlyTopLogo"); }
	public boolean isUseOnlyTopTitle() { return flag("useOnlyTopTitle"); }
	public boolean isUsePersonalImportStar() { return flag("usePersonalImportStar"); }
	public boolean isUseProgramme() { return flag("useProgramme"); }
	public boolean isUseQRScannerInPeople() { return flag("useQRScannerInPeople"); }
	public boolean isUseRKDesign() { return flag("useRKDesign"); }
	public boolean isUseRKDesignNavBar() { return flag("useRKDesignNavBar"); }
	public boolean isUseSearchInInfo() { return flag("useSearchInInfo"); }
	public boolean isUseSendAbstract() { return flag("useSendAbstract"); }
	public boolean isUseSkipNotes() { return flag("useSkipNotes"); }
	public boolean isUseSkipNotesForExhibitors() { return flag("useSkipNotesForExhibitors"); }
	public boolean isUseSplash() { return flag("useSplash"); }
	public boolean isUseUSTimeSettings() { return flag("useUSTimeSettings"); }
	public boolean isUseUpdatedNotification() { return flag("useUpdatedNotification"); }
	public boolean isUseZxingScanner() { return flag("useZxingScanner"); }
}
