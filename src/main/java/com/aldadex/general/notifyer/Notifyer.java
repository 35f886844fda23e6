/*
 * Decides whether an incoming push message belongs to a project this app holds, and if so posts a
 * system notification for it. hasProjectName is the filter: it checks the app's own project name,
 * then atlas ids, downloaded projects and downloaded app users, all read from the Global
 * application object. showNotification runs that filter first, then picks which activity a tap
 * opens and builds a high-importance notification with the project's icon and a back stack.
 * showChatNotification posts a simpler notification with no filter, on a separate per-project chat
 * channel.
 */
package com.aldadex.general.notifyer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.projects.ProjectsActivity;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.projects.Project;

import java.io.File;
import java.util.ArrayList;

public class Notifyer {
    private static final String TAG = "Notifyer";

    /**
     * Returns true if the push matches anything the app holds, and false for a null project. The
     * checks run in order and the first match wins: the app's own project_name string, then the
     * app's atlas id, then each downloaded project under the root project (by name or atlas id),
     * then each downloaded app user (by project string or its project's atlas id). Example:
     * project "X" matches no name, but the atlas id equals one downloaded project's atlas id, so
     * the result is true.
     */
    public static boolean hasProjectName(String notificationProject, String notificationAtlasId, Context context) {
        if(notificationProject == null){
            return false;
        }
        // This match returns before Global is touched, so the app's own project never depends on
        // downloaded data.
        if (notificationProject.equals(context.getString(R.string.project_name))) {
            return true;
        } else {
            Global appState = (Global) context.getApplicationContext();

            LogHelper.debug(TAG, "atlasId: " + notificationAtlasId);
            LogHelper.debug(TAG, "appState.getAtlasId(): " + appState.getAtlasId());

            // A non-null atlas id is accepted when it equals the app's own atlas id.
            if (notificationAtlasId != null && appState.hasAtlasId() && notificationAtlasId.equals(appState.getAtlasId())) {
                return true;
            }

            ArrayList<Project> projects = appState.getDownloadedProjectsList(appState.getRootProjectName());
            LogHelper.debug(TAG, "projects: " + projects);
            if (projects != null) {
                for (Project p : projects) {
                    LogHelper.debug(TAG, "Project atlas id: " + p.getAtlasId());
                    // The name is compared first; the atlas id is compared only when both sides
                    // are non-null.
                    if (p.getName().equals(notificationProject) ||
                            (notificationAtlasId != null && p.getAtlasId() != null && p.getAtlasId().equals(notificationAtlasId))) {
                        return true;
                    }
                }
            }

            ArrayList<AppUser> appUsers = appState.getDownloadedProjectListAppUsers();
            LogHelper.debug(TAG, "appUsers: " + appUsers);
            if (appUsers != null) {
                LogHelper.debug(TAG, "appUsers.size(): " + appUsers.size());
                for (AppUser au : appUsers) {
                    LogHelper.debug(TAG, "appUser, project: " + au.getProjectStr());
                    // The project's atlas id is read only when the project string differs and a
                    // notification atlas id was given.
                    if (au.getProjectStr().equals(notificationProject) ||
                            (notificationAtlasId != null && au.getProject().getAtlasId() != null && au.getProject().getAtlasId().equals(notificationAtlasId))) {
                        return true;
                    }
                }
            }
        }

        // Reached when the project is not the app's own and no atlas id, project or app user
        // matched.
        return false;
    }

