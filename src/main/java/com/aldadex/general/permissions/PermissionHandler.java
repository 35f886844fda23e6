package com.aldadex.general.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.aldadex.general.global.Global;

import java.util.ArrayList;

/**
 * Class to handle permissions
 */

public class PermissionHandler {
    /** Method to check if device can use permissions */
    public static boolean usesRuntimePermissions(){

        // Runtime permissions exist only above LOLLIPOP_MR1, that is from API 23.
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**Method to check if app has the given permission */
    public static boolean hasPermission(String p_permission, Activity activity){

        if (usesRuntimePermissions()){
            return (PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission(p_permission));
        } else {
            // Below API 23 permissions are granted at install, so they count as held.
            return true;
        }
    }

    /** Method to check if app should ask user for the given permission again. */
    private static boolean shouldWeAsk(String p_permission) {

        Global appState = Global.getAppState();
        // The preference is keyed by the permission name itself. A missing key means the user may
        // be asked.
        return (appState.getSharedPreferences().getBoolean(p_permission, true));
    }

    /** Method to request for permissions defined in String-array */
    public static void requestPermissions(String[] permissions, Activity activity){

        // Results come back to onRequestPermissionsResult with request code 200.
        activity.requestPermissions(permissions, 200);
    }

    /**
     * Returns the permissions that are neither held nor suppressed by preference. An empty list
     * means nothing needs requesting.
     */
    public static ArrayList<String> checkIfShouldRequestPermissions(String[] permissions, Activity activity) {

        ArrayList<String> permToRequest = new ArrayList<String>();

        for(String perm : permissions) {

            if(!hasPermission(perm, activity)){

                if(shouldWeAsk(perm)){

                    permToRequest.add(perm);
                }
            }
        }
        return permToRequest;
    }
}
