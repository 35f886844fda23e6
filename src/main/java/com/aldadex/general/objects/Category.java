/*
 * A category with an id, a long and a short name and a color, built from a plist dictionary or a
 * JSON object read under the same keys. Both constructors make sure a non-empty color starts with
 * "#". Equality uses the ids when either one is positive, and the name pair otherwise.
 */
package com.aldadex.general.objects;

import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.json.JSONObject;

public class Category extends PlistObject implements Serializable {

	private final String TAG = "Category";
	
	private int id;
	private String name;
	private String shortName;
	private String color;
	
	public Category(){
		id = -1;
		name = "";
		shortName = "";
		color = "";
	}
	
	public Category(NSDictionary plistMap){
		super();
		
		setId(getIntegerFromDic("id", plistMap));
		setName(getStringFromDic("longStr", plistMap));
		setShortName(getStringFromDic("shortStr", plistMap));
		String color = getStringFromDic("color", plistMap);
		
		// Example: "FF0000" becomes "#FF0000", "#00FF00" is kept, and an empty string stays empty.
		if(color.length() > 0 && !color.startsWith("#")){
			color = "#" + color;
		}

		setColor(color);
	}

	public Category(JSONObject jsonMap) {
		id = JSONHelper.getInt("id", jsonMap);
		name = JSONHelper.getString("longStr", jsonMap);
		shortName = JSONHelper.getString("shortStr", jsonMap);
		String color = JSONHelper.getString("color", jsonMap);
		if(color.length() > 0 && !color.startsWith("#")){
			color = "#" + color;
		}
		this.color = color;

		LogHelper.debug(TAG, "--Color: " + color);
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	
	/**
	 * The color is not written. The id is written only when addToDictionary accepts it.
	 */
	public NSDictionary toDictionary(){
		NSDictionary dic = new NSDictionary();
		
		if(addToDictionary(id)){
			dic.put("id", id);
		}
		dic.put("longStr", name);
		dic.put("shortStr", shortName);
		
		return dic;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Category){
			Category c = (Category) obj;
			// Example: ids 5 and 5 are equal, and 5 and -1 are not. Ids 0 and -1 fall through to
			// comparing the long and short names.
			if(id > 0 || c.id > 0){
				return id == c.id;
			} else {
				return this.name.equals(c.name) && this.shortName.equals(c.shortName);
			}
		} else {
			return super.equals(obj);
		}
	}
}
