package com.aldadex.general.global;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.customtabs.CustomTabsIntent;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.R;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorScan.ExhibitorScanEditPerson;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.chromeCustomTabs.CustomTabsHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.reminderService.ReminderHelper;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.quizwalk.QuizAnswer;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.webBrowser.WebBrowser;
import com.google.gson.Gson;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

import org.joda.time.DateTime;

/**
 * Application-wide state and helpers. Most methods lock on this instance, so a file
 * read-modify-write sequence cannot interleave with another.
 */
public class Global extends MultiDexApplication {

    private BadgeListener badgeListener;
    protected Gson gson;

    public synchronized boolean removeSelectedCategoriesId(int cid, String fileName) {
        boolean result = false;
        HashSet<Integer> set = getSelectedCategoriesIdNew(fileName);

        set.remove(cid);
        try {
            ObjectOutputStream oos = null;
            try {
                FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
                oos = new ObjectOutputStream(fos);
                oos.writeObject(set);
                oos.flush();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized HashSet<String> getSelectedCategoriesLong() {
        HashSet<String> result = null;
        try {
            FileInputStream fis = getFileInputStream("selectedCategories.txt");
            ObjectInputStream ois = new ObjectInputStream(fis);
            // A missing or unreadable file yields an empty set rather than null, so callers can
            // iterate without a check.
            result = (HashSet<String>) ois.readObject();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = new HashSet<>();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            result = new HashSet<>();
        }
        return result;
    }

    public synchronized HashSet<String> getSelectedCategoriesShort(String fileName) {
        HashSet<String> result = null;
        HashSet<String> selectedCategoriesLong = getSelectedCategoriesLong();
        result = new HashSet<>();
        for (PdfObject schemeItem : getSchemeList(fileName)) {
            for (Category category : schemeItem.getCategories()) {
                if (selectedCategoriesLong.contains(category.getName())) {
                    result.add(category.getShortName());
                }
                // Stops early once every selected long name has a short name. With 2 selected
                // names and both found, the scan ends there. If two categories share a short name,
                // the count never reaches the target and the whole list is scanned.
                if (result.size() == selectedCategoriesLong.size())
                    return result;
            }
        }
        return result;
    }

    public synchronized boolean writeSelectedCategories(HashSet<String> set) {
        boolean result = false;
        try {
            ObjectOutputStream oos = null;
            try {
                FileOutputStream fos = getFileOutputStream("selectedCategories.txt");
                oos = new ObjectOutputStream(fos);
                oos.writeObject(set);
                oos.flush();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized boolean isInFilter(PdfObject pdfObject) {
        // An item with no categories always passes the filter.
        if (pdfObject.getCategories().size() == 0)
            return true;
        HashSet<Integer> selectedCategories = getSelectedCategoriesIdNew(getProjectName());
        for (Category category : pdfObject.getCategories()) {
            // An empty selection means no filter, and a category with a negative id always passes.
            // Otherwise one selected category on the item is enough.
            if (selectedCategories.size() == 0 || category.getId() < 0 || selectedCategories.contains(category.getId())) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addRemindersFromFavourites() {
        SettingsList sl = getSL( getString(R.string.project_name));
        // Local reminders are added only when settings exist, the event setting is on and the user
        // allows local push.
        if (sl != null && sl.isUseInternalPushForEvent() && getUseLocalPush()) {
            if (getFavoritesList() != null){
                for (PdfObject pdfObject : getFavoritesList()){
                    ReminderHelper.addReminderPdf(this, pdfObject);
                }
            }

        }
    }

    public synchronized void removeRemindersFromFavourites() {
        if (getFavoritesList() != null){
            for (PdfObject pdfObject : getFavoritesList()){
                ReminderHelper.removeReminder(this, pdfObject);
            }
        }
    }

    public synchronized void addFormRemindersFromFavourites() {
        String fileName = getString(R.string.project_name);
        SharedPreferences sp = getSharedPreferences();
        if (getSL( fileName).isUseInternalPushForEventForm()) {
            if (getFavoritesList() != null)
            for (PdfObject pdfObject : getFavoritesList()){
                LogHelper.debug("Global", "addFormRemindersFromFavourites(): form_uploaded_form_event_" + pdfObject.getId());
                // Forms already uploaded for this event, tracked per event id in preferences, get
                // no new reminder.
                if (!sp.getBoolean("form_uploaded_form_event_" + pdfObject.getId(), false))
                    ReminderHelper.addReminderPdfForm(this, pdfObject);
            }
        }
    }

    public synchronized void removeRemindersFromFavouritesForm() {
        if (getFavoritesList() != null) {
            for (PdfObject pdfObject : getFavoritesList()){
                ReminderHelper.removeReminderForm(this, pdfObject);
            }
        }
    }

    public synchronized void addRemindersFromOperations(){
        LogHelper.debug("Global", "addRemindersFromOperations()");
        SharedPreferences prefs = getSharedPreferences();
        // Every key "OPERATION_USE_REMINDERS_<x>" set to true points to its JSON config under
        // "OPERATION_CONFIG_<x>". A missing or empty config is skipped.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("OPERATION_USE_REMINDERS_")) {
                if (prefs.getBoolean(key, false)) {
                    String jsonKey = "OPERATION_CONFIG_" + key.replace(("OPERATION_USE_REMINDERS_"), "");
                    String jsonConfig = prefs.getString(jsonKey, "");

                    if (jsonConfig.length() > 0) {
                        OperationConfig config = gson.fromJson(jsonConfig, OperationConfig.class);
                        if (config != null) {
                            // All reminders for an operation are computed from the operation date
                            // stored in its config.
                            DateTime dt = new DateTime(config.getOperationDate());
                            for (Operation type : config.getChoosedOperations()) {
                                type.addRemindersFromOperationDate(dt, config, this);
                            }
                        }
                    }
                }
            }

        }
    }

    public synchronized void addQuizWalkAnswer(QuizAnswer answer) {
        ArrayList<QuizAnswer> list = getQuizWalkAnswers();
        // indexOf depends on QuizAnswer.equals, so an answer equal to a stored one replaces it in
        // place instead of being added twice.
        int index = list.indexOf(answer);
        if (index != -1) {
            list.set(index, answer);
        } else {
            list.add(answer);
        }
        saveFileToDisk( "quiz_answers.txt", list);
    }

    public synchronized ArrayList<QuizAnswer> getQuizWalkAnswers() {
        Object object = readFileFromDisk( "quiz_answers.txt");
        ArrayList<QuizAnswer> list = object != null ? (ArrayList<QuizAnswer>) object : new ArrayList<QuizAnswer>();
        QuizAnswer quizAnswer = new QuizAnswer(QuizAnswer.FIRST_NAME_ID, "", getString(R.string.first_name) + "*:");

        // The required first name, last name and email answers are seeded only when the first-name
        // entry is absent. They are then saved, so later reads find them and do not add them
        // again.
        if (!list.contains(quizAnswer)) {
            QuizAnswer lastNameAnswer = new QuizAnswer(QuizAnswer.LAST_NAME_ID, "", getString(R.string.last_name) + "*:");
            QuizAnswer emailAnswer = new QuizAnswer(QuizAnswer.EMAIL_ID, "", getString(R.string.email) + "*:");

            quizAnswer.setRequired(true);
            lastNameAnswer.setRequired(true);
            emailAnswer.setRequired(true);

            list.add(quizAnswer);
            list.add(lastNameAnswer);
            list.add(emailAnswer);
            saveFileToDisk( "quiz_answers.txt", list);
        }
        return list;
    }

    public synchronized QuizAnswer getQuizWalkAnswer(String questionId) {
        // Unlike getQuizWalkAnswers, this neither seeds nor saves. It returns null when the file
        // is missing or the id is absent.
        ArrayList<QuizAnswer> list = (ArrayList<QuizAnswer>) readFileFromDisk( "quiz_answers.txt");

        if (list != null) {
            for (QuizAnswer answer : list) {
                if (answer.getId().equals(questionId)) {
                    return answer;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public synchronized void setBadgeListener(BadgeListener listener) {
        badgeListener = listener;
    }

    public synchronized void handleQRScan(int whatIsThis, String returned, SlidingMenuActivity act, String projectName) {
        handleQRScan(whatIsThis, returned, act, projectName, false);
    }

    public synchronized void handleQRScan(int whatIsThis, String returned, SlidingMenuActivity act, String projectName, boolean isExhibitorCoderead) {
        if (returned != null && returned.length() > 0) {
            LogHelper.debug("Global", "handleQRScan, content: " + returned + ", isUseExternalNameObjectId: " + getSL().isUseExternalNameObjectId());
            // The order of these checks decides the action. A vCard usually holds "@" and "tel:",
            // so it must be tested first. Any other content with "@" goes to mail before the
            // "tel:" and URL checks are reached.
            if (returned.contains("BEGIN:VCARD")){

                NameObject no = parseVCardString(returned);
                if (no != null) {
                    addNameObjectToQRScans(no);
                    showAttender(no, act);
                }

            } else if (returned.contains("@")){

                sendMail(returned, act);

            } else if (returned.contains("tel:")){

                makeCall(returned, act);

            } else if (returned.startsWith("http://") || returned.startsWith("https://") || returned.startsWith("www.")) {

                openBrowser(returned, "", act);

            } else {
                // This branch runs for content with an "AIM:" prefix, or for any leftover content
                // when external ids are enabled.
                if (returned.contains("AIM:") || getSL().isUseExternalNameObjectId()) {
                    boolean externalId = getSL().isUseExternalNameObjectId();
                    LogHelper.debug("Global", "handleQRScan, externalId: " + externalId);

                    int attenderId = -1;
                    // without an "AIM:" prefix the whole content is matched against the external id
                    String strId = returned;

                    if (returned.contains("AIM:")) {
                        // The id is the text after "AIM:" up to the last colon, so "AIM:42:x"
                        // gives "42" and attenderId 42. The content needs another colon after the
                        // prefix and a whole number there, or substring or parseInt throws.
                        strId = returned.substring(returned.indexOf("AIM:") + 4, returned.lastIndexOf(":"));
                        attenderId = Integer.parseInt(strId);
                    }
                    LogHelper.debug("Global", "AttenderId: " + attenderId);

                    ArrayList<NameObject> nameObjectList = getAttendersList( "qr_objects.plist", projectName);
                    NameObject aObject = null;
                    for (NameObject noTemp : nameObjectList) {
                        LogHelper.debug( "Global", "handleQRScan, noTemp.getExternalId(): " + noTemp.getExternalId() + ", strId: " + strId);
                        // && binds tighter than ||, so this reads (externalId && external id
                        // matches) || id matches. Without an "AIM:" prefix, attenderId stays -1,
                        // so only the external id or an object with id -1 can match.
                        if (externalId && noTemp.getExternalId().equals(strId) || noTemp.getId() == attenderId) {
                            aObject = noTemp;
                            break;
                        }
                    }

                    // The manual-create prompt appears only in exhibitor mode and only when
                    // nothing matched. In attendee mode an unmatched code does nothing.
                    if (aObject == null && isExhibitorCoderead){
                        MaterialDialog dialog = new MaterialDialog.Builder(act)
                                .title(R.string.not_found)
                                .content(R.string.scanned_object_not_found)
                                .positiveText(R.string.create_manually)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        NameObject nameObject = new NameObject();
                                        // The new id is a random int of any sign. It is not
                                        // checked against existing ids.
                                        nameObject.setId(new Random().nextInt());
                                        nameObject.setScanDate(new DateTime());
                                        addNameObjectToExhibitorQRScans(nameObject);
                                        // save it immediately to server
                                        ExhibitorScanServerHelper.getInstance().uploadPersonToServer( nameObject, null, true);
                                        // open new activity for manually edit name object
                                        Intent intent = new Intent(act, ExhibitorScanEditPerson.class);
                                        intent.putExtra("name_object", nameObject);
                                        act.startActivity(intent);
                                    }
                                })
                                .show();
                    }
                    // The scan date is set before the object is stored, uploaded or shown, so
                    // every path records the time of this scan.
                    if (aObject != null) {
                        aObject.setScanDate(new DateTime());
                        if (isExhibitorCoderead) {
                            addNameObjectToExhibitorQRScans(aObject);
                            // save it immediately to server
                            ExhibitorScanServerHelper.getInstance().uploadPersonToServer( aObject, null, true);
                            // open new activity for editing the name object
                            Intent intent = new Intent(this, ExhibitorScanEditPerson.class);
                            intent.putExtra("name_object", aObject);
                            act.startActivity(intent);
                        } else {
                            addNameObjectToQRScans(aObject);
                            showAttender(aObject, act);
                        }
                    }
                }
            }

        } else if (whatIsThis == 0) {
            Toast.makeText(this, "Inget resultat", Toast.LENGTH_LONG).show();
        }
    }

    private SettingsList sl;

    private boolean hasPhoneSupport;
    public void showAttender(final NameObject no, final SlidingMenuActivity act) {
        // Locks the same monitor as the scan handlers that call it.
        synchronized (this) {
            LogHelper.debug("Global", "showAttender(): " + no.getId());
            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                int phoneType = tm.getPhoneType();
                switch (phoneType) {
                    // A device that reports no phone type clears hasPhoneSupport. Other phone
                    // types leave it unchanged.
                    case (TelephonyManager.PHONE_TYPE_NONE): {
                        hasPhoneSupport = false;
                        break;
                    }
                }
            }
            final AlertDialog dialog = new AlertDialog.Builder(act).create();
            LayoutInflater inflater = act.getLayoutInflater();
            final View layout = inflater.inflate(R.layout.dialog_attender, null);

            int width = getScreenPixelsX();
            // The dialog is 90% of the screen width, capped at 1000 px. A 1200 px screen gives
            // 1080, so it uses 1000. A 1000 px screen gives 900.
            if (width * 0.9 > 1000) {
                layout.setMinimumWidth((int) 1000);
            } else {
                layout.setMinimumWidth((int) (getScreenPixelsX() * 0.9));
            }

            Button cancel = (Button) layout.findViewById(R.id.dialog_attender_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            final String name = no.getFirstLastName();
            TextView title = (TextView) layout.findViewById(R.id.dialog_attender_title);
            title.setText(name);

            String message = "";

            if (no.getCompany().length() > 0) {
                message += no.getCompany() + "\n\n";
            }

            if (no.getInstitution().length() > 0) {
                message += no.getInstitution() + "\n\n";
            }

            Button tel = (Button) layout.findViewById(R.id.dialog_attender_tel);
            if (no.getPhone().length() > 0) {
                final String phone = no.getPhone();
                message += phone + "\n";
                // Without phone support the number is still listed in the message text, but the
                // dial button is hidden.
                if (hasPhoneSupport) {
                    tel.setVisibility(View.VISIBLE);
                    tel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogHelper.debug("Call, has permission: ", "" + act.hasPermission( android.Manifest.permission.CALL_PHONE));
                            dialog.hide();
                            String uri = "tel:" + phone.trim();
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                            act.startActivity(intent);
                        }
                    });
                } else {
                    tel.setVisibility(View.GONE);
                }
            } else {
                tel.setVisibility(View.GONE);
            }

            Button email = (Button) layout.findViewById(R.id.dialog_attender_email);
            if (no.getEmail().length() > 0) {
                final String email1 = no.getEmail();
                message += email1 + "\n";
                email.setVisibility(View.VISIBLE);
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email1});
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n" + getString(R.string.sent_through));
                        try {
                            act.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(act, getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else {
                email.setVisibility(View.GONE);
            }

            Button addContact = (Button) layout.findViewById(R.id.dialog_attender_add_contact);
            // The contact button appears if any of first name, phone or email is present. Other
            // fields may be empty.
            if (no.getFirstName().length() > 0 || no.getPhone().length() > 0 || no.getEmail().length() > 0) {
                final String contactEmail = no.getEmail();
                final String phone = no.getPhone();
                final String name_ = no.getFirstLastName();
                final String eInfo = no.geteInfo();
                final String city = no.getCity();
                final String company = no.getCompany();
                final String institution = no.getInstitution();
                addContact.setVisibility(View.VISIBLE);
                addContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, name_);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contactEmail);
                        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, city);
                        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
                        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, institution);
                        intent.putExtra(ContactsContract.Intents.Insert.NOTES, eInfo);

                        // Where supported, this extra makes the contacts editor close after saving
                        // and return to the app.
                        if (Build.VERSION.SDK_INT > 14) {
                            intent.putExtra("finishActivityOnSaveCompleted", true);
                        }

                        act.startActivity(intent);
                    }
                });
            } else {
                addContact.setVisibility(View.GONE);
            }

