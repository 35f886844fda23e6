package com.aldadex.general.global;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.photo.Photo;
import com.aldadex.general.plist.PlistHelper;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Application-wide cache for the app's lists and tinted icons. Each list is loaded on first use,
 * either by Java deserialization from a private file or by a config parser, and kept for the life
 * of the process. The synchronized methods keep that load-once step from running twice at the same
 * time.
 */
public class Global extends MultiDexApplication {

    private SettingsList sl;
    private ArrayList<MyEventObject> myEventList;
    private ArrayList<MapObject> mapList;
    private HashMap<String, Integer> unconferenceMap;

    private Drawable disclosure;
    private Drawable star;
    private Drawable starSpanning;
    private Drawable questionMark;
    private Drawable starSelected;
    private Drawable questionMarkSelected;
    private Drawable starExtra;

    private boolean hasColoredButtons = false;

    private ArrayList<Integer> authorsFavoriteList;

    private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;

    private ArrayList<ExhibitorObject> exhibitorList;
    private ArrayList<ExhibitorObject> humorFoodList;
    private ArrayList<ExhibitorObject> exhibitorFavoritesList;
    private ArrayList<ExhibitorObject> aboutInfoList;

    private ArrayList<Note> noteList;
    private ArrayList<Presentation> myDocumentsList;
    private HashSet<Integer> updatedSchemeIDs;
    private HashSet<Integer> updatedAuthorIDs;
    private HashSet<String> updatedExhibitorIDsWithLogo;
    private HashSet<String> updatedExhibitorIDs;

