/*
 * Sends the current project's selected category ids, with the stored push id, to the server in one
 * blocking POST. Despite its name it starts no thread and runs on the caller's thread. The
 * response is only logged, so a failed upload is neither retried nor recorded.
 */
package com.aldadex.general.threads;

import com.aldadex.general.constant.Constant;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.HashSet;

public class UploadCategoriesThread {
	
	private static final String TAG = "UploadCategoriesThread";
	
	private Global appState;
	private String id;

	public UploadCategoriesThread(Global c) {
		appState = c;
		// Read once when the object is built and defaults to "" when no push id is stored.
		id = appState.getSharedPreferencesRoot().getString("push_id", "");
	}
	
	public void uploadCategories() {
		HashSet<Integer> catInt = appState.getSelectedCategoriesIdNew(appState.getProjectName());
		HashSet<String> catString = new HashSet<String>();
		
		for(int in : catInt) {
			// Example: ids {3, 7} become strings {"3", "7"}.
			catString.add(""+in);
		}
		
		SyncHttpClient client = new SyncHttpClient(false, 80, 443);
		RequestParams requestParams = new RequestParams();
		requestParams.put("project", appState.getProjectName());
		Gson g = new Gson();
		// Gson writes the set as a JSON array such as ["3","7"], in HashSet iteration order, which
		// is not fixed.
		requestParams.put("categories", g.toJson(catString));
		requestParams.put("phone_id", this.id);
		client.post(Constant.baseUrlKAS + "UploadCategoriesApp", requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogHelper.debug(TAG, "UploadCategoriesThread - fetch succesfull");
				LogHelper.debug(TAG, "UploadCategoriesThread - Response, status code: "+statusCode+", resp: "+(responseBody != null ? new String(responseBody) : ""));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug(TAG, "UploadCategoriesThread - OnFail: " + statusCode + ", Throw: " + error);
			}
		});
	}
}
