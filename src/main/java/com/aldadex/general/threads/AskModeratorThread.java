/*
 * Sends a user's ask-the-moderator question to a server and reports the outcome through a
 * Callback. The caller builds the object with username, question and event id, plus an optional
 * servlet name, and then calls sendQuestion. That method picks the endpoint from the settings list
 * flag or the servlet, posts the form asynchronously, and calls onUpdate(true) only on HTTP 200,
 * otherwise onUpdate(false).
 */
package com.aldadex.general.threads;

import com.aldadex.general.constant.Constant;

import com.aldadex.general.callBack.Callback;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class AskModeratorThread {

	private static final String TAG = "AskModeratorThread";
	private Callback callback;
	
	private String question;
	private String username;
	private String eventId;
	private String servlet;
	
	private boolean DEBUG = false;
	
	private Global appState;
	
	public AskModeratorThread(String username, String question, String event_id, Callback callback, Global appState){
		super();
		
		this.eventId = event_id;
		this.username = username;
		this.question = question;
		this.callback = callback;
		this.appState = appState;
	}
	
	public AskModeratorThread(String username, String question, String event_id, Callback callback, String servlet,Global appState){
		super();
		
		this.eventId = event_id;
		this.username = username;
		this.question = question;
		this.callback = callback;
		this.appState = appState;
		this.servlet = servlet;
	}
	
	public void sendQuestion(){
		SettingsList sl = appState.getSL();

		LogHelper.debug(TAG, "Starting to send AskModerator()... Id: " + eventId + ", username: " + username + ", " + question);
		
		//Atlas
		LogHelper.debug(TAG, "Send AskModerator(), sl.isUseAtlasAskModerator(): " + sl.isUseAtlasAskModerator());
		// Ports 80 and 443 are passed as the HTTP and HTTPS ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		String url = "";
		if (sl.isUseAtlasAskModerator() == true){
			url = Constant.baseUrlAtlas + "/projects/" + appState.getAtlasId() + "/ask-moderator-question";
		}
		else{
			url = Constant.baseUrlKAS + "askmoderatorupload";
		}
		// A non-empty servlet from the second constructor overrides both choices above, always on
		// the KAS base URL. With the first constructor servlet stays null and this step is
		// skipped.
		if (servlet != null && servlet.length() > 0){
			url = Constant.baseUrlKAS + servlet;
		}
		
		// Fields are sent under both naming schemes (own servlet and Atlas)
		RequestParams params = new RequestParams();
		// project tells the server which event project the question belongs to.
		params.put("project", appState.getProjectName());
		params.put("id", this.eventId);
		params.put("username", this.username);
		params.put("mail", this.username);
		
		params.put("question", this.question);
		params.put("message", this.question);
		
		params.put("phone_id", appState.getDeviceId_2());
		params.put("event_id", this.eventId);
		params.put("questioner", this.username);
		     
        LogHelper.debug(TAG, "sendQuestion, url: " + url);
        
		// post returns at once and the handler runs later, so the result is known only when
		// onUpdate is called, not when sendQuestion returns.
		client.post(url, params, new AsyncHttpResponseHandler() {
		    
			@Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		        
				LogHelper.debug(TAG, "fetch succesfull");
		       
		        LogHelper.debug(TAG, "Response, status code: " + statusCode + ", resp: " + (response != null ? new String(response) : ""));
                // Any other success code, for example 201, is still reported to the callback as
                // false.
                if (statusCode == 200){
                        callback.onUpdate(true);
                }
                else{
                	callback.onUpdate(false);
                }
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                LogHelper.debug(TAG, "OnFail: " + statusCode + ", Throw: " + e);
                callback.onUpdate(false);
		    }
		});
	}
	
}
