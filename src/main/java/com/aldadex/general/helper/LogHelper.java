/*
 * Accepts debug messages and discards them, since debug has an empty body.
 */
package com.aldadex.general.helper;

public class LogHelper {

    public static void debug(String TAG, String msg) {
    }
}
