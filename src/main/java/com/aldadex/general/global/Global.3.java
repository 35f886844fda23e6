package com.aldadex.general.global;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;
import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.scheduleView.ScheduleListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Application subclass holding lazily loaded caches. Most accessors are synchronized on this
 * instance, so loading and changing the caches are serialized.
 */
public class Global extends MultiDexApplication {
	
	private HashMap<Integer, PdfObject> eventsMap;
	
	private HashMap<Integer, NameObject> nameObjectsList;
	private ArrayList<Project> projectList;
	
	private HashSet<Integer> schemeIds;
	private HashSet<Integer> abstractIds;
	
	private HashMap<String, ArrayList<NameObject>> attendersList;
	
	private ArrayList<Project> downloadedProjectList;
	private ArrayList<AppUser> downloadedProjectListAppUsers;
	/**
	 * Milliseconds of the last forced scheme download. It starts at 0, so the first forced
	 * download is never held back.
	 */
	private long millisSincesLastForcedSchemeDownload;
	
	private ArrayList<ExhibitorObject> exhibitorList;
	private ArrayList<ExhibitorObject> aboutInfoList;
	
	private ArrayList<MyEventObject> myEventList;
	
	private ArrayList<MapObject> mapList;
	private ArrayList<MapRoomObject> mapRoomList;
	
	private SettingsList sl;
	
