/*
 * Performs app start-up housekeeping on a worker thread, sharing state through the Global
 * appState. It records the screen size, makes sure the storage folder and local favorite files
 * exist, and parses settings and downloadable-file lists. It then queues parse jobs for data lists
 * not yet loaded and unpacks bundled zip archives from raw resources. Finally it uploads pending
 * unconference, category and scan data. The background-running flag covers only the early setup
 * and is cleared before parse jobs are queued.
 */
package com.aldadex.general.threads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.zipper.Decompress;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class BackgroundThread extends Thread{
	private static final String TAG = "BackgroundThread";

	private Context context;

	/**
	 * Fixed reference timestamp in milliseconds. A bundled file that is missing or older than this
	 * is rewritten from raw resources, and rewritten files are stamped at or past it so the strict
	 * check skips them on the next start.
	 */
	private long lastModified = 1141871210000l;

	private Global appState;

	public BackgroundThread(Context context, Global appState) {
		super();
		this.context = context;
		this.appState = appState;
	}

	public void run(){
		// sl is read once here, and its flags choose which files are parsed below.
		SettingsList sl = appState.getSL(appState.getProjectName());
        LogHelper.debug(TAG, "BackgroundThread, run()");
        long timeStart = System.nanoTime();
        
    	appState.setBackgroundThreadRunning(true);
    	
    	//Calculate screen diagonal in inches
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	// Pixels divided by dpi gives inches per side. For example, 1080/400 = 2.7 and 1920/400 =
    	// 4.8, so the diagonal is sqrt(7.29 + 23.04) ≈ 5.5 inches.
    	double x = Math.pow(dm.widthPixels/dm.xdpi,2);
    	double y = Math.pow(dm.heightPixels/dm.ydpi,2);
    	double screenInches = Math.sqrt(x+y);
    	appState.setScreenInches(screenInches);
    	
		//Check if folder exists. If not create it
        String folderPath = appState.getStoragePath();
        
        File folder = new File(folderPath);
        // mkdirs also creates missing parents and returns false if the folder already exists; its
        // result is ignored.
        folder.mkdirs();
        
        //Also Check For Names and Favorites
        checkFavoriteFilesAndNotes(appState);
        
        //Check SL file for update
        String[] parsePlistFiles = {"settings.plist"};
        
        // settings.plist is parsed before the download lists, which run only when settings list
        // flags enable them.
        for(int i=0; i< parsePlistFiles.length; i++){
        	 String parsePlistFile = parsePlistFiles[i];
        	 LogHelper.debug(TAG, "Should parse: " + parsePlistFile);
        	 PlistHelper.parseFile(parsePlistFile, parsePlistFile, appState.getProjectName(), appState);
        }
        
        //Download folder after Settings list check
        if (sl.isUseImprovedDownload() == true){
        	PlistHelper.parseFile("downloadable_files.plist", "downloadable_files.plist", appState.getProjectName(), appState);
        }
        LogHelper.debug(TAG, "sl.isUseAtlas(): " + sl.isUseAtlas() + ", appState.hasAtlasId(): " + appState.hasAtlasId() + ", atlasID: " + appState.getAtlasId());
        //Download folder after Settings list check
        if (sl.isUseAtlas() == true && appState.hasAtlasId() == true){
        	JSONFileHelper.parseFile("downloadable_files.json", "downloadable_files.json", appState.getProjectName(),appState);
        }
        
        //Check unconference map file
        String[] parseStringFile = {"notUploadedUnconferenceMap.txt"};
        checkUnconferenceFile(parseStringFile);
        
		appState.colorButtons();
				
    	// Clearing the flag here means it does not cover the parse jobs, decompression or uploads
    	// below.
    	appState.setBackgroundThreadRunning(false);
    	
    	System.gc();
    	
    	//Name Objects / Schemes / Exhibitors must be fetched
    	
		ArrayList<String> parseableFiles = new ArrayList<String>();
        
    	if(sl.isUseAtlas() == true && appState.hasAtlasId() == true){
    		parseableFiles.add("settings.json");
    	}
    	
        // Only lists still null add a file. For example, with Atlas scheduling on and no name
        // objects loaded, name_objects.json is queued instead of name_objects.plist.
        if(appState.isNameObjectsListNull()){
        	String plistFile = "name_objects.plist";
        	
			if (sl.isUseAtlasSchedule() == true){
				plistFile = "name_objects.json";
			}
			
			parseableFiles.add(plistFile);
		}
        
        if(appState.isSchemeListNull()){
        	String plistFile = "scheme.plist";
        	
			if (sl.isUseAtlasSchedule() == true){
				plistFile = "scheme.json";
				// Defaults to plist. 
			}
			
			parseableFiles.add(plistFile);
		}
        
        if(appState.isExhibitorListNull()){
			parseableFiles.add("exhibitors.plist");    
		}
        
        if(appState.isAboutListNull()){
			parseableFiles.add("about.plist");    
		}
        
        if(appState.isMyEventListNull()){
			parseableFiles.add("my_event_config.plist");
		}
        
        if(appState.isMapListNull()){
			parseableFiles.add("map_config.plist");
		}
        
        if(appState.isMapRoomListNull()){
			parseableFiles.add("map_info.plist");
		}
        
        // Each collected file becomes one parse job for the current project.
        for (String filePath :parseableFiles){
    		appState.addParseJob(filePath, appState.getProjectName());
    	}

		checkFavoriteTypes();

		//Decompress
        if (context.getString(R.string.project_name).equals("nfog2014") == false ){
	        String[] files = {"abstracts.zip", "images.zip", "exhibitor_logos.zip"};
	        int[] raws = {R.raw.abstracts, R.raw.images, R.raw.exhibitor_logos};
	        
	        for(int i=0; i< files.length; i++){
	        	String filename = files[i];
	        	int raw = raws[i];
	        
	    		File file = new File(appState.getStoragePath(), filename);
	
	    		// The copy runs only when the file is missing or older than lastModified. A file
	    		// stamped lastModified+100000 by an earlier start is left alone.
	    		if (!file.exists() || lastModified > file.lastModified()) {
	    			LogHelper.debug(TAG, "Decompressing: " + filename);
	    			InputStream ins = null;
	    			DataOutputStream outs = null;
	    			try {
	    				ins = appState.getResources().openRawResource(raw);
	    				outs = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	    				int data;
	    				// Copies byte by byte until read returns -1 at the end of the raw
	    				// resource.
	    				while((data = ins.read()) != -1){
	    					outs.writeByte(data);
	    				}
	
	    				ins.close();
	    				outs.close();
	    				
	    				// Stamping 100000 ms past the reference keeps the check above false on
	    				// later starts.
	    				file.setLastModified(lastModified+100000l);
	
	    			} catch (IOException ioe) {
	    				System.err.println("Error Writing/Reading Streams.");
	    				closeQuietly(ins);
	    				closeQuietly(outs);
	    				file.delete();
	    			}
	    		
	    			boolean unzipDB = false;
	    			boolean overWrite = false;
	    			String from = appState.getStoragePath() + "/" + filename;
	    			// Extraction into the storage folder root runs only if the archive was
	    			// written. unzipDB and overWrite are both false.
	    			if(new File(from).exists()){
	    				String to = appState.getStoragePath()+"/";
	    				Decompress decompress = new Decompress(from, to , appState, unzipDB, overWrite, null);
	    				decompress.start();
	    			}
	    		}
	    		
	            // The latest pause time is updated for every archive, even one that was already
	            // current.
	            appState.setLatestPause(System.currentTimeMillis());
	        }
        }
        
        //Parse Atlas settings if using Atlas
        LogHelper.debug(TAG, "sl.isUseAtlas(): " + sl.isUseAtlas());
        LogHelper.debug(TAG, "appState.hasAtlasId(): " + appState.hasAtlasId());
        // settings.json is also queued as a parse job above when this same condition holds.
        if (sl.isUseAtlas() == true && appState.hasAtlasId() == true){
        	JSONFileHelper.parseFile("settings.json", "settings.json", appState.getProjectName(), appState);
        }
        
        //Upload stored unconferences
        HashMap<String, Boolean> unconferenceMap = appState.getNotUploadedUnconference();
        if (unconferenceMap != null){
        	Set<String> keys = unconferenceMap.keySet();
            for (String q : keys) {
            	// Each key is uploaded separately with its stored boolean flag, which is unboxed
            	// here.
            	UploadUnconferenceThread thread = new UploadUnconferenceThread(q, appState, unconferenceMap.get(q).booleanValue());
            	thread.uploadUnconference();
            }
        }
        
        UploadCategoriesThread thread = new UploadCategoriesThread(appState);
       	thread.uploadCategories();
       	
       	//Upload Scans etc...
       	Thread exhibitorScanThread = new Thread(){
       		public void run(){
       			super.run();
       			ExhibitorScanServerHelper.getInstance().uploadNotUploadedAndModifiedPersons();
       		}
       	};
       	// Calling run() instead of start() executes the scan upload on this thread, so it finishes
       	// before the timing below is taken.
       	exhibitorScanThread.run();
        
        long timeEnd = System.nanoTime();
        // Converts nanoseconds to milliseconds; for example, 2,500,000,000 ns gives 2500 ms.
        long timeDiff = (timeEnd-timeStart)/1000000l;
		LogHelper.debug(TAG, "Background thread time: " + timeDiff + "ms");
		
		//If projectname is one of these, get the CME files
		String projectName = appState.getProjectName();
		// Only these listed projects queue the four CME plist downloads.
		if (projectName.equals("kardvask2015") || projectName.equals("project_205_2016_02_19")
				|| projectName.equals("project_269_2017_03_01") || projectName.equals("project_373_2018_03_16")
				|| projectName.equals("project_423_2019_03_19")) {
			
			appState.addDownloadJob("/cme_presenters.plist", "kardvask", null);
			appState.addDownloadJob("/cme_projects.plist", "kardvask", null);
			appState.addDownloadJob("/cme_statistics.plist", "kardvask", null);
			appState.addDownloadJob("/cme_self_tests_9.plist", "kardvask", null);
		}
   }
	
	/**
	 * Uses the same freshness rule as the decompression loop, but writes through appState using
	 * only the file name. It stamps exactly lastModified, which the strict greater-than check
	 * still treats as current.
	 */
	private void copyIfNewerOrDoesntExistToDisk(File file, int raw) {
		if (!file.exists() || lastModified > file.lastModified()) {
			InputStream ins = appState.getResources().openRawResource(raw);
			
			try {
				DataOutputStream outs = new DataOutputStream(appState.getFileOutputStream(file.getName()));
				int data;
				while((data = ins.read()) != -1){
					outs.writeByte(data);
				}
		    	
				ins.close();
				outs.close();
				file.setLastModified(lastModified);
			} catch (IOException ioe) {
				System.err.println("Error Writing/Reading Streams.");
			}
		}
	}
	

	 /**
	  * Creates every listed local file that cannot be opened, seeding it with a serialized empty
	  * Integer list. attenderFavorites.txt instead gets an empty HashMap. Existing files are left
	  * untouched. Being static, it needs no thread instance.
	  */
	 public static void checkFavoriteFilesAndNotes(Global appState){
		 	String[] filenames = {
			"favorites.txt",
			"authorFavorites.txt",
			"exhibitorsFavorites.txt",
			"exhibitorsWithLogo.txt",
			"notes.txt",
			"attenderFavorites.txt",
			"downloadedProjects.txt"
			};
			
			ArrayList<Integer> intArray = new ArrayList<Integer>();
			HashMap<Integer, Object> hashMapTemp = new HashMap<Integer, Object>();
			
			for(String filename : filenames){
				FileInputStream fis = null;
				try {
					fis = appState.getFileInputStream(filename);
				} catch (FileNotFoundException e1) {}
				// The probe stream is closed at once; afterwards only whether fis is null matters,
				// since null means FileNotFoundException was thrown.
				closeQuietly(fis);
				
				// Failures while seeding are swallowed, so a missing file simply stays missing
				// until the next call.
				if(fis == null){
					try{
						FileOutputStream fos = appState.getFileOutputStream(filename);
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						if(filename.equals("attenderFavorites.txt")){
							oos.writeObject(hashMapTemp);
						}else{
							oos.writeObject(intArray);
						}
						
						oos.flush();
						oos.close();
					}catch(IOException e){
						e.printStackTrace();
					}catch(Exception e){}
				}
			}
	 }

	 /**
	  * Uses the same probe-then-create pattern as the favorites check, seeding each missing file
	  * with an empty String-to-Boolean map.
	  */
	 private void checkUnconferenceFile(String[] parseStringFile) {
			HashMap<String, Boolean> unconferenceMap = new HashMap<String, Boolean>();
				
				for(String filename : parseStringFile){
					FileInputStream fis = null;
					try {
						fis = appState.getFileInputStream(filename);
					} catch (FileNotFoundException e1) {}
					closeQuietly(fis);
					
					if(fis == null){
						try{
							FileOutputStream fos = appState.getFileOutputStream(filename);
							ObjectOutputStream oos = new ObjectOutputStream(fos);
								oos.writeObject(unconferenceMap);
								oos.flush();
							oos.close();
						}catch(IOException e){
							e.printStackTrace();
						}catch(Exception e){}
					}
				}
			
		}
	 
	 /**
	  * Skips null and ignores IOException so cleanup never throws.
	  */
	 private static void closeQuietly(Closeable c) {
		 if (c == null) return;
		 try {
			 c.close();
		 } catch (IOException e) {}
	 }

	 /**
	  * For one project only, converts authorFavorites.txt from a list of NameObject into a list of
	  * their integer ids, the format seeded by checkFavoriteFilesAndNotes. If the file already
	  * holds Integers, list.get(i).getId() throws ClassCastException inside the try, so the file
	  * is left as it is.
	  */
	 private void checkFavoriteTypes(){
		if (appState.getString(R.string.project_name).equals("project_162_2015_08_27")){
			Object obj = null;
			try {
				obj = Helper.readObjectFromDisk("authorFavorites.txt");
				LogHelper.debug(TAG, "run, filename: + authorFavorites.txt, obj: " + obj);
				if (obj != null){
					LogHelper.debug(TAG, "run, list.class(): " + obj.getClass());
				}
			} catch (IOException e) {
				LogHelper.debug(TAG, "run: IOException");
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				LogHelper.debug(TAG, "run: ClassNotFoundException");
				e.printStackTrace();
			}
			LogHelper.debug(TAG, "run, obj: " + obj);
			if (obj != null){
				try{
					// The cast is unchecked because of generic erasure, so element types are
					// checked only when items are read in the loop.
					ArrayList<NameObject> list = (ArrayList<NameObject>) obj;
					ArrayList<Integer> newArray = new ArrayList<Integer>();
					
					LogHelper.debug(TAG, "run, list with nameobjects: " + list.size());
					for (int i = 0; i < list.size(); i++) {
						newArray.add(list.get(i).getId());
					}
					
					// An empty stored list is rewritten as an empty Integer list.
					Helper.writeObjectToDisk("authorFavorites.txt", newArray);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
