package com.aldadex.general.global;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.layout.LayoutHelper;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.plist.PlistHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This application object holds lazily loaded configuration and data. Most accessors lock on this
 * instance, so loads and setters do not interleave.
 */
public class Global extends MultiDexApplication {

	private Date startDate;
	private Date endDate;

	private ConfigList cl;
	protected HomeConfig hc;
	protected SlideMenuConfig slideMenuConfig;
	
	private ArrayList<Diagnose> diagnosesFavoriteList;
	private ArrayList<ExhibitorObject> exhibitorsWithLogo;

	private HashMap<String, String> localizationMap;
	private SettingsList sl;

	private ImageLoader mImageLoader;

	private ArrayList<ExhibitorObject> exhibitorList;
	/**
	 * Get the list of favorite Diagnoses, read from file on first access
	 * 
	 * @return A list of favorite Diagnoses
	 */

	public synchronized ArrayList<Diagnose> getDiagnoseFavoritesList() {
		// The file is read only once. Any failure, including a missing file or content of another
		// type, leaves an empty list that is cached, so the file is not read again until the
		// setter replaces it.
		if(diagnosesFavoriteList == null)
		{
			try {
				FileInputStream fis = getFileInputStream("diagnosesFavorites.txt");
				ObjectInputStream is = new ObjectInputStream(fis);
				ArrayList<Diagnose> favorites = (ArrayList<Diagnose>) is.readObject();
				is.close();
				diagnosesFavoriteList = favorites;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<Diagnose>();
			}
			return diagnosesFavoriteList;
		}
		else{
			return diagnosesFavoriteList;
			
		}
	}

	/**
	 * saves the catalog favorite list in the Global Class
	 * 
	 * @param diagnosesFavorites
	 *            the list of favorites
	 */

	public synchronized void setDiagnoseFavoritesList(ArrayList<Diagnose> diagnosesFavorites) {
		this.diagnosesFavoriteList = diagnosesFavorites;
	}



	/**
	 * Get a list of ExhibitorObjects that has Logos
	 * 
	 * @return an ArrayList of ExhibitorObjects
	 */

	public synchronized ArrayList<ExhibitorObject> getExhibitorsWithLogo() {
		// This works like the favorites list: any read or cast failure caches an empty list for
		// the rest of the process.
		if (exhibitorsWithLogo == null) {
			try {
				FileInputStream fis = getFileInputStream("exhibitorsWithLogo.txt");
				ObjectInputStream is = new ObjectInputStream(fis);
				ArrayList<ExhibitorObject> exhibitorsLogos = (ArrayList<ExhibitorObject>) is.readObject();
				is.close();
				exhibitorsWithLogo = exhibitorsLogos;
			} catch (Exception e) {
				e.printStackTrace();
				exhibitorsWithLogo = new ArrayList<ExhibitorObject>();
			}
			return exhibitorsWithLogo;
		} else {
			return exhibitorsWithLogo;

		}
	}

	/**
	 * Set a localization map after reading it from file
	 * 
	 * @param map
	 *            The new localization map
	 *            
	 */
	
	public void setLocalizationMap(HashMap<String, String> map) {
		this.localizationMap = map;
	}

	public HashMap<String, String> getLocalizationMap() {
		// This method is not synchronized. It returns whatever the field holds after parsing. If
		// that is still null, null is returned and the parse is tried again on the next call.
		if(localizationMap == null){
			PlistHelper.parseFile("localized_strings.plist", "localized_strings.plist", getProjectName(), this);
		}
		return localizationMap;
	}

	/**
	 * Set the settings list parsed from the settings file
	 * 
	 * @param list
	 *            The new settings list
	 */
	 

	public synchronized void setSettingsList(SettingsList list) {
		this.sl = list;
	}

	/**
	 * returns the settings list read from the settings file
	 * 
	 * @return The settings list
	 *  
	 */
	
	public synchronized SettingsList getSL() {
		return getSL(getProjectName());
	}

	/**
	 * returns the settings list read from the settings file for the project
	 * 
	 * @param projectName
	 *            Name of the Project
	 *            
	 * @return The settings list
	 * 
	 */
	
	public synchronized SettingsList getSL(String projectName) {
		// The file is parsed only while the field is null. If parsing does not set it, null is
		// returned and the next call parses again.
		if (this.sl == null) {
			PlistHelper.parseFile("settings.plist", "settings.plist", projectName, this);
		}
		return this.sl;
	}

