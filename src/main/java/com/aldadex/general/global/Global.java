/*
 * Runs as the Android application object and as a process-wide store of state: the open project,
 * the logged-in users, parsed conference data (schedule, exhibitors, maps, attendees, configs) and
 * the user's favorites, together with helpers for files, images, analytics, downloads and screen
 * navigation. Most data getters are lazy: they check a field, hand this object to PlistHelper or
 * JSONFileHelper to parse a file, and then check the field again. resetAllFields nulls the fields
 * so that the next getter parses again. Project-scoped folders and SharedPreferences are named by
 * getProjectName, which follows mInnerProject, so changing the inner project moves every later
 * read and write. Favorites, notes and similar user data are stored as Java-serialized files in
 * that folder. Menu, QR and info actions are routed through homeButtonOnClick and pushInfoObject,
 * which start activities.
 */
package com.aldadex.general.global;

import com.aldadex.general.constant.Constant;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.bonesupport.counter.Counter;
import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.bonesupport.timer.BoneSupportTimer;
import com.aldadex.general.cme.CMELoginActivity;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMERestrictedProjectFetchListener;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.diagnoseList.DiagnoseListViewNew;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ExhibitorScanEditPerson;
import com.aldadex.general.exhibitorScan.ExhibitorScanLoginActivity;
import com.aldadex.general.exhibitorScan.ExhibitorUser;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.googleMapsView.GoogleMapsView;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.messageBoard.MessageBoardActivity;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.objects.AppProfileUser;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.objects.reminderService.ReminderHelper;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.operation.OperationListView;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.operation.trainingCalendar.TrainingCalendarActivity;
import com.aldadex.general.pdfViewer.PdfViewer;
import com.aldadex.general.photo.Photo;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.profile.ProfileLoginActivity;
import com.aldadex.general.profile.kardvaskProfile.KardvaskProfileLoginActivity;
import com.aldadex.general.projects.Project;
import com.aldadex.general.projects.ProjectsActivity;
import com.aldadex.general.push.PushListView;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.quizwalk.QuizAnswer;
import com.aldadex.general.quizwalk.QuizListView;
import com.aldadex.general.scheduleView.GraphicalSchedule;
import com.aldadex.general.scheduleView.GraphicalScheduleRotate;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.settings.SettingsListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.general.threads.ParseJob;
import com.aldadex.general.videoPlayer.VideoPlayer;
import com.aldadex.general.webBrowser.WebBrowser;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import cz.msebera.android.httpclient.Header;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.StructuredName;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.simbio.encryption.Encryption;


/**
 * Application subclass with one instance per process. The constructor stores it in mContext so
 * that static callers can reach it through getContext and getAppState.
 */
public class Global extends MultiDexApplication {

	/**
	 * Screen names for analytics. The display text, not the constant name, is what addScreenView
	 * sends.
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

		/**
		 * Text sent to analytics in place of the enum constant's name.
		 */
		private final String text;

		GAScreenName(final String text) {
			this.text = text;
		}

		/**
		 * Returning the display text lets callers concatenate the enum directly, as addScreenView
		 * does with screenName plus a method suffix.
		 */
		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Event categories for analytics. When an inner project is open, addEvent prefixes this text
	 * with the project title and " :: ".
	 */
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
		/**
		 * Category used by addBecameActive for the global became-active event.
		 */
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

