package com.aldadex.general.global;

import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.bonesupport.timer.BoneSupportTimer;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.diagnoseList.DiagnoseListViewNew;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.operation.OperationListView;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.quizwalk.QuizListView;
import com.aldadex.general.settings.SettingsListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.videoPlayer.VideoPlayer;
import com.aldadex.general.webBrowser.WebBrowser;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Application class that also routes home and sliding-menu buttons to their screens. The settings
 * in sl decide whether info lists are read from JSON or plist files.
 */
public class Global extends MultiDexApplication {
    private SettingsList sl;

    /**
     * Labels for analytics click events. toString() gives the label text, such as "My Meeting" for
     * MY_EVENT, which is what the event uses.
     */
    public static enum GAClickName {
        HOME("Home"),
        PROGRAM("Program"),
        INFO("Info"),
        EXHIBITOR ("Exhibitor"),
        MY_EVENT ("My Meeting"),
        MAP ("Map"),
        CME ("CME"),
        SPEAKER ("Speakers"),
        ABSTRACTS ("Abstracts"),
        ATTENDERS ("Attenders"),
        SPLASH ("Splash"),
        BECAME_ACTIVE ("Became Active"),
        SLIDING_MENU ("Sliding Menu"),
        PROJECT("Project"),
        SPONSOR("Sponsor"),
        CPUP("CPUP"),
        ACTA("ACTA"),
        PATIENT("Patient");


        private final String string;
        GAClickName(String string) { this.string = string; }

        public String toString() {
            return string;
        }
    }