    /**
     * Shares attendersFavoriteMap and its file with attenderIsInAttenderList, so whichever method
     * runs first loads the map for both. If the read fails the map stays null, and the file is
     * read again on the next call.
     */
    public synchronized ArrayList<NameObject> getAttenderFavoritesList(String listKey) {

        if (attendersFavoriteMap == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("attenderFavorites.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                attendersFavoriteMap = (HashMap<String, ArrayList<NameObject>>) objectInputStream.readObject();
                objectInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        ArrayList<NameObject> list = attendersFavoriteMap == null ? null : attendersFavoriteMap.get(listKey);
        if (list == null) {
            // This fresh list is not put into the map, so items added to it are not kept.
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    public synchronized ArrayList<Note> getNoteList() {

        if (noteList == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("notes.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                ArrayList<Note> localNoteList = (ArrayList<Note>) objectInputStream.readObject();
                objectInputStream.close();
                noteList = localNoteList;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (noteList == null)
                noteList = new ArrayList<>();
        }

        // Makes sure the general note with id "-1" is in the list. Whether an existing entry is
        // found depends on Note.equals. The entry is added only in memory, not written to
        // notes.txt.
        Note note = new Note("-1", "", getString(R.string.note_general));
        if (!noteList.contains(note))
            noteList.add(note);

        return noteList;
    }

    public synchronized ArrayList<Presentation> getMyDocumentsList() {

        // Any read failure caches an empty list, so the file is not tried again until the process
        // restarts.
        if (myDocumentsList == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("myDocuments.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                ArrayList<Presentation> localList = (ArrayList<Presentation>) objectInputStream.readObject();
                objectInputStream.close();
                myDocumentsList = localList;
            } catch (IOException e) {
                myDocumentsList = new ArrayList<>();
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                myDocumentsList = new ArrayList<>();
                e.printStackTrace();
            }

            return myDocumentsList;
        } else
            return myDocumentsList;
    }

    /**
     * The whole list is written back on every add, and duplicates are not checked. The in-memory
     * list keeps the new item even if the write fails.
     */
    public synchronized void addToMyDocumentsList(Presentation presentation) {
        ArrayList<Presentation> documentsList = getMyDocumentsList();
        documentsList.add(presentation);
        myDocumentsList = documentsList;
        try {
            try {
                FileOutputStream localFileOutputStream = getFileOutputStream("myDocuments.txt");
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(localFileOutputStream);
                objectOutputStream.writeObject(myDocumentsList);
                objectOutputStream.flush();
                objectOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    public synchronized HashSet<Integer> getUpdatedSchemeIDs() {

        // Any read failure caches an empty set, so later calls do not try the file again.
        if (updatedSchemeIDs == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("updatedSchemeIDs.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                HashSet<Integer> localSet = (HashSet<Integer>) objectInputStream.readObject();
                objectInputStream.close();
                updatedSchemeIDs = localSet;
            } catch (IOException e) {
                updatedSchemeIDs = new HashSet<>();
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                updatedSchemeIDs = new HashSet<>();
                e.printStackTrace();
            }

            return updatedSchemeIDs;
        } else
            return updatedSchemeIDs;
    }

    public synchronized HashSet<Integer> getUpdatedAuthorIDs() {

        if (updatedAuthorIDs == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("updatedAuthorIDs.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                HashSet<Integer> localSet = (HashSet<Integer>) objectInputStream.readObject();
                objectInputStream.close();
                updatedAuthorIDs = localSet;
            } catch (IOException e) {
                updatedAuthorIDs = new HashSet<>();
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                updatedAuthorIDs = new HashSet<>();
                e.printStackTrace();
            }

            return updatedAuthorIDs;
        } else
            return updatedAuthorIDs;
    }

    public synchronized HashSet<String> getUpdatedExhibitorIDs() {
        if (updatedExhibitorIDs == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("updatedExhibitorIDs.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                HashSet<String> localSet = (HashSet<String>) objectInputStream.readObject();
                objectInputStream.close();
                updatedExhibitorIDs = localSet;
            } catch (Exception e) {
                e.printStackTrace();
                updatedExhibitorIDs = new HashSet<>();
            }
            return updatedExhibitorIDs;
        } else
            return updatedExhibitorIDs;
    }

    public synchronized HashSet<String> getUpdatedExhibitorIDsWithLogo() {
        if (updatedExhibitorIDsWithLogo == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("updatedExhibitorIDsWithLogo.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                HashSet<String> localSet = (HashSet<String>) objectInputStream.readObject();
                objectInputStream.close();
                updatedExhibitorIDsWithLogo = localSet;
            } catch (Exception e) {
                e.printStackTrace();
                updatedExhibitorIDsWithLogo = new HashSet<>();
            }
            return updatedExhibitorIDsWithLogo;
        } else
            return updatedExhibitorIDsWithLogo;
    }

    /**
     * The int is boxed to Integer, so contains() matches the stored Integer values. If the read
     * fails the field stays null, and each call tries the file again.
     */
    public synchronized boolean authorIsInAuthorList(int authorId) {

        if (authorsFavoriteList == null) {
            FileInputStream localFileInputStream;
            try {
                localFileInputStream = getFileInputStream("authorFavorites.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(
                        localFileInputStream);
                ArrayList<Integer> localList = (ArrayList<Integer>) objectInputStream.readObject();
                objectInputStream.close();
                authorsFavoriteList = localList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return authorsFavoriteList != null && authorsFavoriteList.contains(authorId);
    }

    public synchronized boolean attenderIsInAttenderList(NameObject nameObject, String listKey) {

        if (attendersFavoriteMap == null) {
            FileInputStream localFileInputStream;
            try {
                localFileInputStream = getFileInputStream("attenderFavorites.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                attendersFavoriteMap = (HashMap<String, ArrayList<NameObject>>) objectInputStream.readObject();
                objectInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A missing list key counts as "not a favorite".
        ArrayList<NameObject> list = attendersFavoriteMap == null ? null : attendersFavoriteMap.get(listKey);
        if (list == null) {
            return false;
        }

        return list.contains(nameObject);
    }

    /**
     * Builds all tinted icons at once and overwrites any already built by the lazy getters below.
     * Those getters only build an icon while its field is still null.
     */
    public synchronized void loadFavoriteStarsAndDisclosure() {
        final LightingColorFilter lightingColorFilter;

        final int starNormal = getSL().colorStarNormal;

        // Multiply 0x000000 and add the color, so every pixel's RGB becomes exactly that color and
        // alpha is kept. With color 0xFF8800, a white pixel and a gray pixel both become 0xFF8800,
        // and the icon's shape survives only through its alpha.
        lightingColorFilter = new LightingColorFilter(0x000000, starNormal);
        Bitmap starBitmap = ImageHelper.loadImage("", "", R.drawable.icon_star, 50, 50, this);
        star = new BitmapDrawable(getResources(), starBitmap);
        star.setColorFilter(lightingColorFilter);

        Bitmap starExtraBitmap = ImageHelper.loadImage("", "", R.drawable.favorites_icon, 50, 50, this);
        starExtra = new BitmapDrawable(getResources(), starExtraBitmap);
        starExtra.setColorFilter(lightingColorFilter);

        Bitmap disclosureBitmap = ImageHelper.loadImage("", "", R.drawable.disclosure_indicator, 50, 50, this);
        disclosure = new BitmapDrawable(getResources(), disclosureBitmap);
        disclosure.setColorFilter(lightingColorFilter);

        Bitmap questionMarkBitmap = ImageHelper.loadImage("", "", R.drawable.question_mark_icon, 50, 50, this);
        questionMark = new BitmapDrawable(getResources(), questionMarkBitmap);
        questionMark.setColorFilter(lightingColorFilter);


        final int starSelected = getSL().colorStarSelected;


        LightingColorFilter lightingColorFilter1 = new LightingColorFilter(0x000000, starSelected);

        Bitmap starSelectedBitmap = ImageHelper.loadImage("", "", R.drawable.icon_star_selected, 50, 50, this);
        this.starSelected = new BitmapDrawable(getResources(), starSelectedBitmap);
        this.starSelected.setColorFilter(lightingColorFilter1);

        Bitmap questionMarkSelectedBitmap = ImageHelper.loadImage("", "", R.drawable.question_mark_icon_selected, 50, 50, this);
        questionMarkSelected = new BitmapDrawable(getResources(), questionMarkSelectedBitmap);
        questionMarkSelected.setColorFilter(lightingColorFilter1);

    }

    @SuppressWarnings("deprecation")
    public Drawable getStar() {
        if (star == null) {
            final LightingColorFilter lightingColorFilter;

            final int starNormal = getSL().colorStarNormal;

            lightingColorFilter = new LightingColorFilter(0x000000, starNormal);
            // mutate() gives this copy its own state, so the color filter does not reach other
            // drawables loaded from the same resource.
            star = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();
            star.setColorFilter(lightingColorFilter);
            // A drawable's bounds start empty, and it draws nothing until bounds are set. This
            // fixes the icon at 50x50.
            star.setBounds(0, 0, 50, 50);
        }
        return star;
    }

    @SuppressWarnings("deprecation")
    public Drawable getStarSpanning() {
        if (starSpanning == null) {
            final LightingColorFilter lightingColorFilter;
            final int spanningColor = getSL().colorSpanningScheduleFront;
            lightingColorFilter = new LightingColorFilter(0x000000, spanningColor);
            starSpanning = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();
            starSpanning.setColorFilter(lightingColorFilter);
            starSpanning.setBounds(0, 0, 50, 50);
        }
        return starSpanning;
    }

    @SuppressWarnings("deprecation")
    public Drawable getDisclosure() {
        if (disclosure == null) {
            final LightingColorFilter lightingColorFilter;

            final int starNormal = getSL().colorStarNormal;

            lightingColorFilter = new LightingColorFilter(0x000000, starNormal);
            disclosure = getResources().getDrawable(R.drawable.disclosure_indicator).getConstantState().newDrawable();
            disclosure.setColorFilter(lightingColorFilter);
        }
        return disclosure;
    }

    @SuppressWarnings("deprecation")
    public Drawable getQuestionMark() {
        if (questionMark == null) {
            final LightingColorFilter lightingColorFilter;

            final int starNormal = getSL().colorStarNormal;

            lightingColorFilter = new LightingColorFilter(0x000000, starNormal);
            questionMark = getResources().getDrawable(R.drawable.question_mark_icon).getConstantState().newDrawable().mutate();
            questionMark.setColorFilter(lightingColorFilter);
            questionMark.setBounds(0, 0, 50, 50);
        }
        return questionMark;
    }

    @SuppressWarnings("deprecation")
    public Drawable getStarSelected() {
        if (starSelected == null) {

            // This local shadows the field, so the field must be written through this. The return
            // below is outside the block and reads the field.
            final int starSelected = getSL().colorStarSelected;

            LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, starSelected);
            this.starSelected = getResources().getDrawable(R.drawable.favoritesfill_icon).getConstantState().newDrawable().mutate();
            this.starSelected.setColorFilter(lightingColorFilter);
            this.starSelected.setBounds(0, 0, 50, 50);

        }
        return starSelected;
    }

    @SuppressWarnings("deprecation")
    public Drawable getStarExtra() {
        if (starExtra == null) {

            final int starSelected = getSL().colorStarSelected;

            LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, starSelected);
            starExtra = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();

            starExtra.setColorFilter(lightingColorFilter);
            starExtra.setBounds(0, 0, 50, 50);

        }
        return starExtra;
    }

    @SuppressWarnings("deprecation")
    public Drawable getQuestionMarkSelected() {
        if (questionMarkSelected == null) {

            final int starSelected = getSL().colorStarSelected;

            LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, starSelected);
            questionMarkSelected = getResources().getDrawable(R.drawable.question_mark_icon_selected).getConstantState().newDrawable().mutate();
            questionMarkSelected.setColorFilter(lightingColorFilter);
            questionMarkSelected.setBounds(0, 0, 50, 50);

        }
        return questionMarkSelected;
    }

    /**
     * The drawables here are not mutated, so the filter goes into state shared by other instances
     * of these icons. The flag makes this run at most once per process.
     */
    public synchronized void colorButtons() {
        if (!hasColoredButtons) {
            int c = getSL().colorDefaultIcon;
            LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, c);
            getResources().getDrawable(R.drawable.info_icon).setColorFilter(lightingColorFilter);
            getResources().getDrawable(R.drawable.schedule_icon).setColorFilter(lightingColorFilter);
            getResources().getDrawable(R.drawable.author_icon).setColorFilter(lightingColorFilter);
            getResources().getDrawable(R.drawable.notes_icon).setColorFilter(lightingColorFilter);
            hasColoredButtons = true;
        }
    }

    /**
     * Linear scan that returns the first room whose id equals the exhibitor's room id, or null if
     * none matches.
     */
    public synchronized MapRoomObject getMapObjectFromExhibitor(ExhibitorObject exhibitorObject, String docsDirectory) {
        ArrayList<MapRoomObject> mapRoomObjects = this.getMapRoomList("all", docsDirectory);

        for (MapRoomObject mapRoomObject : mapRoomObjects) {
            if (mapRoomObject.getId().equals(exhibitorObject.getRoomId())) {
                return mapRoomObject;
            }
        }
        return null;
    }

    public synchronized MapRoomObject getMapRoomObjectFromId(String roomId, String docsDirectory) {
        ArrayList<MapRoomObject> mapRoomObjects = this.getMapRoomList("all", docsDirectory);
        for (MapRoomObject mapRoomObject : mapRoomObjects) {
            if (mapRoomObject.getId().equals(roomId)) {
                return mapRoomObject;
            }
        }
        return null;
    }

    public synchronized MapRoomObject getMapRoomObjectFromRoom(String roomFull, String docsDirectory) {
        ArrayList<MapRoomObject> mapRoomObjects = this.getMapRoomList("all", docsDirectory);

        for (MapRoomObject mapRoomObject : mapRoomObjects) {
            if (mapRoomObject.getRoomFull().equals(roomFull)) {
                return mapRoomObject;
            }
        }
        return null;
    }

    /**
     * Returns the first map whose id equals the room's map id, or null if none matches.
     */
    public synchronized MapObject getMapObjectFromMapRoomObject(MapRoomObject mapRoomObject, String docsDirectory) {
        ArrayList<MapObject> mapObjects = this.getMapList(docsDirectory);

        for (MapObject mapObject : mapObjects) {
            if (mapObject.getId().equals(mapRoomObject.getMapId())) {
                return mapObject;
            }
        }
        return null;
    }

    public synchronized void setMapList(ArrayList<MapObject> mapList) {
        this.mapList = mapList;
    }

    public synchronized ArrayList<ExhibitorObject> getExhibitorList(String docsDirectory) {

        // This and the list getters below read the sl field directly rather than through getSL().
        LogHelper.debug("Global", "getExhibitorList(), sl.isUseAtlasExhibitors(): " + sl.isUseAtlasExhibitors());

        // The parser is passed this, and exhibitorList is checked again afterwards, so the parse
        // is expected to set it through setExhibitorList. The choice between JSON and plist comes
        // from the settings.
        if (exhibitorList == null) {
            if (sl.isUseAtlasExhibitors())
                JSONFileHelper.parseFile("exhibitors.json", "exhibitors.json", docsDirectory, this);
            else
                PlistHelper.parseFile("exhibitors.plist", "exhibitors.plist", docsDirectory, this);
        }

        // The empty fallback is not cached, so a parse that yields nothing is repeated on the next
        // call.
        if (exhibitorList == null)
            return new ArrayList<>();
        else
            return exhibitorList;
    }

    public synchronized void setExhibitorList(ArrayList<ExhibitorObject> exhibitorList) {
        this.exhibitorList = exhibitorList;
    }

    /**
     * Appends entries to the list passed in, so the caller's list changes too. If both flags are
     * on, the quiz entry comes before the settings entry.
     */
    public synchronized void setAboutInfoList(ArrayList<ExhibitorObject> aboutInfoList, String docsDirectory) {
        this.aboutInfoList = aboutInfoList;
        if (this.getSL(docsDirectory).isUseExhibitorQuiz()) {
            ExhibitorObject quizObject = new ExhibitorObject();
            quizObject.setType("useExhibitorQuiz");
            quizObject.setTitle(getString(R.string.quiz_walk));
            this.aboutInfoList.add(quizObject);
        }
        if (this.getSL(docsDirectory).isUseInternalPushForEvent()) {
            ExhibitorObject settingsObject = new ExhibitorObject();
            settingsObject.setTitle(getString(R.string.settings));
            settingsObject.setType("SETTINGS");

            this.aboutInfoList.add(settingsObject);
        }
    }

    public synchronized ArrayList<MyEventObject> getMyEventList(String docsDirectory) {
        if (myEventList == null)
            PlistHelper.parseFile("my_event_config.plist", "my_event_config.plist", docsDirectory, this);

        if (myEventList == null)
            return new ArrayList<>();
        else
            return myEventList;
    }

    public synchronized void setMyEventList(ArrayList<MyEventObject> myEventList) {
        this.myEventList = myEventList;
    }

    /**
     * Unlike the exhibitor list, an empty map is cached after a failed parse, so the parse runs at
     * most once per process.
     */
    public synchronized HashMap<String, Integer> getUnconferenceMap(String configDir) {
        if (unconferenceMap == null)
            PlistHelper.parseFile("unconference.plist", "unconference.plist", configDir, this);

        if (unconferenceMap == null)
            unconferenceMap = new HashMap<>();

        return unconferenceMap;
    }


    public void setUnconferenceMap(HashMap<String, Integer> unconferenceMap) {
        this.unconferenceMap = unconferenceMap;
    }

    public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String docsDirectory) {


        if (aboutInfoList == null) {
            if (sl.isUseAtlasInfo())
                JSONFileHelper.parseFile("info.json", "info.json", docsDirectory, this);
            else
                PlistHelper.parseFile("about.plist", "about.plist", docsDirectory, this);
        }

        if (aboutInfoList == null) {
            return new ArrayList<>();
        } else {
            return aboutInfoList;
        }
    }

    /**
     * Parsed again on every call and never cached.
     */
    public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String docsDirectory, String dictionary) {

        ArrayList<ExhibitorObject> list;

        if (sl.isUseAtlasInfo())
            list = JSONFileHelper.parseAboutList(docsDirectory, dictionary, this);
        else
            list = PlistHelper.parseAboutList(docsDirectory, dictionary, this);

        return list == null ? new ArrayList<ExhibitorObject>() : list;

    }

    /**
     * Returns null until setHumorFoodList has been called.
     */
    public ArrayList<ExhibitorObject> getHumorFoodList() {
        return humorFoodList;
    }

    public void setHumorFoodList(ArrayList<ExhibitorObject> humorFoodList) {
        this.humorFoodList = humorFoodList;
    }

    public synchronized ArrayList<Photo> getPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        SharedPreferences sharedPreferences = this.getSharedPreferences();

        try {
            // Photos are kept as one JSON array string under "user_photos". A missing key reads as
            // "[]", giving an empty list.
            JSONArray jsonPhotos = new JSONArray(sharedPreferences.getString("user_photos", "[]"));


            // A malformed entry throws and ends the loop. Photos read before it are still
            // returned.
            for (int i = 0; i < jsonPhotos.length(); i++) {
                Photo photo = new Photo(jsonPhotos.getJSONObject(i));
                photos.add(photo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photos;
    }

    public synchronized ArrayList<Photo> getPhotos(String filterType, int typeId) {
        ArrayList<Photo> photos = new ArrayList<>();
        SharedPreferences sharedPreferences = this.getSharedPreferences();

        try {
            JSONArray jsonPhotos = new JSONArray(sharedPreferences.getString("user_photos", "[]"));


            for (int i = 0; i < jsonPhotos.length(); i++) {
                Photo photo = new Photo(jsonPhotos.getJSONObject(i));
                // An entry is returned only when both the type id and the type match.
                if (photo.getTypeId() == typeId && photo.getType().equals(filterType)) {
                    photos.add(photo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photos;
    }

    /**
     * Rewrites the whole stored array with the current photos plus the new one. commit() writes
     * synchronously, but its result is ignored and true is always returned.
     */
    public synchronized boolean addPhoto(Photo photo) {
        SharedPreferences.Editor editor = this.getSharedPreferences().edit();
        JSONArray photos = new JSONArray();
        ArrayList<Photo> currentPhotos = this.getPhotos();

        for (int i = 0; i < currentPhotos.size(); i++) {
            Photo p = currentPhotos.get(i);
            photos.put(p.toJSON());
        }
        photos.put(photo.toJSON());

        editor.putString("user_photos", photos.toString());
        editor.commit();
        return true;
    }

    public synchronized ArrayList<ExhibitorObject> getExhibitorFavoritesList() {

        // Any read failure caches an empty list, so the file is not read again until the process
        // restarts.
        if (exhibitorFavoritesList == null) {
            try {
                FileInputStream localFileInputStream = getFileInputStream("exhibitorsFavorites.txt");
                ObjectInputStream objectInputStream = new ObjectInputStream(localFileInputStream);
                ArrayList<ExhibitorObject> localList = (ArrayList<ExhibitorObject>) objectInputStream.readObject();
                objectInputStream.close();

                exhibitorFavoritesList = localList;
            } catch (IOException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            }
            return exhibitorFavoritesList;
        } else
            return exhibitorFavoritesList;
    }

}