		/**
		 * Lets "" + constant and string concatenation yield the display text, for example "Became
		 * Active".
		 */
		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Keys for the lazily built trackers in mTrackers. APP_TRACKER loads R.xml.app_tracker and
	 * GLOBAL_TRACKER loads R.xml.global_tracker.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
	}

	/**
	 * Key in the root preferences under which the users of downloaded projects are kept as one
	 * JSON array string.
	 */
	private static final String DOWNLOADED_APP_USERS = "DOWNLOADED_APP_USERS";
	private final String TAG = "Global";
	/**
	 * Cache of analytics trackers, filled on demand by getTracker and read only inside that
	 * synchronized method.
	 */
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Set in the constructor, so it is non-null as soon as Android has built the Application.
	 * getAppState casts it back to Global.
	 */
	protected static Context mContext;
	/**
	 * Current language code. onCreate sets it from the stored choice, the first supported language
	 * or the device locale, and onConfigurationChanged overwrites it. insertLanguageExtension uses
	 * it to choose language-suffixed files.
	 */
	public static String sDefSystemLanguage;

	/**
	 * Serves as both the SharedPreferences file name and the boolean key inside it, so the
	 * reminder opt-in is app-wide rather than per project.
	 */
	public static final String USE_LOCAL_PUSH = "use_local_push";

	public final boolean downloadsOff = false;
	public static final int MAX = 0;
	public static final int MIN = 1;

	private double density, xdpi;
	private Bitmap appIcon;
	private Bitmap map;
	/**
	 * Set by setScreenInches: large means more than 6.0 inches and mini means less than 3.2
	 * inches.
	 */
	public boolean isLargeScreen, isMiniScreen;
	private int widthPixels, heightPixels;
	public double screenInches;
	private Bitmap defaultLogo;

	/**
	 * Guard so that colorButtons applies its tint only once per process.
	 */
	private boolean hasColoredButtons;
	/**
	 * Timestamp kept by setLatestPause; nothing in this class interprets it.
	 */
	private long latestPause;
	/**
	 * Single listener told to refresh badge counts after checkScheduleFavorites and
	 * checkExhibitorFavorites finish. setBadgeListener replaces it.
	 */
	private BadgeListener badgeListener;
	/**
	 * Tinted icon drawables, each built once by its getter or by loadFavoriteStarsAndDisclosure
	 * and then shared by every caller.
	 */
	private Drawable star, starSelected, starExtra, starSpanning;
	private Drawable disclosure;
	private Drawable questionMark;
	private Drawable questionMarkSelected;
	/**
	 * Background job queue for downloads and parses, created on first use by configureJobManager
	 * with limits that depend on heap size.
	 */
	private JobManager jobManager;

	/**
	 * Parsed unconference data, keyed by string. getUnconferenceMap caches an empty map when
	 * parsing fails.
	 */
	private HashMap<String, Integer> unconferenceMap;

	/**
	 * Time in epoch milliseconds of the last forced schedule download. getSchemeList and
	 * getAbstractsList force at most one re-download per 20 seconds; the starting value of 0 lets
	 * the first failure force one at once.
	 */
	private long millisSincesLastForcedSchemeDownload = 0;

	/**
	 * One-shot flag consumed by shouldStartUploadThread, so only the first caller is told to start
	 * the upload thread.
	 */
	private boolean shouldStartUploadThread = true;
	/**
	 * Cleared by showAttender when the device reports no phone radio, which hides the call button
	 * in attendee dialogs from then on.
	 */
	private boolean hasPhoneSupport = true;

	/**
	 * Gson instance used for the stored JSON of the inner project and the CME user, and for
	 * answered self tests. Dates are written and read as yyyy-MM-dd.
	 */
	protected Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	public boolean running = true;
	/**
	 * Splash duration in milliseconds (10 seconds), read through getSplashTime.
	 */
	private long splashTime = 10000L;
	/**
	 * Attendee lists keyed by the file they were parsed from. resetAllFields puts a fresh empty
	 * map here instead of null because getAttendersList calls get on it without a null check.
	 */
	private HashMap<String, ArrayList<NameObject>> attendersList = new HashMap<>();

	/**
	 * The fields below cache parsed or deserialized data. Null means "not loaded yet", and the
	 * matching getter loads the data on first use.
	 */
	private ArrayList<ExhibitorObject> aboutInfoList;
	private HashSet<Integer> abstractIds;
	private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;
	private ArrayList<Integer> authorsFavoriteList;
	private boolean backgroundThreadRunning;
	/**
	 * Maps a block id to the ids of the events in that block, as delivered by the schedule parser
	 * through setBlockToEventIds.
	 */
	private HashMap<Integer, HashSet<Integer>> blockToEventIds;
	private String centuriCookie;
	private String centuriPassword;
	private String centuriUsername;
	private ConfigList cl;
	/**
	 * Listeners called by notifyCMERestrictedProjectFetched after restricted CME projects arrive.
	 * They are never removed.
	 */
	private ArrayList<CMERestrictedProjectFetchListener> cmeFethedListener;
	private ArrayList<CMEPresenter> cmePresentersList;
	private ArrayList<CMEProject> cmeProjectsList;
	/**
	 * Projects returned by fetchCMERestrictedProjects. getCMEProjectsList puts them before the
	 * plist projects.
	 */
	private ArrayList<CMEProject> cmeProjectsRestrictedList;
	/**
	 * CME statistics keyed by integer id, filled from cme_statistics.plist through
	 * setCMEStatisticsMap.
	 */
	private HashMap<Integer, CMEStatistics> cmeStatisticsList;
	private Counter countThread;
	private ArrayList<Diagnose> diagnosesFavoriteList;
	private ArrayList<Project> downloadedProjectList;
	private ArrayList<AppUser> downloadedProjectListAppUsers;
	private Encryption encryption;
	private Date endDate;
	/**
	 * All events by id. schemeIds and abstractIds hold keys into this map, and getEventWithId
	 * reads it directly.
	 */
	private HashMap<Integer, PdfObject> eventsMap;
	private ArrayList<ExhibitorObject> exhibitorFavoritesList;
	private ArrayList<ExhibitorObject> exhibitorList;
	private HashSet<String> exhibitorQuizCompanyIds;
	private ArrayList<ExhibitorObject> exhibitorsWithLogo;
	private ArrayList<Holder> favoritesList;
	private ArrayList<FormSectionObject> formList;
	/**
	 * Home screen configuration, parsed from home_config.plist by getHomeConfig and protected so
	 * that subclasses can reach it.
	 */
	protected HomeConfig hc;
	private ArrayList<ExhibitorObject> humorFoodList;
	/**
	 * Localized strings parsed from localized_strings.plist. getLocalizationMap returns null when
	 * that parse leaves it unset.
	 */
	private HashMap<String, String> localizationMap;
	/**
	 * The project the user has opened, or null for the root project. setInnerProject persists it
	 * as JSON under "mInnerProject" in the root preferences, and it decides getProjectName and
	 * getAtlasId.
	 */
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
	/**
	 * Messages waiting for upload, each mapped to its update flag. Persisted as a whole map in
	 * notUploadedUnconferenceMap.txt.
	 */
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
	/**
	 * The updated-ID sets mark items that changed since the user last looked at them. They are
	 * persisted in the updated*.txt files and pruned by the check methods.
	 */
	private HashSet<Integer> updatedAuthorIDs;
	private HashSet<String> updatedExhibitorIDs;
	private HashSet<String> updatedExhibitorIDsWithLogo;
	private HashSet<Integer> updatedSchemeIDs;

	/**
	 * Shared asynchronous HTTP client on ports 80 and 443. onCreate limits it to three parallel
	 * connections.
	 */
	protected static AsyncHttpClient client = new AsyncHttpClient(false, 80,
			443);
	/**
	 * Blocking HTTP client used by fetchMedinetCookie. A call on it returns only after its
	 * response handler has run.
	 */
	private static SyncHttpClient syncClient = new SyncHttpClient(false, 80,
			443);

	/**
	 * Android creates the Application through this no-argument constructor before onCreate, so
	 * storing this here makes getContext usable at once.
	 */
	public Global() {


		// Static reference that lets code outside Android components reach the application object.
		mContext = this;


	}

	/**
	 * Returns the Global instance typed as a plain Context.
	 */
	public static Context getContext() {
		return mContext;
	}

	/**
	 * The cast cannot fail because mContext is only ever assigned this Global.
	 */
	public static Global getAppState() {
		return (Global) mContext;
	}


	/**
	 * The order matters. The inner project is restored first because getSL and the project
	 * preferences depend on getProjectName. Then come the language, image loading, logged-in users
	 * and project-specific start-up. super.onCreate runs last.
	 */
	@Override
	public void onCreate() {
		// Debug trace marking the start of application start-up.
		LogHelper.debug(TAG, "Global - onCreate()");



		// The root preferences are named after R.string.project_name and do not depend on the
		// inner project, so they can be read before that project is known.
		SharedPreferences sharedPref = getSharedPreferencesRoot();
		LogHelper.debug(TAG, "onCreate(), mInnerProject: " + sharedPref.getString("mInnerProject", null));
		// A stored inner project is brought back so that the rest of start-up works in that
		// project's folder and preferences.
		if(sharedPref.getString("mInnerProject", null) != null) {
			mInnerProject = gson.fromJson(sharedPref.getString("mInnerProject", null), Project.class);
		}

		// Loads settings.plist for the project chosen above. Later getSL calls return this same
		// cached object whatever project name they pass.
		SettingsList sl = this.getSL();

		// An explicit choice made through storeChoosenLanguage outranks both the settings and the
		// device locale.
		String storedLang = this.getStoredChoosenLanguage();
		LogHelper.debug(TAG, "onCreate, storedLang: " + storedLang);
		LogHelper.debug(TAG, "onCreate, sl.getSupportedLanguages(): " + sl.getSupportedLanguages());

		// Priority: stored choice, then the first supported language, then the device locale. For
		// example, with no stored choice and supported languages ["sv", "en"], "sv" becomes the
		// default locale.
		if (storedLang != null) {
			sDefSystemLanguage = storedLang;
		} else {
			if (sl.getSupportedLanguages() != null
					&& sl.getSupportedLanguages().size() > 0) {

				// Only the language code from the settings is used, so the locale carries no
				// country part.
				Locale locale = new Locale(sl.getSupportedLanguages().get(0));
				Locale.setDefault(locale);
				sDefSystemLanguage = locale.getLanguage();
				// Writing the locale into the base context's configuration makes resource lookups
				// resolve strings in that language for the rest of the process.
				Configuration config = getBaseContext().getResources()
						.getConfiguration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,
						getResources().getDisplayMetrics());
			} else {
				// Without supported languages in the settings the device language is kept
				// unchanged.
				sDefSystemLanguage = Locale.getDefault().getLanguage();
			}
		}

		LogHelper.debug(TAG, "onCreate, sDefSystemLanguage: " + sDefSystemLanguage);

		// INITIALIZE IMAGEHANDLING
		final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).build();
		// The ImageLoader singleton must be initialized before
		// getBitmapFromStringWithoutDefaultAndScaleDown calls loadImageSync on mImageLoader.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);



		// Options: no memory cache, disk cache on, EXIF orientation applied, and the target view
		// cleared before each load.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).resetViewBeforeLoading(true).build();

		// Restores users from the root preferences. A later setInnerProject runs the same restore
		// against that project's own preferences.
		loadLoggedInUsers(sharedPref);

		// Load stored movement credentials
		if(getProjectName().equals("project_155_2015_06_08")) {
			// Loads stored credentials for this one project only. A null callback means nobody is
			// notified when they are read.
			MovementCredentialsFragment.getCenturiCredentials(this, null);
			MovementCredentialsFragment.getMedinetCredentials(this, null);
		}

		// Initialize Counterthread
		if(getProjectName().equals("project_169_2015_09_29")) {
			// The counter thread is restarted only when the timer window is still running.
			// Example: start 10:00 plus 3600 total seconds gives end 11:00; at 10:30 the thread
			// starts, at 11:05 it does not.
			monitor = new Monitor(this);

			LocalDateTime startDate = monitor.getStartDate();
			// The total seconds are cast to int before being added, so fractions of a second are
			// dropped.
			LocalDateTime endDate = startDate.plusSeconds((int) BSHelper.getTotalTimerSeconds());
			LogHelper.debug(TAG, "onCreate, startDate: " + startDate + ", endDate: " + endDate);
			if(endDate.isAfter(new LocalDateTime())) {
				// startCountThread passes the monitor field to Counter, which is why the monitor
				// is created on the line above first.
				startCountThread();
				monitor.setCounterRunning(true);
			}
		}


		// Limits the shared client to three requests at a time; further requests wait for a free
		// slot.
		client.setMaxConnections(3);
		client.setTimeout(30);

		// The Application base call is made after all set-up above.
		super.onCreate();
	}

	/**
	 * Restores each kind of logged-in user from a JSON string stored under its ACTIVE_* key. Empty
	 * strings are skipped, and malformed JSON is only printed, which leaves that user as it was.
	 */
	private void loadLoggedInUsers(SharedPreferences sharedPref) {
		if (sharedPref.contains("ACTIVE_CME_USER")) {
			final String cmeJsonString = sharedPref.getString("ACTIVE_CME_USER", "");
			LogHelper.debug(TAG, "Active CMEuser: " + cmeJsonString + "\nlength: " + cmeJsonString.length());
			// A restored CME user also starts two network calls, whose results arrive later and
			// change the restricted project list and the stored user.
			if (cmeJsonString.length() > 0) {
				CMEUser parsedCMEUser = gson.fromJson(cmeJsonString, CMEUser.class);
				setLoggedInCMEUser(parsedCMEUser);
				// Results arrive asynchronously and update cmeProjectsRestrictedList, then notify
				// the registered listeners.
				fetchCMERestrictedProjects(parsedCMEUser);
				// Refreshes the stored CME user with the server's copy by logging in again.
				fetchCMEUserInfo(parsedCMEUser);
			}
		}

		if (sharedPref.contains("ACTIVE_APP_USER")) {
			final String appUserJsonString = sharedPref.getString("ACTIVE_APP_USER", "");
			LogHelper.debug(TAG, "Active AppUser: " + appUserJsonString + "\nlength: " + appUserJsonString.length());
			// Unlike the CME user, the app user is read with org.json rather than Gson.
			if (appUserJsonString.length() > 0) {
				try {
					JSONObject object = new JSONObject(appUserJsonString);
					AppUser appUser = new AppUser(object);
					setLoggedInAppUser(appUser);

					// An app user tied to a project switches the inner project. setInnerProject
					// then runs this method again against that project's preferences.
					if(appUser.getProject() != null) {
						setInnerProject(appUser.getProject());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// The exhibitor user is restored only in memory; writeLoggedInExhibitorUser is what
		// persists it.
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

		// The profile user is rebuilt through setAttributesFromExhibitorScan from the JSON written
		// by writeLoggedInProfileUser.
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

		// The kardvask profile user is restored and also defines the schedule favorites.
		if (sharedPref.contains("ACTIVE_KARDVASK_PROFILE_USER")) {
			final String kUserJsonString = sharedPref.getString("ACTIVE_KARDVASK_PROFILE_USER", "");
			LogHelper.debug(TAG, "Active AppProfileUser: " + kUserJsonString + "\nlength: " + kUserJsonString.length());
			if (kUserJsonString.length() > 0) {
				try {
					JSONObject object = new JSONObject(kUserJsonString);
					AppProfileUser pUser = new AppProfileUser(object);
					// This setter also writes the user straight back to the project preferences.
					setLoggedInAppProfileUser(pUser);

					// Rebuilds favoritesList from the user's favorited event ids. Looking up each
					// id parses the schedule if it is not loaded yet.
					setProgramFavoritesFromIds(pUser.getFavorizedEventIds());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when no language has ever been stored, which onCreate reads as "no explicit
	 * choice".
	 */
	public String getStoredChoosenLanguage() {
		return this.getSharedPreferencesRoot().getString(
				"choosen_language", null);
	}

	/**
	 * Persists the choice in the root preferences. sDefSystemLanguage is not changed here, so the
	 * choice takes effect at the next onCreate.
	 */
	public void storeChoosenLanguage(final String choosenLanguage) {

		LogHelper.debug(TAG, "storeChoosenLanguage: " + choosenLanguage);

		SharedPreferences.Editor editor = getSharedPreferencesRoot().edit();
		editor.putString("choosen_language",
				choosenLanguage);
		// commit writes synchronously, so the value is on disk when this method returns.
		editor.commit();
	}

	/**
	 * Called by Android on configuration changes. The language follows the new configuration's
	 * locale even if a different language was stored.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// newConfig.locale is the legacy single-locale field; its language code replaces the
		// current one.
		sDefSystemLanguage = newConfig.locale.getLanguage();

	}

	/**
	 * Image loader initialized in onCreate and used for sized loads from files and drawables.
	 */
	private ImageLoader mImageLoader;

	/**
	 * Returns the ImageLoader singleton set up in onCreate.
	 */
	public ImageLoader getImageLoader() {

		return mImageLoader;
	}

	/**
	 * Display options built in onCreate; no code in this class reads them.
	 */
	private DisplayImageOptions mOptions;

	/**
	 * Builds at most one tracker per TrackerName. The method is synchronized so that two threads
	 * cannot both create a tracker for the same key.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			// GoogleAnalytics.getInstance returns the library's shared instance for this context.
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

			// APP_TRACKER uses R.xml.app_tracker; any other key uses R.xml.global_tracker.
			Tracker t = analytics
					.newTracker(trackerId == TrackerName.APP_TRACKER ? R.xml.app_tracker
							: R.xml.global_tracker);

			// The tracker is cached, so the XML configuration is read only once per key.
			mTrackers.put(trackerId, t);

		}
		// After the block above the map always holds a tracker for trackerId.
		return mTrackers.get(trackerId);

	}

	/**
	 * Sends an analytics event. Category is "<project title> :: <click name>" when an inner
	 * project is open, otherwise just the click name. Example: project "Demo" and PROGRAM give
	 * "Demo :: Program"; the action is clickName and the label is method.
	 */
	public synchronized void addEvent(GAClickName gaScreenName, String clickName, String method) {
		// The separator is included in the prefix, so without an inner project the category has no
		// leading " :: ".
		String projectName = getInnerProject() == null ? "" : getInnerProject().getTitle() + " :: ";

		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory(projectName + gaScreenName.toString())
				.setAction(clickName)
				.setLabel(method);
		// This debug line also calls getTracker, which creates the tracker if it does not exist
		// yet.
		LogHelper.debug(TAG, "addEvent, id: " + getTracker(TrackerName.APP_TRACKER));
		getTracker(TrackerName.APP_TRACKER).send(builder.build());
	}

	/**
	 * Sends one global became-active event and, when an inner project is open, a second one whose
	 * category names that project.
	 */
	public synchronized void addBecameActive() {

		// "" + BECAME_ACTIVE uses toString, giving the category "Became Active".
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory("" + GAClickName.BECAME_ACTIVE)
				.setAction("becameActive").setLabel("becameActive");

		// Sent even when no inner project is open.
		getTracker(TrackerName.APP_TRACKER).send(builder.build());

		// The per-project event lets analytics count activations for each opened project
		// separately.
		if(getInnerProject() != null) {
			// Category example: project "Demo" gives "Demo :: Became active".
			HitBuilders.EventBuilder builder1 = new HitBuilders.EventBuilder()
					.setCategory(getInnerProject().getTitle() + " :: Became active")
					.setAction("becameActive").setLabel("becameActive");
			getTracker(TrackerName.APP_TRACKER).send(builder1.build());
		}
	}


	/**
	 * Records a splash view in the "Splash" category, with clickName as the label.
	 */
	public synchronized void addSplashView(String clickName) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory(GAClickName.SPLASH.toString())
				.setAction("Splash view")
				.setLabel(clickName);
		LogHelper.debug(TAG, "addSplashView: " + clickName);
		getTracker(TrackerName.APP_TRACKER).send(builder.build());
	}

	/**
	 * Sets the screen name and sends a screen view. The name is "<text>_<method>", or just the
	 * text when method is null: PROGRAM with "list" gives "Program_list".
	 */
	public synchronized void addScreenView(GAScreenName screenName, String method) {
		LogHelper.debug(TAG, "addScreenView: " + screenName);
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		// The screen name stays set on the shared tracker, so later hits from this tracker carry
		// it as well.
		t.setScreenName(screenName + (method != null ? "_" + method : ""));

		// AppViewBuilder produces a screen-view hit for the name set above.
		t.send(new HitBuilders.AppViewBuilder().build());

	}



	/**
	 * Returns Settings.Secure.ANDROID_ID, the platform's per-device identifier string.
	 */
	public synchronized String getDeviceId_2() {
		return Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	// AppUser stuff

	private static ExhibitorUser exhibitorUser;
	/**
	 * The logged-in users are static and shared by the whole process. They exist only in memory
	 * until loadLoggedInUsers restores them from preferences at start-up or on a project switch.
	 */
	private static CMEUser cmeUser;
	private static AppUser appUser;
	private static NameObject profileUser;
	private static AppProfileUser kardvaskProfileUser;

	/**
	 * Also logs the user on every call, so frequent callers produce many log lines.
	 */
	public static AppUser getLoggedInAppUser() {
		LogHelper.debug("Global", "getLoggedInAppUser(): " + appUser);
		return appUser;
	}

	/**
	 * Sets the in-memory user only; it is not persisted here.
	 */
	public static void setLoggedInAppUser(final AppUser au) {
		Global.appUser = au;
	}

	/**
	 * Returns the exhibitor user, which may be null when nobody has logged in.
	 */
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
	 * Unlike the other setters, this one also persists at once. eu must therefore be non-null,
	 * because writeLoggedInKardvaskProfileUser calls toJSON on it.
	 */
	public static void setLoggedInAppProfileUser(final AppProfileUser eu) {
		Global.kardvaskProfileUser = eu;
		// Persisting here keeps preferences and memory in step without a separate write call.
		writeLoggedInKardvaskProfileUser(kardvaskProfileUser);
	}

	/**
	 * Writes to the project preferences, so the user is restored only while the same project is
	 * current.
	 */
	public static void writeLoggedInExhibitorUser(ExhibitorUser eUser) {

		// getAppState is used because these helpers are static but need the project-scoped
		// preferences instance.
		SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		// Stored as org.json text that loadLoggedInUsers parses back through the ExhibitorUser
		// JSON constructor.
		editor.putString("ACTIVE_EXHIBITOR_USER", eUser.toJSON().toString());
		editor.commit();
	}

	/**
	 * Logs out by clearing both the in-memory user and the stored copy; the user will not come
	 * back at the next start.
	 */
	public static void removeLoggedInExhibitorUser() {


		// Cleared before the preferences edit so that readers in memory see the logout at once.
		exhibitorUser = null;
		final SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		editor.remove("ACTIVE_EXHIBITOR_USER");
		editor.commit();
	}

	/**
	 * Stored under ACTIVE_PROFILE_USER, the key loadLoggedInUsers reads for profile users.
	 */
	public static void writeLoggedInProfileUser(NameObject pUser) {

		SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		editor.putString("ACTIVE_PROFILE_USER", pUser.toJSON().toString());
		editor.commit();
	}

	/**
	 * Same logout pattern as removeLoggedInExhibitorUser, for the profile user.
	 */
	public static void removeLoggedInProfileUser() {

		profileUser = null;
		final SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		editor.remove("ACTIVE_PROFILE_USER");
		editor.commit();
	}

	/**
	 * Same storage pattern, using the AppProfileUser JSON form.
	 */
	public static void writeLoggedInKardvaskProfileUser(AppProfileUser kUser) {

		SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		editor.putString("ACTIVE_KARDVASK_PROFILE_USER", kUser.toJSON().toString());
		editor.commit();
	}

	/**
	 * Clears the kardvask profile user from memory and from the project preferences.
	 */
	public static void removeLoggedInKardvaskProfileUser() {

		kardvaskProfileUser = null;
		final SharedPreferences.Editor editor = getAppState()
				.getSharedPreferences().edit();
		editor.remove("ACTIVE_KARDVASK_PROFILE_USER");
		editor.commit();
	}

	// CMEUser stuff

	public static CMEUser getLoggedInCMEUser() {
		// Logs the user object each time it is requested.
		LogHelper.debug("Global", "getLoggedInCMEUser(): " + cmeUser);
		return cmeUser;
	}

	/**
	 * Sets the in-memory CME user only. fetchCMEUserInfo is what stores the server copy under
	 * ACTIVE_CME_USER.
	 */
	public static void setLoggedInCMEUser(final CMEUser cu) {
		Global.cmeUser = cu;
	}
  
  /**
   * Reads the points stored for username from the project preferences, or 0.0 when none were
   * stored. The value goes through float, so the precision is float's.
   */
  public double getCMEPoints(String username) {
    SharedPreferences preferences = getSharedPreferences();
    
    // Key example: username "anna" gives "CME_POINTS_anna".
    float points = preferences.getFloat("CME_POINTS_" + username, 0.0f);
    
    LogHelper.debug("Global", "getCMEPoints: " + points);
    
    // The float widens to double on return; a stored 12.3f comes back as about 12.30000019.
    return points;
  }
  
  /**
   * Stores the points for username. The double is narrowed to float because SharedPreferences has
   * no double type.
   */
  public void setCMEPoints(double cmePoints, String username) {
    LogHelper.debug("Global", "setCMEPoints: " + cmePoints + ", " + (float) cmePoints);
    
    // Store value into local shared preferences
    SharedPreferences preferences = getSharedPreferences();
    SharedPreferences.Editor editor = preferences.edit();
    // The cast drops precision beyond about seven significant digits.
    editor.putFloat("CME_POINTS_" + username, (float) cmePoints);
    editor.commit();
  }
  
  /**
   * Asks the CME API for the user's current points and stores them on success. Failures and
   * non-200 answers leave the stored value unchanged.
   */
  public void fetchCMEPoints(final CMEUser user) {
    // Sent as form parameters; "get_cme_points" names the requested operation.
    RequestParams requestParams = new RequestParams();
    requestParams.put("get_cme_points", "get_cme_points");
    requestParams.put("username", user.getUsername());
    requestParams.put("client", user.getClient());
    
    // The response is handled asynchronously, so the new points show up only after this method has
    // returned.
    Global.client.post(Constant.baseUrlCME + "api/CMEAppUser", requestParams,
        new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogHelper.debug("Global", "onSuccess(): " + (responseBody != null ? new String(responseBody) : ""));
            
            // Only status 200 is read; other success codes are logged and ignored.
            if (statusCode == 200) {
              try {
                JSONObject json = new JSONObject(new String(responseBody));
                LogHelper.debug("Global", "json: " + json);
                // getDouble throws JSONException when "points" is missing or not numeric; the
                // catch below only prints it.
                double cmePoints = json.getDouble("points");
                
                // Update CME points in local shared preferences
                setCMEPoints(cmePoints, user.getUsername());
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
          
          // Failures are ignored, so the last stored points value remains in place.
          @Override
          public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          }
        });
  }
  
  /**
   * Returns the answered self tests stored for username as a Gson-serialized list, or an empty
   * list when nothing is stored.
   */
  public ArrayList<CMESelfTestAnswer> getAnsweredSelfTests(String username) {
    SharedPreferences preferences = getSharedPreferences();
    ArrayList<CMESelfTestAnswer> answeredSelfTests = new ArrayList<CMESelfTestAnswer>();
    
    // Key example: username "anna" gives "ANSWERED_SELF_TESTS_anna".
    String docJson = preferences.getString("ANSWERED_SELF_TESTS_" + username, "");
    
    LogHelper.debug("Global", "Answered self tests: " + docJson + "\nlength: " + docJson.length());
    
    // An empty string means nothing was stored, so no parse is attempted.
    if (docJson.length() > 0) {
      answeredSelfTests = gson.fromJson(docJson, new TypeToken<ArrayList<CMESelfTestAnswer>>() {
      }.getType());
    }
    
    return answeredSelfTests;
  }
  
  /**
   * Returns just the self-test ids from the same stored list; duplicates collapse because a
   * HashSet is returned.
   */
  public HashSet<Integer> getAnsweredSelfTestsIds(String username) {
    SharedPreferences preferences = getSharedPreferences();
    HashSet<Integer> answeredSelfTestIds = new HashSet<Integer>();
    
    String docJson = preferences.getString("ANSWERED_SELF_TESTS_" + username, "");
    
    LogHelper.debug("Global", "Answered self tests: " + docJson + "\nlength: " + docJson.length());
    
    // Parses the same JSON as getAnsweredSelfTests but keeps only the ids.
    if (docJson.length() > 0) {
      ArrayList<CMESelfTestAnswer> answeredSelfTests = gson
          .fromJson(docJson, new TypeToken<ArrayList<CMESelfTestAnswer>>() {
          }.getType());
      // Iterates the freshly parsed list; duplicates collapse into the set.
      for (CMESelfTestAnswer selfTestAnswer : answeredSelfTests) {
        answeredSelfTestIds.add(selfTestAnswer.getSelfTestId());
      }
    }
    
    return answeredSelfTestIds;
  }
  
  /**
   * Replaces the whole stored list for username; callers that add an answer must pass the old list
   * plus the new entry.
   */
  public void setAnsweredSelfTests(ArrayList<CMESelfTestAnswer> answeredSelfTests, String username) {
    SharedPreferences preferences = getSharedPreferences();
    SharedPreferences.Editor editor = preferences.edit();
    
    // The TypeToken keeps the element type so that getAnsweredSelfTests can read the list back as
    // CMESelfTestAnswer objects.
    String docJson = gson.toJson(answeredSelfTests, new TypeToken<ArrayList<CMESelfTestAnswer>>() {
    }.getType());
    
    editor.putString("ANSWERED_SELF_TESTS_" + username, docJson);
    editor.commit();
  }

  /**
   * Drops every cached schedule, exhibitor, map, attendee, note and config field so that the next
   * getter parses or reads from disk again. The CME lists, myDocumentsList, localizationMap and
   * the logged-in users are kept.
   */
  public void resetAllFields() {
    // Nulling these makes getSchemeList and getAbstractsList reparse the schedule file on their
    // next call.
    schemeIds = null;
    abstractIds = null;
    eventsMap = null;
    blockToEventIds = null;
    nameObjectsList = null;
    projectList = null;

    downloadedProjectList = null;
    downloadedProjectListAppUsers = null;
    authorsFavoriteList = null;
    favoritesList = null;

    updatedSchemeIDs = null;
    updatedAuthorIDs = null;
    updatedExhibitorIDs = null;
    updatedExhibitorIDsWithLogo = null;

    parsedFiles = null;

    mapList = null;
    mapRoomList = null;
    mapRoomIds = null;
    exhibitorList = null;
    exhibitorFavoritesList = null;
    exhibitorsWithLogo = null;
    diagnosesFavoriteList = null;
    attendersList = null;
    attendersFavoriteMap = null;

    exhibitorQuizCompanyIds = null;

    noteList = null;
    aboutInfoList = null;
    humorFoodList = null;
    myEventList = null;
    formList = null;

    unconferenceMap = null;
    notUploadedUnconferenceMap = null;

    // Clearing sl and cl also clears the project binding of getSL and getCL, so the next call
    // parses the settings of whichever project it names.
    sl = null;
    cl = null;
    hc = null;
    slideMenuConfig = null;

    // Clearing the listener means badge updates stop until a screen registers a new one.
    badgeListener = null;
    
    // Replaced with an empty map rather than left null, because getAttendersList calls get on this
    // map directly.
    attendersList = new HashMap<String, ArrayList<NameObject>>();
  }

  /**
   * Returns true to the first caller only and false afterwards. Being synchronized means two
   * threads cannot both get true.
   */
  public synchronized boolean shouldStartUploadThread() {
    if (shouldStartUploadThread) {
      shouldStartUploadThread = false;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Sizes the job queue from the heap limit. At 50 MB or less it uses one consumer with one job
   * each; otherwise up to three consumers with two jobs each. Example: a 64 MB heap gives max 3
   * and load factor 2.
   */
  private void configureJobManager() {
    int minConsumers = 1;
    int maxConsumers;
    int loadFactor; // number of jobs per consumer

    // maxMemory is in bytes; dividing twice by 1024 gives whole megabytes.
    long currentMaxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;

    // Small heaps get one consumer so that parallel downloads and parses do not exhaust memory.
    if (currentMaxMemory <= 50) {
      maxConsumers = 1;

      loadFactor = 1;
    } else {
      maxConsumers = 3;
      loadFactor = 2;
    }

    // The custom logger drops all job-queue log output, and isDebugEnabled returns false.
    com.birbit.android.jobqueue.config.Configuration configuration = new com.birbit.android.jobqueue.config.Configuration.Builder(
        this).customLogger(new CustomLogger() {
      private static final String TAG = "JOBS";

      @Override
      public boolean isDebugEnabled() {
        return false;
      }

      @Override
      public void d(String text, Object... args) {
      }

      @Override
      public void e(Throwable t, String text, Object... args) {
      }

      @Override
      public void e(String text, Object... args) {
      }

      @Override
      public void v(String text, Object... args) {
      }
    })
        .minConsumerCount(minConsumers)//always keep at least one consumer alive
        .maxConsumerCount(maxConsumers)
        .loadFactor(loadFactor)
        .consumerKeepAlive(60)//wait 1 minute
        .build();

    // From here on the queue starts consumers as jobs are added.
    jobManager = new JobManager(configuration);
  }

  /**
   * Creates the queue on first use, so callers never get null.
   */
  public synchronized JobManager getJobManager() {
    if (jobManager == null) {
      configureJobManager();
    }

    return jobManager;
  }

  /**
   * Queues a forced download for each file whose server timestamp is newer than the local copy's.
   * A missing local file has lastModified 0, so it always counts as older.
   */
  public synchronized void downloadFiles(ArrayList<DownloadableFile> files, String projectName,
                                         String customDestination) {
    // Files are compared one at a time and each stale one gets its own job.
    for (DownloadableFile file : files) {
      // Only the part after the last "/" names the local file, so "docs/a/b.pdf" is checked as
      // "b.pdf" in the project folder.
      File fFile = getFile(file.getFilepath().substring(
          file.getFilepath().lastIndexOf("/") + 1), projectName);

      // Example: a missing file gives Date(0), 1 January 1970, so any real server date is after
      // it.
      Date d = new Date(fFile.lastModified());
      // Only files that are strictly newer on the server are queued; equal timestamps are skipped.
      if (file.getLastModified().after(d)) {
        // The path gets a leading "/" and keeps its checksums, so the job can verify what it
        // receives.
        addDownloadJob(
            "/" + file.getFilepath(),
            projectName,
            customDestination,
            true,
            file.isFromAtlas(),
            file.getSha256Checksum(),
            file.getMd5Checksum(),
            null
        );
      }
    }
  }

  /**
   * Queues a download with default settings. Every overload creates the job queue if needed and
   * returns right away, because the job is added in the background.
   */
  public synchronized void addDownloadJob(String url, String project,
                                          DownloadJob.OnDownloadListener listener) {
    LogHelper.debug("Global", "addDownloadJob(): " + url);

    if (jobManager == null) {
      configureJobManager();
    }

    // Plist and JSON files get 50, images 20 and anything else 10.
    int priority = getPriorityFromFilename(url);

    // The listener is stored in the job and may be null.
    DownloadJob downloadJob = new DownloadJob(url, project, this, listener, priority);
    // addJobInBackground returns without waiting for the job to be stored.
    jobManager.addJobInBackground(downloadJob);
  }

  /**
   * Overload taking a target directory and a forced flag, with no checksums.
   */
  public synchronized void addDownloadJob(String url, String project, String customDirectory, boolean forced,
                                          DownloadJob.OnDownloadListener listener) {
    LogHelper.debug("Global", "addDownloadJob(): " + url);

    if (jobManager == null) {
      configureJobManager();
    }

    int priority = getPriorityFromFilename(url);
    // Empty strings stand for "no checksum".
    DownloadJob downloadJob = new DownloadJob(url, project, customDirectory, false, "", "", forced, this, listener, priority);
    jobManager.addJobInBackground(downloadJob);
  }

  /**
   * Full overload: target directory, forced flag, origin flag and expected SHA-256 and MD5
   * checksums, handed to DownloadJob.
   */
  public synchronized void addDownloadJob(String url, String project, String customDirectory,
                                          boolean forced, boolean fromAtlas,
                                          String sha256Checksum, String md5Checksum,
                                          DownloadJob.OnDownloadListener listener) {
    LogHelper.debug("Global", "addDownloadJobForced(): " + url);

    if (jobManager == null) {
      configureJobManager();
    }

    int priority = getPriorityFromFilename(url);

    // The priority is computed from the URL's file ending, as in the other overloads.
    DownloadJob downloadJob = new DownloadJob(url, project, customDirectory, forced, sha256Checksum, md5Checksum, fromAtlas, this, listener, priority);
    jobManager.addJobInBackground(downloadJob);
  }

  /**
   * Maps a file ending to a job priority, ignoring case. Example: "/Logo.PNG" gives 20,
   * "/scheme.json" gives 50 and "/a.pdf" gives 10.
   */
  private int getPriorityFromFilename(String filename) {
    String lowercaseFileName = filename.toLowerCase();
    // Plain value for anything that is not a config file or an image.
    int priority = 10; // default priority for other files

    // Config files get the highest value here, above images.
    if (lowercaseFileName.endsWith(".plist") || lowercaseFileName.endsWith(".json")) {
      priority = 50; // higher priority for plist or JSON files
    } else if (
        lowercaseFileName.endsWith(".png") ||
            lowercaseFileName.endsWith(".jpg") ||
            lowercaseFileName.endsWith(".jpeg")
        ) {
      // The middle value sits between config files and all other files.
      priority = 20; // priority for pngs or jpgs
    }

    return priority;
  }

  /**
   * Queues a background parse of filename in the given project folder.
   */
  public synchronized void addParseJob(String filename, String project) {
    if (jobManager == null) {
      configureJobManager();
    }

    // The queue exists at this point because of the null check above.
    ParseJob downloadJob = new ParseJob(filename, project, this);
    jobManager.addJobInBackground(downloadJob);
  }

  /**
   * Empties the whole job queue on a background thread so the caller is not blocked.
   */
  public synchronized void cancelAllDownloadJobsForProject(String project) {
    // clear() runs off the calling thread because clearing the queue can touch its storage.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        // Pending jobs for every project are dropped, not only the named one.
        jobManager.clear();
      }
    });
  }

  /**
   * Returns the splash duration in milliseconds.
   */
  public synchronized long getSplashTime() {
    return splashTime;
  }

  /**
   * Returns the open project, or null while the root project is in use.
   */
  public Project getInnerProject() {
    return this.mInnerProject;
  }

  /**
   * Switches the current project. It persists the choice (or removes it for null), updates the
   * field and then restores the logged-in users from the new project's preferences.
   */
  public void setInnerProject(Project project) {
    SharedPreferences preferences = getSharedPreferencesRoot();
    SharedPreferences.Editor editor = preferences.edit();
    // Stored as Gson JSON, the same form onCreate reads back.
    if (null != project) {
      editor.putString("mInnerProject", gson.toJson(project));
    } else {
      // null removes the key, so the next start opens the root project.
      editor.remove("mInnerProject");
    }
    editor.commit();
    LogHelper.debug("Global", "setInnerProject(), mInnerProject: " + preferences.getString(
        "mInnerProject", null));
    // The field must change before the next line, because getSharedPreferences resolves its name
    // through getProjectName.
    this.mInnerProject = project;

    // Loads the users stored for the newly selected project.
    loadLoggedInUsers(getSharedPreferences());
  }

  /**
   * Folder of the current project under the app's files directory. Example: project "p1" gives
   * <filesDir>/p1.
   */
  public synchronized String getStoragePath() {
    return this.getBaseContext().getFilesDir().getAbsolutePath()
        + "/" + getProjectName();
  }

  /**
   * Folder named by customDirectory under the files directory, independent of the open project.
   */
  public synchronized String getStoragePath(String customDirectory) {
    return this.getBaseContext().getFilesDir().getAbsolutePath()
        + "/" + customDirectory;
  }

  /**
   * The app's private files directory itself.
   */
  public synchronized String getRootStoragePath() {
    return this.getBaseContext().getFilesDir().getAbsolutePath();
  }

  /**
   * Opens a file for writing in the current project's folder. The folder must already exist,
   * because FileOutputStream does not create parent directories.
   */
  public synchronized FileOutputStream getFileOutputStream(String filename)
      throws FileNotFoundException {
    // Any existing file is truncated, because this constructor does not append.
    return new FileOutputStream(getStoragePath() + "/" + filename);
  }

  public synchronized FileOutputStream getFileOutputStream(String filename, String customDirectory)
      throws FileNotFoundException {
    return new FileOutputStream(getStoragePath(customDirectory) + "/" + filename);
  }

  public synchronized FileOutputStream getRootFileOutputStream(String filename)
      throws FileNotFoundException {
    return new FileOutputStream(getRootStoragePath() + "/" + filename);
  }

  /**
   * Throws FileNotFoundException when the file does not exist; many callers catch it and fall back
   * to an empty list.
   */
  public synchronized FileInputStream getFileInputStream(String filename) throws FileNotFoundException {
    return new FileInputStream(getStoragePath() + "/" + filename);
  }

  public synchronized FileInputStream getFileInputStream(String filename, String customDirectory)
      throws FileNotFoundException {
    return new FileInputStream(getStoragePath(customDirectory) + "/" + filename);
  }

  /**
   * Builds a File object only and touches no disk, but callers must still handle the declared
   * FileNotFoundException.
   */
  public synchronized File getFile(String filename) throws FileNotFoundException {
    return new File(getStoragePath(), filename);
  }

  /**
   * Same as getFile but in customDirectory.
   */
  public synchronized File getFile(String filename, String customDirectory) {
    return new File(getStoragePath(customDirectory), filename);
  }

  /**
   * Picks the most specific variant that exists on disk. Example: "scheme.plist", version code 42
   * and language "en" try "scheme_android_v42_en.plist", then "scheme_android_v42.plist", then
   * "scheme_en.plist".
   */
  public synchronized File getFileWithAppVersionAndOrLanguage(String filename, String customDirectory) {
    // When no language suffix applies, the language variants equal the plain and version names.
    String fileNameWithAppVersion = insertAppVersionExtension(filename);
    String fileNameWithLanguage = insertLanguageExtension(filename);
    // The language goes in after the version, so the combined suffix is _android_v<code>_<lang>.
    String fileNameWithLanguageAndAppVersion = insertLanguageExtension(fileNameWithAppVersion);

    File fVersionAndLang = getFile(fileNameWithLanguageAndAppVersion, customDirectory);
    File fVersion = getFile(fileNameWithAppVersion, customDirectory);
    File fLang = getFile(fileNameWithLanguage, customDirectory);

    LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fVersionAndLang: " + fVersionAndLang);
    LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fLang: " + fLang);
    LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fVersion: " + fVersion);

    // The first candidate that exists wins; the order runs from most to least specific.
    if (fVersionAndLang.exists()) {
      return fVersionAndLang;
    } else if (fVersion.exists()) {
      return fVersion;
    } else if (fLang.exists()) {
      return fLang;
    } else {
      // Returned even when it does not exist, so callers must still call exists().
      return getFile(filename, customDirectory);
    }
  }

  /**
   * Returns either a File or an Integer raw resource id, so callers must check the type. At each
   * specificity level the disk file beats the bundled resource, and the level beats the next less
   * specific one.
   */
  public synchronized Object getFileOrRawWithAppVersionAndOrLanguage(String filename, String customDirectory) {
    String fileNameWithAppVersion = insertAppVersionExtension(filename);
    String fileNameWithLanguage = insertLanguageExtension(filename);
    String fileNameWithLanguageAndAppVersion = insertLanguageExtension(fileNameWithAppVersion);
    File fVersionAndLang = getFile(fileNameWithLanguageAndAppVersion, customDirectory);
    File fVersion = getFile(fileNameWithAppVersion, customDirectory);
    File fLang = getFile(fileNameWithLanguage, customDirectory);
    File f = getFile(filename, customDirectory);

    // getResourceIDFromRaw gives 0 when no raw resource has that name.
    int iVersionAndLang = getResourceIDFromRaw(fileNameWithLanguageAndAppVersion);
    int iVersion = getResourceIDFromRaw(fileNameWithAppVersion);
    int iLang = getResourceIDFromRaw(fileNameWithLanguage);
    int i = getResourceIDFromRaw(filename);

    // Example: with only a bundled "scheme_en" raw resource and a plain file on disk, the raw id
    // wins because the language level comes before the plain level.
    if (fVersionAndLang.exists()) {
      return fVersionAndLang;
    } else if (iVersionAndLang != 0) {
      return iVersionAndLang;
    } else if (fVersion.exists()) {
      return fVersion;
    } else if (iVersion != 0) {
      return iVersion;
    } else if (fLang.exists()) {
      return fLang;
    } else if (iLang != 0) {
      return iLang;
    } else if (f.exists()) {
      return f;
    } else if (i != 0) {
      return i;
    } else {
      // Nothing matched: the plain File is returned even though it does not exist.
      return f;
    }
  }

  // Prefers files on disk over raw resources
  public synchronized Object getFileOrRawWithAppVersionAndOrLanguageWithDiskAsPrio(String filename, String customDirectory) {
    // Same candidate names as above, but all four disk names are tried before any raw resource.
    String fileNameWithAppVersion = insertAppVersionExtension(filename);
    String fileNameWithLanguage = insertLanguageExtension(filename);
    String fileNameWithLanguageAndAppVersion = insertLanguageExtension(fileNameWithAppVersion);
    File fVersionAndLang = getFile(fileNameWithLanguageAndAppVersion, customDirectory);
    File fVersion = getFile(fileNameWithAppVersion, customDirectory);
    File fLang = getFile(fileNameWithLanguage, customDirectory);
    File f = getFile(filename, customDirectory);

    int iVersionAndLang = getResourceIDFromRaw(fileNameWithLanguageAndAppVersion);
    int iVersion = getResourceIDFromRaw(fileNameWithAppVersion);
    int iLang = getResourceIDFromRaw(fileNameWithLanguage);
    int i = getResourceIDFromRaw(filename);

    // Downloaded files therefore override anything bundled in the APK, at every level.
    if (fVersionAndLang.exists()) {
      return fVersionAndLang;
    } else if (fVersion.exists()) {
      return fVersion;
    } else if (fLang.exists()) {
      return fLang;
    } else if (f.exists()) {
      // The plain disk file still beats a version- or language-specific raw resource.
      return f;
    } else if (iVersionAndLang != 0) {
      return iVersionAndLang;
    } else if (iVersion != 0) {
      return iVersion;
    } else if (iLang != 0) {
      return iLang;
    } else if (i != 0) {
      return i;
    } else {
      return f;
    }
  }

  /**
   * Builds a File in the files directory root, outside any project folder.
   */
  public synchronized File getRootFile(String filename) throws FileNotFoundException {
    LogHelper.debug("Global", "Filename: " + filename);
    return new File(getRootStoragePath(), filename);
  }

  /**
   * Inserts "_<language>" before the last dot, but only when the current language is set, differs
   * from R.string.default_language and is supported. Example: "dummy.png" with "en" becomes
   * "dummy_en.png"; a name without a dot is returned unchanged.
   */
  private String insertLanguageExtension(String filename) {
    LogHelper.debug("Global", "insertLanguageExtension, hasLanguage(sDefSystemLanguage): " + hasLanguage(sDefSystemLanguage));

    // e.g. dummy.png becomes dummy_en.png
    if (sDefSystemLanguage != null && !sDefSystemLanguage.equals(getString(R.string.default_language)) && hasLanguage(sDefSystemLanguage)) {
      // Only names with an extension get a suffix; a bare name is left as it is.
      if (filename.contains(".")) {
        int index = filename.lastIndexOf(".");

        String langSuffix = "_" + sDefSystemLanguage;
        // This check stops a second suffix when the name already contains one, as when the
        // language is added to a versioned name that already has it.
        if (!filename.contains(langSuffix)) {
          // substring(index) keeps the dot and extension, so the suffix sits between base and
          // extension.
          filename = filename.substring(0, index) + langSuffix + filename.substring(index);
        }
      }
    }

    return filename;
  }

  /**
   * Inserts "_android_v<versionCode>" before the last dot. Example: "map.png" with version 7
   * becomes "map_android_v7.png"; if the version lookup failed, the code is -1.
   */
  private String insertAppVersionExtension(String filename) {
    if (filename.contains(".")) {
      int index = filename.lastIndexOf(".");

      // getVersionCode asks the package manager each time this is called.
      String versionSuffix = "_android_v" + getVersionCode();
      // Names that already carry the suffix are not changed, which keeps repeated calls stable.
      if (!filename.contains(versionSuffix)) {
        filename = filename.substring(0, index) + versionSuffix + filename.substring(index);
      }
    }

    return filename;
  }

  /**
   * Checks sDefSystemLanguage against the current project's supported languages and returns false
   * while the language is unset.
   */
  private boolean hasLanguage(String lang) {
    if (sDefSystemLanguage != null) {
      // getSL may parse settings.plist on first use.
      return getSL(getProjectName()).getSupportedLanguages().contains(sDefSystemLanguage);
    }

    return false;
  }

  /**
   * Returns the fixed platform name "android".
   */
  public synchronized String getIOSName() {
    return "android";
  }

  /**
   * Private preferences file with an explicit name.
   */
  public synchronized SharedPreferences getSharedPreferences(String sharedPreferencesName) {
    return this.getSharedPreferences(sharedPreferencesName, MODE_PRIVATE);
  }

  /**
   * Preferences of the current project. The name follows mInnerProject, so values written here are
   * not seen after switching project.
   */
  public synchronized SharedPreferences getSharedPreferences() {
    LogHelper.debug("Global", "getSharedPreferences(), project: " + getProjectName());
    String sharedPreferencesName = getProjectName();
    return this.getSharedPreferences(sharedPreferencesName, MODE_PRIVATE);
  }

  /**
   * Preferences shared by all projects, named after R.string.project_name.
   */
  public synchronized SharedPreferences getSharedPreferencesRoot() {
    // The name comes from resources, so it stays the same when the inner project changes.
    String sharedPreferencesName = getResources().getString(R.string.project_name);
    return this.getSharedPreferences(sharedPreferencesName, MODE_PRIVATE);
  }

  /**
   * Opens file in the in-app PdfViewer, passing its absolute path and title as extras.
   */
  public void openPDFInternal(File file, String title, Activity activity) {
    LogHelper.debug("Global", "openPDFInternal(), file: " + file.getAbsolutePath());
    Intent showPDF = new Intent(activity, PdfViewer.class);
    showPDF.putExtra("PDF_FILE_PATH", file.getAbsolutePath());
    showPDF.putExtra("PDF_TITLE", title);
    activity.startActivity(showPDF);
  }
	
	/**
	 * Shows a PDF in an external viewer. A stored file is copied to a temporary file in public
	 * Downloads; without one, a bundled raw PDF is copied to external storage instead; when
	 * neither works, a toast asks for a restart with internet.
	 */
	public void openPDFInExternal(final File f, final Activity context)
	{
		LogHelper.debug("Global", "openPDFInExternal()");
		LogHelper.debug("Global", "Filepath: " + f.getAbsolutePath() + ", filename: " + f.getName());
		// Only f's name is used below; the data is read from the current project folder, not from
		// f's own path.
		if (f.exists()) {
			// mkdirs returns false when the folder already exists, which is harmless here.
			final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			File tempFile = null;
			try {
				// A temporary copy in a public folder is readable by another app, which the
				// app-private original is not.
				tempFile = File.createTempFile("tmp_", ".pdf", dir);
				// f must therefore live in the current project's folder.
				InputStream instream = getFileInputStream(f.getName());
				LogHelper.debug("Global", "appState.getFileInputStream(): " + getStoragePath() + "/" + f.getName());
				OutputStream outputstream = new FileOutputStream(tempFile);
				copyFile(instream, outputstream);
				instream.close();
				outputstream.flush();
				outputstream.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			// tempFile stays null only when createTempFile itself failed.
			if (tempFile == null) {
				Toast.makeText(context, R.string.pdf_error_title, Toast.LENGTH_LONG).show();
				return;
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);

			if (Build.VERSION.SDK_INT >= 24) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The "<package>.provider" authority must match the FileProvider declared in the
				// manifest.
				Uri downloadedPdfUri = FileProvider.getUriForFile(getContext(), context.getApplicationContext().getPackageName() + ".provider", tempFile);
				intent.setDataAndType(downloadedPdfUri, "application/pdf");
			} else {
				// Before API 24 a plain file URI works. setFlags replaces earlier flags, so only
				// CLEAR_TOP is set here.
				intent.setDataAndType(Uri.fromFile(tempFile), "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

			// We need to set up a catch in case there is not a PDF reader installed on the device
			LogHelper.debug("Global", "tmpFile: " + tempFile.getAbsolutePath());
			// Without any app able to show PDFs, startActivity throws and a dialog offers the
			// store page for a PDF reader.
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// The dialog's positive button opens a store listing; the negative one just closes
				// it.
				AlertDialog.Builder builder = new AlertDialog
						.Builder(context);
				builder.setTitle(R.string.pdf_no_reader);
				builder.setMessage(R.string.pdf_please_install);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The market: scheme needs a store app; the web URL below is the
							// fallback when none is installed.
							context.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.adobe.reader")));
						} catch (ActivityNotFoundException anfe) {
							// The web URL opens in a browser when no store app handles market:
							// links.
							context.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
			return;
		}

		// Fall back to a PDF bundled as a raw resource; raw resource names cannot start with a digit
		String filname = f.getName();
		// Example: "2016.pdf" becomes "about_2016.pdf", which stripSuffix and convertFromiOS turn
		// into the resource name "about_2016".
		if (filname.length() > 0 && Character.isDigit(filname.charAt(0))) {
			filname = "about_" + filname;
		}
		// Returns 0 when no raw resource has the derived name.
		int drawableResourceId = getResourceIDFromRaw(filname);

		LogHelper.debug("Global", "Filename: " + filname);
		LogHelper.debug("Global", "drawableResourceId: " + drawableResourceId);
		// Zero means no bundled copy; control then drops to the toast at the end.
		if (drawableResourceId != 0) {
			try {
				InputStream instream = getResources().openRawResource(drawableResourceId);
				// This branch writes to the external storage root, not to Downloads as the branch
				// above does.
				File dir = Environment.getExternalStorageDirectory();
				dir.mkdirs();
				// Each call creates a new temporary file; old copies are not cleaned up.
				File tempFile = File.createTempFile("tmp_", ".pdf", dir);
				OutputStream outputstream = new FileOutputStream(tempFile);
				copyFile(instream, outputstream);
				instream.close();
				outputstream.flush();
				outputstream.close();

				if (tempFile == null) {
					Toast.makeText(context, R.string.pdf_error_title, Toast.LENGTH_LONG).show();
					return;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);

				if (Build.VERSION.SDK_INT >= 24) {
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri downloadedPdfUri = FileProvider.getUriForFile(getContext(), context.getApplicationContext().getPackageName() + ".provider", tempFile);
					intent.setDataAndType(downloadedPdfUri, "application/pdf");
				} else {
					intent.setDataAndType(Uri.fromFile(tempFile), "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					AlertDialog.Builder builder = new AlertDialog
							.Builder(context);
					builder.setTitle(R.string.pdf_no_reader);
					builder.setMessage(R.string.pdf_please_install);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								context.startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.adobe.reader")));
							} catch (ActivityNotFoundException anfe) {
								context.startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
							}
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}
				return;
			} catch (IOException ioe) {
			}
		}
		// Reached when no stored file existed and either no raw resource matched or copying it
		// threw an IOException.
		Toast.makeText(context, R.string.restart_with_internet, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Returns the stored presentation file named after the last "/" of its path, or null when the
	 * path is empty.
	 */
	public File getPresentation(Presentation presentation) {
		// An empty filename means the presentation has no document, hence the null below.
		if (presentation.getFilename().length() > 0)
    	return new File(getStoragePath(), presentation.getFilename().substring(presentation.getFilename().lastIndexOf("/") + 1));
    	// Callers must handle null for presentations without a file.
    	return null;
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller owns
	 * both.
	 */
	public synchronized void copyFile(InputStream instream, OutputStream outputstream) throws IOException{
		byte[] buffer = new byte[1024];
		int bytesRead = 0;
		
		// read returns the byte count, so a short last chunk is written at its real length.
		while ((bytesRead = instream.read(buffer)) != -1) {
		    outputstream.write(buffer, 0, bytesRead);
		}
	}
	
	/**
	 * Copies source to destination and closes both streams on success; the destination is
	 * overwritten.
	 */
	public synchronized void copyFile(File source, File destination) throws IOException {
		byte[] buffer = new byte[1024];
		InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(destination);

		int bytesRead = 0;
		
		while ((bytesRead = in.read(buffer)) != -1) {
		    out.write(buffer, 0, bytesRead);
		}

		in.close();
		out.flush();
		out.close();
	}
	
	/**
	 * Opens the system share chooser with msg as both text and subject and title as the title
	 * extra.
	 */
	public void share(String title, String msg, Activity context) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");

		share.putExtra(Intent.EXTRA_TITLE, title);
		share.putExtra(Intent.EXTRA_TEXT, msg);
		// msg is also set as the subject so that mail apps get a subject line.
		share.putExtra(Intent.EXTRA_SUBJECT, msg);

		context.startActivity(Intent.createChooser(share, "Share"));
	}

	/**
	 * On the first schedule favorite in a project with internal push enabled, asks once whether to
	 * use local reminders. The flag is cleared as soon as the dialog shows, so the question never
	 * comes back even if it is dismissed without an answer.
	 */
	public synchronized void checkIfFirstTimeFavourising(Activity activity, final String projectName) {
		final SharedPreferences prefs = getSharedPreferences();
		// The flag lives in the project preferences and defaults to true, so each project asks on
		// its own.
		if (prefs.getBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, true)) {
			// Projects without internal push never show the question and never clear the flag.
			if (getSL(projectName).isUseInternalPushForEvent()) {


				AlertDialog.Builder builder = new AlertDialog.
						Builder(activity);
				builder.setTitle(getString(R.string.use_local_push_title));
				builder.setMessage(getString(R.string.use_local_push_message));
				builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setUseLocalPush(true, projectName);
					}
				});
				builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setUseLocalPush(false, projectName);
					}
				});
				// builder.show() returns at once; the answer arrives later through the button
				// callbacks.
				builder.show();
				// Cleared before the user answers, which keeps it from being asked again.
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, false);
				ed.commit();
			}
		}
	}
	
	/**
	 * The is*Null checks below tell callers whether data is loaded without causing a parse.
	 */
	public synchronized boolean isSchemeListNull() {
		return schemeIds == null;
	}
	
	public synchronized boolean isNameObjectsListNull() {
		return nameObjectsList == null;
	}
	
	public synchronized boolean isExhibitorListNull() {
		return exhibitorList == null;
	}
	
	public synchronized boolean isAboutListNull() {
		return aboutInfoList == null;
	}
	
	public synchronized boolean isMyEventListNull() {
		return myEventList == null;
	}
	
	public synchronized boolean isMapListNull() {
		return mapList == null;
	}
	
	public synchronized boolean isMapRoomListNull() {
		return mapRoomList == null;
	}
	
	public synchronized boolean isAttendersListNull() {
		return attendersList == null;
	}
	
	/**
	 * Schedule of the current project.
	 */
	public synchronized ArrayList<PdfObject> getSchemeList() {
		return getSchemeList(getProjectName());
	}

	/**
	 * Returns the events listed in schemeIds. When ids are missing the scheme file is parsed, JSON
	 * for Atlas schedules and plist otherwise; if that still yields nothing, the file is treated
	 * as corrupt, a forced re-download is queued and an empty list is returned.
	 */
	public synchronized ArrayList<PdfObject> getSchemeList(String projectName) {
		// Settings come from the current project even when projectName names another one.
		SettingsList sl = getSL();
		LogHelper.debug("Global", "sl.isUseAtlasSchedule(): " + sl.isUseAtlasSchedule());
		// Parsing is expected to fill schemeIds and eventsMap through the setters, so both are
		// checked again afterwards.
		if (schemeIds == null) {
			if (sl.isUseAtlasSchedule())
				JSONFileHelper.parseFile("scheme.json", "scheme.json", projectName, this);
			else
				PlistHelper.parseFile("scheme.plist", "scheme.plist", projectName, this);
		}

		// Still null after parsing: the empty set stops repeated parsing until resetAllFields, and
		// a fresh download is requested.
		if (schemeIds == null) {
			schemeIds = new HashSet<Integer>();
			// Example: last forced at 100 000 ms and now 110 000 ms is 10 s, so no download; at
			// 125 000 ms it is 25 s and a download is queued.
			if (System.currentTimeMillis() - millisSincesLastForcedSchemeDownload > 20 * 1000) {
				if (sl.isUseAtlasSchedule()) {
					LogHelper.debug("Global", "--- Forcing download of scheme.json, corrupt");
					// Forced download into the Atlas id folder. It counts as an Atlas file only
					// when an Atlas id exists.
					addDownloadJob("scheme.json", getProjectName(), getAtlasId(), true, getAtlasId() != null, "", "",null);
				}
				else {
					LogHelper.debug("Global", "--- Forcing download of scheme.plist, corrupt");
					addDownloadJob("scheme.plist", getProjectName(), getAtlasId(), true, getAtlasId() != null, "", "",null);
				}
				millisSincesLastForcedSchemeDownload = System.currentTimeMillis();
			}
			else
				LogHelper.debug("Global", "--- scheme.plist was null but less than 20 seconds than download, not Forcing download of scheme.plist");
		}
		// Ids without an event are skipped. The result follows HashSet order, not schedule order.
		ArrayList<PdfObject> schemeList = new ArrayList<PdfObject>();
		// When schemeIds was just set to empty the loop does nothing, so eventsMap is not read.
		for (Integer i : schemeIds) {
			int id = i;
			PdfObject po = eventsMap.get(id);
			if (po != null)
				schemeList.add(po);
		}

		return schemeList;
	}

	/**
	 * Same pattern as getSchemeList for abstracts. It reads the sl field directly, so settings
	 * must already be loaded, for example by an earlier getSL call.
	 */
	public synchronized ArrayList<PdfObject> getAbstractsList(String projectName) {
		if (abstractIds == null) {
			// The abstracts come from the same scheme file as the schedule.
			if (sl.isUseAtlasSchedule())
				JSONFileHelper.parseFile("scheme.json", "scheme.json", projectName, this);
			else
				PlistHelper.parseFile("scheme.plist", "scheme.plist", projectName, this);
		}

		// Still null after parsing: cache an empty set and maybe force a download.
		if (abstractIds == null) {
			abstractIds = new HashSet<Integer>();
			if (System.currentTimeMillis() - millisSincesLastForcedSchemeDownload > 20 * 1000) {
				LogHelper.debug("Global", "--- Forcing download of scheme.plist, corrupt");
				// Here the forced download always asks for the plist name, whichever schedule
				// format the settings choose.
				addDownloadJob("scheme.plist", getProjectName(), getAtlasId(), true, getAtlasId() != null, "", "", null);
				millisSincesLastForcedSchemeDownload = System.currentTimeMillis();
			}
			else
				LogHelper.debug("Global", "--- scheme.plist was null but less than 20 seconds than download, not Forcing download of scheme.plist");
		}
		ArrayList<PdfObject> abstractsList = new ArrayList<PdfObject>();
		for (Integer i : abstractIds) {
			int id = i;
			PdfObject po = eventsMap.get(id);
			if (po != null)
				abstractsList.add(po);
		}

		return abstractsList;
	}
	
	/**
	 * Returns the person with id, parsing name_objects on first use; null when the id is unknown
	 * or parsing failed. It reads the sl field directly, so settings must already be loaded.
	 */
	public synchronized NameObject getNameObject(int id) {
		// The if and else below form one statement without braces, so the else belongs to the
		// inner if.
		if (nameObjectsList == null)
			if (sl.isUseAtlasSchedule())
				JSONFileHelper.parseFile("name_objects.json", "name_objects.json", getProjectName(), this);
			else
				PlistHelper.parseFile("name_objects.plist", "name_objects.plist", getProjectName(), this);
		
		// After a failed parse the map stays null and the next call tries parsing again.
		if (nameObjectsList != null)
			return nameObjectsList.get(id);
		return null;
	}
	
	/**
	 * Returns the event with id, or null when it is unknown.
	 */
	public synchronized PdfObject getEventWithId(int id) {
		// Called only to make sure the schedule file has been parsed into eventsMap.
		getSchemeList();
		// eventsMap must have been set by that parse; getSchemeList does not create it.
		return eventsMap.get(id);
	}
	
	/**
	 * Returns all projects from projects.plist in the root project folder, sorted by start date,
	 * or null when parsing failed.
	 */
	public synchronized ArrayList<Project> getProjectsList() {
		// The root project name is used, so this list does not depend on the open project.
		if (projectList == null)
			PlistHelper.parseFile("projects.plist", "projects.plist", getString(R.string.project_name), this);
		// The cached list itself is sorted, in place, on every call.
		if (projectList != null)
			Collections.sort(projectList, new Comparator<Project>() {

				@Override
				public int compare(Project lhs, Project rhs) {
					return lhs.getStarts().compareTo(rhs.getStarts());
				}
			});
		return projectList;
	}
	
	/**
	 * Returns the downloaded projects read from downloadedProjects.txt in the projectName folder,
	 * sorted by start date. Any read error yields an empty list, and once loaded the cache is
	 * returned whatever projectName says.
	 */
	public synchronized ArrayList<Project> getDownloadedProjectsList(String projectName) {
		if (downloadedProjectList == null) {
			try {
				FileInputStream fis = null;
				// getFileInputStream with a directory reads from the files directory plus
				// projectName.
				fis = getFileInputStream("downloadedProjects.txt", projectName);
				ObjectInputStream in;
				in = new ObjectInputStream(fis);
				// readObject returns the list exactly as it was serialized; the cast is unchecked.
				downloadedProjectList = ((ArrayList<Project>)in.readObject());
				in.close();
			} catch (IOException e) {
				// A missing file on first run ends here and gives an empty list.
				e.printStackTrace();
				downloadedProjectList = new ArrayList<Project>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				downloadedProjectList = new ArrayList<Project>();
			}
		}
		// Sorting in place means the order persists in the cached list.
		if (downloadedProjectList != null)
			Collections.sort(downloadedProjectList, new Comparator<Project>() {

				@Override
				public int compare(Project lhs, Project rhs) {
					return lhs.getStarts().compareTo(rhs.getStarts());
				}
			});
		return downloadedProjectList;
	}
	
	/**
	 * Adds the project unless an equal one is present, then rewrites the whole list.
	 */
	public synchronized void addDownloadedProjectToList(Project project) {
		ArrayList<Project> downlodedProjectsList = getDownloadedProjectsList(getRootProjectName());
		// contains uses Project.equals, so projects that compare equal are stored once.
		if (!downlodedProjectsList.contains(project))
			downlodedProjectsList.add(project);
		// The complete list is serialized again on every change.
		saveFileToDisk("downloadedProjects.txt", downlodedProjectsList);
	}
	
	/**
	 * Removes the first project with this name from the list, deletes the files in its folder and
	 * the folder itself, then saves the list.
	 */
	public synchronized void removeDownloadedProjectFromList(String projectName) {
		ArrayList<Project> downlodedProjectsList = getDownloadedProjectsList(getRootProjectName());
		int indexToRemove = -1;
		// Stops at the first match, so only one entry with the name is removed.
		for (int i = 0; i < downlodedProjectsList.size(); i++) {
			if (downlodedProjectsList.get(i).getName().equals(projectName)) {
				indexToRemove = i;
				break;
			}
		}
		if (indexToRemove != -1)
			downlodedProjectsList.remove(indexToRemove);
		// The project folder sits directly under the files directory.
		String dir = getRootStoragePath() + "/" + projectName;
		File tempFile  = new File(dir);
		String[] children = tempFile.list();
		
		// list() returns null when the folder does not exist, which skips deletion.
		if (children != null) {
			for (String child : children) {
				File filetemp = new File(tempFile.getPath(), child);
				filetemp.delete();
			}
		}
		// File.delete on a folder succeeds only when it is empty, so a folder that still holds
		// subfolders stays.
		tempFile.delete();
		saveFileToDisk("downloadedProjects.txt", downlodedProjectsList);
	}
	
	/**
	 * Users of downloaded projects, parsed from a JSON array in the root preferences. If an entry
	 * fails to parse, the users read before it are kept.
	 */
	public synchronized ArrayList<AppUser> getDownloadedProjectListAppUsers() {
		if (downloadedProjectListAppUsers == null) {
			downloadedProjectListAppUsers = new ArrayList<AppUser>();
			try {
				SharedPreferences prefs = getSharedPreferencesRoot();
				// Without the key the list stays empty and is still cached.
				if (prefs.contains(DOWNLOADED_APP_USERS)) {
					// The stored string is the same JSON array that
					// addDownloadedProjectListAppUser writes.
					JSONArray searchedFor = new JSONArray(prefs.getString(DOWNLOADED_APP_USERS, ""));
					for (int i = 0; i < searchedFor.length(); i++) {
						AppUser appUser = new AppUser(searchedFor.getJSONObject(i));
						downloadedProjectListAppUsers.add(appUser);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return downloadedProjectListAppUsers;
	}
	
	/**
	 * Appends the user without any duplicate check and rewrites the stored array.
	 */
	public synchronized void addDownloadedProjectListAppUser(AppUser appUser) {
		LogHelper.debug("Global", "addDownloadedProjectListAppUser(), appUser: " + appUser);
		if (downloadedProjectListAppUsers == null)
			getDownloadedProjectListAppUsers();
		
		// The list is non-null here because the getter above creates it.
		downloadedProjectListAppUsers.add(appUser);
		
		// The whole array is rebuilt from the in-memory list, so memory and storage match after
		// the commit.
		JSONArray searchedFor = new JSONArray();
		for (int i = 0; i < downloadedProjectListAppUsers.size(); i++) {
			searchedFor.put(downloadedProjectListAppUsers.get(i).toJSON());
		}
		
		SharedPreferences.Editor e = getSharedPreferencesRoot().edit();
		e.putString(DOWNLOADED_APP_USERS, searchedFor.toString());
		e.commit();
	}
	
	/**
	 * Removes the user whose project string matches, then rewrites the array.
	 */
	public synchronized void removeDownloadedProjectListAppUser(AppUser appUser) {
		// -1 means not found, and the array is then rewritten unchanged.
		int indexOfAppUser = indexOfDownloadedProjectListAppUser(appUser);
		if (indexOfAppUser >= 0)
			downloadedProjectListAppUsers.remove(indexOfAppUser);
		
		JSONArray searchedFor = new JSONArray();
		for (int i = 0; i < downloadedProjectListAppUsers.size(); i++) {
			searchedFor.put(downloadedProjectListAppUsers.get(i).toJSON());
		}
		
		SharedPreferences.Editor e = getSharedPreferencesRoot().edit();
		e.putString(DOWNLOADED_APP_USERS, searchedFor.toString());
		e.commit();
	}
	
	/**
	 * Index of the first user with the same project string as appUser, or -1.
	 */
	public synchronized int indexOfDownloadedProjectListAppUser(AppUser appUser) {
		if (downloadedProjectListAppUsers == null)
			getDownloadedProjectListAppUsers();
	
	    // Loads the list first when needed, so the loop never reads a null list.
	    for (int i = 0; i < downloadedProjectListAppUsers.size(); i++) { 
	    	// Users are matched on getProjectStr only, not on the whole object.
	    	if (downloadedProjectListAppUsers.get(i).getProjectStr().equals(appUser.getProjectStr()))
		    	return i; 
	    }
	    return -1; 
	}
	
	/**
	 * Returns the plist pushes and, when Atlas push is enabled, the JSON pushes after them. Both
	 * files are parsed again on every call.
	 */
	public synchronized ArrayList<SentPush> getPushList() {
		// A null from the parser becomes an empty list.
		ArrayList<SentPush> pushList = PlistHelper.parsePushList("push.plist", getProjectName(), this);
		if (pushList == null)
			pushList = new ArrayList<SentPush>();
		// Reads the sl field directly, so settings must already be loaded.
		if (sl.isUseAtlasPush()) {
			ArrayList<SentPush> pushListAtlas = JSONFileHelper.parsePushList("push.json", getProjectName(), this);
			if (pushListAtlas != null)
				pushList.addAll(pushListAtlas);
		}
		return pushList;
	}
	
	/**
	 * Keeps only the entries flagged as news feed, in their original order.
	 */
	public synchronized ArrayList<SentPush> getNewsFeedList() {
		ArrayList<SentPush> pushList = getPushList();
		LogHelper.debug("Global","getNewsFeedList(), list.size(): " + pushList.size());
		
		ArrayList<SentPush> newsFeedList = new ArrayList<SentPush>();
		for (SentPush sp : pushList) {
			if (sp.isNewsFeed())
				newsFeedList.add(sp);
		}
		
		return newsFeedList;
	}
	
	/**
	 * Reads the ids of pushes the user has read, kept as a string set "read_pushes" in the project
	 * preferences.
	 */
	public synchronized HashSet<Integer> getReadPushIds() {
		// null means nothing has been marked read yet.
		Set<String> set = getSharedPreferences().getStringSet("read_pushes", null);
		HashSet<Integer> ids = new HashSet<Integer>();
		if (set != null) {
			for (String s : set) {
				// parseInt throws on a non-numeric entry; only addReadPushId and addReadPushIds
				// write this set.
				ids.add(Integer.parseInt(s));
			}
		}
		return ids;
	}
	
	/**
	 * Number of push-type entries minus the number of read ids. Example: 5 pushes and 2 read ids
	 * give 3.
	 */
	public synchronized int getNbrOfNotReadPush() {
		ArrayList<SentPush> pushList = getPushList();
		
		ArrayList<SentPush> newsList = new ArrayList<SentPush>();
		for (SentPush sp : pushList) {
			if (sp.isPush())
				newsList.add(sp);
		}
		
		HashSet<Integer> readIds = getReadPushIds();
		// Subtracts the size of the read set rather than matching ids against the list.
		return newsList.size() - readIds.size();
	}

	/**
	 * Marks one push as read and returns the updated id set.
	 */
	public synchronized HashSet<Integer> addReadPushId(int id) {
		HashSet<Integer> list = getReadPushIds();
		list.add(id);
		// A new string set is built and stored, instead of editing the set getStringSet returned,
		// which must not be modified.
		HashSet<String> stringArray = new HashSet<String>();
		for (Integer ps : list) {
			stringArray.add(ps + "");
		}
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// The whole set is replaced under "read_pushes".
		editor.putStringSet("read_pushes", stringArray);
		editor.commit();

		return list;
	}

	/**
	 * Same as addReadPushId for several ids at once.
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

	/**
	 * Registers this device's push id for project with the push server. The result is only logged.
	 */
	public void registerAppForPush(String project) {
		// The push id lives in the root preferences and is "" when none was stored.
		String pushId = getSharedPreferencesRoot().getString("push_id", "");

		LogHelper.debug("Global", "registerAppForPush(): " + project + ", pushId: " + pushId);
		// A new client per call, so this request does not share the connection limit of the static
		// client.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("project", project);
		params.put("id", pushId);
		params.put("register", "true");
		params.put("operating", "android");

		// The target is the PushDatabase endpoint on the base URL in Constant.
		String targetUrl = Constant.baseUrlKAS + "PushDatabase";


		LogHelper.debug("Global", "targetURL: " + targetUrl);
		LogHelper.debug("Global", "shouldUploadPush(): " + pushId);
		// Fire and forget: both callbacks only log.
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
		// Same push id as registerAppForPush, sent to the Atlas API instead.
		String pushId = getSharedPreferencesRoot().getString("push_id", "");

		LogHelper.debug("Global", "registerAppForPush(): " + projectName + ", pushId: " + pushId);

		AsyncHttpClient client;
		// With useAsync false a SyncHttpClient is used, which blocks the calling thread until the
		// handler has run.
		if(useAsync){
			client = new AsyncHttpClient(false, 80, 443);
		}else{
			// SyncHttpClient extends AsyncHttpClient, so the same variable and post call serve
			// both modes.
			client = new SyncHttpClient(false, 80, 443);
		}


		// Example: project "p1" gives <baseUrlAtlas>/projects/p1/pushes/register.
		String targetUrl = Constant.baseUrlAtlas + "/projects/" + projectName + "/pushes/register";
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

		// Each attendee file is cached under its own name. When parsing leaves no entry, an empty
		// list is returned and parsing is tried again on the next call.
		if(attendersList.get(fileName) == null){
			PlistHelper.parseFile(fileName, "people.plist", projectName, this);
		}

		// Checked again because the parse above may not have stored anything.
		if(attendersList.get(fileName) == null){
			return new ArrayList<NameObject>();
		}else{
			return attendersList.get(fileName);
		}
	}

	/**
	 * Stores a parsed attendee list under its file name; the parser calls this.
	 */
	public synchronized void setAttendersList(String fileName, ArrayList<NameObject> attendersList) {
		this.attendersList.put(fileName, attendersList);
	}

	////CME PRESENTERS
	public synchronized ArrayList<CMEPresenter> getCMEPresentersList(String projectName) {

		// Parsed once from cme_presenters.plist; on failure an uncached empty list is returned.
		if(cmePresentersList == null){
			PlistHelper.parseFile("cme_presenters.plist", "cme_presenters.plist", projectName, this);
		}

		// A failed parse returns a throwaway empty list and the next call parses again.
		if(cmePresentersList == null){
			return new ArrayList<CMEPresenter>();
		}else{
			return cmePresentersList;
		}
	}

	/**
	 * Stores the presenters the parser produced.
	 */
	public synchronized void setCMEPresentersList(ArrayList<CMEPresenter> cmePresentersList) {
		this.cmePresentersList = cmePresentersList;
	}

	////// CME PROJECTS

	public synchronized ArrayList<CMEProject> getCMEProjectsList(String projectName){
		// Parses cme_projects.plist once; on failure an uncached empty list is returned.
		if(cmeProjectsList == null){
			PlistHelper.parseFile("cme_projects.plist", "cme_projects.plist", projectName, this);
		}

		// The restricted projects are not returned when the public plist is missing.
		if(cmeProjectsList == null) return new ArrayList<CMEProject>();

		// Restricted projects come first, in a new list, so the cached plist list is not changed.
		// Example: 2 restricted and 5 public projects give 7 entries.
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
		// Parsed once from cme_statistics.plist; on failure an empty map is returned.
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
	 * Logs in again with the stored username and password. A 200 response body is parsed as the
	 * new CME user, set in memory and stored under ACTIVE_CME_USER in the project preferences.
	 */
	public synchronized void fetchCMEUserInfo(CMEUser cmeUser){
		RequestParams params = new RequestParams();
		params.put("login", "login");
		params.put("username", cmeUser.getUsername());
		// The password sent is the one kept in the stored user object.
		params.put("password", cmeUser.getPassword());

		// Posted on the shared asynchronous client, so the result arrives after this method
		// returns.
		client.post(Constant.UrlCME, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogHelper.debug("Global", "fetch succesfull");
				LogHelper.debug("Global", "Response, status code: " + statusCode);

				// Other status codes leave the current user unchanged.
				if(statusCode == 200){
					// The whole body must be CMEUser JSON; Gson maps its fields by name.
					CMEUser parsedCMEUser = gson.fromJson(new String(responseBody), CMEUser.class);
					setLoggedInCMEUser(parsedCMEUser);
					SharedPreferences.Editor editor = getSharedPreferences().edit();
					// Written to the project preferences, while onCreate restores this key from
					// the root preferences.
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

	/**
	 * Fetches the restricted projects for the user's client, replaces the cached list, queues the
	 * self-test plist of each project and notifies the listeners.
	 */
	public synchronized void fetchCMERestrictedProjects(final CMEUser cmeUser){
		RequestParams params = new RequestParams();
		params.add("get_restricted_projects", "get_restricted_projects");
		params.add("username", cmeUser.getUsername());
		params.add("client", cmeUser.getClient());

		client.post(Constant.UrlCME, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded as UTF-8 before Gson reads it.
					String body = new String(responseBody, "utf-8");
					LogHelper.debug("Global", "------ fetch restricted projects ans: " + body);

					Type listType = new TypeToken<ArrayList<CMEProject>>(){}.getType();
					// The response replaces the previous restricted list completely.
					cmeProjectsRestrictedList = gson.fromJson(body, listType);
					// One self-test download per project.
					for (CMEProject ob:cmeProjectsRestrictedList) {
						// Example: project id 7 gives "/cme_self_tests_7.plist".
						String fileName  = "/cme_self_tests_" + ob.getId() + ".plist";
						LogHelper.debug("Global", "addDownloadJob: " + fileName + ", project: " + ob.getClient());
						// The project's client is used as the target project folder of the
						// download.
						addDownloadJob(fileName, ob.getClient(), null);
					}
					// Listeners run right after the downloads are queued, not after they finish.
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
	 * Calls projectFetched on every registered listener in registration order; the list is created
	 * when missing so the loop never sees null.
	 */
	public synchronized void notifyCMERestrictedProjectFetched(){
		if(cmeFethedListener == null){
			cmeFethedListener = new ArrayList<CMERestrictedProjectFetchListener>();
		}
		// Listeners run synchronously on the thread that called notifyCMERestrictedProjectFetched.
		for (CMERestrictedProjectFetchListener ob:cmeFethedListener) {
			ob.projectFetched();
		}
	}

	/**
	 * Adds a listener with no duplicate check. Listeners are never removed, so each one is called
	 * on every later fetch.
	 */
	public synchronized void registerForCMERestrictedProjectFetched(CMERestrictedProjectFetchListener ob){
		if(cmeFethedListener == null){
			cmeFethedListener = new ArrayList<CMERestrictedProjectFetchListener>();
		}
		// Registering the same object twice means it is called twice per fetch.
		cmeFethedListener.add(ob);
	}

	/**
	 * Returns the company ids set for the exhibitor quiz, or null when none were set.
	 */
	public synchronized HashSet<String> getExhibitorQuizCompanyIds() {
		return exhibitorQuizCompanyIds;
	}

	public synchronized void setExhibitorQuizCompanyIds(HashSet<String> exhibitorQuizCompanyIds) {
		this.exhibitorQuizCompanyIds = exhibitorQuizCompanyIds;
	}

	//MAPY

	public synchronized ArrayList<MapRoomObject> getMapRoomList(String id, String projectName) {

		// Parses map_info (JSON when Atlas maps are on, plist otherwise) on first use. It returns
		// a new list of the rooms on map id, or every room when id is "all". Example: id "2" keeps
		// rooms whose map id is "2".
		if (mapRoomList == null) {
			if(sl.isUseAtlasMaps()){
				JSONFileHelper.parseFile("map_info.json", "map_info.json", projectName ,this);
			}else{
				PlistHelper.parseFile("map_info.plist", "map_info.plist", projectName ,this);
			}
		}
		// No rooms parsed: an empty list that is not cached, so the next call tries parsing again.
		if (mapRoomList == null) {
			return new ArrayList<MapRoomObject>();
		}
		// A new list each call, so callers may change it without touching the cache.
		ArrayList<MapRoomObject> list = new ArrayList<>();
		for (MapRoomObject ob : mapRoomList) {
			// "all" matches every room whatever its map id.
			if(ob.getMapId().equals(id) || id.equals("all")){
				list.add(ob);
			}
		}
		return list;
	}

	/**
	 * Same filter as getMapRoomList, but leaves out rooms drawn on Google Maps.
	 */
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
		for (MapRoomObject ob : mapRoomList) {
			// Both conditions must hold: the map matches and the room is not a Google Maps room.
			if((ob.getMapId().equals(id) || id.equals("all")) && !ob.isGoogleMaps()){
				list.add(ob);
			}
		}
		return list;
	}

	/**
	 * Parses map_config (JSON or plist according to the Atlas maps setting) on first use. It
	 * returns the cached list itself, so callers share it.
	 */
	public synchronized ArrayList<MapObject> getMapList(String projectName) {

		// This log line prints the schedule flag; the map format is chosen by isUseAtlasMaps
		// below.
		LogHelper.debug("Global", "sl.isUseAtlasSchedule(): " + sl.isUseAtlasSchedule());
		if (mapList == null) {
			if(sl.isUseAtlasMaps()){
				JSONFileHelper.parseFile("map_config.json", "map_config.json", projectName , this);
			}else{
				PlistHelper.parseFile("map_config.plist", "map_config.plist", projectName , this);
			}
		}
		// A failed parse gives a new empty list each call and a retry next time.
		if (mapList == null) {
			return new ArrayList<MapObject>();
		}
		LogHelper.debug("Global", "mapList: " + mapList);

		// The shared cached list is returned.
		return mapList;

	}

	/**
	 * Loads the map image named fileName, falling back to the bundled R.drawable.map. Heaps of 50
	 * MB or less get 1000 px bounds, larger ones 2000 px.
	 */
	public synchronized Bitmap getMap(String fileName) {
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory() / 1024 / 1024;

		// The file name is turned into a drawable name by getResourceIDFromFile; 0 means none.
		int fileId = getResourceIDFromFile(fileName);
		if(fileId == 0){
			// Fallback resource handed to ImageHelper for when the named image is missing.
			fileId = R.drawable.map;
		}

		// smaller bitmap on devices with little heap (in MB)
		if (maxMemory <= 50) {
			// A smaller limit keeps the decoded map from exhausting a small heap.
			return ImageHelper.loadImage(fileName, "", fileId, 1000, 1000, this);
		} else {
			return ImageHelper.loadImage(fileName, "", fileId, 2000, 2000, this);
		}
	}

	/**
	 * Returns the cached room ids, or parses map_info once and caches the ids or an empty set, so
	 * a failed parse is not retried until resetAllFields.
	 */
	public HashSet<String> getMapRoomIds() {
		if (mapRoomIds != null){
			return mapRoomIds;
		}
		// Parsing is expected to fill mapRoomIds through setMapRoomIds.
		if(sl.isUseAtlasMaps()){
			JSONFileHelper.parseFile("map_info.json", "map_info.json", getProjectName() , this);
		}else{
			PlistHelper.parseFile("map_info.plist", "map_info.plist", getProjectName() , this);
		}

		// The empty set is cached so that a missing file is parsed only once.
		if (mapRoomIds == null) {
			mapRoomIds = new HashSet<String>();
			return mapRoomIds;
		}
		return mapRoomIds;
	}

	/**
	 * Stores the room ids produced by the parser.
	 */
	public void setMapRoomIds(HashSet<String> mapIds) {
		this.mapRoomIds = mapIds;
	}

	public synchronized void setBitmap(Bitmap bitmap) {
	}

	/**
	 * Drops the reference to the map bitmap and asks the VM to collect garbage, to free the memory
	 * of a large map image.
	 */
	public synchronized void clearMapImage() {
		this.map = null;
		// System.gc is only a request; the runtime may ignore it.
		System.gc();

	}

	public synchronized MapRoomObject getRoomFromCoordinate(int x, int y) {
		return new MapRoomObject();
	}

	/**
	 * Returns the first exhibitor whose room equals the room's full name. It does not load
	 * exhibitors, so it returns null until the list has been loaded elsewhere.
	 */
	public synchronized ExhibitorObject getExhibitorFromRoom(MapRoomObject room) {
		if (exhibitorList == null) {
			return null;
		}
		for (ExhibitorObject exhibitor : exhibitorList) {
			// Compares the exhibitor's room with getRoomFull; getRoom on the map room is not used.
			if (exhibitor.getRoom().equals(room.getRoomFull())) {
				return exhibitor;
			}
		}
		return null;
	}

	/**
	 * Returns the exhibitor with this id, loading the current project's exhibitors if needed; null
	 * when not found.
	 */
	public synchronized ExhibitorObject getExhibitorWithId(String id) {
		if (exhibitorList == null) {
			// getExhibitorList fills exhibitorList as a side effect when parsing succeeds.
			getExhibitorList(getProjectName());
			if (exhibitorList == null) {
				return null;
			}
		}
		// Linear search, so lookups get slower as the exhibitor list grows.
		for (ExhibitorObject exhibitor : exhibitorList) {
			if (exhibitor.getId().equals(id)) {
				return exhibitor;
			}
		}
		return null;
	}

	public synchronized int[] getCoordinatesForRoom(String room) {
		int[] coordinates = new int[2];

		for (MapRoomObject ob : mapRoomList) {
			if (ob.getRoom().equals(room)) {
				return coordinates;
			}
		}
		coordinates[0] = -1000;
		coordinates[1] = -1000;
		return coordinates;
	}

	/**
	 * Returns the event map itself, not a copy.
	 */
	public synchronized HashMap<Integer, PdfObject> getEventsMap() {
		return eventsMap;
	}

	/**
	 * The setters in this block store exactly the object the parser produced; they keep no copy.
	 */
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

	/**
	 * The parser calls this; null means "not loaded" to getSchemeList.
	 */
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

		// With a null location, returns the cached form.plist list, parsing it once. With a
		// location, parses that file on every call, from disk first and then from a raw resource.
		// An empty list comes back when nothing was found.
		ArrayList<FormSectionObject> returnList = new ArrayList<>();
		// Only the default form file is cached; named forms are parsed on every call.
		if (location == null && formList == null) {
			PlistHelper.parseFile("form.plist", "form.plist", projectName , this);
		}
		// Returns the cached list itself, so callers share it.
		if (location == null && formList != null) {
			return formList;
		}
		// A location is parsed fresh on every call.
		if (location != null) {
			PListHandler plistHandler = null;

			// replaceFirst removes the first "/" wherever it is; for "/forms/a.plist" that gives
			// "forms/a.plist".
			File file = new File(getStoragePath(), location.replaceFirst("/", ""));
			if (file.exists()) {
				plistHandler = new PListHandler(file, this);

			} else {
				// Raw resource names cannot contain "/", so only flat names can match here.
				int resId = getResourceIDFromRaw(location.replaceFirst("/", ""));
				if (resId != 0) {
					InputStream is = getResources().openRawResource(resId);
					plistHandler = new PListHandler(is, this);
				}
			}
			// Neither disk nor raw source found: returnList stays the empty list from the start.
			if (plistHandler != null) {
				returnList = plistHandler.parseFormList(projectName);
			}
		}
		// parseFormList may return null, which becomes an empty list.
		if (returnList == null) {
			return new ArrayList<FormSectionObject>();
		}
		return returnList;
	}

	public synchronized void setFormList(ArrayList<FormSectionObject> formList) {
		this.formList = formList;
	}

	/**
	 * Stores an answer in the project preferences under "form_answer_<objectId>_<questionId>".
	 * Example: object 12 and question q3 give "form_answer_12_q3".
	 */
	public synchronized void setFormAnswer(String objectId, String questionId, String answer) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// The same key overwrites any earlier answer.
		editor.putString("form_answer_" + objectId + "_" + questionId, answer);
		editor.commit();
	}

	/**
	 * Returns "" when no answer has been stored.
	 */
	public synchronized String getFormAnswer(String objectId, String questionId) {

		return getSharedPreferences().getString("form_answer_" + objectId + "_" + questionId, "");
	}

	//FAVORITES
	public synchronized void addOrDeletePdfToFavorites(PdfObject pdf, String projectName) {

		// Toggles an event's favorite state. An added favorite is marked removed and its reminders
		// are cancelled. Otherwise it is added, with reminders as the settings allow. The list is
		// always written to disk afterwards.
		loadFavoritesList();
		// Probe holder for this event, flagged as added, timestamped now.
		Holder holder = new Holder(pdf.getId(), System.currentTimeMillis(), true);

		// indexOf calls holder.equals on each entry, so the lookup depends on Holder equality for
		// the same event.
		int index = favoritesList.indexOf(holder);

		// Removed favorites stay in the list as holders with added false and a new time, so the
		// removal itself is recorded.
		if (index != -1 && favoritesList.get(index).isAdded()) {
			holder = favoritesList.get(index);
			holder.setAdded(false);
			holder.setTime(System.currentTimeMillis());
			// The changed holder is written back at its index; the list keeps its length.
			favoritesList.set(index, holder);
			// Both the event reminder and the form reminder are cancelled.
			ReminderHelper.removeReminder(this, pdf);
			ReminderHelper.removeReminderForm(this, pdf);
		} else {
			// A previously removed holder is replaced by the new added one instead of a second
			// holder being appended.
			if (index != -1) {
				favoritesList.set(index, holder);
			} else {
				favoritesList.add(holder);
			}
			// Event reminders need internal push in the settings and the user's opt-in through
			// setUseLocalPush.
			if (getSL(projectName).isUseInternalPushForEvent() && getUseLocalPush()) {
				ReminderHelper.addReminderPdf(this, pdf);
			}
			// Form reminders are skipped when the form for this event is already marked uploaded
			// in the project preferences.
			if (!getSharedPreferences().getBoolean("form_uploaded_form_event_" + pdf.getId(), false) && getSL(projectName).isUseInternalPushForEventForm()) {
				ReminderHelper.addReminderPdfForm(this, pdf);
			}
		}

		// Writes the whole list, including removed holders.
		writeFavoritesList();
	}

	/**
	 * Rebuilds the favorites list from event IDs, skipping IDs that have no matching event.
	 *
	 * @param favoritesIds - array containing all the IDs
	 */
	public synchronized void setProgramFavoritesFromIds(ArrayList<Integer> favoritesIds){
		// null leaves the current favorites untouched.
		if(favoritesIds == null) return;
		
		// The list is rebuilt in memory only; nothing is written to favorites.txt here.
		this.favoritesList = new ArrayList<>();
		for (Integer id : favoritesIds) {
			// getEventWithId parses the schedule if needed; ids with no event are dropped.
			if(getEventWithId(id) == null) continue;
			
			Holder holder = new Holder(id, System.currentTimeMillis(), true);
			favoritesList.add(holder);
		}
	}


	//Adds or removes author id in author favorites
	public synchronized void addOrDeleteNameObjectToAuthorFavorites(int authorId){
		// Reads the author favorites from authorFavorites.txt (an empty list on read errors), adds
		// or removes authorId, caches the result and writes it back.
		ArrayList<Integer> list = new ArrayList<Integer>();
		// The file is read fresh here, while the membership test below uses the cached list.
		try {
			FileInputStream is = getFileInputStream("authorFavorites.txt");
			ObjectInputStream os = new ObjectInputStream(is);
			list = (ArrayList<Integer>) os.readObject();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Membership is decided by the cached list, which is loaded from the same file when it is
		// null.
		if(authorIsInAuthorList(authorId)){
			// The index is looked up first because remove(int) removes by position; passing
			// authorId there would be taken as an index.
			int position = list.indexOf(authorId);
			// remove(int) throws IndexOutOfBoundsException when position is -1.
			list.remove(position);
		}else{
			list.add(authorId);
		}
		// The freshly read and edited list becomes the cache.
		authorsFavoriteList = list;
		try{
			// Written back in the same serialized form that the read above expects.
			FileOutputStream fos = getFileOutputStream("authorFavorites.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(list);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Adds or removes attender in favourite map under the given category
	public synchronized void addOrDeleteNameObjectToAttenderFavorites(NameObject nameObject, String category){

		// Toggles nameObject in the category's list inside the attender favorites map, then stores
		// the map as the cache and on disk.
		LogHelper.debug("Global", "addOrDeleteNameObjectToAttenderFavorites(): " + category);
		HashMap<String, ArrayList<NameObject>> map = new HashMap<>();
		// Any read failure keeps the empty map created above.
		try {
			map = (HashMap<String, ArrayList<NameObject>>)  Helper.readObjectFromDisk("attenderFavorites.txt");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// A category without a list starts with an empty one.
		ArrayList<NameObject> list = map.get(category);
		if(list == null) list = new ArrayList<NameObject>();
		
		// Membership is checked against the cached map, while the list edited here comes from
		// disk.
		if(attenderIsInAttenderList(nameObject, category)){
			list.remove(nameObject);
		}else{
			list.add(nameObject);
		}
		
		// The edited list is put back under its category even if it was new.
		map.put(category, list);
		
		// The map read from disk replaces the cache, so both hold the same content.
		attendersFavoriteMap = map;
		try{
			Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the whole list of a category with list and persists the map.
	 */
	public synchronized void setNameObjectsToAttenderFavorites(ArrayList<NameObject> list, String category){
		
		LogHelper.debug("Global", "setNameObjectsToAttenderFavorites(): " + category);
		// Starts as null; both catch blocks replace it with an empty map.
		HashMap<String, ArrayList<NameObject>> map = null;
		try {
			map = (HashMap<String, ArrayList<NameObject>>)  Helper.readObjectFromDisk("attenderFavorites.txt");
		} catch (IOException e) {
			e.printStackTrace();
			map = new HashMap<>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			map = new HashMap<>();
		}

		// Other categories in the stored map are kept.
		map.put(category, list);
		
		attendersFavoriteMap = map;
		try{
			Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the stored entry equal to nameObject with nameObject itself, so edited fields are
	 * saved. Nothing changes if it is absent, but the map is still rewritten.
	 */
	public synchronized void editNameObjectToAttenderFavorites(NameObject nameObject, String category){
		
		LogHelper.debug("Global", "editNameObjectToAttenderFavorites(): " + category);
		HashMap<String, ArrayList<NameObject>> map = null;
		try {
			map = (HashMap<String, ArrayList<NameObject>>)  Helper.readObjectFromDisk("attenderFavorites.txt");
		} catch (IOException e) {
			e.printStackTrace();
			map = new HashMap<>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			map = new HashMap<>();
		}

		// Uses the disk list for the category, or an empty one.
		ArrayList<NameObject> list = map.get(category);
		if(list == null) list = new ArrayList<NameObject>();
		// Found through NameObject.equals, so the entry with the same identity is replaced.
		int index = list.indexOf(nameObject);
		LogHelper.debug("Global", "editNameObjectToAttenderFavorites, index: " + index);
		// A negative index means nameObject is not in this category.
		if(index >= 0) {
			list.set(index, nameObject);
		}
		
		map.put(category, list);
		
		attendersFavoriteMap = map;
		try{
			Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks the entry with id as synced and as modification-synced, then persists the map.
	 */
	public synchronized void setNameObjectUploadedToAttenderFavorites(int id, boolean syncedToServer, String category){
		
		LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites(): " + category);
		HashMap<String, ArrayList<NameObject>> map = null;
		try {
			map = (HashMap<String, ArrayList<NameObject>>)  Helper.readObjectFromDisk("attenderFavorites.txt");
		} catch (IOException e) {
			e.printStackTrace();
			map = new HashMap<>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			map = new HashMap<>();
		}

		ArrayList<NameObject> list = map.get(category);
		if(list == null) list = new ArrayList<NameObject>();
		// A probe that carries only the id, so the lookup succeeds only when NameObject equality
		// compares ids.
		NameObject nameObject = new NameObject();
		nameObject.setId(id);
		// -1 when no entry in the category matches.
		int index = list.indexOf(nameObject);
		LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites, index: " + index);
		if(index >= 0) {
			NameObject obj = list.get(index);
			// Both flags are set to true.
			obj.setSyncedToServer(true);
			obj.setModificationSyncedToServer(true);
			list.set(index, obj);
			LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites, isSyncedToServer: " + list.get(index).isSyncedToServer());
		}
		
		map.put(category, list);
		
		attendersFavoriteMap = map;
		try{
			Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks only the modification of the entry with id as synced.
	 */
	public synchronized void setNameObjectModificationUploadedToAttenderFavorites(int id, boolean syncedToServer, String category){
		
		LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites(): " + category);
		HashMap<String, ArrayList<NameObject>> map = null;
		try {
			map = (HashMap<String, ArrayList<NameObject>>)  Helper.readObjectFromDisk("attenderFavorites.txt");
		} catch (IOException e) {
			e.printStackTrace();
			map = new HashMap<>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			map = new HashMap<>();
		}

		ArrayList<NameObject> list = map.get(category);
		if(list == null) list = new ArrayList<NameObject>();
		NameObject nameObject = new NameObject();
		nameObject.setId(id);
		int index = list.indexOf(nameObject);
		LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites, index: " + index);
		// Only the modification flag is set; the synced flag keeps its value.
		if(index >= 0) {
			NameObject obj = list.get(index);
			obj.setModificationSyncedToServer(true);
			list.set(index, obj);
		}
		
		map.put(category, list);
		
		attendersFavoriteMap = map;
		try{
			Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	//Add NO to QR Scans
	public synchronized void addNameObjectToQRScans(NameObject nameObject){
		// Adds only when absent, so a repeated scan does not toggle the person back out through
		// addOrDelete.
		if(!attenderIsInAttenderList(nameObject, "qr_scans")){
			addOrDeleteNameObjectToAttenderFavorites(nameObject, "qr_scans");
		}
	}

	//Add NO to QR Scans due to an exhibitor
	public synchronized void addNameObjectToExhibitorQRScans(NameObject nameObject){
		// Same guard for persons scanned by an exhibitor, kept in their own category.
		if(!attenderIsInAttenderList(nameObject, "exhibitor_scans")){
			addOrDeleteNameObjectToAttenderFavorites(nameObject, "exhibitor_scans");
		}
	}

	//Adds or removes diagnose in diagnose favorites
	public synchronized void addOrDeleteDiagnoseToDiagnoseFavorites(Diagnose diagnose){
		// Toggles diagnose in diagnosesFavorites.txt, reading an empty list on errors, then caches
		// and rewrites it.
		ArrayList<Diagnose> list;
		try {
			FileInputStream is = getFileInputStream("diagnosesFavorites.txt");
			ObjectInputStream os = new ObjectInputStream(is);
			list = (ArrayList<Diagnose>) os.readObject();
			os.close();
		} catch (IOException e) {
			list = new ArrayList<Diagnose>();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			list = new ArrayList<Diagnose>();
			e.printStackTrace();
		}

		// Membership comes from the cached list, loaded from the same file if needed.
		if(diagnoseIsInFavorites(diagnose)){
			list.remove(diagnose);
		}else{
			if(list.contains(diagnose)){
				list.add(diagnose);
			}else{
				list.add(diagnose);
			}
		}
		// The edited list from disk becomes the cache.
		diagnosesFavoriteList = list;
		try{
			FileOutputStream fos = getFileOutputStream("diagnosesFavorites.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(list);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Add exhibitor to exhibitor favorites
	public synchronized void addOrDeleteExhibitorToExhibitorFavorites(ExhibitorObject exhibitor){
		// Toggles exhibitor in exhibitorsFavorites.txt and refreshes the cache, the same way as
		// the diagnose favorites.
		ArrayList<ExhibitorObject> list = new ArrayList<ExhibitorObject>();
		try {
			FileInputStream is = getFileInputStream("exhibitorsFavorites.txt");
			ObjectInputStream os = new ObjectInputStream(is);
			list = (ArrayList<ExhibitorObject>) os.readObject();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// The cached list decides, through ExhibitorObject.equals, whether to add or remove.
		if(exhibitorIsInFavorites(exhibitor)){
			list.remove(exhibitor);
		}else{
			list.add(exhibitor);
		}
		exhibitorFavoritesList = list;
		try{
			FileOutputStream fos = getFileOutputStream("exhibitorsFavorites.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(list);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Add or Delete note
	public synchronized void addOrDeleteNoteToNoteList(Note note){
		// Saves a note. An existing equal note is deleted when the new text is empty, otherwise it
		// is moved to the end with the new content. A new note with empty text is not stored.
		ArrayList<Note> list = new ArrayList<Note>();
		try {
			FileInputStream is = getFileInputStream("notes.txt");
			ObjectInputStream os = new ObjectInputStream(is);
			list = (ArrayList<Note>) os.readObject();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Notes compare through Note.equals, so a note for the same item counts as existing
		// whatever its text.
		if(list.contains(note)){
			// An empty text means "delete this note".
			if(note.getNoteText().equals("")) {
				list.remove(note);
			}else{
				// Removing then adding moves the edited note to the end of the list.
				list.remove(note);
				list.add(note);
			}
		}else{
			// An empty new note is never stored.
			if(!note.getNoteText().equals("")) list.add(note);
		}
		noteList = list;
		try{
			FileOutputStream fos = getFileOutputStream("notes.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(noteList);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Add message which should be sent now or later
	public synchronized void addUploadToUnconference(String message, boolean update){
		// Loads the pending-message map once, adds message with its update flag and persists the
		// map.
		if(notUploadedUnconferenceMap==null){
			try {
				FileInputStream is = getFileInputStream("notUploadedUnconferenceMap.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) os.readObject();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// A missing or unreadable file leaves a new empty map.
		if(notUploadedUnconferenceMap==null){
			notUploadedUnconferenceMap = new HashMap<String,Boolean>();
		}
		// A repeated message keeps one entry; its flag is overwritten.
		notUploadedUnconferenceMap.put(message, update);

		for(String oneMessage : notUploadedUnconferenceMap.keySet()){
			try{
				FileOutputStream fos = getFileOutputStream("notUploadedUnconferenceMap.txt");
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(notUploadedUnconferenceMap);
				os.flush();
				os.close();
			}catch(IOException e){
				e.printStackTrace();
			}catch(Exception e){

			}
		}
	}

	//Remove message from "not sent later" list
	public synchronized void removeUploadToUnconference(String message){
		// Removes message from the pending map and persists it; a missing file gives an empty map
		// first.
		if(notUploadedUnconferenceMap==null){
			try {
				FileInputStream is = getFileInputStream("notUploadedUnconferenceMap.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) os.readObject();
				os.close();
			} catch (IOException e) {
				// The empty map means a later write stores an empty file rather than failing.
				notUploadedUnconferenceMap = new HashMap<String,Boolean>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				notUploadedUnconferenceMap = new HashMap<String,Boolean>();
				e.printStackTrace();
			}
		}
		// Removing an absent message is a no-op, but the map is still written.
		notUploadedUnconferenceMap.remove(message);
		try{
			FileOutputStream fos = getFileOutputStream("notUploadedUnconferenceMap.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(notUploadedUnconferenceMap);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Get list with all messages which have to be sent later
	public synchronized HashMap<String, Boolean> getNotUploadedUnconference(){
		// Returns the pending messages, or null when the file cannot be read and nothing was
		// loaded before.
		if(notUploadedUnconferenceMap==null){
			try {
				FileInputStream is = getFileInputStream("notUploadedUnconferenceMap.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) os.readObject();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Callers must handle null, unlike removeUploadToUnconference, which substitutes an empty
		// map.
		return notUploadedUnconferenceMap;
	}

	//Checks if Pdf is in Favoritesfile.
	public synchronized boolean pdfIsInFavorites(PdfObject pdf){
		// True when the event has an added holder in the favorites list.
		loadFavoritesList();
		// ArrayList.indexOf calls pdf.equals on each Holder, so the match depends on
		// PdfObject.equals recognising a Holder for the same event.
		int index = favoritesList.indexOf(pdf);
		if(index == -1) return false;
		// A holder that exists but is marked removed counts as not a favorite.
		return favoritesList.get(index).isAdded();
	}

	//Checks if exhibitor is in exhibitor favorites list.
	public synchronized boolean exhibitorIsInFavorites(ExhibitorObject exhibitor){
		// Loads the exhibitor favorites once (empty on errors) and tests membership with
		// ExhibitorObject.equals.
		if(exhibitorFavoritesList==null){
			try {
				FileInputStream is = getFileInputStream("exhibitorsFavorites.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<ExhibitorObject> list = (ArrayList<ExhibitorObject>) os.readObject();
				os.close();
				exhibitorFavoritesList = list;
			} catch (IOException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			}
		}
		// contains compares with equals, not with identity.
		return exhibitorFavoritesList.contains(exhibitor);
	}

	//Checks if diagnose is in diagnose favorites list.
	public synchronized boolean diagnoseIsInFavorites(Diagnose diagnose){
		// Same lazy load and membership test for diagnoses.
		if(diagnosesFavoriteList==null){
			try {
				FileInputStream is = getFileInputStream("diagnosesFavorites.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Diagnose> list = (ArrayList<Diagnose>) os.readObject();
				os.close();
				diagnosesFavoriteList = list;
			} catch (IOException e) {
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<Diagnose>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<Diagnose>();
			}
		}
		return diagnosesFavoriteList.contains(diagnose);
	}

	//Checks if note is in notes list.
	public synchronized boolean noteIsInNotes(Note note){
		// Loads notes.txt once and tests membership with Note.equals.
		if(noteList==null){
			try {
				FileInputStream is = getFileInputStream("notes.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Note> list = (ArrayList<Note>) os.readObject();
				os.close();
				noteList = list;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return noteList.contains(note);
	}

	/**
	 * Returns the stored note for the event, or null when there is none or the notes cannot be
	 * read.
	 */
	public synchronized Note getNoteFromNoteListWithPdf(PdfObject object){
		if(noteList==null){
			try {
				FileInputStream is = getFileInputStream("notes.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Note> list = (ArrayList<Note>) os.readObject();
				os.close();
				is.close();
				noteList = list;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		if(noteList!=null) {
			// A probe note with empty text; equality is expected to depend on the item the note
			// belongs to, not on the text.
			Note fakeNote = new Note(object, "");
			// indexOf calls fakeNote.equals on each stored note.
			int indexInList = noteList.indexOf(fakeNote);
			if (indexInList != -1) {
				return noteList.get(indexInList);
			}
		}
		return null;
	}

	/**
	 * Same probe lookup for a person's note.
	 */
	public synchronized Note getNoteFromNoteListWithNO(NameObject object){
		if(noteList==null){
			try {
				FileInputStream is = getFileInputStream("notes.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Note> list = (ArrayList<Note>) os.readObject();
				os.close();
				noteList = list;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// A probe built from the person with empty text.
		Note fakeNote = new Note(object, "");
		int indexInList = noteList.indexOf(fakeNote);
		if(indexInList != -1){
			return noteList.get(indexInList);
		}
		return null;
	}

	/**
	 * Same probe lookup for an exhibitor's note.
	 */
	public synchronized Note getNoteFromNoteListWithExhibitor(ExhibitorObject object){
		if(noteList==null){
			try {
				FileInputStream is = getFileInputStream("notes.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Note> list = (ArrayList<Note>) os.readObject();
				os.close();
				noteList = list;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		Note fakeNote = new Note(object, "");
		int indexInList = noteList.indexOf(fakeNote);
		if(indexInList != -1){
			return noteList.get(indexInList);
		}
		return null;
	}

	//Loads the favorites list completely into RAM; an older file format with PdfObjects is converted to Holders
	private synchronized void loadFavoritesList(){
		// Loads favorites.txt only while the cache is null. A missing or unreadable file leaves an
		// empty list, so favoritesList is non-null after this call.
		if(favoritesList==null){
			ArrayList<Holder> list = new ArrayList<Holder>();
			try {
				FileInputStream is = getFileInputStream("favorites.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				// The stored object's class decides how it is read, as the comment above the
				// method describes.
				Object temp = os.readObject();
				if(temp.getClass().equals(list.getClass())){
					list = (ArrayList<Holder>) temp;
				}else{
					for(PdfObject obj: (ArrayList<PdfObject>)temp){
						list.add(new Holder(obj.getId(), System.currentTimeMillis(), true));
					}
				}
				os.close();
				favoritesList = list;
			} catch (IOException e) {
				// Read errors start an empty list instead of leaving null.
				favoritesList = new ArrayList<Holder>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				favoritesList = new ArrayList<Holder>();
				e.printStackTrace();
			}
		}
	}

	//Writes the favoritesList to disk
	private synchronized void writeFavoritesList(){
		// Serializes the whole favorites list, including holders marked removed, to favorites.txt
		// in the current project.
		try{
			FileOutputStream fos = getFileOutputStream("favorites.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			// Writes the current in-memory list as it is.
			os.writeObject(favoritesList);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Convenience method to read PdfObjects only from favorites list
	public synchronized ArrayList<PdfObject> getFavoritesList(){
		// Holders are loaded first, so favoritesList is non-null below.
		loadFavoritesList();
		ArrayList<PdfObject> newList = new ArrayList<PdfObject>();
		for(Holder holder : favoritesList){
			// Only holders still marked added are returned.
			if(holder.isAdded()){
				// Events no longer in the schedule are left out.
				PdfObject o = getEventWithId(holder.getEventId());
				if(o!=null){
					newList.add(o);
				}
			}
		}
		return newList;
	}

	//Convenience method to read NameObjects only from author favorites list
	public synchronized ArrayList<NameObject> getAuthorFavoritesList(){
		// Maps the stored author ids to people and drops ids that no longer resolve.
		ArrayList<NameObject> nameObjectList = new ArrayList<NameObject>();
		if(authorsFavoriteList==null){
			try {
				FileInputStream is = getFileInputStream("authorFavorites.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Integer> list = (ArrayList<Integer>) os.readObject();
				os.close();
				authorsFavoriteList = list;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The ids come from the cache or the file loaded above.
		for(Integer id : authorsFavoriteList){
			// Helper.getNameObjectWithId resolves each id; unknown ids give null and are skipped.
			NameObject nameObject = Helper.getNameObjectWithId(id);
			if(nameObject != null ) nameObjectList.add(nameObject);
		}
		return nameObjectList;
	}

    /**
     * Returns the cached list for listKey, loading the map once, or a new empty list when there is
     * none.
     */
    public synchronized ArrayList<NameObject> getAttenderFavoritesList(String listKey) {

        // The map is read once and cached; later calls use the cache.
        if (attendersFavoriteMap == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("attenderFavorites.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                attendersFavoriteMap = (HashMap<String, ArrayList<NameObject>>) objectInputStream.readObject();
                objectInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The returned list is the cached one, so changes by the caller show up in the cache.
        ArrayList<NameObject> list = attendersFavoriteMap == null ? null : attendersFavoriteMap.get(listKey);
        if (list == null) {
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    /**
     * Returns the cached notes, loading them once, and makes sure a general note is present.
     */
    public synchronized ArrayList<Note> getNoteList() {

        if (noteList == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("notes.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                ArrayList<Note> localNoteList = (ArrayList<Note>) objectInputStream.readObject();
                objectInputStream.close();
                noteList = localNoteList;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // A failed read leaves an empty list so that the general note can be added.
            if (noteList == null)
                noteList = new ArrayList<>();
        }

        // The general note is built from "-1" and the localized title; generalNoteButtonOnClick
        // finds it again with the same probe.
        Note note = new Note("-1", "", getString(R.string.note_general));
        // Added to the cache only; it is written to disk when a note is next saved.
        if (!noteList.contains(note))
            noteList.add(note);

        return noteList;
    }

    /**
     * Loads myDocuments.txt once, or an empty list on errors, and returns the cached list.
     */
    public synchronized ArrayList<Presentation> getMyDocumentsList() {

        if (myDocumentsList == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("myDocuments.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                ArrayList<Presentation> localList = (ArrayList<Presentation>) objectInputStream.readObject();
                objectInputStream.close();
                myDocumentsList = localList;
            } catch (IOException e) {
                myDocumentsList = new ArrayList<>();
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                myDocumentsList = new ArrayList<>();
                e.printStackTrace();
            }

            return myDocumentsList;
        } else
            return myDocumentsList;
    }

    /**
     * Appends presentation (duplicates allowed) and rewrites myDocuments.txt.
     */
    public synchronized void addToMyDocumentsList(Presentation presentation) {
        ArrayList<Presentation> documentsList = getMyDocumentsList();
        // The cached list is edited directly, so earlier callers see the new entry.
        documentsList.add(presentation);
        myDocumentsList = documentsList;
        try {
            try {
                FileOutputStream localFileOutputStream = getFileOutputStream("myDocuments.txt");
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(localFileOutputStream);
                objectOutputStream.writeObject(myDocumentsList);
                objectOutputStream.flush();
                objectOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the set of updated event ids once, or an empty set; the check and remove methods rely
     * on it being non-null afterwards.
     */
    public synchronized HashSet<Integer> getUpdatedSchemeIDs() {

        if (updatedSchemeIDs == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("updatedSchemeIDs.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                HashSet<Integer> localSet = (HashSet<Integer>) objectInputStream.readObject();
                objectInputStream.close();
                updatedSchemeIDs = localSet;
            } catch (IOException e) {
                updatedSchemeIDs = new HashSet<>();
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                updatedSchemeIDs = new HashSet<>();
                e.printStackTrace();
            }

            return updatedSchemeIDs;
        } else
            return updatedSchemeIDs;
    }

    /**
     * Same lazy load for updated author ids.
     */
    public synchronized HashSet<Integer> getUpdatedAuthorIDs() {

        if (updatedAuthorIDs == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("updatedAuthorIDs.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                HashSet<Integer> localSet = (HashSet<Integer>) objectInputStream.readObject();
                objectInputStream.close();
                updatedAuthorIDs = localSet;
            } catch (IOException e) {
                updatedAuthorIDs = new HashSet<>();
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                updatedAuthorIDs = new HashSet<>();
                e.printStackTrace();
            }

            return updatedAuthorIDs;
        } else
            return updatedAuthorIDs;
    }

    /**
     * Same lazy load; any exception gives an empty set.
     */
    public synchronized HashSet<String> getUpdatedExhibitorIDs() {
        if (updatedExhibitorIDs == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("updatedExhibitorIDs.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                HashSet<String> localSet = (HashSet<String>) objectInputStream.readObject();
                objectInputStream.close();
                updatedExhibitorIDs = localSet;
            } catch (Exception e) {
                // Catching Exception also covers a ClassCastException from an unexpected stored
                // type.
                e.printStackTrace();
                updatedExhibitorIDs = new HashSet<>();
            }
            return updatedExhibitorIDs;
        } else
            return updatedExhibitorIDs;
    }

    /**
     * Same lazy load for exhibitors whose logo is new or changed.
     */
    public synchronized HashSet<String> getUpdatedExhibitorIDsWithLogo() {
        if (updatedExhibitorIDsWithLogo == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("updatedExhibitorIDsWithLogo.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                HashSet<String> localSet = (HashSet<String>) objectInputStream.readObject();
                objectInputStream.close();
                updatedExhibitorIDsWithLogo = localSet;
            } catch (Exception e) {
                e.printStackTrace();
                updatedExhibitorIDsWithLogo = new HashSet<>();
            }
            return updatedExhibitorIDsWithLogo;
        } else
            return updatedExhibitorIDsWithLogo;
    }

    /**
     * Loads author favorites once and reports membership; false when the file cannot be read, with
     * a retry on the next call.
     */
    public synchronized boolean authorIsInAuthorList(int authorId) {

        if (authorsFavoriteList == null) {
            FileInputStream localFileInputStream;
            try {
                localFileInputStream = getFileInputStream("authorFavorites.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(
                        localFileInputStream);
                ArrayList<Integer> localList = (ArrayList<Integer>) objectInputStream.readObject();
                objectInputStream.close();
                authorsFavoriteList = localList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The null check covers the case where the file could not be read.
        return authorsFavoriteList != null && authorsFavoriteList.contains(authorId);
    }

    /**
     * Loads the attender favorites map once and reports whether nameObject is in the listKey
     * category.
     */
    public synchronized boolean attenderIsInAttenderList(NameObject nameObject, String listKey) {

        if (attendersFavoriteMap == null) {
            FileInputStream localFileInputStream;
            try {
                localFileInputStream = getFileInputStream("attenderFavorites.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                attendersFavoriteMap = (HashMap<String, ArrayList<NameObject>>) objectInputStream.readObject();
                objectInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A missing map or category both count as "not present".
        ArrayList<NameObject> list = attendersFavoriteMap == null ? null : attendersFavoriteMap.get(listKey);
        if (list == null) {
            return false;
        }

        return list.contains(nameObject);
    }

    /**
     * Builds every tinted icon at once, 50 by 50, replacing any drawables already cached. Normal
     * icons use colorStarNormal and selected icons use colorStarSelected.
     */
    public synchronized void loadFavoriteStarsAndDisclosure() {
        final LightingColorFilter lightingColorFilter;

        // Colors come from the current project's settings.
        final int starNormal = getSL().colorStarNormal;

        // A LightingColorFilter with multiply 0 and add color sets every pixel's RGB to the
        // setting color and keeps alpha, so the icon shape is drawn in one solid color.
        lightingColorFilter = new LightingColorFilter(0x000000, starNormal);
        Bitmap starBitmap = ImageHelper.loadImage("", "", R.drawable.icon_star, 50, 50, this);
        // Wrapping the bitmap gives each icon its own drawable, so tinting it does not affect the
        // resource elsewhere.
        star = new BitmapDrawable(getResources(), starBitmap);
        // The filter belongs to this drawable alone, so other uses of the resource keep their
        // colors.
        star.setColorFilter(lightingColorFilter);

        Bitmap starExtraBitmap = ImageHelper.loadImage("", "", R.drawable.favorites_icon, 50, 50, this);
        starExtra = new BitmapDrawable(getResources(), starExtraBitmap);
        starExtra.setColorFilter(lightingColorFilter);

        Bitmap disclosureBitmap = ImageHelper.loadImage("", "", R.drawable.disclosure_indicator, 50, 50, this);
        disclosure = new BitmapDrawable(getResources(), disclosureBitmap);
        disclosure.setColorFilter(lightingColorFilter);

        Bitmap questionMarkBitmap = ImageHelper.loadImage("", "", R.drawable.question_mark_icon, 50, 50, this);
        questionMark = new BitmapDrawable(getResources(), questionMarkBitmap);
        questionMark.setColorFilter(lightingColorFilter);


        // The selected-state color gets its own filter.
        final int starSelected = getSL().colorStarSelected;


        // Same tinting rule with the selected color.
        LightingColorFilter starSelectedFilter = new LightingColorFilter(0x000000, starSelected);

        Bitmap starSelectedBitmap = ImageHelper.loadImage("", "", R.drawable.icon_star_selected, 50, 50, this);
        this.starSelected = new BitmapDrawable(getResources(), starSelectedBitmap);
        this.starSelected.setColorFilter(starSelectedFilter);

        Bitmap questionMarkSelectedBitmap = ImageHelper.loadImage("", "", R.drawable.question_mark_icon_selected, 50, 50, this);
        questionMarkSelected = new BitmapDrawable(getResources(), questionMarkSelectedBitmap);
        questionMarkSelected.setColorFilter(starSelectedFilter);

    }

    /**
     * Builds the normal star once, tinted with colorStarNormal and sized 50 by 50 px.
     */
    @SuppressWarnings("deprecation")
    public Drawable getStar() {
        // Built only on first use; later calls return the cached drawable.
        if (star == null) {
            final LightingColorFilter lightingColorFilter;

            final int starNormal = getSL().colorStarNormal;

            lightingColorFilter = new LightingColorFilter(0x000000, starNormal);
            // newDrawable().mutate() gives a private instance, so the filter does not tint other
            // drawables from the same resource.
            star = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();
            star.setColorFilter(lightingColorFilter);
            // Explicit bounds give the drawable a size without a View layout pass.
            star.setBounds(0, 0, 50, 50);
        }
        return star;
    }

    /**
     * Star tinted with the spanning-schedule front color, built once.
     */
    @SuppressWarnings("deprecation")
    public Drawable getStarSpanning() {
        if (starSpanning == null) {
            final LightingColorFilter lightingColorFilter;
            // The spanning color tells these stars apart from the normal ones.
            final int spanningColor = getSL().colorSpanningScheduleFront;
            lightingColorFilter = new LightingColorFilter(0x000000, spanningColor);
            starSpanning = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();
            starSpanning.setColorFilter(lightingColorFilter);
            starSpanning.setBounds(0, 0, 50, 50);
        }
        return starSpanning;
    }

    /**
     * Disclosure arrow tinted with the normal star color. No bounds are set here.
     */
    @SuppressWarnings("deprecation")
    public Drawable getDisclosure() {
        if (disclosure == null) {
            final LightingColorFilter lightingColorFilter;

            final int starNormal = getSL().colorStarNormal;

            lightingColorFilter = new LightingColorFilter(0x000000, starNormal);
            // mutate() keeps this tint private to the returned drawable.
            disclosure = getResources().getDrawable(R.drawable.disclosure_indicator).getConstantState().newDrawable().mutate();
            disclosure.setColorFilter(lightingColorFilter);
        }
        return disclosure;
    }

    /**
     * Question-mark icon in the normal star color, 50 by 50 px.
     */
    @SuppressWarnings("deprecation")
    public Drawable getQuestionMark() {
        if (questionMark == null) {
            final LightingColorFilter lightingColorFilter;

            final int starNormal = getSL().colorStarNormal;

            lightingColorFilter = new LightingColorFilter(0x000000, starNormal);
            questionMark = getResources().getDrawable(R.drawable.question_mark_icon).getConstantState().newDrawable().mutate();
            questionMark.setColorFilter(lightingColorFilter);
            questionMark.setBounds(0, 0, 50, 50);
        }
        return questionMark;
    }

    /**
     * Filled star in the selected color, 50 by 50 px.
     */
    @SuppressWarnings("deprecation")
    public Drawable getStarSelected() {
        if (starSelected == null) {

            final int starSelected = getSL().colorStarSelected;

            LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, starSelected);
            // A different resource from the outline star so that selection stays visible even
            // without color.
            this.starSelected = getResources().getDrawable(R.drawable.favoritesfill_icon).getConstantState().newDrawable().mutate();
            this.starSelected.setColorFilter(lightingColorFilter);
            this.starSelected.setBounds(0, 0, 50, 50);

        }
        return starSelected;
    }

    /**
     * Outline star in the selected color, 50 by 50 px.
     */
    @SuppressWarnings("deprecation")
    public Drawable getStarExtra() {
        if (starExtra == null) {

            final int starSelected = getSL().colorStarSelected;

            LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, starSelected);
            starExtra = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();

            starExtra.setColorFilter(lightingColorFilter);
            starExtra.setBounds(0, 0, 50, 50);

        }
        return starExtra;
    }

    /**
     * Selected question-mark icon, 50 by 50 px.
     */
    @SuppressWarnings("deprecation")
    public Drawable getQuestionMarkSelected() {
        if (questionMarkSelected == null) {

            final int starSelected = getSL().colorStarSelected;

            LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, starSelected);
            questionMarkSelected = getResources().getDrawable(R.drawable.question_mark_icon_selected).getConstantState().newDrawable().mutate();
            questionMarkSelected.setColorFilter(lightingColorFilter);
            questionMarkSelected.setBounds(0, 0, 50, 50);

        }
        return questionMarkSelected;
    }

    /**
     * Tints four icons with colorDefaultIcon once per process. The drawables come straight from
     * Resources without mutate.
     */
    public synchronized void colorButtons() {
        // The flag makes later calls no-ops, so a settings change is not applied until the process
        // restarts.
        if (!hasColoredButtons) {
            int c = getSL().colorDefaultIcon;
            LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, c);
            // The drawable instance is not stored, so whether the tint persists depends on the
            // resource state it shares.
            getResources().getDrawable(R.drawable.info_icon).setColorFilter(lightingColorFilter);
            getResources().getDrawable(R.drawable.schedule_icon).setColorFilter(lightingColorFilter);
            getResources().getDrawable(R.drawable.author_icon).setColorFilter(lightingColorFilter);
            getResources().getDrawable(R.drawable.notes_icon).setColorFilter(lightingColorFilter);
            // Set only after all four icons have been tinted.
            hasColoredButtons = true;
        }
    }

    /**
     * Finds the map room whose id equals the exhibitor's room id, searching every map; null if
     * none.
     */
    public synchronized MapRoomObject getMapObjectFromExhibitor(ExhibitorObject exhibitorObject, String docsDirectory) {
        ArrayList<MapRoomObject> mapRoomObjects = this.getMapRoomList("all", docsDirectory);

        for (MapRoomObject mapRoomObject : mapRoomObjects) {
            // Matches on ids, not on room names.
            if (mapRoomObject.getId().equals(exhibitorObject.getRoomId())) {
                return mapRoomObject;
            }
        }
        return null;
    }

    /**
     * Finds the map room with roomId across all maps; null if none.
     */
    public synchronized MapRoomObject getMapRoomObjectFromId(String roomId, String docsDirectory) {
        ArrayList<MapRoomObject> mapRoomObjects = this.getMapRoomList("all", docsDirectory);
        for (MapRoomObject mapRoomObject : mapRoomObjects) {
            if (mapRoomObject.getId().equals(roomId)) {
                return mapRoomObject;
            }
        }
        return null;
    }

    /**
     * Finds the map room by its full room name; null if none.
     */
    public synchronized MapRoomObject getMapRoomObjectFromRoom(String roomFull, String docsDirectory) {
        ArrayList<MapRoomObject> mapRoomObjects = this.getMapRoomList("all", docsDirectory);

        for (MapRoomObject mapRoomObject : mapRoomObjects) {
            if (mapRoomObject.getRoomFull().equals(roomFull)) {
                return mapRoomObject;
            }
        }
        return null;
    }

    /**
     * Returns the map that contains mapRoomObject, matched by map id; null if none.
     */
    public synchronized MapObject getMapObjectFromMapRoomObject(MapRoomObject mapRoomObject, String docsDirectory) {
        ArrayList<MapObject> mapObjects = this.getMapList(docsDirectory);

        for (MapObject mapObject : mapObjects) {
            if (mapObject.getId().equals(mapRoomObject.getMapId())) {
                return mapObject;
            }
        }
        return null;
    }

    public synchronized void setMapList(ArrayList<MapObject> mapList) {
        this.mapList = mapList;
    }

    /**
     * Parses exhibitors.json or exhibitors.plist according to the Atlas setting, once. A failed
     * parse gives a new empty list that is not cached. It reads the sl field directly.
     */
    public synchronized ArrayList<ExhibitorObject> getExhibitorList(String docsDirectory) {

        // sl must be loaded before this call, or this line throws.
        LogHelper.debug("Global", "getExhibitorList(), sl.isUseAtlasExhibitors(): " + sl.isUseAtlasExhibitors());

        // After a successful parse the cached list is returned until resetAllFields.
        if (exhibitorList == null) {
            if (sl.isUseAtlasExhibitors())
                JSONFileHelper.parseFile("exhibitors.json", "exhibitors.json", docsDirectory, this);
            else
                PlistHelper.parseFile("exhibitors.plist", "exhibitors.plist", docsDirectory, this);
        }

        // Callers get the shared cached list, not a copy.
        if (exhibitorList == null)
            return new ArrayList<>();
        else
            return exhibitorList;
    }

    /**
     * Stores the exhibitors produced by the parser.
     */
    public synchronized void setExhibitorList(ArrayList<ExhibitorObject> exhibitorList) {
        this.exhibitorList = exhibitorList;
    }

    /**
     * Stores the info list and appends a quiz entry and a settings entry when the settings enable
     * them. The list passed in is edited in place.
     */
    public synchronized void setAboutInfoList(ArrayList<ExhibitorObject> aboutInfoList, String docsDirectory) {
        this.aboutInfoList = aboutInfoList;
        // getSL(docsDirectory) returns the cached settings once they are loaded.
        if (this.getSL(docsDirectory).isUseExhibitorQuiz()) {
            ExhibitorObject quizObject = new ExhibitorObject();
            quizObject.setType("useExhibitorQuiz");
            quizObject.setTitle(getString(R.string.quiz_walk));
            // The "useExhibitorQuiz" type is the one pushInfoObject routes to the quiz list.
            this.aboutInfoList.add(quizObject);
        }
        // The "SETTINGS" entry opens the reminder settings through pushInfoObject.
        if (this.getSL(docsDirectory).isUseInternalPushForEvent()) {
            ExhibitorObject settingsObject = new ExhibitorObject();
            settingsObject.setTitle(getString(R.string.settings));
            settingsObject.setType("SETTINGS");

            this.aboutInfoList.add(settingsObject);
        }
    }

    /**
     * Parsed from my_event_config.plist once; a failed parse gives a new empty list each call.
     */
    public synchronized ArrayList<MyEventObject> getMyEventList(String docsDirectory) {
        if (myEventList == null)
            PlistHelper.parseFile("my_event_config.plist", "my_event_config.plist", docsDirectory, this);

        if (myEventList == null)
            return new ArrayList<>();
        else
            return myEventList;
    }

    public synchronized void setMyEventList(ArrayList<MyEventObject> myEventList) {
        this.myEventList = myEventList;
    }

    /**
     * Parsed from unconference.plist once; a failed parse caches an empty map, so the file is not
     * retried until resetAllFields.
     */
    public synchronized HashMap<String, Integer> getUnconferenceMap(String configDir) {
        if (unconferenceMap == null)
            PlistHelper.parseFile("unconference.plist", "unconference.plist", configDir, this);

        // Caching the empty map avoids reparsing a missing file on every call.
        if (unconferenceMap == null)
            unconferenceMap = new HashMap<>();

        return unconferenceMap;
    }


    public void setUnconferenceMap(HashMap<String, Integer> unconferenceMap) {
        this.unconferenceMap = unconferenceMap;
    }

    /**
     * Parses info.json or about.plist according to the Atlas info setting, once; a failed parse
     * gives an uncached empty list.
     */
    public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String docsDirectory) {


        // setAboutInfoList is expected to be called during the parse, which appends the quiz and
        // settings entries.
        if (aboutInfoList == null) {
            if (sl.isUseAtlasInfo())
                JSONFileHelper.parseFile("info.json", "info.json", docsDirectory, this);
            else
                PlistHelper.parseFile("about.plist", "about.plist", docsDirectory, this);
        }

        if (aboutInfoList == null) {
            return new ArrayList<>();
        } else {
            return aboutInfoList;
        }
    }

    /**
     * Parses the named dictionary fresh on every call, without caching; null becomes an empty
     * list.
     */
    public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String docsDirectory, String dictionary) {

        ArrayList<ExhibitorObject> list;

        // Reads the sl field directly, so settings must already be loaded.
        if (sl.isUseAtlasInfo())
            list = JSONFileHelper.parseAboutList(docsDirectory, dictionary, this);
        else
            list = PlistHelper.parseAboutList(docsDirectory, dictionary, this);

        // Never returns null.
        return list == null ? new ArrayList<ExhibitorObject>() : list;

    }

    /**
     * Returns the humor list set elsewhere, or null; personalReplicaButtonOnClick parses
     * humor_outer.plist when it is null.
     */
    public ArrayList<ExhibitorObject> getHumorFoodList() {
        return humorFoodList;
    }

    /**
     * Stores the list shown by personalReplicaButtonOnClick.
     */
    public void setHumorFoodList(ArrayList<ExhibitorObject> humorFoodList) {
        this.humorFoodList = humorFoodList;
    }

    /**
     * Reads the user's photos from the JSON array "user_photos" in the project preferences.
     */
    public synchronized ArrayList<Photo> getPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        SharedPreferences sharedPreferences = this.getSharedPreferences();

        try {
            // "[]" is the default, so a missing key gives an empty list.
            JSONArray jsonPhotos = new JSONArray(sharedPreferences.getString("user_photos", "[]"));


            for (int i = 0; i < jsonPhotos.length(); i++) {
                // A malformed entry throws and stops the loop; the photos read before it are still
                // returned.
                Photo photo = new Photo(jsonPhotos.getJSONObject(i));
                photos.add(photo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photos;
    }

    /**
     * Returns only the photos whose type id and type string both match.
     */
    public synchronized ArrayList<Photo> getPhotos(String filterType, int typeId) {
        ArrayList<Photo> photos = new ArrayList<>();
        SharedPreferences sharedPreferences = this.getSharedPreferences();

        try {
            JSONArray jsonPhotos = new JSONArray(sharedPreferences.getString("user_photos", "[]"));


            for (int i = 0; i < jsonPhotos.length(); i++) {
                Photo photo = new Photo(jsonPhotos.getJSONObject(i));
                // Both conditions must hold, so a matching id with another type is skipped.
                if (photo.getTypeId() == typeId && photo.getType().equals(filterType)) {
                    photos.add(photo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photos;
    }

    /**
     * Appends photo to the stored array by re-reading and rewriting the whole list. It always
     * returns true.
     */
    public synchronized boolean addPhoto(Photo photo) {
        SharedPreferences.Editor editor = this.getSharedPreferences().edit();
        JSONArray photos = new JSONArray();
        // The current list is read back from preferences, so photos stored by earlier calls are
        // kept.
        ArrayList<Photo> currentPhotos = this.getPhotos();

        for (int i = 0; i < currentPhotos.size(); i++) {
            Photo p = currentPhotos.get(i);
            photos.put(p.toJSON());
        }
        // The new photo goes last, so the stored order is insertion order.
        photos.put(photo.toJSON());

        editor.putString("user_photos", photos.toString());
        editor.commit();
        // commit's result is not used; the method reports true whatever it returns.
        return true;
    }

    /**
     * Loads exhibitorsFavorites.txt once, or an empty list, and returns the cached list.
     */
    public synchronized ArrayList<ExhibitorObject> getExhibitorFavoritesList() {

        if (exhibitorFavoritesList == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("exhibitorsFavorites.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                ArrayList<ExhibitorObject> localList = (ArrayList<ExhibitorObject>) objectInputStream.readObject();
                objectInputStream.close();

                exhibitorFavoritesList = localList;
            } catch (IOException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            }
            return exhibitorFavoritesList;
        } else
            return exhibitorFavoritesList;
    }
	/**
	 * Get the list of favorite Diagnoses, read from file on first access
	 * 
	 * @return A list of favorite Diagnoses
	 */

	public synchronized ArrayList<Diagnose> getDiagnoseFavoritesList() {
		// Any exception, including a type mismatch in the stored data, leaves an empty list.
		if(diagnosesFavoriteList == null)
		{
			try {
				FileInputStream fis = getFileInputStream("diagnosesFavorites.txt");
				ObjectInputStream is = new ObjectInputStream(fis);
				ArrayList<Diagnose> favorites = (ArrayList<Diagnose>) is.readObject();
				is.close();
				diagnosesFavoriteList = favorites;
			}
			catch(Exception e)
			{
				// The empty list is cached, so the file is not read again until resetAllFields.
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<Diagnose>();
			}
			return diagnosesFavoriteList;
		}
		else{
			return diagnosesFavoriteList;
			
		}
	}

	/**
	 * saves the catalog favorite list in the Global Class
	 * 
	 * @param diagnosesFavorites
	 *            the list of favorites
	 */

	public synchronized void setDiagnoseFavoritesList(ArrayList<Diagnose> diagnosesFavorites) {
		// Sets the cache only; nothing is written to diagnosesFavorites.txt.
		this.diagnosesFavoriteList = diagnosesFavorites;
	}



	/**
	 * Get a list of ExhibitorObjects that has Logos
	 * 
	 * @return an ArrayList of ExhibitorObjects
	 */

	public synchronized ArrayList<ExhibitorObject> getExhibitorsWithLogo() {
		// Loads the exhibitors-with-logo list once; checkExhibitorFavorites maintains it and saves
		// it.
		if (exhibitorsWithLogo == null) {
			try {
				FileInputStream fis = getFileInputStream("exhibitorsWithLogo.txt");
				ObjectInputStream is = new ObjectInputStream(fis);
				ArrayList<ExhibitorObject> exhibitorsLogos = (ArrayList<ExhibitorObject>) is.readObject();
				is.close();
				exhibitorsWithLogo = exhibitorsLogos;
			} catch (Exception e) {
				e.printStackTrace();
				exhibitorsWithLogo = new ArrayList<ExhibitorObject>();
			}
			return exhibitorsWithLogo;
		} else {
			return exhibitorsWithLogo;

		}
	}

	/**
	 * Set a localization map after reading it from file
	 * 
	 * @param map
	 *            The new localization map
	 *            
	 */
	
	public void setLocalizationMap(HashMap<String, String> map) {
		// Called by the parser with the localized strings map.
		this.localizationMap = map;
	}

	/**
	 * Parses localized_strings.plist on first use. It may still return null when that parse sets
	 * nothing.
	 */
	public HashMap<String, String> getLocalizationMap() {
		// A null map is parsed again on every call until one is set.
		if(localizationMap == null){
			PlistHelper.parseFile("localized_strings.plist", "localized_strings.plist", getProjectName(), this);
		}
		return localizationMap;
	}

	/**
	 * Set the settings list parsed from the settings file
	 * 
	 * @param list
	 *            The new settings list
	 */
	 

	public synchronized void setSettingsList(SettingsList list) {
		// Stores the settings produced by the parser. The cache is not tied to any project name.
		this.sl = list;
	}

	/**
	 * returns the settings list read from the settings file
	 * 
	 * @return The settings list
	 *  
	 */
	
	public synchronized SettingsList getSL() {
		// Settings of the current project.
		return getSL(getProjectName());
	}

	/**
	 * returns the settings list read from the settings file for the project
	 * 
	 * @param projectName
	 *            Name of the Project
	 *            
	 * @return The settings list
	 * 
	 */
	
	public synchronized SettingsList getSL(String projectName) {
		// Parses settings.plist for projectName only while nothing is cached. After that every
		// call returns the same object whatever project it names, until resetAllFields, and null
		// while parsing fails.
		if (this.sl == null) {
			PlistHelper.parseFile("settings.plist", "settings.plist", projectName, this);
		}
		// Callers that pass another project name still get the settings loaded first.
		return this.sl;
	}

	/**
	 * Set the ConfigList
	 * 
	 * @param list
	 *            The new ConfigList
	 * 
	 */
	
	public synchronized void setConfigList(ConfigList list) {
		// Stores the config list produced by the parser.
		this.cl = list;
	}

	/**
	 * Get the ConfigList with the specified projectName
	 * 
	 * @param projectName
	 *            Name of the Project
	 *            
	 * @return The ConfigList
	 * 
	 */
	
	public synchronized ConfigList getCL(String projectName) {
		// Parses "<project>_config.plist" on first use, with "config.plist" as the second name;
		// for project "p1" that is "p1_config.plist".
		if (this.cl == null) {
			// Example: project "p1" makes the parser look for "p1_config.plist" and
			// "config.plist".
			PlistHelper.parseFile(projectName + "_config.plist", "config.plist", projectName, this);
		}
		// An empty ConfigList is cached when parsing fails, so this never returns null.
		if (cl == null) {
			cl = new ConfigList();
		}

		return this.cl;
	}
	
	/**
	 * Retrieve the HomeConfig object
	 * 
	 * @param projectName
	 *            Name of the Project
	 *            
	 **/
	 
	public synchronized HomeConfig getHomeConfig(String projectName) {
		// Parses home_config.plist on first use; returns null when that fails.
		LogHelper.debug("Global", "getHomeConfig(): " + projectName);
		// A null config is parsed again on the next call.
		if (this.hc == null) {
			PlistHelper.parseFile("home_config.plist", "home_config.plist", projectName, this);
		}
		return this.hc;
	}

	/**
	 * set the HomeConfig object
	 * 
	 * @param c
	 *            The HomeConfig object
	 *            
	 */
	
	public synchronized void setHomeConfig(HomeConfig c) {
		this.hc = c;
	}

	/**
	 * gets the SlideMenuConfig object
	 * 
	 * @param projectName
	 *            Name of the project
	 *            
	 * @return the SlideMenuConfig object
	 * 
	 */
	
	public synchronized SlideMenuConfig getSlideMenuConfig(String projectName) {
		// Parses sliding_menu.plist on first use; returns null when that fails, and
		// populateSlidingMenu uses the result without a null check.
		if (this.slideMenuConfig == null) {
			PlistHelper.parseFile("sliding_menu.plist", "sliding_menu.plist", projectName, this);
		}
		return this.slideMenuConfig;
	}

	/**
	 * set the SlideMenuConfig object
	 * 
	 * @param c
	 *            The SlideMenuConfig object
	 *            
	 */
	
	public synchronized void setSlideMenuConfig(SlideMenuConfig c) {
		this.slideMenuConfig = c;
	}

	/**
	 * Start and end dates are held here only for callers; nothing in this class uses them.
	 */
	public synchronized void setStartDate(Date d) {
		this.startDate = d;
	}

	public synchronized void setEndDate(Date d) {
		this.endDate = d;
	}

	public synchronized Date getStartDate() {
		return this.startDate;
	}

	public synchronized Date getEndDate() {
		return this.endDate;
	}

	/**
	 * Compute the size of a bitmap scaled into a limited content size, keeping its ratio
	 * 
	 * @param bitmap
	 *            The bitmap
	 * @param maxWidth
	 *            Maximum width of the content in dp
	 * @param maxHeight
	 *            Maximum height of the content in dp
	 * @return width and height of the scaled bitmap in pixels
	 * 
	 */
	
	public int[] keepRatio(Bitmap bitmap, int maxWidth, int maxHeight) {
		// Scales the bitmap to fit inside a box given in dp, keeping its aspect ratio, and returns
		// the width and height in pixels. Example: a 100 x 50 dp box at density 2 is 200 x 100 px;
		// a 400 x 100 bitmap gives ratios 0.5 and 1.0, so 0.5 is used and the result is 200 x 50.
		synchronized (this) {
			int[] result = new int[2];
			// getDip converts dp to pixels with rounding.
			int x = getDip(maxWidth);
			int y = getDip(maxHeight);
			// Ratios are computed in double so that small images do not round to zero.
			double xRatio = (x * 1.0 / (bitmap.getWidth() * 1.0));
			double yRatio = (y * 1.0 / (bitmap.getHeight() * 1.0));

			// The smaller ratio wins so that both sides fit inside the box.
			if (xRatio < yRatio) {
				yRatio = xRatio;
			}
			xRatio = yRatio;

			// Truncating to int can lose up to one pixel per side.
			result[0] = (int) (bitmap.getWidth() * xRatio);
			result[1] = (int) (bitmap.getHeight() * xRatio);
			return result;
		}
	}

	/**
	 * Same fit as keepRatio but the box is already in pixels. A null bitmap gives 1 x 1 so that
	 * callers can still build a scaled bitmap.
	 */
	public int[] keepRatioWithoutDpiConversion(Bitmap bitmap, int x, int y) {
		synchronized (this) {
			int[] result = new int[2];

			// 1 x 1 keeps createScaledBitmap callers away from zero sizes.
			if (bitmap == null) {
				result[0] = 1;
				result[1] = 1;
			} else {
				double xRatio = (x * 1.0 / (bitmap.getWidth() * 1.0));
				double yRatio = (y * 1.0 / (bitmap.getHeight() * 1.0));

				if (xRatio < yRatio) {
					yRatio = xRatio;
				}
				xRatio = yRatio;
				result[0] = (int) (bitmap.getWidth() * xRatio);
				result[1] = (int) (bitmap.getHeight() * xRatio);

			}

			return result;
		}
	}

	/**
	 * keepRatio for a drawable, using its intrinsic size and a dp box.
	 */
	public int[] keepRatio(Drawable drawable, int maxWidth, int maxHeight) {
		synchronized (this) {
			int[] result = new int[2];
			int x = getDip(maxWidth);
			int y = getDip(maxHeight);
			// Intrinsic sizes are the drawable's natural pixel size.
			double xRatio = (x * 1.0) / (drawable.getIntrinsicWidth() * 1.0);
			double yRatio = (y * 1.0) / (drawable.getIntrinsicHeight() * 1.0);

			if (xRatio < yRatio) {
				yRatio = xRatio;
			}
			xRatio = yRatio;

			result[0] = (int) (drawable.getIntrinsicWidth() * xRatio);
			result[1] = (int) (drawable.getIntrinsicHeight() * xRatio);

			return result;
		}
	}

	/**
	 * Convert String Resources of the iOS Version to String Resources of the Android Version
	 * @param filename The iOS Resource Name
	 * @return The Android Resource Name
	 */
	
	public synchronized String convertFromiOS(String filename) {
		// Turns a camel-case name into lowercase words joined by underscores, then replaces "-"
		// and "@" with "_". Example: "mapIconBig-v2" gives "map_icon_big_v2"; "" gives "".
		String result = "";
		// The lookahead splits before each uppercase letter without consuming it.
		String[] split = filename.split("(?=[A-Z])");

		// An empty name skips all processing and returns "".
		if (filename.length() > 0) {
			int start = 0;
			// When the name starts with an uppercase letter, the first element of the split is
			// skipped.
			if (Character.isUpperCase(filename.charAt(0))) {
				start = 1;
			}
			// Elements are joined with "_" and lowercased one by one.
			for (int i = start; i < split.length; i++) {
				result += split[i].toLowerCase();
				if (i != split.length - 1) {
					result += "_";
				}
			}
			// Android resource names allow only lowercase letters, digits and underscores, which
			// is why "-" and "@" are replaced.
			result = result.replaceAll("-", "_");
			result = result.replaceAll("@", "_");
		}
		
		return result;
	}
	
	/**
	 * Get the title of an ExhibitorObject from the rooms
	 * @param room The room
	 * @return the exhibitor title, or the room if none is found
	 */
	
	public synchronized String getNameFromRoom(String room){
		// Returns the title of the first exhibitor in room whose title does not start with a
		// space, loading exhibitors if needed; otherwise room itself. Example: room "A12" with
		// exhibitor "Acme" gives "Acme".
		if(this.exhibitorList == null){
			getExhibitorList(getProjectName());
			if(this.exhibitorList == null){
				return room;
			}
		}
		// Defaults to the room text, so callers always get something to display.
		String result = room;
		for (ExhibitorObject current : this.exhibitorList) {
			if(current.getRoom().equals(room)){
				// Titles that start with a space are skipped, and the search goes on to the next
				// exhibitor in the room.
				if(!current.getTitle().startsWith(" ")){
					result = current.getTitle();
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same lookup by room id; returns "" when nothing matches.
	 */
	public synchronized String getNameFromRoomId(String roomId){
		if(this.exhibitorList == null){
			getExhibitorList(getProjectName());
			if(this.exhibitorList == null){
				return "";
			}
		}
		// "" rather than the id is returned when no title fits.
		String result = "";
		for (ExhibitorObject current : this.exhibitorList) {
			if(current.getRoomId().equals(roomId)){
				if(!current.getTitle().startsWith(" ")){
					result = current.getTitle();
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * get the exhibitor by room
	 * 
	 * @param room The room of the exhibitor 
	 * @return the exhibitor object
	 */

	public synchronized ExhibitorObject getExhibitorFromRoom(String room) {

		 // Loads the current project's exhibitors if needed; null when none can be loaded.
		 if (this.exhibitorList == null) {
			 getExhibitorList(getProjectName());
			 if(this.exhibitorList == null){
				 return null;
			 }
		 }

		 // Returns the first exhibitor whose room text equals room.
		 for (ExhibitorObject current : this.exhibitorList) {
			 if (current.getRoom().equals(room)) {
				 return current;
			 }
		 }

		return null;
	}
	
	/**
	 * Get the drawable resourceID of the Android part of the application based upon the filename
	 * @param filename the file name
	 * @return The resource identifier, or 0 if there is none
	 */
	
	public synchronized int getResourceIDFromFile(String filename) {
		// Drops known extensions, converts to a resource name and looks it up among drawables; 0
		// when absent. Example: "mapIcon.png" looks up "map_icon".
		String strippedFilename = convertFromiOS(stripSuffix(filename));
		Resources resources = getResources();
		// getIdentifier searches by name at run time and returns 0 for unknown names.
		return resources.getIdentifier(strippedFilename, "drawable", getPackageName());
	}
	
	/**
	 * Get the raw resourceID of the Android part of the application based upon the filename
	 * @param filename the file name
	 * @return The resource identifier, or 0 if there is none
	 */

	public synchronized int getResourceIDFromRaw(String filename) {
		// Same lookup among raw resources.
		String strippedFilename = convertFromiOS(stripSuffix(filename));
		Resources resources = getResources();
		return resources.getIdentifier(strippedFilename, "raw", getPackageName());
	}
	
	/**
	 * returns the resourceID of a file depending on the language
	 * 
	 * @param filename the file name of the drawable resource
	 * @return the resourceID
	 */
	
	public synchronized int getResourceIDFromFileWithLang(String filename){
		// Tries the language-suffixed drawable first, then the plain name. Example: "logo.png"
		// with "en" tries "logo_en", then "logo".
		String filenameWithLang = insertLanguageExtension(filename);
		String strippedFilename = convertFromiOS(stripSuffix(filenameWithLang));
		Resources resources = getResources();
		int resourceId = resources.getIdentifier(strippedFilename, "drawable", getPackageName());
		
		// 0 means there is no language variant, so the plain name is tried.
		if(resourceId == 0){
			resourceId = resources.getIdentifier(convertFromiOS(stripSuffix(filename)), "drawable", getPackageName());
		}
		
		return resourceId;
	}

	/**
	 * Get the raw resourceID of the Android part of the application with specifying Version and Language
	 * @param filename The file name
	 * @return The resource identifier
	 */
	
	public synchronized int getResourceIDFromRawWithAppVersionAndOrLanguage(String filename) {
		// Looks up a raw resource in the order version and language, then language, then the plain
		// name. A version-only name is not tried.
		String filenameWithAppVersion = insertAppVersionExtension(filename);
		String filenameWithLang = insertLanguageExtension(filename);
		// The language is applied after the version, matching the order of the file lookups.
		String filenameWithAppVersionAndLang = insertLanguageExtension(filenameWithAppVersion);
		
		LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, filename: "+filename+", withLang: "+filenameWithLang+", versionAndLangName: "+filenameWithAppVersionAndLang);
		
		String strippedFilename = convertFromiOS(stripSuffix(filenameWithLang));
		
		Resources resources = getResources();

		// 0 means no raw resource with the language suffix.
		int intermediateResourceIDWithLang = resources.getIdentifier(strippedFilename, "raw", getPackageName());

		String strippedFilenameWithAppVersionAndLang = convertFromiOS(stripSuffix(filenameWithAppVersionAndLang));
		int intermediateResourceIDWithAppVersionAndLang = resources.getIdentifier(strippedFilenameWithAppVersionAndLang, "raw", getPackageName());
		
		LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, langId: "+intermediateResourceIDWithLang+", versionAndLangName: "+filenameWithAppVersionAndLang);
		
		// The most specific match wins.
		if(intermediateResourceIDWithAppVersionAndLang != 0){
			return intermediateResourceIDWithAppVersionAndLang;
		}else {
			if(intermediateResourceIDWithLang != 0){
				return intermediateResourceIDWithLang;
			}else {
				// The last step may still return 0 when even the plain name is missing.
				return resources.getIdentifier(convertFromiOS(stripSuffix(filename)), "raw", getPackageName());
			}
		}
	}

	/**
	 * Get the raw resourceID of the Android part of the application requiring Version and/or Language
	 * @param filename The file name
	 * @return The resource identifier, or 0 if there is none
	 */

	public synchronized int getResourceIDFromRawWithRequieredAppVersionAndOrLanguage(String filename) {
		// Like the method above but never falls back to the plain name; 0 when no suffixed variant
		// exists.
		String filenameWithAppVersion = insertAppVersionExtension(filename);
		String filenameWithLang = insertLanguageExtension(filename);
		String filenameWithAppVersionAndLang = insertLanguageExtension(filenameWithAppVersion);

		LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, filename: "+filename+", withLang: "+filenameWithLang+", versionAndLangName: "+filenameWithAppVersionAndLang);

		String strippedFilename = convertFromiOS(stripSuffix(filenameWithLang));

		Resources resources = getResources();

		int intermediateResourceIDWithLang = resources.getIdentifier(strippedFilename, "raw", getPackageName());

		String strippedFilenameWithAppVersionAndLang = convertFromiOS(stripSuffix(filenameWithAppVersionAndLang));
		int intermediateResourceIDWithAppVersionAndLang = resources.getIdentifier(strippedFilenameWithAppVersionAndLang, "raw", getPackageName());

		LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, langId: "+intermediateResourceIDWithLang+", versionAndLangName: "+filenameWithAppVersionAndLang);

		if(intermediateResourceIDWithAppVersionAndLang != 0){
			return intermediateResourceIDWithAppVersionAndLang;
		}else {
			if(intermediateResourceIDWithLang != 0){
				return intermediateResourceIDWithLang;
			}else {
				// Callers can treat 0 as "no version- or language-specific resource".
				return 0;
			}
		}
	}

	/**
	 * Get the bitmap of the file with the remote address url
	 * @param url the remote address
	 * @param filename The name of the file
	 * @param addDefaultLogo Whether to fall back to the scaled app logo instead of the default logo
	 * @return The Image
	 */
	
	public synchronized Bitmap getBitmapFromString(String url, String filename, boolean addDefaultLogo) {
		
		// inPurgeable asks older Android versions to allow reclaiming pixel memory; newer versions
		// ignore it.
		BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();
		// The same options object is shared by every decode below.
		optionsBitmap.inPurgeable = true;
		
		Bitmap b = null;
		// Only the text after the last "/" is used as the local file name.
		int index = url.lastIndexOf("/");
		String path = url.substring(index + 1);
		// Second candidate name in Android resource style, for files stored under converted names.
		String path2 = convertFromiOS(path);
		
		File a = new File(getStoragePath(), path);
		File a2 = new File(getStoragePath(), path2);

		LogHelper.debug("Global", "File: "+a.getAbsolutePath());
		
		// The stored file under the original name is tried first.
		if (a.exists()) {
			Bitmap bmp = null;
			FileInputStream fis;
			try {
				fis = new FileInputStream(a);
				// decodeStream returns null for data it cannot decode; that null is returned as
				// the bitmap.
				bmp = BitmapFactory.decodeStream(fis, null, optionsBitmap);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			b = bmp;

		} else if (a2.exists()) {

			Bitmap bmp = null;
			FileInputStream fis;
			try {
				fis = new FileInputStream(a2);
				bmp = BitmapFactory.decodeStream(fis, null, optionsBitmap);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			b = bmp;
			
		} else {
			// Neither stored name exists, so a bundled drawable with the converted name is tried.
			int resourceId = getResourceIDFromFile(path);

			if (resourceId == 0) {
				int resourceId2 = getResourceIDFromFile(path);
				if (resourceId2 != 0) {
					Bitmap bmp = decodeRawResource(resourceId2, optionsBitmap);
					b = bmp;
				} else {
					// With addDefaultLogo the app logo scaled to the screen is used, otherwise the
					// tinted default logo.
					if (addDefaultLogo) {
						// The app logo is fitted into a quarter of the screen width and a tenth of
						// its height.
						b = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(), 0.25F, 0.1F);
					} else {
						// The shared cached default logo, so callers must not recycle it.
						b = getDefaultLogo();
					}
					
				}
			} else {
				Bitmap bmp = decodeRawResource(resourceId, optionsBitmap);
				b = bmp;
			}
		}
		// A download of url is queued on every call, even when a local copy was found; filename is
		// passed as the project argument.
		this.addDownloadJob(url, filename, null);
		return b;
	}
	
	/**
	 * Get the bitmap of the file with the remote address url but without adding the default logo
	 * @param url the remote address
	 * @param filename The name of the file
	 * @return The Image
	 */

	public synchronized Bitmap getBitmapFromStringWithoutDefault(String url, String filename) {
		
		// Like getBitmapFromString but returns null instead of a fallback logo.
		BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();
		optionsBitmap.inPurgeable = true;
		
		
		// The file name is the part after the last "/" of the URL.
		int index = url.lastIndexOf("/");
		String path = url.substring(index + 1);

		File a = new File(getStoragePath(), path);

		LogHelper.debug("Global", "File: "+a.getAbsolutePath());
		
		// Stays null when the file is missing or undecodable, which lets the resource lookup below
		// run.
		Bitmap bmp = null;
		if (a.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(a);
				bmp = BitmapFactory.decodeStream(fis, null, optionsBitmap);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 

		// Falls back to a bundled drawable when no stored file could be decoded.
		if (bmp == null) {
			int resourceId = getResourceIDFromFile(path);

			if (resourceId != 0) {
				bmp = decodeRawResource(resourceId, optionsBitmap);
			} 
		}
		// Queues a refresh of the image on every call, as getBitmapFromString does.
		this.addDownloadJob(url, filename, null);
		return bmp;
	}
	
	/**
	 * Get the bitmap of the file with the remote address url but without adding the default logo and scale the image down with the specified mode
	 * @param url the remote address
	 * @param filename The name of the file
	 * @param maxsizeY The maximum height of the output
	 * @param maxsizeX The maximum width of the output
	 * @param mode The scale Mode (0, 1 or none)
	 * @return The Image
	 */

	public synchronized Bitmap getBitmapFromStringWithoutDefaultAndScaleDown(String url, String filename,int maxsizeY, int maxsizeX, int mode) {
		// Loads an image sized to fit maxsizeX by maxsizeY through ImageLoader, from the stored
		// file or else from a drawable resource, and queues a download of url. Returns null when
		// neither source yields an image.
		int scale = 1;
		int index = url.lastIndexOf("/");
		String path = url.substring(index + 1);

		File a = new File(getStoragePath(), path);

		LogHelper.debug("Global", "File: "+a.getAbsolutePath());
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding reads the width and height without allocating pixels.
		options.inJustDecodeBounds = true;

		if (a.exists()) {
			// Fills options.outWidth and outHeight from the stored file.
			BitmapFactory.decodeFile(a.getAbsolutePath(), options);

		} else {

			int resourceId = getResourceIDFromFile(path);
			// With resource id 0 the decode reports no size.
			BitmapFactory.decodeResource(getResources(), resourceId, options);
		}

		// image dimensions
		int densityX = options.outWidth;
		// The measured height, used together with the width to pick the sample factor.
		int densityY = options.outHeight;

		// mode 0 increases scale while both sides are still too big, so it stops as soon as either
		// side fits.
		if (mode == 0) {
			// scale down until one side fits within its maximum
			while (densityY / scale > maxsizeY && densityX / scale > maxsizeX) {
				// Example for mode 0: 1000 x 500 with max 300 x 300 stops at scale 2, where 500 x
				// 250 has one side inside.
				scale++;
			}
		} else if (mode == 1) {
			// minimum size, at least one picture should length as maximum
			while (densityY / scale > maxsizeY || densityX / scale > maxsizeX) {
				// Example for mode 1: 1000 x 500 with max 300 x 300 counts up to 4 (250 x 125),
				// where both sides fit.
				scale++;
			}
			// Stepping back one gives 3 here, the last factor at which a side still exceeds its
			// maximum.
			scale--;
		} else {
			// no scaling
			scale = 1;
		}

		BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();
		optionsBitmap.inPurgeable = true;
		
		// inSampleSize is the decoder's power-of-two friendly downsampling factor.
		optionsBitmap.inSampleSize = scale;
		Bitmap bmp = null;
		if (a.exists()) {
			// ImageLoader decodes the file URI to roughly the target ImageSize.
			bmp = mImageLoader.loadImageSync("file://"+a.getAbsolutePath(), new ImageSize(maxsizeX,maxsizeY));
		}
		if (bmp == null) {
			int resourceId = getResourceIDFromFile(path);

			if (resourceId != 0) {
				bmp = mImageLoader.loadImageSync("drawable://"+resourceId, new ImageSize(maxsizeX,maxsizeY));
			}
		} 
		// The download is queued even when an image was found.
		this.addDownloadJob(url, filename, null);
		return bmp;
	}
	
	

	/**
	 * get the splash screen as bitmap with giving url and filename for the download queue
	 * @param url
	 * @param filename
	 * @param a
	 * @return The Splash Screen Bitmap
	 */
	
	public synchronized Bitmap getSplashFromString(String url, String filename, Activity a) {
		
		// Loads the splash image sized to the screen, falling back to R.drawable.home_logo, and
		// queues a download of url.
		Bitmap b = null;
		BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();
		optionsBitmap.inPurgeable = true;
		int index = url.lastIndexOf("/");
		String path = url.substring(index + 1);
		File fAdd = new File(getStoragePath(), path);
		
		// A downloaded file keeps its original name, so that name is used when it exists.
		if (fAdd.exists()) {
			LogHelper.debug("Global", "create Image: " + path);
			// Bounded by the screen size in pixels, without the status bar.
			b = ImageHelper.loadImage(path, "", R.drawable.home_logo, this.getScreenPixelsX(), this.getScreenPixelsY(), this);

		} else {
			LogHelper.debug("Global", "Filename: " + path);
			// Otherwise the name is converted so that it can match a bundled resource.
			b = ImageHelper.loadImage(convertFromiOS(path), "", R.drawable.home_logo, this.getScreenPixelsX(), this.getScreenPixelsY(), this);
		}
		// A refresh of the splash image is queued on every call.
		this.addDownloadJob(url, filename, null);
		return b;
	}
	
	/**
	 * Get the bitmap from the exhibitor with giving a pdfobject and the filename
	 * @param pdfObject
	 * @param filename
	 * @return The Bitmap of the Object
	 */

	public synchronized Bitmap getExhibitorInnerBitmapFromPdf(PdfObject pdfObject, String filename) {
		// The event's institution, when non-empty, is used as an image URL; otherwise the
		// moderator field; otherwise the bundled default logo.
		Bitmap b = null;
		// Checked before the moderator field, so a non-empty institution wins.
		if (!pdfObject.getInstitution().equals("")) {
			b = getBitmapFromString(pdfObject.getInstitution(), filename, false);
		} else if (!pdfObject.getModerator().equals("")) {
			b = getBitmap2FromPdf(pdfObject, filename);
		} else {
			// Fetches the drawable's own bitmap, shared with the resource cache.
			b = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_logo)).getBitmap();
		}
		return b;
	}
	
	/**
	 * Get the bitmap from the exhibitor with giving a exhibitorobject and the filename
	 * @param exhibitorObject
	 * @param filename
	 * @return The Bitmap of the Object
	 */

	public synchronized Bitmap getExhibitorInnerBitmapFromExhibitor(ExhibitorObject exhibitorObject, String filename) {
		// Uses the exhibitor's logo URL when present, else the bundled default logo.
		Bitmap b = null;
		if (!exhibitorObject.getLogo().equals("")) {
			b = getBitmapFromString(exhibitorObject.getLogo(), filename, false);
		} else {
			b = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_logo)).getBitmap();
		}
		return b;
	}

	public synchronized Bitmap getExhibitorOuterBitmapFromExhibitor(ExhibitorObject eo, boolean determine, String identifier) {
		// These options are built but the bitmaps below come from other helpers.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;

        Bitmap bitmap;

		// Mini logo first, then the full logo, then a fallback chosen by determine.
		if (!eo.getMiniLogo().equals("")) {
            bitmap = getBitmapFromString(eo.getMiniLogo(), identifier, determine);
        }
        else if (!eo.getLogo().equals("")) {
            bitmap = getBitmapFromString(eo.getLogo(), identifier, determine);
        }
		else if (determine) {
            // determine selects the screen-scaled app logo as the fallback.
            bitmap = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(),0.25f,0.1f);
        }
        else {
            bitmap = getDefaultLogo();
        }

        // A failed load also gets a fallback, so this never returns null unless the fallback is
        // null.
        if (bitmap == null) {
			if (determine) {
				bitmap = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(), 0.25f, 0.1f);
			}
            else {
                bitmap = getDefaultLogo();
            }
		}

		return bitmap;
	}

	/**
	 * Draws the transparent default logo tinted with R.color.defaultIcon into an ARGB bitmap,
	 * once. The bitmap is cached and shared, so callers must not recycle it.
	 */
	public Bitmap getDefaultLogo() {
		// Built once; later calls reuse the same bitmap.
		if (defaultLogo == null) {
			// getColor reads the tint from resources each time the logo is built.
			int color = this.getResources().getColor(R.color.defaultIcon);

			Drawable df = this.getResources().getDrawable(R.drawable.default_logo_transparent);
			// The multiply-zero filter paints the logo shape in the tint color, as with the stars.
			df.setColorFilter(new LightingColorFilter(0x000000,color));
			// ARGB_8888 keeps the transparency of the source.
			defaultLogo = Bitmap.createBitmap(df.getIntrinsicWidth(),df.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(defaultLogo);
			// Bounds match the canvas so that the drawable fills the whole bitmap.
			df.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			df.draw(canvas);
		}

		return defaultLogo;
	}

	/**
	 * Opens the resource's raw data stream and decodes it. This works for drawable ids as well as
	 * raw ones; the stream is closed afterwards.
	 */
	public Bitmap decodeRawResource(int resId, BitmapFactory.Options options) {
		// openRawResource opens the stored file behind any resource id.
		InputStream is = getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Decodes R.drawable.icon_144 once and caches it scaled to a quarter of the screen width and a
	 * tenth of its height.
	 */
	public Bitmap getAppLogo() {
		// Built once; later calls return the same bitmap.
		if (appIcon == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;

			Bitmap bitmap = decodeRawResource(R.drawable.icon_144, options);

			// Scaled to the screen so that it can stand in for a missing logo at a consistent
			// size.
			appIcon = this.bitmapWithKeptRatioAndSizeOfScreen(bitmap,0.25f,0.1f);
		}
		return appIcon;
	}

	/**
	 * Loads the image whose URL is in the event's moderator field.
	 */
	public synchronized Bitmap getBitmap2FromPdf(PdfObject po, String identifier) {
		return getBitmapFromString(po.getModerator(),identifier,false);
	}

	/** Entferne bekannte Dateiendungen aus String s. */
	private String stripSuffix(String s) {
		// replace removes every occurrence, not just a trailing one: "a.png.json" becomes "a" and
		// "report.pdfx" becomes "reportx".
		s = s.replace(".jpg", "");
		s = s.replace(".png","");
		s = s.replace(".plist","");
		s = s.replace(".json","");
		s = s.replace(".pdf","");
		s = s.replace(".mp4","");
		s = s.replace(".html", "");
		return s;
	}

	/**
	 * Fits the bitmap into a box that is a fraction of the screen in pixels. Example: 1080 x 1920
	 * with 0.25 and 0.1 gives a 270 x 192 box.
	 */
	public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(Bitmap bitmap, float faktorForWidth, float faktorForHeight) {
		// null input gives null output.
		if (bitmap == null) {
			return bitmap;
		}

		// Display metrics give the current screen size in pixels.
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Casting to int truncates, so 1080 * 0.25 = 270 exactly but fractions are dropped.
		int width = (int) (metrics.widthPixels*faktorForWidth);
		int height = (int) (metrics.heightPixels*faktorForHeight);

		// The box is already in pixels, so no dp conversion is done.
		int[] dimensions = keepRatioWithoutDpiConversion(bitmap, width, height);
		// createScaledBitmap with filtering true gives smoother downscaling.
		bitmap = Bitmap.createScaledBitmap(bitmap, dimensions[0], dimensions[1], true);
		return bitmap;
	}

	/**
	 * Screen diagonal in inches from pixel size and dpi; 0 on any error.
	 */
	public double tabletSize() {
		double size = 0;
		try {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// widthPixels / xdpi is the width in inches, because the division is done in float.
			double x = Math.pow(dm.widthPixels/dm.xdpi,2);
			double y = Math.pow(dm.heightPixels/dm.ydpi,2);
			// Pythagoras on the width and height in inches gives the diagonal.
			size = Math.sqrt(x+y);
		} catch (Throwable t) {

		}
		return size;
	}

	/**
	 * Same as the Bitmap overload but decodes the resource first.
	 */
	public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(int resourceIcon, float faktorForWidth, float faktorForHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Bitmap bitmap = decodeRawResource(resourceIcon, options);
		DisplayMetrics metrics = getResources().getDisplayMetrics();

        int width = (int) (metrics.widthPixels*faktorForWidth);
		int height = (int) (metrics.heightPixels*faktorForHeight);

		int[] dimensions = keepRatioWithoutDpiConversion(bitmap, width, height);
		bitmap = Bitmap.createScaledBitmap(bitmap, dimensions[0], dimensions[1], true);
		return bitmap;
	}

	/**
	 * Fits the bitmap into a dp box; see keepRatio.
	 */
	public synchronized Bitmap bitmapWithKeptRatio(Bitmap bitmap, int maxBreite, int maxHoehe) {
		int[] dimensions = keepRatio(bitmap, maxBreite, maxHoehe);
		bitmap = Bitmap.createScaledBitmap(bitmap, dimensions[0], dimensions[1], true);
		return bitmap;
	}

	/**
	 * Decodes the resource and fits it into a maxBreite by maxHoehe dp box.
	 */
	public synchronized Bitmap bitmapWithKeptRatio(int resourceIcon, int maxBreite, int maxHoehe) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Bitmap bitmap = decodeRawResource(resourceIcon, options);
		bitmap = bitmapWithKeptRatio(bitmap, maxBreite, maxHoehe);
		int[] dimensions = keepRatio(bitmap, maxBreite, maxHoehe);
		bitmap = Bitmap.createScaledBitmap(bitmap, dimensions[0], dimensions[1], true);
		return bitmap;
	}

	/**
	 * Decodes the resource, sizes it relative to the screen and wraps it in a drawable with bounds
	 * set.
	 */
	public synchronized Drawable drawableWithKeptRatioAndSizeOfScreen(int resourceIcon, float faktorForWidth, float faktorForHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Bitmap bitmap = decodeRawResource(resourceIcon, options);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
        int breite = (int) (metrics.widthPixels*faktorForWidth);
		int hoehe = (int) (metrics.heightPixels*faktorForHeight);
        bitmap = bitmapWithKeptRatio(bitmap, breite, hoehe);
		// A BitmapDrawable built with resources gets the screen density.
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		// Bounds are set so that it can be drawn inside text or compound drawables without a
		// layout.
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}

	/**
	 * Decodes the resource, fits it into a dp box and returns it with bounds set.
	 */
	public synchronized Drawable drawableWithKeptRatio(int resourceIcon, int maxBreite, int maxHoehe) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Bitmap bitmap = decodeRawResource(resourceIcon, options);
		bitmap = bitmapWithKeptRatio(bitmap, maxBreite, maxHoehe);
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}

	/**
	 * Tab bar icons fit in 40 x 35 dp.
	 */
	public synchronized Drawable getTabBarDrawable(int resourceIcon) {
		return this.drawableWithKeptRatio(resourceIcon, 40, 35);
	}

	/**
	 * Navigation bar icons fit in 35 x 30 dp.
	 */
	public synchronized Drawable getNavBarDrawable(int resourceIcon) {
		return this.drawableWithKeptRatio(resourceIcon, 35, 30);
	}

	/**
	 * Flag for other code that needs to know whether a background task is running; synchronized
	 * for cross-thread reads.
	 */
	public synchronized void setBackgroundThreadRunning(boolean bool) {
		backgroundThreadRunning = bool;
	}

	public synchronized boolean getBackgroundThreadRunning() {
		return backgroundThreadRunning;
	}

	/**
	 * Free space of the data partition in MB. Example: 2 147 483 648 bytes gives 2048.0.
	 */
	public double getFreeAppSpace() {
		// Multiplying by 1.0 first makes the divisions floating point.
		return 1.0 * Environment.getDataDirectory().getFreeSpace() / 1024 / 1024;
	}

	/**
	 * Last pause time stored by setLatestPause.
	 */
	public synchronized long getLatestPause() {
		return latestPause;
	}

	public synchronized void setLatestPause(long latestPause) {
		this.latestPause = latestPause;
	}

	/** Setze Bildschirmgröße. */
	public synchronized void setScreenInches(double inches) {
		// Over 6.0 inches counts as large, under 3.2 as mini; anything between is neither.
		isLargeScreen = (inches > 6.0);
		// Both flags are recomputed on every call.
		isMiniScreen = (inches < 3.2);
		screenInches = inches;

        // Tab-Bar-Höhe auf 25 bis 60 Pixel begrenzen
        double height = getDip(40);
        // Example: density 0.5 gives 20 px, raised to 25.
        height = height < 25 ? 25 : height;
        // Example: density 2 gives 80 px, lowered to 60.
        height = height > 60 ? 60 : height;
        // Stored as int pixels.
        tabBarHeight = (int) height;
	}
	
	/**
	 * Which list type a search is running over.
	 */
	public synchronized ListType getSearchType() {
		return this.searchType;
	}
	
	public synchronized void setSearchType(ListType lt) {
		this.searchType = lt;
	}

	/** Hole den app-internen Projektnamen app-weit, ansonsten wechselt
	 *  der Name mit dem aktuellen Projekt!
	 */
	public synchronized String getRootProjectName() {
		// Reads the resource again on every call; not affected by the inner project.
		LogHelper.debug("Global", "getRootProjectName() " + getString(R.string.project_name));
		return getString(R.string.project_name);
	}

	/**
	 * Name of the open project, or R.string.project_name when none is open. Every project folder
	 * and project preferences name comes from this.
	 */
	public synchronized String getProjectName() {
		// mInnerProject is set by setInnerProject and restored in onCreate.
		return mInnerProject != null ? mInnerProject.getName(): getString(R.string.project_name);
	}

	public synchronized String getRootAtlasId() {
		// Root Atlas id from resources, independent of the inner project.
		LogHelper.debug("Global","getRootAtlasId() " + getString(R.string.atlas_id));
        return getString(R.string.atlas_id);
    }

	/**
	 * The inner project's Atlas id, which may be null, or the root id.
	 */
	public synchronized String getAtlasId() {
		return mInnerProject != null ? mInnerProject.getAtlasId() : getString(R.string.atlas_id);
	}

	/**
	 * null and "" both count as no Atlas id.
	 */
	public synchronized boolean hasAtlasId() {
		return getAtlasId() != null && getAtlasId().length() > 0;
	}

    /**
	 * Speichere die Liste ausgewählter Formulare auf dem Gerät.
	 */
	public synchronized boolean writeFormsToDisk(ArrayList<FormSectionObject> list, String formListName) {
		//Speichern
		try {
			// A null formListName writes to "formList.txt".
			FileOutputStream fos = getFileOutputStream(formListName == null ? "formList.txt" : formListName);
			ObjectOutputStream stream = new ObjectOutputStream(fos);
			stream.writeObject(list);
			stream.flush();
			stream.close();
		} catch(IOException e) {
			// An IOException is only printed and the method still returns true; only other
			// exceptions give false.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Non-IO failures, such as a non-serializable element, are the ones that report false.
			return false;
		}
		
		// true means no exception other than an IOException occurred.
		return true;
	}

	/**
	 * Lese die gespeicherte Liste ausgewählter Formulare ein.
	 * @return gespeicherte Liste, sonst eine Kopie von cloneOfAllForms
	 */
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<FormSectionObject> readSavedFormsFromDisk(String formListConfigFileName, ArrayList<FormSectionObject> cloneOfAllForms) {

		// Falls back to a shallow copy of cloneOfAllForms, which must be non-null when nothing is
		// stored.
		ArrayList<FormSectionObject> savedFormList = null;
		try {
			String listName = "formList.txt";
			// A non-null name selects another stored list, as in writeFormsToDisk.
			if (formListConfigFileName != null) {
				listName = formListConfigFileName;
			}
			// A missing file throws here and leads to the fallback below.
			FileInputStream fis = getFileInputStream(listName);
			ObjectInputStream stream = new ObjectInputStream(fis);
			savedFormList = (ArrayList<FormSectionObject>) stream.readObject();
			stream.close();

		} catch(IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Reached after any read error and when the stored object is null.
		if (savedFormList == null) {
			// clone copies the list but shares the FormSectionObject elements with the caller's
			// list.
			savedFormList = (ArrayList<FormSectionObject>) cloneOfAllForms.clone();
		}
		return savedFormList;
	}

	/**
	 * Stores the horizontal dpi for other code; nothing in this class reads it.
	 */
	public synchronized void setXDpi(double xdpi) {
		this.xdpi = xdpi;
	}

	public synchronized double getXDpi() {
		return xdpi;
	}

	public synchronized void setScreenPixelsY(int pixel) {
	    this.heightPixels = pixel;
    }

	/**
	 * Screen height in pixels minus the status bar height, computed from system metrics on each
	 * call. Example: 1920 - 63 = 1857.
	 */
	public synchronized int getScreenPixelsY() {
		int statusBarHeight = 0;
		// "status_bar_height" is the platform dimension resource; 0 means it is missing and
		// nothing is subtracted.
		int resourceId = getResources().getIdentifier("status_bar_height","dimen","android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}

        LogHelper.debug("Global", "statusbarHeight: "+statusBarHeight);
        // System display metrics are used rather than the stored heightPixels.
        return Resources.getSystem().getDisplayMetrics().heightPixels-statusBarHeight;
	}

    public synchronized void setScreenPixelsX(int pixel) {
	    this.widthPixels = pixel;
    }
	/**
	 * Full screen width in pixels from the system display metrics.
	 */
	public synchronized int getScreenPixelsX() {
		// Read fresh on every call, so rotation is reflected.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * Diagonal in inches from the activity's display. Example: 1080 x 1920 at 480 dpi gives 2.25
	 * and 4.0 inches, about 4.59 diagonally.
	 */
	public double getScreenInches(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// The activity's window manager gives the display the activity is shown on.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		double dx = dm.widthPixels;
		double dy = dm.heightPixels;
		// densityDpi is a rounded bucket value, so the result is approximate.
		double di = dm.densityDpi;

		double x = dx / di;
		double y = dy / di;
		// Pythagoras on the side lengths in inches.
		return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}

	/**
	 * Screen density stored by setDensity; nothing in this class sets it from the display.
	 */
	public synchronized double getDensity() {
		return density;
	}

	public synchronized void setDensity(double density) {
		this.density = density;
	}

	/** Vergleiche die Favoriten mit der aktuellen Schedule-Liste, markiere
	 *  geänderte Favoriten als aktualisiert, erneuere deren Erinnerungen und
	 *  entferne IDs, die nicht mehr in der Liste enthalten sind.
	 */
	public synchronized void checkScheduleFavorites(String projectName) {
		// All four caches are loaded first so that the fields below are non-null.
		loadFavoritesList();
	    getAuthorFavoritesList();
	    getUpdatedSchemeIDs();
	    getUpdatedAuthorIDs();

	    // Tracks whether favorites.txt needs rewriting.
	    boolean changed = false;
	    // Nothing is compared until the schedule has been parsed.
	    if (schemeIds != null) {
	    	HashSet <Integer> idsInSchemeList = new HashSet<Integer>();
	    	SettingsList sl = getSL(projectName);

            // Comparing only pays off when updates are shown or local reminders are active.
            if (sl.isUseUpdatedNotification()
                    || (sl.isUseInternalPushForEvent() && this.getUseLocalPush())) {
                // getSchemeList reads the freshly parsed schedule.
                ArrayList<PdfObject> schemeList = getSchemeList(projectName);

                for (PdfObject po : schemeList) {
                    idsInSchemeList.add(po.getId());
                    if (favoritesList != null) {
                        for (int n = 0; n < favoritesList.size(); n++) {
                            Holder h = favoritesList.get(n);
                            // getEventWithId reads the same current eventsMap as the schedule
                            // list.
                            PdfObject favoritePdf = getEventWithId(h.getEventId());

                            // Only a favorite for the same event whose other attributes differ
                            // counts as changed.
                            if (favoritePdf != null && po.equals(favoritePdf)) {
                                // otherAttributesEqual compares the event's content rather than
                                // its identity.
                                if (!po.otherAttributesEqual(favoritePdf)) {
                                    // Deserialisierter Favorit updaten
                                    favoritesList.set(n, h);
                                    if (getSL(projectName).isUseUpdatedNotification()) {
                                        // Marked so that the UI can show the event as updated.
                                        updatedSchemeIDs.add(po.getId());
                                    }
                                    changed = true;

                                    // The old reminder is removed first so that a changed start
                                    // time does not leave a stale one behind.
                                    ReminderHelper.removeReminder(Global.this, po);

                                    // Rescheduled with the new event data when reminders are on.
                                    if (getSL(projectName).isUseInternalPushForEvent()
                                            && this.getUseLocalPush()) {
                                        ReminderHelper.addReminderPdf(Global.this, po);
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Prunes updated ids for events no longer in the schedule. If the comparison block
            // above was skipped, idsInSchemeList is empty and every id is removed.
            Iterator<Integer> iter = updatedSchemeIDs.iterator();
	    	while (iter.hasNext()) {
	    		Integer i = iter.next();
	    		// Ids still in the schedule keep their updated mark.
	    		if (!idsInSchemeList.contains(i)) {
	    			iter.remove();
	    		}
	    	}
	    }

	    // Favoriten nur bei Änderungen speichern
	    if (changed) {
	    	// Favorites are written only when something changed.
	    	saveFileToDisk("favorites.txt", favoritesList);
	    }
	    // The updated-id sets are saved on every call.
	    saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);
	    saveFileToDisk("updatedAuthorIDs.txt", updatedAuthorIDs);
	    
	    // Observers refresh their badge counts after each check.
	    if (badgeListener != null) {
			badgeListener.badgeNumberChanged();	
	    }
	}

	/** Vergleiche die Ausstellerfavoriten und Aussteller mit Logo mit der
	 *  aktuellen Ausstellerliste, übernehme Änderungen, markiere sie als
	 *  aktualisiert und speichere die Listen auf dem Gerät.
	 */
	public synchronized void checkExhibitorFavorites(String projectName) {
		// The caches are loaded first so that the lists and sets below are non-null.
		getExhibitorFavoritesList();
		getExhibitorsWithLogo();
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();

		// Nothing is compared while exhibitors are not loaded, but the badge listener is still
		// called.
		if (exhibitorList != null) {
			boolean changed = false;

			// Sammle die IDs aller Aussteller und ermittle Änderungen
			HashSet <String> idsInExhibitorList = new HashSet<String>();
			// Every exhibitor id is collected so that stale updated marks can be pruned below.
			for (ExhibitorObject eo : exhibitorList) {
				idsInExhibitorList.add(eo.getId());

				// Finds the stored favorite for this exhibitor and replaces it when its attributes
				// changed.
				for (int n = 0; n < exhibitorFavoritesList.size(); n++) {

					ExhibitorObject eo2 = exhibitorFavoritesList.get(n);
					// Stored favorites are deserialized copies, so equals matches on identity and
					// otherAttributesEqual on content.
					if (eo.equals(eo2) && !eo.otherAttributesEqual(eo2)) {
						// Deserialisierter Favorit updaten
						exhibitorFavoritesList.set(n, eo);
						// Marks the exhibitor as updated for the UI.
						updatedExhibitorIDs.add(eo.getId());
						changed = true;
						break;
					}
				}

				// Logo tracking runs only when update notifications are enabled.
				if (getSL(projectName).isUseUpdatedNotification()) {
					// A logo that appears for the first time is recorded. Example: exhibitor "12"
					// gets its first logo, so "12" joins updatedExhibitorIDsWithLogo.
					if (!exhibitorsWithLogo.contains(eo)
							&& eo.getLogo().length() > 0) {
						updatedExhibitorIDsWithLogo.add(eo.getId());
						exhibitorsWithLogo.add(eo);
					} else if (exhibitorsWithLogo.contains(eo)
							&& eo.getLogo().length() > 0) {
						// A known logo exhibitor with changed attributes is replaced and marked
						// again.
						int index = exhibitorsWithLogo.indexOf(eo);
						if (!eo.otherAttributesEqual(exhibitorsWithLogo.get(index))) {
							exhibitorsWithLogo.set(index, eo);
							updatedExhibitorIDsWithLogo.add(eo.getId());
						}
					} else if (eo.getLogo().length() == 0) {
						// An exhibitor whose logo was removed leaves both the list and the updated
						// set.
						exhibitorsWithLogo.remove(eo);
						updatedExhibitorIDsWithLogo.remove(eo.getId());
					}
				}
			}

	    	/* Entferne Exhibitor-ID's, die nicht mehr in der neuen Exhibitorliste
			 * enthalten sind.
	    	 */
			Iterator<String> iter = updatedExhibitorIDs.iterator();
			// Removes updated marks for exhibitors no longer in the list, in both sets.
			while (iter.hasNext()) {
				String id = iter.next();
				if (!idsInExhibitorList.contains(id)) {
					iter.remove();
					// The id is removed from both sets so that they stay consistent.
					updatedExhibitorIDsWithLogo.remove(id);
				}
			}

			// Favoriten nur bei Änderungen speichern
			if (changed) {
				// Favorites are written only when one of them changed.
				saveFileToDisk("exhibitorsFavorites.txt", exhibitorFavoritesList);
			}
			// The updated sets and the logo list are saved on every check.
			saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
			saveFileToDisk("updatedExhibitorIDsWithLogo.txt", updatedExhibitorIDsWithLogo);
			saveFileToDisk("exhibitorsWithLogo.txt", exhibitorsWithLogo);
		}

		// Called even when no exhibitors are loaded.
		if (badgeListener != null) {
			badgeListener.badgeNumberChanged();	
		}
	}

	/** Entferne aus Liste aktualisierter Events. */
	public synchronized void removeUpdatedFromSchedule(int eventId) {
		// Makes sure the set is loaded before removing from it.
		getUpdatedSchemeIDs();
		// eventId is boxed to an Integer, so this removes that value from the set. It does
		// not remove by position.
		updatedSchemeIDs.remove(eventId);
		// Persisted at once so that the mark stays cleared after a restart.
		saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);
	}

	/** Entferne aus Liste aktualisierter Aussteller. */
	public synchronized void removeUpdatedFromExhibitors(String id) {
		// Both sets are loaded so that neither remove below hits null.
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();

		updatedExhibitorIDs.remove(id);
		updatedExhibitorIDsWithLogo.remove(id);

		saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
		saveFileToDisk("updatedExhibitorIDsWithLogo.txt", updatedExhibitorIDsWithLogo);
	}

	/**
	 * Reads the selected category ids from selectedCategoriesNew.txt. When the file cannot be
	 * read, the default is every id from sl.getCategoriesWithoutNotSpec(), which is returned but
	 * not saved.
	 */
	public synchronized HashSet<Integer> getSelectedCategoriesIdNew(String projectName) {
		ArrayList<Category> tempCategories;

		try {
			// Read from disk on every call; there is no cache.
			FileInputStream fis = getFileInputStream("selectedCategoriesNew.txt");
			ObjectInputStream stream = new ObjectInputStream(fis);
			@SuppressWarnings("unchecked")
			HashSet<Integer> selectedCategoriesId = (HashSet<Integer>) stream.readObject();
			stream.close();
			return selectedCategoriesId;
		} catch(IOException e) {
			e.printStackTrace();
			// The default selection comes from the project's settings.
			SettingsList sl = getSL(projectName);
			tempCategories = new ArrayList<Category>();
			// With no settings the default is an empty set.
			if (sl != null)
				tempCategories = sl.getCategoriesWithoutNotSpec();

			// Default example: categories 3 and 5 give {3, 5}.
			HashSet<Integer> tempGategoriesId = new HashSet<Integer>();
			for (Category category : tempCategories) {
				tempGategoriesId.add(category.getId());
			}
			return tempGategoriesId;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			SettingsList sl = getSL(projectName);
			tempCategories = new ArrayList<Category>();
			if (sl != null)
				tempCategories = sl.getCategoriesWithoutNotSpec();

			HashSet<Integer> tempGategoriesId = new HashSet<Integer>();
			for (Category category : tempCategories) {
				tempGategoriesId.add(category.getId());
			}
			return  new HashSet<Integer>();
		}
	}

	/**
	 * Overwrites the stored selection; true after an IOException too, false only for other
	 * exceptions.
	 */
	public synchronized boolean setSelectedCategoriesId(HashSet<Integer> categoriesId) {
		//Speichern
		try {
			FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
			ObjectOutputStream stream = new ObjectOutputStream(fos);
			stream.writeObject(categoriesId);
			stream.flush();
			stream.close();
		} catch(IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Only non-IO failures report false.
			return false;
		}
		// Reached after a successful write and after a printed IOException.
		return true;
	}
	
	/**
	 * Adds one category id to the stored selection and writes it back; same return rule as
	 * setSelectedCategoriesId.
	 */
	public synchronized boolean addSelectedCategoriesId(int categoryId, String projectName) {
		// When nothing is stored yet, this starts from the default of all categories.
		HashSet<Integer> selectedCategoriesId = getSelectedCategoriesIdNew(projectName);
		selectedCategoriesId.add(categoryId);
		//Speichern
		try {
			FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
			ObjectOutputStream stream = new ObjectOutputStream(fos);
			stream.writeObject(selectedCategoriesId);
			stream.flush();
			stream.close();
		} catch(IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

    /**
     * Removes one id from the stored selection and writes it back; the result is true unless a
     * non-IO exception occurs.
     */
    public synchronized boolean removeSelectedCategoriesId(int cid, String projectName) {
        boolean result = false;
        HashSet<Integer> set = getSelectedCategoriesIdNew(projectName);

        // Removing an id that is not present leaves the set unchanged.
        set.remove(cid);
        try {
            ObjectOutputStream oos = null;
            try {
                FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
                oos = new ObjectOutputStream(fos);
                oos.writeObject(set);
                oos.flush();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Set even when the write above failed with an IOException.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the selected category names from selectedCategories.txt; an empty set on errors.
     */
    public synchronized HashSet<String> getSelectedCategoriesLong() {
        HashSet<String> result = null;
        try {
            FileInputStream fis = getFileInputStream("selectedCategories.txt");
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The stored object must be a HashSet<String>; the cast is unchecked.
            result = (HashSet<String>) ois.readObject();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = new HashSet<>();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            result = new HashSet<>();
        }
        return result;
    }

    /**
     * Maps selected category names to their short names by scanning the schedule's categories,
     * stopping once the counts match. Example: selected {"Cardiology"} returns at the first event
     * that has it.
     */
    public synchronized HashSet<String> getSelectedCategoriesShort(String projectName) {
        HashSet<String> result = null;
        HashSet<String> selectedCategoriesLong = getSelectedCategoriesLong();
        result = new HashSet<>();
        // Parses the schedule if needed.
        for (PdfObject schemeItem : getSchemeList(projectName)) {
            for (Category category : schemeItem.getCategories()) {
                // Names are compared by their long form.
                if (selectedCategoriesLong.contains(category.getName())) {
                    result.add(category.getShortName());
                }
                // The early return needs as many short names as selected names, so two names
                // sharing one short name keep the scan going to the end.
                if (result.size() == selectedCategoriesLong.size())
                    return result;
            }
        }
        return result;
    }

    /**
     * Overwrites selectedCategories.txt; true unless a non-IO exception occurs.
     */
    public synchronized boolean writeSelectedCategories(HashSet<String> set) {
        boolean result = false;
        try {
            ObjectOutputStream oos = null;
            try {
                FileOutputStream fos = getFileOutputStream("selectedCategories.txt");
                oos = new ObjectOutputStream(fos);
                oos.writeObject(set);
                oos.flush();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True when the event passes the category filter. It reads the selection from disk on each
     * call.
     */
    public synchronized boolean isInFilter(PdfObject pdfObject) {
        // Events without categories always pass.
        if (pdfObject.getCategories().size() == 0)
            return true;
        // Uses the current project's selection.
        HashSet<Integer> selectedCategories = getSelectedCategoriesIdNew(getProjectName());
        for (Category category : pdfObject.getCategories()) {
            // Passes when nothing is selected, when a category id is negative, or when a category
            // is selected. Example: categories [3, -1] with selection {5} pass through the -1.
            if (selectedCategories.size() == 0 || category.getId() < 0 || selectedCategories.contains(category.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules reminders for all favorites when the root project's settings enable internal push
     * and the user opted in.
     */
    public synchronized void addRemindersFromFavourites() {
        // The root project's settings are asked, not the open project's.
        SettingsList sl = getSL( getString(R.string.project_name));
        // The user's opt-in is read from the app-wide use_local_push preference.
        if (sl != null && sl.isUseInternalPushForEvent() && getUseLocalPush()) {
            if (getFavoritesList() != null){
                for (PdfObject pdfObject : getFavoritesList()){
                    ReminderHelper.addReminderPdf(this, pdfObject);
                }
            }

        }
    }

    /**
     * Cancels the reminder of every current favorite.
     */
    public synchronized void removeRemindersFromFavourites() {
        if (getFavoritesList() != null){
            for (PdfObject pdfObject : getFavoritesList()){
                ReminderHelper.removeReminder(this, pdfObject);
            }
        }
    }

    /**
     * Schedules form reminders for favorites whose form is not marked uploaded.
     */
    public synchronized void addFormRemindersFromFavourites() {
        // The root project name selects the settings checked below.
        String fileName = getString(R.string.project_name);
        SharedPreferences sp = getSharedPreferences();
        if (getSL( fileName).isUseInternalPushForEventForm()) {
            if (getFavoritesList() != null)
            for (PdfObject pdfObject : getFavoritesList()){
                LogHelper.debug("Global", "addFormRemindersFromFavourites(): form_uploaded_form_event_" + pdfObject.getId());
                // Uploaded forms need no reminder.
                if (!sp.getBoolean("form_uploaded_form_event_" + pdfObject.getId(), false))
                    ReminderHelper.addReminderPdfForm(this, pdfObject);
            }
        }
    }

    /**
     * Cancels the form reminder of every current favorite.
     */
    public synchronized void removeRemindersFromFavouritesForm() {
        if (getFavoritesList() != null) {
            for (PdfObject pdfObject : getFavoritesList()){
                ReminderHelper.removeReminderForm(this, pdfObject);
            }
        }
    }

    /**
     * Reschedules operation reminders. For each enabled "OPERATION_USE_REMINDERS_<x>" flag it
     * loads the matching "OPERATION_CONFIG_<x>" JSON and asks each chosen operation to add
     * reminders from the operation date.
     */
    public synchronized void addRemindersFromOperations(){
        LogHelper.debug("Global", "addRemindersFromOperations()");
        SharedPreferences prefs = getSharedPreferences();
        // Goes through every key in the project preferences.
        for (String key : prefs.getAll().keySet()) {
            // Only the reminder flags are handled; other keys are skipped.
            if (key.startsWith("OPERATION_USE_REMINDERS_")) {
                if (prefs.getBoolean(key, false)) {
                    // Example: "OPERATION_USE_REMINDERS_knee" gives "OPERATION_CONFIG_knee".
                    String jsonKey = "OPERATION_CONFIG_" + key.replace(("OPERATION_USE_REMINDERS_"), "");
                    String jsonConfig = prefs.getString(jsonKey, "");

                    if (jsonConfig.length() > 0) {
                        // Gson reads the stored OperationConfig JSON; an unusable result is
                        // skipped.
                        OperationConfig config = gson.fromJson(jsonConfig, OperationConfig.class);
                        if (config != null) {
                            // DateTime wraps the stored operation date for the reminder
                            // calculation.
                            DateTime dt = new DateTime(config.getOperationDate());
                            for (Operation type : config.getChoosedOperations()) {
                                // Each chosen operation schedules its own reminders relative to
                                // the date.
                                type.addRemindersFromOperationDate(dt, config, this);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Replaces the stored answer equal to answer or appends it, then saves the list.
     */
    public synchronized void addQuizWalkAnswer(QuizAnswer answer) {
        ArrayList<QuizAnswer> list = getQuizWalkAnswers();
        // Equality of QuizAnswer decides which answer is replaced.
        int index = list.indexOf(answer);
        if (index != -1) {
            list.set(index, answer);
        } else {
            list.add(answer);
        }
        // The whole list is rewritten after each answer.
        saveFileToDisk( "quiz_answers.txt", list);
    }

    /**
     * Returns the stored answers and makes sure the required first name, last name and email
     * entries exist, saving them the first time.
     */
    public synchronized ArrayList<QuizAnswer> getQuizWalkAnswers() {
        // readFileFromDisk returns null when the file is missing or unreadable.
        Object object = readFileFromDisk( "quiz_answers.txt");
        // The cast is unchecked; a missing file gives an empty list.
        ArrayList<QuizAnswer> list = object != null ? (ArrayList<QuizAnswer>) object : new ArrayList<QuizAnswer>();
        // Probe for the first-name entry; its presence stands for all three required fields.
        QuizAnswer quizAnswer = new QuizAnswer(QuizAnswer.FIRST_NAME_ID, "", getString(R.string.first_name) + "*:");

        // The three fields are added together the first time, so they stay in this order.
        if (!list.contains(quizAnswer)) {
            QuizAnswer lastNameAnswer = new QuizAnswer(QuizAnswer.LAST_NAME_ID, "", getString(R.string.last_name) + "*:");
            QuizAnswer emailAnswer = new QuizAnswer(QuizAnswer.EMAIL_ID, "", getString(R.string.email) + "*:");

            quizAnswer.setRequired(true);
            lastNameAnswer.setRequired(true);
            emailAnswer.setRequired(true);

            list.add(quizAnswer);
            list.add(lastNameAnswer);
            list.add(emailAnswer);
            // Saved at once so that later reads find the required fields.
            saveFileToDisk( "quiz_answers.txt", list);
        }
        return list;
    }

    /**
     * Returns the stored answer with questionId, or null; unlike getQuizWalkAnswers it adds no
     * required fields.
     */
    public synchronized QuizAnswer getQuizWalkAnswer(String questionId) {
        // Reads the file directly, without the defaults that getQuizWalkAnswers adds.
        ArrayList<QuizAnswer> list = (ArrayList<QuizAnswer>) readFileFromDisk( "quiz_answers.txt");

        if (list != null) {
            for (QuizAnswer answer : list) {
                if (answer.getId().equals(questionId)) {
                    return answer;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Only one listener is kept; a new one replaces the old.
     */
    public synchronized void setBadgeListener(BadgeListener listener) {
        badgeListener = listener;
    }

    /**
     * Regular QR handling, not for exhibitor scans.
     */
    public synchronized void handleQRScan(int resultCode, String returned, SlidingMenuActivity act, String projectName) {
        handleQRScan(resultCode, returned, act, projectName, false);
    }

    /**
     * Routes scanned content: vCards are parsed and shown, "@" opens mail, "tel:" opens the dialer
     * and URLs open the browser; everything else is looked up as an attendee id.
     */
    public synchronized void handleQRScan(int resultCode, String returned, SlidingMenuActivity act, String projectName, boolean isExhibitorCoderead) {
        // Empty or null content with RESULT_CANCELED shows a "no result" toast; other empty
        // results do nothing.
        if (returned != null && returned.length() > 0) {
            LogHelper.debug("Global", "handleQRScan, content: " + returned + ", isUseExternalNameObjectId: " + getSL().isUseExternalNameObjectId());
            // vCards are tested first because they may also contain "@" and "tel:".
            if (returned.contains("BEGIN:VCARD")){

                // Stored among QR scans and shown at once when the card yields a person.
                NameObject no = parseVCardString(returned);
                if (no != null) {
                    addNameObjectToQRScans(no);
                    showAttender(no, act);
                }

            } else if (returned.contains("@")){

                sendMail(returned.replaceFirst("^(?i)mailto:", ""), act);

            } else if (returned.contains("tel:")){

                // Everything after the first "tel:" is dialed, so "tel:+461234" dials "+461234".
                makeCall(returned.substring(returned.indexOf("tel:") + 4), act);

            } else if (returned.startsWith("http://") || returned.startsWith("https://") || returned.startsWith("www.")) {

                openBrowser(returned, "", act);

            } else {
                // Attendee lookup runs for "AIM:" codes, or for any other content when external
                // ids are in use.
                if (returned.contains("AIM:") || getSL().isUseExternalNameObjectId()) {
                    boolean useExternalId = getSL().isUseExternalNameObjectId();
                    LogHelper.debug("Global", "handleQRScan, useExternalId: " + useExternalId);

                    int attenderId = -1;
                    // without an "AIM:" prefix the whole content is matched against the external id
                    String strId = returned;

                    if (returned.contains("AIM:")) {
                        // The id is the text after "AIM:" up to the last colon, so "AIM:42:x"
                        // gives "42" and attenderId 42. The content needs another colon after the
                        // prefix and a whole number there, or the scan is ignored.
                        try {
                            strId = returned.substring(returned.indexOf("AIM:") + 4, returned.lastIndexOf(":"));
                            attenderId = Integer.parseInt(strId);
                        } catch (IndexOutOfBoundsException | NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    LogHelper.debug("Global", "AttenderId: " + attenderId);

                    // Scanned codes are matched against the attendees in qr_objects.plist.
                    ArrayList<NameObject> nameObjectList = getAttendersList( "qr_objects.plist", projectName);
                    NameObject aObject = null;
                    for (NameObject noTemp : nameObjectList) {
                        LogHelper.debug( "Global", "handleQRScan, noTemp.getExternalId(): " + noTemp.getExternalId() + ", strId: " + strId);
                        // && binds tighter than ||, so this reads (useExternalId && external id
                        // matches) || id matches. Without an "AIM:" prefix, attenderId stays -1,
                        // so only the external id or an object with id -1 can match.
                        if (useExternalId && noTemp.getExternalId().equals(strId) || noTemp.getId() == attenderId) {
                            aObject = noTemp;
                            break;
                        }
                    }

                    // An unknown code during exhibitor scanning offers to create the person by
                    // hand.
                    if (aObject == null && isExhibitorCoderead){
                        MaterialDialog dialog = new MaterialDialog.Builder(act)
                                .title(R.string.not_found)
                                .content(R.string.scanned_object_not_found)
                                .positiveText(R.string.create_manually)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        NameObject nameObject = new NameObject();
                                        // A random int, possibly negative, becomes the new
                                        // person's id.
                                        nameObject.setId(new Random().nextInt());
                                        nameObject.setScanDate(new DateTime());
                                        addNameObjectToExhibitorQRScans(nameObject);
                                        // save it immediately to server
                                        ExhibitorScanServerHelper.getInstance().uploadPersonToServer( nameObject, null, true);
                                        // open new activity for manually edit name object
                                        Intent intent = new Intent(act, ExhibitorScanEditPerson.class);
                                        intent.putExtra("name_object", nameObject);
                                        act.startActivity(intent);
                                    }
                                })
                                .show();
                    }
                    // A found person gets the scan time set before being stored.
                    if (aObject != null) {
                        // The scan date is set on the shared cached object.
                        aObject.setScanDate(new DateTime());
                        // The exhibitor path stores, uploads and opens the editor; the normal path
                        // stores and shows the dialog.
                        if (isExhibitorCoderead) {
                            addNameObjectToExhibitorQRScans(aObject);
                            // save it immediately to server
                            ExhibitorScanServerHelper.getInstance().uploadPersonToServer( aObject, null, true);
                            // open new activity for editing the name object
                            Intent intent = new Intent(this, ExhibitorScanEditPerson.class);
                            // The person is passed to the editor through the intent.
                            intent.putExtra("name_object", aObject);
                            act.startActivity(intent);
                        } else {
                            // Stored in qr_scans only if not already there.
                            addNameObjectToQRScans(aObject);
                            showAttender(aObject, act);
                        }
                    }
                }
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Shown only when the scan was cancelled.
            Toast.makeText(this, "Inget resultat", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Shows a dialog with the person's name, company, institution, phone and email, plus buttons
     * to call, mail or add a contact, each hidden when its data is missing.
     */
    public void showAttender(final NameObject no, final SlidingMenuActivity act) {
        // The dialog is built under the Global lock.
        synchronized (this) {
            LogHelper.debug("Global", "showAttender(): " + no.getId());
            // A missing TelephonyManager leaves hasPhoneSupport unchanged.
            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Checked only when the service exists.
            if (tm != null) {
                int phoneType = tm.getPhoneType();
                switch (phoneType) {
                    // PHONE_TYPE_NONE means no phone radio, as on Wi-Fi-only tablets.
                    case (TelephonyManager.PHONE_TYPE_NONE): {
                        // The flag is never set back to true here, so later dialogs also hide the
                        // call button.
                        hasPhoneSupport = false;
                        break;
                    }
                }
            }
            // Plain AlertDialog with a custom layout set below.
            final AlertDialog dialog = new AlertDialog.Builder(act).create();
            LayoutInflater inflater = act.getLayoutInflater();
            final View layout = inflater.inflate(R.layout.dialog_attender, null);

            // The width is 90% of the screen, capped at 1000 px. Example: 1440 gives 1296, capped
            // to 1000; 1080 gives 972.
            int width = getScreenPixelsX();
            // Compares 90% of the width with the cap.
            if (width * 0.9 > 1000) {
                layout.setMinimumWidth((int) 1000);
            } else {
                layout.setMinimumWidth((int) (getScreenPixelsX() * 0.9));
            }

            // Cancel only closes the dialog.
            Button cancel = (Button) layout.findViewById(R.id.dialog_attender_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Title shows the full name.
            final String name = no.getFirstLastName();
            TextView title = (TextView) layout.findViewById(R.id.dialog_attender_title);
            title.setText(name);

            String message = "";

            // Company and institution are each followed by a blank line.
            if (no.getCompany().length() > 0) {
                message += no.getCompany() + "\n\n";
            }

            if (no.getInstitution().length() > 0) {
                message += no.getInstitution() + "\n\n";
            }

            // The call button appears only with a phone number and phone support.
            Button tel = (Button) layout.findViewById(R.id.dialog_attender_tel);
            if (no.getPhone().length() > 0) {
                final String phone = no.getPhone();
                message += phone + "\n";
                // Devices without a phone radio show the number but hide the call button.
                if (hasPhoneSupport) {
                    tel.setVisibility(View.VISIBLE);
                    tel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogHelper.debug("Call, has permission: ", "" + act.hasPermission( android.Manifest.permission.CALL_PHONE));
                            dialog.hide();
                            String uri = "tel:" + phone.trim();
                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // CALL_PHONE permission is needed.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                            act.startActivity(intent);
                        }
                    });
                } else {
                    tel.setVisibility(View.GONE);
                }
            } else {
                tel.setVisibility(View.GONE);
            }

            // The email button appears only with an address.
            Button email = (Button) layout.findViewById(R.id.dialog_attender_email);
            if (no.getEmail().length() > 0) {
                final String email1 = no.getEmail();
                message += email1 + "\n";
                email.setVisibility(View.VISIBLE);
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // The type message/rfc822 limits the chooser to apps that handle mail.
                        emailIntent.setType("message/rfc822");
                        // EXTRA_EMAIL expects an array of addresses.
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email1});
                        // The body starts with blank lines followed by the app's signature string.
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n" + getString(R.string.sent_through));
                        try {
                            act.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(act, getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else {
                email.setVisibility(View.GONE);
            }

            // Offered when there is a first name, a phone number or an email.
            Button addContact = (Button) layout.findViewById(R.id.dialog_attender_add_contact);
            // Any one of the three fields is enough to offer saving a contact.
            if (no.getFirstName().length() > 0 || no.getPhone().length() > 0 || no.getEmail().length() > 0) {
                final String contactEmail = no.getEmail();
                final String phone = no.getPhone();
                final String name_ = no.getFirstLastName();
                final String eInfo = no.geteInfo();
                final String city = no.getCity();
                final String company = no.getCompany();
                final String institution = no.getInstitution();
                addContact.setVisibility(View.VISIBLE);
                addContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, name_);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contactEmail);
                        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, city);
                        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
                        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, institution);
                        intent.putExtra(ContactsContract.Intents.Insert.NOTES, eInfo);

                        // The extra asks the contacts app to return to this app after saving, on
                        // versions above API 14.
                        if (Build.VERSION.SDK_INT > 14) {
                            intent.putExtra("finishActivityOnSaveCompleted", true);
                        }

                        act.startActivity(intent);
                    }
                });
            } else {
                addContact.setVisibility(View.GONE);
            }

            // Colors come from the sl field, so settings must be loaded.
            cancel.setBackgroundColor(sl.colorCellButtonBack);
            tel.setBackgroundColor(sl.colorCellButtonBack);
            email.setBackgroundColor(sl.colorCellButtonBack);
            addContact.setBackgroundColor(sl.colorCellButtonBack);

            cancel.setTextColor(sl.colorCellButtonFront);
            tel.setTextColor(sl.colorCellButtonFront);
            email.setTextColor(sl.colorCellButtonFront);
            addContact.setTextColor(sl.colorCellButtonFront);

            // The message holds all the collected lines.
            TextView msg = (TextView) layout.findViewById(R.id.dialog_attender_message);
            msg.setText(message);

            // Zero spacing lets the custom layout fill the dialog.
            dialog.setView(layout, 0, 0, 0, 0);
            dialog.show();
            // A transparent window background lets the layout's own background and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    /**
     * False only when the telephony service reports no phone radio; a missing service counts as
     * able to call.
     */
    public boolean deviceCanMakeCalls() {
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager counts as a device that can call.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Opens the system contact editor prefilled from the person.
     */
    public void addPersonToContacts(NameObject no, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, no.getFirstLastName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, no.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, no.getEmail());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, no.getCity());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, no.getCompany());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, no.getInstitution());
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, no.geteInfo());

        // Asks the contacts app to return here after saving.
        if (Build.VERSION.SDK_INT > 14) {
            intent.putExtra("finishActivityOnSaveCompleted", true);
        }

        activity.startActivity(intent);
    }

    /**
     * Opens mail apps for email. Uri.fromParts encodes the address as needed.
     */
    public void sendMail(String email, Activity act) {
        // ACTION_SENDTO with a mailto URI reaches only mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        try {
            act.startActivity(Intent.createChooser(intent, "Skicka mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            // Shown when no app can handle the mailto intent.
            Toast.makeText(act, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the dialer with number filled in; it never places the call itself.
     */
    public void makeCall(String number, Activity activity) {
        try {
            String uri = "tel:" + number.trim();
            // Surrounding spaces are trimmed before the number goes into the tel: URI.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            activity.startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.es_could_not_make_the_call, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens url in a Custom Tab when enabled and a supporting browser exists, otherwise in the
     * in-app WebBrowser.
     */
    public void openBrowser(String url, String title, Activity activity) {
        if (!url.startsWith("http"))
            url = "http://" + url;

        // Settings of the current project decide which viewer is used.
        SettingsList settingsList = getSL();
        // CustomTabsClient.getPackageName returns null when no installed browser supports Custom
        // Tabs.
        if (settingsList.isUseChromeCustomTab() && CustomTabsClient.getPackageName(activity, null) != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(settingsList.colorNavigationBarBack);
            builder.setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            // The tab takes the navigation bar color from the settings.
            customTabsIntent.launchUrl(activity, Uri.parse(url));
        } else {
            // The in-app browser receives url and title as extras.
            Intent intent = new Intent(Global.this, WebBrowser.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the vCard in a contacts or viewer app as a base64 data: URI.
     */
    public void openVCardString(String vCardString, Activity act) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // getBytes uses the platform default charset for the encoding.
        intent.setDataAndType((Uri.parse("data:" + "text/x-vcard;base64," + Base64.encodeToString(vCardString.getBytes(), Base64.DEFAULT))), "text/x-vcard");
        act.startActivity(intent);
    }

    /**
     * Turns the first vCard in the text into a person, filling only the fields present in the
     * card.
     */
    public NameObject parseVCardString(String vCardString){

        LogHelper.debug("Global", "parseVCardString()");

        // Only the first card in the text is used.
        VCard vcard = Ezvcard.parse(vCardString).first();

        LogHelper.debug("Global", "vcard: "+vcard);
        LogHelper.debug("Global", "vcard.getStructuredName(): "+ vcard.getStructuredName());
        String first;
        String last;
        String tel;
        String email = "";
        String organisation;
        String streetAddress;

        // A structured name gives the given and family names directly.
        StructuredName sn = vcard.getStructuredName();
        if(sn != null){
            first = vcard.getStructuredName().getGiven();
            last = vcard.getStructuredName().getFamily();
        }else{
            // Without one, the formatted name is split at spaces: "Anna Berg" gives first "Anna"
            // and last "Berg".
            String full = vcard.getFormattedName().getValue();
            // A single word becomes the first name with an empty last name.
            if(full.split(" ").length > 1){
                first = full.split(" ")[0].trim();
                last = full.replace(first, "").trim();
            }else{
                first = full.trim();
                last = "";
            }
        }

        // Only the first organization value is used.
        if(vcard.getOrganization() != null){
            organisation = vcard.getOrganization().getValues().get(0);
        }else{
            organisation = "";
        }

        // The first phone entry may be text or a tel URI.
        if(vcard.getTelephoneNumbers().size() > 0){
            // getText is null when the number was given as a URI.
            tel = vcard.getTelephoneNumbers().get(0).getText();
            if(tel == null){
                // The URI form's number is used instead.
                tel = vcard.getTelephoneNumbers().get(0).getUri().getNumber();
            }
            LogHelper.debug("Global", "tel: "+tel);

            // Fall back to the first URL when the phone number has no value
            if(tel == null && vcard.getUrls().size() > 0 && vcard.getUrls().get(0) != null){
                // The first URL is stored in the phone field when no number could be read.
                tel = vcard.getUrls().get(0).getValue();
            }
        }else{
            tel = null;
        }

        // The first email address is used.
        if(vcard.getEmails() != null && vcard.getEmails().size() > 0){
            email = vcard.getEmails().get(0).getValue();
        }

        // Street and locality are joined, or the locality alone when there is no street.
        if(vcard.getAddresses().size() > 0){
            Address address = vcard.getAddresses().get(0);
            // The first address only.
            streetAddress = address.getStreetAddress();
            if(streetAddress == null){
                streetAddress = address.getLocality();
            }else{
                // Joined with a space, for example "Main St 1 Springfield".
                streetAddress = streetAddress + " "+address.getLocality();
            }
            LogHelper.debug("Global", "StreetAddress: "+streetAddress);
        }else{
            streetAddress = null;
        }

        LogHelper.debug("Global", "first: "+first);
        LogHelper.debug("Global", "last: "+last);
        LogHelper.debug("Global", "organisation: "+organisation);
        LogHelper.debug("Global", "tel: "+tel);
        LogHelper.debug("Global", "email: "+email);
        LogHelper.debug("Global", "address: "+streetAddress);
        // The result starts empty and gets each field found.
        NameObject scannedUser = new NameObject();
        boolean success = false;

        // Each non-null field is copied and marks the parse as productive.
        if(first != null){
            scannedUser.setFirstName(first);
            success = true;
        }

        if(last != null){
            scannedUser.setLastName(last);
            success = true;
        }

        if(organisation != null){
            scannedUser.setInstitution(organisation);
            success = true;
        }

        if(tel != null){
            scannedUser.setPhone(tel);
            success = true;
        }

        if(email != null){
            scannedUser.setEmail(email);
            success = true;
        }

        if(streetAddress != null){
            scannedUser.setCity(streetAddress);
            success = true;
        }

        // Without any field the method returns null.
        if(success){
            return scannedUser;
        }else{
            return null;
        }
    }

/**
     * Här fixar vi datum strängarna för schema
     */
    public ArrayList<String> getDayStringsLongToSchedule(String projectName){
        // One display string per day from the start date to the end date, both included, with the
        // first letter capitalized.
        ArrayList<String> days = new ArrayList<String>();
        // Dates come from the settings of projectName.
        SettingsList lSL = getSL(projectName);
        DateTime lStartDate = lSL.getStartDateDate();
        DateTime lEndDate = lSL.getEndDateDate();

        // Default pattern, for example "Monday, 3 Jun" in an English locale.
        String patternLong = "EEEE, d MMM";

        // US style switches to the "EEEE MMMMM d" pattern.
        if(lSL.isUseUSTimeSettings()){
            patternLong = "EEEE MMMMM d";
        }

        LogHelper.debug("Global", "startDate: "+lStartDate.toString(patternLong));
        LogHelper.debug("Global", "endDate: "+lEndDate.toString(patternLong));
        // Including the end date means a start equal to the end gives one entry.
        while(lStartDate.isBefore(lEndDate) || lStartDate.isEqual(lEndDate)){

            String temp = lStartDate.toString(patternLong);
            // Capitalizes the first character, since weekday names in some locales start in
            // lowercase.
            String dayString = ""+temp.substring(0,1).toUpperCase()+ temp.substring(1);
            days.add(dayString);

            lStartDate = lStartDate.plusDays(1);
        }
        return days;
    }

    /**
     * Weekday names from start to end, both included, in the default locale.
     */
    public ArrayList<String> getDayStringsToSchedule(String projectName)
    {
        ArrayList<String> days = new ArrayList<>();
        DateTime startDate = getSL(projectName).getStartDateDate();
        DateTime endDate = getSL(projectName).getEndDateDate();

        LogHelper.debug("Global", "startDate: " + startDate.toString("EEEE"));
        LogHelper.debug("Global", "endDate: " + endDate.toString("EEEE"));
        // One entry per day; a start equal to the end gives one entry.
        while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {
            days.add(startDate.toString("EEEE"));
            startDate = startDate.plusDays(1);
        }
        return days;
    }

    /**
     * Builds a right-side sliding menu on act, logs an analytics event when it opens and fills it
     * with populateSlidingMenu.
     */
    public SlidingMenu addSlidingMenuToActivity(final SlidingMenuActivity act){
        final SlidingMenu menu = new SlidingMenu(this);
        // The menu slides in from the right.
        menu.setMode(SlidingMenu.RIGHT);
        // Only a swipe from the screen edge opens it, so content swipes keep working.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        menu.setFadeDegree(0.35f);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        // Each opening sends an analytics event.
        menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                LogHelper.debug("Global", "Sliding menu did open");
                addEvent(GAClickName.SLIDING_MENU, "didOpen", "Slide");
            }
        });

        // SLIDING_WINDOW attaches the menu to the whole window, including the action bar.
        menu.attachToActivity(act, SlidingMenu.SLIDING_WINDOW);

        // The menu content is built from the slide menu config.
        populateSlidingMenu(menu, act);

        return menu;
    }

    /**
     * Fills slidingMenu with header buttons from the top menu, a list of the my-event entries
     * followed by the main entries, and a footer image. A null menu is ignored.
     */
    public void populateSlidingMenu(SlidingMenu slidingMenu, final SlidingMenuActivity act){

        // Nothing to fill when the menu was not created.
        if(slidingMenu == null){
            return;
        }

        // Inflates through the application context, so activity themes do not apply to these
        // views.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View menu = inflater.inflate(R.layout.burger_menu, null);

        // getSlideMenuConfig may return null when parsing failed.
        SlideMenuConfig sC = getSlideMenuConfig(getProjectName());
        ArrayList<HomeButton> topMenu = sC.getTopMenu();

        SettingsList lSL = getSL();

        // Header background color from the settings.
        int colorBG = lSL.colorSlidingMenuHeaderBackground;
        RelativeLayout buttonsHolder = (RelativeLayout)menu.findViewById(R.id.sliding_menu_header_buttons_layout_holder);
        buttonsHolder.setBackgroundColor(colorBG);

        LinearLayout buttonsLayout = (LinearLayout) menu.findViewById(R.id.sliding_menu_header_buttons_layout);
        // Cleared first so that repeated calls do not duplicate the buttons.
        buttonsLayout.removeAllViews();
        // A weight sum of 1 lets the buttons share the width through fractional weights.
        buttonsLayout.setWeightSum(1f);

        int color = lSL.colorSlidingMenuHeaderFront;
        // The same filter colors every header icon.
        LightingColorFilter mColorFilter = new LightingColorFilter(0, color);

        // Returns to the home screen before handling the button
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The HomeButton travels in the view's plain tag.
                HomeButton but = (HomeButton) v.getTag();
                LogHelper.debug("Global", "click on: "+but.getLocalizedText());
                Intent i = new Intent(act, ConferenceHomeActivity.class);
                // CLEAR_TOP brings the home activity to the front and finishes the activities
                // above it before the action runs.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                act.startActivity(i);
                homeButtonOnClick(new Pushable(but), act, GAClickName.SLIDING_MENU);
            }
        };

        // Runs the action from the current activity without going home first.
        View.OnClickListener hbOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeButton but = (HomeButton) v.getTag();
                LogHelper.debug("Global", "click on: "+but.getLocalizedText());
                homeButtonOnClick(new Pushable(but), act, GAClickName.SLIDING_MENU);
            }
        };



        int colorText = lSL.colorSlidingMenuHeaderFront;

        // One header view per top-menu button.
        for(HomeButton button : topMenu){

            View button_item = inflater.inflate(R.layout.burger_menu_header, null);

            TextView buttonText = (TextView)button_item.findViewById(R.id.sliding_header_text);
            ImageView buttonImage = (ImageView)button_item.findViewById(R.id.sliding_header_image);

            buttonText.setText(button.getLocalizedText());
            buttonText.setTextColor(colorText);

            // Buttons without an image hide the image view.
            if(button.getForegroundImage().length() > 0){
                buttonImage.setVisibility(View.VISIBLE);
                // Icons are decoded at 30 dp in mode 1.
                Bitmap image = getBitmapFromStringWithoutDefaultAndScaleDown(button.getForegroundImage(), getProjectName(),getDip(30), getDip(30), 1);
                buttonImage.setImageBitmap(image);

                // The icon is tinted with the header text color.
                buttonImage.getDrawable().setColorFilter(mColorFilter);
            }else{
                buttonImage.setVisibility(View.GONE);
            }

            // The tag carries the button to hbOnClickListener.
            button_item.setTag(button);
            button_item.setOnClickListener(hbOnClickListener);
            // Equal weights of 1/n split the width evenly. Example: 4 buttons get 0.25 each.
            button_item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f/topMenu.size()));
            buttonsLayout.addView(button_item);
        }



        // The inflated view becomes the menu's content.
        slidingMenu.setMenu(menu);

        // The my-event entries come first and are marked as head entries.
        ArrayList<HomeButton> items = new ArrayList<>();
        // These entries head the list.
        for(HomeButton but : sC.getMyEventMenu()){
            // The flag is set on the config's own HomeButton objects, so it stays on them.
            but.setHeadSlideMenu(true);
            items.add(but);
        }

        // The main entries follow, unmarked.
        for(HomeButton but : sC.getMainMenu()){
            items.add(but);
        }


        RelativeLayout footer = (RelativeLayout) menu.findViewById(R.id.slidingMenuFooterLayout);
        // The list shows the combined entries through the adapter below.
        ListView listView = (ListView) menu.findViewById(R.id.sliding_menu_list_view);
        // Head entries get hbOnClickListener; the others get onClickListener, which returns home
        // first.
        ArrayAdapter<HomeButton> adapter = new SlidingMenuAdapter(act, R.id.aboutHomeButton, items,onClickListener, hbOnClickListener);
        listView.setAdapter(adapter);


        // The list and the footer share the main background color.
        int colorBG2 = lSL.colorSlidingMenuMainBackground;
        listView.setBackgroundColor(colorBG2);
        footer.setBackgroundColor(colorBG2);


        ImageView footerImage = (ImageView) menu.findViewById(R.id.slidingMenuFooterImage);

        // The footer image is fitted into 200 x 50 dp and hidden when it cannot be found.
        ImageHelper.setImageToViewWithHideIfNotFound(sC.getBottomImageName(), "", footerImage, getDip(200), getDip(50), this);

    }



    // De skrivne metoderna används för att hantera sparning och inläsning till/från minnet

    private synchronized void saveFileToDisk(final String filePath, final Object obj){
        // Errors are only printed, so callers cannot tell whether the write succeeded.
        try{
            try {
                // Writes into the current project folder.
                FileOutputStream fos = getFileOutputStream(filePath);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(obj);
                oos.flush();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (Exception ex){}
    }

    private synchronized Object readFileFromDisk(final String filePath){
        // Stays null when the file is missing or cannot be read.
        Object res = null;
        try {
            FileInputStream fis = getFileInputStream(filePath);
            ObjectInputStream ois = new ObjectInputStream(fis);
            res = ois.readObject();
            ois.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Callers must handle null for a missing or unreadable file.
        return res;
    }


    /**
     * The reminder opt-in; false until the user has chosen.
     */
    public synchronized boolean getUseLocalPush() {

        // The application context is used so that the preferences are the same from any caller.
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences(USE_LOCAL_PUSH, Context.MODE_PRIVATE);
        return preferences.getBoolean(USE_LOCAL_PUSH, false);
    }

    /**
     * Stores the choice, then schedules reminders for all favorites or cancels them.
     */
    public synchronized void setUseLocalPush(boolean use, String projectName) {
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences(USE_LOCAL_PUSH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(USE_LOCAL_PUSH, use);
        editor.commit();

        // Turning on schedules reminders at once; turning off cancels them all.
        if(use){
            addRemindersFromFavourites();
        }else{
            removeRemindersFromFavourites();
        }
    }

    /**
     * Returns the settings entries; at present only the reminder switch, and only when internal
     * push is enabled.
     */
    public synchronized ArrayList<ExhibitorObject> getSettingsList(String projectName) {
        ArrayList<ExhibitorObject> settings = new ArrayList<>();

        // Without internal push the list is empty.
        if(getSL(projectName).isUseInternalPushForEvent()){
            ExhibitorObject setting = new ExhibitorObject();
            setting.setType("useLocalPush");
            // The title and description are fixed text, not string resources.
            setting.setTitle("Använd påminnelser");
            setting.setE_info("Lägger till en påminnelse 5 minuter innan varje favoriserat event");

            settings.add(setting);
        }
        return settings;
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. Example: 30 dp at density 2.625 gives
     * 78.75 + 0.5 = 79.25, so 79.
     */
    public int getDip(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (value * getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Runs the action named by hb's method. The first matching branch wins, several names map to
     * the same handler, and an analytics event is sent first when gaClickName is given.
     */
    public void homeButtonOnClick(Pushable hb, SlidingMenuActivity sma, GAClickName gaClickName) {
        // The method string chooses the branch below.
        String m = hb.getMethod();
        LogHelper.debug("Global", "homeButtonOnClick(): " + hb.getMethod());

        // A null gaClickName skips analytics.
        if (gaClickName != null) {
            addEvent(gaClickName, "buttonOnClick", hb.getTitle().length() > 0 ? hb.getTitle() : m);
        }
        // Several method names open the exhibitor list.
        if (m.equals("EXHIBITORS") || m.equals("EXHIBITOR") || m.equals("exhibitorsButtonOnClick") || m.equals("exhibitorsWaterfallButtonOnClick")) {
            exhibitorsButtonOnClick(hb, sma);
        } else if (m.equals("PEOPLE_AUTHOR_ALL") || m.equals("authorButtonOnClick") || m.equals("authorScheduleButtonOnClick") || m.equals("authorScheduleWaterfallButtonOnClick")) {
            authorButtonOnClick(hb, sma, false, false);
        } else if (m.equals("PEOPLE_GUEST")) {
            authorButtonOnClick(hb, sma, true, false);
        } else if (m.equals("PEOPLE_AUTHOR_SCHEDULE") || m.equals("PEOPLE_SCHEDULE")) {
            authorButtonOnClick(hb, sma, false, true);
        } else if (m.equals("PROGRAM") ||m.equals("scheduleButtonOnClick") || m.equals("listScheduleButtonOnClick") || m.equals("programButtonOnClick")) {
            scheduleButtonOnClick(hb, sma);
        } else if (m.equals("PROGRAM_FILTERED_CATEGORY")) {
            scheduleButtonWithFilterCategoryOnClick(hb, sma);
        } else if (m.equals("PROGRAM_FILTERED_DAYS")) {
            scheduleButtonWithFilterDaysOnClick(hb, sma);
        } else if (m.equals("MY_EVENT") || m.equals("personalButtonOnClick")) {
            myEventButtonOnClick(m, hb, sma);
        } else if (m.equals("PROGRAM_ABSTRACT") || m.equals("ABSTRACT") || m.equals("abstractButtonOnClick") || m.equals("abstractProgramButtonOnClick")) {
            abstractButtonOnClick(m, sma);
        } else if (m.equals("PROGRAM_ONGOING")) {
            programOngoingButtonOnClick(m, sma);
        } else if (m.equals("INFO") || m.equals("aboutButtonOnClick") || m.equals("infoWithFileButtonOnClick") || m.equals("infoButtonOnClick") || m.equals("infoWaterfallButtonOnClick") || m.equals("infoWithFileWaterfallButtonOnClick") || m.equals("aboutWaterfallButtonOnClick")) {
            aboutButtonOnClick(m, hb, false, sma);
        } else if (m.equals("INFO_WITHSIDEIMAGE") || m.equals("infoWithFileAndSideImageButtonOnClick")) {
            aboutButtonOnClick(m, hb, true, sma);
        } else if (m.equals("MAP") || m.equals("mapButtonOnClick")) {
            mapButtonOnClick(hb, sma);
        } else if (m.equals("PEOPLE") || m.equals("peopleButtonOnClick") || m.equals("peopleWaterfallButtonOnClick")) {
            peopleButtonOnClick(hb, sma);
        } else if (m.equals("pdfButtonOnClick")) {
            pdfButtonOnClick(hb, sma);
        } else if (m.equals("personalReplicaButtonOnClick")) {
            personalReplicaButtonOnClick(m, hb, sma);
        } else if (m.equals("breakoutSessionsButtonOnClick")) {
            breakoutSessionsButtonOnClick(m, hb, sma);
        } else if (m.equals("workshopSessionsButtonOnClick")) {
            breakoutSessionsButtonOnClick(m, hb, sma);
        } else if (m.equals("PROGRAM_GRAPH") || m.equals("graphicalScheduleButtonOnClick")) {
            graphicalScheduleRotateButtonOnClick(m, sma);
        } else if (m.equals("PROGRAM_GRAPH_FLIPPED")) {
            graphicalScheduleRotateButtonOnClick(m, sma);
        } else if (m.equals("WWW") || m.equals("OPEN_CONTACT") || m.equals("openContactButtonOnClick")) {
            contactButtonOnClick(hb, sma);
        } else if (m.equals("poweredByOnClick")) {
            poweredByButtonOnClick(hb, sma);
        } else if (m.equals("chatButtonOnClick")) {
            chatButtonOnClick(hb);
        } else if (m.equals("QR") || m.equals("qrButtonOnClick")) {
            QRButtonOnClick(sma);
        } else if (m.equals("NOTE") || m.equals("generalNoteButtonOnClick")) {
            generalNoteButtonOnClick(m, hb, sma);
        } else if (m.equals("PROJECTS_WITHSIDEIMAGE") || m.equals("projectsWithSideImageButtonOnClick")) {
            projectsButtonOnClick(hb, sma);
        } else if (m.equals("allProjectsButtonOnClick") || m.equals("PROJECTS_ALL")) {
            allProjectsButtonOnClick(hb, sma);
        } else if (m.equals("downloadedProjectsButtonOnClick")) {
            downloadedProjectsButtonOnClick(hb, sma);
        } else if (m.equals("MY_NOTES") || m.equals("myNotesButtonOnClick")) {
            myNotesButtonOnClick(m, hb, sma);
        } else if (m.equals("MY_PROGRAM")) {
            myScheduleButtonOnClick(m, hb, sma);
        } else if (m.equalsIgnoreCase("cme_main")) {
            cmeMainButtonOnClick(m,hb,sma);
        } else if (m.equalsIgnoreCase("INFO_INNER")) {
            LogHelper.debug("Global", "homeButtonOnClick, hb.getObject(): " + hb.getObject() + ", hb.getSecondaryObject(): " + hb.getSecondaryObject());
            ExhibitorObject eo1 = null;

            // Both parts must be non-empty.
            if (hb.getObject().length() > 0 && hb.getSecondaryObject().length() > 0) {
                // The Atlas info setting selects JSON or plist parsing.
                ArrayList<ExhibitorObject> eos = sl.isUseAtlasInfo() ? JSONFileHelper.parseAboutList(hb.getObject(), getProjectName(), this) : PlistHelper.parseAboutList(hb.getObject(), getProjectName(), this);
                LogHelper.debug("Global", "pu.getSecondaryObject(): " + hb.getSecondaryObject());
                for (ExhibitorObject inner : eos) {
                    LogHelper.debug("Global", "inner.id(): " + inner.getId());
                    if (inner.getId().equals(hb.getSecondaryObject())) {
                        eo1 = inner;
                        break;
                    }
                }
            }
            // A missing entry does nothing.
            if (eo1 != null)
                pushInfoObject(eo1, sma, false);
        } else if (m.equalsIgnoreCase("PROGRAM_INNER")) {
            LogHelper.debug("Global", "homeButtonOnClick, PROGRAM_INNER, hb.getObject(): " + hb.getObject() + ", hb.getSecondaryObject(): " + hb.getSecondaryObject());
            Serializable eo = null;
            // An empty object skips the lookup.
            if (hb.getObject().length() > 0) {
                try {
                    // parseInt throws for non-numeric text; the catch leaves eo null.
                    eo = getEventWithId(Integer.parseInt(hb.getObject()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A missing event does nothing.
            if (eo != null) {
                Intent intent = new Intent(sma, AbstractSlideView.class);
                intent.putExtra("pdf", eo);
                // NEW_TASK is needed because the activity is started from the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (m.equalsIgnoreCase("EXHIBITOR_INNER")) {
            LogHelper.debug("Global", "homeButtonOnClick, EXHIBITOR_INNER, hb.getObject(): " + hb.getObject() + ", hb.getSecondaryObject(): " + hb.getSecondaryObject());
            ExhibitorObject eo = null;
            if (hb.getObject().length() > 0) {
                try {
                    eo = getExhibitorWithId(hb.getObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A missing exhibitor does nothing.
            if (eo != null) {
                Intent intent = new Intent(Global.this, ExhibitorSlideView.class);
                intent.putExtra("eo", eo);
                // Same NEW_TASK rule as for PROGRAM_INNER.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (m.equalsIgnoreCase("SHOW_HOME")) {
            showHomeOnClick(sma);
        } else if (m.equalsIgnoreCase("CPUP_CALCULATOR")) {
            cpupCalculatorButtonOnClick(m, hb, sma);
        } else if (m.equalsIgnoreCase("PUSH")) {
            pushButtonOnClick(m, hb, sma);
        } else if (m.equalsIgnoreCase("NEWS_FEED")) {
            newsButtonOnClick(m, hb, sma);
        } else if (m.equals("TIMER_BS")) {
            boneSupportTimerButtonOnClick(hb.getMethod(), hb, sma);
        } else if (m.equals("MESSAGE_BOARD")) {
            messageBoardOnClick(hb, sma);
        } else if (m.equals("MAP_GOOGLE")) {
            googleMapsOnClick(hb, sma);
        } else if (m.equals("EXHIBITOR_SCAN")) {
            exhibitorScanOnClick(hb, sma);
        } else if (m.equals("PROFILE")) {
            profileOnClick(hb, sma);
        } else if (m.equals("PROFILE_ATTENDEE")) {
            kardvaskProfileOnClick(hb, sma);
        }else if (m.equals("F") || m.equals("Quiz") || m.equals("QuizModal")) {
            Intent fSp = new Intent(sma, FormScrollViewActivity.class);
            // form_name is set only when the object names a form.
            if (hb.getObject() != null && hb.getObject().length() > 0)
                fSp.putExtra("form_name", hb.getObject());
            // 0 means form, 1 means quiz.
            if (hb.getMethod().equals("F")) {
                fSp.putExtra("form_type", 0);
            } else if (hb.getMethod().equals("Quiz") || hb.getMethod().equals("QuizModal")) {
                fSp.putExtra("form_type", 1);
            }
            fSp.putExtra("form_title", hb.getTitle());
            sma.startActivity(fSp);
        } else if (m.equals("TRANING_CALENDAR")) {
            trainingCalendarOnClick(hb, sma);
        } else if (m.equals("M")) {
            // With at most one map the map opens directly; otherwise the chooser opens.
            if (getMapList(getProjectName()).size() <= 1) {
                sma.startActivity(new Intent(sma, MapMain.class));
            } else {
                sma.startActivity(new Intent(sma, MapChooseListView.class));
            }
        } else if (m.equals("GM")) {
            // The object is opened as a URI by whichever app handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(hb.getObject()));
            sma.startActivity(intent);
        } else if (m.equals("E")) {
            Intent intent = new Intent(sma, ExhibitorInner.class);
            intent.putExtra("exh", hb.getExhibitorObject());
            intent.putExtra("fromAbout", true);
            sma.startActivity(intent);
        } else if (m.equals("A")) {
            Intent intent = new Intent(sma, ExhibitorInner.class);
            intent.putExtra("exh", hb.getExhibitorObject());
            intent.putExtra("fromAbout", true);
            intent.putExtra("fromAboutHideImageAndSlogan", true);
            sma.startActivity(intent);
        } else if (m.equals("L")) {
            Intent intent = new Intent(sma, InfoListView.class);
            String object = hb.getObject();
            // A leading "/" marks a server file: its download is queued and the name reduced to
            // the local form.
            if (object.startsWith("/")) {
                // The download runs in the background; the parse below sees only what is already
                // on disk.
                addDownloadJob(object, getProjectName(), null);
                // Example: "/p1_about2.plist" in project p1 gives "about2.plist".
                object = object.substring(1).replace(getProjectName() + "_", "");
            }
            // Parsed from the current project folder.
            ArrayList<ExhibitorObject> list = PlistHelper.parseAboutList(object, getProjectName(), this);
            intent.putExtra("list", list);
            intent.putExtra("title", hb.getTitle());
            intent.putExtra("use_only_list", hb.isUseOnlyList());
            sma.startActivity(intent);
        } else if (m.equals("PDF")) {
            try {
                // getFile only builds the path; PdfViewer has to cope with a missing file.
                openPDFInternal(getFile(hb.getObject().substring(hb.getObject().lastIndexOf("/") + 1)), hb.getTitle(), sma);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (m.equals("WWW") || m.equals("REG")) {
            Intent intent = new Intent(sma, WebBrowser.class);
            String url = hb.getObject();
            if (!hb.getObject().startsWith("http://") && !hb.getObject().startsWith("https://"))
                url = "http://" + hb.getObject();
            intent.putExtra("url", url);
            intent.putExtra("title", hb.getTitle());
            sma.startActivity(intent);
        } else if (m.equals("HTML")) {
            Intent intent = new Intent(sma, LocalWebViewer.class);
            intent.putExtra("url", hb.getObject());
            intent.putExtra("title", hb.getTitle());
            sma.startActivity(intent);
        } else if (m.equals("ABSTRACTS")) {
            Intent intent = new Intent(sma, AbstractListView.class);
            intent.putExtra("listType", ListType.ABSTRACTS);
            sma.startActivity(intent);
        } else if (m.equals("PEOPLE")) {
            String filename = hb.getObject().replaceFirst("/", "");
            LogHelper.debug("Global", "Filename: " + filename);
            if (getAttendersList(filename, getProjectName()) == null || getAttendersList(filename, getProjectName()).size() == 0) {
                Toast.makeText(this, getString(R.string.file_missing) + ". " + getString(R.string.check_back_later), Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(sma, AttendersListView.class);
            intent.putExtra("listType", ListType.ATTENDERS);
            intent.putExtra("title", hb.getTitle());
            intent.putExtra("Object", filename);
            sma.startActivity(intent);
        } else if (m.equals("SETTINGS")) {
            Intent intent = new Intent(sma, SettingsListView.class);
            intent.putExtra("list", getSettingsList(getProjectName()));
            intent.putExtra("title", getString(R.string.settings));
            sma.startActivity(intent);
        } else if (m.equals("useExhibitorQuiz")) {
            Intent intent = new Intent(sma, QuizListView.class);
            intent.putExtra("title", getString(R.string.quiz_walk));
            sma.startActivity(intent);
        } else if (m.equals("DIAGNOSE")) {
            Intent intent = new Intent(sma, DiagnoseListViewNew.class);
            intent.putExtra("title", hb.getTitle());
            intent.putExtra("filename", hb.getObject().replaceFirst("/", ""));
            sma.startActivity(intent);
        } else if (m.equals("DIAGNOSE_FAV")) {
            Intent intent = new Intent(sma, DiagnoseListViewNew.class);
            intent.putExtra("title", hb.getTitle());
            intent.putExtra("isFavorites", true);
            sma.startActivity(intent);
        } else if (m.equals("VIDEO")) {
            Intent intent = new Intent(sma, VideoPlayer.class);
            // replaceFirst is applied only when the name starts with "/".
            intent.putExtra(VideoPlayer.FILE_NAME, hb.getObject().startsWith("/") ? hb.getObject().replaceFirst("/", "") : hb.getObject());
            intent.putExtra("title", hb.getTitle());
            sma.startActivity(intent);
        } else if (m.equals("IMAGE")) {
            Intent intent = new Intent(sma, FullScreenImage.class);
            // replaceFirst drops the first "/" in the path.
            intent.putExtra("image_path", hb.getObject().replaceFirst("/", ""));
            sma.startActivity(intent);
        } else if (m.equals("MY_OPERATION")) {
            // null when the operation config is missing.
            OperationConfig oc = PatientHelper.getOperationConfig("operation.plist", getProjectName(), this);
            LogHelper.debug("Global", "--- oc: " + oc);
            if (oc != null) {
                Intent intent = new Intent(sma, OperationListView.class);
                intent.putExtra("OPERATION_CONFIG_", oc);
                intent.putExtra("title", hb.getTitle());
                // An extra info list is attached when the config names one.
                if (oc.getInfoPlistName().length() > 0) {
                    ArrayList<ExhibitorObject> list = PlistHelper.parseAboutList(oc.getInfoPlistName(), getProjectName(), this);
                    intent.putExtra("OPERATION_INFO_LIST", list);
                }
                LogHelper.debug("Global", "--- oc, title: " + oc.getTitle());
                LogHelper.debug("Global", "--- oc, list: " + oc.getChoosedOperations().size());
                sma.startActivity(intent);
            }
        } else if (m.equals("CPUP_CALCULATOR")) {
            sma.startActivity(new Intent(sma, CPUPCalculator.class));
        } else if (m.equals("TIMER_BS")) {
            Intent intent = new Intent(sma, BoneSupportTimer.class);
            intent.putExtra("title", hb.getTitle());
            sma.startActivity(intent);
        }

    }

    /**
     * Returns to the home activity and closes the activities above it.
     */
    private void showHomeOnClick(Activity act) {
        Intent intent = new Intent(act, ConferenceHomeActivity.class);
        // CLEAR_TOP reuses an existing home activity instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
    }

    /**
     * Project list; a non-empty object turns the side image on.
     */
    private void projectsButtonOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProjectsActivity.class);
        // Only whether the object is empty matters, not its value.
        if (push.getObject().length() > 0) {
            intent.putExtra("show_side_image", true);
        } else {
            intent.putExtra("show_side_image", false);
        }
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    /**
     * Project list limited to projects, with the side image rule above.
     */
    private void allProjectsButtonOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProjectsActivity.class);
        intent.putExtra("title", push.getTitle());
        intent.putExtra("only_projects", true);
        if (push.getObject().length() > 0) {
            intent.putExtra("show_side_image", true);
        } else {
            intent.putExtra("show_side_image", false);
        }
        act.startActivity(intent);
    }

    /**
     * Downloaded projects only.
     */
    private void downloadedProjectsButtonOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProjectsActivity.class);
        intent.putExtra("only_downloaded", true);
        if (push.getObject().length() > 0) {
            intent.putExtra("show_side_image", true);
        } else {
            intent.putExtra("show_side_image", false);
        }
        act.startActivity(intent);
    }

    /**
     * Abstract list; type is not passed on.
     */
    private void abstractButtonOnClick(String type, Activity act) {
        Intent intent = new Intent(act, AbstractListView.class);
        intent.putExtra("listType", ListType.ABSTRACTS);
        act.startActivity(intent);
    }

    /**
     * Collects the ids of events running now and lists them, or shows a dialog when none are
     * running.
     */
    private void programOngoingButtonOnClick(String secondaryObject, Activity activity) {
        ArrayList<PdfObject> list = getSchemeList();

        // Today's schedule day index as DateHelper defines it.
        int today = DateHelper.getTodaySchemeDetail();
        DateTime date = new DateTime();
        int hour = date.getHourOfDay();
        // getMinuteOfDay gives minutes since midnight, so 14:30 gives 870; that value is passed to
        // isOngoing as minute.
        int minute = date.getMinuteOfDay();
        ArrayList<Integer> events = new ArrayList<>();
        for (PdfObject pdf : list) {
            // The true argument is passed through to isOngoing's own check.
            if (pdf.isOngoing(today, hour, minute, true)) {
                events.add(pdf.getId());
            }
        }
        // An empty result shows a dialog instead of an empty list.
        if (events.size() == 0) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.no_ongoing_events_title)
                    .content(R.string.no_ongoing_events_message)
                    .positiveText(R.string.ok)
                    .show();
        } else {
            Intent intent = new Intent(activity, AbstractListView.class);
            intent.putExtra("listType", ListType.PROGRAM_ONGOING);
            intent.putExtra("events", events);
            activity.startActivity(intent);
        }
    }

    /**
     * Exhibitor list titled from the button.
     */
    public void exhibitorsButtonOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ExhibitorListView.class);
        intent.putExtra("listType", ListType.EXHIBITORS);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    /**
     * Author list with the guest-speaker and moderator flags passed through.
     */
    private void authorButtonOnClick(Pushable push, Activity act, boolean isGuestSpeaker, boolean isModerator) {
        String title = push.getTitle();
        Intent intent = new Intent(act, AuthorListView.class);
        intent.putExtra("listType", ListType.AUTHORS);
        intent.putExtra("title", title);
        intent.putExtra("guest_speakers", isGuestSpeaker);
        // isModerator limits the list to authors and moderators.
        intent.putExtra("just_authors_and_moderators", isModerator);
        act.startActivity(intent);
    }

    /**
     * Full schedule.
     */
    private void scheduleButtonOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProgramListView.class);
        intent.putExtra("listType", ListType.SCHEDULE);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    /**
     * The object holds the category id, passed on as text.
     */
    private void scheduleButtonWithFilterCategoryOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProgramListView.class);
        intent.putExtra("listType", ListType.SCHEDULE);
        intent.putExtra("title", push.getTitle());
        // The list screen interprets the id text.
        intent.putExtra("filter_category_id", push.getObject());
        act.startActivity(intent);
    }

    /**
     * Both objects must be integer text, or parseInt throws.
     */
    private void scheduleButtonWithFilterDaysOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProgramListView.class);
        intent.putExtra("listType", ListType.SCHEDULE);
        intent.putExtra("title", push.getTitle());
        // The first and last day indexes of the filter.
        intent.putExtra("filter_day_start", Integer.parseInt(push.getObject()));
        intent.putExtra("filter_day_end", Integer.parseInt(push.getSecondaryObject()));
        act.startActivity(intent);
    }

    /**
     * Graphical schedule without animation on going back.
     */
    private void graphicalScheduleButtonOnClick(String object, Activity act) {
        Intent intent = new Intent(act, GraphicalSchedule.class);
        intent.putExtra("listType", ListType.SCHEDULE);
        intent.putExtra("noAnimationOnBack", true);
        act.startActivity(intent);
    }

    /**
     * The rotating graphical schedule, with the same flags.
     */
    private void graphicalScheduleRotateButtonOnClick(String object, Activity act) {
        Intent intent = new Intent(act, GraphicalScheduleRotate.class);
        intent.putExtra("listType", ListType.SCHEDULE);
        intent.putExtra("noAnimationOnBack", true);
        act.startActivity(intent);
    }

    /**
     * Starts a scan for every code type; the result comes back to act's onActivityResult.
     */
    private void QRButtonOnClick(Activity act) {
        IntentIntegrator integrator = new IntentIntegrator(act);
        // IntentIntegrator launches an installed scanner app.
        integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    /**
     * Breakout or workshop sessions of the type named by the object, starting on the first day.
     */
    private void breakoutSessionsButtonOnClick(String type, Pushable push, Activity act) {
        Intent intent = new Intent(act, GraphicalSchedule.class);
        intent.putExtra("listType", ListType.BREAKOUT_SESSIONS);
        intent.putExtra("noAnimationOnBack", true);
        // The object names the workshop type to show.
        intent.putExtra("workshopType", push.getObject());
        // Day index 0 is the first conference day.
        intent.putExtra("currentDay", 0);
        act.startActivity(intent);
    }

    /**
     * Personal events list.
     */
    private void myEventButtonOnClick(String type, Pushable push, Activity act) {
        String title = push.getTitle();
        Intent intent = new Intent(act, MyEventListView.class);
        intent.putExtra("title", title);
        act.startActivity(intent);
    }

    /**
     * Notes of the user's favorites.
     */
    private void myNotesButtonOnClick(String type, Pushable push, Activity act) {
        Intent intent = new Intent(act, FavoriteNotesListView.class);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    /**
     * The schedule limited to favorites.
     */
    private void myScheduleButtonOnClick(String type, Pushable push, Activity act) {
        Intent intent = new Intent(act, ProgramListView.class);
        intent.putExtra("listType", ListType.SCHEDULE_FAVORITES);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    /**
     * Info list. The "list" extra holds either a file name (leading "/" removed) or the whole
     * parsed info list, depending on the object.
     */
    private void aboutButtonOnClick(String project, Pushable push, boolean imageOnSide, Activity act) {
        Intent intent = new Intent(act, InfoListView.class);
        // Fixed type value read by InfoListView.
        intent.putExtra("type", "aldadex");
        LogHelper.debug("Global", "aboutButtonOnClick() - 1");
        // A non-empty object names a file to parse on the other side.
        if (push.getObject().length() > 0) {
            String objectStr = push.getObject();
            intent.putExtra("list", (objectStr.startsWith("/") ? objectStr.substring(1) : objectStr));
        } else {
            // Otherwise the parsed list itself travels in the intent.
            intent.putExtra("list", getAboutInfoList(getProjectName()));
        }
        LogHelper.debug("Global", "aboutButtonOnClick() - 2");
        intent.putExtra("title", push.getTitle());
        // The side image name comes from the secondary object.
        if (imageOnSide) {
            intent.putExtra("imageOnSide", push.getSecondaryObject());
        }
        // One root project always shows the list-only layout.
        if (getRootProjectName().equals("ngf")) {
            intent.putExtra("use_only_list", true);
        }
        act.startActivity(intent);
    }

    /**
     * Opens the map chooser when there are several maps, a message when the map image is missing,
     * or the single map otherwise.
     */
    private void mapButtonOnClick(Pushable push, SlidingMenuActivity act) {
        String title = push.getTitle();

        // The image counts as present on disk or as a bundled drawable.
        boolean fileExists = false;
        try {
            // map.png in the current project folder.
            File image = getFile("map.png");
            if (image.exists() && image.isFile()) {
                fileExists = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        LogHelper.debug("Global", "mapButtonOnClick, fileExists: " + fileExists);
        if (!fileExists) {
            // A bundled drawable named map also counts.
            int rawID = getResourceIDFromFile("map.png");
            if (rawID != 0) {
                fileExists = true;
            } else {
                fileExists = false;
            }
            LogHelper.debug("Global", "rawID: "+rawID);
        }

        LogHelper.debug("Global", "mapButtonOnClick, raw fileExists: " + fileExists);
        // The map config is loaded before choosing.
        ArrayList<MapObject> mapList = getMapList(getProjectName());
        LogHelper.debug("Global", "mapList.size(): " + mapList.size());
        for (MapObject mo : mapList) {
            LogHelper.debug("Global", "Mo: " + mo.getId() + ", " + mo.getTitle());
        }
        // Example: 0 maps with map.png present opens MapMain without a map_object.
        if(mapList.size() > 1 || !fileExists) {
            // Several maps always go to the chooser, whether or not the image exists.
            if(getMapList(getProjectName()).size() > 1) {
                Intent intent = new Intent(act, MapChooseListView.class);
                intent.putExtra("title", title);
                act.startActivity(intent);
            } else {
                // One map or none, and no image: a "file missing" message.
                showPushMessage(
                        getString(R.string.file_missing),
                        getString(R.string.check_back_later),
                        null,
                        act
                );
            }
        } else {
            // Exactly one map is handed over; with none MapMain shows the plain image.
            Intent intent = new Intent(act, MapMain.class);
            // Only when the list holds exactly one map.
            if (mapList.size() == 1) {
                intent.putExtra("map_object", mapList.get(0));
            }
            LogHelper.debug("Global", "Title: " + title);
            intent.putExtra("title", title);
            act.startActivity(intent);
        }
    }

    /**
     * Attendee list for the file named by the object.
     */
    private void peopleButtonOnClick(Pushable push, Activity act) {
        // The first "/" is removed from the file name.
        String object = push.getObject().replaceFirst("/", "");
        LogHelper.debug("Global", "Filename: " + object);
        String title  = push.getTitle();
        Intent intent = new Intent(act, AttendersListView.class);
        intent.putExtra("listType", ListType.ATTENDERS);
        intent.putExtra("title", title);
        intent.putExtra("Object", object);
        act.startActivity(intent);
    }

    /**
     * Opens the PDF named by the object in the current project folder.
     */
    private void pdfButtonOnClick(Pushable push, SlidingMenuActivity act) {
        LogHelper.debug("Global", "pdfButtonOnClick()");
        try {
            // The object is used as the file name as it is.
            openPDFInternal(getFile(push.getObject()), push.getTitle(), act);
        } catch (FileNotFoundException e) {
            showPushMessage(getString(R.string.file_missing), getString(R.string.check_back_later), null, act);
            e.printStackTrace();
        }
    }

    /**
     * Opens the object as a web link without a title.
     */
    private void poweredByButtonOnClick(Pushable push, Activity act) {
        openBrowser(push.getObject(), "", act);
    }

    /**
     * Opens the object as a link with the button's title.
     */
    private void contactButtonOnClick(Pushable push, Activity act) {
        openBrowser(push.getObject(), push.getTitle(), act);
    }

    /**
     * Humor list from memory, or parsed from humor_outer.plist after its download has been queued.
     */
    private void personalReplicaButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent = new Intent(this, InfoListView.class);
        // The cached humor list is used when present.
        if(getHumorFoodList() == null) {
            // Queued in the background; the parse on the next line uses whatever copy is already
            // stored.
            addDownloadJob("/humor_outer.plist", getProjectName(), null);
            // Parsed from the current project folder.
            intent.putExtra("list", PlistHelper.parseAboutList("humor_outer.plist", getProjectName(), this));
        } else {
            intent.putExtra("list", getHumorFoodList());
        }
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    /**
     * Opens the general note found through the same probe that getNoteList inserts.
     */
    private void generalNoteButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent = new Intent(act, NoteView.class);
        // Same probe that getNoteList uses to insert the general note.
        Note suchNote = new Note("-1", "", getString(R.string.note_general));
        int index = getNoteList().indexOf(suchNote);
        // getNoteList adds the note when missing, so it is normally found.
        if (index >= 0) {
            Note note = getNoteList().get(index);
            intent.putExtra("type", "author");
            intent.putExtra("note", note);
            intent.putExtra("from", true);
            intent.putExtra("title", push.getTitle());
            act.startActivity(intent);
        }

    }

    /**
     * CME login screen.
     */
    private void cmeMainButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent = new Intent(act, CMELoginActivity.class);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    /**
     * CPUP calculator.
     */
    private void cpupCalculatorButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent = new Intent(act, CPUPCalculator.class);
        act.startActivity(intent);
    }

    /**
     * Push message list.
     */
    private void pushButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent = new Intent(act, PushListView.class);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    /**
     * Same list in news feed mode.
     */
    private void newsButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent = new Intent(act, PushListView.class);
        intent.putExtra("title", push.getTitle());
        // The news feed flag makes the list show feed entries.
        intent.putExtra("is_news_feed", true);
        act.startActivity(intent);
    }

    /**
     * Message board for the event id in the object.
     */
    private void messageBoardOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, MessageBoardActivity.class);
        intent.putExtra("title", push.getTitle());
        // The event id is passed on as text.
        intent.putExtra("event_id", push.getObject());
        act.startActivity(intent);
    }

    /**
     * Google Maps view.
     */
    private void googleMapsOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, GoogleMapsView.class);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    /**
     * Exhibitor scan login.
     */
    private void exhibitorScanOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ExhibitorScanLoginActivity.class);
        act.startActivity(intent);
    }

    /**
     * Profile login.
     */
    private void profileOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProfileLoginActivity.class);
        act.startActivity(intent);
    }

    /**
     * Kardvask profile login.
     */
    private void kardvaskProfileOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, KardvaskProfileLoginActivity.class);
        act.startActivity(intent);
    }

    /**
     * Training calendar.
     */
    private void trainingCalendarOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, TrainingCalendarActivity.class);
        act.startActivity(intent);
    }

    /**
     * Installed versionCode, or -1 when the lookup fails; used in versioned file names.
     */
    public int getVersionCode(){
        int v = -1;
        try {
            // The package manager reads this app's own package info.
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 makes versioned names end in "_android_v-1".
        return v;
    }
	
	public static enum updateListTag { schedule, exhibitors, authors };

	/**
	 * Adapter for the sliding menu list. Items live in mList, with getCount and getView
	 * overridden, so ArrayAdapter's own item list stays empty and getItem has nothing to return.
	 */
	private class SlidingMenuAdapter extends ArrayAdapter<HomeButton> {

		/**
		 * The entries shown, as built by populateSlidingMenu.
		 */
		private ArrayList<HomeButton> mList;
		private LayoutInflater mInflater;
		private Global appState;
		private SettingsList sl;
		private View.OnClickListener listener;
		private View.OnClickListener listenerFromCurrentAct;

		/**
		 * The list passed in is kept, not copied.
		 */
		public SlidingMenuAdapter(Context context, int viewResourceId, ArrayList<HomeButton> objects, View.OnClickListener listener, View.OnClickListener listenerFromCurrentAct) {
			// super gets no objects, so the base class holds none.
			super(context, viewResourceId);
			this.mList = objects;
			this.listener = listener;
			this.listenerFromCurrentAct = listenerFromCurrentAct;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The Global instance is taken from the context's application.
			appState = (Global)context.getApplicationContext();
			// Colors are read from the current project's settings.
			sl = appState.getSL();
		}

		/**
		 * Caches the two views of a row to avoid repeated findViewById calls.
		 */
		class ViewHolder {
			ImageView image;
			TextView title;
		}

		/**
		 * Reuses rows through the holder and colors each row from the settings.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row is inflated only when there is nothing to reuse.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.burger_menu_cell, parent, false);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
				holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);

				// The holder is stored under a keyed tag because the plain tag is set to the
				// HomeButton below.
				convertView.setTag(R.id.sliding_menu_list_view, holder);
			} else {
				// A reused row gets its holder back from the keyed tag.
				holder = (ViewHolder) convertView.getTag(R.id.sliding_menu_list_view);
			}

			// Text and icon share the header front color.
			final int colorSlidingMenuHeaderFront = sl.colorSlidingMenuHeaderFront;
			// Multiply 0, add color: the icon shape is drawn in the text color.
			final LightingColorFilter colorFilterFront = new LightingColorFilter(0, colorSlidingMenuHeaderFront);

			HomeButton hb = mList.get(position);
			holder.title.setText(hb.getLocalizedText());
			holder.title.setTextColor(colorSlidingMenuHeaderFront);

			// Rows without an image hide the icon view.
			if (hb.getForegroundImage().length() > 0) {
				holder.image.setVisibility(View.VISIBLE);
				// The icon is decoded at 25 dp each time the row is bound.
				holder.image.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown(hb.getForegroundImage(), appState.getProjectName(), appState.getDip(25), appState.getDip(25), 1));
				holder.image.getDrawable().setColorFilter(colorFilterFront);
			} else {
				holder.image.setVisibility(View.GONE);
			}


			// Head entries get the click listener that does not return home first.
			if (hb.isHeadSlideMenu()) {

				final int colorSlidingMenuHeaderBackground = sl.colorSlidingMenuHeaderBackground;

				if (colorSlidingMenuHeaderBackground != -1) {
					convertView.setBackgroundColor(colorSlidingMenuHeaderBackground);
				} else {
					convertView.setBackgroundColor(colorSlidingMenuHeaderBackground);
				}
				// Runs the action from the current activity.
				convertView.setOnClickListener(listenerFromCurrentAct);

			} else {

				final int colorSlidingMenuMainBackground = sl.colorSlidingMenuMainBackground;

				if (colorSlidingMenuMainBackground != -1) {
					convertView.setBackgroundColor(colorSlidingMenuMainBackground);
				} else {
					convertView.setBackgroundColor(colorSlidingMenuMainBackground);
				}
				// Goes back to the home screen before running the action.
				convertView.setOnClickListener(listener);
			}

			// The click listeners read the HomeButton from this plain tag.
			convertView.setTag(hb);

			return convertView;
		}

		/**
		 * Counts mList, since the base adapter holds no items.
		 */
		@Override
		public int getCount() {
			// The count mirrors mList.
			return mList.size();
		}
	};

	/**
	 * Routes an info entry by its type, much like homeButtonOnClick. Most targets (URLs, file
	 * names, map links) are stored in the entry's room field. A null entry is ignored.
	 */
	public void pushInfoObject(ExhibitorObject exh, SlidingMenuActivity activity, boolean useOnlyList) {

		LogHelper.debug("Global", "pushInfoObject: " + exh);

		// Nothing to open.
		if (exh == null) {
			return;
		}

		// One map or none opens MapMain directly; more open the chooser.
		if (exh.getType().equals("M")) {
			if (this.getMapList(this.getProjectName()).size() <= 1) {
				Intent intent = new Intent(activity, MapMain.class);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(activity, MapChooseListView.class);
				activity.startActivity(intent);
			}
		} else if (exh.getType().equals("GM")) {
			// The room field holds the map link URI.
			Uri gmmIntentUri = Uri.parse(exh.getRoom());
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri);
			activity.startActivity(intent);
		} else if (exh.getType().equals("E")) {
			// Exhibitor-style detail view of this entry.
			Intent intent = new Intent(activity, ExhibitorInner.class);
			intent.putExtra("exh", exh);
			intent.putExtra("fromAbout", true);
			activity.startActivity(intent);
		} else if (exh.getType().equals("A")) {
			// Same view with the image and slogan hidden.
			Intent intent = new Intent(activity, ExhibitorInner.class);
			intent.putExtra("exh", exh);
			intent.putExtra("fromAbout", true);
			intent.putExtra("fromAboutHideImageAndSlogan", true);
			activity.startActivity(intent);
		} else if (exh.getType().equals("F") || exh.getType().equals("Quiz") || exh.getType().equals("QuizModal")) {
			// Forms and quizzes, told apart by form_type.
			Intent intent = new Intent(activity, FormScrollViewActivity.class);

			// The room names the form to load, when present.
			if (exh.getRoom() != null && exh.getRoom().length() > 0) {
				intent.putExtra("form_name", exh.getRoom());
			}

			// 0 means form, 1 means quiz.
			if (exh.getType().equals("F")) {
				intent.putExtra("form_type", 0);
			} else if (exh.getType().equals("Quiz") || exh.getType().equals("QuizModal")) {
				intent.putExtra("form_type", 1);
			}

			intent.putExtra("form_title", exh.getTitle());
			activity.startActivity(intent);
		} else if (exh.getType().equals("L")) {
			// Info list from the plist named in the room field.
			Intent intent = new Intent(activity, InfoListView.class);

			String name = exh.getRoom();

			// A leading "/" marks a server file: its download is queued and the name reduced to
			// the local form.
			if (name.startsWith("/")) {
				// Queued in the background, so the parse below sees only what is already stored.
				this.addDownloadJob(exh.getRoom(), this.getProjectName(), null);
				// Example: "/p1_menu.plist" in project p1 gives "menu.plist".
				name = name.substring(1).replace(this.getProjectName() + "_", "");
			}
			// Parsed from the current project folder.
			intent.putExtra("list", PlistHelper.parseAboutList(name, this.getProjectName(), this));
			intent.putExtra("title", exh.getTitle());
			// The caller decides whether only the list is shown.
			intent.putExtra("use_only_list", useOnlyList);
			activity.startActivity(intent);
		} else if (exh.getType().equals("PDF")) {
			// The PDF name comes from the object field, or from the room field when the object is
			// empty.
			try {

				LogHelper.debug("Global", "exh.getObject(): " + exh.getObject());
				LogHelper.debug("Global", "exh.getRoom(): " + exh.getRoom());

				String pdf;
				// The object wins when set.
				if (exh.getObject() == null || exh.getObject().length() == 0) {
					pdf = exh.getRoom();
				} else {
					pdf = exh.getObject();
				}

				// Only the last path segment is looked up in the current project folder.
				String file = pdf.substring(pdf.lastIndexOf("/") + 1);
				this.openPDFInternal(this.getFile(file), exh.getTitle(), activity);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (exh.getType().equals("WWW") || exh.getType().equals("REG")) {
			String url = "";
			if (exh.getRoom().startsWith("http://") || exh.getRoom().startsWith("https://")) {
				url = exh.getRoom();
			} else {
				url = "http://" + exh.getRoom();
			}
			Intent intent = new Intent(activity, WebBrowser.class);
			intent.putExtra("url", url);
			intent.putExtra("title", exh.getTitle());
			activity.startActivity(intent);
		} else if (exh.getType().equals("HTML")) {
			// Local HTML named by the room field.
			Intent intent = new Intent(activity, LocalWebViewer.class);
			intent.putExtra("url", exh.getRoom());
			intent.putExtra("title", exh.getTitle());
			activity.startActivity(intent);
		} else if (exh.getType().equals("ABSTRACTS")) {
			// Abstracts list.
			Intent intent = new Intent(activity, AbstractListView.class);
			intent.putExtra("listType", ListType.ABSTRACTS);
			activity.startActivity(intent);
		} else if (exh.getType().equals("PEOPLE")) {

			// Attendee list from the file in the room field, without its first "/".
			String filename = exh.getRoom();
			filename = filename.replaceFirst("/", "");
			LogHelper.debug("Global", "Filename: " + filename);

			// A missing or empty attendee file shows a toast instead.
			if (this.getAttendersList(filename, this.getProjectName()) != null && this.getAttendersList(filename, this.getProjectName()).size() != 0) {
				Intent intent = new Intent(activity, AttendersListView.class);
				intent.putExtra("listType", ListType.ATTENDERS);
				intent.putExtra("title", exh.getTitle());
				intent.putExtra("Object", filename);
				activity.startActivity(intent);
			} else {
				// The toast joins the missing-file and try-later strings.
				Toast.makeText(this, this.getString(R.string.file_missing) + ". " + this.getString(R.string.check_back_later), Toast.LENGTH_LONG).show();
			}
		} else if (exh.getType().equals("SETTINGS")) {
			// Reminder settings list.
			Intent intent = new Intent(activity, SettingsListView.class);
			intent.putExtra("list", this.getSettingsList(this.getProjectName()));
			intent.putExtra("title", this.getString(R.string.settings));
			activity.startActivity(intent);
		} else if (exh.getType().equals("useExhibitorQuiz")) {
			// Exhibitor quiz.
			Intent intent = new Intent(activity, QuizListView.class);
			intent.putExtra("title", this.getString(R.string.quiz_walk));
			activity.startActivity(intent);
		} else if (exh.getType().equals("DIAGNOSE")) {
			// Diagnose list from the file named by the room.
			Intent intent = new Intent(activity, DiagnoseListViewNew.class);
			intent.putExtra("title", exh.getTitle());
			intent.putExtra("filename", exh.getRoom().replaceFirst("/", ""));
			activity.startActivity(intent);
		} else if (exh.getType().equals("DIAGNOSE_FAV")) {
			// Favorite diagnoses.
			Intent intent = new Intent(activity, DiagnoseListViewNew.class);
			intent.putExtra("title", exh.getTitle());
			intent.putExtra("isFavorites", true);
			activity.startActivity(intent);
		} else if (exh.getType().equals("VIDEO")) {
			// Video named by the room; one leading "/" is removed.
			Intent intent = new Intent(activity, VideoPlayer.class);
			intent.putExtra(VideoPlayer.FILE_NAME, exh.getRoom().startsWith("/") ? exh.getRoom().replaceFirst("/", "") : exh.getRoom());
			intent.putExtra("title", exh.getTitle());
			activity.startActivity(intent);
		} else if (exh.getType().equals("IMAGE")) {
			// Full-screen image named by the room.
			Intent intent = new Intent(activity, FullScreenImage.class);
			intent.putExtra("image_path", exh.getRoom().replaceFirst("/", ""));
			activity.startActivity(intent);
		} else if (exh.getType().equals("MY_OPERATION")) {

			// Opens the operation list only when operation.plist can be read.
			final OperationConfig oc = PatientHelper.getOperationConfig("operation.plist", this.getProjectName(), this);
			LogHelper.debug("Global", "--- oc: " + oc);

			// A missing config does nothing.
			if (oc != null) {

				Intent intent = new Intent(activity, OperationListView.class);
				intent.putExtra("OPERATION_CONFIG_", oc);
				intent.putExtra("title", exh.getTitle());

				// An extra info list is attached when the config names one.
				if (oc.getInfoPlistName().length() > 0) {
					intent.putExtra("OPERATION_INFO_LIST", PlistHelper.parseAboutList(oc.getInfoPlistName(), this.getProjectName(), this));
				}

				LogHelper.debug("Global", "--- oc, title: " + oc.getTitle());
				LogHelper.debug("Global", "--- oc, list: " + oc.getChoosedOperations().size());
				activity.startActivity(intent);
			}
		} else if (exh.getType().equals("CPUP_CALCULATOR")) {
			// CPUP calculator.
			Intent intent = new Intent(activity, CPUPCalculator.class);
			activity.startActivity(intent);
		} else if (exh.getType().equals("TIMER_BS")) {
			// Timer screen titled from the entry.
			Intent intent = new Intent(activity, BoneSupportTimer.class);
			intent.putExtra("title", exh.getTitle());
			activity.startActivity(intent);
		}

	}

	/**
	 * Reads the stored credentials through a callback, logs in with a blocking GET and keeps the
	 * session cookie from the response headers. The listener gets true on success and false on
	 * failure.
	 */
	public synchronized void fetchMedinetCookie(final com.aldadex.general.callBack.Callback medinetCookieFetchedListener)
	{
		LogHelper.debug("fetchMedinetCookie()", "fetchMedinetCookie()");

		// The credentials arrive in onUpdate(String[]) as [username, password]; the other
		// overloads do nothing.
		MovementCredentialsFragment.getMedinetCredentials(this, new com.aldadex.general.callBack.Callback() {

			@Override
			public void onUpdate(boolean value) {
			}

			@Override
			public void onUpdate(String value) {
			}

			@Override
			public void onUpdate(String[] value) {

				// value must hold at least two entries, or this throws.
				String username = value[0];
				String password = value[1];

				try {

					// Encoded as ISO-8859-1 for the query string: "åsa" becomes "%E5sa".
					username = URLEncoder.encode(username, "iso-8859-1");
					password = URLEncoder.encode(password, "iso-8859-1");

					LogHelper.debug("fetchMedinetCookie()", "fetchMedinetCookie() - 2, username: " + username);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// No parameters are sent; everything is in the URL.
				final RequestParams params = new RequestParams();
				// The credentials are put into the query string of the login URL.
				final String url = Constant.baseUrlMedinet + "cgi-bin/doctor.pl?action=login&language=se&username=" + username + "&password=" + password + "&doctor&customer=examplecustomer&doLogin=Logga+in&language=se";
				// The sync client runs the handler before get returns, on the thread that called
				// it.
				syncClient.get(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] headers, byte[] content) {

						LogHelper.debug("fetchMedinetCookie()", "onSuccess - code: " + code);

						// Each Set-Cookie header is checked; when several qualify, the last one
						// wins.
						for (Header header : headers) {

							// Header names are compared case-sensitively.
							if (header.getName().equals("Set-Cookie")) {

								// Headers containing the fixed session text in this condition are
								// skipped and do not replace the cookie.
								if (!header.getValue().contains("d-schema.medinet.se-medinet-session-id=xxxxx;")) {
									medinetCookie = header.getValue();
								}
							}

							LogHelper.debug("fetchMedinetCookie()", "Header, key: " + header.getName() + ", value: " + header.getValue());
						}

						// The listener is told only that the request succeeded, not whether a
						// cookie was found.
						if (medinetCookieFetchedListener != null) {
							medinetCookieFetchedListener.onUpdate(true);
						}
					}

					@Override
					public void onFailure(int code, Header[] headers, byte[] content, Throwable error) {

						LogHelper.debug("fetchMedinetCookie()", "onFailure - code: " + code);

						// Failures report false.
						if (medinetCookieFetchedListener != null) {
							medinetCookieFetchedListener.onUpdate(false);
						}
					}
				});

			}
		});
	}

	/**
	 * Both values may be null until the setter has run.
	 */
	public synchronized String[] getCenturiUsernameAndPassowrd() {
		return new String[] {centuriUsername, centuriPassword};
	}

	public synchronized String[] getMedinetUsernameAndPassowrd() {
		return new String[] {medinetUsername, medinetPassword};
	}

	/**
	 * Held in memory only; nothing here persists them.
	 */
	public synchronized void setCenturiUsernameAndPassowrd(String username, String password) {
		LogHelper.debug("Global", "setCenturiUsernameAndPassowrd, username: " + username);
		this.centuriUsername = username;
		this.centuriPassword = password;
	}

	public synchronized void setMedinetUsernameAndPassowrd(String username, String password) {
		LogHelper.debug("Global", "setMedinetUsernameAndPassowrd, username: " + username);

		this.medinetUsername = username;
		this.medinetPassword = password;
	}

	/**
	 * null until fetchMedinetCookie has stored a cookie.
	 */
	public synchronized String getMedinetCookie() {
		return medinetCookie;
	}

	/**
	 * Builds the AES/CBC encryption helper once, using the iv from MovementCredentialsFragment.
	 * Returns null when an algorithm is not available, and tries again on the next call.
	 */
	public synchronized Encryption getEncryption() {
		// The helper is built only on first use.
		if (encryption == null) {
			// The key is derived with PBKDF2WithHmacSHA1 over 4096 iterations into a 128-bit key;
			// output is base64.
			try {
				this.encryption = new Encryption.Builder()
						.setIv(MovementCredentialsFragment.iv)
						.setKey("ENCRYPTION_KEY_PLACEHOLDER")
						.setSalt("ENCRYPTION_SALT_PLACEHOLDER")
						.setKeyLength(128)
						.setCharsetName("UTF8")
						.setIterationCount(4096)
						.setDigestAlgorithm("SHA1")
						.setBase64Mode(Base64.DEFAULT)
						.setAlgorithm("AES/CBC/PKCS5Padding")
						.setSecureRandomAlgorithm("SHA1PRNG")
						.setSecretKeyType("PBKDF2WithHmacSHA1")
						.build();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return this.encryption;
	}

	/**
	 * Shows a message with an OK button and, when pushable is given, a "show" button that runs its
	 * action as a HOME click.
	 */
	public void showPushMessage(String title, String message, final Pushable pushable, final SlidingMenuActivity activity) {

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		// OK only closes the dialog.
		alert.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Without a pushable there is no second button.
		if (pushable != null) {
			alert.setNegativeButton(R.string.show, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The action runs with the HOME analytics category before the dialog closes.
					homeButtonOnClick(pushable, activity, Global.GAClickName.HOME);
					dialog.dismiss();
				}
			});
		}
		// Built and shown at once.
		AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * Opens the timer screen titled from the button; tag is not used.
	 */
	private void boneSupportTimerButtonOnClick(final String tag, final Pushable pushable, final SlidingMenuActivity activity) {

		Intent intent = new Intent(activity, BoneSupportTimer.class);
		intent.putExtra("title", pushable.getTitle());

		activity.startActivity(intent);
	}

	private void chatButtonOnClick(final Pushable pushable) {
	}

	/**
	 * Creates the monitor on first use.
	 */
	public Monitor getMonitor() {
		// Only created when missing, so later calls share it.
		if (monitor == null) monitor = new Monitor(this);
		return this.monitor;
	}

	/**
	 * Starts a new counter thread bound to the current monitor field, which should already exist
	 * (from onCreate or getMonitor).
	 */
	public void startCountThread() {
		// A new Counter is created on each call; an earlier one keeps running unless
		// stopCountThread was called.
		countThread = new Counter(this.monitor);
		countThread.start();
	}

	/**
	 * Stops the most recently started counter, if any.
	 */
	public void stopCountThread() {
		if (countThread != null) {
			countThread.stopThread();
		}
	}

	/**
	 * Formats seconds as HH:MM:SS with zero padding. Example: 3725 gives "01:02:05"; zero or less
	 * gives "00:00:00"; 360000 gives "100:00:00".
	 */
	public String secondsToTimerString(long timeInSec) {

		// Negative and zero inputs share the all-zero result.
		if (timeInSec <= 0) {
			return "00:00:00";
		} else {
			// Whole hours; the minutes and seconds come from the remainder.
			long hours = timeInSec/3600;
			long min = (timeInSec%3600)/60;
			long sec = timeInSec%60;
			// Values of 9 or less get a leading "0".
			return (hours > 9 ? hours : "0"+hours) + ":" + (min > 9 ? min : "0"+min) + ":" + (sec > 9 ? sec : "0"+sec);
		}
	}

	/**
	 * Download handler that writes into a file. Its callbacks are posted through a Handler instead
	 * of running synchronously on the request thread. It is an inner class, so each instance holds
	 * a reference to this Global.
	 */
	public abstract class AlwaysFileAsyncHttpResponseHandler extends FileAsyncHttpResponseHandler {

		/**
		 * With append true, data is added to the end of the existing file.
		 */
		public AlwaysFileAsyncHttpResponseHandler(File file,
												  boolean append) {
			super(file, append);
		}
		public AlwaysFileAsyncHttpResponseHandler(File file) {
			super(file);
		}
		public AlwaysFileAsyncHttpResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onProgress( final long bytesWritten, final long totalSize) {
			super.onProgress(bytesWritten, totalSize);
		}

		/**
		 * false asks the library to post callbacks rather than run them on the request thread.
		 */
		@Override
		public boolean getUseSynchronousMode() {
			return false;
		}

	}



}
