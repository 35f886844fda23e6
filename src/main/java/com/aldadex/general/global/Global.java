package com.aldadex.general.global;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.bonesupport.counter.Counter;
import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMERestrictedProjectFetchListener;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ExhibitorUser;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.AppProfileUser;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.projects.Project;
import com.birbit.android.jobqueue.JobManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

import se.simbio.encryption.Encryption;


public class Global extends MultiDexApplication {

	/**
	 * toString() returns the display text that is sent to analytics, so changing a text changes
	 * the reported name; MY_EVENT reports as "My Meeting".
	 */
	public enum GAScreenName {
		HOME("Home"),
		PROGRAM("Program"),
		INFO("Info"),
		EXHIBITOR("Exhibitor"),
		MY_EVENT("My Meeting"),
		MAP("Map"),
		CME("CME"),
		SPEAKER("Speakers"),
		ABSTRACTS("Abstracts"),
		ATTENDERS("Attenders"),
		SPLASH("Splash"),
		SLIDING_MENU("Sliding Menu");

		private final String text;

		GAScreenName(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	public enum GAClickName {
		HOME("Home"),
		PROGRAM("Program"),
		INFO("Info"),
		EXHIBITOR("Exhibitor"),
		MY_EVENT("My Meeting"),
		MAP("Map"),
		CME("CME"),
		SPEAKER("Speakers"),
		ABSTRACTS("Abstracts"),
		ATTENDERS("Attenders"),
		SPLASH("Splash"),
		BECAME_ACTIVE("Became Active"),
		SLIDING_MENU("Sliding Menu"),
		PROJECT("Project"),
		SPONSOR("Sponsor"),
		CPUP("CPUP"),
		ACTA("ACTA"),
		PATIENT("Patient");

		private final String text;

		GAClickName(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
	}

	private static final String DOWNLOADED_APP_USERS = "DOWNLOADED_APP_USERS";
	private final String TAG = "Global";
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	protected static Context mContext;
	public static String sDefSystemLanguage;

	public static final String USE_LOCAL_PUSH = "use_local_push";

	public final boolean downloadsOff = false;
	public static final int MAX = 0;
	public static final int MIN = 1;

	private double density, xdpi;
	private Bitmap appIcon;
	private Bitmap map;
	public boolean isLargeScreen, isMiniScreen;
	private int widthPixels, heightPixels;
	public double screenInches;
	private Bitmap defaultLogo;

	private boolean hasColoredButtons;
	private long latestPause;
	private BadgeListener badgeListener;
	private Drawable star, starSelected, starExtra, starSpanning;
	private Drawable disclosure;
	private Drawable questionMark;
	private Drawable questionMarkSelected;
	private JobManager jobManager;

	private HashMap<String, Integer> unconferenceMap;

	private long millisSincesLastForcedSchemeDownload = 0;

	private boolean shouldStartUploadThread = true;
	private boolean hasPhoneSupport = true;

	/**
	 * Dates are read and written as "yyyy-MM-dd", so any time of day is not part of this format.
	 */
	protected Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	public boolean running = true;
	private long splashTime = 10000L;
	private HashMap<String, ArrayList<NameObject>> attendersList = new HashMap<>();

	private ArrayList<ExhibitorObject> aboutInfoList;
	private HashSet<Integer> abstractIds;
	private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;
	private ArrayList<Integer> authorsFavoriteList;
	private boolean backgroundThreadRunning;
	private HashMap<Integer, HashSet<Integer>> blockToEventIds;
	private String centuriCookie;
	private String centuriPassword;
	private String centuriUsername;
	private ConfigList cl;
	private ArrayList<CMERestrictedProjectFetchListener> cmeFethedListener;
	private ArrayList<CMEPresenter> cmePresentersList;
	private ArrayList<CMEProject> cmeProjectsList;
	private ArrayList<CMEProject> cmeProjectsRestrictedList;
	private HashMap<Integer, CMEStatistics> cmeStatisticsList;
	private Counter countThread;
	private ArrayList<Diagnose> diagnosesFavoriteList;
	private ArrayList<Project> downloadedProjectList;
	private ArrayList<AppUser> downloadedProjectListAppUsers;
	private Encryption encryption;
	private Date endDate;
	private HashMap<Integer, PdfObject> eventsMap;
	private ArrayList<ExhibitorObject> exhibitorFavoritesList;
	private ArrayList<ExhibitorObject> exhibitorList;
	private HashSet<String> exhibitorQuizCompanyIds;
	private ArrayList<ExhibitorObject> exhibitorsWithLogo;
	private ArrayList<Holder> favoritesList;
	private ArrayList<FormSectionObject> formList;
	protected HomeConfig hc;
	private ArrayList<ExhibitorObject> humorFoodList;
	private HashMap<String, String> localizationMap;
	private Project mInnerProject;
	private ArrayList<MapObject> mapList;
	private HashSet<String> mapRoomIds;
	private ArrayList<MapRoomObject> mapRoomList;
	private String medinetCookie;
	private String medinetPassword;
	private String medinetUsername;
	private Monitor monitor;
	private ArrayList<Presentation> myDocumentsList;
	private ArrayList<MyEventObject> myEventList;
	private HashMap<Integer, NameObject> nameObjectsList;
	private HashMap<String, Boolean> notUploadedUnconferenceMap;
	private ArrayList<Note> noteList;
	private HashSet<String> parsedFiles;
	private ArrayList<Project> projectList;
	private HashSet<Integer> schemeIds;
	private ListType searchType;
	private SettingsList sl;
	protected SlideMenuConfig slideMenuConfig;
	private Date startDate;
	private int tabBarHeight;
	private HashSet<Integer> updatedAuthorIDs;
	private HashSet<String> updatedExhibitorIDs;
	private HashSet<String> updatedExhibitorIDsWithLogo;
	private HashSet<Integer> updatedSchemeIDs;

	/**
	 * Shared by the whole app, with plain HTTP on port 80 and HTTPS on port 443; onCreate() limits
	 * it to 3 connections and sets its timeout.
	 */
	protected static AsyncHttpClient client = new AsyncHttpClient(false, 80,
			443);
	private static SyncHttpClient syncClient = new SyncHttpClient(false, 80,
			443);

	public Global() {


		// The application instance is stored statically so getContext() and getAppState() work
		// from anywhere once the platform has constructed it, even before onCreate() runs;
		// getAppState() relies on this being the only Context assigned here.
		mContext = this;


	}

	public static Context getContext() {
		return mContext;
	}

	public static Global getAppState() {
		return (Global) mContext;
	}


	@Override
	public void onCreate() {
		LogHelper.debug(TAG, "Global - onCreate()");



		SharedPreferences sharedPref = getSharedPreferencesRoot();
		LogHelper.debug(TAG, "onCreate(), mInnerProject: " + sharedPref.getString("mInnerProject", null));
		if(sharedPref.getString("mInnerProject", null) != null) {
			mInnerProject = gson.fromJson(sharedPref.getString("mInnerProject", null), Project.class);
		}

		SettingsList sl = this.getSL();

		String storedLang = this.getStoredChoosenLanguage();
		LogHelper.debug(TAG, "onCreate, storedLang: " + storedLang);
		LogHelper.debug(TAG, "onCreate, sl.getSupportedLanguages(): " + sl.getSupportedLanguages());

		// A language the user chose earlier takes priority; only without one is the first
		// supported language forced onto the default locale and the resources.
		if (storedLang != null) {
			sDefSystemLanguage = storedLang;
		} else {
			if (sl.getSupportedLanguages() != null
					&& sl.getSupportedLanguages().size() > 0) {

				Locale locale = new Locale((String) sl.getSupportedLanguages().get(0));
				Locale.setDefault(locale);
				sDefSystemLanguage = locale.getLanguage();
				Configuration config = getBaseContext().getResources()
						.getConfiguration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,
						getResources().getDisplayMetrics());
			} else {
				// With no stored choice and an empty or null supported list, the device language
				// is used unchanged.
				sDefSystemLanguage = Locale.getDefault().getLanguage();
			}
		}

		LogHelper.debug(TAG, "onCreate, sDefSystemLanguage: " + sDefSystemLanguage);

		// INITIALIZE IMAGEHANDLING
		final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);



		// Images are cached on disk but not in memory, and the target view is cleared before each
		// load so it never shows a previous image.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).resetViewBeforeLoading(true).build();

		loadLoggedInUsers(sharedPref);

		// Load stored movement credentials
		if(getProjectName().equals("project_155_2015_06_08")) {
			MovementCredentialsFragment.getCenturiCredentials(this, null);
			MovementCredentialsFragment.getMedinetCredentials(this, null);
		}

		// Initialize Counterthread
		if(getProjectName().equals("project_169_2015_09_29")) {
			monitor = new Monitor(this);

			LocalDateTime startDate = monitor.getStartDate();
			// The counter ends at start plus the total timer length; for example, a start of 10:00
			// with 3600 seconds gives 11:00, so at 10:30 the counter thread is restarted and at
			// 11:05 it is not.
			LocalDateTime endDate = startDate.plusSeconds((int) BSHelper.getTotalTimerSeconds());
			LogHelper.debug(TAG, "onCreate, startDate: " + startDate + ", endDate: " + endDate);
			if(endDate.isAfter(new LocalDateTime())) {
				startCountThread();
				// The running flag is set only after the thread has been started, and only while
				// the end time is still ahead.
				monitor.setCounterRunning(true);
			}
		}


		client.setMaxConnections(3);
		client.setTimeout(30);

		// super.onCreate() runs last, so all restoring of project, language, users and counter
		// state happens before the base class initialises.
		super.onCreate();
	}