	public void openPDFInExternal(final File f, final Activity context)
	{
		LogHelper.debug("Global", "openPDFInExternal()");
		LogHelper.debug("Global", "Filepath: " + f.getAbsolutePath() + ", filename: " + f.getName());
		if (f.exists()) {
			final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			File tempFile = null;
			try {
				// tempFile stays null only when createTempFile throws.
				tempFile = File.createTempFile("tmp_", ".pdf", dir);
				InputStream instream = getFileInputStream(f.getName());
				LogHelper.debug("Global", "appState.getFileInputStream(): " + getStoragePath() + "/" + f.getName());
				OutputStream outputstream = new FileOutputStream(tempFile);
				copyFile(instream, outputstream);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			if (tempFile == null) {
				Toast.makeText(context, R.string.pdf_error_title, Toast.LENGTH_LONG).show();
				return;
			}

			Intent intent2 = new Intent(Intent.ACTION_VIEW);

			if (Build.VERSION.SDK_INT >= 24) {
				// setFlags replaces all flags. The read grant is what lets the viewer open the
				// content Uri.
				intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri downloadedPdfUri = FileProvider.getUriForFile(getContext(), context.getApplicationContext().getPackageName() + ".provider", tempFile);
				intent2.setDataAndType(downloadedPdfUri, "application/pdf");
			} else {
				intent2.setDataAndType(Uri.fromFile(tempFile), "application/pdf");
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

			// We need to set up a catch in case there is not a PDF reader installed on the device
			LogHelper.debug("Global", "tmpFile: " + tempFile.getAbsolutePath());
			try {
				context.startActivity(intent2);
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
			// Returning here means the raw-resource fallback runs only when f does not exist.
			return;
		}

		// Fall back to a PDF bundled as a raw resource; raw resource names cannot start with a digit
		String filname = f.getName();
		// e.g. "3guide.pdf" is looked up as "about_3guide.pdf".
		if (filname.length() > 0 && Character.isDigit(filname.charAt(0))) {
			filname = "about_" + filname;
		}
		int drawableResourceId = getResourceIDFromRaw(filname);

		LogHelper.debug("Global", "Filename: " + filname);
		LogHelper.debug("Global", "drawableResourceId: " + drawableResourceId);
		// A zero id means no matching raw resource. That case, like an IOException below, ends in
		// the restart-with-internet toast.
		if (drawableResourceId != 0) {
			try {
				InputStream instream = getResources().openRawResource(drawableResourceId);
				File dir = Environment.getExternalStorageDirectory();
				dir.mkdirs();
				File tempFile = File.createTempFile("tmp_", ".pdf", dir);
				copyFile(instream, new FileOutputStream(tempFile));

				if (tempFile == null) {
					Toast.makeText(context, R.string.pdf_error_title, Toast.LENGTH_LONG).show();
					return;
				}

				Intent intent2 = new Intent(Intent.ACTION_VIEW);

				if (Build.VERSION.SDK_INT >= 24) {
					intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// getUriForFile throws IllegalArgumentException when the file's directory is
					// not among the provider's configured paths. This branch writes to the
					// external storage root, not Downloads.
					Uri downloadedPdfUri = FileProvider.getUriForFile(getContext(), context.getApplicationContext().getPackageName() + ".provider", tempFile);
					intent2.setDataAndType(downloadedPdfUri, "application/pdf");
				} else {
					intent2.setDataAndType(Uri.fromFile(tempFile), "application/pdf");
					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				try {
					context.startActivity(intent2);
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
		Toast.makeText(context, R.string.restart_with_internet, Toast.LENGTH_LONG).show();
	}
	
	public File getPresentation(Presentation presentation) {
		// Keeps only the part after the last "/", e.g. "docs/a/talk.pdf" gives "talk.pdf". A name
		// without "/" is kept whole, since lastIndexOf returns -1 and substring(0) is the full
		// name. An empty name gives null.
		if (presentation.getFilename().length() > 0)
    	return new File(getStoragePath(), presentation.getFilename().substring(presentation.getFilename().lastIndexOf("/") + 1));
    	return null;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed here,
	 * so the caller owns both. Being synchronized, it serializes with every other synchronized
	 * method on this object.
	 */
	public synchronized void copyFile(InputStream instream, OutputStream outputstream) throws IOException{
		byte[] buffer = new byte[1024];
		int bytesRead = 0;
		
		while ((bytesRead = instream.read(buffer)) != -1) {
		    outputstream.write(buffer, 0, bytesRead);
		}
	}
	
	/**
	 * This overload opens both files itself and closes them after a complete copy.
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
	
	public void share(String title, String msg, Activity context) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");

		share.putExtra(Intent.EXTRA_TITLE, title);
		share.putExtra(Intent.EXTRA_TEXT, msg);
		// The message serves as both text and subject.
		share.putExtra(Intent.EXTRA_SUBJECT, msg);

		context.startActivity(Intent.createChooser(share, "Share"));
	}

	/**
	 * The flag is cleared right after show(), before the user answers, so the question is asked at
	 * most once. When internal push is off the flag stays true and the check repeats.
	 */
	public synchronized void checkIfFirstTimeFavourising(Activity activity, final String projectName) {
		final SharedPreferences prefs = getSharedPreferences();
		if (prefs.getBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, true)) {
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
				builder.show();
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, false);
				ed.commit();
			}
		}
	}
	
	/**
	 * These checks report whether a cache is loaded without starting a load.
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
	
	public synchronized ArrayList<PdfObject> getSchemeList() {
		return getSchemeList(getProjectName());
	}

	public synchronized ArrayList<PdfObject> getSchemeList(String projectName) {
		SettingsList sl = getSL();
		LogHelper.debug("Global", "sl.isUseAtlasSchedule(): " + sl.isUseAtlasSchedule());
		// The parse receives this object and is the only step here that can set schemeIds. The
		// check below handles the case where it did not.
		if (schemeIds == null) {
			if (sl.isUseAtlasSchedule())
				JSONFileHelper.parseFile("scheme.json", "scheme.json", projectName, this);
			else
				PlistHelper.parseFile("scheme.plist", "scheme.plist", projectName, this);
		}

		if (schemeIds == null) {
			// With an empty set here, later calls skip parsing while schemeIds stays non-null, and
			// this call returns an empty list.
			schemeIds = new HashSet<Integer>();
			// A failed parse forces a fresh download at most once per 20 seconds (20 * 1000 ms).
			// The timestamp is shared with getAbstractsList, so a forced download from either
			// method holds off the other for that window.
			if (System.currentTimeMillis() - millisSincesLastForcedSchemeDownload > 20 * 1000) {
				if (sl.isUseAtlasSchedule()) {
					LogHelper.debug("Global", "--- Forcing download of scheme.json, corrupt");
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
		ArrayList<PdfObject> schemeList = new ArrayList<PdfObject>();
		for (Integer i : schemeIds) {
			int id = i;
			PdfObject po = eventsMap.get(id);
			if (po != null)
				schemeList.add(po);
		}

		return schemeList;
	}

	public synchronized ArrayList<PdfObject> getAbstractsList(String projectName) {
		if (abstractIds == null) {
			if (sl.isUseAtlasSchedule())
				JSONFileHelper.parseFile("scheme.json", "scheme.json", projectName, this);
			else
				PlistHelper.parseFile("scheme.plist", "scheme.plist", projectName, this);
		}

		if (abstractIds == null) {
			abstractIds = new HashSet<Integer>();
			if (System.currentTimeMillis() - millisSincesLastForcedSchemeDownload > 20 * 1000) {
				LogHelper.debug("Global", "--- Forcing download of scheme.plist, corrupt");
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
	
	public synchronized NameObject getNameObject(int id) {
		// Without braces the if/else nests under the null check, so parsing runs only while
		// nameObjectsList is null. Returns null if it stays null or the id is absent.
		if (nameObjectsList == null)
			if (sl.isUseAtlasSchedule())
				JSONFileHelper.parseFile("name_objects.json", "name_objects.json", getProjectName(), this);
			else
				PlistHelper.parseFile("name_objects.plist", "name_objects.plist", getProjectName(), this);
		
		if (nameObjectsList != null)
			return nameObjectsList.get(id);
		return null;
	}
	
	public synchronized PdfObject getEventWithId(int id) {
		// Called only to trigger the first-use scheme load that the eventsMap lookup relies on.
		// The returned list is discarded.
		getSchemeList();
		return eventsMap.get(id);
	}
	
	public synchronized ArrayList<Project> getProjectsList() {
		if (projectList == null)
			PlistHelper.parseFile("projects.plist", "projects.plist", getString(R.string.project_name), this);
		// Sorts the cached list in place by getStarts() on every call.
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
	 * The first load reads downloadedProjects.txt. Any read or class error yields an empty list
	 * that is cached, so the file is not read again. projectName only matters on that first load.
	 */
	public synchronized ArrayList<Project> getDownloadedProjectsList(String projectName) {
		if (downloadedProjectList == null) {
			try {
				FileInputStream fis = null;
				fis = getFileInputStream("downloadedProjects.txt", projectName);
				ObjectInputStream in;
				in = new ObjectInputStream(fis);
				downloadedProjectList = ((ArrayList<Project>)in.readObject());
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				downloadedProjectList = new ArrayList<Project>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				downloadedProjectList = new ArrayList<Project>();
			}
		}
		if (downloadedProjectList != null)
			Collections.sort(downloadedProjectList, new Comparator<Project>() {

				@Override
				public int compare(Project lhs, Project rhs) {
					return lhs.getStarts().compareTo(rhs.getStarts());
				}
			});
		return downloadedProjectList;
	}
	
	public synchronized void addDownloadedProjectToList(Project project) {
		// The list is always kept under the root project, so it is shared by all projects.
		ArrayList<Project> downlodedProjectsList = getDownloadedProjectsList(getRootProjectName());
		if (!downlodedProjectsList.contains(project))
			downlodedProjectsList.add(project);
		// Saved even when the project was already present.
		saveFileToDisk("downloadedProjects.txt", downlodedProjectsList);
	}
	
	public synchronized void removeDownloadedProjectFromList(String projectName) {
		ArrayList<Project> downlodedProjectsList = getDownloadedProjectsList(getRootProjectName());
		int indexToRemove = -1;
		// Only the first entry with a matching name is removed.
		for (int i = 0; i < downlodedProjectsList.size(); i++) {
			if (downlodedProjectsList.get(i).getName().equals(projectName)) {
				indexToRemove = i;
				break;
			}
		}
		if (indexToRemove != -1)
			downlodedProjectsList.remove(indexToRemove);
		String dir = getRootStoragePath() + "/" + projectName;
		File tempFile  = new File(dir);
		// Deletion goes one level deep. File.delete fails on a non-empty directory, so a nested
		// folder keeps the directory in place.
		String[] children = tempFile.list();
		
		if (children != null) {
			for (String child : children) {
				File filetemp = new File(tempFile.getPath(), child);
				filetemp.delete();
			}
		}
		tempFile.delete();
		saveFileToDisk("downloadedProjects.txt", downlodedProjectsList);
	}
	
	public synchronized ArrayList<AppUser> getDownloadedProjectListAppUsers() {
		if (downloadedProjectListAppUsers == null) {
			// Set before parsing, so a JSON error keeps the users read so far and caches them.
			downloadedProjectListAppUsers = new ArrayList<AppUser>();
			try {
				SharedPreferences prefs = getSharedPreferencesRoot();
				if (prefs.contains("DOWNLOADED_APP_USERS")) {
					JSONArray searchedFor = new JSONArray(prefs.getString("DOWNLOADED_APP_USERS", ""));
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
	
	public synchronized void addDownloadedProjectListAppUser(AppUser appUser) {
		LogHelper.debug("Global", "addDownloadedProjectListAppUser(), appUser: " + appUser);
		if (downloadedProjectListAppUsers == null)
			getDownloadedProjectListAppUsers();
		
		// There is no duplicate check. Removal works by index from the first getProjectStr()
		// match, so duplicates leave one entry behind.
		downloadedProjectListAppUsers.add(appUser);
		
		// The whole list is rewritten to preferences on every change.
		JSONArray searchedFor = new JSONArray();
		for (int i = 0; i < downloadedProjectListAppUsers.size(); i++) {
			searchedFor.put(downloadedProjectListAppUsers.get(i).toJSON());
		}
		
		SharedPreferences.Editor e = getSharedPreferencesRoot().edit();
		e.putString("DOWNLOADED_APP_USERS", searchedFor.toString());
		e.commit();
	}
	
	public synchronized void removeDownloadedProjectListAppUser(AppUser appUser) {
		int indexOfAppUser = indexOfDownloadedProjectListAppUser(appUser);
		if (indexOfAppUser >= 0)
			downloadedProjectListAppUsers.remove(indexOfAppUser);
		
		JSONArray searchedFor = new JSONArray();
		for (int i = 0; i < downloadedProjectListAppUsers.size(); i++) {
			searchedFor.put(downloadedProjectListAppUsers.get(i).toJSON());
		}
		
		SharedPreferences.Editor e = getSharedPreferencesRoot().edit();
		e.putString("DOWNLOADED_APP_USERS", searchedFor.toString());
		e.commit();
	}
	
	public synchronized int indexOfDownloadedProjectListAppUser(AppUser appUser) {
		if (downloadedProjectListAppUsers == null)
			getDownloadedProjectListAppUsers();
	
	    // Entries match on getProjectStr() equality alone.
	    for (int i = 0; i < downloadedProjectListAppUsers.size(); i++) { 
	    	if (downloadedProjectListAppUsers.get(i).getProjectStr().equals(appUser.getProjectStr()))
		    	return i; 
	    }
	    return -1; 
	}
	
	public synchronized ArrayList<SentPush> getPushList() {
		// Nothing is cached; both files are parsed on every call. Plist entries come first, then
		// JSON entries when isUseAtlasPush is set.
		ArrayList<SentPush> pushList = PlistHelper.parsePushList("push.plist", getProjectName(), this);
		if (pushList == null)
			pushList = new ArrayList<SentPush>();
		if (sl.isUseAtlasPush()) {
			ArrayList<SentPush> pushListAtlas = JSONFileHelper.parsePushList("push.json", getProjectName(), this);
			if (pushListAtlas != null)
				pushList.addAll(pushListAtlas);
		}
		return pushList;
	}
	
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
	
	public synchronized HashSet<Integer> getReadPushIds() {
		// Ids are stored as strings. A missing key gives null and an empty result; a non-numeric
		// entry throws NumberFormatException.
		Set<String> set = getSharedPreferences().getStringSet("read_pushes", null);
		HashSet<Integer> ids = new HashSet<Integer>();
		if (set != null) {
			for (String s : set) {
				ids.add(Integer.parseInt(s));
			}
		}
		return ids;
	}
	
	public synchronized int getNbrOfNotReadPush() {
		ArrayList<SentPush> pushList = getPushList();
		
		ArrayList<SentPush> newsList = new ArrayList<SentPush>();
		for (SentPush sp : pushList) {
			if (sp.isPush())
				newsList.add(sp);
		}
		
		HashSet<Integer> readIds = getReadPushIds();
		int nbrNotRead = newsList.size() - readIds.size(); 
		return nbrNotRead;
	}

}
