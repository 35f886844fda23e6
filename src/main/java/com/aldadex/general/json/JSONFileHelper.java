/*
 * Decides whether and from where a named data file is loaded, parses it with JSONFileHandler, and
 * routes the result into Global by the file's type prefix. parseFile filters by platform and
 * version markers in the name and resolves the name to a disk File or a raw resource id. It
 * applies results only when the file belongs to the project currently active in appState. For
 * several types it queues a fresh download when parsing yields nothing or the project differs.
 * parseAboutList and parsePushList are narrower entry points that fall back from disk to a raw
 * resource and return the parsed list directly.
 */
package com.aldadex.general.json;

import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.push.SentPush;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class JSONFileHelper {

    private static final String TAG = "JSONFileHelper";

    /**
     * type is matched by prefix with startsWith, so a type such as scheme_extra is handled as
     * scheme. The settings test is a separate if that runs before the else-if chain.
     */
    public static void parseFile(String fileName, String type, String projectName, Global appState) {
        LogHelper.debug(TAG, "parseFile, filename: " + fileName + ", type: " + type);
        // Names containing _iOS_ are never parsed. Names containing _android_ are parsed only when
        // they contain "_v" plus the version code with no further digit after it, so code 12 does
        // not accept a name carrying _v123.
        if(fileName.contains("_iOS_")){
            LogHelper.debug(TAG, "parseFile, filename - : " + fileName + ", type: " + type);
            LogHelper.debug(TAG, "parseFile, filename - Skipping file due to iOS specific");
            return;
        }
        if(fileName.contains("_android_")){
            // The pattern must match the whole name, and the optional group lets the version be
            // followed either by nothing or by a non-digit; for example, a name ending _v12.json
            // passes for code 12.
            if(!fileName.matches(".*_v" + appState.getVersionCode() + "(\\D.*)?")){
                LogHelper.debug(TAG, "parseFile, filename - : " + fileName + ", type: " + type);
                LogHelper.debug(TAG, "parseFile, filename - Skipping file due to android specific but not correct version. Current version is: "+appState.getVersionCode());
                return;
            }
        }
        int rawResourceId = 0;
        //dataBack may be File, Integer or null
        Object dataBack;
        // Settings files use the lookup that prefers the copy on disk; every other type uses the
        // general version-and-language lookup.
        if(type.startsWith("settings")){
            dataBack = appState.getFileOrRawWithAppVersionAndOrLanguageWithDiskAsPrio(fileName, projectName);
        } else {
            dataBack = appState.getFileOrRawWithAppVersionAndOrLanguage(fileName, projectName);
        }
        File f;
        // An Integer means a bundled raw resource. A null or missing File ends the call quietly,
        // with nothing parsed or queued.
        if (dataBack instanceof Integer) {
            rawResourceId = (int) dataBack;
            f = null;
        } else {
            f = (File) dataBack;
            if (f == null) {
                return;
            }
            if (!f.exists()) {
                return;
            }
        }
        if(f != null) {
            LogHelper.debug(TAG, "parseFile, path: " + f.getAbsolutePath() + ", type: " + type);
        }

        // Only .json names are parsed; other names are resolved above and then ignored.
        if(fileName.endsWith(".json")) {
            JSONFileHandler jsonFileHandler = null;
            // Requests a garbage collection before the whole file is read into memory.
            System.gc();

            if(f != null) {
                LogHelper.debug(TAG, "parseFile, f.exists(): " + f.exists());
            }
            // A disk file takes precedence over the raw resource id.
            if (f != null && f.exists()) {
                LogHelper.debug(TAG, "parseFile, file: ");
                jsonFileHandler = new JSONFileHandler(f, appState);
            } else if (rawResourceId != 0) {
                InputStream inputStream = appState.getResources().openRawResource(rawResourceId);
                jsonFileHandler = new JSONFileHandler(inputStream, appState);
            }

            // Settings are not installed wholesale: only rooms and categories are copied into the
            // current project's SettingsList. Nothing is copied if appState has no SettingsList
            // yet.
            if (type.startsWith("settings")) {
                LogHelper.debug(TAG, "appState.getProjectName(): " + appState.getProjectName() + ", projectName: " + projectName);
                SettingsList slObject = jsonFileHandler.parseSettings(projectName);
                if (slObject != null && appState.getProjectName().equals(projectName)) {
                    SettingsList currentSL = appState.getSL();
                    if (currentSL != null) {
                        currentSL.setRooms(slObject.getRooms());
                        currentSL.setCategories(slObject.getCategories());
                    }
                }
            }
            // Most branches apply their result only when projectName is the project appState
            // currently holds. parseSchemeList, however, writes its lookups to appState before
            // this check, so here the check only gates loading favorites.
            if (type.startsWith("scheme")) {
                if(jsonFileHandler.parseSchemeList(projectName) != null && appState.getProjectName().equals(projectName)) {
                    //Load favorites if any available
                    appState.checkScheduleFavorites(projectName);
                }
            } else if (type.startsWith("name_objects")) {
                HashMap<Integer, NameObject> nameObjectMap = jsonFileHandler.parseNameObjectsList(projectName);
                if (nameObjectMap != null && appState.getProjectName().equals(projectName)) {
                    appState.setNameObjectsMap(nameObjectMap);
                }
            } else if (type.startsWith("map_config")) {
                ArrayList<MapObject> mapListObjects = jsonFileHandler.parseMapList(projectName);
                if (mapListObjects != null && appState.getProjectName().equals(projectName)) {
                    appState.setMapList(mapListObjects);
                } else {
                    // When parsing gives null or the file belongs to another project, the file is
                    // queued for download as "/" plus its name with appState's atlas id. The same
                    // pattern repeats for map_info, exhibitors and about.
                    appState.addDownloadJob("/" + fileName, projectName, appState.getAtlasId(), true, true, null, null, null);
                }
            } else if (type.startsWith("map_info")) {
                ArrayList<MapRoomObject> mapRoomListObjects = jsonFileHandler.parseMapRoomList();
                if (mapRoomListObjects != null && appState.getProjectName().equals(projectName)) {
                    appState.setMapRoomList(mapRoomListObjects);
                } else {
                    appState.addDownloadJob("/" + fileName, projectName, appState.getAtlasId(), true, true, null, null, null);
                }
            } else if (type.startsWith("exhibitors")) {
                ArrayList<ExhibitorObject> exhibitorListLocal = jsonFileHandler.parseExhibitorList(projectName);
                if (exhibitorListLocal != null && appState.getProjectName().equals(projectName)) {
                    appState.setExhibitorList(exhibitorListLocal);
                    appState.checkExhibitorFavorites(projectName);
                } else {
                    appState.addDownloadJob("/" + fileName, projectName, appState.getAtlasId(), true, true, null, null, null);
                }
            } else if (type.startsWith("about")) {
                ArrayList<ExhibitorObject> rowsLocal = jsonFileHandler.parseAboutInfoList(projectName);
                if (rowsLocal != null && appState.getProjectName().equals(projectName)) {
                    appState.setAboutInfoList(rowsLocal, projectName);
                } else {
                    appState.addDownloadJob("/" + fileName, projectName, appState.getAtlasId(), true, true, null, null, null);
                }
            } else if (type.startsWith("downloadable_files")) {
                // The parsed list is handed to appState to download the listed files; a null
                // result or a different project queues nothing.
                ArrayList<DownloadableFile> downloadableFiles = jsonFileHandler.parseDownloadableFiles();
                if(downloadableFiles != null && appState.getProjectName().equals(projectName)) {
                    appState.downloadFiles(downloadableFiles, projectName, appState.getAtlasId());
                }
            }
        }
    }

    /**
     * Prefers the disk copy found through the version-and-language lookup, and otherwise looks up
     * a raw resource by the name's last path segment, so about/rows.json becomes rows.json. A
     * missing raw resource gives an empty list, but a document that is not array-rooted gives null
     * from parseAboutInfoList.
     */
    public static ArrayList<ExhibitorObject> parseAboutList(String fileName, String projectName, Global appState) {
        LogHelper.debug(TAG, "parseAboutList() - fileName: "+fileName);
        JSONFileHandler jsonFileHandler;
        File f = appState.getFileWithAppVersionAndOrLanguage(fileName, projectName);
        if(f != null && f.exists()){
            jsonFileHandler = new JSONFileHandler(f, appState);
        } else {
            int rawId = appState.getResourceIDFromRawWithAppVersionAndOrLanguage(fileName.substring(fileName.lastIndexOf("/")+1));
            LogHelper.debug(TAG, "parseAboutList() - Raw id: "+rawId);
            if(rawId == 0){
                return new ArrayList<>();
            }
            InputStream inputStream = appState.getResources().openRawResource(rawId);
            jsonFileHandler = new JSONFileHandler(inputStream, appState);
        }
        return jsonFileHandler.parseAboutInfoList(projectName);
    }

    /**
     * Unlike parseAboutList, this looks for the disk copy directly under the project's storage
     * path with the name as given, without version or language variants. The raw fallback and its
     * empty-list result work the same way.
     */
    public static ArrayList<SentPush> parsePushList(String fileName, String projectName, Global appState) {
        LogHelper.debug(TAG, "parsePushList(), fileName: "+fileName);
        JSONFileHandler jsonFileHandler;
        File f = new File(appState.getStoragePath(projectName), fileName);
        if(f.exists()){
            jsonFileHandler = new JSONFileHandler(f, appState);
        } else {
            int rawId = appState.getResourceIDFromRawWithAppVersionAndOrLanguage(fileName.substring(fileName.lastIndexOf("/")+1));
            LogHelper.debug(TAG,"parsePushList() - Raw id: "+rawId);
            if(rawId == 0){
                return new ArrayList<>();
            }
            InputStream inputStream = appState.getResources().openRawResource(rawId);
            jsonFileHandler = new JSONFileHandler(inputStream, appState);
        }
        return jsonFileHandler.parsePushList();
    }
}
