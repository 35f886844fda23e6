/*
 * Builds an operation configuration from a plist dictionary: the "Main" sub-dictionary supplies
 * title, id and info plist name, and each entry of the "Objects" array becomes an Operation, kept
 * in array order. The class also saves a chosen list of operations as JSON in the app's
 * SharedPreferences under one fixed key and reads it back. Both directions go through the
 * preferences of the Global singleton, and storing sorts the list by day offset before writing.
 */
package com.aldadex.general.operation;

import android.content.SharedPreferences;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Operation configuration read from a plist. It holds the main settings and
 * the list of operations.
 * 
 */
public class OperationConfig extends PlistObject implements Serializable {

	private int id;
	private String infoPlistName;
	private String title;
	private ArrayList<Operation> operations;
	private Date operationDate;

	private static final String CHOOSED_OPERATIONS = "CHOOSED_OPERATIONS";
	private static final Gson gson = new Gson();

	public OperationConfig(NSDictionary dic) {

		// Both lookups are cast directly, so a "Main" or "Objects" entry of another plist type
		// throws ClassCastException; a missing "Main" leaves title and name null and id 0.
		NSDictionary mainDic = (NSDictionary) dic.objectForKey("Main");
		NSArray objectArr = (NSArray) dic.objectForKey("Objects");
		if (mainDic != null) {
			this.title = getStringFromDic("title", mainDic);
			this.id = getIntegerFromDic("id", mainDic);
			this.infoPlistName = getStringFromDic("infoPlistname", mainDic);
		}

		// The list is created even when "Objects" is missing, so getOperations returns an empty
		// list rather than null for such a plist.
		this.operations = new ArrayList<Operation>();
		if (objectArr != null) {
			for (int i = 0; i < objectArr.count(); i++) {
				// Each array element must itself be a dictionary; it is parsed by the Operation
				// constructor.
				NSDictionary opDic = (NSDictionary) objectArr.objectAtIndex(i);
				Operation op = new Operation(opDic);
				operations.add(op);
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfoPlistName() {
		return infoPlistName;
	}

	public void setInfoPlistName(String infoPlistName) {
		this.infoPlistName = infoPlistName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<Operation> getOperations() {
		return operations;
	}

	public void setOperations(ArrayList<Operation> operations) {
		this.operations = operations;
	}

	public Date getOperationDate() {
		return operationDate;
	}

	public void setOperationDate(Date operationDate) {
		this.operationDate = operationDate;
	}

	/**
	 * Get chosen operations from the SharedPreferences.
	 * 
	 * @return the stored operations
	 */
	public ArrayList<Operation> getChoosedOperations() {
		Global appState = Global.getAppState();
		return readChoosedOperations(appState);
	}

	/**
	 * Store selected operations to the SharedPreferences to later be able to
	 * create reminders on the choosed dates.
	 * 
	 * @param _operations
	 */
	public void storeChoosedOperations(ArrayList<Operation> _operations) {
		Global appState = Global.getAppState();	
		// Sorts the caller's list in place, so the caller sees the new order too; Collections.sort
		// is stable, so equal day offsets keep their order, e.g. offsets 7, 1, 3 become 1, 3, 7.
		Collections.sort(_operations, new Comparator<Operation>() {
			public int compare(Operation emp1, Operation emp2) {
				// ascending order by day offset
				return emp1.getDayPlus() - emp2.getDayPlus();
			}
		});
		writeChoosedOperations(_operations, appState);
	}

	private static ArrayList<Operation> readChoosedOperations(Global appState) {
		SharedPreferences prefs = appState.getSharedPreferences();
		ArrayList<Operation> operations = new ArrayList<Operation>();

        // Without a stored entry an empty list is returned.
        if (prefs.contains(CHOOSED_OPERATIONS)) {
            String json = prefs.getString(CHOOSED_OPERATIONS, "");
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Operation objects rather than generic maps.
            Type type = new TypeToken<ArrayList<Operation>>() {}.getType();
            operations = gson.fromJson(json, type);
        }

		return operations;
	}

	private static void writeChoosedOperations(ArrayList<Operation> operations, Global appState) {
		SharedPreferences prefs = appState.getSharedPreferences();

		SharedPreferences.Editor prefsEditor = prefs.edit();
        Type operationsType = new TypeToken<ArrayList<Operation>>() {}.getType();
        String operationsJson = gson.toJson(operations, operationsType);
		prefsEditor.putString(CHOOSED_OPERATIONS, operationsJson);    
		// commit writes synchronously before returning, so a read right after sees the new list.
		prefsEditor.commit();
	}
}
