/*
 * Looks up one self-test by session id. It picks the client: the user's own, or the default client
 * resource when no user is logged in. It then takes the first project whose owner equals the app's
 * project name, parses that project's self-test plist, and returns the first test with a matching
 * session id, or null.
 */
package com.aldadex.general.cme;

import com.aldadex.general.R;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;

import java.util.ArrayList;

public class CMEHelper {
	
	public static CMESelfTest getSelfTestToSessionId(
			CMEUser user, String assignedClient,int id, Global appState){
		
		ArrayList<CMEProject> projects = null;
		if(user != null){
			projects = appState.getCMEProjectsList(user.getClient());

		}else{
			//Not logged in, we only consider default client
			projects = appState.getCMEProjectsList(appState.getString(R.string.cme_client));
		}
		
		ArrayList<CMESelfTest> selfTests = null;
		for(CMEProject p : projects){
			if(p.getBelongsTo().equals(appState.getProjectName())){
				if(user != null){
					selfTests = PlistHelper.parseSelfTestList("cme_self_tests_"+ p.getId() +".plist", user.getClient(), appState);
					
				}else{
					//Not logged in
					selfTests = PlistHelper.parseSelfTestList("cme_self_tests_"+ p.getId() +".plist",
							appState.getString(R.string.cme_client), appState);
				}
				// Only the first matching project is read, so later projects with the same owner
				// are never searched.
				break;
			}
		}
		
		CMESelfTest desiredSelfTest = null;
		if(selfTests != null){
			for(CMESelfTest st : selfTests){
				// Matching is on session id, not test id, and a duplicated id yields the entry
				// that comes first in the parsed list.
				if(st.getSessionId() == id){
					desiredSelfTest = st;
					break;
				}
			}
		}
		
		return desiredSelfTest;
	}
}
