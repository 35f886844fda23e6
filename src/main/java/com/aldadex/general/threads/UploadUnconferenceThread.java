/*
 * Registers or unregisters the device for one unconference event in a single blocking POST on the
 * caller's thread. The result updates a pending-upload record in appState. A 200 reply clears the
 * event's entry, and any other outcome stores the event id with the register flag.
 */
package com.aldadex.general.threads;

import com.aldadex.general.constant.Constant;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

public class UploadUnconferenceThread {
	
	private static final String TAG = "UploadUnconferenceThread";
	
	private String eventId;
	private Global appState;
	private String register;
	private boolean registerBool;
	private String id;

	public UploadUnconferenceThread(String evtId, Global c, boolean reg) {
		this.eventId = evtId;
		this.appState = c;
		// The server gets the flag as the text "true" or "false", while the boolean is kept for
		// the pending record.
		this.register = (reg) ? "true" : "false";
		this.registerBool = reg;
		// The device id is fixed when the object is built.
		this.id = this.appState.getDeviceId_2();
	}
	
	public void uploadUnconference() {
		SyncHttpClient client = new SyncHttpClient(false, 80, 443);
		RequestParams requestParams = new RequestParams();
		requestParams.put("project", appState.getProjectName());
		requestParams.put("id", "" + this.eventId);
		requestParams.put("register", this.register);
		requestParams.put("phoneId", this.id);

		client.post(Constant.baseUrlKAS + "unconference", requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] header, byte[] bytes) {
				LogHelper.debug(TAG, "uploadUnconference - fetch succesfull");
				LogHelper.debug(TAG, "uploadUnconference - Response, status code: "+status+", resp: "+(bytes != null ? new String(bytes) : ""));
				// The HTTP client calls onSuccess for any 2xx status, so a 204 reply falls into
				// the else branch and the event stays pending.
				if(status == 200) {
					appState.removeUploadToUnconference(""+eventId);
				} else {
					appState.addUploadToUnconference(""+eventId, registerBool);
				}

			}
			
			@Override
			public void onFailure(int status, Header[] header, byte[] bytes, Throwable e) {
				LogHelper.debug(TAG, "uploadUnconference - OnFail: " + status + ", Throw: " + e);
				// Network errors and statuses of 300 or more also keep the event pending with its
				// register flag.
				appState.addUploadToUnconference(""+eventId, registerBool);
			}
		});
	}
}
