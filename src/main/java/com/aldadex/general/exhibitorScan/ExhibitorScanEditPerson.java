/*
 * Shows one scanned person's details in editable fields and saves the edits both locally and to
 * the server. The person arrives as a NameObject intent extra; onCreate fills the views from it,
 * and both the save button and the menu handler copy field text back into that same object.
 * shouldShowSplash links onOptionsItemSelected and onResume: when a menu action opens another
 * screen, the next resume skips the splash or background refresh once. onPause stores the time
 * that onResume measures the away period from.
 */
package com.aldadex.general.exhibitorScan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.text.SimpleDateFormat;

public class ExhibitorScanEditPerson extends SlidingMenuActivity{

    private final String TAG = "ESEditPerson";

    private Global appState;

    private EditText firstNameEdit, lastNameEdit, mailEdit, phoneEdit, cityEdit, companyEdit, institutionEdit, noteEdit;
    private TextView nameText, scannedText;
    private Button saveButton;

    //PASSED OBJECTS
    private NameObject no;
    /**
     * Intent extra key for the person to edit. onCreate casts this extra to NameObject, so the
     * caller must put one here; an intent with no extras at all leaves getExtras() null and
     * onCreate fails.
     */
    public static final String NAME_OBJECT = "name_object";

    private SettingsList sl;

    //DEFINES DATE FORMAT
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    //FOR SPLASH
    private boolean shouldShowSplash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.exhibitor_scan_person);
        Helper.setBackgroundColorToView(findViewById(R.id.exhibitor_scan_attender_main_holder));
        appState = (Global)getApplicationContext();

        sl = appState.getSL();

        // Starts true so a normal resume can show the splash; only a menu action clears it.
        shouldShowSplash = true;
        no = (NameObject) getIntent().getExtras().get(NAME_OBJECT);

        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);
        setActionBarTitle("");

        nameText = (TextView) findViewById(R.id.exhibitor_scan_name);
        scannedText = (TextView) findViewById(R.id.exhibitor_scan_scanned);
        firstNameEdit = (EditText) findViewById(R.id.exhibitor_scan_first_name);
        lastNameEdit = (EditText) findViewById(R.id.exhibitor_scan_last_name);
        mailEdit = (EditText) findViewById(R.id.exhibitor_scan_mail);
        phoneEdit = (EditText) findViewById(R.id.exhibitor_scan_phone);
        cityEdit = (EditText) findViewById(R.id.exhibitor_scan_city);
        companyEdit = (EditText) findViewById(R.id.exhibitor_scan_company);
        institutionEdit = (EditText) findViewById(R.id.exhibitor_scan_institution);
        noteEdit = (EditText) findViewById(R.id.exhibitor_scan_note);
        saveButton = (Button) findViewById(R.id.exhibitor_scan_save_button);

        // Input fields get 65% of the screen width, e.g. 1080 px across gives (int)(1080 * 0.65) =
        // 702 px.
        int width = (int)(appState.getScreenPixelsX() * 0.65);
        LogHelper.debug(TAG, "onCreate, width: "+width);

        // The note field is left out, so it keeps the width its layout sets.
        for(View v:new View[]{firstNameEdit, lastNameEdit, mailEdit, phoneEdit, cityEdit, companyEdit, institutionEdit}){
            v.getLayoutParams().width = width;
        }

        nameText.setText(no.getFirstLastName());
        firstNameEdit.setText(no.getFirstName());
        lastNameEdit.setText(no.getLastName());
        mailEdit.setText(no.getEmail());
        phoneEdit.setText(no.getPhone());
        cityEdit.setText(no.getCity());
        companyEdit.setText(no.getCompany());
        institutionEdit.setText(no.getInstitution());
        noteEdit.setText(no.getNote());

        // With no scan date the scanned label keeps its layout text.
        if(no.getScanDate() != null){
            scannedText.setText(sdf.format(no.getScanDate().toDate()));
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LogHelper.debug(TAG, "onClick, save()");
                // Concatenating with "" turns the Editable into a plain String before it is
                // stored.
                no.setFirstName(""+firstNameEdit.getText());
                no.setLastName(""+lastNameEdit.getText());
                no.setEmail(""+mailEdit.getText());
                no.setPhone(""+phoneEdit.getText());
                no.setCity(""+cityEdit.getText());
                no.setCompany(""+companyEdit.getText());
                no.setInstitution(""+institutionEdit.getText());
                no.setNote(""+noteEdit.getText());
                // Marks this edit as not yet confirmed by the server before it is saved locally
                // and sent.
                no.setModificationSyncedToServer(false);

                //SAVES LOCALLY
                appState.editNameObjectToAttenderFavorites(no, "exhibitor_scans");

                //SENDS EDIT TO SERVER
                ExhibitorScanServerHelper.getInstance().editPersonOnServer(no, null, true);

                Toast.makeText(ExhibitorScanEditPerson.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                // Closes right after the server call is made, so the user returns to the previous
                // screen without waiting for a reply.
                finish();
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        // Clears the badge listener while this screen is not in front.
        appState.setBadgeListener(null);
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume(){
        super.onResume();
        // Shows the splash, or starts the background thread, only if the app was away longer than
        // the splash time and the return is not from a menu action.
        if(System.currentTimeMillis()-appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash){
            appState.addBecameActive();
            if(appState.getSL(appState.getProjectName()).isUseSplash()){
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                this.startActivity(intent);
            }else{
                (new BackgroundThread(getBaseContext(), appState)).start();
            }
        }
        // Resets the flag so any later resume can show the splash again.
        shouldShowSplash = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exhibitor_scan_edit_person, menu);
        ActionBarHelper.setImageFilter(menu, this);

        // Phone and email must be non-null here, as length() is called on them; empty values hide
        // the matching menu item, and calls are also hidden on devices that cannot make them.
        if(no.getPhone().length() == 0 || !appState.deviceCanMakeCalls() ){
            menu.findItem(R.id.action_call).setVisible(false);
        }
        if(no.getEmail().length() == 0){
            menu.findItem(R.id.action_mail).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogHelper.debug(TAG, "onOptionsItemSelected(): "+item.getItemId());
        // Up navigation closes the screen without saving the fields.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        // The contact, mail and call actions open other screens; clearing the flag stops the
        // splash when the user comes back.
        shouldShowSplash = false;
        // Copies the current contact fields into the object so the menu actions use the edited
        // values; the sync flag is cleared because the object now differs from the server copy.
        no.setEmail(""+mailEdit.getText());
        no.setPhone(""+phoneEdit.getText());
        no.setCity(""+cityEdit.getText());
        no.setCompany(""+companyEdit.getText());
        no.setInstitution(""+institutionEdit.getText());
        no.setNote(""+noteEdit.getText());
        no.setModificationSyncedToServer(false);

        if(item.getItemId() == R.id.action_add_contact){
            appState.addPersonToContacts(no, this);
            return true;
        }
        else if(item.getItemId() == R.id.action_mail){
            appState.sendMail(no.getEmail(), this);
            return true;
        }
        else if(item.getItemId() == R.id.action_call){
            appState.makeCall(no.getPhone(), this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
