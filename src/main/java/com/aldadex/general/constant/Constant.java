/*
 * Holds the server base URLs, fixed once when the class is initialised from an optional system
 * property, together with file-name and type-name pairs for the plist and JSON data files and the
 * keys used for stored values. When the property is set, each server URL is built as that value
 * plus a path; otherwise each uses its own default host.
 */
package com.aldadex.general.constant;

public class Constant {

    /**
     * The system property kvalitet.server (for example http://127.0.0.1:8080/, with its trailing slash)
     * points every server below at one host; without it each keeps its own.
     */
    private static final String server = System.getProperty("kvalitet.server");

    /**
     * Static initialisers run in declaration order, so server must be declared above every field
     * that reads it.
     */
    public static final String baseUrl = server != null ? server : "https://www.eventio.example/";
    public static final String baseUrlWithoutEndingSlash = baseUrl.substring(0, baseUrl.length() - 1);
    /**
     * Fields built from baseUrl follow the override on their own and need no check of their own.
     */
    public static final String baseUrlKAS = baseUrl + "kas/";
    public static final String baseUrlServers = baseUrl + "servers/";

    /**
     * With the property set this becomes server + "aic/"; without it, it is a separate host rather
     * than a path under baseUrl.
     */
    public static final String baseUrlAIC = server != null ? server + "aic/" : "https://www.meetings.example/";
    public static final String baseUrlAICKAS = baseUrlAIC + "kas/";
    /**
     * UrlCME is built on baseUrlKAS, so it sits under baseUrl and not under baseUrlCME.
     */
    public static final String UrlCME = baseUrlKAS + "CMEAppUser";
    /**
     * Unlike the other base URLs, this one has no trailing slash in either branch.
     */
    public static final String baseUrlAtlas = server != null ? server + "atlas/api" : "https://maps.meetings.example/api";
    public static final String baseUrlAtlasBucket = server != null ? server + "atlas-storage/" : "https://storage.meetings.example/";
    public static final String baseUrlCME = server != null ? server + "cme/" : "https://cme-server.example/";
    public static final String baseUrlCenturi = server != null ? server + "centuri/" : "https://portal.example/";
    public static final String baseUrlMedinet = server != null ? server + "medinet/" : "https://schema.medinet.se/";
    /**
     * Built from baseUrlAtlasBucket, so with the property set it becomes server +
     * "atlas-storage/projects/".
     */
    public static final String baseUrlAtlasProjects = baseUrlAtlasBucket + "projects/";

    /**
     * Each type name is its file name without the extension; only some types also have a JSON file
     * name.
     */
    public static final String attendersName = "people.plist";
    public static final String typeAttendersName = "people";
    public static final String aboutName = "about.plist";
    public static final String typeAboutName = "about";
    public static final String aboutNameJSON = "info.json";
    public static final String schemeName = "scheme.plist";
    public static final String typeSchemeName = "scheme";
    public static final String schemeNameJSON = "scheme.json";
    public static final String nameObjectsName = "name_objects.plist";
    public static final String typeNameObjectsName = "name_objects";
    public static final String nameObjectsNameJSON = "name_objects.json";
    public static final String exhibitorName = "exhibitors.plist";
    public static final String typeExhibitorName = "exhibitors";
    public static final String exhibitorNameJSON = "exhibitors.json";
    public static final String projectsName = "projects.plist";
    public static final String typeProjectsName = "projects";
    public static final String downloadableFiles = "downloadable_files.plist";
    public static final String typeDownloadableFiles = "downloadable_files";
    public static final String downloadableFilesJSON = "downloadable_files.json";
    public static final String localizedStrings = "localized_strings.plist";
    public static final String typeLocalizedStrings = "localized_strings";
    public static final String configName = "config.plist";
    public static final String typeConfigName = "config";
    public static final String formName = "form.plist";
    public static final String typeFormName = "form";
    public static final String settingsName = "settings.plist";
    public static final String typeSettingsName = "settings";
    public static final String settingsNameJSON = "settings.json";
    public static final String unconferenceName = "unconference.plist";
    public static final String typeUnconferenceName = "unconference";
    public static final String mapName = "map_config.plist";
    public static final String typeMapName = "map_config";
    public static final String mapNameJSON = "map_config.json";
    public static final String mapRoomName = "map_info.plist";
    public static final String typeMapRoomName = "map_info";
    public static final String mapRoomNameJSON = "map_info.json";
    public static final String typeSplashName = "splash";
    public static final String splashName = "splash.plist";
    public static final String recievedPushes = "push.plist";
    public static final String typeRecievedPushes = "push";
    public static final String recievedPushesJSON = "push.json";
    public static final String typeHomeName = "home_config";
    public static final String homeName = "home_config.plist";
    public static final String typeSlideMenuName = "sliding_menu";
    public static final String slideMenuName = "sliding_menu.plist";
    public static final String typeMyEventName = "my_event_config";
    public static final String myEventName = "my_event_config.plist";
    public static final String typeExhibitorQuizCompanyIdsName = "exhibitor_quiz_company_ids";
    public static final String exhibitorQuizCompanyIdsName = "exhibitor_quiz_company_ids.plist";
    public static final String typeCmePresentersName = "cme_presenters";
    public static final String cmePresentersName = "cme_presenters.plist";
    public static final String typeCmeProjectsName = "cme_projects";
    public static final String cmeProjectsName = "cme_projects.plist";
    public static final String typeCmeStatisticsName = "cme_statistics";
    public static final String cmeStatisticsName = "cme_statistics.plist";

    /**
     * These keys end with an underscore, unlike the ACTIVE_ keys below, which are used as complete
     * keys.
     */
    public static final String STORAGE_CME_POINTS = "CME_POINTS_";
    public static final String STORAGE_ANSWERED_SELF_TESTS = "ANSWERED_SELF_TESTS_";

    public static final String STORAGE_INNER_PROJECT_PASSWORD = "INNER_PROJECT_PASSWORD_";
    public static final String STORAGE_ACTIVE_EXHIBITOR_USER = "ACTIVE_EXHIBITOR_USER";
    public static final String STORAGE_ACTIVE_PROFILE_USER = "ACTIVE_PROFILE_USER";
    public static final String STORAGE_ACTIVE_KARDVASK_PROFILE_USER = "ACTIVE_KARDVASK_PROFILE_USER";
    public static final String STORAGE_ACTIVE_APP_USER = "ACTIVE_APP_USER";
    public static final String STORAGE_ACTIVE_CME_USER = "ACTIVE_CME_USER";
}
