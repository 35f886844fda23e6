package com.aldadex.general.global;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.support.multidex.MultiDexApplication;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.StructuredName;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class Global extends MultiDexApplication {

    /**
     * Reads only the first vCard in the string. Returns null only when every field stays null;
     * email starts as "" and so counts as set unless the vCard's own email value is null.
     */
    public NameObject parseVCardString(String vCardString){

        LogHelper.debug("Global", "parseVCardString()");

        VCard vcard = Ezvcard.parse(vCardString).first();

        LogHelper.debug("Global", "vcard: "+vcard);
        LogHelper.debug("Global", "vcard.getStructuredName(): "+ vcard.getStructuredName());
        String first;
        String last;
        String tel;
        String email = "";
        String organisation;
        String streetAddress;

        StructuredName sn = vcard.getStructuredName();
        if(sn != null){
            first = vcard.getStructuredName().getGiven();
            last = vcard.getStructuredName().getFamily();
        }else{
            // Without a structured name, the formatted name is split at the first space, e.g.
            // "Anna Maria Berg" gives first "Anna" and last "Maria Berg"; a single word becomes
            // the first name with an empty last name.
            String full = vcard.getFormattedName().getValue();
            if(full.split(" ").length > 1){
                first = full.split(" ")[0].trim();
                last = full.replace(first, "").trim();
            }else{
                first = full.trim();
                last = "";
            }
        }

        if(vcard.getOrganization() != null){
            organisation = (String) vcard.getOrganization().getValues().get(0);
        }else{
            organisation = "";
        }

        // The phone text form is preferred, then the number from its URI, and the first URL only
        // when both are null.
        if(vcard.getTelephoneNumbers().size() > 0){
            tel = vcard.getTelephoneNumbers().get(0).getText();
            if(tel == null){
                tel = vcard.getTelephoneNumbers().get(0).getUri().getNumber();
            }
            LogHelper.debug("Global", "tel: "+tel);

            // Fall back to the first URL when the phone number has no value
            if(tel == null && vcard.getUrls().size() > 0 && vcard.getUrls().get(0) != null){
                tel = vcard.getUrls().get(0).getValue();
            }
        }else{
            tel = null;
        }

        if(vcard.getEmails() != null && vcard.getEmails().size() > 0){
            email = vcard.getEmails().get(0).getValue();
        }

        // Street and locality are joined into the city field, e.g. "Storgatan 1" and "Lund" give
        // "Storgatan 1 Lund"; with no street, only the locality is kept.
        if(vcard.getAddresses().size() > 0){
            Address address = vcard.getAddresses().get(0);
            streetAddress = address.getStreetAddress();
            if(streetAddress == null){
                streetAddress = address.getLocality();
            }else{
                streetAddress = streetAddress + " "+address.getLocality();
            }
            LogHelper.debug("Global", "StreetAddress: "+streetAddress);
        }else{
            streetAddress = null;
        }

        LogHelper.debug("Global", "first: "+first);
        LogHelper.debug("Global", "last: "+last);
        LogHelper.debug("Global", "organisation: "+organisation);
        LogHelper.debug("Global", "tel: "+tel);
        LogHelper.debug("Global", "email: "+email);
        LogHelper.debug("Global", "address: "+streetAddress);
        NameObject scannedUser = new NameObject();
        boolean success = false;

        if(first != null){
            scannedUser.setFirstName(first);
            success = true;
        }

        if(last != null){
            scannedUser.setLastName(last);
            success = true;
        }

        if(organisation != null){
            scannedUser.setInstitution(organisation);
            success = true;
        }

        if(tel != null){
            scannedUser.setPhone(tel);
            success = true;
        }

        if(email != null){
            scannedUser.setEmail(email);
            success = true;
        }

        if(streetAddress != null){
            scannedUser.setCity(streetAddress);
            success = true;
        }

        if(success){
            return scannedUser;
        }else{
            return null;
        }
    }

/**
     * Här fixar vi datum strängarna för schema
     */
    public ArrayList<String> getDayStringsLongToSchedule(String projectName){
        ArrayList<String> days = new ArrayList<String>();
        SettingsList lSL = getSL(projectName);
        DateTime lStartDate = lSL.getStartDateDate();
        DateTime lEndDate = lSL.getEndDateDate();

        String patternLong = "EEEE, d MMM";

        // The US pattern puts the full month name before the day, e.g. "Monday June 3".
        if(lSL.isUseUSTimeSettings()){
            patternLong = "EEEE MMMMM d";
        }

        LogHelper.debug("Global", "startDate: "+lStartDate.toString(patternLong));
        LogHelper.debug("Global", "endDate: "+lEndDate.toString(patternLong));
        while(lStartDate.isBefore(lEndDate) || lStartDate.isEqual(lEndDate)){

            String temp = lStartDate.toString(patternLong);
            String dayString = ""+temp.substring(0,1).toUpperCase()+ temp.substring(1);
            days.add(dayString);

            lStartDate = lStartDate.plusDays(1);
        }
        return days;
    }

    /**
     * Same inclusive day range as above, but with bare weekday names and no capitalisation.
     */
    public ArrayList<String> getDayStringsToSchedule(String projectName)
    {
        ArrayList<String> days = new ArrayList<>();
        DateTime startDate = getSL(projectName).getStartDateDate();
        DateTime endDate = getSL(projectName).getEndDateDate();

        LogHelper.debug("Global", "startDate: " + startDate.toString("EEEE"));
        LogHelper.debug("Global", "endDate: " + endDate.toString("EEEE"));
        while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {
            days.add(startDate.toString("EEEE"));
            startDate = startDate.plusDays(1);
        }
        return days;
    }

    /**
     * The menu slides in from the right, opens only by dragging from the screen edge, and is
     * filled only after it is attached to the activity window.
     */
    public SlidingMenu addSlidingMenuToActivity(final SlidingMenuActivity act){
        final SlidingMenu menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        menu.setFadeDegree(0.35f);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                LogHelper.debug("Global", "Sliding menu did open");
                addEvent(GAClickName.SLIDING_MENU, "didOpen", "Slide");
            }
        });

        menu.attachToActivity(act, SlidingMenu.SLIDING_WINDOW);

        populateSlidingMenu(menu, act);

        return menu;
    }

    public void populateSlidingMenu(SlidingMenu slidingMenu, final SlidingMenuActivity act){

        // A null menu makes this a no-op.
        if(slidingMenu == null){
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View menu = inflater.inflate(R.layout.burger_menu, null);

        SlideMenuConfig sC = getSlideMenuConfig(getProjectName());
        ArrayList<HomeButton> topMenu = sC.getTopMenu();

        SettingsList lSL = getSL();

        int colorBG = lSL.colorSlidingMenuHeaderBackground;
        RelativeLayout buttonsHolder = (RelativeLayout)menu.findViewById(R.id.sliding_menu_header_buttons_layout_holder);
        buttonsHolder.setBackgroundColor(colorBG);

        LinearLayout buttonsLayout = (LinearLayout) menu.findViewById(R.id.sliding_menu_header_buttons_layout);
        // Clears old header buttons so a repeated call does not duplicate them.
        buttonsLayout.removeAllViews();
        buttonsLayout.setWeightSum(1f);

        int color = lSL.colorSlidingMenuHeaderFront;
        // A multiply of 0 plus an add of the colour turns every icon pixel into the header colour
        // while keeping its transparency, so icons are tinted solid.
        LightingColorFilter mColorFilter = new LightingColorFilter(0, color);

        // Returns to the home screen before handling the button
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeButton but = (HomeButton) v.getTag();
                LogHelper.debug("Global", "click on: "+but.getLocalizedText());
                Intent i = new Intent(act, ConferenceHomeActivity.class);
                // CLEAR_TOP removes activities above the home screen, so the button is handled
                // with home as the base.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                act.startActivity(i);
                homeButtonOnClick(new Pushable(but), act, GAClickName.SLIDING_MENU);
            }
        };

        // Handles the button in place, without going back to the home screen first.
        View.OnClickListener hbOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeButton but = (HomeButton) v.getTag();
                LogHelper.debug("Global", "click on: "+but.getLocalizedText());
                homeButtonOnClick(new Pushable(but), act, GAClickName.SLIDING_MENU);
            }
        };



        int colorText = lSL.colorSlidingMenuHeaderFront;

        for(HomeButton button : topMenu){

            View button_item = inflater.inflate(R.layout.burger_menu_header, null);

            TextView buttonText = (TextView)button_item.findViewById(R.id.sliding_header_text);
            ImageView buttonImage = (ImageView)button_item.findViewById(R.id.sliding_header_image);

            buttonText.setText(button.getLocalizedText());
            buttonText.setTextColor(colorText);

            // An empty image name hides the icon; the name itself is expected to be non-null.
            if(button.getForegroundImage().length() > 0){
                buttonImage.setVisibility(View.VISIBLE);
                Bitmap image = getBitmapFromStringWithoutDefaultAndScaleDown(button.getForegroundImage(), getProjectName(),getDip(30), getDip(30), 1);
                buttonImage.setImageBitmap(image);

                buttonImage.getDrawable().setColorFilter(mColorFilter);
            }else{
                buttonImage.setVisibility(View.GONE);
            }

            button_item.setTag(button);
            button_item.setOnClickListener(hbOnClickListener);
            // With a weight sum of 1, each button gets 1/size of the width, e.g. 4 buttons get
            // 0.25 each. An empty top menu never enters the loop, so no division by zero happens.
            button_item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f/topMenu.size()));
            buttonsLayout.addView(button_item);
        }



        slidingMenu.setMenu(menu);

        ArrayList<HomeButton> items = new ArrayList<>();
        // Items from the my-event menu are marked as head items and listed before the main menu.
        // The flag is set on the config's own objects.
        for(HomeButton but : sC.getMyEventMenu()){
            but.setHeadSlideMenu(true);
            items.add(but);
        }

        for(HomeButton but : sC.getMainMenu()){
            items.add(but);
        }


        RelativeLayout footer = (RelativeLayout) menu.findViewById(R.id.slidingMenuFooterLayout);
        ListView listView = (ListView) menu.findViewById(R.id.sliding_menu_list_view);
        ArrayAdapter<HomeButton> adapter = new SlidingMenuAdapter(act, R.id.aboutHomeButton, items,onClickListener, hbOnClickListener);
        listView.setAdapter(adapter);


        int colorBG2 = lSL.colorSlidingMenuMainBackground;
        listView.setBackgroundColor(colorBG2);
        footer.setBackgroundColor(colorBG2);


        ImageView footerImage = (ImageView) menu.findViewById(R.id.slidingMenuFooterImage);

        ImageHelper.setImageToViewWithHideIfNotFound(sC.getBottomImageName(), "", footerImage, getDip(200), getDip(50), this);

    }



    // De skrivne metoderna används för att hantera sparning och inläsning till/från minnet

    private synchronized void saveFileToDisk(final String filePath, final Object obj){
        // All failures are swallowed: IO errors are only printed and anything else is ignored, so
        // callers get no sign that the write failed.
        try{
            try {
                FileOutputStream fos = getFileOutputStream(filePath);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(obj);
                oos.flush();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (Exception ex){}
    }

    /**
     * Returns null when the file cannot be opened or read or its class cannot be resolved, so
     * callers must handle null and cast the result.
     */
    private synchronized Object readFileFromDisk(final String filePath){
        Object res = null;
        try {
            FileInputStream fis = getFileInputStream(filePath);
            ObjectInputStream ois = new ObjectInputStream(fis);
            res = ois.readObject();
            ois.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return res;
    }


    /**
     * Defaults to false until the setting has been saved once.
     */
    public synchronized boolean getUseLocalPush() {

        final SharedPreferences preferences = getApplicationContext().getSharedPreferences("use_local_push", Context.MODE_PRIVATE);
        boolean usePush = preferences.getBoolean("use_local_push", false);
        return usePush;
    }

    public synchronized void setUseLocalPush(boolean use, String projectName) {
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences("use_local_push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("use_local_push", use);
        // commit writes synchronously, so the flag is stored before reminders are added or
        // removed.
        editor.commit();

        if(use){
            addRemindersFromFavourites();
        }else{
            removeRemindersFromFavourites();
        }
    }

    /**
     * Holds at most one entry, present only when the project enables internal push for events. The
     * type "useLocalPush" identifies the entry; title and description are shown as written.
     */
    public synchronized ArrayList<ExhibitorObject> getSettingsList(String projectName) {
        ArrayList<ExhibitorObject> settings = new ArrayList<>();

        if(getSL(projectName).isUseInternalPushForEvent()){
            ExhibitorObject setting = new ExhibitorObject();
            setting.setType("useLocalPush");
            setting.setTitle("Använd påminnelser");
            setting.setE_info("Lägger till en påminnelse 5 minuter innan varje favoriserat event");

            settings.add(setting);
        }
        return settings;
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel for positive values, e.g. 30 dp at
     * density 2.625 gives 78.75 + 0.5 → 79.
     */
    public int getDip(int value) {
        return (int) (value * getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * toString returns the label instead of the constant name, e.g. MY_EVENT gives "My Meeting".
     * Renaming a label changes the name sent with logged events.
     */
    public enum GAClickName{
        HOME("Home"),
        PROGRAM("Program"),
        INFO("Info"),
        EXHIBITOR("Exhibitor"),
        MY_EVENT("My Meeting"),
        MAP("Map"),
        CME("CME"),
        SPEAKER("Speakers"),
        ABSTRACTS("Abstracts"),
        ATTENDERS("Attenders"),
        SPLASH("Splash"),
        BECAME_ACTIVE("Became Active"),
        SLIDING_MENU("Sliding Menu"),
        PROJECT("Project"),
        SPONSOR("Sponsor"),
        CPUP("CPUP"),
        ACTA("ACTA"),
        PATIENT("Patient");


        private final String text;

        private GAClickName(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

}
