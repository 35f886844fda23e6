/*
 * Lists the portal's projects, or in the downloaded view the downloaded projects plus the projects
 * of downloaded-project-list users, and opens or fetches them on a tap. projectOnClick checks the
 * project password against the one stored in the root shared preferences, or asks for it.
 * openOrDownload then either shows the project's home screen or calls download. download fetches a
 * zip with AsyncHttpClient and shows progress through the adapter's active-download map. It writes
 * the bytes to root storage, unpacks them with Decompress and records the project in Global. In
 * the downloaded view a swipe dismiss removes the project and its users from Global. The hosting
 * context must implement OnProjectEventListener, which is told about both deletions and finished
 * downloads.
 */
package com.aldadex.general.projects.slideFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.conferenceAndEvents.CAEHelper;
import com.aldadex.general.constant.Constant;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.projects.Project;
import com.aldadex.general.projects.adapter.ProjectsTableAdapter;
import com.aldadex.general.zipper.Decompress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * A page of ProjectsSlideView: all projects of the portal, or with "downloaded_view" the
 * downloaded ones. A tap asks for the project's password when it has one, then opens a
 * downloaded project or downloads it (progress in its row). Downloaded ones are deleted by a
 * swipe, with undo.
 */
public class PortalProjectsFragment extends Fragment {

	private static final String TAG = "PortalProjectsFragment";

	/**
	 * Implemented by the hosting context. It is called after swiped projects are removed and after
	 * a download is unpacked and recorded.
	 */
	public interface OnProjectEventListener {
		void onProjectedDeleted();

		void onProjectedDownloaded();
	}

	/**
	 * One client for the fragment, so every download started on this page goes through it, using
	 * ports 80 and 443.
	 */
	private final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
	private Global appState;
	/**
	 * Comes from the "downloaded_view" argument in onCreateView, and is false when no arguments
	 * are given.
	 */
	private boolean isDownloaded;
	/**
	 * Both click and swipe positions index into this list, so it must always be the same list the
	 * adapter was last given (see reloadData).
	 */
	private ArrayList<Project> projects;
	private ProjectsTableAdapter adapter;
	private OnProjectEventListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement OnProjectEventListener, otherwise this cast throws
		// ClassCastException.
		listener = (OnProjectEventListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.portal_projects_fragment, container, false);
		appState = (Global) getActivity().getApplicationContext();
		isDownloaded = getArguments() != null && getArguments().getBoolean("downloaded_view");

		projects = loadProjects();
		adapter = new ProjectsTableAdapter(getActivity(), R.layout.project_cell, R.id.project_title, projects, isDownloaded);

