/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a local notification
 * through Notifyer; it also logs new registration tokens.
 */
package com.aldadex.general;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.notifyer.Notifyer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    private String TAG = "MyFcmListenerService";

    @Override
    public void onNewToken(String token) {
        LogHelper.debug(TAG, "FCM - Conference: onNewToken(): " + token);
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        remoteMessage.getFrom();
        // The payload is a string map, and the keys read from it are title, message and project.
        Map data = remoteMessage.getData();

        LogHelper.debug(TAG, "FCM - Conference: onMessage()");
        LogHelper.debug(TAG, "FCM - data: " + data);

        try{
            // Each value is URL-decoded as UTF-8, which turns "+" into a space and %xx escapes
            // into characters. A missing key gives an empty string.
            String title = data.containsKey("title") ? URLDecoder.decode((String)data.get("title"), "UTF-8") : "";
            String msg = data.containsKey("message") ? URLDecoder.decode((String)data.get("message"), "UTF-8") : "";
            String time = data.containsKey("project") ? URLDecoder.decode((String)data.get("project"), "UTF-8") : "";

            // The project value goes in as both the third and the fourth argument.
            Notifyer.showNotification(title, msg, time, time, Global.getAppState());
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }
}
