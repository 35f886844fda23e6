/*
 * Parses one downloaded .plist or .json file of a project, choosing PlistHelper or JSONFileHelper
 * by file suffix; any other suffix only logs. It runs at priority 20 with no network requirement
 * and is tagged with the project name.
 */
package com.aldadex.general.threads;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.plist.PlistHelper;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class ParseJob extends Job {
	
	private static final String TAG = "ParseJob";
	
	private Global appState;

	private String filename;
	private String projectName;

	public ParseJob(String filename, String projectName, Global appState) {
		super(new Params(20).addTags(projectName));
		this.filename = filename;
		this.projectName = projectName;
		this.appState = appState;
	}

	protected ParseJob(Params params) {
		super(params);
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		LogHelper.debug(TAG, "Parse job run: "+filename);
		// The same suffix test DownloadJob uses for its hash checks.
		if(filename.endsWith(".plist")) {
			PlistHelper.parseFile(filename, filename, projectName, appState);
		} else if(filename.endsWith(".json")) {
			JSONFileHelper.parseFile(filename, filename, projectName, appState);
		}
		LogHelper.debug(TAG, "Parse job run completed: "+filename);
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {

	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		return null;
	}
	
}
