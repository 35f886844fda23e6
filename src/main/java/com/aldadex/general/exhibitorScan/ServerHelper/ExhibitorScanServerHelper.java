/*
 * Keeps the logged-in exhibitor's scanned persons, stored in the app state under
 * "exhibitor_scans", in step with one servlet. Every request is a POST whose form fields come from
 * userParams, which returns null when no exhibitor user is logged in; callers then report failure
 * without contacting the server. Uploads and edits go through sendPerson, which marks the person
 * as uploaded on HTTP 200. The get call parses a JSON array and merges it into the local list. The
 * async client serves screen callers, while the sync client blocks the calling thread for the
 * batch upload.
 */
package com.aldadex.general.exhibitorScan.ServerHelper;

import com.aldadex.general.callBack.Callback;
import com.aldadex.general.constant.Constant;
import com.aldadex.general.exhibitorScan.ExhibitorUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Syncs the exhibitor's scanned persons ("exhibitor_scans") with the server.
 */
public class ExhibitorScanServerHelper {

    private static final String TAG = "ESServerHelper";
    private static final String URL = Constant.baseUrlKAS + "ExhibitorScanServlet";
    private static final String CATEGORY = "exhibitor_scans";

    private static ExhibitorScanServerHelper instance;

    /**
     * Both clients use port 80 for http and 443 for https.
     */
    private AsyncHttpClient asyncClient = new AsyncHttpClient(false, 80, 443);
    private SyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);

    /**
     * Lazily created on first use; synchronized so concurrent first calls cannot create two
     * instances.
     */
    public static synchronized ExhibitorScanServerHelper getInstance() {
        if (instance == null) instance = new ExhibitorScanServerHelper();
        return instance;
    }

    /**
     * @param async false blocks the calling thread (background use)
     */
    public void uploadPersonToServer(NameObject no, Callback callback, boolean async) {
        sendPerson("upload", no, callback, async);
    }

    public void editPersonOnServer(NameObject no, Callback callback, boolean async) {
        sendPerson("edit", no, callback, async);
    }

    /**
     * Replaces the local scans with the server's list, keeping local ones not yet synced.
     * Calls callback.onUpdate(success) when done.
     */
    public void getScannedPersonsFromServer(final Callback callback) {
        RequestParams params = userParams("get");
        if (params == null) {
            callback.onUpdate(false);
            return;
        }
        asyncClient.post(URL, params, new AsyncHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Any status other than 200 counts as failure even though the response arrived,
                // and the body is then not parsed.
                boolean ok = statusCode == 200;
                if (ok) {
                    try {
                        // The merged list is stored only after the whole array parses, so a
                        // JSONException partway through leaves the local scans unchanged.
                        mergeServerPersons(new JSONArray(new String(response)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ok = false;
                    }
                }
                callback.onUpdate(ok);
            }

            @Override public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                LogHelper.debug(TAG, "get failed: " + statusCode);
                callback.onUpdate(false);
            }
        });
    }

    /**
     * Sends every scan that is not uploaded, or whose edit is not synced. Blocks.
     */
    public void uploadNotUploadedAndModifiedPersons() {
        if (Global.getLoggedInExhibitorUser() == null) return;
        // Iterates over a copy, so the loop is unaffected if the stored list changes while the
        // blocking sends run.
        for (NameObject no : new ArrayList<>(Global.getAppState().getAttenderFavoritesList(CATEGORY))) {
            // An unsynced person is always sent as "upload", even if edited since. "edit" is used
            // only for persons already on the server.
            if (!no.isSyncedToServer()) {
                uploadPersonToServer(no, null, false);
            } else if (!no.isModificationSyncedToServer()) {
                editPersonOnServer(no, null, false);
            }
        }
    }

    private void sendPerson(String action, final NameObject no, final Callback callback, boolean async) {
        RequestParams params = userParams(action);
        if (params == null) {
            if (callback != null) callback.onUpdate(false);
            return;
        }
        params.put("person", no.toJSON().toString());
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The list is marked only on status 200. The callback may be null, as in the batch
                // upload.
                if (statusCode == 200) {
                    // Upload and edit use the same marking, by id.
                    Global.getAppState().setNameObjectUploadedToAttenderFavorites(no.getId(), true, CATEGORY);
                }
                if (callback != null) callback.onUpdate(statusCode == 200);
            }

            @Override public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                LogHelper.debug(TAG, "send failed: " + statusCode);
                if (callback != null) callback.onUpdate(false);
            }
        };
        // With the sync client, post returns only after the handler has run.
        if (async) {
            asyncClient.post(URL, params, handler);
        } else {
            syncClient.post(URL, params, handler);
        }
    }

    private RequestParams userParams(String action) {
        ExhibitorUser user = Global.getLoggedInExhibitorUser();
        if (user == null) return null;
        RequestParams params = new RequestParams();
        // The action name is both key and value, for example "get=get".
        params.put(action, action);
        params.put("username", user.getUsername());
        params.put("password", user.getPassword());
        params.put("exhibitor_id", "" + user.getExhibitorId());
        params.put("project", Global.getAppState().getProjectName());
        return params;
    }

    /**
     * Server entries replace local ones, with two exceptions, matched by NameObject.equals: local
     * entries never uploaded are appended, and local entries with an unsynced edit overwrite their
     * server copy. Example: server [A, B]; local A edited but unsynced, C never uploaded, D synced
     * but absent on the server. The result is [local A, B, C], and D is dropped.
     */
    private void mergeServerPersons(JSONArray array) throws JSONException {
        Global appState = Global.getAppState();
        ArrayList<NameObject> merged = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            NameObject no = new NameObject();
            no.setAttributesFromExhibitorScan(array.getJSONObject(i));
            // Server copies count as fully synced, so the batch upload skips them.
            no.setSyncedToServer(true);
            no.setModificationSyncedToServer(true);
            merged.add(no);
        }
        for (NameObject local : appState.getAttenderFavoritesList(CATEGORY)) {
            int index = merged.indexOf(local);
            if (index < 0 && !local.isSyncedToServer()) {
                merged.add(local);
            } else if (index >= 0 && !local.isModificationSyncedToServer()) {
                merged.set(index, local);
            }
        }
        appState.setNameObjectsToAttenderFavorites(merged, CATEGORY);
    }
}
