/*
 * Loads plist data for a project from either a file in storage or a bundled raw resource, and
 * turns it into app objects through PListHandler. parseFile is the central dispatcher: it skips
 * files meant for another platform or app version, finds the source, builds one handler, then
 * picks a parse method by the prefix of the type and stores the result in the shared Global. Most
 * results are stored only while the given project is still the current one, and many branches add
 * a download job for the file when they store nothing. The other methods each parse one list and
 * return it to the caller instead of storing it.
 */
package com.aldadex.general.plist;

import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PlistHelper {
	
	/**
	 * Tag passed to every LogHelper call in this class.
	 */
	private static final String TAG = "PlistHelper";
	
	/**
	 * Types are matched with startsWith, so a type such as "settings_extra" takes the settings
	 * path. The only branch that takes no plist path is the final one with no else. A name without
	 * ".plist" is located but never parsed.
	 */
	public static void parseFile(String filename, String type, String projectName, Global global) {
		LogHelper.debug(TAG, "parseFile, filename: " + filename + ", type: " + type);

		// Make sure that iOS specific file is not selected on Android
		if (filename.contains("_iOS_")) {
			LogHelper.debug(TAG, "parseFile, filename - : " + filename + ", type: " + type);
			LogHelper.debug(TAG, "parseFile, filename - Skipping file due to iOS specific");
			return;
		}
		// Android-only files are kept only for the running version code. The negative lookahead
		// stops a longer number from matching. With version code 12, "home_android_v12.plist" is
		// parsed, while "home_android_v120.plist" is skipped because a digit follows "_v12".
		if (filename.contains("_android_") && !filename.matches("(?s).*_v" + global.getVersionCode() + "(?!\\d).*")) {
			LogHelper.debug(TAG, "parseFile, filename - : " + filename + ", type: " + type);
			LogHelper.debug(TAG, "parseFile, filename - Skipping file due to android specific but not correct version. Current version is: " + global.getVersionCode());
			return;
		}
		
		File f = null;
		int rawID = 0;
		// Settings are looked up by their plain name, not through the app-version or language
		// variants. A missing file falls back to a raw resource, and a raw id of 0 means neither
		// exists, so the method stops.
		if (type.startsWith("settings")) {
			f = global.getFile(filename, projectName);
			if (f == null || !f.exists()) {
				rawID = global.getResourceIDFromRaw(filename);
				if (rawID == 0) {
					return;
				}
			}
		} else {
			// The Global lookup returns either an Integer raw resource id or a File. Only the File
			// case is checked for existence here.
			Object fileOrRawID = global.getFileOrRawWithAppVersionAndOrLanguage(filename, projectName);
			if (fileOrRawID instanceof Integer) {
				rawID = (Integer)fileOrRawID;
			} else {
				f = (File)fileOrRawID;
				if (f == null || !f.exists()) {
					return;
				}
			}
		}
		if (f != null) {
			LogHelper.debug(TAG, "parseFile, path: " + f.getAbsolutePath() + ", type: " + type);
		}
		
		if (filename.contains(".plist")) {
			PListHandler plistHandler = null;
			System.gc();

			if (f != null) {
				LogHelper.debug(TAG, "parseFile, f.exists(): " + f.exists());
			}
			// A file in storage is preferred over the raw resource.
			if (f != null && f.exists()) {
				LogHelper.debug(TAG, "parseFile, file: ");
				plistHandler = new PListHandler(f, global);
			} else if (rawID != 0) {
				InputStream is = global.getResources().openRawResource(rawID);
				plistHandler = new PListHandler(is, global);
			}
			
			// The parsed settings replace the global ones only if projectName is still the current
			// project. With Atlas schedule enabled, settings.json is parsed as well.
			if (type.startsWith("settings")) {
				LogHelper.debug(TAG, "appState.getProjectName(): " + global.getProjectName() + ", projectName: " + projectName);
				SettingsList settingsList = plistHandler.parseSettings(projectName);
				LogHelper.debug(TAG, "settingsList: " + settingsList + ", appState.getProjectName(): " + global.getProjectName() + ", projectName: " + projectName);
				if (settingsList != null && global.getProjectName().equals(projectName)) {
					global.setSettingsList(settingsList);
					if (settingsList.isUseAtlasSchedule()) {
						JSONFileHelper.parseFile("settings.json", "settings.plist", projectName, global);
					}
				}
			}

			// This is read after the settings block, so a settings list stored just above is the
			// one these checks use. When a feature is served by Atlas, the plist of the matching
			// type is dropped here: nothing is parsed and no download job is added.
			SettingsList settingsList = global.getSL();
			if (type.startsWith("scheme") && settingsList.isUseAtlasSchedule()) {
				return;
			}
			if (type.startsWith("name_objects") && settingsList.isUseAtlasSchedule()) {
				return;
			}
			if (type.startsWith("map_config") && settingsList.isUseAtlasMaps()) {
				return;
			}
			if (type.startsWith("map_info") && settingsList.isUseAtlasMaps()) {
				return;
			}
			if (type.startsWith("exhibitors") && settingsList.isUseAtlasExhibitors()) {
				return;
			}
			if (type.startsWith("about") && settingsList.isUseAtlasInfo()) {
				return;
			}
			
			
			if (type.startsWith("splash")) {
				// The parsed splash config is not kept by this method.
				plistHandler.parseSplashConfigList(projectName);
			} else if (type.startsWith("config")) {
				ConfigList configList = plistHandler.parseConfig(projectName);
				if (configList != null && global.getProjectName().equals(projectName)) {
					global.setConfigList(configList);
				}
			} else if (type.startsWith("scheme")) {
				// The parsed scheme list is only tested for null before the favorites are checked
				// against it. A null result adds no download job.
				if (plistHandler.parseSchemeList(projectName) != null && global.getProjectName().equals(projectName)) {
					global.checkScheduleFavorites(projectName);
				}
			} else if (type.startsWith("name_objects")) {
				HashMap<Integer, NameObject> nameObjectsMap = plistHandler.parseNameObjectsList(projectName);
				if (nameObjectsMap != null && global.getProjectName().equals(projectName)) {
					global.setNameObjectsMap(nameObjectsMap);
				}
			}
			
			
			else if (type.startsWith("projects")) {
				// The else branch runs both for a null list and for a parsed list whose project is
				// no longer current. In both cases the file is queued for download again. The same
				// holds for the branches below that have an else.
				ArrayList<Project> projectList = plistHandler.parseProjectList();
				if (projectList != null && global.getProjectName().equals(projectName)) {
					global.setProjectsList(projectList);
					
					// Entries already in the downloaded list of the root project are replaced in
					// place by the fresh ones, found through indexOf and therefore equals.
					// Projects not yet in that list are not added.
					ArrayList<Project> localProjectList = global.getDownloadedProjectsList(global.getRootProjectName());
					for (Project p : projectList) {
						int pos = localProjectList.indexOf(p);
						if (pos >= 0) {
							localProjectList.set(pos, p);
						}
					}
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("map_config")) {
				ArrayList<MapObject> mapList = plistHandler.parseMapList(projectName);
				if (mapList != null && global.getProjectName().equals(projectName)) {
					global.setMapList(mapList);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("map_info")) {
				ArrayList<MapRoomObject> mapRoomList = plistHandler.parseMapRoomList();
				if (mapRoomList != null && global.getProjectName().equals(projectName)) {
					global.setMapRoomList(mapRoomList);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("exhibitors")) {
				ArrayList<ExhibitorObject> exhibitorList = plistHandler.parseExhibitorList(projectName);
				if (exhibitorList != null && global.getProjectName().equals(projectName)) {
					global.setExhibitorList(exhibitorList);
					global.checkExhibitorFavorites(projectName);
				} else {
					// Unlike the other branches, the download path here is fixed and does not come
					// from filename.
					global.addDownloadJob("/exhibitors.plist", projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("about")) {
				ArrayList<ExhibitorObject> aboutInfoList = plistHandler.parseAboutInfoList(projectName);
				if (aboutInfoList != null && global.getProjectName().equals(projectName)) {
					global.setAboutInfoList(aboutInfoList, projectName);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("home_config")) {
				HomeConfig homeConfig = plistHandler.parseHomeConfigList(projectName);
				LogHelper.debug(TAG, "parsed home_config: " + homeConfig);
				if (homeConfig != null && global.getProjectName().equals(projectName)) {
					global.setHomeConfig(homeConfig);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("sliding_menu")) {
				SlideMenuConfig slideMenuConfig = plistHandler.parseSlideMenuConfigList(projectName);
				LogHelper.debug(TAG, "parsed sliding_menu: " + slideMenuConfig);
				if (slideMenuConfig != null && global.getProjectName().equals(projectName)) {
					global.setSlideMenuConfig(slideMenuConfig);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("form")) {
				ArrayList<FormSectionObject> formList = plistHandler.parseFormList(projectName);
				if (formList != null && global.getProjectName().equals(projectName)) {
					global.setFormList(formList);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("my_event_config")) {
				ArrayList<MyEventObject> myEventList = plistHandler.parseMyEventList();
				if (myEventList != null && global.getProjectName().equals(projectName)) {
					global.setMyEventList(myEventList);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("unconference")) {
				HashMap<String, Integer> unconferenceMap = plistHandler.parseUnconferenceList();
				if (unconferenceMap != null && global.getProjectName().equals(projectName)) {
					global.setUnconferenceMap(unconferenceMap);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("people")) {
				ArrayList<NameObject> attendersList = plistHandler.parseAttendersList();
				if (attendersList != null && global.getProjectName().equals(projectName)) {
					// Attender lists are stored under their filename, so each people file keeps
					// its own list.
					global.setAttendersList(filename, attendersList);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("exhibitor_quiz_company_ids")) {
				HashSet<String> exhibitorQuizCompanyIds = plistHandler.parseExhibitorQuizCompanyIDs();
				if (exhibitorQuizCompanyIds != null && global.getProjectName().equals(projectName)) {
					global.setExhibitorQuizCompanyIds(exhibitorQuizCompanyIds);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("downloadable_files")) {
				ArrayList<DownloadableFile> filesList = plistHandler.parseDownloadableFiles();
				if (filesList != null && global.getProjectName().equals(projectName)) {
					// The parsed list is not stored. It drives downloads of the listed files,
					// tagged with the current Atlas id.
					global.downloadFiles(filesList, projectName, global.getAtlasId());
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("localized_strings")) {
				// A null localization map is ignored and adds no download job.
				HashMap<String, String> localizableStringsMap = plistHandler.parseLocalizableStrings();
				if (localizableStringsMap != null && global.getProjectName().equals(projectName)) {
					global.setLocalizationMap(localizableStringsMap);
				}
			} else if (type.startsWith("cme_projects")) {
				// None of the CME branches compare projectName with the current project, so their
				// results are stored for any project.
				ArrayList<CMEProject> cmeProjectsList = plistHandler.parseCMEProjectsList();
				if (cmeProjectsList != null) {
					global.setCMEProjectsList(cmeProjectsList);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("cme_presenters")) {
				ArrayList<CMEPresenter> cmePresentersList = plistHandler.parseCMEPresentersList();
				if (cmePresentersList != null) {
					global.setCMEPresentersList(cmePresentersList);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			} else if (type.startsWith("cme_statistics")) {
				ArrayList<CMEStatistics> cmeStatisticsList = plistHandler.parseCMEStatisticsList();
				if (cmeStatisticsList != null) {
					// Statistics are keyed by self-test id. When two entries share an id, the
					// later one in the list replaces the earlier one.
					HashMap<Integer, CMEStatistics> cmeStatisticsMap = new HashMap<Integer, CMEStatistics>();
					for (CMEStatistics cmeStatistics : cmeStatisticsList) {
						cmeStatisticsMap.put(cmeStatistics.getSelfTestId(), cmeStatistics);
					}
					global.setCMEStatisticsMap(cmeStatisticsMap);
				} else {
					global.addDownloadJob("/" + filename, projectName, null, true, false, null, null, null);
				}
			}
		}
		
	}
	
	/**
	 * Looks up the app-version or language variant of the file first, and falls back to a raw
	 * resource named after the last path segment. For "about/info.plist" the raw lookup uses
	 * "info.plist". When neither exists it returns an empty list rather than null, so callers can
	 * iterate without a null check.
	 */
	public static ArrayList<ExhibitorObject> parseAboutList(String filename, String projectName, Global global) {
		LogHelper.debug(TAG, "parseAboutList() - fileName: " + filename);
		File f = global.getFileWithAppVersionAndOrLanguage(filename, projectName);
		PListHandler plistHandler = null;
		if (f.exists()) {
			plistHandler = new PListHandler(f, global);
		} else {
			int resourceID = global.getResourceIDFromRawWithAppVersionAndOrLanguage(filename.substring(filename.lastIndexOf("/")+1));
			LogHelper.debug(TAG, "parseAboutList() - Raw id: " + resourceID);
			if (resourceID == 0) {
				return new ArrayList<ExhibitorObject>();
			}
			InputStream is = global.getResources().openRawResource(resourceID); 
			plistHandler = new PListHandler(is, global);
		}
		return plistHandler.parseAboutInfoList(projectName);
	}

	/**
	 * Reads filename directly under the project's storage path, with no version or language
	 * variant. If that file is missing, it falls back to a raw resource of the same name. Returns
	 * null when neither exists.
	 */
	public static ArrayList<CMESelfTest> parseSelfTestList(String filename, String projectName, Global global) {
		LogHelper.debug(TAG, "parseSelfTestList(), fileName: " + filename);
		File f = new File(global.getStoragePath(projectName), filename);
		PListHandler plistHandler = null;
		if (f.exists()) {
			plistHandler = new PListHandler(f, global);
		} else {
			int resourceID = global.getResourceIDFromRaw(filename);
			LogHelper.debug(TAG, "id: " + resourceID);
			if (resourceID == 0) {
				return null;
			}
			InputStream is = global.getResources().openRawResource(resourceID); 
			plistHandler = new PListHandler(is, global);
		}
		return plistHandler.parseCMESelfTestList();
	}
	
	/**
	 * Follows the same storage-then-raw lookup as parseSelfTestList. Returns null when no source
	 * is found and the diagnose list otherwise.
	 */
	public static ArrayList<Diagnose> parseDiagnoseList(String filename, String projectName, Global global) {
		LogHelper.debug(TAG, "parseDiagnoseList(), fileName: " + filename);
		File f = new File(global.getStoragePath(projectName), filename);
		PListHandler plistHandler = null;
		if (f.exists()) {
			plistHandler = new PListHandler(f, global);
		} else {
			int resourceID = global.getResourceIDFromRaw(filename);
			LogHelper.debug(TAG, "id: " + resourceID);
			if (resourceID == 0) {
				return null;
			}
			InputStream is = global.getResources().openRawResource(resourceID); 
			plistHandler = new PListHandler(is, global);
		}
		return plistHandler.parseDiagnoseList();
	}
	
	/**
	 * Uses the same storage-then-raw lookup for the sent-push list. Returns null when the raw id
	 * is 0.
	 */
	public static ArrayList<SentPush> parsePushList(String filename, String projectName, Global global) {
		LogHelper.debug(TAG, "parsePushList(), fileName: " + filename);
		File f = new File(global.getStoragePath(projectName), filename);
		PListHandler plistHandler = null;
		if (f.exists()) {
			plistHandler = new PListHandler(f, global);
		} else {
			int resourceID = global.getResourceIDFromRaw(filename);
			LogHelper.debug(TAG, "push_list_id: " + resourceID);
			if (resourceID == 0) {
				return null;
			}
			InputStream is = global.getResources().openRawResource(resourceID); 
			plistHandler = new PListHandler(is, global);
		}
		return plistHandler.parsePushList();
	}

}
