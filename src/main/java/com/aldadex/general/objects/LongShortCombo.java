/*
 * A pair of long and short texts, built directly, from JSON "longStr"/"shortStr", or empty. It is
 * written back to a plist dictionary under the same keys, and its string form is the long text.
 */
package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.json.JSONObject;

public class LongShortCombo implements Serializable {
	String shortStr;
	String longStr;
	
	public LongShortCombo(String longStr, String shortStr){
		this.shortStr = shortStr;
		this.longStr = longStr;
	}

	/**
	 * Reads the same two keys that toDictionary writes, so a dictionary turned into JSON maps back
	 * to the same pair.
	 */
	public LongShortCombo(JSONObject jsonMap) {
		shortStr = JSONHelper.getString("shortStr", jsonMap);
		longStr = JSONHelper.getString("longStr", jsonMap);
	}

	private static final long serialVersionUID = 1L;
	
	public LongShortCombo(){
		shortStr = "";
		longStr = "";
	}
	
	public String getShortStr() {
		return shortStr;
	}
	public void setShortStr(String shortStr) {
		this.shortStr = shortStr;
	}
	public String getLongStr() {
		return longStr;
	}
	public void setLongStr(String longStr) {
		this.longStr = longStr;
	}
	
	/**
	 * Both strings must match. Null or any other type is never equal.
	 */
	public boolean equals(Object o){
		if(!(o instanceof LongShortCombo)) return false;
		LongShortCombo e = (LongShortCombo)o;
		if(longStr.equals(e.getLongStr()) && shortStr.equals(e.getShortStr())){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The long text serves as the display form.
	 */
	public String toString(){
		return getLongStr();
	}
	
	/**
	 * Both keys are always written, even when a value is empty.
	 */
	public NSDictionary toDictionary(){
		NSDictionary dic = new NSDictionary();
		
		dic.put("longStr", longStr);
		dic.put("shortStr", shortStr);
		return dic;
	}
}
