package com.aldadex.general.global;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.cme.CMELoginActivity;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ExhibitorScanLoginActivity;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.googleMapsView.GoogleMapsView;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.messageBoard.MessageBoardActivity;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.operation.trainingCalendar.TrainingCalendarActivity;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.profile.ProfileLoginActivity;
import com.aldadex.general.profile.kardvaskProfile.KardvaskProfileLoginActivity;
import com.aldadex.general.projects.ProjectsActivity;
import com.aldadex.general.push.PushListView;
import com.aldadex.general.scheduleView.GraphicalSchedule;
import com.aldadex.general.scheduleView.GraphicalScheduleRotate;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Application object that also holds the menu click handlers. Each handler opens one screen,
 * passing the item's title and, where needed, its object and secondary object as extras.
 */
public class Global extends MultiDexApplication {

    private void showHomeOnClick(Activity act) {
        Intent intent = new Intent(act, ConferenceHomeActivity.class);
        // If the home screen is already in the back stack, every activity above it is finished and
        // home is reused instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
    }

    private void projectsButtonOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProjectsActivity.class);
        // The side image is shown only when the item carries a non-empty object. getObject must
        // not be null, or length() throws.
        if (push.getObject().length() > 0) {
            intent.putExtra("show_side_image", true);
        } else {
            intent.putExtra("show_side_image", false);
        }
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    private void allProjectsButtonOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProjectsActivity.class);
        intent.putExtra("title", push.getTitle());
        intent.putExtra("only_projects", true);
        if (push.getObject().length() > 0) {
            intent.putExtra("show_side_image", true);
        } else {
            intent.putExtra("show_side_image", false);
        }
        act.startActivity(intent);
    }

    private void downloadedProjectsButtonOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProjectsActivity.class);
        intent.putExtra("only_downloaded", true);
        if (push.getObject().length() > 0) {
            intent.putExtra("show_side_image", true);
        } else {
            intent.putExtra("show_side_image", false);
        }
        act.startActivity(intent);
    }

    private void abstractButtonOnClick(String type, Activity act) {
        Intent intent = new Intent(act, AbstractListView.class);
        intent.putExtra("listType", ListType.ABSTRACTS);
        act.startActivity(intent);
    }

    /**
     * Collects the schedule entries that isOngoing reports for the current day and time, then
     * lists them.
     */
    private void programOngoingButtonOnClick(String secondaryObject, Activity activity) {
        ArrayList<PdfObject> list = getSchemeList();

        int today = DateHelper.getTodaySchemeDetail();
        DateTime date = new DateTime();
        int hour = date.getHourOfDay();
        int minute = date.getMinuteOfDay();
        ArrayList<Integer> events = new ArrayList<>();
        for (PdfObject pdf : list) {
            if (pdf.isOngoing(today, hour, minute, true)) {
                events.add(pdf.getId());
            }
        }
        // With no ongoing events a dialog is shown instead of opening an empty list.
        if (events.size() == 0) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.no_ongoing_events_title)
                    .content(R.string.no_ongoing_events_message)
                    .positiveText(R.string.ok)
                    .show();
        } else {
            Intent intent = new Intent(activity, AbstractListView.class);
            intent.putExtra("listType", ListType.PROGRAM_ONGOING);
            // Only the ids of ongoing entries are passed, and the list screen resolves them
            // itself.
            intent.putExtra("events", events);
            activity.startActivity(intent);
        }
    }

    public void exhibitorsButtonOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ExhibitorListView.class);
        intent.putExtra("listType", ListType.EXHIBITORS);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    private void authorButtonOnClick(Pushable push, Activity act, boolean isGuestSpeaker, boolean isModerator) {
        String title = push.getTitle();
        Intent intent = new Intent(act, AuthorListView.class);
        intent.putExtra("listType", ListType.AUTHORS);
        intent.putExtra("title", title);
        intent.putExtra("guest_speakers", isGuestSpeaker);
        intent.putExtra("just_authors_and_moderators", isModerator);
        act.startActivity(intent);
    }

    private void scheduleButtonOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProgramListView.class);
        intent.putExtra("listType", ListType.SCHEDULE);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    /**
     * The object is passed through unparsed as the category id to filter by.
     */
    private void scheduleButtonWithFilterCategoryOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProgramListView.class);
        intent.putExtra("listType", ListType.SCHEDULE);
        intent.putExtra("title", push.getTitle());
        intent.putExtra("filter_category_id", push.getObject());
        act.startActivity(intent);
    }

    private void scheduleButtonWithFilterDaysOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProgramListView.class);
        intent.putExtra("listType", ListType.SCHEDULE);
        intent.putExtra("title", push.getTitle());
        // Both object and secondary object must be integer strings such as "1" and "3". Otherwise
        // parseInt throws NumberFormatException and no screen opens.
        intent.putExtra("filter_day_start", Integer.parseInt(push.getObject()));
        intent.putExtra("filter_day_end", Integer.parseInt(push.getSecondaryObject()));
        act.startActivity(intent);
    }

    private void graphicalScheduleButtonOnClick(String object, Activity act) {
        Intent intent = new Intent(act, GraphicalSchedule.class);
        intent.putExtra("listType", ListType.SCHEDULE);
        intent.putExtra("noAnimationOnBack", true);
        act.startActivity(intent);
    }

    private void graphicalScheduleRotateButtonOnClick(String object, Activity act) {
        Intent intent = new Intent(act, GraphicalScheduleRotate.class);
        intent.putExtra("listType", ListType.SCHEDULE);
        intent.putExtra("noAnimationOnBack", true);
        act.startActivity(intent);
    }

    private void QRButtonOnClick(Activity act) {
        IntentIntegrator integrator = new IntentIntegrator(act);
        // The scan result comes back to act's onActivityResult. ALL_CODE_TYPES accepts any barcode
        // format the scanner supports.
        integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    /**
     * Breakout sessions reuse the graphical schedule, filtered by the workshop type in the object
     * and opened on day index 0.
     */
    private void breakoutSessionsButtonOnClick(String type, Pushable push, Activity act) {
        Intent intent = new Intent(act, GraphicalSchedule.class);
        intent.putExtra("listType", ListType.BREAKOUT_SESSIONS);
        intent.putExtra("noAnimationOnBack", true);
        intent.putExtra("workshopType", push.getObject());
        intent.putExtra("currentDay", 0);
        act.startActivity(intent);
    }

    private void myEventButtonOnClick(String type, Pushable push, Activity act) {
        String title = push.getTitle();
        Intent intent = new Intent(act, MyEventListView.class);
        intent.putExtra("title", title);
        act.startActivity(intent);
    }

    private void myNotesButtonOnClick(String type, Pushable push, Activity act) {
        Intent intent = new Intent(act, FavoriteNotesListView.class);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    private void myScheduleButtonOnClick(String type, Pushable push, Activity act) {
        Intent intent = new Intent(act, ProgramListView.class);
        intent.putExtra("listType", ListType.SCHEDULE_FAVORITES);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    private void aboutButtonOnClick(String project, Pushable push, boolean imageOnSide, Activity act) {
        Intent intent = new Intent(act, InfoListView.class);
        intent.putExtra("type", "aldadex");
        LogHelper.debug("Global", "aboutButtonOnClick() - 1");
        if (push.getObject().length() > 0) {
            String objectStr = push.getObject();
            // Strips one leading slash so the list name is relative. For example "/about.plist"
            // becomes "about.plist". An empty object falls back to the project's own about list.
            intent.putExtra("list", (objectStr.startsWith("/") ? objectStr.substring(1) : objectStr));
        } else {
            intent.putExtra("list", getAboutInfoList(getProjectName()));
        }
        LogHelper.debug("Global", "aboutButtonOnClick() - 2");
        intent.putExtra("title", push.getTitle());
        // The secondary object is read as the side image only when imageOnSide is set.
        if (imageOnSide) {
            intent.putExtra("imageOnSide", push.getSecondaryObject());
        }
        // The "ngf" root project gets the plain list layout.
        if (getRootProjectName().equals("ngf")) {
            intent.putExtra("use_only_list", true);
        }
        act.startActivity(intent);
    }

    private void mapButtonOnClick(Pushable push, SlidingMenuActivity act) {
        String title = push.getTitle();

        // Looks for a downloaded map.png first and falls back to a bundled resource. A resource id
        // of 0 means no such resource, so the image counts as present if either lookup finds it.
        boolean fileExists = false;
        try {
            File image = getFile("map.png");
            if (image.exists() && image.isFile()) {
                fileExists = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        LogHelper.debug("Global", "mapButtonOnClick, fileExists: " + fileExists);
        if (!fileExists) {
            int rawID = getResourceIDFromFile("map.png");
            if (rawID != 0) {
                fileExists = true;
            } else {
                fileExists = false;
            }
            LogHelper.debug("Global", "rawID: "+rawID);
        }

        LogHelper.debug("Global", "mapButtonOnClick, raw fileExists: " + fileExists);
        ArrayList<MapObject> mapList = getMapList(getProjectName());
        LogHelper.debug("Global", "mapList.size(): " + mapList.size());
        for (MapObject mo : mapList) {
            LogHelper.debug("Global", "Mo: " + mo.getId() + ", " + mo.getTitle());
        }
        // More than one map always goes to the chooser. With at most one map and no map image, a
        // "file missing" message is shown. Otherwise MapMain opens, with the map object only when
        // exactly one exists.
        if(mapList.size() > 1 || !fileExists) {
            if(getMapList(getProjectName()).size() > 1) {
                Intent intent = new Intent(act, MapChooseListView.class);
                intent.putExtra("title", title);
                act.startActivity(intent);
            } else {
                showPushMessage(
                        getString(R.string.file_missing),
                        getString(R.string.check_back_later),
                        null,
                        act
                );
            }
        } else {
            Intent intent = new Intent(act, MapMain.class);
            if (mapList.size() == 1) {
                intent.putExtra("map_object", mapList.get(0));
            }
            LogHelper.debug("Global", "Title: " + title);
            intent.putExtra("title", title);
            act.startActivity(intent);
        }
    }

    private void peopleButtonOnClick(Pushable push, Activity act) {
        // replaceFirst removes the first slash wherever it is, not only a leading one. For example
        // "/people.plist" becomes "people.plist", and "dir/a.plist" becomes "dira.plist".
        String object = push.getObject().replaceFirst("/", "");
        LogHelper.debug("Global", "Filename: " + object);
        String title  = push.getTitle();
        Intent intent = new Intent(act, AttendersListView.class);
        intent.putExtra("listType", ListType.ATTENDERS);
        intent.putExtra("title", title);
        intent.putExtra("Object", object);
        act.startActivity(intent);
    }

    private void pdfButtonOnClick(Pushable push, SlidingMenuActivity act) {
        LogHelper.debug("Global", "pdfButtonOnClick()");
        try {
            // A missing file surfaces as FileNotFoundException and is reported to the user as
            // "file missing, check back later" rather than failing.
            openPDFInternal(getFile(push.getObject()), push.getTitle(), act);
        } catch (FileNotFoundException e) {
            showPushMessage(getString(R.string.file_missing), getString(R.string.check_back_later), null, act);
            e.printStackTrace();
        }
    }

    private void poweredByButtonOnClick(Pushable push, Activity act) {
        // Opens the link with an empty title, unlike the contact button, which passes the item
        // title.
        openBrowser(push.getObject(), "", act);
    }

    private void contactButtonOnClick(Pushable push, Activity act) {
        openBrowser(push.getObject(), push.getTitle(), act);
    }

    private void personalReplicaButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent = new Intent(this, InfoListView.class);
        // With no cached humor list, a fetch of humor_outer.plist is queued and the list is parsed
        // from that file right away, so the screen still gets a list.
        if(getHumorFoodList() == null) {
            addDownloadJob("/humor_outer.plist", getProjectName(), null);
            intent.putExtra("list", PlistHelper.parseAboutList("humor_outer.plist", getProjectName(), this));
        } else {
            intent.putExtra("list", getHumorFoodList());
        }
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    private void generalNoteButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent2 = new Intent(act, NoteView.class);
        // This note is only a probe for indexOf, so a match depends on Note.equals treating it as
        // equal to the stored general note. With no match the index is -1 and nothing opens.
        Note suchNote = new Note("-1", "", getString(R.string.note_general));
        int index = getNoteList().indexOf(suchNote);
        if (index >= 0) {
            Note note = getNoteList().get(index);
            intent2.putExtra("type", "author");
            intent2.putExtra("note", note);
            intent2.putExtra("from", true);
            intent2.putExtra("title", push.getTitle());
            act.startActivity(intent2);
        }

    }

    private void cmeMainButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent = new Intent(act, CMELoginActivity.class);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    private void cpupCalculatorButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent = new Intent(act, CPUPCalculator.class);
        act.startActivity(intent);
    }

    private void pushButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent = new Intent(act, PushListView.class);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    private void newsButtonOnClick(String project, Pushable push, Activity act) {
        Intent intent = new Intent(act, PushListView.class);
        intent.putExtra("title", push.getTitle());
        intent.putExtra("is_news_feed", true);
        act.startActivity(intent);
    }

    private void messageBoardOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, MessageBoardActivity.class);
        intent.putExtra("title", push.getTitle());
        intent.putExtra("event_id", push.getObject());
        act.startActivity(intent);
    }

    private void googleMapsOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, GoogleMapsView.class);
        intent.putExtra("title", push.getTitle());
        act.startActivity(intent);
    }

    private void exhibitorScanOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ExhibitorScanLoginActivity.class);
        act.startActivity(intent);
    }

    private void profileOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, ProfileLoginActivity.class);
        act.startActivity(intent);
    }

    private void kardvaskProfileOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, KardvaskProfileLoginActivity.class);
        act.startActivity(intent);
    }

    private void trainingCalendarOnClick(Pushable push, Activity act) {
        Intent intent = new Intent(act, TrainingCalendarActivity.class);
        act.startActivity(intent);
    }

    /**
     * Returns -1 when the package cannot be found, so callers must treat -1 as "unknown".
     */
    public int getVersionCode(){
        int v = -1;
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }
}
