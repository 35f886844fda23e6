/*
 * Loads one JSON document, from a file or a stream, into either a root array or a root object,
 * chosen by its first character. Per-format parse methods then turn that root into model objects.
 * Every list parser reads rootArray and returns null when the document was not array-rooted, while
 * parseSettings alone reads rootObject. Most parsers just return their results, but
 * parseSchemeList and parseMapRoomList also push lookup sets and maps into the shared Global
 * state. Read or parse failures in the constructors are only printed and leave both roots null, so
 * every parser then returns null.
 */
package com.aldadex.general.json;

import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.push.SentPush;
import com.google.android.gms.common.util.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFileHandler {
    private String TAG = "JSONFileHandler";

    /**
     * Exactly one of these two roots is set after construction, or neither when the content could
     * not be read, was invalid JSON, or began with something other than a bracket or a brace.
     */
    protected JSONObject rootObject;
    protected JSONArray rootArray;
    /**
     * Shared app state that the parsers read project settings from and write parsed lookups into.
     */
    protected Global appState;

    /**
     * Reads the whole file into memory and decodes it with the platform default charset. The first
     * character picks the root type, so a file starting with whitespace or a byte order mark
     * leaves both roots null.
     */
    public JSONFileHandler(File file, Global appState){
        this.appState = appState;
        try {
            InputStream fis = new FileInputStream(file);

            byte[] data = IOUtils.readInputStreamFully(fis);

            String json = new String(data);
            if (json.startsWith("[")) {
                rootArray = new JSONArray(json);
            } else if (json.startsWith("{")) {
                rootObject = new JSONObject(json);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream line by line as UTF-8 and joins the lines without separators, which is
     * harmless for JSON because raw line breaks may only appear between tokens. The same
     * first-character rule as the file constructor then chooses array or object.
     */
    public JSONFileHandler(InputStream is, Global appState) {
        this.appState = appState;

        String json = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            json = sb.toString();
            if(json != null && json.startsWith("[")) {
                rootArray = new JSONArray(json);
            } else if (json != null && json.startsWith("{")) {
                rootObject = new JSONObject(json);
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds scheme lookups from an array of events and stores them in appState instead of
     * returning them: the id map, the set of all ids, the approved-abstract ids and a map from
     * block id to member event ids. The returned list stays empty, so a non-null result only tells
     * the caller the document was an array. Settings for projectName are fetched first because
     * each PdfObject is built with them.
     */
    public ArrayList<PdfObject> parseSchemeList(String projectName){
        LogHelper.debug(TAG, "parseSchemeList(), scheme.json");
        if(rootArray == null) {
            LogHelper.debug(TAG, "parseSchemeList() - rootArray was null");
            return null;
        }
        SettingsList sl = appState.getSL(projectName);
        ArrayList<PdfObject> presentations = new ArrayList();
        HashSet<Integer> abstractIds = new HashSet<Integer>();

        HashSet<Integer> schemeIds = new HashSet<Integer>();
        HashMap<Integer, PdfObject> eventsMap = new HashMap<>();
        HashMap<Integer, HashSet<Integer>> blockToEventIds = new HashMap<Integer, HashSet<Integer>>();

        for (int i = 0; i < rootArray.length(); i++) {
            // A malformed entry is logged and skipped, and the remaining events are still parsed.
            try {
                JSONObject event = rootArray.getJSONObject(i);
                PdfObject eventItem = new PdfObject(event, sl);
                // A duplicate id replaces the earlier event in the map, while the id set keeps a
                // single copy.
                eventsMap.put(eventItem.getId(), eventItem);
                schemeIds.add(eventItem.getId());

                if(eventItem.isAbstractApproved()){
                    abstractIds.add(eventItem.getId());
                }

                // Groups non-block events under their block: events 5 and 7 that both have block
                // id 2 give {2: {5, 7}}. A negative block id puts the event in no block, and BLOCK
                // entries themselves are never members.
                if(eventItem.getBlockId() >= 0 && !eventItem.getTypeShort().equals("BLOCK")) {
                    if(blockToEventIds.containsKey(eventItem.getBlockId())){
                        blockToEventIds.get(eventItem.getBlockId()).add(eventItem.getId());
                    } else {
                        HashSet<Integer> tmpArray = new HashSet<Integer>();
                        tmpArray.add(eventItem.getId());
                        blockToEventIds.put(eventItem.getBlockId(), tmpArray);
                    }
                }
                // When improved download is off, author photos are queued for download here. The
                // url set is rebuilt for each event, so it only removes repeats among one event's
                // authors.
                if(!sl.isUseImprovedDownload()) {
                    HashSet<String> urls = new HashSet<String>();
                    ArrayList<NameObject> users = Helper.convertHolderToNameObjectsArray(eventItem.getAuthorsArray());
                    for (NameObject nameObject : users) {
                        if(nameObject.getPhoto().length() > 0 && !urls.contains(nameObject.getPhoto())) {
                            urls.add(nameObject.getPhoto());
                            appState.addDownloadJob(nameObject.getPhoto(), projectName, null);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The four collections are handed to appState only after the whole array has been read, so
        // they cover every event that parsed.
        appState.setEventsMap(eventsMap);
        appState.setSchemeIds(schemeIds);
        appState.setBlockToEventIds(blockToEventIds);
        appState.setAbstractIds(abstractIds);

        return presentations;
    }

    /**
     * Maps each entry by its id; when two entries share an id, the later one wins.
     */
    public HashMap<Integer, NameObject> parseNameObjectsList(String projectName) {
        if(rootArray == null){
            LogHelper.debug(TAG,"parseNameObjectsList() - nameObjects was null");
            return null;
        }
        HashMap<Integer, NameObject> nameObjectMap = new HashMap<>();
        for (int i = 0; i < rootArray.length(); i++) {
            JSONObject item = rootArray.optJSONObject(i);
            NameObject nameObject = new NameObject(item);
            nameObjectMap.put(nameObject.getId(), nameObject) ;
        }
        return nameObjectMap;
    }

    /**
     * Turns each entry into a DownloadableFile flagged with setFromAtlas(true). A missing path or
     * checksum becomes an empty string, and a missing or unparseable last_modified becomes null,
     * as JSONHelper defines.
     */
    public ArrayList<DownloadableFile> parseDownloadableFiles() {
        if (rootArray == null) {
            LogHelper.debug(TAG, "parseDownloadableFiles() - rootArray was null");
            return null;
        }
        ArrayList<DownloadableFile> downloadableFiles = new ArrayList<>();
        for (int i = 0; i < rootArray.length(); i++) {
            JSONObject item = rootArray.optJSONObject(i);
            DownloadableFile newFile = new DownloadableFile();
            newFile.setFilepath(JSONHelper.getString("filepath", item));
            newFile.setLastModified(JSONHelper.getDate("last_modified", item));
            newFile.setSha256Checksum(JSONHelper.getString("sha256", item));
            newFile.setFromAtlas(true);
            downloadableFiles.add(newFile);
        }
        return downloadableFiles;
    }

    public ArrayList<MapObject> parseMapList(String projectName) {
        if(rootArray == null){
            LogHelper.debug(TAG,"parseMapList() - rootArray was null");
            return null;
        }
        ArrayList<MapObject> mapListObjects = new ArrayList<>();
        for (int i = 0; i < rootArray.length(); i++) {
            JSONObject item = rootArray.optJSONObject(i);
            MapObject localMapObject = new MapObject(item);
            mapListObjects.add(localMapObject);
        }
        return mapListObjects;
    }

    /**
     * Besides returning the rooms, collects every non-empty room id into a set and stores it in
     * appState. Rooms with an empty id stay in the returned list but are left out of the set.
     */
    public ArrayList<MapRoomObject> parseMapRoomList() {
        if(rootArray == null){
            LogHelper.debug(TAG,"parseMapRoomList() - rootArray was null");
            return null;
        }
        ArrayList<MapRoomObject> mapRoomListObjects = new ArrayList<>();
        HashSet<String> mapRoomIds = new HashSet<>();
        for (int i = 0; i < rootArray.length(); i++) {
            JSONObject item = rootArray.optJSONObject(i);
            MapRoomObject localMapObject = new MapRoomObject(item);
            mapRoomListObjects.add(localMapObject);
            if(localMapObject.getId().length() > 0){
                mapRoomIds.add(localMapObject.getId());
            }
        }
        LogHelper.debug(TAG,"parseMapRoomList() - mapRoomIds: " + mapRoomIds);
        this.appState.setMapRoomIds(mapRoomIds);
        return mapRoomListObjects;
    }

    public ArrayList<ExhibitorObject> parseExhibitorList(String projectName) {
        LogHelper.debug(TAG,"-------- parseExhibitorList()");
        if(rootArray == null){
            LogHelper.debug(TAG,"parseExhibitorList() - rootArray was null");
            return null;
        }
        ArrayList<ExhibitorObject> exhibitorListObjects = new ArrayList<>();
        for (int i = 0; i < rootArray.length(); i++) {
            JSONObject item = rootArray.optJSONObject(i);
            ExhibitorObject localExhibitorObject = new ExhibitorObject(item);
            exhibitorListObjects.add(localExhibitorObject);
        }
        return exhibitorListObjects;
    }

    /**
     * About rows share the ExhibitorObject model with exhibitors, and this differs from
     * parseExhibitorList only in its per-row debug logging.
     */
    public ArrayList<ExhibitorObject> parseAboutInfoList(String projectName) {
        LogHelper.debug(TAG,"-------- parseAboutInfoList()");
        if(rootArray == null){
            LogHelper.debug(TAG,"parseAboutInfoList() - rootArray was null");
            return null;
        }
        LogHelper.debug(TAG,"parseAboutInfoList, rows: " +rootArray.length());
        ArrayList<ExhibitorObject> aboutObject = new ArrayList<>();
        for (int i = 0; i < rootArray.length(); i++) {
            LogHelper.debug(TAG,"parseAboutInfoList, index: " +i);
            JSONObject item = rootArray.optJSONObject(i);
            ExhibitorObject localAboutObject = new ExhibitorObject(item);
            LogHelper.debug(TAG,"parseAboutInfoList, object: " +localAboutObject.getTitle());
            aboutObject.add(localAboutObject);
        }
        LogHelper.debug(TAG,"parseAboutInfoList, return list: " +aboutObject);
        return aboutObject;
    }

    public ArrayList<SentPush> parsePushList() {
        if(rootArray == null){
            LogHelper.debug(TAG,"parsePushList() - rootArray was null");
            return null;
        }
        ArrayList<SentPush> localPushList = new ArrayList<>();
        for (int i = 0; i < rootArray.length(); i++) {
            JSONObject item = rootArray.optJSONObject(i);
            SentPush localPush = new SentPush(item);
            localPushList.add(localPush);
        }
        return localPushList;
    }

    /**
     * Settings documents must be object-rooted, so an array-rooted file yields null here.
     */
    public SettingsList parseSettings(String projectName) {
        LogHelper.debug(TAG,"-------- parseSettings()");
        if(rootObject == null) {
            LogHelper.debug(TAG,"parseSettings() - rootObject was null");
            return null;
        }
        return new SettingsList(rootObject);
    }
}
