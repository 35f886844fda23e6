package com.aldadex.general.global;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.pdfViewer.PdfViewer;
import com.aldadex.general.projects.Project;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.general.threads.ParseJob;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import org.json.JSONException;
import org.json.JSONObject;

public class Global extends MultiDexApplication {
  protected static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

  private HashMap<Integer, HashSet<Integer>> blockToEventIds;
  private HashSet<Integer> schemeIds;
  private HashSet<Integer> updatedSchemeIDs;
  private HashSet<Integer> updatedAuthorIDs;
  private HashSet<String> updatedExhibitorIDs;
  private HashSet<String> updatedExhibitorIDsWithLogo;
  private HashSet<Integer> abstractIds;

  private HashSet<String> parsedFiles;

  private HashMap<Integer, PdfObject> eventsMap;
  private ArrayList<Holder> favoritesList;
  private ArrayList<Project> projectList;
  private ArrayList<Project> downloadedProjectList;
  private ArrayList<AppUser> downloadedProjectListAppUsers;

  private ArrayList<MapObject> mapList;
  private ArrayList<MapRoomObject> mapRoomList;
  private HashSet<String> mapRoomIds;

  private HashSet<String> exhibitorQuizCompanyIds;

  private HashMap<Integer, NameObject> nameObjectsList;
  private ArrayList<Note> noteList;

  private ArrayList<Integer> authorsFavoriteList;
  private ArrayList<ExhibitorObject> exhibitorFavoritesList;
  private ArrayList<Diagnose> diagnosesFavoriteList;

  private ArrayList<ExhibitorObject> exhibitorList;
  private ArrayList<ExhibitorObject> exhibitorsWithLogo;

  private HashMap<String, ArrayList<NameObject>> attendersList;
  private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;

  private ArrayList<ExhibitorObject> aboutInfoList;
  private ArrayList<ExhibitorObject> humorFoodList;

  private ArrayList<MyEventObject> myEventList;

  private ArrayList<FormSectionObject> formList;

  private HashMap<String, Integer> unconferenceMap;
  private HashMap<String, Boolean> notUploadedUnconferenceMap;

  private SettingsList sl;
  private ConfigList cl;
  protected HomeConfig hc;
  protected SlideMenuConfig slideMenuConfig;
  
  public static String sDefSystemLanguage;
  
  /**
   * Stored as a float per username. A value like 12.3456789 reads back as about 12.345679. Returns
   * 0 if nothing is stored.
   */
  public double getCMEPoints(String username) {
    SharedPreferences preferences = getSharedPreferences();
    
    float points = preferences.getFloat("CME_POINTS_" + username, 0.0f);
    
    LogHelper.debug("Global", "getCMEPoints: " + points);
    
    return points;
  }
  
  public void setCMEPoints(double cmePoints, String username) {
    LogHelper.debug("Global", "setCMEPoints: " + cmePoints + ", " + (float) cmePoints);
    
    // Store value into local shared preferences
    SharedPreferences preferences = getSharedPreferences();
    SharedPreferences.Editor editor = preferences.edit();
    editor.putFloat("CME_POINTS_" + username, (float) cmePoints);
    // commit() writes synchronously, so the value is on disk before this returns.
    editor.commit();
  }
  
  public void fetchCMEPoints(final CMEUser user) {
    RequestParams requestParams = new RequestParams();
    requestParams.put("get_cme_points", "get_cme_points");
    requestParams.put("username", user.getUsername());
    requestParams.put("client", user.getClient());
    
    // Client is shared app-wide; the constructor arguments set ports 80 and 443.
    Global.client.post("https://cme-server.example/api/CMEAppUser", requestParams,
        new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogHelper.debug("Global", "onSuccess(): " + new String(responseBody));
            
            // Only a 200 response with a numeric "points" field updates the stored value.
            // Malformed JSON is just logged, and failures leave the old value in place.
            if (statusCode == 200) {
              try {
                JSONObject json = new JSONObject(new String(responseBody));
                LogHelper.debug("Global", "json: " + json);
                double cmePoints = json.getDouble("points");
                
                // Update CME points in local shared preferences
                CMEUser user = Global.getLoggedInCMEUser();
                setCMEPoints(cmePoints, user.getUsername());
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
          
          @Override
          public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          }
        });
  }
  
