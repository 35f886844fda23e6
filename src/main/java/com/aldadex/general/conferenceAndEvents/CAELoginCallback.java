/*
 * Login outcome callback: success with the user, wrong credentials, or an error.
 */
package com.aldadex.general.conferenceAndEvents;

import com.aldadex.general.login.AppUser;

public interface CAELoginCallback {
    void onSuccess(AppUser appUser);
    void onWrongCredentials();
    void onError();
}