		DynamicListView listView = (DynamicListView) view.findViewById(R.id.portal_projects_list);
		listView.setEmptyView(view.findViewById(R.id.portal_projects_empty));
		if (isDownloaded) {
			SimpleSwipeUndoAdapter swipeAdapter = new SimpleSwipeUndoAdapter(adapter, getActivity(), new OnDismissCallback() {
				@Override
				public void onDismiss(ViewGroup listView, int[] positions) {
					// Every dismissed position is looked up before reloadData replaces projects,
					// so all positions refer to the same list.
					for (int position : positions) {
						Project project = projects.get(position);
						// Iterates over a copy, so removing users inside the loop does not change
						// the list being walked. Every user whose project string equals the
						// project name is removed.
						for (AppUser appUser : new ArrayList<AppUser>(appState.getDownloadedProjectListAppUsers()))
							if (appUser.getProjectStr().equals(project.getName()))
								appState.removeDownloadedProjectListAppUser(appUser);
						appState.removeDownloadedProjectFromList(project.getName());
					}
					reloadData();
					listener.onProjectedDeleted();
				}
			});
			// The undo adapter is given the list view before swipe undo is enabled on it.
			swipeAdapter.setAbsListView(listView);
			listView.setAdapter(swipeAdapter);
			listView.enableSimpleSwipeUndo();
		} else {
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				projectOnClick(projects.get(position));
			}
		});
		return view;
	}

	/**
	 * The downloaded page also lists the projects fetched with a project code (AddProjectView).
	 */
	private ArrayList<Project> loadProjects() {
		// Whichever Global list is chosen gets copied, so adding project-code projects below
		// leaves Global's list unchanged. A null list becomes an empty one.
		ArrayList<Project> list = isDownloaded ? appState.getDownloadedProjectsList(appState.getRootProjectName()) : appState.getProjectsList();
		list = list == null ? new ArrayList<Project>() : new ArrayList<Project>(list);
		// contains uses Project.equals, so a project that is already in the downloaded list is not
		// added a second time.
		if (isDownloaded)
			for (AppUser appUser : appState.getDownloadedProjectListAppUsers())
				if (appUser.getProject() != null && !list.contains(appUser.getProject()))
					list.add(appUser.getProject());
		return list;
	}


	public void reloadData() {
		// Before onCreateView has built the adapter this does nothing, so the host can call it
		// early without harm.
		if (adapter == null)
			return;
		projects = loadProjects();
		adapter.setData(projects);
		adapter.notifyDataSetChanged();
	}

	private void projectOnClick(final Project project) {
		// The accepted password is kept under a per-project key. For example, for project "expo"
		// the key is the constant prefix followed by "expo".
		final String key = Constant.STORAGE_INNER_PROJECT_PASSWORD + project.getName();
		// The project opens without a dialog when it has an empty password, or when the stored
		// value still equals its current password.
		if (project.getPassword().length() == 0 || project.getPassword().equals(appState.getSharedPreferencesRoot().getString(key, null))) {
			openOrDownload(project);
			return;
		}
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(getActivity())
				.setTitle(project.getTitle())
				.setMessage(R.string.password)
				.setView(input)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (project.getPassword().equals(input.getText().toString())) {
							// commit writes the password before the project opens, so later taps
							// skip the dialog.
							appState.getSharedPreferencesRoot().edit().putString(key, project.getPassword()).commit();
							openOrDownload(project);
						} else {
							Toast.makeText(appState, R.string.wrong_password, Toast.LENGTH_SHORT).show();
						}
					}
				})
				.show();
	}

	private void openOrDownload(Project project) {
		// In the downloaded view every listed project opens at once. Otherwise a project in
		// Global's downloaded list opens. A missing project is fetched unless its name already has
		// an active download, so repeated taps start only one download.
		if (isDownloaded || appState.getDownloadedProjectsList(appState.getRootProjectName()).contains(project))
			CAEHelper.showHomeScreen(project, getActivity());
		else if (!adapter.getActiveDownloads().containsKey(project.getName()))
			download(project);
	}

	/**
	 * Fetches <name>.zip, unpacks it into <root>/<name>/ and records the project as downloaded.
	 */
	private void download(final Project project) {
		final Activity activity = getActivity();
		final String name = project.getName();
		appState.addEvent(Global.GAClickName.PROJECT, "download", project.getTitle());
		// Progress 0 marks the row as downloading right away. It also puts the name into the
		// active-download map that openOrDownload checks.
		adapter.setActiveDownload(name, 0);
		adapter.notifyDataSetChanged();

		// The zip sits in a folder named after the project. For name "expo" the URL is
		// baseUrlServers + "expo/expo.zip".
		client.get(activity, Constant.baseUrlServers + name + "/" + name + ".zip", new AsyncHttpResponseHandler() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// When the total size is unknown (0 or less) the row keeps its last percentage.
				// The product is computed in long before the cast; for example, 300 of 1200 bytes
				// gives 25.
				if (totalSize > 0) {
					adapter.setActiveDownload(name, (int) (bytesWritten * 100 / totalSize));
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug(TAG, "download failed: " + statusCode);
				failed();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The whole response body is written to <name>.zip in root storage. A write
					// failure clears the row, shows the failure toast and skips unpacking.
					OutputStream fos = appState.getRootFileOutputStream(name + ".zip");
					try {
						fos.write(responseBody);
					} finally {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					failed();
					return;
				}
				String unzipLocation = appState.getRootStoragePath() + "/" + name + "/";
				// Creates the target folder before unpacking into it.
				new File(unzipLocation).mkdirs();
				// Decompress is started with start(), and both of its callbacks post their UI work
				// through runOnUiThread.
				new Decompress(appState.getRootStoragePath() + "/" + name + ".zip", unzipLocation, appState, true, true, new Decompress.DecompressListener() {
					@Override
					public void onDecompressCompleted() {
						// The project is recorded before the UI refresh, so reloadData and later
						// taps already treat it as downloaded.
						appState.addDownloadedProjectToList(project);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.removeActiveDownload(name);
								reloadData();
								listener.onProjectedDownloaded();
								CAEHelper.showHomeScreen(project, activity);
							}
						});
					}

					@Override
					public void onDecompressFailed() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								failed();
							}
						});
					}
				}).start();
			}

			// Shared by the HTTP failure, the write failure and the unpack failure. It drops the
			// row's active download, so a new tap can retry.
			private void failed() {
				adapter.removeActiveDownload(name);
				adapter.notifyDataSetChanged();
				Toast.makeText(appState, R.string.meeting_not_downloaded, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
