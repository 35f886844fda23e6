/*
 * Callback interface told when a restricted project has been fetched.
 */
package com.aldadex.general.cme.objects;

public interface CMERestrictedProjectFetchListener {
    void projectFetched();
}