	/**
	 * Set the ConfigList
	 * 
	 * @param list
	 *            The new ConfigList
	 * 
	 */
	
	public synchronized void setConfigList(ConfigList list) {
		this.cl = list;
	}

	/**
	 * Get the ConfigList with the specified projectName
	 * 
	 * @param projectName
	 *            Name of the Project
	 *            
	 * @return The ConfigList
	 * 
	 */
	
	public synchronized ConfigList getCL(String projectName) {
		// The project-specific file name is tried first. Unlike the other config getters, this one
		// never returns null: if parsing leaves the list unset, an empty ConfigList is created and
		// cached.
		if (this.cl == null) {
			PlistHelper.parseFile(projectName + "_config.plist", "config.plist", projectName, this);
		}
		if (cl == null) {
			cl = new ConfigList();
		}

		return this.cl;
	}
	
	/**
	 * Retrieve the HomeConfig object
	 * 
	 * @param projectName
	 *            Name of the Project
	 *            
	 **/
	 
	public synchronized HomeConfig getHomeConfig(String projectName) {
		LogHelper.debug("Global", "getHomeConfig(): " + projectName);
		if (this.hc == null) {
			PlistHelper.parseFile("home_config.plist", "home_config.plist", projectName, this);
		}
		return this.hc;
	}

	/**
	 * set the HomeConfig object
	 * 
	 * @param c
	 *            The HomeConfig object
	 *            
	 */
	
	public synchronized void setHomeConfig(HomeConfig c) {
		this.hc = c;
	}

	/**
	 * gets the SlideMenuConfig object
	 * 
	 * @param projectName
	 *            Name of the project
	 *            
	 * @return the SlideMenuConfig object
	 * 
	 */
	
	public synchronized SlideMenuConfig getSlideMenuConfig(String projectName) {
		if (this.slideMenuConfig == null) {
			PlistHelper.parseFile("sliding_menu.plist", "sliding_menu.plist", projectName, this);
		}
		return this.slideMenuConfig;
	}

	/**
	 * set the SlideMenuConfig object
	 * 
	 * @param c
	 *            The SlideMenuConfig object
	 *            
	 */
	
	public synchronized void setSlideMenuConfig(SlideMenuConfig c) {
		this.slideMenuConfig = c;
	}

	public synchronized void setStartDate(Date d) {
		this.startDate = d;
	}

	public synchronized void setEndDate(Date d) {
		this.endDate = d;
	}

	public synchronized Date getStartDate() {
		return this.startDate;
	}

	public synchronized Date getEndDate() {
		return this.endDate;
	}

	/**
	 * Compute the size of a bitmap scaled into a limited content size, keeping its ratio
	 * 
	 * @param bitmap
	 *            The bitmap
	 * @param maxWidth
	 *            Maximum width of the content in dp
	 * @param maxHeight
	 *            Maximum height of the content in dp
	 * @return width and height of the scaled bitmap in pixels
	 * 
	 */
	
	public int[] keepRatio(Bitmap bitmap, int maxWidth, int maxHeight) {
		// Fits the bitmap inside the box by using the smaller of the two ratios, so the aspect
		// ratio is kept. For example, a 100x100 px box and a 200x50 bitmap give ratios 0.5 and 2,
		// so 0.5 is used and the result is 100x25. The int casts truncate.
		synchronized (this) {
			int[] result = new int[2];
			int x = LayoutHelper.converFromDpToPixels(maxWidth, this);
			int y = LayoutHelper.converFromDpToPixels(maxHeight, this);
			double xRatio = (x * 1.0 / (bitmap.getWidth() * 1.0));
			double yRatio = (y * 1.0 / (bitmap.getHeight() * 1.0));

			// These lines leave both ratios equal to the smaller one.
			if (xRatio < yRatio) {
				yRatio = xRatio;
			}
			xRatio = yRatio;

			result[0] = (int) (bitmap.getWidth() * xRatio);
			result[1] = (int) (bitmap.getHeight() * xRatio);
			return result;
		}
	}