	/**
	 * Restores each kind of signed-in user from preferences. A missing key or an empty string
	 * leaves that user unset, and JSON that fails to parse is logged and skipped without affecting
	 * the other users.
	 */
	private void loadLoggedInUsers(SharedPreferences sharedPref) {
		if (sharedPref.contains("ACTIVE_CME_USER")) {
			final String cmeJsonString = sharedPref.getString("ACTIVE_CME_USER", "");
			LogHelper.debug(TAG, "Active CMEuser: " + cmeJsonString + "\nlength: " + cmeJsonString.length());
			if (cmeJsonString.length() > 0) {
				CMEUser parsedCMEUser = gson.fromJson(cmeJsonString, CMEUser.class);
				setLoggedInCMEUser(parsedCMEUser);
				// Restoring a CME user also starts fetching that user's restricted projects and
				// user info.
				fetchCMERestrictedProjects(parsedCMEUser);
				fetchCMEUserInfo(parsedCMEUser);
			}
		}

		if (sharedPref.contains("ACTIVE_APP_USER")) {
			final String appUserJsonString = sharedPref.getString("ACTIVE_APP_USER", "");
			LogHelper.debug(TAG, "Active AppUser: " + appUserJsonString + "\nlength: " + appUserJsonString.length());
			if (appUserJsonString.length() > 0) {
				try {
					JSONObject object = new JSONObject(appUserJsonString);
					AppUser appUser = new AppUser(object);
					setLoggedInAppUser(appUser);

					if(appUser.getProject() != null) {
						// A stored app user that carries a project replaces the inner project
						// restored from "mInnerProject" earlier in onCreate().
						setInnerProject(appUser.getProject());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (sharedPref.contains("ACTIVE_EXHIBITOR_USER")) {
			final String eUserJsonString = sharedPref.getString("ACTIVE_EXHIBITOR_USER", "");

			LogHelper.debug(TAG, "Active ExhibitiorUser: " + eUserJsonString + "\nlength: " + eUserJsonString.length());
			if (eUserJsonString.length() > 0) {
				try {
					JSONObject object = new JSONObject(eUserJsonString);
					setLoggedInExhibitorUser(new ExhibitorUser(object));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (sharedPref.contains("ACTIVE_PROFILE_USER")) {
			final String pUserJsonString = sharedPref.getString("ACTIVE_PROFILE_USER", "");
			LogHelper.debug(TAG, "Active ProfileUser: " + pUserJsonString + "\nlength: " + pUserJsonString.length());
			if (pUserJsonString.length() > 0) {
				try {
					JSONObject object = new JSONObject(pUserJsonString);
					NameObject pUser = new NameObject();
					pUser.setAttributesFromExhibitorScan(object);
					setLoggedInProfileUser(pUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (sharedPref.contains("ACTIVE_KARDVASK_PROFILE_USER")) {
			final String kUserJsonString = sharedPref.getString("ACTIVE_KARDVASK_PROFILE_USER", "");
			LogHelper.debug(TAG, "Active AppProfileUser: " + kUserJsonString + "\nlength: " + kUserJsonString.length());
			if (kUserJsonString.length() > 0) {
				try {
					JSONObject object = new JSONObject(kUserJsonString);
					AppProfileUser pUser = new AppProfileUser(object);
					// This setter also writes the user back to preferences, so restoring re-saves
					// the same JSON.
					setLoggedInAppProfileUser(pUser);

					// The user's favorite event IDs are turned back into program favorites on
					// every restore.
					setProgramFavoritesFromIds(pUser.getFavorizedEventIds());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when no language has been stored.
	 */
	public String getStoredChoosenLanguage() {
		String lang = this.getSharedPreferencesRoot().getString(
				"choosen_language", null);
		return lang;
	}

	public void storeChoosenLanguage(final String choosenLanguage) {

		LogHelper.debug(TAG, "storeChoosenLanguage: " + choosenLanguage);

		SharedPreferences.Editor editor = getSharedPreferencesRoot().edit();
		editor.putString("choosen_language",
				choosenLanguage);
		// commit() writes synchronously; sDefSystemLanguage is not changed here and only picks up
		// the stored value on the next onCreate().
		editor.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Any configuration change overwrites sDefSystemLanguage with the new locale's language,
		// even when a language choice is stored.
		sDefSystemLanguage = newConfig.locale.getLanguage();

	}

	private ImageLoader mImageLoader;

	public ImageLoader getImageLoader() {

		return mImageLoader;
	}

	private DisplayImageOptions mOptions;

	/**
	 * Creates one tracker per name on first use; synchronized so concurrent callers share a single
	 * instance. APP_TRACKER uses the app_tracker configuration and every other name the
	 * global_tracker one.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

			Tracker t = analytics
					.newTracker(trackerId == TrackerName.APP_TRACKER ? R.xml.app_tracker
							: R.xml.global_tracker);

			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);

	}

	public synchronized void addEvent(GAClickName gaScreenName, String clickName, String method) {
		// With an inner project titled "Demo", a PROGRAM event is filed under the category "Demo
		// :: Program"; without a project the category is just "Program".
		String projectName = getInnerProject() == null ? "" : getInnerProject().getTitle() + " :: ";

		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory(projectName + gaScreenName.toString())
				.setAction(clickName)
				.setLabel(method);
		LogHelper.debug(TAG, "addEvent, id: " + getTracker(TrackerName.APP_TRACKER));
		getTracker(TrackerName.APP_TRACKER).send(builder.build());
	}

	public synchronized void addBecameActive() {

		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory("" + GAClickName.BECAME_ACTIVE)
				.setAction("becameActive").setLabel("becameActive");

		getTracker(TrackerName.APP_TRACKER).send(builder.build());

		// When a project is set, two hits are sent: a general one and one under the project's own
		// category.
		if(getInnerProject() != null) {
			HitBuilders.EventBuilder builder1 = new HitBuilders.EventBuilder()
					.setCategory(getInnerProject().getTitle() + " :: Became active")
					.setAction("becameActive").setLabel("becameActive");
			getTracker(TrackerName.APP_TRACKER).send(builder1.build());
		}
	}


	public synchronized void addSplashView(String clickName) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory(GAClickName.SPLASH.toString())
				.setAction("Splash view")
				.setLabel(clickName);
		LogHelper.debug(TAG, "addSplashView: " + clickName);
		getTracker(TrackerName.APP_TRACKER).send(builder.build());
	}

	public synchronized void addScreenView(GAScreenName screenName, String method) {
		LogHelper.debug(TAG, "addScreenView: " + screenName);
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		// The screen name is the enum text plus an optional suffix, for example PROGRAM with
		// "list" gives "Program_list".
		t.setScreenName(screenName + (method != null ? "_" + method : ""));

		t.send(new HitBuilders.AppViewBuilder().build());

	}



	/**
	 * Returns the platform ANDROID_ID for this device.
	 */
	public synchronized String getDeviceId_2() {
		String deviceID = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return deviceID;
	}

	// AppUser stuff

	private static ExhibitorUser exhibitorUser;
	private static CMEUser cmeUser;
	private static AppUser appUser;
	private static NameObject profileUser;
	private static AppProfileUser kardvaskProfileUser;

	public static AppUser getLoggedInAppUser() {
		LogHelper.debug("Global", "getLoggedInAppUser(): " + appUser);
		return appUser;
	}

	/**
	 * Sets the user in memory only; persisting is separate.
	 */
	public static void setLoggedInAppUser(final AppUser au) {
		Global.appUser = au;
	}

	public static ExhibitorUser getLoggedInExhibitorUser() {
		LogHelper.debug("Global", "getLoggedInExhibitorUser(): " + exhibitorUser);
		return exhibitorUser;
	}

	public static void setLoggedInExhibitorUser(final ExhibitorUser eu) {
		Global.exhibitorUser = eu;
	}

	public static NameObject getLoggedInProfileUser() {
		LogHelper.debug("Global", "getLoggedInProfileUser(): " + profileUser);
		return profileUser;
	}

	public static void setLoggedInProfileUser(final NameObject eu) {
		Global.profileUser = eu;
	}

	public static AppProfileUser getLoggedInKardvaskProfileUser() {
		LogHelper.debug("Global", "getLoggedInKardvaskProfileUser(): " + kardvaskProfileUser);
		return kardvaskProfileUser;
	}

	/**
	 * Unlike the other setters, this one also persists the user immediately, so the argument must
	 * not be null.
	 */
	public static void setLoggedInAppProfileUser(final AppProfileUser eu) {
		Global.kardvaskProfileUser = eu;
		writeLoggedInKardvaskProfileUser(kardvaskProfileUser);
	}

	/**
	 * Requires a non-null user, since its JSON is written under "ACTIVE_EXHIBITOR_USER".
	 */
	public static void writeLoggedInExhibitorUser(ExhibitorUser eUser) {

		SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		editor.putString("ACTIVE_EXHIBITOR_USER", eUser.toJSON().toString());
		editor.commit();
	}

	/**
	 * Clears both the in-memory user and the stored entry, so the user is not restored on the next
	 * start.
	 */
	public static void removeLoggedInExhibitorUser() {


		exhibitorUser = null;
		final SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		editor.remove("ACTIVE_EXHIBITOR_USER");
		editor.commit();
	}

	public static void writeLoggedInProfileUser(NameObject pUser) {

		SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		editor.putString("ACTIVE_PROFILE_USER", pUser.toJSON().toString());
		editor.commit();
	}

	public static void removeLoggedInProfileUser() {

		profileUser = null;
		final SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		editor.remove("ACTIVE_PROFILE_USER");
		editor.commit();
	}

	public static void writeLoggedInKardvaskProfileUser(AppProfileUser kUser) {

		SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		editor.putString("ACTIVE_KARDVASK_PROFILE_USER", kUser.toJSON().toString());
		editor.commit();
	}

	public static void removeLoggedInKardvaskProfileUser() {

		kardvaskProfileUser = null;
		final SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		editor.remove("ACTIVE_KARDVASK_PROFILE_USER");
		editor.commit();
	}

	// CMEUser stuff

	public static CMEUser getLoggedInCMEUser() {
		LogHelper.debug("Global", "getLoggedInCMEUser(): " + cmeUser);
		return cmeUser;
	}

	public static void setLoggedInCMEUser(final CMEUser cu) {
		Global.cmeUser = cu;
	}



}