  public ArrayList<CMESelfTestAnswer> getAnsweredSelfTests(String username) {
    SharedPreferences preferences = getSharedPreferences();
    ArrayList<CMESelfTestAnswer> answeredSelfTests = new ArrayList<CMESelfTestAnswer>();
    
    // The key is per username inside the per-project preferences. An empty string means nothing
    // was saved, and an empty list or set is returned.
    String docJson = preferences.getString("ANSWERED_SELF_TESTS_" + username, "");
    
    LogHelper.debug("Global", "Answered self tests: " + docJson + "\nlength: " + docJson.length());
    
    if (docJson.length() > 0) {
      answeredSelfTests = gson.fromJson(docJson, new TypeToken<ArrayList<CMESelfTestAnswer>>() {
      }.getType());
    }
    
    return answeredSelfTests;
  }
  
  public HashSet<Integer> getAnsweredSelfTestsIds(String username) {
    SharedPreferences preferences = getSharedPreferences();
    HashSet<Integer> answeredSelfTestIds = new HashSet<Integer>();
    
    String docJson = preferences.getString("ANSWERED_SELF_TESTS_" + username, "");
    
    LogHelper.debug("Global", "Answered self tests: " + docJson + "\nlength: " + docJson.length());
    
    if (docJson.length() > 0) {
      ArrayList<CMESelfTestAnswer> answeredSelfTests = gson
          .fromJson(docJson, new TypeToken<ArrayList<CMESelfTestAnswer>>() {
          }.getType());
      for (CMESelfTestAnswer selfTestAnswer : answeredSelfTests) {
        // Duplicate self test ids collapse into one entry.
        answeredSelfTestIds.add(selfTestAnswer.getSelfTestId());
      }
    }
    
    return answeredSelfTestIds;
  }
  
  public void setAnsweredSelfTests(ArrayList<CMESelfTestAnswer> answeredSelfTests, String username) {
    SharedPreferences preferences = getSharedPreferences();
    SharedPreferences.Editor editor = preferences.edit();
    
    // Overwrites the whole stored list for this user; it does not merge with the existing one.
    String docJson = gson.toJson(answeredSelfTests, new TypeToken<ArrayList<CMESelfTestAnswer>>() {
    }.getType());
    
    editor.putString("ANSWERED_SELF_TESTS_" + username, docJson);
    editor.commit();
  }

  /**
   * Clears cached project data so it can be loaded again for another project. jobManager, gson,
   * splashTime and the inner project are kept.
   */
  public void resetAllFields() {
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

    sl = null;
    cl = null;
    hc = null;
    slideMenuConfig = null;

    badgeListener = null;
    
    // attendersList is the one field recreated empty rather than left null.
    attendersList = new HashMap<String, ArrayList<NameObject>>();
  }

  private boolean shouldStartUploadThread;

  /**
   * Test-and-clear under the lock, so only one caller gets true for each time the flag is set.
   */
  public synchronized boolean shouldStartUploadThread() {
    if (shouldStartUploadThread) {
      shouldStartUploadThread = false;
      return true;
    } else {
      return false;
    }
  }

  private BadgeListener badgeListener;

  private JobManager jobManager;

  private void configureJobManager() {
    int minConsumers = 1;
    int maxConsumers;
    int loadFactor; // number of jobs per consumer

    // Max heap in MB. Heaps of 50 MB or less get a single consumer handling one job at a time, to
    // limit parallel downloads in memory.
    long currentMaxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;

    if (currentMaxMemory <= 50) {
      maxConsumers = 1;

      loadFactor = 1;
    } else {
      // Up to three consumers. With a load factor of 2, another consumer starts for every two
      // pending jobs.
      maxConsumers = 3;
      loadFactor = 2;
    }

    // The logger drops all job queue output.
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

    jobManager = new JobManager(configuration);
  }

