package com.aldadex.general.global;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import com.aldadex.general.R;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.layout.LayoutHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.reminderService.ReminderHelper;
import com.aldadex.general.projects.Project;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Application-wide state. Most methods synchronize on this instance, so calls from different
 * threads run one at a time.
 */
public class Global extends MultiDexApplication {
	private ArrayList<Holder> favoritesList;
	private HashSet<Integer> schemeIds;

	private ArrayList<ExhibitorObject> exhibitorList;
	private ArrayList<ExhibitorObject> exhibitorFavoritesList;

	private HashSet<String> updatedExhibitorIDs;
	private HashSet<String> updatedExhibitorIDsWithLogo;

	private ArrayList<ExhibitorObject> exhibitorsWithLogo;

	public boolean isLargeScreen;

	public boolean isMiniScreen;
	public double screenInches;

	private SettingsList sl;

	/**
	 * Prefers the mini logo, then the logo. When both are empty, or when decoding gives null, it
	 * falls back. With determine set, the fallback is the app icon scaled to the screen; without
	 * it, the tinted default logo.
	 */
	public synchronized Bitmap getExhibitorOuterBitmapFromExhibitor(ExhibitorObject eo, boolean determine, String identifier) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;

        Bitmap bitmap;

		if (!eo.getMiniLogo().equals("")) {
            bitmap = getBitmapFromString(eo.getMiniLogo(), identifier, determine);
        }
        else if (!eo.getLogo().equals("")) {
            bitmap = getBitmapFromString(eo.getLogo(), identifier, determine);
        }
		else if (determine) {
            bitmap = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(),0.25f,0.1f);
        }
        else {
            bitmap = getDefaultLogo();
        }

        if (bitmap == null) {
			if (determine) {
				bitmap = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(), 0.25f, 0.1f);
			}
            else {
                bitmap = getDefaultLogo();
            }
		}

		return bitmap;
	}

	private Bitmap defaultLogo;
	private Bitmap appIcon;

	/**
	 * The bitmap is built once and cached. A LightingColorFilter with multiply 0 and add color
	 * sets every pixel's RGB to the color and leaves alpha unchanged, so the logo's shape is drawn
	 * in the defaultIcon color.
	 */
	public Bitmap getDefaultLogo() {
		if (defaultLogo == null) {
			int color = this.getResources().getColor(R.color.defaultIcon);
			LightingColorFilter filter16 = new LightingColorFilter(0x000000,color);

			Drawable df = this.getResources().getDrawable(R.drawable.default_logo_transparent);
			df.setColorFilter(new LightingColorFilter(0x000000,color));
			// The bitmap has the drawable's intrinsic size, and the drawable's bounds are set to
			// fill it.
			defaultLogo = Bitmap.createBitmap(df.getIntrinsicWidth(),df.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(defaultLogo);
			df.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			df.draw(canvas);
		}

		return defaultLogo;
	}

	/**
	 * The icon is scaled to the screen metrics present at the first call. Later calls return that
	 * same cached bitmap.
	 */
	public Bitmap getAppLogo() {
		if (appIcon == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;

			Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.icon_144), null, options);

			appIcon = this.bitmapWithKeptRatioAndSizeOfScreen(bitmap,0.25f,0.1f);
		}
		return appIcon;
	}

	public synchronized Bitmap getBitmap2FromPdf(PdfObject po, String identifier) {
		return getBitmapFromString(po.getModerator(),identifier,false);
	}

	/** Entferne bekannte Dateiendungen aus String s. */
	private String stripSuffix(String s) {
		s = s.replace(".jpg", "");
		s = s.replace(".png","");
		s = s.replace(".plist","");
		s = s.replace(".json","");
		s = s.replace(".pdf","");
		s = s.replace(".mp4","");
		s = s.replace(".html", "");
		return s;
	}

	/**
	 * A null bitmap is returned unchanged. The target box is a fraction of the screen, for example
	 * 1080x1920 pixels with factors 0.25 and 0.1 gives a 270x192 box. The bitmap is scaled to the
	 * dimensions keepRatioWithoutDpiConversion returns for that box.
	 */
	public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(Bitmap bitmap, float faktorForWidth, float faktorForHeight) {
		if (bitmap == null) {
			return bitmap;
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int width = (int) ((float) metrics.widthPixels*faktorForWidth);
		int height = (int) ((float) metrics.heightPixels*faktorForHeight);

		int[] dimensions = keepRatioWithoutDpiConversion(bitmap, width, height);
		bitmap = Bitmap.createScaledBitmap(bitmap, dimensions[0], dimensions[1], true);
		return bitmap;
	}

	/**
	 * Returns the diagonal in inches from the physical dpi of each axis, or 0 if anything throws.
	 * For example, 1080x1920 at 420 dpi gives about 2.57 and 4.57 inches, so about 5.24.
	 */
	public double tabletSize() {
		double size = 0;
		try {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			double x = Math.pow(dm.widthPixels/dm.xdpi,2);
			double y = Math.pow(dm.heightPixels/dm.ydpi,2);
			size = Math.sqrt(x+y);
		} catch (Throwable t) {

		}
		return size;
	}

	public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(int resourceIcon, float faktorForWidth, float faktorForHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(resourceIcon), null, options);
		DisplayMetrics metrics = getResources().getDisplayMetrics();

        int width = (int) (metrics.widthPixels*faktorForWidth);
		int height = (int) (metrics.heightPixels*faktorForHeight);

		int[] dimensions = keepRatioWithoutDpiConversion(bitmap, width, height);
		bitmap = Bitmap.createScaledBitmap(bitmap, dimensions[0], dimensions[1], true);
		return bitmap;
	}

	public synchronized Bitmap bitmapWithKeptRatio(Bitmap bitmap, int maxBreite, int maxHoehe) {
		int[] dimensions = keepRatio(bitmap, maxBreite, maxHoehe);
		bitmap = Bitmap.createScaledBitmap(bitmap, dimensions[0], dimensions[1], true);
		return bitmap;
	}

	public synchronized Bitmap bitmapWithKeptRatio(int resourceIcon, int maxBreite, int maxHoehe) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(resourceIcon), null, options);
		bitmap = bitmapWithKeptRatio(bitmap, maxBreite, maxHoehe);
		int[] dimensions = keepRatio(bitmap, maxBreite, maxHoehe);
		bitmap = Bitmap.createScaledBitmap(bitmap, dimensions[0], dimensions[1], true);
		return bitmap;
	}

	public synchronized Drawable drawableWithKeptRatioAndSizeOfScreen(int resourceIcon, float faktorForWidth, float faktorForHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(resourceIcon), null, options);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
        int breite = (int) (metrics.widthPixels*faktorForWidth);
		int hoehe = (int) (metrics.heightPixels*faktorForHeight);
        bitmap = bitmapWithKeptRatio(bitmap, breite, hoehe);
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		// Bounds are set to the scaled bitmap, so the drawable has a size without a later
		// setBounds call.
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}

	public synchronized Drawable drawableWithKeptRatio(int resourceIcon, int maxBreite, int maxHoehe) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(resourceIcon), null, options);
		bitmap = bitmapWithKeptRatio(bitmap, maxBreite, maxHoehe);
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}

	/**
	 * The resource is scaled into a 40x35 box. The nav bar version below uses 35x30.
	 */
	public synchronized Drawable setDrawableTabBarResource(int resourceIcon) {
		return this.drawableWithKeptRatio(resourceIcon, 40, 35);
	}

	public synchronized Drawable setDrawableNavBarResource(int resourceIcon) {
		return this.drawableWithKeptRatio(resourceIcon, 35, 30);
	}

	/** Gibt an, ob der Hintergrundthread noch läuft. */
	private boolean backgroundThreadRunning;

	/**
	 * Synchronized so a value written on one thread is visible to threads that read it.
	 */
	public synchronized void setBackgroundThreadRunning(boolean bool) {
		backgroundThreadRunning = bool;
	}

	public synchronized boolean getBackgroundThreadRunning() {
		return backgroundThreadRunning;
	}

	/** Inneres Projekt; falls gesetzt, liefert es Projektname und Atlas-ID. */
	private Project mInnerProject;
    
    /** Aktueller Suchtyp. */
	private ListType searchType;

	private long latestPause;

	/**
	 * Bytes divided twice by 1024 give MiB. Multiplying by 1.0 first makes the division floating
	 * point, so 2147483648 bytes gives 2048.0.
	 */
	public double getFreeAppSpace() {
		return 1.0 * Environment.getDataDirectory().getFreeSpace() / 1024 / 1024;
	}

	public synchronized long getLatestPause() {
		return latestPause;
	}

	public synchronized void setLatestPause(long latestPause) {
		this.latestPause = latestPause;
	}

	private int tabBarHeight;

	/** Setze Bildschirmgröße. */
	public synchronized void setScreenInches(double inches) {
		// Exactly 6.0 inches is not large and exactly 3.2 is not mini. Sizes in between are
		// neither.
		isLargeScreen = (inches > 6.0);
		isMiniScreen = (inches < 3.2);
		screenInches = inches;

        // Tab-Bar-Höhe auf 25 bis 60 Pixel begrenzen
        double height = LayoutHelper.converFromDpToPixels(40, this);
        height = height < 25 ? 25 : height;
        height = height > 60 ? 60 : height;
        tabBarHeight = (int) height;
	}
	
	public synchronized ListType getSearchType() {
		return this.searchType;
	}
	
	public synchronized void setSearchType(ListType lt) {
		this.searchType = lt;
	}

	/** Hole den app-internen Projektnamen app-weit, ansonsten wechselt
	 *  der Name mit dem aktuellen Projekt!
	 */
	public synchronized String getRootProjectName() {
		// Always reads the resource, even when an inner project is set.
		LogHelper.debug("Global", "getRootProjectName() " + getString(R.string.project_name));
		return getString(R.string.project_name);
	}

	public synchronized String getProjectName() {
		// An inner project, when set, overrides the resource value.
		return mInnerProject != null ? mInnerProject.getName(): getString(R.string.project_name);
	}

	public synchronized String getRootAtlasId() {
		LogHelper.debug("Global","getRootAtlasId() " + getString(R.string.atlas_id));
        return getString(R.string.atlas_id);
    }

	public synchronized String getAtlasId() {
		return mInnerProject != null ? mInnerProject.getAtlasId() : getString(R.string.atlas_id);
	}

	public synchronized boolean hasAtlasId() {
		return getAtlasId() != null && getAtlasId().length() > 0;
	}

	private BadgeListener badgeListener;

    /**
	 * Speichere die Liste ausgewählter Formulare auf dem Gerät.
	 */
	public synchronized boolean writeFormsToDisk(ArrayList<FormSectionObject> list, String formListName) {
		//Speichern
		try {
			FileOutputStream fos = getFileOutputStream(formListName == null ? "formList.txt" : formListName);
			ObjectOutputStream stream = new ObjectOutputStream(fos);
			stream.writeObject(list);
			stream.flush();
			stream.close();
		} catch(IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * Lese die gespeicherte Liste ausgewählter Formulare ein.
	 * @return gespeicherte Liste, sonst eine Kopie von cloneOfAllForms
	 */
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<FormSectionObject> readSavedFormsFromDisk(String formListConfigFileName, ArrayList<FormSectionObject> cloneOfAllForms) {

		ArrayList<FormSectionObject> savedFormList = null;
		try {
			String listName = "formList.txt";
			if (formListConfigFileName != null) {
				listName = formListConfigFileName;
			}
			FileInputStream fis = getFileInputStream(listName);
			ObjectInputStream stream = new ObjectInputStream(fis);
			savedFormList = (ArrayList<FormSectionObject>) stream.readObject();
			stream.close();

		} catch(IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (savedFormList == null) {
			savedFormList = (ArrayList<FormSectionObject>) cloneOfAllForms.clone();
		}
		return savedFormList;
	}

	/** Anzahl der Pixel eines Zolls (inch). */
	private double xdpi;

	public synchronized void setXDpi(double xdpi) {
		this.xdpi = xdpi;
	}

	public synchronized double getXDpi() {
		return xdpi;
	}

	/** Höhe vom Bildschirm in Pixel. */
	private int heightPixels;

	public synchronized void setScreenPixelsY(int pixel) {
	    this.heightPixels = pixel;
    }

	/**
	 * Reads the system display height, not the value stored by setScreenPixelsY. getIdentifier
	 * returns 0 when the dimension does not exist, and then nothing is subtracted. For example,
	 * 1920 minus a 72-pixel status bar gives 1848.
	 */
	public synchronized int getScreenPixelsY() {
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height","dimen","android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}

        LogHelper.debug("Global", "statusbarHeight: "+statusBarHeight);
        return Resources.getSystem().getDisplayMetrics().heightPixels-statusBarHeight;
	}

	/** Breite vom Bildschirm in Pixel. */
	private int widthPixels;

    public synchronized void setScreenPixelsX(int pixel) {
	    this.widthPixels = pixel;
    }
	/**
	 * Reads the system display width, not the value stored by setScreenPixelsX.
	 */
	public synchronized int getScreenPixelsX() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * Uses densityDpi for both axes, unlike tabletSize, which uses xdpi and ydpi. For example,
	 * 1080x1920 at 480 gives 2.25 and 4.0 inches, so about 4.59.
	 */
	public double getScreenInches(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		double dx = dm.widthPixels;
		double dy = dm.heightPixels;
		double di = dm.densityDpi;

		double x = dx / di;
		double y = dy / di;
		double inches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

		return inches;
	}

	private double density;

	public synchronized double getDensity() {
		return density;
	}

	public synchronized void setDensity(double density) {
		this.density = density;
	}

	private HashSet<Integer> updatedSchemeIDs;
	private HashSet<Integer> updatedAuthorIDs;

	/** Vergleiche die Favoriten mit der aktuellen Schedule-Liste, markiere
	 *  geänderte Favoriten als aktualisiert, erneuere deren Erinnerungen und
	 *  entferne IDs, die nicht mehr in der Liste enthalten sind.
	 */
	public synchronized void checkScheduleFavorites(String posterPW) {
		loadFavoritesList();
	    getAuthorFavoritesList();
	    getUpdatedSchemeIDs();
	    getUpdatedAuthorIDs();

	    boolean changed = false;
	    if (schemeIds != null) {
	    	HashSet <Integer> idsInSchemeList = new HashSet<Integer>();
	    	SettingsList sl = getSL(posterPW);

            if (sl.isUseUpdatedNotification()
                    || (sl.isUseInternalPushForEvent() && this.getUseLocalPush())) {
                ArrayList<PdfObject> schemeList = getSchemeList(posterPW);

                for (PdfObject po : schemeList) {
                    idsInSchemeList.add(po.getId());
                    if (favoritesList != null) {
                        for (int n = 0; n < favoritesList.size(); n++) {
                            Holder h = favoritesList.get(n);
                            PdfObject favoritePdf = getEventWithId(h.getEventId());

                            if (favoritePdf != null && po.equals(favoritePdf)) {
                                if (!po.otherAttributesEqual(favoritePdf)) {
                                    // Deserialisierter Favorit updaten
                                    favoritesList.set(n, h);
                                    if (getSL(posterPW).isUseUpdatedNotification()) {
                                        updatedSchemeIDs.add(po.getId());
                                    }
                                    changed = true;

                                    // The old reminder is always removed for a changed event. It
                                    // is only added back when internal push for events and local
                                    // push are both enabled.
                                    ReminderHelper.removeReminder(Global.this, po);

                                    if (getSL(posterPW).isUseInternalPushForEvent()
                                            && this.getUseLocalPush()) {
                                        ReminderHelper.addReminderPdf(Global.this, po);
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // If neither setting above is on, idsInSchemeList stays empty, so this loop removes
            // every ID from updatedSchemeIDs.
            Iterator<Integer> iter = updatedSchemeIDs.iterator();
	    	while (iter.hasNext()) {
	    		Integer i = iter.next();
	    		if (!idsInSchemeList.contains(i)) {
	    			iter.remove();
	    		}
	    	}
	    }

	    // Favoriten nur bei Änderungen speichern
	    if (changed) {
	    	saveFileToDisk("favorites.txt", favoritesList);
	    }
	    saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);
	    saveFileToDisk("updatedAuthorIDs.txt", updatedAuthorIDs);
	    
	    if (badgeListener != null) {
			badgeListener.badgeNumberChanged();	
	    }
	}

	/** Vergleiche die Ausstellerfavoriten und Aussteller mit Logo mit der
	 *  aktuellen Ausstellerliste, übernehme Änderungen, markiere sie als
	 *  aktualisiert und speichere die Listen auf dem Gerät.
	 */
	public synchronized void checkExhibitorFavorites(String posterPW) {
		getExhibitorFavoritesList();
		getExhibitorsWithLogo();
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();

		if (exhibitorList != null) {
			boolean changed = false;

			// Sammle die IDs aller Aussteller und ermittle Änderungen
			HashSet <String> idsInExhibitorList = new HashSet<String>();
			for (ExhibitorObject eo : exhibitorList) {
				idsInExhibitorList.add(eo.getId());

				for (int n = 0; n < exhibitorFavoritesList.size(); n++) {

					ExhibitorObject eo2 = exhibitorFavoritesList.get(n);
					if (eo.equals(eo2) && !eo.otherAttributesEqual(eo2)) {
						// Deserialisierter Favorit updaten
						exhibitorFavoritesList.set(n, eo);
						updatedExhibitorIDs.add(eo.getId());
						changed = true;
						break;
					}
				}

				// The logo list is kept only when updated notifications are on. An exhibitor with
				// a new logo is added and marked. A changed entry is replaced and marked. An empty
				// logo removes the entry and clears its mark.
				if (getSL(posterPW).isUseUpdatedNotification()) {
					if (!exhibitorsWithLogo.contains(eo)
							&& eo.getLogo().length() > 0) {
						updatedExhibitorIDsWithLogo.add(eo.getId());
						exhibitorsWithLogo.add(eo);
					} else if (exhibitorsWithLogo.contains(eo)
							&& eo.getLogo().length() > 0) {
						int index = exhibitorsWithLogo.indexOf(eo);
						if (!eo.otherAttributesEqual(exhibitorsWithLogo.get(index))) {
							exhibitorsWithLogo.set(index, eo);
							updatedExhibitorIDsWithLogo.add(eo.getId());
						}
					} else if (eo.getLogo().length() == 0) {
						exhibitorsWithLogo.remove(eo);
						updatedExhibitorIDsWithLogo.remove(eo.getId());
					}
				}
			}

	    	/* Entferne Exhibitor-ID's, die nicht mehr in der neuen Exhibitorliste
			 * enthalten sind.
	    	 */
			Iterator<String> iter = updatedExhibitorIDs.iterator();
			while (iter.hasNext()) {
				String id = iter.next();
				if (!idsInExhibitorList.contains(id)) {
					iter.remove();
					updatedExhibitorIDsWithLogo.remove(id);
				}
			}

			// Favoriten nur bei Änderungen speichern
			if (changed) {
				saveFileToDisk("exhibitorsFavorites.txt", exhibitorFavoritesList);
			}
			saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
			saveFileToDisk("updatedExhibitorIDsWithLogo.txt", updatedExhibitorIDsWithLogo);
			saveFileToDisk("exhibitorsWithLogo.txt", exhibitorsWithLogo);
		}

		if (badgeListener != null) {
			badgeListener.badgeNumberChanged();	
		}
	}

	/** Entferne aus Liste aktualisierter Events. */
	public synchronized void removeUpdatedFromSchedule(int posterNumber) {
		getUpdatedSchemeIDs();
		// posterNumber is boxed to an Integer, so this removes that value from the set. It does
		// not remove by position.
		updatedSchemeIDs.remove(posterNumber);
		saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);
	}

	/** Entferne aus Liste aktualisierter Aussteller. */
	public synchronized void removeUpdatedFromExhibitors(String id) {
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();

		updatedExhibitorIDs.remove(id);
		updatedExhibitorIDsWithLogo.remove(id);

		saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
		saveFileToDisk("updatedExhibitorIDsWithLogo.txt", updatedExhibitorIDsWithLogo);
	}

	/**
	 * If the file cannot be read, this returns the IDs from sl.getCategoriesWithoutNotSpec(), or
	 * an empty set when sl is null. Nothing is written back in that case.
	 */
	public synchronized HashSet<Integer> getSelectedCategoriesIdNew(String posterPW) {
		ArrayList<Category> tempCategories;

		try {
			FileInputStream fis = getFileInputStream("selectedCategoriesNew.txt");
			ObjectInputStream stream = new ObjectInputStream(fis);
			@SuppressWarnings("unchecked")
			HashSet<Integer> selectedCategoriesId = (HashSet<Integer>) stream.readObject();
			stream.close();
			return selectedCategoriesId;
		} catch(IOException e) {
			e.printStackTrace();
			SettingsList sl = getSL(posterPW);
			tempCategories = new ArrayList<Category>();
			if (sl != null)
				tempCategories = sl.getCategoriesWithoutNotSpec();

			HashSet<Integer> tempGategoriesId = new HashSet<Integer>();
			for (Category category : tempCategories) {
				tempGategoriesId.add(category.getId());
			}
			return tempGategoriesId;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			SettingsList sl = getSL(posterPW);
			tempCategories = new ArrayList<Category>();
			if (sl != null)
				tempCategories = sl.getCategoriesWithoutNotSpec();

			HashSet<Integer> tempGategoriesId = new HashSet<Integer>();
			for (Category category : tempCategories) {
				tempGategoriesId.add(category.getId());
			}
			return  new HashSet<Integer>();
		}
	}

	public synchronized boolean setSelectedCategoriesId(HashSet<Integer> categoriesId) {
		//Speichern
		try {
			FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
			ObjectOutputStream stream = new ObjectOutputStream(fos);
			stream.writeObject(categoriesId);
			stream.flush();
			stream.close();
		} catch(IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public synchronized boolean addSelectedCategoriesId(int categoryId, String posterPW) {
		// On first use, with no saved file, the set starts from the fallback category IDs. The new
		// ID is added to those and the whole set is written. Adding an ID that is already present
		// changes nothing.
		HashSet<Integer> selectedCategoriesId = getSelectedCategoriesIdNew(posterPW);
		selectedCategoriesId.add(categoryId);
		//Speichern
		try {
			FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
			ObjectOutputStream stream = new ObjectOutputStream(fos);
			stream.writeObject(selectedCategoriesId);
			stream.flush();
			stream.close();
		} catch(IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