    public static void showNotification(String title, String description, String notificationProject, String notificationAtlasId, Context context) {
        LogHelper.debug(TAG, "showNotification, project: " + notificationProject + ", title: " + title + ", message: " + description);
        // This log line calls hasProjectName itself, so the filter runs twice on every call.
        LogHelper.debug(TAG, "showNotification, hasProjectName, project: " + notificationProject + ", atlasId: " + notificationAtlasId + ", has: " + hasProjectName(notificationProject, notificationAtlasId, context));

        // Pushes for projects the app does not hold are logged and dropped without a notification.
        if (!hasProjectName(notificationProject, notificationAtlasId, context)) {
            LogHelper.debug(TAG, "Recieved push to project: " + notificationProject);
            return;
        }

        Global appState = (Global) context.getApplicationContext();
        Intent intent;
        // The tap target depends on the state. With downloaded app users, it opens
        // ConferenceHomeActivity, unless the current project is the app's own, which opens
        // ProjectsActivity limited to downloaded projects. With no users, it opens
        // ConferenceHomeActivity.
        ArrayList<AppUser> appUsers = appState.getDownloadedProjectListAppUsers();
        if(appUsers.size() > 0){
            LogHelper.debug(TAG, "hasActiveProject - appUsers.size(): " + appUsers.size());
            if(!appState.getProjectName().equals(appState.getString(R.string.project_name))){
                intent = new Intent(context, ConferenceHomeActivity.class);
            } else {
                intent =  new Intent(context, ProjectsActivity.class).putExtra(ProjectsActivity.ONLY_DOWNLOADED, true);
            }
        } else {
            intent =  new Intent(context, ConferenceHomeActivity.class);
        }

        // The opened activity receives the title, message and project as extras.
        intent.putExtra("notificationTitle", title);
        intent.putExtra("notificationMessage", description);
        intent.putExtra("notificationProject", notificationProject);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        // On API 26 and later the notification needs a channel, created once per current project.
        // Example: project "expo" gives id "expo_default_channel_1" and name
        // "expo_default_channel". Android fixes a channel's importance and vibration once it
        // exists, so later calls reuse it as created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = appState.getProjectName() + "_default_channel";
            String channelId = appState.getProjectName() + "_default_channel_1";
            String description2 = appState.getProjectName() + "_default_channel_1";

            if (mNotificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);

                channel.setDescription(description2);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{500, 500, 500});

                mNotificationManager.createNotificationChannel(channel);
            }

            mBuilder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setTicker(description)
                    .setVibrate(new long[]{500, 500, 500});
        } else {
            // Before API 26 there are no channels, so the default notification sound is set on the
            // builder directly.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setSound(soundUri)
                    .setVibrate(new long[]{500, 500, 500});
        }

        // The large icon is the project's icon_152.png from its storage folder, scaled to 100x100.
        // If it fails to load, the notification is posted without one.
        Bitmap bmp = ImageHelper.loadImageWithFullPath(appState.getStoragePath(notificationProject) + File.separator + "icon_152.png", 100, 100, appState);
        if (bmp != null) {
            mBuilder.setLargeIcon(bmp);
        }

        // addParentStack adds the manifest parents of ConferenceHomeActivity beneath the target
        // intent, so Back from the opened screen returns through that chain.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ConferenceHomeActivity.class);
        stackBuilder.addNextIntent(intent);
        // A time-based request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not replace the extras of an older notification.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        (int) System.currentTimeMillis(),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        mBuilder.setContentIntent(resultPendingIntent);

        // The id comes from the current time cut to an int, so a new notification normally does
        // not replace an earlier one. Two posts in the same millisecond share an id.
        int notificationId = (int) System.currentTimeMillis();
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Posts a sound-only, auto-cancelling notification whose ticker is the title and which opens
     * ConferenceHomeActivity. The id is time-based as in showNotification.
     */
    public static void showChatNotification(String title, String description, Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();

        // From Android 8.0 (API 26) a notification needs a channel; chat gets its own per project.
        String channelId = ((Global) context.getApplicationContext()).getProjectName() + "_chat_channel";
        // Below API 26 the channel id passed to the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(channelId) == null) {
            nm.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The builder sets no sound and no auto-cancel; both are added to the built Notification's
        // fields below.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon_144)
                .setTicker(title)
                .setWhen(when)
                .setContentTitle(title)
                .setContentText(description)
                .build();

        // The |= keeps whatever defaults and flags the builder already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent notificationIntent = new Intent(context, ConferenceHomeActivity.class);
        // Request code 0 and an identical intent mean every chat notification shares one
        // PendingIntent, which carries no extras.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = intent;


        int notificationId = (int) System.currentTimeMillis();
        nm.notify(notificationId, notification);
    }

}