  /**
   * Created lazily under the lock, so only one JobManager exists. The addDownloadJob and
   * addParseJob methods create it the same way.
   */
  public synchronized JobManager getJobManager() {
    if (jobManager == null) {
      configureJobManager();
    }

    return jobManager;
  }

  public synchronized void downloadFiles(ArrayList<DownloadableFile> files, String projectName,
                                         String customDestination) {
    // Files are stored flat, by the part of the path after the last "/", in a directory named
    // after the project.
    for (DownloadableFile file : files) {
      File fFile = getFile(file.getFilepath().substring(
          file.getFilepath().lastIndexOf("/") + 1), projectName);

      // File.lastModified() is 0 for a missing file, so a file not yet on disk compares as 1970
      // and is queued.
      Date d = new Date(fFile.lastModified());
      if (file.getLastModified().after(d)) {
        // The path gets a leading "/" for the job. Passing forced=true here makes the job download
        // it again even if a local copy exists.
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

  public synchronized void addDownloadJob(String url, String project,
                                          DownloadJob.OnDownloadListener listener) {
    LogHelper.debug("Global", "addDownloadJob(): " + url);

    if (jobManager == null) {
      configureJobManager();
    }

    int priority = getPriorityFromFilename(url);

    DownloadJob downloadJob = new DownloadJob(url, project, this, listener, priority);
    jobManager.addJobInBackground(downloadJob);
  }

  public synchronized void addDownloadJob(String url, String project, String customDirectory, boolean forced,
                                          DownloadJob.OnDownloadListener listener) {
    LogHelper.debug("Global", "addDownloadJob(): " + url);

    if (jobManager == null) {
      configureJobManager();
    }

    int priority = getPriorityFromFilename(url);
    DownloadJob downloadJob = new DownloadJob(url, project, customDirectory, false, "", "", forced, this, listener, priority);
    jobManager.addJobInBackground(downloadJob);
  }

  public synchronized void addDownloadJob(String url, String project, String customDirectory,
                                          boolean forced, boolean fromAtlas,
                                          String sha256Checksum, String md5Checksum,
                                          DownloadJob.OnDownloadListener listener) {
    LogHelper.debug("Global", "addDownloadJobForced(): " + url);

    if (jobManager == null) {
      configureJobManager();
    }

    int priority = getPriorityFromFilename(url);

    DownloadJob downloadJob = new DownloadJob(url, project, customDirectory, forced, sha256Checksum, md5Checksum, fromAtlas, this, listener, priority);
    jobManager.addJobInBackground(downloadJob);
  }

  /**
   * Higher values run first in the job queue. Config files (.plist, .json) get 50, images get 20
   * and everything else gets 10, so data is parsed before artwork arrives. The match is on the
   * lowercased ending, so ".JSON" counts too.
   */
  private int getPriorityFromFilename(String filename) {
    String lowercaseFileName = filename.toLowerCase();
    int priority = 10; // default priority for other files

    if (lowercaseFileName.endsWith(".plist") || lowercaseFileName.endsWith(".json")) {
      priority = 50; // higher priority for plist or JSON files
    } else if (
        lowercaseFileName.endsWith(".png") ||
            lowercaseFileName.endsWith(".jpg") ||
            lowercaseFileName.endsWith(".jpeg")
        ) {
      priority = 20; // priority for pngs or jpgs
    }

    return priority;
  }

  public synchronized void addParseJob(String filename, String project) {
    if (jobManager == null) {
      configureJobManager();
    }

    ParseJob downloadJob = new ParseJob(filename, project, this);
    jobManager.addJobInBackground(downloadJob);
  }

  /**
   * The project argument is not used; every queued job is removed. clear() blocks, so it runs on a
   * background thread rather than the caller's.
   */
  public synchronized void cancelAllDownloadJobsForProject(String project) {
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        jobManager.clear();
      }
    });
  }

