package com.aldadex.general.global;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMERestrictedProjectFetchListener;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.reminderService.ReminderHelper;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.Project;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Global extends MultiDexApplication {

	private ArrayList<Project> projectList;

	private SettingsList sl;
	private Bitmap map;

	private HashMap<Integer, NameObject> nameObjectsList;
	private ArrayList<MapRoomObject> mapRoomList;
	private ArrayList<ExhibitorObject> exhibitorList;
	private ArrayList<MapObject> mapList;
	private HashSet<String> mapRoomIds;
	private ArrayList<FormSectionObject> formList;

	private HashMap<Integer, PdfObject> eventsMap;
	private HashMap<String, ArrayList<NameObject>> attendersList;
	private HashSet<String> exhibitorQuizCompanyIds;

	private HashSet<Integer> abstractIds;
	private HashSet<Integer> schemeIds;
	private HashMap<Integer, HashSet<Integer>> blockToEventIds;

	private ArrayList<Holder> favoritesList;

	protected Gson gson;

	protected static AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);


	private ArrayList<CMEPresenter> cmePresentersList;
	private ArrayList<CMEProject> cmeProjectsRestrictedList;
	private ArrayList<CMEProject> cmeProjectsList;
	private HashMap<Integer,CMEStatistics> cmeStatisticsList;
	private ArrayList<CMERestrictedProjectFetchListener> cmeFethedListener;

	/**
	 * SharedPreferences string sets hold only strings, so the merged set is rewritten in full as
	 * strings. A duplicate id leaves the set unchanged. commit writes synchronously, before the
	 * method returns.
	 */
	public synchronized HashSet<Integer> addReadPushId(int id) {
		HashSet<Integer> list = getReadPushIds();
		list.add(id);
		HashSet<String> stringArray = new HashSet<String>();
		for (Integer ps : list) {
			stringArray.add(ps + "");
		}
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putStringSet("read_pushes", stringArray);
		editor.commit();

		return list;
	}

	/**
	 * Bulk form of addReadPushId with the same merge-and-rewrite rule.
	 */
	public synchronized HashSet<Integer> addReadPushIds(HashSet<Integer> newIds) {
		HashSet<Integer> list = getReadPushIds();
		list.addAll(newIds);
		HashSet<String> stringArray = new HashSet<String>();
		for (Integer ps : list) {
			stringArray.add(ps + "");
		}
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putStringSet("read_pushes", stringArray);
		editor.commit();

		return list;
	}

	public void registerAppForPush(String project) {
		// If no push id is stored, the empty string is still posted.
		String pushId = getSharedPreferencesRoot().getString("push_id", "");

		LogHelper.debug("Global", "registerAppForPush(): " + project + ", pushId: " + pushId);
		// This local client shadows the static one.
		AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
		RequestParams params = new RequestParams();
		params.put("project", project);
		params.put("id", pushId);
		params.put("register", "true");
		params.put("operating", "android");

		String targetUrl = "https://www.backend.example/kas/PushDatabase";


		LogHelper.debug("Global", "targetURL: " + targetUrl);
		LogHelper.debug("Global", "shouldUploadPush(): " + pushId);
		client.post(targetUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogHelper.debug("Global", "onSuccess() - push uploaded");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug("Global", "onFailure() - push not uploaded");
			}

		});
	}

	//send push id
	public void registerAppForPushToAtlas(String projectName, boolean useAsync) {
		String pushId = getSharedPreferencesRoot().getString("push_id", "");

		LogHelper.debug("Global", "registerAppForPush(): " + projectName + ", pushId: " + pushId);

		AsyncHttpClient client;
		// SyncHttpClient runs the request on the calling thread, so with useAsync false this call
		// blocks until the handler has run.
		if(useAsync){
			client = new AsyncHttpClient(true, 80, 443);
		}else{
			client = new SyncHttpClient(true, 80, 443);
		}


		// projectName goes into the URL path as given.
		String targetUrl = "https://api.backend.example/api/projects/" + projectName + "/pushes/register";
		RequestParams params = new RequestParams();
		params.put("push_id", pushId);
		params.put("operating", "android");

		LogHelper.debug("Global", "targetURL: " + targetUrl);
		LogHelper.debug("Global", "atlas, params: " + params);
		LogHelper.debug("Global", "shouldUploadPush() to atlas: " + pushId);
		client.post(targetUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogHelper.debug("Global", "onSuccess() - push uploaded to atlas");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug("Global", "onFailure() - push not uploaded to atlas, resp: " + statusCode);
			}

		});
	}

	////ATTENDEES LIST
	public synchronized ArrayList<NameObject> getAttendersList(String fileName, String projectName) {

		// The second lookup reads whatever the parse stored. If it stored nothing, an empty list
		// is returned but not cached, so the next call parses the file again.
		if(attendersList.get(fileName) == null){
			PlistHelper.parseFile(fileName, "people.plist", projectName, this);
		}

		if(attendersList.get(fileName) == null){
			return new ArrayList<NameObject>();
		}else{
			return attendersList.get(fileName);
		}
	}

	public synchronized void setAttendersList(String fileName, ArrayList<NameObject> attendersList) {
		this.attendersList.put(fileName, attendersList);
	}

	////CME PRESENTERS
	public synchronized ArrayList<CMEPresenter> getCMEPresentersList(String projectName) {

		// Same lazy pattern as the attendee list: one parse attempt on a null field, and an
		// uncached empty list on failure.
		if(cmePresentersList == null){
			PlistHelper.parseFile("cme_presenters.plist", "cme_presenters.plist", projectName, this);
		}

		if(cmePresentersList == null){
			return new ArrayList<CMEPresenter>();
		}else{
			return cmePresentersList;
		}
	}

	public synchronized void setCMEPresentersList(ArrayList<CMEPresenter> cmePresentersList) {
		this.cmePresentersList = cmePresentersList;
	}

	////// CME PROJECTS

	public synchronized ArrayList<CMEProject> getCMEProjectsList(String projectName){
		if(cmeProjectsList == null){
			PlistHelper.parseFile("cme_projects.plist", "cme_projects.plist", projectName, this);
		}

		if(cmeProjectsList == null) return new ArrayList<CMEProject>();

		// Restricted projects come first, then the regular ones, in a new list. With no restricted
		// projects, the cached list itself is returned, so a caller's edits change the cache.
		if(cmeProjectsRestrictedList != null && cmeProjectsRestrictedList.size() > 0){
			ArrayList<CMEProject> returnList = new ArrayList<>();
			returnList.addAll(cmeProjectsRestrictedList);
			returnList.addAll(cmeProjectsList);
			return returnList;
		}else{
			return cmeProjectsList;
		}
	}

	public synchronized void setCMEProjectsList(ArrayList<CMEProject> cmeProjectsList){
		this.cmeProjectsList = cmeProjectsList;
	}


	////// CME Statistics

	public synchronized HashMap<Integer,CMEStatistics> getCMEStatisticsMap(String projectName){
		if(cmeStatisticsList == null){
			PlistHelper.parseFile("cme_statistics.plist", "cme_statistics.plist", projectName, this);
		}

		if(cmeStatisticsList == null){
			return new HashMap<>();
		}else{
			return cmeStatisticsList;
		}
	}

	public synchronized void setCMEStatisticsMap(HashMap<Integer,CMEStatistics> cmeStatisticsList){
		this.cmeStatisticsList = cmeStatisticsList;
	}

	/**
	 * The lock covers only sending the request; the callback runs later without it. The user is
	 * stored, both in memory and as JSON under ACTIVE_CME_USER, only on status 200.
	 */
	public synchronized void fetchCMEUserInfo(CMEUser cmeUser){
		RequestParams params = new RequestParams();
		params.put("login", "login");
		params.put("username", cmeUser.getUsername());
		params.put("password", cmeUser.getPassword());

		client.post("https://www.backend.example/kas/CMEAppUser", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogHelper.debug("Global", "fetch succesfull");
				LogHelper.debug("Global", "Response, status code: " + statusCode);

				if(statusCode == 200){
					CMEUser parsedCMEUser = gson.fromJson(new String(responseBody), CMEUser.class);
					setLoggedInCMEUser(parsedCMEUser);
					SharedPreferences.Editor editor = getSharedPreferences().edit();
					editor.putString("ACTIVE_CME_USER", gson.toJson(parsedCMEUser));
					editor.commit();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug("Global", "OnFail: " + statusCode + ", Throw: " + error);
			}

		});
	}

	public synchronized void fetchCMERestrictedProjects(final CMEUser cmeUser){
		RequestParams params = new RequestParams();
		params.add("get_restricted_projects", "get_restricted_projects");
		params.add("username", cmeUser.getUsername());
		params.add("client", cmeUser.getClient());

		client.post("https://www.backend.example/kas/CMEAppUser", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// utf-8 is always supported, so this catch is not expected to run.
					String body = new String(responseBody, "utf-8");
					LogHelper.debug("Global", "------ fetch restricted projects ans: " + body);

					Type listType = new TypeToken<ArrayList<CMEProject>>(){}.getType();
					// This runs later on the response callback, outside the synchronized block of
					// the method that sent the request. Each project queues its self-test plist by
					// id, e.g. id 12 gives "/cme_self_tests_12.plist", under that project's
					// client. Listeners are notified only after every job is queued.
					cmeProjectsRestrictedList = gson.fromJson(body, listType);
					for (CMEProject ob:cmeProjectsRestrictedList) {
						String fileName  = "/cme_self_tests_" + ob.getId() + ".plist";
						LogHelper.debug("Global", "addDownloadJob: " + fileName + ", project: " + ob.getClient());
						addDownloadJob(fileName, ob.getClient(), null);
					}
					notifyCMERestrictedProjectFetched();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug("Global", "------ fetch restricted projects error");
				error.printStackTrace();
			}
		});
	}

	/**
	 * Listeners are never removed, so every registered one is called on each fetch.
	 */
	public synchronized void notifyCMERestrictedProjectFetched(){
		if(cmeFethedListener == null){
			cmeFethedListener = new ArrayList<CMERestrictedProjectFetchListener>();
		}
		for (CMERestrictedProjectFetchListener ob:cmeFethedListener) {
			ob.projectFetched();
		}
	}

	public synchronized void registerForCMERestrictedProjectFetched(CMERestrictedProjectFetchListener ob){
		if(cmeFethedListener == null){
			cmeFethedListener = new ArrayList<CMERestrictedProjectFetchListener>();
		}
		cmeFethedListener.add(ob);
	}

	public synchronized HashSet<String> getExhibitorQuizCompanyIds() {
		return exhibitorQuizCompanyIds;
	}

	public synchronized void setExhibitorQuizCompanyIds(HashSet<String> exhibitorQuizCompanyIds) {
		this.exhibitorQuizCompanyIds = exhibitorQuizCompanyIds;
	}

	//MAPY

	public synchronized ArrayList<MapRoomObject> getMapRoomList(String id, String projectName) {

		if (mapRoomList == null) {
			// isUseAtlasMaps selects the JSON or the plist source, and the same parse fills
			// mapRoomList.
			if(sl.isUseAtlasMaps()){
				JSONFileHelper.parseFile("map_info.json", "map_info.json", projectName ,this);
			}else{
				PlistHelper.parseFile("map_info.plist", "map_info.plist", projectName ,this);
			}
		}
		if (mapRoomList == null) {
			return new ArrayList<MapRoomObject>();
		}
		ArrayList<MapRoomObject> list = new ArrayList<>();
		for (MapRoomObject ob : (ArrayList<MapRoomObject>) mapRoomList) {
			// The id "all" returns every room. id and each room's map id must be non-null.
			if(ob.getMapId().equals(id) || id.equals("all")){
				list.add(ob);
			}
		}
		return list;
	}

	public synchronized ArrayList<MapRoomObject> getMapRoomListWithoutGoogleMaps(String id, String projectName) {

		if (mapRoomList == null) {
			if(sl.isUseAtlasMaps()){
				JSONFileHelper.parseFile("map_info.json", "map_info.json", projectName ,this);
			}else{
				PlistHelper.parseFile("map_info.plist", "map_info.plist", projectName ,this);
			}
		}
		if (mapRoomList == null) {
			return new ArrayList<MapRoomObject>();
		}
		ArrayList<MapRoomObject> list = new ArrayList<>();
		for (MapRoomObject ob : (ArrayList<MapRoomObject>) mapRoomList) {
			// Same filter as getMapRoomList, but also drops rooms flagged as Google Maps.
			if((ob.getMapId().equals(id) || id.equals("all")) && !ob.isGoogleMaps()){
				list.add(ob);
			}
		}
		return list;
	}

	public synchronized ArrayList<MapObject> getMapList(String projectName) {

		LogHelper.debug("Global", "sl.isUseAtlasSchedule(): " + sl.isUseAtlasSchedule());
		if (mapList == null) {
			if(sl.isUseAtlasMaps()){
				JSONFileHelper.parseFile("map_config.json", "map_config.json", projectName , this);
			}else{
				PlistHelper.parseFile("map_config.plist", "map_config.plist", projectName , this);
			}
		}
		if (mapList == null) {
			return new ArrayList<MapObject>();
		}
		LogHelper.debug("Global", "mapList: " + mapList);

		return mapList;

	}

	public synchronized Bitmap getMap(String fileName) {
		Runtime rt = Runtime.getRuntime();
		// Heap limit in MB. For example, a 48 MB heap loads at most 1000x1000 and a 256 MB heap
		// loads 2000x2000.
		long maxMemory = rt.maxMemory() / 1024 / 1024;

		int fileId = getResourceIDFromFile(fileName);
		// 0 means no resource matched the name, so the default map drawable is used.
		if(fileId == 0){
			fileId = R.drawable.map;
		}

		// smaller bitmap on devices with little heap (in MB)
		if (maxMemory <= 50) {
			return ImageHelper.loadImage(fileName, "", fileId, 1000, 1000, this);
		} else {
			return ImageHelper.loadImage(fileName, "", fileId, 2000, 2000, this);
		}
	}

	/**
	 * Unlike the other getters, this caches an empty set when the parse stores nothing, so a
	 * failed parse is not retried on later calls. It uses getProjectName() rather than a
	 * parameter.
	 */
	public HashSet<String> getMapRoomIds() {
		if (mapRoomIds != null){
			return mapRoomIds;
		}
		if(sl.isUseAtlasMaps()){
			JSONFileHelper.parseFile("map_info.json", "map_info.json", getProjectName() , this);
		}else{
			PlistHelper.parseFile("map_info.plist", "map_info.plist", getProjectName() , this);
		}

		if (mapRoomIds == null) {
			mapRoomIds = new HashSet<String>();
			return mapRoomIds;
		}
		return mapRoomIds;
	}

	public void setMapRoomIds(HashSet<String> mapIds) {
		this.mapRoomIds = mapIds;
	}

	public synchronized void setBitmap(Bitmap bitmap) {
	}

	public synchronized void clearMapImage() {
		this.map = null;
		System.gc();

	}

	public synchronized MapRoomObject getRoomFromCoordinate(int x, int y) {
		MapRoomObject returnOb = new MapRoomObject();
		return returnOb;
	}

	/**
	 * Does not load exhibitors, so it returns null until the list has been loaded elsewhere.
	 */
	public synchronized ExhibitorObject getExhibitorFromRoom(MapRoomObject room) {
		if (exhibitorList == null) {
			return null;
		}
		for (ExhibitorObject exhibitor : (ArrayList<ExhibitorObject>) exhibitorList) {
			if (exhibitor.getRoom().equals(room.getRoomFull())) {
				return exhibitor;
			}
		}
		return null;
	}

	public synchronized ExhibitorObject getExhibitorWithId(String id) {
		// Loads exhibitors on first use and returns null if loading still leaves no list.
		if (exhibitorList == null) {
			getExhibitorList(getProjectName());
			if (exhibitorList == null) {
				return null;
			}
		}
		for (ExhibitorObject exhibitor : (ArrayList<ExhibitorObject>) exhibitorList) {
			if (exhibitor.getId().equals(id)) {
				return exhibitor;
			}
		}
		return null;
	}

	/**
	 * Requires mapRoomList to be loaded already, since it is iterated without a null check. When
	 * no room name matches, it returns the sentinel pair (-1000, -1000).
	 */
	public synchronized int[] getCoordinatesForRoom(String room) {
		int[] coordinates = new int[2];

		for (MapRoomObject ob : (ArrayList<MapRoomObject>) mapRoomList) {
			if (ob.getRoom().equals(room)) {
				return coordinates;
			}
		}
		coordinates[0] = -1000;
		coordinates[1] = -1000;
		return coordinates;
	}

	public synchronized HashMap<Integer, PdfObject> getEventsMap() {
		return eventsMap;
	}

	public synchronized void setEventsMap(HashMap<Integer, PdfObject> eventsMap) {
		this.eventsMap = eventsMap;
	}

	public synchronized HashSet<Integer> getAbstractIds() {
		return abstractIds;
	}

	public synchronized void setAbstractIds(HashSet<Integer> abstractIds) {
		this.abstractIds = abstractIds;
	}

	public synchronized HashMap<Integer, HashSet<Integer>> getBlockToEventIds() {
		return blockToEventIds;
	}

	public synchronized void setBlockToEventIds(HashMap<Integer, HashSet<Integer>> blockToEventIds) {
		this.blockToEventIds = blockToEventIds;
	}

	public synchronized void setSchemeIds(HashSet<Integer> schemeIds) {
		this.schemeIds = schemeIds;
	}

	public synchronized HashMap<Integer, NameObject> getNameObjectsMap() {
		return nameObjectsList;
	}

	public synchronized void setNameObjectsMap(HashMap<Integer, NameObject> nameObjectsList) {
		this.nameObjectsList = nameObjectsList;
	}

	public synchronized void setProjectsList(ArrayList<Project> projectList) {
		this.projectList = projectList;
	}

	public synchronized void setMapRoomList(ArrayList<MapRoomObject> mapList) {
		this.mapRoomList = mapList;
	}


	/// Form
	public synchronized ArrayList<FormSectionObject> getFormList(String location, String projectName) {

		ArrayList<FormSectionObject> returnList = new ArrayList<>();
		if (location == null && formList == null) {
			PlistHelper.parseFile("form.plist", "form.plist", projectName , this);
		}
		if (location == null && formList != null) {
			return formList;
		}
		if (location != null) {
			PListHandler plistHandler = null;

			// Only the first slash is removed, so "/forms/a.plist" resolves to "forms/a.plist"
			// under the storage path.
			File file = new File(getStoragePath(), location.replaceFirst("/", ""));
			if (file.exists()) {
				plistHandler = new PListHandler(file, this);

			} else {
				int resId = getResourceIDFromRaw(location.replaceFirst("/", ""));
				if (resId != 0) {
					InputStream is = getResources().openRawResource(resId);
					plistHandler = new PListHandler(is, this);
				}
			}
			if (plistHandler != null) {
				returnList = plistHandler.parseFormList(projectName);
			}
		}
		if (returnList == null) {
			return new ArrayList<FormSectionObject>();
		}
		return returnList;
	}

	public synchronized void setFormList(ArrayList<FormSectionObject> formList) {
		this.formList = formList;
	}

	/**
	 * The key combines both ids, e.g. objectId 7 and questionId 3 give "form_answer_7_3". A
	 * missing answer reads back as "".
	 */
	public synchronized void setFormAnswer(String objectId, String questionId, String answer) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("form_answer_" + objectId + "_" + questionId, answer);
		editor.commit();
	}

	public synchronized String getFormAnswer(String objectId, String questionId) {

		String returnString = getSharedPreferences().getString("form_answer_" + objectId + "_" + questionId, "");
		return returnString;
	}

	//FAVORITES
	public synchronized void addOrDeletePdfToFavorites(PdfObject pdf, String projectName) {

		loadFavoritesList();
		Holder holder = new Holder(pdf.getId(), System.currentTimeMillis(), true);

		int index = favoritesList.indexOf(holder);

		if (index != -1 && favoritesList.get(index).isAdded()) {
			holder = favoritesList.get(index);
			holder.setAdded(false);
			holder.setTime(System.currentTimeMillis());
			favoritesList.set(index, holder);
			ReminderHelper.removeReminder(this, pdf);
			ReminderHelper.removeReminderForm(this, pdf);
		} else {
			if (index != -1) {
				favoritesList.set(index, holder);
			} else {
				favoritesList.add(holder);
			}
			if (getSL(projectName).isUseInternalPushForEvent() && getUseLocalPush()) {
				ReminderHelper.addReminderPdf(this, pdf);
			}
			// The form reminder is skipped once the form for this event has been uploaded,
			// whatever the push settings.
			if (!getSharedPreferences().getBoolean("form_uploaded_form_event_" + pdf.getId(), false) && getSL(projectName).isUseInternalPushForEventForm()) {
				ReminderHelper.addReminderPdfForm(this, pdf);
			}
		}

		// Saved after every toggle, in both the add and the remove branch.
		writeFavoritesList();
	}

	/**
	 * Rebuilds the favorites list from event IDs, skipping IDs that have no matching event.
	 *
	 * @param favoritesIds - array containing all the IDs
	 */
	public synchronized void setProgramFavoritesFromIds(ArrayList<Integer> favoritesIds){
		// A null argument leaves the current favorites untouched. Every rebuilt entry gets the
		// same current time, and nothing is written to storage here.
		if(favoritesIds == null) return;
		
		this.favoritesList = new ArrayList<>();
		for (Integer id : favoritesIds) {
			if(getEventWithId(id) == null) continue;
			
			Holder holder = new Holder(id, System.currentTimeMillis(), true);
			favoritesList.add(holder);
		}
	}

}