    /**
     * Routes a button by the method string from hb.getMethod(). Both the method and the title must
     * be non-null, because both are dereferenced before any branch runs. A method string that
     * matches no branch does nothing.
     */
    public void homeButtonOnClick(Pushable hb, SlidingMenuActivity sma, GAClickName gaClickName) {
        String m = hb.getMethod();
        LogHelper.debug("Global", "homeButtonOnClick(): " + hb.getMethod());

        if (gaClickName != null) {
            // The event label is the button title, or the method string when the title is empty.
            // An untitled MAP button is logged as "MAP".
            addEvent(gaClickName, "buttonOnClick", hb.getTitle().length() > 0 ? hb.getTitle() : m);
        }
        // The chain stops at the first branch that matches, so moving a branch can change which
        // handler gets a name listed twice. Most names are compared case-sensitively. Only the
        // branches using equalsIgnoreCase accept other casings.
        if (m.equals("EXHIBITORS") || m.equals("EXHIBITOR") || m.equals("exhibitorsButtonOnClick") || m.equals("exhibitorsWaterfallButtonOnClick")) {
            exhibitorsButtonOnClick(hb, sma);
        } else if (m.equals("PEOPLE_AUTHOR_ALL") || m.equals("authorButtonOnClick") || m.equals("authorScheduleButtonOnClick") || m.equals("authorScheduleWaterfallButtonOnClick")) {
            authorButtonOnClick(hb, sma, false, false);
        } else if (m.equals("PEOPLE_GUEST")) {
            authorButtonOnClick(hb, sma, true, false);
        } else if (m.equals("PEOPLE_AUTHOR_SCHEDULE") || m.equals("PEOPLE_SCHEDULE")) {
            authorButtonOnClick(hb, sma, false, true);
        } else if (m.equals("PROGRAM") ||m.equals("scheduleButtonOnClick") || m.equals("listScheduleButtonOnClick") || m.equals("programButtonOnClick")) {
            scheduleButtonOnClick(hb, sma);
        } else if (m.equals("PROGRAM_FILTERED_CATEGORY")) {
            scheduleButtonWithFilterCategoryOnClick(hb, sma);
        } else if (m.equals("PROGRAM_FILTERED_DAYS")) {
            scheduleButtonWithFilterDaysOnClick(hb, sma);
        } else if (m.equals("MY_EVENT") || m.equals("personalButtonOnClick")) {
            myEventButtonOnClick(m, hb, sma);
        } else if (m.equals("PROGRAM_ABSTRACT") || m.equals("ABSTRACT") || m.equals("abstractButtonOnClick") || m.equals("abstractProgramButtonOnClick")) {
            abstractButtonOnClick(m, sma);
        } else if (m.equals("PROGRAM_ONGOING")) {
            programOngoingButtonOnClick(m, sma);
        } else if (m.equals("INFO") || m.equals("aboutButtonOnClick") || m.equals("infoWithFileButtonOnClick") || m.equals("infoButtonOnClick") || m.equals("infoWaterfallButtonOnClick") || m.equals("infoWithFileWaterfallButtonOnClick") || m.equals("aboutWaterfallButtonOnClick")) {
            aboutButtonOnClick(m, hb, false, sma);
        } else if (m.equals("INFO_WITHSIDEIMAGE") || m.equals("infoWithFileAndSideImageButtonOnClick")) {
            aboutButtonOnClick(m, hb, true, sma);
        } else if (m.equals("MAP") || m.equals("mapButtonOnClick")) {
            mapButtonOnClick(hb, sma);
        } else if (m.equals("PEOPLE") || m.equals("peopleButtonOnClick") || m.equals("peopleWaterfallButtonOnClick")) {
            peopleButtonOnClick(hb, sma);
        } else if (m.equals("pdfButtonOnClick")) {
            pdfButtonOnClick(hb, sma);
        } else if (m.equals("personalReplicaButtonOnClick")) {
            personalReplicaButtonOnClick(m, hb, sma);
        } else if (m.equals("breakoutSessionsButtonOnClick")) {
            breakoutSessionsButtonOnClick(m, hb, sma);
        } else if (m.equals("workshopSessionsButtonOnClick")) {
            // Workshop buttons share the breakout handler. Only the method string passed along
            // differs.
            breakoutSessionsButtonOnClick(m, hb, sma);
        } else if (m.equals("PROGRAM_GRAPH") || m.equals("graphicalScheduleButtonOnClick")) {
            graphicalScheduleRotateButtonOnClick(m, sma);
        } else if (m.equals("PROGRAM_GRAPH_FLIPPED")) {
            // The flipped graph uses the same handler as PROGRAM_GRAPH. Only m tells them apart.
            graphicalScheduleRotateButtonOnClick(m, sma);
        } else if (m.equals("WWW") || m.equals("OPEN_CONTACT") || m.equals("openContactButtonOnClick")) {
            contactButtonOnClick(hb, sma);
        } else if (m.equals("poweredByOnClick")) {
            poweredByButtonOnClick(hb, sma);
        } else if (m.equals("chatButtonOnClick")) {
            chatButtonOnClick(hb);
        } else if (m.equals("QR") || m.equals("qrButtonOnClick")) {
            QRButtonOnClick(sma);
        } else if (m.equals("NOTE") || m.equals("generalNoteButtonOnClick")) {
            generalNoteButtonOnClick(m, hb, sma);
        } else if (m.equals("PROJECTS_WITHSIDEIMAGE") || m.equals("projectsWithSideImageButtonOnClick")) {
            projectsButtonOnClick(hb, sma);
        } else if (m.equals("allProjectsButtonOnClick") || m.equals("PROJECTS_ALL")) {
            allProjectsButtonOnClick(hb, sma);
        } else if (m.equals("downloadedProjectsButtonOnClick")) {
            downloadedProjectsButtonOnClick(hb, sma);
        } else if (m.equals("MY_NOTES") || m.equals("myNotesButtonOnClick")) {
            myNotesButtonOnClick(m, hb, sma);
        } else if (m.equals("MY_PROGRAM")) {
            myScheduleButtonOnClick(m, hb, sma);
        } else if (m.equalsIgnoreCase("cme_main")) {
            cmeMainButtonOnClick(m,hb,sma);
        } else if (m.equalsIgnoreCase("INFO_INNER")) {
            LogHelper.debug("Global", "homeButtonOnClick, hb.getObject(): " + hb.getObject() + ", hb.getSecondaryObject(): " + hb.getSecondaryObject());
            ExhibitorObject eo1 = null;

            // Both values are needed: the object names the list file, and the secondary object is
            // the id to find in it. If either is empty, or no entry has that id, nothing opens and
            // no message is shown.
            if (hb.getObject().length() > 0 && hb.getSecondaryObject().length() > 0) {
                // sl must already be set here. Its flag picks the JSON or plist parser for the
                // same list name.
                ArrayList<ExhibitorObject> eos = sl.isUseAtlasInfo() ? JSONFileHelper.parseAboutList(hb.getObject(), getProjectName(), this) : PlistHelper.parseAboutList(hb.getObject(), getProjectName(), this);
                LogHelper.debug("Global", "pu.getSecondaryObject(): " + hb.getSecondaryObject());
                for (ExhibitorObject inner : eos) {
                    LogHelper.debug("Global", "inner.id(): " + inner.getId());
                    // The first entry with a matching id wins.
                    if (inner.getId().equals(hb.getSecondaryObject())) {
                        eo1 = inner;
                        break;
                    }
                }
            }
            if (eo1 != null)
                pushInfoObject(eo1, sma, false);
        } else if (m.equalsIgnoreCase("PROGRAM_INNER")) {
            LogHelper.debug("Global", "homeButtonOnClick, PROGRAM_INNER, hb.getObject(): " + hb.getObject() + ", hb.getSecondaryObject(): " + hb.getSecondaryObject());
            Serializable eo = null;
            // The object must be a decimal event id. A value such as "12a" throws
            // NumberFormatException, which is caught and printed. eo then stays null and no screen
            // opens.
            if (hb.getObject().length() > 0) {
                try {
                    eo = getEventWithId(Integer.parseInt(hb.getObject()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (eo != null) {
                Intent intent = new Intent(sma, AbstractSlideView.class);
                // The event is passed under the key "pdf", which is the key AbstractSlideView
                // receives.
                intent.putExtra("pdf", eo);
                startActivity(intent);
            }
        } else if (m.equalsIgnoreCase("EXHIBITOR_INNER")) {
            LogHelper.debug("Global", "homeButtonOnClick, EXHIBITOR_INNER, hb.getObject(): " + hb.getObject() + ", hb.getSecondaryObject(): " + hb.getSecondaryObject());
            ExhibitorObject eo = null;
            // Lookup errors are only printed. When no exhibitor is found, the click is ignored.
            if (hb.getObject().length() > 0) {
                try {
                    eo = getExhibitorWithId(hb.getObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (eo != null) {
                Intent intent = new Intent(Global.this, ExhibitorSlideView.class);
                intent.putExtra("eo", eo);
                startActivity(intent);
            }
        } else if (m.equalsIgnoreCase("SHOW_HOME")) {
            showHomeOnClick(sma);
        } else if (m.equalsIgnoreCase("CPUP_CALCULATOR")) {
            cpupCalculatorButtonOnClick(m, hb, sma);
        } else if (m.equalsIgnoreCase("PUSH")) {
            pushButtonOnClick(m, hb, sma);
        } else if (m.equalsIgnoreCase("NEWS_FEED")) {
            newsButtonOnClick(m, hb, sma);
        } else if (m.equals("TIMER_BS")) {
            boneSupportTimerButtonOnClick(hb.getMethod(), hb, sma);
        } else if (m.equals("MESSAGE_BOARD")) {
            messageBoardOnClick(hb, sma);
        } else if (m.equals("MAP_GOOGLE")) {
            googleMapsOnClick(hb, sma);
        } else if (m.equals("EXHIBITOR_SCAN")) {
            exhibitorScanOnClick(hb, sma);
        } else if (m.equals("PROFILE")) {
            profileOnClick(hb, sma);
        } else if (m.equals("PROFILE_ATTENDEE")) {
            kardvaskProfileOnClick(hb, sma);
        }else if (m.equals("F") || m.equals("Quiz") || m.equals("QuizModal")) {
            Intent fSp = new Intent(sma, FormScrollViewActivity.class);
            // form_name is only set for a non-empty object, so an empty object leaves the extra
            // out entirely.
            if (hb.getObject() != null && hb.getObject().length() > 0)
                fSp.putExtra("form_name", hb.getObject());
            // F opens form type 0. Quiz and QuizModal both open type 1, so the modal variant is
            // not told apart here.
            if (hb.getMethod().equals("F")) {
                fSp.putExtra("form_type", 0);
            } else if (hb.getMethod().equals("Quiz") || hb.getMethod().equals("QuizModal")) {
                fSp.putExtra("form_type", 1);
            }
            fSp.putExtra("form_title", hb.getTitle());
            sma.startActivity(fSp);
        } else if (m.equals("TRANING_CALENDAR")) {
            trainingCalendarOnClick(hb, sma);
        } else if (m.equals("M")) {
            // With zero or one map the map screen opens directly. With two or more, the chooser
            // list opens instead.
            if (getMapList(getProjectName()).size() <= 1) {
                sma.startActivity(new Intent(sma, MapMain.class));
            } else {
                sma.startActivity(new Intent(sma, MapChooseListView.class));
            }
        } else if (m.equals("GM")) {
            // The object is used as a URI as it stands, and the system picks the app that views
            // it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(hb.getObject()));
            sma.startActivity(intent);
        } else if (m.equals("E")) {
            Intent intent = new Intent(sma, ExhibitorInner.class);
            intent.putExtra("exh", hb.getExhibitorObject());
            intent.putExtra("fromAbout", true);
            sma.startActivity(intent);
        } else if (m.equals("A")) {
            Intent intent = new Intent(sma, ExhibitorInner.class);
            intent.putExtra("exh", hb.getExhibitorObject());
            intent.putExtra("fromAbout", true);
            // Same as E, plus a flag asking the screen to hide the image and slogan.
            intent.putExtra("fromAboutHideImageAndSlogan", true);
            sma.startActivity(intent);
        } else if (m.equals("L")) {
            Intent intent = new Intent(sma, InfoListView.class);
            String object = hb.getObject();
            // A leading slash marks a server path. A download is queued, then the local name is
            // derived by dropping the slash and the project prefix. For project "conf",
            // "/conf_about.plist" becomes "about.plist".
            if (object.startsWith("/")) {
                addDownloadJob(object, getProjectName(), null);
                object = object.substring(1).replace(getProjectName() + "_", "");
            }
            // Always parsed as plist here, whatever the settings flag says.
            ArrayList<ExhibitorObject> list = PlistHelper.parseAboutList(object, getProjectName(), this);
            intent.putExtra("list", list);
            intent.putExtra("title", hb.getTitle());
            intent.putExtra("use_only_list", hb.isUseOnlyList());
            sma.startActivity(intent);
        } else if (m.equals("PDF")) {
            try {
                // Only the part after the last slash is used as the file name, so "/docs/a.pdf"
                // opens "a.pdf". A missing file is only printed.
                openPDFInternal(getFile(hb.getObject().substring(hb.getObject().lastIndexOf("/") + 1)), hb.getTitle(), sma);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (m.equals("WWW") || m.equals("REG")) {
            Intent intent = new Intent(sma, WebBrowser.class);
            String url = hb.getObject();
            if (!hb.getObject().startsWith("http://") && !hb.getObject().startsWith("https://"))
                url = "http://" + hb.getObject();
            intent.putExtra("url", url);
            intent.putExtra("title", hb.getTitle());
            sma.startActivity(intent);
        } else if (m.equals("HTML")) {
            Intent intent = new Intent(sma, LocalWebViewer.class);
            intent.putExtra("url", hb.getObject());
            intent.putExtra("title", hb.getTitle());
            sma.startActivity(intent);
        } else if (m.equals("ABSTRACTS")) {
            Intent intent = new Intent(sma, AbstractListView.class);
            intent.putExtra("listType", ListType.ABSTRACTS);
            sma.startActivity(intent);
        } else if (m.equals("PEOPLE")) {
            // replaceFirst drops the first slash wherever it sits. For the usual leading slash,
            // "/people.plist" becomes "people.plist".
            String filename = hb.getObject().replaceFirst("/", "");
            LogHelper.debug("Global", "Filename: " + filename);
            // A missing or empty attender list shows a toast and returns without opening the list.
            if (getAttendersList(filename, getProjectName()) == null || getAttendersList(filename, getProjectName()).size() == 0) {
                Toast.makeText(this, getString(R.string.file_missing) + ". " + getString(R.string.check_back_later), Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(sma, AttendersListView.class);
            intent.putExtra("listType", ListType.ATTENDERS);
            intent.putExtra("title", hb.getTitle());
            intent.putExtra("Object", filename);
            sma.startActivity(intent);
        } else if (m.equals("SETTINGS")) {
            Intent intent = new Intent(sma, SettingsListView.class);
            intent.putExtra("list", getSettingsList(getProjectName()));
            intent.putExtra("title", getString(R.string.settings));
            sma.startActivity(intent);
        } else if (m.equals("useExhibitorQuiz")) {
            Intent intent = new Intent(sma, QuizListView.class);
            intent.putExtra("title", getString(R.string.quiz_walk));
            sma.startActivity(intent);
        } else if (m.equals("DIAGNOSE")) {
            Intent intent = new Intent(sma, DiagnoseListViewNew.class);
            intent.putExtra("title", hb.getTitle());
            intent.putExtra("filename", hb.getObject().replaceFirst("/", ""));
            sma.startActivity(intent);
        } else if (m.equals("DIAGNOSE_FAV")) {
            Intent intent = new Intent(sma, DiagnoseListViewNew.class);
            intent.putExtra("title", hb.getTitle());
            intent.putExtra("isFavorites", true);
            sma.startActivity(intent);
        } else if (m.equals("VIDEO")) {
            Intent intent = new Intent(sma, VideoPlayer.class);
            // VIDEO strips a slash only when it leads. IMAGE and DIAGNOSE strip the first slash
            // wherever it is.
            intent.putExtra(VideoPlayer.FILE_NAME, hb.getObject().startsWith("/") ? hb.getObject().replaceFirst("/", "") : hb.getObject());
            intent.putExtra("title", hb.getTitle());
            sma.startActivity(intent);
        } else if (m.equals("IMAGE")) {
            Intent intent = new Intent(sma, FullScreenImage.class);
            intent.putExtra("image_path", hb.getObject().replaceFirst("/", ""));
            sma.startActivity(intent);
        } else if (m.equals("MY_OPERATION")) {
            // The operation config is always read from "operation.plist" in the project. If it is
            // null, the click is ignored.
            OperationConfig oc = PatientHelper.getOperationConfig("operation.plist", getProjectName(), this);
            LogHelper.debug("Global", "--- oc: " + oc);
            if (oc != null) {
                Intent intent = new Intent(sma, OperationListView.class);
                intent.putExtra("OPERATION_CONFIG_", oc);
                intent.putExtra("title", hb.getTitle());
                // The info list is attached only when the config names one. The receiving screen
                // must cope with the extra being absent.
                if (oc.getInfoPlistName().length() > 0) {
                    ArrayList<ExhibitorObject> list = PlistHelper.parseAboutList(oc.getInfoPlistName(), getProjectName(), this);
                    intent.putExtra("OPERATION_INFO_LIST", list);
                }
                LogHelper.debug("Global", "--- oc, title: " + oc.getTitle());
                LogHelper.debug("Global", "--- oc, list: " + oc.getChoosedOperations().size());
                sma.startActivity(intent);
            }
        } else if (m.equals("CPUP_CALCULATOR")) {
            sma.startActivity(new Intent(sma, CPUPCalculator.class));
        } else if (m.equals("TIMER_BS")) {
            Intent intent = new Intent(sma, BoneSupportTimer.class);
            intent.putExtra("title", hb.getTitle());
            sma.startActivity(intent);
        }

    }
}