  private long splashTime;

  public synchronized long getSplashTime() {
    return splashTime;
  }

  protected Gson gson;
  private Project mInnerProject;

  public Project getInnerProject() {
    return this.mInnerProject;
  }

  /**
   * Saved in the root preferences, not the per-project ones, so it is kept across project
   * switches. Passing null removes the key.
   */
  public void setInnerProject(Project project) {
    SharedPreferences preferences = getSharedPreferencesRoot();
    SharedPreferences.Editor editor = preferences.edit();
    if (null != project) {
      editor.putString("mInnerProject", gson.toJson(project));
    } else {
      editor.remove("mInnerProject");
    }
    editor.commit();
    LogHelper.debug("Global", "setInnerProject(), mInnerProject: " + preferences.getString(
        "mInnerProject", null));
    // The field is assigned before loadLoggedInUsers runs with the per-project preferences.
    this.mInnerProject = project;

    loadLoggedInUsers(getSharedPreferences());
  }

  /**
   * The files directory plus the project name, with no trailing slash. Callers add "/" themselves.
   */
  public synchronized String getStoragePath() {
    return this.getBaseContext().getFilesDir().getAbsolutePath()
        + "/" + getProjectName();
  }

  public synchronized String getStoragePath(String customDirectory) {
    return this.getBaseContext().getFilesDir().getAbsolutePath()
        + "/" + customDirectory;
  }

  public synchronized String getRootStoragePath() {
    return this.getBaseContext().getFilesDir().getAbsolutePath();
  }

  /**
   * Creates or truncates the file. Throws FileNotFoundException if the project directory does not
   * exist yet.
   */
  public synchronized FileOutputStream getFileOutputStream(String filename)
      throws FileNotFoundException {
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

  public synchronized FileInputStream getFileInputStream(String filename) throws FileNotFoundException {
    return new FileInputStream(getStoragePath() + "/" + filename);
  }

  public synchronized FileInputStream getFileInputStream(String filename, String customDirectory)
      throws FileNotFoundException {
    return new FileInputStream(getStoragePath(customDirectory) + "/" + filename);
  }

  public synchronized File getFile(String filename) throws FileNotFoundException {
    return new File(getStoragePath(), filename);
  }

  public synchronized File getFile(String filename, String customDirectory) {
    return new File(getStoragePath(customDirectory), filename);
  }

  /**
   * Picks the most specific existing file in this order: version+language, version, language,
   * plain. The plain File comes back even when it does not exist, so callers still need an
   * exists() check.
   */
  public synchronized File getFileWithAppVersionAndOrLanguage(String filename, String customDirectory) {
    String fileNameWithAppVersion = insertAppVersionExtension(filename);
    String fileNameWithLanguage = insertLanguageExtension(filename);
    // The language suffix goes after the version suffix. With version code 12 and language "de",
    // "home.json" becomes "home_android_v12_de.json".
    String fileNameWithLanguageAndAppVersion = insertLanguageExtension(fileNameWithAppVersion);

    File fVersionAndLang = getFile(fileNameWithLanguageAndAppVersion, customDirectory);
    File fVersion = getFile(fileNameWithAppVersion, customDirectory);
    File fLang = getFile(fileNameWithLanguage, customDirectory);

    LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fVersionAndLang: " + fVersionAndLang);
    LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fLang: " + fLang);
    LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fVersion: " + fVersion);

    if (fVersionAndLang.exists()) {
      return fVersionAndLang;
    } else if (fVersion.exists()) {
      return fVersion;
    } else if (fLang.exists()) {
      return fLang;
    } else {
      return getFile(filename, customDirectory);
    }
  }

  /**
   * Returns a File or an Integer raw resource id, so callers must check the type. Each variant is
   * tried on disk, then in raw, before moving to a less specific variant: version+language, then
   * version, then language, then plain. If nothing matches, the plain File is returned even though
   * it does not exist.
   */
  public synchronized Object getFileOrRawWithAppVersionAndOrLanguage(String filename, String customDirectory) {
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
      return f;
    }
  }