	public int[] keepRatioWithoutDpiConversion(Bitmap bitmap, int x, int y) {
		synchronized (this) {
			int[] result = new int[2];

			// A null bitmap yields 1x1 rather than throwing, so callers always get a positive
			// size.
			if (bitmap == null) {
				result[0] = 1;
				result[1] = 1;
			} else {
				double xRatio = (x * 1.0 / (bitmap.getWidth() * 1.0));
				double yRatio = (y * 1.0 / (bitmap.getHeight() * 1.0));

				if (xRatio < yRatio) {
					yRatio = xRatio;
				}
				xRatio = yRatio;
				result[0] = (int) (bitmap.getWidth() * xRatio);
				result[1] = (int) (bitmap.getHeight() * xRatio);

			}

			return result;
		}
	}

	/**
	 * This uses the drawable's intrinsic size, which is in pixels, against a box given in dp.
	 */
	public int[] keepRatio(Drawable drawable, int maxWidth, int maxHeight) {
		synchronized (this) {
			int[] result = new int[2];
			int x = LayoutHelper.converFromDpToPixels(maxWidth, this);
			int y = LayoutHelper.converFromDpToPixels(maxHeight, this);
			double xRatio = (x * 1.0) / (drawable.getIntrinsicWidth() * 1.0);
			double yRatio = (y * 1.0) / (drawable.getIntrinsicHeight() * 1.0);

			if (xRatio < yRatio) {
				yRatio = xRatio;
			}
			xRatio = yRatio;

			result[0] = (int) (drawable.getIntrinsicWidth() * xRatio);
			result[1] = (int) (drawable.getIntrinsicHeight() * xRatio);

			return result;
		}
	}

	/**
	 * Convert String Resources of the iOS Version to String Resources of the Android Version
	 * @param filename The iOS Resource Name
	 * @return The Android Resource Name
	 */
	
	public synchronized String convertFromiOS(String filename) {
		String result = "";
		String[] split = filename.split("(?=[A-Z])");

		if (filename.length() > 0) {
			int start = 0;
			// When the name starts with a capital, element 0 of the split is skipped. Any change
			// to the split pattern must keep that element aligned with this offset.
			if (Character.isUpperCase(filename.charAt(0))) {
				start = 1;
			}
			for (int i = start; i < split.length; i++) {
				result += split[i].toLowerCase();
				if (i != split.length - 1) {
					result += "_";
				}
			}
			result = result.replaceAll("-", "_");
			result = result.replaceAll("@", "_");
		}
		
		return result;
	}
	
	/**
	 * Get the title of an ExhibitorObject from the rooms
	 * @param room The room
	 * @return the exhibitor title, or the room if none is found
	 */
	