            // Uses the cached sl field, not getSL(), so sl must be set before this dialog is
            // opened.
            cancel.setBackgroundColor(sl.colorCellButtonBack);
            tel.setBackgroundColor(sl.colorCellButtonBack);
            email.setBackgroundColor(sl.colorCellButtonBack);
            addContact.setBackgroundColor(sl.colorCellButtonBack);

            cancel.setTextColor(sl.colorCellButtonFront);
            tel.setTextColor(sl.colorCellButtonFront);
            email.setTextColor(sl.colorCellButtonFront);
            addContact.setTextColor(sl.colorCellButtonFront);

            TextView msg = (TextView) layout.findViewById(R.id.dialog_attender_message);
            msg.setText(message);

            dialog.setView(layout, 0, 0, 0, 0);
            dialog.show();
            // The transparent window background leaves only the inflated layout's own background
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    public boolean deviceCanMakeCalls() {
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as able to call. Only an explicit "no phone" type
        // returns false.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public void addPersonToContacts(NameObject no, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, no.getFirstLastName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, no.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, no.getEmail());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, no.getCity());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, no.getCompany());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, no.getInstitution());
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, no.geteInfo());

        if (Build.VERSION.SDK_INT > 14) {
            intent.putExtra("finishActivityOnSaveCompleted", true);
        }

