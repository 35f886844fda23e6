/*
 * Logs an attendee in for the kardvask projects through the login servlet under baseUrlKAS. On
 * success it builds an AppProfileUser from the returned JSON, stores it in Global, and copies its
 * favourized event ids into the program favourites. The profile text gets one more line that says
 * whether the user holds a banquet ticket.
 */
package com.aldadex.general.profile.kardvaskProfile;

import com.aldadex.general.R;
import com.aldadex.general.constant.Constant;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.AppProfileUser;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.profile.ProfileLoginActivity;

import org.json.JSONObject;

/**
 * Attendee login of the kardvask projects: kept as ACTIVE_KARDVASK_PROFILE_USER, the server's
 * favourite events become the program favourites.
 */
public class KardvaskProfileLoginActivity extends ProfileLoginActivity {

    @Override
    protected String getLoginUrl() {
        return Constant.baseUrlKAS + "AppProfileUserServlet";
    }

    @Override
    protected void onLoggedIn(JSONObject json) {
        AppProfileUser user = new AppProfileUser(json);
        Global.setLoggedInAppProfileUser(user);
        Global.getAppState().setProgramFavoritesFromIds(user.getFavorizedEventIds());
    }

    @Override
    protected NameObject getProfileUser() {
        return Global.getLoggedInKardvaskProfileUser();
    }

    @Override
    protected void logOut() {
        Global.removeLoggedInKardvaskProfileUser();
    }

    @Override
    protected String getProfileInfo(NameObject user) {
        // Casts to AppProfileUser, so the user passed in must be one. Picks the banquet or
        // no-banquet string and appends it on its own line after the base profile info.
        String ticket = getString(((AppProfileUser) user).hasBanquetTicket() ? R.string.profile_banquet_ticket : R.string.profile_no_banquet_ticket);
        return super.getProfileInfo(user) + "\n" + ticket;
    }
}
