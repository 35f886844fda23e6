/*
 * Handles a refreshed Firebase instance token. It stores the token in the root shared preferences,
 * then re-registers with Atlas when that is enabled and an Atlas id exists. It then posts the
 * token to the PushDatabase endpoint and logs the reply. A failure in the HTTP step is printed and
 * does not undo the stored token.
 */
package com.aldadex.general;

import com.aldadex.general.constant.Constant;

import android.content.SharedPreferences;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private String TAG = "MyInstanceIDListenerService ";

    @Override
    public void onTokenRefresh() {

        String regId = FirebaseInstanceId.getInstance().getToken();
        LogHelper.debug(TAG, "FCM - Refreshed token: " + regId);

        Global global = (Global) this.getApplicationContext();

        // commit writes synchronously, so push_id is persisted before the HTTP post below.
        SharedPreferences.Editor editor = global.getSharedPreferencesRoot().edit();
        editor.putString("push_id", regId);
        editor.commit();

        if (global.getSL().isUseAtlas()) {
            if (global.hasAtlasId()) {
                global.registerAppForPushToAtlas(global.getAtlasId(), false);
            }
        }

        HttpURLConnection con = null;
        try {
            // Form body sent as application/x-www-form-urlencoded, carrying the project name, the
            // token, register=true and the operating system.
            String urlParameters = "project=" + getString(R.string.project_name) + "&id=" + regId + "&register=true&operating=android";

            URL u = new URL(Constant.baseUrlKAS + "PushDatabase");

            con = (HttpURLConnection) u.openConnection();
            con.setRequestMethod("POST");

            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            con.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
            con.setRequestProperty("Content-Language", "en-US");

            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            // The body must be written before getInputStream is called, because reading the input
            // waits for the server's reply.
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            InputStream is = con.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            String line;
            StringBuffer response = new StringBuffer();
            // Reply lines are joined with carriage returns so the whole reply goes into one log
            // entry.
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();

            LogHelper.debug(TAG, "FCM - " + response.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection whether or not the request
            // succeeded.
            if (con != null) {
                con.disconnect();
            }
        }

    }

}