	public synchronized String getNameFromRoom(String room){
		// Titles starting with a space are skipped, and the first other match wins. If no list can
		// be loaded or nothing matches, the room itself is returned.
		if(this.exhibitorList == null){
			getExhibitorList(getProjectName());
			if(this.exhibitorList == null){
				return room;
			}
		}
		String result = room;
		for (ExhibitorObject current : this.exhibitorList) {
			if(current.getRoom().equals(room)){
				if(!current.getTitle().startsWith(" ")){
					result = current.getTitle();
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * This uses the same matching as getNameFromRoom, but gives "" when nothing is found or no
	 * list can be loaded.
	 */
	public synchronized String getNameFromRoomId(String roomId){
		if(this.exhibitorList == null){
			getExhibitorList(getProjectName());
			if(this.exhibitorList == null){
				return "";
			}
		}
		String result = "";
		for (ExhibitorObject current : this.exhibitorList) {
			if(current.getRoomId().equals(roomId)){
				if(!current.getTitle().startsWith(" ")){
					result = current.getTitle();
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * get the exhibitor by room
	 * 
	 * @param room The room of the exhibitor 
	 * @return the exhibitor object
	 */

	public synchronized ExhibitorObject getExhibitorFromRoom(String room) {

		 // Returns the first exhibitor in the room regardless of its title, or null.
		 if (this.exhibitorList == null) {
			 getExhibitorList(getProjectName());
			 if(this.exhibitorList == null){
				 return null;
			 }
		 }

		 for (ExhibitorObject current : this.exhibitorList) {
			 if (current.getRoom().equals(room)) {
				 return current;
			 }
		 }

		return null;
	}
	
	/**
	 * Get the drawable resourceID of the Android part of the application based upon the filename
	 * @param filename the file name
	 * @return The resource identifier, or 0 if there is none
	 */
	
	public synchronized int getResourceIDFromFile(String filename) {
		// The suffix is stripped before converting, because resource names carry no extension.
		// getIdentifier returns 0 when no drawable has that name.
		String strippedFilename = convertFromiOS(stripSuffix(filename));
		Resources resources = getResources();
		final int resourceId = resources.getIdentifier(strippedFilename, "drawable", getPackageName());
		
		return resourceId;
	}
	
	/**
	 * Get the raw resourceID of the Android part of the application based upon the filename
	 * @param filename the file name
	 * @return The resource identifier, or 0 if there is none
	 */

	public synchronized int getResourceIDFromRaw(String filename) {
		String strippedFilename = convertFromiOS(stripSuffix(filename));
		Resources resources = getResources();
		final int resourceId = resources.getIdentifier(strippedFilename, "raw", getPackageName());
		
		return resourceId;
	}
	
	/**
	 * returns the resourceID of a file depending on the language
	 * 
	 * @param filename the file name of the drawable resource
	 * @return the resourceID
	 */
	
	public synchronized int getResourceIDFromFileWithLang(String filename){
		// The language-specific drawable is tried first. If it is not found (id 0), the plain name
		// is used.
		String filenameWithLang = insertLanguageExtension(filename);
		String strippedFilename = convertFromiOS(stripSuffix(filenameWithLang));
		Resources resources = getResources();
		int resourceId = resources.getIdentifier(strippedFilename, "drawable", getPackageName());
		
		if(resourceId == 0){
			resourceId = resources.getIdentifier(convertFromiOS(stripSuffix(filename)), "drawable", getPackageName());
		}
		
		return resourceId;
	}

	/**
	 * Get the raw resourceID of the Android part of the application with specifying Version and Language
	 * @param filename The file name
	 * @return The resource identifier
	 */
	
	public synchronized int getResourceIDFromRawWithAppVersionAndOrLanguage(String filename) {
		String filenameWithAppVersion = insertAppVersionExtension(filename);
		String filenameWithLang = insertLanguageExtension(filename);
		String filenameWithAppVersionAndLang = insertLanguageExtension(filenameWithAppVersion);
		
		LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, filename: "+filename+", withLang: "+filenameWithLang+", versionAndLangName: "+filenameWithAppVersionAndLang);
		
		String strippedFilename = convertFromiOS(stripSuffix(filenameWithLang));
		
		Resources resources = getResources();

		int intermediateResourceIDWithLang = resources.getIdentifier(strippedFilename, "raw", getPackageName());

		String strippedFilenameWithAppVersionAndLang = convertFromiOS(stripSuffix(filenameWithAppVersionAndLang));
		int intermediateResourceIDWithAppVersionAndLang = resources.getIdentifier(strippedFilenameWithAppVersionAndLang, "raw", getPackageName());
		
		LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, langId: "+intermediateResourceIDWithLang+", versionAndLangName: "+filenameWithAppVersionAndLang);
		
		if(intermediateResourceIDWithAppVersionAndLang != 0){
			return intermediateResourceIDWithAppVersionAndLang;
		}else {
			if(intermediateResourceIDWithLang != 0){
				return intermediateResourceIDWithLang;
			}else {
				final int resourceId = resources.getIdentifier(convertFromiOS(stripSuffix(filename)), "raw", getPackageName());
				return resourceId;
			}
		}
	}

	/**
	 * Get the raw resourceID of the Android part of the application requiring Version and/or Language
	 * @param filename The file name
	 * @return The resource identifier, or 0 if there is none
	 */

	public synchronized int getResourceIDFromRawWithRequieredAppVersionAndOrLanguage(String filename) {
		String filenameWithAppVersion = insertAppVersionExtension(filename);
		String filenameWithLang = insertLanguageExtension(filename);
		String filenameWithAppVersionAndLang = insertLanguageExtension(filenameWithAppVersion);

		LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, filename: "+filename+", withLang: "+filenameWithLang+", versionAndLangName: "+filenameWithAppVersionAndLang);

		String strippedFilename = convertFromiOS(stripSuffix(filenameWithLang));

		Resources resources = getResources();

		int intermediateResourceIDWithLang = resources.getIdentifier(strippedFilename, "raw", getPackageName());

		String strippedFilenameWithAppVersionAndLang = convertFromiOS(stripSuffix(filenameWithAppVersionAndLang));
		int intermediateResourceIDWithAppVersionAndLang = resources.getIdentifier(strippedFilenameWithAppVersionAndLang, "raw", getPackageName());

		LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, langId: "+intermediateResourceIDWithLang+", versionAndLangName: "+filenameWithAppVersionAndLang);

		if(intermediateResourceIDWithAppVersionAndLang != 0){
			return intermediateResourceIDWithAppVersionAndLang;
		}else {
			if(intermediateResourceIDWithLang != 0){
				return intermediateResourceIDWithLang;
			}else {
				return 0;
			}
		}
	}

	/**
	 * Get the bitmap of the file with the remote address url
	 * @param url the remote address
	 * @param filename The name of the file
	 * @param addDefaultLogo Whether to fall back to the scaled app logo instead of the default logo
	 * @return The Image
	 */
	
	public synchronized Bitmap getBitmapFromString(String url, String filename, boolean addDefaultLogo) {
		
		BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();
		optionsBitmap.inPurgeable = true;
		
		Bitmap b = null;
		// With no "/" in the url, lastIndexOf gives -1 and the whole url is used as the file name.
		int index = url.lastIndexOf("/");
		String path = url.substring(index + 1);
		String path2 = convertFromiOS(path);
		
		File a = new File(getStoragePath(), path);
		File a2 = new File(getStoragePath(), path2);

		LogHelper.debug("Global", "File: "+a.getAbsolutePath());
		
		if (a.exists()) {
			Bitmap bmp = null;
			FileInputStream fis;
			try {
				fis = new FileInputStream(a);
				bmp = BitmapFactory.decodeStream(fis, null, optionsBitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			b = bmp;

		} else if (a2.exists()) {

			Bitmap bmp = null;
			FileInputStream fis;
			try {
				fis = new FileInputStream(a2);
				bmp = BitmapFactory.decodeStream(fis, null, optionsBitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			b = bmp;
			
		} else {
			int resourceId = getResourceIDFromFile(path);

			if (resourceId == 0) {
				int resourceId2 = getResourceIDFromFile(path);
				if (resourceId2 != 0) {
					InputStream is = getResources().openRawResource(resourceId2);
					Bitmap bmp = BitmapFactory.decodeStream(is, null, optionsBitmap);
					b = bmp;
				} else {
					// addDefaultLogo picks the app logo scaled to a quarter by a tenth of the
					// screen. Otherwise the default logo is used.
					if (addDefaultLogo) {
						b = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(), 0.25F, 0.1F);
					} else {
						b = getDefaultLogo();
					}
					
				}
			} else {
				InputStream is = getResources().openRawResource(resourceId);
				Bitmap bmp = BitmapFactory.decodeStream(is, null, optionsBitmap);
				b = bmp;
			}
		}
		// The download job is queued on every call, even when a local copy was found, so each call
		// can queue a job again.
		this.addDownloadJob(url, filename, null);
		return b;
	}
	
	/**
	 * Get the bitmap of the file with the remote address url but without adding the default logo
	 * @param url the remote address
	 * @param filename The name of the file
	 * @return The Image
	 */

	public synchronized Bitmap getBitmapFromStringWithoutDefault(String url, String filename) {
		
		BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();
		optionsBitmap.inPurgeable = true;
		
		
		int index = url.lastIndexOf("/");
		String path = url.substring(index + 1);

		File a = new File(getStoragePath(), path);

		LogHelper.debug("Global", "File: "+a.getAbsolutePath());
		
		Bitmap bmp = null;
		if (a.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(a);
				bmp = BitmapFactory.decodeStream(fis, null, optionsBitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} 

		// This path is also taken when the file exists but cannot be decoded. The method returns
		// null when neither file nor resource gives an image.
		if (bmp == null) {
			int resourceId = getResourceIDFromFile(path);

			if (resourceId != 0) {
				InputStream is = getResources().openRawResource(resourceId);
				bmp = BitmapFactory.decodeStream(is, null, optionsBitmap);
			} 
		}
		this.addDownloadJob(url, filename, null);
		return bmp;
	}
	
	/**
	 * Get the bitmap of the file with the remote address url but without adding the default logo and scale the image down with the specified mode
	 * @param url the remote address
	 * @param filename The name of the file
	 * @param maxsizeY The maximum height of the output
	 * @param maxsizeX The maximum width of the output
	 * @param mode The scale Mode (0, 1 or none)
	 * @return The Image
	 */

	public synchronized Bitmap getBitmapFromStringWithoutDefaultAndScaleDown(String url, String filename,int maxsizeY, int maxsizeX, int mode) {
		int scale = 1;
		int index = url.lastIndexOf("/");
		String path = url.substring(index + 1);

		File a = new File(getStoragePath(), path);

		LogHelper.debug("Global", "File: "+a.getAbsolutePath());
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		if (a.exists()) {
			BitmapFactory.decodeFile(a.getAbsolutePath(), options);

		} else {

			int resourceId = getResourceIDFromFile(path);
			BitmapFactory.decodeResource(getResources(), resourceId, options);
		}

		// image dimensions
		int densityX = (int) options.outWidth;
		int densityY = (int) options.outHeight;

		if (mode == 0) {
			// scale down until one side fits within its maximum
			while (densityY / scale > maxsizeY && densityX / scale > maxsizeX) {
				scale++;
			}
		} else if (mode == 1) {
			// minimum size, at least one picture should length as maximum
			while (densityY / scale > maxsizeY || densityX / scale > maxsizeX) {
				scale++;
			}
			scale--;
		} else {
			// no scaling
			scale = 1;
		}

		BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();
		optionsBitmap.inPurgeable = true;
		
		optionsBitmap.inSampleSize = scale;
		Bitmap bmp = null;
		if (a.exists()) {
			// The image is loaded through the image loader with a target size of maxsizeX by
			// maxsizeY. A missing stored file falls back to the bundled drawable of the same name.
			bmp = mImageLoader.loadImageSync("file://"+a.getAbsolutePath(), new ImageSize(maxsizeX,maxsizeY));
		}
		if (bmp == null) {
			int resourceId = getResourceIDFromFile(path);

			if (resourceId != 0) {
				bmp = mImageLoader.loadImageSync("drawable://"+resourceId, new ImageSize(maxsizeX,maxsizeY));
			}
		} 
		this.addDownloadJob(url, filename, null);
		return bmp;
	}
	
	

	/**
	 * get the splash screen as bitmap with giving url and filename for the download queue
	 * @param url
	 * @param filename
	 * @param a
	 * @return The Splash Screen Bitmap
	 */
	
	public synchronized Bitmap getSplashFromString(String url, String filename, Activity a) {
		
		Bitmap b = null;
		BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();
		optionsBitmap.inPurgeable = true;
		int index = url.lastIndexOf("/");
		String path = url.substring(index + 1);
		File fAdd = new File(getStoragePath(), path);
		
		// A stored file is loaded under its own name. Otherwise the converted name is used, so a
		// bundled resource can be found. Both paths are sized to the full screen.
		if (fAdd.exists()) {
			LogHelper.debug("Global", "create Image: " + path);
			b = ImageHelper.loadImage(path, "", R.drawable.home_logo, this.getScreenPixelsX(), this.getScreenPixelsY(), this);

		} else {
			LogHelper.debug("Global", "Filename: " + path);
			b = ImageHelper.loadImage(convertFromiOS(path), "", R.drawable.home_logo, this.getScreenPixelsX(), this.getScreenPixelsY(), this);
		}
		this.addDownloadJob(url, filename, null);
		return b;
	}
	
	/**
	 * Get the bitmap from the exhibitor with giving a pdfobject and the filename
	 * @param pdfObject
	 * @param filename
	 * @return The Bitmap of the Object
	 */

	public synchronized Bitmap getExhibitorInnerBitmapFromPdf(PdfObject pdfObject, String filename) {
		Bitmap b = null;
		// Priority is institution, then moderator, then the bundled default logo. The getters are
		// compared to "", so they must not return null.
		if (!pdfObject.getInstitution().equals("")) {
			b = getBitmapFromString(pdfObject.getInstitution(), filename, false);
		} else if (!pdfObject.getModerator().equals("")) {
			b = getBitmap2FromPdf(pdfObject, filename);
		} else {
			b = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_logo)).getBitmap();
		}
		return b;
	}
	
	/**
	 * Get the bitmap from the exhibitor with giving a exhibitorobject and the filename
	 * @param exhibitorObject
	 * @param filename
	 * @return The Bitmap of the Object
	 */

	public synchronized Bitmap getExhibitorInnerBitmapFromExhibitor(ExhibitorObject exhibitorObject, String filename) {
		Bitmap b = null;
		// An empty logo string goes straight to the bundled default logo without queuing a
		// download.
		if (!exhibitorObject.getLogo().equals("")) {
			b = getBitmapFromString(exhibitorObject.getLogo(), filename, false);
		} else {
			b = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_logo)).getBitmap();
		}
		return b;
	}




}
