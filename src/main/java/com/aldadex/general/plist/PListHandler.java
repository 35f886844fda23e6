/*
 * Turns one parsed property list into the app's model objects and passes side results into the
 * shared app state. A constructor parses a file or stream once into rootNode, and any parse
 * exception or out-of-memory error becomes a null root. Every parse method returns null at once
 * when the root is null. Otherwise it casts the root to an array or a dictionary, keeps it in
 * rootArray or rootDic, builds one object per entry, and often queues file downloads or hands
 * lookup sets and maps to appState. getDownloads reads rootDic, so it needs an earlier call to a
 * method that casts the root to a dictionary.
 */
package com.aldadex.general.plist;

import com.aldadex.general.constant.Constant;

import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.NewsFeed;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.formView.formObjects.FormObjectImage;
import com.aldadex.general.formView.formObjects.FormObjectMultiple;
import com.aldadex.general.formView.formObjects.FormObjectPersonal;
import com.aldadex.general.formView.formObjects.FormObjectRating;
import com.aldadex.general.formView.formObjects.FormObjectSubmit;
import com.aldadex.general.formView.formObjects.FormObjectTextField;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.splashScreen.SplashClick;
import com.aldadex.general.splashScreen.SplashConfig;
import com.aldadex.general.splashScreen.SplashEntry;
import com.aldadex.general.splashScreen.SplashEntryImage;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One instance wraps one parsed document; the same instance can be asked for several parse
 * methods, and each one recasts the same rootNode.
 */
@SuppressWarnings("WeakerAccess")
public class PListHandler {
	/**
	 * Tag passed to LogHelper.debug on every log line written by this class.
	 */
	private String TAG = "PListHandler";
	/**
	 * Root object of the parsed property list; it stays null when parsing failed, and every public
	 * parse method checks it first.
	 */
	protected NSObject rootNode;
    /**
     * Set by the methods that expect the root to be an array; it stays null until one of them
     * casts successfully, and a failed cast leaves the earlier value in place.
     */
    protected NSArray rootArray;
    /**
     * Set by the methods that expect the root to be a dictionary (settings, config, home config,
     * slide menu, localizable strings); getDownloads depends on it having been set.
     */
    protected NSDictionary rootDic;
    /**
     * Shared app state that receives queued download jobs and the lookup collections built while
     * parsing, and supplies the per-client settings.
     */
    protected Global appState;

	/**
	 * Parses the file right away; callers never get an exception, only a null rootNode when
	 * anything went wrong.
	 */
	public PListHandler(File file, Global appState) {
		this.appState = appState;
		try {
			rootNode = PropertyListParser.parse(file);
		} catch (IOException e) {
			rootNode = null;
			e.printStackTrace();
		} catch (Exception e) {
			rootNode = null;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			rootNode = null;
			System.err.println("Plist parse - Out of memory when parsing file:: "+file.getAbsolutePath());
		}
	}
	