        activity.startActivity(intent);
    }

    public void sendMail(String email, Activity act) {
        // Uri.fromParts encodes the address, so characters in a scanned address do not break the
        // mailto URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        try {
            act.startActivity(Intent.createChooser(intent, "Skicka mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(act, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();
        }
    }

    public void makeCall(String number, Activity activity) {
        try {
            String uri = "tel:" + number.trim();
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            activity.startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.es_could_not_make_the_call, Toast.LENGTH_SHORT).show();
        }
    }

    public void openBrowser(String url, String title, Activity activity) {
        if (!url.startsWith("http"))
            url = "http://" + url;

        SettingsList settingsList = getSL();
        // A custom tab is used only when the setting is on and a package that can provide tabs is
        // found. Otherwise the in-app WebBrowser opens the URL.
        if (settingsList.isUseChromeCustomTab() && CustomTabsHelper.getPackageNameToUse(activity) != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(settingsList.colorNavigationBarBack);
            builder.setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(activity, Uri.parse(url));
        } else {
            // The intent is built with the application context but started from the activity, so
            // it stays in the activity's task.
            Intent intent = new Intent(Global.this, WebBrowser.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        }
    }

    public void openVCardString(String vCardString, Activity act) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The vCard is passed inline as a base64 data URI, so no file needs to be written. The
        // bytes come from the platform default charset.
        intent.setDataAndType((Uri.parse("data:" + "text/x-vcard;base64," + Base64.encodeToString(vCardString.getBytes(), Base64.DEFAULT))), "text/x-vcard");
        act.startActivity(intent);
    }

}
