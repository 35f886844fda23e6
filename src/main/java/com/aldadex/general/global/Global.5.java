package com.aldadex.general.global;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application object that caches each favourites and notes file in a field; every public method is
 * synchronized on this instance, so reads and writes of the same file never interleave within the
 * process.
 */
public class Global extends MultiDexApplication {

	//All is saved in variables to avoid opening files all the time. Files are loaded lazy

	private ArrayList<Note> noteList; //List with all notes in conference
	private ArrayList<Integer> authorsFavoriteList; //List with saved favourite authors
	private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap; //Map of favourite attenders by category
	private ArrayList<Diagnose> diagnosesFavoriteList; //List with saved favourite diseases
	private ArrayList<ExhibitorObject> exhibitorFavoritesList; //List with saved favourite exhibitors
	/**
	 * Entries keep their place with an added flag, so a removed PDF may still have a Holder here.
	 */
	private ArrayList<Holder> favoritesList; //PDF list which is being saved on disk: Holder has eventId, saveTime and if it is added

	//Unconference messages which are not uploaded yet; saved on disk
	private HashMap<String, Boolean> notUploadedUnconferenceMap;


	//Adds or removes author id in author favorites
	public synchronized void addOrDeleteNameObjectToAuthorFavorites(int authorId){
		ArrayList<Integer> list = null;
		try {
			FileInputStream is = getFileInputStream("authorFavorites.txt");
			ObjectInputStream os = new ObjectInputStream(is);
			list = (ArrayList<Integer>) os.readObject();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// The toggle is decided by the cached check, but the change is applied to the list just
		// read from disk.
		if(authorIsInAuthorList(authorId)){
			// Removal goes by index; passing the int id to remove() would pick the remove(int
			// index) overload and treat the id as a position.
			int position = list.indexOf(authorId);
			list.remove(position);
		}else{
			list.add(authorId);
		}
		// The cache is replaced before the write, so later checks see the new state even if
		// writing the file fails.
		authorsFavoriteList = list;
		try{
			FileOutputStream fos = getFileOutputStream("authorFavorites.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(list);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Adds or removes attender in favourite map under the given category
	public synchronized void addOrDeleteNameObjectToAttenderFavorites(NameObject nameObject, String category){

		LogHelper.debug("Global", "addOrDeleteNameObjectToAttenderFavorites(): " + category);
		HashMap<String, ArrayList<NameObject>> map = null;
		try {
			map = (HashMap<String, ArrayList<NameObject>>)  Helper.readObjectFromDisk("attenderFavorites.txt");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// A category not yet in the map starts as an empty list, which the put below stores.
		ArrayList<NameObject> list = map.get(category);
		if(list == null) list = new ArrayList<NameObject>();
		
		if(attenderIsInAttenderList(nameObject, category)){
			list.remove(nameObject);
		}else{
			list.add(nameObject);
		}
		
		map.put(category, list);
		
		attendersFavoriteMap = map;
		try{
			Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the whole list of one category and keeps the other categories as read from disk.
	 */
	public synchronized void setNameObjectsToAttenderFavorites(ArrayList<NameObject> list, String category){
		
		LogHelper.debug("Global", "setNameObjectsToAttenderFavorites(): " + category);
		HashMap<String, ArrayList<NameObject>> map = null;
		try {
			map = (HashMap<String, ArrayList<NameObject>>)  Helper.readObjectFromDisk("attenderFavorites.txt");
		} catch (IOException e) {
			e.printStackTrace();
			// If the file cannot be read, the map starts empty, so the write below leaves only
			// this category on disk.
			map = new HashMap<>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			map = new HashMap<>();
		}

		map.put(category, list);
		
		attendersFavoriteMap = map;
		try{
			Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public synchronized void editNameObjectToAttenderFavorites(NameObject nameObject, String category){
		
		LogHelper.debug("Global", "editNameObjectToAttenderFavorites(): " + category);
		HashMap<String, ArrayList<NameObject>> map = null;
		try {
			map = (HashMap<String, ArrayList<NameObject>>)  Helper.readObjectFromDisk("attenderFavorites.txt");
		} catch (IOException e) {
			e.printStackTrace();
			map = new HashMap<>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			map = new HashMap<>();
		}

		ArrayList<NameObject> list = map.get(category);
		if(list == null) list = new ArrayList<NameObject>();
		// Only an entry already in the list is replaced; an unknown object is not added.
		int index = list.indexOf(nameObject);
		LogHelper.debug("Global", "editNameObjectToAttenderFavorites, index: " + index);
		if(index >= 0) {
			list.set(index, nameObject);
		}
		
		map.put(category, list);
		
		attendersFavoriteMap = map;
		try{
			Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public synchronized void setNameObjectUploadedToAttenderFavorites(int id, boolean syncedToServer, String category){
		
		LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites(): " + category);
		HashMap<String, ArrayList<NameObject>> map = null;
		try {
			map = (HashMap<String, ArrayList<NameObject>>)  Helper.readObjectFromDisk("attenderFavorites.txt");
		} catch (IOException e) {
			e.printStackTrace();
			map = new HashMap<>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			map = new HashMap<>();
		}

		ArrayList<NameObject> list = map.get(category);
		if(list == null) list = new ArrayList<NameObject>();
		// This probe carries only the id, so the lookup finds an entry only as far as NameObject
		// equality compares ids.
		NameObject nameObject = new NameObject();
		nameObject.setId(id);
		int index = list.indexOf(nameObject);
		LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites, index: " + index);
		if(index >= 0) {
			NameObject obj = list.get(index);
			// Marks both the entry and its modification as synced.
			obj.setSyncedToServer(true);
			obj.setModificationSyncedToServer(true);
			list.set(index, obj);
			LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites, isSyncedToServer: " + list.get(index).isSyncedToServer());
		}
		
		map.put(category, list);
		
		attendersFavoriteMap = map;
		try{
			Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public synchronized void setNameObjectModificationUploadedToAttenderFavorites(int id, boolean syncedToServer, String category){
		
		LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites(): " + category);
		HashMap<String, ArrayList<NameObject>> map = null;
		try {
			map = (HashMap<String, ArrayList<NameObject>>)  Helper.readObjectFromDisk("attenderFavorites.txt");
		} catch (IOException e) {
			e.printStackTrace();
			map = new HashMap<>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			map = new HashMap<>();
		}

		ArrayList<NameObject> list = map.get(category);
		if(list == null) list = new ArrayList<NameObject>();
		NameObject nameObject = new NameObject();
		nameObject.setId(id);
		int index = list.indexOf(nameObject);
		LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites, index: " + index);
		if(index >= 0) {
			NameObject obj = list.get(index);
			// Only the modification flag changes; the entry's own synced flag is left as it was.
			obj.setModificationSyncedToServer(true);
			list.set(index, obj);
		}
		
		map.put(category, list);
		
		attendersFavoriteMap = map;
		try{
			Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	//Add NO to QR Scans
	public synchronized void addNameObjectToQRScans(NameObject nameObject){
		// The guard makes this add-only; the toggling call would otherwise remove a contact that
		// was already scanned.
		if(!attenderIsInAttenderList(nameObject, "qr_scans")){
			addOrDeleteNameObjectToAttenderFavorites(nameObject, "qr_scans");
		}
	}

	//Add NO to QR Scans due to an exhibitor
	public synchronized void addNameObjectToExhibitorQRScans(NameObject nameObject){
		// Same add-only guard, kept in a separate category from plain QR scans.
		if(!attenderIsInAttenderList(nameObject, "exhibitor_scans")){
			addOrDeleteNameObjectToAttenderFavorites(nameObject, "exhibitor_scans");
		}
	}

	//Adds or removes diagnose in diagnose favorites
	public synchronized void addOrDeleteDiagnoseToDiagnoseFavorites(Diagnose diagnose){
		ArrayList<Diagnose> list;
		try {
			FileInputStream is = getFileInputStream("diagnosesFavorites.txt");
			ObjectInputStream os = new ObjectInputStream(is);
			list = (ArrayList<Diagnose>) os.readObject();
			os.close();
		} catch (IOException e) {
			list = new ArrayList<Diagnose>();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			list = new ArrayList<Diagnose>();
			e.printStackTrace();
		}

		if(diagnoseIsInFavorites(diagnose)){
			list.remove(diagnose);
		}else{
			if(list.contains(diagnose)){
				list.add(diagnose);
			}else{
				list.add(diagnose);
			}
		}
		diagnosesFavoriteList = list;
		try{
			FileOutputStream fos = getFileOutputStream("diagnosesFavorites.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(list);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Add exhibitor to exhibitor favorites
	public synchronized void addOrDeleteExhibitorToExhibitorFavorites(ExhibitorObject exhibitor){
		ArrayList<ExhibitorObject> list = null;
		try {
			FileInputStream is = getFileInputStream("exhibitorsFavorites.txt");
			ObjectInputStream os = new ObjectInputStream(is);
			list = (ArrayList<ExhibitorObject>) os.readObject();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if(exhibitorIsInFavorites(exhibitor)){
			list.remove(exhibitor);
		}else{
			list.add(exhibitor);
		}
		exhibitorFavoritesList = list;
		try{
			FileOutputStream fos = getFileOutputStream("exhibitorsFavorites.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(list);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Add or Delete note
	public synchronized void addOrDeleteNoteToNoteList(Note note){
		ArrayList<Note> list = null;
		try {
			FileInputStream is = getFileInputStream("notes.txt");
			ObjectInputStream os = new ObjectInputStream(is);
			list = (ArrayList<Note>) os.readObject();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Rules: an empty text deletes an existing note, a non-empty text replaces it, and a new
		// note with empty text is never stored.
		if(list.contains(note)){
			if(note.getNoteText().equals("")) {
				list.remove(note);
			}else{
				// Remove then add stores the new object with its new text and moves it to the end
				// of the list.
				list.remove(note);
				list.add(note);
			}
		}else{
			if(!note.getNoteText().equals("")) list.add(note);
		}
		noteList = list;
		try{
			FileOutputStream fos = getFileOutputStream("notes.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(noteList);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Add message which should be sent now or later
	public synchronized void addUploadToUnconference(String message, boolean update){
		// Loaded only on first use; later calls work on the cached map.
		if(notUploadedUnconferenceMap==null){
			try {
				FileInputStream is = getFileInputStream("notUploadedUnconferenceMap.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) os.readObject();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The flag is stored as the value; adding a message that is already pending overwrites its
		// flag.
		notUploadedUnconferenceMap.put(message, update);

		for(String oneMessage : notUploadedUnconferenceMap.keySet()){
			try{
				FileOutputStream fos = getFileOutputStream("notUploadedUnconferenceMap.txt");
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(notUploadedUnconferenceMap);
				os.flush();
				os.close();
			}catch(IOException e){
				e.printStackTrace();
			}catch(Exception e){

			}
		}
	}

	//Remove message from "not sent later" list
	public synchronized void removeUploadToUnconference(String message){
		if(notUploadedUnconferenceMap==null){
			try {
				FileInputStream is = getFileInputStream("notUploadedUnconferenceMap.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) os.readObject();
				os.close();
			} catch (IOException e) {
				// Unlike the add method, a missing or unreadable file starts an empty map here, so
				// the removal and write still run.
				notUploadedUnconferenceMap = new HashMap<String,Boolean>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				notUploadedUnconferenceMap = new HashMap<String,Boolean>();
				e.printStackTrace();
			}
		}
		notUploadedUnconferenceMap.remove(message);
		try{
			FileOutputStream fos = getFileOutputStream("notUploadedUnconferenceMap.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(notUploadedUnconferenceMap);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Get list with all messages which have to be sent later
	public synchronized HashMap<String, Boolean> getNotUploadedUnconference(){
		if(notUploadedUnconferenceMap==null){
			try {
				FileInputStream is = getFileInputStream("notUploadedUnconferenceMap.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) os.readObject();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Returns the cached map itself, not a copy; changes made by the caller end up in the next
		// write.
		return notUploadedUnconferenceMap;
	}

	//Checks if Pdf is in Favoritesfile.
	public synchronized boolean pdfIsInFavorites(PdfObject pdf){
		loadFavoritesList();
		// The PdfObject is looked up directly in a list of Holders, so matching depends on Holder
		// equality.
		int index = favoritesList.indexOf(pdf);
		if(index == -1) return false;
		// A Holder kept with its added flag off counts as not a favourite.
		return favoritesList.get(index).isAdded();
	}

	//Checks if exhibitor is in exhibitor favorites list.
	public synchronized boolean exhibitorIsInFavorites(ExhibitorObject exhibitor){
		// Loaded once; a read failure caches an empty list, so the file is not read again until
		// the cache is replaced.
		if(exhibitorFavoritesList==null){
			try {
				FileInputStream is = getFileInputStream("exhibitorsFavorites.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<ExhibitorObject> list = (ArrayList<ExhibitorObject>) os.readObject();
				os.close();
				exhibitorFavoritesList = list;
			} catch (IOException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			}
		}
		return exhibitorFavoritesList.contains(exhibitor);
	}

	//Checks if diagnose is in diagnose favorites list.
	public synchronized boolean diagnoseIsInFavorites(Diagnose diagnose){
		if(diagnosesFavoriteList==null){
			try {
				FileInputStream is = getFileInputStream("diagnosesFavorites.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Diagnose> list = (ArrayList<Diagnose>) os.readObject();
				os.close();
				diagnosesFavoriteList = list;
			} catch (IOException e) {
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<Diagnose>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<Diagnose>();
			}
		}
		return diagnosesFavoriteList.contains(diagnose);
	}

	//Checks if note is in notes list.
	public synchronized boolean noteIsInNotes(Note note){
		if(noteList==null){
			try {
				FileInputStream is = getFileInputStream("notes.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Note> list = (ArrayList<Note>) os.readObject();
				os.close();
				noteList = list;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return noteList.contains(note);
	}

	public synchronized Note getNoteFromNoteListWithPdf(PdfObject object){
		if(noteList==null){
			try {
				FileInputStream is = getFileInputStream("notes.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Note> list = (ArrayList<Note>) os.readObject();
				os.close();
				is.close();
				noteList = list;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		if(noteList!=null) {
			// The probe has empty text; a stored note is found only as far as Note equality
			// ignores the text.
			Note fakeNote = new Note(object, "");
			int indexInList = noteList.indexOf(fakeNote);
			if (indexInList != -1) {
				return noteList.get(indexInList);
			}
		}
		return null;
	}

	public synchronized Note getNoteFromNoteListWithNO(NameObject object){
		if(noteList==null){
			try {
				FileInputStream is = getFileInputStream("notes.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Note> list = (ArrayList<Note>) os.readObject();
				os.close();
				noteList = list;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Same probe lookup, keyed by the NameObject.
		Note fakeNote = new Note(object, "");
		int indexInList = noteList.indexOf(fakeNote);
		if(indexInList != -1){
			return noteList.get(indexInList);
		}
		return null;
	}

	public synchronized Note getNoteFromNoteListWithExhibitor(ExhibitorObject object){
		if(noteList==null){
			try {
				FileInputStream is = getFileInputStream("notes.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Note> list = (ArrayList<Note>) os.readObject();
				os.close();
				noteList = list;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Same probe lookup, keyed by the exhibitor.
		Note fakeNote = new Note(object, "");
		int indexInList = noteList.indexOf(fakeNote);
		if(indexInList != -1){
			return noteList.get(indexInList);
		}
		return null;
	}

	//Loads the favorites list completely into RAM; an older file format with PdfObjects is converted to Holders
	private synchronized void loadFavoritesList(){
		if(favoritesList==null){
			ArrayList<Holder> list = new ArrayList<Holder>();
			try {
				FileInputStream is = getFileInputStream("favorites.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				Object temp = os.readObject();
				// Only the runtime class of the stored object is compared; generic element types
				// are erased, so a stored ArrayList of any element type takes this branch and the
				// conversion runs only when the file holds some other list class.
				if(temp.getClass().equals(list.getClass())){
					list = (ArrayList<Holder>) temp;
				}else{
					for(PdfObject obj: (ArrayList<PdfObject>)temp){
						// Converted entries get the load time as their save time and are marked as
						// added, so every PDF in the older file stays a favourite.
						list.add(new Holder(obj.getId(), System.currentTimeMillis(), true));
					}
				}
				os.close();
				favoritesList = list;
			} catch (IOException e) {
				favoritesList = new ArrayList<Holder>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				favoritesList = new ArrayList<Holder>();
				e.printStackTrace();
			}
		}
	}

	//Writes the favoritesList to disk
	private synchronized void writeFavoritesList(){
		try{
			FileOutputStream fos = getFileOutputStream("favorites.txt");
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(favoritesList);
			os.flush();
			os.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}
	}

	//Convenience method to read PdfObjects only from favorites list
	public synchronized ArrayList<PdfObject> getFavoritesList(){
		loadFavoritesList();
		ArrayList<PdfObject> newList = new ArrayList<PdfObject>();
		for(Holder holder : favoritesList){
			// Holders not marked as added are skipped, and ids with no matching event are dropped,
			// so the result can be shorter than the stored list.
			if(holder.isAdded()){
				PdfObject o = getEventWithId(holder.getEventId());
				if(o!=null){
					newList.add(o);
				}
			}
		}
		return newList;
	}

	//Convenience method to read NameObjects only from author favorites list
	public synchronized ArrayList<NameObject> getAuthorFavoritesList(){
		// Built fresh on every call; ids whose NameObject cannot be found are left out.
		ArrayList<NameObject> nameObjectList = new ArrayList<NameObject>();
		if(authorsFavoriteList==null){
			try {
				FileInputStream is = getFileInputStream("authorFavorites.txt");
				ObjectInputStream os = new ObjectInputStream(is);
				ArrayList<Integer> list = (ArrayList<Integer>) os.readObject();
				os.close();
				authorsFavoriteList = list;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		for(Integer id : authorsFavoriteList){
			NameObject nameObject = Helper.getNameObjectWithId(id);
			if(nameObject != null ) nameObjectList.add(nameObject);
		}
		return nameObjectList;
	}
}