    /**
     * Same as the file constructor, but the failure branches do not assign rootNode, so it keeps
     * its default null when parsing throws.
     */
    public PListHandler(InputStream inputStream, Global appState) {
        this.appState = appState;
        try {
            rootNode = PropertyListParser.parse(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.err.println("Plist parse - Out of memory when parsing input stream");
        }
    }


    /**
     * Returns null when the constructor could not parse the input.
     */
    public NSObject getRootNode() {
        return rootNode;
    }

    /**
     * Casts the root to a dictionary and wraps it in a SettingsList. If the root is not a
     * dictionary, the cast failure is only printed, and SettingsList receives whatever rootDic
     * held before, which is null on a first call.
     */
    public SettingsList parseSettings(String clientName) {
        LogHelper.debug(TAG,"-------- parseSettings()");
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseSettings() - settings was null");
            return null;
        }
        try {
            rootDic = (NSDictionary) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SettingsList(rootDic);
    }

    /**
     * Does not read the dictionary for the result: it returns a fresh ConfigList. Its lasting
     * effect is storing the root in rootDic, which getDownloads can then read.
     */
    public ConfigList parseConfig(String clientName) {
        LogHelper.debug(TAG,"-------- parseConfig()");
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseConfig() - settings was null");
            return null;
        }
        try {
            rootDic = (NSDictionary) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ConfigList();
    }

    /**
     * Requires rootDic to have been set by an earlier dictionary parse and to contain a
     * "DownloadThis" array; otherwise this throws a NullPointerException. Each array element is
     * converted with toString, in order.
     */
    public ArrayList<String> getDownloads() {
        ArrayList<String> result = new ArrayList<>();
        NSArray downloadArray = (NSArray)rootDic.objectForKey("DownloadThis");
        for (int i = 0; i < downloadArray.count(); i++) {
            result.add(downloadArray.objectAtIndex(i).toString());
        }
        return result;
    }

    /**
     * Builds lookup collections for appState rather than a list. eventsMap maps id to object,
     * schemeIds holds all ids, abstractIds holds ids of approved abstracts, and blockToEventIds
     * groups ids by their block. When the client has isUseImprovedDownload off, author photos are
     * queued for download.
     */
    public ArrayList<PdfObject> parseSchemeList(String clientName) {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseSchemeList() - rootNode was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Catches only the case where the cast above failed while no array had been stored yet.
        if (rootArray == null) {
            LogHelper.debug(TAG,"parseSchemeList() - rootArray was null");
            return null;
        }
        // Looked up once for the whole loop, because the download choice below is the same for
        // every entry.
        SettingsList settingsList = appState.getSL(clientName);

        ArrayList<PdfObject> eventList = new ArrayList<>();

        HashSet<Integer> abstractIds = new HashSet<>();
        HashSet<Integer> schemeIds = new HashSet<>();

        HashMap<Integer,PdfObject> eventsMap = new HashMap<>();
        HashMap<Integer,HashSet<Integer>> blockToEventIds = new HashMap<>();

        for(int i = 0; i < rootArray.count(); i++) {
            // Each array element must be a dictionary; any other type throws a ClassCastException,
            // which is not caught here.
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            PdfObject pdfObject = new PdfObject(dic);
            // With duplicate ids, the later entry replaces the earlier one in eventsMap; the id
            // sets are unaffected because sets ignore repeats.
            eventsMap.put(pdfObject.getId(), pdfObject);
            schemeIds.add(pdfObject.getId());
            if (pdfObject.isAbstractApproved()) {
                abstractIds.add(pdfObject.getId());
            }

            // Only entries with a block id of zero or more whose short type is not "BLOCK" are
            // grouped. For example, ids 10 and 11 with block id 3 give {3: {10, 11}}; the block
            // entry itself with block id 3 is left out, and block id -1 is skipped.
            if ((pdfObject.getBlockId() >= 0) && (!pdfObject.getTypeShort().equals("BLOCK"))) {
                if (blockToEventIds.containsKey(pdfObject.getBlockId())) {
                    blockToEventIds.get(pdfObject.getBlockId()).add(pdfObject.getId());
                } else {
                    HashSet<Integer> set = new HashSet<>();
                    set.add(pdfObject.getId());
                    blockToEventIds.put(pdfObject.getBlockId(),set);
                }
            }

            // hasBeenAdded is created anew for each entry, so it only removes repeats within one
            // entry's authors. The same photo named in two entries is queued twice.
            if (!settingsList.isUseImprovedDownload()) {
                HashSet<String> hasBeenAdded = new HashSet<>();
                for (NameObject attendee: Helper.convertHolderToNameObjectsArray(pdfObject.getAuthorsArray())) {
                    if (attendee.getPhoto().length() > 0) {
                        if (!hasBeenAdded.contains(attendee.getPhoto())) {
                            hasBeenAdded.add(attendee.getPhoto());
                            appState.addDownloadJob(attendee.getPhoto(), clientName,null);
                        }
                    }
                }
            }
        }

        // Handed over only after the whole array is read, so appState receives complete
        // collections.
        appState.setEventsMap(eventsMap);
        appState.setSchemeIds(schemeIds);
        appState.setBlockToEventIds(blockToEventIds);
        appState.setAbstractIds(abstractIds);

        return eventList;
    }

    /**
     * Maps each entry's id to its NameObject; when ids repeat, the later entry wins.
     */
    public HashMap<Integer,NameObject> parseNameObjectsList(String clientName) {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseNameObjectsList() - nameObjects was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootArray == null) {
            LogHelper.debug(TAG,"parseNameObjectsList() - nameObjects was null");
            return null;
        }

        HashMap<Integer,NameObject> nameObjectMap = new HashMap<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            NameObject nameObject = new NameObject(dic);
            nameObjectMap.put(nameObject.getId(), nameObject);
        }
        return nameObjectMap;
    }


    /**
     * Every project is kept. A logo is queued as a full URL built by concatenating the server
     * base, the project name and the logo path, under the root project name. Unlike most lists,
     * this ignores the improved-download setting. There is no rootArray null check here.
     */
    public ArrayList<Project> parseProjectList() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseProjectList() - projectsList was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Project> projectList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            Project project = new Project(dic);
            projectList.add(project);
            if (project.getLogo().length() > 0) {
                appState.addDownloadJob(Constant.baseUrlServers+project.getName()+project.getLogo(),appState.getRootProjectName(),null);
            }
        }
        return projectList;
    }

    /**
     * Returns "" when the dictionary or the key is missing. Any value type is accepted and
     * converted with toString, so a number 5 becomes "5".
     */
    protected String getStringFromDic(String key, NSDictionary dic) {
        if ((dic != null) && (dic.objectForKey(key) != null)) {
            return dic.objectForKey(key).toString();
        }
        return "";
    }

    /**
     * A missing key gives false; a present value must be an NSNumber or the cast throws a
     * ClassCastException.
     */
    protected boolean getBooleanFromDic(String key, NSDictionary dic) {
        if ((dic != null) && (dic.objectForKey(key) != null)) {
            NSNumber dicObject = (NSNumber) dic.objectForKey(key);
            return dicObject.boolValue();
        }
        return false;
    }


    /**
     * Same as getBooleanFromDic except that a missing key or null dictionary gives true.
     */
    protected boolean getBooleanFromDicWithTrueAsDefault(String key, NSDictionary dic) {
        if ((dic != null) && (dic.objectForKey(key) != null)) {
            NSNumber dicObject = (NSNumber) dic.objectForKey(key);
            return dicObject.boolValue();
        }
        return true;
    }

    /**
     * A missing key gives -1. Callers such as the home config rely on -1 meaning "not set"; the
     * value must be an NSNumber.
     */
    protected int getIntegerFromDic(String key, NSDictionary dic) {
        if ((dic != null) && (dic.objectForKey(key) != null)) {
            NSNumber dicObject = (NSNumber) dic.objectForKey(key);
            return dicObject.intValue();
        }
        return -1;
    }

    /**
     * Like the two-argument version, but the caller picks the value used when the key is missing.
     */
    protected int getIntegerFromDic(String key, NSDictionary dic, int defaultValue) {
        if ((dic != null) && (dic.objectForKey(key) != null)) {
            NSNumber dicObject = (NSNumber) dic.objectForKey(key);
            return dicObject.intValue();
        }
        return defaultValue;
    }

    /**
     * Returns defaultValue when the dictionary or the key is missing; the value must be an
     * NSNumber.
     */
    protected double getDoubleFromDic(String key, NSDictionary dic, double defaultValue) {
        if ((dic != null) && (dic.objectForKey(key) != null)) {
            NSNumber dicObject = (NSNumber) dic.objectForKey(key);
            return dicObject.doubleValue();
        }
        return defaultValue;
    }


    /**
     * Float variant of getDoubleFromDic with the same missing-key rule.
     */
    protected float getFloatFromDic(String key, NSDictionary dic, float defaultValue) {
        if ((dic != null) && (dic.objectForKey(key) != null)) {
            NSNumber dicObject = (NSNumber) dic.objectForKey(key);
            return dicObject.floatValue();
        }
        return defaultValue;
    }


    /**
     * Returns the raw NSNumber so the caller can tell a missing key (null) apart from a stored
     * zero.
     */
    protected NSNumber getNumberFromDic(String key, NSDictionary dic) {
        if ((dic != null) && (dic.objectForKey(key) != null)) {
            return (NSNumber) dic.objectForKey(key);
        }
        return null;
    }

    /**
     * The value must be an NSDate. When it is missing, the time of this call is returned, so a
     * missing last_modified looks as new as possible.
     */
    protected Date getDateFromDic(String key, NSDictionary dic){
        if ((dic != null) && (dic.objectForKey(key) != null)) {
            NSDate nsDate = (NSDate) dic.objectForKey(key);
            return nsDate.getDate();
        }
        return new Date(); //return a new, namely current, date
    }


    /**
     * Every room is returned, but only rooms with a non-empty id go into the id set handed to
     * appState.
     */
    public ArrayList<MapRoomObject> parseMapRoomList() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseMapRoomList() - settings was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<MapRoomObject> mapRoomObjectList = new ArrayList<>();

        HashSet<String> mapRoomIds = new HashSet<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            MapRoomObject mapRoomObject = new MapRoomObject(dic);
            mapRoomObjectList.add(mapRoomObject);
            if (mapRoomObject.getId().length() > 0) {
                mapRoomIds.add(mapRoomObject.getId());
            }
        }

        appState.setMapRoomIds(mapRoomIds);
        return mapRoomObjectList;
    }


    /**
     * Queues each non-empty map file when the client's improved-download setting is off. The
     * setting is read again for every entry.
     */
    public ArrayList<MapObject> parseMapList(String clientName) {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseMapList() - settings was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<MapObject> mapObjectList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            MapObject mapObject = new MapObject(dic);
            mapObjectList.add(mapObject);
            if (!appState.getSL(clientName).isUseImprovedDownload()) {
                if (mapObject.getFile().length() > 0) {
                    appState.addDownloadJob(mapObject.getFile(), clientName,null);
                }
            }
        }

        return mapObjectList;
    }


    /**
     * With the improved-download setting off, both the logo and the mini logo are queued
     * separately, each only when non-empty.
     */
    public ArrayList<ExhibitorObject> parseExhibitorList(String clientName) {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseExhibitorList() - settings was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<ExhibitorObject> exhibitorObjectList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            ExhibitorObject exhibitorObject = new ExhibitorObject(dic);
            exhibitorObjectList.add(exhibitorObject);

            if (!appState.getSL(clientName).isUseImprovedDownload()) {
                if (exhibitorObject.getLogo().length() != 0) {
                    appState.addDownloadJob(exhibitorObject.getLogo(),clientName,null);
                }
                if (exhibitorObject.getMiniLogo().length() != 0) {
                    appState.addDownloadJob(exhibitorObject.getMiniLogo(),clientName,null);
                }
            }

        }

        return exhibitorObjectList;
    }


    /**
     * Reads the same dictionary shape as the exhibitor list. With improved download off, it also
     * queues the room value as a file for the listed content types, because for those types that
     * field holds a file path. The object is added to the list whether or not any download was
     * queued.
     */
    public ArrayList<ExhibitorObject> parseAboutInfoList(String clientName) {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseAboutInfoList() - settings was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogHelper.debug(TAG,"parseAboutInfoList, rows: "+rootArray.count());
        ArrayList<ExhibitorObject> exhibitorObjectList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            LogHelper.debug(TAG,"parseAboutInfoList, index: "+i);
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            ExhibitorObject exhibitorObject = new ExhibitorObject(dic);
            LogHelper.debug(TAG,"parseAboutInfoList, object: "+exhibitorObject.getTitle());
            if (!appState.getSL(clientName).isUseImprovedDownload()) {
                if (exhibitorObject.getLogo().length() != 0) {
                    appState.addDownloadJob(exhibitorObject.getLogo(),clientName,null);
                }
                if (exhibitorObject.getMiniLogo().length() != 0) {
                    appState.addDownloadJob(exhibitorObject.getMiniLogo(),clientName,null);
                }
                if (exhibitorObject.getType().equals("L") ||
                        exhibitorObject.getType().equals("HTML") ||
                        exhibitorObject.getType().equals("PDF") ||
                        exhibitorObject.getType().equals("F") ||
                        exhibitorObject.getType().equals("PEOPLE") ||
                        exhibitorObject.getType().equals("DIAGNOSE") ||
                        exhibitorObject.getType().equals("VIDEO") ||
                        exhibitorObject.getType().equals("IMAGE")) {
                    appState.addDownloadJob(exhibitorObject.getRoom(),clientName,null);
                }
            }

            exhibitorObjectList.add(exhibitorObject);
        }
        LogHelper.debug(TAG,"parseAboutInfoList, return list: "+exhibitorObjectList);
        return exhibitorObjectList;
    }


    /**
     * Builds entries from their keys directly. The image falls back from "ImageName" to
     * "mini_logo", and the title from "Title" to "title". For example, a dictionary with only
     * "mini_logo" set to "/a.png" gets the image "/a.png".
     */
    public ArrayList<MyEventObject> parseMyEventList() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseMyEventList() - settings was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<MyEventObject> myEventObjectList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            MyEventObject myEventObject = new MyEventObject();
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            myEventObject.setController(getStringFromDic("Controller",dic));
            myEventObject.setImage(getStringFromDic("ImageName",dic));
            if (myEventObject.getImage().length() == 0) {
                myEventObject.setImage(getStringFromDic("mini_logo",dic));
            }
            myEventObject.setTitle(getStringFromDic("Title",dic));
            myEventObject.setType(getStringFromDic("type",dic));
            if (myEventObject.getTitle().length() == 0) {
                myEventObject.setTitle(getStringFromDic("title",dic));
            }

            myEventObjectList.add(myEventObject);
        }
        return myEventObjectList;
    }


    /**
     * Maps each id string to its attendee count. A missing count is stored as -1, a missing id
     * becomes the key "", and when ids repeat the later entry wins.
     */
    public HashMap<String,Integer> parseUnconferenceList() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseUnconferenceList() - settings was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String,Integer> unconferenceObjectList = new HashMap<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            String id = getStringFromDic("id",dic);
            int nbrOfAttenders = getIntegerFromDic("attenders",dic);
            unconferenceObjectList.put(id,nbrOfAttenders);
        }
        return unconferenceObjectList;
    }


    /**
     * Keeps the array order and does not remove duplicate people.
     */
    public ArrayList<NameObject> parseAttendersList() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseAttendersList() - settings was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<NameObject> nameObjectList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            NameObject nameObject = new NameObject(dic);
            nameObjectList.add(nameObject);
        }
        return nameObjectList;
    }


    /**
     * Always queues one self-test plist per project under that project's own client. For example,
     * project id 7 queues "/cme_self_tests_7.plist".
     */
    public ArrayList<CMEProject> parseCMEProjectsList() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseCMEProjectsList() - projects list was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<CMEProject> cmeProjectArrayList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            CMEProject cmeProject = new CMEProject(dic);
            appState.addDownloadJob("/cme_self_tests_"+cmeProject.getId()+".plist",cmeProject.getClient(),null);
            cmeProjectArrayList.add(cmeProject);
        }
        return cmeProjectArrayList;
    }

    /**
     * Builds one CMEPresenter per array entry, in order, with no downloads queued.
     */
    public ArrayList<CMEPresenter> parseCMEPresentersList() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseCMEPresentersList() - presenters list was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<CMEPresenter> cmePresenterArrayList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            CMEPresenter cmePresenter = new CMEPresenter(dic);
            cmePresenterArrayList.add(cmePresenter);
        }
        return cmePresenterArrayList;
    }

    /**
     * Builds one CMESelfTest per array entry, in order.
     */
    public ArrayList<CMESelfTest> parseCMESelfTestList() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseCMESelfTestList() - self test list was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<CMESelfTest> cmeSelfTestArrayList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            CMESelfTest cmeSelfTest = new CMESelfTest(dic);
            cmeSelfTestArrayList.add(cmeSelfTest);
        }
        return cmeSelfTestArrayList;
    }


    /**
     * Builds one CMEStatistics per array entry, in order.
     */
    public ArrayList<CMEStatistics> parseCMEStatisticsList() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseCMEStatisticsList() - statistics list was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<CMEStatistics> cmeStatisticsArrayList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            CMEStatistics cmeStatistics = new CMEStatistics(dic);
            cmeStatisticsArrayList.add(cmeStatistics);
        }
        return cmeStatisticsArrayList;
    }


    /**
     * Builds one Diagnose per array entry, in order.
     */
    public ArrayList<Diagnose> parseDiagnoseList() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseDiagnoseList() - list was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Diagnose> diagnoseArrayList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            Diagnose diagnose = new Diagnose(dic);
            diagnoseArrayList.add(diagnose);
        }
        return diagnoseArrayList;
    }

    /**
     * Builds one SentPush per array entry, in order.
     */
    public ArrayList<SentPush> parsePushList() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parsePushList() - list was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<SentPush> sentPushArrayList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            SentPush sentPush = new SentPush(dic);
            sentPushArrayList.add(sentPush);
        }
        return sentPushArrayList;
    }


    /**
     * Layout values come from the "Others" dictionary; portrait and landscape buttons come from
     * the "Config" and "ConfigLandscape" arrays. Button files whose values start with "/" are
     * queued regardless of the improved-download setting.
     */
    public HomeConfig parseHomeConfigList(String clientName) {
        if (rootNode == null) {
            LogHelper.debug(TAG,"Home config was null");
            return null;
        }
        try {
            rootDic = (NSDictionary) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        HomeConfig homeConfig = new HomeConfig();

        // Without "Others", fixed defaults are used and buttons are on. Row and column counts,
        // border, background image and news feed are then never set on homeConfig.
        NSDictionary others  = (NSDictionary) rootDic.objectForKey("Others");
        if (others == null) {
            homeConfig.setButtonXOffset(0);
            homeConfig.setButtonYOffset(0);
            homeConfig.setUseButtons(true);

            homeConfig.setClearBackground(false);
            homeConfig.setSkipColorOverlay(false);
            homeConfig.setVersal(false);
        } else {
            homeConfig.setButtonXOffset(getDoubleFromDic("buttonXOffset", others, 0));
            homeConfig.setButtonYOffset(getDoubleFromDic("buttonYOffset", others, 0));

            // When "Others" exists but lacks "Buttons", this gives false, unlike the true default
            // used when "Others" is absent.
            homeConfig.setUseButtons(getBooleanFromDic("Buttons", others));
            homeConfig.setClearBackground(getBooleanFromDic("clearBackground", others));
            homeConfig.setSkipColorOverlay(getBooleanFromDic("skipColorOverlay", others));
            homeConfig.setVersal(getBooleanFromDic("VERSAL",others));


            // A missing row or column count is stored as -1.
            homeConfig.setNbrOfRows(getIntegerFromDic("nbrOfRows", others));
            homeConfig.setNbrOfColoumns(getIntegerFromDic("nbrOfColumns", others));

            // Landscape counts default to the portrait counts swapped. With 4 rows and 3 columns
            // and no landscape keys, landscape gets 3 rows and 4 columns. A missing portrait count
            // carries -1 over to landscape.
            homeConfig.setNbrOfRowsLandscape(getIntegerFromDic("nbrOfRowsLandscape", others, homeConfig.getNbrOfColoumns()));
            homeConfig.setNbrOfColoumnsLandscape(getIntegerFromDic("nbrOfColumnsLandscape", others, homeConfig.getNbrOfRows()));

            homeConfig.setBorderWidth(getIntegerFromDic("borderWidth", others));
            homeConfig.setCornerRadius(getIntegerFromDic("cornerRadius", others));

            homeConfig.setBorderColor(getStringFromDic("borderColor", others));
            homeConfig.setHomeBackgroundImage(getStringFromDic("homeBackgroundImage",others));

            homeConfig.setSquareItems(getBooleanFromDic("squareItems", others));
            // Without the key, the powered-by height defaults to 0.05.
            homeConfig.setPoweredByHeight(getDoubleFromDic("poweredByHeight", others, 0.05));
            homeConfig.setTopLogoHeightMultiplier(getFloatFromDic("topLogoHeightMultiplier", others, 0));

            // Reads the two keys again for the log line only; the values have already been stored
            // above.
            LogHelper.debug(TAG,"Config: "+getIntegerFromDic("nbrOfRows", others)+", "+getIntegerFromDic("nbrOfColumns", others));

            NSDictionary poweredByDic  = (NSDictionary) others.objectForKey("poweredBy");
            if (poweredByDic != null) {
                HomeButton poweredBy =  new HomeButton(poweredByDic, appState);
                homeConfig.setPoweredBy(poweredBy);
            }

            // A NewsFeed is always set whenever "Others" exists: built from its dictionary, or
            // from default values when that key is absent.
            NSDictionary newsFeedDic  = (NSDictionary) others.objectForKey("NewsFeed");
            if (newsFeedDic != null) {
                NewsFeed newsFeed =  new NewsFeed(newsFeedDic);
                homeConfig.setNewsFeed(newsFeed);
            } else {
                NewsFeed newsFeed =  new NewsFeed(); //set it to the default values
                homeConfig.setNewsFeed(newsFeed);
            }

            LogHelper.debug(TAG,"----------- useButtons: "+homeConfig.isUseButtons());
        }

        // Without a "Config" array, no portrait button list is set on homeConfig.
        NSArray configArray = (NSArray) rootDic.objectForKey("Config");

        if (configArray != null) {
            ArrayList<HomeButton> buttonArrayList = new ArrayList<>();

            for (int i = 0; i < configArray.count(); i++) {
                NSDictionary dic = (NSDictionary) configArray.objectAtIndex(i);

                HomeButton homeButton = new HomeButton(dic, appState);
                // A leading "/" marks a server path. The object, foreground image and background
                // image are each checked and queued on their own.
                if (homeButton.getObject().startsWith("/"))
                    appState.addDownloadJob(homeButton.getObject(), clientName, null);
                if (homeButton.getForegroundImage().startsWith("/"))
                    appState.addDownloadJob(homeButton.getForegroundImage(), clientName, null);
                if (homeButton.getBackgroundImage().startsWith("/"))
                    appState.addDownloadJob(homeButton.getBackgroundImage(), clientName, null);

                buttonArrayList.add(homeButton);
            }
            homeConfig.setButtons(buttonArrayList);
        }

        // Same handling as the portrait buttons; without the key, no landscape button list is set.
        NSArray configLandscapeArray = (NSArray) rootDic.objectForKey("ConfigLandscape");

        if (configLandscapeArray != null) {
            ArrayList<HomeButton> buttonArrayListLandscape = new ArrayList<>();

            for (int i = 0; i < configLandscapeArray.count(); i++) {
                NSDictionary dic = (NSDictionary) configLandscapeArray.objectAtIndex(i);

                HomeButton homeButton = new HomeButton(dic, appState);
                if (homeButton.getObject().startsWith("/"))
                    appState.addDownloadJob(homeButton.getObject(), clientName, null);
                if (homeButton.getForegroundImage().startsWith("/"))
                    appState.addDownloadJob(homeButton.getForegroundImage(), clientName, null);
                if (homeButton.getBackgroundImage().startsWith("/"))
                    appState.addDownloadJob(homeButton.getBackgroundImage(), clientName, null);

                buttonArrayListLandscape.add(homeButton);
            }
            homeConfig.setButtonsLandscape(buttonArrayListLandscape);
        }

        return homeConfig;
    }

    /**
     * All parsing is left to SlideMenuConfig, which gets the root dictionary and appState.
     */
    public SlideMenuConfig parseSlideMenuConfigList(String clientName) {
        if (rootNode == null) {
            LogHelper.debug(TAG,"Slide Menu config was null");
            return null;
        }
        try {
            rootDic = (NSDictionary) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SlideMenuConfig(rootDic,appState);
    }



    /**
     * Each root entry is a section with a required "header_title" and a "form_fields" array; a
     * missing one throws. Each field is built by its "type", and fields with any other type are
     * left out.
     */
    public ArrayList<FormSectionObject> parseFormList(String clientName) {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseFormList was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<FormSectionObject> formSectionObjectArrayList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            FormSectionObject formSectionObject = new FormSectionObject();
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            // toString on a missing key throws a NullPointerException here, so every section must
            // have a title.
            formSectionObject.setTitle(dic.objectForKey("header_title").toString());
            NSArray formFieldArray = (NSArray)dic.objectForKey("form_fields");
            for (int j = 0; j < formFieldArray.count(); j++) {
                NSDictionary formField = (NSDictionary) formFieldArray.objectAtIndex(j);
                String type = formField.objectForKey("type").toString();
                // Rating fields require "title", "type", "rating_low", "rating_high" and
                // "rating_components"; they are read without null checks.
                if (type.equals("Rating")) {
                    FormObjectRating formObjectRating = new FormObjectRating();
                    formObjectRating.setTitle(formField.objectForKey("title").toString());
                    formObjectRating.setType(formField.objectForKey("type").toString());
                    formObjectRating.setFormId(getStringFromDic("form_id",formField));
                    formObjectRating.setQuestionId(getStringFromDic("_id",formField));
                    LogHelper.debug(TAG,"parseFormList, Title: "+formObjectRating.getTitle());
                    formObjectRating.setRatingLow(formField.objectForKey("rating_low").toString());
                    formObjectRating.setRatingHigh(formField.objectForKey("rating_high").toString());

                    // "rating_high" has already been read with toString above, so a missing key
                    // would have thrown there; when this line runs, the flag is set to true.
                    if ((formField.objectForKey("rating_high") != null)) {
                        formObjectRating.setShowNoAnswer(true);
                    } else {
                        formObjectRating.setShowNoAnswer(false);
                    }

                    formObjectRating.setNbrOfComponents(((NSNumber)formField.objectForKey("rating_components")).intValue());
                    // "required" is applied only when present; otherwise the field object keeps
                    // its own default.
                    if (formField.objectForKey("required") != null) {
                        formObjectRating.setRequired(((NSNumber) formField.objectForKey("required")).boolValue());
                    }
                    formSectionObject.addFormObject(formObjectRating);
                } else if ((type.equals("MultipleChoice")) || (type.equals("Select")) || (type.equals("RadioButton"))) {
                    FormObjectMultiple formObjectMultiple = new FormObjectMultiple();
                    formObjectMultiple.setTitle(getStringFromDic("title",formField));
                    formObjectMultiple.setType(getStringFromDic("type",formField));
                    formObjectMultiple.setFormId(getStringFromDic("form_id",formField));
                    formObjectMultiple.setQuestionId(getStringFromDic("_id",formField));

                    NSArray multipleChoiceArray = (NSArray) formField.objectForKey("multiple_choice");
                    for (int k = 0; k < multipleChoiceArray.count(); k++) {
                        formObjectMultiple.addChoice(multipleChoiceArray.objectAtIndex(k).toString());
                    }
                    if (formField.objectForKey("required") != null) {
                        formObjectMultiple.setRequired(getBooleanFromDic("required",formField));
                    }
                    formSectionObject.addFormObject(formObjectMultiple);
                } else  if (type.equals("UITextField")) {
                    FormObjectTextField formObjectTextField = new FormObjectTextField();
                    formObjectTextField.setTitle(formField.objectForKey("title").toString());
                    formObjectTextField.setType(formField.objectForKey("type").toString());
                    formObjectTextField.setFormId(getStringFromDic("form_id",formField));
                    formObjectTextField.setQuestionId(getStringFromDic("_id",formField));

                    if (formField.objectForKey("required") != null) {
                        formObjectTextField.setRequired(((NSNumber) formField.objectForKey("required")).boolValue());
                    }

                    formSectionObject.addFormObject(formObjectTextField);
                } else if ((type.equals("UITextFieldSimple")) || (type.equals("UITextFieldEmail"))) {
                    FormObjectPersonal formObjectPersonal = new FormObjectPersonal();
                    formObjectPersonal.setTitle(formField.objectForKey("title").toString());
                    formObjectPersonal.setType(formField.objectForKey("type").toString());
                    formObjectPersonal.setFormId(getStringFromDic("form_id",formField));
                    formObjectPersonal.setQuestionId(getStringFromDic("_id",formField));

                    if (formField.objectForKey("required") != null) {
                        formObjectPersonal.setRequired(((NSNumber) formField.objectForKey("required")).boolValue());
                    }

                    formSectionObject.addFormObject(formObjectPersonal);
                } else if (type.equals("Image")) {
                    FormObjectImage formObjectImage = new FormObjectImage();
                    formObjectImage.setType(formField.objectForKey("type").toString());
                    formObjectImage.setFormId(getStringFromDic("form_id",formField));
                    formObjectImage.setQuestionId(getStringFromDic("_id",formField));
                    formObjectImage.setImage(getStringFromDic("image",formField));
                    if (!appState.getSL(clientName).isUseImprovedDownload()) {
                        if (formObjectImage.getImage().length() > 0) {
                            appState.addDownloadJob(formObjectImage.getImage(), clientName, null);
                        }
                    }
                    formSectionObject.addFormObject(formObjectImage);
                } else if (type.equals("Submit")) {
                    FormObjectSubmit formObjectSubmit = new FormObjectSubmit();
                    formObjectSubmit.setTitle(getStringFromDic("title",formField));
                    formObjectSubmit.setType(getStringFromDic("type",formField));
                    formObjectSubmit.setFormId(getStringFromDic("form_id",formField));
                    formObjectSubmit.setQuestionId(getStringFromDic("_id",formField));

                    formSectionObject.addFormObject(formObjectSubmit);
                }
            }
            formSectionObjectArrayList.add(formSectionObject);
        }
        return formSectionObjectArrayList;
    }


    /**
     * Each entry gets a share of a range: its interval runs from the sum of earlier ratios to that
     * sum plus its own ratio. Ratios 2, 3 and 5 give 0–2, 2–5 and 5–10. A missing ratio counts as
     * -1 and lowers the running total, so 2 then a missing ratio gives 0–2 and 2–1.
     */
    public SplashConfig parseSplashConfigList(String clientName) {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseSplashConfigList was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SplashConfig splashConfig = new SplashConfig();
        int intervalStart = 0;
        for(int i = 0; i < rootArray.count(); i++) {
            SplashEntry splashEntry = new SplashEntry(appState);
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);

            String filename = getStringFromDic("splashImageName",dic);
            String sponsor = getStringFromDic("sponsor",dic);
            int ratio = getIntegerFromDic("ratio",dic);
            splashEntry.setRatio(ratio);
            splashEntry.setFilename(filename);
            splashEntry.setSponsor(sponsor);
            splashEntry.setIntervalStart(intervalStart);
            intervalStart += ratio;
            splashEntry.setIntervalEnd(intervalStart);

            splashEntry.setBackground(getStringFromDic("colorBackground",dic));
            splashEntry.setBackgroundStart(getStringFromDic("colorBackgroundTop",dic));
            splashEntry.setBackgroundEnd(getStringFromDic("colorBackgroundBottom",dic));
            splashEntry.setColorContinue(getStringFromDic("colorContinue",dic));
            splashEntry.setColorSpinner(getStringFromDic("colorSpinner",dic));

            splashEntry.setBackgroundImage(getStringFromDic("backgroundImageName",dic));

            splashEntry.setSkipThisSplash(getBooleanFromDic("skipThisSplash",dic));

            // Expects four comma-separated numbers: left, top, width and height. Fewer parts or a
            // non-number throw, and this is not caught. When the key is empty, the position
            // defaults to 0.5, 0.4, 0.7 and 0.3.
            String linePos = getStringFromDic("splashPosition",dic);
            if (linePos.length() > 0) {
                String[] items = linePos.split(",");
                double left = Double.parseDouble(items[0].trim());
                double top = Double.parseDouble(items[1].trim());
                double width = Double.parseDouble(items[2].trim());
                double height = Double.parseDouble(items[3].trim());
                splashEntry.setLeft(left);
                splashEntry.setTop(top);
                splashEntry.setWidth(width);
                splashEntry.setHeight(height);
            } else {
                splashEntry.setLeft(0.5);
                splashEntry.setTop(0.4);
                splashEntry.setWidth(0.7);
                splashEntry.setHeight(0.3);
            }

            // Image entries are optional; each must be a dictionary.
            if (dic.containsKey("splashObjectImages")) {
                NSArray splashObjectImagesArray  = (NSArray) dic.objectForKey("splashObjectImages");
                for (int j = 0; j < splashObjectImagesArray.count(); j++) {
                    NSDictionary imageDic = (NSDictionary) splashObjectImagesArray.objectAtIndex(j);

                    splashEntry.addImage(new SplashEntryImage(imageDic));
                }
            }

            // Only strings of exactly ten characters are parsed as yyyy-MM-dd. "date" sets both
            // the start and the end; "datePeriodStart" and "datePeriodEnd" are read afterwards and
            // override the start and end on their own. A parse error is printed and leaves that
            // date unset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = getStringFromDic("date",dic);
            LogHelper.debug(TAG,"date: "+dateString);
            if (dateString.length() == 10) {
                try {
                    splashEntry.setDatePeriodStart(sdf.parse(dateString));
                    splashEntry.setDatePeriodEnd(sdf.parse(dateString));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            dateString = getStringFromDic("datePeriodStart",dic);
            LogHelper.debug(TAG,"datePeriodStart: "+dateString+", length: "+dateString.length());
            if (dateString.length() == 10) {
                try {
                    Date date = sdf.parse(dateString);
                    splashEntry.setDatePeriodStart(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            dateString = getStringFromDic("datePeriodEnd",dic);
            LogHelper.debug(TAG,"datePeriodEnd: "+dateString+", length: "+dateString.length());
            if (dateString.length() == 10) {
                try {
                    Date date = sdf.parse(dateString);
                    splashEntry.setDatePeriodEnd(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Each click needs a "type"; a missing "link" becomes "". Non-spinner clicks must have
            // numeric x, y, w and h, and a spinner needs only y; missing numbers throw a
            // NullPointerException.
            NSArray clicks = (NSArray) dic.objectForKey("clicks");
            if (clicks != null) {
                for (int k = 0; k < clicks.count(); k++) {
                    SplashClick splashClick = new SplashClick();
                    NSDictionary clicksDic = (NSDictionary) clicks.objectAtIndex(k);
                    splashClick.setType(clicksDic.objectForKey("type").toString());
                    if (clicksDic.objectForKey("link") != null) {
                        splashClick.setLink(clicksDic.objectForKey("link").toString());
                    } else {
                        splashClick.setLink("");
                    }
                    if (!splashClick.getType().equals("spinner")) {
                        splashClick.setX(((NSNumber) clicksDic.objectForKey("x")).floatValue());
                        splashClick.setY(((NSNumber) clicksDic.objectForKey("y")).floatValue());
                        splashClick.setWidth(((NSNumber) clicksDic.objectForKey("w")).floatValue());
                        splashClick.setHeight(((NSNumber) clicksDic.objectForKey("h")).floatValue());
                    } else {
                        splashClick.setY(((NSNumber) clicksDic.objectForKey("y")).floatValue());
                    }
                    splashEntry.addClick(splashClick);
                }
            }

            splashConfig.addSplashEntry(splashEntry);
            // The splash image file is queued when the improved-download setting is off, with no
            // check that the name is non-empty.
            if (!appState.getSL(clientName).isUseImprovedDownload()) {
                appState.addDownloadJob(splashEntry.getFilename(), clientName, null);
            }
        }
        return splashConfig;
    }


    /**
     * Collects each array element as a string; repeated ids collapse into one.
     */
    public HashSet<String> parseExhibitorQuizCompanyIDs() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseExhibitorQuizCompanyIDs was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashSet<String> idHashSet = new HashSet<>();

        for(int i = 0; i < rootArray.count(); i++) {
            idHashSet.add(rootArray.objectAtIndex(i).toString());
        }
        return idHashSet;
    }


    /**
     * Each entry gives a path, a last-modified date (the current time when missing) and a SHA-256
     * checksum string ("" when missing).
     */
    public ArrayList<DownloadableFile> parseDownloadableFiles() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseDownloadableFiles was null");
            return null;
        }
        try {
            rootArray = (NSArray) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootArray == null) {
            LogHelper.debug(TAG,"parseDownloadableFiles was null");
            return null;
        }

        ArrayList<DownloadableFile> downloadableFileList = new ArrayList<>();

        for(int i = 0; i < rootArray.count(); i++) {
            NSDictionary dic  = (NSDictionary) rootArray.objectAtIndex(i);
            DownloadableFile downloadableFile = new DownloadableFile();
            downloadableFile.setFilepath(getStringFromDic("filepath",dic));
            downloadableFile.setLastModified(getDateFromDic("last_modified",dic));
            downloadableFile.setSha256Checksum(getStringFromDic("sha256",dic));

            downloadableFileList.add(downloadableFile);
        }
        return downloadableFileList;
    }


    /**
     * Copies every key of the root dictionary with its value converted by toString, so non-string
     * values also become strings.
     */
    public HashMap<String,String> parseLocalizableStrings() {
        if (rootNode == null) {
            LogHelper.debug(TAG,"parseLocalizableStrings was null");
            return null;
        }
        try {
            rootDic = (NSDictionary) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rootDic == null) {
            LogHelper.debug(TAG,"parseLocalizableStrings dic was null");
            return null;
        }
        HashMap<String,String> localizableStringHashMap = new HashMap<>();

        for (String key: rootDic.allKeys()) {
            localizableStringHashMap.put(key,getStringFromDic(key,rootDic));
        }

        return localizableStringHashMap;
    }
}