  // Prefers files on disk over raw resources
  public synchronized Object getFileOrRawWithAppVersionAndOrLanguageWithDiskAsPrio(String filename, String customDirectory) {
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

    // Every disk variant, including the plain name, is tried before any raw resource. A downloaded
    // file therefore overrides any bundled resource.
    if (fVersionAndLang.exists()) {
      return fVersionAndLang;
    } else if (fVersion.exists()) {
      return fVersion;
    } else if (fLang.exists()) {
      return fLang;
    } else if (f.exists()) {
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

  public synchronized File getRootFile(String filename) throws FileNotFoundException {
    LogHelper.debug("Global", "Filename: " + filename);
    return new File(getRootStoragePath(), filename);
  }

  private String insertLanguageExtension(String filename) {
    LogHelper.debug("Global", "insertLanguageExtension, hasLanguage(sDefSystemLanguage): " + hasLanguage(sDefSystemLanguage));

    // e.g. dummy.png becomes dummy_en.png
    if (sDefSystemLanguage != null && !sDefSystemLanguage.equals(getString(R.string.default_language)) && hasLanguage(sDefSystemLanguage)) {
      if (filename.contains(".")) {
        // Uses the last dot, so "a.b.png" becomes "a.b_en.png". Names without a dot are returned
        // unchanged.
        int index = filename.lastIndexOf(".");

        String langSuffix = "_" + sDefSystemLanguage;
        // Stops the suffix being added twice when an already suffixed name is passed back in.
        if (!filename.contains(langSuffix)) {
          filename = filename.substring(0, index) + langSuffix + filename.substring(index);
        }
      }
    }

    return filename;
  }

  private String insertAppVersionExtension(String filename) {
    if (filename.contains(".")) {
      int index = filename.lastIndexOf(".");

      String versionSuffix = "_android_v" + getVersionCode();
      // Stops the suffix being added twice. With version code 12, "menu.plist" becomes
      // "menu_android_v12.plist".
      if (!filename.contains(versionSuffix)) {
        filename = filename.substring(0, index) + versionSuffix + filename.substring(index);
      }
    }

    return filename;
  }

  private boolean hasLanguage(String lang) {
    if (sDefSystemLanguage != null) {
      // Only sDefSystemLanguage is checked; the argument is not read.
      return getSL(getProjectName()).getSupportedLanguages().contains(sDefSystemLanguage);
    }

    return false;
  }

  /**
   * Always "android", whatever the method name suggests.
   */
  public synchronized String getIOSName() {
    return "android";
  }

  public synchronized SharedPreferences getSharedPreferences(String sharedPreferencesName) {
    return this.getSharedPreferences(sharedPreferencesName, MODE_PRIVATE);
  }

  /**
   * The file is named after the current project, so every value written through here is kept
   * separately for each project.
   */
  public synchronized SharedPreferences getSharedPreferences() {
    LogHelper.debug("Global", "getSharedPreferences(), project: " + getProjectName());
    String sharedPreferencesName = getProjectName();
    return this.getSharedPreferences(sharedPreferencesName, MODE_PRIVATE);
  }

  /**
   * The file name comes from a fixed resource and is the same whichever project is active.
   */
  public synchronized SharedPreferences getSharedPreferencesRoot() {
    String sharedPreferencesName = getResources().getString(R.string.project_name);
    return this.getSharedPreferences(sharedPreferencesName, MODE_PRIVATE);
  }

  public void openPDFInternal(File file, String title, Activity activity) {
    LogHelper.debug("Global", "openPDFInternal(), file: " + file.getAbsolutePath());
    Intent showPDF = new Intent(activity, PdfViewer.class);
    showPDF.putExtra("PDF_FILE_PATH", file.getAbsolutePath());
    showPDF.putExtra("PDF_TITLE", title);
    activity.startActivity(showPDF);
  }
}
